/*
 * Shows the signed-in account's user name, real name, mail and phone, and offers editing of the
 * last three, a fingerprint-login switch, password change, account log-off and logout. onCreate
 * registers an event handler, reads the login type and cached account info, builds the rows, then
 * requests fresh account info; the handler tells replies apart by the ids kept in
 * accountInfoRequestId and logoutRequestId. Edit screens report back through onActivityResult,
 * which rereads the cached account and refreshes the rows. Going back returns the current real
 * name, mail and phone to the caller as result extras.
 */
package com.jaltatia.vms.ui.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.vms.R;
import com.jaltatia.vms.bean.UserBean;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.common.AnimationSwitch;
import com.jaltatia.vms.common.DialogActionListener;
import com.jaltatia.vms.common.LongItem;
import com.jaltatia.vms.common.TitleBar;
import com.jaltatia.vms.producer.MainProducer;
import com.jaltatia.vms.producer.NBSMainProducer;
import com.jaltatia.vms.producer.PreviewProducer;
import com.jaltatia.vms.ui.account.AccountLogOffActivity;
import com.jaltatia.vms.ui.account.AccountPrivateCloudActivity;
import com.jaltatia.vms.ui.account.AccountPublicCloudActivity;
import com.jaltatia.vms.ui.account.VerifyFingerprintActivity;

import lib.common.util.FingerprintHelper;
import com.jaltatia.foundation.Logger;
import com.jaltatia.foundation.ViewUtils;

import java.util.Map;

public class PersonalInformationActivity extends VerifyFingerprintActivity implements View.OnClickListener {
    private static final String TAG = PersonalInformationActivity.class.getSimpleName();
    /**
     * Filled from the "user_name" extra; getStringExtra yields null when the extra is absent, as
     * it is when opened through start(Activity).
     */
    private String loginUserName = "";
    /**
     * These three start empty and are only overwritten in onBackPressed, so the rows show empty
     * text until account info is refreshed.
     */
    private String realName = "";
    private String email = "";
    private String contactPhone = "";

    private LongItem usernameItem;
    private LongItem realNameItem;
    private LongItem emailItem;
    private LongItem contactPhoneItem;
    private RelativeLayout fingerprintLoginLayout;
    private View fingerprintLoginDivider;
    private AnimationSwitch fingerprintSwitch;
    private View accountLogoffLayout;

    private FingerprintHelper biometricHelper;
    /**
     * Id of the pending account-info request, matched against event.id in appEventHandler; the
     * loading view is shown only when it is positive.
     */
    private int accountInfoRequestId;
    private UserBean currentUser;
    private int loginType;
    private String currentUserName;
    /**
     * True only when the stored per-user setting is on and fingerprints are enrolled; stays false
     * when no fingerprint hardware is detected.
     */
    private boolean fingerprintLoginOn = false;
    /**
     * Id of the logout request, set when the user confirms logout in the dialog.
     */
    private int logoutRequestId;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, PersonalInformationActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Each map entry becomes a string extra; "user_name" is the key initData reads. The launching
     * fragment receives the result set in onBackPressed.
     */
    public static void startForResultFromFragment(Fragment fragment, int requestCode, Map<String, String> data) {
        Intent intent = new Intent(fragment.getActivity(), PersonalInformationActivity.class);
        for (Map.Entry<String, String> entry : data.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_personal_infomation);
        // initData must run before initView, which reads loginType and biometricHelper; the
        // request comes last because its reply writes into the rows.
        initData();
        initView();
        requestAccountInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData so the handler stops receiving events once the
        // screen is gone.
        appContext.unregisterEventListener(appEventHandler);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 指纹登录已开启但设备已无录入的指纹时，自动关闭指纹登录
        if (appContext.getAccountContext().appConfigGetBiometricSetting(currentUserName)
                && !biometricHelper.hasEnrolledFingerprints()) {
            fingerprintLoginOn = false;
            appContext.getAccountContext().appConfigSetBiometricSetting(false, currentUserName);
            fingerprintSwitch.setChecked(false);
            // Only button 2 (confirm) is labelled and no listener is set, so the dialog just
            // informs.
            TipsDialog tipsDialog = TipsDialog.newInstance(getString(R.string.mine_fingerprint_auto_close),
                    null, false, false)
                    .setButtonText(2, getString(R.string.common_confirm));

            tipsDialog.show(getSupportFragmentManager(), "UNAVAILABLE");
        }
    }

