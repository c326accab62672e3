/*
 * Renders each row of a stock list, switching between style-level and SKU-level presentation with
 * isKuan. The constructor loads the display switches once, from a JSON string in shared
 * preferences. getView reuses a StockHolder kept in the row's tag and calls bindView, which does
 * four things: it fills labelled quantity texts, hides them according to those switches and the
 * warehouse and sorting flags, tints texts that match the keyword given to setLightStr, and lists
 * up to ten custom warehouse quantities. bindView also writes back onto each bean whether its
 * amount line ended up visible.
 */
package com.tortarel.JustErp.app.mobile.page.stock;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.fastjson.JSON;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.report.MBaseAdapter;
import com.tortarel.JustErp.app.mobile.page.stock.model.StockListSettingModel;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.CompanyUtil;
import com.tortarel.JustErp.lib.utils.CommonUtil;

public class StockListNewAdapter extends MBaseAdapter<StockResultModel> {
    /**
     * True selects style mode (code from i_id, style icon, spec hidden) and false selects SKU
     * mode; it starts true, so rows render as styles until setisKuan(false) is called.
     */
    private boolean isKuan = true;
    private boolean isWmsCoid = false;
    private String lightStr = "";
    private boolean isFen;
    private boolean hasAmountSort;
    /**
     * Assigned only in the constructor, so a later change to the stored setting reaches rows only
     * through a newly built adapter.
     */
    private StockListSettingModel mConfig;

    public StockListNewAdapter(Context context, boolean isWmsCoid, boolean isFen) {
        super(context);
        this.isWmsCoid = isWmsCoid;
        this.isFen = isFen;
        // Parsed once; when parsing yields null, a fresh StockListSettingModel with its default
        // switches is used, so bindView never reads a null config.
        String json = JustSP.get().getString("key_stock_list_setting_show");
        mConfig = JSON.parseObject(json, StockListSettingModel.class);
        if (mConfig == null) {
            mConfig = new StockListSettingModel();
        }
    }

    /**
     * Changes the mode for every row and refreshes the list at once.
     */
    public void setisKuan(boolean isKuan) {
        this.isKuan = isKuan;
        this.notifyDataSetChanged();
    }

    /**
     * Only stores the flag; it affects rows bound afterwards, so callers must refresh the list if
     * rows already on screen should change.
     */
    public void setHasAmountSort(boolean hasAmountSort) {
        this.hasAmountSort = hasAmountSort;
    }

