/*
 * Shows the motor PTZ cruise panel for one device channel. When its view is created it asks the
 * device for the tour, and the reply, matched by request id, redraws the panel into one of three
 * states. These are no presets, presets but no tour, or the tour with its on/off switch and active
 * preset count. Turning the tour off on a park-capable device also sends a park-off request, and
 * the panel redraws after that second reply. Links open the tour setting and preset selection
 * screens, and their return triggers either a redraw or a fresh fetch.
 */
package com.jaltatia.vms.ui.preview;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltatia.vms.R;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.bean.PresetBean;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.bean.VMSPathTourInfo;
import com.jaltatia.vms.common.AnimationSwitch;
import com.jaltatia.vms.common.BaseFragment;
import com.jaltatia.vms.core.VMSAppContext;

import java.util.ArrayList;

/**
 * 预览界面电机巡航Fragment
 */
public class PreviewMotorPTZCruiseFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = PreviewMotorPTZCruiseFragment.class.getSimpleName();

    private VMSAppContext appContext;
    /**
     * Hosting view set by setPreviewLayout; links that steer the preview use it only when it is a
     * PreviewLayout.
     */
    private View previewLayoutView;

    private ViewGroup contentLayout;
    private AnimationSwitch cruiseSwitch;
    private TextView hintText;
    private TextView settingText;

    private LinearLayout setPresetLayout;
    private View guideView;

    private View noPresetLayout;
    private TextView toPresetText;

    private String deviceId;
    private int channelId;

    private ArrayList<PresetBean> presets;
    private VMSPathTourInfo pathTourInfo;

    /**
     * Local copy of the switch state, reset from the tour on each redraw.
     */
    private boolean cruiseEnabled;

    private int tourInfoRequestId;
    private int enableRequestId;

    private int parkRequestId;
    /**
     * Whether a loading indicator is showing, so onDestroy can dismiss it.
     */
    private boolean isLoading;

    /**
     * Fetch and park replies share onTourInfoResult, so a successful park-off ends in the same
     * redraw as a fetch.
     */
    private VMSAppEvent.AppEventHandler appEventHandler = new VMSAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(VMSAppEvent.AppEvent event) {
            if (event.id == tourInfoRequestId) {
                onTourInfoResult(event);
            } else if (event.id == enableRequestId) {
                onEnableResult(event);
            } else if (event.id == parkRequestId) {
                onTourInfoResult(event);
            }
        }
    };

    /**
     * Registers for device events from onCreateView, and onDestroyView unregisters. Without
     * arguments, deviceId stays null and channelId 0.
     */
    private void initData() {
        appContext = VMSApplication.instance.getAppContext();
        appContext.registerEventListener(appEventHandler);
        if (getArguments() != null) {
            deviceId = getArguments().getString("bundle_device_id");
            channelId = getArguments().getInt("bundle_channel_id");
        }
    }

    private void initView(View rootView) {
        contentLayout = rootView.findViewById(R.id.preview_cruise_content_layout);
        cruiseSwitch = rootView.findViewById(R.id.preview_cruise_switch);
        cruiseSwitch.setOnClickListener(this);
        hintText = rootView.findViewById(R.id.preview_cruise_text_hint);
        settingText = rootView.findViewById(R.id.preview_cruise_to_setting);
        settingText.setOnClickListener(this);
        setPresetLayout = rootView.findViewById(R.id.preview_cruise_set_preset_layout);
        guideView = rootView.findViewById(R.id.preview_cruise_to_guide);
        guideView.setOnClickListener(this);
        noPresetLayout = rootView.findViewById(R.id.preview_cruise_no_preset_layout);
        toPresetText = rootView.findViewById(R.id.preview_cruise_to_preset);
        toPresetText.setOnClickListener(this);
        // All three panels start hidden until the first reply picks one.
        setPresetLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        noPresetLayout.setVisibility(View.GONE);
        requestTourInfo();
    }

    /**
     * A negative id means the request was not sent: the error shows at once and no loading
     * appears.
     */
    private void requestTourInfo() {
        tourInfoRequestId = appContext.devReqGetPathTourInfo(deviceId);
        if (tourInfoRequestId < 0) {
            showToast(appContext.getErrorMessage(tourInfoRequestId));
        } else {
            showLoading(null);
            isLoading = true;
        }
    }

    /**
     * Hides all panels first so exactly one is shown. With no tour, it shows the no-preset panel
     * when the list is empty and the set-preset prompt otherwise. With a tour, the switch follows
     * the stored enable flag and the hint shows the active preset count, in red when that count is
     * zero or there are no presets.
     */
    private void refreshUi() {
        setPresetLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        noPresetLayout.setVisibility(View.GONE);
        presets = appContext.getDevContext().devOnGetAllPreset(deviceId, channelId);
        pathTourInfo = appContext.devGetPathTourInfo(deviceId);
        if (pathTourInfo == null) {
            if (presets.isEmpty()) {
                noPresetLayout.setVisibility(View.VISIBLE);
            } else {
                setPresetLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // Resyncs the local switch state with the device on each redraw.
            cruiseEnabled = pathTourInfo.mEnable;
            if (presets.isEmpty()) {
                hintText.setTextColor(getResources().getColor(R.color.red));
                hintText.setText(R.string.cruise_preset_empty);
            } else {
                int count = pathTourInfo.getActivePresetCount(presets);
                hintText.setText(getString(R.string.cruise_preset_num, count));
                if (count == 0) {
                    hintText.setTextColor(getResources().getColor(R.color.red));
                } else {
                    hintText.setTextColor(getResources().getColor(R.color.black_60));
                }
            }
            cruiseSwitch.setChecked(pathTourInfo.mEnable);
            contentLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 2102 with any result but 1 only redraws from the cache; every other return,
        // including from the tour setting screen (2103), fetches the tour from the device again.
        if (requestCode == 2102
                && resultCode != 1) {
            refreshUi();
        } else {
            requestTourInfo();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.preview_cruise_switch:
                // The switch flips before the device answers. On failure onEnableResult shows a
                // toast and flips it back.
                cruiseEnabled = !cruiseEnabled;
                cruiseSwitch.setChecked(cruiseEnabled);
                enableTour(cruiseEnabled);
                break;
            case R.id.preview_cruise_to_guide:
                // Sets the layout's force-cruise-panel-open flag before leaving for preset
                // selection.
                if (previewLayoutView instanceof PreviewLayout) {
                    PreviewLayout l = (PreviewLayout) previewLayoutView;
                    l.setForceCruisePanelOpen(true);
                }
                PreviewCruisePresetSelectActivity.start(this, deviceId, channelId, true);
                break;
            case R.id.preview_cruise_to_preset:
                // Switches the hosting layout to tab index 0.
                if (previewLayoutView instanceof PreviewLayout) {
                    ((PreviewLayout) previewLayoutView).setActiveTab(0, true);
                }
                break;
            case R.id.preview_cruise_to_setting:
                if (previewLayoutView instanceof PreviewLayout) {
                    PreviewLayout l = (PreviewLayout) previewLayoutView;
                    l.setForceCruisePanelOpen(true);
                }
                PreviewCruiseSettingActivity.startFromFragment(this, deviceId, channelId);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_preview_motor_ptz_cruise, container, false);
        initData();
        initView(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        appContext.unregisterEventListener(appEventHandler);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses only when a request left the loading indicator showing.
        if (isLoading) {
            dismissLoading();
        }
    }

    /**
     * On success redraws from the cache; on failure keeps the current view and shows the error for
     * param1. Loading ends either way.
     */
    private void onTourInfoResult(VMSAppEvent.AppEvent event) {
        if (event.param0 == 0) {
            refreshUi();
        } else {
            showToast(appContext.getErrorMessage(event.param1));
        }
        dismissLoading();
        isLoading = false;
    }

    public void setPreviewLayout(View previewLayout) {
        this.previewLayoutView = previewLayout;
    }

    /**
     * Sends 1 or 0; loading shows and isLoading is set only when the request was sent.
     */
    private void enableTour(boolean enable) {
        enableRequestId = appContext.devReqEnablePtzTour(deviceId, enable ? 1 : 0);
        if (enableRequestId < 0) {
            showToast(appContext.getErrorMessage(enableRequestId));
        } else {
            showLoading(null);
            isLoading = true;
        }
    }

    /**
     * On success loading stays up, since the reply comes later through appEventHandler; a negative
     * id shows the error and dismisses loading.
     */
    private void setParkInfo(boolean enabled, int parkTime) {
        parkRequestId = appContext.devReqSetPtzParkInfo(deviceId, enabled ? 1 : 0, parkTime);
        if (parkRequestId < 0) {
            showToast(appContext.getErrorMessage(parkRequestId));
            dismissLoading();
        }
    }

    /**
     * After the device accepts the change: if the tour was just turned off and the device supports
     * park, park is turned off too, using the stored park time, and loading stays up until that
     * reply. Otherwise loading ends and the panel redraws.
     */
    private void onEnableResult(VMSAppEvent.AppEvent event) {
        if (event.param0 == 0) {
            if (!cruiseEnabled && appContext.devIsSupportPark(deviceId)) {
                setParkInfo(false, pathTourInfo.mParkTime);
            } else {
                dismissLoading();
                isLoading = false;
                refreshUi();
            }
        } else {
            showToast(appContext.getErrorMessage(event.param1));
            dismissLoading();
            isLoading = false;
            cruiseEnabled = !cruiseEnabled;
            cruiseSwitch.setChecked(cruiseEnabled);
        }
    }

    /**
     * Device id and channel go into the arguments bundle, which initData reads back.
     */
    public static PreviewMotorPTZCruiseFragment newInstance(String deviceId, int channelId) {
        PreviewMotorPTZCruiseFragment fragment = new PreviewMotorPTZCruiseFragment();
        Bundle args = new Bundle();

        args.putString("bundle_device_id", deviceId);
        args.putInt("bundle_channel_id", channelId);

        fragment.setArguments(args);
        return fragment;
    }
}
