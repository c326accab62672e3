package com.tortarel.JustErp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.main.login.ui.AppLoginActivity;
import com.tortarel.JustErp.app.wms.JstWdaListViewComActivity;
import com.tortarel.JustErp.lib.logic.model.NavInfo;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import erpserver.ErpStubServer;

/** Shared steps of the WMS tests: the WMS home after login, its menu tiles, scans, messages, and a look at the server. */
final class WmsSteps {

    private WmsSteps() {
    }

    /** Logs in as demo and opens the WMS home (what /wms/main opens); returns it with its menu shown. */
    static Activity wmsHome(ErpStubServer server) throws Exception {
        return wmsHome(server, "demo", "demo123");
    }

    static Activity wmsHome(ErpStubServer server, String user, String password) throws Exception {
        AppLoginActivity login = Screens.loginScreen(server.port());
        Screens.logIn(login, user, password);
        return wmsHomeAfter(login);
    }

    /**
     * Logs in, opens the home screen the login hands on to, which asks the user's menu and action rights and its configuration (then asks
     * whether this is a PDA), and once these are in, the WMS home, once it has the answer whether the user may enter purchase prices.
     */
    static Activity wmsHomeWithRights(ErpStubServer server, String user, String password) throws Exception {
        AppLoginActivity login = Screens.loginScreen(server.port());
        Robolectric.buildActivity(com.tortarel.JustErp.app.main.MainActivity.class, Screens.logIn(login, user, password)).create().start().resume();
        // A flag is stored when it reads the same under either default.
        Screens.waitFor(() -> !JustSP.get("Just_Acton_Role").getString("action_role", "").isEmpty()
                && JustSP.get("Just_Role_Menu").getBoolean("ptspzl", false) == JustSP.get("Just_Role_Menu").getBoolean("ptspzl", true)
                && dialogText().contains("是否开启手持PDA模式？"));
        Activity home = wmsHomeAfter(login);
        await(home, () -> JustSP.get().getBoolean("key_incount_price_remote", false) == JustSP.get().getBoolean("key_incount_price_remote", true));
        return home;
    }

    static Activity wmsHomeAfter(AppLoginActivity login) throws Exception {
        // The home draws a stored config only once its window is attached, which these screens' windows are not
        // (see open); without one it asks the server. The copy the home screen of wmsHomeWithRights stored is dropped.
        JustSP.get().putString("WMS_SETTING_INFO", "");
        Activity home = open(new Intent(login, com.tortarel.JustErp.app.wms.MainActivity.class));
        await(home, () -> tile(home, "拣货") != null);
        return home;
    }

    /** Screens.waitFor, and on a time-out what the screen shows and the last toast. */
    static void await(Activity activity, java.util.function.BooleanSupplier condition) throws InterruptedException {
        try {
            Screens.waitFor(condition);
        } catch (AssertionError e) {
            StringBuilder lists = new StringBuilder();
            for (View v : find(activity, v -> v instanceof androidx.recyclerview.widget.RecyclerView)) {
                androidx.recyclerview.widget.RecyclerView rv = (androidx.recyclerview.widget.RecyclerView) v;
                lists.append(" list ").append(activity.getResources().getResourceEntryName(rv.getId())).append(" items ")
                        .append(rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount()).append(" children ").append(rv.getChildCount())
                        .append(" shown ").append(rv.isShown()).append(" h ").append(rv.getHeight());
            }
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            throw new AssertionError(e.getMessage() + " on " + activity.getClass().getSimpleName() + ", showing "
                    + Screens.texts(activity) + ", last toast " + ShadowToast.getTextOfLatestToast() + lists
                    + (dialog != null && dialog.isShowing() && dialog.getWindow() != null ? ", dialog " + texts(dialog.getWindow().getDecorView()) : ""), e);
        }
    }

    /** The menu tile (menu_item_layout, its tag the NavInfo) that shows this text. */
    static View tile(Activity activity, String text) {
        List<View> found = find(activity, v -> v.getId() == com.tortarel.JustErp.app.wms.R.id.menu_item_layout
                && v.getTag() instanceof NavInfo && text.equals(((NavInfo) v.getTag()).getText()));
        return found.isEmpty() ? null : found.get(0);
    }

    /** Clicks the tile and returns the Intent of the screen it opens. */
    static Intent clickTile(Activity activity, String text) throws InterruptedException {
        await(activity, () -> tile(activity, text) != null);
        tile(activity, text).performClick();
        return nextStarted(activity);
    }