    private void initData() {
        appContext.registerEventListener(appEventHandler);
        Intent intent = getIntent();
        if (intent != null) {
            loginUserName = intent.getStringExtra("user_name");
        }
        // Login type 1 hides the account log-off entry in initView.
        loginType = getAccountContext().accountGetLoginType();
        currentUser = getAccountContext().getCurrentAccountInfo();
        currentUserName = appContext.getAccountContext().getCurrentUserName();
        biometricHelper = FingerprintHelper.getInstance(this);
    }

    private void initView() {
        TitleBar titleBar = getTitleBar();
        titleBar.getLeftIv().setVisibility(View.VISIBLE);
        titleBar.getLeftIv().setOnClickListener(this);
        titleBar.setStyle(0);
        titleBar.setTitleText(getString(R.string.mine_menu_personal_info_title));

        usernameItem = findViewById(R.id.mine_menu_username_layout);
        usernameItem.setReadOnly();

        realNameItem = findViewById(R.id.mine_menu_real_username_layout);
        emailItem = findViewById(R.id.mine_menu_email_layout);
        contactPhoneItem = findViewById(R.id.mine_menu_contact_phone_layout);

        fingerprintLoginLayout = findViewById(R.id.mine_menu_fingerprint_login_layout);
        fingerprintLoginDivider = findViewById(R.id.mine_menu_fingerprint_login_divider);
        fingerprintSwitch = findViewById(R.id.mine_fingerprint_login_switch);

        accountLogoffLayout = findViewById(R.id.mine_menu_account_logoff_layout);
        if (loginType == 1) {
            // 此登录方式下隐藏注销入口
            accountLogoffLayout.setVisibility(View.GONE);
        }

        // The username row gets a listener but onClick has no case for its id, so tapping it does
        // nothing; the fingerprint switch is wired separately below, only when hardware exists.
        ViewUtils.setOnClickListeners(this, new View[]{
                usernameItem,
                realNameItem,
                emailItem,
                contactPhoneItem,
                accountLogoffLayout,
                findViewById(R.id.mine_menu_modify_password_layout),
                findViewById(R.id.mine_menu_logout_tv),
        });

        usernameItem.setEnabled(false);
        setItemValue(usernameItem, loginUserName);
        setItemValue(realNameItem, realName);
        setItemValue(emailItem, email);
        setItemValue(contactPhoneItem, contactPhone);

        // Without fingerprint hardware, the switch gets no listener and its row and divider are
        // hidden.
        if (biometricHelper.isHardwareDetected()) {
            fingerprintLoginOn = appContext.getAccountContext().appConfigGetBiometricSetting(currentUserName)
                    && biometricHelper.hasEnrolledFingerprints();
            fingerprintSwitch.setOnClickListener(this);
            fingerprintSwitch.setChecked(fingerprintLoginOn);
            fingerprintLoginLayout.setVisibility(View.VISIBLE);
            fingerprintLoginDivider.setVisibility(View.VISIBLE);
        } else {
            fingerprintLoginLayout.setVisibility(View.GONE);
            fingerprintLoginDivider.setVisibility(View.GONE);
        }
    }

