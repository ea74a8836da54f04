/*
 * Customer-service chat screen built on a list fragment. On load it fetches a default reply from
 * comment/default. Each send then appends the typed text and, if a reply was fetched, that same
 * reply as a second row. A global layout listener on the window's decor view detects the soft
 * keyboard and raises the input bar by the keyboard's height; onDestroy removes that listener.
 * Both network callbacks post what_msg to the handler, so success and failure both end in
 * handData, which closes the wait dialog.
 */
package app.com.xiaeneducation.msg;

import android.graphics.Rect;
import android.os.Build;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import app.com.xiaeneducation.R;
import app.com.xiaeneducation.Share;
import app.com.xiaeneducation.XiaEn.object.ResultJson;

import com.quanozo.adapter.HGroupListAdapter;
import com.quanozo.navfragment.HNavListFragment;
import com.quanozo.util.FileReader;
import com.quanozo.util.Tools;
import com.quanozo.web.Conn;
import com.quanozo.web.ConnDataProcessor;
import com.quanozo.widget.HHWaitDialog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 与客服对话Fragment
 */
public class MsgFragment extends HNavListFragment {
    /**
     * Code posted by both network callbacks; handleMessage consumes only this code and passes any
     * other to the superclass.
     */
    private final static int what_msg=199;
    private EditText etMsg;
    private Button butSend;
    private View inputLinearLayout;
    /**
     * Full screen height taken in loadView; it is the baseline the visible frame is compared
     * against.
     */
    private int screenHeight;
    /**
     * Last keyboard state acted on, so the margin changes only when the state flips.
     */
    private boolean mIsSoftKeyboardShowing;
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutChangeListener;
    /**
     * Reply fetched by connData. It stays null until a successful parse, and while it is null a
     * send adds no reply row.
     */
    private MsgJson msgJson;
    @Override
    protected   int getFragmentLayoutId() {
        return R.layout.fragment_msg;
    }

    @Override
    protected void loadView(View view) {
        this.setTitle("与客服对话");
        super.loadView(view);
        inputLinearLayout =view.findViewById(R.id.inputLinearLayout);
        etMsg=view.findViewById(R.id.etMsg);
        butSend=view.findViewById(R.id.butSend);
        butSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input is ignored.
                if (etMsg.getText().length() > 0) {
                    // Rows go straight into the adapter's own list and then notifyDataSetChanged
                    // runs. When a reply is present, each send adds two rows.
                    ArrayList<HGroupListAdapter.GroupItem> datas = levelAdapter.getGroups();
                    datas.add(new Msg(etMsg.getText().toString(), "", R.layout.msg_item_1));
                    //增加客服回复
                    if (msgJson != null) {
                        datas.add(new Msg(msgJson.getMsg(), "", R.layout.msg_item));
                    }
                    levelAdapter.notifyDataSetChanged();
                    etMsg.setText("");
                    // The last index is size minus 1, so the newest row scrolls into view.
                    contentListView.smoothScrollToPosition(datas.size() - 1);
                }

            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap outside the input drops focus from the text field.
                etMsg.clearFocus();
            }
        });
        // Must run before setupKeyboard because the listener compares against screenHeight.
        screenHeight=Tools.getScreenHeight(getActivity());
       setupKeyboard();
        connData();
    }

    private void  setupKeyboard(){
        mIsSoftKeyboardShowing = false;
        mLayoutChangeListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                Rect r = new Rect();
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                // Height the visible frame lost; more than a third counts as the keyboard.
                // Example: with a screen of 1920 and a visible frame of 1000, the difference is
                // 920, which exceeds 640, so the keyboard is treated as showing.
                int heightDiff = screenHeight - (r.bottom - r.top);
                boolean isKeyboardShowing = false;
                if (heightDiff > screenHeight / 3) {
                    // Keyboard is popped up!
                    isKeyboardShowing = true;
                }
                // Acts only when the state differs from the last one, so the relayout caused by
                // setLayoutParams does not apply the margin again.
                if ((mIsSoftKeyboardShowing && !isKeyboardShowing) ||
                        (!mIsSoftKeyboardShowing && isKeyboardShowing)) {
                    mIsSoftKeyboardShowing = isKeyboardShowing;
                    RelativeLayout.LayoutParams p =
                            (RelativeLayout.LayoutParams) inputLinearLayout.getLayoutParams();
                    // The bottom margin is the lost height while the keyboard shows and 0 once it
                    // hides. The cast requires the parent of inputLinearLayout to be a
                    // RelativeLayout.
                    p.setMargins(0, 0,0,(isKeyboardShowing)?heightDiff:0);
                    inputLinearLayout.setLayoutParams(p);

                    inputLinearLayout.requestLayout();
                }


            }
        };
        // Attached to the activity's decor view, which outlives this fragment's view, so onDestroy
        // must remove it.
        getActivity().getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(mLayoutChangeListener);
    }
/**
 * 获取adapter
 */
@Override
protected HGroupListAdapter getAdapter() {
    // The list starts empty; only the send button adds rows.
    ArrayList<HGroupListAdapter.GroupItem> list = new ArrayList<>();
    return new HGroupListAdapter(getContext(), list);
}

    /**
     * 取得api资料
     */
    private void connData() {
        HHWaitDialog.showProgressDialog(getContext().getString(R.string.wait_text), getContext());
        final Conn conn = new Conn();
        HashMap<String, String> headers=new HashMap<>();
        // The Auth header carries the stored user's getAESPhone value.
        headers.put("Auth", Share.getUserInfo(getContext()).getAESPhone());
        conn.setHeaders(headers);
        conn.get(Share.getServiceUrl("comment/default",getContext()), true, getActivity(), new ConnDataProcessor() {
            @Override
            public void doConnDataProcessor(InputStream is) {
                String msgJsonStr = FileReader.readInStream(is);
                Log.e("text",msgJsonStr);
                // Parsed on the callback thread; the message hands control to handData through the
                // handler.
                msgJson=MsgJson.read(msgJsonStr,MsgJson.class);
                handler.sendEmptyMessage(what_msg);
            }

            @Override
            public boolean doConnErrProcessor(Exception e) {
                // Failure posts the same message, so the dialog still closes and msgJson stays as
                // it was.
                handler.sendEmptyMessage(what_msg);
                return false;
            }
        });
    }
    /**
     * 处理资料
     */
    private void handData() {
        // msgJson may still be null here after a failed request.
        ResultJson.handSuccess(getContext(), msgJson);
        HHWaitDialog.dismissProgressDialog();
    }
    @Override
    public boolean handleMessage(Message msg) {
        if (what_msg == msg.what) {
            handData();
            return true;
        }
        return super.handleMessage(msg);
    }
    @Override
    public void onDestroy() {
        // removeOnGlobalLayoutListener exists from API 16; older releases only have
        // removeGlobalOnLayoutListener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutChangeListener);
        else
            getActivity().getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(mLayoutChangeListener);
        super.onDestroy();
    }

}
