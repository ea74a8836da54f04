/*
 * Collects a buyer's name, phone and address and posts them as a PurchaserMsg to the
 * user/info/edit service, for the book passed to newInstance. The confirm button triggers
 * uploadData. The connection callbacks parse the reply into resultJson and post what_uploadsucc,
 * and handleMessage routes that code to handUpload, which shows a dialog or a toast. Success and
 * failure arrive through the same message, so handUpload tells them apart only by resultJson.
 */
package app.com.xiaeneducation.user;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.com.xiaeneducation.R;
import app.com.xiaeneducation.Share;
import app.com.xiaeneducation.XiaEn.object.ResultJson;
import app.com.xiaeneducation.user.object.PurchaserMsg;

import com.quanozo.navfragment.HNavFragment;
import com.quanozo.util.FileReader;
import com.quanozo.util.HJsonHelper;
import com.quanozo.util.JSONHelper;
import com.quanozo.web.Conn;
import com.quanozo.web.ConnDataProcessor;

import java.io.InputStream;
import java.util.HashMap;

public class BuyCodeFragment extends HNavFragment {

    public static BuyCodeFragment newInstance(String bookId) {

        BuyCodeFragment fragment = new BuyCodeFragment();
        Bundle bundle = new Bundle(1);
        bundle.putString("bookId", bookId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Set in loadData from the arguments; it stays null when no bookId argument is present, and
     * then no id is put in the upload.
     */
    private String bookId;
    private EditText etName, etPhone, etAddress;
    private Button butSure;
    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_buy_code;
    }
    @Override
    protected void loadView(View view) {
        setTitle("购买激活码");

        etName = (EditText) view.findViewById(R.id.etName);
        etPhone = (EditText) view.findViewById(R.id.etPhone);
        etAddress = (EditText) view.findViewById(R.id.etAddress);
        butSure = (Button) view.findViewById(R.id.butSure);
        butSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadData();
            }
        });
    }
    @Override
    public void loadData(@Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("bookId")) {
            bookId = bundle.getString("bookId");
        }
    }

    /**
     * Message code sent for both a finished and a failed upload; handleMessage passes any other
     * code to the base class.
     */
    private final static int what_uploadsucc = 100220;

    private void uploadData() {
        PurchaserMsg purchaserMsg = new PurchaserMsg();
        // Field texts are sent as typed, with no check here, so empty inputs go out as empty
        // strings.
        purchaserMsg.setAddress(etAddress.getText().toString());
        purchaserMsg.setPhone(etPhone.getText().toString());
        purchaserMsg.setPurchaser(etName.getText().toString());
        if (bookId != null) {
            purchaserMsg.setId(bookId);
        }

        String json = HJsonHelper.toJSON(purchaserMsg);

        Conn conn = new Conn();
        HashMap<String, String> headers = new HashMap<>();
        // The Auth header carries getAESPhone() of the stored user info.
        headers.put("Auth", Share.getUserInfo(getContext()).getAESPhone());
        conn.setHeaders(headers);
        String url = Share.getServiceUrl("user/info/edit", getContext());
        conn.post(url, json, true, getActivity(), new ConnDataProcessor() {
            @Override
            public void doConnDataProcessor(InputStream inputStream) {
                String json = FileReader.readInStream(inputStream);
                resultJson = JSONHelper.parseObject(json, ResultJson.class);
                handler.sendEmptyMessage(what_uploadsucc);
            }

            @Override
            public boolean doConnErrProcessor(Exception e) {
                // A failed request posts the same code without touching resultJson.
                handler.sendEmptyMessage(what_uploadsucc);
                return false;
            }
        });

    }
    protected void handUpload() {
        // Null means no reply has been parsed yet, for example when the first request failed, and
        // then nothing is shown.
        if (resultJson != null) {
            // Only the exact status string success counts; any other status shows the reply's
            // errmsg as a toast.
            if ("success".equals(resultJson.getStatus())) {
                AlertDialog.Builder b = new AlertDialog.Builder(getContext()).setTitle("")
                        .setMessage("购买信息上传成功！")
                        .setPositiveButton("完成", null);
                b.show();
            } else {
                Toast.makeText(getContext(), resultJson.getErrmsg(), Toast.LENGTH_SHORT).show();
            }
        }
    }
    private ResultJson resultJson;
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == what_uploadsucc) {
            handUpload();
            return true;
        } else {
            return super.handleMessage(msg);
        }
    }
}
