/*
 * Fills an ErpOfflinePickActivity's fields from the Intent that started it, as ARouter's ISyringe
 * for that activity. Calling inject with the activity reads one extra per field and passes the
 * field's current value as the default, so a missing extra leaves that field unchanged. String
 * fields are read only when the intent has an extras Bundle. Int and boolean fields are read with
 * getIntExtra and getBooleanExtra, which return the default when there are no extras.
 */
package com.tortarel.JustErp.app.wms.erp.pick.ui.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class ErpOfflinePickActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    // The cast needs the target to be an ErpOfflinePickActivity; any other object throws
    // ClassCastException here.
    ErpOfflinePickActivity substitute = (ErpOfflinePickActivity)target;
    // The "waveId" extra is read as an int, so a waveId stored under another type falls back to
    // the current mWaveId.
    substitute.mWaveId = substitute.getIntent().getIntExtra("waveId", substitute.mWaveId);
    // The null check on getExtras keeps the string reads from dereferencing a null Bundle when the
    // intent has no extras.
    substitute.mCarryCode = substitute.getIntent().getExtras() == null ? substitute.mCarryCode : substitute.getIntent().getExtras().getString("carryCode", substitute.mCarryCode);
    substitute.scanPrint = substitute.getIntent().getExtras() == null ? substitute.scanPrint : substitute.getIntent().getExtras().getString("scanPrint", substitute.scanPrint);
    substitute.scanCode = substitute.getIntent().getExtras() == null ? substitute.scanCode : substitute.getIntent().getExtras().getString("scanCode", substitute.scanCode);
    substitute.mStartBin = substitute.getIntent().getExtras() == null ? substitute.mStartBin : substitute.getIntent().getExtras().getString("start_bin", substitute.mStartBin);
    substitute.IsSkip = substitute.getIntent().getBooleanExtra("skip", substitute.IsSkip);
    substitute.isDesc = substitute.getIntent().getBooleanExtra("isDesc", substitute.isDesc);
    substitute.wavePickType = substitute.getIntent().getExtras() == null ? substitute.wavePickType : substitute.getIntent().getExtras().getString("wavePickType", substitute.wavePickType);
    substitute.isOrderPick = substitute.getIntent().getBooleanExtra("OrderPick", substitute.isOrderPick);
    substitute.mIsAgVPick = substitute.getIntent().getBooleanExtra("is_agv_pick", substitute.mIsAgVPick);
    substitute.isOfflineWave = substitute.getIntent().getBooleanExtra("is_offline_wave", substitute.isOfflineWave);
    substitute.IsSupportDecimal = substitute.getIntent().getBooleanExtra("isSupportDecimal", substitute.IsSupportDecimal);
    substitute.isYunCangPick = substitute.getIntent().getBooleanExtra("isYunCangPick", substitute.isYunCangPick);
    substitute.isSplitPick = substitute.getIntent().getBooleanExtra("isSplitPick", substitute.isSplitPick);
    substitute.isAllSkuNoPick = substitute.getIntent().getBooleanExtra("is_all_sku_no_pick", substitute.isAllSkuNoPick);
  }
}
