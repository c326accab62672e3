package com.tortarel.JustErp.app.mobile.page.skulist;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.tortarel.JustErp.app.mobile.MobileBaseActivity;
import com.tortarel.JustErp.lib.logic.model.erp.SkuListRequestBean;

import java.util.List;

/**
 * Route /mobile/skuListSelectSearch: the goods filter of the sku list (SkuListSelectPopView) as a
 * screen of its own. Confirming returns the chosen filter as SkuListRequestBean in "extra_data";
 * closing or cancelling the filter returns nothing.
 */
public class SkuListSelectSearchActivity extends MobileBaseActivity implements SkuListSelectPopView.SkuConditionSelectListener {

    private SkuListSelectPopView mSkuListSelectPopView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The popup needs the window attached, so it opens after the activity is shown.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                mSkuListSelectPopView = new SkuListSelectPopView(SkuListSelectSearchActivity.this, SkuListSelectSearchActivity.this, "", false);
            }
        });
    }

    @Override
    public void onSkuConditionSelect(String skuid, String skuname, String kuangid, String color, String supplier, String brand, String vc_name, String c_id, List<Integer> skuStatusList, String supplierIId, String supplierSkuId) {
        SkuListRequestBean skuBean = new SkuListRequestBean();
        skuBean.sku_id = skuid;
        skuBean.i_id = kuangid;
        skuBean.sku_name = skuname;
        skuBean.properties_value = color;
        skuBean.supplier_id = supplier;
        skuBean.brand = brand;
        skuBean.vc_name = vc_name;
        skuBean.c_id = c_id;
        skuBean.enabled = skuStatusList;
        skuBean.supplier_i_id = supplierIId;
        skuBean.supplier_sku_id = supplierSkuId;
        Intent intent = new Intent();
        intent.putExtra("extra_data", skuBean);
        setResult(RESULT_OK, intent);
    }

    @Override
    public void onDismiss() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mSkuListSelectPopView != null) {
            mSkuListSelectPopView.onActivityResult(requestCode, resultCode, data);
        }
    }
}
