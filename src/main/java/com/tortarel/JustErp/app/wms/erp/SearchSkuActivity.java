/*
 * Turns ErpSearchActivity into a lookup-only screen. It hides the search bar and the button row,
 * shows only a finish button and turns off row checkboxes. When a non-empty "skuId" extra is
 * given, it fills the search box and searches for that SKU at once. The Enter key and the finish
 * button both close the screen.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.search.ui.activity.ErpSearchActivity;
import com.tortarel.JustErp.lib.utils.StringUtil;

/**
 * 根据传入的skuId搜索sku列表
 */
public class SearchSkuActivity extends ErpSearchActivity {

    @Override
    protected void initComponse() {
        super.initComponse();

        findViewById(R.id.layout_search).setVisibility(View.GONE);
        findViewById(R.id.layout_btns).setVisibility(View.GONE);

        TextView finishBtn = (TextView) findViewById(R.id.btn_finish);
        finishBtn.setVisibility(View.VISIBLE);
        finishBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        String skuId = getIntent().getStringExtra("skuId");
        mAdapter.setShowCheckBox(false);
        if (!StringUtil.isEmpty(skuId)) {
            searchEdit.setText(skuId);
            // Only the SKU id is used for this search; the other two search arguments are passed
            // empty.
            searchSku(skuId, "", "");
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Enter closes the screen and consumes the key; every other key goes on to the parent
        // class.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            finish();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onResume() {
        // Set before super.onResume so the parent's resume logic already sees the input button as
        // hidden.
        isShowInputBtn=false;
        super.onResume();
    }
}
