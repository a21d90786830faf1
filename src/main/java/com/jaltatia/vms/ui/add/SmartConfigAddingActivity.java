/*
 * Drives the device-adding progress screen of the smart-config flow. onCreate builds a
 * DeviceOnboardPresenter with this activity as its callback target, then either starts adding
 * right away or calls retry. The presenter reports each stage through the callbacks overridden
 * here, which toggle three inline error views. On a warning, an ONVIF find or a step-progress
 * report, the activity waits 1500 ms, stops the presenter and opens the password screen. Taps on
 * the error links and results under request codes 502 and 512 restart the presenter at a chosen
 * step. Every path reads and writes deviceBeanForAdd, the add-device bean held by
 * BaseAddDeviceProducer.
 */
package com.jaltatia.vms.ui.add;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltatia.foundation.Logger;
import com.jaltatia.foundation.ViewUtils;
import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.vms.R;
import com.jaltatia.vms.bean.DeviceBeanFromOnvif;
import com.jaltatia.vms.common.CommonWithPicEditTextDialog;
import com.jaltatia.vms.producer.BaseAddDeviceProducer;
import com.jaltatia.vms.ui.add.password.AddQrcodeDevEnterPwdActivity;

public class SmartConfigAddingActivity extends SmartConfigStepThreeActivity {

    private static final String TAG = SmartConfigAddingActivity.class.getSimpleName();
    private TextView wifiSuccessErrorTv;
    private TextView voiceErrorTv;
    private LinearLayout wifiErrorLedLayout;
    private TextView connectWifiFailForLedTv;
    private TextView connectWifiFailTv;
    private TextView connectWifiOkTv;
    /**
     * This is the singleton's bean, fetched once in initData. The devPort and devPwd written to it
     * are what later restarts pass back to the presenter.
     */
    protected BaseAddDeviceProducer.DeviceBeanForAddUI deviceBeanForAdd;
    /**
     * Set true when the server config is sent and false when sending fails. The wifi-success error
     * link uses it to choose between adding the device and resending the config.
     */
    private boolean retrying = false;

    private void showConnectFailDialog() {
        TipsDialog dialog = TipsDialog.newInstance(getString(R.string.device_add_failure), getString(R.string.device_add_smartconfig_add_error), false, false)
                .setButtonText(1, getString(R.string.device_add_smartconfig_enter_port))
                .setButtonText(2, getString(R.string.common_known))
                .setSelectListener(new TipsDialog.SelectListener() {
                    @Override
                    public void onSelect(int which, TipsDialog dialog) {
                        dialog.dismiss();
                        // Button 1 opens the port input dialog; any other choice only closes this
                        // dialog.
                        if (which == 1) {
                            showPortInputDialog();
                        }
                    }
                });
        dialog.show(getSupportFragmentManager(), TAG);
    }

    private void goToSmartConfigGuide() {
        presenter.stopAll();
        AddDeviceBySmartConfigActivity.startClearTop(this);
    }

    private void initWifiSuccessErrorView() {
        wifiSuccessErrorTv = findViewById(R.id.device_add_wifi_success_add_error);
        ViewUtils.setClickListener(this, new View[]{wifiSuccessErrorTv});
        wifiSuccessErrorTv.setVisibility(View.GONE);
    }

    private void initVoiceErrorView() {
        voiceErrorTv = findViewById(R.id.device_add_voice_error_tv);
        ViewUtils.setClickListener(this, new View[]{voiceErrorTv});
        voiceErrorTv.setVisibility(View.GONE);
    }

    private void initConnectWifiErrorViews() {
        wifiErrorLedLayout = findViewById(R.id.connect_wifi_error_led_layout);
        connectWifiFailForLedTv = findViewById(R.id.connect_wifi_fail_for_led_tv);
        connectWifiFailTv = findViewById(R.id.connect_wifi_fail_tv);
        connectWifiOkTv = findViewById(R.id.connect_wifi_ok_tv);
        ViewUtils.setClickListener(this, new View[]{connectWifiFailTv, connectWifiOkTv});
        wifiErrorLedLayout.setVisibility(View.GONE);
    }

