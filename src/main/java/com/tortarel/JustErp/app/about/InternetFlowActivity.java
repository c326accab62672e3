/*
 * Shows data usage for this app, the mobile network and the whole device as six rows of received
 * and sent bytes. The rows are rebuilt from TrafficStats on every onResume, so the numbers refresh
 * each time the page returns to the front. Byte counts are formatted with
 * GetDiskCacheSizeTask.getFormatSize.
 */
package com.tortarel.JustErp.app.about;

import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tortarel.JustErp.app.about.adapter.PdaInfoAdapter;
import com.tortarel.JustErp.app.about.utils.GetDiskCacheSizeTask;
import com.tortarel.JustErp.lib.logic.model.NavInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 流量统计：本应用与整机自开机以来的接收 / 发送流量
 */
public class InternetFlowActivity extends AboutBaseActivity {

    private View backBtn;
    private TextView titleTxt;
    private ListView mListView;
    /**
     * This same list instance is shared with the adapter, and loadFlow clears and refills it in
     * place.
     */
    private List<NavInfo> mMenuList = new ArrayList<NavInfo>();
    private PdaInfoAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pda_info);
        backBtn = findViewById(R.id.top_back_btn);
        titleTxt = (TextView) findViewById(R.id.top_title);
        mListView = (ListView) findViewById(R.id.phone_menu_list);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
            }
        });
        titleTxt.setText("流量统计");
        mAdapter = new PdaInfoAdapter(mBaseContext, mMenuList);
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadFlow();
    }

    private void loadFlow() {
        // Clearing first keeps a repeated resume from appending a second set of six rows.
        mMenuList.clear();
        // The per-app counters are keyed by this process's uid.
        int uid = Process.myUid();
        addRow("本应用接收流量", TrafficStats.getUidRxBytes(uid));
        addRow("本应用发送流量", TrafficStats.getUidTxBytes(uid));
        addRow("移动网络接收流量", TrafficStats.getMobileRxBytes());
        addRow("移动网络发送流量", TrafficStats.getMobileTxBytes());
        addRow("总接收流量", TrafficStats.getTotalRxBytes());
        addRow("总发送流量", TrafficStats.getTotalTxBytes());
        mAdapter.changeListData(mMenuList);
    }

    private void addRow(String name, long bytes) {
        NavInfo info = new NavInfo();
        info.setText(name);
        // 设备不支持统计时返回 UNSUPPORTED
        info.setValue(bytes == TrafficStats.UNSUPPORTED ? "不支持" : GetDiskCacheSizeTask.getFormatSize(bytes));
        mMenuList.add(info);
    }
}
