// Stand-in, under Robolectric, for the native methods of com.jaltatia.vms.core.VMSAccountContext,
// which the maker's SDK library implements: sign-in to the private cloud (the VMS server at the
// address the app set) and to the public cloud, sign-out, login history, the current enterprise,
// project and region, account information, menus (authorities), registration and password reset.
// Accounts come from stubs/native/sdk-state.json; a wrong password answers -202002.
package stubs.nativesdk;

import android.util.Log;

import com.jaltatia.vms.bean.UserBean;
import com.jaltatia.vms.bean.VMSEnterprise;
import com.jaltatia.vms.core.VMSAccountContext;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Robolectric shadow that answers VMSAccountContext's native calls from the shared NativeSdk state
 * that NativeSdk.of gives for the handle p, so every method reads or changes that one object.
 * Sign-in returns a new request id at once; a background task first checks, for the private cloud
 * only, that the server's socket answers within five seconds, then finishLogin runs on the main
 * thread and settles that id through fail or succeed. A successful sign-in sets the account, login
 * type and session token, clears the project and region choice when the account changes, and puts
 * the user first in the login history, keeping at most five entries. Choosing a different
 * enterprise clears the project and region choice, and setting a project path drops a region path
 * that does not lie under that project. Methods that change the config call saveConfig afterwards.
 */
@Implements(VMSAccountContext.class)
public class ShadowVMSAccountContext {

    private static final int HISTORY_SIZE = 5;
    private static final SecureRandom RANDOM = new SecureRandom();

    // ------------------------------------------------------------------ sign-in and sign-out

    /**
     * Private cloud sign-in: reaches the server at the address kept (ERR_TIMEOUT when it does not
     * answer), then checks the account and password (-202002 when wrong, -80127 while the account
     * waits for review, -80136 when it has no logins left). Success answers param0 0, param1 0.
     */
    @Implementation
    protected int accountReqLoginNative(long p, String account, String password) {
        return login(NativeSdk.of(p), account, password, null, false);
    }

    /** Public cloud sign-in; deviceName carries the enterprise code when there is one. */
    @Implementation
    protected int accountReqCloudLoginNative(long p, String account, String password, String deviceName,
                                             boolean isHistory) {
        return login(NativeSdk.of(p), account, password, deviceName == null ? "" : deviceName, true);
    }

    private static int login(NativeSdk sdk, String username, String password, String enterpriseCode, boolean cloud) {
        SdkData.Server server = sdk.config.server;
        if (!cloud && (server.address == null || server.address.isEmpty())) {
            return sdk.requestResult(NativeSdk.ERR_TIMEOUT);
        }
        int id = sdk.newRequestId();
        String host = server.address;
        int port = server.port;
        sdk.background("login", () -> {
            if (!cloud && !reachable(host, port)) {
                sdk.fail(id, NativeSdk.ERR_TIMEOUT);
                return;
            }
            sdk.onMain(() -> finishLogin(sdk, id, username, password, enterpriseCode, cloud));
        });
        return id;
    }

