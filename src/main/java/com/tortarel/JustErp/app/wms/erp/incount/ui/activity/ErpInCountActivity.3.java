package com.tortarel.JustErp.app.wms.erp.incount.ui.activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpBatchIdListActivity;
import com.tortarel.JustErp.app.wms.erp.incount.adapter.ErpIncountListViewExAdapter;
import com.tortarel.JustErp.app.wms.erp.onshelves.model.response.DynamicBinDataRespBean;
import com.tortarel.JustErp.app.wms.model.ProductViewDataBean;
import com.tortarel.JustErp.app.wms.presenters.instore.MinLifecyclePresent;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.SkuItem;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.small.PermissionsUtil;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.utils.speechiat.IatUtil;
import com.tortarel.common_http.listener.DataListener;
import com.tortarel.common_http.model.base.BaseResponse;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Inbound counting screen; one onClick handles every button on it.
 */
public class ErpInCountActivity extends ErpBaseActivity implements View.OnClickListener {


    private ImageView mIvSetting;
    private RelativeLayout mRlChooseWarehouse;
    private TextView mTvByIId, mTvBySku;
    private List<SkuItem> mMenuList = new ArrayList<>();
    private BigDecimal skuQty = BigDecimal.ZERO;
    /**
     * Toggled by mTvByIId and mTvBySku, and the adapter list is rebuilt after each change.
     */
    private boolean isByIId;
    private boolean isLockDynamicBin;
    private boolean isShowPoRemark;
    private String mPOId;
    private View mSkuScanBtn;

    private RelativeLayout layout_sn_check, layout_input_sn;
    private EditText et_input_sn;

    private boolean isInByPO = false;    //是否采购入库
    private boolean isInputQc = false;    //是否输入质检
    private boolean isInSupplier = false;    //是否输入供应商
    private boolean isInProduct = false;    //是否录入商品基础资料
    private boolean isDeliveryNo = false;    //是否输入物流单号
    private boolean isMo = false;    //是否为mo支持
    private boolean isBio = false;    //是否为BIO支持
    private boolean isLid = false;    //是否为LID支持
    private boolean isOuterPoId = false;    //是否为OPOI支持
    private boolean isInputSn = false;
    private boolean isNeedSn = false;    //是否启用sn功能
    private View selectSkuBtn;
    private ImageView bthPrintIcon;
    private TextView confirmBtn, resetBtn;
    private EditText skuEdit, qcEdit;
    private EditText qtyEdit;
    private EditText poEdit, gycEdit;
    private View setBtn;
    private View gyclayout;
    private ImageView btn_speech;
    private EditText deliverynoEdit;
    private View selectSupplierBtn, selectOrderBtn;
    private TextView mTvLoadPurchase;
    private TextView mPurchaseTipTV;
    private ImageView mIvDynamicBinLock;
    private EditText mEtDynamicBin;
    private IatUtil mIatUtil;
    private ErpIncountListViewExAdapter mAdapter;
    /**
     * Passed to the adapter on every list rebuild.
     */
    private final HashMap<String, String> bins = new HashMap<>();
    private JSONObject purchaseObject = null;
    private JSONArray mPOItems = new JSONArray();
    private JSONObject mUnIoItems = new JSONObject();
    /**
     * Stays 0 until a QC code is checked successfully.
     */
    private long mQcId = 0;
    /**
     * 0 means no supplier chosen.
     */
    private int mSupplierId = 0;
    private String mSupplierCode = "";

    private ProductViewV2 mProductView;
    /**
     * Batch info handed to the batch list screen.
     */
    private JSONArray mTempBatchInfoList = new JSONArray();
    private MinLifecyclePresent minLifecyclePresent;
    private EditText etMinLifecycle;//最短保质期