    private void requestAccountInfo() {
        // The loading view shown here is dismissed in appEventHandler when an event with this id
        // arrives.
        accountInfoRequestId = getAccountContext().reqGetCurrentAccountInfo(false);
        if (accountInfoRequestId > 0) {
            showLoading2("");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed edits leave the rows as they are.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Codes 1 to 3 are the same numbers startEditInfoActivity2 passes to
        // EditPersonalInfoActivity.start for real name, mail and phone.
        switch (requestCode) {
            case 1:
                showTipsToast(getString(R.string.mine_menu_real_name_saved));
                break;
            case 2:
                showTipsToast(getString(R.string.mine_menu_mail_saved));
                break;
            case 3:
                showTipsToast(getString(R.string.mine_menu_phone_saved));
                break;
            default:
                break;
        }
        currentUser = getAccountContext().getCurrentAccountInfo();
        refreshUserInfo();
    }

    @Override
    public void onBackPressed() {
        // With no account info yet, the fields' current values go back instead, which are empty
        // strings unless set earlier.
        if (currentUser != null) {
            realName = currentUser.getRealName();
            email = currentUser.getMail();
            contactPhone = currentUser.getPhone();
        }
        Intent intent = new Intent();
        intent.putExtra("real_name", realName);
        intent.putExtra("email", email);
        intent.putExtra("contact_phone", contactPhone);
        setResult(Activity.RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_bar_left_back_iv:
                onBackPressed();
                break;
            case R.id.mine_menu_real_username_layout:
                startEditInfoActivity2(1);
                break;
            case R.id.mine_menu_email_layout:
                startEditInfoActivity2(2);
                break;
            case R.id.mine_menu_contact_phone_layout:
                startEditInfoActivity2(3);
                break;
            case R.id.mine_menu_logout_tv:
                TipsDialog.newInstance(getString(R.string.mine_are_you_sure_to_logout), null, true, false)
                        .setButtonText(1, getString(R.string.common_cancel))
                        .setButton(2, getString(R.string.common_quit), R.color.account_text_red)
                        .setSelectListener(new TipsDialog.SelectListener() {
                            @Override
                            public void onSelect(int which, TipsDialog tipsDialog) {
                                // Button 1 is cancel and button 2 is quit; the dialog is dismissed
                                // in both cases.
                                if (which == 1) {
                                    // 取消
                                } else if (which == 2) {
                                    // This id is matched in appEventHandler, which also
                                    // dismisses the loading.
                                    logoutRequestId = getAccountContext().accountReqLogout();
                                    showLoading2("");
                                }
                                tipsDialog.dismiss();
                            }
                        }).show(getSupportFragmentManager(), TAG);
                break;
            case R.id.mine_menu_modify_password_layout:
                // modify password
                ModifyPasswordActivity.start(this, loginUserName);
                break;
            case R.id.mine_fingerprint_login_switch:
                // toggleFingerprintLogin reads the field itself, so the argument has no effect on
                // the outcome.
                toggleFingerprintLogin(fingerprintLoginOn);
                break;
            case R.id.mine_menu_account_logoff_layout:
                // 账号注销
                AccountLogOffActivity.start(this);
                break;
            default:
                break;
        }
    }

    private void showFingerprintNotEnrolledDialog() {
        TipsDialog tipsDialog = TipsDialog.newInstance(getString(R.string.mine_fingerprint_not_enrolled_dialog_title),
                getString(R.string.mine_fingerprint_not_enrolled_dialog_content), false, false)
                .setButtonText(2, getString(R.string.mine_fingerprint_not_enrolled_dialog_confirm))
                .setButtonText(1, getString(R.string.common_cancel))
                .setSelectListener(new TipsDialog.SelectListener() {
                    @Override
                    public void onSelect(int which, TipsDialog tipsDialog) {
                        if (which == 2) {
                            // Opens the general system settings page; onResume rechecks enrollment
                            // when the user comes back.
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            startActivity(intent);
                        }
                        tipsDialog.dismiss();
                    }
                });
        tipsDialog.show(getSupportFragmentManager(), "ENROLL");
    }

    private void toggleFingerprintLogin(boolean isFingerprintLoginOn) {
        // Switching off happens at once, with no fingerprint check.
        if (!fingerprintLoginOn) {
            // 未录入指纹则提示去系统设置录入，否则验证指纹通过后开启
            if (!biometricHelper.hasEnrolledFingerprints()) {
                showFingerprintNotEnrolledDialog();
            } else {
                // Only a confirmed verification turns fingerprint login on; cancel and retry leave
                // the flag and switch unchanged.
                startFingerprintVerify(new DialogActionListener() {
                    @Override
                    public void onConfirmed() {
                        setFingerprintLoginEnabled(true);
                    }

                    @Override
                    public void showDialog(int id, TipsDialog dialog) {

                    }

                    @Override
                    public void showMessage(int resId, String text) {

                    }

                    @Override
                    public void onCancelled() {

                    }

                    @Override
                    public void onRetry() {

                    }
                });
            }
        } else {
            setFingerprintLoginEnabled(false);
        }
    }

    private void setFingerprintLoginEnabled(boolean isOpen) {
        fingerprintLoginOn = isOpen;
        // Stored under the current user name, the same key onResume and initView read back.
        appContext.getAccountContext().appConfigSetBiometricSetting(fingerprintLoginOn, appContext.getAccountContext().getCurrentUserName());
        // animateToState is used here, rather than setChecked as in initView, so the user sees the
        // switch move.
        fingerprintSwitch.animateToState(fingerprintLoginOn);
        showTipsToast(isOpen ?
                getString(R.string.mine_fingerprint_login_open) : getString(R.string.mine_fingerprint_login_close));
    }

    private VMSAppEvent.AppEventHandler appEventHandler = new VMSAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(VMSAppEvent.AppEvent event) {
            // param0 of 0 means success; otherwise param1 is the error code turned into a message.
            if (event.id == accountInfoRequestId) {
                dismissLoading3();
                if (event.param0 == 0) {
                    currentUser = getAccountContext().getCurrentAccountInfo();
                    refreshUserInfo();
                } else {
                    showTipsToast(appContext.getErrorMessage(event.param1));
                    // On failure the cached account info is shown anyway, if there is any.
                    if (currentUser != null) {
                        refreshUserInfo();
                    }
                }
            } else if (logoutRequestId == event.id) {
                dismissLoading3();
                Logger.e(TAG, "Logout ID: " + logoutRequestId + ", event.param0: " + event.param0);
                getAlertMessageContext().stop();
                // A cloud-login value above 0 also stops push and returns to the public-cloud
                // login; otherwise the private token flag is cleared and the private-cloud login
                // opens.
                if (appContext.AppConfigIsLoginCloud() > 0) {
                    stopPushService();
                    AccountPublicCloudActivity.launch(PersonalInformationActivity.this);
                } else {
                    appContext.setPrivateToken(false);
                    AccountPrivateCloudActivity.launchClearTop(PersonalInformationActivity.this);
                }
                appContext.clearNBSSubSystemInfo();
                appContext.clearNBSSubSeverVersionInfo();
                // Only the producer matching the current subsystem login mode is cleared.
                if (appContext.isNBSSubSystemLogin()) {
                    NBSMainProducer.Companion.getInstance().clearInstance();
                } else {
                    MainProducer.getInstance().clearInstance();
                }
                // Preview region, region source and preview device ids are reset before this
                // screen finishes.
                PreviewProducer.getInstance().setVmsRegion(null);
                PreviewProducer.getInstance().setRegionFrom(-1);
                PreviewProducer.getInstance().isPreviewDeviceIds().clear();
                finish();
            }
        }
    };

