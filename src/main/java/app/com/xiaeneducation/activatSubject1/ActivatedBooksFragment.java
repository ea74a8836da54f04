/*
 * Lists the courses the user has activated. getAdapter builds one group with no header, backed by
 * the books list. loadView sets a row click that opens UnitListFragment for the tapped Book, then
 * starts a GET of "user/courses" with the Auth header. Both the success and the error callback
 * signal the Handler, and handConnData then refills the list or toasts a message before hiding the
 * wait dialog. Going back returns to the first fragment of the stack.
 */
package app.com.xiaeneducation.activatSubject1;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import app.com.xiaeneducation.R;
import app.com.xiaeneducation.Share;
import app.com.xiaeneducation.activatSubject1.Object.ActivatedCourseJson;
import app.com.xiaeneducation.subject.Book;
import app.com.xiaeneducation.subjectSetting.UnitListFragment;

import com.quanozo.adapter.HGroup;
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
 * A simple {@link Fragment} subclass.
 */
public class ActivatedBooksFragment extends HNavListFragment {

    /**
     * Runs handConnData on the fragment's looper thread, so the list and the adapter are changed
     * outside the network callback.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            handConnData();
        }
    };

    /**
     * This list is the one passed to the adapter's group, so it is edited in place and never
     * replaced, letting notifyDataSetChanged see the new rows.
     */
    private ArrayList<Object> books;

    public ActivatedBooksFragment() {
        // Required empty public constructor
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_nav_list_t;
    }

    @Override
    protected void loadView(View contentView) {
        setTitle("已激活课程");
        super.loadView(contentView);

        // Adds a 30 px gap between the book rows.
        contentListView.setDividerHeight(30);

        levelAdapter.setOnGroupItemClickListener(contentListView, new HGroupListAdapter.OnGroupItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, HGroupListAdapter hGroupListAdapter, int i, int i1, long l, Object o) {
                UnitListFragment unitListFragment = UnitListFragment.newInstance((Book) o);
                push(unitListFragment);
            }

            @Override
            public void onGroupClick(AdapterView<?> adapterView, View view, HGroupListAdapter hGroupListAdapter, int i, long l, HGroupListAdapter.GroupItem groupItem) {

            }
        });

        // The request starts only after the click listener is set, so rows that arrive are already
        // clickable.
        connData();
    }


    @Override
    protected HGroupListAdapter getAdapter() {

        books = new ArrayList<>();

        // The group has no header; each row is built with the item_activated_book layout and an
        // ActivatedBookItem.
        HGroup group = new HGroup(null, books, R.layout.item_activated_book, ActivatedBookItem.class);

        return new HGroupListAdapter(getContext(), group);
    }

    @Override
    public void pop() {
        popTo(0);
    }


    private ActivatedCourseJson activatedCourseJson;

    private void connData(){
        HHWaitDialog.showProgressDialog("请稍后...", getContext());

        String urlString = Share.getServiceUrl("user/courses", getContext());

        Conn conn = new Conn();
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Auth", Share.getUserInfo(getContext()).getAESPhone());
        conn.setHeaders(headers);
        conn.get(urlString, true, getActivity(), new ConnDataProcessor() {
            @Override
            public void doConnDataProcessor(InputStream in) {
                String json = FileReader.readInStream(in);
                // If parsing fails and returns null, handConnData shows the generic failure toast.
                activatedCourseJson = ActivatedCourseJson.read(json, ActivatedCourseJson.class);

                handler.sendEmptyMessage(1);
            }

            @Override
            public boolean doConnErrProcessor(Exception e) {
                // The error path also signals, so the dialog is dismissed; activatedCourseJson
                // keeps its previous value, which is null on a first load and leads to the failure
                // toast.
                handler.sendEmptyMessage(1);
                return false;
            }
        });
    }

    private void handConnData(){

        if(activatedCourseJson == null){
            Toast.makeText(getContext(), "获取数据失败", Toast.LENGTH_LONG).show();
        }else if("success".equals(activatedCourseJson.getStatus())){
            // Clearing before addAll means a repeated load replaces the rows rather than appending
            // duplicates.
            books.clear();
            books.addAll(Arrays.asList(activatedCourseJson.getCourses()));
            levelAdapter.notifyDataSetChanged();
        }else{
            Toast.makeText(getContext(), activatedCourseJson.getErrmsg(), Toast.LENGTH_LONG).show();
        }

        // Dismissed after every outcome, since both network callbacks post a message.
        HHWaitDialog.dismissProgressDialog();
    }
}
