/*
 * Shows after-sale express packages for scan receipt, each as a collapsible row with a nested list
 * of its SKU lines. setData copies the packages into mPackts, and onBindViewHolder hands each one
 * to AfterSaleViewHolder.bindData, which fills the header, sets the checkbox and builds a fresh
 * child adapter for the SKU rows. Expanded and selected states live on the ExpressPackage objects
 * (isExpend, is_activite), so they survive rebinding, and lastCheckPositipon tracks the one
 * selected row. Clicks are reported through OnAsChoosenListener; plus and minus change the
 * ExpressSku quantity before the listener is called.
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
import com.tortarel.JustErp.app.wms.erp.aftersale.model.prue.ExpressPackage
import com.tortarel.JustErp.app.wms.erp.aftersale.model.prue.ExpressSku
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.config.WmsConfig
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.logic.util.skuloader.SkuImageLoader
import com.tortarel.JustErp.lib.style.BaseRecyclerAdapter
import com.tortarel.JustErp.lib.style.RecyclerViewHolder
import com.tortarel.JustErp.lib.utils.Animator

import net.nightwhistler.htmlspanner.HtmlSpanner

/**
 * 扫描收货确认SKU和数量
 */
class AfterScanV3Adapter(context: Context) :
    RecyclerView.Adapter<AfterScanV3Adapter.AfterSaleViewHolder>() {

    /**
     * Used for colors, the child LinearLayoutManager and the child adapter, so it must stay valid
     * while the list is shown.
     */
    var mCtx: Context = context
    private val mInflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * setData fills this list with the caller's ExpressPackage references, so flag changes made
     * here also show on the caller's objects.
     */
    private val mPackts: ArrayList<ExpressPackage> = ArrayList()
    private var onAsChoosenListener: OnAsChoosenListener? = null
    /**
     * Index of the one checked package, or -1 when none is checked; a checkbox click reads it to
     * uncheck the previous row.
     */
    private var lastCheckPositipon = -1

    interface OnAsChoosenListener {

        /**
         * Called on every checkbox click, on both check and uncheck, with the package's as_id.
         */
        fun onAsChoosen(asId: String)

        /**
         * 减
         *
         * @param position
         * @param group
         */
        fun onSkuQtyMinus(position: Int, group: ExpressPackage)

        /**
         * 加
         *
         * @param position
         * @param group
         */
        fun onSkuQtyPlus(position: Int, group: ExpressPackage)


        /**
         * 批次修改
         *
         * @param position
         * @param subPos
         */
        fun onBatchModify(position: Int, subPos: Int)

        /**
         * Only reachable when afterSaleSupportDefective is on, since that is the only case where
         * the quantity area gets a click listener.
         */
        fun onSkuNumberDispatch(item: ExpressSku)

    }

    /**
     * 保留下上次选中的
     *
     * @param position
     */
    fun setLastCheckPositipon(position: Int) {
        // Only stores the index; it neither changes any is_activite flag nor refreshes rows, so
        // the caller must pass the position of the package already marked active.
        this.lastCheckPositipon = position
    }

    fun setData(list: ArrayList<ExpressPackage>) {
        // Clearing first means repeated calls replace the list rather than append to it.
        mPackts.clear()
        mPackts.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * 全部展开
     */
    fun expendAll() {
        // Only the flags change here; bindData reads isExpend on the full refresh to show each
        // child list and turn its arrow.
        for (pack in mPackts) {
            pack.isExpend = true
        }
        notifyDataSetChanged()
    }

    fun setOnAsChoosenListener(listener: OnAsChoosenListener?) {
        this.onAsChoosenListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AfterScanV3Adapter.AfterSaleViewHolder {
        val view = mInflater.inflate(R.layout.adapter_aftersale_item_layout, parent, false)
        return AfterSaleViewHolder(view)
    }

    override fun onBindViewHolder(holder: AfterScanV3Adapter.AfterSaleViewHolder, position: Int) {
        val item = mPackts[position]
        holder.bindData(position, item)
    }

    override fun getItemCount(): Int {
        return mPackts.size
    }

    /**
     * Views are looked up once per holder; bindData runs again on every reuse and replaces all
     * listeners and the child adapter.
     */
    inner class AfterSaleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private var adapter: BaseRecyclerAdapter<ExpressSku>? = null
        private val arrowView: View = itemView.findViewById(R.id.arrow)
        private val checkBox: CheckBox = itemView.findViewById(R.id.box_name)
        private val recyclerView: RecyclerView = itemView.findViewById(R.id.child_rv)
        private val titleTV: TextView = itemView.findViewById(R.id.title_tv)
        private val asTV: TextView = itemView.findViewById(R.id.as_tv)
        private val remarkTV: TextView = itemView.findViewById(R.id.remark_tv)
        private val warehouseTV: TextView = itemView.findViewById(R.id.warehouse_tv)
        private val titleLayout: View = itemView.findViewById(R.id.title_layout)

        fun bindData(position: Int, item: ExpressPackage) {

            // 复用的列表只添加一次分割线
            if (recyclerView.itemDecorationCount == 0) {
                recyclerView.addItemDecoration(NormalItemDecoration(mCtx.resources.getColor(R.color.gray_light)))
            }

            // The toggle writes to the package and updates the views directly without notifying
            // the adapter; the stored flag drives later binds.
            arrowView.setOnClickListener {
                item.isExpend = !item.isExpend

                if (item.isExpend) {
                    recyclerView.visibility = View.VISIBLE
                    Animator.rotate(arrowView, 0f, -180f, 0)
                } else {
                    recyclerView.visibility = View.GONE
                    Animator.rotate(arrowView, 0f, 0f, 0)
                }
            }

            // A recycled holder keeps the previous package's visibility and arrow angle, so both
            // must be set again from this package's flag.
            if (item.isExpend) {
                recyclerView.visibility = View.VISIBLE
                Animator.rotate(arrowView, 0f, -180f, 0)
            } else {
                recyclerView.visibility = View.GONE
                Animator.rotate(arrowView, 0f, 0f, 0)
            }

            // as_set_asremark wins over as_set_orderremark; with neither set, the remark stays
            // empty and its line is hidden.
            var remark: String? = ""
            if (JustSP.get().getBoolean("as_set_asremark")) {
                remark = if (item.remark != null) StringUtil.formatInput(item.remark) else ""
            } else if (JustSP.get().getBoolean("as_set_orderremark")) {
                remark = if (item.order_remark != null) StringUtil.formatInput(item.order_remark) else ""
            }
            if (StringUtil.isNotEmpty(remark)) {
                remarkTV.visibility = View.VISIBLE
                remarkTV.text = "备注:$remark"
            } else {
                remarkTV.visibility = View.GONE
            }

            val spanner = HtmlSpanner()
            if (StringUtil.isNotEmpty(item.warehouse)) {
                warehouseTV.visibility = View.VISIBLE
                warehouseTV.text = "订单发货仓:" + item.warehouse
            } else {
                warehouseTV.visibility = View.GONE
            }
            // With no type, the title falls back to the order remark and the after-sale number
            // line is hidden; otherwise the title is type, a space, then question_type, and the
            // number is drawn as two colored HTML spans.
            if (StringUtil.isEmpty(item.type)) {
                titleTV.text = StringUtil.formatInput(item.order_remark)
                asTV.visibility = View.GONE
            } else {
                titleTV.text = item.type + " " + item.question_type
                asTV.visibility = View.VISIBLE
                val sb = String.format("<font color='#666666'>售后单号:</font><font color='#00a8ec'>%s</font>", item.as_id)
                asTV.text = spanner.fromHtml(sb)
            }
            // Tapping the title runs the checkbox's own click handler, so both paths share one
            // toggle.
            titleLayout.setOnClickListener { checkBox.performClick() }
            checkBox.isChecked = item.is_activite
            // By the time this runs the CheckBox has toggled itself; the handler then flips
            // is_activite.
            checkBox.setOnClickListener { v ->
                item.is_activite = !item.is_activite
                // Keeps single selection: with lastCheckPositipon 2 and row 0 clicked, row 2 is
                // set inactive and redrawn, then the index becomes 0, or -1 if row 0 was just
                // unchecked. The size check skips an index left over from a longer list.
                if (lastCheckPositipon != position && lastCheckPositipon >= 0 && mPackts.size > lastCheckPositipon) {
                    val pack = mPackts[lastCheckPositipon]
                    pack.is_activite = false
                    notifyItemChanged(lastCheckPositipon)
                }
                //记录当前选中的位置，未选中则为-1
                lastCheckPositipon = if (item.is_activite) position else -1
                if (onAsChoosenListener != null) {
                    onAsChoosenListener?.onAsChoosen(item.as_id)
                }
            }
            // Each bind creates a new layout manager and a new child adapter bound to this package
            // and position.
            recyclerView.layoutManager = LinearLayoutManager(mCtx)
            adapter = object : BaseRecyclerAdapter<ExpressSku>(
                mCtx,
                R.layout.adapter_aftersale_item_child_layout
            ) {
                override fun bindData(holder: RecyclerViewHolder, subPos: Int, info: ExpressSku) {

                    //有换货标
                    holder.setVisibility(R.id.tv_change_flag, if (info.type.equals("换货")) View.VISIBLE else View.GONE)

                    // Shown as "sku_id name/spec", where name falls back to sku_name and spec to
                    // properties_value when empty.
                    holder.setText(
                        R.id.tv_skuInfo, String.format(
                            "%s %s/%s",
                            info.sku_id,
                            if (StringUtil.isEmpty(info.name)) info.sku_name else info.name,
                            if (StringUtil.isEmpty(info.spec)) info.properties_value else info.spec
                        )
                    )
                    // Missing bins show as "-" and a missing amount as "0".
                    holder.setText(R.id.tv_bins, if (info.bins == null) "-" else info.bins)
                    holder.setText(R.id.tv_amount, if (info.amount == null) "0" else info.amount)
                    holder.setText(R.id.tv_stock, String.format("%d", info.stock))
                    holder.setText(R.id.tv_register_r, String.format("%d/%d", info.register_qty, info.r_qty))
                    // Color compares qty + r_qty with register_qty: with register_qty 5 and r_qty
                    // 2, qty 2 is gray (4 < 5), qty 3 is green (equal) and qty 4 is red.
                    holder.setText(R.id.tv_qty, String.format("%d", info.qty))

                    //sku明细收货数量校验规则，如果收货数量+已收数量 < 等待收货数量则收货数量标记为 灰色，如果收货数量+已收数量 = 等待收货数量，标记为绿色，如果>的 就标记红色
                    if (info.qty + info.r_qty < info.register_qty) {
                        holder.setTextColor(R.id.tv_qty, mCtx.resources.getColor(R.color.gray_text))
                    } else if (info.qty + info.r_qty == info.register_qty) {
                        holder.setTextColor(R.id.tv_qty, mCtx.resources.getColor(R.color.green_text))
                    } else {
                        holder.setTextColor(R.id.tv_qty, mCtx.resources.getColor(R.color.red_text))
                    }

                    // The three parts are joined only to test whether any batch data exists; they
                    // are shown separated by "/".
                    val batch = info.batch_id + info.produced_date + info.supplier_name
                    //换货或必须扫描SN时不能进行加减操作，隐藏加减按钮
                    if (TextUtils.equals(info.type, "换货") || WmsConfig.getInstance().config.PurchaseInMustScanSN) {
                        // INVISIBLE rather than GONE keeps the buttons' space, so the row layout
                        // does not shift.
                        holder.setVisibility(R.id.sku_subtract_btn, View.INVISIBLE)
                        holder.setVisibility(R.id.sku_add_btn, View.INVISIBLE)
                    } else {
                        holder.setVisibility(R.id.sku_subtract_btn, View.VISIBLE)
                        holder.setVisibility(R.id.sku_add_btn, View.VISIBLE)
                    }
                    if (StringUtil.isEmpty(batch)) {
                        holder.setText(R.id.batch_tv, "-")
                    } else {
                        holder.setText(
                            R.id.batch_tv,
                            info.batch_id + "/" + info.produced_date + "/" + info.supplier_name
                        )
                    }

                    // The batch row needs both the global EnableProducedBatch setting and the
                    // SKU's own batch_enabled.
                    holder.setVisibility(
                        R.id.batch_layout,
                        if (WmsConfig.getInstance().config.EnableProducedBatch && info.batch_enabled) View.VISIBLE else View.GONE
                    )
                    // The more button and the quantity tap handler both depend on
                    // afterSaleSupportDefective.
                    holder.setVisibility(R.id.more_btn,
                        if (WmsConfig.getInstance().config.afterSaleSupportDefective) View.VISIBLE else View.GONE)
                    val qty_layout = holder.getView<View>(R.id.qty_layout)
                    if (WmsConfig.getInstance().config.afterSaleSupportDefective) {
                        qty_layout.setOnClickListener {
                            // Any exception from the listener is printed instead of thrown, so a
                            // failing handler does not crash the tap.
                            try {
                                if (onAsChoosenListener != null) {
                                    onAsChoosenListener?.onSkuNumberDispatch(info)
                                }
                            } catch (e: Throwable) {
                                e.printStackTrace()
                            }
                        }
                    }
                    //sku图片
                    val skuItemImg = holder.getView(R.id.sku_item_img) as ImageView
                    // The image is only loaded when pic is non-empty, using the context held by
                    // BaseRecyclerAdapter.
                    if (!StringUtil.isEmpty(info.pic)) {
                        SkuImageLoader.gotoShowImgActUrl(mContext, info.pic, skuItemImg, false)
                    }

                    holder.setOnClickListener(R.id.sku_subtract_btn) {
                        // qty never drops below 0: at 0 the tap leaves it unchanged but still
                        // calls the listener. Nothing here redraws the row, so the new number
                        // shows only after a refresh.
                        if (info.qty >= 1) {
                            info.qty--
                        }
                        if (onAsChoosenListener != null) {
                            onAsChoosenListener?.onSkuQtyMinus(position, item)
                        }
                    }
                    holder.setOnClickListener(R.id.sku_add_btn) {
                        // There is no upper limit here; the color rule above turns the number red
                        // once qty + r_qty passes register_qty.
                        info.qty++
                        if (onAsChoosenListener != null) {
                            onAsChoosenListener?.onSkuQtyPlus(position, item)
                        }
                    }
                    holder.setOnClickListener(R.id.change_btn) {
                        if (onAsChoosenListener != null) {
                            // Passes the package position and the SKU's index within that package.
                            onAsChoosenListener?.onBatchModify(position, subPos)
                        }
                    }
                    // The supplier line is hidden when supplier_name is empty.
                    if (StringUtil.isNotEmpty(info.supplier_name)) {
                        holder.setText(R.id.tv_supplier_name, info.supplier_name)
                        holder.setVisibility(R.id.tv_supplier_name, View.VISIBLE)
                    } else {
                        holder.setVisibility(R.id.tv_supplier_name,View.GONE)
                    }
                }
            }
            // Loads this package's SKU lines into the new adapter before it is attached to the
            // child list.
            adapter!!.clearAndAddList(item.items)
            recyclerView.adapter = adapter
        }
    }
}
