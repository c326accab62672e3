package com.tortarel.JustErp.app.wms.erp.search.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.customview.ScanEditText;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuListActivity;
import com.tortarel.JustErp.app.wms.erp.search.adapter.ErpSearchAdapter;
import com.tortarel.JustErp.app.wms.model.BinMsgModel;
import com.tortarel.JustErp.app.wms.model.PackMsgModel;
import com.tortarel.JustErp.app.wms.model.SearchSkuByAll;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.wms.Sku;
import com.tortarel.JustErp.lib.logic.model.wms.SkuLocationModel;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.SoundUtil;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.style.view.FixedTextView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Search screen for bins, packs and goods. mType 1 searches goods, 2 searches bins or packs, and 7
 * is handled as a bin query.
 */
public class ErpSearchActivity extends ErpBaseActivity implements View.OnClickListener, OnRefreshLoadMoreListener, ErpSearchAdapter.OnActionListener {
    protected int mType = 1;//1 商品资料  2仓位资料
    public String packId = "";
    protected ScanEditText searchEdit;
    private FixedTextView searchTitle;
    private FixedTextView searchInfoText, search_stock_text;
    private ImageView skuImg;
    private TextView mSkuSearchKey;
    private ListView mListView;
    private View mPickAreaLayout;
    protected ErpSearchAdapter mAdapter;
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRvNullBin;
    private boolean isChooseSkuCode = false;
    private String cacheStr;
    String searchBin = "";

    private long cpBinTs, cpSkuTs;

