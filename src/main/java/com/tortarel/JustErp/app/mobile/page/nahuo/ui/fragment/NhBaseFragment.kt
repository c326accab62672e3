/*
 * Base fragment for a pickup screen. It keeps scanned items grouped by sku, flattens them into
 * adapter rows, finds rows by key, and collects selected or print-pending sn entries. It also
 * posts the pickup, register-error, cancel-error and change-cost-price requests. A pickup runs
 * prePickup, then pickup, then either the offline dialog (which calls pickup again) or
 * checkPayStatus, and ends in takeSuccess, which broadcasts on EventBus. stallId, supplierCoId and
 * supplierId are copied into every request, so a subclass must set them before calling any request
 * method.
 */
package com.tortarel.JustErp.app.mobile.page.nahuo.ui.fragment

import android.content.Intent
import android.text.Html

import com.tortarel.JustErp.app.MobileBaseFragment
import com.tortarel.JustErp.app.mobile.page.nahuo.model.ChangePriceRequest
import com.tortarel.JustErp.app.mobile.page.nahuo.model.PickupDetail
import com.tortarel.JustErp.app.mobile.page.nahuo.model.PickupItem
import com.tortarel.JustErp.app.mobile.page.nahuo.model.PickupPreviewNode
import com.tortarel.JustErp.app.mobile.page.nahuo.model.PickupRequest
import com.tortarel.JustErp.app.mobile.page.nahuo.model.PickupResult
import com.tortarel.JustErp.app.mobile.page.nahuo.model.PickupSnEntity
import com.tortarel.JustErp.app.mobile.page.nahuo.model.event.CancenErrorEvent
import com.tortarel.JustErp.app.mobile.page.nahuo.model.event.ChangePriceEvent
import com.tortarel.JustErp.app.mobile.page.nahuo.model.event.PickupEvent
import com.tortarel.JustErp.app.mobile.page.nahuo.model.event.PickupItemWrapper
import com.tortarel.JustErp.app.mobile.page.nahuo.model.event.RegErrorEvent
import com.tortarel.JustErp.app.mobile.page.nahuo.ui.PickupBaseActivity
import com.tortarel.JustErp.app.mobile.page.nahuo.ui.adapter.PickupItemAdapter
import com.tortarel.JustErp.app.mobile.page.nahuo.ui.dialog.PayamountCheckDialog
import com.tortarel.JustErp.app.mobile.page.nahuo.ui.dialog.PaymentCheckDialog
import com.tortarel.JustErp.app.mobile.page.nahuo.ui.dialog.ToPayOffLineDialog
import com.tortarel.JustErp.common.util.DecimalUtil
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.common.util.ToastUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.BaseReqBean
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.common_http.listener.DataListener
import com.tortarel.common_http.model.base.BaseResponse

import java.math.BigDecimal

import org.greenrobot.eventbus.EventBus

/**
 * Subclasses supply initData, the detail-load hooks and onChagePriceComplete. The playTip, playEnd
 * and playPaySuccess calls used by the request callbacks are not defined in this class.
 */
abstract class NhBaseFragment : MobileBaseFragment() {

    protected var mDetail: PickupDetail? = null
    /**
     * Copied into every request body built here, together with supplierCoId and supplierId.
     */
    protected var stallId: String? = ""
    protected var stallName: String? = ""
    protected var supplierCoId: String? = ""
    protected var supplierId: String? = ""
    /**
     * Only compared against "CurrentSettlement" in checkPayStatus to decide whether a
     * payment-check dialog is needed.
     */
    protected var paymentMethod: String? = ""
    protected var paymentMethodText: String? = ""
    /**
     * getTargetSkuPosition searches its wrapperData; while it is null that method returns -1.
     */
    protected var mAdapter: PickupItemAdapter? = null

    /**
     * Source list for convertData, the sn collectors and the position search; each PickupItem's
     * expand flag is rewritten from mOpenedSkuId.
     */
    internal var mScanData: MutableList<PickupItem> = ArrayList()
    protected var mSkuData: MutableList<PickupItem> = ArrayList()
    /**
     * Sku ids whose sn rows should show. It lives apart from mScanData so expansion can be
     * reapplied after the item list is replaced.
     */
    protected val mOpenedSkuId: HashSet<String> = HashSet()

