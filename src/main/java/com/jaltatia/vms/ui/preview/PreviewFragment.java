/*
 * Hosts the preview screen by inflating a layout that holds a PreviewLayout and forwarding the
 * fragment's lifecycle to it. That covers creation with the saved state, pause and resume, state
 * saving, activity results and destruction. The layout asks to open device settings through
 * onGotoSetting.
 */
package com.jaltatia.vms.ui.preview;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltatia.vms.R;
import com.jaltatia.vms.common.VideoLayout;
import com.jaltatia.vms.producer.PreviewProducer;
import com.jaltatia.vms.ui.devicelist.DeviceDetailActivity;
import com.jaltatia.vms.ui.main.MainActivityFragment;

/**
 * 预览Fragment
 */
public class PreviewFragment extends MainActivityFragment implements VideoLayout.OnGotoSettingListener {
    private View mRootView;
    private PreviewLayout mPreviewLayout;

    /**
     * The layout gets its callback and saved state before onCreateLayout is called.
     */
    private void initView(Bundle savedInstanceState) {
        mPreviewLayout = mRootView.findViewById(R.id.preview_layout);
        mPreviewLayout.setCallback(this);
        mPreviewLayout.setSavedInstanceState(savedInstanceState);
        mPreviewLayout.onCreateLayout();
    }

    public static PreviewFragment newInstance() {
        PreviewFragment fragment = new PreviewFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    public PreviewLayout getPreviewLayout() {
        return mPreviewLayout;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The layout is null until onCreateView has run.
        if (mPreviewLayout != null) {
            mPreviewLayout.handleActivityResult(requestCode, resultCode, data);
        }
    }

    public boolean onBackPressed() {
        // Returns whatever exitLandscape reports, so the caller knows whether the back press was
        // handled here.
        return mPreviewLayout.exitLandscape();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.fragment_preview, container, false);
        initView(savedInstanceState);

        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mPreviewLayout != null) {
            mPreviewLayout.onDestroyLayout();
        }
    }

    @Override
    public void onGotoSetting(String appServer, String accountId, String deviceId) {
        // Opens device details with request code 402.
        DeviceDetailActivity.startForResult(getActivity(), appServer, accountId, deviceId, 402);
    }

    public static int flymeOSStatusBarFontColor() {
        return R.color.white;
    }

    @Override
    protected void onLoginStatusChanged() {
    }

    public static boolean needDarkFont() {
        return false;
    }

    @Override
    protected void onMyPause() {
        if (mPreviewLayout != null) {
            mPreviewLayout.onPauseLayout();
        }
    }

    @Override
    protected void onMyResume() {
        if (mPreviewLayout != null) {
            // The producer's start-preview flag works once: the config reloads, then the flag is
            // cleared so later resumes skip the reload.
            if (PreviewProducer.getInstance().isStartPreview()) {
                mPreviewLayout.loadPreviewConfig();
                PreviewProducer.getInstance().setStartPreview(false);
            }

            mPreviewLayout.onResumeLayout();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The layout writes its state into the bundle before super saves it.
        if (mPreviewLayout != null) {
            mPreviewLayout.saveInstanceState(savedInstanceState);
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    public static int statusBarColor() {
        return R.color.black_40;
    }
}
