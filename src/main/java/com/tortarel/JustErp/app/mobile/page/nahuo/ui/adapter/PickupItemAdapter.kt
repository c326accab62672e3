/*
 * Renders pickup items as a flat list of wrappers, where each item shows as a header row,
 * serial-number rows and a footer row, chosen by the wrapper's view type. The header, serial and
 * footer rows flip selection and expand flags directly on the shared PickupItem and PickupSnEntity
 * objects, then report the change to OnItemOperatorListener. The adapter redraws only when
 * refreshData hands it a new wrapper list. Footer actions first gather the selected serial entries
 * through getSelectedSnsByItem and show a toast when nothing is selected. The scene string picks
 * the footer layout and decides whether serial rows get extra annotations.
 */
package com.tortarel.JustErp.app.mobile.page.nahuo.ui.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.Html
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.app.mobile.R
import com.tortarel.JustErp.app.mobile.page.nahuo.model.PickupItem
import com.tortarel.JustErp.app.mobile.page.nahuo.model.PickupPreviewNode
import com.tortarel.JustErp.app.mobile.page.nahuo.model.PickupSnEntity
import com.tortarel.JustErp.app.mobile.page.nahuo.model.QuestionTypes
import com.tortarel.JustErp.app.mobile.page.nahuo.model.event.PickupItemWrapper
import com.tortarel.JustErp.app.mobile.page.nahuo.model.event.PrintEvent
import com.tortarel.JustErp.app.mobile.page.nahuo.ui.dialog.ChangePriceDialog
import com.tortarel.JustErp.app.mobile.page.nahuo.ui.dialog.ConditionChooseDialog
import com.tortarel.JustErp.app.mobile.page.nahuo.ui.fragment.NhBaseFragment
import com.tortarel.JustErp.common.util.DecimalUtil
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.style.RecyclerViewHolder

import java.math.BigDecimal

import org.greenrobot.eventbus.EventBus

class PickupItemAdapter(var mCtx: Activity, var scene: String, var mListener: OnItemOperatorListener): RecyclerView.Adapter<RecyclerViewHolder>() {

    private var sourceData: List<PickupItem> = mutableListOf()
    /**
     * The setter is private, so outside code must replace the list through refreshData, which also
     * triggers the redraw.
     */
    var wrapperData: List<PickupItemWrapper> = mutableListOf()
        private set

    override fun getItemCount(): Int {
        return wrapperData.size
    }

    override fun getItemViewType(position: Int): Int {
        // This value reaches onCreateViewHolder: 1 gives a header, 3 gives a footer, and any other
        // value gives a serial row.
        return wrapperData[position].viewType
    }

    /**
     * An out-of-range position, for example one equal to getItemCount(), prints the stack trace
     * and returns null instead of throwing.
     */
    fun getItem(position: Int) : PickupItemWrapper? {
        try {
            return wrapperData[position]
        }catch (e: Throwable) {
            e.printStackTrace()
            return null
        }
    }

    fun refreshData(wrapperData: List<PickupItemWrapper>) {
        this.wrapperData = wrapperData
        // No diff is computed, so every visible row is rebound after each refresh.
        notifyDataSetChanged()
    }

    inner class HeaderViewHolder(ctx: Context, itemView: View): RecyclerViewHolder(ctx, itemView)

    inner class FooterViewHolder(ctx: Context, itemView: View): RecyclerViewHolder(ctx, itemView)

