package com.tortarel.JustErp.app.wms.erp.incount.ui.activity;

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
import com.tortarel.JustErp.app.wms.erp.incount.model.CustomLabelResBean;
import com.tortarel.JustErp.app.wms.erp.incount.model.PurchaseNotInfo;
import com.tortarel.JustErp.app.wms.erp.otherinout.model.IIdBean;
import com.tortarel.JustErp.app.wms.presenters.instore.CheckSupplierPresent;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.DataWrapperItem;
import com.tortarel.JustErp.lib.logic.model.SkuItem;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.CommonUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ErpInCountActivity extends ErpBaseActivity implements View.OnClickListener {

    private JSONObject purchaseObject = null;
    private JSONArray mPOItems = new JSONArray();
    private JSONObject mUnIoItems = new JSONObject();
    /**
     * 入库的全量数据
     */
    private JSONArray mScanItems = new JSONArray();
    private int mSupplierId = 0;
    BigDecimal total = BigDecimal.ZERO;

    private EditText skuEdit;

    private EditText deliverynoEdit;
    private TextView totalTxt;

    private ErpIncountListViewExAdapter mAdapter;

    private void getSkuInfoByDeliveryQRCode(String deliverynoStr) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("code", deliverynoStr);
        jsonObject.put("supplier_id", mSupplierId);
        final List<Object> params = new ArrayList<>();
        params.add(jsonObject.toJSONString());
        JustRequestUtil.post(this, "/app/wms/InCount/InCount.aspx", "GetSkuInfoByDeliveryQRCode", params, new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject, String tag) {
                try {
                    // A null response is treated as an error, and the tag is shown as its message.
                    if (jsonObject == null) {
                        setFocusAndSetText(skuEdit, "");
                        DialogJst.showError(mBaseActivity, tag, 3);
                        return;
                    }
                    boolean showSupplierPro = false;
                    // A missing or empty "items" array stops the scan, and nothing is added.
                    if (!jsonObject.containsKey("items") || jsonObject.getJSONArray("items").isEmpty()) {
                        DialogJst.showError(mBaseActivity, "具体编码无资料需要绑定", 3);
                        setFocusAndSetText(skuEdit, "");
                        return;
                    }
                    for (int i = 0; i < jsonObject.getJSONArray("items").size(); i++) {
                        JSONObject object = jsonObject.getJSONArray("items").getJSONObject(i);
                        // Rows with no sku_id are skipped. A single warning about unbound supplier
                        // items is shown after the other rows are added.
                        if (!StringUtil.getString(object, "sku_id").isEmpty()) {
                            addScanItem(StringUtil.getString(object, "sku_id"), "", StringUtil.getBigDecimal(object, "qty"), "", StringUtil.getString(object, "pic"), StringUtil.getString(object, "name"));
                        } else {
                            showSupplierPro = true;
                        }
                    }
                    // The delivery number field is filled only when the response carries
                    // "outer_inout_id".
                    if (jsonObject.containsKey("outer_inout_id")) {
                        deliverynoEdit.setText(StringUtil.getString(jsonObject, "outer_inout_id"));
                    }
                    updateScanitemInfo();
                    if (showSupplierPro) {
                        DialogJst.showError(mBaseActivity, "供应商存在未绑定的商品信息，请确认后入库", 3);
                    }
                    setFocusAndSetText(skuEdit, "");

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String tag) {
                setFocusAndSetText(skuEdit, "");
                DialogJst.showError(mBaseActivity, tag, 3);
            }
        });
    }

    /**
     * 拉取单据未入库的商品，替换当前入库清单
     *
     * @param poId 单据号
     */
    private void addNotInItems(String poId) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("poId", poId);
        jsonObject.put("inType", isBio ? "bio" : "po");

        final List<Object> params = new ArrayList<>();
        params.add(jsonObject.toJSONString());
        JustRequestUtil.post(this, "/app/wms/InCount/InCount.aspx", "AddNotInItems", params, new RequestCallBack<List<PurchaseNotInfo>>() {
            @Override
            public void onSuccess(final List<PurchaseNotInfo> mList, String tag) {
                try {
                    // The list is replaced only when the server returns rows. With an empty result
                    // the current scan rows stay, and the menu below is still rebuilt from them.
                    if (mList.size() > 0) {
                        mScanItems.clear();
                        for (int i = 0; i < mList.size(); i++) {
                            PurchaseNotInfo purchaseNotInfo = mList.get(i);
                            JSONObject jobj = new JSONObject();
                            jobj.put("sku_id", purchaseNotInfo.sku_id);
                            jobj.put("qty", purchaseNotInfo.in_qty);
                            jobj.put("name", purchaseNotInfo.Name);
                            jobj.put("pic", purchaseNotInfo.pic);
                            jobj.put("property", purchaseNotInfo.PropertiesValue);
                            jobj.put("iId", purchaseNotInfo.IId);
                            jobj.put("sku_sns", new JSONArray());
                            jobj.put("pack_sns", new JSONArray());
                            jobj.put("sort", System.currentTimeMillis());

                            // Every row takes the batch and dates currently entered in the product
                            // view, not values from the document.
                            jobj.put("batchId", mProductView.getBatchId());
                            jobj.put("producedDate", mProductView.getProducedDate());
                            if (!StringUtil.isEmpty(mProductView.getExpirationDate())) {
                                jobj.put("expirationDate", mProductView.getExpirationDate());
                            }
                            // Production batch, shelf life and snCode are reset for these rows, so
                            // snQty below becomes 0.
                            jobj.put("IsEnableProductionBatch", false);
                            jobj.put("ProductionBatchFormat", "");
                            jobj.put("price", purchaseNotInfo.cost_price);

                            jobj.put("ShelfLife", 0);
                            jobj.put("snCode", new JSONArray());
                            jobj.put("skuCode", purchaseNotInfo.SkuCode);
                            mScanItems.add(jobj);
                        }
                    }
                    // mMenuList is rebuilt from mScanItems, which holds all inbound data. total is
                    // recomputed as the sum of every row's qty. Three rows of 1, 2 and 2 show
                    // "入库清单（5）".
                    total = BigDecimal.ZERO;
                    mMenuList.clear();
                    for (int i = 0; i < mScanItems.size(); i++) {
                        SkuItem skuItem = new SkuItem();
                        JSONObject jsonObject = mScanItems.getJSONObject(i);
                        skuItem.name = jsonObject.getString("name");
                        skuItem.properties = jsonObject.getString("property");
                        skuItem.skuId = jsonObject.getString("sku_id");
                        skuItem.qty = jsonObject.getBigDecimal("qty");
                        skuItem.pic = jsonObject.getString("pic");
                        skuItem.sort = jsonObject.getLongValue("sort");
                        skuItem.snQty = jsonObject.getJSONArray("snCode").size();
                        // No lackOrder is written for these rows. fastjson's getIntValue gives 0
                        // for a missing key.
                        skuItem.lackOrder = jsonObject.getIntValue("lackOrder");
                        skuItem.skuCode = jsonObject.getString("skuCode");
                        skuItem.iId = jsonObject.getString("iId");
                        skuItem.batchInfo = showBatchInfo(jsonObject);
                        skuItem.price = jsonObject.getString("price");
                        total = DecimalUtil.add(total, skuItem.qty);
                        mMenuList.add(skuItem);
                    }
                    String showQty = DecimalUtil.getShowBigDecimal(total);
                    String title = "入库清单（" + showQty + "）";
                    totalTxt.setText(title);
                    Collections.sort(mMenuList);
                    // Quantities are editable only when not scanning SKU serial numbers and the
                    // "in_count_can_edit_qty" preference is on.
                    mAdapter.setCanEditNum(!isScanSkuSn && JustSP.get().getBoolean("in_count_can_edit_qty", false));
                    mAdapter.changeListData(getAdapterData(), bins, mPOItems, mUnIoItems, isInputSn, 0, true);
                    setFocusAndSetText(skuEdit, "");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String tag) {
                setFocusAndSetText(skuEdit, "");
                DialogJst.showError(mBaseActivity, tag, 3);
            }
        });
    }

    private boolean isDirectAllowInCount() {
        // Returns false only when the "direct_allow_in_count" preference and PurchaseinAutoin are
        // both on and this is not PO inbound. Any other combination returns true.
        if (!JustSP.get().getBoolean("direct_allow_in_count") || !_WMSSetting.PurchaseinAutoin || isInByPO) {
            return true;
        }
        return false;
    }

    /**
     * ERP是否开启检测供应商
     */
    private boolean isCheckSupplierIdByServer() {
        // Needs the presenter's check setting and a chosen supplier. mSupplierId starts at 0, and
        // only values above 0 count.
        if (checkSupplierPresent.isCheckSupplier() && mSupplierId > 0)
            return true;
        else
            return false;
    }

    /**
     * 是否质检报告需要提示
     */
    private boolean checkQualitySpeak(String skuId) {
        // Applies only to PO inbound with a loaded purchase object. Non-string entries in
        // "QualitySku" are ignored, and the match ignores case.
        if (skuId != null && isInByPO) {
            if (purchaseObject != null) {
                JSONArray array = StringUtil.getJSONArray(purchaseObject, "QualitySku", null);
                if (CommonUtil.isEmptyList(array)) {
                    return false;
                }
                for (Object o : array) {
                    if (o instanceof String) {
                        if (StringUtil.equalsIgnoreCase((String) o, skuId)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private List<DataWrapperItem> getAdapterData() {
        List<DataWrapperItem> result = new ArrayList<>();
        // SKU rows are merged by iId, ignoring case, and their quantities summed. For example, qty
        // 2 with iId "X" and qty 3 with iId "x" give one type 1 row for "X" with qty 5. Because
        // iids in result are unique, at most one entry matches.
        if (isByIId) {//开启了iid模式
            for (SkuItem sku : mMenuList) {
                boolean find = false;
                for (DataWrapperItem item : result) {
                    IIdBean entity = (IIdBean) item.data;
                    if (StringUtil.equalsIgnoreCase(entity.iid, sku.iId)) {
                        entity.qty = DecimalUtil.add(entity.qty, sku.qty);
                        find = true;
                    }
                }
                if (!find) {
                    IIdBean entity = new IIdBean();
                    entity.iid = sku.iId;
                    entity.qty = sku.qty;
                    DataWrapperItem item = new DataWrapperItem(1, entity);
                    result.add(item);
                }
            }
        } else {
            for (SkuItem sku : mMenuList) {
                DataWrapperItem item = new DataWrapperItem(0, sku);
                result.add(item);
            }
        }
        return result;
    }

    private void removeListItem(int positon) {

        //如果按skuid删除
        if (!isByIId) {
            List<JSONObject> items = new ArrayList<>();
            for (int i = 0; i < mScanItems.size(); i++) {
                JSONObject jsonObject = mScanItems.getJSONObject(i);
                String batchInfo = showBatchInfo(jsonObject);
                // With isInProduct set, a row matches only when its batch text equals the
                // displayed row's batch text, whatever its expiration date. Without it, the SKU id
                // alone decides. The break removes just the first matching scan row, not every row
                // of that SKU.
                if (jsonObject.getString("sku_id").equalsIgnoreCase(mMenuList.get(positon).skuId) &&
                        (
                                (isInProduct && StringUtil.isEmpty(jsonObject.getString("expirationDate")) && batchInfo.equalsIgnoreCase(mMenuList.get(positon).batchInfo))
                                        ||
                                        (isInProduct && !StringUtil.isEmpty(jsonObject.getString("expirationDate")) && batchInfo.equalsIgnoreCase(mMenuList.get(positon).batchInfo))
                                        ||
                                        !isInProduct)
                ) {
                    items.add(jsonObject);
                    break;
                }
            }
            for (JSONObject iterator : items) {
                mScanItems.remove(iterator);
            }
            mMenuList.remove(positon);
        }
        //如果按itemId删除 整组删除
        else {
            DataWrapperItem item = mAdapter.getItem(positon);
            // In iId mode only group rows (type 1) are deleted. Every scan row and menu row whose
            // iId matches, ignoring case, goes with the group.
            if (item.type != 1) {
                return;
            }
            IIdBean entity = (IIdBean) item.data;

            Iterator<Object> iterator = mScanItems.iterator();
            while (iterator.hasNext()) {
                JSONObject jsonObject = (JSONObject) iterator.next();
                if (StringUtil.equalsIgnoreCase(entity.iid, StringUtil.getString(jsonObject, "iId"))) {
                    iterator.remove();
                }
            }
            Iterator<SkuItem> iter = mMenuList.iterator();
            while (iter.hasNext()) {
                SkuItem skuItem = iter.next();
                if (StringUtil.equalsIgnoreCase(entity.iid, skuItem.iId)) {
                    iter.remove();
                }
            }

        }
        // Runs in both modes. The adapter list is edited directly instead of being rebuilt from
        // mMenuList.
        mAdapter.getData().remove(positon);
        mAdapter.notifyDataSetChanged();
        updateTotal();
    }

    /**
     * Builds "batchId / producedDate / expirationDate", skipping empty or disabled parts. Batch
     * "B01" with only a produced date gives "B01 / " followed by that date. The expiration date is
     * added only when the "key_expiration_date" preference is on. removeListItem compares this
     * text, so a format change also changes which rows it deletes.
     */
    private String showBatchInfo(JSONObject jsonObject) {
        String batchInfo = "";
        if (StringUtil.isNotEmpty(StringUtil.getString(jsonObject, "batchId", "")) && !isBatchIdUnable()) {
            batchInfo += StringUtil.getString(jsonObject, "batchId", "");
        }
        if (StringUtil.isNotEmpty(StringUtil.getString(jsonObject, "producedDate", "")) && !isDateUnable()) {
            batchInfo += ((StringUtil.isNotEmpty(batchInfo) ? " / " : "") + "" + StringUtil.getString(jsonObject, "producedDate", ""));
        }
        if (StringUtil.isNotEmpty(StringUtil.getString(jsonObject, "expirationDate", "")) && !isDateUnable() && JustSP.get().getBoolean("key_expiration_date", false)) {
            batchInfo += ((StringUtil.isNotEmpty(batchInfo) ? " / " : "") + "" + StringUtil.getString(jsonObject, "expirationDate", ""));
        }
        return batchInfo;
    }

    //扫描计数
    private BigDecimal getScanSkuQty(String skuId) {
        BigDecimal result = BigDecimal.ZERO;
        for (int i = 0; i < mScanItems.size(); i++) {
            JSONObject skuItem = mScanItems.getJSONObject(i);
            if (StringUtil.equalsIgnoreCase(StringUtil.getString(skuItem, "sku_id"), skuId)) {
                result = DecimalUtil.add(result, StringUtil.getBigDecimal(skuItem, "qty"));
            }
        }
        return result;
    }

    private void checkLimitNumDialog() {
        // The prompt appears only when the item-limit config is on and at least 1000 rows are
        // held. Confirming submits the document.
        if (WmsConfig.getInstance().getConfig().IsInoutItemLimitCount && mScanItems.size() >= 1000) {
            final String title = getString(R.string.data_list_limit_num_and_bill);
            DialogJst.sendConfrimMessage(ErpInCountActivity.this, title, "提交", false, new DialogJst.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    doSubmitBtn();
                }
            });
        }
    }

    private ProductViewV2 mProductView;
    private boolean isByIId = false;

    private RelativeLayout mLayoutPurchaseSetting;
    private TextView mTvPurchaseSetting;

    private void initLockDynamicBin() {
        // mIvDynamicBinLock must already be bound before this runs.
        isLockDynamicBin = JustSP.get().getBoolean("key_in_count_lock_dynamic_bin");
        mIvDynamicBinLock.setSelected(isLockDynamicBin);
    }

    private ImageView mIvDynamicBinLock;

    private void getLabel() {
        JustRequestUtil.post(this, "/app/wms/InCount/InCountTrial.aspx", "GetPurchaseInAutoMatchCustomLabel", new ArrayList<Object>(), new RequestCallBack<CustomLabelResBean>() {
            @Override
            public void onSuccess(CustomLabelResBean resBean, String tag) {
                // A null result leaves the label area as it is.
                if (resBean != null) {
                    if (StringUtil.equalsIgnoreCase(resBean.settingType, "custom")) {
                        mLayoutPurchaseSetting.setVisibility(View.VISIBLE);
                        // Used when no custom label is stored. The stored label type is appended
                        // to the label.
                        String customlabel = "匹配所有采购单";
                        if (StringUtil.isNotEmpty(JustSP.get().getString("key_incount_custom_label"))) {
                            customlabel = JustSP.get().getString("key_incount_custom_label");
                        }
                        String customlabelType = "";
                        if (StringUtil.isNotEmpty(JustSP.get().getString("key_incount_custom_label_type"))) {
                            customlabelType = JustSP.get().getString("key_incount_custom_label_type");
                        }
                        String label = customlabel + customlabelType;
                        mTvPurchaseSetting.setText(label);
                    } else {
                        // Any other setting type clears both stored label preferences and hides
                        // the row.
                        JustSP.get().putString("key_incount_custom_label", "");
                        JustSP.get().putString("key_incount_custom_label_type", "");
                        mLayoutPurchaseSetting.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String tag) {
                DialogJst.showError(mBaseActivity, tag, 3);
            }
        });
    }

    private List<SkuItem> mMenuList = new ArrayList<>();
    private boolean isInputSn = false;
    /**
     * 是否是采购单入库
     */
    private boolean isInByPO = false;

    private boolean isInProduct = false;

    private boolean isBio = false;

    private boolean isScanSkuSn = false;

    private boolean isLockDynamicBin;

    private final HashMap<String, String> bins = new HashMap<String, String>();

    private CheckSupplierPresent checkSupplierPresent;


    @Override
    public String getEachTag() {
        return "IN_COUNT_EACH";
    }

}
