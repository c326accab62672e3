/*
 * Copies launching-Intent extras into an ErpPickSkipActivity when ARouter calls inject. Each read
 * uses the field's current value as the default, so an absent extra keeps it. String fields are
 * skipped entirely when the intent has no extras Bundle. Unlike the other pick screens' injectors,
 * this one reads neither "skip" nor "OrderPick".
 */
package com.tortarel.JustErp.app.wms.erp.pick.ui.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class ErpPickSkipActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    // Only an ErpPickSkipActivity target works; other types fail the cast.
    ErpPickSkipActivity substitute = (ErpPickSkipActivity)target;
    substitute.mWaveId = substitute.getIntent().getIntExtra("waveId", substitute.mWaveId);
    substitute.mCarryCode = substitute.getIntent().getExtras() == null ? substitute.mCarryCode : substitute.getIntent().getExtras().getString("carryCode", substitute.mCarryCode);
    substitute.scanPrint = substitute.getIntent().getExtras() == null ? substitute.scanPrint : substitute.getIntent().getExtras().getString("scanPrint", substitute.scanPrint);
    substitute.scanCode = substitute.getIntent().getExtras() == null ? substitute.scanCode : substitute.getIntent().getExtras().getString("scanCode", substitute.scanCode);
    // The "start_bin" key uses an underscore, unlike the field name mStartBin.
    substitute.mStartBin = substitute.getIntent().getExtras() == null ? substitute.mStartBin : substitute.getIntent().getExtras().getString("start_bin", substitute.mStartBin);
    substitute.isDesc = substitute.getIntent().getBooleanExtra("isDesc", substitute.isDesc);
    substitute.mIsAgVPick = substitute.getIntent().getBooleanExtra("is_agv_pick", substitute.mIsAgVPick);
    substitute.isOfflineWave = substitute.getIntent().getBooleanExtra("is_offline_wave", substitute.isOfflineWave);
    substitute.IsSupportDecimal = substitute.getIntent().getBooleanExtra("isSupportDecimal", substitute.IsSupportDecimal);
  }
}
