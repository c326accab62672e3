/*
 * Shows an order's delivery page in a WebView and lets the user request a waybill or move on to
 * picking. The factory stores the order id, outbound id and URL in the arguments. onCreateView
 * inflates the frame, then initView reads the arguments back, creates the WebView after an async
 * inflation and hands it to initWebView, which loads the URL or shows the mask when the URL is
 * empty. Taps go through onClick: getExpress fetches a waybill URL and reloads the WebView with
 * it, and getIoId gets an outbound id and broadcasts it over EventBus. mUrl, mIoId and the mask's
 * visibility are changed by both the setup path and these callbacks.
 */
package com.tortarel.JustErp.app.mobile.page.order.fragment

import android.content.pm.ApplicationInfo
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.asynclayoutinflater.view.AsyncLayoutInflater
import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.app.mobile.R
import com.tortarel.JustErp.app.mobile.page.order.model.GetErpressResult
import com.tortarel.JustErp.app.mobile.page.order.model.event.OrderConfirmEvent
import com.tortarel.JustErp.app.mobile.page.order.model.event.OrderListRefreshEvent
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.config.AppConfig
import com.tortarel.JustErp.lib.logic.config.MapiConfig
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.logic.util.WebUtils
import com.tortarel.common_http.listener.DataListener
import com.tortarel.common_http.model.base.BaseResponse
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import java.net.URLDecoder
import org.greenrobot.eventbus.EventBus

class HourupDeliveryFragment : HourupBaseFragment(), View.OnClickListener{

    private lateinit var mRootView : View;
    /**
     * Nullable because the view is only created in the async inflation callback and is cleared
     * again in onDestroy.
     */
    private var mWebView : WebView? = null;
    /**
     * Covers the web area whenever there is no URL to show.
     */
    private lateinit var mMaskView : View;
    private lateinit var mWebLayout : RelativeLayout;
    private lateinit var mGetExpressBtn : View;
    private lateinit var mGotoPick : View;
    private lateinit var mProgressBar : ProgressBar;


    /**
     * These three stay empty until initView copies them from the arguments.
     */
    private var mUrl =  "";
    private var mOId =  "";
    private var mIoId =  "";


