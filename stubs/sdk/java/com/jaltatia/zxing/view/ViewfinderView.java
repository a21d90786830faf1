// Stand-in for com.jaltatia.zxing.view.ViewfinderView of the maker's QR-scan library: the overlay
// of a scan screen, which dims the picture around the scan frame and marks the frame's corners.
// The frame is the one CameraManager places inside the scan view's margins.
package com.jaltatia.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.jaltatia.zxing.camera.CameraManager;

public final class ViewfinderView extends View {

    private static final int MASK_COLOR = 0x60000000;
    private static final int CORNER_COLOR = Color.WHITE;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mFrame = new Rect();

    public ViewfinderView(Context context) {
        this(context, null);
    }

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Draws the viewfinder again, as when a new preview starts. */
    public void drawViewfinder() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        CameraManager cameraManager = CameraManager.get();
        if (cameraManager != null) {
            mFrame.set(cameraManager.getFramingRect(width, height));
        } else {
            int side = (int) (Math.min(width, height) * 0.7f);
            mFrame.set((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2);
        }
        if (mFrame.isEmpty()) {
            return;
        }

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(MASK_COLOR);
        canvas.drawRect(0, 0, width, mFrame.top, mPaint);
        canvas.drawRect(0, mFrame.top, mFrame.left, mFrame.bottom, mPaint);
        canvas.drawRect(mFrame.right, mFrame.top, width, mFrame.bottom, mPaint);
        canvas.drawRect(0, mFrame.bottom, width, height, mPaint);

        float density = getResources().getDisplayMetrics().density;
        int length = (int) (20 * density);
        int thickness = Math.max(1, (int) (3 * density));
        mPaint.setColor(CORNER_COLOR);
        Rect f = mFrame;
        canvas.drawRect(f.left, f.top, f.left + length, f.top + thickness, mPaint);
        canvas.drawRect(f.left, f.top, f.left + thickness, f.top + length, mPaint);
        canvas.drawRect(f.right - length, f.top, f.right, f.top + thickness, mPaint);
        canvas.drawRect(f.right - thickness, f.top, f.right, f.top + length, mPaint);
        canvas.drawRect(f.left, f.bottom - thickness, f.left + length, f.bottom, mPaint);
        canvas.drawRect(f.left, f.bottom - length, f.left + thickness, f.bottom, mPaint);
        canvas.drawRect(f.right - length, f.bottom - thickness, f.right, f.bottom, mPaint);
        canvas.drawRect(f.right - thickness, f.bottom - length, f.right, f.bottom, mPaint);
    }
}
