/*
 * Shows one fixed web page inside the fragment using the imported WebView. The container layout is
 * inflated asynchronously while a loading dialog is shown, and when inflation finishes the WebView
 * is created or detached from its old parent, added to mWebLayout, configured and loaded. The
 * dialog is closed when the page finishes or fails, a progress bar follows load progress, and
 * onDestroyView tears the WebView down so a new view builds a fresh one.
 */
package com.tortarel.JustErp.app.main.fragment;

import android.os.Bundle;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.tortarel.JustErp.app.main.R;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class PhoneWorkFragment extends BaseFragment {

	private ProgressBar mProgressBar;

	private View mView;

	private WebView mWebView;

	private RelativeLayout mWebLayout;

	public static PhoneWorkFragment newInstance() {
		Bundle args = new Bundle();

		PhoneWorkFragment fragment = new PhoneWorkFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected View initLayoutView(LayoutInflater inflater, Bundle savedInstanceState) {

		mView = inflater.inflate(R.layout.phone_fragment_erp, null);

		initComponse();

		return mView;
	}

	@Override
	protected void processLogic(Bundle savedInstanceState) {

	}

	private void initComponse() {
		// Without an activity neither the loading dialog nor the inflater can be created, so setup
		// is skipped.
		if (getActivity() == null) {
			return;
		}
		mProgressBar = (ProgressBar) mView.findViewById(R.id.m_progress);
		mWebLayout = (RelativeLayout) mView.findViewById(R.id.web_view_layout);

		DialogJst.startLoading(getActivity());

		// Inflation runs off the UI thread and the callback runs on it, so the WebView is created
		// and added there.
		AsyncLayoutInflater mAsyncLayoutInflater = new AsyncLayoutInflater(getActivity());
		mAsyncLayoutInflater.inflate(R.layout.view_webview_layout, null, new AsyncLayoutInflater.OnInflateFinishedListener() {
			@Override
			public void onInflateFinished(View view, int resid, ViewGroup parent) {
				// The fragment view or activity may be gone by the time inflation finishes.
				if (getActivity() == null || getView() == null) {
					// The loading dialog started above still has to be stopped on this early exit.
					DialogJst.stopLoading();
					return;
				}
				// A kept WebView is detached first because a view can have only one parent and
				// addView would throw otherwise.
				if (mWebView != null) {
					// 建议先移除 WebView 再加到布局中。
					if (mWebView.getParent() != null && mWebView.getParent() instanceof ViewGroup) {
						((ViewGroup) mWebView.getParent()).removeView(mWebView);
					}
				} else {
					mWebView = new WebView(getActivity());
				}
				mWebLayout.addView(mWebView);
				initWebView();
			}
		});

	}

	private void initWebView() {

		WebSettings mWebSettings = mWebView.getSettings();
		mWebSettings.setAllowFileAccess(true); // 允许加载本地 html 文件
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setDomStorageEnabled(true);
		mWebSettings.setDatabaseEnabled(true);
		mWebSettings.setAppCacheEnabled(true);
		// 隐藏缩放控件
		mWebSettings.setBuiltInZoomControls(false);
		String ua = mWebSettings.getUserAgentString();
		// Inserts the app tag before "Android" in the user agent string; a string without
		// "Android" is left unchanged.
		mWebSettings.setUserAgentString(ua.replace("Android", "JustErp " + "Android"));
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView webView, String s) {
				super.onPageFinished(webView, s);
				// 关闭加载框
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
			public void onProgressChanged(WebView webView, int i) {
				super.onProgressChanged(webView, i);
				// At 100 the bar is hidden; any lower value shows it again if hidden and sets the
				// progress.
				if (i == 100) {
					mProgressBar.setVisibility(View.GONE);
				} else {
					if (mProgressBar.getVisibility() == View.GONE) {
						mProgressBar.setVisibility(View.VISIBLE);
					}
					mProgressBar.setProgress(i);
				}
			}
		});

		mWebView.loadUrl("https://www.vendor.example/fuwu/m/cooperation.html");


	}

	@Override
	public void onDestroyView() {
		try {
			// Teardown order is stop loading, clear children, drop both clients so no callback
			// reaches this fragment, then destroy and null the field.
			if (mWebView != null) {
				mWebView.stopLoading(); // 调用 webview.stopLoading 停止加载网页；
				// 调用 webview.removeAllViewsInLayout()： 移除webview 中所有子
				// view ；
				mWebView.removeAllViewsInLayout();
				mWebView.removeAllViews();
				// 设置 WebView 的 Client 为空；即告诉
				// 触发回调的对象为空。
				mWebView.setWebViewClient(null);
				mWebView.setWebChromeClient(null);
				// 调用 webview.destroy()，并将 WebView 赋值为空
				mWebView.destroy();
				mWebView = null;
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		} finally {
			super.onDestroyView();
		}

	}

}
