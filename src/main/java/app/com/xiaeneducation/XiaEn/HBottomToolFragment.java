/*
 * Base fragment that adds a bottom toolbar with four buttons. Three of the buttons swap the
 * current navigation fragment to the user-center, class-schedule or subject screen. The live
 * button starts a two-step network flow. First, login posts the phone, a timestamp and an MD5 key,
 * and stores the parsed reply in loginLiveResult. The connection callbacks post what_to_login to
 * the handler, and handLoginResult then checks the start time and calls getAuthinfo with a signed
 * query. That request fills authInfo and authResult and posts what_to_live, which handAuthResult
 * turns into a toast or a launch of One2OneActivity. Network callbacks write the three result
 * fields, and the handler-driven methods read them.
 */
package app.com.xiaeneducation.XiaEn;

import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.view.View;

import app.com.xiaeneducation.R;
import app.com.xiaeneducation.Share;
import app.com.xiaeneducation.classSchedule.HClassschedulefragment;
import app.com.xiaeneducation.live.One2OneActivity;
import app.com.xiaeneducation.live.bean.AuthResult;
import app.com.xiaeneducation.live.bean.LiveInfo;
import app.com.xiaeneducation.live.bean.LoginLiveResult;
import app.com.xiaeneducation.live.utils.ToastUtils;
import app.com.xiaeneducation.subject.HSubjectFragment;
import app.com.xiaeneducation.user.UserCenterFragment;

