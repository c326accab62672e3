/*
 * Shows SKU change entries in a ListView: bin, quantity, style number, SKU id with its image,
 * properties and name. Rows are recycled through a HoldView tag, and every field is rewritten on
 * each bind. A tap on a row's quantity area reports that row's position to the onUpdate callback,
 * so the screen can edit the quantity and then call changeListData with the new list. The
 * constructor casts the context to BaseActivity, which also loads the SKU images.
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

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.model.ChangeSkuInfo;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.BaseActivity;

import java.util.List;

public class ErpChangeSkuInfoAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private BaseActivity mContext;
    private List<ChangeSkuInfo> mMenuList;
    private onUpdate mOnUpdate;

    public ErpChangeSkuInfoAdapter(Context context, List<ChangeSkuInfo> list) {
        mContext = (BaseActivity) context;
        mMenuList = list;
        inflater = mContext.getLayoutInflater();
    }

    /**
     * 数量
     */
    @Override
    public int getCount() {
        return mMenuList.size();
    }

    /**
     * Keeps the caller's list itself, not a copy.
     */
    public void changeListData(List<ChangeSkuInfo> list) {
        mMenuList = list;
        notifyDataSetChanged();
    }

    /**
     * 填充数据
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ChangeSkuInfo menuInfo = mMenuList.get(position);
        HoldView holdView = new HoldView();
        // A recycled row reuses the holder stored in its tag, so all lookups happen once per
        // inflated view.
        if (convertView != null) {
            holdView = (HoldView) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.layout_erp_change_sku_item, null);
            holdView.mTvBin = convertView.findViewById(R.id.tv_bin);
            holdView.mTvQty = convertView.findViewById(R.id.tv_qty);
            holdView.mTvIID = convertView.findViewById(R.id.tv_i_Id);
            holdView.mTvSkuId = convertView.findViewById(R.id.tv_sku_id);
            holdView.skuImg = convertView.findViewById(R.id.sku_item_img);
            holdView.mTvName = convertView.findViewById(R.id.tv_sku_name);
            holdView.mLayoutQty = convertView.findViewById(R.id.layout_qty);
            holdView.mTvPropertiesValue = convertView.findViewById(R.id.tv_propertiesValue);
            convertView.setTag(holdView);
        }

        // Each field is written when it has a value and cleared otherwise, so a recycled row does
        // not keep the text of the row it showed before.
        if (!StringUtil.isEmpty(menuInfo.iId)) {
            holdView.mTvIID.setText("款号：" + menuInfo.iId);
        } else {
            holdView.mTvIID.setText("");
        }
        if (!StringUtil.isEmpty(menuInfo.changeBin)) {
            holdView.mTvBin.setText(menuInfo.changeBin);
        } else {
            holdView.mTvBin.setText("");
        }
        // The quantity is shown only when DecimalUtil.greaterThanZero accepts it; zero or below
        // leaves the field blank.
        if (DecimalUtil.greaterThanZero(menuInfo.changeQty)) {
            holdView.mTvQty.setText(String.valueOf(menuInfo.changeQty));
        } else {
            holdView.mTvQty.setText("");
        }

        // With a SKU id the activity loads the image into skuImg; without one the placeholder
        // replaces any image left from a recycled row.
        if (!StringUtil.isEmpty(menuInfo.changeSkuId)) {
            holdView.mTvSkuId.setText("商品编码：" + menuInfo.changeSkuId);
            mContext.gotoShowImgAct(menuInfo.changeSkuId, holdView.skuImg, false);

        } else {
            holdView.mTvSkuId.setText("");
            holdView.skuImg.setImageResource(R.drawable.sku_no_img);
        }
        if (!StringUtil.isEmpty(menuInfo.propertiesValue)) {
            holdView.mTvPropertiesValue.setText("颜色规格：" + menuInfo.propertiesValue);
        } else {
            holdView.mTvPropertiesValue.setText("");
        }
        if (!StringUtil.isEmpty(menuInfo.name)) {
            holdView.mTvName.setText(menuInfo.name);
        } else {
            holdView.mTvName.setText("");
        }

        // 数量修改功能
        holdView.mLayoutQty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnUpdate.update(position);
            }
        });

        return convertView;

    }

    public void setOnUpdate(onUpdate onUpdate) {
        mOnUpdate = onUpdate;
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    public interface onUpdate {
        void update(int position);
    }

    /**
     * 缓存
     */
    class HoldView {
        TextView mTvBin;
        TextView mTvName;
        TextView mTvSkuId;
        TextView mTvQty;
        TextView mTvIID;
        TextView mTvPropertiesValue;
        ImageView skuImg;
        LinearLayout mLayoutQty;
    }

    @Override
    public int getViewTypeCount() {
        // Two types are declared, but every row reports type 1, so every recycled view comes from
        // the same layout.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }
}
