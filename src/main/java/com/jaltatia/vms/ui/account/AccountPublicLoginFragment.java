/*
 * Runs the public-cloud sign-in screen. It collects a user name and password, or a fingerprint for
 * a saved account, sends the cloud login, then chains account and device requests until it opens
 * the main preview screen. Each request stores its returned id in a field, and the one event
 * handler matches incoming event ids against those fields to pick the next step: login, enterprise
 * list, account info, project regions, an optional menu request, then the main page. The
 * saved-account list from the arguments pre-fills the fields, feeds the collapsible user-name
 * drop-down and decides between the password and fingerprint layouts.
 */
package com.jaltatia.vms.ui.account;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.jaltatia.foundation.button.TPLongButton;
import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.foundation.input.TPCommonEditText;
import com.jaltatia.foundation.input.TPCommonEditTextCombine;
import com.jaltatia.foundation.input.TPEditTextValidator;
import com.jaltatia.vms.R;
import com.jaltatia.vms.app.AppSettings;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.bean.UserBean;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.bean.VMSEnterprise;
import com.jaltatia.vms.bean.VMSProjectRegion;
import com.jaltatia.vms.bean.VMSRegion;
import com.jaltatia.vms.common.BaseActivity;
import com.jaltatia.vms.common.BaseFragment;
import com.jaltatia.vms.common.DialogActionListener;
import com.jaltatia.vms.common.ValidatingTextWatcher;
import com.jaltatia.vms.producer.PreviewProducer;
import com.jaltatia.vms.ui.common.BaseCustomLayoutDialog;
import com.jaltatia.vms.ui.common.ViewHolder;
import com.jaltatia.vms.ui.devicelist.SelectEnterpriseActivity;
import com.jaltatia.vms.ui.devicelist.viewmodel.DeviceListViewModel;
import com.jaltatia.vms.ui.main.MainActivity;
import com.jaltatia.vms.util.DialogCustomizer;
import com.jaltatia.vms.util.PermissionUtils;
import com.jaltatia.vms.util.VmsUtils;
import com.jaltatia.vms.util.CommonUtils;

