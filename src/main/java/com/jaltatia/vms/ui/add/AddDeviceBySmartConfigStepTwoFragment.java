/*
 * Second step of smart-config device adding: it collects the Wi-Fi network name and password the
 * device should join, then hands them on to the next screen. On every resume it checks that the
 * phone is on Wi-Fi. With location permission it also fills the network name from the current
 * connection and locks the field; without that permission the user types it. The password is
 * checked through the device sanity check, and a valid submit stores SSID, password, BSSID and
 * auth type in the shared add-device bean before opening either the voice-config screen or the
 * adding screen. Cloud events that match a pending request id can fill both fields, and they drive
 * a spinner through up to three retries.
 */
package com.jaltatia.vms.ui.add;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.foundation.input.TPCommonEditText;
import com.jaltatia.foundation.input.TPCommonEditTextCombine;
import com.jaltatia.foundation.input.TPEditTextValidator;
import com.jaltatia.vms.R;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.common.TitleBar;
import com.jaltatia.vms.core.VMSAppContext;
import com.jaltatia.vms.producer.BaseAddDeviceProducer;
import com.jaltatia.vms.util.PermissionUtils;
import com.jaltatia.foundation.DisplayUtils;
import app.device.utils.TPWifiManager;

public class AddDeviceBySmartConfigStepTwoFragment extends DeviceAddBaseFragment implements View.OnClickListener {
    public static final String TAG = AddDeviceBySmartConfigStepTwoFragment.class.getSimpleName();

    /**
     * Host activity, cast in initData; the fragment must be attached to an
     * AddDeviceBySmartConfigActivity or that cast fails.
     */
    private AddDeviceBySmartConfigActivity activity;

    private TitleBar titleBar;
    private TextView guideContentTv;
    private View wifiLine;
    private EditText ssidEdit;
    private TPCommonEditTextCombine passwordEdit;
    private Button nextStepButton;
    private ImageView chooseWifiIcon;
    private TextView tip5GTv;

    /**
     * Last result from the password validator; null means the field was empty when checked, and
     * isPasswordValid accepts null.
     */
    private TPEditTextValidator.SanityCheckResult sanityResult;

    /**
     * Password kept across view rebuilds: it is written on submit and on a successful cloud fill,
     * and setupPasswordInput puts it back into the field.
     */
    private String savedPassword;

    /**
     * Network name from the last check; if the current SSID differs on resume, the password and
     * the retry count are cleared.
     */
    private String lastSsid;
    /**
     * Failed cloud attempts so far; handleCloudEvent and showLoadingIfRetrying stop counting and
     * showing the spinner at 3.
     */
    private int retryCount;

    /**
     * Set only in initData, so a permission granted later is seen only if the fragment is created
     * again.
     */
    private boolean hasLocationPermission;
    /**
     * True when the host reports onboarding state 4 or 5; it hides the 5 GHz warning and its
     * settings link.
     */
    private boolean hide5GTip;

    private int addMode;

    /**
     * Id of the cloud request whose events this screen handles; -1 means none, and
     * showLoadingIfRetrying then shows no spinner.
     */
    private int pendingEventId = -1;

    private BaseAddDeviceProducer.DeviceBeanForAddUI deviceBean;

    private VMSAppContext appContext;

