/*
 * Builds the list of unpicked goods by joining three JSON arrays passed in the intent. These are
 * wave entries (each converted to a SkuSnListModel with an order id, a SKU list and a SKU-SN
 * list), SKU detail rows and order rows. For each wave entry and each SKU id in its list, every
 * SKU row with an equal sku_id becomes one display row. That row holds name, properties, picture,
 * sku id, the bin passed in, the order's idx and a counted quantity. The rows are collected in
 * mList and shown through a new ErpQuickSaleSkuListAdapter; an absent extra leaves its array empty
 * and so contributes no rows.
 */
package com.tortarel.JustErp.app.wms.erp.quicksale;

import android.os.Bundle;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.adapter.ErpQuickSaleSkuListAdapter;
import com.tortarel.JustErp.app.wms.model.SkuInfoModel;
import com.tortarel.JustErp.app.wms.model.SkuSnListModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 未拣商品信息
 */
public class ErpQuickSalePickSkuInfoActivity extends ErpBaseActivity {

    private ListView lv_quick_sale_sku;

    private ErpQuickSaleSkuListAdapter mAdapter;

    /**
     * One map of string fields per displayed row, filled by loadData and handed to the adapter; it
     * is cleared at the start of each load.
     */
    private List<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
    private SkuInfoModel mSkuInfoModel = new SkuInfoModel();
    /**未拣商品信息*/
    private JSONArray mJSONArray = new JSONArray();
    /**波次信息*/
    private JSONArray mWaveJSONArray = new JSONArray();
    /**订单信息*/
    private JSONArray mOrderJSONArray = new JSONArray();
    /**
     * Scratch slot for the wave entry being converted in the current pass of loadData.
     */
    private JSONObject mJSONObject = new JSONObject();

    /**
     * Bin code from the intent, copied into every row; it stays empty when the "bin" extra is
     * absent.
     */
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
        // getExtras must return a bundle. Each key is optional and replaces its empty default only
        // when present.
        Bundle bundle = getIntent().getExtras();
        if (bundle.containsKey("skuInfo")) {
            String jsonString = bundle.getString("skuInfo");
            mJSONArray = JSONArray.parseArray(jsonString);
        }
        if (bundle.containsKey("waveInfo")) {
            String jsonString = bundle.getString("waveInfo");
            mWaveJSONArray = JSONArray.parseArray(jsonString);
        }
        if (bundle.containsKey("orderInfo")) {
            String jsonString = bundle.getString("orderInfo");
            mOrderJSONArray = JSONArray.parseArray(jsonString);
        }
        if (bundle.containsKey("bin")) {
            mBin = bundle.getString("bin");
        }

        loadData();
    }

    /**
     * 数据加载方法
     */
    private void loadData() {
        mList.clear();
        for(int i = 0; i < mWaveJSONArray.size(); i++) {
            mJSONObject = (JSONObject) mWaveJSONArray.get(i);
            SkuSnListModel model = JSONObject.toJavaObject(mJSONObject, SkuSnListModel.class);
            // Because of this nesting, a SKU id listed twice in one wave entry, or shared by two
            // entries, yields repeated rows, and two SKU rows with the same sku_id also yield two
            // rows.
            for (int j = 0; j < model.getSkuList().size(); j++) {
                for(int k = 0; k < mJSONArray.size(); k++) {
                    JSONObject jsonObject = mJSONArray.getJSONObject(k);
                    if(jsonObject.getString("sku_id").equals(model.getSkuList().get(j))) {
                        // one row per matched sku
                        HashMap<String, String> map = new HashMap<>();
                        if(jsonObject.containsKey("properties_value")) {
                            map.put("properties_value", jsonObject.getString("properties_value"));
                        }
                        if(jsonObject.containsKey("name")) {
                            map.put("name", jsonObject.getString("name"));
                        }

                        if(jsonObject.containsKey("pic")) {
                            map.put("pic", jsonObject.getString("pic"));
                        }
                        if(jsonObject.containsKey("sku_id")) {
                            map.put("sku_id", jsonObject.getString("sku_id"));
                        }
                        map.put("bin", mBin);

                        // Finds the order row whose io_id equals the wave entry's order id. If
                        // several match, the last one's idx is kept; if none match, the row has no
                        // idx key.
                        for(int l = 0; l < mOrderJSONArray.size(); l++) {
                            JSONObject jsonOrderObject = (JSONObject) mOrderJSONArray.get(l);
                            if(jsonOrderObject.getString("io_id").equals(model.getOrderId())) {
                                map.put("idx", jsonOrderObject.getString("idx"));
                            }
                        }

                        // qty counts SKU-SN entries whose text contains the sku id: with entries
                        // ["A1-001", "A1-002", "B2-001"] and sku "A1", the count is 2.
                        int sum = 0;
                        for(int m = 0 ; m < model.getSkuSnList().size() ; m++) {
                            if(model.getSkuSnList().get(m).contains(jsonObject.getString("sku_id"))) {
                                sum += 1;
                            }
                        }
                        map.put("qty", String.valueOf(sum));
                        mList.add(map);
                    }
                }
            }
        }

        // A new adapter is built on each load, over the same mList instance.
        mAdapter = new ErpQuickSaleSkuListAdapter(mBaseContext, mList);
        lv_quick_sale_sku.setAdapter(mAdapter);
    }
}
