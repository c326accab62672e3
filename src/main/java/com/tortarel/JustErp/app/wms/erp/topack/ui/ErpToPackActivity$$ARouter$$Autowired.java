/*
 * Fills fields of an ErpToPackActivity, passed in as inject's target, from its intent extras:
 * "title" goes to mTitle, "pack_type" to mPackType and "type" to mToBinType. Each field keeps its
 * current value when the intent has no extras or lacks that key.
 */
package com.tortarel.JustErp.app.wms.erp.topack.ui;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class ErpToPackActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    // The cast throws ClassCastException if the target is not an ErpToPackActivity.
    ErpToPackActivity substitute = (ErpToPackActivity)target;
    substitute.mTitle = substitute.getIntent().getExtras() == null ? substitute.mTitle : substitute.getIntent().getExtras().getString("title", substitute.mTitle);
    substitute.mPackType = substitute.getIntent().getExtras() == null ? substitute.mPackType : substitute.getIntent().getExtras().getString("pack_type", substitute.mPackType);
    substitute.mToBinType = substitute.getIntent().getExtras() == null ? substitute.mToBinType : substitute.getIntent().getExtras().getString("type", substitute.mToBinType);
  }
}
