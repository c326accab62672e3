/*
 * Shows the SKUs of a pick wave in a list, merging the SKU models passed in the starting Intent
 * with the rows the server returns from LoadWaveSkus for the wave id. Each server row overwrites
 * the fields of the model with the same SKU id, or becomes a new model, and matched models are
 * swapped toward the server's order before the adapter is built. The list then scrolls to the row
 * whose SKU id equals the one from the Intent and whose bin is empty. The search field only reacts
 * to Enter by keeping focus on itself.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.adapter.BatchCommodityAdapter;
import com.tortarel.JustErp.app.wms.model.RuquestParameten;
import com.tortarel.JustErp.app.wms.model.picksku.SkuListModel;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ErpBatchCommodityInfoActivity extends ErpBaseActivity {

    private EditText searchEdit;
    private RecyclerView mRvData;
    private List<SkuListModel> skuListModel;
    private BatchCommodityAdapter adapter;
    /**
     * Both are empty strings when the Intent carries no value.
     */
    private String waveId;
    private String skuId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_batch_commodity_info);
        initView();
        initListener();
        initData();
    }

    private void initView() {
        setTitle("批次商品信息");
        searchEdit = (EditText) findViewById(R.id.sku_search_edit);
        addEditChangTextListener(searchEdit);

        mRvData = (RecyclerView) findViewById(R.id.rv_data);
        mRvData.setLayoutManager(new LinearLayoutManager(ErpBatchCommodityInfoActivity.this, LinearLayoutManager.VERTICAL, false));
    }

    private void initListener() {
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isKeyEnter(actionId, event)) {
                    String skuTxt = Utility.formatSkuEx(searchEdit);
                    StringUtil.isEmpty(skuTxt);
                    // Focus is kept on the search field so the next scan lands there.
                    searchEdit.requestFocus();
                    searchEdit.setFocusable(true);
                    searchEdit.setFocusableInTouchMode(true);
                }
                return true;
            }
        });
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        // May be null when the extra is absent; the response handler then starts from an empty
        // list.
        skuListModel = (List<SkuListModel>) bundle.getSerializable("skuListModel");
        waveId = StringUtil.isEmpty(bundle.getString("waveId")) ? "" : bundle.getString("waveId");
        skuId = StringUtil.isEmpty(bundle.getString("skuId")) ? "" : bundle.getString("skuId");
        //请求接口
        List<Object> ls = new ArrayList<Object>();
        RuquestParameten mRuquestParameten = new RuquestParameten();
        mRuquestParameten.setWaveId(waveId.trim());
        // The request body is the parameter object serialized with only the trimmed wave id.
        ls.add(JSONObject.toJSONString(mRuquestParameten));
        post("/app/wms/wave/pickwave.aspx", "LoadWaveSkus", ls, new Handler() {
            // region Handler
            @Override
            public void handleMessage(Message msg) {
                AjaxInfo aj = (AjaxInfo) msg.obj;
                if (aj.IsSuccess) {
                    JSONObject obj = (JSONObject) aj.Obj;
                    // A success without an object leaves the screen without an adapter.
                    if (obj == null) return;
                    JSONArray GetWaveSkuInfos = obj.getJSONArray("WaveSkuInfos");
                    if (skuListModel == null) {
                        skuListModel = new ArrayList<>();
                    }
                    // Index of the last server row with an empty bin and the Intent's SKU id; it
                    // stays 0 if none matches, so rows 0 to 4 with row 3 matching scroll to 3.
                    int position = 0;
                    for (int i = 0; i < GetWaveSkuInfos.size(); i++) {
                        boolean isHaveData = false;
                        JSONObject item = (JSONObject) GetWaveSkuInfos.get(i);
                        if (TextUtils.isEmpty(StringUtil.getString(item, "Bin", "")) && StringUtil.getString(item, "SkuId", "").equals(skuId)) {
                            position = i;
                        }
                        for (int j = 0; j < skuListModel.size(); j++) {
                            SkuListModel skuListModel_model = skuListModel.get(j);
                            // The server id is trimmed before comparing, the model id is not.
                            if (skuListModel_model.getSku_id().equals(item.getString("SkuId").trim())) {
                                skuListModel_model.setIId(StringUtil.getString(item, "IId", ""));
                                skuListModel_model.setSkuCode(StringUtil.getString(item, "SkuCode", ""));
                                skuListModel_model.setBin(StringUtil.getString(item, "Bin", ""));
                                skuListModel_model.setQty(StringUtil.getIntValue(item, "Qty", 0));
                                skuListModel_model.setProperties(StringUtil.getString(item, "Properties", ""));
                                skuListModel_model.setPickedQty(StringUtil.getIntValue(item, "PickedQty", 0));
                                skuListModel_model.setUrl(StringUtil.getString(item, "Url", ""));
                                skuListModel_model.setName(StringUtil.getString(item, "Name", ""));
                                isHaveData = true;
                                // Moves the matched model to the server's index; server row 0
                                // holding SKU B with the list A, B finds j as 1 and swaps to B, A.
                                // No swap happens when i is past the list end.
                                if (i < skuListModel.size()) {
                                    Collections.swap(skuListModel, i, j);
                                }
                                break;
                            }
                        }
                        // Rows the list did not hold are inserted at the server's index.
                        if (!isHaveData) {
                            SkuListModel skuListModel_model = new SkuListModel();
                            skuListModel_model.setSku_id(StringUtil.getString(item, "SkuId", ""));
                            skuListModel_model.setIId(StringUtil.getString(item, "IId", ""));
                            skuListModel_model.setSkuCode(StringUtil.getString(item, "SkuCode", ""));
                            skuListModel_model.setBin(StringUtil.getString(item, "Bin", ""));
                            skuListModel_model.setQty(StringUtil.getIntValue(item, "Qty", 0));
                            skuListModel_model.setProperties(StringUtil.getString(item, "Properties", ""));
                            skuListModel_model.setPickedQty(StringUtil.getIntValue(item, "PickedQty", 0));
                            skuListModel_model.setUrl(StringUtil.getString(item, "Url", ""));
                            skuListModel_model.setName(StringUtil.getString(item, "Name", ""));
                            // The index is clamped to the list size, so a list of 2 and a server
                            // index of 5 appends at 2.
                            skuListModel.add(Math.min(i, skuListModel.size()), skuListModel_model);
                        }
                    }

                    // The adapter receives the whole merged list, the wave's IsPickSeed flag and
                    // the SKU id from the Intent.
                    adapter = new BatchCommodityAdapter(ErpBatchCommodityInfoActivity.this, skuListModel, obj.getBoolean("IsPickSeed"), skuId);
                    mRvData.setAdapter(adapter);
                    mRvData.scrollToPosition(position);
                }
            }
            // endregion
        });
    }
}
