/*
 * Binds a list of SkuInfoModel rows to item views showing the SKU id, item id with properties,
 * bin, image, optional name and a price block. getView reuses recycled rows through a HoldView
 * stored in the row tag. The price block is shown only when two stored boolean switches are both
 * on. changeListData swaps the backing list and refreshes the view.
 */
package com.tortarel.JustErp.app.wms.erp.skubind;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.model.onshelves.SkuInfoModel;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;

import java.util.List;

public class ErpSkuBinBindListViewAdapter extends BaseAdapter {
    private BaseActivity mContext;
    private LayoutInflater inflater;

    public static final int TYPE_SKU = 0;
    public static final int TYPE_IID = 1;

    private List<SkuInfoModel> mMenuList;

    public ErpSkuBinBindListViewAdapter(Context context,
                                        List<SkuInfoModel> menuList) {
        // The context is cast to BaseActivity, so any other Context type throws ClassCastException
        // here; the activity is kept for image loading.
        mContext = (BaseActivity) context;
        mMenuList = menuList;
        inflater = mContext.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return mMenuList.size();
    }

    @Override
    public SkuInfoModel getItem(int position) {
        return mMenuList.get(position);
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row reports TYPE_SKU, although getViewTypeCount below declares two types.
        return TYPE_SKU;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_IID + 1;
    }

    public List<SkuInfoModel> getData(){
        return mMenuList;
    }

    /**
     * Keeps the given list reference rather than copying it, then redraws; later changes made
     * through getData() need their own notify call.
     */
    public void changeListData(List<SkuInfoModel> menuList) {
        this.mMenuList = menuList;
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HoldView holdView;
        SkuInfoModel model = mMenuList.get(position);
        // The fresh holder is used only when inflating; a recycled row replaces it with its tag,
        // which this method set when the row was created.
        holdView = new HoldView();

        if (convertView != null) {
            holdView = (HoldView) convertView.getTag();
        } else {
            // Inflated with no parent, and the view becomes convertView so it is returned and its
            // tag travels with it.
            View view = inflater.inflate(R.layout.layout_erp_sku_bind_bin_item, null);
            holdView.skuIdText = (TextView) view
                    .findViewById(R.id.menu_item_sku);
            holdView.infoText = (TextView) view
                    .findViewById(R.id.menu_item_info);
            holdView.showXTxt = (TextView)view.findViewById(R.id.menu_item_xxx);
            holdView.skuImg = (ImageView)view.findViewById(R.id.sku_item_img);
            holdView.binsTxt = (TextView)view.findViewById(R.id.menu_item_skuInfo);
            holdView.mTvName = (TextView)view.findViewById(R.id.tv_sku_name);
            holdView.mPriceView=view.findViewById(R.id.layout_price);
            holdView.mPriceTv=(TextView) view.findViewById(R.id.tv_price);

            view.setTag(holdView);
            convertView=view;
        }

        holdView.skuIdText.setText(model.SkuId);

        countPriceView( model, holdView);

        holdView.binsTxt.setText(StringUtil.isNotEmpty(model.bin) ?  model.bin : "");

        mContext.gotoShowImgActUrl(
                model.pic, holdView.skuImg, false);
        // Missing parts become empty strings, e.g. iId "A1" with no properties shows "A1/".
        holdView.infoText
                .setText((StringUtil.isNotEmpty(model.iId) ? model.iId : "")
                        + "/"
                        + (StringUtil
                        .isNotEmpty(model.PropertiesValue) ? model.PropertiesValue
                        : ""));

        // Both branches set text and visibility so a recycled row never keeps the previous item's
        // name.
        if(!StringUtil.isEmpty(model.name)) {
            holdView.mTvName.setVisibility(View.VISIBLE);
            holdView.mTvName.setText(model.name);
        }else {
            holdView.mTvName.setVisibility(View.GONE);
            holdView.mTvName.setText("");
        }
        return convertView;
    }

    class HoldView {
        public TextView skuIdText;
        public TextView infoText;
        public TextView showXTxt;
        public ImageView skuImg;
        public TextView binsTxt;
        public TextView mTvName;
        public TextView mPriceTv;
        public View mPriceView;
    }

    /**
     * 上架时，计算价格的展示
     */
    private void countPriceView(SkuInfoModel model, HoldView holdView) {
        // Both switches are read on every getView call, so a change takes effect on the next
        // redraw.
        boolean mIncountPriceRemote=JustSP.get().getBoolean("key_incount_price_remote");//远程开关
        boolean mIncountPriceLocalOnshelve=JustSP.get().getBoolean("key_incount_price_local_onshelve");//本地开关,上架
        if (mIncountPriceRemote && mIncountPriceLocalOnshelve) {
            holdView.mPriceView.setVisibility(View.VISIBLE);
        }else{
            holdView.mPriceView.setVisibility(View.GONE);
        }

        // Shows Price, a slash, then DecimalUtil.multiply(Price, Qty); e.g. Price 2 and Qty 3 give
        // "2/" followed by the product of 2 and 3. The text is set even while the block is hidden.
        holdView.mPriceTv.setText(model.Price+"/"+ DecimalUtil.multiply(model.Price,model.Qty));


    }
}
