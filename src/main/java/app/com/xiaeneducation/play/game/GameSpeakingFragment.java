/*
 * Runs one speaking exercise or one presentation clip inside the play screen, with speech scoring
 * done by an ArsSpeechEngine. Items come from the fragment arguments or from
 * PlayActivity.getNextActivitie. setup shows the prompt, and for a speaking item a
 * what_start_speech message starts the engine, a timeout timer and the wave animation. Engine
 * callbacks and the timer post message codes, so handleMessage does the view work on the handler
 * in order. A result plays a teacher clip chosen by score and flips the container to it, then
 * either gives one retry or posts what_next_game, using the shared fields speaking, score,
 * wrongTimes and inEvaluating.
 */
package app.com.xiaeneducation.play.game;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import app.com.xiaeneducation.R;
import app.com.xiaeneducation.Share;
import app.com.xiaeneducation.play.PlayActivity;
import app.com.xiaeneducation.play.PlayMainVideoFragment;
import app.com.xiaeneducation.play.object.Activitie;
import app.com.xiaeneducation.play.object.Presentation;
import app.com.xiaeneducation.play.object.Speaking;
import app.com.xiaeneducation.speech.ArsSpeechEngine;
import app.com.xiaeneducation.speech.SpeechEngineType;
import app.com.xiaeneducation.subject.Book;

