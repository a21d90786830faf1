/*
 * Runs the SoftAP device-adding screen. It reads the target Wi-Fi and the device's own Wi-Fi from
 * the launching intent and hands them to an ApDeviceAddPresenter, which initViews starts. The
 * presenter reports back through the Start, Success and Failed callbacks, which swap between the
 * adding layout and the error layout and keep the last failure code in state. Wi-Fi connect
 * failures each reveal their own error panel, and a wrong-password failure asks for a new one. The
 * retry button, the fail button and the 502 result then carry on with either device add or
 * server-config sending, passing devPassword, depending on the kind of login.
 */
package com.jaltatia.vms.ui.add;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;

import com.jaltatia.foundation.DisplayUtils;
import app.device.utils.TPWifiManager;
import com.jaltatia.foundation.ViewUtils;

import com.jaltatia.foundation.bean.TPWifiScanResult;
import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.foundation.input.TPCommonEditText;
import com.jaltatia.foundation.input.TPCommonEditTextCombine;
import com.jaltatia.foundation.input.TPEditTextValidator;
import com.jaltatia.vms.R;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.bean.DeviceBeanFromOnvif;
import com.jaltatia.vms.common.TitleBar;
import com.jaltatia.vms.producer.BaseAddDeviceProducer;
import com.jaltatia.vms.ui.add.password.AddQrcodeDevEnterPwdActivity;
import com.jaltatia.vms.util.VmsUtils;

import java.util.Locale;

public class SoftApAddingActivity extends SmartConfigStepThreeActivity {

    private RelativeLayout errorTipLayout;

    private TextView tip1Text;
    private TextView tip2Text;
    private TextView tip3Text;
    private ClickableSpan retrySpan;
    private ClickableSpan helpSpan;

    private LinearLayout addingLayout;
    private LinearLayout errorLayout;
    private LinearLayout sendErrorLayout;
    private ConstraintLayout dhcpErrorLayout;
    private LinearLayout passwordErrorLayout;
    private LinearLayout passwordEnterLayout;
    private RelativeLayout normalLayout;

    private TPCommonEditTextCombine passwordInput;
    private ImageView deviceImage;
    private TPWifiScanResult wifiToConnect;
    private TPWifiScanResult devWifi;

    private Button confirmButton;
    private Button retryButton;
    private Button failButton;

    /**
     * Last failure code. It is 0 at start, the error code from onConnectWifiFailed, or -6 after a
     * device-add or server-config failure; retryConnect only tests it for -5.
     */
    private int state;

    /**
     * Password passed, with port 80, to every startDeviceAdd and startSendServerConfig call in
     * this class; it is replaced by the password returned for request 502.
     */
    private String devPassword;
    /**
     * Set when server-config sending fails and cleared when it succeeds. When not on public cloud,
     * the fail button uses it to choose between resending the server config and restarting device
     * add.
     */
    private boolean passwordFailed = false;

    private static final String TAG = SoftApAddingActivity.class.getName();

    /**
     * Result of the latest validator run on the password input. It stays null until the validator
     * has run, and isPasswordValid treats null as invalid.
     */
    private TPEditTextValidator.SanityCheckResult sanityCheckResult;

    /**
     * The extra keys written here must match the ones read back in initData; both Wi-Fi results
     * travel as Serializable extras.
     */
    public static void start(Activity activity, int listType, TPWifiScanResult wifiToConnect,TPWifiScanResult devWifi) {
        Intent intent = new Intent(activity, SoftApAddingActivity.class);
        intent.putExtra("extra_list_type", listType);
        intent.putExtra("wifi_to_connect", wifiToConnect);
        intent.putExtra("dev_wifi", devWifi);
        activity.startActivity(intent);
    }

    /**
     * The fail button starts hidden and is shown only by onDeviceAddFailed and
     * onSendServerConfigFailed; it is hidden again whenever a device add or server-config send
     * starts.
     */
    private void initFailButton() {
        failButton = findViewById(R.id.softap_add_fail_btn);
        failButton.setVisibility(View.GONE);
        ViewUtils.setOnClickListener(this, new View[]{failButton});
    }

