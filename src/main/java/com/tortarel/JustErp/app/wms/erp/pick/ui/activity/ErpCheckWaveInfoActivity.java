/*
 * Shows a wave's pick log grouped by the s2 field. The wave id comes from the launching intent,
 * the log is requested and sorted, and a flat list is built in which each group starts with a
 * header row carrying the summed quantity in hj, followed by that group's entries. flag is 0 on
 * header rows and 1 on entry rows.
 */
package com.tortarel.JustErp.app.wms.erp.pick.ui.activity;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.adapter.ErpCheckWaveInfoAdapter;
import com.tortarel.JustErp.app.wms.customview.RecycleViewDivider;
import com.tortarel.JustErp.lib.logic.model.wms.PickLogModel;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ErpCheckWaveInfoActivity extends ErpBaseActivity { //波次拣货信息
   
    private String mWaveId;
    private RecyclerView rv_check_wave_info;
    private ErpCheckWaveInfoAdapter mAdapter;
    private ArrayList<PickLogModel> mList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_wave_info_list);
        initComponse();
        initValue();
    }

    private void initComponse() {
        setTitle("拣货信息");
        rv_check_wave_info = (RecyclerView) findViewById(R.id.rv_check_wave_info);
        rv_check_wave_info.addItemDecoration(new RecycleViewDivider(
                getBaseContext(), 1, 1, R.color.gray));
        rv_check_wave_info.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ErpCheckWaveInfoAdapter(this);
        rv_check_wave_info.setAdapter(mAdapter);
    }

    private void initValue() {
        // Null when the intent carries no waveId extra; it is sent as the first request argument.
        mWaveId = getIntent().getStringExtra("waveId");
        isShowInputBtn = false;
        loadData();
    }

    protected void loadData() {
        List<Object> arrayList = new ArrayList<>();
        arrayList.add(mWaveId);
        // The second request argument is sent as an empty string.
        arrayList.add("");
        JustRequestUtil.post(this, "/app/wms/wave/pickwave.aspx", "LoadPickLog", arrayList, new RequestCallBack<List<PickLogModel>>() {

            @Override
            public void onSuccess(List<PickLogModel> rollbackResultModel, String msg) {
            	
            	// Grouping below only merges neighbouring entries with equal s2, so it relies on
            	// this sort placing them together.
            	Collections.sort(rollbackResultModel);
            	
                // Cleared so a repeated load replaces the rows rather than appending to them.
                mList.clear();
                if(rollbackResultModel.size()>0) {
                	List<PickLogModel> list = null;
                	PickLogModel pickLogModel = null;
                	
                	// group the log entries by s2: a header row carrying the total, followed by its items
                	for(PickLogModel model : rollbackResultModel) {
                		
                		// A new s2 value closes the current group: its header and entries are
                		// added before a fresh header is started.
                		if(pickLogModel == null || !pickLogModel.s2.equals(model.s2)) {
                			
                			if(pickLogModel != null) {
                				
                				mList.add(pickLogModel);
                                mList.addAll(list);
                			}
                			
                			pickLogModel = new PickLogModel();
                			pickLogModel.flag = 0;
                			list = new ArrayList<>();
                			pickLogModel.s2 = model.s2;
                		}
                		
                		// Example: sorted entries A/2, A/3, B/1 give header A with hj 5, then A/2,
                		// A/3, then header B with hj 1, then B/1. A non-numeric qty throws
                		// NumberFormatException.
                		pickLogModel.hj += Integer.parseInt(model.qty);
                		model.flag = 1;
                		list.add(model);
                	}
                	
                	// The last group is never closed inside the loop, so it is added here.
                	mList.add(pickLogModel);
                    mList.addAll(list);
                }
                

                mAdapter.setDataList(mList);
            }

            @Override
            public void onFailure(int code, String msg) {
               showToast(msg);
            }
        });
    }
}
