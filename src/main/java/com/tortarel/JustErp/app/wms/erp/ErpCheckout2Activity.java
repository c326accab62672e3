/*
 * Runs a goods-inspection (checkout) screen for orders with several items. The operator loads an
 * order by express number, serial code or order code, then scans SKUs, serials, package materials
 * or command codes. Each scan is matched to an order line and lowers its remaining quantity. Once
 * every counted line is done, the order is posted to the "Checkout" action of CheckoutWave.aspx
 * and an express label may be printed. All order state lives in mCheckOutOrder and its Items list:
 * parseCheckoutOrder builds it, renderOrder, showQtyInfo and showGift display it, findItem,
 * checkout and renderItem change it, and initCheckout clears it. Server calls reply through
 * Handlers, so several flows re-enter skuIdKeypress once a lookup returns.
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
import com.alibaba.fastjson.TypeReference;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.lib.logic.config.ContansConfig;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.model.base.WMSSettingModel;
import com.tortarel.JustErp.lib.logic.model.erp.CheckoutOrderItemModel;
import com.tortarel.JustErp.lib.logic.model.erp.CheckoutOrderModel;
import com.tortarel.JustErp.lib.logic.model.erp.OnceSkusModel;
import com.tortarel.JustErp.lib.logic.model.erp.SrcInfoModel;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.logic.util.WaveSound;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.com.SlideSwitch;
import com.tortarel.JustErp.lib.utils.weak.WeakHandlerCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ErpCheckout2Activity extends ErpBaseActivity {
    private JSONObject Skusns;
    private CheckoutOrderModel mCheckOutOrder = null;
    private String mSkuSn = null;
    /**
     * Set by findItem when the scan is an order-label code, so it can be marked as used in
     * mCheckOutOrder.OrderCodes; findItem and findItemSn reset it to null at the start of each
     * lookup.
     */
    private String mSkuOrderCode = null;
    private View statusLayout;
    private EditText lidEdit;
    private EditText skuEdit;
    private View lidLayout;
    private View qtyLayout;
    private EditText qtyEdit;
    private TextView orderInfoText;
    private Button skuInfoBtn;
    private TextView statusText;
    private TextView numberText;
    private JSONArray operateList = null;
    private TextView binShowText;
    private TextView giftListText;
    /**
     * Count of orders finished in this session, shown in numberText. It goes up on a successful
     * checkout or when a loaded order is already checked out. hangCheckout parks it in mTempNumber
     * and loadHang restores it.
     */
    private int mNumber = 0;
    private int mTempNumber = 0;
    private TextView leftQtyText;
    private TextView waveRemarkText;
    private RelativeLayout rl_package_sku;
    private EditText et_package_sku;
    private String isScanEmsStr;
    private String mSupplierCode = "";

    /**
     * Evaluated once, from inherited flags, when the activity object is built: true when neither
     * _SkuSnActivated nor _OrderCode is set, or when _ScanLid is set. initCheckout forces it to
     * false when _WMSSetting.SkuSnActivated is on. While it is true, each reset puts focus on
     * lidEdit instead of skuEdit.
     */
    private boolean isCheckout2ScanLid = (!_SkuSnActivated && !_OrderCode) || _ScanLid;
    /**
     * Mirrors the stored "scanEms" setting. initValue loads it only when _SkuSnActivated is set,
     * and the operate menu (request 100) toggles it. With it on in serial mode, the lid row stays
     * visible and the package field is not used as the first input.
     */
    private boolean isScanEms = false;
    /**
     * When false and _WMSSetting.GifeCheckout is on, checkFinish ignores gift lines, so an order
     * can finish with gifts unscanned. initView overwrites this default with the stored switch
     * value, or with false when nothing valid is stored.
     */
    private boolean isMustCheckGift = true;
    private SlideSwitch checkGiftSlide;
    private LinearLayout checkGiftLayout;
    /**
     * Marks that the current scan has already been split into a supplier prefix and a SKU. With
     * OneToMoreSkuPick, the editor listener splits first and sets this, so the nested
     * skuIdKeypress call takes the else branch and resets it to false instead of splitting the
     * already-stripped SKU again.
     */
    private boolean isSplite = false;
    /**
     * Set true by loadOrderBySkusn just before it re-feeds the scanned serial. This stops that
     * replay from recording the serial as OnceSkuIdBySub. renderItem clears it after a unit has
     * been counted.
     */
    private boolean isScanSn = false;
    private boolean isChooseSkuCode = false;
    @Override
    public String getEachTag() {
        return "CHECKOUT_PICK_EACH";
    }
    /**
     * Handles both toolbar buttons. The item button opens the line list (request 101). The operate
     * button opens a menu built from operateList; the chosen entry comes back to onActivityResult
     * under request code 100.
     */
    View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == skuInfoBtn) {
                showItems();
            }
            else if (v == opterateorBtn) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("title", "操作");
                bundle.putString("menuJson", operateList.toJSONString());
                intent.setClass(ErpCheckout2Activity.this, ErpResultListActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 100);

                overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
            }
        }
    };
    private Button opterateorBtn;
    private TextView scanedCheckoutText;
    private TextView checkedText;
    /**
     * Append-only log of scans whose raw text differed from the resolved SKU id. Each entry holds
     * the raw code, the running quantity and the SKU it counted toward. renderItem reads it to
     * build each line's OnceSkus map, and showFinish clears it between orders.
     */
    private List<OnceSkusModel> mOnceSkusList=new ArrayList<>();
    /**
     * Raw scan text captured before formatting. It is cleared when the formatted id equals it
     * ignoring case, so only scans whose text differs from the resolved SKU are tracked in
     * mOnceSkusList.
     */
    private String OnceSkuIdBySub="";
    private boolean hasGift = false;
    /**
     * Filled from skuInfo.SubPackQty during the pre-lookup in skuIdKeypress. It is reset to 0
     * after each rendered scan, after every checkout reply and on any over-quantity error, so the
     * multiplier applies to one scan only.
     */
    private int SubPackQty=0;//每次扫描按此倍数计入验货数量，0表示不放大
    /**
     * Controls the two-pass scan flow in skuIdKeypress. While true, a product-batch pre-lookup
     * runs first; its reply sets this false and re-enters skuIdKeypress, and the second pass sets
     * it back to true for the next scan.
     */
    public boolean needCheckSmallPack=true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        operateList = ContansConfig.getCheckout2Operate(_SkuSnActivated);

        setContentView(R.layout.activity_erp_check_out2);
        // Must run before initComponse, which reads INPUT_PACKAGE_SKUID to decide whether the
        // package-material row is shown; without it, an earlier stored "true" would keep the row
        // visible when auto-choosing is disabled.
        if(!_WMSSetting.AutoChoosePackingMaterial){
            mSp.addJustSetting("INPUT_PACKAGE_SKUID", "false");
        }

        // View lookup comes first because initValue and initView write to these widgets.
        // initCheckout, called at the end of initComponse, already resets the screen once before
        // initValue runs.
        initComponse();

        initValue();
        initView();
        registerPrintBroadcast();
    }

    private void initComponse() {
        statusLayout = findViewById(R.id.checkout2_status_layout);
        lidLayout = findViewById(R.id.checkout2_lid_layout);
        qtyLayout = findViewById(R.id.checkout2_qty_layout);

        scanedCheckoutText = (TextView) findViewById(R.id.checkout2_scaned_checkout_text);
        waveRemarkText = (TextView) findViewById(R.id.checkout2_wave_remark_text);
        checkedText = (TextView) findViewById(R.id.checkout2_checkout_text);
        leftQtyText = (TextView) findViewById(R.id.checkout_left_qty_txt);
        numberText = (TextView) findViewById(R.id.checkout2_order_info_number_text);
        binShowText = (TextView) findViewById(R.id.checkout2_bin_show_text);
        orderInfoText = (TextView) findViewById(R.id.checkout2_order_info_text);
        giftListText = (TextView) findViewById(R.id.checkout2_gift_list_text);

        lidEdit = (EditText) findViewById(R.id.checkout2_lid_edit);
        skuEdit = (EditText) findViewById(R.id.checkout2_sku_id_edit);
        qtyEdit = (EditText) findViewById(R.id.checkout2_qty_edit);

        skuInfoBtn = (Button) findViewById(R.id.checkout2_sku_info_btn);
        opterateorBtn = (Button) findViewById(R.id.checkout2_oprerator_btn);
        statusText = (TextView) findViewById(R.id.checkout2_status);

        rl_package_sku = (RelativeLayout)findViewById(R.id.rl_package_sku);
        et_package_sku = (EditText) findViewById(R.id.et_package_sku);

        skuInfoBtn.setOnClickListener(btnClick);
        opterateorBtn.setOnClickListener(btnClick);

        addEditChangTextListener(lidEdit);
        addEditChangTextListener(skuEdit);
        addEditChangNumTextListener(qtyEdit);

        // The editor action fires on Enter or a scanner's terminator; returning true consumes it
        // so the field does not move focus by itself.
        lidEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isKeyEnter(actionId, event)) {
                    lidKeypress();
                }
                return true;
            }
        });

        // Empty input returns false with a toast. With OneToMoreSkuPick on, the code is first
        // resolved through getSkuInfo: a SKU with more than one skuCodeItems opens a chooser
        // (request 105), and any other result goes on to skuIdKeypress. Without that setting, the
        // scan goes straight to skuIdKeypress.
        skuEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isKeyEnter(actionId, event)) {
                    if(StringUtil.isEmpty(skuEdit.getText().toString())){
                        showToast("请扫描商品编码");
                        return false;
                    }
                    if(_WMSSetting.OneToMoreSkuPick){
                        // Records the raw text before Utility.formatSkuEx rewrites skuEdit. The
                        // next check drops it when nothing changed, for example raw "abc"
                        // formatted to "ABC" compares equal ignoring case and is not tracked.
                        if(needCheckSmallPack&&!isScanSn) {
                            OnceSkuIdBySub = skuEdit.getText().toString();
                        }
                        String skuId=Utility.formatSkuEx(skuEdit);
                        if(OnceSkuIdBySub.equalsIgnoreCase(skuId)&&needCheckSmallPack){
                            OnceSkuIdBySub="";
                        }
                        // Utility.formatSkuExWithPerfix returns a map with "perFix" and "sku". A
                        // non-empty prefix is kept in mSupplierCode until the matched line stores
                        // it in perCodes, and the field is rewritten to the bare SKU.
                        if (_WMSSetting.PrefixCode && !isSplite) {
                            Map<String, String> mapId = Utility.formatSkuExWithPerfix(skuEdit);
                            if(mapId.get("perFix").length()>0){
                                mSupplierCode = mapId.get("perFix");
                            }
                            skuId = mapId.get("sku");
                            skuEdit.setText(mapId.get("sku"));
                            isSplite = true;
                        } else {
                            isSplite = false;
                        }
                        CommonRequest.getSkuInfo(skuId, ErpCheckout2Activity.this, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                AjaxInfo res = (AjaxInfo) msg.obj;
                                // A null reply clears the field without a message; the request
                                // helper is left to report the failure.
                                if(res==null){
                                    skuEdit.setText("");
                                    return;
                                }
                                if (res.IsSuccess) {
                                    try {
                                        SkuInfo skuInfo = (SkuInfo) res.Obj;
                                        // isChooseSkuCode gates the chooser. Request 105 hands the
                                        // picked code back to onActivityResult, which calls
                                        // skuIdKeypress directly and so skips this lookup.
                                        if (skuInfo.skuCodeItems != null && skuInfo.skuCodeItems.size() > 1 && !isChooseSkuCode) {
                                            Intent intent = new Intent();
                                            Bundle bundle = new Bundle();
                                            bundle.putString("skuCodeItems", skuInfo.skuCodeItems.toJSONString());
                                            intent.putExtras(bundle);
                                            intent.setClass(ErpCheckout2Activity.this, ErpSkuListActivity.class);
                                            startActivityForResult(intent, 105);
                                            setFocusAndSetText(skuEdit, "");
                                        } else {
                                            isChooseSkuCode = false;
                                            skuIdKeypress();
                                        }
                                    } catch (Exception e) {
                                        DialogJst.showError(mBaseActivity, e, 4);
                                    }
                                } else {
                                    skuEdit.setText("");
                                    DialogJst.showError(mBaseActivity, res.ErrorMsg, 3);
                                }

                            }
                        });

                    }
                    else {
                        skuIdKeypress();
                    }
                }
                return true;
            }
        });
        et_package_sku.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int i, KeyEvent keyEvent) {
                // In serial mode without scanEms, or before any order is loaded, the package code
                // stays in its field and focus moves on; loadOrderBySkusn or loadOrderByOrderCode
                // applies it once the order exists. With the package
                // row shown and _CheckOnlyLid on, the code goes to the Package request instead of
                // becoming a row.
                if (isKeyEnter(i, keyEvent)) {
                    if (StringUtil.isEmpty(et_package_sku.getText().toString())){
                        showToast("请扫描包材");
                    }else if((_SkuSnActivated && !isScanEms) || mCheckOutOrder == null) {
                        setFocusAndSetText(skuEdit, "");
                    }else if(!StringUtil.isEmpty(et_package_sku.getText().toString())){
                        // With the package row shown and _CheckOnlyLid on, the code becomes the
                        // remark of a "Package" request for the current io_id and no item row is
                        // added; otherwise getSkuInfo turns it into a packaging line.
                        if (rl_package_sku.getVisibility() == View.VISIBLE && _CheckOnlyLid) {
                            checkPackaged(mCheckOutOrder.io_id, et_package_sku.getText().toString().trim());
                        }else{
                            getSkuInfo(et_package_sku.getText().toString());

                        }
                    }

                }
                return true;
            }
        });

        // Enter in the quantity field submits the typed amount for the SKU still shown in skuEdit
        // through numEnter.
        setNumEditView(qtyEdit, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                numEnter();
            }
        });

        // Resets fields, focus and order state once every view reference is bound; the calls below
        // only change visibility.
        initCheckout();

        if (_WMSSetting.WmsCheckoutAfterSend) {
            statusLayout.setVisibility(View.VISIBLE);
        }
        // The stored setting is compared with the literal string "true", so any other value,
        // including an empty one, hides the package-material row.
        rl_package_sku.setVisibility(mSp.getJustSetting("INPUT_PACKAGE_SKUID").equals("true") ? View.VISIBLE : View.GONE);
        zhuTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchByeach();
            }
        });
    }

    @Override
    protected void initErpComponse() {
        super.initErpComponse();
        // Replaces the base back handler. Leaving with a partly checked order needs a
        // confirmation, and both paths use the same slide-out animation.
        findViewById(R.id.top_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!canBack()) {
                    DialogJst.sendConfrimMessage(ErpCheckout2Activity.this, "有未完成订单，是否确认退出?", new Handler() {
                        @Override
                        public void handleMessage(android.os.Message msg) {
                            super.handleMessage(msg);
                            ErpCheckout2Activity.this.finish();
                            overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
                        }
                    }, null);
                } else {
                    ErpCheckout2Activity.this.finish();
                    overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
                }
            }
        });
    }

    /**
     * Returns true when no order is loaded or every counted line has left_qty ≤ 0. Combo parent
     * rows, those with srcInfoModels, carry no quantity of their own and are skipped; gifts and
     * packaging lines still count.
     */
    private boolean canBack() {
        if (mCheckOutOrder == null) {
            return true;
        }
        if (mCheckOutOrder.Items != null) {
            for (CheckoutOrderItemModel model : mCheckOutOrder.Items) {
                if (model.srcInfoModels != null && model.srcInfoModels.size() > 0) {
                    continue;
                }
                if (model.left_qty > 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * StringUtil.isQty decides validity; per the message shown, the range is above 0 and below one
     * hundred million. An invalid amount sends focus back to the SKU field, not the quantity
     * field.
     */
    private void numEnter() {
        String skuId = Utility.formatSkuEx(skuEdit);
        String qty = StringUtil.formatInput(qtyEdit.getText().toString());
        if (StringUtil.isQty(qty)) {
            checkout(skuId, StringUtil.toInt(qty));
        } else {
            setEndInfo("商品数量必须大于0小于1亿");
            setFocus(skuEdit);
        }
    }

    /**
     * Returns the screen to waiting for the next order. Lid-scan mode clears status, SKU and
     * quantity and focuses the lid field. Serial mode with scanEms shows the lid row. Any other
     * mode hides the lid row and focuses the package field when INPUT_PACKAGE_SKUID is "true", or
     * the SKU field otherwise. All info texts are then cleared.
     */
    protected void initCheckout() {
        // In serial mode each scan is one unit, so the quantity row is hidden and lid-scan mode is
        // turned off whatever the field initializer computed.
        if (_WMSSetting.SkuSnActivated) {
            isCheckout2ScanLid = false;
            qtyLayout.setVisibility(View.GONE);
        } else if (!_WMSSetting.CheckQty) {
            qtyLayout.setVisibility(View.GONE);
        }
        if (isCheckout2ScanLid) {
            setFocusAndSetText(lidEdit, "");
            statusText.setText("");
            if (skuEdit != null)
                skuEdit.setText("");
            if (qtyEdit != null)
                qtyEdit.setText("");
        } else {
            if (_SkuSnActivated && isScanEms) {
                lidLayout.setVisibility(View.VISIBLE);
                setFocusAndSetText(lidEdit, "");
                statusText.setText("");
                skuEdit.setText("");
            } else {
                lidLayout.setVisibility(View.GONE);
                if(mSp.getJustSetting("INPUT_PACKAGE_SKUID").equals("true")){
                    setFocus(et_package_sku);
                }else{
                    setFocusAndSetText(skuEdit, "");
                }
            }
            if (qtyEdit != null)
                qtyEdit.setText("");
        }
        if (waveRemarkText != null)
            waveRemarkText.setText("");
        if (binShowText != null)
            binShowText.setText("");
        if (giftListText != null)
            giftListText.setText("");
        if (orderInfoText != null)
            orderInfoText.setText("");
        if (scanedCheckoutText != null)
            scanedCheckoutText.setText("");
        if (checkedText != null)
            checkedText.setText("");

        // Dropping the order makes the next SKU scan in serial or order-code mode load a new
        // order, and guards like canBack see no work in progress.
        mCheckOutOrder = null;

        mSkuSn = null;
        mSkuOrderCode = null;
        numberText.setText(mNumber + "");
    }

    private void initValue() {
        numberText.setText(mNumber + "");
        setTitle("一单多货验货(" + mSp.getUserName() + ")");

        // Read unconditionally because checkOut, checkOutByPack and skuIdKeypress compare this
        // string with "true" to decide whether to print express labels, even when _SkuSnActivated
        // is off.
        isScanEmsStr = mSp.getJustSetting("scanEms");

        if (_SkuSnActivated) {
            if (isScanEmsStr.equals("true")) {
                isScanEms = true;
                lidLayout.setVisibility(View.VISIBLE);
                setFocusAndSetText(lidEdit, "");
                statusText.setText("");
            } else {
                isScanEms = false;
                lidLayout.setVisibility(View.GONE);
                if(mSp.getJustSetting("INPUT_PACKAGE_SKUID").equals("true")){
                    setFocus(et_package_sku);
                }else{
                    setFocus(skuEdit);
                }
            }
            // Pushes the stored choice to the server; the reply handler applies the same layout
            // change again.
            setScanLid(isScanEms);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled child activity may return no Intent, and then nothing is changed.
        if (intent == null) {
            return;
        }
        if (requestCode == 100) {
            String json = intent.getStringExtra("value");
            if (!StringUtil.isEmpty(json)) {
                JSONObject object = JSONObject.parseObject(json);
                String code = object.getString("id");
                // The ids come from operateList. Turning lid scanning on or off saves the choice
                // in "scanEms" and re-reads it into isScanEmsStr, so later print decisions follow
                // the new value.
                switch (code) {
                    case "open_scan_lid"://开启扫描快递单
                        setScanLid(true);
                        isScanEms = true;
                        mSp.addJustSetting("scanEms", "true");
                        isScanEmsStr = mSp.getJustSetting("scanEms");
                        break;
                    case "close_scan_lid":
                        setScanLid(false);
                        isScanEms = false;
                        mSp.addJustSetting("scanEms", "false");
                        isScanEmsStr = mSp.getJustSetting("scanEms");
                        break;
                    case "HangCheckout":
                        hangCheckout();
                        break;
                    case "LoadHang":
                        loadHang();
                        break;
                    case "GiveUpCheckout":
                        giveUpCheckout();
                        break;
                    default:
                        break;
                }
            }
        } else if (requestCode == 101) {
            // Picking a row in the item list only fills skuEdit; the operator still has to press
            // Enter to count it.
            if (resultCode == RESULT_OK) {
                if (intent != null) {
                    skuEdit.setText(intent.getStringExtra("skuId"));
                }
            }
        }else if(requestCode==105){
            // Request 105 comes from the multi-code chooser. The picked code is submitted at once
            // through skuIdKeypress, which skips the OneToMoreSkuPick lookup in the editor
            // listener.
            String sku_id=intent.getStringExtra("skuid");
            isChooseSkuCode=false;
            if (!StringUtil.isEmpty(sku_id)) {
                skuEdit.setText(sku_id);
                skuIdKeypress();
            }
        }
    }

    protected void lidKeypress() {
        // The lid is trimmed by formatInput, reduced by replaceAllExceptMathLetter and stripped of
        // spaces, then sent as JSON with the ShowDisplayPicker flag. Focus is disabled until the
        // reply arrives so extra scans are not taken.
        String lid = StringUtil.formatInput(lidEdit.getText().toString());

        if (!StringUtil.isEmpty(lid)) {
            lid = StringUtil.replaceAllExceptMathLetter(lid);
            List<Object> datas = new ArrayList<Object>();
            JSONObject lidArg=new JSONObject();
            lidArg.put("lid", lid.replaceAll(" ",""));//空格去除
            lidArg.put("showDisplayPicker", _WMSSetting.ShowDisplayPicker);
            datas.add(lidArg.toJSONString());
            setFocus(lidEdit, false);
            try {

                // On success the returned order replaces the fields of mCheckOutOrder and is
                // rendered; on failure or an exception the lid field is cleared for a new scan.
                post("/app/wms/outcheck/CheckoutWave.aspx#isAllowReturnValue=true", "LoadOrderByLidNew", datas, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        try {
                            AjaxInfo res = (AjaxInfo) msg.obj;
                            if (res.IsSuccess) {
                                playEnd();
                                JSONObject obj = (JSONObject) res.Obj;
                                parseCheckoutOrder(obj);
                                renderOrder();
                            } else {
                                setFocusAndSetText(lidEdit, "");
                                statusText.setText("");
                            }
                        } catch (Exception e) {
                            setFocusAndSetText(lidEdit, "");
                            statusText.setText("");
                            setErrorInfo(e.getMessage());
                        }
                    }
                });
            } catch (Exception e) {
                setErrorInfo(e.getMessage());
                setFocusAndSetText(lidEdit, "");
                statusText.setText("");
            }
        } else {
            showToast("请扫描快递单号");
        }
    }

    /**
     * Recomputes every non-combo line's left_qty as qty − checked_qty, for example 5 − 2 = 3, and
     * sets hasGift if any line is a gift. It then fills the bin, carrier and order, picker,
     * status, totals, gift list and wave remark texts, and decides where focus goes next.
     */
    protected void renderOrder() {
        hasGift = false;
        for (CheckoutOrderItemModel model : mCheckOutOrder.Items) {
            if (model.srcInfoModels != null && model.srcInfoModels.size() > 0) {
                continue;
            }
            model.left_qty = model.qty - model.checked_qty;
            if (model.is_gift && !hasGift) hasGift = model.is_gift;
        }

        showSeedBin(mCheckOutOrder.bin_id);

        StringBuilder o_info_sb = new StringBuilder();
        o_info_sb.append(mCheckOutOrder.lc_name + " : " + (mCheckOutOrder.l_id));
        o_info_sb.append("\r\n");
        o_info_sb.append("内部订单号" + " : " + mCheckOutOrder.o_id);
        if(!StringUtil.isEmpty(mCheckOutOrder.Picker)){
            o_info_sb.append("\n\n拣货人" + " : " + mCheckOutOrder.Picker);
        }


        orderInfoText.setText(o_info_sb.toString());

        // Server status codes map to display labels by case-insensitive comparison; unknown codes,
        // including the parser default "None", show an empty status.
        if (mCheckOutOrder.status.equalsIgnoreCase("Creatting"))
            statusText.setText("草拟");
        else if (mCheckOutOrder.status.equalsIgnoreCase("Modifing"))
            statusText.setText("变更");
        else if (mCheckOutOrder.status.equalsIgnoreCase("WaitConfirm"))
            statusText.setText("待出库");
        else if (mCheckOutOrder.status.equalsIgnoreCase("OuterConfirming"))
            statusText.setText("外部发货中");
        else if (mCheckOutOrder.status.equalsIgnoreCase("intransit"))
            statusText.setText("已确认");
        else if (mCheckOutOrder.status.equalsIgnoreCase("Confirmed"))
            statusText.setText("已出库");
        else if (mCheckOutOrder.status.equalsIgnoreCase("Archive"))
            statusText.setText("归档");
        else if (mCheckOutOrder.status.equalsIgnoreCase("Cancelled"))
            statusText.setText("取消");
        else if (mCheckOutOrder.status.equalsIgnoreCase("Delete"))
            statusText.setText("作废");
        else
            statusText.setText("");

        showQtyInfo();
        showGift();

        waveRemarkText.setText(mCheckOutOrder.WaveRemark);

        // An order the server already marks as checked out is counted at once, and only the
        // package or express step remains: the package field gets focus when its row is visible,
        // otherwise onlyScanExpress resets to the lid field.
        if (mCheckOutOrder.is_checkout) {
            if (rl_package_sku.getVisibility() == View.VISIBLE) {
                setFocus(et_package_sku);
            } else {
                onlyScanExpress();
            }

            mNumber++;
            numberText.setText(mNumber + "");
        } else {
            if(mSp.getJustSetting("INPUT_PACKAGE_SKUID").equals("true")){
                setFocus(et_package_sku);
            }else{
                setFocus(skuEdit);
                // The gift sound plays 500 ms after focus moves, and only when hasGift was set
                // above.
                playGift(500);

            }
        }
    }

    /**
     * Reuses the current model when one exists and overwrites every field parsed here, so model
     * fields not listed keep their earlier values. Missing JSON keys fall back to the defaults
     * given, such as 0 for ids and "None" for status.
     */
    protected void parseCheckoutOrder(JSONObject obj) {
        if (mCheckOutOrder == null)
            mCheckOutOrder = new CheckoutOrderModel();

        mCheckOutOrder.io_id = StringUtil.getLongValue(obj, "io_id", 0);
        mCheckOutOrder.o_id = StringUtil.getLongValue(obj, "o_id", 0);
        mCheckOutOrder.lc_id = StringUtil.getString(obj, "lc_id", "");
        mCheckOutOrder.l_id = StringUtil.getString(obj, "l_id", "");
        mCheckOutOrder.lc_name = StringUtil.getString(obj, "lc_name", "");
        mCheckOutOrder.bin_id = StringUtil.getLongValue(obj, "bin_id", 0);
        mCheckOutOrder.WaveRemark = StringUtil.getString(obj, "WaveRemark", "");
        mCheckOutOrder.PrintExpress = StringUtil.getBooleanValue(obj, "PrintExpress", false);
        mCheckOutOrder.is_checkout = StringUtil.getBooleanValue(obj, "is_checkout", false);
        mCheckOutOrder.status = StringUtil.getString(obj, "status", "None");
        mCheckOutOrder.Picker = StringUtil.getString(obj, "Picker", "");

        mCheckOutOrder.qty = StringUtil.getIntValue(obj, "qty", 0);
        mCheckOutOrder.Skusns=StringUtil.getJSONObject(obj, "Skusns", null);

        // Combo definitions from "SrcSkuItems" are added first as parent rows keyed by combo SKU
        // id, with srcInfoModels set and no quantity. Regular "Items" follow. Parents are matched
        // by findItem and spread onto child lines whose combine_sku_id equals their sku_id.
        List<CheckoutOrderItemModel> items = new ArrayList<CheckoutOrderItemModel>();
        if (obj != null && obj.containsKey("SrcSkuItems")) {
            if (!StringUtil.isEmpty(obj.getString("SrcSkuItems"))) {
                Map<String, List<SrcInfoModel>> srcInfoMap = JSON.parseObject(obj.getString("SrcSkuItems"),
                        new TypeReference<Map<String, List<SrcInfoModel>>>() {
                        });
                for (Map.Entry<String, List<SrcInfoModel>> entry : srcInfoMap.entrySet()) {
                    CheckoutOrderItemModel itemModel = new CheckoutOrderItemModel();
                    itemModel.sku_id = entry.getKey();
                    itemModel.srcInfoModels = entry.getValue();

                    items.add(itemModel);
                }
            }

        }
        if (obj != null && obj.containsKey("Items")) {
            JSONArray arrays = obj.getJSONArray("Items");
            if (arrays != null)
                for (int i = 0; i < arrays.size(); i++) {
                    JSONObject itemObj = arrays.getJSONObject(i);
                    CheckoutOrderItemModel itemModel = new CheckoutOrderItemModel();
                    itemModel.is_gift = StringUtil.getBooleanValue(itemObj, "is_gift", false);
                    itemModel.sku_id = StringUtil.getString(itemObj, "sku_id", "");
                    itemModel.qty = StringUtil.getIntValue(itemObj, "qty", 0);
                    itemModel.checked_qty = StringUtil.getIntValue(itemObj, "checked_qty", 0);
                    itemModel.num_sku_id = StringUtil.getString(itemObj, "num_sku_id", "");
                    itemModel.sku_code = StringUtil.getString(itemObj, "sku_code", "");
                    itemModel.name = StringUtil.getString(itemObj, "name", "");
                    itemModel.properties_value = StringUtil.getString(itemObj, "properties_value", "");
                    itemModel.combine_sku_id = StringUtil.getString(itemObj, "combine_sku_id", "");
                    itemModel.producedDates = StringUtil.getString(itemObj, "producedDates", "");
                    itemModel.batchIds = StringUtil.getString(itemObj, "batchIds", "");
                    itemModel.batchIdAndProducedDates = StringUtil.getString(itemObj, "batchIdAndProducedDates", "");
                    itemModel.limitBatchProduced = StringUtil.getBooleanValue(itemObj, "limitBatchProduced", false);
                    itemModel.IsSeriesNumber = StringUtil.getBooleanValue(itemObj, "IsSeriesNumber", false);
                    // An absent other_skuids becomes an empty array, so the later contains(...)
                    // calls in findItem, findItemSn and the serial checks need no null test.
                    itemModel.other_skuids = itemObj.getJSONArray("other_skuids");
                    if (itemModel.other_skuids == null) {
                        itemModel.other_skuids = new JSONArray();
                    }
                    items.add(itemModel);
                }
        }
        mCheckOutOrder.Items = items;
    }

    protected void showSeedBin(long binId) {
        // Only bin ids from 0 to 9999 are shown; any other id, such as a negative one, leaves the
        // text empty.
        if (binId >= 0 && binId < 10000 && mCheckOutOrder != null) {
            binShowText.setText("播种柜号:" + calcSeedBin(binId));
        } else {
            binShowText.setText("");
        }
    }

    /**
     * Converts a zero-based bin index into a one-based label using _LayerCount, with 0 treated as
     * 1. With one layer, binId 9 gives "10". With 4 layers, binId 9 gives x = 9 / 4 + 1 = 3 and y
     * = 9 % 4 + 1 = 2, so "3-2".
     */
    protected String calcSeedBin(long binId) {
        int layerCount = _LayerCount;
        if (layerCount == 0)
            layerCount = 1;

        if (layerCount == 1) {
            return String.valueOf(binId + 1);
        } else {
            long x = binId / layerCount + 1;
            long y = binId % layerCount + 1;

            return String.valueOf(x) + "-" + String.valueOf(y);
        }
    }

    /**
     * Only non-gift lines without item_type add to the "checked / total" text, so packaging and
     * gifts do not change it, but left_qty is recomputed on every non-combo line. Lines with qty 3
     * checked 1, qty 2 checked 2 and a gift give "3 / 5".
     */
    protected void showQtyInfo() {
        if (mCheckOutOrder != null) {
            int qty = 0;
            int checkedQty = 0;
            if (mCheckOutOrder.Items != null) {
                for (CheckoutOrderItemModel model : mCheckOutOrder.Items) {
                    if (model.srcInfoModels != null && model.srcInfoModels.size() > 0) {
                        continue;
                    }
                    if (!model.is_gift && StringUtil.isEmpty(model.item_type)) {
                        qty += model.qty;
                        checkedQty += model.checked_qty;
                        model.left_qty = model.qty - model.checked_qty;
                    }else{
                        model.left_qty = model.qty - model.checked_qty;

                    }
                }
            }
            if (checkedText != null)
                checkedText.setText(String.valueOf(checkedQty) + " / " + String.valueOf(qty));
        }
    }

    /**
     * Joins gift lines as "sku*qty", separated by commas after the gift label, and adds the
     * checked marker when left_qty is 0. When no gift exists, the no-gift label is shown instead.
     */
    protected void showGift() {
        if (mCheckOutOrder != null && mCheckOutOrder.Items != null) {
            String gifts = "";
            for (CheckoutOrderItemModel model : mCheckOutOrder.Items) {
                if (model.srcInfoModels != null && model.srcInfoModels.size() > 0) {
                    continue;
                }
                if (model.is_gift) {
                    if (StringUtil.isEmpty(gifts))
                        gifts += "赠品:";
                    else
                        gifts += ",";

                    if (model.left_qty == 0)
                        gifts += model.sku_id + "*" + String.valueOf(model.qty) + " 已验货";
                    else
                        gifts += model.sku_id + "*" + String.valueOf(model.qty);
                }
            }

            if (StringUtil.isEmpty(gifts))
                gifts = "赠品：（无）";
            giftListText.setText(gifts);
        }
    }

    /**
     * Central handler for a submitted scan. It normalizes the code, may run a product-batch
     * pre-lookup, then treats the text as a command code, as the first scan that loads an order,
     * or as an item unit matched through findItem, findItemSn or getSn.
     */
    protected void skuIdKeypress() {
        String skuId;
        // With OneToMoreSkuPick on, the editor listener has already captured OnceSkuIdBySub and
        // done the prefix split, so only the formatting below runs here.
        if (!_WMSSetting.OneToMoreSkuPick) {
            if(needCheckSmallPack&&!isScanSn) {
                OnceSkuIdBySub = skuEdit.getText().toString();
            }
            skuId=Utility.formatSkuEx(skuEdit);
            if(OnceSkuIdBySub.equalsIgnoreCase(skuId)&&needCheckSmallPack){
                OnceSkuIdBySub="";
            }
        }
        if (_WMSSetting.PrefixCode && !isSplite) {
            Map<String, String> mapId = Utility.formatSkuExWithPerfix(skuEdit);
            if(mapId.get("perFix").length()>0){
                mSupplierCode = mapId.get("perFix");
            }
            skuId = mapId.get("sku");
            skuEdit.setText(mapId.get("sku"));
            isSplite = true;
        } else {
            skuId = Utility.formatSkuEx(skuEdit);
            isSplite=false;
        }
        // The first pass resolves the scan through getSkuInfo unless it is a command code or
        // serial mode is on. The reply stores a positive SubPackQty, sets needCheckSmallPack
        // false, puts the resolved SkuId in the field and re-enters this method for the real
        // count.
        if (_WMSSetting.ProducedBatchSkuPack && needCheckSmallPack && !isSpecialCode(skuId) && !_SkuSnActivated) {
            setFocus(skuEdit,false);
            CommonRequest.getSkuInfo(skuId, ErpCheckout2Activity.this, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    AjaxInfo res = (AjaxInfo) msg.obj;
                    if (res.IsSuccess) {
                        SkuInfo skuInfo = (SkuInfo) res.Obj;
                        if (skuInfo.SubPackQty > 0) {
                            SubPackQty = skuInfo.SubPackQty;
                        }
                        needCheckSmallPack=false;
                        skuInfo.ScanSkuId = skuInfo.SkuId;
                        skuEdit.setText(skuInfo.ScanSkuId);
                        skuIdKeypress();
                    } else {
                        DialogJst.showError(mBaseActivity, res.ErrorMsg, 3);
                        setFocusAndSetText(skuEdit, "");
                    }
                }
            });
        } else {
            // Re-armed at once, so the next scan gets its own pre-lookup even if this one fails
            // below.
            needCheckSmallPack = true;
            if (!StringUtil.isEmpty(skuId)) {
                if (!checkSkuId(skuId))
                    return;
                scanedCheckoutText.setText(skuId);
                // __PRINT__ prints for the loaded order only when scanEms is not "true"; with
                // scanEms on, the code falls through the other checks and is handled like an
                // ordinary SKU scan.
                if (skuId.equals("__PRINT__") && !isScanEmsStr.equals("true")) {
                    if (mCheckOutOrder == null) {
                        showToast("请先扫描验货信息");
                        return;
                    }
                    List<String> io_ids = new ArrayList<String>();
                    io_ids.add(String.valueOf(mCheckOutOrder.io_id));

                    printExpress(io_ids);
                } else if (skuId.equals("__LOAD__")) {
                    loadHang();
                } else if (skuId.equals("__GIVEUP__")) {
                    giveUpCheckout();
                } else if (skuId.equals("__HANG__")) {
                    hangCheckout();
                } else if (skuId.equals("__CHECK_OUT__") && _IsPos) {
                    return;
                } else if (skuId.equals("__X_CONFIRM__")) {
                    // __X_CONFIRM__ submits the order with the third Checkout argument set to
                    // true, even when lines are still open.
                    checkOut(true);
                } else if (skuId.equals("__CHECK_COMPLETE__")) {
                    finishCheckOut();
                } else {
                    // With no order loaded, the first SKU-like scan in serial or order-code mode
                    // loads the order; the load handler then replays the same code through this
                    // method to count it.
                    if (_SkuSnActivated && !StringUtil.isEmpty(skuId) && mCheckOutOrder == null) {
                        loadOrderBySkusn(skuId);
                        return;
                    }
                    if (_OrderCode && !StringUtil.isEmpty(skuId) && mCheckOutOrder == null) {
                        loadOrderByOrderCode(skuId);
                        return;
                    }
                    // The finished-order placeholder that showFinish writes into skuEdit is
                    // ignored if it is submitted.
                    if (!StringUtil.isEmpty(skuId) && !skuId.equals("--验货完成--")) {
                        CheckoutOrderItemModel itemModel = findItem(skuId);
                        if (itemModel == null) {
                            // When serials are fetched per SKU, findSeedSkuId maps the scan
                            // through the order's Skusns. An unchanged result means no mapping
                            // exists, and getSn asks the server instead.
                            if (_WMSSetting.GetSeriesNumberSku) { //需要获取序列号
                                String newSkuId = findSeedSkuId(skuId);
                                if(skuId.equals(newSkuId)) {
                                    getSn(skuId);
                                    return;
                                }
                                itemModel =findItemSn(newSkuId);
                            }else if (_WMSSetting.CheckQty && !isByEach) {
                                setFocusAndSetText(qtyEdit, "");
                            } else {
                                // In no-order mode an unknown code is looked up on the server and
                                // added as a new line with quantity 1.
                                if(noOrderCheck()){
                                    findAndBuildNoOrderItem(skuId, 1);
                                    return;
                                }
                            }
                        }
                        // After every lookup failed: if serial control is enabled together with
                        // GetSeriesNumberSku, a serial is required. Otherwise the global
                        // WmsCheckoutByPack setting decides between rejecting the code and
                        // treating the field text as a whole pack through checkOutByPack.
                        if (itemModel == null) {
                            WMSSettingModel wmsSettingModel = WmsConfig.getInstance().getConfig();
                            if(_WMSSetting.GetSNIssueControl!=0&&_WMSSetting.GetSeriesNumberSku){
                                setErrorInfo("必须扫描唯一码（序列号）");
                                setFocusAndSetText(skuEdit, "");

                            }else if (!wmsSettingModel.WmsCheckoutByPack) {
                                setErrorInfo("订单不需要该商品[" + skuId + "]或者已经完成验货");
                                setFocusAndSetText(skuEdit, "");
                            } else {
                                checkOutByPack();
                            }
                            return;
                        }

                        // A pending supplier prefix is attached to the matched line once and then
                        // cleared. buildSkusnData later counts these as PreCodes.
                        if(mSupplierCode.length()>0){//比对供应商后录入商家编码
                            if (itemModel.perCodes == null) {
                                itemModel.perCodes = new ArrayList<String>();
                            }
                            itemModel.perCodes.add(mSupplierCode);
                            mSupplierCode = "";
                            isSplite = false;
                        }
                        // A serial already held by any line is rejected. The scan is stored as a
                        // serial only when it is not the plain sku_id, sku_code or an alternate
                        // id; the alternate check upper-cases the scan, so it matches only
                        // uppercase entries in other_skuids.
                        if (_WMSSetting.SkuSnActivated) {
                            if (verifySkuSn(skuId)) {
                                if(!skuId.equalsIgnoreCase(itemModel.sku_id)&&!skuId.equalsIgnoreCase(itemModel.sku_code)
                                        &&!itemModel.other_skuids.contains(skuId.toUpperCase())){
                                    if (itemModel.sku_sn == null)
                                        itemModel.sku_sn = new ArrayList<String>();
                                    itemModel.sku_sn.add(skuId);
                                }
                                checkout(itemModel, 1);
                            } else {
                                setErrorInfo("该唯一码已扫描");
                                setFocusAndSetText(skuEdit, "");
                                return;
                            }
                        } else if (_WMSSetting.CheckQty) {
                            if (itemModel.left_qty == 1) {
                                checkout(itemModel, 1);
                            } else {
                                if (leftQtyText != null)
                                    leftQtyText.setText(String.valueOf(itemModel.left_qty));
                                //不允许录入数量验货，直接累加数量
                                if(isByEach){
                                    checkout(itemModel, 1);
                                }else {
                                    setFocusAndSetText(qtyEdit, "");
                                }
                            }
                        } else {
                            checkout(itemModel, 1);

                        }
                    }
                }
            } else {
                showToast("请扫描商品");
            }
        }
    }
    /**
     * Command codes are compared ignoring case here, so the pre-lookup is skipped for any casing.
     * The dispatch in skuIdKeypress compares them with equals, which is case-sensitive.
     */
    private boolean isSpecialCode(String skuId){
        return skuId.equalsIgnoreCase("__PRINT__")
                || skuId.equalsIgnoreCase("__LOAD__")
                || skuId.equalsIgnoreCase("__GIVEUP__")
                || skuId.equalsIgnoreCase("__HANG__")
                || skuId.equalsIgnoreCase("__CHECK_OUT__")
                || skuId.equalsIgnoreCase("__X_CONFIRM__")
                || skuId.equalsIgnoreCase("__CHECK_COMPLETE__");
    }

    /**
     * Used by numEnter, where the SKU was not resolved beforehand. In no-order mode an unknown SKU
     * is fetched and built with the typed quantity instead of being rejected.
     */
    private void checkout(String skuId, int qty) {

        CheckoutOrderItemModel itemModel = findItem(skuId);
        if (itemModel == null && noOrderCheck()) {
            findAndBuildNoOrderItem(skuId, qty);
            return;
        }

        if (itemModel == null) {
            setErrorInfo("订单不需要该商品[" + skuId + "]或者已经完成验货");
            setFocusAndSetText(skuEdit, "");
            return;
        }

        checkout(itemModel, qty);
    }

    /**
     * Validates a count before applying it. The scanned amount is first multiplied by SubPackQty,
     * so with SubPackQty 6 a single scan counts as 6 units.
     */
    private void checkout(CheckoutOrderItemModel itemModel, int qty) {
        if (SubPackQty > 0) {
            qty = qty * SubPackQty;
        }
        // For a combo parent, each child line must have room for component qty × scanned qty; a
        // component of 2 scanned 3 times needs child left_qty ≥ 6. SubPackQty is zeroed before any
        // retry, so a per-each retry with 1 counts one combo and is not multiplied again.
        if (itemModel.srcInfoModels != null && itemModel.srcInfoModels.size() > 0) {
            for (CheckoutOrderItemModel item : mCheckOutOrder.Items) {
                if (itemModel.sku_id.equalsIgnoreCase(item.combine_sku_id)) {
                    for (SrcInfoModel srcInfoModel : itemModel.srcInfoModels) {
                        if (srcInfoModel.src_sku_id.equals(item.sku_id) && srcInfoModel.qty * qty > item.left_qty) {
                            setErrorInfo("子商品【" + item.name + "】验货数量大于订单的商品数");
                            SubPackQty=0;
                            // The isByEach && qty <= 1 guard stops endless recursion: a single
                            // combo that still does not fit returns to the SKU field instead of
                            // retrying with 1.
                            if (!_SkuSnActivated && _WMSSetting.CheckQty && !(isByEach && qty <= 1)) {//判断是否开启录入数量
                                if(isByEach){
                                    checkout(itemModel, 1);
                                }else {
                                    setFocusAndSetText(qtyEdit, "");
                                }
                            } else {
                                setFocusAndSetText(skuEdit, "");
                            }
                            return;
                        }
                    }
                }
            }
        }
        // A single unit passes this check even when left_qty is 0; findItem already skips
        // exhausted lines unless _IsPos. A larger amount such as 4 against 3 remaining is
        // rejected, and per-each mode counts one unit instead.
        if (qty > 1 && qty > itemModel.left_qty) {
            setErrorInfo("该商品验货数量大于订单的商品数");
            SubPackQty=0;
            if (!_SkuSnActivated && _WMSSetting.CheckQty) {//判断是否开启录入数量
                if(isByEach){
                    checkout(itemModel, 1);
                }else {
                    setFocusAndSetText(qtyEdit, "");
                }
            } else {
                setFocusAndSetText(skuEdit, "");
            }
            return;
        }
        renderItem(itemModel, qty);
    }

    /**
     * Sends the scanned code and the negated io_id to "LoadNoOrderSkuInfo". The returned line is
     * appended to Items with server-supplied quantities, then counted with the requested amount.
     * Focus goes back to the SKU field whether or not the lookup succeeded.
     */
    private void findAndBuildNoOrderItem(final String skuId, final int qty) {
        List<Object> datas = new ArrayList<Object>();
        datas.add(skuId);
        datas.add(0 - mCheckOutOrder.io_id);
        try {
            post("/app/wms/outcheck/CheckoutWave.aspx#isAllowReturnValue=true", "LoadNoOrderSkuInfo", datas, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        AjaxInfo res = (AjaxInfo) msg.obj;
                        if (res.IsSuccess) {
                            JSONObject info = (JSONObject) res.Obj;

                            CheckoutOrderItemModel model = new CheckoutOrderItemModel();
                            model.qty = StringUtil.getIntValue(info, "qty", 0);
                            model.checked_qty = StringUtil.getIntValue(info, "checked_qty", 0);
                            model.left_qty = StringUtil.getIntValue(info, "left_qty", 0);
                            model.is_gift = StringUtil.getBooleanValue(info, "is_gift", false);
                            model.sku_id = StringUtil.getString(info, "sku_id", skuId);
                            mCheckOutOrder.Items.add(model);

                            renderItem(model, qty);
                        }
                        setFocus(skuEdit);
                    } catch (Exception e) {
                        setErrorInfo(e.getMessage());
                    }

                }
            });
        } catch (Exception ex) {
            setErrorInfo(ex.getMessage());
            setFocusAndSetText(skuEdit, "");
        }

    }

    /**
     * Applies a validated count. A combo parent adds component qty × qty to each child line it
     * covers; any other line changes only itself. It then updates OnceSkus tracking, the
     * remaining-quantity text, and either submits the finished order or asks for the next scan.
     */
    protected void renderItem(CheckoutOrderItemModel itemModel, int qty) {
        if (itemModel.srcInfoModels != null && itemModel.srcInfoModels.size() > 0) {
            for (CheckoutOrderItemModel item : mCheckOutOrder.Items) {
                if (itemModel.sku_id.equalsIgnoreCase(item.combine_sku_id)) {
                    for (SrcInfoModel srcInfoModel : itemModel.srcInfoModels) {
                        if (srcInfoModel.src_sku_id.equals(item.sku_id)) {
                            item.checked_qty += (srcInfoModel.qty * qty);
                            item.left_qty -= (srcInfoModel.qty * qty);
                        }
                    }
                }
            }
        } else {
            itemModel.checked_qty += qty;
            itemModel.left_qty -= qty;
        }

        // The log grows by one entry per tracked scan. For a raw code already logged, the latest
        // entry found from the end gives the running total. The line's OnceSkus JSON is rebuilt
        // from every entry for this SKU; later entries overwrite earlier ones under the same key,
        // so raw code X scanned twice for SKU S gives {X: 2}.
        if(!StringUtil.isEmpty(OnceSkuIdBySub)&&qty>0) {
            List<OnceSkusModel> OnceSkusList = new ArrayList<>();
            if(mOnceSkusList.size()>0){
                boolean flag=false;
                for (int i = mOnceSkusList.size() - 1; i >= 0; i--) {
                    if(mOnceSkusList.get(i).onceSkuId.equalsIgnoreCase(OnceSkuIdBySub)){
                        flag=true;
                        OnceSkusModel mOnceModel=new OnceSkusModel();
                        mOnceModel.onceSkuId=OnceSkuIdBySub;
                        mOnceModel.qty=mOnceSkusList.get(i).qty+qty;
                        mOnceModel.skuId=itemModel.sku_id;
                        mOnceSkusList.add(mOnceModel);
                        break;
                    }
                }
                if(!flag){
                    OnceSkusModel mOnceModel=new OnceSkusModel();
                    mOnceModel.onceSkuId=OnceSkuIdBySub;
                    mOnceModel.qty=qty;
                    mOnceModel.skuId=itemModel.sku_id;
                    mOnceSkusList.add(mOnceModel);
                }

                for (int j=0;j< mOnceSkusList.size();j++) {
                    if(mOnceSkusList.get(j).skuId.equalsIgnoreCase(itemModel.sku_id)) {
                        OnceSkusList.add(mOnceSkusList.get(j));
                    }
                }

                JSONObject OnceSkus = new JSONObject();
                for (int m = 0; m < OnceSkusList.size(); m++) {
                    OnceSkus.put(OnceSkusList.get(m).onceSkuId, OnceSkusList.get(m).qty);
                }
                itemModel.OnceSkus = OnceSkus;

            }else{
                OnceSkusModel mOnceModel=new OnceSkusModel();
                mOnceModel.onceSkuId=OnceSkuIdBySub;
                mOnceModel.qty=qty;
                mOnceModel.skuId=itemModel.sku_id;
                mOnceSkusList.add(mOnceModel);
                OnceSkusList.add(mOnceModel);
                JSONObject OnceSkus = new JSONObject();
                for (int n = 0; n < OnceSkusList.size(); n++) {
                    OnceSkus.put(OnceSkusList.get(n).onceSkuId, OnceSkusList.get(n).qty);
                }
                itemModel.OnceSkus = OnceSkus;
            }

        }
        leftQtyText.setText(String.valueOf(itemModel.left_qty));

        // When every required line is done, the order is posted with xConfirm false. Otherwise
        // totals and gifts are refreshed and the per-scan state, isScanSn and SubPackQty, is
        // reset.
        if (checkFinish()) {
            checkOut(false);
        } else {
            playEnd();
            showQtyInfo();
            showGift();
            setFocusAndSetText(skuEdit, "");
            showToast("请继续扫描下一件!");
            isScanSn = false;
            SubPackQty = 0;
        }

    }

    /**
     * Posts io_id, the per-line JSON from buildSkusnData and the xConfirm flag to "Checkout".
     * Focus is disabled during the request so scans cannot reach a half-submitted order. With no
     * order loaded the call does nothing.
     */
    private void checkOut(boolean xConfirm) {
        if (mCheckOutOrder == null)
            return;
        setFocus(skuEdit, false);

        List<Object> datas = new ArrayList<Object>();
        datas.add(mCheckOutOrder.io_id);
        datas.add(buildSkusnData().toJSONString());
        datas.add(xConfirm);
        try {
            postString("/app/wms/outcheck/CheckoutWave.aspx#isAllowReturnValue=true", "Checkout", datas, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        SubPackQty=0;
                        AjaxInfo res = (AjaxInfo) msg.obj;
                        if (res.IsSuccess) {
                            playEnd();
                            // Labels print unless scanEms is "true": always outside lid-scan mode,
                            // and in lid-scan mode only when the order's PrintExpress flag is set.
                            if ((!isCheckout2ScanLid || mCheckOutOrder.PrintExpress) && !isScanEmsStr.equals("true")) {
                                long ioId = mCheckOutOrder.io_id;
                                List<String> io_ids = new ArrayList<String>();
                                io_ids.add(String.valueOf(ioId));
                                printExpress(io_ids);
                            }

                            showQtyInfo();
                            showGift();

                            mNumber++;

                            // showFinish writes placeholder texts first; the delayed reset then
                            // clears them and the order, so the screen is ready for the next order
                            // about 100 ms later.
                            showFinish();
                            asyncInitCheckout();
                        }else{
                            setFocusAndSetText(skuEdit, "");
                        }
                    } catch (Exception e) {
                        setErrorInfo(e.getMessage());

                    }
                }
            });
        } catch (Exception e) {
            setErrorInfo(e.getMessage());
        }
    }

    /**
     * Submits the whole order as one pack. The current skuEdit text is sent as PackId with empty
     * PackageMaterials and XConfirm false. Success follows the same print, count and reset path as
     * checkOut.
     */
    private void checkOutByPack() {
        List<Object> datas = new ArrayList<Object>();

        JSONObject object = new JSONObject();
        object.put("IOId", mCheckOutOrder.io_id);
        object.put("PackId", skuEdit.getText().toString());
        object.put("PackageMaterials", "");
        object.put("XConfirm", false);
        datas.add(object.toJSONString());
        JustRequestUtil.post(this, "/app/wms/outcheck/CheckoutWave.aspx#isAllowReturnValue=true", "CheckoutByPack", datas, new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String tip) {
                playEnd();
                if ((!isCheckout2ScanLid || mCheckOutOrder.PrintExpress) && !isScanEmsStr.equals("true")) {
                    long ioId = mCheckOutOrder.io_id;
                    List<String> io_ids = new ArrayList<String>();
                    io_ids.add(String.valueOf(ioId));
                    printExpress(io_ids);
                }

                showQtyInfo();
                showGift();

                mNumber++;

                showFinish();
                asyncInitCheckout();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                setErrorInfo(msg);
                setFocusAndSetText(skuEdit, "");
            }
        });
    }

    /**
     * The order counts as finished when every non-combo line has left_qty ≤ 0, optional gifts
     * excepted. An empty Items list is therefore finished, while a null list is not.
     */
    private boolean checkFinish() {
        if (mCheckOutOrder.Items == null) {
            return false;
        }

        for (CheckoutOrderItemModel model : mCheckOutOrder.Items) {
            if (model.srcInfoModels != null && model.srcInfoModels.size() > 0) {
                continue;
            }
            if (_WMSSetting.GifeCheckout && !isMustCheckGift) {
                if (model.is_gift) {
                    continue;
                }
            }
            if (model.left_qty > 0)
                return false;
        }
        return true;
    }

    /**
     * Fills both inputs with the finished placeholder and updates the counter. The next input is
     * the package field when scanEms is off and package input is enabled, otherwise the lid field.
     */
    protected void showFinish() {
        skuEdit.setText("--验货完成--");
        lidEdit.setText("--验货完成--");
        numberText.setText(mNumber + "");
        setFocus(qtyEdit, false);
        setFocus(skuEdit, false);
        mOnceSkusList.clear();
        if(!isScanEms&&mSp.getJustSetting("INPUT_PACKAGE_SKUID").equals("true")){
            setFocusAndSetText(et_package_sku, "");
        }else{
            setFocusAndSetText(lidEdit, "");
        }

        statusText.setText("");
        if(mSp.getJustSetting("INPUT_PACKAGE_SKUID").equals("true")){
            et_package_sku.setText("");
        }
        WaveSound.getInstance().playCheckoutFinish(mBaseContext);
    }

    /**
     * new Handler() binds to the calling thread's Looper, here the one running the reply handler,
     * so the reset and keyboard hiding run on that thread after the 100 ms delay.
     */
    private void asyncInitCheckout() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideInputSoft(qtyEdit);
                hideInputSoft(skuEdit);
                initCheckout();
            }
        }, 100);
    }

    /**
     * Payload for "HangCheckout": each non-combo line with quantities, name, properties, price and
     * serials joined by commas. setLength drops the trailing comma, so ["a","b"] becomes "a,b".
     */
    protected JSONArray buildCheckedData() {
        JSONArray items = new JSONArray();
        for (CheckoutOrderItemModel model : mCheckOutOrder.Items) {
            if (model.srcInfoModels != null && model.srcInfoModels.size() > 0) {
                continue;
            }
            JSONObject obj = new JSONObject();
            obj.put("sku_id", model.sku_id);
            obj.put("qty", model.qty);
            obj.put("checked_qty", model.checked_qty);
            obj.put("name", model.name);
            obj.put("properties_value", model.properties_value);
            StringBuilder sku_sns = new StringBuilder();

            if (model.sku_sn != null && model.sku_sn.size() > 0) {
                for (String sn : model.sku_sn) {
                    sku_sns.append(sn + ",");
                }
                sku_sns.setLength(sku_sns.length() - 1);
            }

            obj.put("sku_sn", sku_sns);
            obj.put("price", model.price);

            items.add(obj);
        }
        return items;
    }

    /**
     * The complete command marks every non-combo line, gifts and packaging included, as fully
     * checked before submitting, so checkFinish plays no part in this path.
     */
    private void finishCheckOut() {
        for (CheckoutOrderItemModel model : mCheckOutOrder.Items) {
            if (model.srcInfoModels != null && model.srcInfoModels.size() > 0) {
                continue;
            }
            model.checked_qty = model.qty;
            model.left_qty = 0;
        }
        checkOut(false);
    }

    /**
     * Payload for "Checkout". Each non-combo line sends its serials joined by commas, its
     * quantities, its price as text and its OnceSkus map. Any non-empty item_type is sent as the
     * packaging label, and per-prefix scan counts go in PreCodes.
     */
    protected JSONArray buildSkusnData() {
        JSONArray items = new JSONArray();
        for (CheckoutOrderItemModel model : mCheckOutOrder.Items) {
            if (model.srcInfoModels != null && model.srcInfoModels.size() > 0) {
                continue;
            }
            JSONObject obj = new JSONObject();
            obj.put("sku_id", model.sku_id);

            if (model.sku_sn != null && model.sku_sn.size() > 0) {

                obj.put("sku_sn", StringUtil.listToString(model.sku_sn, ","));

            } else {
                obj.put("sku_sn", "");
            }
            obj.put("checked_qty", model.checked_qty);
            obj.put("qty", model.qty);
            obj.put("price", model.price + "");
            obj.put("OnceSkus", model.OnceSkus);
            if (!StringUtil.isEmpty(model.item_type)) {
                obj.put("item_type", "包材");
            }
            // perCodes ["A", "A", "B"] become {"A": 2, "B": 1}.
            if (model.perCodes != null && model.perCodes.size() > 0) {
                // 按前缀码统计扫描次数
                Map<String, Integer> cotains = new HashMap<>();
                for (String renameCode : model.perCodes) {
                    if (cotains.containsKey(renameCode)) {
                        cotains.put(renameCode, cotains.get(renameCode) + 1);
                    } else {
                        cotains.put(renameCode, 1);
                    }
                }
                obj.put("PreCodes", JSONObject.parseObject(JSON.toJSONString(cotains)));
            }

            items.add(obj);
        }
        return items;
    }

    /**
     * Returns false when any non-combo line already holds this exact serial; List.contains
     * compares with equals, so case matters.
     */
    protected boolean verifySkuSn(String skuSn) {
        for (CheckoutOrderItemModel model : mCheckOutOrder.Items) {
            if (model.srcInfoModels != null && model.srcInfoModels.size() > 0) {
                continue;
            }
            if (model.sku_sn != null && model.sku_sn.contains(skuSn)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Loads the order that owns the scanned serial. Afterwards a pending package code is applied,
     * and the serial is replayed through skuIdKeypress with isScanSn set, so the scan that loaded
     * the order also counts as its first unit.
     */
    protected void loadOrderBySkusn(final String skuId) {
        List<Object> datas = new ArrayList<Object>();
        datas.add(skuId);
        try {
            post("/app/wms/outcheck/CheckoutWave.aspx#isAllowReturnValue=true", "LoadOrderBySkusn", datas, new Handler() {
                @Override
                public void handleMessage(android.os.Message msg) {
                    try {
                        AjaxInfo res = (AjaxInfo) msg.obj;
                        if (res.IsSuccess) {
                            if (res.Obj == null) {
                                setErrorInfo("805接口返回参数错误,请重新扫描或检查网络");
                            } else {
                                JSONObject obj = (JSONObject) res.Obj;
                                parseCheckoutOrder(obj);
                                lidEdit.setText(mCheckOutOrder.l_id);
                                renderOrder();
                                if(!StringUtil.isEmpty(et_package_sku.getText().toString())){
                                    getSkuInfo(et_package_sku.getText().toString());
                                }
                                isScanSn = true;
                                skuEdit.setText(skuId);
                                skuIdKeypress();
                            }
                        } else {
                            setFocusAndSetText(skuEdit, "");
                        }
                    } catch (Exception e) {
                        setErrorInfo(e.getMessage());

                    }
                }
            });
        } catch (Exception e) {
            setErrorInfo(e.getMessage());
            setFocusAndSetText(skuEdit, "");
        }
    }
    //以扫描的内部或外部订单号获取订单
    protected void loadOrderByOrderCode(final String skuId) {
        // Same flow as loadOrderBySkusn with the "LoadOrderByOrderCode" action, except isScanSn is
        // left unchanged, so the replayed code may still be recorded as OnceSkuIdBySub.
        List<Object> datas = new ArrayList<Object>();
        datas.add(skuId);
        try {
            post("/app/wms/outcheck/CheckoutWave.aspx#isAllowReturnValue=true", "LoadOrderByOrderCode", datas, new Handler() {
                @Override
                public void handleMessage(android.os.Message msg) {
                    try {
                        AjaxInfo res = (AjaxInfo) msg.obj;
                        if (res.IsSuccess) {
                            if (res.Obj == null) {
                                setErrorInfo("844接口返回参数错误,请重新扫描或检测网络");
                            } else {
                                JSONObject obj = (JSONObject) res.Obj;
                                parseCheckoutOrder(obj);
                                lidEdit.setText(mCheckOutOrder.l_id);
                                renderOrder();
                                if(!StringUtil.isEmpty(et_package_sku.getText().toString())){
                                    getSkuInfo(et_package_sku.getText().toString());
                                }
                                skuEdit.setText(skuId);
                                skuIdKeypress();
                            }
                        } else {
                            setFocusAndSetText(skuEdit, "");
                        }
                    } catch (Exception e) {
                        setErrorInfo(e.getMessage());

                    }
                }
            });
        } catch (Exception e) {
            setErrorInfo(e.getMessage());
            setFocusAndSetText(skuEdit, "");
        }
    }

    /**
     * Resolves a scan to an open order line. In order-code mode the code must be unused and is
     * translated through OrderCodes. Otherwise a code that passes isSKUSN is kept in mSkuSn and
     * reduced to a SKU by calcScanSkuId. A null result means no open line matched.
     */
    protected CheckoutOrderItemModel findItem(String skuOrderCode) {
        mSkuSn = null;
        mSkuOrderCode = null;

        if (_OrderCode) {//订单标签条码模式
            if (scanedOrderCode(skuOrderCode)) {//该单号已经扫描
                setErrorInfo("该订单码已扫描");
                return null;
            }

            mSkuOrderCode = skuOrderCode;

            skuOrderCode = calcOrderCode(skuOrderCode);
            if (StringUtil.isEmpty(skuOrderCode)) {
                setErrorInfo("错误的该订单码");
                return null;
            }
        } else {//单商品标签
            if (isSKUSN(skuOrderCode, null)) {
                mSkuSn = skuOrderCode;
                skuOrderCode = calcScanSkuId(skuOrderCode);
            }
        }

        if (mCheckOutOrder != null) {
            if (!StringUtil.isEmpty(mSkuOrderCode))
                mCheckOutOrder.OrderCodes.put(mSkuOrderCode, null);//加入单号
            if (mCheckOutOrder.Items == null) {
                return null;
            }
            // Combo parents match only by exact sku_id and before the left_qty filter. Exhausted
            // lines are skipped unless _IsPos. A line matches by sku_id, sku_code, an uppercase
            // alternate id, or num_sku_id plus exactly NumSkuSNLength more characters; with
            // num_sku_id "123" and length 4, "1234567" matches.
            for (CheckoutOrderItemModel model : mCheckOutOrder.Items) {
                if (_WMSSetting.GetSNIssueControl == 0&&model.sku_id.equalsIgnoreCase(skuOrderCode) && model.srcInfoModels != null && model.srcInfoModels.size() > 0) {
                    return model;
                }
                if (model.left_qty <= 0&&!_IsPos ) {
                    continue;
                }
                // Three cases: serial lines when serial control is 0; lines not handled by per-SKU
                // serial fetching; and, with serial control on, serial lines matched only by the
                // num_sku_id pattern.
                if ((_WMSSetting.GetSNIssueControl == 0 && model.IsSeriesNumber
                        && (skuOrderCode.equalsIgnoreCase(model.sku_id)||skuOrderCode.equalsIgnoreCase(model.sku_code)||model.other_skuids.contains(skuOrderCode.toUpperCase())||(!StringUtil.isEmpty(model.num_sku_id)&&skuOrderCode.contains(model.num_sku_id)&&skuOrderCode.length() == model.num_sku_id.length()+_WMSSetting.NumSkuSNLength)))
                        || (!(_WMSSetting.GetSeriesNumberSku && model.IsSeriesNumber)
                        && (skuOrderCode.equalsIgnoreCase(model.sku_id)||skuOrderCode.equalsIgnoreCase(model.sku_code)||model.other_skuids.contains(skuOrderCode.toUpperCase())||(!StringUtil.isEmpty(model.num_sku_id)&&skuOrderCode.contains(model.num_sku_id)&&skuOrderCode.length() == model.num_sku_id.length()+_WMSSetting.NumSkuSNLength)))
                        || (_WMSSetting.GetSNIssueControl!=0&&model.IsSeriesNumber&&!StringUtil.isEmpty(model.num_sku_id)&&skuOrderCode.contains(model.num_sku_id)&&skuOrderCode.length()==model.num_sku_id.length()+_WMSSetting.NumSkuSNLength)) {
                    return model;
                }
            }
            // A second pass compares the original serial text with sku_id and sku_code in case the
            // stripped code matched nothing; alternate ids and num_sku_id are still checked
            // against the stripped code.
            if (!StringUtil.isEmpty(mSkuSn)) {
                for (CheckoutOrderItemModel item : mCheckOutOrder.Items) {
                    if (item.left_qty <= 0&&!_IsPos) {
                        continue;
                    }
                    if ((_WMSSetting.GetSNIssueControl == 0 && item.IsSeriesNumber
                            && (mSkuSn.equalsIgnoreCase(item.sku_id)||mSkuSn.equalsIgnoreCase(item.sku_code)||item.other_skuids.contains(skuOrderCode.toUpperCase())||(!StringUtil.isEmpty(item.num_sku_id)&&skuOrderCode.contains(item.num_sku_id)&&mSkuSn.length() == item.num_sku_id.length()+_WMSSetting.NumSkuSNLength)))
                            || (!(_WMSSetting.GetSeriesNumberSku && item.IsSeriesNumber)
                            && (mSkuSn.equalsIgnoreCase(item.sku_id)||mSkuSn.equalsIgnoreCase(item.sku_code)||item.other_skuids.contains(skuOrderCode.toUpperCase())||(!StringUtil.isEmpty(item.num_sku_id)&&skuOrderCode.contains(item.num_sku_id)&&mSkuSn.length() == item.num_sku_id.length()+_WMSSetting.NumSkuSNLength)))
                            || (_WMSSetting.GetSNIssueControl!=0&&item.IsSeriesNumber&&!StringUtil.isEmpty(item.num_sku_id)&&skuOrderCode.contains(item.num_sku_id)&&mSkuSn.length() == item.num_sku_id.length()+_WMSSetting.NumSkuSNLength)) {
                        return item;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Looser variant used after findSeedSkuId has mapped a serial. Serial-control rules are
     * ignored, and num_sku_id only has to appear in the code, with no length check.
     */
    protected CheckoutOrderItemModel findItemSn(String skuOrderCode) {
        mSkuSn = null;
        mSkuOrderCode = null;

        if (_OrderCode) {//订单标签条码模式
            if (scanedOrderCode(skuOrderCode)) {//该单号已经扫描
                setErrorInfo("该订单码已扫描");
                return null;
            }

            mSkuOrderCode = skuOrderCode;

            skuOrderCode = calcOrderCode(skuOrderCode);
            if (StringUtil.isEmpty(skuOrderCode)) {
                setErrorInfo("错误的该订单码");
                return null;
            }
        } else {//单商品标签
            if (isSKUSN(skuOrderCode, null)) {
                mSkuSn = skuOrderCode;
                skuOrderCode = calcScanSkuId(skuOrderCode);
            }
        }

        if (mCheckOutOrder != null) {
            if (!StringUtil.isEmpty(mSkuOrderCode))
                mCheckOutOrder.OrderCodes.put(mSkuOrderCode, null);//加入单号
            if (mCheckOutOrder.Items == null) {
                return null;
            }
            for (CheckoutOrderItemModel model : mCheckOutOrder.Items) {
                if (_WMSSetting.GetSNIssueControl == 0&&model.sku_id.equalsIgnoreCase(skuOrderCode) && model.srcInfoModels != null && model.srcInfoModels.size() > 0) {
                    return model;
                }
                if (model.left_qty <= 0&&!_IsPos) {
                    continue;
                }
                if (skuOrderCode.equalsIgnoreCase(model.sku_id)||skuOrderCode.equalsIgnoreCase(model.sku_code)||model.other_skuids.contains(skuOrderCode.toUpperCase())||(!StringUtil.isEmpty(model.num_sku_id)&&skuOrderCode.contains(model.num_sku_id))) {
                    return model;
                }
            }
            if (!StringUtil.isEmpty(mSkuSn)) {
                for (CheckoutOrderItemModel item : mCheckOutOrder.Items) {
                    if (item.left_qty <= 0&&!_IsPos) {
                        continue;
                    }
                    if (mSkuSn.equalsIgnoreCase(item.sku_id)||mSkuSn.equalsIgnoreCase(item.sku_code)||item.other_skuids.contains(skuOrderCode.toUpperCase())||(!StringUtil.isEmpty(item.num_sku_id)&&skuOrderCode.contains(item.num_sku_id))) {
                        return item;
                    }
                }
            }
        }

        return null;
    }

    //检验是否是正确的商品条码/序列号
    public boolean isSKUSN(String value, String sku_id) {
        //判断是不是不等于空
        if (StringUtil.isEmpty(value))
            return false;
        //去除前后空格
        value = value.trim();
        //判断是是否开启了序列号
        if (!_SkuSnActivated)
            return false;

        // Utility.formatSkuSn normalizes the value first. The tail must be exactly _NumSkuSNLength
        // digits after some leading text: with length 4, "AB120001" passes and "0001" alone fails.
        // When sku_id is given, the leading part must equal it ignoring case, so "AB12" matches
        // "AB120001".
        value = Utility.formatSkuSn(value);
        int numSkuSNLength=_NumSkuSNLength;
        //序列号长度需要大于配置长度并且最后面的配置长度数为数字，
        if(value.length()<=numSkuSNLength)
            return false;

        boolean isNum=StringUtil.isInteger(value.substring(value.length()-numSkuSNLength));
        if(!isNum)
            return false;

        //判断商品的前綴是否匹配開頭的商品编码
        if (!StringUtil.isEmpty(sku_id)) {
            sku_id = sku_id.trim();
            //value去除了序列号后等于商品长度
            if (value.length() != (sku_id.length()+numSkuSNLength))
                return false;
            //商品长度相等的话截取序列号前的商品编码，判断跟配置的商品编码是否相等，要求不区分大小写
            return value.substring(0,value.length()-numSkuSNLength).equalsIgnoreCase(sku_id);

        }

        return true;
    }

    /**
     * True only when an order is loaded and this code is already a key in its OrderCodes.
     */
    protected boolean scanedOrderCode(String orderCode) {
        return mCheckOutOrder != null && mCheckOutOrder.OrderCodes.containsKey(orderCode);
    }

    /**
     * Returns the value stored for a known order code, or null when the code or the order is
     * unknown; findItem treats null or empty as an invalid code.
     */
    protected String calcOrderCode(String orderCode) {
        if (mCheckOutOrder != null) {
            JSONObject orderCodes = mCheckOutOrder.OrderCodes;
            if (orderCodes.containsKey(orderCode))
                return StringUtil.getString(orderCodes, orderCode, "");
            return null;
        }
        return null;
    }

    /**
     * No-order mode is on only when the lid field holds exactly this placeholder text after
     * formatInput.
     */
    protected boolean noOrderCheck() {
        String lid = StringUtil.formatInput(lidEdit.getText().toString());
        return lid.equals("-无订单直接验货-");
    }

    /**
     * Lists non-combo lines in a result screen. Each row shows gift and combo tags, checked/total,
     * name and properties, plus batch and production dates in red when limitBatchProduced is set.
     * Fully checked rows get a green background, and a picked row's sku_id returns under request
     * 101.
     */
    protected void showItems() { // 查看
        if (mCheckOutOrder == null) {
            showToast("请输入快递单号确定订单");
            setFocus(lidEdit);
            return;
        }

        JSONArray items = new JSONArray();
        int i = 0;
        for (CheckoutOrderItemModel model : mCheckOutOrder.Items) {
            if (model.srcInfoModels != null && model.srcInfoModels.size() > 0) {
                continue;
            }
            JSONObject obj = new JSONObject();
            String batchIdAndProducedDates = "";
            if (!StringUtil.isEmpty(model.batchIdAndProducedDates)) { // 拼装批号和生产日期
                if (model.limitBatchProduced) {
                    batchIdAndProducedDates = String.format("<br/><font color='red'>%s</font>", model.batchIdAndProducedDates);
                } else {
                    batchIdAndProducedDates = String.format("<br/>%s", model.batchIdAndProducedDates);
                }
            }
            obj.put("text", (model.is_gift ? "[赠]" : "") + (StringUtil.isEmpty(model.combine_sku_id) ? "" : "[组]" + model.combine_sku_id + " ")
                    + model.sku_id + "  (" + model.checked_qty + "/" + model.qty + ")"
                    + "  <br/>" + model.name + ":" + model.properties_value + batchIdAndProducedDates);
            obj.put("id", i);
            obj.put("value", model.sku_id);
            if(model.checked_qty == model.qty){
                obj.put("bgColor","#c6fcbe");
            }
            items.add(obj);
            i++;
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("title", "商品信息");
        bundle.putBoolean("isFormCheckOut", true);
        bundle.putString("menuJson", items.toJSONString());
        intent.setClass(ErpCheckout2Activity.this, ErpResultListActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, 101);

        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
    }

    /**
     * Saves the lid-scan choice on the server and changes the layout only after a successful
     * reply, matching what initCheckout and initValue do for the same state.
     */
    protected void setScanLid(final boolean state) { // 设置是否扫描快递单
        List<Object> datas = new ArrayList<Object>();
        datas.add(state);

        try {
            postString("/app/wms/outcheck/CheckoutWave.aspx#isAllowReturnValue=true", "SetScanLid", datas, new Handler() {
                @Override
                public void handleMessage(Message msg) {

                    try {
                        AjaxInfo res = (AjaxInfo) msg.obj;
                        if (res.IsSuccess) {
                            if (state) {
                                lidLayout.setVisibility(View.VISIBLE);
                                setFocusAndSetText(lidEdit, "");
                                statusText.setText("");
                            } else {
                                lidLayout.setVisibility(View.GONE);
                                if(mSp.getJustSetting("INPUT_PACKAGE_SKUID").equals("true")){
                                    setFocus(et_package_sku);
                                }else{
                                    setFocus(skuEdit);
                                }

                            }
                        }
                    } catch (Exception e) {
                        setErrorInfo(e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            setErrorInfo(e.getMessage());
        }
    }

    /**
     * After confirmation, posts io_id and buildCheckedData to "HangCheckout". On success the
     * session count moves into mTempNumber, the visible count drops to 0 and the screen resets, so
     * the order must be loaded again before loadHang can restore it.
     */
    protected void hangCheckout() {
        if (mCheckOutOrder == null) {
            setErrorInfo("并未开始需要验货的订单");
            return;
        }

        DialogJst.sendConfrimMessage(mBaseActivity, "请确认挂起正在验货的订单", new Handler() {
                    @Override
                    public void handleMessage(android.os.Message msg) {
                        List<Object> datas = new ArrayList<Object>();
                        datas.add(mCheckOutOrder.io_id);
                        datas.add(buildCheckedData().toJSONString());

                        try {
                            postString("/app/wms/outcheck/CheckoutWave.aspx#isAllowReturnValue=true", "HangCheckout", datas, new Handler() {
                                        @Override
                                        public void handleMessage(Message msg) {
                                            try {
                                                AjaxInfo res = (AjaxInfo) msg.obj;
                                                if (res.IsSuccess) {
                                                    mTempNumber = mNumber;
                                                    mNumber = 0;
                                                    numberText.setText(mNumber + "");

                                                    initCheckout();
                                                }
                                            } catch (Exception e) {
                                                setErrorInfo(e.getMessage());
                                            }
                                        }
                                    }
                            );
                        } catch (Exception e) {
                            setErrorInfo(e.getMessage());
                        }
                    }
                }
        );
    }

    /**
     * Needs the order loaded again, for example by rescanning its lid. The server's saved lines
     * replace the checked state through parseHangItems, the session count comes back from
     * mTempNumber, and the order is re-rendered.
     */
    protected void loadHang() {
        if (mCheckOutOrder == null) {
            setErrorInfo("未扫描快递单或者不存在开始验货的订单,不能加载挂起");
            return;
        }
        List<Object> datas = new ArrayList<Object>();
        datas.add(mCheckOutOrder.io_id);

        try {
            post("/app/wms/outcheck/CheckoutWave.aspx#isAllowReturnValue=true", "LoadHang", datas, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        AjaxInfo res = (AjaxInfo) msg.obj;
                        if (res.IsSuccess) {
                            parseHangItems((JSONArray) res.Obj);
                            mNumber = mTempNumber;
                            numberText.setText(mNumber + "");

                            renderOrder();
                        }
                    } catch (Exception e) {
                        setErrorInfo(e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            setErrorInfo(e.getMessage());
        }
    }

    /**
     * For a real order (io_id > 0) each non-combo line is reset, then takes up to its qty from the
     * first saved entry for its SKU that still has quantity, and that entry is reduced. A saved 5
     * of S over lines of 3 and 4 gives 3 and 2. Otherwise the saved list becomes the lines, each
     * fully checked.
     */
    protected void parseHangItems(JSONArray list) {
        List<CheckoutOrderItemModel> items = mCheckOutOrder.Items;

        if (mCheckOutOrder.io_id > 0) {
            for (CheckoutOrderItemModel itemModel : items) {
                if (itemModel.srcInfoModels != null && itemModel.srcInfoModels.size() > 0) {
                    continue;
                }
                itemModel.checked_qty = 0;
                itemModel.left_qty = itemModel.qty;

                JSONObject obj = findHangItem(itemModel, list);
                itemModel.sku_sn = null;

                if (obj != null) {
                    int qty = obj.getIntValue("qty");
                    if (qty > itemModel.left_qty)
                        qty = itemModel.left_qty;

                    obj.put("qty", obj.getInteger("qty") - qty);
                    itemModel.checked_qty = qty;
                    itemModel.left_qty = itemModel.qty - itemModel.checked_qty;

                    String snList = obj.getString("sku_sns");
                    if (!StringUtil.isEmpty(snList)) {
                        itemModel.sku_sn = new ArrayList<String>();
                        Collections.addAll(itemModel.sku_sn, snList.split(","));
                    }
                }
            }
        } else {
            List<CheckoutOrderItemModel> itemModels = new ArrayList<CheckoutOrderItemModel>();
            for (int i = 0; i < list.size(); i++) {
                JSONObject obj = list.getJSONObject(i);
                CheckoutOrderItemModel itemModel = new CheckoutOrderItemModel();
                itemModel.is_gift = obj.getBooleanValue("is_gift");
                itemModel.sku_id = obj.getString("sku_id");
                itemModel.qty = obj.getIntValue("qty");
                itemModel.checked_qty = obj.getIntValue("qty");
                itemModel.name = StringUtil.getString(obj, "name", "");
                itemModel.properties_value = StringUtil.getString(obj,  "properties_value", "");

                itemModel.left_qty = itemModel.qty - itemModel.checked_qty;

                itemModels.add(itemModel);
            }
            mCheckOutOrder.Items = itemModels;
        }
    }

    /**
     * Only entries with qty above 0 match, which lets parseHangItems spread one saved entry over
     * several lines of the same SKU.
     */
    protected JSONObject findHangItem(CheckoutOrderItemModel itemModel, JSONArray list) {
        for (int i = 0; i < list.size(); i++) {
            JSONObject obj = list.getJSONObject(i);
            if (obj.getInteger("qty") > 0
                    && StringUtil.getString(obj, "sku_id", "").equalsIgnoreCase(itemModel.sku_id))
                return obj;
        }

        return null;
    }

    /**
     * After confirmation, asks the server to drop the checked progress for io_id. On success the
     * session count is zeroed and the screen reset, so the order has to be scanned again from the
     * start.
     */
    protected void giveUpCheckout() {
        if (mCheckOutOrder == null) {
            setErrorInfo("并未开始需要验货的订单");
            return;
        }

        DialogJst.sendConfrimMessage(mBaseActivity, "请确认放弃已验并重新验货", new Handler() {
                    @Override
                    public void handleMessage(android.os.Message msg) {
                        List<Object> datas = new ArrayList<Object>();
                        datas.add(mCheckOutOrder.io_id);

                        try {
                            postString("/app/wms/outcheck/CheckoutWave.aspx#isAllowReturnValue=true", "GiveUpCheckout", datas, new Handler() {
                                        @Override
                                        public void handleMessage(Message msg) {
                                            try {
                                                AjaxInfo res = (AjaxInfo) msg.obj;
                                                if (res.IsSuccess) {
                                                    mNumber = 0;
                                                    initCheckout();
                                                }
                                            } catch (Exception e) {
                                                setErrorInfo(e.getMessage());
                                            }
                                        }
                                    }
                            );
                        } catch (Exception e) {
                            setErrorInfo(e.getMessage());
                        }
                    }
                }
        );
    }

    private void initView() {
        // The gift switch row is shown only when gift checking is configured, but the stored value
        // is still loaded into isMustCheckGift.
        checkGiftSlide = (SlideSwitch) findViewById(R.id.checkGiftSlide);
        checkGiftLayout = (LinearLayout) findViewById(R.id.check_gift_layout);
        if (!_WMSSetting.GifeCheckout) {
            checkGiftLayout.setVisibility(View.GONE);
        }

        checkGiftSlide.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                isMustCheckGift = true;
                mSp.addJustSetting(ErpCheckout2Activity.class.getSimpleName() + "checkGiftSlide", String.valueOf(isMustCheckGift));
            }

            @Override
            public void close() {
                isMustCheckGift = false;
                mSp.addJustSetting(ErpCheckout2Activity.class.getSimpleName() + "checkGiftSlide", String.valueOf(isMustCheckGift));
            }
        });
        // Stored under the class simple name plus "checkGiftSlide". Any value other than "true" or
        // "false", case-insensitive, including an unset one, defaults to optional gifts.
        String isCheckGiftStr = mSp.getJustSetting(ErpCheckout2Activity.class.getSimpleName() + "checkGiftSlide");
        if (isCheckGiftStr.equalsIgnoreCase("true") || isCheckGiftStr.equalsIgnoreCase("false")) {
            isMustCheckGift = Boolean.valueOf(isCheckGiftStr);
        } else {
            isMustCheckGift = false;
        }
        checkGiftSlide.setState(isMustCheckGift, false);

    }
    /**
     * Resolves a package-material code and appends a packaging line whose qty and checked_qty
     * equal the order qty and whose left_qty is 0. It never holds up checkFinish or the totals,
     * but it is sent with item_type. Each call appends another line.
     */
    private void getSkuInfo(String packageSku) {
        CommonRequest.getSkuInfo(packageSku, ErpCheckout2Activity.this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                AjaxInfo res = (AjaxInfo) msg.obj;
                if (res.IsSuccess) {
                    SkuInfo skuInfo = null;

                    try {
                        skuInfo = (SkuInfo) res.Obj;
                    } catch (Exception e) {
                        DialogJst.showError(mBaseActivity, e, 4);

                    }

                    String skuId = skuInfo.SkuId;

                    et_package_sku.setText(skuId);

                    CheckoutOrderItemModel model = new CheckoutOrderItemModel();
                    model.qty =  mCheckOutOrder.qty;
                    model.checked_qty = mCheckOutOrder.qty;
                    model.left_qty = 0;
                    model.is_gift = false;
                    model.item_type = "包材";
                    model.sku_id=et_package_sku.getText().toString();
                    mCheckOutOrder.Items.add(model);

                    setFocus(skuEdit, true);
                    setFocus(et_package_sku, false);
                } else {
                    DialogJst.showError(mBaseActivity, res.ErrorMsg, 3);
                    setFocusAndSetText(et_package_sku, "");
                }
            }
        });
    }
    /**
     * Asks "CheckAndGetSkuSn" to resolve a serial; SrcReturnValue carries the SKU id. An empty
     * value reports a wrong serial. A matched line then follows the same duplicate, prefix and
     * quantity rules as skuIdKeypress.
     */
    private void getSn(String skuId) {
        List<Object> args = new ArrayList<Object>();
        args.add(skuId);
        try {
            post("/app/wms/outcheck/CheckoutWave.aspx#isAllowReturnValue=true", "CheckAndGetSkuSn", args, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        AjaxInfo res = (AjaxInfo) msg.obj;
                        if (res.IsSuccess) {
                            CheckoutOrderItemModel item = null;
                            String srcValue=res.SrcReturnValue;
                            if (null!=srcValue&&!StringUtil.isEmpty(srcValue)) {
                                // The loop does not stop at the first hit, so the last open line
                                // with that SKU id is used.
                                for (CheckoutOrderItemModel itemModel : mCheckOutOrder.Items) {
                                    if (itemModel.left_qty <= 0 &&!_IsPos) {
                                        continue;
                                    }

                                    if (srcValue.equalsIgnoreCase(itemModel.sku_id)) {
                                        item = itemModel;
                                    }
                                }
                                if (item == null) {
                                    if (_WMSSetting.SkuSnActivated && !verifySkuSn(skuId)) {
                                        setErrorInfo("该唯一码(序列号)已扫描");
                                        setFocusAndSetText(skuEdit, "");
                                    } else if (!WmsConfig.getInstance().getConfig().WmsCheckoutByPack) {
                                        setErrorInfo("订单不需要该商品[" + skuId + "]或者已经完成验货");
                                        setFocusAndSetText(skuEdit, "");
                                    } else {
                                        checkOutByPack();
                                    }
                                    return;
                                } else {
                                    if(mSupplierCode.length()>0){//比对供应商后录入商家编码
                                        if (item.perCodes == null) {
                                            item.perCodes = new ArrayList<String>();
                                        }
                                        item.perCodes.add(mSupplierCode);
                                        mSupplierCode = "";
                                        isSplite = false;
                                    }
                                    if (_WMSSetting.SkuSnActivated) {
                                        if (verifySkuSn(skuId)) {
                                            if (!skuId.equalsIgnoreCase(item.sku_id) && !skuId.equalsIgnoreCase(item.sku_code)&&!item.other_skuids.contains(skuId.toUpperCase())) {
                                                if (item.sku_sn == null) {
                                                    item.sku_sn = new ArrayList<String>();
                                                }
                                                item.sku_sn.add(skuId);
                                            }
                                            checkout(item, 1);
                                        } else {
                                            setErrorInfo("该唯一码已扫描");
                                            setFocusAndSetText(skuEdit, "");
                                            return;
                                        }
                                    } else if (_WMSSetting.CheckQty) {
                                        if (item.left_qty == 1) {
                                            checkout(item, 1);
                                        } else {
                                            if (leftQtyText != null)
                                                leftQtyText.setText(String.valueOf(item.left_qty));
                                            //不允许录入数量验货，直接累加数量
                                            if(isByEach){
                                                checkout(item, 1);
                                            }else {
                                                setFocusAndSetText(qtyEdit, "");
                                            }
                                        }
                                    } else {
                                        checkout(item, 1);

                                    }
                                }

                            }else {
                                setErrorInfo("扫描的唯一码错误");
                                setFocusAndSetText(skuEdit, "");
                            }

                        } else {
                            setFocusAndSetText(skuEdit, "");
                        }
                    } catch (Exception e) {
                        setErrorInfo(e.getMessage());
                        setFocusAndSetText(skuEdit, "");
                    }
                }
            });

        } catch (Exception e) {
            setErrorInfo(e.getMessage());
            setFocusAndSetText(skuEdit, "");
        }
    }

    /**
     * Looks up the order's Skusns map: the exact key first, then the uppercase key. It returns the
     * scan unchanged when neither exists, and skuIdKeypress uses that equality to decide whether
     * to call getSn.
     */
    public String findSeedSkuId(String skuId) {
        JSONObject Skusns=mCheckOutOrder.Skusns;
        if(Skusns!=null){
            if(Skusns.containsKey(skuId)){
                return StringUtil.getString(Skusns, skuId, "");
            }else if(Skusns.containsKey(skuId.toUpperCase())){
                skuId = StringUtil.getString(Skusns, skuId.toUpperCase(), "");
            }
        }
        return skuId;
    }
    /**
     * Delayed so the gift prompt does not overlap the sound just played; it plays only when
     * renderOrder found a gift line.
     */
    private void playGift(long time) {
        if (hasGift) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    WaveSound.getInstance().playHasGift(mBaseContext);
                }
            }, time);
        }
    }

    /**
     * Used for orders already checked out and after a successful Package request. It shows the
     * manual-gift reminder, resets the lid field and plays the finish sound, then the gift sound
     * after 1000 ms.
     */
    private void onlyScanExpress() {
        setEndInfo("操作成功，请确认是否有赠品并手工添加");
        setFocusAndSetText(lidEdit, "");
        statusText.setText("");
        WaveSound.getInstance().playCheckoutFinish(this);
        playGift(1000);
    }

    private void checkPackaged(final long ioId, final String remark) {
        List<Object> datas = new ArrayList<Object>();
        datas.add(ioId);
        datas.add(remark);
        try {
            // WeakHandlerCallback supplies mContext. When mContext.get() returns null the reply is
            // consumed without touching views. On success the package field is cleared and the
            // screen moves to onlyScanExpress; on failure the field is cleared for a rescan.
            post("/app/wms/outcheck/CheckoutWave.aspx#isAllowReturnValue=true", "Package", datas, new Handler(new WeakHandlerCallback<ErpCheckout2Activity>(this) {
                @Override
                public boolean handleMessage(Message msg) {
                    final ErpCheckout2Activity context = mContext.get();
                    if (context == null)
                        return true;
                    try {
                        AjaxInfo res = (AjaxInfo) msg.obj;
                        if (res.IsSuccess) {
                            context.setFocus(et_package_sku, false);
                            context.et_package_sku.setText("");
                            context.onlyScanExpress();
                        }else{
                            context.setFocusAndSetText(et_package_sku, "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        context.setErrorInfo(e.getMessage());
                        context.setFocusAndSetText(et_package_sku, "");
                    }
                    return true;
                }
            })
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
