/*
 * Presenter for continuous single-item checkout that turns a scan into a SkuInfo, records a
 * quantity and submits both through the base class's checkout. doSkuIdEnter resolves the scan,
 * locally first and then remotely. It stores the result in mSkuInfo, alongside the prefix code and
 * raw scan text. doQtyEnter sets mQty, and doCheckout reads all of that state. resetOnceCheck
 * clears it between items, and AN waves bypass the SKU lookup entirely. The presenter also holds
 * the chosen recheck type, pushes the check-lid flag to the server and fetches the wave's checkout
 * errors.
 */
package com.tortarel.JustErp.app.wms.erp.checkout.presenter

import android.content.Context
import com.tortarel.JustErp.app.wms.erp.checkout.model.InvalidIoBean
import com.tortarel.JustErp.common.util.DecimalUtil
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.config.ContansConfig
import com.tortarel.JustErp.lib.logic.config.WmsConfig
import com.tortarel.JustErp.lib.logic.model.AjaxInfo
import com.tortarel.JustErp.lib.logic.model.ResultItemBean
import com.tortarel.JustErp.lib.logic.model.SkuInfo
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.BaseReqBean
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack
import com.tortarel.JustErp.lib.logic.util.CommonRequest
import com.tortarel.JustErp.lib.logic.util.SkuUtil
import com.tortarel.JustErp.lib.logic.util.Utility
import com.tortarel.JustErp.lib.utils.CommonUtil
import com.tortarel.common_http.listener.DataListListener
import com.tortarel.common_http.model.base.BaseListResponse
import net.jaltador.small.Small

class CheckoutSingleContinuousPresenter : CheckoutSingleBasePresenter<CheckoutSingleContinuousPresenter.CheckoutSingleContinuousView> {

    private val mRecheckTypeList = ContansConfig.getCheckTypeArrEx()
    private var mRecheckTypeBean: ResultItemBean

    private var mSkuInfo: SkuInfo? = null
    private var mQty = 0
    private var mSupperCode: String? = null
    private var mOnceSkuIdBySub: String? = null

    constructor(mView: CheckoutSingleContinuousView) : super(mView) {
        // Starts on the first entry, then switches to the first entry whose id matches
        // CheckLidType from the config, ignoring case.
        mRecheckTypeBean = mRecheckTypeList[0]
        for (bean in mRecheckTypeList) {
            if (StringUtil.equalsIgnoreCase(WmsConfig.getInstance().config.CheckLidType, bean.id)) {
                mRecheckTypeBean = bean
                break
            }
        }
    }

    val recheckTypeData: List<ResultItemBean> get() {
        return mRecheckTypeList
    }

    /**
     * An index equal to or past the list size is ignored, so the current selection stays.
     */
    fun updateRecheckType(index: Int) {
        if (mRecheckTypeList.size > index) {
            mRecheckTypeBean = mRecheckTypeList[index]
        }
    }

    val recheckType: ResultItemBean get() {
        return mRecheckTypeBean
    }

