/*
 * Shows a dialog, four-fifths of the screen wide, with the stored user name and six pickup summary
 * figures that loadData fetches from a web API as soon as the dialog is created. On success the
 * figures fill the text views. Otherwise an error is shown through DialogJst, using the server
 * message or a fallback text. The confirm button opens KpiSettingDialog, and that dialog's confirm
 * callback calls loadData again so the figures are refreshed. The cancel button dismisses the
 * dialog.
 */
package com.tortarel.JustErp.app.mobile.page.nahuo.ui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.tortarel.JustErp.app.mobile.R
import com.tortarel.JustErp.app.mobile.page.nahuo.model.KpiResult
import com.tortarel.JustErp.common.util.DecimalUtil
import com.tortarel.JustErp.app.mobile.view.datepicker.ScreenUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.common_http.listener.DataListener
import com.tortarel.common_http.model.base.BaseResponse
import java.math.BigDecimal

/**
 * <pre>
 *      desc   : 拣货汇总与绩效
 * </pre>
 */
class PickupReportDialog(var mCtx: Context) : Dialog(mCtx), View.OnClickListener {

    private lateinit var mUserNameTv: TextView
    private lateinit var mBtnCancel: View
    private lateinit var mBtnSetting: View
    private lateinit var mSkuNum: TextView
    private lateinit var mStallCount: TextView
    private lateinit var mTookNum: TextView
    private lateinit var mWaitTakeNum: TextView
    private lateinit var mTodayKpi: TextView
    private lateinit var mMonthKpi: TextView


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val window = window
        if (window != null) {
            // ColorDrawable(0) is fully transparent, so only the layout's own background is drawn.
            window.setBackgroundDrawable(ColorDrawable(0))
            val lp = window.attributes
            // The division is done first, in integers. For example, 1080 / 5 * 4 = 864, and 1079
            // gives 215 * 4 = 860.
            lp.width = ScreenUtil.getInstance(context).screenWidth / 5 * 4
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        }
        setContentView(R.layout.dialog_pickup_report_layout)
        // The view with id read_more receives the user name kept in JustSP.
        mUserNameTv = findViewById(R.id.read_more)
        mUserNameTv.text = JustSP.get().getUserName()
        mBtnSetting = findViewById(R.id.btn_confirm)
        mBtnCancel = findViewById(R.id.btn_cancel)
        mBtnCancel.setOnClickListener(this)
        mBtnSetting.setOnClickListener(this)

        mSkuNum = findViewById(R.id.sku_num)
        mStallCount = findViewById(R.id.stall_num)
        mTookNum = findViewById(R.id.took_num)
        mWaitTakeNum = findViewById(R.id.wait_take_num)
        mTodayKpi = findViewById(R.id.today_kpi)
        mMonthKpi = findViewById(R.id.month_kpi)

        // 屏蔽返回键
        setOnKeyListener { _, _, event ->
            if (event.keyCode == KeyEvent.KEYCODE_BACK) {
                // Every back key event is consumed, on both key down and key up, so the back key
                // never reaches the dialog's default cancel handling.
                true
            } else {
                false
            }
        }
        // This call has to come after all findViewById calls, because the success callback writes
        // to these lateinit views.
        loadData()
    }

    private fun loadData() {
        // The request runs asynchronously, and one of the two callbacks below writes the result
        // into the views bound in onCreate.
        JustRequestUtil.postWebapi(context, "/webapi/WmsApi/PDAP2DSkuSn/LoadPickSummary", object : DataListener<KpiResult>() {
            override fun onSuccess(event: Int, kpiResultBaseResponse: BaseResponse<KpiResult>) {
                // Both the success flag and the data are required. If either is missing, the views
                // keep their previous text and an error is shown instead.
                if (kpiResultBaseResponse.isSuccess && kpiResultBaseResponse.hasData()) {
                    // Each figure is formatted by DecimalUtil.getShowBigDecimal before display.
                    mSkuNum.text = DecimalUtil.getShowBigDecimal(kpiResultBaseResponse.data.totalQty)
                    mStallCount.text = DecimalUtil.getShowBigDecimal(kpiResultBaseResponse.data.stallCount)
                    mTookNum.text = DecimalUtil.getShowBigDecimal(kpiResultBaseResponse.data.pickedQty)
                    mWaitTakeNum.text = DecimalUtil.getShowBigDecimal(kpiResultBaseResponse.data.pendingQty)
                    mTodayKpi.text = DecimalUtil.getShowBigDecimal(kpiResultBaseResponse.data.todayPerformance)
                    mMonthKpi.text = DecimalUtil.getShowBigDecimal(kpiResultBaseResponse.data.monthPerformance)
                } else {
                    // An empty server message is replaced by the fixed fallback text.
                    DialogJst.showError(ownerActivity, if (TextUtils.isEmpty(kpiResultBaseResponse.msg)) "数据异常请稍候再试！" else kpiResultBaseResponse.msg, 2)
                }
            }

            // A failed request uses the same message rule as a response that was not successful,
            // but passes a different last argument to showError.
            override fun onFailure(event: Int, kpiResultBaseResponse: BaseResponse<KpiResult>) {
                DialogJst.showError(ownerActivity, if (TextUtils.isEmpty(kpiResultBaseResponse.msg)) "数据异常请稍候再试！" else kpiResultBaseResponse.msg, 3)
            }
        })
    }

    interface OnConfirmListener {
        fun onConfirm(value: String)
    }

    override fun onClick(v: View) {
        if (v === mBtnSetting) {
            // The stall and sku amounts passed to the callback are not used here. Only the reload
            // matters, so the summary shows figures after the setting change.
            KpiSettingDialog(mCtx, object : KpiSettingDialog.OnActionListener {
                override fun onConfirm(stallAmount: BigDecimal?, skuAmout: BigDecimal?) {
                    loadData()
                }
            }).show()
        } else if (v === mBtnCancel) {
            dismiss()
        }
    }

}
