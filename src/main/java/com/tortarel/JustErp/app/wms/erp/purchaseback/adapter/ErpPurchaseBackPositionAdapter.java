/*
 * List adapter for SKU rows showing bin, batch and quantity, with an optional quantity editor on
 * every row when canEditNum is set. getView either reuses the HoldView tagged on a recycled row or
 * inflates a new row and tags it, then fills texts and visibility from the SkuInfo. Every quantity
 * change, from the edit dialog, the minus button or the plus button, goes through updateQty.
 * updateQty writes the new value into the SkuInfo itself, shows it, and reports old minus new to
 * the DataCallBack. The list passed in is stored, not copied, so the list's owner sees every Qty
 * change.
 */
package com.tortarel.JustErp.app.wms.erp.purchaseback.adapter;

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
import com.tortarel.JustErp.app.wms.erp.incount.ui.dialog.ErpInCountEditDialog;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.util.QtyUtil;
import com.tortarel.JustErp.lib.logic.util.skuloader.SkuImageLoader;

import java.math.BigDecimal;
import java.util.List;

public class ErpPurchaseBackPositionAdapter extends BaseAdapter {
    private Context mContext;
    private List<SkuInfo> listData;
    private LayoutInflater layoutInflater;
    private DataCallBack dataCallBack;//回调
    /**
     * False unless setCanEditNum(true) is called, so rows show a read-only quantity by default;
     * the owner must redraw the list after changing it.
     */
    private boolean canEditNum;

    public ErpPurchaseBackPositionAdapter(List<SkuInfo> list, Context context) {
        // The caller's list is used directly; getCount and getView read whatever it holds at draw
        // time.
        this.listData = list;
        this.mContext = context;
        this.layoutInflater = LayoutInflater.from(context);
    }

    public void setCanEditNum(boolean canEditNum) {
        this.canEditNum = canEditNum;
    }

