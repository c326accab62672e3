/*
 * Shipment search screen whose commit returns the current request bean under "requestBean" with
 * RESULT_OK and closes, for ShipmentActivity's request code 100.
 */
package com.tortarel.JustErp.app.mobile.page.report.activity;

import android.content.Intent;

import com.tortarel.JustErp.app.mobile.page.report.SearchBaseActivity;

public class ShipmentsSearchActivity extends SearchBaseActivity {

    @Override
    public void initCompose() {

    }

    @Override
    protected void doCommit() {
        Intent intent = new Intent();
        intent.putExtra("requestBean", mBaseRequestBean);
        setResult(RESULT_OK, intent);
        finish();
    }
}
