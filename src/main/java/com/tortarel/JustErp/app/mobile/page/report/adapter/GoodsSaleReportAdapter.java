/*
 * Builds one row for each goods-sales report entry from the beans held by MBaseAdapter, showing
 * name, item and SKU ids, property value, formatted amount, quantity and a picture. Each row has a
 * collapsible detail section whose open state lives in the bean's isSelect flag, so the state is
 * kept when rows are rebuilt. A checkbox toggles that flag and the section through a map of detail
 * layouts keyed by position. Two separate flags, read on each bind, change the row: one only hides
 * the checkbox, and the other also forces the details open and hides the kuan layout.
 */
package com.tortarel.JustErp.app.mobile.page.report.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.report.MBaseAdapter;
import com.tortarel.JustErp.app.mobile.page.report.bean.ReportGoodsReceptionBean;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;

import java.util.HashMap;

public class GoodsSaleReportAdapter extends MBaseAdapter<ReportGoodsReceptionBean> {

    /**
     * When true, getView hides the expand checkbox, but the detail section still follows the
     * bean's isSelect value.
     */
    private boolean isGoodsSaleKuanModel = false;

    public void setGoodsSaleKuanModel(boolean isGoodsSaleKuanModel) {
        this.isGoodsSaleKuanModel = isGoodsSaleKuanModel;
    }

    public GoodsSaleReportAdapter(Context context) {
        super(context);
    }

    @Override
    public Object getItem(int position) {
        // Returns null when the list is null or empty instead of indexing into it.
        if (beanList != null && beanList.size() > 0) {
            return beanList.get(position);
        }
        return null;
    }

    /**
     * Maps a position to the detail layout of the row most recently built for it; the checkbox
     * listener looks the layout up here, so a rebuilt row replaces the entry for its position.
     */
    private HashMap<Integer, View> mHashMap = new HashMap<Integer, View>();

    private LinearLayout mLinearLayout;

    /**
     * These view fields are overwritten on every getView call, so they only point at the last row
     * built; code that acts on one row must use local captures or mHashMap.
     */
    private TextView mItem_goodsall_name;
    private TextView mItem_goodsall_sku_number;
    private TextView mItem_goodsall_sku_name;
    private TextView mItem_goodsall_sku_color;
    private ImageView mItem_goodsall_image;
    private TextView mItem_goodsall_sall_amount;
    private TextView mItem_goodsall_sall_count;
    private CheckBox mCheckBox;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ReportGoodsReceptionBean item = beanList.get(position);
        // A fresh row is inflated on each call and convertView is never reused, so every binding
        // below starts from the layout defaults.
        View view = mInflater.inflate(R.layout.item_reportform_goodsall, null);

        mItem_goodsall_name = (TextView) view.findViewById(R.id.item_goodsall_name);
        mItem_goodsall_sku_number = (TextView) view.findViewById(R.id.item_goodsall_sku_number);
        mItem_goodsall_sku_name = (TextView) view.findViewById(R.id.item_goodsall_sku_name);
        mItem_goodsall_sku_color = (TextView) view.findViewById(R.id.item_goodsall_sku_color);
        mItem_goodsall_image = (ImageView) view.findViewById(R.id.item_goodsall_image);
        mItem_goodsall_sall_amount = (TextView) view.findViewById(R.id.item_goodsall_sall_amount);
        mItem_goodsall_sall_count = (TextView) view.findViewById(R.id.item_goodsall_sall_count);
        mCheckBox = (CheckBox) view.findViewById(R.id.reportform_goods_openandclose);

        mLinearLayout = (LinearLayout) view.findViewById(R.id.reportform_goods_more);
        mHashMap.put(position, mLinearLayout);
        // The detail section follows the item's stored expand state. The checkbox (or kuan mode
        // below) is what reveals it.
        mLinearLayout.setVisibility(item.isSelect ? View.VISIBLE : View.GONE);
        //全部展开
        mCheckBox.setTag(position);
        mCheckBox.setVisibility(isGoodsSaleKuanModel ? View.GONE : View.VISIBLE);

        //1.set name
        if (StringUtil.isEmpty(item.name)) {
            mItem_goodsall_name.setText("");
        } else {
            mItem_goodsall_name.setText(item.name + "");
        }
        //2.set sku_number
        mItem_goodsall_sku_number.setText(item.i_id + "");
        //3.set sku_name
        mItem_goodsall_sku_name.setText(item.sku_id + "");
        //4.set item_sku_color
        mItem_goodsall_sku_color.setText(item.properties_value);
        //5.set sall_amount
        mItem_goodsall_sall_amount.setText(item.formatAmount());
        //6.set sakk_count
        mItem_goodsall_sall_count.setText(item.qty + "");

        //7.Bitmap
        String url = item.pic;
        // With no picture URL the image is requested by item id, and with neither the view keeps
        // its layout image; the context must be a BaseActivity or these casts throw.
        if (StringUtil.isEmpty(url)) {
            if (!StringUtil.isEmpty(item.i_id)) {
                ((BaseActivity) mContext).gotoShowImgAct(item.i_id, mItem_goodsall_image, false);
            }
        } else {
            ((BaseActivity) mContext).gotoShowImgActUrl(url, mItem_goodsall_image, false);
        }
        //listener

        mCheckBox.setChecked(item.isSelect);

        ViewUtil.setLeftBtnImg(mCheckBox, 0, 0, 16, 10);

        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Reads the bean again by position and writes isSelect, so the open state is kept
                // when the row is rebuilt.
                ReportGoodsReceptionBean currentItem = beanList.get(position);
                if (isChecked) {
                    currentItem.isSelect = true;
                    mHashMap.get(position).setVisibility(View.VISIBLE);
                } else {
                    currentItem.isSelect = false;
                    mHashMap.get(position).setVisibility(View.GONE);
                }

            }
        });

        // Kuan mode runs last, so it overrides the earlier checkbox and detail visibility: the
        // details always show and the layout_kuan block is hidden.
        if (isKuanMode) {
            mCheckBox.setVisibility(View.GONE);
            mLinearLayout.setVisibility(View.VISIBLE);
            view.findViewById(R.id.layout_kuan).setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Read only in getView, so rows already built keep their old look until they are rebuilt.
     */
    private boolean isKuanMode = false;

    public void setKuanMode(boolean kuanMode) {
        isKuanMode = kuanMode;
    }
}
