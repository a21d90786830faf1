/*
 * Lets the user enter a private cloud server host and port, checks the server, and saves it.
 * Tapping next starts an asynchronous server test and keeps its request id. The registered event
 * handler matches the reply by that id. On success it saves the server and opens the private cloud
 * login; on failure it offers a dialog to save anyway. Whether a server address was already saved
 * decides first-setup mode, which changes the title, button text, back behavior and which
 * navigation controls show.
 */
package com.jaltatia.vms.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.jaltatia.foundation.button.TPLongButton;
import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.foundation.input.TPCommonEditText;
import com.jaltatia.foundation.input.TPCommonEditTextCombine;
import com.jaltatia.foundation.input.TPEditTextValidator;
import com.jaltatia.vms.R;
import com.jaltatia.vms.bean.ServerConfig;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.common.BaseActivity;
import com.jaltatia.vms.common.TitleBar;
import com.jaltatia.vms.util.VmsUtils;

import com.jaltatia.foundation.DisplayUtils;

/**
 * 服务器设置页面
 */
public class AccountServerConfigActivity extends BaseActivity {

    /**
     * Also used as the fragment tag for the failure dialog.
     */
    public static String TAG = AccountServerConfigActivity.class.getSimpleName();

    private TPCommonEditTextCombine ipInput;
    private TPCommonEditTextCombine portInput;
    private TPLongButton nextButton;
    private TextView titleView;
    private TextView subTitleView;
    private TextView switchToPublicTv;

    /**
     * Id returned by appTestServer for the latest test; eventHandler ignores replies carrying any
     * other id.
     */
    private int requestId;
    /**
     * True when there is no saved config or its address is empty; when false, serverConfig is
     * non-null, which initInputs relies on to prefill the fields.
     */
    private boolean isFirstSetup;

    private ServerConfig serverConfig;

    private String serverHost = "";
    private String serverPort = "";

    private long lastBackPressTime = 0;

