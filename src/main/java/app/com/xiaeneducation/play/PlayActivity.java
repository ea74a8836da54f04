/*
 * Runs one course unit: it fetches the unit's content, shows each activity in turn as a fragment,
 * and ends on a score screen. A Handler created with the activity receives messages from network
 * callbacks and timers, so fragment changes and hint animations happen on the main thread. Once
 * content arrives, a background thread fetches first the five teacher comment videos, then every
 * queued activity media file not yet cached. Screen recording goes through ScreenRecordService: a
 * capture permission request, then binding, then binder callbacks that show, pulse or hide the
 * record button. currentIndex is the shared cursor that runActivitie advances and isOver and
 * getNextActivitie read.
 */
package app.com.xiaeneducation.play;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import app.com.xiaeneducation.R;
import app.com.xiaeneducation.Share;
import app.com.xiaeneducation.XiaEn.object.ResultJson;
import app.com.xiaeneducation.play.game.GameAudioChoiceQuestionFragment;
import app.com.xiaeneducation.play.game.GameScreenFragment;
import app.com.xiaeneducation.play.game.GameSpeakingFragment;
import app.com.xiaeneducation.play.game.GameSpellingFragment;
import app.com.xiaeneducation.play.game.GameWordChoiceFragment;
import app.com.xiaeneducation.play.game.GameWordSearchFragment;
import app.com.xiaeneducation.play.object.Activitie;
import app.com.xiaeneducation.play.object.CourseContentJson;
import app.com.xiaeneducation.play.object.GameMode;
import app.com.xiaeneducation.play.object.MultipleChoice;
import app.com.xiaeneducation.play.object.Presentation;
import app.com.xiaeneducation.play.object.SingleChoice;
import app.com.xiaeneducation.play.object.Speaking;
import app.com.xiaeneducation.play.object.Spelling;
import app.com.xiaeneducation.play.object.WordSearch;
import app.com.xiaeneducation.service.ScreenRecordService;
import app.com.xiaeneducation.subject.Book;
import app.com.xiaeneducation.subjectSetting.Unit;

import com.quanozo.navfragment.HFragment;
import com.quanozo.navfragment.HNavigationFragmentActivity;
import com.quanozo.util.ClassUtil;
import com.quanozo.util.DeviceTools;
import com.quanozo.util.FileReader;
import com.quanozo.util.FileTools;
import com.quanozo.util.HJsonHelper;
import com.quanozo.web.Conn;
import com.quanozo.web.ConnDataProcessor;
import com.quanozo.widget.HHWaitDialog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import notchtools.geek.com.notchtools.NotchTools;
import notchtools.geek.com.notchtools.core.NotchProperty;
import notchtools.geek.com.notchtools.core.OnNotchCallBack;

public class PlayActivity extends HNavigationFragmentActivity implements OnNotchCallBack, ServiceConnection {
    /**
     * Taken from the intent or the saved state; its teacher map supplies the teacher comment video
     * URLs.
     */
    private Book book;
    /**
     * 分数
     */
    public int score;

    private Unit unit;

    /**
     * 一共加载的课程资源
     */
    private static final int what_download_course_content=10;

    /**
     * Posted by handConn when the unit has at least one activity; the handler restarts playback at
     * the first activity.
     */
    private static final int what_to_play=11;

    private static final int what_showExitAlert=12;

    private static final int what_hide_recored_pop=13;

    public Unit getUnit() {
        return unit;
    }
    public Book getBook() {
        return book;
    }
    /**
     * Kept in the saved state, so a recreated activity with progress resumes without another
     * request.
     */
    public CourseContentJson courseContentJson ;

    private MediaPlayer clickSound;

    private MediaPlayer clickWrongSound;

    private MediaPlayer wordSearchSound;

    /**
     * 控制活动进行
     */
    public int currentIndex = -1;

    public int downloadPresentationIndex;

    public List<Presentation> presentationBuffer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation needRecordScreen is not restored and keeps false; only a first start reads
        // it from the intent, defaulting to true.
        if(savedInstanceState != null){
            //不是第一次启动
            book = (Book)savedInstanceState.getSerializable("book");
            score = savedInstanceState.getInt("score");
            unit = (Unit)savedInstanceState.getSerializable("unit");
            courseContentJson = (CourseContentJson)savedInstanceState.getSerializable("courseContentJson");
            currentIndex = savedInstanceState.getInt("currentIndex");
        }else{
            Intent intent = getIntent();
            book = (Book)intent.getSerializableExtra("book");
            unit = (Unit)intent.getSerializableExtra("unit");
            needRecordScreen=intent.getBooleanExtra("needRecordScreen",true);
        }
        DeviceTools.setScreenLight(this);
        // Creates the shared sound pool instance up front; onDestroy releases it.
        SoundPoolUtil.getInstance(this);
        setContentView(R.layout.activity_play);

