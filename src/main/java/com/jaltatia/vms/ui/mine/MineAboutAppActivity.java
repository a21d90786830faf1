/*
 * Drives the About screen: it shows the installed version, checks the cloud for a newer build, and
 * offers and runs the upgrade. A tap on the upgrade row either starts a check or shows the upgrade
 * dialog for the version info already held. A started check saves its request id, which is matched
 * when the cloud's answer arrives as an app event. Choosing upgrade installs an APK already saved,
 * downloads it through the app-wide downloader, or on older Android opens the link in a browser.
 * versionInfo and downloadTask are shared by these steps and by the touch and back handling, which
 * block leaving a forced upgrade while its progress dialog shows.
 */
package com.jaltatia.vms.ui.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.vms.R;
import com.jaltatia.vms.app.AppSettings;
import com.jaltatia.vms.app.VMSAppConstants;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.bean.VMSAppVersionInfo;
import com.jaltatia.vms.common.BaseActivity;
import com.jaltatia.vms.common.DownloadTask;
import com.jaltatia.vms.service.AppUpgradeDownloader;
import com.jaltatia.vms.ui.common.BaseCustomLayoutDialog;
import com.jaltatia.vms.ui.common.CustomLayoutDialog;
import com.jaltatia.vms.ui.common.LayoutBinder;
import com.jaltatia.vms.ui.common.ViewHolder;

import app.share.ShareInvitationPresenter;
import com.jaltatia.foundation.DisplayUtils;
import com.jaltatia.foundation.ViewUtils;

import java.io.File;

/**
 * Registered on the downloader in initServices, so download failures arrive in onError.
 */
public class MineAboutAppActivity extends BaseActivity implements AppUpgradeDownloader.DownloadErrorListener {

    private RelativeLayout upgradeLayout;
    private ImageView upgradeBadgeIv;

    /**
     * Newest version info known from the cloud, or null when none is cached. It is read in
     * initViews, replaced after each successful check, and read by the dialogs, the touch and back
     * guards, and onPause.
     */
    private VMSAppVersionInfo versionInfo;

    private CustomLayoutDialog hotlineDialog;

    /**
     * Time of the previous icon tap from System.nanoTime, used with clickCount to detect five
     * quick taps.
     */
    private long lastClickTime;
    private int clickCount;

    /**
     * Progress dialog for the upgrade download. It is created in initViews, replaced on each
     * upgrade start and handed to the downloader as its progress dialog.
     */
    private DownloadTask downloadTask;

    /**
     * Id of the pending version-check request; onAppEvent ignores events with any other id. A
     * negative value is an error code returned by the request call.
     */
    private int checkRequestId;

    private String downloadUrl;

    /**
     * Forwards each app event to onAppEvent; registered in initServices and unregistered in
     * onDestroy.
     */
    private VMSAppEvent.AppEventHandler appEventHandler = new VMSAppEvent.AppEventHandler(){
        @Override
        public void onEventMainThread(VMSAppEvent.AppEvent appEvent) {
            onAppEvent(appEvent);
        }
    };

    /**
     * Same object as VMSApplication.instance.getServiceController(), so calls through either
     * reference in startUpgradeDownload reach one downloader.
     */
    private AppUpgradeDownloader upgradeDownloader;

    /**
     * Starts a version check. The row is disabled and a loading view shown until onAppEvent gets
     * the answer, so repeated taps can't send a second request. A negative request id means the
     * request was not sent, so the loading view and the row are restored at once and the error is
     * shown.
     */
    private void getOrCreateLoadingDialog() {
        upgradeLayout.setEnabled(false);
        showLoading2(getString(R.string.about_is_checking));
        checkRequestId = appContext.cloudReqCheckNewestAppVersion();
        if (checkRequestId < 0) {
            dismissLoading3();
            showTipsToast(appContext.getErrorMessage(checkRequestId));
            upgradeLayout.setEnabled(true);
        }
    }

    private void initServices(){
        lastClickTime = 0;
        clickCount = 0;

        appContext.registerEventListener(appEventHandler);

        upgradeDownloader = VMSApplication.instance.getServiceController();
        upgradeDownloader.setListener(this);
    }

