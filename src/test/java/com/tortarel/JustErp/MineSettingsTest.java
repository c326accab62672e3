/*
 * Walks through the Mine tab's settings, account security, cloud printer and help screens against
 * the test server, and checks both what the screens show and what the server recorded. Every test
 * logs in through Screens.mineTab and opens screens with open, which clicks a view and builds the
 * activity that the click started. Dialogs are reached through clickForDialog and toasts through
 * waitToast. Effects on the server are read back through serverData, which exposes the server's
 * private db object by reflection, and serverUser, which looks up one user record in it. Lists are
 * laid out with layOut before their rows are read.
 */
package com.tortarel.JustErp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.about.AccountQuitActivity;
import com.tortarel.JustErp.app.about.AccountQuitResultActivity;
import com.tortarel.JustErp.app.about.AccountSecurityActivity;
import com.tortarel.JustErp.app.about.ArticleDetailActivity;
import com.tortarel.JustErp.app.about.CategoryActivity;
import com.tortarel.JustErp.app.about.CloudPrintTemplateActivity;
import com.tortarel.JustErp.app.about.CloudPrinterActivity;
import com.tortarel.JustErp.app.about.JstQuickSettingActivity;
import com.tortarel.JustErp.app.about.JstSettingFunctionActivity;
import com.tortarel.JustErp.app.about.JstSettingPersionalActivity;
import com.tortarel.JustErp.app.about.UpdatePassActivity;
import com.tortarel.JustErp.app.main.MainActivity;
import com.tortarel.JustErp.lib.logic.activity.CaptureActivity;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import erpserver.ErpStubServer;

