package com.tortarel.JustErp.app.wms.erp.aftersale.activity

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.customview.WeightInputView
import com.tortarel.JustErp.app.wms.erp.aftersale.adapter.AfterScanV4Adapter
import com.tortarel.JustErp.app.wms.erp.aftersale.model.ExpressConfigRespBean
import com.tortarel.JustErp.app.wms.erp.aftersale.model.ExpressSearchReqBean
import com.tortarel.JustErp.app.wms.erp.aftersale.model.ExpressSearchRespBean
import com.tortarel.JustErp.app.wms.erp.aftersale.presenter.AfterSalePicPresenter
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.BaseReqBean
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.SpConstant
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.common_http.listener.DataListListener
import com.tortarel.common_http.model.base.BaseListResponse
import com.luck.picture.lib.entity.LocalMedia

class ErpAfterScanV4Activity : ErpBaseActivity(), View.OnClickListener, TextView.OnEditorActionListener, AfterSalePicPresenter.IUploadPicView {

    /** 售后单号（物流单号或售后单号） */
    lateinit var mEtExpressId: EditText

    /** 当前激活记录展示组件 */
    private lateinit var mTvSkuInfo: TextView

    /** 当前激活售后记录 */
    private var mActiveExpressPackage: ExpressSearchRespBean? = null
    private var mAsId: String? = null

    /** 当前激活操作的SKU */
    private var mActiveExpressSku: ExpressSearchRespBean.SkuItemBean? = null

    /* SKU 录入框 */
    lateinit var mEtSku: EditText

    /** SKU 图片 */
    private lateinit var mIvSkuItem: ImageView

    /** 当前激活SKU库存量展示组件 */
    private lateinit var mTvStock: TextView

    /** 当前激活SKU计数展示控件 */
    private lateinit var mEtQty: EditText

    /** 当前激活SKU换货标志 */
    private lateinit var mTvChangeFlag: TextView

    /** 表头-登记R数量数值展示控件 */
    private lateinit var mTvRegisterR: TextView

    /** 表头-退货数量数值展示控件 */
    private lateinit var mTvQty: TextView

    /** 表头-仓储货位数值展示控件 */
    private lateinit var mTvBins: TextView

    /** 表头-商品金额数值展示控件 */
    private lateinit var mTvAmount: TextView

    /**
     * All packages returned by the last search. Overflow quantity is spread across them in list
     * order.
     */
    private var mPackts = ArrayList<ExpressSearchRespBean>()

    /** 展示售后单数的文本框  */
    private lateinit var mTvNum: TextView

    /** 登记R数量  */
    private lateinit var mTvRegisterRAll: TextView

    /** 退货数量  */
    private lateinit var mTvRQtyAll: TextView

    /** 实收数量总和  */
    private lateinit var mTvQtyAll: TextView

    /** 图片采集布局控件 */
    private lateinit var mLayoutPic: ViewGroup
    private var mLocalMediaList = ArrayList<LocalMedia>()

    private var mExpressConfig: ExpressConfigRespBean? = null
    private lateinit var mViewWeightInput: WeightInputView

    private var hasShopInfoWithAs = false
    var hasAsInfo = false
    private var curShopId: String? = null
    private var curShopName: String? = null

    /**
     * 校验数量
     *
     * @param mQty 当前键盘录入的数量
     */
    private fun checkQty(mQty: Int) {
        // With no active SKU the scanned quantity is dropped, but the inputs are still reset.
        if (null != mActiveExpressSku) {
            // Exchange lines have no upper limit, so overflow is only spread for non-exchange
            // lines.
            if (!mActiveExpressSku!!.type.equals("换货", ignoreCase = true)) {
                if (mActiveExpressSku!!.currentQty + mQty > mActiveExpressSku!!.qty) {
                    // Only the part above the registered quantity is passed on. With qty 5,
                    // currentQty 3 and 4 entered, 4 - (5 - 3) = 2 goes to fullSku and this line is
                    // capped at 5.
                    val mQty1 = mQty - (mActiveExpressSku!!.qty - mActiveExpressSku!!.currentQty)
                    mActiveExpressSku!!.currentQty = mActiveExpressSku!!.qty
                    //退货数量
                    fullSku(mQty1)
                } else {
                    mActiveExpressSku!!.currentQty = mActiveExpressSku!!.currentQty + mQty
                }
            } else {
                //如果是换货明细，则不用判断是否已超过售后数量
                mActiveExpressSku!!.currentQty = mActiveExpressSku!!.currentQty + mQty
            }
        }
        // Inputs are cleared and focus returns to the SKU field, so the next scan is a new entry.
        mEtQty.setText("")
        mEtQty.hint = ""
        mViewWeightInput.editor.setText("")
        setFocusAndSetText(mEtSku, "")
        showSkuInfo()
        refreshAsId()
    }

