/*
 * Runs handheld picking of a big wave. The wave id comes from the launch extras or the wave field
 * and is sent to BeginBigWave. The returned task (bin, SKU and quantities) is held in pickObject
 * and drawn by parseWave. Scans in the SKU field go to printer binding, carry-code binding or a
 * one-unit serial pick, while pick, skip and the pack methods post other quantities; replies from
 * the serial pick, pick and skip go through parsePick, which either moves to the next task or
 * redraws the locally reduced counters. pickObject is the state all these methods share and
 * replace, and waveType, refreshed from each task, selects door, add, pack and order-pick
 * handling; seeding helpers build cell menus from waveObject's Inouts, open the seeding screen and
 * resume through onActivityResult.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.JstWdaListViewComActivity;
import com.tortarel.JustErp.app.wms.MainActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.lib.logic.config.ContansConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.WaveType;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.utils.MyLog;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Extends ErpBaseActivity and uses inherited helpers and flags that are not defined here, such as
 * post, postString, setErrorInfo, setFocus, playEnd, mSp, _P2DEnable, _PickLoss and _PickSeed.
 */
public class ErpPickBigWaveActivity extends ErpBaseActivity {
    /**
     * isOpenPackPick treats only the value 1 as open-pack picking. With this initial value of 2,
     * pick() takes the BigWavePickToNext branch rather than the OpenPackPickToNext one.
     */
    private int pickType = 2;
    private Button skipBtn;
    private ImageView skuImg;
    /**
     * Wave detail whose Inouts array the seeding helpers read and update in place. showSeeded
     * refuses to open while it is null, and every seeding screen receives it serialized.
     */
    private JSONObject waveObject;
    private View copyBtn;
    private EditText skuEdit;
    private EditText bigWaveIdEdit;
    private EditText lidEdit;
    private TextView skuTxt;
    private TextView binTxt;
    private TextView binQtyTxt;
    private TextView leftQtyTxt;
    private TextView pickQtyTxt;
    private TextView packTxt;
    private TextView skuInfoTxt;
    private EditText qtyEdit;

    private TextView waveRemarkText;
    private View waveBinLayout;
    private TextView waveBinTxt;
    /**
     * Copied from the current task's type in parseWave and compared with WaveType values to choose
     * door, add, pack and order-pick behaviour.
     */
    private int waveType = 0;
    /**
     * Current pick task returned by the server. Nearly every method reads bin, sku_id and the
     * quantity keys from it, and server replies replace it wholesale. Quantities may be held as
     * numbers or as strings, so they are read back through StringUtil.getIntValue or getInteger.
     */
    private JSONObject pickObject;
    /**
     * Pending task that onActivityResult passes to parsePick when the seeding screen opened with
     * request code 300 returns, or installs as the finished task after code 500. showPickSeed also
     * reads its Inouts.
     */
    private JSONObject tempPickObject;
    /**
     * Task that parsePick displaced most recently, kept when a reply moves picking to a new bin or
     * SKU.
     */
    private JSONObject prePickObject;
    /**
     * isCalcNext value paired with tempPickObject for the parsePick call in onActivityResult.
     */
    private boolean tempIsCalcNext = false;
    /**
     * Wave id sent with nearly every server call, set from the bigWaveId extra or from the number
     * typed into bigWaveIdEdit.
     */
    private Integer _BigWaveId = 0;
    /**
     * When true, pick() sends the scanned skuEdit text as a serial number. On a failed reply it
     * returns focus to skuEdit instead of qtyEdit.
     */
    Boolean _SkuSnActivated = false;
    /**
     * Remaining count taken from left_qty whenever parseWave draws a task, and lowered by one on
     * each successful skip.
     */
    private int pickTotalNum = 0;

