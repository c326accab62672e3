/*
 * Shows the SkuLocationModel rows that ErpSearchActivity passes to changeData, using two layouts
 * split by the index argument. Rows before index show the name, optional batch, production date
 * and end date, and the quantity with a sub-pack breakdown. Later rows show either the created
 * text with a highlighted tail, a box or bin description, or an empty row. Each checkbox carries
 * its row position as a tag and sends clicks to onClick, which writes isChecked back into
 * modelList and updates selectedModel. Nothing is shown until changeData sets modelList.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.model.base.WMSSettingModel;
import com.tortarel.JustErp.lib.logic.model.wms.SkuLocationModel;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;

/**
 * Also serves as the single click listener for every row checkbox.
 */
public class ErpSearchAdapter extends BaseAdapter implements
        android.view.View.OnClickListener {
    /**
     * Used for image loading, the mSp setting lookup and the end date calculation.
     */
    public ErpSearchActivity activity;
    private LayoutInflater inflater;
    public ArrayList<SkuLocationModel> modelList;
    /**
     * Rows with position below this value use the first layout in bindView, and all later rows use
     * the other branches.
     */
    private int index = 0;
    /**
     * The row of the previous click, or -1 when there has been none since the last changeData, so
     * the next click can uncheck it in the model.
     */
    private int lastCheckIndex = -1;
    /**
     * Points at the row whose checkbox was just clicked into the checked state, and is reset to
     * null when that click unchecks it.
     */
    public SkuLocationModel selectedModel = null;
    public boolean showPic = false;//是否显示商品图片
    /**
     * Picks the image source in bindView, where 3 loads from the pic URL and 2 loads by skuId.
     * When it is 2, rows with a null name still go to the full layout instead of the blank one.
     */
    public int mType = 0;
    /**
     * Fetched once, when the adapter is created.
     */
    WMSSettingModel wmsSettingModel = WmsConfig.getInstance().getConfig();
    public boolean showCheckBox = true; //是否显示CombBox
    /**
     * Supplies ShelfLife for the end date line. While it is null, no end date is shown.
     */
    private SkuInfo skuInfo;// 保质期截止日期

    public ErpSearchAdapter(ErpSearchActivity activity) {
        super();
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Resetting lastCheckIndex means the first click after a reload unchecks nothing else. The
     * isChecked flags in the new list are shown as given.
     */
    public void changeData(SkuInfo skuInfo, int index,
                           ArrayList<SkuLocationModel> modelList) {
        this.skuInfo = skuInfo;
        this.modelList = modelList;
        this.index = index;
        lastCheckIndex = -1;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // With no list set, the list has no rows, so bindView never runs against a null modelList.
        if (modelList != null)
            return modelList.size();
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the model, so callers read modelList directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the three child views of a recycled row so bindView does not look them up again.
     */
    class Holder {
        public TextView textTv;
        public CheckBox checkBox;
        public ImageView skuImg;

        public Holder(View convertView) {
            super();
            textTv = (TextView) convertView.findViewById(R.id.tv_text);
            checkBox = (CheckBox) convertView.findViewById(R.id.box);
            skuImg = (ImageView) convertView
                    .findViewById(R.id.item_skulist_iv);

            // All rows share one listener, and the tag set in bindView tells onClick which row was
            // clicked.
            checkBox.setOnClickListener(ErpSearchAdapter.this);
            // showCheckBox is read only here, so setShowCheckBox changes only rows inflated after
            // the call.
            if (showCheckBox) {
                ViewUtil.setLeftBtnImg(checkBox, 20);
            } else {
                checkBox.setCompoundDrawables(null, null, null, null);
            }
        }

        public void bindView(int position) {
            // Rows are recycled, so the checkbox is hidden first and each branch shows it again
            // when needed. The no-name branch below leaves it hidden.
            checkBox.setVisibility(View.GONE);
            checkBox.setTag(position);
            SkuLocationModel currModel = modelList.get(position);
            checkBox.setChecked(currModel.isChecked);
            // Rows in this branch never show an image.
            if (position < index) {
                skuImg.setVisibility(View.GONE);
                String unitStr = "";
                // Example: qty "25", subPackQty 10 and subPackUnit "箱" give 25/10 = 2 and 25%10 =
                // 5, so unitStr is "    2箱+5(10/箱)".
                if (!StringUtil.isEmpty(currModel.subPackUnit) && currModel.subPackQty > 0) {
                    int maxUnitQty = StringUtil.toInt(currModel.qty) / (currModel.subPackQty == 0 ? 1 : currModel.subPackQty);
                    int leavePackQty = StringUtil.toInt(currModel.qty) % (currModel.subPackQty == 0 ? 1 : currModel.subPackQty);
                    unitStr = "    " + maxUnitQty + currModel.subPackUnit + "+" +
                            leavePackQty + "(" + currModel.subPackQty + "/" + currModel.subPackUnit + ")";
                }

                String nameStr = "\t" + StringUtil.nullToEmpty(currModel.name);
                // Batch lines need both fields non-null, and each line is added only when its own
                // field is non-empty. The end date also needs skuInfo and the ENDDATE_PRODUCTDATE
                // setting.
                if (wmsSettingModel.EnableProducedBatch && currModel.batchid != null
                        && currModel.produced_date != null) {
                    if (!StringUtil.isEmpty(currModel.batchid)) {
                        nameStr += "\n\t生产批次号：" + currModel.batchid;
                    }
                    if (!StringUtil.isEmpty(currModel.produced_date)) {
                        nameStr += "\n\t生产日期：" + currModel.produced_date;
                        if (skuInfo != null && activity.mSp.getJustSettingBoolean("ENDDATE_PRODUCTDATE", false)) {//保质期开启状态
                            nameStr += "\n\t截止日期：" + activity.getEndDate(skuInfo.ShelfLife, currModel.produced_date);// 添加截止日期
                        }
                    }
                }
                nameStr += "\n\t数量：" + currModel.qty + unitStr;

                textTv.setText(nameStr);
                // Passed unitStr even when it is empty because the row has no sub-pack breakdown.
                StringUtil.setSignedTxtSpan(textTv, 0, Color.parseColor("#FF3600"), 0, unitStr);

                // Rows whose name contains 暂存位 keep the checkbox hidden, so they cannot be
                // selected.
                if (!StringUtil.nullToEmpty(currModel.name).contains("暂存位"))
                    checkBox.setVisibility(View.VISIBLE);
            } else if (mType != 2 && currModel.name == null) {
                // Blank row with no checkbox, so a null name can never be selected.
                textTv.setText("");
                skuImg.setVisibility(View.GONE);
            } else {
                //是否显示图片
                if (showPic) {
                    // For mType values other than 2 and 3, the image view is made visible but no
                    // image is loaded here.
                    skuImg.setVisibility(View.VISIBLE);
                    // 根据图片来源的不同，调用不同的加载方法
                    if (mType == 3) {
                        if (!StringUtil.isEmpty(currModel.pic)) {
                            activity.gotoShowImgActUrl(currModel.pic, skuImg, true);
                        } else {
                            skuImg.setImageResource(com.tortarel.JustErp.lib.logic.R.drawable.erp_msg_logo);
                        }
                    } else if (mType == 2) {
                        activity.gotoShowImgAct(currModel.skuId, skuImg, true);
                    }
                } else {
                    skuImg.setVisibility(View.GONE);
                }
                // A non-empty skuId takes priority over the box and bin text below.
                if (!StringUtil.isEmpty(currModel.skuId)) {
                    textTv.setText(currModel.created);
                    // The model's index is the start offset of the highlighted tail, and it must
                    // not exceed the length of created. For example, created "ABC123" with index 3
                    // highlights "123", and an index of 0 highlights nothing.
                    if (currModel.index > 0) {
                        String result = currModel.created.substring(currModel.index, currModel.created.length());
                        StringUtil.setSignedTxtSpan(textTv, 0, Color.parseColor("#FF3600"), 0, result);
                    }
                    checkBox.setVisibility(View.VISIBLE);
                } else {
                    String nameStr;
                    // 简化装箱时，Pack 类型且有仓位的显示为存货类型
                    if (wmsSettingModel.WmsSimplifyPack && currModel.binType != null
                            && currModel.binType.equals("Pack") && !StringUtil.isEmpty(currModel.bin)) {
                        nameStr = "【存货类型】";
                    } else {
                        // Shown as 箱号 unless the simplified-pack case above replaces it.
                        nameStr = "\t箱号：" + currModel.name;
                    }

                    /* 是否开启生产批次效期 */
                    if (wmsSettingModel.EnableProducedBatch) {
                        if (currModel.batchid != null && currModel.produced_date != null) {
                            if (!StringUtil.isEmpty(currModel.batchid)) {
                                nameStr += "\n\t生产批次号：" + currModel.batchid;
                            }
                            if (!StringUtil.isEmpty(currModel.produced_date)) {
                                nameStr += "\n\t生产日期：" + currModel.produced_date;
                                if (skuInfo != null && activity.mSp.getJustSettingBoolean("ENDDATE_PRODUCTDATE", false)) {
                                    nameStr += "\n\t截止日期：" + activity.getEndDate(skuInfo.ShelfLife, currModel.produced_date);// 添加截止日期
                                }
                            }
                        }
                    }
                    // The bin line is skipped when bin is empty, while quantity is always shown.
                    if (!StringUtil.isEmpty(currModel.bin))
                        nameStr += "\n\t仓位：" + StringUtil.nullToEmpty(currModel.bin);
                    nameStr += "\n\t数量：" + currModel.qty;
                    String unitStr = "";
                    // Same breakdown as the first branch, but appended after the quantity line
                    // here.
                    if (!StringUtil.isEmpty(currModel.subPackUnit) && currModel.subPackQty > 0) {
                        int maxUnitQty = StringUtil.toInt(currModel.qty) / (currModel.subPackQty == 0 ? 1 : currModel.subPackQty);
                        int leavePackQty = StringUtil.toInt(currModel.qty) % (currModel.subPackQty == 0 ? 1 : currModel.subPackQty);
                        unitStr ="    " + maxUnitQty + currModel.subPackUnit + "+" +
                                leavePackQty + "(" + currModel.subPackQty + "/" + currModel.subPackUnit + ")";
                        nameStr +=unitStr;
                    }
                    textTv.setText(nameStr);
                    StringUtil.setSignedTxtSpan(textTv, 0, Color.parseColor("#FF3600"), 0, unitStr);

                    // Unlike the first branch, every row here is selectable whatever its name.
                    checkBox.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Recycled rows keep their Holder in the view tag, and bindView resets every field each time,
     * so no state from the previous position remains.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_search, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.bindView(position);
        return convertView;
    }

    @Override
    public void onClick(View view) {
        // The tag holds the position written by bindView for the row currently using this view.
        int checkIndex = (Integer) view.getTag();
        CheckBox currBox = (CheckBox) view;
        SkuLocationModel model = modelList.get(checkIndex);
        // Storing the state in the model lets a recycled row show it correctly when it is bound
        // again.
        model.isChecked = currBox.isChecked();
        // Clicking a different row clears the previously clicked one and redraws the list so its
        // box unchecks. Clicking the same row twice only toggles it.
        if (lastCheckIndex >= 0 && lastCheckIndex != checkIndex) {
            modelList.get(lastCheckIndex).isChecked = false;
            notifyDataSetChanged();
        }
        lastCheckIndex = checkIndex;
        // selectedModel follows only the box just clicked, so unchecking it leaves nothing
        // selected.
        if (currBox.isChecked()) {
            selectedModel = modelList.get(checkIndex);
        } else {
            selectedModel = null;
        }
    }

    /**
     * Existing holders keep the drawable they were built with.
     */
    public void setShowCheckBox(boolean isShow) {
        this.showCheckBox = isShow;
    }
}
