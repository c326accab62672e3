/*
 * Hosts a TBS WebView page and bridges it to native screens, keyboards, dialogs, menus and file
 * pickers. The WebInterface registered as "android" is given the handler, and the handler
 * dispatches coded messages on the main thread. It answers the page by loading "javascript:" URLs,
 * mostly app.callback calls. The WebViewClient decides whether each URL stays here, opens a new
 * instance of this activity, logs out or leaves the app. onActivityResult turns child results back
 * into script calls. Shared flags such as doBack, finishCheck, canJump and the pending upload
 * callbacks tie these paths together, so changing one path usually affects the others.
 */
package com.tortarel.JustErp.app.webinfo.x5;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.tortarel.JustErp.app.webinfo.R;
import com.tortarel.JustErp.app.webinfo.WebMenuView;
import com.tortarel.JustErp.app.webinfo.WebBaseActivity;
import com.tortarel.JustErp.common.permission.JustPermissionCallbacks;
import com.tortarel.JustErp.common.permission.JustPermissionConstants;
import com.tortarel.JustErp.common.util.DateUtil;
import com.tortarel.JustErp.common.util.DebugLog;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.activity.TakePhotoActivity;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;
import com.tortarel.JustErp.lib.logic.util.CookieUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.SoundUtil;
import com.tortarel.JustErp.lib.logic.util.WebUtils;
import com.tortarel.JustErp.lib.small.PermissionsUtil;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.utils.PictureSelectorHelper;
import com.tortarel.JustErp.lib.utils.QnUploadHelper;
import com.tortarel.JustErp.lib.utils.com.Dialog;
import com.tortarel.JustErp.lib.utils.com.JstKeyboardWebView;
import com.tortarel.JustErp.lib.utils.com.OnKeyboardDownListenter;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.qiniu.android.http.ResponseInfo;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 利用腾讯Tbs内核加载web页面的Activity
 */
public class MainActivity extends WebBaseActivity implements JustPermissionCallbacks {

    /**
     * Title shown when no url extra is given; the injector fills it from the "title" extra.
     */
    protected String mTitle;

    /**
     * Start address before WebUtils.urlAutoFull completes it; it comes from "webUrl" and is
     * overwritten by the decoded mUrl whenever mUrl is non-empty.
     */
    protected String defaultUrl;

    /**
     * URL-encoded address from the "url" extra; when set it replaces defaultUrl after decoding,
     * and the header title is then left for the page to supply.
     */
    protected String mUrl;

    /**
     * In initValue only the exact string "true" hides the header bar; any other value, including
     * null, keeps it.
     */
    protected String mNotitle;

    /**
     * Set for pages opened by go2Web; it makes byOpen true, which changes how serialFinish behaves
     * when AppConfig.FINISH_NOW holds 89102.
     */
    protected boolean web2;

    /**
     * JSON text from the "json" extra. It is passed raw as the second argument of
     * app.callback('load') after each page finishes, and substituted into scripts for message
     * 88807. An empty value means no second argument.
     */
    protected String jsonWeb2 = "";


    /**
     * One-shot pass: when true, the next http(s) navigation skips unloadCheck and the flag is
     * cleared. Message 88806 sets it right before redirecting the page.
     */
    public boolean canJump = false;
    private RelativeLayout layoutMain;
    private WebView mWebView;
    private LinearLayout backBtn;
    private View closeBtn;
    private TextView titleTxt, txtLeft, txtRight;
    private EditText editText;
    private ImageView webMenu, icoLeft;
    private RelativeLayout webHead;
    /**
     * Read by the HideKeyboard thread: while it stays false the thread keeps dismissing the system
     * keyboard, and turning it true stops the remaining retries.
     */
    private boolean keyboardShow = true;
    /**
     * Reset on every page start; once the page sets its title through message 88801,
     * onPageFinished no longer overwrites it with the document title.
     */
    private boolean titleIsSet;

    private Context ctx;
    private Activity act;
    private String startTime;

    //选择菜单
    private String selectMenuStr = "";

    /**
     * Format string for the location reply. sendLocation fills its %s, runs it once and then
     * empties it, so later location fixes are not sent to the page.
     */
    private String LocationJsfun = "";

    /**
     * Holds menu text only when it splits into several entries; webMenu uses its entry count to
     * choose between a dropdown, a direct callback and the right-hand text.
     */
    private String menuStr = "";//记录菜单参数
    public boolean WebError = false;//网页是否出错

    private boolean byOpen = false;
    /**
     * True while the page has asked to handle back itself (message 88810). Back presses then call
     * app.callback('back') instead of navigating, until message 88811 or the next page start
     * clears it.
     */
    private Boolean doBack = false;//返回是否拦截
    /**
     * Last text given to showWebMenu; the value "wms" makes the menu button call pageChange with
     * type wms instead of showing entries.
     */
    private String menuStyle = "";

    //抬高的键盘
    private boolean isNumberKeyboard = false;
    /**
     * Keyboard type passed to the custom keyboard on long press; message 88828 sets it back to 3.
     */
    private int numberTpy = 3;

    //标题框打开键盘
    private boolean titleOpenKeyboard = false;

    /**
     * Set when native code asks for an image (message 88835); take() then proceeds even with no
     * pending file-chooser callback.
     */
    private boolean nativeCall = false;

    private int FILE_CHOOSER_RESULT_CODE = 100;
    /**
     * Request codes for the photo, video and file pickers started by take(). onActivityResult
     * tests the request code first and only falls back to result codes for other screens.
     */
    private int PHOTO_REQUEST = 101;
    private int VIDEO_REQUEST = 102;
    private int FILE_REQUEST = 102;
    /**
     * On-screen custom keyboard; initValue turns its keys into scripts that edit the focused page
     * element.
     */
    private JstKeyboardWebView mKeyboardView;

    /**
     * Message 88841 sets it and nothing in this class clears it, so the exit confirmation stays
     * for the rest of the activity's life.
     */
    private boolean finishCheck = false;//finishCheck为true再返回的时候需要进行弹窗提示，默认false

