/*
 * A RelativeLayout that plays a video from a file path or a Uri on a SurfaceView, with a toolbar
 * of play, seek and step buttons, a seek bar and a time label. getPlayer builds the MediaPlayer
 * only once the surface exists and prepares it asynchronously; onPrepared then sizes the surface,
 * starts a 100 ms Timer and seeks to the stored position, and onSeekComplete starts playback when
 * the playing flag is set. The Timer thread reads the position, sets the seek bar and posts
 * message codes to handler, which toggles the spinner, time label, surface alpha and still frame.
 * These paths share position and the playing, isPause, canPlay and atEnd flags, and a destroyed
 * surface releases the player until the next surface is created.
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
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quanozo.util.Tools;

import hannah.com.hannahlib.R;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class HVideoView extends RelativeLayout implements MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
    private Context context;
    /**
     * Message codes for handler; the Timer thread and setVideoPath post them so that handler
     * applies the view changes on the thread that created it.
     */
    private final static int what_update_time = 10;
    private MediaPlayer player;
    private Uri videoUrl;
    private String videoPath;
    private SurfaceView surfaceView;
    private ImageButton butPlay, butStart, butEnd, butForward, butNext;
    private boolean needShowPlayBg = true;
    private SurfaceHolder holder;
    private SeekBar seekBar;
    private TextView timeLabel;
    public boolean showToolBar;
    private View toolBar;
    private Timer timer;
    private TimerTask task;
    /**
     * Target or last seen playback time in milliseconds; play and onPrepared seek to it, and
     * getPosition only ever raises it.
     */
    private int position = 1;
    /**
     * playing records that playback is wanted, even before the player is ready; isPause is set
     * only when a running player was paused, and it makes the next play resume instead of seeking.
     */
    private boolean isPause, playing;
    private int videoDuration;
    /**
     * True from onPrepared until destroy or a new source is set; while it is false, play returns
     * early and leaves the start to onPrepared.
     */
    private boolean canPlay;
    private boolean fullSuperScreen;
    private ProgressBar waitProgressBar;
    private ImageView image_bg;
    private OnCompletionListener onCompletionListener;
    private final static int what_set_image_bg = 101;
    private final static int what_hide_image_bg = 102;
    private final static int what_video_loading = 104;
    private final static int what_video_play = 105;
    private boolean needToStartWhenPlayComplete;
    /**
     * Set on completion, or by the timer within 50 ms of the end; it selects the last frame for
     * the still image and stops the timer from revealing the surface again.
     */
    private boolean atEnd;
    /**
     * True between surfaceCreated and surfaceDestroyed; play builds a player only while a surface
     * exists, because the player draws into holder.
     */
    private boolean surfaceViewReaded;

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    public HVideoView(Context context) {
        super(context);
        initView(context);
    }

    public HVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public HVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    public void setNeedShowPlayBg(boolean needShowPlayBg) {
        this.needShowPlayBg = needShowPlayBg;
    }

    public void setFullSuperScreen(boolean fullSuperScreen) {
        this.fullSuperScreen = fullSuperScreen;
    }

    public void setNeedToStartWhenPlayComplete(boolean needToStartWhenPlayComplete) {
        this.needToStartWhenPlayComplete = needToStartWhenPlayComplete;
    }

    private boolean canShowToolBar;

    public boolean isCanShowToolBar() {
        return canShowToolBar;
    }

    public void setCanShowToolBar(boolean canShowToolBar) {
        this.canShowToolBar = canShowToolBar;
        if (canShowToolBar) {
            findViewById(R.id.click_view).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click_view toggle flips the toolbar only while showToolBar is true.
                    if (showToolBar) {
                        if (toolBar.getVisibility() == VISIBLE) {
                            toolBar.setVisibility(INVISIBLE);
                        } else {
                            toolBar.setVisibility(VISIBLE);
                        }
                    }
                }
            });
        }
    }

    public void setOnCompletionListener(OnCompletionListener onCompletionListener) {
        this.onCompletionListener = onCompletionListener;
    }

    private void initView(Context context) {
        Log.e("video", "initView");
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.h_video_view, this);
        surfaceView = findViewById(R.id.surfaceView);
        // The surface stays transparent until the timer sees playback past 50 ms.
        surfaceView.setAlpha(0f);
        image_bg = findViewById(R.id.image_bg);
        seekBar = findViewById(R.id.seekBar);
        toolBar = findViewById(R.id.toolBar);
        toolBar.getBackground().setAlpha(150);
        toolBar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        butPlay = findViewById(R.id.but_play);
        butPlay.setEnabled(false);
        butPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!playing) {
                    play();
                } else {
                    pause();

                }

            }
        });

        butNext = findViewById(R.id.but_next);
        butNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        butStart = findViewById(R.id.but_start);
        butStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        butStart = findViewById(R.id.but_start);
        butStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toStart();

            }
        });
        butEnd = findViewById(R.id.but_end);
        butEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toEnd();
            }
        });
        butForward = findViewById(R.id.but_forward);
        butForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toForward();
            }
        });
        butNext = findViewById(R.id.but_next);
        butNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                toNext();

            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks once the finger lifts rather than during the drag; the Timer overwrites
                // the progress every 100 ms.
                if (player != null) {
                    position = seekBar.getProgress();
                    player.seekTo(position);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

            }
        });

        timeLabel = findViewById(R.id.time_label);
        waitProgressBar = findViewById(R.id.waitProgressBar);
        waitProgressBar.setVisibility(View.GONE);

        initHolder();
    }

    private void initHolder() {
        holder = surfaceView.getHolder();
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        holder.addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format,
                                       int width, int height) {
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                butPlay.setEnabled(true);
                surfaceViewReaded = true;
                getPlayer();
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceViewReaded = false;
                if (player != null) {
                    destroy();
                }

            }
        });
    }

    /**
     * Returns the existing player, or builds one from videoUrl first and videoPath second,
     * returning null when neither is set. If setDataSource fails, the half-built player is
     * released and null is returned, and initPlay skips the null player.
     */
    private MediaPlayer getPlayer() {
        if (player != null) return player;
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
     * prepareAsync returns at once; nothing can play until onPrepared runs and sets canPlay.
     */
    private void initPlay() {
        if (player == null)
            return;
        player.setDisplay(holder);
        player.setScreenOnWhilePlaying(true);
        player.setOnSeekCompleteListener(this);
        player.setOnCompletionListener(this);
        player.setOnPreparedListener(this);
        player.prepareAsync();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == what_update_time) {
                if (waitProgressBar.getVisibility() == VISIBLE)
                    waitProgressBar.setVisibility(GONE);
                updateTimeLabel();
            } else if (msg.what == what_set_image_bg) {
                surfaceView.setAlpha(0f);
                // For a 10000 ms video the end frame is requested at 10000 × 1000 − 5 = 9999995.
                // getBitmap reads only videoPath and returns null for a null path, leaving
                // image_bg as it was; any error is swallowed here.
                try {
                    // 取帧时间以微秒计：结束时取最后一帧，否则取第一帧
                    Bitmap bitmap = getBitmap(videoPath
                            , atEnd ? getVideoDuration() * 1000L - 5 : 1);
                    if (bitmap != null)
                        image_bg.setImageBitmap(bitmap);
                } catch (Exception e) {
                }
            } else if (msg.what == what_hide_image_bg) {
                surfaceView.setAlpha(1f);
                waitProgressBar.setVisibility(GONE);
            } else if (msg.what == what_video_loading) {
                waitProgressBar.setVisibility(VISIBLE);
            } else if (msg.what == what_video_play) {
                waitProgressBar.setVisibility(GONE);
            }
        }
    };

    private void updateTimeLabel() {
        if (player != null) {
            // Shows the duration first, then the current time, both in whole seconds: 125400 ms
            // and 3900 ms become getTimeString(125) and getTimeString(3).
            StringBuffer buffer = new StringBuffer()
                    .append(Tools.getTimeString(getVideoDuration() / 1000)).append("/")
                    .append(Tools.getTimeString(player.getCurrentPosition() / 1000));
            timeLabel.setText(buffer);
        }
    }

    private void setPlaying(boolean playing) {
        this.playing = playing;
        butPlay.setSelected(playing);
    }

    public void play() {
        play(0);
    }

    /**
     * play(5000) before preparation stores 5000, sets playing and returns; onPrepared later seeks
     * to 5000 and onSeekComplete starts playback. After a pause, isPause makes it resume at the
     * paused spot and the argument is only stored; otherwise it seeks, and the start comes from
     * onSeekComplete.
     */
    public void play(int position) {
        this.position = position;
        setPlaying(true);
        if (surfaceViewReaded) getPlayer();
        if (!canPlay) return;
        if (player == null) {
            Toast.makeText(context, "player=null", Toast.LENGTH_LONG).show();
            return;
        }
        if (isPause) {
            isPause = false;
            player.start();
            return;
        } else
            player.seekTo(this.position);
    }

    public void pause() {
        // isPause is set only if the player was running, so a pause before any start leaves the
        // next play seeking rather than resuming.
        if (player != null && player.isPlaying()) {
            player.pause();
            isPause = true;
        }
        setPlaying(false);
    }

    public void destroy() {
        // Stops and releases the player and cancels the timer; canPlay goes false so a later play
        // waits for a fresh prepare, while position keeps its value.
        if (player != null) {
            player.stop();
            player.release();
            player = null;
            canPlay = false;
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            butPlay.setEnabled(true);
            if (task != null) {
                task.cancel();
                task = null;
            }
        }
    }

    public void toStart() {
        // playing is cleared first, so onSeekComplete does not call start after this seek.
        setPlaying(false);
        position = 0;
        if (player != null) player.seekTo(position);
    }

    public void toEnd() {
        pause();
        position = getVideoDuration();
        if (player != null) player.seekTo(position);

    }

    public void toForward() {
        // Moves 100 ms earlier: from 2500 it seeks to 2400, while toNext moves from 2500 to 2600.
        position = getPosition();
        position -= 100;
        if (player != null) player.seekTo(position);

    }

    public void toNext() {
        position = getPosition();
        position += 100;
        if (player != null) player.seekTo(position);
    }

    public void setShowToolBar(boolean showToolBar) {
        this.showToolBar = showToolBar;
        if (showToolBar)
            toolBar.setVisibility(VISIBLE);
        else
            toolBar.setVisibility(INVISIBLE);
    }

    public int getVideoDuration() {
        // The duration is cached after the first non-zero read; setVideoPath and setVideoUrl clear
        // it so that a new source is measured again.
        if (videoDuration == 0 && player != null) {
            videoDuration = player.getDuration();
        }

        return videoDuration;
    }

    public int getPosition() {
        if (player != null) {
            try {
                // While playing, keeps the larger of the stored and reported times, so a seek
                // target ahead of the reported time is kept: stored 8000 and reported 7950 give
                // 8000. When not playing, the stored value is returned unchanged.
                if (playing)
                    position = Math.max(player.getCurrentPosition(), position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return position;
    }

    public void setVideoPath(String videoPath) {
        atEnd = false;
        this.position = 0;
        // The message is handled after this method returns, so on the handler's thread the frame
        // comes from the new videoPath.
        if (needShowPlayBg) handler.sendEmptyMessage(what_set_image_bg);
        playing = false;
        isPause = false;
        canPlay = false;
        videoDuration = 0;
        // Cleared because getPlayer prefers videoUrl over videoPath.
        videoUrl = null;
        // An existing player is reused through reset, a new source and prepareAsync, so onPrepared
        // runs again; without a player, getPlayer uses the stored path once the surface is ready.
        if (player != null) {
            player.reset();
            try {
                player.setDataSource(videoPath);
                player.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        this.videoPath = videoPath;
    }

    public Uri getVideoUrl() {
        return videoUrl;
    }

    /**
     * Same reset as setVideoPath but with no still frame; videoPath is kept, and getPlayer picks
     * the Uri ahead of it.
     */
    public void setVideoUrl(Uri videoUrl) {
        this.position = 0;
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

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        // Playback starts here: both play and onPrepared reach start through a seek, and only
        // while playing is set.
        if (playing) mp.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // atEnd is set before toStart or setPlaying, and the listener runs last, after the view's
        // flags are updated.
        atEnd = true;
        if (needToStartWhenPlayComplete) toStart();
        else setPlaying(false);
        if (onCompletionListener != null) {
            onCompletionListener.onOnCompletion();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        changeVideoSize();
        // The seek bar works in milliseconds, the same unit as position.
        seekBar.setMax(player.getDuration());
        // Cancelling the previous timer keeps a single ticker when the player is prepared again
        // after a source change.
        if (timer != null)
            timer.cancel();
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                if (player != null) try {
                    // Runs on the Timer thread every 100 ms after a 10 ms delay; an exception is
                    // logged and the next tick still runs.
                    int position = getPosition();

                    seekBar.setProgress(position);
                    handler.sendEmptyMessage(what_update_time);

                    // With a 10000 ms duration, playback past 50 ms reveals the surface; past 9950
                    // ms with the surface visible, atEnd is set and the last frame is requested.
                    if (position > 50 && surfaceView.getAlpha() == 0f && !atEnd) {
                        handler.sendEmptyMessage(what_hide_image_bg);
                    } else if (position > getVideoDuration() - 50 && surfaceView.getAlpha() == 1f) {
                        atEnd = true;
                        if (needShowPlayBg) handler.sendEmptyMessage(what_set_image_bg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Set before the seek below, so that play calls arriving afterwards can seek directly.
        canPlay = true;
        timer.schedule(task, 10, 100);
        seekBar.setProgress(position);
        handler.sendEmptyMessage(what_update_time);
        // From API 26, SEEK_CLOSEST lands on the exact frame rather than a nearby sync frame;
        // completion of the seek triggers onSeekComplete.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) player.seekTo(position, MediaPlayer.SEEK_CLOSEST);
        else player.seekTo(position);

    }

    public void onDestroy() {
        destroy();
    }


    public void onResume() {
        if (position > 0 && !isPause) {
        }
    }

    public void onPause() {
        try {
            // With no player this throws and the exception is caught, so position keeps its value
            // and nothing is released.
            position = player.getCurrentPosition();
            destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void seekTo(int position) {
        if (player == null) {
            return;
        }
        this.position = position;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) player.seekTo(position, MediaPlayer.SEEK_CLOSEST);
        else player.seekTo(position);
    }

    public void changeVideoSize() {
        // Requires a prepared player and is called from onPrepared. Dividing both sides by the
        // larger ratio fits the video inside the view with its aspect kept: a 1920×1080 video in a
        // 1080×1920 portrait view gives ratios 1.778 and 0.5625, so the surface becomes 1080×608,
        // with 607.5 rounded up.
        int videoWidth = player.getVideoWidth();
        int videoHeight = player.getVideoHeight();

        if (fullSuperScreen) {
            // Using the view's own size makes both ratios 1, so the surface fills the view.
            image_bg.setScaleType(ImageView.ScaleType.FIT_XY);
            videoHeight = this.getHeight();
            videoWidth = this.getWidth();
        }

        int viewWidth = getWidth();
        int viewHeight = getHeight();

        int finalHeight, finalWidth;

        float max;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            max = Math.max((float) videoWidth / (float) viewWidth,
                    (float) videoHeight / (float) viewHeight);
        } else {
            max = Math.max(((float) videoHeight / (float) viewHeight),
                    (float) videoWidth / (float) viewWidth);
        }

        finalWidth = (int) Math.ceil((float) videoWidth / max);
        finalHeight = (int) Math.ceil((float) videoHeight / max);

        RelativeLayout.LayoutParams layoutParams = (LayoutParams) surfaceView.getLayoutParams();
        layoutParams.width = finalWidth;
        layoutParams.height = finalHeight;
        surfaceView.setLayoutParams(layoutParams);
    }

    public static Bitmap getBitmap(String path, long position) {
        // position is in microseconds, and OPTION_CLOSEST_SYNC returns the nearest sync frame. A
        // null path gives null, and any exception is rethrown unchanged through sneakyThrow.
        try {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            if (path == null) return null;
            mediaMetadataRetriever.setDataSource(path);
            Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime(position, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            mediaMetadataRetriever.release();
            return bitmap;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // 不包装，原样抛出（包括受检异常）
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The cast to T is unchecked and erased, so the original throwable, checked or not, is
        // thrown as is; the RuntimeException return type lets callers write throw sneakyThrow(t).
        throw (T) throwable;
    }

    /**
     * Called from onCompletion after the view has updated its own flags.
     */
    public interface OnCompletionListener {
        void onOnCompletion();
    }
}