    private void initProductView() {
        mProductView.setListener(new ProductViewV2.OnProductViewListener() {
            @Override
            public void onBatchListLoaded(Intent data) {
            }

            // mSkuInfo.SkuId is read, so a SKU must already be loaded. The supplier id is sent
            // only when ProducedBatchWarehouseRules is 2.
            @Override
            public void onGoToBatchList() {
                Intent intent = new Intent();
                if (WmsConfig.getInstance().getConfig().ProducedBatchWarehouseRules == 2) {
                    intent.putExtra("supplierId", String.valueOf(mSupplierId));
                }
                intent.putExtra("skuInfo", mSkuInfo);
                intent.putExtra("skuId", mSkuInfo.SkuId);
                // The temp batch list goes through JustSP, not the intent, and only when it is
                // non-empty.
                if (!mTempBatchInfoList.isEmpty()) {
                    JustSP.get().saveTempData(mTempBatchInfoList.toJSONString());
                }
                intent.setClass(ErpInCountActivity.this, ErpBatchIdListActivity.class);
                startActivityForResult(intent, ProductViewV2.CODE_REQUEST_BATCH_LIST);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }

            @Override
            public ProductViewDataBean getDataBean() {
                return ProductViewDataBean.build(mSkuInfo)
                        .supportBatchIdUnable(true)
                        .supportDateUnable(true)
                        .supportEditConfig(true)
                        .searchBatchId(true)
                        .supportSupplier(false)
                        .forceCanEdit(true);
            }

            // Runs after the batch or date is chosen. The minimum shelf life is worked out first;
            // an empty string is passed when there is no field. Then the flow goes either to SN
            // input or to quantity.
            @Override
            public void onBatchDateLoaded() {
                //设置最短保质期
                minLifecyclePresent.calculateMinLifecycle(
                        mSp.getBoolean("ENDDATE_PRODUCTDATE", false),
                        etMinLifecycle == null ? "" : etMinLifecycle.getText().toString().trim(),
                        mProductView.getProducedDate());

                // The SN check row shows only when SN is enabled and needCheckSn() also returns
                // true.
                layout_sn_check.setVisibility(isNeedSn && needCheckSn() ? View.VISIBLE : View.GONE);
                if (isNeedSn) {
                    layout_input_sn.setVisibility(View.VISIBLE);
                    setFocus(et_input_sn);
                } else {
                    goQty(skuQty);
                }
            }
        });
    }

    /**
     * Returns when the view or the order is missing. The text is replaced only when "Remark"
     * exists, so otherwise the earlier text stays.
     */
    private void setPurchaseOrderMark() {
        if (mPurchaseTipTV == null || this.purchaseObject == null) return;
        //采购入检备注显示
        mPurchaseTipTV.setVisibility(isShowPoRemark ? View.VISIBLE : View.GONE);
        if (purchaseObject != null && purchaseObject.containsKey("Remark")) {
            String jishu = "备注：" + this.purchaseObject.getString("Remark");
            mPurchaseTipTV.setText(jishu);
        }
    }

    /**
     * On success, focus goes to the first input still needed. An empty minimum-shelf-life field
     * comes first, then delivery number, order, supplier, QC and SKU in that priority. On error
     * the bin field is cleared and focused again.
     */
    private void doLoadDynamicBin(String strName) {
        JSONObject object = new JSONObject();
        object.put("name", strName);
        //请求动态库位信息
        JustRequestUtil.postWebapi(ErpInCountActivity.this, "/webapi/WmsApi/SkuBinQuery/LoadMobileBinSkuInfo", object, new DataListener<DynamicBinDataRespBean>() {
            @Override
            public void onSuccess(int i, BaseResponse<DynamicBinDataRespBean> response) {
                if (response.isSuccess() && response.hasData()) {
                    if (response.isSuccess() && response.hasData()) {
                        EditText focusEdit;
                        if (etMinLifecycle != null && minLifecyclePresent.isMinLifecycle() && TextUtils.isEmpty(etMinLifecycle.getText().toString().trim())) {
                            focusEdit = etMinLifecycle;
                        } else {
                            focusEdit = isDeliveryNo ? deliverynoEdit : (isInByPO ? poEdit : (isInSupplier ? gycEdit : (isInputQc ? qcEdit : skuEdit)));
                        }
                        setFocus(focusEdit);
                    }
                } else {
                    DialogJst.showError(ErpInCountActivity.this, StringUtil.getDefaultString(response.msg, getResources().getString(R.string.error_msg)), 3);
                    setFocusAndSetText(mEtDynamicBin, null);
                }
            }

            @Override
            public void onFailure(int i, BaseResponse<DynamicBinDataRespBean> response) {
                DialogJst.showError(ErpInCountActivity.this, response.msg, 3);
                setFocusAndSetText(mEtDynamicBin, null);
            }
        });
    }

