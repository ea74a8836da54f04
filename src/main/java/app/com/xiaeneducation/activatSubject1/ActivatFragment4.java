/*
 * Confirms a course activation: it shows the prompt text from the activation request, and the
 * confirm button posts that request as JSON to the course activation endpoint. The network
 * callback stores the parsed ResultJson and signals the Handler, which evaluates the result and
 * then hides the wait dialog. On success it marks subjects for refresh, clears the cached main and
 * schedule data, and pushes the success screen. On any other status it toasts the server's error
 * message.
 */
package app.com.xiaeneducation.activatSubject1;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.com.xiaeneducation.R;
import app.com.xiaeneducation.Share;
import app.com.xiaeneducation.XiaEn.object.ResultJson;
import app.com.xiaeneducation.activatSubject1.Object.ActivateQuest;
import app.com.xiaeneducation.classSchedule.object.ScheduleJson;
import app.com.xiaeneducation.subject.Book;
import app.com.xiaeneducation.subject.object.GetMainJson;

import com.quanozo.util.FileReader;
import com.quanozo.util.HJsonHelper;
import com.quanozo.web.Conn;
import com.quanozo.web.ConnDataProcessor;
import com.quanozo.widget.HHWaitDialog;

import java.io.InputStream;
import java.util.HashMap;

/**
 * A simple {@link Fragment} subclass.
 */
public class ActivatFragment4 extends ActivatFragment {

    protected TextView tvMsg;


    /**
     * The Handler moves result processing onto the looper thread that created the fragment, so
     * views and toasts are not touched from inside the network callback.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            handConnActiat();

            HHWaitDialog.dismissProgressDialog();
        }
    };

    /**
     * book 必传参数
     * activateQuest 必传参数
     */
    public static ActivatFragment4 newInstance(Book book, ActivateQuest activateQuest) {
        // The comment above marks both values as required, and each is stored as a Serializable
        // under the keys "book" and "activateQuest".
        ActivatFragment4 fragment = new ActivatFragment4();

        Bundle args = new Bundle(1);
        args.putSerializable("book", book);
        args.putSerializable("activateQuest", activateQuest);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected void loadView(View view) {
        super.loadView(view);

        tvMsg = view.findViewById(R.id.tvMsg);

        // The prompt comes straight from the activation request, so activateQuest must already be
        // set when the view loads.
        tvMsg.setText(activateQuest.getText());

        view.findViewById(R.id.viewBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_activat_4;
    }

    @Override
    protected String getPanelTitle() {
        return "确认激活课程？";
    }

    @Override
    protected void doButSuer() {
        // The confirm button only starts the request; the outcome is handled later in
        // handConnActiat through the Handler.
        connActiat();
    }

    /**
     * Serializes the whole activateQuest to JSON, shows the wait dialog, and posts the JSON with
     * the Auth header set to the user's encrypted phone value from Share.
     */
    private void connActiat(){
        String jsonString = HJsonHelper.toJSON(activateQuest);

        HHWaitDialog.showProgressDialog(getContext().getString(R.string.wait_msg), getContext());

        Conn conn = new Conn();
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Auth", Share.getUserInfo(getContext()).getAESPhone());
        conn.setHeaders(headers);
        conn.post(Share.getServiceUrl("course/active", getContext()), jsonString, true, getActivity(), new ConnDataProcessor() {
            @Override
            public void doConnDataProcessor(InputStream in) {
                String json = FileReader.readInStream(in);
                resultJson = ResultJson.read(json, ResultJson.class);

                // The message content is ignored; any message makes handleMessage run
                // handConnActiat and then dismiss the dialog.
                handler.sendEmptyMessage(1);
            }

            @Override
            public boolean doConnErrProcessor(Exception e) {
                return false;
            }
        });

    }


    private ResultJson resultJson;
    private void handConnActiat(){
        // If parsing yielded nothing, no toast or navigation happens, but the dialog is still
        // dismissed by the Handler afterwards.
        if(resultJson == null) return;

        if("success".equals(resultJson.getStatus())){

            // Clearing the flag and both caches makes screens that list subjects or the schedule
            // reload from the server and pick up the newly activated course.
            Share.needUpdateSubjects = true;

            //清除课表缓存
            GetMainJson.clearCash(getContext(), GetMainJson.class);
            ScheduleJson.clearCash(getContext(), ScheduleJson.class);

            push(new ActivatSuccFragment());
        }else{
            Toast.makeText(getContext(), resultJson.getErrmsg(), Toast.LENGTH_SHORT).show();
        }

    }





}
