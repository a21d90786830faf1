/*
 * Scans a device QR code, checks it through the app context, and for accepted codes asks
 * DeviceStatusRequester for the device's status, handing over to the host activity's add flow once
 * a matching status event arrives. onCreate runs initData, which builds the requester and starts
 * the camera permission path: the app's own tips dialog first, then the system request.
 * onCreateView then binds the views and picks the title from the cloud login and the add target.
 * showScanResult receives each decoded string and routes it by onboardCheckQRCode, sometimes
 * through decodePicture; each rejection shows a dialog or toast, after which the preview restarts.
 * The requester reports back through the DeviceAddView callbacks, and its event listener is
 * removed in onDestroy.
 */
package com.jaltatia.vms.ui.add.querystatus;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.gyf.barlibrary.ImmersionBar;
import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.vms.R;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.common.TPScanQRCodeFragment;
import com.jaltatia.vms.common.TitleBar;
import com.jaltatia.vms.core.VMSAppContext;
import com.jaltatia.vms.producer.BaseAddDeviceProducer;
import com.jaltatia.vms.ui.add.AddTargetPlatform;
import com.jaltatia.vms.ui.add.DeviceAddByTypeActivity;
import com.jaltatia.vms.ui.add.DeviceAddManager;
import com.jaltatia.vms.ui.add.DeviceAddNVRLocalTipActivity;
import com.jaltatia.vms.util.PermissionUtils;
import com.jaltatia.zxing.view.ViewfinderView;

import com.jaltatia.foundation.DisplayUtils;
import com.jaltatia.foundation.ViewUtils;

import java.util.List;

public class DeviceAddByQRCodeFragment extends TPScanQRCodeFragment implements View.OnClickListener, DeviceAddView, PermissionUtils.PermissionListener {

    /**
     * Serves as the fragment tag in the activity's replace call and as the tag of the scan error
     * dialog.
     */
    public static final String TAG = DeviceAddByQRCodeFragment.class.getSimpleName();

    private DeviceStatusPresenter presenter;
    private VMSAppContext appContext;
    /**
     * Add type read from the host activity. It is forwarded to the no-QR and device-ID screens,
     * picks the public-cloud branch in showScanResult and is handed to the requester.
     */
    private int listType;

    private RelativeLayout deviceAddLayout;
    private LinearLayout scanFailMaskLayout;
    private TextView checkPermissionTv;
    private TextView titleTv;
    private ImageView titleImageView;
    private ImageView torchImageView;
    private TitleBar titleBar;
    private TextView scanHintTv;
    private TextView deviceIdTv;
    private View bottomMarginEndView;

    private TextView pickFromAlbumTv;

    protected ImmersionBar statusBar;

