package com.tortarel.JustErp.app.wms.erp.topack.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.adapter.ErpToPackSkuAdapter;
import com.tortarel.JustErp.app.wms.customview.ProductView;
import com.tortarel.JustErp.app.wms.customview.ScanEditText;
import com.tortarel.JustErp.app.wms.erp.topack.view.ErpSupplierPackView;
import com.tortarel.JustErp.app.wms.model.BatchIdInfoModel;
import com.tortarel.JustErp.app.wms.model.ErpToPackItem;
import com.tortarel.JustErp.app.wms.model.ToPack.SupplierPackInfo;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.TaskPrint;
import com.tortarel.JustErp.lib.logic.service.ServicesBlueThPrint;
import com.tortarel.JustErp.lib.logic.service.ServicesPrint;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.PrintUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Supplier packing screen. It receives the ErpSupplierPackView callbacks, such as the
 * supplier-code check, and drives its inputs from the JustSP flags.
 */
public class ErpSupplierPackActivity extends ErpBaseActivity implements ErpSupplierPackView {
    protected String mPackType = "";
    protected String mToBinType = "supplier";
    private EditText binEdit;
    private TextView binStockView;
    private TextView packStockView;
    private ScanEditText packEdit;
    private EditText skuEdit;
    private EditText qtyEdit;
    private TextView subPackQtyText;
    private RelativeLayout qcLayout;
    private EditText mEtPackSkuQty;
    private EditText mEtPackQty;
    private EditText qcEdit;

    private LinearLayout mLayoutPrintPack;
    private RelativeLayout mLayoutPackQty;
    private RelativeLayout mLayoutPackSkuQty;
    private RelativeLayout mLayoutSkuQty;
    private RelativeLayout mLayoutSkuEdit;

    private RelativeLayout gysLayout;
    private EditText mEtGys;
    private RelativeLayout mLayoutGysDst;
    private EditText gysEdit;

    private TextView mTvSkuQty;
    private TextView mTvPackSkuQty;
    private TextView mTvPackQty;
    private LinearLayout singleMsgLayout;
    private RelativeLayout packageLayout;
    private ProductView mProductView;
    private ProductView mProductViewDst;
    private TextView mTvWarehouseType;
    private View toPackBinRegion;

    private Button printPackBtn;
    private LinearLayout mLayoutPackSendInfo;
    private ScanEditText mEtPack;
    private EditText mEtPurchase;
    private RelativeLayout mLayoutPurchase;

    private RelativeLayout mLayoutPack;

    private EditText mEtPlusOrder;
    private RelativeLayout mLayoutPlusOrder;
    private ErpToPackSkuAdapter skuAdapter;
    private String sInit = "";
    private BigDecimal packQty = BigDecimal.ZERO;
    private final List<ErpToPackItem> mSkuItems = new ArrayList<>();

    private String lastSku = "";

    private String activePackId;

    private long _QcId = 0;
    private BigDecimal sub_qty = BigDecimal.ZERO;
    private String batchId = "";
    private String producedDate = "";
    private String expirationDate = "";
    private int supplierId;
    private String supplierName = "";
    private int mPoSupplierId;
    private String mPoSupplierName = "";
    private String mCoId = "";

    /**
     * resetPage never clears this list. goToPackSetting reports whether it is empty.
     */
    private final ArrayList<SupplierPackInfo> mScanItems = new ArrayList<>();

    private ArrayList<String> mPackList = new ArrayList<>();


    // 扫描商品总数量
    private BigDecimal mPackSkuQty = BigDecimal.ZERO;
    // 扫描箱总数量
    private BigDecimal mPackQty = BigDecimal.ZERO;

    private boolean isInit = false;
    private boolean isQC = false;
    private boolean isPrint = false;
    private boolean isMixed = false;
    private boolean isOutside = false;
    private boolean isBluePrint = false;
    private boolean isHaveBatch = false;
    private boolean isAffirmBox = false;
    private boolean isInitPrint = false;
    private boolean isChooseBatch = false;
    private boolean isNegative;

