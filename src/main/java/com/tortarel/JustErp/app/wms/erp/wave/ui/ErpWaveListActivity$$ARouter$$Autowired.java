/*
 * Fills three public fields of ErpWaveListActivity from the Intent that launched it, working as
 * the ARouter injector for that activity. "type" and "title" are read only when an extras Bundle
 * exists, and "skip" is read through getBooleanExtra. Each field keeps its current value when its
 * extra is absent.
 */
package com.tortarel.JustErp.app.wms.erp.wave.ui;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class ErpWaveListActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    ErpWaveListActivity substitute = (ErpWaveListActivity)target;
    substitute.mType = substitute.getIntent().getExtras() == null ? substitute.mType : substitute.getIntent().getExtras().getString("type", substitute.mType);
    substitute.mOriginPageTitle = substitute.getIntent().getExtras() == null ? substitute.mOriginPageTitle : substitute.getIntent().getExtras().getString("title", substitute.mOriginPageTitle);
    substitute.isPaperPick = substitute.getIntent().getBooleanExtra("skip", substitute.isPaperPick);
  }
}
