/*
 * A centered dialog that loads the two pick performance prices from the server, lets the user edit
 * them and saves them back. onCreate sizes the window, binds the two input fields and the buttons,
 * and blocks the back key. It then calls loadData to fill the fields. onClick checks that neither
 * field is empty, posts both values, and on success notifies the listener and closes. The view
 * fields are lateinit and set only in onCreate, so loadData and onClick depend on onCreate having
 * run first.
 */
package com.tortarel.JustErp.app.mobile.page.nahuo.ui.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.app.mobile.R
import com.tortarel.JustErp.app.mobile.page.nahuo.model.KpiPriceResult
import com.tortarel.JustErp.app.mobile.view.FloatTextWatcher
import com.tortarel.JustErp.common.util.DecimalUtil
import com.tortarel.JustErp.app.mobile.view.datepicker.ScreenUtil
import com.tortarel.JustErp.common.util.ToastUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.common_http.listener.DataListener
import com.tortarel.common_http.model.base.BaseResponse
import java.math.BigDecimal

/**  绩效价格设置
 */
class KpiSettingDialog : Dialog, View.OnClickListener {
    /**
     * Fired only after the server accepts the save; the shown code passes null for both arguments,
     * so the saved prices do not travel back through it.
     */
    interface OnActionListener {
        fun onConfirm(stallAmount: BigDecimal?, skuAmout: BigDecimal?)
    }

    constructor(
        context: Context,
        listener: OnActionListener
    ) : super(context) {
        this.listener = listener
    }

    var listener: OnActionListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The dialog cannot be cancelled by tapping outside it.
        setCanceledOnTouchOutside(false)
        // A transparent window background lets the layout's own background show without the
        // default dialog frame.
        window?.setBackgroundDrawable(ColorDrawable(context.resources.getColor(R.color.transparent)))
        val params = window?.attributes
        // Width is 90% of the screen using integer division first, e.g. a width of 1085 gives 108
        // * 9 = 972.
        params?.width = ScreenUtil.getInstance(context).screenWidth / 10 * 9
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = params
        window?.setGravity(Gravity.CENTER)
        setContentView(R.layout.dialog_kpi_setting_layout)
        mStallEt = findViewById<View>(R.id.price_tv) as EditText
        mStallEt.addTextChangedListener(FloatTextWatcher(8, 2))
        mSkuEt = findViewById<View>(R.id.remark_tv) as EditText
        mSkuEt.addTextChangedListener(FloatTextWatcher(8, 2))
        mConfirmBtn = findViewById(R.id.btn_confirm)
        mCancelBtn = findViewById(R.id.btn_cancel)
        mConfirmBtn.setOnClickListener(this)
        mCancelBtn.setOnClickListener(this)
        // Returning true for any back key event consumes it, so the dialog closes only through its
        // buttons.
        setOnKeyListener(DialogInterface.OnKeyListener { dialog, keyCode, event ->
            if (event != null && event.keyCode == KeyEvent.KEYCODE_BACK) return@OnKeyListener true
            false
        })
        // Must run after the fields are bound, because the response callback writes into mStallEt
        // and mSkuEt.
        loadData()
    }

    private fun loadData() {
        // The request sends no body; the callback fills both fields or shows an error dialog that
        // falls back to a fixed message when the server message is empty.
        JustRequestUtil.postWebapi(context,
            "/webapi/WmsApi/PDAP2DSkuSn/LoadPickPerformanceConfig",
            object : DataListener<KpiPriceResult?>() {
                override fun onSuccess(eventId: Int, response: BaseResponse<KpiPriceResult?>) {
                    // data!! below throws if data is null, so this branch needs hasData() to be
                    // true as well as a successful status.
                    if (response.isSuccess && response.hasData()) {
                        mStallEt.setText(DecimalUtil.getShowBigDecimal(response.data!!.stallPirce))
                        // Moves the cursor to the end of the loaded value so typing continues
                        // after it.
                        mStallEt.setSelection(mStallEt.text.toString().length)

                        mSkuEt.setText(DecimalUtil.getShowBigDecimal(response.data!!.skuPirce))
                        mSkuEt.setSelection(mSkuEt.text.toString().length)
                    } else
                        DialogJst.showError(ownerActivity,
                            if (TextUtils.isEmpty(response.msg)) "数据异常请稍候再试！" else response.msg,
                            2
                        );
                }

                override fun onFailure(eventId: Int, response: BaseResponse<KpiPriceResult?>) {
                    DialogJst.showError(ownerActivity,
                        if (TextUtils.isEmpty(response.msg)) "数据异常请稍候再试！" else response.msg,
                        3
                    );
                }
            })
    }

    override fun onClick(view: View?) {
        // Each empty field stops the save, shows a toast and takes focus; the stall field is
        // checked first, so with both empty focus lands there.
        if (view == mConfirmBtn) {
            if (TextUtils.isEmpty(mStallEt.text.toString())) {
                ToastUtil.getInstance().showToast("请输入")
                mStallEt.requestFocus()
                return
            }
            if (TextUtils.isEmpty(mSkuEt.text.toString())) {
                ToastUtil.getInstance().showToast("请输入")
                mSkuEt.requestFocus()
                return
            }
            // Values are sent as the raw typed strings, under the keys stallPirce and skuPirce.
            val json = JSONObject()
            json["stallPirce"] = mStallEt.text.toString()
            json["skuPirce"] = mSkuEt.text.toString()

            JustRequestUtil.postWebapi(ownerActivity,
                "/webapi/WmsApi/PDAP2DSkuSn/SetPickPerformanceConfig",
                json,
                object : DataListener<Boolean>() {
                    override fun onSuccess(eventId: Int, result: BaseResponse<Boolean>) {
                        // On a rejected save the dialog stays open, so the user can correct the
                        // values and retry.
                        if (!result.isSuccess) {
                            DialogJst.showError(ownerActivity,
                                if (TextUtils.isEmpty(result.msg)) "数据异常请稍候再试！" else result.msg,
                                2
                            );
                            return
                        }
                        // The listener is notified before dismiss, while the dialog is still
                        // showing.
                        listener.onConfirm(null, null)
                        dismiss()
                    }

                    override fun onFailure(
                        errorCode: Int,
                        result: BaseResponse<Boolean>
                    ) {
                        DialogJst.showError(ownerActivity, result.msg, 2);
                    }
                })
        } else if (view == mCancelBtn) {
            dismiss()
        }
    }

    /**
     * Assigned in onCreate; reading them before that throws UninitializedPropertyAccessException.
     */
    private lateinit var mStallEt: EditText
    private lateinit var mSkuEt: EditText
    private lateinit var mConfirmBtn: View
    private lateinit var mCancelBtn: View

}