    inner class SnItemViewHolder(ctx: Context, itemView: View): RecyclerViewHolder(ctx, itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        if(1 == viewType) {
            return HeaderViewHolder(
                    mCtx,
                    LayoutInflater.from(parent.context).inflate(
                            R.layout.adapter_pickup_item_header_layout, parent,
                            false))
        }else if(3 == viewType){
            return FooterViewHolder(
                mCtx,
                LayoutInflater.from(parent.context).inflate(if(StringUtil.equalsIgnoreCase(scene, NhBaseFragment.ERROR)) R.layout.adapter_pickup_error_item_footer_layout else if (StringUtil.equalsIgnoreCase(scene, NhBaseFragment.PICKUP)) R.layout.adapter_pickup_item_footer_layout else R.layout.adapter_pickup_todo_item_footer_layout, parent, false))
        }else{
            return SnItemViewHolder(
                mCtx,
                LayoutInflater.from(parent.context).inflate(R.layout.adapter_pickup_item_sn_layout, parent,false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        bindData(holder, position)
    }

    /**
     * Dispatch uses the holder's class rather than the view type, so it relies on
     * onCreateViewHolder having paired them consistently.
     */
    fun bindData(holder: RecyclerViewHolder, position: Int) {
        if (holder is HeaderViewHolder) {
            val wrapper = wrapperData[position]
            val item = wrapper.data
            with(holder) {
                setVisibility(R.id.urgency_dot, if (item.isUrgency) View.VISIBLE else View.GONE)
                setImageByUrl(R.id.iv_sku, item.pic)
                setSelected(R.id.cb_check_sku, item.isSelected);
                setText(R.id.tv_sku_id, item.skuId)
                setText(R.id.tv_sku_name, item.name)
                setText(R.id.tv_iid, item.iId)
                setText(R.id.tv_qty, item.snCount.toString())

                setText(R.id.tv_properties_value, item.propertiesValue)

                setText(R.id.cost_amout_tv, "单价：￥${DecimalUtil.getShowBigDecimal(item.skuCostPrice)}")
                // The unit cost line shows only in the PICKUP scene and only when skuCostPrice is
                // non-empty.
                setVisibility(R.id.cost_amout_tv, if (StringUtil.isNotEmpty(item.skuCostPrice) && StringUtil.equalsIgnoreCase(scene, NhBaseFragment.PICKUP)) View.VISIBLE else View.GONE)
                setText(R.id.price_tv, "${item.snCount}件共计：￥${item.snTotalPrice}")

                setOnClickListener(R.id.change_price) {
                    // The dialog is prefilled with averagePrice. The confirmed text is passed on
                    // unchanged with the item's skuId and sns.
                    ChangePriceDialog(mCtx, "${item.averagePrice}", object : ChangePriceDialog.OnConfirmListener{
                        override fun onConfirm(value: String) {
                            mListener.changePrice(item.skuId, value, item.sns)
                        }
                    }).show()
                }

                setViewsOnClickListener({
                    // selected is first copied from isSelected and then negated, so the new value
                    // is always the opposite of what isSelected reported.
                    item.selected = item.isSelected
                    item.selected = !item.selected
                    // The header toggle cascades to every serial entry, so one tap selects or
                    // clears the whole group.
                    item.skuSnList.forEach {snItem -> snItem.selected = item.selected}
                    mListener.onParentItemSelectedChange(wrapper.parentIdx, item)
                }, R.id.cb_check_sku, R.id.sku_layout)
            }
        }else if(holder is FooterViewHolder){
            val wrapper = wrapperData[position]
            val item = wrapper.data
            with(holder){
                // The count is the total number of serial entries, not the selected ones. For
                // example, five entries on a collapsed item read as the expand label followed by
                // (5).
                setText(R.id.more_btn, "${if(item.expand) "收起" else "展开"}(${item.skuSnList.size})")
                setOnClickListener(R.id.more_btn) {
                    item.expand = !item.expand
                    mListener.onExpand(wrapper.parentIdx, item)
                }
                setOnClickListener(R.id.print_btn) {
                   val selectPreviewNode = getSelectedSnsByItem(item)
                    if(selectPreviewNode.snList.isEmpty()) {
                        mListener.showToast("请选择标签")
                        return@setOnClickListener
                    }
                    // The selected serials go out on the default EventBus, and this adapter does
                    // no printing itself.
                    EventBus.getDefault().post(PrintEvent(selectPreviewNode.snList))
                }

                setOnClickListener(R.id.commit_btn) {
                    val selectedSnsByItem = getSelectedSnsByItem(item)
                    if(selectedSnsByItem.snList.isEmpty()) {
                        mListener.showToast("请选择标签")
                        return@setOnClickListener
                    }
                    // Only the item is handed over, not the selection, so the listener has to read
                    // the selected flags itself.
                    mListener.prePickup(item)
                }

                setOnClickListener(R.id.lack_btn) {
                    val selectedSnsByItem = getSelectedSnsByItem(item)
                    if(selectedSnsByItem.snList.isEmpty()) {
                        mListener.showToast("请选择标签")
                        return@setOnClickListener
                    }
                    try {
                        // The question types are parsed again from the stored
                        // "pickup_question_types" JSON on every tap. A missing value or a parse
                        // failure is caught and only printed, so no dialog appears.
                        ConditionChooseDialog(mCtx, JSONObject.parseObject(JustSP.get().getString("pickup_question_types"), QuestionTypes::class.java).stockoutQuestionDesc,
                            object : ConditionChooseDialog.OnConfirmListener<QuestionTypes.StockoutQuestionDescEntity>{
                                override fun onConfirm(value: QuestionTypes.StockoutQuestionDescEntity?) {
                                    if(value != null)
                                        // Out-of-stock errors use a fixed question type plus the
                                        // code of the chosen entry. A null choice registers
                                        // nothing.
                                        mListener.registError(selectedSnsByItem.snList, "缺货", value.code)
                                }
                            }).show()
                    }catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }

                setOnClickListener(R.id.other_excp) {
                    val selectedSnsByItem = getSelectedSnsByItem(item)
                    if(selectedSnsByItem.snList.isEmpty()) {
                        mListener.showToast("请选择标签")
                        return@setOnClickListener
                    }
                    try {
                        ConditionChooseDialog(mCtx, JSONObject.parseObject(JustSP.get().getString("pickup_question_types"), QuestionTypes::class.java).otherQuestionTypes,
                            object : ConditionChooseDialog.OnConfirmListener<String>{
                                override fun onConfirm(value: String?) {
                                    if(value != null)
                                        // Here the chosen string itself becomes the question type,
                                        // and the description keeps the listener's default.
                                        mListener.registError(selectedSnsByItem.snList, value)
                                }
                            }).show()
                    }catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }

                setOnClickListener(R.id.cancel_excp) {
                    val selectedSnsByItem = getSelectedSnsByItem(item)
                    if(selectedSnsByItem.snList.isEmpty()) {
                        mListener.showToast("请选择标签")
                        return@setOnClickListener
                    }
                    // The count and totalPrice are wrapped in font tags so that Html.fromHtml
                    // shows them in red inside the confirmation text.
                    val title = "已选中<font color='#FF3600'>${selectedSnsByItem.snList.size}</font>件, 共计<font color='#FF3600'>${selectedSnsByItem.totalPrice}</font>元，是否确认取消异常？"

                    DialogJst.sendConfrimMessage(
                        mCtx,
                        Html.fromHtml(title),
                        object : DialogJst.OnActionListener {
                            override fun onConfirm() {
                                mListener.cancelError(selectedSnsByItem.snList)
                            }

                            // Dismissing the dialog leaves the errors as they are; only onConfirm
                            // calls cancelError.
                            override fun onCancel() {}
                        })
                }

                setOnClickListener(R.id.delete_btn) {
                    if(getSelectedSnsByItem(item).snList.isEmpty()) {
                        mListener.showToast("请选择标签")
                        return@setOnClickListener
                    }
                    // The selection check only gates the call; the listener receives the whole
                    // item and its parent index.
                    mListener.onParentDeleteClick(wrapper.parentIdx, item)
                }
            }
        }else{
            val wrapper = wrapperData[position]
            val pickItem = wrapper.data
            // snIdx indexes into the parent's skuSnList, so a stale wrapper whose index is past
            // the list's end throws here.
            val item = pickItem.skuSnList[wrapper.snIdx]
            with(holder) {
                // Unlike the footer choice, this comparison is case-sensitive, so a differently
                // cased PICKUP scene still gets the annotated text.
                if(!StringUtil.equals(scene, NhBaseFragment.PICKUP)) {
                    val skuSn = SpannableStringBuilder(item.skuSn)
                    // For example, a JIT serial "A1" that has not been printed becomes "A1 [JIT]
                    // [未打印]". JIT is bold and coloured, and the unprinted tag is grey at 13dp,
                    // since the span's second argument marks the size as dip.
                    if(item.isJit) {
                        skuSn.append(" [").apply { SpannableString("JIT").let { assemble -> assemble.setSpan(ForegroundColorSpan(Color.parseColor("#D22F81")), 0, assemble.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE); assemble.setSpan(
                            StyleSpan(Typeface.BOLD), 0, assemble.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE); append(assemble) } }.append("]")
                    }
                    if(!item.hasPrinted()) {
                        skuSn.append(" [").apply { SpannableString("未打印").let { assemble ->
                            assemble.setSpan(ForegroundColorSpan(mCtx.resources.getColor(R.color.gray_text)), 0, assemble.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                            assemble.setSpan(AbsoluteSizeSpan(13, true), 0, assemble.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                            append(assemble) } }.append("]")
                    }
                    setText(R.id.sn_tv, skuSn)
                    val txt = item.getQuestionTxt()
                    // The sub-line is hidden when the question text is empty or null, and its text
                    // is set to "" so that a recycled view never keeps an old question.
                    setVisibility(R.id.sn_sub_tv, if(!StringUtil.isEmpty(txt)) View.VISIBLE else View.GONE)
                    setText(R.id.sn_sub_tv, if(StringUtil.isEmpty(txt)) "" else txt)
                }else
                    setText(R.id.sn_tv, item.skuSn)

                setSelected(R.id.cb_check_sku, item.selected)
                setOnClickListener(R.id.item_layout) {
                    // Only this entry flips here. Keeping the header checkbox in line is left to
                    // onSubItemSelectedChange.
                    item.selected = !item.selected
                    mListener.onSubItemSelectedChange(wrapper.parentIdx, pickItem, wrapper.snIdx, item)
                }
            }
        }
    }


    /**
     *  获取某个parentItem选中的有效sn
     */
    protected fun getSelectedSnsByItem(item: PickupItem): PickupPreviewNode {
        val itemSelectedSns = mutableListOf<PickupSnEntity>()
        // Selected entries keep their list order. When skuSnList is null, the returned node stays
        // empty, so callers see an empty selection.
        item.skuSnList?.let { it -> itemSelectedSns.addAll(it.filter { pickupSnEntity -> pickupSnEntity.selected }) }
        return PickupPreviewNode().apply { snEntities.addAll(itemSelectedSns) }
    }

    /**
     * Each position argument receives wrapper.parentIdx, the index of the parent item, not the
     * adapter position of the row.
     */
    interface OnItemOperatorListener {
        fun onParentItemSelectedChange(position: Int, item: PickupItem)
        fun onParentDeleteClick(position: Int, item: PickupItem)
        fun onSubItemSelectedChange(position: Int, item: PickupItem, index: Int, subItem: PickupSnEntity)
        fun onExpand(position: Int, item: PickupItem)
        fun prePickup(item: PickupItem)
        fun registError(list: List<String>, questionType: String, questionDesc: String? = "")
        fun cancelError(list: List<String>)
        fun changePrice(skuId: String, price: String, list: List<String>)
        fun pickup(sourceList: List<String>, amount: BigDecimal?, remark: String?)
        fun showToast(msg: String)
    }

}
