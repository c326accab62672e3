/*
 * Shows the items of one wave that are still waiting to be picked, reusing the pick-info layout
 * with its own adapter. The wave id from the launching intent's waveId extra is the only request
 * argument, and the server's list goes to the adapter without sorting or grouping.
 */
package com.tortarel.JustErp.app.wms.erp.pick.ui.activity;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.adapter.ErpCheckWaveListAdapter;
import com.tortarel.JustErp.app.wms.customview.RecycleViewDivider;
import com.tortarel.JustErp.lib.logic.model.wms.PickLogModel;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

public class ErpCheckWaveListActivity extends ErpBaseActivity { //波次拣清单
    private String mWaveId;
    private RecyclerView rv_check_wave_info;
    private ErpCheckWaveListAdapter mAdapter;
    /**
     * Filled only by the success callback; results are added to whatever it already holds.
     */
    private ArrayList<PickLogModel> mList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_wave_info_list);
        initComponse();
        initValue();
    }

    private void initComponse() {
        setTitle("未拣货清单");
        rv_check_wave_info = (RecyclerView) findViewById(R.id.rv_check_wave_info);
        rv_check_wave_info.addItemDecoration(new RecycleViewDivider(
                getBaseContext(), 1, 1, R.color.gray));
        rv_check_wave_info.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ErpCheckWaveListAdapter(this);
        rv_check_wave_info.setAdapter(mAdapter);
    }

    private void initValue() {
        // Null when the extra is missing.
        mWaveId = getIntent().getStringExtra("waveId");
        isShowInputBtn = false;
        loadData();
    }

    protected void loadData() {
        List<Object> arrayList = new ArrayList<>();
        arrayList.add(mWaveId);
        JustRequestUtil.post(this, "/app/wms/wave/pickwave.aspx", "LoadWaitPickWaveItems", arrayList, new RequestCallBack<List<PickLogModel>>() {
            @Override
            public void onSuccess(List<PickLogModel> rollbackResultModel, String msg) {
            	// Appends the reply and passes the same list instance to the adapter each time.
            	mList.addAll(rollbackResultModel);
                mAdapter.setDataList(mList);
            }
            @Override
            public void onFailure(int code, String msg) {
               // On failure the list is left unchanged and only a toast shows the server message.
               showToast(msg);
            }
        });
    }
}
