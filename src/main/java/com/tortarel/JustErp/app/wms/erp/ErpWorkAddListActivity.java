/*
 * Asks which kind of number to register work by, for the registration type chosen on the previous
 * screen. initData reads the "type" and "actionType" extras and uses type as the title. It hides
 * the processing order row for package, check and send registration. It hides the product row for
 * those types and for pick registration. A server check decides whether the pick batch row is
 * shown. Tapping a row opens PackageRegisterActivity with type, actionType and the row's label.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.delivery.PackageRegisterActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.utils.ActivityManagerTool;

import java.util.ArrayList;

public class ErpWorkAddListActivity extends ErpBaseActivity {
    /**
     * Set only from the "type" extra, and initData dereferences it in the visibility checks, so
     * that extra must be present.
     */
    private String type;
    /**
     * Stays 0 when the caller passes no "actionType" extra.
     */
    private int actionType = 0;
    private LinearLayout mLayoutExpressNumber,mLayoutOrderNumber,mLayoutPickWaveNumber,
            mLayoutWorkNumber,mLayoutSku;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_work_add_list);
        ActivityManagerTool.getActivityManager().add(this);
        initComponse();
        initData();
    }

    private void initComponse() {
        mLayoutExpressNumber = (LinearLayout) findViewById(R.id.layout_express_number);
        mLayoutOrderNumber= (LinearLayout) findViewById(R.id.layout_order_number);
        mLayoutPickWaveNumber = (LinearLayout) findViewById(R.id.layout_pick_wave_number);
        mLayoutWorkNumber= (LinearLayout) findViewById(R.id.layout_work_number);
        mLayoutSku= (LinearLayout) findViewById(R.id.layout_sku);
        backBtn= findViewById(R.id.top_back_btn);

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
        // The launching intent must carry extras, otherwise bundle is null here.
        if (bundle.containsKey("type")) {
            type = bundle.getString("type");
        }
        if (bundle.containsKey("actionType")) {
            actionType = bundle.getInt("actionType");
        }
        this.setTitle(type);
        //根据权限控制显示拣货批次号
        getPower();
        //打包登记、验货登记、发货登记隐藏加工单号
        mLayoutWorkNumber.setVisibility(type.equalsIgnoreCase(getResources().getString(R.string.package_register)) || type.equalsIgnoreCase(getResources().getString(R.string.check_register)) || type.equalsIgnoreCase(getResources().getString(R.string.send_register))?View.GONE:View.VISIBLE);
        //打包登记、验货登记、拣货登记、发货登记隐藏商品
        mLayoutSku.setVisibility(type.equalsIgnoreCase(getResources().getString(R.string.package_register)) || type.equalsIgnoreCase(getResources().getString(R.string.check_register))||type.equalsIgnoreCase(getResources().getString(R.string.pick_register))||type.equalsIgnoreCase(getResources().getString(R.string.send_register))?View.GONE:View.VISIBLE);
    }

    /**
     * Posts "CheckWavePackageRight" with no parameters, and the reply arrives asynchronously. The
     * pick batch row may therefore change visibility after the screen is already showing.
     */
    private void getPower() {
        ArrayList params = new ArrayList();
        JustRequestUtil.post(this,"/app/wms/outcheck/packageEntries.aspx", "CheckWavePackageRight",params, new RequestCallBack() {
            @Override
            public void onSuccess(Object result, String message) {
                try {
                    String str = result.toString();
                    Log.e("success:", str);
                    // The exact, case-sensitive string "true" shows the row, and any other reply
                    // hides it.
                    if(str.equals("true")){
                        mLayoutPickWaveNumber.setVisibility(View.VISIBLE);
                    }else{
                        mLayoutPickWaveNumber.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // On failure the row keeps whatever visibility the layout gives it.
            @Override
            public void onFailure(int code, String message) {
            }
        });
    }

    private void toNext(String item) {
        Intent i = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putInt("actionType", actionType);
        // "number" carries the label of the tapped row, such as "快递单号" for the express number row,
        // not a number value.
        bundle.putString("number", item);
        i.setClass(this, PackageRegisterActivity.class);
        i.putExtras(bundle);
        startActivity(i);
        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }
}
