/*
 * Second step of the wired add flow. It asks whether the cabled device is online, then either
 * moves on to SmartConfigAddingActivity or switches to an error layout with a retry button. Each
 * status request returns an id stored in requestId. The app event listener, registered in onCreate
 * and removed in onDestroy, reacts only to events carrying that id: it hides the loading indicator
 * and passes the event to handleDeviceStatusEvent. The shared device bean in BaseAddDeviceProducer
 * supplies the device type and receives directAdd and the port before launch, while isErrorShown
 * carries the chosen layout across resumes.
 */
package com.jaltatia.vms.ui.add;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltatia.vms.R;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.bean.DeviceBeanFromOnvif;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.common.TitleBar;
import com.jaltatia.vms.core.VMSAppContext;
import com.jaltatia.vms.producer.BaseAddDeviceProducer;
import com.jaltatia.vms.util.VmsUtils;
import com.jaltatia.foundation.Logger;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class DeviceAddWiredStepTwoFragment extends DeviceAddBaseFragment implements View.OnClickListener {

    private static final String TAG = DeviceAddWiredStepTwoFragment.class.getSimpleName();

    private TitleBar titleBar;

    private AddDeviceBySmartConfigActivity activity;

    private VMSAppContext appContext;

    private boolean isNvrType;

    private TextView errorTipsText;

    private RelativeLayout normalLayout;

    private RelativeLayout errorLayout;

    private Button okButton;

    /**
     * Add type taken from the host. It is sent as the onboarding id in every status request and
     * passed on to SmartConfigAddingActivity.
     */
    private int onboardingId;

    /**
     * Records whether the error layout is the current one so onMyResume can restore it.
     * showErrorLayout sets it and showNormalLayout clears it.
     */
    private boolean isErrorShown;

    private GifImageView wireGifView;

    private GifImageView errorGifView;

    private ImageView wireImageView;

    public static DeviceAddWiredStepTwoFragment newInstance() {
        Bundle args = new Bundle();
        DeviceAddWiredStepTwoFragment fragment = new DeviceAddWiredStepTwoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Receives app events on the main thread. Events whose id differs from the latest requestId
     * are ignored, so replies to older or unrelated requests change nothing.
     */
    private VMSAppEvent.AppEventHandler eventHandler = new VMSAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(VMSAppEvent.AppEvent event) {
            if (requestId == event.id) {
                dismissLoading();
                handleDeviceStatusEvent(event);
            }
        }
    };

    /**
     * Id of the latest status request, overwritten by each retry. A value of zero or less is
     * treated as an error code rather than an id.
     */
    private int requestId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_device_add_wired_step_two, container, false);
        initView(root);
        return root;
    }

    public void initData() {
        activity = (AddDeviceBySmartConfigActivity) getActivity();
        appContext = VMSApplication.instance.getAppContext();
        // Stays registered for the whole fragment lifetime, from here until onDestroy.
        appContext.registerEventListener(eventHandler);
        onboardingId = activity.getAddType();
        isErrorShown = false;
        int onboardingState = activity.getOnboardingState();
        // Unlike step one, onboarding state 601 also counts as the NVR case here.
        isNvrType = onboardingState == 6
            || onboardingState == 601
            || activity.getDeviceType() == 1;
    }

    public void initView(View view) {
        int devType = BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd().devType;
        titleBar = activity.getTitleBar();
        activity.initTitleBar(titleBar);
        titleBar.setLeftIcon(R.drawable.selector_titlebar_back_light, this);
        okButton = view.findViewById(R.id.device_add_wired_step_two_ok_btn);
        okButton.setOnClickListener(this);
        normalLayout = view.findViewById(R.id.device_add_wired_two_normal_layout);
        errorLayout = view.findViewById(R.id.device_add_wired_two_error_layout);
        errorTipsText = view.findViewById(R.id.device_add_wired_error_tips_tv);
        errorTipsText.setOnClickListener(this);
        wireImageView = view.findViewById(R.id.device_add_by_smartconfig_step2_wire_iv);
        wireGifView = view.findViewById(R.id.device_add_by_smartconfig_step2_wire_giv);
        // The NVR choice is only a default. devType 7 or 8 replaces it with its own animation and
        // hides the static wire image, while any other type keeps that image visible.
        int wireGifId = isNvrType ? R.drawable.nvr_add_2 : R.drawable.device_add_by_smartconfig_step2_wire_gif;
        if (devType == 7) {
            wireGifId = R.drawable.step2_wireless_speaker;
            wireImageView.setVisibility(View.GONE);
        } else if (devType == 8) {
            wireGifId = R.drawable.step2_wireless_pager;
            wireImageView.setVisibility(View.GONE);
        } else {
            wireImageView.setVisibility(View.VISIBLE);
        }
        // If the GIF cannot be loaded, the error is only logged and the view is left without this
        // animation.
        try {
            wireGifView.setImageDrawable(new GifDrawable(getResources(), wireGifId));
        } catch (IOException e) {
            Logger.logError(TAG, getString(R.string.device_add_find_gif_error));
        }
        errorGifView = view.findViewById(R.id.device_add_wired_two_iv);
        // The order here differs from the animation choice above, because isNvrType is tested
        // first. With isNvrType true and devType 7, the animation is the speaker one but the error
        // image is the NVR one.
        if (isNvrType) {
            errorGifView.setImageResource(R.drawable.device_add_nvr_2_error);
        } else if (devType == 7) {
            errorGifView.setImageResource(R.drawable.step2_wire_err_network_speaker);
        } else if (devType == 8) {
            errorGifView.setImageResource(R.drawable.step2_wire_err_pager);
        } else {
            try {
                errorGifView.setImageDrawable(new GifDrawable(getResources(), R.drawable.device_add_by_smartconfig_step2_wire_error_gif));
            } catch (IOException e) {
                Logger.logError(TAG, getString(R.string.device_add_find_gif_error));
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_bar_left_back_iv: {
                getActivity().onBackPressed();
            }
            break;
            case R.id.device_add_wired_step_two_ok_btn: {
                restartConnectCheck();
            }
            break;
            case R.id.device_add_wired_error_tips_tv: {
                activity.showWiredNetFailureFragment();
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onMyResume() {
        super.onMyResume();
        // Puts the error layout back after resuming, so a failed check stays on screen.
        if (isErrorShown) {
            showErrorLayout();
        }
    }

    public void showErrorLayout() {
        isErrorShown = true;
        normalLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        // The same button serves both layouts: only its text and background change, and onClick
        // runs restartConnectCheck either way.
        okButton.setText(getString(R.string.device_connect_wifi_failure_retry));
        okButton.setTextColor(getResources().getColor(R.color.white));
        okButton.setBackground(getResources().getDrawable(R.drawable.selector_common_long_btn_fail));
    }

    public void showNormalLayout() {
        isErrorShown = false;
        errorLayout.setVisibility(View.GONE);
        normalLayout.setVisibility(View.VISIBLE);
        okButton.setText(getString(R.string.onboarding_device_add_connect_wired_device_guide_positive));
        okButton.setTextColor(getResources().getColor(R.color.white));
        okButton.setBackground(getResources().getDrawable(R.drawable.selector_common_long_btn_normal));
    }

    private void requestDeviceStatus(boolean newQRcode) {
        // Public-cloud and private logins use different request calls, and the private one takes
        // an extra argument of 60. A positive result is a request id and shows the loading
        // indicator until the matching event dismisses it. Any other result is turned into an
        // error toast, and no event is awaited.
        requestId = appContext.isPublicCloudLogin()
                ? appContext.onboardReqGetDeviceStatus(VmsUtils.getCurrentProjectId(),
                onboardingId)
                : appContext.onboardPriReqGetDeviceStatus(VmsUtils.getCurrentProjectId(),
                onboardingId, 60);
        if (requestId > 0) {
            showLoading(null);
        } else {
            showToast(appContext.getErrorMessage(requestId));
        }
    }

    private void handleDeviceStatusEvent(VMSAppEvent.AppEvent event) {
        String resultMsg = new String(event.buffer);
        boolean oldQRCode = BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd().oldQRcode;
        // A param0 of 0 means the request succeeded. The first value from onboardOnGetDeviceStatus
        // must then also be nonzero, otherwise the error layout is shown just as for a failed
        // request.
        if (event.param0 == 0) {
            int[] arrayState = appContext.onboardOnGetDeviceStatus();
            if (arrayState[0] == 0) {
                showErrorLayout();
                return;
            }
            // Marks the shared bean for direct adding before SmartConfigAddingActivity starts.
            BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd().directAdd = true;
            if (!appContext.isPublicCloudLogin()) {
                // Only for private logins, the port of the device found by discovery replaces the
                // bean's port. If nothing was discovered, the existing port is kept.
                DeviceBeanFromOnvif deviceBeanFromOnvif = appContext.devGetDiscoverDevice();
                if (deviceBeanFromOnvif != null) {
                    BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd().devPort = deviceBeanFromOnvif.getPort();
                }
            }
            SmartConfigAddingActivity.launch(getActivity(), onboardingId);
        } else {
            showErrorLayout();
        }
    }

    private void restartConnectCheck() {
        // Switches back to the normal layout first, so a retry hides the previous error while the
        // new request is pending.
        showNormalLayout();
        requestDeviceStatus(!BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd().oldQRcode);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData. Without it the handler would keep receiving
        // events after the fragment is gone.
        appContext.unregisterEventListener(eventHandler);
    }
}
