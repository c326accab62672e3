package com.tortarel.JustErp.app.wms.erp.incount.ui.activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.customview.ProductViewV2;
import com.tortarel.JustErp.app.wms.customview.WeightInputView;
import com.tortarel.JustErp.app.wms.erp.incount.adapter.ErpIncountListViewExAdapter;
import com.tortarel.JustErp.app.wms.erp.photosearch.helper.PhotoSearchHelper;
import com.tortarel.JustErp.app.wms.model.EchoSnsModel;
import com.tortarel.JustErp.app.wms.model.OnceSkusModel;
import com.tortarel.JustErp.app.wms.model.ScanModel;
import com.tortarel.JustErp.app.wms.presenters.instore.MinLifecyclePresent;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.model.SkuItem;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.SpConstant;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.MRelativeLayout;
import com.tortarel.JustErp.lib.utils.speechiat.IatUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class ErpInCountActivity extends ErpBaseActivity implements View.OnClickListener {


    private TextView skuTxt, moreRateTxt, qtyHintTxt;
    private EditText skuEdit,
            backup_edit, et_input_sn, deliverynoEdit, etMinLifecycle, gycEdit, mPriceEdit, mEtBindBin,
            poEdit, qtyEdit;
    private RelativeLayout deliverynoLayout, layout_input_sn, layout_sn_check;
    private View qtylayout, gyclayout, convert, selectSkuBtn, mPriceLayout;

    private ProductViewV2 mProductView;
    private ErpIncountListViewExAdapter mAdapter;

    private Spinner mSpinnerWhName;// 仓库选择
    private WeightInputView mWeightInputView;
    private ImageView bthPrintIcon;

    private boolean isLockDynamicBin;
    private EditText mEtDynamicBin;

    private JSONArray mPOItems = new JSONArray();// 采购入库的清单

    /**
     * Maps a sku id to its remaining quantity not yet stocked in. Lookups compare keys
     * case-insensitively.
     */
    private JSONObject mUnIoItems = new JSONObject();// 商品剩余未入库数量

    private JSONArray mScanItems = new JSONArray();// 已扫描的入库的清单

    /**
     * This is a set, so the same serial number is held at most once.
     */
    private final Set<Object> mSkuSNList = new HashSet<>();// 已扫描的商品SNs

    private List<SkuInfo> mScanSkuInfoList = new ArrayList<>();// 已扫描的商品信息

    private List<OnceSkusModel> mOnceSkusList = new ArrayList<OnceSkusModel>();// 单次扫描的商品信息

    private String mPackId = "", mBatchId = "";// 箱号,批次号

    private long mQcId = 0;// 质检单ID

    private EditText qcEdit;
    private View qcLayout;

    private View polayout;

    private int mSupplierId = 0;// 供应商ID
    private String mSupplierCode = "";

    private JSONArray mTempBatchInfoList = new JSONArray();

    /**
     * Stays null until assigned. checkInEnabled iterates it without a null check.
     */
    private List<String> allowOverInSkuList = null;// 已允许超出商品扫描
    private String overMsgStr = "";

    private final HashMap<String, String> bins = new HashMap<String, String>();

    private List<SkuItem> mMenuList = new ArrayList<>();

    private MRelativeLayout mLayoutChooseExp;

    private int firstScan = 0;

    private String mSn = "";

    private IatUtil mIatUtil;
    private String mPOId;

    private boolean isInByPO = false;// 是否入指定采购单
    private boolean isInputQc = false;// 是否录入质检单
    private boolean isInSupplier = false;
    private boolean isInProduct = false;
    private boolean isDeliveryNo = false;// 是否填写订单号
    private boolean isScanSkuSn = false;// 是否SKU有序列号
    private boolean isInputSn = false;// 是否序列号输入
    private boolean isNeedSn = false;// 是否必填序列号
    private boolean isDefaultNum = false;// 是否默认主件码数量

    private TextView mTvLoadPurchase;
    private MinLifecyclePresent minLifecyclePresent;

    private boolean recordPrice = true;// 是否记录价格
    private boolean isDynamicBin;//动碰货位码
    /**
     * Sent to EchoListActivity as "count" when duplicates are only to be shown.
     */
    BigDecimal total = BigDecimal.ZERO;

    @Override
    protected void onDestroy() {
        // The QC order id is cleared here so it is not carried into the next activity instance.
        mQcId = 0;
        DialogJst.dismissError(mBaseActivity);
        PhotoSearchHelper.getInstance(this).release();
        if (mIatUtil != null)
            mIatUtil.ofDestroy();
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // Leaving with scanned rows asks for confirmation first. Cancelling keeps the activity
        // open and the scan list unchanged.
        if (mScanItems.size() > 0) {
            DialogJst.sendConfrimMessage(mBaseActivity, "入库清单有商品扫描数据是否确认退出？", new DialogJst.OnActionListener() {

                @Override
                public void onConfirm() {
                    ErpInCountActivity.super.onBackPressed();
                }

                @Override
                public void onCancel() {

                }

            });
        } else {

            super.onBackPressed();
        }
    }

    public void hideImgView(View imgBtn) {
        convert.setVisibility(View.GONE);
    }

    /**
     * The scan collections are replaced with new objects rather than cleared. The adapter is then
     * handed the new references further down, or it would keep showing the old ones.
     */
    private void reset(String perPackId, boolean isReset) {
        isInSupplier = mSp.getString("isSupplier_1").equalsIgnoreCase("true");
        overMsgStr = "";
        mSkuInfo = null;
        mPackId = "";
        firstScan = 0;
        mAdapter.setCanEditNum(false);
        mBatchId = "";// 清除批次号
        isScanSkuSn = false;
        isNeedSn = false;
        mScanItems = new JSONArray();
        mScanSkuInfoList = new ArrayList<>();
        mOnceSkusList = new ArrayList<>();
        mSkuSNList.clear();
        mPOItems = new JSONArray();
        mUnIoItems = new JSONObject();
        mMenuList = new ArrayList<>();
        bins.clear();
        // A locked dynamic bin survives a reset unless isReset is true. It is cleared before
        // initPage because initPage decides focus from this field's text.
        if (isReset || !isLockDynamicBin) {
            mEtDynamicBin.setText(null);
        }

        initPage();
        poEdit.setText("");// 采购单号
        mPOId = null;
        mTempBatchInfoList.clear();
        gycEdit.setText("");
        mSupplierCode = "";
        mSupplierId = 0;
        deliverynoEdit.setText("");
        qcEdit.setText("");
        mQcId = 0;
        mProductView.init(false);
        skuEdit.setText("");
        mWeightInputView.getEditor().setText("");
        qtyEdit.setHint("");
        // In piece-by-piece mode with a default count, the quantity keeps the value initPage
        // loaded from preferences.
        if (isByEach) {
            if (!isDefaultNum) {
                qtyEdit.setText("");
            }
        } else {
            qtyEdit.setText("");
        }
        skuTxt.setText(perPackId);
        moreRateTxt.setText("");

        backup_edit.setText("");// 备注
        et_input_sn.setText("");
        totalTxt.setText("入库清单");
        // This passes the same emptied collections and bins the fields now hold, so the adapter
        // and the activity share them again.
        mAdapter.changeListData(getAdapterData(), bins, mPOItems, mUnIoItems, isInputSn, 0, true);

        qtyHintTxt.setText("");
        qtyHintTxt.setVisibility(View.GONE);

        mSpinnerWhName.setSelection(0);
        mPriceEdit.setText("");
        mEtBindBin.setText("");
        mPriceLayout.setVisibility(recordPrice ? View.VISIBLE : View.GONE);
    }

    private void reset() {
        if (etMinLifecycle != null) {
            etMinLifecycle.setText("");
        }
        reset("", true);
    }

    private void initPage() {
        setFocus(skuEdit, true);
        zhuTxt.setEnabled(!isInputSn);
        zhuTxt
                .setImageResource(isByEach ? R.drawable.icon_scan_zhu
                        : R.drawable.icon_scan_zhu_off);

        qtylayout.setVisibility(isByEach ? View.GONE : View.VISIBLE);

        if (!isByEach) {
            qtylayout.setVisibility(View.VISIBLE);
        } else {
            if (isDefaultNum) {
                qtyEdit.setText(mSp.getString("warehouseEntryZhuJianCount"));
                qtylayout.setVisibility(View.VISIBLE);
            } else {
                qtylayout.setVisibility(View.GONE);
            }
        }
        setFocus(skuEdit);


        if (isInputQc) {// 是否扫描质检单
            setFocus(qcEdit, !isInByPO);
            qcLayout.setVisibility(View.VISIBLE);
        } else {
            qcLayout.setVisibility(View.GONE);
        }
        if (isInByPO) {// 是否采购单入库
            setFocus(poEdit);
            polayout.setVisibility(View.VISIBLE);
            // Loading the whole purchase order is only offered when AddNotInItems is set and
            // neither product batch nor pack batch is in use.
            mTvLoadPurchase.setVisibility(
                    ((_WMSSetting.AddNotInItems) && (!isProBatchOrPackBatch()))
                            ? View.VISIBLE
                            : View.GONE
            );
        } else {
            polayout.setVisibility(View.GONE);
            mTvLoadPurchase.setVisibility(View.GONE);
        }

        layout_input_sn.setVisibility(isInputSn ? View.VISIBLE : View.GONE);
        // The serial number check row needs both serial number input and needCheckSn().
        layout_sn_check.setVisibility((isInputSn && needCheckSn()) ? View.VISIBLE : View.GONE);

        if (isInSupplier && !isInByPO) {
            setFocus(gycEdit);
            gyclayout.setVisibility(View.VISIBLE);
        } else
            gyclayout.setVisibility(View.GONE);

        if (isInProduct && !isInByPO && !isInSupplier && !isInputQc) {
            setFocus(skuEdit);
        }

        // The weight input is only offered when the weight preference is on and scanning is not
        // piece by piece.
        mWeightInputView.setVisibility(JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY, false) && !isByEach ? View.VISIBLE : View.GONE);

        deliverynoLayout.setVisibility(isDeliveryNo ? View.VISIBLE : View.GONE);
        if (isDeliveryNo) {
            setFocus(deliverynoEdit);
        }

        if (null != etMinLifecycle && minLifecyclePresent.isMinLifecycle()) {
            if (TextUtils.isEmpty(etMinLifecycle.getText().toString().trim())) {
                setFocus(etMinLifecycle);
            }
        }

        selectSkuBtn.setVisibility(_WMSSetting.IsPDANotAllowSelectSku ? View.GONE : View.VISIBLE);
        mPriceEdit.setText("");
        mPriceLayout.setVisibility(recordPrice ? View.VISIBLE : View.GONE);

        // The dynamic bin field only takes focus when it is not locked, or when it is locked but
        // still empty.
        if (isDynamicBin && (!isLockDynamicBin || StringUtil.isEmpty(mEtDynamicBin.getText().toString()))) {
            setFocus(mEtDynamicBin);
        }
        initByStatus();
        initLockDynamicBin();
    }

    private TextView totalTxt;

    /**
     * Returns true when there is nothing to handle or when allow is "true"; in that case the
     * duplicates go to EchoListActivity along with the running total. Otherwise it takes the
     * duplicated serial numbers back out of the scan list, shows them in one error and returns
     * false, so the caller can stop.
     */
    private boolean handleEchoSnsList(String allow, JSONObject echoSns) {
        if (echoSns == null || echoSns.size() == 0 || allow == null) {
            return true;
        }

        if (allow.equals("true")) {
            Intent intent = new Intent(this, EchoListActivity.class);
            intent.putExtra("object", echoSns.toString());
            intent.putExtra("count", total);
            startActivity(intent);
            return true;
        }

        // 重复的唯一码从已扫描清单中移除
        List<EchoSnsModel> echoSnsList = parseObject(echoSns);
        JSONArray duplicate = new JSONArray();
        // Builds the message list, for example "[a,b]", with no comma after the last item.
        StringBuilder snCode = new StringBuilder("[");
        for (int i = 0; i < echoSnsList.size(); i++) {
            EchoSnsModel item = echoSnsList.get(i);
            if (i == echoSnsList.size() - 1) {
                snCode.append(item.sns);
            } else {
                snCode.append(item.sns).append(",");
            }
            for (int j = 0; j < mScanItems.size(); j++) {
                JSONObject scanItem = mScanItems.getJSONObject(j);
                // Sku ids are matched case-insensitively. Every matching row must carry both a
                // "sku_sns" and a "snCode" array.
                if (scanItem.getString("sku_id").equalsIgnoreCase(item.sku)) {
                    JSONArray skuSns = scanItem.getJSONArray("sku_sns");
                    if (skuSns.contains(item.sns)) {
                        skuSns.remove(item.sns);
                        BigDecimal qty = scanItem.getBigDecimal("qty");
                        // Each duplicated serial number takes one unit off its scan row. For
                        // example, qty 3 becomes 2 and the row stays, while qty 1 would become 0
                        // and the row is dropped.
                        if (DecimalUtil.notEqualToZero(DecimalUtil.subtract(qty, 1))) {
                            scanItem.put("qty", DecimalUtil.subtract(qty, 1));
                        } else {
                            // Rows that reach zero are only collected here and removed after both
                            // loops, so mScanItems is never shrunk while it is being indexed.
                            duplicate.add(scanItem);
                        }
                    }
                    JSONArray snCodes = scanItem.getJSONArray("snCode");
                    if (!StringUtil.isEmpty(mSn)) {
                        snCodes.remove(mSn);
                    }
                }
            }
        }
        snCode.append("]");
        // Drops the rows whose quantity would have reached zero. Rows with a quantity left keep
        // their reduced qty.
        mScanItems.removeAll(duplicate);
        updateScanitemInfo();
        DialogJst.showError(this, "唯一码：" + snCode + "重复，请取出重新贴码扫描", 3);

        return false;
    }



    /**
     * The response maps each serial number (key) to its sku id (value). Items are inserted at
     * index 0, so the list is in the reverse of keySet order. An entry that fails to read is
     * skipped rather than aborting the whole list.
     */
    private List<EchoSnsModel> parseObject(JSONObject data) {
        List<EchoSnsModel> modelList = new ArrayList<>();
        for (String key : data.keySet()) {
            try {
                String value = data.getString(key);
                EchoSnsModel item = new EchoSnsModel();
                item.setSku(value);
                item.setSns(key);
                modelList.add(0, item);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return modelList;
    }



    private boolean isJson(String json) {
        if (StringUtil.isEmpty(json))
            return false;
        try {
            JSONObject.parseObject(json);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns true as soon as the pack check request is sent; its result is handled later in the
     * callback. Returns false for non-JSON input or a batch conflict, so the caller can treat the
     * scan some other way.
     */
    private boolean checkJsonInput(String json) {
        if (isJson(json)) {
            try {
                ScanModel scanModel = JSON.parseObject(json, ScanModel.class);
                // A pack that carries a batch id is rejected while no batch id is held yet.
                if (StringUtil.isEmpty(mBatchId) && scanModel != null && !StringUtil.isEmpty(scanModel.batch_id)) {
                    DialogJst.showError(this, "批次号不同，无法装箱", 2);
                    return false;
                }

                List<String> params = new ArrayList<>();
                params.add(json);
                // The handler callback runs later, so any field read inside it reflects state at
                // that moment, not at send time.
                post("/app/wms/InCount/InCount.aspx", "CheckPackByType", params, new Handler(msg -> {
                    AjaxInfo result = (AjaxInfo) msg.obj;
                    if (result.IsSuccess) {
                        try {
                            // Pack, batch and supplier ids are only taken over once the server
                            // accepts the pack. A rejected pack leaves the current state
                            // unchanged.
                            if (scanModel != null) {
                                mPackId = scanModel.pack_id;
                                mBatchId = scanModel.batch_id;
                                mSupplierId = scanModel.supplier_id;
                            }
                            if (result.Obj != null) {
                                JSONArray items = JSONArray.parseArray(result.Obj.toString());
                                if (items.size() > 0) {
                                    for (int i = 0; i < items.size(); i++) {
                                        JSONObject item = items.getJSONObject(i);
                                        addScanItem(item.getString("sku_id"), "", item.getBigDecimal("qty"), "", "", "");
                                    }
                                }
                                updateScanitemInfo();
                            }
                        } catch (Exception ex) {
                            DialogJst.showError(mBaseActivity ,ex,3);
                            setFocusAndSetText(skuEdit, "");
                        }
                    } else {
                        DialogJst.showError(mBaseActivity, result.ErrorMsg, 3);
                        setFocusAndSetText(skuEdit, "");
                    }
                    return false;
                }));
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    private void checkEnable(String scan_sku_id, BigDecimal qty, SkuInfo skuInfo) {
        // This reads the field mSkuInfo, not the skuInfo parameter, so the field has to be set
        // before this call.
        if (TextUtils.equals(mSkuInfo.EnableString, "-1")) {
            skuEnableTip(new DialogJst.OnActionListener() {
                @Override
                public void onConfirm() {
                    checkSkuInfo(skuInfo, scan_sku_id, qty);
                }

                @Override
                public void onCancel() {
                    setFocusAndSetText(skuEdit, "");
                }
            });
        } else {
            checkSkuInfo(skuInfo, scan_sku_id, qty);
        }
    }

    private void skuEnableTip(final DialogJst.OnActionListener callback) {
        DialogJst.sendConfrimMessage(this, "商品禁用，是否继续操作？", new DialogJst.OnActionListener() {

            @Override
            public void onConfirm() {
                callback.onConfirm();
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

        });
    }

    /**
     * True only while the scanned quantity is strictly below the remaining quantity. For example,
     * 4 scanned with 5 left gives true, and 5 scanned with 5 left gives false.
     */
    private boolean checkIoQty(String sku_id) {
        BigDecimal ioQty = BigDecimal.ZERO, leftQty = BigDecimal.ZERO;
        JSONObject item;
        for (int i = 0; i < mScanItems.size(); i++) {
            item = mScanItems.getJSONObject(i);
            if (StringUtil.getString(item, "sku_id", "").equalsIgnoreCase(sku_id))
                ioQty = DecimalUtil.add(ioQty, StringUtil.getBigDecimal(item, "qty"));
        }

        for (String key : mUnIoItems.keySet()) {
            if (key.equalsIgnoreCase(sku_id))
                leftQty = DecimalUtil.add(leftQty, StringUtil.getBigDecimal(mUnIoItems, key));
        }
        return DecimalUtil.smallerThan(ioQty, leftQty);
    }

    /**
     * 校验是否可以继续入库
     *
     * @param sku_id       商品id
     * @param sku_qty      扫描入库的商品数量
     * @return 是否可以继续入库
     */
    private boolean checkInEnabled(final String sku_id, BigDecimal sku_qty) {
        if (_WMSSetting.OverInSetting.equalsIgnoreCase("allow"))
            return true;// 单据超出，允许入库
        for (int i = 0; i < allowOverInSkuList.size(); i++) {
            if (sku_id.equalsIgnoreCase(allowOverInSkuList.get(i)))
                return true;// 不走超入判断
        }

        // The check counts the new quantity plus everything already scanned for the sku. For
        // example, 3 scanned plus 2 new against 4 remaining gives 5 > 4, which is over. Exactly
        // equal to the remaining quantity still passes.
        BigDecimal ioQty = sku_qty;
        JSONObject item;
        String skuIdStr;
        for (int i = 0; i < mScanItems.size(); i++) {
            item = mScanItems.getJSONObject(i);
            skuIdStr = StringUtil.getString(item, "sku_id", "");
            if (skuIdStr.equalsIgnoreCase(sku_id)) {
                ioQty = DecimalUtil.add(ioQty, StringUtil.getBigDecimal(item, "qty"));
            }
        }
        BigDecimal leftQty = BigDecimal.ZERO;
        for (String key : mUnIoItems.keySet()) {
            if (key.equalsIgnoreCase(sku_id)) {
                leftQty = DecimalUtil.add(leftQty, mUnIoItems.getBigDecimal(key));
            }
        }
        if (_WMSSetting.OverInSetting.equalsIgnoreCase("not_allow")) {// 单据超出不允许入库
            if (DecimalUtil.greaterThan(ioQty, leftQty)) {
                setErrorInfo("商品扫描数量["
                        + ioQty
                        + "]"
                        + "已大于商品剩余未入库数量[" + leftQty + "]");
                // Without piece-by-piece scanning or serial numbers, only the quantity field is
                // cleared. Otherwise the serial number of this scan, already in the row's sku_sns
                // and snCode, is taken back out.
                if (!isByEach && !isScanSkuSn)// 非逐件且无序列号
                    setFocusAndSetText(qtyEdit, "");
                else {
                    for (int i = 0; i < mScanItems.size(); i++) {
                        JSONObject scan = mScanItems.getJSONObject(i);
                        if (scan.getString("sku_id").equalsIgnoreCase(sku_id)) {
                            JSONArray organize_sn = scan.getJSONArray("sku_sns");
                            if (mSkuInfo != null
                                    && StringUtil.isNotEmpty(mSkuInfo.ScanSkuId)) {
                                organize_sn.remove(mSkuInfo.ScanSkuId);
                            }
                            JSONArray snCode = scan.getJSONArray("snCode");
                            if (!StringUtil.isEmpty(mSn)) {
                                snCode.remove(mSn);
                            }
                        }
                    }
                    setFocusAndSetText(skuEdit, "");
                }
                return false;
            }
        } else if (_WMSSetting.OverInSetting.equalsIgnoreCase("alert")) {// 超入提醒
            if (DecimalUtil.greaterThan(ioQty, leftQty)) {
                DialogJst.sendConfrimMessage(mBaseActivity,
                        "商品扫描数量["
                                + ioQty
                                + "]"
                                + "已大于商品剩余未入库数量["
                                + leftQty
                                + "],"
                                + "是否允许继续入库?",
                        new DialogJst.OnActionListener() {

                            @Override
                            public void onConfirm() {
                                // Once confirmed, the sku is exempt for the rest of this session,
                                // so calling checkQty again passes the loop above.
                                allowOverInSkuList.add(sku_id);
                                checkQty(sku_qty);
                            }

                            @Override
                            public void onCancel() {
                            }

                        });
                // In alert mode the scan stops here, and it only goes on from the dialog's
                // confirm.
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (backBtn != null) {
            backBtn.setOnClickListener(this);
        }
        // Any non-empty value of this preference counts as Bluetooth printing being enabled.
        if (!StringUtil.isEmpty(mSp.getString("INCOUNT_USE_BLUETOOTH_PRINT"))) {
            bthPrintIcon.setImageResource(R.drawable.icon_print);
            bthPrintIcon.setVisibility(View.VISIBLE);
        } else {
            bthPrintIcon.setVisibility(View.GONE);
        }
        // The express choice is hidden whenever produced batches are enabled together with product
        // mode. Otherwise it needs auto-matching of out orders, the local preference and
        // PdaAllowSetExpress.
        boolean purchase_out = JustSP.get().getBoolean("incount_match_lack_order", false);
        if (!(WmsConfig.getInstance().getConfig().EnableProducedBatch && JustSP.get().getString("isProduct_1").equalsIgnoreCase("true"))
                && WmsConfig.getInstance().getConfig().IsPurchaseInAutoMatchOutOrder && purchase_out)
            mLayoutChooseExp.setVisibility(WmsConfig.getInstance().getConfig().PdaAllowSetExpress ? View.VISIBLE : View.GONE);
        else
            mLayoutChooseExp.setVisibility(View.GONE);
    }

}
