/*
 * Runs a scan-driven return of goods against a quality-check order. The operator picks a
 * warehouse, loads the order, scans items and quantities, and then submits every accumulated line
 * in one request. GetWarehouse runs once at creation and picks the active warehouse, and SetSup
 * loads the order's items into skuReturnlist. Each scanned code then passes through loadSkuInfo,
 * optionally loadSkuSnBins, then analysisSkuInfo, SetSku and SetQty, and addSku finally merges it
 * into submitSKUMap, which is keyed by SKU id. Submit serializes that map to JSON and can resend
 * itself with ignorePoQty set when the server reports an over-quantity code. reLoadData clears the
 * per-order state after warehouse changes, order loads, resets and successful submits, so lines
 * from one order never carry into the next.
 */
package com.tortarel.JustErp.app.wms.erp.purchaseback.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpResultListActivity;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuListActivity;
import com.tortarel.JustErp.app.wms.erp.onshelves.model.WhInfo;
import com.tortarel.JustErp.app.wms.erp.onshelves.model.WhInfoWarehouse;
import com.tortarel.JustErp.app.wms.erp.purchaseback.adapter.ErpPurchaseBackPositionAdapter;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.model.WarehouseInfo;
import com.tortarel.JustErp.lib.logic.model.wms.SkuInfoForPurchaseBackModel;
import com.tortarel.JustErp.lib.logic.model.wms.SubPackModel;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.SkuUtil;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.logic.util.WarehouseHelper;
import com.tortarel.JustErp.lib.logic.util.skuloader.Scan;
import com.tortarel.JustErp.lib.small.PermissionsUtil;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.utils.CommonUtil;
import com.tortarel.JustErp.lib.utils.speechiat.IatUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 质检退货
 */
public class ErpPurchaseBackUnqualifiedActivity extends ErpBaseActivity implements View.OnClickListener {

    private String TAG = "PurchaseBackUnqualified";

    private TextView whTxt, backqtyTxt, msgTxt;
    private View qtyLayout;

    /**
     * backup_edit holds the free-text remark. Submit sends it as "remark", and the speech helper's
     * result text is written into it.
     */
    private EditText inCountOrderEdit, skuEdit, qtyEdit, backup_edit;

    /**
     * Shows how much of the current SKU can still be returned: its maxQty minus what submitSKUMap
     * already holds for it. SetSku fills it and addSku clears it.
     */
    private TextView currentBackQtyText;
    /**
     * Shows a pack multiplier in the form "X n". The quantity handler strips the "X " prefix and
     * multiplies the typed figure by n.
     */
    private TextView subPackQtyText;
    private View mSkuScanBtn;
    ImageView btn_speech;
    private Button subBtn, resetBtn;

    private RelativeLayout binSelectBtn;

    private ErpPurchaseBackPositionAdapter mAdapter;

    private IatUtil mIatUtil;

    // WareHouseHelper 对象
    private WarehouseHelper whUtil = null;
    // 当前仓库
    private WarehouseInfo activeWh = null;

    // 待退货商品列表
    private List<SkuInfoForPurchaseBackModel> skuReturnlist = new ArrayList<>();

    // 当前操作商品
    SkuInfoForPurchaseBackModel currentsKU = null;
    /**
     * Set only after LoadQcPurchase succeeds, and sent to the server as "poid". reLoadData empties
     * it, including the partial reset that SetSup performs before assigning the new value.
     */
    private String currentInCountOrder = "";
    // 唯一码校验-获取1，非获取0
    private int scanType = -1;
    //是否进入过超出累计数量，判断是否是第一次录入超出累计数量的商品
    private boolean hasHnow = true;

    /**
     * Running signed total of every quantity added since the last reset, shown in backqtyTxt.
     * Negative entries lower it.
     */
    private BigDecimal Count = BigDecimal.ZERO;

    // 明细数据
    private Map<String, SubmitSKU> submitSKUMap = new HashMap<>();
    /**
     * True while a code picked in the SKU chooser (request 105) is being loaded, so
     * analysisSkuInfo does not reopen the chooser for the same multi-code item. Typed scans and
     * analysisSkuInfo set it back to false.
     */
    private boolean isChooseSkuCode = false;

    // 唯一码商品sn防重复的集合
    private Set<Object> mSkuSNList = new HashSet<>();

    private List<SkuInfo> listData = new ArrayList<SkuInfo>();

    @Override
    public String getEachTag() {
        return "PURCHASE_OUT_EACH";
    }

