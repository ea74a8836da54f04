/*
 * Drives the phone-and-code login screen. On load it wipes the day cache once a day, restores the
 * saved user and the cached cover image, and, once permissions are granted, fetches the init
 * config when it is missing or a day old. It logs in automatically when the last login is recent
 * enough. Network callbacks and a countdown thread only store results in fields (rvc,
 * userInfoJson, coverBitmap, codeTiem) and post a message code. The handler dispatches on that
 * code and does the UI work. New users are sent to profile input and known users to the subject
 * screen.
 */
package app.com.xiaeneducation.login;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.com.xiaeneducation.HSubjectActivity;
import app.com.xiaeneducation.R;
import app.com.xiaeneducation.Share;
import app.com.xiaeneducation.XiaEn.object.ResultJson;
import app.com.xiaeneducation.login.object.AppInitJson;
import app.com.xiaeneducation.login.object.ResultVerificationCode;
import app.com.xiaeneducation.login.object.UserInfo;
import app.com.xiaeneducation.login.object.UserInfoJson;
import app.com.xiaeneducation.login.object.login.DriveInfo;
import app.com.xiaeneducation.login.object.login.LoginInfo;
import app.com.xiaeneducation.user.InputUserMsgActivity;

import com.bumptech.glide.Glide;
import com.quanozo.navfragment.HFragment;
import com.quanozo.permission.PermissionFragment;
import com.quanozo.permission.PermissionOpts;
import com.quanozo.util.BitmapTools;
import com.quanozo.util.DeviceTools;
import com.quanozo.util.FileReader;
import com.quanozo.util.FileTools;
import com.quanozo.util.JSONHelper;
import com.quanozo.util.Tools;
import com.quanozo.web.Conn;
import com.quanozo.web.ConnDataProcessor;
import com.quanozo.web.HConnDataProcessor;
import com.quanozo.widget.HHWaitDialog;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.InputStream;
import java.util.HashMap;

public class HLoginFragment extends HFragment {

    /**
     * Resend countdown of 60,000 ms, so the code button counts down from 60.
     */
    private final static long INTERVAL_REC_CODE = 1 * 60 * 1000;
    /**
     * The init config is downloaded again once 86,400,000 ms (one day) have passed since the last
     * init time.
     */
    private final static long INTERVAL_INIT = 1000 * 60 * 60 * 24;
    /**
     * The (long) cast makes the product long arithmetic: 1000*60*60*24*30*6 = 15,552,000,000 ms
     * (about 180 days), which exceeds int's 2,147,483,647 and would overflow in int math.
     */
    private final static long INTERVAL_LOGIN = (long) 1000 * 60 * 60 * 24 * 30 * 6;
    /**
     * Age of the last fresh time after which loadData deletes the day cache directory.
     */
    private final static long INTERVAL_FRESHDATA = 1000 * 60 * 60 * 24;

    private LocalBroadcastManager broadcastManager;

    private ImageView imageViewBg;
    private TextView butCode, tvVersion;
    private EditText etPhone, etCode;

    /**
     * Reply to the last code-sending request, parsed by the network callback and read when
     * what_getVCode is handled; null is reported as a network problem.
     */
    private ResultVerificationCode rvc;

    /**
     * Message codes for the handler, consecutive from 99 to 103, so each is distinct.
     */
    private final int what_getVCode = 99;
    private final int what_connReciveCode = what_getVCode + 1;
    private final int what_handDownloadUserInfo = what_connReciveCode + 1;
    private final int what_downlaodInitInfo = what_handDownloadUserInfo + 1;
    private final int what_update_bg = what_downlaodInitInfo + 1;

    private boolean testing = false;

