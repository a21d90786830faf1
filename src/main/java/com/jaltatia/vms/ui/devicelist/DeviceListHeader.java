/*
 * Pull-down header for the device list that tells a normal pull from a deeper "two-level" pull
 * that also syncs device info. onMoving compares each drag percent with two thresholds and moves
 * the refresh layout between states; onStateChanged sets syncMode and the hint text and, on
 * Refreshing, hands syncMode to the DeviceListRefreshListener. onInitialized registers the header
 * as the layout's refresh listener, whose own onRefresh does nothing, so refresh work goes only
 * through the listener given to setDeviceListRefreshListener. onFinish resets the mode to a normal
 * refresh.
 */
package com.jaltatia.vms.ui.devicelist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshKernel;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.jaltatia.vms.R;
import com.jaltatia.foundation.dialog.RoundProgressBar;

public class DeviceListHeader extends ConstraintLayout implements RefreshHeader, OnRefreshListener {

    private TextView hintText;
    private RoundProgressBar progressBar;
    /**
     * 0 for a normal refresh, 1 for the deeper pull that syncs device info; passed to the listener
     * when refreshing starts.
     */
    private int syncMode;
    private DeviceListRefreshListener refreshListener;

    protected RefreshKernel refreshLayout;
    protected float lastPercent = 0;
    /**
     * Drag percents: crossing releaseThreshold enters the two-level state; from at or above it,
     * dropping under pullThreshold goes back to pull-to-refresh, otherwise to release-to-refresh.
     */
    protected float releaseThreshold = 1.9f;
    protected float pullThreshold = 1.0f;

    public DeviceListHeader(Context context) {
        super(context);
        initView(context);
    }

    public DeviceListHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DeviceListHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_list_refresh_header, this, true);

        hintText = findViewById(R.id.header_hint_tv);
        progressBar = findViewById(R.id.header_loading_progress_bar);
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        return SpinnerStyle.FixedFront;
    }

    @Override
    public void setPrimaryColors(int... colors) {

    }

    public void setDeviceListRefreshListener(DeviceListRefreshListener listener) {
        refreshListener = listener;
    }

    @Override
    public void onInitialized(RefreshKernel refreshLayout, int height, int maxDragHeight) {
        this.refreshLayout = refreshLayout;
        // The cast picks the OnRefreshListener overload of setOnRefreshListener.
        this.refreshLayout.getRefreshLayout().setOnRefreshListener((OnRefreshListener) this);
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        switch (newState) {
            case Refreshing:
                // Only a sync refresh shows the syncing hint; a normal refresh shows just the
                // progress bar.
                if (syncMode == 1) {
                    hintText.setText(getContext().getString(R.string.device_list_syncing_dev_info));
                    hintText.setVisibility(VISIBLE);
                } else {
                    hintText.setVisibility(GONE);
                }
                progressBar.setVisibility(VISIBLE);
                if (refreshListener != null) {
                    refreshListener.onRefresh(syncMode, refreshLayout);
                }
                break;
            case PullDownToRefresh:
            case None:
                hintText.setText(getContext().getString(R.string.device_list_pull_to_refresh));
                hintText.setVisibility(VISIBLE);
                progressBar.setVisibility(GONE);
                break;
            case ReleaseToRefresh:
                // Backing off from the two-level zone into this state makes the release a normal
                // refresh again.
                syncMode = 0;
                hintText.setText(getContext().getString(R.string.device_list_release_to_refresh));
                hintText.setVisibility(VISIBLE);
                progressBar.setVisibility(GONE);
                break;
            case ReleaseToTwoLevel:
                syncMode = 1;
                hintText.setText(getContext().getString(R.string.device_list_release_to_sync_dev_info));
                hintText.setVisibility(VISIBLE);
                progressBar.setVisibility(GONE);
                break;
            case TwoLevelReleased:
                // Releasing in the two-level zone is turned into a normal Refreshing state, so the
                // Refreshing branch above runs with syncMode 1.
                this.refreshLayout.setState(RefreshState.Refreshing);
                break;
        }
    }

    @Override
    public int onFinish(RefreshLayout refreshLayout, boolean success) {
        // Each finished refresh falls back to a normal refresh; returning 0 asks for no extra
        // delay before the header closes.
        syncMode = 0;
        return 0;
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
    public void onHorizontalDrag(float percent, int offset, int offsetMax) {
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        if (isDragging) {
            // Example: dragging from 1.5 to 2.0 enters two-level; from 2.0 to 1.2 gives
            // release-to-refresh; from 2.0 straight to 0.8 gives pull-to-refresh.
            if (lastPercent < releaseThreshold && percent >= releaseThreshold) {
                refreshLayout.setState(RefreshState.ReleaseToTwoLevel);
            } else if (lastPercent >= releaseThreshold && percent < pullThreshold) {
                refreshLayout.setState(RefreshState.PullDownToRefresh);
            } else if (lastPercent >= releaseThreshold && percent < releaseThreshold) {
                refreshLayout.setState(RefreshState.ReleaseToRefresh);
            }
            // Updated on every dragging event, so each threshold check fires only on the event
            // that crosses the threshold.
            lastPercent = percent;
        }
    }

    @Override
    public void onReleased(RefreshLayout refreshLayout, int height, int maxDragHeight) {
    }

    @Override
    public void onStartAnimator(RefreshLayout refreshLayout, int height, int maxDragHeight) {
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * mode is the header's syncMode, 0 or 1, at the moment refreshing starts.
     */
    interface DeviceListRefreshListener {
        void onRefresh(int mode, RefreshLayout refreshLayout);
    }
}
