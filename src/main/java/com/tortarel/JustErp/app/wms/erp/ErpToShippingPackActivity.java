/*
 * Runs the shipment packing screen. The operator loads an outbound order, or a batch or cart code,
 * scans SKUs with quantities into an in-memory map keyed by SKU id, and then submits that map to
 * the server as one or more boxes, with optional item-list and box-label printing. SetIoId must
 * succeed first, because it fills ioInfo, and SetSku, SetQty and checkItemInIo all read it. The
 * session state is shared by the handlers: ioid, ioInfo, submitMap, thisPackQty, issn, snList and
 * currentSKU; reset clears most of it. A per-user JSON setting, loaded by checkConfig, decides
 * which inputs appear and whether saving and printing happen automatically.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.customview.ScanEditText;
import com.tortarel.JustErp.app.wms.model.Shippingack.IOConfig;
import com.tortarel.JustErp.app.wms.model.Shippingack.IOInfo;
import com.tortarel.JustErp.app.wms.model.Shippingack.IOItem;
import com.tortarel.JustErp.app.wms.model.Shippingack.IoSubmitItem;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.model.TaskPrint;
import com.tortarel.JustErp.lib.logic.service.ServicesPrint;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.PrintUtil;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发货装箱
 */
public class ErpToShippingPackActivity extends ErpBaseActivity {

    /**
     * subQtyText shows the scan multiplier as "X n" while a SKU with a sub-pack quantity is
     * pending; SetQty and rejected scans clear it.
     */
    private TextView orderTxt/*订单号*/, sendTxt/*已发数量*/, hasTxt/*已装箱数量*/, packhasTxt/*已装数量*/,
            lookPacked/*查看已装*/, lookUnpack/*查看待装*/, subQtyText;
    private EditText ioidEdit/*出库单号文本*/, skuEdit/*商品条码文本*/, qtyEdit/*商品数量文本*/, packCountEdit;
    private ScanEditText packidEdit/*生箱号文本*/;
    private TextView printEdit/*打印份数*/, titleTxt/*标题*/, thisPackText,/*当前装入数量*/labelIoid, currentSettingText;
    private Button resetBtn/*重置按钮*/, submitBtn /*装箱按钮*/;
    private LinearLayout settingLayout;
    private View qtyLayout;
    private RelativeLayout packIdLayout, packCountLayout;
    private String ioid = "";//当前出库单号
    /**
     * Multiplier taken from SkuInfo.SubPackQty; SetQty multiplies the entered quantity by it when
     * ProducedBatchSkuPack is on and it is positive, then sets it back to 0.
     */
    private int subPackQty;
    /**
     * Assigned only after a successful CheckPack, and cleared by BackPack and reset; submitData
     * reads the box id from packidEdit's text, not from this field.
     */
    private String packid = null;//生箱号
    /**
     * skuid is the SkuId of the last accepted scan, and SetQty refuses to add anything while it is
     * empty; snskuid holds the raw code of the last SN scan.
     */
    private String skuid = null, snskuid = null;//当前商品条码
    /**
     * Tri-state: -1 until the first SKU scan, then 1 for an SN-tracked SKU or 0 otherwise; SetSku
     * rejects any later scan of the other kind.
     */
    private int issn = -1; //是否是sn商品
    /**
     * Lowercased SN codes scanned in this session, used to reject a repeated SN; SetQty removes an
     * entry again when its item could not be added.
     */
    private List<String> snList = new ArrayList<String>();

    /**
     * The field that last received focus through setNewFocus, so that the next call can unfocus
     * it.
     */
    private EditText currentEdit = null;

    /**
     * Item being built for the next add. Because the first add of a SKU stores this very object in
     * submitMap, SetQty replaces it afterwards instead of reusing it.
     */
    private IoSubmitItem currentSKU = null;//当前选中商品

    /**
     * The loaded order with its lines; it is null until SetIoId succeeds, and checkItemInIo
     * iterates its IOItems.
     */
    private IOInfo ioInfo = null;

