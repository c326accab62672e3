/*
 * Lists SKU rows for warehouse shipping in a ListView, each showing SKU id, name and spec,
 * quantity, an image, optional stock and box details, and a delete button. The list is set in the
 * constructor and replaced by changeListData. getView reuses row views through a HoldView stored
 * as the view tag. Deletions are passed out by SKU id through the onBtnDelete callback set with
 * setOnBtnDelete.
 */
package com.tortarel.JustErp.app.wms.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.model.SkuItemModel;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.text.MessageFormat;
import java.util.List;

/**
 * 仓发货-商品列表adapter
 */

public class ErpSendWhAdapter extends BaseAdapter {
    private List<SkuItemModel> mMenuList;
    private BaseActivity mContext;
    private LayoutInflater inflater;

    /**
     * The context must be a BaseActivity, since it is cast to one here and later used for its
     * layout inflater and to load SKU images.
     */
    public ErpSendWhAdapter(Context context, List<SkuItemModel> menuList){
        this.mContext = (BaseActivity) context;
        this.mMenuList = menuList;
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

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Every row reports type 1, so all rows share one pool of recycled views.
     */
    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    public void changeListData(List<SkuItemModel> menuList){
        this.mMenuList = menuList;
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final SkuItemModel info = mMenuList.get(position);
        HoldView holder = new HoldView();
        // A recycled view already carries its HoldView in its tag, so the fresh holder made above
        // is dropped. Otherwise a new view is inflated, its children are looked up once, and the
        // holder is stored as the tag for reuse.
        if(convertView != null){
            holder = (HoldView) convertView.getTag();
        }else {
            convertView = inflater.inflate(R.layout.layout_erp_send_wh_item, null);
            holder.skuIdText = (TextView) convertView.findViewById(R.id.menu_item_sku);
            holder.infoText = (TextView) convertView.findViewById(R.id.menu_item_info);
            holder.numTxt = (TextView) convertView.findViewById(R.id.menu_item_num);
            holder.showXTxt = (TextView) convertView.findViewById(R.id.menu_item_xxx);
            holder.skuImg = (ImageView) convertView.findViewById(R.id.sku_item_img);
            holder.deleteTxt = (TextView) convertView.findViewById(R.id.tv_delete);
            holder.layout_binInfo = (LinearLayout) convertView.findViewById(R.id.layout_binInfo);
            holder.tv_bin_info = (TextView) convertView.findViewById(R.id.tv_bin_info);
            holder.boxIdTV = (TextView) convertView.findViewById(R.id.tv_box_id);
            convertView.setTag(holder);
        }

        // Joins name and spec with a slash; for example name "Shirt" and properties value "Red"
        // give "Shirt/Red".
        holder.infoText.setText(MessageFormat.format("{0}/{1}", info.getName(), info.getProperties_value()));
        holder.skuIdText.setText(info.getSku_id());
        holder.numTxt.setText(String.valueOf(info.getQty()));
        // When a picture is set, the activity loads the image from the SKU id; otherwise the
        // placeholder drawable is shown.
        if(!StringUtil.isEmpty(info.getPic())){
            mContext.gotoShowImgAct(info.getSku_id(), holder.skuImg, false);
        }else{
            holder.skuImg.setImageResource(R.drawable.sku_no_img);
        }
        // The stock/box block is shown when either value is present and hidden only when both are
        // empty. Each text inside is then shown or hidden on its own, and hidden texts are cleared
        // so a recycled row keeps no old value.
        if(StringUtil.isEmpty(info.getStock()) && TextUtils.isEmpty(info.getBox_id())){
            holder.layout_binInfo.setVisibility(View.GONE);
        }else {
            holder.layout_binInfo.setVisibility(View.VISIBLE);
        }
        if(!StringUtil.isEmpty(info.getStock())){
            holder.tv_bin_info.setVisibility(View.VISIBLE);
            holder.tv_bin_info.setText(info.getStock());
        }else{
            holder.tv_bin_info.setVisibility(View.GONE);
            holder.tv_bin_info.setText("");
        }
        if(TextUtils.isEmpty(info.getBox_id())){
            holder.boxIdTV.setVisibility(View.GONE);
            holder.boxIdTV.setText("");
        }else{
            holder.boxIdTV.setVisibility(View.VISIBLE);
            holder.boxIdTV.setText("箱号："+info.getBox_id());
        }
        // The listener is replaced on every bind and captures this row's item, so a recycled view
        // deletes the SKU it currently shows.
        holder.deleteTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnBtnDelete.delete(info.getSku_id());
            }
        });

        return convertView;
    }


    class HoldView {
        public TextView skuIdText;
        public TextView infoText;
        public TextView numTxt;
        public ImageView skuImg;
        public TextView showXTxt;
        public TextView deleteTxt;

        public LinearLayout layout_binInfo;
        public TextView tv_bin_info;
        TextView boxIdTV;
    }

    public interface onBtnDelete{
        public void delete(String skuId);
    }
    private onBtnDelete mOnBtnDelete;
    public void setOnBtnDelete(onBtnDelete onBtnDelete){
        this.mOnBtnDelete = onBtnDelete;
    }

}