    public void setDataCallBack(DataCallBack dataCallBack) {
        this.dataCallBack = dataCallBack;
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
    public int getCount() {
        return this.listData.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup arg2) {
        SkuInfo skuInfo = listData.get(position);
        HoldView holdView = new HoldView();
        // This path relies on every view this adapter inflates having been tagged with a HoldView
        // further down.
        if (view != null) {
            holdView = (HoldView) view.getTag();
        } else {
            view = layoutInflater.inflate(R.layout.layout_erp_incount_ex_item, null);
            holdView.skuIdText = (TextView) view.findViewById(R.id.menu_item_sku);
            holdView.numTxt = (TextView) view.findViewById(R.id.menu_item_num);
            holdView.numXxxTxt = (TextView) view.findViewById(R.id.menu_item_xxx);
            holdView.infoText = (TextView) view.findViewById(R.id.menu_item_info);
            holdView.menu_item_sn = (TextView) view.findViewById(R.id.menu_item_sn);
            holdView.skuImg = (ImageView) view.findViewById(R.id.sku_item_img);
            holdView.mTvBindBin = (TextView) view.findViewById(R.id.menu_item_skuInfo);
            holdView.mTvOtherBin = (TextView) view.findViewById(R.id.tv_other_bin);
            holdView.mTvBindBinName = (TextView) view.findViewById(R.id.tv_bind_bin_name);
            holdView.mTvOtherBinName = (TextView) view.findViewById(R.id.tv_other_bin_name);
            holdView.mTvBatchInfo = (TextView) view.findViewById(R.id.tv_batch_info);
            holdView.mLayoutBatchInfo = (LinearLayout) view.findViewById(R.id.layout_batch_info);
            holdView.mNumEditLl = (LinearLayout) view.findViewById(R.id.ll_num_edit);
            holdView.mCountDownTv = (ImageView) view.findViewById(R.id.count_down_btn);
            holdView.mCountUpTv = (ImageView) view.findViewById(R.id.count_up_btn);
            holdView.mCountQtyTv = (TextView) view.findViewById(R.id.count_qty_edit);
            view.setTag(holdView);
        }

        holdView.skuIdText.setText(skuInfo.SkuId);
        holdView.numTxt.setText(DecimalUtil.getShowBigDecimal(skuInfo.Qty));
        holdView.infoText.setText(skuInfo.IId + "/" + skuInfo.PropertiesValue);
        // Prefers the lowercase name field and falls back to Name when it is empty.
        holdView.menu_item_sn.setText(TextUtils.isEmpty(skuInfo.name) ? skuInfo.Name : skuInfo.name);
        SkuImageLoader.gotoShowImgActUrl(mContext, skuInfo.pic, holdView.skuImg, false);

        holdView.mTvBindBin.setText(TextUtils.isEmpty(skuInfo.scanBin) ? "" : skuInfo.scanBin);
        holdView.mTvOtherBin.setText(TextUtils.isEmpty(skuInfo.other_bin) ? "" : skuInfo.other_bin);

        // The other-bin label is hidden whenever there is no other bin, so an empty value leaves
        // no dangling caption.
        holdView.mTvOtherBinName.setVisibility(TextUtils.isEmpty(skuInfo.other_bin) ? View.GONE : View.VISIBLE);
        holdView.mLayoutBatchInfo.setVisibility(TextUtils.isEmpty(skuInfo.BatchId) ? View.GONE : View.VISIBLE);

        // Joined as BatchId/producedDate/SupplierName. The text is set even when the batch layout
        // above is hidden.
        String batchInfo = skuInfo.BatchId + "/"
                + skuInfo.producedDate + "/"
                + skuInfo.SupplierName;
        holdView.mTvBatchInfo.setText(batchInfo);

        // Both branches set all three views' visibility because rows are recycled; a row last
        // drawn in edit mode would otherwise keep its editor.
        if (canEditNum) {
            holdView.numTxt.setVisibility(View.GONE);
            holdView.numXxxTxt.setVisibility(View.GONE);
            holdView.mNumEditLl.setVisibility(View.VISIBLE);

            holdView.mCountQtyTv.setText(DecimalUtil.getShowBigDecimal(skuInfo.Qty));
            // The effectively-final copy lets the listeners reach this row's views. The listeners
            // are set again on every bind, so the captured position and skuInfo always belong to
            // the item the recycled view now shows.
            HoldView finalHoldView = holdView;
            holdView.mCountQtyTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String curNumStr = finalHoldView.mCountQtyTv.getText().toString().trim();
                    ErpInCountEditDialog erpInCountEditDialog = new
                            ErpInCountEditDialog(mContext, curNumStr, new ErpInCountEditDialog.OnNumberConfirmListener() {
                        @Override
                        public void onNumberConfirm(String number) {
                            try {
                                BigDecimal num = DecimalUtil.toBigDecimal(number);
                                // Zero or negative input becomes 1, and input above
                                // QtyUtil.getLocalQtyMax() is clamped to it. If the max were 9999,
                                // entering 12000 would store 9999 and entering -3 would store 1.
                                if (DecimalUtil.smallerAndEqualZero(num)) {
                                    num = BigDecimal.ONE;
                                } else {
                                    if (DecimalUtil.greaterThan(num, QtyUtil.getLocalQtyMax())) {
                                        num = DecimalUtil.toBigDecimal(QtyUtil.getLocalQtyMax());
                                    }
                                }
                                updateQty(position, finalHoldView, skuInfo, num);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    erpInCountEditDialog.show();
                }
            });
            holdView.mCountDownTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String curNumStr = finalHoldView.mCountQtyTv.getText().toString().trim();
                    try {
                        BigDecimal num = DecimalUtil.toBigDecimal(curNumStr);
                        // Minus only acts above 1: 3 becomes 2, while 1 stays 1. updateQty still
                        // runs, so the callback fires with a difference of 0.
                        if (DecimalUtil.greaterThan(num, 1)) {
                            num = DecimalUtil.subtract(num, 1);
                        }
                        updateQty(position, finalHoldView, skuInfo, num);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });

            holdView.mCountUpTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String curNumStr = finalHoldView.mCountQtyTv.getText().toString().trim();
                    try {
                        BigDecimal num = DecimalUtil.toBigDecimal(curNumStr);
                        // The max is parsed with Integer.valueOf, so a max string that is not a
                        // plain integer throws and is caught below, leaving the quantity
                        // unchanged. Below the max, 5 becomes 6.
                        if (DecimalUtil.smallerThan(num, Integer.valueOf(QtyUtil.getLocalQtyMax()))) {
                            num = DecimalUtil.add(num, 1);
                        }
                        updateQty(position, finalHoldView, skuInfo, num);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            holdView.numTxt.setVisibility(View.VISIBLE);
            holdView.numXxxTxt.setVisibility(View.VISIBLE);
            holdView.mNumEditLl.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * The difference is old minus new: going from 5 to 3 reports 2, and going from 3 to 5 reports
     * -2. The callback is invoked only after skuInfo.Qty already holds the new value.
     */
    private void updateQty(int position, HoldView holdView, SkuInfo skuInfo, BigDecimal num) {
        holdView.mCountQtyTv.setText(String.valueOf(num));
        BigDecimal difference = DecimalUtil.subtract(skuInfo.Qty, num);
        skuInfo.Qty = num;
        if (dataCallBack != null) dataCallBack.onQtyUpdate(position, skuInfo, difference);
    }

    /**
     * Per-row view cache, stored as the row view's tag so recycled rows skip findViewById.
     */
    class HoldView {
        public TextView skuIdText;
        public TextView numTxt;
        public TextView numXxxTxt;
        public TextView infoText;
        public TextView menu_item_sn;
        public ImageView skuImg;
        public TextView mTvBindBin;
        public TextView mTvOtherBin;
        public TextView mTvBindBinName;
        public TextView mTvOtherBinName;
        public TextView mTvBatchInfo;
        private LinearLayout mLayoutBatchInfo;
        public LinearLayout mNumEditLl;
        public ImageView mCountDownTv;
        public ImageView mCountUpTv;
        public TextView mCountQtyTv;
    }

    /**
     * Receives the row position, the SkuInfo whose Qty is already updated, and old minus new as
     * ordNum; a null callback simply gets no notice.
     */
    public interface DataCallBack {
        /**
         * 通知数量更新
         *
         * @param ordNum 差异数量
         */
        void onQtyUpdate(int position, SkuInfo skuInfo, BigDecimal ordNum);
    }
}