    //初 始 化
    private void initValue() {
        // When the intent carries this extra, the bundle is ignored. mToBinType then stays
        // "supplier", mPackType stays "", and isInit stays false.
        if (!getIntent().hasExtra("NTeRQWvye18AkPd6G")) {
            Bundle data = getIntent().getExtras();
            if (data != null) {
                if (data.getString("type") != null) {
                    mToBinType = data.getString("type");
                }
                if (data.getString("pack_type") != null) {
                    mPackType = data.getString("pack_type");
                }
                if (TextUtils.equals(data.getString("type"), "init")) {
                    sInit = "init";
                    isInit = true;
                }
            }
        }

        setTitle("供应商装箱");

        toPackBinRegion.setVisibility(View.GONE);

        setByEach();

        // "default" here is a literal pack type, not the switch default. An empty or unknown
        // mPackType matches no case, so the label keeps its previous text.
        switch (mPackType) {
            case "in":
                mTvWarehouseType.setText("进货暂存位库存");
                break;
            case "return":
                mTvWarehouseType.setText("销退暂存位库存");
                break;
            case "defective":
                mTvWarehouseType.setText("次品暂存位库存");
                break;
            case "pick":
                mTvWarehouseType.setText("拣货暂存位库存");
                break;
            case "default":
                mTvWarehouseType.setText("通用暂存位库存");
                break;
        }

        // Box confirmation is always off while PACK_SEND is on.
        isAffirmBox = JustSP.get().getBoolean("isAffirmBox", false) && !JustSP.get().getBoolean("PACK_SEND", false);
        isInitPrint = JustSP.get().getBoolean("AUTO_PRINT_PACK_TO_PACK", false);
        isQC = JustSP.get().getBoolean("isQC", false);
        isPrint = JustSP.get().getBoolean("isPrint", false);
        // Mixed packing is allowed only when produced batches are off, or when several batches per
        // bin are allowed.
        isMixed = JustSP.get().getBoolean("isMixed", false)
                && (!_WMSSetting.EnableProducedBatch || isAllowMultipleBatchByBin());
        isBluePrint = JustSP.get().getBoolean("USE_BLUETOOTH_PRINT", false);
        isOutside = JustSP.get().getBoolean("isOutside", false);
        isNegative = JustSP.get().getBoolean("isNegative", false);

        if (_WMSSetting.EnableProducedBatch && !JustSP.get().getBoolean("PACK_SEND", false)) {   //开启生产批号
            // With produced batches on, the product view is shown only when batches do not come
            // from the default pack and SKU_TOTAL_SKU_QTY is off. The supplier row also needs
            // ProducedBatchWarehouseRules == 2.
            mProductView.setVisibility(!isProducedBatchByDefaultPackOrAllowMultiple() && !JustSP.get().getBoolean("SKU_TOTAL_SKU_QTY", false) ? View.VISIBLE : View.GONE);
            gysLayout.setVisibility(_WMSSetting.ProducedBatchWarehouseRules == 2
                    && !isProducedBatchByDefaultPackOrAllowMultiple()
                    && !JustSP.get().getBoolean("SKU_TOTAL_SKU_QTY", false) ? View.VISIBLE : View.GONE);
        }

        // Makes sure at least one of the three pack modes is on, and saves the choice. This must
        // run before showSettingInfo and resetPage, because both read these flags.
        if (!JustSP.get().getBoolean("SKU_TOTAL_SKU_QTY", false)
                && !JustSP.get().getBoolean("SKU_TOTAL_PACK_QTY", false)
                && !JustSP.get().getBoolean("SKU_QTY_PACK_QTY", false)) {
            JustSP.get().putBoolean("SKU_TOTAL_SKU_QTY", true);
        }

        showSettingInfo();

        resetPage(false);
    }

