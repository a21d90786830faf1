/*
 * Collects a device's IP address, port and password, checks them, and sends add requests through
 * the app context. It then routes each asynchronous reply to the step that sent it. The lifecycle
 * sets things up in a fixed order: onCreate loads the arguments and registers the event handler,
 * onCreateView wires the inputs, and onDestroy hands the typed values back to the host activity
 * and unregisters. Each validator stores its last result in a field, and attemptAddDevice reads
 * those fields when the user confirms. Replies are matched to requests by stored request ids. The
 * non-cloud entry points push the server configuration to the device and then query its status,
 * and a failed status query falls back to the plain add request.
 */
package com.jaltatia.vms.ui.add;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.foundation.input.TPCommonEditText;
import com.jaltatia.foundation.input.TPCommonEditTextCombine;
import com.jaltatia.foundation.input.TPEditTextValidator;
import com.jaltatia.vms.R;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.bean.DeviceBeanFromOnvif;
import com.jaltatia.vms.bean.DeviceBeenFromAdd;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.common.TitleBar;
import com.jaltatia.vms.producer.BaseAddDeviceProducer;
import com.jaltatia.vms.util.VmsUtils;
import com.jaltatia.foundation.DisplayUtils;

public class DeviceAddByDeviceDetailInputFragment extends DeviceAddBaseFragment implements View.OnClickListener {

    private final static String                                     TAG                         = DeviceAddByDeviceDetailInputFragment.class.getSimpleName();
    private static final String EXTRA_IP = "ip";
    private static final String EXTRA_PORT = "port";
    private static final String EXTRA_PASSWORD = "pwd";
    private static final String EXTRA_DEVICE_TYPE = "device_type";


    private TitleBar                                                titleBar;
    private Button confirmButton;
    private TPCommonEditTextCombine ipInput;
    private TPCommonEditTextCombine portInput;
    private TPCommonEditTextCombine passwordInput;
    private TPCommonEditTextCombine adminInput;

    private ScrollView              scrollView;
    private View                    emptyView;

    /**
     * Latest validator results. A null value means the field has not been validated since
     * initData. isIpValid treats null as invalid, while isPortValid and isPasswordValid treat it
     * as valid.
     */
    private TPEditTextValidator.SanityCheckResult ipCheckResult;
    /**
     * Recomputed on every confirm attempt from the three stored check results. A later step can
     * only clear it, never set it back to true.
     */
    private boolean                 inputValid;
    private TPEditTextValidator.SanityCheckResult portCheckResult;
    private TPEditTextValidator.SanityCheckResult passwordCheckResult;

    /**
     * Ids returned by the app context for each outstanding request. appEventHandler compares every
     * incoming event id against these fields to decide which step the reply belongs to.
     */
    private int addDeviceRequestId;

    private int sendServerConfigRequestId;
    private int serverListRequestId;
    private int deviceStatusRequestId;
    /**
     * Port and password that are actually sent. They are fixed at confirm time or by
     * addDeviceWithCredentials, and the later server-config calls reuse them.
     */
    private int port;
    private String password;

    private int deviceType;



    @Override
    protected boolean isImmersionEnabled() {
        return true;
    }

