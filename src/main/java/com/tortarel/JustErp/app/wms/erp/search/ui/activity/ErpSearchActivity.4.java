package com.tortarel.JustErp.app.wms.erp.search.ui.activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.customview.ScanEditText;
import com.tortarel.JustErp.app.wms.erp.search.adapter.ErpSearchAdapter;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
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
import java.util.ArrayList;
import java.util.List;

/**
 * Search screen that looks up an item, a pack or bin, or an order, depending on mType, and shows
 * the result in searchInfoText and the list.
 */
public class ErpSearchActivity extends ErpBaseActivity implements View.OnClickListener, OnRefreshLoadMoreListener, ErpSearchAdapter.OnActionListener {

    protected ScanEditText searchEdit;
    private FixedTextView searchInfoText;

    private FixedTextView searchTitle;

    private FixedTextView search_stock_text;

    private ImageView skuImg;

    private ListView mListView;
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRvNullBin;

    private View mPickAreaLayout;

    /**
     * Search mode: 1 shows an item title, 2 treats the input as a pack or a bin, and 3 posts a
     * FindOrder query.
     */
    protected int mType = 1;
    /**
     * Index into mConditionValues, so it must stay between 0 and 2.
     */
    private int mOrderCondition = 0;

    /**
     * Start time of the running search in milliseconds. Each exit path reports the elapsed cost
     * once and then resets this to 0, so a later check skips a second report.
     */
    private long cpPackTs;

    private String[] mConditionValues = {"l_id", "o_id", "io_id"};

    protected ErpSearchAdapter mAdapter;
    //可用库存标注文本
    private ArrayList<String> subStrArray = new ArrayList<>();

