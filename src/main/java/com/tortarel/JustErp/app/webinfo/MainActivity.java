/*
 * Hosts a WebView whose start URL comes from a router URI or from intent extras, and links page
 * script and native UI in both directions. Page script reaches native code through the object
 * registered as "android", which is given the handler. The handler runs on the main thread,
 * updates the title, back button, menu, dialogs, keyboards and orientation, and answers by loading
 * javascript: URLs that call app.callback. The WebViewClient decides whether a navigation stays in
 * this page, opens a new instance of this activity, logs out or first goes through the page's
 * unload check. Back handling depends on doBack, canJump and serialFinish together, so the order
 * in which handler messages set them matters.
 */
package com.tortarel.JustErp.app.webinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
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

import com.tortarel.JustErp.common.util.DateUtil;
import com.tortarel.JustErp.common.util.DebugLog;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.util.CookieUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.WebUtils;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.utils.MyLog;
import com.tortarel.JustErp.lib.utils.com.Dialog;
import com.tortarel.JustErp.lib.utils.com.JstKeyboardWebView;
import com.tortarel.JustErp.lib.utils.com.OnKeyboardDownListenter;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.HashMap;

import net.jaltador.small.Small;

@Deprecated
public class MainActivity extends WebBaseActivity {
	/**
	 * Message codes switched on in handleMessage and posted through SendMsg; the MAG_, MEG_ and
	 * MSG_ prefixes make no difference to how a message is handled.
	 */
	private static final int MEG_TITLE_SET = 88801;
	private static final int MEG_WEB_ERROR = 88803;
	private static final int MAG_SET_URL = 88806;
	private static final int MAG_LOAD_JS = 88807;
	private static final int MAG_LOAD_URL = 88808;
	private static final int MAG_GO_BACK = 88809;
	private static final int MAG_SET_BACK = 88810;
	private static final int MAG_RESET_BACK = 88811;
	private static final int MAG_LOCATION = 88812;
	private static final int MEG_SET_MENU = 88814;
	private static final int MEG_CALLBACK= 88815;
	private static final int MEG_CLOSE_URL = 88817;
	private static final int MEG_RESULT_URL = 88818;
	private static final int MEG_OPEN_RESULT_URL = 88819;
	private static final int MEG_MESSAGE_OK_ALERT = 88820;
	private static final int MEG_MESSAGE_YON_ALERT = 88821;
	private static final int MEG_MESSAGE_SELECT_ALERT = 88822;
	private static final int MEG_CALL_JS = 88823;
	private static final int MEG_BACK_FINISH = 88824;
	private static final int MSG_KEYBOARD_SHOW = 88825;
	private static final int MSG_KEYBOARD_HIDE = 88826;
	private static final int MSG_NUMBER_KEYBOARD_HIDE = 88827;
	private static final int MSG_NUMBER_KEYBOARD_SHOW = 88828;
	private static final int MSG_SET_LANDSCAPE = 88829;
	private static final int MSG_SYSTEM_KEYBOARD_SHOW = 88832;
	
	/**
	 * Set by MAG_SET_URL before it redirects the page. The next http(s) navigation in
	 * shouldOverrideUrlLoading, or the next back(), consumes it; while it is false those paths run
	 * unloadCheck instead.
	 */
	public boolean canJump = false;
	/**
	 * Polled by the HideKeyboard thread. True means the system keyboard is allowed, which stops
	 * any further hide attempts.
	 */
	private boolean keyboardShow = true;

	private WebView webView;
	private Dialog messageAlert=null;
	private Dialog messageYON=null;
	/**
	 * Items for the context menu shown by MEG_MESSAGE_SELECT_ALERT; it is emptied as soon as the
	 * menu has been built.
	 */
	private String menuSelect = "";
	/**
	 * Format string with one %s, filled with the location by sendLocation and then cleared, so
	 * each MAG_LOCATION request gets a single answer.
	 */
	private String LocationJsfun = "";
	/**
	 * Holds the menu only when it has several items (see showWebMenu); webMenu() reads it to
	 * choose between a popup and a direct callback.
	 */
	private String menuStr = "";
	/**
	 * When true, back() finishes the activity at once instead of walking the WebView history.
	 */
	public boolean WebError = false;
	private String defaultUrl;
	/**
	 * Script literal passed in by the opener through the "json" extra; it is inserted unquoted
	 * into the load callback and into MAG_LOAD_JS format strings.
	 */
	private String jsonWeb2 = "";
	/**
	 * True only for instances opened by go2Web (the "web2" extra); serialFinish reads it.
	 */
	private boolean byOpen = false;
	private Context ctx;
	private Activity act;

	private EditText editText;
	private String menuStyle = "";
	/**
	 * Decides which keyboard a long press on the header opens. keypadShow(true, …) sets it and
	 * MSG_KEYBOARD_HIDE clears it.
	 */
	private boolean NumberKeyboard = false;
	private RelativeLayout web_head;
	/**
	 * Keyboard type passed to showKeyboard; every assignment in this class sets it to 3.
	 */
	private int numberTpy = 3;
	/**
	 * Set when the page sets the title through MEG_TITLE_SET, so that onPageFinished does not
	 * overwrite it with the document title; each page start resets it.
	 */
	private boolean GetTitle=false;
	private String startTime;
	private boolean isTitlePress=false;
	
	private RelativeLayout layoutMain;