    /**
     * 处理JS接口和页面发来的消息
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Payload strings travel in the data Bundle under content and content2. Codes sent
            // without payload get an empty Bundle from getData, so getString returns null for
            // them.
            Bundle b = msg.getData();
            // The handler is created with the activity on the main thread, so every case may touch
            // views and the WebView. Codes come from SendMsg here and from whatever WebInterface
            // and WebMenuView post to this handler.
            switch (msg.what) {
                case 89007:
                    SoundUtil.getInstance().playEnd();
                    break;
                case 88801: {
                    titleIsSet = true;
                    titleTxt.setText(b.getString("content"));
                    break;
                }
                case 88802:
                    // Restarts a paused page: it resumes the WebView and its JavaScript timers,
                    // then reloads the current address.
                    mWebView.onResume();
                    mWebView.resumeTimers();
                    mWebView.reload();
                    break;
                case 88803: {
                    String error = b.getString("content");
                    DebugLog.e("WEB_ERROR:" + error);
                    if (mWebView != null) {
                        // Replaces the page with a local HTML error page showing the error text;
                        // onPageFinished later skips its data: URL when setting the title.
                        mWebView.loadData(String.format("<br /><br /><center style='font-size:18px;'>服务器连接失败</center><br /><br /><center style='font-size:12px;color:#aaa'>%s</center>",
                                error), "text/html; charset=UTF-8", null);
                        DialogJst.showError(MainActivity.this, "服务器连接失败", 3);
                    }
                    break;
                }
                case 88806: {
                    String url = b.getString("content");
                    // canJump is set before the redirect so the resulting navigation passes
                    // shouldOverrideUrlLoading without unloadCheck; an empty url just goes back.
                    canJump = true;
                    if (StringUtil.isEmpty(url)) {
                        back();
                    } else if (mWebView != null) {
                        // Backslashes are escaped before quotes so the URL stays inside the quoted
                        // JS string; for example a'b becomes a\'b.
                        mWebView.loadUrl("javascript:window.location.href='" + url.replace("\\", "\\\\").replace("'", "\\'") + "';");
                    }
                    break;
                }
                case 88807: {
                    String script = b.getString("content");
                    // The page supplies a format string whose %s receives jsonWeb2. For example,
                    // "javascript:f(%s)" with jsonWeb2 {"a":1} becomes javascript:f({"a":1}),
                    // which then runs through message 88823.
                    SendMsg(88823, String.format(script, jsonWeb2));
                    break;
                }
                case 88808: {
                    String url = b.getString("content");
                    String json = b.getString("content2");
                    b.getString("content3");
                    // Hides the system keyboard, then opens url with json as its payload through
                    // goToNewPage.
                    keyboardHide();
                    goToNewPage(url, json);
                    break;
                }
                case 88809:
                    DebugLog.e("执行返回");
                    back();
                    break;
                case 88810: {
                    DebugLog.e("只有点返回的时候触发");
                    // Only the button's label and icon change here; setting doBack makes later
                    // back presses ask the page through app.callback('back') rather than navigate.
                    backSet(b.getString("content"), b.getString("content2"));
                    doBack = true;
                    break;
                }
                case 88811:
                    DebugLog.e("返回回调处理完毕");
                    // doBack is cleared before back(), so this call really navigates instead of
                    // asking the page again.
                    doBack = false;
                    back();
                    break;
                case 88812:
                    LocationJsfun = b.getString("content");
                    // startLocation comes from the base class; the result returns through
                    // sendLocation, which runs the script stored just above.
                    startLocation();
                    break;
                case 88814:
                    menuStr = b.getString("content");
                    showWebMenu(menuStr);
                    break;
                case 88815: {
                    String index = b.getString("content");
                    String title = b.getString("content2");
                    // When title is empty the callback object omits it. For example, index 2 with
                    // title Save gives app.callback('menu',
                    // {err_code:0,err_message:"",index:"2",title:"Save"}). content2 must be
                    // present, because equals is called on it.
                    String withTitle = String.format("{err_code:0,err_message:\"\",index:\"%s\",title:\"%s\"}", index, title);
                    String script = String.format("javascript:app.callback('menu', %s);",
                            title.equals("") ? String.format("{err_code:0,err_message:\"\",index:\"%s\"}", index) : withTitle);
                    mWebView.loadUrl(script);
                    DebugLog.e(script);
                    break;
                }
                case 88817:
                    DebugLog.e("web窗口关闭");
                    // Asks the page to send window.returnValue back as JSON through
                    // android.webReturnVal.
                    SendMsg(88823, "javascript:android.webReturnVal(JSON.stringify(window.returnValue));");
                    break;
                case 88818: {
                    DebugLog.e("web窗口返回值");
                    Intent intent = new Intent();
                    intent.putExtra("return", b.getString("content"));
                    // Result code 9 is handled in a parent MainActivity's onActivityResult, which
                    // hands the return string to its own page through message 88819.
                    go2back(9, intent);
                    break;
                }
                case 88819: {
                    DebugLog.e("web窗口返回执行");
                    String backJs = "";
                    // serialFinish decides whether app.back() is appended after the callback; it
                    // can also reset AppConfig.FINISH_NOW as a side effect.
                    if (serialFinish()) {
                        backJs = "app.back();";
                    }
                    String result = b.getString("content");
                    String script;
                    if (StringUtil.isEmpty(result)) {
                        script = String.format("javascript:app.callback('open');%s", backJs);
                    } else {
                        // The result is spliced in as a JS expression, not a quoted string. For
                        // example, {ok:1} gives app.callback('open',{ok:1});app.back(); when
                        // serialFinish returned true.
                        script = String.format("javascript:app.callback('open',%s);%s", result, backJs);
                    }
                    SendMsg(88823, script);
                    break;
                }
                case 88820: {
                    DebugLog.e("提示框 ok");
                    // Mode 1 shows a single-button alert. dialogAlert stays set until its button
                    // is pressed, and onKeyDown checks it to leave the back key to the dialog.
                    dialogAlert = new Dialog(MainActivity.this, layoutMain, b.getString("content"), 1);
                    dialogAlert.setBack(new Dialog.Back() {
                        @Override
                        public void onClick(int ind) {
                            dialogAlert = null;
                            SendMsg(88823, "javascript:app.callback('msg');");
                        }
                    });
                    break;
                }
                case 88821: {
                    DebugLog.e("选择框 yes no");
                    // Mode 2 has two buttons: button 1 reports true and button 2 reports false to
                    // app.callback('cfm', ...).
                    dialogCfm = new Dialog(MainActivity.this, layoutMain, b.getString("content"), 2);
                    dialogCfm.setBack(new Dialog.Back() {
                        @Override
                        public void onClick(int ind) {
                            dialogCfm = null;
                            if (ind == 1) {
                                SendMsg(88823, "javascript:app.callback('cfm',true);");
                            } else if (ind == 2) {
                                SendMsg(88823, "javascript:app.callback('cfm',false);");
                            }
                        }
                    });
                    break;
                }
                case 88822: {
                    DebugLog.e("选择框 多项");
                    selectMenuStr = b.getString("content");
                    // An empty list is ignored. Otherwise the listener is installed on the WebView
                    // and the context menu is opened at once.
                    if (selectMenuStr.length() > 0) {
                        mWebView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                            @Override
                            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                                menu.clear();
                                String[] items = StringUtil.splice(selectMenuStr);
                                for (int i = 0; i < items.length; i++) {
                                    if (items[i].length() > 0) {
                                        // Item ids are the entry positions, and skipped empty
                                        // entries leave gaps. onContextItemSelected sends ids
                                        // below 1000 back to the page as the index.
                                        menu.add(0, i, 0, items[i]);
                                    }
                                }
                                // Cleared after use while the listener stays installed, so any
                                // later context menu on the WebView opens with no entries until
                                // 88822 sends a new list.
                                selectMenuStr = "";
                            }
                        });
                        mWebView.showContextMenu();
                    }
                    break;
                }
                case 88823: {
                    DebugLog.e("执行JS");
                    // Central path for running script. The content goes to loadUrl, so it must
                    // carry the javascript: prefix. After onDestroy mWebView is null and the call
                    // does nothing.
                    String script = b.getString("content");
                    DebugLog.e("\nevenMethodJS:" + script);
                    try {
                        if (mWebView != null) {
                            mWebView.loadUrl(script);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                }
                case 88824:
                    // Goes back through message 88809 only when serialFinish allows it.
                    if (serialFinish()) {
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
                    // Hides the custom and system keyboards, then schedules removal of the layout
                    // listener 20 seconds later.
                    keypadShow(false, 3);
                    stopFourTimeImm();
                    break;
                case 88828:
                    // Switches to the custom keyboard. With keyboardShow false, HideKeyboard keeps
                    // dismissing the system keyboard at 0, 1 and 11 seconds. keypadShow then shows
                    // type 3 and marks isNumberKeyboard.
                    layoutMain.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
                    stopFourTimeImm();
                    keyboardShow = false;
                    HideKeyboard();
                    numberTpy = 3;
                    keypadShow(true, 3);
                    break;
                case 88829:
                    // Only the text true, in any letter case, selects landscape, and anything else
                    // selects portrait; a missing content would throw on equalsIgnoreCase.
                    if (b.getString("content").equalsIgnoreCase("true")) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    break;
                case 88832:
                    layoutMain.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
                    stopFourTimeImm();
                    keyboardShow = true;
                    // Opposite of 88828: keyboardShow true stops pending HideKeyboard retries, and
                    // showKeyboardImm hides the custom keyboard before showing the system one.
                    showKeyboardImm();
                    break;
                case 88833:
                    if (webHead != null) {
                        webHead.setVisibility(View.VISIBLE);
                    }
                    break;
                case 88834:
                    if (webHead != null) {
                        webHead.setVisibility(View.GONE);
                    }
                    break;
                case 88835:
                    nativeCall = true;
                    // nativeCall lets take() continue without a pending chooser callback;
                    // PictureSelectorHelper opens the picker for one item.
                    picPickHeleper.choosePic(MainActivity.this, 1);
                    break;
                case 88836: {
                    final String imgUrl = b.getString("content");
                    // Downloading is blocking network I/O, so it runs on a new thread; saveImage
                    // posts its failure toast back with runOnUiThread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            saveImage(imgUrl);
                        }
                    }).start();
                    break;
                }
                case 88837: {
                    Intent intent = new Intent();
                    try {
                        String clientId = b.getString("content");
                        intent.setClass(MainActivity.this,
                                Class.forName("com.tortarel.JustErp.app.mobile.crm.activity.ClientDetailManagerActivity"));
                        intent.putExtra("clientId", clientId);
                        startActivity(intent);
                    } catch (ClassNotFoundException ex) {
                        ex.printStackTrace();
                    }
                    break;
                }
                case 88838:
                    SoundUtil.getInstance().playAir();
                    break;
                case 88839:
                    // Stores content2 under the key given in content, in the "web" preference
                    // store.
                    JustSP.get("web").putString(b.getString("content"), b.getString("content2"));
                    break;
                case 88841:
                    finishCheck = true;
                    break;
                case 88842:
                    // doOnBrowser comes from the base class; shouldOverrideUrlLoading uses it too,
                    // for links from the app introduction page.
                    doOnBrowser(b.getString("content"));
                    break;
                default:
                    break;
            }
            // Returning true marks every code as handled, including unknown ones that fall to
            // default.
            return true;
        }
    });

    /**
     * 初始化操作
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startTime = DateUtil.getNowTime("yyyy-MM-dd HH:mm:ss");
        // Points the WebView config callback at the application's WindowManager through
        // reflection; onDestroy sets it back to null.
        setConfigCallback((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
        setContentView(R.layout.activity_web);
        // The order matters: initComponse creates mWebView and finds the views, initWebView
        // registers settings and clients, and initValue then loads the first URL through those
        // clients.
        initComponse();
        //Setup the web view
        initWebView();
        initValue();
        if (mWebView != null) {
            mWebView.requestFocus();
        }
    }

    @Override
    protected String pageName() {
        // The page name for the base class is the visible title, or web-main when the title is
        // blank.
        String title = titleTxt.getText().toString().trim();
        if (!StringUtil.isEmpty(title)) {
            return title;
        }
        return "web-main";
    }

    /**
     * 有历史记录的时候 显示关闭按钮
     */
    private void showCloseBtn() {
        // When the WebView has history, the close button lets the user finish the activity in one
        // tap instead of stepping back page by page.
        if (mWebView != null && mWebView.canGoBack()) {
            closeBtn.setVisibility(View.VISIBLE);
        } else {
            closeBtn.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化组件
     */
    private void initComponse() {
        RelativeLayout webView_layout = (RelativeLayout) this.findViewById(R.id.web_view_layout);
        // The WebView is built in code and added to fill the layout container, so mWebView exists
        // only after this method.
        mWebView = new WebView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        webView_layout.addView(mWebView, params);
        backBtn = (LinearLayout) this.findViewById(R.id.back);
        //设置关闭页面按钮显示和关闭事件
        closeBtn = findViewById(R.id.close_iv);
        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Finishes directly, bypassing doBack, finishCheck and the WebView history.
                finish();
            }
        });
        titleTxt = (TextView) this.findViewById(R.id.title);
        txtLeft = (TextView) this.findViewById(R.id.txtLeft);
        txtRight = (TextView) this.findViewById(R.id.txtRight);
        webMenu = (ImageView) this.findViewById(R.id.webMenu);
        icoLeft = (ImageView) this.findViewById(R.id.icoLeft);
        editText = (EditText) this.findViewById(R.id.editText);
        webHead = (RelativeLayout) this.findViewById(R.id.webHead);
        layoutMain = (RelativeLayout) this.findViewById(R.id.layoutMain);
        backBtn.setOnClickListener(btnClick);
        txtRight.setOnClickListener(btnClick);
        // TYPE_NULL keeps the system keyboard from opening for this field. It serves as a key sink
        // whose text is forwarded to the page, and the layout listener writes heights into it.
        editText.setInputType(android.text.InputType.TYPE_NULL);
        editText.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Every key event, both down and up, sends the field's full text to keypad.input,
                // which onPageFinished injects from js/keypad.js. Returning false lets the field
                // process the key normally.
                String script = String.format("javascript:keypad.input('%s');",
                        editText.getText().toString());
                SendMsg(88823, script);
                return false;
            }
        });

        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                titleOpenKeyboard = true;
                // Picks the keyboard from the last mode: the custom keyboard of type numberTpy if
                // isNumberKeyboard is set, otherwise the system keyboard.
                if (isNumberKeyboard) {
                    HideKeyboard();
                    mKeyboardView.showKeyboard(numberTpy);
                } else {
                    keyboardShow = true;
                    showKeyboardImm();
                }

                // The hit test describes the element under the long press. Only images and linked
                // images get the save prompt, and returning true then consumes the press.
                final WebView.HitTestResult hitTestResult = mWebView.getHitTestResult();
                //如果是图片类型或者是带有图片链接的类型
                if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                        hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    // 弹出保存图片的对话框
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle("提示");
                    builder.setMessage("保存图片到本地");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            //获取图片的路径
                            picUrl = hitTestResult.getExtra();
                            //保存图片
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    saveImage(picUrl);
                                }
                            }).start();

                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
                    builder.create().show();
                    return true;
                }
                // Returning false lets the WebView run its default long-press handling for other
                // content.
                return false;
            }
        });

        webHead.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Same keyboard choice as the WebView long press, so a long press on the header
                // also opens a keyboard.
                titleOpenKeyboard = true;
                if (isNumberKeyboard) {
                    HideKeyboard();
                    mKeyboardView.showKeyboard(numberTpy);
                } else {
                    keyboardShow = true;
                    showKeyboardImm();
                }
                return false;
            }
        });
        QnUploadHelper.init();
        // The picture-picker helper is kept in a field because message 88835 uses it later.
        picPickHeleper = PictureSelectorHelper.getInstance();
        picPickHeleper.init(this);

    }

    /**
     * Runs after each page load. It relies on the page's jQuery $.get to fetch the settings page
     * under the ERP root, and passes the response text to android.mapAdd under the key WMSSetting.
     */
    private void initWMSSetting() {
        String js = "";
        String url = MapiConfig.getErpRoot() + "/mobile/service/base/setting.aspx";
        js = "$.get('" + url + "', function(data){android.mapAdd('WMSSetting',data,'false')});";

        mWebView.loadUrl("javascript:" + js);
    }

    /**
     * 初始化变量
     */
    private void initValue() {
        act = this;
        ctx = this;

        // Created here, after initComponse, because its key listener below writes into mWebView.
        mKeyboardView = new JstKeyboardWebView(this, this);

        // Without this marker extra, the bundle values are read again directly, overriding what
        // the injector set. web2 then falls back to false when the extra is absent.
        if (!getIntent().hasExtra("NTeRQWvye18AkPd6G")) {
            Bundle b = getIntent().getExtras();
            if (b != null && b.containsKey("webUrl")) {
                defaultUrl = b.getString("webUrl");
            }
            if (b != null && b.containsKey("notitle")) {
                mNotitle = b.getString("notitle");
            }
            if (b != null && b.containsKey("url")) {
                mUrl = b.getString("url");
            }
            web2 = getIntent().getBooleanExtra("web2", false);
        }

        if (!StringUtil.isEmpty(mNotitle) && mNotitle.equals("true")) {
            webHead.setVisibility(View.GONE);
        }

        // 自动补全必要的参数
        if (!StringUtil.isEmpty(mUrl)) {
            // mUrl wins over webUrl and arrives percent-encoded; for example %3A decodes to a
            // colon and %2F to a slash.
            defaultUrl = URLDecoder.decode(mUrl);
        }
        if (!StringUtil.isEmpty(defaultUrl)) {
            // For one specific domain the scheme is switched to https. indexOf above 0 only
            // requires the domain text to appear after the first character.
            if (defaultUrl.indexOf("shopsuite.example") > 0) {
                defaultUrl = defaultUrl.replace("http://", "https://");
            }
        }
        // urlAutoFull completes the address before the check. When WebUtils.urlIsSafe rejects it,
        // nothing loads and only the error dialog is shown.
        String startUrl = WebUtils.urlAutoFull(defaultUrl);
        if (WebUtils.urlIsSafe(startUrl)) {
            mWebView.loadUrl(startUrl);
            UMengEvent.postWebUrl(mWebView.getUrl());
        } else {
            DialogJst.showError(MainActivity.this, "暂不支持站外链接！", 1);
        }

        // When mUrl is set the header title is left to onReceivedTitle and onPageFinished.
        if (StringUtil.isEmpty(mUrl)) {
            titleTxt.setText(mTitle);
        }

        if (web2) {
            // byOpen feeds serialFinish, so pages opened by go2Web do not reset FINISH_NOW there.
            byOpen = true;
        }

        mKeyboardView.onKeyDown(new OnKeyboardDownListenter() {
            @Override
            public void onKeyValue(String val) {
                if (val.equals("sys_imm")) {
                    // sys_imm switches back to the system keyboard; the script builds valstr but
                    // then empties the focused field, which it finds by id.
                    String script = "var valstr=document.activeElement.value+'" + val + "';var act = document.activeElement.id;$('#'+act).val('');";
                    mWebView.loadUrl("javascript:" + script);
                    keyboardShow = true;
                    showKeyboardImm();
                } else {
                    if (val.equals("enter")) {
                        System.out.println("var e = jQuery.Event( 'keypress', { keyCode: 13 });var act = document.activeElement.id;$('#'+act).trigger(e);");
                        // enter fires a jQuery keypress with keyCode 13 on the focused element.
                        // Like the other key scripts, it finds the element by its id.
                        mWebView.loadUrl("javascript:" + "var e = jQuery.Event( 'keypress', { keyCode: 13 });var act = document.activeElement.id;$('#'+act).trigger(e);");
                    } else {
                        // Other keys append their text to the focused field's value; for example,
                        // value 12 and key 3 give 123.
                        String script = "var valstr=document.activeElement.value+'" + val + "';var act = document.activeElement.id;$('#'+act).val(valstr);";
                        mWebView.loadUrl("javascript:" + script);
                    }
                }
            }

            @Override
            public void onKeyBack() {

                // Deletes the character before the cursor: value abc with selectionStart 2 becomes
                // ac. With the cursor at 0, the script clears the whole field instead.
                mWebView.loadUrl("javascript:" + "var valstr=document.activeElement.value;" +
                        "var i = document.activeElement.selectionStart;" +
                        "if(i>0){" +
                        "\t\tvar resutl = valstr.substring(0,i-1)+" +
                        "valstr.substring(i);" +
                        "\t\tvar act = document.activeElement.id;" +
                        "$('#'+act).val(resutl);}" +
                        "else{var act = document.activeElement.id;$('#'+act).val('');}");
            }
        });

    }

    /**
     * 初始化WebView
     */
    private void initWebView() {

        // 基本设置
        WebSettings webSettings = mWebView.getSettings();
        // Enables file access, JavaScript, DOM storage, databases and the app cache for pages, and
        // turns off the zoom buttons.
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        // 在系统默认的UA前加上JustErp Android pda-web
        String userAgent = webSettings.getUserAgentString();
        // Prefixes the system user agent, so "Mozilla/5.0 ..." becomes "JustErp Android
        // pda-web/Mozilla/5.0 ...", which pages can test for.
        this.mWebView.getSettings().setUserAgentString("JustErp Android pda-web/" + userAgent);


        this.mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // Passes the system WebView's compatibility constant to the TBS settings; it allows
            // some http content on https pages from Lollipop on.
            this.mWebView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Remote debugging of page content is turned on only for debuggable builds on API 19 and
        // above.
        if (Build.VERSION.SDK_INT >= 19 && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // 填充js接口类
        this.mWebView.addJavascriptInterface(new WebInterface(this, mWebView, handler), "android");


        // 设置Web要显示的页面
        this.mWebView.setWebViewClient(new WebViewClient() {
            // 证书校验失败时取消加载
            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                sslErrorHandler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Runs for every intercepted navigation and refreshes the close button before
                // deciding what to do.
                showCloseBtn();
                // While the current page came from the app introduction address, every link goes
                // to doOnBrowser instead of loading here.
                if (mUrl != null && mUrl.contains("jht/h5/app/#/pages/appIntroduction/index")) {
                    doOnBrowser(url);
                    return true;
                }

                // Rejected URLs never load: the error dialog is shown and the navigation is
                // consumed.
                if (!WebUtils.urlIsSafe(url)) {
                    DialogJst.showError(MainActivity.this, "暂不支持站外链接！", 1);
                    return true;
                }
                // For ERP URLs, login and logout pages, and register pages other than
                // register.aspx?ud, sign the user out. appclose=true and the QR bind page fall
                // back to default loading. Anything else loads here when the header is hidden, or
                // otherwise opens in a new MainActivity.
                if (url.startsWith(MapiConfig.getErpRoot())) {
                    if (url.contains("logout.aspx") || url.contains("login.aspx")) {
                        logout("page", "web页面重定向login.aspx");
                    } else if (url.toLowerCase().contains("register.aspx") && !url.toLowerCase().contains("register.aspx" + "?ud")) {
                        logout("page", "web页面重定向register.aspx");
                    } else if (url.endsWith("appclose=true")) {
                        super.shouldOverrideUrlLoading(view, url);
                        return false;
                    } else if (url.indexOf("/mobile/h5/scm/bind/qrcode.aspx") > 0) {
                        super.shouldOverrideUrlLoading(view, url);
                        return false;
                    } else {
                        if (webHead.getVisibility() == View.GONE) {
                            mWebView.loadUrl(WebUtils.urlAutoFull(url));
                            UMengEvent.postWebUrl(mWebView.getUrl());
                        } else {
                            HashMap<String, String> argsMap = new HashMap<String, String>();
                            argsMap.put("webUrl", WebUtils.urlAutoFull(url));
                            pageChange("web_jst", argsMap);
                        }
                    }
                    // Also covers the logout branches, so the intercepted URL itself is never
                    // loaded in those cases.
                    return true;
                } else if (url.startsWith("tel:")) {
                    // substring(4) drops the tel: prefix; for example, tel:123 passes 123 to the
                    // phone dialog.
                    WebUtils.showPhoneDialog(url.substring(4), MainActivity.this);
                    return true;
                } else if (url.startsWith("alipays:")) {
                    // Hands alipays: links to another app through ACTION_VIEW.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else if (url.indexOf("http://") >= 0 || url.indexOf("https://") >= 0) {
                    if (!canJump) {
                        unloadCheck(url);
                        return true;
                    } else {
                        canJump = false;
                    }
                }
                // 自动转为https
                view.loadUrl(url.replace("http://www.shopsuite.example", "https://www.shopsuite.example"));
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                titleIsSet = false;
                // hideWebMenu and the orientation reset run only for http(s) pages. backReset and
                // webMenuReset below run on every page start; backReset also clears doBack, so a
                // page's back override ends with it.
                if (url.indexOf("http://") > -1 || url.indexOf("https://") > -1) {
                    hideWebMenu();
                    //设置web页面横屏展示
                    String landscape = Uri.parse(url).getQueryParameter("landscape");
                    if (!StringUtil.isEmpty(landscape) && !landscape.equals("0") && !landscape.equals("1")) {
                        if (landscape.equals("2")) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        } else if (landscape.equals("3")) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                        }
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                }
                // 重置返回按钮
                backReset();
                // 重置菜单按钮
                webMenuReset();
            }

            @Override
            public void onReceivedError(WebView webView, int i, String s, String s1) {
                super.onReceivedError(webView, i, s, s1);
                // Every load error shows the retry dialog: Retry reloads the page and Confirm only
                // closes the dialog.
                showRetryDialog("网络连接出错，请检查一下网络~~");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                try {
                    // Each page finish adds the height listener again; stopImmListener removes it
                    // 20 seconds after the keyboard messages.
                    layoutMain.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Skips the document title when the page has set its own, or when the local
                // data:text/html error page is shown.
                if (!titleIsSet && url.indexOf("data:text/html") == -1)
                    titleTxt.setText(view.getTitle());

                // 通知js，APP已加载url的事件
                if (!StringUtil.isEmpty(jsonWeb2)) {
                    // Tells the page the app version and that loading has finished. jsonWeb2 is
                    // spliced in raw, so it must be a valid JS value.
                    mWebView.loadUrl(String.format("javascript:app.version='%s';app.callback('load',%s);", AppConfig.Ver, jsonWeb2));
                } else {
                    mWebView.loadUrl(String.format("javascript:app.version='%s';app.callback('load');", AppConfig.Ver));
                }
                initWMSSetting();

                // The scheme test ignores case. keypad.js from the assets is injected only into
                // http(s) pages and supplies the keypad object that the hidden editText calls.
                if (url.toUpperCase().indexOf("HTTP://") >= 0 || url.toUpperCase().indexOf("HTTPS://") >= 0) {
                    String js = StringUtil.getAssetTxt(MainActivity.this, "js/keypad.js");
                    mWebView.loadUrl("javascript:" + js);
                }

                // After every load, the cookies for the finished URL are copied into the base
                // class's mSp preferences and into CookieUtil's registry.
                String cookie = CookieManager.getInstance().getCookie(url);
                CookieUtil.Cookie2SP(cookie, mSp);
                CookieUtil.Cookie2Reg(cookie);
            }
        });

        this.mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String titleStr) {
                super.onReceivedTitle(view, titleStr);
                titleTxt.setText(titleStr);
                showCloseBtn();

            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                        String acceptType, String capture) {
                // Older chooser entry point: keeps the single-Uri callback and the accept type,
                // then take() chooses camera, video or a file picker.
                uploadMessage = uploadMsg;
                mAcceptType = acceptType;
                take();
            }

            @Override
            public boolean onShowFileChooser(WebView webView,
                                             ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                uploadMessageAboveL = filePathCallback;

                mAcceptType = fileChooserParams.getAcceptTypes()[0];
                take();

                return true;
            }
        });
    }

    public void showRetryDialog(String msg) {
        android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage(msg)
                .setNegativeButton("重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        mWebView.reload();
                    }
                })
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                }).create();
        dialog.show();
    }

    private void take() {
        // Without write permission it only requests it. onPermissionsCallback then calls take()
        // again on a full grant, or answers the pending callbacks with null.
        if(!PermissionsUtil.checkWritePermission(this)){
            PermissionsUtil.requestWritePermission(this,this);
        }else {
            // With no pending chooser callback and no native request there is nothing to answer,
            // so the call does nothing.
            if (!nativeCall && uploadMessage == null && uploadMessageAboveL == null) {
                return;
            }
            if ("image/*".equals(mAcceptType)) {
                takePhoto();
            } else if ("video/*".equals(mAcceptType)) {
                recordVideo();
            } else if ("file/*".equals(mAcceptType)) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*"); //选择图片
                startActivityForResult(Intent.createChooser(intent, "Image Chooser"), FILE_REQUEST);
            } else {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");//无类型限制
                startActivityForResult(Intent.createChooser(intent, "File Chooser"), FILE_REQUEST);
            }
        }
    }

    /**
     * photo
     */
    private void takePhoto() {
        Intent intent = new Intent(MainActivity.this, TakePhotoActivity.class);
        startActivityForResult(intent, PHOTO_REQUEST);
    }

    /**
     * recordVideo
     */
    private void recordVideo() {
        Intent intent = new Intent(android.provider.MediaStore.ACTION_VIDEO_CAPTURE);
        // Quality 1 asks for high-quality video, and the recording is limited to 10 seconds.
        intent.putExtra(android.provider.MediaStore.EXTRA_VIDEO_QUALITY, 1);
        intent.putExtra(android.provider.MediaStore.EXTRA_DURATION_LIMIT, 10);//限制时长
        startActivityForResult(intent, VIDEO_REQUEST);
    }

    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (uploadMessageAboveL == null)
            return;
        // results stays null on cancel, which tells the WebView nothing was chosen. The callback
        // is nulled at the end so it is answered only once.
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                // A single data Uri replaces the multi-select list when both exist; for example,
                // three clip items plus a data Uri give one result.
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }

            if (results == null) {
                // With OK but no Uris at all, the photo file saved from TakePhotoActivity in
                // imageUri is returned.
                results = new Uri[]{imageUri};
            }
        }
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    private void stopImmListener() {
        // The handler is bound to the calling thread's looper. The listener is removed 20 seconds
        // later, using the removal method named for the API level.
        Handler hand = new Handler();
        final Runnable run = new Runnable() {

            @Override
            public void run() {
                if (layoutMain != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        layoutMain.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
                    } else {
                        layoutMain.getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);
                    }
                }
            }
        };
        hand.postDelayed(run, 1000 * 20);
    }

    private void stopFourTimeImm() {
        // Queues four identical removals, all with the same 20-second delay.
        stopImmListener();
        stopImmListener();
        stopImmListener();
        stopImmListener();
    }

    private void HideKeyboard() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    // Hides the system keyboard up to three times, at 0, 1 and 11 seconds, and
                    // stops as soon as keyboardShow becomes true; keyboardShow is read from this
                    // background thread.
                    for (int i = 0; i < 3; i++) {
                        if (i == 1) {
                            sleep(1000);
                        } else if (i == 2) {
                            sleep(1000 * 10);
                        }
                        if (!keyboardShow) {
                            keyboardHide();
                        } else {
                            break;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        };
        thread.start();
    }

    /**
     * Pending chooser callbacks. Each is set to null once answered, and take() and
     * onActivityResult test for null to see whether a request is still open.
     */
    ValueCallback<Uri> uploadMessage;
    ValueCallback<Uri[]> uploadMessageAboveL;
    String mAcceptType = "image/*";
    /**
     * File Uri of the last photo from TakePhotoActivity; onActivityResultAboveL uses it when the
     * result carries no data Uri.
     */
    private Uri imageUri;
    public PictureSelectorHelper picPickHeleper;
    /**
     * Address of the image being saved. It is kept while write permission is requested so
     * onPermissionsCallback can retry, and cleared when saving ends.
     */
    private String picUrl;


    @Override
    public void sendLocation(String location) {
        // LocationJsfun must contain %s; for example, javascript:onLoc('%s') with location 1,2
        // becomes javascript:onLoc('1,2'). The base class still receives every location.
        if (!StringUtil.isEmpty(LocationJsfun)) {
            final String script = String.format(LocationJsfun, location);
            DebugLog.e(script);
            if (mWebView != null) {
                mWebView.loadUrl(script);
            }
            LocationJsfun = "";
        }
        super.sendLocation(location);
    }

    /**
     * 按钮点击事件
     */
    View.OnClickListener btnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == backBtn) {
                // Priority order: the finishCheck confirmation first, then the page's own back
                // handling when doBack is set, and otherwise a normal back().
                if (finishCheck) {
                    checkAndThenFinish();
                } else {
                    if (doBack) {
                        SendMsg(88823, "javascript:app.callback('back');/*android.doBackFinish();*/");
                    } else {
                        back();
                    }
                }

            } else if (v == txtRight) {
                // A text-only right button reports index 0, with its text as the menu title.
                SendMsg(88815, "0", txtRight.getText().toString());
            }
        }
    };

    /**
     * Same as the back button's branch without finishCheck; onKeyDown calls it with a null view.
     */
    public void backClick(View v) {
        if (doBack) {
            SendMsg(88823, "javascript:app.callback('back');/*android.doBackFinish();*/");
        } else {
            back();
        }
    }

    /**
     * Returns false when AppConfig.FINISH_NOW is 89101. At 89102, a page not opened by go2Web also
     * returns false and sets FINISH_NOW to 89101 with FINISH_OPEN_URL emptied, so later calls also
     * return false. Any other value returns true.
     */
    private boolean serialFinish() {
        boolean Finish = true;
        if (AppConfig.FINISH_NOW == 89101) {
            Finish = false;
        } else if (AppConfig.FINISH_NOW == 89102) {
            if (!byOpen) {
                Finish = false;
                AppConfig.FINISH_NOW = 89101;
                AppConfig.FINISH_OPEN_URL = "";
            }
        }
        return Finish;
    }

    private void back() {
        // Hides both keyboards first. After a page error it finishes with a fade; otherwise it
        // steps back in history and finishes only when there is none.
        keypadShow(false, 3);
        if (WebError) {
            finish();
            // 淡入,淡出
            overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
            return;
        }
        if (mWebView != null) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                finish(); // 关闭本窗口
            }
        } else {
            finish();
        }
    }

    /**
     * 重置右侧菜单按钮
     */
    private void webMenuReset() {
        // Clearing the bitmap lets the background drawable show; the right-hand text is emptied as
        // well.
        webMenu.setImageBitmap(null);
        webMenu.setBackgroundResource(getIcoID("menu"));
        txtRight.setText("");
    }

    private void backReset() {
        doBack = false;
        icoLeft.setImageBitmap(null);
        icoLeft.setBackgroundResource(getIcoID("back"));
        txtLeft.setText("");
    }

    private void backSet(String txt, String ico) {
        icoLeft.setImageBitmap(null);
        // Unknown icon names fall back to the back icon, while txt is always written to the label,
        // even when empty.
        int id = getIcoID(ico);
        if (id != 0) {
            icoLeft.setBackgroundResource(id);
        } else {
            icoLeft.setBackgroundResource(getIcoID("back"));
        }
        txtLeft.setText(txt);
    }

    /**
     * Maps a fixed set of icon names to drawables. Any other text, such as menu labels, returns 0,
     * which callers treat as no icon.
     */
    private int getIcoID(String ico) {
        if (ico.equals("menu")) {
            return R.drawable.menu_96;
        } else if (ico.equals("scan")) {
            return R.drawable.scan_96;
        } else if (ico.equals("add")) {
            return R.drawable.add_96;
        } else if (ico.equals("del")) {
            return R.drawable.del_96;
        } else if (ico.equals("close")) {
            return R.drawable.close_96;
        } else if (ico.equals("tool")) {
            return R.drawable.tool_96;
        } else if (ico.equals("ok")) {
            return R.drawable.ok_96;
        } else if (ico.equals("set")) {
            return R.drawable.set_96;
        } else if (ico.equals("search")) {
            return R.drawable.search_96;
        } else if (ico.equals("back")) {
            return R.drawable.back_96;
        } else if (ico.equals("dot")) {
            return R.drawable.dot_96;
        } else if (ico.equals("wms")) {
            return R.drawable.wms_96;
        } else if (ico.equals("logo")) {
            return R.drawable.logo_96;
        }
        return 0;
    }

    private WebMenuView webMenuView;

    public void showWebMenu(String txt) {
        // A known icon name shows that icon. A single other entry shows as right-hand text with
        // the icon hidden. Several entries show the menu icon and keep the text in menuStr for
        // webMenu. An empty list leaves menuStr empty and changes nothing else.
        menuStr = "";
        String[] strings = StringUtil.splice(txt);
        if (strings.length == 0) {
            return;
        }
        menuStyle = txt;
        if (webMenu != null) {
            webMenu.setVisibility(View.VISIBLE);
            webMenu.setImageBitmap(null);
            int id = getIcoID(txt);
            if (id != 0) {
                txtRight.setText("");
                webMenu.setBackgroundResource(id);
            } else {
                if (strings.length == 1) {
                    txtRight.setText(txt);
                    webMenu.setVisibility(View.GONE);
                } else {
                    menuStr = txt;
                    txtRight.setText("");
                    webMenu.setBackgroundResource(getIcoID("menu"));
                }
            }
        }
    }

    public void hideWebMenu() {
        if (webMenu != null) {
            webMenu.setVisibility(View.GONE);
        }
    }

    public void webMenu(View v) {

        int[] location = new int[2];
        webMenu.getLocationOnScreen(location);
        // menuStyle wms is passed to pageChange as type wms. Otherwise several entries open a
        // dropdown, one entry reports index 0 with that entry, and none reports index 0 with the
        // right-hand text.
        if (menuStyle.equals("wms")) {
            HashMap<String, String> argsMap = new HashMap<String, String>();
            argsMap.put("title", MapiConfig.WMS_MAIN_MENU_TITLE);
            argsMap.put("webUrl", MapiConfig.WMS_MAIN_MENU_URL);
            pageChange("wms", argsMap);
            return;
        }
        if (StringUtil.splice(menuStr).length > 1) {
            // WebMenuView gets the handler, so its picks come back as handler messages; onStop
            // dismisses it.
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

    /**
     * 发送消息
     *
     * @param code
     */
    protected void SendMsg(int code) {
        // Every overload posts to the end of the main-thread queue, so the work runs after the
        // current callback returns, not inline.
        Message msg = handler.obtainMessage();
        msg.what = code;
        handler.sendMessage(msg);

    }

    protected void SendMsg(int code, String content) {
        Message msg = handler.obtainMessage();
        msg.what = code;
        Bundle b = new Bundle();
        b.putString("content", content);
        msg.setData(b);
        handler.sendMessage(msg);
    }

    protected void SendMsg(int code, String content, String content2) {
        Message msg = handler.obtainMessage();
        msg.what = code;
        Bundle b = new Bundle();
        b.putString("content", content);
        b.putString("content2", content2);
        msg.setData(b);
        handler.sendMessage(msg);
    }

    @SuppressWarnings("unchecked")
    public void pageChange(String type, HashMap<String, String> argsMap) {
        // Copies every map entry into the extras. web_jst starts a new MainActivity without
        // waiting for a result; logout and register sign out; other types do nothing here.
        Bundle b = new Bundle();
        Intent i = new Intent();
        if (argsMap != null) {
            for (String k : argsMap.keySet()) {
                b.putString(k, argsMap.get(k));
            }
        }
        if (type.equals("web_jst")) {// 替换成另一个页面
            i.setClass(this, MainActivity.class);
            i.putExtras(b);

            startActivity(i);
            overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
        } else if (type.equals("logout") || type.equals("register")) {
            logout("page", "web页-logout/register事件");
        }
    }

    public void go2back(int code, Intent intent) {
        // A null intent becomes one with an empty return value. Code 88824 opens the main screen
        // through RouterUtil instead of finishing, and the slide transition runs in both cases.
        if (intent == null) {
            intent = new Intent();
            intent.putExtra("return", "");
        }
        setResult(code, intent);
        if (code == 88824) {
            RouterUtil.gotoMain(this);
        } else {
            finish();
        }
        overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
    }

    /**
     * 卸载JS检测 true 卸载  false 不卸载
     *
     * @param url
     */
    public void unloadCheck(final String url) {
        // The page can veto leaving only by having app.callback('unload') return false, which
        // calls android.unSerialFinsh. Any other result, or no app object, calls
        // android.unLoadClear with the URL.
        String eval = "javascript:function d(){if(typeof(app) != 'undefined' && typeof(app.callback) == 'function'){var result = app.callback('unload');if(typeof(result) == 'boolean'){if(!result){return false;}}}return true;}d()?android.unLoadClear('%s'):android.unSerialFinsh();";
        // The URL is escaped for the single-quoted string; for example, a\b becomes a\\b before
        // the quotes are handled.
        eval = String.format(eval, url.replace("\\", "\\\\").replace("'", "\\'"));
        DebugLog.e(eval);
        mWebView.loadUrl(eval);
    }

    /**
     * web菜单点击
     *
     * @param item
     * @return
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Ids from 1000 up are local actions matched by title, and cache mode -1 is the default
        // mode.
        if (item.getItemId() >= 1000) {
            if (item.getTitle().equals("重新加载")) {
                mWebView.reload();
            } else if (item.getTitle().equals("禁用缓存")) {
                mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            } else if (item.getTitle().equals("关闭禁用缓存")) {
                mWebView.getSettings().setCacheMode(-1);
            }
        } else {
            String index = String.valueOf(item.getItemId());
            String title = item.getTitle().toString();
            // Other ids are the positions assigned by message 88822; for example, item 2 titled
            // Red sends {err_code:0, index:2, title:'Red'}.
            String JsData = String.format("{err_code:0, index:%s, title:'%s'}", index, title);
            SendMsg(88823, "javascript:app.callback('opt'," + JsData + ");");
        }
        return super.onContextItemSelected(item);
    }


    //上传图片到七牛
    private void uploadPicToQiniu(final String path) {
        ArrayList reqArgs = new ArrayList();
        // Requests an upload token with no arguments. On success the picture is uploaded under a
        // timestamp key, and the resulting image address is passed to the page's uploadImage
        // function.
        JustRequestUtil.post(this, "/app/storefront/doucang/doucang.aspx", "GetQiNiuToken", reqArgs, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String s, String msg) {
                QnUploadHelper.uploadPic(path, DateUtil.timeStamp(), s, new QnUploadHelper.UploadCallBack() {
                    @Override
                    public void success(String fileName) {
                        String url = "https://static.imagehost.example/" + fileName;
                        String JsData = "javascript:uploadImage(\"" + url + "\")";
                        mWebView.evaluateJavascript(JsData, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {

                            }
                        });
                    }

                    @Override
                    public void fail(String key, ResponseInfo info) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.getInstance().showToast("上传失败");
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailure(int code, String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.getInstance().showToast("上传失败");
                    }
                });
            }

        });
    }


    /**
     * 回调界面值处理
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    final Intent data) {
        // Request codes are tested first (188, photo, file, video). Any other request is handled
        // by result code, where 3, 4 and 5 also finish this page.
        super.onActivityResult(requestCode, resultCode, data);

        // Code 188 carries PictureSelector results, and only the first selected file is uploaded.
        if(requestCode == 188){

            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            if (!selectList.isEmpty()) {
                String filePath = selectList.get(0).getPath();
                uploadPicToQiniu(filePath);
            }
        }else if (requestCode == PHOTO_REQUEST) {
            if (resultCode == RESULT_OK) {
                // Photo results matter only while a chooser callback is pending. The imageUrl path
                // from TakePhotoActivity is kept in imageUri before the callback is answered.
                if (uploadMessage == null && uploadMessageAboveL == null)
                    return;
                Uri[] results = new Uri[1];
                results[0] = data == null ? null : data.getData();
                String photoPath = data != null ? data.getStringExtra("imageUrl") : null;
                imageUri = Uri.fromFile(photoPath != null ? new File(photoPath) : null);
                if (uploadMessageAboveL != null) {
                    onActivityResultAboveL(requestCode, resultCode, data);
                } else if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(results[0]);
                    uploadMessage = null;
                }
            }
        } else if (requestCode == FILE_REQUEST) {
            if (uploadMessage == null && uploadMessageAboveL == null)
                return;
            // A cancel or a missing intent gives null, which tells the WebView that nothing was
            // chosen.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        } else if (requestCode == VIDEO_REQUEST) {
            if (uploadMessage == null && uploadMessageAboveL == null)
                return;
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            if (uploadMessageAboveL != null) {
                if (resultCode == Activity.RESULT_OK) {
                    uploadMessageAboveL.onReceiveValue(new Uri[]{result});
                    uploadMessageAboveL = null;
                } else {
                    uploadMessageAboveL.onReceiveValue(new Uri[]{});
                    uploadMessageAboveL = null;
                }
            } else if (uploadMessage != null) {
                if (resultCode == Activity.RESULT_OK) {
                    uploadMessage.onReceiveValue(result);
                    uploadMessage = null;
                } else {
                    uploadMessage.onReceiveValue(Uri.EMPTY);
                    uploadMessage = null;
                }
            }

        } else if (resultCode == 3 || resultCode == 4 || resultCode == 5) {
            // 关闭当前页面
            finish();
        } else if (resultCode == 6) {
            // Result 6 carries a url to load in this page, with one www host rewritten from http
            // to https.
            String url = data.getStringExtra("url").replace("http://www.shopsuite.example", "https://www.shopsuite.example");
            mWebView.loadUrl(WebUtils.urlAutoFull(url));
            DebugLog.e(url);
        } else if (resultCode == 7) {
            // jsFun must hold one %s; for example, javascript:setCode(%s) with text 69 gives
            // javascript:setCode({err_code:0,err_message:"",value:"69"}).
            String data_text = String.format("{err_code:%s,err_message:\"%s\",value:\"%s\"}", 0,
                    "", data.getStringExtra("text"));
            String jsFun = data.getStringExtra("jsFun");
            String eval = String.format(jsFun, data_text);
            mWebView.loadUrl(eval);
            DebugLog.e(eval);
        } else if (resultCode == 9) {
            // Result 9 comes from go2back in a child MainActivity. A non-empty return goes to the
            // page through 88819; an empty one only runs app.back() when serialFinish allows it.
            String rCode = data.getStringExtra("return");
            if (!StringUtil.isEmpty(rCode)) {
                SendMsg(88819, rCode);
            } else {
                if (serialFinish()) {
                    SendMsg(88823, "javascript:app.back();");
                }
            }
        } else if (resultCode == 100) {
            String value = data.getStringExtra("value");
            // value is inserted raw as the argument; for example, method show with value 1 gives
            // javascript:show(1);.
            String eval = "javascript:" + data.getStringExtra("method") + "(" + value + ");";
            mWebView.loadUrl(eval);
        }
    }


    public void keyboardHide() {
        // Uses the WebView's window token, so the call does nothing once onDestroy has set
        // mWebView to null.
        if (mWebView != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(mWebView.getWindowToken(), 0);
            }
        }
    }

    public void showKeyboardImm() {
        // The custom keyboard is hidden first, so the two keyboards are not shown together.
        mKeyboardView.hideKeyboard();
        if (mWebView != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(mWebView, 0);
            }
        }
    }

    public void keypadShow(boolean Visibility, int type) {
        // isNumberKeyboard is set when showing but not cleared when hiding; only message 88826
        // clears it, so long presses keep choosing the custom keyboard. The system keyboard is
        // hidden in both cases.
        if (Visibility) {
            isNumberKeyboard = true;
            mKeyboardView.showKeyboard(type);

        } else {
            mKeyboardView.hideKeyboard();
        }
        keyboardHide();
    }

    ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            if (layoutMain != null) {
                // Writes the root and content heights into the hidden editText as text; for
                // example, "1920     1200".
                editText.setText(String.valueOf(layoutMain.getRootView().getHeight()) + "     " + String.valueOf(layoutMain.getHeight()));
            }
        }

    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 退出时处里
     */
    @Override
    protected void onDestroy() {
        // Undoes the WindowManager swap and the layout listener, then destroys the WebView and
        // sets it to null so late callbacks skip it. Finally it drops every pending handler
        // message.
        setConfigCallback(null);
        layoutMain.getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);
        mWebView.removeAllViews();
        mWebView.destroy();
        mWebView = null;
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    //弹窗让用户确认后再关闭页面
    private void checkAndThenFinish() {
        DialogJst.sendConfrimMessage(this, "是否退出页面？", new DialogJst.OnConfirmListener() {

            @Override
            public void onConfirm() {
                // Finishes only on confirm; dismissing the dialog keeps the page open.
                finish();
                overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
            }
        });
    }

    /**
     * 按钮控制
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        DebugLog.i("onKeyDown keyCode=" + keyCode);
        // With finishCheck set, back shows only the confirmation and still falls through to
        // super.onKeyDown.
        if (finishCheck) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                checkAndThenFinish();
            }
        } else {
            // With the header hidden, back steps through the WebView history directly and ignores
            // doBack.
            if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView != null && mWebView.canGoBack() &&
                    webHead.getVisibility() == View.GONE) {
                mWebView.goBack();
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // While a page alert or confirm dialog is open, the key is left unhandled.
                // Otherwise backClick runs, and false is still returned without calling the
                // superclass.
                if (dialogAlert != null || dialogCfm != null) {
                    return false;
                } else {
                    backClick(null);
                    return false;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private Dialog dialogAlert = null;
    private Dialog dialogCfm = null;

    @Override
    protected void onStop() {
        super.onStop();
        // Dismisses the dropdown when the activity stops, so its popup window does not outlive it.
        if (webMenuView != null) {
            webMenuView.dismiss();
        }
    }

    /**
     * 通过反射替换WebView内部配置回调持有的WindowManager
     */
    public void setConfigCallback(WindowManager windowManager) {
        Field field;
        try {
            // Walks the private fields mWebViewCore, mBrowserFrame and the static sConfigCallback.
            // getDeclaredField throws when a field is missing, so the empty catch ends the walk
            // and leaves everything unchanged.
            field = WebView.class.getDeclaredField("mWebViewCore");
            Field field_mBrowserFrame = field.getType().getDeclaredField("mBrowserFrame");
            Field sConfigCallback = field_mBrowserFrame.getType().getDeclaredField("sConfigCallback");
            if (sConfigCallback == null) {
                return;
            }
            sConfigCallback.setAccessible(true);
            // get(null) reads the static field, and null means no callback object exists yet.
            Object sConfigCallbackObj = sConfigCallback.get(null);
            if (sConfigCallbackObj == null) {
                return;
            }
            Field mWindowManager = sConfigCallback.getType().getDeclaredField("mWindowManager");
            if (mWindowManager != null) {
                mWindowManager.setAccessible(true);
                mWindowManager.set(sConfigCallbackObj, windowManager);
            }
        } catch (Exception e) {
        }
    }

    private void goToNewPage(String url, String jsonWeb2) {
        // 该url是退出本页并且不在开一个新的url
        if (!StringUtil.isEmpty(url)) {
            // appclose=true finishes without opening anything. URLs starting with jst go to the
            // router, and everything else, including an empty url, opens a new web page after
            // urlAutoFull.
            if (url.endsWith("appclose=true")) {
                finish();
                return;
            }
        }
        if (!StringUtil.isEmpty(url) && url.startsWith("jst")) {
            RouterUtil.startActivity(this, url);
        } else {
            go2Web(WebUtils.urlAutoFull(url), jsonWeb2);
        }
    }


    private void go2Web(String url, String json) {
        // Started for result with request code 100, so the child's setResult codes come back to
        // onActivityResult. web2 true makes the child set byOpen.
        Intent i = new Intent(this, MainActivity.class);
        i.putExtra("url", url);
        i.putExtra("json", json);
        i.putExtra("web2", true);
        startActivityForResult(i, 100);
        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }

    //保存图片操作
    private void saveToAlbum(Bitmap bitmap) {
        File dir = null;
        // On API 23 and above, write permission is needed. Without it the permission is requested
        // and dir stays null, so this call ends with the authorization toast and
        // onPermissionsCallback retries with picUrl.
        if (Build.VERSION.SDK_INT >= 23) {
            boolean checkWritePermission = PermissionsUtil.checkWritePermission(this);
            if (checkWritePermission) {
                dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "jst");

                if (!dir.exists()) {
                    dir.mkdirs();
                }
            } else {
                PermissionsUtil.requestWritePermission(this,this);
            }
        } else {
            dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "jst");

            if (!dir.exists()) {
                dir.mkdirs();
            }
        }

        // The file name is the last path segment of picUrl; for example, …/a/b.png gives b.png,
        // and the bitmap is still written as JPEG under that name.
        String[] imgs = picUrl.split("/");
        String name = imgs[imgs.length-1];

        //存储路径
        if (dir != null) {
            File file = new File(dir, name);
            try {
                FileOutputStream fos = new FileOutputStream(file);
                if (Build.VERSION.SDK_INT >= 24) {
                    // On API 24 and above, replaces the process VM policy with one that has no
                    // detections set.
                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builder.build());
                }
                // Quality 100 is the highest JPEG quality setting.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();

                //保存成功的处理
                onSaveSuccess(file);
            } catch (final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.getInstance().showToast("保存失败" + e.toString());
                    }
                });
                e.printStackTrace();
            }
        } else {
            ToastUtil.getInstance().showToast("授权失败！");
        }
    }

    //保存成功后
    private void onSaveSuccess(final File file) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Inserts the file into the media store and asks the media scanner to index it, so
                // the gallery can list it.
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                ToastUtil.getInstance().showToast("保存成功");
            }
        });
    }

    public void saveImage(String imgUrl) {
        // Runs on a worker thread. picUrl is set first because saveToAlbum takes the file name
        // from it and the permission callback reuses it.
        picUrl = imgUrl;
        //获取图片
        try {
            URL url = new URL(picUrl);
            URLConnection conn = url.openConnection();
            // getContentLength returns -1 when unknown, so only a positive length is used as the
            // buffer size. A non-HTTP address fails the cast and ends in the failure toast.
            int length = ((HttpURLConnection) conn).getContentLength();
            conn.connect();
            // 获得图像的字符流
            InputStream is = conn.getInputStream();
            Bitmap bm;
            try {
                BufferedInputStream bis = length > 0 ? new BufferedInputStream(is, length) : new BufferedInputStream(is);
                bm = BitmapFactory.decodeStream(bis);
                bis.close();
            } finally {
                is.close();// 关闭流
                ((HttpURLConnection) conn).disconnect();
            }
            // A stream that does not decode as an image gives null, and nothing is saved.
            if (bm != null) {
                saveToAlbum(bm);
            }
            // picUrl is kept while permission is missing, so the permission callback can download
            // it again.
            if (PermissionsUtil.checkWritePermission(this)) {
                picUrl = "";
            }
        } catch (Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    picUrl = "";
                    ToastUtil.getInstance().showToast("保存失败");
                }
            });
        }
    }




    /**
     * 权限返回统一处理
     *
     * @param requestCode
     * @param status
     * @param permissions
     * @param coactionItems
     */
    @Override
    public void onPermissionsCallback(int requestCode, JustPermissionConstants.JustResult status, List<String> permissions, List<String> coactionItems) {
        // A pending file chooser comes first: a full grant runs take() again, and anything else
        // answers each pending callback with null. Otherwise a write-permission result resumes the
        // image save on a new thread, and any other result clears picUrl with an error toast.
        if (uploadMessage != null || uploadMessageAboveL != null) {
            if (status == JustPermissionConstants.JustResult.RESULT_OK_ALL) {
                take();
            } else {
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }
                if (uploadMessageAboveL != null) {
                    uploadMessageAboveL.onReceiveValue(null);
                    uploadMessageAboveL = null;
                }
            }
            return;
        }
        if (requestCode == PermissionsUtil.REQUEST_CODE_WRITE) {
            if (status == JustPermissionConstants.JustResult.RESULT_OK_ALL) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        saveImage(picUrl);
                    }
                }).start();
            } else {
                picUrl = "";
                ToastUtil.getInstance().showToast("用户拒绝！");
            }
        } else {
            picUrl = "";
            ToastUtil.getInstance().showToast("保存失败！");
        }
    }
}
