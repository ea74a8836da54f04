/*
 * Main screen fragment that loads the home data, either from a saved copy or from the home
 * service, and lays it out as a grouped list: a subject picker row, a level pager row, optional
 * recommended cards, the books for the chosen level, and an empty-layout group. The network reply
 * is parsed in the connection callback and passed through a Handler, which calls handData to
 * rebuild the rows. A level click saves the new level and swaps the book group's list. Book and
 * card clicks open one of two screens, chosen by the book's activation flag.
 */
package app.com.xiaeneducation.subject;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import app.com.xiaeneducation.R;
import app.com.xiaeneducation.Share;
import app.com.xiaeneducation.XiaEn.HBottomToolFragment;
import app.com.xiaeneducation.XiaEn.object.ResultJson;
import app.com.xiaeneducation.activatSubject1.SubjectLineFragment;
import app.com.xiaeneducation.subject.object.GetMainJson;
import app.com.xiaeneducation.subject.object.Subject;
import app.com.xiaeneducation.subjectSetting.UnitListFragment;

import com.bumptech.glide.Glide;
import com.quanozo.adapter.HGroup;
import com.quanozo.adapter.HGroupListAdapter;
import com.quanozo.adapter.HNormalPagerAdapter;
import com.quanozo.util.BitmapTools;
import com.quanozo.util.FileReader;
import com.quanozo.web.Conn;
import com.quanozo.web.ConnDataProcessor;
import com.quanozo.widget.HHWaitDialog;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

/**
 * 主界面
 */
public class HSubjectFragment extends HBottomToolFragment {
    /**
     * The latest home data, either the saved copy from loadData or the reply parsed in connData;
     * handData and the card listener read it.
     */
    private GetMainJson getMainJson;
    /**
     * The list the adapter shows; getAdapter creates it, and each handData clears and refills this
     * same list.
     */
    private ArrayList<HGroupListAdapter.GroupItem> groupItems;
    private HTopCardItem topCardItem;
    /**
     * Kept so a level click can swap its books without rebuilding the list.
     */
    private BookItemGroup bookItemGroup;
    private boolean loaded;//是否加载
    /**
     * Set by handData to the first subject of the home data.
     */
    private Subject subject;
    /**
     * Each connection callback ends here, and every message runs handData whatever its code.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            HSubjectFragment.this.handData();
        }
    };
    /**
     * Only runs after handData has set subject and bookItemGroup, since the level row that carries
     * this listener is built there.
     */
    private HNormalPagerAdapter.OnClickListener levelClickListener = new HNormalPagerAdapter.OnClickListener() {
        @Override
        public void doOnClick(int index) {
            // The level is saved first because the level buttons read the saved setting to choose
            // their highlight when the list refreshes.
            Share.getUserSetting(getContext()).setSelectLevel(index);
            Share.getUserSetting(getContext()).save(getContext());

            // The button position is used directly as the level index for getBooks.
            bookItemGroup.setBooks(subject.getBooks(index));
            levelAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_boot_tool_t;
    }

    @Override
    public Toolbar getToolbar(View mRoot) {
        return null;
    }

    @Override
    protected void loadView(View mRoot) {
        super.loadView(mRoot);
        // The flag is reset before the request, so a later loadView does not fetch again.
        if (Share.needUpdateSubjects) {
            Share.needUpdateSubjects = false;
            connData();
        }

        contentListView.setDividerHeight(0);
        butBook.setSelected(true);

        updateUI();
        loaded = true;
    }

    @Override
    public void loadData(@Nullable Bundle savedInstanceState) {
        super.loadData(savedInstanceState);
        Log.e("??///////???", "loadDataloadData....");
        // A saved copy is used when present; the service is asked only when there is none, unless
        // loadView's flag forces it.
        getMainJson = GetMainJson.read(getContext(), GetMainJson.class);
        if (getMainJson == null)
            connData();
        else
            handData();
    }

    @Override
    public void onPause() {
        needLoadData = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected HGroupListAdapter getAdapter() {
        // handData fills this same list, so rows appear without making a new adapter.
        groupItems = new ArrayList<>();
        return new HGroupListAdapter(getContext(), groupItems);
    }

    protected void updateUI() {
        if (contentListView != null) {
            // Only Book children react; title, header and empty rows are ignored.
            levelAdapter.setOnGroupItemClickListener(contentListView, new HGroupListAdapter.OnGroupItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, HGroupListAdapter adapter, int groupIndex, int childIndex, long l, Object obj) {
                    if (obj instanceof Book) {
                        Book book = (Book) obj;
                        linkBook(book);
                    }
                }

                @Override
                public void onGroupClick(AdapterView<?> parent, View view, HGroupListAdapter adapter, int groupIndex, long l, HGroupListAdapter.GroupItem item) {

                }
            });
        }
    }

    private void linkBook(Book book) {
        // Inactive books open SubjectLineFragment and active ones UnitListFragment.
        if (!book.isActived()) {
            push(SubjectLineFragment.newInstance(book));
        } else {
            push(UnitListFragment.newInstance(book));
        }
    }