    private void initViews(){
        versionInfo = appContext.cloudGetNewestAppVersionInfo();
        // Display form is V plus the version name, with .versionCode appended only when
        // DisplayUtils says so; e.g. name 2.1.0 and code 57 give V2.1.0.57.
        String currentVersionName = "V" + DisplayUtils.getVersionName(this);
        if (DisplayUtils.shouldShowVersionCode(this)) {
            currentVersionName += ("." + DisplayUtils.getVersionCode(this));
        }

        getTitleBar().setDividerVisibility(View.GONE);

        TextView aboutTv = findViewById(R.id.about_version_tv);
        aboutTv.setText(currentVersionName);

        upgradeLayout = findViewById(R.id.about_app_upgrade_layout);
        upgradeBadgeIv = findViewById(R.id.about_app_upgrade_badge_iv);
        // The badge shows only when cached info has a higher versionCode than the installed build.
        upgradeBadgeIv.setVisibility(versionInfo != null && versionInfo.getVersionCode() > DisplayUtils.getVersionCode(this) ? View.VISIBLE : View.GONE);

        ViewUtils.setOnClickListeners(this, new View[]{
                findViewById(R.id.title_bar_left_back_iv),
                upgradeLayout,
                findViewById(R.id.about_service_protocol_layout),
                findViewById(R.id.about_app_share_layout),
                findViewById(R.id.about_function_intro_layout),
                findViewById(R.id.about_official_web_tv),
                findViewById(R.id.about_service_hotline_tv),
                findViewById(R.id.about_privacy_policy_layout),
                findViewById(R.id.about_icon_iv)
        });

        // The flag passed to DownloadTask is false only for cached info with a forced (level 2000)
        // upgrade; it is also true when no info is cached.
        downloadTask = new DownloadTask(this, versionInfo == null || versionInfo.getUpgradeLevel() != 2000);
    }

    // Upgrade level 2000 is a forced upgrade (no ignore button), 1000 an optional one
    private void showUpgradeDialog(){
        // With no cached info, or a level other than 2000 or 1000, nothing is shown.
        if (versionInfo == null) return;

        if (versionInfo.getUpgradeLevel() == 2000) {
            TipsDialog.newInstance(
                    getString(R.string.about_find_new_version_app) + "V" + versionInfo.getVersionName(),
                    versionInfo.getVersionLog(),
                    false,
                    false)
                    .setButtonText(2, getString(R.string.common_upgrade_immediately))
                    .setSelectListener(new TipsDialog.SelectListener() {
                        @Override
                        public void onSelect(int s, TipsDialog dialog) {
                            dialog.dismiss();
                            // Only button 2 (upgrade now) starts the download; the dialog is
                            // dismissed for any choice.
                            if (s == 2) {
                                startUpgradeDownload();
                            }
                        }
                    }).show(getSupportFragmentManager(), "TAG_MineAboutAppActivity");
        } else if (versionInfo.getUpgradeLevel() == 1000) {
            TipsDialog.newInstance(
                    getString(R.string.about_find_new_version_app) + "V" + versionInfo.getVersionName(),
                    versionInfo.getVersionLog(),
                    false,
                    false)
                    .setButtonText(1, getString(R.string.about_ignore))
                    .setButtonText(2, getString(R.string.common_upgrade_immediately))
                    .setSelectListener(new TipsDialog.SelectListener() {
                        @Override
                        public void onSelect(int s, TipsDialog dialog) {
                            dialog.dismiss();
                            if (s == 2) {
                                startUpgradeDownload();
                            }
                        }
                    }).show(getSupportFragmentManager(), "TAG_MineAboutAppActivity");
        }
    }

    /**
     * Five taps on the icon, each within 300 ms of the one before, toast the full version name and
     * code. Taps at 0, 100, 200, 300 and 400 ms count 1 to 5 and show the toast; a gap over 300 ms
     * restarts the count at 1. After the toast the count is 0, so the next quick tap counts as 1.
     */
    private void onVersionClicked() {
        long curTimeNanos = System.nanoTime();
        if (curTimeNanos - lastClickTime > 300000000L) { //300ms
            clickCount = 1;
        } else {
            clickCount++;
            if (clickCount == 5) {
                String currentVersionName = DisplayUtils.getVersionName(this) + "." + DisplayUtils.getVersionCode(this);
                showTipsToast(getString(R.string.about_current_app_version) + currentVersionName);
                clickCount = 0;
            }
        }
        lastClickTime = curTimeNanos;
    }

