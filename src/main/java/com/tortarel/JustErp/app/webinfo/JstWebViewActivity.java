/*
 * Hosts one web page in a WebView and connects it to native screen parts: the title bar, the back
 * button, a right-hand menu, dialogs, a custom keypad and the system keyboard. onCreate builds the
 * views, then configures the WebView, then loads the URL from the intent extras, so the clients
 * and the "android" JavaScript interface are in place before the first load. Page scripts call
 * WebInterface, which posts numbered Messages to the handler; each case changes the UI or runs
 * JavaScript back into the page, mostly through app.callback. Links under MapiConfig.URL_ROOT open
 * new instances of this activity, and results from child instances come back through
 * onActivityResult. The flags keyboardShow, isNumberKeyboard, canJump and doBack are shared by the
 * handler, the listeners and the back logic.
 */
package com.tortarel.JustErp.app.webinfo;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.util.CookieUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.WebUtils;
import com.tortarel.JustErp.lib.utils.ActivityManagerTool;
import com.tortarel.JustErp.common.util.DebugLog;
import com.tortarel.JustErp.lib.utils.MyLog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.com.Dialog;
import com.tortarel.JustErp.lib.utils.com.JstKeyboardWebView;
import com.tortarel.JustErp.lib.utils.com.OnKeyboardDownListenter;

import java.lang.reflect.Field;
import java.util.HashMap;

import net.jaltador.small.Small;

public class JstWebViewActivity extends WebBaseActivity {

    private LinearLayout backBtn;
    private EditText editText;
    private ImageView icoLeft;
    private RelativeLayout layoutMain;
    private WebView mWebView;
    private TextView titleTxt;
    private TextView txtLeft;
    private TextView txtRight;
    private RelativeLayout webHead;
    private ImageView webMenu;

    /**
     * When true, the next http(s) link skips the unload check in shouldOverrideUrlLoading, and
     * back() skips it too; both reset it to false. Handler case 88806 sets it.
     */
    public boolean canJump = false;
    /**
     * Allows the system keyboard while true. The HideKeyboard thread and the global layout
     * listener only hide the keyboard while it is false.
     */
    private boolean keyboardShow = true;
    private Dialog dialogAlert = null;
    private Dialog dialogCfm = null;
    /**
     * Entries for the next context menu. The menu builder clears it once the menu is built, so
     * each message fills exactly one menu.
     */
    private String selectMenuStr = "";
    /**
     * A String.format pattern with one %s; sendLocation fills it with the location and then clears
     * it, so each request gets one answer.
     */
    private String LocationJsfun = "";
    /**
     * Stays non-empty only when showWebMenu received several entries, because showWebMenu clears
     * it first and restores it only in that case.
     */
    private String menuStr = "";

    /**
     * When true, back() finishes the activity at once, with no unload check and no history step.
     */
    public boolean WebError = false;

    // select, web2 传值 jsonWeb2
    private String jsonWeb2 = "", defaultUrl, title;
    /**
     * byOpen is true only for pages started with the web2 extra (go2Web does this), and
     * serialFinish reads it. titleIsSet becomes true when the page sets its own title and false on
     * each page start.
     */
    private boolean byOpen = false, titleIsSet;
    /**
     * Set by message 88810 and cleared by 88811 and backReset. While true, back presses go to the
     * page's app.callback('back') instead of navigating.
     */
    private Boolean doBack = false;// 是否返回处理
    private String menuStyle = "";
    private boolean isNumberKeyboard = false;
    /**
     * Keypad layout passed to JstKeyboardWebView.showKeyboard when the header long press reopens
     * the number pad.
     */
    private int numberTpy = 3;
    private boolean titleOpenKeyboard = false;
    private Activity act;
    private Context ctx;

    /**
     * The application-context WindowManager is handed to the reflective WebView callback.
     * Registering with ActivityManagerTool lets delNotBottomActivity close this screen later.
     * initComponse must run before initWebView because it creates mWebView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final WindowManager manager = (WindowManager) this.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        setConfigCallback(manager);
        ActivityManagerTool.getActivityManager().add(this);
        setContentView(R.layout.activity_web);
        initComponse();
        initWebView();

        initValue();
    }

    /**
     * Created in initValue, so it exists before the user can press anything.
     */
    private JstKeyboardWebView mKeyboardView;

