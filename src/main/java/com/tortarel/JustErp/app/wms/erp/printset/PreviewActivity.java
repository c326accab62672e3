/*
 * Inflates the preview layout and sets the title "预览"; PrintXMSettingActivity opens it from its
 * preview button.
 */
package com.tortarel.JustErp.app.wms.erp.printset;

import android.os.Bundle;

import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;

@Deprecated
public class PreviewActivity extends ErpBaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        setTitle("预览");
    }
}
