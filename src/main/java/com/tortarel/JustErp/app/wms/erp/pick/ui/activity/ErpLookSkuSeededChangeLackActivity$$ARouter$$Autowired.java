/*
 * Copies three boolean intent extras, is_pick_src_sku, isOffline and isChangeBin, into the
 * matching fields of an ErpLookSkuSeededChangeLackActivity when ARouter injects it.
 */
package com.tortarel.JustErp.app.wms.erp.pick.ui.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class ErpLookSkuSeededChangeLackActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    ErpLookSkuSeededChangeLackActivity substitute = (ErpLookSkuSeededChangeLackActivity)target;
    // Each field's current value is passed as the default, so a missing extra leaves the field as
    // it was.
    substitute.isPickSrcSku = substitute.getIntent().getBooleanExtra("is_pick_src_sku", substitute.isPickSrcSku);
    substitute.isOfflineWave = substitute.getIntent().getBooleanExtra("isOffline", substitute.isOfflineWave);
    substitute.isChangeBin = substitute.getIntent().getBooleanExtra("isChangeBin", substitute.isChangeBin);
  }
}
