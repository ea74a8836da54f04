package com.hannah.cameraface.faceCamera;

import android.content.Context;
import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;

/**
 * Draws the faces the camera view reports and shows the no-face icon while no face is seen.
 */
public class FaceCameraViewController implements FaceCameraView.FaceListener {
    private final FaceView faceView;
    private final ImageView noFaceIcon;

    public FaceCameraViewController(Context context, FaceView faceView, ImageView noFaceIcon) {
        this.faceView = faceView;
        this.noFaceIcon = noFaceIcon;
    }

    @Override
    public void onFaces(RectF[] faces) {
        if (faceView != null) {
            faceView.setFaces(faces);
        }
        if (noFaceIcon != null) {
            noFaceIcon.setVisibility(faces.length == 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
