/*
 * Binds pick-wave SKU rows for a RecyclerView through ListBaseAdapter. Each row shows the SKU id
 * and the unpicked and total quantities right away. It then asks CommonRequest for the SKU record
 * and fills in the name, properties and image when the reply arrives. A tag on the name view ties
 * each reply to the model it was requested for, so replies that arrive after the row has been
 * recycled are dropped.
 */
package com.tortarel.JustErp.app.wms.adapter;

import android.content.Context;
import android.text.Html;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.model.wms.PickLogModel;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;

public class ErpCheckWaveListAdapter extends ListBaseAdapter<PickLogModel> {

    private BaseActivity mContext;

    public ErpCheckWaveListAdapter(Context context) {
        super(context);
        // The cast requires a BaseActivity, which supplies the Application for the request and
        // loads the image.
        mContext = (BaseActivity) context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_pick_wave;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        TextView tvSku = holder.getView(R.id.tv_sku);
        TextView tvQty = holder.getView(R.id.tv_qty);
        TextView tv_properties = holder.getView(R.id.tv_properties);
        TextView tv_name = holder.getView(R.id.tv_name);
        ImageView iv_img = holder.getView(R.id.iv_img);

        PickLogModel pickLogModel = mDataList.get(position);

        // The quantity text below subtracts StringUtil.toInt(picked_qty) from
        // StringUtil.toInt(qty); e.g. qty "10" and picked_qty "3" render as (7/10) with 7 in red.
        tvSku.setText(pickLogModel.sku_id);

        // 红色显示未拣数量，后接总数量
        tvQty.setText(Html.fromHtml("(<font color='red'>" + String.valueOf(StringUtil.toInt(pickLogModel.qty) - StringUtil.toInt(pickLogModel.picked_qty)) + "</font>/" + String.valueOf(StringUtil.toInt(pickLogModel.qty)) + ")"));

        // Marks the row with the model being bound, so the reply check below can match it.
        tv_name.setTag(pickLogModel);
        CommonRequest.getSkuImg(mContext.getApplication(), pickLogModel.sku_id, "", new CommonRequest.OnSkuLoadListener() {
            @Override
            public void onSkuLoaded(AjaxInfo retAjaxInfo) {
                // If the row has been rebound to another model since the request was made, this
                // reply belongs to the old one and is ignored.
                if (tv_name.getTag() != pickLogModel) {
                    return;
                }
                // Name, properties and image are written only on success; a failed reply leaves
                // those views as they are.
                if (retAjaxInfo.IsSuccess) {
                    SkuInfo skuInfo = (SkuInfo) retAjaxInfo.Obj;
                    tv_name.setText(skuInfo.Name);
                    tv_properties.setText(skuInfo.PropertiesValue);
                    mContext.gotoShowImgActUrl(skuInfo.pic, iv_img, false);
                }
            }
        });

    }
}
