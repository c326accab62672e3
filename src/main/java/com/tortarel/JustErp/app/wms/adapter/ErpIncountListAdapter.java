/*
 * A ListView BaseAdapter that draws one SkuItem per row and reuses row views through a HoldView
 * stored in the view tag. Items with a weight show skuSn and the weight plus the configured weight
 * unit, right-aligned. Other items show skuId and the quantity next to an "x" marker, using the
 * layout's own alignment. The context must be a BaseActivity, because it supplies the layout
 * inflater and loads the item images.
 */
package com.tortarel.JustErp.app.wms.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.SkuItem;

import java.util.List;

public class ErpIncountListAdapter extends BaseAdapter {

    private BaseActivity mContext;
    private List<SkuItem> mMenuList;

    private LayoutInflater inflater;

    /**
     * Casts the context to BaseActivity, so any other Context type throws ClassCastException.
     */
    public ErpIncountListAdapter(Context context, List<SkuItem> menuList) {
        mContext = (BaseActivity) context;
        mMenuList = menuList;
        inflater = mContext.getLayoutInflater();
    }

    public int getCount() {
        return mMenuList.size();
    }

    /**
     * Swaps the list reference and redraws; getCount reads the new list straight away.
     */
    public void changeListData(List<SkuItem> menuList) {
        mMenuList = menuList;
        notifyDataSetChanged();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        SkuItem skuItem = mMenuList.get(position);
        // This fresh holder is used only for a new view; a recycled view brings back the one
        // stored in its tag.
        HoldView holdView = new HoldView();
        if (convertView != null) {
            holdView = (HoldView) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.layout_erp_incount_item, null);
            holdView.skuIdText = convertView.findViewById(R.id.menu_item_sku);
            holdView.infoText = convertView.findViewById(R.id.menu_item_info);
            holdView.numTxt = convertView.findViewById(R.id.menu_item_num);
            holdView.showXTxt = convertView.findViewById(R.id.menu_item_xxx);
            holdView.skuImg = convertView.findViewById(R.id.sku_item_img);
            // Records the layout's own alignment so that a recycled view a weighted row set to
            // RIGHT can be restored for a plain row.
            holdView.numGravity = holdView.numTxt.getGravity();
            convertView.setTag(holdView);
        }
        holdView.infoText.setText(skuItem.properties);
        // An empty weight selects the plain quantity layout; any weight text selects the weight
        // layout.
        if (StringUtil.isEmpty(skuItem.weight)) {
            holdView.skuIdText.setText(skuItem.skuId);
            holdView.showXTxt.setVisibility(View.VISIBLE);
            holdView.numTxt.setText(DecimalUtil.getShowBigDecimal(skuItem.qty));
            holdView.numTxt.setGravity(holdView.numGravity);
        } else {
            holdView.skuIdText.setText(skuItem.skuSn);
            holdView.showXTxt.setVisibility(View.INVISIBLE);
            holdView.numTxt.setText(skuItem.weight + WmsConfig.getInstance().getConfig().getWeightName());
            holdView.numTxt.setGravity(Gravity.RIGHT);
        }

        // A non-empty pic starts a load keyed by skuId; otherwise the placeholder is set, so a
        // recycled view never keeps another row's image.
        if (!StringUtil.isEmpty(skuItem.pic)) {
            mContext.gotoShowImgAct(skuItem.skuId, holdView.skuImg, false);
        } else {
            holdView.skuImg.setImageResource(R.drawable.sku_no_img);
        }
        return convertView;
    }

    class HoldView {
        public TextView skuIdText;
        public TextView infoText;
        public TextView numTxt;
        public TextView showXTxt;
        public ImageView skuImg;
        public int numGravity;
    }
}
