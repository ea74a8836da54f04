/*
 * Activation step one: the user types or scans a code, and postCode sends it with the book's rid
 * to the server's course/active/check endpoint. The connection callback parses the reply and
 * signals the handler. handPostCode then either shows an error Toast or pushes ActivatFragment2
 * with the reply and the request. The wait dialog opened in postCode is closed in every branch.
 * The buy button either opens a payment URL from the app init data or pushes BuyCodeFragment.
 */
package app.com.xiaeneducation.activatSubject1;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Outline;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.com.xiaeneducation.R;
import app.com.xiaeneducation.Share;
import app.com.xiaeneducation.XiaEn.object.ResultJson;
import app.com.xiaeneducation.activatSubject1.Object.ActivateQuest;
import app.com.xiaeneducation.activatSubject1.Object.CourseLineJson;
import app.com.xiaeneducation.login.object.PayInfo;
import app.com.xiaeneducation.subject.Book;
import app.com.xiaeneducation.user.BuyCodeFragment;

import com.quanozo.util.FileReader;
import com.quanozo.util.JSONHelper;
import com.quanozo.util.Tools;
import com.quanozo.web.Conn;
import com.quanozo.web.ConnDataProcessor;
import com.quanozo.widget.HHWaitDialog;

import hannah.com.scanqrcode.zxing.android.CaptureActivity;

import java.io.InputStream;
import java.util.HashMap;

/**
 * 输入激活码页面
 */
public class ActivatFragment1 extends ActivatFragment {
    private EditText etCode;    //校验码的控件
    private TextView tvMsg;     //提示用户必须输入校验码的提示文本
    /**
     * Hides the inherited courseLineJson: the server reply is stored here, while
     * ActivatFragment.loadView reads the inherited field filled from the arguments.
     */
    private CourseLineJson courseLineJson;
    /**
     * Extra keys read from the scanner activity's result intent in onActivityResult.
     */
    private static final String DECODED_CONTENT_KEY = "codedContent";
    private static final String DECODED_BITMAP_KEY = "codedBitmap";
    private static final int REQUEST_CODE_SCAN = 0;
    private int radius;

    public static ActivatFragment1 newInstance( Book book, CourseLineJson courseLineJson ){
        ActivatFragment1 fragment = new ActivatFragment1();
        Bundle bundle = new Bundle(2);
        bundle.putSerializable("book",book);
        bundle.putSerializable("courseLineJson",courseLineJson);
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    protected void loadView(View v) {
        super.loadView(v);
        etCode = v.findViewById(R.id.etCode);
        etCode.setText("");
        tvMsg = v.findViewById(R.id.tvMsg);
        v.findViewById(R.id.butBuyCode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toBuyCode();
            }
        });
        View butSanc = v.findViewById(R.id.butSancQRcode);
        butSanc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sancQRcode();
            }
        });
        // A corner radius of 5dp converted to pixels, read by the outline provider each time it
        // computes the outline.
        radius = Tools.dip2px(getContext(),5);
        butSanc.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0,0,view.getWidth(),view.getHeight(),radius);
            }
        });
        // Clipping to the outline makes the button's content follow the rounded corners, not just
        // its shadow.
        butSanc.setClipToOutline(true);
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_activat_1;
    }

    @Override
    protected String getPanelTitle() {
        return "请输入激活码";
    }

    /** 扫描二维码按扭点击事件 */
    private void sancQRcode(){
        Intent intent = new Intent(getActivity(), CaptureActivity.class);
        startActivityForResult(intent, REQUEST_CODE_SCAN);
    }

    private void toBuyCode(){
        PayInfo payInfo = Share.getAppInitJson(getContext()).getPayInfo();
        // All three conditions must hold for the external URL to open; otherwise the in-app
        // BuyCodeFragment is pushed for this book's rid.
        if ( payInfo!=null && payInfo.getEnabled() && payInfo.getURL()!=null )
        {
            Intent uriIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(payInfo.getURL()));
            startActivity(uriIntent);
        }else {
            push(BuyCodeFragment.newInstance(book.getRid()));
        }
    }

    @Override
    protected void doButSuer() {
        this.code = etCode.getText().toString();
        // An empty field only reveals the tvMsg prompt, and no request is sent.
        if (code.length() > 0) {
            postCode();
        } else {
            tvMsg.setVisibility(View.VISIBLE);
        }
    }

    private void postCode(){
        // Rechecks the field itself, so postCode stays guarded even when it is called without
        // doButSuer.
        if(etCode.getText().length()<1){
            tvMsg.setVisibility(View.VISIBLE);
            return;
        }
        HHWaitDialog.showProgressDialog(getContext().getString(R.string.wait_msg),getContext());
        ActivateQuest activateQuest = new ActivateQuest();
        activateQuest.setCode(etCode.getText().toString());
        activateQuest.setId(book.getRid());
        // Kept in the field so handPostCode can forward the same request object to the next step.
        this.activateQuest = activateQuest;
        String json = JSONHelper.toJSON(activateQuest);
        Conn conn = new Conn();
        HashMap<String,String> map = new HashMap<>();
        // The Auth header carries the logged-in user's AES phone value from Share.getUserInfo.
        map.put("Auth", Share.getUserInfo(getContext()).getAESPhone());
        conn.setHeaders(map);
        conn.post(Share.getServiceUrl("course/active/check",getContext()),json,true, getActivity(), new ConnDataProcessor() {
            @Override
            public void doConnDataProcessor(InputStream in) {
                String mCode = FileReader.readInStream(in);
                courseLineJson = CourseLineJson.read(mCode,CourseLineJson.class);
                // The reply is handed to the handler instead of touching views here, so
                // handPostCode runs on the thread of the Looper the Handler was created on.
                handler.sendEmptyMessage(1);
            }
            @Override
            public boolean doConnErrProcessor(Exception err) {
                // A failed request also notifies the handler, so the wait dialog still gets
                // dismissed; courseLineJson is left as it was.
                handler.sendEmptyMessage(1);
                return false;
            }
        });

    }
    /**
     * Ignores the message code: any message runs handPostCode.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message message){
            super.handleMessage(message);
            handPostCode();
        }
    };
    private void handPostCode(){
        if (courseLineJson==null ){
            Toast.makeText(getContext(),"获取数据失败",Toast.LENGTH_SHORT).show();
        }else if (ResultJson.status_succ.equals(courseLineJson.getStatus())){
            // Writes this.code, the text captured by doButSuer, into the request before it is
            // passed on to ActivatFragment2.
            activateQuest.setCode(code);
            push(ActivatFragment2.newInstance(book,courseLineJson,code,activateQuest));
        }else {
            Toast.makeText(getContext(),courseLineJson.getErrmsg(),Toast.LENGTH_SHORT).show();
        }
        HHWaitDialog.dismissProgressDialog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful scan with result data fills the code field; the user still has to
        // press confirm to send it.
        if (requestCode == REQUEST_CODE_SCAN && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String content = data.getStringExtra(DECODED_CONTENT_KEY);
                Bitmap bitmap = data.getParcelableExtra(DECODED_BITMAP_KEY);
                etCode.setText(content);
            }
        }
    }
}
