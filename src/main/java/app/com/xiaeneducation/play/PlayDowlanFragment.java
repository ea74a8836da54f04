/*
 * Fetches the course content for the hosting PlayActivity's current unit and stores the parsed
 * result in that activity's shared fields (courseContentJson, currentIndex,
 * downloadPresentationIndex, presentationBuffer). The network callback only writes state and posts
 * a message. The Handler then runs handConn, which passes the parsed content to
 * ResultJson.handSuccess and starts PlayActivity.download when it is accepted. The success and
 * error callbacks both post the message, so handConn runs either way.
 */
package app.com.xiaeneducation.play;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import app.com.xiaeneducation.R;
import app.com.xiaeneducation.Share;
import app.com.xiaeneducation.XiaEn.object.ResultJson;
import app.com.xiaeneducation.play.object.Activitie;
import app.com.xiaeneducation.play.object.CourseContentJson;
import app.com.xiaeneducation.play.object.Presentation;

import com.quanozo.navfragment.HFragment;
import com.quanozo.util.ClassUtil;
import com.quanozo.util.FileReader;
import com.quanozo.util.HJsonHelper;
import com.quanozo.web.Conn;
import com.quanozo.web.ConnDataProcessor;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class PlayDowlanFragment  extends HFragment {
	private ProgressBar progressBar;
	/**
	 * The Handler is created without a Looper argument, so it binds to the looper of the thread
	 * that constructs the fragment. handConn therefore runs there, not on the connection's
	 * callback thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			handConn();
		}
	};

	@Override
	public void loadData(@Nullable Bundle bundle) {
	}

	@Override
	protected void loadView(View view) {
		progressBar = view.findViewById(R.id.progressBar);
	}

	private void downloadCouseContent(){
		Conn conn = new Conn();
		HashMap<String,String> headers = new HashMap<String,String>();
		// The Auth header carries the user's AES phone value; the same header is built for the
		// score upload in PlayScoreFragment.
		headers.put("Auth", Share.getUserInfo(getContext()).getAESPhone());
		conn.setHeaders(headers);
		conn.get(Share.getServiceUrl("unit?id="+((PlayActivity)getActivity()).getUnit().getRid(),getContext()), true, getActivity(),new ConnDataProcessor(){
			@Override
			public void doConnDataProcessor(InputStream is) {
				String str = FileReader.readInStream(is);
				// The context cast requires this fragment to be hosted by PlayActivity; any other
				// host throws ClassCastException here.
				PlayActivity playActivity = (PlayActivity) PlayDowlanFragment.this.getContext();
				playActivity.courseContentJson = HJsonHelper.parseObject(str,CourseContentJson.class);
				// currentIndex is reset to -1 so that a single increment, as in
				// PlayMainVideoFragment.playInThis, lands on the first activity at index 0.
				playActivity.currentIndex = -1;
				playActivity.downloadPresentationIndex = 0;
				// presentationBuffer is rebuilt only when the array is non-empty; otherwise the
				// previous buffer is kept. Example: activities [game, presentation, presentation]
				// give a buffer of those two presentations in array order.
				if(playActivity.courseContentJson!=null&&playActivity.courseContentJson.getActivitieArr()!=null&&playActivity.courseContentJson.getActivitieArr().length>0){
					playActivity.presentationBuffer = new ArrayList<>();
					for(Activitie activitie:playActivity.courseContentJson.getActivitieArr()){
						if(ClassUtil.isKind(activitie, Presentation.class)){
							playActivity.presentationBuffer.add((Presentation) activitie);
						}
					}
				}
				handler.sendEmptyMessage(1);
			}
			@Override
			public boolean doConnErrProcessor(Exception ex) {
				// On error courseContentJson is not assigned, so handConn checks whatever value
				// the field already holds.
				handler.sendEmptyMessage(1);
				return false;
			}
		});
	}

	/**
	 * The download only proceeds when ResultJson.handSuccess accepts the content parsed by the
	 * callback above.
	 */
	private void handConn(){
		PlayActivity playActivity = (PlayActivity) getContext();
		if(ResultJson.handSuccess(getContext(), playActivity.courseContentJson)){
			((PlayActivity)getActivity()).download();
		}
	}


	@Override
	protected int getFragmentLayoutId() {
		return R.layout.fragment_play_download;
	}
}
