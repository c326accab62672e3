/*
 * Lets the user pick one shop from a list passed in by the caller. The list arrives as a JSON
 * string under the "list" extra, is parsed through ShopListModel, and is shown by
 * ErpSendWhChooseShopAdapter, whose getPosition() gives the selected row or -1 for none. The top
 * back button and the confirm button both refuse to leave with no selection and show an error
 * instead. Otherwise they finish with result code 1 and the selected index under "position"; only
 * the index is returned, not the shop.
 */
package com.tortarel.JustErp.app.wms.erp.aftersale.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.aftersale.adapter.ErpSendWhChooseShopAdapter;
import com.tortarel.JustErp.app.wms.model.ShopListModel;
import com.tortarel.JustErp.app.wms.model.ShopNameBean;
import com.tortarel.JustErp.lib.logic.util.DialogJst;

import java.util.ArrayList;
import java.util.List;

public class ErpSendWhChooseShopActivity extends ErpBaseActivity {
    private Button btn_choose_shop;
    private ListView lv_shop;
    private ErpSendWhChooseShopAdapter mAdapter;
    private ImageView top_back_btn_look;
    /**
     * Stays an empty list when no "list" extra is given, and the list view is then empty.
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
        lv_shop = findViewById(R.id.lv_shop);
        //返回时也需已选店铺
        top_back_btn_look = findViewById(R.id.top_back_btn);
        // The title bar's back button is taken over so leaving this way also needs a chosen shop.
        top_back_btn_look.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // -1 from the adapter means no row is selected yet.
                if (mAdapter.getPosition() == -1) {
                    DialogJst.showError(mBaseActivity, "请选择店铺", 3);
                } else {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", mAdapter.getPosition());
                    intent.putExtras(bundle);
                    intent.setClass(ErpSendWhChooseShopActivity.this, ErpSendWhAfterSaleScanActivity.class);
                    // Result code 1, not RESULT_OK, with the row index counted in the list shown
                    // here.
                    setResult(1, intent);
                    finish();
                }
            }
        });

        btn_choose_shop = findViewById(R.id.btn_choose_shop);
        btn_choose_shop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mAdapter.getPosition() == -1) {
                    DialogJst.showError(mBaseActivity, "请选择店铺", 3);
                } else {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", mAdapter.getPosition());
                    intent.putExtras(bundle);
                    intent.setClass(ErpSendWhChooseShopActivity.this, ErpSendWhAfterSaleScanActivity.class);
                    setResult(1, intent);
                    finish();
                }
            }
        });
    }

    /**
     * This runs after initComponse in onCreate, so mAdapter exists before either button handler
     * can read it.
     */
    private void initValue() {
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("list")) {
            // Expects a JSON object that maps to ShopListModel; its shop list replaces the empty
            // default.
            mShopList = JSONObject.toJavaObject(JSONObject.parseObject(extras.getString("list")), ShopListModel.class).getShopList();
        }
        mAdapter = new ErpSendWhChooseShopAdapter(mBaseContext, mShopList);
        lv_shop.setAdapter(mAdapter);
    }
}
