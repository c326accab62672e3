/*
 * After-sale menu screen with four entries, each opening another screen and then recording the tap
 * through UMengEvent.afterSaleItemClick. Two entries navigate through RouterUtil by route path.
 * The other two start activities by class and apply an explicit slide transition. All handlers are
 * wired once in initEvent, called from onCreate after the layout is set.
 */
package com.tortarel.JustErp.app.wms.erp.aftersale.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;
import com.tortarel.JustErp.lib.small.RouterUtil;

public class ErpAfterActivity extends ErpBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erpafter);
        setTitle("售后");
        initEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initEvent() {
        findViewById(R.id.tv_after_scan_v2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target is resolved from this path string, not a class reference, so the path
                // must match the route the target screen is registered under.
                RouterUtil.startActivity(ErpAfterActivity.this, "/wms/afterSale/afterScanV4");
                // Each entry logs its own distinct label, so taps on different entries can be told
                // apart.
                UMengEvent.afterSaleItemClick("售后扫描");
            }
        });

        findViewById(R.id.tv_express_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RouterUtil.startActivity(ErpAfterActivity.this, "/wms/afterSale/express_regist");
                UMengEvent.afterSaleItemClick("快递登记");
            }
        });
        findViewById(R.id.tv_after_sale_pic_upload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ErpAfterActivity.this, ErpAfterUploadPicActivity.class);
                startActivity(intent);
                // overridePendingTransition must follow startActivity to replace the default
                // animation for this launch with the right-to-left slide.
                ErpAfterActivity.this.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                UMengEvent.afterSaleItemClick("售后图片上传");
            }
        });

        findViewById(R.id.tv_send_warehouse_after_sale_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ErpAfterActivity.this, ErpSendWhAfterSaleScanActivity.class);
                startActivity(intent);
                ErpAfterActivity.this.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                UMengEvent.afterSaleItemClick("送仓售后扫描");
            }
        });
    }
}
