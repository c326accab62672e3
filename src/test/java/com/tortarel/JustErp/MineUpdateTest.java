package com.tortarel.JustErp;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.braletro.app.lib.update.JSTUpgradeDialog;
import com.tortarel.JustErp.app.main.MainActivity;
import com.tortarel.JustErp.lib.logic.checkupdate.AppUpgradeUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app update check of the home screen's Mine tab: the version text's check (/crm/app/checkUpdate) and its
 * upgrade dialog, and the version server's channels (/sdrms/checkversion) behind the tab's update buttons; in the
 * login's test mode both go to the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MineUpdateTest extends ServerTestBase {

    @Before
    public void newUpgradeUtil() {
        // JstApp sets the upgrade util up at a start after the privacy policy was accepted (the app under test starts
        // with it not yet accepted); its one instance lives for the process, so each test's app gets a new one.
        ReflectionHelpers.setStaticField(AppUpgradeUtil.class, "sInstance", null);
        AppUpgradeUtil.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @After
    public void dropUpgradeUtil() {
        ReflectionHelpers.setStaticField(AppUpgradeUtil.class, "sInstance", null);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void versionTextShowsTheNewVersionAndUpdateNowInstallsTheDownload() throws Exception {
        MainActivity home = Screens.mineTab(server.port(), "demo", "demo123");

        home.findViewById(R.id.version_text).performClick();
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof JSTUpgradeDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("3.0.8", text(dialog, R.id.version_name));
        assertEquals("1、拣货支持连续扫描;\n2、修复已知问题", text(dialog, R.id.update_content_label));

        dialog.findViewById(R.id.update_btn).performClick();
        Intent[] install = new Intent[1];
        Screens.waitFor(() -> (install[0] = Shadows.shadowOf(home).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
    }

    @Test
    public void developerVersionAsTheAppsOwnSaysItIsTheLatest() throws Exception {
        MainActivity home = Screens.mineTab(server.port(), "demo", "demo123");

        // the developer channel has the app's own 3.0.7: no new mark, the cover button instead
        Screens.waitFor(() -> home.findViewById(R.id.cover_btn).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.findViewById(R.id.dev_new_flag).getVisibility());

        home.findViewById(R.id.btn_download_dev).performClick();
        Screens.waitFor(() -> "已是最新版本！".equals(ShadowToast.getTextOfLatestToast()));
    }
}