        recordPOP = findViewById(R.id.recordPOP);
        recordPOP.setVisibility(View.INVISIBLE);
        butRecord  = findViewById(R.id.butRecord);
        butRecord.setSelected(false);
        butRecord.setVisibility(View.INVISIBLE);
        recordPOP.setVisibility(View.INVISIBLE);
        butRecordPOP = findViewById(R.id.butRecordPOP);

        butRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                butRecordAction();
            }
        });
        butRecordPOP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideRecordPOP();
            }
        });
        //防止刘海
        NotchTools.getFullScreenTools().fullScreenUseStatusForActivityOnCreate(this,this);

        // An index above -1 means progress was restored, so neither the loading fragment nor a new
        // request is needed.
        if(currentIndex <= -1)
        {
            showFragment(new PlayDowlanFragment());
            downloadCouseContent();
        }

    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("book", book);
        outState.putInt("score", score);
        outState.putSerializable("unit", unit);
        outState.putSerializable("courseContentJson", courseContentJson);
        outState.putInt("currentIndex",currentIndex);
    }

    /**
     * 下载当前课程的内容
     */
    private void downloadCouseContent()
    {
        Conn conn = new Conn();
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Auth", Share.getUserInfo(this).getAESPhone());
        conn.setHeaders(headers);
        // The unit id goes in as a query parameter. Success and error post the same message, so
        // handConn decides from courseContentJson, which on error is left as it was.
        conn.get(Share.getServiceUrl("unit?id=" + getUnit().getRid(), this), true, PlayActivity.this, new ConnDataProcessor() {
            @Override
            public void doConnDataProcessor(InputStream inputStream) {
                String json = FileReader.readInStream(inputStream);
                Share.Log("context", json);
                courseContentJson = HJsonHelper.parseObject(json, CourseContentJson.class);
                // Resets the cursor so playback starts from activity 0 once handConn posts
                // what_to_play.
                currentIndex =-1;
                downloadPresentationIndex = 0;
                PlayActivity.this.handler.sendEmptyMessage(what_download_course_content);
            }

            @Override
            public boolean doConnErrProcessor(Exception e) {
                PlayActivity.this.handler.sendEmptyMessage(what_download_course_content);
                return false;
            }

        });
    }

    /**
     * Bound to the looper of the thread that constructs the activity, so each branch below runs on
     * the main thread even when posted from a network callback or Timer thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if(msg.what == what_download_course_content){
                handConn();
            }else if(msg.what == what_to_play){
                showRecordPOPMsg();
                // Setting -1 here makes runActivitie's increment land on activity 0.
                currentIndex = -1;
                PlayActivity.this.runActivitie();
            }else if (msg.what==what_showExitAlert){
                showExitAlert();
            }else if (msg.what==what_hide_recored_pop){
                hideRecordPOP();
            }
        }
    };
    /**
     * 分析加载的内容数据
     */
    private void handConn()
    {

        // Proceeds only when ResultJson.handSuccess accepts the parsed object; an empty activity
        // list shows the exit alert instead of playing.
        if(ResultJson.handSuccess(this,courseContentJson))
        {
            if(courseContentJson.getActivitieArr().length > 0){
                handler.sendEmptyMessage(what_to_play);
                // Caching starts right after the play message is posted, so downloads run while
                // the first activity plays.
                handDownlaodBuffer();
            }else{
                handler.sendEmptyMessage(what_showExitAlert);
            }
        }


    }
    /**
     * 记录返回键点击次数
     */
    private int clickTime = 0;
    /**
     * 第一次点击手机的返回按钮之后会用到这个计时器
     */
    private Timer timerFinish;
    /**
     * 下载缓冲区 会把所有活动的所有video这里来 有时一个活动有多个video
     */
    public List<String> downloadBuffer;
    /**
     * Index of the last media URL taken from downloadBuffer; -1 before the first.
     */
    private int downloadIndex;
    /**
     * 下载教师评语
     */
    private List<String> teacherVideoBuffer;
    /**
     * Index of the last teacher video taken; -1 before the first, and kept across reloads.
     */
    private int teacherIndex;
    /**
     * 处理下载缓冲区
     */
    private void handDownlaodBuffer(){

        downloadBuffer = new ArrayList<>();
        Activitie[] activities = courseContentJson.getActivitieArr();
        int i=0;
        for(Activitie activitie:activities){
            // Only activity 0 is skipped, and only when it is a Presentation. Example:
            // [Presentation, WordSearch, Presentation] queues the media of items 1 and 2.
            if (i==0&&ClassUtil.isKind(activitie,Presentation.class)){
                i++;
                continue;
            }
            List<String> videos = activitie.getMedias();
            if(videos != null && videos.size() > 0){
                downloadBuffer.addAll(videos);
            }
            i++;
        }
        downloadIndex = -1;
        // Built once per activity instance; a second content load keeps the list and teacherIndex,
        // so finished comments are not fetched again.
        if(teacherVideoBuffer ==null ){
            teacherVideoBuffer = new ArrayList<>(5);
            for(String level : new String[]{"a","b","c","d","e"}){
                // Levels a to e in order, so teacherIndex 0..4 maps to a..e; a level absent from
                // the map leaves null in its slot.
                teacherVideoBuffer.add(book.getTeacherMap().get(level));
            }
            teacherIndex = -1;
        }
        download();
    }
    /**
     * 下载教师评语
     */
    private void downloadTeacherVideo(){
        Share.Log("down","下载评语");
        // Increments before reading, so the first call goes from -1 to 0; the loop in download
        // stops calling this once the index reaches the last slot.
        teacherIndex++;
        String teacherVideo = teacherVideoBuffer.get(teacherIndex);
        // A comment video already saved at its teacher path is not requested again.
        if (!Book.getTeacherPath(teacherVideo, PlayActivity.this).exists()) {
            Conn conn = new Conn();
            conn.get(0, teacherVideo, false, null, new ConnDataProcessor() {
                @Override
                public void doConnDataProcessor(InputStream inputStream) {
                    FileTools.save(inputStream, Book.getTeacherPath(teacherVideoBuffer.get(teacherIndex), PlayActivity.this));
                }

                @Override
                public boolean doConnErrProcessor(Exception e) {
                    e.printStackTrace();
                    return false;
                }
            });
        }
    }
    private boolean canDownload;

    /**
     *启动缓存下载线程
     */
    public void download(){
        // onBackPressed and onDestroy clear this flag, which ends the loop before its next step.
        canDownload = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while(canDownload){
                    // Teacher videos come first. Example: with 5 teacher videos and 3 media URLs,
                    // teacherIndex -1..3 fetches items 0..4; then downloadIndex -1, 0, 1 fetches
                    // media 0, 1, 2, and at 2 the check below ends the loop. An empty media list
                    // ends it at once, since -1 >= -1.
                    if(teacherIndex < teacherVideoBuffer.size() - 1){
                        downloadTeacherVideo();
                    }else{
                        if(downloadIndex >=  downloadBuffer.size() - 1){
                            canDownload = false;
                            break;
                        }
                        downLoadVideo();
                    }
                }
            }
        }).start();
    }

    /**
     * 下载多媒体
     */
    private void downLoadVideo()
    {
            downloadIndex++;
            Share.Log("down","下载课程");

            // Cached files are skipped without a request; the index has still advanced, so the
            // loop moves on.
            if(Activitie.getCashPath(this, downloadBuffer.get(downloadIndex)).exists()){
                return;
            }

            Conn conn = new Conn();

            conn.get(downloadBuffer.get(downloadIndex), false, null, new ConnDataProcessor() {
                @Override
                public void doConnDataProcessor(InputStream inputStream) {
                    FileTools.save(inputStream, Activitie.getCashPath(PlayActivity.this, downloadBuffer.get(downloadIndex)));
                }

                @Override
                public boolean doConnErrProcessor(Exception e) {
                    return false;
                }
            });

    }

    @Override
    public void onBackPressed() {
        clickTime++;
        // A second press before the 3-second timer resets clickTime stops downloading and closes
        // the course.
        if(clickTime == 2){//两次点击返回
            HHWaitDialog.dismissProgressDialog();
            canDownload = false;
            PlayActivity.this.finish();
        }else{//第一次点击
            startTimerFinish();
            Toast.makeText(this, "再返回一次退出课程", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 第一次点击，启动计时器
     */
    private void startTimerFinish()
    {
        timerFinish = new Timer();
        timerFinish.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread after 3 s, so a later press counts as a first
                // press again.
                clickTime = 0;
                timerFinish.cancel();
                timerFinish = null;
            }
        },3000);
    }

    /**
     * 课程是否完成
     * @return true 课程完成
     */
    public boolean isOver()
    {
        //当前活动总数，判断是否为最后的活动
        int activitieCount = courseContentJson.getActivitieArr().length;
        // Example: with 5 activities, the course is over once currentIndex reaches 4, the last
        // activity.
        return currentIndex >= activitieCount - 1;
    }

    @Override
    protected void onDestroy() {
        // Ends recording and the download loop before the sound pool is released.
        ScreenRecordService.stopScreenRecordService(PlayActivity.this);
        canDownload = false;
        SoundPoolUtil.getInstance(this).release();
        super.onDestroy();
    }
    private boolean isExit;
    private boolean isFlowWindowShowed = true;
    @Override
    protected void onPause() {
        // finish sets isExit, so this runs only when the activity is left without finishing. While
        // the record button waits for capture permission, isFlowWindowShowed is false, so the
        // pause caused by the system dialog does not call homeAction.
        if(!isExit){
            if (playFragment!=null&&isFlowWindowShowed && !courseFinished)
                playFragment.homeAction();
            if (myBinder!=null)
                myBinder.startTimeToStop();
        }
        super.onPause();
        // The click sounds are released on every pause; the static play methods create them again
        // on next use.
        if (clickWrongSound!=null){
            clickWrongSound.release();
            clickWrongSound = null;
        }
        if(clickSound != null){
            clickSound.release();
            clickSound = null;
        }
        if (wordSearchSound != null){
            wordSearchSound.release();
            wordSearchSound = null;
        }
    }
    @Override
    protected void onResume() {

        super.onResume();
    }
    public static int  marginTop;
    public static int permit;
    private boolean intoGame;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Restores full screen after the capture permission screen closes.
        DeviceTools.FullSceen(this);
        super.onActivityResult(requestCode, resultCode, data);
        // A granted capture passes the result data and the metrics from getScreenBaseInfo to the
        // service; binding delivers the binder to onServiceConnected and startService keeps the
        // service running.
        if (requestCode==REQUEST_VIDEO&&resultCode==RESULT_OK) {
            //开启服务的intent
            Intent intent=new Intent(this, ScreenRecordService.class);
            intent.putExtra("resultCode",resultCode);
            intent.putExtra("data",data);
            intent.putExtra("mWidthPixels",mScreenWidth);
            intent.putExtra("mHeightPixels",mScreenHeight);
            intent.putExtra("mDensityDpi",mScreenDensity);
            //与Service建立联系
            bindService(intent,this, Context.BIND_AUTO_CREATE);
            startService(intent);
        }
    }
    public boolean courseFinished;
    private boolean hasShowScoreFragment;
    public Activitie getNextActivitie(){
        // No bounds check: callers must know isOver() is false, so that index currentIndex + 1
        // exists.
        return courseContentJson.getActivitieArr()[currentIndex + 1];
    }
    public void runActivitie(){
        // Advances before reading. Past the last activity it marks the course finished and shows
        // the score fragment just once, so later calls show nothing new.
        currentIndex++;
        if (currentIndex < courseContentJson.getActivitieArr().length) {//播放课程
            Activitie activitie = courseContentJson.getActivitieArr()[currentIndex];
            if(ClassUtil.isKind(activitie,Presentation.class)){
                Presentation presentation = (Presentation)activitie;
                // A presentation without an image plays as full-screen video; one with an image
                // reuses the speaking fragment.
                if(presentation.getImage() == null){
                    showFragment(PlayVideoFullFragment.newInstance(presentation));
                }else{
                    showFragment(GameSpeakingFragment.newInstance(presentation));
                }
            }else if (activitie instanceof GameMode){
                // An activity that is neither a Presentation nor a GameMode shows no new fragment.
                handGame((GameMode)activitie);
            }
        }else {//显示得分界面
            Log.e("游戏结束", "加载得分画面" );
            courseFinished = true;
            if (!hasShowScoreFragment) {
                showFragment(new PlayScoreFragment());
                hasShowScoreFragment = true;
            }
        }
    }
    /**
     * 根据游戏类型显示对应的游戏界面
     */
    private void handGame(GameMode gameMode) {
        // Checks run in order, so the first matching type wins. Choice games pick by question
        // type: Image and Text share the word-choice fragment and any other type gets the screen
        // fragment, which also serves unknown game kinds.
        if (ClassUtil.isKind(gameMode,WordSearch.class)){
            showFragment(new GameWordSearchFragment());
        }
        else if (ClassUtil.isKind(gameMode,Speaking.class))
            showFragment(GameSpeakingFragment.newInstance(((Speaking)gameMode)));
        else if (ClassUtil.isKind(gameMode,Spelling.class))
            showFragment(new GameSpellingFragment());
        else if (ClassUtil.isKind(gameMode,SingleChoice.class)||ClassUtil.isKind(gameMode,MultipleChoice.class)){
            if ("Audio".equals(gameMode.getQuestionType()))
                showFragment(new GameAudioChoiceQuestionFragment());
            else if ("Image".equals(gameMode.getQuestionType()))
                showFragment(new GameWordChoiceFragment());
            else if ("Text".equals(gameMode.getQuestionType()))
                showFragment(new GameWordChoiceFragment());
            else
                showFragment(new GameScreenFragment());
        }
        else {
            showFragment(new GameScreenFragment());
        }
    }
    public PlayFragment playFragment;
    /**
     * 调取宏方法,如果是PlayFragment显示，则控制相关方法
     * @param hFragment
     */
    public void showFragment(HFragment hFragment){
        // Remembers the last PlayFragment shown so onPause can call its homeAction; showing
        // another fragment type keeps the old reference.
        super.showFragment(hFragment);
        if (hFragment instanceof PlayFragment){
            playFragment= (PlayFragment) hFragment;
        }
    }
    private void showExitAlert() {
        new AlertDialog.Builder(this).setTitle(Share.getAppInitJson(this).getAppInfo().getBasic().getTitle()
        ).setMessage("没有课程！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PlayActivity.this.finish();
            }
        }).show();
    }

    /**
     * Static so fragments can play sounds through their host; the cast requires the given activity
     * to be a PlayActivity.
     */
    public static void playClickWrongSound(Activity playActivity){
        PlayActivity activity = (PlayActivity)playActivity;
        if (activity.clickWrongSound == null)
            activity.clickWrongSound = MediaPlayer.create(playActivity, R.raw.click_wrong);
        activity.clickWrongSound.start();
    }

    public static void playClickSound(Activity playActivity){
        PlayActivity activity = (PlayActivity)playActivity;
        if(activity.clickSound == null){
            activity.clickSound = MediaPlayer.create(playActivity, R.raw.click);
        }
        activity.clickSound.start();
    }


    public static void playWordSearchSound(Activity playActivity){
        PlayActivity activity = (PlayActivity)playActivity;
        if (activity.wordSearchSound == null)
            activity.wordSearchSound = MediaPlayer.create(playActivity, R.raw.search_word);
        activity.wordSearchSound.start();
    }
    /**
     * Filled by getScreenBaseInfo just before the capture request and handed to the service in
     * onActivityResult.
     */
    private int mScreenWidth;
    private int mScreenHeight;
    private int mScreenDensity;
    /**
     * 获取当前设备信息
     */
    private void getScreenBaseInfo(){
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mScreenWidth = metrics.widthPixels;
        mScreenHeight = metrics.heightPixels;
        mScreenDensity = metrics.densityDpi;
    }
    private final int REQUEST_VIDEO = 1000;
    private boolean hasGetRecordScreenpermission;
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void startScreenRecordService(){
        Log.e("---->>start", "----------->>启动录屏服务");
        // Asks only when the service is not running: it resets the service state, records the
        // screen metrics and launches the system capture prompt, answered in onActivityResult
        // under REQUEST_VIDEO.
        boolean isRunning=ScreenRecordService.getRunning();
        if (!isRunning){
            ScreenRecordService.reset();
            getScreenBaseInfo();
            MediaProjectionManager mediaProjectionManager=
                    (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
            startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(),REQUEST_VIDEO);
        }
    }
    /**用于显示是否录制屏幕*/
    private Button butRecord;
    @Override
    public void onNotchPropertyCallback(NotchProperty notchProperty) {
        // Static, so it outlives this instance for readers of PlayActivity.marginTop.
        marginTop=notchProperty.getMarginTop();
        Log.e("tah",marginTop+" size");
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        //解决刘海的问题
        if(hasFocus){
            // Full screen is reapplied each time the window regains focus.
            NotchTools.getFullScreenTools().fullScreenUseStatusForOnWindowFocusChanged(this);
        }
        super.onWindowFocusChanged(hasFocus);
    }
