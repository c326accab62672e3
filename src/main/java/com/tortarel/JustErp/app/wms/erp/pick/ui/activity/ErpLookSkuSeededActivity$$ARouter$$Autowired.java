/*
 * Copies launch extras from the target activity's Intent into its public fields when inject is
 * called. Each field falls back to the value it already holds when the extra is missing, so
 * defaults set in the activity survive.
 */
package com.tortarel.JustErp.app.wms.erp.pick.ui.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class ErpLookSkuSeededActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    ErpLookSkuSeededActivity substitute = (ErpLookSkuSeededActivity)target;
    // The four string fields are read only when the Intent has an extras bundle. With no bundle,
    // or no matching key, a field keeps its current value.
    substitute.mWaveId = substitute.getIntent().getExtras() == null ? substitute.mWaveId : substitute.getIntent().getExtras().getString("waveId", substitute.mWaveId);
    substitute.mTitle = substitute.getIntent().getExtras() == null ? substitute.mTitle : substitute.getIntent().getExtras().getString("title", substitute.mTitle);
    substitute.mJson = substitute.getIntent().getExtras() == null ? substitute.mJson : substitute.getIntent().getExtras().getString("menuJson", substitute.mJson);
    substitute.mSkuId = substitute.getIntent().getExtras() == null ? substitute.mSkuId : substitute.getIntent().getExtras().getString("skuId", substitute.mSkuId);
    // Boolean extras go through getBooleanExtra, which returns the given default when the key is
    // absent. The key read for isOfflineWave is "isOffline".
    substitute.isMustPickSeed = substitute.getIntent().getBooleanExtra("isMustPickSeed", substitute.isMustPickSeed);
    substitute.isOfflineWave = substitute.getIntent().getBooleanExtra("isOffline", substitute.isOfflineWave);
  }
}
