/*
 * Binds each pick-list entry to a row that shows product fields, quantities, a status background
 * and optional extras such as other bins, seed bins and labels. Each product field appears in a
 * compact left/right layout and a tiled layout, and the config decides which of these fields are
 * shown. The rows depend on shared adapter state: the tiled flag, the pick-seed flag, the current
 * row id and the current picking remark. These are set through setters and read only inside
 * bindData, so a change shows only when rows are bound again. Taps and long presses are passed to
 * the host through OnItemActionListener.
 */
package com.tortarel.JustErp.app.wms.erp.pick.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.erp.pick.model.response.PickListResp
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.config.WmsConfig
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.logic.util.skuloader.SkuImageLoader
import com.tortarel.JustErp.lib.style.BaseRecyclerAdapter
import com.tortarel.JustErp.lib.style.RecyclerViewHolder

class ListPickAdapter(mCtx: Context) : BaseRecyclerAdapter<PickListResp.DataBean>(
    mCtx, R.layout.adapter_picklist_layout
) {

    /**
     * Rows whose getPickRemark() equals this value are treated as the entry being picked now: they
     * show the remark, the other-bin stock line, seed-bin callbacks and (in ordered mode) the
     * long-press action.
     */
    private var mPickingRemark: String = ""//当前拣货备注
    /**
     * Compared with each item's area_row_id in ordered mode, so unfinished rows of this area row
     * get the orange background.
     */
    private var mCurrentRowId: String = ""//当前栏的RowId
    /**
     * Switches every row between the tiled layout and the left/right layout, and chooses which
     * TextView receives the labels.
     */
    private var isShowTiled: Boolean = false //是否平铺展开
    /**
     * When true, finished rows and the current-remark row show the seed-bin grid.
     */
    private var isPickSeed = false
    var mCtx: Context = mCtx
    /**
     * Must be set through setActivity before a label "more" link is tapped, because the label
     * dialog uses it; otherwise reading it throws UninitializedPropertyAccessException.
     */
    private lateinit var mActivity: Activity

    private var onItemActionListener: OnItemActionListener? = null

    fun setActivity(activity: Activity) {
        mActivity = activity
    }

    fun setPickSeed(isPickseed: Boolean) {
        isPickSeed = isPickseed
    }

    fun setCurrentRowId(rowId: String) {
        mCurrentRowId = rowId
    }

    fun setPickingRemark(remark: String) {
        mPickingRemark = remark
    }

    fun getPickingRemark(): String {
        return mPickingRemark
    }

    fun setIsShowTiled(isShowTiled: Boolean) {
        this.isShowTiled = isShowTiled
    }

    fun setOnItemActionListener(listener: OnItemActionListener) {
        onItemActionListener = listener
    }

    /**
     * Callbacks to the host screen. The adapter checks for a null listener before each call, so
     * rows still bind when none is set.
     */
    interface OnItemActionListener {
        /**
         * bins点击更多
         * @param bin
         * @param skuId
         * @param sku
         */
        abstract fun onBinMore(bin: String, skuId: String, sku: PickListResp.DataBean)

        /**
         * 长按
         *
         * @param sku
         */
        abstract fun onItemLongClick(sku: PickListResp.DataBean)

        /**
         * 长按绑定的集单
         *
         * @param sku
         * @param bindInfo
         */
        abstract fun onSeedBinLongClick(
            sku: PickListResp.DataBean,
            bindInfo: PickListResp.DataBean.BindInfoBean
        )
    }

    /**
     * Resets every view on each bind: visibility, text, colours and listeners. A recycled row
     * therefore carries nothing over from the item it showed before.
     */
    @SuppressLint("SetTextI18n")
    override fun bindData(holder: RecyclerViewHolder, position: Int, item: PickListResp.DataBean) {
        holder.apply {
            //商品信息 -- 展开、收缩
            if (isShowTiled) {
                // Tiled mode hides both compact columns; the else branch does the reverse, so only
                // one layout is visible at a time.
                setVisibility(R.id.ll_sku_info_left, View.GONE)// 非平铺模式 左侧布局
                setVisibility(R.id.ll_sku_info_right, View.GONE) //非平铺模式 右侧布局
                setVisibility(R.id.ll_sku_info_tiled, View.VISIBLE)//平铺模式
            } else {
                setVisibility(R.id.ll_sku_info_left, View.VISIBLE)// 非平铺模式 左侧布局
                setVisibility(R.id.ll_sku_info_right, View.VISIBLE)//非平铺模式 右侧布局
                setVisibility(R.id.ll_sku_info_tiled, View.GONE) //平铺模式
            }
            //单品码
            if (WmsConfig.getInstance().config.isShowSku("sku_id")) {
                // Each config-enabled field fills both the compact and tiled views. Only the
                // visible layout shows it, and this keeps both layouts ready when the mode
                // changes.
                setText(R.id.skuid_tv, item.sku_id)
                showTiedText(getView<TextView>(R.id.skuid_tv_tiled), item.sku_id, "商品编码：")
            } else {
                // A field hidden by config is set GONE in both layouts, so switching modes does
                // not reveal it.
                getView<TextView>(R.id.skuid_tv).setVisibility(View.GONE)
                getView<TextView>(R.id.skuid_tv_tiled).setVisibility(View.GONE)
            }
            //国标码
            if (WmsConfig.getInstance().config.isShowSku("sku_code")) {
                setText(R.id.sku_code_tv, item.sku_code)
                // The barcode label is the only tiled field whose name part is drawn in red; the
                // others keep the default name colour.
                showTiedText(getView<TextView>(R.id.sku_code_tv_tiled), item.sku_code, "国标码：", R.color.red_text)
            } else {
                getView<TextView>(R.id.sku_code_tv).setVisibility(View.GONE)
                getView<TextView>(R.id.sku_code_tv_tiled).setVisibility(View.GONE)
            }
            //款式编码
            if (WmsConfig.getInstance().config.isShowSku("i_id")) {
                setText(R.id.iid_tv, item.i_id)
                showTiedText(getView<TextView>(R.id.iid_tv_tiled), item.i_id, "款式编码：")
            } else {
                getView<TextView>(R.id.iid_tv).setVisibility(View.GONE)
                getView<TextView>(R.id.iid_tv_tiled).setVisibility(View.GONE)
            }
            //颜色规格
            if (WmsConfig.getInstance().config.isShowSku("properties_value")) {
                setText(R.id.color_tv, item.properties_value)
                showTiedText(getView<TextView>(R.id.color_tv_tiled), item.properties_value, "颜色规格：")
            } else {
                getView<TextView>(R.id.color_tv).setVisibility(View.GONE)
                getView<TextView>(R.id.color_tv_tiled).setVisibility(View.GONE)
            }
            //商品名称
            if (WmsConfig.getInstance().config.isShowSku("name")) {
                setText(R.id.skuname_tv, item.sku_name)
                showTiedText(getView<TextView>(R.id.skuname_tv_tiled), item.sku_name, "商品名称：")
            } else {
                getView<TextView>(R.id.skuname_tv).setVisibility(View.GONE)
                getView<TextView>(R.id.skuname_tv_tiled).setVisibility(View.GONE)
            }
            // labels
            if (WmsConfig.getInstance().config.isShowSku("labels")) {
                // With no labels, the compact text is cleared and the tiled view hidden; otherwise
                // only the view for the current mode gets the built label text.
                if (item.Labels == null || item.Labels.isEmpty()) {
                    setText(R.id.sku_labels_tv, null)
                    setVisibility(R.id.sku_labels_tv_tiled, View.GONE)
                } else {
                    showLabel(item.Labels, getView<TextView>(if (isShowTiled) R.id.sku_labels_tv_tiled else R.id.sku_labels_tv))
                    setVisibility(R.id.sku_labels_tv_tiled, View.VISIBLE)
                }
            } else {
                getView<TextView>(R.id.sku_labels_tv).setVisibility(View.GONE)
                getView<TextView>(R.id.sku_labels_tv_tiled).setVisibility(View.GONE)
            }

            //如果开启了生产批次管理
            if (WmsConfig.getInstance().config.EnableProducedBatch && StringUtil.isNotEmpty(item.batch_id)) {
                //如果商品开启了限生产批次管理
                if (item.is_limit_producedbatch) {
                    // 生产批次
                    setVisibility(R.id.batch_id_tv, View.VISIBLE)
                    // Items limited by production batch draw batch and date in red; in tiled mode
                    // showTiedTextLast colours only the value, not the "生产批次：" name.
                    setTextColor(R.id.batch_id_tv, mCtx.resources.getColor(R.color.red_text))
                    setText(R.id.batch_id_tv, item.batch_id)

                    showTiedTextLast(
                        getView<TextView>(R.id.batch_id_tv_tiled),
                        item.batch_id,
                        "生产批次：",
                        R.color.red_text
                    )

                    // 生产日期
                    setVisibility(R.id.produced_date_tv, View.VISIBLE)
                    setTextColor(R.id.produced_date_tv, mCtx.resources.getColor(R.color.red_text))
                    setText(
                        R.id.produced_date_tv,
                        StringUtil.getBatchDate(item.produced_date)
                    )

                    showTiedTextLast(
                        getView<TextView>(R.id.produced_date_tv_tiled),
                        StringUtil.getBatchDate(item.produced_date),
                        "生产日期：",
                        R.color.red_text
                    )
                } else {
                    // 生产批次
                    setVisibility(R.id.batch_id_tv, View.VISIBLE)
                    // For items without the batch limit, the same fields use the normal text
                    // colour, and the tiled views colour only the name part.
                    setTextColor(R.id.batch_id_tv, mCtx.resources.getColor(R.color.black_text_2))
                    setText(R.id.batch_id_tv, item.batch_id)

                    showTiedText(
                        getView<TextView>(R.id.batch_id_tv_tiled),
                        item.batch_id,
                        "生产批次：",
                    )

                    // 生产日期
                    setVisibility(R.id.produced_date_tv, View.VISIBLE)
                    setTextColor(R.id.produced_date_tv, mCtx.resources.getColor(R.color.black_text_2))
                    setText(
                        R.id.produced_date_tv,
                        StringUtil.getBatchDate(item.produced_date)
                    )

                    showTiedText(
                        getView<TextView>(R.id.produced_date_tv_tiled),
                        StringUtil.getBatchDate(item.produced_date),
                        "生产日期：",
                    )
                }
            } else {
                // Hidden when batch management is off or the item has no batch_id.
                setVisibility(R.id.batch_id_tv, View.GONE)

                showTiedText(
                    getView<TextView>(R.id.batch_id_tv_tiled),
                    "",
                    "",
                )

                setVisibility(R.id.produced_date_tv, View.GONE)

                showTiedText(
                    getView<TextView>(R.id.produced_date_tv_tiled),
                    "",
                    "",
                )
            }

            // When otherBin is set it replaces item.bin here, and the stock column below uses
            // otherQty to match; otherwise bin and bin_qty are shown.
            setText(
                R.id.bin_tv,
                if (StringUtil.isEmpty(item.otherBin)) item.bin else item.otherBin
            )
            // Remaining quantity to pick, e.g. qty 10 with stockout_qty 2 shows 8.
            setText(R.id.qty_tv, "${item.qty - item.stockout_qty}")
            setText(R.id.picked_qty_tv, "${item.picked_qty}")
            setText(
                R.id.stock_qty_tv,
                "${if (StringUtil.isEmpty(item.otherBin)) item.bin_qty else item.otherQty}"
            )

            // Hidden by default; shown again further down only under the pick-seed condition.
            setVisibility(R.id.bind_rv, View.GONE)
            val imageView = getView<ImageView>(R.id.sku_image)
            SkuImageLoader.gotoShowImgActUrl(
                mCtx,
                SkuImageLoader.getImageUrl(item.pic),
                imageView,
                true
            )
            //背景色：未拣完时当前栏高亮为橙色、其余为白色，已拣完为绿色
            val isPickComplete: Boolean
            // Ordered mode: unfinished rows in mCurrentRowId turn orange and other unfinished rows
            // white. A row counts as done once picked plus stockout reaches qty, e.g. qty 10,
            // picked 6, stockout 2 gives 10 > 8, so it is not done.
            if (!WmsConfig.getInstance().config.IsListPickNoneSort) { //不允许无序拣货
                if (item.qty > item.picked_qty + item.stockout_qty) {
                    if (TextUtils.equals(mCurrentRowId, item.area_row_id)) {
                        setBackgroundColor(R.id.bg_view, mCtx.resources.getColor(R.color.orange))
                    } else {
                        setBackgroundColor(R.id.bg_view, mCtx.resources.getColor(R.color.white))
                    }
                    isPickComplete = false
                } else {
                    isPickComplete = true
                    setBackgroundColor(R.id.bg_view, mCtx.resources.getColor(R.color.fluorescent_green))
                }
            } else { //允许无序拣货
                // Unordered mode has no current-row highlight: rows are white until done, then
                // green.
                if (item.qty > item.picked_qty + item.stockout_qty) {
                    isPickComplete = false
                    setBackgroundColor(R.id.bg_view, mCtx.resources.getColor(R.color.white))
                } else {
                    isPickComplete = true
                    setBackgroundColor(R.id.bg_view, mCtx.resources.getColor(R.color.fluorescent_green))
                }
            }


            var display = false
            // display marks the current-remark row in ordered mode; later it also decides whether
            // the seed-bin grid is shown.
            if (TextUtils.equals(mPickingRemark, item.getPickRemark()) && !WmsConfig.getInstance().config.IsListPickNoneSort) { //不允许无序拣货
                display = true
                val sb = StringBuilder()
                val num = 3
                val packinfo = item.packinfo
                if (packinfo != null) {
                    var count = 0
                    for (bean in packinfo) {
                        // The bin the row already shows is left out of the list, compared without
                        // regard to case.
                        val skuBin = if (StringUtil.isNotEmpty(item.otherBin)) item.otherBin else item.bin
                        // At most num entries are appended, but the loop still runs over all
                        // packinfo. Example with bin A1 and packinfo A1:5, B2:3, C3:4, D4:1, E5:2:
                        // the result is "B2:3  C3:4  D4:1  ".
                        if (count < num && !bean.bin.equals(skuBin, ignoreCase = true)) {
                            sb.append(bean.bin).append(":").append(bean.qty).append("  ")
                            count++
                        }
                    }
                }
                // The other-bin line appears only when at least one other bin was found and
                // IsOpenPdaChangeBin is on.
                if (StringUtil.isEmpty(sb.toString()) || !WmsConfig.getInstance().config.IsOpenPdaChangeBin) {
                    setVisibility(R.id.bin_stock_layout, View.GONE)
                    setText(R.id.other_bin_tv, "")
                } else {
                    setVisibility(R.id.bin_stock_layout, View.VISIBLE)
                    setText(R.id.other_bin_tv, sb.toString())
                }

                // The click passes item.bin, not otherBin, together with the sku id and the whole
                // item.
                setOnClickListener(R.id.bin_stock_layout) {
                    if (onItemActionListener != null) {
                        onItemActionListener!!.onBinMore(item.bin, item.sku_id, item)
                    }
                }
            } else {
                // Rows other than the current-remark row, and all rows in unordered mode, hide the
                // remark and other-bin views and clear the text.
                setVisibility(R.id.picking_remark, View.GONE)
                setVisibility(R.id.bin_stock_layout, View.GONE)
                setText(R.id.other_bin_tv, "")
            }

            // Seed bins are shown only in pick-seed mode, for rows that are done or for the
            // current-remark row.
            if (isPickSeed && (isPickComplete || display)) { //展示集合分拣的展示rv
                setVisibility(R.id.bind_rv, View.VISIBLE)
                val mBindRv = getView<RecyclerView>(R.id.bind_rv)
                // An adapter already held in the RecyclerView's tag is reused; otherwise a new one
                // is created for this bind.
                var mSeedBinAdapter = mBindRv.tag as? SeedBinAdapter
                if (mSeedBinAdapter == null) {
                    mSeedBinAdapter = SeedBinAdapter(mCtx)
                }
                // A new four-column grid manager is attached on each bind of this row.
                val gridLayoutManager = GridLayoutManager(mCtx, 4)
                gridLayoutManager.isAutoMeasureEnabled = true
                mBindRv.layoutManager = gridLayoutManager
                mBindRv.adapter = mSeedBinAdapter


                if (item.bindInfo != null && item.bindInfo.isNotEmpty()) {
                    // Sorts item.bindInfo in place, so the item's own list keeps the new order.
                    // bin_id values are compared as numbers, so "2" comes before "10"; the call
                    // passes 0 as the fallback for values that are not numbers.
                    item.bindInfo.sortWith { o1, o2 ->
                        val num1 = StringUtil.toInt(o1.bin_id, 0)
                        val num2 = StringUtil.toInt(o2.bin_id, 0)
                        when {
                            num1 < num2 -> -1
                            num1 != num2 -> 1
                            else -> 0
                        }
                    }

                    // Only a non-empty bindInfo replaces the grid's contents.
                    mSeedBinAdapter.clearAndAddList(item.bindInfo)
                }

                // Seed-bin long presses reach the host only for the current-remark row.
                if (TextUtils.equals(mPickingRemark, item.getPickRemark())) {
                    (mSeedBinAdapter).setOnItemLongClickListner(object : SeedBinAdapter.OnItemLongClickListner{
                        override fun onLongClick(bindInfo: PickListResp.DataBean.BindInfoBean) {
                            if (onItemActionListener != null) {
                                onItemActionListener!!.onSeedBinLongClick(item, bindInfo)
                            }
                        }
                    })
                } else {
                    holder.itemView.setOnLongClickListener(null)
                }
            }

            // Only the current-remark row in ordered mode shows the picking remark.
            setVisibility(
                R.id.picking_remark,
                if (TextUtils.equals(mPickingRemark, item.getPickRemark())) {
                    if (!WmsConfig.getInstance().config.IsListPickNoneSort) View.VISIBLE else View.GONE
                } else {
                    View.GONE
                }
            )

            // Unordered mode allows a long press on any unfinished row. Ordered mode allows it
            // only on the current-remark row. Setting null in the other cases clears a listener
            // left on a recycled view.
            if (WmsConfig.getInstance().config.IsListPickNoneSort) {
                if (item.qty > item.picked_qty + item.stockout_qty) {
                    holder.itemView.setOnLongClickListener {
                        onItemActionListener?.onItemLongClick(item)
                        true
                    }
                } else {
                    holder.itemView.setOnLongClickListener(null)
                }
            } else {
                if (TextUtils.equals(mPickingRemark, item.getPickRemark())) {
                    holder.itemView.setOnLongClickListener {
                        onItemActionListener?.onItemLongClick(item)
                        true
                    }
                } else {
                    holder.itemView.setOnLongClickListener(null)
                }
            }
        }
    }

    /**
     * 显示标签
     *
     * @param labels     对应的标签
     * @param tvLabel    tvlabel
     */
    private fun showLabel(labels: List<String>, tvLabel: TextView) {
        // Deferred with post so the block runs after layout, when measuredWidth holds the real
        // width; at bind time that width may still be 0.
        tvLabel.post {

            val saveStr = ""
            var i: Int = 0
            var needEllipsize = false
            var spannableString = SpannableStringBuilder()

            // In tiled mode the title is prepended before the labels. The width check for
            // truncation leaves room for the title.
            if (isShowTiled) {
                // 平铺情况下展示“商品标签：”
                val labelTitle: String = "商品标签："
                // In tiled mode the title is the first part of the builder, and its measured width
                // is taken off the space available for the labels.
                val labelName = labelTitle
                spannableString.append(labelName)
                val labelNameSpan =
                    ForegroundColorSpan(mCtx.resources.getColor(R.color.black_text_1))
                spannableString.setSpan(
                    labelNameSpan,
                    0,
                    labelName.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }

            var mStr = saveStr
            for (label in labels) {
                // Labels are added one at a time, each followed by a space, until the text no
                // longer fits.
                mStr += "$label "
                // breakText counts how many leading characters of mStr fit within the view width
                // left after the title.
                i = tvLabel.paint.breakText(
                    mStr,
                    true,
                    tvLabel.measuredWidth - tvLabel.paint.measureText(spannableString.toString()),
                    null
                )
                    .toInt()
                // When text is cut, four characters are removed before the cut point and "...更多"
                // is added. Example: mStr of 20 characters with i = 12 keeps 8 characters plus the
                // suffix. The i > 4 check keeps substring's end index from going negative.
                if (mStr.length > i && i > 4) {
                    val show = mStr.substring(0, i - 4)
                    mStr = show + "..." + "更多"
                    needEllipsize = true
                    break
                }
            }

            spannableString.append(mStr)

            if (needEllipsize) {
                // ClickableSpan gets taps only when the TextView uses a link movement method.
                tvLabel.movementMethod = LinkMovementMethod.getInstance()
                // The clickable range covers the last two characters, the "更多" suffix. A tap joins
                // every label, not only the ones shown, with single spaces and shows them through
                // DialogJst.
                spannableString.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        val labelsStr = StringBuilder()
                        run {
                            var i = 0
                            val size = labels.size
                            while (i < size) {
                                labelsStr.append(labels[i])
                                if (i != labels.size - 1) {
                                    labelsStr.append(" ")
                                }
                                i++
                            }
                        }
                        DialogJst.showError(mActivity, labelsStr, 0)
                    }
                }, spannableString.length - 2, spannableString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                // The same two characters are coloured blue so the link can be seen.
                val colorSpan = ForegroundColorSpan(mCtx.resources.getColor(R.color.blue))
                spannableString.setSpan(
                    colorSpan,
                    spannableString.length - 2,
                    spannableString.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                // A transparent highlight stops the view from tinting the link area when it is
                // pressed.
                tvLabel.highlightColor = mCtx.resources.getColor(R.color.transparent)
            }
            tvLabel.text = spannableString
        }
    }

    //平铺所要展示商品属性 ,含名称+值， 格式为名称: 值，名称使用指定颜色
    @SuppressLint("SetTextI18n")
    private fun showTiedText(tvLabel: TextView, context: String, name: String, nameColor: Int=R.color.black_text_1) {
        // An empty value hides the view and leaves its old text in place.
        if(StringUtil.isEmpty(context)){
            tvLabel.visibility = View.GONE
            return
        }
        // The text is name followed by value, with the colour span covering only the name, from 0
        // to name.length.
        val spannableString = SpannableStringBuilder(name).append(context).apply {
            val labelNameSpan = ForegroundColorSpan(mCtx.resources.getColor(nameColor))
            setSpan(
                labelNameSpan,
                0,
                name.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        tvLabel.text = spannableString
        tvLabel.visibility = View.VISIBLE
    }

    //平铺所要展示商品属性 ,含名称+值， 格式为名称: 值，值使用指定颜色
    @SuppressLint("SetTextI18n")
    private fun showTiedTextLast(tvLabel: TextView, context: String, name: String, nameColor: Int=R.color.black_text_1) {
        // Same empty handling as showTiedText: the view is hidden and its text is not changed.
        if(StringUtil.isEmpty(context)){
            tvLabel.visibility = View.GONE
            return
        }
        // Here the colour span runs from name.length to the end, so only the value is tinted; e.g.
        // "生产批次：" plus "B01" colours range 5–8.
        val spannableString = SpannableStringBuilder(name).append(context).apply {
            val labelNameSpan = ForegroundColorSpan(mCtx.resources.getColor(nameColor))
            setSpan(
                labelNameSpan,
                name.length,
                length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        tvLabel.text = spannableString
        tvLabel.visibility = View.VISIBLE
    }
}
