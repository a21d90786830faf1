/*
 * Runs the device onboarding flow in one activity whose pages are fragments swapped into a single
 * frame container. onCreate reads the launch extras, sets up the title bar, then gates the first
 * page on coarse and fine location permission. Once permission is granted, the first page is
 * picked from the onboard_from extra and the shared DeviceAddManager state. Fragments call the
 * public show methods to move forward, and they read the Wi-Fi scan result and offline reason kept
 * here. Root pages are committed without a back stack entry, later pages are pushed onto it, and
 * the back key finishes the activity from the auto-scan page.
 */
package com.jaltatia.vms.ui.add;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.jaltatia.foundation.bean.TPWifiScanResult;
import com.jaltatia.vms.R;
import com.jaltatia.vms.common.TitleBar;
import com.jaltatia.vms.util.PermissionUtils;

import java.util.List;

public class OnBoardingActivity extends DeviceAddBaseActivity implements
        PermissionUtils.PermissionListener {

    /**
     * These fragment fields are only written when the matching page is shown; onBackPressed looks
     * fragments up by tag rather than through them.
     */
    private OnboardingAutoScanFragment autoScanFragment;

    private OnboardingConnectWiredDeviceFragment connectWiredDeviceFragment;
    private OnboardingResetDeviceFragment resetDeviceFragment;
    private OnBoardingReprepareDeviceFragment reprepareDeviceFragment;

    private OnBoardingWifiSecurityChooseFragment wifiSecurityChooseFragment;
    private OnBoardingWifiSecurityFragment wifiSecurityFragment;
    private OnBoardingSelectWifiFragment selectWifiFragment;
    /**
     * Access point chosen earlier in the flow, stored through setWifiScanResult; the select-Wi-Fi
     * page reads its SSID to check the phone is still on it and passes it on when adding.
     */
    private TPWifiScanResult wifiScanResult;
    /**
     * Zero, the default when the extra is absent, means no offline reason; the re-prepare page
     * goes straight to the reset page for any non-zero value and otherwise asks wired or wireless.
     */
    private int offlineReason;
    /**
     * Null unless the launching intent carried onboard_from; only the value deviceAddFormPeprepare
     * changes routing, making the re-prepare fragment the first page.
     */
    private String onboardFrom;

    @Override
    protected void openSystemSettings() {
        // Finishes this activity first, so it is closed rather than left behind the settings
        // screen the base opens.
        finish();
        super.openSystemSettings();
    }

    @Override
    protected void onPermissionConfirmed() {
        // Recording the tips as known makes later calls to checkLocationPermissionAndShowPage skip
        // the explanation and go straight to the system request.
        setPermissionTipsKnown("permission_tips_known_auto_scan_device_location");

        // Requests only if either permission is still missing; the outcome arrives in
        // onPermissionGranted or onPermissionDenied.
        if (!PermissionUtils.hasPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION
                , Manifest.permission.ACCESS_FINE_LOCATION)) {
            PermissionUtils.requestPermissions(this, this, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    @Override
    public int getAddType() {
        return listType;
    }

    public TPWifiScanResult getWifiScanResult() {
        return wifiScanResult;
    }

    public int getOfflineReason() {
        return offlineReason;
    }

    protected void readIntentExtras() {
        // Defaults when an extra is missing: list type 1, offline reason 0, onboard source null;
        // listType is inherited and is also what getAddType returns.
        listType = getIntent().getIntExtra("list_type", 1);
        offlineReason = getIntent().getIntExtra("offline_reason", 0);
        onboardFrom = getIntent().getStringExtra("onboard_from");
    }

    public void initTitleBar() {
        setTitleBar((TitleBar) findViewById(R.id.device_add_onbording_titlebar));
        // The left icon is hidden on the activity's title bar, which the pages share through
        // getTitleBar.
        getTitleBar().setLeftIconVisibility(View.INVISIBLE);
    }

    public void setWifiScanActive(boolean active) {

    }

    public void showAutoScanFragment() {
        // Reuses an auto-scan fragment already registered under its tag, so repeated routing, for
        // example from onNewIntent, does not stack a second instance; onBackPressed searches for
        // the same tag.
        autoScanFragment = (OnboardingAutoScanFragment) getSupportFragmentManager().findFragmentByTag(OnboardingAutoScanFragment.logTag);
        if (autoScanFragment == null) {
            autoScanFragment = OnboardingAutoScanFragment.newInstance();
        }
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Replaced without addToBackStack because this is a root page; back from it is handled in
        // onBackPressed instead of being popped.
        transaction.replace(R.id.device_add_onboarding_framelayout, autoScanFragment, OnboardingAutoScanFragment.logTag);
        transaction.commit();
    }

    public void checkLocationPermissionAndShowPage() {
        if (PermissionUtils.hasPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Putting the literal first lets a null onboardFrom simply fail the test. The same
            // three-way choice is repeated in onPermissionGranted and onPermissionSettingsOpen, so
            // a new route must be added in all three.
            if ("deviceAddFormPeprepare".equals(onboardFrom)) {
                showReprepareDeviceFragment();
            } else if (DeviceAddManager.Companion.getInstance().getState() == AddTargetPlatform.PagerMicrophone) {
                showPrepareFragment(false);
            } else {
                showAutoScanFragment();
            }
        } else {
            // Without permission, the first time shows an explanation whose confirmation lands in
            // onPermissionConfirmed; once the tips are known, the system request is made directly.
            if (!isPermissionTipsKnown("permission_tips_known_auto_scan_device_location")) {
                showPermissionRequest(getString(R.string.permission_request_tips_content_location));
            } else {
                PermissionUtils.requestPermissions(this, this, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
            }
        }
    }

    public void showResetDeviceFragment() {
        // Always a new instance; the back stack entry lets back return to the page that pushed it,
        // such as the re-prepare page.
        resetDeviceFragment = OnboardingResetDeviceFragment.newInstance();
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.device_add_onboarding_framelayout, resetDeviceFragment, OnboardingResetDeviceFragment.TAG);
        transaction.addToBackStack((String) null);
        transaction.commit();
    }

    public void showConnectWiredDeviceFragment() {
        connectWiredDeviceFragment = OnboardingConnectWiredDeviceFragment.newInstance();
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Added without a tag, so this page cannot be found with findFragmentByTag.
        transaction.replace(R.id.device_add_onboarding_framelayout, connectWiredDeviceFragment);
        transaction.addToBackStack((String) null);
        transaction.commit();
    }

    public void showSelectDeviceWifiFragment() {
        OnboardingPagerSelectDeviceWifiFragment onboardingPagerSelectDeviceWifiFragment = new OnboardingPagerSelectDeviceWifiFragment();
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.device_add_onboarding_framelayout, onboardingPagerSelectDeviceWifiFragment, OnboardingPagerSelectDeviceWifiFragment.class.getSimpleName());
        transaction.addToBackStack((String) null);
        transaction.commit();
    }

    public void showReprepareDeviceFragment() {
        // Same reuse-by-tag pattern as showAutoScanFragment, and likewise a root page without a
        // back stack entry.
        reprepareDeviceFragment = (OnBoardingReprepareDeviceFragment) getSupportFragmentManager().findFragmentByTag(OnBoardingReprepareDeviceFragment.FRAGMENT_TAG);
        if (reprepareDeviceFragment == null) {
            reprepareDeviceFragment = OnBoardingReprepareDeviceFragment.newInstance();
        }
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.device_add_onboarding_framelayout, reprepareDeviceFragment, OnBoardingReprepareDeviceFragment.FRAGMENT_TAG);
        transaction.commit();
    }

    public void setWifiScanResult(TPWifiScanResult wifiScanResult) {
        this.wifiScanResult = wifiScanResult;
    }

    public void showResetDevicePagerFragment() {
        OnboardingPagerResetDeviceFragment onboardingPagerResetDeviceFragment = new OnboardingPagerResetDeviceFragment();
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.device_add_onboarding_framelayout, onboardingPagerResetDeviceFragment, OnboardingPagerResetDeviceFragment.class.getSimpleName());
        transaction.addToBackStack((String) null);
        transaction.commit();
    }

    public void showWifiSecurityChooseFragment() {
        wifiSecurityChooseFragment = OnBoardingWifiSecurityChooseFragment.newInstance();
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.device_add_onboarding_framelayout, wifiSecurityChooseFragment, OnBoardingWifiSecurityChooseFragment.logTag);
        transaction.addToBackStack((String) null);
        transaction.commit();
    }

    public void showWifiSecurityFragment() {
        wifiSecurityFragment = OnBoardingWifiSecurityFragment.newInstance();
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.device_add_onboarding_framelayout, wifiSecurityFragment, OnBoardingWifiSecurityFragment.logTag);
        transaction.addToBackStack((String) null);
        transaction.commit();
    }

    public void showSelectWifiFragment() {
        selectWifiFragment = OnBoardingSelectWifiFragment.newInstance();
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.device_add_onboarding_framelayout, selectWifiFragment, OnBoardingSelectWifiFragment.class.getSimpleName());
        transaction.addToBackStack((String) null);
        // Unlike the other pages, this commit is allowed after the state is saved: it does not
        // throw IllegalStateException then, but the transaction can be lost if the activity is
        // recreated.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        OnboardingAutoScanFragment autoScanFragment =
                (OnboardingAutoScanFragment) getSupportFragmentManager().findFragmentByTag(OnboardingAutoScanFragment.logTag);
        OnBoardingWifiSecurityFragment onBoardingWifiSecurityFragment =
                (OnBoardingWifiSecurityFragment) getSupportFragmentManager().findFragmentByTag(OnBoardingWifiSecurityFragment.logTag);
        // Back on the auto-scan page closes the whole flow, and on the Wi-Fi security page the
        // fragment decides. Anywhere else the base handling pops the back stack or, when it is
        // empty, finishes.
        if (autoScanFragment != null && autoScanFragment.isVisible()) {
            finish();
        } else if (onBoardingWifiSecurityFragment != null && onBoardingWifiSecurityFragment.isVisible()) {
            onBoardingWifiSecurityFragment.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    public static void startForListType(Activity activity, int listType) {
        Intent intent = new Intent(activity, OnBoardingActivity.class);
        intent.putExtra("list_type", listType);
        // Started for a result with request code 504; in this variant the offline reason stays at
        // its default of 0.
        activity.startActivityForResult(intent, 504);
    }

    public static void startWithOfflineReason(Activity activity, int listType, int offlineReason) {
        Intent intent = new Intent(activity, OnBoardingActivity.class);
        intent.putExtra("list_type", listType);
        intent.putExtra("offline_reason", offlineReason);
        activity.startActivityForResult(intent, 504);
    }

    public static void startClearTask(Activity activity) {
        Intent intent = new Intent(activity, OnBoardingActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, an existing instance in the task has the activities above
        // it cleared and receives onNewIntent instead of being recreated; no extras are added.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_boarding);
        readIntentExtras();
        initTitleBar();
        // Extras must be read before routing, because checkLocationPermissionAndShowPage tests
        // onboardFrom.
        checkLocationPermissionAndShowPage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Re-reads onboardFrom from getIntent() and reruns the permission check and routing; the
        // tagged root pages are reused rather than duplicated.
        onboardFrom = getIntent().getStringExtra("onboard_from");
        checkLocationPermissionAndShowPage();
    }

    @Override
    public void onPermissionDenied(List<String> permissions, boolean isPermanentlyDenied) {
        // Any denial, permanent or not, shows the dialog pointing to the system settings with the
        // location text.
        showPermissionDialog(getString(R.string.permission_go_setting_content_location));
    }

    @Override
    public void onPermissionGranted(List<String> permissions) {
        // Both permissions are checked again here; if either is still missing, the flow ends with
        // finish().
        if (PermissionUtils.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            if ("deviceAddFormPeprepare".equals(onboardFrom)) {
                showReprepareDeviceFragment();
            } else if (DeviceAddManager.Companion.getInstance().getState() == AddTargetPlatform.PagerMicrophone) {
                showPrepareFragment(false);
            } else {
                showAutoScanFragment();
            }
        } else {
            finish();
        }
    }

    public void showPrepareFragment(boolean isReset) {
        // The prepare page learns whether it is shown for a device reset through the reset_device
        // argument; every call here passes false.
        Fragment fragment = new OnboardingPagerPrepareFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("reset_device", isReset);
        fragment.setArguments(bundle);
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.device_add_onboarding_framelayout, fragment, OnboardingPagerPrepareFragment.class.getSimpleName());
        // Root page with no back stack entry, like the auto-scan and re-prepare pages.
        transaction.commit();
    }

    @Override
    protected void onPermissionSettingsOpen() {
        super.onPermissionSettingsOpen();

        // Routes after the base settings handling without checking the permission again.
        if ("deviceAddFormPeprepare".equals(onboardFrom)) {
            showReprepareDeviceFragment();
        } else if (DeviceAddManager.Companion.getInstance().getState() == AddTargetPlatform.PagerMicrophone) {
            showPrepareFragment(false);
        } else {
            showAutoScanFragment();
        }
    }
}
