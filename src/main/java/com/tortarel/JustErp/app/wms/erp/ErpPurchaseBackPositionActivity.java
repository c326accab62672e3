/*
 * Runs a handheld purchase-return screen. The user scans an optional supplier (controlled by the
 * isSupplier setting), then a bin, then SKUs with quantities, and everything is posted to the
 * server in one batch. Scanned data lives in mSkuScanMap, keyed by supplier id. Each key holds a
 * list of maps, each with one bin-text key mapped to the SkuScanUtil that collects that bin's
 * rows; mSkuScan points at the one being filled. mEditActionListener sends Enter on each field to
 * setSup, setBin, or getSkuInfo/loadSkuInfo. getSkuInfo validates the reply and calls setQty,
 * which adds the row and rebuilds the list. submit groups every non-empty bin by supplier and
 * calls reSet on success.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.PascalNameFilter;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.adapter.ErpPurchaseBackPositionAdapter;
import com.tortarel.JustErp.app.wms.customview.OnBatchChangeListener;
import com.tortarel.JustErp.app.wms.customview.ProductView;
import com.tortarel.JustErp.app.wms.model.PuchaseBackStagingResponseModel;
import com.tortarel.JustErp.app.wms.model.PurchaseBackStagingModel;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.SkuScanUtil;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.style.view.MPopWindow;
import com.tortarel.JustErp.lib.utils.AlertHelper;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.speechiat.IatUtil;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Extends ErpBaseActivity, whose members (mSp, mBaseActivity, isByEach, _WMSSetting, mSkuInfo,
 * zhuTxt and the focus, toast and text-listener helpers) this class uses without declaring them.
 */
public class ErpPurchaseBackPositionActivity extends ErpBaseActivity {

    /**
     * Popup for the supplier/batch overwrite confirmation; showConfirmWindow replaces it with a
     * newly inflated one on every call.
     */
    protected MPopWindow mMPopWindow;
    /**
     * The bin record being filled. reSet sets it to null, and setBin assigns it again, so a bin
     * must be scanned before getSkuInfo or setQty read it.
     */
    private SkuScanUtil mSkuScan = null;
    /**
     * Supplier id to a list of single-entry maps from bin text to that bin's SkuScanUtil. In
     * supplier mode the key is mSupplierId from setSup. Otherwise getSkuInfo uses the SKU's own
     * SupplierId, so one bin scanned for two suppliers gives two SkuScanUtil objects under two
     * keys.
     */
    private Map<Integer, List<Map<String, SkuScanUtil>>> mSkuScanMap = new HashMap<Integer, List<Map<String, SkuScanUtil>>>();
    private EditText gysEdit, qtyEdit, binEdit, backup_edit;
    private EditText skuEdit;
    private EditText supplierEdit;
    private Button subBtn, resetBtn;
    private SwipeMenuListView dateiledList;
    private ErpPurchaseBackPositionAdapter mAdapter;
    private TextView purchaseSettingTxt;
    private RelativeLayout purchaseBtn;
    private List<SkuInfo> listData = new ArrayList<SkuInfo>();
    private TextView titleTxt;
    private TextView binstockTxt;
    private TextView backqtyTxt;
    private TextView msgTxt;
    private View ll_gys;
    private TextView gys_info_text;
    private ImageView btn_speech;
    private ImageView lockInTxt;
    private View gysLayout;
    private ProductView mProductView;
    private IatUtil mIatUtil;
    /**
     * Set only from the CheckSupplierCode reply in the gysEdit handler; compared with
     * supplierIdBin before submitting.
     */
    private int supplierId;
    /**
     * In supplier mode, comes from setSup. Otherwise getSkuInfo overwrites it with the scanned
     * SKU's SupplierId before it is used as the map key.
     */
    private int mSupplierId;
    private String mSupplierName;
    /**
     * Sum of the quantities the server reported for the active SKU in the current bin; the
     * quantity handler and setQty use it as the upper limit.
     */
    private int mCacheQty = 0;
    /**
     * Compared with supplierId and batchId in the gysEdit handler to decide whether to ask before
     * overwriting; reSet puts them back to 0 and empty.
     */
    private int supplierIdBin = 0;
    private String batchIdBin = "", batchId = "", producedDate = "";
    /**
     * The overwrite check in the gysEdit handler runs only when this is 1; reSet sets it to 0.
     */
    private int step = 0;
    private String supplierName = "";
    /**
     * Serial scans already accepted. They are checked before any fetch so the same serial is
     * refused a second time, and reSet clears them.
     */
    private Set<Object> mSkuSNList = new HashSet<Object>();
    /**
     * When true the bin stays after each row. When false, setQty clears the bin field and moves
     * focus there, so each SKU needs its own bin scan.
     */
    private boolean isLockIn = true;
    private View qtyLayout;

    /**
     * isCheckSupSku and isSupplier are reloaded from saved settings on every reSet;
     * isChooseSkuCode is read by loadSkuInfo to decide whether to open the code chooser.
     */
    private boolean isCheckSupSku = false, isSupplier = false, isChooseSkuCode = false;

