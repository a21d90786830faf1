/*
 * Runs the private-cloud sign-in screen, from reading the account and password to opening the
 * project page after a chain of server requests. Each step stores the id returned by an account or
 * device-list request, and the single eventHandler matches incoming events against those ids to
 * choose the next request. The chain runs login, then current account info, then the project list,
 * then optionally the user menu, and ends in openRegionPage. The saved login history feeds both
 * the initial field values and the drop-down list whose expand and collapse state is tracked by
 * accountListHidden. The fingerprint path reuses the stored username and password and calls the
 * same startLogin.
 */
package com.jaltatia.vms.ui.account;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;

import com.jaltatia.foundation.button.TPLongButton;
import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.foundation.input.TPCommonEditText;
import com.jaltatia.foundation.input.TPCommonEditTextCombine;
import com.jaltatia.foundation.input.TPEditTextValidator;
import com.jaltatia.vms.R;
import com.jaltatia.vms.app.AppSettings;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.bean.ServerConfig;
import com.jaltatia.vms.bean.UserBean;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.bean.VMSProjectRegion;
import com.jaltatia.vms.bean.VMSRegion;
import com.jaltatia.vms.common.DialogActionListener;
import com.jaltatia.vms.common.TitleBar;
import com.jaltatia.vms.common.ValidatingTextWatcher;
import com.jaltatia.vms.producer.PreviewProducer;
import com.jaltatia.vms.ui.common.BaseCustomLayoutDialog;
import com.jaltatia.vms.ui.common.ViewHolder;
import com.jaltatia.vms.ui.devicelist.viewmodel.DeviceListViewModel;
import com.jaltatia.vms.util.CommonUtils;
import com.jaltatia.vms.util.DialogCustomizer;
import com.jaltatia.vms.util.PermissionUtils;
import com.jaltatia.vms.util.VmsUtils;

import app.device.helper.NbsNavigator;

