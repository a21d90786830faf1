/*
 * Shows a centered 24dp progress spinner inside a footer at least 60dp tall while the refresh
 * layout loads more items, and hides it in the other states handled below. The layout reports
 * states through onStateChanged and the no-more-data flag through setNoMoreData. The flag is kept
 * in a field so that later state changes keep the spinner hidden until the flag is cleared.
 */
package com.jaltatia.vms.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;

import com.jaltatia.foundation.dialog.RoundProgressBar;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;

/**
 * Load-more footer of the app's lists: a spinner while the next items load; nothing once there
 * is no more data.
 */
public class TPRefreshFooter extends SimpleComponent implements RefreshFooter {

    private final RoundProgressBar loadingView;
    /**
     * Set by setNoMoreData; while true, onStateChanged hides the spinner whatever the new state
     * is.
     */
    private boolean noMoreData = false;

    public TPRefreshFooter(Context context) {
        super(context, null, 0);
        // Converts 24dp to whole pixels for the spinner's width and height, e.g. 48px at a density
        // of 2.0.
        int size = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                getResources().getDisplayMetrics()));
        int height = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                getResources().getDisplayMetrics()));
        setMinimumHeight(height);
        setGravity(Gravity.CENTER);
        loadingView = new RoundProgressBar(context);
        loadingView.setVisibility(GONE);
        LayoutParams lp = new LayoutParams(size, size);
        lp.addRule(CENTER_IN_PARENT);
        addView(loadingView, lp);
        // Translate style makes the footer move along with the content as the list is pulled up.
        mSpinnerStyle = SpinnerStyle.Translate;
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState,
                               @NonNull RefreshState newState) {
        // Checked before the switch, so no state, not even Loading, can show the spinner once no
        // more data is flagged.
        if (noMoreData) {
            loadingView.setVisibility(GONE);
            return;
        }
        switch (newState) {
            case Loading:
            case LoadReleased:
                loadingView.setVisibility(VISIBLE);
                break;
            case None:
            case LoadFinish:
            case PullUpToLoad:
            case PullUpCanceled:
                loadingView.setVisibility(GONE);
                break;
            // States not listed leave the spinner as it was.
            default:
                break;
        }
    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        if (noMoreData) {
            loadingView.setVisibility(GONE);
        }
        // Returning true tells the layout that this footer handles the no-more-data flag itself.
        return true;
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }
}
