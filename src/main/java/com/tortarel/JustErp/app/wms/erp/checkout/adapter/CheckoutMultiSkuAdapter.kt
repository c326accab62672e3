/*
 * Shows a checkout screen as a RecyclerView list that mixes order-level info rows with per-SKU
 * rows. refreshData copies a list of DataWrapperItem into mData. Each item's type picks the layout
 * and holder, and each holder's bindData reads its bean back from mData by position. The settings
 * isShowSkuCode and isOnlyLidCheckout, and the listener, are only read at bind time, so they take
 * effect for rows bound after they are set. Check-out button taps and row long presses are passed
 * out through OnActionListener.
 */
package com.tortarel.JustErp.app.wms.erp.checkout.adapter

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.adapter.BaseViewHolder
import com.tortarel.JustErp.app.wms.erp.checkout.model.CheckoutMultiInfoBean
import com.tortarel.JustErp.app.wms.erp.checkout.model.CheckoutMultiRespBean
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.config.WmsConfig
import com.tortarel.JustErp.lib.logic.model.DataWrapperItem
import com.tortarel.JustErp.lib.logic.util.skuloader.SkuImageLoader
import com.tortarel.JustErp.lib.utils.CommonUtil

/**
 * mCtx is the context handed to SkuImageLoader when SKU images load; the holders' bindData
 * receives it as well through onBindViewHolder.
 */
class CheckoutMultiSkuAdapter(var mCtx: Context) : RecyclerView.Adapter<BaseViewHolder>() {
    /**
     * Backing rows, indexed by adapter position in both holders; replaced wholesale by refreshData
     * and never edited elsewhere in this class.
     */
    private val mData = ArrayList<DataWrapperItem>()

    var mCheckedSkuMap: MutableSet<String> = HashSet()
    private var isShowSkuCode = false
    private var isOnlyLidCheckout = false

    private var mListener: OnActionListener? = null

    /**
     * When CommonUtil.isEmptyList reports the list empty, nothing changes and the previous rows
     * stay on screen; otherwise the rows are copied into mData and every visible row is rebound.
     */
    fun refreshData(list: ArrayList<DataWrapperItem>) {
        if (!CommonUtil.isEmptyList(list)) {
            mData.clear()
            mData.addAll(list)
            notifyDataSetChanged()
        }
    }

