package com.tortarel.JustErp.app.wms.erp.incount.ui.activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.customview.ProductViewV2;
import com.tortarel.JustErp.app.wms.erp.incount.adapter.ErpIncountListViewExAdapter;
import com.tortarel.JustErp.app.wms.erp.onshelves.model.response.DynamicBinDataRespBean;
import com.tortarel.JustErp.app.wms.erp.purchase.ui.PurchaseGoodsActivity;
import com.tortarel.JustErp.app.wms.presenters.instore.MinLifecyclePresent;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.SkuItem;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.small.PermissionsUtil;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.utils.speechiat.IatUtil;
import com.tortarel.common_http.listener.DataListener;
import com.tortarel.common_http.model.base.BaseResponse;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class ErpInCountToPackActivity extends ErpBaseActivity implements View.OnClickListener {

    private JSONObject purchaseObject = null;
    private JSONArray mPOItems = new JSONArray();
    private JSONObject mUnIoItems = new JSONObject();
    private JSONArray mScanItems = new JSONArray();

    private ErpIncountListViewExAdapter mAdapter;
    private TextView mPurchaseTipTV, mTvLoadPurchase, mTvByIId, mTvBySku;
    private TextView confirmBtn;
    private TextView resetBtn;
    private View setBtn;
    // 扫描，搜索按钮
    private View mSkuScanBtn, mPackScanBtn, selectSkuBtn, selectSupplierBtn;
    private ImageView mIvDynamicBinLock;
    private View selectOrderBtn;
    private EditText skuEdit, packEdit, qtyEdit, packQtyEdit, deliverynoEdit,
            gycEdit, poEdit, etMinLifecycle, qcEdit, mEtDynamicBin;
    private ProductViewV2 mProductView;
    private RelativeLayout mRlChooseWarehouse;
    private int mSupplierId = 0;
    private String mSupplierCode = "";

    private HashMap<String, String> bins = new HashMap<String, String>();
    private List<SkuItem> mMenuList = new ArrayList<SkuItem>();

    private boolean isInByPO = false;
    private boolean isAllowMix = false;// 是否开启采购单混号
    private boolean isInByMuch = false;
    private boolean isInputSn = false;
    private boolean isInputQc = false;
    private boolean isInSupplier = false;
    private boolean isInProduct = false;
    private boolean isDeliveryNo = false;
    private boolean isMo = false;
    private boolean isBio = false;
    private boolean isLid = false;
    private boolean isByIId;
    private boolean isLockDynamicBin;
    private MinLifecyclePresent minLifecyclePresent;

    private boolean isOuterPoId = false;
    private String mPOId;

    private ImageView btn_speech;
    private IatUtil mIatUtil;

    /**
     * Nothing changes without a loaded order. Visibility follows the "incount_purchase_ordermark"
     * preference, while the remark text is set whenever the order has a Remark, even if hidden.
     */
    private void setPhurchaseOrderMark() {
        if (null != mPurchaseTipTV) {
            if (purchaseObject != null) {
                if (JustSP.get().getBoolean("incount_purchase_ordermark", false)) {
                    mPurchaseTipTV.setVisibility(View.VISIBLE);
                } else {
                    mPurchaseTipTV.setVisibility(View.GONE);
                }
                if (purchaseObject != null && purchaseObject.containsKey("Remark")) {
                    mPurchaseTipTV.setText("备注：" + purchaseObject.getString("Remark"));
                }

            }
        }
    }

    private void doLoadDynamicBin(final String id) {
        final JSONObject jsonObject = new JSONObject();
        // The scanned bin is sent under the "name" key.
        jsonObject.put("name", id);
        JustRequestUtil.postWebapi(this, "/webapi/WmsApi/SkuBinQuery/LoadMobileBinSkuInfo", jsonObject, new DataListener<DynamicBinDataRespBean>() {
            @Override
            public void onSuccess(int i, BaseResponse<DynamicBinDataRespBean> bsRpScanQr) {
                if (bsRpScanQr.isSuccess() && bsRpScanQr.hasData()) {
                    if (bsRpScanQr.isSuccess() && bsRpScanQr.hasData()) {
                        EditText focusEditText;
                        // Focus goes to the first field that still applies, in this order: an
                        // empty minimum-lifecycle field, delivery number, order number, supplier,
                        // QC, the SKU field in by-much or product mode, and otherwise the pack
                        // field.
                        if (null != etMinLifecycle && minLifecyclePresent.isMinLifecycle()
                                && TextUtils.isEmpty(etMinLifecycle.getText().toString().trim())) {
                            focusEditText = etMinLifecycle;
                        } else if (isDeliveryNo) {
                            focusEditText = deliverynoEdit;
                        } else if (isInByPO) {
                            focusEditText = poEdit;
                        } else if (isInSupplier) {
                            focusEditText = gycEdit;
                        } else if (isInputQc) {
                            focusEditText = qcEdit;
                        } else if (isInByMuch || isInProduct) {
                            focusEditText = skuEdit;
                        } else {
                            focusEditText = packEdit;
                        }
                        setFocus(focusEditText);
                    }
                } else {
                    DialogJst.showError(ErpInCountToPackActivity.this
                            , StringUtil.getDefaultString(bsRpScanQr.msg, getResources().getString(R.string.error_msg)), 3);
                    // A rejected bin clears the dynamic bin field and refocuses it so the next
                    // scan replaces the bad value.
                    setFocusAndSetText(mEtDynamicBin, null);
                }
            }

            @Override
            public void onFailure(int i, BaseResponse<DynamicBinDataRespBean> bsRpScanQr) {
                DialogJst.showError(ErpInCountToPackActivity.this, bsRpScanQr.msg, 3);
                // A request failure is handled like a rejected bin: show the message, then clear
                // and refocus the bin field.
                setFocusAndSetText(mEtDynamicBin, null);
            }
        });
    }

    private void inputMoreInfo(String qr) {
        List<Object> params = new ArrayList<Object>();
        params.add(qr);
        post("/app/wms/InCount/InCount.aspx", "CheckQRCode", params, new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                AjaxInfo info = (AjaxInfo) msg.obj;
                // A failed QR check clears both the supplier and the SKU field, so neither keeps a
                // value from the rejected code.
                if (!info.IsSuccess) {
                    gycEdit.setText("");
                    skuEdit.setText("");
                    DialogJst.showError(mBaseActivity, info.ErrorMsg, 3);
                    return true;
                }
                playEnd();
                try {
                    // Supplier mode is saved and switched on before getSetting() runs and before
                    // the supplier fields are filled from the response.
                    mSp.putString("isSupplier_1", "true");
                    isInSupplier = true;

                    getSetting();
                    JSONObject obj = (JSONObject) info.Obj;
                    JSONObject supplier = obj.getJSONObject("supplier");
                    mSupplierId = supplier.getIntValue("id");
                    mSupplierCode = StringUtil.getString(supplier, "supplierCode", "");
                    gycEdit.setText(StringUtil.getString(supplier, "name", ""));
                    // QC input takes focus first. Outside by-much and product mode, the pack field
                    // gets focus unless prefix codes are on and both SKU and supplier are filled.
                    // Supplier is usually filled by now, since its name was set just above.
                    if (isInputQc) {
                        setFocus(qcEdit);
                    } else if (!isInByMuch && !isInProduct && (!_WMSSetting.PrefixCode
                            || skuEdit.getText().toString().trim().length() <= 0
                            || gycEdit.getText().toString().trim().length() <= 0)) {
                        setFocus(packEdit);
                    } else if (isInProduct) {
                        mProductView.init(true);
                    } else {
                        setFocusAndSetText(skuEdit, skuEdit.getText().toString());
                        // Enter is fired automatically only when prefix codes are on and both
                        // fields hold text. Otherwise the SKU field is just refocused with its
                        // current text.
                        if (_WMSSetting.PrefixCode && skuEdit.getText().toString().trim().length() > 0
                                && gycEdit.getText().toString().trim().length() > 0) {
                            triggerEnter();
                        }
                    }


                    // Each returned item is recorded twice, as a scan item and as a pack item,
                    // with the same SKU, property and qty. The summary is refreshed once after the
                    // loop. A missing "items" array makes fastjson return null, and the resulting
                    // exception is shown by the catch below.
                    JSONArray items = obj.getJSONArray("items");
                    for (int i = 0; i < items.size(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        addScanItem(StringUtil.getString(item, "sku_id", ""),
                                StringUtil.getString(item, "property", ""),
                                StringUtil.getBigDecimal(item, "qty"),
                                "",
                                StringUtil.getString(item, "pic", ""),
                                StringUtil.getString(item, "name", ""));
                        addPackItem(StringUtil.getString(item, "sku_id", ""),
                                StringUtil.getString(item, "property", ""),
                                StringUtil.getBigDecimal(item, "qty"));
                    }
                    updateScanitemInfo();
                } catch (Exception e) {
                    DialogJst.showError(mBaseActivity, e, 4);
                }
                return true;
            }
        }));

    }


    private void checkSkuEnter(String qr, String imeiSN) {
        // With no code entered, the keyboard is hidden. Focus moves to pack quantity only in
        // by-much mode with at least one scanned item; otherwise the user is asked to scan first.
        if (StringUtil.isEmpty(imeiSN)) {
            hideInputSoft(qtyEdit);
            if (mScanItems.size() > 0 && isInByMuch) {
                setFocus(packQtyEdit);
            } else {
                showToast("先扫描商品编码");
            }
        } else {
            // A code that fails checkSkuId stops here and is never passed to checkSku.
            if (!checkSkuId(imeiSN)) {
                return;
            }
            checkSku(qr, imeiSN, false);
        }
    }

    /**
     * Only keys present in the order replace the current values. Missing keys leave the earlier
     * lines, un-received items or supplier id as they were.
     */
    private void parsePurchase() {
        if (purchaseObject == null) {
            return;
        }

        if (purchaseObject.containsKey("pItems")) {
            mPOItems = purchaseObject.getJSONArray("pItems");
        }
        if (purchaseObject.containsKey("unIOItems")) {
            mUnIoItems = purchaseObject.getJSONObject("unIOItems");
        }
        if (purchaseObject.containsKey("SupplierId")) {
            mSupplierId = purchaseObject.getInteger("SupplierId");
        }
    }


    @SuppressWarnings("unchecked")
    @Override
    public void onClick(View v) {
        if (v == mSkuScanBtn) {
            RouterUtil.gotoZxing(this, 104);
        } else if (v == mPackScanBtn) {
            RouterUtil.gotoZxing(this, 103);
        } else if (v == setBtn) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("type", "2");
            intent.setClass(this, ErpInCountSettingActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 100);
            overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
        } else if (v == confirmBtn) {
            DialogJst.sendConfrimMessage(mBaseActivity, "确认入库？", new DialogJst.OnActionListener() {
                @Override
                public void onConfirm() {
                    doSubmitBtn();
                }

                @Override
                public void onCancel() {

                }
            });

        } else if (v == resetBtn) {
            DialogJst.sendConfrimMessage(mBaseActivity, "是否重置？", new DialogJst.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    reset("");
                }
            });
        } else if (v == backBtn) {
            onBackPressed();
        } else if (v == selectSkuBtn) {
            if (isInByPO) {
                // The empty-order message follows the document type, checked in this order: mo,
                // bio, lid, outer order, and purchase order otherwise.
                if (mPOItems == null || mPOItems.size() == 0) {
                    if (isMo) {
                        showToast("此加工单无商品");
                    } else if (isBio) {
                        showToast("此预约单无商品");
                    } else if (isLid) {
                        showToast("此物流单无商品");
                    } else if (isOuterPoId) {
                        showToast("此外部单无商品");
                    } else {
                        showToast("此采购单无商品");
                    }
                    return;
                }
                JSONArray temp = new JSONArray();
                // When over-receipt is "not_allow", only lines that have a sku_id and pass
                // checkIoQty are offered. Any other setting offers every line.
                if (_WMSSetting.OverInSetting.equalsIgnoreCase("not_allow")) {
                    for (int i = 0; i < mPOItems.size(); i++) {
                        if (mPOItems.getJSONObject(i).containsKey("sku_id") && checkIoQty(mPOItems.getJSONObject(i).getString("sku_id"))) {
                            temp.add(mPOItems.getJSONObject(i));
                        }
                    }
                } else {
                    temp.addAll(mPOItems);
                }
                // With mixing allowed, the multi-choice picker opens instead of the single-goods
                // picker.
                Intent intent = new Intent(mBaseContext, isAllowMix
                        ? PurchaseSkuMultiChoiceActivity.class : PurchaseGoodsActivity.class);
                // The offered lines reach the picker through JustSP under this key, not through
                // the intent.
                JustSP.get().putString("key_temp_data_transter", temp.toString());
                startActivityForResultAni(intent, 105);
            } else {
                Bundle bundle = new Bundle();
                // The bundle gets seller_id only for a chosen supplier, but the route URL always
                // carries it, as 0 when none is chosen.
                if (mSupplierId != 0) {
                    bundle.putInt("seller_id", mSupplierId);
                }
                bundle.putString("from", "incount");
                RouterUtil.startActivityForResult(this, "/mobile/skulist?seller_id=" + mSupplierId, bundle, 105);
            }
        } else if (v == btn_speech) {
            if (PermissionsUtil.checkAudioPermission(this))
                this.mIatUtil.ofSpeechRecord();
        } else if (v == selectSupplierBtn) {
            Intent intent = new Intent();
            intent.setClassName(this, "com.tortarel.JustErp.app.mobile.page.supplier.SupplierListActivity");
            Bundle bundle = new Bundle();
            bundle.putString("from", "js");
            intent.putExtras(bundle);
            startActivityForResult(intent, 301);
            overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
        } else if (v == selectOrderBtn) {
            Intent intent = new Intent();
            intent.setClassName(this, "com.tortarel.JustErp.app.mobile.page.supply.activity.PurchaseSampleListActivity");
            // mo takes precedence over bio, and anything else is requested as "po".
            intent.putExtra("TYPE", isMo ? "mo" : isBio ? "bio" : "po");
            Bundle bundle = new Bundle();
            if (mSupplierId != 0) {
                bundle.putInt("seller_id", mSupplierId);
            }
            intent.putExtras(bundle);
            startActivityForResult(intent, 205);


        } else if (v == mTvLoadPurchase) {
            // Loading un-received quantities needs both the typed order number and mPOId. The
            // second message asks the user to validate the number with Enter first.
            if (StringUtil.isEmpty(poEdit.getText().toString())) {
                DialogJst.showError(this, isBio ? "预约单号不能为空" : "采购单号不能为空", 3);
                return;
            }
            if (StringUtil.isEmpty(mPOId)) {
                DialogJst.showError(this, isBio ? "请先回车校验预约单号" : "请先回车校验采购单号", 3);
                return;
            }
            DialogJst.sendConfrimMessage(mBaseActivity, "确认一键加载未入库数？", new DialogJst.OnActionListener() {
                @Override
                public void onConfirm() {
                    addNotInItems(poEdit.getText().toString());
                }

                @Override
                public void onCancel() {

                }
            });
        } else if (v == mRlChooseWarehouse) {
            RouterUtil.startActivityForResult(this, "/wms/whidchoose?type=1", 120);
        } else if (v == mTvBySku) {
            // Choosing the mode already shown returns early. Otherwise the flag, the tab selection
            // and the adapter's grouping are all updated together.
            if (!isByIId) {
                return;
            }
            isByIId = false;
            initByStatus();
            mAdapter.changeListData(getAdapterData(), bins,
                    mPOItems, mUnIoItems, isInputSn, 0, true);
        } else if (v == mTvByIId) {
            if (isByIId) {
                return;
            }
            isByIId = true;
            initByStatus();
            mAdapter.changeListData(getAdapterData(), bins,
                    mPOItems, mUnIoItems, isInputSn, 0, true);
        } else if (mIvDynamicBinLock == v) {
            // The flipped lock state is written to JustSP before initLockDynamicBin() is called.
            JustSP.get().putBoolean("key_in_count_lock_dynamic_bin", !isLockDynamicBin);
            initLockDynamicBin();
        }
    }

    private void initByStatus() {
        if (isByIId) {
            mTvByIId.setSelected(true);
            mTvBySku.setSelected(false);
        } else {
            mTvByIId.setSelected(false);
            mTvBySku.setSelected(true);
        }
    }


    /**
     * 打印此次扫描的sku
     */
    public void printSkuInfo() {
        JSONObject json = new JSONObject();
        json.put("po_id", "0");
        json.put("co_id", "0");
        JSONArray temp = new JSONArray();
        for (SkuItem item : mMenuList) {
            JSONObject skuObj = new JSONObject();
            skuObj.put("sku_id", item.skuId);
            skuObj.put("name", item.name);
            skuObj.put("spec", item.properties);
            skuObj.put("qty", item.qty);
            if (gycEdit.getVisibility() == View.VISIBLE) {
                skuObj.put("supplier_name", gycEdit.getText().toString());
            }
            skuObj.put("i_id", item.iId);
            temp.add(skuObj);
        }
        json.put("JsonData", temp);
        List<Object> plist = new LinkedList<Object>();
        plist.add(json.toJSONString());
        WMSHttpUtil.postObject("/mobile/service/scm/purchase.aspx", "GetPrintString", plist,
                this, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        try {

                            AjaxInfo task = (AjaxInfo) msg.obj;
                            if (task.IsSuccess) {
                                JSONArray arr = ((JSONObject) task.Obj).getJSONArray("data");
                                if (arr != null) {
                                    ArrayList<String> list = new ArrayList<String>();
                                    for (int i = 0; i < arr.size(); i++) {
                                        list.add(arr.getString(i));
                                    }
                                    print(list);
                                }

                            } else {
                                DialogJst.showError(ErpInCountToPackActivity.this, task.ErrorMsg, 3);
                            }

                        } catch (Exception e) {
                            DialogJst.showError(ErpInCountToPackActivity.this, e, 4);
                        }
                    }
                });
    }
}
