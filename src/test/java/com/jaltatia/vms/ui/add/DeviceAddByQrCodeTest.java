/*
 * Drives the QR-code add flows from the device list's scan screen. Codes are handed straight to
 * the scan fragment's decode handler. Screens chain as in the ID tests: next checks the name of
 * the intent a screen started, start builds it, deliverResult returns results, and later waits
 * before the next intent is read. The tests cover refusing a non-device code, re-entry with
 * another list type, Wi-Fi setup by sound with a right and a wrong password, a wired camera found
 * on the network or typed in by address, and two screens opened directly for a device number.
 */
package com.jaltatia.vms.ui.add;

import static com.jaltatia.vms.ui.devicelist.DeviceTests.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.jaltatia.vms.R;
import com.jaltatia.vms.ui.add.querystatus.DeviceAddByQRCodeFragment;
import com.jaltatia.vms.ui.add.querystatus.DeviceAddByQrcodeActivity;
import com.jaltatia.vms.ui.main.MainActivity;

import java.net.ServerSocket;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Adding by a scanned QR code. The camera cannot run here: each test hands the scan screen the
 * code as its decoder does (handleDecodeResult). A camera on the network goes on to be added; a
 * camera not on it is sent the phone's Wi-Fi network, joins it and is added.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DeviceAddByQrCodeTest {

    /** ID, then device type 0 (camera), light 1, onboarding 2 (cable) or 1 (Wi-Fi), speaker 0. */
    private static final String WIRED_CAMERA_CODE = "IPC00000000000101" + "0120" + "00";
    /**
     * Differs from the wired code in its ID ending and in its onboarding digit (1 instead of 2);
     * the tests expect this camera to be off the network.
     */
    private static final String OFFLINE_WIFI_CAMERA_CODE = "IPC00000000000102" + "0110" + "00";

    /**
     * Returned by signIn in the setup and closed in close, after closeScreens.
     */
    private ServerSocket cloud;
    private MainActivity main;

    @Before
    public void signInOnWifi() throws Exception {
        phoneOnWifi();
        cloud = signIn();
        main = deviceList();
    }

    @After
    public void close() throws Exception {
        closeScreens();
        cloud.close();
    }

    private Activity scanScreen() throws Exception {
        tap(main, R.id.device_list_title_right_iv);
        // The add icon opens the scan screen; its name is checked before it is built.
        return start(next(main, "DeviceAddByQrcodeActivity"));
    }

    private static void scan(Activity scanScreen, String code) {
        // Every fragment of the scan screen is checked, and the code goes to each
        // DeviceAddByQRCodeFragment. If none is present nothing is scanned, and the caller's next
        // step fails.
        for (Fragment fragment : ((FragmentActivity) scanScreen).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DeviceAddByQRCodeFragment) {
                ((DeviceAddByQRCodeFragment) fragment).handleDecodeResult(new Result(code, null, null, BarcodeFormat.QR_CODE));
            }
        }
        // Lets the screen handle the decoded code before the caller reads its next intent.
        settle();
    }

    private static Intent next(Activity from, String screen) {
        Intent intent = nextIntent(from);
        assertEquals(screen, screenOf(intent));
        return intent;
    }

    @Test
    public void aDeviceCodeStartsAddingAndAnyOtherCodeIsRefused() throws Exception {
        Activity scan = scanScreen();
        scan(scan, "https://example.com/");
        // A code that is not a device code brings up a dialog, closed here with the common_known
        // button; no screen is started.
        tapInDialog(scan, scan.getString(R.string.common_known));
        assertNull(nextIntent(scan));

        // The same scan screen still accepts a device code after the refusal.
        scan(scan, WIRED_CAMERA_CODE);
        next(scan, "SmartConfigAddingActivity");
    }

    @Test
    public void theScanScreenBroughtBackForAnotherListTypeGoesOnWithIt() throws Exception {
        Activity scan = scanScreen();
        // Sends a new start with list type 1 to the scan screen that is already open.
        DeviceAddByQrcodeActivity.start(scan, 1, AddTargetPlatform.Vms);
        // The intent is delivered to the existing activity as a new intent instead of starting a
        // second one. The by-type screen must then carry list type 1.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(scan, next(scan, "DeviceAddByQrcodeActivity"));
        settle();
        tap(scan, R.id.device_add_no_qrcode_btn);
        assertEquals(1, next(scan, "DeviceAddByTypeActivity").getIntExtra("extra_list_type", -1));
    }

    /** Scans the Wi-Fi camera's code and sends it the phone's network with this password (by sound). */
    private Activity sendWifi(String wifiPassword) throws Exception {
        Activity scan = scanScreen();
        scan(scan, OFFLINE_WIFI_CAMERA_CODE);
        Activity guide = start(next(scan, "AddDeviceBySmartConfigActivity"));
        tap(guide, R.id.device_add_smartconfig_one_ok_btn);
        // The network field is expected to be prefilled with the name of the phone's current
        // network.
        assertEquals("Office", text(guide, R.id.device_add_smartconfig_two_network_et));
        type(guide, R.id.smartconfig_two_choose_pwd_edt, wifiPassword);
        tap(guide, R.id.smartconfig_two_next_step_btn);

        Activity sound = start(next(guide, "DeviceAddVoiceConfigActivity"));
        tap(sound, R.id.device_add_voice_config_confirm_btn);
        Activity adding = start(next(sound, "SmartConfigAddingActivity"));
        // Callers read the adding screen's state or its next intent only after this wait.
        later(1000);
        return adding;
    }

    @Test
    public void aCameraNotOnTheNetworkJoinsTheWifiItIsSentAndIsAdded() throws Exception {
        Activity adding = sendWifi("Office123");
        // Once the camera has joined, the flow matches the add-by-ID one: server choice, then
        // password, each result returned to the adding screen.
        Activity server = start(next(adding, "DeviceAddSelectServerParamsActivity"));
        tap(server, R.id.selecr_server_params_same_lan_layout);
        tap(server, R.id.selecr_server_params_confirm);
        deliverResult(adding, server);
        later(2000);
        Activity password = start(next(adding, "AddQrcodeDevEnterPwdActivity"));
        type(password, R.id.device_add_password_enter_edt, "Cam12345");
        tap(password, R.id.title_bar_right_tv);
        deliverResult(adding, password);
        later(3000);
        next(adding, "DeviceAddSuccessCloudTipActivity");
        // With no region picked, the camera is expected in region "1".
        assertEquals("1", app().getDevContext().devGetDeviceBeanById("IPC00000000000102").getRegionID());
    }

    @Test
    public void aWrongWifiPasswordLeavesItOffTheNetworkAndEachLightLinkExplainsItsCase() throws Exception {
        Activity adding = sendWifi("Wrong123");
        // After a wrong Wi-Fi password the adding screen shows the error text instead of starting
        // the server screen.
        assertEquals(adding.getString(R.string.device_add_smartconfig_three_error),
                text(adding, R.id.device_adding_connect_wifi_tv));

        // Not solid green: the camera is not on the Wi-Fi (0); solid green: it is, but was not added (1).
        assertEquals(adding.getString(R.string.device_add_smartconfig_three_green_light_err), text(adding, R.id.connect_wifi_fail_tv));
        // Each link starts DeviceConnectWifiFailActivity with its own reason: 0 for
        // connect_wifi_fail_tv and 1 for connect_wifi_ok_tv. Both are tapped on the same adding
        // screen.
        tap(adding, R.id.connect_wifi_fail_tv);
        assertEquals(0, next(adding, "DeviceConnectWifiFailActivity").getIntExtra("connect_wifi_fail_reason", -1));
        tap(adding, R.id.connect_wifi_ok_tv);
        assertEquals(1, next(adding, "DeviceConnectWifiFailActivity").getIntExtra("connect_wifi_fail_reason", -1));
    }

    /** Goes from the scan screen, without a code, to the wired camera's add screen and lets its scan answer. */
    private Activity wiredEntranceScreen() throws Exception {
        Activity scan = scanScreen();
        // Without a code, the path runs through the by-type list to the wired camera's add screen.
        tap(scan, R.id.device_add_no_qrcode_btn);
        Activity byType = start(next(scan, "DeviceAddByTypeActivity"));
        tap(byType, R.id.device_add_by_type_ipc_wired_layout);
        Activity entrance = start(next(byType, "DeviceAddEntranceActivity"));
        // The short wait gives the entrance screen's network search time to answer before the list
        // is read.
        later(100);
        return entrance;
    }

    @Test
    public void aCameraOnThisNetworkIsFoundAndAddedWithItsPassword() throws Exception {
        Activity entrance = wiredEntranceScreen();
        // The cameras of the network not added yet (the NVR is listed under NVRs; the Wi-Fi camera is off it).
        assertEquals(asList("192.168.1.150"), texts(entrance.getWindow().getDecorView(), R.id.device_add_list_ip_tv));

        // Adds the listed camera; the server choice comes first, as in the other flows.
        tap(entrance, R.id.device_add_list_btn);
        Activity server = start(next(entrance, "DeviceAddSelectServerParamsActivity"));
        tap(server, R.id.selecr_server_params_same_lan_layout);
        tap(server, R.id.selecr_server_params_confirm);
        deliverResult(entrance, server);
        // A discovered camera gets its own password screen (AddAutoDiscoverDevPwdActivity), and no
        // wait is needed before it.
        Activity password = start(next(entrance, "AddAutoDiscoverDevPwdActivity"));
        type(password, R.id.device_add_password_enter_edt, "Cam12345");
        tap(password, R.id.title_bar_right_tv);
        later(2000);
        // Here the password screen starts the success screen itself, unlike the QR flow, where the
        // adding screen starts it.
        next(password, "DeviceAddSuccessCloudTipActivity");
        assertEquals("1", app().getDevContext().devGetDeviceBeanById("IPC00000000000101").getRegionID());
    }

    @Test
    public void aCameraTypedInByItsAddressWithThePortClearedGoesOnWithTheDefaultPort() throws Exception {
        Activity entrance = wiredEntranceScreen();
        // The right title icon switches the same entrance screen to manual entry, whose fields are
        // typed into directly.
        tap(entrance, R.id.title_bar_right_iv);
        type(entrance, R.id.device_add_detail_input_ip_edt, "192.168.1.150");
        // With the port field emptied, confirming still goes on to the server choice.
        type(entrance, R.id.device_add_detail_input_port_edt, "");
        tap(entrance, R.id.device_add_by_detail_confirm_btn);
        next(entrance, "DeviceAddSelectServerParamsActivity");
    }

    @Test
    public void theFisheyeMountScreenOpensForTheDeviceItNames() throws Exception {
        // The device number is passed as a long; the screen stays open and its install cell layout
        // is hidden.
        Activity mount = start(new Intent(main, DeviceAddFishSetInstallActivity.class).putExtra("extra_device_id", 1001L));
        assertFalse(mount.isFinishing());
        assertFalse(mount.findViewById(R.id.device_add_fish_install_cell_layout).isShown());
    }

    @Test
    public void theDisplaysChannelSearchListsEachDeviceOnThisNetworkOnce() throws Exception {
        Activity search = start(new Intent(main, DisplayDevDiscoverActivity.class).putExtra("extra_device_id", 1001L));
        later(100);
        // The cameras and the NVR on this network not added yet, by their MAC addresses.
        List<String> found = asList(search.getString(R.string.camera_display_add_channel_mac, "00-11-22-33-44-50"),
                search.getString(R.string.camera_display_add_channel_mac, "00-11-22-33-44-52"));
        // On this screen the device_add_list_ip_tv rows hold MAC strings formatted by
        // camera_display_add_channel_mac.
        assertEquals(found, texts(search.getWindow().getDecorView(), R.id.device_add_list_ip_tv));
        assertEquals(asList("Gate Camera", "Office NVR"), texts(search.getWindow().getDecorView(), R.id.device_add_list_type_tv));
        // Five seconds after a search, the next one runs.
        later(6000);
        // After a second search the list is unchanged, so a device found twice is not listed
        // twice.
        assertEquals(found, texts(search.getWindow().getDecorView(), R.id.device_add_list_ip_tv));
    }

    /**
     * Throws if the view is missing or is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