import com.quanozo.navfragment.HNavListFragment;
import com.quanozo.util.DateTools;
import com.quanozo.util.FileReader;
import com.quanozo.util.HJsonHelper;
import com.quanozo.util.Tools;
import com.quanozo.util.encryption.MD5;
import com.quanozo.web.Conn;
import com.quanozo.web.HConnDataProcessor;
import com.quanozo.widget.HHWaitDialog;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class HBottomToolFragment extends HNavListFragment {

    /**
     * Message codes that handleMessage uses to tell a finished auth-info request from a finished
     * login request.
     */
    private static final int what_to_live = 2201;
    private static final int what_to_login = 2200;

    protected View toolpanel;
    protected View butUser, butPlay, butLive, butBook;

    /**
     * Parsed reply of the live login request, written by the login callback. handLoginResult reads
     * it, and later handAuthResult reads it again for the room id.
     */
    public LoginLiveResult loginLiveResult;
    /**
     * Raw text of the auth-info response, kept alongside its parsed form in authResult.
     */
    private String authInfo;

    /**
     * Parsed auth-info response; handAuthResult treats null as a connection problem.
     */
    private AuthResult authResult;

    @Override
    protected void loadView(View rootView) {

        // An empty listener makes the panel clickable, so taps on it are consumed instead of
        // reaching views behind it.
        rootView.findViewById(R.id.toolpanel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        butUser = rootView.findViewById(R.id.butUser);
        butUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The instanceof check stops a tap on the button for the screen already showing
                // from building a new instance of it.
                if (!(HBottomToolFragment.this instanceof UserCenterFragment)) {
                    UserCenterFragment fragment = new UserCenterFragment();
                    setCurrentFragment(fragment, -1);
                }
            }
        });

        butPlay = rootView.findViewById(R.id.butPlay);
        butPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!(HBottomToolFragment.this instanceof HClassschedulefragment)) {
                    HClassschedulefragment fragment = new HClassschedulefragment();
                    setCurrentFragment(fragment, -1);
                }
            }
        });

        butLive = rootView.findViewById(R.id.butLive);
        butLive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                live();

            }
        });

        butBook = rootView.findViewById(R.id.butBook);
        butBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!(HBottomToolFragment.this instanceof HSubjectFragment)) {
                    HSubjectFragment fragment = new HSubjectFragment();
                    setCurrentFragment(fragment, -1);
                }
            }
        });

        super.loadView(rootView);
    }

    private void live() {
        login();
    }

    /**
     * Returns the MD5 of phone + now_data + a salt constant. login passes the same now_data string
     * it sends as now_date, so the key and the timestamp in the form come from one value.
     */
    private static String getTBYKey(String phone, String now_data) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(phone)
                .append(now_data)
                .append("YOUR_LOGIN_SALT");
        return MD5.md5(buffer.toString());
    }

    private void login() {
        // Clears the auth results of any earlier attempt, so handAuthResult cannot act on a stale
        // reply.
        authResult = null;
        authInfo = null;

        // The dialog shown here is dismissed by handLoginResult or handAuthResult.
        HHWaitDialog.showProgressDialog("正在进入直播课堂...", getContext());
        String post_url = Share.getAppInitJson(getContext()).getMsgInfo().getLive_login_url();

        Conn conn = new Conn();

        StringBuffer buffer = new StringBuffer();
        buffer.append("mobile=" + Share.getUserInfo(getContext()).getPhone());
        String now_data = Tools.getTimeString(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
        buffer.append("&now_date=" + now_data);
        buffer.append("&key=" + getTBYKey(Share.getUserInfo(getContext()).getPhone(), now_data));
        // Results are not handled inside the callbacks; they are handed to handleMessage through
        // the handler.
        conn.post(Conn.POST_BY_FORM, post_url, buffer.toString(), true, null, new HConnDataProcessor() {
            @Override
            public void doConnDataProcessor(InputStream inputStream) {
                String text = FileReader.readStream(inputStream);
                Log.e("收到", text);
                loginLiveResult = HJsonHelper.parseObject(text, LoginLiveResult.class);
            }

            @Override
            public boolean doConnErrProcessor(Exception e) {
                // Both the error and the completion callbacks post what_to_login, so
                // handLoginResult runs after a failure as well as after a success.
                HBottomToolFragment.this.handler.sendEmptyMessage(what_to_login);
                return false;
            }

            @Override
            public void doConnOverProcessor(boolean b) {
                HBottomToolFragment.this.handler.sendEmptyMessage(what_to_login);
            }
        });
    }

    /**
     * Builds a LiveInfo using the phone as the user id together with the room id and the user's
     * name, and passes authResult's auth info as an extra. The host is closed with finish() after
     * the activity starts.
     */
    private void toLive(String roomId, String auth) {
        Intent intent = new Intent(getContext(), One2OneActivity.class);
        String name = Share.getUserInfo(getContext()).getName();
        intent.putExtra("liveInfo", new LiveInfo(Share.getUserInfo(getContext()).getPhone(), roomId, "直播", true, "", name, true));
        intent.putExtra("liveAuthInfo", authResult.getAuthInfo());
        startActivity(intent);
        finish();
    }

    private void getAuthinfo(String roomId) {
        // A null or empty room id ends the flow with a toast; handLoginResult still dismisses the
        // dialog after this returns.
        if (roomId == null || roomId.length() < 1) {
            ToastUtils.showAlertToast(getContext(), "直播课程无效");
            return;
        }
        String key = "YOUR_APP_SECRET";

        // These parameters are signed by generateSignature, and the signed query is appended to
        // the liveAuthInfoUrl string.
        Map<String, String> map = new HashMap<>();
        map.put("partner", "YOUR_PARTNER_ID");
        map.put("timestamp", System.currentTimeMillis() + "");
        map.put("uid", Share.getUserInfo(getContext()).getPhone());
        map.put("roomId", roomId);
        map.put("nickname", Share.getUserInfo(getContext()).getName());
        map.put("userRole", "2");


        String authInfoUrl = getString(R.string.liveAuthInfoUrl) + generateSignature(map, key);

        Conn conn = new Conn();
        conn.get(authInfoUrl, true, null, new HConnDataProcessor() {
            @Override
            public void doConnDataProcessor(InputStream inputStream) {
                String text = FileReader.readStream(inputStream);
                Share.Log("text", text);
                authInfo = text;
                authResult = HJsonHelper.parseObject(text, AuthResult.class);
            }

            @Override
            public boolean doConnErrProcessor(Exception e) {
                e.printStackTrace();
                HBottomToolFragment.this.handler.sendEmptyMessage(what_to_live);
                return false;
            }

            @Override
            public void doConnOverProcessor(boolean b) {
                HBottomToolFragment.this.handler.sendEmptyMessage(what_to_live);
            }
        });
    }

    /**
     * Sorts the keys, skips null or blank values, trims the others and joins them as key=value&.
     * It signs the result with the MD5 of query + secret and appends &sign=. Example: {b:"2", a:"
     * 1 ", c:""} gives "a=1&b=2&sign=" + md5("a=1&b=2" + secret).
     */
    public static String generateSignature(Map<String, String> params, String secret) {
        Set<String> keysSet = params.keySet();
        String[] keys = keysSet.toArray(new String[keysSet.size()]);
        Arrays.sort(keys);
        StringBuilder query = new StringBuilder();
        for (String key : keys) {
            if (params.get(key) != null && params.get(key).trim().length() > 0) {
                query.append(key).append("=").append(params.get(key).trim()).append("&");
            }
        }
        // Drops the trailing '&'. If no parameter was appended, the query is empty and
        // deleteCharAt(-1) throws StringIndexOutOfBoundsException.
        query.deleteCharAt(query.length() - 1);

        // The sign is computed before the sign parameter is added, so it covers only the sorted
        // parameters.
        String sign = MD5.md5(new StringBuffer(query).append(secret).toString());

        query.append("&").append("sign=").append(sign);
        return query.toString();
    }

    /**
     * On a missing reply it shows a retry toast, and on a false status it shows the server's info
     * text. On a true status it either requests auth info or shows the start time. The dialog is
     * dismissed in every branch, even when getAuthinfo has just started its request.
     */
    private void handLoginResult(LoginLiveResult loginLiveResult) {
        if (loginLiveResult == null) {
            ToastUtils.showAlertToast(getContext(), "连接遇到了问题，请重试！");
        } else {
            if (loginLiveResult.getStatus()) {
                Date startDate = DateTools.getDate(loginLiveResult.getData().getStart_date(), "yyyy-MM-dd HH:mm:ss");
                // A difference of zero or less means the start time has been reached. For example,
                // a start at 10:00 with the current time 10:05 proceeds. At 09:50 the difference
                // is positive, so a tip showing "10:00" is shown instead.
                if (startDate.getTime() - System.currentTimeMillis() <= 0) {
                    getAuthinfo(loginLiveResult.getData().getRoomId());
                } else {
                    String tip = "您今日的直播课尚未开始，" + DateTools.getDateText(startDate, "HH:mm") + "请准时上课。";
                    ToastUtils.showAlertToast(getContext(), tip);
                }
            } else {
                ToastUtils.showAlertToast(getContext(), loginLiveResult.getInfo());
            }
        }
        HHWaitDialog.dismissProgressDialog();
    }

    private void handAuthResult() {
        if (authResult == null) {
            ToastUtils.showAlertToast(getContext(), "连接遇到了问题，请重试！");
        } else {
            if (authResult.getSuccess()) {
                // Status 1 means the lesson has not started, 2 enters the live class, and 3, 5 and
                // 6 mean it has ended. Any other status, such as 4, only dismisses the dialog.
                if (authResult.getStatus() == 1) {
                    ToastUtils.showAlertToast(getContext(), "课程还未开始");
                } else if (authResult.getStatus() == 2) { //进入直播
                    // The room id comes from the earlier login reply, not from the auth response.
                    toLive(loginLiveResult.getData().getRoomId(), authInfo);
                } else if (authResult.getStatus() == 3 || authResult.getStatus() == 5 || authResult.getStatus() == 6) {
                    ToastUtils.showAlertToast(getContext(), "您今日的直播课已结束");
                }
            } else {
                ToastUtils.showAlertToast(getContext(), "进入直播失败");
            }
        }
        HHWaitDialog.dismissProgressDialog();
    }


    @Override
    public boolean handleMessage(Message msg) {
        // Codes other than the two request messages fall through to the superclass handler.
        if (msg.what == what_to_login) {
            handLoginResult(loginLiveResult);
            return true;
        } else if (msg.what == what_to_live) {
            handAuthResult();
            return true;
        } else return super.handleMessage(msg);
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_boot_tool;
    }
}
