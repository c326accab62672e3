/*
 * Shows a modal dialog that polls a payment-result endpoint for one payment and then shows
 * success, failure or query failure. onCreate sizes the window, fills in the serial number and
 * payee, blocks the back key and calls startLoop. While the server answers Paying, startLoop
 * schedules itself again every two seconds through mHandler and task. Each final outcome hides the
 * loading view, shows the result text and action buttons, and reports a boolean to
 * OnActionListener. loopCount and mPayStatus are kept across polling rounds, and the retry button
 * resets loopCount before polling again.
 */
package com.tortarel.JustErp.app.mobile.page.nahuo.ui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.app.mobile.R
import com.tortarel.JustErp.app.mobile.page.nahuo.model.PayResult
import com.tortarel.JustErp.app.mobile.view.datepicker.ScreenUtil
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.small.RouterUtil
import com.tortarel.common_http.listener.DataListener
import com.tortarel.common_http.model.base.BaseResponse

import net.jaltador.small.Small

/**
 * stallId, supplierCoId and payId form the request body for every query; payeeName and
 * payeeAccount only affect the payee line.
 */
class PaymentCheckDialog(context: Context, var stallId: String?, var supplierCoId: String?, var payId: String?, var payeeName: String?,
                         var payeeAccount: String?, var tips: String?, var listener: OnActionListener) :
        Dialog(context), View.OnClickListener {

    /**
     * Values written to mPayStatus to record the latest outcome; the server's own status strings
     * are compared separately in startLoop.
     */
    val SUCCESS = "success"
    val FAIL = "fail"
    val PAYING = "paying"
    val UNKNOWN = "Unknown"
    /**
     * Polling stops once loopCount exceeds this, so one round makes at most 16 requests (loopCount
     * 0 through 15 on entry), which is about 30 seconds of Paying answers at two seconds apart.
     */
    private val LOOP_LIMIT = 15
    private var loopCount = 0
    private var mPayStatus = ""
    private lateinit var mContentView: View
    private lateinit var mLoadingLayout: View
    private lateinit var mPayResultLayout: View
    private lateinit var mActionBtnLayout: View
    private lateinit var mPayResultTv: TextView
    private lateinit var mTitileTv: TextView
    private lateinit var mPayeeAccoutTv: TextView
    private lateinit var mConfirmBtn: View
    private lateinit var mCancelBtn: View
    private lateinit var mRetryBtn: View
    /**
     * Runs the delayed re-query on the thread that created the dialog, which is the thread the
     * views are updated from.
     */
    private val mHandler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCanceledOnTouchOutside(false)
        window?.setBackgroundDrawable(ColorDrawable(context.resources.getColor(R.color.transparent)))

        val lp = window?.attributes
        // Integer division happens first, so a 1080-pixel-wide screen gives 1080 / 5 = 216, then
        // 216 * 4 = 864 pixels.
        lp?.width = ScreenUtil.getInstance(context).screenWidth / 5 * 4
        lp?.height = ViewGroup.LayoutParams.WRAP_CONTENT

        window?.attributes = lp
        window?.setGravity(Gravity.CENTER)
        setContentView(R.layout.dialog_payment_check_layout)

        mTitileTv = findViewById(R.id.read_more)
        // payId is inserted into HTML unescaped and shown in a blue font after the label.
        mTitileTv.text = Html.fromHtml("流水号: <font color='#0c9af8'>" + payId + "</font>")

        mContentView = findViewById(R.id.content_layout)
        mLoadingLayout = findViewById(R.id.loading)
        mPayResultLayout = findViewById(R.id.pay_result_layout)
        mPayResultTv = findViewById(R.id.pay_result_tv)

        mPayeeAccoutTv = findViewById(R.id.account_name)
        // The payee line stays hidden when payeeName is null; payeeAccount is appended as is, even
        // if it is null.
        if (payeeName != null) {
            mPayeeAccoutTv.visibility = View.VISIBLE
            mPayeeAccoutTv.text = "收款人：" + payeeName + "(" + payeeAccount + ")"
        }

        mActionBtnLayout = findViewById(R.id.action_btn_layout)
        mConfirmBtn = findViewById(R.id.btn_confirm)
        mCancelBtn = findViewById(R.id.btn_cancel)
        mRetryBtn = findViewById(R.id.btn_retry)
        mConfirmBtn.setOnClickListener(this)
        mCancelBtn.setOnClickListener(this)
        mRetryBtn.setOnClickListener(this)

        // Swallow the back key so the dialog can't be closed while checking
        setOnKeyListener { _, _, event -> event != null && event.keyCode == KeyEvent.KEYCODE_BACK }

        // Reset before the first query so each creation starts a fresh budget of polls.
        loopCount = 0
        startLoop()
    }


    private fun startLoop() {
        // The check runs before the increment; reaching this branch ends the round as a query
        // failure, not a payment failure.
        if (loopCount > LOOP_LIMIT) {
            payQueryFail()
        } else {
            loopCount++
            val json = JSONObject()
            json["stallId"] = stallId
            json["supplierCoId"] = supplierCoId
            json["payId"] = payId

            JustRequestUtil.postWebapi(Small.getContext(), "/webapi/WmsApi/PDAP2DSkuSn/LoadPayResult", json, object : DataListener<PayResult>() {
                override fun onSuccess(eventId: Int, response: BaseResponse<PayResult>) {
                    // A failed or empty response is treated as a failed payment, using the server
                    // message or a default text when the message is empty.
                    if (!response.isSuccess || !response.hasData()) {
                        // 返回的结果为空，需要判断msg 返回
                        mPayStatus = FAIL
                        val msg = if (StringUtil.isEmpty(response.msg)) "支付失败" else response.msg
                        payFail(msg)
                        return
                    }

                    if (StringUtil.equals(response.data.status, "Success")) {
                        mPayStatus = SUCCESS
                        paySuccess()

                    } else if (StringUtil.equals(response.data.status, "Fail")) {
                        mPayStatus = FAIL
                        payFail(response.data.remark)

                    } else if (StringUtil.equals(response.data.status, "Paying")) {
                        mPayStatus = PAYING
                        // Schedules the next poll without any other UI change, so the loading view
                        // stays visible between polls.
                        mHandler.postDelayed(task, 2000)

                    } else {
                        mPayStatus = UNKNOWN
                        // Any status other than the three known ones counts as a failed query, not
                        // a failed payment.
                        payQueryFail()
                    }
                }

                // Network or request errors end polling immediately, even if the retry budget is
                // not used up.
                override fun onFailure(eventId: Int, response: BaseResponse<PayResult>) {
                    mPayStatus = UNKNOWN
                    payQueryFail()
                }
            })
        }
    }

    private fun paySuccess() {
        mLoadingLayout.visibility = View.GONE
        mPayResultLayout.visibility = View.VISIBLE
        mActionBtnLayout.visibility = View.VISIBLE

        mPayResultTv.text = "支付成功"
        mPayResultTv.setTextColor(context.resources.getColor(R.color.green_text))
        mContentView.requestLayout()
        // Here the listener is told after the views are updated, whereas both failure paths call
        // it first.
        listener.onPayComplete(true)
    }

    private fun payFail(msg: String) {
        listener.onPayComplete(false)
        mLoadingLayout.visibility = View.GONE
        mPayResultLayout.visibility = View.VISIBLE
        mActionBtnLayout.visibility = View.VISIBLE

        // Falls back to the default failure text when the remark or message is empty.
        mPayResultTv.text = if (StringUtil.isEmpty(msg)) "支付失败" else msg
        mPayResultTv.setTextColor(context.resources.getColor(R.color.red_text))
        mContentView.requestLayout()
    }

    private fun payQueryFail() {
        listener.onPayComplete(false)
        mLoadingLayout.visibility = View.GONE
        mPayResultLayout.visibility = View.VISIBLE
        mActionBtnLayout.visibility = View.VISIBLE

        mPayResultTv.text = "支付结果查询失败"
        mPayResultTv.setTextColor(context.resources.getColor(R.color.orange_text_2))
        mContentView.requestLayout()
    }

    override fun onClick(v: View?) {
        if (v == mConfirmBtn) {
            // Opens the payment history route filtered by the same stall and supplier; the dialog
            // stays open.
            RouterUtil.startActivity(context, "/mobile/jht/pickup/payhistory?stallId=" + stallId + "&supplierCoId=" + supplierCoId)
        } else if (v == mCancelBtn) {
            dismiss()
        } else if (v == mRetryBtn) {
            // Retry hides the buttons and starts a new round of up to 16 polls from zero.
            mActionBtnLayout.visibility = View.GONE
            loopCount = 0
            startLoop()
        }
    }

    /**
     * Wraps startLoop so postDelayed can run it; it is built during construction, before onCreate
     * can schedule it.
     */
    private val task = Runnable { startLoop() }

    /**
     * Called once per finished round with true only on a confirmed Success status.
     */
    interface OnActionListener {
        fun onPayComplete(success: Boolean)
    }
}
