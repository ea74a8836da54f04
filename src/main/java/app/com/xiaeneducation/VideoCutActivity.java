/*
 * Previews a video, lets the user pick a sub-range with a cut-mode seek bar, trims that range into
 * a new file and shares it to WeChat. onCreate wires the player and the seek bar: moving the seek
 * bar handles seeks the player and limits playback to the chosen range. The share button opens a
 * two-choice dialog that sets scene and calls cutVideo, which trims on a worker thread and then
 * shares through WXShareHelper for the timeline or through a system share intent for chats. Each
 * trimmed file path is recorded and those files are deleted in onDestroy.
 */
package app.com.xiaeneducation;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.quanozo.pop.SheepDialog;
import com.quanozo.util.FileTools;
import com.quanozo.util.Tools;
import com.quanozo.video.SVideoView;
import com.quanozo.video.clip.TrimVideoUtils;
import com.quanozo.video.clip.VideoSeekBar;
import com.quanozo.widget.HHWaitDialog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import notchtools.geek.com.notchtools.NotchTools;

public class VideoCutActivity extends FullScreenUseNotchActivity {

    private TextView tvTime;
    private SVideoView videoView;
    private ImageButton butPlay;
    private String videoPath;
    private VideoSeekBar videoSeekBar;
    /**
     * Chosen share target, set by the dialog in shareAction before cutVideo runs; cutVideo and the
     * trim callback both branch on it.
     */
    private int scene;
    /**
     * Output files of finished trims, deleted in onDestroy.
     */
    private List<String> trimVideoPaths;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        findViewById(R.id.butBack).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }
        );

        butPlay = findViewById(R.id.butPlay);
        tvTime = findViewById(R.id.tvTime);
        videoView = findViewById(R.id.videoView);
        videoPath = getIntent().getStringExtra("videoPath");
        videoSeekBar = findViewById(R.id.cutVideSeekBar);

        // Without a videoPath extra the screen falls back to a fixed file under external Movies.
        if (videoPath == null) {
            videoPath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/Movies/aa.mp4";
        }
        videoView.setNeedToStartWhenPlayComplete(true);
        videoView.setVideoPath(videoPath);

        videoView.setOnCallback(new SVideoView.OnCallback() {

            @Override
            public void doVideoPrepared() {
                butPlay.setEnabled(true);
            }

            @Override
            public void doPlayStateChanged(boolean isPlaying) {
                butPlay.setSelected(!isPlaying);
            }

            @Override
            public void doVideoPlaying(long time) {
                updateTime(time);
            }

            @Override
            public void doVideoDestroy() {
                butPlay.setEnabled(true);
            }
        });
        // Initial playback window of 0 to 10000, kept until the seek bar reports a range.
        videoView.setPlayRange(0, 10000);
        videoView.play();

        butPlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (videoView.isPlaying()) {
                    videoView.pause();
                } else {
                    videoView.play();
                }
            }
        });
        videoSeekBar.reset();
        videoSeekBar.setCutMode(true);
        double frameTime = 3000;
        // The trim utility turns the 3000 frame-time argument into a per-frame time that is passed
        // to the seek bar together with the path.
        float singleFrameTime = (float) TrimVideoUtils.getInstance().reckonFrameTime(new File(videoPath), frameTime);
        videoSeekBar.setVideoUri(true, videoPath, singleFrameTime);
        videoSeekBar.setCallBack(new VideoSeekBar.CallBack() {

            @Override
            public void doTimeMove(float startTime, float endTime) {
                // The player seeks to the new start before its range is narrowed, and the time
                // label is redrawn from 0.
                videoView.seekTo((int) startTime);
                videoView.setPlayRange((int) startTime, (int) endTime);
                updateTime(0);
            }
        });
        findViewById(R.id.butShare).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shareAction();
            }
        });
        videoSeekBar.setMaxTime(9600);

        NotchTools.getFullScreenTools().fullScreenUseStatusForActivityOnCreate(this, null);

        trimVideoPaths = new ArrayList<>();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Deletes each trimmed copy made while the screen was open; the source video is left in
        // place.
        for (String path : trimVideoPaths) {
            FileTools.deleteFile(path);
        }
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            // Full screen is applied again each time the window regains focus.
            NotchTools.getFullScreenTools().fullScreenUseStatusForOnWindowFocusChanged(this);
        }
        super.onWindowFocusChanged(hasFocus);
    }

    private void updateTime(long time) {
        // The cast applies before the division, so (time + 700) is divided as an integer by 1000:
        // 1299 shows 1 and 1300 shows 2.
        int current = (int) (time + 700) / 1000;//当前播放进度
        // Adding 0.9 before truncating rounds up any fraction of at least 0.1, e.g. 9.2 shows 10
        // and 9.05 shows 9.
        int total = (int) (videoSeekBar.getTime() + 0.9);
        tvTime.setText(current + "秒/" + total + "秒");
    }

    public void cutVideo() {
        // Only the timeline scene has a length check; chat shares go straight to trimming.
        if (scene == SendMessageToWX.Req.WXSceneTimeline) {
            // Moments rejects ranges of 9605 ms or longer.
            if (videoSeekBar.getEndTime() - videoSeekBar.getStartTime() >= 9605) {
                Toast.makeText(this, "朋友圈只能分享最长10秒视频", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // The callback is set on the shared TrimVideoUtils instance before each trim, replacing
        // any earlier one.
        TrimVideoUtils.getInstance().setTrimCallBack(new TrimVideoUtils.TrimFileCallBack() {
            @Override
            public void trimCallback(boolean is_success, double startTime, double endTime, double duration, File sourse_file, final File output_file) {
                //回调接口，传回文件存放路径，已及裁剪操作是否成功 output_file ==>裁剪后的文件
                trimVideoPaths.add(output_file.getAbsolutePath());
                // The trim is started from a worker thread, so dialog and share work are posted to
                // the main thread.
                VideoCutActivity.this.runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                HHWaitDialog.dismissProgressDialog();
                                // Timeline shares go through the WeChat SDK with the file path;
                                // chat shares use a system intent carrying a URI.
                                if (scene == SendMessageToWX.Req.WXSceneTimeline) {
                                    WXShareHelper.getInstance(VideoCutActivity.this).shareVideo(output_file.getAbsolutePath(), scene);
                                } else if (scene == SendMessageToWX.Req.WXSceneSession) {
                                    shareToScene(output_file);
                                }
                            }
                        }
                );
            }

            @Override
            public void trimError(final int error_id) {
                //视频剪切失败回调，error_id 为错误码
                VideoCutActivity.this.runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "视频剪切失败" + error_id, Toast.LENGTH_SHORT).show();
                                HHWaitDialog.dismissProgressDialog();
                            }
                        }
                );
            }
        });
        // The progress dialog is shown before the thread starts, and both callbacks dismiss it.
        HHWaitDialog.showProgressDialog("请稍候", this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String temFileName = Tools.getStringIDByTime();
                // The output name is a time-based id plus "_sub.mp4" in external Movies.
                String tagVideoPath = Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + "/Movies/" + temFileName + "_sub.mp4";
                // Seek bar times are divided by 1000 before trimming, e.g. 1500 and 9000 become
                // 1.5 and 9.0.
                double startTime = (videoSeekBar.getStartTime()) / 1000f;
                double endTime = videoSeekBar.getEndTime() / 1000f;
                TrimVideoUtils.getInstance().startTrim(true, startTime, endTime, new File(videoPath), new File(tagVideoPath));//裁剪操作
            }
        }).start();
    }

    private void shareToScene(File videoFile) {

        Uri uri;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //"com.xiaen.provider"即是在清单文件中配置的authorities
            uri = FileProvider.getUriForFile(this, "com.xiaen.provider", videoFile);
            Log.e("url", uri.toString());
        } else {
            uri = Uri.fromFile(videoFile);
        }


        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setPackage("com.tencent.mm");
        shareIntent.setType("text/plain");

        shareIntent.setAction(Intent.ACTION_SEND);

        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Read permission lets the receiving app open the content URI.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(shareIntent);
    }

    /**
     * Each choice sets scene before calling cutVideo, which reads it.
     */
    private void shareAction() {
        SheepDialog dialog = new SheepDialog(this);
        dialog.add("分享到朋友圈", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                scene = SendMessageToWX.Req.WXSceneTimeline;
                cutVideo();
            }
        });

        dialog.add("分享到聊天", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                scene = SendMessageToWX.Req.WXSceneSession;
                cutVideo();
            }
        });

        dialog.show();
    }

    @Override
    public int getViewId() {
        return R.layout.activity_video_cut;
    }

}
