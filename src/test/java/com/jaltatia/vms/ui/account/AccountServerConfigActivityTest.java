/*
 * Tests the server address screen. enter types a host and a port, and the next button's label and
 * enabled state are read through its long-button layout. A reachable address, here a listening
 * loopback socket, is stored as host and port and the private cloud sign-in opens. An unreachable
 * one, a port whose socket was just closed, brings choices where cancel stores nothing and skip
 * stores it anyway. The other tests check how the fields correct what is typed, and that a stored
 * server is shown for editing under a save label.
 */
package com.jaltatia.vms.ui.account;

import static com.jaltatia.vms.ui.account.AccountTests.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.jaltatia.foundation.input.TPCommonEditTextCombine;
import com.jaltatia.vms.AppDriver;
import com.jaltatia.vms.R;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Server address setup: the address typed is tested, then stored, and the sign-in screen opens. */
@RunWith(RobolectricTestRunner.class)
public class AccountServerConfigActivityTest {

    /**
     * The button is a composite view, so its label is read from the inner common_long_button_tv.
     */
    private static String button(Activity screen) {
        View button = screen.findViewById(R.id.server_config_next_btn);
        return ((TextView) button.findViewById(R.id.common_long_button_tv)).getText().toString();
    }

    private static void enter(Activity screen, String host, int port) {
        type(field(screen, R.id.server_config_ip_et), host);
        type(field(screen, R.id.server_config_port_et), String.valueOf(port));
    }

    @Test
    public void reachableServerIsStoredAndSignInOpens() throws Exception {
        try (ServerSocket server = AccountTests.listen()) {
            Activity screen = AccountTests.start(AccountServerConfigActivity.class);
            assertEquals(screen.getString(R.string.common_next_step), button(screen));
            assertFalse(screen.findViewById(R.id.server_config_next_btn).isEnabled());

            enter(screen, "https://127.0.0.1", server.getLocalPort());
            assertTrue(screen.findViewById(R.id.server_config_next_btn).isEnabled());
            AppDriver.tap(screen, R.id.server_config_next_btn);

            // A reachable server yields the server_normal toast, the stored host and port, and the
            // sign-in screen.
            assertEquals(screen.getString(R.string.account_server_config_server_normal), AccountTests.lastToast());
            assertEquals("127.0.0.1", app().appGetServerConfig().getAddress());
            assertEquals(server.getLocalPort(), app().appGetServerConfig().getPort());
            assertEquals(AccountPrivateCloudActivity.class.getName(), nextScreen(screen));
        }
    }

    @Test
    public void unreachableServerIsStoredOnlyWhenTheUserSkips() throws Exception {
        int port;
        // Closing the socket leaves a port that was just free and now has no listener, so the
        // connection test fails.
        try (ServerSocket closed = AccountTests.listen()) {
            port = closed.getLocalPort();
        }
        Activity screen = AccountTests.start(AccountServerConfigActivity.class);
        enter(screen, "127.0.0.1", port);

        AppDriver.tap(screen, R.id.server_config_next_btn);
        // Cancel in the failure choices leaves the stored address empty and opens no screen.
        AppDriver.tapText(screen, screen.getString(R.string.common_cancel));
        assertEquals("", app().appGetServerConfig().getAddress());
        assertNull(nextScreen(screen));

        AppDriver.tap(screen, R.id.server_config_next_btn);
        // Skip stores the address and port even though the server could not be reached, then opens
        // sign-in.
        AppDriver.tapText(screen, screen.getString(R.string.common_skip));
        assertEquals("127.0.0.1", app().appGetServerConfig().getAddress());
        assertEquals(port, app().appGetServerConfig().getPort());
        assertEquals(AccountPrivateCloudActivity.class.getName(), nextScreen(screen));
    }

    @Test
    public void portAndAddressAreKeptInRange() throws Exception {
        Activity screen = AccountTests.start(AccountServerConfigActivity.class);
        TPCommonEditTextCombine ip = field(screen, R.id.server_config_ip_et);
        TPCommonEditTextCombine port = field(screen, R.id.server_config_port_et);

        // Spaces are dropped as they are typed, so "127. 0.0 .1" becomes 127.0.0.1.
        type(ip, "127. 0.0 .1");
        assertEquals("127.0.0.1", ip.getText());
        // 70000 is capped at 65535 at once. 0 and the leading zeros of 0080 are corrected only
        // when focus moves to another field, to 1 and to 80.
        type(port, "70000");
        assertEquals("65535", port.getText());
        type(port, "0");
        focus(ip.getClearEditText());
        assertEquals("1", port.getText());
        type(port, "0080");
        focus(ip.getClearEditText());
        assertEquals("80", port.getText());
        // An empty port disables the next button.
        type(port, "");
        assertFalse(screen.findViewById(R.id.server_config_next_btn).isEnabled());
    }

    @Test
    public void storedServerIsShownForEditing() throws Exception {
        // The port is stored as a string. With a server already stored, the screen fills both
        // fields, labels the button save and shows the account_server_config title.
        app().appSetServerAddress("vms.example.com", "8443");
        Activity screen = AccountTests.start(AccountServerConfigActivity.class);
        assertEquals("vms.example.com", field(screen, R.id.server_config_ip_et).getText());
        assertEquals("8443", field(screen, R.id.server_config_port_et).getText());
        assertEquals(screen.getString(R.string.common_save), button(screen));
        assertEquals(screen.getString(R.string.account_server_config),
                ((TextView) screen.findViewById(R.id.server_config_title)).getText().toString());
    }
}
