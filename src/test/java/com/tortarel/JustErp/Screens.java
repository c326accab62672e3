package com.tortarel.JustErp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.app.main.MainActivity;
import com.tortarel.JustErp.app.mobile.page.other.ui.PrintChooseActivity;
import com.tortarel.JustErp.app.mobile.page.other.ui.PrintSetActivity;
import com.tortarel.JustErp.app.mobile.page.other.ui.PrintTemplateSetActivity;
import com.tortarel.JustErp.app.main.login.ui.AppLoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What a person sees of a screen under Robolectric: its texts and a screenshot; and waiting for the app. */
final class Screens {

    private Screens() {
    }

    /**
     * The login screen that the launcher hands on to, pointed at the stand-in server the way a user does it: six
     * taps on the logo open the test mode and its host field.
     */
    static AppLoginActivity loginScreen(int port) {
        AppLoginActivity login = Robolectric.buildActivity(AppLoginActivity.class).setup().get();
        View logo = login.findViewById(R.id.login_activity_image_logo);
        for (int i = 0; i < 6; i++) {
            logo.performClick();
        }
        ((EditText) login.findViewById(R.id.login_ip)).setText("http://127.0.0.1:" + port);
        return login;
    }

    /** Logs the user in on the login screen and returns the Intent of the screen it hands on to. */
    static Intent logIn(AppLoginActivity login, String user, String password) throws InterruptedException {
        ((EditText) login.findViewById(R.id.login_activity_edit_username)).setText(user);
        ((EditText) login.findViewById(R.id.login_activity_edit_password)).setText(password);
        login.findViewById(R.id.privacy_cb).performClick();
        login.findViewById(R.id.login_btn).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = Shadows.shadowOf(login).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Logs the user in on the stand-in server and opens the home screen the login hands on to. */
    static MainActivity home(int port, String user, String password) throws InterruptedException {
        return Robolectric.buildActivity(MainActivity.class, logIn(loginScreen(port), user, password)).create().start().resume().get();
    }

    /** The question the home screen asks after the login. */
    static final String PDA_QUESTION = "是否开启手持PDA模式？";

    /** Logs the user in, answers the home screen's question whether this is a PDA (PDA_QUESTION) yes and returns the Intent of the WMS home it starts. */
    static Intent pdaHome(int port, String user, String password) throws InterruptedException {
        home(port, user, password);
        waitFor(() -> dialogWith(PDA_QUESTION) != null);
        dialogWith(PDA_QUESTION).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        return waitForStarted(com.tortarel.JustErp.app.wms.MainActivity.class);
    }

    /** The alert dialog on screen that shows this message (null when none does). */
    static android.app.AlertDialog dialogWith(String message) {
        for (android.app.Dialog d : org.robolectric.shadows.ShadowAlertDialog.getShownDialogs()) {
            if (d instanceof android.app.AlertDialog && d.isShowing()
                    && message.equals(String.valueOf(Shadows.shadowOf((android.app.AlertDialog) d).getMessage()))) {
                return (android.app.AlertDialog) d;
            }
        }
        return null;
    }

    /** Waits until the app starts this screen, and returns the Intent that starts it. */
    static Intent waitForStarted(Class<?> screen) throws InterruptedException {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * In 打印设置 (opened by PRINT_SET): 打印方式 蓝牙打印(新), then in 打印条码模版设置 the row of the label type STYPE, where
     * 纸张, 模板, 品牌 and 型号 are each chosen (CHOICES, in that order) in the list its cell opens; returns the row's texts then.
     */
    static List<String> choosePrintSettings(Intent printSet, String stype, String... choices) throws InterruptedException {
        Activity set = Robolectric.buildActivity(PrintSetActivity.class, printSet).create().start().resume().get();
        set.findViewById(R.id.layout_print_style).performClick();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_blue_new).performClick();
        set.findViewById(R.id.print_template_setting).performClick();
        ActivityController<PrintTemplateSetActivity> rows = Robolectric.buildActivity(PrintTemplateSetActivity.class, waitForStarted(PrintTemplateSetActivity.class)).create().start().resume();
        RecyclerView list = rows.get().findViewById(R.id.mRecycleView);
        int at = 0;
        while (!stype.equals(rows.get().mAdapter.getDataByPosition(at).getStype())) at++;
        int[] cells = {R.id.layout_page_size, R.id.layout_template, R.id.layout_brand, R.id.layout_model};
        for (int i = 0; i < cells.length; i++) {
            list.scrollToPosition(at);
            WmsSteps.layOut(rows.get());
            list.getLayoutManager().findViewByPosition(at).findViewById(cells[i]).performClick();
            Activity chooser = Robolectric.buildActivity(PrintChooseActivity.class, waitForStarted(PrintChooseActivity.class)).create().start().resume().get();
            String choice = choices[i];
            waitFor(() -> WmsSteps.row(chooser, choice) != null);
            WmsSteps.row(chooser, choice).performClick();
            rows.pause().resume();
        }
        WmsSteps.layOut(rows.get());
        return WmsSteps.texts(list.getLayoutManager().findViewByPosition(at));
    }

    /** Logs the user in and shows the home screen's Mine tab (tab 4). */
    static MainActivity mineTab(int port, String user, String password) throws InterruptedException {
        MainActivity home = home(port, user, password);
        home.changeBottomSelectIndex(4);
        waitFor(() -> home.mineFragment != null && home.mineFragment.getView() != null);
        return home;
    }

    /** The texts of the shown TextViews (buttons and edit fields included), top to bottom, the window laid out first. */
    static List<String> texts(Activity activity) {
        WmsSteps.layOut(activity);
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the window into target/screenshots/NAME.png and returns the file. */
    static File screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screenshots");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Runs the main looper one task at a time, its clock going on to each task's time, until the condition holds:
     * the app's HTTP calls answer on their own threads, some screens hand on after a delay, and a loading dialog's
     * spinner never ends, so the looper is never idle. Before each look the shown (resumed) screens are laid out at
     * the phone's size, as the phone draws them: a list makes its rows there, and a row that can't be made fails, as does
     * a list with rows and no room for one.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 15000;
        layOutShown();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            if (looper.getNextScheduledTaskTime().toMillis() > 0) {
                looper.runOneTask();
            }
            Thread.sleep(5);
            layOutShown();
        }
    }

    private static void layOutShown() {
        for (Activity activity : List.copyOf(((TestJstApp) RuntimeEnvironment.getApplication()).shown)) {
            WmsSteps.layOut(activity);
        }
    }
}