    private void refreshUserInfo() {
        // Empty or null real name, mail and phone show the "not set" text; the user name is shown
        // as received.
        String notSet = getString(R.string.mine_menu_item_not_set);
        setItemValue(usernameItem, currentUser.getUsername());
        setItemValue(realNameItem, TextUtils.isEmpty(currentUser.getRealName()) ? notSet
                : currentUser.getRealName());
        setItemValue(emailItem, TextUtils.isEmpty(currentUser.getMail()) ? notSet
                : currentUser.getMail());
        setItemValue(contactPhoneItem, TextUtils.isEmpty(currentUser.getPhone()) ? notSet
                : currentUser.getPhone());
    }

    private void startEditInfoActivity2(int reqType) {
        // Without account info, a tap only starts a fetch and the user must tap again once it
        // loads.
        if (currentUser == null) {
            requestAccountInfo();
            return;
        }
        if (reqType == 1) {
            EditPersonalInfoActivity.start(this, 1, currentUser);
        } else if (reqType == 2) {
            EditPersonalInfoActivity.start(this, 2, currentUser);
        } else if (reqType == 3) {
            EditPersonalInfoActivity.start(this, 3, currentUser);
        } else {
            // onClick only passes 1 to 3, so this branch is not reached from this screen.
            Logger.logUnexpected(TAG, "Should not get here, startEditInfoActivity(int): reqType: " + reqType);
        }
    }


    /**
     * Guards calls made before initView has looked up the rows.
     */
    private void setItemValue(LongItem item, String value) {
        if (item == null) {
            return;
        }
        item.setRightText(value);
    }
}