    private static boolean reachable(String host, int port) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), 5000);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static void finishLogin(NativeSdk sdk, int id, String username, String password,
                                    String enterpriseCode, boolean cloud) {
        SdkData.Account a = sdk.findAccount(username);
        // A public cloud account is named by its email or by its phone number.
        if (a == null && cloud && username != null) {
            for (SdkData.Account x : sdk.data.accounts) {
                if (username.equals(x.phone)) {
                    a = x;
                    break;
                }
            }
        }
        if (a != null && cloud && enterpriseCode != null && !enterpriseCode.isEmpty()
                && !enterpriseCode.equals(a.enterpriseCode)) {
            a = null;
        }
        if (a == null || a.password == null || !a.password.equals(password)) {
            sdk.fail(id, NativeSdk.ERR_WRONG_ACCOUNT_OR_PASSWORD);
            return;
        }
        if (a.pendingReview) {
            sdk.fail(id, NativeSdk.ERR_PENDING_REVIEW);
            return;
        }
        if (a.loginTimesLeft == 0) {
            sdk.fail(id, NativeSdk.ERR_NO_LOGIN_TIMES);
            return;
        }
        if (a.loginTimesLeft > 0) a.loginTimesLeft--;

        boolean sameAccount = sdk.account == a;
        sdk.account = a;
        sdk.loginType = cloud ? (enterpriseCode == null || enterpriseCode.isEmpty() ? 2 : 3) : 1;
        sdk.sessionToken = newToken();
        sdk.config.loginCloud = cloud ? 1 : 0;
        if (!sameAccount) {
            sdk.config.currentProjectId = "";
            sdk.config.currentProjectPath = "";
            sdk.config.currentRegionPath = "";
        }
        List<SdkData.History> history = cloud ? sdk.config.cloudLoginHistory : sdk.config.loginHistory;
        for (Iterator<SdkData.History> it = history.iterator(); it.hasNext(); ) {
            SdkData.History h = it.next();
            if (h.username.equals(username) && (!cloud || String.valueOf(enterpriseCode).equals(h.enterpriseCode))) {
                it.remove();
            }
        }
        SdkData.History h = new SdkData.History();
        h.username = username;
        h.enterpriseCode = enterpriseCode == null ? "" : enterpriseCode;
        h.password = password;
        h.autoLogin = true;
        h.subSystem = a.subSystem;
        history.add(0, h);
        while (history.size() > HISTORY_SIZE) history.remove(history.size() - 1);
        sdk.saveConfig();
        sdk.succeed(id);
    }

    private static String newToken() {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format(Locale.ROOT, "%02x", x));
        return sb.toString();
    }

    /** Signs out: the session ends, auto login is off for the account, messages stop. */
    @Implementation
    protected int accountReqLogoutNative(long p) {
        NativeSdk sdk = NativeSdk.of(p);
        if (sdk.account != null) {
            List<SdkData.History> history = sdk.loginType >= 2 ? sdk.config.cloudLoginHistory : sdk.config.loginHistory;
            for (SdkData.History h : history) {
                if (h.username.equals(sdk.account.username)) h.autoLogin = false;
            }
            sdk.saveConfig();
        }
        sdk.alerts.stop();
        sdk.account = null;
        sdk.loginType = 0;
        sdk.sessionToken = null;
        return sdk.requestOk();
    }

    @Implementation
    protected boolean IsAdminAccountNative(long p) {
        return NativeSdk.of(p).isSuperAdmin();
    }

    /** 0 signed out, 1 private cloud, 2 public cloud, 3 public cloud with enterprise code. */
    @Implementation
    protected int accountGetLoginTypeNative(long p) {
        return NativeSdk.of(p).loginType;
    }

    @Implementation
    protected String getCurrentUserNameNative(long p) {
        NativeSdk sdk = NativeSdk.of(p);
        return sdk.account == null ? "" : sdk.account.username;
    }

    /** "vms" or "nbs" for the account signed in to the private cloud; "" otherwise. */
    @Implementation
    protected String accountGetSubSystemNameNative(long p) {
        NativeSdk sdk = NativeSdk.of(p);
        return sdk.account == null ? "" : sdk.account.subSystem;
    }

    // ------------------------------------------------------------------ login history

    @Implementation
    protected List<UserBean> accountGetLoginHistoryNative(long p, boolean isCloudHistory) {
        NativeSdk sdk = NativeSdk.of(p);
        List<UserBean> list = new ArrayList<>();
        for (SdkData.History h : isCloudHistory ? sdk.config.cloudLoginHistory : sdk.config.loginHistory) {
            list.add(new UserBean(h.username, h.enterpriseCode, h.password, h.autoLogin));
        }
        return list;
    }

    @Implementation
    protected int accountDeleteLoginHistoryNative(long p, String userName, boolean isCloudHistory) {
        NativeSdk sdk = NativeSdk.of(p);
        List<SdkData.History> history = isCloudHistory ? sdk.config.cloudLoginHistory : sdk.config.loginHistory;
        history.removeIf(h -> h.username.equals(userName) && (!isCloudHistory || h.enterpriseCode.isEmpty()));
        sdk.saveConfig();
        return 0;
    }

    /** Removes a public cloud entry by user name and enterprise code (given in either order). */
    @Implementation
    protected int accountDeleteSubLoginHistoryNative(long p, String subSystem, String userName) {
        NativeSdk sdk = NativeSdk.of(p);
        sdk.config.cloudLoginHistory.removeIf(h ->
                (h.username.equals(userName) && h.enterpriseCode.equals(subSystem))
                        || (h.username.equals(subSystem) && h.enterpriseCode.equals(userName)));
        sdk.saveConfig();
        return 0;
    }

    @Implementation
    protected boolean appConfigGetBiometricSettingNative(long p, String subAccount) {
        Boolean on = NativeSdk.of(p).config.biometric.get(String.valueOf(subAccount));
        return on != null && on;
    }

    @Implementation
    protected int appConfigSetBiometricSettingNative(long p, boolean open, String subAccount) {
        NativeSdk sdk = NativeSdk.of(p);
        sdk.config.biometric.put(String.valueOf(subAccount), open);
        sdk.saveConfig();
        return 0;
    }

    // ------------------------------------------------------------------ enterprise, project, region

    @Implementation
    protected String appConfigGetCurrentEnterpriseIdNative(long p) {
        String id = NativeSdk.of(p).config.currentEnterpriseId;
        return id == null ? "" : id;
    }

    @Implementation
    protected void setCurrentEnterpriseIdNative(long p, String enterpriseId, boolean trigger) {
        NativeSdk sdk = NativeSdk.of(p);
        String id = enterpriseId == null ? "" : enterpriseId;
        if (!id.equals(sdk.config.currentEnterpriseId)) {
            sdk.config.currentProjectId = "";
            sdk.config.currentProjectPath = "";
            sdk.config.currentRegionPath = "";
        }
        sdk.config.currentEnterpriseId = id;
        sdk.saveConfig();
    }

    @Implementation
    protected VMSEnterprise getCurrentEnterpriseNative(long p) {
        NativeSdk sdk = NativeSdk.of(p);
        for (SdkData.Enterprise e : sdk.data.enterprises) {
            if (e.id.equals(sdk.config.currentEnterpriseId)) return Beans.enterprise(e);
        }
        return null;
    }

    @Implementation
    protected String getCurrentProjectIdNative(long p) {
        String id = NativeSdk.of(p).config.currentProjectId;
        return id == null ? "" : id;
    }

    @Implementation
    protected void setCurrentProjectIdNative(long p, String currentProjectId) {
        NativeSdk sdk = NativeSdk.of(p);
        sdk.config.currentProjectId = currentProjectId == null ? "" : currentProjectId;
        sdk.saveConfig();
    }

    @Implementation
    protected String getCurrentProjectPathNative(long p) {
        String path = NativeSdk.of(p).config.currentProjectPath;
        return path == null ? "" : path;
    }

    /** Sets the project path; a region path of another project is dropped with it. */
    @Implementation
    protected int setCurrentProjectPathNative(long p, String currentPath) {
        NativeSdk sdk = NativeSdk.of(p);
        String path = currentPath == null ? "" : currentPath;
        sdk.config.currentProjectPath = path;
        String[] parts = path.split(",");
        String project = parts[parts.length - 1];
        String region = sdk.config.currentRegionPath == null ? "" : sdk.config.currentRegionPath;
        if (!region.isEmpty() && !region.equals(project) && !region.startsWith(project + ",")) {
            sdk.config.currentRegionPath = "";
        }
        sdk.saveConfig();
        return 0;
    }

    /** The region chosen last; the current project's root until one is chosen. */
    @Implementation
    protected String getCurrentRegionPathNative(long p) {
        NativeSdk sdk = NativeSdk.of(p);
        String region = sdk.config.currentRegionPath;
        if (region != null && !region.isEmpty()) return region;
        String project = sdk.config.currentProjectPath;
        if (project != null && !project.isEmpty()) return project;
        return sdk.config.currentProjectId == null ? "" : sdk.config.currentProjectId;
    }

    @Implementation
    protected int setCurrentRegionInfoNative(long p, String regionId, String regionPath) {
        NativeSdk sdk = NativeSdk.of(p);
        sdk.config.currentRegionPath = regionPath == null ? "" : regionPath;
        sdk.saveConfig();
        return 0;
    }

    // ------------------------------------------------------------------ menus and account info

    /** Loads the account's menus for a project; answers param0 0 (-203001/-203002 for a project
     *  that does not exist or that the account may not see). */
    @Implementation
    protected int reqUserMenuListNative(long p, String projectId) {
        NativeSdk sdk = NativeSdk.of(p);
        if (!sdk.isLoggedIn()) return sdk.requestResult(NativeSdk.ERR_NOT_LOGGED_IN);
        if (projectId != null && !projectId.isEmpty()) {
            boolean visible = false;
            for (SdkData.Project pr : sdk.visibleProjects()) {
                if (pr.id.equals(projectId)) visible = true;
            }
            if (!visible) {
                return sdk.requestResult(sdk.findProject(projectId) == null
                        ? NativeSdk.ERR_NO_PROJECT : NativeSdk.ERR_NO_PROJECT_PERMISSION);
            }
        }
        return sdk.requestOk();
    }

    /** 0 when the account holds the menu (the super administrator holds all). */
    @Implementation
    protected int checkUserAuthorityNative(long p, String authorityName) {
        NativeSdk sdk = NativeSdk.of(p);
        if (!sdk.isLoggedIn()) return NativeSdk.ERR_NOT_LOGGED_IN;
        if (sdk.isSuperAdmin() || sdk.account.menus.contains(authorityName)) return 0;
        return NativeSdk.ERR_NO_PERMISSION;
    }

    @Implementation
    protected int reqGetCurrentAccountInfoNative(long p, boolean isReq) {
        NativeSdk sdk = NativeSdk.of(p);
        return sdk.requestResult(sdk.isLoggedIn() ? 0 : NativeSdk.ERR_NOT_LOGGED_IN);
    }

    @Implementation
    protected UserBean getCurrentAccountInfoNative(long p) {
        NativeSdk sdk = NativeSdk.of(p);
        return sdk.account == null ? null : Beans.user(sdk.account);
    }

    @Implementation
    protected int reqGetServiceStatusNative(long p, String accountName) {
        NativeSdk sdk = NativeSdk.of(p);
        return sdk.requestResult(sdk.findAccount(accountName) != null ? 0 : NativeSdk.ERR_WRONG_ACCOUNT_OR_PASSWORD);
    }

    /**
     * Saves the signed-in account's own details: (user name, real name, mail, phone), as its one
     * caller (the personal info editor) sends them; the user name cannot change.
     */
    @Implementation
    protected int reqModifyCurrentAccountInfoNative(long p, String userName, String realName, String mail, String phone) {
        NativeSdk sdk = NativeSdk.of(p);
        if (!sdk.isLoggedIn()) return sdk.requestResult(NativeSdk.ERR_NOT_LOGGED_IN);
        if (userName != null && !userName.equals(sdk.account.username)) return sdk.requestResult(NativeSdk.ERR_ILLEGAL_PARAMETER);
        if (realName != null) sdk.account.realName = realName;
        if (mail != null) sdk.account.mail = mail;
        if (phone != null) sdk.account.phone = phone;
        return sdk.requestOk();
    }

    /** Changes the signed-in account's password: (old password, new password). */
    @Implementation
    protected int reqModifyAccountPwdNative(long p, String oldPassword, String newPassword) {
        NativeSdk sdk = NativeSdk.of(p);
        if (!sdk.isLoggedIn()) return sdk.requestResult(NativeSdk.ERR_NOT_LOGGED_IN);
        if (!sdk.account.password.equals(oldPassword)) {
            return sdk.requestResult(NativeSdk.ERR_WRONG_ACCOUNT_OR_PASSWORD);
        }
        if (SanityChecks.check(newPassword, "newPassword", "setOwnPassword").errorCode < 0) {
            return sdk.requestResult(NativeSdk.ERR_PASSWORD_FORMAT);
        }
        sdk.account.password = newPassword;
        for (SdkData.History h : sdk.config.loginHistory) {
            if (h.username.equals(sdk.account.username)) h.password = newPassword;
        }
        sdk.saveConfig();
        return sdk.requestOk();
    }

    // ------------------------------------------------------------------ registration and reset

    /** Registers a private cloud account (userName, password, realName, description, email,
     *  phone); it waits for the administrator's review. -80101 when the name is taken. */
    @Implementation
    protected int reqRegisterUserNative(long p, String userName, String password, String realName,
                                        String description, String email, String phone) {
        NativeSdk sdk = NativeSdk.of(p);
        if (sdk.findAccount(userName) != null) return sdk.requestResult(NativeSdk.ERR_ACCOUNT_EXISTS);
        if (SanityChecks.check(userName, "username", "registerUser").errorCode < 0
                || SanityChecks.check(password, "password", "registerUser").errorCode < 0) {
            return sdk.requestResult(NativeSdk.ERR_ILLEGAL_PARAMETER);
        }
        SdkData.Account a = new SdkData.Account();
        int max = 0;
        for (SdkData.Account x : sdk.data.accounts) {
            try {
                max = Math.max(max, Integer.parseInt(x.userId));
            } catch (NumberFormatException ignored) {
            }
        }
        a.userId = String.valueOf(max + 1);
        a.username = userName;
        a.password = password;
        a.realName = realName == null ? "" : realName;
        a.description = description == null ? "" : description;
        a.mail = email == null ? "" : email;
        a.phone = phone == null ? "" : phone;
        a.pendingReview = true;
        sdk.data.accounts.add(a);
        return sdk.requestOk();
    }

    /** Sends a reset code for an account (the stand-in logs it: there is no mail server). */
    @Implementation
    protected int accountReqSendResetPwdVerifyCodeNative(long p, String account) {
        NativeSdk sdk = NativeSdk.of(p);
        if (sdk.findAccount(account) == null) return sdk.requestResult(NativeSdk.ERR_WRONG_ACCOUNT_OR_PASSWORD);
        String code = String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1000000));
        sdk.verifyCodes.put(account, code);
        Log.i(NativeSdk.TAG, "reset code for " + account + ": " + code);
        return sdk.requestOk();
    }

    @Implementation
    protected int accountReqCheckResetPwdVerifyCodeNative(long p, String subAccount, String authCode) {
        NativeSdk sdk = NativeSdk.of(p);
        String code = sdk.verifyCodes.get(subAccount);
        return sdk.requestResult(code != null && code.equals(authCode) ? 0 : NativeSdk.ERR_VERIFY_CODE);
    }

    /** Sets a new password (newPwd) with the reset code sent to the account (authCode). */
    @Implementation
    protected int accountReqResetPwdCodeNative(long p, String account, int authMode, String newPwd, String authCode) {
        NativeSdk sdk = NativeSdk.of(p);
        SdkData.Account a = sdk.findAccount(account);
        String code = sdk.verifyCodes.get(account);
        if (a == null) return sdk.requestResult(NativeSdk.ERR_WRONG_ACCOUNT_OR_PASSWORD);
        if (code == null || !code.equals(authCode)) return sdk.requestResult(NativeSdk.ERR_VERIFY_CODE);
        if (SanityChecks.check(newPwd, "newPassword", "resetPassword").errorCode < 0) {
            return sdk.requestResult(NativeSdk.ERR_PASSWORD_FORMAT);
        }
        a.password = newPwd;
        sdk.verifyCodes.remove(account);
        return sdk.requestOk();
    }
}
