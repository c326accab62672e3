/*
 * Drives a handheld screen for checking out a grouped wave of orders. The operator scans a wave id
 * or a carrier code with the "c---" prefix, or in serial-number mode scans items directly, and the
 * activity loads the wave's orders from CheckoutGroup.aspx into _GroupWave. From there it either
 * confirms and prints a counted batch of orders, or checks items order by order until each order
 * is finished and posted. An optional drawer mode, gated by a setting and a persisted switch,
 * groups orders by bin_id: the operator picks a drawer, scans every SKU of that drawer's first
 * order, then enters a quantity. The asynchronous Handler callbacks share mutable state
 * (_GroupWave, _CheckoutOrder, mCurrentBinId, mCurrentIos, isChooseSkuCode, _SkuSn), which
 * groupReset clears between waves.
 */
package com.tortarel.JustErp.app.wms.erp.checkout.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpResultListActivity;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuListActivity;
import com.tortarel.JustErp.common.ui.LongClickButton;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.model.erp.CheckWaveModel;
import com.tortarel.JustErp.lib.logic.model.erp.CheckoutOrderItemModel;
import com.tortarel.JustErp.lib.logic.model.erp.CheckoutOrderModel;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.logic.util.skuloader.Scan;
import com.tortarel.JustErp.lib.utils.CommonUtil;
import com.tortarel.JustErp.lib.utils.NeatKeyMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Deprecated
 * @Description:组团批次号验货
 */
@Deprecated
public class ErpCheckoutTuanBatchActivity extends ErpBaseActivity {

    //wave
    private CheckWaveModel _GroupWave = null;
    //order
    private CheckoutOrderModel _CheckoutOrder = null;
    //logisticsCompany
    private JSONArray _Lcs = null;
    //WaveId
    private int _WaveId = 0;
    //组团批次号快递公司id
    private String _CheckLcid;
    //打印名称
    private String _PrintName;

    /**
     * Opens the logistics company picker through btnClick; the choice comes back as request 100 in
     * onActivityResult.
     */
    private View expressBtn;
    /**
     * leftQtyText and totalQtyText mirror _GroupWave.left_count and total_order_count.
     * groupSkuText shows the item list as HTML. batch_info_txt shows produced-batch data returned
     * by the bulk GroupCheckout call.
     */
    private TextView expressText, groupSkuText, waveRemarkTxt, leftQtyText, totalQtyText, groupWaveInfoText, giftListText, batch_info_txt;
    /**
     * Ends the wave through finishGroup, either on a long press or on a plain click, depending on
     * the AUTO_PICK_SKIP preference.
     */
    private LongClickButton stopBtn;
    /**
     * rePrintBtn gets no listener in initComponse. Both it and printAndOutBtn receive their
     * working listeners in renderGroupIos or FindGroupOrders.
     */
    private Button reStartBtn, printAndOutBtn, rePrintBtn;

    /**
     * groupWaveIdEdit takes a wave id or carrier code, skuIdEdit takes item scans in serial mode,
     * groupQtyEdit takes how many orders to confirm, and rePrintEdit takes the last tracking
     * number already printed.
     */
    private EditText groupWaveIdEdit, skuIdEdit, groupQtyEdit, rePrintEdit;

    /**
     * Rows toggled by showCheckoutSku. Serial mode shows the SKU row and hides the wave id and
     * quantity rows.
     */
    private View skuLayout, waveIdLayout, qtyLayout, checkPrintLayout;

    //当前组团批次号的查询结果信息
    private List<CheckoutOrderModel> mCurrentIos;

    /**
     * Container for the drawer-mode switch. groupReset shows it only when isCanCheckSku is true
     * and serial mode is off.
     */
    private LinearLayout mLlSwitchCheckSku;

    /**
     * Its state is persisted under "checkout_tuan_sku_switch". isCheckSku reads that preference,
     * not the widget itself.
     */
    private SwitchCompat mSsSwitchCheckSku;

    /**
     * Drawer-number row. groupReset makes it visible only while drawer mode is switched on.
     */
    private RelativeLayout mRlGroupCupNum;
    /**
     * SKU-check row, shown and hidden together with the drawer-number row.
     */
    private RelativeLayout mRlScanSkuCheck;

    /**
     * The operator enters the drawer number 1-based, and cupNumKeyPress subtracts one to get the
     * localBinMap key.
     */
    private EditText mEtGroupCupNum;

    /**
     * Receives SKU scans in drawer mode; skuCheckKeyPress handles them.
     */
    private EditText mEtScanSkuCheck;

    /**
     * Key of the selected drawer in _GroupWave.localBinMap; -1 means no drawer is selected.
     * Example: the operator enters 3, so this becomes 2. groupReset and resetSkuCheck put it back
     * to -1.
     */
    private int mCurrentBinId = -1;

    /**
     * Read once in onCreate. When true, work starts from item scans instead of a wave id, and the
     * drawer switch stays hidden.
     */
    private boolean _CheckoutBySkusn = false;

    /**
     * Set by chooser results 105 and 110. While it is set, the next resolved scan bypasses the
     * chooser, and skuCheckKeyPress skips the sku_code-to-sku_id conversion. Each of those paths
     * then clears it.
     */
    private boolean isChooseSkuCode = false;

    /**
     * setting
     */
    private boolean isCanCheckSku = false;

