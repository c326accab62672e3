/*
 * Builds the list of unpicked goods from three JSON arrays passed in the extras: wave entries, SKU
 * details and orders. For each wave entry and each SKU id in it, every SKU detail with that sku_id
 * becomes one row. A row holds the detail fields, the bin, the matching order's idx and a count
 * taken from the wave's unique codes. The rows are handed to ErpQuickSaleSkuListAdapter once, at
 * the end.
 */
package com.tortarel.JustErp.app.wms.erp.p2d.ui;

import android.os.Bundle;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.p2d.adapter.ErpQuickSaleSkuListAdapter;
import com.tortarel.JustErp.app.wms.model.SkuInfoModel;
import com.tortarel.JustErp.app.wms.model.SkuSnListModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 未拣商品列表
 */
public class ErpQuickSalePickSkuInfoActivity extends ErpBaseActivity {
    private ListView lv_quick_sale_sku;
    private List<HashMap<String,String>> mList = new ArrayList<>();
    private ErpQuickSaleSkuListAdapter mAdapter;
    private SkuInfoModel mSkuInfoModel = new SkuInfoModel();
    /**
     * Empty by default, so a missing extra yields no rows rather than a parse.
     */
    private JSONArray mJSONArray = new JSONArray(),mWaveJSONArray = new JSONArray(),mOrderJSONArray = new JSONArray();
    private JSONObject mJSONObject = new JSONObject();
    private String mBin = "";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_quick_sale_skuinfo_list);
        initView();
        initData();
    }
    private void initView() {
        setTitle("未拣商品信息");
        lv_quick_sale_sku = (ListView) findViewById(R.id.lv_quick_sale_sku);
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        // Each extra is optional; an absent key keeps the empty default.
        if (bundle.containsKey("skuInfo")){
            mJSONArray = JSONArray.parseArray(bundle.getString("skuInfo"));
        }
        if (bundle.containsKey("waveInfo")){
            mWaveJSONArray = JSONArray.parseArray(bundle.getString("waveInfo"));
        }
        if (bundle.containsKey("orderInfo")){
            mOrderJSONArray = JSONArray.parseArray(bundle.getString("orderInfo"));
        }
        if (bundle.containsKey("bin")){
            mBin = bundle.getString("bin");
        }
        loadData();
    }

    private void loadData() {
        mList.clear();
        // Nested loops over waves, each wave's SKU ids and all SKU details. An id listed twice in
        // a wave, or a detail listed twice, gives duplicate rows.
        for (int i=0;i<mWaveJSONArray.size();i++){
            HashMap<String,String> map = new HashMap<>();
            mJSONObject = (JSONObject) mWaveJSONArray.get(i);
            SkuSnListModel skuSnListModel = JSONObject.toJavaObject(mJSONObject, SkuSnListModel.class);
            for (int j=0;j<skuSnListModel.getSkuList().size();j++){
                for (int k=0;k<mJSONArray.size();k++){
                    JSONObject obj = mJSONArray.getJSONObject(k);
                    if (obj.getString("sku_id").equals(skuSnListModel.getSkuList().get(j))){
                        map = new HashMap<>();
                        if (obj.containsKey("properties_value")){
                            map.put("properties_value",obj.getString("properties_value"));
                        }
                        if (obj.containsKey("name")){
                            map.put("name",obj.getString("name"));
                        }
                        if (obj.containsKey("pic")){
                            map.put("pic",obj.getString("pic"));
                        }
                        if (obj.containsKey("sku_id")){
                            map.put("sku_id",obj.getString("sku_id"));
                        }
                        map.put("bin",mBin);
                        // The idx comes from the order whose io_id equals the wave's order id. If
                        // several orders match, the last one wins; if none match, the row has no
                        // "idx" key.
                        for (int h=0;h<mOrderJSONArray.size();h++){
                            JSONObject jsonObject = (JSONObject) mOrderJSONArray.get(h);
                            if (jsonObject.getString("io_id").equals(skuSnListModel.getOrderId())){
                                map.put("idx",jsonObject.getString("idx"));
                            }
                        }
                        // Counts the wave's unique codes whose text contains this sku_id. Example:
                        // sku_id "A1" with codes ["A1-001","A1-002","B2-001"] gives qty "2".
                        int waveNum = 0;
                        for (int f=0;f<skuSnListModel.getSkuSnList().size();f++){
                            if (skuSnListModel.getSkuSnList().get(f).contains(obj.getString("sku_id"))){
                                waveNum++;
                            }
                        }
                        map.put("qty",String.valueOf(waveNum));
                        mList.add(map);
                    }
                }
            }
        }
        // A new adapter is built over the finished list on each load.
        mAdapter = new ErpQuickSaleSkuListAdapter(mBaseContext,mList);
        lv_quick_sale_sku.setAdapter(mAdapter);
    }
}
