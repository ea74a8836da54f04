package com.quanozo.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/** A card turn about the Y axis from fromDegrees to toDegrees around a pivot given like Animation's. */
public class Rotate3dAnimation extends Animation {
    private final int pivotType;
    private final float fromDegrees, toDegrees, pivotXValue, pivotYValue;
    private float pivotX, pivotY;
    private Camera camera;

    /** pivotType is Animation.ABSOLUTE, RELATIVE_TO_SELF or RELATIVE_TO_PARENT for both pivot values. */
    public Rotate3dAnimation(int pivotType, float fromDegrees, float toDegrees, float pivotXValue, float pivotYValue) {
        this.pivotType = pivotType;
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.pivotXValue = pivotXValue;
        this.pivotYValue = pivotYValue;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        pivotX = resolveSize(pivotType, pivotXValue, width, parentWidth);
        pivotY = resolveSize(pivotType, pivotYValue, height, parentHeight);
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float t, Transformation tr) {
        Matrix m = tr.getMatrix();
        camera.save();
        camera.rotateY(fromDegrees + (toDegrees - fromDegrees) * t);
        camera.getMatrix(m);
        camera.restore();
        m.preTranslate(-pivotX, -pivotY);
        m.postTranslate(pivotX, pivotY);
    }
}