    /**
     * 检测是否为有效供应商编码
     */
    private void checkSupplierCode(final String SupplierCode) {
        List<Object> objs = new ArrayList<>();
        objs.add(SupplierCode);
        this.post("/app/wms/InCount/InCount.aspx", "CheckSupplierCode", objs, new Handler(msg -> {
            AjaxInfo ret = (AjaxInfo) msg.obj;
            if (!ret.IsSuccess) {
                if (_WMSSetting.PrefixCode && skuEdit.getText().toString().trim().length() > 0 && gycEdit.getText().toString().trim().length() > 0) {
                    setFocusAndSetText(skuEdit, "");
                    // The supplier field's visibility is worked out again from the "isSupplier_1"
                    // preference. It stays hidden in purchase-order mode even when supplier input
                    // is enabled.
                    this.isInSupplier = this.mSp.getString("isSupplier_1").equalsIgnoreCase("true");
                    if (this.isInSupplier && !this.isInByPO) {
                        setFocus(gycEdit);
                        this.gyclayout.setVisibility(View.VISIBLE);
                    } else {
                        this.gyclayout.setVisibility(View.GONE);
                    }
                }
                gycEdit.setText("");
                DialogJst.showError(mBaseActivity, ret.ErrorMsg, 3);
                return false;
            }
            try {
                minLifecyclePresent.setServerDate(ret.serverDate);
                JSONObject json = (JSONObject) ret.Obj;

                this.mSupplierId = json.getIntValue("id");
                this.mSupplierCode = SupplierCode;//保存当前供应商code
                if (json.containsKey("name")) {
                    gycEdit.setText(json.getString("name"));
                }

                if (isInputQc) {
                    setFocus(this.qcEdit);
                } else if (isInProduct) {
                    setFocus(skuEdit);
                } else {
                    // With PrefixCode and both fields filled, triggerEnter resubmits the SKU that
                    // was already typed, now under the new supplier.
                    setFocusAndSetText(skuEdit, skuEdit.getText().toString());
                    if (_WMSSetting.PrefixCode && this.skuEdit.getText().toString().trim().length() > 0 && gycEdit.getText().toString().trim().length() > 0)
                        triggerEnter();
                }

            } catch (Exception e) {
                DialogJst.showError(mBaseActivity, e, 4);
                if (_WMSSetting.PrefixCode && this.skuEdit.getText().toString().trim().length() > 0 && gycEdit.getText().toString().trim().length() > 0) {
                    setFocusAndSetText(this.skuEdit, "");
                    this.isInSupplier = this.mSp.getString("isSupplier_1").equalsIgnoreCase("true");
                    if (this.isInSupplier && !this.isInByPO) {
                        setFocus(gycEdit);
                        this.gyclayout.setVisibility(View.VISIBLE);
                    } else {
                        this.gyclayout.setVisibility(View.GONE);
                    }
                }
            }
            return false;
        }));

    }

    /**
     * On failure the QC field is cleared and focused again. On success the id falls back to 0 when
     * "u_id" is missing, the name replaces the typed code, and focus moves to the SKU.
     */
    private void checkQc(final String qcCode) {
        List<Object> objs = new ArrayList<>();
        objs.add(qcCode);
        this.post("/app/wms/InCount/InCount.aspx", "CheckQC", objs, new Handler((msg) -> {
            AjaxInfo ret = (AjaxInfo) msg.obj;
            if (!ret.IsSuccess) {
                setFocusAndSetText(this.qcEdit, "");
                DialogJst.showError(mBaseActivity, ret.ErrorMsg, 3);
                return false;
            }
            JSONObject json = (JSONObject) ret.Obj;
            mQcId = StringUtil.getLongValue(json, "u_id", 0L);
            qcEdit.setText(StringUtil.getString(json, "name", ""));
            setFocus(this.skuEdit);
            return false;
        }));
    }

