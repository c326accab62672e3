/*
 * Runs a warehouse packing screen. The operator may identify a QC inspector and scan a source bin,
 * then scans or requests a box id, then scans SKU codes and quantities into that box. Flags read
 * in initValue, or returned by the settings screen to onActivityResult, pick one of three commit
 * paths: each quantity is posted at once (submit with getTopackjson), scans build up in the swipe
 * list until the confirm button posts them all (submitAffirmBin with getTopackList), or batch mode
 * merges scans into skuInfoList and posts them with a box count (doCommitPiliangPack with
 * getArgjson). Shared fields such as lastSku, skuSnList, packQty and scanQty link the scan
 * handlers, and every settings load ends in showSettingInfo, which calls resetPage to clear
 * per-box state and focus the first input of the active mode.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.adapter.ErpToPachSkuAdapter;
import com.tortarel.JustErp.app.wms.customview.OnBatchChangeListener;
import com.tortarel.JustErp.app.wms.customview.ProductView;
import com.tortarel.JustErp.app.wms.customview.ScanEditText;
import com.tortarel.JustErp.app.wms.model.ErpToPackCheckPackResponseModel;
import com.tortarel.JustErp.app.wms.model.ErpToPackItem;
import com.tortarel.JustErp.app.wms.model.ErpToPackRequestModel;
import com.tortarel.JustErp.app.wms.model.PrintBinListModel;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.manager.SkuApiManager;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.model.SkuWareHouseModel;
import com.tortarel.JustErp.lib.logic.model.TaskPrint;
import com.tortarel.JustErp.lib.logic.service.ServicesBlueThPrint;
import com.tortarel.JustErp.lib.logic.service.ServicesPrint;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.PrintUtil;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.style.view.AutofitTextView;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.jaltador.small.Small;

/**
 * 装箱
 */
public class ErpToPackActivity extends ErpBaseActivity {
    /**
     * Shows the sub-pack multiplier as "X n" when a scanned SKU has a SubPackQty and
     * ProducedBatchSkuPack is on. goodsQtyEnter, submit and getTopackjson treat non-empty text
     * here as the signal to multiply. They parse it by stripping "X ", so any other text format
     * would make Integer.parseInt throw.
     */
    private TextView subPackQtyText;
    /**
     * Holds the bin's total stock from CheckBin. After each SKU scan it holds the fromPackQty that
     * getSkuBinInfo returns for that SKU.
     */
    private TextView binStockView;
    /**
     * Displays packQty, the running quantity of the current box.
     */
    private TextView packStockView;
    /**
     * Displays scanQty, the total accepted on this screen. submit's direct path and
     * submitAffirmBin's success both update it.
     */
    private TextView packInStockView;
    private Button printPackBtn;
    private ProductView mProductView;
    private TextView mTvWarehouseType;

    /**
     * Comes from the "pack_type" intent extra. It picks the stock label in initValue, is sent as
     * packType in the per-scan payloads, and is passed as a query parameter to NewPack and
     * BatchToPack and to getSkuBinInfo.
     */
    private String pack_type = "";
    //    定义扫描sku的变量
    private String activeSkuSn = null;
    /**
     * SKU id of the latest accepted scan. submit uses it to find the list row whose count it
     * raises, so it must be set before submit runs.
     */
    private String activeSkuid = null;

    public EditText binEdit;
    /**
     * A scanner-aware field. Its scan callback and the IME action both end in packEnter.
     */
    private ScanEditText packEdit;
    public EditText skuEdit;
    public EditText qtyEdit;
    private RelativeLayout packageLayout, packageCountLayout, settingLayout, qcLayout;
    /**
     * Parent row of qtyEdit. It is hidden in by-each mode, where each scan counts as quantity 1
     * and no quantity is typed.
     */
    private View qtyParentView;// 按数量模块使用



    /**
     * Supplier code input. On Enter the code is checked with CheckSupplierCode and the text is
     * replaced by the supplier name.
     */
    public EditText gysEdit;

    private View resetBtn;
    /**
     * Supplier sent in every payload. It is set by the supplier check, by a box that already
     * carries batch data, or by the batch list result, and is reset to 0 by resetPage.
     */
    private int supplierId;
    /**
     * Set to "init" when the screen opens with type "init". doCommitPiliangPack appends it to the
     * BatchToPack URL as the type parameter.
     */
    private String sInit = "";
    /**
     * Bin input region. initValue hides it unless the screen runs in by-bin mode outside init.
     */
    private View toPackBinRegion;

    private AutofitTextView settingTxt;


    private RelativeLayout gysLayout;// 新生产模块供应商

    private boolean isToPackByBin;
    /**
     * Bin id from CheckBin. While it is non-empty, goodsIdEnter takes the bin-checked path
     * (goodsIdEnterByBin or loadSkuInfo). It is also sent as fromPackId in both single-scan
     * payloads.
     */
    private String ibinId;//仓位id

    /**
     * Quantity in the current box. packEnterCheck loads it as the sum of the box's items, and each
     * accepted quantity adds to it. With negatives off, goodsQtyEnter refuses a number that would
     * take it below zero. printItemInfo does nothing while it is zero or less.
     */
    private int packQty = 0;
    /**
     * Total accepted since the screen opened. resetPage leaves it unchanged, so it spans boxes.
     * The direct-post path clears the batch inputs when it is zero or less.
     */
    private int scanQty = 0;

    private int supplierIdBin = 0;
    private String batchIdBin = "";
    private String batchId = "";
    private String producedDate = "";
    private int step = 0;
    private String uuid = UUID.randomUUID().toString();
    private boolean isPackEditFocused = false;

    //唯一码列表
    private List<String> skuSnList = new ArrayList<>();

    /**
     * Rows of the swipe list. The adapter holds this same list object, so each change needs
     * notifyDataSetChanged. A new SKU is inserted at index 0, submit adds to the matching row's
     * count, and in confirm-box mode getTopackList sends every row.
     */
    private List<ErpToPackItem> items = new ArrayList<ErpToPackItem>();

    /**
     * Set true when a scan carried a SubPackQty and skuEdit was rewritten to the plain SKU id.
     * goodsIdEnter lets the next entry through the mixing check while it is set, and each lookup
     * reply and each submit clears it first.
     */
    private boolean lastScanSkuIdIsSubPackId = false;
    /**
     * QC inspector id from CheckQC's "u_id". It is sent as qcId only while isQC is on, and 0
     * otherwise.
     */
    private long _QcId = 0;

    /**
     * Quantity multiplied by the sub-pack factor in goodsQtyEnter. getTopackjson sends it instead
     * of the typed number while the sub-pack text is shown. Example: typed 3 with "X 12" gives 36.
     */
    private int sub_qty = 0;//子包装数量


    /**
     * Batch-mode scans, one entry per SKU id. addSkuToList merges quantities and scanned codes
     * into it, and getArgjson posts it.
     */
    private ArrayList<SkuInfo> skuInfoList = new ArrayList<>();
    /**
     * SKU being entered in batch mode. goodsQtyEnter sets its Qty just before addSkuToList copies
     * or merges it.
     */
    private SkuInfo curSkuInfo = null;
    /**
     * Box id in use. The print button refuses to print while it is empty. It is set by packEnter
     * in outside-box mode, by packEnterCheck, or from NewPack's reply.
     */
    private String activePackId;
    /**
     * isPL through isNegative come from the "..._ToPack" settings (bluetooth from
     * INCOUNT_USE_BLUETOOTH_PRINT) in initValue, and from the settings screen's extras in
     * onActivityResult.
     */
    private boolean isPL;
    private boolean isQC;
    private boolean isPrint;
    private boolean isMixed;
    private boolean isOutside;
    private boolean isBluePrint;
    /**
     * Whether the batch list holds unique codes. The first scan into an empty skuInfoList decides
     * it, and later scans of the other kind are refused in batch mode. It also limits the box
     * count to 1.
     */
    private boolean isSkuSN;
    private boolean isNegative;
    private boolean isDateSelect;
    /**
     * Set after a successful BatchToPack. The next addSkuToList then clears the previous batch
     * list and box count before adding.
     */
    private boolean needClearPiliangData;
    /**
     * True once a scanned box turns out to carry a created date and batch data. The batch and
     * supplier inputs are then locked, submit keeps batchId and supplierId after each post, and
     * goodsQtyEnter skips the batch-entry step.
     */
    private boolean isHaveBatch = false;

    /**
     * Marks that the SKU id in skuEdit was picked in the chooser (request 105 or 106). The
     * repeated lookup then does not reopen the chooser, and it is cleared once the lookup
     * proceeds.
     */
    private boolean isChooseSkuCode = false;

    private boolean isAffirmBox = false;
    private boolean isInitPrint = false;
    /**
     * Returned by the list's touch listener. While true every touch is consumed, so the list
     * neither scrolls nor swipes to delete. showSettingInfo sets it false only in confirm-box
     * mode.
     */
    private boolean isForbidRoll = true;

    private SwipeMenuListView rvSku;
    private ErpToPachSkuAdapter skuAdapter;