    public static AddDeviceBySmartConfigStepTwoFragment newInstance() {
        Bundle args = new Bundle();
        AddDeviceBySmartConfigStepTwoFragment fragment = new AddDeviceBySmartConfigStepTwoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onMyResume() {
        super.onMyResume();
        // Re-checks Wi-Fi each time the page comes back, for example after system Wi-Fi settings,
        // and refreshes the SSID field.
        ensureWifiConnected(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so activity, hide5GTip and the event listener are ready when
        // initView uses them.
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_device_add_smartconfig_step_two, container, false);
        initView(root);
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData; without it the app context would keep
        // delivering events to this fragment after it is destroyed.
        appContext.unregisterEventListener(appEventHandler);
    }

    public void initData() {
        activity = (AddDeviceBySmartConfigActivity) getActivity();
        sanityResult = null;
        appContext = VMSApplication.instance.getAppContext();
        appContext.registerEventListener(appEventHandler);
        savedPassword = "";
        lastSsid = "";
        retryCount = 0;
        hasLocationPermission = PermissionUtils.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        int state = activity.getOnboardingState();
        hide5GTip = state == 4 || state == 5;
        addMode = activity.getAddType();
        deviceBean = BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd();
    }

    public void initView(View root) {
        // The title bar belongs to the host activity; this fragment only sets its back icon, with
        // itself as listener so onClick handles it.
        titleBar = activity.getTitleBar();
        activity.initTitleBar(titleBar);
        titleBar.setLeftBackIcon(R.drawable.selector_titlebar_back_light, this);

        TextView guideTitleTv = root.findViewById(R.id.smartconfig_two_guide_title_tv);
        guideContentTv = root.findViewById(R.id.smartconfig_two_guide_content_tv);
        nextStepButton = root.findViewById(R.id.smartconfig_two_next_step_btn);
        nextStepButton.setOnClickListener(this);

        chooseWifiIcon = root.findViewById(R.id.device_add_to_choose_wifi_iv);
        chooseWifiIcon.setOnClickListener(this);
        wifiLine = root.findViewById(R.id.smartconfig_two_wifi_line);
        ssidEdit = root.findViewById(R.id.device_add_smartconfig_two_network_et);
        // The SSID field's underline is a separate view, so its color is switched here on focus.
        ssidEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                int color = hasFocus ? getResources().getColor(R.color.underline_edittext_underline_focus) : getResources().getColor(R.color.underline_edittext_underline_normal);
                wifiLine.setBackgroundColor(color);
            }
        });
        passwordEdit = root.findViewById(R.id.smartconfig_two_choose_pwd_edt);
        setupPasswordInput();

        root.findViewById(R.id.smartconfig_two_layout).setOnClickListener(this);

        tip5GTv = root.findViewById(R.id.smartconfig_5G_tip_tv);

        tip5GTv.setVisibility(hide5GTip ? View.GONE : View.VISIBLE);
    }

    private void setSsidEditable(boolean editable) {
        ssidEdit.setFocusable(editable);
        ssidEdit.setFocusableInTouchMode(editable);
        if (editable) {
            // Focus is requested only when the field becomes editable, so the user can type the
            // SSID at once.
            ssidEdit.requestFocus();
        }
    }

    private void updateGuideText(boolean is5GSsid) {
        // The 5 GHz warning, with a link to Wi-Fi settings, replaces the normal guide only when
        // the connection is 5 GHz and the tip is not hidden for this onboarding state.
        if (is5GSsid && !hide5GTip) {
            ClickableSpan span = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    DisplayUtils.openWifiSettings(getActivity());
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Keeps the link marked by color alone, without an underline.
                    ds.setUnderlineText(false);
                }
            };
            guideContentTv.setText(buildHighlightedSpan(span, getString(R.string.device_add_smartcongi_wifi_error_guide_content)));
            // Needed so that taps on the ClickableSpan reach its onClick.
            guideContentTv.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            guideContentTv.setText(BaseAddDeviceProducer.getInstance().getTextByResourceId(getActivity(), R.string.device_add_smartconfig_two_guide_content));
        }
    }

    /**
     * Returns true only when the phone is not on Wi-Fi, after showing a dialog whose confirm opens
     * Wi-Fi settings and whose cancel backs out of the page; callers go on only when it returns
     * false. With byPassDeniedPermission false, as from submit, it stops after the connection
     * check and leaves the fields alone.
     */
    private boolean ensureWifiConnected(boolean byPassDeniedPermission) {
        if (!DisplayUtils.isWifiConnected(getActivity())) {
            TipsDialog
                    .newInstance(getString(R.string.device_add_connect_wifi_tips), "", false, false)
                    .setButtonText(2, getString(R.string.device_add_connect_wifi_confirm))
                    .setButtonText(1, getString(R.string.device_add_cancel))
                    .setSelectListener(new TipsDialog.SelectListener() {
                        @Override
                        public void onSelect(int which, TipsDialog dialog) {
                            dialog.dismiss();
                            if (which == 2) {
                                DisplayUtils.openWifiSettings(getActivity());
                            } else {
                                getActivity().onBackPressed();
                            }
                        }
                    })
                    .show(getActivity().getSupportFragmentManager(), TAG);
            return true;
        }
        if (!byPassDeniedPermission) {
            return false;
        }
        if (!hasLocationPermission) {
            // Without location permission the SSID is not read here, so the user has to type it.
            setSsidEditable(true);
            return false;
        }
        updateGuideText(DisplayUtils.is5GWifi(getActivity()));
        // A different network than before, for example lastSsid "Home" and current "Office",
        // resets retryCount to 0 and clears the password typed for the old network.
        if (!lastSsid.equals(DisplayUtils.getWifiSsid(getActivity()))) {
            retryCount = 0;
            passwordEdit.setText("");
            showLoadingIfRetrying();
        }
        setSsidEditable(false);
        ssidEdit.setText(DisplayUtils.getWifiSsid(getActivity()));
        // Taken from the field so that the next comparison uses exactly what is shown.
        lastSsid = ssidEdit.getText().toString();
        return false;
    }

    private void showLoadingIfRetrying() {
        // The spinner shows only while fewer than three retries are used and a cloud request is
        // pending.
        if (retryCount >= 3) {
            return;
        }
        if (pendingEventId >= 0) {
            showLoading(null);
        }
    }

    /**
     * The link covers the first occurrence of the link words (a string of their own, translated
     * with the text); without them in the text, the text shows without a link.
     */
    private SpannableString buildHighlightedSpan(ClickableSpan clickSpan, String fullText) {
        return DisplayUtils.getClickableText(clickSpan, R.string.device_add_smartcongi_wifi_error_guide_content,
                R.string.device_add_smartcongi_wifi_error_guide_content_click, getActivity(),
                R.color.theme_highlight_on_dark_bg, new SpannableString(fullText));
    }

    private void setupPasswordInput() {
        passwordEdit.setVisiblePassword((String) null, R.string.device_add_network_password_tips);
        passwordEdit.setLeftHint(getString(R.string.device_add_network_password), true, R.drawable.device_add_password_show_on);
        // Fixes the left label width at 48 dp, converted to pixels for this screen.
        passwordEdit.getLeftHintTv().getLayoutParams().width = DisplayUtils.dpToPx(48, getActivity());
        passwordEdit.setEditorActionListener(new TPCommonEditTextCombine.EditorActionListener() {
            @Override
            public void onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard action submits the same way as the next-step button.
                submitWifiSettings();
            }
        });
        passwordEdit.setValidator(new TPEditTextValidator() {
            @Override
            public SanityCheckResult validate(TPCommonEditText editText, String content) {
                // Empty input clears the result instead of being checked, so an empty password
                // counts as valid and can be submitted.
                sanityResult = null;
                if (!content.equals("")) {
                    sanityResult = VMSApplication.instance.getAppContext().getDevContext().devSanityCheck(content, "key", "default_ap", "wlan");
                }
                return sanityResult;
            }
        });
        // Errors are not shown while typing; the result is only read by isPasswordValid on submit.
        passwordEdit.setShowRealTimeErrorMsg(false);
        passwordEdit.requestFocus();
        // Restores the kept password, which is empty on first show.
        passwordEdit.setText(savedPassword);
        DisplayUtils.showSoftInput((Context) getActivity());
    }

    private boolean isPasswordValid() {
        // A negative errorCode from the sanity check marks the password invalid; zero or above, or
        // no result, passes.
        return sanityResult == null || sanityResult.errorCode >= 0;
    }

    private void submitWifiSettings() {
        DisplayUtils.hideSoftInput(nextStepButton, getActivity());

        // An empty SSID stops here with a toast, before the password is even saved.
        if (TextUtils.isEmpty(ssidEdit.getText().toString())) {
            showToast(getString(R.string.device_add_smartconfig_two_wifi_not_input_tip));
            return;
        }

        // Saved before validation, so even a rejected password is restored if the view is rebuilt.
        savedPassword = passwordEdit.getText();

        // isPasswordValid runs first, so the Wi-Fi dialog can appear only for a valid password;
        // false from ensureWifiConnected means Wi-Fi is connected.
        if (isPasswordValid() && !ensureWifiConnected(false)) {
            deviceBean.wifiSSID = ssidEdit.getText().toString();
            deviceBean.wifiPwd = passwordEdit.getText();
            deviceBean.wifiBssid = DisplayUtils.getWifiBssid(getActivity());
            deviceBean.wifiAuth = TPWifiManager.getInstance(getActivity().getApplication()).getWifiAuth();

            // With audio config available, SSID and password go to the voice-config screen as
            // arguments; otherwise the adding screen starts with the add mode read in initData.
            if (BaseAddDeviceProducer.getInstance().hasAudioConfig()) {
                startVoiceConfig();
            } else {
                SmartConfigAddingActivity.launch(activity, addMode);
            }
        }
    }

    private void startVoiceConfig() {
        DeviceAddVoiceConfigActivity.start3(
                getActivity(),
                ssidEdit.getText().toString(),
                passwordEdit.getClearEditText().getText().toString(),
                0,
                activity.getAddType(),
                ((AddDeviceBySmartConfigActivity) getActivity()).getAddDeviceId(),
                activity.getOnboardingState()
        );
    }

    private void handleCloudEvent(VMSAppEvent.AppEvent event) {
        // On success (param0 zero or more) the cloud credentials fill both fields, and the SSID
        // becomes lastSsid, so a resume on that same network keeps the filled password. On
        // failure, retryCount 0, 1 and 2 keep the spinner and count up to 3, and the next failure
        // dismisses it.
        if (event.param0 >= 0) {
            // success
            dismissLoading();

            ssidEdit.setText(appContext.cloudGetWifiSsid());
            lastSsid = ssidEdit.getText().toString();
            // updateGuideText(false) always shows the normal guide, never the 5 GHz warning.
            updateGuideText(false);
            passwordEdit.setText(appContext.cloudGetWifiPassword());
            savedPassword = passwordEdit.getText();
            // Moves the cursor to the end of the filled password.
            passwordEdit.getClearEditText().setSelection(passwordEdit.getText().length());
        } else {
            // failed
            if (retryCount < 3) {
                showLoadingIfRetrying();
                retryCount++;
            } else {
                dismissLoading();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_back_iv:
                getActivity().onBackPressed();
                break;
            case R.id.smartconfig_two_next_step_btn:
                submitWifiSettings();
                break;
            case R.id.device_add_to_choose_wifi_iv:
                DisplayUtils.openWifiSettings(getActivity());
                break;
        }
    }

    private VMSAppEvent.AppEventHandler appEventHandler = new VMSAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(VMSAppEvent.AppEvent event) {
            // Only events whose id matches pendingEventId are handled; every other event delivered
            // through the app context is ignored.
            if (pendingEventId == event.id) {
                handleCloudEvent(event);
            }
        }
    };
}
