/*
 * Tests the monitor settings screen opened from the Mine tab; setUp signs in and starts it as the
 * settings activity shared by all three tests. Changes made on child screens are checked in two
 * places. The first is the app config, read through VMSAppContext. The second is the settings
 * rows, after UiTests.returnFrom hands back the child's result together with the original request
 * intent. The soft decode test turns the switch on and off, the cellular test picks a limit and
 * then turns the reminder off, and the reset test only checks which screen the tap starts.
 */
package com.jaltatia.vms.ui.mine;

import static com.jaltatia.vms.ui.message.UiTests.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.jaltatia.vms.R;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.core.VMSAppContext;
import com.jaltatia.vms.ui.message.UiTests;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.StandInServer;

/**
 * "Mine" → monitor settings: the soft decode switch, the cellular data reminder with its limit, and the
 * device password reset tool.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MonitorSettingActivityTest {

    private StandInServer server;
    private Activity settings;

    @Before
    public void setUp() throws Exception {
        server = UiTests.startServer();
        Activity main = UiTests.signIn(server, 3);
        UiTests.tap(main, R.id.mine_menu_monitor_setting_layout);
        settings = UiTests.start(UiTests.started(main));
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    @Test
    public void softDecodeIsStoredAndShownOnReturn() throws Exception {
        View decodeRow = settings.findViewById(R.id.monitor_setting_soft_decode_layout);
        // Soft decode starts off, so the row shows the common close string before any change.
        assertTrue(shows(decodeRow, settings.getString(R.string.common_close)));

        UiTests.tap(settings, R.id.monitor_setting_soft_decode_layout);
        Intent request = UiTests.started(settings);
        Activity decode = UiTests.start(request);
        UiTests.tap(decode, R.id.mine_soft_decode_switch);
        // The switch writes the config at once: after one tap the decode mode is 1, and after a
        // tap on the reopened screen it is 0.
        assertEquals(1, app().AppConfigGetDecodeMode());
        UiTests.tap(decode, R.id.title_bar_left_back_iv);
        // The request intent is kept so that returnFrom delivers the result to settings as the
        // answer to that exact start, after which the row shows the open string.
        UiTests.returnFrom(decode, settings, request);
        assertTrue(shows(decodeRow, settings.getString(R.string.common_open)));

        UiTests.tap(settings, R.id.monitor_setting_soft_decode_layout);
        decode = UiTests.start(UiTests.started(settings));
        UiTests.tap(decode, R.id.mine_soft_decode_switch);
        assertEquals(0, app().AppConfigGetDecodeMode());
    }

    @Test
    public void cellularReminderKeepsThePickedLimitAndSwitchesOff() throws Exception {
        UiTests.tap(settings, R.id.monitor_setting_flow_layout);
        Activity remind = UiTests.start(UiTests.started(settings));
        View limitRow = remind.findViewById(R.id.mine_data_limit_layout);
        assertEquals(View.VISIBLE, limitRow.getVisibility());

        UiTests.tap(remind, R.id.mine_data_limit_layout);
        Intent request = UiTests.started(remind);
        Activity limits = UiTests.start(request);
        ListView sizes = limits.findViewById(R.id.limitation_item_selection_list_view_id);
        // Index 3 is passed both as the position and as the id; the entry at that position is the
        // 20 limit, so the config's second parameter reads 20 and the row later shows 20MB.
        sizes.performItemClick(sizes.getChildAt(3), 3, 3);
        // settle lets the selection be stored before the config is read.
        UiTests.settle();
        assertEquals(20, app().AppConfigGetCellularUsageRemind().getIParam1());
        UiTests.returnFrom(limits, remind, request);
        assertTrue(shows(limitRow, "20MB"));

        UiTests.tap(remind, R.id.mine_data_flow_limit_switch);
        assertEquals(View.GONE, limitRow.getVisibility());
        // Switching the reminder off sets the first parameter to 0 and hides the limit row, but
        // the chosen limit of 20 stays in the second parameter.
        assertEquals(0, app().AppConfigGetCellularUsageRemind().getIParam0());
        assertEquals(20, app().AppConfigGetCellularUsageRemind().getIParam1());
    }

    @Test
    public void devicePasswordResetWithoutARegisteredPhoneOpensTheRegistration() throws Exception {
        UiTests.tap(settings, R.id.monitor_setting_reset_password_layout);
        Intent register = UiTests.started(settings);
        // With no registered phone on this account, the reset row starts the registration tool,
        // flagged with a register extra of true.
        assertEquals(MineToolRegisterAccountActivity.class.getName(), register.getComponent().getClassName());
        assertTrue(register.getBooleanExtra("register", false));
    }

    private static VMSAppContext app() {
        return VMSApplication.instance.getAppContext();
    }
}
