/*
 * Wraps a native account and app-configuration context in Java methods. Each method forwards to a
 * private native counterpart and passes the stored native handle as the first argument. The handle
 * is supplied once at construction and passed unchanged to every call, so all methods of one
 * instance act on the same native state. Most request methods return the native int result
 * directly, but several setters discard the int their native returns. The only method with its own
 * logic, setCurrentProjectInfo, reads the current project id and path back through the getters and
 * then writes only the values that no longer match.
 */
package com.jaltatia.vms.core;

import android.text.TextUtils;

import com.jaltatia.vms.bean.UserBean;
import com.jaltatia.vms.bean.VMSEnterprise;

import java.util.List;

public class VMSAccountContext {

    /**
     * Native handle given to the constructor. No method here reassigns it, and every wrapper
     * passes it as the first argument so the native side can locate its state.
     */
    private long mNativePointer;

    public VMSAccountContext(long nativePointer) {
        mNativePointer = nativePointer;
    }

    private native int reqUserMenuListNative(long nativePointer, String projectId);

    /**
     * Returns only the native int result; no menu data comes back through this method.
     */
    public int reqUserMenuList(String projectId) {
        return reqUserMenuListNative(mNativePointer, projectId);
    }

    private native void clearUserMenuList(long nativePointer);


    /**
     * Same name as the private native overload; Java picks the overload by argument count, so this
     * no-argument form is the public entry point.
     */
    public void clearUserMenuList() {
        clearUserMenuList(mNativePointer);
    }

    private native void setCurrentEnterpriseIdNative(long nativePointer, String enterpriseId, boolean trigger);

    /**
     * The enterprise id and trigger flag are forwarded as they are; any effect of the flag is
     * decided on the native side.
     */
    public void setCurrentEnterpriseId(String enterpriseId, boolean trigger) {
        setCurrentEnterpriseIdNative(mNativePointer, enterpriseId, trigger);
    }

    private native String getCurrentProjectIdNative(long nativePointer);

    public String getCurrentProjectId() {
        return getCurrentProjectIdNative(mNativePointer);
    }

    private native void setCurrentProjectIdNative(long nativePointer, String currentProjectId);

    public void setCurrentProjectId(String currentProjectId) {
        setCurrentProjectIdNative(mNativePointer, currentProjectId);
    }

    private native String getCurrentProjectPathNative(long nativePointer);

    /**
     * Each call crosses into native code; setCurrentProjectInfo calls this once per invocation and
     * splits the returned string.
     */
    public String getCurrentProjectPath() {

        return getCurrentProjectPathNative(mNativePointer);
    }

    /**
     * Updates the current project id and path, writing only the parts that differ.
     * The project path is a comma separated list whose last element is compared with the project id.
     */
    public void setCurrentProjectInfo(String projectId, String projectPath) {
        // Splits the stored path on commas and keeps the last segment. For example, "a,b,c" yields
        // "c", and a path with no comma yields the whole string. Because String.split drops
        // trailing empty strings, "a,b," yields "b".
        String[] pathParts = getCurrentProjectPath().split(",");
        String lastPathPart = pathParts[pathParts.length - 1];
        // The id is written when the stored id is null or empty, as TextUtils.isEmpty checks, or
        // when it differs from projectId. The equals check makes a second native call to
        // getCurrentProjectId and is reached only after the first call found a non-empty id.
        if (TextUtils.isEmpty(getCurrentProjectId()) || !getCurrentProjectId().equals(projectId)) {
            setCurrentProjectId(projectId);
        }
        // The last path segment is compared with projectId, not with projectPath. With a stored
        // path "a,b,c" and projectId "c", nothing is written even if projectPath differs. With
        // projectId "d", projectPath replaces the whole stored path.
        if (TextUtils.isEmpty(lastPathPart) || !lastPathPart.equals(projectId)) {
            setCurrentProjectPath(projectPath);
        }
    }

    private native String getCurrentRegionPathNative(long nativePointer);