    private void startUpgradeDownload() {
        // Hiding the badge here means that, while the download state is 2, the next upgrade-row
        // tap runs a new check instead of reopening the dialog.
        upgradeBadgeIv.setVisibility(View.GONE);

        // Task id read from the downloader's stored preference and passed to startDownload.
        long taskId = VMSApplication.instance.getServiceController().getLongPref("app_download_task_id");
        if (VMSApplication.instance.getServiceController().getProgressDialog() != null) {
            VMSApplication.instance.getServiceController().setProgressDialog(null);
        }

        // Any previous progress dialog is cleared before a fresh DownloadTask is attached. Its
        // progress is then primed with the downloader's current progress and the size reported in
        // the cloud version info.
        downloadTask = new DownloadTask(this, versionInfo.getUpgradeLevel() != 2000);
        VMSApplication.instance.getServiceController().setProgressDialog(downloadTask);
        VMSApplication.instance.getServiceController().getProgressDialog().updateProgress(VMSApplication.instance.getServiceController().getDownloadProgress(), VMSApplication.instance.getAppContext().cloudGetNewestAppVersionInfo().getAppSize());

        // Save path is DOWNLOAD_DIR/<apk_name>-<versionName>.apk; e.g. version name 2.1.0 gives
        // <apk_name>-2.1.0.apk, so a build already downloaded is found and installed without
        // fetching it again.
        String savePath = VMSAppConstants.DOWNLOAD_DIR + File.separator +  getString(R.string.apk_name) + "-" + versionInfo.getVersionName() + ".apk";
        downloadUrl = versionInfo.getAppDownloadUrl();
        // On API 24 and above the APK is installed or downloaded in the app; below that the
        // download link is handed to a browser.
        if(Build.VERSION.SDK_INT >= 24) {
            File file = new File(savePath);
            if (file.exists()) {
                upgradeDownloader.installApk(savePath);
            } else {
                upgradeDownloader.startDownload(taskId, downloadUrl, savePath);
            }
        } else {
            openInBrowser(this, downloadUrl);
        }
    }

    /**
     * Handles only the answer to checkRequestId. On success (param0 is 0) the info is reread; a
     * higher versionCode shows the badge and the upgrade dialog, otherwise a newest-version toast.
     * On failure param1 holds the error code shown. The row disabled by the check is enabled again
     * in both cases.
     */
    private void onAppEvent(VMSAppEvent.AppEvent event){
        if (checkRequestId == event.id) {
            if (event.param0 == 0) {
                dismissLoading3();
                versionInfo = appContext.cloudGetNewestAppVersionInfo();
                if (versionInfo != null && versionInfo.getVersionCode() > DisplayUtils.getVersionCode(this)) {
                    upgradeBadgeIv.setVisibility(View.VISIBLE);
                    showUpgradeDialog();
                } else {
                    upgradeBadgeIv.setVisibility(View.GONE);
                    showTipsToast(getString(R.string.about_current_version_is_newest));
                }
            } else {
                dismissLoading3();
                showTipsToast(appContext.getErrorMessage(event.param1));
            }
            upgradeLayout.setEnabled(true);
        }
    }

    private void openWebPage(String url) {
        Intent intent = new Intent(this, MineWebViewActivity.class);
        intent.putExtra(MineWebViewActivity.INTENT_URL, url);
        startActivity(intent);
    }

