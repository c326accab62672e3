/*
 * Sets an ErpPickV2Activity's fields from its launching Intent when ARouter calls inject. Every
 * field is read with its current value as the default, so missing extras change nothing. String
 * extras are read only when the intent has an extras Bundle. It reads the same keys as the
 * ErpPickActivity injector plus "is_offline_wave" and "isSupportDecimal", which the offline-pick
 * injector also reads.
 */
package com.tortarel.JustErp.app.wms.erp.pick.ui.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class ErpPickV2Activity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    // The target must be an ErpPickV2Activity; otherwise the cast throws.
    ErpPickV2Activity substitute = (ErpPickV2Activity)target;
    // "waveId" is read as an int here, so a non-int value falls back to the current mWaveId.
    substitute.mWaveId = substitute.getIntent().getIntExtra("waveId", substitute.mWaveId);
    // The null check on getExtras covers intents started without any extras.
    substitute.mCarryCode = substitute.getIntent().getExtras() == null ? substitute.mCarryCode : substitute.getIntent().getExtras().getString("carryCode", substitute.mCarryCode);
    substitute.scanPrint = substitute.getIntent().getExtras() == null ? substitute.scanPrint : substitute.getIntent().getExtras().getString("scanPrint", substitute.scanPrint);
    substitute.scanCode = substitute.getIntent().getExtras() == null ? substitute.scanCode : substitute.getIntent().getExtras().getString("scanCode", substitute.scanCode);
    substitute.mStartBin = substitute.getIntent().getExtras() == null ? substitute.mStartBin : substitute.getIntent().getExtras().getString("start_bin", substitute.mStartBin);
    substitute.IsSkip = substitute.getIntent().getBooleanExtra("skip", substitute.IsSkip);
    substitute.isDesc = substitute.getIntent().getBooleanExtra("isDesc", substitute.isDesc);
    substitute.isOrderPick = substitute.getIntent().getBooleanExtra("OrderPick", substitute.isOrderPick);
    substitute.mIsAgVPick = substitute.getIntent().getBooleanExtra("is_agv_pick", substitute.mIsAgVPick);
    substitute.isOfflineWave = substitute.getIntent().getBooleanExtra("is_offline_wave", substitute.isOfflineWave);
    substitute.IsSupportDecimal = substitute.getIntent().getBooleanExtra("isSupportDecimal", substitute.IsSupportDecimal);
  }
}