    /** Logs in as demo, opens the WMS home, taps the tile TILE and in its menu ENTRY, which starts SCREEN; returns it opened. */
    static Activity menuScreen(ErpStubServer server, String tile, String entry, Class<? extends Activity> screen) throws Exception {
        Intent intent = clickTile(open(clickTile(wmsHome(server), tile)), entry);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(intent);
    }

    static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        await(activity, () -> (next[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // Not setup(): its visible() runs the looper until it is idle, which a loading spinner that
        // animates without end never is. The window is laid out by layOut instead.
        return Robolectric.buildActivity(type, intent).create().start().resume().get();
    }

    /** Types the text into the field and presses Enter, as a scanner does. */
    static void scan(EditText field, String text) {
        field.requestFocus();
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /**
     * A layout pass of the window at the display's size, a phone's (robolectric.properties): lists add their rows in it,
     * and a shown list with rows in its adapter fails when it has no room for one.
     */
    static void layOut(Activity activity) {
        View root = activity.getWindow().getDecorView();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        if (root.isLayoutRequested() || root.getWidth() != width || root.getHeight() != height) {
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, width, height);
            List<View> lists = new ArrayList<>();
            collect(root, v -> rows(v) > 0 && visible(v), lists);
            for (View list : lists) {
                ViewGroup group = (ViewGroup) list;
                // a row's height, or a third of the window where the first row (or the list's header) is taller than that
                if (group.getChildCount() == 0 || list.getHeight() < Math.min(group.getChildAt(0).getHeight(), height / 3)) {
                    throw new AssertionError(activity.getClass().getSimpleName() + ": no room for a row in " + list + ", "
                            + rows(list) + " in its adapter, " + group.getChildCount() + " laid out");
                }
            }
        }
    }

    /** The rows in the adapter of a list view (RecyclerView, ListView, GridView, ExpandableListView), 0 for other views. */
    private static int rows(View view) {
        if (view instanceof androidx.recyclerview.widget.RecyclerView) {
            androidx.recyclerview.widget.RecyclerView.Adapter<?> adapter = ((androidx.recyclerview.widget.RecyclerView) view).getAdapter();
            return adapter == null ? 0 : adapter.getItemCount();
        }
        if (view instanceof android.widget.AbsListView) {
            android.widget.ListAdapter adapter = ((android.widget.AbsListView) view).getAdapter();
            return adapter == null ? 0 : adapter.getCount();
        }
        return 0;
    }

    static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        List<View> found = new ArrayList<>();
        collect(root, v -> v instanceof TextView && visible(v), found);
        for (View v : found) texts.add(((TextView) v).getText().toString());
        return texts;
    }

    /** Logs in, opens 拣货 › 波次拣货 and its pick-and-seed wave 60401, whose pick screen shows its first line, TS001-RED-L. */
    static Activity pickOfWave60401(ErpStubServer server, String user, String password) throws Exception {
        Activity list = open(clickTile(open(clickTile(wmsHome(server, user, password), "拣货")), "波次拣货"));
        await(list, () -> row(list, "多件 2单 4件") != null);
        row(list, "多件 2单 4件").performClick();
        Activity pick = open(nextStarted(list));
        await(pick, () -> text(pick, com.tortarel.JustErp.app.wms.R.id.tv_pick_sku).contains("TS001-RED-L"));
        return pick;
    }

    /** Taps the pick screen's top-right icon and returns its menu's shown entry that reads WORD (null when none does), the menu laid out at its size. */
    static TextView pickMenuEntry(Activity pick, String word) {
        pick.findViewById(com.tortarel.JustErp.app.wms.R.id.iv_pick_menu).performClick();
        android.widget.PopupWindow pop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View menu = pop.getContentView();
        menu.measure(View.MeasureSpec.makeMeasureSpec(pop.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(pop.getHeight(), View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, pop.getWidth(), pop.getHeight());
        List<View> found = new ArrayList<>();
        collect(menu, v -> v instanceof TextView && visible(v) && v.getWidth() > 0 && word.equals(((TextView) v).getText().toString()), found);
        return found.isEmpty() ? null : (TextView) found.get(0);
    }

    /** The views of the screen, laid out first, that pass the test. */
    static List<View> find(Activity activity, Predicate<View> test) {
        layOut(activity);
        List<View> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), test, found);
        return found;
    }

    private static void collect(View view, Predicate<View> test, List<View> found) {
        if (test.test(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), test, found);
            }
        }
    }

    /** The shown TextView whose text contains this part. */
    static TextView textView(Activity activity, String part) {
        List<View> found = find(activity, v -> v instanceof TextView && visible(v)
                && ((TextView) v).getText() != null && ((TextView) v).getText().toString().contains(part));
        return found.isEmpty() ? null : (TextView) found.get(0);
    }

    /** The shown control under ROOT that reads WORD: the text itself where it takes taps, else the layout around it that does (null when none shows). */
    static View control(View root, String word) {
        List<View> found = new ArrayList<>();
        collect(root, v -> v instanceof TextView && visible(v) && word.equals(((TextView) v).getText().toString()), found);
        View control = found.isEmpty() ? null : found.get(0);
        while (control != null && !control.isClickable()) control = control.getParent() instanceof View ? (View) control.getParent() : null;
        return control;
    }

    /** The screen's shown control that reads WORD, the screen laid out first. */
    static View control(Activity activity, String word) {
        layOut(activity);
        return control(activity.getWindow().getDecorView(), word);
    }

    /** Chooses the search screen's type from its type pop-up. */
    static void chooseType(Activity search, String type) {
        search.findViewById(com.tortarel.JustErp.app.wms.R.id.layout_keytype_select).performClick();
        android.widget.PopupWindow pop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = pop.getContentView();
        content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.AT_MOST));
        content.layout(0, 0, 1080, content.getMeasuredHeight());
        popRow(content, type).performClick();
    }

    /** The pop-up's list row that shows this text. */
    private static View popRow(View view, String text) {
        if (view.getParent() instanceof androidx.recyclerview.widget.RecyclerView && texts(view).contains(text)) return view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = popRow(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The texts of the dialog on screen ("" when none shows). */
    static String dialogText() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.getWindow() != null ? String.join(" ", texts(dialog.getWindow().getDecorView())) : "";
    }

    /** The app shows this message: in a toast or in the dialog on screen. */
    static boolean told(String message) {
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        return (toast != null && toast.toString().contains(message)) || dialogText().contains(message);
    }

    /** Closes the dialog on screen, as its confirm button does. */
    static void dismissDialog() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null) dialog.dismiss();
    }

    /** Visible, it and its parents (the window need not be attached, unlike isShown). */
    static boolean visible(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getVisibility() != View.VISIBLE) return false;
        }
        return true;
    }

    /** The list row (a RecyclerView's or ListView's child) that shows this text; out of view, the shown lists are scrolled to their last row first. */
    static View row(Activity activity, String part) {
        View view = textView(activity, part);
        if (view == null) {
            for (View list : find(activity, v -> rows(v) > 0 && visible(v))) {
                if (list instanceof androidx.recyclerview.widget.RecyclerView) {
                    ((androidx.recyclerview.widget.RecyclerView) list).scrollToPosition(rows(list) - 1);
                } else {
                    ((android.widget.AbsListView) list).setSelection(rows(list) - 1);
                }
            }
            view = textView(activity, part);
        }
        while (view != null && !(view.getParent() instanceof androidx.recyclerview.widget.RecyclerView
                || view.getParent() instanceof android.widget.AbsListView)) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view;
    }

    /** Logs in as demo, opens the WMS home, taps the tile CODE (and in its sub-menu the tile CHILD); returns the Intent it starts. */
    static Intent menu(ErpStubServer server, String code, String child) throws Exception {
        return menu(server, "demo", "demo123", code, child);
    }

    /** Logs in as USER, opens the WMS home, taps the tile CODE (and in its sub-menu the tile CHILD); returns the Intent it starts. */
    static Intent menu(ErpStubServer server, String user, String password, String code, String child) throws Exception {
        AppLoginActivity login = Screens.loginScreen(server.port());
        Screens.logIn(login, user, password);
        // With a cached config the WMS home fills its menu from a runnable posted to its window, which is never attached
        // here (a loading spinner keeps Robolectric from showing it); without one it asks the server (GetAppConfig).
        JustSP.get().putString("WMS_SETTING_INFO", "");
        Activity home = Robolectric.buildActivity(com.tortarel.JustErp.app.wms.MainActivity.class).create().start().resume().get();
        Intent next = click(home, code);
        if (child == null) {
            return next;
        }
        assertEquals(JstWdaListViewComActivity.class.getName(), next.getComponent().getClassName());
        Activity sub = Robolectric.buildActivity(JstWdaListViewComActivity.class, next).create().start().resume().get();
        return click(sub, child);
    }

    /** Logs in as demo, opens the WMS home with its window shown, taps the tile CODE (and in its sub-menu the tile CHILD); returns the Intent it starts. */
    static Intent menuShown(ErpStubServer server, String code, String child) throws Exception {
        return menuShown(server, "demo", "demo123", code, child);
    }

    static Intent menuShown(ErpStubServer server, String user, String password, String code, String child) throws Exception {
        AppLoginActivity login = Screens.loginScreen(server.port());
        Screens.logIn(login, user, password);
        Activity home = openShown(new Intent(RuntimeEnvironment.getApplication(), com.tortarel.JustErp.app.wms.MainActivity.class));
        Intent next = click(home, code);
        if (child == null) {
            return next;
        }
        assertEquals(JstWdaListViewComActivity.class.getName(), next.getComponent().getClassName());
        Activity sub = openShown(next);
        return click(sub, child);
    }

    /** Waits for the menu tile of CODE, taps it and returns the Intent that the tap starts. */
    static Intent click(Activity activity, String code) throws Exception {
        View[] tile = new View[1];
        Screens.waitFor(() -> {
            layOutTall(activity);
            return (tile[0] = find(activity.getWindow().getDecorView(), code)) != null;
        });
        if (tile[0].hasOnClickListeners()) {
            tile[0].performClick();
        } else {
            // the menu layouts name gotoInfo(View) as the tile's onClick
            activity.getClass().getMethod("gotoInfo", View.class).invoke(activity, tile[0]);
        }
        return nextStarted(activity);
    }

    /** The menu tile (its tag the NavInfo) whose href is CODE. */
    static View find(View view, String code) {
        if (view.getTag() instanceof NavInfo && code.equals(((NavInfo) view.getTag()).getHref())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), code);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A layout pass of the window at 480 x 8000, every time: tall, so that every tile of the long WMS menu is laid out. */
    static void layOutTall(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 8000);
    }

    /**
     * Builds the screen of INTENT and shows its window as ActivityController.visible() does, but without running the
     * looper to idle: the screens' loading spinners never let it idle.
     */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T openShown(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).create().start().resume().get();
        ReflectionHelpers.setField(activity, "mDecor", activity.getWindow().getDecorView());
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "makeVisible");
        return activity;
    }

    /** The workload entry screen of the type NAME (工作量补入 -> type), keyed by the number kind whose row ROW is. */
    static Activity workloadEntry(ErpStubServer server, String name, int row) throws Exception {
        Activity types = openShown(menuShown(server, "gongzuoliangburu", null));
        androidx.recyclerview.widget.RecyclerView grid = types.findViewById(com.tortarel.JustErp.app.wms.R.id.lv_work_add_type);
        View[] cell = new View[1];
        Screens.waitFor(() -> {
            layOutTall(types);
            for (int i = 0; i < grid.getChildCount(); i++) {
                if (allTexts(grid.getChildAt(i)).contains(name)) cell[0] = grid.getChildAt(i).findViewById(com.tortarel.JustErp.app.wms.R.id.layout_work_add_type);
            }
            return cell[0] != null;
        });
        cell[0].performClick();
        Activity list = openShown(nextStarted(types));
        Screens.waitFor(() -> list.findViewById(row).getVisibility() == View.VISIBLE);
        list.findViewById(row).performClick();
        return openShown(nextStarted(list));
    }

    /**
     * Opens SCREEN's settings from its top bar, taps TOGGLE inside the row ROW (which must be shown), goes back and hands the
     * settings screen's result to SCREEN.
     */
    static void switchInSettings(Activity screen, int row, int toggle) throws Exception {
        switchInSettings(screen, com.tortarel.JustErp.app.wms.R.id.top_right_setting, row, toggle);
    }

    /** switchInSettings for a screen whose settings open from its button BUTTON. */
    static void switchInSettings(Activity screen, int button, int row, int toggle) throws Exception {
        screen.findViewById(button).performClick();
        Intent asked = nextStarted(screen);
        Activity settings = open(asked);
        View shown = settings.findViewById(row);
        assertTrue(visible(shown));
        shown.findViewById(toggle).performClick();
        settings.findViewById(com.tortarel.JustErp.app.wms.R.id.top_back_btn).performClick();
        Shadows.shadowOf(screen).receiveResult(asked, Shadows.shadowOf(settings).getResultCode(), Shadows.shadowOf(settings).getResultIntent());
    }

    /** Types TEXT into the edit field ID and presses Enter, the way the handheld scanner hands in a code. */
    static void scan(Activity activity, int id, String text) {
        EditText edit = activity.findViewById(id);
        edit.setText(text);
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** Scans goods, quantity and bin into a put-away screen's fields, letting each settle before the next. */
    static void putAway(Activity screen, String goods, String qty, String bin) throws InterruptedException {
        scan(screen, com.tortarel.JustErp.app.wms.R.id.on_shelves_no_edit, goods);
        settle();
        scan(screen, com.tortarel.JustErp.app.wms.R.id.on_shelves_num_edit, qty);
        settle();
        scan(screen, com.tortarel.JustErp.app.wms.R.id.on_shelves_in_edit, bin);
    }

    static void settle() throws InterruptedException {
        long until = System.currentTimeMillis() + 1500;
        Screens.waitFor(() -> System.currentTimeMillis() > until);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String text(Activity activity, int id) {
        layOut(activity);
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits for the confirm dialog on top and presses its positive button (the screens' "确认"). */
    static void confirmDialog() throws InterruptedException {
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The message of the error dialog on top (ErrorInfoUtil's dialog_mesage_txt). */
    static String errorShown() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        TextView text = dialog.findViewById(com.tortarel.JustErp.app.wms.R.id.dialog_mesage_txt);
        return text == null ? null : text.getText().toString();
    }

    /** Waits until the app shows MESSAGE (a part of it), as a toast or in a dialog. */
    static void waitForMessage(String message) throws Exception {
        Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains(message)
                || ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && allTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(message));
    }

    /** Waits until the app shows MESSAGE, as the whole toast or in a dialog. */
    static void waitForWholeMessage(String message) throws Exception {
        Screens.waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast())
                || ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && allTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(message));
    }

    /** Waits for the confirm dialog that asks QUESTION and confirms it. */
    static void confirm(String question) throws Exception {
        waitForWholeMessage(question);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** The texts of VIEW and of all views below it, shown or not. */
    static String allTexts(View view) {
        StringBuilder b = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() : "");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                b.append(' ').append(allTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return b.toString();
    }

    /** Asks the stand-in server a webapi call with DATA (JSON) and returns its data (or its msg when it fails). */
    static String api(ErpStubServer server, String path, String data) {
        JSONObject answer = ServerTestBase.post(server, path, "{\"data\":" + data + "}");
        return answer.getIntValue("code") == 0 ? answer.getString("data") : answer.getString("msg");
    }

    /** The quantity of SKU at the location (bin, box or staging area) as the server's CheckBin shows it. */
    static BigDecimal stock(ErpStubServer server, String location, String sku) throws Exception {
        JSONObject bin = (JSONObject) ServerTestBase.aspx(server, "/app/wms/Pack/ItemCount.aspx", "CheckBin", location);
        for (Object row : bin.getJSONArray("items")) {
            if (sku.equals(((JSONObject) row).getString("sku_id"))) {
                return ((JSONObject) row).getBigDecimal("qty");
            }
        }
        return BigDecimal.ZERO;
    }

    static BigDecimal stockOrZero(ErpStubServer server, String location, String sku) {
        try {
            return stock(server, location, sku);
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }

    /** The operation log lines of this TYPE that the server's work-log query (/webapi/WmsApi/WorkLog/GetWorkLog) shows. */
    static JSONArray workLog(ErpStubServer server, String type) throws Exception {
        String body = new JSONObject().fluentPut("data", new JSONObject().fluentPut("Types", new JSONArray(List.of(type))).fluentPut("PageSize", 50)).toJSONString();
        Object data = ServerTestBase.post(server, "/webapi/WmsApi/WorkLog/GetWorkLog", body).get("data");
        return data instanceof JSONArray ? (JSONArray) data : ((JSONObject) data).getJSONArray(((JSONObject) data).containsKey("data") ? "data" : "list");
    }

    /** Whether the server ships the order of this waybill (its PdaSend succeeds). */
    static boolean shipped(ErpStubServer server, String waybill) {
        try {
            ServerTestBase.aspx(server, "/app/wms/send/send.aspx", "PdaSend", waybill);
            return true;
        } catch (Exception | AssertionError e) {
            return false;
        }
    }

    /** The picked quantity of a SKU in a wave. */
    static int pickedQty(ErpStubServer server, String waveId, String skuId) {
        for (Object o : ((JSONObject) ServerTestBase.aspx(server, "/app/wms/wave/pickwave.aspx", "LoadWaveSkus", waveId)).getJSONArray("WaveSkuInfos")) {
            if (skuId.equals(((JSONObject) o).getString("SkuId"))) return ((JSONObject) o).getIntValue("PickedQty");
        }
        return -1;
    }

    /** The stock of a SKU on a bin (or box or staging area), as a bin check shows it. */
    static int binQty(ErpStubServer server, String bin, String skuId) {
        JSONObject info = (JSONObject) ServerTestBase.aspx(server, "/app/wms/Pack/ItemCount.aspx", "CheckBin", bin);
        for (Object o : info.getJSONArray("items")) {
            if (skuId.equals(((JSONObject) o).getString("sku_id"))) return ((JSONObject) o).getIntValue("qty");
        }
        return 0;
    }
}