    //查询包装
    private void searchPack() {
        // Runs one search: it checks the input, builds the action and payload for the current
        // mode, posts to Combine.aspx and renders the reply.
        String text = searchEdit.getText().toString();
        hideInputSoft(searchEdit);
        text = text.trim();
        String action = "";
        String postString = "";

        // Empty or blank input sends no request and leaves cpPackTs unchanged, so no cost is
        // reported.
        if (StringUtil.isEmpty(text)) {
            searchInfoText.setText("");
            showToast("查询信息不能为空！");
            setFouct();
            return;
        } else {
            cpPackTs = System.currentTimeMillis();
        }
        // With _SkuSnActivated the input is normalised first; the result becomes both the title
        // key and the posted value.
        if (_SkuSnActivated) {
            text = Utility.formatSkuSn(text);
            postString = text;
        }

        // In mode 2, input that Utility.isBin rejects is sent as a pack id through
        // LoadPackInfoJson. Bin input and the other modes fall back to Look.
        if (mType == 2 && !Utility.isBin(text)) {
            text = formatPackId(text);
            action = "LoadPackInfoJson";
            JSONObject json = new JSONObject();
            json.put("packId", formatPackId(text));
            json.put("isNotCheckWarehouse", true);
            postString = json.toJSONString();
        } else {
            action = "Look";
        }

        // Mode 3 overrides the action and payload chosen above. The JSON text also becomes
        // searchKey, so error messages show the JSON.
        if (mType == 3) {
            JSONObject json = new JSONObject();
            json.put("scanText", text);
            json.put("condition", mConditionValues[mOrderCondition]);
            text = json.toJSONString();
            action = "FindOrder";
            postString = text;
        }
        searchEdit.clearFocus();
        List<Object> postData = new ArrayList<Object>();
        postData.add(postString);

        searchInfoText.setText("");
        searchTitle.setText("");
        search_stock_text.setText("");
        // The callback uses this copy because text is reassigned above.
        final String searchKey = text;

        JustRequestUtil.post(this, "/app/wms/Combine.aspx", action, postData, new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String msg) {
                // A successful reply hides the empty-bin list and the pick area, shows the result
                // list, and clears the previous selection.
                mRvNullBin.setVisibility(View.GONE);
                mPickAreaLayout.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                mRefreshLayout.setVisibility(View.VISIBLE);
                searchEdit.setText("");
                mAdapter.selectedModel = null;
                try {
                    StringBuffer info = new StringBuffer();
                    boolean isJsonObject = false;
                    // 若为商品查询
                    if (mType == 1) {
                        searchTitle.setText("查询商品【" + searchKey + "】信息");
                    } else if (mType == 2) {
                        // The reply is parsed as a single object only in mode 2 when the key has
                        // no '-'. Every other case, including modes 1 and 3, is parsed as a JSON
                        // array.
                        if (searchKey.split("-").length <= 1) {
                            isJsonObject = true;
                            searchTitle.setText("查询箱【" + searchKey + "】信息");
                        } else {
                            searchTitle.setText("查询仓位【" + searchKey + "】信息");
                        }
                    }
                    skuImg.setVisibility(View.GONE);
                    // If data is null this throws, and the outer catch shows the failure.
                    final String result = data.toString();
                    if (StringUtil.isEmpty(result)) {
                        DialogJst.showError(mBaseActivity, searchKey + "查询失败：无返回信息！", 3);
                        setFouct();
                        // This check runs on every early return so the cost is reported only once.
                        if (cpPackTs > 0) {
                            UMengEvent.searchPackCost(System.currentTimeMillis() - cpPackTs);
                            cpPackTs = 0;
                        }
                        return;
                    }
                    // 查询为单个结果
                    if (isJsonObject) {
                        JSONObject object = JSONObject.parseObject(result);
                        if(object.isEmpty()){
                            DialogJst.showError(mBaseActivity, searchKey + "查询结果：无返回信息！", 1);
                            setFouct();
                            if (cpPackTs > 0) {
                                UMengEvent.searchPackCost(System.currentTimeMillis() - cpPackTs);
                                cpPackTs = 0;
                            }
                            return;
                        }
                        //显示货主
                        if (WmsConfig.getInstance().getConfig().IsTPWMergeDelivery && TextUtils.equals(AppConfig.getMapVal("owner_co_id"), WmsConfig.getInstance().getConfig().AllCoId)) {
                            info.append("货主:" + object.getString("coidName") + "\r\n");
                        }

                        info.append("所在位置:" + object.getString("position") + "\r\n");
                        // Header batch lines need EnableProducedBatch and a non-empty field, and
                        // are skipped when several batches per bin are allowed.
                        if (!isAllowMultipleBatchByBin()) {
                            if (_WMSSetting.EnableProducedBatch && object.containsKey("batch_id") && !StringUtil.isEmpty(object.getString("batch_id"))) {
                                info.append("生产批次号：" + object.getString("batch_id") + "\n");
                            }
                            if (_WMSSetting.EnableProducedBatch && object.containsKey("produced_date") && !StringUtil.isEmpty(object.getString("produced_date"))) {
                                info.append("生产日期：" + object.getString("produced_date") + "\n");
                            }
                            if (_WMSSetting.EnableProducedBatch && object.containsKey("expiration_date") && !StringUtil.isEmpty(object.getString("expiration_date"))) {
                                info.append("有效期至：" + object.getString("expiration_date") + "\n");
                            }
                        }

                        // Cleared for each pack result so highlight strings from an earlier search
                        // are not applied again.
                        subStrArray.clear();
                        JSONObject skupacklist = null;
                        if (object.containsKey("SkuPackList")) skupacklist = object.getJSONObject("SkuPackList");
                        JSONArray array = object.getJSONArray("pack_items");
                        StringBuilder sb = new StringBuilder();
                        int qty = 0;
                        for (int i = 0; i < array.size(); i++) {
                            JSONObject entity = array.getJSONObject(i);
                            sb.append("\n\n商品名称:" + ((StringUtil.isEmpty(entity.getString("name"))) ? "" : entity.getString("name")) + "\r\n");

                            sb.append("商品编码:" + ((StringUtil.isEmpty(entity.getString("sku_id"))) ? "" : entity.getString("sku_id")) + "\r\n");
                            sb.append("商品款号:" + ((StringUtil.isEmpty(entity.getString("i_id"))) ? "" : entity.getString("i_id")) + "\r\n");
                            sb.append("颜色规格:" + (StringUtil.isEmpty(entity.getString("properties_value")) ? "" : entity.getString("properties_value")) + "\r\n");
                            String subQtyStr = "商品数量:" + DecimalUtil.getShowBigDecimal(entity.getString("qty"));
                            if (_WMSSetting.EnableProducedBatch && skupacklist != null) {
                                String subStr = getSubPackStr(skupacklist, entity.getString("sku_id"), entity.getInteger("qty"));
                                subStrArray.add(subStr);
                                subQtyStr += subStr;
                            }
                            if (!StringUtil.isEmpty(entity.getString("freeze_qty")) && !DecimalUtil.equalToZero(entity.getString("freeze_qty"))&& WmsConfig.getInstance().getConfig().IsOpenWmsPackFreeze) {
                                sb.append(subQtyStr + "　　　　冻结库存:"
                                        + DecimalUtil.getShowBigDecimal(entity.getString("freeze_qty")) + "\r\n");
                            } else {
                                sb.append(subQtyStr + "\r\n");
                            }
                            // getIntValue counts a missing qty as 0. For example, items with qty 3
                            // and 2 give "箱内库存:5".
                            qty += entity.getIntValue("qty");
                        }
                        try {
                            info.append("箱内库存:" + qty + "\r\n");
                            // The item-list header is added only when the total is above 0.
                            if (qty > 0) {
                                info.append("箱内商品信息:\r\n");
                            }
                            ArrayList<SkuLocationModel> list = new ArrayList<SkuLocationModel>();
                            if (array != null) {
                                for (int i = 0; i < array.size(); i++) {
                                    JSONObject entity = array.getJSONObject(i);
                                    final String name = ((StringUtil.isEmpty(entity.getString("name"))) ? "" : entity.getString("name"));
                                    final String code = entity.getString("sku_code");//国标码
                                    // The GB code line is added only in mode 2 and only when
                                    // sku_code is non-empty.
                                    String sku_code = (mType == 2 && !StringUtil.isEmpty(code)) ? "<br>国标码：" + code : "";
                                    String qtyStr = "";
                                    if (!StringUtil.isEmpty(entity.getString("freeze_qty")) && !DecimalUtil.equalToZero(entity.getString("freeze_qty"))&& WmsConfig.getInstance().getConfig().IsOpenWmsPackFreeze) {
                                        qtyStr += "<br>商品数量：" + DecimalUtil.getShowBigDecimal(entity.getString("qty")) + "　　　　冻结库存:"
                                                + DecimalUtil.getShowBigDecimal(entity.getString("freeze_qty"));
                                    } else {
                                        qtyStr += "<br>商品数量：" + DecimalUtil.getShowBigDecimal(entity.getString("qty"));
                                    }

                                    // Rows use <br> breaks, while the header text in info uses
                                    // \r\n.
                                    final String text = "" + "商品名称：" + name
                                            + "<br>商品编号：" + entity.getString("sku_id") + sku_code
                                            + ((entity.getString("i_id") == null) ? "" : "<br>商品款号：" + entity.getString("i_id"))
                                            + "<br>颜色规格：" + ((StringUtil.isEmpty(entity.getString("properties_value"))) ? "" : entity.getString("properties_value")) + qtyStr;
                                    //生产批次
                                    String batchText = text;
                                    if (isProducedBatchByDefaultPack()) {
                                        String pb_id = "";
                                        if (StringUtil.isNotEmpty(entity.getString("pb_id"))) {
                                            pb_id = entity.getString("pb_id");
                                        }
                                        String supplier_name = "";
                                        if (StringUtil.isNotEmpty(entity.getString("supplier_name"))) {
                                            supplier_name = entity.getString("supplier_name");
                                        }
                                        String pb_date = "";
                                        // Only the part before the first space is kept, so a "date
                                        // time" value shows just the date.
                                        if (StringUtil.isNotEmpty(entity.getString("pb_date")) && entity.getString("pb_date").contains(" ")) {
                                            String pb_date1 = entity.getString("pb_date");
                                            pb_date = pb_date1.substring(0, pb_date1.indexOf(" "));
                                        } else {
                                            pb_date = entity.getString("pb_date");
                                        }
                                        // A null date becomes "" here; otherwise string
                                        // concatenation would print "null".
                                        if (StringUtil.isNotEmpty(pb_date)) {
                                        } else {
                                            pb_date = "";
                                        }
                                        String expiration_date = "";
                                        if (StringUtil.isNotEmpty(entity.getString("expiration_date")) && entity.getString("expiration_date").contains(" ")) {
                                            String expiration_date1 = entity.getString("expiration_date");
                                            expiration_date = expiration_date1.substring(0, expiration_date1.indexOf(" "));
                                        } else {
                                            expiration_date = entity.getString("expiration_date");
                                        }
                                        if (StringUtil.isNotEmpty(expiration_date)) {
                                        } else {
                                            expiration_date = "";
                                        }

                                        batchText = batchText
                                                + "<br>生产批次号：" + pb_id
                                                + "<br>生产日期：" + pb_date
                                                + "<br>有效期至：" + expiration_date
                                                + "<br>供应商：" + supplier_name;
                                    }
                                    final SkuLocationModel model = new SkuLocationModel();
                                    // Each row stores the searched pack key as name, leaves bin
                                    // and pic empty, and carries its display text in created.
                                    model.name = searchKey;
                                    model.skuId = entity.getString("sku_id");
                                    model.qty = DecimalUtil.getShowBigDecimal(entity.getString("qty"));
                                    model.bin = "";
                                    model.pic = "";
                                    model.created = batchText;
                                    // These fields are set only when the key exists, so otherwise
                                    // the model keeps its own defaults.
                                    if (entity.containsKey("pb_id")) {
                                        model.batchid = entity.getString("pb_id");
                                    }
                                    if (entity.containsKey("pb_date")) {
                                        model.produced_date = StringUtil.getBatchDate(entity.getString("pb_date"));
                                    }
                                    if (entity.containsKey("expiration_date")) {
                                        //有效期至
                                        model.expiration_date = StringUtil.getBatchDate(entity.getString("expiration_date"));
                                    }
                                    if (entity.containsKey("supplier_name")) {
                                        model.supplierName= entity.getString("supplier_name");
                                    }
                                    if (WmsConfig.getInstance().getConfig().IsTPWMergeDelivery && TextUtils.equals(AppConfig.getMapVal("owner_co_id"), WmsConfig.getInstance().getConfig().AllCoId)) {
                                        model.coid = StringUtil.getString(object, "coid", "");
                                        model.coidName = StringUtil.getString(object, "coidName", "");
                                    }
                                    list.add(model);
                                }
                            }
                            // Dividers are shown only when there are rows, so an empty list draws
                            // no line.
                            if (list.size() > 0) {
                                mListView.setDividerHeight(1);
                            } else{
                                mListView.setDividerHeight(0);
                            }

                            // The cost is reported before the list is filled. Because cpPackTs is
                            // then 0, the check after setEndInfo does not report again.
                            if (cpPackTs > 0) {
                                UMengEvent.searchPackCost(System.currentTimeMillis() - cpPackTs);
                                cpPackTs = 0;
                            }
                            mAdapter.changeData(null, 0, list);
                        } catch (Exception e) {
                            stopLoading();
                            DialogJst.showError(mBaseActivity, searchKey + "查询失败：" + e.getMessage(), 4);
                            e.printStackTrace();
                            setFouct();
                            searchEdit.setText("");
                            return;
                        }
                    } else {
                        // 返回结果为数组
                        JSONArray array = JSONArray.parseArray(result);
                        // An empty array counts as no result and shows an error instead of an
                        // empty info box.
                        if(array.isEmpty()){
                            DialogJst.showError(mBaseActivity, searchKey + "查询结果：无返回信息！", 3);
                            setFouct();
                            if (cpPackTs > 0) {
                                UMengEvent.searchPackCost(System.currentTimeMillis() - cpPackTs);
                                cpPackTs = 0;
                            }
                            return;
                        }
                        // Each array element becomes one line of the info text, and the image
                        // lookup then runs for searchKey.
                        for (int i = 0; i < array.size(); i++) {
                            info.append(array.getString(i) + "\r\n");
                        }
                        gotoShowImgAct(searchKey, skuImg, true);
                    }
                    stopLoading();
                    searchInfoText.setText(info);
                    // The info view is hidden when no lines were added.
                    searchInfoText.setVisibility(StringUtil.isEmpty(info.toString()) ? View.GONE : View.VISIBLE);

                    // The sub-pack strings collected above are drawn in #FF3600 inside the info
                    // text.
                    if (!subStrArray.isEmpty()) {
                        String[] strs = new String[subStrArray.size()];
                        strs = subStrArray.toArray(strs);
                        StringUtil.setSignedTxtSpan(searchInfoText, 0, Color.parseColor("#FF3600"), 0, strs);
                    }
                    setEndInfo("查询成功");
                    setFouct();
                    SoundUtil.getInstance().playEnd();
                    if (cpPackTs > 0) {
                        UMengEvent.searchPackCost(System.currentTimeMillis() - cpPackTs);
                        cpPackTs = 0;
                    }
                } catch (Exception e) {
                    stopLoading();
                    DialogJst.showError(mBaseActivity, searchKey + "查询失败：" + e.getMessage(), 4);
                    e.printStackTrace();
                    setFouct();
                    searchEdit.setText("");
                }
            }

            @Override
            public void onFailure(int status, String msg) {
                stopLoading();
                searchEdit.setText("");
                DialogJst.showError(mBaseActivity, msg, 3, searchEdit);
                if (cpPackTs > 0) {
                    UMengEvent.searchPackCost(System.currentTimeMillis() - cpPackTs);
                    cpPackTs = 0;
                }
            }
        });
    }


}