    /**
     * 将超出的退货数量分摊到其他售后单中相同的SKU上
     *
     * @param qty 待分摊的数量
     */
    private fun fullSku(qty: Int) {
        var mQty = qty
        for (index in mPackts.indices) {
            for (index02 in mPackts[index].items.indices) {
                if (mPackts[index].items[index02].skuId.equals(mActiveExpressSku?.skuId)
                    && mPackts[index].items[index02].type.equals(mActiveExpressSku?.type)
                ) {
                    //如果查询到相同的sku（不同的退货售后单），且尚未收满 或者没有登记数量
                    if (mPackts[index].items[index02].qty <= 0 || mPackts[index].items[index02].currentQty < mPackts[index].items[index02].qty) {
                        // A line with a registered qty above zero is filled only up to that qty. A
                        // line with qty of zero or less takes all that remains.
                        if (mPackts[index].items[index02].currentQty + mQty > mPackts[index].items[index02].qty) {
                            if (mPackts[index].items[index02].qty > 0) {
                                mQty -= mPackts[index].items[index02].qty - mPackts[index].items[index02].currentQty
                                mPackts[index].items[index02].currentQty = mPackts[index].items[index02].qty

                            } else {
                                mPackts[index].items[index02].currentQty += mQty
                                mQty = 0
                            }
                        } else {
                            mPackts[index].items[index02].currentQty += mQty
                            mQty = 0
                        }
                        // The active line and package move to each line that receives quantity, so
                        // the display then shows where the units went.
                        mActiveExpressSku = mPackts[index].items[index02]
                        mActiveExpressPackage = mPackts[index]
                        if (mQty == 0) {
                            break
                        }
                    }
                }
            }
            if (mQty == 0) {
                break
            }
        }
        // Whatever no matching line could absorb is added to the last line touched, or to the
        // original active line if none matched, so no entered quantity is dropped even if it
        // exceeds qty.
        if (mQty > 0 && null != mActiveExpressSku) {
            mActiveExpressSku!!.currentQty = mActiveExpressSku!!.currentQty + mQty
        }
    }

    /** 展示SKU 信息 */
    private fun showSkuInfo() {
        // With no active SKU the previous display stays unchanged.
        val sku = mActiveExpressSku ?: return
        mTvChangeFlag.visibility = if (sku.type.equals("换货", ignoreCase = true)) View.VISIBLE else View.GONE
        mTvSkuInfo.text = String.format(
            "%s %s/%s",
            sku.skuId,
            sku.name,
            StringUtil.getSafeString(sku.propertiesValue)
        )
        mTvBins.text = if (null == sku.bins) "-" else sku.bins
        mTvAmount.text = sku.amount.toString()
        mTvRegisterR.text = String.format(
            "%d/%d",
            sku.qty,
            sku.rQty
        )
        mTvQty.text = String.format("%d", sku.currentQty)
        mTvStock.text = String.format("%d", sku.stock)

        // The image is only loaded when a picture URL exists. Otherwise the previous image is not
        // cleared here.
        if (!StringUtil.isEmpty(sku.pic)) {
            gotoShowImgActUrl(sku.pic, mIvSkuItem, false)
        }
        updateTotalCount()
    }

