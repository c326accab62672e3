/*
 * Lists the SKUs counted during an inbound check, one layout_erp_incount_item row each, with SKU
 * id, properties, counted quantity, image, storage bin, batch info and serial-number count.
 * changeListData replaces the list together with a SKU-to-bin map, the purchase-order items, the
 * per-SKU remaining quantities and the serial-number switch, then redraws. When purchase-order
 * items are present, each row also shows how far the counted quantity is over or under the
 * quantity still waiting for receipt. A long press on the serial-number area reports the row
 * position to the updateSn callback, which must be set through setUpdateSn first.
 */
package com.tortarel.JustErp.app.wms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.model.SkuItem;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.HashMap;
import java.util.List;

public class ErpIncountListViewAdapter extends BaseAdapter {

    private List<SkuItem> mMenuList;
    /**
     * Only checked for being non-empty; a non-empty array turns on the over/short display per row.
     */
    private JSONArray _POItems = new JSONArray();
    /**
     * Maps a SKU id to the quantity still waiting for receipt on the purchase order.
     */
    private JSONObject _UnIoItems = new JSONObject();
    private BaseActivity mContext;
    private LayoutInflater inflater;
    /**
     * Maps a SKU id to the bin text shown under the row; SKUs without an entry show an empty bin.
     */
    private HashMap<String, String> bins = new HashMap<>();
    /**
     * Controls whether the serial-number area of every row is visible.
     */
    private boolean isInputSn = false;
    private updateSn mUpdateSn;
    private int snQty = 0;

    public ErpIncountListViewAdapter(Context context, List<SkuItem> entryList) {
        mContext = (BaseActivity) context;
        mMenuList = entryList;
        inflater = mContext.getLayoutInflater();
    }

    @Override
    public int getCount() {

        return mMenuList.size();
    }

    @Override
    public Object getItem(int position) {

        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Replaces all display state at once; it must be called with every argument again whenever any
     * one of them changes, since each field is overwritten.
     */
    public void changeListData(List<SkuItem> list, HashMap<String, String> b, JSONArray POItems, JSONObject UnIoItems, boolean canInputSN, int sn_qty) {
        mMenuList = list;
        bins = b;
        _POItems = POItems;
        _UnIoItems = UnIoItems;
        isInputSn = canInputSN;
        snQty = sn_qty;
        notifyDataSetChanged();

    }

    @Override
    public int getItemViewType(int position) {
        return 1;

    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final SkuItem item = mMenuList.get(position);
        // A fresh holder is filled only for a newly inflated row; recycled rows take the holder
        // from the view tag.
        HoldView holder = new HoldView();
        {
            if (convertView != null) {
                holder = (HoldView) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.layout_erp_incount_item, null);
                holder.skuIdText = (TextView) convertView.findViewById(R.id.menu_item_sku);
                holder.infoText = (TextView) convertView.findViewById(R.id.menu_item_info);
                holder.numTxt = (TextView) convertView.findViewById(R.id.menu_item_num);
                holder.showXTxt = convertView.findViewById(R.id.menu_item_xxx);
                holder.skuImg = (ImageView) convertView.findViewById(R.id.sku_item_img);
                holder.binsTxt = convertView.findViewById(R.id.menu_item_skuInfo);
                holder.batchIdInfoTxt = convertView.findViewById(R.id.menu_item_batch_info);
                holder.menu_item_sn = convertView.findViewById(R.id.menu_item_sn);
                holder.layout_sn = convertView.findViewById(R.id.layout_sn);
                convertView.setTag(holder);
            }
            // The visibility is set on every bind so a recycled row follows the current
            // serial-number setting.
            holder.layout_sn.setVisibility(isInputSn ? View.VISIBLE : View.GONE);
            holder.infoText.setText(item.properties);
            holder.skuIdText.setText(item.skuId);
            // String.valueOf turns the quantity into text so setText gets a CharSequence instead
            // of a number.
            holder.numTxt.setText(String.valueOf(item.qty));
            mContext.gotoShowImgAct(item.skuId, holder.skuImg, false);// 进入图片显示界面

            // 商品所在仓位
            if (bins != null && bins.containsKey(item.skuId)) {
                // Bin text is looked up by SKU id; the else branch clears it so a recycled row
                // does not keep the bin of another SKU.
                holder.binsTxt.setText(bins.get(item.skuId));
            } else {
                holder.binsTxt.setText("");
            }
            //商品序列号数
            snQty = item.snQty;
            // A positive count shows as "序列号：n", while zero or less shows "序列号：-".
            holder.menu_item_sn.setText(snQty > 0 ? ("序列号：" + snQty) : "序列号：-");
            holder.batchIdInfoTxt.setText(item.batchInfo);
            // The batch line is hidden when the item has no batch info, so rows without batches
            // take less space.
            holder.batchIdInfoTxt.setVisibility(StringUtil.isEmpty(item.batchInfo) ? View.GONE : View.VISIBLE);
            if (_POItems != null && _POItems.size() > 0) {
                // fastjson's getIntValue yields 0 for a SKU with no entry, so such a SKU counts as
                // having nothing left to receive.
                int inQty = _UnIoItems.getIntValue(item.skuId);// 获取采购单剩余数量(待入库数量)
                // Counted minus remaining: qty 12 with 10 remaining gives 2, shown as "超2" in red;
                // qty 8 gives -2, shown as "差2" in translucent black; equal values show "差0".
                int del = item.qty - inQty;// 超入还是差数
                // This view is looked up on every bind rather than stored in the holder.
                TextView del_Txt = (TextView) convertView.findViewById(R.id.tv_del);
                if (del > 0) {
                    del_Txt.setTextColor(0xffff0000);
                    del_Txt.setText("超" + del);
                } else {
                    del_Txt.setTextColor(0x60000000);
                    del_Txt.setText("差" + (-del));
                }
            }
            // The listener captures this bind's position, and a new one replaces the previous one
            // on each bind, so a recycled row reports its current index.
            holder.layout_sn.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mUpdateSn.update(position);
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
        }

        return convertView;
    }

    class HoldView {
        public TextView skuIdText;// sku名称
        public TextView infoText;// 描述
        public TextView numTxt;
        public TextView showXTxt;
        public TextView binsTxt;// sku所在仓位
        public TextView batchIdInfoTxt;// 效期 批次
        public ImageView skuImg;//商品图片
        public TextView menu_item_sn;//序列号
        public LinearLayout layout_sn;//序列号布局
    }

    /**
     * Must be called before the user long-presses a serial-number area, because the listener calls
     * the callback without a null check.
     */
    public void setUpdateSn(updateSn updateSn2) {
        mUpdateSn = updateSn2;
    }

    /**
     * Receives the list position of the row whose serial-number area was long-pressed.
     */
    public interface updateSn {
        void update(int index);
    }
}
