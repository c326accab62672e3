/*
 * Second step of work-load entry: receives the chosen work type name as "type" and its number as
 * "actionType", then offers five ways to identify the work, each opening PackageRegisterActivity
 * with the type, the action type and the tapped label. The work-number and SKU rows are hidden for
 * certain register types, matched against string resources, and the pick-wave row is shown only
 * when a server check grants the right. The type also titles the screen and is added to the page
 * data in pageExt.
 */
package com.tortarel.JustErp.app.wms.erp.workadd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.delivery.PackageRegisterActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;

import java.util.ArrayList;
import java.util.Map;

public class ErpWorkAddListActivity extends ErpBaseActivity {

    /**
     * Entry rows; each click passes a fixed label to toNext, which forwards it as "number".
     */
    private LinearLayout mLayoutExpressNumber, mLayoutOrderNumber,
            mLayoutPickWaveNumber, mLayoutWorkNumber, mLayoutSku;

    private String type;
    /**
     * Stays 0 when the intent carries no actionType.
     */
    private int actionType = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_work_add_list);
        initComponse();
        initData();
    }

    private void initComponse() {
        mLayoutExpressNumber = (LinearLayout) findViewById(R.id.layout_express_number);
        mLayoutOrderNumber = (LinearLayout) findViewById(R.id.layout_order_number);
        mLayoutPickWaveNumber = (LinearLayout) findViewById(R.id.layout_pick_wave_number);
        mLayoutWorkNumber = (LinearLayout) findViewById(R.id.layout_work_number);
        mLayoutSku = (LinearLayout) findViewById(R.id.layout_sku);
        backBtn = (ImageView) findViewById(R.id.top_back_btn);

        mLayoutExpressNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toNext("快递单号");
            }
        });

        mLayoutOrderNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toNext("内部订单号");
            }
        });

        mLayoutPickWaveNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toNext("拣货批次号");
            }
        });

        mLayoutWorkNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toNext("加工单号");
            }
        });

        mLayoutSku.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toNext("商品");
            }
        });
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        // Expects the intent to carry extras with a "type" value, since type is used unguarded for
        // the title and the comparisons below.
        if (bundle.containsKey("type")) {
            type = bundle.getString("type");
        }
        if (bundle.containsKey("actionType")) {
            actionType = bundle.getInt("actionType");
        }
        setTitle(type);
        // The request is asynchronous, so the pick-wave row keeps its layout visibility until the
        // reply arrives.
        getPower();
        // Work number is hidden for package, check and send register, and the SKU row below is
        // hidden for those three plus pick register; for example, a type matching pick_register
        // keeps the work-number row but hides SKU. Comparisons ignore case.
        mLayoutWorkNumber.setVisibility(type.equalsIgnoreCase(this.getResources().getString(R.string.package_register))
                || type.equalsIgnoreCase(this.getResources().getString(R.string.check_register))
                || type.equalsIgnoreCase(this.getResources().getString(R.string.send_register))
                ? View.GONE : View.VISIBLE);
        mLayoutSku.setVisibility(type.equalsIgnoreCase(this.getResources().getString(R.string.package_register))
                || type.equalsIgnoreCase(this.getResources().getString(R.string.check_register))
                || type.equalsIgnoreCase(this.getResources().getString(R.string.pick_register))
                || type.equalsIgnoreCase(this.getResources().getString(R.string.send_register))
                ? View.GONE : View.VISIBLE);
    }

    @Override
    protected Map<String, Object> pageExt() {
        // Extends the base page data with the current type.
        Map<String, Object> ext = super.pageExt();
        ext.put("type", type);
        return ext;
    }

    /**
     * 获取批次拣货权限
     */
    private void getPower() {
        ArrayList nvPair = new ArrayList();
        // Posts an empty parameter list to the CheckWavePackageRight method; the reply decides
        // only the pick-wave row.
        JustRequestUtil.post(this, "/app/wms/outcheck/packageEntries.aspx", "CheckWavePackageRight", nvPair, new RequestCallBack() {

            @Override
            public void onSuccess(Object body, String msgInfo) {
                try {
                    // Only a body whose text is exactly "true" shows the row; any other reply
                    // hides it, and a failure leaves it unchanged.
                    if (body.toString().equals("true")) {
                        mLayoutPickWaveNumber.setVisibility(View.VISIBLE);
                    } else {
                        mLayoutPickWaveNumber.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msgInfo) {

            }
        });
    }

    /**
     * Carries the type and actionType this screen received on to PackageRegisterActivity, adding
     * the tapped label under "number".
     */
    private void toNext(String number) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putInt("actionType", actionType);
        bundle.putString("number", number);
        intent.setClass(this, PackageRegisterActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        // Same slide-in-from-right transition that ErpWorkAddTypeActivity uses when it opens this
        // screen.
        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }

    @Override
    protected String pageName() {
        return "工作量补入-单号纬度列表";
    }
}
