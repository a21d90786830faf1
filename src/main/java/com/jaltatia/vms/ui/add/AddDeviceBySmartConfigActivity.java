/*
 * Runs the smart-config add-device flow as a series of pages, each swapped as a fragment into one
 * frame layout. On first creation it reads the add type and an optional device id from the intent.
 * It takes the device type and onboarding state either from the stored device with that id or from
 * the bean already held by the BaseAddDeviceProducer singleton, and writes the state back to the
 * producer. chooseInitialPage picks the first page, and the show methods move between pages; the
 * step-one fragment calls several of them and reads the shared values through the getters. Device
 * type and state are kept across recreation in the saved instance bundle.
 */
package com.jaltatia.vms.ui.add;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;

import com.jaltatia.vms.R;
import com.jaltatia.vms.common.TitleBar;
import com.jaltatia.vms.producer.BaseAddDeviceProducer;

public class AddDeviceBySmartConfigActivity extends DeviceAddBaseActivity {
    public static final String TAG = AddDeviceBySmartConfigActivity.class.getSimpleName();

    /**
     * Copied from the producer's bean in chooseInitialPage, or restored from the bundle; decides
     * which page opens first and whether wired step one is stacked.
     */
    private int deviceType;
    private int onboardingState;
    /**
     * Stays -1 unless the intent carries a device id; the step-one fragment compares against -1 to
     * decide whether to play a sound.
     */
    private long deviceId;
    private MediaPlayer mediaPlayer;

    /**
     * Starts with no device id, so chooseInitialPage uses the bean already set in the producer.
     */
    public static void start(Activity activity, int addType) {
        Intent intent = new Intent(activity, AddDeviceBySmartConfigActivity.class);
        intent.putExtra("list_type", addType);
        activity.startActivity(intent);
    }

    @Override
    public int getAddType() {
        // listType is inherited and is filled from the "list_type" extra in chooseInitialPage or
        // onCreate.
        return listType;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public long getAddDeviceId() {
        return deviceId;
    }

    public int getOnboardingState() {
        return onboardingState;
    }

    /**
     * Runs only on first creation. It picks the first page and sets deviceType and
     * onboardingState, which the show methods later use to decide whether to add a back-stack
     * entry.
     */
    protected void chooseInitialPage() {
        // The add type defaults to 1 when the extra is missing.
        listType = getIntent().getIntExtra("list_type", 1);
        deviceId = getIntent().getLongExtra("device_add_device_id", -1L);
        mediaPlayer = null;
        // With a device id, the producer's bean is rebuilt from the stored device's QR code, and
        // the state is forced to 1000 so step one opens as a root page.
        if (deviceId != -1L) {
            BaseAddDeviceProducer.getInstance().setDeviceBeanForAdd(appContext.getDevContext().devGetDeviceBeanById(String.valueOf(deviceId)).getQRCode(), false, listType);
            onboardingState = 1000;
            // Read only after setDeviceBeanForAdd, so the type comes from the freshly set bean.
            deviceType = BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd().devType;
            BaseAddDeviceProducer.getInstance().setOnboardingState(onboardingState);
            showStepOneFragment();
            return;
        }
        onboardingState = BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd().onboardingState;
        deviceType = BaseAddDeviceProducer.getInstance().getDeviceBeanForAdd().devType;
        BaseAddDeviceProducer.getInstance().setOnboardingState(onboardingState);
        // Types 7 and 8 pick their page whatever the onboarding state is.
        if (deviceType == 7) {
            showWiredStepOneFragment();
        } else if (deviceType == 8) {
            showChooseNetworkFragment();
        } else {
            // Example: type 0 with state 3 opens choose-network, while type 1 with state 3 opens
            // wired step one; any state is sent to wired step one when it is 2 or 6.
            switch (onboardingState) {
                case 1000:
                case 1:
                case 4:
                case 7:
                case 8:
                    showStepOneFragment();
                    break;
                case 0:
                case 3:
                case 5:
                    if (deviceType == 1) {
                        showWiredStepOneFragment();
                    } else {
                        showChooseNetworkFragment();
                    }
                    break;
                case 2:
                case 6:
                    showWiredStepOneFragment();
                    break;
                // Unlisted states follow the same rule as 0, 3 and 5.
                default:
                    if (deviceType == 1) {
                        showWiredStepOneFragment();
                    } else {
                        showChooseNetworkFragment();
                    }
                    break;
            }
        }
    }

    public void initTitleBar() {
        setTitleBar((TitleBar) findViewById(R.id.device_add_smartconfig_titlebar));
        getTitleBar().setLeftIconMode(4);
    }

    /**
     * Committed with no back-stack entry, since chooseInitialPage can open it as the first page;
     * Back with an empty stack finishes the activity.
     */
    public void showChooseNetworkFragment() {
        DeviceAddChooseNetworkFragment deviceAddChooseNetworkFragment = DeviceAddChooseNetworkFragment.newInstance();
        androidx.fragment.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Every page is added under this activity's TAG, not under its own fragment TAG.
        fragmentTransaction.replace(R.id.device_add_smartconfig_framelayout, deviceAddChooseNetworkFragment, TAG);
        fragmentTransaction.commit();
    }

    public void showTipFragment() {
        DeviceAddTipFragment deviceAddTipFragment = DeviceAddTipFragment.newInstance();
        androidx.fragment.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.device_add_smartconfig_framelayout, deviceAddTipFragment, TAG);
        fragmentTransaction.addToBackStack((String) null);
        fragmentTransaction.commit();
    }

