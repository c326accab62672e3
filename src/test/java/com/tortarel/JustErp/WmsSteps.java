package com.tortarel.JustErp;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.main.login.ui.AppLoginActivity;
import com.tortarel.JustErp.lib.logic.model.NavInfo;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import erpserver.ErpStubServer;

/** Shared steps of the WMS tests (part 1): the WMS home after login, its menu tiles, scans, and a look at the server. */
final class WmsSteps {

    private WmsSteps() {
    }

    /** Logs in as demo and opens the WMS home (what /wms/main opens); returns it with its menu shown. */
    static Activity wmsHome(ErpStubServer server) throws Exception {
        AppLoginActivity login = Screens.loginScreen(server.port());
        Screens.logIn(login, "demo", "demo123");
        // The home draws a stored config only once its window is attached, which these screens' windows are not
        // (see open); without one it asks the server. JustSP outlives a test, so an earlier test's copy is dropped.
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
        layOut(activity);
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

    /** A layout pass of the window at the display's width (lists add their rows in it). */
    static void layOut(Activity activity) {
        View root = activity.getWindow().getDecorView();
        if (root.isLayoutRequested() || root.getWidth() == 0) {
            int width = activity.getResources().getDisplayMetrics().widthPixels;
            // Tall, so that every row of a long menu or list is laid out.
            int height = 6000;
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, width, height);
        }
    }

    static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        List<View> found = new ArrayList<>();
        collect(root, v -> v instanceof TextView && visible(v), found);
        for (View v : found) texts.add(((TextView) v).getText().toString());
        return texts;
    }

    static List<View> find(Activity activity, Predicate<View> test) {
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
        layOut(activity);
        List<View> found = find(activity, v -> v instanceof TextView && visible(v)
                && ((TextView) v).getText() != null && ((TextView) v).getText().toString().contains(part));
        return found.isEmpty() ? null : (TextView) found.get(0);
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

    /** The list row (a RecyclerView's or ListView's child) that shows this text. */
    static View row(Activity activity, String part) {
        View view = textView(activity, part);
        while (view != null && !(view.getParent() instanceof androidx.recyclerview.widget.RecyclerView
                || view.getParent() instanceof android.widget.AbsListView)) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view;
    }

    /** One aspx form call to the stand-in server, as the app sends it; returns its ReturnValue. */
    static Object rpc(ErpStubServer server, String page, String method, Object... args) throws Exception {
        JSONObject callback = new JSONObject();
        callback.put("Method", method);
        callback.put("Args", args);
        String body = "__CALLBACKPARAM=" + URLEncoder.encode(callback.toJSONString(), "UTF-8");
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + page + "?mettd=" + method).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = http.getInputStream()) {
            JSONObject reply = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            if (!reply.getBooleanValue("IsSuccess")) {
                throw new AssertionError(page + " " + method + ": " + reply.getString("Message"));
            }
            return reply.get("ReturnValue");
        }
    }
}
