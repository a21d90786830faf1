/*
 * Checks the pager list and its detail and batch screens against a StandInServer: renaming and
 * deleting a pager from its detail screen, deleting a selection in a batch, and refusing to rename
 * an offline pager. Before each test, open signs in and opens the pager list from its count card,
 * and close shuts the server after it. A deletion is checked by the server clearing a pager's
 * projectId; a pager that was not selected keeps it.
 */
package com.jaltatia.vms.ui.nbs.device.pager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jaltatia.vms.AppDriver;
import com.jaltatia.vms.R;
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
public class PagerDeviceListActivityTest {

    private StandInServer server;
    private Activity list;

    @Before
    public void open() throws Exception {
        server = NbsTests.server();
        list = NbsTests.list(NbsTests.signIn(server), R.id.layout_pager_device_count_card);
    }

    @After
    public void close() throws Exception {
        server.close();
    }

    @Test
    public void detailRenamesAndDeletesPagersAndBatchDeletes() throws Exception {
        NbsTests.tap(list, "Front desk pager");
        Activity detail = AppDriver.next(list);
        // Tapping the name opens the rename dialog that NbsTests.rename fills in and confirms.
        AppDriver.tap(detail, R.id.tv_pager_detail_name);
        NbsTests.rename("Desk pager");
        assertEquals("Desk pager", NbsTests.device(server, 5201).get("deviceName").getAsString());
        AppDriver.tap(detail, R.id.nbs_device_delete_tv);
        NbsTests.tap(detail, detail.getString(R.string.common_delete));
        assertEquals("", NbsTests.device(server, 5201).get("projectId").getAsString());
        NbsTests.finishInto(list, detail);
        // Back in the list, the deleted pager's row is gone.
        assertFalse(NbsTests.shows(list, "Desk pager"));

        AppDriver.tap(list, R.id.nbs_device_list_edit_iv);
        Activity batch = AppDriver.next(list);
        // The batch list has loaded before a row is tapped.
        assertFalse(batch.findViewById(R.id.device_list_load_layout).isShown());
        NbsTests.tap(batch, "Security pager");
        AppDriver.tap(batch, R.id.tv_pager_batch_operate_delete);
        NbsTests.tap(batch, batch.getString(R.string.common_delete));
        assertEquals(batch.getString(R.string.cloud_store_record_device_unbind), NbsTests.lastToast());
        assertEquals("", NbsTests.device(server, 5202).get("projectId").getAsString());
        // 5203 was not selected and keeps projectId "1".
        assertEquals("1", NbsTests.device(server, 5203).get("projectId").getAsString());
    }

    @Test
    public void offlinePagerCannotBeRenamed() throws Exception {
        NbsTests.tapIn(list, "Parking pager", R.id.img_go_set_nbs_device);
        // The menu of the offline Parking pager still offers delete but hides rename.
        assertTrue(NbsTests.shows(list, list.getString(R.string.common_delete)));
        assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.layout_pager_operate_edt_rename).isShown());
        ShadowDialog.getLatestDialog().dismiss();
        NbsTests.tap(list, "Parking pager");
        AppDriver.tap(AppDriver.next(list), R.id.tv_pager_detail_name);
        // On its detail screen, tapping the name opens no dialog: the latest dialog is still the
        // dismissed menu, so it is not showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
