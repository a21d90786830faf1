/*
 * Tests the device detail screen, opened the way the device list opens it:
 * DeviceDetailActivity.start with a device ID, "1" and a region ID. Each test reads the screen's
 * views and toasts, and where a change is made it also checks the stored device bean, so a change
 * that reaches only one of the two fails. Sign-in and the device list are set up before each test
 * through cloud and list, and the screens and the socket are closed after it.
 */
package com.jaltatia.vms.ui.devicelist;

import static com.jaltatia.vms.ui.devicelist.DeviceTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Switch;
import android.widget.TextView;

import com.jaltatia.foundation.DisplayUtils;
import com.jaltatia.vms.R;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A device's details: what it is, rename, alarm, delete; an offline device and an NVR channel. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DeviceDetailActivityTest {

    /**
     * Returned by signIn in the setup and closed in close, after closeScreens.
     */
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

    /** The details as the device list's "more" opens them. */
    private Activity detail(String deviceId, String regionId) throws Exception {
        // start puts the intent on the list screen, and nextIntent takes it from there.
        DeviceDetailActivity.start(list, deviceId, "1", regionId);
        Activity detail = start(nextIntent(list));
        // A short wait so the loaded values are shown before the caller reads them.
        later(100);
        return detail;
    }

    private static String value(Activity activity, int item) {
        // Setting rows hold their value in a SettingItemView, not in a plain TextView.
        return ((SettingItemView) activity.findViewById(item)).getValue();
    }

    @Test
    public void showsTheDeviceAndRenamesIt() throws Exception {
        Activity detail = detail("1001", "1");
        assertEquals("Entrance Camera", text(detail, R.id.device_info_name_tv));
        assertEquals("C320", value(detail, R.id.device_detail_item_model));
        assertEquals("00-11-22-33-44-01", value(detail, R.id.device_detail_item_mac));
        assertEquals("192.168.1.101", value(detail, R.id.device_detail_item_ip));
        assertEquals(detail.getString(R.string.setting_micro_sdcard_status_normal), value(detail, R.id.device_storage_item));

        tap(detail, R.id.device_info_layout);
        Activity rename = start(nextIntent(detail));
        TextView finish = rename.findViewById(R.id.title_bar_right_tv);
        // Finish is enabled only for a non-empty name that differs from the current one.
        type(rename, R.id.modify_device_alias_edit, "Entrance Camera");
        assertFalse("the same name is no change", finish.isEnabled());
        type(rename, R.id.modify_device_alias_edit, "");
        assertFalse("no name", finish.isEnabled());
        type(rename, R.id.modify_device_alias_edit, "Front Gate");
        assertTrue(finish.isEnabled());
        tap(rename, R.id.title_bar_right_tv);
        // The rename screen's result goes back to the detail screen, which shows the new name and
        // the success toast.
        deliverResult(detail, rename);

        assertEquals("Front Gate", text(detail, R.id.device_info_name_tv));
        assertEquals(detail.getString(R.string.device_detail_modify_alias_success), toast());
        assertEquals("Front Gate", app().getDevContext().devGetDeviceBeanById("1001").getAlias());
    }

    @Test
    public void alarmSwitchTurnsTheDevicesAlarmOff() throws Exception {
        Activity detail = detail("1001", "1");
        Switch alarm = findSwitch(detail.findViewById(R.id.device_alarm_item));
        assertTrue(alarm.isChecked());
        // One click turns the alarm off, shows the toast and stores false on the bean.
        alarm.performClick();
        settle();
        assertFalse(alarm.isChecked());
        assertEquals(detail.getString(R.string.device_detail_alarm_change_off), toast());
        assertFalse(app().getDevContext().devGetDeviceBeanById("1001").getDeviceAlarmStatus());
    }

    private static Switch findSwitch(android.view.View view) {
        // Checks the view itself, then its direct children only; a switch nested deeper is not
        // found.
        if (view instanceof Switch) {
            return (Switch) view;
        }
        android.view.ViewGroup group = (android.view.ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof Switch) {
                return (Switch) group.getChildAt(i);
            }
        }
        throw new AssertionError("no switch");
    }

    @Test
    public void offlineDeviceShowsWhatTheAppHoldsAndAChannelHasNoCardOfItsOwn() throws Exception {
        Activity offline = detail("1003", "1");
        // Opening an offline device shows this toast. Stored values such as name and model still
        // show, while the IP and storage rows are disabled.
        assertEquals("The device is offline.", toast());
        assertEquals("Back Door Camera", text(offline, R.id.device_info_name_tv));
        assertEquals("C320", value(offline, R.id.device_detail_item_model));
        assertFalse(offline.findViewById(R.id.device_detail_item_ip).isEnabled());
        assertFalse(offline.findViewById(R.id.device_storage_item).isEnabled());

        // "20011" in region "12" is an NVR channel: it shows the NVR's name, and its storage
        // layout is hidden.
        Activity channel = detail("20011", "12");
        assertEquals("Parking Entry", text(channel, R.id.device_info_name_tv));
        assertEquals("Parking NVR", value(channel, R.id.device_detail_item_nvr));
        assertFalse(channel.findViewById(R.id.device_storage_layout).isShown());
    }

    @Test
    public void deleteAsksFirstThenRemovesTheDevice() throws Exception {
        Activity detail = detail("1003", "1");
        tap(detail, R.id.device_delete_btn);
        // Cancel keeps the screen open and the device stored.
        tapInDialog(detail, detail.getString(R.string.common_cancel));
        assertFalse(detail.isFinishing());
        assertNotNull(app().getDevContext().devGetDeviceBeanById("1003"));

        tap(detail, R.id.device_delete_btn);
        // Confirming finishes the screen with result code 1 and removes the device from the device
        // context.
        tapInDialog(detail, detail.getString(R.string.common_delete));
        assertTrue(detail.isFinishing());
        assertEquals(1, shadowOf(detail).getResultCode());
        assertEquals(detail.getString(R.string.device_delete_success), toast());
        assertNull(app().getDevContext().devGetDeviceBeanById("1003"));
    }

    @Test
    public void offlineHelpOfAnNvrGivesTheNvrTips() throws Exception {
        // Opened for the NVR "2001"; the fourth tip's first line must equal the highlighted NVR
        // tip text.
        DeviceAddOfflineHelpActivity.start(list, "2001");
        Activity help = start(nextIntent(list));
        assertEquals(help.getString(R.string.device_add_offline_help_title), text(help, R.id.title_bar_center_tv));
        TextView tip = help.findViewById(R.id.tip_4_detail).findViewById(R.id.tip_1_tv);
        assertEquals(DisplayUtils.getHighlightedText(R.string.device_add_offline_help_nvr_2_1,
                R.string.device_add_offline_help_tip_start_1, help).toString(), tip.getText().toString());
    }

    /**
     * Throws if the view is missing or is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