import com.jaltatia.foundation.DisplayUtils;
import lib.common.util.FingerprintHelper;
import com.jaltatia.foundation.Logger;
import com.jaltatia.foundation.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class AccountPrivateCloudActivity extends VerifyFingerprintActivity {
    public static String TAG = AccountPrivateCloudActivity.class.getSimpleName();

    private AccountAutoCompleteView accountInput;

    private ListView accountListView;

    private TPCommonEditTextCombine passwordInput;

    private TPLongButton loginButton;

    private TextView forgetPasswordView;

    /**
     * Holds a System.nanoTime() reading, not milliseconds, so onBackPressed compares it against a
     * nanosecond window.
     */
    private long lastBackPressTime = 0;

    /**
     * Starts as the intent extra or the newest history entry, and is overwritten by tryLogin just
     * before each password login; startLogin and the fingerprint path read this field rather than
     * the input views.
     */
    private String username = "";

    private String password = "";

    /**
     * The id returned by accountReqLogin; eventHandler compares each event id against it to
     * recognise the login result.
     */
    private int loginRequestId;

    private List<UserBean> loginHistory = new ArrayList<>();

    /**
     * Starts true because the list begins hidden; collapseAccountList and expandAccountList both
     * set it, so it stays in step with the list view.
     */
    private boolean accountListHidden = true;

    /**
     * Computed once in initData, before initTitleBar reads it to pick which title bar icon is
     * shown.
     */
    private boolean noServerAddress;

    /**
     * Receives the app events on the main thread and branches on which stored request id the event
     * carries. Each branch either starts the next request in the chain or ends it by dismissing
     * the loading view and navigating away.
     */
    private VMSAppEvent.AppEventHandler eventHandler = new VMSAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(VMSAppEvent.AppEvent event) {
            // param0 of 0 means the login request succeeded; any other value goes to the failure
            // branch below.
            if (loginRequestId == event.id) {
                Logger.log(TAG, event.toString());
                //登录流程请求成功
                if (event.param0 == 0) {
                    //param1 为 1 时先提示免登录时间
                    if (1 == event.param1) {
                        dismissLoading3();
                        // The long lparam is converted to an int through its decimal text so it
                        // can fill the format argument of the success message; the account info
                        // request waits until the user closes this dialog.
                        VmsUtils.showLoginTipsDialog(
                                getString(R.string.login_tips_login_success_title),
                                getString(R.string.login_tips_login_success_content, Integer.parseInt(String.valueOf(event.lparam))),
                                getSupportFragmentManager(), TAG,
                                new DialogCustomizer() {
                                    @Override
                                    public void customize(ViewHolder holder, BaseCustomLayoutDialog dialog) {
                                        dialog.dismiss();
                                        requestCurrentAccountInfo();
                                    }
                                }
                        );
                    } else {
                        requestCurrentAccountInfo();
                    }
                } else {
                    // These two lparam values get their own dialogs and return early, so they skip
                    // the generic error toast; both also clear the private token flag as every
                    // failed login does.
                    if (event.lparam == -80136L) {
                        dismissLoading3();
                        appContext.setPrivateToken(false);
                        VmsUtils.showLoginTipsDialog(
                                getString(R.string.login_tips_no_login_time_title),
                                getString(R.string.login_tips_no_login_time_content),
                                getSupportFragmentManager(), TAG,
                                new DialogCustomizer() {
                                    @Override
                                    public void customize(ViewHolder holder,
                                            BaseCustomLayoutDialog dialog) {
                                        dialog.dismiss();
                                    }
                                }
                        );
                        return;
                    } else if (event.lparam == -80127L) {
                        dismissLoading3();
                        appContext.setPrivateToken(false);
                        VmsUtils.showLoginTipsDialog(
                                getString(R.string.account_private_cloud_account_pend_review_title),
                                getString(R.string.account_private_cloud_account_pend_review_content,
                                        username),
                                getSupportFragmentManager(), TAG,
                                new DialogCustomizer() {
                                    @Override
                                    public void customize(ViewHolder holder,
                                            BaseCustomLayoutDialog dialog) {
                                        dialog.dismiss();
                                    }
                                }
                        );
                        return;
                    }
                    dismissLoading3();
                    //登录失败,提示错误码
                    appContext.setPrivateToken(false);
                    // The message is looked up from param1, not from lparam.
                    showTipsToast(appContext.getErrorMessage(event.param1));
                }
            } else if (projectListRequestId == event.id) {
                //请求project列表回调成功后保存项目信息 ， 最后打开设备列表页面
                if (event.param0 == 0) {
                    //如果是NBS登录,启动alertmessagecontext后打开设备列表
                    if (appContext.isNBSSubSystemLogin()) {
                        // On the NBS path only the event whose param1 is 16 finishes the chain;
                        // other successful events on this id are ignored.
                        if (event.param1 == 16) {
                            int getAlertMessageContentRet = getAlertMessageContext().start();
                            Logger.log(TAG, "NBS load projec finish . start  getAlertMessageContext iRet = "
                                    + getAlertMessageContentRet);
                            dismissLoading3();
                            openRegionPage();
                        }
                    } else {
                        // The param1 value 257 only records the first root project as the current
                        // project and does not end the chain; the later event with param1 -1 reads
                        // currentProjectId to decide the next step.
                        if (event.param1 == 257) {
                            ArrayList<VMSProjectRegion> rootProjectRegion = getDeviceListContext().getRootProjectRegionList();
                            if (rootProjectRegion != null && rootProjectRegion.size() > 0) {
                                currentProjectId = rootProjectRegion.get(0).getID();
                                getAccountContext().setCurrentProjectInfo(currentProjectId,
                                        rootProjectRegion.get(0).getPath());
                            }
                        } else if (event.param1 == -1) {
                            int getAlertMessageContentRet = getAlertMessageContext().start();
                            Logger.log(TAG, "AccountPrivateCloudActivity:: getAlertMessageContext().start() iRet = "
                                    + getAlertMessageContentRet);
                            // With no project recorded the region page opens at once; otherwise
                            // the user menu is requested first and the userMenuRequestId branch
                            // opens the page.
                            if (TextUtils.isEmpty(currentProjectId)) {
                                dismissLoading3();
                                openRegionPage();
                            } else {
                                userMenuRequestId = getAccountContext().reqUserMenuList(currentProjectId);
                            }
                        }
                    }
                } else {
                    // A failed project list still leaves the screen, opening the project page with
                    // an empty project id.
                    dismissLoading3();
                    NbsNavigator.openProject(AccountPrivateCloudActivity.this, "");
                }
            } else if (currentAccountRequestId == event.id) {
                // Defaults to true, so when the account info request fails the project list is
                // still requested as for a super admin.
                boolean isSuperAdmin = true;
                if (event.param0 == 0) {
                    //保存预览允许时间和会话过期时间
                    UserBean bean = getAccountContext().getCurrentAccountInfo();
                    // Only on success are the preview allow time and session expiry saved from the
                    // returned account bean; the project list is requested in both cases.
                    AppSettings.putInt(
                            AccountPrivateCloudActivity.this,
                            "video_allow_time",
                            bean.getPreviewAllowTime());
                    PreviewProducer.Companion.getInstance().setSessionExpireTime(bean.getSessionExpireTime());

                    isSuperAdmin = CommonUtils.isSuperAdmin(bean);
                }
                //请求项目列表
                if (appContext.isNBSSubSystemLogin()) {
                    projectListRequestId = getDeviceListContext().reqLoadProjectList();
                } else {
                    // 1 is passed for any login that is not a public-cloud login, 0 otherwise.
                    int cloudType = !appContext.isPublicCloudLogin() ? 1 : 0;
                    // The previous request id kept by PreviewProducer is passed in, and the new id
                    // is then stored back there for the next call.
                    projectListRequestId = getDeviceListContext().reqAllProjectRegion(
                            "", 1,
                            PreviewProducer.Companion.getInstance().getLastReqID(),
                            cloudType, isSuperAdmin, false);
                    PreviewProducer.Companion.getInstance().setLastReqID(projectListRequestId);
                }

                // A negative id means the request was not started, so no event will arrive; the
                // loading view is closed and the empty project page opened right away.
                if (projectListRequestId < 0) {
                    dismissLoading3();
                    NbsNavigator.openProject(AccountPrivateCloudActivity.this, "");
                }
            } else if (userMenuRequestId == event.id) {
                dismissLoading3();
                openRegionPage();
            }
        }
    };

    /**
     * These request ids and currentProjectId are read and written only by eventHandler and
     * requestCurrentAccountInfo, and together they record which step of the post-login chain is
     * pending.
     */
    private int projectListRequestId;

    private int userMenuRequestId;

    private int currentAccountRequestId;

    private String currentProjectId;

    private LinearLayout passwordLoginLayout;
    private ConstraintLayout fingerprintLayout;
    private TextView fingerprintTipsView;
    private TextView fingerprintButton;
    private TextView passwordLoginSwitchView;
    private TextView switchToPrivateView;
    private TextView registerButton;
    private FingerprintHelper fingerprintHelper;

    /**
     * Starts false on each creation, so the phone-state permission dialog is offered once per
     * activity instance before login goes ahead without it.
     */
    private boolean permissionRequested;

    private DeviceListViewModel regionViewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_account_private_cloud);
        // initData has to run before initViews because the views are filled from username,
        // password, loginHistory and noServerAddress.
        initData();
        initViews();
    }

    /**
     * Marks the session as using the private token and requests the signed-in account, whose reply
     * the currentAccountRequestId branch of eventHandler handles.
     */
    private void requestCurrentAccountInfo() {
        appContext.setCurrentNetworkType();
        appContext.setPrivateToken(true);
        currentAccountRequestId = getAccountContext().reqGetCurrentAccountInfo(true);
    }

    /**
     * Registers eventHandler, loads the history and server config, and picks the credentials to
     * show. Intent extras win; only when both extras are empty is the first history entry used,
     * and an empty history leaves both as empty strings.
     */
    private void initData() {
        permissionRequested = false;
        // Paired with the unregister call in onDestroy.
        appContext.registerEventListener(eventHandler);

        loginHistory = getAccountContext().accountGetLoginHistory();
        ServerConfig serverConfig = appContext.appGetServerConfig();
        noServerAddress = serverConfig == null || TextUtils.isEmpty(serverConfig.getAddress());

        username = getIntent().getStringExtra("extra_user_name");
        password = getIntent().getStringExtra("extra_user_password");
        loginDialogEnabled = false;

        if (TextUtils.isEmpty(username) && TextUtils.isEmpty(password)) {
            if (loginHistory.isEmpty()) {
                username = "";
                password = "";
            } else {
                username = loginHistory.get(0).getUsername();
                password = loginHistory.get(0).getPassword();
            }
        }

        fingerprintHelper = FingerprintHelper.getInstance(this);
    }

    private void initViews() {
        initTitleBar();
        accountListView = findViewById(R.id.account_login_list_view);

        setupAccountInput();
        setupPasswordInput();
        loginButton = findViewById(R.id.private_cloud_login_btn);
        loginButton.setText(R.string.common_login);
        // 如果账户或密码为空,则不可点击
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            loginButton.setEnabled(false);
        } else {
            loginButton.setEnabled(true);
        }
        forgetPasswordView = findViewById(R.id.private_cloud_forget_pwd_tv);
        passwordLoginLayout = findViewById(R.id.private_cloud_login_input_pwd_layout);
        fingerprintLayout = findViewById(R.id.private_cloud_login_fingerprint_layout);
        fingerprintTipsView = findViewById(R.id.private_cloud_login_fingerprint_tv);
        fingerprintButton = findViewById(R.id.private_cloud_login_fingerprint_btn);
        passwordLoginSwitchView = findViewById(R.id.private_cloud_password_login_switch_to_private_tv);
        switchToPrivateView = findViewById(R.id.private_cloud_login_switch_to_private_tv);
        registerButton = findViewById(R.id.private_cloud_register_btn);
        ViewUtils.setOnClickListeners(this, loginButton, forgetPasswordView,
                findViewById(R.id.layout_account_login),
                findViewById(R.id.private_cloud_login_switch_to_public_tv),
                findViewById(R.id.private_cloud_login_fingerprint_iv),
                fingerprintButton, passwordLoginSwitchView,
                switchToPrivateView, registerButton);
        // The fingerprint layout replaces the password form only when biometrics are enabled for
        // this username, the device helper reports them available and a password is stored for the
        // fingerprint login to send.
        if (appContext.getAccountContext().appConfigGetBiometricSetting(username) && fingerprintHelper.isAvailable()
                && !TextUtils.isEmpty(password)) {
            passwordLoginLayout.setVisibility(View.GONE);
            fingerprintLayout.setVisibility(View.VISIBLE);
            fingerprintTipsView.setText(username);
        } else {
            passwordLoginLayout.setVisibility(View.VISIBLE);
            fingerprintLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 账号选框对象
     * <p>
     * 将自定义的 edittext 和 textview 结合起来使用
     */
    private void setupAccountInput() {
        accountInput = this.findViewById(R.id.account_login_id_autotv);
        accountInput.setText(username);
        // Puts the cursor after the prefilled name, for example at index 5 for "admin".
        accountInput.setSelection(username.length());
        accountInput.getAutocompleteView().setInputType(InputType.TYPE_CLASS_TEXT);
        accountInput.requestFocusFromTouch();
        accountInput.setUnderLineVisibility(View.VISIBLE);
        accountInput.setUnderLineColor(
                androidx.core.content.ContextCompat.getColor(this, R.color.underline_edittext_underline_normal));
        accountInput.setLeftHintText(null, androidx.core.content.ContextCompat.getColor(this, R.color.text_black_87));
        accountInput.setAutocompleteHint(R.string.account_private_cloud_input_account,
                androidx.core.content.ContextCompat.getColor(this, R.color.text_black_28));
        accountInput.setNormalMode(this);
        // Returning false lets the touch reach the input as usual; the touch only closes an open
        // history list first.
        accountInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!accountListHidden) {
                    collapseAccountList();
                }
                return false;
            }
        });
        //设置账号edittext是否获取焦点的点击效果
        accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Gaining focus switches the input to its focus styling and losing it restores the
                // normal styling.
                if (hasFocus) {
                    accountInput.setFocusMode(AccountPrivateCloudActivity.this);
                } else {
                    accountInput.setNormalMode(AccountPrivateCloudActivity.this);
                }
            }
        });
        // Runs here, while passwordInput, loginButton and forgetPasswordView are not yet looked
        // up, so an empty history passes those nulls to ViewUtils.setVisibility.
        updateHistoryVisibility();

        accountInput.setTextChangeLister(new ValidatingTextWatcher() {
            @Override
            public boolean isValid(CharSequence text) {
                // 首先需要排除空格
                if (text.toString().contains(" ")) {
                    return false;
                }
                // The login button is enabled only while both fields are non-empty; the password
                // field's text listener applies the same rule.
                loginButton.setEnabled(!accountInput.getText().isEmpty() && !passwordInput.getText().isEmpty());
                return true;
            }
        });

        accountInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        accountInput.setOnEdictorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Pressing Next on the keyboard closes an open history list and moves focus to the
                // password field with the cursor at its end; other actions return false to keep
                // the default handling.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    if (!accountListHidden) {
                        collapseAccountList();
                    }
                    passwordInput.getClearEditText().requestFocus();
                    passwordInput.getClearEditText().setSelection(passwordInput.getText().length());
                    return true;
                }
                return false;
            }
        });
    }


    /**
     * Rebuilds the drop-down adapter from the usernames in loginHistory each time the list
     * expands, marking the current input as selected, and sizes the list to fit all rows.
     */
    private void showLoginHistory() {
        List<String> accounts = new ArrayList<>();
        for (UserBean userBean : loginHistory) {
            accounts.add(userBean.getUsername());
        }
        final AccountAutoCompleteAdapter adapter = new AccountAutoCompleteAdapter(this, accounts, accountInput.getText());
        accountListView.setAdapter(adapter);
        setListViewHeight(accountListView);
        adapter.setItemClickListener(new AccountAutoCompleteAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String name) {
                // Choosing a history name fills the account field, marks it in the adapter,
                // empties the password field and closes the list.
                accountInput.setText(name);
                accountInput.setSelection(name.length());
                adapter.setSelectedText(name);
                passwordInput.setText("");
                collapseAccountList();
            }
        });

        adapter.setDeleteListener(new AccountAutoCompleteAdapter.OnItemDeleteListener() {
            @Override
            public void onItemDelete(final int position, final String name) {
                // Asks for confirmation with the name followed by "?"; button 1 cancels and button
                // 2 deletes.
                final TipsDialog tipsDialog = TipsDialog.newInstance(getString(R.string.loading_tips_account_delete) + name.concat("?"), null, true, true);
                tipsDialog.setButtonText(1, getString(R.string.common_cancel));
                tipsDialog.setButton(2, getString(R.string.common_delete), R.color.red);
                tipsDialog.setSelectListener(new TipsDialog.SelectListener() {
                    @Override
                    public void onSelect(int which, TipsDialog dialog) {
                        tipsDialog.dismiss();
                        switch (which) {
                            case 1:

                                break;
                            case 2:
                                // Deletion removes the entry from the stored history, from the
                                // adapter and from the local loginHistory list, which
                                // updateHistoryVisibility and refreshHistoryState check for
                                // emptiness.
                                VMSApplication.instance.getAppContext().getAccountContext()
                                        .accountDeleteLoginHistory(loginHistory.get(position).getUsername());
                                adapter.removeItem(position);
                                for (int i = 0; i < loginHistory.size(); i++) {
                                    if (loginHistory.get(i).getUsername().equals(name)) {
                                        loginHistory.remove(i);
                                    }
                                }

                                // When the deleted name is the one in the account field, both
                                // fields are cleared so the deleted account is no longer shown.
                                if (name.equals(accountInput.getText())) {
                                    adapter.setSelectedText("");
                                    accountInput.setText("");
                                    passwordInput.setText("");
                                }
                                // An empty history hides the arrow and closes the list; the height
                                // is then recomputed for the rows left.
                                refreshHistoryState();
                                setListViewHeight(accountListView);
                                break;
                        }
                    }
                });
                tipsDialog.show(getSupportFragmentManager(), TAG);
                setListViewHeight(accountListView);
            }
        });
    }

    /**
     * With no history the drop-down arrow is hidden, the list stays closed and the form stays
     * visible; otherwise the arrow is shown and its clicks go to this activity's onClick.
     */
    private void updateHistoryVisibility() {
        if (loginHistory.isEmpty()) {
            accountInput.setPackUpIvVisibility(View.GONE);
            ViewUtils.setVisibility(View.GONE, accountListView);
            ViewUtils.setVisibility(View.VISIBLE, passwordInput);
            ViewUtils.setVisibility(View.VISIBLE, loginButton);
            ViewUtils.setVisibility(View.VISIBLE, forgetPasswordView);
            accountInput.setPackUpIv(R.drawable.preview_pack_up_motor);
        } else {
            accountInput.setPackUpIvVisibility(View.VISIBLE);
            accountInput.setPackUpIvAction(R.drawable.preview_pack_up_motor, this);
        }
    }

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, AccountPrivateCloudActivity.class));
    }

    /**
     * 启动账号登录页面
     * <p>启动后会清除其上的activity</p>
     */
    public static void launchClearTop(Activity activity) {
        Intent intent = new Intent(activity, AccountPrivateCloudActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * 密码框对象
     * <p>
     * 将自定义的 edittext 和 textview 结合起来使用
     */
    private void setupPasswordInput() {
        passwordInput = findViewById(R.id.private_cloud_pwd_et);
        // 84 dp is converted to pixels for the current display density before being set as the
        // label width.
        passwordInput.setUnderHint(true, null, R.drawable.password_show_off);
        passwordInput.setPassword(null, R.string.account_private_cloud_input_password);
        // The remembered password fills the field, so the field and the login button agree.
        passwordInput.setText(password);
        passwordInput.getLeftHintTv().getLayoutParams().width = DisplayUtils.dp2px(84, this);
        passwordInput.registerState(new TPCommonEditTextCombine.StateListener() {
            @Override
            public void onStateChanged(TPEditTextValidator.SanityCheckResult result) {
            }
        }, 2);
        passwordInput.setEditorActionListener(new TPCommonEditTextCombine.EditorActionListener() {
            @Override
            public void onEditorAction(TextView v, int actionId, KeyEvent event) {
                loginButton.setClickable(true);
                loginButton.requestFocusFromTouch();
                if (loginButton.isEnabled()) {
                    tryLogin();
                } else {
                    DisplayUtils.hideSoftInput(AccountPrivateCloudActivity.this, v);
                }
            }
        });
        passwordInput.setValidator(new TPEditTextValidator() {
            @Override
            public SanityCheckResult validate(TPCommonEditText tpCommonEditText, String text) {
                // Checks the text as a password in the login context through the app's sanity
                // check and hands the result to the field.
                SanityCheckResult result = appContext.sanityCheckVMS(
                        text, "password", null, "login");
                return result;
            }
        });
        passwordInput.setInterceptRules(new TPCommonEditText.InterceptRule() {
            @Override
            public boolean shouldIntercept(TPEditTextValidator.SanityCheckResult result) {
                // Only a non-null result with errorCode -2 is intercepted; other results,
                // including null, pass.
                return result != null && result.errorCode == -2;
            }
        });

        passwordInput.setTextChanger(new TPCommonEditText.TextChangeListener() {
            @Override
            public void afterTextChanged(Editable s) {
                loginButton.setEnabled(!accountInput.getText().isEmpty() && !passwordInput.getText().isEmpty());
            }
        });
    }

    /**
     * Checks run in order and any failure returns before a request is sent: the one-time
     * permission prompt, the space check, then the username and password sanity checks. Only then
     * are the typed values copied into the fields that startLogin sends.
     */
    private void tryLogin() {
        // 如果电话权限关闭 , 则弹窗请求权限
        if (!permissionRequested && !(PermissionUtils.hasPermissions(this, Manifest.permission.READ_PHONE_STATE))) {
            showPermissionDialog(getString(R.string.permission_go_setting_content_phone_login));
            permissionRequested = true;
            // After the settings screen is opened, onPermissionSettingsOpen calls tryLogin again,
            // and permissionRequested now skips this prompt.
            return;
        }

        DisplayUtils.hideSoftInput(this, passwordInput.getClearEditText());
        accountInput.clearFocusAndInvalidate();
        String username = accountInput.getText();
        String password = passwordInput.getText();
        if (username.contains(" ")) {
            accountInput.showAlertUnderHint(getString(R.string.account_private_cloud_account_contains_blank), this);
            return;
        }
        TPEditTextValidator.SanityCheckResult usernameSanityResult = appContext.sanityCheckVMS(username, "username", null, "login");
        Logger.log(TAG, usernameSanityResult.toString());
        // A negative errorCode from the sanity check counts as failure, and both the username and
        // password checks show the same login-error toast.
        if (usernameSanityResult.errorCode < 0) {
            showTipsToast(getString(R.string.account_private_cloud_login_error));
            return;
        }

        TPEditTextValidator.SanityCheckResult passwordSanityResult = appContext.sanityCheckVMS(password, "password", null, "login");
        Logger.log(TAG, passwordSanityResult.toString());
        if (passwordSanityResult.errorCode < 0) {
            showTipsToast(getString(R.string.account_private_cloud_login_error));
            return;
        }

        this.username = accountInput.getText();
        this.password = passwordInput.getText();

        startLogin();
    }


    /**
     * Shows the back arrow only when no server address is configured and the settings icon only
     * when one is, so exactly one of the two is visible.
     */
    protected void initTitleBar() {
        TitleBar bar = getTitleBar();
        bar.getLeftIv().setVisibility(noServerAddress ? View.VISIBLE : View.GONE);
        bar.getLeftIv().setOnClickListener(this);
        bar.setRightIcon(R.drawable.selector_titlebar_setting_light, this);
        bar.getRightImage().setVisibility(noServerAddress ? View.GONE : View.VISIBLE);
        bar.setDividerVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Double Click Then Exit
        long currentReceiveTime = System.nanoTime();
        // 3000000000 ns is 3 seconds: a second back press within 3 s of the one that showed the
        // toast exits the app, and a later press shows the toast again and restarts the window.
        if (currentReceiveTime - lastBackPressTime > 3000000000L) {
            lastBackPressTime = currentReceiveTime;
            showTipsToast(getResources().getString(R.string.main_exit_app_tip));
        } else {
            VmsUtils.exitApp(this);
        }
    }

    @Override
    public void onClick(View v) {
        // The click handler shared by every view passed to ViewUtils.setOnClickListeners, the
        // title bar icons and the history arrow.
        switch (v.getId()) {
            case R.id.account_edit_text_right_packup_iv:
                toggleAccountList();
                break;
            case R.id.private_cloud_login_btn:
                tryLogin();
                break;
            case R.id.private_cloud_register_btn:
                AccountPrivateRegisterActivity.Companion.launch(this);
                break;
            case R.id.private_cloud_forget_pwd_tv:
                AccountForgetHelpActivity.start(this);
                break;
            // Both switch links open the service selection screen with the same false argument.
            case R.id.private_cloud_login_switch_to_private_tv:
            case R.id.private_cloud_login_switch_to_public_tv:
                AccountSelectServiceActivity.start(this, false);
                break;
            case R.id.title_bar_left_back_iv:
                finish();
                break;
            case R.id.private_cloud_login_fingerprint_iv:
            case R.id.private_cloud_login_fingerprint_btn:
                loginWithFingerprint();
                break;
            case R.id.title_bar_right_iv:
                AccountServerConfigActivity.launch(this);
                break;
            // Leaving fingerprint mode only swaps the layouts; the stored credentials are kept.
            case R.id.private_cloud_password_login_switch_to_private_tv:
                passwordLoginLayout.setVisibility(View.VISIBLE);
                fingerprintLayout.setVisibility(View.GONE);
                break;
            // Unmatched ids, such as the root layout, close an open history list and move focus to
            // the arrow, so tapping outside dismisses the list.
            default:
                if (!accountListHidden) {
                    collapseAccountList();
                    accountInput.getPackUpIv().setFocusable(true);
                    accountInput.getPackUpIv().requestFocusFromTouch();
                }
                break;
        }
    }

    /**
     * Needs a network connection and a configured server address before sending. The request id
     * returned by accountReqLogin is stored for eventHandler; a negative id means the request was
     * not sent, so its error message is shown right away instead of a loading view.
     */
    private void startLogin() {
        if (DisplayUtils.isNetworkAvailable(this)) {
            ServerConfig serverConfig = appContext.appGetServerConfig();
            if (serverConfig == null || TextUtils.isEmpty(serverConfig.getAddress())) {
                showTipsToast(getString(R.string.account_server_config_server_not_connect));
                return;
            }
            loginRequestId = getAccountContext().accountReqLogin(username, password);
            if (loginRequestId < 0) {
                dismissLoading3();
                showTipsToast(appContext.getErrorMessage(loginRequestId));
                return;
            }
            // 等待请求成功失败的回调
            showLoading2(getString(R.string.loading_tips_account_logining));
        } else {
            showTipsToast(getString(R.string.account_private_cloud_login_network_error));
        }
    }

    /**
     * Takes focus and the keyboard away from the account input and restores its normal styling. It
     * then flips the flag and calls collapse or expand, which both set the flag again to the same
     * value.
     */
    private void toggleAccountList() {
        accountInput.getPackUpIv().setFocusable(true);
        accountInput.getPackUpIv().requestFocusFromTouch();
        DisplayUtils.closeKeyboard((Context) this);
        accountInput.setNormalMode(this);
        accountListHidden = !accountListHidden;
        if (accountListHidden) {
            collapseAccountList();
        } else {
            expandAccountList();
        }
    }

    /**
     * 收起账号列表
     *
     */
    private void collapseAccountList() {
        accountListHidden = true;
        // The slide-up animation runs for 150 ms, and the visibility changes are posted with the
        // same 150 ms delay so the list stays visible while it animates out.
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.account_login_up_pack);
        anim.setDuration(150);
        accountListView.setAnimation(anim);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewUtils.setVisibility(View.GONE, accountListView);
                ViewUtils.setVisibility(View.VISIBLE, passwordInput);
                ViewUtils.setVisibility(View.VISIBLE, loginButton);
                ViewUtils.setVisibility(View.VISIBLE, forgetPasswordView);
                ViewUtils.setVisibility(View.VISIBLE, registerButton);
            }
        }, 150);
        accountInput.setPackUpIv(R.drawable.preview_pack_up_motor);
    }

    /**
     * 展开账号列表
     */
    private void expandAccountList() {
        // The form views are hidden before the list appears, so the list takes their place, and
        // the adapter is rebuilt on every expansion so deletions and the current input are
        // reflected.
        accountListHidden = false;
        ViewUtils.setVisibility(View.GONE, passwordInput);
        ViewUtils.setVisibility(View.GONE, loginButton);
        ViewUtils.setVisibility(View.GONE, forgetPasswordView);
        ViewUtils.setVisibility(View.GONE, registerButton);
        accountInput.setPackUpIv(R.drawable.preview_pack_up_motor_prs);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.account_login_down_pack);
        anim.setDuration(150);
        accountListView.setAnimation(anim);
        ViewUtils.setVisibility(View.VISIBLE, accountListView);
        showLoginHistory();
    }

    /**
     * 当删除账号后,若当前历史记录为空，删除按钮不显示
     *
     */
    private void refreshHistoryState() {
        if (loginHistory.isEmpty()) {
            accountInput.setPackUpIvVisibility(View.GONE);
            ViewUtils.setVisibility(View.GONE, accountListView);
            collapseAccountList();
            // Focus moves to the title bar because the arrow that held it has just been hidden.
            titleBar.requestFocus();
        } else {
            accountInput.setPackUpIvVisibility(View.VISIBLE);
        }
    }

    /**
     * Takes the last comma-separated node of the current region path as the region id; for example
     * "p1,r2,r3" gives "r3", and an empty path gives an empty id. The region found for that id is
     * set in an activity-scoped view model and its project is opened; with no region found, the
     * project page opens with an empty id.
     */
    private void openRegionPage() {
        String path = getAccountContext().getCurrentRegionPath();
        String[] pathNodes = path.split(",");
        final String currentRegionID = pathNodes[pathNodes.length - 1];
        VMSRegion vmsRegion = getDeviceListContext().getUpdateRegion(currentRegionID);
        appContext.getPreviewWindowController().closeInvalidWindows();
        if (vmsRegion != null) {
            regionViewModel = new ViewModelProvider(this).get(DeviceListViewModel.class);
            regionViewModel.setCurrentRegion(vmsRegion);
            NbsNavigator.openProject(AccountPrivateCloudActivity.this, vmsRegion.getProjectID());
        } else {
            NbsNavigator.openProject(AccountPrivateCloudActivity.this, "");
        }
    }

    /**
     * The fingerprint login sends the username and password held in the fields, not the input
     * views; confirmation starts the same startLogin as a password login.
     */
    private void loginWithFingerprint() {
        verifyIfBiometricEnabled(username, new DialogActionListener() {
            @Override
            public void showDialog(int dialogsign, TipsDialog dialog) {
                // This callback removes the stored login history for the current username.
                getAccountContext().accountDeleteLoginHistory(username);
            }

            @Override
            public void onConfirmed() {
                startLogin();
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onRetry() {

            }

            @Override
            public void showMessage(int dialogsign, String msg) {

            }
        });
    }

    @Override
    protected void applyStatusBarStyle() {
        // The style is applied only when the immersion bar and its parameters exist.
        if(immersionBar != null && immersionBar.getBarParams() != null) {
            immersionBar
                    .reset()
                    .fullScreen(false)
                    .statusBarColor(getStatusBarColorRes())
                    .statusBarDarkFont(shouldFullScreenStatus(), 0.4f)
                    .navigationBarColor(getNavBarColorRes())
                    .fitsSystemWindows(shouldUseLightStatusBar())
                    .init();
        }
    }

    /**
     * 根据 Listview 的内各项的高度来设定其高度
     *
     */
    private void setListViewHeight(ListView listView) {
        Adapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED for both dimensions, so each row reports its
            // natural height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    @Override
    protected void onPermissionSettingsOpen() {
        tryLogin();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the handler registered in initData.
        appContext.unregisterEventListener(this.eventHandler);
    }
}
