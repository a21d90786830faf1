package com.jaltatia.vms.ui.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.scwang.smart.refresh.layout.a.d_2;
import com.scwang.smart.refresh.layout.a.e_2;
import com.scwang.smart.refresh.layout.a.f_2;
import com.scwang.smart.refresh.layout.b.b;
import com.scwang.smart.refresh.layout.b.c_2;
import com.jaltatia.vms.R;
import com.jaltatia.vms.common.RoundProgressBar;

/**
 * Refresh header that shows a pull or release hint, or a progress bar while refreshing. The other
 * header callbacks do nothing here.
 */
public class MessageRefreshHeader extends ConstraintLayout implements d_2 {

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
        LayoutInflater.from(context).inflate(R.layout.view_list_refresh_header, this, true);
        hintText = (TextView) findViewById(R.id.header_hint_tv);
        loadingView = (RoundProgressBar) findViewById(R.id.header_loading_progress_bar);
    }

    @Override
    @NonNull
    public View getView() {
        // The header draws itself. No separate child is handed to the refresh layout.
        return this;
    }

    @Override
    @NonNull
    public c_2 getSpinnerStyle() {
        return c_2.d;
    }

    @Override
    public void setPrimaryColors(int... colors) {

    }

    @Override
    public void b(@NonNull f_2 layout, int height, int extendHeight) {

    }

    @Override
    public void a(float scale, int offset, int extendHeight) {
    }

    @Override
    public void a(@NonNull e_2 refreshKernel, int headerHeight, int maxDragHeight) {

    }

    @Override
    public void a(@NonNull f_2 layout, int headerHeight, int maxDragHeight) {

    }

    @Override
    public void a(boolean isDragging, float percent, int offset, int headerHeight, int maxDragHeight) {

    }

    @Override
    public boolean a() {
        return false;
    }

    @Override
    public int a(@NonNull f_2 layout, boolean success) {
        return 0;
    }

    @Override
    public void a(@NonNull f_2 layout, @NonNull b oldState, @NonNull b newState) {
        // States not listed leave the hint and progress views as they were.
        switch (newState) {
            // None shares the pull hint, so the header is reset to the pull text and the progress
            // bar is hidden once a refresh finishes or is cancelled.
            case None:
            case PullDownToRefresh:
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