    /**
     * The arguments bundle stays empty; everything this fragment needs is read from the host
     * activity in initData.
     */
    public static DeviceAddByQRCodeFragment newInstance() {
        Bundle bundle = new Bundle();
        DeviceAddByQRCodeFragment fragment = new DeviceAddByQRCodeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public void initData() {
        // The cast means this fragment only works inside DeviceAddByQrcodeActivity; this runs from
        // onCreate, before any view exists.
        listType = ((DeviceAddByQrcodeActivity) getActivity()).getAddType();
        // The requester registers its event listener in its own constructor, which is why
        // onDestroy calls unregisterListener.
        presenter = new DeviceStatusRequester(this, listType);
        appContext = VMSApplication.instance.getAppContext();
        // Without camera permission, the first visit shows the app's tips dialog; once the tips
        // are marked known under the same key, it goes straight to the system request. With
        // permission nothing is requested here.
        if (!PermissionUtils.hasPermissions(this, Manifest.permission.CAMERA)) {
            if (!isRequestPermissionTipsKnown("permission_tips_known_device_add_camera")) {
                showRequestPermissionTipsDialog(getString(R.string.permission_request_tips_content_camera));
            } else {
                PermissionUtils.requestPermissions(this, this, Manifest.permission.CAMERA);
            }
        }
    }

    @Override
    public void initView(View itemView) {

        initNoQRCodeButton(itemView);

        titleBar = itemView.findViewById(R.id.add_by_qrcode_title_bar);
        // The back image uses this fragment as its listener, and onClick handles it by the
        // title_bar_left_back_iv id.
        titleBar.setLeftImage(R.drawable.selector_titlebar_back_dark, this)
                .setDividerVisibility(View.GONE)
                .setBackgroundColor(getResources().getColor(R.color.transparent));

        scanFailMaskLayout = itemView.findViewById(R.id.device_add_scan_fail_mask_layout);

        checkPermissionTv = itemView.findViewById(R.id.check_app_permission);

        checkPermissionTv.setOnClickListener(this);

        titleImageView = itemView.findViewById(R.id.device_add_qrcode_title_iv);

        deviceIdTv = itemView.findViewById(R.id.device_add_by_qr_code_device_id_tv);
        pickFromAlbumTv = itemView.findViewById(R.id.device_add_by_qr_code_pick_from_album_tv);

        // Each bottom shortcut gets a top drawable that switches to its pressed image while
        // touched.
        deviceIdTv.setCompoundDrawablesRelativeWithIntrinsicBounds(null, getSelectorDrawable(R.drawable.device_id_dark_nor, R.drawable.device_id_dark_prs), null, null);
        pickFromAlbumTv.setCompoundDrawablesRelativeWithIntrinsicBounds(null, getSelectorDrawable(R.drawable.album_dark_nor, R.drawable.album_dark_prs), null, null);

        ViewUtils.setOnClickListener(this, deviceIdTv, pickFromAlbumTv);

        bottomMarginEndView = itemView.findViewById(R.id.device_add_by_qr_code_bottom_layout_margin_end_view);

        deviceAddLayout = itemView.findViewById(R.id.device_add_layout);

        torchImageView = itemView.findViewById(R.id.onboard_scan_qrcode_torch_iv);

        scanHintTv = itemView.findViewById(R.id.device_add_scan_hint_tv);

        titleTv = itemView.findViewById(R.id.device_add_qrcode_title_tv);
        // Public cloud always gets the standard title. Private cloud gets its own title, unless
        // the add target is NetworkSpeaker or PagerMicrophone; those switch back to the standard
        // title, show their own sample image and hide the device-ID shortcut along with its
        // spacer.
        if (appContext.isPublicCloudLogin()) {
            titleTv.setText(getString(R.string.device_add_qrcode_title));
        } else {
            titleTv.setText(getString(R.string.device_add_private_cloud_qrcode_title));
            if (DeviceAddManager.Companion.getInstance().getState() == AddTargetPlatform.NetworkSpeaker) {
                titleTv.setText(getString(R.string.device_add_qrcode_title));
                titleImageView.setImageDrawable(getResources().getDrawable(R.drawable.nbs_network_speaker_qrcode));
                deviceIdTv.setVisibility(View.GONE);
                bottomMarginEndView.setVisibility(View.GONE);
            } else if (DeviceAddManager.Companion.getInstance().getState() == AddTargetPlatform.PagerMicrophone) {
                titleTv.setText(getString(R.string.device_add_qrcode_title));
                titleImageView.setImageDrawable(getResources().getDrawable(R.drawable.nbs_pager_qrcode));
                deviceIdTv.setVisibility(View.GONE);
                bottomMarginEndView.setVisibility(View.GONE);
            }
        }

        // Sets up the immersive status bar and then moves titleBar down, so titleBar must already
        // be bound here.
        initBeepSound();
    }

    private void initNoQRCodeButton(View itemView) {
        Button startAddNoQrCodeButton = itemView.findViewById(R.id.device_add_no_qrcode_btn);
        startAddNoQrCodeButton.setText(getString(R.string.device_add_online_no_qrcode));
        startAddNoQrCodeButton.setOnClickListener(this);
        // Hidden when the producer does not support adding by type, so that flow cannot be reached
        // from this screen.
        if(!BaseAddDeviceProducer.getInstance().supportDeviceAddByType()) {
            startAddNoQrCodeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Combines a normal and a pressed image into one state-list drawable for the compound-drawable
     * slots.
     */
    private Drawable getSelectorDrawable(@DrawableRes int normalDrawableId, @DrawableRes int pressDrawableId) {
        Drawable normalDrawable = ContextCompat.getDrawable(requireContext(), normalDrawableId);
        Drawable pressDrawable = ContextCompat.getDrawable(requireContext(), pressDrawableId);
        return DisplayUtils.createStateListDrawable(normalDrawable, pressDrawable, normalDrawable, pressDrawable);
    }

    private void initBeepSound() {

        //设置沉浸式标题栏
        statusBar = ImmersionBar.with(getActivity());
        // Full-screen mode is applied only on stock Android; the transparent status bar and light
        // status font apply everywhere.
        if (DisplayUtils.isStockAndroid()) {
            statusBar.fullScreen(true);
        }
        statusBar.transparentStatusBar();
        statusBar.keyboardEnable(false, 16);
        statusBar.statusBarDarkFont(false);
        statusBar.init();
        setStatusBarPadding();

    }

    /**
     * Moves the title bar below the transparent status bar by the system status_bar_height
     * dimension. When that lookup returns 0, no margin is set, but the params are still
     * reassigned. The cast requires titleBar's parent to be a RelativeLayout.
     */
    private void setStatusBarPadding() {

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) titleBar.getLayoutParams();
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            int statusBarHeight = getResources().getDimensionPixelOffset(resourceId);
            lp.setMargins(0, statusBarHeight, 0, 0);
        }
        titleBar.setLayoutParams(lp);
    }

    @Override
    public void showError(int errorCode) {
        // Code -15 gets the scan network-error text, and any other code gets the app context's
        // message for it. In both cases the preview restarts after a delay so scanning can
        // continue.
        if (errorCode == -15) {
            showToast(getString(R.string.scan_qrcode_network_error));
        } else {
            showToast(appContext.getErrorMessage(errorCode));
        }
        restartPreviewDelayed();
    }

    @Override
    public void showLoading4() {
        showLoading(getString(R.string.scan_qrcode_loading));
    }

    @Override
    public void dismissLoading2() {
        dismissLoading();
    }

    /**
     * The requester calls this only after writing the type and status into the producer's device
     * bean, so the add flow starts with them filled in.
     */
    @Override
    public void onDeviceFound() {
        ((DeviceAddByQrcodeActivity) getActivity()).goToAddDeviceFlow();
    }

    @Override
    public void onClick(View view) {
        // The superclass handles the click first.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.title_bar_left_back_iv: {
                getActivity().onBackPressed();
                break;
            }
            case R.id.device_add_no_qrcode_btn: {
                // Both shortcut screens receive listType.
                DeviceAddByTypeActivity.start(getActivity(), listType);
                break;
            }
            case R.id.check_app_permission: {
                DisplayUtils.openAppSettings(getActivity());
                break;
            }
            case R.id.device_add_by_qr_code_device_id_tv: {
                DeviceAddByIDInputActivity.start(getActivity(), listType);
                break;
            }
            case R.id.device_add_by_qr_code_pick_from_album_tv: {
                openImagePicker();
                break;
            }
            default:
                break;
        }
    }

    // ------------ Life Cycle ---------------

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are looked up in rootView only after the superclass call returns.
        super.onCreateView(inflater, container, savedInstanceState);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // statusBar stays null if initView never ran, because it is created from there.
        if (statusBar != null) {
            statusBar.destroy();
        }
        // presenter is always set, because onCreate runs initData.
        presenter.unregisterListener();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected void onMyResume() {
        super.onMyResume();
    }

    @Override
    public void onPermissionGranted(List<String> permissions) {
        openCamera();
    }

    @Override
    public void onPermissionDenied(List<String> permissions, boolean isPermanentlyDenied) {
        // A denial, permanent or not, replaces the scanner with the permission mask and offers the
        // settings dialog; the mask's check_app_permission link opens the app settings.
        setCameraDenied(true);
        showSettingPermissionDialog(getString(R.string.permission_go_setting_content_camera));
    }

    @Override
    protected void onRequestPermissionTipsReaded() {
        // Marks the tips as seen under the key that initData checks, so later visits skip the tips
        // dialog.
        setRequestPermissionTipsKnown("permission_tips_known_device_add_camera");
        PermissionUtils.requestPermissions(this, this, Manifest.permission.CAMERA);
    }

    @Override
    protected ImageView getFlashlightButton() {
        // Looks up the same view as torchImageView again from rootView, for the superclass's torch
        // handling.
        return (ImageView) rootView.findViewById(R.id.onboard_scan_qrcode_torch_iv);
    }

    @Override
    protected TextView getFlashlightLabel() {
        return (TextView) rootView.findViewById(R.id.device_add_scan_hint_tv);
    }

    @Override
    protected void onPictureDecodeFailed() {
        showToast(getString(R.string.device_add_qrcode_recognized_result_no_device_qrcode));
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_device_add_scanqrcode, container, false);
    }

    @Override
    protected ViewfinderView createViewfinderView(View contentView) {
        viewfinderView = contentView.findViewById(R.id.viewfinder_view);
        return viewfinderView;
    }

    @Override
    protected void showScanResult(String scanResult) {
        // A code containing this fixed download address is not a device code, so it gets the error
        // dialog and is never added.
        if (scanResult.contains("wap.tplinkcloud.com.cn/appdown/ipc")) {
            resumeScanning();
            return;
        }

        // The scanned text goes into the producer's device bean before it is checked, so the later
        // steps and the requester can work from it.
        BaseAddDeviceProducer.getInstance().setDeviceBeanForAdd(scanResult, false, listType);
        this.scanResult = scanResult;
        // Result 1 goes to decodePicture. Result 2 requests status only on public cloud with
        // listType 0, opens the NVR local tip for other list types and is unsupported on private
        // cloud. Result -1 and any other value show the error dialog.
        int result = appContext.onboardCheckQRCode(scanResult);
        switch (result) {
            case 1:
                decodePicture(scanResult);
                break;
            case 2:
                if (appContext.isPublicCloudLogin()) {
                    if (listType == 0) {
                        presenter.requestDeviceStatus();
                    } else {
                        DeviceAddNVRLocalTipActivity.launch(getActivity());
                    }
                } else {
                    showNotSupportDevice();
                }
                break;
            case -1:
            default:
                resumeScanning();
                break;
        }
    }

    /**
     * Shows the scan error dialog with a single button. The camera preview restarts only when that
     * dialog is dismissed, so no further code is handled while it is open.
     */
    private void resumeScanning() {
        TipsDialog.newInstance(getString(R.string.scan_qrcode_error_title),
                getString(R.string.scan_qrcode_error_content),
                false, false)
                .setButtonText(2, getString(R.string.common_known))
                .setSelectListener(new TipsDialog.SelectListener() {
                    @Override
                    public void onSelect(int selectedId, @NonNull TipsDialog dialog) {
                        dialog.dismiss();
                        restartPreview();
                    }
                }).show(getActivity().getSupportFragmentManager(), TAG);
    }

    private void decodePicture(String scanResult) {//判断扫出来的码是否有效，是否解析到正确的信息
        boolean shouldShowIpv6Tip = false;
        // onboardSetQRCode loads the code into the app context and onboardGetDeviceTypeByQRCode
        // then reads the type back, so these two calls must stay in this order.
        int errType = appContext.onboardSetQRCode(scanResult, shouldShowIpv6Tip);
        int deviceType = appContext.onboardGetDeviceTypeByQRCode();
        if (errType == 0) {
            // For a valid code under NBS sub-system login, only types 7 and 8 continue; other
            // types get a toast and a delayed restart. Type 1 on private cloud is reported as
            // unsupported.
            if (appContext.isNBSSubSystemLogin() && deviceType != 7 && deviceType != 8) {
                showToast(getString(R.string.scan_qrcode_error_title));
                restartPreviewDelayed();
                return;
            }

            if (deviceType == 1 && !appContext.isPublicCloudLogin()) {
                showNotSupportDevice();
                return;
            }
        }
        // Only a valid code whose type the producer supports reaches the request. For example,
        // errType 0 with an unsupported type ends in the error dialog.
        if (errType == 0
                && BaseAddDeviceProducer.getInstance().supportDeviceType(deviceType)) {
            presenter.requestDeviceStatus();
        } else {
            resumeScanning();
        }
    }

    @Override
    protected void setCameraDenied(boolean cameraDenied) {
        // Denied hides the scan area, hint and torch and shows the mask. Granted shows the scan
        // area, and shows the hint and torch only when the device has a camera flash.
        if (cameraDenied) {//无权限
            scanFailMaskLayout.setVisibility(View.VISIBLE);
            deviceAddLayout.setVisibility(View.GONE);
            scanHintTv.setVisibility(View.GONE);
            torchImageView.setVisibility(View.GONE);
        } else {//权限打开
            deviceAddLayout.setVisibility(View.VISIBLE);
            if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                scanHintTv.setVisibility(View.VISIBLE);
                torchImageView.setVisibility(View.VISIBLE);
            }

            scanFailMaskLayout.setVisibility(View.GONE);

        }
    }
}
