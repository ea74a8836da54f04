/*
 * Abstract base for the lesson-playing fragments. It wires an optional home button to a pause
 * dialog and moves the lesson forward when a what_next_game message arrives. toNext shows
 * PlayScoreFragment once PlayActivity reports the lesson is over. Otherwise a subclass can play
 * the next item in place through playInThis, and PlayActivity.runActivitie is called only when it
 * declines. Subclasses supply doPause, doFinish and doContinue, and the pause flag blocks a second
 * dialog until Continue is pressed.
 */
package app.com.xiaeneducation.play;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Message;
import android.util.Log;
import android.view.View;

import app.com.xiaeneducation.R;

import com.quanozo.navfragment.HFragment;
import com.quanozo.util.DeviceTools;
import com.tencent.bugly.crashreport.CrashReport;

public abstract class PlayFragment extends HFragment {
	protected static final int what_next_game = 101;
	/**
	 * The pause flag is true from a home press until the dialog's positive button is pressed.
	 */
	protected boolean pause;

	@Override
	protected void loadView(View view) {
		View butHome =view.findViewById(R.id.butHome);
		// Layouts without a butHome view get no pause action.
		if(butHome!=null){
			butHome.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					homeAction();
				}
			});
		}
	}

	protected boolean isOver(){
		PlayActivity playActivity = (PlayActivity) getContext();
		return playActivity.isOver();
	}

	protected void toNext(){
		PlayActivity playActivity = (PlayActivity) getContext();
		if(playActivity==null){
			CrashReport.postCatchedException(new Exception("PlayActivity = null 在 PlayFragment.toNext"));	
			return;
		}
		if(playActivity.isOver()){
			Log.e("----->","游戏结束");
			// This check stops a second score fragment from being pushed if toNext runs again
			// after the lesson has ended.
			if(!(playActivity.getCurrentFragment() instanceof PlayScoreFragment)){
				popupFragment(new PlayScoreFragment());
			}
		}else{
			// The empty branch means the subclass already started the next item itself, so the
			// activity must not run one as well.
			if(playInThis()){
			}else{
				playActivity.runActivitie();
			}
		}
	}
	protected boolean playInThis(){
		return false;
	}

	protected abstract void doPause();
	protected abstract void doFinish();
	protected abstract void doContinue();
	
	protected void homeAction(){
		// This early return keeps repeated home presses from stacking dialogs or pausing twice.
		if(pause)return;
		PlayActivity.playClickSound(getActivity());
		pause = true;
		
		// doPause runs before the dialog is shown, so playback is halted while the dialog is up.
		doPause();
		AlertDialog dialog = new AlertDialog.Builder(getContext())
		.setTitle("课程暂停中！")
		.create();
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "退出", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				doFinish();
				// doFinish also runs from onDestroy, so on this exit path it can be called twice.
				navigationFragmentActivity.finish();
			}
		});

		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "继续", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				pause = false;
				doContinue();
				DeviceTools.FullSceen(getActivity());
			}
		});
		// The dialog cannot be cancelled, so it is only left through one of its two buttons.
		// Otherwise pause could stay true and block the home button.
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	public boolean handleMessage(Message msg) {
		if(msg.what==what_next_game){
			toNext();
			return true;
		}
		return super.handleMessage(msg);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		Log.e("___>", "销毁："+toString());
		super.onDestroy();
		// doFinish runs after super.onDestroy on every destroy, not only when the Exit button is
		// used.
		doFinish();
	}
}
