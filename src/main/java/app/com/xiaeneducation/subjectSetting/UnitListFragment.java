/*
 * Shows the units of one book as a single-group list and opens a player screen for the unit
 * tapped. newInstance stores the Book in the arguments. getAdapter reads it back and wraps the
 * shared units list in a GroupUnitHead group. loadData starts a network fetch of the course, whose
 * result is parsed on the connection callback and then passed through a Handler to
 * handDownlaodUnitList, which updates the list, the header image and the progress dialog. book is
 * assigned only in getAdapter, so getAdapter must run before loadData starts the download.
 */
package app.com.xiaeneducation.subjectSetting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import app.com.xiaeneducation.R;
import app.com.xiaeneducation.Share;
import app.com.xiaeneducation.XiaEn.object.ResultJson;
import app.com.xiaeneducation.subject.Book;
import app.com.xiaeneducation.subjectSetting.object.UnitsJson;

import com.quanozo.adapter.HGroupListAdapter;
import com.quanozo.navfragment.HNavListFragment;
import com.quanozo.util.FileReader;
import com.quanozo.web.Conn;
import com.quanozo.web.ConnDataProcessor;
import com.quanozo.widget.HHWaitDialog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * 类 名: UnitListFragment
 * 类描述：（单元列表）
 **/

public class UnitListFragment extends HNavListFragment {
    /**
     * The same list object is handed to GroupUnitHead in getAdapter and is later filled in place
     * by handDownlaodUnitList.
     */
    private ArrayList<Unit> units = new ArrayList<>();
    private GroupUnitHead groupUnitHead;

    public static UnitListFragment newInstance(Book book) {

        UnitListFragment fragment =  new UnitListFragment();
        Bundle bundle = new Bundle(1);
        bundle.putSerializable("book", book);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_nav_list_l;
    }

    @Override
    public Toolbar getToolbar(View view) {
        return getDefaultToolbar(view, R.id.mTitle, R.drawable.back_w);
    }

    @Override
    public void loadData(@Nullable Bundle savedInstanceState) {
        super.loadData(savedInstanceState);
        downlaodUnitList();
    }

    @Override
    protected void loadView(View view) {
        super.loadView(view);
        levelAdapter.setOnGroupItemClickListener(contentListView, new HGroupListAdapter.OnGroupItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, HGroupListAdapter adapter, int pGroup, int position, long l, Object object) {
                // The adapter holds one group, so pGroup 0 is the unit list; the tapped position
                // is passed along with the whole unitsJson.
                if (pGroup == 0) {
                    CurrentPlayFragment fragment = CurrentPlayFragment.newInstance(book, unitsJson, position);
                    push(fragment);
                }
            }

            @Override
            public void onGroupClick(AdapterView<?> adapterView, View view, HGroupListAdapter adapter, int pGroup, long l, HGroupListAdapter.GroupItem groupItem) {

            }
        });
    }
    @Override
    protected HGroupListAdapter getAdapter() {
        book = (Book) getArguments().getSerializable("book");

        ArrayList<HGroupListAdapter.GroupItem> groups = new ArrayList<>();
        groupUnitHead = new GroupUnitHead(units, book);
        groups.add(groupUnitHead);
        return new HGroupListAdapter(getContext(), groups);
    }
    private UnitsJson unitsJson;
    private Book book;
    /**
     * Created with the no-argument constructor, so messages run on the thread that built this
     * fragment; every message, whatever its what value, triggers handDownlaodUnitList.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            handDownlaodUnitList();
        }
    };
    private void downlaodUnitList() {
        HHWaitDialog.showProgressDialog("请稍后...", getContext());
        Conn conn = new Conn();
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Auth", Share.getUserInfo(getContext()).getAESPhone());
        conn.setHeaders(headers);
        // The course is requested by the book's rid: for example, rid 12 gives the relative path
        // course?id=12, which Share.getServiceUrl turns into the full URL.
        String url = Share.getServiceUrl("course?id=" + book.getRid(), getContext());
        conn.get(url, true, getActivity(), new ConnDataProcessor() {
            @Override
            public void doConnDataProcessor(InputStream inputStream) {
                String json = FileReader.readInStream(inputStream);
                unitsJson = UnitsJson.read(json, UnitsJson.class);
                handler.sendEmptyMessage(1);
            }
            @Override
            public boolean doConnErrProcessor(Exception e) {
                // A failure also posts the message so that the progress dialog is dismissed;
                // unitsJson keeps whatever value it had, and handSuccess judges it.
                handler.sendEmptyMessage(1);
                return false;
            }
        });
    }
    private void handDownlaodUnitList() {
        HHWaitDialog.dismissProgressDialog();
        // Units are added and the header image is set only when the result passes
        // ResultJson.handSuccess.
        if (ResultJson.handSuccess(getContext(), unitsJson)) {
            units.addAll(Arrays.asList(unitsJson.getUnits()));
            levelAdapter.notifyDataSetChanged();
            groupUnitHead.setHeadImagePath(unitsJson.getCourse().getImgUrl());
        }
    }
}