    @JvmOverloads
    fun doSkuIdEnter(text: String, isSureSkuId: Boolean = false) {
        // The formatter splits the text into "sku" and "perFix" parts. A supplier code is stored
        // only when PrefixCode is on and the prefix is non-empty, so an earlier code survives a
        // scan without one.
        val map = Utility.formatSkuIdWithPerfix(text)
        var skuId = map["sku"]
        if (WmsConfig.getInstance().config.PrefixCode) {
            val perFix = map["perFix"]
            if (StringUtil.isNotEmpty(perFix)) {
                mSupperCode = perFix
            }
        }
        // With no sku part the scan is dropped and the view gets no callback.
        if (skuId == null) {
            return
        }

        // AN waves return before mOnceSkuIdBySub is set, so that value comes from an earlier
        // non-AN scan or stays null.
        if (isANWave) {
            doSkuANEnter(skuId)
            return
        }

        // The raw scan is kept only when it differs from the extracted sku id, ignoring case, for
        // example a prefixed scan. It is later passed to checkout as the second argument.
        mOnceSkuIdBySub = if (StringUtil.equalsIgnoreCase(text, skuId)) null else text

        // The scan may carry a quantity. If parsing yields Qty 3 with SkuId X, mQty becomes 3 and
        // lookups use X. Ids starting with the O--- prefix are never rewritten this way.
        var jSkuInfo = CommonRequest.skuScanInfoParse(skuId)
        if (!skuId.startsWith("O---", true) && jSkuInfo != null && StringUtil.getIntValue(jSkuInfo, "Qty") > 0) {
            mQty = StringUtil.getIntValue(jSkuInfo, "Qty")
            skuId = StringUtil.getString(jSkuInfo, "SkuId")
        }
        var skuInfo: SkuInfo? = null
        // When the force-scan-SN setting is on, the local lookup is skipped, so every scan takes
        // the remote path where the SN rule is checked.
        if (!WmsConfig.getInstance().config.IsForceScanSkuSnByCheckOut) {
            skuInfo = findSkuIdLocal(skuId, isSureSkuId)
        }
        if (skuInfo != null) {
            // The current mQty is copied onto the item. It is 0 if no quantity has been entered or
            // parsed yet.
            skuInfo.Qty = DecimalUtil.toBigDecimal(mQty)
            mSkuInfo = skuInfo
            mView?.onSkuLoaded(0, null, skuInfo)
            return
        }

        getSkuInfoAuto(skuId, object : CommonRequest.OnSkuLoadListener {
            override fun onSkuLoaded(ajaxInfo: AjaxInfo) {
                if (!ajaxInfo.IsSuccess) {
                    mView?.onSkuLoaded(-1, ajaxInfo.ErrorMsg, null)
                    return
                }
                // A successful result is cast to SkuInfo. SN items under control status 3 go to
                // loadSkuSnBins without being stored in mSkuInfo here.
                var skuInfo = ajaxInfo.Obj as SkuInfo
                skuInfo.Qty = DecimalUtil.toBigDecimal(mQty)
                if (SkuUtil.isInvalidByCheckoutMustScanSn(skuInfo)) {
                    mView?.onSkuLoaded(-1, "开启验货出库强制扫描唯一码，请扫描唯一码/序列号", null)
                    return
                }
                if (SkuUtil.isSkuSn(skuInfo) && WmsConfig.getInstance().config.GetSkuSnControlStatus == 3) {
                    loadSkuSnBins(skuInfo)
                    return
                }

                mSkuInfo = skuInfo
                mView?.onSkuLoaded(0, null, skuInfo)
            }
        })

    }

    /**
     * Failures are dropped silently, and neither mSkuInfo nor mQty is touched, so this lookup
     * cannot change what doCheckout sends.
     */
    fun doAsyncLoadSkuInfo(skuId: String) {
        getSkuInfoAuto(skuId, object : CommonRequest.OnSkuLoadListener {
            override fun onSkuLoaded(ajaxInfo: AjaxInfo) {
                if (!ajaxInfo.IsSuccess) {
                    return
                }
                var skuInfo: SkuInfo = ajaxInfo.Obj as SkuInfo
                mView?.onAsyncSkuLoaded(skuInfo)
            }
        })
    }


    /**
     * The quantity is only stored here and is read when doCheckout runs.
     */
    fun doQtyEnter(qty: Int) {
        mQty = qty
        mView?.onQtyLoaded()
    }

