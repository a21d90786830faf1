// Stand-in for com.jaltatia.media.common.TPGLTouchHandler of the maker's media kit: turns the touch
// events of a video view into the one-finger and two-finger gestures its renderer handles. The
// first argument of each callback is the MotionEvent action (DOWN, MOVE, UP). A one-finger DOWN is
// reported at once when setAlwaysSendActionDown(true), otherwise only when a move follows it, so
// a plain tap starts no drag. After a two-finger gesture the rest of the touch is ignored.
package com.jaltatia.media.common;

import android.content.Context;
import android.view.MotionEvent;

public class TPGLTouchHandler {

    public interface OnTouchListener {
        void onDoubleTouch(int wh, int x0, int y0, int x1, int y1);

        void onSingleTouch(int motionEvent, int x, int y);
    }

    private final Context mContext;
    private final OnTouchListener mListener;
    private boolean mAlwaysSendActionDown;
    private boolean mDownSent;
    private boolean mMultiTouch;
    private int mDownX;
    private int mDownY;

    public TPGLTouchHandler(Context context, OnTouchListener listener) {
        mContext = context;
        mListener = listener;
    }

    public void setAlwaysSendActionDown(boolean alwaysSendActionDown) {
        mAlwaysSendActionDown = alwaysSendActionDown;
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (mListener == null) {
            return false;
        }
        int action = event.getActionMasked();
        if (event.getPointerCount() >= 2) {
            int pointerAction;
            if (action == MotionEvent.ACTION_POINTER_DOWN) {
                pointerAction = MotionEvent.ACTION_DOWN;
            } else if (action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP
                    || action == MotionEvent.ACTION_CANCEL) {
                pointerAction = MotionEvent.ACTION_UP;
            } else {
                pointerAction = MotionEvent.ACTION_MOVE;
            }
            if (!mMultiTouch && mDownSent) {
                // The one-finger gesture ends where the second finger comes in.
                mListener.onSingleTouch(MotionEvent.ACTION_UP, mDownX, mDownY);
                mDownSent = false;
            }
            mMultiTouch = true;
            mListener.onDoubleTouch(pointerAction, (int) event.getX(0), (int) event.getY(0),
                    (int) event.getX(1), (int) event.getY(1));
            return true;
        }

        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mMultiTouch = false;
                mDownSent = false;
                mDownX = x;
                mDownY = y;
                if (mAlwaysSendActionDown) {
                    mListener.onSingleTouch(MotionEvent.ACTION_DOWN, x, y);
                    mDownSent = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mMultiTouch) {
                    break;
                }
                if (!mDownSent) {
                    mListener.onSingleTouch(MotionEvent.ACTION_DOWN, mDownX, mDownY);
                    mDownSent = true;
                }
                mListener.onSingleTouch(MotionEvent.ACTION_MOVE, x, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mMultiTouch && mDownSent) {
                    mListener.onSingleTouch(MotionEvent.ACTION_UP, x, y);
                }
                mDownSent = false;
                mMultiTouch = false;
                break;
            default:
                break;
        }
        return true;
    }
}
