/*
 * Fills an ErpSearchActivity's from, packId and isDst fields from its launching intent under the
 * keys "from", "pack_id" and "isDst". A missing key or missing extras keeps the field's current
 * value, so the activity's own initial values act as defaults.
 */
package com.tortarel.JustErp.app.wms.erp.search.ui.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class ErpSearchActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    ErpSearchActivity substitute = (ErpSearchActivity)target;
    // getExtras() can return null, so it is checked before getString; getBooleanExtra below
    // handles missing extras itself.
    substitute.from = substitute.getIntent().getExtras() == null ? substitute.from : substitute.getIntent().getExtras().getString("from", substitute.from);
    substitute.packId = substitute.getIntent().getExtras() == null ? substitute.packId : substitute.getIntent().getExtras().getString("pack_id", substitute.packId);
    substitute.isDst = substitute.getIntent().getBooleanExtra("isDst", substitute.isDst);
  }
}
