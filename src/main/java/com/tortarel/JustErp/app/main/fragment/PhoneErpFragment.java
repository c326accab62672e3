/*
 * Hosts a web view that loads the ERP mobile start page and hands links on to MainActivity pages.
 * initLayoutView inflates the layout and adds a full-size WebView, and processLogic then
 * configures it and loads the start URL, so it depends on initComponse having run. While the user
 * is logged in, login, logout and register links switch to "logout", URLs ending in "h5/wms/" open
 * "web_jst", and the rest open "web_ex". When logged out, the WebView loads links itself.
 */
package com.tortarel.JustErp.app.main.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.tortarel.JustErp.app.main.MainActivity;
import com.tortarel.JustErp.app.main.R;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.fragment.BaseFragment;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.WebUtils;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.HashMap;

/**
 * erp界面的webview
 */
@Deprecated
public class PhoneErpFragment extends BaseFragment {

    private MainActivity main;
    private WebView mWebView;
    private View mView;


    public static PhoneErpFragment newInstance() {
        Bundle args = new Bundle();
        PhoneErpFragment fragment = new PhoneErpFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View initLayoutView(LayoutInflater inflater, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.phone_fragment_erp, null);
        main = (MainActivity) this.getActivity();
        initComponse();
        return mView;
    }

    private void initComponse() {
        RelativeLayout webViewLayout = (RelativeLayout) mView.findViewById(R.id.web_view_layout);
        // The WebView is built in code rather than from the layout, then sized to fill
        // web_view_layout.
        mWebView = new WebView(main);
        RelativeLayout.LayoutParams mWebViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        webViewLayout.addView(mWebView, mWebViewParams);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        WebSettings settings = mWebView.getSettings();
        settings.setAllowFileAccess(true);
        // 启用支持javascript
        settings.setJavaScriptEnabled(true);
        // 开启 DOM storage API 功能
        settings.setDomStorageEnabled(true);
        // 开启 database storage API 功能
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(false);
        settings.setBuiltInZoomControls(false);

        String ua = settings.getUserAgentString();
        // Replaces "Android" with "JustErp Android" in the default user agent, so pages receive
        // the app marker.
        mWebView.getSettings().setUserAgentString(ua.replace("Android", "JustErp Android"));
        // 滚动条显示在内容区域内
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.setWebViewClient(new WebViewClient() {

            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Returning true stops this view from loading the URL; returning false lets the
                // WebView load it normally.
                if (main.mSp.isLogin()) {

                    // Matches only after the first character and is case-sensitive, while the
                    // register check below lowercases the URL first.
                    if (url.indexOf("logout.aspx") > 0 || url.indexOf("login.aspx") > 0) {
                        main.pageChange("logout", null);
                        return true;
                    }
                    if (url.toLowerCase().contains("register.aspx")) {
                        main.pageChange("logout", null);
                        return true;
                    }

                    HashMap<String, String> kv=new HashMap<>();
                    kv.put("webUrl",WebUtils.urlAutoFull(url));
                    // Only URLs ending exactly in "h5/wms/" go to the "web_jst" page.
                    if(url.endsWith("h5/wms/")){
                        main.pageChange("web_jst",kv);
                    } else {
                        main.pageChange("web_ex",kv);
                    }

                    return true;


                } else {
                    return false;
                }

            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                // 服务器连接失败
                DialogJst.showError(main, "服务器连接失败", 3);
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Closes the DialogJst loading indicator once a page finishes.
                DialogJst.stopLoading();
            }

            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书校验失败时不继续加载
                handler.cancel();
            }
        });
        // The current time is appended as "index", so each start URL differs from the last.
        String weburl = MapiConfig.getErpRoot() + "/mobile/h5/erp.aspx?index=" + System.currentTimeMillis();
        mWebView.loadUrl(weburl);
    }

}
