/*
 * A RelativeLayout that inflates a SurfaceView and a loading spinner, then plays a video from a
 * Uri or a file path through one lazily built MediaPlayer. The surface callback creates the player
 * once the surface exists; play, pause and the seek methods record a target position and a playing
 * flag, and onSeekComplete starts playback only while that flag is set. onPrepared sizes the
 * surface, sets canPlay, and starts a 100 ms timer that reports progress and enforces the optional
 * end of the start/end range. destroy, or losing the surface, releases the player and timer, and
 * the next surface creation, or a play call while the surface exists, builds a fresh player. A
 * static helper pulls one frame out of a video file.
 */
package com.quanozo.video;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import hannah.com.hannahlib.R;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class SVideoView extends RelativeLayout implements MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
    private int endTime;
    private Context context;
    private ProgressBar waitProgressBar;
    /**
     * Set true only in onPrepared and cleared by destroy and by both source setters; play returns
     * early while it is false, because onPrepared later seeks to the stored position itself.
     */
    private boolean canPlay;
    private SurfaceView surfaceView;
    private SurfaceHolder holder;
    private boolean playing;
    private OnCallback onCallback;
    /**
     * Target or last observed offset in milliseconds; onPrepared seeks here, onPause saves the
     * player position here, and getPosition only lets it grow while playing.
     */
    private int position = 1;
    /**
     * True only after pause actually paused a running player, so the next play resumes with
     * start() instead of seeking.
     */
    private boolean isPause;
    private Timer timer;
    private TimerTask task;
    private MediaPlayer player;
    /**
     * True between surfaceCreated and surfaceDestroyed; play only asks getPlayer for a player
     * while it is set, so setDisplay receives a live surface.
     */
    private boolean surfaceViewReaded;
    private boolean needShowPlayBg = true;
    private boolean needToStartWhenPlayComplete;
    private Uri videoUrl;
    private String videoPath;
    private int videoDuration;
    private int startTime = 0;
    private boolean fullSuperScreen;
    private OnCompletionListener onCompletionListener;

    public interface OnCompletionListener {
        void onOnCompletion();
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    /**
     * doVideoPrepared fires when the surface is created, not when the media is prepared;
     * doVideoPlaying gets the offset past startTime on each timer tick while playing;
     * doPlayStateChanged mirrors every setPlaying call.
     */
    public interface OnCallback {
        void doVideoPrepared();

        void doVideoDestroy();

        void doVideoPlaying(long position);

        void doPlayStateChanged(boolean playing);
    }

    public SVideoView(Context context) {
        super(context);
        initView(context);
    }

    public SVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public SVideoView(final Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initView(context);
    }

    /**
     * The spinner starts hidden, and player creation is deferred to the surface callback
     * registered by initHolder.
     */
    private void initView(Context context) {
        Log.e("video", "initView");
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.s_video_view, this);
        surfaceView = findViewById(R.id.surfaceView);
        waitProgressBar = findViewById(R.id.waitProgressBar);
        waitProgressBar.setVisibility(GONE);
        initHolder();
    }

    private void initHolder() {
        holder = surfaceView.getHolder();
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        holder.addCallback(new SurfaceHolder.Callback() {
            // SurfaceView创建时调用
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The callback is told before the player exists; getPlayer then builds it if a
                // source was already set.
                if (onCallback != null) {
                    onCallback.doVideoPrepared();
                }
                surfaceViewReaded = true;
                getPlayer();
            }

            // SurfaceView的视图发生改变时，比如大小
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format,
                                       int width, int height) {
            }

            // SurfaceView销毁时调用
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Cleared first so that a later play does not build a player against a surface
                // that is gone.
                surfaceViewReaded = false;
                if (player != null) {
                    destroy();
                }
            }
        });
    }

    /**
     * Reuses the existing player, otherwise builds one from videoUrl, which takes priority and
     * shows the spinner, or else from videoPath, and returns null when neither is set. After an
     * IOException the player is released and nulled, so initPlay does nothing and null is
     * returned.
     */
    private MediaPlayer getPlayer() {
        if (player != null) {
            return player;
        }
        try {
            if (videoUrl != null) {
                player = new MediaPlayer();
                player.setDataSource(context, videoUrl);
                handler.sendEmptyMessage(what_video_loading);
            } else if (videoPath != null) {
                player = new MediaPlayer();
                player.setDataSource(videoPath);
            } else {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            player.release();
            player = null;
        }
        initPlay();
        return player;
    }

    /**
     * prepareAsync returns at once; the work continues in onPrepared on the listener set here.
     */
    private void initPlay() {
        if (player == null) return;
        player.setDisplay(holder);
        player.setScreenOnWhilePlaying(true);
        player.setOnSeekCompleteListener(this);
        player.setOnCompletionListener(this);
        player.setOnPreparedListener(this);
        player.prepareAsync();
    }

    private void setPlaying(boolean playing) {
        this.playing = playing;
        if (onCallback != null) {
            onCallback.doPlayStateChanged(playing);
        }
    }

    public void play() {
        play(0);
    }

    /**
     * The position and playing flag are stored before the readiness check. Example: play(5000)
     * before preparation returns early, then onPrepared seeks to 5000 and onSeekComplete starts
     * playback because playing is still true.
     */
    public void play(final int position) {
        this.position = position;
        setPlaying(true);

        if (surfaceViewReaded) {
            getPlayer();
        }
        if (!canPlay) {
            return;
        }
        if (player == null) {
            Toast.makeText(context, "player=null", Toast.LENGTH_LONG).show();
        } else {
            // Resuming after a pause continues from the paused point with start(); the stored
            // position is not sought.
            if (isPause) {
                isPause = false;
                player.start();
            } else {
                // The seek itself does not start playback; onSeekComplete does, since playing was
                // just set.
                player.seekTo(this.position);
            }
        }
    }

    /**
     * playing is cleared even when nothing was running, so a seek still in flight will not start
     * playback when it completes.
     */
    public void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
            isPause = true;
        }
        setPlaying(false);
    }

    /**
     * The timer and task are cancelled after the player is nulled; a tick already in progress sees
     * a null player and skips its work.
     */
    public void destroy() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
            canPlay = false;
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            if (onCallback != null)
                onCallback.doVideoDestroy();
            if (task != null) {
                task.cancel();
                task = null;
            }
        }
    }

    private boolean atEnd;

    /**
     * playing is cleared before the seek, so onSeekComplete leaves the video paused at startTime.
     */
    public void toStart() {
        setPlaying(false);
        position = startTime;
        getPlayer().seekTo(position);
    }

    /**
     * pause clears playing first, so the seek to the duration does not restart playback.
     */
    public void toEnd() {
        pause();
        position = getVideoDuration();
        getPlayer().seekTo(position);
    }

    /**
     * Steps the position back 100 ms, for example 3000 to 2900; playback goes on after the seek
     * only if playing is set.
     */
    public void toForward() {
        position = getPosition();
        position -= 100;
        player.seekTo(position);
    }

    /**
     * Steps the position forward 100 ms, for example 3000 to 3100.
     */
    public void toNext() {
        position = getPosition();
        position += 100;
        player.seekTo(position);
    }

    /**
     * Caches the first non-zero duration read from the player until another video is set.
     */
    public int getVideoDuration() {
        if (videoDuration == 0 && player != null)
            videoDuration = player.getDuration();
        return videoDuration;
    }

    /**
     * While playing, the larger of the player position and the stored value wins. Example: after
     * play(5000), a player still reporting 0 yields 5000. When not playing, the stored value comes
     * back unchanged.
     */
    public int getPosition() {
        if (player != null)
            try {
                if (playing)
                    position = Math.max(player.getCurrentPosition(), position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        return position;
    }

    /**
     * Clears videoUrl so that getPlayer takes the path branch. An existing player is reused
     * through reset, setDataSource and prepareAsync, and onPrepared runs again with position 0;
     * with no player, the path waits for the next surface creation.
     */
    public void setVideoPath(String path) {
        atEnd = false;
        position = 0;
        if (needShowPlayBg) {
            handler.sendEmptyMessage(what_set_image_bg);
        }
        playing = false;
        isPause = false;
        canPlay = false;
        videoDuration = 0;
        videoUrl = null;
        if (player != null) {
            player.reset();
            try {
                player.setDataSource(path);
                player.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        videoPath = path;
    }

    public Uri getVideoUrl() {
        return videoUrl;
    }

    /**
     * Same reset as setVideoPath. videoPath is kept, but getPlayer checks the Uri first, so the
     * Uri wins.
     */
    public void setVideoUrl(Uri videoUrl) {
        position = 0;
        atEnd = false;
        playing = false;
        isPause = false;
        canPlay = false;
        videoDuration = 0;
        if (player != null) {
            player.reset();

            try {
                player.setDataSource(context, videoUrl);
                player.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        this.videoUrl = videoUrl;
    }

    private void showVideoFileErr() {
        Toast.makeText(context, "路径视频不存在", Toast.LENGTH_SHORT).show();
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setNeedShowPlayBg(boolean needShowPlayBg) {
        this.needShowPlayBg = needShowPlayBg;
    }

    public void setPlayRange(int startTime, int endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /**
     * With no end limit, this is the full player duration and startTime is not subtracted;
     * otherwise it is the range length, for example setPlayRange(2000, 8000) gives 6000.
     */
    public int getPlayRange() {
        if (endTime <= 0)
            return player.getDuration();
        return endTime - startTime;
    }

    public void setFullSuperScreen(boolean fullSuperScreen) {
        this.fullSuperScreen = fullSuperScreen;
    }

    private static final int what_update_time = 10;
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so messages posted from
     * the timer thread change spinner visibility on that thread; what_update_time and
     * what_video_play hide the spinner and what_video_loading shows it.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == what_update_time) {
                if (waitProgressBar.getVisibility() == VISIBLE)
                    waitProgressBar.setVisibility(GONE);
            }

            if (msg.what == what_video_loading) {
                waitProgressBar.setVisibility(VISIBLE);
            } else if (msg.what == what_video_play) {
                waitProgressBar.setVisibility(GONE);
            }
        }
    };


    private static final int what_set_image_bg = 101;
    private static final int what_hide_image_bg = 102;
    private static final int what_video_loading = 104;
    private static final int what_video_play = 105;

    public void setNeedToStartWhenPlayComplete(boolean needToStartWhenPlayComplete) {
        this.needToStartWhenPlayComplete = needToStartWhenPlayComplete;
    }

    public void setOnCallback(OnCallback onCallback) {
        this.onCallback = onCallback;
    }

    public void setOnCompletionListener(OnCompletionListener onCompletionListener) {
        this.onCompletionListener = onCompletionListener;
    }

    /**
     * This is the only place a seek turns into playback, which is why toStart and pause clear
     * playing before seeking.
     */
    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (playing)
            mp.start();
    }

    /**
     * The external listener is notified after the internal state has been updated.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        atEnd = true;
        // When the restart flag is set, this rewinds to startTime and stays paused; otherwise
        // playback is marked stopped.
        if (needToStartWhenPlayComplete)
            toStart();
        else
            setPlaying(false);

        if (onCompletionListener != null) {
            onCompletionListener.onOnCompletion();
        }
    }

    /**
     * Runs again after each source change, so any previous timer is cancelled before a new one
     * replaces it.
     */
    @Override
    public void onPrepared(final MediaPlayer mp) {
        //视频尺寸
        changeVideoSize();

        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        //启动进度条定时任务
        task = new TimerTask() {
            @Override
            public void run() {
                if (player != null && isPlaying()) {
                    try {
                        long currentPos = getPosition();
                        handler.sendEmptyMessage(what_update_time);
                        if (onCallback != null)
                            onCallback.doVideoPlaying(Math.max(0, currentPos - startTime));
                        // An endTime of 0 or less means no end limit. Reaching the limit pauses
                        // first, so the seek back to startTime does not restart playback.
                        if (endTime > 0 && endTime <= currentPos) {
                            pause();
                            player.seekTo(startTime);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        // Set before the seek below, so that a play call arriving from now on seeks directly
        // instead of returning early.
        canPlay = true;
        timer.schedule(task, 10, 100);
        handler.sendEmptyMessage(what_update_time);

        // On API 26 and later, SEEK_CLOSEST lands on the exact frame rather than the nearest sync
        // frame.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            this.player.seekTo(position, MediaPlayer.SEEK_CLOSEST);
        else
            this.player.seekTo(position);
    }

    //app生命周期  onDestroy
    public void onDestroy() {
        destroy();
    }

    public void onResume() {
        if (position > 0) {
            if (isPause) {
            }
        }
    }

    /**
     * The position is saved before the release, so a rebuilt player's onPrepared seeks back to it;
     * with no player, the exception is caught and nothing is released.
     */
    public void onPause() {
        try {
            position = player.getCurrentPosition();
            destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignored when there is no player, and it leaves playing unchanged, so playback after the seek
     * follows the current flag.
     */
    public void seekTo(int time) {
        if (player == null) return;
        position = time;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            player.seekTo(time, MediaPlayer.SEEK_CLOSEST);
        else
            player.seekTo(time);
    }

    /**
     * Dividing both dimensions by the larger overflow ratio fits the video inside the view and
     * keeps its aspect; both orientation branches take the same maximum. Example: a 1920x1080
     * video in a 1080x1920 view gives ratios 1.778 and 0.5625, so the surface becomes 1080x608.
     * With fullSuperScreen the ratio is 1 and the surface fills the view.
     */
    public void changeVideoSize() {
        int videoWidth = player.getVideoWidth();
        int videoHeight = player.getVideoHeight();
        if (fullSuperScreen) {
            videoWidth = getWidth();
            videoHeight = getHeight();
        }
        int widthLimit = getWidth();
        int heightLimit = getHeight();
        float ratio;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            ratio = Math.max((float) videoWidth / (float) widthLimit, (float) videoHeight / (float) heightLimit);
        else
            ratio = Math.max((float) videoHeight / (float) heightLimit, (float) videoWidth / (float) widthLimit);

        int finalWidth = (int) Math.ceil((float) videoWidth / ratio);
        int finalHeight = (int) Math.ceil((float) videoHeight / ratio);
        LayoutParams layoutParams = (LayoutParams) surfaceView.getLayoutParams();
        layoutParams.width = finalWidth;
        layoutParams.height = finalHeight;
        surfaceView.setLayoutParams(layoutParams);
    }


    /**
     * time is in microseconds, as getFrameAtTime expects; a null path returns null, and any
     * failure is rethrown unchecked through sneakyThrow.
     */
    public static Bitmap getBitmap(String originUrl, long time) {
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            //根据文件路径获取缩略图
            if (originUrl == null)
                return null;
            retriever.setDataSource(originUrl);
            //获取指定时间最接近的帧
            Bitmap bitmap = retriever.getFrameAtTime(time, MediaMetadataRetriever.OPTION_CLOSEST);
            retriever.release();
            return bitmap;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because T is erased, the cast is unchecked and the compiler demands no throws clause
        // from callers; the RuntimeException return type lets callers write throw sneakyThrow(th),
        // although nothing is ever returned.
        throw (T) thrown;
    }
}