    @Override
    protected void initData() {
        super.initData();
        // Falls back to -1 when the launching intent carries no list type.
        listType = getIntent().getIntExtra("extra_list_type", -1);
        wifiToConnect = (TPWifiScanResult) getIntent().getSerializableExtra("wifi_to_connect");
        devWifi = (TPWifiScanResult) getIntent().getSerializableExtra("dev_wifi");

        state = 0;
        sanityCheckResult = null;
        // The presenter is built before any view work, because initViews calls presenter.retry and
        // the clickable spans below call into it too.
        presenter = new ApDeviceAddPresenter(listType, this, this, wifiToConnect, devWifi);
        // Tapping the retry text in the second tip reruns retryConnect; underlining is turned off
        // so only the highlight colour marks the link.
        retrySpan = new ClickableSpan() {

            @Override
            public void onClick(View view) {
                retryConnect();
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                paint.setUnderlineText(false);
            }
        };
        // Tapping the help text in the third tip opens the onboarding page with a cleared task,
        // again without an underline.
        helpSpan = new ClickableSpan() {

            @Override
            public void onClick(View view) {
                openOnBoardingPage();
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                paint.setUnderlineText(false);
            }
        };

        // Starting value kept until onActivityResult for request 502 stores the password the user
        // entered.
        devPassword = "DEVICE_PASSWORD_PLACEHOLDER";
    }

    @Override
    protected void initViews() {
        super.initViews();
        initAddingLayout();
        initSoftApViews();
        // The first attempt is started only after every view is bound, because the presenter
        // callbacks it triggers touch these views.
        presenter.retry();
    }

    private void initSoftApViews() {

        errorLayout = findViewById(R.id.error_layout);
        sendErrorLayout = findViewById(R.id.onboarding_device_add_wifi_message_send_error_layout);
        dhcpErrorLayout = findViewById(R.id.onboarding_device_add_three_error_dhcp_layout);
        passwordErrorLayout = findViewById(R.id.onboarding_device_add_three_error_password_layout);
        passwordEnterLayout = findViewById(R.id.onboarding_device_add_password_enter_layout);
        normalLayout = findViewById(R.id.device_add_softap_normal_layout);

        passwordInput = findViewById(R.id.onboard_add_password_input_edt);
        initPasswordInput();

        confirmButton = findViewById(R.id.onboarding_device_add_confirm_btn);
        // Confirm stays disabled until the password field holds text; the text listener in
        // initPasswordInput turns it on and off.
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(this);
        retryButton = findViewById(R.id.onboarding_device_add_retry_btn);
        retryButton.setOnClickListener(this);

        deviceImage = findViewById(R.id.onboard_add_device_three_iv);

        // -1 matches neither -2 nor -3, so this shows the image for the device type being added.
        updateProgress(-1);
        initTipViews();
        initTitleBar();
        initFailButton();
        // Hides the device image while the soft keyboard is up and restores it when the keyboard
        // closes, which leaves room for the password input.
        KeyboardVisibilityDetector detector = new KeyboardVisibilityDetector(this, getWindow().getDecorView()
                .findViewById(R.id.onboard_add_device_layout));

        detector.addListener(new KeyboardVisibilityDetector.KeyboardVisibilityListener() {

            @Override
            public void onKeyboardShown() {
                deviceImage.setVisibility(View.GONE);
            }

            @Override
            public void onKeyboardHidden() {
                deviceImage.setVisibility(View.VISIBLE);
            }
        });
    }

    private void initTitleBar() {
        // The title bar is looked up inside errorLayout, so this back handler and the hidden right
        // icon apply to the error screen's bar.
        TitleBar titleBar = errorLayout.findViewById(R.id.softap_title_bar);
        titleBar.setOnBackClickListener(this);
        titleBar.setRightIconVisibility(View.GONE);
    }

