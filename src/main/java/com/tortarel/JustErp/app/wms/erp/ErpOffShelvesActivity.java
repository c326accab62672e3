/*
 * Runs a barcode-driven off-shelving screen. The operator enters a bin and, when the pack switch
 * is on, a box; then scans a SKU and confirms a quantity. Each step posts to the server's ToPack
 * page through CommonRequest, and a Handler callback moves focus to the next field. The bin step
 * (CheckBin) sets mBinId, nBinName and binItems; the SKU step (CheckBinSku) sets mSkuId, mSkuSN
 * and the sub-pack multiplier; checkQty then sends SaveQty or SaveAllQty using that shared state,
 * so the steps must succeed in that order. A successful save adds to a per-SKU tally and resets
 * the form, keeping the bin when the persisted lock is on. When the Intent carries a
 * SkuLocationModel, the fields are prefilled and the bin and SKU requests chain on their own.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.customview.ScanEditText;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.model.wms.SkuLocationModel;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.utils.AlertHelper;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.com.SlideSwitch;
import com.tortarel.JustErp.lib.utils.speechiat.IatUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Off-shelving screen built on ErpBaseActivity, which supplies the inherited mSp, isByEach,
 * zhuTxt, keyView, _WMSSetting, setFocus and the SKU display helpers used here.
 */
public class ErpOffShelvesActivity extends ErpBaseActivity {

    private TextView titleTxt;
    private SlideSwitch packSwitch;

    private TextView goodsNoTxt;
    private TextView moveInTxt;
    private TextView offNumTxt;
    private EditText skuEdit;
    private EditText qtyEdit;
    private EditText binEdit;
    private EditText backup_edit;
    private Button resetBtn;
    private ScanEditText packEdit;
    private ImageView lockTxt;
    private View boxLayout, qtyLayout;
    private ImageView btn_speech;
    private TextView multipleText;

    private IatUtil mIatUtil;

    /**
     * Server bin id returned by CheckBin. CheckBinSku overwrites it with a returned packid, and
     * SaveQty sends it as its first argument.
     */
    private String mBinId = "";
    /**
     * Bin name as typed when CheckBin succeeded; CheckBinSku sends this instead of re-reading
     * binEdit.
     */
    private String nBinName = "";
    /**
     * Box id from CheckPack or NewPack; stays empty outside pack mode and is sent as-is to both
     * save calls.
     */
    private String mPackId = "";
    /**
     * SKU confirmed by CheckBinSku; it is the key of the _ScanItems tally and the SKU that SaveQty
     * saves.
     */
    private String mSkuId = "";
    /**
     * The scanned unique code when CheckBinSku treats the scan as one, otherwise empty; sent with
     * SaveQty.
     */
    private String mSkuSN = "";
    /**
     * Items array from CheckBin, each with sku_id and qty, used to show the stock of the scanned
     * SKU in this bin.
     */
    private JSONArray binItems;
    /**
     * Per-SKU tally of saved quantities as objects of skuId and qty, summed into offNumTxt after
     * each save; reSet replaces it with an empty array.
     */
    private JSONArray _ScanItems = new JSONArray();
    /**
     * Unique codes already scanned, so a repeated serial is refused before any request; reSet
     * empties it.
     */
    private Set<Object> _SkuSNList = new HashSet<>();
    private String settingStr = "";
    /**
     * Quantity at or above which numEnterFun asks the operator to confirm before saving.
     */
    private int max = 0;
    /**
     * Holds num times the sub-pack multiplier after checkQty, and is what SaveQty sends and the
     * tally adds.
     */
    int qty;//校验通过编辑框内的数量

