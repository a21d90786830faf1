/*
 * Runs the launch screen: it gets consent to the user agreement and checks permissions, then
 * starts the app context and drives auto-login up to opening the project view. After
 * initAppContext registers appEventHandler, each request stores its returned id in a field, and
 * the handler routes each reply by matching its id. The chain runs: start reply, then login, then
 * finishLogin. Public cloud then fetches the enterprise list, and both modes then request account
 * info, projects, optionally the user menu, and openDeviceList. A background fetch of an agreement
 * index updates the stored agreement versions and the flag that decides whether the agreement
 * dialog appears.
 */
package com.jaltatia.vms.ui.main;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import app.device.helper.NbsNavigator;
import com.jaltatia.foundation.Logger;
import com.jaltatia.foundation.ViewUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jaltatia.foundation.dialog.ProgressBar;
import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.vms.R;
import com.jaltatia.vms.app.AppSettings;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.bean.AgreementBean;
import com.jaltatia.vms.bean.PushMsgBean;
import com.jaltatia.vms.bean.ServerConfig;
import com.jaltatia.vms.bean.UserBean;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.bean.VMSEnterprise;
import com.jaltatia.vms.bean.VMSProjectRegion;
import com.jaltatia.vms.bean.VMSRegion;
import com.jaltatia.vms.common.DialogActionListener;
import com.jaltatia.vms.producer.PreviewProducer;
import com.jaltatia.vms.ui.account.AccountPrivateCloudActivity;
import com.jaltatia.vms.ui.account.AccountPublicCloudActivity;
import com.jaltatia.vms.ui.account.AccountSelectServiceActivity;
import com.jaltatia.vms.ui.account.AccountServerConfigActivity;
import com.jaltatia.vms.ui.account.VerifyFingerprintActivity;
import com.jaltatia.vms.ui.common.BaseCustomLayoutDialog;
import com.jaltatia.vms.ui.common.ViewHolder;
import com.jaltatia.vms.ui.devicelist.viewmodel.DeviceListViewModel;
import com.jaltatia.vms.util.CommonUtils;
import com.jaltatia.vms.util.DialogCustomizer;
import com.jaltatia.vms.util.PermissionUtils;
import com.jaltatia.vms.util.VmsUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Inherits appContext and verifyIfBiometricEnabled from VerifyFingerprintActivity, and receives
 * permission request results as a PermissionUtils listener.
 */
public class AppBootActivity extends VerifyFingerprintActivity implements PermissionUtils.PermissionListener{
    private static final String TAG = AppBootActivity.class.getSimpleName();

    private ProgressBar progressBar;
    private TextView loadingTv;

    /**
     * Set from AppConfigIsLoginCloud on the start reply. A negative value opens service selection,
     * 0 takes the private (local server) path, and any other value the public cloud path. Login
     * failure handling, finishLogin, openLoginPage and the saved-account dialog read it later.
     */
    private int cloudLoginType;
    /**
     * Current enterprise id read on the public cloud start path; the enterprise list reply must
     * still contain it or boot falls back to the public login page.
     */
    private String enterpriseId;
    /**
     * This and the other request id fields hold ids returned when requests are sent. The handler
     * compares each event's id with them, so a reply is only recognised after its field has been
     * assigned.
     */
    private int enterpriseRequestId;
    private int projectRequestId;
    private int userMenuRequestId;
    private String currentProjectId;
    private int appStartRequestId;
    private int loginRequestId;
    /**
     * Set when the user confirms a saved-account login; onRetry then skips opening the login page
     * once and clears it.
     */
    private boolean pendingLoginRetry;

    private int accountInfoRequestId;

    private DeviceListViewModel regionViewModel;

