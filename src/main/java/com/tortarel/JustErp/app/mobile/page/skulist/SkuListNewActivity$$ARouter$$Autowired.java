/*
 * Copies launch-intent extras into the public fields of a SkuListNewActivity passed to inject,
 * keeping each field's current value when its extra is absent.
 */
package com.tortarel.JustErp.app.mobile.page.skulist;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class SkuListNewActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    // The router's serialization service is looked up again on every inject call.
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    SkuListNewActivity substitute = (SkuListNewActivity)target;
    // "from" is read through the extras bundle only when one exists; otherwise the field keeps its
    // value. The other reads pass the field as the default, so a missing "isCombins" keeps it
    // true.
    substitute.from = substitute.getIntent().getExtras() == null ? substitute.from : substitute.getIntent().getExtras().getString("from", substitute.from);
    substitute.isGift = substitute.getIntent().getBooleanExtra("isGift", substitute.isGift);
    substitute.isMultiple = substitute.getIntent().getBooleanExtra("isMultiple", substitute.isMultiple);
    substitute.isCombins = substitute.getIntent().getBooleanExtra("isCombins", substitute.isCombins);
    substitute.mFromType = substitute.getIntent().getIntExtra("mFromType", substitute.mFromType);
    substitute.isCanFinishEmpty = substitute.getIntent().getBooleanExtra("isCanFinishEmpty", substitute.isCanFinishEmpty);
  }
}