import com.quanozo.animation.Rotate3dAnimation;
import com.quanozo.util.ClassUtil;
import com.quanozo.util.DeviceTools;
import com.quanozo.util.Tools;
import com.quanozo.video.HVideoView;
import com.quanozo.widget.waveView.WaveLineView;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class GameSpeakingFragment extends PlayMainVideoFragment implements SpeechEngineType.SpeechEngineDelegate {

    /**
     * Message codes handled in handleMessage; they must stay distinct from the codes the
     * superclass handles, such as what_next_game, which fall through to it.
     */
    protected static final int what_update_time = 102;
    protected static final int what_start_speech = 103;
    protected static final int what_doAnswerRight = 104;
    protected static final int what_doAanswerWrong = 105;
    protected static final int what_speechEngineErr = 106011;


    private RelativeLayout wavePanel;
    private WaveLineView waveLineView;
    private Speaking speaking;
    /**
     * Last wave level from the engine; doVolumeChanged writes it and freshTime applies it to
     * waveLineView.
     */
    private int volume;
    private static final int normal_volume = 5;
    private SpeechEngineType speechEngine;
    private boolean inEvaluating;
    /**
     * Player for the right-answer sound; it is released and set back to null when the sound
     * completes.
     */
    private MediaPlayer mediaPlayer;
    private String speechEngineErrMsg;
    private Timer gameTimer;
    private Toast mToast;
    private StringBuffer resultBuffer;
    private ImageView imageView_right;
    /**
     * Raw engine score for the current attempt, reset to 0 by startMIse, so a timeout with no
     * result is bucketed as the lowest band in playWin.
     */
    private int score;


    public static GameSpeakingFragment newInstance(Presentation presentation) {
        GameSpeakingFragment fragment = new GameSpeakingFragment();
        Bundle args = new Bundle(1);
        args.putSerializable("presentation", presentation);
        fragment.setArguments(args);
        return fragment;
    }

    public static GameSpeakingFragment newInstance(Speaking speaking) {
        GameSpeakingFragment fragment = new GameSpeakingFragment();
        Bundle args = new Bundle(1);
        args.putSerializable("speaking", speaking);
        fragment.setArguments(args);
        return fragment;
    }

    private TextView tvWord;

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_game_speaking;
    }

    /**
     * Counts the retries already used for the current speaking item; setSpeaking and playInThis
     * reset it, and at most one retry is given.
     */
    private int wrongTimes = 0;

    /**
     * Any other code, such as what_next_game posted after playback or a result, goes to the
     * superclass.
     */
    @Override
    public boolean handleMessage(Message msg) {

        // Each branch returns true after its work; only unknown codes reach super.handleMessage.
        if (msg.what == what_update_time) {
            freshTime();
        } else if (msg.what == what_start_speech) {
            setup();
            startMIse();
        } else if (msg.what == what_doAnswerRight) {
            handAnswerRight();
        } else if (msg.what == what_doAanswerWrong) {
            handAnswerWrong();
        } else if (msg.what == what_speechEngineErr) {
            // With no stored message nothing is shown; pressing the dialog button finishes the
            // play screen.
            if (speechEngineErrMsg != null) {
                Tools.ShowAlertDialog(getContext(), speechEngineErrMsg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
            }
        } else {
            return super.handleMessage(msg);
        }

        return true;
    }

    @Override
    protected void synLoadView(View view) {
        // Either key may be present; a speaking item also sets presentation through setSpeaking,
        // and a later presentation argument would replace it.
        Bundle args = getArguments();
        if (args.containsKey("speaking")) {
            setSpeaking((Speaking) args.getSerializable("speaking"));
        }
        if (args.containsKey("presentation")) {
            setPresentation((Presentation) args.getSerializable("presentation"));
        }

        tvWord = view.findViewById(R.id.tvWord);
        waveLineView = view.findViewById(R.id.waveLineView);
        wavePanel = view.findViewById(R.id.wavePanel);
        imageView_right = view.findViewById(R.id.imageView_right);
        imageView_right.setVisibility(View.INVISIBLE);
        // Views are looked up before super.synLoadView so that the superclass setup path, which
        // this class overrides, can already use tvWord and the wave views.
        super.synLoadView(view);
        videoView.setNeedShowPlayBg(false);
        if (speaking != null) {
            videoView.setVisibility(View.INVISIBLE);
            wavePanel.setVisibility(View.VISIBLE);
            waveLineView.setVisibility(View.VISIBLE);
            // Speech start is posted rather than run here, so it happens after view loading and
            // the superclass work complete.
            handler.sendEmptyMessage(what_start_speech);
        } else {
            videoView.setVisibility(View.VISIBLE);
            wavePanel.setVisibility(View.INVISIBLE);
            waveLineView.setVisibility(View.INVISIBLE);
        }
        videoView.setNeedToStartWhenPlayComplete(false);

        //获取录音权限
        if (Build.VERSION.SDK_INT > 21) {

            // If any of the three permissions is missing, all three in PERMISSIONS_STORAGE are
            // requested together; the answer arrives in onRequestPermissionsResult.
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(PERMISSIONS_STORAGE
                        , REQUEST_PERMISSION_CODE);
            }
        }
    }

    /**
     * Order and length matter: onRequestPermissionsResult compares the granted count with this
     * array's length, so all three must be granted.
     */
    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
    private static int REQUEST_PERMISSION_CODE = 1;
    private static String[] flogs = {",", ".", "?", "!", " ", "。"};

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This counts the granted permissions. Any other request code leaves granted at 0, which
        // also shows the dialog and finishes.
        int granted = 0;
        if (requestCode == REQUEST_PERMISSION_CODE) {
            for (int i = 0, len = grantResults.length; i < len; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) granted++;
            }
        }
        // For example, two grants out of three gives 2 < 3, so the dialog shows and the screen
        // finishes.
        if (granted < PERMISSIONS_STORAGE.length) {
            Tools.ShowAlertDialog(getContext(), "应用需要麦克风和读写权限，请允许获取权限。", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        }
    }


    /**
     * Builds a presentation with no video and the speaking options as its image, so the inherited
     * presentation playback shows the options picture for this item.
     */
    private void setSpeaking(Speaking speaking) {
        wrongTimes = 0;
        this.speaking = speaking;
        this.presentation = new Presentation();
        this.presentation.setVideo(null);
        this.presentation.setImage(this.speaking.getOptions());
    }

    @Override
    protected void setup() {

        // With no speaking item this is a plain presentation: the video is shown and the
        // superclass setup is used.
        if (speaking == null) {
            videoView.setVisibility(View.VISIBLE);
            wavePanel.setVisibility(View.INVISIBLE);
            waveLineView.setVisibility(View.INVISIBLE);
            super.setup();
        } else {
            tvWord.setText(speaking.getAnswerShow());
            // isHideHit hides the prompt text; single words are centred and longer sentences
            // start-aligned.
            tvWord.setVisibility(speaking.isHideHit() ? View.INVISIBLE : View.VISIBLE);
            tvWord.setTextAlignment(speaking.isWord() ? View.TEXT_ALIGNMENT_CENTER : View.TEXT_ALIGNMENT_TEXT_START);
            playImagePPT();
            playVideo();
        }
    }


    @Override
    public void playVideo() {
        super.playVideo();
    }

    @Override
    protected void doVideoPlayCompletion() {
        // what_next_game is not handled here and goes to the superclass.
        handler.sendEmptyMessage(what_next_game);
    }


    private void start3DHideVideoView() {

        // First half of the flip: a 500 ms 3D rotation that stays at its end state (fillAfter), so
        // the container stays turned until start3DShowWave runs.
        final Rotate3dAnimation animation = new Rotate3dAnimation(Animation.RELATIVE_TO_SELF, 0.0f, -90.0f, 0.5f, 0.5f);
        animation.setFillAfter(true);
        animation.setDuration(500);
        fragment_container.startAnimation(animation);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // At the hidden midpoint the video and the wave panel swap visibility, so each
                // flip toggles between the two.
                if (videoView.getVisibility() == View.VISIBLE) {
                    videoView.setVisibility(View.INVISIBLE);
                    wavePanel.setVisibility(View.VISIBLE);
                    waveLineView.setVisibility(View.VISIBLE);
                } else {
                    wavePanel.setVisibility(View.INVISIBLE);
                    videoView.setVisibility(View.VISIBLE);
                    waveLineView.setVisibility(View.INVISIBLE);
                }
                start3DShowWave();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


    }


    private void start3DShowWave() {


        // Second half of the flip, rotating the container back into view over 500 ms.
        final Rotate3dAnimation animation = new Rotate3dAnimation(Animation.RELATIVE_TO_SELF, 90.0f, 0.0f, 0.5f, 0.0f);

        animation.setDuration(500);
        fragment_container.startAnimation(animation);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // After a flip to the wave panel the speaking attempt restarts; after a flip to
                // the video the teacher clip plays.
                if (wavePanel.getVisibility() == View.VISIBLE && speaking != null) {
                    handler.sendEmptyMessage(what_start_speech);
                } else {
                    if (videoView.getVisibility() == View.VISIBLE) {
                        videoView.play();
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void scoreAnimation() {

        // Score text grows from double size to normal while sliding down 20 px, both over 500 ms.
        ScaleAnimation scaleAnimation = new ScaleAnimation(2.0f, 1.0f, 2.0f, 1.0f);
        scaleAnimation.setDuration(500);

        TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, 0.0f, -20f, 0.0f);
        translateAnimation.setDuration(500);

        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(translateAnimation);

        animationSet.setDuration(500);
        tvScore.setAnimation(animationSet);

        animationSet.start();
    }

    private void startMIse() {
        // Each attempt starts clean: score 0, not evaluating, and a new timeout timer.
        score = 0;
        inEvaluating = false;
        startTimer();
        tvWord.setText(speaking.getAnswerShow());
        // The engine is created once and reused; later attempts only give it the current speaking
        // item and start reading again.
        if (speechEngine == null) {
            speechEngine = new ArsSpeechEngine(getContext());
            speechEngine.setSpeechEngineDelegate(this);
        }
        speechEngine.setSpeaking(this.speaking);
        speechEngine.startRead();
        waveLineView.startAnim();
    }


    private void showTip(final String str) {
        if (mToast == null)
            mToast = Toast.makeText(getContext(), "", Toast.LENGTH_SHORT);
        mToast.setText(str);
        mToast.show();
    }


    /**
     * Picks the teacher clip by score band: up to 20 gives "e", 21–40 "d", 41–60 "c", 61–80 "b",
     * above 80 "a"; for example 55 picks "c".
     */
    private void playWin() {
        final PlayActivity activity = (PlayActivity) getActivity();
        String win = "a";
        if (score <= 20) {
            win = "e";
        } else if (score <= 40) {
            win = "d";
        } else if (score <= 60) {
            win = "c";
        } else if (score <= 80) {
            win = "b";
        }

        // The band letter is the key into the book's teacher map, and the resulting id gives the
        // clip file.
        final String winid = activity.getBook().getTeacherMap().get(win);
        Share.Log("---", "play win " + winid);
        final File teacherVideo = Book.getTeacherPath(winid, getContext());
        Share.Log("---", "play win " + teacherVideo.getAbsolutePath());
        videoView.setVideoPath(teacherVideo.getAbsolutePath());
        videoView.setOnCompletionListener(new HVideoView.OnCompletionListener() {
            @Override
            public void onOnCompletion() {
                // A low score gets one retry: the first time, the view flips back to the wave
                // panel. After that the result moves on through what_next_game.
                if (score <= 20 && wrongTimes < 1) {
                    wrongTimes++;
                    start3DHideVideoView();
                } else {
                    handler.sendEmptyMessage(what_next_game);
                }
            }
        });
        // Sets the wave line invisible before the flip, so that when the flip swaps views it is
        // not shown beside the video.
        waveLineView.setVisibility(View.INVISIBLE);
        start3DHideVideoView();
    }

    public void doAnswerWrong() {
        handler.sendEmptyMessage(what_doAanswerWrong);
    }

    public void doAnswerRight() {
        handler.sendEmptyMessage(what_doAnswerRight);
    }

    /**
     * Reached from the timeout timer or from doAnswerWrong; inEvaluating stops doContinue from
     * restarting speech while the result runs.
     */
    public void handAnswerWrong() {
        inEvaluating = true;

        // The first wrong answer plays the low-band teacher clip, whose completion gives the
        // retry; a second wrong answer skips straight to the next item.
        if (wrongTimes < 1) {
            playWin();
        } else {
            wavePanel.setVisibility(View.INVISIBLE);
            waveLineView.setVisibility(View.INVISIBLE);
            handler.sendEmptyMessage(what_next_game);
        }
    }

    public void handAnswerRight() {
        inEvaluating = true;

        final PlayActivity activity = (PlayActivity) getActivity();
        // The engine's raw score drives the teacher-clip band and the stored rate, while
        // getCountScore's converted value is what gets added to the activity total.
        score = (int) speechEngine.getScore();
        int result = speaking.getCountScore(score);
        activity.score += result;
        speaking.setUserScore(result);
        speaking.setRate(score);
        tvScore.setText("" + activity.score);
        imageView_right.setVisibility(View.VISIBLE);
        resultBuffer = new StringBuffer();
        // The right sound plays first; only when it completes does the teacher clip start through
        // playWin.
        mediaPlayer = MediaPlayer.create(getContext(), R.raw.speaking_right);
        mediaPlayer.start();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mPlayer) {
                // Released here on completion, so the field is set to null to avoid reusing a
                // released player.
                mPlayer.release();
                mediaPlayer = null;
                imageView_right.setVisibility(View.INVISIBLE);
                playWin();
            }
        });
        scoreAnimation();
    }

    @Override
    public void doCancel() {

    }

    @Override
    public void doVolumeChanged(int volume) {
        // Until the engine reports the start of speech the wave stays at normal_volume 5; for
        // example, a reported 12 before speech begins shows as 5.
        this.volume = !speechEngine.isBeginOfSpeech() ? normal_volume : volume;
        handler.sendEmptyMessage(what_update_time);
    }

    @Override
    public void doCompleted(String errorMsg) {
        // A null message means normal completion and is ignored here; only an error is stored and
        // shown through what_speechEngineErr.
        if (errorMsg != null) {
            speechEngineErrMsg = errorMsg;
            handler.sendEmptyMessage(what_speechEngineErr);
        }
    }

    @Override
    public void doEngineDestory() {

    }

    @Override
    public void doCancelTimeOut() {

        // Cancelling and clearing the timer stops any pending timeout; startTimer makes a new one.
        if (gameTimer != null) {
            gameTimer.cancel();
            gameTimer = null;
        }
    }

    protected void startTimer() {
        if (gameTimer != null) {
            gameTimer.cancel();
            gameTimer = null;
        }
        // The limit is in seconds with 3 seconds of margin; for example a limit of 10 gives 13000
        // ms, and a limit of 0 gives 20000 ms.
        int delay = speaking.getTimeLimit() == 0 ? 20 : speaking.getTimeLimit() + 3;
        delay *= 1000;
        if (gameTimer == null) {
            gameTimer = new Timer();
            // The task runs on the Timer's own thread, so it only stops the engine and posts a
            // message instead of touching views.
            gameTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Log.e("time out", "超时");
                    // destroyMIse cancels this timer, so the repeat period does not fire again
                    // after a timeout.
                    destroyMIse();
                    handler.sendEmptyMessage(what_doAanswerWrong);
                }
            }, delay, delay);
        }
    }

    protected void destroyMIse() {
        Log.e("云之声", "强制退出");
        // Stops the timeout first, so no timeout can fire while the engine is being torn down.
        doCancelTimeOut();
        if (speechEngine != null) speechEngine.destoryEngine();
    }


    private void freshTime() {
        waveLineView.setVolume(volume);
        // On the first volume update only, the activity is switched to full screen.
        if (first) {
            first = false;
            DeviceTools.FullSceen(getActivity());
        }
    }

    private boolean first = true;

    @Override
    protected boolean playInThis() {
        // Tears down the current video, engine and timer, and resets retry state before loading
        // the next item.
        if (videoView != null)
            videoView.destroy();
        destroyMIse();
        inEvaluating = false;
        wrongTimes = 0;
        PlayActivity activity = (PlayActivity) getActivity();
        Activitie activitie = activity.getNextActivitie();
        speaking = null;
        if (ClassUtil.isKind(activitie, Presentation.class)) {
            Presentation p = (Presentation) activitie;
            // A presentation without video is skipped by advancing the index and recursing, until
            // a playable item is found or the activity is over.
            if (p.getVideo() == null) {
                activity.currentIndex++;
                return !activity.isOver() && playInThis();
            } else if (p.getImage() != null) {
                activity.currentIndex++;
                presentation = p;
                setup();
                return true;
            }
        } else if (ClassUtil.isKind(activitie, Speaking.class)) {
            activity.currentIndex++;
            setSpeaking((Speaking) activitie);
            setup();
            start3DHideVideoView();
            return true;
        }
        // Reached only when the next item is not handled here; false tells the caller this
        // fragment does not play it.
        Log.e("tag", "当前播放：" + activity.currentIndex);
        return false;
    }

    @Override
    protected void doPause() {
        super.doPause();
        // Pausing stops the engine and the timeout, so doContinue must start a fresh attempt.
        destroyMIse();
    }

    @Override
    protected void doContinue() {
        // A paused speaking item restarts its attempt from the beginning, with a fresh timer; while
        // its result is shown (right sound, teacher clip) the clip goes on instead.
        if (speaking != null && !inEvaluating) {
            waveLineView.onResume();
            startMIse();
        } else {
            super.doContinue();
        }
    }

    @Override
    protected void doFinish() {
        super.doFinish();
        // Engine and timer are stopped after the superclass finish work.
        destroyMIse();
    }
}
