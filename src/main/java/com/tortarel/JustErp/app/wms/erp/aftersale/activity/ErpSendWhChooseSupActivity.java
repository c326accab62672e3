/*
 * Shows a list of SupBean rows from the launching intent and returns the chosen row's position to
 * the caller. The list arrives in the "list" extra as a JSON string, which fastjson turns into a
 * SupListModel. Both the top back arrow and the confirm button run the same check: with no row
 * selected they show an error dialog and stay open. Otherwise they finish with result code 3 and
 * the adapter's position in the "position" extra.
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
import com.tortarel.JustErp.app.wms.erp.aftersale.adapter.ErpSendWhChooseSupAdapter;
import com.tortarel.JustErp.app.wms.model.SupBean;
import com.tortarel.JustErp.app.wms.model.SupListModel;
import com.tortarel.JustErp.lib.logic.util.DialogJst;

import java.util.ArrayList;
import java.util.List;

public class ErpSendWhChooseSupActivity extends ErpBaseActivity {
    private Button btn_choose_sup;
    private ImageView top_back_btn_look;
    private ListView lv_sup;
    private ErpSendWhChooseSupAdapter mAdapter;
    /**
     * Starts as an empty list, so the adapter always gets a non-null list even when no "list"
     * extra is present.
     */
    private List<SupBean> mSupList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_wh_choose_sup);
        // initComponse runs first because initValue sets the adapter on lv_sup, which initComponse
        // looks up.
        initComponse();
        initValue();
    }

    private void initComponse() {
        setTitle("请选择绑定的售后单");
        lv_sup = (ListView) findViewById(R.id.lv_sup);
        top_back_btn_look = (ImageView) findViewById(R.id.top_back_btn);
        top_back_btn_look.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code treats position -1 as no selection, so the back arrow also refuses to
                // close until a row has been chosen.
                if (mAdapter.getPosition() == -1) {
                    DialogJst.showError(ErpSendWhChooseSupActivity.this.mBaseActivity, "请绑定售后单", 3);
                } else {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", mAdapter.getPosition());
                    intent.putExtras(bundle);
                    intent.setClass(ErpSendWhChooseSupActivity.this, ErpSendWhAfterSaleScanActivity.class);
                    // The result code is 3 rather than RESULT_OK, so the caller has to match on 3
                    // before it reads the "position" extra.
                    setResult(3, intent);
                    finish();
                }
            }
        });
        btn_choose_sup =(Button)findViewById(R.id.btn_choose_sup);
        btn_choose_sup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as the back arrow: nothing is returned while the adapter reports
                // position -1.
                if (mAdapter.getPosition() == -1) {
                    DialogJst.showError(ErpSendWhChooseSupActivity.this.mBaseActivity, "请绑定售后单", 3);
                } else {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", mAdapter.getPosition());
                    intent.putExtras(bundle);
                    intent.setClass(ErpSendWhChooseSupActivity.this, ErpSendWhAfterSaleScanActivity.class);
                    setResult(3, intent);
                    finish();
                }
            }
        });
    }

    private void initValue() {
        Bundle bundle = getIntent().getExtras();
        // Without the "list" extra, the empty list from the field initializer stays in place and
        // the list shows no rows.
        if (bundle.containsKey("list")) {
            // The extra is parsed as a JSON object, converted to SupListModel, and its getSupList
            // result replaces the field's list.
            mSupList = JSONObject.toJavaObject(JSONObject.parseObject(bundle.getString("list")), SupListModel.class).getSupList();
        }
        mAdapter = new ErpSendWhChooseSupAdapter(mBaseContext, mSupList);
        lv_sup.setAdapter(mAdapter);
    }

}