    /**
     * Opens the URL through a chooser only if some activity can handle ACTION_VIEW for it;
     * otherwise a toast asks for a browser.
     */
    public void openInBrowser(Context context, String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            intent.resolveActivity(context.getPackageManager());
            context.startActivity(Intent.createChooser(intent, getString(R.string.open_browser_select_title)));
        } else {
            showTipsToast(getString(R.string.open_browser_download_browser_tips));
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the progress dialog shows for a forced upgrade, every touch is consumed so the
        // screen can't be used; in any other case touches pass on normally.
        if((null != downloadTask) && downloadTask.isShowing()){
            if(null != versionInfo){
                if (versionInfo.getUpgradeLevel() == 2000){
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored under the same condition as in dispatchTouchEvent, keeping the user on a
        // forced upgrade.
        if((null != downloadTask) && downloadTask.isShowing()){
            if(null != versionInfo){
                if (versionInfo.getUpgradeLevel() == 2000){
                    return;
                }
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.about_app_share_layout:
                new ShareInvitationPresenter(this).showShareDialog();
                break;
            case R.id.title_bar_left_back_iv:
                finish();
                break;
            case R.id.about_app_upgrade_layout:
                // With download state 2 and no badge shown, a new check is made. Otherwise the
                // dialog for the cached info is shown, which does nothing if none is cached.
                if (VMSApplication.instance.getServiceController().getDownloadState() == 2 && upgradeBadgeIv.getVisibility() == View.GONE) {
                    getOrCreateLoadingDialog();
                } else {
                    showUpgradeDialog();
                }

                break;
            case R.id.about_service_protocol_layout:
                // The protocol page address comes from AppSettings, with a built-in default when
                // no value is stored; the privacy case below works the same way.
                MineWebViewActivity.start(this, AppSettings.getString(MineAboutAppActivity.this, "agreement_user_protocol_url", "http://src.vendorcloud.example/agreement.html"), true, false);
                break;
            case R.id.about_function_intro_layout:
                openWebPage("https://shoptest.vendor.example/pages/vms-version-list.html");
                break;
            case R.id.about_official_web_tv:
                openWebPage("https://security.vendor.example/");
                break;
            case R.id.about_icon_iv:
                onVersionClicked();
                break;
            case R.id.about_service_hotline_tv:
                // The hotline dialog is built on the first tap and reused after that.
                if (hotlineDialog == null){
                    hotlineDialog = CustomLayoutDialog.newInstance();
                    hotlineDialog.setLayoutId(R.layout.dialog_feedback_support);
                    hotlineDialog.setLayoutBinder(new LayoutBinder() {
                        @Override
                        public void bindLayout(final ViewHolder viewHolder, final BaseCustomLayoutDialog baseCustomLayoutDialog) {
                            viewHolder.setOnClickListener(R.id.call_linearLayout, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Dismisses the dialog before dialing the hotline number from
                                    // resources.
                                    hotlineDialog.dismiss();
                                    callPhone(getString(R.string.tel_hotline));
                                }
                            });
                        }
                    });
                    hotlineDialog.setShowBottom(true);
                    hotlineDialog.setDimAmount(0.3f);
                }
                hotlineDialog.show(getSupportFragmentManager());
                break;
            case R.id.about_privacy_policy_layout:
                MineWebViewActivity.start(this, AppSettings.getString(MineAboutAppActivity.this, "agreement_privacy_policy_url", "http://src.vendorcloud.example/privacyagreement.html"), true, false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.activity_mine_about);

        // initViews must run before initServices, because the check and event flow use
        // upgradeLayout and upgradeBadgeIv, which initViews sets.
        initViews();
        initServices();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Undoes initServices, so the downloader and the event source stop calling into this
        // destroyed activity.
        upgradeDownloader.setListener(null);
        appContext.unregisterEventListener(appEventHandler);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // For optional (level 1000) upgrades the progress dialog is dismissed and detached from
        // the downloader when the screen pauses; forced upgrades keep it.
        if (versionInfo != null && versionInfo.getUpgradeLevel() == 1000 && upgradeDownloader != null) {
            if (downloadTask != null) {
                downloadTask.dismiss();
            }
            upgradeDownloader.setProgressDialog(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshes the badge from the cached info each time the screen returns.
        upgradeBadgeIv.setVisibility((versionInfo != null && (versionInfo.getVersionCode() > DisplayUtils.getVersionCode(this))) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onError(long taskId, int errorCode) {
        String errorStr = "";
        // Maps downloader error codes -1 to -4 to messages; any other code keeps errorStr empty.
        switch (errorCode){
            case -1:
                errorStr = getString(R.string.about_app_upgrade_errorcode_no_net);
                break;
            case -2:
                errorStr = getString(R.string.about_app_upgrade_errorcode_conn_fail);
                break;
            case -3:
                errorStr = getString(R.string.about_app_upgrade_errorcode_wrong_url);
                break;
            case -4:
                errorStr = getString(R.string.about_app_upgrade_errorcode_path_not_exist);
                break;
        }

        showTipsToast(errorStr);
    }

    public static void start(Activity context) {
        Intent intent = new Intent(context, MineAboutAppActivity.class);
        context.startActivity(intent);
    }
}
