/*
 * Offers two receiving styles and closes at once with the choice. Tapping the goods row or the
 * whole-package row finishes with a result intent whose "receive_style" extra is "sku" or "pack".
 * Both paths set the result code RESULT_CANCELED, so a caller tells them apart only by that extra.
 */
package com.tortarel.JustErp.app.wms.erp.aftersale.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;

public class ErpSendWhChooseActivity extends ErpBaseActivity{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_wh_choose);
        initComponse();
        initValue();
    }

    private void initComponse() {
        setTitle("收货方式");
        //选择商品收货
        findViewById(R.id.layout_sku).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("receive_style", "sku");
                Intent intent = new Intent();
                intent.putExtras(bundle);
                // The intent is only handed back as result data through setResult; it is not
                // started from here.
                intent.setClass(ErpSendWhChooseActivity.this, ErpSendWhAfterSaleScanActivity.class);
                setResult(RESULT_CANCELED, intent);
                // finish() delivers the result to the activity that opened this screen for a
                // result.
                finish();
            }
        });

        //选择整包收货
        findViewById(R.id.layout_pack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("receive_style", "pack");
                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(ErpSendWhChooseActivity.this, ErpSendWhAfterSaleScanActivity.class);
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });
    }

    private void initValue() {

    }

}
