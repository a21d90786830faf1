package com.jaltatia.vms;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.StandInServer;

/**
 * The start command: runs the stand-in server on 127.0.0.1, puts its address into the app's own
 * server setting, starts the manifest's MAIN/LAUNCHER activity under Robolectric and goes on as a
 * person would (agree, choose the private cloud, sign in as admin). Each screen it reaches is
 * printed and drawn to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start(0, null);
        try {
            server.trustInThisJvm();
            Activity boot = AppDriver.launch(server.host(), server.port());
            AppDriver.screenshot(boot, "1-boot");
            AppDriver.tapText(boot, boot.getString(R.string.account_protocol_agree));
            Activity service = AppDriver.next(boot);
            AppDriver.screenshot(service, "2-select-service");
            AppDriver.tap(service, R.id.select_private_cloud_service_layout);
            Activity signIn = AppDriver.next(service);
            AppDriver.type(signIn, R.id.account_login_id_autotv, "admin");
            AppDriver.type(signIn, R.id.private_cloud_pwd_et, "Admin123");
            AppDriver.screenshot(signIn, "3-sign-in");
            AppDriver.tap(signIn, R.id.private_cloud_login_btn);
            Activity main = AppDriver.next(signIn);
            AppDriver.screenshot(main, "4-main");
        } finally {
            server.close();
        }
    }
}
