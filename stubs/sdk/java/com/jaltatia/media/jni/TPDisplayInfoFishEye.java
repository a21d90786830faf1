// Stand-in for com.jaltatia.media.jni.TPDisplayInfoFishEye of the maker's media kit: the lens
// calibration a fisheye picture is drawn with.
package com.jaltatia.media.jni;

public class TPDisplayInfoFishEye {

    public final boolean isVideoTypeCircle;
    public final boolean isCenterCalibrated;
    public final float invalidPixelRatio;
    public final float circleCenterX;
    public final float circleCenterY;
    public final float radius;

    public TPDisplayInfoFishEye(boolean isVideoTypeCircle, boolean isCenterCalibrated, float invalidPixelRatio,
                                float circleCenterX, float circleCenterY, float radius) {
        this.isVideoTypeCircle = isVideoTypeCircle;
        this.isCenterCalibrated = isCenterCalibrated;
        this.invalidPixelRatio = invalidPixelRatio;
        this.circleCenterX = circleCenterX;
        this.circleCenterY = circleCenterY;
        this.radius = radius;
    }
}