    private void initTipViews() {
        errorTipLayout = findViewById(R.id.device_add_softap_error_tip_layout);
        tip1Text = findViewById(R.id.device_add_softap_tip1_tv);
        tip2Text = findViewById(R.id.device_add_softap_tip2_tv);
        tip3Text = findViewById(R.id.device_add_softap_tip3_tv);
        // Fills the device Wi-Fi SSID into the first tip's format string using the default locale;
        // devWifi must be set by initData before this runs.
        tip1Text.setText(String.format(Locale.getDefault(), getString(R.string.device_add_softap_error_tip_1), devWifi.getSsid()));
        // Only the clickable part of each tip is tied to its span. LinkMovementMethod is what lets
        // a TextView deliver ClickableSpan taps, so without it the retry and help links would do
        // nothing.
        tip2Text.setText(DisplayUtils.getClickableText(retrySpan, R.string.device_add_softap_error_tip_2,R.string.device_add_softap_error_tip_2_click, this, R.color.theme_highlight_on_dark_bg, null));
        tip2Text.setMovementMethod(LinkMovementMethod.getInstance());
        tip3Text.setText(DisplayUtils.getClickableText(helpSpan, R.string.device_add_softap_error_tip_3,R.string.device_add_softap_error_tip_3_click, this, R.color.theme_highlight_on_dark_bg, null));
        tip3Text.setMovementMethod(LinkMovementMethod.getInstance());
        EditText editText = findViewById(R.id.onboarding_device_add_three_error_dhcp_et);
        editText.setText(BaseAddDeviceProducer.getInstance().getTextByResourceId(this, R.string.onboarding_device_add_three_error_dhcp));

        EditText editText2 = findViewById(R.id.guide_content_tv);
        editText2.setText(BaseAddDeviceProducer.getInstance().getTextByResourceId(this, R.string.device_add_softap_error_tip_guide_content));
    }

    private void initAddingLayout() {
        addingLayout = findViewById(R.id.adding_layout);
        TextView title = addingLayout.findViewById(R.id.device_adding_guide_title_tv);
        title.setText(R.string.onboarding_device_add_guide_title);

    }