    private void showPortInputDialog() {
        CommonWithPicEditTextDialog dialog = CommonWithPicEditTextDialog.newInstance(getString(R.string.device_add_offline_modify_local_port), true, false, 1)
                .setConfirmListener(new CommonWithPicEditTextDialog.ConfirmListener() {
                    @Override
                    public void onConfirmClicked(CommonWithPicEditTextDialog dialog) {
                        dialog.dismiss();
                        String portStr = dialog.getEditText().getClearEditText().getText().toString();
                        int port;
                        // An empty entry falls back to port 80, so a blank field gives 80 and
                        // "8080" gives 8080. A non-numeric entry makes Integer.valueOf throw
                        // NumberFormatException.
                        if (!portStr.equals("")) {
                            port = Integer.valueOf(portStr);
                        } else {
                            port = 80;
                        }
                        // The port is stored on the shared bean before connecting, so the
                        // error-link retry and the 502 result reuse it.
                        deviceBeanForAdd.devPort = port;
                        connectDevice(port, "DEFAULT_DEVICE_PASSWORD");
                    }
                });
        dialog.show(getSupportFragmentManager(), TAG);
    }

    private void connectDevice(int port, String pwd) {
        // Public cloud logins go straight to adding the device; other logins send the server
        // config first.
        if (appContext.isPublicCloudLogin()) {
            presenter.startDeviceAdd(port, pwd);
        } else {
            presenter.startSendServerConfig(port, pwd);
        }
    }

    private void goToDeviceAddSuccess(String s) {
        // stopAll runs before every screen change in this class, including the delayed hand-offs
        // below.
        presenter.stopAll();
        DeviceAddNavigationKt.openDeviceAddSuccess(this, s, listType);
    }

    private void updateProgress(int type) {
        presenter.stopAll();
        DeviceConnectWifiFailActivity.start(this, type);
    }

    @Override
    public void onConnectWifiSuccess() {
        voiceErrorTv.setVisibility(View.GONE);
        if (!appContext.isPublicCloudLogin()) {
            // Private cloud logins leave for DeviceAddSelectServerParamsActivity without calling
            // super, so only public cloud logins continue through the base class.
            DeviceAddSelectServerParamsActivity.start(SmartConfigAddingActivity.this);
        } else {
            super.onConnectWifiSuccess();
        }
    }

    @Override
    public void onDeviceAddFailed() {
        super.onDeviceAddFailed();
        // listType 0 shows the inline retry link; any other list type shows the failure dialog
        // with the port option.
        if (listType == 0) {
            wifiSuccessErrorTv.setVisibility(View.VISIBLE);
        } else {
            showConnectFailDialog();
        }
    }

    @Override
    protected void initData() {
        super.initData();
        // listType defaults to -1 when the extra is missing, as with launchNewTask. It is read
        // only here, so onNewIntent keeps the earlier value.
        listType = getIntent().getIntExtra("list_type", -1);
        // A first run sets connectWifiTime to 90; onNewIntent lowers it to 30.
        BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd().connectWifiTime = 90;
        // The presenter is created here because the start logic in onCreate uses it right after
        // this method.
        presenter = new DeviceOnboardPresenter(this, listType, this);
        deviceBeanForAdd = BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd();
    }

    @Override
    public void onSendServerConfigStart() {
        super.onSendServerConfigStart();
        wifiSuccessErrorTv.setVisibility(View.GONE);
    }

    @Override
    protected void initViews() {
        super.initViews();
        initConnectWifiErrorViews();
        initVoiceErrorView();
        initWifiSuccessErrorView();
    }

    @Override
    public void onDeviceAddStart() {
        super.onDeviceAddStart();
        wifiSuccessErrorTv.setVisibility(View.GONE);
    }

