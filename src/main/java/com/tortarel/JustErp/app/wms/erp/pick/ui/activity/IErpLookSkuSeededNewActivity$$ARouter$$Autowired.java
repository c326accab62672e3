/*
 * Fills fields of an IErpLookSkuSeededNewActivity from its launch Intent when ARouter's autowiring
 * passes that activity to inject. It reads the same string and boolean keys as the check screen,
 * plus SrcKSkuListQty, which is stored as a string. Every read uses the field's current value as
 * the fallback. An absent key therefore keeps whatever the activity had already set, and so does
 * an Intent with no extras for the string fields.
 */
package com.tortarel.JustErp.app.wms.erp.pick.ui.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class IErpLookSkuSeededNewActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    // Passing any other object type throws a ClassCastException here. The activity's Intent must
    // not be null, because every line below dereferences it.
    IErpLookSkuSeededNewActivity substitute = (IErpLookSkuSeededNewActivity)target;
    substitute.mJson = substitute.getIntent().getExtras() == null ? substitute.mJson : substitute.getIntent().getExtras().getString("menuJson", substitute.mJson);
    substitute.mWaveId = substitute.getIntent().getExtras() == null ? substitute.mWaveId : substitute.getIntent().getExtras().getString("waveId", substitute.mWaveId);
    substitute.mPackId = substitute.getIntent().getExtras() == null ? substitute.mPackId : substitute.getIntent().getExtras().getString("packId", substitute.mPackId);
    substitute.skuId = substitute.getIntent().getExtras() == null ? substitute.skuId : substitute.getIntent().getExtras().getString("skuId", substitute.skuId);
    substitute.bin = substitute.getIntent().getExtras() == null ? substitute.bin : substitute.getIntent().getExtras().getString("bin", substitute.bin);
    // The key SrcSkuIdList fills SrcSkuIdListStr, so the list arrives as one string rather than as
    // a Bundle list.
    substitute.SrcSkuIdListStr = substitute.getIntent().getExtras() == null ? substitute.SrcSkuIdListStr : substitute.getIntent().getExtras().getString("SrcSkuIdList", substitute.SrcSkuIdListStr);
    substitute.combine_sku_id = substitute.getIntent().getExtras() == null ? substitute.combine_sku_id : substitute.getIntent().getExtras().getString("combine_sku_id", substitute.combine_sku_id);
    substitute.mTitle = substitute.getIntent().getExtras() == null ? substitute.mTitle : substitute.getIntent().getExtras().getString("title", substitute.mTitle);
    substitute.skuSn = substitute.getIntent().getExtras() == null ? substitute.skuSn : substitute.getIntent().getExtras().getString("skuSn", substitute.skuSn);
    substitute.mOriginBin = substitute.getIntent().getExtras() == null ? substitute.mOriginBin : substitute.getIntent().getExtras().getString("originBin", substitute.mOriginBin);
    // SrcKSkuListQty is read with getString. A sender that puts it as a number instead of a string
    // leaves the field at its previous value, because Bundle.getString returns the default on a
    // type mismatch.
    substitute.SrcKSkuListQty = substitute.getIntent().getExtras() == null ? substitute.SrcKSkuListQty : substitute.getIntent().getExtras().getString("SrcKSkuListQty", substitute.SrcKSkuListQty);
    substitute.isMustPickSeed = substitute.getIntent().getBooleanExtra("isMustPickSeed", substitute.isMustPickSeed);
    substitute.isHaveChecked = substitute.getIntent().getBooleanExtra("isHaveChecked", substitute.isHaveChecked);
    substitute.isByEach = substitute.getIntent().getBooleanExtra("byEach", substitute.isByEach);
    substitute.isSkuSn = substitute.getIntent().getBooleanExtra("isSkuSn", substitute.isSkuSn);
    substitute.isPickSrcSku = substitute.getIntent().getBooleanExtra("is_pick_src_sku", substitute.isPickSrcSku);
    // The key isOffline fills isOfflineWave and is_pick_src_sku fills isPickSrcSku. Each boolean
    // is read independently, so the order of these reads has no effect.
    substitute.isOfflineWave = substitute.getIntent().getBooleanExtra("isOffline", substitute.isOfflineWave);
    substitute.isChangeBin = substitute.getIntent().getBooleanExtra("isChangeBin", substitute.isChangeBin);
  }
}