    private void initPasswordInput() {
        passwordInput.setLeftHintIcons(R.drawable.device_add_password_nor, R.drawable.common_pwd_act,
                R.drawable.common_pwd_err, R.drawable.device_add_password_show_on);
        passwordInput.setTextWithHint((String) null, R.string.common_enter_password);
        passwordInput.setShowRealTimeErrorMsg(false);
        passwordInput.setTextChanger(new TPCommonEditText.TextChangeListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Enables confirm for any non-empty text; whether the password is valid is checked
                // only when it is submitted.
                confirmButton.setEnabled(!editable.toString().equals(""));
            }
        });
        passwordInput.setValidator(new TPEditTextValidator() {
            @Override
            public SanityCheckResult validate(TPCommonEditText editText, String input) {
                // Stores the check result in a field as well as returning it, so submitPassword
                // can read it later through isPasswordValid.
                sanityCheckResult = VMSApplication.instance.getAppContext().getDevContext().devSanityCheck(input, "key", "default_ap", "wlan");
                return sanityCheckResult;
            }
        });
        passwordInput.setEditorActionListener(new TPCommonEditTextCombine.EditorActionListener() {
            @Override
            public void onEditorAction(TextView tv, int actionId, KeyEvent keyEvent) {
                // The keyboard action submits only when confirm is enabled, that is, when the
                // field is non-empty; otherwise it just closes the keyboard.
                if (confirmButton.isEnabled()) {
                    submitPassword();
                } else {
                    DisplayUtils.hideSoftInput(SoftApAddingActivity.this);
                }
            }
        });
    }

    private void submitPassword() {
        DisplayUtils.hideSoftInputFrom(confirmButton, this);
        // The keyboard is hidden first. Only a valid password is stored on wifiToConnect and used
        // to restart the connection; an invalid one leaves everything unchanged.
        if (isPasswordValid()) {
            wifiToConnect.setPassword(passwordInput.getText());
            presenter.retry();
        }
    }

    private void retryConnect() {
        // Code -5 resumes after the Wi-Fi step with devPassword. On public cloud it goes straight
        // to device add; otherwise the sending UI is shown first and the server config is sent.
        // Any other state, including -6, restarts the whole flow through presenter.retry.
        if (state == -5) {
            if (appContext.isPublicCloudLogin()) {
                presenter.startDeviceAdd(80, devPassword);
            } else {
                onSendServerConfigStart();
                presenter.startSendServerConfig(80, devPassword);
            }
        } else {
            presenter.retry();
        }


    }

    @Override
    public void onSendServerConfigStart() {
        // Sets the server-config timeout to 60 and shows the adding layout before the base class
        // handles the start.
        sendServerConfigTimeout = 60;
        addingLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        failButton.setVisibility(View.GONE);
        super.onSendServerConfigStart();
    }

    @Override
    public void onDeviceAddStart() {
        // Device add uses the same 60 timeout and the same layout reset as server-config sending.
        sendServerConfigTimeout = 60;
        addingLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        failButton.setVisibility(View.GONE);
        super.onDeviceAddStart();
    }

    @Override
    public void onConnectWifiStart() {
        addingLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        super.onConnectWifiStart();
    }

    @Override
    public void onSendServerConfigSuccess(String deviceId) {
        // A successful send clears passwordFailed, so a later fail-button press goes back to
        // device add.
        passwordFailed = false;
        addingLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        super.onSendServerConfigSuccess(deviceId);

    }

    @Override
    public void onDeviceAddSuccess(String deviceId) {
        addingLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        super.onDeviceAddSuccess(deviceId);
        // After the base class handles success, the presenter is stopped and the device-add
        // success page is opened for this deviceId and listType.
        openFailPage(deviceId);
    }

    @Override
    public void onDeviceAddFailed() {
        // -6 marks a failure after the Wi-Fi step, so retryConnect sends it through
        // presenter.retry.
        state = -6;
        super.onDeviceAddFailed();
        failButton.setVisibility(View.VISIBLE);
        // The Wi-Fi dialog appears only when the phone is not connected to wifiToConnect.
        showConnectWifiTips();

    }

    @Override
    public void onSendServerConfigFailed() {
        passwordFailed = true;
        state = -6;
        super.onSendServerConfigFailed();
        failButton.setVisibility(View.VISIBLE);
        showConnectWifiTips();
    }

    @Override
    public void onConnectWifiSuccess() {
        addingLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);

        // If the connect animation is still running, it is ended and the progress bar is animated
        // from its current value to 100 over 1000 ms before moving on. Otherwise the flow moves on
        // at once. Moving on means device add on public cloud, or opening the server-parameter
        // selection screen otherwise.
        if (connectWifiAnimator != null && connectWifiAnimator.isRunning()) {
            connectWifiAnimator.end();
            ObjectAnimator animator = ObjectAnimator.ofInt(progressBar, "progress",
                    progressBar.getProgress(), 100);
            animator.setDuration(1000);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (appContext.isPublicCloudLogin()) {
                        onDeviceAddStart();
                    }else{
                        DeviceAddSelectServerParamsActivity.start(SoftApAddingActivity.this);
                    }
                }
            });
            animator.start();
        } else {
            if (appContext.isPublicCloudLogin()) {
                onDeviceAddStart();
            }else{
                DeviceAddSelectServerParamsActivity.start(SoftApAddingActivity.this);
            }
        }
    }

    @Override
    public void onConnectWifiFailed(int error) {
        // Presenter callbacks can arrive after the activity is destroyed, and the views must not
        // be touched then.
        if (isDestroyed()) {
            return;
        }
        addingLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        super.onConnectWifiFailed(error);
        state = error;
        // Every error panel and button is reset to its default here, so only the one chosen by the
        // switch below is showing afterwards.
        normalLayout.setVisibility(View.VISIBLE);
        errorTipLayout.setVisibility(View.GONE);
        sendErrorLayout.setVisibility(View.GONE);
        passwordErrorLayout.setVisibility(View.GONE);
        passwordEnterLayout.setVisibility(View.GONE);
        passwordInput.setVisibility(View.GONE);
        dhcpErrorLayout.setVisibility(View.GONE);
        confirmButton.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
        updateProgress(error);
        // Each error code shows its own error layout; unknown codes show the generic tips
        switch (error) {
            case -4:
                showSendError();
                break;
            case -3:
                showDhcpError();
                break;
            case -2:
                // The presenter's countdown is started and the password input is shown so the user
                // can enter a new password.
                presenter.startCountdown(4, 3);
                showPasswordInput();
                break;
            case -5:
                showErrorTip();
                showConnectWifiTips();
                break;
            default:
                showErrorTip();
                break;
        }


    }

    private void showConnectWifiTips() {
        // Button 2 opens the system Wi-Fi settings and button 1 only cancels; both dismiss the
        // dialog, which is added through a fragment transaction under TAG.
        if (!TPWifiManager.getInstance(getApplicationContext()).isConnectedTo(wifiToConnect.getSsid())) {
            TipsDialog tipsDialog = TipsDialog.newInstance(getString(R.string.device_add_connect_wifi_tips),
                    wifiToConnect.getSsid(), false, false)
                    .setButtonText(2, getString(R.string.device_add_connect_wifi_confirm))
                    .setButtonText(1, getString(R.string.device_add_cancel))
                    .setSelectListener(new TipsDialog.SelectListener() {
                        @Override
                        public void onSelect(int id, TipsDialog tipsDialog) {
                            tipsDialog.dismiss();
                            if (id == 2) {
                                DisplayUtils.openWifiSettings(SoftApAddingActivity.this);
                            }
                        }
                    });
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(tipsDialog, TAG);
            fragmentTransaction.commit();
        }

    }

    private void showDhcpError() {
        dhcpErrorLayout.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.VISIBLE);
    }

    private void showErrorTip() {
        normalLayout.setVisibility(View.GONE);
        errorTipLayout.setVisibility(View.VISIBLE);
    }

    private void showPasswordInput() {
        // Focus is requested and the keyboard opened so the user can type at once; confirm is
        // disabled again until new text is entered.
        passwordErrorLayout.setVisibility(View.VISIBLE);
        passwordEnterLayout.setVisibility(View.VISIBLE);
        passwordInput.setVisibility(View.VISIBLE);
        passwordInput.getClearEditText().setFocusable(true);
        passwordInput.getClearEditText().requestFocusFromTouch();
        DisplayUtils.showSoftInput(this);
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setEnabled(false);
    }

    private void showSendError() {
        sendErrorLayout.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.VISIBLE);
        // Besides the panel, this warns when the phone has dropped off the device's own Wi-Fi.
        if (!TPWifiManager.getInstance(getApplicationContext()).isConnectedTo(devWifi.getSsid())) {
            VmsUtils.showWifiDisconnectTips(this, TAG, devWifi.getSsid());
        }
    }

    private void openOnBoardingPage() {
        OnBoardingActivity.startClearTask(this);
    }

    private void openFailPage(String deviceId) {
        // The presenter is stopped before navigating, so no further callbacks update this screen.
        presenter.stopAll();
        DeviceAddNavigationKt.openDeviceAddSuccess(this, deviceId, listType);
    }

    @Override
    public void onOnvifDeviceFound(final DeviceBeanFromOnvif device) {
        if (isDestroyed()) {
            return;
        }
        // Ends any running device-add animation. After 1500 ms it stops the presenter and opens
        // password entry for the ONVIF device that was found.
        if (deviceAddAnimator != null && deviceAddAnimator.isRunning()) {
            deviceAddAnimator.end();
        }
        progressBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                presenter.stopAll();
                AddQrcodeDevEnterPwdActivity.startWithOnvif(SoftApAddingActivity.this, device, 2, true);
            }
        }, 1500);

    }

    private boolean isPasswordValid() {
        // Any non-negative errorCode counts as valid: 0 passes and -1 fails. A field that has
        // never been validated (null) also fails.
        return sanityCheckResult != null && sanityCheckResult.errorCode >= 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.onboarding_device_add_confirm_btn:
                submitPassword();
                break;
            case R.id.onboarding_device_add_retry_btn:
                retryConnect();
                break;
            // On public cloud the fail button always restarts device add. Otherwise it resends the
            // server config if the last send failed, and restarts device add if it did not.
            case R.id.softap_add_fail_btn:
                if (appContext.isPublicCloudLogin()) {
                    presenter.startDeviceAdd(80, devPassword);
                    onDeviceAddStart();
                } else {
                    if (passwordFailed) {
                        presenter.startSendServerConfig(80, devPassword);
                        onSendServerConfigStart();
                    } else {
                        presenter.startDeviceAdd(80, devPassword);
                        onDeviceAddStart();
                    }
                }
                break;
            case R.id.title_bar_left_back_iv:
                onBackPressed();
                break;

            default:
                break;
        }
    }

    /**
     * Uses the same 1500 ms delay as onOnvifDeviceFound but does not stop the presenter before
     * opening password entry with the remaining time.
     */
    @Override
    public void onStepProgress(final int remainTime) {
        if (isDestroyed()) {
            return;
        }
        if (deviceAddAnimator != null && deviceAddAnimator.isRunning()) {
            deviceAddAnimator.end();
        }
        progressBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                AddQrcodeDevEnterPwdActivity.startWithRemainTime(SoftApAddingActivity.this, remainTime, listType);
            }
        }, 1500);

    }

    /**
     * The parameter is the error code passed in and hides the state field. -2 and -3 show the
     * router image; for example, -4 falls through to the device-type switch.
     */
    private void updateProgress(int state) {
        // Password (-2) and DHCP (-3) errors show the router, everything else the device type's image
        if (state == -2 || state == -3) {
            deviceImage.setImageResource(R.drawable.router_120x120);
        } else {
            // devType 8, 3, 4 and 7 each have their own image, and every other type gets the
            // generic IPC image.
            switch (BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd().devType) {
                case 8:
                    deviceImage.setImageResource(R.drawable.device_add_discover_pager_120);
                    break;
                case 3:
                    deviceImage.setImageResource(R.drawable.device_add_camera_display);
                    break;
                case 4:
                    deviceImage.setImageResource(R.drawable.door_ipc);
                    break;
                case 7:
                    deviceImage.setImageResource(R.drawable.device_add_network_speaker_120);
                    break;
                default:
                    deviceImage.setImageResource(R.drawable.device_add_tips_ipc);
                    break;
            }
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // With result 1, the returned password becomes devPassword. Public cloud goes to
            // device add. Otherwise, an activation request goes to device add on NBS login and to
            // server config if not; without activation it always goes to server config. For
            // example, not public cloud, needActive true and not NBS leads to
            // startSendServerConfig.
            case 502:
                if (resultCode == 1) {
                    String password = data.getStringExtra("extra_dev_password_input");
                    boolean needActive = data.getBooleanExtra("extra_dev_password_activate", false);
                    devPassword = password;
                    if (appContext.isPublicCloudLogin()) {
                        presenter.startDeviceAdd(80, password);
                    } else if (needActive) {
                        if (appContext.isNBSSubSystemLogin()) {
                            presenter.startDeviceAdd(80, password);
                        } else {
                            presenter.startSendServerConfig(80, password);
                        }

                    } else {
                        presenter.startSendServerConfig(80, password);
                    }
                }
                break;
            // With result 1, the sending UI is shown and the presenter is released.
            case 512:
                if (resultCode == 1) {
                    onSendServerConfigStart();
                    presenter.release();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; it always shows the error-back dialog, flagged by
        // NBS login.
        showThreeErrorBackDialog(appContext.isNBSSubSystemLogin());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run before initViews because the views read devWifi, the spans and the
        // presenter that it sets up.
        initData();
        setContentView(R.layout.activity_softap_adding);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is cancelled on destroy; callbacks that still arrive are dropped by the
        // isDestroyed checks.
        presenter.cancel();
    }
}
