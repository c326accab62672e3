package com.tortarel.JustErp.app.wms.erp.topack.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.alibaba.fastjson.JSONObject;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.adapter.ErpToPackSkuAdapter;
import com.tortarel.JustErp.app.wms.customview.OnBatchChangeListener;
import com.tortarel.JustErp.app.wms.customview.OnExpirationDateChangeListener;
import com.tortarel.JustErp.app.wms.customview.ProductView;
import com.tortarel.JustErp.app.wms.customview.ScanEditText;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpBatchIdListActivity;
import com.tortarel.JustErp.app.wms.erp.topack.presenter.ErpSupplierPackPresenter;
import com.tortarel.JustErp.app.wms.erp.topack.view.ErpSupplierPackView;
import com.tortarel.JustErp.app.wms.model.ErpToPackItem;
import com.tortarel.JustErp.app.wms.model.ToPack.SupplierPackInfo;
import com.tortarel.JustErp.app.wms.view.SVSwipeMenuListView;
import com.tortarel.JustErp.common.util.DateUtil;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.QtyUtil;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.style.view.AutofitTextView;
import java.util.ArrayList;
import java.util.List;

/**
 * Supplier packing screen. Scanned SKUs are gathered into boxes, with optional production batch,
 * produced date, expiration date and supplier per item, and are submitted either one at a time or
 * in batch mode.
 */
public class ErpSupplierPackActivity extends ErpBaseActivity implements ErpSupplierPackView {
    private ScanEditText packEdit;
    private ScanEditText mEtPack;
    private EditText binEdit;
    private EditText qtyEdit;

    //装箱的基本数据
    protected String mPackType = "";
    /**
     * Starts as "supplier" and becomes "default" once the destination batch list has been opened.
     */
    protected String mToBinType = "supplier";
    private String ibinId = "";
    private String sInit = "";//装箱type

    //待装商品列表
    private LinearLayout listLayout;
    /**
     * Backs skuAdapter. Any change to this list must be followed by notifyDataSetChanged.
     */
    private final List<ErpToPackItem> mSkuItems = new ArrayList<>();
    private ErpToPackSkuAdapter skuAdapter;
    private TextView totalTxt;
    private View toPackBinRegion;
    private LinearLayout piliangMsgLayout;
    private TextView piliangResultText;
    private LinearLayout singleMsgLayout;
    private AutofitTextView settingTxt;
    private EditText skuEdit;
    private String batchId = "";
    private String producedDate = "";
    private String expirationDate = "";

    private EditText gysEdit, qcEdit;
    private RelativeLayout gysLayout;
    private int supplierId;

    /*批量装箱相关数据*/
    private RelativeLayout packageCountLayout;
    private EditText packCountEdit;
    private TextView subPackQtyText;
    private Button printPackBtn;

    private ProductView mProductView;
    private LinearLayout mIncountGoodsSelectBtn;
    private String supplierName = "";//供应商名称

    private RelativeLayout mLayoutPack;
    private TextView mTvPackQty;
    private TextView mTvPackSkuQty;
    private LinearLayout mLayoutPackSendInfo;
    private RelativeLayout packageLayout;
    private RelativeLayout mLayoutSkuEdit;
    private RelativeLayout qcLayout;
    private TextView mTvWarehouseType;
    private LinearLayout mLayoutPrintPack;

    private int mPoSupplierId;
    private View qtyParentView;
    private RelativeLayout mLayoutGysDst;
    private EditText mEtGys;
    private ProductView mProductViewDst;
    private EditText mEtPlusOrder, mEtPackQty, mEtPackSkuQty, mEtPurchase;
    private TextView mTvSkuQty;
    private RelativeLayout mLayoutPlusOrder;
    private RelativeLayout mLayoutPackQty;
    private RelativeLayout mLayoutPackSkuQty;
    private RelativeLayout mLayoutSkuQty;
    private RelativeLayout mLayoutPurchase;
    private String mPoSupplierName = "";
    private String mCoId = "";
    private TextView packStockView;
    private TextView packInStockView;
    private TextView binStockView;

    private View resetBtn;

    /**
     * Items collected for the current box. Cleared when the packing mode is toggled.
     */
    private final ArrayList<SupplierPackInfo> mScanItems = new ArrayList<>();

    private ErpSupplierPackPresenter mPresenter = null;
    private long mPackStart = 0;
    /**
     * When true, a completed date entry leads to the box-count field instead of an immediate
     * submit.
     */
    private boolean isPL = false;
    private boolean isSkuSN = false;
    private boolean isHaveBatch = false;
    /**
     * Returned from the list's touch listener. While true, touches are consumed before the list
     * handles them, so it neither scrolls nor swipes on its own.
     */
    private boolean isForbidRoll = true;