    /**
     * Message what 1 reruns requestAppStart. It is used for the delayed retry after appReqStart
     * returns -3 and for the delayed start of a restored instance; onNewIntent and onDestroy
     * remove queued retries.
     */
    private Handler retryHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                /* retry connect */
                requestAppStart();
                break;
            }
        }
    };

    /**
     * Kept from onCreate because initAppContext runs only after the agreement and permission
     * steps, and it must know whether this instance was restored.
     */
    private Bundle savedState;

    private Handler uiHandler = new Handler();
    /**
     * One callback for every reply from appContext, registered in initAppContext and unregistered
     * in onDestroy. Because the branches form an if/else chain, an event is handled by the first
     * request id field it matches.
     */
    private VMSAppEvent.AppEventHandler appEventHandler = new VMSAppEvent.AppEventHandler() {

        @SuppressWarnings("ConstantConditions")
        @Override
        public void onEventMainThread(VMSAppEvent.AppEvent msg) {
            if (appStartRequestId == msg.id) { // start app context
                // A nonzero result shows an error toast and then throws, so boot never continues
                // on a context that failed to start.
                if (msg.param0 != 0) {
                    showTipsToast(getString(R.string.app_error));
                    throw new RuntimeException("Start app context rsp error:" + msg.param0);
                }
                // The version check id is stored on appContext, and this handler does not match
                // its reply.
                appContext.mCheckNewestAppVersionID = appContext.cloudReqCheckNewestAppVersion();
                // get cloud login type
                cloudLoginType = appContext.AppConfigIsLoginCloud();
                // A negative login type opens service selection, and boot stops here.
                if(cloudLoginType < 0){
                    AccountSelectServiceActivity.start(AppBootActivity.this, true);
                    return;
                }
                // The local mode needs a stored server address; without one the server setup page
                // opens instead of any login.
                if(cloudLoginType == 0){//如果是0,说明是local模式,
                    appContext.setCertVerifyMode(false);
                    ServerConfig serverConfig = appContext.appGetServerConfig();
                    List<UserBean> userList = getAccountContext().accountGetLoginHistory();
                    if(serverConfig == null || TextUtils.isEmpty(serverConfig.getAddress())){
                        //如果没有本地的服务器地址
                        AccountServerConfigActivity.launch(AppBootActivity.this);
                    } else {
                        // Only the first history entry is used. If biometrics are enabled for that
                        // user and a password is stored, the fingerprint dialog is shown.
                        // Otherwise auto-login logs in directly, and anything else opens the
                        // private login page.
                        if (userList != null && userList.size() > 0) {
                            UserBean userBean = userList.get(0);
                            if (appContext.getAccountContext().appConfigGetBiometricSetting(userBean.getUsername()) && !TextUtils.isEmpty(userBean.getPassword())) {
                                showLoginHistoryDialog(userBean);
                            } else if (userBean.isAutoLogin()) {
                                loginPrivateCloud(userBean);
                            } else {
                                //进入登入界面.
                                AccountPrivateCloudActivity.launch(AppBootActivity.this);
                            }
                        } else {
                            //进入登入界面.
                            AccountPrivateCloudActivity.launch(AppBootActivity.this);
                        }
                    }
                }else{
                    // Public cloud turns certificate verification on; an empty stored enterprise
                    // id or "0" skips auto-login and opens the public login page.
                    appContext.setCertVerifyMode(true);
                    enterpriseId = appContext.getAccountContext().appConfigGetCurrentEnterpriseId();
                    if(TextUtils.isEmpty(enterpriseId) || enterpriseId.equals("0")){
                        // 去登录界面.
                        AccountPublicCloudActivity.launchClearTop(AppBootActivity.this);
                        return;
                    }
                    List<UserBean> userList = getAccountContext().accountGetCloudLoginHistory();
                    // Applies the same three-way choice to the first cloud history entry:
                    // fingerprint dialog, direct cloud login, or the login page.
                    if (userList != null && userList.size() > 0) {
                        UserBean userBean = userList.get(0);
                        if (appContext.getAccountContext().appConfigGetBiometricSetting(userBean.getUsername()) && !TextUtils.isEmpty(userBean.getPassword())) {
                            showLoginHistoryDialog(userBean);
                        }else if(userBean.isAutoLogin()){
                            // 请求用户登录
                            loginCloud(userBean);
                        }else{
                            // 去登录界面
                            AccountPublicCloudActivity.launchClearTop(AppBootActivity.this);
                        }
                    } else {
                        // 去登录界面.
                        AccountPublicCloudActivity.launchClearTop(AppBootActivity.this);
                    }
                }
            }else if(loginRequestId == msg.id) { //login result
                if(0 == msg.param0) { //login success
                    // When param1 is 1, a tips dialog is shown whose text is formatted with
                    // lparam, and finishLogin runs only once it is dismissed. lparam goes through
                    // its string form to an int, so a value beyond the int range throws
                    // NumberFormatException.
                    if(1 == msg.param1) {
                        VmsUtils.showLoginTipsDialog(getString(R.string.login_tips_login_success_title), getString(R.string.login_tips_login_success_content,
                                Integer.parseInt(msg.lparam + "")), getSupportFragmentManager(), TAG, new DialogCustomizer() {
                            @Override
                            public void customize(ViewHolder holder, BaseCustomLayoutDialog dlg) {
                                dlg.dismiss();
                                finishLogin();
                            }
                        });
                    } else {
                        finishLogin();
                    }
                } else {

                    // An lparam of -80136 shows the no-login-time tips dialog, and closing it
                    // always opens the public login page whatever the login type.
                    if(-80136L == msg.lparam) {
                        VmsUtils.showLoginTipsDialog(getString(R.string.login_tips_no_login_time_title),
                                getString(R.string.login_tips_no_login_time_content), getSupportFragmentManager(), TAG, new DialogCustomizer() {
                                    @Override
                                    public void customize(ViewHolder holder, BaseCustomLayoutDialog dlg) {
                                        AccountPublicCloudActivity.launchClearTop(AppBootActivity.this);
                                    }
                                });
                    } else {
                        // For any other failure, private mode clears the private token flag before
                        // reopening its login page, and public mode opens the public login page.
                        showTipsToast(getString(R.string.loading_tips_account_login_failed));
                        if (cloudLoginType == 0) {//分为私有云和公有云
                            appContext.setPrivateToken(false);
                            AccountPrivateCloudActivity.launch(AppBootActivity.this);
                        } else {
                            AccountPublicCloudActivity.launchClearTop(AppBootActivity.this);
                        }
                    }
                }
            }else if(enterpriseRequestId == msg.id){//获取组织机构列表的结果
                // A successful reply must contain the stored enterpriseId. If it does, that
                // enterprise is set as current and account info is requested; a failed reply, an
                // empty list or a missing id all go to the public login page.
                if (msg.param0 == 0) {
                    // check current enterprise whether in enterprise list
                    ArrayList<VMSEnterprise> enterpriseList = getDeviceListContext().getEnterpriseList();
                    if (enterpriseList != null && enterpriseList.size() > 0) {
                        int index = -1;
                        // Linear search by id equality; for example, with ids ["a", "b"] and
                        // enterpriseId "b", index becomes 1. It stays -1 if there is no match.
                        for (int i = 0; i < enterpriseList.size(); ++i) {
                            if (enterpriseList.get(i).getEnterpriseId().equals(enterpriseId)) {
                                index = i;
                                break;
                            }
                        }
                        if (index >= 0) {
                            getAccountContext().setCurrentEnterpriseId(enterpriseList.get(index).getEnterpriseId(), true);
                            accountInfoRequestId = getAccountContext().reqGetCurrentAccountInfo(true);
                        } else {
                            AccountPublicCloudActivity.launchClearTop(AppBootActivity.this);
                        }
                    } else {
                        AccountPublicCloudActivity.launchClearTop(AppBootActivity.this);
                    }
                } else {
                    AccountPublicCloudActivity.launchClearTop(AppBootActivity.this);
                }
            } else if(projectRequestId == msg.id){
                Logger.log("*****appboot", msg.toString());
                if(msg.param0 == 0) {
                    // In NBS subsystem login, only a param1 of 16 acts here: it starts the alert
                    // message context and opens the device list, while other values are only
                    // logged.
                    if(appContext.isNBSSubSystemLogin()){
                        if(msg.param1 == 16) {
                            final int iRet = getAlertMessageContext().start();
                            Logger.log(TAG, "NBS load projec finish . start  getAlertMessageContext iRet = " + iRet);
                            openDeviceList();
                        }
                    }else {
                        // Otherwise a param1 of 257 records the first root project id and path as
                        // current. A param1 of -1 starts alert messages and then opens the device
                        // list if no project id was recorded, or else requests the user menu for
                        // that project.
                        if (msg.param1 == 257) {
                            ArrayList<VMSProjectRegion> projectRegionList = getDeviceListContext().getRootProjectRegionList();
                            if (projectRegionList != null && projectRegionList.size() > 0) {
                                currentProjectId = projectRegionList.get(0).getID();
                                getAccountContext().setCurrentProjectInfo(currentProjectId, projectRegionList.get(0).getPath());
                            }
                        } else if(msg.param1 == -1) {
                            int iR = getAlertMessageContext().start();
                            Logger.log(TAG, "getAlertMessageContext().start() iRet = " + iR);

                            if(TextUtils.isEmpty(currentProjectId)){
                                openDeviceList();
                            } else {
                                userMenuRequestId = getAccountContext().reqUserMenuList(currentProjectId);
                            }
                        }
                    }
                } else {
                    // A failed project reply still leaves boot, opening the project view with an
                    // empty project id.
                    NbsNavigator.openProject(AppBootActivity.this,"");
                }
            } else if(accountInfoRequestId == msg.id){
                // Defaults to true, so a failed account info reply still requests projects with
                // the admin flag set. On success it is recomputed with isSuperAdmin after the
                // preview allow time and session expiry are stored.
                boolean hasAdminDevice = true;
                if(msg.param0 == 0){
                    UserBean currentAccount = getAccountContext().getCurrentAccountInfo();
                    AppSettings.putInt(AppBootActivity.this, "video_allow_time", currentAccount.getPreviewAllowTime());
                    PreviewProducer.Companion.getInstance().setSessionExpireTime(currentAccount.getSessionExpireTime());
                    hasAdminDevice = CommonUtils.isSuperAdmin(currentAccount);
                }
                requestProjects(hasAdminDevice);
            } else if(userMenuRequestId == msg.id){
                // The user menu reply opens the device list whatever its result, so this is the
                // last step of the chain.
                openDeviceList();
            }
        }
    };

    /**
     * Joins the two modes after a successful login. Private cloud asks for account info at once
     * and sets the private token flag. Public cloud first fetches the enterprise list, whose reply
     * then requests account info, so both paths reach requestProjects through the account info
     * reply.
     */
    private void finishLogin(){
        //start push service
        VMSApplication.instance.startPushService();

        appContext.setCurrentNetworkType();

        if(cloudLoginType == 0){//private cloud
            accountInfoRequestId = getAccountContext().reqGetCurrentAccountInfo(true);
            appContext.setPrivateToken(true);
        } else {//public cloud
            requestEnterpriseList();
        }
    }

    /**
     * The push service is stopped only while the app is in the foreground. The process is then
     * killed, so nothing after finish gets to run.
     */
    private void exitApp(){
        if(VMSApplication.instance.isInForeground()){
            VMSApplication.instance.stopPushService();
        }
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * Hides the progress bar and loading text until a login request is actually sent; these views
     * must exist before any reply updates loadingTv.
     */
    private void initViews(){
        setFullScreen(true);
        progressBar = findViewById(R.id.app_boot_progress_bar);
        loadingTv = findViewById(R.id.app_boot_loading_tv);
        ViewUtils.setVisibility(View.INVISIBLE, progressBar, loadingTv);
    }

    /**
     * Picks the login page that matches cloudLoginType: private for 0, public for anything else.
     */
    private void openLoginPage() {
        if (cloudLoginType == 0) {
            AccountPrivateCloudActivity.launch(this);
        } else {
            AccountPublicCloudActivity.launchClearTop(this);
        }
    }

    //region requests
    private void requestEnterpriseList() {
        // Sets the loading text before the id check; a negative id means the request was not sent,
        // so the public login page opens.
        enterpriseRequestId = getDeviceListContext().reqGetEnterpriseList();
        loadingTv.setText(R.string.loading_tips_account_loading);
        if (enterpriseRequestId < 0) {
            // 去登录界面.
            AccountPublicCloudActivity.launchClearTop(AppBootActivity.this);
        }
    }

    private void checkPermissions(){
        // With all three permissions held, boot continues. Otherwise the rationale dialog appears
        // only while isPermissionTipsKnown returns false for the tips key. onPermissionConfirmed
        // stores that key before asking.
        if(PermissionUtils.hasPermissions(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE)){
            continueBoot();
        }else if(!isPermissionTipsKnown("permission_tips_known_in_main_activity")){
            showPermissionRequest(getString(R.string.account_permission_require_content));
        }else{
            // Once the tips key is known, missing permissions are not requested again and boot
            // goes on without them.
            continueBoot();
        }
    }

    /**
     * 从网络获取 agreementIndex.json 文件
     */
    private void fetchAgreementIndex() {
        // Called on BackgroundExecutor from onCreate because the request blocks, with up to 30
        // seconds each for connect and read. Any protocol, URL or I/O error is only printed, so
        // stored agreement versions stay unchanged. The connection is released in finally on both
        // paths.
        HttpURLConnection connection = null;
        try {
            URL url = new URL("https://src.cloud.example/agreementIndex.json");
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            InputStream in = connection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder response = new StringBuilder();
            String line;
            // Lines are joined without separators, which still leaves valid JSON text for Gson.
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
            reader.close();
            String result = response.toString();
            Logger.log(TAG, "agreementIndex.json:" + result);
            saveAgreementVersions(result);
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * 解析并保存 agreementIndex.json 版本信息
     * @param result agreementIndex.json 字符串
     */
    private void saveAgreementVersions(String result) {
        // Stored versions default to 1 when absent. If either remote versionCode is higher, both
        // versions and both URLs are stored and the update flag is raised. For example, stored 1
        // and 1 with remote 1 and 2 raises the flag. onCreate reads that flag before starting the
        // fetch, so the dialog appears on the next launch. A null bean or a missing agreement
        // stores nothing, and malformed JSON is caught.
        try {
            Gson gson = new Gson();
            AgreementBean agreementBean = gson.fromJson(result, AgreementBean.class);
            if (agreementBean == null || agreementBean.getUserAgreement() == null
                    || agreementBean.getPrivacyAgreement() == null) {
                return;
            }

            Logger.log(TAG, "agreementIndex.json to Bean:" + agreementBean.toString());

            int userProtocolVersion = AppSettings.getInt(this, "agreement_user_protocol_version", 1);
            int privacyPolicyVersion = AppSettings.getInt(this, "agreement_privacy_policy_version", 1);

            if (agreementBean.getUserAgreement().getVersionCode() > userProtocolVersion
                    || agreementBean.getPrivacyAgreement().getVersionCode() > privacyPolicyVersion) {
                AppSettings.putBoolean(this, "user_protocol_update", true);
                AppSettings.putInt(this, "agreement_user_protocol_version", agreementBean.getUserAgreement().getVersionCode());
                AppSettings.putInt(this, "agreement_privacy_policy_version", agreementBean.getPrivacyAgreement().getVersionCode());
                AppSettings.putString(this, "agreement_user_protocol_url", agreementBean.getUserAgreement().getAgreementUrl());
                AppSettings.putString(this, "agreement_privacy_policy_url", agreementBean.getPrivacyAgreement().getAgreementUrl());
            }

        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reached from checkPermissions and from both permission callbacks. Views are set up before
     * the context, so loadingTv and progressBar exist when replies arrive.
     */
    private void continueBoot(){
        initViews();
        initAppContext(savedState);
    }

    /**
     * Only -3 schedules a retry, one second later through retryHandler; other negative ids are not
     * retried, and no event will match.
     */
    private void requestAppStart() {
        appStartRequestId = appContext.appReqStart();
        if(appStartRequestId < 0){
            if(appStartRequestId == -3){
                retryHandler.sendEmptyMessageDelayed(1, 1000);
            }
        }
    }

    /**
     * The current region id is the last comma-separated segment of the region path; for example,
     * "r1,r2,r3" gives "r3". A region is handed to a ViewModel scoped to this activity before the
     * project view opens with its project id; with no region the project opens with an empty id.
     */
    private void openDeviceList() {
        String regionPath = getAccountContext().getCurrentRegionPath();
        String[] list = regionPath.split(",");
        String regionId = list[list.length -1];
        VMSRegion region = getDeviceListContext().getUpdateRegion(regionId);
        appContext.getPreviewWindowController().closeInvalidWindows();
        if(region != null) {
            regionViewModel = new ViewModelProvider(AppBootActivity.this).get(DeviceListViewModel.class);
            regionViewModel.setCurrentRegion(region);

            NbsNavigator.openProject(this,region.getProjectID());
        } else {
            NbsNavigator.openProject(this,"");
        }
        // Started from a tapped notification: the app has started, so the push click is handled now.
        PushMsgBean pushMsg = (PushMsgBean) getIntent().getSerializableExtra("push_bean");
        if (pushMsg != null) {
            VMSApplication.instance.getPushManager().handlePushClick(pushMsg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        // Saved before super.onCreate so initAppContext can later tell a restored instance from a
        // fresh one.
        savedState = savedInstanceState;
        super.onCreate(savedInstanceState);
        // When launched into an existing task, the activity finishes at once, and none of the boot
        // steps run.
        if(!isTaskRoot()){
            Logger.log(TAG, "is not root activity, so finish right now");
            finish();
            return;
        }
        setContentView(R.layout.activity_app_boot);

        // showUserAgreementDialog returns false when no consent is needed, and then permissions
        // are checked at once; otherwise only agreeing in either dialog reaches checkPermissions.
        if (!showUserAgreementDialog(new AgreementCallback() {
            @Override
            public void onAgreed() {
                checkPermissions();
            }
        })) {
            checkPermissions();
        }
        // Submitted after the agreement flag was read above, so its result cannot change this
        // launch's decision to show the dialog.
        com.jaltatia.vms.util.BackgroundExecutor.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                fetchAgreementIndex();
            }
        });
        loginDialogEnabled = false;
    }

    @Override
    protected void onDestroy() {
        // Dropping queued messages stops a delayed requestAppStart from running after destroy.
        if(retryHandler != null){
            retryHandler.removeCallbacksAndMessages(null);
        }
        if(uiHandler != null){
            uiHandler.removeCallbacksAndMessages(null);
        }

        // appContext is only set in initAppContext, so it may still be null if boot stopped at the
        // agreement or permission step.
        if(appContext != null){
            appContext.unregisterEventListener(appEventHandler);
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Any new intent cancels a queued start retry; only a true "boolean_exit" extra also
        // finishes the screen.
        retryHandler.removeMessages(1);
        if(intent.getBooleanExtra("boolean_exit", false)){
            finish();
        } else {
            Logger.log(TAG, "on unknown intent");
        }
    }

    /**
     * Results are ignored here, and the superclass handler is not called.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * The tips key is stored before asking, so even if the user denies, later launches skip the
     * rationale dialog and continue boot.
     */
    @Override
    protected void onPermissionConfirmed() {
        setPermissionTipsKnown("permission_tips_known_in_main_activity");
        PermissionUtils.requestPermissions(this, this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Denial still continues boot, so missing permissions never block startup.
     */
    @Override
    public void onPermissionDenied(List<String> deniedPerms, boolean shouldRationale) {
        continueBoot();
    }

    @Override
    public void onPermissionGranted(List<String> grantedPerms) {
        continueBoot();
    }

    /**
     * needAuthoryTS is true for anything other than a public cloud login and is passed as 1 or 0.
     * NBS subsystem login loads the project list. Otherwise all project regions are requested with
     * the preview producer's last request id, and the new id is written back there even when it is
     * negative. A negative id opens the project view with an empty id.
     */
    private void requestProjects(boolean hasAdminDevice){
        boolean needAuthoryTS = !appContext.isPublicCloudLogin();
        if(appContext.isNBSSubSystemLogin()){
            projectRequestId = getDeviceListContext().reqLoadProjectList();
        } else {
            // 请求项目结构
            projectRequestId = getDeviceListContext().reqAllProjectRegion("", 1, PreviewProducer.Companion.getInstance().getLastReqID(), needAuthoryTS ? 1 : 0, hasAdminDevice, false);
            PreviewProducer.Companion.getInstance().setLastReqID(projectRequestId);
        }

        loadingTv.setText(R.string.loading_tips_account_loading);
        if(projectRequestId < 0){
            NbsNavigator.openProject(this,"");
        }
    }

    /**
     * Without an enterprise code the full username is sent. With one, only the part before the
     * first "@" is sent with the code; for example, "alice@corp" becomes "alice". Only an id above
     * 0 counts as sent, and 0 or negative opens the public login page.
     */
    private void loginCloud(UserBean userBean){//公有云

        if(TextUtils.isEmpty(userBean.getEnterpriseCode())){
            loginRequestId = getAccountContext().accountReqCloudLogin(userBean.getUsername(), userBean.getPassword(), true);
        } else {
            String[] nameArray = userBean.getUsername().split("@");
            loginRequestId = getAccountContext().accountReqCloudLogin(nameArray[0], userBean.getPassword(), userBean.getEnterpriseCode(), true);
        }
        if(loginRequestId > 0) {
            ViewUtils.setVisibility(View.VISIBLE, progressBar, loadingTv);
            loadingTv.setText(R.string.loading_tips_account_logining);
        } else {
            // 去登录界面
            AccountPublicCloudActivity.launchClearTop(AppBootActivity.this);
        }
    }

    /**
     * Like loginCloud, an id of 0 or less counts as not sent and opens the private login page.
     */
    private void loginPrivateCloud(UserBean userBean) {//私有云
        loginRequestId = getAccountContext().accountReqLogin(userBean.getUsername(), userBean.getPassword());
        if(loginRequestId > 0){
            ViewUtils.setVisibility(View.VISIBLE, progressBar, loadingTv);
            loadingTv.setText(R.string.loading_tips_account_logining);
        }else {
            // 去登录界面
            AccountPrivateCloudActivity.launch(AppBootActivity.this);
        }
    }

    /**
     * 显示用户协议对话框
     * 
     * @return 是否显示了对话框
     */
    private boolean showUserAgreementDialog(AgreementCallback callback) {
        // The flag defaults to true, so the dialog shows when no value has been stored yet. Button
        // 2 stores consent and calls the callback; button 1 moves to the confirm dialog instead of
        // exiting.
        boolean isUpdate = AppSettings.getBoolean(this, "user_protocol_update", true);
        if (!isUpdate) {
            return false;
        }
        SpannableString spannableContent = VmsUtils.buildAgreementText(this, getString(R.string.account_protocol_dialog_content));
        TipsDialog.newInstance(getString(R.string.account_agreement_tips),
                        spannableContent,
                        false,
                        false)
                .setButtonText(2, getString(R.string.account_protocol_agree))
                .setButtonText(1, getString(R.string.account_protocol_disagree))
                .setSelectListener(new TipsDialog.SelectListener() {
                    @Override
                    public void onSelect(int button, TipsDialog dlg) {
                        dlg.dismiss();
                        switch (button) {
                            case 2:
                                AppSettings.putBoolean(AppBootActivity.this, "user_protocol_update", false);
                                if (callback != null) {
                                    callback.onAgreed();
                                }
                                break;
                            case 1:
                                showAgreementConfirmDialog(callback);
                                break;
                        }
                    }
                })
                .show(getSupportFragmentManager(), TAG);
        return true;
    }

    /**
     * 显示“二次确认”
     */
    private void showAgreementConfirmDialog(AgreementCallback callback) {
        // The second chance: button 2 stores consent and continues exactly like the first dialog,
        // and button 1 exits the app.
        SpannableString spannableContent = VmsUtils.buildAgreementText(this, getString(R.string.account_protocol_dialog_confirm_content));
        TipsDialog.newInstance(getString(R.string.account_agreement_tips),
                        spannableContent,
                        false,
                        false)
                .setButtonText(2, getString(R.string.account_protocol_confirm_agree))
                .setButtonText(1, getString(R.string.account_protocol_confirm_disagree))
                .setSelectListener(new TipsDialog.SelectListener() {
                    @Override
                    public void onSelect(int button, TipsDialog dlg) {
                        dlg.dismiss();
                        switch (button) {
                            case 2:
                                AppSettings.putBoolean(AppBootActivity.this, "user_protocol_update", false);
                                if (callback != null) {
                                    callback.onAgreed();
                                }
                                break;
                            case 1:
                                exitApp();
                                break;
                        }
                    }
                })
                .show(getSupportFragmentManager(), TAG);
    }

    /**
     * The fingerprint flow lives in verifyIfBiometricEnabled. showDialog opens the login page and
     * deletes that user's saved history: private by username, public by username alone or with the
     * enterprise code. onConfirmed logs in with the stored credentials, and onRetry opens the
     * login page unless a confirmed login is pending.
     */
    private void showLoginHistoryDialog(final UserBean user) {
        verifyIfBiometricEnabled(user.getUsername(), new DialogActionListener() {
            @Override
            public void showMessage(int what,String msg) {
            }

            @Override
            public void showDialog(int what, TipsDialog dialog) {
                // open the login page at last.
                openLoginPage();
                if(cloudLoginType == 0){
                    // private cloud.
                    getAccountContext().accountDeleteLoginHistory(user.getUsername());
                } else {

                    // public cloud
                    if(user.getEnterpriseCode().isEmpty()){
                        getAccountContext().accountDeleteCloudLoginHistory(user.getUsername());
                    } else {
                        getAccountContext().accountDeleteCloudLoginHistory(user.getUsername(), user.getEnterpriseCode());
                    }
                }
            }

            @Override
            public void onConfirmed() {
                // Set before the login call, so the next onRetry leaves this screen in place
                // instead of opening the login page.
                pendingLoginRetry = true;

                // 直接登录
                if(cloudLoginType == 0) {
                    loginPrivateCloud(user);
                } else {
                    loginCloud(user);
                }
            }

            @Override
            public void onRetry() {
                if (!pendingLoginRetry){
                    openLoginPage();
                }
                AppBootActivity.this.pendingLoginRetry = false;
            }

            @Override
            public void onCancelled() {
                /*Do nothing here*/
            }
        });

    }

    /**
     * A push message counts as handled only when the inherited started and attached flags are both
     * true.
     */
    @Override
    public boolean handleMessage(PushMsgBean messageContent) {
        return started && attached;
    }

    /**
     * Unregistering first keeps a single registration if this runs more than once. A fresh start
     * requests the app start now. A restored instance clears any queued retry and starts three
     * seconds later through retryHandler.
     */
    private void initAppContext(Bundle savedState){
        VMSApplication.instance.initAppTracking();
        appContext = VMSApplication.instance.getAppContext();
        appContext.unregisterEventListener(appEventHandler);
        appContext.registerEventListener(appEventHandler);
        if(savedState == null){
            requestAppStart();
        } else {
            retryHandler.removeMessages(1);
            retryHandler.sendEmptyMessageDelayed(1, 3000);
        }
    }

    /**
     * Runs only after the user agrees in either the agreement dialog or the confirm dialog.
     */
    private interface AgreementCallback {
        void onAgreed();
    }

}