/**
 * The Mine tab of the home screen and the screens its entries open: settings, account security (password,
 * account deletion), cloud printers and the help articles.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MineSettingsTest extends ServerTestBase {

    /** Logs in and shows the home screen's Mine tab (tab 4). */
    private MainActivity mineTab() throws Exception {
        // Logs in as the first company's user demo; tests that need the second company's user call
        // Screens.mineTab themselves.
        return Screens.mineTab(server.port(), "demo", "demo123");
    }

    /** Clicks a view of the screen and opens the screen its click started. */
    private static <T extends Activity> T open(Activity from, int viewId, Class<T> expected) throws Exception {
        // Looks the view up by id on the given screen and hands it to the other open.
        return open(from, from.findViewById(viewId), expected);
    }

    private static <T extends Activity> T open(Activity from, View view, Class<T> expected) throws Exception {
        // Clicking only records an activity start on the shadow; the screen is built from that
        // intent below.
        view.performClick();
        Intent[] next = new Intent[1];
        // Polls until a start is recorded; the one-element array carries the intent out of the
        // lambda.
        Screens.waitFor(() -> (next[0] = Shadows.shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        // Built from the recorded intent, so extras such as msn reach the new screen.
        return Robolectric.buildActivity(expected, next[0]).create().start().resume().get();
    }

    /** Lays the list out as a shown window does, so that its rows exist. */
    private static void layOut(View view) {
        // Without a window, the list only creates its row views after an exact measure and a
        // layout.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    private static void waitToast(String text) throws InterruptedException {
        // Waits until the latest toast has this text; a toast with the same text as the one just
        // before it would satisfy the wait at once.
        Screens.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Clicks the view and waits for the dialog that the click brings up. */
    private static AlertDialog clickForDialog(View view) throws InterruptedException {
        // Keeps the dialog that was latest before the click, so an older dialog that is still
        // showing cannot satisfy the wait.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        view.performClick();
        // Waits for a different dialog that is also showing, and returns it for the caller to
        // press one of its buttons.
        Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The stand-in server's data (what the jobs' submits change). */
    private JSONObject serverData() throws Exception {
        // Reads the server's private db field by reflection; the result is the object the field
        // holds, so each call sees the server's current data.
        Field db = ErpStubServer.class.getDeclaredField("db");
        db.setAccessible(true);
        return (JSONObject) db.get(server);
    }

    private JSONObject serverUser(String loginId) throws Exception {
        // Walks the users array and returns the first record whose login_id equals the given id.
        for (Object o : serverData().getJSONArray("users")) {
            if (loginId.equals(((JSONObject) o).getString("login_id"))) return (JSONObject) o;
        }
        // If no user has that id, the test fails with the id as its message.
        throw new AssertionError(loginId);
    }

    @Test
    public void settingsStoreTheSwitchesAndShowTheUser() throws Exception {
        MainActivity home = mineTab();

        // The quick settings screen opens from btn_setting_quick and is identified by its top
        // title.
        JstQuickSettingActivity quick = open(home, R.id.btn_setting_quick, JstQuickSettingActivity.class);
        assertEquals("方便性开关", ((TextView) quick.findViewById(R.id.top_title)).getText().toString());
        // The switch is looked up inside the rl_skip row, because right_switch alone would match
        // the first row that has one.
        quick.findViewById(R.id.rl_skip).findViewById(R.id.right_switch).performClick();
        // Switch states are stored in JustSP as the strings "true" and "false", not as booleans.
        assertEquals("true", JustSP.get().getString("AUTO_PICK_SKIP"));

        JstSettingFunctionActivity function = open(home, R.id.btn_personal_postlog, JstSettingFunctionActivity.class);
        function.findViewById(R.id.setting_image_modle).performClick();
        assertEquals("true", JustSP.get().getString("IMAGE_LOAD_ISUSE_FLAG"));

        // The personal screen shows the logged-in account and its company name as they come from
        // the server.
        JstSettingPersionalActivity personal = open(home, R.id.btn_personal_info, JstSettingPersionalActivity.class);
        assertEquals("demo", ((TextView) personal.findViewById(R.id.persional_account_txt)).getText().toString());
        assertEquals("演示商贸有限公司", ((TextView) personal.findViewById(R.id.persional_company_txt)).getText().toString());
    }

    @Test
    public void changePasswordChecksTheFieldsAndStoresTheNewPassword() throws Exception {
        MainActivity home = mineTab();
        AccountSecurityActivity security = open(home, R.id.btn_account_sec, AccountSecurityActivity.class);
        UpdatePassActivity pass = open(security, R.id.btn_modify_password, UpdatePassActivity.class);

        // All three fields are still empty, so the check for complete fields rejects the submit
        // before any other check.
        pass.findViewById(R.id.update_submit_btn).performClick();
        waitToast("请填写完整后再提交!");

        ((EditText) pass.findViewById(R.id.update_pwd_old_edit)).setText("demo123");
        ((EditText) pass.findViewById(R.id.update_pwd_new_edit)).setText("Demo12345");
        ((EditText) pass.findViewById(R.id.update_pwd_confirm_edit)).setText("Demo12346");
        pass.findViewById(R.id.update_submit_btn).performClick();
        waitToast("两次密码输入不一致!");

        ((EditText) pass.findViewById(R.id.update_pwd_confirm_edit)).setText("Demo12345");
        // Once the confirmation matches, the change is sent to the server and a success dialog is
        // shown.
        pass.findViewById(R.id.update_submit_btn).performClick();
        Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "修改成功！".equals(String.valueOf(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        // The server holds the new password before the dialog is confirmed.
        assertEquals("Demo12345", serverUser("demo").getString("password"));
        // Confirming the dialog closes the password screen.
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitFor(pass::isFinishing);
    }

    @Test
    public void passwordLengthRulesAndAWrongOldPasswordChangeNothing() throws Exception {
        MainActivity home = mineTab();
        AccountSecurityActivity security = open(home, R.id.btn_account_sec, AccountSecurityActivity.class);
        UpdatePassActivity pass = open(security, R.id.btn_modify_password, UpdatePassActivity.class);
        EditText old = pass.findViewById(R.id.update_pwd_old_edit);
        EditText fresh = pass.findViewById(R.id.update_pwd_new_edit);
        EditText confirm = pass.findViewById(R.id.update_pwd_confirm_edit);
        // The three hints are joined with "|" so that one assertion checks them all.
        assertEquals("旧密码|新密码|确认新密码", old.getHint() + "|" + fresh.getHint() + "|" + confirm.getHint());

        old.setText("demo123");
        // The new password, Demo123, is 7 characters long, so the new password's length rule
        // rejects it even though the confirmation is 9 characters long.
        fresh.setText("Demo123");
        confirm.setText("Demo12345");
        pass.findViewById(R.id.update_submit_btn).performClick();
        waitToast("新密码长度必须大于8位，提示密码必须包含数字大小写字母!");

        fresh.setText("Demo12345");
        // With a valid new password, the 7-character confirmation now gets its own message, which
        // shows the new password is checked before the confirmation.
        confirm.setText("Demo123");
        pass.findViewById(R.id.update_submit_btn).performClick();
        waitToast("确认密码长度必须大于8位，提示密码必须包含数字大小写字母!");

        // Both new fields pass the local checks, so only the server can refuse the wrong old
        // password.
        old.setText("wrong123");
        confirm.setText("Demo12345");
        pass.findViewById(R.id.update_submit_btn).performClick();
        // The refusal comes in a dialog with its own layout, so the test waits until the
        // dialog_mesage_txt view exists.
        Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_mesage_txt) != null);
        TextView refused = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_mesage_txt);
        assertEquals("原密码错误", refused.getText().toString());
        // The stored password is still the original one after the refusal.
        assertEquals("demo123", serverUser("demo").getString("password"));
    }

    @Test
    public void accountDeletionNeedsTheAgreementThenIsAppliedAndCanBeCancelled() throws Exception {
        MainActivity home = mineTab();
        AccountSecurityActivity security = open(home, R.id.btn_account_sec, AccountSecurityActivity.class);
        AccountQuitActivity quit = open(security, R.id.btn_account_destory, AccountQuitActivity.class);

        // Without the agreement accepted, the request is refused with a toast.
        quit.findViewById(R.id.quit_btn).performClick();
        waitToast("请阅读并同意注销协议");

        // Clicking the agreement row is what lets the next click on the quit button bring up its
        // confirmation dialog.
        quit.findViewById(R.id.privacy_layout).performClick();
        // Pressing the positive button sends the deletion request, and the result screen is
        // started afterwards.
        clickForDialog(quit.findViewById(R.id.quit_btn)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] next = new Intent[1];
        Screens.waitFor(() -> (next[0] = Shadows.shadowOf(quit).getNextStartedActivity()) != null);
        assertEquals(AccountQuitResultActivity.class.getName(), next[0].getComponent().getClassName());
        // The server records the request on the user as logout_applied.
        assertNotNull(serverUser("demo").getString("logout_applied"));

        AccountQuitResultActivity result = Robolectric.buildActivity(AccountQuitResultActivity.class, next[0]).create().start().resume().get();
        // The result screen's quit_btn has the same id but withdraws the request.
        result.findViewById(R.id.quit_btn).performClick();
        waitToast("撤回成功");
        // After the withdrawal, the user record has no logout_applied value.
        assertEquals(null, serverUser("demo").getString("logout_applied"));
    }

    @Test
    public void cloudPrinterIsUnboundThenAScannedCodeIsBound() throws Exception {
        // The Mine tab shows this entry only for accounts with hourly (O2O) order picking: the second company's user.
        MainActivity home = Screens.mineTab(server.port(), "allon", "allon123");
        // The switch arrives after the tab was first drawn: the tab shows it when it is shown again.
        Screens.waitFor(() -> com.tortarel.JustErp.lib.logic.config.WmsConfig.getInstance().getConfig().isO2Opick());
        // Selects tab 1 and then tab 4 again, so the Mine tab is shown a second time with the O2O
        // switch already loaded.
        home.changeBottomSelectIndex(1);
        home.changeBottomSelectIndex(4);
        View entry = home.findViewById(R.id.btn_clound_printer_info);
        Screens.waitFor(() -> entry.getVisibility() == View.VISIBLE);
        CloudPrinterActivity cloud = open(home, entry, CloudPrinterActivity.class);
        RecyclerView list = cloud.findViewById(R.id.rv_cloud);
        // The second company starts with one bound cloud printer.
        Screens.waitFor(() -> list.getAdapter().getItemCount() == 1);
        layOut(list);

        // Deleting the printer takes the confirmation dialog's positive button.
        clickForDialog(list.getChildAt(0).findViewById(R.id.btn_del)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        View add = cloud.findViewById(R.id.btn_add_printer);
        // The add button only becomes visible once the list has no printer left.
        Screens.waitFor(() -> add.getVisibility() == View.VISIBLE);
        // The add label has been laid out with a width, and the page is still the cloud print
        // settings page.
        assertTrue(WmsSteps.textView(cloud, "添加打印机").getWidth() > 0 && "云打印设置".equals(WmsSteps.text(cloud, R.id.top_title)));
        // Company index 1 is the second company's data, and after the deletion it has no printers.
        assertEquals(0, serverData().getJSONArray("companies").getJSONObject(1).getJSONArray("cloudPrinters").size());

        // The add button starts the capture screen; the scan is not run, and its result is handed
        // back directly.
        add.performClick();
        Intent scan = Shadows.shadowOf(cloud).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // The scanned code is delivered in the extra text, the key the printer page reads.
        Shadows.shadowOf(cloud).receiveResult(scan, 7, new Intent().putExtra("text", "9180077"));
        // After binding, the list shows one printer again and the add button is gone.
        Screens.waitFor(() -> list.getAdapter().getItemCount() == 1 && add.getVisibility() == View.GONE);
        // The scanned code is stored on the server as the new printer's sn.
        assertEquals("9180077", serverData().getJSONArray("companies").getJSONObject(1).getJSONArray("cloudPrinters").getJSONObject(0).getString("sn"));
    }

    @Test
    public void cloudPrinterSettingChoosesATemplateOfItsTypes() throws Exception {
        // Logs in only; the cloud printer screen is built directly rather than reached through the
        // tab.
        mineTab();
        CloudPrinterActivity cloud = Robolectric.buildActivity(CloudPrinterActivity.class).create().start().resume().get();
        RecyclerView printers = cloud.findViewById(R.id.rv_cloud);
        Screens.waitFor(() -> printers.getAdapter().getItemCount() == 1);
        layOut(printers);

        // The settings button of the first company's one printer opens the template chooser for
        // that printer.
        CloudPrintTemplateActivity template = open(cloud, printers.getChildAt(0).findViewById(R.id.btn_setting), CloudPrintTemplateActivity.class);
        // The printer's serial number reaches the template screen as the extra msn.
        assertEquals("M9180001", template.getIntent().getStringExtra("msn"));
        RecyclerView templates = template.findViewById(R.id.rv_template);
        Screens.waitFor(() -> templates.getAdapter().getItemCount() == 1);
        layOut(templates);
        TextView name = templates.getChildAt(0).findViewById(R.id.tv_template_name);
        assertEquals("发货单(A5)", name.getText().toString());
        // Clicking the template name chooses it, saves it and closes the screen.
        name.performClick();
        Screens.waitFor(template::isFinishing);
        // The chosen name is stored on the first company's first printer.
        assertEquals("发货单(A5)", serverData().getJSONArray("companies").getJSONObject(0).getJSONArray("cloudPrinters").getJSONObject(0).getString("templateName"));
    }

    @Test
    public void helpCategoriesOpenTheirArticles() throws Exception {
        MainActivity home = mineTab();
        CategoryActivity help = open(home, R.id.btn_help, CategoryActivity.class);
        ListView list = help.findViewById(R.id.msg_list_view);
        // The help screen first lists two categories.
        Screens.waitFor(() -> list.getAdapter().getCount() == 2);

        // Clicking the second category replaces the list's contents with that category's articles.
        Shadows.shadowOf(list).performItemClick(1);
        // The article list also has two items, so the change is detected by the first item no
        // longer being a Category.
        Screens.waitFor(() -> list.getAdapter().getCount() == 2 && !(list.getAdapter().getItem(0) instanceof com.tortarel.JustErp.lib.logic.model.Category));
        Shadows.shadowOf(list).performItemClick(0);
        // Clicking an article starts the detail screen, which shows the article's title in its top
        // bar.
        Intent next = Shadows.shadowOf(help).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), next.getComponent().getClassName());
        ArticleDetailActivity detail = Robolectric.buildActivity(ArticleDetailActivity.class, next).create().start().resume().get();
        assertEquals("拣货与播种", ((TextView) detail.findViewById(R.id.top_title)).getText().toString());
    }
}