    @Override
    protected void loadView(View view) {
        imageViewBg = view.findViewById(R.id.imageViewBg);

        butCode = view.findViewById(R.id.butCode);
        butCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // codeTiem returns to 0 when a countdown thread ends, so a tap requests a code
                // only while no countdown is counting.
                if (codeTiem < 1) {
                    connReciveCode();
                }
            }
        });
        view.findViewById(R.id.but_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        etPhone = view.findViewById(R.id.etPhone);
        etPhone.addTextChangedListener(new MyTextWatcher(etPhone));
        etPhone.clearFocus();

        etCode = view.findViewById(R.id.etCode);
        etCode.addTextChangedListener(new MyTextWatcher(etCode));
        etCode.clearFocus();

        // Pre-fills the phone from the saved user, if one was read.
        if (userInfo == null) {
            etPhone.setText("");
        } else {
            etPhone.setText(userInfo.getPhone());
        }
        etCode.setText("");
        butCode.setText("获取验证码");

        // bgPath is set only when a cached init config exists; the posted message shows
        // coverBitmap if decoding it succeeded.
        if (bgPath != null) {
            handler.sendEmptyMessage(what_update_bg);
        }

        // initLogin runs here only when no permission needs asking; otherwise a permission
        // fragment is pushed instead.
        if (getPermission()) {
            initLogin();
        }

        tvVersion = view.findViewById(R.id.tvVersion);
        tvVersion.setText(DeviceTools.getAppVersionName(getContext()));
    }

    /**
     * One watcher per field; it tells the fields apart by comparing its reference with etPhone and
     * etCode.
     */
    class MyTextWatcher implements TextWatcher {

        private EditText editText;

        public MyTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // A full entry, 11 characters for the phone or 6 for the code, closes the soft
            // keyboard.
            if ((editText == etPhone && s.length() == 11) || (editText == etCode && s.length() == 6)) {
                hideInput();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    protected void hideInput() {
        //隐藏键盘
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // peekDecorView can return null before the window's decor view exists, in which case
        // nothing is hidden.
        View v = getActivity().getWindow().peekDecorView();
        if (null != v) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void synLoadData() {
        registerReceiver();
    }

    /**
     * Local file path of the cached cover image, set in loadData and replaced in connCoverImage.
     */
    private String bgPath;

    @Override
    public void loadData(@Nullable Bundle savedInstanceState) {

        long curTime = System.currentTimeMillis();
        // For example, a last fresh time 25 hours ago gives 90,000,000 > 86,400,000, so the day
        // cache is deleted and the time stamped.
        if (curTime - Share.getUserSetting(getContext()).getLastFreshTime() > INTERVAL_FRESHDATA) {
            //删除全部缓存
            FileTools.deleteFile(Share.getDayCashRoot(getContext()).getAbsolutePath());
            Share.getUserSetting(getContext()).setLastFreshTime(curTime);
        }

        // oldUserPhone keeps the saved user's phone so login can tell when a different number is
        // used.
        userInfo = UserInfo.read(getContext());
        if (userInfo.getPhone() != null) {
            oldUserPhone = userInfo.getPhone();
        }

        if (Share.getAppInitJson(getContext()) != null) {
            // The cover path is derived from the cached config's cover image, and the bitmap is
            // decoded now so the background can show without a download.
            bgPath = Share.getLoginBgPath(Share.getAppInitJson(getContext()).getAppInfo().getCoverImage(), getContext());
            coverBitmap = BitmapTools.decodeBitmapFromPath(bgPath, 0, 0);
        }

        userInfo = UserInfo.read(getContext());
    }

    /**
     * True until initLogin finds a recent login; when false the fragment logs in by itself, and
     * handDownlaodInitInfo leaves the wait dialog to the login result.
     */
    private boolean needUserLogin = true;

    /**
     * Without a cached config it only downloads one and leaves the rest to handDownlaodInitInfo,
     * with needUserLogin still true. If checkVersion returns false, continuing depends on its
     * dialog listener. A stale config is downloaded again; otherwise it logs in directly when
     * allowed.
     */
    private void initLogin() {
        if (Share.getAppInitJson(getContext()) == null) {
            downlaodInitInfo();
        } else {
            long curTime = System.currentTimeMillis();
            // Zero means never logged in. For example, a login 10 days ago gives 864,000,000 <
            // 15,552,000,000, so needUserLogin is false.
            needUserLogin = Share.getUserSetting(getContext()).getLastLoginTime() == 0
                    || curTime - Share.getUserSetting(getContext()).getLastLoginTime() >= INTERVAL_LOGIN;
            if (!Share.checkVersion(getActivity(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (!needUserLogin) {
                        connLogin();
                    }
                }
            })) {
                return;
            }
            //每天更新初始化信息
            if (curTime - Share.getUserSetting(getContext()).getLastInitTime() >= INTERVAL_INIT) {
                downlaodInitInfo();
            } else {
                if (!needUserLogin) {
                    connLogin();
                }
            }
        }
    }

    /**
     * Countdown start time and elapsed ms, written by the countdown thread and read by the handler
     * and the code button.
     */
    private long startTime, codeTiem;
    private boolean codeReciving;
    private String verificationCode;//验证码

    /**
     * Each call starts a new thread that records elapsed time and posts a tick every 50 ms until
     * 60,000 ms pass or codeReciving is cleared. It is called once before the code request and
     * again from handReciveCode, which restarts startTime.
     */
    private void startReciveCode() {
        startTime = System.currentTimeMillis();
        codeTiem = 0;
        codeReciving = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (codeReciving && codeTiem <= INTERVAL_REC_CODE) {
                    codeTiem = System.currentTimeMillis() - startTime;
                    handler.sendEmptyMessage(what_connReciveCode);
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Resetting to 0 lets the code button send a request again.
                codeTiem = 0;
            }
        }).start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the flag ends the countdown loop, which then resets codeTiem.
        codeReciving = false;
    }

    private void toSubjectActivity() {
        // Tags crash reports with the phone. Finishing the host activity keeps back navigation
        // from returning to login; the cast needs the context to be an Activity.
        CrashReport.setUserId(userInfo.getPhone());
        Activity activity = (Activity) getContext();
        startActivity(new Intent(activity, HSubjectActivity.class));
        activity.finish();
    }

    private void toInputUserMsg() {
        InputUserMsgActivity.start(getActivity());
    }

    /**
     * Checks run in order and only the first failure is toasted; for example an 11-digit phone
     * with code "12345" reports the code length. The code is compared with the one generated in
     * connReciveCode, which is null before any request, so no entry matches then.
     */
    private boolean canLogin() {
        String phone = etPhone.getText().toString();
        String code = etCode.getText().toString();
        if (phone.length() != 11) {
            Toast.makeText(getContext(), "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (code.length() != 6) {
            Toast.makeText(getContext(), "请输入6位验证码", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!code.equals(verificationCode)) {
            Toast.makeText(getContext(), "验证码错误", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private UserInfo userInfo;//用户信息
    private String oldUserPhone;

    private void login() {

        if (!canLogin()) {
            return;
        }

        // A new user holding only the phone; connLogin takes its Auth header from it, and a
        // successful login replaces it with the server's user.
        userInfo = new UserInfo();
        userInfo.setPhone(etPhone.getText().toString());

        // Settings and cache are reset only when a saved phone exists and differs from the one
        // typed, so a previous user's data is not reused.
        if (oldUserPhone != null) {
            if (!oldUserPhone.equals(userInfo.getPhone())) {
                //清楚用户设置
                Share.getUserSetting(getContext()).reset();
                //清除缓存全部
                Share.clearCash(getContext());
            }
        }

        connLogin();
    }

    /**
     * Returns true when none of the five permissions needs asking; otherwise it pushes a
     * permission screen listing the reason for each and returns false.
     */
    private boolean getPermission() {
        HashMap<String, String> map = new HashMap<>();
        map.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储数据到手机");
        map.put(Manifest.permission.READ_EXTERNAL_STORAGE, "从手机读取数据");
        map.put(Manifest.permission.RECORD_AUDIO, "通过麦克风听取您的读音");
        map.put(Manifest.permission.CAMERA, "打开手机摄像头展示互动");
        map.put(Manifest.permission.INTERNET, "从服务器获取数据");
        String[] keys = map.keySet().toArray(new String[map.size()]);
        if (PermissionOpts.checkNeedCheckPermissions(keys, getContext())) {
            push(PermissionFragment.newInstance("我需要以下权限", map, R.layout.fragment_permission));
            return false;
        }
        return true;
    }

    /**
     * Wipes the day cache, shows the wait dialog and GETs the init URL. Completion and error both
     * post what_downlaodInitInfo.
     */
    private void downlaodInitInfo() {
        //删除全部缓存
        FileTools.deleteFile(Share.getDayCashRoot(getContext()).getAbsolutePath());
        HHWaitDialog.showProgressDialog("请稍后...", getContext());
        String url = getResources().getString(R.string.initUrl);
        new Conn().get(url, true, getActivity(), new HConnDataProcessor() {
            @Override
            public void doConnOverProcessor(boolean isSucc) {
                handler.sendEmptyMessage(what_downlaodInitInfo);
            }

            @Override
            public void doConnDataProcessor(InputStream inStream) {
                String data = FileReader.readInStream(inStream);
                Share.Log("配置", data);
                // The raw string is cached, the init time is stamped and saved, and the cover
                // fetch starts; with null data none of this happens.
                if (data != null) {
                    AppInitJson ai = AppInitJson.read(data, AppInitJson.class);
                    ai.saveCash(getContext(), data);
                    Share.getUserSetting(getContext()).setLastInitTime(System.currentTimeMillis());
                    Share.getUserSetting(getContext()).save(getContext());

                    connCoverImage();
                }
            }

            @Override
            public boolean doConnErrProcessor(Exception e) {
                handler.sendEmptyMessage(what_downlaodInitInfo);
                return false;
            }
        });
    }

    /**
     * Written by the cover download thread and shown when what_update_bg is handled.
     */
    private Bitmap coverBitmap;//首页封面

    /**
     * The getPermission call re-prompts if needed; its result is not used. Auto-login happens now
     * when checkVersion returns true and no manual login is needed, otherwise through the version
     * dialog's listener.
     */
    private void handDownlaodInitInfo() {
        if (Share.getAppInitJson(getContext()) != null) {

            getPermission();

            if (Share.checkVersion(getActivity(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (!needUserLogin) {
                        connLogin();
                    }
                }
            }) && !needUserLogin) {
                connLogin();
            }
        } else {
            Toast.makeText(getContext(), "初始化失败！", Toast.LENGTH_SHORT).show();
        }
        if (needUserLogin) {
            //需要手动登录时在此关闭加载框，自动登录时由登录结果关闭
            HHWaitDialog.dismissProgressDialog();
        }
    }

    /**
     * After checking the phone and config it starts the countdown, generates the code locally and
     * builds the send URL from the config's API_URL, API_PARAM and MSG_PARAM. "{0}" is replaced by
     * the phone and "{1}" by the code, and the result is sent as a POST with an empty body.
     */
    private void connReciveCode() {
        if (etPhone.getText().toString().length() != 11) {
            Toast.makeText(getContext(), "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
            return;
        }
        AppInitJson json = Share.getAppInitJson(getContext());
        if (json == null) {
            Toast.makeText(getContext(), "初始化失败！", Toast.LENGTH_SHORT).show();
            return;
        }
        startReciveCode();

        this.verificationCode = Share.makeVerificationCode();

        HHWaitDialog.showProgressDialog("请稍后", getContext());
        // Cleared so that a failed request reaches handReciveCode as null.
        rvc = null;

        String msg = json.getMsgInfo().getAPI_PARAM() + json.getMsgInfo().getMSG_PARAM();
        String url = json.getMsgInfo().getAPI_URL() + msg.replace("{0}", etPhone.getText()).replace("{1}", verificationCode);
        new Conn().post(url, "", true, getActivity(), new ConnDataProcessor() {
            @Override
            public void doConnDataProcessor(InputStream inStream) {
                String data = FileReader.readInStream(inStream);
                rvc = JSONHelper.parseObject(data, ResultVerificationCode.class);
                handler.sendEmptyMessage(what_getVCode);
            }

            @Override
            public boolean doConnErrProcessor(Exception e) {
                handler.sendEmptyMessage(what_getVCode);
                return false;
            }
        });
    }

    /**
     * A null reply toasts a network hint and a failed reply toasts the server's status; both
     * success and failure restart the countdown, and the wait dialog is closed in every case.
     */
    private void handReciveCode(ResultVerificationCode rvc) {
        if (rvc == null) {
            Toast.makeText(getContext(), "请打开网络", Toast.LENGTH_LONG).show();
        } else {
            if (rvc.isSucc()) {
                startReciveCode();
            } else {
                startReciveCode();
                Toast.makeText(getContext(), rvc.getReturnstatus(), Toast.LENGTH_LONG).show();
            }
        }
        HHWaitDialog.dismissProgressDialog();
    }


    /**
     * Returns early without a config or a cover URL. Otherwise it loads the cover center-cropped
     * to screen size with Glide on a new thread, because get() blocks. It saves the bitmap to
     * bgPath and posts what_update_bg; an exception is only printed and the background stays
     * unchanged.
     */
    private void connCoverImage() {
        if (Share.getAppInitJson(getContext()) == null) {
            return;
        }
        String coverImage = Share.getAppInitJson(getContext()).getAppInfo().getCoverImage();
        if (coverImage == null) {
            return;
        }
        String bgPath = Share.getLoginBgPath(coverImage, getContext());
        if (bgPath != null || !bgPath.equals(this.bgPath) || coverBitmap == null) {
            this.bgPath = bgPath;

            //重新加载背景图

            new Thread(new Runnable() {
                @Override
                public void run() {
                    int screenWidth = Tools.getScreenWidth(getContext());
                    int screenHeight = Tools.getScreenHeight(getContext());
                    try {
                        coverBitmap = Glide.with(getContext())
                                .load(Share.getAppInitJson(getContext()).getAppInfo().getCoverImage())
                                .asBitmap()
                                .centerCrop()
                                .into(screenWidth, screenHeight)
                                .get();
                        FileTools.saveBitmapToFile(coverBitmap, HLoginFragment.this.bgPath);
                        handler.sendEmptyMessage(what_update_bg);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Posts a JSON body holding a new DriveInfo, the app version and the phone, with an Auth
     * header from userInfo, which must be non-null. On data it takes the server's user, overwrites
     * its phone with the field, saves it, shares it and stamps the login time. Completion and
     * error both post what_handDownloadUserInfo.
     */
    private void connLogin() {

        LoginInfo loginInfo = new LoginInfo();
        DriveInfo driveInfo = new DriveInfo();
        loginInfo.setDriveInfo(driveInfo);
        loginInfo.setAppVersion(DeviceTools.getAppVersionName(getContext()));
        loginInfo.setPhone(etPhone.getText().toString());

        String json = loginInfo.toJson();
        HHWaitDialog.showProgressDialog("请稍后...", getContext());

        Conn conn = new Conn();
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Auth", userInfo.getAESPhone());
        conn.setHeaders(headers);
        conn.post(Share.getServiceUrl("login", getContext()), json, true, getActivity(), new HConnDataProcessor() {

            @Override
            public void doConnOverProcessor(boolean isSucc) {
                handler.sendEmptyMessage(what_handDownloadUserInfo);
            }

            @Override
            public void doConnDataProcessor(InputStream inStream) {

                String data = FileReader.readInStream(inStream);
                userInfoJson = UserInfoJson.read(data, UserInfoJson.class);

                userInfo = userInfoJson.getUserInfo();
                userInfo.setPhone(etPhone.getText().toString());

                userInfo.save(getContext());
                Share.setUserInfo(userInfo);
                // This stamp is what lets initLogin log in automatically for the next
                // INTERVAL_LOGIN.
                Share.getUserSetting(getContext()).setLastLoginTime(System.currentTimeMillis());
                Share.getUserSetting(getContext()).save(getContext());
            }

            @Override
            public boolean doConnErrProcessor(Exception e) {
                handler.sendEmptyMessage(what_handDownloadUserInfo);
                return false;
            }
        });
    }

    /**
     * Reply of the last login request, checked by ResultJson.handSuccess in handDownloadUserInfo.
     */
    private UserInfoJson userInfoJson;

    /**
     * On success, new users go to profile input and others to the subject screen. The dialog shown
     * by connLogin is closed either way.
     */
    private void handDownloadUserInfo() {
        if (ResultJson.handSuccess(getContext(), userInfoJson)) {
            if (userInfo.isNew()) {
                toInputUserMsg();
            } else {
                toSubjectActivity();
            }
        }
        HHWaitDialog.dismissProgressDialog();
    }

    /**
     * Created without a Looper, so it runs on the thread that built the fragment; all updates from
     * background threads and callbacks go through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (what_connReciveCode == msg.what) {
                // Integer division: codeTiem 12,345 gives (60,000 − 12,345) / 1000 = 47 on the
                // button; past 59,000 ms it gives 0 and restores the label.
                long time = (INTERVAL_REC_CODE - codeTiem) / 1000;
                if (time > 0) {
                    butCode.setText("" + time);
                } else {
                    butCode.setText("获取验证码");
                }
            } else if (what_downlaodInitInfo == msg.what) {
                handDownlaodInitInfo();
            } else if (what_handDownloadUserInfo == msg.what) {
                handDownloadUserInfo();
            } else if (what_getVCode == msg.what) {
                handReciveCode(rvc);
            } else if (what_update_bg == msg.what) {
                // Null when decoding or downloading the cover failed.
                if (coverBitmap != null) {
                    imageViewBg.setImageBitmap(coverBitmap);
                }
            }
        }
    };

}
