package com.tortarel.JustErp.app.wms.erp.aftersale.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.erp.aftersale.model.ExpressSearchRespBean
import com.tortarel.JustErp.app.wms.erp.aftersale.model.QueryGoodsReqBean
import com.tortarel.JustErp.app.wms.erp.aftersale.presenter.AfterSalePicPresenter
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuListActivity
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.BaseReqBean
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.SpConstant
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.logic.util.Utility
import com.tortarel.common_http.listener.DataListListener
import com.tortarel.common_http.model.base.BaseListResponse

class ErpAfterScanV4Activity : ErpBaseActivity(), View.OnClickListener,
    TextView.OnEditorActionListener, AfterSalePicPresenter.IUploadPicView {
    /** 当前店铺 */
    private var curShopId: String? = null
    private var curShopName: String? = null
    /** 是否有售后信息 */
    internal var hasAsInfo = false
    private var hasShopInfoWithAs = false
    /** 是否扫描商品码来获取的售后信息 */
    private var isScanSkuForAsInfo = false
    private lateinit var mTvPromptMsg: TextView
    private lateinit var mTvShopName: TextView
    lateinit var mEtExpressId: EditText
    lateinit var mEtSku: EditText
    private lateinit var mTvNum: TextView
    private lateinit var mTvQuestionType: TextView
    private var mSkuItem: ExpressSearchRespBean.SkuItemBean? = null
    private var mPackts: ArrayList<ExpressSearchRespBean> = ArrayList()
    private var mAsId: String? = null

    /**
     * 已扫描的唯一码
     */
    private var mSkuSnList: ArrayList<String> = ArrayList()

    var isShowTop = false

    /**
     * 是否已选择商品编码
     */
    private var isChooseSkuCode = false

    private var combineTips: String? = null
    private var cpSkuTs: Long? = null

    private var combineSubSkuIndex: Int = 0
    private fun dealWithAsList(expressId: String, response: List<ExpressSearchRespBean>) {


        mPackts.clear()
        /** 语言提示 */
        var apckTips: String? = null
        apckTips = ""
        // Packs count as found only when the list is non-empty and its first entry has an order.
        // Otherwise the list stays cleared and hasAsInfo is false.
        if (response.isEmpty().not() && response[0].order != null) {
            hasAsInfo = true
            mPackts.addAll(response)
            mTvNum.text = "(${mPackts.size})"
            var oids = ""
            response.forEach {
                oids += "${it.order.oId},"
                // mAsId, shop id, shop name and hasShopInfoWithAs all end up from the last pack.
                mAsId = it.afterSale.asId
                // Only the first node containing the abnormal after-sale text is spoken.
                if (StringUtil.isEmpty(apckTips) && StringUtil.containsIgnoreCase(
                        it.afterSale.node, "异常售后单"
                    )
                ) {
                    apckTips = it.afterSale.node
                }
                it.items.forEach { item ->
                    item.oId = it.order.oId
                }
                if (StringUtil.isEmpty(it.order.shopId) && StringUtil.isEmpty(it.order.shopName)) {
                    hasShopInfoWithAs = false

                } else {
                    hasShopInfoWithAs = true

                }
                curShopId = it.order.shopId
                curShopName = it.order.shopName
                mTvShopName.text = curShopName
            }
        } else {
            hasAsInfo = false

        }
        if (StringUtil.isNotEmpty(apckTips)) {
            speak(apckTips, 1.5f)
        }
        refreshAsId()
        /** 不是扫描SKU格式获取售后信息, 则刷新扫描输入商品码模块 */
        if (isScanSkuForAsInfo.not()) {
            setFocusAndSetText(mEtSku, "")
        }
        // The express id is shown only for l_id searches that found no packs.
        if (getSearchTypeEnum() != "l_id") {
            mTvPromptMsg.text = ""
        } else {
            mTvPromptMsg
                .text = if (mPackts.isEmpty()) "快递单号:$expressId" else ""
        }

        // The question type is shown only when exactly one pack is loaded.
        mTvQuestionType.text = if (mPackts.size == 1) mPackts[0].afterSale.questionType else ""
    }

    private fun doSkuIdEnter() {
        cpSkuTs = System.currentTimeMillis()


        var skuId = mEtSku.text.toString().trim()
        val formatSkuId = Utility.formatSkuId(this.mEtSku)
        /** 扫到拍照指令时启动拍照识别 */
        if ((skuId.equals("-photograph-", true) || skuId.equals(
                "-photograph2-",
            true)) && _WMSSetting.AppImageRecognition
        ) {
            takePhoto2()
            setFocusAndSetText(mEtSku, "")
            return
        }
        // A blank formatted code clears the box and sends no request.
        if (formatSkuId.trim() == "") {
            setFocusAndSetText(mEtSku, "")
            return
        }
        loadSkuInfo(formatSkuId, "退货")
    }

    /**
     * 获取扫描的商品信息
     *
     */
    fun loadSkuInfo(skuId: String, type: String) {
        combineSubSkuIndex = 0
        combineTips = ""
        var tempLid = ""
        // The express id is sent only when searching by l_id. Otherwise the query is by code
        // alone.
        if (isSearchLid()) {
            tempLid = mEtExpressId.text.toString()
        }
        JustRequestUtil.postWebapiList(
            mBaseContext,
            "/webapi/afterSaleApi/scanning/query/goods",
            BaseReqBean(QueryGoodsReqBean(skuId, tempLid, getRealCoId(), isShowTop)),
            object :
                DataListListener<ExpressSearchRespBean> {
                override fun onSuccess(
                    eventId: Int, response: BaseListResponse<ExpressSearchRespBean>
                ) {
                    playEnd()
                    if (response.code != 0) {
                        // This server message asks for confirmation. On confirm the same query is
                        // re-sent with isShowTop true. Every other outcome resets isShowTop to
                        // false.
                        if (response.msg.contains("请确认是否需要展示")) {
                            DialogJst.sendConfrimMessage(
                                mBaseActivity as Activity?,
                                response.msg,
                                object : DialogJst.OnActionListener {
                                    override fun onAction() {
                                        isShowTop = true
                                        loadSkuInfo(skuId, type)
                                    }
                                }
                            )
                        } else {
                            isShowTop = false
                            isChooseSkuCode = false
                            DialogJst.showError(this@ErpAfterScanV4Activity, response.msg, 3)
                            setFocusAndSetTextNoDelay(mEtSku, "")
                        }
                        // Every early exit resets cpSkuTs to 0 after doSkuIdEnter stamped it with
                        // the current time.
                        cpSkuTs = 0
                        return
                    }
                    isShowTop = false
                    if (response.data.isEmpty()) {

                        DialogJst.showError(
                            this@ErpAfterScanV4Activity, "商品【$skuId】不存在, 请扫描正确的商品编码", 3
                        )
                        setFocusAndSetTextNoDelay(mEtSku, "")
                        cpSkuTs = 0
                        return
                    }


                    // When several items have a positive currentQty, the last one wins. If none
                    // has, mSkuItem is not reassigned here.
                    response.data[0].items.forEach {
                        if (it.currentQty > 0) {
                            mSkuItem = it
                        }
                    }
                    var isCombine = false
                    val tempSkuCodes = mSkuItem?.skuCodes
                    // An item with more than one sku code opens the code picker (request 105)
                    // first. The codes go through JustSP temp data, and the scan stops here unless
                    // isChooseSkuCode is already set.
                    if (mSkuItem != null && tempSkuCodes!!.size > 1 && !isChooseSkuCode) {
                        val resultIntent = Intent()
                        val bd = Bundle()
                        bd.putString("skuCodeItems", "1")
                        resultIntent.putExtras(bd)
                        resultIntent.setClass(
                            this@ErpAfterScanV4Activity, ErpSkuListActivity::class.java
                        )
                        JustSP.get().saveTempData(mSkuItem!!.skuCodes.toJSONString());
                        startActivityForResult(resultIntent, 105);
                        setFocusAndSetText(mEtSku, "");
                        cpSkuTs = 0
                        return;
                    }
                    isChooseSkuCode = false;
                    // With weight-to-quantity enabled, a non-serial item weighing 0 is rejected
                    // unless scanning by each.
                    if (mSkuItem != null && JustSP.get()
                            .getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY, false) && !mSkuItem!!.isSkuSn && !isByEach && mSkuItem!!.weight == 0f
                    ) {
                        DialogJst.showError(
                            mBaseActivity as Context?,
                            "商品编码：${mSkuItem!!.skuId}，无重量，请在商品资料中维护商品净重",
                            3
                        )
                        setFocusAndSetTextNoDelay(mEtSku, "");
                        cpSkuTs = 0
                        return;

                    }
                    // A unique code already in mSkuSnList is rejected and plays the error sound.
                    if (mSkuSnList.size > 0 && mSkuSnList.contains(skuId)) {
                        val errorMsg = "唯一码[" + skuId + "]已扫描!"
                        showErrorMsg(errorMsg);
                        setFocusAndSetTextNoDelay(mEtSku, "");
                        playAir();
                        cpSkuTs = 0;
                        return;
                    }
                    // A disabled item only shows a message. The scan still continues.
                    if (mSkuItem != null && mSkuItem!!.enable == -1) {
                        showErrorMsg("商品资料禁用");
                    }
                    // True only when no packs were loaded before this scan, so dealWithAsList
                    // below keeps the sku box text instead of clearing it.
                    isScanSkuForAsInfo = mPackts.isEmpty()

                    // The scan counts as a combine only when the response has several items and
                    // the chosen item's combineSkuId equals the scanned code.
                    if (response.data[0].items.size > 1 && mSkuItem != null && TextUtils.equals(
                            mSkuItem!!.combineSkuId, skuId
                        )
                    ) {
                        isCombine = true
                    }

                    // An empty or "0" oId means no order matched, so packs are neither loaded nor
                    // merged.
                    if (StringUtil.isNotEmpty(response.data[0].order.oId) && TextUtils.equals(
                            response.data[0].order.oId, "0"
                        ).not()
                    ) {


                        if (mSkuItem != null && mSkuItem!!.isSkuSn) {
                            response.data[0].items.forEach {
                                it.oId = response.data[0].order.oId
                            }
                        }
                        // The first matched order fills the pack list. Later orders are merged
                        // only for serial-number items.
                        if (mPackts.isEmpty()) {
                            dealWithAsList("", response.data)
                        } else if (mSkuItem != null && mSkuItem!!.isSkuSn) {
                            mergeAsPacks(response.data[0], mSkuItem!!)
                        }

                    }
                    response.data[0].items.forEach {
                        if (it.currentQty > 0) {
                            // Non-combine items have currentQty zeroed before setLocalData.
                            // Combine items keep the server quantity.
                            if (isCombine.not()) {
                                it.currentQty = 0
                            }
                            setLocalData(it, skuId, type, isCombine)

                        }

                    }
                }

                override fun onFailure(
                    eventId: Int, response: BaseListResponse<ExpressSearchRespBean>
                ) {
                    DialogJst.showError(this@ErpAfterScanV4Activity, response.msg, 3)
                    setFocusAndSetText(mEtSku, "")
                    isChooseSkuCode = false
                    isShowTop = false
                }

            })
    }


}
