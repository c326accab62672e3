/*
 * Shows inventory-count detail rows in a RecyclerView, one per SKU entry, with bin, stock
 * quantity, a 1-based index, an optional batch summary and an editable counted quantity.
 * onBindViewHolder first detaches the watcher left on a recycled holder, then fills the views
 * through ViewHolder.bindData, and then attaches a fresh TextWatcher. That watcher reports each
 * edit to the registered OnTextChangeListener with the row position, sku_id and typed text.
 * Because bindData calls setText before the new watcher is attached, filling a row does not itself
 * report an edit. Edits made while no listener is set are dropped.
 */
package com.tortarel.JustErp.app.wms.erp.inventorycount.adapter

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.erp.inventorycount.model.SkuInfoEntity
import com.tortarel.JustErp.app.wms.erp.inventorycount.ui.ErpInventoryCountDstActivity
import com.tortarel.JustErp.common.util.DecimalUtil
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.logic.util.ViewUtil

/**
 * 盘点明细列表Adapter
 */
class ErpInventoryCountDstAdapter(
    jsonArray: List<SkuInfoEntity>,
    mContext: Context,
    isEnableProductionBatch: Boolean
) : RecyclerView.Adapter<ErpInventoryCountDstAdapter.ViewHolder>() {

    /**
     * Copied from the constructor argument in init; decides whether bindData builds the batch text
     * at all.
     */
    private var _isEnableProductionBatch: Boolean = false
    /**
     * Nullable, so getItemCount treats a null list as zero rows.
     */
    private var _jsonArray: List<SkuInfoEntity>? = jsonArray
    private var _mContext: Context = mContext
    private var _mOnTextChangeListener: OnTextChangeListener? = null

    init {
        this._isEnableProductionBatch = isEnableProductionBatch
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView: View = LayoutInflater.from(this._mContext).inflate(R.layout.item_inventory_dst, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return if (this._jsonArray == null) 0 else this._jsonArray!!.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // 复用的ViewHolder先移除上次绑定的监听，避免旧数据回调
        holder.textWatcher?.let { holder.mEtInventoryQty?.removeTextChangedListener(it) }
        holder.textWatcher = null
        // When the list is null the entity is null too, and the row's views are left as they were.
        val entity: SkuInfoEntity? = this._jsonArray?.get(position)
        if (entity != null) {
            holder.bindData(entity, position, this._isEnableProductionBatch)
        }
        val mEtInventoryQty: EditText? = holder.mEtInventoryQty
        if (mEtInventoryQty != null) {
            val textWatcher = object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence, start: Int, count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence, start: Int, before: Int,
                    count: Int
                ) {
                    if (this@ErpInventoryCountDstAdapter._mOnTextChangeListener != null) {
                        // The Elvis return leaves onTextChanged without any callback when the row
                        // has no entity or no sku_id.
                        val sku_id: String = entity?.sku_id ?: return
                        if (this@ErpInventoryCountDstAdapter._mOnTextChangeListener != null) {
                            // holder.adapterPosition is read at edit time rather than captured at
                            // bind time, so the reported index follows the row after inserts or
                            // moves; it can be RecyclerView.NO_POSITION (-1) while the row is
                            // being removed.
                            this@ErpInventoryCountDstAdapter._mOnTextChangeListener!!.onTextChange(
                                holder.adapterPosition,
                                sku_id,
                                s.toString()
                            )
                        }
                    }
                }

                override fun afterTextChanged(s: Editable) {
                }
            }
            mEtInventoryQty.addTextChangedListener(textWatcher)
            // Stored on the holder so the next bind of this recycled holder can remove exactly
            // this watcher.
            holder.textWatcher = textWatcher
        }
    }

    /**
     * Takes the activity, which must implement OnTextChangeListener for this assignment to
     * compile; any earlier listener is replaced.
     */
    fun setOnTextChangeListener(onTextChangeListener: ErpInventoryCountDstActivity) {
        this._mOnTextChangeListener = onTextChangeListener
    }

    /**
     * Looks up the row views once per inflated item and applies ViewUtil's inventory-quantity
     * input setup to the EditText; textWatcher holds whatever watcher the adapter last attached.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mEtInventoryQty: EditText?
        private var mTvBatchInfo: TextView?
        var mTvBin: TextView?
        private var mTvIndex: TextView?
        private var mTvStockQty: TextView?
        var textWatcher: TextWatcher? = null

        init {
            this.mTvBatchInfo = itemView.findViewById(R.id.tv_batch_info)
            this.mTvBin = itemView.findViewById(R.id.tv_bin)
            this.mTvStockQty = itemView.findViewById(R.id.tv_stock_qty)
            this.mTvIndex = itemView.findViewById(R.id.tv_index)
            this.mEtInventoryQty = itemView.findViewById(R.id.et_inventory_qty)
            ViewUtil.addInventoryQtyEditConfig(this.mEtInventoryQty)
        }

        /**
         * Batch text is written only when production batches are enabled; otherwise mTvBatchInfo
         * keeps its layout or recycled text.
         */
        fun bindData(data: SkuInfoEntity, position: Int, isEnableProductionBatch: Boolean) {
            if (isEnableProductionBatch) {
                // Example with expiration display off: batch_id "B1", created "D1 T1", supplier
                // "S" gives "B1/" + "D1" + "/\n" + "S" = "B1/D1/\nS"; with it on and
                // expiration_date "D2 T2" the result is "B1/D1/\nD2/S".
                var batchInfo: StringBuilder = StringBuilder().append(StringUtil.nullToEmpty(data.batch_id)).append("/")
                var after: String? = data.created
                // Keeps only the text before the first space, dropping any time part; a value
                // without a space is used whole and null becomes empty.
                if (data.created != null) {
                    if (data.created!!.contains(" ")) {
                        after = data.created!!.substring(0, data.created!!.indexOf(" "))
                    }
                }
                batchInfo = batchInfo.append(StringUtil.nullToEmpty(after))
                var expiration_date: String? = "/\n"
                // The key_expiration_date preference adds the expiration segment; when it is off
                // or expiration_date is null the separator stays "/\n", so the supplier name
                // starts the second line.
                if (JustSP.get().getBoolean("key_expiration_date", false)) {
                    expiration_date = if (data.expiration_date != null) {
                        if (data.expiration_date!!.contains(" ")) {
                            val expiration_date: String = data.expiration_date!!.substring(0, data.expiration_date!!.indexOf(" "))
                            "/\n" + expiration_date + "/"
                        } else {
                            "/\n" + data.expiration_date!! + "/"
                        }
                    } else {
                        expiration_date
                    }
                }
                val batchInfo1 = batchInfo.append(expiration_date)
                        .append(StringUtil.nullToEmpty(data.supplier_name))
                        .toString()
                this.mTvBatchInfo?.text = batchInfo1
            }
            val bin = StringUtil.nullToEmpty(data.bin)
            this.mTvBin?.text = bin
            val showBigDecimal = StringUtil.nullToEmpty(DecimalUtil.getShowBigDecimal(data.qty))
            this.mTvStockQty?.text = showBigDecimal
            // Numbers rows from 1 by adding one to the bind-time position.
            val index = StringUtil.nullToEmpty((position + 1).toString())
            this.mTvIndex?.text = index
            // An empty Qty shows a blank field instead of a formatted number; this setText would
            // fire any attached watcher, which is why the adapter removes the old one before
            // binding.
            this.mEtInventoryQty?.setText(
                if (StringUtil.isEmpty(data.Qty)) {
                    ""
                } else {
                    DecimalUtil.getShowBigDecimal(
                        data.Qty
                    )
                }
            )
        }
    }

    /**
     * Called on every text change of a row's counted quantity with the raw text, not a parsed
     * number.
     */
    interface OnTextChangeListener {
        fun onTextChange(position: Int, skuId: String, qty: String)
    }
}
