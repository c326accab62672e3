/*
 * Lists one checkout order in a RecyclerView, where each DataWrapperItem's type picks an
 * order-header row (filled from a Checkout2InfoBean) or a SKU row (filled from a
 * CheckoutOrderItemModel). refreshData fills mData, and both inner holders read mData by position
 * when they bind. setShowSkuCode and the WmsConfig flags are read only at bind time, so a change
 * shows only on rows bound afterwards. A tap on a SKU row's checkout button and a long press on a
 * SKU row go to the OnActionListener along with the row's position and model.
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
import com.tortarel.JustErp.app.wms.erp.checkout.model.Checkout2InfoBean
import com.tortarel.JustErp.common.util.DecimalUtil
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.config.WmsConfig
import com.tortarel.JustErp.lib.logic.model.DataWrapperItem
import com.tortarel.JustErp.lib.logic.model.erp.CheckoutOrderItemModel
import com.tortarel.JustErp.lib.logic.util.skuloader.SkuImageLoader
import com.tortarel.JustErp.lib.utils.CommonUtil

/**
 * mCtx is the context handed to SkuImageLoader; holders do not use the context passed into
 * bindData for this.
 */
class Checkout2SkuAdapter( var mCtx : Context ) : RecyclerView.Adapter<BaseViewHolder>() {
    var mCheckedSkuMap : Set<String> = HashSet<String>() // 用于选中
    private val mData : ArrayList<DataWrapperItem> = ArrayList()
    /**
     * Setting this does not notify the adapter, so rows already on screen keep their old sku-code
     * visibility until they are bound again.
     */
    private var isShowSkuCode = false

    companion object{
        /**
         * These are the values expected in DataWrapperItem.type. onCreateViewHolder treats any
         * type other than VIEW_TYPE_INFO as a SKU row.
         */
        const val VIEW_TYPE_INFO = 1
        const val VIEW_TYPE_SKU = 2
    }

    interface OnActionListener{
        fun onCheckOut( position : Int , sku : CheckoutOrderItemModel)
        fun onLongClick( position : Int , sku : CheckoutOrderItemModel)
    }

    /**
     * It may stay null; the holders then skip the callbacks with a safe call.
     */
    var mListener : OnActionListener? = null

    fun setOnActionListener( listener: OnActionListener ){
        mListener = listener
    }

    fun setShowSkuCode(isShow : Boolean){
        isShowSkuCode = isShow
    }

    /**
     * An empty list, as judged by CommonUtil.isEmptyList, is ignored, so the previous rows stay on
     * screen. Otherwise the items are added to mData's own list, so later adds or removes on the
     * caller's list are not seen until refreshData is called again.
     */
    fun refreshData(list: ArrayList<DataWrapperItem>){
        if(!CommonUtil.isEmptyList(list)){
            mData.clear()
            mData.addAll(list)
            notifyDataSetChanged()
        }
    }

