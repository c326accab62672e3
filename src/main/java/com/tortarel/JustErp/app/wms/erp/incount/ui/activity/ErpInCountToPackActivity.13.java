package com.tortarel.JustErp.app.wms.erp.incount.ui.activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.customview.ProductViewV2;
import com.tortarel.JustErp.app.wms.erp.incount.adapter.ErpIncountListViewExAdapter;
import com.tortarel.JustErp.app.wms.erp.incount.model.PurchaseNotInfo;
import com.tortarel.JustErp.app.wms.erp.otherinout.model.IIdBean;
import com.tortarel.JustErp.app.wms.presenters.instore.CheckSupplierPresent;
import com.tortarel.JustErp.app.wms.presenters.instore.MinLifecyclePresent;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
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
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ErpInCountToPackActivity extends ErpBaseActivity implements View.OnClickListener {

    private EditText poEdit, packEdit, skuEdit, qcEdit, deliverynoEdit;
    private TextView moreRateTxt, totalTxt;
    private ProductViewV2 mProductView;
    private JSONObject purchaseObject = null;

    private ErpIncountListViewExAdapter mAdapter;
    private MinLifecyclePresent minLifecyclePresent;
    private CheckSupplierPresent checkSupplierPresent;

    //采购单原始信息
    private JSONArray mPOItems = new JSONArray();
    private JSONObject mUnIoItems = new JSONObject();

    private int mSupplierId = 0;
    private boolean isInputSn = false;
    private boolean isOuterPoId = false;
    // 是否按款（iId）汇总显示
    private boolean isByIId;

    //扫码入库产品信息
    private JSONArray mScanItems = new JSONArray();
    private String mPOId;
    private HashMap<String, String> bins = new HashMap<>();
    /**
     * 0 until a PO response supplies LockWhId.
     */
    private int LockWhId = 0; //是否是指定库入库

    private List<SkuItem> mMenuList = new ArrayList<>();

    /**
     * Recomputed from mScanItems whenever the list is rebuilt.
     */
    BigDecimal total = BigDecimal.ZERO;

    //flags
    private boolean isInByPO = false;
    private boolean isInByMuch = false;
    private boolean isInputQc = false;
    private boolean isInProduct = false;
    private boolean isMo = false;
    private boolean isBio = false;

    private void checkLid(final String poId) {
        List<Object> args = new ArrayList<>();
        args.add(poId);
        JustRequestUtil.post(this, "/app/wms/InCount/InCountTrial.aspx", "LoadPoByLid", args, new
                RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject ret, String rawStr) {
                JSONArray poObjs = ret.getJSONArray("PoIds");
                if (CommonUtil.isEmptyList(poObjs)) {
                    showToast("未找到相应采购单数据");
                } else {
                    // Several PoIds are shown as the first id plus "...". The scanned lid, not a
                    // listed PoId, is passed on and becomes mPOId.
                    poEdit.setText(poObjs.size() > 1 ? poObjs.getLongValue(0) + "..." : poObjs.getLongValue(0) + "");
                    handleCheckPoSuccess(poId, ret);
                }
            }
            @Override
            public void onFailure(int errCode, String reason) {
                setFocusAndSetText(poEdit, "");
                DialogJst.showError(mBaseActivity, reason, 3);
            }
        });
    }

    private void checkPo(final String id) {
        List<Object> args = new ArrayList<>();
        JSONObject param = new JSONObject();
        // Order of precedence: outer PO, then mo, then bio, and plain po when no flag is set.
        param.put("type", isOuterPoId ? "outPo" : isMo ? "mo" : isBio ? "bio" : "po");
        param.put("id", id);
        args.add(param.toJSONString());
        JustRequestUtil.post(this, "/app/wms/InCount/InCount.aspx", "LoadPurchaseInDetails", args, new
                RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(final JSONObject ret, String rawStr) {
                // For an outer PO number the server's PoId replaces the scanned value. In every
                // other mode the scanned id is kept as the PO id.
                String poId = isOuterPoId ? StringUtil.getString(ret, "PoId") : id;
                handleCheckPoSuccess(poId, ret);
            }
            @Override
            public void onFailure(int errCode, String reason) {
                setFocusAndSetText(poEdit, "");
                DialogJst.showError(mBaseActivity, reason, 3);
            }
        });
    }

    private void handleCheckPoSuccess(String poId, JSONObject ret) {
        try {
            mPOId = poId;
            purchaseObject = ret;
            minLifecyclePresent.setServerDate((Date) AppConfig.getMapValObject
                    ("c_serverdate"));
            // Errors from parsing the response are shown to the user. Errors thrown before this
            // point are only printed.
            try {
                if (purchaseObject.containsKey("more_rate")) {
                    String more_rate = purchaseObject.getString("more_rate");
                    if (!StringUtil.isEmpty(more_rate)) {
                        // "10.00" becomes "10" and "10.50" stays as is. The index > 0 check leaves
                        // a bare ".00" unchanged.
                        if (more_rate.endsWith(".00")) {
                            int index = more_rate.indexOf(".00");
                            if (index > 0) {
                                more_rate = more_rate.substring(0, index);
                            }
                        }
                        moreRateTxt.setText("溢装比例：" + more_rate + "%");
                    }
                }
                if (purchaseObject.containsKey("LockWhId")) {
                    LockWhId = purchaseObject.getInteger("LockWhId");
                }
                parsePurchase();

                // Focus goes to the QC field first, then to the SKU field for by-much or product
                // entry, otherwise to the pack field.
                if (isInputQc) {
                    setFocus(qcEdit);
                } else if (isInByMuch || isInProduct) {
                    setFocus(skuEdit);
                } else {
                    setFocus(packEdit);
                }
                setPhurchaseOrderMark();
            } catch (Exception e) {
                DialogJst.showError(mBaseActivity, e, 3);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void getSkuInfoByDeliveryQRCode(String deliveryCode) {
        JSONObject param = new JSONObject();
        param.put("code", deliveryCode);
        param.put("supplier_id", mSupplierId);
        List<Object> args = new ArrayList<>();
        args.add(param.toJSONString());
        JustRequestUtil.post(this, "/app/wms/InCount/InCount.aspx",
                "GetSkuInfoByDeliveryQRCode", args, new RequestCallBack<JSONObject>() {
                    @Override
                    public void onSuccess(final JSONObject ret, String rawStr) {
                        try {
                            // A null result clears the SKU field and shows the raw response text
                            // as the error.
                            if (ret == null) {
                                setFocusAndSetText(skuEdit, "");
                                DialogJst.showError(mBaseActivity, rawStr, 3);
                                return;
                            }
                            if (ret.containsKey("items")
                                    && !ret.getJSONArray("items").isEmpty()) {
                                // Items without a sku_id are skipped. After all bound items are
                                // added, a single dialog reports them.
                                boolean limit = false;
                                for (int i = 0; i < ret.getJSONArray("items").size(); i++) {
                                    JSONObject item = ret.getJSONArray("items").getJSONObject(i);
                                    if (!StringUtil.getString(item, "sku_id").isEmpty()) {
                                        addScanItem(StringUtil.getString(item, "sku_id"), "",
                                                StringUtil.getBigDecimal(item, "qty"),
                                                "",
                                                StringUtil.getString(item, "pic"),
                                                StringUtil.getString(item, "name"));
                                    } else {
                                        limit = true;
                                    }

                                }
                                // The delivery number field is filled only when the response
                                // carries outer_inout_id.
                                if (ret.containsKey("outer_inout_id")) {
                                    deliverynoEdit.setText(
                                            StringUtil.getString(ret, "outer_inout_id"));
                                }
                                updateScanitemInfo();
                                if (limit) {
                                    DialogJst.showError(mBaseActivity, "供应商存在未绑定的商品信息，请确认后入库",
                                            3);
                                }
                            } else {
                                DialogJst.showError(mBaseActivity, "具体编码无资料需要绑定", 3);
                            }
                            setFocusAndSetText(skuEdit, "");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String reason) {
                        setFocusAndSetText(skuEdit, "");
                        DialogJst.showError(mBaseActivity, reason, 3);
                    }
                });
    }

    private void addNotInItems(String poId) {
        JSONObject param = new JSONObject();
        param.put("poId", poId);
        // Only "bio" and "po" are sent here, so mo and outer-PO modes are posted as "po".
        param.put("inType", isBio ? "bio" : "po");
        List<Object> param2 = new ArrayList<>();
        param2.add(param.toJSONString());
        JustRequestUtil.post(this, "/app/wms/InCount/InCount.aspx", "AddNotInItems", param2, new
                RequestCallBack<List<PurchaseNotInfo>>() {
            @Override
            public void onSuccess(final List<PurchaseNotInfo> ret, String rawStr) {
                try {
                    // A non-empty result replaces every scanned entry. An empty result keeps the
                    // current scan list, but the list and total below are still rebuilt from it.
                    if (ret.size() > 0) {
                        mScanItems.clear();
                        for (int i = 0; i < ret.size(); i++) {
                            PurchaseNotInfo n_item = ret.get(i);
                            JSONObject t_item = new JSONObject();
                            t_item.put("sku_id", n_item.sku_id);
                            t_item.put("qty", n_item.in_qty);
                            t_item.put("name", n_item.Name);
                            t_item.put("pic", n_item.pic);
                            t_item.put("property", n_item.PropertiesValue);
                            t_item.put("iId", n_item.IId);
                            t_item.put("sku_sns", new JSONArray());
                            // Entries built in the same loop can share one millisecond, so sort
                            // values may tie.
                            t_item.put("sort", System.currentTimeMillis());
                            // Every returned item takes the batch and dates currently entered in
                            // the product view.
                            t_item.put("batchId", mProductView.getBatchId());
                            t_item.put("producedDate", mProductView.getProducedDate());
                            if (!StringUtil.isEmpty(mProductView.getExpirationDate())) {
                                t_item.put("expirationDate", mProductView.getExpirationDate());
                            }
                            t_item.put("IsEnableProductionBatch", false);
                            t_item.put("ProductionBatchFormat", "");
                            t_item.put("price", n_item.cost_price);
                            t_item.put("ShelfLife", 0);
                            t_item.put("snCode", new JSONArray());
                            t_item.put("skuCode", n_item.SkuCode);
                            mScanItems.add(t_item);
                        }
                    }
                    // The total and menu are rebuilt from mScanItems, never updated step by step.
                    // Entries with qty 2 and 3 give "入库清单（5）".
                    total = BigDecimal.ZERO;
                    mMenuList.clear();
                    for (int i = 0; i < mScanItems.size(); i++) {
                        SkuItem item = new SkuItem();
                        JSONObject scanItem = mScanItems.getJSONObject(i);
                        item.name = scanItem.getString("name");
                        item.properties = scanItem.getString("property");
                        item.skuId = scanItem.getString("sku_id");
                        item.qty = scanItem.getBigDecimal("qty");
                        item.pic = scanItem.getString("pic");
                        item.sort = scanItem.getLongValue("sort");
                        item.snQty = scanItem.getJSONArray("snCode").size();
                        // Entries built above have no lackOrder, so it reads as 0.
                        item.lackOrder = scanItem.getIntValue("lackOrder");
                        item.skuCode = scanItem.getString("skuCode");
                        item.batchInfo = showBatchInfo(scanItem);
                        item.iId = scanItem.getString("iId");
                        item.price = scanItem.getString("price");
                        total = DecimalUtil.add(total, item.qty);
                        mMenuList.add(item);
                    }
                    totalTxt.setText("入库清单（" + DecimalUtil.getShowBigDecimal(total) + "）");
                    // Rows follow SkuItem's natural ordering, not scan order.
                    Collections.sort(mMenuList);
                    mAdapter.changeListData(getAdapterData(), bins, mPOItems, mUnIoItems,
                            isInputSn, 0,
                            isShowSkuCode());
                    setFocusAndSetText(skuEdit, "");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errCode, String reason) {
                setFocusAndSetText(skuEdit, "");
                DialogJst.showError(mBaseActivity, reason, 3);
            }
        });
    }

    /**
     * 是否为校验供应商
     *
     * @return
     */
    private boolean isCheckSupplierIdByServer() {
        // The server-side supplier check runs only when it is enabled and a supplier id above 0 is
        // known.
        return checkSupplierPresent.isCheckSupplier() && mSupplierId > 0;
    }

    /**
     * 质检通知检测
     *
     * @param skuId
     * @return
     */
    private boolean checkQualitySpeak(String skuId) {
        // Quality notices apply only when receiving by PO with a loaded PO. A null skuId gives
        // false.
        if (skuId == null || !isInByPO || this.purchaseObject == null) {
            return false;
        }
        JSONArray array = StringUtil.getJSONArray(purchaseObject, "QualitySku", null);
        if (CommonUtil.isEmptyList(array)) {
            return false;
        }
        for (Object obj : array) {
            // Entries that are not strings are ignored, and matching ignores case.
            if (obj instanceof String && StringUtil.equalsIgnoreCase((String) obj, skuId)) {
                return true;
            }
        }
        return false;
    }

    private List<DataWrapperItem> getAdapterData() {
        List<DataWrapperItem> wrapperItems = new ArrayList<>();
        // SKUs sharing an iId (case-insensitive) merge into one type-1 row in first-seen order.
        // Qty 2 and 3 for iId "A" give one row with qty 5.
        if (isByIId) {
            for (SkuItem skuItem : mMenuList) {
                boolean iidEq = false;
                for (DataWrapperItem wrapperItem : wrapperItems) {
                    IIdBean idBean = (IIdBean) wrapperItem.data;
                    if (StringUtil.equalsIgnoreCase(idBean.iid, skuItem.iId)) {
                        iidEq = true;
                        idBean.qty = DecimalUtil.add(idBean.qty, skuItem.qty);
                    }
                }
                if (!iidEq) {
                    IIdBean idBean = new IIdBean();
                    idBean.iid = skuItem.iId;
                    idBean.qty = skuItem.qty;
                    // Type 1 marks an iId summary row and type 0 a single-SKU row. removeListItem
                    // relies on this.
                    DataWrapperItem wrapperItem = new DataWrapperItem(1, idBean);
                    wrapperItems.add(wrapperItem);
                }
            }
        } else {
            for (SkuItem skuItem : mMenuList) {
                DataWrapperItem item = new DataWrapperItem(0, skuItem);
                wrapperItems.add(item);
            }
        }
        return wrapperItems;
    }

    /**
     * 删除列表项
     *
     * @param position
     */
    private void removeListItem(int position) {

        // In per-SKU mode each adapter row wraps one SkuItem in mMenuList order, so position
        // indexes both lists.
        if (!isByIId) {
            List<JSONObject> removes = new ArrayList<>();
            for (int i = 0; i < mScanItems.size(); i++) {
                JSONObject scanItem = mScanItems.getJSONObject(i);
                String batchInfo = showBatchInfo(scanItem);
                // The SKU must match. In product mode the batch text must match too, with or
                // without an expirationDate. Only the first matching scan entry is removed.
                if (scanItem.getString("sku_id").equalsIgnoreCase(mMenuList.get(position).skuId)
                        && ((isInProduct && StringUtil.isEmpty(scanItem.getString
                        ("expirationDate")) && batchInfo.equalsIgnoreCase
                        (mMenuList.get(position).batchInfo)) ||
                        (isInProduct && !StringUtil.isEmpty(scanItem.getString
                                ("expirationDate")) && batchInfo.equalsIgnoreCase
                                (mMenuList.get(position).batchInfo))
                        || !isInProduct)) {
                    removes.add(scanItem);
                    break;
                }
            }
            for (JSONObject object : removes) {
                mScanItems.remove(object);
            }
            mMenuList.remove(position);
        } else {
            DataWrapperItem item = mAdapter.getItem(position);
            // In per-iId mode only summary rows (type 1) can be removed.
            if (item.type != 1) {
                return;
            }
            IIdBean idBean = (IIdBean) item.data;
            // Removing an iId row drops every scan entry and menu item of that iId, not just one
            // SKU.
            Iterator iterator = mScanItems.iterator();
            while (iterator.hasNext()) {
                JSONObject json = (JSONObject) iterator.next();
                if (StringUtil.equalsIgnoreCase(idBean.iid, StringUtil.getString(json, "iId"))) {
                    iterator.remove();
                }
            }
            Iterator<SkuItem> skuItems = mMenuList.iterator();
            while (skuItems.hasNext()) {
                SkuItem skuItem = skuItems.next();
                if (StringUtil.equalsIgnoreCase(idBean.iid, skuItem.iId)) {
                    skuItems.remove();
                }
            }
        }
        // The adapter row is removed separately because its list is built by getAdapterData, not
        // shared with mMenuList.
        mAdapter.getData().remove(position);
        mAdapter.notifyDataSetChanged();
        reflashTotal();
    }

    /**
     * 是否显示商品码
     *
     * @return
     */
    private boolean isShowSkuCode() {
        return false;
    }

    /**
     * Batch id, then produced date, joined with " / ", for example "B1 / P1". Each part is left
     * out when empty or when its field is disabled.
     */
    private String showBatchInfo(JSONObject scanItem) {
        String v = "";
        if (StringUtil.isNotEmpty(StringUtil.getString(scanItem, "batchId", "")) &&
                !isBatchIdUnable()) {
            v += StringUtil.getString(scanItem, "batchId", "");
        }
        if (StringUtil.isNotEmpty(StringUtil.getString(scanItem, "producedDate", "")) &&
                !isDateUnable()) {
            v += (StringUtil.isNotEmpty(v) ? " / " : "") + StringUtil.getString(scanItem,
                    "producedDate", "");
        }
        if (StringUtil.isNotEmpty(StringUtil.getString(scanItem, "expirationDate", "")) &&
                !isDateUnable() && JustSP.get().getBoolean("key_expiration_date", false)) {
            v += " / " + StringUtil.getString(scanItem, "expirationDate", "");
        }
        return v;
    }

    private boolean isDirectAllowInCount() {
        return false;
    }

    /**
     * 获取商品数量
     *
     * @param skuId
     * @return
     */
    private BigDecimal getScanSkuQty(String skuId) {
        // This local total shadows the field, so the list total is left unchanged. Entries of one
        // SKU split by batch add up, for example 2 + 3 = 5.
        BigDecimal total = BigDecimal.ZERO;
        for (int i = 0; i < mScanItems.size(); i++) {
            JSONObject jsonObject = mScanItems.getJSONObject(i);
            if (StringUtil.equalsIgnoreCase(StringUtil.getString(jsonObject, "sku_id"), skuId)) {
                total = DecimalUtil.add(total, StringUtil.getBigDecimal(jsonObject, "qty"));
            }
        }
        return total;
    }

    private void checkLimitNumDialog() {
        if (!WmsConfig.getInstance().getConfig().IsInoutItemLimitCount) {
            return;
        }
        // The prompt appears only when the item-limit config is on and there are at least 1000
        // scan entries. Confirming submits right away.
        if (mScanItems.size() < 1000) {
            return;
        }
        DialogJst.sendConfrimMessage(this, getString(R.string.data_list_limit_num_and_bill), "提交",
                false, () -> {
                    doSubmitBtn();
                });
    }

    @Override
    public String getEachTag() {
        return "IN_COUNT_EACH";
    }

    private boolean isLockDynamicBin;
    private ImageView mIvDynamicBinLock;

    private void initLockDynamicBin() {
        // The lock state comes from preferences, and the icon's selected state mirrors it.
        isLockDynamicBin = JustSP.get().getBoolean("key_in_count_lock_dynamic_bin");
        mIvDynamicBinLock.setSelected(isLockDynamicBin);
    }
}
