/*
 * Shows a course's details before activation. The view first shows the teacher and intro from the
 * Book argument. loadData downloads the full detail from "course?id=" plus the book rid, stores
 * the CourseLineJson, and the Handler then refreshes the teacher, intro and cover and dismisses
 * the wait dialog. The confirm button needs that detail before it pushes ActivatFragment1.
 * loadView replays handDownloadCourse when the detail is already present, so a rebuilt view shows
 * the downloaded values.
 */
package app.com.xiaeneducation.activatSubject1;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import app.com.xiaeneducation.R;
import app.com.xiaeneducation.Share;
import app.com.xiaeneducation.activatSubject1.Object.ActivateQuest;
import app.com.xiaeneducation.activatSubject1.Object.CourseLineJson;
import app.com.xiaeneducation.subject.Book;

import com.bumptech.glide.Glide;
import com.quanozo.util.FileReader;
import com.quanozo.web.Conn;
import com.quanozo.web.ConnDataProcessor;
import com.quanozo.widget.HHWaitDialog;

import java.io.InputStream;
import java.util.HashMap;

/**
 * A simple {@link Fragment} subclass.
 */
public class SubjectLineFragment extends ActivatFragment {

    /**
     * Applies the download result on the fragment's looper thread, away from the network callback.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            handDownloadCourse();
        }
    };

    private TextView tvTeacher;
    private TextView tvLine;


    /**
     * Stores only the Book, as a Serializable under "book"; the course detail is always fetched
     * rather than passed in.
     */
    public static SubjectLineFragment newInstance(Book book){
        SubjectLineFragment fragment = new SubjectLineFragment();

        Bundle args = new Bundle(1);
        args.putSerializable("book", book);
        fragment.setArguments(args);

        return fragment;
    }


    public SubjectLineFragment() {
        // Required empty public constructor
    }

    @Override
    public Toolbar getToolbar(View contentView) {
        // Uses the default toolbar with the mTitle view and the white back icon.
        return getDefaultToolbar(contentView, R.id.mTitle, R.drawable.back_w);
    }

    @Override
    protected void loadView(View view) {
        super.loadView(view);

        tvTeacher = view.findViewById(R.id.tvTeacher);
        tvLine = view.findViewById(R.id.tvLine);

        // Shows the teacher's "name" entry and the intro from the Book at once, so the screen has
        // content before the download returns.
        tvTeacher.setText("授课老师："+ book.getTeacherMap().get("name"));
        tvLine.setText(book.getIntro());

        // When the view is rebuilt after the detail has already arrived, this reapplies it;
        // without it the rebuilt view would show only the Book's values.
        if(courseLineJson != null){
            handDownloadCourse();
        }

    }

    @Override
    public void loadData(@Nullable Bundle savedInstanceState) {
        super.loadData(savedInstanceState);
        downloadCourse();
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_subject_line;
    }

    @Override
    protected String getPanelTitle() {
        return null;
    }

    @Override
    protected void doButSuer() {
        // Going on without the downloaded detail is blocked, because ActivatFragment1 is given
        // courseLineJson.
        if(courseLineJson == null){
            Toast.makeText(getContext(), "获取课程详情失败", Toast.LENGTH_SHORT).show();
            return;
        }

        activateQuest = new ActivateQuest();
        // The request is keyed by the course rid, the same id used to download the detail.
        activateQuest.setId(book.getRid());
        push(ActivatFragment1.newInstance(book, courseLineJson));
    }

    /**
     * 下载课程详情
     */
    private void downloadCourse(){
        HHWaitDialog.showProgressDialog("请稍后...", getContext());

        Conn conn = new Conn();
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Auth", Share.getUserInfo(getContext()).getAESPhone());
        conn.setHeaders(headers);
        // The rid is appended as the id query value of the "course" path, and the Auth header
        // carries the user's encrypted phone value.
        conn.get(Share.getServiceUrl("course?id="+book.getRid(), getContext()), true, getActivity(), new ConnDataProcessor() {
            @Override
            public void doConnDataProcessor(InputStream in) {
                String json = FileReader.readInStream(in);
                courseLineJson = CourseLineJson.read(json, CourseLineJson.class);

                handler.sendEmptyMessage(1);
            }

            @Override
            public boolean doConnErrProcessor(Exception e) {
                // A failed request still signals, so the dialog closes; courseLineJson stays null
                // on a first load and the views keep the Book's values.
                handler.sendEmptyMessage(1);
                return false;
            }
        });

    }

    private void handDownloadCourse(){
        // Only a "success" status updates the views; any other status or a null result leaves them
        // as they are and only closes the dialog.
        if(courseLineJson != null && "success".equals(courseLineJson.getStatus())){

            tvTeacher.setText("授课老师："+ courseLineJson.getCourse().getTeacherMap().get("name"));
            tvLine.setText(courseLineJson.getCourse().getIntro());

            //封面
            if(courseLineJson.getCourse().getImgUrl() != null){
                // The cover goes into the inherited imageHead, and course_line_cover shows until
                // it loads.
                Glide.with(getContext()).load(Uri.parse(courseLineJson.getCourse().getImgUrl())).placeholder(R.drawable.course_line_cover).into(imageHead);
            }

        }

        HHWaitDialog.dismissProgressDialog();
    }


}