    //装箱商品列表
    private Map<String, IoSubmitItem> submitMap = new HashMap<String, IoSubmitItem>();
    /**
     * Running count of units added since the order was loaded; SetQty compares it with
     * config.perPackMaxQty to decide on auto-save.
     */
    private int thisPackQty = 0;
    /**
     * Defaults stay in effect until checkConfig finds a stored setting that belongs to the current
     * user.
     */
    private IOConfig config = new IOConfig();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Views must be bound before initValue and checkConfig touch them, and reset then leaves
        // focus on the order field.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_to_shipping_pack_new);
        newStyle = true;
        initComponse();
        initValue();
        reset();
    }

    private void initValue() {
        titleTxt.setText("发货装箱");
        // In per-each mode every scan counts as one unit, so the quantity row is hidden.
        qtyLayout.setVisibility(isByEach ? View.GONE : View.VISIBLE);
        // The per-each toggle is shown only when the stored "ByEachSetting" value is "true",
        // compared without regard to case.
        if (mSp.getJustSetting("ByEachSetting").equalsIgnoreCase("true")) {
            zhuTxt.setVisibility(View.VISIBLE);
        } else {
            zhuTxt.setVisibility(View.GONE);
        }
        checkConfig();
    }

    private void initComponse() {
        subQtyText = (TextView) findViewById(R.id.tv_multiple);
        currentSettingText = (TextView) findViewById(R.id.currentSettingText);
        settingLayout = (LinearLayout) findViewById(R.id.settingLayout);
        packCountLayout = (RelativeLayout) findViewById(R.id.packCountLayout);
        packIdLayout = (RelativeLayout) findViewById(R.id.packIdLayout);
        qtyLayout = (View) findViewById(R.id.shipping_pack_qty_layout);
        titleTxt = (TextView) findViewById(R.id.top_title);
        orderTxt = (TextView) findViewById(R.id.info_order_text);
        sendTxt = (TextView) findViewById(R.id.info_send_qty_text);
        hasTxt = (TextView) findViewById(R.id.info_hassum_gty_text);
        packhasTxt = (TextView) findViewById(R.id.info_pack_qty_text);
        lookPacked = (TextView) findViewById(R.id.lookPackedBtn);
        lookUnpack = (TextView) findViewById(R.id.lookUnpackBtn);
        thisPackText = (TextView) findViewById(R.id.thisPackText);

        labelIoid = (TextView) findViewById(R.id.label_ioid);
        ioidEdit = (EditText) findViewById(R.id.toshipping_ioid_edit);
        packidEdit = (ScanEditText) findViewById(R.id.toshipping_oldpack_edit);
        skuEdit = (EditText) findViewById(R.id.sku_edit);
        qtyEdit = (EditText) findViewById(R.id.goods_count_edit);
        printEdit = (TextView) findViewById(R.id.print_count_edit);
        packCountEdit = (EditText) findViewById(R.id.toshipping_packount_edit);
        resetBtn = (Button) findViewById(R.id.reset_btn);
        submitBtn = (Button) findViewById(R.id.submit_btn);

        skuEdit.setOnEditorActionListener(mEditActionListener);
        packidEdit.setInputType(ScanEditText.InputType.PICK_ID);
        // A scanned box id that formatPackId reduces to empty is reported as a scan error;
        // otherwise the scan acts like pressing the pack button, which still asks for
        // confirmation.
        packidEdit.setOnScanHandleCallBack(new ScanEditText.OnScanHandleCallBack() {
            @Override
            public void callBack() {
                String barcode = packidEdit.getText().toString();
                if (StringUtil.isEmpty(formatPackId(barcode))) {
                    showToast("箱号扫描错误");
                } else {
                    submitBtn.performClick();
                }
            }
        });
        addEditChangNumTextListener(ioidEdit);
        addEditChangNumTextListener(qtyEdit);
        addEditChangNumTextListener(packCountEdit);

        addEditChangTextListener(skuEdit);
        addEditChangTextListener(packidEdit);

        // Switching per-each mode also calls reset, which discards the current order and pending
        // items, since their counts were taken under the old mode.
        zhuTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (switchByeach()) {
                    qtyLayout.setVisibility(View.GONE);
                } else {
                    qtyLayout.setVisibility(View.VISIBLE);
                }
                reset();
            }
        });

        // Trimmed non-empty text from the order field loads the order; empty text is ignored.
        setNumEditView(ioidEdit, new Handler() {
            public void handleMessage(Message msg) {
                String txt = getEditFormatString(ioidEdit);
                if (!StringUtil.isEmpty(txt))
                    SetIoId(txt);
            }
        });
        // Only integer text reaches SetQty; any other text is ignored without a message.
        setNumEditView(qtyEdit, new Handler() {
            public void handleMessage(Message msg) {
                String txt = getEditFormatString(qtyEdit);
                if (!StringUtil.isEmpty(txt) && StringUtil.isInteger(txt)) {
                    SetQty(StringUtil.toInt(txt));
                }
            }
        });
        // A numeric box count triggers the pack button; submitData checks the count again and
        // enforces its 1–100 range.
        setNumEditView(packCountEdit, new Handler() {
            public void handleMessage(Message msg) {
                String txt = StringUtil.formatInput(packCountEdit.getText().toString());
                if (!StringUtil.isEmpty(txt) && StringUtil.isInteger(txt)) {
                    submitBtn.performClick();
                }
            }
        });
        // All five views and the settings row share btnClick, which tells them apart by view
        // identity.
        thisPackText.setOnClickListener(btnClick);
        resetBtn.setOnClickListener(btnClick);
        submitBtn.setOnClickListener(btnClick);
        lookPacked.setOnClickListener(btnClick);
        lookUnpack.setOnClickListener(btnClick);
        settingLayout.setOnClickListener(btnClick);
    }


    /**
     * Returns the screen to its first step: counters show 0, the print-copies display shows 1,
     * every input is emptied, and focus moves from the box, SKU and quantity fields to the order
     * field.
     */
    private void reset() {
        currentEdit = null;
        orderTxt.setText("0");
        sendTxt.setText("0");
        hasTxt.setText("0");
        packhasTxt.setText("0");
        ioidEdit.setText("");
        packidEdit.setText("");
        skuEdit.setText("");
        qtyEdit.setText("");
        printEdit.setText("1");
        packCountEdit.setText("");

        setFocus(packCountEdit, false);
        setFocus(packidEdit, false);
        setFocus(skuEdit, false);
        setFocus(qtyEdit, false);

        currentSKU = null;
        ioInfo = null;
        // A fresh map replaces the old one rather than clearing it, so any reference to the old
        // map keeps its contents.
        submitMap = new HashMap<String, IoSubmitItem>();
        thisPackQty = 0;
        snList.clear();

        setNewFocus(ioidEdit);
        ioid = ""; //当前出库单号
        packid = null;//生箱号
        skuid = null;//当前商品条码
    }

    //加载出库单（或批次号、拣货车号）
    private void SetIoId(String ioid_str) {
        List<Object> params_check_out = new ArrayList<Object>();
        params_check_out.add(ioid_str);
        // With scanPici off the action is always "CheckIOId". With it on, codes beginning "C---"
        // or "c---" go to "CheckCarryCode" and all other codes go to "CheckWaveId"; for example
        // "c---7" becomes CheckCarryCode and "1024" becomes CheckWaveId.
        postString("/app/wms/ToPack/ShippingPack.aspx", config.scanPici ? (ioid_str.startsWith("C---") || ioid_str.startsWith("c---") ? "CheckCarryCode" : "CheckWaveId") : "CheckIOId", params_check_out, new Handler() {
            public void handleMessage(Message msg) {
                AjaxInfo result = (AjaxInfo) msg.obj;
                if (result.IsSuccess) {
                    try {
                        // Only a non-empty return value is parsed. A parse failure is printed and
                        // otherwise ignored, so the previously loaded order stays active.
                        if ((result.SrcReturnValue != null && !StringUtil.isEmpty(result.SrcReturnValue))) {
                            IOInfo info = JSON.parseObject(result.SrcReturnValue, IOInfo.class);
                            parseInout(info);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    //清除当前出库单号
                    setNewFocus(ioidEdit);
                    // On failure only the field is cleared, and ioInfo and the pending items from
                    // any earlier order remain.
                    ioidEdit.setText("");
                }
            }
        });
    }

    private void parseInout(IOInfo info) {
        // Replaces the whole session with the loaded order: pending items and the running count
        // are dropped, and ioid takes the server's IOId. In batch mode this means ioid can differ
        // from the scanned text.
        if (info == null) return;
        // A fully packed order, for example InoutQty 10 with TotalPackQty 10, only triggers a
        // warning; loading continues.
        if (info.InoutQty <= info.TotalPackQty) {
            showToast("当前出库单已全部装箱");
        }
        currentSKU = null;
        submitMap = new HashMap<String, IoSubmitItem>();
        thisPackQty = 0;
        ioInfo = info;
        packCountEdit.setText("");
        orderTxt.setText(info.OId);
        sendTxt.setText(info.InoutQty + "");
        hasTxt.setText(info.TotalPackQty + "");
        ioid = info.IOId;
        // This counter now shows units pending in the current box, not the order's packed total,
        // which hasTxt shows.
        packhasTxt.setText("0");
        setNewFocus(skuEdit);
        skuEdit.setText("");
    }

    //校验箱号
    private void SetPack(String pack_id) {
        List<Object> params_check_pack = new ArrayList<Object>();
        params_check_pack.add(pack_id); //箱号
        // Validates the box id on the server; on success the reply is treated as an array of
        // objects, each with a "qty".
        WMSHttpUtil.postObject("/app/wms/ToPack/ToPack.aspx", "CheckPack", params_check_pack, ErpToShippingPackActivity.this, new Handler() {
            public void handleMessage(Message msg) {
                AjaxInfo result = (AjaxInfo) msg.obj;
                if (result.IsSuccess) {
                    //统计箱内商品数量
                    JSONArray arry = (JSONArray) result.Obj;
                    int qty = 0;
                    // The box's current content is the sum of those quantities; for example
                    // [{qty:2},{qty:3}] shows 5.
                    for (int i = 0; i < arry.size(); i++) {
                        Object item = arry.get(i);
                        qty += ((JSONObject) item).getIntValue("qty");
                    }
                    setFocus(packidEdit, false);
                    packhasTxt.setText(String.valueOf(qty));
                    setNewFocus(skuEdit);
                    skuEdit.setText("");
                    // The box id is kept only after validation; on failure the box field is
                    // cleared and refocused.
                    packid = pack_id;
                } else {
                    //箱号无效，重新扫描
                    showToast(result.ErrorMsg);
                    setNewFocus(packidEdit);
                    packidEdit.setText("");
                }
            }
        });
    }

    private void BackPack() {
        // After confirmation, returns the operator to box entry: the box id, its shown count and
        // the current SKU ids are cleared, while submitMap is left as it is.
        DialogJst.sendConfrimMessage(mBaseActivity, "确定要重新输入箱号?", new Handler() {
            public void handleMessage(Message msg) {
                //重置
                setFocus(skuEdit, false);
                setNewFocus(packidEdit);
                packidEdit.setText("");
                packhasTxt.setText("0");
                packid = null;
                skuid = null;//当前商品条码
                snskuid = null;
            }
        });
    }

    //扫描商品条码
    private void SetSku(String sku_id) {
        // Resolves the barcode through CommonRequest.getSkuInfo. It then checks SN-kind
        // consistency, membership in the order and duplicate SNs in that order, and settles a
        // quantity: 1 for SN items or per-each mode, otherwise the scanned quantity. A quantity of
        // 0 means manual entry.
        CommonRequest.getSkuInfo(sku_id, ErpToShippingPackActivity.this, new Handler() {
            public void handleMessage(Message msg) {
                AjaxInfo result = (AjaxInfo) msg.obj;
                if (result.IsSuccess) {
                    SkuInfo skuInfo = (SkuInfo) result.Obj;
                    // This local issn is the scanned SKU's kind; the field of the same name is
                    // reached through ErpToShippingPackActivity.this.
                    boolean issn = false;
                    if (skuInfo.IsSkuSN) {
                        issn = true;
                    } else {
                        issn = false;
                    }
                    // With ProducedBatchSkuPack on, a SKU that has a positive SubPackQty replaces
                    // the field text with its SkuId and shows the multiplier that SetQty will
                    // apply.
                    if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack) {
                        if (skuInfo != null && skuInfo.SubPackQty > 0) {
                            skuEdit.setText(skuInfo.SkuId);
                            subPackQty = skuInfo.SubPackQty;
                            subQtyText.setText("X " + subPackQty);
                        }
                    }
                    // The first scan fixes the session's kind. For example, if the field is 0 and
                    // an SN item is scanned, the scan is refused and currentSKU is left unchanged.
                    if (ErpToShippingPackActivity.this.issn == -1) {
                        ErpToShippingPackActivity.this.issn = issn ? 1 : 0;
                    } else {
                        if (ErpToShippingPackActivity.this.issn != (issn ? 1 : 0)) {
                            showToast(R.string.err_sn_and_sku);
                            skuEdit.setText("");
                            setNewFocus(skuEdit);
                            return;
                        }
                    }
                    currentSKU = new IoSubmitItem();
                    currentSKU.sku_id = skuInfo.SkuId;
                    // checkItemInIo shows its own message when the SKU is not on the order, so
                    // this branch only clears the multiplier and the input.
                    if (null == checkItemInIo(currentSKU)) {
                        subPackQty = 0;
                        subQtyText.setText("");
                        skuEdit.setText("");
                        setNewFocus(skuEdit);
                        return;
                    } else {
                        //判断当前商品是否为SN商品
                        if (ErpToShippingPackActivity.this.issn == 1) {
                            // SN codes are compared in lower case. A new SN is recorded before
                            // SetQty confirms the add, and SetQty removes it again if the add
                            // fails.
                            if (snList.contains(skuInfo.ScanSkuId.toLowerCase())) {
                                showToast(R.string.err_sn_isscan);
                                skuEdit.setText("");
                                setNewFocus(skuEdit);
                                return;
                            } else {
                                snskuid = skuInfo.ScanSkuId;
                                snList.add(skuInfo.ScanSkuId.toLowerCase());
                                currentSKU.sku_sn.add(skuInfo.ScanSkuId);
                            }
                        }
                    }
                    int qty = skuInfo.scanQty;
                    // SN items and per-each mode always add one unit, whatever quantity the
                    // barcode carried.
                    if (ErpToShippingPackActivity.this.issn == 1 || isByEach) {
                        currentSKU.qty = 1;
                        qty = 1;
                    }
                    skuid = skuInfo.SkuId;
                    // A scanned quantity of 0 means the barcode carried none, so focus moves to
                    // the quantity field and SetQty runs once it is entered.
                    if (qty == 0) {
                        setNewFocus(qtyEdit);
                    } else {
                        qtyEdit.setText(String.valueOf(qty));
                        SetQty(qty);
                    }
                } else {
                    //当前不允许扫描的商品，重新扫描
                    showToast(result.ErrorMsg);
                    skuEdit.setText("");
                    setNewFocus(skuEdit);
                }
            }
        });
    }

    //设置商品数量
    private void SetQty(int qty) {
        // Checks run in this order: the range is 1 to MaxInputCount; SN items need exactly 1; an
        // order must be loaded, and if none is the whole screen resets; a SKU must have been
        // scanned.
        if (qty <= 0 || qty > StringUtil.MaxInputCount) {
            showToast(R.string.err_number_out);
            qtyEdit.setText("1");
            setNewFocus(qtyEdit);
            return;
        }
        if (issn == 1 && qty != 1) {
            showToast(R.string.err_snnum);
            setNewFocus(qtyEdit);
            qtyEdit.setText("1");
            return;
        }
        if (StringUtil.isEmpty(ioid)) {
            showToast(R.string.err_ioid_isnull);
            reset();
            return;
        }

        if (StringUtil.isEmpty(skuid)) {
            showToast(R.string.err_sku_isnull);
            setFocus(qtyEdit, false);
            setNewFocus(skuEdit);
            skuEdit.setText("");
            qtyEdit.setText("");
            return;
        }

        // The multiplier is applied after validation; for example an entry of 2 with subPackQty 6
        // adds 12 units.
        if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack) {
            if (subPackQty > 0)
                qty *= subPackQty;
        }

        //添加商品到装箱列表
        currentSKU.qty = qty;
        // On success a new item with the same sku_id takes over, because the first add of a SKU
        // places this object itself into submitMap, and changing it later would alter the stored
        // quantity.
        boolean added = addSubmitItem(currentSKU);
        if (added) {
            IoSubmitItem nextSKU = new IoSubmitItem();
            nextSKU.sku_id = currentSKU.sku_id;
            currentSKU = nextSKU;
        } else if (currentSKU.sku_sn.size() > 0) {
            snList.remove(currentSKU.sku_sn.get(0).toLowerCase());
        }
        // With autoSave on and perPackMaxQty 10, reaching exactly 10 submits at once, while a jump
        // from 8 to 12 asks for confirmation first; totals below 10 do nothing.
        if (added && config.autoSave) {
            if (thisPackQty == config.perPackMaxQty) {
                submitData();
            } else if (thisPackQty >= config.perPackMaxQty) {
                DialogJst.sendConfrimMessage(mBaseActivity, "当前装箱数大于设置的装满自动保存数，确认装箱？", new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        submitData();
                    }
                });
            }
        }
        // The inputs and the multiplier are cleared whether or not the add succeeded, leaving
        // focus on the SKU field for the next scan.
        qtyEdit.setText("");
        skuEdit.setText("");
        setNewFocus(skuEdit);
        subPackQty = 0;
        subQtyText.setText("");
    }

    private void PrintItemInfo(final String packId) {
        // Nothing is printed when the configured copy count is 0 or less. The request carries the
        // box id followed by the current ioid.
        final int fillQty = config.printQty;
        if (fillQty <= 0) {
            return;
        }
        List<Object> params_print = new ArrayList<Object>();
        params_print.add(packId);
        params_print.add(ioid);
        printPack("/app/wms/print/ExpressPrint.aspx", "GetPackItemInfoPrintBySendPack", params_print, ErpToShippingPackActivity.this,
                new Handler() {
                    public void handleMessage(Message msg) {
                        AjaxInfo result = (AjaxInfo) msg.obj;
                        if (result.IsSuccess) {
                            PrintUtil pu = (PrintUtil) result.Obj;
                            TaskPrint tp = pu.GetTaskPrint();
                            if (tp != null) {
                                // The print tasks come back expanded from fillQty. They are then
                                // grouped by printer ip into one job per ip, with each task's
                                // printCode added to dataList; a group keeps the port of its first
                                // task.
                                List<TaskPrint> data = pu.GetTaskPrintList(tp, fillQty, 5);
                                Map<String, TaskPrint> tps = new HashMap<String, TaskPrint>();
                                for (TaskPrint task : data) {
                                    String ip = task.ip;
                                    // A new TaskPrint is built on every pass, but it is stored
                                    // only when the ip has not been seen before.
                                    TaskPrint tptmp = new TaskPrint();
                                    if (tps.containsKey(ip)) {
                                        tps.get(ip).dataList.add(task.printCode);
                                    } else {
                                        tptmp.ip = task.ip;
                                        tptmp.port = task.port;
                                        tptmp.printCode = "";
                                        tptmp.dataList.add(task.printCode);
                                        tps.put(ip, tptmp);
                                    }
                                }
                                for (String tp_key : tps.keySet()) {
                                    TaskPrint t = tps.get(tp_key);
                                    ServicesPrint.startPrint(mBaseContext, t);
                                }
                                showToast("已发送打印!");
                            } else {
                                DialogJst.showError(mBaseActivity, "未找到打印机!", 3);
                            }
                        } else {
                            DialogJst.showError(mBaseActivity, result.ErrorMsg, 3);
                        }
                    }
                });
    }

    private void PrintBoxInfo(final String packId) {
        // Same copy-count rule as PrintItemInfo, but the request carries only the box id, and each
        // returned task is sent to its printer on its own, without grouping.
        final int fillQty = config.printQty;
        if (fillQty <= 0) {
            return;
        }
        List<Object> params_print = new ArrayList<Object>();
        params_print.add(packId);
        printPack("/app/wms/print/ExpressPrint.aspx", "GetPackBoxPrintCmdBySendPack", params_print, ErpToShippingPackActivity.this,
                new Handler() {
                    public void handleMessage(Message msg) {
                        AjaxInfo result = (AjaxInfo) msg.obj;
                        if (result.IsSuccess) {
                            PrintUtil pu = (PrintUtil) result.Obj;
                            TaskPrint tp = pu.GetTaskPrint();
                            if (tp != null) {
                                List<TaskPrint> data = pu.GetTaskPrintList(tp, fillQty, 5);
                                for (TaskPrint print : data) {
                                    ServicesPrint.startPrint(mBaseContext, print);
                                }
                                showToast("已发送打印!");
                            } else {
                                DialogJst.showError(mBaseActivity, "未找到打印机!", 3);
                            }
                        } else {
                            DialogJst.showError(mBaseActivity, result.ErrorMsg, 3);
                        }
                    }
                });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Focuses the given field and removes focus from the previous one, unless it is the same view
     * by id, then records the new field as current.
     */
    private void setNewFocus(EditText edit) {
        setFocus(edit);
        if (currentEdit != null) {
            if (edit.getId() != currentEdit.getId()) {
                setFocus(currentEdit, false);
            }
        }
        currentEdit = edit;
    }

    //提交装箱信息
    private void submitData() {
        // Sends the pending items to the server. batch stays 1 and packId stays empty unless
        // batchPack or useExistPack is on.
        int batch = 1;
        String packId = "";
        if (config.batchPack) {
            String tstr = packCountEdit.getText().toString();
            if (StringUtil.isEmpty(tstr)) {
                showToast("请输入箱数");
                return;
            }
            if (!StringUtil.isNumeric(tstr)) {
                showToast("请输入数字");
                packCountEdit.setText("");
                setNewFocus(packCountEdit);
                return;
            }
            batch = StringUtil.str2int(tstr);
            // An out-of-range count such as 150 clears the field and shows the range message, but
            // does not return, so the request still goes out with batch 1.
            if (batch > 100 || batch < 1) {
                showToast("批量装箱数量范围 1-100");
                packCountEdit.setText("");
                setNewFocus(packCountEdit);
                batch = 1;
            }
        }
        // With useExistPack the box id is taken from the field's raw text; an empty field stops
        // the submission.
        if (config.useExistPack) {
            if (StringUtil.isEmpty(packidEdit.getText().toString())) {
                showToast("请输入箱号");
                packidEdit.setText("");
                setNewFocus(packidEdit);
                return;
            }
            packId = packidEdit.getText().toString();
        }

        // Positional parameters: ioid, box id, batch count, then the pending items as a JSON
        // array.
        List<Object> params_inout = new ArrayList<Object>();
        params_inout.add(ioid);
        params_inout.add(packId);
        params_inout.add(batch);
        params_inout.add(JSON.toJSONString(submitMap.values().toArray()));

        WMSHttpUtil.postObject("/app/wms/ToPack/ShippingPack.aspx", "ShippingPack", params_inout, ErpToShippingPackActivity.this, new Handler() {
            public void handleMessage(Message msg) {
                AjaxInfo result = (AjaxInfo) msg.obj;
                if (result.IsSuccess) {
                    setFocus(qtyEdit, false);
                    qtyEdit.setText("");
                    setNewFocus(skuEdit);
                    skuEdit.setText("");
                    skuid = null;//当前商品条码
                    snskuid = null;
                    JSONObject json = (JSONObject) result.Obj;
                    JSONArray a = json.getJSONArray("PackIds");
                    // An empty PackIds array is a refusal with its reason in "Error"; otherwise
                    // each returned box id is printed as configured.
                    if (a.size() == 0) {
                        showToast(json.getString("Error"));
                    } else {
                        showToast("装箱成功!");
                        for (int i = 0; i < a.size(); i++) {
                            String barcode = a.getString(i);
                            if (config.autoPrintPackList) {
                                PrintItemInfo(barcode);
                            }
                            if (config.autoPrintBox) {
                                PrintBoxInfo(barcode);
                            }
                        }
                        // Reloading from the field's text, which may be a batch code, runs
                        // parseInout. That empties submitMap and shows the updated packed total;
                        // on failure the pending items stay, so the operator can retry.
                        SetIoId(ioidEdit.getText().toString());
                    }
                } else {
                    showToast(result.ErrorMsg);
                }
            }
        });
    }

    // 增加装箱商品
    private boolean addSubmitItem(IoSubmitItem item) {
        // Accepts an item only while the order line's needPackQty covers the pending total for
        // that SKU. For example, with needPackQty 5 and 3 already pending, adding 3 is refused and
        // adding 2 merges the entry to 5.
        if (item == null) return false;
        IOItem ioItem = checkItemInIo(item);
        if (ioItem != null) {
            if (submitMap.containsKey(item.sku_id)) {
                if (ioItem.needPackQty() < item.qty + submitMap.get(item.sku_id).qty) {
                    showToast("当前商品数量不足，剩余可装箱数量 " + ioItem.needPackQty());
                    return false;
                } else {
                    // A merge adds the quantity and at most one SN code, the first in the incoming
                    // item, because SetSku puts a single SN into each item.
                    submitMap.get(item.sku_id).qty += item.qty;
                    if (item.sku_sn.size() > 0) {
                        submitMap.get(item.sku_id).sku_sn.add(item.sku_sn.get(0));
                    }
                }
            } else {
                if (ioItem.needPackQty() < item.qty) {
                    showToast("当前商品数量不足，剩余可装箱数量 " + ioItem.needPackQty());
                    return false;
                } else {
                    // A first-time entry copies the line's IId, order quantity, packed quantity
                    // and properties into the item, so the server receives them with the
                    // submission.
                    item.i_id = ioItem.IId;
                    item.InoutQty = ioItem.qty;
                    item.PackedQty = ioItem.packed_qty;
                    item.properties_value = ioItem.PropertiesValue;
                    submitMap.put(item.sku_id, item);
                }
            }
            // Only successful adds raise the running count, which the packed-quantity display then
            // shows.
            thisPackQty += item.qty;
            packhasTxt.setText(thisPackQty + "");
            return true;
        }
        return false;
    }

    //检测当前商品是否为选定出库单下商品
    private IOItem checkItemInIo(IoSubmitItem item) {
        // Case-insensitive linear match on SkuId that returns the first matching line. ioInfo must
        // already be loaded, and a miss shows a message and returns null.
        for (IOItem ioItem : ioInfo.IOItems) {
            if (ioItem.SkuId.equalsIgnoreCase(item.sku_id)) {
                return ioItem;
            }
        }
        showToast("出库单中不存在该商品");
        return null;
    }

    /**
     * Request codes: 100 for the current box list, 200 for the packed list, 300 for settings and
     * 400 for the unpacked list; onActivityResult acts only on 200 and 300.
     */
    View.OnClickListener btnClick = new View.OnClickListener() {
        public void onClick(View v) {
            if (v == resetBtn) {
                DialogJst.sendConfrimMessage(mBaseActivity, "确认重置？", new Handler() {
                    public void handleMessage(Message msg) {
                        reset();
                    }
                });
            } else if (v == submitBtn) {
                //检查当前选择装箱商品列表
                if (submitMap.size() == 0) {
                    showToast("尚未装箱");
                    return;
                }
                DialogJst.sendConfrimMessage(mBaseActivity, "确认装箱？", new Handler() {
                    public void handleMessage(Message msg) {
                        submitData();
                    }
                });
            } else if (v == thisPackText) {
                // The current box view receives only the pending items, with no ioid, and does not
                // open when nothing is pending.
                if (submitMap.size() == 0) {
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("items", JSON.toJSONString(submitMap.values().toArray()));
                intent.setClass(ErpToShippingPackActivity.this, ErpToShippingPackUnpackActivity.class);
                startActivityForResult(intent, 100);
            } else if (v == lookPacked) { //查看已装列表
                Intent intent = new Intent();
                if (StringUtil.isEmpty(ioid)) {
                    showToast("尚未加载出库单");
                    return;
                }
                intent.putExtra("ioid", ioid);
                intent.setClass(ErpToShippingPackActivity.this, ErpToShippingPackPackedActivity.class);
                startActivityForResult(intent, 200);
            } else if (v == lookUnpack) { //待装子件
                Intent intent = new Intent();
                if (StringUtil.isEmpty(ioid)) {
                    showToast("尚未加载出库单");
                    return;
                }
                intent.putExtra("ioid", ioid);
                intent.putExtra("items", JSON.toJSONString(submitMap.values().toArray()));
                intent.setClass(ErpToShippingPackActivity.this, ErpToShippingPackUnpackActivity.class);
                startActivityForResult(intent, 400);
            } else if (v == settingLayout) {
                // Without a loaded order the settings open at once; with one, the operator must
                // first confirm, since an OK result from settings resets the session.
                if (StringUtil.isEmpty(ioid)) {
                    Intent intent = new Intent();
                    intent.setClass(ErpToShippingPackActivity.this, ErpToShippingPackSettingActivity.class);
                    startActivityForResult(intent, 300);
                } else {
                    DialogJst.sendConfrimMessage(mBaseActivity, "修改设置会重置当前数据，去修改", new Handler() {
                        public void handleMessage(Message msg) {
                            Intent intent = new Intent();
                            intent.setClass(ErpToShippingPackActivity.this, ErpToShippingPackSettingActivity.class);
                            startActivityForResult(intent, 300);
                        }
                    });
                }
            }
        }
    };

    TextView.OnEditorActionListener mEditActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only Enter is handled, and true is returned in every case, so the key event is
            // always consumed. The branches are chosen by comparing view ids.
            if (isKeyEnter(actionId, event)) {
                String txt = v.getText().toString();
                if (v.getId() == packidEdit.getId()) {
                    // An empty box id is reported; a non-empty one does nothing here, since box
                    // ids are handled by the scan callback and submitData.
                    if (StringUtil.isEmpty(txt)) {
                        showToast("箱号扫描错误");
                        return true;
                    }
                } else if (v.getId() == skuEdit.getId()) {
                    // Non-empty input is normalised by Utility.formatSkuEx and must pass
                    // checkSkuId before it is looked up. Enter on an empty field means the box is
                    // finished: it goes to the box id field when useExistPack is on, otherwise to
                    // the box count when batchPack is on, otherwise to the pack button.
                    if (!StringUtil.isEmpty(txt)) {
                        String barcode = Utility.formatSkuEx(skuEdit);
                        if (checkSkuId(barcode)) {
                            SetSku(barcode);
                        } else {
                            return true;
                        }
                    } else {
                        if (submitMap.size() > 0) {
                            if (config.useExistPack) {
                                setNewFocus(packidEdit);
                            } else if (config.batchPack) {
                                setNewFocus(packCountEdit);
                            } else {
                                submitBtn.performClick();
                            }
                        } else {
                            showToast("请先填充装箱数据");
                        }
                    }
                } else if (v.getId() == ioidEdit.getId()) {
                    // The order code is trimmed before loading; an empty code is ignored.
                    String ioidstr = ioidEdit.getText().toString().trim();
                    if (!StringUtil.isEmpty(ioidstr)) {
                        SetIoId(ioidstr);
                    }
                } else if (v.getId() == qtyEdit.getId()) {
                    String qtystr = qtyEdit.getText().toString().trim();
                    if (!StringUtil.isEmpty(qtystr) && StringUtil.isInteger(qtystr)) {
                        SetQty(StringUtil.toInt(qtystr));
                    }
                } else if (v.getId() == packCountEdit.getId()) {
                    // A non-integer box count is rejected and the field is cleared, without moving
                    // focus.
                    String ps = packCountEdit.getText().toString().trim();
                    if (!StringUtil.isEmpty(ps) && StringUtil.isInteger(ps)) {
                        submitBtn.performClick();
                    } else {
                        showToast("请输入合法的数量");
                        packCountEdit.setText("");
                    }
                }
            }
            return true;
        }
    };

    private void checkConfig() {
        // The stored setting is used only when its uid matches the logged-in user, ignoring case,
        // and is not empty; for example a stored uid of "" falls back to defaults.
        String conStr = mSp.getJustSetting("ErpToShippingPackSetting");
        if (StringUtil.isEmpty(conStr)) return;
        config = JSON.parseObject(conStr, IOConfig.class);
        if (!config.uid.equalsIgnoreCase(mSp.getUserID()) || config.uid.equalsIgnoreCase("")) {
            config = new IOConfig();
        }
        printEdit.setText(config.printQty + "");
        if (config.scanPici) {
            labelIoid.setText("批次号");
            ioidEdit.setHint("批次号|拣货车号");
        } else {
            labelIoid.setText("出库单号");
            ioidEdit.setHint("出库单号");
        }

        // When both useExistPack and batchPack are on, the box-count hint set below replaces the
        // box-id hint.
        if (config.useExistPack) {
            packIdLayout.setVisibility(View.VISIBLE);
            skuEdit.setHint("回车扫描箱号");
        } else {
            packIdLayout.setVisibility(View.GONE);
            skuEdit.setHint("");
        }

        if (config.batchPack) {
            packCountLayout.setVisibility(View.VISIBLE);
            skuEdit.setHint("回车扫描箱数");
        } else {
            packCountLayout.setVisibility(View.GONE);
            if (!config.useExistPack) {
                skuEdit.setHint("");
            }
        }

        // When no printer is set up, the operator is prompted only if auto-printing was requested,
        // and both auto-print flags are then turned off in this in-memory config.
        if (getPrinterSet().size() == 0) {
            if (config.autoPrintPackList || config.autoPrintBox) {
                showSetPrint();
            }
            config.autoPrintBox = false;
            config.autoPrintPackList = false;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results matter. Code 300 resets the session and rereads the setting; code 200
        // reloads the order, using the field text in batch mode because ioid then holds the
        // server's order id; all other codes are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode != 200) {
                if (requestCode == 300) {
                    reset();
                    checkConfig();
                }
            } else {
                SetIoId(config.scanPici ? ioidEdit.getText().toString() : ioid);
            }
        }
    }

    @Override
    public String getEachTag() {
        return "SHIPPING_PACK_EACH";
    }


}
