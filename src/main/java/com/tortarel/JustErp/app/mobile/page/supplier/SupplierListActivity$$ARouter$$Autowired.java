/*
 * When ARouter injection runs, copies intent extras into SupplierListActivity's annotated fields:
 * "co_id" and "from" from the extras bundle, and "extra_show_clear" as a boolean extra. Each field
 * keeps its current value when its extra is missing, and the two strings also keep theirs when the
 * intent has no extras at all.
 */
package com.tortarel.JustErp.app.mobile.page.supplier;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class SupplierListActivity$$ARouter$$Autowired implements ISyringe{
  private SerializationService serializationService;

  @Override public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    SupplierListActivity substitute = (SupplierListActivity)target;
    substitute.mCoId = substitute.getIntent().getExtras() == null ? substitute.mCoId : substitute.getIntent().getExtras().getString("co_id", substitute.mCoId);
    substitute.from = substitute.getIntent().getExtras() == null ? substitute.from : substitute.getIntent().getExtras().getString("from", substitute.from);
    substitute.isShowClear = substitute.getIntent().getBooleanExtra("extra_show_clear", substitute.isShowClear);
  }
}