    /**
     * SINGLE_TOP reuses an instance already at the top of the stack instead of starting another.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, AccountServerConfigActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_account_server_config);
        // Order matters: initViews reads isFirstSetup and serverConfig, which loadServerConfig
        // sets.
        loadServerConfig();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        appContext.unregisterEventListener(eventHandler);
    }

    private void loadServerConfig() {
        // Paired with the unregister in onDestroy.
        appContext.registerEventListener(eventHandler);
        serverConfig = appContext.appGetServerConfig();
        isFirstSetup = (serverConfig == null) || (TextUtils.isEmpty(serverConfig.getAddress()));
        loginDialogEnabled = false;
    }

    private void initViews() {
        getOrCreateLoadingDialog();
        // The inputs must be found before the button state below reads their text.
        initInputs();

        nextButton = findViewById(R.id.server_config_next_btn);
        nextButton.setText(isFirstSetup ? R.string.common_next_step : R.string.common_save);
        nextButton.setOnClickListener(this);
        // Enabled only when both fields have text; the text listeners in initInputs keep this up
        // to date.
        nextButton.setEnabled(!TextUtils.isEmpty(ipInput.getText()) && !TextUtils.isEmpty(portInput.getText()));

        titleView = findViewById(R.id.server_config_title);
        subTitleView = findViewById(R.id.server_config_sub_title);
        titleView.setText(isFirstSetup ? R.string.account_private_cloud : R.string.account_server_config);
        subTitleView.setVisibility(isFirstSetup ? View.VISIBLE : View.INVISIBLE);

        switchToPublicTv = findViewById(R.id.private_cloud_login_switch_to_public_tv);
        // The switch-to-public link is offered only during first setup.
        switchToPublicTv.setVisibility(!isFirstSetup ? View.GONE : View.VISIBLE);
        switchToPublicTv.setOnClickListener(this);
    }

    protected void getOrCreateLoadingDialog() {
        TitleBar titleBar = getTitleBar();
        // Hides the back icon during first setup and routes its taps to onClick, where they finish
        // the activity.
        titleBar.getLeftIv().setVisibility(isFirstSetup ? View.GONE : View.VISIBLE);
        titleBar.getLeftIv().setOnClickListener(this);
        titleBar.setTitleVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        if (isFirstSetup) {
            // A second back press within three seconds exits the app
            long curTime = System.nanoTime();
            // 3000000000l nanoseconds is three seconds; during first setup back only shows the tip
            // or exits, and never returns to a previous screen.
            if (curTime - lastBackPressTime > 3000000000l) {
                lastBackPressTime = curTime;
                showTipsToast(getResources().getString(R.string.main_exit_app_tip));
            } else {
                VmsUtils.exitApp(this);
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_bar_left_back_iv:
                this.finish();
                break;
            case R.id.server_config_next_btn:
                // If the port field had focus, taking it away runs the port focus listener first,
                // so a value like 0 or 080 becomes 1 or 80 before it is checked and read.
                nextButton.requestFocusFromTouch();
                // A negative error code from the port check stops here without starting a test.
                if(portInput.getSanityResult().errorCode<0){
                    return;
                }
                String input = ipInput.getText();
                if (input.startsWith("http://")) {
                    serverHost = input.substring(7);
                } else if (input.startsWith("https://")) {
                    serverHost = input.substring(8);
                } else {
                    serverHost = input;
                }

                serverPort = portInput.getText();
                // parseInt relies on the port text being digits within range, which the number
                // input type and the port listeners keep.
                requestId = appContext.appTestServer(serverHost, Integer.parseInt(serverPort));
                // The loading dialog is shown only for a positive request id; eventHandler
                // dismisses it when the matching reply arrives.
                if (requestId > 0) {
                    showLoading2(getString(R.string.account_server_config_checking));
                }
                break;
            case R.id.private_cloud_login_switch_to_public_tv:
                AccountSelectServiceActivity.start(this, false);
                break;
            default:
                break;
        }
    }

    private void initInputs() {
        ipInput = findViewById(R.id.server_config_ip_et);
        portInput = findViewById(R.id.server_config_port_et);
        portInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        // First setup starts with empty fields and plain underlines; otherwise the saved address
        // and port are prefilled under left hints.
        if (isFirstSetup) {
            ipInput.setUnderlineDefault();
            portInput.setUnderlineDefault();
        } else {
            ipInput.setLeftHintWithFocus(getString(R.string.account_server_config_ip), true, false, 0);
            portInput.setLeftHintWithFocus(getString(R.string.account_server_config_port), true, false, 0);

            ipInput.setText(serverConfig.getAddress());
            portInput.setText(String.valueOf(serverConfig.getPort()));
        }
        ipInput.getClearEditText().setHint(R.string.account_server_config_input_ip);
        portInput.getClearEditText().setHint(R.string.account_server_config_input_port);

        ipInput.registerState(new TPCommonEditTextCombine.StateListener() {
            @Override
            public void onStateChanged(TPEditTextValidator.SanityCheckResult result) {
                // Shows the host field's error message whenever a non-null check result is
                // reported.
                if (result != null) {
                    ipInput.showErrorState(result.errorMsg, R.color.white);
                }
            }
        }, 2);

        ipInput.setTextChanger(new TPCommonEditText.TextChangeListener() {
            @Override
            public void afterTextChanged(Editable s) {//去掉输入中的空格
                // Typing a space into ab gives a b, which is split and rejoined to ab; setting the
                // text fires this listener again, but with no space left it only refreshes the
                // button.
                if (s.toString().contains(" ")) {
                    String[] str = s.toString().split(" ");
                    String str2 = "";
                    for (int i = 0; i < str.length; i++) {
                        str2 += str[i];
                    }
                    ipInput.setText(str2);
                    ipInput.getClearEditText().setSelection(str2.length());
                }
                nextButton.setEnabled(!TextUtils.isEmpty(ipInput.getText()) && !TextUtils.isEmpty(portInput.getText()));
            }
        });

        ipInput.getClearEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's next action on the host field moves focus to the port field with
                // the cursor at its end; other actions keep default handling.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    portInput.getClearEditText().requestFocus();
                    portInput.getClearEditText().setSelection(portInput.getText().length());
                    return true;
                }
                return false;
            }
        });

        portInput.getClearEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        portInput.setValidator(new TPEditTextValidator() {
            @Override
            public SanityCheckResult validate(TPCommonEditText editText, String s) {
                // Port validity comes from appContext.sanityCheckPort.
                return appContext.sanityCheckPort(s);
            }
        });


        // On losing focus, raise ports below 1 to 1 and strip leading zeros
        portInput.setFocusChanger(new TPCommonEditText.FocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only digit-only text is adjusted: 0 becomes 1 and 0080 becomes 80, with the
                // cursor moved to the end.
                if (!hasFocus && DisplayUtils.isNumeric(portInput.getText())) {
                    if (Integer.valueOf(portInput.getText()) < 1) {
                        portInput.setText(String.valueOf(1));
                        portInput.getClearEditText().setSelection(portInput.getText().length());
                    } else {
                        if (portInput.getText().startsWith("0")) {
                            portInput.setText(String.valueOf(Integer.valueOf(portInput.getText())));
                            portInput.getClearEditText().setSelection(portInput.getText().length());

                        }
                    }
                }
            }
        });

        // Caps the port at 65535
        portInput.setTextChanger(new TPCommonEditText.TextChangeListener() {
            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the next button in step as the port changes, before any capping.
                nextButton.setEnabled(!TextUtils.isEmpty(s) && !TextUtils.isEmpty(ipInput.getText()));
                if (DisplayUtils.isNumeric(s.toString())) {
                    try {
                        // 70000 is above 0xffff, which is 65535, so it is replaced by 65535;
                        // digits too long for an int, such as 99999999999, throw
                        // NumberFormatException and are replaced the same way. The replacement
                        // fires this listener again but then passes unchanged.
                        if (Integer.valueOf(s.toString()) > 0xffff) {
                            portInput.setText(String.valueOf(0xffff));
                            portInput.getClearEditText().setSelection(portInput.getText().length());
                        }
                    } catch (NumberFormatException e) {
                        portInput.setText(String.valueOf(0xffff));
                        portInput.getClearEditText().setSelection(portInput.getText().length());
                    }
                }
            }
        });
    }

    private void saveServerAddress() {
        // Stores the host and port captured for the test, then opens the private cloud login
        // without finishing this activity.
        appContext.appSetServerAddress(serverHost, serverPort);
        AccountPrivateCloudActivity.launch(this);
    }

    private VMSAppEvent.AppEventHandler eventHandler = new VMSAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(VMSAppEvent.AppEvent event) {
            // Events for other requests fall through; param0 of 0 means the server answered, and
            // any other value is a failure.
            if (requestId == event.id) {
                dismissLoading3();
                if (event.param0 == 0) {
                    showTipsToast(getString(R.string.account_server_config_server_normal));
                    saveServerAddress();
                } else {
                    // Button 1 is cancel; button 2 reads skip during first setup and save
                    // otherwise, but either label saves the address and continues, and every
                    // choice dismisses the dialog.
                    TipsDialog.newInstance(getString(R.string.account_server_config_server_not_connect),
                            isFirstSetup ? getString(R.string.account_server_config_server_not_connect_tips) : getString(R.string.account_server_config_server_save_tips),
                            false, false)
                            .setButtonText(1, getString(R.string.common_cancel))
                            .setButtonText(2, isFirstSetup ? getString(R.string.common_skip) : getString(R.string.common_save))
                            .setSelectListener(new TipsDialog.SelectListener() {
                                @Override
                                public void onSelect(int button, TipsDialog dialog) {
                                    if (button == 2) {
                                        saveServerAddress();
                                    }
                                    dialog.dismiss();
                                }
                            })
                            .show(getSupportFragmentManager(), TAG);
                }
            }
        }
    };

    @Override
    protected void applyStatusBarStyle() {
        // Nothing changes without the bar helper or its parameters; reset drops earlier settings
        // so only the values set below apply when init runs.
        if (immersionBar == null) return;
        if (immersionBar.getBarParams() == null) return;

        immersionBar.reset();
        immersionBar.fullScreen(false);
        immersionBar.statusBarColor(getStatusBarColorRes());
        immersionBar.statusBarDarkFont(shouldFullScreenStatus(), 0.4f);
        immersionBar.navigationBarColor(getNavBarColorRes());
        immersionBar.fitsSystemWindows(shouldUseLightStatusBar());
        immersionBar.init();
    }
}