    /**
     * A scanned QR code yields a supplier plus a list of items. Any exception after playEnd only
     * shows an error, so items added before it stay in the list.
     */
    private void inputMoreInfo(final String skuScanInfo) {
        List<Object> objs = new ArrayList<>();
        objs.add(skuScanInfo);

        this.post("/app/wms/InCount/InCount.aspx", "CheckQRCode", objs, new Handler((msg) -> {
            AjaxInfo ret = (AjaxInfo) msg.obj;
            if (!ret.IsSuccess) {
                gycEdit.setText("");
                skuEdit.setText("");
                DialogJst.showError(mBaseActivity, ret.ErrorMsg, 3);
                return false;
            }
            playEnd();
            try {
                // The flag is saved as "true" and set on the field before getSetting() runs, so
                // supplier input stays on after this scan.
                mSp.putString("isSupplier_1", "true");
                this.isInSupplier = true;
                getSetting();
                JSONObject qcInfo = (JSONObject) ret.Obj;
                JSONObject supplierModel = qcInfo.getJSONObject("supplier");
                this.mSupplierId = supplierModel.getIntValue("id");
                this.mSupplierCode = StringUtil.getString(supplierModel, "supplierCode", "");//保存当前供应商code
                gycEdit.setText(StringUtil.getString(supplierModel, "name", ""));
                if (isInputQc) {
                    setFocus(this.qcEdit);
                } else if (isInProduct) {
                    this.mProductView.init(true);
                } else {
                    setFocusAndSetText(skuEdit, skuEdit.getText().toString());
                    if (_WMSSetting.PrefixCode && this.skuEdit.getText().toString().trim().length() > 0 && gycEdit.getText().toString().trim().length() > 0)
                        triggerEnter();
                }
                JSONArray skuItems = qcInfo.getJSONArray("items");
                for (int i = 0; i < skuItems.size(); i++) {
                    JSONObject skuItem = skuItems.getJSONObject(i);
                    this.addScanItem(
                            StringUtil.getString(skuItem, "sku_id", ""),
                            StringUtil.getString(skuItem, "property", ""),
                            StringUtil.getBigDecimal(skuItem, "qty"),
                            "",
                            StringUtil.getString(skuItem, "pic", ""),
                            StringUtil.getString(skuItem, "name", ""));
                }
                // The summary is refreshed once, after all items have been added, not once per
                // item.
                updateScanitemInfo();

            } catch (Exception e) {
                DialogJst.showError(mBaseActivity, e, 4);
            }

            return false;
        }));
    }


    /**
     * With no SKU id the soft keyboard is hidden and the user is asked to scan first. checkSkuId
     * can also stop the check.
     */
    private void checkSkuEnter(String strInput, final String skuId) {
        if (StringUtil.isEmpty(skuId)) {
            hideInputSoft(this.qtyEdit);
            showToast("先扫描商品编码");
            return;
        }

        if (!this.checkSkuId(skuId)) return;
        this.checkSku(strInput, skuId, false);
    }

    /**
     * Only fields whose keys are present are overwritten; the others keep their previous values.
     */
    private void parsePurchase() {
        if (this.purchaseObject == null) return;
        if (this.purchaseObject.containsKey("pItems"))
            this.mPOItems = this.purchaseObject.getJSONArray("pItems");
        if (this.purchaseObject.containsKey("unIOItems"))
            this.mUnIoItems = this.purchaseObject.getJSONObject("unIOItems");
        if (this.purchaseObject.containsKey("SupplierId"))
            this.mSupplierId = this.purchaseObject.getInteger("SupplierId");
    }

