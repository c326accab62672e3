package com.tortarel.JustErp.app.wms.erp.pick.ui.activity;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.erp.pick.model.request.OfflinePickReqBean;
import com.tortarel.JustErp.app.wms.erp.pick.model.response.LoadFirstPickResp;

import java.math.BigDecimal;

/**
 * 拣货指引 / paper picking (/wms/pickSkip). The wave pick screen on the JSON webapi: picks go to
 * /webapi/WmsApi/Pick/Pick, skips to /webapi/WmsApi/Pick/Skip and the end of the wave to
 * /webapi/WmsApi/Pick/PickFinishSum. An offline wave's route list comes from
 * /webapi/WmsApi/Pick/LoadFirstPick, which the wave list runs and hands over through JustSP temp data
 * (the first line of an online wave likewise, or from LoadPickInvert). The launch extras are set by
 * ErpPickSkipActivity$$ARouter$$Autowired (no skip key: this screen is always paper picking).
 */
public class ErpPickSkipActivity extends ErpOfflinePickActivity {

    /** The seed screens hand the next line back here, typed, when they were opened from this screen. */
    public static LoadFirstPickResp.PickInfoBean tempPickObject;

    @Override
    protected boolean isWebApi() {
        return true;
    }

    @Override
    protected boolean isPaperPick() {
        return true;
    }

    /**
     * An offline wave's route list comes from LoadFirstPick. The first line of a wave picked online
     * comes from LoadPickInvert, like on the wave pick screen.
     */
    @Override
    protected void loadFromServer() {
        if (isOfflineWave) {
            mPresenter.loadFirstPick(this, String.valueOf(mWaveId), true, isDesc);
        } else {
            super.loadFromServer();
        }
    }

    @Override
    protected void submitPick(JSONObject param, OfflinePickReqBean pickDataBean, OfflinePickReqBean.PickWaveBean waveBean,
                              BigDecimal qty, OfflinePickReqBean.PickSku pickSku) {
        mReqCenter.pick(param, pickDataBean, waveBean, qty, new JSONArray(), pickSku, mPresenter, "PickAndReturnNext",
                false, -1, false);
    }

    @Override
    protected void submitSkip(JSONObject param, OfflinePickReqBean reqBean) {
        mReqCenter.skipPick(param, reqBean, isPickSeed(), isOrderPick, mPresenter);
    }

    @Override
    protected void onPickSeedResult(int resultCode, Intent data) {
        if (tempPickObject != null) {
            ErpOfflinePickActivity.tempPickObject = (JSONObject) JSON.toJSON(tempPickObject);
            tempPickObject = null;
        }
        super.onPickSeedResult(resultCode, data);
    }

    @Override
    protected void onDestroy() {
        tempPickObject = null;
        super.onDestroy();
    }
}