    abstract fun initData()

    // 每个sku生成类型1的项，展开时每个sn生成类型2的项，最后生成类型3的项
    open fun convertData(list: List<PickupItem>): List<PickupItemWrapper> {
        if (list.isEmpty()) {
            return ArrayList()
        }
        // For example, [A expanded with 2 sns, B collapsed] yields A type 1, A type 2 snIdx 0, A
        // type 2 snIdx 1, A type 3, B type 1, B type 3: six rows, each keeping the original item
        // and its index in parentIdx.
        val result = ArrayList<PickupItemWrapper>()
        for (i in list.indices) {
            val item = list[i]
            val headerItem = PickupItemWrapper(1, item)
            headerItem.parentIdx = i
            result.add(headerItem)
            if (item.expand) {
                val snList = list[i].skuSnList
                // An expanded item with a null sn list still gets its header and footer rows, just
                // no sn rows.
                if (snList != null) {
                    for (j in snList.indices) {
                        val childItem = PickupItemWrapper(2, item)
                        childItem.parentIdx = i
                        childItem.snIdx = j
                        result.add(childItem)
                    }
                }
            }
            val footerItem = PickupItemWrapper(3, item)
            footerItem.parentIdx = i
            result.add(footerItem)
        }
        return result
    }


    /**
     * True when there are no scanned items, regardless of mOpenedSkuId or the adapter.
     */
    fun isDataEmpty(): Boolean {
        return mScanData == null || mScanData.isEmpty()
    }


    /**
     * Sets each item's expand to whether its skuId is in mOpenedSkuId, so items not in the set
     * collapse. Call it before convertData so the rows match the remembered expansion.
     */
    protected fun setDataExpandStatus() {
        mScanData?.let {
            mOpenedSkuId?.let {
                for (item in mScanData) {
                    item.expand = mOpenedSkuId.contains(item.skuId)
                }
            }
        }
    }

    /**
     * 获取指定sku的已选sn preview
     */
    protected fun getSelectedSnsByItem(item: PickupItem): PickupPreviewNode {
        // Keeps only entries flagged selected, in list order; a null sn list yields an empty
        // preview node instead of failing.
        val snEntityList = ArrayList<PickupSnEntity>()
        val snList: MutableList<PickupSnEntity>? = item.skuSnList
        if (snList != null) {
            snEntityList.addAll(snList.filter { snEntity -> snEntity.selected })
        }
        val previewNode = PickupPreviewNode()
        previewNode.snEntities.addAll(snEntityList)
        return previewNode
    }

