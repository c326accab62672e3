/*
 * Shows the activity_preview layout under a fixed title, with no setup beyond the base onCreate.
 */
package com.tortarel.JustErp.app.wms;

import android.os.Bundle;

public class PreviewActivity extends ErpBaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        setTitle("预览");
    }
}
