/*
 * Pull-to-refresh header for a SmartRefreshLayout list that swaps a hint text and a round progress
 * bar as the refresh state changes. Each constructor inflates the header layout into this view and
 * looks up both views. onStateChanged shows the pull hint for None and PullDownToRefresh, the
 * release hint for ReleaseToRefresh, and only the spinner while Refreshing; the remaining
 * interface callbacks do nothing.
 */
package com.jaltatia.vms.ui.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshKernel;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.jaltatia.vms.R;
import com.jaltatia.foundation.dialog.RoundProgressBar;

public class MessageRefreshHeader extends ConstraintLayout implements RefreshHeader {

    private RoundProgressBar loadingView;
    private TextView hintText;

    public MessageRefreshHeader(Context context) {
        super(context);
        initViews(context);
    }

    public MessageRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public MessageRefreshHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflated with attachToRoot set, so the layout's children become children of this
        // ConstraintLayout and findViewById finds them here.
        LayoutInflater.from(context).inflate(R.layout.view_list_refresh_header, this, true);
        hintText = findViewById(R.id.header_hint_tv);
        loadingView = findViewById(R.id.header_loading_progress_bar);
    }

    @Override
    @NonNull
    public View getView() {
        // The header is its own view.
        return this;
    }

    @Override
    @NonNull
    public SpinnerStyle getSpinnerStyle() {
        // FixedFront is the library style in which the header stays fixed in front of the content.
        return SpinnerStyle.FixedFront;
    }

    @Override
    public void setPrimaryColors(int... colors) {

    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout layout, int height, int extendHeight) {

    }

    @Override
    public void onHorizontalDrag(float scale, int offset, int extendHeight) {
    }

    @Override
    public void onInitialized(@NonNull RefreshKernel refreshKernel, int headerHeight, int maxDragHeight) {

    }

    @Override
    public void onReleased(@NonNull RefreshLayout layout, int headerHeight, int maxDragHeight) {

    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int headerHeight, int maxDragHeight) {

    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    /** The header never opens by itself (autoRefresh animates it instead). */
    @Override
    public boolean autoOpen(int duration, float dragRate, boolean animationOnly) {
        return false;
    }

    @Override
    public int onFinish(@NonNull RefreshLayout layout, boolean success) {
        // Returning 0 asks for no extra delay before the layout closes the header after a refresh.
        return 0;
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout layout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        // States not listed here, such as the finishing states, leave both views as they were.
        switch (newState) {
            case None:
            case PullDownToRefresh:
                // The text is set again here because ReleaseToRefresh replaces it, so dragging
                // back below the threshold restores the pull hint.
                hintText.setText(getContext().getString(R.string.device_list_pull_to_refresh));
                hintText.setVisibility(VISIBLE);
                loadingView.setVisibility(GONE);
                break;
            case Refreshing:
                hintText.setVisibility(GONE);
                loadingView.setVisibility(VISIBLE);
                break;
            case ReleaseToRefresh:
                hintText.setText(getContext().getString(R.string.device_list_release_to_refresh));
                hintText.setVisibility(VISIBLE);
                loadingView.setVisibility(GONE);
                break;
        }
    }

}
