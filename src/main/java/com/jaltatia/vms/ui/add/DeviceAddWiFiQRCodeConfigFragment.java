/*
 * Shows a QR code holding the Wi-Fi credentials for a device to scan, while a 90-second
 * smart-config request waits for that device to report in. initData, run from onCreate, takes the
 * SSID and password from the host DeviceAddGenerateWiFiQRCodeActivity, registers the event handler
 * and starts the request. The handler sets a result on the host and finishes it once the matching
 * event reports success. initView builds the QR content with either two or four fields, fills the
 * four tip rows and sets up the host's title bar, whose right icon opens the tip fragment.
 */
package com.jaltatia.vms.ui.add;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltatia.vms.R;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.common.TitleBar;
import com.jaltatia.vms.core.VMSAppContext;
import com.jaltatia.vms.util.VmsUtils;
import com.jaltatia.foundation.DisplayUtils;

public class DeviceAddWiFiQRCodeConfigFragment extends DeviceAddBaseFragment implements View.OnClickListener {
    public static final String TAG = DeviceAddWiFiQRCodeConfigFragment.class.getSimpleName();

    private ImageView qrCodeImage;
    private TextView finishButton;

    /**
     * Host activity cast in initData; this fragment works only inside
     * DeviceAddGenerateWiFiQRCodeActivity.
     */
    private DeviceAddGenerateWiFiQRCodeActivity activity;
    private VMSAppContext appContext;

    /**
     * Id of the smart-config request; the event handler compares incoming event ids against it.
     */
    private int requestId;

    private TitleBar titleBar;


    public static DeviceAddWiFiQRCodeConfigFragment newInstance() {

        Bundle args = new Bundle();

        DeviceAddWiFiQRCodeConfigFragment fragment = new DeviceAddWiFiQRCodeConfigFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    public android.animation.Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // Fades in on entry; exit uses the default transition because null is returned.
        if (enter) {
            return ObjectAnimator.ofFloat(this, "alpha", 0f, 1f).setDuration(300L);
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_add_qrcode_config, container, false);
        initView(view);
        return view;
    }

    public void initData() {
        activity = (DeviceAddGenerateWiFiQRCodeActivity) getActivity();

        appContext = VMSApplication.instance.getAppContext();
        appContext.registerEventListener(eventHandler);
        String projectID = VmsUtils.getCurrentProjectId();
        // Started in onCreate, before any view exists, and left running until the matching event
        // arrives; onDestroy only unregisters the listener.
        requestId = appContext.onboardReqSmartConfig(projectID, activity.getWifiSsid(), activity.getWifiPassword(), 90);
    }

    public void initView(View view) {
        titleBar = ((DeviceAddGenerateWiFiQRCodeActivity) getActivity()).getTitleBar();
        titleBar.setVisibility(View.VISIBLE);
        ((DeviceAddGenerateWiFiQRCodeActivity) getActivity()).initTitleBar(titleBar);
        titleBar.updateLeftImage(R.drawable.selector_titlebar_back_light, this);
        titleBar.updateRightImage(R.drawable.device_add_tips_light, this);

        LinearLayout qrCodeLayout = view.findViewById(R.id.wifi_qrcode_image_layout);

        qrCodeImage = view.findViewById(R.id.device_add_wifi_generate_qrcode_iv);
        String content = "";
        // The simple form carries only SSID and password; otherwise BSSID and auth type are added.
        if (DisplayUtils.useSimpleWifiQrCode(getActivity())) {
            content = buildQRCodeContent(activity.getWifiSsid(), activity.getWifiPassword());
        } else {
            content = buildQRCodeContent(activity.getWifiSsid(), activity.getWifiPassword(),
                    activity.getWifiBssid(), String.valueOf(activity.getWifiAuth()));
        }
        // Rendered at 800 by 800 pixels; the displayed size is set by the square-layout step
        // below.
        qrCodeImage.setImageBitmap(VmsUtils.createQrCode(content, 800, 800, Color.WHITE));

        finishButton = view.findViewById(R.id.device_add_wifi_config_finish_btn);
        finishButton.setOnClickListener(this);

        // The two arrays are parallel, so entry i of each pairs a tip row with its string.
        int[] tipLayoutIds = {R.id.device_add_qrcode_config_tip1_view,
                R.id.device_add_qrcode_config_tip2_view,
                R.id.device_add_qrcode_config_tip3_view,
                R.id.device_add_qrcode_config_tip4_view};
        int[] tipContentIds = {R.string.device_add_wifi_qrcode_config_tip1,
                R.string.device_add_wifi_qrcode_config_tip2,
                R.string.device_add_wifi_qrcode_config_tip3,
                R.string.device_add_wifi_qrcode_config_tip4};
        int tipLength = tipLayoutIds.length;
        for (int i = 0; i < tipLength; i++) {
            TextView tipTextView = view.findViewById(tipLayoutIds[i])
                    .findViewById(R.id.device_add_wifi_qrcode_config_tip_tv);
            tipTextView.setText(tipContentIds[i]);
        }

        // keep the QR code image square
        view.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams qrCodeImageParams = (LinearLayout.LayoutParams) qrCodeImage.getLayoutParams();
                qrCodeImageParams.height = qrCodeImage.getMeasuredWidth();
                qrCodeImage.setLayoutParams(qrCodeImageParams);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_back_iv:
                getActivity().finish();
                break;
            case R.id.device_add_wifi_config_finish_btn:
                // Moves on to the adding screen without waiting for the smart-config event.
                SmartConfigAddingActivity.launchNewTask(getActivity());
                break;
            case R.id.title_bar_right_iv:
                ((DeviceAddGenerateWiFiQRCodeActivity) getActivity()).showTipFragment();
                break;
        }
    }

    private VMSAppEvent.AppEventHandler eventHandler = new VMSAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(VMSAppEvent.AppEvent event) {
            if (requestId == event.id) {
                // Only success, param0 0, ends the flow; other results for this request are
                // ignored.
                if (event.param0 == 0) {
                    getActivity().setResult(50502);
                    getActivity().finish();
                }
            }
        }
    };

    /**
     * Joins the fields with CRLF; for example SSID Home and password pw give "Home\r\npw".
     */
    private String buildQRCodeContent(String SSID, String password) {
        String result = SSID + "\r\n" + password;
        return result;
    }

    /**
     * Same CRLF format with four fields in order: SSID, password, BSSID, auth type.
     */
    private String buildQRCodeContent(String SSID, String password, String BSSID, String authType) {
        String result = SSID + "\r\n" + password + "\r\n" + BSSID + "\r\n" + authType;
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so events after destruction no longer call getActivity on a detached
        // fragment.
        appContext.unregisterEventListener(eventHandler);
    }
}
