package com.tortarel.JustErp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.tortarel.JustErp.app.main.MainActivity;
import com.tortarel.JustErp.app.main.login.ui.AppLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import erpserver.ErpStubServer;

/** The home screen after the login: its server configuration, tiles, messages and the ways out of it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreenTest {

    private ErpStubServer server;

    @Before
    public void startServer() {
        server = ErpStubServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private MainActivity home() throws Exception {
        AppLoginActivity login = Screens.loginScreen(server.port());
        Intent next = Screens.logIn(login, "demo", "demo123");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, next);
        c.create().start().resume();
        return c.get();
    }

    @Test
    public void homeShowsTheServersTiles() throws Exception {
        MainActivity home = home();
        Screens.waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null);
        android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("DIALOG " + org.robolectric.Shadows.shadowOf(d).getMessage());
        List<String> texts = Screens.texts(home);
        for (String t : texts) System.out.println("  " + t);
    }
}