import com.jaltatia.foundation.DisplayUtils;
import lib.common.util.FingerprintHelper;
import com.jaltatia.foundation.Logger;
import com.jaltatia.foundation.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class AccountPublicLoginFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Used as the log tag and as the fragment-manager tag for the tips and delete dialogs.
     */
    public static String TAG = AccountPublicLoginFragment.class.getSimpleName();

    private DeviceListViewModel accountViewModel;
    private View rootView;
    private int loginType; // 0: TP-ID login, 1: sub-account login (name@enterprise code)
    private ConstraintLayout passwordLayout, fingerprintLayout;
    private TextView fingerprintTv;
    private TextView fingerprintBtn;
    /**
     * Replaced on every user-name text change and null until the first one. attemptLogin treats
     * null as passing, and the focus listener shows its message when the field loses focus.
     */
    private TPEditTextValidator.SanityCheckResult usernameCheckResult;
    /**
     * Go by the code, not the name: collapseAccountList sets this to true and expandAccountList
     * sets it to false, so true means the drop-down is hidden.
     */
    private boolean accountListExpanded = true;
    private AccountAutoCompleteView usernameEdit;
    private TPCommonEditTextCombine passwordEdit;
    private TextView forgetPwdTv;
    private TPLongButton loginButton;
    private ListView accountListView;
    private FingerprintHelper biometricHelper;
    /**
     * Reset in initData, so the phone-permission settings dialog appears at most once per created
     * view before login goes ahead without the permission.
     */
    private boolean phonePermissionAsked;
    private TPEditTextValidator.SanityCheckResult passwordCheckResult;
    /**
     * Filled from the first root project region during the project-region events. While it stays
     * empty, the menu request is skipped and the main page opens directly.
     */
    private String rootProjectId;
    /**
     * Saved logins from the arguments. Entry 0 pre-fills the fields, and the drop-down lists the
     * entries in this order, so adapter positions index into this list.
     */
    private List<UserBean> userList = new ArrayList<>();
    private String username;
    private String password;
    /**
     * Each of these ids is the return value of a request call. The handler compares incoming event
     * ids with them, so only the newest request of each kind is acted on.
     */
    private int loginRequestId;
    private int enterpriseRequestId;
    private int projectRequestId;
    private int menuRequestId;
    private int accountInfoRequestId;

    private VMSAppEvent.AppEventHandler appEventHandler = new VMSAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(VMSAppEvent.AppEvent appEvent) {
            // Login result. param0 0 means success. param1 1 shows a dialog that formats lparam
            // into its text, and the enterprise request waits until that dialog is dismissed. Any
            // other success value continues at once.
            if (loginRequestId == appEvent.id) {
                if (appEvent.param0 == 0) {
                    if (appEvent.param1 == 1) {
                        // lparam goes through a string before Integer.parseInt, so an lparam of 3
                        // becomes "3" and then the int 3 in the message.
                        VmsUtils.showLoginTipsDialog(getString(R.string.login_tips_login_success_title), getString(R.string.login_tips_login_success_content, Integer.parseInt(String.valueOf(appEvent.lparam))), ((BaseActivity) getActivity()).getSupportFragmentManager(), TAG, new DialogCustomizer() {
                            @Override
                            public void customize(ViewHolder holder, BaseCustomLayoutDialog dialog) {
                                dialog.dismiss();
                                requestEnterpriseList();
                            }
                        });
                    } else {
                        requestEnterpriseList();
                    }
                } else {
                    // This one lparam value gets its own tips dialog. Every other failure shows
                    // the error message looked up from param1 as a toast. Both paths end the
                    // loading state first.
                    if(appEvent.lparam ==-80136){
                        dismissLoading();
                        VmsUtils.showLoginTipsDialog(getString(R.string.login_tips_no_login_time_title), getString(R.string.login_tips_no_login_time_content), ((BaseActivity) getActivity()).getSupportFragmentManager(), TAG, new DialogCustomizer() {
                            @Override
                            public void customize(ViewHolder holder, BaseCustomLayoutDialog dialog) {
                                dialog.dismiss();
                            }
                        });

                    }else{
                        dismissLoading();
                        showToast(mVMSAppContext.getErrorMessage(appEvent.param1));

                    }

                }
            } else if (enterpriseRequestId == appEvent.id) {
                if (appEvent.param0 == 0) {
                    // With zero enterprises a dialog shows and the chain stops. With one, it is
                    // made current with no prompt. With several, the stored current id is reused
                    // only if it is still in the list. For example, with enterprises A and B and a
                    // stored B, B is chosen and account info is requested.
                    ArrayList<VMSEnterprise> enterpriseList = mVMSAppContext.getDevContext().getEnterpriseList();
                    if (enterpriseList == null || enterpriseList.size() == 0) {
                        dismissLoading();
                        showNoEnterpriseDialog();
                    } else if (enterpriseList.size() == 1) {
                        mVMSAppContext.getAccountContext().setCurrentEnterpriseId(enterpriseList.get(0).getEnterpriseId(), true);
                        requestAccountInfo();
                    } else {
                        String currentEnterpriseId = mVMSAppContext.getAccountContext().appConfigGetCurrentEnterpriseId();
                        boolean isEnterpriseExist = false;
                        for (VMSEnterprise enterprise : enterpriseList) {
                            if (enterprise.getEnterpriseId().equals(currentEnterpriseId)) {
                                isEnterpriseExist = true;
                                mVMSAppContext.getAccountContext().setCurrentEnterpriseId(enterprise.getEnterpriseId(), true);
                                requestAccountInfo();
                                break;
                            }
                        }

                        // The stored enterprise is not in the list, so the user picks one in
                        // SelectEnterpriseActivity and this chain ends here.
                        if (!isEnterpriseExist) {
                            dismissLoading();
                            SelectEnterpriseActivity.start(getActivity(), "", false);
                        }
                    }
                } else {
                    dismissLoading();
                    showToast(mVMSAppContext.getErrorMessage(appEvent.param1));
                }
            } else if (projectRequestId == appEvent.id) {
                if (appEvent.param0 == 0) {
                    // The same request id is handled for two param1 values. 257 records the first
                    // root project and sets it as current. -1 starts the alert-message context and
                    // moves on. rootProjectId is only set by the 257 branch, so without it the
                    // menu request is skipped.
                    if (appEvent.param1 == 257) {
                        ArrayList<VMSProjectRegion> projectRegionList = getDevContext().getRootProjectRegionList();
                        if (projectRegionList != null && projectRegionList.size() > 0) {
                            rootProjectId = projectRegionList.get(0).getID();
                            getAccountContext().setCurrentProjectInfo(rootProjectId, projectRegionList.get(0).getPath());
                        }
                    } else if (appEvent.param1 == -1) {
                        int iRet = getAlertMessageContext().start();
                        // The start result is only logged. Login continues whatever value it
                        // returns.
                        Logger.log(TAG, "AccountPublicLoginFragment:: getAlertMessageContext().start() iRet = " + iRet);
                        if (TextUtils.isEmpty(rootProjectId)) {
                            enterMainPage();
                        } else {
                            menuRequestId = getAccountContext().reqUserMenuList(rootProjectId);
                        }
                    }
                } else {
                    // A failed project-region request still opens the main preview, with an empty
                    // project id.
                    dismissLoading();
                    MainActivity.startPreviewActivity(getActivity(), "", false, true);
                }
            } else if (appEvent.id == accountInfoRequestId) {
                // Starts as true, so a failed account-info request still requests project regions
                // as a super admin. On success it is replaced by the check on the returned
                // account.
                boolean isSuperAdmin = true;
                if (appEvent.param0 == 0) {
                    UserBean userBean = getAccountContext().getCurrentAccountInfo();
                    // Saves the preview allow time under "video_allow_time" in app settings and
                    // passes the session expiry to the PreviewProducer singleton before the
                    // project regions are fetched.
                    AppSettings.putInt(getActivity(), "video_allow_time", userBean.getPreviewAllowTime());
                    PreviewProducer.Companion.getInstance().setSessionExpireTime(userBean.getSessionExpireTime());
                    isSuperAdmin = CommonUtils.isSuperAdmin(userBean);
                }

                requestProjectRegions(isSuperAdmin);
            } else if (menuRequestId == appEvent.id) {
                // Any menu result, success or failure, leads to the main page.
                enterMainPage();
            }
        }
    };

    /**
     * Must run before initView, which reads username, password and userList set here. The listener
     * registered here is removed in onDestroyView.
     */
    private void initData() {
        phonePermissionAsked = false;
        mVMSAppContext.registerEventListener(appEventHandler);

        if (getArguments() != null) {
            loginType = getArguments().getInt("public_login_type");
            userList = getArguments().getParcelableArrayList("public_login_username");
            // With no saved accounts both credentials become empty strings, which keeps the login
            // button disabled and the fingerprint layout hidden in initView.
            if (userList.isEmpty()) {
                username = "";
                password = "";
            } else {
                username = userList.get(0).getUsername();
                password = userList.get(0).getPassword();
            }
        }
        biometricHelper = FingerprintHelper.getInstance(getActivity());
    }

    /**
     * Finds the views, wires their listeners and picks the password or fingerprint layout. The
     * login button starts enabled only when both a saved name and a saved password exist.
     */
    private void initView(View rootView) {
        passwordLayout = rootView.findViewById(R.id.public_cloud_login_input_pwd_layout);
        fingerprintLayout = rootView.findViewById(R.id.public_cloud_login_fingerprint_layout);
        fingerprintBtn = rootView.findViewById(R.id.public_cloud_login_fingerprint_btn);
        fingerprintBtn.setOnClickListener(this);
        loginButton = rootView.findViewById(R.id.private_cloud_login_btn);
        loginButton.setText(R.string.common_login);
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            loginButton.setEnabled(false);
        } else {
            loginButton.setEnabled(true);
        }

        forgetPwdTv = rootView.findViewById(R.id.public_cloud_login_forget_pwd_tv);
        accountListView = rootView.findViewById(R.id.public_cloud_login_list_view);

        // initUsernameInput must come before initPackUpState and setText, which both use
        // usernameEdit. initPasswordInput runs before the name is set, so passwordEdit is assigned
        // when the user-name watcher reads it.
        initUsernameInput(rootView);
        initPackUpState();
        initPasswordInput(rootView);
        usernameEdit.setText(username);
        usernameEdit.setSelection(username.length());
        fingerprintTv = rootView.findViewById(R.id.public_cloud_login_fingerprint_tv);

        ViewUtils.setOnClickListeners(this, new View[]{loginButton, forgetPwdTv, rootView.findViewById(R.id.public_cloud_login_fingerprint_iv)});

        // The forgot link text depends on the login type. Type 0 goes to AccountForgetActivity and
        // any other type to the help screen; onClick makes the same split.
        if (loginType == 0) {
            forgetPwdTv.setText(R.string.account_forget_password);
        } else {
            forgetPwdTv.setText(R.string.account_public_cloud_forget_password_or_username);
        }

        // The fingerprint layout replaces the password input only when biometrics are enabled for
        // this user, the helper reports them available and a saved password exists. retryLogin
        // then sends that saved password.
        if (mVMSAppContext.getAccountContext().appConfigGetBiometricSetting(username) && biometricHelper.isAvailable() && !TextUtils.isEmpty(password)) {
            passwordLayout.setVisibility(View.GONE);
            fingerprintLayout.setVisibility(View.VISIBLE);
            fingerprintTv.setText(username);
        } else {
            passwordLayout.setVisibility(View.VISIBLE);
            fingerprintLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The pack-up arrow id is routed here by initPackUpState. The fingerprint icon and button
        // share one handler.
        switch (v.getId()) {
            case R.id.account_edit_text_right_packup_iv:
                togglePackUp();
                break;
            case R.id.private_cloud_login_btn:
                attemptLogin();
                break;
            case R.id.public_cloud_login_forget_pwd_tv:
                if (loginType == 0) {
                    // Passes the current field text so the forgot-password screen starts from the
                    // typed TP-ID.
                    AccountForgetActivity.start(getActivity(), usernameEdit.getText(), 0);
                } else if (loginType == 1) {
                    AccountForgetHelpActivity.start(getActivity());
                }
                break;
            case R.id.public_cloud_login_fingerprint_iv:
            case R.id.public_cloud_login_fingerprint_btn:
                onFingerprintClick();
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_public_cloud_login, container, false);

        initData();
        initView(rootView);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mVMSAppContext.unregisterEventListener(appEventHandler);
    }

    @Override
    protected void onIgnoreSettingPermission() {
        attemptLogin();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Runs after a deletion. Once the last saved account is gone, the arrow and list are hidden
     * and the list is collapsed so the password input and button come back.
     */
    private void refreshAccountListState() {
        if (userList.isEmpty()) {
            usernameEdit.setPackUpIvVisibility(View.GONE);
            ViewUtils.setVisibility(View.GONE, new View[]{accountListView});
            collapseAccountList();
        } else {
            usernameEdit.setPackUpIvVisibility(View.VISIBLE);
        }
    }

    /**
     * Shown when the enterprise list is empty. The confirm button only dismisses it, leaving the
     * user on the login screen.
     */
    private void showNoEnterpriseDialog() {
        TipsDialog dialog = TipsDialog.newInstance(getString(R.string.account_no_enterprise), getString(R.string.account_no_enterprise_hints), false, false);
        dialog.setButtonText(2, getString(R.string.common_confirm));
        dialog.setSelectListener(new TipsDialog.SelectListener() {
            @Override
            public void onSelect(int which, TipsDialog dialog) {
                dialog.dismiss();
            }
        });

        dialog.show(getActivity().getSupportFragmentManager(), "no_enterprise_tag");
    }

    /**
     * The project id is the last comma-separated part of the current region path, so "r1,r2,r3"
     * gives "r3". If the device context knows that region, it goes into the activity-scoped
     * DeviceListViewModel, stale preview windows close and the preview opens for its project.
     * Otherwise the preview opens with an empty id.
     */
    private void enterMainPage() {
        String currentRegionPath = getAccountContext().getCurrentRegionPath();
        String[] splitArray = currentRegionPath.split(",");
        String projectId = splitArray[splitArray.length - 1];
        VMSRegion vmsRegion = getDevContext().getUpdateRegion(projectId);
        dismissLoading();
        if (vmsRegion != null) {
            accountViewModel = new ViewModelProvider(getActivity()).get(DeviceListViewModel.class);
            accountViewModel.setCurrentRegion(vmsRegion);
            mVMSAppContext.getPreviewWindowController().closeInvalidWindows();
            MainActivity.startPreviewActivity(getActivity(), vmsRegion.getProjectID(), false, true);
        } else {
            MainActivity.startPreviewActivity(getActivity(), "", false, true);
        }
    }

    /**
     * Works only inside AccountPublicCloudActivity. Confirmation logs in again with the stored
     * credentials. The showDialog callback falls back to the password layout and deletes the saved
     * cloud login of the first account, passing its enterprise code when there is one.
     */
    private void onFingerprintClick() {
        if (getActivity() instanceof AccountPublicCloudActivity) {
            AccountPublicCloudActivity accountPublicCloudActivity = (AccountPublicCloudActivity) getActivity();
            accountPublicCloudActivity.verifyIfBiometricEnabled(username, new DialogActionListener() {
                @Override
                public void onConfirmed() {
                    retryLogin();
                }

                @Override
                public void onCancelled() {
                }

                @Override
                public void onRetry() {
                }

                @Override
                public void showMessage(int errorCode, String message) {
                }

                @Override
                public void showDialog(int type,TipsDialog dialog) {
                    showPasswordLayout();
                    if ((userList != null) && (userList.size() > 0)) {
                        if (userList.get(0).getEnterpriseCode().isEmpty()) {
                            getAccountContext().accountDeleteCloudLoginHistory(username);
                        } else {
                            getAccountContext().accountDeleteCloudLoginHistory(username, userList.get(0).getEnterpriseCode());
                        }
                    }
                }
            });
        }
    }

    private void requestAccountInfo() {
        // Records the id so the handler can match the account-info reply, which then sets the
        // super-admin flag for the project-region request.
        accountInfoRequestId = mVMSAppContext.getAccountContext().reqGetCurrentAccountInfo(true);
    }

    /**
     * Builds the drop-down from the saved user names in userList order and marks the name now in
     * the field. The list is then sized to show every item with no scrolling.
     */
    private void showAccountDropdown() {
        List<String> usernameList = new ArrayList<>();
        for (UserBean user : userList) {
            usernameList.add(user.getUsername());
        }

        // Create the adapter to convert the array to views
        AccountAutoCompleteAdapter adapter = new AccountAutoCompleteAdapter(getActivity(), usernameList, usernameEdit.getText());
        accountListView.setAdapter(adapter);

        fitListViewHeight(accountListView);

        adapter.setItemClickListener(new AccountAutoCompleteAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String text) {
                // Choosing a name fills the field with the cursor at the end and clears the
                // password, so a different account's password is never left in place. The list
                // then collapses.
                usernameEdit.setText(text);
                usernameEdit.setSelection(text.length());
                adapter.setSelectedText(text);
                passwordEdit.setText("");
                collapseAccountList();
            }
        });

        adapter.setDeleteListener(new AccountAutoCompleteAdapter.OnItemDeleteListener() {
            @Override
            public void onItemDelete(int position, String username) {
                // Delete confirmation dialog: button 1 cancels and button 2 deletes, matching the
                // cases in onSelect below.
                final TipsDialog deleteDialog = TipsDialog.newInstance(getString(R.string.loading_tips_account_delete) + username + "?", null, true, true);
                deleteDialog.setButtonText(1, getString(R.string.common_cancel));
                deleteDialog.setButton(2, getString(R.string.common_delete), R.color.red);
                deleteDialog.setSelectListener(new TipsDialog.SelectListener() {
                    @Override
                    public void onSelect(int which, TipsDialog dialog) {
                        deleteDialog.dismiss();
                        switch (which) {
                            case 1:
                                break;
                            case 2:
                                // 调用删除接口
                                UserBean userBean = userList.get(position);
                                if (loginType == 1) {
                                    VMSApplication.instance.getAppContext().getAccountContext().accountDeleteCloudLoginHistory(userBean.getUsername(), userBean.getEnterpriseCode());
                                } else {
                                    VMSApplication.instance.getAppContext().getAccountContext().accountDeleteCloudLoginHistory(userBean.getUsername());
                                }

                                adapter.removeItem(position);

                                // Drops saved entries with the deleted name from userList so that
                                // later drop-downs, refreshAccountListState and fingerprint
                                // handling no longer see them.
                                for (int i = 0; i < userList.size(); i++) {
                                    if (userList.get(i).getUsername().equals(username)) {
                                        userList.remove(i);
                                    }
                                }

                                // If the deleted account is the one in the field, both inputs are
                                // cleared and the drop-down no longer marks it.
                                if (username.equals(usernameEdit.getText())) {
                                    adapter.setSelectedText("");
                                    usernameEdit.setText("");
                                    passwordEdit.setText("");
                                }
                                refreshAccountListState();
                                break;
                            default:
                                break;
                        }
                    }
                });
                deleteDialog.show(getActivity().getSupportFragmentManager(), TAG);
                fitListViewHeight(accountListView);
            }
        });
    }

    /**
     * With no saved accounts the arrow and list stay hidden and the inputs stay visible. Otherwise
     * the arrow is shown and its clicks go to onClick, which toggles the list.
     */
    private void initPackUpState() {
        if (userList.isEmpty()) {
            usernameEdit.setPackUpIvVisibility(View.GONE);
            ViewUtils.setVisibility(View.GONE, new View[]{accountListView});
            ViewUtils.setVisibility(View.VISIBLE, new View[]{passwordEdit, loginButton, forgetPwdTv});
            usernameEdit.setPackUpIv(R.drawable.preview_pack_up_motor);
        } else {
            usernameEdit.setPackUpIvVisibility(View.VISIBLE);
            usernameEdit.setPackUpIvAction(R.drawable.preview_pack_up_motor, this);
        }
    }

    /**
     * The first login attempt without READ_PHONE_STATE opens the settings dialog and stops.
     * Setting the flag lets the next attempt go ahead even if the permission is still missing.
     */
    private void attemptLogin() {
        if (!phonePermissionAsked && !PermissionUtils.hasPermissions(this, "android.permission.READ_PHONE_STATE")) {
            showSettingPermissionDialog(getString(R.string.permission_go_setting_content_phone_login));
            phonePermissionAsked = true;
            return;
        }

        // Moves focus to the button, away from the input fields, before the checks run.
        loginButton.setFocusable(true);
        loginButton.requestFocusFromTouch();

        // Validate the data
        if (usernameCheckResult != null && usernameCheckResult.errorCode < 0) {
            return;
        }

        if (passwordCheckResult != null && passwordCheckResult.errorCode < 0) {
            return;
        }

        username = usernameEdit.getText();
        password = passwordEdit.getText();

        if (loginType == 0) {
            loginRequestId = mVMSAppContext.getAccountContext().accountReqCloudLogin(username, password, false);
        } else {
            // A sub-account name is split at "@": "user@code" sends "user" as the name and "code"
            // as the enterprise.
            String[] userNames = username.split("@");
            loginRequestId = mVMSAppContext.getAccountContext().accountReqCloudLogin(userNames[0], password, userNames[1], false);
        }

        // Only a positive id means a request went out, so the loading state is shown then and not
        // otherwise.
        if (loginRequestId > 0) {
            showLoading(getString(R.string.loading_tips_account_logining));
        }
    }

    private void togglePackUp() {
        // Moving focus to the arrow and hiding the keyboard keeps the soft keyboard from covering
        // the list.
        usernameEdit.getPackUpIv().setFocusable(true);
        usernameEdit.getPackUpIv().requestFocusFromTouch();
        DisplayUtils.hideSoftInput((Context) getActivity());
        usernameEdit.setNormalMode(getActivity());

        // The flag is flipped and the new value is tested. Starting from true (hidden), it becomes
        // false and expandAccountList runs, which sets false again. The collapse branch likewise
        // sets the same value it reads.
        accountListExpanded = !accountListExpanded;
        if (accountListExpanded) {
            collapseAccountList();
        } else {
            expandAccountList();
        }
    }

    private void requestEnterpriseList() {
        ((BaseActivity) getActivity()).startPushService();

        enterpriseRequestId = mVMSAppContext.getDevContext().reqGetEnterpriseList();
        if (enterpriseRequestId > 0) {
            showLoading(getString(R.string.loading_tips_account_loading));
        } else {
            dismissLoading();
            showToast(mVMSAppContext.getErrorMessage(enterpriseRequestId));
        }
    }

    /**
     * Same request as attemptLogin, but it sends the stored username and password instead of the
     * field text and skips the permission and validation checks. The fingerprint path uses it.
     */
    private void retryLogin() {
        if (loginType == 0) {
            loginRequestId = mVMSAppContext.getAccountContext().accountReqCloudLogin(username, password, false);
        } else {
            String[] userNames = username.split("@");
            loginRequestId = mVMSAppContext.getAccountContext().accountReqCloudLogin(userNames[0], password, userNames[1], false);
        }

        if (loginRequestId > 0) {
            showLoading(getString(R.string.loading_tips_account_logining));
        }
    }

    /**
     * The password input, button and forgot link are hidden while the list is open. The pressed
     * arrow icon is shown and the list slides in over 150 ms before its items are built.
     */
    private void expandAccountList() {
        accountListExpanded = false;

        ViewUtils.setVisibility(View.GONE, new View[]{passwordEdit, loginButton, forgetPwdTv});
        usernameEdit.setPackUpIv(R.drawable.preview_pack_up_motor_prs);

        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.account_login_down_pack);
        animation.setDuration(150);
        accountListView.setAnimation(animation);
        ViewUtils.setVisibility(View.VISIBLE, new View[]{accountListView});

        showAccountDropdown();
    }

    /**
     * The list hides 150 ms later, matching the animation time, so the slide-up plays before the
     * list and the inputs swap. The Handler posts to the calling thread's looper.
     */
    private void collapseAccountList() {
        accountListExpanded = true;

        Animation pic_animation = AnimationUtils.loadAnimation(getActivity(), R.anim.account_login_up_pack);
        pic_animation.setDuration(150);
        accountListView.setAnimation(pic_animation);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewUtils.setVisibility(View.GONE, new View[]{accountListView});
                ViewUtils.setVisibility(View.VISIBLE, new View[]{passwordEdit, loginButton, forgetPwdTv});
            }
        }, 150);
        usernameEdit.setPackUpIv(R.drawable.preview_pack_up_motor);
    }

    /**
     * Public so the fingerprint dialog path can bring back the password input.
     */
    public void showPasswordLayout(){
        passwordLayout.setVisibility(View.VISIBLE);
        fingerprintLayout.setVisibility(View.GONE);
    }


    private boolean isTpIdValid(String phoneNumber) {
        // Valid when the cloud sanity check returns a non-negative error code.
        TPEditTextValidator.SanityCheckResult sanityCheckResult = mVMSAppContext.sanityCheckVMSCloud(phoneNumber, "cloudUserName", null, "registerUser");
        return sanityCheckResult.errorCode >= 0;
    }

    private boolean isEmailValid(String email) {
        // Null and empty text fail before the regex is tried.
        if (TextUtils.isEmpty(email)) {
            return false;
        }

        if (Pattern.compile(".+@.+").matcher(email).matches()) {
            return true;
        }

        return false;
    }

    private void initUsernameInput(View rootView) {
        usernameEdit = rootView.findViewById(R.id.public_cloud_login_username_edit);
        usernameEdit.setAutocompleteHint(R.string.account_public_cloud_input_account, ContextCompat.getColor(getActivity(), R.color.black_30));
        usernameEdit.requestFocusFromTouch();
        usernameEdit.setUnderLineVisibility(View.VISIBLE);
        usernameEdit.setUnderLineColor(ContextCompat.getColor(getActivity(), R.color.underline_edittext_underline_normal));
        usernameEdit.setLeftHintText(null, ContextCompat.getColor(getActivity(), R.color.text_black_87));
        usernameEdit.setNormalMode(getActivity());
        // Touching the user-name field closes an open drop-down. Returning false lets the touch go
        // on to normal handling, such as placing the cursor.
        usernameEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (!accountListExpanded) {
                    collapseAccountList();
                }

                return false;
            }
        });
        // Besides setting the login button state, this only stores the result in
        // usernameCheckResult. isValid always returns true, and the stored error is shown when the
        // field loses focus.
        usernameEdit.setTextChangeLister(new ValidatingTextWatcher() {
            @Override
            public boolean isValid(CharSequence text) {
                if (TextUtils.isEmpty(usernameEdit.getText()) || TextUtils.isEmpty(passwordEdit.getText())) {
                    loginButton.setEnabled(false);
                } else {
                    loginButton.setEnabled(true);
                }

                usernameCheckResult = new TPEditTextValidator.SanityCheckResult(0, null);
                // A TP-ID (email or phone number) is checked with the cloud sanity check as a
                // cloud user name, as the forgotten-password screens check it. A sub-account
                // only needs to match ".+@.+": "a@b" passes and "@b" does not.
                if (loginType == 0) {
                    if (!isTpIdValid(text.toString())) {
                        usernameCheckResult = new TPEditTextValidator.SanityCheckResult(-1, getString(R.string.account_public_cloud_tp_id_format_error));
                    }
                } else {
                    if (!isEmailValid(text.toString())) {
                        usernameCheckResult = new TPEditTextValidator.SanityCheckResult(-1, getString(R.string.account_public_cloud_sub_id_format_error));
                    }
                }

                return true;
            }
        });
        // Getting focus resets the field's look. Losing focus shows the stored format error under
        // the field, or resets it if the name is valid.
        usernameEdit.getAutocompleteView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    usernameEdit.refreshModeByFocus(getActivity());
                } else {
                    //show error
                    if (usernameCheckResult.errorCode < 0) {
                        usernameEdit.showUnderHintKeepLeftNormal(usernameCheckResult.errorMsg, getActivity());
                    } else {
                        //no error
                        usernameEdit.refreshModeByFocus(getActivity());
                    }
                }
                usernameEdit.getAutocompleteView().updateClearIconOnFocus();
            }
        });

        // The Next action closes the drop-down and moves focus to the password field with the
        // cursor at its end. Returning true marks the action handled.
        usernameEdit.setOnEdictorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    if (!accountListExpanded) {
                        collapseAccountList();
                    }
                    passwordEdit.getClearEditText().requestFocus();
                    passwordEdit.getClearEditText().setSelection(passwordEdit.getText().length());
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * from is 1 when the app is not in public-cloud login and 0 otherwise. The previous request id
     * held by PreviewProducer is passed, then replaced with this request's id. A negative id skips
     * the event chain and opens the preview directly.
     */
    private void requestProjectRegions(boolean isSuperAdmin) {
        int from = !mVMSAppContext.isPublicCloudLogin() ? 1 : 0;
        projectRequestId = getDevContext().reqAllProjectRegion("", 1, com.jaltatia.vms.producer.PreviewProducer.Companion.getInstance().getLastReqID(), from, isSuperAdmin, false);
        com.jaltatia.vms.producer.PreviewProducer.Companion.getInstance().setLastReqID(projectRequestId);

        if (projectRequestId < 0) {
            dismissLoading();
            MainActivity.startPreviewActivity(getActivity(), "", false, true);
        }
    }

    // Sizes the list to the total height of its items so that it does not scroll.
    private void fitListViewHeight(ListView listView) {
        // Without an adapter there is nothing to measure, and the current height stays.
        Adapter listAdapter = listView.getAdapter();

        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;

        int adapterCount = listAdapter.getCount();

        for (int i = 0; i < adapterCount; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) asks for each row's natural size with no width or height limit.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Three rows of 48 px with a 1 px divider give 144 + 1 × 2 = 146 px.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * Sets up the password field. Validation runs the cloud sanity check in "login" context and
     * reports its result as state 1 while focused or state 0 otherwise. Code -4 always reports
     * state 2, and -3 and -7 get the too-short message.
     */
    private void initPasswordInput(View rootView) {
        passwordEdit = rootView.findViewById(R.id.public_cloud_login_password_edit);
        passwordEdit.setUnderHint(true, null, R.drawable.password_show_off);
        passwordEdit.registerState(new TPCommonEditTextCombine.StateListener() {
            @Override
            public void onStateChanged(TPEditTextValidator.SanityCheckResult sanityCheckResult) {
                // Error -4 shows the 32-character overflow message and keeps the focus underline
                // color instead of the error one. Every other result shows its own message.
                if ((passwordCheckResult != null) && (passwordCheckResult.errorCode == -4) ){
                    passwordEdit.showErrorState(getString(R.string.commom_characters_overflow, 32), R.color.white);
                    passwordEdit.getUnderLine().setBackgroundColor(ContextCompat.getColor(AccountPublicLoginFragment.this.getActivity(), R.color.underline_edittext_underline_focus));
                } else {
                    passwordEdit.showErrorState(sanityCheckResult.errorMsg, R.color.white);
                }
            }
        }, 2);
        passwordEdit.setPassword(null, R.string.account_public_cloud_input_password);
        passwordEdit.setTextChanger(new TPCommonEditText.TextChangeListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Same rule as in the user-name watcher: login is enabled only while both fields
                // have text.
                if (TextUtils.isEmpty(usernameEdit.getText()) || TextUtils.isEmpty(passwordEdit.getText())) {
                    loginButton.setEnabled(false);
                } else {
                    loginButton.setEnabled(true);
                }
            }
        });
        passwordEdit.setValidator(new TPEditTextValidator() {
            @Override
            public TPEditTextValidator.SanityCheckResult validate(TPCommonEditText target, String content) {
                passwordCheckResult = mVMSAppContext.sanityCheckVMSCloud(content, "password", null, "login");

                if (passwordCheckResult != null) {
                    if ((passwordCheckResult.errorCode == -3) || (passwordCheckResult.errorCode == -7) ){
                        passwordCheckResult.errorMsg = getString(R.string.account_public_cloud_password_too_short);
                        if (AccountPublicLoginFragment.this.passwordEdit.getClearEditText().hasFocus()) {
                            AccountPublicLoginFragment.this.passwordEdit.notifyState(1,passwordCheckResult);
                        } else {
                            AccountPublicLoginFragment.this.passwordEdit.notifyState(0,passwordCheckResult);
                        }
                    } else if ( passwordCheckResult.errorCode == -4) {
                        AccountPublicLoginFragment.this.passwordEdit.notifyState(2, passwordCheckResult);
                    } else {
                        if (AccountPublicLoginFragment.this.passwordEdit.getClearEditText().hasFocus()) {
                            AccountPublicLoginFragment.this.passwordEdit.notifyState(1, passwordCheckResult);
                        } else {
                            AccountPublicLoginFragment.this.passwordEdit.notifyState(0, passwordCheckResult);
                        }
                    }
                }

                return passwordCheckResult;
            }
        });
        passwordEdit.setInterceptRules(new TPCommonEditText.InterceptRule() {
            @Override
            public boolean shouldIntercept(TPEditTextValidator.SanityCheckResult sanityCheckResult) {
                // Results with error code -2 are intercepted by the edit text. All other results,
                // and null, pass through.
                return ((sanityCheckResult != null) && (sanityCheckResult.errorCode == -2));
            }
        });
        passwordEdit.setEditorActionListener(new TPCommonEditTextCombine.EditorActionListener() {
            @Override
            public void onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard Done action logs in if the button is enabled. Otherwise it only
                // hides the keyboard.
                loginButton.setClickable(true);
                loginButton.requestFocusFromTouch();
                if (loginButton.isEnabled()) {
                    attemptLogin();
                } else {
                    DisplayUtils.hideSoftInputFromView(getActivity(), v);
                }
            }
        });
    }

    /**
     * Stores the login type and the saved accounts under the keys initData reads back.
     */
    public static AccountPublicLoginFragment newInstance(int type, ArrayList<UserBean> users) {
        AccountPublicLoginFragment fragment = new AccountPublicLoginFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("public_login_type", type);
        bundle.putParcelableArrayList("public_login_username", users);
        fragment.setArguments(bundle);
        return fragment;
    }

}
