/*
 * Shows a text hint while the list is pulled down and a progress bar in place of the hint while
 * refreshing, driven by the refresh layout's state changes. The views come from an inflated
 * layout. showHint is the one path that shows the text and hides the spinner, used both at
 * construction and for the pull states.
 */
package com.jaltatia.vms.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jaltatia.foundation.dialog.RoundProgressBar;
import com.jaltatia.vms.R;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;

/**
 * Pull-to-refresh header of the app's lists: the pull or release hint while dragging, a spinner
 * while refreshing.
 */
public class TPRefreshHeader extends SimpleComponent implements RefreshHeader {

    private final TextView hintText;
    private final RoundProgressBar loadingView;

    public TPRefreshHeader(Context context) {
        super(context, null, 0);
        // Attaches the layout's views to this component, so the findViewById calls below find the
        // hint and the spinner in it.
        LayoutInflater.from(context).inflate(R.layout.view_list_refresh_header, this, true);
        hintText = findViewById(R.id.header_hint_tv);
        loadingView = findViewById(R.id.header_loading_progress_bar);
        mSpinnerStyle = SpinnerStyle.Translate;
        // Starts with the pull hint so the header is right before the first state change arrives.
        showHint(R.string.device_list_pull_to_refresh);
    }

    private void showHint(int textRes) {
        hintText.setText(textRes);
        hintText.setVisibility(VISIBLE);
        loadingView.setVisibility(GONE);
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState,
                               @NonNull RefreshState newState) {
        // None also resets to the pull hint, so the next pull after a refresh starts with the
        // right text.
        switch (newState) {
            case None:
            case PullDownToRefresh:
                showHint(R.string.device_list_pull_to_refresh);
                break;
            case ReleaseToRefresh:
                showHint(R.string.device_list_release_to_refresh);
                break;
            case Refreshing:
            case RefreshReleased:
                // The hint is hidden and not just emptied, so the spinner shows alone.
                hintText.setVisibility(GONE);
                loadingView.setVisibility(VISIBLE);
                break;
            // Other states leave both views as they are.
            default:
                break;
        }
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }
}
