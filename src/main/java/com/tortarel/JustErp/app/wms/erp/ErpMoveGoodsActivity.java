/*
 * Runs a handheld screen that moves stock from one bin or box to another, driven by four scanned
 * fields: source location, goods code, quantity and target location. Scanning the source posts
 * GetPackInfo and keeps its items in fromPackItems. A goods code is then looked up, checked
 * against those items, and the SKU's bin list is fetched for display. Confirming the target posts
 * the move, either for one SKU or, when the goods code equals the source id, for the whole source
 * location. Fields such as _FromPackId, _SkuId, _SkuSn, sub_qty and isMoveIncount carry state
 * between these steps, so the source must be loaded before a goods code can be matched. When the
 * server reports a batch conflict, a confirm dialog lets the user retry through MoveSkuWithBatch.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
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
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.model.wms.SkuLocationModel;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.utils.AlertHelper;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.com.SlideSwitch;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Every Handler in this screen is an anonymous inner class, created for dialog confirmations,
 * number entry and lookups; the lint suppression covers those.
 */
@SuppressLint("HandlerLeak")
public class ErpMoveGoodsActivity extends ErpBaseActivity {

    private TextView titleTxt;
    private TextView goodsNoTxt;
    private TextView moveOutTxt;
    private TextView moveInTxt;
    private TextView moveInTxt2;
    private TextView msgTxt;
    private TextView binListTxt;
    private EditText moveOutEdit;
    private EditText moveNoEdit;
    private EditText moveNumEdit;
    private EditText moveInEdit;
    private ImageView lockOutTxt;
    private ImageView lockInTxt;
    /**
     * Shows the sub-pack size as "X n"; the quantity handler strips the "X " prefix and parses n
     * to compute sub_qty.
     */
    private TextView subPackQtyText;
    private SlideSwitch moveInSwitch;

    private Button resetBtn;
    /**
     * Parent of the quantity field; it is hidden in each-mode because every scan there counts as
     * one.
     */
    private View parentNumView;

    /**
     * Items of the loaded source location; each entry's sku_id is matched case-insensitively
     * against the looked-up SKU, and the matching entry's qty is shown. It is set to null after a
     * successful non-each move unless the source is locked.
     */
    private JSONArray fromPackItems = new JSONArray();
    /**
     * The "packs" array from GetPackInfo; it is only used together with the items to decide
     * whether the source is empty.
     */
    private JSONArray packsItems = new JSONArray();
    /**
     * Unique codes already scanned; a repeat is rejected before any lookup, and the set is
     * replaced with an empty one after a successful non-each move.
     */
    private Set<String> skuSNList = new HashSet<String>();
    private String _FromPackId; //源箱/仓位
    private String _SkuId; //商品
    /**
     * Unique code sent with a per-SKU move; it stays null unless the scanned code was recognised
     * as a serial of the SKU.
     */
    private String _SkuSn;
    /**
     * When positive, it is sent instead of the typed quantity: with the label "X 12" and quantity
     * 3, it becomes 36. It returns to 0 after any parsed move or lookup response and on reset.
     */
    private int sub_qty = 0;
    /**
     * Entries carrying bin, qty and batchId for the current SKU; showBinList builds the suggestion
     * from them.
     */
    private JSONArray _BinList = new JSONArray();

    /**
     * Sent as the last MoveSkuWithBatch parameter: 1 keeps the source batch or goes on despite a
     * batch/supplier mismatch, and 2 uses the target batch.
     */
    private int step = 1;
    /**
     * Quantities at or above this value need an extra confirmation before they are accepted.
     */
    private int max = 1;
    /**
     * True while a whole-location move is active; it selects MoveAllSkuInBinNew and the
     * single-JSON parameter form.
     */
    private boolean isMoveIncount = false;
    /**
     * Follows the slide switch and is sent with each move as a flag.
     */
    private boolean isMoveInSwitch = false;
    /**
     * Set when the screen opens with a location model, so that a successful GetPackInfo goes
     * straight on to look up the prefilled goods code; reset clears it.
     */
    private boolean isFromSearchPage = false;

    private boolean isLockOut = false;
    private boolean isLockIn = false;

    /**
     * Set when a code comes back from the code picker, so that a response with several codes is
     * not sent to the picker again. It is cleared when the next lookup starts.
     */
    private boolean isChooseSkuCode = false;
    /**
     * Set only by the confirmed reset button, so that reset also clears locked fields; reset
     * clears it again.
     */
    private boolean doReset = false;