    @Override
    public void onConnectWifiStart() {
        super.onConnectWifiStart();
        wifiErrorLedLayout.setVisibility(View.GONE);
        // The voice hint shows when voiceSupport is -1 or 1 and stays hidden for 0 or any other
        // value.
        voiceErrorTv.setVisibility(
                deviceBeanForAdd.voiceSupport == -1 || deviceBeanForAdd.voiceSupport == 1
                        ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onSendServerConfigFailed() {
        super.onSendServerConfigFailed();
        retrying = false;
        wifiSuccessErrorTv.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSendServerConfigSuccess(String devId) {
        super.onSendServerConfigSuccess(devId);
        retrying = true;
    }

    @Override
    public void onWarning(String devId) {
        // A destroyed activity returns here, so no delayed task is posted.
        if (this.isDestroyed()) {
            return;
        }
        if (deviceAddAnimator != null && deviceAddAnimator.isRunning()) {
            deviceAddAnimator.end();
        }
        // The task checks isDestroyed again because the activity can be destroyed during the 1500
        // ms wait before it runs.
        progressBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isDestroyed()) {
                    return;
                }
                presenter.stopAll();
                AddQrcodeDevEnterPwdActivity.startWithDeviceId(SmartConfigAddingActivity.this, devId, 1, true);
            }
        }, 1500);
    }

    @Override
    public void onDeviceAddSuccess(String devId) {
        super.onDeviceAddSuccess(devId);
        goToDeviceAddSuccess(devId);
    }

    @Override
    public void onConnectWifiFailed(int errCode) {
        voiceErrorTv.setVisibility(View.GONE);
        // listType 1 skips the LED help and goes straight to failure screen type 0, and so does a
        // device with ledSupport 0. Otherwise the LED layout stays visible, with its texts taken
        // from smartConfigStepThreeResource.
        if (listType == 1) {
            updateProgress(0);
        } else {
            super.onConnectWifiFailed(errCode);
            BaseAddDeviceProducer.getInstance().showDrawableRes(serverConfigImage, smartConfigStepThreeResource.connectWifiFailDrawable);
            wifiErrorLedLayout.setVisibility(View.VISIBLE);
            if (deviceBeanForAdd.ledSupport == 0) {
                updateProgress(0);
            } else {
                connectWifiFailForLedTv.setText(smartConfigStepThreeResource.connectWifiFailForLedTv);
                connectWifiFailTv.setText(smartConfigStepThreeResource.ledWifiFailTv);
                connectWifiOkTv.setText(smartConfigStepThreeResource.lefWifiSuccessTv);
            }
        }
    }

    @Override
    public void onWifiStepProgress(int remainingTime) {
        // This ends the server-config animation, not the device-add one that onStepProgress ends.
        // It then runs the same delayed hand-off to the password screen with the remaining time.
        if (sendServerConfigAnimator != null && sendServerConfigAnimator.isRunning()) {
            sendServerConfigAnimator.end();
        }
        progressBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isDestroyed()) {
                    return;
                }
                presenter.stopAll();
                AddQrcodeDevEnterPwdActivity.startWithRemainTime(SmartConfigAddingActivity.this, remainingTime, listType);
            }
        }, 1500);
    }

    @Override
    public void onStepProgress(int remainingTime) {
        if (deviceAddAnimator != null && deviceAddAnimator.isRunning()) {
            deviceAddAnimator.end();
        }
        progressBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isDestroyed()) {
                    return;
                }
                presenter.stopAll();
                AddQrcodeDevEnterPwdActivity.startWithRemainTime(SmartConfigAddingActivity.this, remainingTime, listType);
            }
        }, 1500);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.log(TAG, "ActivityResult");
        // Only result code 1 is acted on; any other result code does nothing here.
        switch (requestCode) {
            case 502:
                if (resultCode == 1) {
                    // The entered password replaces devPwd, so a later tap on the wifi-success
                    // error link sends it again.
                    String dstPassword = data.getStringExtra("extra_dev_password_input");
                    boolean needSendWifiInfo = data.getBooleanExtra("extra_dev_password_activate", false);
                    deviceBeanForAdd.devPwd = dstPassword;
                    // A public cloud login adds the device at once. A private login asking to send
                    // wifi info also adds at once under an NBS subsystem login and otherwise sends
                    // the server config, which is also the route when no wifi info is needed.
                    if (appContext.isPublicCloudLogin()) {
                        presenter.startDeviceAdd(deviceBeanForAdd.devPort, dstPassword);
                    } else if (needSendWifiInfo) {
                        if (appContext.isNBSSubSystemLogin()) {
                            presenter.startDeviceAdd(deviceBeanForAdd.devPort, dstPassword);
                        } else {
                            presenter.startSendServerConfig(deviceBeanForAdd.devPort, dstPassword);
                        }
                    } else {
                        presenter.startSendServerConfig(deviceBeanForAdd.devPort, dstPassword);
                    }
                }
                break;
            case 512:
                if (resultCode == 1) {
                    // An NBS subsystem login resumes at the server config step, and other logins
                    // restart from connecting to Wi-Fi. Both use the default password literal.
                    if (appContext.isNBSSubSystemLogin()) {
                        presenter.startSendServerConfig(deviceBeanForAdd.devPort, "DEFAULT_DEVICE_PASSWORD");
                    } else {
                        presenter.startConnectWifi(deviceBeanForAdd.devPort, "DEFAULT_DEVICE_PASSWORD");
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not call super, so showThreeErrorBackDialog(false) takes over the back key.
        showThreeErrorBackDialog(false);
    }

    @Override
    public void onClick(View view) {
        // super.onClick runs first so the base class still handles its own controls.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.device_add_voice_error_tv:
                goToSmartConfigGuide();
                break;
            case R.id.connect_wifi_fail_tv:
                // The two links pass complementary types (0 the device is not on the Wi-Fi, 1 it
                // is but was not added): with addFailReason 0, "fail" passes 0 and "ok" passes 1.
                updateProgress(smartConfigStepThreeResource.addFailReason);
                break;
            case R.id.connect_wifi_ok_tv:
                updateProgress(1 - smartConfigStepThreeResource.addFailReason);
                break;
            case R.id.device_add_wifi_success_add_error:
                // A public cloud login, or a private login whose server config already succeeded,
                // retries adding the device. Otherwise the server config is sent again. Every
                // branch uses the stored port and password.
                if (appContext.isPublicCloudLogin()) {
                    presenter.startDeviceAdd(deviceBeanForAdd.devPort, deviceBeanForAdd.devPwd);
                } else if (retrying) {
                    presenter.startDeviceAdd(deviceBeanForAdd.devPort, deviceBeanForAdd.devPwd);
                } else {
                    presenter.startSendServerConfig(deviceBeanForAdd.devPort, deviceBeanForAdd.devPwd);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run before anything touches the presenter or the bean. initViews must run
        // after setContentView, because its lookups need the inflated layout.
        initData();
        setContentView(R.layout.activity_smartconfig_adding);
        initViews();
        // A directAdd bean skips the normal run. Public cloud adds with the default password, and
        // private cloud opens DeviceAddSelectServerParamsActivity. Otherwise presenter.retry()
        // starts the presenter.
        if (deviceBeanForAdd.directAdd) {
            if (appContext.isPublicCloudLogin()) {
                presenter.startDeviceAdd(deviceBeanForAdd.devPort, "DEFAULT_DEVICE_PASSWORD");
            } else {
                DeviceAddSelectServerParamsActivity.start(SmartConfigAddingActivity.this);
            }
        } else {
            presenter.retry();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // presenter.cancel() runs on every destroy, pairing with the presenter created in
        // initData.
        presenter.cancel();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, but listType is not read again because
        // initData runs only in onCreate.
        setIntent(intent);
        // The shared bean is marked as a retry with connectWifiTime 30 before the presenter
        // restarts.
        BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd().retry = true;
        BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd().connectWifiTime = 30;
        presenter.retry();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onOnvifDeviceFound(DeviceBeanFromOnvif deviceBeanFromOnvif) {
        if (this.isDestroyed()) {
            return;
        }
        if (deviceAddAnimator != null && deviceAddAnimator.isRunning()) {
            deviceAddAnimator.end();
        }
        // ONVIF finds use the same delayed hand-off, opening the password screen with the found
        // bean and the value 2.
        progressBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isDestroyed()) {
                    return;
                }
                presenter.stopAll();
                AddQrcodeDevEnterPwdActivity.startWithOnvif(SmartConfigAddingActivity.this, deviceBeanFromOnvif, 2, true);
            }
        }, 1500);
    }

    /**
     * This is the only launcher that sets list_type.
     */
    public static void launch(Activity activity, int listType) {
        Intent intent = new Intent(activity, SmartConfigAddingActivity.class);
        intent.putExtra("list_type", listType);
        activity.startActivity(intent);
    }

    public static void launchNewTask(Activity activity) {
        Intent intent = new Intent(activity, SmartConfigAddingActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a running instance, which then receives onNewIntent
        // instead of onCreate.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

}