    public void showResetFragment() {
        DeviceResetFragment deviceResetFragment = DeviceResetFragment.newInstance();
        androidx.fragment.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.device_add_smartconfig_framelayout, deviceResetFragment, TAG);
        // The named entry can later be located by DeviceResetFragment.TAG.
        fragmentTransaction.addToBackStack(DeviceResetFragment.TAG);
        fragmentTransaction.commit();
    }

    /**
     * Example: state 4 opens step one as the root, so Back leaves the activity. State 3 reaches
     * step one from another page, so it is stacked and Back returns to that page.
     */
    public void showStepOneFragment() {
        AddDeviceBySmartConfigStepOneFragment addDeviceBySmartConfigStepOneFragment = AddDeviceBySmartConfigStepOneFragment.newInstance();
        androidx.fragment.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.device_add_smartconfig_framelayout, addDeviceBySmartConfigStepOneFragment, TAG);
        // These five states are the ones chooseInitialPage sends straight to step one, 1000
        // included. Only for them is the addToBackStack(null) call skipped.
        if (onboardingState != 1
                && onboardingState != 4
                && onboardingState != 1000
                && onboardingState != 8
                && onboardingState != 7) {
            fragmentTransaction.addToBackStack((String) null);
        }
        fragmentTransaction.commit();
    }

    public void showStepTwoFragment() {
        // Reuses a fragment found under the step-two TAG if one exists; otherwise it builds a new
        // one.
        AddDeviceBySmartConfigStepTwoFragment addDeviceBySmartConfigStepTwoFragment = (AddDeviceBySmartConfigStepTwoFragment) getSupportFragmentManager().findFragmentByTag(AddDeviceBySmartConfigStepTwoFragment.TAG);
        if (addDeviceBySmartConfigStepTwoFragment == null) {
            addDeviceBySmartConfigStepTwoFragment = AddDeviceBySmartConfigStepTwoFragment.newInstance();
        }
        androidx.fragment.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.device_add_smartconfig_framelayout, addDeviceBySmartConfigStepTwoFragment, TAG);
        // The step-two and reset pages pass their own TAG to addToBackStack. The other pages pass
        // null.
        fragmentTransaction.addToBackStack(AddDeviceBySmartConfigStepTwoFragment.TAG);
        fragmentTransaction.commit();
    }

    public void showWiredNetFailureFragment() {
        DeviceAddWiredNetFailureFragment deviceAddWiredNetFailureFragment = DeviceAddWiredNetFailureFragment.newInstance();
        androidx.fragment.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.device_add_smartconfig_framelayout, deviceAddWiredNetFailureFragment, TAG);
        fragmentTransaction.addToBackStack((String) null);
        fragmentTransaction.commit();
    }

    /**
     * Example: type 1 opens wired step one without a back entry, while type 0 in state 3 reaches
     * it from another page and gets one.
     */
    public void showWiredStepOneFragment() {
        DeviceAddWiredStepOneFragment deviceAddWiredStepOneFragment = DeviceAddWiredStepOneFragment.newInstance();
        androidx.fragment.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.device_add_smartconfig_framelayout, deviceAddWiredStepOneFragment, TAG);
        // This mirrors chooseInitialPage, where states 2 and 6, and types 1 and 7, can open wired
        // step one directly.
        if (onboardingState != 2
                && onboardingState != 6
                && deviceType != 1
                && deviceType != 7) {
            fragmentTransaction.addToBackStack((String) null);
        }
        fragmentTransaction.commit();
    }

    public void showWiredStepTwoFragment() {
        DeviceAddWiredStepTwoFragment deviceAddWiredStepTwoFragment = DeviceAddWiredStepTwoFragment.newInstance();
        androidx.fragment.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.device_add_smartconfig_framelayout, deviceAddWiredStepTwoFragment, TAG);
        fragmentTransaction.addToBackStack((String) null);
        fragmentTransaction.commit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device_by_smart_config);
        //初始化界面
        if (savedInstanceState == null) {
            chooseInitialPage();
        } else {
            // Type and state come from the bundle rather than the producer, so they match what was
            // saved in onSaveInstanceState.
            listType = getIntent().getIntExtra("list_type", 1);
            deviceId = getIntent().getLongExtra("device_add_device_id", -1L);
            deviceType = savedInstanceState.getInt("device_type");
            onboardingState = savedInstanceState.getInt("onboarding_state");
        }
        // Must follow setContentView, because initTitleBar looks up the title bar in the inflated
        // layout.
        initTitleBar();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onCreate.
        outState.putInt("device_type", deviceType);
        outState.putInt("onboarding_state", onboardingState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * 提供ForResult方法，携带设备ID启动
     */
    public static void startForResult(Activity activity,int addType,long id) {
        Intent intent = new Intent(activity, AddDeviceBySmartConfigActivity.class);
        intent.putExtra("list_type",addType);
        intent.putExtra("device_add_device_id",id);
        // Carries the device id so chooseInitialPage rebuilds the bean from the stored device.
        activity.startActivityForResult(intent, 509);
    }

    public static void startClearTop(Activity activity) {
        Intent intent = new Intent(activity, AddDeviceBySmartConfigActivity.class);
        // If an instance is already in the task, it is brought to the front and the activities
        // above it are closed. No extras are passed, so a new instance starts with deviceId -1.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }
}
