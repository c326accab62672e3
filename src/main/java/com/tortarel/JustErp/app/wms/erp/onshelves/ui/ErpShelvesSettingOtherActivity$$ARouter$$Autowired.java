/*
 * Fills isInit, isZu and toBinType on ErpShelvesSettingOtherActivity from its launching Intent;
 * target must be that activity for the cast to succeed. Each field keeps its current value when
 * its extra is absent.
 */
package com.tortarel.JustErp.app.wms.erp.onshelves.ui;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

/**
 * Copies the "isInit", "isZu" and "toBinType" extras into the activity's annotated fields.
 */
public class ErpShelvesSettingOtherActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    ErpShelvesSettingOtherActivity substitute = (ErpShelvesSettingOtherActivity)target;
    substitute.isInit = substitute.getIntent().getBooleanExtra("isInit", substitute.isInit);
    substitute.isZu = substitute.getIntent().getBooleanExtra("isZu", substitute.isZu);
    // getExtras() can be null when the Intent carries no extras, so that case keeps toBinType as
    // it is; getString also falls back to it when the key is missing.
    substitute.toBinType = substitute.getIntent().getExtras() == null ? substitute.toBinType : substitute.getIntent().getExtras().getString("toBinType", substitute.toBinType);
  }
}
