// Stand-in for com.jaltatia.zxing.decoding.InactivityTimer of the maker's QR-scan library: closes
// the scan screen's activity after five minutes with no scan, counting only while it is resumed.
package com.jaltatia.zxing.decoding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class InactivityTimer {

    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Activity mActivity;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mFinishTask = new Runnable() {
        @Override
        public void run() {
            if (mActivity != null && !mActivity.isFinishing()) {
                mActivity.finish();
            }
        }
    };

    public InactivityTimer(Activity activity) {
        mActivity = activity;
    }

    public void onResume() {
        mHandler.removeCallbacks(mFinishTask);
        mHandler.postDelayed(mFinishTask, INACTIVITY_DELAY_MS);
    }

    public void onPause() {
        mHandler.removeCallbacks(mFinishTask);
    }

    public void shutdown() {
        mHandler.removeCallbacks(mFinishTask);
    }
}
