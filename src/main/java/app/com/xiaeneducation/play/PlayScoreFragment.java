/*
 * End-of-lesson score screen. When its view loads, it marks the course finished, copies
 * PlayActivity.score into the unit, Share and the label, and uploads every game's score behind a
 * wait dialog. It also decides whether the screen-recording share panel stays visible. The
 * upload's success and error callbacks both post to the Handler, which closes the dialog and shows
 * butNext only if ResultJson.handSuccess accepts the response. butNext opens ScoreLineActivity for
 * a result, and pop closes that activity using the same request code.
 */
package app.com.xiaeneducation.play;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.com.xiaeneducation.R;
import app.com.xiaeneducation.Share;
import app.com.xiaeneducation.XiaEn.object.ResultJson;
import app.com.xiaeneducation.play.object.Activitie;
import app.com.xiaeneducation.play.object.GameMode;
import app.com.xiaeneducation.play.object.GameScore;
import app.com.xiaeneducation.play.object.GameScoreQuest;
import app.com.xiaeneducation.service.ScreenRecordService;
import app.com.xiaeneducation.subject.Book;
import app.com.xiaeneducation.subjectSetting.Unit;
import app.com.xiaeneducation.subjectSetting.object.Score;

import com.quanozo.navfragment.HFragment;
import com.quanozo.util.FileReader;
import com.quanozo.web.Conn;
import com.quanozo.web.ConnDataProcessor;
import com.quanozo.widget.HHWaitDialog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayScoreFragment extends HFragment {
	private String authority = "com.xiaen.provider";
	private TextView tvScore,tvUnit,tvBook;
	/**
	 * This Handler follows the same pattern as the download fragment: any upload outcome ends in
	 * handUploadScore on the thread that created this fragment.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			handUploadScore();
		}
	};
	/**
	 * resultJson stays null if the upload fails before a response is parsed, so handSuccess then
	 * receives null.
	 */
	private ResultJson resultJson;
	private Book book;
	private Unit unit;
	private Button butShare;
	private VideoShareHelper videoShareHelper;

	private View sharePanel;

	@Override
	public void loadData(@Nullable Bundle bundle) {
	}

	@Override
	protected void loadView(View view) {
		sharePanel = view.findViewById(R.id.sharePanel);
		// The share helper is created only once and reused if the view is loaded again.
		if(videoShareHelper==null){
			videoShareHelper = new VideoShareHelper(getActivity());
		}

		tvScore = view.findViewById(R.id.tvScore);
		tvScore.setTypeface(Share.getScoreTypeface(getContext()));
		// butNext is only ever made visible here, after a successful upload; its starting
		// visibility comes from the layout.
		butNext = view.findViewById(R.id.butNext);
		butNext.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				toScoreLine();
			}
		});
		// Chat and Moments each have two buttons with the same action.
		view.findViewById(R.id.butShareScene0).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				videoShareHelper.share(ScreenRecordService.getVideoPath(),SendMessageToWX.Req.WXSceneSession);
			}
		});
		view.findViewById(R.id.butShareScene0_1).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				videoShareHelper.share(ScreenRecordService.getVideoPath(),SendMessageToWX.Req.WXSceneSession);
			}
		});
		view.findViewById(R.id.butShareScene1).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				videoShareHelper.share(ScreenRecordService.getVideoPath(),SendMessageToWX.Req.WXSceneTimeline);
			}
		});
		view.findViewById(R.id.butShareScene1_1).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				videoShareHelper.share(ScreenRecordService.getVideoPath(),SendMessageToWX.Req.WXSceneTimeline);
			}
		});
		view.findViewById(R.id.but_back).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		PlayActivity context = (PlayActivity) getContext();
		// courseFinished is set as soon as the view loads, whether or not the upload later
		// succeeds.
		context.courseFinished = true;
		book = context.getBook();
		unit = context.getUnit();
		unit.setScore(context.score);
		// Share.currentUnitScore must be set before uploadScore runs, because uploadScore reads it
		// to compute the percentage.
		Share.currentUnitScore = context.score;
		tvScore.setText(""+(context.score));
		uploadScore();

		// Sharing stays available only when a recording is running and its file exists; in that
		// case recording is stopped, so the file is finished before it is shared.
		if(ScreenRecordService.getRunning()&&new File(ScreenRecordService.getVideoPath()).exists()){
			// Stopping the recording here finishes the video file; the actual share only happens
			// when a share button is clicked.
			context.stopScreenRecord();
		}else{
			sharePanel.setVisibility(View.GONE);
		}
	}

	private int getTotalScore(Activitie[] activities){
		int score = 0;
		for(Activitie activitie:activities){
			if(activitie instanceof GameMode){
				score += ((GameMode)activitie).getScore();
			}
		}
		return score;
	}

	/**
	 * Scores are summed per score type. Example: A=5, B=3, A=2 gives A=7 and B=3, with total 10
	 * stored on each Score. HashMap key order is unspecified, so the list order can vary.
	 * gameScores must already be filled by uploadScore.
	 */
	private Intent getScoreLineFragmentIntent(){
		Map<String,GameScore> gameScoreMap = new HashMap<String,GameScore>();
		for(GameScore gameScore:gameScores){
			// The map only collects distinct types; a duplicate type overwrites its entry, and the
			// entry values are not used afterwards.
			gameScoreMap.put(gameScore.getScoreType(), gameScore);
		}
		ArrayList<Score> scores = new ArrayList<Score>();
		int total = 0;
		for(String str:gameScoreMap.keySet()){
			Score score = new Score();
			score.setName(str);
			scores.add(score);
			int s = 0;
			for(GameScore gameScore:gameScores){
				if(str.equals(gameScore.getScoreType())){
					s+=gameScore.getScore();
				}
			}
			score.setScore(s);
			total+=s;
		}
		for(Score score:scores){
			score.setTotal(total);
		}
		Intent intent = new Intent(getContext(), ScoreLineActivity.class);
		intent.putExtra("scores",scores);
		intent.putExtra("total", total);
		return intent;
	}
	/*******************************************************************************
	 * 成绩上传服务器
	 ****************************************************************************/
	private List<GameScore> gameScores;
	/**
	 * Only GameMode activities count. The percentage truncates, so currentUnitScore 45 of a 60
	 * total gives 75, and 2 of 3 gives 66.
	 */
	private void uploadScore(){
		HHWaitDialog.showProgressDialog(getContext().getResources().getString(R.string.wait_msg), getContext());
		gameScores = new ArrayList<GameScore>();
		PlayActivity playActivity = (PlayActivity) getContext();
		int totalScore = 0;
		// courseContentJson and its activity array must be non-null here; this loop has no guard.
		for(Activitie activitie:playActivity.courseContentJson.getActivitieArr()){
			if(activitie instanceof GameMode){
				GameMode gameMode = (GameMode) activitie;
				gameScores.add(gameMode.getGameScore());
				totalScore += gameMode.getScore();
			}
		}
		Share.currentUnitPercentScore = (int) (((float)Share.currentUnitScore)/totalScore*100d);
		GameScoreQuest gameScoreQuest = new GameScoreQuest();
		// The request body is every GameMode's GameScore plus the unit id, serialized by toJson
		// and posted with the same Auth header used for the content download.
		gameScoreQuest.setScores(gameScores.toArray(new GameScore[gameScores.size()]));
		gameScoreQuest.setUnitId(playActivity.getUnit().getRid());
		String str = gameScoreQuest.toJson();
		Conn conn = new Conn();
		HashMap<String,String> headers = new HashMap<String,String>();
		headers.put("Auth", Share.getUserInfo(getContext()).getAESPhone());
		conn.setHeaders(headers);
		conn.post(Share.getServiceUrl("unit/score",getContext()), str, true, getActivity(),new ConnDataProcessor(){
			@Override
			public void doConnDataProcessor(InputStream is) {
				String str = FileReader.readInStream(is);
				resultJson = ResultJson.read(str, ResultJson.class);
				handler.sendEmptyMessage(1);
			}
			@Override
			public boolean doConnErrProcessor(Exception ex) {
				handler.sendEmptyMessage(1);
				return false;
			}
		});
	}

	private void handUploadScore(){
		// The wait dialog is dismissed before the result is checked, so it closes on both success
		// and failure.
		HHWaitDialog.dismissProgressDialog();
		if(ResultJson.handSuccess(getContext(), resultJson)){
			butNext.setVisibility(View.VISIBLE);
		}
	}

	View butNext;


	/**
	 * Request code requestCode_score must match the one pop() passes to finishActivity.
	 */
	private void toScoreLine(){
		finish();
		Intent intent = new Intent(getContext(),ScoreLineActivity.class);
		// The Unit passed on already carries this lesson's score, set through unit.setScore when
		// the view loaded.
		intent.putExtra("unit",((PlayActivity)getContext()).getUnit());
		startActivityForResult(intent,Share.requestCode_score);
	}

	@Override
	public void pop() {
		// This override does not call super; it only finishes the ScoreLineActivity that was
		// started with requestCode_score.
		getActivity().finishActivity(Share.requestCode_score);
	}

	@Override
	protected int getFragmentLayoutId() {
		return R.layout.fragment_play_score;
	}
}
