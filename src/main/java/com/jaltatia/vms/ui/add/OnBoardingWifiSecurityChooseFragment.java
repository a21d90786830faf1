/*
 * Collects the SSID and, unless no security is selected, the password of a Wi‑Fi network typed in
 * by hand, then starts SoftApAddingActivity with them. The hosting OnBoardingActivity supplies the
 * title bar, the add type and a stored scan result. The title bar's right text acts as the save
 * button, and the two text listeners keep its enabled state in step with the fields. Each field's
 * validator caches its last sanity-check result, and submit goes ahead only when those cached
 * results are non-negative. setSecurityType must be called before the view is built, because
 * initView reads it to show or hide the password field. The tips row opens
 * OnBoardingWifiSecurityFragment, which writes the chosen type back through setSecurityType.
 */
package com.jaltatia.vms.ui.add;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jaltatia.foundation.bean.TPWifiScanResult;
import com.jaltatia.foundation.input.TPCommonEditText;
import com.jaltatia.foundation.input.TPCommonEditTextCombine;
import com.jaltatia.foundation.input.TPEditTextValidator;
import com.jaltatia.vms.R;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.common.TitleBar;
import com.jaltatia.foundation.DisplayUtils;

public class OnBoardingWifiSecurityChooseFragment extends DeviceAddBaseFragment implements View.OnClickListener
{
    private int addType;
    private TitleBar titleBar;
    private TextView tipsText;
    private RelativeLayout tipsLayout;
    private TPCommonEditTextCombine ssidEdit;
    private TPCommonEditTextCombine passwordEdit;
    /**
     * Set only by the SSID validator and cleared in initData, so it is null until that validator
     * runs for the current view.
     */
    private TPEditTextValidator.SanityCheckResult ssidCheckResult;
    private TPEditTextValidator.SanityCheckResult passwordCheckResult;

    // 保存传递回来的ssid,防止重走一遍ssid数据置空
    private String savedSsid;
    public static final String logTag = OnBoardingWifiSecurityChooseFragment.class.getSimpleName();

    /**
     * 0 means no security; initView treats any other value as WPA.
     */
    private int securityType;
    /**
     * Derived in initView from securityType (0 for none, 4 otherwise) and put into the
     * TPWifiScanResult built by submit.
     */
    private int securityFlag;

