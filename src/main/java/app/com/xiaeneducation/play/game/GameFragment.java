/*
 * Abstract base for a timed quiz screen. synLoadView takes this screen's GameMode from the play
 * activity. loadView shows the question as title text, image or text, wires the next button, calls
 * the subclass's loadGameView and loadGame, then starts a one-second countdown. The timer thread
 * calls checkGame on time-out or once answered is set; checkGame stops the timer and posts a win
 * or wrong message. handleMessage turns those into adding the score and showing WinFragment, or
 * playing the wrong sound and then asking for the next game.
 */
package app.com.xiaeneducation.play.game;

import android.graphics.Outline;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.com.xiaeneducation.R;
import app.com.xiaeneducation.Share;
import app.com.xiaeneducation.play.PlayActivity;
import app.com.xiaeneducation.play.PlayFragment;
import app.com.xiaeneducation.play.WinFragment;
import app.com.xiaeneducation.play.object.GameMode;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public abstract class GameFragment extends PlayFragment
{


    /**
     * Codes read by handleMessage; what_next_game comes from the parent class.
     */
    protected static final int what_init_game =100, what_update_time=102, what_to_win=103, what_do_wrong=104;
    protected GameMode gameMode;
    /**
     * Set by the next button; the next timer tick then runs checkGame(false).
     */
    protected boolean answered;
    protected Timer gameTimer;
    private TextView tvTime;
    protected ImageView image_bg;
    protected TextView textView;
    private TextView questTextView;
    private ImageView questImageView;

    @Override
    protected void loadView(View view)
    {
        super.loadView(view);

        image_bg = view.findViewById(R.id.image_bg);
        tvTime = view.findViewById(R.id.tvTime);
        questTextView = view.findViewById(R.id.textView);
        questImageView = view.findViewById(R.id.questImageView);
        // Without a GameMode (see synLoadView) no game is shown.
        if (gameMode == null) return;

        if ("Audio".equals(gameMode.getQuestionType()))
        {
            questTextView.setText(gameMode.getTitle());
            if(questImageView!=null) questImageView.setVisibility(View.INVISIBLE);
        } else if ("Image".equals(gameMode.getQuestionType()))
        {

            // Uses the cached local copy of the image when it exists, otherwise loads the question
            // string itself as a URI, at original size.
            File file = GameMode.getCashPath(getContext(), gameMode.getQuestion());
            Glide.with(getContext()).load(file.exists() ? Uri.fromFile(file): Uri.parse(gameMode.getQuestion())).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).into(questImageView);
            if(questTextView!=null) questTextView.setVisibility(View.INVISIBLE);
        } else if ("Text".equals(gameMode.getQuestionType()))
        {
            String question = gameMode.getQuestion();
            // Falls back to the title when the question is null or the literal text "null".
            questTextView.setText(question==null||"null".equals(question)?gameMode.getTitle():question);
            if(questImageView!=null) questImageView.setVisibility(View.INVISIBLE);

        }
        // Only a visible question text gets rounded corners, radius a quarter of
        // Share.view_corner, with its content clipped to them.
        if (questTextView!= null && questTextView.getVisibility() == View.VISIBLE)
        {
            questTextView.setOutlineProvider(new ViewOutlineProvider()
            {
                @Override
                public void getOutline(View view, Outline outline)
                {
                    if (outline != null)
                    {
                        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), Share.view_corner / 4f);
                    }
                }
            });
            questTextView.setClipToOutline(true);

        }
        view.findViewById(R.id.but_next).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                PlayActivity.playClickSound(getActivity());
                nextOnClick();
                // Set after nextOnClick returns; the answer is checked on the next tick, up to a
                // second later.
                answered = true;
            }
        });
        freshTime();
        // Subclass hooks run in this order, binding then filling its views, before the countdown
        // starts.
        loadGameView(view);
        loadGame();
        startTimer();
    }



    @Override
    protected void doContinue()
    {

    }

    @Override
    protected void doPause()
    {

    }

    @Override
    protected void doFinish()
    {

    }

    protected abstract void loadGameView(View view);

    protected abstract void loadGame();

    protected abstract void nextOnClick();

    @Override
    protected void synLoadView(View view)
    {
        super.synLoadView(view);
        // Picks this screen's GameMode by the activity's currentIndex. When the activity or its
        // content is missing, the failure is reported and gameMode stays unchanged, so loadView
        // shows no game.
        PlayActivity activity = (PlayActivity) navigationFragmentActivity;
        if (activity == null)
        {
            Log.e(">>>>>>>>>>>>", "nullnullnull");
            CrashReport.postCatchedException(new Exception("PlayActivity = null 在 GameFragment.synLoadView"));
        } else if (activity.courseContentJson == null)
        {
            Log.e(">>>>>>>>>>>>+++++", "nullnullnull" + activity.currentIndex);
            CrashReport.postCatchedException(new Exception("PlayActivity.courseContentJson = null 在 GameFragment.synLoadView"));
        }

        if (activity != null && activity.courseContentJson != null)
        {
            if (activity.courseContentJson.getActivitieArr() != null)
            {
                // currentIndex must be a valid index into the array, and that entry must be a
                // GameMode or the cast throws.
                gameMode = (GameMode) activity.courseContentJson.getActivitieArr()[activity.currentIndex];
            }
        }


    }

    private int currentTime;

    protected void startTimer()
    {
        if(gameMode == null) return;

        currentTime =gameMode.getTimeLimit();

        // One timer at a time; checkGame clears the field so a later call can start a new one.
        if (gameTimer == null)
        {
            gameTimer = new Timer();
            gameTimer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    // Runs on the timer thread, so UI changes go through handler messages. The
                    // first tick fires at once: with a limit of 3, ticks at 0, 1 and 2 seconds
                    // give 2, 1 and 0, and the third calls checkGame(true). While pause is set a
                    // tick changes nothing.
                    if(!pause)
                    {
                        currentTime--;
                        if(currentTime<=0)
                        {
                            checkGame(true);
                        }else if(answered)
                        {
                            checkGame(false);
                        }
                        // Sent even on the tick that called checkGame, so the final count is
                        // shown.
                        handler.sendEmptyMessage(what_update_time);

                    }
                }
            }, 0, 1000);
        }
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        if(msg.what == what_init_game)
        {
            loadGame();
            return true;
        }else if(msg.what == what_to_win)
        {
            toWin();
            return true;
        }else if(msg.what == what_update_time)
        {
            freshTime();
            return true;
        }else if(msg.what == what_do_wrong)
        {
            doGameWrong(false);
            return true;
        }
        return super.handleMessage(msg);
    }

    protected void checkGame(boolean isTimeUp)
    {
        // Cancelling first stops later ticks from checking again; the tick already running still
        // posts its time update.
        if(gameTimer!=null)
        {
            gameTimer.cancel();
            gameTimer = null;
        }


        // The result depends only on gameMode.isRight, not on whether time ran out.
        if(gameMode.isRight())
        {
            handler.sendEmptyMessage(what_to_win);
        } else {

            //答错
            handler.sendEmptyMessage(what_do_wrong);
        }
    }

    private void toWin()
    {
        ((PlayActivity) getContext()).score += gameMode.getScore();
        gameMode.setUserScore(gameMode.getScore());
        popupFragment(new WinFragment());
    }




    protected boolean doGameWrong(boolean isRight)
    {
        // When the game_wrong sound finishes, asks for the next game and releases the player.
        MediaPlayer mp = MediaPlayer.create(getContext(), R.raw.game_wrong);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                // what_next_game is handled by the parent fragment
                handler.sendEmptyMessage(what_next_game);
                mp.release();
            }
        });
        mp.start();
        return true;
    }


    private void freshTime()
    {
        // Some layouts have no time view.
        if(tvTime!=null) tvTime.setText(""+currentTime);
    }

    @Override
    public void onDestroy()
    {
        // Stops further ticks so none post messages after destruction.
        if(gameTimer!=null) gameTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void loadData( @Nullable Bundle savedInstanceState)
    {

    }





}
