package com.tortarel.JustErp.app.wms.erp.pick.ui.activity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.erp.pick.model.request.OfflinePickReqBean;

import java.math.BigDecimal;

/**
 * 边拣边播 V2 (/wms/pickV2): the wave list opens it for waves whose LoadPickInvert reply has
 * IsPickSeedV2. It is the wave pick screen, except that the seed screen (opened with isPickSeedV2)
 * only chooses the orders' cells and each pick is sent from here as PickSeedCheckToNext
 * (PickRequestCenter.pickSeedToNextV2; the reply comes to onPickSeedToNextV2).
 * The launch extras are set by ErpPickV2Activity$$ARouter$$Autowired.
 */
public class ErpPickV2Activity extends ErpOfflinePickActivity {

    @Override
    protected boolean isPickSeedV2() {
        return true;
    }

    @Override
    protected String getPickTitle() {
        return "边拣边播";
    }

    @Override
    protected void submitPick(JSONObject param, OfflinePickReqBean pickDataBean, OfflinePickReqBean.PickWaveBean waveBean,
                              BigDecimal qty, OfflinePickReqBean.PickSku pickSku) {
        JSONArray seeds = mSeedBins == null ? new JSONArray() : getPickSeedSku(mSeedBins);
        mReqCenter.pickSeedToNextV2(param, waveBean, qty, seeds, pickSku, mPresenter);
    }

    /**
     * The V2 path of the request centre runs no finish check of its own, so the wave is submitted from
     * here once its route list is used up.
     */
    @Override
    protected void onOfflineRoutesDone() {
        if (isWaitingSubmit) {
            return;
        }
        super.onOfflineRoutesDone();
        mReqCenter.judgePickRouterIsFinish();
    }
}
