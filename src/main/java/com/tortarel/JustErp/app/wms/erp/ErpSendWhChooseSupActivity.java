/*
 * Lets the user bind one after-sale order from a list passed in as JSON under the "list" extra and
 * parsed into SupListModel. Both the top back icon and the confirm button return the adapter's
 * selected position with result code 3. If nothing is selected, either one shows an error and the
 * screen stays open.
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
import com.tortarel.JustErp.app.wms.adapter.ErpSendWhChooseSupAdapter;
import com.tortarel.JustErp.app.wms.model.SupBean;
import com.tortarel.JustErp.app.wms.model.SupListModel;
import com.tortarel.JustErp.lib.logic.util.DialogJst;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择绑定的售后单
 */

public class ErpSendWhChooseSupActivity extends ErpBaseActivity {
    private ListView lv_sup;
    private ImageView top_back_btn_look;
    private Button btn_choose_sup;
    private ErpSendWhChooseSupAdapter mAdapter;
    /**
     * Stays empty when the intent has no "list" extra.
     */
    private List<SupBean> mSupList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_wh_choose_sup);
        initComponse();
        initValue();
    }

    private void initComponse() {
        setTitle("请选择绑定的售后单");
        lv_sup = (ListView) findViewById(R.id.lv_sup);
        top_back_btn_look = (ImageView) findViewById(R.id.top_back_btn_look);
        // The top back icon works like the confirm button, so it cannot leave this screen without
        // a choice.
        top_back_btn_look.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An adapter position of -1 is treated here as no order chosen.
                if (mAdapter.getPosition() == -1) {
                    DialogJst.showError(mBaseActivity, "请绑定售后单", 3);
                } else {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // Only the index is returned, so the caller must resolve it against a list in
                    // the same order as the one it passed in.
                    bundle.putInt("position", mAdapter.getPosition());
                    intent.putExtras(bundle);
                    intent.setClass(ErpSendWhChooseSupActivity.this, ErpSendWhAfterSaleScanActivity.class);
                    // Result code 3 lets the caller tell this result apart from the shop picker's
                    // code 1.
                    ErpSendWhChooseSupActivity.this.setResult(3, intent);
                    ErpSendWhChooseSupActivity.this.finish();
                }
            }
        });
        btn_choose_sup = (Button) findViewById(R.id.btn_choose_sup);
        btn_choose_sup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAdapter.getPosition() == -1) {
                    DialogJst.showError(mBaseActivity, "请绑定售后单", 3);
                } else {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", mAdapter.getPosition());
                    intent.putExtras(bundle);
                    intent.setClass(ErpSendWhChooseSupActivity.this, ErpSendWhAfterSaleScanActivity.class);
                    ErpSendWhChooseSupActivity.this.setResult(3, intent);
                    ErpSendWhChooseSupActivity.this.finish();
                }
            }
        });
    }

    private void initValue() {
        Bundle bundle = this.getIntent().getExtras();
        // The code assumes the intent has extras, and a missing "list" key leaves the empty list.
        if (bundle.containsKey("list")) {
            String sampleVo = bundle.getString("list");
            SupListModel supListModel = JSONObject.toJavaObject(JSONObject.parseObject(sampleVo), SupListModel.class);
            mSupList = supListModel.getSupList();
        }
        // The click listeners read mAdapter only when clicked, so creating it after initComponse
        // works.
        mAdapter = new ErpSendWhChooseSupAdapter(mBaseContext, mSupList);
        lv_sup.setAdapter(mAdapter);
    }
}