@Override
protected boolean isBarFullTransparent() {
    return true;
}
    @MainThread
    void startLight(){
        // Same pulse as FloatWindowView.startLight, applied to the record button.
        butRecord.setSelected(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f,1.0f);
        alphaAnimation.setDuration(500);
        alphaAnimation.setRepeatCount(AlphaAnimation.INFINITE);
        alphaAnimation.setRepeatMode(AlphaAnimation.REVERSE);
        butRecord.startAnimation(alphaAnimation);
    }
    @MainThread
    void stopLight(){

        butRecord.setSelected(false);
        butRecord.clearAnimation();
    }
    private boolean needRecordScreen;
    /**用于是否要提示弹窗*/
    private View recordPOP;
    private Button butRecordPOP;
    private void butRecordAction(){
        // Stays false until doRecordWillStart sets it back to true, keeping onPause from calling
        // homeAction in between.
        if(!hasGetRecordScreenpermission){//没有获取过录屏权限
            isFlowWindowShowed = false;
        }
        hideRecordPOP();
        // A bound service means the button toggles recording; without one it starts the permission
        // and binding flow, which ends with onServiceConnected starting the recorder.
        if(myBinder != null){//已经启动了录屏服务
            if(myBinder.isScreenRecord()){//已经启动了录制屏幕
                myBinder.stopRecord();
            }else{
                myBinder.startRecorder();
            }
        }else{//没有启动录屏录屏
            startScreenRecordService();
        }
    }
    private ScreenRecordService.MyBinder myBinder;
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        //获取Binder,此后Service与Activity可以进行通信了
        myBinder= (ScreenRecordService.MyBinder) service;
        // Service events drive the record button: it appears when the service starts, disappears
        // when it stops and pulses while recording; stopping a recording also stops the service.
        myBinder.setCallback(new ScreenRecordService.ServiceCallback() {
            @Override
            public void doServiceWillSatrt() {
                butRecord.setVisibility(View.VISIBLE);
            }

            @Override
            public void doServiceWillStop() {
                butRecord.setVisibility(View.GONE);
            }



            @Override
            public void doRecordWillStart() {
                // The first recording start marks permission as obtained and restores homeAction
                // on pause.
                hasGetRecordScreenpermission = true;
                isFlowWindowShowed = true;
                startLight();
            }

            @Override
            public void doRecordWillStop() {
                stopLight();
                ScreenRecordService.stopScreenRecordService(PlayActivity.this);
            }
        });

            /*控制开始录屏*/
        myBinder.startRecorder();

    }
    /** Stops a running recording as the record button does and lets the service go: unbound and stopped. */
    void stopScreenRecord(){
        if (myBinder != null) {
            if (myBinder.isScreenRecord())
                myBinder.stopRecord();
            // Unbinding requires a live binding, so it stays inside the null check; the service
            // stop call below runs in either case.
            unbindService(this);
            myBinder = null;
        }
        ScreenRecordService.stopScreenRecordService(this);
    }
    @Override
    public void onServiceDisconnected(ComponentName name) {

    }
    @Override
    public void finish() {
        // Marks a deliberate exit before finishing so onPause skips homeAction and the binder's
        // stop timer.
        isExit=true;
        super.finish();
    }
    /**
     * 顶部录屏图标选择完后,立马显示几秒
     */
    private void showRecordPOPMsg(){
        //底部提示窗
        butRecord.setVisibility(View.VISIBLE);
        // The flag lives in Share, so the hint shows only while it is unset; it fades in over 2 s
        // and after 8 s a Timer posts the hide message to the main thread.
        if (!Share.recoredPOPShowed) {//没有显示提示过
            Share.recoredPOPShowed = true;
            recordPOP.setVisibility(View.VISIBLE);
            AlphaAnimation animation = new AlphaAnimation(0,1);
            animation.setDuration(2000);
            animation.setFillAfter(true);
            recordPOP.startAnimation(animation);
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(what_hide_recored_pop);
                }
            }, 8000);
        }
    }
    /**
     * 底部提示窗隐藏
     */
    private void hideRecordPOP()
    {
        // Only a visible hint fades out; fillAfter keeps it transparent until onAnimationEnd hides
        // it and its dismiss button, so later calls do nothing.
        if(recordPOP.getVisibility() == View.VISIBLE)
        {
            AlphaAnimation animation2 = new AlphaAnimation(1,0);
            animation2.setDuration(1000);
            animation2.setFillAfter(true);
            animation2.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    recordPOP.setVisibility(View.INVISIBLE);
                    butRecordPOP.setVisibility(View.GONE);

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            recordPOP.startAnimation(animation2);
        }
    }

}
