/*
 * Base fragment that caches the app context when attached and exposes its account, device, album
 * and alert sub-contexts. It forwards loading and toast calls to the host, which must be a
 * BaseActivity. It builds permission-tip and settings dialogs whose buttons call overridable
 * hooks. It merges resume/pause with hide/show so subclasses receive onMyResume and onMyPause only
 * when the fragment is both resumed and visible.
 */
package com.jaltatia.vms.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.vms.R;
import com.jaltatia.vms.app.AppSettings;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.core.VMSAccountContext;
import com.jaltatia.vms.core.VMSAlbumContext;
import com.jaltatia.vms.core.VMSAlertMessageContext;
import com.jaltatia.vms.core.VMSAppContext;
import com.jaltatia.vms.core.VMSDeviceListContext;
import com.jaltatia.vms.ui.common.BaseCustomLayoutDialog;
import com.jaltatia.vms.ui.common.CustomLayoutDialog;
import com.jaltatia.vms.ui.common.LayoutBinder;
import com.jaltatia.vms.ui.common.ViewHolder;
import com.jaltatia.vms.util.VmsUtils;
import com.jaltatia.foundation.DisplayUtils;

public class BaseFragment extends Fragment {

    private static final String TAG = "TAG_BaseFragment";

    /**
     * Set in onAttach; the context getters at the end of the class dereference it, so calling them
     * before attach throws a NullPointerException.
     */
    protected VMSAppContext mVMSAppContext;

    /**
     * Fetched from the application singleton on each attach, so a fragment reattached to a new
     * activity gets the current app context.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mVMSAppContext = VMSApplication.instance.getAppContext();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    protected void updateTitleBar() {

    }

    /**
     * Casts the host activity to BaseActivity, so a fragment hosted by any other activity type
     * fails with a ClassCastException here and in the other forwarding methods.
     */
    public void showLoading(String message) {
        ((BaseActivity) getActivity()).showLoading2(message);
    }


    public void showLoading(String message, int timeoutAfterSeconds) {
        ((BaseActivity) getActivity()).showLoadingWithDelay(message, timeoutAfterSeconds);
    }


    public void dismissLoading() {
        ((BaseActivity) getActivity()).dismissLoading3();
    }

    /**
     * Toast消息
     */
    protected void showToast(String message) {
        ((BaseActivity) getActivity()).showTipsToast(message);
    }

    public void showToast(String tipsStrID, int timeoutMs) {
        ((BaseActivity) getActivity()).showTipsToastFor(tipsStrID, timeoutMs);
    }

    public void showToast(String tipsStrID, int timeoutMs, View offsetview) {
        ((BaseActivity) getActivity()).showTipsToastOn(tipsStrID, timeoutMs, offsetview);
    }

    /**
     * 唤起第三方拨打电话页面
     */
    protected void callWithoutPermission(String phoneNumber) {
        // ACTION_DIAL only opens the dialer with the number filled in and needs no call
        // permission. The string is parsed unchanged, so it must already carry the tel: scheme to
        // be recognised as a number.
        Intent dialIntent = new Intent(Intent.ACTION_DIAL);
        dialIntent.setData(Uri.parse(phoneNumber));
        startActivity(dialIntent);
    }


    /**
     * 权限请求提示是否已经展示
     */
    protected boolean isRequestPermissionTipsKnown(String key) {
        // Reads a per-key flag from app settings; a key never written reads as false, so the tip
        // counts as not yet shown.
        return AppSettings.getBoolean(getActivity(), key, false);
    }

    /**
     * 设置权限动态请求提示已展示过
     */
    protected void setRequestPermissionTipsKnown(String key) {
        // Stores true under the key so later isRequestPermissionTipsKnown calls for it return
        // true.
        AppSettings.putBoolean(getActivity(), key, true);
    }


    /**
     * 展示权限动态请求详细描述的对话框
     */
    protected void showRequestPermissionTipsDialog(@NonNull String message) {
        // Only button 2 gets a label here; any press dismisses the dialog first, and only button 2
        // then calls onRequestPermissionTipsReaded.
        TipsDialog.newInstance(getString(R.string.permission_title2),
                VmsUtils.buildAgreementText(getActivity(), message),
                false, false)
                .setButtonText(2, getString(R.string.permission_require_confirm))
                .setSelectListener(new TipsDialog.SelectListener() {
                    @Override
                    public void onSelect(int which, TipsDialog dialog) {
                        dialog.dismiss();
                        // Any other button index only closes the dialog, with no callback to the
                        // subclass.
                        if (which == 2) {
                            onRequestPermissionTipsReaded();
                        }
                    }
                })
                .show(getActivity().getSupportFragmentManager(), TAG);
    }


