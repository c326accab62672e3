/*
 * Drives a handheld screen that records quality-inspection returns against one purchase order and
 * posts them as one batch. After GetWarehouse picks a warehouse, the user scans an order number,
 * and SetSup turns it into the list of returnable lines. Each goods scan then goes through SetSku
 * and findSku to pick a line, SetQty to check the amount, and addSku to add it to submitSKUMap.
 * Submit sends the warehouse id, order number, remark and pending lines to the server and resets
 * on success. reLoadData is the shared reset for all scan state, so any new piece of that state
 * must be cleared there too.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.core.content.ContextCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.adapter.ErpPurchaseBackPositionAdapter;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.model.WarehouseInfo;
import com.tortarel.JustErp.lib.logic.model.wms.SkuInfoForPurchaseBackModel;
import com.tortarel.JustErp.lib.logic.model.wms.SubPackModel;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.WarehouseUtil;
import com.tortarel.JustErp.lib.utils.AlertHelper;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.speechiat.IatUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ErpPurchaseBackUnqualifiedActivity extends ErpBaseActivity {

    private String TAG = "PurchaseBackUnqualified";
    private TextView backqtyTxt;
    private TextView msgTxt;
    private TextView whTxt;

    private EditText inCountOrderEdit;
    private EditText goodsEdit;
    private EditText qtyEdit;
    private TextView currentBackQtyText;
    private RelativeLayout binSelectBtn;
    private Button subBtn;
    private Button resetBtn;

    private WarehouseUtil whUtil = null;
    private WarehouseInfo activeWh = null;
    /** 当前采购退货商品明细 */
    private List<SkuInfoForPurchaseBackModel> skuReturnlist = new ArrayList<>();
    /**
     * Working copy of the order line picked by the last goods scan. SetQty writes the entered
     * amount into its Qty and addSku reads it. Null means no line is selected, which makes SetQty
     * reset the whole screen.
     */
    private SkuInfoForPurchaseBackModel currentsKU = null;

    private TextView subPackQtyText;
    private EditText backup_edit;
    private ImageView btn_speech;
    private IatUtil mIatUtil;
    /**
     * Order number whose lines are loaded. SetSup sets it after its reset, and Submit sends it as
     * poid.
     */
    private String currentInCountOrder = "";
    private View qtyLayout;
    /**
     * Kind of goods scanned since the last reset: -1 none yet, 0 lines without a unique code, 1
     * lines with one. Once set, SetSku rejects any scan of the other kind.
     */
    private int scanType = -1;
    /**
     * While true, an amount that pushes a SKU past its returnable maximum asks for confirmation.
     * After the first confirmation it stays false until reLoadData, so later overruns are added
     * without asking.
     */
    private boolean hasHnow = true;
    /**
     * Running sum of every amount passed to addSku, negative corrections included, shown in
     * backqtyTxt.
     */
    private int Count=0;
    /**
     * Pending return lines keyed by sku id. Repeated scans of one SKU add to the same entry, and a
     * total of zero removes it.
     */
    private Map<String,SubmitSKU> submitSKUMap =new HashMap<>();
    /**
     * loadSkuInfo opens the SKU-code chooser only while this is false.
     */
    private boolean isChooseSkuCode  = false;

    /** 唯一码 */
    private Set<Object> mSkuSNList = new HashSet<>();
    private List<SkuInfo> listData = new ArrayList<>();
    private ErpPurchaseBackPositionAdapter mAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_purchase_back_unqualified);
        initComponse();
        initValue();
        // Loads warehouses asynchronously. Until activeWh is set, SetSup refuses order scans, and
        // the callback performs the first reLoadData.
        GetWarehouse();
    }


    private void initValue() {
        setTitle("质检退货");
        // The amount field is hidden in by-each mode, because SetSku then supplies the amount
        // itself (1, or the pack size).
        qtyLayout.setVisibility(isByEach ? View.GONE : View.VISIBLE);
    }

    /** 初始化组件 */
    private void initComponse() {
        binSelectBtn = findViewById(R.id.bin_select_btn);
        whTxt = findViewById(R.id.wh_type);
        backqtyTxt = findViewById(R.id.back_qty_text);
        msgTxt = findViewById(R.id.error_info_text);
        qtyLayout = findViewById(R.id.purcahse_back_qty_layout);

        inCountOrderEdit = findViewById(R.id.inCount_order_edit);
        goodsEdit = findViewById(R.id.goods_no_edit);
        qtyEdit = findViewById(R.id.qty_edit);
        currentBackQtyText = findViewById(R.id.current_back_qty_text);
        subPackQtyText = findViewById(R.id.txt_SubPackQty);
        findViewById(R.id.btn_explore_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(submitSKUMap.size()>0){
                    showListDialog();
                }else{
                    Toast.makeText(ErpPurchaseBackUnqualifiedActivity.this,"尚未添加数据",Toast.LENGTH_SHORT).show();
                }
            }
        });
        subBtn = findViewById(R.id.purchasebackstaging_sub_btn);
        resetBtn = findViewById(R.id.reset_btn);
        // Toggles the base class's by-each mode and shows or hides the amount field, using the
        // same rule as initValue.
        zhuTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (switchByeach()) {
                    qtyLayout.setVisibility(View.GONE);
                } else {
                    qtyLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        addEditChangTextListener(inCountOrderEdit);
        addEditChangTextListener(goodsEdit);
        addEditChangNumTextListener(qtyEdit);

        // 添加键的监听事件
        inCountOrderEdit.setOnEditorActionListener(mEditActionListener);
        // Both scan fields share one Enter handler, which dispatches on the view id.
        goodsEdit.setOnEditorActionListener(mEditActionListener);

        // Runs when an amount is entered by hand. The amount is multiplied by the pack size that
        // SetSku shows as "X n" before SetQty validates it; for example, 2 with "X 6" becomes 12.
        setNumEditView(qtyEdit, new Handler() {

            @Override
            public void handleMessage(Message msg) {
                String strInput = ErpPurchaseBackUnqualifiedActivity.this.qtyEdit.getText().toString();
                if (!StringUtil.isEmpty(strInput) && StringUtil.isNumeric(strInput)) {
                    int value = StringUtil.toInt(strInput);
                    if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack &&
                            subPackQtyText.getText().length() > 0) {
                        // The pack size is read back from the label text, so it depends on the "X
                        // " prefix format written by SetSku.
                        String packCount = subPackQtyText.getText().toString().replace("X ", "");
                        value = value * Integer.parseInt(packCount);
                    }
                    SetQty(value + "");
                } else {
                    qtyEdit.setText("");
                    DialogJst.showError(mBaseActivity, R.string.err_number_out);
                }
            }
        });

        qtyEdit.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);

        binSelectBtn.setOnClickListener(btnClick);
        subBtn.setOnClickListener(btnClick);
        resetBtn.setOnClickListener(btnClick);

        backup_edit = findViewById(R.id.backup_edit);
        btn_speech = findViewById(R.id.btn_speech);
        btn_speech.setOnClickListener(btnClick);

        // Speech results fill only the remark field, which Submit sends as remark; recognition
        // errors are ignored.
        mIatUtil = new IatUtil(this, new IatUtil.OnIatResult() {
            @Override
            public void onResult(String result) {
                backup_edit.setText(result);
            }

            @Override
            public void onError(String errorInfo) {
            }
        });
    }

    /**
     * Resets all scan state: pending lines, running count, scan kind, confirmation flag, seen
     * unique codes, loaded order lines and selected line. With reloadOrder false the order number
     * stays in its field, which SetSup uses when it resets before filling in a newly loaded order.
     */
    private void reLoadData(Boolean reloadOrder) {
        cleanSkuInfo();
        backqtyTxt.setText("");
        if(reloadOrder){
            inCountOrderEdit.setText("");
        }
        goodsEdit.setText("");
        qtyEdit.setText("");
        currentBackQtyText.setText("");
        SetMsg("", true);
        backup_edit.setText("");
        setFocus(inCountOrderEdit, true);
        currentsKU = null;
        currentInCountOrder = "";
        submitSKUMap.clear();
        skuReturnlist.clear();
        scanType = -1;
        hasHnow = true;
        mSkuSNList.clear();
        Count=0;

    }

    /**
     * Fetches the warehouse list and picks a default: the first warehouse whose name contains
     * "进货仓", otherwise the last one whose name contains "主仓", otherwise whUtil.GetFirstWh(). For
     * names [A主仓, B主仓] the loop keeps B; for [A主仓, C进货仓] it stops at C.
     */
    private void GetWarehouse() {
        CommonRequest.getWarehouse(this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                    if (ajaxInfo.IsSuccess) {
                        whUtil = (WarehouseUtil) ajaxInfo.Obj;
                        if (whUtil.WhList.size() == 0) {
                            DialogJst.showError(mBaseActivity, "请先设置仓库后再进行操作!", 2);
                        } else {
                            if (null != whUtil && whUtil.WhList.size() > 0) {
                                WarehouseInfo tempWH = null;
                                for (int i = 0; i < whUtil.WhList.size(); i++) {
                                    if (whUtil.WhList.get(i).Name.contains("进货仓")) {
                                        tempWH = whUtil.WhList.get(i);
                                        break;
                                    } else if (whUtil.WhList.get(i).Name.contains("主仓")) {
                                        tempWH = whUtil.WhList.get(i);
                                    }
                                }
                                if (tempWH == null) {
                                    tempWH = whUtil.GetFirstWh();
                                }

                                if (!StringUtil.isEmpty(tempWH.Name)) {
                                    whTxt.setText("当前：" + tempWH.Name);
                                } else {
                                    whTxt.setText("当前：");
                                }
                                activeWh = tempWH;
                            }
                            // The first reset runs only after a warehouse is chosen. An empty list
                            // shows an error instead.
                            reLoadData(true);
                        }
                    } else {
                        DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result of the warehouse chooser opened by btnClick. The chooser returns a JSON string
        // under "value" with index, wh_id and text.
        if (requestCode == 100) {
            if (data != null) {
                String menuSelectValue = data.getStringExtra("value");
                JSONObject json = JSONObject.parseObject(menuSelectValue);
                // activeWh is replaced whatever the index, but the label update and the full reset
                // happen only when index is above 0.
                activeWh = new WarehouseInfo();
                activeWh.Index = json.getIntValue("index");
                activeWh.Wh_id = json.getIntValue("wh_id");
                activeWh.Name = json.getString("text");
                if (activeWh.Index > 0) {
                    whTxt.setText("当前：" + activeWh.Name);
                    reLoadData(true);
                }
            }
        } else if (requestCode == 105) {
            if (data != null) {
                // Result of the SKU-code chooser opened by loadSkuInfo. The picked id is shown and
                // passed straight to SetSku.
                String skuId = data.getStringExtra("skuid");
                if (!StringUtil.isEmpty(skuId)) {
                    isChooseSkuCode = false;
                    goodsEdit.setText(skuId);
                    SetSku(skuId);
                }

            }
        }
    }

    /** 设置采购单号 */
    private void SetSup(final String value) {
        // Loads the returnable lines of the scanned order for the active warehouse through
        // LoadQcPurchase, sending the order number first and the warehouse id second.
        if (null != activeWh) {
            List<Object> params = new ArrayList<Object>();
            params.add(value);
            params.add(activeWh.Wh_id);

            WMSHttpUtil.postObject("/app/wms/OutCount/OutCount.aspx", "LoadQcPurchase", params, this, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                    if (ajaxInfo.IsSuccess) {
                        // The reset must come before currentInCountOrder is assigned, because
                        // reLoadData clears it. It also empties skuReturnlist, so lines from a
                        // previous order never mix with the new ones, and it drops any lines
                        // pending for that order.
                        reLoadData(false);
                        currentInCountOrder = value;
                        JSONObject jsonObject = (JSONObject)ajaxInfo.Obj;
                        JSONArray items = jsonObject.getJSONArray("items");

                        // Each item becomes one order line. Pack fields fall back to "" and 0 when
                        // absent, and sub_packs is parsed only when present and non-empty.
                        for (int i = 0; i < items.size(); i++) {
                            JSONObject item = (JSONObject) items.get(i);
                            SkuInfoForPurchaseBackModel tempSku = new SkuInfoForPurchaseBackModel();
                            tempSku.SkuId = item.getString("sku_id");
                            tempSku.SkuCode = item.getString("sku_code");
                            tempSku.Qty = item.getInteger("qty");
                            tempSku.InQty = item.getInteger("in_qty");
                            tempSku.name = item.getString("name");
                            tempSku.NumSkuId = item.getString("num_sku_id");
                            tempSku.PropertiesValue = item.getString("properties_value");
                            //多包装
							tempSku.SubPackId = StringUtil.getString(item,"sub_pack_id","");
							tempSku.SubPackQty = StringUtil.getIntValue(item,"sub_pack_qty",0);
							if(item.containsKey("sub_packs")&&!StringUtil.isEmpty(item.getString("sub_packs"))){
								tempSku.SubPacks = (ArrayList<SubPackModel>) JSONObject.parseArray(item.getString("sub_packs"),SubPackModel.class);
							}
                            skuReturnlist.add(tempSku);
                        }

                        // An order with no lines is handled like a failed lookup: the order field
                        // is cleared and refocused.
                        if (skuReturnlist.size() == 0) {
                            DialogJst.showError(mBaseActivity, "当前采购单无商品！", 2);
                            SetMsg(ajaxInfo.ErrorMsg, false);
                            setFocus(inCountOrderEdit, true);
                            inCountOrderEdit.setText("");
                        } else {
                            SetMsg("", true);
                            setFocus(goodsEdit, true);
                            goodsEdit.setText("");
                            subPackQtyText.setText("");
                            subPackQtyText.setVisibility(View.GONE);
                        }
                    } else {
                        DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
                        setFocus(inCountOrderEdit, true);
                    }
                }
            });
        } else {
            DialogJst.showError(mBaseActivity, "当前未获取仓库信息！", 2);
        }
    }


    /** 设置商品信息 */
    private void SetSku(String skuScanValue) {
        // Parses the raw scan with CommonRequest.skuScanInfoParse into a sku id and an embedded
        // quantity, then matches the id against the loaded order lines.
        String skuId = "";
        int _scanQty = 0;

        if (!StringUtil.isEmpty(skuScanValue)) {
            JSONObject skuInfoJson = CommonRequest.skuScanInfoParse(skuScanValue);
            skuId = skuInfoJson.getString("SkuId");
            _scanQty = skuInfoJson.getInteger("Qty");
        }

        // Goods scans are refused until SetSup has loaded at least one line.
        if (this.skuReturnlist == null || this.skuReturnlist.size() == 0) {
            DialogJst.showError(mBaseActivity, "请先扫描采购单号!", 2);
            return;
        }

        SkuInfoForPurchaseBackModel tempSku = findSku(skuId);
        if (tempSku == null) {
            DialogJst.showError(mBaseActivity, "商品不在当前采购单，请检查!", 2);
            goodsEdit.setText("");
            return;
        }

        // A matched line with an empty sku_sn is an ordinary scan and sets scanType 0; a non-empty
        // sku_sn marks a unique-code scan and sets 1. The first scan fixes the kind, and any later
        // scan of the other kind is rejected until reset.
        if (StringUtil.isEmpty(tempSku.sku_sn)) {
            if (scanType == 1) {
                SetMsg("唯一码和非唯一码不能混合扫，请确认!", false);
                goodsEdit.setText("");
                return;
            } else {
                scanType = 0;
            }
        } else {
            if (scanType == 0) {
                SetMsg("唯一码和非唯一码不能混合扫，请确认!", false);
                goodsEdit.setText("");
                return;
            } else {
                scanType = 1;
            }
        }
        showSkuInfo(tempSku);
        // The remaining returnable amount is maxQty minus what is already pending for this SKU;
        // for example, maxQty 8 with 3 pending shows 5.
        int currentSKUAddQty = 0;
        if(submitSKUMap.containsKey(tempSku.SkuId)){
            SubmitSKU sub = null;
            try{
                sub = submitSKUMap.get(tempSku.SkuId);
                if(sub!=null){
                    currentSKUAddQty = sub.qty;
                }
            }catch (Exception e){
                Log.e(TAG, "SetSku: ",e );
            }
        }
        currentBackQtyText.setText((tempSku.maxQty - currentSKUAddQty) + "");
        // A fresh copy is used so that SetQty writing the entered amount into Qty leaves the order
        // line's Qty untouched, since findSku uses that Qty to compute maxQty.
        currentsKU = new SkuInfoForPurchaseBackModel();
        currentsKU.SkuId = tempSku.SkuId;
        currentsKU.maxQty = tempSku.maxQty;
        currentsKU.sku_sn = tempSku.sku_sn;
        currentsKU.Qty = tempSku.Qty;
        currentsKU.IId = tempSku.IId;
        currentsKU.PropertiesValue = tempSku.PropertiesValue;
        currentsKU.Name = tempSku.Name;
        currentsKU.name = tempSku.name;
        currentsKU.SupplierName = tempSku.SupplierName;
        currentsKU.pic = tempSku.pic;
        // The amount is chosen in this order. A unique code always counts 1, and its raw scan is
        // remembered for duplicate checks. By-each mode uses 1, or the pack size. Otherwise a
        // quantity embedded in the scan is used, and failing that the cursor moves to the amount
        // field and any pack size is shown as "X n".
        if (!StringUtil.isEmpty(tempSku.sku_sn)) {
            mSkuSNList.add(skuScanValue);
            SetQty("1");
        } else if (isByEach) {
            int eachValue = 1;
            // 如果多包装,设置为多包装数量
            if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && tempSku.sub_pack_qty > 0) {
                eachValue = tempSku.sub_pack_qty;
            }
            SetQty(eachValue + "");
        } else {
            if (_scanQty > 0) {
                SetQty(_scanQty + "");
            } else {
                setFocus(qtyEdit, true);
                SetMsg("", true);
                // 如果多包装,设置为多包装数量
                if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && tempSku.sub_pack_qty > 0) {
                    goodsEdit.setText(tempSku.SkuId);
                    subPackQtyText.setVisibility(View.VISIBLE);
                    subPackQtyText.setText("X " + tempSku.sub_pack_qty);
                } else {
                    subPackQtyText.setVisibility(View.GONE);
                    subPackQtyText.setText("");
                }
            }
        }
    }

    /**
     * Matches a scan value against the loaded lines, checking each line in this order: SkuId equal
     * to the raw value, SkuId equal to the id from calcScanSkuId, SkuCode, NumSkuId, then the pack
     * ids. The first matching line is returned with maxQty set to the smaller of InQty and Qty;
     * InQty 8 and Qty 10 give 8. Null means no line matched.
     */
    private SkuInfoForPurchaseBackModel findSku(final String value) {
        SkuInfoForPurchaseBackModel result = null;
        String skuId = calcScanSkuId(value);

        for (SkuInfoForPurchaseBackModel s : skuReturnlist) {
            /** 判断sku_id 或者 唯一码 */
            if (s.SkuId != null && s.SkuId.equalsIgnoreCase(value)) {
                s.sku_sn = "";
                result = s;
            } else if (s.SkuId != null && s.SkuId.equalsIgnoreCase(skuId)) {
                s.sku_sn = "";
                if (!skuId.equalsIgnoreCase(value)) {
                    s.sku_sn = value;
                }
                result = s;
            } else if (s.SkuCode != null && s.SkuCode.equalsIgnoreCase(value)) {
                s.sku_sn = "";
                result = s;
            } else if (s.NumSkuId != null && s.NumSkuId.equalsIgnoreCase(skuId)) {
                s.sku_sn = value;
                result = s;
            } else if(s.SubPacks != null && s.SubPacks.size()>0){
				for (SubPackModel subPackModel : s.SubPacks){
					if(subPackModel.SubPackId.equalsIgnoreCase(skuId)){
						s.sub_pack_qty = subPackModel.SubPackQty;
						result = s;
						break;
					}
				}
			}else if(s.SubPackId.equalsIgnoreCase(skuId)){
				s.sub_pack_qty = s.SubPackQty;
				result = s;
			}

            if(result!=null) {
                int maxQty = s.InQty < s.Qty ? s.InQty : s.Qty;
                result.maxQty = maxQty;
                break;
            }

        }
        return result;
    }

    /**
     * Validates an amount for the selected line and hands it to addSku. Zero, non-numeric and
     * over-MaxInputCount values are rejected, and a unique code must be exactly 1. A negative
     * amount passes only for a SKU already pending, and only if the pending total stays at zero or
     * above.
     */
    private void SetQty(String value) {
        // With no selected line, the whole screen is reset, which also clears any pending lines.
        if (this.currentsKU == null) {
            reLoadData(true);
            return;
        }
        if (!StringUtil.isNumeric(value)) {
            return;
        }
        int _v = StringUtil.toInt(value);
        if (_SkuSnActivated && !StringUtil.isEmpty(currentsKU.sku_sn) && _v != 1) {
            SetMsg("唯一码数量必须是1", false);
            setFocus(qtyEdit, true);
            qtyEdit.setText("1");
            return;
        }

        if (_v > StringUtil.MaxInputCount || _v == 0) {
            SetMsg(R.string.err_number_out, false);
            qtyEdit.setText("1");
            setFocus(qtyEdit, true);
            return;
        }

        // maxOut stays 0 unless the new pending total would exceed maxQty. For example, 6 pending,
        // maxQty 8 and an entry of 3 give maxOut 9, which triggers the confirmation.
        int maxOut = 0;
        if (submitSKUMap.containsKey(currentsKU.SkuId)) {
            if (_v <= 0 && submitSKUMap.get(currentsKU.SkuId).qty + _v < 0) {
                SetMsg("录入数量超过可操作数量，可操作数量："+submitSKUMap.get(currentsKU.SkuId).qty, false);
                qtyEdit.setText("");
                setFocus(qtyEdit, true);
                return;
            }
            if (_v >= 0 && (submitSKUMap.get(currentsKU.SkuId).qty + _v) > currentsKU.maxQty) {
                maxOut = submitSKUMap.get(currentsKU.SkuId).qty + _v;
            }
        } else {
            if (_v > currentsKU.maxQty) {
                maxOut = _v;
            } else if (_v <= 0) {
                SetMsg(R.string.err_number_out, false);
                qtyEdit.setText("1");
                setFocus(qtyEdit, true);
                return;
            }
        }
        // Over-limit amounts are confirmed once per reset. The confirmation callback uses _v and
        // whatever currentsKU holds at the moment the user confirms.
        if (hasHnow && maxOut > currentsKU.maxQty) {
            DialogJst.sendConfrimMessage(mBaseActivity, "商品 " + currentsKU.SkuId + " 退货数量已经超出暂存位数量,可退 " + currentsKU.maxQty + " 个，当前 " + maxOut + " 个,确认添加？", new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    hasHnow = false;
                    currentsKU.Qty = _v;
                    addSku();
                }
            });
        } else {
            currentsKU.Qty = _v;
            addSku();
        }

    }

    /** 确认提交 */
    private void Submit() {
        // Nothing is sent while no line is pending, and the request also needs a selected
        // warehouse.
        if (this.submitSKUMap.size() == 0) {
            SetMsg("尚未添加数据!", false);
            return;
        }
        // The items follow HashMap iteration order, which is unspecified.
        List<SubmitSKU> list = new ArrayList<>();
        for (Map.Entry<String,SubmitSKU> ite : submitSKUMap.entrySet()){
            list.add(ite.getValue());
        }
        List<Object> params = new ArrayList<Object>();
        if (null == activeWh) {
            SetMsg("请先选择仓库", false);
            return;
        }
        JSONObject tempJson = new JSONObject();
        tempJson.put("whId", activeWh.Wh_id);
        tempJson.put("poid", currentInCountOrder);
        tempJson.put("remark", backup_edit.getText().toString());
        // items is the serialized list stored as a JSON string inside the object, not as a nested
        // array. The whole object then goes to QcReturnJson as one string parameter.
        tempJson.put("items", this.submitSKUMap == null ? null : JSONObject.toJSONString(list));

        params.add(tempJson.toJSONString());

        WMSHttpUtil.postString("/app/wms/OutCount/OutCount.aspx", "QcReturnJson", params, this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                // Success clears everything, including the order number, so the next return starts
                // from an order scan.
                if (ajaxInfo.IsSuccess) {
                    reLoadData(true);
                    playEnd(null, "操作成功");
                } else {
                    SetMsg(ajaxInfo.ErrorMsg, false);
                }
            }
        });
    }

    /**
     * Shows the status line, green for success and red otherwise; an empty message hides it.
     */
    private void SetMsg(String msg, boolean isSuccess) {
        if (null != msgTxt) {
            msgTxt.setTextColor(isSuccess ? getResources().getColor(R.color.green) : getResources().getColor(R.color.red));
            msgTxt.setText(msg);
            if (StringUtil.isEmpty(msg)) {
                msgTxt.setVisibility(View.GONE);
            } else {
                msgTxt.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same as the text version but for a string resource; an id of 0 or less hides the line.
     */
    private void SetMsg(int id, boolean isSuccess) {
        if (null != msgTxt) {
            msgTxt.setTextColor(isSuccess ? getResources().getColor(R.color.green) : getResources().getColor(R.color.red));
            if (id <= 0) {
                msgTxt.setVisibility(View.GONE);
            } else {
                msgTxt.setText(id);
                msgTxt.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shared handler for the warehouse chooser, submit, reset and voice buttons, dispatched by
     * view identity.
     */
    View.OnClickListener btnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == binSelectBtn) {
                if (whUtil == null || whUtil.WhList == null || whUtil.WhList.size() == 0) {
                    showToast("请先设置仓库后再进行操作!");
                    return;
                }
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("title", "选择仓库");
                // The chooser's answer comes back through onActivityResult with request code 100.
                bundle.putString("menuJson", whUtil.GetToViewListStr());
                intent.setClass(ErpPurchaseBackUnqualifiedActivity.this, ErpResultListActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 100);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            } else if (v == subBtn) {
                Submit();
            } else if (v == resetBtn) {
                DialogJst.sendConfrimMessage(mBaseActivity, "是否重置？", new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        reLoadData(true);
                    }
                });
            } else if (v == btn_speech) {
                // Without microphone permission, a tip dialog is shown, and the runtime request is
                // made only on API 23 or later.
                if(ContextCompat.checkSelfPermission(ErpPurchaseBackUnqualifiedActivity.this, Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED){
                    AlertHelper.showTipDialog(ErpPurchaseBackUnqualifiedActivity.this, "请打开应用录音权限，使用语音输入", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (Build.VERSION.SDK_INT >= 23) {
                                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1246);
                            }
                            AlertHelper.dismissTipDialog();
                        }
                    });
                }else {
                    mIatUtil.ofSpeechRecord();
                }
            }

        }
    };
    /**
     * Enter on the order field loads the order. Enter on the goods field first validates with
     * checkSkuId. It then either asks the server first (OneToMoreSkuPick) or, after rejecting a
     * unique code already scanned, goes straight to SetSku. The action is always consumed.
     */
    TextView.OnEditorActionListener mEditActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            if (isKeyEnter(actionId, event)) {
                String strContent = view.getText().toString();
                if (!StringUtil.isEmpty(strContent)) {
                    if (view.getId() == inCountOrderEdit.getId()) {
                        SetSup(strContent);
                        return true;
                    } else if (view.getId() == goodsEdit.getId()) {
                        if(!checkSkuId(strContent))return true;
                        if(_WMSSetting.OneToMoreSkuPick) {
                            loadSkuInfo(strContent);
                            return true;
                        }else{
                            if(_WMSSetting.SkuSnActivated && mSkuSNList.contains(strContent)){
                                DialogJst.showError(ErpPurchaseBackUnqualifiedActivity.this,"唯一码重复扫描",3);
                                goodsEdit.setText("");
                                return  true;
                            }
                            SetSku(strContent);
                        }
                    }
                }
            }
            return true;
        }
    };

    /**
     * Back-button handler, installed in initErpComponse. Leaving while lines are still pending and
     * unsubmitted needs confirmation.
     */
    View.OnClickListener btnClick2 = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == backBtn) {
                if(submitSKUMap.size()>0){
                    DialogJst.sendConfrimMessage(mBaseActivity, "操作未提交，确认退出当前操作？", new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            ErpPurchaseBackUnqualifiedActivity.this.finish();
                            ErpPurchaseBackUnqualifiedActivity.this.overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
                        }
                    });
                }else {
                    ErpPurchaseBackUnqualifiedActivity.this.finish();
                    ErpPurchaseBackUnqualifiedActivity.this.overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
                }
            }
        }
    };

    /**
     * Clears the view references and swaps in an empty content view before the base teardown, then
     * releases the speech helper.
     */
    @Override
    protected void onDestroy() {
        backqtyTxt = null;
        msgTxt = null;
        whTxt = null;
        inCountOrderEdit = null;
        goodsEdit = null;
        qtyEdit = null;
        subBtn = null;
        binSelectBtn = null;
        qtyLayout = null;
        setContentView(new View(getBaseContext()));
        super.onDestroy();
        mIatUtil.ofDestroy();
    }

    /**
     * Merges currentsKU into submitSKUMap. An existing entry gets the amount added, and a negative
     * amount that brings it to zero removes it. A new entry copies the line's identity fields. The
     * unique code is appended only when unique-code mode is on. Count and the inputs are then
     * refreshed for the next scan.
     */
    private void addSku(){
        if (submitSKUMap.containsKey(currentsKU.SkuId)) {
            SubmitSKU sub = submitSKUMap.get(currentsKU.SkuId);
            sub.qty = sub.qty + currentsKU.Qty;
            if (sub.qty == 0) {
                submitSKUMap.remove(currentsKU.SkuId);
                SetMsg("商品 " + currentsKU.SkuId + " 已移除，当前 " + sub.qty + " 个", true);
            } else {
                if (_SkuSnActivated && !StringUtil.isEmpty(currentsKU.sku_sn)) {
                    sub.sku_sn.add(currentsKU.sku_sn);
                }
                SetMsg("商品 " + currentsKU.SkuId + " 已添加 " + currentsKU.Qty + " 个，当前 " + sub.qty + " 个", true);
            }
        } else {
            SubmitSKU sub = new SubmitSKU();
            sub.sku_id = currentsKU.SkuId;
            sub.qty = currentsKU.Qty;
            sub.IId = currentsKU.IId;
            sub.PropertiesValue = currentsKU.PropertiesValue;
            // Uses name when it is non-empty, otherwise Name.
            sub.name = (TextUtils.isEmpty(currentsKU.name) ? currentsKU.Name : currentsKU.name);
            sub.pic = currentsKU.pic;
            if (_SkuSnActivated && !StringUtil.isEmpty(currentsKU.sku_sn)) {
                sub.sku_sn.add(currentsKU.sku_sn);
            }
            SetMsg("商品 " + currentsKU.SkuId + " 已添加 " + currentsKU.Qty + " 个，当前 " + sub.qty + " 个", true);
            submitSKUMap.put(currentsKU.SkuId, sub);
        }
        this.Count = this.Count + currentsKU.Qty;
        backqtyTxt.setText(this.Count + "");
        Log.d(TAG, "addSku: "+this.Count);
        setFocus(goodsEdit, true);
        goodsEdit.setText("");
        cleanSkuInfo();
        qtyEdit.setText("");
        currentBackQtyText.setText("");
        subPackQtyText.setText("");
        subPackQtyText.setVisibility(View.GONE);
    }

    /**
     * Hooks the back button after the base class has set up its common views.
     */
    @Override
    protected void initErpComponse() {
        super.initErpComponse();
        backBtn.setOnClickListener(btnClick2);
    }

    /**
     * Lists the pending lines as "sku id (qty)" entries with sequential ids for viewing. The list
     * is started without a result, so nothing picked there changes the pending lines.
     */
    private void showListDialog() {
        JSONArray jsonArray = new JSONArray();
        int i = 0;
        for (Map.Entry<String, SubmitSKU> entry : submitSKUMap.entrySet()) {
            SubmitSKU value = entry.getValue();
            JSONObject menuItem = new JSONObject();
            menuItem.put("text", value.sku_id+"   ("+String.valueOf(value.qty)+"件)");
            menuItem.put("id", i);
            jsonArray.add(menuItem);
            i++;
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("title", "已添加退货商品");
        bundle.putString("menuJson", jsonArray.toJSONString());
        intent.setClass(this, ErpResultListActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
    }

    /**
     * Looks up the scan on the server. When it maps to more than one SKU code, the chooser opens
     * and its answer returns through request code 105. Otherwise the resolved SkuId is shown, the
     * duplicate unique-code check runs, and SetSku receives the original scan text.
     */
    private void loadSkuInfo(final String skuScanValue) {
        CommonRequest.getSkuInfo(skuScanValue, this, new Handler() {
            @Override
            public void handleMessage(Message msg) {

                AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                if (ajaxInfo.IsSuccess) {
                    SkuInfo tempSkuInfo = (SkuInfo) ajaxInfo.Obj;
                    if(tempSkuInfo.skuCodeItems!=null && tempSkuInfo.skuCodeItems.size()>1 && isChooseSkuCode ==false){
                        Intent intent = new Intent();
                        intent.setClass(ErpPurchaseBackUnqualifiedActivity.this, ErpSkuListActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("skuCodeItems", tempSkuInfo.skuCodeItems.toJSONString());
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 105);
                        setFocusAndSetText(goodsEdit, "");
                        return;
                    }
                    goodsEdit.setText(tempSkuInfo.SkuId);
                    isChooseSkuCode = false;
                    mSkuInfo = tempSkuInfo;
                    if (_WMSSetting.SkuSnActivated) {
                        if(mSkuSNList.contains(skuScanValue)){
                            DialogJst.showError(ErpPurchaseBackUnqualifiedActivity.this,"唯一码重复扫描",3);
                            goodsEdit.setText("");
                            return;
                        }
                    }
                    SetSku(skuScanValue);
                } else {
                    DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
                    goodsEdit.setText("");
                }
            }
        });
    }

    @Override
    public String getEachTag() {
        return "PURCHASE_OUT_EACH";
    }



    /**
     * One pending return line as serialized into the items JSON: sku id, total amount and
     * collected unique codes, plus item id, properties, name and picture copied when the SKU was
     * first added.
     */
    private class SubmitSKU implements Serializable {
        private String sku_id;
        private int qty;
        /**
         * Starts empty and gains one unique code per accepted unique-code scan while that mode is
         * on.
         */
        private List<String> sku_sn=new ArrayList<>();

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

        private String IId;
        private String PropertiesValue;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        private String name;

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        private String pic;

        public SubmitSKU() {
        }

        public String getSku_id() {
            return sku_id;
        }

        public void setSku_id(String sku_id) {
            this.sku_id = sku_id;
        }

        public int getQty() {
            return qty;
        }

        public void setQty(int qty) {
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
