/*
 * Hosts a web page in a com.tencent.smtt WebView, with a progress bar and a title bar that follows
 * the page title. The URL comes from the fragment arguments. The layout is inflated synchronously,
 * but the WebView is created only in an AsyncLayoutInflater callback, after which initWebView
 * configures it and starts loading. A loading dialog opened in initComponse is closed when the
 * page finishes or fails. onDestroyView tears the WebView down and clears the field, so a later
 * view creation builds a new one.
 */
package com.tortarel.JustErp.app.webinfo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.asynclayoutinflater.view.AsyncLayoutInflater;

import com.tortarel.JustErp.lib.logic.fragment.BaseFragment;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * H5 webview
 */

public class WebLightFragment extends BaseFragment {

    private View mView;

    private ProgressBar mProgressBar;
    private TextView mTitleTV;

    private WebView mWebView;
    private RelativeLayout mWebLayout;

    /**
     * Default when no argument is given; initLayoutView overwrites it from the url argument.
     */
    private String url = "";

    public WebLightFragment() {
    }

    /**
     * Private so callers go through newInstance, which also stores the URL in the arguments.
     */
    private WebLightFragment(String url) {
        this.url = url;
    }

    @Deprecated
    public static WebLightFragment newInstance() {
        return newInstance("https://www.erp-vendor.example");
    }

    public static WebLightFragment newInstance(String url) {
        Bundle arguments = new Bundle();
        WebLightFragment fragment = new WebLightFragment(url);
        // The Bundle copy survives recreation, when the system rebuilds the fragment through the
        // public no-argument constructor and this.url would be empty.
        arguments.putString("url", url);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected View initLayoutView(LayoutInflater inflater, Bundle savedInstanceState) {
        if (getArguments() != null) {
            // Falls back to the current field value when the argument is missing.
            url = getArguments().getString("url", url);
        }
        mView = inflater.inflate(R.layout.phone_fragment_erp, null);
        initComponse();

        return mView;
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {

    }

    private void initComponse() {
        // Without an activity, neither the dialog nor the WebView is created.
        if (this.getActivity() == null) {
            return;
        }
        this.mProgressBar = (ProgressBar) this.mView.findViewById(R.id.m_progress);
        this.mWebLayout = (RelativeLayout) this.mView.findViewById(R.id.web_view_layout);
        this.mTitleTV = (TextView) this.mView.findViewById(R.id.top_title);

        DialogJst.startLoading(getActivity());

        // 异步加载webView布局文件，完成后创建并添加WebView
        AsyncLayoutInflater asyncLayoutInflater = new AsyncLayoutInflater(getActivity());
        asyncLayoutInflater.inflate(R.layout.view_webview_layout, null, new AsyncLayoutInflater.OnInflateFinishedListener() {
            @Override
            public void onInflateFinished(View view, int resid, ViewGroup parent) {
                // Inflation finishes later, so the fragment may already be detached or its view
                // destroyed; nothing is attached then.
                if (getActivity() == null || getView() == null) {
                    return;
                }
                if (mWebView != null) {
                    // A view can have only one parent, so a reused WebView is detached first;
                    // otherwise addView would throw.
                    if (mWebView.getParent() != null && mWebView.getParent() instanceof ViewGroup) {
                        (((ViewGroup) mWebView.getParent())).removeView(mWebView);
                    }
                } else {
                    mWebView = new WebView(getActivity());
                }
                mWebLayout.addView(mWebView);
                WebLightFragment.this.initWebView();
            }
        });
    }

    private void initWebView() {
        WebSettings lSettings = mWebView.getSettings();
        lSettings.setAllowFileAccess(true);

        // JavaScript is enabled together with DOM storage, database and app cache, so pages can
        // keep data locally.
        lSettings.setJavaScriptEnabled(true);

        // 启用存储和数据库
        lSettings.setDomStorageEnabled(true);
        lSettings.setDatabaseEnabled(true);
        lSettings.setAppCacheEnabled(true);
        //设置缩放
        lSettings.setBuiltInZoomControls(false);

        String agent = lSettings.getUserAgentString(); //获取原始UA
        // Every 'Android' in the default user agent becomes 'JustErp Android', which lets servers
        // tell these requests apart.
        mWebView.getSettings().setUserAgentString(agent.replace("Android", "JustErp Android"));

        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                // Closes the dialog opened in initComponse; both error callbacks below do the
                // same, so a failed load also closes it.
                DialogJst.stopLoading();
            }

            @Override
            public void onReceivedError(WebView webView, int i, String s, String s1) {
                super.onReceivedError(webView, i, s, s1);
                DialogJst.stopLoading();
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                DialogJst.stopLoading();
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView webView, int progress) {
                super.onProgressChanged(webView, progress);

                // At 100 the bar is hidden; any lower value shows it again if hidden and updates
                // it, so a new navigation brings the bar back.
                if (progress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    if (mProgressBar.getVisibility() == View.GONE) {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                    mProgressBar.setProgress(progress);
                }

            }

            @Override
            public void onReceivedTitle(WebView webView, String s) {
                super.onReceivedTitle(webView, s);
                mTitleTV.setText(s);
            }
        });
        mWebView.loadUrl(url);
    }

    @Override
    public void onDestroyView() {
        try {
            if (mWebView != null) {
                mWebView.stopLoading();
                mWebView.removeAllViewsInLayout();
                mWebView.removeAllViews();
                // Clearing the clients stops page callbacks from touching this fragment's views
                // once they are gone.
                mWebView.setWebViewClient(null);
                mWebView.setWebChromeClient(null);
                mWebView.destroy();
                // Nulling the field makes the next inflate callback create a fresh WebView instead
                // of reusing the destroyed one.
                mWebView = null;
            }
        } catch (Throwable ex) {
            // Teardown failures are only logged, so super.onDestroyView still runs.
            ex.printStackTrace();
        }
        super.onDestroyView();
    }
}
