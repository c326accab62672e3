/*
 * Feeds a RecyclerView a mixed list of wrapped items, where each item's type picks either a
 * summary header row or a per-SKU row. refreshData replaces the backing list and redraws
 * everything. The three show flags are read only at bind time, so a change shows up on the next
 * bind. Both holders are inner classes that read the adapter's list, flags and listener directly,
 * and they forward clicks to the one registered listener, if any.
 */
package com.tortarel.JustErp.app.wms.erp.checkout.adapter

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.adapter.BaseViewHolder
import com.tortarel.JustErp.app.wms.erp.checkout.model.CheckoutGroupBean
import com.tortarel.JustErp.app.wms.erp.checkout.model.GroupWaveRespBean
import com.tortarel.JustErp.common.util.DecimalUtil
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.model.DataWrapperItem
import com.tortarel.JustErp.lib.logic.util.skuloader.SkuImageLoader
import com.tortarel.JustErp.lib.utils.CommonUtil

class CheckoutGroupSkuAdapter(var mCtx: Context) : RecyclerView.Adapter<BaseViewHolder>() {

    /**
     * Backing list that both holder classes index by adapter position; it is replaced only through
     * refreshData.
     */
    private val mData = ArrayList<DataWrapperItem>()

    companion object {
        const val VIEW_TYPE_INFO = 1
        const val VIEW_TYPE_SKU = 2
    }

    private var isShowSkuCode: Boolean = false
    /**
     * When true, this hides the header's SKU summary text and lets unchecked SKU rows show their
     * checkout button. When false, every checkout button stays INVISIBLE.
     */
    private var isShowSkuList = false
    private var isShowInvalidOrder = false

    private var mListener: OnActionListener? = null

    interface OnActionListener {
        fun onCheckOut(position: Int, sku: GroupWaveRespBean.SkuBean)
        fun onInvalidOrderClick()
    }

    fun setOnActionListener(listener: OnActionListener) {
        mListener = listener
    }

    fun setShowSkuCode(isShowSkuCode: Boolean) {
        this.isShowSkuCode = isShowSkuCode
    }

    fun setShowSkuList(isShowSkuList: Boolean) {
        this.isShowSkuList = isShowSkuList
    }

    fun setShowInvalidOrder(isShowInvalidOrder: Boolean) {
        this.isShowInvalidOrder = isShowInvalidOrder
    }