    private void connData() {
        Share.Log("---","获取课程");
        // The dialog is closed in handData, which both reply paths reach through the handler.
        HHWaitDialog.showProgressDialog(getContext().getString(R.string.wait_text), getContext());
        Conn conn = new Conn();
        HashMap<String, String> headers = new HashMap<>();
        // The Auth header carries the user's getAESPhone value.
        headers.put("Auth", Share.getUserInfo(getContext()).getAESPhone());
        conn.setHeaders(headers);
        conn.get(Share.getServiceUrl("home", getContext()), true, getActivity(), new ConnDataProcessor() {
            @Override
            public void doConnDataProcessor(InputStream inputStream) {
                String json = FileReader.readInStream(inputStream);
                getMainJson = GetMainJson.read(json, GetMainJson.class);
                // Only a reply with at least one subject is cached and records the refresh time,
                // so an empty reply does not overwrite the saved copy.
                if (getMainJson.getSubjects().length > 0) {
                    getMainJson.saveCash(getContext(), json);
                    Share.getUserSetting(getContext()).setLastFreshTime(System.currentTimeMillis());
                    Share.getUserSetting(getContext()).save(getContext());
                }

                handler.sendEmptyMessage(1);
            }

            @Override
            public boolean doConnErrProcessor(Exception e) {
                // On error handData still runs on whatever getMainJson holds and closes the
                // dialog.
                handler.sendEmptyMessage(1);
                return false;
            }
        });
    }

    private void handData() {
        // When ResultJson.handSuccess fails, the rows are left as they were and only the dialog is
        // closed.
        if (ResultJson.handSuccess(getContext(), getMainJson)) {
            if (groupItems != null)
                groupItems.clear();

            // With no subjects the cleared list is shown empty.
            if (getMainJson.getSubjects().length < 1) {
                levelAdapter.notifyDataSetChanged();
                HHWaitDialog.dismissProgressDialog();
                return;
            }

            // Only the first subject drives the levels and books shown.
            subject = getMainJson.getSubjects()[0];

            HSubjectSelectItem subjectItem = new HSubjectSelectItem(getMainJson.getSubjects(), subject);
            groupItems.add(subjectItem);


            int level = 0;
            /**
             * 初始年级:
             * 1.新用户:将新用户标记置为false,然后按出生年份匹配年级
             * 2.老用户:根据用户的配置获取目前的年级
             */
            if(Share.getUserInfo(getContext()).isNew()){
                Share.getUserInfo(getContext()).setIsNew(false);

                Calendar calendar=Calendar.getInstance();
                int year=calendar.get(Calendar.YEAR);
                // The age (this year minus the birth year). getNormalLevel maps it against the
                // number of levels; the level is saved, as the level buttons highlight the saved one.
                int age=year-Share.getUserInfo(getContext()).getbYear();
                level=Share.getNormalLevel(age,subject.getLevels().length);
                Share.getUserSetting(getContext()).setSelectLevel(level);
                Share.getUserSetting(getContext()).save(getContext());

            }else{
                level=Share.getUserSetting(getContext()).getSelectLevel();
            }

            // Caps a level past this subject's last one, e.g. 7 with 5 levels gives 4; the capped
            // value is not saved back.
            level=Math.min(level,subject.getLevels().length-1);
            HLevelSelectItem levelSelectItem = new HLevelSelectItem(subject, level,
                    levelClickListener);

            groupItems.add(levelSelectItem);
            levelSelectItem.setClickListener(levelClickListener);

            // The card row appears only when there is at least one recommended book.
            if (getMainJson.getRecommend() != null && getMainJson.getRecommend().length > 0) {
                topCardItem = new HTopCardItem(getMainJson.getRecommend(), topCardClickListener);
                groupItems.add(topCardItem);
            }
            // A null name gives this group no title row.
            bookItemGroup = new BookItemGroup(subject.getBooks(level), null);
            groupItems.add(bookItemGroup);

            // Always added last, after the books.
            HGroup emptyItemGroup = new HGroup("", R.layout.item_list_empty);
            groupItems.add(emptyItemGroup);
            levelAdapter.notifyDataSetChanged();
        }

        HHWaitDialog.dismissProgressDialog();
    }

    /**
     * 下载图片
     */
    private void downLoadImages() {
        // Images go to a fixed folder on external storage, one subfolder per level name, named
        // 0.jpg, 1.jpg and so on in book order.
        String baseSdCash = Environment.getExternalStorageDirectory().getAbsolutePath() + "/电影/xiaen/";
        File baseSdcashdir = new File(baseSdCash);
        for (Subject subject : getMainJson.getSubjects()) {
            for (String levlName : subject.getLevels()) {
                File dir = new File(baseSdcashdir, levlName);
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                Book[] levlBooks = subject.getBooksMap().get(levlName);
                int n = 0;
                // n grows for every book, so a failed download leaves that number without a file.
                for (Book book : levlBooks) {
                    File file = new File(dir, n + ".jpg");
                    try {
                        // Glide's get() blocks until the bitmap is ready and must not run on the
                        // main thread; Integer.MIN_VALUE for both sizes asks for the original
                        // size.
                        Bitmap bm = Glide.with(getContext())
                                .load(Uri.parse(book.getImgUrl())).asBitmap()
                                .into(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                        BitmapTools.writeJPEGToFile(bm, file.getAbsolutePath());
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    n++;
                }

            }
        }

    }


    private HNormalPagerAdapter.OnClickListener topCardClickListener = new HNormalPagerAdapter.OnClickListener() {

        @Override
        public void doOnClick(int selectedIndex) {
            // selectedIndex indexes the same recommend array the cards were built from.
            Book book = getMainJson.getRecommend()[selectedIndex];
            linkBook(book);
        }
    };
}
