/*
 * Shows the items still waiting to be picked for one wave. onCreate first builds the RecyclerView
 * with a divider, a vertical layout and the adapter. initValue then reads the wave id from the
 * launching intent and calls loadData. loadData posts that id to the server method
 * LoadWaitPickWaveItems, and its callback hands the returned PickLogModel list to the adapter.
 */
package com.tortarel.JustErp.app.wms.erp;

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

/**
 * 未拣清单
 */
public class ErpCheckWaveListActivity extends ErpBaseActivity {
    private RecyclerView rv_check_wave_info;//未拣清单列表

    private ErpCheckWaveListAdapter mAdapter;
    /**
     * Collects every item list returned by loadData; the adapter is given this same list object.
     */
    private ArrayList<PickLogModel> mList = new ArrayList<>();//数据列表
    private String mWaveId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_wave_info_list);
        // initComponse must run before initValue, because the success callback in loadData uses
        // mAdapter.
        initComponse();
        initValue();
    }

    private void initComponse() {
        setTitle("未拣货清单");
        rv_check_wave_info = (RecyclerView) findViewById(R.id.rv_check_wave_info);
        rv_check_wave_info.addItemDecoration(new RecycleViewDivider(getBaseContext(), 1, 1, R.color.gray));
        rv_check_wave_info.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ErpCheckWaveListAdapter(this);
        rv_check_wave_info.setAdapter(mAdapter);
    }

    private void initValue() {
        // Null if the intent carries no "waveId" extra; the value is still sent as the request's
        // only parameter.
        mWaveId = getIntent().getStringExtra("waveId");
        isShowInputBtn = false;
        loadData();
    }

    //====================================数据接口相关==========================================
    protected void loadData() {
        // Server parameters are positional, and the wave id is the single argument to
        // LoadWaitPickWaveItems.
        List<Object> paramList = new ArrayList<Object>();
        paramList.add(mWaveId);

        JustRequestUtil.post(this, "/app/wms/wave/pickwave.aspx", "LoadWaitPickWaveItems", paramList, new RequestCallBack<List<PickLogModel>>() {
            @Override
            public void onSuccess(List<PickLogModel> data, String msg) {
                // Returned items are appended to whatever mList already holds, not swapped in for
                // it.
                mList.addAll(data);
                mAdapter.setDataList(mList);
            }

            @Override
            public void onFailure(int code, String msg) {
                // On failure only the server message is shown, and the list keeps its current
                // contents.
                showToast(msg);
            }
        });
    }
}
