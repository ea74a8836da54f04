/*
 * Concrete game screen that only supplies the fragment_game_screen layout; its hooks are empty, so
 * the base class shows the question, runs the countdown and handles the result.
 */
package app.com.xiaeneducation.play.game;

import android.view.View;

import app.com.xiaeneducation.R;

public class GameScreenFragment extends GameFragment
{



    @Override
    protected int getFragmentLayoutId()
    {
        return R.layout.fragment_game_screen;
    }

    @Override
    protected void loadGameView(View v)
    {

    }

    @Override
    protected void loadGame()
    {

    }

    @Override
    protected void nextOnClick()
    {

    }













}
