/*
 * Fills a ListView with one erp_to_pach_sku_item row per Bins entry, showing SKU id, quantity, a
 * "code/properties" line, name and image. The list is used as given, so changes to it appear at
 * the next redraw without any setter. Rows are recycled through a ViewHolder kept in the view tag,
 * which findViewById runs once per inflated row. Image loading goes through the owning
 * BaseActivity, which is why that type is required instead of a plain Context.
 */
package com.tortarel.JustErp.app.wms.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.model.Bins;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.List;

public class ErpAllocateOutAdapter extends BaseAdapter {
    private List<Bins> mBinList;
    private BaseActivity mContext;
    private LayoutInflater inflater;

    /**
     * The activity is used both for its layout inflater and for gotoShowImgAct during binding.
     */
    public ErpAllocateOutAdapter(BaseActivity context, List<Bins> BinList) {
        mContext = context;
        mBinList = BinList;
        inflater = context.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return mBinList.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // Position indexes the list directly, so it must be within 0..size-1 as reported by
        // getCount.
        final Bins bins = mBinList.get(position);
        ViewHolder holder = null;
        // A new row is inflated and its holder stored only when there is no recycled view;
        // otherwise the holder saved in the tag is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.erp_to_pach_sku_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every field is set on each bind, so a recycled row never keeps text from the item it
        // showed before.
        holder.skuId.setText(bins.Skuid);
        // Appending an empty string turns the quantity into text, so setText receives a
        // CharSequence instead of a number.
        holder.skuNum.setText(bins.Qty + "");
        // Joins IId and PropertiesValue with a slash, each with "" passed as the fallback to
        // getDefaultString, so the slash still appears when one part has no value.
        holder.skuInfo.setText(StringUtil.getDefaultString(bins.IId, "") + "/" + StringUtil.getDefaultString(bins.PropertiesValue, ""));
        holder.skuName.setText(StringUtil.getDefaultString(bins.Name, ""));
        mContext.gotoShowImgAct(bins.Skuid, holder.skuImg, true);// 进入图片显示界面
        return convertView;
    }

    /**
     * Caches the five child views of one row so rebinding a recycled row skips findViewById.
     */
    class ViewHolder {
        public TextView skuInfo;// sku描述
        public TextView skuId;
        public TextView skuName;// sku名称
        public TextView skuNum;
        public ImageView skuImg;

        public ViewHolder(View view) {
            skuInfo = view.findViewById(R.id.sku_info);
            skuId = (TextView) view.findViewById(R.id.sku_id);
            skuName = (TextView) view.findViewById(R.id.sku_name);// 显示商品名称
            skuNum = view.findViewById(R.id.sku_num);
            skuImg = view.findViewById(R.id.sku_img);
        }
    }

}