    @Override
    public Object getItem(int position) {
        return isKuan;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StockHolder holder;
        // A recycled row brings its holder in the tag, so the findViewById lookups run only once
        // per inflated row.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_stock_item_kuan_new, null);
            holder = new StockHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (StockHolder) convertView.getTag();
        }
        // beanList and mInflater are inherited from MBaseAdapter; position must be a valid index
        // into beanList.
        StockResultModel item = this.beanList.get(position);
        holder.bindView(item, position);
        return convertView;
    }

    /**
     * Like setHasAmountSort, this does not refresh the list; the keyword applies to rows bound
     * afterwards.
     */
    public void setLightStr(String keyword) {
        this.lightStr = keyword;
    }

    /**
     * Chooses between two colors by looking for '-' anywhere in the whole text, label included;
     * for example "可用数：-5" gets the first color and "可用数：5" the second.
     */
    private void setTextCor(TextView v) {
        String voStr = v.getText().toString();
        if (voStr.contains("-")) {
            v.setTextColor(0xffff6400);
        } else {
            v.setTextColor(0xff0c9af8);
        }
    }

    /**
     * Caches one row's views: textArray groups eleven labelled lines for keyword tinting, and the
     * three parallel ten-element arrays hold the custom warehouse slots, all indexed by the same
     * slot number.
     */
    class StockHolder {
        public ImageView icoImg;
        public TextView nameText;
        public TextView codeText;
        public TextView specText;
        public ImageView goodsImg;
        public TextView usableStockText;
        public TextView safeLimitText;
        public TextView stockAmountText;
        public TextView costPriceTv;
        public TextView orderOwnText; //订单占有数
        public TextView purchaseOnLineText;//采购在途
        public TextView tv_qty;//实际库存数
        public TextView tv_in_qty;//进货仓库存
        public TextView tv_return_qty;//销退仓库存
        public TextView tv_defective_qty;//次品库存
        public TextView mTvReturnInWay;//销退在途
        public TextView mTvWaitDeliverQty;

        /**
         * The order is fixed and index 0 must stay the available-quantity line, which receives the
         * default tint; the wait-to-deliver line is not in this array, so it is never tinted.
         */
        private TextView[] textArray = new TextView[11];
        private ConstraintLayout[] clCustom = new ConstraintLayout[10];
        private TextView[] tvCustomName = new TextView[10];
        private TextView[] tvCustomQty = new TextView[10];

        private View vCustomLine;
        private LinearLayout llCustomContent;

        public StockHolder(View convertView) {
            icoImg = convertView.findViewById(R.id.iv_ico);
            goodsImg = convertView.findViewById(R.id.iv_goods);
            codeText = convertView.findViewById(R.id.tv_code);
            nameText = convertView.findViewById(R.id.tv_name);
            specText = convertView.findViewById(R.id.tv_spec);

            usableStockText = convertView.findViewById(R.id.tv_stock_uasble);
            tv_qty = convertView.findViewById(R.id.tv_qty);
            orderOwnText = convertView.findViewById(R.id.tv_order_own);
            purchaseOnLineText = convertView.findViewById(R.id.tv_purchase_online);
            tv_in_qty = convertView.findViewById(R.id.tv_in_qty);
            tv_return_qty = convertView.findViewById(R.id.tv_return_qty);
            tv_defective_qty = convertView.findViewById(R.id.tv_defective_qty);
            safeLimitText = convertView.findViewById(R.id.tv_limit_safe);
            stockAmountText = convertView.findViewById(R.id.tv_amount_stock);
            costPriceTv = convertView.findViewById(R.id.tv_cost_price);
            mTvReturnInWay = convertView.findViewById(R.id.tv_return_in_way);
            mTvWaitDeliverQty = convertView.findViewById(R.id.tv_wait_deliver_qty);

            textArray[0] = usableStockText;
            textArray[1] = tv_qty;
            textArray[2] = orderOwnText;
            textArray[3] = purchaseOnLineText;
            textArray[4] = tv_in_qty;
            textArray[5] = tv_return_qty;
            textArray[6] = tv_defective_qty;
            textArray[7] = safeLimitText;
            textArray[8] = stockAmountText;

            textArray[9] = mTvReturnInWay;
            textArray[10] = costPriceTv;

            vCustomLine = convertView.findViewById(R.id.v_divider);
            llCustomContent = convertView.findViewById(R.id.ll_custom_content);
            clCustom[0] = convertView.findViewById(R.id.cl_custom_1);
            clCustom[1] = convertView.findViewById(R.id.cl_custom_2);
            clCustom[2] = convertView.findViewById(R.id.cl_custom_3);
            clCustom[3] = convertView.findViewById(R.id.cl_custom_4);
            clCustom[4] = convertView.findViewById(R.id.cl_custom_5);
            clCustom[5] = convertView.findViewById(R.id.cl_custom_6);
            clCustom[6] = convertView.findViewById(R.id.cl_custom_7);
            clCustom[7] = convertView.findViewById(R.id.cl_custom_8);
            clCustom[8] = convertView.findViewById(R.id.cl_custom_9);
            clCustom[9] = convertView.findViewById(R.id.cl_custom_10);

            tvCustomName[0] = convertView.findViewById(R.id.tv_custom_name_1);
            tvCustomName[1] = convertView.findViewById(R.id.tv_custom_name_2);
            tvCustomName[2] = convertView.findViewById(R.id.tv_custom_name_3);
            tvCustomName[3] = convertView.findViewById(R.id.tv_custom_name_4);
            tvCustomName[4] = convertView.findViewById(R.id.tv_custom_name_5);
            tvCustomName[5] = convertView.findViewById(R.id.tv_custom_name_6);
            tvCustomName[6] = convertView.findViewById(R.id.tv_custom_name_7);
            tvCustomName[7] = convertView.findViewById(R.id.tv_custom_name_8);
            tvCustomName[8] = convertView.findViewById(R.id.tv_custom_name_9);
            tvCustomName[9] = convertView.findViewById(R.id.tv_custom_name_10);

            tvCustomQty[0] = convertView.findViewById(R.id.tv_custom_qty_1);
            tvCustomQty[1] = convertView.findViewById(R.id.tv_custom_qty_2);
            tvCustomQty[2] = convertView.findViewById(R.id.tv_custom_qty_3);
            tvCustomQty[3] = convertView.findViewById(R.id.tv_custom_qty_4);
            tvCustomQty[4] = convertView.findViewById(R.id.tv_custom_qty_5);
            tvCustomQty[5] = convertView.findViewById(R.id.tv_custom_qty_6);
            tvCustomQty[6] = convertView.findViewById(R.id.tv_custom_qty_7);
            tvCustomQty[7] = convertView.findViewById(R.id.tv_custom_qty_8);
            tvCustomQty[8] = convertView.findViewById(R.id.tv_custom_qty_9);
            tvCustomQty[9] = convertView.findViewById(R.id.tv_custom_qty_10);

        }

        public void bindView(StockResultModel bean, final int position) {
            // If setting the code, icon or spec throws, the stack trace is printed and the rest of
            // the row is still bound.
            try {
                if (isKuan) {
                    codeText.setText(bean.i_id);
                    icoImg.setImageResource(R.drawable.icon_kuan);
                    specText.setVisibility(View.GONE);
                } else {
                    icoImg.setImageResource(R.drawable.icon_sku);
                    if (StringUtil.isEmpty(bean.properties_value)) {
                        specText.setVisibility(View.GONE);
                    } else {
                        specText.setVisibility(View.VISIBLE);
                        specText.setText(bean.properties_value);
                    }
                    codeText.setText(bean.sku_id);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            nameText.setText(bean.name);
            ((BaseActivity) mContext).gotoShowImgActUrl(bean.pic, goodsImg, false);
            usableStockText.setText("　可用数：" + bean.getOrder_able_setting());
            orderOwnText.setText("订单占有：" + bean.getOrder_lock());
            purchaseOnLineText.setText("采购在途：" + bean.getPurchase_qty());
            tv_defective_qty.setText("次品库存：" + bean.getDefective_qty());
            // An empty amount shows "0", while an empty cost price shows nothing after its label.
            stockAmountText.setText("库存金额：" + (StringUtil.isEmpty(bean.amount) ? "0" : bean.amount));
            costPriceTv.setText("　成本价：" + (StringUtil.isEmpty(bean.cost_price) ? "" : bean.cost_price));
            tv_qty.setText("主仓实际库存：" + bean.getQty());

            safeLimitText.setText("安全库存下限：" + bean.getMin_qty());
            tv_in_qty.setText("　进货仓库存：" + bean.getIn_qty());
            tv_return_qty.setText("　销退仓库存：" + bean.getReturn_qty());
            mTvReturnInWay.setText("　　销退在途：" + DecimalUtil.getShowBigDecimal(bean.sale_refund_qty));
            mTvWaitDeliverQty.setText("　库存待发数：" + bean.getPick_lock());

            // Visibility is reassigned for every line on each bind, so a recycled row never keeps
            // the previous item's state.
            usableStockText.setVisibility(mConfig.isShowAble ? View.VISIBLE : View.GONE);
            orderOwnText.setVisibility(mConfig.isShowLock ? View.VISIBLE : View.GONE);
            purchaseOnLineText.setVisibility(mConfig.isShowPurchaseQty ? View.VISIBLE : View.GONE);
            tv_defective_qty.setVisibility(mConfig.isShowDefectiveQty ? View.VISIBLE : View.GONE);
            tv_qty.setVisibility(mConfig.isShowQty ? View.VISIBLE : View.GONE);
            safeLimitText.setVisibility(mConfig.isShowMinQty ? View.VISIBLE : View.GONE);
            tv_in_qty.setVisibility(mConfig.isShowInQty ? View.VISIBLE : View.GONE);
            tv_return_qty.setVisibility(mConfig.isShowReturnQty ? View.VISIBLE : View.GONE);
            // The return-in-transit line needs both the user switch and the global WmsConfig flag
            // IsLoadSaleRefundQty.
            mTvReturnInWay.setVisibility(mConfig.isShowReturnInWay && WmsConfig.getInstance().getConfig().IsLoadSaleRefundQty ? View.VISIBLE : View.GONE);
            mTvWaitDeliverQty.setVisibility(mConfig.isWaitDeliver ? View.VISIBLE : View.GONE);

            // The amount line shows only when the amount switch is on, CompanyUtil.isPenetrate()
            // is false and hasAmountSort is true. In style mode it is also hidden when isWmsCoid
            // and isFen are both true; in SKU mode it is hidden whenever isWmsCoid is true. For
            // example, style mode with isWmsCoid=true, isFen=false and hasAmountSort=true shows
            // it.
            if (mConfig.isShowAmount) {
                if (CompanyUtil.isPenetrate()) {
                    stockAmountText.setVisibility(View.GONE);
                } else {
                    if (isKuan) {
                        if (isWmsCoid && isFen) {
                            //分仓看分仓按款不显示金额
                            stockAmountText.setVisibility(View.GONE);
                        } else {
                            stockAmountText.setVisibility(hasAmountSort ? View.VISIBLE : View.GONE);
                        }
                    } else {
                        if (isWmsCoid) {
                            stockAmountText.setVisibility(View.GONE);
                        } else {
                            stockAmountText.setVisibility(hasAmountSort ? View.VISIBLE : View.GONE);
                        }
                    }
                }
            } else {
                stockAmountText.setVisibility(View.GONE);
            }

            // Cost price uses the same switch and penetrate check, but it appears only in SKU mode
            // with isWmsCoid false and hasAmountSort true.
            if (mConfig.isShowAmount) {
                if (CompanyUtil.isPenetrate()) {
                    costPriceTv.setVisibility(View.GONE);
                } else {
                    if (isKuan) {
                        costPriceTv.setVisibility(View.GONE);
                    } else {
                        if (isWmsCoid) {
                            costPriceTv.setVisibility(View.GONE);
                        } else {
                            costPriceTv.setVisibility(hasAmountSort ? View.VISIBLE : View.GONE);
                        }
                    }
                }
            } else {
                costPriceTv.setVisibility(View.GONE);
            }

            // Stores on the bean the visibility just computed, so code holding the bean can tell
            // whether this row showed its amount.
            bean.localIsShowAmount = stockAmountText.getVisibility() == View.VISIBLE;

            // Lines containing the keyword go through setTextCor and all others reset to grey,
            // which also clears any tint left on a recycled row.
            for (int i = 0; i < textArray.length; i++) {
                String voStr = textArray[i].getText().toString();
                if (!lightStr.equals("") && voStr.contains(lightStr)) {
                    setTextCor(textArray[i]);
                } else {
                    textArray[i].setTextColor(0xff999999);
                }
            }
            // With no keyword, or with the default-sort label as keyword, the available-quantity
            // line is still tinted by its sign.
            if (lightStr.equals("默认排序") || lightStr.equals("")) {
                setTextCor(textArray[0]);
            }

            // Stays false when the bean has no custom storages, which hides the whole custom block
            // below; the slots then keep whatever visibility the recycled row had, but they sit
            // inside the hidden container.
            boolean isShowCustom = false;
            if (CommonUtil.isNotEmptyList(bean.customize_storages)) {
                // At most ten storages are shown. For example, 12 storages fill slots 0–9, while 3
                // storages fill slots 0–2 and the next loop hides slots 3–9.
                int minSize = Math.min(bean.customize_storages.size(), 10);
                for (int i = 0; i < minSize; i++) {
                    StockResultModel.CustomizeStorages customize = bean.customize_storages.get(i);
                    // The per-warehouse switch is looked up with warehouse_wh_id + 1000, and a
                    // missing entry counts as hidden; name and quantity are filled even for hidden
                    // slots.
                    Boolean isShow = mConfig.customWarehouseStatus.get(customize.warehouse_wh_id + 1000);
                    isShowCustom |= isShow != null && isShow;
                    clCustom[i].setVisibility(isShow != null && isShow ? View.VISIBLE : View.GONE);
                    tvCustomName[i].setText(customize.warehouse_name);
                    tvCustomQty[i].setText("：" + DecimalUtil.getShowBigDecimal(customize.qty));
                }

                for (int i = minSize; i < 10; i++) {
                    clCustom[i].setVisibility(View.GONE);
                }
            }

            // The divider and container appear only when at least one slot is visible.
            if (isShowCustom) {
                vCustomLine.setVisibility(View.VISIBLE);
                llCustomContent.setVisibility(View.VISIBLE);
            } else {
                vCustomLine.setVisibility(View.GONE);
                llCustomContent.setVisibility(View.GONE);
            }
        }
    }

}
