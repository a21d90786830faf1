/*
 * Drives the add-by-ID flow from a signed-in device list, with each step read off the intent the
 * current screen started. next checks that intent's screen name and start builds the screen.
 * enterId reaches the ID input screen and types the ID. confirmUpToPassword picks the same-LAN
 * server option and returns the adding screen together with the password screen it opened.
 * enterPassword hands the password screen's result back to the adding screen, and the outcome is
 * read from the adding screen's next intent, toasts and the application's device context.
 */
package com.jaltatia.vms.ui.add;

import static com.jaltatia.vms.ui.devicelist.DeviceTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.jaltatia.vms.AppDriver;
import com.jaltatia.vms.R;
import com.jaltatia.vms.ui.add.password.AddQrcodeDevEnterPwdActivity;
import com.jaltatia.vms.ui.main.MainActivity;

import de.greenrobot.event.EventBus;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * Adding a camera by its ID from the device list: the device's password, where it goes, a wrong
 * password, a device already added, IDs that cannot be added, an offline camera.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DeviceAddByIdTest {

    /**
     * The 17-character ID that fills all four fields in typeId.
     * aCameraAlreadyInARegionIsReportedAsAdded adds it through app() before the flow runs.
     */
    private static final String NEW_CAMERA = "IPC00000000000101";

    /**
     * Returned by signIn in the setup and closed in close, after closeScreens.
     */
    private ServerSocket cloud;
    /**
     * The screen every flow starts from; enterId taps its add icon.
     */
    private MainActivity main;

    @Before
    public void signInOnWifi() throws Exception {
        phoneOnWifi();
        cloud = signIn();
        main = deviceList();
    }

    @After
    public void close() throws Exception {
        // Screens are closed first, then the socket that signIn returned.
        closeScreens();
        cloud.close();
    }

    /** From the device list's add icon, past the scan screen, to the ID typed and confirmed. */
    private Activity enterId(String id) throws Exception {
        tap(main, R.id.device_list_title_right_iv);
        // Checking the name before starting makes a flow that went elsewhere fail here with the
        // wrong screen name, rather than later on a missing view.
        Activity scan = start(next(main, "DeviceAddByQrcodeActivity"));
        tap(scan, R.id.device_add_by_qr_code_device_id_tv);
        Activity input = start(next(scan, "DeviceAddByIDInputActivity"));
        typeId(input, id);
        return input;
    }

    /** Types the ID into its four fields key by key, as the keyboard does (IDs start with letters). */
    private static void typeId(Activity input, String id) {
        int[] fields = {R.id.device_add_id_input_1st_edt, R.id.device_add_id_input_2nd_edt,
                R.id.device_add_id_input_3rd_edt, R.id.device_add_id_input_4th_edt};
        // Exclusive end index of each field's part of the ID, so the fields take characters 0-4,
        // 5-8, 9-12 and 13-16. "IPC00000000000101" becomes "IPC00", "0000", "0000" and "0101".
        int[] ends = {5, 9, 13, 17};
        // All four fields are emptied before typing, so retyping on the same screen starts from
        // blank fields, as shortUnknownAndNvrIdsAreNotAdded needs.
        for (int i = fields.length - 1; i >= 0; i--) {
            type(input, fields[i], "");
        }
        // Characters reach each field as key events from the virtual keyboard's map rather than as
        // set text, so the screen's own key handling runs.
        KeyCharacterMap keyboard = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD);
        for (int i = 0; i < fields.length; i++) {
            EditText edit = input.findViewById(fields[i]);
            edit.requestFocus();
            // Math.min keeps short IDs in range: the 16-character "IPC0000000000010" gives the
            // last field only "010" (indices 13 to 16), and an ID of 13 characters or fewer leaves
            // the later parts empty.
            String part = id.substring(Math.min(i == 0 ? 0 : ends[i - 1], id.length()), Math.min(ends[i], id.length()));
            for (KeyEvent key : keyboard.getEvents(part.toCharArray())) {
                edit.dispatchKeyEvent(key);
            }
        }
        settle();
    }

    /**
     * Returns the intent unchanged, so callers can read its extras or pass it to start.
     */
    private static Intent next(Activity from, String screen) {
        Intent intent = nextIntent(from);
        assertEquals(screen, screenOf(intent));
        return intent;
    }

    /** Confirms the ID; the adding screen asks for the server the device is to use, then its password. */
    private Activity[] confirmUpToPassword(Activity input) throws Exception {
        tap(input, R.id.device_id_input_confirm_btn);
        Activity adding = start(next(input, "SmartConfigAddingActivity"));
        // The server screen is read from the adding screen's next intent with no tap in between.
        Activity server = start(next(adding, "DeviceAddSelectServerParamsActivity"));
        tap(server, R.id.selecr_server_params_same_lan_layout);
        tap(server, R.id.selecr_server_params_confirm);
        // The server choice goes back to the adding screen, the screen that started the server
        // screen.
        deliverResult(adding, server);
        // The password screen is looked for only after this wait.
        later(2000);
        // Index 0 is the adding screen and index 1 the password screen; enterPassword takes both
        // in that order.
        return new Activity[] {adding, start(next(adding, "AddQrcodeDevEnterPwdActivity"))};
    }

    private static void enterPassword(Activity adding, Activity password, String text) {
        type(password, R.id.device_add_password_enter_edt, text);
        tap(password, R.id.title_bar_right_tv);
        // The result goes to the adding screen, so the outcome of the password is read from the
        // adding screen's next intent.
        deliverResult(adding, password);
        later(3000);
    }

    @Test
    public void addsANewCameraWithItsPasswordIntoTheChosenRegion() throws Exception {
        Activity[] steps = confirmUpToPassword(enterId(NEW_CAMERA));
        enterPassword(steps[0], steps[1], "Cam12345");
        Activity success = start(next(steps[0], "DeviceAddSuccessCloudTipActivity"));

        tap(success, R.id.device_add_pri_select_layout);
        Activity picker = start(next(success, "DeviceListSelectProjectActivity"));
        later(100);
        // The project is picked by its visible label.
        AppDriver.tapText(picker, "Lobby(1)");
        deliverResult(success, picker);
        tap(success, R.id.device_add_finish_btn);

        Intent home = next(success, "MainActivity");
        // A default of -1 would show that the tab extra was missing; 2 is the tab expected after
        // adding.
        assertEquals(2, home.getIntExtra(MainActivity.EXTRA_TAB_INDEX, -1));
        // Region "11" is the one picked through "Lobby(1)"; it is stored on the device bean.
        assertEquals("11", app().getDevContext().devGetDeviceBeanById(NEW_CAMERA).getRegionID());
    }

    @Test
    public void aWrongDevicePasswordIsAskedForAgain() throws Exception {
        Activity[] steps = confirmUpToPassword(enterId(NEW_CAMERA));
        enterPassword(steps[0], steps[1], "Wrong123");
        // A wrong password makes the same adding screen start the password screen again.
        Activity again = start(next(steps[0], "AddQrcodeDevEnterPwdActivity"));
        assertEquals(again.getString(R.string.device_add_password_error_tips), toast());
        assertNull("not added", app().getDevContext().devGetDeviceBeanById(NEW_CAMERA));

        // The retry goes through the same adding screen, steps[0], with the newly started password
        // screen.
        enterPassword(steps[0], again, "Cam12345");
        next(steps[0], "DeviceAddSuccessCloudTipActivity");
    }

    @Test
    public void aCameraAlreadyInARegionIsReportedAsAdded() throws Exception {
        app().onboardSetQRCode(NEW_CAMERA, true);
        // Puts the camera into region "12" before the flow starts, so the flow meets a device
        // already added.
        app().devReqAddDeviceByQRCode("1", "12", NEW_CAMERA, "admin", "Cam12345", "video");
        settle();

        Activity[] steps = confirmUpToPassword(enterId(NEW_CAMERA));
        enterPassword(steps[0], steps[1], "Cam12345");
        Intent already = next(steps[0], "DeviceAddAlreadyActivity");
        // The region the device already belongs to is carried in the extra, and the stored region
        // stays "12" rather than changing.
        assertEquals("12", already.getStringExtra("extra_region_id"));
        assertEquals("12", app().getDevContext().devGetDeviceBeanById(NEW_CAMERA).getRegionID());
    }

    @Test
    public void theNewPasswordScreenStopsListeningOnceClosed() throws Exception {
        // Builds the password screen directly with its extras instead of walking the flow.
        ActivityController<AddQrcodeDevEnterPwdActivity> screen = Robolectric.buildActivity(AddQrcodeDevEnterPwdActivity.class,
                new Intent(main, AddQrcodeDevEnterPwdActivity.class).putExtra("extra_device_id", NEW_CAMERA)
                        .putExtra("extra_device_add_need_activate", true).putExtra("extra_device_add_activate_mode", 1)).setup();
        // Reaches private fields by name (presenter, eventHandler, mEventBus), so renaming any of
        // them breaks this test.
        Object handler = ReflectionHelpers.getField(ReflectionHelpers.getField(screen.get(), "presenter"), "eventHandler");
        EventBus bus = ReflectionHelpers.getField(app(), "mEventBus");
        assertTrue(bus.isRegistered(handler));
        // The full teardown runs before the check that the handler is no longer registered.
        screen.pause().stop().destroy();
        assertFalse(bus.isRegistered(handler));
    }

    @Test
    public void shortUnknownAndNvrIdsAreNotAdded() throws Exception {
        Activity input = enterId("IPC0000000000010");
        assertEquals(input.getString(R.string.device_add_by_id_title),
                ((TextView) input.findViewById(R.id.title_bar_center_tv)).getText().toString());
        // A 16-character ID leaves the confirm button disabled; the title check confirms that the
        // ID input screen is the one shown.
        assertFalse("16 characters", input.findViewById(R.id.device_id_input_confirm_btn).isEnabled());

        // 17 characters long but not a known device, so confirming shows the error toast and
        // starts nothing.
        typeId(input, "IPC00000000000999");
        tap(input, R.id.device_id_input_confirm_btn);
        assertEquals(input.getString(R.string.device_add_id_error), toast());
        assertNull(nextIntent(input));

        // An NVR is added through the public cloud only.
        typeId(input, "NVR00000000000201");
        tap(input, R.id.device_id_input_confirm_btn);
        // The dialog is dismissed by tapping the view that shows the NVR message text.
        tapInDialog(input, input.getString(R.string.device_add_private_cloud_not_sup_nvr));
        assertNull(nextIntent(input));
    }
}
