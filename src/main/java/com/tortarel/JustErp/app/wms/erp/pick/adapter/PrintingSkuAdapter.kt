/*
 * Fills each printing SKU row with the SKU id, the name and the stock-out quantity as formatted by
 * DecimalUtil, then loads the SKU image into the row's image view.
 */
package com.tortarel.JustErp.app.wms.erp.pick.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.erp.pick.model.PrintingSkuItemBean
import com.tortarel.JustErp.common.util.DecimalUtil
import com.tortarel.JustErp.lib.logic.util.skuloader.SkuImageLoader
import com.tortarel.JustErp.lib.style.BaseRecyclerAdapter
import com.tortarel.JustErp.lib.style.RecyclerViewHolder

class PrintingSkuAdapter(var mCtx: Context) : BaseRecyclerAdapter<PrintingSkuItemBean>(mCtx, R.layout.adapter_printing_layout) {


    override fun bindData(holder: RecyclerViewHolder, position: Int, item: PrintingSkuItemBean) {
        holder.setText(R.id.tv_sku, item.skuId)
        holder.setText(R.id.tv_name, item.name)
        holder.setText(R.id.tv_qty, DecimalUtil.getShowBigDecimal(item.stockOutQty.toString()))
        val imageView = holder.getView<View>(R.id.sku_image) as ImageView
        // The raw item.url is resolved through SkuImageLoader.getImageUrl before loading, and the
        // cast assumes sku_image in adapter_printing_layout is an ImageView.
        SkuImageLoader.gotoShowImgActUrl(mCtx, SkuImageLoader.getImageUrl(item.url), imageView, true)
    }
}