    /**
     * The WebView is created in code and added to web_view_layout, filling it. The EditText uses
     * TYPE_NULL, so it receives plain key events and no soft-keyboard editor.
     */
    private void initComponse() {
        RelativeLayout mWebViewLayout = (RelativeLayout) findViewById(R.id.web_view_layout);
        mWebView = new WebView(this);
        RelativeLayout.LayoutParams paramsNoInternet = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        mWebViewLayout.addView(mWebView, paramsNoInternet);
        backBtn = (LinearLayout) findViewById(R.id.back);
        titleTxt = (TextView) findViewById(R.id.title);
        txtLeft = (TextView) findViewById(R.id.txtLeft);
        txtRight = (TextView) findViewById(R.id.txtRight);
        webMenu = (ImageView) findViewById(R.id.webMenu);
        icoLeft = (ImageView) findViewById(R.id.icoLeft);
        editText = (EditText) findViewById(R.id.editText);
        webHead = (RelativeLayout) findViewById(R.id.webHead);
        layoutMain = (RelativeLayout) findViewById(R.id.layoutMain);
        backBtn.setOnClickListener(btnClick);
        txtRight.setOnClickListener(btnClick);
        editText.setInputType(InputType.TYPE_NULL);
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The whole EditText text is sent to keypad.input on every key callback, both key
                // down and key up. Returning false lets the EditText handle the key as well.
                String evenMethodJS = String.format("javascript:keypad.input('%s');", escapeJs(editText.getText().toString()));
                SendMsg(88823, evenMethodJS);
                return false;
            }
        });

        // A long press on the header reopens whichever keyboard is active: the number pad when
        // isNumberKeyboard is set, otherwise the system keyboard. Returning false leaves the press
        // unconsumed.
        webHead.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                titleOpenKeyboard = true;
                if (isNumberKeyboard) {
                    // 数字键盘启动
                    HideKeyboard();
                    // HideKeyboard runs asynchronously, and keyboardShow is not changed here, so
                    // the system keyboard is hidden only if that flag is already false.
                    mKeyboardView.showKeyboard(numberTpy);
                } else {
                    // 字母键盘启动
                    keyboardShow = true;
                    showKeyboardImm();
                }
                return false;
            }
        });
    }

    /**
     * Injects a jQuery GET for the settings page under URL_ROOT and passes the response to
     * android.mapAdd under the key WMSSetting. It depends on the loaded page providing $ and on
     * the "android" interface, and it runs after every page finish.
     */
    private void initWMSSetting() {
        String url = MapiConfig.URL_ROOT + "/mobile/service/base/setting.aspx";
        String js = "$.get('" + url + "', function(data){android.mapAdd('WMSSetting',data,'false')});";
        mWebView.loadUrl("javascript:" + js);
    }

    /**
     * Reads the extras once. title, webUrl and url are each optional. If webUrl and url are both
     * present, both are loaded in that order and the second load replaces the first.
     */
    @SuppressWarnings("deprecation")
    private void initValue() {
        act = this;
        ctx = this;
        mKeyboardView = new JstKeyboardWebView(act, ctx);

        Bundle bundle = getIntent().getExtras();

        if (bundle.containsKey("title")) {
            title = bundle.getString("title");
            titleTxt.setText(title);
        }

        if (bundle.containsKey("webUrl")) {
            defaultUrl = bundle.getString("webUrl");
            // The plain-http site prefix becomes https before urlAutoFull completes the address.
            // The same rewrite is applied to url extras, to in-view loads and to result code 6.
            defaultUrl = defaultUrl.replace("http://www.erp321.com", "https://www.erp321.com");
            mWebView.loadUrl(WebUtils.urlAutoFull(defaultUrl));
        }

        if (bundle.containsKey("url")) {
            String url = bundle.getString("url").replace("http://www.erp321.com", "https://www.erp321.com");
            mWebView.loadUrl(WebUtils.urlAutoFull(url));
        }

        // go2Web sets the web2 extra. Its json then becomes jsonWeb2, which is passed to
        // app.callback('load', …) on every page finish and filled into message 88807.
        Boolean web2 = getIntent().getBooleanExtra("web2", false);

        if (web2) {// 启用 select 和 web2 传值
            byOpen = true;
            jsonWeb2 = getIntent().getStringExtra("json");
        }

        // Keys from the custom keypad edit the focused page element: the new text is built from
        // document.activeElement.value and written back through jQuery using that element's id.
        mKeyboardView.onKeyDown(new OnKeyboardDownListenter() {
            @Override
            public void onKeyValue(String value) {
                // "sys_imm" switches to the system keyboard: the focused field is cleared,
                // keyboardShow is set, and showKeyboardImm also hides the custom keypad.
                if (value.equals("sys_imm")) {
                    String val = "var valstr=document.activeElement.value+'" + value + "';var act = document.activeElement.id;$('#'+act).val('');";
                    mWebView.loadUrl("javascript:" + val);
                    keyboardShow = true;
                    showKeyboardImm();
                } else if (value.equals("enter")) {
                    // Enter is a synthetic jQuery keypress with keyCode 13, triggered on the
                    // focused element.
                    String enterJs = "var e = jQuery.Event( 'keypress', { keyCode: 13 });var act = document.activeElement.id;$('#'+act).trigger(e);";
                    System.out.println(enterJs);
                    mWebView.loadUrl("javascript:" + enterJs);
                } else {
                    // The key text is escaped before it goes into the single-quoted literal; for
                    // example a'b is written as a\'b.
                    String val = "var valstr=document.activeElement.value+'" + escapeJs(value) + "';var act = document.activeElement.id;$('#'+act).val(valstr);";
                    mWebView.loadUrl("javascript:" + val);
                }
            }

            @Override
            public void onKeyBack() {
                // Deletes the character before the caret. For example "abc" with selectionStart 2
                // becomes "ac"; with the caret at 0 the whole field is cleared.
                mWebView.loadUrl("javascript:" + "var valstr=document.activeElement.value;var i = document.activeElement.selectionStart;if(i>0){\t\tvar resutl = valstr.substring(0,i-1)+valstr.substring(i);\t\tvar act = document.activeElement.id;$('#'+act).val(resutl);}else{var act = document.activeElement.id;$('#'+act).val('');}");
            }
        });
    }

    // 获取WebView
    @SuppressWarnings("deprecation")
    private void initWebView() {
        // Turns on JavaScript, DOM storage, the database and the app cache. Every "Android" in the
        // user agent gets the app's token in front of it, so pages can recognise this client.
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);// 可执行js
        webSettings.setDomStorageEnabled(true);// Local Storage

        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);

        webSettings.setBuiltInZoomControls(false);
        String userAgent = webSettings.getUserAgentString();
        userAgent = userAgent.replace("Android", "JustErp Android");
        mWebView.getSettings().setUserAgentString(userAgent);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);// 不让滚动条占位置
        // Exposes WebInterface to page scripts as window.android. It receives the handler, so its
        // calls reach the UI as Messages handled in order.
        mWebView.addJavascriptInterface(new WebInterface(this, mWebView, handler), "android");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 拦截外部链接
                if (!WebUtils.urlIsSafe(url) && !mSp.getIsTest()) {
                    DialogJst.showError(JstWebViewActivity.this, "暂不支持站外链接！", 3);
                    return true;
                }
                // Addresses under URL_ROOT never load in this view, except the appclose case. The
                // login/logout check is case-sensitive; the register check is not, and a
                // register.aspx?ud link opens a new page instead. Every other address under the
                // root opens a new instance of this activity through pageChange("web_jst").
                if (url.startsWith(MapiConfig.URL_ROOT)) {
                    if (url.contains("logout.aspx") || url.contains("login.aspx")) {
                        logout();
                        pageChange("logout", null);
                    }

                    else if (url.toLowerCase().contains("register.aspx") && !url.toLowerCase().contains("register.aspx?ud")) {
                        logout();
                        pageChange("register", null);
                    } else if (url.endsWith("appclose=true")) {
                        super.shouldOverrideUrlLoading(view, url);
                        return false;
                    } else {
                        HashMap<String, String> value = new HashMap<String, String>();
                        value.put("webUrl", WebUtils.urlAutoFull(url));
                        pageChange("web_jst", value);
                    }
                    return true;
                } else if (url.startsWith("tel:")) {
                    // Drops the four-character "tel:" prefix, so "tel:12345" shows a dialog for
                    // "12345".
                    WebUtils.showPhoneDialog(url.substring(4), JstWebViewActivity.this);
                    return true;
                } else if (url.indexOf("http://") >= 0 || url.indexOf("https://") >= 0) {
                    // Other http(s) links are not loaded yet: unloadCheck first asks the page.
                    // When message 88806 has already approved the jump, canJump is consumed and
                    // the load goes on below.
                    if (!canJump) {
                        // 被动跳转，需要先询问页面是否允许离开
                        unloadCheck(url);
                        return true;
                    } else {
                        // 主动跳转，不需要询问，直接跳转
                        canJump = false;
                    }
                }
                // Reached by approved jumps and by addresses with no http(s) part at all; in both
                // cases this view loads the address itself.
                url = url.replace("http://www.erp321.com", "https://www.erp321.com");
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                titleIsSet = false;
                // Orientation follows the landscape query parameter, and only for http(s) pages.
                // Missing, "0" or "1" gives portrait, "2" landscape, "3" user choice; any other
                // value leaves the orientation as it is. For example …?landscape=2 turns the
                // screen to landscape.
                if (url.indexOf("http://") > -1 || url.indexOf("https://") > -1) {// 只有web页才守屏幕相关规则
                    hideWebMenu();

                    Uri uri = Uri.parse(url);
                    String landscape = uri.getQueryParameter("landscape");
                    if (StringUtil.isEmpty(landscape) || landscape.equals("0") || landscape.equals("1")) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else if (landscape.equals("2")) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else if (landscape.equals("3")) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                    }
                }
                // Each new page starts with the default back icon and menu and with doBack
                // cleared, so every page must register its own back and menu handling again.
                backReset();
                webMenuReset();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Only an error notice is shown; what the view displays for the failed page is
                // left to the WebView.
                DialogJst.showError(JstWebViewActivity.this, "网络连接出错，请检查一下网络~~", 4);
            }

            @Override
            // 证书校验失败时取消加载
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onPageFinished(WebView view, String url) {
                // After a load: attach the layout listener, set the title, call the page's load
                // callback, request the WMS setting, inject the keypad script, then store the
                // cookies.
                super.onPageFinished(view, url);
                try {
                    layoutMain.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A title set by the page wins. data:text/html pages, such as the error page from
                // message 88803, keep the current title.
                if (!titleIsSet && url.indexOf("data:text/html") == -1) {
                    titleTxt.setText(view.getTitle());
                }

                if (!StringUtil.isEmpty(jsonWeb2)) {
                    // jsonWeb2 is inserted as a raw JavaScript expression, so it must be a valid
                    // literal; {"a":1} gives app.callback('load',{"a":1}).
                    mWebView.loadUrl(String.format("javascript:app.version='%s';app.callback('load',%s);", AppConfig.Ver, jsonWeb2));
                } else {
                    mWebView.loadUrl(String.format("javascript:app.version='%s';app.callback('load');", AppConfig.Ver));
                }
                initWMSSetting();

                // The scheme check is case-insensitive here, unlike the one in onPageStarted.
                if (url.toUpperCase().indexOf("HTTP://") >= 0 || url.toUpperCase().indexOf("HTTPS://") >= 0) {
                    // keypad.js is read from the app assets and run in the page; keypad.input,
                    // which the EditText key listener calls, comes from the page's scripts.
                    String str = StringUtil.getAssetTxt(JstWebViewActivity.this, "js/keypad.js");
                    mWebView.loadUrl("javascript:" + str);
                }

                // 获取cookie
                CookieManager cookieManager = CookieManager.getInstance();
                // Cookies for the finished URL are copied into mSp and into CookieUtil's registry
                // after each load.
                String cookieStr = cookieManager.getCookie(url);
                CookieUtil.Cookie2SP(cookieStr, mSp);
                CookieUtil.Cookie2Reg(cookieStr);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Unlike onPageFinished, this does not check titleIsSet, so each title the WebView
                // reports is shown.
                titleTxt.setText(title);
            }
        });

        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    // Removing before adding keeps a single registration. Each touch starts layout
                    // watching again after the delayed removals have run. Returning false lets the
                    // WebView still handle the touch.
                    layoutMain.getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);
                    layoutMain.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
                } catch (Exception e) {
                    e.printStackTrace();
                    MyLog.e("webview", e);
                }
                return false;
            }
        });
    }

    private void stopImmListener() {
        // The Handler is created on the calling thread, which is the UI thread when called from
        // the message handler. After 20 seconds the runnable removes the layout listener.
        // layoutMain is null after onDestroy, so a late runnable does nothing.
        new Handler().postDelayed(new Runnable() {
            @SuppressWarnings("deprecation")
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void run() {
                // 这个代码放在主线程中才能正常调用
                if (layoutMain != null) {
                    // removeOnGlobalLayoutListener exists only from API 16; older versions need
                    // the deprecated spelling.
                    if (Build.VERSION.SDK_INT >= 16) {
                        layoutMain.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
                    } else {
                        layoutMain.getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);
                    }
                }
            }
        }, 20000);
    }

    private void stopFourTimeImm() {
        // Four removals are scheduled with the same 20-second delay. The keyboard check in the
        // layout listener therefore stops about 20 seconds after a keypad message, unless a touch
        // or a page finish adds it again.
        stopImmListener();
        stopImmListener();
        stopImmListener();
        stopImmListener();
    }

    // 分几次延时隐藏系统键盘，直到键盘被要求显示为止
    private void HideKeyboard() {
        // Hides the system keyboard at 0 s, at 1 s and at 11 s, since the sleeps are 1000 ms and
        // then 10000 ms. It stops at the first check that finds keyboardShow true, and also on any
        // exception, such as an interrupt during sleep.
        new Thread() {
            @Override
            public void run() {
                for (int i = 0; i < 3; i++) {
                    try {
                        if (i == 1) {
                            sleep(1000);
                        } else if (i == 2) {
                            sleep(10000);
                        }
                        if (keyboardShow) {
                            break;
                        }
                        keyboardHide();
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }
        }.start();
    }

    // 获取焦点的输出框播板
    ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        // Treats a gap of more than 5 px between the root view and layoutMain as an open soft
        // keyboard. For example a 1920 px root and a 1100 px layout give 820, and the keyboard is
        // hidden unless keyboardShow is true.
        @Override
        public void onGlobalLayout() {
            if (layoutMain != null) {
                int heightDiff = layoutMain.getRootView().getHeight() - layoutMain.getHeight();

                // Both heights are written into editText, the same field whose text the key
                // listener forwards to keypad.input.
                editText.setText(String.valueOf(layoutMain.getRootView().getHeight()) + "     " + String.valueOf(layoutMain.getHeight()));
                if (heightDiff > 5) {
                    if (!keyboardShow) {
                        keyboardHide();
                    }
                }
            }
        }
    };

    /**
     * Created on the UI thread when the activity is constructed, so every case here runs on the UI
     * thread. Values are read from the "content", "content2" and "content3" keys that SendMsg and
     * WebInterface fill.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            String content = "";
            switch (msg.what) {
            case 88801:
                // Marks the title as set by the page, so onPageFinished will not replace it with
                // the document title.
                titleIsSet = true;
                titleTxt.setText(data.getString("content"));
                break;
            case 88806:
                content = data.getString("content");
                // The approved navigation that follows skips the unload check. An empty target
                // means go back instead, and back() consumes canJump and steps through history.
                canJump = true;
                if (StringUtil.isEmpty(content)) {
                    back();
                } else {
                    mWebView.loadUrl("javascript:window.location.href='" + escapeJs(content) + "';");
                }
                break;
            case 88807:
                content = data.getString("content");
                // content is a format pattern; jsonWeb2 fills its %s, and the result runs as
                // JavaScript through message 88823.
                SendMsg(88823, String.format(content, jsonWeb2));
                break;
            case 88808:
                content = data.getString("content");
                String param = data.getString("content2");
                String width_height = data.getString("content3");
                // The keyboard is hidden before the child page opens with its URL, its data and
                // the extra value.
                keyboardHide();
                go2Web(WebUtils.urlAutoFull(content), param, width_height);
                break;
            case 88809:// 关闭当前页面，返回（不处理预处理）
                DebugLog.e("执行返回");
                back();
                break;
            case 88810:// 点返回键的时候调用，加预处理
                DebugLog.e("只有点返回的时候触发");
                content = data.getString("content");
                String imgStr = data.getString("content2");
                // The left button gets the page's text and icon (back icon if the icon name is
                // unknown). Later back presses go to app.callback('back') until message 88811
                // arrives.
                backSet(content, imgStr);
                doBack = true;

                break;
            case 88811:
                DebugLog.e("返回回调处理完毕");
                doBack = false;
                back();
                break;
            case 88812:
                LocationJsfun = data.getString("content");
                // The stored pattern is filled when sendLocation later delivers a location.
                startLocation();// 再去调用定位，获取后，返回结果。
                break;
            case 88814:
                menuStr = data.getString("content");
                // menuStr is stored first, but showWebMenu clears it and keeps it only when there
                // are several entries.
                showWebMenu(menuStr);
                break;
            case 88815:// 菜单点击返回
                content = data.getString("content");
                String title = data.getString("content2");

                // 解析成json
                StringBuilder sb = new StringBuilder();
                sb.append("{");
                sb.append("err_code:0");
                sb.append(",err_message:");
                sb.append("\"");
                sb.append("");
                sb.append("\"");
                sb.append(",index:");
                sb.append("\"");
                sb.append(escapeJs(content));
                sb.append("\"");
                sb.append(",title:");
                sb.append("\"");
                sb.append(escapeJs(title));
                sb.append("\"");
                sb.append("}");
                String fun = String.format("javascript:app.callback('menu', %s);", (title.equals("") ? String.format("{err_code:0,err_message:\"\",index:\"%s\"}", escapeJs(content)) : sb.toString()));
                mWebView.loadUrl(fun);
                DebugLog.e(fun);
                break;
            case 88820:// 展示提示框
                DebugLog.e("提示框 ok");
                // While dialogAlert is non-null, onKeyDown ignores the hardware back key. Clicking
                // the dialog clears it and reports 'msg' to the page.
                dialogAlert = new Dialog(JstWebViewActivity.this, layoutMain, data.getString("content"), 1);
                dialogAlert.setBack(new Dialog.Back() {

                    @Override
                    public void onClick(int tpy) {
                        dialogAlert = null;
                        SendMsg(88823, "javascript:app.callback('msg');");
                    }
                });
                break;
            case 88821:
                DebugLog.e("选择框 yes no");
                dialogCfm = new Dialog(JstWebViewActivity.this, layoutMain, data.getString("content"), 2);
                dialogCfm.setBack(new Dialog.Back() {

                    @Override
                    public void onClick(int tpy) {
                        dialogCfm = null;
                        // Button type 1 reports true and 2 reports false; any other type clears
                        // the dialog without calling the page.
                        if (tpy == 1)
                            SendMsg(88823, "javascript:app.callback('cfm',true);");
                        else if (tpy == 2)
                            SendMsg(88823, "javascript:app.callback('cfm',false);");
                    }
                });
                break;
            case 88822:
                DebugLog.e("选择框 多项");
                selectMenuStr = data.getString("content");
                // Item ids are positions in the split list. Empty entries are skipped but their
                // positions still count, and onContextItemSelected sends every id below 1000 back
                // as 'opt'. The listener stays installed after selectMenuStr is cleared.
                if (selectMenuStr.length() > 0) {
                    mWebView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                            menu.clear();
                            String[] strList = StringUtil.splice(selectMenuStr);
                            for (int i = 0; i < strList.length; i++) {
                                if (strList[i].length() > 0) {
                                    menu.add(0, i, 0, strList[i]);
                                }
                            }
                            selectMenuStr = "";
                        }
                    });
                    mWebView.showContextMenu();
                }
                break;
            case 88823:
                DebugLog.e("执行JS");
                // The central runner for page scripts: content must already carry the
                // "javascript:" prefix, because it is passed to loadUrl unchanged.
                String evenMethodJS = data.getString("content");
                DebugLog.e("\nevenMethodJS" + ":" + evenMethodJS);
                mWebView.loadUrl(evenMethodJS);
                break;
            case 88817:
                DebugLog.e("web窗口关闭");
                // Asks the page to return window.returnValue as JSON through android.webReturnVal.
                // back() starts this when the WebView has no history.
                SendMsg(88823, String.format("javascript:android.webReturnVal(JSON.stringify(window.returnValue));"));

                break;
            case 88818:
                DebugLog.e("web窗口返回值");
                Intent intent = new Intent();
                intent.putExtra("return", data.getString("content"));
                // Finishes with result code 9, carrying the value under "return". The parent's
                // onActivityResult turns it into message 88819.
                go2back(9, intent);
                break;
            case 88819:
                DebugLog.e("web窗口返回执行");
                String extr = "";
                // serialFinish decides whether app.back() runs after the open callback. content is
                // inserted as a raw expression, and an empty content calls the callback with no
                // argument.
                if (serialFinish())
                    extr = "app.back();";

                content = data.getString("content");
                String jsStr = String.format("javascript:app.callback('open',%s);%s", content, extr);
                jsStr = (StringUtil.isEmpty(content) ? String.format("javascript:app.callback('open');%s", extr) : jsStr);
                SendMsg(88823, jsStr);
                break;
            case 88824:
                if (serialFinish()) {
                    // Closes the page through message 88809, without the unload check, only when
                    // serialFinish allows it.
                    SendMsg(88809);
                }
                break;
            case 88825:
                keyboardShow = true;
                break;
            case 88826:
                isNumberKeyboard = false;
                keyboardShow = false;
                break;
            case 88827:
                // Hides both keyboards and schedules the listener removal.
                keypadShow(false, 3);
                stopFourTimeImm();
                break;
            case 88828:
                layoutMain.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
                stopFourTimeImm();
                // keyboardShow must be false before HideKeyboard starts, or the thread stops at
                // its first check. The number pad is then shown with layout 3.
                keyboardShow = false;
                HideKeyboard();
                numberTpy = 3;
                keypadShow(true, 3);
                break;
            case 88832:
                layoutMain.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
                stopFourTimeImm();
                // keyboardShow is set before showKeyboardImm, so the layout listener does not hide
                // the keyboard that is being shown.
                keyboardShow = true;
                showKeyboardImm();
                break;
            case 88829:
                String ifPortrait = data.getString("content");

                // The string "true", in any case, selects landscape; anything else selects
                // portrait.
                if (ifPortrait.equalsIgnoreCase("true")) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;
            case 88803:
                content = data.getString("content");
                DebugLog.e("WEB_ERROR:" + content);
                if (mWebView != null) {
                    // The error page is loaded as a data: URL, which makes onPageFinished keep the
                    // current title.
                    mWebView.loadData(String.format("<br /><br /><center style='font-size:18px;'>服务器连接失败</center><br /><br /><center style='font-size:12px;color:#aaa'>%s</center>", content), "text/html; charset=UTF-8", null);
                    DialogJst.showError(JstWebViewActivity.this, "服务器连接失败", 3);
                }
                break;
            default:
                break;
            }
        }
    };

    View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With doBack set the page handles back itself; otherwise back() runs the normal
            // sequence. txtRight reports its own text as menu index 0.
            if (v == backBtn) {
                if (doBack) {
                    SendMsg(88823, "javascript:app.callback('back');/*android.doBackFinish();*/");
                } else {
                    back();
                }
            } else if (v == txtRight) {
                SendMsg(88815, "0", txtRight.getText().toString());
            }
        }
    };

    /**
     * Same back choice as the header button; onKeyDown calls it with a null view.
     */
    public void backClick(View v) {
        if (doBack) {
            SendMsg(88823, "javascript:app.callback('back');/*android.doBackFinish();*/");
        } else {
            back();
        }
    }

    // 连续打开串口发送成功后，finish
    private boolean serialFinish() {
        // 串口发送完毕后，不进入该方法
        if (AppConfig.FINISH_NOW == 89101)
            return false;
            // 根据窗口的FINISH_NOW判断是否finish自己
        else if (AppConfig.FINISH_NOW == 89102 && !byOpen) {
            // 直接重置，因为当多页控制同一位置时，防止上一个页面覆盖回来。
            AppConfig.FINISH_NOW = 89101;
            // Only FINISH_NOW 89102 on a page not opened with web2 lands here. AppConfig is
            // static, so this reset is seen by every open page.
            AppConfig.FINISH_OPEN_URL = "";
            return false;
        }
        // 未处理再进入
        return true;
    }

    /**
     * Order: WebError finishes at once. A pending canJump is consumed and history is used.
     * Otherwise the page is asked through unloadCheck("") and the method returns, and the page's
     * answer to the "android" interface decides the rest.
     */
    private void back() {
        keypadShow(false, 3);// 隐藏键盘
        if (WebError) {
            finish();
            JstWebViewActivity.this.overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
            return;
        } else if (canJump) {// 在控件上使用间接方法跳转的情况
            canJump = false;
        } else// 直接返回的情况
        {
            unloadCheck("");
            return;
        }
        if (mWebView.canGoBack()) {
            // When serialFinish allows, the activity also finishes with result 9 and an empty
            // return value; goBack still runs in the same step.
            if (serialFinish())
                go2back(9, null);
            mWebView.goBack();
        } else {
            // 如果webview不可后退，则按照原来的结束自身
            SendMsg(88817);
        }
    }

    /**
     * Default left button: back icon, no text, doBack cleared. Runs on every page start.
     */
    private void backReset() {
        doBack = false;
        icoLeft.setImageBitmap(null);
        icoLeft.setBackgroundResource(getIcoID("back"));
        txtLeft.setText("");
    }

    /**
     * A file name that getIcoID does not know falls back to the back icon; the text is set either
     * way.
     */
    private void backSet(String text, String file) {
        icoLeft.setImageBitmap(null);
        int icoID = getIcoID(file);
        if (icoID != 0) {
            icoLeft.setBackgroundResource(icoID);
        } else {
            icoLeft.setBackgroundResource(getIcoID("back"));
        }
        txtLeft.setText(text);
    }

    /**
     * Maps a fixed set of tag names to drawables. Callers treat 0, returned for any other tag, as
     * "no icon".
     */
    private int getIcoID(String tag) {
        if (tag.equals("menu")) {
            return R.drawable.menu_96;
        } else if (tag.equals("scan")) {
            return R.drawable.scan_96;
        } else if (tag.equals("add")) {
            return R.drawable.add_96;
        } else if (tag.equals("del")) {
            return R.drawable.del_96;
        } else if (tag.equals("close")) {
            return R.drawable.close_96;
        } else if (tag.equals("tool")) {
            return R.drawable.tool_96;
        } else if (tag.equals("ok")) {
            return R.drawable.ok_96;
        } else if (tag.equals("set")) {
            return R.drawable.set_96;
        } else if (tag.equals("search")) {
            return R.drawable.search_96;
        } else if (tag.equals("back")) {
            return R.drawable.back_96;
        } else if (tag.equals("dot")) {
            return R.drawable.dot_96;
        } else if (tag.equals("wms")) {
            return R.drawable.wms_96;
        } else if (tag.equals("logo")) {
            return R.drawable.logo_96;
        }
        return 0;
    }

    /**
     * Restores the menu icon and empties txtRight. webMenu's visibility is left as it is;
     * onPageStarted hides it separately.
     */
    private void webMenuReset() {
        webMenu.setImageBitmap(null);
        webMenu.setBackgroundResource(getIcoID("menu"));
        txtRight.setText("");
    }

    /**
     * Three outcomes: a known icon tag shows that icon; a single other entry shows as text on
     * txtRight with the icon hidden; several entries show the menu icon and keep menuStr for the
     * popup. An empty split returns early with menuStr already cleared.
     */
    public void showWebMenu(String style) {
        // 所有菜单内容都在menuStr,menuStyle选择样式
        menuStr = "";
        String[] menuList = StringUtil.splice(style);
        if (menuList.length == 0) {
            return;
        }
        menuStyle = style;// 为了wms调用
        if (webMenu != null) {
            webMenu.setVisibility(View.VISIBLE);
            webMenu.setImageBitmap(null);
            int icoID = getIcoID(style);
            if (icoID != 0) {
                txtRight.setText("");
                webMenu.setBackgroundResource(icoID);
            } else {
                if (menuList.length == 1) {
                    txtRight.setText(style);
                    webMenu.setVisibility(View.GONE);
                } else {
                    // 多于一个menuList.length()>1
                    menuStr = style;// 为了弹出菜单时使用
                    txtRight.setText("");
                    webMenu.setBackgroundResource(getIcoID("menu"));
                }
            }
        }
    }

    public void hideWebMenu() {
        webMenu.setVisibility(View.GONE);
    }

    private WebMenuView webMenuView;

    @SuppressWarnings("deprecation")
    public void webMenu(View v) {
        int[] pos = new int[2];
        webMenu.getLocationOnScreen(pos);
        // 判定用wms按钮还是三条线菜单
        if (menuStyle.equals("wms")) {
            HashMap<String, String> value = new HashMap<String, String>();
            value.put("title", MapiConfig.WMS_MAIN_MENU_TITLE);
            value.put("webUrl", MapiConfig.WMS_MAIN_MENU_URL);
            pageChange("wms", value);
        } else {
            if (StringUtil.splice(menuStr).length > 1) {
                webMenuView = new WebMenuView(this, handler, menuStr, webMenu);
                webMenuView.showAsDropDown(webMenu, new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                    }
                });
            } else if (StringUtil.splice(menuStr).length == 1) {
                SendMsg(88815, "0", menuStr);
            } else {
                SendMsg(88815, "0", txtRight.getText().toString());
            }
        }
    }

    /**
     * SendMsg wraps a code and optional strings in a Message for the handler. Posting moves calls
     * from the JavaScript bridge onto the UI thread, where they run in the order sent.
     */
    protected void SendMsg(int value) {
        Message m = handler.obtainMessage();
        m.what = value;
        handler.sendMessage(m);
    }

    protected void SendMsg(int value, String text) {
        Message m = handler.obtainMessage();
        m.what = value;
        Bundle bundle = new Bundle();
        bundle.putString("content", text);
        m.setData(bundle);
        handler.sendMessage(m);
    }

    protected void SendMsg(int value, String text, String text2) {
        Message m = handler.obtainMessage();
        m.what = value;
        Bundle bundle = new Bundle();
        bundle.putString("content", text);
        bundle.putString("content2", text2);
        m.setData(bundle);
        handler.sendMessage(m);
    }

    /**
     * Every map entry is copied into the intent extras. "web_jst" opens another instance with a
     * fade. "logout" and "register" close all activities except the bottom one and open the
     * main/login route. Any other value starts nothing.
     */
    public void pageChange(String who, HashMap<String, String> value) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        if (value != null) {
            for (String key : value.keySet()) {
                bundle.putString(key, value.get(key));
            }
        }
        if (who.equals("web_jst")) {
            intent.setClass(this, JstWebViewActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
            this.overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
        } else if (who.equals("logout")) {
            ActivityManagerTool.getActivityManager().delNotBottomActivity();
            Small.openUri("main/login", JstWebViewActivity.this);
            overridePendingTransition(R.anim.anim_from_bottom, R.anim.anim_to_top);
        } else if (who.equals("register")) {
            ActivityManagerTool.getActivityManager().delNotBottomActivity();
            Small.openUri("main/login", this);
            overridePendingTransition(R.anim.anim_from_bottom, R.anim.anim_to_top);
        }
    }

    /**
     * A null intent is replaced by one with an empty "return", so the parent's result-9 branch
     * always finds the key. Code 88824 closes every non-bottom activity instead of finishing only
     * this one.
     */
    public void go2back(int result_code, Intent intent) {
        if (intent == null) {
            intent = new Intent();
            intent.putExtra("return", "");
        }

        setResult(result_code, intent);

        // 结束所有页面
        if (result_code == 88824) {
            ActivityManagerTool.getActivityManager().delNotBottomActivity();
        }
        // 结束本页面
        else {
            this.finish();
        }
        this.overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
    }

    public void go2Web(String url, String json, String width_height) {
        // An appclose=true address finishes this page instead of opening a new one. Otherwise the
        // child starts for result with request 100 and the web2 flag, and onActivityResult
        // dispatches on the result code only.
        if (url.endsWith("appclose=true")) {
            this.finish();
            return;
        }
        Intent intent = new Intent(this, JstWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("json", json);
        intent.putExtra("web2", true);
        startActivityForResult(intent, 100);
        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }

    // 先询问页面的unload回调，允许离开时再交给android.unLoadClear处理
    public void unloadCheck(String str) {
        // Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
        // are not doubled again: it's becomes it\'s. The page blocks leaving only when
        // app.callback('unload') returns exactly false; a missing app or a non-boolean result
        // allows it, which calls android.unLoadClear with the target.
        String arg = str.replace("\\", "\\\\").replace("'", "\\'");
        String str_0 = String.format("javascript:function d(){if(typeof(app) != 'undefined' && typeof(app.callback) == 'function'){var result = app.callback('unload');if(typeof(result) == 'boolean'){if(!result){return false;}}}return true;}d()?android.unLoadClear('%s'):android.unSerialFinsh();", arg);
        DebugLog.e(str_0);
        mWebView.loadUrl(str_0);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Ids from 1000 up are matched by title for reload and cache mode. Lower ids come from the
        // page's select menu: id 1 titled B gives app.callback('opt',{err_code:0, index:1,
        // title:'B'}).
        if (item.getItemId() >= 1000) {
            if (item.getTitle().equals("重新加载")) {
                mWebView.reload();
            } else if (item.getTitle().equals("禁用缓存")) {
                mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            } else if (item.getTitle().equals("关闭禁用缓存")) {
                mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            }
        } else {
            SendMsg(
                    88823,
                    "javascript:" + "app.callback('opt'," + String.format("{err_code:0, index:%s, title:'%s'}", item.getItemId(),
                            escapeJs(String.valueOf(item.getTitle()))) + ");");
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Dispatches on the child's result code; RESULT_CANCELED is ignored. Codes 3–5 also finish
     * this page, so a chain of pages closes together.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 调用Activity的返回前操作
        if (resultCode != RESULT_CANCELED) {
            switch (resultCode) {
            case 3:
            case 4:
            case 5: {
                this.finish();
                break;
            }
            case 6: {
                String url = data.getStringExtra("url");
                url = url.replace("http://www.erp321.com", "https://www.erp321.com");
                mWebView.loadUrl(WebUtils.urlAutoFull(url));
                DebugLog.e(url);
                break;
            }
            case 9: {
                String strText = data.getStringExtra("return");
                if (!StringUtil.isEmpty(strText)) {
                    // A non-empty return value goes to the page's 'open' callback. An empty one
                    // calls app.back() only when serialFinish allows it.
                    SendMsg(88819, strText);
                } else if (serialFinish()) {// 判定是否需要结束自己
                    SendMsg(88823, "javascript:app.back();");
                }

                break;
            }
            // 打印回显
            case 7: {
                String strText = data.getStringExtra("text");
                String jsFun = data.getStringExtra("jsFun");
                // 解析成json
                StringBuilder sb = new StringBuilder();
                sb.append("{");
                sb.append("err_code:0");
                sb.append(",err_message:");
                sb.append("\"");
                sb.append("");
                sb.append("\"");
                sb.append(",value:");
                sb.append("\"");
                sb.append(escapeJs(strText));
                sb.append("\"");
                sb.append("}");
                // jsFun is a pattern whose %s receives {err_code:0,err_message:"",value:"…"}, with
                // the printed text escaped.
                String fun = String.format(jsFun, sb.toString());
                mWebView.loadUrl(fun);
                DebugLog.e(fun);
                break;
            }
            case 100: {
                String json = data.getStringExtra("value");
                String method = data.getStringExtra("method");
                // Calls the named page function with the returned JSON as a raw argument, for
                // example cb({"x":1}).
                mWebView.loadUrl("javascript:" + method + "(" + json + ");");
                break;
            }
            default:
                break;
            }
        }
    }

    // 隐藏键盘
    public void keyboardHide() {
        // Hides the system keyboard for the WebView's window. After onDestroy mWebView is null and
        // nothing happens.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mWebView != null)// 隐藏键盘
            inputMethodManager.hideSoftInputFromWindow(mWebView.getWindowToken(), 0);
    }

    // 显示键盘
    public void showKeyboardImm() {
        // The custom keypad is hidden first, so the two keyboards are never asked to show at once.
        mKeyboardView.hideKeyboard();
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mWebView != null) {
            inputMethodManager.showSoftInput(mWebView, 0);
        }
    }

    // 显示或隐藏自定义键盘
    public void keypadShow(boolean b, int t) {
        if (b) {// 弹出自定义键盘
            // isNumberKeyboard is set when the pad is shown but not cleared when it is hidden;
            // only message 88826 clears it. Both branches end by hiding the system keyboard.
            isNumberKeyboard = true;
            mKeyboardView.showKeyboard(t);
        } else {// 隐藏键盘
            mKeyboardView.hideKeyboard();
        }
        keyboardHide();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The reflective callback gets null in place of the WindowManager. The layout listener is
     * removed before layoutMain is nulled, and the WebView is destroyed before its field is
     * cleared. The delayed listener removals and the keyboard-hide thread check those nulls, so
     * late callbacks do nothing.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onDestroy() {

        final WindowManager manager = null;
        setConfigCallback(manager);

        layoutMain.getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);

        mWebView.removeAllViews();
        mWebView.destroy();
        mWebView = null;
        backBtn = null;
        titleTxt = null;
        txtLeft = null;
        txtRight = null;
        webMenu = null;
        icoLeft = null;
        editText = null;
        webHead = null;

        layoutMain = null;

        mKeyboardView = null;
        webMenuView = null;
        dialogAlert = null;
        dialogCfm = null;

        editText = null;
        ctx = null;
        act = null;
        // Replaces the content view with an empty View, which detaches the old layout tree from
        // the window.
        setContentView(new View(this.getApplication()));

        super.onDestroy();
    }

    /**
     * 监听返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 这里需要重写返回键
        DebugLog.i("onKeyDown keyCode=" + keyCode);
        // super.onKeyDown is not called for back, so the default back handling, which starts in
        // that method, does not run. While an alert or confirm dialog is shown, back does nothing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (dialogAlert == null && dialogCfm == null) {
                backClick(null);
            }
            return false;
        } else {
            return super.onKeyDown(keyCode, event); // 调用父类处理方法
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Dismisses an open menu popup when the activity stops.
        if (webMenuView != null) {
            webMenuView.dismiss();
        }
    }

    // 发送数据
    @Override
    public void sendLocation(String location) {
        // Fills the pattern from message 88812 once and then clears it, so later locations are not
        // sent to the page again. The base class still receives every location.
        if (!StringUtil.isEmpty(LocationJsfun)) {
            String evenMethodJS = String.format(LocationJsfun, location);
            DebugLog.e(evenMethodJS);
            if (mWebView != null)
                mWebView.loadUrl(evenMethodJS);
            LocationJsfun = "";
        }
        super.sendLocation(location);
    }

    // 通过反射设置 WebView 内部配置回调持有的 WindowManager
    public void setConfigCallback(WindowManager windowManager) {
        // Walks the private fields mWebViewCore, mBrowserFrame and the static sConfigCallback. On
        // a WebView without them the lookup throws, the catch ignores it, and nothing changes. A
        // null callback also returns early.
        try {
            Field sConfigCallback = WebView.class.getDeclaredField("mWebViewCore").getType()
                    .getDeclaredField("mBrowserFrame").getType().getDeclaredField("sConfigCallback");

            sConfigCallback.setAccessible(true);
            Object configCallback = sConfigCallback.get(null);

            if (null == configCallback) {
                return;
            }

            Field mWindowManager = sConfigCallback.getType().getDeclaredField("mWindowManager");
            mWindowManager.setAccessible(true);
            mWindowManager.set(configCallback, windowManager);
        } catch (Exception e) {
        }
    }

    // 将文本转义为可放入 javascript: 字符串字面量中的形式
    private static String escapeJs(String s) {
        // null becomes the text "null". Quotes, backslashes, CR, LF and U+2028/U+2029, which would
        // end a JavaScript string literal, are escaped. % becomes \x25, which JavaScript reads as
        // the same character, so no bare percent sign reaches the javascript: URL: 5% becomes
        // 5\x25.
        String str = String.valueOf(s);
        StringBuilder sb = new StringBuilder(str.length() + 16);
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            switch (c) {
            case '\\':
                sb.append("\\\\");
                break;
            case '\'':
                sb.append("\\'");
                break;
            case '"':
                sb.append("\\\"");
                break;
            case '\n':
                sb.append("\\n");
                break;
            case '\r':
                sb.append("\\r");
                break;
            case '\u2028':
                sb.append("\\u2028");
                break;
            case '\u2029':
                sb.append("\\u2029");
                break;
            case '%':
                sb.append("\\x25");
                break;
            default:
                sb.append(c);
                break;
            }
        }
        return sb.toString();
    }

    public static void open(Context context, String url) {
        // Starts a page with only the "url" extra, so web2 is off and jsonWeb2 stays empty.
        Intent intent = new Intent(context, JstWebViewActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

}
