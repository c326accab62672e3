/*
 * Copies the wave, SKU and pack ids from the intent extras of an ErpToBinTaskInCountActivity into
 * its matching public fields under the keys wave_id, sku_id and pack_id. inject casts its argument
 * to that activity, so it only accepts that type.
 */
package com.tortarel.JustErp.app.wms.erp.scattered2bin;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class ErpToBinTaskInCountActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    ErpToBinTaskInCountActivity substitute = (ErpToBinTaskInCountActivity)target;
    // If the intent has no extras bundle, or the key is absent, the field keeps its current value,
    // because that value is passed as the getString default.
    substitute.mWaveId = substitute.getIntent().getExtras() == null ? substitute.mWaveId : substitute.getIntent().getExtras().getString("wave_id", substitute.mWaveId);
    substitute.mAssignSkuId = substitute.getIntent().getExtras() == null ? substitute.mAssignSkuId : substitute.getIntent().getExtras().getString("sku_id", substitute.mAssignSkuId);
    substitute.mAssignPackId = substitute.getIntent().getExtras() == null ? substitute.mAssignPackId : substitute.getIntent().getExtras().getString("pack_id", substitute.mAssignPackId);
  }
}
