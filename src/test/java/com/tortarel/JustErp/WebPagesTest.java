/*
 * Drives the in-app web pages against the test server. Each test logs in to the Mine tab through
 * Screens.mineTab, taps a button or link, takes the intent that screen started and builds that
 * activity with Robolectric, then finds the platform WebView inside its window. The page's script
 * is played by calling the object registered as the "android" JavaScript interface directly
 * through reflection. Outcomes are read from the shadow WebView's loaded URLs and goBack count,
 * from toasts and from started intents. No state is shared between tests; each builds its own
 * screens.
 */
package com.tortarel.JustErp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortarel.JustErp.app.main.MainActivity;
import com.tortarel.JustErp.app.webinfo.JstWebViewActivity;
import com.tortarel.JustErp.lib.logic.activity.CaptureActivity;
import com.tortarel.JustErp.lib.logic.service.ServicesPrint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

/**
 * The in-app web pages: the H5 host (/web/main?url=...) with its JavaScript bridge, and the light web view of the
 * agreements, both opened from the Mine tab.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebPagesTest extends ServerTestBase {

    /**
     * Polls until the given screen has started an activity; the one-element array lets the lambda
     * keep what it found, since a captured local can't be reassigned. Robolectric's
     * getNextStartedActivity takes the intent off its list, so a later call sees the one after it.
     */
    private static Intent nextStarted(Activity from) throws InterruptedException {
        Intent[] next = new Intent[1];
        Screens.waitFor(() -> (next[0] = Shadows.shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The platform WebView that shows the page (the X5 view hosts one when its own engine is absent). */
    private static android.webkit.WebView webView(View view) {
        // Depth-first search: the view itself if it is a WebView, else the first match among its
        // children in order, else null; a decor view holding the X5 view that hosts a platform
        // WebView yields that inner WebView.
        if (view instanceof android.webkit.WebView) return (android.webkit.WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.webkit.WebView w = webView(((ViewGroup) view).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    /** What the page's script does: android._do(command, callback, a0, a1, a2). */
    private static void jsDo(Object bridge, String command, String callback, String a0) throws Exception {
        // _do takes five strings and is found by name with getMethod, so it must be public; a1 and
        // a2 go in empty because these tests use only a0. A throw inside the bridge reaches the
        // test wrapped in InvocationTargetException.
        Method m = bridge.getClass().getMethod("_do", String.class, String.class, String.class, String.class, String.class);
        m.invoke(bridge, command, callback, a0, "", "");
    }

    @Test
    public void aboutPageLoadsFromTheServerAndItsBridgeSetsTitleAndScans() throws Exception {
        MainActivity home = Screens.mineTab(server.port(), "demo", "demo123");
        home.findViewById(R.id.btn_personal_about).performClick();
        Intent intent = nextStarted(home);
        assertEquals(com.tortarel.JustErp.app.webinfo.x5.MainActivity.class.getName(), intent.getComponent().getClassName());

        com.tortarel.JustErp.app.webinfo.x5.MainActivity web = Robolectric
                .buildActivity(com.tortarel.JustErp.app.webinfo.x5.MainActivity.class, intent).create().start().resume().get();
        android.webkit.WebView view = webView(web.getWindow().getDecorView());
        assertNotNull(view);
        ShadowWebView shadow = Shadows.shadowOf(view);
        // The about page is built from the test server's host and port, with fixed from and
        // version query parameters.
        assertEquals("http://127.0.0.1:" + server.port() + "/mobile/about.aspx?from=Android&version=3.0.7", shadow.getLastLoadedUrl());

        Object bridge = shadow.getJavascriptInterface("android");
        jsDo(bridge, "title", "", "关于本应用");
        TextView title = web.findViewById(R.id.title);
        Screens.waitFor(() -> "关于本应用".equals(title.getText().toString()));

        jsDo(bridge, "scan", "onScan", "");
        Intent scan = nextStarted(web);
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // The result carries back the jsFun the scan request was started with, so the script
        // callback named onScan is the one called; the scanned text appears as value in the
        // javascript: URL checked next.
        Intent result = new Intent().putExtra("text", "6901234567892").putExtra("jsFun", scan.getStringExtra("jsFun"));
        Shadows.shadowOf(web).receiveResult(scan, 7, result);
        assertEquals("javascript:app.callback('onScan', {err_code:0,err_message:\"\",value:\"6901234567892\"});", shadow.getLastLoadedUrl());
    }

    @Test
    public void printCommandWithoutAPortIsRefused() throws Exception {
        MainActivity home = Screens.mineTab(server.port(), "demo", "demo123");
        home.findViewById(R.id.btn_personal_about).performClick();
        com.tortarel.JustErp.app.webinfo.x5.MainActivity web = Robolectric
                .buildActivity(com.tortarel.JustErp.app.webinfo.x5.MainActivity.class, nextStarted(home)).create().start().resume().get();
        Object bridge = Shadows.shadowOf(webView(web.getWindow().getDecorView())).getJavascriptInterface("android");

        // a0 holds a host with no port, so the bridge must answer with the invalid-argument toast.
        // The loop that follows drains every started service and fails if any of them is
        // ServicesPrint.
        jsDo(bridge, "print", "onPrint", "127.0.0.1");
        Screens.waitFor(() -> "调用'print'失败：无效的参数！".equals(ShadowToast.getTextOfLatestToast()));

        for (Intent service; (service = Shadows.shadowOf(web.getApplication()).getNextStartedService()) != null; ) {
            assertTrue(!ServicesPrint.class.getName().equals(service.getComponent().getClassName()));
        }
    }

    @Test
    public void agreementLinkOpensTheLightWebView() throws Exception {
        MainActivity home = Screens.mineTab(server.port(), "demo", "demo123");
        TextView agreement = home.findViewById(R.id.agreement_tv);
        Spanned text = (Spanned) agreement.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The agreement text carries exactly two links; the second opens the light web view on the
        // page whose URL ends in /regPrivacy.
        assertEquals(2, links.length);
        links[1].onClick(agreement);
        Intent intent = nextStarted(home);
        assertEquals(JstWebViewActivity.class.getName(), intent.getComponent().getClassName());

        JstWebViewActivity web = Robolectric.buildActivity(JstWebViewActivity.class, intent).create().start().resume().get();
        android.webkit.WebView view = webView(web.getWindow().getDecorView());
        assertTrue(Shadows.shadowOf(view).getLastLoadedUrl().endsWith("/regPrivacy"));
    }

    @Test
    public void backOnALaterPageGoesBackOnePageOnceThePageLetsItGo() throws Exception {
        MainActivity home = Screens.mineTab(server.port(), "demo", "demo123");
        TextView agreement = home.findViewById(R.id.agreement_tv);
        Spanned text = (Spanned) agreement.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[1].onClick(agreement);
        JstWebViewActivity web = Robolectric.buildActivity(JstWebViewActivity.class, nextStarted(home)).create().start().resume().get();
        ShadowWebView shadow = Shadows.shadowOf(webView(web.getWindow().getDecorView()));
        // The user has followed two links from the first page.
        for (String page : new String[]{"/regPrivacy", "/page2", "/page3"}) shadow.pushEntryToHistory("http://127.0.0.1:" + server.port() + page);

        // Three history entries stand for the first page and two followed links. The back tap is
        // followed by the page's unLoadClear, as its unload script would call it.
        web.findViewById(R.id.back).performClick();
        // The page's unload callback lets it go: android.unLoadClear('').
        Object bridge = shadow.getJavascriptInterface("android");
        bridge.getClass().getMethod("unLoadClear", String.class).invoke(bridge, "");
        android.os.Handler handler = org.robolectric.util.ReflectionHelpers.getField(web, "handler");
        // Waits until no message with what 88806 is pending on the screen's handler; then exactly
        // one goBack must have been made, one page back and not all the way to the first page.
        Screens.waitFor(() -> !handler.hasMessages(88806));
        assertEquals(1, shadow.getGoBackInvocations());
    }
}
