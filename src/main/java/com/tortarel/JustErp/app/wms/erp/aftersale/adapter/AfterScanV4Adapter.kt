/*
 * Shows after-sale packages in a list, each as a header row with a nested RecyclerView of its SKU
 * lines. Data comes in through setData. Expand and selection state is kept on the beans
 * themselves: isExpend, isActive and currentQty. lastCheckPositipon lets only one package be
 * checked at a time. SKU quantity edits change SkuItemBean.currentQty in place and then call
 * OnAsChoosenListener. Nothing here refreshes the rows after such an edit, so the screen only
 * updates if the listener does it.
 */
package com.tortarel.JustErp.app.wms.erp.aftersale.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talnoto.view.NormalItemDecoration
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.erp.aftersale.model.ExpressSearchRespBean
import com.tortarel.JustErp.app.wms.erp.incount.ui.dialog.ErpInCountEditDialog
import com.tortarel.JustErp.common.util.DecimalUtil
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.config.WmsConfig
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.logic.util.QtyUtil
import com.tortarel.JustErp.lib.logic.util.RoleUtil
import com.tortarel.JustErp.lib.logic.util.skuloader.SkuImageLoader
import com.tortarel.JustErp.lib.style.BaseRecyclerAdapter
import com.tortarel.JustErp.lib.style.RecyclerViewHolder
import com.tortarel.JustErp.lib.utils.Animator
import net.nightwhistler.htmlspanner.HtmlSpanner
import java.math.BigDecimal

/**
 * The adapter needs a Context for inflating views, reading colours and building child adapters and
 * layout managers.
 */
