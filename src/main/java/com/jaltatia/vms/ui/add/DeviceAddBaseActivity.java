/*
 * Base for the device-add screens, holding the dialogs and navigation they share.
 * goToAddDeviceFlow reads the bind state, online state and device type from the device bean held
 * by the BaseAddDeviceProducer singleton, and uses them to pick the next add screen.
 * handleDeviceId asks needsPasswordSetup whether to open the password screen; otherwise
 * navigateToAddEntrance returns to an open add screen, or falls back to navigateToHome. The ONVIF
 * failure dialog leads to the port dialog, which passes its result to the onPortAndPasswordSet
 * hook. listType is handed unchanged to each add screen launched here.
 */
package com.jaltatia.vms.ui.add;

import android.text.TextUtils;
import android.view.View;

import app.device.helper.NbsNavigator;
import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.vms.R;
import com.jaltatia.vms.bean.DeviceBean;
import com.jaltatia.vms.bean.DeviceBeanFromOnvif;
import com.jaltatia.vms.bean.PushMsgBean;
import com.jaltatia.vms.bean.VMSDevice;
import com.jaltatia.vms.common.BaseActivity;
import com.jaltatia.vms.common.CommonWithPicEditTextDialog;
import com.jaltatia.vms.common.TitleBar;
import com.jaltatia.vms.producer.BaseAddDeviceProducer;
import com.jaltatia.vms.ui.common.BaseCustomLayoutDialog;
import com.jaltatia.vms.ui.common.CustomLayoutDialog;
import com.jaltatia.vms.ui.common.LayoutBinder;
import com.jaltatia.vms.ui.common.ViewHolder;
import com.jaltatia.vms.ui.main.MainActivity;
import com.jaltatia.vms.util.VmsUtils;

public class DeviceAddBaseActivity extends BaseActivity {

    /**
     * Used as the fragment-manager tag for every dialog shown by this class.
     */
    private final static String TAG = DeviceAddBaseActivity.class.getSimpleName();

    /**
     * The add-list type, forwarded to AddDeviceBySmartConfigActivity and SmartConfigAddingActivity
     * and returned by getAddType.
     */
    protected int listType;
    /**
     * Stays null until setTitleBar is called, so getTitleBar returns null before then.
     */
    private TitleBar titleBar;

    /**
     * Shows a tips dialog whose title is the service hotline text: button 2 dials that number, and
     * button 1 only closes the dialog.
     */
    public void getOrCreateLoadingDialog() {

        TipsDialog.newInstance(getString(R.string.device_add_service_hotline), "", false, false)
                .setButtonText(2, getString(R.string.device_add_call_service_hotline))
                .setButtonText(1, getString(R.string.common_cancel))
                .setSelectListener(new TipsDialog.SelectListener() {
                    @Override
                    public void onSelect(int which, TipsDialog dialog) {
                        dialog.dismiss();
                        // The dialog is dismissed before this check, so both buttons close it. The
                        // "tel:" prefix turns the hotline string into a dial URI for callPhone.
                        if (which == 2) {
                            callPhone("tel:" + getString(R.string.device_add_service_hotline));
                        }
                    }
                })
                .show(getSupportFragmentManager(), TAG);


    }

    public int getAddType() {
        return listType;
    }

    /**
     * Empty here; showPortInputDialog calls it with the port the user chose and a fixed password,
     * so subclasses override it to retry the add.
     */
    public void onPortAndPasswordSet(int port, String password) {
    }

