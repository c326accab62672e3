/*
 * Fills the activity's fields from its launch Intent, reading three strings and three booleans by
 * fixed extra keys. Each field keeps its current value when its key is absent, so values the
 * activity set beforehand survive a launch without that extra.
 */
package com.tortarel.JustErp.app.wms.erp.onshelves.ui;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class ErpOnShelvesCommonActivity$$ARouter$$Autowired implements ISyringe{
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    ErpOnShelvesCommonActivity substitute = (ErpOnShelvesCommonActivity)target;
    // The extras Bundle can be null, so each string is read only after that check; with no extras
    // the field stays unchanged.
    substitute.mToBinType = substitute.getIntent().getExtras() == null ? substitute.mToBinType : substitute.getIntent().getExtras().getString("default_pack_type", substitute.mToBinType);
    substitute.mCoId = substitute.getIntent().getExtras() == null ? substitute.mCoId : substitute.getIntent().getExtras().getString("co_id", substitute.mCoId);
    substitute.mChooseWhName = substitute.getIntent().getExtras() == null ? substitute.mChooseWhName : substitute.getIntent().getExtras().getString("text", substitute.mChooseWhName);
    // getBooleanExtra already returns the given default when extras are missing, so no null check
    // is needed here.
    substitute.isInit = substitute.getIntent().getBooleanExtra("isInit", substitute.isInit);
    substitute.isZu = substitute.getIntent().getBooleanExtra("zu", substitute.isZu);
    substitute.isWarehouse = substitute.getIntent().getBooleanExtra("isWarehouse", substitute.isWarehouse);
  }
}
