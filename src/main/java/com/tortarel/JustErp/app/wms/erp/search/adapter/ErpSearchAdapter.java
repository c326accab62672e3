/*
 * Backs a search result list with SkuLocationModel rows, drawn as bin, box or SKU entries. The
 * owning activity passes a new list and split index through changeData. getView reuses row views
 * through Holder, and bindView first resets every child view and then fills the row according to
 * mType and whether the position is below the split index. Checkbox taps return to the adapter's
 * onClick, which updates the isChecked flags and selectedModel and then redraws. The delete icon
 * only reports to the OnActionListener; the row leaves the list only when remove is called.
 * WmsConfig and AppConfig settings decide which labels appear and which rows get a checkbox.
 */
package com.tortarel.JustErp.app.wms.erp.search.adapter;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.search.ui.activity.ErpSearchActivity;
import com.tortarel.JustErp.common.util.DebugLog;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.model.base.WMSSettingModel;
import com.tortarel.JustErp.lib.logic.model.wms.SkuLocationModel;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.logic.util.skuloader.SkuImageLoader;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.style.view.FixedTextView;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Also the click listener for every row checkbox. Each Holder registers the adapter itself, so
 * onClick gets the row index from the checkbox tag.
 */
public class ErpSearchAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Values for mType. TYPE_P2D_SPEED and TYPE_IID have their own layouts, TYPE_ID and
     * TYPE_BIN_PACK change parts of the shared layout, and any other value falls back to the
     * shared layout.
     */
    public static final int TYPE_SKU = 0;
    public static final int TYPE_BIN_PACK = 2;
    public static final int TYPE_ID = 3;
    public static final int TYPE_IID = 9;
    public static final int TYPE_P2D_SPEED = 12;

    /**
     * Public, so other code may read it or replace it; getCount, changeData and remove therefore
     * check it for null before use.
     */
    public ArrayList<SkuLocationModel> modelList = new ArrayList<>();

    /* 分隔索引：小于该索引的行按仓位显示 */
    private int mSplitIndex = 0;
    /**
     * Position of the row ticked most recently, or -1 when none since the last changeData. onClick
     * uses it to untick the previous row, so at most one row is checked at a time.
     */
    private int lastCheckIndex = -1;

    /**
     * Set by onClick to the ticked row's model, or to null when the tapped box is unticked.
     * changeData does not clear it, so it can still point to a model from the previous list.
     */
    public SkuLocationModel selectedModel = null;

    public ErpSearchActivity activity;
    private LayoutInflater inflater;
    public boolean showPic = false;
    public boolean isEnableProductionBatch = true;

    public int mType = TYPE_SKU;

    private OnActionListener mListener;

    /**
     * Read once when the adapter is built. Some checks in bindView use this copy and others call
     * WmsConfig.getInstance().getConfig() on each bind, so a config change after construction only
     * reaches the second group.
     */
    WMSSettingModel wmsSettingModel = WmsConfig.getInstance().getConfig();

    public boolean showCheckBox = true;
    private SkuInfo skuInfo;

    public ErpSearchAdapter(ErpSearchActivity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Copies the entries of list into the adapter's own list, so the caller can later change or
     * reuse its list without affecting the rows shown. A null or empty list gives an empty
     * adapter. splitIndex is the number of leading rows drawn as bins; for example, with
     * splitIndex 3, positions 0 to 2 use the bin layout and the rest use the box or SKU layout.
     */
    public void changeData(SkuInfo skuInfo, int splitIndex, ArrayList<SkuLocationModel> list) {
        this.skuInfo = skuInfo;
        if (modelList == null) {
            modelList = new ArrayList<>();
        }
        modelList.clear();
        if (list != null && !list.isEmpty()) {
            modelList.addAll(list);
        }
        mSplitIndex = splitIndex;
        // The old position may now belong to an unrelated row. Resetting it stops the next click
        // from unticking that row.
        lastCheckIndex = -1;
        notifyDataSetChanged();
    }

    /**
     * ArrayList.remove(Object) drops only the first element that equals model. The list redraws
     * only when something was removed, so removing a model that is not in the list does nothing.
     */
    public void remove(SkuLocationModel model) {
        if (modelList == null) {
            return;
        }
        boolean isRemove = modelList.remove(model);
        if (isRemove) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return modelList != null ? modelList.size() : 0;
    }

    /**
     * Returns the position as an Integer, not the model. Code that needs the row data reads
     * modelList directly.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        // Rows are reused. A reused view already has its Holder in the tag, and bindView rewrites
        // every child view for the new position.
        Holder holder = null;
        if (v == null) {
            v = inflater.inflate(R.layout.item_search, null);
            holder = new Holder(v);
            v.setTag(holder);
        } else {
            holder = (Holder) v.getTag();
        }
        holder.bindView(position);

        return v;
    }

    /**
     * The tag holds the position written by bindView. Ticking row 4 while row 1 is ticked sets row
     * 4 true and row 1 false. notifyDataSetChanged then redraws both checkboxes from isChecked.
     * lastCheckIndex is updated even on an untick, so the next tick elsewhere still clears this
     * row.
     */
    @Override
    public void onClick(View view) {
        int index = (Integer) view.getTag();
        CheckBox btn = (CheckBox) view;
        // The guard skips a tag that is out of range after the list shrank. The redraw below still
        // runs.
        if (index < modelList.size()) {
            modelList.get(index).isChecked = btn.isChecked();
            if (lastCheckIndex >= 0 && lastCheckIndex != index) {
                if (lastCheckIndex < modelList.size()) {
                    modelList.get(lastCheckIndex).isChecked = false;
                }
            }
            lastCheckIndex = index;
            if (btn.isChecked()) {
                selectedModel = modelList.get(index);
            } else {
                selectedModel = null;
            }
        }
        notifyDataSetChanged();
    }

    class Holder {
        public TextView qtyTV;
        public FixedTextView textTv;
        public CheckBox checkBox;
        public ImageView skuImg;
        public TextView mTvBinType;
        public TextView mTvStatus;

        public ImageView mIvDelete;

        /**
         * showCheckBox is read only here. Calling setShowCheckBox later changes only rows inflated
         * after the call, not reused ones.
         */
        public Holder(View view) {
            qtyTV = (TextView) view.findViewById(R.id.qty_right_tv);
            textTv = (FixedTextView) view.findViewById(R.id.tv_text);
            checkBox = (CheckBox) view.findViewById(R.id.box);
            skuImg = (ImageView) view.findViewById(R.id.item_skulist_iv);
            mTvBinType = (TextView) view.findViewById(R.id.tv_bin_type);
            mTvStatus = (TextView) view.findViewById(R.id.tv_status);
            mIvDelete = (ImageView) view.findViewById(R.id.iv_delete);
            checkBox.setOnClickListener(ErpSearchAdapter.this);
            if (showCheckBox) {
                ViewUtil.setLeftBtnImg(checkBox, 20);
            } else {
                checkBox.setCompoundDrawables(null, null, null, null);
            }
        }

        /**
         * Every child view is reset before any branch runs, because a reused row may still show
         * the visibility, listeners or text of an earlier row. An exception thrown anywhere in the
         * body is printed and leaves the row with whatever had been set up to that point.
         */
        public void bindView(int position) {
            try {
                qtyTV.setText("");
                mTvBinType.setVisibility(View.GONE);
                checkBox.setVisibility(View.GONE);
                checkBox.setClickable(true);
                mIvDelete.setVisibility(View.GONE);
                mTvStatus.setVisibility(View.GONE);
                checkBox.setTag(position);
                final SkuLocationModel model = modelList.get(position);
                // Shows the stored state first; later branches may hide the box or, for
                // TYPE_P2D_SPEED, force it on.
                checkBox.setChecked(model.isChecked);
                skuImg.setOnClickListener(null);
                textTv.setOnClickListener(null);
                mIvDelete.setOnClickListener(null);
                DebugLog.d("position:" + position + "model:" + model.toString());
                // Speed mode: the box is shown only as a marker and cannot be tapped. Tapping the
                // image or the text opens the SKU detail route with the row's skuId.
                if (TYPE_P2D_SPEED == mType) {
                    checkBox.setClickable(false);
                    skuImg.setVisibility(View.VISIBLE);
                    SkuImageLoader.gotoShowImgActUrl(activity, model.pic, skuImg, true);
                    // created is treated as HTML markup here, while TYPE_IID shows the same field
                    // as plain text.
                    textTv.setText(Html.fromHtml(model.created));
                    skuImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putString("skuId", model.skuId);
                            RouterUtil.startActivity(activity, "/wms/searchSkuDetail", bundle);
                        }
                    });
                    textTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putString("skuId", model.skuId);
                            RouterUtil.startActivity(activity, "/wms/searchSkuDetail", bundle);
                        }
                    });

                    mTvStatus.setVisibility(View.VISIBLE);
                    mTvStatus.setText(model.skuSnStatus);
                    // Any failure to parse skuSnStatusColor, such as a missing or malformed colour
                    // string, falls back to the app's black text colour.
                    try {
                        mTvStatus.setTextColor(Color.parseColor(model.skuSnStatusColor));
                    } catch (Throwable e) {
                        mTvStatus.setTextColor(activity.getResources().getColor(R.color.black_text));
                    }

                    // Arrived rows show a ticked box unless merge delivery is on and the current
                    // owner_co_id equals AllCoId. The same owner check hides checkboxes in the
                    // other layouts too.
                    if (model.isArrival && !(WmsConfig.getInstance().getConfig().IsTPWMergeDelivery && TextUtils
                            .equals(AppConfig.getMapVal("owner_co_id"), WmsConfig.getInstance().getConfig().AllCoId))) {
                        checkBox.setVisibility(View.VISIBLE);
                        checkBox.setChecked(true);
                    }

                } else if (TYPE_IID == mType) {
                    skuImg.setVisibility(View.VISIBLE);
                    SkuImageLoader.gotoShowImgActUrl(activity, model.pic, skuImg, true);
                    textTv.setText(model.created);
                    skuImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putString("skuId", model.skuId);
                            RouterUtil.startActivity(activity, "/wms/searchSkuDetail", bundle);
                        }
                    });
                    textTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putString("skuId", model.skuId);
                            RouterUtil.startActivity(activity, "/wms/searchSkuDetail", bundle);
                        }
                    });
                } else {
                    // Bin rows: positions before the split index. The text is built here from the
                    // model's name, batch fields and quantities rather than taken from created.
                    if (position < mSplitIndex) {
                        skuImg.setVisibility(View.GONE);
                        String pic = "";
                        // Splits qty into whole sub-packs plus a remainder. For qty "25" and
                        // subPackQty 10, the quotient 2.5 becomes 2 through intValue and the
                        // remainder is 25 − 20 = 5, so pic becomes "    2U+5(10/U)" when
                        // subPackUnit is "U". If qty is not numeric, BigDecimal throws and the
                        // catch below ends the bind.
                        if (!StringUtil.isEmpty(model.subPackUnit) && model.subPackQty > 0) {
                            int multiple = DecimalUtil.divide(model.qty, model.subPackQty + "").intValue();
                            String count = DecimalUtil.subtract(new BigDecimal(model.qty),
                                    DecimalUtil.multiply(model.subPackQty + "", multiple + "")).stripTrailingZeros()
                                    .toPlainString();
                            pic = "    " + multiple + model.subPackUnit + "+" + count + "(" + model.subPackQty + "/"
                                    + model.subPackUnit + ")";
                        }
                        // Simplified-pack rows of type "Pack" get a fixed heading in place of the
                        // warehouse tag. Both forms add the overflow marker when model.overflow is
                        // set.
                        String msg = wmsSettingModel.WmsSimplifyPack && model.binType != null && model.binType
                                .equals("Pack") ?
                                "【存货类型】\n" + "\t仓位：" + StringUtil.nullToEmpty(model.name) + (model.overflow ? "\t(溢)"
                                        : "") :
                                "\t" + model.getWhTag() + StringUtil.nullToEmpty(model.name) + (model.overflow ? "\t(溢)"
                                        : "");
                        if (wmsSettingModel.WmsSimplifyPack && model.binType != null && model.binType.equals("Pack")) {
                            // Writes into the shared model, so bin stays set to name for any later
                            // bind or any caller that holds this model.
                            model.bin = model.name;
                        }
                        // Batch lines need the produced-batch setting, a non-null batchid and
                        // produced_date, and isEnableProductionBatch. Rows whose binType is "bin",
                        // compared without case, also need EnableProducedBatchByBin.
                        if (wmsSettingModel.EnableProducedBatch && model.batchid != null
                                && model.produced_date != null && isEnableProductionBatch
                                && (!"bin".equalsIgnoreCase(model.binType) || "bin"
                                .equalsIgnoreCase(model.binType) && WmsConfig.getInstance().getConfig().EnableProducedBatchByBin)) {
                            if (!StringUtil.isEmpty(model.batchid)) {
                                msg += "\n\t生产批次号：" + model.batchid;
                            }
                            if (!StringUtil.isEmpty(model.produced_date)) {
                                msg += "\n\t生产日期：" + model.produced_date;
                            }
                            if (!StringUtil.isEmpty(model.expiration_date)) {
                                msg += "\n\t有效期至：" + model.expiration_date;
                            }
                        }
                        String text;

                        // The frozen quantity is added only when freeze_qty is present and
                        // non-zero and the pack-freeze setting is on.
                        if (StringUtil.isEmpty(model.freeze_qty) || DecimalUtil.equalToZero(model.freeze_qty) || !WmsConfig
                                .getInstance().getConfig().IsOpenWmsPackFreeze) {
                            text = msg + "\n\t数量：" + DecimalUtil.getShowBigDecimal(model.qty) + pic;
                        } else {
                            text = msg + "\n\t数量：" + DecimalUtil.getShowBigDecimal(model.qty) + pic + "　　　　冻结库存："
                                    + DecimalUtil.getShowBigDecimal(model.freeze_qty);
                        }
                        textTv.setText(text);
                        // Passes the sub-pack suffix and the colour #FF3600 for that part of the
                        // text. pic is empty when the row has no sub-pack data.
                        StringUtil.setSignedTxtSpan(textTv, 0, Color.parseColor("#FF3600"), 0, pic);
                        // Rows whose name contains 暂存位 keep the box hidden by the reset. Other bin
                        // rows show it only when the name contains "-" and the merge-delivery
                        // owner check does not match. A null name throws here and is caught below.
                        if (!model.name.contains("暂存位")) {
                            checkBox.setVisibility(
                                    model.name.contains("-") && !(WmsConfig.getInstance().getConfig().IsTPWMergeDelivery
                                            && TextUtils.equals(AppConfig.getMapVal("owner_co_id"),
                                            WmsConfig.getInstance().getConfig().AllCoId)) ?
                                            View.VISIBLE : View.GONE);
                        }
                    } else {
                        // Except in bin-pack mode, a row with no name keeps the reset state set
                        // above, with no text or image.
                        if (mType != TYPE_BIN_PACK && model.name == null)
                        {
                            textTv.setText("");
                            skuImg.setVisibility(View.GONE);
                            return;
                        }
                        if (showPic) {
                            skuImg.setVisibility(View.VISIBLE);
                            // TYPE_ID loads the image from the pic URL, or shows the app logo when
                            // pic is empty. TYPE_BIN_PACK loads the image by skuId and company
                            // through the activity. Other types leave the image view visible
                            // without setting an image.
                            if (mType == TYPE_ID) {
                                if (!StringUtil.isEmpty(model.pic)) {
                                    activity.gotoShowImgActUrl(model.pic, skuImg, true);
                                } else {
                                    skuImg.setImageResource(com.tortarel.JustErp.lib.logic.R.drawable.erp_msg_logo);
                                }
                            } else if (mType == TYPE_BIN_PACK) {
                                activity.gotoShowImgActJson(model.skuId, model.coid, model.coidName, skuImg, true);
                            }
                        } else {
                            skuImg.setVisibility(View.GONE);
                        }

                        // SKU rows show the HTML that arrives in created. The type label appears
                        // only for simplified-pack "Pack" rows that have a bin.
                        if (!StringUtil.isEmpty(model.skuId)) {
                            mTvBinType.setVisibility(
                                    wmsSettingModel.WmsSimplifyPack && model.binType != null && model.binType
                                            .equals("Pack") && !StringUtil.isEmpty(model.bin) ?
                                            View.VISIBLE : View.GONE);
                            textTv.setText(Html.fromHtml(model.created));
                            // For rows with index above 0, the span starts at the first "箱规：" in
                            // the rendered text and runs to the end. The text is read back after
                            // HTML rendering, so any markup tags have already been removed.
                            if (model.index > 0) {
                                String str = textTv.getText().toString();
                                if (str.contains("箱规：")) {
                                    String anaalysis = str.substring(str.indexOf("箱规："));
                                    StringUtil
                                            .setSignedTxtSpan(textTv, 0, Color.parseColor("#FF3600"), 0, anaalysis);
                                }
                            }
                        } else {
                            // Box rows: the text is built here in this order: heading or box
                            // number, batch lines, bin, and for simplified-pack rows the box
                            // number again, then quantity and the sub-pack suffix. Unlike bin
                            // rows, batch lines here are not limited by binType.
                            String msg;
                            if (wmsSettingModel.WmsSimplifyPack && model.binType != null && model.binType.equals("Pack")
                                    && !StringUtil.isEmpty(model.bin)) {
                                msg = "【存货装箱类型】";
                            } else {
                                msg = "\t箱号：" + model.name;
                            }
                            if (wmsSettingModel.EnableProducedBatch && model.batchid != null
                                    && model.produced_date != null && isEnableProductionBatch) {
                                if (!StringUtil.isEmpty(model.batchid)) {
                                    msg += "\n\t生产批次号：" + model.batchid;
                                }
                                if (!StringUtil.isEmpty(model.produced_date)) {
                                    msg += "\n\t生产日期：" + model.produced_date;
                                }
                                if (!StringUtil.isEmpty(model.expiration_date)) {
                                    msg += "\n\t有效期至：" + model.expiration_date;
                                }
                            }
                            if (!StringUtil.isEmpty(model.bin)) {
                                msg += "\n\t仓位：" + StringUtil.nullToEmpty(model.bin);
                            }
                            if (wmsSettingModel.WmsSimplifyPack && model.binType != null && model.binType.equals("Pack")
                                    && !StringUtil.isEmpty(model.name) && !StringUtil.isEmpty(model.bin)) {
                                msg += "\n\t箱号：" + StringUtil.nullToEmpty(model.name);
                            }
                            String text;
                            if (StringUtil.isEmpty(model.freeze_qty) || DecimalUtil.equalToZero(model.freeze_qty)
                                    || !WmsConfig.getInstance().getConfig().IsOpenWmsPackFreeze) {
                                text = msg + "\n\t数量：" + DecimalUtil.getShowBigDecimal(model.qty);
                            } else {
                                text = msg + "\n\t数量：" + DecimalUtil.getShowBigDecimal(model.qty) + "　　　　冻结库存："
                                        + DecimalUtil.getShowBigDecimal(model.freeze_qty);
                            }

                            String wmspack = "";
                            if (!StringUtil.isEmpty(model.subPackUnit) && model.subPackQty > 0) {
                                // Same whole-pack and remainder split as for bin rows. Here the
                                // suffix is appended after the frozen quantity, where the bin
                                // layout puts it before.
                                int multiple = DecimalUtil.divide(model.qty, model.subPackQty + "").intValue();
                                String count = DecimalUtil.subtract(new BigDecimal(model.qty),
                                        DecimalUtil.multiply(model.subPackQty + "", multiple + "")).stripTrailingZeros()
                                        .toPlainString();
                                wmspack = "    " + multiple + model.subPackUnit + "+" + count + "(" + model.subPackQty
                                        + "/" + model.subPackUnit + ")";
                                text += wmspack;
                            }

                            textTv.setText(text);
                            StringUtil.setSignedTxtSpan(textTv, 0, Color.parseColor("#FF3600"), 0, wmspack);
                        }
                        // In this layout the box is shown for any non-empty name that does not
                        // contain 暂存位, unless the merge-delivery owner check matches. No "-" is
                        // required, unlike bin rows.
                        if (StringUtil.isNotEmpty(model.name) && !model.name.contains("暂存位") && !(WmsConfig
                                .getInstance().getConfig().IsTPWMergeDelivery && TextUtils
                                .equals(AppConfig.getMapVal("owner_co_id"),
                                        WmsConfig.getInstance().getConfig().AllCoId))) {
                            checkBox.setVisibility(View.VISIBLE);
                        }

                        // Only TYPE_ID shows the quantity in the right-hand column as well.
                        if (mType == TYPE_ID) {
                            qtyTV.setVisibility(View.VISIBLE);
                            qtyTV.setText(DecimalUtil.getShowBigDecimal(model.qty));
                        } else {
                            qtyTV.setVisibility(View.GONE);
                        }

                        if (mType == TYPE_BIN_PACK) {
                            // 数量为零且有仓位时显示删除图标
                            if (DecimalUtil.equalToZero(model.qty) && StringUtil.isNotEmpty(model.bin)) {
                                mIvDelete.setVisibility(View.VISIBLE);
                                mIvDelete.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (mListener != null) {
                                            mListener.onDelete(model);
                                        }
                                    }
                                });
                            } else {
                                mIvDelete.setVisibility(View.GONE);
                            }
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Optional. Without a listener, delete icon taps are ignored.
     */
    public void setOnActionListener(OnActionListener listener) {
        mListener = listener;
    }

    public interface OnActionListener {
        void onDelete(SkuLocationModel model);
    }

    /**
     * Only affects rows created after the call, because Holder reads the flag once, when the row
     * is first inflated.
     */
    public void setShowCheckBox(boolean showCheckBox) {
        this.showCheckBox = showCheckBox;
    }
}