class AfterScanV4Adapter(context: Context) :
    RecyclerView.Adapter<AfterScanV4Adapter.AfterSaleViewHolder>() {

    private var mInflater: LayoutInflater
    var mCtx: Context
    /**
     * addAll copies only the references, so flag and quantity changes made here also change the
     * caller's beans.
     */
    private val mPackts = ArrayList<ExpressSearchRespBean>()
    private val mOldList = ArrayList<ExpressSearchRespBean.SkuItemBean>()

    private var mSize: Int =0

    private var onAsChoosenListener: OnAsChoosenListener? = null
    // 上次选中的position，用来取消同级别的上一次选中状态
    private var lastCheckPositipon = -1

    private var isCalc = false

    init {
        mCtx = context
        mInflater = LayoutInflater.from(context)
    }

    /**
     * Lets the caller set which row counts as the single checked one, for example after loading
     * new data. It does not change any isActive flag and does not rebind.
     */
    fun setLastCheckPositipon(pos: Int) {
        lastCheckPositipon = pos
    }

    /**
     * lastCheckPositipon is left as it is. If the new list has a different selection, set it again
     * with setLastCheckPositipon.
     */
    fun setData(list: ArrayList<ExpressSearchRespBean>){
        mPackts.clear()
        mPackts.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Does not call notify, so the new amount mode shows only on rows bound after this call.
     */
    fun setIsCalc(flag: Boolean){
        isCalc = flag
    }

    /**
     * The expanded flag lives on each bean, so it stays set after rows are recycled, and the full
     * rebind applies it at once.
     */
    fun expendAll(){
        for (item in mPackts){
            item.isExpend = true
        }
        notifyDataSetChanged()
    }
    fun setOnAsChoosenListener(onAsChoosenListener: OnAsChoosenListener?){
        this.onAsChoosenListener = onAsChoosenListener;
    }

    /**
     * Passing false for attachToRoot leaves attaching to the RecyclerView. The parent is still
     * used to resolve layout params.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AfterSaleViewHolder {
        val mCount: View = mInflater.inflate(R.layout.adapter_aftersale_item_layout, parent, false)
        return AfterSaleViewHolder(mCount)
    }

    override fun onBindViewHolder(holder: AfterSaleViewHolder, position: Int) {
        var mhd = mPackts.get(position)
        holder.bindData(position, mhd)
    }

    override fun getItemCount(): Int {
        return mPackts.size
    }

    /**
     * It is an inner class so that bind code can read mPackts, isCalc and lastCheckPositipon, and
     * call notifyItemChanged on the outer adapter.
     */
    inner class AfterSaleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val checkBox: CheckBox = itemView.findViewById(R.id.box_name)
        private val titleTV: TextView = itemView.findViewById(R.id.title_tv)
        private val asTV: TextView = itemView.findViewById(R.id.as_tv)
        private val titleLayout: View = itemView.findViewById(R.id.title_layout)
        private var adapter: BaseRecyclerAdapter<ExpressSearchRespBean.SkuItemBean>? = null
        private val recyclerView: RecyclerView = itemView.findViewById(R.id.child_rv)
        private val remarkTV: TextView = itemView.findViewById(R.id.remark_tv)
        private val warehouseTV: TextView = itemView.findViewById(R.id.warehouse_tv)
        private val arrowView: View = itemView.findViewById(R.id.arrow)

        fun bindData(position: Int, item: ExpressSearchRespBean) {
            val holder = this
            // A recycled holder keeps its decorations, so the count check stops a new divider
            // being added on every rebind.
            if (recyclerView.itemDecorationCount == 0) recyclerView.addItemDecoration(
                NormalItemDecoration(
                    mCtx.resources.getColor(R.color.gray_light)
                )
            )
            // The click flips the flag on the bean, not only the view, so the state survives
            // recycling. The block below reapplies it on each bind. A duration of 0 makes the
            // arrow snap into place.
            arrowView.setOnClickListener {
                item.isExpend = !item.isExpend
                if(item.isExpend){
                    holder.recyclerView.visibility = View.VISIBLE
                    Animator.rotate(holder.arrowView, 0f, -180f, 0)
                }else{
                    holder.recyclerView.visibility = View.GONE
                    Animator.rotate(holder.arrowView, 0f, 0f, 0)
                }
            }
            if(item.isExpend){
                recyclerView.visibility = View.VISIBLE
                Animator.rotate(arrowView, 0f, -180f, 0)
            }else{
                recyclerView.visibility = View.GONE
                Animator.rotate(arrowView, 0f, 0f, 0)
            }
            var remark = ""
            // Remark source order: if as_set_asremark is set, only the after-sale remark is used,
            // even when it is null. Otherwise the order remark is used if as_set_orderremark is
            // set. If neither is set, the remark is empty and the line is hidden.
            if(JustSP.get().getBoolean("as_set_asremark")){
                if(item.afterSale.remark!=null){
                    remark = StringUtil.formatInput(item.afterSale.remark)
                }
            }else{
                if(JustSP.get().getBoolean("as_set_orderremark")){
                    if(item.order.remark!=null){
                        remark = StringUtil.formatInput(item.order.remark)
                    }
                }
            }
            if(StringUtil.isNotEmpty(remark)){
                remarkTV.visibility = View.VISIBLE
                remarkTV.text = "备注:" + remark
            }else{
                remarkTV.visibility = View.GONE
            }

            val spanner = HtmlSpanner()

            if(StringUtil.isNotEmpty(item.order.wareHouse)){
                warehouseTV.visibility = View.VISIBLE
                warehouseTV.text = "订单发货仓:" + item.order.wareHouse
            }else{
                warehouseTV.visibility = View.GONE
            }

            // A package with no after-sale type shows the order remark as its title and hides the
            // after-sale id line.
            if(StringUtil.isEmpty(item.afterSale.type)){
                titleTV.text = StringUtil.formatInput(item.order.remark)
                asTV.visibility = View.GONE
            }else{
                titleTV.text = item.afterSale.type +" "+ item.afterSale.questionType
                asTV.visibility = View.VISIBLE
                // The HTML font tags colour the label grey and the id blue within one TextView.
                asTV.text = spanner.fromHtml(
                    String.format(
                        "<font color='#666666'>售后单号:</font>" +
                                "<font color='#00a8ec'>%s</font>", item.afterSale.asId
                    )
                )
            }
            // Tapping the header runs the same toggle code as the checkbox.
            titleLayout.setOnClickListener {
                checkBox.performClick()
            }
            checkBox.isChecked = item.isActive
            // Single select. If row 2 is checked (last = 2) and the user taps row 5, row 5 becomes
            // active, row 2 is cleared and rebound, and last becomes 5. Tapping row 5 again clears
            // it and sets last to -1. position is the one captured at bind time.
            checkBox.setOnClickListener {
                item.isActive = !item.isActive
                // 同级更改选中项
                if (lastCheckPositipon != position) {
                    // The bounds check skips the old row when a smaller list has been loaded since
                    // it was checked.
                    if (lastCheckPositipon >= 0 && mPackts.size > lastCheckPositipon) {
                        val lastItem = mPackts[lastCheckPositipon]
                        lastItem.isActive = false
                        notifyItemChanged(lastCheckPositipon)
                    }
                }
                lastCheckPositipon = if (item.isActive) position else -1
                // The listener gets the after-sale id on both check and uncheck.
                if(onAsChoosenListener!=null){
                    onAsChoosenListener?.onAsChoosen(item.afterSale.asId)
                }
            }
            // Each bind makes a new layout manager and a new child adapter, so no child scroll or
            // view state carries over between binds.
            recyclerView.setLayoutManager(LinearLayoutManager(mCtx))
            adapter = object : BaseRecyclerAdapter<ExpressSearchRespBean.SkuItemBean>(
                mCtx,
                R.layout.adapter_aftersale_item_child_layout
            ) {
                // item here is the parent package captured from the outer bindData. info is the
                // SKU line being bound.
                override fun bindData(
                    holder: RecyclerViewHolder,
                    subPos: Int,
                    info: ExpressSearchRespBean.SkuItemBean
                ) {
                    holder.setVisibility(
                        R.id.tv_change_flag,
                        if (info.type.equals("换货")) View.VISIBLE else View.GONE
                    )
                    // Shows skuId, then name/spec. name falls back to skuName and spec falls back
                    // to propertiesValue when empty.
                    holder.setText(
                        R.id.tv_skuInfo,
                        String.format(
                            "%s %s/%s", info.skuId,
                            if (StringUtil.isEmpty(info.name)) StringUtil.nullToEmpty(info.skuName) else info.name,
                            if (StringUtil.isEmpty(info.spec)) StringUtil.nullToEmpty(info.propertiesValue) else info.spec
                        )
                    )
                    //售后
                    val price: Number = if (StringUtil.isNotEmpty(item.afterSale.asId) &&
                            !item.afterSale.asId.equals("0")) info.asPrice
                        else if (info.orderInfo != null) info.orderInfo.price else 0
                    // price is the after-sale price when asId is non-empty and not "0". Otherwise
                    // it is the order price, or 0 if there is no order info. With isCalc, amount
                    // is price × currentQty, for example 12.5 × 3 = 37.5. Without it, the stored
                    // amount is used if it is above zero, then the order amount, then the stored
                    // amount as it is.
                    val amount: BigDecimal = if (isCalc) {
                        DecimalUtil.multiply(price, info.currentQty)
                    } else {
                        if (DecimalUtil.greaterThanZero(info.amount)) info.amount
                        else if (info.orderInfo != null) info.orderInfo.amount else info.amount
                    }
                    holder.setText(R.id.tv_bins, if(info.bins==null) "-" else info.bins)
                    holder.setText(R.id.tv_amount, amount.toString())
                    holder.setText(R.id.tv_stock, String.format("%d", info.stock))
                    holder.setText(
                        R.id.tv_register_r, String.format("%d/%d", info.qty, info.rQty)
                    )
                    holder.setText(R.id.tv_qty, String.format("%d", info.currentQty))
                    // The colour compares already registered plus current quantity with the
                    // expected quantity. For example, with qty 5 and rQty 2: currentQty 2 shows
                    // grey, 3 shows green and 4 shows red.
                    if (info.currentQty + info.rQty < info.qty) {
                        holder.setTextColor(
                            R.id.tv_qty,
                            mCtx.getResources().getColor(R.color.gray_text)
                        )
                    } else if (info.currentQty + info.rQty == info.qty) {
                        holder.setTextColor(
                            R.id.tv_qty,
                            mCtx.getResources().getColor(R.color.green_text)
                        )
                    } else {
                        holder.setTextColor(
                            R.id.tv_qty,
                            mCtx.getResources().getColor(R.color.red_text)
                        )
                    }

                    //批次信息
                    val batchInfo =
                        info.batchId + StringUtil.getBatchDate(info.producedDate) + info.supplierName
                    // The +/- buttons are hidden for exchange lines ("换货") and when SN scanning is
                    // required. INVISIBLE keeps their layout space, so the row does not shift.
                    if (TextUtils.equals(info.type, "换货")
                        || WmsConfig.getInstance().getConfig().PurchaseInMustScanSN
                    ) {
                        holder.setVisibility(R.id.sku_subtract_btn, View.INVISIBLE)
                        holder.setVisibility(R.id.sku_add_btn, View.INVISIBLE)
                    } else {
                        holder.setVisibility(R.id.sku_subtract_btn, View.VISIBLE)
                        holder.setVisibility(R.id.sku_add_btn, View.VISIBLE)
                    }
                    // The shown text joins the same three parts with slashes. The plain
                    // concatenation above is used only as an emptiness test.
                    if (StringUtil.isEmpty(batchInfo)) {
                        holder.setText(R.id.batch_tv, "-")
                    } else {
                        holder.setText(
                            R.id.batch_tv,
                            info.batchId + "/" + StringUtil.getBatchDate(info.producedDate) + "/" + info.supplierName
                        )
                    }

                    holder.setVisibility(
                        R.id.batch_layout,
                        if (WmsConfig.getInstance().getConfig().EnableProducedBatch && info.batchEnable) View.VISIBLE else View.GONE
                    )
                    holder.setVisibility(R.id.more_btn,
                        if(WmsConfig.getInstance().getConfig().afterSaleSupportDefective) View.VISIBLE else View.GONE)
                    holder.setVisibility(R.id.tv_iQtype,
                        if(StringUtil.isNotEmpty(info.iQType) && info.iQType.equals("错发已发"))
                            View.VISIBLE else View.GONE)
                    val qtyLayout = holder.getView<View>(R.id.qty_layout)
                    // The qty_layout click is wired only when defective handling is enabled, and
                    // it hands the whole SKU line to the listener. Errors thrown by the listener
                    // are caught and printed.
                    if(WmsConfig.getInstance().getConfig().afterSaleSupportDefective){
                        qtyLayout.setOnClickListener {
                            try {
                                if (onAsChoosenListener != null) {
                                    onAsChoosenListener?.onSkuNumberDispatch(info)
                                }
                            }catch (e:Throwable){
                                e.printStackTrace()
                            }
                        }
                    }
                    val skuIcon: ImageView = holder.getView<View>(R.id.sku_item_img,) as ImageView
                    val numTV: TextView = holder.getView<View>(R.id.tv_qty) as TextView
                    if (!StringUtil.isEmpty(info.pic)) {
                        SkuImageLoader.gotoShowImgActUrl(mContext, info.pic, skuIcon, false);
                    }
                    // The current text is used as the dialog's starting value. The result is
                    // clamped to the range from 1 to QtyUtil.getLocalQtyMax(), so 0 becomes 1 and
                    // anything over the max becomes the max. It is then converted to an int. If
                    // parsing fails, the exception is caught and currentQty stays unchanged.
                    holder.setOnClickListener(R.id.tv_qty) { v ->
                        val nun = numTV.getText().toString()
                        ErpInCountEditDialog(mContext, nun) { number ->
                            try {
                                var ret = DecimalUtil.toBigDecimal(number)
                                if (DecimalUtil.smallerThan(ret, 1)) {
                                    ret = BigDecimal.ONE
                                } else if (DecimalUtil.greaterThan(
                                        ret,
                                        QtyUtil.getLocalQtyMax()
                                    )
                                ) {
                                    ret = DecimalUtil.toBigDecimal(QtyUtil.getLocalQtyMax())
                                }
                                info.currentQty = DecimalUtil.getIntValue(ret)
                                if (onAsChoosenListener != null) {
                                    // onSkuQtyPlus is called whether the new value is higher or
                                    // lower, because the callback only signals a change.
                                    onAsChoosenListener?.onSkuQtyPlus(position, item)
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }.show()
                    }
                    // currentQty never goes below 0, but the listener is still called when it is
                    // already 0.
                    holder.setOnClickListener(R.id.sku_subtract_btn) { view ->
                        if (info.currentQty >= 1) {
                            info.currentQty--
                        }
                        if (onAsChoosenListener != null) {
                            onAsChoosenListener?.onSkuQtyMinus(position, item)
                        }
                    }
                    // Unlike the dialog, this path has no upper limit.
                    holder.setOnClickListener(R.id.sku_add_btn) {
                        info.currentQty++
                        if (onAsChoosenListener != null) {
                            onAsChoosenListener?.onSkuQtyPlus(position, item)
                        }
                    }
                    // The parent position plus the child index lets the caller find this exact
                    // SkuItemBean.
                    holder.setOnClickListener(R.id.change_btn) {
                        if (onAsChoosenListener != null) {
                            onAsChoosenListener?.onBatchModify(position, subPos)
                        }
                    }
                    // The supplier name appears only when the user's role has the matching SKU
                    // action and the name is non-empty.
                    if (StringUtil.isNotEmpty(info.supplierName)
                        && RoleUtil.isHasSkuAction("查看供应商")
                    ) {
                        holder.setText(R.id.tv_supplier_name, info.supplierName)
                        holder.setVisibility(R.id.tv_supplier_name, View.VISIBLE)
                    } else {
                        holder.setVisibility(R.id.tv_supplier_name, View.GONE)
                    }
                }
            }
            // The child list is filled before it is attached to the RecyclerView.
            adapter?.clearAndAddList(item.items)
            recyclerView.setAdapter(adapter)
        }
    }

    /**
     * The position arguments are parent row indexes captured at bind time. The minus and plus
     * callbacks receive the whole package, not just the changed line.
     */
    interface OnAsChoosenListener {
        fun onAsChoosen(asId: String)
        fun onBatchModify(position: Int, subPos: Int)
        fun onSkuQtyMinus(position: Int, item: ExpressSearchRespBean)
        fun onSkuQtyPlus(position: Int, item: ExpressSearchRespBean)
        fun onSkuNumberDispatch(item: ExpressSearchRespBean.SkuItemBean)
    }
}
