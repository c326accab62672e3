/*
 * Fills an ErpPickActivity's fields from its launching Intent when ARouter calls inject, with each
 * field's current value as the default for a missing extra. String extras are read only when an
 * extras Bundle exists, while int and boolean extras use the Intent getters that fall back on
 * their own.
 */
package com.tortarel.JustErp.app.wms.erp.pick.ui.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class ErpPickActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    // The target must be an ErpPickActivity, or the cast fails.
    ErpPickActivity substitute = (ErpPickActivity)target;
    substitute.mWaveId = substitute.getIntent().getIntExtra("waveId", substitute.mWaveId);
    // With no extras Bundle, the four string fields keep their current values.
    substitute.mCarryCode = substitute.getIntent().getExtras() == null ? substitute.mCarryCode : substitute.getIntent().getExtras().getString("carryCode", substitute.mCarryCode);
    substitute.scanPrint = substitute.getIntent().getExtras() == null ? substitute.scanPrint : substitute.getIntent().getExtras().getString("scanPrint", substitute.scanPrint);
    substitute.scanCode = substitute.getIntent().getExtras() == null ? substitute.scanCode : substitute.getIntent().getExtras().getString("scanCode", substitute.scanCode);
    substitute.mStartBin = substitute.getIntent().getExtras() == null ? substitute.mStartBin : substitute.getIntent().getExtras().getString("start_bin", substitute.mStartBin);
    substitute.IsSkip = substitute.getIntent().getBooleanExtra("skip", substitute.IsSkip);
    substitute.isDesc = substitute.getIntent().getBooleanExtra("isDesc", substitute.isDesc);
    // The key is "OrderPick", with a capital O, not the field's name.
    substitute.isOrderPick = substitute.getIntent().getBooleanExtra("OrderPick", substitute.isOrderPick);
    substitute.mIsAgVPick = substitute.getIntent().getBooleanExtra("is_agv_pick", substitute.mIsAgVPick);
  }
}