    /**
     * Consumes every editor action by returning true; the result of isKeyEnter is discarded.
     */
    TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView text, int keycode, KeyEvent event) {
            isKeyEnter(keycode, event);
            return true;
        }
    };

    /**
     * The order of steps matters. _CheckoutBySkusn and isCanCheckSku must be set before
     * initComponse, because it and the groupReset it calls decide row visibility from them.
     * initValue runs last so a waveId passed in the intent is submitted only after the views
     * exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_check_out_tuan_batch);

        _CheckoutBySkusn = getSkuSnActivated();

        // Drawer mode is allowed only when _WMSSetting.CheckoutGroupSetting is present and its
        // isGroupPickSeed flag is true.
        isCanCheckSku = _WMSSetting.CheckoutGroupSetting != null && _WMSSetting.CheckoutGroupSetting.isGroupPickSeed;
        initComponse();

        initValue();

        //注册刷新打印机的recevier
        registerPrintBroadcast();
    }

    //load default value
    private void initValue() {
        // The title carries the signed-in user name read from mSp.
        setTitle("组团验货(" + mSp.getUserName() + ")");
        //获取快递公司列表
        _Lcs = getLogisicsCompany();
        // In serial mode the wave id row is hidden, so a "waveId" extra is ignored and focus stays
        // on the SKU edit.
        if (!_CheckoutBySkusn) {
            setFocus(groupWaveIdEdit);
            //判断页面是否存在扫描批次号跳转
            Bundle bundle = getIntent().getExtras();
            // A caller can open this screen with a "waveId" extra. The value is written into the
            // edit and submitted like a normal scan (isReCheck false).
            if (bundle != null && bundle.containsKey("waveId")) {
                String waveid = bundle.getString("waveId");
                if (!StringUtil.isEmpty(waveid)) { //页面赋值 并执行批次号回车事件
                    groupWaveIdEdit.setText(waveid);
                    waveEnterPress(false);
                }
            }
        }
    } // end load

    //load assemblies event
    private void initComponse() {
        //for click event
        expressBtn = findViewById(R.id.check_select_btn);

        //reprint----
        checkPrintLayout = findViewById(R.id.checkout_reprint_layout);

        waveIdLayout = findViewById(R.id.group_checkout_wave_id_layout);
        qtyLayout = findViewById(R.id.group_checkout_qty_layout);
        skuLayout = findViewById(R.id.group_checkout_sku_layout);

        groupWaveInfoText = (TextView) findViewById(R.id.group_checkout_wave_info_text);
        expressText = (TextView) findViewById(R.id.checkout_express_txt);
        groupSkuText = (TextView) findViewById(R.id.checkout_group_skus_txt);
        waveRemarkTxt = (TextView) findViewById(R.id.checkout_wave_remark_txt);

        stopBtn = (LongClickButton) findViewById(R.id.checkout_stop_btn);
        printAndOutBtn = (Button) findViewById(R.id.checkout_print_and_out_btn);
        reStartBtn = (Button) findViewById(R.id.group_checkout_reset_btn);
        rePrintBtn = (Button) findViewById(R.id.group_checkout_reprint_btn);
        giftListText = (TextView) findViewById(R.id.checkout_group_gift_list_text);
        batch_info_txt = (TextView) findViewById(R.id.batch_info_txt);

        leftQtyText = (TextView) findViewById(R.id.group_checkout_left_qty_txt);
        totalQtyText = (TextView) findViewById(R.id.group_checkout_total_qty_txt);

        //for edit
        groupWaveIdEdit = (EditText) findViewById(R.id.checkout_wave_id_edit);
        skuIdEdit = (EditText) findViewById(R.id.group_checkout_sku_edit);
        groupQtyEdit = (EditText) findViewById(R.id.checkout_qty_edit);
        rePrintEdit = (EditText) findViewById(R.id.checkout_reprint_edit);

        mLlSwitchCheckSku = (LinearLayout) findViewById(R.id.ll_switch_check_sku);
        mSsSwitchCheckSku = (SwitchCompat) findViewById(R.id.ss_switch_check_sku);

        mRlGroupCupNum = (RelativeLayout) findViewById(R.id.rl_group_cup_num);
        mRlScanSkuCheck = (RelativeLayout) findViewById(R.id.rl_scan_sku_check);
        mEtGroupCupNum = (EditText) findViewById(R.id.et_group_cup_num);
        mEtScanSkuCheck = (EditText) findViewById(R.id.et_scan_sku_check);
        // Text listeners are attached to the quantity, wave id and drawer edits and to the drawer
        // SKU edit; the SKU edit gets the non-numeric variant.
        addEditChangNumTextListener(groupQtyEdit);
        addEditChangNumTextListener(groupWaveIdEdit);
        addEditChangTextListener(mEtScanSkuCheck);
        addEditChangNumTextListener(mEtGroupCupNum);
        //bind click event
        expressBtn.setOnClickListener(btnClick);
        reStartBtn.setOnClickListener(btnClick);
        // btnClick has no branch for printAndOutBtn, so clicks on it do nothing until
        // renderGroupIos or FindGroupOrders replaces this listener.
        printAndOutBtn.setOnClickListener(btnClick);
        // When AUTO_PICK_SKIP equals "true" (any letter case), ending the wave needs a long press
        // set to one second. Otherwise a plain click reaches finishGroup through btnClick.
        if (mSp.getString("AUTO_PICK_SKIP").equalsIgnoreCase("true")) {
            stopBtn.setLongClickTime(1000); // 设置长按1秒后触发
            stopBtn.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    finishGroup();
                    return true;
                }
            });
        } else {
            stopBtn.setOnClickListener(btnClick);
        }
        //输入回车事件
        groupWaveIdEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter on the wave field always loads as a first scan, so any server Message is
                // shown and a failed lookup raises an error dialog.
                if (isKeyEnter(actionId, event)) {
                    waveEnterPress(false);
                }
                return true;
            }
        });
        //skuId回车事件
        skuIdEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int keycode, KeyEvent event) {
                // An empty scan shows a toast and returns false, leaving the editor action
                // unconsumed.
                if (isKeyEnter(keycode, event)) {
                    String barcode = skuIdEdit.getText().toString();
                    if (StringUtil.isEmpty(barcode)) {
                        showToast("请扫描商品编码");
                        return false;
                    }

                    // With checkoutonetomoreskupick enabled, the barcode is first resolved by
                    // CommonRequest.getSkuInfoJson. The result then decides between the multi-SKU
                    // chooser and skuIdKeyPress. With it disabled, skuIdKeyPress works on the raw
                    // edit text.
                    if (WmsConfig.getInstance().getConfig().checkoutonetomoreskupick) {
                        CommonRequest.getSkuInfoJson(ErpCheckoutTuanBatchActivity.this, Scan.Checkout, barcode, AppConfig.getMapVal("owner_co_id"), AppConfig.getMapVal("owner_co_name"), true, new CommonRequest.OnSkuLoadListener() {
                            @Override
                            public void onSkuLoaded(AjaxInfo ajaxinfo) {

                                // A null result and a failed result are handled the same way: the
                                // scan is cleared and an error dialog is shown.
                                if (ajaxinfo == null) {
                                    skuIdEdit.setText("");
                                    DialogJst.showError(mBaseActivity, "获取商品信息失败", 3);
                                    return;
                                }
                                if (!ajaxinfo.IsSuccess) {
                                    skuIdEdit.setText("");
                                    DialogJst.showError(mBaseActivity, ajaxinfo.ErrorMsg, 3);
                                    return;
                                }
                                try {
                                    SkuInfo skuInfo = (SkuInfo) ajaxinfo.Obj;
                                    // More than one candidate SKU opens ErpSkuListActivity, unless
                                    // the operator has just chosen one. Example: a barcode shared
                                    // by two SKUs opens the chooser, and the pick returns through
                                    // request 105.
                                    if (skuInfo.skuCodeItems != null && skuInfo.skuCodeItems.size() > 1 && !isChooseSkuCode) {
                                        //多个商品，弹出选择界面
                                        Intent intent = new Intent();
                                        Bundle bundle = new Bundle();
                                        bundle.putString("skuCodeItems", "1");
                                        intent.putExtras(bundle);
                                        intent.setClass(ErpCheckoutTuanBatchActivity.this, ErpSkuListActivity.class);
                                        // Only a flag travels in the intent; the candidate list
                                        // itself is stored with JustSP saveTempData.
                                        JustSP.get().saveTempData(skuInfo.skuCodeItems.toJSONString());
                                        ErpCheckoutTuanBatchActivity.this.startActivityForResult(intent, 105);
                                        //清空，保留焦点
                                        setFocusAndSetText(skuIdEdit, "");
                                    } else {
                                        // Clearing the flag here means a later ambiguous barcode
                                        // opens the chooser again.
                                        isChooseSkuCode = false;
                                        skuIdKeyPress();
                                    }
                                } catch (Exception e) {
                                    DialogJst.showError(mBaseActivity, e, 4);
                                }
                            }
                        });
                    } else {
                        skuIdKeyPress();
                    }
                }
                return true;
            }
        });


        //数量回车事件
        groupQtyEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView view, int keycode, KeyEvent event) {
                if (isKeyEnter(keycode, event)) {
                    qtyKeyPress();
                }
                return true;
            }
        });

        // The handler given to setNumEditView also submits the quantity, so qtyKeyPress can be
        // reached by this path as well as by Enter.
        setNumEditView(groupQtyEdit, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                qtyKeyPress();
            }
        });

        rePrintEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView view, int keycode, KeyEvent event) {
                if (isKeyEnter(keycode, event)) {
                    // Focus is kept on the reprint edit before lastLIdKeyPress runs, so a failed
                    // lookup leaves the operator in the same field.
                    setFocus(view, true);
                    lastLIdKeyPress();
                }
                return true;
            }
        });
        // Serial mode shows only the SKU row and hides the bulk print button.
        if (_CheckoutBySkusn) {
            showCheckoutSku();
        }

        // The drawer switch appears only when drawer mode is allowed. Toggling it persists the
        // choice and calls groupReset, which drops a wave loaded under the other is_pda_pick_seed
        // value.
        if (isCanCheckSku && !_CheckoutBySkusn) {
            mLlSwitchCheckSku.setVisibility(View.VISIBLE);
            mSsSwitchCheckSku.setChecked(mSp.getBoolean("checkout_tuan_sku_switch"));
            mSsSwitchCheckSku.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mSp.putBoolean("checkout_tuan_sku_switch", isChecked);
                    groupReset();
                }
            });
        }
        // Sets the initial row visibility and focus. Nothing is loaded yet, so clearing state here
        // has no effect on data.
        groupReset();

        // 抽屉号
        setNumEditView(mEtGroupCupNum, new Handler() {
            // Submitting the drawer number through this handler runs the same validation as
            // cupNumKeyPress.
            @Override
            public void handleMessage(Message msg) {
                cupNumKeyPress();
            }
        });

        mEtScanSkuCheck.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView view, int keycode, KeyEvent event) {
                if (isKeyEnter(keycode, event)) {
                    // Drawer-mode SKU scan. With the multi-code config on, the resolved SkuId
                    // replaces the scanned text before skuCheckKeyPress runs, and the chooser uses
                    // request 110.
                    String skuId = Utility.formatSkuId(mEtScanSkuCheck);
                    if (StringUtil.isEmpty(skuId)) {
                        showToast("商品编码不能为空");
                        return false;
                    }
                    if (WmsConfig.getInstance().getConfig().checkoutonetomoreskupick) {
                        CommonRequest.getSkuInfoJson(ErpCheckoutTuanBatchActivity.this, Scan.Checkout, skuId, AppConfig.getMapVal("owner_co_id"), AppConfig.getMapVal("owner_co_name"), true, new CommonRequest.OnSkuLoadListener() {
                            @Override
                            public void onSkuLoaded(AjaxInfo ajaxinfo) {

                                if (ajaxinfo == null) {
                                    skuIdEdit.setText("");
                                    DialogJst.showError(mBaseActivity, "获取商品信息失败", 3);
                                    return;
                                }
                                if (!ajaxinfo.IsSuccess) {
                                    skuIdEdit.setText("");
                                    DialogJst.showError(mBaseActivity, ajaxinfo.ErrorMsg, 3);
                                    return;
                                }
                                try {
                                    SkuInfo skuInfo = (SkuInfo) ajaxinfo.Obj;
                                    if (skuInfo.skuCodeItems != null && skuInfo.skuCodeItems.size() > 1 && !isChooseSkuCode) {
                                        //多个商品，弹出选择界面
                                        Intent intent = new Intent();
                                        Bundle bundle = new Bundle();
                                        bundle.putString("skuCodeItems", "1");
                                        intent.putExtras(bundle);
                                        intent.setClass(ErpCheckoutTuanBatchActivity.this, ErpSkuListActivity.class);
                                        JustSP.get().saveTempData(skuInfo.skuCodeItems.toJSONString());
                                        ErpCheckoutTuanBatchActivity.this.startActivityForResult(intent, 110);
                                        //清空，保留焦点
                                        setFocusAndSetText(skuIdEdit, "");
                                    } else {
                                        isChooseSkuCode = false;
                                        // Writing SkuId into the edit means skuCheckKeyPress looks
                                        // up an sku_id instead of a barcode.
                                        mEtScanSkuCheck.setText(skuInfo.SkuId);
                                        skuCheckKeyPress();
                                    }
                                } catch (Exception e) {
                                    DialogJst.showError(mBaseActivity, e, 4);
                                }
                            }
                        });
                    } else {
                        skuCheckKeyPress();
                    }
                }
                return true;
            }
        });

        // 不允许中断批次时隐藏结束按钮
        if (_WMSSetting.NotAllowFinishWave) {
            stopBtn.setVisibility(View.GONE);
        } else {
            stopBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Serial mode hides the bulk print button because orders are printed one at a time in
     * showFinishAndPrint.
     */
    private void showCheckoutSku() {
        skuLayout.setVisibility(View.VISIBLE);
        waveIdLayout.setVisibility(View.GONE);
        qtyLayout.setVisibility(View.GONE);
        setFocus(skuIdEdit);
        printAndOutBtn.setVisibility(View.GONE);
    }

    /**
     * Loads a wave and chooses the next input. isReCheck is true only when groupConfirmIos reloads
     * the wave after a drawer confirm. In that case a failed or empty reply just returns focus to
     * the reprint edit, and the server Message is not shown.
     */
    private void waveEnterPress(final boolean isReCheck) {
        String barcode = StringUtil.formatInput(groupWaveIdEdit.getText().toString());
        if (StringUtil.isEmpty(barcode)) {
            showToast("组团批次号不能为空！");
            return;
        }
        JSONObject json;
        String method = "";
        List<Object> dataList = new ArrayList<Object>();
        // Carrier-code path, taken only outside drawer mode. The "c---" prefix is stripped and the
        // rest is sent positionally with _CheckLcid to GetWaveByCarryCode. Example: "C---77" is
        // sent as "77". In drawer mode a carrier code is sent as wave_id.
        if (IsCarryCode(barcode) && !isCheckSku()) {
            barcode = barcode.substring(4);
            method = "GetWaveByCarryCode";
            dataList.add(barcode);
            dataList.add(_CheckLcid);
        } else {
            // JSON path: wave_id, lc_id and the drawer flag. _CheckLcid stays null until a company
            // is picked through request 100.
            method = "GetGroupWaveJson";
            json = new JSONObject();
            json.put("wave_id", barcode);
            json.put("lc_id", _CheckLcid);
            json.put("is_pda_pick_seed", isCheckSku());
            dataList.add(json.toJSONString());
        }

        if (StringUtil.isEmpty(barcode)) {
            showToast("组团号批次号格式不正确！");
            return;
        }

        try {
            post("/app/wms/outcheck/CheckoutGroup.aspx", method, dataList, new Handler() {
                public void handleMessage(Message msg) {
                    AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                    // On a reload, failure or missing data leaves the screen showing what was last
                    // printed.
                    if (isReCheck && (!ajaxInfo.IsSuccess || ajaxInfo.Obj == null)) {
                        setFocus(rePrintEdit);
                        return;
                    }
                    if (ajaxInfo.IsSuccess) {
                        try {
                            if (!StringUtil.isEmpty(ajaxInfo.Message) && !isReCheck) {
                                DialogJst.showError(mBaseActivity, ajaxInfo.Message, 1);
                            }
                            // _GroupWave and _CheckoutOrder are nulled first, so parseGroupWave
                            // builds a fresh model with the wave_id from the response instead of
                            // merging into the previous wave.
                            if (ajaxInfo.Obj != null) {
                                _GroupWave = null;
                                _CheckoutOrder = null;
                                renderGroup((JSONObject) ajaxInfo.Obj);
                                showCheckOrderQty();
                                //开始验货
                                if (_GroupWave.ios.size() > 0) {
                                    //只有一个抽屉，自动发起查询
                                    if (isCheckSku()) {
                                        if (_GroupWave.localBinMap != null && _GroupWave.localBinMap.size() == 1) {
                                            for (int id : _GroupWave.localBinMap.keySet()) {
                                                mEtGroupCupNum.setText(String.valueOf(id + 1));
                                                break;
                                            }
                                            cupNumKeyPress();
                                        } else {
                                            mEtGroupCupNum.setText("");
                                            setFocus(mEtGroupCupNum);
                                        }
                                    } else if (_CheckoutBySkusn) {
                                        setFocus(skuIdEdit);
                                    } else {
                                        setFocus(groupQtyEdit, true);
                                    }
                                } else { //批次号没有数据
                                    // A wave with no orders clears the field so another id can be
                                    // scanned.
                                    setFocusAndSetText(groupWaveIdEdit, "");
                                }
                            } else { //ajaxInfo.Obj为NULL
                                setErrorInfo("获取数据为空值");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            setErrorInfo(e.getMessage());
                        }
                    } else {
                        DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
                    }
                }
            });
        } catch (Exception e) {
            // Catches only exceptions thrown while sending the request; exceptions inside the
            // callback are handled in its own try block.
            setErrorInfo(e.getMessage());
        }
    }

    /**
     * 双重判断 抽屉号是否正确
     */
    private void cupNumKeyPress() {
        // Validates the 1-based drawer number, selects bin n-1, shows that bin's first order, and
        // moves focus to the SKU scan. It expects a loaded _GroupWave. Example: input "2" is
        // accepted only when localBinMap has key 1.
        String cupId = StringUtil.formatInput(mEtGroupCupNum.getText().toString());
        if (StringUtil.isEmpty(cupId)) {
            showToast("柜号不能为空");
            return;
        }
        int bindId;
        try {
            bindId = Integer.parseInt(cupId);
        } catch (Throwable e) {
            e.printStackTrace();
            showToast("请输入正确柜号");
            return;
        }
        if (_GroupWave.localBinMap == null || _GroupWave.localBinMap.size() == 0) {
            showToast("批次柜号信息异常");
            return;
        }
        // Rejected numbers clear the field so the operator can retype.
        if (!_GroupWave.localBinMap.containsKey(bindId - 1)) {
            mEtGroupCupNum.setText("");
            showToast("请输入正确柜号");
            return;
        }
        mCurrentBinId = bindId - 1;
        showSkuInfoText();
        setFocus(mEtScanSkuCheck);
    }

    private void skuCheckKeyPress() {
        // Marks one SKU of the selected drawer's first order as scanned. When every SKU is marked,
        // focus moves to the quantity field. Repeat scans of the same SKU only set true again, so
        // per-SKU counts are not tracked.
        String skuId = Utility.formatSkuId(mEtScanSkuCheck);

        if (StringUtil.isEmpty(skuId)) {
            showToast("商品编码不能为空");
            return;
        }

        if (_GroupWave.localBinMap == null || _GroupWave.localBinMap.size() == 0) {
            showToast("批次柜号信息异常");
            return;
        }

        // Before a drawer is chosen, mCurrentBinId is -1 and the list is empty, so this message is
        // shown.
        if (CommonUtil.isEmptyList(_GroupWave.localBinMap.get(mCurrentBinId))
                || _GroupWave.localBinMap.get(mCurrentBinId).get(0).localItemsSku == null) {
            showToast("批次柜号信息异常");
            return;
        }

        // A scanned product barcode (sku_code) is swapped for the item's sku_id, because
        // localItemsSku is keyed by sku_id. A SKU that comes from the chooser is already an
        // sku_id.
        if (!isChooseSkuCode) {
            for (int i = 0; i < _GroupWave.localBinMap.get(mCurrentBinId).get(0).Items.size(); i++) {
                CheckoutOrderItemModel item = _GroupWave.localBinMap.get(mCurrentBinId).get(0).Items.get(i);
                if (TextUtils.equals(item.sku_code, skuId)) {
                    //扫描的是商品条码，换成sku_id
                    mEtScanSkuCheck.setText(item.sku_id);
                    skuId = Utility.formatSkuId(mEtScanSkuCheck);
                    break;
                }
            }
        } else {
            isChooseSkuCode = false;
        }
        // The map is the one built in parseGroupWave with every SKU set to false, so marks stay
        // with the order object until the wave is parsed again.
        NeatKeyMap<String, Boolean> skuIds = _GroupWave.localBinMap.get(mCurrentBinId).get(0).localItemsSku;
        if (!skuIds.containsKey(skuId)) {
            setFocusAndSetTextNoDelay(mEtScanSkuCheck, "");
            showToast("订单中未包含该商品");
            return;
        } else {
            skuIds.put(skuId, true);
        }
        setFocusAndSetTextNoDelay(mEtScanSkuCheck, "");
        showSkuInfoText();

        // Example: items A and B. Scanning A gives {A:true, B:false} and focus stays. Scanning B
        // makes every value true and clears and focuses the quantity field.
        boolean canCheck = true;
        Set<String> keys = skuIds.keySet();
        for (String key : keys) {
            if (!skuIds.get(key)) {
                canCheck = false;
                break;
            }
        }
        if (canCheck) {
            setFocusAndSetTextNoDelay(groupQtyEdit, "");
        }
    }

    /**
     * Bulk path. It checks the count, asks the server which orders to confirm, then prints and
     * confirms them. Example: with ten orders in the wave, input 12 is refused, while input 4 is
     * sent as qty "4".
     */
    protected void qtyKeyPress() {
        String input = StringUtil.formatInput(groupQtyEdit.getText().toString());

        if (StringUtil.isEmpty(input)) {
            showToast("数量不能为空！");
            return;
        }
        //验证数量是否为1至1亿，否则提示数量不正确
        if (!StringUtil.isPositiveIntegerNoZero(input)) {
            showToast("数量必须大于0小于1亿！");
            return;
        }

        if (_GroupWave == null) {
            showToast("未扫描批次号");
            return;
        }
        // An empty string is sent when no company is chosen. waveEnterPress sends _CheckLcid as it
        // is.
        String lcId = "";
        if (!StringUtil.isEmpty(_CheckLcid)) {
            lcId = _CheckLcid;
        }

        int inputQty = Integer.parseInt(input);
        // In drawer mode the cap is the number of orders in the selected bin. The cap is skipped
        // when localBinMap is null or the bin has no list.
        if (isCheckSku()) {
            if (_GroupWave.localBinMap != null) {
                if (_GroupWave.localBinMap.get(mCurrentBinId) != null &&
                        inputQty > _GroupWave.localBinMap.get(mCurrentBinId).size()) {
                    showToast("数量超过该柜中订单数");
                    return;
                }
            }
        } else if (inputQty > _GroupWave.ios.size()) {
            showToast("数量超过该批次订单数");
            return;
        }
        List<Object> dataList = new ArrayList<Object>();
        JSONObject json = new JSONObject();
        json.put("wave_id", _GroupWave.wave_id);
        json.put("lc_id", lcId);
        json.put("is_pda_pick_seed", isCheckSku());
        if (isCheckSku()) {
            json.put("bin_id", mCurrentBinId);
        }
        json.put("qty", input);
        dataList.add(json.toJSONString());

        try {
            post("/app/wms/outcheck/CheckoutGroup.aspx", "FindGroupOrdersJson", dataList, new Handler() {
                public void handleMessage(Message msg) {
                    AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                    if (!ajaxInfo.IsSuccess) {
                        setFocusAndSetText(groupQtyEdit, "");
                        DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
                        return;
                    }
                    try {
                        // The returned array replaces ios and localBinMap but keeps the wave_id,
                        // remark and counts from the earlier load. groupPrintConfirm then treats
                        // every returned order as part of the batch.
                        parseGroupWave((JSONArray) ajaxInfo.Obj);
                        renderGroupIos();
                        groupPrintConfirm();
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        setErrorInfo(e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            setErrorInfo(e.getMessage());
        }
    }

    /**
     * skuIdEdit enter event
     */
    private void skuIdKeyPress() {
        // Per-item path, used mainly in serial mode. Without a wave, the scan locates one through
        // loadWaveBySkusn. With a wave, it picks or keeps the current order, finds the matching
        // item, records serials, and counts one unit.
        String barcode = StringUtil.formatInput(skuIdEdit.getText().toString());

        if (StringUtil.isEmpty(barcode)) {
            DialogJst.showError(mBaseActivity, "商品编码不能为空", 1);
            return;
        }

        if (_GroupWave == null) {
            // Loading a wave from a scan is allowed only for codes isSkuSN accepts or when
            // GetSeriesNumberSku is on.
            if (!isSkuSN(barcode, null) && !_WMSSetting.GetSeriesNumberSku) {
                DialogJst.showError(mBaseActivity, "批次信息未找到", 2);
                setFocusAndSetText(skuIdEdit, "");
                return;
            }
            loadWaveBySkusn(barcode);
        } else {
            // The literal completion marker text is ignored like an empty scan.
            if (StringUtil.isEmpty(barcode) || barcode.equals("--验货完成--")) {
                return;
            }
            // For a scan that mSkuInfo does not report as a serial, its SkuId replaces the raw
            // barcode so the later comparisons use the sku id.
            if (!mSkuInfo.isSkuSn()) {
                barcode = mSkuInfo.SkuId;
                skuIdEdit.setText(barcode);
            }

            // The current order is kept across scans and chosen only when none is active. Scans
            // must therefore belong to it until showFinishAndPrint clears it.
            if (_CheckoutOrder == null) {
                _CheckoutOrder = findOrder(barcode);
                rePrintBtn.setVisibility(View.GONE);
            }
            if (_CheckoutOrder == null) {
                // With GetSeriesNumberSku on, the server is asked to resolve the code as a serial
                // instead of failing immediately.
                if (_WMSSetting.GetSeriesNumberSku) {
                    getSn(barcode);
                } else {
                    DialogJst.showError(mBaseActivity, "未找到需要验货的订单", 2);
                    setFocusAndSetText(skuIdEdit, "");
                }

                return;
            }
            showOrderInfo();
            showSkuInfoText();
            showGift();
            CheckoutOrderItemModel item = findItem(_CheckoutOrder, barcode, false);

            // Fallback for serial mapping. The order's Skusns map can turn the barcode into a sku
            // id. An unchanged result means no local mapping, so getSn asks the server.
            if (null == item && _WMSSetting.GetSeriesNumberSku) {
                String skuid = findSeedSkuId(barcode);
                if (barcode.equals(skuid)) {
                    getSn(barcode);
                    return;
                }
                item = findItemSn(_CheckoutOrder, skuid);
            }
            if (null == item) {
                setErrorInfo("订单[" + _CheckoutOrder.o_id + "]中未包含该商品");
                setFocusAndSetText(skuIdEdit, "");
                return;
            }

            //根据不同的验货模式，处理输入及过程
            if (_CheckoutBySkusn) {
                // A serial already recorded on any item of this order is refused. Only barcodes
                // that contain num_sku_id and are exactly NumSkuSNLength characters longer are
                // stored. Example: num_sku_id "1234" and length 6 accept a 10-character code.
                if (!verifySkuSn(barcode)) {
                    setErrorInfo("该唯一码已扫描");
                    setFocusAndSetText(skuIdEdit, "");
                    return;
                }
                if (null == item.sku_sn) {
                    item.sku_sn = new ArrayList<String>();
                }
                if (!StringUtil.isEmpty(item.num_sku_id)
                        && barcode.contains(item.num_sku_id)
                        && barcode.length() == item.num_sku_id.length() + _WMSSetting.NumSkuSNLength) {
                    item.sku_sn.add(barcode);
                }

                checkout(item, 1);
            } else if (_CheckQty) {
                if (item.left_qty == 1) {
                    checkout(item, 1);
                } else {
                    showCheckOrderQty();
                    setFocusAndSetText(skuIdEdit, "");
                }
            } else {
                checkout(item, 1);
            }
        }
    }

    /**
     * Finds the wave from a scanned item. The request sends lc id then the code, positionally.
     * When a wave comes back, skuIdKeyPress runs again on the same text and now takes the wave
     * branch.
     */
    protected void loadWaveBySkusn(final String skuid) {
        List<Object> dataList = new ArrayList<Object>();
        dataList.add(_CheckLcid);
        dataList.add(skuid);

        try {
            post("/app/wms/outcheck/CheckoutGroup.aspx", "GetGroupWaveBySkusn", dataList, new Handler() {
                public void handleMessage(Message msg) {
                    try {
                        AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                        if (ajaxInfo.IsSuccess) {
                            if (ajaxInfo.Obj == null) {
                                setErrorInfo("805接口返回参数错误,请重新扫描或检查网络");
                                return;
                            }
                            JSONObject data = (JSONObject) ajaxInfo.Obj;
                            parseGroupWave(data);

                            // An empty result resets _GroupWave to null, so the next scan starts a
                            // new wave lookup instead of using an empty model.
                            if (_GroupWave == null || _GroupWave.ios.size() == 0) {
                                if (!StringUtil.isEmpty(ajaxInfo.Message)) {
                                    DialogJst.showError(mBaseActivity, ajaxInfo.Message, 1);
                                } else {
                                    DialogJst.showError(mBaseActivity, "未找到批次", 1);
                                }
                                _GroupWave = null;
                                setFocusAndSetText(skuIdEdit, "");
                                return;
                            }

                            if (!StringUtil.isEmpty(ajaxInfo.Message)) {
                                DialogJst.showError(mBaseActivity, ajaxInfo.Message, 1);
                            }
                            renderGroupIos();
                            showCheckOrderQty();
                            skuIdKeyPress();
                        } else {
                            setFocusAndSetText(skuIdEdit, "");
                            DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
                        }
                    } catch (Exception e) {
                        setErrorInfo(e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            setErrorInfo(e.getMessage());
            setFocusAndSetText(skuIdEdit, "");
        }
    }

    private void showOrderInfo() {
        if (_CheckoutOrder != null) {
            String orderStr = "订单号：" + String.valueOf(_CheckoutOrder.o_id);
            groupWaveInfoText.setText(orderStr);
        }
    }

    /**
     * Returns false when the serial is already in any item's sku_sn list of the current order.
     * Only that order is searched, and _CheckoutOrder must be set.
     */
    protected boolean verifySkuSn(final String skuid) {
        for (CheckoutOrderItemModel is : _CheckoutOrder.Items) {

            if (is.sku_sn != null) {
                if (is.sku_sn.contains(skuid)) {
                    return false;
                }
            }
        }
        return true;
    }

    private void checkout(CheckoutOrderItemModel item, int qty) {
        // The over-quantity check applies only when qty is above 1. Every caller here passes 1, so
        // those calls go straight to renderItem.
        if (qty > 1) {
            if (qty > item.left_qty) {
                setErrorInfo("该商品验货数量大于订单的商品数");
                setFocusAndSetText(groupQtyEdit, "");
                return;
            }
        }

        renderItem(item, qty);
    }

    /**
     * Finished means every item and gift has left_qty of zero or less. A null Items list counts as
     * unfinished, and a null Gifts list counts as done.
     */
    private boolean checkFinish() {
        List<CheckoutOrderItemModel> list = _CheckoutOrder.Items;
        if (list == null) return false;
        for (CheckoutOrderItemModel is : list) {
            if (is.left_qty > 0) {
                return false;
            }
        }

        list = _CheckoutOrder.Gifts;
        if (list != null) {
            for (CheckoutOrderItemModel is : list) {
                if (is.left_qty > 0) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Counts qty units on the item. When the whole order is done, it posts GroupCheckout with the
     * wave id, io id and serial map. Otherwise it prompts for the next scan.
     */
    protected void renderItem(final CheckoutOrderItemModel item, int qty) {
        item.checked_qty += qty;
        item.left_qty -= qty;
        showSkuInfoText();

        if (checkFinish()) {
            // mCurrentIos takes the whole wave, so a later reprint covers every order in it, not
            // just this one.
            mCurrentIos = _GroupWave.ios;
            List<Object> dataList = new ArrayList<Object>();
            // Inserting at index 0 of an empty list is the same as appending. The server reads the
            // three values positionally: wave, order, serials.
            dataList.add(0, _GroupWave.wave_id);
            dataList.add(_CheckoutOrder.io_id);
            JSONObject skusns = buildSkusnData();
            dataList.add(skusns.toJSONString());

            try {
                post("/app/wms/outcheck/CheckoutGroup.aspx", "GroupCheckout", dataList, new Handler() {
                    public void handleMessage(Message msg) {
                        try {
                            AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;

                            if (ajaxInfo.IsSuccess) {
                                playEnd();
                                JSONObject joRt = (JSONObject) ajaxInfo.Obj;

                                String status = StringUtil.getString(joRt, "status", "");
                                // A "delete" reply marks the order and looks for another open
                                // order with the same sku_id. findOrder skips non-WaitConfirm
                                // orders, so the deleted one is passed over. An error dialog
                                // appears only when the reply has an "error" key.
                                if (status.equalsIgnoreCase("delete")) {
                                    _CheckoutOrder.status = "delete";
                                    _CheckoutOrder = findOrder(item.sku_id);
                                    if (joRt.containsKey("error")) {
                                        if (_CheckoutOrder == null) {
                                            DialogJst.showError(mBaseActivity, "未找到需要验货的订单", 2);
                                        } else {
                                            DialogJst.showError(mBaseActivity,
                                                    StringUtil.getString(joRt, "error", ""), 2);
                                        }
                                        setFocusAndSetText(skuIdEdit, "");
                                    }

                                    return;
                                }

                                showGift();
                                showFinishAndPrint();

                                boolean isFinished = StringUtil.getBooleanValue(joRt, "is_finished",
                                        false);

                                // is_finished from the server ends the wave and clears the screen
                                // for the next one.
                                if (isFinished) {
                                    DialogJst.showError(mBaseActivity, "批次结束", 1);
                                    groupReset();
                                }
                            } else {
                                setFocusAndSetText(skuIdEdit, "");
                                DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
                            }
                        } catch (Exception e) {
                            setErrorInfo(e.getMessage());
                        }
                    }
                });
            } catch (Exception e) {
                setErrorInfo(e.getMessage());
            }
        } else {
            playEnd();
            // The prompt switches to gifts when this item is complete and only gifts remain open,
            // or when the scanned item is itself a gift.
            if ((item.left_qty == 0 && checkoutGifts()) || item.is_gift) {
                showToast("请扫描赠品!");
                showGift();
            } else {
                showToast("请继续扫描下一件!");
            }

            setFocusAndSetText(skuIdEdit, "");
        }
    }

    /**
     * True only when no regular item has units left and at least one gift still has some. Example:
     * all items at 0 and one gift at 1 give true; an item at 1 gives false at once.
     */
    private boolean checkoutGifts() {
        List<CheckoutOrderItemModel> list = _CheckoutOrder.Items;
        if (list != null) {
            for (CheckoutOrderItemModel is : list) {
                if (is.left_qty > 0) {
                    return false;
                }
            }
        }

        list = _CheckoutOrder.Gifts;
        if (list != null) {
            for (CheckoutOrderItemModel is : list) {
                if (is.left_qty > 0) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Maps each recorded serial to its item's sku_id, for example {"SN01":"SKU-A"}. Map keys
     * collapse a serial that appears on two items.
     */
    protected JSONObject buildSkusnData() {
        JSONObject data = new JSONObject();

        for (CheckoutOrderItemModel is : _CheckoutOrder.Items) {
            if (is.sku_sn != null && is.sku_sn.size() > 0) {
                for (String string : is.sku_sn) {
                    data.put(string, is.sku_id);
                }
            }
        }
        return data;
    }

    /**
     * Recomputes left_qty as qty minus checked_qty for each item; gifts and regular items use the
     * same formula.
     */
    protected void showQtyInfo() {
        if (_CheckoutOrder != null && _CheckoutOrder.Items != null) {
            for (CheckoutOrderItemModel item : _CheckoutOrder.Items) {
                if (!item.is_gift) {
                    item.left_qty = item.qty - item.checked_qty;
                } else {
                    item.left_qty = item.qty - item.checked_qty;
                }
            }
        }
    }

    /**
     * Gift lines are concatenated with no separator, and a gift with left_qty 0 gets the checked
     * mark. With a null Gifts list the text is left untouched, and an empty list hides it.
     */
    protected void showGift() {
        if (_CheckoutOrder != null && _CheckoutOrder.Gifts != null) {
            String gifts = "";
            for (CheckoutOrderItemModel gift : _CheckoutOrder.Gifts) {
                if (gift.left_qty == 0) {
                    gifts += "赠品:" + gift.sku_id + "*" + String.valueOf(gift.qty) + " (已验货)";
                } else {
                    gifts += "赠品:" + gift.sku_id + "*" + String.valueOf(gift.qty);
                }
            }

            if (!StringUtil.isEmpty(gifts)) {
                giftListText.setVisibility(View.VISIBLE);
                giftListText.setText(gifts);
            } else {
                giftListText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Prints this single order, then clears _CheckoutOrder so the next scan picks a new order.
     * left_count is decremented locally, without reloading. Example: 5 becomes 4.
     */
    protected void showFinishAndPrint() {
        DialogJst.showError(mBaseActivity, "订单" + _CheckoutOrder.o_id + "验货结束，正在打印", 1);

        final long ioid = _CheckoutOrder.io_id;
        List<String> printIos = new ArrayList<String>();
        printIos.add(String.valueOf(ioid));

        printAndOutBtn.setVisibility(View.GONE);
        rePrintBtn.setVisibility(View.VISIBLE);

        // 打印-------------------------------------------------------------
        printExpress(printIos);

        _CheckoutOrder = null;

        _GroupWave.left_count--;

        showCheckOrderQty();
        if (_CheckoutBySkusn) {
            setFocusAndSetText(skuIdEdit, "");
        }
    }

    /**
     * Shows "company:count" using the first order's lc_name and binds the print buttons. Its print
     * click does not reveal the reprint row, unlike the one bound in renderGroupIos.
     */
    protected void FindGroupOrders(int waveId, String lcId, int qty) {
        if (_GroupWave == null)
            return;

        List<CheckoutOrderModel> ios = _GroupWave.ios;
        if (ios.size() > 0) {
            String groupInfo = ios.get(0).lc_name + ":"
                    + ios.size() + "单";
            groupWaveInfoText.setText(groupInfo);

            printAndOutBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Printing needs at least one printer in the print list; otherwise the printer
                    // setup screen is shown.
                    if (WMSHttpUtil.getPrintUtil().GetPrintList().size() == 0) {
                        showSetPrint();
                        return;
                    }
                    groupPrintConfirm();
                }
            });

            rePrintBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    GroupAddPrintByLc();
                }
            });
        } else {
            setErrorInfo("未找到任何单据");
        }
    }

    /**
     * Reprints after the last tracking number that printed. The __PRINT_ALL__ marker, or an empty
     * field after confirmation, reprints everything in mCurrentIos. mCurrentIos must already have
     * been set by groupPrintConfirm or renderItem.
     */
    protected void lastLIdKeyPress() {
        if (mCurrentIos == null) {
            showToast("打印信息异常");
            return;
        }

        String lid = StringUtil.formatInput(rePrintEdit.getText().toString());
        if (!StringUtil.isEmpty(lid)) {// 有扫描内容

            if (lid.equals("__PRINT_ALL__")) {
                printNextOrders(null);
            } else {
                printNextOrders(lid);
            }
        } else {
            DialogJst.sendConfrimMessage(mBaseActivity,
                    "没有输入已打印的最后一个快递单号，请确认需要重新打印全部订单",
                    new Handler() {
                        public void handleMessage(Message msg) {
                            printNextOrders(null);
                        }
                    });
        }
    }

    /**
     * Binds the print button for a counted batch. After confirming, it swaps to the reprint button
     * and shows the reprint row. The reprint button resends every order in mCurrentIos.
     */
    private void renderGroupIos() {
        printAndOutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (WMSHttpUtil.getPrintUtil().GetPrintList().size() == 0) {
                    showSetPrint();
                    return;
                }
                groupPrintConfirm();
                printAndOutBtn.setVisibility(View.GONE);
                rePrintBtn.setVisibility(View.VISIBLE);

                checkPrintLayout.setVisibility(View.VISIBLE);
                setFocus(rePrintEdit);
            }
        });

        rePrintBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GroupAddPrintByLc();
            }
        });
    }

    /**
     * 补打快递单
     */
    private void GroupAddPrintByLc() {
        // After confirmation, collects the io_id of every order in mCurrentIos and prints them
        // with _PrintName set to the supplementary label, which only this method assigns.
        DialogJst.sendConfrimMessage(mBaseActivity, "请确认需要补打快递单？", new Handler() {
            public void handleMessage(Message msg) {
                List<String> printIos = new ArrayList<String>();

                if (mCurrentIos == null) {
                    setErrorInfo("批次信息为空，请稍候重试");
                    return;
                }
                List<CheckoutOrderModel> mLocalIos = mCurrentIos;
                for (int i = 0; i < mLocalIos.size(); i++) {
                    printIos.add(String.valueOf(mLocalIos.get(i).io_id));
                }

                if (printIos.size() > 0) {
                    _PrintName = "发货+组团补打";
                    try {
                        printExpress(printIos);
                    } catch (Exception e) {
                        setErrorInfo(e.getMessage());
                    }
                } else {
                    setErrorInfo("没有任何订单需要打印");
                }
            }
        });
    }

    /**
     * Sends the wave id and the comma-joined io ids, for example "101,102", to LoadNoWaitConfirm.
     * A "T:" reply prints and then confirms. An "F:" reply shows the text after the prefix. Any
     * other reply is ignored.
     */
    private void groupPrintConfirm() {
        final List<String> ioids = new ArrayList<String>();
        List<CheckoutOrderModel> ios = _GroupWave.ios;
        // The printed set is remembered for reprints before the request is sent.
        mCurrentIos = ios;
        if (ios != null && ios.size() > 0)
            for (int i = 0; i < ios.size(); i++)
                ioids.add(String.valueOf(ios.get(i).io_id));

        if (ioids.size() == 0) {
            setErrorInfo("未找到任何需要打印的订单");
            return;
        }

        List<Object> dataList = new ArrayList<Object>();
        dataList.add(_GroupWave.wave_id);
        dataList.add(StringUtil.listToString(ioids, ","));
        try {
            postString("/app/wms/outcheck/CheckoutGroup.aspx", "LoadNoWaitConfirm", dataList, new Handler() {
                public void handleMessage(Message msg) {
                    try {
                        AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                        String resTag = ajaxInfo.Obj.toString();

                        if (resTag.startsWith("T:")) {// 可验货
                            // Printing is started before the confirm request, so labels come out
                            // even if groupConfirmIos later reports an error.
                            printExpress(ioids);
                            groupConfirmIos(ioids);
                        } else if (resTag.startsWith("F:")) {
                            setErrorInfo(resTag.substring(2));
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        setErrorInfo(e.getMessage());
                    }
                }

            });
        } catch (Exception e) {
            setErrorInfo(e.getMessage());
        }
    }

    /**
     * 组团确认
     *
     * @param ioids
     */
    private void groupConfirmIos(List<String> ioids) {
        // Bulk GroupCheckout. The third argument is null here, where renderItem sends a serial
        // map. The reply arrives as a Bundle with IsSuccess, errorMsg and returnValue keys.
        List<Object> dataList = new ArrayList<Object>();
        dataList.add(_GroupWave.wave_id);
        dataList.add(StringUtil.listToString(ioids, ","));
        dataList.add(null);
        try {
            CommonRequest.getCommonRequest("/app/wms/outcheck/CheckoutGroup.aspx", "GroupCheckout", dataList, this, new Handler() {
                public void handleMessage(Message msg) {
                    Bundle bundle = msg.getData();
                    try {
                        if (!bundle.getBoolean("IsSuccess")) {
                            DialogJst.showError(mBaseActivity, bundle.getString("errorMsg"), 3);
                        } else {
                            // Produced-batch details are shown only when the reply has a
                            // returnValue and EnableProducedBatch is on.
                            if (!StringUtil.isEmpty(bundle.getString("returnValue")) && _WMSSetting.EnableProducedBatch) {
                                batch_info_txt.setVisibility(View.VISIBLE);
                                showProductInfo(bundle.getString("returnValue"));
                            } else {
                                batch_info_txt.setVisibility(View.GONE);
                            }

                            printAndOutBtn.setVisibility(View.GONE);
                            rePrintBtn.setVisibility(View.VISIBLE);

                            checkPrintLayout.setVisibility(View.VISIBLE);
                            // In drawer mode, the drawer state is reset and the wave reloaded as a
                            // recheck, so the remaining bins come back. Otherwise focus goes to
                            // the reprint edit.
                            if (isCheckSku()) {
                                resetSkuCheck();
                                waveEnterPress(true);
                            } else {
                                setFocus(rePrintEdit);
                            }
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        setErrorInfo(e.getMessage());
                    }
                }

            });
        } catch (Exception e) {
            setErrorInfo(e.getMessage());
            // If the request cannot be sent, the reprint row is still shown so the printed labels
            // can be redone.
            checkPrintLayout.setVisibility(View.VISIBLE);
            setFocus(rePrintEdit);
        }
    }

    /**
     * Parses the string, takes its nested "returnValue" object, and expects each value there to be
     * an object of key-value pairs. Example: {"returnValue":{"o":{"A":"B1"}}} renders as "A:B1"
     * followed by the line and group separators.
     */
    private void showProductInfo(String name) {
        JSONObject joRt = JSONObject.parseObject(name);

        joRt = StringUtil.getJSONObject(joRt, "returnValue", null);
        String text = "";
        if (joRt != null) {
            for (Iterator<Map.Entry<String, Object>> entries = joRt.entrySet().iterator(); entries.hasNext(); ) {
                JSONObject data = (JSONObject) entries.next().getValue();
                for (Map.Entry<String, Object> sku : data.entrySet()) {
                    text = text + sku.getKey() + ":" + sku.getValue();
                    text += "\n\r";
                }
                text += "\n\r\n\n";
            }
            batch_info_txt.setTypeface(null, Typeface.BOLD);
            batch_info_txt.setText(text);
        } else {
            batch_info_txt.setText("");
        }
    }

    /**
     * 解析数据并呈现数据
     */
    private void renderGroup(JSONObject data) {
        // Parses the wave, then updates the display. A positive wave_id is written back into the
        // field, so a carrier code is replaced by the numeric wave id.
        if (data == null)
            return;
        parseGroupWave(data);

        if (_GroupWave.wave_id > 0 && groupWaveIdEdit != null)
            groupWaveIdEdit.setText(String.valueOf(_GroupWave.wave_id));

        if (!StringUtil.isEmpty(_GroupWave.remark)) {
            waveRemarkTxt.setVisibility(View.VISIBLE);
            waveRemarkTxt.setText(_GroupWave.remark);
        } else {
            waveRemarkTxt.setVisibility(View.GONE);
        }

        showSkuInfoText();

        showCheckOrderQty();
    }

    /**
     * 显示sku信息
     */
    private void showSkuInfoText() {
        // Displays the current order or, with none, the selected bin's first order (drawer mode)
        // or the wave's first order. Items are joined with <br>. Scanned SKUs are coloured in
        // drawer mode, and serial mode appends the checked count, for example "A x 2 (1)". It
        // needs _GroupWave when no order is current.
        CheckoutOrderModel io = _CheckoutOrder;
        if (io == null) {
            if (isCheckSku()) {
                if (_GroupWave.localBinMap == null || CommonUtil.isEmptyList(_GroupWave.localBinMap.get(mCurrentBinId))) {
                    io = null;
                } else {
                    io = _GroupWave.localBinMap.get(mCurrentBinId).get(0);
                }
            } else {
                if (CommonUtil.isEmptyList(_GroupWave.ios)) {
                    io = null;
                } else {
                    io = _GroupWave.ios.get(0);
                }
            }
        }

        StringBuilder text = new StringBuilder();
        if (io != null) {
            for (CheckoutOrderItemModel item : io.Items) {
                if (text.length() > 0) {
                    text.append("<br>");
                }
                if (isCheckSku() && io.localItemsSku != null && io.localItemsSku.get(item.sku_id)) {
                    text.append("<font color='#0c9af8'>");
                }
                text.append(item.sku_id).append(" x ").append(String.valueOf(item.qty));
                if (_CheckoutBySkusn)
                    text.append(" (" + item.checked_qty + ")");
                if (isCheckSku() && io.localItemsSku != null && io.localItemsSku.get(item.sku_id)) {
                    text.append("</font>");
                }
            }
        }
        groupSkuText.setText(Html.fromHtml(text.toString()));
    }

    /**
     * 设置组团状态
     */
    private void showCheckOrderQty() {
        // Reads _GroupWave directly, so callers must have loaded a wave.
        totalQtyText.setText(String
                .valueOf(_GroupWave.total_order_count));
        leftQtyText.setText(String.valueOf(_GroupWave.left_count));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == 100) {
                // The chooser returns an index into _Lcs, which getLogisicsCompany built with the
                // auto-match entry at 0.
                int index = StringUtil.toInt(data.getStringExtra("index"));
                JSONObject lc = _Lcs.getJSONObject(index);
                _CheckLcid = lc.getString("id");
                expressText.setText("当前：" + lc.getString("text"));
            } else if (requestCode == 105) {
                String skuId = data.getStringExtra("skuid");
                isChooseSkuCode = true;
                if (!StringUtil.isEmpty(skuId)) {
                    skuIdEdit.setText(skuId);
                    skuIdKeyPress();
                }
            } else if (requestCode == 110) {
                // Request 110 feeds the chosen sku id back into skuCheckKeyPress, which consumes
                // and clears the flag.
                isChooseSkuCode = true;
                if (!StringUtil.isEmpty(data.getStringExtra("skuid"))) {
                    mEtScanSkuCheck.setText(data.getStringExtra("skuid"));
                    skuCheckKeyPress();
                }
            }
        }
    }

    /**
     * get Logisics Company list
     *
     * @return JSONArray
     */
    protected JSONArray getLogisicsCompany() {
        // Builds the picker menu. Index 0 is the auto-match entry with id "lc_AUTO"; each bound
        // company follows with its map key as id, its map value as text, and index from 1 in
        // key-iteration order. With no companies it shows an error and returns an empty array.
        JSONArray menu = new JSONArray();
        Map lcs = _LogisticsCompanys;

        if (lcs == null || lcs.keySet() == null || lcs.keySet().size() == 0) {
            setErrorInfo("未绑定快递公司.请先到ERP->设置->物流(快递)公司及打印模版 绑定快递,然后退出APP");
        } else {
            Set<String> companys = lcs.keySet();

            JSONObject lc = new JSONObject();
            lc.put("text", "- 自动匹配 -");
            lc.put("id", "lc_AUTO");
            lc.put("index", 0);
            menu.add(lc);

            int i = 1;
            for (String company : companys) {
                lc = new JSONObject();
                lc.put("text", _LogisticsCompanys.get(company));
                lc.put("id", company);
                lc.put("index", i);
                menu.add(lc);
                i++;
            }
        }

        return menu;
    }

    /*
     * load event
     */
    View.OnClickListener btnClick = new View.OnClickListener() {
        // Dispatches the shared listener. The express button opens the company picker as request
        // 100, the stop button ends the wave, and the restart button starts a new one.
        public void onClick(View view) {
            if (view == expressBtn) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("title", "选择快递");
                bundle.putString("menuJson", _Lcs.toJSONString());
                intent.setClass(ErpCheckoutTuanBatchActivity.this, ErpResultListActivity.class);
                intent.putExtras(bundle);

                startActivityForResult(intent, 100);
                overridePendingTransition(R.anim.anim_from_right,
                        R.anim.anim_to_left);
            } else if (view == stopBtn) {
                finishGroup();
            } else if (view == reStartBtn) {
                groupNew();
            }
        }
    };

    /**
     * After confirmation, posts FinishGroup with the wave id and clears the screen on success.
     * Without a loaded wave it only shows an error.
     */
    protected void finishGroup() {
        if (_GroupWave != null) {
            DialogJst.sendConfrimMessage(mBaseActivity, "请确认需要当前验货的批次",
                    new Handler() {
                        public void handleMessage(Message msg) {
                            List<Object> dataList = new ArrayList<Object>();
                            dataList.add(_GroupWave.wave_id);
                            postString("/app/wms/outcheck/CheckoutGroup.aspx", "FinishGroup", dataList,
                                    new Handler() {
                                        public void handleMessage(Message msg) {
                                            AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                                            if (ajaxInfo.IsSuccess) {
                                                groupReset();
                                            } else {
                                                DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
                                            }
                                        }
                                    });

                        }
                    });
        } else {
            setErrorInfo("没有正在验货的组团批次");
        }
    }

    /**
     * Clears the wave, order, bin and displayed fields, then resets focus and drawer-row
     * visibility from the current switch state. _CheckLcid and mCurrentIos are left as they are,
     * so the company choice and the reprint list survive.
     */
    protected void groupReset() {
        _CheckoutOrder = null;
        _GroupWave = null;
        _WaveId = 0;
        mCurrentBinId = -1;
        if (groupQtyEdit != null)
            groupQtyEdit.setText("");
        if (leftQtyText != null)
            leftQtyText.setText("");
        if (totalQtyText != null)
            totalQtyText.setText("");
        if (groupWaveIdEdit != null)
            groupWaveIdEdit.setText("");
        if (groupSkuText != null)
            groupSkuText.setText("");
        if (groupWaveInfoText != null)
            groupWaveInfoText.setText("");
        if (giftListText != null)
            giftListText.setText("");
        if (_CheckoutBySkusn) {
            setFocus(skuIdEdit);
        } else {
            setFocus(groupWaveIdEdit);
        }

        if (isCanCheckSku && !_CheckoutBySkusn) {
            mLlSwitchCheckSku.setVisibility(View.VISIBLE);
            if (mSp.getBoolean("checkout_tuan_sku_switch")) {
                mRlGroupCupNum.setVisibility(View.VISIBLE);
                mRlScanSkuCheck.setVisibility(View.VISIBLE);
            } else {
                mRlGroupCupNum.setVisibility(View.GONE);
                mRlScanSkuCheck.setVisibility(View.GONE);
            }
        } else {
            mLlSwitchCheckSku.setVisibility(View.GONE);
            mRlGroupCupNum.setVisibility(View.GONE);
            mRlScanSkuCheck.setVisibility(View.GONE);
        }
        mEtGroupCupNum.setText("");
        mEtScanSkuCheck.setText("");
    }

    /**
     * Clears only the drawer inputs and selection and keeps _GroupWave, because waveEnterPress
     * reloads it right after.
     */
    private void resetSkuCheck() {
        mCurrentBinId = -1;
        mEtGroupCupNum.setText("");
        mEtScanSkuCheck.setText("");
        groupQtyEdit.setText("");
    }

    /**
     * Asks for confirmation only when a wave is loaded; otherwise it resets at once.
     */
    protected void groupNew() {
        if (_GroupWave != null) {
            DialogJst.sendConfrimMessage(mBaseActivity, "请确认需要重新开始新的批次",
                    new Handler() {
                        public void handleMessage(Message msg) {
                            groupReset();
                        }
                    });
        } else {
            groupReset();
        }
    }

    /**
     * Chooses orders to reprint. With no lastLid, every order is printed. Otherwise, only orders
     * after the one with that l_id and with the same lc_id are printed. Example: L1(a), L2(a),
     * L3(b), L4(a) with lastLid L2 prints only L4. An unknown l_id prints nothing.
     */
    protected void printNextOrders(String lastLid) {
        boolean doPrint = StringUtil.isEmpty(lastLid);
        List<String> ioids = new ArrayList<String>();
        List<CheckoutOrderModel> tempOds = mCurrentIos;
        String cModelID = "";

        if (!doPrint || !StringUtil.isEmpty(cModelID)) {
            for (CheckoutOrderModel m : tempOds) {
                if (m.l_id.equals(lastLid)) {
                    cModelID = m.lc_id;
                    break;
                }
            }
        }

        // Orders before the matching l_id, and the match itself, are skipped. doPrint turns true
        // only when the loop reaches that l_id.
        for (CheckoutOrderModel m : tempOds) {
            if (doPrint && !StringUtil.isEmpty(cModelID)
                    && cModelID.equals(m.lc_id)) {
                ioids.add(String.valueOf(m.io_id));
                continue;
            }

            if (doPrint && StringUtil.isEmpty(cModelID)) {
                ioids.add(String.valueOf(m.io_id));
                continue;
            }

            if (!StringUtil.isEmpty(lastLid) && lastLid.equals(m.l_id)) {
                doPrint = true;
            }
        }

        if (ioids.size() == 0) {
            setErrorInfo("未找到任何需要打印的订单");
        } else {
            printExpress(ioids);
        }
    }

    // -----------------------skusn----------------------------------

    // find CheckoutOrderModel
    protected CheckoutOrderModel findOrder(final String skuid) {
        // Returns the first WaitConfirm order in the wave with an open item for the scan. A serial
        // scan is kept in _SkuSn and converted with calcScanSkuId first. findItem runs with
        // isLoadCheck so it does not convert again. The final check requires the converted barcode
        // itself to match, so an item matched only through _SkuSn is not enough.
        String barcode = skuid;
        _SkuSn = null;
        if (isSkuSN(barcode, null)) {
            _SkuSn = barcode;
            barcode = calcScanSkuId(barcode);
        }

        if (_GroupWave == null)
            return null;

        List<CheckoutOrderModel> ios = _GroupWave.ios;
        if (ios == null)
            return null;

        CheckoutOrderItemModel skuItem = null;

        for (CheckoutOrderModel io : ios) {
            if (!io.status.equalsIgnoreCase("WaitConfirm"))
                continue;

            skuItem = findItem(io, barcode, true);

            // Items with nothing left are skipped unless _IsPos is set.
            if ((skuItem == null || (skuItem.left_qty <= 0 && !_IsPos))) {
                continue;
            }

            if (barcode.equalsIgnoreCase(skuItem.sku_id) || barcode.equalsIgnoreCase(skuItem.sku_code)
                    || (!StringUtil.isEmpty(skuItem.num_sku_id) && barcode.contains(skuItem.num_sku_id))) {
                return io;
            }
        }

        return null;
    }

    // find CheckoutOrderModel
    protected CheckoutOrderModel findOrderSn(final String skuid, final String sn) {
        // Same search as findOrder. Here skuid is the server-resolved sku id and sn is the
        // original scan, which goes into _SkuSn, and items are matched with findItemSn.
        String barcode = skuid;
        _SkuSn = null;
        if (isSkuSN(barcode, null)) {
            _SkuSn = sn;
            barcode = calcScanSkuId(barcode);
        }

        if (_GroupWave == null)
            return null;

        List<CheckoutOrderModel> ios = _GroupWave.ios;
        if (ios == null)
            return null;

        CheckoutOrderItemModel skuItem = null;

        for (CheckoutOrderModel io : ios) {
            if (!io.status.equalsIgnoreCase("WaitConfirm"))
                continue;

            skuItem = findItemSn(io, barcode);

            if ((skuItem == null || (skuItem.left_qty <= 0 && !_IsPos))) {
                continue;
            }

            if (barcode.equalsIgnoreCase(skuItem.sku_id) || barcode.equalsIgnoreCase(skuItem.sku_code)
                    || (!StringUtil.isEmpty(skuItem.num_sku_id) && barcode.contains(skuItem.num_sku_id))) {
                return io;
            }
        }

        return null;
    }


    // find CheckoutOrderItemModel
    protected CheckoutOrderItemModel findItem(CheckoutOrderModel io, final String skuid, final boolean isLoadCheck) {
        // Search order is regular items, then a _SkuSn fallback over items, then gifts; the first
        // hit wins. Settings decide which rule applies to each item. Non-forced serial items match
        // by id or code. Regular items match by sku_id, sku_code or contained num_sku_id. Forced
        // serial items match only by contained num_sku_id.
        CheckoutOrderItemModel ior = null;
        if (io != null) {
            String barcode = skuid;
            // With isLoadCheck the caller has already converted the serial, so no second
            // conversion is done.
            if (isSkuSN(barcode, null) && !isLoadCheck) {
                _SkuSn = barcode;
                barcode = calcScanSkuId(barcode);
            }

            List<CheckoutOrderItemModel> iltems = new ArrayList<>();
            List<CheckoutOrderItemModel> items = io.Items;
            if (items == null)
                return null;

            for (CheckoutOrderItemModel item : items) {
                if ((item.left_qty <= 0 && !_IsPos))
                    continue;
                // This rule uses IsSeriesNumber and runs only when serial scanning is not forced.
                if (!_WMSSetting.IsForceScanSkuSnByCheckOut) {
                    if (item.IsSeriesNumber && (barcode.equalsIgnoreCase(item.sku_id)
                            || barcode.equalsIgnoreCase(item.sku_code)
                            || !StringUtil.isEmpty(item.num_sku_id) && barcode.contains(item.num_sku_id))) {
                        iltems.add(item);
                        break;
                    }
                }
                if (!(_WMSSetting.GetSeriesNumberSku && item.IsSeriesNumber)) {
                    // 普通商品走普通逻辑
                    if (barcode.equalsIgnoreCase(item.sku_id)
                            || barcode.equalsIgnoreCase(item.sku_code)
                            || !StringUtil.isEmpty(item.num_sku_id) && barcode.contains(item.num_sku_id)) {
                        iltems.add(item);
                        break;
                    }
                }

                if (_WMSSetting.IsForceScanSkuSnByCheckOut && item.IsSeriesNumber) {
                    if (!StringUtil.isEmpty(item.num_sku_id) && barcode.contains(item.num_sku_id)) {
                        iltems.add(item);
                        break;
                    }
                }
            }

            if (iltems.size() > 0)
                ior = iltems.get(0);
            else if (!StringUtil.isEmpty(_SkuSn)) {
                for (CheckoutOrderItemModel item : items) {
                    if ((item.left_qty <= 0 && !_IsPos))
                        continue;

                    if (!_WMSSetting.IsForceScanSkuSnByCheckOut && item.IsSeriesNumber) {
                        if ((_SkuSn.equalsIgnoreCase(item.sku_id)
                                || _SkuSn.equalsIgnoreCase(item.sku_code)
                                || !StringUtil.isEmpty(item.num_sku_id)
                                && barcode.contains(item.num_sku_id)
                                && _SkuSn.length() == item.num_sku_id.length() + _WMSSetting.NumSkuSNLength)) {
                            iltems.add(item);
                            break;
                        }
                    }
                    if (_WMSSetting.IsForceScanSkuSnByCheckOut && item.IsSeriesNumber) {
                        if (!StringUtil.isEmpty(item.num_sku_id) && barcode.contains(item.num_sku_id)
                                && _SkuSn.length() == item.num_sku_id.length() + _WMSSetting.NumSkuSNLength) {
                            iltems.add(item);
                            break;
                        }
                    }
                    if (!_WMSSetting.GetSeriesNumberSku || !item.IsSeriesNumber) {
                        if ((_SkuSn.equalsIgnoreCase(item.sku_id)
                                || _SkuSn.equalsIgnoreCase(item.sku_code)
                                || !StringUtil.isEmpty(item.num_sku_id)
                                && barcode.contains(item.num_sku_id)
                                && _SkuSn.length() == item.num_sku_id.length() + _WMSSetting.NumSkuSNLength)) {
                            iltems.add(item);
                            break;
                        }
                    }
                }
                if (iltems.size() > 0)
                    ior = iltems.get(0);
            }

            if (ior != null) {
                return ior;
            }

            // Gifts are searched only when no regular item matched. Their num_sku_id matches use
            // the barcode length rule.
            List<CheckoutOrderItemModel> gifts = io.Gifts;
            if (gifts != null) {
                for (CheckoutOrderItemModel item : gifts) {
                    if ((item.left_qty <= 0 && !_IsPos))
                        continue;

                    if (!_WMSSetting.IsForceScanSkuSnByCheckOut && item.IsSeriesNumber) {
                        if ((!StringUtil.isEmpty(item.num_sku_id) && barcode.equalsIgnoreCase(item.sku_id))
                                || barcode.equalsIgnoreCase(item.sku_code)
                                || (!StringUtil.isEmpty(item.num_sku_id) && barcode.contains(item.num_sku_id)
                                && barcode.length() == item.num_sku_id.length() + _WMSSetting.NumSkuSNLength)) {
                            iltems.add(item);
                            break;
                        }
                    }

                    if (!_WMSSetting.GetSeriesNumberSku || !item.IsSeriesNumber) {
                        if (barcode.equalsIgnoreCase(item.sku_id)
                                || barcode.equalsIgnoreCase(item.sku_code)
                                || (!StringUtil.isEmpty(item.num_sku_id) && barcode.contains(item.num_sku_id)
                                && barcode.length() == item.num_sku_id.length() + _WMSSetting.NumSkuSNLength)) {
                            iltems.add(item);
                            break;
                        }
                    }


                    if (_WMSSetting.IsForceScanSkuSnByCheckOut && item.IsSeriesNumber) {
                        if (!StringUtil.isEmpty(item.num_sku_id) && barcode.contains(item.num_sku_id)
                                && barcode.length() == item.num_sku_id.length() + _WMSSetting.NumSkuSNLength) {
                            iltems.add(item);
                            break;
                        }
                    }
                }

                if (iltems.size() > 0) {
                    ior = iltems.get(0);
                    return ior;
                }

            }
        }

        return null;

    }


    // find CheckoutOrderItemModel
    protected CheckoutOrderItemModel findItemSn(CheckoutOrderModel io, final String skuid) {
        // A simpler variant of findItem, with no setting-based rules and no length check. It tries
        // items by the converted barcode, then items by _SkuSn, then gifts by barcode.
        String barcode = skuid;
        if (io != null) {
            if (isSkuSN(barcode, null)) {
                _SkuSn = barcode;
                barcode = calcScanSkuId(barcode);
            }

            List<CheckoutOrderItemModel> iltems = new ArrayList<>();
            List<CheckoutOrderItemModel> items = io.Items;
            if (items == null)
                return null;

            for (CheckoutOrderItemModel item : items) {
                if ((item.left_qty <= 0 && !_IsPos))
                    continue;

                if (barcode.equalsIgnoreCase(item.sku_id)
                        || barcode.equalsIgnoreCase(item.sku_code)
                        || (!StringUtil.isEmpty(item.num_sku_id) && barcode.contains(item.num_sku_id))) {
                    iltems.add(item);
                    break;
                }
            }

            if (iltems.size() > 0)
                return iltems.get(0);
            else if (!StringUtil.isEmpty(_SkuSn)) {
                for (CheckoutOrderItemModel item : items) {
                    if ((item.left_qty <= 0 && !_IsPos))
                        continue;

                    if (_SkuSn.equalsIgnoreCase(item.sku_id)
                            || _SkuSn.equalsIgnoreCase(item.sku_code)
                            || (!StringUtil.isEmpty(item.num_sku_id)) && barcode.contains(item.num_sku_id)) {
                        iltems.add(item);
                        break;
                    }
                }
                if (iltems.size() > 0)
                    return iltems.get(0);
            }

            List<CheckoutOrderItemModel> gifts = io.Gifts;
            if (gifts != null) {
                for (CheckoutOrderItemModel item : gifts) {
                    if ((item.left_qty <= 0 && !_IsPos))
                        continue;

                    if (barcode.equalsIgnoreCase(item.sku_id)
                            || barcode.equalsIgnoreCase(item.sku_code)
                            || (!StringUtil.isEmpty(item.num_sku_id) && barcode.contains(item.num_sku_id))) {
                        iltems.add(item);
                        break;
                    }
                }

                if (iltems.size() > 0)
                    return iltems.get(0);
            }
        }

        return null;

    }


    /**
     * Rebuilds the order list and the bin index from an order array. A new model created here
     * takes _WaveId as wave_id. Each order goes into localBinMap under bin_id (default 0) in
     * response order. Example: bin_ids 0,0,2 give {0:[o1,o2], 2:[o3]}.
     */
    protected void parseGroupWave(JSONArray joios) {
        if (_GroupWave == null) {
            _GroupWave = new CheckWaveModel();
            _GroupWave.wave_id = _WaveId;
        }

        List<CheckoutOrderModel> ios = new ArrayList<>();
        LinkedHashMap<Integer, List<CheckoutOrderModel>> localBinMap = new LinkedHashMap<>();
        if (joios != null) {
            for (int i = 0, len = joios.size(); i < len; i++) {
                JSONObject jio = joios.getJSONObject(i);
                CheckoutOrderModel io = new CheckoutOrderModel();

                io.io_id = StringUtil.getLongValue(jio, "io_id", 0L);
                io.o_id = StringUtil.getLongValue(jio, "o_id", 0L);
                io.l_id = StringUtil.getString(jio, "l_id", "");
                io.lc_id = StringUtil.getString(jio, "lc_id", "");
                io.lc_name = StringUtil.getString(jio, "logistics_company", "");
                io.PrintExpress = StringUtil.getBooleanValue(jio, "is_print_express", false);
                io.status = StringUtil.getString(jio, "status", "");
                io.Skusns = StringUtil.getJSONObject(jio, "Skusns", null);
                io.bin_id = StringUtil.getIntValue(jio, "bin_id", 0);

                List<CheckoutOrderItemModel> items = new ArrayList<>();
                // The "gifts" object maps sku id to quantity, and each gift starts with its full
                // quantity left.
                if (jio.containsKey("gifts")) {
                    JSONObject gifts = jio.getJSONObject("gifts");
                    Set<String> skuids = gifts.keySet();
                    if (skuids.size() > 0) {
                        for (String key : skuids) {
                            CheckoutOrderItemModel item = new CheckoutOrderItemModel();
                            item.sku_id = key;
                            item.qty = gifts.getIntValue(key);
                            item.left_qty = gifts.getIntValue(key);
                            item.is_gift = true;
                            items.add(item);
                        }
                    }
                    io.Gifts = items;
                }

                if (jio.containsKey("items")) {
                    List<CheckoutOrderItemModel> _items = new ArrayList<>();
                    JSONArray items1 = jio.getJSONArray("items");
                    int size = items1.size();
                    NeatKeyMap<String, Boolean> localItemsSku = new NeatKeyMap<>();
                    for (int j = 0; j < size; j++) {
                        JSONObject item = items1.getJSONObject(j);
                        CheckoutOrderItemModel _item = new CheckoutOrderItemModel();
                        _item.sku_id = StringUtil.getString(item, "sku_id", "");
                        _item.sku_code = StringUtil.getString(item, "sku_code", "");
                        _item.num_sku_id = StringUtil.getString(item, "num_sku_id", "");
                        _item.qty = StringUtil.getIntValue(item, "qty", 0);
                        _item.checked_qty = StringUtil.getIntValue(item, "checked_qty", 0);
                        // Example: qty 3 with checked_qty 1 leaves 2 to check.
                        _item.left_qty = _item.qty - _item.checked_qty;
                        _item.is_gift = false;
                        _item.IsSeriesNumber = StringUtil.getBooleanValue(item, "IsSeriesNumber", false);
                        _items.add(_item);
                        // Every SKU starts unmarked for drawer-mode scanning.
                        localItemsSku.put(_item.sku_id, false);
                    }
                    io.Items = _items;
                    io.localItemsSku = localItemsSku;
                }

                ios.add(io);

                List<CheckoutOrderModel> models = localBinMap.get(io.bin_id);
                if (models == null) {
                    models = new ArrayList<>();
                    localBinMap.put(io.bin_id, models);
                }

                models.add(io);
            }
        }

        this._GroupWave.ios = ios;
        this._GroupWave.localBinMap = localBinMap;
    }

    /**
     * Updates status, remark and counts on every call, but sets wave_id only when it creates the
     * model. The "ios" array is handed to the array overload.
     */
    protected void parseGroupWave(JSONObject joios) {
        if (_GroupWave == null) {
            _GroupWave = new CheckWaveModel();
            _GroupWave.wave_id = StringUtil.getIntValue(joios, "wave_id", 0);
        }

        _GroupWave.status = StringUtil.getString(joios, "status", "");
        _GroupWave.remark = StringUtil.getString(joios, "remark", "");
        _GroupWave.left_count = StringUtil.getIntValue(joios, "left_count", 0);
        _GroupWave.total_order_count = StringUtil.getIntValue(joios, "total_order_count", 0);

        if (joios.containsKey("ios")) {
            parseGroupWave(joios.getJSONArray("ios"));
        }
    }

    /**
     * 根据前缀 c--- 判断是否为载具码
     *
     * @return false 不是，true 是
     */
    public boolean IsCarryCode(String code) {
        // A code needs more than four characters, so "c---" alone is rejected. Only the letter c
        // may differ in case. Example: "c---9" is a carrier code.
        if (code != null && code.length() > 4) {
            if (code.startsWith("c---") || code.startsWith("C---"))
                return true;
        }

        return false;
    }

    /**
     * The last scanned serial. findOrder, findOrderSn, findItem and findItemSn write it, and the
     * item searches read it as their fallback.
     */
    String _SkuSn = null;

    /**
     * Asks CheckAndGetSkuSn to resolve a scanned code. The returned SrcReturnValue is the sku id,
     * which replaces the current order through findOrderSn. The matching open item is then counted
     * and the scanned code recorded, unless the code equals the item's sku_id or sku_code.
     */
    private void getSn(final String barcode) {
        List<Object> sList = new ArrayList<Object>();
        sList.add(barcode);

        try {
            post("/app/wms/outcheck/CheckoutWave.aspx#isAllowReturnValue=true", "CheckAndGetSkuSn", sList, new Handler() {
                public void handleMessage(Message msg) {
                    try {
                        AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                        if (ajaxInfo.IsSuccess) {
                            String skuid = ajaxInfo.SrcReturnValue;
                            if (StringUtil.isEmpty(skuid)) {
                                DialogJst.showError(mBaseActivity, "未找到需要验货的订单", 2);
                                setFocusAndSetText(skuIdEdit, "");
                                return;
                            }
                            _CheckoutOrder = findOrderSn(skuid, barcode);

                            if (_CheckoutOrder != null) {
                                showOrderInfo();
                                showSkuInfoText();
                                showGift();

                                CheckoutOrderItemModel checkoutItem = null;
                                // The loop does not stop early, so with duplicate sku_ids the last
                                // open one is used.
                                for (CheckoutOrderItemModel item : _CheckoutOrder.Items) {
                                    if ((item.left_qty <= 0 && !_IsPos))
                                        continue;

                                    if (skuid.equalsIgnoreCase(item.sku_id)) {
                                        checkoutItem = item;
                                    }
                                }

                                if (checkoutItem == null) {
                                    if (_CheckoutBySkusn
                                            && !verifySkuSn(skuid)
                                            ) {
                                        setErrorInfo("该唯一码已扫描");
                                        setFocusAndSetText(skuIdEdit, "");
                                        return;
                                    }
                                    setErrorInfo("订单[" + _CheckoutOrder.o_id + "]中未包含该商品");
                                    setFocusAndSetText(skuIdEdit, "");
                                } else {
                                    if (_CheckoutBySkusn) {
                                        if (!verifySkuSn(barcode)) {
                                            setErrorInfo("该唯一码已扫描");
                                            setFocusAndSetText(skuIdEdit, "");
                                            return;
                                        }
                                        if (!barcode.equalsIgnoreCase(checkoutItem.sku_id)
                                                && !barcode.equalsIgnoreCase(checkoutItem.sku_code)) {
                                            if (checkoutItem.sku_sn == null) {
                                                checkoutItem.sku_sn = new ArrayList<String>();
                                            }
                                            checkoutItem.sku_sn.add(barcode);
                                        }

                                        checkout(checkoutItem, 1);
                                    } else {
                                        if (_CheckQty) {
                                            if (checkoutItem.left_qty == 1) {
                                                checkout(checkoutItem, 1);
                                            } else {
                                                showCheckOrderQty();
                                                setFocusAndSetText(skuIdEdit, "");
                                            }
                                        } else {
                                            checkout(checkoutItem, 1);
                                        }
                                    }
                                }
                            } else if (_CheckoutOrder != null) {
                                setErrorInfo("订单["
                                        + _CheckoutOrder.o_id + "]中未包含该商品");
                                setFocusAndSetText(skuIdEdit, "");
                            } else {
                                setErrorInfo("订单中未包含该商品");
                                setFocusAndSetText(skuIdEdit, "");
                            }

                        } else {
                            DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
                        }
                    } catch (Exception e) {
                        setErrorInfo(e.getMessage());
                        setFocusAndSetText(skuIdEdit, "");
                    }
                }
            });
        } catch (Exception e) {
            setErrorInfo(e.getMessage());
            setFocusAndSetText(skuIdEdit, "");
        }
    }

    /**
     * Looks up the scan in the current order's Skusns map, first as typed and then upper-cased. It
     * returns the mapped value, or the barcode unchanged when there is no entry. Example:
     * {"SN1":"SKU-A"} maps "sn1" to "SKU-A".
     */
    public String findSeedSkuId(final String barcode){
        String skuid = barcode;
        JSONObject skusnsArray = _CheckoutOrder.Skusns;

        if(skusnsArray != null)
        {
            if(skusnsArray.containsKey(skuid))
                skuid = StringUtil.getString(skusnsArray, skuid, "");
            else if(skusnsArray.containsKey(skuid.toUpperCase()))
                skuid = StringUtil.getString(skusnsArray, skuid.toUpperCase(), "");
        }

        return skuid;
    }

    /**
     * 是否进行组团抽屉 拣货开关
     */
    private boolean isCheckSku() {
        // Reads the preference on every call, so toggling the switch takes effect at once. The
        // switch listener resets the wave because of this.
        return isCanCheckSku && !_CheckoutBySkusn && mSp.getBoolean("checkout_tuan_sku_switch");
    }

    @Override
    protected void onDestroy() {
        // Unregisters the printer receiver before super.onDestroy, pairing registerPrintBroadcast
        // in onCreate.
        unRegisterPrintBroadcast();
        super.onDestroy();
    }

	@Override
	protected String pageName() {
		// Page name reported to the base activity.
		return "组团验货";
	}
}