    /**
     * 刷新当前售后单号
     */
    private fun refreshAsId() {

        // This reads mAsId before the loop below overwrites it, so the picture area follows the
        // value from the previous refresh.
        val isEmpty = TextUtils.isEmpty(mAsId)

        if (isEmpty) {
            mLocalMediaList.clear()
            mLayoutPic.visibility = View.GONE
        } else {
            mLayoutPic.visibility = View.VISIBLE
        }
        for (index in mPackts.indices) {
            val pack = mPackts[index]
            if (pack.isActive) {
                mAdapter?.setLastCheckPositipon(index)
            }
            // After the loop, mAsId holds the last package's asId, whether or not that package is
            // active.
            mAsId = pack.afterSale.asId
        }
        if (null != mAdapter) {
            mAdapter!!.setData(mPackts)
            mAdapter!!.expendAll()
        }
        if (null != mExpressConfig) {
            mAdapter!!.setIsCalc(mExpressConfig!!.calcAmount)
        }
        mTvNum.text = "(" + mPackts.size + ")"
        updateTotalCount()
    }

    /** 合计登记R数量/实收退货 */
    private fun updateTotalCount() {
        var rqty = 0
        var rRqty = 0
        var qty = 0
        for (i in mPackts.indices) {
            for (j in mPackts[i].items.indices) {
                // Exchange lines are left out of all three totals.
                if (!mPackts[i].items[j].type.equals("换货")) {
                    rqty += mPackts[i].items[j].qty
                    rRqty += mPackts[i].items[j].rQty
                    qty += mPackts[i].items[j].currentQty
                }
            }
        }
        mTvRegisterRAll.text = String.format("%d", rqty)
        mTvRQtyAll.text = String.format("%d", rRqty)
        mTvQtyAll.text = String.format("%d", qty)
    }

    private var mAdapter: AfterScanV4Adapter? = null

    /**
     * 售后单号录入  获得售后单号请求数据
     */
    fun doExpressIdEnter() {
        var expresssid = mEtExpressId.text.toString()
        expresssid = expresssid.trim { it <= ' ' }
        if (StringUtil.isEmpty(expresssid)) {
            // A blank entry clears the package list instead of sending a search.
            dealWithAsList("", ArrayList())
            return
        }
        if (JustSP.get().getBoolean(SpConstant.AFTERSALE_SCAN_JD_SWITCH)
            && (expresssid.startsWith("JD") || expresssid.startsWith("jd"))
        ) {
            // Only with the JD switch on, the suffix from the first '-' is cut, so "JD123-1-2"
            // becomes "JD123".
            expresssid = if (expresssid.contains("-")) expresssid.substring(
                0,
                expresssid.indexOf("-")
            ) else expresssid
        }
        // The normalised code is written back, so the field shows exactly what was searched.
        mEtExpressId.setText(expresssid)
        expressIdEnter(expresssid)
    }

    /**
     * 售后单号录入  获得售后单号请求数据
     */
    private fun expressIdEnter(code: String) {
        // Shop and after-sale flags are reset before each search, so values from an earlier order
        // cannot carry over to this response.
        this.hasAsInfo = false
        this.hasShopInfoWithAs = false
        this.curShopId = ""
        this.curShopName = ""
        val req = ExpressSearchReqBean(getSearchTypeEnum(), code, true)
        JustRequestUtil.postWebapiList(mBaseContext, "/webapi/afterSaleApi/scanning/search", BaseReqBean<Any>(req), object : DataListListener<ExpressSearchRespBean>() {

            override fun onSuccess(eventId: Int, response: BaseListResponse<ExpressSearchRespBean>) {
                playEnd()
                if (response.code != 0) {
                    DialogJst.showError(this@ErpAfterScanV4Activity, response.msg, 3)
                    // The field is cleared and refocused on error, so the next scan starts from an
                    // empty input.
                    setFocusAndSetText(mEtExpressId, "")
                    return
                }
                dealWithAsList(code, response.data)
            }

            override fun onFailure(eventId: Int, response: BaseListResponse<ExpressSearchRespBean>) {
                DialogJst.showError(this@ErpAfterScanV4Activity, response.msg, 3)
                setFocusAndSetText(mEtExpressId, "")
            }
        })
    }

}
