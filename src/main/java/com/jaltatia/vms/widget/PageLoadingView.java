package com.jaltatia.vms.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltatia.foundation.dialog.RoundProgressBar;
import com.jaltatia.vms.R;

/**
 * Covers a page while its content loads: a turning spinner while loading, and after a failure a
 * retry text; a tap on the failure view asks the listener to retry.
 */
public class PageLoadingView extends FrameLayout {

    public interface Listener {
        void onRetry();
    }

    /** The same listener under another name. */
    public interface OnRetryListener extends Listener {
    }

    private RoundProgressBar progressBar;
    private LinearLayout failLayout;
    private Listener listener;

    public PageLoadingView(Context context) {
        this(context, null);
    }

    public PageLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }

    private void init(Context context) {
        // The cover takes the touches meant for the page behind it.
        setClickable(true);

        progressBar = new RoundProgressBar(context);
        addView(progressBar, new LayoutParams(dp(40), dp(40), Gravity.CENTER));

        failLayout = new LinearLayout(context);
        failLayout.setOrientation(LinearLayout.VERTICAL);
        failLayout.setGravity(Gravity.CENTER);
        failLayout.setVisibility(GONE);
        TextView retryTv = new TextView(context);
        retryTv.setText(R.string.common_retry);
        retryTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        retryTv.setTextColor(0xFF2F7CF6);
        retryTv.setPadding(dp(16), dp(8), dp(16), dp(8));
        failLayout.addView(retryTv);
        addView(failLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        failLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRetry();
                }
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * @param visible whether the cover shows at all
     * @param failed  true shows the retry view, false the spinner
     */
    public void setLoading(boolean visible, boolean failed) {
        setVisibility(visible ? VISIBLE : GONE);
        progressBar.setVisibility(failed ? GONE : VISIBLE);
        failLayout.setVisibility(failed ? VISIBLE : GONE);
    }

    public void setLoadingState(boolean visible, boolean failed) {
        setLoading(visible, failed);
    }
}
