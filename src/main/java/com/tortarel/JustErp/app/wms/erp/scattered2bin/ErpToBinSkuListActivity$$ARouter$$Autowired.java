/*
 * ARouter's generated injector for ErpToBinSkuListActivity: inject casts the target and overwrites
 * mWaveId and mType from the launch intent, using each field's current value as the default, so a
 * missing extra leaves the field as it was.
 */
package com.tortarel.JustErp.app.wms.erp.scattered2bin;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

/**
 * Copies the "wave_id" and "type" extras into the activity's annotated fields.
 */
public class ErpToBinSkuListActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    ErpToBinSkuListActivity substitute = (ErpToBinSkuListActivity)target;
    // getExtras is checked for null first because getString is called on the Bundle itself;
    // getIntExtra below needs no such check.
    substitute.mWaveId = substitute.getIntent().getExtras() == null ? substitute.mWaveId : substitute.getIntent().getExtras().getString("wave_id", substitute.mWaveId);
    substitute.mType = substitute.getIntent().getIntExtra("type", substitute.mType);
  }
}
