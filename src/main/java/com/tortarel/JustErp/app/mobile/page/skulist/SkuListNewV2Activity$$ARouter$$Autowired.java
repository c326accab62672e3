/*
 * Copies launch-intent values onto the public fields of a SkuListNewV2Activity when the router
 * injects it. A field keeps its current value whenever its key is missing.
 */
package com.tortarel.JustErp.app.mobile.page.skulist;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class SkuListNewV2Activity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    // The serialization service is looked up on each injection, before any field is assigned.
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    SkuListNewV2Activity substitute = (SkuListNewV2Activity)target;
    // The extras bundle is read only when it exists; otherwise from keeps its value. The typed
    // getters below take their defaults directly from the intent.
    substitute.from = substitute.getIntent().getExtras() == null ? substitute.from : substitute.getIntent().getExtras().getString("from", substitute.from);
    substitute.isGift = substitute.getIntent().getBooleanExtra("isGift", substitute.isGift);
    substitute.isMultiple = substitute.getIntent().getBooleanExtra("isMultiple", substitute.isMultiple);
    substitute.isCombins = substitute.getIntent().getBooleanExtra("isCombins", substitute.isCombins);
    substitute.mFromType = substitute.getIntent().getIntExtra("mFromType", substitute.mFromType);
    substitute.isCanFinishEmpty = substitute.getIntent().getBooleanExtra("isCanFinishEmpty", substitute.isCanFinishEmpty);
  }
}