    /**
     * Binds all views and wires their listeners. It relies on findViewById, so the content view
     * must already be set, and listeners assigned later in the method replace earlier ones on the
     * same view.
     */
    private void initComponse() {
        mIncountGoodsSelectBtn = findViewById(R.id.incount_goods_select_btn);
        resetBtn = findViewById(R.id.reset_btn);
        binStockView = findViewById(R.id.info_bin_stock_text);
        packStockView = findViewById(R.id.info_pack_stock_text);
        packInStockView = findViewById(R.id.info_pack_count_text);
        toPackBinRegion = findViewById(R.id.to_pack_bin_region);
        printPackBtn = findViewById(R.id.print_pack_btn);
        mLayoutPrintPack = findViewById(R.id.layout_print_pack);
        settingTxt = findViewById(R.id.tv_setting);
        mLayoutPack = findViewById(R.id.layout_pack);
        mEtPack = findViewById(R.id.et_pack);
        mTvPackQty = findViewById(R.id.tv_pack_qty);
        mTvPackSkuQty = findViewById(R.id.tv_pack_sku_qty);
        mLayoutPackSendInfo = findViewById(R.id.layout_pack_send_info);
        RelativeLayout mLayoutSetting = findViewById(R.id.layout_setting);
        packageLayout = findViewById(R.id.layout_package);
        mLayoutSkuEdit = findViewById(R.id.layout_sku_edit);
        packageCountLayout = findViewById(R.id.layout_count_package);
        qcLayout = findViewById(R.id.layout_qc);
        subPackQtyText = findViewById(R.id.txt_SubPackQty);
        mTvWarehouseType = findViewById(R.id.tv_warehouseType);
        binEdit = findViewById(R.id.bin_edit);
        packEdit = findViewById(R.id.pack_edit);
        skuEdit = findViewById(R.id.goods_no_edit);
        qtyEdit = findViewById(R.id.goods_count_edit);

        packCountEdit = findViewById(R.id.package_count_edit);
        qcEdit = findViewById(R.id.ed_qc);

        singleMsgLayout = findViewById(R.id.layout_msg_single);
        piliangMsgLayout = findViewById(R.id.layout_msg_piliang);

        listLayout = findViewById(R.id.incount_inlist_layout);
        totalTxt = findViewById(R.id.scan_total_text);
        piliangResultText = findViewById(R.id.send_result_text);
        gysLayout = findViewById(R.id.incount_gyc_layout);
        mProductView = findViewById(R.id.product_view);
        gysEdit = findViewById(R.id.gys_edit);
        mEtGys = findViewById(R.id.et_gys_dst);
        mLayoutGysDst = findViewById(R.id.layout_gys_dst);
        // Hidden at first; the destination date callbacks focus the supplier field only while this
        // row is visible.
        mLayoutGysDst.setVisibility(View.GONE);
        LinearLayout mLayoutSelectSupplier = findViewById(R.id.layout_select_supplier);
        mProductViewDst = findViewById(R.id.product_view_dst);
        mLayoutPlusOrder = findViewById(R.id.layout_plus_order);
        mLayoutPackQty = findViewById(R.id.layout_pack_qty);
        mLayoutPackSkuQty = findViewById(R.id.layout_pack_sku_qty);
        LinearLayout mLayoutPlusOrderSelect = findViewById(R.id.layout_plus_order_select);
        mLayoutSkuQty = findViewById(R.id.layout_sku_qty);
        SVSwipeMenuListView BuyMgmtSvListView = findViewById(R.id.rv_sku);
        ScrollView scrollview = findViewById(R.id.scrollview);
        mEtPlusOrder = findViewById(R.id.et_plus_order);
        mEtPackQty = findViewById(R.id.et_pack_qty);
        mEtPackSkuQty = findViewById(R.id.et_pack_sku_qty);
        mTvSkuQty = findViewById(R.id.tv_sku_qty);
        mEtPurchase = findViewById(R.id.et_purchase);
        mLayoutPurchase = findViewById(R.id.layout_purchase);
        LinearLayout mLayoutSupplierSelect = findViewById(R.id.layout_supplier_select);
        LinearLayout mLayoutPurchaseSelect = findViewById(R.id.layout_purchase_select);

        BuyMgmtSvListView.setScrollView(scrollview);
        skuAdapter = new ErpToPackSkuAdapter(mSkuItems, this);
        BuyMgmtSvListView.setAdapter(skuAdapter);
        BuyMgmtSvListView.setMenuCreator(creator);
        BuyMgmtSvListView.setSwipeDirection(1);
        // Menu index 0 is delete, and the row is removed only after confirmation. Returning false
        // lets the list close the swipe menu.
        BuyMgmtSvListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // delete
                        DialogJst.sendConfrimMessage(mBaseActivity, "确认删除？",
                                new DialogJst.OnActionListener() {
                                    @Override
                                    public void onConfirm() {
                                        mSkuItems.remove(position);
                                        skuAdapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });

                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        BuyMgmtSvListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return isForbidRoll;
            }
        });

        mProductView.setVisibility(View.GONE);
        mProductViewDst.setVisibility(View.GONE);
        gysLayout.setVisibility(View.GONE);
        mLayoutSupplierSelect.setOnClickListener(btnClick);
        addEditChangTextListener(binEdit);
        addEditChangTextListener(packEdit);
        addEditChangTextListener(skuEdit);
        addEditChangTextListener(gysEdit);
        addEditChangTextListener(qcEdit);
        addEditChangTextListener(mEtGys);
        addEditChangTextListener(mEtPurchase);
        addEditChangTextListener(mProductView.getBatchIdEditer());
        addEditChangNumTextListener(qtyEdit);
        addEditChangNumTextListener(packCountEdit);

        binEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        packEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        skuEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        qtyEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        packCountEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mEtPurchase.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isKeyEnterNew(actionId, event)) {
                    if (StringUtil.isEmpty(mEtPurchase.getText().toString().trim())) {
                        showToast("采购商不能为空！");
                        return true;
                    }
                    mPresenter.checkPurchaseCode(mBaseActivity, mEtPurchase.getText().toString().trim());
                }
                return false;
            }
        });
        mEtPlusOrder.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isKeyEnterNew(actionId, event)) {
                    if (StringUtil.isEmpty(mEtPlusOrder.getText().toString().trim())) {
                        showToast("采购单号不能为空！");
                        return true;
                    }
                    // Only purchase order numbers shorter than 18 characters are sent to checkPo.
                    if (mEtPlusOrder.getText().toString().trim().length() >= 18) {
                        showToast("采购单号长度最大为18位！");
                        return true;
                    }
                    mPresenter.checkPo(mBaseActivity, mEtPlusOrder.getText().toString().trim());
                }
                return false;
            }
        });
        mLayoutPurchaseSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The purchaser picker opens only while the field is empty, so a typed code is not
                // overwritten. Results come back with request code 202.
                if (StringUtil.isEmpty(mEtPurchase.getText().toString().trim()))
                    RouterUtil.startActivityForResult(ErpSupplierPackActivity.this, "/mobile/PurchaserList?from=supplierPack", 202);
            }
        });
        mLayoutPlusOrderSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The purchase order picker opens only while the field is empty and is scoped to
                // mCoId. Results come back with request code 205.
                if (StringUtil.isEmpty(mEtPlusOrder.getText().toString().trim())) {
                    Intent mIntent = new Intent();
                    mIntent.setClassName(ErpSupplierPackActivity.this, "com.tortarel.JustErp.app.mobile.page.supply.activity.PurchaseSampleListActivity");
                    mIntent.putExtra("TYPE", "po");
                    mIntent.putExtra("co_id", mCoId);
                    mIntent.putExtras(new Bundle());
                    startActivityForResult(mIntent, 205);
                }
            }
        });

        mLayoutSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToPackSetting();
            }
        });
        // Toggling the mode hides the quantity row for one-by-one packing. The page, the box
        // quantity fields, the purchase order and the collected items are then reset so nothing
        // carries over between modes.
        zhuTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (switchByeach()) {
                    skuEdit.setHint("");
                    qtyParentView.setVisibility(View.GONE);

                } else {
                    skuEdit.setHint("");
                    qtyParentView.setVisibility(View.VISIBLE);
                }
                resetPage(false);
                mEtPackQty.setText("");
                mEtPackSkuQty.setText("");
                mEtPlusOrder.setText("");
                mScanItems.clear();
            }
        });
        mLayoutSelectSupplier.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到搜索供应商的页面
                Intent intent = new Intent();
                intent.setClassName(ErpSupplierPackActivity.this, "com.tortarel.JustErp.app.mobile.page.supplier.SupplierListActivity");
                Bundle args = new Bundle();
                args.putString("from", "js");
                intent.putExtras(args);
                startActivityForResult(intent, 303);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        });
        binEdit.setOnEditorActionListener(enterListener);
        packEdit.setInputType(ScanEditText.InputType.PICK_ID);
        packEdit.setOnScanHandleCallBack(() -> packEnter());/*箱号enter事件*/
        mEtPack.setInputType(ScanEditText.InputType.PICK_ID);
        mEtPack.setOnScanHandleCallBack(() -> packEnterByPurchase());/*箱号enter事件*/
        qcEdit.setOnEditorActionListener(enterListener);
        skuEdit.setOnEditorActionListener(enterListener);
        setNumEditView(qtyEdit, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message arg0) {
                String qty = qtyEdit.getText().toString().trim();
                // Quantity is checked first with isQty and then with isQtyIncludeMinus; failing
                // either clears the field.
                if (!StringUtil.isQty(qty)) {
                    showToast("请输入正确的数量！");
                    qtyEdit.setText("");
                } else {
                    if (!StringUtil.isQtyIncludeMinus(qty)) {
                        showToast("请输入正确的数量！");
                        qtyEdit.setText("");
                        return false;
                    }
                    // The quantity check may ask the user first. goodsQtyEnter runs only on
                    // success, and a failure clears the field.
                    QtyUtil.checkQty(ErpSupplierPackActivity.this, qty, new QtyUtil.OnQtyCheckListener() {
                        @Override
                        public void onSuccess() {
                            goodsQtyEnter();/*数量enter事件*/

                        }

                        @Override
                        public void onFail() {
                            qtyEdit.setText("");
                        }
                    });
                }
                return false;
            }
        }));
        setNumEditView(mEtPackQty, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // The box count must be a positive integer; zero is rejected here.
                if (!StringUtil.isPositiveIntegerNoZero(mEtPackQty.getText().toString().trim())) {
                    showToast("请输入正确的数量！");
                    mEtPackQty.setText("");
                } else {
                    // With per-box SKU quantity enabled, the box count is only a step, and focus
                    // moves on to the per-box quantity field.
                    if (JustSP.get().getBoolean("SKU_QTY_PACK_QTY", false)) {
                        setFocus(mEtPackSkuQty, true);
                    } else if (JustSP.get().getBoolean("SKU_TOTAL_PACK_QTY", false)) {
                        // When inventory quantities are whole numbers, the box count may not
                        // exceed the total item quantity. For example, a total of 5 with 6 boxes
                        // is rejected and the box field is cleared.
                        if (!WmsConfig.getInstance().getConfig().IsInventoryQtyUseDecimal && DecimalUtil.smallerThan(qtyEdit.getText().toString(), mEtPackQty.getText().toString())) {
                            DialogJst.showError(mBaseActivity, "箱数不能大于商品总数", 3);
                            setFocusAndSetTextNoDelay(mEtPackQty, "");
                            return false;
                        }

                        // A batch must be entered by hand only when produced-batch tracking is on,
                        // the scanned SKU did not already come with a batch (isHaveBatch), the
                        // product view needs one, and packing is not in the default-pack or
                        // allow-multiple mode. Otherwise the item is boxed at once.
                        if (_WMSSetting.EnableProducedBatch && !isHaveBatch && mProductView.isEnableProductionBatch() && !isProducedBatchByDefaultPackOrAllowMultiple()) {
                            // Clears the batch, produced date and expiration date so the previous
                            // item's values are never carried into this one.
                            mProductView.initOpenAndReset();
                            batchId = "";
                            producedDate = "";
                            expirationDate = "";
                            // 生产日期的供应商清空并隐藏
                            if (StringUtil.isNotEmpty(mPoSupplierName) && (isPurchaseOrderOn() || isChoosePurchaseOn())) {
                            } else {
                                mPoSupplierId = 0;
                                mPoSupplierName = "";
                            }
                            gysEdit.setText("");
                            // The supplier row is shown only under warehouse rule 2 outside the
                            // default-pack or allow-multiple mode. Later date callbacks check this
                            // visibility to decide whether to ask for a supplier.
                            gysLayout.setVisibility(_WMSSetting.ProducedBatchWarehouseRules == 2 && !isProducedBatchByDefaultPackOrAllowMultiple() ? View.VISIBLE : View.GONE);
                            mProductView.setIsChoose(true);
                            setFocus(mProductView.getBatchIdEditer(), true);
                        } else {
                            addScanItem();//增加箱子内容
                            resetQtyAndProduct();
                            setFocusAndSetTextNoDelay(skuEdit, "");
                        }

                    }

                }
                return false;
            }
        }));
        setNumEditView(mEtPackSkuQty, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                if (!StringUtil.isQty(mEtPackSkuQty.getText().toString().trim())) {
                    showToast("请输入正确的数量！");
                    mEtPackSkuQty.setText("");
                } else {
                    // SKU_TOTAL_SKU_QTY is checked before SKU_QTY_PACK_QTY. If neither preference
                    // is set, a valid entry does nothing further.
                    if (JustSP.get().getBoolean("SKU_TOTAL_SKU_QTY", false)) {
                        // This branch and the SKU_QTY_PACK_QTY branch below, and the one in the
                        // pack-quantity handler, repeat the same batch-or-add logic. Change all
                        // three together.
                        if (_WMSSetting.EnableProducedBatch && !isHaveBatch && mProductView.isEnableProductionBatch() && !isProducedBatchByDefaultPackOrAllowMultiple()) {
                            mProductView.initOpenAndReset();
                            batchId = "";
                            producedDate = "";
                            expirationDate = "";
                            // 生产日期的供应商清空并隐藏
                            if (StringUtil.isNotEmpty(mPoSupplierName) && (isPurchaseOrderOn() || isChoosePurchaseOn())) {
                            } else {
                                mPoSupplierId = 0;
                                mPoSupplierName = "";
                            }
                            gysEdit.setText("");
                            gysLayout.setVisibility(_WMSSetting.ProducedBatchWarehouseRules == 2 && !isProducedBatchByDefaultPackOrAllowMultiple() ? View.VISIBLE : View.GONE);
                            mProductView.setIsChoose(true);
                            setFocus(mProductView.getBatchIdEditer(), true);
                        } else {
                            addScanItem();//增加箱子内容
                            resetQtyAndProduct();
                            setFocusAndSetTextNoDelay(skuEdit, "");
                        }
                    } else if (JustSP.get().getBoolean("SKU_QTY_PACK_QTY", false)) {
                        if (_WMSSetting.EnableProducedBatch && !isHaveBatch && mProductView.isEnableProductionBatch() && !isProducedBatchByDefaultPackOrAllowMultiple()) {
                            mProductView.initOpenAndReset();
                            batchId = "";
                            producedDate = "";
                            expirationDate = "";
                            // 生产日期的供应商清空并隐藏
                            if (StringUtil.isNotEmpty(mPoSupplierName) && (isPurchaseOrderOn() || isChoosePurchaseOn())) {
                            } else {
                                mPoSupplierId = 0;
                                mPoSupplierName = "";
                            }
                            gysEdit.setText("");
                            gysLayout.setVisibility(_WMSSetting.ProducedBatchWarehouseRules == 2 && !isProducedBatchByDefaultPackOrAllowMultiple() ? View.VISIBLE : View.GONE);
                            mProductView.setIsChoose(true);
                            setFocus(mProductView.getBatchIdEditer(), true);
                        } else {
                            addScanItem();//增加箱子内容
                            resetQtyAndProduct();
                            setFocusAndSetTextNoDelay(skuEdit, "");
                        }
                    }

                }
                return false;
            }
        }));
        setNumEditView(packCountEdit, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message arg0) {
                if (!StringUtil.isPositiveInteger(packCountEdit.getText().toString().trim())) {
                    showToast("请输入正确的数量！");
                    packCountEdit.setText("");
                } else {
                    // The text is compared literally with "1", so in unique-code mode any other
                    // spelling of one box is also refused.
                    if (isSkuSN && !packCountEdit.getText().toString().equals("1")) {
                        showToast("唯一码装箱只能装1箱");
                        return false;
                    }
                    // Submission is blocked only when a batch number is present without a produced
                    // date. No batch number, or batch plus date, both go ahead.
                    if (StringUtil.isEmpty(mProductView.getNumber()) || !StringUtil.isEmpty(mProductView.getDate())) {
                        // Marks the moment the batch pack request starts. It stays 0 until the
                        // first batch submission.
                        mPackStart = System.currentTimeMillis();
                        // The pack type and sInit travel as query parameters on the request path.
                        mPresenter.batchToPack(mBaseActivity, getArgjson(), "/app/wms/ToPack/ToPack.aspx?pack_type=" + getSubmitPackType() + "&type=" + sInit);
                    } else {
                        showToast("请选择生产日期");
                    }


                }
                return false;
            }
        }));
        resetBtn.setOnClickListener(btnClick);
        printPackBtn.setOnClickListener(btnClick);
        mIncountGoodsSelectBtn.setOnClickListener(btnClick);
        mProductView.setOnBatchChangeListener(new OnBatchChangeListener() {
            @Override
            public void onTextChanged(String batchid) {
                batchId = batchid;
            }

            @Override
            public void onShowMsg(String msg) {
                showToast(msg);
            }

            @Override
            public void onPatternDate() {
                setFocus(gysEdit);
            }

            @Override
            public void onDateChanged(String date) {

                // Dates are compared as numbers after the dashes are removed, so a yyyy-MM-dd
                // string becomes yyyyMMdd and numeric order matches calendar order. An empty
                // expiration date skips the check.
                if (StringUtil.isNotEmpty(expirationDate)) {//判断日期大小
                    if (StringUtil.str2Long(expirationDate.replaceAll("-", "")) < StringUtil.str2Long(date.replaceAll("-", ""))) {
                        showToast("录入生产日期时不能大于有效期至");
                        // Restores the earlier values so the rejected produced date never takes
                        // effect.
                        mProductView.setValue(batchId, producedDate, expirationDate);
                        setFocus(mProductView.getBatchIdEditer());
                        return;
                    }
                }

                producedDate = date;
                mProductView.setValue(batchId, producedDate);
                if (StringUtil.isEmpty(batchId)) {
                    setFocus(mProductView.getBatchIdEditer());
                } else {
                    // With this preference on and no expiration date yet, one is derived from the
                    // SKU shelf life. The selector is then opened and the method returns, so the
                    // item is added only after the expiration-date callback confirms it.
                    if (JustSP.get().getBoolean("key_expiration_date", false)) {
                        if (StringUtil.isEmpty(expirationDate)) {
                            expirationDate = mProductView.calcExpirationDate(producedDate, mSkuInfo.ShelfLife);
                            mProductView.setValue(batchId, producedDate, expirationDate);
                            mProductView.showTimeSelector("expirationDate");
                            return;
                        }
                    }
                    // With the supplier row visible, an item whose supplier is already known from
                    // a purchase order is added directly. Otherwise focus goes to the supplier
                    // field first.
                    if (gysLayout.getVisibility() == View.VISIBLE) {

                        if (StringUtil.isNotEmpty(supplierName) && isPurchaseOrderOn()) {
                            addScanItem();//增加箱子内容
                            resetQtyAndProduct();
                            setFocusAndSetTextNoDelay(skuEdit, "");

                        } else setFocus(gysEdit);
                    } else if (isPL) {
                        mProductView.setEnabled(false);
                        setFocus(gysEdit, false);
                        setFocus(packCountEdit, true);
                    } else {
                        submit();
                    }
                }

            }
        });
        mProductView.setOnExpirationDateChangeListener(new OnExpirationDateChangeListener() {

            @Override
            public void onTextChanged(String batchid) {
                batchId = batchid;
            }

            @Override
            public void onShowMsg(String msg) {
                showToast(msg);
            }

            @Override
            public void onDateChanged(String date) {
                // Today's date in the same yyyyMMdd numeric form used for the comparisons below.
                String str = DateUtil.getNowTime("yyyyMMdd");
                // An expiration date before the produced date is refused and set back to the
                // produced date. A date before today only raises a warning and is still accepted.
                if (StringUtil.str2Long(producedDate.replaceAll("-", "")) > StringUtil.str2Long(date.replaceAll("-", ""))) {
                    showToast("录入有效期至时不能小于生产日期");
                    expirationDate = producedDate;
                    mProductView.setValue(batchId, producedDate, expirationDate);
                    setFocus(mProductView.getBatchIdEditer());
                    return;
                } else if (StringUtil.str2Long(str) > StringUtil.str2Long(date.replaceAll("-", ""))) {
                    showToast("录入有效期至时不能小于当天");
                }
                expirationDate = date;
                mProductView.setValue(batchId, producedDate, expirationDate);
                if (StringUtil.isEmpty(batchId)) {
                    setFocus(mProductView.getBatchIdEditer());
                } else {
                    if (gysLayout.getVisibility() == View.VISIBLE) {

                        if (StringUtil.isNotEmpty(supplierName) && isPurchaseOrderOn()) {
                            addScanItem();//增加箱子内容
                            resetQtyAndProduct();
                            setFocusAndSetTextNoDelay(skuEdit, "");

                        } else setFocus(gysEdit);
                    } else if (isPL) {
                        mProductView.setEnabled(false);
                        setFocus(gysEdit, false);
                        setFocus(packCountEdit, true);
                    } else {
                        submit();
                    }
                }

            }

            @Override
            public void onPatternDate() {

            }
        });
        // Batch picker results come back with request code 110.
        mProductView.setGotoList(new ProductView.onBtnGo() {
            @Override
            public void gotoList() {
                Intent intent = new Intent();
                intent.setClass(ErpSupplierPackActivity.this, ErpBatchIdListActivity.class);
                intent.putExtra("skuInfo", mSkuInfo);
                intent.putExtra("skuId", skuEdit.getText().toString());
                startActivityForResult(intent, 110);
            }
        });
        // The batch entry fields are prepared up front only while the PACK_SEND preference is off.
        if (_WMSSetting.EnableProducedBatch && !JustSP.get().getBoolean("PACK_SEND", false)) {
            mProductView.initOpenAndReset();
            gysLayout.setVisibility(_WMSSetting.ProducedBatchWarehouseRules == 2 && !isProducedBatchByDefaultPackOrAllowMultiple() ? View.VISIBLE : View.GONE);
        }
        gysEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isKeyEnter(actionId, event)) {
                    String data = gysEdit.getText().toString();
                    if (StringUtil.isEmpty(data)) {
                        DialogJst.showError(mBaseActivity, "供应商编码不能为空", 3);
                        setFocusAndSetTextNoDelay(gysEdit, "");
                    } else {
                        List<Object> ps = new ArrayList<>();
                        ps.add(data);
                        // The supplier code is checked on the server. On success the stored id
                        // comes from "id", and the field text is replaced by the supplier name
                        // when one is returned.
                        post("/app/wms/InCount/InCount.aspx", "CheckSupplierCode", ps, new Handler(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                                if (!ajaxInfo.IsSuccess) {
                                    gysEdit.setText("");
                                    DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
                                } else {
                                    try {
                                        JSONObject json = (JSONObject) ajaxInfo.Obj;
                                        supplierId = json.getIntValue("id");
                                        if (json.containsKey("name")) {
                                            gysEdit.setText(json.getString("name"));
                                        }
                                        // Even with a valid supplier, the item is not added until
                                        // both the batch number and the produced date are present.
                                        if (mProductView.isEnableProductionBatch() && StringUtil.isEmpty(batchId)) {
                                            DialogJst.showError(mBaseActivity, "生产批次号不能为空", 3);
                                            setFocus(mProductView.getBatchIdEditer());
                                            return false;
                                        }
                                        if (mProductView.isEnableProductionBatch() && StringUtil.isEmpty(producedDate)) {
                                            DialogJst.showError(mBaseActivity, "生产日期不能为空", 3);
                                            setFocus(mProductView.getBatchIdEditer());
                                            return false;
                                        }
                                        addScanItem();//增加箱子内容
                                        resetQtyAndProduct();
                                        setFocusAndSetTextNoDelay(skuEdit, "");
                                    } catch (Exception e) {
                                        DialogJst.showError(mBaseActivity, e, 3);
                                        gysEdit.setText("");
                                    }
                                }
                                return false;
                            }
                        }));
                    }
                }
                // The editor action is always consumed, whether or not it was an enter key.
                return true;
            }
        });
        mProductViewDst.setOnBatchChangeListener(new OnBatchChangeListener() {
            @Override
            public void onTextChanged(String batchid) {
                batchId = batchid;
            }

            @Override
            public void onShowMsg(String msg) {
                showToast(msg);
            }

            @Override
            public void onPatternDate() {
                if (mLayoutGysDst.getVisibility() == View.VISIBLE) {
                    setFocus(mEtGys);
                }
            }

            @Override
            public void onDateChanged(String date) {
                // 录入的生产日期
                if (StringUtil.isEmpty(producedDate)) {
                    if (StringUtil.isNotEmpty(mProductViewDst.getDate())) {
                        producedDate = mProductViewDst.getDate();
                    }
                }
                // 判断日期大小

                if (!mProductViewDst.checkExpirationDateAndProducedDate(date, producedDate, ProductView.TYPE_EXPIRATION_DATE)) {
                    // 有效期至时间
                    if (mProductViewDst.checkExpirationDate(date)) {
                        expirationDate = date;
                        mProductViewDst.setValue(batchId, producedDate, expirationDate);
                        if (StringUtil.isEmpty(batchId)) {
                            setFocus(mProductViewDst.getBatchIdEditer());
                        } else {
                            judgeSetFocusDst(ProductView.TYPE_EXPIRATION_DATE, date);
                        }
                    } else {
                        expirationDate = producedDate;
                        mProductViewDst.setValue(batchId, producedDate, expirationDate);
                        setFocus(mProductViewDst.getBatchIdEditer());
                    }
                } else {
                    // 录入生产日期与有效期至日期校验
                    expirationDate = producedDate;
                    mProductViewDst.setValue(batchId, producedDate, expirationDate);
                    setFocus(mProductViewDst.getBatchIdEditer());
                }

            }

        });


        // Its body matches the batch listener above line for line, so changes must be made in
        // both.
        mProductViewDst.setOnExpirationDateChangeListener(new OnExpirationDateChangeListener() {

            @Override
            public void onTextChanged(String batchid) {
                batchId = batchid;

            }

            @Override
            public void onShowMsg(String msg) {
                showToast(msg);

            }

            @Override
            public void onPatternDate() {
                if (mLayoutGysDst.getVisibility() == View.VISIBLE) {
                    setFocus(mEtGys);
                }
            }

            @Override
            public void onDateChanged(String date) {
                // 录入的生产日期
                if (StringUtil.isEmpty(producedDate)) {
                    if (StringUtil.isNotEmpty(mProductViewDst.getDate())) {
                        producedDate = mProductViewDst.getDate();
                    }
                }
                // 判断日期大小

                if (!mProductViewDst.checkExpirationDateAndProducedDate(date, producedDate, ProductView.TYPE_EXPIRATION_DATE)) {
                    // 有效期至时间
                    if (mProductViewDst.checkExpirationDate(date)) {
                        expirationDate = date;
                        mProductViewDst.setValue(batchId, producedDate, expirationDate);
                        if (StringUtil.isEmpty(batchId)) {
                            setFocus(mProductViewDst.getBatchIdEditer());
                        } else {
                            judgeSetFocusDst(ProductView.TYPE_EXPIRATION_DATE, date);
                        }
                    } else {
                        expirationDate = producedDate;
                        mProductViewDst.setValue(batchId, producedDate, expirationDate);
                        setFocus(mProductViewDst.getBatchIdEditer());
                    }
                } else {
                    // 录入生产日期与有效期至日期校验
                    expirationDate = producedDate;
                    mProductViewDst.setValue(batchId, producedDate, expirationDate);
                    setFocus(mProductViewDst.getBatchIdEditer());
                }

            }

        });
        mProductViewDst.setGotoList(new ProductView.onBtnGo() {
            @Override
            public void gotoList() {
                Intent intent = new Intent();
                // Opening the destination batch list switches the bin type to "default" as a side
                // effect, before the picker returns.
                mToBinType = "default";
                intent.putExtra("skuInfo", mSkuInfo);
                intent.putExtra("isGJ", !isProducedBatchByDefaultPackOrAllowMultiple());
                intent.putExtra("skuId", skuEdit.getText().toString());
                intent.putExtra("binType", "1");
                // The warehouse type is passed only in default-pack mode for SKUs with production
                // batches enabled.
                if (isProducedBatchByDefaultPack() && mSkuInfo.IsEnableProductionBatch) {
                    intent.putExtra("wareHouseType", mPackType);
                }
                intent.putExtra("fromPackId", ibinId);
                intent.setClass(ErpSupplierPackActivity.this, ErpBatchIdListActivity.class);
                // Destination batch picker results come back with request code 120.
                startActivityForResult(intent, 120);
            }
        });
        mEtGys.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isKeyEnter(actionId, event)) {
                    String data = mEtGys.getText().toString().trim();
                    if (StringUtil.isEmpty(data)) {
                        DialogJst.showError(mBaseActivity, "供应商不能为空", 3);
                    } else {
                        mPresenter.checkSupplierCode(mBaseActivity, data);
                    }
                }
                // Consumes every editor action. An empty value is reported here and never reaches
                // the presenter.
                return true;
            }
        });
        // Replaces the btnClick listener attached to this same layout near the top of the method.
        // A View keeps only its last click listener, so this picker always reports back with
        // request code 302, not through btnClick.
        mLayoutSupplierSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到搜索供应商的页面
                Intent intent = new Intent();
                intent.setClassName(ErpSupplierPackActivity.this, "com.tortarel.JustErp.app.mobile.page.supplier.SupplierListActivity");
                Bundle args = new Bundle();
                args.putString("from", "js");
                intent.putExtras(args);
                startActivityForResult(intent, 302);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        });
    }
}
