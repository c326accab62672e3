/*
 * Lets the user choose between receiving by sku or by pack. The choice is returned to the calling
 * screen as the "receive_style" extra, "sku" or "pack", and this screen then finishes.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;

/**
 * 收货方式选择
 */

public class ErpSendWhChooseActivity extends ErpBaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_wh_choose);
        initComponse();
        initValue();
    }

    private void initComponse() {
        setTitle("收货方式");
        findViewById(R.id.layout_sku).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The caller reads this value to decide how receiving proceeds.
                bundle.putString("receive_style", "sku");
                Intent intent = new Intent();
                intent.putExtras(bundle);
                // The component set on a result intent is not used to deliver it, because the
                // caller gets it through onActivityResult.
                intent.setClass(ErpSendWhChooseActivity.this, ErpSendWhAfterSaleScanActivity.class);
                // RESULT_CANCELED is also what a back press returns, with no data. The
                // caller must check that data is present, not just the code.
                ErpSendWhChooseActivity.this.setResult(RESULT_CANCELED, intent);
                ErpSendWhChooseActivity.this.finish();
            }
        });
        findViewById(R.id.layout_pack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Same result as the sku option except for the value.
                bundle.putString("receive_style", "pack");
                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(ErpSendWhChooseActivity.this, ErpSendWhAfterSaleScanActivity.class);
                ErpSendWhChooseActivity.this.setResult(RESULT_CANCELED, intent);
                ErpSendWhChooseActivity.this.finish();
            }
        });
    }

    private void initValue() {

    }

}