    private void initIpInput() {
        ipInput.setLeftHint(getString(R.string.device_add_ip_address), true, 0);
        // Prefills the IP passed in the arguments, or an empty string when newInstance got no
        // params.
        ipInput.setTextWithHint(getArguments().getString(EXTRA_IP, ""),R.string.device_add_ip_address_input);
        ipInput.setValidator(new TPEditTextValidator() {
            @Override
            public SanityCheckResult validate(TPCommonEditText editText, String text) {
                // Keeps the result so attemptAddDevice can check the IP without running validation
                // again.
                ipCheckResult = VMSApplication.instance.getAppContext().sanityCheckIP(text);
                return ipCheckResult;
            }
        });

        ipInput.setTextChanger(new TPCommonEditText.TextChangeListener() {
            @Override
            public void afterTextChanged(Editable text) {
                // Only the IP field controls the confirm button. An empty port or password never
                // disables it.
                confirmButton.setEnabled(!text.toString().equals(""));
            }
        });
        ipInput.getClearEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The IME "next" action moves focus to the port field and puts the cursor at the
                // end of any text already there. Returning true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    portInput.getClearEditText().requestFocus();
                    portInput.getClearEditText().setSelection(portInput.getText().length());
                    return true;
                }
                return false;
            }
        });
    }

    private void initPortInput() {
        portInput.setLeftHint(getString(R.string.device_add_detail_input_port),true,0);
        String savedPort = getArguments().getString(EXTRA_PORT, null);
        portInput.setPortInput(savedPort, R.string.device_add_enter_port);
        // When no port was saved, the field shows the default port string from resources.
        if (TextUtils.isEmpty(savedPort)) {
            portInput.setText(getString(R.string.device_add_detail_input_port_edt));
        }

        portInput.setFocusChanger(new TPCommonEditText.FocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Refills the default port when the field loses focus while empty, so the field
                // shows the value that will be used.
                if(!hasFocus&&portInput.getText().isEmpty()){
                    portInput.setText(getString(R.string.device_add_detail_input_port_edt));
                }


            }
        });
        portInput.setValidator(new TPEditTextValidator() {
            @Override
            public SanityCheckResult validate(TPCommonEditText editText, String text) {
                // An empty field is validated as the default port string. So an empty port passes
                // whenever the default passes, consistent with the fallback in attemptAddDevice.
                portCheckResult = VMSApplication.instance.getAppContext().sanityCheckPort(text.equals("")?getString(R.string.device_add_detail_input_port_edt):text);
                return portCheckResult;
            }
        });
        portInput.getClearEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    passwordInput.getClearEditText().requestFocus();
                    passwordInput.getClearEditText().setSelection(passwordInput.getText().length());
                    return true;
                }
                return false;
            }
        });
        portInput.setTextChanger(new TPCommonEditText.TextChangeListener() {
            @Override
            public void afterTextChanged(Editable text) {
                // The digits-only check keeps Integer.valueOf from failing on non-numeric text.
                // For example, typing 70000 replaces the text with 65535 and moves the cursor to
                // the end. The resulting callback sees 65535, which is not above the limit, so the
                // listener stops there.
                if(DisplayUtils.isDigitsOnly(text.toString())) {
                    if (Integer.valueOf(text.toString()) > 65535) {
                        portInput.setText(String.valueOf(65535));
                        portInput.getClearEditText().setSelection(portInput.getText().length());
                    }
                }
            }
        });
    }

    private void initPasswordInput() {
        passwordInput.setLeftHint(getString(R.string.device_add_detail_input_password),true,R.drawable.device_add_password_show_off);
        passwordInput.setPassword(getArguments().getString(EXTRA_PASSWORD, null), R.string.common_enter_password);
        passwordInput.setShowRealTimeErrorMsg(false);
        passwordInput.setValidator(new TPEditTextValidator() {
            @Override
            public SanityCheckResult validate(TPCommonEditText editText, String text) {
                // Reset first so an empty password leaves no stale error. Empty text returns null,
                // which isPasswordValid accepts.
                passwordCheckResult = null;
                if(!text.equals("")) {
                    passwordCheckResult = appContext.sanityCheckVMS(text, "password", null, "login");
                    // Error code -4 puts the field in state 2, and any other result, including
                    // success, puts it in state 0. Real-time error messages were switched off
                    // above, so this call is the only state feedback.
                    if(passwordCheckResult.errorCode==-4){
                        passwordInput.notifyState(2,passwordCheckResult);
                    }else {
                        passwordInput.notifyState(0,passwordCheckResult);
                    }
                }
                return passwordCheckResult;
            }
        });
        passwordInput.setInterceptRules( new TPCommonEditText.InterceptRule() {
            @Override
            public boolean shouldIntercept(TPEditTextValidator.SanityCheckResult sanityCheckResult) {
                // Only results with code -2 or -4 are intercepted. A null result, from an empty
                // password, never is.
                return sanityCheckResult!=null&&(sanityCheckResult.errorCode == -2
                        ||sanityCheckResult.errorCode == -4);
            }
        });
        passwordInput.setFocusChanger(new TPCommonEditText.FocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    // Scrolls after a short delay so the field ends up above the soft keyboard.
                    scrollToPasswordInput();
                }
            }
        });
        setupEditorAction(passwordInput);
    }

    private boolean isIpValid(){
        // The IP validator must have run and returned a non-negative code. An untouched IP field
        // therefore blocks adding.
        return ipCheckResult!=null&&ipCheckResult.errorCode >= 0;
    }

    private void attemptAddDevice(){
        // Hides the keyboard before checking, so any error feedback or the next screen is not
        // covered.
        DisplayUtils.hideSoftInputFromView(confirmButton,getActivity());
        inputValid = isIpValid();
        inputValid = inputValid && isPortValid();
        // The password is checked only when one was typed, so an empty password is allowed.
        if(!passwordInput.getText().isEmpty()){
            inputValid = inputValid&&isPasswordValid();
        }
        if(inputValid) {
            // Falls back to the default port string when the field is empty. For example, an empty
            // field parses the default resource value.
            port = Integer.valueOf(portInput.getText().isEmpty() ? getString(R.string.device_add_detail_input_port_edt) : portInput.getText());
            password = passwordInput.getText();
            // An empty password is replaced by the literal placeholder. The event handler later
            // avoids storing this literal as the device password.
            if (TextUtils.isEmpty(password)){
                password = "DEFAULT_DEVICE_PASSWORD";
            }
            // A cloud login shows loading and sends the add request directly. Otherwise another
            // activity opens, without any loading indicator, and the request is not sent here.
            if (appContext.isPublicCloudLogin()) {
                showLoading(null);
                requestAddDevice();
            } else {
                DeviceAddSelectServerParamsActivity.start(getActivity());
            }
        }

    }

    private boolean isPasswordValid(){
        return passwordCheckResult==null||passwordCheckResult.errorCode >= 0;
    }

    private boolean isPortValid(){
        return portCheckResult==null||portCheckResult.errorCode>=0;
    }

    private void scrollToPasswordInput(){
        // The Handler posts to the thread that created it, normally the main thread. The 50 ms
        // delay lets the layout settle after the keyboard appears, before anything is measured.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                passwordInput.getLocationInWindow(location);
                int passwordInputViewY = location[1];
                Rect rect = new Rect();
                scrollView.getWindowVisibleDisplayFrame(rect);
                // Distance by which the field's bottom edge sits below the visible frame. For
                // example, a field at y=1200, 100 px tall, with a frame bottom of 1000 gives an
                // offset of 300, so the view scrolls down 300 px.
                int offset = passwordInputViewY + passwordInput.getHeight() - rect.bottom;
                scrollView.scrollTo(0, scrollView.getScrollY() + offset);
            }
        }, 50);

    }


    private void contactSupport() {
        TipsDialog dlg = TipsDialog.newInstance(getString(R.string.device_add_service_hotline), "", false, false)
                .setButtonText(2, getString(R.string.device_add_call_service_hotline))
                .setButtonText(1, getString(R.string.common_cancel))
                .setSelectListener(new TipsDialog.SelectListener() {
                    @Override
                    public void onSelect(int index, TipsDialog dialog) {
                        dialog.dismiss();

                        // Button 2 dials the hotline through a tel: URI. Button 1 only dismisses
                        // the dialog.
                        if (index == 2) {
                            makeCall("tel:" + getString(R.string.device_add_service_hotline));
                        }
                    }
                });
        dlg.show(getActivity().getSupportFragmentManager(), TAG);
    }

    private void initAdminInput() {
        adminInput.setLeftHint(getString(R.string.device_add_detail_input_admin),true,0);
        // Read-only field showing a fixed hint. The add and server-config requests always send
        // "admin" as the user name.
        adminInput.setTextWithHint(null, R.string.device_add_detail_input_admin_edt);
        adminInput.getClearEditText().setHintTextColor(ContextCompat.getColor(getActivity(), R.color.text_black_87));
        adminInput.getClearEditText().setEnabled(false);
    }

    public void initData(){
        appContext = VMSApplication.instance.getAppContext();
        appContext.registerEventListener(appEventHandler);
        // The list type defaults to 1 when the argument is absent. The device type comes from
        // newInstance.
        listType = this.getArguments().getInt("extra_list_type", 1);
        deviceType = this.getArguments().getInt(EXTRA_DEVICE_TYPE);
        // Clears earlier check results so the fragment starts unvalidated: IP invalid, port and
        // password accepted.
        inputValid = true;
        ipCheckResult = null;
        portCheckResult = null;
        passwordCheckResult = null;
    }

    public void initView(View v){
        confirmButton = v.findViewById(R.id.device_add_by_detail_confirm_btn);
        confirmButton.setOnClickListener(this);
        // Stays disabled until the IP field has text, as enforced by the IP text listener.
        confirmButton.setEnabled(false);
        titleBar = ((DeviceAddEntranceActivity) getActivity()).getTitleBar();
        titleBar.setVisibility(View.VISIBLE);
        ((DeviceAddEntranceActivity) getActivity()).initTitleBar(titleBar);
        // List types 0 and 1 get the same back button. Any other value leaves the left button as
        // initTitleBar set it.
        if (listType == 1) {
            titleBar.setLeftButton(R.drawable.selector_titlebar_back_light, this);
        } else if (listType == 0) {
            titleBar.setLeftButton(R.drawable.selector_titlebar_back_light, this);
        }
        scrollView = v.findViewById(R.id.device_add_detail_scrollview);
        emptyView =  v.findViewById(R.id.device_detail_empty_view);
        ipInput = v.findViewById(R.id.device_add_detail_input_ip_edt);
        initIpInput();
        portInput = v.findViewById(R.id.device_add_detail_input_port_edt);
        initPortInput();
        adminInput = v.findViewById(R.id.device_add_detail_input_admin_edt);
        initAdminInput();
        passwordInput = v.findViewById(R.id.device_add_detail_input_pwd_edt);
        initPasswordInput();
        ipInput.getClearEditText().setFocusable(true);
        // Chains the keyboard actions IP → port → password. "Done" on the password goes through
        // setupEditorAction.
        ipInput.getClearEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        portInput.getClearEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        passwordInput.getClearEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
        KeyboardVisibilityDetector detector = new KeyboardVisibilityDetector(getActivity(),v);
        detector.addListener(new KeyboardVisibilityDetector.KeyboardVisibilityListener() {
            @Override
            public void onKeyboardHidden() {
                emptyView.setVisibility(View.GONE);
            }

            @Override
            public void onKeyboardShown() {
                // The empty view adds space below the form while the keyboard is up, so the
                // password field can be scrolled into view.
                emptyView.setVisibility(View.VISIBLE);
                if(passwordInput.hasFocus()) {
                    scrollToPasswordInput();
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.device_add_by_detail_confirm_btn:
                attemptAddDevice();
                break;
            case R.id.title_bar_left_back_iv:
                // The back button hides the keyboard and pops this fragment off the activity's
                // back stack.
                DisplayUtils.hideSoftInput((Context) getActivity());
                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onCreateView, because initView reads listType and the arguments.
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_add_detail_input,container,false);
        initView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((DeviceAddEntranceActivity) getActivity()).setDetailInputListener(new DeviceInputParams(ipInput.getText(), portInput.getText(), passwordInput.getText()));
        appContext.unregisterEventListener(appEventHandler);
    }

    @Override
    protected void onMyResume() {
        super.onMyResume();

        // The activity flag is set after a successful add. Here it is cleared once, and the form
        // is reset to an empty IP and password with the default port.
        if (((DeviceAddEntranceActivity) getActivity()).isInitialized) {
            ((DeviceAddEntranceActivity) getActivity()).isInitialized = false;
            ipInput.setText("");
            passwordInput.setText("");
            portInput.setText(getString(R.string.device_add_detail_input_port_edt));
            ipInput.getClearEditText().requestFocusFromTouch();
        }
    }

    protected void requestAddDevice(){
        // Uses the port and password fields, so it must follow attemptAddDevice or
        // addDeviceWithCredentials, which set them.
        addDeviceRequestId = appContext.devReqAddDevice(VmsUtils.getCurrentProjectId(),
                VmsUtils.getRegionIdByMode(deviceType),
                ipInput.getText(), port, "admin",
                password, 0);
    }
    public void sendServerConfig(){
        // The server comes from the producer singleton. An empty server IP triggers a server-list
        // fetch first, which handleServerListResult continues.
        String serverIp = BaseAddDeviceProducer.getInstance().getServerBeen().serverIp;
        int serverPort = BaseAddDeviceProducer.getInstance().getServerBeen().remoteServerPort;

        if (TextUtils.isEmpty(serverIp)) {
            serverListRequestId = appContext.reqServerListConfig();
        } else {
            sendServerConfigRequestId = appContext.onboardReqSendServerToDevice(true, serverIp, serverPort, ipInput.getText(), port, "ExampleVendor", "admin", password, 0, 1);
        }
    }
    private void handleServerListResult(VMSAppEvent.AppEvent appEvent){
        // On success, param0 is 0 and the server config is pushed using the server that the fetch
        // populated. On any other code, loading stops and the error for param1 is shown.
        if (appEvent.param0 == 0) {
            sendServerConfigRequestId = appContext.onboardReqSendServerToDevice(true, BaseAddDeviceProducer.getInstance().getServerBeen().serverIp, BaseAddDeviceProducer.getInstance().getServerBeen().remoteServerPort, ipInput.getText(), port, "ExampleVendor", "admin", password, 0, 1);
        } else {
            dismissLoading();
            showToast(appContext.getErrorMessage(appEvent.param1));
        }
    }


    private void setupEditorAction(TPCommonEditTextCombine textCombine){
        textCombine.setEditorActionListener(new TPCommonEditTextCombine.EditorActionListener() {
            @Override
            public void onEditorAction(TextView v, int actionId, KeyEvent event) {
                // When the confirm button is disabled (an empty IP), "done" only hides the
                // keyboard.
                if (!confirmButton.isEnabled()) {
                    DisplayUtils.hideSoftInputFromView(confirmButton, getActivity());
                } else {
                    attemptAddDevice();
                }
            }
        });
    }


    private void handleServerConfigResult(VMSAppEvent.AppEvent appEvent) {
        if (appEvent.param0 == 0) {
            // The reply buffer is read as a string. A non-empty string is passed to the status
            // query; an empty one ends loading with no message.
            String deviceListStr = new String(appEvent.buffer);

            if (!TextUtils.isEmpty(deviceListStr)) {
                deviceStatusRequestId = appContext.reqGetDeviceStatusByMac(deviceListStr);
            } else {
                dismissLoading();
            }

        } else {
            dismissLoading();
            // On failure, the generic "not supported" text is passed to showAddDeviceError as the
            // fallback message.
            showAddDeviceError(appEvent, getString(R.string.device_add_send_server_config_no_support));
        }
    }
    private void handleDeviceStatusResult(VMSAppEvent.AppEvent appEvent){
        if (appEvent.param0 == 0) {
            DeviceBeenFromAdd deviceBeen = appContext.getDeviceStatusByMac();
            dismissLoading();
            // Both a project id and a region id are required. Otherwise nothing happens after
            // loading is dismissed.
            if (!TextUtils.isEmpty(deviceBeen.getProjectID()) && !TextUtils.isEmpty(deviceBeen.getRegionID())) {
                // Region "1" with a device type other than "Pager" opens the success screen. Every
                // other case prepares the device and opens the already-added screen.
                if (deviceBeen.getRegionID().equals("1") && !"Pager".equals(deviceBeen.getDeviceType())) {
                    DeviceAddNavigationKt.openDeviceAddSuccess(getActivity(), deviceBeen.getDeviceID(), listType);
                } else {
                    DeviceAddPreparer.prepareDeviceForAdd(deviceBeen, listType);
                    DeviceAddAlreadyActivity.startWithIds(getActivity(), deviceBeen.getProjectID(), deviceBeen.getRegionID(), false);
                }
            }
        } else {
            // A failed status query falls back to a direct add request, and loading stays visible
            // for it.
            requestAddDevice();
        }
    }
    /**
     * Entry point with externally supplied credentials. It stores them in the fields first, so the
     * later server-list path reuses them.
     */
    public void addDeviceWithCredentials(int port, String password) {
        showLoading(null);
        this.port = port;
        this.password = password;
        if (appContext.isPublicCloudLogin())
            addDeviceRequestId = appContext.devReqAddDevice(VmsUtils.getCurrentProjectId(),VmsUtils.getRegionIdByMode(deviceType), ipInput.getText(), port, "admin",this.password, 0);
        else {
            String serverIp = BaseAddDeviceProducer.getInstance().getServerBeen().serverIp;
            int serverPort = BaseAddDeviceProducer.getInstance().getServerBeen().remoteServerPort;

            if (TextUtils.isEmpty(serverIp)) {
                serverListRequestId = appContext.reqServerListConfig();
            } else {
                sendServerConfigRequestId = appContext.onboardReqSendServerToDevice(true, serverIp, serverPort, ipInput.getText(), this.port, "ExampleVendor", "admin", this.password, 0, 1);
            }
        }

    }


    private VMSAppEvent.AppEventHandler appEventHandler = new VMSAppEvent.AppEventHandler(){
        @Override

        public void onEventMainThread(VMSAppEvent.AppEvent appEvent) {
            // The first matching request id wins. Events whose id matches none of the stored ids
            // are ignored.
            if (addDeviceRequestId == appEvent.id) {
                dismissLoading();
                if (appEvent.param0 == 0) {
                    ((DeviceAddEntranceActivity) getActivity()).isInitialized = true;
                    ((DeviceAddEntranceActivity) getActivity()).setHasResult(true);
                    // Compares the current field text, not the password field that was sent.
                    if (!"DEFAULT_DEVICE_PASSWORD".equals(passwordInput.getText())) {
                        BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd().devPwd = passwordInput.getText();
                    }
                    // The reply buffer is read as the new device's id.
                    DeviceAddNavigationKt.openDeviceAddSuccess(getActivity(), new String(appEvent.buffer), listType);
                } else {
                    showAddDeviceError(appEvent,VMSApplication.instance.getAppContext().getErrorMessage(appEvent.param1));
                }
            } else if (appEvent.id == serverListRequestId) {
                handleServerListResult(appEvent);
            } else if (appEvent.id == sendServerConfigRequestId) {
                handleServerConfigResult(appEvent);
            } else if (appEvent.id == deviceStatusRequestId) {
                handleDeviceStatusResult(appEvent);
            }
        }
    };

    private void showAddDeviceError(VMSAppEvent.AppEvent event,String message){
        // The branches are tested in order, mixing lparam and param0 codes, and only the first
        // match acts. Code -125 counts only for list type 0.
        if (event.lparam == -40414) {
            // Parses the port from the field text rather than the stored port.
            DeviceBeanFromOnvif deviceBeanFromOnvif = new DeviceBeanFromOnvif(ipInput.getText(), "", -1, 0, Integer.valueOf(portInput.getText()));
            DeviceAddActivatePwdActivity.Companion.start(getActivity(), deviceBeanFromOnvif, DeviceAddMode.InputIp);
        } else if (event.param0 == -2 || event.param0 == -15) {
            showToast(getString(R.string.device_add_failure_for_port));
        }else if (event.lparam == -80730) {
            showToast(getString(R.string.device_add_insufficient_balance_hint));
        }
        else if (event.param0 == -80344) {
            PrivateCloudAllotDeviceFailureActivity.launch(getActivity());

        }else if (listType == 0 && event.param0 == -125) {
            showToast(getString(R.string.device_add_failure_for_port));
        } else if (event.param0 == -14) {
            TipsDialog dialog = TipsDialog.newInstance(getString(R.string.device_add_failure), message, false, false)
                    .setButtonText(2, getString(R.string.device_add_failure_not_care))
                    .setButtonText(1, getString(R.string.device_add_failure_to_contact_support))
                    .setSelectListener(new TipsDialog.SelectListener() {
                        @Override
                        public void onSelect(int index, TipsDialog dialog) {
                            dialog.dismiss();
                            if (index == 2) { //ignore
                            } else if (index == 1) { //contact support
                                contactSupport();
                            }
                        }
                    });
            dialog.show(getActivity().getSupportFragmentManager(), TAG);
        } else if (VmsUtils.isLogoutEvent(event)) {
            // Reads the first byte as an ASCII digit. For example, '2' gives 2 and shows the
            // remaining-attempts tip. '5' falls outside 1–3, becomes 0, and shows the plain
            // password-error tip.
            int remainTime = event.buffer[0] - 0x30;
            remainTime = (remainTime > 0 && remainTime <= 3) ? remainTime : 0;
            String showString = remainTime > 0 ? getString(R.string.device_add_remain_time_tip, String.valueOf(remainTime)) : getString(R.string.device_add_password_error_tips);
            showToast(showString);
        } else if (event.lparam == -40404) {
            showToast(getString(R.string.device_add_dev_lock));
        }
        else {
            // The fallback shows the app context's message for param1.
            showToast(appContext.getErrorMessage(event.param1));
        }
    }



    /**
     * When paramsByIp is null, the IP, port and password keys stay unset, so the fields fall back
     * to their defaults.
     */
    public static DeviceAddByDeviceDetailInputFragment newInstance(int listType, DeviceInputParams paramsByIp, int deviceType) {

        Bundle args = new Bundle();
        args.putInt("extra_list_type", listType);
        if (paramsByIp != null) {
            args.putString(EXTRA_IP, paramsByIp.ip);
            args.putString(EXTRA_PORT, paramsByIp.port);
            args.putString(EXTRA_PASSWORD, paramsByIp.password);
        }
        args.putInt(EXTRA_DEVICE_TYPE, deviceType);
        DeviceAddByDeviceDetailInputFragment fragment = new DeviceAddByDeviceDetailInputFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Holds the raw field text. Because the port is a string, an empty port round-trips as empty.
     */
    static class DeviceInputParams {
        String ip;
        String port;
        String password;

        public DeviceInputParams(String ip, String port, String password) {
            this.ip = ip;
            this.port = port;
            this.password = password;
        }
    }
}
