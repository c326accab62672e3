/*
 * Shows the goods passed as JSON text in the "modelStr" extra, filters them as the user types, and
 * returns the tapped item's sku_id under "skuid" with RESULT_OK. allList keeps the full parsed
 * list. Each text change builds a new filtered list and hands it to the adapter, so a click
 * position refers to the list currently shown.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.adapter.PurchaseGoodsAdapter;
import com.tortarel.JustErp.app.wms.model.GoodsModel;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;

import java.util.ArrayList;

/**
 * 采购商品列表
 */
public class PurchaseGoodsActivity extends ErpBaseActivity {
    private RecyclerView mRecyclerView;
    private PurchaseGoodsAdapter mAdapter;
    private EditText searchEdit;
    /**
     * Never changed after parsing; every filter pass starts again from this full list.
     */
    ArrayList<GoodsModel> allList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_purchase_goods);
        init();
    }

    private void init() {
        initTitleLayout("采购商品列表");
        mRecyclerView = (RecyclerView) findViewById(R.id.rv);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mBaseContext));
        mAdapter = new PurchaseGoodsAdapter(mBaseContext);
        mAdapter.bindToRecyclerView(mRecyclerView);
        allList= (ArrayList<GoodsModel>) JSONObject.parseArray(getIntent().getStringExtra("modelStr"),GoodsModel.class);
        mAdapter.setNewData(allList);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent();
                // Reads from the adapter's current data, not from allList, because the list on
                // screen may be filtered.
                intent.putExtra("skuid", ((GoodsModel) mAdapter.getData().get(position)).sku_id);
                setResult(Activity.RESULT_OK, intent);

                finish();
            }
        });

        searchEdit = (EditText) findViewById(R.id.ed_search);
        searchEdit.addTextChangedListener(new FloatTextWatcher(100,0) {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                ArrayList<GoodsModel> result =new ArrayList<>();
                for (GoodsModel model:allList){
                    // Case-sensitive substring match on the name or the SKU id, e.g. "A1" matches
                    // SKU "XA12".
                    if(model.name.indexOf(editable.toString())>-1||model.sku_id.indexOf(editable.toString())>-1){
                        result.add(model);
                    }
                }
                // Empty text shows the full list again, passing the allList instance itself.
                if(editable.toString().equalsIgnoreCase("")){
                    result=allList;
                }
                mAdapter.setNewData(result);
            }
        });
    }
}
