/*
 * Drives a free-pick screen: the user scans a box or bin, then a SKU barcode, then sometimes a
 * quantity, and each finished scan posts a pick to the pickwave.aspx endpoint through asynchronous
 * Handler callbacks. A radio button switches between common mode and open-pack mode. In common
 * mode SKU picks go to FreePickSku as a JSON string, and a scanned pack id alone goes to
 * FreePickPack. In open-pack mode the pack's contents are loaded first, and each SKU is checked
 * against them before FreePick is posted. The handlers share pickSku, packObject, SubPackQty,
 * isLocked and isOpenPick. After a successful pick, the lock keeps the box field and clears only
 * the SKU and quantity; without the lock, reset clears everything.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 拣货;箱号+商品+数量 或箱号+商品
public class ErpFreePickActivity extends ErpBaseActivity implements CompoundButton.OnCheckedChangeListener {
    private TextView skuIdTxt, msgTxt, skuPropertyValueText, subPackQtyText;
    private EditText skuEdit, qtyEdit, packEdit;
    private ImageView clearSkuBtn, clearQtyBtn, clearPackBtn;
    /**
     * Set only by the getSkuInfo callback in common mode; checkQty refuses to pick unless it is
     * non-null and its SkuId matches the SKU field text.
     */
    private SkuInfo pickSku;// 当前扫描的商品

    private ImageView lockTxt;

    /**
     * Re-read from packObject's "SkuPackList" on each isContainSku call that finds no direct match
     * in pack_items.
     */
    private JSONObject SkuPackList;
    /**
     * Processing-box multiplier applied to the quantity in pick and OpenPackPick when
     * ProducedBatchSkuPack is on. For example, a quantity of 3 with SubPackQty 12 posts 36. Both
     * response handlers reset it to 0 whatever the result.
     */
    private int SubPackQty = 0;
    /**
     * Rebuilt by initSkuPacketListMap. Each entry is stored under its SkuPackList key and also
     * under its SubPackId, so a lookup works from either id.
     */
    private Map<String, JSONObject> SkuPackListMap = new HashMap<String, JSONObject>();

    /**
     * Pack details from getPackInfo in open-pack mode. While it is null, isContainSku returns
     * false, so every SKU scan is rejected until a pack is scanned; reset() nulls it again.
     */
    private JSONObject packObject = null;
    /**
     * Persisted as the "moveBoxLock" setting so the choice survives restarts.
     */
    private boolean isLocked = false;
    /**
     * True while the common radio button is unchecked, which means open-pack mode.
     */
    private boolean isOpenPick = false;

    String _SkuSn = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initComponse looks up its views.
        setContentView(R.layout.activity_erp_free_pick);
        initComponse();
        initValue();
    }

    private void initComponse() {
        subPackQtyText = (TextView) findViewById(R.id.tv_multiple);
        // The button is checked before the listener is attached, so onCheckedChanged does not fire
        // here and isOpenPick keeps its false default. The listener sees only this button: when it
        // becomes unchecked, it receives false and open-pack mode starts.
        RadioButton b = (RadioButton) findViewById(R.id.btn_common);
        b.setChecked(true);
        b.setOnCheckedChangeListener(this);

        clearSkuBtn = (ImageView) findViewById(R.id.clear_sku_btn);
        clearQtyBtn = (ImageView) findViewById(R.id.clear_qty_btn);
        clearPackBtn = (ImageView) findViewById(R.id.clear_pack_btn);

        skuEdit = (EditText) findViewById(R.id.wave_sku_edit);
        qtyEdit = (EditText) findViewById(R.id.wave_qty_edit);
        packEdit = (EditText) findViewById(R.id.wave_pack_edit);
        skuIdTxt = (TextView) findViewById(R.id.wave_sku_id_text);
        msgTxt = (TextView) findViewById(R.id.send_result_text);
        skuPropertyValueText = (TextView) findViewById(R.id.wave_sku_property_value_text);
        lockTxt = (ImageView) findViewById(R.id.tv_lock);

        // 初始化锁定状态
        if (mSp.getJustSetting("moveBoxLock").equalsIgnoreCase("true")) {
            isLocked = true;
        } else {
            isLocked = false;
        }
        // This must run after packEdit and subPackQtyText are found, because the unlocked branch
        // clears fields through reset().
        swichLockTxt();

        lockTxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isLocked = !isLocked;
                // The new state is saved on every toggle, before the icon is updated.
                mSp.addJustSetting("moveBoxLock", String.valueOf(isLocked));
                swichLockTxt();
            }
        });

        // zhuTxt comes from the base class. Tapping it calls switchByeach, and the scan handlers
        // read the base-class isByEach flag to pick one unit without asking for a quantity.
        zhuTxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                switchByeach();
            }

        });
        // //////////初始化按键/////////////////
        clearSkuBtn.setOnClickListener(btnClick);
        clearQtyBtn.setOnClickListener(btnClick);
        clearPackBtn.setOnClickListener(btnClick);

        addEditChangTextListener(skuEdit);
        addEditChangNumTextListener(qtyEdit);
        addEditChangTextListener(packEdit);

        // The custom numeric keypad's confirm goes to numEnter, the same path as the enter key on
        // qtyEdit.
        setNumEditView(qtyEdit, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                numEnter();
            }
        });

        packEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes every editor action, including ones that are not enter,
                // so the keyboard action never moves focus on its own.
                if (isKeyEnter(actionId, event)) {
                    String strBin = StringUtil.formatInput(packEdit.getText().toString());

                    // Blank box input is ignored and focus stays put.
                    if (!strBin.isEmpty()) {
                        doPackEditInputEnter(strBin);
                    }
                }

                return true;
            }
        });

        skuEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isKeyEnter(actionId, event)) {
                    // An empty result still goes to doSkuEditInputEnter, which sends focus back to
                    // the box field.
                    String strSku = Utility.formatSkuEx(skuEdit);
                    doSkuEditInputEnter(strSku);
                }

                return true;
            }
        });

        qtyEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isKeyEnter(actionId, event)) {
                    numEnter();
                }
                return true;
            }
        });
        // The one watcher serves all three fields and shows or hides each clear button from its
        // text length.
        skuEdit.addTextChangedListener(mTextWatcher);
        qtyEdit.addTextChangedListener(mTextWatcher);
        packEdit.addTextChangedListener(mTextWatcher);
    }

    /**
     * Routes a SKU scan by mode. Common mode looks up the SKU and calls pick(). Open-pack mode
     * checks the SKU against the loaded pack and calls openPick. A barcode that carries a quantity
     * skips the quantity field in both modes.
     */
    private void doSkuEditInputEnter(final String barcode) {
        if (StringUtil.isEmpty(barcode)) {
            setFocus(packEdit);
            return;
        }
        try {
            // checkSkuId belongs to the base class; when it returns false the scan is dropped with
            // nothing changed here.
            if (!checkSkuId(barcode)) {
                return;
            }
            final JSONObject jo = CommonRequest.skuScanInfoParse(barcode);
            // A positive Qty means the barcode itself carried a quantity; fastjson's getIntValue
            // gives 0 when the key is absent.
            final int finalCount = jo.getIntValue("Qty");
            if (!isOpenPick) {
                final String finalScanText1 = jo.getString("SkuId");
                CommonRequest.getSkuInfo(barcode, this, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        AjaxInfo result = (AjaxInfo) msg.obj;
                        if (result.IsSuccess) {
                            pickSku = (SkuInfo) result.Obj;
                            // 绑定商品信息;取加工箱的商品信息
                            if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack
                                    && pickSku != null && pickSku.SubPackQty > 0) {// 启用加工箱==第一次扫描已经得到了对应的信息
                                SubPackQty = pickSku.SubPackQty;
                                subPackQtyText.setText("X " + SubPackQty);
                            }

                            skuEdit.setText(pickSku.SkuId);
                            skuIdTxt.setText(pickSku.SkuId);
                            skuPropertyValueText.setText(pickSku.PropertiesValue);

                            // A serial-number SKU is picked straight away with quantity 1, the
                            // converted flag.
                            int isSkuSN = pickSku.IsSkuSN ? 1 : 0;
                            if (isSkuSN > 0) {
                                // 序列号商品，数量1直接提交
                                String strBin = StringUtil.formatInput(packEdit.getText().toString());
                                pick(strBin, pickSku, isSkuSN, barcode);
                            } else {
                                if (isByEach) {
                                    String strBin = StringUtil.formatInput(packEdit.getText().toString());
                                    pick(strBin, pickSku, 1, barcode);
                                } else {
                                    // For example, a barcode parsed to SkuId X and Qty 5 fills the
                                    // quantity field with 5, puts X back in the SKU field and
                                    // picks 5, multiplied by SubPackQty if one was set.
                                    if (finalCount > 0) {
                                        qtyEdit.setText(finalCount + "");
                                        skuEdit.setText(finalScanText1);
                                        String strBin = StringUtil.formatInput(packEdit.getText().toString());
                                        pick(strBin, pickSku, finalCount, barcode);
                                    } else {
                                        // With no quantity in the barcode, the SKU field keeps
                                        // pickSku.SkuId, set above, so checkQty's comparison
                                        // passes when the quantity is entered.
                                        setNextFocus(skuEdit, qtyEdit);
                                    }
                                }
                            }
                        } else {
                            // With this setting on, a failed lookup still submits quantity 1, with
                            // the raw barcode as SkuSn. pickSku is not updated by the failed
                            // lookup, and pick() sends an empty SkuId when it is null.
                            if (_WMSSetting.GetSeriesNumberSku) {// 兼容序列号规则，获取商品失败时仍按数量1提交
                                String strBin = StringUtil.formatInput(packEdit.getText().toString());
                                pick(strBin, pickSku, 1, barcode);
                            } else {
                                setErrorInfo(result.ErrorMsg);
                                setFocusAndSetText(skuEdit, "");
                            }
                        }
                    }
                });
            } else {
                // Only barcodes that isSkuSN accepts are looked up on the server; others are
                // matched against the pack as typed.
                if (isSkuSN(barcode, null)) {
                    CommonRequest.getSkuInfo(barcode, this, new Handler() {

                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            AjaxInfo result = (AjaxInfo) msg.obj;
                            if (result.IsSuccess) {
                                SkuInfo skuInfo = (SkuInfo) result.Obj;
                                skuEdit.setText(skuInfo.SkuId);
                                skuIdTxt.setText(skuInfo.SkuId);
                                skuPropertyValueText.setText(skuInfo.PropertiesValue);
                                if (skuInfo.IsSkuSN) {
                                    // A serial SKU is picked at once as one unit, and the scanned
                                    // serial is kept in _SkuSn.
                                    openPick(skuInfo.SkuId, true);
                                    _SkuSn = barcode;
                                } else {
                                    if (finalCount > 0) {
                                        qtyEdit.setText(finalCount + "");
                                        // Here the SKU field gets the raw barcode, while the pack
                                        // check uses the looked-up SkuId.
                                        skuEdit.setText(barcode);
                                        openPick(skuInfo.SkuId, finalCount);
                                    } else {
                                        openPick(skuInfo.SkuId, false);
                                    }
                                }
                            } else {
                                DialogJst.showError(mBaseActivity, result.ErrorMsg, 3);
                                skuEdit.setText("");
                            }
                        }
                    });
                } else {
                    // Without a lookup, the barcode string itself is used as the SKU id for the
                    // pack check.
                    if (finalCount > 0) {
                        qtyEdit.setText(finalCount + "");
                        skuEdit.setText(barcode);
                        openPick(barcode, finalCount);
                    } else {
                        if (isByEach) {
                            qtyEdit.setText(1 + "");
                            skuEdit.setText(barcode);
                            openPick(barcode, 1);
                        } else {
                            openPick(barcode, false);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception from parsing the barcode or starting a request is only shown; the
            // fields are left as they are.
            setErrorInfo(e.getMessage());
        }
    }

    /**
     * When the SKU is in the pack, a non-serial SKU waits for a quantity in qtyEdit, which
     * numEnter then posts through OpenPackPick, while a serial SKU is posted as one unit at once.
     * When it is missing, the SKU field is cleared and an error dialog is shown.
     */
    private void openPick(String skuId, boolean isSkuSN) {
        if (isContainSku(skuId)) {
            if (!isSkuSN) {
                setFocus(qtyEdit);
            } else {
                OpenPackPick(packEdit.getText().toString(), skuId, 1);
            }
        } else {
            setFocusAndSetText(skuEdit, "");
            DialogJst.showError(this, "该箱内没有商品【" + skuId + "】，请重新扫描");
        }
    }

    /**
     * Used when the quantity is already known, from the barcode or by-each mode, so the pick is
     * posted without stopping at the quantity field.
     */
    private void openPick(String skuId, int qty) {
        if (isContainSku(skuId)) {
            OpenPackPick(packEdit.getText().toString(), skuId, qty);
        } else {
            setFocusAndSetText(skuEdit, "");
            DialogJst.showError(this, "该箱内没有商品【" + skuId + "】，请重新扫描");
        }
    }

    /**
     * Checks for a case-insensitive match on sku_id in pack_items first. If there is none and
     * processing boxes are on, the id is looked up in SkuPackListMap. A hit with a SkuId and a
     * positive SubPackQty sets the multiplier, replaces the SKU field text, and repeats the check
     * with the mapped SkuId. For example, an entry with SkuId S, SubPackId P and SubPackQty 6
     * turns a scan of P into S with multiplier 6, and the result then depends on S being in
     * pack_items.
     */
    private boolean isContainSku(String skuId) {
        if (packObject != null) {
            JSONArray pack_items = packObject.getJSONArray("pack_items");
            for (int i = 0; i < pack_items.size(); i++) {
                JSONObject information = pack_items.getJSONObject(i);
                if (information.getString("sku_id").equalsIgnoreCase(skuId)) {
                    return true;
                }
            }
            // The map is rebuilt on every miss, so it always reflects the currently loaded pack.
            SkuPackList = packObject.getJSONObject("SkuPackList");
            initSkuPacketListMap();
            // 加工箱判断商品
            if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && SkuPackList != null && !SkuPackList.isEmpty()) {// 启用加工箱
                if (SkuPackListMap.containsKey(skuId)) {
                    JSONObject skuInfo = SkuPackListMap.get(skuId);
                    int subPackQty = 0;
                    // SubPackQty is read only for entries that have a SubPackId; otherwise it
                    // stays 0 and the substitution below is skipped.
                    if (skuInfo.containsKey("SubPackId")) {//加工箱商品，设置加工箱数量
                        subPackQty = skuInfo.getInteger("SubPackQty");
                    }
                    String subPackId = "";
                    if (skuInfo.containsKey("SkuId")) {
                        subPackId = skuInfo.getString("SkuId");
                    }

                    if (!StringUtil.isEmpty(subPackId) && subPackQty > 0) {
                        this.SubPackQty = subPackQty;
                        skuEdit.setText(subPackId);
                        subPackQtyText.setText("X " + SubPackQty);
                        //包含加工箱==此时没有校验商品是否存在箱内，需要再次校验
                        return isContainSku(subPackId);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Sends the box text, the SKU and the multiplied quantity as three positional parameters to
     * FreePick.
     */
    private void OpenPackPick(String strBin, String strSki, int qty) {
        if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack) {// 启用加工箱
            if (SubPackQty > 0) {
                qty = qty * SubPackQty;
            }
        }
        List<Object> param = new ArrayList<Object>();
        param.add(strBin);
        param.add(strSki);
        param.add(qty);
        try {
            WMSHttpUtil.postObject("/app/wms/wave/pickwave.aspx", "FreePick", param, this,
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            AjaxInfo result = (AjaxInfo) msg.obj;
                            // The multiplier is cleared before the result is checked, so a retry
                            // after a failure starts without it.
                            subPackQtyText.setText("");
                            SubPackQty = 0;
                            if (result.IsSuccess) {
                                playEnd(null, "操作成功");
                                // Locked: the box and the loaded pack stay, so only the SKU and
                                // quantity need scanning again; unlocked: reset() also drops
                                // packObject.
                                if (isLocked) {
                                    pickSku = null;
                                    setFocusAndSetText(skuEdit, "");
                                    qtyEdit.setText("");
                                } else {
                                    reset();
                                }
                            } else {
                                // On failure the SKU field keeps its text and gets focus, and only
                                // the quantity is cleared.
                                DialogJst.showError(mBaseActivity, result.ErrorMsg, 3);
                                setFocus(skuEdit);
                                qtyEdit.setText("");
                            }
                        }

                    });

        } catch (Exception e) {
            DialogJst.showError(mBaseActivity, e, 4);
            setErrorInfo(e.getMessage());
        }

    }

    /**
     * In common mode a bin code only moves focus to the SKU field, so it stays in the box field
     * and is later sent as Bin. Any other valid pack id is posted to FreePickPack by itself. In
     * open-pack mode the pack is loaded instead.
     */
    private void doPackEditInputEnter(String strBin) {
        try {
            if (!isOpenPick) {
                if (CommonRequest.isBin(strBin)) {
                    setNextFocus(packEdit, skuEdit);
                    return;
                }
                strBin = formatPackId(strBin);
                if (!StringUtil.isEmpty(strBin)) {
                    List<Object> param = new ArrayList<Object>();
                    param.add(strBin);
                    postString("/app/wms/wave/pickwave.aspx", "FreePickPack", param, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            try {
                                AjaxInfo ai = (AjaxInfo) msg.obj;
                                if (ai.IsSuccess) {
                                    setFocusAndSetText(packEdit, "");
                                    // The error dialog, at level 0, is used here to show the
                                    // result returned on success.
                                    DialogJst.showError(mBaseActivity, "已拣" + ai.Obj, 0);
                                } else {
                                    setFocusAndSetText(packEdit, "");

                                }
                            } catch (Exception ex) {
                                setFocusAndSetText(packEdit, "");
                                setErrorInfo(ex.getMessage());
                            }

                        }
                    });
                } else {
                    // A scan that formatPackId rejects is treated as neither a box nor a bin.
                    showToast("请输入正确的箱号或仓位");
                    setFocusAndSetText(packEdit, "");
                }

            } else {
                getPackInfo(strBin);
            }
        } catch (Exception e) {
            setErrorInfo(e.getMessage());
        }
    }

    /**
     * Loads the pack so isContainSku can check scans against it, then moves focus to the SKU
     * field. On failure packObject keeps its previous value.
     */
    private void getPackInfo(String strBin) {
        String packId = formatPackId(strBin);
        if (StringUtil.isEmpty(packId)) {
            setErrorInfo("箱号扫描错误");
            return;
        }
        CommonRequest.getPackInfo(packId, this, new Handler() {

            @Override
            public void handleMessage(Message msg) {
                AjaxInfo result = (AjaxInfo) msg.obj;
                if (!result.IsSuccess) {
                    DialogJst.showError(mBaseActivity, result.ErrorMsg, 3);
                    setFocusAndSetText(packEdit, "");
                    return;
                }
                if (result.IsSuccess) {
                    packObject = (JSONObject) result.Obj;
                    setFocus(skuEdit);
                } else {
                    setFocusAndSetText(packEdit, "");
                }
            }
        });
    }


    @Override
    public String getEachTag() {
        return "FREE_PICK_EACH";
    }

    private void initValue() {
        // The title shows the logged-in user's name from stored settings.
        setTitle("自由拣(" + mSp.getUserName() + ")");
    }

    /**
     * Clears every part of the pick state, including packObject, so open-pack mode needs the pack
     * scanned again.
     */
    private void reset() {
        SubPackQty = 0;
        subPackQtyText.setText("");
        pickSku = null;
        setFocusAndSetText(packEdit, "");
        skuEdit.setText("");
        qtyEdit.setText("");
        packObject = null;
    }

    View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == clearSkuBtn) {
                skuEdit.setText("");
                clearSkuBtn.setVisibility(View.INVISIBLE);
            } else if (v == clearQtyBtn) {
                // The custom keypad is hidden before the quantity is cleared.
                if (keyView != null) {
                    keyView.hideKeyboard();
                }
                qtyEdit.setText("");
                clearQtyBtn.setVisibility(View.INVISIBLE);
            } else if (v == clearPackBtn) {
                packEdit.setText("");
                clearPackBtn.setVisibility(View.INVISIBLE);
            }
        }
    };


    /**
     * Accepts only a non-empty integer. Common mode validates it through checkQty, while open-pack
     * mode posts it straight away with the current SKU field text. Invalid input returns focus to
     * the SKU field and drops pickSku, so the SKU has to be scanned again.
     */
    private void numEnter() {
        if (keyView != null) {
            keyView.hideKeyboard();
        }
        String strQty = StringUtil.formatInput(qtyEdit.getText().toString());
        if (!StringUtil.isEmpty(strQty) && StringUtil.isInteger(strQty)) {
            int numQty = StringUtil.toInt(strQty);

            if (!isOpenPick) {
                // 校验数量范围和商品
                checkQty(numQty);
            } else {
                OpenPackPick(packEdit.getText().toString(), Utility.formatSkuEx(skuEdit), numQty);
            }

        } else {
            setNextFocus(qtyEdit, skuEdit);
            pickSku = null;
        }
    }


    private void checkQty(int numQty) {
        // The valid range is 1 to StringUtil.MaxInputCount inclusive; focus stays on the quantity
        // field so it can be corrected.
        if (numQty <= 0 || numQty > StringUtil.MaxInputCount) {
            setErrorInfo(R.string.err_number_out);
            setFocus(qtyEdit);
            return;
        }
        String strBin = StringUtil.formatInput(packEdit.getText().toString());
        String strSkuId = skuEdit.getText().toString();

        if (pickSku == null) {
            setErrorInfo("请重新扫描商品");
            setFocusAndSetText(skuEdit, "");
            return;
        }

        // The SKU text may have been edited since the lookup, so the pick goes ahead only while it
        // still names pickSku ignoring case; the text is then sent as SkuSn.
        if (pickSku != null && !strSkuId.equalsIgnoreCase(pickSku.SkuId)) {
            setErrorInfo("扫描的商品信息获取失败，请重新扫描");
            setFocusAndSetText(skuEdit, "");
            setFocus(qtyEdit, false);
            pickSku = null;
            return;
        }

        pick(strBin, pickSku, numQty, strSkuId);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // The flag is the state of the common button, so true means common mode. Both branches
        // reset so that state from one mode never reaches the other.
        isOpenPick = !b;

        if (b) {
            packEdit.setHint("箱号|仓位");
            reset();
        } else {
            packEdit.setHint("箱号");
            reset();
        }

    }

    /**
     * The lock icon follows isLocked; unlocking also runs reset(), which clears the box field
     * along with the rest.
     */
    private void swichLockTxt() {
        if (isLocked) {
            lockTxt.setImageResource(R.drawable.lock_bin_on);
        } else {
            if(!packEdit.isFocused()) {
                packEdit.setText("");
            }
            lockTxt.setImageResource(R.drawable.lock_bin_off);
            reset();
        }
    }

    /**
     * Builds a JSON object with Bin, SkuId, SkuSn and Qty and sends it to FreePickSku as one
     * string parameter. For example, a quantity of 2 with SubPackQty 10 sends Qty 20.
     */
    private void pick(String strBin, final SkuInfo skuInfo, int numQty, String skuSn) {
        if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack) {// 启用加工箱
            if (SubPackQty > 0) {
                numQty = numQty * SubPackQty;
            }
        }

        JSONObject jo = new JSONObject();
        jo.put("Bin", strBin);
        // skuInfo is null only on the GetSeriesNumberSku fallback, and then an empty SkuId is
        // sent.
        jo.put("SkuId", skuInfo != null ? skuInfo.SkuId : "");
        jo.put("SkuSn", skuSn);
        jo.put("Qty", numQty);

        List<Object> param = new ArrayList<Object>();
        param.add(jo.toJSONString());
        try {
            WMSHttpUtil.postObject("/app/wms/wave/pickwave.aspx", "FreePickSku", param, this,
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {

                            AjaxInfo result = (AjaxInfo) msg.obj;
                            SubPackQty = 0;
                            subPackQtyText.setText("");
                            if (result.IsSuccess) {
                                playEnd(null, "操作成功");
                                // After a serial SKU, focus moves from the quantity field to the
                                // SKU field for the next serial scan, and neither reset nor the
                                // lock branch runs.
                                if (skuInfo != null && skuInfo.IsSkuSN) {
                                    setNextFocus(qtyEdit, skuEdit);
                                } else {
                                    if (isLocked) {
                                        pickSku = null;
                                        setFocusAndSetText(skuEdit, "");
                                        qtyEdit.setText("");
                                    } else {
                                        reset();
                                    }
                                }
                            } else {
                                // On failure the fields are left as they are so the user can see
                                // what was submitted.
                                DialogJst.showError(mBaseActivity, result.ErrorMsg, 3);
                            }
                        }
                    });
        } catch (Exception e) {
            DialogJst.showError(mBaseActivity, e, 4);
            setErrorInfo(e.getMessage());
            // When the request throws, the multiplier is cleared here, just as the response
            // handlers do.
            SubPackQty = 0;
            subPackQtyText.setText("");
        }

    }

    /**
     * Cleared first so entries from a previously loaded pack do not remain. Each value is parsed
     * from its string form, and a later entry with the same key or SubPackId replaces an earlier
     * one.
     */
    private void initSkuPacketListMap() {
        SkuPackListMap.clear();
        if (SkuPackList == null) {
            return;
        }
        for (String key : SkuPackList.keySet()) {
            JSONObject skupacket = JSONObject.parseObject(SkuPackList.getString(key));
            SkuPackListMap.put(key, skupacket);
            String SubPackId = StringUtil.getString(skupacket, "SubPackId", "");
            if (SubPackId.trim().length() > 0) {
                SkuPackListMap.put(SubPackId, skupacket);
            }
        }
    }

    TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The field is identified by comparing Editable identity; an empty field hides its
            // clear button and any text shows it.
            if (s.toString().length() < 1) {
                if (s == skuEdit.getEditableText()) {
                    clearSkuBtn.setVisibility(View.INVISIBLE);
                } else if (s == qtyEdit.getEditableText()) {
                    clearQtyBtn.setVisibility(View.INVISIBLE);
                } else if (s == packEdit.getEditableText()) {
                    clearPackBtn.setVisibility(View.INVISIBLE);
                }
            } else {
                if (s == skuEdit.getEditableText()) {
                    clearSkuBtn.setVisibility(View.VISIBLE);
                } else if (s == qtyEdit.getEditableText()) {
                    clearQtyBtn.setVisibility(View.VISIBLE);
                } else if (s == packEdit.getEditableText()) {
                    clearPackBtn.setVisibility(View.VISIBLE);
                }
            }
        }
    };
}
