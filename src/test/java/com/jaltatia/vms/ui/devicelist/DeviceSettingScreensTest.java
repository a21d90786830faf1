/*
 * Opens single device setting screens through their own start methods on top of the device list,
 * then checks both the screen and the app's device context after each action. Setup and teardown
 * follow the list tests: sign in and open the list before each test, and close the screens and
 * then the socket after it. The SD-card test taps its confirmation dialog's buttons, the password
 * tests read the sent verification code from log lines under the NativeSdk tag, and the region
 * test reads the picker's result intent.
 */
package com.jaltatia.vms.ui.devicelist;

import static com.jaltatia.vms.ui.devicelist.DeviceTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.jaltatia.vms.AppDriver;
import com.jaltatia.vms.R;
import com.jaltatia.vms.bean.DeviceStorageInfo;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** Screens a device's settings open: its SD card, its password by verification code, its region. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DeviceSettingScreensTest {

    private ServerSocket cloud;
    private Activity list;

    @Before
    public void signInAndOpenList() throws Exception {
        cloud = signIn();
        list = deviceList();
    }

    @After
    public void close() throws Exception {
        closeScreens();
        cloud.close();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void formatsTheSdCardAfterConfirming() throws Exception {
        DeviceDetailActivity.start(list, "1002", "1", "11");
        Activity detail = start(nextIntent(list));
        tap(detail, R.id.device_storage_item);
        Activity card = start(nextIntent(detail));
        assertEquals(card.getString(R.string.setting_micro_sdcard_status_normal), text(card, R.id.sdcard_status_on_show_tv));
        // The card screen shows the capacity that is read for device 1002 as "32.0G".
        assertEquals("32.0G", text(card, R.id.setting_hard_disk_capacity_tv));

        tap(card, R.id.initiate_btn);
        tapInDialog(card, card.getString(R.string.common_cancel));
        // Cancelling the dialog leaves the free space at its value from before the format.
        assertEquals(8589934592L, storage("1002").getFreeSpace());

        tap(card, R.id.initiate_btn);
        tapInDialog(card, card.getString(R.string.common_confirm));
        // Looper time runs on 1500 ms so that the format can complete before free space equals
        // total space.
        later(1500);
        DeviceStorageInfo formatted = storage("1002");
        assertEquals(formatted.getTotalSpace(), formatted.getFreeSpace());
        assertEquals(1, shadowOf(card).getResultCode());
        assertEquals(card.getString(R.string.setting_micro_sdcard_status_normal), text(card, R.id.sdcard_status_on_show_tv));
    }

    /**
     * Returns the first storage entry of the device; get(0) throws if the device has none.
     */
    private static DeviceStorageInfo storage(String deviceId) {
        return app().getDevContext().devGetStorageInfos(deviceId).get(0);
    }

    @Test
    public void setsANewDevicePasswordWithAVerificationCode() throws Exception {
        SettingModifyDevPwdByVerifyCodeActivity.start(list, "1001");
        Activity screen = start(nextIntent(list));
        tap(screen, R.id.get_verify_code_tv);
        String code = sentCode("1001");

        type(screen, R.id.verify_code_input_et, code);
        type(screen, R.id.new_pwd_input_et, "Cam54321");
        // The confirmation differs from the new password by one digit, so saving must not finish.
        type(screen, R.id.new_pwd_affirm_edt, "Cam54320");
        tap(screen, R.id.title_bar_right_tv);
        assertFalse("the two passwords differ", screen.isFinishing());

        // Builds a code that cannot equal the sent one: 111111 if the sent code is 000000,
        // otherwise 000000.
        type(screen, R.id.verify_code_input_et, code.equals("000000") ? "111111" : "000000");
        type(screen, R.id.new_pwd_affirm_edt, "Cam54321");
        tap(screen, R.id.title_bar_right_tv);
        assertFalse("a wrong code", screen.isFinishing());
        // Neither failed attempt changed the stored password.
        assertEquals("Cam12345", app().getDevContext().devGetDeviceBeanById("1001").getPassword());

        type(screen, R.id.verify_code_input_et, code);
        tap(screen, R.id.title_bar_right_tv);
        assertTrue(screen.isFinishing());
        assertEquals(1, shadowOf(screen).getResultCode());
        assertEquals("Cam54321", app().getDevContext().devGetDeviceBeanById("1001").getPassword());
    }

    @Test
    public void aPasswordChangedAfterItsConfirmationIsNotSent() throws Exception {
        SettingModifyDevPwdByVerifyCodeActivity.start(list, "1001");
        Activity screen = start(nextIntent(list));
        tap(screen, R.id.get_verify_code_tv);
        type(screen, R.id.verify_code_input_et, sentCode("1001"));
        type(screen, R.id.new_pwd_input_et, "Cam54321");
        type(screen, R.id.new_pwd_affirm_edt, "Cam54321");
        // Editing the first field after the confirmation makes the two differ again, so saving has
        // to compare both fields at the moment of the tap.
        type(screen, R.id.new_pwd_input_et, "Cam98765");
        tap(screen, R.id.title_bar_right_tv);
        assertFalse("the two passwords differ", screen.isFinishing());
        assertEquals("Cam12345", app().getDevContext().devGetDeviceBeanById("1001").getPassword());
    }

    /** The code the stand-in SDK sent for the device (what would reach the user's phone). */
    private static String sentCode(String deviceId) {
        // Keeps the last matching log line, so if codes were requested more than once the newest
        // one is used; the code is everything after the final space.
        String code = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NativeSdk")) {
            if (item.msg.startsWith("device password code for " + deviceId + ": ")) {
                code = item.msg.substring(item.msg.lastIndexOf(' ') + 1);
            }
        }
        assertNotNull("no code was sent", code);
        return code;
    }

    @Test
    public void picksAnotherRegionForADevice() throws Exception {
        SelectRegionActivity.start(list, "1", "11", true, false);
        Activity picker = start(nextIntent(list));
        // Gives the picker time to show its region tree before a node is tapped.
        later(100);
        AppDriver.tapText(picker, "Parking");
        tap(picker, R.id.title_bar_right_tv);
        assertTrue(picker.isFinishing());
        assertEquals(1, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        // The result carries the picked region's ID and name, "12" and "Parking".
        assertEquals("12", result.getStringExtra("extra_region_id"));
        assertEquals("Parking", result.getStringExtra("extra_region_name"));
    }
}
