/*
 * Lists seed data stored on the device by OfflineSeedUtil and acts on one wave id through the
 * adapter's callbacks. onCreate shows the stored waves. onReSubmit merges every stored entry of a
 * wave into one SeedReqBean, posts it to SeedQtys and, when the reply is accepted, removes that
 * wave locally and redraws the list from what remove returns. onDelete drops the wave locally
 * without contacting the server.
 */
package com.tortarel.JustErp.app.wms.erp.seed.activity;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.seed.adapter.ErpOfflineWaveListAdapter;
import com.tortarel.JustErp.app.wms.erp.seed.model.SeedReqBean;
import com.tortarel.JustErp.app.wms.erp.seed.model.SeedReqWaveBean;
import com.tortarel.JustErp.app.wms.erp.seed.presenter.OfflineSeedUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.BaseReqBean;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.common_http.listener.DataListener;
import com.tortarel.common_http.model.base.BaseResponse;

import java.util.ArrayList;

/**
 * 离线播种数据列表：本地存下的未提交播种数据，可重新提交或删除
 */
public class ErpSeedOfflineWaveListActivity extends ErpBaseActivity implements ErpOfflineWaveListAdapter.OnItemOptionListener {

    private ErpOfflineWaveListAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acticity_offline_pick_list_layout);
        setTitle("离线播种列表");
        RecyclerView rvWave = findViewById(R.id.rv_on_shelves);
        rvWave.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ErpOfflineWaveListAdapter(this, this);
        rvWave.setAdapter(mAdapter);
        mAdapter.refreshData(OfflineSeedUtil.INSTANCE.query());
    }

    /**
     * 重新提交：与播种页的批量提交相同，本波次所有离线数据合为一条提交
     */
    @Override
    public void onReSubmit(final int waveId) {
        final SeedReqBean reqBean = new SeedReqBean();
        reqBean.wave_id = waveId;
        reqBean.seedType = 2;
        reqBean.seedSkus = new ArrayList<>();
        // The store is read again here rather than taken from the adapter, so every entry saved
        // for this wave up to now is merged, even across several stored wave records with the same
        // id.
        for (SeedReqWaveBean waveBean : OfflineSeedUtil.INSTANCE.query()) {
            if (waveBean.waveId == waveId) {
                for (SeedReqBean bean : waveBean.list) {
                    reqBean.seedSkus.addAll(bean.seedSkus);
                }
            }
        }
        JustRequestUtil.postWebapi(this, "/webapi/WmsApi/SeedWave/SeedQtys", new BaseReqBean(reqBean), new DataListener<Object>() {
            @Override
            public void onSuccess(int eventId, BaseResponse<Object> response) {
                // Stops here once the screen is closing, so neither the adapter nor the error view
                // is touched after it has gone.
                if (isFinishing()) return;
                // Two replies count as accepted: success with data 0, or data 1 whatever isSuccess
                // says. For example, data 1 with a failed status still removes the wave, while
                // data 2 or a non-integer keeps it and shows msg.
                if ((response.isSuccess() && response.data instanceof Integer && (Integer) response.data == 0)
                        || (response.data instanceof Integer && (Integer) response.data == 1)) {
                    //保存成功，删除离线波次
                    mAdapter.refreshData(OfflineSeedUtil.INSTANCE.remove(waveId));
                } else {
                    setErrorInfo(response.msg);
                }
            }

            @Override
            public void onFailure(int eventId, BaseResponse<Object> response) {
                if (isFinishing()) return;
                setErrorInfo(response.msg);
            }
        });
    }

    @Override
    public void onDelete(int waveId) {
        // Removal here is local only, so the wave's unsent seed data is gone for good.
        mAdapter.refreshData(OfflineSeedUtil.INSTANCE.remove(waveId));
    }
}