    /**
     * Shows the pack multiplier as "X n"; the quantity handler strips the "X " prefix and
     * multiplies the typed count by n.
     */
    private TextView subPackQtyText;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_purchase_back_position);

        // Views must be found before initValue runs, because initValue uses qtyLayout,
        // dateiledList and titleTxt.
        initComponse();
        initValue();
    }

    private void initValue() {
        // An empty AUTO_MAX_NUMBER setting gives 999999. A setting of "500" makes max 500, so a
        // typed quantity of 500 or more asks for confirmation first.
        int maxInt = TextUtils.isEmpty(mSp.getJustSetting("AUTO_MAX_NUMBER")) ? 999999 :
                Integer.valueOf(mSp.getJustSetting("AUTO_MAX_NUMBER"));
        max = maxInt;
        titleTxt.setText("采购退货（按仓位）");
        // In per-item mode every scan counts as one unit, so the quantity row is hidden.
        qtyLayout.setVisibility(isByEach ? View.GONE : View.VISIBLE);

        // The adapter wraps listData itself, so reListViewData and the delete handler change that
        // list and then only notify.
        mAdapter = new ErpPurchaseBackPositionAdapter(listData, mBaseContext);
        dateiledList.setAdapter(mAdapter);

        dateiledList.setMenuCreator(creator);
        dateiledList.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        // Only index 0 is handled, matching the single delete item that creator adds.
        dateiledList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        DialogJst.sendConfrimMessage(mBaseActivity, "确认删除？", new Handler() {
                            @Override
                            public void handleMessage(Message msg) {

                                // Runs after the user confirms. reflashTotal must run before the
                                // removal: it finds the row in the scan maps by the same SkuInfo
                                // object, and position still points at it in listData.
                                SkuInfo skuInfo = listData.get(position);
                                reflashTotal(skuInfo);
                                listData.remove(position);
                                mAdapter.notifyDataSetChanged();
                            }
                        });

                        break;

                }
                return false;
            }
        });
    }

    private void initComponse() {
        dateiledList = (SwipeMenuListView) findViewById(R.id.sales_return_layout);
        titleTxt = (TextView) findViewById(R.id.top_title);
        binstockTxt = (TextView) findViewById(R.id.bin_stock_text);
        backqtyTxt = (TextView) findViewById(R.id.back_qty_text);
        msgTxt = (TextView) findViewById(R.id.error_info_text);
        backup_edit = (EditText) findViewById(R.id.backup_edit);
        btn_speech = (ImageView) findViewById(R.id.btn_speech);
        btn_speech.setOnClickListener(btnClick);
        gys_info_text = (TextView) findViewById(R.id.gys_info_text);
        ll_gys = findViewById(R.id.ll_gys);
        purchaseSettingTxt = (TextView) findViewById(R.id.purchase_back_setting_txt);
        purchaseBtn = (RelativeLayout) findViewById(R.id.purchase_setting_btn);

        gysLayout = findViewById(R.id.incount_gyc_layout);
        mProductView = (ProductView) findViewById(R.id.ProductView);
        gysEdit = (EditText) findViewById(R.id.gys_edit);
        mProductView.setVisibility(View.GONE);
        // A speech result replaces the remark text entirely; recognition errors are ignored.
        mIatUtil = new IatUtil(this, new IatUtil.OnIatResult() {
            @Override
            public void onResult(String resultStr) {
                backup_edit.setText(resultStr);
            }

            @Override
            public void onError(String errorStr) {
            }
        });

        titleTxt = (TextView) findViewById(R.id.top_title);
        binstockTxt = (TextView) findViewById(R.id.bin_stock_text);
        backqtyTxt = (TextView) findViewById(R.id.back_qty_text);
        msgTxt = (TextView) findViewById(R.id.error_info_text);

        qtyLayout = findViewById(R.id.purcahse_back_qty_layout);
        supplierEdit = (EditText) findViewById(R.id.supplier_edit);
        binEdit = (EditText) findViewById(R.id.bin_edit);
        skuEdit = (EditText) findViewById(R.id.goods_no_edit);
        qtyEdit = (EditText) findViewById(R.id.qty_edit);
        subBtn = (Button) findViewById(R.id.backposition_sub_btn);
        resetBtn = (Button) findViewById(R.id.reset_btn);
        subPackQtyText = (TextView) findViewById(R.id.txt_SubPackQty);
        lockInTxt = (ImageView) findViewById(R.id.lock_txt_in);

        // Whatever switchByeach returns decides the quantity row: true hides it, matching the
        // per-item layout set in initValue.
        zhuTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (switchByeach()) {
                    qtyLayout.setVisibility(View.GONE);
                } else {
                    qtyLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // Shows the locked icon at start, because isLockIn begins as true.
        swichLockTxt(isLockIn);
        lockInTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // When the lock is turned off while a bin is already entered, focus goes back to
                // the bin field so the next scan sets a new bin.
                isLockIn = !isLockIn;
                swichLockTxt(isLockIn);
                if (!isLockIn && binEdit.getText().length() > 0)
                {
                    setFocus(binEdit, true);
                }
            }
        });

        gysEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Enter on an empty field submits, after an overwrite prompt if needed. Enter with
                // text first resolves the supplier code, then submits.
                if (isKeyEnter(actionId, event)) {
                    String gys = gysEdit.getText().toString();

                    if (StringUtil.isEmpty(gys)) {
                        // Prompts only when step is 1, a bin supplier is known, and the supplier
                        // or the batch differs, with batches compared ignoring case. Example:
                        // supplierId 5, supplierIdBin 7 and equal batches show the supplier-only
                        // message.
                        if (step == 1 && supplierIdBin != 0
                                &&
                                (supplierId != supplierIdBin || !batchIdBin.equalsIgnoreCase(batchId))) {

                            // Chooses one of three texts: both differ, only the supplier differs,
                            // or only the batch differs.
                            String msg = "";
                            if (supplierId != supplierIdBin)
                            {
                                if (!batchIdBin.equalsIgnoreCase(batchId))
                                {
                                    msg = "输入的生产批次号和供应商与仓位上该商品已存在的生产批次号和供应商不同，是否确认覆盖?";
                                } else {
                                    msg = "输入的供应商与仓位上该商品已存在的供应商不同，是否确认覆盖?";
                                }
                            } else if (!batchIdBin.equalsIgnoreCase(batchId))
                            {
                                msg = "输入的生产批次号与仓位上该商品已存在的生产批次号不同，是否确认覆盖?";
                            }
                            showConfirmWindow(msg);
                        } else {
                            submit();
                        }
                    } else {
                        List<Object> list = new ArrayList<Object>();
                        list.add(gys);
                        // On success the reply's "id" becomes supplierId, the field shows "name"
                        // when present, and submit runs. A failed reply or a parsing exception
                        // clears the field.
                        post("/app/wms/InCount/InCount.aspx", "CheckSupplierCode", list, new Handler() {
                            public void handleMessage(Message msg) {
                                AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                                if (ajaxInfo.IsSuccess == false) {
                                    gysEdit.setText("");
                                    return;
                                } else {
                                    try {
                                        JSONObject job = (JSONObject) ajaxInfo.Obj;
                                        supplierId = job.getIntValue("id");

                                        if (job.containsKey("name")) {
                                            gysEdit.setText(job.getString("name"));
                                        }
                                        submit();
                                    } catch (Exception ex) {
                                        DialogJst.showError(mBaseActivity, ex, 4);
                                        gysEdit.setText("");
                                    }
                                }
                            }
                        });
                    }
                }
                return true;
            }
        });

        // Typed batch text goes to batchId and a chosen date to producedDate; both the date and
        // pattern callbacks move focus to the supplier-code field.
        mProductView.setOnBatchChangeListener(new OnBatchChangeListener() {
            @Override
            public void onTextChanged(String textStr) {
                batchId = textStr;
            }

            @Override
            public void onPatternDate() {
                setFocus(gysEdit);
            }

            @Override
            public void onShowMsg(String msg) {
                showToast(msg);
            }

            @Override
            public void onDateChanged(String textStr) {
                mProductView.setBg(R.drawable.bg_edittext_white);
                producedDate = textStr;
                setFocus(gysEdit);
            }
        });

        // Opens the batch list for the SKU held in mSkuInfo, using request code 110.
        mProductView.setGotoList(new ProductView.onBtnGo()
        {
            @Override
            public void gotoList() {
                Intent i = new Intent();
                i.setClass(ErpPurchaseBackPositionActivity.this,ErpBatchIdListActivity.class);
                i.putExtra("skuInfo", mSkuInfo);
                startActivityForResult(i, 110);
            }
        });

        // The supplier, bin and SKU fields share mEditActionListener for Enter; the batch field
        // only gets the text-change listener.
        addEditChangTextListener(supplierEdit);
        addEditChangTextListener(binEdit);
        addEditChangTextListener(skuEdit);
        addEditChangTextListener(mProductView.getBatchIdEditer());

        addEditChangNumTextListener(qtyEdit);
        supplierEdit.setOnEditorActionListener(mEditActionListener);
        binEdit.setOnEditorActionListener(mEditActionListener);
        skuEdit.setOnEditorActionListener(mEditActionListener);
        // The quantity is checked in this order: it must be an integer, it is confirmed if at or
        // above max, it must not exceed mCacheQty, it is multiplied by the pack size, and then it
        // goes to setQty, which runs its own checks.
        setNumEditView(qtyEdit, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String strNum = qtyEdit.getText().toString();
                // Empty or non-integer input is cleared with a toast and goes no further.
                if (StringUtil.isEmpty(strNum) || !StringUtil.isInteger(strNum)) {
                    qtyEdit.setText("");
                    showToast("请输入正确的数量！");
                    return;
                }
                // Confirming runs the same stock check and pack multiplication as the branch
                // below; cancelling clears the field.
                if (Integer.valueOf(strNum) >= max) {
                    DialogJst.sendConfrimMessage(mBaseActivity, "数量超过预设值，是否确认输入准确？",
                            new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    // The raw typed number is compared before any pack
                                    // multiplication; per-item mode and normal mode differ only in
                                    // message wording.
                                    if (mCacheQty < StringUtil.convertQty(strNum,0)) {
                                        if (isByEach) {
                                            showToast("商品" + skuEdit.getText() + "的扫描数量不能大于仓位库存");
                                            setMsg("商品" + skuEdit.getText() + "的扫描数量不能大于仓位库存");
                                            qtyEdit.setText("");
                                        } else {
                                            showToast("商品" + skuEdit.getText() + "的退货数不能大于仓位库存，请重新填写");
                                            setMsg("商品" + skuEdit.getText() + "的退货数不能大于仓位库存，请重新填写");
                                            qtyEdit.setText("");
                                        }
                                    } else {
                                        int qty = StringUtil.toInt(strNum);
                                        if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack) {
                                            if (subPackQtyText.getText().length() > 0) {
                                                // Example: typing 3 with the label "X 12" sends 36
                                                // to setQty, and setQty checks 36 against the bin
                                                // totals.
                                                qty = qty * Integer.parseInt(subPackQtyText.getText().toString().replace("X ", ""));
                                            }
                                        }
                                        setQty(qty + "");
                                    }
                                }
                            }, new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    qtyEdit.setText("");
                                }
                            });
                } else {
                    // Same stock limit as the confirmed path: a typed count above mCacheQty is
                    // cleared with a message.
                    if (mCacheQty < StringUtil.convertQty(strNum,0)) {
                        if (isByEach) {
                            showToast("商品" + skuEdit.getText() + "的扫描数量不能大于仓位库存");
                            setMsg("商品" + skuEdit.getText() + "的扫描数量不能大于仓位库存");
                            qtyEdit.setText("");
                        } else {
                            showToast("商品" + skuEdit.getText() + "的退货数不能大于仓位库存，请重新填写");
                            setMsg("商品" + skuEdit.getText() + "的退货数不能大于仓位库存，请重新填写");
                            qtyEdit.setText("");
                        }
                    } else {
                        int qty = StringUtil.toInt(strNum);
                        if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack) {
                            if (subPackQtyText.getText().length() > 0) {
                                qty = qty * Integer.parseInt(subPackQtyText.getText().toString().replace("X ", ""));
                            }
                        }
                        setQty(qty + "");
                    }
                }
            }
        });
        // All three buttons use btnClick, which tells them apart by view identity.
        subBtn.setOnClickListener(btnClick);
        resetBtn.setOnClickListener(btnClick);
        purchaseBtn.setOnClickListener(btnClick);

        // Sets the starting state. It runs before initValue, so mAdapter is still null and reSet
        // skips the notify.
        reSet();
    }


    /**
     * Builds one red delete item 90 dp wide for each row; its index 0 is what the menu click
     * listener handles.
     */
    private SwipeMenuCreator creator = new SwipeMenuCreator() {

        @Override
        public void create(SwipeMenu menu) {
            SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
            deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
            deleteItem.setWidth(DensityUtil.dp2px(90.0F));
            deleteItem.setTitle("删 除");
            deleteItem.setTitleSize(18);
            deleteItem.setTitleColor(Color.WHITE);
            menu.addMenuItem(deleteItem);
        }
    };

    /**
     * Quantity at or above which the handler asks for confirmation; it is 0 until initValue loads
     * the setting.
     */
    private int max = 0;

    /**
     * Running returned count shown in backqtyTxt. setQty and the bin re-scan add to it,
     * reflashTotal subtracts, and reSet zeroes it.
     */
    private int totalQty;

    /**
     * Enter on the supplier, bin or SKU field; the key is always consumed, and empty text is
     * ignored.
     */
    TextView.OnEditorActionListener mEditActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (isKeyEnter(actionId, event)) {
                String txt = v.getText().toString();
                if (StringUtil.isEmpty(txt))
                    return true;
                if (v.getId() == supplierEdit.getId()) {
                    setSup(txt);
                } else if (v.getId() == binEdit.getId()) {
                    setBin(txt);
                } else if (v.getId() == skuEdit.getId()) {
                    // Scanning the bin code again takes everything in the bin
                    if (isSupplier && mSupplierId > 0 && skuEdit.getText().toString().equalsIgnoreCase(binEdit.getText().toString())) {
                        // The sum is taken before and after buildAllIn so only the added amount is
                        // counted. Example: a prevSum of 4 and a new sum of 10 add 6 to totalQty.
                        int prevSum = mSkuScan.getSumQty();
                        mSkuScan.buildAllIn();
                        totalQty += mSkuScan.getSumQty() - prevSum;
                        skuEdit.setText("");
                        backqtyTxt.setText("(" + String.valueOf(totalQty) + ")");
                        reListViewData();
                        setFocusAndSetText(binEdit, "");
                        return true;
                    }
                    // checkSkuId comes from the base class; any text it rejects stops here.
                    if (!checkSkuId(txt))
                        return true;
                    // From here on the text is the value formatSkuEx returns for skuEdit, not the
                    // raw text.
                    txt = Utility.formatSkuEx(skuEdit);
                    // With one-to-many codes, loadSkuInfo may open a chooser first. Otherwise a
                    // repeated serial is refused before any request.
                    if (_WMSSetting.OneToMoreSkuPick) {
                        loadSkuInfo(txt);
                    } else {
                        if (_WMSSetting.SkuSnActivated && mSkuSNList.contains(txt)) {
                            DialogJst.showError(ErpPurchaseBackPositionActivity.this, "唯一码重复扫描", 3);
                            skuEdit.setText("");
                            return true;
                        } else {
                            getSkuInfo(txt);
                        }
                    }
                }
            }
            return true;
        }
    };

    /**
     * Flattens every SkuInfo under every supplier and bin into listData. Order follows HashMap
     * iteration, so rows can reorder between rebuilds. With an empty map, listData is left
     * unchanged.
     */
    private void reListViewData() {
        if (mSkuScanMap != null && mSkuScanMap.size() > 0) {
            listData.clear();
            for (Map.Entry<Integer, List<Map<String, SkuScanUtil>>> entry : mSkuScanMap.entrySet()) {
                List<Map<String, SkuScanUtil>> list = entry.getValue();
                for (int i = 0; i < list.size(); i++) {
                    Iterator<Map.Entry<String, SkuScanUtil>> iterator = list.get(i).entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, SkuScanUtil> entrySku = iterator.next();
                        for (Map.Entry<String, SkuInfo> entrySku2 : entrySku.getValue().mSkuInfoMap.entrySet()) {
                            listData.add(entrySku2.getValue());
                        }
                    }
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Subtracts the row's Qty from the running total first. It then removes that same entry from
     * the scan maps, and stops searching.
     */
    private void reflashTotal(SkuInfo skuInfo) {
        totalQty -= skuInfo.Qty;
        backqtyTxt.setText("(" + String.valueOf(totalQty) + ")");
        boolean isExists = false;
        for (Map.Entry<Integer, List<Map<String, SkuScanUtil>>> entry : mSkuScanMap.entrySet()) {
            List<Map<String, SkuScanUtil>> list = entry.getValue();
            for (int i = 0; i < list.size(); i++) {
                Iterator<Map.Entry<String, SkuScanUtil>> iterator = list.get(i).entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, SkuScanUtil> entrySku = iterator.next();
                    for (Iterator<Map.Entry<String, SkuInfo>> it = entrySku.getValue().mSkuInfoMap.entrySet().iterator(); it.hasNext(); ) {
                        Map.Entry<String, SkuInfo> skuNode = it.next();
                        // Compares by identity, so only that exact object is removed, even if
                        // another row holds equal values.
                        if (skuNode.getValue() == skuInfo) {
                            it.remove();
                            isExists = true;
                            break;
                        }
                    }
                    // The found flag breaks out of each enclosing loop in turn, so at most one
                    // entry is removed.
                    if (isExists) {
                        break;
                    }
                }
                if (isExists) {
                    break;
                }
            }
            if (isExists) {
                break;
            }
        }
    }

    /**
     * The icon reflects the bin-lock state kept in isLockIn.
     */
    private void swichLockTxt(boolean isLock) {
        if (isLock) {
            lockInTxt.setImageResource(R.drawable.lock_bin_on);
        } else {
            lockInTxt.setImageResource(R.drawable.lock_bin_off);
        }
    }

    /**
     * Reloads the two setting flags, clears every field and counter, sets the starting focus,
     * writes the settings summary, and empties all scan maps and lists.
     */
    private void reSet() {
        // isCheckSupSku is on only when the stored text equals "true" ignoring case; isSupplier
        // defaults to "true" when unset.
        if (mSp.getJustSetting("isCheckSupSku").equalsIgnoreCase("true")) {
            isCheckSupSku = true;
        } else {
            isCheckSupSku = false;
        }

        if (mSp.getJustSetting("isSupplier", "true").equalsIgnoreCase("true")) {
            isSupplier = true;
        } else {
            isSupplier = false;
        }

        binstockTxt.setText("");
        backqtyTxt.setText("");
        mCacheQty = 0;
        supplierEdit.setText("");
        binEdit.setText("");
        skuEdit.setText("");
        qtyEdit.setText("");
        backup_edit.setText("");
        gys_info_text.setText("");
        setMsg("");

        step = 0;
        supplierId = 0;
        supplierIdBin = 0;
        totalQty = 0;
        batchIdBin = "";
        batchId = "";
        producedDate = "";
        mSkuSNList.clear();
        // Clears focus from the bin, SKU and quantity fields; the isSupplier branch below then
        // sets the real starting field.
        setFocus(binEdit, false);
        setFocus(skuEdit, false);
        setFocus(qtyEdit, false);
        setFocus(supplierEdit);
        subPackQtyText.setText("");
        subPackQtyText.setVisibility(View.GONE);

        // Without supplier mode the supplier row is hidden, the label for the SKU-derived supplier
        // is shown, and scanning starts at the bin.
        if (!isSupplier) {
            ((RelativeLayout) supplierEdit.getParent()).setVisibility(View.GONE);
            ll_gys.setVisibility(View.VISIBLE);
            setFocusAndSetText(binEdit, "");
        } else {
            ((RelativeLayout) supplierEdit.getParent()).setVisibility(View.VISIBLE);
            ll_gys.setVisibility(View.GONE);
            setFocusAndSetText(supplierEdit, "");
        }

        // Each enabled setting adds a label and a comma, and the last character is cut off. With
        // both flags on the result is "当前:供应商,检验是否当前供应商商品".
        StringBuffer setBuffer = new StringBuffer();
        setBuffer.append("当前:");
        if (isSupplier) {
            setBuffer.append("供应商,");
        }
        if (isCheckSupSku) {

            setBuffer.append("检验是否当前供应商商品,");

            // mSkuScan still holds the previous bin here, since it is nulled further down. If any
            // of its rows has another supplier, the check setting is switched off, saved, and
            // reSet returns before the code below runs.
            if (mSkuScan != null && mSkuScan.SupplierId != 0) {
                for (SkuInfo skuInfo : mSkuScan.getSkuInfos()) {
                    if (skuInfo.SupplierId != mSkuScan.SupplierId) {
                        setMsg("已扫描的商品供应商与当前供应商不一致!");
                        mSp.addJustSetting("isCheckSupSku", "false");
                        isCheckSupSku = false;
                        return;
                    }
                }
            }
        }

        String text = setBuffer.toString();
        if (setBuffer.toString().length() > 0)
            text = setBuffer.toString().substring(0, setBuffer.toString().length() - 1);
        purchaseSettingTxt.setText(text);

        // After this a bin scan must come first, since getSkuInfo and setQty read mSkuScan.
        mSkuScan = null;

        mSkuScanMap.clear();
        // The bin snapshot lists are cleared together with the maps, so getSkuInfo cannot rebuild
        // from a bin of an earlier session.
        copySkuList.clear();
        copySkuListMap.clear();
        listData.clear();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

        gysEdit.setText("");
        // The batch view and supplier-code layout are reset and hidden for the next session.
        mProductView.reset();
        mProductView.setVisibility(View.GONE);
        gysLayout.setVisibility(View.GONE);
    }

    /**
     * Asks the server to resolve the supplier text. On success with a non-empty name, it stores
     * mSupplierId and mSupplierName, shows the name, and moves to the bin field. A null object,
     * empty name or failed reply clears the field and keeps focus on it.
     */
    private void setSup(String text) {
        List<Object> list = new ArrayList<Object>();
        list.add(text);
        WMSHttpUtil.postObject("/app/wms/OutCount/OutCount.aspx", "CheckSupplier", list, this, new Handler() {
            public void handleMessage(android.os.Message msg) {
                AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                if (ajaxInfo.IsSuccess == true) {
                    try {
                        JSONObject obj = (JSONObject) ajaxInfo.Obj;
                        if (obj != null) {
                            // SupplierId arrives as a string and is converted with
                            // StringUtil.toInt.
                            mSupplierId = StringUtil.toInt(obj.getString("SupplierId"));
                            mSupplierName = obj.getString("SupplierName");
                            if (StringUtil.isEmpty(mSupplierName)) {
                                setMsg("供应商名称不能为空!");
                                setFocus(supplierEdit);
                                supplierEdit.setText("");
                                return;
                            } else {
                                supplierEdit.setText(mSupplierName);
                            }
                        } else {
                            setMsg("供应商信息为空!");
                            setFocus(supplierEdit);
                            supplierEdit.setText("");
                            return;
                        }
                        setMsg("");
                        setFocus(supplierEdit, false);
                        setFocus(binEdit);
                        binEdit.setText("");

                    } catch (Exception e) {
                        // Exceptions are only printed; the fields and focus stay as they were.
                        e.printStackTrace();
                    }
                } else {
                    // Server failures are shown both as a dialog and in the message line.
                    DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
                    setMsg(ajaxInfo.ErrorMsg);
                    setFocus(supplierEdit);
                    supplierEdit.setText("");
                }
            }
        });

    }

    /**
     * Loads a bin from the server, stores bin_total_qty in UserInt1 and the bin's SKUs in SkuList
     * and SkuListMap, and copies them into the snapshot fields. Then it moves focus to the SKU
     * field.
     */
    private void setBin(String text) {

        List<Object> list = new ArrayList<Object>();
        list.add(text);
        WMSHttpUtil.postObject("/app/wms/OutCount/OutCount.aspx", "CheckBinNew", list, this, new Handler() {
            public void handleMessage(Message msg) {
                AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                if (ajaxInfo.IsSuccess == true) {
                    JSONObject wStock = (JSONObject) ajaxInfo.Obj;
                    String stock = wStock.getString("bin_total_qty");
                    // In supplier mode, the SkuScanUtil already stored for this supplier and bin
                    // is reused so earlier rows stay with it; otherwise a new one is made and
                    // registered.
                    if (isSupplier) {
                        boolean isContainsBin = false;
                        if (mSkuScanMap != null && mSkuScanMap.size() > 0 && mSkuScanMap.get(mSupplierId) != null) {
                            for (int i = 0; i < mSkuScanMap.get(mSupplierId).size(); i++) {
                                if (mSkuScanMap.get(mSupplierId).get(i).containsKey(text)) {
                                    isContainsBin = true;
                                    break;
                                }
                            }
                        }

                        // The loop does not stop at the first match, so the last matching entry in
                        // the list is used.
                        if (mSkuScanMap.containsKey(mSupplierId) && isContainsBin) {
                            for (int i = 0; i < mSkuScanMap.get(mSupplierId).size(); i++) {
                                if (mSkuScanMap.get(mSupplierId).get(i).containsKey(text)) {
                                    mSkuScan = mSkuScanMap.get(mSupplierId).get(i).get(text);
                                }
                            }
                        } else {
                            // The first bin for a supplier creates its list; later bins are
                            // appended to that list.
                            if (!mSkuScanMap.containsKey(mSupplierId)) {
                                List<Map<String, SkuScanUtil>> list = new ArrayList<Map<String, SkuScanUtil>>();
                                Map<String, SkuScanUtil> maptemp = new HashMap<String, SkuScanUtil>();
                                mSkuScan = new SkuScanUtil();
                                mSkuScan.SupplierId = mSupplierId;
                                mSkuScan.UserString1 = mSupplierName;

                                maptemp.put(text, mSkuScan);
                                list.add(maptemp);
                                mSkuScanMap.put(mSupplierId, list);
                            } else {
                                List<Map<String, SkuScanUtil>> list = mSkuScanMap.get(mSupplierId);
                                Map<String, SkuScanUtil> maptemp = new HashMap<String, SkuScanUtil>();
                                mSkuScan = new SkuScanUtil();
                                mSkuScan.SupplierId = mSupplierId;
                                mSkuScan.UserString1 = mSupplierName;

                                maptemp.put(text, mSkuScan);
                                list.add(maptemp);
                                mSkuScanMap.put(mSupplierId, list);
                            }
                        }
                    } else {
                        // Without supplier mode the record is not registered here; getSkuInfo
                        // stores it under the scanned SKU's supplier.
                        mSkuScan = new SkuScanUtil();
                    }

                    // The snapshot fields keep this bin's total, name and SKUs so getSkuInfo can
                    // rebuild a fresh record when the bin is locked.
                    mSkuScan.UserInt1 = StringUtil.toInt(stock);
                    copyUserInt1 = StringUtil.toInt(stock);
                    mSkuScan.Bin = text;
                    copyBin = text;
                    // "items" arrives as a JSON string that is parsed again into an array.
                    JSONArray items = JSONObject.parseArray(wStock.getString("items"));
                    for (int i = 0; i < items.size(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        String skuId = item.getString("sku_id");
                        // SKU ids are stored lowercase so getSkuInfo's lowercase membership check
                        // matches regardless of case.
                        skuId = skuId.toLowerCase();
                        // A missing qty field counts as 0.
                        int qty = StringUtil.getIntValue(item, "qty", 0);
                        mSkuScan.SkuList.add(skuId);
                        copySkuList.add(skuId);

                        mSkuScan.SkuListMap.put(skuId, qty);
                        copySkuListMap.put(skuId, qty);
                    }
                    setMsg("");
                    setFocus(binEdit, false);
                    setFocus(skuEdit);
                    skuEdit.setText("");

                    // Clears any pack label left from the previous SKU when a new bin is set.
                    subPackQtyText.setText("");
                    subPackQtyText.setVisibility(View.GONE);

                } else {

                    // On failure the bin field is cleared and keeps focus; mSkuScan is not
                    // changed.
                    DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
                    setFocus(binEdit);
                    binEdit.setText("");
                }

            }
        });

    }

    /**
     * Snapshot of the bin loaded by setBin, used by getSkuInfo to rebuild a record when the bin is
     * locked.
     */
    private List<String> copySkuList = new ArrayList<String>();
    private Map<String, Integer> copySkuListMap = new HashMap<String, Integer>();
    private int copyUserInt1 = 0;
    private String copyBin;

    /**
     * Parses the scanned text locally and asks the server for the SKU and its quantity in the
     * current bin. It then checks, in order: supplier (non-supplier mode), serial mixing, bin
     * membership, supplier match, and non-zero stock. It then either waits for a typed quantity or
     * calls setQty directly.
     */
    public void getSkuInfo(final String scanSkuId) {

        if (StringUtil.isEmpty(scanSkuId)) {
            DialogJst.showError(mBaseActivity, "商品编码不能为空!", 1);
            return;
        }

        // The parsed object can carry SkuId, Qty and Bin from the scanned code; null means the
        // text could not be parsed.
        final JSONObject skuobj = CommonRequest.skuScanInfoParse(scanSkuId);
        if (skuobj == null) {
            DialogJst.showError(mBaseActivity, "解析商品编码失败!", 1);
            return;
        }

        final String scanSku_Id = skuobj.getString("SkuId");

        // The request asks for quantities in the bin named in the bin field, with packType "Bin"
        // and loadType 1.
        PurchaseBackStagingModel model = new PurchaseBackStagingModel();
        model.skuId = CommonRequest.calcScanSkuId(scanSkuId);
        model.scanSkuId = scanSku_Id;
        model.loadType = 1;
        model.binOrPack = binEdit.getText().toString();
        model.packType = "Bin";

        List<Object> list = new ArrayList<Object>();
        list.add(JSONObject.toJSONString(model));
        JustRequestUtil.post(mBaseActivity, "/app/wms/Combine.aspx", "GetSkuInfoWithQty", list,
                new RequestCallBack<PuchaseBackStagingResponseModel>() {

                    @Override
                    public void onSuccess(PuchaseBackStagingResponseModel data, String Msg) {

                        // PascalNameFilter writes the keys with a capital first letter before
                        // CommonRequest.getSkuInfo reads them.
                        String skuInfoJson = JSONObject.toJSONString(data.getSkuInfo(), new PascalNameFilter(),
                                new SerializerFeature[0]);
                        SkuInfo skuInfo = CommonRequest.getSkuInfo(skuInfoJson, scanSku_Id, true);
                        skuInfo.srcScanTxt = scanSkuId;
                        // A quantity or bin inside the scanned code takes priority; otherwise Qty
                        // is 0 and the bin comes from the bin field. scanBin is the key used in
                        // the maps below.
                        skuInfo.scanQty = StringUtil.getIntValue(skuobj, "Qty", 0);
                        skuInfo.scanBin = StringUtil.getString(skuobj, "Bin", binEdit.getText().toString());
                        mSkuInfo = skuInfo;
                        mProductView.setBatchEnableAndFormat(skuInfo.IsEnableProductionBatch, skuInfo.ProductionBatchFormat);

                        // Without supplier mode each SKU must have its own supplier, which becomes
                        // both mSupplierId and the map key.
                        if (!isSupplier) {
                            if (skuInfo.SupplierId == 0) {
                                DialogJst.showError(mBaseActivity, "该商品" + skuInfo.ScanSkuId + "无供应商，不允许直接退货!", 3);
                                setMsg("该商品" + skuInfo.ScanSkuId + "无供应商，不允许直接退货!");
                                skuEdit.setText("");
                                setFocus(skuEdit);

                                subPackQtyText.setText("");
                                subPackQtyText.setVisibility(View.GONE);

                                return;
                            } else {
                                mSupplierId = skuInfo.SupplierId;
                            }

                            boolean isContainsBin = false;
                            int compareTo = 0;
                            // Finds the index of this bin's entry under the SKU's supplier, if one
                            // exists.
                            if (mSkuScanMap != null && mSkuScanMap.size() > 0 && mSkuScanMap.get(skuInfo.SupplierId) != null) {
                                for (int i = 0; i < mSkuScanMap.get(skuInfo.SupplierId).size(); i++) {
                                    if (mSkuScanMap.get(skuInfo.SupplierId).get(i).containsKey(skuInfo.scanBin)) {
                                        isContainsBin = true;
                                        compareTo = i;
                                        break;
                                    }
                                }
                            }

                            // A supplier and bin already seen: the stored record gets the current
                            // SkuList and UserInt1 and becomes mSkuScan, so new rows join the
                            // earlier ones.
                            if (mSkuScanMap.containsKey(skuInfo.SupplierId) && isContainsBin) {
                                mSkuScanMap.get(skuInfo.SupplierId).get(compareTo).get(skuInfo.scanBin).SkuList = mSkuScan.SkuList;
                                mSkuScanMap.get(skuInfo.SupplierId).get(compareTo).get(skuInfo.scanBin).UserInt1 = mSkuScan.UserInt1;
                                mSkuScan = mSkuScanMap.get(skuInfo.SupplierId).get(compareTo).get(skuInfo.scanBin);

                                gys_info_text.setText(mSkuScan.UserString1);
                                speak(mSkuScan.UserString1);
                            } else {
                                // The supplier has a list but not this bin. The bin's current
                                // SkuScanUtil is tagged with the SKU's supplier and added as a new
                                // bin entry. With the bin locked, mSkuScan may already be stored
                                // under another supplier from an earlier scan in this bin, so a
                                // fresh SkuScanUtil is rebuilt from the bin snapshot. With the lock
                                // off, the one setBin created is used as is.
                                if (isLockIn) {
                                    mSkuScan = new SkuScanUtil();
                                    mSkuScan.UserInt1 = copyUserInt1;
                                    mSkuScan.Bin = copyBin;
                                    mSkuScan.SkuList.addAll(copySkuList);
                                    mSkuScan.SkuListMap.putAll(copySkuListMap);
                                }
                                // mSupplierId was just set to skuInfo.SupplierId, so this key
                                // equals the SKU's supplier.
                                if (mSkuScanMap.containsKey(mSupplierId)) {
                                    List<Map<String, SkuScanUtil>> list = mSkuScanMap.get(mSupplierId);
                                    Map<String, SkuScanUtil> maptemp = new HashMap<String, SkuScanUtil>();
                                    mSkuScan.SupplierId = skuInfo.SupplierId;
                                    mSkuScan.UserString1 = skuInfo.SupplierName;

                                    maptemp.put(skuInfo.scanBin, mSkuScan);
                                    list.add(maptemp);
                                    mSkuScanMap.put(mSupplierId, list);
                                } else {
                                    List<Map<String, SkuScanUtil>> list = new ArrayList<Map<String, SkuScanUtil>>();
                                    Map<String, SkuScanUtil> maptemp = new HashMap<String, SkuScanUtil>();

                                    mSkuScan.SupplierId = skuInfo.SupplierId;
                                    mSkuScan.UserString1 = skuInfo.SupplierName;

                                    maptemp.put(skuInfo.scanBin, mSkuScan);
                                    list.add(maptemp);
                                    mSkuScanMap.put(mSupplierId, list);
                                }
                                gys_info_text.setText(skuInfo.SupplierName);
                                speak(skuInfo.SupplierName);
                            }
                        }
                        // Serial and non-serial SKUs are only checked against each other once the
                        // record already holds rows.
                        if (mSkuScan.getSkuInfos().size() > 0) {
                            if (mSkuScan.isSkuSn != skuInfo.IsSkuSN) {
                                DialogJst.showError(mBaseActivity, "唯一码和非唯一码不能混合扫，请确认!", 3);
                                setMsg("唯一码和非唯一码不能混合扫，请确认!");
                                skuEdit.setText("");
                                setFocus(skuEdit);

                                subPackQtyText.setText("");
                                subPackQtyText.setVisibility(View.GONE);

                                return;
                            }
                        }
                        // The bin's SKU list was stored lowercase by setBin, so the SKU id is
                        // lowercased before the check.
                        if (!mSkuScan.SkuList.contains(skuInfo.SkuId.toLowerCase())) {
                            DialogJst.showError(mBaseActivity, "商品" + skuInfo.SkuId + "不在该仓位内!", 3);
                            setMsg("商品" + skuInfo.SkuId + "不在该仓位内!");
                            skuEdit.setText("");
                            setFocus(skuEdit);

                            subPackQtyText.setText("");
                            subPackQtyText.setVisibility(View.GONE);

                            return;
                        }

                        // Applies only in supplier mode with the check setting on; a SKU with
                        // SupplierId 0 is always refused there.
                        if (isSupplier && isCheckSupSku) {
                            if (mSkuScan.SupplierId != skuInfo.SupplierId || skuInfo.SupplierId == 0) {
                                DialogJst.showError(mBaseActivity, "该商品的供应商与本次退货供应商不一致!", 3);
                                setMsg("该商品的供应商与本次退货供应商不一致!");
                                skuEdit.setText("");
                                setFocus(skuEdit);

                                subPackQtyText.setText("");
                                subPackQtyText.setVisibility(View.GONE);

                                return;
                            }
                        }

                        // setQty reads activeSkuInfo and fills in its quantity.
                        mSkuScan.activeSkuInfo = skuInfo;


                        // Example: quantity entries of 5 and 3 give mCacheQty 8, shown in
                        // binstockTxt. An empty list returns earlier with mCacheQty left at 0.
                        mCacheQty = 0;
                        if (data.getQtyInfos().size() == 0) {
                            DialogJst.showError(mBaseActivity, "商品" + skuInfo.ScanSkuId + "在仓位中的数量为0", 3);
                            setMsg("商品" + skuInfo.ScanSkuId + "在仓位中的数量为0");
                            skuEdit.setText("");
                            setFocus(skuEdit);

                            subPackQtyText.setText("");
                            subPackQtyText.setVisibility(View.GONE);

                            return;
                        }
                        if (data.getQtyInfos().size() > 0) {
                            for (int i = 0; i < data.getQtyInfos().size(); i++) {
                                mCacheQty += data.getQtyInfos().get(i).getQty();
                            }
                        }
                        binstockTxt.setText(mCacheQty + "");

                        // A normal SKU uses a quantity from the scan when it has one; otherwise
                        // focus moves to the quantity field and waits.
                        if (!skuInfo.IsSkuSN && !isByEach) {
                            if (skuInfo.scanQty > 0) {
                                setQty(String.valueOf(skuInfo.scanQty));
                            } else {
                                setFocus(skuEdit, false);
                                setFocus(qtyEdit);
                                qtyEdit.setText("");
                                setMsg("");

                                if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && skuInfo.SubPackQty > 0) {

                                    // When a pack size exists, the SKU field shows the plain SkuId
                                    // and the label shows the multiplier the quantity handler will
                                    // apply.
                                    skuEdit.setText(skuInfo.SkuId);
                                    subPackQtyText.setVisibility(View.VISIBLE);
                                    subPackQtyText.setText("X " + skuInfo.SubPackQty);

                                } else {
                                    subPackQtyText.setVisibility(View.GONE);
                                    subPackQtyText.setText("");
                                }
                            }
                        } else {
                            // A serial or per-item scan counts as 1, or SubPackQty when pack mode
                            // applies; the serial is recorded before setQty runs.
                            if (skuInfo.IsSkuSN) {
                                mSkuSNList.add(scanSkuId);
                            }

                            int qty = 1;
                            if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack) {
                                if (skuInfo.SubPackQty > 0) {
                                    qty = skuInfo.SubPackQty;
                                }
                            }
                            setQty(qty + "");
                        }
                    }

                    @Override
                    public void onFailure(int ErrorNo, String ErrorMsg) {
                        // The failure is wrapped in an AjaxInfo to reuse its ErrorMsg; the message
                        // is shown, and the SKU field is cleared and focused.
                        Message msg = new Message();
                        AjaxInfo ajaxInfo = new AjaxInfo();
                        msg.obj = ajaxInfo;
                        ajaxInfo.IsSuccess = false;
                        ajaxInfo.ErrorMsg = ErrorMsg;
                        ajaxInfo.SrcReturnValue = "";

                        DialogJst.showError(ErpPurchaseBackPositionActivity.this, ajaxInfo.ErrorMsg, 3);
                        setMsg(ajaxInfo.ErrorMsg);
                        skuEdit.setText("");
                        setFocus(skuEdit);

                        subPackQtyText.setText("");
                        subPackQtyText.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == 101) {
            reSet();
        } else if (requestCode == 105 && data != null) {
            String skuCode = data.getStringExtra("skuid");
            if (!StringUtil.isEmpty(skuCode)) {
                isChooseSkuCode = false;
                skuEdit.setText(skuCode);
                getSkuInfo(skuCode);
            }

        }
    }

    /**
     * Checks, in order: integer format, range, 1 for serials, an active SKU, the bin total, and
     * this SKU's stock. It then adds the row, updates totals, and moves focus according to the
     * lock.
     */
    private void setQty(String qty) {
        if (!StringUtil.isInteger(qty)) {
            return;
        }
        int cnt = StringUtil.toInt(qty);
        // cnt must be from 1 to StringUtil.MaxInputCount; out-of-range input resets the field to
        // "1".
        if (cnt <= 0 || cnt > StringUtil.MaxInputCount) {
            setMsg(R.string.err_number_out);
            qtyEdit.setText("1");
            setFocus(qtyEdit);
            return;
        }

        if (mSkuScan.isSkuSn) {
            if (cnt != 1) {
                setMsg(R.string.err_snnum);
                setFocus(qtyEdit);
                qtyEdit.setText("1");
                return;
            }
        }

        // Without an active SKU there is nothing to fill, so the whole session is reset.
        if (mSkuScan.activeSkuInfo == null) {
            reSet();
            return;
        }

        // Example: 8 already taken from a bin with bin_total_qty 10 plus a cnt of 3 gives 11,
        // which is refused.
        if (mSkuScan.getSumQty() + cnt > mSkuScan.UserInt1) {
            setMsg("退货总数超出仓位数量!");
            showToast("退货总数超出仓位数量!");
            setFocus(qtyEdit);
            qtyEdit.setText("");
            return;
        }
        // Qty is set before the stock check, so a refused value stays on activeSkuInfo until the
        // next call changes it.
        mSkuScan.activeSkuInfo.Qty = cnt;
        // Example: mCacheQty 8, with 6 of this SKU already added and cnt 3, gives 9, which is
        // refused. Per-item mode clears the SKU field; normal mode clears the quantity.
        if (mCacheQty < cnt + mSkuScan.getQty(mSkuScan.activeSkuInfo.SkuId)) {
            if (isByEach) {
                showToast("扫描数量大于暂存位中商品" + skuEdit.getText() + "数量");
                setMsg("扫描数量大于暂存位中商品" + skuEdit.getText() + "数量");
                skuEdit.setText("");
            } else {
                showToast("商品" + skuEdit.getText() + "的退货数不能大于暂存位库存，请重新填写");
                setMsg("商品" + skuEdit.getText() + "的退货数不能大于暂存位库存，请重新填写");
                qtyEdit.setText("");
            }
            return;
        }
        setMsg("");
        // If appandSkuInfo refuses the row, its Msg is shown and totalQty stays the same.
        if (mSkuScan.appandSkuInfo(mSkuScan.activeSkuInfo)) {
            mSkuScan.activeSkuInfo = null;
            skuEdit.setText("");
            qtyEdit.setText("");

            totalQty += cnt;
            backqtyTxt.setText("(" + String.valueOf(totalQty) + ")");
        } else {
            setMsg(mSkuScan.Msg);
            skuEdit.setText("");
        }

        setFocus(qtyEdit, false);
        // With the lock on the next scan is another SKU; with it off, the bin is cleared and
        // scanned again.
        if (isLockIn) {
            setFocus(skuEdit);
        } else {
            setFocus(skuEdit, false);
            binEdit.setText("");
            setFocus(binEdit);
        }

        subPackQtyText.setText("");
        subPackQtyText.setVisibility(View.GONE);

        // Rebuilds the list so the new row appears.
        reListViewData();
    }
    /**
     * Builds {"supplierId": [{supplierId, supplierName, binName, itemJson, skusnJson, remark},
     * ...]} from every bin with items and posts it in one request.
     */
    private void submit() {
        if (mSkuScanMap.size() == 0) {
            setMsg("尚未添加数据!");
            return;
        }

        // In supplier mode only the current record's supplier id and name are checked.
        if (isSupplier) {
            if (mSkuScan.SupplierId == 0 || StringUtil.isEmpty(mSkuScan.UserString1)) {
                setMsg("供应商名称不能为空!");
                return;
            }
        }
        JSONObject resultObj = new JSONObject();
        for (Map.Entry<Integer, List<Map<String, SkuScanUtil>>> entry : mSkuScanMap.entrySet()) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < entry.getValue().size(); i++) {
                Iterator<Map.Entry<String, SkuScanUtil>> iterator = entry.getValue().get(i).entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, SkuScanUtil> entrySku = iterator.next();
                    // Bins without any items are left out.
                    if (entrySku.getValue().getSkuQty().size() == 0) {
                        continue;
                    }

                    JSONObject object = new JSONObject();
                    object.put("supplierId", entrySku.getValue().SupplierId);
                    object.put("supplierName", entrySku.getValue().UserString1);
                    object.put("binName", entrySku.getValue().Bin);
                    object.put("itemJson", JSONObject.toJSONString(entrySku.getValue().getSkuQty()));
                    // skusnJson is null when the record has no serial list.
                    object.put("skusnJson", entrySku.getValue().getSnSku() == null ? null : JSONObject.toJSONString(entrySku.getValue().getSnSku()));
                    // Every bin gets the same remark text.
                    object.put("remark", backup_edit.getText().toString());
                    array.add(object);
                }
            }
            // A supplier key is written only when its array holds at least one bin.
            if (array.size() > 0) {
                resultObj.put(entry.getKey() + "", array);
            }
        }
        // Maps that exist but hold no rows still count as having nothing to send.
        if (resultObj.size() == 0) {
            setMsg("尚未添加数据!");
            return;
        }


        List<Object> list = new ArrayList<Object>();
        list.add(resultObj.toJSONString());
        // Success resets everything and plays the end sound; on failure the scanned data is kept
        // so it can be sent again.
        WMSHttpUtil.postString("/app/wms/OutCount/OutCount.aspx", "CreatePurchaseOutFromBinWithSupplierJSON", list, this, new Handler() {
            public void handleMessage(Message msg) {
                AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                if (ajaxInfo.IsSuccess == true) {
                    reSet();
                    playEnd(null, "操作成功");
                    return;
                } else {
                    setMsg(ajaxInfo.ErrorMsg);
                }
            }
        });


    }

    /**
     * Handles submit, reset (after confirmation), voice input and the settings screen, telling
     * them apart by view identity.
     */
    View.OnClickListener btnClick = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {

            if (arg0 == subBtn) {
                submit();
            } else if (arg0 == resetBtn) {
                DialogJst.sendConfrimMessage(mBaseActivity, "是否重置？", new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        reSet();
                    }
                });
            } else if (btn_speech == arg0) {
                // Without microphone permission a tip is shown. Its button requests the permission
                // with code 1246 on API 23 and above; on lower versions it only closes the tip.
                if (ContextCompat.checkSelfPermission(ErpPurchaseBackPositionActivity.this,
                        Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {

                    AlertHelper.showTipDialog(ErpPurchaseBackPositionActivity.this, "请打开应用录音权限，使用语音输入",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (Build.VERSION.SDK_INT >= 23) {
                                        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},
                                                1246);
                                    }
                                    AlertHelper.dismissTipDialog();
                                }
                            });
                } else {
                    mIatUtil.ofSpeechRecord();
                }
            } else if (arg0 == purchaseBtn) {
                // Returning with resultCode 101 makes onActivityResult reset and reload the
                // settings.
                Intent intent = new Intent();
                intent.putExtra("title", "仓位退货设置");
                intent.setClass(ErpPurchaseBackPositionActivity.this, ErpPurchaseSettingActivity.class);
                ErpPurchaseBackPositionActivity.this.startActivityForResult(intent, 101);
            }
        }
    };

    /**
     * A null message leaves the previous text; an empty one hides the message line.
     */
    private void setMsg(String msg) {
        if (msgTxt == null) {
            return;
        }
        if (msg == null) {
            return;
        }
        try {
            msgTxt.setText(msg);
            if (StringUtil.isEmpty(msg)) {
                msgTxt.setVisibility(View.GONE);
            } else {
                msgTxt.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns this screen's fixed tag string from the override.
     */
    @Override
    public String getEachTag() {
        return "PURCHASE_OUT_EACH";
    }

    /**
     * A resource id of 0 or less hides the message line.
     */
    private void setMsg(int resId) {
        if (msgTxt == null) {
            return;
        }
        if (resId <= 0) {
            msgTxt.setVisibility(View.GONE);
        } else {
            msgTxt.setText(resId);
            msgTxt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Releases view references and replaces the content view before the base teardown; speech
     * recognition is released last.
     */
    @Override
    protected void onDestroy() {
        titleTxt = null;
        binstockTxt = null;
        backqtyTxt = null;
        msgTxt = null;

        supplierEdit = null;
        binEdit = null;
        skuEdit = null;
        qtyEdit = null;
        subBtn = null;

        mCacheQty = 0;
        setContentView(new View(getBaseContext()));
        super.onDestroy();

        mIatUtil.ofDestroy();
    }

    protected View v;

    /**
     * Hides the keyboard and inflates a new popup with the given message on every call. Commit
     * submits and then closes; both cancel controls just close.
     */
    protected void showConfirmWindow(String message) {
        hideInputSoft(gysEdit);
        if (mMPopWindow == null) {
            v = getLayoutInflater().inflate(R.layout.popu_confirm_weight, null);
            mMPopWindow = new MPopWindow(v, this);
            TextView titleTxt = (TextView) v.findViewById(R.id.text_content);
            titleTxt.setText(message);
            v.findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    submit();

                    mMPopWindow.dismiss();
                }
            });
            v.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mMPopWindow.dismiss();
                }
            });
            v.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mMPopWindow.dismiss();
                }
            });
        } else {
            v = getLayoutInflater().inflate(R.layout.popu_confirm_weight, null);
            mMPopWindow = new MPopWindow(v, this);
            TextView titleTxt = (TextView) v.findViewById(R.id.text_content);
            titleTxt.setText(message);
            v.findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    submit();

                    mMPopWindow.dismiss();
                }
            });
            v.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mMPopWindow.dismiss();
                }
            });
            v.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mMPopWindow.dismiss();
                }
            });
        }

        mMPopWindow.showPop(v, Gravity.CENTER, 0, 0);
    }

    /**
     * Fetches the SKU's code list. With more than one code and no choice made, it opens the
     * chooser with request 105. Otherwise it shows SkuId, refuses a repeated serial, and calls
     * getSkuInfo with the original scanned text.
     */
    private void loadSkuInfo(final String skuid) {
        CommonRequest.getSkuInfo(skuid, this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                if (ajaxInfo.IsSuccess == true) {
                    final SkuInfo entity = (SkuInfo) ajaxInfo.Obj;
                    if (entity.skuCodeItems != null && entity.skuCodeItems.size() > 1 && !isChooseSkuCode) {
                        Intent i1 = new Intent();
                        i1.setClass(ErpPurchaseBackPositionActivity.this, ErpSkuListActivity.class);
                        Bundle b = new Bundle();
                        b.putString("skuCodeItems", entity.skuCodeItems.toJSONString());
                        i1.putExtras(b);
                        startActivityForResult(i1, 105);
                        setFocusAndSetText(skuEdit, "");
                    } else {
                        skuEdit.setText(entity.SkuId);
                        isChooseSkuCode = false;
                        mSkuInfo = entity;
                        if (_WMSSetting.SkuSnActivated && mSkuSNList.contains(skuid)) {
                            DialogJst.showError(ErpPurchaseBackPositionActivity.this, "唯一码重复扫描", 3);
                            skuEdit.setText("");
                            return;
                        } else {
                            getSkuInfo(skuid);
                        }
                    }
                } else {
                    DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
                    skuEdit.setText("");
                }
            }
        });
    }

}