    companion object{
        /**
         * The bundle keys here must match the ones initView reads back.
         */
        fun newInstance(oid : String, ioid: String, url : String):HourupDeliveryFragment{
            val bundle = Bundle();
            bundle.putString("url", url);
            bundle.putString("o_id", oid);
            bundle.putString("io_id", ioid);

            val fragment =  HourupDeliveryFragment();
            fragment.arguments = bundle;
            return fragment;
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mRootView = inflater.inflate(R.layout.web_fragment_layout, container, false)
        initView();

        return mRootView;
    }

    private fun initView(){
        mUrl = arguments?.getString("url") ?: ""
        // Only a non-empty value is URL-decoded; a missing argument stays as the empty string.
        mUrl = if(StringUtil.isEmpty(mUrl)) "" else URLDecoder.decode(mUrl)
        mOId = arguments?.getString("o_id") ?: ""
        mIoId = arguments?.getString("io_id") ?: ""
        mWebLayout = mRootView.findViewById(R.id.web_view_layout);
        mMaskView = mRootView.findViewById(R.id.express_mask);
        mGetExpressBtn = mRootView.findViewById(R.id.getexpress_btn);
        mGetExpressBtn.setOnClickListener(this);
        mGotoPick = mRootView.findViewById(R.id.goto_pick);
        mGotoPick.setOnClickListener(this)
        mProgressBar = mRootView.findViewById(R.id.m_progress)

        // The WebView is built in the completion callback, so it is attached only after
        // onCreateView has already returned the root view.
        val asyncLayoutInflater = AsyncLayoutInflater(requireActivity());
        asyncLayoutInflater.inflate(R.layout.web_fragment_layout, null,object :AsyncLayoutInflater.OnInflateFinishedListener{
            override fun onInflateFinished(view: View, resid: Int, parent: ViewGroup?) {
                // The fragment may have been detached before inflation finished, and the WebView
                // needs the activity as its context.
                if(activity ==  null)   return;
                // A view can have only one parent, so a WebView that already exists is removed
                // from its old parent before addView, which would otherwise throw.
                if(mWebView != null){
                    (mWebView!!.parent)?.also {
                        if(it is ViewGroup)
                            it.removeView(mWebView);
                    }
                }else{
                    mWebView = WebView(activity);
                }
                mWebLayout.addView(mWebView);
                initWebView();
            }
        });
    }

    private fun initWMSSetting(){
        val setUrl = MapiConfig.getErpRoot() + "/mobile/service/base/setting.aspx";
        // Runs a script in the page that relies on the page's own $ function and on a bridge
        // object named android, storing the settings response under the key 'WMSSetting'.
        val httpUrl = "$.get('$setUrl', function(data){android.mapAdd('WMSSetting',data,'false')});"
        mWebView!!.loadUrl("javascript:$httpUrl");
    }

    private fun initWebView(){
        // Returns quietly if the async callback has not created the WebView yet.
        val webView = mWebView ?: return;
        //设置WebView属性，能够执行Javascript脚本
        val settings: WebSettings = webView.settings;
        settings.allowFileAccess = false;
        settings.javaScriptEnabled = true;//设置js可用
        settings.domStorageEnabled = true;
        settings.databaseEnabled = true;
        settings.setAppCacheEnabled(true);

        settings.builtInZoomControls = false;//不显示缩放控件
        val userAgentString = settings.userAgentString;
        //在原有用户代理前加上应用标识
        webView.settings.userAgentString = "JustErp Android pda-web/$userAgentString";

        webView.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY;//滚动条风格，为0就是不给滚动条留空间，滚动条覆盖在网页上
        // Mixed-content mode exists only from API 21, so older devices keep the default.
        if (Build.VERSION.SDK_INT >= 21) {
            webView!!.settings.mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE;//设置混合模式
        }
        if(Build.VERSION.SDK_INT >= 19)
            // Remote debugging of page content is switched on only when the installed app is
            // flagged debuggable.
            WebView.setWebContentsDebuggingEnabled( (webView.context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0 );


        //设置Web视图
        webView.webViewClient =  object : WebViewClient() {
            // Fires after every page load, including waybill URLs loaded by getExpress, so the
            // version, load callback and settings request are injected again each time, and any
            // loading dialog is closed.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                mWebView!!.loadUrl(String.format("javascript:app.version='%s';app.callback('load');",AppConfig.Ver));
                initWMSSetting();
                DialogJst.stopLoading();
            }

            // Both the older and the newer error overloads are overridden so the loading dialog is
            // closed on either API path.
            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                DialogJst.stopLoading();
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                DialogJst.stopLoading();
            }
        }
        webView.setWebChromeClient(object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // For example, 40 shows the bar if it was hidden and sets it to 40, and 100 hides
                // it again.
                if (newProgress == 100) {
                    mProgressBar.visibility = View.GONE
                } else {
                    if (mProgressBar.visibility == View.GONE)
                        mProgressBar.visibility = View.VISIBLE
                    mProgressBar.progress = newProgress
                }
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
            }
        })
        val url = WebUtils.urlAutoFull(mUrl);
        // The normalized URL is saved back so that mUrl holds the form that was actually loaded.
        this.mUrl = url;
        // With no URL the page stays blank and the mask is shown instead.
        if(StringUtil.isNotEmpty(url)) {
            webView.loadUrl(url)
            mMaskView.setVisibility(View.GONE)
        }else{
            mMaskView.setVisibility(View.VISIBLE)
        }

    }

    override fun onDestroy() {
        // The view is detached from its parent before destroy, and the reference is then cleared
        // so later mWebView?. calls do nothing.
        mWebView?.let {
            (it.parent as? ViewGroup)?.removeView(it)
            it.destroy()
        }
        mWebView = null
        super.onDestroy()
    }

    override fun onClick(v: View?) {
        // Compares the clicked view by reference against the two buttons kept from initView; any
        // other view is ignored.
        if(v  ==  mGetExpressBtn){
            getExpress()
        }
        else if(v == mGotoPick){
            getIoId()
        }
    }

    private fun getIoId() {
        // An outbound id that is already known is broadcast at once with no request.
        if(StringUtil.isNotEmpty(mIoId)){
            EventBus.getDefault().post(OrderConfirmEvent(mOId, mIoId))
            return;
        }

        val body = JSONObject();
        // The order id is sent under the key "data".
        body.put("data", mOId)
        JustRequestUtil.postWebapi(activity, "/webapi/OrderApi/OrderConfirm/WmsForceConfirm", body, object : DataListener<String>(){
            override fun onSuccess(eventId: Int, response: BaseResponse<String>) {
                if(response.isSuccess && response.hasData()){
                    // Stored so that later taps take the early-return path above.
                    mIoId = response.data
                    EventBus.getDefault().post(OrderConfirmEvent(mOId, mIoId))
                    EventBus.getDefault().post(OrderListRefreshEvent())
                }
                else{
                    // Falls back to a fixed message when the server gives no text.
                    DialogJst.showError(activity, if (StringUtil.isEmpty(response.msg)) "数据异常，请稍候再试" else response.msg , 2)
                }
            }

            override fun onFailure(eventId: Int, response: BaseResponse<String>) {
                DialogJst.showError(activity, if (StringUtil.isEmpty(response.msg)) "数据异常，请稍候再试" else response.msg , 3)
            }

        })
    }

    private fun getExpress() {
        val body =  JSONObject()
        body.put("oId", mOId);
        // coId, wmsCoId and ownerCoId are not declared in this class and are inherited from the
        // base fragment.
        body.put("coId", coId);
        body.put("wmsCoId", wmsCoId);
        body.put("ownerCoId", ownerCoId);

        JustRequestUtil.postWebapi(activity, "/webapi/WaybillApi/WaybillData/GetWaybillCodeByOrder", body, object : DataListener<GetErpressResult>(){
            override fun onSuccess(eventId: Int, response: BaseResponse<GetErpressResult>) {
                if(response.isSuccess && response.hasData()){
                    val url = response.data.url;
                    // A successful reply with an empty URL counts as no delivery information yet,
                    // so the mask is shown again.
                    if(StringUtil.isEmpty(url)){
                        DialogJst.showError(activity, if (StringUtil.isEmpty(response.msg)) "暂无配送信息，请稍候再试" else response.msg , 1)
                        mMaskView.setVisibility(View.VISIBLE)
                    }
                    else{
                        mMaskView.setVisibility(View.GONE)
                        mUrl = url;
                        mWebView?.loadUrl(mUrl)
                    }
                    // The list refresh is posted whether or not a URL came back, but only when the
                    // call itself succeeded.
                    EventBus.getDefault().post(OrderListRefreshEvent())
                }
                else{
                    DialogJst.showError(activity, if (StringUtil.isEmpty(response.msg)) "数据异常，请稍候再试" else response.msg , 2)
                }
            }

            override fun onFailure(eventId: Int, response: BaseResponse<GetErpressResult>) {
                // Transport or server failures show the same fallback text as a reply that is not
                // successful.
                DialogJst.showError(activity, if (StringUtil.isEmpty(response.msg)) "数据异常，请稍候再试" else response.msg , 3)
            }
        })
    }

}
