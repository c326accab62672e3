/*
 * Binds a list of ErpToPackItem rows for a ListView-style list. Each row shows the SKU id,
 * quantity, a style/color/standard summary, name, bin, an optional batch line and a picture.
 * getView inflates the row layout only when no recycled view is passed and keeps a ViewHolder in
 * the view's tag, so recycled rows skip the child lookups. The list is held by reference, and
 * whether the batch line shows also depends on the WmsConfig setting read at each bind.
 */
package com.tortarel.JustErp.app.wms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.model.ErpToPackItem;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.util.skuloader.SkuImageLoader;

import java.util.List;

/**
 * 配货单sku列表
 */
public class ErpToPackSkuAdapter extends BaseAdapter {
    private List<ErpToPackItem> list;
    private Context context;
    private LayoutInflater mInflater;

    public ErpToPackSkuAdapter(List<ErpToPackItem> list, Context context) {
        this.list = list;
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup group) {
        ErpToPackItem item = list.get(position);
        ViewHolder holder = new ViewHolder();
        // A recycled convertView already carries its ViewHolder as tag, so the child lookups are
        // skipped and the fresh holder made above is replaced.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.erp_to_pach_sku_item, null);
            holder.skuId = convertView.findViewById(R.id.sku_id);
            holder.skuNum = convertView.findViewById(R.id.sku_num);
            holder.skuInfo = convertView.findViewById(R.id.sku_info);
            holder.skuName = convertView.findViewById(R.id.sku_name);
            holder.skuImg = convertView.findViewById(R.id.sku_img);
            holder.mTvBin = convertView.findViewById(R.id.tv_bin);
            holder.mTvBatchInfo = convertView.findViewById(R.id.tv_batch_info);
            convertView.setTag(holder);
        }
        holder.skuId.setText(item.skuId);
        holder.skuNum.setText(DecimalUtil.getShowBigDecimal(item.skuCount));
        // Each part goes through getDefaultString with an empty default, so style "A1", no color
        // and standard "M" give "A1//M".
        holder.skuInfo.setText(StringUtil.getDefaultString(item.skuStyle, "") + "/" + StringUtil.getDefaultString(item.skuColor, "") + "/" + StringUtil.getDefaultString(item.skuStandardNum, ""));
        holder.skuName.setText(StringUtil.getDefaultString(item.skuName, ""));
        // The batch line needs both the produced-batch setting and a non-empty batchId. Because
        // rows are recycled, each branch sets visibility explicitly, and GONE lets the row
        // collapse.
        if (WmsConfig.getInstance().getConfig().EnableProducedBatch && StringUtil.isNotEmpty(StringUtil.getDefaultString(item.batchId, ""))) {
            holder.mTvBatchInfo.setVisibility(View.VISIBLE);
            holder.mTvBatchInfo.setText(item.batchId + "/" + item.producedDate);
        } else {
            holder.mTvBatchInfo.setVisibility(View.GONE);
        }
        holder.mTvBin.setText(StringUtil.getDefaultString(item.bin, ""));
        // The picture is loaded on every bind, so a recycled row always gets the current item's
        // image.
        SkuImageLoader.gotoShowImgActUrl(context, item.skuPicture, holder.skuImg, false);
        return convertView;
    }

    class ViewHolder {
        public TextView skuId;
        public TextView skuNum;
        public TextView skuInfo;
        public TextView skuName;
        public ImageView skuImg;
        public TextView mTvBin, mTvBatchInfo;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

}
