/*
 * Fills fields of an ErpSupplierPackActivity, passed in as inject's target, from its intent
 * extras: "pack_type" goes to mPackType and "type" goes to mToBinType. If the intent has no
 * extras, or a key is absent, the field keeps the value it already had.
 */
package com.tortarel.JustErp.app.wms.erp.topack.ui;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class ErpSupplierPackActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    // The cast throws ClassCastException if the target is any other type.
    ErpSupplierPackActivity substitute = (ErpSupplierPackActivity)target;
    substitute.mPackType = substitute.getIntent().getExtras() == null ? substitute.mPackType : substitute.getIntent().getExtras().getString("pack_type", substitute.mPackType);
    substitute.mToBinType = substitute.getIntent().getExtras() == null ? substitute.mToBinType : substitute.getIntent().getExtras().getString("type", substitute.mToBinType);
  }
}