    //重 置 页 面
    private void resetPage(boolean isPackSetting) {
        mSkuInfo = null;
        binEdit.setText("");
        packEdit.setText("");
        skuEdit.setText("");
        qtyEdit.setText("");
        binStockView.setText("");
        packStockView.setText("");
        mEtPlusOrder.setText("");
        mEtPurchase.setText("");
        mEtPack.setText("");
        mCoId = "";
        isHaveBatch = false;
        qcEdit.setText("");
        mProductView.reset();
        mProductViewDst.reset();
        mProductViewDst.setVisibility(View.GONE);
        mLayoutGysDst.setVisibility(View.GONE);
        mEtGys.setText("");
        gysEdit.setText("");

        supplierId = 0;
        batchId = "";
        mPoSupplierId = 0;
        mPoSupplierName = "";
        producedDate = "";
        expirationDate = "";

        lastSku = "";
        isChooseBatch = false;
        mPackList.clear();
        mPackSkuQty = BigDecimal.ZERO;
        mPackQty = BigDecimal.ZERO;
        mTvPackQty.setText("");
        mTvPackSkuQty.setText("");

        cleanSkuInfo();
        packQty = BigDecimal.ZERO;

        _QcId = 0;
        sub_qty = BigDecimal.ZERO;

        if (isQC) {
            activePackId = "";

            qcLayout.setVisibility(View.VISIBLE);
            setFocusAndSetTextNoDelay(qcEdit, "");
        } else {
            qcLayout.setVisibility(View.GONE);
            setFocusAndSetTextNoDelay(binEdit, "");
        }

        // In SKU_QTY_PACK_QTY mode the per-each toggle is hidden with zero width and counting per
        // each is turned off. Otherwise the width is set equal to the height, which gives a square
        // icon that reflects isByEach.
        if (JustSP.get().getBoolean("SKU_QTY_PACK_QTY", false)) {
            zhuTxt.setVisibility(View.INVISIBLE);
            ViewGroup.LayoutParams param = zhuTxt.getLayoutParams();
            param.width = 0;
            zhuTxt.setLayoutParams(param);
            isByEach = false;
            zhuTxt.setImageResource(R.drawable.icon_scan_zhu_off);
        } else {
            zhuTxt.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams param = zhuTxt.getLayoutParams();
            param.width = param.height;
            zhuTxt.setLayoutParams(param);
            zhuTxt.setImageResource(isByEach ? R.drawable.icon_scan_zhu : R.drawable.icon_scan_zhu_off);
        }

        mLayoutPackSendInfo.setVisibility(JustSP.get().getBoolean("PACK_SEND", false) ? View.VISIBLE : View.GONE);
        singleMsgLayout.setVisibility(JustSP.get().getBoolean("PACK_SEND", false) ? View.GONE : View.VISIBLE);
        packageLayout.setVisibility(JustSP.get().getBoolean("PACK_SEND", false) ? View.GONE : View.VISIBLE);
        mLayoutSkuEdit.setVisibility(JustSP.get().getBoolean("PACK_SEND", false) ? View.GONE : View.VISIBLE);
        mLayoutPack.setVisibility(JustSP.get().getBoolean("PACK_SEND", false) ? View.VISIBLE : View.GONE);
        printPackBtn.setText(JustSP.get().getBoolean("PACK_SEND", false) ? "装箱出库" : "保存箱信息");
        // && binds tighter than ||. The box-quantity row is hidden when neither SKU_QTY_PACK_QTY
        // nor SKU_TOTAL_PACK_QTY is on, or when ONE_PACK or PACK_SEND is on.
        mLayoutPackQty.setVisibility(!JustSP.get().getBoolean("SKU_QTY_PACK_QTY", false)
                && !JustSP.get().getBoolean("SKU_TOTAL_PACK_QTY", false)
                || JustSP.get().getBoolean("ONE_PACK", false)
                || JustSP.get().getBoolean("PACK_SEND", false)
                ? View.GONE : View.VISIBLE);
        mLayoutPackSkuQty.setVisibility(!JustSP.get().getBoolean("SKU_QTY_PACK_QTY", false)
                && !JustSP.get().getBoolean("SKU_TOTAL_SKU_QTY", false)
                || JustSP.get().getBoolean("PACK_SEND", false)
                ? View.GONE : View.VISIBLE);
        // This reads isByEach, so it must come after the block above that may force isByEach to
        // false.
        mLayoutSkuQty.setVisibility(!JustSP.get().getBoolean("SKU_TOTAL_PACK_QTY", false)
                && !JustSP.get().getBoolean("SKU_TOTAL_SKU_QTY", false)
                || isByEach
                || JustSP.get().getBoolean("PACK_SEND", false)
                ? View.GONE : View.VISIBLE);
        // Nested ternary. "商品总数" appears only in a total-quantity mode with PACK_SEND off. Every
        // other combination shows "数量".
        mTvSkuQty.setText(JustSP.get().getBoolean("SKU_TOTAL_PACK_QTY", false)
                || JustSP.get().getBoolean("SKU_TOTAL_SKU_QTY", false)
                ? JustSP.get().getBoolean("PACK_SEND", false)
                ? "数量" : "商品总数" : "数量");

        skuEdit.setHint("");
        mLayoutPrintPack.setVisibility(JustSP.get().getBoolean("PACK_SEND", false) ? View.GONE : View.VISIBLE);

        // This second focus call decides the final focus. QC comes first, then purchase choice,
        // then plus order, then SKU.
        if (isQC) {
            setFocusAndSetTextNoDelay(qcEdit, "");
        } else if (isChoosePurchaseOn()) {
            setFocusAndSetTextNoDelay(mEtPurchase, "");
        } else {
            setFocusAndSetTextNoDelay(isPurchaseOrderOn() ? mEtPlusOrder : skuEdit, "");
        }

        subPackQtyText.setText("");
        subPackQtyText.setVisibility(View.GONE);

        mLayoutPlusOrder.setVisibility(isPurchaseOrderOn() ? View.VISIBLE : View.GONE);
        mLayoutPurchase.setVisibility(isChoosePurchaseOn() ? View.VISIBLE : View.GONE);

        resetPlLayout();

        // Passing true keeps the scanned SKU list, so that returning from the pack settings does
        // not discard it. The list is cleared only when it holds items.
        if (!isPackSetting && mSkuItems.size() != 0) {
            mSkuItems.clear();
            mEtPackQty.setText("");
            mEtPackSkuQty.setText("");
            mEtPlusOrder.setText("");
            skuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Order of checks: a visible supplier field takes focus first, then the batch lookup runs, and
     * otherwise the flow goes to the quantity input.
     */
    private void judgeSetFocusDst(String type, String cache) {
        if (mLayoutGysDst.getVisibility() == View.VISIBLE) {
            setFocus(mEtGys);

        } else if (isProducedBatchByDefaultPackOrAllowMultiple()) {
            final BatchIdInfoModel mBatchModel = new BatchIdInfoModel();
            mBatchModel.batchId = batchId;
            mBatchModel.producedDate = producedDate;

            // The expiration date is passed only for the expiration-date type. Otherwise it is
            // left unset on the model.
            if (type.equalsIgnoreCase(ProductView.TYPE_EXPIRATION_DATE)) {
                mBatchModel.expirationDate = expirationDate;
            }

            mBatchModel.skuId = skuEdit.getText().toString().trim();

            getDefaultPackItemsBatchInfo(mBatchModel);

        } else {
            goQty();
        }
    }


    @Override
    public void onCheckSupplierCode(JSONObject data) {
        supplierId = StringUtil.getIntValue(data, "id");

        // The name is updated only when the response has "name". Otherwise the earlier
        // supplierName is kept, while supplierId is still overwritten.
        if (data != null && data.containsKey("name")) {
            supplierName = StringUtil.getString(data, "name");
            mEtGys.setText(data.getString("name"));

        }

        // Unlike judgeSetFocusDst, this always passes the expiration date and the supplier id to
        // the batch lookup.
        if (isProducedBatchByDefaultPackOrAllowMultiple()) {
            final BatchIdInfoModel mBatchModel = new BatchIdInfoModel();
            mBatchModel.batchId = batchId;
            mBatchModel.producedDate = producedDate;
            mBatchModel.expirationDate = expirationDate;
            mBatchModel.supplierId = supplierId;
            mBatchModel.skuId = skuEdit.getText().toString().trim();

            getDefaultPackItemsBatchInfo(mBatchModel);
        } else
            goQty();
    }

    //设 置 装 箱 设 置
    private void goToPackSetting() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // Later checks override earlier ones. For example, if SKU_TOTAL_SKU_QTY and
        // SKU_TOTAL_PACK_QTY are both true the result is "2". SKU_QTY_PACK_QTY being true always
        // gives "3".
        String gysPackType = JustSP.get().getBoolean("SKU_TOTAL_SKU_QTY", false) ? "1" : "0";
        gysPackType = JustSP.get().getBoolean("SKU_TOTAL_PACK_QTY", false) ? "2" : gysPackType;
        gysPackType = JustSP.get().getBoolean("SKU_QTY_PACK_QTY", false) ? "3" : gysPackType;
        bundle.putString("type", mPackType);
        bundle.putString("title", "装箱设置");
        bundle.putBoolean("isHaveScanItems", !mScanItems.isEmpty());
        bundle.putBoolean("isPlusOrder", JustSP.get().getBoolean("CHOOSE_PLUS_ORDER", false));
        bundle.putBoolean("isChoosePurchase", JustSP.get().getBoolean("CHOOSE_PURCHASE", false));
        bundle.putBoolean("isChooseOnePack", JustSP.get().getBoolean("ONE_PACK", false));
        bundle.putString("gysPackType", gysPackType);
        intent.setClass(this, ErpToPackSettingActivity.class);
        intent.putExtras(bundle);
        // The settings result comes back under request code 100.
        startActivityForResult(intent, 100);
        this.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }

    private void printBin(List<Object> paramList) {
        printPack("/app/wms/print/ExpressPrint.aspx", "GetPackBoxPrintCmdBySendPackWithType", paramList, this, new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                final AjaxInfo result = (AjaxInfo) msg.obj;
                if (!result.IsSuccess) {
                    DialogJst.showError(mBaseActivity, result.ErrorMsg, 3);
                    return false;
                }

                final PrintUtil printUtil = (PrintUtil) result.Obj;
                // The Bluetooth path only sends the printCode from the response. It plays no end
                // sound, shows no toast and never resets the page.
                if (isBluePrint) {
                    ServicesBlueThPrint.startPrint(
                            mBaseActivity,
                            ((JSONObject) printUtil.ReAjaxObj).getString("printCode")
                    );
                } else {
                    final TaskPrint mainTask = printUtil.GetTaskPrint();
                    // Without a main print task nothing is printed, and the error names the active
                    // box.
                    if (mainTask == null) {
                        DialogJst.showError(mBaseActivity,
                                "箱[" + activePackId + "]未找到打印机!",
                                3);
                        return false;
                    }
                    final List<TaskPrint> taskList = printUtil.GetTaskPrintList(mainTask, 1, 1);

                    // 按打印机 ip 合并打印数据
                    final Map<String, TaskPrint> printMap = new HashMap<>();

                    for (final TaskPrint taskPrint : taskList) {
                        final String printCode = taskPrint.ip; // 键
                        TaskPrint item = new TaskPrint();

                        if (printMap.containsKey(printCode)) {
                            // 包含
                            item = printMap.get(printCode);

                            if (item != null) {

                                item.dataList.add(taskPrint.printCode);
                            }

                        } else {
                            item.ip = taskPrint.ip;
                            item.port = taskPrint.port;
                            // The merged job carries its data in dataList, so the single printCode
                            // is left empty.
                            item.printCode = "";

                            item.dataList.add(taskPrint.printCode);

                            // 放入集合
                            printMap.put(printCode, item);
                        }
                    }

                    for (final String printCode : printMap.keySet()) {
                        final TaskPrint taskPrint = printMap.get(printCode);
                        if (taskPrint != null)
                            ServicesPrint.startPrint(mBaseContext, taskPrint);
                    }

                    playEnd();
                    showToast("箱[" + activePackId + "]已发送打印!");
                    // When isPrint is on, the page keeps its state after printing.
                    if (!isPrint) {
                        resetPage(false);
                    }
                }

                return false;
            }
        }));
    }

    private List<Object> initPrintList() {
        final List<Object> result = new ArrayList<Object>();
        // The list order is the parameter order for the print command: printer type first, then
        // the box barcode.
        result.add(isBluePrint ? "Gprint" : "Zprint"); // 打印机类型
        result.add(activePackId);// 箱条码

        return result;
    }
}
