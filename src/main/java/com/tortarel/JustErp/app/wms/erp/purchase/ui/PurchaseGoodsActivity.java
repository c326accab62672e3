/*
 * Shows a searchable list of goods that arrives as a JSON array, and returns the SKU of the tapped
 * item to the caller. init reads the activityType extra to choose the title and quantity label. It
 * takes the JSON from the modelStr extra, or else from a one-shot shared-preference key, parses it
 * into allList and hands it to the adapter. Tapping a row sets RESULT_OK with the SKU in the
 * "skuid" extra and finishes. Typing in the search box replaces the shown rows with the items
 * whose name or SKU contains the text.
 */
package com.tortarel.JustErp.app.wms.erp.purchase.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.purchase.adapter.PurchaseGoodsAdapter;
import com.tortarel.JustErp.app.wms.erp.purchase.model.GoodsModel;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;

import java.util.ArrayList;

public class PurchaseGoodsActivity extends ErpBaseActivity {
    private RecyclerView mRecyclerView;
    ArrayList<GoodsModel> allList;
    private PurchaseGoodsAdapter mAdapter;
    private String activityType = null;
    private EditText searchEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_goods);
        init();
    }

    private void init() {
        activityType = getIntent().getStringExtra("activityType");
        mAdapter = new PurchaseGoodsAdapter(mBaseContext);
        // An empty activityType gives the purchase title. The two named callers get the inbound
        // title and the inbound quantity label. Any other value sets no title here and keeps the
        // default label.
        if (TextUtils.isEmpty(activityType)) {
            initTitleLayout("采购商品列表");
        } else if (activityType.equals("ErpSerialEnterActivity") || activityType.equals("ErpQCInputActivity")) {
            initTitleLayout("入库商品列表");
            mAdapter.setQtyTitle("入库数量：");
        }

        mRecyclerView = (RecyclerView) findViewById(R.id.rv);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mBaseContext));
        mAdapter.bindToRecyclerView(mRecyclerView);
        String model_str = getIntent().getStringExtra("modelStr");
        if (TextUtils.isEmpty(model_str)) {
            // Fallback used when the caller did not put the list into the intent itself.
            model_str = JustSP.get().getString("key_temp_data_transter");
            //用完就干掉数据
            JustSP.get().removeJustSetting("key_temp_data_transter");
        }
        // allList keeps the full parsed list for the whole lifetime of the screen; the search
        // filter always starts from it, not from what is currently shown.
        allList = (ArrayList<GoodsModel>) JSONObject.parseArray(model_str, GoodsModel.class);
        mAdapter.setNewData(allList);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent();
                // Reads from the adapter's current data, not allList, so the position matches the
                // filtered list the user actually tapped.
                intent.putExtra("skuid", mAdapter.getData().get(position).sku_id);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        searchEdit = (EditText) findViewById(R.id.ed_search);
        searchEdit.addTextChangedListener(new FloatTextWatcher(100, 0) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // With no items there is nothing to filter, and the adapter's data is left
                // untouched.
                if (allList != null && !allList.isEmpty()) {
                    ArrayList<GoodsModel> filterList = new ArrayList<>();
                    for (GoodsModel model : allList
                    ) {
                        // Case-sensitive substring match on name or sku_id. For example, "AB"
                        // matches SKU "XAB1" but not "xab1".
                        if ((model.name != null && model.name.contains(s.toString())) || (model.sku_id != null && model.sku_id.contains(s.toString())))
                            filterList.add(model);
                    }
                    // Empty text restores the full allList. Any other text shows filterList, which
                    // may be empty and then gives an empty list.
                    ArrayList<GoodsModel> result = s.toString().equalsIgnoreCase("") ? allList : filterList;
                    mAdapter.setNewData(result);
                }
            }
        });
    }
}
