/*
 * Main presentation screen built on PlayVideoFullFragment. It adds a face-detecting camera
 * preview, rounded-corner clipping for its panels, a score label and a slide image. The camera
 * follows the fragment lifecycle: it starts in onResume, stops in onPause and is destroyed in
 * onDestroy. setup reloads the slide image and score after the superclass setup. playInThis lets a
 * run of consecutive image presentations play inside this same fragment instead of being handed
 * back to PlayActivity.
 */
package app.com.xiaeneducation.play;

import android.graphics.Outline;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.TextureView;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.com.xiaeneducation.R;
import app.com.xiaeneducation.Share;
import app.com.xiaeneducation.play.object.Activitie;
import app.com.xiaeneducation.play.object.Presentation;

import com.bumptech.glide.Glide;
import com.hannah.cameraface.faceCamera.FaceCameraView;
import com.hannah.cameraface.faceCamera.FaceCameraViewController;
import com.hannah.cameraface.faceCamera.FaceView;
import com.quanozo.util.ClassUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;

public class PlayMainVideoFragment extends PlayVideoFullFragment {
    protected FaceCameraView cameraView;
    protected FaceView faceView;
    protected PlayPPTFragment pptFragment;
    protected FrameLayout fragment_container;
    protected FrameLayout fragment_container_ppt;
    protected ImageView imagePPT;
    protected View cameraLayout;
    protected TextureView cameraTextureView;
    protected TextView tvScore;
    protected ImageView imNoFace;
    protected boolean canOpenCamera;

    public static PlayMainVideoFragment newInstance(Presentation presentation) {
        PlayMainVideoFragment fragment = new PlayMainVideoFragment();
        Bundle args = new Bundle(1);
        args.putSerializable("presentation", presentation);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void synLoadView(View view) {
        cameraView = view.findViewById(R.id.cameraView);
        faceView = view.findViewById(R.id.faceView);
        imNoFace = view.findViewById(R.id.imNoFace);
        // imNoFace starts hidden. Both it and faceView go to FaceCameraViewController, which is
        // set as the camera's listener.
        imNoFace.setVisibility(View.INVISIBLE);
        cameraView.setFaceView(faceView);
        FaceCameraViewController faceCameraViewController = new FaceCameraViewController(getContext(), faceView, imNoFace);
        cameraView.setLisenter(faceCameraViewController);
        fragment_container = view.findViewById(R.id.fragment_container);
        if (fragment_container != null) {
            // The outline is a rounded rectangle with half of Share.view_corner as its radius, so
            // Share.view_corner 20 gives 10.0f. setClipToOutline makes the content clip to that
            // shape.
            fragment_container.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    if (outline != null) {
                        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), Share.view_corner / 2.0F);
                    }
                }
            });
            fragment_container.setClipToOutline(true);
        }
        imagePPT = view.findViewById(R.id.imagePPT);
        imagePPT.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                if (outline != null) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), Share.view_corner / 2.0F);
                }
            }
        });
        imagePPT.setClipToOutline(true);
        cameraLayout = view.findViewById(R.id.cameraLayout);
        cameraLayout.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The camera layout uses the full Share.view_corner radius, twice that of the
                // other panels. Unlike them it does not check outline for null.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), Share.view_corner);
            }
        });
        cameraLayout.setClipToOutline(true);
        // videoView is a superclass field read here before super.synLoadView runs, so it is
        // rounded only if already non-null.
        if (videoView != null) {
            videoView.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), Share.view_corner / 2.0F);
                }
            });
            videoView.setClipToOutline(true);
        }
        tvScore = view.findViewById(R.id.tvScore);
        tvScore.setTypeface(Share.getScoreTypeface(getContext()));
        // super.synLoadView is called last, after this class has found and configured its own
        // views.
        super.synLoadView(view);
    }

    protected void playImagePPT() {
        PlayActivity playActivity = (PlayActivity) navigationFragmentActivity;
        if (playActivity == null) {
            CrashReport.postCatchedException(new Exception("PlayActivity = null 在 PlayMainVideoFragment.playImagePPT"));
            return;
        }
        // The score label is refreshed from PlayActivity.score each time a slide is shown.
        tvScore.setText("" + playActivity.score);
        // A presentation without an image leaves imagePPT showing whatever it last displayed.
        // Otherwise the cached file is preferred and the remote URI is used only when that file is
        // missing.
        if (presentation.getImage() != null) {
            File file = presentation.getImageCashPath(getContext());
            if (file.exists()) {
                Glide.with(getContext()).load(file).into(imagePPT);
            } else {
                Share.Log("----->", presentation.getImage());
                Glide.with(getContext()).load(Uri.parse(presentation.getImage())).into(imagePPT);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null checks cover lifecycle calls that arrive before synLoadView has assigned
        // cameraView.
        if (cameraView != null) {
            cameraView.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (cameraView != null) {
            cameraView.start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cameraView != null) {
            cameraView.destroy();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // what_camera is swallowed. Other messages are forwarded, but false is always returned.
        if (msg.what != what_camera) {
            super.handleMessage(msg);
        }
        return false;
    }

    @Override
    protected void setup() {
        super.setup();
        // playImagePPT runs after super.setup, so the new presentation is already in place when
        // its image and the score are loaded.
        playImagePPT();
    }

    @Override
    public void playVideo() {
        // Full-super-screen mode is set on every play, before the superclass starts the video.
        videoView.setFullSuperScreen(true);
        super.playVideo();
    }

    @Override
    protected boolean playInThis() {
        PlayActivity playActivity = (PlayActivity) getActivity();
        Activitie next = playActivity.getNextActivitie();
        if (ClassUtil.isKind(next, Presentation.class)) {
            Presentation presentation = (Presentation) next;
            if (presentation.getImage() != null) {
                playActivity.currentIndex++;
                this.presentation = presentation;
                setup();
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_play_main_video;
    }
}
