/*
 * Shows the pick log for one wave, grouped by the s2 value. It fetches LoadPickLog for the waveId
 * passed in the intent, sorts the records, and flattens them into one list for the adapter. Each
 * group is a header record with flag 0, whose hj holds the summed qty, followed by that group's
 * detail records with flag 1.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.widget.LinearLayout;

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

public class ErpCheckWaveInfoActivity extends ErpBaseActivity {
    private ErpCheckWaveInfoAdapter mAdapter;
    private RecyclerView rv_check_wave_info;
    private ArrayList<PickLogModel> mList = new ArrayList<>();
    private String mWaveId;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_wave_info_list);
        initComponse();
        initValue();
    }
    private void initComponse(){
        setTitle("拣货信息");
        rv_check_wave_info = (RecyclerView) findViewById(R.id.rv_check_wave_info);
        rv_check_wave_info.addItemDecoration(new RecycleViewDivider(
                getBaseContext(), LinearLayout.VERTICAL, 1, R.color.gray));
        rv_check_wave_info.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ErpCheckWaveInfoAdapter(this);
        rv_check_wave_info.setAdapter(mAdapter);
    }
    private void initValue(){
        // An absent extra leaves mWaveId null, and null is what gets posted.
        mWaveId = getIntent().getStringExtra("waveId");
        isShowInputBtn = false;
        loadData();
    }
    protected void loadData() {
        List<Object> paraAjax = new ArrayList<>();
        paraAjax.add(mWaveId);
        paraAjax.add("");
        JustRequestUtil.post(this, "/app/wms/wave/pickwave.aspx", "LoadPickLog", paraAjax,
                new RequestCallBack<List<PickLogModel>>() {
                    @Override
                    public void onSuccess(List<PickLogModel> obj, String msg) {
                        // Grouping only merges consecutive records with equal s2, so the model's
                        // sort order decides whether matching records form a single group.
                        Collections.sort(obj);
                        mList.clear();
                        // An empty response leaves mList empty, and the adapter is given an empty
                        // list.
                        if (obj.size() > 0) {
                            List<PickLogModel> list = new ArrayList<>();
                            PickLogModel group = null;
                            for (PickLogModel info : obj) {
                                // A change in s2 closes the current group: its header is added,
                                // then its details, before a new header starts.
                                if (group == null || !group.s2.equals(info.s2)) {
                                    if (group != null) {
                                        mList.add(group);
                                        mList.addAll(list);
                                    }
                                    group = new PickLogModel();
                                    group.flag = 0;
                                    // Clearing is safe because addAll has already copied the
                                    // details into mList.
                                    list.clear();
                                    group.s2 = info.s2;
                                }
                                // Sums qty as integers, so a non-numeric qty throws. For example,
                                // qty "3" and "2" under one s2 give a header with hj 5, followed
                                // by the two detail rows.
                                group.hj += Integer.parseInt(info.qty);
                                info.flag = 1;
                                list.add(info);
                            }
                            // The last group has no following change of s2, so it is added here
                            // after the loop.
                            mList.add(group);
                            mList.addAll(list);
                        }
                        mAdapter.setDataList(mList);
                    }
                    @Override
                    public void onFailure(int statusCode, String msg) {
                        showToast(msg);
                    }
                });
    }
}