    /**
     * Two separate if-chains follow. A view is checked against the second chain even after the
     * first one handled nothing.
     */
    @Override
    public void onClick(View v) {
        if (v == this.setBtn) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("type", "1");
            intent.setClass(ErpInCountActivity.this, ErpInCountSettingActivity.class);
            intent.putExtras(bundle);
            this.startActivityForResult(intent, 100);
            this.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
        } else if (v == mSkuScanBtn) {
            RouterUtil.gotoZxing(mBaseActivity, 7);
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
            DialogJst.sendConfrimMessage(mBaseActivity, "是否重置？", () -> reset());
        } else if (v == backBtn) {
            onBackPressed();
        } else if (v == selectSkuBtn) {
            // In order mode, picking is limited to the order's items. The empty message is chosen
            // by mode in this order: mo, BIO, LID, OPOI, then purchase.
            if (isInByPO) {
                if (this.mPOItems == null || this.mPOItems.size() == 0) {
                    if (isMo) showToast("此加工单无商品");
                    else if (isBio) showToast("此预约单无商品");
                    else if (isLid) showToast("此物流单无商品");
                    else if (isOuterPoId) showToast("此外部单无商品");
                    else showToast("此采购单无商品");
                    return;
                } else {
                    JSONArray filterArr = new JSONArray();
                    // Under "not_allow", only items with a sku_id for which checkIoQty returns
                    // true are offered. Otherwise every item is passed on as is.
                    if (_WMSSetting.OverInSetting.equalsIgnoreCase("not_allow")) {
                        for (int i = 0; i < this.mPOItems.size(); i++) {
                            if (this.mPOItems.getJSONObject(i).containsKey("sku_id")) {
                                if (this.checkIoQty(this.mPOItems.getJSONObject(i).getString("sku_id"))) {
                                    filterArr.add(this.mPOItems.getJSONObject(i));
                                }
                            }
                        }
                    } else {
                        filterArr.addAll(this.mPOItems);
                    }
                    Intent intent = new Intent(mBaseContext, PurchaseSkuMultiChoiceActivity.class);
                    // The list travels through JustSP under "key_temp_data_transter", not as an
                    // intent extra. The result comes back with request code 105, the same as the
                    // plain SKU list below.
                    JustSP.get().putString("key_temp_data_transter", filterArr.toString());
                    startActivityForResultAni(intent, 105);
                    return;
                }
            }
            Bundle bundle = new Bundle();
            // seller_id goes into the bundle only when a supplier is set. The route query always
            // carries it, as 0 when no supplier is set.
            if (mSupplierId != 0) bundle.putInt("seller_id", mSupplierId);
            bundle.putString("from", "incount");
            RouterUtil.startActivityForResult(this, "/mobile/skulist?seller_id=" + mSupplierId, bundle, 105);
        } else if (v == btn_speech) {
            if (PermissionsUtil.checkAudioPermission(this))
                this.mIatUtil.ofSpeechRecord();
        } else if (v == selectSupplierBtn) {
            Intent intent = new Intent();
            intent.setClassName(ErpInCountActivity.this, "com.tortarel.JustErp.app.mobile.page.supplier.SupplierListActivity");
            Bundle bundle = new Bundle();
            bundle.putString("from", "js");
            intent.putExtras(bundle);
            this.startActivityForResult(intent, 301);
            this.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
        } else if (v == selectOrderBtn) {
            Intent intent = new Intent();
            intent.setClassName(ErpInCountActivity.this, "com.tortarel.JustErp.app.mobile.page.supply.activity.PurchaseSampleListActivity");
            // mo takes precedence over BIO; anything else is treated as a purchase order.
            intent.putExtra("TYPE", this.isMo ? "mo" : (this.isBio ? "bio" : "po"));
            Bundle bundle = new Bundle();
            if (mSupplierId != 0) bundle.putInt("seller_id", mSupplierId);
            intent.putExtras(bundle);
            this.startActivityForResult(intent, 205);
        } else if (v == bthPrintIcon) {
            // Printing needs at least one scanned item.
            if (mMenuList == null || mMenuList.size() == 0) {
                DialogJst.showError(this, "没有可打印的商品", 3);
            } else {
                this.printSkuInfo();
            }
        } else if (v == mTvLoadPurchase) {
            // Both the typed number and mPOId must be non-empty. The typed text, not mPOId, is
            // what gets passed to addNotInItems.
            if (StringUtil.isEmpty(poEdit.getText().toString())) {
                DialogJst.showError(this, this.isBio ? "预约单号不能为空" : "采购单号不能为空", 3);
                return;
            }
            if (StringUtil.isEmpty(mPOId)) {
                DialogJst.showError(this, this.isBio ? "请先回车校验预约单号" : "请先回车校验采购单号", 3);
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
        }

        if (v == mRlChooseWarehouse) {
            RouterUtil.startActivityForResult(this, "/wms/whidchoose?type=1", 120);
        } else if (v == mTvBySku) {
            // Tapping the mode that is already active is ignored, so the adapter is not reloaded.
            if (!isByIId) return;
            isByIId = false;
            initByStatus();
            mAdapter.changeListData(getAdapterData(), bins, mPOItems, mUnIoItems, isInputSn, 0, true);
        } else if (v == mTvByIId) {
            if (isByIId) return;
            isByIId = true;
            initByStatus();
            mAdapter.changeListData(getAdapterData(), bins, mPOItems, mUnIoItems, isInputSn, 0, true);
        } else if (v == mIvDynamicBinLock) {
            // The flipped value is stored before initLockDynamicBin runs, so it sees the new
            // state.
            JustSP.get().putBoolean("key_in_count_lock_dynamic_bin", !isLockDynamicBin);
            initLockDynamicBin();
        } else if (v == mIvSetting) {
            //启动设置页面
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("type", "1");
            intent.setClass(ErpInCountActivity.this, ErpInCountSettingActivity.class);
            intent.putExtras(bundle);
            this.startActivityForResult(intent, 100);
            this.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
        }
    }


}