    /**
     * Set by the pack switch; true shows the box row and starts focus on the box field.
     */
    private boolean _ByPack = false;
    /**
     * Persisted under ErpOffShelvesLock; while true, reSet keeps the bin field and its ids.
     */
    private boolean isLock = false;
    /**
     * One-shot flag from the reset button that makes reSet clear a locked bin too; reSet turns it
     * off at the end.
     */
    private boolean doReset = false;
    private boolean isChooseSkuCode = false;
    /**
     * True when opened with a model extra; the bin and pack callbacks then advance on their own.
     * reSet and a successful save clear it.
     */
    boolean isFromSearchPage = false;
    /**
     * Whole-bin mode chosen in doSkuEditInputEner; switches checkQty to SaveAllQty and is cleared
     * after a successful save.
     */
    boolean isAllOff = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views must be bound before initValue writes titleTxt and qtyLayout; the search-page
        // prefill runs last because it starts a request that moves focus.
        setContentView(R.layout.activity_erp_off_shelves);
        initComponse();
        initValue();
        initPage();
        initDataFromSerachPage();
    }

    /**
     * Prefills bin, SKU and quantity from a location record passed by a search screen, then starts
     * the bin check, whose callback continues into the SKU check.
     */
    private void initDataFromSerachPage() {
        SkuLocationModel model = (SkuLocationModel) getIntent().getSerializableExtra("model");
        if (model != null) {
            isFromSearchPage = true;
            String skuId = getIntent().getStringExtra("skuId");
            // A record of type "Bin" carries the bin code in name; any other type carries it in
            // bin.
            if (model.binType != null && model.binType.equals("Bin")) {
                binEdit.setText(model.name);
            } else {
                binEdit.setText(model.bin);
            }
            skuEdit.setText(skuId);
            qtyEdit.setText(model.qty);
            // With isFromSearchPage set, the CheckBin callback calls doSkuEditInputEner, so bin
            // and SKU are checked without the operator pressing enter.
            doBinEditInputEnter();
        }
    }

    private void initValue() {
        // Example: an empty AUTO_MAX_NUMBER gives 999999; a setting of "500" gives 500, so typing
        // 500 or more asks for confirmation.
        max = TextUtils.isEmpty(mSp.getJustSetting("AUTO_MAX_NUMBER"))?999999:Integer.valueOf(mSp.getJustSetting("AUTO_MAX_NUMBER"));
        titleTxt.setText("下架");
        // In each mode every scan counts as one piece, so the quantity row is hidden.
        qtyLayout.setVisibility(isByEach?View.GONE:View.VISIBLE);
    }

    private void initComponse() {
        multipleText = (TextView) findViewById(R.id.tv_multiple);
        // Tag 0 means no sub-pack multiplier. checkQty casts this tag to Integer, so it must
        // always hold an Integer.
        multipleText.setTag(0);
        boxLayout = findViewById(R.id.move_goods_box_layout);
        qtyLayout = findViewById(R.id.off_shelves_qty_layout);
        titleTxt = (TextView) findViewById(R.id.top_title);
        goodsNoTxt = (TextView) findViewById(R.id.move_goods_no_text);
        moveInTxt = (TextView) findViewById(R.id.move_goods_in_stock_text);
        offNumTxt = (TextView) findViewById(R.id.move_goods_off_shelves_text);
        resetBtn = (Button) findViewById(R.id.move_goods_rest);
        packSwitch = (SlideSwitch) findViewById(R.id.to_pack_switch);

        skuEdit = (EditText) findViewById(R.id.move_goods_no_edit);
        qtyEdit = (EditText) findViewById(R.id.move_goods_num_edit);
        binEdit = (EditText) findViewById(R.id.move_goods_in_edit);
        packEdit = (ScanEditText) findViewById(R.id.move_goods_box_edit);
        lockTxt = (ImageView) findViewById(R.id.lock_txt_in);
        backup_edit = (EditText) findViewById(R.id.backup_edit);
        btn_speech = (ImageView) findViewById(R.id.btn_speech);

        resetBtn.setOnClickListener(btnClick);

        addEditChangTextListener(packEdit);
        addEditChangNumTextListener(qtyEdit);
        addEditChangTextListener(binEdit);
        addEditChangTextListener(skuEdit);

        btn_speech.setOnClickListener(btnClick);

        // switchByeach flips each mode and returns the new state, which decides whether the
        // quantity row shows; the form is reset so no half-entered scan carries across modes.
        zhuTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (switchByeach()) {
                    qtyLayout.setVisibility(View.GONE);
                } else {
                    qtyLayout.setVisibility(View.VISIBLE);
                }
                reSet();
            }
        });

        //支持硬件扫描
        packEdit.setInputType(ScanEditText.InputType.PICK_ID);
        // Hardware scans into the box field end in this callback rather than an editor action.
        packEdit.setOnScanHandleCallBack(new ScanEditText.OnScanHandleCallBack() {
            @Override
            public void callBack() {
                doPackEditInputEnter();
            }
        });

        binEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only an enter action triggers the bin check; returning true consumes every
                // editor action, so focus does not move on its own.
                if (isKeyEnter(actionId, event)) {
                    doBinEditInputEnter();
                }
                return true;
            }
        });

        skuEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isKeyEnter(actionId, event)) {
                    doSkuEditInputEner();
                }
                return true;
            }
        });

        // The base-class numeric entry calls this handler when the quantity is confirmed.
        setNumEditView(qtyEdit, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                numEnterFun();
            }
        });

        packSwitch.setSlideListener(new com.tortarel.JustErp.lib.utils.com.SlideSwitch.SlideListener() {
            @Override
            public void open() {
                _ByPack = true;
                initPage();
                // From the search page the prefilled fields are kept; otherwise switching mode
                // clears the form.
                if (!isFromSearchPage) {
                    reSet();
                }

            }

            @Override
            public void close() {
                _ByPack = false;
                initPage();
                if (!isFromSearchPage) {
                    reSet();
                } else {
                    // Leaving pack mode from the search page skips the box, so focus goes straight
                    // to the prefilled quantity.
                    setFocus(qtyEdit);
                }
            }
        });

        lockTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlocking resets the form, so the kept bin is cleared at once.
                setLockInBinTxt(!isLock);
                if (!isLock) {
                    reSet();
                }

            }
        });

        // The stored string counts as locked only when it equals "true", ignoring case;
        // setLockInBinTxt then writes the value back and sets the icon.
        isLock = mSp.getJustSetting("ErpOffShelvesLock").equalsIgnoreCase("true");
        setLockInBinTxt(isLock);
    }

    private void setLockInBinTxt(boolean value) {
        // Saves the lock state to settings on every change, so it survives a restart.
        isLock = value;
        mSp.addJustSetting("ErpOffShelvesLock", String.valueOf(isLock));
        swichLockTxt(lockTxt, value);
    }

    private void swichLockTxt(ImageView txtView, boolean isLock) {
        if (isLock) {
            txtView.setImageResource(R.drawable.lock_bin_on);
        } else {
            txtView.setImageResource(R.drawable.lock_bin_off);
        }
    }

    /**
     * Checks the typed bin on the server. On success it stores the bin id, item list and stock
     * total, then focuses the SKU field; on failure it clears the bin and refocuses it. Returns
     * true in every case.
     */
    private boolean doBinEditInputEnter() {
        final String binName = binEdit.getText().toString().trim();

        if (!StringUtil.isEmpty(binName)) {
            List<Object> list_args = new ArrayList<Object>();
            list_args.add(binName);
            CommonRequest.getCommonRequest("/app/wms/ToPack/ToPack.aspx", "CheckBin", list_args, this,
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            Bundle bundle = msg.getData();
                            try {
                                if (bundle.getBoolean("IsSuccess")) {
                                    JSONObject ob = JSONObject.parseObject(bundle.getString("returnValue"));
                                    if (ob != null) {
                                        binItems = ob.getJSONArray("items");

                                        mBinId = ob.getString("bin_id");
                                        // nBinName is taken from the field only after the server
                                        // accepts it, so doOff always sends a checked bin name.
                                        nBinName = binEdit.getText().toString().trim();

                                        // With produced batches enabled the stock total comes from
                                        // totalQty, otherwise from bin_total_qty.
                                        if (_WMSSetting.EnableProducedBatch) {
                                            moveInTxt.setText(ob.getString("totalQty"));
                                        } else {
                                            moveInTxt.setText(ob.getString("bin_total_qty"));
                                        }

                                        setFocus(skuEdit);
                                        // Continues the search-page chain into the SKU check,
                                        // which reads the SKU already placed in skuEdit.
                                        if (isFromSearchPage) {
                                            doSkuEditInputEner();
                                        }
                                    } else {
                                        DialogJst.showError(mBaseActivity, "找不到仓位", 3);
                                    }
                                } else {
                                    DialogJst.showError(mBaseActivity, bundle.getString("errorMsg"), 3);
                                    // The check failed, so the bin field is cleared for a rescan.
                                    if (binEdit != null) {
                                        binEdit.setText("");
                                        setFocus(binEdit);
                                    }
                                }
                            } catch (Exception ee) {
                                DialogJst.showError(mBaseActivity, ee.getMessage(), 3);
                                // A parse or other error is handled like a server rejection: error
                                // shown, bin cleared.
                                if (binEdit != null) {
                                    binEdit.setText("");
                                    setFocus(binEdit);
                                }
                            }
                        }
                    });
        } else {
            showToast("仓位不能为空！");
        }

        return true;
    }

    /**
     * Handles the SKU field's enter. If the scan equals the bin text and is a bin code, it offers
     * to take the whole bin off; otherwise it resolves the SKU and continues in doOff.
     */
    private boolean doSkuEditInputEner() {
        final String skuId = Utility.formatSkuEx(skuEdit);
        // Example: with bin A-01 entered, scanning A-01 into the SKU field matches here and means
        // the whole bin.
        if (skuId.equalsIgnoreCase(binEdit.getText().toString()) && CommonRequest.isBin(skuId)) {
            // When _WmsClosePackToBin is set, whole-bin and whole-box operations are refused and
            // the scan is cleared.
            if (_WmsClosePackToBin) {
                showToast("不支持整仓或者整箱操作！");
                skuEdit.setText("");
            } else {
                DialogJst.sendConfrimMessage(
                        this
                        , "确认是否整个仓位商品下架？"
                        , new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                isAllOff = true;
                                // SaveAllQty does not send a quantity, so 1 only passes checkQty's
                                // range check; the saved amount comes back as BinQty.
                                checkQty(1);
                            }
                        }, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                skuEdit.setText("");
                            }
                        }
                );
            }
            return true;
        }
        // With OneToMoreSkuPick on, the code is first looked up so the operator can choose among
        // several SKUs; loadSkuInfo then calls doOff.
        if (_WMSSetting.OneToMoreSkuPick) {
            loadSkuInfo(skuId);
        } else {
            doOff(skuId);
        }
        return true;

    }

    /**
     * Validates the scanned SKU, checks it against the bin on the server, shows its stock and
     * details, and saves right away when the quantity is known. Otherwise it leaves focus on the
     * quantity field for manual entry. Returns true in every case.
     */
    private boolean doOff(final String skuId) {

        if (!StringUtil.isEmpty(skuId)) {
            //#region 校验规则
            if (!checkSkuId(skuId)) {
                return true;
            }
            //#endregion
            goodsNoTxt.setText(skuId);

            String valueStr = skuId;
            final int valueNum;
            // A scan that also encodes a quantity is split into its SkuId and Qty. A plain scan
            // leaves valueNum at 0, which means the quantity must be typed.
            JSONObject vob = CommonRequest.skuScanInfoParse(valueStr);
            if (vob != null) {
                valueStr = vob.getString("SkuId");
                valueNum = vob.getIntValue("Qty");
            } else {
                valueNum = 0;
            }

            // A code already recorded as a unique code is refused and the field cleared.
            if (_SkuSNList.contains(valueStr)) {
                showToast("唯一码已扫描");
                skuEdit.setText("");
                return true;
            }

            String _sid = calcScanSkuId(valueStr);

            List<Object> list_args = new ArrayList<Object>();
            // CheckBinSku arguments in order: checked bin name, the id from calcScanSkuId, and the
            // scanned or parsed code.
            list_args.add(nBinName);
            list_args.add(_sid);
            list_args.add(valueStr);

            CommonRequest.getCommonRequest("/app/wms/ToPack/ToPack.aspx", "CheckBinSku", list_args, this,
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            try {
                                Bundle bundle = msg.getData();
                                if (bundle.getBoolean("IsSuccess")) {
                                    JSONObject ob = JSONObject.parseObject(bundle.getString("returnValue"));
                                    if (ob.containsKey("SkuId")) {
                                        if (ob.containsKey("packid")) {
                                            // A returned packid replaces mBinId, so the later
                                            // SaveQty sends the box id in the bin position.
                                            mBinId = ob.getString("packid");
                                        }

                                        // When ProducedBatchSkuPack is on and SubPackQty is above
                                        // 0, the multiplier is shown as "X n" and kept in the tag.
                                        // Example: SubPackQty 6 with quantity 2 makes checkQty
                                        // save 12.
                                        if (ob.containsKey("SubPackQty") && ob.getInteger("SubPackQty") > 0 && WmsConfig.getInstance().getConfig().ProducedBatchSkuPack) {
                                            multipleText.setText("X " + ob.getInteger("SubPackQty"));
                                            multipleText.setTag(ob.getInteger("SubPackQty"));
                                            skuEdit.setText(ob.getString("SkuId"));
                                        }

                                        int num = valueNum;

                                        mSkuSN = "";
                                        mSkuId = ob.getString("SkuId");
                                        showSkuInfo(ob);
                                        if (binItems != null) {
                                            // Shows this SKU's quantity in the bin; if sku_id
                                            // appears more than once, the last match is shown.
                                            for (int i = 0; i < binItems.size(); i++) {
                                                JSONObject it = binItems.getJSONObject(i);
                                                if (it.getString("sku_id").trim().equals(mSkuId)) {
                                                    int qty = it.getIntValue("qty");
                                                    moveInTxt.setText(String.valueOf(qty));
                                                }
                                            }
                                        }

                                        // a unique code or each-scan mode always counts as one piece
                                        boolean isSN = CommonRequest.isSkuSN(skuId, ob.getString("ScanSkuId"));
                                        if (isSN || isByEach) {
                                            if (isSN) {
                                                // Recorded so the same unique code is refused on a
                                                // later scan.
                                                _SkuSNList.add(skuId);
                                                mSkuSN = skuId;
                                            }
                                            num = 1;
                                        }

                                        setFocus(qtyEdit);
                                        // A quantity of 0 means none was parsed and neither SN nor
                                        // each mode applies, so nothing is saved until the
                                        // operator enters one and numEnterFun runs.
                                        if (num > 0) {
                                            qtyEdit.setText("" + num);
                                            checkQty(num);
                                        }

                                    } else {
                                        skuEdit.setText("");
                                        DialogJst.showError(mBaseActivity, "找不到商品编码！", 3);
                                        setFocus(skuEdit);
                                    }

                                } else {
                                    DialogJst.showError(mBaseActivity, bundle.getString("errorMsg"), 3);
                                    skuEdit.setText("");
                                    setFocus(skuEdit);

                                    return;

                                }
                            } catch (Exception ee) {
                                ee.printStackTrace();
                                DialogJst.showError(mBaseActivity, ee.getMessage(), 3);
                                skuEdit.setText("");
                                setFocus(skuEdit);
                            }
                        }
                    });
        } else {
            showToast("商品编码不能为空！");
        }
        return true;
    }

    /**
     * A typed box code is normalized by formatPackId and checked with CheckPack. An empty field
     * asks the server for a new box through NewPack. Either way the id goes into mPackId and focus
     * moves on.
     */
    private boolean doPackEditInputEnter() {
        final String packId = packEdit.getText().toString().trim();
        if (!StringUtil.isEmpty(packId)) {
            final String useId = formatPackId(packId);
            // An empty result means the scanned code is not a box code, so no request is sent.
            if (useId.isEmpty()) {
                setErrorInfo("扫描箱号错误");
                setFocusAndSetText(packEdit, "");
                return true;
            }
            List<Object> list_args = new ArrayList<Object>();
            list_args.add(useId);
            CommonRequest.getCommonRequest("/app/wms/ToPack/ToPack.aspx", "CheckPack", list_args, this,
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            Bundle bundle = msg.getData();
                            if (bundle.getBoolean("IsSuccess")) {
                                mPackId = useId;
                                packEdit.setText(mPackId);
                                //设置焦点
                                if (isFromSearchPage) {
                                    setFocus(qtyEdit);
                                } else {
                                    setFocus(binEdit);
                                }
                            } else {
                                DialogJst.showError(mBaseActivity, bundle.getString("errorMsg"), 3);
                                packEdit.setText("");
                                setFocus(packEdit);
                            }
                        }
                    });
        } else {
            // Empty box field: NewPack returns a new box id as the plain returnValue string.
            CommonRequest.getCommonRequest(
                    "/app/wms/ToPack/ToPack.aspx?pack_type=",
                    "NewPack",
                    new ArrayList<Object>(), this,
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            Bundle bundle = msg.getData();
                            if (bundle.getBoolean("IsSuccess")) {
                                mPackId = bundle.getString("returnValue");
                                packEdit.setText(mPackId);
                                //设置焦点
                                if (isFromSearchPage) {
                                    setFocus(qtyEdit);
                                } else {
                                    setFocus(binEdit);
                                }
                            } else {
                                DialogJst.showError(mBaseActivity, bundle.getString("errorMsg"), 3);
                                packEdit.setText("");
                                setFocus(packEdit);
                            }
                        }
                    });
        }
        return true;
    }

    /**
     * Validates the typed quantity before saving. Example with max 999999: "12" saves 12 directly,
     * "1000000" asks for confirmation first, and "abc" clears the field with a toast.
     */
    private void numEnterFun() {
        final String value = qtyEdit.getText().toString().trim();
        if (StringUtil.isInteger(value)) {
            // StringUtil.isInteger has accepted the text above, so Integer.valueOf runs only on
            // integer text.
            if (Integer.valueOf(value) >= max) {
                DialogJst.sendConfrimMessage(mBaseActivity, "数量超过预设值，是否确认输入准确？", new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (keyView != null) {
                            keyView.hideKeyboard();
                        }
                        int num = StringUtil.toInt(value);
                        checkQty(num);
                    }
                }, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // Declining the confirmation discards the quantity; nothing is saved.
                        qtyEdit.setText("");
                    }
                });
            } else {
                if (keyView != null) {
                    keyView.hideKeyboard();
                }
                int num = StringUtil.toInt(value);
                checkQty(num);
            }
        } else {
            qtyEdit.setText("");
            showToast("请输入正确的数量");
        }
    }

    /**
     * Shows or hides the box row from _ByPack and focuses the first field of the flow: the box in
     * pack mode, otherwise the bin.
     */
    private void initPage() {
        if (_ByPack) {
            boxLayout.setVisibility(View.VISIBLE);
            setFocus(packEdit);
        } else {
            boxLayout.setVisibility(View.GONE);
            setFocus(binEdit);
        }
    }

    /**
     * Clears all per-scan state and fields ready for the next item. Bin text and ids are kept when
     * locked unless doReset forces a full clear. Focus goes to the SKU field when a locked bin is
     * still filled, otherwise to the bin.
     */
    private void reSet() {
        multipleText.setText("");
        multipleText.setTag(0);

        mPackId = "";
        mSkuId = "";
        mSkuSN = "";
        _ScanItems = new JSONArray();
        // A new set means previously scanned unique codes may be scanned again after a reset.
        _SkuSNList = new HashSet<>();
        if (!isLock || doReset) {
            binEdit.setText("");
            mBinId = "";
            nBinName = "";
        }

        packEdit.setText("");
        skuEdit.setText("");
        qtyEdit.setText("");
        backup_edit.setText("");
        // Focus is removed from every field first, so only the field chosen below ends up focused.
        setFocus(packEdit, false);
        setFocus(qtyEdit, false);
        setFocus(binEdit, false);
        setFocus(skuEdit, false);
        goodsNoTxt.setText("---------");
        cleanSkuInfo();
        moveInTxt.setText("0");

        isFromSearchPage = false;

        // initPage sets focus too, so the lock check after it decides the final focus.
        initPage();
        //在锁定仓位情况下， 判断下是否要设置仓位编码的焦点
        if (isLock && !StringUtil.isEmpty(binEdit.getText().toString())) {
            setFocus(skuEdit, true);//默认焦点移到商品编码上
        } else {
            setFocus(binEdit, true);//默认焦点移到移入仓位上
        }

        // doReset is one-shot, so the next automatic reset respects the lock again.
        if (doReset) {
            doReset = false;
        }
    }

    /**
     * The remark is URL-encoded because it is appended to the request path's query string; if
     * encoding fails, an empty remark is sent.
     */
    private String getRemark() {
        String remark = "";
        try {
            remark = URLEncoder.encode(backup_edit.getText().toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return remark;
    }

    /**
     * Sends the save for the current bin, box and SKU, applying the sub-pack multiplier to num. On
     * success it updates the running tally and offNumTxt and resets the form; on failure it clears
     * only the quantity.
     */
    private void checkQty(final int num) {
        qty = num;
        String modifyStr = multipleText.getText().toString();
        int modify = (Integer) multipleText.getTag();
        // The multiplier applies only when ProducedBatchSkuPack is on and a label and a positive
        // tag are both set. Example: tag 6 and num 3 give qty 18.
        if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && !StringUtil.isEmpty(modifyStr) && modify > 0) {
            qty = num * modify;
        } else {
            qty = num;
        }

        // Quantities below 0 or above StringUtil.MaxInputCount are rejected before any request.
        if (qty < 0 || qty > StringUtil.MaxInputCount) {
            showToast(R.string.err_number_out);
            return;
        }

        List<Object> list_args = new ArrayList<Object>();
        String modeName = "";
        if (isAllOff) {
            // Whole-bin save sends the scanned bin code and box id; the per-item SaveQty below
            // sends bin id, box id, SKU, unique code and quantity, in that order.
            list_args.add(Utility.formatSkuEx(skuEdit));
            list_args.add(mPackId);
            modeName = "SaveAllQty";
        } else {
            list_args.add(mBinId);
            list_args.add(mPackId);
            list_args.add(mSkuId);
            list_args.add(mSkuSN);
            list_args.add(qty);
            modeName = "SaveQty";
        }
        CommonRequest.getCommonRequest("/app/wms/ToPack/ToPack.aspx?remark=" + getRemark(), modeName, list_args, this,
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        Bundle bundle = msg.getData();
                        // The multiplier is cleared whatever the result, so it never carries over
                        // to another scan.
                        multipleText.setText("");
                        multipleText.setTag(0);
                        if (bundle.getBoolean("IsSuccess")) {
                            JSONObject valueOB = JSONObject.parseObject(bundle.getString("returnValue"));

                            JSONObject item = null;
                            // Finds this SKU's existing tally entry; if there is more than one,
                            // the last match is used.
                            for (int i = 0; i < _ScanItems.size(); i++) {
                                JSONObject it = _ScanItems.getJSONObject(i);
                                if (it.getString("skuId").equals(mSkuId)) {
                                    item = it;
                                }
                            }

                            if (item == null) {
                                JSONObject _ob = new JSONObject();
                                _ob.put("skuId", mSkuId);
                                // A normal save adds the sent qty; a whole-bin save adds the
                                // BinQty from the response. If BinQty is empty, a new entry gets
                                // no qty and counts as 0.
                                if (!isAllOff) {
                                    _ob.put("qty", qty);
                                } else {
                                    String binQtyStr = valueOB.getString("BinQty");
                                    if (!StringUtil.isEmpty(binQtyStr)) {
                                        _ob.put("qty", Integer.valueOf(binQtyStr));
                                    }
                                }
                                _ScanItems.add(_ob);
                            } else {
                                int addedQty = 0;
                                if (!isAllOff) {
                                    addedQty = item.getIntValue("qty") + qty;
                                } else {
                                    String binQtyStr = valueOB.getString("BinQty");
                                    if (!StringUtil.isEmpty(binQtyStr)) {
                                        int existQty = item.getIntValue("qty");
                                        addedQty = existQty + Integer.valueOf(binQtyStr);
                                    }
                                }
                                item.put("qty", addedQty);
                            }

                            // Sums every tally entry into the off-shelved total shown on screen.
                            int totalScaned = 0;
                            for (int i = 0; i < _ScanItems.size(); i++) {
                                JSONObject it = _ScanItems.getJSONObject(i);
                                totalScaned += it.getIntValue("qty");
                            }
                            offNumTxt.setText(String.valueOf(totalScaned));

                            qtyEdit.setText("");
                            playEnd();
                            // After a whole-bin save only the bin and SKU fields are cleared and
                            // the tally is kept; a normal save runs the full reSet.
                            if (isAllOff) {
                                isAllOff = false;
                                binEdit.setText("");
                                skuEdit.setText("");
                                initPage();
                            } else {
                                reSet();
                            }
                            showToast("操作成功");
                            // RESULT_OK tells the calling screen that stock was moved.
                            setResult(Activity.RESULT_OK);
                            isFromSearchPage = false;
                        } else {
                            // On failure the bin and SKU stay in place, so only the quantity needs
                            // re-entering.
                            DialogJst.showError(mBaseActivity, bundle.getString("errorMsg"), 3);
                            qtyEdit.setText("");
                            setFocus(qtyEdit);
                        }
                    }
                });
    }

    /**
     * Handles the reset button, after a confirmation, and the speech button, which needs the
     * RECORD_AUDIO permission.
     */
    View.OnClickListener btnClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (view == resetBtn) {
                DialogJst.sendConfrimMessage(mBaseActivity, "是否要重置所有数据？", new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // doReset makes reSet clear the bin even while it is locked.
                        doReset = true;
                        reSet();
                    }
                });
            } else if (view == btn_speech) {
                if (ContextCompat.checkSelfPermission(ErpOffShelvesActivity.this
                        , Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    AlertHelper.showTipDialog(ErpOffShelvesActivity.this, "请打开应用录音权限，使用语音输入", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The runtime permission request exists only on API 23 and above; on
                            // older releases the tip dialog is just dismissed.
                            if (Build.VERSION.SDK_INT >= 23) {
                                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1246);
                            }
                            AlertHelper.dismissTipDialog();
                        }
                    });
                } else {
                    // Speech input starts only when the permission is granted and mIatUtil is set.
                    if (mIatUtil != null) {
                        mIatUtil.ofSpeechRecord();
                    }
                }
            }
        }
    };

    @Override
    public String getEachTag() {
        return "OFF_SHELVES_EACH";
    }

    /**
     * Looks up the scanned code. When it maps to more than one SKU code and none is chosen yet, it
     * opens ErpSkuListActivity with request code 105 so the operator can pick one. Otherwise it
     * fills in the resolved SkuId, stores mSkuInfo and continues in doOff.
     */
    private void loadSkuInfo(final String skuId) {
        CommonRequest.getSkuInfo(skuId, ErpOffShelvesActivity.this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                if (ajaxInfo.IsSuccess) {
                    SkuInfo skuInfo = (SkuInfo) ajaxInfo.Obj;
                    if (skuInfo.skuCodeItems != null && skuInfo.skuCodeItems.size() > 1 && !isChooseSkuCode) {
                        Intent intent = new Intent();
                        /* 指定intent要启动的类 */
                        intent.setClass(ErpOffShelvesActivity.this, ErpSkuListActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("skuCodeItems", skuInfo.skuCodeItems.toJSONString());
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 105);
                        // The field is cleared while the list is open; onActivityResult fills it
                        // with the chosen SKU.
                        setFocusAndSetText(skuEdit, "");
                    } else {
                        skuEdit.setText(skuInfo.SkuId);
                        isChooseSkuCode = false;
                        mSkuInfo = skuInfo;
                        doOff(skuInfo.SkuId);
                    }
                } else {
                    DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
                    skuEdit.setText("");
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed pick from request 105 with a non-empty skuid continues; doOff is called
        // directly, skipping a second lookup.
        if (resultCode == Activity.RESULT_OK && requestCode == 105 && data != null) {
            String skuId = data.getStringExtra("skuid");
            if (!StringUtil.isEmpty(skuId)) {
                isChooseSkuCode = false;
                skuEdit.setText(skuId);
                doOff(skuId);
            }
        }
    }
}