    /**
     * Shown as the bound location when the bin list is empty; reset clears it.
     */
    private String defaultBin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_erp_move_goods);

        // Views must be bound before initValue reads the quantity field's parent and before the
        // search-page data fills the fields and posts.
        initComponse();
        initValue();
        initDataFromSerachPage();
    }

    @Override
    public String getEachTag() {
        return "MOVE_GOODS_EACH";
    }

    /**
     * 从库存查询页带入移出位、商品和数量，并查询移出位信息
     */
    private void initDataFromSerachPage() {
        // Without a model the screen starts empty and waits for a source scan.
        SkuLocationModel model = (SkuLocationModel) this.getIntent().getSerializableExtra("model");

        if (model != null) {
            isFromSearchPage = true;
            String sku = this.getIntent().getStringExtra("skuId");
            // For a "Bin" type the location text comes from name, otherwise from bin; the same
            // choice picks _FromPackId below.
            if (model.binType != null && model.binType.equals("Bin")) {
                moveOutEdit.setText(model.name);
            } else {
                moveOutEdit.setText(model.bin);
            }
            moveNoEdit.setText(sku);
            moveNumEdit.setText(model.qty);

            if (model.binType != null && model.binType.equals("Bin")) {
                // formatPackId's result is preferred when it is non-empty; otherwise the raw
                // location text becomes the source id.
                if (!StringUtil.isEmpty(formatPackId(model.name))) {
                    _FromPackId = formatPackId(model.name);
                } else {
                    _FromPackId = model.name;
                }
            } else {
                if (!StringUtil.isEmpty(formatPackId(model.bin))) {
                    _FromPackId = formatPackId(model.bin);
                } else {
                    _FromPackId = model.bin;
                }
            }
            // Loads the source; because isFromSearchPage is set, success continues into
            // doSkuEditInputEnter with the prefilled goods code.
            changePackInfoPost(_FromPackId, 1);
        }
    }

    private void initValue() {
        // An empty AUTO_MAX_NUMBER setting falls back to 999999; otherwise the stored text is
        // parsed as the threshold.
        max = TextUtils.isEmpty(mSp.getJustSetting("AUTO_MAX_NUMBER")) ? 999999 : Integer.valueOf(mSp
                .getJustSetting("AUTO_MAX_NUMBER"));
        titleTxt.setText("移货");

        //是否逐件
        parentNumView = (View) moveNumEdit.getParent();
        parentNumView.setVisibility(isByEach ? View.GONE : View.VISIBLE);
    }

    private void initComponse() {
        titleTxt = (TextView) findViewById(R.id.top_title);
        goodsNoTxt = (TextView) findViewById(R.id.move_goods_no_text);
        moveOutTxt = (TextView) findViewById(R.id.move_goods_out_stock_text);
        moveInTxt = (TextView) findViewById(R.id.move_goods_in_stock_text);
        msgTxt = (TextView) findViewById(R.id.send_result_text);
        resetBtn = (Button) findViewById(R.id.move_goods_rest);
        moveOutEdit = (EditText) findViewById(R.id.move_goods_out_edit);
        moveNoEdit = (EditText) findViewById(R.id.move_goods_no_edit);
        moveNumEdit = (EditText) findViewById(R.id.move_goods_num_edit);
        moveInEdit = (EditText) findViewById(R.id.move_goods_in_edit);
        binListTxt = (TextView) findViewById(R.id.on_shelves_bin_list_txt);
        moveInTxt2 = (TextView) findViewById(R.id.on_shelves_out_stock_text);
        subPackQtyText = (TextView) findViewById(R.id.txt_SubPackQty);

        resetBtn.setOnClickListener(btnClick);

        addEditChangTextListener(moveOutEdit);
        addEditChangTextListener(moveNoEdit);
        addEditChangNumTextListener(moveNumEdit);
        addEditChangTextListener(moveInEdit);

        // switchByeach returns the new mode; the quantity row follows it, and the form is reset so
        // that no half-entered move survives the change.
        zhuTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (switchByeach()) {
                    parentNumView.setVisibility(View.GONE);
                } else {
                    parentNumView.setVisibility(View.VISIBLE);
                }
                reset();
            }
        });

        // Runs when a quantity is entered: it validates the value, asks for confirmation on large
        // values, computes sub_qty, and posts the move at once only if the target is locked and
        // filled.
        setNumEditView(moveNumEdit, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String numString = moveNumEdit.getText().toString();
                // Empty or non-integer text is cleared without going further.
                if (StringUtil.isEmpty(numString) || !StringUtil.isInteger(numString)) {
                    moveNumEdit.setText("");
                    showToast("请输入正确的数量！");
                    return;
                }

                // At or above max (with max 1000, an entry of 1000 triggers it) a dialog asks for
                // confirmation; the confirm handler repeats the normal checks below, and
                // cancelling clears the field.
                if (Integer.valueOf(numString) >= max) {
                    DialogJst.sendConfrimMessage(mBaseActivity, "数量超过预设值，是否确认输入准确？", new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            String numString = moveNumEdit.getText().toString();

                            if (keyView != null) {
                                keyView.hideKeyboard();
                            }

                            // Line breaks from the scanner are stripped and filteNumber is applied
                            // before parsing.
                            String skuCode = numString.replace("\r", "").replace("\n", "").trim();
                            skuCode = StringUtil.filteNumber(skuCode);

                            moveNumEdit.setText(skuCode);
                            final int numInt = StringUtil.toInt(skuCode);

                            // Values outside 1..MaxInputCount are rejected and cleared.
                            if (numInt > StringUtil.MaxInputCount || numInt < 1) {
                                moveNumEdit.setText("");
                                showToast(R.string.err_number_out);
                            } else {
                                moveNumEdit.setText(String.valueOf(numInt));

                                // With ProducedBatchSkuPack and a visible "X n" label, the
                                // quantity is multiplied by n, so a quantity of 2 with "X 6" sends
                                // 12.
                                if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && subPackQtyText.getText().toString().length() > 0) {
                                    sub_qty = numInt
                                            * Integer.parseInt(subPackQtyText.getText().toString().replace("X ", ""));
                                }

                                hideInputSoft(moveNumEdit);
                                setFocus(moveInEdit);

                                if (isByEach) {
                                    // In each-mode the quantity is forced to 1 and sub_qty becomes
                                    // one sub-pack.
                                    moveNumEdit.setText("1");

                                    if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && subPackQtyText.getText().toString().length() > 0) {
                                        sub_qty = Integer.parseInt(subPackQtyText.getText().toString().replace("X ", ""));
                                    }
                                }
                                String inPackId = moveInEdit.getText().toString();
                                // Only a locked, non-empty target triggers the move right away;
                                // otherwise focus moves to the target field.
                                if (!StringUtil.isEmpty(inPackId) && isLockIn) {
                                    changePackInfoPost(inPackId, 2);
                                } else {
                                    setFocus(moveNumEdit, false);
                                    setFocus(moveInEdit);
                                }
                            }

                        }
                    }, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            moveNumEdit.setText("");
                        }
                    });
                    return;
                }

                // Same steps as the confirm handler above, for quantities under the threshold.
                if (keyView != null) {
                    keyView.hideKeyboard();
                }

                String skuCode = numString.replace("\r", "").replace("\n", "").trim();
                skuCode = StringUtil.filteNumber(skuCode);

                moveNumEdit.setText(skuCode);
                final int numInt = StringUtil.toInt(skuCode);

                if (numInt > StringUtil.MaxInputCount || numInt < 1) {
                    moveNumEdit.setText("");
                    showToast(R.string.err_number_out);
                    return;
                }

                moveNumEdit.setText(String.valueOf(numInt));

                if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && subPackQtyText.getText().toString().length() > 0) {
                    sub_qty = numInt * Integer.parseInt(subPackQtyText.getText().toString().replace("X ", ""));
                }

                hideInputSoft(moveNumEdit);
                setFocus(moveInEdit);

                if (isByEach) {
                    moveNumEdit.setText("1");

                    if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && subPackQtyText.getText().toString().length() > 0) {
                        sub_qty = Integer.parseInt(subPackQtyText.getText().toString().replace("X ", ""));
                    }
                }

                String inPackId = moveInEdit.getText().toString();
                if (!StringUtil.isEmpty(inPackId) && isLockIn) {
                    changePackInfoPost(inPackId, 2);
                } else {
                    setFocus(moveNumEdit, false);
                    setFocus(moveInEdit);
                }

            }
        });

        // Enter on the source field normalises the text, prefers formatPackId's result, stores it
        // as _FromPackId and loads the location.
        moveOutEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isKeyEnter(actionId, event)) {
                    String num = StringUtil.formatInput(moveOutEdit.getText().toString());
                    if (StringUtil.isEmpty(num)) {
                        showToast("移出位不能为空！");
                    } else {
                        _FromPackId = num; //记录箱号或者箱唯一ID
                        if (!StringUtil.isEmpty(formatPackId(num))) {
                            _FromPackId = formatPackId(num);
                        }
                        changePackInfoPost(_FromPackId, 1);
                    }
                }
                return true;
            }
        });

        // Enter on the goods field starts the lookup unless the field is empty.
        moveNoEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isKeyEnter(actionId, event)) {
                    String num = moveNoEdit.getText().toString().trim();
                    if (!StringUtil.isEmpty(num)) {
                        doSkuEditInputEnter();
                    } else {
                        showToast("商品编码不能为空！");
                    }
                }
                return true;
            }
        });

        // Enter on the target field posts the move; formatPackId's result is preferred when it is
        // non-empty.
        moveInEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isKeyEnter(actionId, event)) {
                    final String num = moveInEdit.getText().toString();
                    String newNum = num;
                    if (!StringUtil.isEmpty(formatPackId(num))) {
                        newNum = formatPackId(num);
                    }
                    // An empty target asks whether the goods should go to the temporary location;
                    // confirming posts with the empty id, and cancelling clears the field.
                    if (StringUtil.isEmpty(newNum)) {
                        final String finalValue = newNum;
                        AlertHelper.showTipDialog(ErpMoveGoodsActivity.this, "商品将移入暂存位，是否确认?", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                changePackInfoPost(finalValue, 2);
                                AlertHelper.dismissTipDialog();
                            }
                        }, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setFocusAndSetText(moveInEdit, "");
                                AlertHelper.dismissTipDialog();
                            }
                        });
                    } else {
                        changePackInfoPost(newNum, 2);
                    }
                }
                return true;
            }
        });

        lockOutTxt = (ImageView) findViewById(R.id.lock_txt_out);
        lockInTxt = (ImageView) findViewById(R.id.lock_txt_in);
        // Lock icons are used only when BinMultipleSku1 is on; their last states are restored from
        // saved settings, and otherwise they are hidden and the lock flags stay false.
        if (_WMSSetting.BinMultipleSku1) {
            final boolean enableLockOut = mSp.getJustSetting("ErpMoveGoodsLockOut")
                    .equalsIgnoreCase("true");
            final boolean enableLockIn = mSp.getJustSetting("ErpMoveGoodsLockIn")
                    .equalsIgnoreCase("true");
            setLockOutBinTxt(enableLockOut);
            setLockInBinTxt(enableLockIn);
        } else {
            lockOutTxt.setVisibility(View.INVISIBLE);
            lockInTxt.setVisibility(View.INVISIBLE);
        }

        lockOutTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning the source lock off resets the form, so that a half-entered move does
                // not keep the old source.
                setLockOutBinTxt(!isLockOut);
                if (!isLockOut) {
                    reset();
                }
            }
        });
        lockInTxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Turning the target lock off only clears the target field.
                setLockInBinTxt(!isLockIn);
                if (!isLockIn) {
                    moveInEdit.setText("");
                }
            }
        });

        moveInSwitch = (SlideSwitch) findViewById(R.id.move_goods_in_switch);
        moveInSwitch.setSlideListener(new SlideSwitch.SlideListener() {

            @Override
            public void open() {
                isMoveInSwitch = true;
            }

            @Override
            public void close() {
                isMoveInSwitch = false;
            }
        });
    }

    /********************************
     * 事件定义区start
     ********************************/
    View.OnClickListener btnClick = new View.OnClickListener() {
        // Only the reset button is handled; after confirmation, doReset makes reset clear the
        // locked fields too.
        @Override
        public void onClick(View v) {
            if (v == resetBtn) {
                DialogJst.sendConfrimMessage(mBaseActivity, "是否重置？", new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        doReset = true;
                        reset();
                    }
                });
            }
        }
    };

    /********************************
     * 事件定义区end
     ********************************/
    // 逻辑方法

    private boolean doSkuEditInputEnter() {
        // Handles a scanned goods code, either as a whole-location move or as an asynchronous SKU
        // lookup that validates the code against the source items and prepares the quantity and
        // target. It returns true on every path.
        String skuEditStr = moveNoEdit.getText().toString().trim();
        // The flag is captured and cleared here, so that the callback sees whether this lookup
        // came from the picker while the next lookup starts fresh.
        final boolean chosenSkuCode = isChooseSkuCode;
        isChooseSkuCode = false;
        if (!StringUtil.isEmpty(skuEditStr)) {
            // 第一步：判断是否是整仓/整箱移位
            if (moveNoEdit.getText().toString().trim().equals(_FromPackId)) {
                // A goods code equal to the source id means a whole-location move; it is refused
                // when WmsClosePackToBin is set.
                if (_WMSSetting.WmsClosePackToBin) {
                    showToast("整仓或整箱移位功能未开启");
                    moveNoEdit.setText("");
                    return true;
                }
                // A whole move needs no SKU: the quantity is fixed to 1 and focus goes straight to
                // the target.
                isMoveIncount = true;
                goodsNoTxt.setText("仓位编码：" + moveNoEdit.getText().toString().trim());
                moveNumEdit.setText("1");
                setFocus(moveInEdit);
                showToast("启用整仓或整箱移位！");
                return true;
            }

            // 第二步：判断商品编码是否扫  // 唯一码  // 重复扫描    // 返回查询商品信息
            String skuId = Utility.formatSkuEx(moveNoEdit);
            // Cleared so that a previous whole-location move does not carry into this SKU move.
            isMoveIncount = false;

            goodsNoTxt.setText("商品编码：" + skuId);

            // A code already in skuSNList is refused before any request is made.
            if (skuSNList.contains(skuId)) {
                moveNoEdit.setText("");
                showToast("该商品编码|唯一码已扫描，请重新扫描！");
                return true;
            }

            if (!checkSkuId(skuId)) {
                moveNoEdit.setText("");
                return true;
            }

            // The lookup is asynchronous; everything below runs in the handler once the SKU info
            // arrives.
            CommonRequest.getSkuInfo(skuId, this, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    AjaxInfo ajax = (AjaxInfo) msg.obj;
                    if (ajax == null) {
                        moveNoEdit.setText("");
                        DialogJst.showError(mBaseActivity, "返回信息解析失败，请重新扫描商品。", 3);
                        return;
                    }

                    if (!ajax.IsSuccess) {
                        moveNoEdit.setText("");
                        DialogJst.showError(mBaseActivity, ajax.ErrorMsg, 3);
                        return;
                    }

                    try {
                        SkuInfo skuInfo = (SkuInfo) ajax.Obj;

                        // Several codes that did not come from the picker open ErpSkuListActivity
                        // with request code 105; the chosen code comes back through
                        // onActivityResult.
                        if (skuInfo.skuCodeItems != null && skuInfo.skuCodeItems.size() > 1 && !chosenSkuCode) {
                            // 弹出选择窗
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("skuCodeItems", skuInfo.skuCodeItems.toJSONString());
                            intent.putExtras(bundle);
                            intent.setClass(ErpMoveGoodsActivity.this, ErpSkuListActivity.class);
                            ErpMoveGoodsActivity.this.startActivityForResult(intent, 105);
                            ErpMoveGoodsActivity.this.setFocusAndSetText(moveNoEdit, "");
                            return;
                        }
                        isChooseSkuCode = false;
                        _SkuId = skuInfo.SkuId;

                        JSONObject fromPack = new JSONObject();

                        // Every item is scanned without breaking, so the last entry with a
                        // matching sku_id is the one used.
                        for (int i = 0; i < fromPackItems.size(); i++) {
                            JSONObject temp = fromPackItems.getJSONObject(i);
                            String skuId = temp.getString("sku_id");

                            if (!StringUtil.isEmpty(skuId) && !StringUtil.isEmpty(_SkuId)
                                    && skuId.equalsIgnoreCase(_SkuId)) {
                                fromPack = temp;
                            }
                        }

                        // A SKU that is not present in the loaded source is reported and the goods
                        // field is cleared.
                        if (fromPack.size() < 1) {
                            moveNoEdit.setText("");
                            String moveOutText = moveOutEdit.getText().toString();
                            DialogJst.showError(mBaseActivity, "移出位[" + moveOutText + "]中不存在商品[" + _SkuId + "]", 3);
                            moveNoEdit.setText("");
                            return;
                        }
                        // 检查商品唯一码
                        boolean isSn = false;
                        // The scanned code is recovered from the label set earlier by removing its
                        // prefix, then tested as a serial of SkuId and, failing that, of NumSkuId.
                        String _skuSn = goodsNoTxt.getText().toString().replace("商品编码：", "");
                        isSn = CommonRequest.isSkuSN(_skuSn, skuInfo.SkuId);
                        if (!isSn) {
                            isSn = CommonRequest.isSkuSN(_skuSn, skuInfo.NumSkuId);
                        }

                        _SkuSn = null;
                        int num = 0;
                        // Each-mode or a serial fixes the quantity to 1; a serial is also
                        // remembered so that it cannot be scanned twice.
                        if (isByEach || isSn) {
                            num = 1;
                            moveNumEdit.setText(String.valueOf(num));

                            if (isSn) {
                                _SkuSn = _skuSn;
                                skuSNList.add(_SkuSn);
                            }
                        }

                        moveNoEdit.setText(_SkuId);
                        showSkuInfo(skuInfo);
                        moveOutTxt.setText(StringUtil.getString(fromPack, "qty", ""));

                        //获得库位列表
                        getSkuBinInfoJson(_SkuId, _FromPackId);

                        setFocus(moveNoEdit, false);

                        if (!isByEach && !isSn) {
                            if (num > 0) {
                                hideInputSoft(moveNoEdit);
                                if (num > StringUtil.MaxInputCount) {
                                    moveNoEdit.setText("");
                                    showToast(R.string.err_number_out);
                                    setFocus(moveNumEdit);
                                } else {
                                    moveNumEdit.setText(String.valueOf(num));
                                    setFocus(moveNumEdit);
                                }
                            } else {
                                // The quantity must be typed; with ProducedBatchSkuPack and
                                // SubPackQty > 0 the "X n" label is shown so that the quantity
                                // handler can multiply by n.
                                setFocus(moveNumEdit);

                                if (_WMSSetting.ProducedBatchSkuPack && skuInfo.SubPackQty > 0) {
                                    moveNoEdit.setText(skuInfo.SkuId);
                                    subPackQtyText.setVisibility(View.VISIBLE);
                                    subPackQtyText.setText("X " + skuInfo.SubPackQty);
                                } else {
                                    subPackQtyText.setVisibility(View.GONE);
                                    subPackQtyText.setText("");
                                }
                            }
                        } else {
                            // For each-mode or a serial the quantity is 1 and sub_qty is one
                            // sub-pack; the move posts at once if a target is already filled.
                            moveNumEdit.setText("1");
                            String inPackId = moveInEdit.getText().toString();

                            if (_WMSSetting.ProducedBatchSkuPack && skuInfo.SubPackQty > 0) {
                                sub_qty = skuInfo.SubPackQty;
                            }

                            if (StringUtil.isEmpty(inPackId)) {
                                setFocus(moveInEdit);
                            } else {
                                changePackInfoPost(inPackId, 2);
                            }
                        }
                    } catch (Exception ex) {
                        DialogJst.showError(mBaseActivity, ex, 4);
                    }
                }
            });
        } else {
            showToast("商品编码不能为空！");
        }

        return true;
    }

    /**
     * The lock state is saved in settings so that it is restored the next time the screen is
     * created.
     */
    private void setLockOutBinTxt(boolean enableLock) {
        isLockOut = enableLock;
        mSp.addJustSetting("ErpMoveGoodsLockOut", String.valueOf(isLockOut));
        this.swichLockTxt(lockOutTxt, enableLock);
    }

    private void setLockInBinTxt(boolean enableLock) {
        isLockIn = enableLock;
        mSp.addJustSetting("ErpMoveGoodsLockIn", String.valueOf(isLockIn));
        this.swichLockTxt(lockInTxt, enableLock);
    }

    private void swichLockTxt(ImageView lockTxt, boolean enableLock) {
        if (enableLock) {
            lockTxt.setImageResource(R.drawable.lock_bin_on);
        } else {
            lockTxt.setImageResource(R.drawable.lock_bin_off);
        }
    }

    /**
     * type 1 loads the location given by toPackId; any other type posts a move, which reads the
     * target from moveInEdit rather than from toPackId.
     */
    private void changePackInfoPost(final String toPackId, final int type) {
        msgTxt.setText("");

        String methodName = "";
        if (type == 2) { //转货检查
            if (isMoveIncount) {
                methodName = "MoveAllSkuInBinNew";
            } else {
                methodName = "MoveSkuWithNew";
            }
        } else {
            methodName = "GetPackInfo";
        }

        final String postMethod = methodName;

        // The keyboard is hidden before the request so that it does not cover the result.
        hideInputSoft(moveOutEdit);

        List<Object> params = new ArrayList<Object>();

        if (type == 1) {
            params.add(toPackId);
        } else {

            // Normalised target text, with formatPackId's result preferred when it is non-empty.
            String fromPackId = StringUtil.formatInput(moveInEdit.getText().toString());
            if (!StringUtil.isEmpty(formatPackId(fromPackId))) {
                fromPackId = formatPackId(fromPackId);
            }

            String num = StringUtil.formatInput(moveNumEdit.getText().toString());
            // Per-SKU parameter order: source, target, SKU id, serial (may be null), quantity
            // (sub_qty when positive, else the typed text), switch flag.
            if (!isMoveIncount) {
                params.add(_FromPackId);
                params.add(fromPackId);
                params.add(_SkuId);
                params.add(_SkuSn);

                if (sub_qty > 0) {
                    params.add(sub_qty + "");
                } else {
                    params.add(num);
                }

                params.add(isMoveInSwitch);
            } else {
                // A whole-location move sends one JSON string with the source, the target and the
                // switch flag.
                JSONObject obj = new JSONObject();
                obj.put("fromPackId", _FromPackId);
                obj.put("toPackId", fromPackId);
                obj.put("isMoveInSwitch", isMoveInSwitch);
                params.add(obj.toJSONString());
            }
        }

        JustRequestUtil.post(this, "/app/wms/Pack/MovePack.aspx", methodName, params, new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String msg) {
                try {
                    JSONObject dataObj = JSONObject.parseObject(data.toString());
                    if (dataObj == null) {
                        DialogJst.showError(mBaseActivity, "返回信息解析失败，请重新扫描商品。[" + postMethod + "]", 4);
                        return;
                    }
                    // Cleared on any parsed response so that a sub-pack multiplier is not reused
                    // by the next move.
                    sub_qty = 0;

                    if (type == 1) {
                        //显示获取箱信息
                        fromPackItems = dataObj.getJSONArray("items");
                        packsItems = dataObj.getJSONArray("packs");
                        // A source with neither items nor packs is reported as empty, unless
                        // EnableProducedBatch is on.
                        if ((fromPackItems == null || (fromPackItems != null && fromPackItems.size() < 1))
                                && (packsItems == null || (packsItems != null && packsItems.size() < 1))
                                && !_WMSSetting.EnableProducedBatch) {
                            DialogJst.showError(mBaseActivity, "该仓位|箱库存为空！", 3);
                            return;
                        }
                        moveOutTxt.setText(StringUtil.getString(dataObj, "totalQty", ""));
                        setFocus(moveNoEdit);
                        // When opened from search, the prefilled goods code is looked up without
                        // waiting for Enter.
                        if (isFromSearchPage) {
                            doSkuEditInputEnter();
                        }
                    } else {
                        // RESULT_OK tells the calling screen that stock moved.
                        setResult(RESULT_OK);
                        //显示转货信息
                        moveInTxt.setText(StringUtil.getString(dataObj, "totalQty", ""));
                        playEnd(msgTxt, "移入成功！");
                        // In each-mode with _BinMultipleSku the whole form resets; otherwise only
                        // the goods field clears, keeping the source and target for the next scan.
                        if (isByEach) {
                            if (_BinMultipleSku) {
                                reset();
                            } else {
                                moveNoEdit.setText("");
                                setFocus(moveNoEdit);
                            }
                            moveNumEdit.setText("1");
                        } else {
                            // Unless the source is locked, its items are dropped so that the next
                            // SKU must be matched against a fresh load.
                            if (!isLockOut) {
                                fromPackItems = null;
                            }
                            skuSNList = new HashSet<String>();
                            _SkuSn = null;
                            _SkuId = null;
                            reset();
                        }
                    }
                } catch (Exception e) {
                    DialogJst.showError(mBaseActivity, e, 4);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {

                // Batch conflicts are recognised by substrings of the server message; confirming
                // retries through moveSkuWithBatch with the step chosen for that case, and
                // cancelling does nothing.
                if (msg.contains("移出位有批次信息移入位没有批次信息")) {
                    DialogJst.sendConfrimMessage(ErpMoveGoodsActivity.this, "移出位有批次信息移入位没有批次信息, 是否确认采用移出位批次信息?", new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            step = 1;
                            moveSkuWithBatch();
                        }
                    }, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                        }
                    });
                } else if (msg.contains("移入位有批次信息移出位没有批次信息")) {
                    DialogJst.sendConfrimMessage(ErpMoveGoodsActivity.this, "移入位有批次信息移出位没有批次信息, 是否确认采用移入位批次信息?", new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            step = 2;
                            moveSkuWithBatch();
                        }
                    }, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                        }
                    });
                } else if (msg.contains("批次号或者供应商不一致")) {
                    DialogJst.sendConfrimMessage(ErpMoveGoodsActivity.this, "批次号或者供应商不一致，是否继续移货?", new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            step = 1;
                            moveSkuWithBatch();
                        }
                    }, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                        }
                    });
                } else {
                    // Other failures clear the fields the user must re-enter: the target for a
                    // whole move, the goods and target for a SKU move, and the source for a load.
                    if (type == 2) {
                        if (isMoveIncount) {
                            moveInEdit.setText("");
                        } else {
                            moveNoEdit.setText("");
                            moveInEdit.setText("");
                            setFocus(moveNoEdit);
                            setFocus(moveInEdit, false);
                        }
                    } else {
                        moveOutEdit.setText("");
                    }
                    DialogJst.showError(mBaseActivity, msg, 3);
                }

            }
        });
    }

    /**
     * Retries a per-SKU move after a batch conflict, sending the same parameters as
     * MoveSkuWithBatch plus step; success and failure are handled like the normal move.
     */
    private void moveSkuWithBatch() {
        hideInputSoft(moveOutEdit);

        List<Object> params = new ArrayList<Object>();
        String fromPackId = StringUtil.formatInput(moveInEdit.getText().toString());
        if (!StringUtil.isEmpty(formatPackId(fromPackId))) {
            fromPackId = formatPackId(fromPackId);
        }

        String num = StringUtil.formatInput(moveNumEdit.getText().toString());

        // Parameters are built only for a per-SKU move.
        if (!isMoveIncount) {
            params.add(_FromPackId);
            params.add(fromPackId);
            params.add(_SkuId);
            params.add(_SkuSn);
            if (sub_qty > 0) {
                params.add(sub_qty + "");
            } else {
                params.add(num);
            }
            params.add(isMoveInSwitch);
            params.add(step);
        }

        String methodName = "MoveSkuWithBatch";

        JustRequestUtil.post(this, "/app/wms/Pack/MovePack.aspx", methodName, params, new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String msg) {
                try {
                    JSONObject dataObj = JSONObject.parseObject(data.toString());
                    if (dataObj == null) {
                        DialogJst.showError(mBaseActivity, "返回信息解析失败，请重新扫描商品。[" + methodName + "]", 4);
                        return;
                    }
                    sub_qty = 0;
                    setResult(RESULT_OK);
                    //显示转货信息
                    moveInTxt.setText(StringUtil.getString(dataObj, "totalQty", ""));
                    playEnd(msgTxt, "移入成功！");
                    if (isByEach) {
                        if (_BinMultipleSku) {
                            reset();
                        } else {
                            moveNoEdit.setText("");
                            setFocus(moveNoEdit);
                        }
                        moveNumEdit.setText("1");
                    } else {
                        if (!isLockOut) {
                            fromPackItems = null;
                        }
                        skuSNList = new HashSet<String>();
                        _SkuSn = null;
                        _SkuId = null;
                        reset();
                    }
                } catch (Exception e) {
                    DialogJst.showError(mBaseActivity, e, 4);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // Failure clears the same fields as a failed normal move and shows the server
                // message.
                if (isMoveIncount) {
                    moveInEdit.setText("");
                } else {
                    moveNoEdit.setText("");
                    moveInEdit.setText("");
                    setFocus(moveNoEdit);
                    setFocus(moveInEdit, false);
                }
                DialogJst.showError(mBaseActivity, msg, 3);
            }
        });

    }

    /**
     * Clears the form for the next move; locked source and target fields survive unless doReset is
     * set.
     */
    private void reset() {
        if (!isLockOut || doReset) {
            moveOutEdit.setText("");
        }
        moveNoEdit.setText("");
        moveNumEdit.setText("");
        if (!isLockIn || doReset) {
            moveInEdit.setText("");
        }

        // A locked, filled source sends focus to the goods field; otherwise scanning starts again
        // from the source.
        if (isLockOut && !StringUtil.isEmpty(moveOutEdit.getText().toString())) {
            setFocus(moveOutEdit, false);
            setFocus(moveNoEdit);
        } else {
            setFocus(moveOutEdit);
            setFocus(moveNoEdit, false);
        }

        setFocus(moveNumEdit, false);
        setFocus(moveInEdit, false);

        // Labels, counts, sub-pack state and the default bin all return to their empty values, so
        // that nothing from the previous SKU is shown.
        goodsNoTxt.setText("---------");
        cleanSkuInfo();
        moveOutTxt.setText("0");
        moveInTxt.setText("0");
        moveInTxt2.setText("(0)");
        binListTxt.setText("");
        subPackQtyText.setText("");
        subPackQtyText.setVisibility(View.GONE);
        sub_qty = 0;

        if (doReset) {
            doReset = false;
        }
        isFromSearchPage = false;
        defaultBin = "";
    }

    /**
     * Builds the bin list text and a target suggestion from _BinList; with an empty list it shows
     * the bound default bin or a prompt to choose one.
     */
    private void showBinList() {
        binListTxt.setText("");
        StringBuffer buffer = new StringBuffer();
        Map<String, String> qtyMap = new TreeMap<String, String>(); //库位, 数量
        final Map<String, String> binMap = new TreeMap<String, String>();

        Map<String, String> sortMap = null;

        if (_BinList != null && _BinList.size() > 0) {
            JSONObject info;

            for (int i = 0; i < _BinList.size(); i++) {
                info = _BinList.getJSONObject(i);

                // A null bin becomes "", and a repeated bin overwrites the earlier entry in both
                // maps.
                qtyMap.put(info.getString("bin") == null ? "" : info.getString("bin"), info.getString("qty"));
                binMap.put(info.getString("bin") == null ? "" : info.getString("bin"), info.getString("batchId"));
            }
            // Each bin is shown as "bin(qty)" on its own line, in key order.
            sortMap = StringUtil.sortMapByKey(qtyMap);
            for (Map.Entry<String, String> entry : sortMap.entrySet()) {
                buffer.append(entry.getKey() + "(" + entry.getValue() + ")");
                buffer.append("\r\n");
            }
        } else {
            if (!StringUtil.isEmpty(defaultBin)) {
                buffer.append("绑定仓位：" + defaultBin);
            } else {
                buffer.append("请自行选择仓位");
            }

        }

        binListTxt.setText(buffer);
        // The count shown is the number of raw entries in _BinList, including any repeated bins.
        moveInTxt2.setText("(" + _BinList.size() + ")");

        // The source bin's batchId is looked up using the upper-cased source text as the key.
        String moveOutBatchId = "";
        if (binMap.size() > 0
                && binMap.containsKey(moveOutEdit.getText().toString().toUpperCase())) {
            moveOutBatchId = binMap.get(moveOutEdit.getText().toString().toUpperCase());
        }

        // The suggestion first becomes the last sorted bin that differs from the source; a bin
        // sharing the source's batchId, and differing from it, then overrides that and stops the
        // search.
        if (_BinList != null && _BinList.size() > 0) {
            goodsNoTxt.setText("");
            for (Map.Entry<String, String> entry : sortMap.entrySet()) {
                buffer.append(entry.getKey() + "(" + entry.getValue() + ")");
                buffer.append("\r\n");
                if (!StringUtil.isEmpty(entry.getKey())) {
                    if (!entry.getKey().equals(moveOutEdit.getText().toString().toUpperCase())) {
                        goodsNoTxt.setText("移入仓位：" + entry.getKey());
                    }
                }
            }

            for (int i = 0; i < _BinList.size(); i++) {
                if (!StringUtil.isEmpty(moveOutBatchId) && !StringUtil.isEmpty(moveOutEdit.getText().toString().toUpperCase())) {
                    if (_BinList.getJSONObject(i).containsKey("batchId") && !StringUtil.isEmpty(_BinList.getJSONObject(i).getString("batchId"))) {
                        if (_BinList.getJSONObject(i).getString("batchId").equalsIgnoreCase(moveOutBatchId)) {
                            if (_BinList.getJSONObject(i).containsKey("bin") && !StringUtil.isEmpty(_BinList.getJSONObject(i).getString("bin"))) {
                                if (!_BinList.getJSONObject(i).getString("bin").equalsIgnoreCase(moveOutEdit.getText().toString().toUpperCase())) {
                                    goodsNoTxt.setText("移入仓位：" + _BinList.getJSONObject(i).getString("bin"));
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        } else {
            if (!StringUtil.isEmpty(defaultBin)) {
                goodsNoTxt.setText("绑定仓位：" + defaultBin);
            } else {
                goodsNoTxt.setText("请自行选择仓位");
            }

        }

    }

    private void getSkuBinInfoJson1(String skuId, String outStock) {
        String methodName = "GetSkuBinInfoJson";
        List<Object> params = new ArrayList<Object>();
        params.add(false);
        params.add(skuId);
        params.add("");
        params.add("");
        params.add("false");

        JustRequestUtil.post(this, "/app/wms/ToPack/ToBin.aspx", methodName, params,
                new RequestCallBack<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject data, String msg) {
                        try {
                            if (data == null) {
                                DialogJst.showError(mBaseActivity, "返回信息解析失败，请重新扫描商品。[GetSkuBinInfo]", 4);
                                return;
                            }

                            _BinList = data.getJSONArray("sku_bin_items");
                            defaultBin = data.getString("bin");
                            showBinList();
                        } catch (Exception ex) {
                            DialogJst.showError(mBaseActivity, ex, 4);
                        }

                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        DialogJst.showError(mBaseActivity, msg, 4);
                    }
                });
    }


    /**
     * Fetches the bins that hold the SKU and redraws the list; defaultBin is not updated here.
     */
    private void getSkuBinInfoJson(String skuId, String outStock) {
        String methodName = "GetSkuBinInfo";
        List<Object> params = new ArrayList<Object>();
        params.add(skuId);
        params.add("");

        JustRequestUtil.post(this, "/app/wms/ToPack/ToBin.aspx?default_pack_type=&type=init&onShelvesType=4",
                methodName, params,
                new RequestCallBack<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject data, String msg) {
                        try {
                            if (data == null) {
                                DialogJst.showError(mBaseActivity, "返回信息解析失败，请重新扫描商品。[GetSkuBinInfo]", 4);
                                return;
                            }
                            _BinList = data.getJSONArray("sku_bin_items");
                            showBinList();
                        } catch (Exception ex) {
                            DialogJst.showError(mBaseActivity, ex, 4);
                        }

                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        DialogJst.showError(mBaseActivity, msg, 4);
                    }
                });
    }

    /**
     * The picker returns "skuid"; setting isChooseSkuCode before rerunning the lookup keeps a code
     * with several variants from reopening the picker.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null && requestCode == 105) {
            String skuId = data.getStringExtra("skuid");
            if (!StringUtil.isEmpty(skuId)) {
                isChooseSkuCode = true;
                moveNoEdit.setText(skuId);
                doSkuEditInputEnter();
            }
        }
    }

}
