/*
 * Feeds a ListView with mixed rows, where each DataWrapperItem's type picks a SKU row (0) or an
 * item-id row (1). Both kinds share one inflated layout, and binding shows one section and hides
 * the other. changeListData replaces the backing list and tells the view to refresh. getView then
 * reuses rows through a ViewHolder kept in the view's tag, and ViewHolder.bindData fills the
 * visible section from the item's data.
 */
package com.tortarel.JustErp.app.wms.erp.otherinout.adapter

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.erp.otherinout.model.IIdBean
import com.tortarel.JustErp.app.wms.model.OtherOutBinSkuInfo
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.BaseActivity
import com.tortarel.JustErp.lib.logic.model.DataWrapperItem
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.logic.util.skuloader.SkuImageLoader

class ErpOtherOutBinAdapter(context: BaseActivity) : BaseAdapter() {

    /**
     * Backing rows read by getCount, getView and getItemData; only changeListData replaces them.
     */
    val mData = ArrayList<DataWrapperItem>()
    var mContext: BaseActivity
    var mInflater: LayoutInflater

    init {
        mContext = context
        mInflater = LayoutInflater.from(mContext)
    }

    /**
     * Positions at or past the end give null instead of an index error.
     */
    fun getItemData(position: Int): DataWrapperItem? {
        if (position < mData.size) {
            return mData[position]
        }
        return null
    }


    /**
     * Row data is reached through getItemData, not through getItem or getItemId, which return
     * fixed values.
     */
    override fun getItem(position: Int): Any? {
        return null
    }

    override fun getItemId(position: Int): Long {
        return 0L
    }

    override fun getCount(): Int {
        return mData.size
    }

    /**
     * The list is copied rather than kept, so later changes to the caller's list are not seen
     * until the next call.
     */
    fun changeListData(menuList: List<DataWrapperItem>) {
        mData.clear()
        mData.addAll(menuList)
        notifyDataSetChanged()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var convertView = convertView
        var holder: ViewHolder? = null
        val item = mData[position]
        // A new row is inflated and its holder is stored in the tag. A recycled row reuses that
        // holder, so view lookups run once per row view.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.litem_sku_iid, null)
            holder = ViewHolder(convertView!!)
            convertView.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
        }
        holder.bindData(mContext, item)
        return convertView
    }


    /**
     * Holds the views of both the SKU section and the item-id section, since any recycled row may
     * be bound to either type.
     */
    class ViewHolder(view: View) {
        var mLlItemSku: LinearLayout? = null
        var mIvSkuImg: ImageView? = null
        var mTvSkuId: TextView? = null
        var mTvSkuNum: TextView? = null
        var mTvSkuInfo: TextView? = null
        var mTvSkuName: TextView? = null
        var mTvSkuBatchInfo: TextView? = null
        var mTvBin: TextView? = null

        var mLlItemIId: LinearLayout? = null
        var mTvIId: TextView? = null
        var mTvIIdNum: TextView? = null

        init {
            mLlItemSku = view.findViewById(R.id.ll_menu_item_sku)
            mIvSkuImg = view.findViewById(R.id.sku_item_img)
            mTvSkuId = view.findViewById<TextView>(R.id.menu_item_sku)
            mTvSkuNum = view.findViewById(R.id.menu_item_num)
            mTvSkuInfo = view.findViewById(R.id.menu_item_info)
            mTvSkuName = view.findViewById(R.id.tv_sku_name)
            mTvSkuBatchInfo = view.findViewById(R.id.tv_batch_info)
            mTvBin = view.findViewById(R.id.menu_item_bin)

            mLlItemIId = view.findViewById(R.id.ll_menu_item_iid)
            mTvIId = view.findViewById(R.id.menu_item_iid)
            mTvIIdNum = view.findViewById(R.id.menu_iid_num)
        }

        fun bindData(context: BaseActivity, data: DataWrapperItem?) {
            // Null data, or a type other than 0 or 1, leaves whatever a recycled row last showed.
            if (data == null) return
            if (data.type == 0) {
                // 0: sku, 1: iid
                val info = data.data as OtherOutBinSkuInfo
                // Both sections are set on every bind because a recycled row may have shown the
                // other type before.
                mLlItemSku?.setVisibility(View.VISIBLE)
                mLlItemIId?.setVisibility(View.GONE)
                SkuImageLoader.gotoShowImgActUrl(
                        context,
                        SkuImageLoader.getImageUrl(info.pic),
                        mIvSkuImg,
                        false)
                mTvSkuId?.text = info.sku_id
                val style = SpannableString(" x " + info.qty)
                // Index 3 skips the leading " x ", so only the quantity is red: for qty 5 the text
                // " x 5" has length 4 and just "5" is coloured.
                style.setSpan(ForegroundColorSpan(Color.RED), 3, style.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                mTvSkuNum?.text = style
                mTvSkuInfo?.text = info.getiId() + "/" + info.propertiesValue
                mTvSkuName?.text = info.name
                // Builds "batch / produced" only when batch_id is present, and appends " /
                // expiration" only when it is non-empty and the key_expiration_date preference is
                // on (default off). For example, "B1 / P" may become "B1 / P / E".
                var batchInfo = ""
                if (!StringUtil.isEmpty(info.batch_id)) {
                    batchInfo = info.batch_id + " / " + info.produced_date
                    if (!(StringUtil.isEmpty(info.expiration_date))
                            && JustSP.get().getBoolean("key_expiration_date", false)) {
                        batchInfo += " / " + info.expiration_date
                    }
                }

                // The batch line is hidden when empty, so a recycled row does not keep another
                // item's batch text.
                if (!(StringUtil.isEmpty(batchInfo))) {
                    mTvSkuBatchInfo?.text = batchInfo
                    mTvSkuBatchInfo?.visibility = View.VISIBLE
                } else {
                    mTvSkuBatchInfo?.visibility = View.GONE
                }
                mTvBin?.visibility = View.VISIBLE
                mTvBin?.text = info.bin
            } else if (data.type == 1) {
                val item = data.data as IIdBean
                mLlItemSku?.setVisibility(View.GONE)
                mLlItemIId?.setVisibility(View.VISIBLE)
                mTvIId?.text = item.iid
                val numStyle = SpannableString(" x " + item.qty)
                // Uses the same red-quantity span as the SKU row, starting after " x ".
                numStyle.setSpan(ForegroundColorSpan(Color.RED), 3, numStyle.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                mTvIIdNum?.text = numStyle
            }
        }
    }
}
