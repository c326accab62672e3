/*
 * Shows after-sale express packages as an expandable list. The packages are read from the static
 * mPackts, which the caller must fill before it starts this screen. Each package is marked
 * collapsed and then expanded again, so it shows its sub-items right away. The adapter's data is
 * built once, in onCreate.
 */
package com.tortarel.JustErp.app.wms.erp.afterscan;

import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.adapter.ErpAfterScanAdapter;
import com.tortarel.JustErp.app.wms.model.aftersale.ExpressPackage;

import java.util.ArrayList;
import java.util.List;

public class ErpAfterScanListActivity extends ErpBaseActivity {

    private TextView titleTxt;
    /**
     * Static input set by the launching code; if it is null when onCreate runs, the size() call in
     * initComponse throws.
     */
    public static List<ExpressPackage> mPackts;
    private ErpAfterScanAdapter mAdapter;
    private RecyclerView mRecyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_after_scan_list);

        initComponse();
        initValue();
    }

    private void initValue() {
        titleTxt.setText("售后扫描V2");
    }

    private void initComponse() {
        titleTxt = (TextView) findViewById(R.id.top_title);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with no data; setNewData below gives it the package list.
        mAdapter = new ErpAfterScanAdapter(this, null);
        mAdapter.bindToRecyclerView(mRecyclerView);

        List<MultiItemEntity> res = new ArrayList<>();
        // Reset every package to collapsed before expandAll, so each one is expanded afresh and
        // its children are added.
        for (int i = 0; i < mPackts.size(); i++) {
            ExpressPackage expressPackage = mPackts.get(i);
            expressPackage.setExpanded(false);
        }

        // res holds the same package objects as mPackts, so the expanded flags set by the adapter
        // also show up in the static list.
        res.addAll(mPackts);
        mAdapter.setNewData(res);
        mAdapter.expandAll();
    }



    @Override
    protected void onDestroy() {
        titleTxt = null;
        // Swap in a blank View before super.onDestroy so the window no longer holds the inflated
        // layout.
        setContentView(new View(getBaseContext()));
        super.onDestroy();
    }
}