    /**
     * 动态权限请求提示详细说明dialog的回调处理
     */
    protected void onRequestPermissionTipsReaded() {

    }

    /**
     * 提示跳转设置授权页面
     */
    protected void showSettingPermissionDialog(String message) {
        // Button 1 calls onIgnoreSettingPermission and button 2 calls
        // onJumpToSystemSettingClicked; the dialog is dismissed after either hook, and after any
        // other index too.
        TipsDialog.newInstance(getString(R.string.permission_title), message,
                false, false)
                .setButtonText(1, getString(R.string.common_cancel))
                .setButtonText(2, getString(R.string.permission_go_setting))
                .setSelectListener(new TipsDialog.SelectListener() {
                    @Override
                    public void onSelect(int which, TipsDialog dialog) {
                        switch (which) {
                            case 1:
                                // 取消跳转
                                onIgnoreSettingPermission();
                                break;
                            case 2:
                                // 跳转设置
                                onJumpToSystemSettingClicked();
                                break;
                        }
                        dialog.dismiss();
                    }
                })
                .show(getActivity().getSupportFragmentManager(), TAG);
    }

    /**
     * 调整权限设置取消按钮到处理
     */
    protected void onIgnoreSettingPermission() {

    }

    /**
     * 调整权限设置点击到处理
     */
    protected void onJumpToSystemSettingClicked() {
        //跳转到系统权限设置页面
        DisplayUtils.jumpToSystemSettings(getContext());
    }


    /**
     * Hiding or showing triggers the private pause/resume hooks only while the fragment is
     * resumed. A hidden and then shown fragment that is in the background gets neither call;
     * onResume delivers the call later instead.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            if (isResumed()) {
                onMyPause();
            }
        } else {
            if (isResumed()) {
                onMyResume();
            }
        }
    }

    /**
     * Skipped while hidden, so a hidden fragment coming back to the foreground does not receive
     * onMyResume until it is shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            onMyResume();
        }
    }

    /**
     * Mirrors onResume: a hidden fragment already had onMyPause when it was hidden, so it is not
     * paused twice.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (!isHidden()) {
            onMyPause();
        }
    }

    protected void onMyResume() {

    }

    protected void onMyPause() {

    }

    /**
     * Same as callWithoutPermission; the number must be a dialable URI string.
     */
    protected void makeCall(String phoneNumber) {
        callWithoutPermission(phoneNumber);
    }

    /**
     * Shows a fixed-size dialog that cannot be cancelled by touching outside; the confirm text
     * view's click is the only dismiss path set up here.
     */
    protected void showNotSupportDevice() {
        CustomLayoutDialog.newInstance().setLayoutId(R.layout.device_add_not_support_nvr_dialog)
                .setConvertListener(new LayoutBinder() {
                    @Override
                    public void bindLayout(ViewHolder holder, BaseCustomLayoutDialog dialog) {
                        holder.setText(R.id.not_sup_nvr_dialog_title_tv, BaseFragment.this.getString(R.string.device_add_private_cloud_not_sup_nvr));
                        holder.findView(R.id.not_sup_nvr_dialog_confirm_tv).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                    }
                }).setDimAmount(0.4f).setOutsideCancelable(false).setWidth(270).setHeight(140).show(getActivity().getSupportFragmentManager(),TAG);
    }

    /**
     * These getters depend on mVMSAppContext, set in onAttach, and return whatever sub-context the
     * app context currently holds.
     */
    protected VMSAccountContext getAccountContext() {
        return this.mVMSAppContext.getAccountContext();
    }

    protected VMSDeviceListContext getDevContext() {
        return this.mVMSAppContext.getDevContext();
    }

    protected VMSAlbumContext getAlbumContext() {
        return this.mVMSAppContext.getAlbumContext();
    }

    protected VMSAlertMessageContext getAlertMessageContext() {
        return this.mVMSAppContext.getAlertMessageContext();
    }

    /**
     * A new provider scoped to this fragment on each call; view models obtained through it live as
     * long as the fragment, not the activity.
     */
    protected ViewModelProvider getViewModelProvider() {
        return new ViewModelProvider(this);
    }
}