	/**
	 * The back button respects doBack: while the page has taken over back, a click calls
	 * app.callback('back') instead of navigating. The right text button sends a menu callback with
	 * index 0 and its own text.
	 */
	View.OnClickListener btnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == back) {
				if (doBack) {
					SendMsg(MEG_CALL_JS, "javascript:app.callback('back');/*android.doBackFinish();*/");
					return;
				}
				back();
			} else if (v == txtRight) {
				SendMsg(MEG_CALLBACK, "0", txtRight.getText().toString());
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startTime=DateUtil.getNowTime("yyyy-MM-dd HH:mm:ss");

		WindowManager windowManager = (WindowManager) this
				.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		setConfigCallback(windowManager);
		
		setContentView(R.layout.activity_web);
		initComponse();
		initWebView();
		initValue();
	}

	private LinearLayout back;
	private TextView title;
	private void initComponse() {
		RelativeLayout web_view_layout = (RelativeLayout) findViewById(R.id.web_view_layout);
		// The WebView is built in code and added to the container; onDestroy removes and destroys
		// it.
		webView = new WebView(this);
		RelativeLayout.LayoutParams wv_mRp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		web_view_layout.addView(webView, wv_mRp);
		
		back = (LinearLayout) this.findViewById(com.tortarel.JustErp.app.webinfo.R.id.back);
		title = (TextView) this.findViewById(com.tortarel.JustErp.app.webinfo.R.id.title);
		
		txtLeft = (TextView) this.findViewById(com.tortarel.JustErp.app.webinfo.R.id.txtLeft);
		txtRight = (TextView) this.findViewById(R.id.txtRight);
		webMenu= (ImageView) this.findViewById(R.id.webMenu);
		icoLeft = (ImageView) this.findViewById(R.id.icoLeft);
		editText = (EditText) findViewById(R.id.editText);
		web_head =(RelativeLayout)this.findViewById(R.id.webHead);
		
		layoutMain =(RelativeLayout)this.findViewById(R.id.layoutMain);
		
		back.setOnClickListener(btnClick);
		txtRight.setOnClickListener(btnClick);
		
		// TYPE_NULL keeps the soft keyboard from opening for this field, while its key events are
		// still forwarded below.
		editText.setInputType(InputType.TYPE_NULL);

		editText.setOnKeyListener(new EditText.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Runs for both key-down and key-up events, so keypad.input can receive the same
				// text twice; returning false lets the EditText still handle the key.
				String jsonStr = String.format(
						"javascript:keypad.input('%s');",
						editText.getText().toString());
				SendMsg(MEG_CALL_JS, jsonStr);
				
				
				return false;
			}
		});
		
		//长按标题栏打开键盘
		web_head.setOnLongClickListener(new RelativeLayout.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// With the numeric keyboard active, the system keyboard is hidden first and the
				// custom one shown; otherwise the system keyboard is allowed and opened. Returning
				// false leaves the event unconsumed.
				isTitlePress =true;
				if(NumberKeyboard){
					HideKeyboard();
					mKeyboardView.showKeyboard(numberTpy);
				}else{
					keyboardShow = true;
					showKeyboardImm();
				}
				return false;
			}
		});
		
	}

	private void initWebView() {
		WebSettings settings = webView.getSettings();
		settings.setAllowFileAccess(true);
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setAppCacheEnabled(true);
		settings.setBuiltInZoomControls(false);
		String userAgent = settings.getUserAgentString();
		// Each occurrence of "Android" in the default agent string gets the app prefix, so pages
		// and servers can tell requests that come from this screen.
		webView.getSettings().setUserAgentString(userAgent.replace("Android", "JustErp Android"));
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// Scripts built in this class call android.mapAdd, android.unLoadClear,
		// android.unSerialFinsh and android.webReturnVal on this object.
		webView.addJavascriptInterface(new WebInterface(this, webView, handler), "android");
		if (Build.VERSION.SDK_INT >= 21) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		// Remote debugging of page content is turned on only for debuggable builds on API 19 and
		// above.
		if (Build.VERSION.SDK_INT >= 19 && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			WebView.setWebContentsDebuggingEnabled(true);
		}
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The checks run in order: off-site block, ERP-root routing, tel:, external
				// http(s), and finally an in-place load. A blocked URL shows an error and stays on
				// the current page unless mSp reports test mode.
				if(!WebUtils.urlIsSafe(url) && !mSp.getIsTest()){
					DialogJst.showError(MainActivity.this, "暂不支持站外链接！", 3);
					return true;
				}
				// Example: a URL under the ERP root, with no login or logout part and the header
				// visible, ends at pageChange("web_jst"), and returning true stops the current
				// WebView from navigating.
				if(url.startsWith(MapiConfig.getErpRoot())){
					// URLs that contain logout.aspx or login.aspx skip this block and log out at
					// the end. The register check ignores case and lets "register.aspx?ud"
					// through.
					if(!url.contains("logout.aspx") && !url.contains("login.aspx")){
						if(url.toLowerCase().contains("register.aspx")
								&& !url.toLowerCase().contains("register.aspx?ud")){
							logout("page", "web页面重定向register.aspx");
							return true;
						}
						if(url.endsWith("appclose=true")){
							// Returning false lets the WebView load these URLs in place.
							super.shouldOverrideUrlLoading(view, url);
							return false;
						}
						if(url.indexOf("/mobile/h5/scm/bind/qrcode.aspx") > 0){
							super.shouldOverrideUrlLoading(view, url);
							return false;
						}
						//无标题栏时在当前页面打开
						if(web_head.getVisibility()==View.GONE){
							webView.loadUrl(WebUtils.urlAutoFull(url));
							return true;
						}
						HashMap<String, String> args = new HashMap<String, String>();
						args.put("webUrl", WebUtils.urlAutoFull(url));
						pageChange("web_jst", args);
						return true;
					}
					logout("page", "web页面重定向login.aspx");
					return true;
				}
				if(url.startsWith("tel:")){
					// Strips the four-character "tel:" prefix and shows a dialog for the number.
					WebUtils.showPhoneDialog(url.substring(4), MainActivity.this);
					return true;
				}
				if(url.indexOf("http://") >= 0 || url.indexOf("https://") >= 0){
					// An external http(s) navigation passes only once after canJump has been set.
					// Otherwise the page is asked through unloadCheck, which passes the URL to
					// android.unLoadClear if the page allows unloading.
					if(!canJump){
						unloadCheck(url);
						return true;
					}
					canJump = false;
				}
				// Other schemes, and external URLs let through above, load here after one fixed
				// host prefix is switched from http to https.
				view.loadUrl(url.replace("http://www.shopsuite.example", "https://www.shopsuite.example"));
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				GetTitle = false;
				if(url.indexOf("http://") > -1 || url.indexOf("https://") > -1){
					hideWebMenu();
					//landscape: 2横屏 3跟随用户 其余竖屏
					String landscape = Uri.parse(url).getQueryParameter("landscape");
					// Example: landscape=2 gives landscape and 3 follows the user, while 0, 1 or
					// no parameter gives portrait. A value such as 5 matches no branch and leaves
					// the orientation unchanged.
					if(!StringUtil.isEmpty(landscape) && !landscape.equals("0")
							&& !landscape.equals("1")){
						if(landscape.equals("2")){
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						}else if(landscape.equals("3")){
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
						}
					}else{
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
				}
				// Every page start restores the default back icon, clears doBack and resets the
				// menu, so a page must register its back and menu handling again.
				backReset();
				webMenuReset();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				DialogJst.showError(MainActivity.this, "网络连接出错，请检查一下网络~~", 4);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler sslHandler, SslError error) {
				// Cancelling abandons the load of any page with a certificate error.
				sslHandler.cancel();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				try {
					layoutMain.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The title is left alone when the page has already set one, or when the URL
				// contains data:text/html.
				if(!GetTitle && url.indexOf("data:text/html") == -1){
					title.setText(view.getTitle());
				}
				if(!StringUtil.isEmpty(jsonWeb2)){
					// jsonWeb2 becomes the second argument of the load callback unchanged, so it
					// must already be a valid script literal.
					webView.loadUrl(String.format("javascript:app.version='%s';app.callback('load',%s);",
							AppConfig.Ver, jsonWeb2));
				}else{
					webView.loadUrl(String.format("javascript:app.version='%s';app.callback('load');",
							AppConfig.Ver));
				}
				initWMSSetting();
				// keypad.js is read from assets and injected only into http(s) pages.
				if(url.toUpperCase().indexOf("HTTP://") >= 0 || url.toUpperCase().indexOf("HTTPS://") >= 0){
					String keypadJs = StringUtil.getAssetTxt(MainActivity.this, "js/keypad.js");
					webView.loadUrl("javascript:" + keypadJs);
				}
				// The cookies for the finished URL are copied into preferences through mSp and
				// through CookieUtil.Cookie2Reg.
				String cookie = CookieManager.getInstance().getCookie(url);
				CookieUtil.Cookie2SP(cookie, mSp);
				CookieUtil.Cookie2Reg(cookie);
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String _title) {
				super.onReceivedTitle(view, _title);
				title.setText(_title);
			}
		});
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try {
					// Removing the listener before adding it keeps a touch from adding the same
					// listener again.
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

	/**
	 * Uses the page's jQuery $.get to fetch the settings page, then hands the response to
	 * android.mapAdd under the key WMSSetting.
	 */
	private void initWMSSetting(){
		String webUrl = MapiConfig.getErpRoot() + "/mobile/service/base/setting.aspx";
		String getJS = "$.get('" + webUrl+ "', function(data){android.mapAdd('WMSSetting',data,'false')});"; 
		
		webView.loadUrl("javascript:" + getJS);
	}
	
	
	private void loadStartUrl(String url){
		// The safety check runs on the expanded URL, so relative paths are judged after
		// urlAutoFull has resolved them.
		String fullUrl = WebUtils.urlAutoFull(url);
		if(!WebUtils.urlIsSafe(fullUrl) && !mSp.getIsTest()){
			DialogJst.showError(MainActivity.this, "暂不支持站外链接！", 3);
			return;
		}
		webView.loadUrl(fullUrl);
	}

	private void initValue(){
		// Takes the start state from one of two sources: the router URI from Small.getUri or the
		// intent extras. Both apply the notitle flag and the https rewrite.
		act = this;
		ctx = this;
		mKeyboardView = new JstKeyboardWebView(this, this);
		Uri uri = Small.getUri(this); 
		if(uri!=null){
			String _url = uri.getQueryParameter("url");
			String _notitle = uri.getQueryParameter("notitle");
			if(!StringUtil.isEmpty(_notitle)&&_notitle.equals("true")){
				web_head.setVisibility(View.GONE);
			}
			if(!StringUtil.isEmpty(_url)){
				defaultUrl = URLDecoder.decode(_url);
				
				int pos = defaultUrl.indexOf("shopsuite.example");
				if(pos>0)
					defaultUrl = defaultUrl.replace("http://", "https://");
				loadStartUrl(defaultUrl);
			}
			String _title = uri.getQueryParameter("title");
			// The router title is used only when no URL was given; otherwise the page title
			// replaces it.
			if(StringUtil.isEmpty(_url))
				title.setText(_title);
		}else{
			Bundle b = getIntent().getExtras();
			if (b.containsKey("webUrl")) {
				defaultUrl = b.getString("webUrl");
				int pos = defaultUrl.indexOf("shopsuite.example");
				if(pos>0)
					defaultUrl = defaultUrl.replace("http://", "https://");
				loadStartUrl(defaultUrl);
			}
			
			if (b.containsKey("notitle")) {
				String _notitle = b.getString("notitle");
				if(!StringUtil.isEmpty(_notitle)&&_notitle.equals("true")){
					web_head.setVisibility(View.GONE);
				}
			}
			
			// When both webUrl and url are present, both are loaded in turn and the url one is
			// requested last.
			if (b.containsKey("url")) {
				String _url = b.getString("url");
				int pos = _url.indexOf("shopsuite.example");
				if(pos>0)
					_url = _url.replace("http://", "https://");
				
				loadStartUrl(_url);
			}
			
			Intent intent = getIntent();
			// Marks an instance opened by go2Web and keeps the JSON it passed for the load
			// callback.
			if (intent.getBooleanExtra("web2", false)) {
				byOpen=true;
				jsonWeb2 = getIntent().getStringExtra("json");
			}
		}
		mKeyboardView.onKeyDown(new OnKeyboardDownListenter() {

			@Override
			public void onKeyValue(String val) {
				// Keys from the custom keyboard act on the page's focused element through its id
				// and jQuery. "sys_imm" clears the field and switches to the system keyboard,
				// "enter" fires a keypress with keyCode 13, and any other value is appended, so
				// "12" plus key "3" becomes "123".
				String JS;
				if(val.equals("sys_imm")){
					String actInput = "var valstr=document.activeElement.value+'"+val+"';";
					String actID = "var act = document.activeElement.id;$('#'+act).val('');";
					JS = actInput + actID;						
					webView.loadUrl("javascript:" + JS);
					keyboardShow = true;
					showKeyboardImm();
				}else if(val.equals("enter")){
					JS = "var e = jQuery.Event( 'keypress', { keyCode: 13 });";
					JS+="var act = document.activeElement.id;$('#'+act).trigger(e);";
					System.out.println(JS);
					webView.loadUrl("javascript:" + JS);
				}else{					
					String actInput = "var valstr=document.activeElement.value+'"+val+"';";
					String actID = "var act = document.activeElement.id;$('#'+act).val(valstr);";
					JS = actInput + actID;					
					webView.loadUrl("javascript:" + JS);
				}			
			}

			@Override
			public void onKeyBack() {
				// Deletes the character before the cursor: value "123" with the cursor at 2
				// becomes "13". At cursor 0 the whole field is cleared.
				String JS="var valstr=document.activeElement.value;var i = document.activeElement.selectionStart;if(i>0){"+
						"\t\tvar resutl = valstr.substring(0,i-1)+valstr.substring(i);"+
				"\t\tvar act = document.activeElement.id;$('#'+act).val(resutl);}else{var act = document.activeElement.id;$('#'+act).val('');}";
				webView.loadUrl("javascript:" + JS);
			}
		});

	}
	
	private TextView txtLeft;
	private TextView txtRight;
	private ImageView webMenu;
	private ImageView icoLeft;
	private JstKeyboardWebView mKeyboardView;
	private WebMenuView menuWindow;
	/**
	 * Created on the main thread during construction, so every message, whether posted from page
	 * callbacks or from other threads, is handled on the UI thread. Strings arrive under content,
	 * content2 and content3.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String content="";

			 
			switch (msg.what) {
			case MEG_TITLE_SET:
				GetTitle=true;
				content = bundle.getString("content");				
				title.setText(content);
				break;
			case MAG_SET_URL:
				content = bundle.getString("content");	
				
				// Allows one navigation, then sets location.href with backslashes and quotes
				// escaped. An empty URL goes back instead, and the canJump just set lets back()
				// skip the unload check.
				canJump = true;
				if(StringUtil.isEmpty(content)){
					back();
				}else{
					webView.loadUrl("javascript:window.location.href='"+content.replace("\\", "\\\\").replace("'", "\\'")+"';");
				}
				break;
			case MEG_WEB_ERROR:
				content = bundle.getString("content");
				DebugLog.e("WEB_ERROR:" + content);
				if (webView != null) {
					// The error text is inserted into a small HTML page shown in place of the
					// content.
					webView.loadData(String.format("<br /><br /><center style='font-size:18px;'>服务器连接失败</center><br /><br /><center style='font-size:12px;color:#aaa'>%s</center>",
							content), "text/html; charset=UTF-8", null);
					DialogJst.showError(MainActivity.this, "服务器连接失败", 3);
				}
				break;
			case MAG_LOAD_URL:
				content = bundle.getString("content");
				String urli = bundle.getString("content2");
				String style = bundle.getString("content3");
				keyboardHide();

				// Hides the keyboard and expands the URL, then go2Web opens it in a child
				// instance.
				content = WebUtils.urlAutoFull(content );
				go2Web(content,urli,style);
				break;
			case MAG_LOAD_JS:
				content = bundle.getString("content");
				// content is a format string whose single %s receives jsonWeb2, and the result
				// runs through MEG_CALL_JS.
				String str = String.format(content,jsonWeb2);
				SendMsg(MEG_CALL_JS,str);
				break;	
			case MAG_GO_BACK:
				DebugLog.e("执行返回");
				back();
				break;			
			case MAG_SET_BACK:
				DebugLog.e("只有点返回的时候触发");
				content = bundle.getString("content");
				String icoBack = bundle.getString("content2");
				// The page takes over the back button with its own label and icon; doBack stays
				// set until MAG_RESET_BACK or the next page start.
				backSet(content,icoBack);
				doBack = true;
				break;			
			case MAG_RESET_BACK:
				DebugLog.e("返回回调处理完毕");
				// The page has finished its own back handling, so doBack is cleared and the native
				// back runs.
				doBack = false;
				back();
				break;
			case MAG_LOCATION:
				LocationJsfun = bundle.getString("content");
				startLocation();
				break;
			case MEG_SET_MENU:
				menuStr = bundle.getString("content");
				showWebMenu(menuStr);
				break;
			case MEG_CALLBACK:
				content = bundle.getString("content");
				// This local title hides the title TextView field inside this case. Example: index
				// "0" with empty title gives {err_code:0,err_message:"",index:"0"}; with title
				// "Save" it adds title:"Save".
				String title = bundle.getString("content2");
				String json = "{err_code:0,err_message:\"\",index:\"%s\",title:\"%s\"}";
				String valStr_title = String.format(json,content,title);
				 json = "{err_code:0,err_message:\"\",index:\"%s\"}";
				json =  title.equals("")?String.format(json,content):valStr_title;
				String str1 = String.format("javascript:app.callback('menu', %s);",json);
				 webView.loadUrl(str1);
				 DebugLog.e(str1);				
				break;
			case MEG_CLOSE_URL:
				DebugLog.e("web窗口关闭");
				// Asks the page to send window.returnValue back through android.webReturnVal.
				SendMsg(MEG_CALL_JS, String.format("javascript:android.webReturnVal(JSON.stringify(window.returnValue));"));
				break;
			case MEG_RESULT_URL:
				DebugLog.e("web窗口返回值");
				Intent intent = new Intent();
				intent.putExtra("return", bundle.getString("content"));
				// The value goes back as the "return" extra with result code 9, and go2back
				// finishes this instance.
				go2back(9,intent);	
				break;				
			case MEG_OPEN_RESULT_URL:
				DebugLog.e("web窗口返回执行");
					String close="";
					// When serialFinish allows it, app.back() is added after the open callback so
					// the opener closes as well.
					if(serialFinish())
						close="app.back();";
					content = bundle.getString("content");
					str1 = String.format("javascript:app.callback('open',%s);%s",content,close);
					str1 = StringUtil.isEmpty(content)?String.format("javascript:app.callback('open');%s",close):str1;
					SendMsg(MEG_CALL_JS, str1);
				break;
			case MEG_MESSAGE_OK_ALERT:
				DebugLog.e("提示框 ok");
				 content = bundle.getString("content");	
				 messageAlert = new Dialog(MainActivity.this,layoutMain,content,1);
				 messageAlert.setBack(new Dialog.Back() {
					
					@Override
					public void onClick(int ind) {
						// Clearing the reference matters because onKeyDown ignores the back key
						// while any dialog reference is set.
						messageAlert = null;
						SendMsg(MEG_CALL_JS, "javascript:app.callback('msg');");
					}
				});				
				break;
				
			case MEG_MESSAGE_YON_ALERT:
				DebugLog.e("选择框 yes no");
				 content = bundle.getString("content");	
				 messageYON = new Dialog(MainActivity.this,layoutMain,content,2);
				 messageYON.setBack(new Dialog.Back() {
					
					@Override
					public void onClick(int ind) {
						messageYON = null;
						// Button 1 answers true and 2 answers false; any other index sends no
						// callback.
						switch(ind){
						  case 1:
							  SendMsg(MEG_CALL_JS, "javascript:app.callback('cfm',true);");
							  break;
						  case 2:
							  SendMsg(MEG_CALL_JS, "javascript:app.callback('cfm',false);");
							break;								  
						}
					}
				});				
				break;
			case MEG_MESSAGE_SELECT_ALERT:
				DebugLog.e("选择框 多项");
				menuSelect = bundle.getString("content");	
				if(menuSelect.length()>0){
					// Menu item ids are positions in the split list, and empty entries are skipped
					// without shifting the later ids. A choice is reported by
					// onContextItemSelected as an opt callback.
					webView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {				
					@Override
					public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
						menu.clear();  
						String items[]  = StringUtil.splice(menuSelect);
						for(int i=0;i<items.length;i++){
							if(items[i].length()>0)
								menu.add(0, i, 0, items[i]);
						}
						menuSelect = "";
					}
				});
				webView.showContextMenu();
				}
				break;
				
			case MEG_CALL_JS:
				DebugLog.e("执行JS");
				String ehjs = bundle.getString("content");
				DebugLog.e("\nevenMethodJS:"+ehjs);
				try {
					// Every script run through messages ends here, and exceptions from loadUrl are
					// swallowed.
					if(webView!=null)
						webView.loadUrl(ehjs);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case MEG_BACK_FINISH:
				if(serialFinish())
					SendMsg(MAG_GO_BACK);
				break;				
			
			case MSG_KEYBOARD_SHOW:
				keyboardShow = true;
				break;
			case MSG_KEYBOARD_HIDE:
				NumberKeyboard = false;
				keyboardShow = false;
				break;				
			case MSG_NUMBER_KEYBOARD_HIDE:
				keypadShow(false, 3);
				stopFourTimeImm();
				break;
			// Registers the layout listener and schedules its removal, blocks the system keyboard
			// and starts the hide thread, then shows keyboard type 3.
			case MSG_NUMBER_KEYBOARD_SHOW:
				layoutMain.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
				stopFourTimeImm();
				keyboardShow = false;
				HideKeyboard();
				numberTpy = 3;
				keypadShow(true, 3);
				break;
			case MSG_SET_LANDSCAPE:
				content = bundle.getString("content");
				// Only "true", in any letter case, gives landscape; every other value gives
				// portrait.
				if(content.equalsIgnoreCase("true")){
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}else{
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				break;
			case MSG_SYSTEM_KEYBOARD_SHOW:
				layoutMain.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
				stopFourTimeImm();
				keyboardShow = true;
				showKeyboardImm();
				break;
				
			default:
				break;
			}
		}

	};
	
	ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
		}
	};
	
	private void stopImmListener(){
		
		// The Handler is created on the calling thread, and every caller here runs on the main
		// thread; the removal runs 20 seconds later and uses the newer method name on API 16 and
		// above.
		new Handler().postDelayed(new Runnable() {
		    @Override  
		    public void run() {
		    	if(layoutMain!=null)
			    	if(Build.VERSION.SDK_INT >= 16)
			            layoutMain.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
			        else
			            layoutMain.getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);
		    }
		 },20000);//ms
	}
	//延时移除布局监听，共排四次
	private void stopFourTimeImm(){
		stopImmListener();
		stopImmListener();
		stopImmListener();
		stopImmListener();
		}
	
		//分几次延时隐藏软键盘，软键盘允许显示时停止
		private void HideKeyboard(){
			 // Tries to hide at about 0 s, 1 s and 11 s, because the sleeps add up. Example: if
			 // keyboardShow turns true after 5 s, hides happen at 0 s and 1 s, and at 11 s the
			 // loop sees true and stops.
			 new Thread()
			 {
			  public void run()
			  {
					  int i=0;
					  try {
						  while(i<3){
							  if(i==1){
								  sleep(1000);
							  }else if(i==2){
								  sleep(10000);
							  }
							  
							  if(!keyboardShow){
								  keyboardHide(); 
								  i++;
							  }
							  else
								  break;
						  }
					} catch (Exception e) {
						e.printStackTrace();
					}
			 }
			}.start();	
		}
		
		
	@Override
	public void sendLocation(String str){
		// Fills the pending JS function with the location once and clears it, then passes the
		// location on to the base class.
		if(!StringUtil.isEmpty(LocationJsfun)){
			String js = String.format(LocationJsfun,str);
			DebugLog.e( js);
			if(webView!=null)
				webView.loadUrl(js);
			LocationJsfun="";
		}
		super.sendLocation(str);
	}

	public void backClick(View v) {
		// Same rule as the header back button; onKeyDown calls it with a null view.
		if(doBack){
			SendMsg(MEG_CALL_JS, "javascript:app.callback('back');/*android.doBackFinish();*/");
		}else{
			back();
		}
		
	}

	/**
	 * Reads and writes static AppConfig state shared by all instances. 89101 gives false. 89102
	 * gives true for instances opened by go2Web; otherwise it resets the state to 89101, clears
	 * FINISH_OPEN_URL and gives false. Any other value gives true.
	 */
	private boolean serialFinish(){
		if(AppConfig.FINISH_NOW==89101){
			return false;
		}else if(AppConfig.FINISH_NOW==89102){
			if(byOpen){
				return true;
			}else{
				AppConfig.FINISH_NOW = 89101;
				AppConfig.FINISH_OPEN_URL="";
				return false;
			}
		}
		return true;
	}
	private void back() {	
		keypadShow(false, 3);
		if(WebError){
			finish();
			overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
			return;
		}
		// Without a prior canJump, back only asks the page through unloadCheck(""), and the page's
		// answer decides what happens next.
		if(canJump){
			canJump = false;
		}else{
			unloadCheck("");
			return;
		}
		//同步监控需要判断是否是finish走还是open走
		if (webView.canGoBack()) {
			if(serialFinish())
				go2back(9,null);
			webView.goBack();
		}else{
			SendMsg(MEG_CLOSE_URL);
		}
	}

	private Boolean doBack = false;
	private void backReset(){
		doBack = false;
		icoLeft.setImageBitmap(null);
		// Restores the default back icon and removes any label a page set.
		icoLeft.setBackgroundResource(  getIcoID("back" ));
		
		txtLeft.setText("");
	}
		
	private void backSet(String str,String type) {
		icoLeft.setImageBitmap(null);
		
		// Unknown icon names fall back to the back icon.
		int ID = getIcoID(type);
		if(ID!=0){
			icoLeft.setBackgroundResource(ID);
		}else{
			icoLeft.setBackgroundResource(getIcoID("back"));
		}
		txtLeft.setText(str);
	}

	private int getIcoID(String ico) {
		// Returns 0 for names with no matching icon; callers use that to tell an icon name from
		// menu text.
		if(ico.equals("menu")){
			return R.drawable.menu_96;
		}else if(ico.equals("scan")){
			return R.drawable.scan_96;
		}else if(ico.equals("add")){
			return R.drawable.add_96;
		}else if(ico.equals("del")){
			return R.drawable.del_96;
		}else if(ico.equals("close")){
			return R.drawable.close_96;
		}else if(ico.equals("tool")){
			return R.drawable.tool_96;
		}else if(ico.equals("ok")){
			return R.drawable.ok_96;
		}else if(ico.equals("set")){
			return R.drawable.set_96;
		}else if(ico.equals("search")){
			return R.drawable.search_96;
		}else if(ico.equals("back")){
			return R.drawable.back_96;
		}else if(ico.equals("dot")){
			return R.drawable.dot_96;
		}else if(ico.equals("wms")){
			return R.drawable.wms_96;
		}else if(ico.equals("logo")){
			return R.drawable.logo_96;
		}
		return 0;
	}

	private void webMenuReset(){
		webMenu.setImageBitmap(null);
		webMenu.setBackgroundResource(getIcoID("menu"));
		txtRight.setText("");
	}
	public void showWebMenu(final String menu) {
		// The string is either an icon name (shown as that icon), a single item (shown as text
		// with the icon hidden) or several items (menu icon, with menuStr kept for the popup).
		// menuStr is cleared first, so only the last case leaves it set.
		menuStr="";
		String items[] = StringUtil.splice(menu);
		if(items.length==0){
			return;
		}
		menuStyle = menu;
		if (webMenu != null) {			
			webMenu.setVisibility(View.VISIBLE);
			webMenu.setImageBitmap(null);
			int ws = getIcoID(menu);
			if(ws!=0){
				txtRight.setText("");
				webMenu.setBackgroundResource(ws);
			}else{
				//bar btn中 还是使用menu原样显示（单个项目）
				if(items.length==1){
					txtRight.setText(menu);
					webMenu.setVisibility(View.GONE);
				}else{
					menuStr = menu;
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
		int[] weibLoca = new int[2]; 
		webMenu.getLocationOnScreen(weibLoca);
		
		// Several items open a WebMenuView popup that shares the handler; one item sends index 0
		// with menuStr; otherwise the text on the right button is sent.
		if(menuStyle.equals("wms")){	
			HashMap<String, String> args = new HashMap<String, String>();
			args.put("title", MapiConfig.WMS_MAIN_MENU_TITLE);
			args.put("webUrl", MapiConfig.WMS_MAIN_MENU_URL);
			pageChange("wms", args);
		}else if(StringUtil.splice(menuStr).length>1){
			menuWindow = new WebMenuView(this, handler,menuStr,webMenu);
			menuWindow.showAsDropDown(webMenu, new PopupWindow.OnDismissListener() {  
				@Override
				public void onDismiss() {
				}  
	        });	
		}else if(StringUtil.splice(menuStr).length==1){
			SendMsg(MEG_CALLBACK, "0",menuStr);
		}else{
			SendMsg(MEG_CALLBACK, "0",txtRight.getText().toString());			
		}

	}

	protected void SendMsg(int what) {
		// Every overload posts to the handler rather than handling inline, so even on the main
		// thread the work runs after the current callback returns.
		Message msg = handler.obtainMessage();
		msg.what = what;
		handler.sendMessage(msg);
	}

	protected void SendMsg(int what, String s) {
		Message msg = handler.obtainMessage();
		msg.what = what;
		Bundle bundle = new Bundle();
		bundle.putString("content", s);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
	
	protected void SendMsg(int what, String s,String s1) {
		Message msg = handler.obtainMessage();
		msg.what = what;
		Bundle bundle = new Bundle();
		bundle.putString("content", s);
		bundle.putString("content2", s1);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	/**
	 * Copies the map into extras. "web_jst" opens a new instance of this activity with a fade,
	 * "logout" and "register" log out, and other names do nothing here.
	 */
	public void pageChange(String pageName, HashMap<String, String> map) {
		Intent i = new Intent();
		Bundle b = new Bundle();
		if (map != null) {
			for (String key : map.keySet()) {
				b.putString(key, map.get(key));
			}
		}
		if (pageName.equals("web_jst")) {
			i.setClass(this, MainActivity.class);
			i.putExtras(b);
			startActivity(i);
			overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
		}
			else if (pageName.equals("logout")|| pageName.equals("register")) {
				logout("page","web页-logout/register事件");
		}
	}	

	public void go2back(int code,Intent i) {
		// A null intent is replaced by one carrying an empty "return", so the opener's case 9
		// always finds the extra.
		if(i==null) {
			i = new Intent();
			i.putExtra("return", "");
		}
		setResult(code, i);		
		
		// When the code equals MEG_BACK_FINISH the user is sent to the main screen through
		// RouterUtil instead of this instance finishing.
		if (code==MEG_BACK_FINISH) {
			RouterUtil.gotoMain(this);
			
		} else {
			finish();
		}		
		overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
	}
	
	public void unloadCheck(String url){
		// d() calls app.callback('unload') when it exists, and only a boolean false result blocks
		// the unload; undefined or true allows it. Allowed goes to android.unLoadClear with the
		// escaped URL, blocked to android.unSerialFinsh.
		String unload = String.format(
				"javascript:function d(){if(typeof(app) != 'undefined' && typeof(app.callback) == 'function'){var result = app.callback('unload');if(typeof(result) == 'boolean'){if(!result){return false;}}}return true;}d()?android.unLoadClear('%s'):android.unSerialFinsh();",
				url.replace("\\", "\\\\").replace("'", "\\'"));
		DebugLog.e(unload);
		webView.loadUrl(unload);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Ids of 1000 and above are native items matched by title: reload, disable cache or
		// restore the default cache mode. Lower ids come from the page's select menu.
		if(item.getItemId()>=1000){
			if(item.getTitle().equals("重新加载")){
				webView.reload();
			}else if(item.getTitle().equals("禁用缓存")){
				webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			}else if(item.getTitle().equals("关闭禁用缓存")){
				webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
			}
		}else{
		SendMsg(MEG_CALL_JS, "javascript:app.callback('opt',"+String.format("{err_code:0, index:%s, title:'%s'}",item.getItemId(),item.getTitle())+");");
		}
	return super.onContextItemSelected(item);
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is examined, and canceled results are ignored.
		if (resultCode != RESULT_CANCELED) { //值不为0的时候执行
			switch (resultCode) {
			case 100:
				// Calls method(value) in the page, with value inserted as a raw script expression.
				String value = data.getStringExtra("value");
				String method = data.getStringExtra("method");
				String json = "javascript:"+method+"("+value+");";
				webView.loadUrl(json);
				break;	
			case 5:
			case 4:
			case 3:
				finish();
				return;
			case 6:
				// Loads the returned URL here after the same https rewrite used elsewhere.
				String urlStr = data.getStringExtra("url");
				urlStr = urlStr.replace("http://www.shopsuite.example", "https://www.shopsuite.example");
				loadStartUrl(urlStr);
				DebugLog.e(urlStr);
				return;
			case 7:
				// Example: text "123" and jsFun "javascript:cb(%s)" load
				// javascript:cb({err_code:0,err_message:"",value:"123"}).
				int SetState = 0;
				String SetErroText = "";
				String Tag = data.getStringExtra("text");
				String Fun = data.getStringExtra("jsFun");
				json = "{err_code:%s,err_message:\"%s\",value:\"%s\"}";
				
				
				json = String.format(json,SetState,SetErroText,Tag);
				String js = String.format(Fun,json);
				webView.loadUrl(js);
				DebugLog.e(js);				
				return;
			case 9:
				// Passes a non-empty return value to the page's open callback; otherwise, when
				// serialFinish allows, the page is told to go back.
				String txt = data.getStringExtra("return");
				if(!StringUtil.isEmpty(txt))
					SendMsg(MEG_OPEN_RESULT_URL, txt);	
				else if(serialFinish())
					SendMsg(MEG_CALL_JS, "javascript:app.back();");
				return;
			default:
				break;
			}
		}
	}
	
	
	
	public void keyboardHide() {
		if (webView != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the system keyboard using the WebView's window token.
			imm.hideSoftInputFromWindow(webView.getWindowToken(), 0);    
		}
	}
	
	public void showKeyboardImm() {
		// The custom keyboard is hidden first so that only one keyboard is shown at a time.
		mKeyboardView.hideKeyboard();
		if (webView != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(webView, 0);
		}			
	}
	
	/**
	 * Always hides the system keyboard as well. NumberKeyboard is set on show and is not cleared
	 * on hide.
	 */
	public void keypadShow(boolean Visibility,int type) {
		if (Visibility) {
			NumberKeyboard = true;
			mKeyboardView.showKeyboard(type);
		} else{
			mKeyboardView.hideKeyboard();
		}
		keyboardHide();
	}

	@Override
	protected void onResume(){
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		// Clears the window manager set through reflection before the WebView is destroyed.
		setConfigCallback(null);

		layoutMain.getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);
		
		webView.removeAllViews();
		webView.destroy();
		webView = null;
		
		back = null;
		title= null;
		txtLeft= null;
		txtRight= null;
		webMenu= null;
		icoLeft= null;
		editText= null;
		web_head= null;
		layoutMain= null;
		mKeyboardView=null;
		menuWindow= null;
		messageAlert= null;
		messageYON= null;
		editText= null;
		ctx= null;
		act = null;
		
		// An empty view replaces the layout after all view references have been cleared.
		setContentView(new View(getApplication()));
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    		DebugLog.i("onKeyDown keyCode="+keyCode);
    	// Pages without a header use the hardware back key for WebView history directly. Otherwise
    	// back goes through backClick unless a dialog reference is still set, and super is not
    	// called for it.
    	if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack() && web_head.getVisibility()==View.GONE) {
			webView.goBack();
			return true;
		}
			if(keyCode == KeyEvent.KEYCODE_BACK){
				if(messageAlert == null &&messageYON == null)
					backClick(null);
				return false;		
			}
			return super.onKeyDown(keyCode, event);	
		
		}

	@Override
	protected void onStop(){
		super.onStop();
		// Dismisses the popup menu when the activity stops.
		if(menuWindow!=null)
			menuWindow.dismiss();
	}
	
	

	public void setConfigCallback(WindowManager windowManager) {
		// Walks mWebViewCore to mBrowserFrame to the static sConfigCallback and sets its
		// mWindowManager. Any missing field throws, and the empty catch turns the call into a
		// no-op on WebView versions without these fields.
		try {
			Field field = WebView.class.getDeclaredField("mWebViewCore");
			field = field.getType().getDeclaredField("mBrowserFrame");
			field = field.getType().getDeclaredField("sConfigCallback");
			field.setAccessible(true);
			Object configCallback = field.get(null);

			if (null == configCallback) {
				return;
			}
			
			field = field.getType().getDeclaredField("mWindowManager");
			field.setAccessible(true);
			field.set(configCallback, windowManager);

		} catch (Exception e) {
			
		}
	}
	

	public void go2Web(String url,String json,String str) {
		// A URL ending in appclose=true finishes this instance instead. Otherwise a child opens
		// with request code 100 and the web2 flag, and its result arrives in onActivityResult,
		// sorted by result code.
		if(url.endsWith("appclose=true")){
			finish();
			return;
		}
		Intent i = new Intent(this, MainActivity.class);
		i.putExtra("url", url);
		i.putExtra("json", json);
		i.putExtra("web2", true);
		startActivityForResult(i, 100);
		overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
	}

}
