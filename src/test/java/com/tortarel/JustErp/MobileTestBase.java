package com.tortarel.JustErp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.main.login.ui.AppLoginActivity;
import com.tortarel.JustErp.app.mobile.page.skulist.SkuInfoNewV2Activity;
import com.tortarel.JustErp.app.mobile.page.skulist.SkuListNewV2Activity;
import com.tortarel.JustErp.lib.small.RouterUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TestName;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.List;

/** The steps the mobile ERP tests share: the stand-in server, the login, the ERP tab's route, what a screen shows. */
abstract class MobileTestBase extends ServerTestBase {

    /** The user a test, or every test of a class, logs in as; demo where none is named. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.METHOD, ElementType.TYPE})
    @interface LogInAs {
        String user();

        String password();
    }

    AppLoginActivity login;
    /** The screen the login hands on to: the home screen. */
    Intent home;
    @Rule
    public final TestName test = new TestName();

    @Before
    public void logInAsTheTestsUser() throws Exception {
        LogInAs as = getClass().getMethod(test.getMethodName()).getAnnotation(LogInAs.class);
        if (as == null) as = getClass().getAnnotation(LogInAs.class);
        login = Screens.loginScreen(server.port());
        home = Screens.logIn(login, as == null ? "demo" : as.user(), as == null ? "demo123" : as.password());
    }

    /** The Intent the ERP/Work tile opens for its url, as ErpFragment hands it to RouterUtil. */
    Intent route(String path) {
        RouterUtil.startActivity(login, path);
        return Shadows.shadowOf(login).getNextStartedActivity();
    }

    /** The screen the dispatcher /mobile/main?from=URL opens for an ERP tile url. */
    Intent dispatch(String erpUrl) {
        Intent main = route("/mobile/main?from=" + erpUrl);
        Activity dispatcher = Robolectric.buildActivity(com.tortarel.JustErp.app.mobile.MainActivity.class, main).create().start().get();
        return Shadows.shadowOf(dispatcher).getNextStartedActivity();
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).create().start().resume().get();
    }

    /** The goods list's search for one goods code, and the card its one row opens, once the card shows the goods' name. */
    static SkuInfoNewV2Activity goodsCard(SkuListNewV2Activity list, String skuId, String name) throws InterruptedException {
        ListView rows = list.findViewById(R.id.sku_list_listview);
        EditText input = list.findViewById(R.id.ed_input);
        input.setText(skuId);
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Screens.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        rows.performItemClick(null, 0, 0);
        Intent[] card = new Intent[1];
        Screens.waitFor(() -> (card[0] = Shadows.shadowOf(list).getNextStartedActivity()) != null);
        assertEquals(SkuInfoNewV2Activity.class.getName(), card[0].getComponent().getClassName());
        SkuInfoNewV2Activity info = open(SkuInfoNewV2Activity.class, card[0]);
        Screens.waitFor(() -> texts(info).contains(name));
        return info;
    }

    /** The texts of the last shown dialog's views. */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || dialog.getWindow() == null) return "";
        List<String> texts = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), texts);
        return String.join(" ", texts);
    }

    static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** The texts of the screen, laid out at the phone's size first (lists make their rows in layout). */
    static String texts(Activity activity) {
        return String.join(" ", Screens.texts(activity));
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) texts.add(String.valueOf(((TextView) view).getText()));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** A webapi call's answer as the server gives it, asked directly as the app's webapi calls send it: {"data":DATA}. */
    JSONObject api(String path, String data) {
        return post(server, path, "{\"data\":" + data + "}");
    }
}
