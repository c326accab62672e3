/*
 * Copies launch-intent extras into the matching MainActivity fields when ARouter injects it. Each
 * string field is replaced only when the intent has an extras bundle. When a key is absent, the
 * field's current value is the fallback, so its initializer survives.
 */
package com.tortarel.JustErp.app.webinfo.x5;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class MainActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    MainActivity substitute = (MainActivity)target;
    substitute.mTitle = substitute.getIntent().getExtras() == null ? substitute.mTitle : substitute.getIntent().getExtras().getString("title", substitute.mTitle);
    substitute.defaultUrl = substitute.getIntent().getExtras() == null ? substitute.defaultUrl : substitute.getIntent().getExtras().getString("webUrl", substitute.defaultUrl);
    substitute.mUrl = substitute.getIntent().getExtras() == null ? substitute.mUrl : substitute.getIntent().getExtras().getString("url", substitute.mUrl);
    substitute.mNotitle = substitute.getIntent().getExtras() == null ? substitute.mNotitle : substitute.getIntent().getExtras().getString("notitle", substitute.mNotitle);
    // Unlike the string fields, this reads the intent directly with no Bundle check, and the
    // field's current value is again the fallback.
    substitute.web2 = substitute.getIntent().getBooleanExtra("web2", substitute.web2);
    substitute.jsonWeb2 = substitute.getIntent().getExtras() == null ? substitute.jsonWeb2 : substitute.getIntent().getExtras().getString("json", substitute.jsonWeb2);
  }
}