    /**
     * An empty list leaves the current rows and data unchanged, so this method never clears the
     * adapter.
     */
    fun refreshData(list: ArrayList<DataWrapperItem>) {
        if (!CommonUtil.isEmptyList(list)) {
            mData.clear()
            mData.addAll(list)
            notifyDataSetChanged()
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        holder.bindData(mCtx, position)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    /**
     * The wrapper's type field decides which layout onCreateViewHolder inflates for this position.
     */
    override fun getItemViewType(position: Int): Int {
        return mData[position].type
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        var holder: BaseViewHolder? = null
        // Any view type other than VIEW_TYPE_INFO, including unexpected values, gets the SKU
        // layout and holder.
        if (VIEW_TYPE_INFO == viewType) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_checkout_group_info, parent, false)
            holder = InfoViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_checkout_group_sku, parent, false)
            holder = SkuViewHolder(view)
        }
        return holder
    }

    inner class InfoViewHolder(itemView: View) : BaseViewHolder(itemView) {
        private val mTvWaitChekQty: TextView = itemView.findViewById(R.id.tv_wait_check_qty)
        private val mTvTotalQty: TextView = itemView.findViewById(R.id.tv_total_qty)
        private val mTvSkuInfo: TextView = itemView.findViewById(R.id.tv_sku_info)
        private val mTvBatchInfo: TextView = itemView.findViewById(R.id.tv_batch_info)
        private val mTvRemark: TextView = itemView.findViewById(R.id.tv_remark)
        private val mTvInvalidOrder: TextView = itemView.findViewById(R.id.tv_show_invalid_order)


        override fun bindData(context: Context?, position: Int) {
            super.bindData(context, position)
            val item = mData.get(position)
            // If the wrapped data is not the expected bean, binding stops here, and a recycled
            // view keeps the text it showed before.
            if (item.data !is CheckoutGroupBean) {
                return
            }
            val bean = item.data as CheckoutGroupBean

            // The label is parsed as HTML so that markup in the string resource is rendered.
            mTvInvalidOrder.text = Html.fromHtml(mCtx.resources.getString(R.string.view_invalid_order))

            mTvWaitChekQty.text = bean.waitCheckQty
            mTvTotalQty.text = bean.totalQty
            // The text is cleared explicitly for empty SKU info, so a recycled view does not keep
            // the previous row's HTML.
            if (StringUtil.isEmpty(bean.skuInfo)) {
                mTvSkuInfo.setText(null)
            } else {
                mTvSkuInfo.text = Html.fromHtml(bean.skuInfo)
            }
            mTvBatchInfo.text = bean.batchInfo
            mTvRemark.text = bean.remarkText

            if (isShowSkuList) {
                mTvSkuInfo.visibility = View.GONE
            } else {
                mTvSkuInfo.visibility = View.VISIBLE
            }

            // Empty batch or remark rows are collapsed with GONE, so they take no space in the
            // header.
            mTvBatchInfo.visibility =
                if (StringUtil.isEmpty(bean.batchInfo)) View.GONE else View.VISIBLE
            mTvRemark.visibility =
                if (StringUtil.isEmpty(bean.remarkText)) View.GONE else View.VISIBLE
            mTvInvalidOrder.visibility = if (isShowInvalidOrder) View.VISIBLE else View.GONE

            // The listener field is read when the click happens, so a listener registered after
            // binding still receives the click.
            mTvInvalidOrder.setOnClickListener {
                mListener?.onInvalidOrderClick()
            }
        }
    }


    inner class SkuViewHolder(itemView: View) : BaseViewHolder(itemView) {
        private val imageIV: ImageView
        private val idTV: TextView
        private val checkedQtyTV: TextView
        private val totalQtyTV: TextView
        private val styleTV: TextView
        private val nameTV: TextView
        private val checkOutBtn: View
        private val tvSkuCode: TextView

        init {
            imageIV = itemView.findViewById(R.id.sku_image)
            idTV = itemView.findViewById(R.id.sku_sn)
            checkedQtyTV = itemView.findViewById(R.id.checked_qty_tv)
            totalQtyTV = itemView.findViewById(R.id.total_qty_tv)
            styleTV = itemView.findViewById(R.id.sku_style)
            nameTV = itemView.findViewById(R.id.sku_name)
            checkOutBtn = itemView.findViewById(R.id.checkout_btn)
            tvSkuCode = itemView.findViewById(R.id.tv_sku_code)
        }

        override fun bindData(context: Context?, position: Int) {
            super.bindData(context, position)
            val item = mData.get(position)
            if (item.data !is GroupWaveRespBean.SkuBean) {
                return
            }
            val bean = item.data as GroupWaveRespBean.SkuBean
            SkuImageLoader.gotoShowImgActUrl(mCtx, SkuImageLoader.getImageUrl(bean.pic), imageIV, true)

            // The locally checked quantity and the total are both formatted by DecimalUtil, so the
            // row shows progress as two separate numbers.
            checkedQtyTV.text = DecimalUtil.getShowBigDecimal(bean.localCheckQty)
            totalQtyTV.text = DecimalUtil.getShowBigDecimal(bean.qty)
            idTV.text = bean.sku_id
            nameTV.text = bean.name
            styleTV.text = bean.properties_value

            // The code shows only when the flag is on and the value is non-empty; the text is set
            // in every case.
            tvSkuCode.visibility = if (isShowSkuCode && StringUtil.isNotEmpty(bean.sku_code)) View.VISIBLE else View.GONE
            tvSkuCode.text = bean.sku_code

            // For example, with the list shown, an unchecked SKU gets a visible button and a
            // checked one gets INVISIBLE. INVISIBLE rather than GONE keeps the button's space, so
            // the row layout does not shift.
            if (isShowSkuList) {
                if (bean.isChecked) {
                    checkOutBtn.visibility = View.INVISIBLE
                } else {
                    checkOutBtn.visibility = View.VISIBLE
                }
            } else {
                checkOutBtn.visibility = View.INVISIBLE
            }

            // The callback receives the position and bean captured at this bind, not values looked
            // up at click time.
            checkOutBtn.setOnClickListener {
                mListener?.onCheckOut(position, bean)
            }
        }
    }

}
