/*
 * Shares a recorded video as a link through WXShareHelper.shareUrl. The video is uploaded, the
 * server reply is cached, and the returned URL, title and description are shared. share reuses a
 * cached successful reply if there is one. Otherwise it uploads an existing trimmed file, trims a
 * recording longer than maxTime + 2 seconds to its last maxTime seconds on a worker thread, or
 * uploads the given file as it is. doConnDataProcessor caches the reply, removes a temporary trim
 * file and shares on success; both connection callbacks close the wait dialog.
 */
package app.com.xiaeneducation.play;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import app.com.xiaeneducation.Share;
import app.com.xiaeneducation.WXShareHelper;
import app.com.xiaeneducation.XiaEn.object.ResultJson;
import app.com.xiaeneducation.XiaEnEducationApplication;
import app.com.xiaeneducation.service.ScreenRecordService;
import app.com.xiaeneducation.wxShare.VideoResult;

import com.quanozo.util.FileReader;
import com.quanozo.util.FileTools;
import com.quanozo.util.HJsonHelper;
import com.quanozo.util.Tools;
import com.quanozo.util.encryption.MD5;
import com.quanozo.video.clip.TrimVideoUtils;
import com.quanozo.web.ConnDataProcessor;
import com.quanozo.web.ConnFileUpload;
import com.quanozo.widget.HHWaitDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class VideoShareHelper implements ConnDataProcessor {
    private Activity activity;
    private VideoResult videoResult;

    public VideoShareHelper(Activity activity) {
        this.activity = activity;
        // Clearing the cache here means share only reuses replies from uploads made after this
        // helper was created.
        ResultJson.clearCash(activity, VideoResult.class);
    }

    private String videoPath;
    private int scene;
    /**
     * The file that is uploaded: a generated trim target, or videoPath itself when no trim is
     * needed. It is kept across share calls, so a finished trim is uploaded again without
     * re-trimming.
     */
    private String trimPath;
    private long startTime = 0;
    private long endTime = 0;

    public void share(String videoPath, int scene) {
        this.videoPath = videoPath;
        this.scene = scene;
        videoResult = ResultJson.read(activity, VideoResult.class);
        if (videoResult != null && videoResult.isStatus()) {
            WXShareHelper.getInstance(activity).shareUrl(videoResult.getData(), videoResult.getTitle(), videoResult.getDesc(), scene, activity);
        } else {
            HHWaitDialog.showProgressDialog("正在分享", activity);
            if (trimPath == null) {
                // The name is generated once per helper and reused by later calls.
                trimPath = activity.getFilesDir() + Tools.getStringIDByTime() + "_sub.mp4";
            }
            long videoTime = 0;
            File sourceFile = new File(trimPath);
            boolean isExists = sourceFile.exists();
            // The duration is only needed when no trim file exists yet. It is measured on
            // ScreenRecordService's recording and divided by 1000 to get seconds.
            if (!isExists) {
                try {
                    videoTime = TrimVideoUtils.getVideoTime(ScreenRecordService.getVideoPath()) / 1000;
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(activity, "视频无效", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            if (isExists) {
                upload(Share.getUserInfo(activity).getPhone());
            } else {
                // only the last maxTime seconds are shared
                if (videoTime > maxTime + 2) {
                    // Example: a 95 s recording gives startTime 35 and endTime 95. A recording of
                    // 62 s or less skips trimming, because the check is videoTime > 62.
                    startTime = videoTime - maxTime;
                    endTime = videoTime;
                    // The trim runs on a worker thread, so both callbacks switch to the UI thread
                    // before starting the upload or touching the dialog and toast.
                    TrimVideoUtils.getInstance().setTrimCallBack(new TrimVideoUtils.TrimFileCallBack() {
                        @Override
                        public void trimCallback(boolean isVideo, double startSec, double endSec, double avgByteRate, File toFile, File outFile) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    upload(Share.getUserInfo(activity).getPhone());
                                }
                            });
                        }

                        @Override
                        public void trimError(int e) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(activity, "视频剪切失败" + e, Toast.LENGTH_SHORT).show();
                                    HHWaitDialog.dismissProgressDialog();
                                }
                            });
                        }
                    });
                    new Thread(new Runnable() {
                        @Override
                        public synchronized void run() {
                            TrimVideoUtils.getInstance().startTrim(true, startTime, endTime, new File(ScreenRecordService.getVideoPath()), new File(trimPath));
                        }
                    }).start();
                } else {
                    // A short recording is uploaded directly, and doConnDataProcessor leaves it on
                    // disk because trimPath then equals videoPath.
                    trimPath = videoPath;
                    upload(Share.getUserInfo(activity).getPhone());
                }
            }

        }

    }

    private static final long maxTime = 60;

    /**
     * Sends trimPath as the "video" form file along with the phone number, the current time as
     * yyyy-MM-dd HH:mm:ss and an MD5 key over the phone, that time and a fixed suffix. The reply
     * arrives in this object's doConnDataProcessor or doConnErrProcessor.
     */
    public void upload(String phone) {
        HHWaitDialog.showProgressDialog("请稍候", activity);
        ConnFileUpload connFileUpload = new ConnFileUpload();
        Map<String, String> args = new HashMap<>();
        args.put("mobile", phone);
        String now_date = Tools.getTimeString(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
        String key = MD5.md5(phone + now_date + "YOUR_UPLOAD_SALT");
        args.put("now_date", now_date);
        args.put("key", key);
        Map<String, String> files = new HashMap<>();
        files.put("video", trimPath);
        connFileUpload.formUpload(activity.getString(app.com.xiaeneducation.R.string.videoUploadUrl), true, args, files, this);
    }


    /**
     * Connection callbacks may run off the main thread, so the dismiss is posted to the UI thread.
     */
    private void hideWaitDialog() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HHWaitDialog.dismissProgressDialog();
            }
        });
    }

    @Override
    public void doConnDataProcessor(InputStream inputStream) {
        String json = FileReader.readStream(inputStream);
        Log.e("cash", json);
        VideoResult videoResult = HJsonHelper.parseObject(json, VideoResult.class);
        // The cached reply is what the next share call reads back, and it is also published on the
        // application.
        videoResult.saveCash(activity, json);
        XiaEnEducationApplication.videoResult = videoResult;
        // Deletes only a generated trim file, never the caller's source video.
        if (!trimPath.equals(videoPath)) {
            FileTools.deleteFile(trimPath);
        }
        // A reply with status false is cached but not shared; share then uploads again, because it
        // only reuses successful results.
        if (videoResult.isStatus()) {
            WXShareHelper.getInstance(activity).shareUrl(videoResult.getData(), videoResult.getTitle(), videoResult.getDesc(), scene, activity);
        }
        hideWaitDialog();
    }

    @Override
    public boolean doConnErrProcessor(Exception e) {
        hideWaitDialog();
        return false;
    }
}