    public String getCurrentRegionPath() {
        return getCurrentRegionPathNative(mNativePointer);
    }

    private native int setCurrentProjectPathNative(long nativePointer, String currentPath);

    /**
     * The native int result is dropped, so callers of this setter and of setCurrentProjectInfo
     * cannot see whether the write succeeded.
     */
    public void setCurrentProjectPath(String currentPath) {
        setCurrentProjectPathNative(mNativePointer, currentPath);
    }

    private native int setCurrentRegionInfoNative(long nativePointer, String regionId, String regionPath);

    /**
     * Region id and path go out together in one native call, unlike the separate project id and
     * path setters; the int result is discarded here as well.
     */
    public void setCurrentRegionInfo(String regionId, String regionPath) {
        setCurrentRegionInfoNative(mNativePointer, regionId, regionPath);
    }

    private native boolean IsAdminAccountNative(long nativePointer);

    public boolean IsAdminAccount() {
        return IsAdminAccountNative(mNativePointer);
    }

    private native int accountReqLoginNative(long nativePointer, String account, String password);

    public int accountReqLogin(String account, String password) {
        return accountReqLoginNative(mNativePointer, account, password);
    }

    private native int accountReqCloudLoginNative(long nativePointer, String account, String password, String deviceName, boolean isHistory);

    /**
     * Convenience overload that sends an empty string as the device name and is otherwise
     * identical to the four-argument form below.
     */
    public int accountReqCloudLogin(String account, String password, boolean isHistory) {
        return accountReqCloudLoginNative(mNativePointer, account, password, "", isHistory);
    }

    public int accountReqCloudLogin(String account, String password, String deviceName, boolean isHistory) {
        return accountReqCloudLoginNative(mNativePointer, account, password, deviceName, isHistory);
    }

    private native int reqRegisterUserNative(long nativePointer, String userName, String mobile,
                                             String email, String password, String authCode, String subDomain);

    public int reqRegisterUser(String userName, String password, String mobile,
                               String email, String authCode, String subDomain) {
        return reqRegisterUserNative(mNativePointer, userName, password, mobile, email, authCode, subDomain);
    }

    private native int accountReqSendResetPwdVerifyCodeNative(long nativePointer, String account);

    public int accountReqSendResetPasswordVerifycode(String account) {
        return accountReqSendResetPwdVerifyCodeNative(mNativePointer, account);
    }

    private native int accountReqCheckResetPwdVerifyCodeNative(long nativePointer, String subAccount, String authCode);

    public int accountReqCheckResetPwdVerifyCode(String subAccount, String authCode) {
        return accountReqCheckResetPwdVerifyCodeNative(mNativePointer, subAccount, authCode);
    }

    private native int accountReqResetPwdCodeNative(long nativePointer, String account, int authMode, String newPwd, String authCode);

    /**
     * authMode is forwarded as a raw int; this class defines no constants for its values.
     */
    public int accountReqResetPwdCode(String account, int authMode, String newPwd, String authCode) {
        return accountReqResetPwdCodeNative(mNativePointer, account, authMode, newPwd, authCode);
    }

    private native String appConfigGetCurrentEnterpriseIdNative(long nativePointer);

    public String appConfigGetCurrentEnterpriseId() {
        return appConfigGetCurrentEnterpriseIdNative(mNativePointer);
    }

    private native boolean appConfigGetBiometricSettingNative(long nativePointer, String subAccount);

    /**
     * Reads the biometric flag for one sub-account. The setter below takes the flag first and the
     * account second.
     */
    public boolean appConfigGetBiometricSetting(String subAccount) {
        return appConfigGetBiometricSettingNative(mNativePointer, subAccount);
    }

    private native int appConfigSetBiometricSettingNative(long nativePointer, boolean open, String subAccount);

    public int appConfigSetBiometricSetting(boolean open, String subAccount) {
        return appConfigSetBiometricSettingNative(mNativePointer, open, subAccount);
    }

    private native String getCurrentUserNameNative(long nativePointer);

    public String getCurrentUserName() {
        return getCurrentUserNameNative(mNativePointer);
    }

