/*
 * Robolectric tests that run the app's screens against the server ServerTestBase provides,
 * clicking views and waiting for what the server's answers bring. Most tests start from
 * Screens.home or Screens.loginScreen, answer the PDA-mode question that home(...) waits for, then
 * read tiles through tileNames, click them with clickItem and check the Intent the click starts.
 * State carries between steps through JustSP's stored login and settings, the toast and dialog
 * shadows that shown() reads, and the application shadow's queue of started activities.
 * Robolectric does not launch started activities, so the tests build each next screen by hand from
 * its Intent before using it.
 */
package com.tortarel.JustErp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.tortarel.JustErp.Screens.PDA_QUESTION;
import static com.tortarel.JustErp.Screens.dialogWith;
import static com.tortarel.JustErp.Screens.waitForStarted;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.tortarel.JustErp.app.main.JstMessageTextActivity;
import com.tortarel.JustErp.lib.logic.model.Msg;
import com.tortarel.JustErp.lib.logic.storage.sqlitedb.DataBaseUtil;
import com.tortarel.JustErp.app.main.MainActivity;
import com.tortarel.JustErp.app.main.login.ui.AppLoginActivity;
import com.tortarel.JustErp.app.main.register.AppRegisterActivity;
import com.tortarel.JustErp.app.mobile.page.ordercenter.activity.OrderCenterActivity;
import com.tortarel.JustErp.app.mobile.page.report.activity.ReportFormsDynamicActivity;
import com.tortarel.JustErp.lib.logic.model.erp.MenuModel;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen after the login: GetAppConfig and the PDA-mode question, the ERP tiles the server's AppMenus
 * leave of menu/appmenus.json and the screens they open, the messages tab, logout from the Mine tab; and on the
 * login screen a wrong password and the register screen. Each company has its own configuration and menus: another
 * company's login leaves the demo company's, the second company's report tile opens, a registered account sees its company.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreenTest extends ServerTestBase {

    /**
     * Defaults to demo, the user most tests here log in as.
     */
    private MainActivity home() throws Exception {
        return home("demo", "demo123");
    }

    /** Logs the user in and opens the home screen the login hands on to; returns once GetAppConfig asked the PDA question. */
    private MainActivity home(String user, String password) throws Exception {
        MainActivity home = Screens.home(server.port(), user, password);
        // The wait means the PDA dialog is showing when this returns, so callers can look it up
        // with dialogWith(PDA_QUESTION) and click one of its buttons straight away.
        Screens.waitFor(() -> dialogWith(PDA_QUESTION) != null);
        return home;
    }

    /**
     * Takes the next Intent from the application shadow's queue of started activities, or null
     * when none is queued; each call removes the entry it returns.
     */
    private static Intent nextStarted() {
        Application app = RuntimeEnvironment.getApplication();
        return Shadows.shadowOf(app).getNextStartedActivity();
    }

    private static View tab(MainActivity home, String tag) {
        // Tabs are found by their tag inside the foot bar; the tests use "1" for messages, "3" for
        // the Work tab and "4" for the Mine tab.
        return home.findViewById(R.id.foot).findViewWithTag(tag);
    }

    private static List<String> tileNames(AdapterView<?> grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each adapter item is cast to MenuModel, so the list keeps adapter order and an index
            // into it is the adapter position; names may start with '@', which several tests strip
            // with replaceAll, keeping the positions.
            names.add(((MenuModel) grid.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /** The messages tab (tab 1), the PDA question answered no, once it lists the server's messages. */
    private static AdapterView<?> messages(MainActivity home) throws InterruptedException {
        // The PDA question is answered no first, so the phone home screen stays up and its tabs
        // can be reached.
        dialogWith(PDA_QUESTION).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        tab(home, "1").performClick();
        // The tab's page is built after the click, so the list view itself is awaited before its
        // adapter.
        Screens.waitFor(() -> home.findViewById(R.id.msg_list_view) != null);
        AdapterView<?> list = home.findViewById(R.id.msg_list_view);
        // The adapter is filled once the server's messages arrive, so the wait is for at least one
        // row, not just for an adapter.
        Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    private static void clickItem(AdapterView<?> list, int position) {
        // The row view comes from the adapter with no convertView, so the click works whether or
        // not that row has been laid out; the listener gets the position and the adapter's id for
        // it.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    @Test
    public void homeShowsTheServersErpTilesAndATileOpensItsScreen() throws Exception {
        MainActivity home = home();
        dialogWith(PDA_QUESTION).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The no answer ends up stored as the string "false" under isPdaDevice; the wait covers
        // the time until it is stored, after which isPdaDevice() must read false.
        Screens.waitFor(() -> JustSP.get().getString("isPdaDevice").equals("false"));
        assertFalse(JustSP.get().isPdaDevice());

        AdapterView<?> common = home.findViewById(R.id.common_items);
        // The tiles arrive after the menus load, so the adapter may at first be null or empty.
        Screens.waitFor(() -> common.getAdapter() != null && common.getAdapter().getCount() > 0);
        List<String> names = tileNames(common);
        assertTrue(names.toString(), names.contains("订单查询"));
        assertTrue(names.toString(), names.contains("商品"));
        // Asset tiles whose url the server's AppMenus lacks stay out.
        assertFalse(names.toString(), names.contains("@单据附件"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.fragment_erp_common).getVisibility());

        // names is in adapter order, so indexOf gives the position to click; a name that is
        // missing would give -1.
        clickItem(common, names.indexOf("订单查询"));
        assertNotNull(waitForStarted(OrderCenterActivity.class));
        // The settings button at the top left opens the settings screen.
        home.findViewById(R.id.home_head_logo_image).performClick();
        assertNotNull(waitForStarted(com.tortarel.JustErp.app.about.JstSettingFunctionActivity.class));
    }

    @Test
    public void theSecondCompanysUserSeesTheTilesItsSwitchesAndMenusOpen() throws Exception {
        MainActivity home = home("allon", "allon123");
        dialogWith(PDA_QUESTION).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // gyl_items is awaited as a sign that the ERP sections are built, since all four grids are
        // read together below.
        Screens.waitFor(() -> home.findViewById(R.id.gyl_items) != null && ((AdapterView<?>) home.findViewById(R.id.gyl_items)).getAdapter() != null);
        List<String> erp = new ArrayList<>();
        // The expected names are spread over the common, gyl, fx and other sections, so all four
        // are merged, and their '@' markers are stripped so each name compares exactly.
        for (int id : new int[]{R.id.common_items, R.id.gyl_items, R.id.fx_items, R.id.other_items}) erp.addAll(tileNames(home.findViewById(id)));
        erp.replaceAll(n -> n.replace("@", ""));
        assertTrue(erp.toString(), erp.containsAll(List.of("单据附件", "采购建议", "接单", "采购商", "采购入库", "快销采购", "拿货", "拿货收货", "预约送货", "分销商")));

        // The Work tab shows for company 1, with its customer tiles (我的客户 opens with the user's CRM rights); the Mine tab's
        // cloud printer entry with O2O picking.
        assertEquals(View.VISIBLE, home.findViewById(R.id.menu_work).getVisibility());
        tab(home, "3").performClick();
        // Tab 3's page is built after the click, so both the plus_items view and its adapter are
        // awaited, then the 我的客户 tile itself.
        Screens.waitFor(() -> home.findViewById(R.id.plus_items) != null && ((AdapterView<?>) home.findViewById(R.id.plus_items)).getAdapter() != null);
        AdapterView<?> crm = home.findViewById(R.id.plus_items);
        Screens.waitFor(() -> tileNames(crm).toString().contains("我的客户"));
        List<String> crmNames = tileNames(crm);
        crmNames.replaceAll(n -> n.replace("@", ""));
        clickItem(crm, crmNames.indexOf("我的客户"));
        // The customer tile starts the mobile module's MainActivity; the from extra being
        // mineClient is what tells this entry apart from other tiles that start the same activity.
        assertEquals("mineClient", waitForStarted(com.tortarel.JustErp.app.mobile.MainActivity.class).getStringExtra("from"));
        tab(home, "4").performClick();
        // The cloud printer button may exist before it is made visible, so the wait checks its
        // visibility too.
        Screens.waitFor(() -> home.findViewById(R.id.btn_clound_printer_info) != null && home.findViewById(R.id.btn_clound_printer_info).getVisibility() == View.VISIBLE);

        // The WMS home: the tiles of the switches, and the children of 进仓 and 拣货.
        JustSP.get().putString("WMS_SETTING_INFO", "");
        // WMS_SETTING_INFO is emptied just before, as before every WMS home opened in these tests,
        // and the home is started directly with an Intent from the phone home.
        android.app.Activity wms = WmsSteps.open(new Intent(home, com.tortarel.JustErp.app.wms.MainActivity.class));
        WmsSteps.await(wms, () -> WmsSteps.tile(wms, "拣货") != null);
        for (String t : List.of("组包", "冻结库存", "箱唯一码开箱", "商品库容")) assertNotNull(t, WmsSteps.tile(wms, t));
        // A tile's tag is its NavInfo, whose JSON holds its children; the child names xuliehaoburu
        // under 进仓 and dingdanjianhuo under 拣货 are checked there without opening either tile.
        assertTrue(((com.tortarel.JustErp.lib.logic.model.NavInfo) WmsSteps.tile(wms, "进仓").getTag()).getJsonObj().toString().contains("xuliehaoburu"));
        assertTrue(((com.tortarel.JustErp.lib.logic.model.NavInfo) WmsSteps.tile(wms, "拣货").getTag()).getJsonObj().toString().contains("dingdanjianhuo"));
    }

    @Test
    public void forgottenPasswordIsResetWithTheTextedCode() throws Exception {
        // A wrong password on the login screen (which keeps the server's address), then the older login screen that
        // Small's "main/login" opens, and its forgot link.
        AppLoginActivity start = Screens.loginScreen(server.port());
        ((EditText) start.findViewById(R.id.login_activity_edit_username)).setText("picker");
        ((EditText) start.findViewById(R.id.login_activity_edit_password)).setText("wrong");
        // The privacy box is ticked before every login click here; the wrong password then shows
        // 账号或密码错误, which shown() finds in the toast or a dialog.
        start.findViewById(R.id.privacy_cb).performClick();
        start.findViewById(R.id.login_btn).performClick();
        Screens.waitFor(() -> shown(start).contains("账号或密码错误"));
        // Small starts the older login activity; its Intent is taken once it is started and the
        // screen built by hand, since Robolectric does not launch it.
        net.jaltador.small.Small.openUri("main/login", start);
        com.tortarel.JustErp.app.main.AppLoginActivity login = Robolectric.buildActivity(com.tortarel.JustErp.app.main.AppLoginActivity.class,
                waitForStarted(com.tortarel.JustErp.app.main.AppLoginActivity.class)).create().start().resume().get();
        // The newer login screen has no 忘记密码 view, so the reset is reached through the older one.
        assertNull(WmsSteps.textView(start, "忘记密码"));
        WmsSteps.textView(login, "忘记密码").performClick();
        com.tortarel.JustErp.app.main.AppForgotActivity forgot = Robolectric.buildActivity(com.tortarel.JustErp.app.main.AppForgotActivity.class,
                waitForStarted(com.tortarel.JustErp.app.main.AppForgotActivity.class)).create().start().resume().get();
        assertEquals("请输入手机号码", String.valueOf(((EditText) forgot.findViewById(R.id.forgot_activity_edit_username)).getHint()));
        ((EditText) forgot.findViewById(R.id.forgot_activity_edit_username)).setText("13800000002");
        // The code is requested for 13800000002, and 发送成功！ confirms the server answered before any
        // code is typed.
        forgot.findViewById(R.id.forgot_activity_btn_yzm).performClick();
        Screens.waitFor(() -> shown(forgot).contains("发送成功！"));
        ((EditText) forgot.findViewById(R.id.forgot_activity_send_code)).setText("654321");
        ((EditText) forgot.findViewById(R.id.forgot_activity_edit_password)).setText("picker456");
        forgot.findViewById(R.id.forgot_activity_btn_confirm).performClick();
        // A code of 654321 is first refused with 验证码错误, so the test sees a wrong code turned away
        // before 123456 resets the password.
        Screens.waitFor(() -> shown(forgot).contains("验证码错误"));
        ((EditText) forgot.findViewById(R.id.forgot_activity_send_code)).setText("123456");
        forgot.findViewById(R.id.forgot_activity_btn_confirm).performClick();
        Screens.waitFor(() -> dialogWith("修改成功！") != null);

        // Back on the first login screen, the new password logs in.
        ((EditText) start.findViewById(R.id.login_activity_edit_password)).setText("picker456");
        // start still holds the username, the ticked privacy box and the server's address from the
        // failed attempt, so changing the password and one click are enough.
        start.findViewById(R.id.login_btn).performClick();
        assertNotNull(waitForStarted(MainActivity.class));
    }

    @Test
    public void olderLoginScreenKeepsTheLoginEncryptedAsTheLoginScreenDoes() throws Exception {
        // The older login screen that Small's "main/login" opens, in test mode, logs the user in.
        AppLoginActivity start = Screens.loginScreen(server.port());
        // Opened from the newer login screen, so test mode and the server's address are already
        // set, and the older screen's host field gets the address again below.
        net.jaltador.small.Small.openUri("main/login", start);
        com.tortarel.JustErp.app.main.AppLoginActivity login = Robolectric.buildActivity(com.tortarel.JustErp.app.main.AppLoginActivity.class,
                waitForStarted(com.tortarel.JustErp.app.main.AppLoginActivity.class)).create().start().resume().get();
        ((EditText) login.findViewById(R.id.login_ip)).setText("127.0.0.1:" + server.port());
        ((EditText) login.findViewById(R.id.login_activity_edit_username)).setText("demo");
        ((EditText) login.findViewById(R.id.login_activity_edit_password)).setText("demo123");
        // Its request reads the agent that a device's system properties hold and Robolectric's lack.
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
        // The property is cleared in finally, so a failing login cannot leave the agent set for
        // later tests in the same JVM.
        try {
            login.findViewById(R.id.login_btn).performClick();
            assertNotNull(waitForStarted(MainActivity.class));
        } finally {
            System.clearProperty("http.agent");
        }
        // The login name is kept encrypted and read back with getDecryptString, while
        // login_pwd_text holds an empty string after the login.
        assertEquals("demo", JustSP.get().getDecryptString("login_name_text"));
        assertEquals("", JustSP.get().getString("login_pwd_text"));
    }

    @Test
    public void pdaModeOpensTheWmsHome() throws Exception {
        // The returned Intent and isPdaDevice reading true together show that the PDA path was
        // taken for demo.
        assertNotNull(Screens.pdaHome(server.port(), "demo", "demo123"));
        assertTrue(JustSP.get().isPdaDevice());
    }

    @Test
    public void messagesTabListsTheServersMessageAndOpensItsText() throws Exception {
        MainActivity home = home();
        AdapterView<?> list = messages(home);

        // Position 0 holds the server's message for demo; its text travels in the txt extra, and
        // building the screen from that Intent checks that message_info_text shows it.
        clickItem(list, 0);
        Intent text = waitForStarted(JstMessageTextActivity.class);
        assertEquals("欢迎使用演示账号。", text.getStringExtra("txt"));
        JstMessageTextActivity screen = Robolectric.buildActivity(JstMessageTextActivity.class, text).create().get();
        assertEquals("欢迎使用演示账号。", ((TextView) screen.findViewById(R.id.message_info_text)).getText().toString());
    }

    @Test
    public void batchDeleteRemovesTheMessageAndAnEmptyListRefusesABatch() throws Exception {
        MainActivity home = home();
        AdapterView<?> list = messages(home);

        // The head menu icon opens a popup; its msg_deal_btn puts the list into batch mode, which
        // shows the footMsg bar.
        home.findViewById(R.id.home_head_webMenu_image).performClick();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.msg_deal_btn).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.footMsg).getVisibility());
        home.findViewById(R.id.ckAll).performClick();
        home.findViewById(R.id.ckDel).performClick();
        // Select all, delete and the confirm dialog's positive button empty both the list and the
        // Msg table of the local database, and the normal foot bar comes back.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitFor(() -> list.getAdapter().getCount() == 0);
        assertTrue(DataBaseUtil.getDb(home).findAll(Msg.class).isEmpty());
        assertEquals(View.VISIBLE, home.findViewById(R.id.foot).getVisibility());

        // A second batch on the now empty list is refused with a message, and footMsg stays gone.
        home.findViewById(R.id.home_head_webMenu_image).performClick();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.msg_deal_btn).performClick();
        Screens.waitFor(() -> shown(home).contains("空的消息列表，无法执行批量操作！"));
        assertEquals(View.GONE, home.findViewById(R.id.footMsg).getVisibility());
    }

    @Test
    public void logoutOnTheMineTabReturnsToLogin() throws Exception {
        MainActivity home = home();
        dialogWith(PDA_QUESTION).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        tab(home, "4").performClick();
        // The quit button exists only once tab 4's page is built; logging out then needs the
        // positive button of the 是否退出当前账号？ dialog.
        Screens.waitFor(() -> home.findViewById(R.id.quit_btn) != null);
        home.findViewById(R.id.quit_btn).performClick();
        Screens.waitFor(() -> dialogWith("是否退出当前账号？") != null);
        dialogWith("是否退出当前账号？").getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertNotNull(waitForStarted(AppLoginActivity.class));
        assertFalse(JustSP.get().isLogin());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        AppLoginActivity login = Screens.loginScreen(server.port());
        ((EditText) login.findViewById(R.id.login_activity_edit_username)).setText("demo");
        ((EditText) login.findViewById(R.id.login_activity_edit_password)).setText("wrong");
        // Before logging in, the test checks the title, both login modes and that the privacy box
        // has a width above zero, that is, it has been laid out.
        assertEquals("登录", WmsSteps.text(login, R.id.top_title));
        assertNotNull(WmsSteps.textView(login, "账号登录"));
        assertNotNull(WmsSteps.textView(login, "验证码登录"));
        assertTrue(login.findViewById(R.id.privacy_cb).getWidth() > 0);
        login.findViewById(R.id.privacy_cb).performClick();
        login.findViewById(R.id.login_btn).performClick();

        Screens.waitFor(() -> shown(login).contains("账号或密码错误"));
        assertFalse(JustSP.get().isLogin());
    }

    @Test
    public void registerChecksItsFieldsAndTheNewAccountLogsIn() throws Exception {
        AppLoginActivity login = Screens.loginScreen(server.port());
        // The 注册 link must have been laid out with a width before it is clicked; the register
        // screen it starts is built by hand from the started Intent.
        TextView link = WmsSteps.textView(login, "注册");
        assertTrue(link.getWidth() > 0);
        link.performClick();
        Intent open = waitForStarted(AppRegisterActivity.class);
        AppRegisterActivity register = Robolectric.buildActivity(AppRegisterActivity.class, open).create().start().resume().get();
        assertNotNull(WmsSteps.textView(register, "获取验证码"));
        TextView error = register.findViewById(R.id.tv_error_message);
        // The register screen has its own test-mode host field.
        ((EditText) register.findViewById(R.id.login_ip)).setText("http://127.0.0.1:" + server.port());

        assertEquals("请输入手机号码", String.valueOf(((EditText) register.findViewById(R.id.register_activity_edit_mobile)).getHint()));
        ((EditText) register.findViewById(R.id.register_activity_edit_mobile)).setText("");
        // An empty mobile number is refused first; the message lands in tv_error_message at once,
        // so no wait is needed.
        register.findViewById(R.id.register_activity_btn_confirm).performClick();
        assertEquals("请输入有效手机号码", error.getText().toString());

        ((EditText) register.findViewById(R.id.register_activity_edit_mobile)).setText("13900000009");
        ((EditText) register.findViewById(R.id.register_activity_sms)).setText("123456");
        ((EditText) register.findViewById(R.id.register_activity_edit_usercompany)).setText("新公司");
        // With mobile, code and company filled in, the missing nickname is the next check to fail.
        register.findViewById(R.id.register_activity_btn_confirm).performClick();
        assertEquals("请输入常用昵称", error.getText().toString());

        ((EditText) register.findViewById(R.id.register_activity_edit_nickname)).setText("新用户");
        ((EditText) register.findViewById(R.id.register_activity_edit_password)).setText("new123");
        register.findViewById(R.id.privacy_cb).performClick();
        register.findViewById(R.id.register_activity_btn_confirm).performClick();
        // With nickname, password and the privacy box set, the server's 注册成功 dialog confirms the
        // account exists before the login below.
        Screens.waitFor(() -> dialogWith("注册成功") != null);

        // Back on the login screen, the new account logs in; its home is titled with the company it registered.
        Intent home = Screens.logIn(login, "13900000009", "new123");
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The home is built from the Intent the login returned; its title gains the company 新公司
        // once the configuration loads, hence the wait.
        MainActivity screen = Robolectric.buildActivity(MainActivity.class, home).create().start().resume().get();
        Screens.waitFor(() -> ((TextView) screen.findViewById(R.id.home_head_title_text)).getText().toString().contains("新公司"));
    }

    @Test
    public void anotherCompanysLoginLeavesTheDemoCompanysMenusAndSwitches() throws Exception {
        // the demo company's configuration (GetAppConfig answers the first user, demo, when no user is sent)
        String demo = post(server, "/mobile/service/base/config.aspx", callback("GetAppConfig")).getString("ReturnValue");
        home("allon", "allon123");
        assertEquals(demo, post(server, "/mobile/service/base/config.aspx", callback("GetAppConfig")).getString("ReturnValue"));
        // 单据附件 is one of allon's tiles in the second company's test, so its absence shows demo's
        // configuration has not taken allon's menus.
        assertFalse(demo, demo.contains("单据附件"));
    }

    @Test
    public void theSecondCompanysReportTileOpensItsReport() throws Exception {
        // allon's company is its own main warehouse (its CompanyId, OwnerCoid and Owners), so a report opens instead of 请选择主仓
        MainActivity home = home("allon", "allon123");
        dialogWith(PDA_QUESTION).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The wait goes on until 报表 is among the tiles, not just until the adapter exists.
        Screens.waitFor(() -> home.findViewById(R.id.common_items) != null && ((AdapterView<?>) home.findViewById(R.id.common_items)).getAdapter() != null
                && tileNames(home.findViewById(R.id.common_items)).toString().contains("报表"));
        AdapterView<?> common = home.findViewById(R.id.common_items);
        List<String> names = tileNames(common);
        names.replaceAll(n -> n.replace("@", ""));
        clickItem(common, names.indexOf("报表"));
        // The report tile starts the mobile MainActivity, which starts the report list in turn;
        // both are built by hand, the second from the dispatcher's own shadow.
        android.app.Activity dispatcher = Robolectric.buildActivity(com.tortarel.JustErp.app.mobile.MainActivity.class,
                waitForStarted(com.tortarel.JustErp.app.mobile.MainActivity.class)).create().start().get();
        ReportFormsDynamicActivity reports = Robolectric.buildActivity(ReportFormsDynamicActivity.class,
                Shadows.shadowOf(dispatcher).getNextStartedActivity()).create().start().resume().get();
        GridView grid = reports.findViewById(com.tortarel.JustErp.app.mobile.R.id.report_forms_gridview);
        // Clicking the first grid item with a null view is enough for its listener, which must
        // start ReportFormsStockActivity.
        grid.performItemClick(null, 0, 0);
        Intent next = Shadows.shadowOf(reports).getNextStartedActivity();
        assertEquals(com.tortarel.JustErp.app.mobile.page.report.activity.ReportFormsStockActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void menuManageAddsAndRemovesHotMenusAndANewWmsHomeKeepsThem() throws Exception {
        AppLoginActivity login = Screens.loginScreen(server.port());
        Screens.logIn(login, "demo", "demo123");
        // WMS_SETTING_INFO is emptied before the WMS home opens, as before each WMS home opened in
        // these tests.
        JustSP.get().putString("WMS_SETTING_INFO", "");
        // shown, as Back closes the manage page only while it is visible
        android.app.Activity wms = WmsSteps.openShown(new Intent(login, com.tortarel.JustErp.app.wms.MainActivity.class));
        WmsSteps.await(wms, () -> WmsSteps.tile(wms, "拣货") != null);
        View toggler = wms.findViewById(com.tortarel.JustErp.app.wms.R.id.hot_menu_toggler);
        assertFalse(toggler.isSelected());
        toggler.performClick();
        // The hot menu toggler starts unselected and a click selects it, which brings up the entry
        // for the manage page.
        assertTrue(toggler.isSelected());
        // The manage entry is found by its NavInfo href @local_hot_menu_manage rather than by its
        // text.
        WmsSteps.find(wms, v -> v.getTag() instanceof com.tortarel.JustErp.lib.logic.model.NavInfo
                && "@local_hot_menu_manage".equals(((com.tortarel.JustErp.lib.logic.model.NavInfo) v.getTag()).getHref())).get(0).performClick();
        // The manage page's rows appear after the click, so the add button in 波次拣货's row is
        // awaited first.
        WmsSteps.await(wms, () -> inRow(wms, com.tortarel.JustErp.app.wms.R.id.add_btn, "波次拣货") != null);
        inRow(wms, com.tortarel.JustErp.app.wms.R.id.add_btn, "拣货").performClick();
        // 拣货 is added before 波次拣货, so the drag below has two entries to swap.
        inRow(wms, com.tortarel.JustErp.app.wms.R.id.add_btn, "波次拣货").performClick();
        // a drag of 拣货 behind 波次拣货, as ItemTouchHelper moves the hot grid and drops; then 拣货's own delete
        com.tortarel.JustErp.common.ui.sortrecyclerview.ItemTouchHelperAdapter grid = (com.tortarel.JustErp.common.ui.sortrecyclerview.ItemTouchHelperAdapter)
                ((androidx.recyclerview.widget.RecyclerView) inRow(wms, com.tortarel.JustErp.app.wms.R.id.delete_iv, "拣货").getParent().getParent()).getAdapter();
        // onMove(0, 1) and onDragFinished are the calls an ItemTouchHelper drag makes: the first
        // swaps the first two hot entries, the second ends the drag as a drop does.
        grid.onMove(0, 1);
        grid.onDragFinished();
        inRow(wms, com.tortarel.JustErp.app.wms.R.id.delete_iv, "拣货").performClick();
        // Back (a PDA's key) closes the manage page
        wms.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));

        // After 拣货 is removed, the hot grid shows 波次拣货 and then 菜单管理.
        assertEquals(List.of("波次拣货", "菜单管理"), hotMenu(wms));
        // The stored hot menu JSON is checked for jianhuo_pick; a second WMS home, again opened
        // with WMS_SETTING_INFO emptied, must show the same two entries in the same order.
        assertTrue(JustSP.get().getString("key_loacl_wms_hot_menu_json").contains("jianhuo_pick"));
        JustSP.get().putString("WMS_SETTING_INFO", "");
        android.app.Activity again = WmsSteps.open(new Intent(wms, com.tortarel.JustErp.app.wms.MainActivity.class));
        WmsSteps.await(again, () -> hotMenu(again).size() == 2);
        assertEquals(List.of("波次拣货", "菜单管理"), hotMenu(again));
    }

    /** The shown view ID in the menu manage page's row (the full list's or the hot grid's) that is named NAME. */
    private static View inRow(android.app.Activity activity, int id, String name) {
        // A view matches when it has the given id, is visible and its parent row's texts include
        // the name; null, not an exception, comes back when nothing matches, so callers can wait
        // on it.
        List<View> found = WmsSteps.find(activity, v -> v.getId() == id && WmsSteps.visible(v) && WmsSteps.texts((View) v.getParent()).contains(name));
        return found.isEmpty() ? null : found.get(0);
    }

    /** The names of the WMS home's hot menu tiles. */
    private static List<String> hotMenu(android.app.Activity wms) {
        // RecyclerView children exist only after a layout pass, so the activity is laid out before
        // the children are read in child order.
        WmsSteps.layOut(wms);
        androidx.recyclerview.widget.RecyclerView hot = wms.findViewById(com.tortarel.JustErp.app.wms.R.id.hot_menu_recyclerview);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < hot.getChildCount(); i++) {
            names.add(((TextView) hot.getChildAt(i).findViewById(com.tortarel.JustErp.app.wms.R.id.menu_item_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void pdaModeOfACompanyWithoutPacksOrPdaMenusOpensTheReducedHomeAndItsEntries() throws Exception {
        // basic's company has no packs or PDA menus, so the Intent pdaHome returns carries to=low
        // for the reduced home.
        Intent low = Screens.pdaHome(server.port(), "basic", "basic123");
        assertEquals("low", low.getStringExtra("to"));
        JustSP.get().putString("WMS_SETTING_INFO", "");
        android.app.Activity wms = WmsSteps.open(low);
        // The reduced home is ready once it shows the company name 简版商贸有限公司.
        WmsSteps.await(wms, () -> WmsSteps.textView(wms, "简版商贸有限公司") != null);

        WmsSteps.textView(wms, "盘点").performClick();
        // Each entry's started screen is built from the next started Intent and told apart by its
        // top_title: 商品盘点 for 盘点, 仓位商品绑定 for 上架.
        assertEquals("商品盘点", WmsSteps.text(WmsSteps.open(WmsSteps.nextStarted(wms)), R.id.top_title));
        WmsSteps.textView(wms, "上架").performClick();
        assertEquals("仓位商品绑定", WmsSteps.text(WmsSteps.open(WmsSteps.nextStarted(wms)), R.id.top_title));
    }

    /** The latest toast and the texts of the shown dialogs. */
    private static String shown(android.app.Activity activity) {
        // String.valueOf turns a missing toast into "null", so the result is never null and
        // callers can call contains() on it without a check.
        StringBuilder s = new StringBuilder(String.valueOf(ShadowToast.getTextOfLatestToast()));
        for (android.app.Dialog d : ShadowAlertDialog.getShownDialogs()) {
            // Only dialogs still showing and with a window are searched, for the message view
            // dialog_mesage_txt.
            if (d.isShowing() && d.getWindow() != null) {
                TextView t = d.getWindow().getDecorView().findViewById(R.id.dialog_mesage_txt);
                if (t != null) s.append('|').append(t.getText());
            }
        }
        return s.toString();
    }
}
