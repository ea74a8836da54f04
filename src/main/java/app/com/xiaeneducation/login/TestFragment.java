/*
 * Test screen with two actions on fixed video files in the Movies folder of external storage.
 * upload posts one video together with a mobile number, a timestamp and an MD5 signature, and when
 * the reply reports success it shares the returned data as a link. cutVideo reads a second video's
 * length and trims its last 30 seconds into a new file on a background thread. Each action shows
 * the shared wait dialog before its work starts. It closes that dialog from a library callback
 * through runOnUiThread. The lifecycle overrides are empty, so callers must invoke these methods
 * directly.
 */
package app.com.xiaeneducation.login;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.com.xiaeneducation.R;
import app.com.xiaeneducation.WXShareHelper;
import app.com.xiaeneducation.wxShare.VideoResult;

import com.quanozo.navfragment.HFragment;
import com.quanozo.util.FileReader;
import com.quanozo.util.HJsonHelper;
import com.quanozo.util.Tools;
import com.quanozo.util.encryption.MD5;
import com.quanozo.video.clip.TrimVideoUtils;
import com.quanozo.web.ConnDataProcessor;
import com.quanozo.web.ConnFileUpload;
import com.quanozo.widget.HHWaitDialog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class TestFragment extends HFragment {
 /**
  * Trim window set by cutVideo and read later by the trim thread; it is kept in fields so the
  * anonymous Runnable can reach it.
  */
 private long startTime;
      private  long endTime;
    /**
     * Overwritten by each action before use; the trim thread reads the value that cutVideo set.
     */
    private String videoPath;
    @Override
    protected   int getFragmentLayoutId() {
        return R.layout.fragment_play_score;
    }

    @Override
    public void loadData(@Nullable Bundle params) {
    }

  @Override
    protected void loadView(View view) {

    }
    //视频上传
    public void upload( String mobile)
    {
        // Shown before the request starts; both the success and error callbacks close it through
        // hideWaitDialog.
        HHWaitDialog.showProgressDialog("请稍候", getContext());
        videoPath= Environment.getExternalStorageDirectory().getAbsolutePath()+"/Movies/202009141045102_sub.mp4";

        ConnFileUpload fileUpload=new ConnFileUpload();
        Map<String,String> param=new HashMap<>();
        param.put("mobile",mobile);
        String  nowDate = Tools.getTimeString(System.currentTimeMillis(),
                "yyyy-MM-dd HH:mm:ss");
        String key="YOUR_UPLOAD_SALT";
        // Signature input is the mobile, the timestamp and the salt joined with no separators. The
        // same nowDate string is sent as now_date, so the hash can be rebuilt from the sent
        // fields.
        String md5_key=mobile+nowDate+key;
        String md5_key_result= MD5.md5(md5_key);
        param.put("now_date",nowDate);
        param.put("key",md5_key_result);
        Map<String,String> files=new HashMap<>();
        files.put("video",videoPath);
        fileUpload.formUpload("https://upload.example/app/video/upload", true,
              param, files, new ConnDataProcessor() {
                    @Override
                    public void doConnDataProcessor(InputStream is) {
                        String resultText= FileReader.readStream(is);
                        Log.e("结果",resultText);
                        VideoResult videoResult= HJsonHelper.parseObject(resultText,VideoResult.class);
                        // Shares only when the parsed status is true, using getData as the link to
                        // post to the timeline scene.
                        if(videoResult.isStatus()){
                            WXShareHelper.getInstance(getActivity()).shareUrl(videoResult.getData(),"标题","描述",SendMessageToWX.Req.WXSceneTimeline,getActivity());
                        }
                        // Runs for a false status as well, so the dialog closes whatever the
                        // outcome.
                        hideWaitDialog();

                    }

                    @Override
                    public boolean doConnErrProcessor(Exception e) {
                        // The error path also closes the dialog, so it is never left up after a
                        // failed upload.
                        hideWaitDialog();
                        return false;
                    }
                });

    }
    public void cutVideo(){

      videoPath=Environment.getExternalStorageDirectory().getAbsolutePath()+"/Movies/202009112320242_sub.mp4";
        File videoFile=new File(videoPath);
        if(!videoFile.exists()){
            Toast.makeText(getContext(),"文件不存在",Toast.LENGTH_SHORT).show();
            return;
        }

        long videoTime=0;
        try {
            // Long division by 1000 drops the remainder; for example, 45800 becomes 45.
            videoTime =TrimVideoUtils.getVideoTime(videoPath)/1000;
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(),"视频无效",Toast.LENGTH_SHORT).show();
            return;
        }
        // Keeps only the final 30 units: a length of 45 gives the window 15 to 45. Videos of 30 or
        // less return with no dialog shown and no trim.
        if(videoTime>30) {
            startTime= videoTime-30;
            endTime= videoTime;
        } else {
            return;
        }
        // Registered on the shared instance before startTrim runs, so the result reaches this
        // callback. Both callbacks switch to the UI thread before touching the dialog or a Toast,
        // and they skip if the fragment is detached.
        TrimVideoUtils.getInstance().setTrimCallBack(new TrimVideoUtils.TrimFileCallBack() {
            @Override
            public void trimCallback(boolean finish, double startTime, double endTime, double cutTime, File tmpFile, File dstFile) {
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        HHWaitDialog.dismissProgressDialog();

                    }
                });

            }

            @Override
            public void trimError(int eType) {
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity,"视频剪切失败"+eType,Toast.LENGTH_SHORT).show();
                        HHWaitDialog.dismissProgressDialog();
                    }
                });

            }
        });
        // Shown only after every early return, so those paths never have to close it.
        HHWaitDialog.showProgressDialog("请稍候",getActivity());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The output goes beside the source, named by a time-based ID plus _sub.mp4, so
                // each run writes a new file.
                String path_cut=Environment.getExternalStorageDirectory().getAbsolutePath()+"/Movies/";
                String outfile=Tools.getStringIDByTime()+"_sub.mp4";
                String outfilePath=path_cut+outfile;
                // Runs on its own thread because trimming blocks; completion is reported only
                // through the callback set above.
                TrimVideoUtils.getInstance().startTrim(true,startTime,endTime,new File(videoPath),new File(outfilePath));
            }
        }).start();

    }

    /**
     * Closes the dialog on the UI thread because network callbacks may arrive on another thread;
     * does nothing once the fragment has no activity.
     */
    private   void hideWaitDialog() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HHWaitDialog.dismissProgressDialog();
            }
        });
    }


}