    /**
     * Binding is handed to the holder, which reads its own item from mData by position.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        holder.bindData(mCtx, position)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun getItemViewType(position: Int): Int {
        return mData.get(position).type
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        if(VIEW_TYPE_INFO == viewType){
            val view = LayoutInflater.from(parent.context).inflate(com.tortarel.JustErp.app.wms.R.layout.item_checkout2_info,parent,false)
            return InfoViewHolder(view)
        }else{
            val view = LayoutInflater.from(parent.context).inflate(com.tortarel.JustErp.app.wms.R.layout.item_checkout2_sku,parent,false)
            return SkuViewHolder(view)
        }
    }

    /**
     * 货单顶部视图
     */
    inner class InfoViewHolder( itemView : View ): BaseViewHolder(itemView){
        private var tvPartnerName: TextView = itemView.findViewById(R.id.tv_partner_name)
        private var tvProductCheckNum: TextView = itemView.findViewById(R.id.tv_product_check_num)
        private var tvOrderCheckNum: TextView = itemView.findViewById(R.id.tv_order_check_num)
        private var tvInnerOrderId: TextView = itemView.findViewById(R.id.tv_inner_order_id)
        private var tvBinId: TextView = itemView.findViewById(R.id.tv_bin_id)
        private var tvExpressText: TextView = itemView.findViewById(R.id.tv_express_text)
        private var tvGiftText: TextView = itemView.findViewById(R.id.tv_gift_text)
        private var tvPickUserName: TextView = itemView.findViewById(R.id.tv_pick_user_name)
        private var tvRemark: TextView = itemView.findViewById(R.id.tv_remark)

        /**
         * If the item's data is not a Checkout2InfoBean, the method returns early and the recycled
         * views keep their previous content.
         */
        override fun bindData(context: Context?, position: Int) {
            super.bindData(context, position)
            val item = mData[position]
            val data = item.data
            if( data !is Checkout2InfoBean){
                return
            }

            // The optional fields share one rule: an empty value hides the view, and any other
            // value sets the text and shows it.
            if(StringUtil.isEmpty(data.partnerText)){
                tvPartnerName.visibility = View.GONE
            }else{
                tvPartnerName.text = data.partnerText
                tvPartnerName.visibility = View.VISIBLE
            }

            // An empty value clears the text, so a recycled header does not show an earlier
            // order's count.
            if(!StringUtil.isEmpty(data.productCheckedText)){
                tvProductCheckNum.text = data.productCheckedText
            }else{
                tvProductCheckNum.text = ""
            }

            if(!StringUtil.isEmpty(data.orderCheckedText)){
                // The order count is parsed as HTML so it can carry markup, while the product
                // count above is set as plain text.
                tvOrderCheckNum.text = Html.fromHtml(data.orderCheckedText)
            }else{
                tvOrderCheckNum.text = ""
            }

            if(StringUtil.isEmpty(data.oIdText)){
                tvInnerOrderId.visibility = View.GONE
            }else{
                tvInnerOrderId.visibility = View.VISIBLE
                tvInnerOrderId.text = data.oIdText
            }

            if(StringUtil.isEmpty(data.binIdText)){
                tvBinId.visibility = View.GONE
            }else{
                tvBinId.visibility = View.VISIBLE
                tvBinId.text = data.binIdText
            }

            if(StringUtil.isEmpty(data.lcText)){
                tvExpressText.visibility = View.GONE
            }else{
                tvExpressText.visibility = View.VISIBLE
                tvExpressText.text = data.lcText
            }

            if(StringUtil.isEmpty(data.giftText)){
                tvGiftText.visibility = View.GONE
            }else{
                tvGiftText.visibility = View.VISIBLE
                tvGiftText.text = data.giftText
            }

            if(StringUtil.isEmpty(data.pickUserText)){
                tvPickUserName.visibility = View.GONE
            }else{
                tvPickUserName.text = data.pickUserText
                tvPickUserName.visibility = View.VISIBLE
            }

            if(StringUtil.isEmpty(data.remarkText)){
                tvRemark.visibility = View.GONE
            }else{
                tvRemark.text = data.remarkText
                tvRemark.visibility = View.VISIBLE
            }
        }
    }

