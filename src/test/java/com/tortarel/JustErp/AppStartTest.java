package com.tortarel.JustErp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.tortarel.JustErp.app.main.MainActivity;
import com.tortarel.JustErp.app.main.login.ui.AppLoginActivity;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.net.ServerSocket;
import java.util.List;

/**
 * The app's start, behind the launcher's signature check (which stays in force): JstApp, then the screen the
 * launcher hands on to when nobody is logged in, pointed at the stand-in server the way a user does it (six taps
 * on the logo open the test mode and its host field); then the login that hands on to the home screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends ServerTestBase {

    @Test
    public void startOpensLoginInTestModeWithItsHostField() throws Exception {
        AppLoginActivity login = Screens.loginScreen(server.port());

        List<String> texts = Screens.texts(login);
        File shot = Screens.screenshot(login, "start");
        System.out.println("Screen: " + login.getClass().getName());
        for (String text : texts) {
            System.out.println("  " + text);
        }
        System.out.println("Screenshot: " + shot.getAbsolutePath());

        assertTrue(JustSP.get().getIsTest());
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_ip_layout).getVisibility());
        assertTrue(shot.length() > 0);
    }

    @Test
    public void loginWithTheServersUserOpensTheHomeScreen() throws Exception {
        AppLoginActivity login = Screens.loginScreen(server.port());
        Intent next = Screens.logIn(login, "demo", "demo123");

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(JustSP.get().isLogin());
        assertEquals("http://127.0.0.1:" + server.port(), MapiConfig.getUrlRoot());
    }

    /**
     * Out of test mode the phone-code login goes to the app's webapi root, here a closed local port: the refused connection
     * shows as an error dialog with its message instead of leaving the login screen waiting for an answer.
     */
    @Test
    public void phoneCodeLoginToAnUnreachableServerShowsTheFailure() throws Exception {
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        String webapi = MapiConfig.URL_ROOT_WEBAPI;
        MapiConfig.URL_ROOT_WEBAPI = "http://127.0.0.1:" + closed;
        try {
            AppLoginActivity login = Robolectric.buildActivity(AppLoginActivity.class).setup().get();
            login.findViewById(R.id.rbtn_code).performClick();
            ((EditText) login.findViewById(R.id.login_activity_edit_username)).setText("13800138000");
            ((EditText) login.findViewById(R.id.login_activity_edit_password)).setText("123456");
            login.findViewById(R.id.privacy_cb).performClick();
            login.findViewById(R.id.login_btn).performClick();
            WmsSteps.settle();

            assertEquals("Failed to connect to /127.0.0.1:" + closed, WmsSteps.errorShown());
        } finally {
            MapiConfig.URL_ROOT_WEBAPI = webapi;
        }
    }

    /**
     * picker's configuration has single sign-on on (IsAppSingle): a lone login stays signed in; once the same account logs in
     * elsewhere, the next screen this device opens says so and its confirm logs out to the login screen; so it does again after
     * logging in anew there.
     */
    @Test
    public void anotherLoginOfTheSameUserLogsThisDeviceOut() throws Exception {
        Activity home = WmsSteps.wmsHome(server, "picker", "picker123");
        openSearchOnceChecked(home);
        WmsSteps.settle();
        assertFalse(WmsSteps.told("当前账号已在其它设备登录"));
        AppLoginActivity login = WmsSteps.open(loggedOutByLoginElsewhere(home));

        ((EditText) login.findViewById(R.id.login_ip)).setText("http://127.0.0.1:" + server.port());
        Screens.logIn(login, "picker", "picker123");
        loggedOutByLoginElsewhere(WmsSteps.wmsHomeAfter(login));
    }

    /** picker logs in elsewhere: the next screen HOME opens says so, and its confirm logs out; returns the login screen's Intent. */
    private Intent loggedOutByLoginElsewhere(Activity home) throws Exception {
        WmsSteps.api(server, "/webapi/UserApi/WebLogin/Passport", "{\"account\":\"picker\",\"password\":\"picker123\"}");
        openSearchOnceChecked(home);
        WmsSteps.waitForWholeMessage("当前账号已在其它设备登录，此设备自动退出下线。");
        WmsSteps.confirmDialog();
        Intent[] next = new Intent[1];
        Screens.waitFor(() -> (next[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(AppLoginActivity.class.getName(), next[0].getComponent().getClassName());
        assertFalse(JustSP.get().isLogin());
        return next[0];
    }

    /** Opens the 查询 screen once the app asks again whether its login is the latest (it asks at most once in 5 seconds). */
    private static void openSearchOnceChecked(Activity home) throws Exception {
        long until = System.currentTimeMillis() + 5000;
        Screens.waitFor(() -> System.currentTimeMillis() > until);
        WmsSteps.open(WmsSteps.clickTile(home, "查询"));
    }
}
