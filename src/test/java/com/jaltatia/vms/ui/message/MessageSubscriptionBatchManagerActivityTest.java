/*
 * Checks the subscription screens. setUp signs in on the message tab, and each screen is built
 * from the intent that main fired. The batch screen is opened through its Launcher with the tab's
 * alarm fragment. The per-device and batch-manage screens are opened through their static start
 * methods. Switches are read with isOn and changed by clicking. What was saved is fetched back
 * from the server through the alert context as the signs of the IPC types marked subscribed. The
 * unsaved-change and unknown-project paths are judged by dialog taps, finishing state, visibility
 * and enabled state.
 */
package com.jaltatia.vms.ui.message;

import static com.jaltatia.vms.ui.message.UiTests.alerts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.jaltatia.vms.R;
import com.jaltatia.vms.bean.SubscriptionType;
import com.jaltatia.vms.common.AnimationSwitch;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.StandInServer;

/**
 * The project's batch subscription, opened from the message tab: switched types are saved; unsaved changes ask
 * first. A device's own subscription shows the types subscribed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MessageSubscriptionBatchManagerActivityTest {

    private StandInServer server;
    /**
     * The activity every screen here is launched from.
     */
    private Activity main;

    @Before
    public void setUp() throws Exception {
        server = UiTests.startServer();
        main = UiTests.signIn(server, 2);
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    @Test
    public void switchedTypesAreSavedForTheProject() throws Exception {
        Activity batch = open("1");
        ViewGroup ipc = batch.findViewById(R.id.message_subscribe_ipc_container);
        assertEquals(View.VISIBLE, ipc.getVisibility());
        // Type rows inside the IPC section are found by their shown name.
        assertTrue(switchOf(ipc, "移动侦测").isOn());
        assertFalse(switchOf(ipc, "视频遮挡").isOn());

        // One switch is changed and saved; saving finishes the screen.
        switchOf(ipc, "视频遮挡").performClick();
        UiTests.tap(batch, R.id.message_subscribe_save_tv);
        assertTrue(batch.isFinishing());
        // List equality depends on order, so the signs must come back in the order
        // getIpcSubscribeTypes lists them.
        assertEquals(List.of("1@2", "1@3"), subscribedIpcTypes("1"));
    }

    @Test
    public void allSwitchClearsEveryTypeAndBackAsksBeforeDroppingChanges() throws Exception {
        Activity batch = open("1");
        // Turning the all switch off hides the whole IPC section.
        UiTests.tap(batch, R.id.message_subscribe_batch_all_switch);
        assertEquals(View.GONE, batch.findViewById(R.id.message_subscribe_ipc_container).getVisibility());

        UiTests.tap(batch, R.id.message_subscribe_back_iv);
        // Back with unsaved changes asks first; cancel keeps the screen open.
        UiTests.tapInDialog((FragmentActivity) batch, batch.getString(R.string.common_cancel));
        assertFalse(batch.isFinishing());
        UiTests.tap(batch, R.id.message_subscribe_save_tv);
        assertTrue(batch.isFinishing());
        // Saving after clearing everything leaves no IPC type subscribed.
        assertEquals(List.of(), subscribedIpcTypes("1"));
    }

    @Test
    public void unknownProjectOffersRetryAndNoSave() throws Exception {
        // For project "99" the screen shows retry, hides its content and keeps save disabled.
        Activity batch = open("99");
        assertEquals(View.VISIBLE, batch.findViewById(R.id.message_subscribe_retry_tv).getVisibility());
        assertEquals(View.GONE, batch.findViewById(R.id.message_subscribe_content_container).getVisibility());
        assertFalse(batch.findViewById(R.id.message_subscribe_save_tv).isEnabled());
    }

    @Test
    public void subscribedDeviceShowsItsTypesOn() throws Exception {
        // The screen is started from main, so started finds its intent there.
        MessageSubscriptionManageActivity.startWithIds(main, "1", "1001", "Entrance Camera", "IPC", 525);
        Activity device = UiTests.start(UiTests.started(main));
        assertTrue(((AnimationSwitch) device.findViewById(R.id.msg_individually_ipc_move_switch)).isOn());
        assertTrue(((AnimationSwitch) device.findViewById(R.id.msg_individually_ipc_offline_switch)).isOn());
        assertFalse(((AnimationSwitch) device.findViewById(R.id.msg_individually_ipc_shelter_switch)).isOn());
    }

    @Test
    public void batchManageScreenStartsWithTheProjectsSubscription() throws Exception {
        MessageBatchManageActivity.start(main, "1");
        Activity batch = UiTests.start(UiTests.started(main));
        // The batch-manage screen opens with project "1" switches set as saved, the all switch on
        // and one type off.
        assertTrue(((AnimationSwitch) batch.findViewById(R.id.msg_batch_sub_all_switch)).isOn());
        assertTrue(((AnimationSwitch) batch.findViewById(R.id.msg_batch_ipc_move_switch)).isOn());
        assertFalse(((AnimationSwitch) batch.findViewById(R.id.msg_batch_ipc_shelter_switch)).isOn());
        assertTrue(((AnimationSwitch) batch.findViewById(R.id.msg_batch_nvr_offline_switch)).isOn());
    }

    @Test
    public void batchManageScreenSavesTheChosenTypesForTheProject() throws Exception {
        MessageBatchManageActivity.start(main, "2");
        Activity batch = UiTests.start(UiTests.started(main));
        // Toggles the all switch and one type, then saves with the right title text; project "2"
        // is left with three signs.
        UiTests.tap(batch, R.id.msg_batch_sub_all_switch);
        UiTests.tap(batch, R.id.msg_batch_ipc_lose_switch);
        UiTests.tap(batch, R.id.title_bar_right_tv);
        assertTrue(batch.isFinishing());
        assertEquals(List.of("1@2", "1@3", "2@5"), subscribedIpcTypes("2"));
    }

    /** Starts the batch screen the way the message tab does, for projectId. */
    private Activity open(String projectId) throws Exception {
        // Launcher.start takes the alarm fragment, not main, yet the intent is still read back
        // from main.
        MessageSubscriptionBatchManagerActivity.Launcher.start(projectId,
                alarmFragment(((FragmentActivity) main).getSupportFragmentManager()));
        Intent request = UiTests.started(main);
        return UiTests.start(request);
    }

    /**
     * Depth-first search through each fragment and its child fragments; the first
     * MessageAlarmFragment wins, and null means none at any depth.
     */
    private static Fragment alarmFragment(FragmentManager manager) {
        for (Fragment f : manager.getFragments()) {
            if (f instanceof MessageAlarmFragment) {
                return f;
            }
            Fragment inner = alarmFragment(f.getChildFragmentManager());
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    private static AnimationSwitch switchOf(ViewGroup section, String typeName) {
        // The direct child of the section that shows the type name; its switch is found inside
        // that row.
        View row = UiTests.row(section, typeName);
        return row.findViewById(R.id.message_subscription_setting_switch);
    }

    private static List<String> subscribedIpcTypes(String projectId) {
        // The fetch runs on the SDK's threads; settle waits for threads named NativeSdk- to end
        // and idles the main looper before the result is read.
        alerts().reqToGetProjectSubscriptionInfo(projectId);
        UiTests.settle();
        List<String> signs = new ArrayList<>();
        for (SubscriptionType type : alerts().getProjectSubscriptionInfo().getIpcSubscribeTypes()) {
            // Only the subscribed types are kept, in list order.
            if (type.isSubscribe()) {
                signs.add(type.getTypeSign());
            }
        }
        return signs;
    }
}