    private void setupSsidInput()
    {
        ssidEdit.setLeftHint(getString(R.string.device_add_wifi_security_choose_ssid), true,0);
        ssidEdit.setTextWithHint(null, R.string.device_add_wifi_security_choose_ssid);
        // The keyboard action submits when save is enabled; otherwise it only closes the keyboard.
        ssidEdit.setEditorActionListener(new TPCommonEditTextCombine.EditorActionListener() {
            @Override
            public void onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (titleBar.getRightText().isEnabled()) {
                    submit();
                }else {
                    DisplayUtils.hideSoftInput((Context) getActivity());
                }
            }
        });
        ssidEdit.setTextChanger(new TPCommonEditText.TextChangeListener() {
            @Override
            public void afterTextChanged(Editable content) {
                // With the password field shown, the button follows the SSID only while the
                // password is non-empty; an empty password leaves the button state unchanged. With
                // the field hidden, a non-empty SSID alone enables save.
                if(passwordEdit.getVisibility() != View.GONE){
                    if(!passwordEdit.getText().isEmpty()){
                        titleBar.getRightText().setEnabled(!content.toString().equals(""));
                    }
                }else {
                    titleBar.getRightText().setEnabled(!content.toString().equals(""));
                }
            }
        });
        ssidEdit.setValidator(new TPEditTextValidator()
        {
            @Override
            public TPEditTextValidator.SanityCheckResult validate(TPCommonEditText src, String text)
            {
                // The result is cached so that isSsidValid can read it at submit time without
                // running the check again.
                ssidCheckResult = VMSApplication.instance.getAppContext().getDevContext().devSanityCheck(text, "ssid", "connect", "onboarding");
                return ssidCheckResult;
            }
        });
    }

    private void setupPasswordInput()
    {
        passwordEdit.setLeftHint(getString(R.string.device_add_wifi_security_choose_password), true,0);
        passwordEdit.setVisiblePassword(null, R.string.device_add_wifi_security_choose_password);
        // disable real-time error message
        passwordEdit.setShowRealTimeErrorMsg(false);

        passwordEdit.setValidator(new TPEditTextValidator() {
            @Override
            public SanityCheckResult validate(TPCommonEditText src, String text)
            {
                // Cached for isPasswordValid in the same way as the SSID result.
                passwordCheckResult = VMSApplication.instance.getAppContext().getDevContext().devSanityCheck(text, "key", "default_ap", "wlan");
                return passwordCheckResult;
            }
        });
        passwordEdit.setEditorActionListener(new TPCommonEditTextCombine.EditorActionListener() {
            @Override
            public void onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (titleBar.getRightText().isEnabled()) {
                    submit();
                }else {
                    DisplayUtils.hideSoftInput((Context) getActivity());
                }
            }
        });
        passwordEdit.setTextChanger(new TPCommonEditText.TextChangeListener() {
            @Override
            public void afterTextChanged(Editable content) {
                    // Mirrors the SSID listener: save follows the password field's emptiness, but
                    // only while the SSID is non-empty.
                    if(!ssidEdit.getText().isEmpty()){
                        titleBar.getRightText().setEnabled(!content.toString().equals(""));
                    }
            }
        });
    }

    private boolean isSsidValid()
    {
        // A null result means no validation has run since initData. Negative error codes count as
        // failures; zero and above count as success.
        return ssidCheckResult != null && ssidCheckResult.errorCode >= 0;
    }

    private boolean isPasswordValid()
    {
        return passwordCheckResult != null && passwordCheckResult.errorCode >= 0;
    }

    private void submit()
    {
        titleBar.setFocusable(true);
        titleBar.requestFocusFromTouch();
        //隐藏键盘
        DisplayUtils.hideSoftInput((Context) getActivity());

        // The password check is skipped when its field is hidden. For example, securityType 0
        // hides the field, so a valid SSID alone is enough. If a check fails, nothing happens
        // beyond hiding the keyboard.
        if (isSsidValid() && (passwordEdit.getVisibility() == View.GONE || isPasswordValid()))
        {
            // security flag: none = 0, wpa = 4; security type: 0 when open, 3 otherwise
            int type = securityFlag != 0 ? 3 : 0;
            // A network typed in by hand has no scanned BSSID, so a string resource fills that
            // slot and setHidden marks the entry. The password is copied even when its field is
            // hidden.
            TPWifiScanResult scanResult = new TPWifiScanResult(ssidEdit.getText(), getString(R.string.onboarding_wifi_bssid), 0,securityFlag, type);
            scanResult.setPassword(passwordEdit.getText());
            scanResult.setHidden(true);

            // Both the typed network and the scan result previously stored on the activity are
            // handed on.
            SoftApAddingActivity.start(getActivity(),addType, scanResult, ((OnBoardingActivity) getActivity()).getWifiScanResult());
        }
    }

    /**
     * The arguments bundle stays empty; the security type arrives later through setSecurityType.
     */
    public static OnBoardingWifiSecurityChooseFragment newInstance()
    {
        Bundle args = new Bundle();

        OnBoardingWifiSecurityChooseFragment fragment = new OnBoardingWifiSecurityChooseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Clearing both cached results means a rebuilt view cannot submit until its validators run
     * again.
     */
    public void initData()
    {
        passwordCheckResult = null;
        ssidCheckResult = null;
        addType = ((OnBoardingActivity)getActivity()).getAddType();
    }

    public void initView(View view)
    {
        // The title bar belongs to the activity, so this fragment reconfigures it each time its
        // view is built; save starts disabled.
        titleBar = ((OnBoardingActivity)getActivity()).getTitleBar();

        ((OnBoardingActivity)getActivity()).initTitleBar(titleBar);
        titleBar.setLeftIcon(R.drawable.selector_titlebar_back_light, this);

        titleBar.setRightText(getString(R.string.device_add_save), this);
        titleBar.getRightText().setTextColor(getResources().getColorStateList(R.color.selector_common_titlebar_text_color));
        titleBar.getRightText().setEnabled(false);
        tipsText = view.findViewById(R.id.security_choose_tips_tv);
        tipsLayout = view.findViewById(R.id.security_choose_tips_layout);
        tipsLayout.setOnClickListener(this);
        ssidEdit = view.findViewById(R.id.security_choose_ssid_edt);
        passwordEdit = view.findViewById(R.id.security_choose_pwd_edt);

        setupSsidInput();
        setupPasswordInput();

        // Example: securityType 1 shows the password field, sets securityFlag to 4 and makes the
        // SSID keyboard action move to the next field.
        if(securityType == 0){
            passwordEdit.setVisibility(View.GONE);
            tipsText.setText(getString(R.string.device_add_wifi_security_choose_security_none));
            securityFlag = 0;
        }else {
            passwordEdit.setVisibility(View.VISIBLE);
            tipsText.setText(getString(R.string.device_add_wifi_security_choose_security_WPA));
            securityFlag = 4;
            ssidEdit.getClearEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        }
        // Focus goes to the SSID field and the keyboard is opened for it straight away.
        ssidEdit.getClearEditText().setFocusable(true);
        ssidEdit.getClearEditText().requestFocusFromTouch();

        DisplayUtils.showSoftInput((Context) getActivity());
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.title_bar_left_back_iv:
                DisplayUtils.hideSoftInput((Context) getActivity());
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.title_bar_right_tv:
                titleBar.getRightText().setFocusable(true);
                titleBar.getRightText().requestFocusFromTouch();
                submit();
                break;
            case R.id.security_choose_tips_layout:
                // The SSID is kept here so that onMyResume can put it back when this fragment
                // returns from the security screen.
                savedSsid = ssidEdit.getText();
                ((OnBoardingActivity)getActivity()).showWifiSecurityFragment();
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_wifi_security_choose, container, false);

        // initData has to run first: initView and submit rely on the cleared results and on the
        // add type it reads.
        initData();
        initView(view);
        return view;
    }

    @Override
    protected void onMyResume() {
        super.onMyResume();
        // Restores a previously saved SSID with the cursor at its end and black text.
        if(savedSsid != null){
            ssidEdit.setText(savedSsid);
            ssidEdit.getClearEditText().setSelection(savedSsid.length());
            ssidEdit.getClearEditText().setTextColor(ContextCompat.getColor(getActivity(),R.color.black));
        }
    }

    public int getSecurityType() {
        return securityType;
    }

    /**
     * Read only in initView, so a new value takes effect the next time the view is created.
     */
    public void setSecurityType(int securityType) {
        this.securityType = securityType;
    }
}
