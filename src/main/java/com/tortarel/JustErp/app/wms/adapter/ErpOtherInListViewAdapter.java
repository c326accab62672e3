/*
 * Shows a mixed list of SKU rows and IId rows for an other-inbound screen, each row carrying a
 * DataWrapperItem whose type picks which of two sub-layouts inside one shared row layout is shown.
 * Callers push data in through changeListData, which also sets the two flags that hide the batch
 * number and the production date. getView builds or reuses a HoldView per row, then fills either
 * the SKU block (image, id, red quantity, properties, name, batch line) or the IId block (id, red
 * quantity). The batch line also reads the "key_expiration_date" boolean from JustSP on every
 * bind.
 */
package com.tortarel.JustErp.app.wms.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.otherinout.model.IIdBean;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.model.DataWrapperItem;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.skuloader.SkuImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ErpOtherInListViewAdapter extends BaseAdapter {

    private BaseActivity mContext;
    private List<DataWrapperItem> mMenuList = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * Both flags are written only by changeListData and read only while building the batch line in
     * getView.
     */
    private boolean isBatchUnable;//是否隐藏批号
    private boolean isDateUnable;//是否隐藏生产日期

    public ErpOtherInListViewAdapter(Context context) {
        this.mContext = (BaseActivity) context;
        inflater = mContext.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return this.mMenuList.size();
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
     * Returns null when paramInt is past the end; a negative paramInt still reaches List.get and
     * throws.
     */
    public DataWrapperItem getItemData(int paramInt) {
        if (this.mMenuList.size() > paramInt)
            return this.mMenuList.get(paramInt);
        else
            return null;
    }

    /**
     * A null menuList is ignored entirely, so the old rows and the old hide flags stay. Otherwise
     * the elements are copied into the adapter's own list, so later changes to the caller's list
     * are not seen until the next call.
     */
    public void changeListData(List<DataWrapperItem> menuList, boolean isBatchUnable, boolean isDateUnable) {
        if (menuList != null) {
            this.isBatchUnable = isBatchUnable;
            this.isDateUnable = isDateUnable;
            this.mMenuList.clear();
            this.mMenuList.addAll(menuList);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This fresh holder is used only when a new row is inflated; for a recycled row it is
        // replaced by the tag set on that row earlier.
        HoldView holder = new HoldView();
        // 创建并设置布局
        if (convertView != null) {
            holder = (HoldView) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.litem_sku_iid, null);
            holder.mLlItemSku = convertView.findViewById(R.id.ll_menu_item_sku);
            holder.mIvSkuImg = convertView.findViewById(R.id.sku_item_img);
            holder.mTvSkuId = convertView.findViewById(R.id.menu_item_sku);
            holder.mTvSkuNum = convertView.findViewById(R.id.menu_item_num);
            holder.mTvSkuInfo = convertView.findViewById(R.id.menu_item_info);
            holder.mTvSkuName = convertView.findViewById(R.id.tv_sku_name);
            holder.mTvSkuBatchInfo = convertView.findViewById(R.id.tv_batch_info);

            holder.mLlItemIId = convertView.findViewById(R.id.ll_menu_item_iid);
            holder.mTvIId = convertView.findViewById(R.id.menu_item_iid);
            holder.mTvIIdNum = convertView.findViewById(R.id.menu_iid_num);

            convertView.setTag(holder);
        }
        DataWrapperItem dataWrapperItem = mMenuList.get(position);
        // Type 0 shows the SKU block and type 1 the IId block; any other type leaves the recycled
        // row showing whatever it showed before.
        if (dataWrapperItem.type == 0) {
            SkuInfo skuInfo = (SkuInfo) dataWrapperItem.data;
            holder.mLlItemSku.setVisibility(View.VISIBLE);
            holder.mLlItemIId.setVisibility(View.GONE);

            SkuImageLoader.gotoShowImgActUrl(mContext, SkuImageLoader.getImageUrl(skuInfo.pic), holder.mIvSkuImg, false);
            holder.mTvSkuId.setText(skuInfo.SkuId);
            // The span starts at index 3, just after " x ", so only the number turns red; for " x
            // 5" only "5" is coloured.
            SpannableString span = new SpannableString(" x " + DecimalUtil.getShowBigDecimal(skuInfo.Qty));
            span.setSpan(new ForegroundColorSpan(Color.RED), 3, span.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            holder.mTvSkuNum.setText(span);
            holder.mTvSkuInfo.setText(skuInfo.PropertiesValue);
            holder.mTvSkuName.setText(skuInfo.getName());
            // Example with BatchId "B1", produced date "P", expiration "E" and the preference on:
            // with neither flag set this gives "B1 / P / E"; with dates hidden it gives "B1"; with
            // batch hidden it gives "P / E". Without a BatchId the date part is skipped too.
            String batchInfo = "";
            if (!StringUtil.isEmpty(skuInfo.BatchId)) {
                batchInfo += isBatchUnable ? "" : skuInfo.BatchId + (isDateUnable ? "" : " / ");
                String producedDate = skuInfo.producedDate;
                batchInfo += isDateUnable ? "" : producedDate + (StringUtil.isEmpty(skuInfo.expirationDate)
                        || !JustSP.get().getBoolean("key_expiration_date", false) ? "" :
                        " / " + skuInfo.expirationDate);
            }
            // The supplier name is joined with "/" only when something is already in the line, so
            // a row with no batch shows only the supplier.
            if (!StringUtil.isEmpty(skuInfo.SupplierName)) {
                batchInfo += ((StringUtil.isNotEmpty(batchInfo) ? "/" : ""))
                        + skuInfo.SupplierName;
            }
            // The line is hidden when empty so a recycled row does not keep the previous row's
            // batch text.
            if (!StringUtil.isEmpty(batchInfo)) {
                holder.mTvSkuBatchInfo.setText(batchInfo);
                holder.mTvSkuBatchInfo.setVisibility(View.VISIBLE);
            } else
                holder.mTvSkuBatchInfo.setVisibility(View.GONE);
        } else if (dataWrapperItem.type == 1) {
            IIdBean iIdBean = (IIdBean) dataWrapperItem.data;
            holder.mLlItemSku.setVisibility(View.GONE);
            holder.mLlItemIId.setVisibility(View.VISIBLE);

            holder.mTvIId.setText(iIdBean.iid);
            SpannableString span = new SpannableString(" x " + iIdBean.qty);
            span.setSpan(new ForegroundColorSpan(Color.RED), 3, span.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            holder.mTvIIdNum.setText(span);
        }

        return convertView;
    }

    class HoldView {
        ImageView mIvSkuImg;
        TextView mTvSkuId, mTvSkuNum, mTvSkuInfo, mTvSkuName, mTvSkuBatchInfo;
        LinearLayout mLlItemSku, mLlItemIId;
        TextView mTvIId, mTvIIdNum;
    }

}