    private native String accountGetSubSystemNameNative(long nativePointer);

    public String accountGetSubSystemName() {
        return accountGetSubSystemNameNative(mNativePointer);
    }

    private native VMSEnterprise getCurrentEnterpriseNative(long nativePointer);

    /**
     * Returns the VMSEnterprise built by the native method, with no caching on the Java side, so
     * each call crosses into native code again.
     */
    public VMSEnterprise getCurrentEnterprise() {
        return getCurrentEnterpriseNative(mNativePointer);
    }

    private native UserBean getCurrentAccountInfoNative(long nativePointer);

    /**
     * Like getCurrentEnterprise, this returns an object built natively on every call rather than a
     * field held in Java.
     */
    public UserBean getCurrentAccountInfo() {
        return getCurrentAccountInfoNative(mNativePointer);
    }

    private native int reqGetCurrentAccountInfoNative(long nativePointer, boolean isReq);

    public int reqGetCurrentAccountInfo(boolean isReq) {
        return reqGetCurrentAccountInfoNative(mNativePointer, isReq);
    }

    private native int reqGetServiceStatusNative(long nativePointer, String accountName);

    public int reqGetServiceStatus(String accountName) {
        return reqGetServiceStatusNative(mNativePointer, accountName);
    }

    private native int reqModifyCurrentAccountInfoNative(long nativePointer, String birthday, String email, String gender, String region);

    public int reqModifyCurrentAccountInfo(String birthday, String email, String gender, String region) {
        return reqModifyCurrentAccountInfoNative(mNativePointer, birthday, email, gender, region);
    }

    private native int reqModifyAccountPwdNative(long nativePointer, String subAccount, String password);

    public int reqModifyAccountPwd(String subAccount, String password) {
        return reqModifyAccountPwdNative(mNativePointer, subAccount, password);
    }

    private native int checkUserAuthorityNative(long nativePointer, String authorityName);

    public int checkUserAuthority(String authorityName) {
        return checkUserAuthorityNative(mNativePointer, authorityName);
    }

    private native int accountGetLoginTypeNative(long nativePointer);

    public int accountGetLoginType() {
        return accountGetLoginTypeNative(mNativePointer);
    }

    /**
     * One native method serves both history lists: the boolean is false for accountGetLoginHistory
     * and true for accountGetCloudLoginHistory.
     */
    private native List<UserBean> accountGetLoginHistoryNative(long nativePointer, boolean isCloudHistory);

    public List<UserBean> accountGetLoginHistory() {
        return accountGetLoginHistoryNative(mNativePointer, false);
    }

    public List<UserBean> accountGetCloudLoginHistory() {
        return accountGetLoginHistoryNative(mNativePointer, true);
    }

    /**
     * Shared by the two single-argument delete methods below, which differ only in the
     * isCloudHistory flag they pass.
     */
    private native int accountDeleteLoginHistoryNative(long nativePointer, String userName, boolean isCloudHistory);

    public int accountDeleteLoginHistory(String userName) {
        return accountDeleteLoginHistoryNative(mNativePointer, userName, false);
    }

    public int accountDeleteCloudLoginHistory(String cloudAccount) {
        return accountDeleteLoginHistoryNative(mNativePointer, cloudAccount, true);
    }

    private native int accountDeleteSubLoginHistoryNative(long nativePointer, String subSystem, String userName);
    /**
     * Shares the name accountDeleteCloudLoginHistory with the one-argument method above, but calls
     * a different native that takes a sub-system name plus the user name instead of the
     * isCloudHistory flag.
     */
    public int accountDeleteCloudLoginHistory(String subSystem, String userName) {
        return accountDeleteSubLoginHistoryNative(mNativePointer, subSystem, userName);
    }

    private native int accountReqLogoutNative(long nativePointer);

    /**
     * Logout leaves mNativePointer as it is; this class neither clears nor releases the handle.
     */
    public int accountReqLogout() {
        return accountReqLogoutNative(mNativePointer);
    }

}