    @JvmOverloads
    fun doCheckout(
        nSkuId: String? = null
    ) {
        // AN waves always submit a quantity of 1 with the caller's nSkuId, which may be null.
        if (isANWave) {
            checkout(
                nSkuId,
                mOnceSkuIdBySub,
                1,
                null,
                mSupperCode
            )
        } else {
            var skuInfo = mSkuInfo
            // Without a loaded item the view gets status -1 and nothing is sent.
            if (skuInfo == null) {
                mView?.onCheckoutLoaded(-1, "必须输入商品编码", null, null)
                return
            }
            // SN items are submitted by their scanned text. A positive SubPackQty multiplies the
            // quantity: mQty 2 with SubPackQty 6 sends 12.
            checkout(
                if (SkuUtil.isSkuSn(skuInfo)) skuInfo.srcScanTxt else skuInfo.SkuId,
                mOnceSkuIdBySub,
                if (skuInfo.SubPackQty > 0) mQty * mSkuInfo!!.SubPackQty else mQty,
                null,
                mSupperCode
            )
        }


    }

    fun doSetCheckLid(isCheck: Boolean) {
        // The flag is the only parameter. Success maps to status 0 and failure to -1 with the
        // server message.
        var params = ArrayList<Any>()
        params.add(isCheck)
        JustRequestUtil.post(mView?.activity,
            "/app/wms/outcheck/CheckoutWave.aspx#isAllowReturnValue=true",
            "SetCheckLid",
            params,
            object : RequestCallBack<Any?>() {
                override fun onSuccess(t: Any?, msg: String?) {
                    mView?.onSetCheckLid(0, null)
                }

                override fun onFailure(code: Int, msg: String?) {
                    mView?.onSetCheckLid(-1, msg)
                }
            })
    }

    /**
     * 校验验货缺失
     *
     */
    fun doInvalidIosCheck(isShowDialog: Boolean) {
        if (mWaveBean == null) {
            return
        }
        // The wave id is captured here so the callback can compare it with the current wave.
        val waveId = mWaveBean!!.wave_id
        // Uses the activity when isShowDialog is true, otherwise the context from
        // Small.getContext().
        var context: Context?
        if (isShowDialog) {
            context = mView?.activity
        } else {
            context = Small.getContext()
        }
        JustRequestUtil.postWebapiList(context,
            "/webapi/WmsApi/CheckOut/CheckInoutErrInfoByWaveId",
            BaseReqBean(mWaveBean!!.wave_id),
            object : DataListListener<InvalidIoBean>() {
                override fun onSuccess(
                    eventId: Int,
                    response: BaseListResponse<InvalidIoBean?>
                ) {
                    // Ignore results that arrive after the wave has changed
                    if (response.isSuccess && !CommonUtil.isEmptyList(response.data)
                        && mWaveBean != null && StringUtil.equals(
                            waveId,
                            mWaveBean!!.wave_id
                        )
                    ) {
                        mView?.onInvalidIosLoaded(true, response.data!!)
                    }
                }

                // Failures are ignored and the view is not notified.
                override fun onFailure(
                    eventId: Int,
                    response: BaseListResponse<InvalidIoBean?>
                ) {
                }
            })
    }


    /**
     * The base reset runs first, then resetOnceCheck(true) clears this presenter's per-scan state.
     */
    override fun reset() {
        super.reset()
        resetOnceCheck(true)
    }

    /**
     * Clears the supplier code, quantity, item and raw scan after the base clear. The selected
     * recheck type is kept.
     */
    override fun resetOnceCheck(isClearOrder: Boolean) {
        super.resetOnceCheck(isClearOrder)
        mSupperCode = null
        mQty = 0
        mSkuInfo = null
        mOnceSkuIdBySub = null
    }


    /**
     * Callbacks this presenter adds on top of the base view.
     */
    public interface CheckoutSingleContinuousView : CheckoutSingleBasePresenter.CheckoutSingleBaseView {
        fun onQtyLoaded()

        fun onAsyncSkuLoaded(skuInfo: SkuInfo)

        fun onInvalidIosLoaded(isShowDialog: Boolean, invalidList: List<InvalidIoBean?>)

        fun onSetCheckLid(status: Int, msg: String?)
    }

}