    /**
     * Binding is delegated to the holder, which looks up its own item by position rather than
     * receiving it here.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        holder.bindData(mCtx, position)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    /**
     * The wrapper's type field is used as the view type directly, so it must match VIEW_TYPE_INFO
     * for header rows.
     */
    override fun getItemViewType(position: Int): Int {
        return mData[position].type
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // Only VIEW_TYPE_INFO gets the info layout; every other view type value, not just
        // VIEW_TYPE_SKU, gets the SKU layout.
        return if (VIEW_TYPE_INFO == viewType) {
            val view: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_checkout_multi_info, parent, false)
            InfoViewHolder(view)
        } else {
            val view: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_checkout_multi_sku, parent, false)
            SkuViewHolder(view)
        }
    }

    inner class InfoViewHolder(itemView: View) : BaseViewHolder(itemView) {
        private val tvPartnerName: TextView = itemView.findViewById(R.id.tv_partner_name)
        private val tvProductCheckNum: TextView = itemView.findViewById(R.id.tv_product_check_num)
        private val tvOrderCheckNum: TextView = itemView.findViewById(R.id.tv_order_check_num)
        private val tvInnerOrderId: TextView = itemView.findViewById(R.id.tv_inner_order_id)
        private val tvBinId: TextView = itemView.findViewById(R.id.tv_bin_id)

        private val tvExpressText: TextView = itemView.findViewById(R.id.tv_express_text)
        private val tvGiftText: TextView = itemView.findViewById(R.id.tv_gift_text)

        private val tvQtyAllText: TextView = itemView.findViewById(R.id.tv_total_qty)

        private val tvPickUserName: TextView = itemView.findViewById(R.id.tv_pick_user_name)

        private val tvRemark: TextView = itemView.findViewById(R.id.tv_remark)

        private val tvWaveRemark: TextView = itemView.findViewById(R.id.tv_wave_remark)
        private val tvPackageInfo: TextView = itemView.findViewById(R.id.tv_package_info)


        /**
         * If the item's data is not a CheckoutMultiInfoBean, binding stops early and the recycled
         * views keep whatever the previous binding put in them.
         */
        override fun bindData(context: Context, position: Int) {
            super.bindData(context, position)

            val item = mData[position]
            val data = item.data
            if (data !is CheckoutMultiInfoBean) {
                return
            }

            val bean = data
            // Each optional field sets visibility in both branches because holders are reused; an
            // empty value hides the view, a non-empty one shows it with the text.
            if (StringUtil.isEmpty(bean.partnerText)) {
                tvPartnerName.visibility = View.GONE
            } else {
                tvPartnerName.text = bean.partnerText
                tvPartnerName.visibility = View.VISIBLE
            }

            // The checked-count texts are only overwritten when non-empty and their visibility is
            // never changed, so an empty value leaves the text from an earlier binding in place.
            if (!StringUtil.isEmpty(bean.productCheckedText)) {
                tvProductCheckNum.text = bean.productCheckedText
            }

            if (!StringUtil.isEmpty(bean.orderCheckedText)) {
                // The order count text is parsed as HTML so markup inside it is rendered instead
                // of shown literally.
                tvOrderCheckNum.text = Html.fromHtml(bean.orderCheckedText)
            }

            if (StringUtil.isEmpty(bean.oIdText)) {
                tvInnerOrderId.visibility = View.GONE
            } else {
                tvInnerOrderId.visibility = View.VISIBLE
                tvInnerOrderId.text = bean.oIdText
            }

            if (StringUtil.isEmpty(bean.binIdText)) {
                tvBinId.visibility = View.GONE
            } else {
                tvBinId.visibility = View.VISIBLE
                tvBinId.text = bean.binIdText
            }

            if (StringUtil.isEmpty(bean.lcText)) {
                tvExpressText.visibility = View.GONE
            } else {
                tvExpressText.visibility = View.VISIBLE
                tvExpressText.text = bean.lcText
            }

            if (StringUtil.isEmpty(bean.giftText)) {
                tvGiftText.visibility = View.GONE
            } else {
                tvGiftText.visibility = View.VISIBLE
                tvGiftText.text = bean.giftText
            }

            if (StringUtil.isEmpty(bean.qtyAllText)) {
                tvQtyAllText.visibility = View.GONE
            } else {
                tvQtyAllText.visibility = View.VISIBLE
                tvQtyAllText.text = bean.qtyAllText
            }

            if (StringUtil.isEmpty(bean.pickUserText)) {
                tvPickUserName.visibility = View.GONE
            } else {
                tvPickUserName.text = bean.pickUserText
                tvPickUserName.visibility = View.VISIBLE
            }

            if (StringUtil.isEmpty(bean.remarkText)) {
                tvRemark.visibility = View.GONE
            } else {
                tvRemark.text = bean.remarkText
                tvRemark.visibility = View.VISIBLE
            }

            if (StringUtil.isEmpty(bean.waveRemarkText)) {
                tvWaveRemark.visibility = View.GONE
            } else {
                tvWaveRemark.text = bean.waveRemarkText
                tvWaveRemark.visibility = View.VISIBLE
            }
            if (StringUtil.isEmpty(bean.packageInfoText)) {
                tvPackageInfo.visibility = View.GONE
            } else {
                tvPackageInfo.text = bean.packageInfoText
                tvPackageInfo.visibility = View.VISIBLE
            }
        }
    }

    inner class SkuViewHolder(itemView: View) : BaseViewHolder(itemView) {
        private val imageIV: ImageView = itemView.findViewById(R.id.sku_image)
        private val idTV: TextView = itemView.findViewById(R.id.sku_sn)
        private val checkedQtyTV: TextView = itemView.findViewById(R.id.checked_qty_tv)
        private val totalQtyTV: TextView = itemView.findViewById(R.id.total_qty_tv)
        private val styleTV: TextView = itemView.findViewById(R.id.sku_style)
        private val nameTV: TextView = itemView.findViewById(R.id.sku_name)
        private val checkOutBtn: View = itemView.findViewById(R.id.checkout_btn)
        private val batchInfoTV: TextView = itemView.findViewById(R.id.batch_info)
        private val tvSkuCode: TextView = itemView.findViewById(R.id.tv_sku_code)
        private val llCombine: LinearLayout = itemView.findViewById(R.id.ll_combine)
        private val tvCombine: TextView = itemView.findViewById(R.id.tv_combine)

        /**
         * If the item's data is not a CheckoutMultiRespBean.Sku, binding stops early and the row
         * keeps its previous content.
         */
        override fun bindData(context: Context, position: Int) {
            super.bindData(context, position)

            val item = mData[position]
            val data = item.data
            if (data !is CheckoutMultiRespBean.Sku) {
                return
            }
            val sku = data

            // The image view's tag holds the sku_id whose image was last requested, so rebinding
            // the same SKU, for example after its checked_qty changes, skips reloading; an empty
            // sku_id loads nothing and leaves the old image and tag.
            if (!StringUtil.isEmpty(sku.sku_id) && sku.sku_id != imageIV.getTag()) {
                // Without a picture URL the image is loaded by SKU id, otherwise from the URL
                // built from pic.
                if (StringUtil.isEmpty(sku.pic)) {
                    SkuImageLoader.gotoShowImgAct(mCtx, sku.sku_id, imageIV, false)
                } else {
                    SkuImageLoader.gotoShowImgActUrl(
                        mCtx, SkuImageLoader.getImageUrl(sku.pic),
                        imageIV, true
                    )
                }
                imageIV.setTag(sku.sku_id)
            }

            checkedQtyTV.text = sku.checked_qty.toString()
            totalQtyTV.text = sku.qty.toString()

            // Gift SKUs get the "[赠]" prefix in front of the shown id.
            val prefix = if (sku.is_gift) "[赠]" else ""
            val id = if (!sku.combine_sku_id.isNullOrEmpty()) sku.combine_sku_id else sku.sku_id
            // The id line always shows sku_id; a combine SKU id is shown separately in llCombine
            // below.
            idTV.text = prefix + sku.sku_id

            nameTV.text = sku.name
            styleTV.text = sku.properties_value
            // batch stays empty when there is no batch info, so the HTML parse below clears any
            // earlier text. Otherwise it starts with a line break and is bold, in red when
            // limitBatchProduced is set.
            var batch = ""
            if (!StringUtil.isEmpty(sku.batchIdAndProducedDates)) {
                if (sku.limitBatchProduced) {
                    batch = String.format(
                        "<br/><b><font color='red'>%s</font></b>",
                        sku.batchIdAndProducedDates
                    )
                } else {
                    batch = String.format(
                        "<br/><b><font>%s</font></b>",
                        sku.batchIdAndProducedDates
                    )
                }
            }
            batchInfoTV.text = Html.fromHtml(batch)

            // The SKU code shows only when enabled through setShowSkuCode and non-empty; the text
            // is set either way so a recycled view never keeps a stale code.
            tvSkuCode.visibility =
                if (isShowSkuCode && StringUtil.isNotEmpty(sku.sku_code)) View.VISIBLE else View.GONE
            tvSkuCode.text = sku.sku_code
            if (StringUtil.isNotEmpty(sku.combine_sku_id)) {
                llCombine.visibility = View.VISIBLE
                tvCombine.text = sku.combine_sku_id
            } else {
                llCombine.visibility = View.GONE
            }

            // The button is hidden when the config forces scanning or in lid-only mode. Otherwise
            // it shows only if IsPdaClickGoodCheckout is on and the SKU is not fully checked: qty
            // 5 with checked_qty 3 shows it, 5 of 5 hides it.
            if (WmsConfig.getInstance().config.IsForceScanSkuSnByCheckOut || isOnlyLidCheckout) {
                checkOutBtn.visibility = View.GONE
            } else {
                if (WmsConfig.getInstance().config.IsPdaClickGoodCheckout) {
                    if (sku.checked_qty == sku.qty) {
                        checkOutBtn.visibility = View.GONE
                    } else {
                        checkOutBtn.visibility = View.VISIBLE
                    }
                } else {
                    checkOutBtn.visibility = View.GONE
                }
            }

            // The click handler is replaced on every bind so it carries this binding's position
            // and SKU; with no listener set, taps do nothing.
            checkOutBtn.setOnClickListener {
                mListener?.onCheckOut(position, sku)
            }

            // Long presses are always consumed by returning true; in lid-only mode the listener is
            // not called.
            itemView.setOnLongClickListener {
                if (isOnlyLidCheckout) {
                    return@setOnLongClickListener true
                }
                mListener?.onLongClick(position, sku)
                true
            }
        }
    }

    /**
     * Callbacks receive the adapter position at bind time together with the bound SKU bean.
     */
    interface OnActionListener {
        fun onCheckOut(position: Int, sku: CheckoutMultiRespBean.Sku)
        fun onLongClick(position: Int, sku: CheckoutMultiRespBean.Sku)
    }

    fun setOnActionListener(listener: OnActionListener) {
        this.mListener = listener
    }

    /**
     * Does not notify the adapter, so rows already bound keep their old SKU code visibility until
     * they are rebound.
     */
    fun setShowSkuCode(isShowSkuCode: Boolean) {
        this.isShowSkuCode = isShowSkuCode
    }

    /**
     * Read in every SKU bind for button visibility and long-press handling; like setShowSkuCode,
     * it triggers no rebind.
     */
    fun setOnlyLidCheckout(isOnlyLidCheckout: Boolean) {
        this.isOnlyLidCheckout = isOnlyLidCheckout
    }

    companion object {
        /**
         * VIEW_TYPE_INFO is the only value the adapter compares against; VIEW_TYPE_SKU names the
         * other row kind and is not checked in this class.
         */
        const val VIEW_TYPE_INFO = 1
        const val VIEW_TYPE_SKU = 2
    }

}
