// Stand-in for common.base.widget.DisplayPlayer of the maker's media kit: a view that draws one
// decoded frame (a still of an album video) with the fisheye display mode, and lets the user zoom
// and pan it. No renderer stands behind it, so it draws nothing; it keeps the frame it was given
// and the zoom and pan that the touch calls make, and answers with the zoom status the album
// expects (0 seekable, 3 zoomed in). Display params are the display mode, then the x and y
// position and the x and y scale as doubles, 36 bytes.
package common.base.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.jaltatia.applibs.util.TPByteArrayJNI;
import com.jaltatia.media.jni.TPAVFrame;
import com.jaltatia.media.jni.TPDisplayInfoFishEye;

public class DisplayPlayer extends View {

    private static final int ZOOM_STATUS_SEEKABLE = 0;
    private static final int ZOOM_STATUS_ZOOMED = 3;
    private static final float MAX_SCALE = 4.0f;
    private static final int DISPLAY_PARAMS_LENGTH = 4 + 4 * 8;

    private TPAVFrame mFrame;
    private TPDisplayInfoFishEye mDisplayInfo;
    private int mDisplayMode;
    private int mLayoutType;
    private float mAspectRatio;
    private int mStatus;

    private float mScale = 1.0f;
    private float mPosX = 0.0f;
    private float mPosY = 0.0f;

    private float mLastX;
    private float mLastY;
    private double mPinchStartDistance;
    private float mPinchStartScale;

    public DisplayPlayer(Context context) {
        super(context);
    }

    public void setFrame(TPAVFrame frame) {
        mFrame = frame;
        invalidate();
    }

    public void setScaleMode(int layoutType, float aspectRatio, int status) {
        mLayoutType = layoutType;
        mAspectRatio = aspectRatio;
        mStatus = status;
    }

    public void setDisplayMode(int displayMode) {
        if (mDisplayMode != displayMode) {
            mDisplayMode = displayMode;
            resetZoom();
        }
    }

    public int getDisplayMode() {
        return mDisplayMode;
    }

    public void setDisplayInfo(TPDisplayInfoFishEye displayInfo) {
        mDisplayInfo = displayInfo;
    }

    /** Toggles between the whole picture and a 2x zoom centred on the tap. */
    public int handleDoubleTap(int x, int y) {
        if (mScale > 1.0f) {
            resetZoom();
        } else {
            mScale = 2.0f;
            mPosX = clampPos(getWidth() / 2f - x, getWidth());
            mPosY = clampPos(getHeight() / 2f - y, getHeight());
        }
        invalidate();
        return zoomStatus();
    }

    /** Pinch: the scale follows the distance between the two fingers, from 1x to 4x. */
    public int handleDoubleTouch(int action, int x0, int y0, int x1, int y1) {
        double distance = Math.hypot(x1 - x0, y1 - y0);
        if (action == MotionEvent.ACTION_DOWN || mPinchStartDistance <= 0) {
            mPinchStartDistance = distance;
            mPinchStartScale = mScale;
        } else if (action == MotionEvent.ACTION_MOVE && distance > 0) {
            mScale = (float) Math.max(1.0, Math.min(MAX_SCALE, mPinchStartScale * distance / mPinchStartDistance));
            mPosX = clampPos(mPosX, getWidth());
            mPosY = clampPos(mPosY, getHeight());
            invalidate();
        } else if (action == MotionEvent.ACTION_UP) {
            mPinchStartDistance = 0;
        }
        return zoomStatus();
    }

    /** Drag: pans the zoomed picture. */
    public int handleSingleTouch(int action, int x, int y) {
        if (action == MotionEvent.ACTION_DOWN) {
            mLastX = x;
            mLastY = y;
        } else if (action == MotionEvent.ACTION_MOVE && mScale > 1.0f) {
            mPosX = clampPos(mPosX + x - mLastX, getWidth());
            mPosY = clampPos(mPosY + y - mLastY, getHeight());
            mLastX = x;
            mLastY = y;
            invalidate();
        }
        return zoomStatus();
    }

    public int getDisplayParamsLength() {
        return DISPLAY_PARAMS_LENGTH;
    }

    public void fillDisplayParams(TPByteArrayJNI params) {
        if (params == null || params.size() < DISPLAY_PARAMS_LENGTH) {
            return;
        }
        params.putInt(mDisplayMode);
        params.putDouble(mPosX);
        params.putDouble(mPosY);
        params.putDouble(mScale);
        params.putDouble(mScale);
    }

    /** Frees what the renderer held for drawing; only an unfinished gesture is held here. */
    public void release() {
        mPinchStartDistance = 0;
    }

    private void resetZoom() {
        mScale = 1.0f;
        mPosX = 0.0f;
        mPosY = 0.0f;
    }

    private float clampPos(float pos, int size) {
        float limit = size * (mScale - 1.0f) / 2f;
        return Math.max(-limit, Math.min(limit, pos));
    }

    private int zoomStatus() {
        return mScale > 1.0f ? ZOOM_STATUS_ZOOMED : ZOOM_STATUS_SEEKABLE;
    }
}
