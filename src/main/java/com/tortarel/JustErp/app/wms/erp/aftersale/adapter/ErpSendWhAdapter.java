/*
 * Binds a list of SkuItemModel rows to inflated item views, showing each SKU's id, name with
 * properties, quantity, picture and optional stock and box labels. The context passed in must be a
 * BaseActivity: the constructor casts it, and picture loading goes through its gotoShowImgAct.
 * Callers replace the data with changeListData, which redraws the list. They register an
 * onBtnDelete listener with setOnBtnDelete, which receives the row's sku id and box id when that
 * row's delete text is tapped.
 */
package com.tortarel.JustErp.app.wms.erp.aftersale.adapter;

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
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.BaseActivity;

import java.text.MessageFormat;
import java.util.List;

public class ErpSendWhAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<SkuItemModel> mMenuList;
    /**
     * Typed as BaseActivity rather than Context so getView can call gotoShowImgAct; any other
     * Context type makes the constructor throw ClassCastException.
     */
    private BaseActivity mContext;
    private onBtnDelete mOnBtnDelete;

    public ErpSendWhAdapter(Context context, List<SkuItemModel> list) {
        mContext = (BaseActivity) context;
        mMenuList = list;
        inflater = mContext.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return mMenuList.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Replaces the backing list by reference and redraws every visible row; getCount then reports
     * the new list's size.
     */
    public void changeListData(List<SkuItemModel> menuList) {
        this.mMenuList = menuList;
        this.notifyDataSetChanged();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // On a recycled convertView the HoldView comes from its tag, which was set when that view
        // was first inflated, so the findViewById lookups run once per row view and the freshly
        // built holder is dropped.
        final SkuItemModel info = mMenuList.get(position);
        HoldView view = new HoldView();
        if (convertView != null) {
            view = (HoldView) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.layout_erp_send_wh_item, null);
            view.skuIdText = (TextView) convertView.findViewById(R.id.menu_item_sku);
            view.infoText = (TextView) convertView.findViewById(R.id.menu_item_info);
            view.numTxt = (TextView) convertView.findViewById(R.id.menu_item_num);
            view.showXTxt = (TextView) convertView.findViewById(R.id.menu_item_xxx);
            view.skuImg = (ImageView) convertView.findViewById(R.id.sku_item_img);
            view.deleteTxt = (TextView) convertView.findViewById(R.id.tv_delete);
            view.layout_binInfo = (LinearLayout) convertView.findViewById(R.id.layout_binInfo);
            view.tv_bin_info = (TextView) convertView.findViewById(R.id.tv_bin_info);
            view.boxIdTV = (TextView) convertView.findViewById(R.id.tv_box_id);
            convertView.setTag(view);
        }
        // Joins name and properties with a slash, e.g. name "Shirt" with properties "Red" shows
        // "Shirt/Red"; only the properties value passes through getSafeString.
        view.infoText.setText(MessageFormat.format("{0}/{1}", info.getName(), StringUtil.getSafeString(info.getProperties_value())));
        String sku = info.getSku_id();
        view.skuIdText.setText(sku);
        view.numTxt.setText(String.valueOf(info.getQty()));
        // The pic field is only tested for presence; the activity loads the image keyed by the sku
        // id into this row's ImageView.
        if (!StringUtil.isEmpty(info.getPic())) {
            mContext.gotoShowImgAct(sku, view.skuImg, false);
        } else {
            view.skuImg.setImageResource(R.drawable.sku_no_img);
        }
        // The bin container hides only when both stock and box id are empty. Each child label
        // below is toggled on its own, so a row with only a box id shows the container with just
        // the box label.
        if (StringUtil.isEmpty(info.getStock()) && TextUtils.isEmpty(info.getBox_id())) {
            view.layout_binInfo.setVisibility(View.GONE);
        } else {
            view.layout_binInfo.setVisibility(View.VISIBLE);
        }
        if (!StringUtil.isEmpty(info.getStock())) {
            view.tv_bin_info.setVisibility(View.VISIBLE);
            view.tv_bin_info.setText(info.getStock());
        } else {
            view.tv_bin_info.setVisibility(View.GONE);
            // Text is cleared as well so a recycled view keeps nothing from the row it showed
            // before.
            view.tv_bin_info.setText("");
        }
        if (TextUtils.isEmpty(info.getBox_id())) {
            view.boxIdTV.setVisibility(View.GONE);
            view.boxIdTV.setText("");
        } else {
            view.boxIdTV.setVisibility(View.VISIBLE);
            // Prefixes the box id with a fixed label string.
            view.boxIdTV.setText("\u7bb1\u53f7\uff1a" + info.getBox_id());
        }

        // A new listener is attached on every bind so it captures this row's info. The sku id and
        // box id passed on let the listener tell rows of the same SKU in different boxes apart.
        view.deleteTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnBtnDelete.delete(info.getSku_id(), info.getBox_id());
            }
        });

        return convertView;
    }

    /**
     * Caches the child views of one inflated row and is stored in that row view's tag.
     */
    class HoldView {
        public TextView skuIdText;
        public TextView numTxt;
        public TextView showXTxt;
        public TextView infoText;
        public ImageView skuImg;
        public TextView deleteTxt;
        public LinearLayout layout_binInfo;
        public TextView tv_bin_info;

        TextView boxIdTV;
    }

    public void setOnBtnDelete(onBtnDelete onBtnDelete) {
        this.mOnBtnDelete = onBtnDelete;
    }

    public interface onBtnDelete {
        void delete(String skuId, String boxId);
    }
}