    //region Initialize
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_pick_big_wave);
        // Views are bound before initValue runs, because initValue writes into bigWaveIdEdit and
        // copyBtn and may start loadWave, whose reply is drawn into these views.
        initComponse();
        initValue();
    }

    private void initComponse() {
        skipBtn = findViewById(R.id.wave_skip_btn);
        skuImg = findViewById(R.id.sku_img);
        copyBtn = findViewById(R.id.copy_sku_btn);
        skuEdit = findViewById(R.id.wave_sku_edit);
        bigWaveIdEdit = findViewById(R.id.big_wave_id_edit);
        skuTxt = findViewById(R.id.wave_sku_txt);
        binTxt = findViewById(R.id.wave_bin_txt);
        binQtyTxt = findViewById(R.id.wave_bin_qty_txt);
        leftQtyTxt = findViewById(R.id.wave_left_qty_txt);
        pickQtyTxt = findViewById(R.id.wave_pick_qty_txt);
        skuInfoTxt = findViewById(R.id.wave_sku_info_text);
        waveRemarkText = findViewById(R.id.wave_remark_text);
        waveBinLayout = findViewById(R.id.wave_bin_layout);
        waveBinTxt = findViewById(R.id.wave_bin_text);

        // Only the skip button is routed through btnClick.
        skipBtn.setOnClickListener(btnClick);
        // Enter in the SKU field dispatches the scan. Printer keys and carry codes are handled
        // first, then a serial-number scan for the current task is posted as a one-unit pick. Any
        // other text is consumed without action.
        skuEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isKeyEnter(actionId, event)) {
                    try {
                        // Reads the scan through Utility.formatSkuEx; a failed checkSkuId stops
                        // handling while still consuming the key.
                        String skuId = Utility.formatSkuEx(skuEdit);
                        if (!checkSkuId(skuId)) {
                            return true;
                        }
                        if (!(skuId.isEmpty())) {
                            // Prefixes are tested before the serial check, so control codes
                            // scanned into this field never reach the pick call. Both branches
                            // clear the field for the next scan.
                            if (IsPrinterKey(skuId)) {
                                SetPrinter(skuId);
                                setFocusAndSetText(skuEdit, "");
                                return true;
                            }
                            if (IsCarryCode(skuId)) {
                                MarkCarryCode(skuId);
                                setFocusAndSetText(skuEdit, "");
                                return true;
                            }
                            // The scan counts as a serial number only when isSkuSN accepts it
                            // against the task's num_sku_id.
                            String mainSkuId = StringUtil.getString(pickObject, "num_sku_id", "");
                            if (isSkuSN(skuId, mainSkuId)) {
                                // True when this one unit finishes the current line. Example: qty
                                // 3 with picked_qty 2 gives 3 <= 3, true; with picked_qty 1 it
                                // gives 3 <= 2, false. It is computed before onSuccess changes the
                                // counters and is then passed to parsePick.
                                final Boolean isCalcNext = (pickObject.getInteger("qty") <= (pickObject.getInteger("picked_qty") + 1));
                                // The keys of wave_bins are sent as bind_wave_ids. A task without
                                // wave_bins throws here, and the outer catch shows the error.
                                Set<String> wave_bins = pickObject.getJSONObject("wave_bins").keySet();
                                JSONObject json = new JSONObject();
                                json.put("bind_wave_ids", wave_bins);
                                json.put("sku_id", pickObject.getString("sku_id"));
                                json.put("sku_sn", skuId);
                                json.put("bin", pickObject.getString("bin"));
                                // BigWavePickToNext receives the whole request here as one JSON
                                // string argument, unlike the positional arguments pick() sends.
                                List<Object> listS = new ArrayList<Object>();
                                listS.add(json.toJSONString());
                                try {
                                    // Posted through JustRequestUtil with a RequestCallBack rather
                                    // than the inherited post with a Handler. The reply therefore
                                    // arrives as a plain object and is parsed from its string form
                                    // below.
                                    JustRequestUtil.post(mBaseActivity, "/app/wms/Wave/BigWave/BigWave.aspx", "BigWavePickToNext", listS, new RequestCallBack() {
                                        @Override
                                        public void onSuccess(Object ajax, String ajaxM) {
                                            // The confirmation sound plays before the reply is
                                            // checked, so it also plays when the reply body turns
                                            // out empty.
                                            playEnd();
                                            try {
                                                //region update ui
                                                pickObject.put("picked_qty", String.valueOf(StringUtil.getIntValue(pickObject, "picked_qty", 0) + 1));
                                                // The local counters mirror the one picked unit
                                                // before parsePick decides what to show. Example:
                                                // bin_qty 5, left_qty 8, qty 3 and picked_qty 0
                                                // become 4, 7, 2 and 1. They are stored back as
                                                // strings.
                                                pickObject.put("bin_qty", String.valueOf(StringUtil.getIntValue(pickObject, "bin_qty", 0) - 1));
                                                pickObject.put("left_qty", String.valueOf(StringUtil.getIntValue(pickObject, "left_qty", 0) - 1));
                                                pickObject.put("qty", String.valueOf(StringUtil.getIntValue(pickObject, "qty", 0) - 1));
                                                //endregion

                                                //region parse pick
                                                JSONObject pickObj = JSONObject.parseObject(ajax.toString());
                                                // An empty reply leaves the already reduced task on
                                                // screen with an error and skips parsePick.
                                                if (pickObj == null) {
                                                    setErrorInfo("196:服务器未返回数据，请重新选择批次或检查网络");
                                                    return;
                                                }
                                                // parsePick either moves to the returned task or
                                                // only redraws the counters adjusted above.
                                                parsePick(pickObj, isCalcNext);
                                                //endregion
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                                DialogJst.showError(mBaseActivity, ex, 4);
                                            }
                                        }
                                        @Override
                                        public void onFailure(int code, String msg) {
                                            // A rejected scan clears the field so the next scan
                                            // starts empty; the counters stay as they were.
                                            setFocusAndSetText(skuEdit, "");
                                            DialogJst.showError(mBaseActivity, msg, 3);
                                        }
                                    });

                                } catch (Exception e) {
                                    MyLog.e("e", e);
                                    DialogJst.showError(mBaseActivity, e, 4);
                                }
                                // The action is consumed at once; the outcome arrives later in the
                                // callback.
                                return true;
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        DialogJst.showError(mBaseActivity, ex, 4);
                        MyLog.e("e", ex);
                    }
                }
                // Every path returns true, so the editor never runs its own Enter handling.
                return true;
            }
        });

        // Enter in the wave field loads the typed wave; text that is empty or not an integer is
        // ignored.
        bigWaveIdEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isKeyEnter(actionId, event)) {
                    String bigWaveId = StringUtil.formatInput(bigWaveIdEdit.getText().toString());
                    if (bigWaveId.isEmpty() || !StringUtil.isInteger(bigWaveId)) {
                        return true;
                    }
                    _BigWaveId = Integer.parseInt(bigWaveId);
                    // loadWave only starts the request, so playEnd sounds at once, before the
                    // server has answered.
                    loadWave();
                    playEnd();
                    return true;
                }
                return true;
            }
        });
        addEditChangTextListener(bigWaveIdEdit);
        addEditChangTextListener(skuEdit);
    }

    /**
     * Applies launch extras and settings. A bigWaveId extra sets the title and the wave field and
     * loads the wave immediately; otherwise the user must type the id.
     */
    private void initValue() {
        Bundle extras = getIntent().getExtras();
        if (extras.containsKey("bigWaveId")) {
            _BigWaveId = StringUtil.toInt(extras.getString("bigWaveId"));
            setTitle("大批次拣货-" + _BigWaveId);
            bigWaveIdEdit.setText(String.valueOf(_BigWaveId));
            loadWave();
        }
        // The copy button is shown only when the AUTO_FILLING_FLAG setting equals the exact string
        // true.
        if (mSp.getJustSetting("AUTO_FILLING_FLAG").equals("true")) {
            copyBtn.setVisibility(View.VISIBLE);
        } else {
            copyBtn.setVisibility(View.GONE);
        }
        // The wave-bin row is visible only with _P2DEnable, the same flag parseWave checks before
        // filling waveBinTxt.
        if (_P2DEnable) {
            waveBinLayout.setVisibility(View.VISIBLE);
        }
        else {
            waveBinLayout.setVisibility(View.GONE);
        }
    }

    View.OnClickListener btnClick = new View.OnClickListener() {
        public void onClick(View v) {
            if (v == skipBtn) {
                skip();
            }
        }
    };

    /**
     * Copies the skuEdit hint, which parseWave sets to the current sku_id, into the field. It does
     * not submit, so the user still presses Enter to send it.
     */
    public void copyEditTxt(View v) {
        String hint = (String) skuEdit.getHint();
        skuEdit.setText(hint);
    }
    //endregion

    //region Methord
    private JSONObject findInout(JSONArray inouts, String ioId) {
        // Returns the first inout whose io_id matches ioId ignoring case, or null when none does.
        // showPickSeed uses it to find the same order inside tempPickObject.
        int i = 0;
        int size = inouts.size();
        for (; i < size; i++) {
            JSONObject inout = inouts.getJSONObject(i);
            if (StringUtil.getString(inout, "io_id", "").equalsIgnoreCase(ioId)) {
                return inout;
            }
        }
        return null;
    }

    /**
     * Collects every inout whose items array holds skuId, keeping their original order. Inouts
     * without items are skipped, and an empty result means no match. pick() sends this list for
     * OpenPackPickSeedToNext.
     */
    private JSONArray findInouts(JSONArray inouts, String skuId) {
        JSONArray results = new JSONArray();
        int i = 0;
        int size = inouts.size();
        for (; i < size; i++) {
            JSONObject inout = inouts.getJSONObject(i);
            if (inout.containsKey("items")) {
                JSONArray items = inout.getJSONArray("items");
                if (items != null) {
                    JSONObject item = findItem(items, skuId);
                    if (item != null) {
                        results.add(inout);
                    }
                }
            }

        }
        return results;
    }

    /**
     * Picks the current SKU from a scanned box described by order. Door waves may instead ask the
     * picker to open the box and go through OpenPackPick; every other accepted box is posted to
     * PickNextFromPack as a whole.
     */
    protected void PickNextFromPack(JSONObject order) {
        final String bigWaveId = StringUtil.formatInput(bigWaveIdEdit.getText().toString());
        // A null box quotes the text of bigWaveIdEdit in the error and clears that field.
        if (order == null) {
            setErrorInfo("错误的箱号 (" + bigWaveId + ")，找不到该箱");
            setFocusAndSetText(bigWaveIdEdit, "");
            return;
        }
        final String packId = StringUtil.getString(order, "pack_id", "");
        try {
            String skuId = StringUtil.getString(pickObject, "sku_id", "");
            // items maps SKU ids to their count in the box; a missing or zero count for the
            // current sku_id rejects the box.
            JSONObject items = order.getJSONObject("items");
            int qty = StringUtil.getIntValue(items, skuId, 0);
            if (qty == 0) {
                setErrorInfo("箱内不存在指定商品");
                return;
            }
            // Door waves need confirmation when the box also holds other SKUs, or holds more units
            // than the task still needs. In both cases the dialog's handler calls OpenPackPick
            // with pickQty instead of taking the whole box.
            if (waveType == WaveType.Door.getValue()) {
                if (items.size() > 1) {
                    // Takes no more than the task still needs. Example: a box of 10 of this SKU
                    // mixed with another SKU, with left_qty 4, gives pickQty 4.
                    final int pickQty = Math.min(qty, StringUtil.getIntValue(pickObject, "left_qty", 0));
                    DialogJst.sendConfrimMessage(mBaseActivity, "现场取货或大单，发现该箱存在两个及以上种类商品，请拿出【" + skuId + "】【 " + pickQty + " 】个商品并点击确认，如不想开箱拣部分商品，请点击取消",
                            new Handler(){
                        @Override
                        public void handleMessage(Message msg) {
                            OpenPackPick(packId, pickQty);
                        }
                    });
                    return;
                }
                else if (qty > StringUtil.getIntValue(pickObject, "left_qty", 0)) {
                    // Here qty already exceeds left_qty, so pickQty equals left_qty. Example: a
                    // box of 12 with left_qty 5 asks for 5 units.
                    final int pickQty = Math.min(qty, StringUtil.getIntValue(pickObject, "left_qty", 0));
                    DialogJst.sendConfrimMessage(mBaseActivity, "现场取货或大单，发现该箱中数量超过实际所需数量，请拿出【 " + pickQty + " 】个商品并点击确认，如不想开箱拣部分商品，请点击取消",
                            new Handler(){
                        @Override
                        public void handleMessage(Message msg) {
                            OpenPackPick(packId, pickQty);
                        }
                    });
                    return;
                }
            }
            // Whole-box pick. The arguments are wave id, pack_id, sku_id and bin, in that order.
            List<Object> listS = new ArrayList<Object>();
            listS.add(_BigWaveId);
            listS.add(packId);
            listS.add(pickObject.getString("sku_id"));
            listS.add(pickObject.getString("bin"));
            post("/app/wms/wave/pickwave.aspx", "PickNextFromPack", listS, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        AjaxInfo ajax = (AjaxInfo) msg.obj;
                        if (ajax.IsSuccess) {
                            // The reply replaces the task and is drawn through parseWave directly,
                            // so picked_qty restarts at 0. The message reports the box count qty.
                            pickObject = (JSONObject) ajax.Obj;
                            if (pickObject == null) {
                                setErrorInfo("564：服务器未返回数据，请重新选择批次或检查网络");
                                return;
                            }
                            parseWave();
                            setEndInfo("从箱中批量拣货 " + qty + " 个商品");
                        } else {
                            setFocus(bigWaveIdEdit);
                        }
                    } catch (Exception ex) {
                        DialogJst.showError(mBaseActivity, ex, 4);
                    }
                }
            });
        } catch (Exception ex) {
            DialogJst.showError(mBaseActivity, ex, 4);
            setFocusAndSetText(bigWaveIdEdit, "");
        }
    }

    /**
     * Opens the seeding overview for the loaded wave. Request code 900 has no branch in
     * onActivityResult, so returning from it changes nothing here.
     */
    protected void showSeeded() {
        if (waveObject == null) {
            setErrorInfo("请先选择批次");
            return;
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("title", "边拣边播");
        bundle.putString("waveObject", waveObject.toJSONString());
        bundle.putString("waveId", _BigWaveId.toString());
        intent.setClass(this, ErpLookSkuSeededActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, 900);
        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }

    /**
     * Returns to the main menu and finishes this screen, so Back does not come back to it.
     */
    protected void gotoMenuList() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.setClass(this, MainActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }

    /**
     * Opens the shelving menu, built from ContansConfig.getAddOnShelvesType() under an items key,
     * then finishes this screen. A failure while building it shows the error and keeps the screen
     * open.
     */
    protected void gotoShelve() {
        try {
            JSONObject onShelveMenuJson = new JSONObject();
            onShelveMenuJson.put("items", ContansConfig.getAddOnShelvesType());
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("menuJson", onShelveMenuJson.toString());
            bundle.putString("title", "上架");
            intent.setClass(this, JstWdaListViewComActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
        } catch (Exception ex) {
            DialogJst.showError(mBaseActivity, ex, 4);
        }

    }

    //endregion

    //region Pick
    protected void loadWave() {

        // Starts the wave with BeginBigWave. A reply with data becomes the task and moves focus to
        // skuEdit; a failed reply puts focus back on the wave field.
        List<Object> listS = new ArrayList<Object>();
        listS.add(_BigWaveId);
        try {
            post("/app/wms/Wave/BigWave/BigWave.aspx", "BeginBigWave", listS, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        AjaxInfo ajax = (AjaxInfo) msg.obj;
                        if (ajax.IsSuccess) {
                            pickObject = (JSONObject) ajax.Obj;
                            // A successful reply without data leaves pickObject null and shows an
                            // error instead of drawing.
                            if (pickObject == null) {
                                setErrorInfo("764：服务器未返回数据，请重新选择批次或检查网络");
                                return;
                            }
                            parseWave();
                            setFocus(skuEdit);
                        } else {
                            setFocus(bigWaveIdEdit);
                        }
                    } catch (Exception ex) {
                        DialogJst.showError(mBaseActivity, ex, 4);
                    }
                }
            });
        } catch (Exception ex) {
            DialogJst.showError(mBaseActivity, ex, 4);
        }
    }

    /**
     * Decides whether a pick reply becomes the new task. It switches when the reply says the wave
     * is finished, when isCalcNext says the line is done, or when the server reports is_pick for a
     * different bin or SKU. Switching saves the old task in prePickObject and redraws through
     * parseWave. Otherwise the reply is dropped and only the locally reduced counters of the
     * current task are redrawn.
     */
    protected void parsePick(JSONObject obj, boolean isCalcNext) {
        // A null reply reports an error and keeps the current task.
        if (obj == null) {
            setErrorInfo("拣货返回信息错误：pi");
            return;
        }
        // isSame compares bin and sku_id exactly. Example: a current task of bin A-01 with SKU X
        // and a reply for A-01 with SKU Y gives false, so an is_pick reply switches tasks.
        boolean isSame = StringUtil.getString(pickObject, "bin", "").contentEquals(StringUtil.getString(obj, "bin", ""))
                && StringUtil.getString(pickObject, "sku_id", "").contentEquals(StringUtil.getString(obj, "sku_id", ""));
        if (obj.getBooleanValue("is_finished")) {
            prePickObject = pickObject;
            pickObject = obj;
            parseWave();
        } else if ((!isCalcNext && obj.getBooleanValue("is_pick")
                && !isSame) || isCalcNext) {
            prePickObject = pickObject;
            pickObject = obj;
            parseWave();
        } else {
            // Reached only when isCalcNext is false and the reply either lacks is_pick or names
            // the same bin and SKU. The counters shown come from pickObject, which the caller has
            // already reduced.
            if (!isCalcNext) {
                if (binQtyTxt != null) {
                    binQtyTxt.setText(StringUtil.getString(pickObject, "bin_qty", ""));
                }
                if (leftQtyTxt != null) {
                    leftQtyTxt.setText(StringUtil.getString(pickObject, "left_qty", ""));
                }
                if (pickQtyTxt != null) {
                    pickQtyTxt.setText(StringUtil.getString(pickObject, "qty", ""));
                }
                setFocusAndSetText(skuEdit, "");
            }
        }
    }

    /**
     * Draws the current task. A null task becomes an empty object, which draws as blank fields. An
     * error key is shown in a dialog, but drawing continues.
     */
    protected void parseWave() {
        if (pickObject == null)
            pickObject = new JSONObject();

        if (pickObject.containsKey("error")) {
            String error = StringUtil.getString(pickObject, "error", "");
            if (!StringUtil.isEmpty(error))
                DialogJst.showError(mBaseActivity, error, 1);
        }

        // picked_qty is reset on every draw, so it counts only the units picked since this task
        // was shown; isCalcNext in the pick paths relies on this.
        pickObject.put("picked_qty", 0);
        // waveType is refreshed from each task, so the later checks in pick, skip and
        // PickNextFromPack follow the most recent reply.
        waveType = StringUtil.getIntValue(pickObject, "type", 0);
        if (pickObject != null && StringUtil.getBooleanValue(pickObject, "is_finished", false)) {
            setPickFinish();
        } else {
            if (binTxt != null) {
                binTxt.setText(StringUtil.getString(pickObject, "bin", ""));
            }
            if (binQtyTxt != null) {
                binQtyTxt.setText(StringUtil.getString(pickObject, "bin_qty", ""));
            }
            if (leftQtyTxt != null) {
                // pickTotalNum is refreshed only when the left-quantity view exists.
                pickTotalNum = pickObject.getIntValue("left_qty");
                leftQtyTxt.setText(StringUtil.getString(pickObject, "left_qty", ""));
            }
            if (pickQtyTxt != null) {
                pickQtyTxt.setText(StringUtil.getString(pickObject, "qty", ""));
            }
            if (waveRemarkText != null) {
                String remarkText = StringUtil.getString(pickObject, "remark", "");
                waveRemarkText.setText(remarkText);
            }
            if (waveBinTxt != null && _P2DEnable) {
                // Without a wave_bin key, waveBinTxt keeps its previous text.
                if (pickObject != null && pickObject.containsKey("wave_bin")) {
                    String waveBin = StringUtil.getString(pickObject, "wave_bin", "");
                    waveBinTxt.setText(waveBin);
                }
            }
            String skuId = StringUtil.getString(pickObject, "sku_id", "");
            String propertie = StringUtil.getString(pickObject, "properties_value", "");
            String iId = StringUtil.getString(pickObject, "i_id", "");

            // The SKU field is cleared and its hint set to sku_id, which copyEditTxt can copy
            // back.
            if (skuEdit != null) {
                skuEdit.setText("");
                skuEdit.setHint(skuId);
            }
            if (skuInfoTxt != null) {
                gotoShowImgAct(skuId, skuImg, false);
                // Example: sku_id A1, i_id I9 and properties Red show as A1, a line break, then
                // I9/Red.
                skuInfoTxt.setText(skuId + "\r\n" + iId + "/" + propertie);
            }
        }

    }

    /**
     * Locks the screen at wave end. Both fields show the finished text, lose focus and hide the
     * keyboard. The skip button is hidden and the counters show #, 0, 0 and 0.
     */
    protected void setPickFinish() {
        skuEdit.setText("--已经结束--");
        bigWaveIdEdit.setText("--已经结束--");
        setFocus(bigWaveIdEdit, false);
        setFocus(skuEdit, false);
        hideInputSoft(bigWaveIdEdit);
        hideInputSoft(skuEdit);
        // The dialog shows the task's error text, or the default finished text when there is none,
        // so it appears on every call.
        String error = pickObject.containsKey("error") ? StringUtil.getString(pickObject, "error", "") : "";
        if (StringUtil.isEmpty(error))
            error = "拣货结束";
        if (!StringUtil.isEmpty(error))
            DialogJst.showError(mBaseActivity, error, 1);
        if (skipBtn != null) {
            skipBtn.setVisibility(View.GONE);
        }
        binTxt.setText("#");
        binQtyTxt.setText("0");
        leftQtyTxt.setText("0");
        pickQtyTxt.setText("0");
    }

    /**
     * Prints the express label for the task's io_id only when that key is present and non-empty.
     */
    protected void print() {
        if (pickObject != null && pickObject.containsKey("io_id")) {
            String ioId = StringUtil.getString(pickObject, "io_id", "");
            if (!StringUtil.isEmpty(ioId)) {
                List<String> ioIds = new ArrayList<String>();
                ioIds.add(ioId);
                printExpress(ioIds);
            }
        }
    }
    //endregion

    protected void pick(final int qty) {
        // Picks qty units of the current task. The normal branch posts BigWavePickToNext and lets
        // parsePick choose what to show next. The open-pack branch posts OpenPackPickToNext or its
        // seeding variant and draws the reply through parseWave.
        if (pickObject == null) {
            setErrorInfo("方法[pick]数据错误");
            return;
        }
        // qty above left_qty, or equal to 0, is rejected with focus on qtyEdit. Negative values
        // pass these checks; checkQty filters them before calling here.
        if (qty > pickObject.getInteger("left_qty")) {
            setErrorInfo("拣货数量【" + qty + "】大于待拣数量【" + pickObject.getString("left_qty")
                    + "】拣货无效");
            setFocus(qtyEdit);
            return;
        } else if (qty == 0) {
            setErrorInfo("拣货数量必须大于0");
            setFocus(qtyEdit);
            return;
        }
        if (!isOpenPackPick()) {
            // True when this pick covers what remains of the line. Example: qty 5, picked_qty 2
            // and picking 3 gives 5 <= 5, true; picking 2 gives false.
            final Boolean isCalcNext = (StringUtil.getIntValue(pickObject, "qty", 0) <= (StringUtil.getIntValue(pickObject, "picked_qty", 0) + qty));
            // Positional arguments: wave id, bin, serial number or null, sku_id, qty and
            // isCalcNext.
            List<Object> listS = new ArrayList<Object>();
            listS.add(_BigWaveId);
            listS.add(pickObject.getString("bin"));
            if (_SkuSnActivated) {
                listS.add(Utility.formatSkuEx(skuEdit));
            }
            else {
                listS.add(null);
            }
            listS.add(pickObject.getString("sku_id"));
            listS.add(qty);
            listS.add(isCalcNext);
            try {
                // order_pick carries isOrderPick() as true or false, and ignore_qty is fixed to
                // false.
                post("/app/wms/Wave/BigWave/BigWave.aspx?ignore_qty=false&order_pick=" + String.valueOf(isOrderPick()).toLowerCase(), "BigWavePickToNext", listS, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        try {
                            AjaxInfo ajax = (AjaxInfo) msg.obj;
                            if (ajax.IsSuccess) {
                                playEnd();
                                if (qtyEdit != null) {
                                    qtyEdit.setText("");
                                    qtyEdit.setHint("");
                                }

                                //region update ui
                                pickObject.put("picked_qty", String.valueOf(StringUtil.getIntValue(pickObject, "picked_qty", 0) + qty));
                                // Mirrors the picked units locally, as the serial path does for
                                // one unit. Example: qty 5, left_qty 9, bin_qty 6 and picking 3
                                // give picked_qty 3, bin_qty 3, left_qty 6 and qty 2.
                                pickObject.put("bin_qty", String.valueOf(StringUtil.getIntValue(pickObject, "bin_qty", 0) - qty));
                                pickObject.put("left_qty", String.valueOf(StringUtil.getIntValue(pickObject, "left_qty", 0) - qty));
                                pickObject.put("qty", String.valueOf(StringUtil.getIntValue(pickObject, "qty", 0) - qty));
                                //endregion

                                //region parse pick
                                JSONObject pickObj = (JSONObject) ajax.Obj;
                                if (pickObj == null) {
                                    setErrorInfo("1034:服务器未返回数据，请重新选择批次或检查网络");
                                    return;
                                }
                                parsePick(pickObj, isCalcNext);
                                //endregion

                            } else {
                                // On a failed reply, the field the picker typed into is cleared
                                // and refocused: skuEdit in serial mode, qtyEdit otherwise.
                                if (_SkuSnActivated) {
                                    if (skuEdit != null) {
                                        skuEdit.setText("");
                                        setFocus(skuEdit);
                                    }
                                } else {
                                    if (qtyEdit != null) {
                                        qtyEdit.setText("");
                                        setFocus(qtyEdit);
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            DialogJst.showError(mBaseActivity, ex, 4);
                        }
                    }
                });
            } catch (Exception ex) {
                DialogJst.showError(mBaseActivity, ex, 4);
            }
        } else {
            // Open-pack arguments: wave id, the text of bigWaveIdEdit, sku_id and qty.
            List<Object> listS = new ArrayList<Object>();
            listS.add(_BigWaveId);
            listS.add(bigWaveIdEdit.getText().toString().trim());
            listS.add(pickObject.getString("sku_id"));
            listS.add(qty);
            String funcName = "OpenPackPickToNext";
            // Seeding waves call the seeding function and add, as a JSON string, the inouts from
            // waveObject that contain this SKU.
            if (true == isPickSeed() && waveObject != null) {
                funcName = "OpenPackPickSeedToNext";
                JSONArray pickInouts = findInouts(waveObject.getJSONArray("Inouts"), pickObject.getString("sku_id"));
                listS.add(pickInouts.toJSONString());
            }
            try {
                JustRequestUtil.post(mBaseActivity, "/app/wms/wave/pickwave.aspx", funcName, listS, new RequestCallBack() {
                    @Override
                    public void onSuccess(Object ajax, String ajaxM) {
                        try {
                            // The reply replaces the task before the null check, so an empty reply
                            // leaves pickObject null.
                            pickObject = JSONObject.parseObject(ajax.toString());
                            qtyEdit.setText("");
                            if (pickObject == null) {
                                setErrorInfo("876：服务器未返回数据，请重新选择批次或检查网络。");
                                return;
                            }
                            parseWave();
                        } catch (Exception e) {
                            e.printStackTrace();
                            setFocus(qtyEdit);
                            DialogJst.showError(mBaseActivity, e, 4);
                        }
                    }
                    @Override
                    public void onFailure(int code, String msg) {
                        DialogJst.showError(mBaseActivity, msg, 3);
                    }
                });
            } catch (Exception ex) {
                DialogJst.showError(mBaseActivity, ex, 4);
            }
        }
    }

    /**
     * Returns false as soon as any inout in WaitConfirm status has an item for skuId whose qty is
     * above seed_qty, meaning units are still to be sown. Otherwise it returns true, including
     * when pick has no Inouts. Example: qty 4 with seed_qty 3 returns false.
     */
    private boolean reCalcNextSku(JSONObject pick, String skuId) {
        if (pick != null && pick.containsKey("Inouts") && pick.getJSONArray("Inouts").size() > 0) {
            JSONArray inouts = pick.getJSONArray("Inouts");
            int i = 0, size = inouts.size();
            for (; i < size; i++) {
                JSONObject inout = inouts.getJSONObject(i);
                String status = StringUtil.getString(inout, "status", "");
                if (status.equalsIgnoreCase("WaitConfirm")) {
                    JSONArray items = inout.getJSONArray("items");
                    JSONObject item = findItem(items, skuId);
                    if (item != null) {
                        int qty = StringUtil.getIntValue(item, "qty", 0);
                        int seed_qty = StringUtil.getIntValue(item, "seed_qty", 0);
                        if (qty > seed_qty) {
                            return false;
                        }
                    }
                }
            }

        }
        return true;
    }

    /**
     * For a positive qty, spreads it over open cells with getPickSeed, which writes seed_qty into
     * waveObject. It then opens the seeding screen with request code 300, so onActivityResult
     * resumes through parsePick.
     */
    protected void showSeed(String skuId, int qty) {
        if (qty > 0) {
            JSONArray menuJson = getPickSeed(skuId, qty);
            if (menuJson != null) {
                List<Object> listS = new ArrayList<Object>();
                listS.add(_BigWaveId);
                listS.add(menuJson.toJSONString());
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("title", "边拣边播");
                bundle.putString("menuJson", menuJson.toJSONString());
                // waveObject is serialized after getPickSeed has updated it, so the screen sees
                // the new seed_qty values.
                bundle.putString("waveObject", waveObject.toJSONString());
                bundle.putString("waveId", _BigWaveId.toString());
                bundle.putString("skuId", skuId);
                intent.setClass(this, ErpLookSkuSeededActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 300);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        }
    }

    /**
     * Builds one cell per inout of waveObject that has items, labelled idx + 1. Cells where
     * tempPickObject's matching inout reports this_seed_qty above 0 are highlighted, and that
     * amount is added to the wave's seed_qty. It then opens the seeding screen with request code
     * 300.
     */
    protected void showPickSeed(String skuId, int qty) {

        JSONArray menuJson = new JSONArray();
        // Without Inouts in tempPickObject, nothing opens.
        JSONArray roots = tempPickObject.getJSONArray("Inouts");
        if (roots == null) {
            return;
        }

        JSONArray inouts = waveObject.getJSONArray("Inouts");
        int i = 0, size = inouts.size();
        for (; i < size; i++) {
            JSONObject inout = inouts.getJSONObject(i);
            String io_id = StringUtil.getString(inout, "io_id", "");
            JSONObject json = new JSONObject();
            int idx = StringUtil.getIntValue(inout, "idx", 0);
            json.put("idx", idx);
            json.put("text", String.valueOf((idx + 1)));
            JSONArray items = inout.getJSONArray("items");
            if (items == null) {
                continue;
            }
            JSONObject mainItem = findItem(items, skuId);
            int cQty = 0;
            JSONObject pInout = findInout(roots, io_id);
            JSONObject pItem = null;
            // When the matching inout exists but has no items, the whole cell is left out of the
            // menu.
            if (pInout != null) {
                items = pInout.getJSONArray("items");
                if (items == null) {
                    continue;
                }
                pItem = findItem(items, skuId);
            }

            if (pItem != null) {
                cQty = StringUtil.getIntValue(pItem, "this_seed_qty", 0);
            }
            // Example: with qty above 0, seed_qty 2 and this_seed_qty 3 store 5 and show 3 as the
            // second label.
            if (mainItem != null && qty > 0) {
                int seed_qty = StringUtil.getIntValue(mainItem, "seed_qty", 0);
                if (cQty > 0) {
                    mainItem.put("seed_qty", seed_qty + cQty);
                    json.put("text2", cQty);
                    json.put("bgcolor", "#FFD700");
                }
            }
            menuJson.add(json);
        }

        List<Object> listS = new ArrayList<Object>();
        listS.add(_BigWaveId);
        listS.add(menuJson.toJSONString());
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("title", "边拣边播");
        bundle.putString("menuJson", menuJson.toJSONString());
        bundle.putString("waveObject", waveObject.toJSONString());
        bundle.putString("waveId", _BigWaveId.toString());
        bundle.putString("skuId", skuId);
        intent.setClass(this, ErpLookSkuSeededActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, 300);
        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }

    /**
     * Spreads qty over the SKU's items in waveObject in inout order, filling each item's gap
     * between qty and seed_qty until qty runs out. Unlike getPickSeed, it does not look at inout
     * status. Example: 5 units give an item of qty 3, seed_qty 1 two units, and the next item of
     * qty 4, seed_qty 0 the remaining 3.
     */
    protected void resetPickedQty(String skuId, int qty) {
        JSONArray inouts = waveObject.getJSONArray("Inouts");
        if (inouts == null) {
            return;
        }
        int i = 0, size = inouts.size();
        for (; i < size; i++) {
            JSONObject inout = inouts.getJSONObject(i);

            JSONArray items = inout.getJSONArray("items");
            if (items == null) {
                continue;
            }
            JSONObject mainItem = findItem(items, skuId);
            if (qty > 0 && mainItem != null) {
                int oQty = StringUtil.getIntValue(mainItem, "qty", 0);
                int seed_qty = StringUtil.getIntValue(mainItem, "seed_qty", 0);

                oQty = Math.min(oQty - seed_qty, qty);
                mainItem.put("seed_qty", seed_qty + oQty);
                qty = qty - oQty;
            }

        }
    }

    /**
     * Shows the final seeding state of pickObject's Inouts. Every cell starts as done in green;
     * deleted or voided inouts turn grey, and any other inout with an item whose qty exceeds
     * seed_qty turns red as short. The result comes back as request code 500.
     */
    protected void showFinishPickSeed() {
        JSONArray menuJson = new JSONArray();

        // Nothing opens when Inouts is missing, empty text or an empty array.
        if (!pickObject.containsKey("Inouts") || (StringUtil.isEmpty(pickObject.getString("Inouts")))) {
            return;
        }
        JSONArray inouts = pickObject.getJSONArray("Inouts");
        if (inouts.size() > 0) {
            int i = 0, size = inouts.size();
            for (; i < size; i++) {
                JSONObject json = new JSONObject();
                JSONObject inout = inouts.getJSONObject(i);
                json.put("idx", inout.getString("idx"));
                json.put("text", String.valueOf((inout.getIntValue("idx") + 1)));
                json.put("text2", "完成");
                json.put("bgcolor", "#228B22");
                // Status is matched, ignoring case, against delete and the voided text.
                if (!StringUtil.isEmpty(inout.getString("status"))
                        && (inout.getString("status").equalsIgnoreCase("delete")
                        || inout.getString("status").equalsIgnoreCase("作废"))) {
                    json.put("text2", "作废");
                    json.put("color", "#fffff");
                    json.put("bgcolor", "#A1A1A1");
                } else {
                    JSONArray items = inout.getJSONArray("items");
                    if (items != null) {
                        int j = 0, jsize = items.size();
                        // The first short item marks the cell; the remaining items are not
                        // checked.
                        for (; j < jsize; j++) {
                            JSONObject item = items.getJSONObject(j);
                            int iqty = item.getIntValue("qty");
                            int iseed_qty = item.getIntValue("seed_qty");
                            if (iqty - iseed_qty > 0) {
                                json.put("text2", "缺");
                                json.put("color", "#ffffff");
                                json.put("bgcolor", "#FF0000");
                                break;
                            }
                        }
                    }
                }
                menuJson.add(json);
            }
        } else {
            return;
        }

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("title", "边拣边播完成");
        bundle.putString("menuJson", menuJson.toJSONString());
        bundle.putString("waveObject", waveObject.toJSONString());
        bundle.putString("waveId", _BigWaveId.toString());
        intent.setClass(this, ErpLookSkuSeededActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, 500);
        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }

    /**
     * Only the request code is checked, so the seeding screen's resultCode does not matter. Code
     * 300 resumes through parsePick with the stored task and flag, 500 installs the stored task
     * and ends picking, and any other code does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        try {
            if (requestCode == 300) {
                parsePick(tempPickObject, tempIsCalcNext);
            } else if (requestCode == 500) {
                pickObject = tempPickObject;
                setPickFinish();
            }
        } catch (Exception ex) {
            DialogJst.showError(mBaseActivity, ex, 4);
        }
    }

    /**
     * Builds seeding cells only for inouts in WaitConfirm status, labelled idx + 1. qty is handed
     * out greedily to each item for skuId: it takes the smaller of its gap qty - seed_qty and what
     * remains. Each item's seed_qty is updated in waveObject, and a seedInfo records sku_id, qty,
     * ioi_id and the cell index as bin. Returns null only when waveObject has no Inouts.
     */
    private JSONArray getPickSeed(String skuId, int qty) {
        JSONArray menuJson = new JSONArray();

        JSONArray inouts = waveObject.getJSONArray("Inouts");
        if (inouts == null) {
            return null;
        }
        int i = 0, size = inouts.size();
        for (; i < size; i++) {
            JSONObject inout = inouts.getJSONObject(i);
            JSONObject json = new JSONObject();
            int idx = StringUtil.getIntValue(inout, "idx", 0);
            json.put("idx", idx);
            json.put("text", String.valueOf((idx + 1)));
            json.put("io_id", StringUtil.getIntValue(inout, "io_id", 0));

            String status = StringUtil.getString(inout, "status", "");
            if (status.equalsIgnoreCase("WaitConfirm")) {
                JSONArray items = inout.getJSONArray("items");
                // A WaitConfirm inout without items gets no cell at all.
                if (items == null) {
                    continue;
                }
                JSONObject item = findItem(items, skuId);
                if (qty > 0 && item != null) {
                    int iqty = StringUtil.getIntValue(item, "qty", 0);
                    int seed_qty = StringUtil.getIntValue(item, "seed_qty", 0);
                    // Example: with 5 units, a first item of qty 2, seed_qty 0 takes 2 and leaves
                    // 3; a next item of qty 6, seed_qty 1 takes min(5, 3) = 3.
                    iqty = Math.min(iqty - seed_qty, qty);

                    // A zero or negative share leaves seed_qty and the remainder unchanged, but
                    // the cell still shows that share and carries a seedInfo for it.
                    if (iqty > 0) {
                        item.put("seed_qty", seed_qty + iqty);
                        qty = qty - iqty;
                    }

                    json.put("text2", iqty);
                    json.put("bgcolor", "#FFD700");

                    // 播种数据写入
                    JSONObject pick = new JSONObject();
                    pick.put("sku_id", StringUtil.getString(item, "sku_id", ""));
                    pick.put("qty", iqty);
                    pick.put("ioi_id", StringUtil.getIntValue(item, "ioi_id", 0));
                    pick.put("bin", idx);
                    json.put("seedInfo", pick);
                }
                // Cells are still added after qty runs out; they then carry no share and no
                // seedInfo.
                menuJson.add(json);
            }
        }
        return menuJson;
    }

    /**
     * Returns the first item whose sku_id matches exactly, case-sensitive unlike findInout, or
     * null when none does. items must not be null.
     */
    private JSONObject findItem(JSONArray items, String skuId) {
        int i = 0, size = items.size();
        for (; i < size; i++) {
            JSONObject item = items.getJSONObject(i);
            if (StringUtil.getString(item, "sku_id", "").contentEquals(skuId)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Selects the open-pack branch of pick() and depends only on pickType.
     */
    protected Boolean isOpenPackPick() {
        return pickType == 1;

    }

    /**
     * Accepts quantities from 1 to StringUtil.MaxInputCount; others show the out-of-range message
     * and clear qtyEdit. Add waves pick from an opened pack through openPackAddPick; all other
     * waves go through pick().
     */
    private void checkQty(int qty) {
        if (qty <= 0 || qty > StringUtil.MaxInputCount) {
            setErrorInfo(R.string.err_number_out);
            setFocusAndSetText(qtyEdit, "");
            return;
        }
        if (waveType == WaveType.Add.getValue()) {
            openPackAddPick(qty);
        } else {
            pick(qty);
        }
    }

    //region SKIP
    private void skip() {
        // Asks for confirmation before skipping the current bin. The stronger warning, that the
        // bin will also be counted empty, is used only when _PickLoss is on and the wave is
        // neither Add nor Pack.
        String message;
        if (!_PickLoss || waveType == WaveType.Add.getValue() || waveType == WaveType.Pack.getValue()) {
            message =  "请确定当前仓位缺少库存，跳过当前仓位拣货?";
        } else {
            message =  "请确定当前仓位缺少库存，跳过当前仓位拣货并将自动盘空当前仓该商品";
        }

        DialogJst.sendConfrimMessage(mBaseActivity, message, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Seeding waves skip through SkipPickSeed, others through Skip; both take wave id,
                // sku_id and bin.
                final String funName = isPickSeed() ? "SkipPickSeed" : "Skip";
                List<Object> listS = new ArrayList<Object>();
                listS.add(_BigWaveId);
                listS.add(StringUtil.getString(pickObject, "sku_id", ""));
                listS.add(StringUtil.getString(pickObject, "bin", ""));


                try {
                    JustRequestUtil.post(ErpPickBigWaveActivity.this, "/app/wms/wave/pickwave.aspx?order_pick=" + String.valueOf(isOrderPick()).toLowerCase(), funName, listS, new RequestCallBack<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject ajax1, String ajaxM) {
                            // The reply becomes pickObject before parsePick runs, so prePickObject
                            // ends up as the same object. Passing true makes parsePick always
                            // redraw through parseWave.
                            pickObject = ajax1;
                            pickTotalNum--;
                            parsePick(pickObject, true);
                        }
                        @Override
                        public void onFailure(int code, String msg) {
                            DialogJst.showError(mBaseActivity, msg, 4);
                        }
                    });
                }
                catch (Exception e) {
                    DialogJst.showError(mBaseActivity, e, 4);
                }
            }

        });

    }
    //endregion

    protected boolean isOrderPick() {
        return waveType == WaveType.OrderPick.getValue();
    }

    /**
     * Order-pick waves never seed; other waves follow the _PickSeed flag.
     */
    protected boolean isPickSeed() {
        return isOrderPick() ? false : _PickSeed;
    }

    //region Printer
    public boolean IsPrinterKey(String skuId) {
        // Matches the printer prefix only in all upper or all lower case.
        return !StringUtil.isEmpty(skuId) && (skuId.startsWith("PRINTER---") || skuId.startsWith("printer---"));
    }

    /**
     * Sends the whole scanned text, prefix included, together with the wave id. The reply handler
     * does nothing, so no confirmation is shown.
     */
    public void SetPrinter(String skuId) {
        List<Object> listS = new ArrayList<Object>();
        listS.add(skuId);
        listS.add(_BigWaveId);
        try {
            postString("/app/wms/wave/pickwave.aspx", "SetPrinter", listS, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                }
            });
        } catch (Exception e) {
            DialogJst.showError(mBaseActivity, e, 4);
            setFocusAndSetText(skuEdit, "");
        }
    }
    //endregion

    //region Carry Code
    public boolean IsCarryCode(String skuId) {
        // Requires at least one character after the four-character prefix, in c or C. Example:
        // C---B12 is a carry code for B12, while c--- alone is not.
        return skuId != null && skuId.length() > 4 && (skuId.startsWith("c---") || skuId.startsWith("C---"));
    }

    public String GetCarryCode(String skuId) {
        // Drops the four-character prefix that IsCarryCode checked.
        return (skuId.substring(4));
    }

    /**
     * Binds the carry code to the wave. Only a successful reply shows a message and clears the
     * field; other replies change nothing here.
     */
    protected void MarkCarryCode(String skuId) {
        final String cc = GetCarryCode(skuId);
        List<Object> listS = new ArrayList<Object>();
        listS.add(_BigWaveId);
        listS.add(cc);
        try {
            postString("/app/wms/wave/pickwave.aspx", "SetCarryCode", listS, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        AjaxInfo ajax = (AjaxInfo) msg.obj;
                        if (ajax.IsSuccess) {
                            setEndInfo("已绑定容器 " + cc);
                            setFocusAndSetText(skuEdit, "");
                        }
                    } catch (Exception ex) {
                        DialogJst.showError(mBaseActivity, ex, 4);
                    }
                }
            });
        } catch (Exception ex) {
            DialogJst.showError(mBaseActivity, ex, 4);
            setFocusAndSetText(skuEdit, "");
        }
    }
    //endregion

    //region OpenPackPick 
    private void OpenPackPick(String packId, final int pickQty) {
        // Open-pack pick of pickQty units, sending the wave id, the text of bigWaveIdEdit and the
        // current sku_id. Success always moves to the returned task because parsePick gets true,
        // and failure clears the wave field.
        List<Object> jsonList = new ArrayList<Object>();
        jsonList.add(_BigWaveId);
        jsonList.add(bigWaveIdEdit.getText().toString().trim());
        jsonList.add(StringUtil.getString(pickObject, "sku_id", ""));
        jsonList.add(pickQty);
        try {
            JustRequestUtil.post(mBaseActivity, "/app/wms/wave/pickwave.aspx", "OpenPackPickToNext", jsonList,
                    new RequestCallBack() {
                        @Override
                        public void onSuccess(Object obj, String msg) {
                            try {
                                pickObject = JSONObject.parseObject(obj.toString());
                                if (pickObject == null) {
                                    setErrorInfo("1279:服务器未返回数据，请重新选择批次或检查网络");
                                    return;
                                }
                                parsePick(pickObject, true);
                                setEndInfo("从箱中批量拣货 " + String.valueOf(pickQty) + " 个商品");
                            } catch (Exception e) {
                                e.printStackTrace();
                                DialogJst.showError(mBaseActivity, e, 4);
                            }
                        }
                        @Override
                        public void onFailure(int code, String msg) {
                            setFocusAndSetText(bigWaveIdEdit, "");
                            DialogJst.showError(mBaseActivity, msg, 4);
                        }
                    });
        } catch (Exception ex) {
            DialogJst.showError(mBaseActivity, ex, 4);
        }
    }
    //endregion

    //region OPEN PACK ADD
    private void openPackAddPick(final int qty) {
        // Add-wave pick. The text in bigWaveIdEdit must match sku_id or sku_code ignoring case;
        // for example, a1 matches sku_id A1. The pack id comes from skuEdit after formatPackId.
        // Success sounds, clears qtyEdit and moves to the returned task; failure clears skuEdit.
        try {
            String skuId = StringUtil.getString(pickObject, "sku_id", "");
            String skuCode = StringUtil.getString(pickObject, "sku_code", "");
            String sku = StringUtil.formatInput(bigWaveIdEdit.getText().toString());
            if (!(sku.equalsIgnoreCase(skuId) || sku.equalsIgnoreCase(skuCode))) {
                setErrorInfo("商品扫描错误，应该扫描商品:" + skuId);
                return;
            }

            String packId = StringUtil.formatInput(Utility.formatSkuEx(skuEdit));
            packId = formatPackId(packId);

            List<Object> jsonList = new ArrayList<Object>();
            jsonList.add(_BigWaveId);
            jsonList.add(packId);
            jsonList.add(skuId);
            jsonList.add(qty);
            post("/app/wms/wave/pickwave.aspx", "OpenPackPickToNext", jsonList, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        AjaxInfo ajax = (AjaxInfo) msg.obj;
                        if (ajax.IsSuccess) {
                            playEnd();
                            qtyEdit.setText("");
                            pickObject = (JSONObject) ajax.Obj;
                            if (pickObject == null) {
                                setErrorInfo("1687:服务器未返回数据，请重新选择批次或检查网络");
                                return;
                            }
                            parsePick(pickObject, true);
                        } else {
                            setFocusAndSetText(skuEdit, "");
                        }
                    } catch (Exception ex) {
                        DialogJst.showError(mBaseActivity, ex, 4);
                    }
                }
            });
        } catch (Exception ex) {
            DialogJst.showError(mBaseActivity, ex, 4);
        }
    }
    //endregion
}
