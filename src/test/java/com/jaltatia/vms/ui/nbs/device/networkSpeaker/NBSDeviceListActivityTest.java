package com.jaltatia.vms.ui.nbs.device.networkSpeaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.jaltatia.foundation.input.TPCommonEditTextCombine;
import com.jaltatia.vms.AppDriver;
import com.jaltatia.vms.R;
import com.jaltatia.vms.ui.main.NBSMainActivity;
import com.jaltatia.vms.ui.nbs.NbsTests;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class NBSDeviceListActivityTest {

    private StandInServer server;
    private Activity list;

    @Before
    public void open() throws Exception {
        server = NbsTests.server();
        NBSMainActivity main = NbsTests.signIn(server);
        AppDriver.tap(main, R.id.layout_net_speaker_device_count_card);
        list = AppDriver.next(main);
    }

    @After
    public void close() throws Exception {
        server.close();
    }

    private void rename(String from, String to) {
        NbsTests.tapIn(list, from, R.id.img_go_set_nbs_device);
        NbsTests.tap(list, list.getString(R.string.device_operate_rename));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText edit = ((TPCommonEditTextCombine) dialog.findViewById(R.id.edit_name)).getClearEditText();
        edit.setText(to);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
    }

    /** The operate menu of a speaker, opened with its audition card. */
    private View audition(String speaker) {
        NbsTests.tapIn(list, speaker, R.id.img_go_set_nbs_device);
        View menu = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        menu.findViewById(R.id.layout_device_operate_audition).performClick();
        menu.findViewById(R.id.layout_click_audition).performClick();
        AppDriver.idle();
        return menu;
    }

    @Test
    public void listRenamesAuditionsAndDeletesSpeakers() {
        assertTrue(NbsTests.shows(list, "Front desk speaker"));
        assertTrue(NbsTests.shows(list, list.getString(R.string.device_list_volume, 60)));

        rename("Front desk speaker", "Desk speaker");
        assertEquals(list.getString(R.string.common_modify_success), NbsTests.lastToast());
        assertTrue(NbsTests.shows(list, "Desk speaker"));
        assertEquals("Desk speaker", NbsTests.device(server, 5001).get("deviceName").getAsString());

        View menu = audition("Reception speaker");
        assertEquals(1, NbsTests.device(server, 5002).get("auditionCount").getAsInt());
        assertTrue(NbsTests.shows(list, list.getString(R.string.device_audition_listening)));
        menu.findViewById(R.id.title_batch_edit_audition_set_cancel).performClick();
        AppDriver.idle();

        NbsTests.tapIn(list, "Reception speaker", R.id.img_go_set_nbs_device);
        NbsTests.tap(list, list.getString(R.string.common_delete));
        NbsTests.tap(list, list.getString(R.string.common_delete));
        assertEquals(list.getString(R.string.cloud_store_record_device_unbind), NbsTests.lastToast());
        assertFalse(NbsTests.shows(list, "Reception speaker"));
        assertFalse("1".equals(NbsTests.device(server, 5002).get("projectId").getAsString()));
    }

    @Test
    public void busyAndOfflineSpeakersCannotAudition() {
        View busy = audition("Lobby speaker");
        assertTrue(NbsTests.shows(list, list.getString(R.string.device_is_occupied_tip)));
        assertEquals(0, NbsTests.device(server, 5004).get("auditionCount").getAsInt());
        NbsTests.tap(list, list.getString(R.string.common_known));
        busy.findViewById(R.id.title_batch_edit_audition_set_cancel).performClick();
        AppDriver.idle();

        NbsTests.tapIn(list, "Parking exit speaker", R.id.img_go_set_nbs_device);
        View menu = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertFalse(menu.findViewById(R.id.layout_device_operate_audition).isShown());
        assertFalse(menu.findViewById(R.id.layout_device_operate_edt_rename).isShown());
    }
}
