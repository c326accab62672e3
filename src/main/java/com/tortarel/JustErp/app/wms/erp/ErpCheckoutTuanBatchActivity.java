/*
 * Runs a group-wave checkout screen. The operator loads a wave by its number or by a carry code,
 * and the server returns the wave with its outbound orders. From there the operator either enters
 * a quantity to fetch matching orders and confirm and print them in bulk, or scans products one at
 * a time. Each scan is matched to a waiting order and counted down, and a completed order is
 * posted back and printed. The handlers share state through _GroupWave (the loaded wave and its
 * order list) and _CheckoutOrder (the order being scanned), and most actions do nothing until a
 * wave is loaded. With the inherited serial-number flag on, the wave and quantity inputs are
 * hidden, and the first scan loads the wave by serial number. Every server reply arrives in a
 * Handler callback, so each step continues inside the callback of the request before it.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.model.erp.CheckWaveModel;
import com.tortarel.JustErp.lib.logic.model.erp.CheckoutOrderItemModel;
import com.tortarel.JustErp.lib.logic.model.erp.CheckoutOrderModel;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ErpCheckoutTuanBatchActivity extends ErpBaseActivity {

    private EditText groupWaveIdEdit;
    private EditText skuIdEdit;
    private EditText groupQtyEdit;
    private Button rePrintBtn;
    private EditText rePrintEdit;
    /**
     * showCheckOrderQty fills these two counters: totalQtyText shows the number of orders in the
     * wave and leftQtyText shows the wave's left_count. groupWaveInfoText shows the current order
     * number, or the courier and order count.
     */
    private TextView leftQtyText, totalQtyText, groupWaveInfoText, expressText;
    private TextView groupSkuText, waveRemarkTxt;
    private View waveIdLayout, qtyLayout, skuLayout;
    private Button printAndOutBtn;
    private Button reStartBtn;
    private Button stopBtn;
    private TextView batch_info_txt;

    private View checkPrintLayout;
    private View expressBtn;

    /**
     * A null _GroupWave means no wave is active. parseGroupWave creates the wave object only while
     * this field is null. Later parses update the same object and replace its order list, so the
     * wave_id set at creation is kept.
     */
    private CheckWaveModel _GroupWave = null;
    /**
     * _CheckoutOrder is the order that scans are currently counted against. While it is set, new
     * scans stay on that order. showFinishAndPrint and groupReset clear it so that findOrder picks
     * a fresh order on the next scan.
     */
    private CheckoutOrderModel _CheckoutOrder = null;

    private TextView giftListText;
    /**
     * Built once in initValue. Row N sits at position N, so onActivityResult can read the picked
     * row by its returned index.
     */
    private JSONArray _Lcs = null;//快递列表

    /**
     * _WaveId is read only when parseGroupWave(JSONArray) has to create a wave without a wave
     * object. groupReset sets it back to 0.
     */
    private int _WaveId = 0;
    /**
     * Holds the courier id picked in the list (request 100). It stays null until a pick is made
     * and is passed unchanged to GetGroupWave and GetGroupWaveBySkusn. qtyKeyPress sends an empty
     * string instead of null.
     */
    private String _CheckLcid;
    private String _PrintName;
    /**
     * Copied from the inherited _SkuSnActivated flag. When true, the screen works in scan-only
     * mode with no wave number or quantity input.
     */
    private boolean _CheckoutBySkusn = false;

    /**
     * When false, a scan that resolves to several sku codes opens the chooser. Both the direct
     * path and onActivityResult set it back to false.
     */
    private boolean isChooseSkuCode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_check_out_tuan_batch);
        // Must be set before initComponse runs, because initComponse reads it to switch to the
        // scan-only layout.
        _CheckoutBySkusn = _SkuSnActivated;
        initComponse();
        initValue();
        registerPrintBroadcast();
    }

    /**
     * Swallows every editor action: it always returns true and ignores the result of isKeyEnter.
     */
    TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            isKeyEnter(actionId, event);
            return true;
        }
    };


    /**
     * Sets the title with the user name and builds the courier list. In wave mode it also submits
     * a wave id passed in the launching intent's "waveId" extra, so the screen can open directly
     * on that wave.
     */
    private void initValue() {
        setTitle("组团验货" + "(" + mSp.getUserName() + ")");
        _Lcs = getLogisicsCompany();
        // In serial-number mode the wave comes from the first scan, so any "waveId" extra is
        // ignored and focus is left to showCheckoutSku.
        if (!_CheckoutBySkusn) {
            setFocus(groupWaveIdEdit);
            Bundle bundle = getIntent().getExtras();
            if (bundle != null && bundle.containsKey("waveId")) {
                String s = bundle.getString("waveId");
                if (!StringUtil.isEmpty(s)) {
                    groupWaveIdEdit.setText(s);
                    waveEnterPress();
                }
            }
        }
    }


    /**
     * Dispatches on view identity. printAndOutBtn is registered with this listener too but has no
     * branch here, so until renderGroupIos or FindGroupOrders swap its listener, a tap on it does
     * nothing.
     */
    View.OnClickListener btnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Sends the courier rows as JSON to the list screen. The pick returns with request
            // code 100 and an "index" extra, which onActivityResult uses.
            if (v == expressBtn) {
                Intent intent = new Intent();
                Bundle bun = new Bundle();
                bun.putString("title", "选择快递");
                // _Lcs is never null after initValue: getLogisicsCompany returns an empty array
                // when no courier is bound.
                bun.putString("menuJson", _Lcs.toJSONString());
                intent.setClass(ErpCheckoutTuanBatchActivity.this, ErpResultListActivity.class);
                intent.putExtras(bun);
                startActivityForResult(intent, 100);
                overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
            } else if (v == stopBtn) {
                finishGroup();
            } else if (v == reStartBtn) {
                groupNew();
            }
        }
    };

    /**
     * Binds all views and wires the listeners. Switching to the scan-only layout happens last,
     * once every view it touches is bound.
     */
    private void initComponse() {
        expressBtn = findViewById(R.id.check_select_btn);
        checkPrintLayout = findViewById(R.id.checkout_reprint_layout);
        waveIdLayout = findViewById(R.id.group_checkout_wave_id_layout);
        qtyLayout = findViewById(R.id.group_checkout_qty_layout);
        skuLayout = findViewById(R.id.group_checkout_sku_layout);
        groupWaveInfoText = (TextView) findViewById(R.id.group_checkout_wave_info_text);
        expressText = (TextView) findViewById(R.id.checkout_express_txt);
        groupSkuText = ((TextView) findViewById(R.id.checkout_group_skus_txt));
        waveRemarkTxt = ((TextView) findViewById(R.id.checkout_wave_remark_txt));
        stopBtn = (Button) findViewById(R.id.checkout_stop_btn);
        printAndOutBtn = (Button) findViewById(R.id.checkout_print_and_out_btn);
        reStartBtn = (Button) findViewById(R.id.group_checkout_reset_btn);
        rePrintBtn = (Button) findViewById(R.id.group_checkout_reprint_btn);
        giftListText = ((TextView) findViewById(R.id.checkout_group_gift_list_text));
        batch_info_txt = (TextView) findViewById(R.id.batch_info_txt);
        leftQtyText = (TextView) findViewById(R.id.group_checkout_left_qty_txt);
        totalQtyText = (TextView) findViewById(R.id.group_checkout_total_qty_txt);
        groupWaveIdEdit = (EditText) findViewById(R.id.checkout_wave_id_edit);
        skuIdEdit = (EditText) findViewById(R.id.group_checkout_sku_edit);
        groupQtyEdit = (EditText) findViewById(R.id.checkout_qty_edit);
        rePrintEdit = ((EditText) findViewById(R.id.checkout_reprint_edit));
        addEditChangTextListener(rePrintEdit);
        addEditChangNumTextListener(groupQtyEdit);
        addEditChangNumTextListener(groupWaveIdEdit);

        expressBtn.setOnClickListener(btnClick);
        reStartBtn.setOnClickListener(btnClick);
        printAndOutBtn.setOnClickListener(btnClick);
        // When the AUTO_PICK_SKIP setting is "true", finishing a wave needs a long press and a
        // short tap on stopBtn does nothing. Otherwise a normal click goes through btnClick to
        // finishGroup.
        if (mSp.getJustSetting("AUTO_PICK_SKIP").equalsIgnoreCase("true")) {
            stopBtn.setOnLongClickListener(
                    new View.OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View arg0) {
                            finishGroup();
                            return true;
                        }
                    });
        } else {
            stopBtn.setOnClickListener(btnClick);
        }

        // The handler submits the wave number through waveEnterPress, the same path the intent
        // extra uses.
        setNumEditView(groupWaveIdEdit, new Handler() {
            public void handleMessage(Message msg) {
                waveEnterPress();
            }
        });


        skuIdEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isKeyEnter(actionId, event)) {
                    final String value = skuIdEdit.getText().toString();
                    // Returning false on an empty field leaves the editor action unconsumed.
                    if (StringUtil.isEmpty(value)) {
                        showToast("请扫描商品编码");
                        return false;
                    }

                    // With OneToMoreSkuPick on, the scan is first resolved on the server. If it
                    // maps to more than one sku code, the operator picks one in ErpSkuListActivity
                    // (request 105), and onActivityResult puts that code in the field and rescans
                    // it.
                    if (_WMSSetting.OneToMoreSkuPick) {
                        CommonRequest.getSkuInfo(value, ErpCheckoutTuanBatchActivity.this, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                // A null reply and a failed reply both clear the field, so the
                                // next scan starts clean.
                                AjaxInfo ai = (AjaxInfo) msg.obj;
                                if (ai == null) {
                                    skuIdEdit.setText("");
                                    DialogJst.showError(mBaseActivity, "获取数据为空值", 3);
                                    return;
                                }

                                if (!ai.IsSuccess) {
                                    skuIdEdit.setText("");
                                    DialogJst.showError(mBaseActivity, ai.ErrorMsg, 3);
                                    return;
                                }
                                try {
                                    SkuInfo skuInfo = (SkuInfo) ai.Obj;
                                    // For example, a scan that resolves to 3 codes opens the
                                    // chooser and empties the field. A scan with 1 code, or no
                                    // code list, goes straight to skuIdKeyPress with the scanned
                                    // text still in the field.
                                    if (skuInfo.skuCodeItems != null && skuInfo.skuCodeItems.size() > 1 && !isChooseSkuCode) {
                                        Intent intent = new Intent();
                                        Bundle bun = new Bundle();
                                        bun.putString("skuCodeItems", skuInfo.skuCodeItems.toJSONString());
                                        intent.putExtras(bun);
                                        intent.setClass(ErpCheckoutTuanBatchActivity.this, ErpSkuListActivity.class);
                                        startActivityForResult(intent, 105);
                                        setFocusAndSetText(skuIdEdit, "");
                                    } else {
                                        isChooseSkuCode = false;
                                        skuIdKeyPress();
                                    }
                                } catch (Exception ex) {
                                    DialogJst.showError(mBaseActivity, ex, 4);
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

        groupQtyEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter in the quantity field and the handler given to setNumEditView below both
                // run the same qtyKeyPress lookup.
                if (isKeyEnter(actionId, event)) {
                    qtyKeyPress();
                }
                return true;
            }
        });
        setNumEditView(groupQtyEdit, new Handler() {
            public void handleMessage(Message msg) {
                qtyKeyPress();
            }
        });

        // Enter in the reprint field reprints from after the last printed tracking number; see
        // printNextOrders.
        rePrintEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isKeyEnter(actionId, event)) {
                    setFocus(v, true);
                    lastLIdKeyPress();
                }
                return true;
            }
        });

        if (_CheckoutBySkusn) {
            showCheckoutSku();
        }
    }

    /**
     * Scan-only layout: only the SKU input stays visible. The print-all button is hidden, because
     * here each order prints by itself as soon as it is fully scanned.
     */
    private void showCheckoutSku() {
        skuLayout.setVisibility(View.VISIBLE);
        waveIdLayout.setVisibility(View.GONE);
        qtyLayout.setVisibility(View.GONE);
        setFocus(skuIdEdit);
        printAndOutBtn.setVisibility(View.GONE);
    }

    /**
     * Looks up a wave by the typed number or by a carry code, then shows it and moves focus to the
     * next input for the current mode.
     */
    private void waveEnterPress() {
        String numKey = StringUtil.formatInput(groupWaveIdEdit.getText().toString());
        if (StringUtil.isEmpty(numKey)) {
            showToast("组团批次号不能为空！");
            return;
        }

        String api = "GetGroupWave";
        // A carry code such as "c---123" switches the call to GetWaveByCarryCode and drops the
        // 4-character prefix, leaving "123". IsCarryCode needs more than 4 characters, so the
        // stripped value always has at least one.
        if (IsCarryCode(numKey)) {
            api = "GetWaveByCarryCode";
            numKey = numKey.substring(4);
        }

        if (StringUtil.isEmpty(numKey)) {
            showToast("组团号批次号格式不正确！");
            return;
        }

        // The order of the parameters is fixed: the wave key first, then the courier id, which may
        // be null.
        List<Object> parms = new ArrayList<Object>();
        parms.add(numKey);
        parms.add(_CheckLcid);

        try {
            post("/app/wms/outcheck/CheckoutGroup.aspx", api, parms,
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            AjaxInfo ai = (AjaxInfo) msg.obj;
                            // On failure, nothing on the screen is changed or cleared here.
                            if (!ai.IsSuccess) {
                                return;
                            }

                            try {
                                // A non-empty Message on a successful reply is shown as a notice,
                                // and the wave is still loaded.
                                if (!StringUtil.isEmpty(ai.Message)) {
                                    DialogJst.showError(mBaseActivity, ai.Message, 1);
                                }
                                if (ai.Obj != null) {
                                    JSONObject jsonObj = (JSONObject) ai.Obj;
                                    // Both models are cleared before parsing, so parseGroupWave
                                    // builds a new wave carrying the server's wave_id instead of
                                    // updating the previous wave.
                                    _GroupWave = null;
                                    _CheckoutOrder = null;
                                    renderGroup(jsonObj);
                                    showCheckOrderQty();
                                    // A wave with no orders clears the number field so another
                                    // number can be entered. Otherwise focus moves to the SKU
                                    // input in serial mode, or to the quantity input.
                                    if (_GroupWave.ios.size() > 0) {
                                        if (_CheckoutBySkusn) {
                                            setFocus(skuIdEdit);
                                        } else {
                                            setFocus(groupQtyEdit, true);
                                        }
                                    } else {
                                        setFocusAndSetText(groupWaveIdEdit, "");
                                    }
                                } else {
                                    setErrorInfo("获取数据为空值");
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                setErrorInfo(ex.getMessage());
                            }
                        }
                    });
        } catch (Exception ex) {
            setErrorInfo(ex.getMessage());
        }
    }

    /**
     * Handles one scan. It makes sure a wave is loaded, keeps the current order or finds a new
     * one, finds the matching line, and counts one unit. loadWaveBySkusn and onActivityResult call
     * it again with the field text still in place.
     */
    private void skuIdKeyPress() {

        String value = StringUtil.formatInput(skuIdEdit.getText().toString());
        if (StringUtil.isEmpty(value)) {
            DialogJst.showError(mBaseActivity, "商品编码不能为空", 1);
            return;
        }

        // With no wave loaded, only a serial-number scan, or the GetSeriesNumberSku setting, can
        // load one. loadWaveBySkusn then calls back into this method with the same text.
        if (_GroupWave == null) {
            if (!isSkuSN(value, null)
                    && !_WMSSetting.GetSeriesNumberSku
            ) {
                DialogJst.showError(mBaseActivity, "批次信息未找到", 2);
                setFocusAndSetText(skuIdEdit, "");
                return;
            }
            loadWaveBySkusn(value);
            return;
        }

        // A scan equal to the completion marker text is ignored.
        if (!StringUtil.isEmpty(value) && !value.equals("--验货完成--")) {

            // Scans keep counting against the open order until that order finishes. A new order is
            // chosen only when none is open, and choosing one hides the reprint button.
            if (_CheckoutOrder == null) {
                _CheckoutOrder = findOrder(value);
                rePrintBtn.setVisibility(View.GONE);
            }

            // When no order matches and GetSeriesNumberSku is on, the scan may be a serial number
            // that only the server can resolve, so getSn takes over.
            if (_CheckoutOrder == null) {
                if (_WMSSetting.GetSeriesNumberSku) {
                    getSn(value);
                    return;
                }
                DialogJst.showError(mBaseActivity, "未找到需要验货的订单", 2);
                setFocusAndSetText(skuIdEdit, "");
                return;
            }

            showOrderInfo();
            showSkuInfoText();
            showGift();

            // findItem looks through lines, then lines matched by raw serial, then gifts; each
            // stage needs units left unless _IsPos is set.
            CheckoutOrderItemModel item = findItem(_CheckoutOrder, value);

            if (item == null) {
                if (!_WMSSetting.GetSeriesNumberSku) {
                    setErrorInfo("订单[" + _CheckoutOrder.o_id + "]中未包含该商品");
                    setFocusAndSetText(skuIdEdit, "");
                    return;
                }

                // findSeedSkuId maps a scanned serial to its sku through the order's Skusns map.
                // If it returns the input unchanged, the serial is not in the map and the server
                // is asked instead.
                String seedSkuId = findSeedSkuId(value);
                if (value.equals(seedSkuId)) {
                    getSn(value);
                    return;
                }

                // Retries the match with the sku id from the Skusns map, using the simpler
                // matching in findItemSn.
                item = findItemSn(_CheckoutOrder, seedSkuId);
                if (item == null) {
                    setErrorInfo("订单[" + _CheckoutOrder.o_id + "]中未包含该商品");
                    setFocusAndSetText(skuIdEdit, "");
                    return;
                }
            }

            // In serial mode a serial can be counted only once per order; verifySkuSn rejects a
            // repeat on any line.
            if (_SkuSnActivated) {
                if (!verifySkuSn(value)) {
                    setErrorInfo("该唯一码已扫描");
                    setFocusAndSetText(skuIdEdit, "");
                    return;
                }

                if (item.sku_sn == null) {
                    item.sku_sn = new ArrayList<String>();
                }

                // A serial is recorded only if it contains the line's num_sku_id and its length is
                // that length plus NumSkuSNLength. For example, num_sku_id "1234" with
                // NumSkuSNLength 6 accepts a 10-character scan. Other scans still count but are
                // not recorded, so they are left out of buildSkusnData.
                if (!StringUtil.isEmpty(item.num_sku_id) && value.contains(item.num_sku_id) && value.length() == (item.num_sku_id.length() + _WMSSetting.NumSkuSNLength)) {
                    item.sku_sn.add(value);
                }

                checkout(item, 1);
                return;
            }

            // With _CheckQty on, a scan counts only when exactly one unit of the line is left.
            // Otherwise the counters are refreshed and the field is cleared without counting.
            if (_CheckQty) {
                if (item.left_qty == 1) {
                    checkout(item, 1);
                } else {
                    showCheckOrderQty();
                    setFocusAndSetText(skuIdEdit, "");
                }
                return;
            }

            checkout(item, 1);


        }
    }

    /**
     * Fetches the wave that holds a scanned serial. The parameters are courier id first, then
     * serial, which is the reverse of GetGroupWave. On success it runs skuIdKeyPress again so the
     * same scan is counted.
     */
    protected void loadWaveBySkusn(final String skusn) {
        List<Object> parms = new ArrayList<Object>();
        parms.add(_CheckLcid);
        parms.add(skusn);

        try {
            post("/app/wms/outcheck/CheckoutGroup.aspx", "GetGroupWaveBySkusn", parms,
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            try {
                                AjaxInfo ai = (AjaxInfo) msg.obj;
                                if (!ai.IsSuccess) {
                                    setFocusAndSetText(skuIdEdit, "");
                                    return;
                                }

                                if (ai.Obj == null) {
                                    setErrorInfo("805接口返回参数错误,请重新扫描或检查网络");
                                    return;
                                }

                                JSONObject obj = (JSONObject) ai.Obj;
                                // _GroupWave is null on this path, so parsing creates the wave
                                // with the wave_id from the reply.
                                parseGroupWave(obj);

                                // An empty wave is dropped again, so the next scan retries the
                                // lookup instead of failing on a wave with no orders.
                                if (_GroupWave == null || _GroupWave.ios.size() == 0) {
                                    if (!StringUtil.isEmpty(ai.Message)) {
                                        DialogJst.showError(mBaseActivity, ai.Message, 1);
                                    } else {
                                        DialogJst.showError(mBaseActivity, "未找到批次", 1);
                                    }
                                    _GroupWave = null;
                                    setFocusAndSetText(skuIdEdit, "");
                                    return;
                                }


                                if (!StringUtil.isEmpty(ai.Message)) {
                                    DialogJst.showError(mBaseActivity, ai.Message, 1);
                                }

                                renderGroupIos();

                                showCheckOrderQty();
                                // Runs again with the text still in skuIdEdit. _GroupWave is now
                                // set, so this time the order lookup runs.
                                skuIdKeyPress();
                            } catch (Exception ex) {
                                setErrorInfo(ex.getMessage());
                            }
                        }
                    });
        } catch (Exception ex) {
            setErrorInfo(ex.getMessage());
            setFocusAndSetText(skuIdEdit, "");
        }
    }

    private void showOrderInfo() {
        if (_CheckoutOrder != null) {
            String s = "订单号：" + _CheckoutOrder.o_id;
            groupWaveInfoText.setText(s);
        }
    }

    /**
     * Returns false if the serial is already recorded on any line of the current order. Gifts are
     * not checked. _CheckoutOrder and its Items must both be non-null.
     */
    protected boolean verifySkuSn(String skuSn) {
        for (CheckoutOrderItemModel item1 : _CheckoutOrder.Items) {
            if (item1.sku_sn == null) {
                continue;
            }

            if (item1.sku_sn.contains(skuSn)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Only quantities above 1 are checked against left_qty. A quantity of 1 goes straight to
     * renderItem.
     */
    private void checkout(CheckoutOrderItemModel item, int qty) {

        if (qty > 1 && qty > item.left_qty) {
            setErrorInfo("该商品验货数量大于订单的商品数");
            setFocusAndSetText(groupQtyEdit, "");
            return;
        }

        renderItem(item, qty);
    }

    /**
     * True only when every item and every gift has nothing left to check. An order with null Items
     * never counts as finished, while null Gifts is treated as having no gifts.
     */
    private boolean checkFinish() {
        List<CheckoutOrderItemModel> items = _CheckoutOrder.Items;
        if (items == null) {
            return false;
        }

        for (CheckoutOrderItemModel item : items) {
            if (item.left_qty > 0) {
                return false;
            }
        }

        List<CheckoutOrderItemModel> gifts = _CheckoutOrder.Gifts;
        if (gifts != null) {
            for (CheckoutOrderItemModel gift : gifts) {
                if (gift.left_qty > 0) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Applies the count locally first. If the order is now complete, it posts wave id, order id
     * and the serial map JSON to GroupCheckout; otherwise it prompts for the next scan.
     */
    protected void renderItem(final CheckoutOrderItemModel item, int qty) {
        // Example: a line with qty 2, checked 0 and left 2 becomes checked 1 and left 1 after one
        // scan.
        item.checked_qty += qty;
        item.left_qty -= qty;
        showSkuInfoText();
        if (checkFinish()) {
            List<Object> parms = new ArrayList<Object>();
            parms.add(Long.valueOf(_GroupWave.wave_id));
            parms.add(Long.valueOf(_CheckoutOrder.io_id));
            parms.add(buildSkusnData().toJSONString());
            try {
                post("/app/wms/outcheck/CheckoutGroup.aspx", "GroupCheckout", parms,
                        new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                try {
                                    AjaxInfo ai = (AjaxInfo) msg.obj;
                                    if (!ai.IsSuccess) {
                                        setFocusAndSetText(skuIdEdit, "");
                                        return;
                                    }
                                    playEnd();

                                    JSONObject dataObj = (JSONObject) ai.Obj;
                                    String status = StringUtil.getString(dataObj, "status", "");
                                    // Status "delete" means the server rejected this order.
                                    // Marking it "delete" makes findOrder skip it, since only
                                    // "WaitConfirm" orders match, and the same sku is then matched
                                    // to another waiting order.
                                    if (status.equalsIgnoreCase("delete")) {
                                        _CheckoutOrder.status = "delete";
                                        _CheckoutOrder = findOrder(item.sku_id);
                                        // An error is shown only when the reply carries one. If no
                                        // other order fits, a generic "order not found" message
                                        // replaces the server text.
                                        if (dataObj.containsKey("error")) {
                                            if (_CheckoutOrder == null) {
                                                DialogJst.showError(mBaseActivity, "未找到需要验货的订单", 2);
                                            } else {
                                                DialogJst.showError(mBaseActivity, StringUtil.getString(dataObj, "error", ""), 2);
                                            }
                                            setFocusAndSetText(skuIdEdit, "");
                                        }
                                        return;
                                    }

                                    showGift();
                                    showFinishAndPrint();
                                    // is_finished marks the whole wave as done, so everything is
                                    // reset for a new wave after this order's label prints.
                                    boolean isFinished = StringUtil.getBooleanValue(dataObj, "is_finished", false);
                                    if (isFinished) {
                                        DialogJst.showError(mBaseActivity, "批次结束", 1);
                                        groupReset();
                                    }
                                } catch (Exception e) {
                                    setErrorInfo(e.getMessage());
                                }
                            }

                        });
            } catch (Exception ex) {
                setErrorInfo(ex.getMessage());
            }
        } else {
            playEnd();
            // Asks for gifts when this line is used up and only gifts remain, or when the scan was
            // itself a gift. For example, with all items at 0 left and one gift at 1 left, the
            // gift prompt shows.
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
     * True when no item has units left but at least one gift does. With null Items the item check
     * is skipped, and with null Gifts the result is false.
     */
    private boolean checkoutGifts() {
        List<CheckoutOrderItemModel> items = _CheckoutOrder.Items;
        if (items != null) {
            for (CheckoutOrderItemModel item : items) {
                if (item.left_qty > 0) {
                    return false;
                }
            }
        }

        List<CheckoutOrderItemModel> gifts = _CheckoutOrder.Gifts;
        if (gifts != null) {
            for (CheckoutOrderItemModel gift : gifts) {
                if (gift.left_qty > 0) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Maps each recorded serial to its line's sku_id, for example {"S1":"A","S2":"A","S3":"B"}.
     * Gifts are not included, and a serial recorded on two lines keeps the later line's sku.
     */
    protected JSONObject buildSkusnData() {
        JSONObject data = new JSONObject();
        for (CheckoutOrderItemModel item : _CheckoutOrder.Items) {
            if (item.sku_sn == null || item.sku_sn.size() <= 0) {
                continue;
            }

            for (String s : item.sku_sn) {
                data.put(s, item.sku_id);
            }
        }
        return data;
    }

    /**
     * Recomputes left_qty as qty minus checked_qty for each line in Items. Gifts are not touched.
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
     * Joins all gifts into one string with no separator, each as sku*qty, adding the checked
     * suffix once left_qty reaches 0. For example, gift A with qty 2 and none left shows with the
     * suffix.
     */
    protected void showGift() {
        if (_CheckoutOrder == null || _CheckoutOrder.Gifts == null)
            return;

        String gs = "";
        for (CheckoutOrderItemModel gift : _CheckoutOrder.Gifts) {
            if (gift.left_qty == 0) {
                gs += "赠品:" + gift.sku_id + "*" + String.valueOf(gift.qty) + " (已验货)";
            } else {
                gs += "赠品:" + gift.sku_id + "*" + String.valueOf(gift.qty);
            }
        }

        // An empty Gifts list gives an empty string, which hides the view.
        if (!StringUtil.isEmpty(gs)) {
            giftListText.setVisibility(View.VISIBLE);
            giftListText.setText(gs);
        } else {
            giftListText.setVisibility(View.GONE);
        }

    }

    /**
     * Prints the label of the order that was just finished and shows the reprint button. It then
     * clears _CheckoutOrder so the next scan starts a new order.
     */
    protected void showFinishAndPrint() {
        DialogJst.showError(mBaseActivity, "订单" + _CheckoutOrder.o_id + "验货结束，正在打印", 1);
        long ioid = _CheckoutOrder.io_id;
        List<String> ioids = new ArrayList<String>();
        ioids.add(String.valueOf(ioid));
        printAndOutBtn.setVisibility(View.GONE);

        rePrintBtn.setVisibility(View.VISIBLE);
        printExpress(ioids);
        _CheckoutOrder = null;
        // Decrements the wave's left_count locally instead of reloading the wave;
        // showCheckOrderQty then shows the new value.
        _GroupWave.left_count--;
        showCheckOrderQty();
        if (_CheckoutBySkusn) {
            setFocusAndSetText(skuIdEdit, "");
        }
    }

    /**
     * Validates the quantity, then sends wave id, courier id (empty when none is chosen) and the
     * quantity to FindGroupOrders. The returned orders replace the wave's list and are confirmed
     * and printed together through groupPrintConfirm.
     */
    protected void qtyKeyPress() {
        String value = StringUtil.formatInput(groupQtyEdit.getText().toString());
        if (StringUtil.isEmpty(value)) {
            showToast("数量不能为空！");
            return;
        }

        // Values that StringUtil.isQty rejects stop here with a range message.
        if (!StringUtil.isQty(value)) {
            showToast("数量必须大于0小于1亿！");
            return;
        }
        if (_GroupWave == null) {
            showToast("未扫描批次号");
            return;
        }
        String lid = "";
        if (!StringUtil.isEmpty(_CheckLcid)) {
            lid = _CheckLcid;
        }
        List<Object> parms = new ArrayList<Object>();
        parms.add(Long.valueOf(_GroupWave.wave_id));
        parms.add(lid);
        parms.add(value);

        try {
            post("/app/wms/outcheck/CheckoutGroup.aspx", "FindGroupOrders", parms,
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            AjaxInfo ai = (AjaxInfo) msg.obj;
                            if (!ai.IsSuccess) {
                                setFocusAndSetText(groupQtyEdit, "");
                                return;
                            }

                            try {
                                // This reply is an array of orders, not a wave object. The wave
                                // keeps its previous id, status and left_count, and only its order
                                // list changes.
                                parseGroupWave((JSONArray) ai.Obj);
                                renderGroupIos();
                                groupPrintConfirm();
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                                setErrorInfo(e.getMessage());
                            }

                        }
                    });
        } catch (Exception ex) {
            setErrorInfo(ex.getMessage());
        }
    }

    /**
     * Shows the first order's courier name and the order count; for example, 12 orders give
     * "<courier>:12单". It then rebinds the print button, which opens printer setup when no printer
     * is listed, and the reprint button.
     */
    protected void FindGroupOrders(int wid, String lid, int qty) {
        if (_GroupWave == null) {
            return;
        }

        List<CheckoutOrderModel> ios = _GroupWave.ios;
        if (ios.size() > 0) {
            String gname = ios.get(0).lc_name;
            String s = gname + ":" + ios.size() + "单";
            groupWaveInfoText.setText(s);
            printAndOutBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (WMSHttpUtil.getPrintUtil().GetPrintList().size() == 0) {
                        showSetPrint();
                        return;
                    }
                    groupPrintConfirm();
                }
            });
            rePrintBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GroupAddPrintByLc();
                }
            });

        } else {
            setErrorInfo("未找到任何单据");
        }
    }

    /**
     * The text __PRINT_ALL__, or an empty field after confirmation, reprints every order in the
     * wave. Any other value is taken as the last tracking number already printed.
     */
    protected void lastLIdKeyPress() {
        if (_GroupWave == null) {
            showToast("未扫描批次号");
            return;
        }

        final String lastLId = StringUtil.formatInput(rePrintEdit.getText().toString());
        if (!StringUtil.isEmpty(lastLId)) {
            if (lastLId.equals("__PRINT_ALL__")) {
                printNextOrders(null);
            } else {
                printNextOrders(lastLId);
            }
        } else {
            DialogJst.sendConfrimMessage(mBaseActivity, "没有输入已打印的最后一个快递单号，请确认需要重新打印全部订单", new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    printNextOrders(null);
                }
            });

        }
    }

    /**
     * Rebinds the print button. With no printers listed, a tap opens printer setup. Otherwise the
     * tap starts the confirm-and-print request and right away swaps to the reprint controls,
     * without waiting for the reply.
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
            public void onClick(View v) {
                GroupAddPrintByLc();
            }
        });
    }

    /**
     * After confirmation, reprints labels for every order in the wave, whatever its status.
     */
    private void GroupAddPrintByLc() {
        DialogJst.sendConfrimMessage(mBaseActivity, "请确认需要补打快递单？", new Handler() {
            @Override
            public void handleMessage(Message msg) {
                List<String> ioids = new ArrayList<String>();
                {
                    List<CheckoutOrderModel> ios = _GroupWave.ios;
                    for (int i = 0; i < ios.size(); i++) {
                        ioids.add(String.valueOf(ios.get(i).io_id));
                    }
                }

                if (ioids.size() > 0) {
                    _PrintName = "发货+组团补打";
                    try {
                        printExpress(ioids);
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
     * Collects every order id in the wave and asks LoadNoWaitConfirm whether they can be
     * confirmed. A reply starting "T:" prints the labels and then confirms the orders. A reply
     * starting "F:" shows the text after the prefix; for example, "F:abc" shows "abc".
     */
    private void groupPrintConfirm() {
        final List<String> ioids = new ArrayList<String>();
        {
            List<CheckoutOrderModel> ios = _GroupWave.ios;
            if (ios != null && ios.size() > 0) {
                for (int i = 0; i < ios.size(); i++) {
                    ioids.add(String.valueOf(ios.get(i).io_id));
                }
            }
        }
        if (ioids.size() == 0) {
            setErrorInfo("未找到任何需要打印的订单");
            return;
        }

        List<Object> parms = new ArrayList<Object>();
        parms.add(Long.valueOf(_GroupWave.wave_id));
        // Ids are sent as one comma-joined string, for example "101,102,103".
        parms.add(StringUtil.listToString(ioids, ","));

        try {
            postString("/app/wms/outcheck/CheckoutGroup.aspx", "LoadNoWaitConfirm", parms,
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            AjaxInfo ai = (AjaxInfo) msg.obj;
                            if (!ai.IsSuccess || ai.Obj == null) {
                                // A reply that starts with neither prefix is ignored.
                                return;
                            }
                            try {
                                String returnStr = ai.Obj.toString();
                                if (returnStr.startsWith("T:")) {
                                    printExpress(ioids);
                                    groupConfirmIos(ioids);
                                } else if (returnStr.startsWith("F:")) {
                                    setErrorInfo(returnStr.substring(2));
                                }
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                                setErrorInfo(e.getMessage());
                            }
                        }
                    });
        } catch (Exception ex) {
            setErrorInfo(ex.getMessage());
        }


    }

    /**
     * Confirms all listed orders at once through GroupCheckout, sending a null serial payload.
     * Unlike the other calls, this reply is read from the message Bundle keys IsSuccess, errorMsg
     * and returnValue.
     */
    private void groupConfirmIos(List<String> ioids) {
        List<Object> parms = new ArrayList<Object>();
        parms.add(Long.valueOf(_GroupWave.wave_id));
        parms.add(StringUtil.listToString(ioids, ","));
        parms.add(null);

        try {
            CommonRequest.getCommonRequest("/app/wms/outcheck/CheckoutGroup.aspx", "GroupCheckout", parms, ErpCheckoutTuanBatchActivity.this,
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            Bundle bun = msg.getData();
                            try {
                                boolean isSuccess = bun.getBoolean("IsSuccess");
                                if (!isSuccess) {
                                    DialogJst.showError(mBaseActivity, bun.getString("errorMsg"), 3);
                                    return;
                                }

                                // Batch details are shown only when EnableProducedBatch is on and
                                // returnValue is not empty; otherwise the view is hidden.
                                if (!StringUtil.isEmpty(bun.getString("returnValue")) && _WMSSetting.EnableProducedBatch) {
                                    batch_info_txt.setVisibility(View.VISIBLE);
                                    showProductInfo(bun.getString("returnValue"));
                                } else {
                                    batch_info_txt.setVisibility(View.GONE);
                                }
                                printAndOutBtn.setVisibility(View.GONE);
                                rePrintBtn.setVisibility(View.VISIBLE);
                                checkPrintLayout.setVisibility(View.VISIBLE);
                                setFocus(rePrintEdit);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                                setErrorInfo(e.getMessage());
                            }
                        }
                    });
        } catch (Exception ex) {
            // If the request cannot be sent, the error is shown, but the reprint input is still
            // opened and focused.
            setErrorInfo(ex.getMessage());
            checkPrintLayout.setVisibility(View.VISIBLE);
            setFocus(rePrintEdit);
        }
    }

    /**
     * Parses the JSON, takes its nested "returnValue" object, and lists each inner object's
     * key:value pairs one per line, with a gap between groups. For example,
     * {"returnValue":{"A":{"batch":"B1"}}} shows "batch:B1". Each inner value is cast to
     * JSONObject.
     */
    private void showProductInfo(String returnValueStr) {
        JSONObject object = JSONObject.parseObject(returnValueStr);
        JSONObject returnValue = StringUtil.getJSONObject(object, "returnValue", null);
        String info = "";
        if (returnValue != null) {
            Set<Map.Entry<String, Object>> set = returnValue.entrySet();
            for (Map.Entry<String, Object> item : set) {
                JSONObject item2 = (JSONObject) item.getValue();
                Set<Map.Entry<String, Object>> set1 = item2.entrySet();
                for (Map.Entry<String, Object> item1 : set1) {
                    info += item1.getKey() + ":" + item1.getValue();
                    info += "\n\r";
                }
                info += "\n\r\n\n";
            }
            batch_info_txt.setText(info);
        } else {
            batch_info_txt.setText("");
        }
    }

    /**
     * Parses the wave and echoes its wave_id into the number field, so a carry-code lookup ends up
     * showing the real wave number. It then updates the remark, SKU list and counters.
     */
    private void renderGroup(JSONObject obj) {
        if (obj == null) {
            return;
        }
        parseGroupWave(obj);
        if (_GroupWave.wave_id > 0) {
            if (groupWaveIdEdit != null) {
                groupWaveIdEdit.setText(String.valueOf(_GroupWave.wave_id));
            }
        }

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
     * Lists the lines of the current order, or of the wave's first order when none is chosen, as
     * one "sku x qty" per line. In serial mode the checked count is added; for example, A with qty
     * 2 and checked 1 shows "A x 2 (1)". Needs _GroupWave non-null.
     */
    private void showSkuInfoText() {

        CheckoutOrderModel tmpIO = _CheckoutOrder;
        if (tmpIO == null) {
            if (_GroupWave.ios.size() > 0) {
                tmpIO = _GroupWave.ios.get(0);
            } else {
                tmpIO = null;
            }
        }
        StringBuffer skuinfo = new StringBuffer();
        if (tmpIO != null) {
            for (CheckoutOrderItemModel item : tmpIO.Items) {

                if (skuinfo.length() > 0) {
                    skuinfo.append("\r\n");
                }
                skuinfo.append(item.sku_id);
                skuinfo.append(" x ");
                skuinfo.append(String.valueOf(item.qty));
                if (_CheckoutBySkusn) {
                    skuinfo.append(" (" + String.valueOf(item.checked_qty) + ")");
                }

            }
        }
        groupSkuText.setText(skuinfo.toString());
    }

    /**
     * Reads _GroupWave directly, so it must only run once a wave is loaded.
     */
    private void showCheckOrderQty() {
        totalQtyText.setText(String.valueOf(_GroupWave.ios.size()));
        leftQtyText.setText(String.valueOf(_GroupWave.left_count));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 100:
                    // The index is the row's position in _Lcs, so index 0 is the auto-match row
                    // with id lc_AUTO.
                    int index = StringUtil.toInt(data.getStringExtra("index"));
                    JSONObject obj = _Lcs.getJSONObject(index);
                    _CheckLcid = obj.getString("id");
                    expressText.setText("当前：" + obj.getString("text"));
                    break;
                case 105:
                    String skuCode = data.getStringExtra("skuid");
                    // The chooser result is always rescanned through skuIdKeyPress, which skips
                    // the server lookup done in the editor listener.
                    isChooseSkuCode = false;
                    if (!StringUtil.isEmpty(skuCode)) {
                        skuIdEdit.setText(skuCode);
                        skuIdKeyPress();
                    }
                    break;
            }
        }
    }

    /**
     * Builds the courier picker rows. The first row is "auto match" with id lc_AUTO at index 0,
     * followed by one row per bound courier in the map's key order; two couriers give indexes 0, 1
     * and 2. With none bound, it shows an error and returns an empty array.
     */
    protected JSONArray getLogisicsCompany() {
        JSONArray lcs = new JSONArray();
        if (_LogisticsCompanys == null || _LogisticsCompanys.keySet() == null || _LogisticsCompanys.keySet().size() == 0) {
            setErrorInfo("未绑定快递公司.请先到ERP->设置->物流(快递)公司及打印模版 绑定快递,然后退出APP");
            return lcs;
        }


        Set<String> keys = _LogisticsCompanys.keySet();
        int index = 0;
        {
            JSONObject obj = new JSONObject();
            obj.put("text", "- 自动匹配 -");
            obj.put("id", "lc_AUTO");
            obj.put("index", index);
            lcs.add(obj);
            index++;
        }
        for (String key : keys) {

            JSONObject obj = new JSONObject();
            obj.put("text", _LogisticsCompanys.get(key));
            obj.put("id", key);
            obj.put("index", index);
            lcs.add(obj);

            index++;
        }

        return lcs;
    }


    /**
     * After confirmation, posts FinishGroup with the wave id and resets the screen only when the
     * server reports success.
     */
    protected void finishGroup() {

        if (_GroupWave == null) {
            setErrorInfo("没有正在验货的组团批次");
            return;
        }

        DialogJst.sendConfrimMessage(mBaseActivity, "请确认需要当前验货的批次", new Handler() {
            @Override
            public void handleMessage(Message msg) {
                List<Object> parms = new ArrayList<Object>();
                parms.add(Long.valueOf(_GroupWave.wave_id));

                postString("/app/wms/outcheck/CheckoutGroup.aspx", "FinishGroup", parms,
                        new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                AjaxInfo ai = (AjaxInfo) msg.obj;
                                if (ai.IsSuccess) {
                                    groupReset();
                                }
                            }
                        });

            }
        });


    }

    /**
     * Clears both models, _WaveId and the displayed numbers, then focuses the first input for the
     * mode. The courier choice, the reprint field and button visibility are left unchanged.
     */
    protected void groupReset() {
        _CheckoutOrder = null;
        _GroupWave = null;
        _WaveId = 0;
        if (groupQtyEdit != null) {
            groupQtyEdit.setText("");
        }

        if (leftQtyText != null) {
            leftQtyText.setText("");
        }

        if (totalQtyText != null) {
            totalQtyText.setText("");
        }

        if (groupWaveIdEdit != null) {
            groupWaveIdEdit.setText("");
        }

        if (groupSkuText != null) {
            groupSkuText.setText("");
        }

        if (groupWaveInfoText != null) {
            groupWaveInfoText.setText("");
        }

        if (giftListText != null) {
            giftListText.setText("");
        }
        if (_CheckoutBySkusn) {
            setFocus(skuIdEdit);
        } else {
            setFocus(groupWaveIdEdit);
        }
    }

    /**
     * Asks for confirmation only while a wave is loaded; with no wave it resets straight away.
     */
    protected void groupNew() {
        if (_GroupWave != null) {
            DialogJst.sendConfrimMessage(mBaseActivity,
                    "请确认需要重新开始新的批次", new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            groupReset();
                        }
                    });

        } else {
            groupReset();
        }
    }

    /**
     * Prints the orders that come after the last printed tracking number and share its courier.
     * With orders L1, L2 and L3 on courier A and L4 on courier B, input "L2" prints L3 only. Empty
     * input prints all orders, and an unknown number prints none.
     */
    protected void printNextOrders(String lastLId) {
        boolean findOnly = StringUtil.isEmpty(lastLId);
        List<String> ioids = new ArrayList<String>();
        List<CheckoutOrderModel> ios = _GroupWave.ios;
        String lastLcId = "";
        // Finds the courier of the order with the given tracking number; the first match wins.
        if (!findOnly && StringUtil.isEmpty(lastLcId)) {
            for (CheckoutOrderModel io : ios) {
                if (io.l_id.equals(lastLId)) {
                    lastLcId = io.lc_id;
                    break;
                }
            }
        }

        for (CheckoutOrderModel io : ios) {
            if (findOnly && !StringUtil.isEmpty(lastLcId) && lastLcId.equals(io.lc_id)) {
                ioids.add(String.valueOf(io.io_id));
                continue;
            }

            if (findOnly && StringUtil.isEmpty(lastLcId)) {
                ioids.add(String.valueOf(io.io_id));
                continue;
            }

            // Collection starts with the order after the matching tracking number, because the
            // flag is set after the checks above.
            if (!StringUtil.isEmpty(lastLId) && lastLId.equals(io.l_id)) {
                findOnly = true;
            }
        }

        if (ioids.size() == 0) {
            setErrorInfo("未找到任何需要打印的订单");
        } else {
            printExpress(ioids);
        }
    }

    /**
     * Clears _SkuSn and, for a serial scan, stores the raw serial there and converts the scan to
     * its sku. It then returns the first "WaitConfirm" order with a matching line, or null when no
     * wave or order list is loaded.
     */
    protected CheckoutOrderModel findOrder(String skuId) {
        _SkuSn = null;
        if (isSkuSN(skuId, null)) {
            _SkuSn = skuId;
            skuId = calcScanSkuId(skuId);
        }
        if (_GroupWave == null) {
            return null;
        }

        List<CheckoutOrderModel> ios = _GroupWave.ios;
        if (ios == null) {
            return null;
        }


        for (CheckoutOrderModel io : ios) {
            if (!io.status.equalsIgnoreCase("WaitConfirm")) {
                continue;
            }

            CheckoutOrderItemModel item = findItem(io, skuId);
            // The line must have units left, or _IsPos must be set, and must match: sku_id or
            // sku_code equal to the scan ignoring case, or the scan containing num_sku_id.
            if (item != null && (item.left_qty > 0 || _IsPos) && (skuId.equalsIgnoreCase(item.sku_id) || skuId.equalsIgnoreCase(item.sku_code) || (!StringUtil.isEmpty(item.num_sku_id) && skuId.contains(item.num_sku_id)))) {
                return io;
            }
        }
        return null;
    }

    /**
     * Same search as findOrder, but _SkuSn takes the separate sn argument and line matching uses
     * findItemSn.
     */
    protected CheckoutOrderModel findOrderSn(String skuId, String sn) {
        _SkuSn = null;
        if (isSkuSN(skuId, null)) {
            _SkuSn = sn;
            skuId = calcScanSkuId(skuId);
        }
        if (_GroupWave == null) {
            return null;
        }

        List<CheckoutOrderModel> ios = _GroupWave.ios;
        if (ios == null) {
            return null;
        }


        for (CheckoutOrderModel io : ios) {
            if (!io.status.equalsIgnoreCase("WaitConfirm")) {
                continue;
            }

            CheckoutOrderItemModel item = findItemSn(io, skuId);
            if (item != null && (item.left_qty > 0 || _IsPos) && (skuId.equalsIgnoreCase(item.sku_id) || skuId.equalsIgnoreCase(item.sku_code) || (!StringUtil.isEmpty(item.num_sku_id) && skuId.contains(item.num_sku_id)))) {
                return io;
            }
        }
        return null;
    }

    /**
     * Finds the first usable line in three passes: items by scanned sku, items by raw serial, then
     * gifts. A serial scan is first converted to its sku, with the raw serial kept in _SkuSn.
     */
    protected CheckoutOrderItemModel findItem(CheckoutOrderModel io, String skuId) {
        if (io == null) {
            return null;
        }

        if (isSkuSN(skuId, null)) {
            _SkuSn = skuId;
            skuId = calcScanSkuId(skuId);
        }

        List<CheckoutOrderItemModel> items = io.Items;
        if (items == null) {
            return null;
        }

        for (CheckoutOrderItemModel item : items) {
            // A line is skipped when it has nothing left (unless _IsPos). Otherwise it is accepted
            // if any of these holds: it matches and is not a series-number line while
            // GetSeriesNumberSku is on; it matches, issue control is 0 and it is a series-number
            // line; or issue control is non-zero, it is a series-number line and the scan contains
            // its num_sku_id.
            if ((item.left_qty <= 0 && !_IsPos)
                    || (
                    _WMSSetting.GetSNIssueControl != 0
                            ||
                            (
                                    !item.IsSeriesNumber
                                            ||
                                            (
                                                    !skuId.equalsIgnoreCase(item.sku_id)
                                                            && !skuId.equalsIgnoreCase(item.sku_code)
                                                            && (StringUtil.isEmpty(item.num_sku_id)
                                                            || !skuId.contains(item.num_sku_id))
                                            )
                            )
                    )
                    && (
                    (_WMSSetting.GetSeriesNumberSku && item.IsSeriesNumber)
                            ||
                            (
                                    !skuId.equalsIgnoreCase(item.sku_id)
                                            && !skuId.equalsIgnoreCase(item.sku_code)
                                            && (StringUtil.isEmpty(item.num_sku_id)
                                            || !skuId.contains(item.num_sku_id))
                            )
                    )
                    && (
                    _WMSSetting.GetSNIssueControl == 0
                            ||
                            (
                                    !item.IsSeriesNumber
                                            || StringUtil.isEmpty(item.num_sku_id)
                                            || !skuId.contains(item.num_sku_id)
                            )
                    )
            ) {
                continue;
            }
            return item;
        }

        // Second pass, only while _SkuSn is set. The raw serial is compared with sku_id and
        // sku_code, and a num_sku_id match also needs the serial length to equal num_sku_id length
        // plus NumSkuSNLength.
        if (!StringUtil.isEmpty(_SkuSn)) {
            for (CheckoutOrderItemModel item : items) {

                if ((item.left_qty <= 0 && !_IsPos)
                        || (
                        _WMSSetting.GetSNIssueControl != 0
                                ||
                                (
                                        !item.IsSeriesNumber
                                                ||
                                                (
                                                        !_SkuSn.equalsIgnoreCase(item.sku_id)
                                                                && !_SkuSn.equalsIgnoreCase(item.sku_code)
                                                                && (StringUtil.isEmpty(item.num_sku_id)
                                                                || !skuId.contains(item.num_sku_id)
                                                                || _SkuSn.length() != (item.num_sku_id.length() + _WMSSetting.NumSkuSNLength))
                                                )
                                )
                )
                        && (
                        (_WMSSetting.GetSeriesNumberSku && item.IsSeriesNumber)
                                ||
                                (
                                        !_SkuSn.equalsIgnoreCase(item.sku_id)
                                                && !_SkuSn.equalsIgnoreCase(item.sku_code)
                                                && (StringUtil.isEmpty(item.num_sku_id)
                                                || !skuId.contains(item.num_sku_id)
                                                || _SkuSn.length() != (item.num_sku_id.length() + _WMSSetting.NumSkuSNLength))
                                )
                )
                        && (
                        _WMSSetting.GetSNIssueControl == 0
                                ||
                                (
                                        !item.IsSeriesNumber
                                                || StringUtil.isEmpty(item.num_sku_id)
                                                || !skuId.contains(item.num_sku_id)
                                                || _SkuSn.length() != (item.num_sku_id.length() + _WMSSetting.NumSkuSNLength)
                                )
                        )
                        ) {
                    continue;
                }
                return item;
            }
        }

        // Gifts are tried last, so an order line always takes priority over a gift with the same
        // sku. Gift num_sku_id matches also need the length check.
        List<CheckoutOrderItemModel> gifts = io.Gifts;
        if (gifts == null) {
            return null;
        }

        for (CheckoutOrderItemModel gift : gifts) {
            if ((gift.left_qty <= 0 && !_IsPos)
                    || (
                    _WMSSetting.GetSNIssueControl != 0
                            ||
                            (
                                    !gift.IsSeriesNumber
                                            ||
                                            (
                                                    (StringUtil.isEmpty(gift.num_sku_id) || !skuId.equalsIgnoreCase(gift.sku_id))
                                                            && !skuId.equalsIgnoreCase(gift.sku_code)
                                                            && (
                                                            StringUtil.isEmpty(gift.num_sku_id)
                                                                    || !skuId.contains(gift.num_sku_id)
                                                                    || skuId.length() != (gift.num_sku_id.length() + _WMSSetting.NumSkuSNLength)
                                                    )
                                            )
                            )
                    )
                    && (
                    (_WMSSetting.GetSeriesNumberSku && gift.IsSeriesNumber)
                            ||
                            (
                                    !skuId.equalsIgnoreCase(gift.sku_id)
                                            && !skuId.equalsIgnoreCase(gift.sku_code)
                                            && (
                                            StringUtil.isEmpty(gift.num_sku_id)
                                                    || !skuId.contains(gift.num_sku_id)
                                                    || skuId.length() != (gift.num_sku_id.length() + _WMSSetting.NumSkuSNLength)
                                    )
                            )
                    )
                    && (
                    _WMSSetting.GetSNIssueControl == 0
                            ||
                            (
                                    !gift.IsSeriesNumber
                                            || StringUtil.isEmpty(gift.num_sku_id)
                                            || !skuId.contains(gift.num_sku_id)
                                            || skuId.length() != (gift.num_sku_id.length() + _WMSSetting.NumSkuSNLength)
                            )
                    )
            ) {
                continue;
            }
            return gift;
        }
        return null;
    }

    /**
     * Simpler matching than findItem, with no series-number settings involved. It takes the first
     * line with units left whose sku_id or sku_code equals the scan ignoring case or whose
     * num_sku_id the scan contains, then tries the raw serial the same way, then gifts.
     */
    protected CheckoutOrderItemModel findItemSn(CheckoutOrderModel io, String skuId) {
        if (io == null) {
            return null;
        }

        if (isSkuSN(skuId, null)) {
            _SkuSn = skuId;
            skuId = calcScanSkuId(skuId);
        }

        List<CheckoutOrderItemModel> items = io.Items;
        if (items == null) {
            return null;
        }

        for (CheckoutOrderItemModel item : items) {
            if ((item.left_qty <= 0 && !_IsPos)
                    || (!skuId.equalsIgnoreCase(item.sku_id) && !skuId.equalsIgnoreCase(item.sku_code)
                    && (StringUtil.isEmpty(item.num_sku_id) || !skuId.contains(item.num_sku_id)))) {
                continue;
            }
            return item;
        }

        if (!StringUtil.isEmpty(_SkuSn)) {
            for (CheckoutOrderItemModel item : items) {
                if ((item.left_qty <= 0 && !_IsPos)
                        || (!_SkuSn.equalsIgnoreCase(item.sku_id) && !_SkuSn.equalsIgnoreCase(item.sku_code)
                        && (StringUtil.isEmpty(item.num_sku_id) || !skuId.contains(item.num_sku_id)))) {
                    continue;
                }
                return item;
            }
        }


        List<CheckoutOrderItemModel> gifts = io.Gifts;
        if (gifts == null) {
            return null;
        }

        for (CheckoutOrderItemModel gift : gifts) {
            if ((gift.left_qty <= 0 && !_IsPos)
                    || (!skuId.equalsIgnoreCase(gift.sku_id) && !skuId.equalsIgnoreCase(gift.sku_code)
                    && (StringUtil.isEmpty(gift.num_sku_id) || !skuId.contains(gift.num_sku_id)))) {
                continue;
            }
            return gift;
        }
        return null;
    }

    /**
     * Replaces the wave's order list with orders built from the array; a null array gives an empty
     * list. If no wave exists, it creates one first with wave_id taken from _WaveId.
     */
    protected void parseGroupWave(JSONArray ba) {
        if (_GroupWave == null) {
            _GroupWave = new CheckWaveModel();
            _GroupWave.wave_id = _WaveId;
        }
        List<CheckoutOrderModel> ios = new ArrayList<CheckoutOrderModel>();
        if (ba != null) {
            int rCount = ba.size();
            for (int i = 0; i < rCount; i++) {
                JSONObject obj = ba.getJSONObject(i);
                CheckoutOrderModel io = new CheckoutOrderModel();
                io.io_id = StringUtil.getLongValue(obj, "io_id", 0);
                io.o_id = StringUtil.getLongValue(obj, "o_id", 0);
                io.l_id = StringUtil.getString(obj, "l_id", "");
                io.lc_id = StringUtil.getString(obj, "lc_id", "");
                io.lc_name = StringUtil.getString(obj, "logistics_company", "");
                io.PrintExpress = StringUtil.getBooleanValue(obj, "is_print_express", false);
                io.status = StringUtil.getString(obj, "status", "");
                io.Skusns = StringUtil.getJSONObject(obj, "Skusns", null);
                List<CheckoutOrderItemModel> gifts = new ArrayList<CheckoutOrderItemModel>();
                // Gifts arrive as a map from sku to quantity, and each gift starts with nothing
                // checked, so left_qty equals qty. Orders without a "gifts" key keep Gifts null.
                if (obj.containsKey("gifts")) {
                    JSONObject giftsJson = obj.getJSONObject("gifts");
                    Set<String> giftKeys = giftsJson.keySet();
                    if (giftKeys.size() > 0) {
                        for (String key : giftKeys) {
                            CheckoutOrderItemModel gift = new CheckoutOrderItemModel();
                            gift.sku_id = key;
                            gift.qty = giftsJson.getIntValue(key);
                            gift.left_qty = giftsJson.getIntValue(key);
                            gift.is_gift = true;
                            gifts.add(gift);
                        }
                    }
                    io.Gifts = gifts;
                }
                if (obj.containsKey("items")) {
                    List<CheckoutOrderItemModel> items = new ArrayList<CheckoutOrderItemModel>();
                    JSONArray ioItemsArray = obj.getJSONArray("items");
                    int iCount = ioItemsArray.size();
                    for (int j = 0; j < iCount; j++) {
                        JSONObject ioitm = ioItemsArray.getJSONObject(j);
                        CheckoutOrderItemModel item = new CheckoutOrderItemModel();
                        item.sku_id = StringUtil.getString(ioitm, "sku_id", "");
                        item.sku_code = StringUtil.getString(ioitm, "sku_code", "");
                        item.num_sku_id = StringUtil.getString(ioitm, "num_sku_id", "");
                        item.qty = StringUtil.getIntValue(ioitm, "qty", 0);
                        item.checked_qty = StringUtil.getIntValue(ioitm, "checked_qty", 0);
                        // For example, qty 3 with checked_qty 1 gives left_qty 2. An order without
                        // "items" keeps Items null, which checkFinish treats as not finished.
                        item.left_qty = item.qty - item.checked_qty;
                        item.is_gift = false;
                        item.IsSeriesNumber = StringUtil.getBooleanValue(ioitm, "IsSeriesNumber", false);
                        items.add(item);
                    }

                    io.Items = items;
                }
                ios.add(io);
            }
        }
        _GroupWave.ios = ios;
    }

    /**
     * Updates status, remark and left_count on the current wave. The wave and its wave_id are
     * created from the object only when none exists, and the order list is replaced only when
     * "ios" is present.
     */
    protected void parseGroupWave(JSONObject obj) {

        if (_GroupWave == null) {
            _GroupWave = new CheckWaveModel();
            _GroupWave.wave_id = StringUtil.getIntValue(obj, "wave_id", 0);
        }
        _GroupWave.status = StringUtil.getString(obj, "status", "");
        _GroupWave.remark = StringUtil.getString(obj, "remark", "");
        _GroupWave.left_count = StringUtil.getIntValue(obj, "left_count", 0);
        if (obj.containsKey("ios")) {
            JSONArray ba = obj.getJSONArray("ios");
            parseGroupWave(ba);
        }
    }

    /**
     * "C---88" is a carry code, while "c---" alone is not, since more than 4 characters are
     * needed. Only the first letter of the prefix may be either case.
     */
    public boolean IsCarryCode(String number) {
        if (number == null) {
            return false;
        }

        if (number.length() > 4 && (number.startsWith("c---") || number.startsWith("C---"))) {
            return true;
        }

        return false;
    }

    /**
     * Raw serial from the latest scan that isSkuSN recognized. findOrder, findOrderSn, findItem
     * and findItemSn set it, and findItem uses it for its second matching pass.
     */
    String _SkuSn = null;

    /**
     * Asks CheckAndGetSkuSn to resolve the scanned value to a sku id, which comes back in
     * SrcReturnValue. It then picks the waiting order for that sku, finds its line with that exact
     * sku_id, and counts one unit under the same serial and _CheckQty rules as skuIdKeyPress.
     */
    private void getSn(final String skusnStr) {
        List<Object> parms = new ArrayList<Object>();
        parms.add(skusnStr);
        try {
            post("/app/wms/outcheck/CheckoutWave.aspx#isAllowReturnValue=true", "CheckAndGetSkuSn",
                    parms, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            try {
                                AjaxInfo ai = (AjaxInfo) msg.obj;
                                if (!ai.IsSuccess) {
                                    return;
                                }

                                String skuId = ai.SrcReturnValue;
                                if (StringUtil.isEmpty(skuId)) {
                                    DialogJst.showError(mBaseActivity, "未找到需要验货的订单", 2);
                                    setFocusAndSetText(skuIdEdit, "");
                                    return;
                                }

                                // Replaces any order that was open before, so the count goes to
                                // whichever waiting order holds the resolved sku.
                                _CheckoutOrder = findOrderSn(skuId, skusnStr);

                                if (_CheckoutOrder != null) {
                                    showOrderInfo();
                                    showSkuInfoText();
                                    showGift();
                                    CheckoutOrderItemModel item = null;
                                    // The loop does not break, so when several lines match, the
                                    // last one is used.
                                    for (CheckoutOrderItemModel itm : _CheckoutOrder.Items) {
                                        if ((itm.left_qty <= 0 && !_IsPos) || !skuId.equalsIgnoreCase(itm.sku_id)) {
                                            continue;
                                        }
                                        item = itm;
                                    }

                                    if (item == null) {
                                        // Before reporting a missing line, a sku id already
                                        // recorded as a serial is reported as a repeat scan
                                        // instead.
                                        if (_SkuSnActivated && !verifySkuSn(skuId)) {
                                            setErrorInfo("该唯一码已扫描");
                                            setFocusAndSetText(skuIdEdit, "");
                                            return;
                                        }

                                        setErrorInfo("订单[" + _CheckoutOrder.o_id + "]中未包含该商品");
                                        setFocusAndSetText(skuIdEdit, "");
                                        return;
                                    }

                                    if (_SkuSnActivated) {
                                        if (!verifySkuSn(skusnStr)) {
                                            setErrorInfo("该唯一码已扫描");
                                            setFocusAndSetText(skuIdEdit, "");
                                            return;
                                        }

                                        // A scan equal to the plain sku id or code is not a
                                        // serial, so nothing is recorded but the unit still
                                        // counts.
                                        if (skusnStr.equalsIgnoreCase(item.sku_id)
                                                || skusnStr.equalsIgnoreCase(item.sku_code)
                                        ) {

                                        } else {
                                            if (item.sku_sn == null) {
                                                item.sku_sn = new ArrayList<String>();
                                            }
                                            item.sku_sn.add(skusnStr);
                                        }

                                        checkout(item, 1);
                                        return;
                                    }

                                    if (_CheckQty) {
                                        if (item.left_qty == 1) {
                                            checkout(item, 1);
                                        } else {
                                            showCheckOrderQty();
                                            setFocusAndSetText(skuIdEdit, "");
                                        }
                                        return;
                                    }

                                    checkout(item, 1);
                                    return;
                                } else if (_CheckoutOrder != null) {

                                    setErrorInfo("订单[" + _CheckoutOrder.o_id + "]中未包含该商品");
                                } else {
                                    setErrorInfo("订单中未包含该商品");
                                }
                                setFocusAndSetText(skuIdEdit, "");
                            } catch (Exception ex) {
                                setErrorInfo(ex.getMessage());
                                setFocusAndSetText(skuIdEdit, "");
                            }
                        }
                    });
        } catch (Exception ex) {
            setErrorInfo(ex.getMessage());
            setFocusAndSetText(skuIdEdit, "");
        }
    }

    /**
     * Looks up a scanned serial in the order's Skusns map, trying the exact text first and then
     * its upper-case form; for example, "ab12" finds key "AB12". It returns the input unchanged
     * when the key is absent, which callers read as not found. _CheckoutOrder must be set.
     */
    public String findSeedSkuId(String skuId) {
        JSONObject jbJSONObject = _CheckoutOrder.Skusns;
        if (jbJSONObject != null) {
            if (jbJSONObject.containsKey(skuId)) {
                return StringUtil.getString(jbJSONObject, skuId, "");
            }

            if (jbJSONObject.containsKey(skuId.toUpperCase())) {
                return StringUtil.getString(jbJSONObject, skuId.toUpperCase(), "");
            }
        }

        return skuId;
    }
}
