/*
 * Shows the step that asks the user to reset or restart the device being added, choosing the
 * image, guide text and button label from the bean's devType and then its ledSupport. The host is
 * AddDeviceBySmartConfigActivity, which supplies the title bar and moves the flow on through
 * showStepTwoFragment. Pressing the "already reset" button goes through a location-permission
 * sequence (tips dialog, request, denial handling) before that step is shown.
 */
package com.jaltatia.vms.ui.add;

import android.Manifest;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltatia.vms.R;
import com.jaltatia.vms.common.TitleBar;
import com.jaltatia.vms.producer.BaseAddDeviceProducer;
import com.jaltatia.vms.util.PermissionUtils;
import com.jaltatia.foundation.DisplayUtils;

import java.util.List;

public class DeviceResetFragment extends DeviceAddBaseFragment
        implements View.OnClickListener, PermissionUtils.PermissionListener {
    public static final String TAG = DeviceResetFragment.class.getSimpleName();

    private TitleBar titleBar;
    private TextView guideContentView;
    private Button alreadyResetButton;
    private ImageView commonImageView;

    /**
     * Host activity, cast in initData; initView and the permission callbacks call into it.
     */
    private AddDeviceBySmartConfigActivity activity;
    private int ledSupport;

    /**
     * Set once the user denies location permission; after that, pressing the button moves on
     * without asking again.
     */
    private boolean permissionDenied;

    /**
     * Creates the fragment with an empty arguments bundle.
     */
    public static DeviceResetFragment newInstance() {
        Bundle args = new Bundle();
        DeviceResetFragment fragment = new DeviceResetFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_reset, container, false);
        initView(view);
        return view;
    }

    /**
     * The back icon reaches this handler because initView registers this fragment through
     * updateLeftImage.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.device_reset_already_btn:
                requestLocationPermission();
                break;
            case R.id.title_bar_left_back_iv:
                getActivity().onBackPressed();
                break;
            default:
                break;
        }


    }

    /**
     * Checks the location permissions again instead of relying on the granted list, and moves on
     * only when hasPermissions passes.
     */
    @Override
    public void onPermissionGranted(List<String> granted) {
        if (PermissionUtils.hasPermissions(this
                , Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            activity.showStepTwoFragment();
        }
    }

    /**
     * Every denial sets the flag; only when never is true is the dialog pointing to system
     * settings shown.
     */
    @Override
    public void onPermissionDenied(List<String> denied, boolean never) {
        permissionDenied = true;
        if (never) {
            showSettingPermissionDialog(getString(R.string.permission_go_setting_content_location));
        }
    }

    /**
     * Runs after the user reads the tips dialog: it stores the key so the tips are not shown
     * again, then requests the permissions only if they are still missing.
     */
    @Override
    protected void onRequestPermissionTipsReaded() {
        setRequestPermissionTipsKnown("permission_tips_known_device_reset_location");
        if (!PermissionUtils.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            PermissionUtils.requestPermissions(DeviceResetFragment.this
                    , DeviceResetFragment.this
                    , Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
    }

    /**
     * Checks run in this order: if permission is held, move on; if the tips are unread, show them;
     * if permission was denied before, move on anyway; otherwise request it. Example: a first
     * press without permission shows the tips, reading them triggers the request, and a denial
     * there makes the next press go straight to step two.
     */
    private void requestLocationPermission() {
        if (PermissionUtils.hasPermissions(this
                , Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            activity.showStepTwoFragment();
        } else if (!isRequestPermissionTipsKnown("permission_tips_known_device_reset_location")) {
            showRequestPermissionTipsDialog(getString(R.string.permission_request_tips_content_location));
        } else if (permissionDenied) {
            activity.showStepTwoFragment();
        } else {
            PermissionUtils.requestPermissions(this, this
                    , Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
    }

    /**
     * Runs from onCreate, so activity is set before initView uses it; it expects
     * AddDeviceBySmartConfigActivity as the host, or the cast throws.
     */
    public void initData() {
        activity = (AddDeviceBySmartConfigActivity) getActivity();
        activity.getAddType();
        permissionDenied = false;
    }

    public void initView(View view) {
        // The title bar belongs to the host activity; the host sets it up first, and then its left
        // image is replaced with a back icon wired to this fragment.
        titleBar = activity.getTitleBar();
        activity.initTitleBar(titleBar);
        titleBar.updateLeftImage(R.drawable.selector_titlebar_back_light, this);

        guideContentView = view.findViewById(R.id.device_add_reset_guide_content);
        alreadyResetButton = view.findViewById(R.id.device_reset_already_btn);
        alreadyResetButton.setOnClickListener(this);
        commonImageView = view.findViewById(R.id.device_add_reset_common);
        TextView deviceResetTitle = view.findViewById(R.id.device_reset_guide_title);
        // ledSupport must be read before updateResetGuide, which branches on it for device types
        // other than 3 and 4.
        ledSupport = BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd().ledSupport;
        updateResetGuide();
    }

    /**
     * devType 3 and 4 get restart wording and the restart button label, with different images.
     * Other types branch on ledSupport 0, 1 or 2, and each of those sets its own guide text and
     * button label. Any other ledSupport value leaves the layout's defaults untouched.
     */
    private void updateResetGuide() {
        int devType = BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd().devType;
        switch (devType) {
            case 3:
                commonImageView.setImageResource(R.drawable.device_reset_again);
                guideContentView.setText(
                        DisplayUtils.getHighlightText(R.string.device_restart_tip,
                                R.string.device_add_smartconfig_reset_time, getActivity(), R.color.theme_highlight_on_bright_bg, null));
                alreadyResetButton.setText(getString(R.string.device_restart_already));
                break;
            case 4:
                commonImageView.setImageResource(R.drawable.reset_dooripc);
                guideContentView.setText(
                        DisplayUtils.getHighlightText(R.string.device_restart_tip,
                                R.string.device_add_smartconfig_reset_time, getActivity(), R.color.theme_highlight_on_bright_bg, null));
                alreadyResetButton.setText(getString(R.string.device_restart_already));
                break;
            default:
                switch (ledSupport) {
                    case 0:
                        commonImageView.setImageResource(R.drawable.device_reset_again);
                        guideContentView.setText(DisplayUtils.getHighlightText(R.string.device_add_smartconfig_reset_guide_content,
                                R.string.device_add_smartconfig_reset_time, getActivity(), R.color.theme_highlight_on_bright_bg, null));
                        alreadyResetButton.setText(getString(R.string.device_reset_already));
                        break;
                    case 1:
                        alreadyResetButton.setText(getString(R.string.device_add_reset_green));
                        commonImageView.setImageResource(R.drawable.device_reset_again);
                        guideContentView.setText(DisplayUtils.getHighlightText(R.string.device_add_smartconfig_reset_rg_guide_content,
                                R.string.device_add_smartconfig_reset_time, getActivity(), R.color.theme_highlight_on_bright_bg, null));
                        break;
                    case 2:
                        alreadyResetButton.setText(R.string.device_add_reset_red);
                        commonImageView.setImageResource(R.drawable.device_reset_again);
                        guideContentView.setText(DisplayUtils.getHighlightText(R.string.device_add_smartconfig_reset_red_guide_content,
                                R.string.device_add_smartconfig_reset_time, getActivity(), R.color.theme_highlight_on_bright_bg, null));
                        break;
                    default:
                        break;
                }
                break;
        }
    }
}
