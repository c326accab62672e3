/*
 * Lets the user pick one shop from a list passed in as JSON under the "list" extra and parsed into
 * ShopListModel. Both the top back icon and the confirm button return the adapter's selected
 * position with result code 1. If nothing is selected, either one shows an error and the screen
 * stays open.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.adapter.ErpSendWhChooseShopAdapter;
import com.tortarel.JustErp.app.wms.model.ShopListModel;
import com.tortarel.JustErp.app.wms.model.ShopNameBean;
import com.tortarel.JustErp.lib.logic.util.DialogJst;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择店铺
 */

public class ErpSendWhChooseShopActivity extends ErpBaseActivity {
    private ListView lv_shop;
    private ImageView top_back_btn_look;
    private Button btn_choose_shop;
    private ErpSendWhChooseShopAdapter mAdapter;
    /**
     * Stays empty when the intent has no "list" extra.
     */
    private List<ShopNameBean> mShopList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_wh_choose_shop);
        initComponse();
        initValue();
    }

    private void initComponse() {
        setTitle("选择店铺");
        lv_shop = (ListView) findViewById(R.id.lv_shop);
        top_back_btn_look = (ImageView) findViewById(R.id.top_back_btn_look);
        // The top back icon works like the confirm button, so it cannot leave this screen without
        // a selection.
        top_back_btn_look.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An adapter position of -1 is treated here as no shop chosen.
                if (mAdapter.getPosition() == -1) {
                    DialogJst.showError(mBaseActivity, "请选择店铺", 3);
                } else {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // Only the index is returned, so the caller must resolve it against a list in
                    // the same order as the one it passed in.
                    bundle.putInt("position", mAdapter.getPosition());
                    intent.putExtras(bundle);
                    intent.setClass(ErpSendWhChooseShopActivity.this, ErpSendWhAfterSaleScanActivity.class);
                    // Result code 1 lets the caller tell this result apart from its other pickers.
                    ErpSendWhChooseShopActivity.this.setResult(1, intent);
                    ErpSendWhChooseShopActivity.this.finish();
                }
            }
        });
        btn_choose_shop = (Button) findViewById(R.id.btn_choose_shop);
        btn_choose_shop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAdapter.getPosition() == -1) {
                    DialogJst.showError(mBaseActivity, "请选择店铺", 3);
                } else {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", mAdapter.getPosition());
                    intent.putExtras(bundle);
                    intent.setClass(ErpSendWhChooseShopActivity.this, ErpSendWhAfterSaleScanActivity.class);
                    ErpSendWhChooseShopActivity.this.setResult(1, intent);
                    ErpSendWhChooseShopActivity.this.finish();
                }
            }
        });
    }

    private void initValue() {
        Bundle bundle = this.getIntent().getExtras();
        // The code assumes the intent has extras, and a missing "list" key leaves the empty list.
        if (bundle.containsKey("list")) {
            String sampleVo = bundle.getString("list");
            ShopListModel shopListModel = JSONObject.toJavaObject(JSONObject.parseObject(sampleVo), ShopListModel.class);
            mShopList = shopListModel.getShopList();
        }
        // The click listeners read mAdapter only when clicked, so creating it after initComponse
        // works.
        mAdapter = new ErpSendWhChooseShopAdapter(mBaseContext, mShopList);
        lv_shop.setAdapter(mAdapter);
    }
}