    /**
     * Outside taps do not close this dialog, so the confirm button is the only way out, and it
     * leaves the add flow for home.
     */
    public void showArrearsDialog() {
        CustomLayoutDialog.newInstance()
                .setLayoutId(R.layout.dialog_device_add_arrears)
                .setLayoutBinder(new LayoutBinder() {

                    @Override
                    public void bindLayout(ViewHolder holder, final BaseCustomLayoutDialog dialog) {
                        holder.setText(R.id.device_add_dialog_content_tv, getString(R.string.device_add_insufficient_balance_hint));

                        holder.findView(R.id.device_add_dialog_confirm_tv).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismissDialog();
                                navigateToHome();
                            }
                        });
                    }

                }).setDimAmount(0.4f).setShowBottom(false).setWidth(270).setHeight(116).setOutCancel(false).show(getSupportFragmentManager(), TAG);
    }

    /**
     * For example, bindState 0 and onlineState 1 marks the bean for direct add and opens
     * SmartConfigAddingActivity. bindState 1 with onlineState 0 goes to smart config, and with any
     * other online state goes to the already-added screen. Any other bind state except -1 always
     * goes to smart config.
     */
    public void goToAddDeviceFlow() {
        int bindState = BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd().bindState;
        int onlineState = BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd().onlineState;
        int devType = BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd().devType;
        // -1 means no bind state is known, so the choice below uses the online state and device
        // type instead.
        if (bindState != -1) {
            switch (bindState) {
                case 0:
                    if (onlineState == 1) {
                        // Set on the shared bean before launching, so the next screen can read it
                        // from the same producer instance.
                        BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd().directAdd = true;
                        SmartConfigAddingActivity.launch(this, listType);
                    } else {
                        AddDeviceBySmartConfigActivity.start(this, listType);
                    }
                    break;
                case 1:
                    if (onlineState == 0) {
                        AddDeviceBySmartConfigActivity.start(this, listType);
                    } else {
                        DeviceAddAlreadyActivity.startWithScanFlag(this, false);
                    }
                    break;
                default:
                    AddDeviceBySmartConfigActivity.start(this, listType);
                    break;
            }
        } else {
            // For example, onlineState 0 with devType 2 goes to smart config, while devType 1 or
            // 3, or any online state other than 0, goes to the already-added screen.
            if (onlineState == 0 && devType != 1 && devType != 3) {
                AddDeviceBySmartConfigActivity.start(this, listType);
            } else {
                DeviceAddAlreadyActivity.startWithScanFlag(this, false);
            }
        }

    }

    /**
     * Chooses a home screen by the add target platform: VMS opens the main activity's message tab,
     * and anything else opens the NBS main screen. Both use the current project id.
     */
    public void navigateToHome() {
        if (DeviceAddManager.Companion.getInstance().getState() == AddTargetPlatform.Vms) {
            MainActivity.startMessageTab(this, VmsUtils.getCurrentProjectId());
        } else {
            NbsNavigator.openNbsMainWithProject(this, VmsUtils.getCurrentProjectId());
        }

    }

    /**
     * Checked in this order: a live offline-help screen wins, then an initialized entrance screen,
     * brought back with clear-top. Otherwise it falls back to home.
     */
    public void navigateToAddEntrance() {
        if (null != DeviceAddOfflineHelpTipsActivity.instance) {
            DeviceAddOfflineHelpTipsActivity.launch(this);
        } else if (null != DeviceAddEntranceActivity.instance && DeviceAddEntranceActivity.instance.isInitialized) {
            DeviceAddEntranceActivity.startClearTop(this);
        } else {
            navigateToHome();
        }
    }

    /**
     * Button 1 opens the port dialog for the same ONVIF device; button 2 only closes.
     */
    public void showOnvifAddFailureDialog(final DeviceBeanFromOnvif bean) {
        TipsDialog.newInstance(getString(R.string.device_add_failure), getString(R.string.device_add_smartconfig_add_error), false, false)
                .setButtonText(1, getString(R.string.device_add_smartconfig_enter_port))
                .setButtonText(2, getString(R.string.common_known))
                .setSelectListener(new TipsDialog.SelectListener() {
                    @Override
                    public void onSelect(int which, TipsDialog dialog) {
                        dialog.dismiss();
                        if (which == 1) {
                            showPortInputDialog(bean);
                        }
                    }
                })
                .show(getSupportFragmentManager(), TAG);
    }

    /**
     * An empty or null id goes straight home. Otherwise the device is either sent to the password
     * screen or returned to the add entrance.
     */
    public void handleDeviceId(String devId, int sdCardStatus) {
        if (TextUtils.isEmpty(devId)) {
            navigateToHome();
            return;
        }
        boolean needsPasswordSetup = needsPasswordSetup(devId);

        if (needsPasswordSetup) {
            DeviceAddPwdActivity.start(this, 2, devId, sdCardStatus);
        } else {
            navigateToAddEntrance();
        }
    }

    /**
     * On exit, isFromNbs decides the target: true goes home, and false goes back to the add
     * entrance; cancel only closes the dialog.
     */
    public void showThreeErrorBackDialog(final boolean isFromNbs) {
        TipsDialog.newInstance(getString(R.string.onboarding_device_add_three_error_back_tip),
                "",
                false, false)
                .setButtonText(2, getString(R.string.onboarding_device_add_three_error_exit))
                .setButtonText(1, getString(R.string.common_cancel))
                .setSelectListener(new TipsDialog.SelectListener() {
                    @Override
                    public void onSelect(int which, TipsDialog dialog) {
                        dialog.dismiss();
                        if (which == 2) {
                            if (isFromNbs) {
                                navigateToHome();
                            } else {
                                navigateToAddEntrance();
                            }
                        }

                    }
                })
                .show(getSupportFragmentManager(), TAG);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * True only when the device is found in the region tree, and supports media encryption or has
     * type "NVR", and its password is empty or equals the literal default string, and it does not
     * support activation. For example, an NVR with an empty password and no activation support
     * gives true.
     */
    public boolean needsPasswordSetup(String devId) {
        boolean needsPasswordSetup = false;
        VMSDevice device = getDeviceListContext().getDeviceFromRegionTree(devId);
        DeviceBean deviceBean = getDeviceListContext().devGetDeviceBeanById(devId);
        if (device != null) {
            // deviceBean is looked up separately from device, and is read here whenever device is
            // non-null.
            boolean isSystemGatewayInvolved = device.isSupportMediaEncrypt() || "NVR".equals(deviceBean.getDeviceType());

            if (isSystemGatewayInvolved) {
                boolean defaultPassword = TextUtils.isEmpty(deviceBean.getPassword()) || "YOUR_DEFAULT_DEVICE_PASSWORD".equals(deviceBean.getPassword());
                if (defaultPassword && !deviceBean.isSupportActivate()) {
                    needsPasswordSetup = true;
                }
            }
        }

        // Even when setup is needed, returns false while the offline-help screen exists, or when
        // this is already the password screen. This keeps the password screen from being launched
        // from itself.
        if (needsPasswordSetup && (null == DeviceAddOfflineHelpTipsActivity.instance) && !(this instanceof DeviceAddPwdActivity)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public TitleBar getTitleBar() {
        return titleBar;
    }

    @Override
    public boolean handleClick(PushMsgBean push) {
        return super.handleClick(push);
    }

    /**
     * Blanks every icon and text slot, registering this activity as the click listener for the
     * icon slots.
     */
    public void initTitleBar(TitleBar titleBar) {
        titleBar.setLeftIcon(0, this);
        titleBar.setRightIcon(0, this);
        titleBar.setCenterText("");
        titleBar.setLeftText("");
        titleBar.setRightExtraIcon(0, this);
        titleBar.setRightText("");
        titleBar.setRightExtraIcon(0, this);
    }

    public void setTitleBar(TitleBar titleBar) {
        this.titleBar = titleBar;
    }

    /**
     * Builds a three-line message: the prompt, the NVR or IPC label, and the device IP.
     */
    private void showPortInputDialog(final DeviceBeanFromOnvif onvif) {
        String deviceType = null;
        if (onvif.isNVR()) {
            deviceType = getString(R.string.device_add_type_nvr2);
        } else if (onvif.isIPC()) {
            deviceType = getString(R.string.device_add_type_ipc2);
        }
        String message = getString(R.string.device_add_smartconfig_enter_port)
                + "\n" + deviceType
                + "\n" + getString(R.string.device_add_ip_address) + ":" + onvif.getIp();
        CommonWithPicEditTextDialog.newInstance(message, true, false, 1).setConfirmListener(new CommonWithPicEditTextDialog.ConfirmListener() {
            @Override
            public void onConfirmClicked(CommonWithPicEditTextDialog dialog) {
                dialog.dismiss();
                String port = dialog.getEditText().getClearEditText().getText().toString();
                int portNum;
                // An empty field defaults to 80, and "8000" gives 8000. Text that is not a number
                // returns early, so the hook is never called.
                if (!port.equals("")) {
                    try {
                        portNum = Integer.valueOf(port);
                    } catch (NumberFormatException e) {
                        // The dialog was already dismissed above, so invalid input just closes it
                        // with no further action.
                        return;
                    }
                } else {
                    portNum = 80;
                }
                onPortAndPasswordSet(portNum, "YOUR_DEFAULT_DEVICE_PASSWORD");
            }
        }).show(getSupportFragmentManager(), TAG);
    }

    /**
     * Returning false tells BaseActivity not to use the light status bar style.
     */
    @Override
    protected boolean shouldUseLightStatusBar() {
        return false;
    }
}