    /**
     * 获取sku在列表中位置
     */
    protected fun getTargetSkuPosition(key: String): Int {
        // Two passes. First the key is taken as a sku id, unless some sn code contains it as a
        // substring; then the owning item's skuId is used, and since the loop never breaks, the
        // last matching item wins. Second, the first adapter row whose skuId contains that id,
        // case-sensitive or ignoring case, is returned.
        var targetPosition = -1
        // Any Throwable is printed and swallowed, so the caller gets -1 or the position found
        // before the error.
        try {
            var skuId = key
            for (item in mScanData) {
                val snList: MutableList<PickupSnEntity>? = item.skuSnList
                if (snList != null) {
                    for (sn in snList) {
                        val clsSnNo = sn.skuSn
                        if (clsSnNo != null) {
                            if (clsSnNo.contains(key)) {
                                skuId = item.skuId
                            }
                        }
                    }
                }
            }
            // Example: key "123" matches sn "X1234" under sku "S9", so the search uses "S9". Rows
            // from convertData put the type 1 header first for each sku, so that header row is hit
            // first; a row for "S90" placed earlier would also match by containment.
            if (mAdapter != null) {
                for (i in 0 until mAdapter!!.wrapperData.size) {
                    if (mAdapter!!.wrapperData[i].data.skuId.contains(skuId)) {
                        targetPosition = i
                    } else if (StringUtil.containsIgnoreCase(mAdapter!!.wrapperData[i].data.skuId, skuId)) {
                        targetPosition = i
                    }
                    if (targetPosition >= 0) {
                        break
                    }
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        return targetPosition
    }


    /**
     * 获取所有已选sn preview
     */
    protected fun getAllSelectedSns(): PickupPreviewNode {
        // Gathers selected entries across all scanned items in mScanData order, then per item in
        // sn-list order.
        val snEntityList = ArrayList<PickupSnEntity>()
        for (item in mScanData) {
            val snList: MutableList<PickupSnEntity>? = item.skuSnList
            if (snList != null) {
                snEntityList.addAll(snList.filter { snEntity -> snEntity.selected })
            }
        }
        val previewNode = PickupPreviewNode()
        previewNode.snEntities.addAll(snEntityList)
        return previewNode
    }



    /**
     * 返回待打印sn preview
     */
    protected fun getUnPrintSns(): PickupPreviewNode {
        // Collects entries whose isWaitPrint() is true across all items; items with a null sn list
        // contribute nothing.
        val snEntityList = ArrayList<PickupSnEntity>()
        var loosePayAmount = BigDecimal.ZERO
        for (item in mScanData) {
            val snList: MutableList<PickupSnEntity>? = item.skuSnList
            if (snList != null) {
                snEntityList.addAll(snList.filter { snEntity -> snEntity.isWaitPrint() })
            }
        }
        val previewNode = PickupPreviewNode()
        previewNode.snEntities.addAll(snEntityList)
        return previewNode
    }

    /**
     * Pics held by the host activity are cleared first when it is a PickupBaseActivity. The amount
     * dialog then supplies the actual paid amount, remark and pics, and pickup runs with
     * operationType left at its default 0.
     */
    protected fun prePickup(
            snList: List<String>, skuList: List<PickupRequest.SkuQty>? = null, totalCount: Int?, totalPrice: BigDecimal? = null) {
        (activity as? PickupBaseActivity)?.cleanPics()
        PayamountCheckDialog(requireActivity(), totalCount, totalPrice,
                object : PayamountCheckDialog.OnActionListener {
                    override fun onConfirm(actualPayPrice: BigDecimal?, remark: String?, pics: MutableList<String>?) {
                        pickup(snList, skuList, actualPayPrice, remark, pics = pics)
                    }

                }).show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * 拿货上传
     */
    protected fun pickup(snList: List<String>, skuList: List<PickupRequest.SkuQty>? = null, amount: BigDecimal? = null, remark: String? = "", operationType: Int? = 0, pics: MutableList<String>? = ArrayList()) {
        // Posts the pickup with the current stall and supplier ids. Default arguments give an
        // empty remark, operationType 0 and no pics.
        val pickupRequest = PickupRequest()
        pickupRequest.stallId = stallId
        pickupRequest.supplierCoId = supplierCoId
        pickupRequest.supplierId = supplierId
        pickupRequest.skuSnList = snList
        pickupRequest.skuPointList = skuList
        // A null amount is sent as an empty string; otherwise it is formatted by DecimalUtil.
        pickupRequest.amount = if (amount == null) "" else DecimalUtil.getShowBigDecimal(amount)
        pickupRequest.remark = remark
        pickupRequest.operationType = operationType ?: 0
        pickupRequest.pics = pics ?: ArrayList()

        JustRequestUtil.postWebapi(requireActivity(), "/webapi/WmsApi/PDAP2DSkuSn/ToPay",
                BaseReqBean(pickupRequest), object : DataListener<PickupResult>() {
            override fun onSuccess(eventId: Int, response: BaseResponse<PickupResult>) {
                // Exception codes 1, 2 or 3 open the offline-pay dialog. Its confirm calls pickup
                // again with the same codes, amount, remark and pics plus the chosen
                // operationType. The tip sound plays and the normal result handling is skipped
                // even when the fragment is detached and no dialog shows.
                if (response.data != null && (response.data?.exceptionBusinessCode == 1 ||
                                response.data?.exceptionBusinessCode == 2 ||
                                response.data?.exceptionBusinessCode == 3)) {
                    //弹出线下支付弹窗
                    if (null != activity) {
                    ToPayOffLineDialog(requireActivity(), response.data?.exceptionBusinessCode, response.data?.exceptionBusinessMsg,
                            object : ToPayOffLineDialog.OnActionListener {
                                override fun onConfirm(operationType: Int) {
                                    pickup(snList, skuList, amount, remark, operationType, pics)
                                }
                            }).show()
                    }
                    playTip()
                    return
                }

                // A successful response whose payId is not "0" goes on to checkPayStatus. A payId
                // of "0" shows an error, using the server message when it is non-empty.
                if (response.isSuccess && response.hasData()) {
                    if (!StringUtil.equals(response.data?.payId, "0")) {
                        checkPayStatus(response.data.payId, response.data.payeeName, response.data.payeeAccount, response.data.successCount, snList, operationType ?: 0)
                    } else {
                        if (null != activity) {
                            DialogJst.showError(requireActivity(), if (StringUtil.isEmpty(response.msg)) "\u5907\u8d27\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u652f\u4ed8\u4fe1\u606f\u540e\u518d\u8bd5" else response.msg, 2)
                        }
                    }
                } else {
                    if (null != activity) {
                        DialogJst.showError(requireActivity(), if (StringUtil.isEmpty(response.msg)) "\u5907\u8d27\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u518d\u8bd5" else response.msg, 2)
                    }
                }
            }

            // Transport or server failure shows the server message, or the built-in text when that
            // message is empty.
            override fun onFailure(eventId: Int, response: BaseResponse<PickupResult>) {
                if (null != activity) {
                    DialogJst.showError(activity, if (StringUtil.isEmpty(response.msg)) "\u5907\u8d27\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u518d\u8bd5" else response.msg, 2)
                }
            }
        })
    }


    /**
     * 检测支付状态
     */
    private fun checkPayStatus(payId: String, payeeName: String?, payeeAccount: String?, successCount: Int, skuSnList: List<String>, operationType: Int) {
        // tips stays empty and is only passed along. The success list copies every submitted code
        // and is not trimmed by successCount.
        var tips = ""
        val successSkuSnList = ArrayList<String>()
        successSkuSnList.addAll(skuSnList)
        // Three cases. Any method other than "CurrentSettlement" finishes without a payment check.
        // "CurrentSettlement" with operationType 1 or 2, set only by the offline dialog, also
        // finishes without one. Otherwise, for example operationType 0 on the first attempt,
        // PaymentCheckDialog decides.
        if (paymentMethod != "CurrentSettlement") {
            takeSuccess(successCount, tips, successSkuSnList, true)
        } else if (StringUtil.equals("CurrentSettlement", paymentMethod) && (operationType == 2 || operationType == 1)) {
            takeSuccess(successCount, tips, successSkuSnList, true, false)
        } else {
            PaymentCheckDialog(requireActivity(), stallId, supplierCoId, payId, payeeName,
                    payeeAccount, tips, object : PaymentCheckDialog.OnActionListener {
                override fun onPayComplete(isSuccess: Boolean) {
                    // The dialog's result becomes the success flag, and withPayCheck is true so a
                    // confirmed payment plays the pay-success sound.
                    takeSuccess(successCount, tips, successSkuSnList, isSuccess, true)
                }

            }).show()
        }

    }

    /**
     * 成功拿货后续行为
     */
    private fun takeSuccess(successCount: Int, tips: String, successSkuSnList: List<String>, success: Boolean, withPayCheck: Boolean? = false) {
        // The PickupEvent is posted before any sound, even when success is false, so listeners
        // always receive the submitted codes.
        EventBus.getDefault().post(PickupEvent(successSkuSnList))
        var message: String
        // The message depends only on successCount, while the success flag picks the sound. For
        // example, successCount 3 with a failed payment check plays the tip sound with the success
        // text.
        if (successCount > 0) {
            message = "\u62ff\u8d27\u6210\u529f"
        } else {
            message = "\u62ff\u8d27\u5931\u8d25"
        }
        if (success) {
            if (withPayCheck == true) {
                //已支付成功逻辑
                playPaySuccess(message)
            } else {
                playEnd(message)
            }
        } else {
            playTip(message)
        }
    }

    /**
     * 登记异常
     */
    protected fun registError(list: List<String>, questionType: String, questionDesc: String? = "") {
        // Sends the codes with the question type and description. A response with no failed codes
        // plays the end sound.
        val pickupRequest = PickupRequest()
        pickupRequest.stallId = stallId
        pickupRequest.supplierCoId = supplierCoId
        pickupRequest.supplierId = supplierId
        pickupRequest.questionType = questionType
        pickupRequest.questionDesc = questionDesc
        pickupRequest.skuSnList = list

        JustRequestUtil.postWebapi(requireActivity(), "/webapi/WmsApi/PDAP2DSkuSn/QuestionSkuSn",
                BaseReqBean(pickupRequest), object : DataListener<PickupResult>() {
            override fun onSuccess(eventId: Int, response: BaseResponse<PickupResult>) {
                if (response.isSuccess && response.hasData()) {
                    if (response.data?.failSkuSn == null || response.data.failSkuSn?.isEmpty() == true) {
                        playEnd("\u64cd\u4f5c\u6210\u529f")
                    } else {
                        // Builds an HTML summary with the success count, the fail count and one
                        // line per failed code with its message. Each failed code is removed from
                        // list in place, so the caller's list must be mutable at runtime.
                        if (response.data?.failSkuSn != null && !response.data.failSkuSn?.isEmpty()!!) {
                            var msg = "\u6210\u529f<font color='#0c9af8'>" + response.data.successCount + "</font>\u4ef6, \u5931\u8d25<font color='#FF3600'>" + response.data.failSkuSn?.size + "</font>\u4ef6\n"
                            for (pickupSnEntity in response.data.failSkuSn!!) {
                                msg += "\u552f\u4e00\u7801[" + pickupSnEntity.skuSn + "], " + pickupSnEntity.message + "\n"
                                (list as MutableList<String>).remove(pickupSnEntity.skuSn)
                            }
                            if (activity != null) {
                                DialogJst.sendConfrimMessage(activity, Html.fromHtml(msg))
                            }

                        }
                    }
                    // Posted after the removals, so for list [a, b, c] with b failing, listeners
                    // receive [a, c].
                    EventBus.getDefault().post(RegErrorEvent(list))
                } else {
                    if (activity != null) {
                        DialogJst.showError(requireActivity(), if (StringUtil.isEmpty(response.msg)) "\u64cd\u4f5c\u5931\u8d25\uff0c\u8bf7\u7a0d\u5019\u518d\u8bd5" else response.msg, 2)
                    }
                }
            }

            override fun onFailure(eventId: Int, response: BaseResponse<PickupResult>) {
                if (activity != null) {
                    DialogJst.showError(requireActivity(), if (StringUtil.isEmpty(response.msg)) "\u64cd\u4f5c\u5931\u8d25\uff0c\u8bf7\u7a0d\u5019\u518d\u8bd5" else response.msg, 2)
                }
            }
        })
    }

    /**
     * 异常恢复
     */
    protected fun cancelError(list: List<String>) {
        // Same flow as registError against the un-question endpoint, with no question fields set.
        // It ends with a CancenErrorEvent carrying the codes that did not fail.
        val pickupRequest = PickupRequest()
        pickupRequest.stallId = stallId
        pickupRequest.supplierCoId = supplierCoId
        pickupRequest.supplierId = supplierId
        pickupRequest.skuSnList = list

        JustRequestUtil.postWebapi(requireActivity(), "/webapi/WmsApi/PDAP2DSkuSn/UnQuestionSkuSn",
                BaseReqBean(pickupRequest), object : DataListener<PickupResult>() {
            override fun onSuccess(eventId: Int, response: BaseResponse<PickupResult>) {
                if (response.isSuccess && response.hasData()) {
                    if (response.data?.failSkuSn == null || response.data.failSkuSn?.isEmpty() == true) {
                        playEnd("\u64cd\u4f5c\u6210\u529f")
                    } else {
                        if (response.data?.failSkuSn != null && !response.data.failSkuSn?.isEmpty()!!) {
                            var msg = "\u6210\u529f<font color='#0c9af8'>" + response.data.successCount + "</font>\u4ef6, \u5931\u8d25<font color='#FF3600'>" + response.data.failSkuSn?.size + "</font>\u4ef6\n"
                            for (pickupSnEntity in response.data.failSkuSn!!) {
                                msg += "\u552f\u4e00\u7801[" + pickupSnEntity.skuSn + "], " + pickupSnEntity.message + "\n"
                                (list as MutableList<String>).remove(pickupSnEntity.skuSn)
                            }
                            if (activity != null) {
                                DialogJst.sendConfrimMessage(activity, Html.fromHtml(msg))
                            }
                        }

                    }
                    EventBus.getDefault().post(CancenErrorEvent(list))
                } else {
                    if (activity != null) {
                        DialogJst.showError(requireActivity(), if (StringUtil.isEmpty(response.msg)) "\u64cd\u4f5c\u5931\u8d25\uff0c\u8bf7\u7a0d\u5019\u518d\u8bd5" else response.msg, 2)
                    }
                }
            }

            override fun onFailure(eventId: Int, response: BaseResponse<PickupResult>) {
                if (activity != null) {
                    DialogJst.showError(requireActivity(), if (StringUtil.isEmpty(response.msg)) "\u64cd\u4f5c\u5931\u8d25\uff0c\u8bf7\u7a0d\u5019\u518d\u8bd5" else response.msg, 2)
                }
            }
        })
    }


    /**
     * 修改成本价
     */
    internal fun changePrice(skuId: String, price: String, skuSnList: List<String>? = ArrayList()) {
        // Sends the new cost price for one sku, with an empty sn list by default.
        val changePriceRequest = ChangePriceRequest()
        changePriceRequest.stallId = stallId
        changePriceRequest.supplierCoId = supplierCoId
        changePriceRequest.supplierId = supplierId
        changePriceRequest.skuSnList = skuSnList
        changePriceRequest.costPrice = price
        changePriceRequest.skuId = skuId

        JustRequestUtil.postWebapi(requireActivity(), "/webapi/WmsApi/PDAP2DSkuSn/ChangeCostPrice",
                BaseReqBean(changePriceRequest), object : DataListener<PickupResult>() {
            override fun onSuccess(eventId: Int, response: BaseResponse<PickupResult>) {
                // Needs the response's own success flag on top of isSuccess and hasData. The inner
                // check therefore always passes, and the toast and end sound follow.
                if (response.isSuccess && response.hasData() && response.data?.success == true) {
                    if (response.data.success) {
                        ToastUtil.getInstance().showToastLong("\u6539\u4ef7\u6210\u529f")
                        playEnd()
                    }
                    // The subclass hook runs first, then the ChangePriceEvent is broadcast for any
                    // other screens listening.
                    onChagePriceComplete(skuId, price)
                    EventBus.getDefault().post(ChangePriceEvent(skuId, price))
                } else {
                    if (activity != null) {
                        DialogJst.showError(requireActivity(), if (StringUtil.isEmpty(response.msg)) "\u64cd\u4f5c\u5931\u8d25\uff0c\u8bf7\u7a0d\u5019\u518d\u8bd5" else response.msg, 2)
                    }
                }
            }

            override fun onFailure(eventId: Int, response: BaseResponse<PickupResult>) {
                if (activity != null) {
                    DialogJst.showError(requireActivity(), if (StringUtil.isEmpty(response.msg)) "\u64cd\u4f5c\u5931\u8d25\uff0c\u8bf7\u7a0d\u5019\u518d\u8bd5" else response.msg, 2)
                }
            }
        })
    }

    /**
     * Detail-load hooks subclasses implement; onDetailLoadComplete's msg defaults to an empty
     * string.
     */
    abstract fun onDetailLoadStart()
    abstract fun onDetailLoadComplete(isSuccess: Boolean, detail: PickupDetail?, msg: String? = "")
    /**
     * Called only after a confirmed price change, before the ChangePriceEvent is posted.
     */
    abstract fun onChagePriceComplete(skuId: String, price: String)

    companion object {

        // Plain string keys offered to other code; nothing in this class reads them.
        val PICKUP = "pickup"
        val TODO = "todo"
        val ERROR = "error"
    }
}
