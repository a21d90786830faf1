// Stand-in for com.jaltatia.zxing.camera.CameraManager of the maker's QR-scan library: the single
// camera that a scan screen opens on its preview surface, with its flashlight, and the scan frame
// placed inside the margins given to init. No camera device stands behind it: opening it takes the
// surface, the preview shows nothing and no frame is ever handed on for decoding.
package com.jaltatia.zxing.camera;

import android.content.Context;
import android.graphics.Rect;
import android.view.SurfaceHolder;

import java.io.IOException;

public final class CameraManager {

    private static CameraManager sCameraManager;

    private final Context mContext;
    private final int mMarginTop;
    private final int mMarginLeft;
    private final int mMarginBottom;
    private final int mMarginRight;
    private SurfaceHolder mSurfaceHolder;
    private boolean mPreviewing;
    private boolean mFlashlightOn;

    private CameraManager(Context context, int marginTop, int marginLeft, int marginBottom, int marginRight) {
        mContext = context;
        mMarginTop = marginTop;
        mMarginLeft = marginLeft;
        mMarginBottom = marginBottom;
        mMarginRight = marginRight;
    }

    /** Makes the camera manager anew with the margins of the scan view; an open camera is closed. */
    public static synchronized void init(Context context, int marginTop, int marginLeft, int marginBottom, int marginRight) {
        if (sCameraManager != null) {
            sCameraManager.closeDriver();
        }
        sCameraManager = new CameraManager(context, marginTop, marginLeft, marginBottom, marginRight);
    }

    public static synchronized CameraManager get() {
        return sCameraManager;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        if (holder == null) {
            throw new IOException("no preview surface");
        }
        mSurfaceHolder = holder;
    }

    public void closeDriver() {
        stopPreview();
        mFlashlightOn = false;
        mSurfaceHolder = null;
    }

    public void startPreview() {
        if (mSurfaceHolder != null) {
            mPreviewing = true;
        }
    }

    public void stopPreview() {
        mPreviewing = false;
    }

    public boolean isFlashlightOn() {
        return mFlashlightOn;
    }

    /** The flashlight can only be lit while the camera is open. */
    public void toggleFlashlight() {
        mFlashlightOn = !mFlashlightOn && mSurfaceHolder != null;
    }

    /** The scan frame in a view of the given size: a centred square inside the margins. */
    public Rect getFramingRect(int viewWidth, int viewHeight) {
        int left = Math.max(mMarginLeft, 0);
        int top = Math.max(mMarginTop, 0);
        int right = viewWidth - Math.max(mMarginRight, 0);
        int bottom = viewHeight - Math.max(mMarginBottom, 0);
        int side = (int) (Math.min(right - left, bottom - top) * 0.7f);
        if (side <= 0) {
            return new Rect(0, 0, 0, 0);
        }
        int frameLeft = left + (right - left - side) / 2;
        int frameTop = top + (bottom - top - side) / 2;
        return new Rect(frameLeft, frameTop, frameLeft + side, frameTop + side);
    }
}
