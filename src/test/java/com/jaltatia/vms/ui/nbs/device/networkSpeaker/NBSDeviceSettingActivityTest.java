package com.jaltatia.vms.ui.nbs.device.networkSpeaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.jaltatia.foundation.input.TPCommonEditTextCombine;
import com.jaltatia.vms.AppDriver;
import com.jaltatia.vms.R;
import com.jaltatia.vms.ui.devicelist.SettingItemView;
import com.jaltatia.vms.ui.main.NBSMainActivity;
import com.jaltatia.vms.ui.nbs.NbsTests;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class NBSDeviceSettingActivityTest {

    private StandInServer server;

    @After
    public void close() throws Exception {
        server.close();
    }

    @Test
    public void settingsRenameMoveAndDeleteTheSpeaker() throws Exception {
        server = NbsTests.server();
        NBSMainActivity main = NbsTests.signIn(server);
        AppDriver.tap(main, R.id.layout_net_speaker_device_count_card);
        Activity list = AppDriver.next(main);
        NbsTests.tap(list, "Front desk speaker");
        Activity detail = AppDriver.next(list);
        AppDriver.tap(detail, R.id.title_bar_right_iv);
        Activity settings = AppDriver.next(detail);
        SettingItemView name = settings.findViewById(R.id.nbs_setting_device_name_item);
        assertEquals("Front desk speaker", name.getValue());

        name.performClick();
        AppDriver.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TPCommonEditTextCombine) dialog.findViewById(R.id.edit_name)).getClearEditText().setText("Desk speaker");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertEquals("Desk speaker", name.getValue());
        assertEquals("Desk speaker", NbsTests.device(server, 5001).get("deviceName").getAsString());

        AppDriver.tap(settings, R.id.nbs_setting_device_belong_region);
        Activity regions = AppDriver.next(settings);
        NbsTests.tap(regions, "Parking");
        NbsTests.tap(regions, regions.getString(R.string.common_sure));
        NbsTests.finishInto(settings, regions);
        assertEquals(settings.getString(R.string.region_modify_group_success), NbsTests.lastToast());
        assertEquals("12", NbsTests.device(server, 5001).get("regionId").getAsString());

        AppDriver.tap(settings, R.id.nbs_device_delete_tv);
        NbsTests.tap(settings, settings.getString(R.string.common_delete));
        assertEquals(settings.getString(R.string.cloud_store_record_device_unbind), NbsTests.lastToast());
        assertEquals("", NbsTests.device(server, 5001).get("projectId").getAsString());
        // back to the speaker list, which no longer holds it
        Activity after = AppDriver.next(settings);
        assertTrue(after instanceof NBSDeviceListActivity);
    }
}