    // 按仓位或箱号查询
    private void searchBinOrPack() {
        // Blank or whitespace-only input sends no request. Note that the text actually sent below
        // is not trimmed.
        if (StringUtil.isEmpty(searchEdit.getText().toString().trim())) {
            return;
        }
        cpBinTs = System.currentTimeMillis();
        String searchString = searchEdit.getText().toString();
        searchBin = searchString;
        List<Object> data = new ArrayList<Object>();
        String method;
        // Any input that is not a bin is treated as a pack id and normalised by formatPackId
        // before it is sent.
        if (!Utility.isBin(searchString)) {
            JSONObject jSONObject = new JSONObject();
            searchString = formatPackId(searchString);
            jSONObject.put("packId", searchString);
            jSONObject.put("isNotCheckWarehouse", true);
            data.add(jSONObject.toJSONString());
            method = "LoadPackInfoJson";
        } else {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("bin", searchString);
            jSONObject.put("isFullData", true);
            jSONObject.put("isPDASearch", true);
            data.add(jSONObject.toJSONString());
            method = "NewLookJson";
        }
        // Captured before the request because searchString may have been reformatted by
        // formatPackId and searchEdit is cleared on success. The bind link and every row model use
        // this value, not the live edit text.
        final String finalSearchValue = searchString;
        JustRequestUtil.post(ErpSearchActivity.this, "/app/wms/Combine.aspx", method, data, new RequestCallBack<BinMsgModel>() {
            @Override
            public void onSuccess(BinMsgModel binMsgModel, String msg) {
                mRvNullBin.setVisibility(View.GONE);
                mPickAreaLayout.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                mRefreshLayout.setVisibility(View.VISIBLE);
                searchInfoText.setText("");
                searchTitle.setText("");
                search_stock_text.setText("");
                skuImg.setVisibility(View.GONE);
                SpannableStringBuilder builder = new SpannableStringBuilder();
                if (mType == 1) {
                    mSkuSearchKey.setText(searchEdit.getText().toString());
                } else if (mType == 2) {
                    if (Utility.isBin(searchEdit.getText().toString())) {
                        builder.append("查询仓位【" + searchEdit.getText().toString() + "】信息");
                    } else {
                        builder.append("查询箱【" + searchEdit.getText().toString() + "】信息");
                    }
                } else if (mType == 7) {
                    builder.append("查询仓位【" + searchEdit.getText().toString() + "】信息");
                }
                boolean hasData;
                // The result counts as empty only when qtyInfo is null and both lists are null or
                // empty. The UI is still reset and rebuilt in that case.
                if (binMsgModel.qtyInfo == null && (binMsgModel.skuList == null || binMsgModel.skuList.isEmpty())
                        && (binMsgModel.packList == null || binMsgModel.packList.isEmpty())) {
                    showToast("未查到相关数据");
                    hasData = false;
                } else {
                    hasData = true;
                }
                // By precedence this is hasData && ((mType 2 with a bin) || mType 7) && not
                // all-company owner mode. So the link is shown only for bin lookups that returned
                // data.
                if (hasData && (mType == 2 && Utility.isBin(searchEdit.getText().toString()) || mType == 7)
                        && (!WmsConfig.getInstance().getConfig().IsTPWMergeDelivery
                        || !TextUtils.equals(AppConfig.getMapVal("owner_co_id"), WmsConfig.getInstance().getConfig().AllCoId))) {
                    // 可点击的“查询仓位绑定商品”链接
                    SpannableString bindLink = new SpannableString("查询仓位绑定商品");
                    // The span covers 0 to 8, which is exactly the eight characters of the link
                    // text. If the text changes, the end index must change with it or the
                    // clickable range will be wrong.
                    bindLink.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            Intent intent = new Intent(ErpSearchActivity.this, BinBindSkuListActivity.class);
                            intent.putExtra("bin", finalSearchValue);
                            startActivity(intent);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(getResources().getColor(R.color.blue_text));
                            ds.setUnderlineText(false);
                        }
                    }, 0, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.append("\n");
                    builder.append(bindLink);
                }
                if (binMsgModel.qtyInfo != null) {
                    // A null qty is shown as 0. In overflow bins, an extra blank line and the
                    // overflow attribute come before the total.
                    String totalQty = binMsgModel.qtyInfo.qty == null ? "0" : DecimalUtil.getShowBigDecimal(binMsgModel.qtyInfo.qty);
                    builder.append((binMsgModel.qtyInfo.packOverFlow ? "\n\n仓位属性：溢出" : "\n") + "\n库存总数：" + totalQty);
                    if (_PackActivated) {
                        builder.append("\n已装" + DecimalUtil.getShowBigDecimal(binMsgModel.qtyInfo.totalPackQty)
                                + "箱共" + DecimalUtil.getShowBigDecimal(binMsgModel.qtyInfo.totalPackSkuQty)
                                + "个；未装箱" + DecimalUtil.getShowBigDecimal(binMsgModel.qtyInfo.totalUnPackSkuQty) + "个");
                    }
                }
                SoundUtil.getInstance().playEnd();
                ArrayList<SkuLocationModel> list = new ArrayList<SkuLocationModel>();
                if (binMsgModel.skuList != null) {
                    for (Sku sku : binMsgModel.skuList) {
                        String name = StringUtil.isEmpty(sku.name) ? "" : sku.name;
                        // The owner prefix is added only in merged-delivery mode when the
                        // logged-in owner equals AllCoId. The same test gates coid and coidName
                        // below.
                        String owner = WmsConfig.getInstance().getConfig().IsTPWMergeDelivery
                                && TextUtils.equals(AppConfig.getMapVal("owner_co_id"), WmsConfig.getInstance().getConfig().AllCoId)
                                ? "货主：" + sku.coidName + "<br>" : "";
                        String skuCode = StringUtil.isEmpty(sku.sku_code) ? "" : "<br>国标码：" + sku.sku_code;
                        String text = owner + "商品名称：" + name + skuCode
                                + "<br>商品编号：" + (StringUtil.isEmpty(sku.skuId) ? "" : sku.skuId)
                                + "<br>商品款号：" + (StringUtil.isEmpty(sku.i_id) ? "" : sku.i_id)
                                + "<br>颜色规格：" + (StringUtil.isEmpty(sku.propertiesValue) ? "" : sku.propertiesValue)
                                + "<br>商品数量：" + DecimalUtil.getShowBigDecimal(sku.qty);
                        if (!StringUtil.isEmpty(sku.freeze_qty) && !DecimalUtil.equalToZero(sku.freeze_qty)
                                && WmsConfig.getInstance().getConfig().IsOpenWmsPackFreeze) {
                            text = text + "\u3000\u3000\u3000\u3000冻结库存：" + DecimalUtil.getShowBigDecimal(sku.freeze_qty);
                        }
                        if (!StringUtil.isEmpty(sku.batch_id)) {
                            text = text + "<br>生产批次号：" + sku.batch_id;
                        }
                        if (!StringUtil.isEmpty(sku.produced_date)) {
                            // Keeps only the part before the first space, so a "yyyy-MM-dd
                            // HH:mm:ss" value shows as "yyyy-MM-dd". A value without a space is
                            // shown as is.
                            text = text + "<br>生产日期：" + (sku.produced_date.contains(" ")
                                    ? sku.produced_date.substring(0, sku.produced_date.indexOf(" ")) : sku.produced_date);
                        }
                        if (!StringUtil.isEmpty(sku.expiration_date)) {
                            text = text + "<br>有效期至：" + (sku.expiration_date.contains(" ")
                                    ? sku.expiration_date.substring(0, sku.expiration_date.indexOf(" ")) : sku.expiration_date);
                        }
                        SkuLocationModel tmodel = new SkuLocationModel();
                        tmodel.name = finalSearchValue;
                        tmodel.skuId = sku.skuId;
                        tmodel.qty = sku.qty;
                        if (binMsgModel.qtyInfo != null) {
                            tmodel.bin_id = binMsgModel.qtyInfo.bin_id;
                            if (WmsConfig.getInstance().getConfig().WmsSimplifyPack) {
                                tmodel.binType = binMsgModel.qtyInfo.packType;
                            }
                        }
                        tmodel.bin = finalSearchValue;
                        // subPackQty > 0 keeps the divide below from dividing by zero. Rows
                        // without a unit or pack size get no box spec line.
                        if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack
                                && !StringUtil.isEmpty(sku.subPackUnit) && sku.subPackQty > 0) {
                            // 箱规：整箱数 + 零头
                            int boxCount = DecimalUtil.divide(sku.qty, "" + sku.subPackQty).intValue();
                            // intValue drops the fraction, so the remainder is the loose units.
                            // For example, qty 25 with subPackQty 12 gives 2 boxes and remainder
                            // 25 - 24 = 1, shown as "2箱+1(12/箱)" when the unit is 箱.
                            String remainder = DecimalUtil.subtract(new BigDecimal(sku.qty),
                                    DecimalUtil.multiply("" + sku.subPackQty, "" + boxCount)).stripTrailingZeros().toPlainString();
                            text = text + "<br>箱规：" + boxCount + sku.subPackUnit + "+" + remainder
                                    + "(" + sku.subPackQty + "/" + sku.subPackUnit + ")";
                            // index is set only when the box spec line is appended, and it counts
                            // that line. It must stay after the append.
                            tmodel.index = text.length();
                        }
                        if (WmsConfig.getInstance().getConfig().IsTPWMergeDelivery
                                && TextUtils.equals(AppConfig.getMapVal("owner_co_id"), WmsConfig.getInstance().getConfig().AllCoId)) {
                            tmodel.coid = sku.coid;
                            tmodel.coidName = sku.coidName;
                        }
                        tmodel.created = text;
                        tmodel.packItemId = sku.packItemId;
                        list.add(tmodel);
                    }
                }
                // Runs even when skuList is null, in which case the adapter gets an empty list and
                // the previous rows are cleared.
                mAdapter.changeData(binMsgModel.sku, 0, list);
                if (binMsgModel.packList != null) {
                    for (PackMsgModel pack : binMsgModel.packList) {
                        // A pack with a null skuList ends the loop, so none of the packs after it
                        // are added to the text.
                        if (pack.skuList == null) {
                            break;
                        }
                        builder.append("\n\n箱号：" + pack.packId);
                        if (_WMSSetting.EnableProducedBatch && pack.batchId != null && !StringUtil.isEmpty(pack.batchId)) {
                            builder.append("\n生产批次号：" + pack.batchId + "\n");
                        }
                        for (Sku sku : pack.skuList) {
                            String name = StringUtil.isEmpty(sku.name) ? "" : sku.name;
                            builder.append("\n\n商品名称：" + name
                                    + "\n商品编号：" + sku.skuId
                                    + (sku.i_id == null ? "" : "\n商品款号：" + sku.i_id)
                                    + "\n颜色规格：" + (StringUtil.isEmpty(sku.propertiesValue) ? "" : sku.propertiesValue)
                                    + "\n商品数量：" + (StringUtil.isEmpty(sku.qty) ? "" : DecimalUtil.getShowBigDecimal(sku.qty)));
                            if (!StringUtil.isEmpty(sku.freeze_qty) && !DecimalUtil.equalToZero(sku.freeze_qty)
                                    && WmsConfig.getInstance().getConfig().IsOpenWmsPackFreeze) {
                                builder.append("\u3000\u3000\u3000\u3000冻结库存：" + DecimalUtil.getShowBigDecimal(sku.freeze_qty));
                            }
                            // In pack rows, the produced and expiry dates appear only when a batch
                            // id is present. In the bin rows above, each date is shown
                            // independently.
                            if (StringUtil.isNotEmpty(sku.batch_id)) {
                                builder.append("\n生产批次号：" + sku.batch_id);
                                if (StringUtil.isNotEmpty(sku.produced_date)) {
                                    builder.append("\n生产日期：" + (sku.produced_date.contains(" ")
                                            ? sku.produced_date.substring(0, sku.produced_date.indexOf(" ")) : sku.produced_date));
                                }
                                if (StringUtil.isNotEmpty(sku.expiration_date)) {
                                    builder.append("\n有效期至：" + (sku.expiration_date.contains(" ")
                                            ? sku.expiration_date.substring(0, sku.expiration_date.indexOf(" ")) : sku.expiration_date));
                                }
                            }
                        }
                    }
                }
                searchTitle.setText(builder);
                // ClickableSpan receives taps only when the TextView has a LinkMovementMethod.
                // Without this, the bind link would render but do nothing.
                searchTitle.setMovementMethod(LinkMovementMethod.getInstance());
                // Every earlier read of searchEdit in this callback must stay above these two
                // lines. After setText("") those reads would see an empty string.
                cacheStr = searchEdit.getText().toString();
                searchEdit.setText("");
                // The previous selection belongs to the old rows, so it is dropped once new data
                // is loaded.
                mAdapter.selectedModel = null;
                // Resetting to 0 makes the cost report fire once per search, whether the request
                // succeeds or fails.
                if (cpBinTs > 0) {
                    UMengEvent.searchBinCost(System.currentTimeMillis() - cpBinTs);
                    cpBinTs = 0;
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                if (cpBinTs > 0) {
                    UMengEvent.searchBinCost(System.currentTimeMillis() - cpBinTs);
                    cpBinTs = 0;
                }
                DialogJst.showError(mBaseActivity, msg, 3);
            }
        });
    }

    // 全公司模式查询商品
    private void searchSkuByAll() {
        cpSkuTs = System.currentTimeMillis();
        String searchString = searchEdit.getText().toString();
        List<Object> data = new ArrayList<Object>();
        JSONObject jSONObject = new JSONObject();
        // skuid carries the id derived from the scan, while scanSkuId keeps the raw scanned text.
        String skuId = calcScanSkuId(searchString);
        jSONObject.put("skuid", skuId);
        jSONObject.put("scanSkuId", searchString);  //扫描的原始内容
        data.add(jSONObject.toJSONString());
        JustRequestUtil.post(ErpSearchActivity.this, "/app/wms/Combine.aspx", "GetSkuInfoForAllCompanyMode", data, new RequestCallBack<ArrayList<SearchSkuByAll>>() {
            @Override
            public void onSuccess(ArrayList<SearchSkuByAll> model, String msg) {
                // Any exception here, including a null model, is only printed, and the screen is
                // left as it was.
                try {
                    // Several matches open ErpSkuListActivity with request code 120 so the user
                    // can pick one. The edit box is then cleared for the next scan.
                    if (!model.isEmpty() && model.size() > 1) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("SearchSkuByAll", model);
                        intent.putExtras(bundle);
                        intent.setClass(ErpSearchActivity.this, ErpSkuListActivity.class);
                        startActivityForResult(intent, 120);
                        setFocusAndSetText(searchEdit, "");
                        if (cpSkuTs > 0) {
                            UMengEvent.searchSkuCost(System.currentTimeMillis() - cpSkuTs);
                            cpSkuTs = 0;
                        }
                    } else if (!model.isEmpty()) {
                        String skuId = model.get(0).skuId;
                        // A single match with an empty skuId does nothing: no message, no cost
                        // report.
                        if (!StringUtil.isEmpty(skuId)) {
                            // The edit text is set to the chosen skuId and formatted before the
                            // follow-up query runs for that company.
                            isChooseSkuCode = true;
                            searchEdit.setText(skuId);
                            Utility.formatSkuId(searchEdit);
                            searchSkuScanByAll(model.get(0).coid, model.get(0).coidName);
                        }
                    } else {
                        setFocusAndSetTextNoDelay(searchEdit, "");
                        DialogJst.showError(mBaseActivity, "商品不存在或商品编码不正确！", 3);
                        if (cpSkuTs > 0) {
                            UMengEvent.searchSkuCost(System.currentTimeMillis() - cpSkuTs);
                            cpSkuTs = 0;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int errorCode, String msg) {
                setFocusAndSetTextNoDelay(searchEdit, "");
                DialogJst.showError(mBaseActivity, msg, 3);
                if (cpSkuTs > 0) {
                    UMengEvent.searchSkuCost(System.currentTimeMillis() - cpSkuTs);
                    cpSkuTs = 0;
                }
            }
        });
    }

}