    /**
     * Handles the back, warehouse-picker, submit, reset, speech and camera-scan views. Leaving by
     * the back button asks for confirmation only while submitSKUMap still holds unsubmitted lines.
     */
    @Override
    public void onClick(View v) {
        if (v == backBtn) {
            if (submitSKUMap.size() > 0) {
                DialogJst.sendConfrimMessage(mBaseActivity, "操作未提交，确认退出当前操作？",
                        new DialogJst.OnActionListener() {
                            @Override
                            public void onConfirm() {
                                finish();
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
            } else {
                finish();
                overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
            }
        } else if (v == binSelectBtn) {
            // Warehouse choice is blocked until GetWarehouse has built whUtil with at least one
            // warehouse. The picker answers under request code 100 in onActivityResult.
            if (whUtil == null || whUtil.WhList == null || whUtil.WhList.size() == 0) {
                showToast("请先设置仓库后再进行操作!");
                return;
            }
            RouterUtil.startActivityForResult(this, "/wms/whidchoose?type=1", 100);
        } else if (v == subBtn) {
            // The first submit always passes false, so the server may refuse quantities beyond the
            // order. A retry with true is sent only after the operator confirms the server's
            // message.
            Submit(false);
        } else if (v == resetBtn) {
            DialogJst.sendConfrimMessage(mBaseActivity, "是否重置？", new DialogJst.OnActionListener() {
                @Override
                public void onConfirm() {
                    // The full reset also clears the order number, so the operator must scan a new
                    // order before scanning items.
                    reLoadData(true);
                }

                @Override
                public void onCancel() {
                }
            });
        } else if (v == btn_speech) {
            // Recording starts only when checkAudioPermission returns true. Otherwise nothing
            // happens on this click.
            if (PermissionsUtil.checkAudioPermission(this)) {
                mIatUtil.ofSpeechRecord();
            }
        }else if (v == mSkuScanBtn) {
            // The scanner's answer arrives under request code 7 and is fed into the SKU field by
            // onActivityResult.
            RouterUtil.gotoZxing(mBaseActivity, 7);
        }
    }

    /**
     * initComponse must run before initValue, which touches qtyLayout. GetWarehouse runs last
     * because its success path calls reLoadData, which uses the views set up here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_purchase_back_unqualified);
        initComponse();
        initValue();
        GetWarehouse();
    }

    private void initValue() {
        setTitle("质检退货");
        // In per-piece mode (isByEach from the base activity) each scan counts as one unit or one
        // pack, so the manual quantity row is hidden.
        qtyLayout.setVisibility(isByEach ? View.GONE : View.VISIBLE);
    }

    private void initComponse() {
        mSkuScanBtn = findViewById(R.id.sku_scan);
        mSkuScanBtn.setOnClickListener(this);
        // The camera-scan button is hidden when the PackActivated setting is on.
        mSkuScanBtn.setVisibility(WmsConfig.getInstance().getConfig().PackActivated ? View.GONE : View.VISIBLE);
        binSelectBtn = (RelativeLayout) findViewById(R.id.bin_select_btn);

        whTxt = (TextView) findViewById(R.id.wh_type);

        backqtyTxt = (TextView) findViewById(R.id.back_qty_text);
        msgTxt = (TextView) findViewById(R.id.error_info_text);
        qtyLayout = findViewById(R.id.purcahse_back_qty_layout);

        inCountOrderEdit = (EditText) findViewById(R.id.inCount_order_edit);
        skuEdit = (EditText) findViewById(R.id.goods_no_edit);
        qtyEdit = (EditText) findViewById(R.id.qty_edit);

        currentBackQtyText = (TextView) findViewById(R.id.current_back_qty_text);
        subPackQtyText = (TextView) findViewById(R.id.txt_SubPackQty);

        // The summary button opens the list of added lines only when submitSKUMap is non-empty.
        findViewById(R.id.btn_explore_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (submitSKUMap.size() > 0) {
                    showListDialog();
                } else {
                    ToastUtil.getInstance().showToast("尚未添加数据");
                }
            }
        });

        subBtn = (Button) findViewById(R.id.purchasebackstaging_sub_btn);
        resetBtn = (Button) findViewById(R.id.reset_btn);

        // switchByeach toggles the counting mode, and its return value decides whether the
        // quantity row is shown, matching the rule in initValue.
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

        addEditChangTextListener(inCountOrderEdit);
        addEditChangTextListener(skuEdit);
        addEditChangNumTextListener(qtyEdit);
        inCountOrderEdit.setOnEditorActionListener(mEditActionListener);
        skuEdit.setOnEditorActionListener(mEditActionListener);
        // Runs when a quantity is confirmed in qtyEdit. An empty entry is rejected with a toast;
        // anything else is parsed and sent to SetQty.
        setNumEditView(qtyEdit, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String str = qtyEdit.getText().toString();
                if (StringUtil.isEmpty(str)) {
                    qtyEdit.setText("");
                    showToast("请输入正确的数量！");
                    return true;
                }

                BigDecimal qty = DecimalUtil.toBigDecimal(str);
                // With ProducedBatchSkuPack on and a pack label showing, the typed figure counts
                // packs. For example, typing 3 with the label "X 12" multiplies 3 by "12" and
                // passes 36 to SetQty.
                if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack
                        && subPackQtyText.getText().length() > 0) {
                    qty = DecimalUtil.multiply(qty,
                            subPackQtyText.getText().toString().replace("X ", ""));
                }
                SetQty(qty);
                return true;
            }
        }));
        binSelectBtn.setOnClickListener(this);
        subBtn.setOnClickListener(this);
        resetBtn.setOnClickListener(this);
        backup_edit = (EditText) findViewById(R.id.backup_edit);
        btn_speech = (ImageView) findViewById(R.id.btn_speech);
        btn_speech.setOnClickListener(this);
        // The speech helper's result text replaces the remark field's content; errors are ignored.
        mIatUtil = new IatUtil(this, new IatUtil.OnIatResult() {
            @Override
            public void onResult(String result) {
                backup_edit.setText(result);
                UMengEvent.xunfeiOcr("质检退货");
            }

            @Override
            public void onError(String tip) {

            }
        });
    }

    /**
     * 重置
     *
     * @param all
     */
    private void reLoadData(Boolean all) {
        // cleanSkuInfo comes from the base activity and drops the last loaded SKU data before the
        // local fields are cleared.
        cleanSkuInfo();
        backqtyTxt.setText("");
        // SetSup passes false, so the order number just typed stays in its field while the
        // previous order's lines are discarded.
        if (all) {
            inCountOrderEdit.setText("");
        }
        skuEdit.setText("");
        qtyEdit.setText("");
        currentBackQtyText.setText("");
        SetMsg("", true);
        backup_edit.setText("");
        setFocus(inCountOrderEdit, true);
        currentsKU = null;
        currentInCountOrder = "";
        // Clearing the map, item list and serial set together keeps SetSku, SetQty and addSku from
        // mixing quantities or duplicate checks across orders.
        submitSKUMap.clear();
        skuReturnlist.clear();
        // Returning to -1 unlocks the serial/non-serial choice, so the next order's first scan can
        // pick either kind.
        scanType = -1;
        // Re-arms the over-quantity confirmation dialog in SetQty for the next order.
        hasHnow = true;
        mSkuSNList.clear();
        // Resets the running total that backqtyTxt displays.
        Count = BigDecimal.ZERO;
    }

    /**
     * 获取仓库
     */
    private void GetWarehouse() {
        // Asks the server for enabled warehouses. On success it builds whUtil, chooses the active
        // warehouse and resets the screen; on failure it only shows the error.
        JustRequestUtil.post(this, "/app/wms/ToPack/ToBin.aspx", "GetEanbledWarehouses", new RequestCallBack<List<WhInfoWarehouse>>() {
            @Override
            public void onSuccess(List<WhInfoWarehouse> data, String msg) {
                // An empty list leaves whUtil null, so the warehouse picker refuses to open and
                // SetSup reports that no warehouse was loaded.
                if (CommonUtil.isEmptyList(data)) {
                    DialogJst.showError(mBaseActivity, "请先设置仓库后再进行操作!", 2);
                    return;
                }
                whUtil = new WarehouseHelper();
                for (WhInfoWarehouse whInfoWarehouse : data) {
                    if (whInfoWarehouse == null) continue;
                    WarehouseInfo wi = new WarehouseInfo();
                    // Index and Wh_id both take the parsed WhId. The picker result in
                    // onActivityResult sets both the same way.
                    wi.Index = wi.Wh_id = StringUtil.str2int(whInfoWarehouse.WhId);
                    wi.Wh_type = whInfoWarehouse.WhType;
                    wi.Name = whInfoWarehouse.Name;
                    whUtil.WhList.add(wi);
                }
                WarehouseInfo orgActiveWh = null;
                // Takes id 3 if present and stops there; otherwise it takes a warehouse with id 1;
                // otherwise it falls back to GetFirstWh(). For example, ids [1,5,3] give 3, ids
                // [1,5] give 1, and ids [5,7] give GetFirstWh().
                for (int i = 0; i < whUtil.WhList.size(); i++) {
                    if (whUtil.WhList.get(i).Wh_id == Integer.parseInt("3")) {
                        orgActiveWh = whUtil.WhList.get(i);
                        break;
                    }
                    if (whUtil.WhList.get(i).Wh_id == Integer.parseInt("1")) {
                        orgActiveWh = whUtil.WhList.get(i);
                    }
                }
                if (orgActiveWh == null) {
                    orgActiveWh = whUtil.GetFirstWh();
                }
                if (!StringUtil.isEmpty(orgActiveWh.Name)) {
                    whTxt.setText("当前：" + orgActiveWh.Name);
                } else {
                    whTxt.setText("当前：");
                }
                activeWh = orgActiveWh;
                // A full reset once the warehouse is known starts the operator at the order field
                // with no leftover state.
                reLoadData(true);
            }


            @Override
            public void onFailure(int error, String msg) {
                DialogJst.showError(mBaseActivity, msg, 3);
            }


        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request codes: 7 is the camera scanner, 100 the warehouse picker, and 105 the SKU-code
        // chooser started by analysisSkuInfo.
        if (requestCode == 7) {
            // A null intent gives an empty code. The simulated editor action sends the text
            // through mEditActionListener, which ignores empty input.
            String code = intent == null ? "" : intent.getStringExtra("text");
            skuEdit.setText(code);
            skuEdit.onEditorAction(KeyEvent.KEYCODE_ENTER);
        } else if (requestCode == 100) {
            if (resultCode == RESULT_OK && intent != null) {
                WhInfo repWhl = (WhInfo) intent.getSerializableExtra("wh_info");
                if (repWhl == null) {
                    return;
                } else {
                    // The chosen warehouse replaces activeWh with a new WarehouseInfo built from
                    // the picker's id, type and name.
                    activeWh = new WarehouseInfo();
                    activeWh.Index = activeWh.Wh_id = StringUtil.str2int(repWhl.wh_id);
                    activeWh.Wh_type = repWhl.wh_type;
                    activeWh.Name = repWhl.name;
                }
                // The label update and full reset happen only for a positive warehouse id.
                if (activeWh.Index > 0) {
                    whTxt.setText("当前：" + activeWh.Name);
                    reLoadData(true);
                }
            }
        } else if (requestCode == 105 && intent != null) {
            // The chosen code is used as both the raw and the formatted id. Setting
            // isChooseSkuCode first stops analysisSkuInfo from opening the chooser again.
            String finalScanSkuComboCode = intent.getStringExtra("skuid");
            if (!StringUtil.isEmpty(finalScanSkuComboCode)) {
                isChooseSkuCode = true;
                skuEdit.setText(finalScanSkuComboCode);
                loadSkuInfo(finalScanSkuComboCode, finalScanSkuComboCode);
            }
        }
    }

    /**
     * 加载质检单
     *
     * @param inCountOrder
     */
    private void SetSup(final String inCountOrder) {
        // Needs an active warehouse. The request parameters are the order number followed by the
        // warehouse id, in that order.
        if (activeWh != null) {
            List<Object> lst = new ArrayList<Object>();
            lst.add(inCountOrder);
            lst.add(activeWh.Wh_id);
            WMSHttpUtil.postObject("/app/wms/OutCount/OutCount.aspx", "LoadQcPurchase", lst, this, new Handler() {
                @SuppressWarnings("unchecked")
                @Override
                public void handleMessage(Message msg) {
                    AjaxInfo info = (AjaxInfo) msg.obj;
                    if (info.IsSuccess) {
                        // The partial reset runs before the list is filled, so a previous order's
                        // lines and totals are dropped while the typed order number stays.
                        reLoadData(false);
                        currentInCountOrder = inCountOrder;
                        // Each entry in "items" becomes one SkuInfoForPurchaseBackModel. Its InQty
                        // is later copied to maxQty by findSku and caps the returnable quantity.
                        JSONArray ObjArr = ((JSONObject) info.Obj).getJSONArray("items");

                        for (int j = 0; j < ObjArr.size(); j++) {
                            JSONObject obj2 = (JSONObject) ObjArr.get(j);
                            SkuInfoForPurchaseBackModel item = new SkuInfoForPurchaseBackModel();
                            item.SkuId = obj2.getString("sku_id");
                            item.SkuCode = obj2.getString("sku_code");
                            item.Qty = StringUtil.getBigDecimal(obj2, "qty");
                            item.InQty = StringUtil.getBigDecimal(obj2, "in_qty");
                            item.name = obj2.getString("name");
                            item.NumSkuId = obj2.getString("num_sku_id");
                            item.PropertiesValue = obj2.getString("properties_value");
                            // Missing pack fields default to an empty id and a count of 0. A count
                            // of 0 turns off the pack multiplier in SetSku.
                            item.SubPackId = StringUtil.getString(obj2, "sub_pack_id", "");
                            item.SubPackQty = StringUtil.getIntValue(obj2, "sub_pack_qty", 0);
                            // Sub-packs are parsed only when the key exists and holds non-empty
                            // text.
                            if (obj2.containsKey("sub_packs") && !StringUtil.isEmpty(obj2.getString("sub_packs"))) {
                                item.SubPacks = (ArrayList<SubPackModel>) JSONObject.parseArray(obj2.getString("sub_packs"), SubPackModel.class);
                            }
                            // A missing "Labels" key parses as "[]", giving an empty list rather
                            // than null.
                            item.Labels = JSON.parseArray(StringUtil.getString(obj2, "Labels", "[]"), String.class);
                            skuReturnlist.add(item);
                        }

                        // An order with no items is rejected and the order field is cleared for
                        // another scan.
                        if (skuReturnlist.size() == 0) {
                            DialogJst.showError(mBaseActivity, "当前采购单无商品！", 2);
                            SetMsg(info.ErrorMsg, false);
                            setFocus(inCountOrderEdit, true);
                            inCountOrderEdit.setText("");
                            return;
                        }
                        // On success focus moves to the SKU field and any pack label from an
                        // earlier item is hidden.
                        SetMsg("", true);
                        setFocus(skuEdit, true);
                        skuEdit.setText("");
                        subPackQtyText.setText("");
                        subPackQtyText.setVisibility(View.GONE);
                    } else {
                        DialogJst.showError(mBaseActivity, info.ErrorMsg, 3);
                        setFocus(inCountOrderEdit, true);
                    }
                }
            });
        } else {
            DialogJst.showError(mBaseActivity, "当前未获取仓库信息！", 2);
        }
    }

    /**
     * 获取商品信息
     */
    private void SetSku() {
        // A quantity embedded in the scanned text (its "Qty" field) becomes subPackQty. It stays
        // zero when there is no scan text.
        BigDecimal subPackQty = BigDecimal.ZERO;
        if (!StringUtil.isEmpty(mSkuInfo.srcScanTxt)) {
            JSONObject scanInfo = CommonRequest.skuScanInfoParse(mSkuInfo.srcScanTxt);
            subPackQty = StringUtil.getBigDecimal(scanInfo, "Qty");
        }

        // Items can only be matched after SetSup has filled skuReturnlist for an order.
        if (skuReturnlist != null && skuReturnlist.size() > 0) {
            // findSku returns the matching order line and also updates its serial number, pack
            // size and maxQty from the current scan.
            SkuInfoForPurchaseBackModel currentSku = findSku(mSkuInfo.SkuId);
            if (currentSku == null) {
                DialogJst.showError(mBaseActivity, "商品不在当前采购单，请检查!", 2);
                skuEdit.setText("");
                return;
            }

            // Unless hybrid scanning is allowed, the first scan locks scanType. A first non-serial
            // scan sets 0, after which any serial scan is refused until reLoadData resets it to
            // -1, and the reverse holds for a first serial scan.
            if (!WmsConfig.getInstance().getConfig().IsHybridScanSkuIdAndSn) {
                if (StringUtil.isEmpty(currentSku.sku_sn)) {
                    if (scanType == 1) {
                        SetMsg("唯一码和非唯一码不能混合扫，请确认!", false);
                        skuEdit.setText("");
                        return;
                    } else {
                        scanType = 0;
                    }
                } else {
                    if (scanType == 0) {
                        SetMsg("唯一码和非唯一码不能混合扫，请确认!", false);
                        skuEdit.setText("");
                        return;
                    } else {
                        scanType = 1;
                    }
                }
            }

            // Quantity already added for this SKU. For example, with maxQty 10 and 4 already in
            // submitSKUMap, the remaining-quantity text shows 6.
            BigDecimal currentSubmitQty = BigDecimal.ZERO;
            if (submitSKUMap.containsKey(currentSku.SkuId)) {
                try {
                    SubmitSKU currentSubmitSku = submitSKUMap.get(currentSku.SkuId);
                    if (currentSubmitSku != null) {
                        currentSubmitQty = currentSubmitSku.qty;
                    }
                } catch (Exception ignored) {
                }
            }
            // 商品可操作数量
            currentBackQtyText.setText(DecimalUtil.subtractToStr(currentSku.maxQty, currentSubmitQty));

            // A fresh object is used so that SetQty writing Qty on currentsKU does not change the
            // order line held in skuReturnlist.
            currentsKU = new SkuInfoForPurchaseBackModel();

            currentsKU.SkuId = currentSku.SkuId;
            currentsKU.maxQty = currentSku.maxQty;
            currentsKU.sku_sn = currentSku.sku_sn;
            currentsKU.Qty = currentSku.Qty;
            currentsKU.IId = mSkuInfo.IId;
            currentsKU.PropertiesValue = currentSku.PropertiesValue;
            currentsKU.Name=currentSku.Name;
            currentsKU.name = currentSku.name;
            currentsKU.SupplierName = currentSku.SupplierName;
            currentsKU.pic = currentSku.pic;

            playEnd();

            if (!StringUtil.isEmpty(currentSku.sku_sn)) {// 存在说明是唯一码，则直接退货
                // The scan text is stored upper-cased so analysisSkuInfo can reject a repeat of
                // the same serial regardless of letter case.
                mSkuSNList.add(mSkuInfo.srcScanTxt.toUpperCase());
                SetQty(BigDecimal.ONE);
            } else if (isByEach) {
                BigDecimal qty = (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && currentSku.sub_pack_qty > 0) ? DecimalUtil.toBigDecimal(Integer.valueOf(currentSku.sub_pack_qty)) : BigDecimal.ONE;
                SetQty(qty);
            } else if (DecimalUtil.greaterThanZero(subPackQty)) {
                SetQty(subPackQty);
            } else {
                // Otherwise the operator types the quantity. When packs apply, the "X n" label
                // makes the quantity handler multiply the typed figure by n.
                setFocus(qtyEdit, true);
                SetMsg("", true);
                if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && currentSku.sub_pack_qty > 0) {
                    skuEdit.setText(currentSku.SkuId);
                    subPackQtyText.setVisibility(View.VISIBLE);
                    subPackQtyText.setText("X " + currentSku.sub_pack_qty);
                } else {
                    subPackQtyText.setVisibility(View.GONE);
                    subPackQtyText.setText("");
                }
            }
        } else {
            DialogJst.showError(mBaseActivity, "请先扫描采购单号!", 2);
        }
    }

    /**
     * 判断是否存在sku
     *
     * @param skuID
     * @return
     */
    private SkuInfoForPurchaseBackModel findSku(String skuID) {
        SkuInfoForPurchaseBackModel currentSku = null;
        // Matches the id case-insensitively. On a match the line's sku_sn is cleared, then set to
        // the scan text for serial scans; for non-serial scans the scan's pack size is recorded
        // instead when it is positive.
        for (SkuInfoForPurchaseBackModel si : skuReturnlist) {
            if (StringUtil.equalsIgnoreCase(si.SkuId, skuID)) {
                if (mSkuInfo != null) {
                    si.sku_sn = null;
                    if (mSkuInfo.isSkuSn()) {
                        si.sku_sn = mSkuInfo.srcScanTxt;
                    } else if (mSkuInfo.SubPackQty > 0) {
                        si.sub_pack_qty = mSkuInfo.SubPackQty;
                    }
                }
                currentSku = si;
            }
            // Stops at the first match and sets its maxQty to the order's InQty. Returns null when
            // no line matches.
            if (currentSku != null) {
                currentSku.maxQty = si.InQty;
                break;
            }
        }
        return currentSku;
    }

    /**
     * 添加数量
     *
     * @param qty
     */
    private void SetQty(final BigDecimal qty) {
        // With no current SKU there is nothing to add to, so the whole screen is reset.
        if (currentsKU == null) {
            reLoadData(true);
            return;
        }

        BigDecimal maxCount = BigDecimal.ZERO;
        // When serial numbers are active, a serial item must be entered with quantity exactly 1.
        if (_SkuSnActivated && (!StringUtil.isEmpty(currentsKU.sku_sn)) && !DecimalUtil.equalTo(qty, 1)) {
            SetMsg("唯一码数量必须是1", false);
            setFocus(qtyEdit, true);
            qtyEdit.setText("1");
            return;
        }

        // Zero and values above DecimalUtil.MaxInputCount are rejected. Negative values pass here
        // so that earlier additions can be reduced.
        if (DecimalUtil.greaterThan(qty, DecimalUtil.MaxInputCount) || DecimalUtil.equalToZero(qty)) {
            SetMsg(R.string.err_number_out, false);
            qtyEdit.setText("1");
            setFocus(qtyEdit, true);
            return;
        }

        if (submitSKUMap.containsKey(currentsKU.SkuId)) {
            // A negative entry may not take the SKU's total below zero. For example, with 3 added,
            // an entry of -5 gives -2 and is refused.
            if (DecimalUtil.smallerThanZero(qty) && DecimalUtil.smallerThanZero(DecimalUtil.add(qty, submitSKUMap.get(currentsKU.SkuId).qty))) {
                SetMsg("录入数量超过可操作数量，可操作数量：" + String.valueOf(submitSKUMap.get(currentsKU.SkuId).qty), false);
                qtyEdit.setText("");
                setFocus(qtyEdit, true);
                return;
            } else {
                // A positive entry that would push the total past maxQty records the new total in
                // maxCount, which triggers the confirmation below.
                if (DecimalUtil.greaterThanZero(qty) && DecimalUtil.greaterThan(DecimalUtil.add(qty, submitSKUMap.get(currentsKU.SkuId).qty), currentsKU.maxQty)) {
                    maxCount = DecimalUtil.add(qty, submitSKUMap.get(currentsKU.SkuId).qty);
                }
            }
        } else {
            // For a SKU not yet added, a quantity above maxQty goes to maxCount, and a negative
            // quantity is refused because there is nothing to subtract.
            if (DecimalUtil.greaterThan(qty, currentsKU.maxQty)) {
                maxCount = qty;
            } else if (DecimalUtil.smallerThanZero(qty)) {
                SetMsg(R.string.err_number_out, false);
                qtyEdit.setText("1");
                setFocus(qtyEdit, true);
                return;
            }
        }


        // The over-limit dialog appears only until the operator confirms it once; after that,
        // over-limit entries are added without asking until reLoadData re-arms it. For example,
        // with maxQty 10 and 8 added, entering 5 gives maxCount 13 and shows the dialog.
        if (hasHnow && DecimalUtil.greaterThan(maxCount, currentsKU.maxQty)) {
            DialogJst.sendConfrimMessage(mBaseActivity, "商品 " + currentsKU.SkuId
                            + " 退货数量已经超出暂存位数量,可退 " + DecimalUtil.getShowBigDecimal(currentsKU.maxQty) + " 个，当前 " + maxCount + " 个,确认添加？",
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            // 已确认超出数量，之后不再提示
                            hasHnow = false;
                            currentsKU.Qty = qty;
                            addSku();
                        }
                    });
        } else {
            // Within the limit the quantity is applied at once.
            currentsKU.Qty = qty;
            addSku();
        }
    }

    private void Submit(boolean ignorePoQty) {
        //提交
        if (submitSKUMap.size() == 0) {
            SetMsg("尚未添加数据!", false);
            return;
        }
        List<SubmitSKU> data = new ArrayList<SubmitSKU>();
        for (Map.Entry<String, SubmitSKU> sku : submitSKUMap.entrySet()) {
            SubmitSKU item = sku.getValue();
            data.add(item);
        }
        List<Object> lst = new ArrayList<Object>();

        if (activeWh == null) {
            SetMsg("请先选择仓库", false);
            return;
        }
        // Payload: warehouse id, order number, remark, the lines and the override flag. "items" is
        // itself a JSON string nested in the outer object.
        JSONObject rwObj = new JSONObject();
        rwObj.put("whId", activeWh.Wh_id);
        rwObj.put("poid", currentInCountOrder);
        rwObj.put("remark", backup_edit.getText().toString());
        rwObj.put("items", submitSKUMap == null ? null : JSONObject.toJSONString(data));
        rwObj.put("ignorePoQty", ignorePoQty);

        // The whole object is sent as a single string parameter to QcReturnJson.
        String string = rwObj.toJSONString();
        lst.add(string);
        WMSHttpUtil.postString("/app/wms/OutCount/OutCount.aspx", "QcReturnJson", lst, this,
                new CommonRequest.OnCommonLoadListener() {
                    @Override
                    public void onCommonLoaded(AjaxInfo info) {
                        if (info.IsSuccess) {
                            String code = null;
                            String msg = null;
                            // If the reply cannot be parsed, code stays null and the reply is
                            // handled as a plain success.
                            try {
                                JSONObject obj = JSONObject.parseObject(info.Obj.toString());
                                code = StringUtil.getString(obj, "code");
                                msg = StringUtil.getString(obj, "msg");
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                            // A success reply can still carry "over_purchaseout" with a message.
                            // Confirming it resubmits the same lines with ignorePoQty set to true.
                            if ("over_purchaseout".equals(code) && !StringUtil.isEmpty(msg)) {
                                DialogJst.sendConfrimMessage(ErpPurchaseBackUnqualifiedActivity.this, msg, new DialogJst.OnActionListener() {
                                    @Override
                                    public void onConfirm() {
                                        Submit(true);
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                            } else {
                                // Only a full success clears the lines, the order and the totals.
                                reLoadData(true);
                                playEnd(null, "操作成功");
                            }
                        } else {
                            SetMsg(info.ErrorMsg, false);
                        }
                    }
                });

    }

    /**
     * 当前提示
     *
     * @param message
     * @param isTrue
     */
    private void SetMsg(String message, boolean isTrue) {
        //显示提示信息
        if (msgTxt != null) {
            // Green text for success or neutral messages, red for errors. An empty message also
            // hides the view.
            msgTxt.setTextColor(isTrue ? getResources().getColor(R.color.green) : getResources().getColor(R.color.red));
            msgTxt.setText(message);
            if (StringUtil.isEmpty(message)) {
                msgTxt.setVisibility(View.GONE);
            } else {
                msgTxt.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 当前提示
     *
     * @param res
     * @param isTrue
     */
    private void SetMsg(int res, boolean isTrue) {
        //显示提示信息
        if (msgTxt != null) {
            msgTxt.setTextColor(isTrue ? getResources().getColor(
                    R.color.green) : getResources().getColor(R.color.red));
            // A non-positive resource id hides the view without changing its text.
            if (res <= 0) {
                msgTxt.setVisibility(View.GONE);
            } else {
                msgTxt.setText(res);
                msgTxt.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the speech helper created in initComponse.
        if (mIatUtil != null) {
            mIatUtil.ofDestroy();
        }
    }

    /**
     * Handles Enter on the order and SKU fields and always consumes the event, empty text
     * included.
     */
    private TextView.OnEditorActionListener mEditActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (isKeyEnter(actionId, event)) {
                String text = v.getText().toString();
                //如果是空串，直接过滤掉。
                if (StringUtil.isEmpty(text)) {
                    return true;
                }
                //进货单号
                if (v.getId() == inCountOrderEdit.getId()) {
                    // A non-empty order number loads that quality-check order.
                    SetSup(text);
                } else if (v.getId() == skuEdit.getId()) {
                    //商品编码
                    if (!checkSkuId(text)) {
                        return true;
                    }
                    // A typed scan clears the chooser flag, so a code matching several items opens
                    // the chooser again.
                    isChooseSkuCode = false;
                    // The raw text and the id formatted from the field are both passed to the SKU
                    // lookup.
                    loadSkuInfo(text, Utility.formatSkuId(skuEdit));
                }
            }
            return true;
        }

    };

    private void addSku() {
        // Adds the signed quantity to an existing line. For example, 5 followed by -5 gives 0,
        // which removes the line from submitSKUMap.
        if (submitSKUMap.containsKey(currentsKU.SkuId)) {
            SubmitSKU tsp = submitSKUMap.get(currentsKU.SkuId);
            tsp.qty = DecimalUtil.add(tsp.qty, currentsKU.Qty);
            if (DecimalUtil.equalToZero(tsp.qty)) {
                submitSKUMap.remove(currentsKU.SkuId);
                SetMsg("商品 " + currentsKU.SkuId + " 已移除，当前 "
                        + DecimalUtil.getShowBigDecimal(tsp.qty) + " 个", true);
            } else {
                // A serial number is added to the line only when serial numbers are active and the
                // item carries one.
                if (_SkuSnActivated && (!StringUtil.isEmpty(currentsKU.sku_sn))) {
                    tsp.sku_sn.add(currentsKU.sku_sn);
                }
                SetMsg("商品 " + currentsKU.SkuId + " 已添加 "
                        + DecimalUtil.getShowBigDecimal(currentsKU.Qty) + " 个，当前 "
                        + DecimalUtil.getShowBigDecimal(tsp.qty) + " 个", true);
            }
        } else {
            SubmitSKU tsp = new SubmitSKU();
            tsp.sku_id = currentsKU.SkuId;
            tsp.qty = currentsKU.Qty;
            tsp.IId = currentsKU.IId;
            tsp.PropertiesValue = currentsKU.PropertiesValue;
            // The lower-case name field is preferred, with the other name field used when it is
            // empty.
            tsp.name = TextUtils.isEmpty(currentsKU.name)?currentsKU.Name:currentsKU.name;
            tsp.pic = currentsKU.pic;
            if (_SkuSnActivated && (!StringUtil.isEmpty(currentsKU.sku_sn))) {
                tsp.sku_sn.add(currentsKU.sku_sn);
            }
            SetMsg("商品 " + currentsKU.SkuId + " 已添加 "
                    + DecimalUtil.getShowBigDecimal(currentsKU.Qty) + " 个，当前 "
                    + String.valueOf(tsp.qty) + " 个", true);
            submitSKUMap.put(currentsKU.SkuId, tsp);
        }
        // 重置
        Count = DecimalUtil.add(Count, currentsKU.Qty);
        backqtyTxt.setText(DecimalUtil.getShowBigDecimal(Count));
        // The SKU, quantity and pack fields are cleared so the next scan starts from the SKU
        // field.
        setFocus(skuEdit, true);
        skuEdit.setText("");
        cleanSkuInfo();
        qtyEdit.setText("");
        currentBackQtyText.setText("");
        subPackQtyText.setText("");
        subPackQtyText.setVisibility(View.GONE);
    }

    @Override
    protected void initErpComponse() {
        // The base activity's back button is routed to onClick so its unsubmitted-data check
        // applies.
        super.initErpComponse();
        backBtn.setOnClickListener(this);
    }

    /**
     * 展示列表弹窗
     */
    private void showListDialog() {
        // Builds a list of items of the form "sku (qty件)" with sequential ids. The order follows
        // HashMap iteration, so it is not guaranteed to match the order in which lines were added.
        JSONArray array = new JSONArray();

        int i = 0;
        for (Map.Entry<String, SubmitSKU> entry : submitSKUMap.entrySet()) {
            SubmitSKU item = entry.getValue();
            JSONObject object = new JSONObject();
            object.put("text", item.sku_id + "   (" + String.valueOf(item.qty) + "件)");
            object.put("id", i);
            array.add(object);
            i++;
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("title", "已添加退货商品");
        bundle.putString("menuJson", array.toJSONString());

        intent.setClass(this, ErpResultListActivity.class);
        intent.putExtras(bundle);
        // The list screen is started for display only; no result is read back.
        startActivity(intent);
        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
    }

    private void loadSkuInfo(String skuId, final String finalSkuId) {
        // Looks up the code in outbound scan mode. On success mSkuInfo, a base-activity field,
        // holds the result for the later steps.
        CommonRequest.getSkuInfo(this, Scan.Out, skuId, finalSkuId, new CommonRequest.OnSkuLoadListener() {
            /**
             * 加载完成
             *
             * @param info
             */
            @Override
            public void onSkuLoaded(AjaxInfo info) {
                if (info.IsSuccess) {
                    mSkuInfo = (SkuInfo) info.Obj;
                    // Refused when the setting that requires serial scans inside the warehouse
                    // applies to this item.
                    if (SkuUtil.isInvalidByBinMustScanSn(mSkuInfo)) {
                        DialogJst.showError(mBaseActivity, "开启仓内操作强制扫描唯一码，请扫描唯一码/序列号", 3);
                        setFocusAndSetText(skuEdit, "");
                        return;
                    }

                    //多次装箱强制扫描唯一码时，先校验唯一码所在仓位
                    if (WmsConfig.getInstance().getConfig().IsForceScanSkuSnByPack && mSkuInfo.isSkuSn() && WmsConfig.getInstance().getConfig().GetSkuSnControlStatus == 3) {
                        loadSkuSnBins(mSkuInfo.srcScanTxt);
                    } else {
                        analysisSkuInfo();
                    }
                } else {
                    DialogJst.showError(mBaseActivity, info.ErrorMsg, 3);
                    skuEdit.setText("");
                }
            }
        });
    }

    private void loadSkuSnBins(final String skuSnId) {
        List<String> params = new ArrayList<>();
        params.add(skuSnId);

        CommonRequest.loadSkuSnBins(ErpPurchaseBackUnqualifiedActivity.this, params, new CommonRequest.OnCommonLoadListener() {
            @Override
            public void onCommonLoaded(AjaxInfo ajaxInfo) {
                if (ajaxInfo.IsSuccess) {
                    // An empty raw reply ends processing here without calling analysisSkuInfo.
                    if (StringUtil.isEmpty(ajaxInfo.SrcReturnValue)) {
                        return;
                    }
                    JSONObject jsonObject = JSONObject.parseObject(ajaxInfo.SrcReturnValue);
                    // A reply with no entries means no bin holds the serial, so processing
                    // continues.
                    if (jsonObject == null || jsonObject.isEmpty()) {
                        analysisSkuInfo();
                        return;
                    }
                    // The reply is keyed by serial number. A non-empty bin list for this serial
                    // blocks the scan and names those bins.
                    String bins = StringUtil.getString(jsonObject, skuSnId);
                    if (WmsConfig.getInstance().getConfig().IsForceScanSkuSnByPack && mSkuInfo.isSkuSn() && WmsConfig.getInstance().getConfig().GetSkuSnControlStatus == 3) {
                        if (!StringUtil.isEmpty(bins)) {
                            DialogJst.showError(mBaseActivity, "唯一码/序列号 " + mSkuInfo.srcScanTxt + (StringUtil.isEmpty(bins) ? " 不在仓位上，不允许操作" : " 属于仓位" + bins + "，不允许操作"), 3);
                            setFocusAndSetText(skuEdit, "");
                            return;
                        }
                    }

                    analysisSkuInfo();
                } else {
                    DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
                    setFocusAndSetText(skuEdit, "");
                }
            }
        });
    }


    private void analysisSkuInfo() {
        // When the code matches more than one item and none has been chosen yet, the candidates
        // are saved through JustSP and the chooser opens. Its choice comes back under request code
        // 105.
        if ((mSkuInfo.skuCodeItems != null) && (mSkuInfo.skuCodeItems.size() > 1) && !isChooseSkuCode) {
            Intent intent = new Intent();
            intent.setClass(this, ErpSkuListActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("skuCodeItems", "1");
            intent.putExtras(bundle);
            JustSP.get().saveTempData(mSkuInfo.skuCodeItems.toJSONString());
            startActivityForResult(intent, 105);
            setFocusAndSetText(skuEdit, "");
            return;
        }
        // The field shows the resolved SKU id in place of the raw scanned text.
        skuEdit.setText(mSkuInfo.SkuId);

        showSkuInfo(mSkuInfo);

        isChooseSkuCode = false;

        // An item whose labels include the forbid-purchase-back label is refused before any
        // quantity is recorded.
        if (!CommonUtil.isEmptyList(mSkuInfo.Labels)) {
            String warn = getString(R.string.forbid_purchase_back);
            if (mSkuInfo.Labels.contains(warn)) {
                setFocusAndSetTextNoDelay(skuEdit, "");
                DialogJst.showError(mBaseActivity, "该商品" + mSkuInfo.SkuId + warn, 3);
                return;
            }
        }
        // A serial already recorded by SetSku, compared upper-cased, is refused as a duplicate.
        if (_WMSSetting.SkuSnActivated && mSkuSNList.contains(mSkuInfo.srcScanTxt.toUpperCase())) {
            DialogJst.showError(this, "唯一码重复扫描", 3);
            skuEdit.setText("");
            return;
        }

        // Only checked items reach SetSku, which matches the item against the order and routes it
        // to SetQty.
        SetSku();
    }


    /**
     * 提交实例
     */
    private class SubmitSKU implements Serializable {
        /**
         * JSONObject.toJSONString in Submit reads these fields through the public getters, so
         * renaming a getter changes the key sent to the server.
         */
        private String sku_id;
        BigDecimal qty;
        /**
         * Collects the serial numbers added for this SKU; it stays empty for non-serial lines.
         */
        List<String> sku_sn = new ArrayList<>();

        private String pic;
        private String IId;
        private String PropertiesValue;
        private String name;

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getIId() {
            return IId;
        }

        public void setIId(String IId) {
            this.IId = IId;
        }

        public String getPropertiesValue() {
            return PropertiesValue;
        }

        public void setPropertiesValue(String propertiesValue) {
            PropertiesValue = propertiesValue;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getSku_id() {
            return sku_id;
        }

        public void setSku_id(String sku_id) {
            this.sku_id = sku_id;
        }

        public BigDecimal getQty() {
            return qty;
        }

        public void setQty(BigDecimal qty) {
            this.qty = qty;
        }

        public List<String> getSku_sn() {
            return sku_sn;
        }

        public void setSku_sn(List<String> sku_sn) {
            this.sku_sn = sku_sn;
        }
    }
}