    /**
     * sku视图
     */
    inner class SkuViewHolder(itemView: View) : BaseViewHolder(itemView) {
        private var imageIV: ImageView = itemView.findViewById(R.id.sku_image)
        private var idTV: TextView = itemView.findViewById(R.id.sku_sn)
        private var checkedQtyTV: TextView = itemView.findViewById(R.id.checked_qty_tv)
        private var totalQtyTV: TextView = itemView.findViewById(R.id.total_qty_tv)
        private var styleTV: TextView = itemView.findViewById(R.id.sku_style)
        private var nameTV: TextView = itemView.findViewById(R.id.sku_name)
        private var checkOutBtn: View = itemView.findViewById(R.id.checkout_btn)
        private var batchInfoTV: TextView = itemView.findViewById(R.id.batch_info)
        private var tvSkuCode: TextView = itemView.findViewById(R.id.tv_sku_code)
        private var qtyTotalTV: TextView = itemView.findViewById(R.id.tv_total_qty)


        /**
         * If the item's data is not a CheckoutOrderItemModel, the method returns early and the row
         * keeps whatever it showed before.
         */
        override fun bindData(context: Context?, position: Int) {
            super.bindData(context, position)
            val item = mData[position]
            val data = item.data
            if (data !is CheckoutOrderItemModel) {
                return
            }
            // The image view's tag holds the SKU id of the loaded image, so binding the same SKU
            // again skips the reload. With no pic, the loader is given the SKU id; otherwise it
            // gets the URL built from pic. An empty sku_id loads nothing.
            if (!StringUtil.isEmpty(data.sku_id) && data.sku_id != imageIV.tag) {
                if (StringUtil.isEmpty(data.pic)) {
                    SkuImageLoader.gotoShowImgAct(mCtx, data.sku_id, imageIV, false)
                } else {
                    SkuImageLoader.gotoShowImgActUrl(mCtx, SkuImageLoader.getImageUrl(data.pic), imageIV, true)
                }
                imageIV.tag = data.sku_id
            }

            // Counts and the usage total are written before the isShow check, so a hidden row
            // still carries current values.
            checkedQtyTV.text = "${data.checked_qty}"
            totalQtyTV.text = "${data.qty}"
            if(data.IsOrderUseQty){
                qtyTotalTV.text = "总用量：${DecimalUtil.getShowBigDecimal(data.TotalUseQty)}"
            }else{
                qtyTotalTV.text = ""
            }

            // Only an isShow of exactly true shows the row. A hidden row stops here, so its ids,
            // names, batch text, button and listeners are not refreshed.
            if( true == data.isShow ){
                itemView.visibility = View.VISIBLE
            }else{
                itemView.visibility = View.GONE
                return
            }
            // 显示赠品标记
            var showSkuId = if(data.is_gift) "[赠]" else ""
            if( !StringUtil.isEmpty(data.combine_sku_id)){
                val combineSkuId = data.combine_sku_id
            }
            showSkuId += data.sku_id
            idTV.text = showSkuId
            nameTV.text = data.name
            styleTV.text = data.properties_value
            // 带生产日期的批次号
            var batchIdAndDate = ""
            // The batch text is HTML: a line break, then the bold batch and date text, coloured
            // red when limitBatchProduced is set. With no batch data the empty string clears the
            // view.
            if(!StringUtil.isEmpty(data.batchIdAndProducedDates)){
                // 检验是否限制货品批次和生产日期一致
                if( data.limitBatchProduced){
                    batchIdAndDate = "<br/><b><font color='red'>${data.batchIdAndProducedDates}</font></b>"
                }else{
                    batchIdAndDate = "<br/><b><font>${data.batchIdAndProducedDates}</font></b>"
                }
            }
            batchInfoTV.text = Html.fromHtml(batchIdAndDate)

            if(isShowSkuCode){
                tvSkuCode.visibility = View.VISIBLE
            }else{
                tvSkuCode.visibility = View.GONE
            }

            // The sku code is set even when the view is hidden, so turning setShowSkuCode on and
            // rebinding shows the right value.
            tvSkuCode.text = data.sku_code

            // Forced SN scanning always hides the button. Otherwise it shows only when
            // click-to-check-out is enabled and the SKU is unfinished: qty 5 with checked 3 shows
            // it, while checked 5 hides it.
            if( WmsConfig.getInstance().getConfig().IsForceScanSkuSnByCheckOut){
                // 扫描sn/码的时候，不显示‘拣货按钮’
                checkOutBtn.visibility = View.GONE
            }else{
                if(WmsConfig.getInstance().getConfig().IsPdaClickGoodCheckout){
                    // 已经拣货完成的sku不显示拣货按钮
                    if(data.checked_qty == data.qty){
                        checkOutBtn.visibility = View.GONE
                    }else{
                        checkOutBtn.visibility = View.VISIBLE
                    }
                }else{
                    checkOutBtn.visibility = View.GONE
                }
            }

            // The listener field is read at click time, so a listener set after binding is still
            // called. The position passed is the one captured when the row was bound.
            checkOutBtn.setOnClickListener({
                mListener?.onCheckOut(position, data)
            })

            // Returning true marks the long press as handled.
            itemView.setOnLongClickListener {
                mListener?.onLongClick(position, data)
                true
            }
        }
    }
}
