/*
 * Plays one presentation's video full screen. When the next queued activity is also a video-only
 * presentation, it swaps to that video in place with a slide-out/slide-in animation and stays in
 * this fragment. synLoadView reads the presentation from the arguments, wires tap handling and
 * calls setup, which either starts playback or, when there is no video, posts what_next_game to
 * the inherited handler; video completion posts the same message. Each tap toggles the top bar and
 * arms a 3-second Timer whose task posts what_hide_topbar, and handleMessage applies it. Pause
 * hides the bar and cancels that timer; finish and destroy release the video view.
 */
package app.com.xiaeneducation.play;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import androidx.annotation.Nullable;

import app.com.xiaeneducation.R;
import app.com.xiaeneducation.play.object.Activitie;
import app.com.xiaeneducation.play.object.Presentation;

import com.quanozo.util.ClassUtil;
import com.quanozo.video.HVideoView;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class PlayVideoFullFragment extends PlayFragment implements Handler.Callback, View.OnClickListener {
    protected static final int what_action = 12;
    protected static final int what_camera = 10;
    protected static final int what_conn = 11;
    protected static final int what_hide_topbar = 1000;//隐藏标题栏
    protected Presentation presentation;// 视频活动
    protected HVideoView videoView;// 视频
    protected HVideoView.OnCompletionListener onCompletionListener;
    protected View topBar;

    /**
     * Set by moveOut so that playVideo skips its own play(0) while the slide animation runs;
     * moveIn's end callback starts playback once the view is back in place.
     */
    protected boolean isComeFromAnimation;
    /**
     * Pending auto-hide timer for the top bar; each tap replaces it and pause cancels it, so only
     * the latest tap's hide is scheduled.
     */
    private Timer tapTimer;

    /**
     * The presentation travels in the arguments bundle under the "presentation" key, which
     * synLoadView reads back, so Presentation must be Serializable.
     */
    public static PlayVideoFullFragment newInstance(Presentation presentation) {
        PlayVideoFullFragment fragment = new PlayVideoFullFragment();
        Bundle bundle = new Bundle(1);
        bundle.putSerializable("presentation", presentation);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setOnCompletionListener(HVideoView.OnCompletionListener onCompletionListener) {
        this.onCompletionListener = onCompletionListener;
    }

    /**
     * synLoadView overwrites this value whenever the arguments hold a "presentation" entry.
     */
    public void setPresentation(Presentation presentation) {
        this.presentation = presentation;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Taps anywhere on the root view toggle the top bar through onClick.
        view.setOnClickListener(this);
        return view;
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_play_video_full;
    }

    @Override
    public void loadData(@Nullable Bundle savedInstanceState) {

    }

    @Override
    protected void synLoadView(View view) {
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("presentation")) {
            presentation = (Presentation) bundle.getSerializable("presentation");
        }
        topBar = view.findViewById(R.id.topBar);
        // The bar starts hidden, so the first tap shows it.
        topBar.setVisibility(View.INVISIBLE);
        topBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideOrShowTopBar();
            }
        });
        videoView = view.findViewById(R.id.videoView);
        videoView.setShowToolBar(false);
        videoView.setOnClickListener(this);
        setup();
        // This runs even when setup loaded no source and only posted what_next_game.
        videoView.play();

    }

    @Override
    protected void doPause() {
        videoView.pause();
        topBar.setVisibility(View.INVISIBLE);
        // Cancelling here keeps a pending hide from firing after the pause.
        if (tapTimer != null) {
            tapTimer.cancel();
            tapTimer = null;
        }
    }

    @Override
    protected void doContinue() {
        videoView.play();
    }

    @Override
    protected void doFinish() {
        videoView.destroy();
    }

    @Override
    public void onDestroy() {
        videoView.destroy();
        super.onDestroy();
    }

    /**
     * Flips the bar between INVISIBLE and VISIBLE and restarts the 3000 ms countdown. The
     * TimerTask runs on the Timer's own thread, so it only posts a message and the view change
     * happens in handleMessage. Example: a tap at 0 s shows the bar; a tap at 2 s hides it and
     * reschedules; at 5 s the message sets it INVISIBLE again, which has no visible effect.
     */
    private void hideOrShowTopBar() {
        topBar.setVisibility(topBar.getVisibility() == View.INVISIBLE ? View.VISIBLE : View.INVISIBLE);
        if (tapTimer != null) {
            tapTimer.cancel();
        }
        tapTimer = new Timer();
        tapTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(what_hide_topbar);
            }
        }, 3000);
    }

    @Override
    protected boolean playInThis() {
        PlayActivity playActivity = (PlayActivity) getContext();
        Activitie next_activity = playActivity.getNextActivitie();
        if (ClassUtil.isKind(next_activity, Presentation.class)) {
            Presentation presentation = (Presentation) next_activity;
            if (presentation.getVideo() == null) {
                playActivity.currentIndex += 1;
                return !playActivity.isOver() && playInThis();
            } else {
                if (presentation.getImage() == null) {
                    playActivity.currentIndex += 1;
                    this.presentation = presentation;
                    moveOut();
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Without a presentation or a video URL, the fragment asks the handler to move to the next
     * activity.
     */
    protected void setup() {
        if (presentation == null || presentation.getVideo() == null) {
            handler.sendEmptyMessage(what_next_game);
        } else {
            playVideo();
        }
    }

    /**
     * Uses the locally cached file when it exists and otherwise streams from the video URL. When
     * getVideoCashPath returns null, no source or completion listener is set.
     */
    public void playVideo() {
        File cashFile = presentation.getVideoCashPath(getContext());
        if (cashFile != null) {
            if (cashFile.exists()) {
                videoView.setVideoPath(cashFile.getPath());
            } else {
                videoView.setVideoUrl(Uri.parse(presentation.getVideo()));
            }
            videoView.setOnCompletionListener(new HVideoView.OnCompletionListener() {
                @Override
                public void onOnCompletion() {
                    Log.e("OVER", "PLAY OVER");
                    doVideoPlayCompletion();
                }
            });
            // Skipped after moveOut, because moveIn starts play(0) when its slide ends.
            if (isComeFromAnimation == false) {
                videoView.play(0);
                isComeFromAnimation = false;
            }
        }
    }

    /**
     * Overridable; here the end of the video advances to the next activity through the handler.
     */
    protected void doVideoPlayCompletion() {
        handler.sendEmptyMessage(what_next_game);
    }

    @Override
    public void onClick(View v) {
        hideOrShowTopBar();
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == what_hide_topbar) {
            topBar.setVisibility(View.INVISIBLE);
            return true;
        } else {
            return super.handleMessage(msg);
        }
    }

    /**
     * Slides the video view right by 1.5 times its own width over 500 ms. When the slide ends, it
     * loads the newly stored presentation through setup and brings the view back with moveIn.
     */
    private void moveOut() {
        isComeFromAnimation = true;
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.f,
                Animation.RELATIVE_TO_SELF, 1.5f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f);
        translateAnimation.setDuration(500);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setup();
                moveIn();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        videoView.startAnimation(translateAnimation);
    }

    /**
     * The reverse slide, from 1.5 widths back to the original position; playback restarts from 0
     * only when the slide ends.
     */
    private void moveIn() {
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.5f,
                Animation.RELATIVE_TO_SELF, 0.f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f);
        translateAnimation.setDuration(500);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                videoView.play(0);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        videoView.startAnimation(translateAnimation);
    }
}
