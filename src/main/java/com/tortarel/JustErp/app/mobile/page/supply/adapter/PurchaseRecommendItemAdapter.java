/*
 * Turns a list of string maps into list rows, one row per map, inflating item_purchase_recommend
 * and reusing rows through a HoldView stored as the row's tag. Each row shows name, SKU, spec,
 * stock, in-transit quantity, supplier and cost price. The select image, row view and add/subtract
 * buttons are tagged with the row's own map, so click handlers can read and change that same map
 * object. Callers replace the data with changeListData, and getView reads isPriceVisible each time
 * it binds a row.
 */
package com.tortarel.JustErp.app.mobile.page.supply.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.JustErp.app.mobile.MobileBaseActivity;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.List;
import java.util.Map;

public class PurchaseRecommendItemAdapter extends BaseAdapter {

    /**
     * Stores the caller's list reference as given, so edits made through the view tags change the
     * caller's maps.
     */
    private List<Map<String, String>> mMenuList;
    private MobileBaseActivity mContext;
    private LayoutInflater inflater;
    //是否编辑状态
    private boolean isEdit = false;
    //状态
    private String statusStr = "";

    public PurchaseRecommendItemAdapter(Activity activity, List<Map<String, String>> mList) {
        // The activity must be a MobileBaseActivity, or this cast throws ClassCastException; its
        // image helpers are used in getView.
        mContext = (MobileBaseActivity) activity;
        mMenuList = mList;
        notifyDataSetChanged();
        inflater = mContext.getLayoutInflater();
    }

    /**
     * Read in getView for every row bound, so a change shows on rows bound after it.
     */
    public boolean isPriceVisible = true;

    public void setPriceVisible(boolean isPriceVisible) {
        this.isPriceVisible = isPriceVisible;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        if ((mMenuList != null) && mMenuList.size() > 0) {
            return mMenuList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null or empty list, but an out-of-range position on a non-empty list
        // still throws.
        if ((mMenuList != null) && mMenuList.size() > 0) {
            return mMenuList.get(position);
        }
        return null;
    }

    /**
     * 点击编辑按钮时改变
     *
     * @param flag 是否编辑状态
     */
    public void setIsEdit(boolean flag) {
        this.isEdit = flag;
    }

    public void setStatus(String status) {
        this.statusStr = status;
    }

    /**
     * Swaps the list reference and redraws, so the adapter shows the new list instead of the old
     * one.
     */
    public void changeListData(List<Map<String, String>> mList) {
        mMenuList = mList;
        notifyDataSetChanged();
    }

    /**
     * Caches a row's child views so findViewById runs once per inflated row, not once per bind.
     */
    class HoldView {

        private TextView nameTxt;
        private TextView stockTxt;
        private TextView zaituTxt;
        private TextView specsTxt;
        private TextView skunoTxt;
        private TextView priceTxt;
        private TextView styleTxt;
        private TextView qtyEdit;
        private TextView supplierCodeTxt;
        private TextView supplierNameText;
        private ImageView skuImg;
        private ImageView addBtn;
        private ImageView subBtn;
        private ImageView selectImg;
        private View itemView;
        public View priceLayout;
    }

    @Override
    public long getItemId(int position) {
        // The row position is used as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HoldView holder = new HoldView();
        // Reads the list directly; this relies on getCount having reported the position as valid.
        Map<String, String> mapData = mMenuList.get(position);
        if (convertView != null) {
            holder = (HoldView) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.item_purchase_recommend, null);

            holder.addBtn = (ImageView) convertView.findViewById(R.id.sku_add_btn);
            holder.subBtn = (ImageView) convertView.findViewById(R.id.sku_substr_btn);
            holder.qtyEdit = (TextView) convertView.findViewById(R.id.item_sku_qty_edit);
            holder.selectImg = (ImageView) convertView.findViewById(R.id.item_sku_select_btn);
            holder.itemView = convertView.findViewById(R.id.item_purchase_sku_select);
            holder.nameTxt = (TextView) convertView.findViewById(R.id.item_purchase_sku_name);
            holder.skunoTxt = (TextView) convertView.findViewById(R.id.item_sku_no);
            holder.specsTxt = (TextView) convertView.findViewById(R.id.item_sku_spec);
            holder.styleTxt = (TextView) convertView.findViewById(R.id.item_sku_style_id);
            holder.stockTxt = (TextView) convertView.findViewById(R.id.item_sku_stock);
            holder.zaituTxt = (TextView) convertView.findViewById(R.id.item_sku_zaitu);
            holder.priceTxt = (TextView) convertView.findViewById(R.id.item_sku_price);
            holder.skuImg = (ImageView) convertView.findViewById(R.id.item_sku_imgview);
            holder.supplierCodeTxt = (TextView) convertView.findViewById(R.id.item_code_supplier);
            holder.supplierNameText = (TextView) convertView.findViewById(R.id.tv_supplier);
            holder.priceLayout = convertView.findViewById(R.id.layout_price);

            // The holder is kept on the view so a recycled convertView skips the lookups above.
            convertView.setTag(holder);
        }
        // setData
        holder.nameTxt.setText(mapData.get("name"));
        holder.skunoTxt.setText(mapData.get("sku_id"));
        holder.specsTxt.setText(mapData.get("spec"));
        holder.stockTxt.setText(mapData.get("wh_qty"));
        holder.styleTxt.setText(mapData.get("i_id"));
        holder.qtyEdit.setText(mapData.get("qty"));
        holder.zaituTxt.setText(mapData.get("purchasing_qty"));
        holder.supplierCodeTxt.setText(mapData.get("supplier_i_id"));
        holder.supplierNameText.setText(mapData.get("supplier"));
        // An empty or missing cost_price shows as "¥0"; for example "12.5" shows as "¥12.5".
        String sprice = mapData.get("cost_price");
        if (StringUtil.isEmpty(sprice)) {
            sprice = "0";
        }
        holder.priceTxt.setText("\u00a5" + sprice);
        holder.selectImg.setTag(mapData);
        holder.itemView.setTag(mapData);

        // The quantity field is tagged with the position as a string, while the buttons are tagged
        // with the map.
        holder.qtyEdit.setTag(String.valueOf(position));
        holder.addBtn.setTag(mapData);
        holder.subBtn.setTag(mapData);
        // INVISIBLE, not GONE, so the price area keeps its space and rows stay aligned.
        holder.priceLayout.setVisibility(isPriceVisible ? View.VISIBLE : View.INVISIBLE);

        // Resets to the unselected icon first, because a recycled row may still show the selected
        // icon from an earlier item.
        holder.selectImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ico_status_cancel));
        // Only the exact string "true" marks a row selected; a missing key or any other value
        // leaves the cancel icon.
        if (mapData.containsKey("is_select") && mapData.get("is_select").equals("true")) {
            holder.selectImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ico_statusok));
        }

        // 有图片地址时按地址加载，否则按 sku_id 加载
        String imgpath = mapData.get("pic");
        if (StringUtil.isEmpty(imgpath)) {
            if (!StringUtil.isEmpty(mapData.get("sku_id"))) {
                mContext.gotoShowImgAct(mapData.get("sku_id"), holder.skuImg, false);
            } else {
                // Shows the placeholder when both pic and sku_id are empty.
                holder.skuImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.sku_no_img));
            }
        } else {
            mContext.gotoShowImgActUrl(imgpath, holder.skuImg, false);
        }

        return convertView;
    }

}