    /**
     * Gives each row one red delete item. It is item index 0 in the menu click listener.
     */
    private SwipeMenuCreator creator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu) {
            SwipeMenuItem deleteItem = new SwipeMenuItem(
                    getApplicationContext());
            deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
            deleteItem.setWidth(DensityUtil.dp2px(90));
            deleteItem.setTitle("删 除");
            deleteItem.setTitleSize(18);
            deleteItem.setTitleColor(Color.WHITE);
            menu.addMenuItem(deleteItem);
        }
    };

    /**
     * Reset asks for confirmation before resetPage. Print in batch mode opens the list of box ids
     * that BatchToPack returned. Otherwise it needs activePackId and then either posts the
     * confirm-box list or prints the label.
     */
    View.OnClickListener btnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == resetBtn) {
                DialogJst.sendConfrimMessage(mBaseActivity, "是否重置", new Handler() {

                    @Override
                    public void handleMessage(Message msg) {
                        resetPage();
                    }
                });
            } else if (v == printPackBtn) {
                if (isPL) {
                    if (packArray == null || packArray.isEmpty()) {
                        showToast("请先装箱");
                    } else {
                        Intent i = new Intent(ErpToPackActivity.this, PackListActivity.class);
                        // The SKU object is passed only when the batch held exactly one SKU. The
                        // count is total, the sum computed by updateScanitemInfo.
                        if (skuInfoList.size() == 1) {
                            i.putExtra("skuInfo", (Serializable) skuInfoList.get(0));
                        }
                        i.putExtra("count", total);
                        i.putExtra("packList", packArray);
                        i.putExtra("isPrint", isPrint);
                        startActivity(i);
                    }

                } else {
                    if (StringUtil.isEmpty(activePackId)) {
                        showToast("箱号不存在，不能打印!");
                    } else {
                        if (isAffirmBox) {
                            submitAffirmBin();
                        } else {
                            printBin();
                        }
                    }
                }
            }
        }
    };
    /**
     * Dispatches Enter by view id to the QC, bin, box or SKU handler. It returns true in every
     * case, so the editor action is always consumed.
     */
    TextView.OnEditorActionListener enterListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (isKeyEnter(actionId, event)) {
                String value = v.getText().toString().trim();

                int id = v.getId();
                if (id == qcEdit.getId()) {// 质检员
                    if (StringUtil.isEmpty(value)) {
                        showToast("请扫描质检员编号");
                        return true;
                    }
                    List<Object> args = new ArrayList<Object>();
                    args.add(value);
                    // CheckQC replies with "u_id" and "name". On success focus moves to the next
                    // input of the mode: SKU in batch mode, bin in by-bin mode, box otherwise. A
                    // failed check empties the field and keeps focus on it.
                    post("/app/wms/InCount/InCount.aspx", "CheckQC", args, new Handler() {

                        @Override
                        public void handleMessage(Message msg) {
                            AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                            if (ajaxInfo.IsSuccess) {
                                JSONObject dic = (JSONObject) ajaxInfo.Obj;
                                _QcId = StringUtil.getLongValue(dic, "u_id", 0);
                                qcEdit.setText(StringUtil.getString(dic, "name", ""));
                                if (isPL) {// 批量装不需要输入箱号
                                    setFocus(skuEdit);
                                    subPackQtyText.setText("");
                                    subPackQtyText.setVisibility(View.GONE);
                                } else if(isToPackByBin){
                                    setFocus(binEdit);
                                }else {
                                    setFocus(packEdit);
                                }
                            } else {
                                setFocusAndSetText(qcEdit, "");
                            }
                        }
                    });
                } else if (id == binEdit.getId()) {
                    binEnter();
                } else if (id == packEdit.getId()) {
                    packEnter();
                } else if (id == skuEdit.getId()) {
                    handleSkuInput();
                }
            }
            return true;
        }
    };



    /**
     * initComponse must run before initValue because initValue reads and changes the views it
     * binds. initValue ends with showSettingInfo, which calls resetPage.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_to_pack);
        BatchPattern = WmsConfig.getInstance().getConfig().BatchPattern;
        initComponse();
        initValue();
    }

    /**
     * isByEach comes from the base class. The quantity row is hidden when it is set.
     */
    private void setByEach() {
        qtyParentView = (View) qtyEdit.getParent();
        qtyParentView.setVisibility(isByEach ? View.GONE : View.VISIBLE);
    }

    @Override
    public String getEachTag() {
        return "IN_BOX_EACH";
    }

    /**
     * Binds views, wires the swipe list, editor actions, the scanner callback, the quantity and
     * box-count handlers, and the batch view listeners. Several handlers depend on the flags that
     * initValue sets later.
     */
    private void initComponse() {
        resetBtn = (View) findViewById(R.id.reset_btn);
        binStockView = (TextView) findViewById(R.id.info_bin_stock_text);
        packStockView = (TextView) findViewById(R.id.info_pack_stock_text);
        packInStockView = (TextView) findViewById(R.id.info_pack_count_text);
        toPackBinRegion = findViewById(R.id.to_pack_bin_region);

        printPackBtn = (Button) findViewById(R.id.print_pack_btn);
        settingTxt = (AutofitTextView) findViewById(R.id.tv_setting);

        settingLayout = (RelativeLayout) findViewById(R.id.layout_setting);
        packageLayout = (RelativeLayout) findViewById(R.id.layout_package);
        packageCountLayout = (RelativeLayout) findViewById(R.id.layout_count_package);
        qcLayout = (RelativeLayout) findViewById(R.id.layout_qc);

        subPackQtyText=(TextView)findViewById(R.id.txt_SubPackQty);

        mTvWarehouseType = (TextView) findViewById(R.id.tv_warehouseType);

        binEdit = (EditText) findViewById(R.id.bin_edit);
        packEdit = (ScanEditText) findViewById(R.id.pack_edit);
        skuEdit = (EditText) findViewById(R.id.goods_no_edit);
        qtyEdit = (EditText) findViewById(R.id.goods_count_edit);
        packCountEdit = (EditText) findViewById(R.id.package_count_edit);
        qcEdit = (EditText) findViewById(R.id.ed_qc);

        singleMsgLayout = (LinearLayout) findViewById(R.id.layout_msg_single);
        piliangMsgLayout = (LinearLayout) findViewById(R.id.layout_msg_piliang);

        listLayout = (LinearLayout) findViewById(R.id.incount_inlist_layout);

        totalTxt = (TextView) findViewById(R.id.scan_total_text);
        piliangResultText = (TextView) findViewById(R.id.send_result_text);

        gysLayout = (RelativeLayout) findViewById(R.id.incount_gyc_layout);
        mProductView = (ProductView) findViewById(R.id.ProductView);
        gysEdit = (EditText) findViewById(R.id.gys_edit);

        rvSku = (SwipeMenuListView) findViewById(R.id.rv_sku);
        // The adapter keeps the same items list, so the delete handler and the scan paths only
        // change items and notify.
        skuAdapter = new ErpToPachSkuAdapter(items, this);
        rvSku.setAdapter(skuAdapter);
        rvSku.setMenuCreator(creator);
        rvSku.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        rvSku.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // Deletion waits for confirmation and then removes the row at the swiped
                        // position. The counters packQty and scanQty are left unchanged.
                        DialogJst.sendConfrimMessage(mBaseActivity, "确认删除？", new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                items.remove(position);
                                skuAdapter.notifyDataSetChanged();
                            }
                        });
                        break;
                }
                return false;
            }
        });
        // Returning isForbidRoll here decides whether the list gets touches at all.
        rvSku.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return isForbidRoll;
            }
        });

        mProductView.setVisibility(View.GONE);
        gysLayout.setVisibility(View.GONE);

        addEditChangTextListener(binEdit);
        addEditChangTextListener(packEdit);
        addEditChangTextListener(skuEdit);
        addEditChangTextListener(qcEdit);
        addEditChangTextListener(mProductView.getBatchIdEditer());
        addEditChangNumTextListener(qtyEdit);
        addEditChangNumTextListener(packCountEdit);

        binEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        packEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        skuEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        qtyEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        packCountEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // Opens the settings screen with request code 100. onActivityResult reads the new flags
        // from its result and resets the page.
        settingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("type", pack_type);
                bundle.putString("title", "装箱设置");
                intent.setClass(ErpToPackActivity.this, ErpToPackSettingActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 100);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        });
        // switchByeach toggles by-each mode in the base class. A true result hides the quantity
        // row, as setByEach does.
        zhuTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (switchByeach()) {
                    qtyParentView.setVisibility(View.GONE);
                } else {
                    qtyParentView.setVisibility(View.VISIBLE);
                }
            }
        });
        binEdit.setOnEditorActionListener(enterListener);
        // PICK_ID makes the field treat input as a box id. A completed scan calls packEnter.
        packEdit.setInputType(ScanEditText.InputType.PICK_ID);
        packEdit.setOnScanHandleCallBack(new ScanEditText.OnScanHandleCallBack() {
            @Override
            public void callBack() {
                packEnter();
            }
        });
        qcEdit.setOnEditorActionListener(enterListener);
        skuEdit.setOnEditorActionListener(enterListener);
        // Rejects non-numeric text. A value at or above max, 999999 unless AUTO_MAX_NUMBER sets
        // another, needs confirmation before goodsQtyEnter. Example: with max 500, entering 500
        // asks and 499 passes straight through.
        setNumEditView(qtyEdit, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String numString = qtyEdit.getText().toString().trim();
                if (!StringUtil.isNumeric(numString)) {
                    showToast("请输入正确的数量！");
                    qtyEdit.setText("");
                    return;
                }
                if (Integer.valueOf(numString) >= max) {
                    DialogJst.sendConfrimMessage(mBaseActivity, "数量超过预设值，是否确认输入准确？", new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            goodsQtyEnter();
                        }
                    }, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            qtyEdit.setText("");
                        }
                    });
                } else {
                    goodsQtyEnter();
                }


            }
        });
        // Box count for batch mode. Empty input is refused, and unique-code batches accept only
        // "1" because each code fits one box. The count is read again by getArgjson as text.
        setNumEditView(packCountEdit, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (packCountEdit.getText().toString().equals("")) {
                    showToast("请输入数量");
                } else {
                    if (isSkuSN) {
                        if (!packCountEdit.getText().toString().equals("1")) {
                            showToast("唯一码装箱只能装1箱");
                            return;
                        }
                    }
                    doCommitPiliangPack();
                }
            }
        });

        resetBtn.setOnClickListener(btnClick);
        printPackBtn.setOnClickListener(btnClick);

        // batchId follows the batch text as typed. Picking a date stores producedDate, writes both
        // back to the view and moves focus to the supplier field.
        mProductView.setOnBatchChangeListener(new OnBatchChangeListener() {
            @Override
            public void onTextChanged(String batchId) {
                ErpToPackActivity.this.batchId = batchId;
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
                mProductView.setBg(R.drawable.bg_edittext_white);
                producedDate = date;
                mProductView.setValue(batchId, producedDate);
                setFocus(gysEdit);
            }

        });

        // Opens the batch list with request 110. Its result fills batch, date and supplier and
        // then calls submit.
        mProductView.setGotoList(new ProductView.onBtnGo() {
            @Override
            public void gotoList() {
                Intent intent = new Intent();
                intent.setClass(ErpToPackActivity.this, ErpBatchIdListActivity.class);
                intent.putExtra("skuInfo", mSkuInfo);
                startActivityForResult(intent, 110);
            }
        });

        if (_WMSSetting.EnableProducedBatch) {
            mProductView.initIncountOpen();
            gysLayout.setVisibility(View.VISIBLE);
        }
        // Empty supplier code is an error. After CheckSupplierCode the id is stored and the name
        // shown. A SKU that needs production batches also requires batch number and date. Batch
        // mode then locks the product view and moves to the box count, and other modes call submit
        // at once.
        gysEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isKeyEnter(actionId, event)) {
                    String numberTxt = gysEdit.getText().toString();
                    if (StringUtil.isEmpty(numberTxt)) {
                        DialogJst.showError(mBaseActivity, "供应商编码不能为空", 3);
                        setFocus(mProductView.getBatchIdEditer());
                        return true;
                    }
                    List<Object> args = new ArrayList<Object>();
                    args.add(numberTxt);
                    post("/app/wms/InCount/InCount.aspx", "CheckSupplierCode", args, new Handler() {

                        @Override
                        public void handleMessage(Message msg) {
                            AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                            if (ajaxInfo.IsSuccess) {
                                try {
                                    JSONObject jo = (JSONObject) ajaxInfo.Obj;
                                    supplierId = jo.getIntValue("id");
                                    if (jo.containsKey("name"))
                                        gysEdit.setText(jo.getString("name"));
                                    if (mProductView.isEnableProductionBatch() && StringUtil.isEmpty(batchId)) {
                                        DialogJst.showError(mBaseActivity, "生产批次号不能为空", 3);
                                        setFocus(mProductView.getBatchIdEditer());
                                        return;
                                    }
                                    if (mProductView.isEnableProductionBatch() && StringUtil.isEmpty(producedDate)) {
                                        DialogJst.showError(mBaseActivity, "生产日期不能为空", 3);
                                        setFocus(mProductView.getBatchIdEditer());
                                        return;
                                    }

                                    if (isPL) {
                                        mProductView.setEnabled(false);
                                        setFocus(gysEdit, false);

                                        setFocus(packCountEdit, true);
                                    } else {
                                        submit();
                                    }
                                } catch (Exception e) {
                                    DialogJst.showError(mBaseActivity, e, 3);
                                    gysEdit.setText("");
                                }

                            } else {
                                gysEdit.setText("");
                            }
                        }
                    });
                }
                return true;
            }
        });

    }

    /**
     * Bluetooth mode sends "Gprint" or "Zprint" with the box id. The choice depends on whether
     * INCOUNT_USE_BLUETOOTH_PRINT is set at all. A missing printer address stops here and offers
     * to open printer setup. The label print runs independently of the item-list print below.
     */
    private void printBin() {
        if (isBluePrint) {
            final String bthPrint = mBaseActivity.mSp
                    .getJustSetting("INCOUNT_USE_BLUETOOTH_PRINT");
            boolean isUseBthPrint = !StringUtil.isEmpty(bthPrint);
            if (isUseBthPrint
                    && StringUtil.isEmpty(mBaseActivity.mSp
                    .getJustSetting("BLUETH_PRINTER_MAC_ADDRESS"))) {
                DialogJst
                        .sendConfrimMessage(
                                mBaseActivity,
                                "未指定蓝牙打印机，是否现在指定打印机？",
                                new Handler() {

                                    @Override
                                    public void handleMessage(Message msg) {
                                        Small.openUri("about/bthprint", mBaseActivity);
                                    }
                                });
                return;
            }
            List<Object> args = new ArrayList<Object>();
            if (isUseBthPrint) {// 蓝牙打印
                args.add("Gprint");
            } else {
                args.add("Zprint");
            }
            args.add(activePackId);

            printPack("/app/wms/print/ExpressPrint.aspx", "GetPackBoxPrintCmdBySendPackWithType", args, this,
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            AjaxInfo info = (AjaxInfo) msg.obj;
                            if (info.IsSuccess) {
                                // Bluetooth printing sends the single printCode. Network printing
                                // groups the tasks by printer ip so each printer gets one job with
                                // a data list. Example: tasks for ips A, A and B give a job for A
                                // with two codes and one for B.
                                PrintUtil printUtil = (PrintUtil) info.Obj;
                                if (!StringUtil.isEmpty(bthPrint)) {
                                    // 蓝牙打印
                                    JSONObject json = (JSONObject) printUtil.ReAjaxObj;
                                    String printCode = json.getString("printCode");

                                    ServicesBlueThPrint.startPrint(mBaseActivity,
                                            printCode);
                                } else {
                                    TaskPrint tp = printUtil.GetTaskPrint();
                                    if (tp != null) {
                                        List<TaskPrint> list = printUtil.GetTaskPrintList(tp, 1, 1);
                                        Map<String, TaskPrint> mapData = new HashMap<String, TaskPrint>();
                                        for (TaskPrint item : list) {
                                            String strKey = item.ip;
                                            TaskPrint taskPrint = new TaskPrint();
                                            if (mapData.containsKey(strKey)) {
                                                taskPrint = mapData.get(strKey);
                                                taskPrint.dataList.add(item.printCode);

                                            } else {
                                                taskPrint.ip = item.ip;
                                                taskPrint.port = item.port;
                                                taskPrint.printCode = "";
                                                taskPrint.dataList.add(item.printCode);
                                                mapData.put(strKey, taskPrint);
                                            }
                                        }
                                        for (String key : mapData.keySet()) {
                                            TaskPrint item = mapData.get(key);
                                            ServicesPrint.startPrint(mBaseContext,
                                                    item);
                                        }
                                        playEnd();
                                        showToast("箱[" + activePackId + "]已发送打印!");
                                        // The page is cleared after the label print only while
                                        // isPrint is off.
                                        if (!isPrint) {
                                            resetPage();
                                        }
                                    } else {
                                        DialogJst.showError(mBaseActivity, "箱["
                                                + activePackId + "]未找到打印机!", 3);
                                    }
                                }
                            } else {
                                DialogJst.showError(mBaseActivity, info.ErrorMsg, 3);
                            }
                        }
                    });
        }

        // With isPrint on, the item list is requested right after the label request is issued,
        // without waiting for its reply.
        if (isPrint) {
            printItemInfo(activePackId);
        }

        // Neither print flag being set means nothing is sent, so an error is shown instead.
        if (!isBluePrint && !isPrint) {
            DialogJst.showError(mBaseActivity, "请先开启打印", 3);
        }
    }

    /**
     * Posts every list row as ToPackJsonMultiSku. On success it shows scanQty, prints the label if
     * isInitPrint is on, then resets. printBin runs before resetPage so the request uses
     * activePackId before resetPage can clear it, as it does when isQC is on. A failure keeps the
     * list and refocuses quantity.
     */
    private void submitAffirmBin() {
        List<Object> args = new ArrayList<Object>();
        args.add(getTopackList());
        JustRequestUtil.post(this, "/app/wms/ToPack/ToPack.aspx", "ToPackJsonMultiSku", args,
                new RequestCallBack<Object>() {
                    @Override
                    public void onSuccess(Object result, String message) {
                        packInStockView.setText(String.valueOf(scanQty));

                        setEndInfo("操作成功");

                        if (isInitPrint){
                            printBin();
                        }

                        resetPage();
                    }

                    @Override
                    public void onFailure(int statusCode, String message) {
                        qtyEdit.setText("");
                        setFocus(qtyEdit);
                        DialogJst.showError(ErpToPackActivity.this, message, 3);
                    }
                });
    }

    /**
     * Confirm-box payload. It has one skuinfo entry per list row with the accumulated count and the
     * row's unique code, plus
     * box, batch, supplier and QC data shared by all rows.
     */
    private String getTopackList() {
        // isInit tells the server this is initial stocking. That mode also allows negative
        // quantities in goodsQtyEnter.
        JSONObject jo = new JSONObject();
        jo.put("isInit", isInit);
        jo.put("packType", pack_type);
        if (StringUtil.isEmpty(String.valueOf(ibinId))) {
            jo.put("fromPackId", "");
        } else {
            jo.put("fromPackId", String.valueOf(ibinId));
        }

        // The box id typed in the field is normalised by formatPackId and formatInput, so the
        // payload uses the field's current text, not activePackId.
        jo.put("toPackId", StringUtil.formatInput(formatPackId(packEdit
                .getText().toString())));
        JSONArray skuInfo=new JSONArray();
        for (int i = 0; i < items.size(); i++) {
            JSONObject joId = new JSONObject();

            joId.put("skuId", items.get(i).getSkuId());
            joId.put("qty", items.get(i).getSkuCount());

            joId.put("skuSn", items.get(i).getSkuSn());

            skuInfo.add(joId);
        }
        jo.put("skuinfo", skuInfo);

        jo.put("batchId", batchId);

        // With production batches off the produced date is today's date from getNowTime. Otherwise
        // it is the date picked, loaded from the box, or returned by the batch list.
        if (!_WMSSetting.EnableProducedBatch) {
            jo.put("producedDate", getNowTime());
        } else {
            jo.put("producedDate", producedDate);
        }
        jo.put("supplierId", supplierId);
        if (isQC) {
            jo.put("qcId", _QcId);
        } else {
            jo.put("qcId", 0);
        }
        jo.put("isSysPackId", isOutside);
        return jo.toJSONString();
    }

    /**
     * Clears inputs and per-box state, decides the first focus, and switches layouts for the mode.
     * QC mode also clears activePackId and starts at the QC field. The other modes start at bin,
     * SKU (batch) or box. scanQty is left as it is.
     */
    private void resetPage() {
        binEdit.setText("");
        packEdit.setText("");
        skuEdit.setText(null);
        qtyEdit.setText(null);
        binStockView.setText(null);
        packStockView.setText(null);

        isHaveBatch = false;
        qcEdit.setText("");
        mProductView.reset();
        gysEdit.setText("");
        step = 0;
        supplierId = 0;
        supplierIdBin = 0;
        batchIdBin = "";
        batchId = "";
        producedDate = "";
        lastSku = "";

        cleanSkuInfo();
        packQty = 0;
        _QcId = 0;

        sub_qty=0;

        if (isQC) {
            activePackId = "";
            qcLayout.setVisibility(View.VISIBLE);
            setFocus(qcEdit);
        } else {
            qcLayout.setVisibility(View.GONE);
            if (isToPackByBin) {
                setFocus(binEdit);
            } else if (isPL) {
                setFocus(skuEdit);

                subPackQtyText.setText("");
                subPackQtyText.setVisibility(View.GONE);
            }else {
                setFocus(packEdit);
            }

        }
        // Batch mode without production batches shows the box-count input and the batch summary.
        // There an empty Enter in the SKU field moves on to the box count. All other modes show
        // the box field, and the print button label follows the confirm and auto-print flags.
        if (isPL && !_WMSSetting.EnableProducedBatch) {
            packageLayout.setVisibility(View.GONE);
            packageCountLayout.setVisibility(View.VISIBLE);
            skuEdit.setHint("直接回车则到箱数");
            singleMsgLayout.setVisibility(View.GONE);
            piliangMsgLayout.setVisibility(View.VISIBLE);
            printPackBtn.setText("查看箱唛");
        } else {
            packageLayout.setVisibility(View.VISIBLE);
            packageCountLayout.setVisibility(View.GONE);
            skuEdit.setHint("");
            singleMsgLayout.setVisibility(View.VISIBLE);
            piliangMsgLayout.setVisibility(View.GONE);
            if (isAffirmBox) {
                if(isInitPrint){
                    printPackBtn.setText("确认装箱并打印");
                } else {
                    printPackBtn.setText("确认装箱");
                }
            } else {
                printPackBtn.setText("打印箱唛");
            }
        }

        subPackQtyText.setText("");
        subPackQtyText.setVisibility(View.GONE);

        resetPiliangLayout();

        // Clears the swipe list only when it holds rows, which avoids a needless adapter refresh.
        if (items.size() != 0) {
            items.clear();
            skuAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Quantity at or above which the quantity handler asks for confirmation.
     */
    private int max = 0;

    /**
     * Requires the "title" and "type" extras, because "type" is compared with equalsIgnoreCase
     * directly. Reads the mode flags from stored settings, then shows the settings line, which
     * also resets the page. The quantity field's input type is set last, so init mode can override
     * it.
     */
    private void initValue() {
        max = TextUtils.isEmpty(mSp.getJustSetting("AUTO_MAX_NUMBER")) ? 999999 : Integer.valueOf(mSp.getJustSetting("AUTO_MAX_NUMBER"));
        Bundle bundle = getIntent().getExtras();
        setTitle(bundle.getString("title"));
        if (bundle.containsKey("pack_type")) {
            pack_type = bundle.getString("pack_type");
        }
        findViewById(R.id.layout_setting).setVisibility(View.VISIBLE);
        if (bundle.containsKey("isToPackByBin")) {
            isToPackByBin = bundle.getBoolean("isToPackByBin");
        } else {
            isToPackByBin = false;
        }
        // Init mode hides the bin region and starts at the box field. By-bin mode starts at the
        // bin field, and all other modes hide the bin region.
        if (bundle.getString("type").equalsIgnoreCase("init")) {
            sInit = "init";
            isInit = true;
            toPackBinRegion.setVisibility(View.GONE);
            setFocus(binEdit, false);
            setFocus(packEdit, true);
        } else if (isToPackByBin) {
            setFocus(binEdit, true);
        } else {
            toPackBinRegion.setVisibility(View.GONE);
            setFocus(binEdit, false);
            setFocus(packEdit, true);
        }
        setByEach();
        // An unlisted pack_type leaves the stock label as the layout defines it.
        switch (pack_type) {
            case "in":

                mTvWarehouseType.setText("进货暂存位库存");

                break;
            case "default":

                mTvWarehouseType.setText("通用暂存位库存");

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
        }
        if (mSp.getJustSetting("isPL_ToPack").equalsIgnoreCase("true")) {
            isPL = true;
        } else {
            isPL = false;
        }
        if (mSp.getJustSetting("isQC_ToPack").equalsIgnoreCase("true")) {
            isQC = true;
        } else {
            isQC = false;
        }
        if (mSp.getJustSetting("isPrint_ToPack").equalsIgnoreCase("true")) {
            isPrint = true;
        } else {
            isPrint = false;
        }
        // Mixing is forced off whenever production batches are enabled, even if the setting asks
        // for it. onActivityResult applies the same rule.
        if (mSp.getJustSetting("isMixed_ToPack").equalsIgnoreCase("true")) {
            if (_WMSSetting.EnableProducedBatch) {
                isMixed = false;
            } else {
                isMixed = true;
            }
        } else {
            isMixed = false;
        }
        if (mSp.getJustSetting("isOutside_ToPack").equalsIgnoreCase("true")) {
            isOutside = true;
        } else {
            isOutside = false;
        }
        if (mSp.getJustSetting("INCOUNT_USE_BLUETOOTH_PRINT")
                .equalsIgnoreCase("true")) {
            isBluePrint = true;
        } else {
            isBluePrint = false;
        }
        if (mSp.getJustSetting("isNegative_ToPack")
                .equalsIgnoreCase("true")) {
            isNegative = true;
        } else {
            isNegative = false;
        }

        if (mSp.getJustSetting("isAffirmBox_ToPack").equalsIgnoreCase("true")) {
            isAffirmBox = true;
        } else {
            isAffirmBox = false;
        }

        if (mSp.getJustSetting("isInitPrint_ToPack").equalsIgnoreCase("true")) {
            isInitPrint = true;
        } else {
            isInitPrint = false;
        }

        if (_WMSSetting.EnableProducedBatch) {
            mProductView.setVisibility(View.VISIBLE);
            gysLayout.setVisibility(View.VISIBLE);
        }

        showSettingInfo();

        // Negative quantities can be typed only with isNegative on, or in init mode, which always
        // allows a sign.
        qtyEdit.setInputType(isNegative ? InputType.TYPE_CLASS_NUMBER
                | InputType.TYPE_NUMBER_FLAG_SIGNED : InputType.TYPE_CLASS_NUMBER);

        if (isInit) {
            qtyEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        }
    }

    /**
     * An empty bin field sends nothing. CheckBin returns either text starting with "E", shown as
     * an error, or JSON carrying bin_total_qty and bin_id. The id is kept for the bin-checked SKU
     * path, and focus moves to the box.
     */
    private void binEnter() {
        String langCode = binEdit.getText().toString().trim();
        if (!StringUtil.isEmpty(langCode)) {
            List<Object> args = new ArrayList<Object>();
            args.add(langCode);
            CommonRequest.getCommonRequest("/app/wms/ToPack/ToPack.aspx",
                    "CheckBin", args, ErpToPackActivity.this, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            Bundle b = msg.getData();
                            if (!b.getBoolean("IsSuccess")) {
                                DialogJst.showError(mBaseActivity,
                                        b.getString("errorMsg"), 3);
                                return;
                            } else {
                                String rltStr = b.getString("returnValue")
                                        .trim();
                                if (!StringUtil.isEmpty(rltStr)) {
                                    if (rltStr.startsWith("E")) {
                                        DialogJst.showError(mBaseActivity,
                                                rltStr, 3);
                                        return;
                                    }

                                    // 仓位正常
                                    JSONObject jo = JSONObject.parseObject(rltStr);
                                    binStockView.setText(StringUtil.getString(jo, "bin_total_qty", "0"));
                                    ibinId = jo.getString("bin_id");
                                    setFocus(packEdit, true);
                                }
                            }

                        }
                    });
        }
    }

    /**
     * Parses the typed quantity and multiplies it by any sub-pack factor. Example: "2" with "X 6"
     * gives 12, which is stored in sub_qty. With negatives off, a result taking packQty below zero
     * is refused, and so is any negative outside init mode. Example: packQty 5 and -3 in init mode
     * passes.
     */
    private void goodsQtyEnter() {
        String num = qtyEdit.getText().toString().trim();
        if (!StringUtil.isNumeric(num)) {
            showToast("请输入正确的数量！");
            qtyEdit.setText("");
            return;
        }

        int number = StringUtil.toInt(num);
        if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack
                && subPackQtyText.getText().length()>0) {
            number*=Integer.parseInt(subPackQtyText.getText().toString().replace("X ",""));
            sub_qty = number;
        }

        //负数处理
        if (!isNegative) {
            if (packQty + number < 0) {
                showToast("当前可操作数量不足！");
                qtyEdit.setText("");
                return;
            }
            if (number < 0 && !isInit) {
                showToast("入库数量必须大于0");
                qtyEdit.setText("");
                return;
            }
        }
        // Quantities above StringUtil.MaxInputCount are refused whatever the sign rules allow.
        if (number > StringUtil.MaxInputCount) {
            showToast(R.string.err_number_out);
            qtyEdit.setText("");
            return;
        }

        // Batch mode only adds to skuInfoList and refreshes the summary, and nothing is posted
        // until the box count is entered. When the SKU needs a production batch, focus goes to the
        // batch field; otherwise the fields clear for the next SKU.
        if (isPL) {
            if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack
                    && subPackQtyText.getText().length()>0) {
                curSkuInfo.Qty = sub_qty;
            }else {
                curSkuInfo.Qty = Integer.valueOf(num);
            }
            addSkuToList(curSkuInfo);
            if (_WMSSetting.EnableProducedBatch && mProductView.isEnableProductionBatch()) {
                setFocus(qtyEdit, false);
                setFocus(skuEdit, false);
                setFocus(mProductView.getBatchIdEditer(), true);
                updateScanitemInfo();
            } else {
                skuEdit.setText("");
                qtyEdit.setText("");
                setFocus(qtyEdit, false);
                setFocus(skuEdit, true);
                updateScanitemInfo();
            }

        } else {
            // A SKU needing production batches, in a box without batch data, opens the batch
            // inputs first. The supplier Enter or the batch list result then calls submit.
            if (_WMSSetting.EnableProducedBatch && !isHaveBatch && mProductView.isEnableProductionBatch()) {
                mProductView.initIncountOpen();
                gysLayout.setVisibility(View.VISIBLE);
                mProductView.setIsChoose(true);
                setFocus(mProductView.getBatchIdEditer(), true);
            } else {
                submit();
            }
        }

    }

    /**
     * Two paths. With confirm-box on, a scan only updates the on-screen list and the
     * counters, and nothing is sent until the confirm button posts the whole list through
     * submitAffirmBin. Otherwise each scan is posted at once as ToPackJson, and the counters move
     * only after the server accepts it.
     */
    private void submit() {

        if (isAffirmBox) {
            lastScanSkuIdIsSubPackId =false;
            sub_qty=0;
            // The quantity is read again from qtyEdit and multiplied, rather than taken from
            // sub_qty, so it matches what was typed. The fields are cleared only afterwards.
            int qty =StringUtil.toInt(
                    qtyEdit.getText().toString().trim());
            if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack
                    && subPackQtyText.getText().length() > 0) {
                qty *= Integer.parseInt(subPackQtyText.getText().
                        toString().replace("X ", ""));
                lastScanSkuIdIsSubPackId=true;
            }
            packQty += qty;
            scanQty += qty;
            packStockView.setText(String.valueOf(packQty));
            // Only the first row with the active SKU id is updated. goodsIdEnter or
            // goodsIdEnterByBin has already inserted that row, and the unique code on it is
            // replaced by the latest one.
            for (ErpToPackItem erpToPackItem : items) {
                if (activeSkuid.equals(erpToPackItem.getSkuId())) {
                    erpToPackItem.setSkuCount(erpToPackItem.getSkuCount()+qty);
                    erpToPackItem.setSkuSn(activeSkuSn);
                    skuAdapter.notifyDataSetChanged();
                    break;
                }
            }

            qtyEdit.setText("");
            skuEdit.setText("");
            setFocus(skuEdit);

            subPackQtyText.setText("");
            subPackQtyText.setVisibility(View.GONE);
        } else {
            // The request carries getTopackjson's snapshot, but the success callback reads qtyEdit
            // and the sub-pack text again. Those fields must stay untouched until the reply
            // arrives.
            List<Object> args = new ArrayList<Object>();
            args.add(getTopackjson());
            JustRequestUtil.post(this, "/app/wms/ToPack/ToPack.aspx",
                    "ToPackJson", args, new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(String response, String message) {
                            lastScanSkuIdIsSubPackId=false;
                            sub_qty=0;
                            int qty =StringUtil.toInt(
                                    qtyEdit.getText().toString().trim());
                            if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack
                                    && subPackQtyText.getText().length() > 0) {
                                qty *= Integer.parseInt(subPackQtyText.getText().
                                        toString().replace("X ", ""));
                                lastScanSkuIdIsSubPackId=true;
                            }

                            packQty += qty;
                            scanQty += qty;
                            packStockView.setText(String.valueOf(packQty));
                            packInStockView.setText(String.valueOf(scanQty));

                            for (ErpToPackItem erpToPackItem : items) {
                                if (activeSkuid.equals(erpToPackItem.getSkuId())) {
                                    erpToPackItem.setSkuCount(erpToPackItem.getSkuCount()+qty);
                                    skuAdapter.notifyDataSetChanged();
                                    break;
                                }
                            }

                            setEndInfo("操作成功");
                            qtyEdit.setText("");
                            skuEdit.setText("");

                            // Outside by-each and unique-code mode, the batch inputs are cleared
                            // once the running total is zero or less. batchId and supplierId are
                            // cleared after every accepted post unless the box carries batch data.
                            if (!isByEach && !isSkuSN) {
                                // scanQty at or below zero also clears the batch view, the
                                // produced date and the supplier text.
                                if (scanQty <= 0) {
                                    mProductView.reset();
                                    producedDate = "";
                                    gysEdit.setText("");
                                }
                            }
                            if (!isHaveBatch) {
                                batchId = "";
                                supplierId = 0;
                            }

                            // Both modes return focus to the SKU field for the next scan.
                            if (isByEach) {
                                setFocus(skuEdit);
                            } else {
                                setFocus(skuEdit);
                            }

                            subPackQtyText.setText("");
                            subPackQtyText.setVisibility(View.GONE);
                        }

                        // A failed post leaves the counters and list unchanged and refocuses
                        // quantity so it can be entered again.
                        @Override
                        public void onFailure(int statusCode, String message) {
                            DialogJst.showError(ErpToPackActivity.this, message, 3);
                            qtyEdit.setText("");
                            setFocus(qtyEdit);
                        }
                    });

        }

    }

    /**
     * 批量装箱
     */
    private void doCommitPiliangPack() {

        // A batch number typed without a production date stops the post.
        if (!StringUtil.isEmpty(mProductView.getNumber())
                && StringUtil.isEmpty(mProductView.getDate())) {
            showToast("请选择生产日期");
            return;
        }

        List<Object> arg = new ArrayList<>();
        arg.add(getArgjson());

        // pack_type and the init marker go in the query string. The reply is the list of created
        // box ids, kept in packArray for the print button. needClearPiliangData is raised before
        // resetPage runs.
        JustRequestUtil.post(this, "/app/wms/ToPack/ToPack.aspx"
                        + "?pack_type=" + pack_type + "&type=" + sInit, "BatchToPack", arg,
                new RequestCallBack<ArrayList<String>>() {
                    @Override
                    public void onSuccess(ArrayList<String> response, String message) {
                        packArray = response;
                        showToast("装箱成功");
                        needClearPiliangData = true;

                        resetPage();
                        setFocus(skuEdit, true);
                    }

                    @Override
                    public void onFailure(int statusCode, String message) {
                        DialogJst.showError(ErpToPackActivity.this, message, 3);
                    }
                });
    }

    /**
     * Single-scan payload for ToPackJson. qty is sub_qty while the sub-pack text is shown, and
     * otherwise the typed text, sent as a string.
     */
    private String getTopackjson() {
        JSONObject jo = new JSONObject();
        jo.put("isInit", isInit);
        jo.put("packType", pack_type);
        if (StringUtil.isEmpty(String.valueOf(ibinId))) {
            jo.put("fromPackId", "");
        } else {
            jo.put("fromPackId", String.valueOf(ibinId));
        }

        jo.put("toPackId", StringUtil.formatInput(formatPackId(packEdit
                .getText().toString())));
        jo.put("skuId", activeSkuid);

        if (StringUtil.isEmpty(activeSkuSn)) {
            jo.put("skuSn", "");
        } else {
            jo.put("skuSn", activeSkuSn);
        }

        if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack
                && subPackQtyText.getText().length() > 0) {
            jo.put("qty", sub_qty);
        } else {
            jo.put("qty", qtyEdit.getText().toString().trim());
        }

        jo.put("batchId", batchId);

        if (!_WMSSetting.EnableProducedBatch) {
            jo.put("producedDate", getNowTime());
        } else {
            jo.put("producedDate", producedDate);
        }
        jo.put("supplierId", supplierId);
        if (isQC) {
            jo.put("qcId", _QcId);
        } else {
            jo.put("qcId", 0);
        }
        jo.put("isSysPackId", isOutside);
        return jo.toJSONString();
    }

    /**
     * Batch payload. fromPackId is always empty and packQty is the box count text. Each SKU entry
     * carries its merged qty and one scanned code per merged scan in skuSns. Example: two scans of
     * the same SKU, each qty 1, give one entry with qty 2 and two codes.
     */
    private String getArgjson() {
        JSONObject jo = new JSONObject();
        jo.put("fromPackId", "");
        jo.put("packQty", packCountEdit.getText().toString());

        JSONArray jarray = new JSONArray();
        for (int i = 0; i < skuInfoList.size(); i++) {
            SkuInfo skuInfo = skuInfoList.get(i);
            JSONObject joId = new JSONObject();
            joId.put("skuId", skuInfo.SkuId);
            joId.put("qty", skuInfo.Qty);

            JSONArray skusnsarray = new JSONArray();
            for (int j = 0; j < skuInfo.skuSnsList.size(); j++) {
                skusnsarray.add(skuInfo.skuSnsList.get(j));
            }
            joId.put("skuSns", skusnsarray);

            jarray.add(joId);
        }
        jo.put("skuList", jarray);

        jo.put("batchId", batchId);

        if (!_WMSSetting.EnableProducedBatch) {
            jo.put("producedDate", getNowTime());
        } else {
            jo.put("producedDate", producedDate);
        }
        jo.put("supplierId", supplierId);
        if (isQC) {
            jo.put("qcId", _QcId);
        } else {
            jo.put("qcId", 0);
        }
        return jo.toJSONString();
    }

    /**
     * By-bin check of a scanned SKU. It sends the bin text, the computed scan id and the parsed
     * SKU id to CheckBinSku. A reply starting with "E" is an error text. Otherwise the reply JSON
     * drives the same row, unique-code and quantity steps as goodsIdEnter, except that batch
     * mode's skuInfoList is not touched here.
     */
    private void goodsIdEnterByBin(JSONObject obj, String skuId) {
        List<Object> args = new ArrayList<Object>();
        args.add(StringUtil.formatInput(binEdit.getText().toString()));
        args.add(skuId);
        args.add(obj.getString("SkuId"));
        CommonRequest.getCommonRequest("/app/wms/ToPack/ToPack.aspx",
                "CheckBinSku", args, this, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        lastScanSkuIdIsSubPackId =false;
                        Bundle b = msg.getData();
                        if (!b.getBoolean("IsSuccess")) {
                            DialogJst.showError(mBaseActivity,
                                    b.getString("errorMsg"), 3);
                            return;
                        } else {
                            String rltStr = b.getString("returnValue");
                            if (!StringUtil.isEmpty(rltStr)) {
                                if (rltStr.startsWith("E")) {
                                    DialogJst.showError(mBaseActivity,
                                            rltStr, 3);
                                    return;
                                }
                                String strSkuId = Utility.formatSkuEx(skuEdit);
                                JSONObject obj = JSONObject.parseObject(rltStr);
                                // Mixing is allowed only when both the base flag and the setting
                                // allow it, when no SKU has been accepted in this box yet, or when
                                // the SKU matches the last one.
                                if ((_AllowMixed && isMixed)
                                        || StringUtil.isEmpty(lastSku)
                                        || obj.getString("SkuId").equalsIgnoreCase(lastSku)) {

                                    lastSku = obj.getString("SkuId");

                                    boolean IsEnableProductionBatch = StringUtil.getBooleanValue(obj, "IsEnableProductionBatch", false);
                                    String ProductionBatchFormat = StringUtil.getString(obj, "ProductionBatchFormat", "");
                                    mProductView.setBatchEnableAndFormat(IsEnableProductionBatch, ProductionBatchFormat);

                                    showSkuInfo(obj);
                                    final ErpToPackItem info =getErpToPackItem(obj);
                                    boolean hasContain = false;
                                    Iterator iteraor = items.iterator();
                                    while (iteraor.hasNext()) {
                                        ErpToPackItem item = (ErpToPackItem) iteraor.next();
                                        if (info.getSkuId().equals(item.getSkuId())) {
                                            hasContain = true;
                                            break;
                                        }
                                    }
                                    if (!hasContain) {
                                        //否则添加
                                        items.add(0, info);
                                        skuAdapter.notifyDataSetChanged();
                                    }

                                    // This local isSkuSN reflects only the current scan and leaves
                                    // the field used by batch mode unchanged. The duplicate check
                                    // compares the typed code with skuSnList.
                                    boolean isSkuSN = CommonRequest.isSkuSN(
                                            strSkuId,
                                            obj.getString("ScanSkuId"));

                                    if (isSkuSN) {
                                        if (skuSnList.contains(strSkuId)) {
                                            DialogJst.showError(
                                                    mBaseActivity,
                                                    "唯一码[" + strSkuId
                                                            + "]已扫描",
                                                    3);
                                            return;
                                        } else {
                                            skuSnList.add(strSkuId);
                                            activeSkuSn = strSkuId;
                                        }
                                    }
                                    activeSkuid = obj.getString("SkuId");
                                    // The sub-pack text is set before goodsQtyEnter runs, because
                                    // goodsQtyEnter reads it to multiply the fixed quantity of 1.
                                    if (isByEach || isSkuSN) {
                                        qtyEdit.setText("1");

                                        int qty =StringUtil.getIntValue(obj, "SubPackQty", 0);
                                        if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack
                                                && qty > 0) {
                                            skuEdit.setText(obj.getString("SkuId"));
                                            subPackQtyText.setVisibility(View.VISIBLE);
                                            subPackQtyText.setText("X "+qty);
                                            lastScanSkuIdIsSubPackId =true;
                                        }else {
                                            subPackQtyText.setVisibility(View.GONE);
                                            subPackQtyText.setText("");
                                        }
                                        goodsQtyEnter();
                                    } else {
                                        // Without by-each or a unique code the quantity must be
                                        // typed, so the keyboard is hidden and focus moves to the
                                        // quantity field.
                                        qtyEdit.setText("");
                                        hideInputSoft(skuEdit);
                                        setFocus(skuEdit, false);
                                        setFocus(qtyEdit, true);

                                        int qty =StringUtil.getIntValue(obj, "SubPackQty", 0);
                                        if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack
                                                && qty > 0) {
                                            skuEdit.setText(obj.getString("SkuId"));
                                            subPackQtyText.setVisibility(View.VISIBLE);
                                            subPackQtyText.setText("X "+qty);
                                            lastScanSkuIdIsSubPackId =true;
                                        }else {
                                            subPackQtyText.setVisibility(View.GONE);
                                            subPackQtyText.setText("");
                                        }
                                    }
                                } else {
                                    DialogJst.showError(mBaseActivity, "不允许混装", 2);
                                    skuEdit.setText("");
                                }
                            }
                        }

                    }
                });
    }

    /**
     * Handles a SKU entry. It runs a local mixing check, rejects repeated unique codes, and
     * validates the code. It then takes the bin-checked path when a bin is set, or looks the SKU
     * up, applies the mixing and unique-code rules and moves on to quantity. getSkuBinInfo is also
     * called on either path, so the stock view updates even when the scan is refused later.
     */
    private void goodsIdEnter() {
        String strSkuId = Utility.formatSkuEx(skuEdit);
        boolean scanIsSkuSN = CommonRequest.isSkuSN(Utility.formatSkuEx(skuEdit),
                null);
        // The scan passes when mixing is on, the code is a unique code, no SKU is recorded yet, it
        // matches the last SKU, or the previous scan rewrote the field to a sub-pack SKU id.
        if (isMixed || scanIsSkuSN || StringUtil.isEmpty(lastSku)
                || strSkuId.equalsIgnoreCase(lastSku)
                || lastScanSkuIdIsSubPackId) {
        } else {
            DialogJst.showError(mBaseActivity, "不允许混装", 2);
            skuEdit.setText("");
            return;
        }

        if (scanIsSkuSN
                && skuSnList.contains(strSkuId)) {
            skuEdit.setText("");

            subPackQtyText.setVisibility(View.GONE);
            subPackQtyText.setText("");

            DialogJst.showError(mBaseActivity, "唯一码[" + strSkuId
                    + "]已扫描", 3);
            return;
        }

        // An empty SKU entry only refreshes bin stock and goes no further.
        if (StringUtil.isEmpty(strSkuId)) {
            getSkuBinInfo(strSkuId);
            return;
        }
        if (!checkSkuId(strSkuId)) {// 验证SKUID

            skuEdit.setText("");

            subPackQtyText.setVisibility(View.GONE);
            subPackQtyText.setText("");

            return;
        }

        // Both active values are cleared before the lookup, so an early return leaves no stale SKU
        // for submit.
        activeSkuSn = null;
        activeSkuid = null;
        JSONObject obj = CommonRequest.skuScanInfoParse(strSkuId);
        final String skuId = calcScanSkuId(obj.getString("SkuId"));
        final int qty = obj.getIntValue("Qty");
        // With a bin selected the SKU must be checked against that bin. OneToMoreSkuPick first
        // resolves codes shared by several SKUs through loadSkuInfo.
        if (!StringUtil.isEmpty(ibinId)) {
            if (_WMSSetting.OneToMoreSkuPick) {
                loadSkuInfo(skuId);
            } else {
                goodsIdEnterByBin(obj, skuId);
            }
            getSkuBinInfo(strSkuId);
            return;
        }
        CommonRequest
                .getSkuInfo(strSkuId, this, new Handler() {

                    @Override
                    public void handleMessage(Message msg) {
                        lastScanSkuIdIsSubPackId =false;
                        AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                        if (ajaxInfo.IsSuccess) {
                            SkuInfo obj = (SkuInfo) ajaxInfo.Obj;
                            // More than one sku under this code opens the chooser as request 105.
                            // onActivityResult then sets isChooseSkuCode, so the second pass skips
                            // this step. The return stops the rest of this handler for the
                            // current reply.
                            if (obj.skuCodeItems != null && obj.skuCodeItems.size() > 1 && !isChooseSkuCode) {
                                Intent i = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putString("skuCodeItems", obj.skuCodeItems.toJSONString());
                                i.putExtras(bundle);
                                i.setClass(ErpToPackActivity.this, ErpSkuListActivity.class);
                                startActivityForResult(i, 105);
                                setFocusAndSetText(skuEdit,"");
                                return;
                            } else {
                                isChooseSkuCode = false;
                            }

                            if ((_AllowMixed && isMixed)
                                    || StringUtil.isEmpty(lastSku)
                                    || obj.SkuId.equalsIgnoreCase(lastSku)) {
                                mSkuInfo = obj;
                                mProductView.setBatchEnableAndFormat(obj.IsEnableProductionBatch, obj.ProductionBatchFormat);

                                // The scanned code joins the object's own list before the checks.
                                // addSkuToList keeps it when this object becomes a new batch
                                // entry.
                                obj.skuSnsList.add(obj.ScanSkuId);
                                if (obj.IsSkuSN) {
                                    if (skuSnList.contains(obj.ScanSkuId)) {
                                        skuEdit.setText("");

                                        subPackQtyText.setVisibility(View.GONE);
                                        subPackQtyText.setText("");

                                        DialogJst.showError(mBaseActivity, "唯一码[" + obj.ScanSkuId + "]已扫描", 3);
                                        return;
                                    }

                                    // The first scan into an empty batch decides whether the batch
                                    // uses unique codes. In batch mode a later scan of the other
                                    // kind is refused.
                                    if (skuInfoList.isEmpty()) {
                                        isSkuSN = true;
                                    } else {
                                        if (!isSkuSN && isPL) {
                                            showToast("唯一码与商品编码不能混装，请扫唯一码");
                                            skuEdit.setText("");

                                            subPackQtyText.setVisibility(View.GONE);
                                            subPackQtyText.setText("");

                                            return;
                                        }
                                    }
                                    skuSnList.add(obj.ScanSkuId);
                                    activeSkuSn = obj.ScanSkuId;
                                } else {
                                    if (skuInfoList.isEmpty()) {
                                        isSkuSN = false;
                                    } else {
                                        if (isSkuSN && isPL) {
                                            showToast("唯一码与商品编码不能混装，请扫商品编码");
                                            skuEdit.setText("");

                                            subPackQtyText.setVisibility(View.GONE);
                                            subPackQtyText.setText("");

                                            return;
                                        }
                                    }
                                }

                                final ErpToPackItem info =getErpToPackItem(obj);
                                boolean hasContain = false;
                                Iterator iteraor = items.iterator();
                                while (iteraor.hasNext()) {
                                    ErpToPackItem item = (ErpToPackItem) iteraor.next();
                                    if (info.getSkuId().equals(item.getSkuId())) {
                                        hasContain = true;
                                        break;
                                    }
                                }
                                if (!hasContain) {
                                    //否则添加
                                    items.add(0, info);
                                    skuAdapter.notifyDataSetChanged();
                                }

                                lastSku = obj.SkuId;
                                activeSkuid = obj.SkuId;

                                curSkuInfo = obj;
                                // By-each or unique-code scans count as 1 unit, or SubPackQty
                                // units when sub-packs apply, and go straight to goodsQtyEnter. A
                                // quantity carried in the scan itself, for example 5, is also
                                // entered directly. Otherwise the operator types it.
                                if (isByEach || obj.IsSkuSN) {
                                    int qtyi = 1;
                                    if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack
                                            && obj.SubPackQty > 0) {
                                        qtyi = obj.SubPackQty;
                                    }
                                    curSkuInfo.Qty = qtyi;
                                    qtyEdit.setText("1");

                                    if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack
                                            && obj.SubPackQty > 0) {
                                        skuEdit.setText(obj.SkuId);
                                        subPackQtyText.setVisibility(View.VISIBLE);
                                        subPackQtyText.setText("X "+obj.SubPackQty);
                                        lastScanSkuIdIsSubPackId =true;
                                    }else {
                                        subPackQtyText.setVisibility(View.GONE);
                                        subPackQtyText.setText("");
                                    }

                                    goodsQtyEnter();
                                } else {
                                    if (qty > 0) {
                                        curSkuInfo.Qty = qty;
                                        qtyEdit.setText(qty + "");
                                        goodsQtyEnter();
                                    } else {
                                        qtyEdit.setText(null);
                                        hideInputSoft(skuEdit);
                                        setFocus(qtyEdit, true);

                                        if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack
                                                && obj.SubPackQty > 0) {
                                            skuEdit.setText(obj.SkuId);
                                            subPackQtyText.setVisibility(View.VISIBLE);
                                            subPackQtyText.setText("X "+obj.SubPackQty);
                                            lastScanSkuIdIsSubPackId =true;
                                        }else {
                                            subPackQtyText.setVisibility(View.GONE);
                                            subPackQtyText.setText("");
                                        }
                                    }
                                }

                                // SKU details are shown after the quantity step starts, so an
                                // immediate submit does not wait for the display.
                                showSkuInfo(obj);
                            } else {
                                DialogJst.showError(mBaseActivity, "不允许混装", 2);
                                skuEdit.setText("");
                            }

                        } else {
                            skuEdit.setText("");

                            subPackQtyText.setVisibility(View.GONE);
                            subPackQtyText.setText("");

                            DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
                        }
                    }
                });
        getSkuBinInfo(strSkuId);
    }

    /**
     * Replies without an intent are ignored. Request 100 reloads every mode flag from the extras,
     * with false for any that is missing, and calls showSettingInfo, which resets the page and
     * drops the current box state. The by-each state is stored under a key that depends on by-bin
     * mode.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (intent != null) {
            if (requestCode == 100) {
                intent.getStringExtra("index");

                if (isToPackByBin) {
                    AppConfig.setMapVal("is_to_pack_by_each_bin",
                            isByEach);
                } else {
                    AppConfig.setMapVal("is_to_pack_by_each_defautpack",
                            isByEach);
                }

                isAffirmBox = intent.getBooleanExtra("isAffirmBox_ToPack", false);

                isInitPrint = intent.getBooleanExtra("isInitPrint_ToPack", false);

                isPL = intent.getBooleanExtra("isPL_ToPack", false);
                isQC = intent.getBooleanExtra("isQC_ToPack", false);
                isPrint = intent.getBooleanExtra("isPrint_ToPack", false);
                isMixed = intent.getBooleanExtra("isMixed_ToPack", false);
                isBluePrint = intent.getBooleanExtra(
                        "INCOUNT_USE_BLUETOOTH_PRINT", false);
                isOutside = intent.getBooleanExtra("isOutside_ToPack", false);
                isNegative = intent.getBooleanExtra("isNegative_ToPack", false);
                qtyEdit.setInputType(isNegative ? InputType.TYPE_CLASS_NUMBER
                        | InputType.TYPE_NUMBER_FLAG_SIGNED : InputType.TYPE_CLASS_NUMBER);

                if (_WMSSetting.EnableProducedBatch) {
                    isMixed = false;
                }
                showSettingInfo();

            } else if (requestCode == 110) {
                Bundle b = intent.getExtras();
                if (b != null) {
                    // The batch list result counts only when it carries a produced date. It then
                    // fills batch, date and supplier and posts the scan at once through submit.
                    if (!StringUtil.isEmpty(b.getString("produced_date"))) {
                        batchId = b.getString("batch_id");
                        producedDate = b.getString("produced_date");
                        supplierId = b.getInt("supplier_id");
                        supplierName = b.getString("supplier_name");
                        gysEdit.setText(supplierName);
                        mProductView.setValue(batchId, producedDate);
                        submit();
                    }

                }

            } else if (requestCode == 105) {
                // The chosen SKU id replaces the field and goodsIdEnter runs again.
                // isChooseSkuCode stops the same code from reopening the chooser. Request 106
                // comes from loadSkuInfo in the by-bin path.
                String skuid = intent.getStringExtra("skuid");
                if (!StringUtil.isEmpty(skuid)) {
                    isChooseSkuCode = true;
                    skuEdit.setText(skuid);
                    goodsIdEnter();
                }

            } else if (requestCode == 106) {
                String skuid = intent.getStringExtra("skuid");
                if (!StringUtil.isEmpty(skuid)) {
                    isChooseSkuCode = true;
                    skuEdit.setText(skuid);
                    goodsIdEnter();
                }

            }
        }

    }
    /**
     * Starts a box. lastSku is cleared so the mixing check starts fresh. A non-empty id must
     * survive formatPackId. In outside-box mode it is used as typed without a server check, and
     * otherwise it is checked with CheckPackJson. An empty field asks NewPack for a new box id.
     */
    private void packEnter() {
        lastSku = "";
        final String packId = packEdit.getText().toString().trim();

        if (!StringUtil.isEmpty(packId)) {
            String formatPackId = formatPackId(packId);
            if (StringUtil.isEmpty(formatPackId)) {
                showToast("箱号扫描错误");
                setFocusAndSetText(packEdit, "");
                return;
            }

            if (isOutside) {
                activePackId = packEdit.getText().toString().trim();

                setFocus(packEdit, false);
                setFocus(skuEdit, true);

                return;
            }

            final ErpToPackRequestModel requestModel = new ErpToPackRequestModel();
            requestModel.pack_id = formatPackId;
            requestModel.pack_type = pack_type;
            requestModel.isSysPackId = !isOutside;

            List<Object> args = new ArrayList<Object>();
            args.add(JSONObject.toJSONString(requestModel));
            packEnterCheck(args);
        } else {
            CommonRequest.getCommonRequest("/app/wms/ToPack/ToPack.aspx" + "?pack_type=" + pack_type,
                    "NewPack", null, this, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            Bundle b = msg.getData();
                            if (!b.getBoolean("IsSuccess")) {
                                DialogJst.showError(mBaseActivity,
                                        b.getString("errorMsg"), 3);
                                return;
                            } else {
                                // packId is empty in this branch, so the field stays empty and the
                                // returned text becomes the new box id. A reply starting with "E"
                                // is an error.
                                packEdit.setText(packId);

                                isHaveBatch = false;

                                String rltStr = b.getString("returnValue");

                                if (!StringUtil.isEmpty(rltStr)) {
                                    if (rltStr.startsWith("E")) {
                                        DialogJst.showError(
                                                mBaseActivity, rltStr,
                                                3);
                                        return;
                                    }

                                    if (StringUtil.isEmpty(packEdit
                                            .getText().toString().trim())) {
                                        activePackId = rltStr;
                                        packEdit.setText(rltStr);
                                    } else {
                                        activePackId = packEdit
                                                .getText().toString()
                                                .trim();
                                        packQty = 0;
                                        JSONArray ja = JSONArray
                                                .parseArray(rltStr);
                                        for (JSONObject jo : ja.toArray(new JSONObject[ja.size()])) {
                                            packQty += jo.getInteger("qty");
                                        }
                                        packStockView.setText(Integer
                                                .toString(packQty));
                                    }
                                    setFocus(packEdit, false);
                                    setFocus(skuEdit, true);
                                }

                            }
                        }
                    });
        }
    }

    /**
     * Accepts the CheckPackJson reply. An empty field takes the server's box id. A typed id keeps
     * its text, and packQty becomes the sum of the box items, e.g. items of 3 and 4 give 7. The
     * first item's SKU becomes lastSku, so the mixing check compares new scans with the box's
     * contents.
     */
    private void packEnterCheck(List<Object> args) {
        JustRequestUtil.post(this, "/app/wms/ToPack/ToPack.aspx", "CheckPackJson", args, new RequestCallBack<ErpToPackCheckPackResponseModel>() {
            @Override
            public void onSuccess(ErpToPackCheckPackResponseModel response, String message) {
                if (StringUtil.isEmpty(packEdit.getText().toString().trim())) {
                    activePackId = response.getPack_id();
                    packEdit.setText(activePackId);
                } else {
                    activePackId = packEdit.getText().toString().trim();
                    packQty = 0;

                    for (int i = 0, count = response.getItems() == null ? 0 : response.getItems().size(); i < count; i++) {
                        packQty += response.getItems().get(i).getQty();
                    }
                    packStockView.setText(Integer.toString(packQty));
                }
                if (response.getItems() != null && response.getItems().size() > 0) {
                    lastSku = response.getItems().get(0).getSku_id();
                }
                // A created date marks a box that already has batch data. Its first ten characters
                // become the produced date, supplier and batch id are copied, and the batch and
                // supplier inputs are locked with isHaveBatch set.
                if (!StringUtil.isEmpty(response.getCreated())) {


                    gysLayout.setVisibility(View.GONE);
                    if (_WMSSetting.EnableProducedBatch) {
                        mProductView.initIncountOpen();
                        gysLayout.setVisibility(View.VISIBLE);
                    }
                    mProductView.setDate(response.getCreated().substring(0, 10));

                    producedDate = response.getCreated().substring(0, 10);
                    supplierId = response.getSupplier_id();
                    if (!StringUtil.isEmpty(response.getBatch_id())) {
                        mProductView.setNumber(response.getBatch_id());

                        batchId = response.getBatch_id();
                    }

                    isHaveBatch = true;
                    mProductView.setEnable(false);
                    gysEdit.setEnabled(false);
                }
                setFocus(packEdit, false);
                setFocus(skuEdit, true);

                // Confirm-box mode stops before loading the box contents into items. Otherwise
                // those quantities would become part of the counts that getTopackList sends.
                if (isAffirmBox) {
                    return;
                }

                // The list is rebuilt from the box contents. Each row's picture is filled in later
                // by its own asynchronous image request.
                if (response.getItems() != null && response.getItems().size() != 0) {
                    items.clear();
                    for (ErpToPackCheckPackResponseModel.ItemsBean item : response.getItems()) {
                        final ErpToPackItem erpToPackItem = new ErpToPackItem();
                        erpToPackItem.setSkuId(item.getSku_id());
                        erpToPackItem.setSkuName(TextUtils.isEmpty(item.getShort_name()) ? StringUtil.getDefaultString(item.getName(), "") : item.getShort_name());
                        erpToPackItem.setSkuColor(item.getProperties_value());
                        erpToPackItem.setSkuCount(item.getQty());
                        erpToPackItem.setSkuStyle(item.getI_id());
                        erpToPackItem.setSkuStandardNum(String.valueOf(item.getPack_qty()));

                        CommonRequest.getSkuImg(item.getSku_id(), "", mBaseActivity, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                                if (ajaxInfo.IsSuccess) {
                                    SkuInfo skuInfo = (SkuInfo) ajaxInfo.Obj;
                                    String img = skuInfo.pic;
                                    if (!StringUtil.isEmpty(img)) {
                                        erpToPackItem.setSkuPicture(img);
                                    }
                                }
                            }
                        });
                        items.add(erpToPackItem);
                    }
                    skuAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, String message) {
                DialogJst.showError(ErpToPackActivity.this, message, 3);
            }
        });
    }

    /**
     * Merges a batch scan by SKU id. Example: an entry with Qty 2 plus a new scan of Qty 3 gives
     * 5, and the new ScanSkuId joins its code list. An unknown SKU adds the object itself. A
     * pending clear from the last BatchToPack runs first.
     */
    private void addSkuToList(SkuInfo skuInfo) {
        if (needClearPiliangData) {
            resetPiliangLayout();
            needClearPiliangData = false;
        }
        boolean hasContain = false;
        for (int i = 0; i < skuInfoList.size(); i++) {
            SkuInfo info = skuInfoList.get(i);
            if (info.SkuId.equals(skuInfo.SkuId)) {
                info.Qty += skuInfo.Qty;
                info.skuSnsList.add(skuInfo.ScanSkuId);
                hasContain = true;
            }
        }
        if (!hasContain) {
            skuInfoList.add(skuInfo);
        }
    }


    /**
     * Sum of batch quantities from the last summary rebuild. It is passed to the box list screen.
     */
    int total = 0;

    private String BatchPattern = "";
    /**
     * SKU id of the last accepted scan in the current box. Empty lets any SKU in.
     */
    private String lastSku = "";

    /**
     * Rebuilds the batch summary from skuInfoList on every call: one row per SKU, with image,
     * properties and quantity. total is recomputed along the way.
     */
    private void updateScanitemInfo() {
        listLayout.removeAllViews();
        total = 0;
        for (int i = 0; i < skuInfoList.size(); i++) {
            SkuInfo item = skuInfoList.get(i);
            View batchInfoItem = getLayoutInflater().inflate(R.layout.layout_erp_incount_item, null);
            TextView sku_item = (TextView) batchInfoItem.findViewById(R.id.menu_item_sku);
            TextView info_item = (TextView) batchInfoItem.findViewById(R.id.menu_item_info);
            TextView num_item = (TextView) batchInfoItem.findViewById(R.id.menu_item_num);
            ImageView sku_item_img = (ImageView) batchInfoItem.findViewById(R.id.sku_item_img);

            gotoShowImgAct(item.SkuId, sku_item_img, false);
            sku_item.setText(item.SkuId);
            info_item.setText(item.PropertiesValue);
            num_item.setText(item.Qty + "");
            total += item.Qty;
            //add view
            listLayout.addView(batchInfoItem);
        }
        totalTxt.setText("入库清单（" + total + "）");
    }

    /**
     * Empties the batch list, current SKU, summary, box count and result text.
     */
    private void resetPiliangLayout() {
        skuInfoList.clear();
        curSkuInfo = null;
        listLayout.removeAllViews();
        totalTxt.setText("入库清单（0）");

        packCountEdit.setText("");
        piliangResultText.setText("");
    }


    /**
     * In batch mode without production batches, an empty SKU Enter means the SKUs are done. It
     * needs skuIdText to show a scanned SKU, presets 1 box for unique codes, and moves to the box
     * count. Any other Enter is treated as a SKU scan.
     */
    private void handleSkuInput() {
        if (isPL && skuEdit.getText().toString().equals("") && !_WMSSetting.EnableProducedBatch) {// 批量装箱，判断是否是商品输入完毕
            if (skuIdText.getText().equals("")) {
                showToast("请先商品装箱，才能输入箱数");
            } else {
                if (isSkuSN) {
                    packCountEdit.setText("1");
                }
                setFocus(packCountEdit);
            }
        } else {
            goodsIdEnter();
        }
    }

    private String supplierName = "";
    /**
     * Today's date on the device as yyyy-MM-dd. It is the produced date sent when production
     * batches are off.
     */
    private String getNowTime() {
        Date dt = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String dstr = sdf.format(dt);
        if (!StringUtil.isEmpty(dstr))
            return dstr;
        else
            return "";
    }

    /**
     * Shows the SKU's fromPackQty for the current pack type. A failure is ignored and leaves the
     * previous text.
     */
    private void getSkuBinInfo(String skuId) {
        SkuApiManager.getSkuBinInfo(this, skuId,pack_type, new RequestCallBack<SkuWareHouseModel>() {
            @Override
            public void onSuccess(SkuWareHouseModel response, String message) {
                binStockView.setText(response.fromPackQty);
            }

            @Override
            public void onFailure(int statusCode, String message) {
            }
        });
    }


    private boolean isInit = false;
    /**
     * Box ids returned by the last BatchToPack, passed to the box list screen.
     */
    private ArrayList<String> packArray;

    private TextView piliangResultText;
    private LinearLayout singleMsgLayout;
    private LinearLayout piliangMsgLayout;

    private LinearLayout listLayout;
    public EditText packCountEdit;
    public EditText qcEdit;
    private TextView totalTxt;

    /**
     * Builds the settings line as a comma-joined list and drops the leading comma. Example: batch
     * plus QC gives two labels with one comma between them. It also sets isForbidRoll and ends
     * with resetPage, so the layout and focus match the flags just loaded.
     */
    private void showSettingInfo() {
        StringBuffer setString = new StringBuffer();
        setString.append("当前:");
        StringBuffer logBuffer = new StringBuffer();

        if (isAffirmBox) {
            logBuffer.append(",确认装箱");
            isForbidRoll = false;
        } else {
            isForbidRoll = true;
        }

        if(isInitPrint){
            logBuffer.append(",自动打印装箱");
        }

        if (isPL) {
            logBuffer.append(",批量装箱");
        }
        if (isQC) {
            logBuffer.append(",录入质检员");
        }
        if (isPrint) {
            logBuffer.append(",打印装箱清单");
        }
        if (isMixed&&!_WMSSetting.EnableProducedBatch) {
            logBuffer.append(",混装");
        }
        if (isOutside) {
            logBuffer.append(",使用系统外部箱号");
        }
        if (isBluePrint) {
            logBuffer.append(",蓝牙打印");
        }
        if (isNegative) {
            logBuffer.append(",调整，数量允许负数");
        }
        String log = logBuffer.toString();

        if (StringUtil.isEmpty(log)) {
            settingTxt.setText(setString);
        } else {
            setString.append(log.substring(1));
            settingTxt.setText(setString);
        }
        settingTxt.setText(setString);

        resetPage();
    }

    /**
     * Prints the box's item list. Nothing is sent while packQty is zero or less, and the box id is
     * wrapped in a one-element JSON array. Print tasks are grouped per printer ip as in printBin,
     * and the page is reset once they are sent.
     */
    private void printItemInfo(String packId) {
        if (packQty <= 0) {
            return;
        }
        List<Object> args = new ArrayList<Object>();
        JSONArray jar = new JSONArray();
        jar.add(packId);
        PrintBinListModel requestModel = new PrintBinListModel();
        requestModel.packIds = jar.toString();
        args.add(JSON.toJSONString(requestModel));
        printPack("/app/wms/print/ExpressPrint.aspx", "GetPrintPackItemsCommand",
                args, this, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        AjaxInfo info = (AjaxInfo) msg.obj;
                        if (info.IsSuccess) {
                            PrintUtil printUtil = (PrintUtil) info.Obj;
                            TaskPrint tp = printUtil.GetTaskPrint();
                            if (tp != null) {
                                List<TaskPrint> list = printUtil.GetTaskPrintList(tp, 1, 5);
                                Map<String, TaskPrint> mapData = new HashMap<String, TaskPrint>();
                                for (TaskPrint item : list) {
                                    String strKey = item.ip;
                                    TaskPrint taskPrint = new TaskPrint();
                                    if (mapData.containsKey(strKey)) {
                                        taskPrint = mapData.get(strKey);
                                        taskPrint.dataList.add(item.printCode);

                                    } else {
                                        taskPrint.ip = item.ip;
                                        taskPrint.port = item.port;
                                        taskPrint.printCode = "";
                                        taskPrint.dataList.add(item.printCode);
                                        mapData.put(strKey, taskPrint);
                                    }
                                }
                                for (String key : mapData.keySet()) {
                                    TaskPrint item = mapData.get(key);
                                    ServicesPrint.startPrint(mBaseContext,
                                            item);
                                }
                                showToast("已发送装箱清单打印!");

                                resetPage();
                            } else {
                                DialogJst.showError(mBaseActivity, "未找到打印机!", 3);
                            }
                        } else {
                            DialogJst.showError(mBaseActivity, info.ErrorMsg, 3);
                        }
                    }
                });
    }

    /**
     * By-bin lookup for codes shared by several SKUs. More than one match opens the chooser as
     * request 106. Otherwise the field is rewritten to the resolved SKU id, parsed again, and
     * passed to goodsIdEnterByBin for the bin check.
     */
    private void loadSkuInfo(String skuId) {
        CommonRequest.getSkuInfo(skuId, this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                if (ajaxInfo.IsSuccess) {
                    SkuInfo obj = (SkuInfo) ajaxInfo.Obj;
                    if (obj.skuCodeItems != null && obj.skuCodeItems.size() > 1 && !isChooseSkuCode) {
                        Intent i = new Intent();
                        i.setClass(ErpToPackActivity.this, ErpSkuListActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("skuCodeItems", obj.skuCodeItems.toJSONString());
                        i.putExtras(bundle);
                        startActivityForResult(i, 106);
                        setFocusAndSetText(skuEdit,"");
                        return;
                    } else {
                        skuEdit.setText(obj.SkuId);
                        isChooseSkuCode = false;
                    }
                    mSkuInfo = obj;
                    JSONObject jo = CommonRequest.skuScanInfoParse(obj.SkuId);
                    goodsIdEnterByBin(jo, obj.SkuId);
                } else {
                    DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
                    skuEdit.setText("");
                }

            }
        });
    }

}
