/*
 * Runs a handheld picking screen for one big wave. The wave id comes from the launch extras or is
 * typed in, and the server returns the current pick task: bin, SKU and quantities. Each SKU scan
 * or quantity entry posts a pick and gets the next task back. The task is kept in the shared
 * pickObject field: parseWave redraws the screen from it, while parsePick decides whether a reply
 * replaces it or only refreshes the counters. Scanned text is checked for printer and container
 * prefixes before it counts as a pick. Side paths skip an out-of-stock bin, pick from a whole or
 * opened pack, and open a seeding grid with request code 300, 500 or 900; onActivityResult handles
 * 300 and 500.
 */
package com.tortarel.JustErp.app.wms.erp.pick.ui.activity;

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
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.ContansConfig;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.WaveType;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.utils.MyLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Screen state for one wave. The current task is in pickObject and the one it replaced is in
 * prePickObject. Request helpers, dialogs, focus handling and flags such as _P2DEnable, _PickLoss
 * and _PickSeed come from ErpBaseActivity.
 */
public class ErpPickBigWaveActivity extends ErpBaseActivity {

    private Button skipBtn;
    private ImageView skuImg;
    private View copyBtn;
    private EditText skuEdit;
    private EditText bigWaveIdEdit;
    private TextView skuTxt;
    private TextView binTxt;
    private TextView binQtyTxt;
    private TextView leftQtyTxt;
    private TextView pickQtyTxt;
    private TextView skuInfoTxt;
    private EditText qtyEdit;
    private EditText lidEdit;//箱号
    private TextView packTxt;
    private TextView waveRemarkText;  //批次备注信息
    /**
     * Only isOpenPackPick reads this, comparing it with 1. With the initial value 2 that check is
     * false, so pick posts BigWavePickToNext rather than an open-pack request.
     */
    private int pickType = 2;
    /**
     * Current task as the server sent it. Keys read include sku_id, bin, bin_qty, left_qty, qty,
     * picked_qty, wave_bins, type, is_finished and error. It is replaced by server replies and
     * changed in place after a successful pick.
     */
    private JSONObject pickObject;
    /**
     * Set to the outgoing task each time parsePick swaps in a new one.
     */
    private JSONObject prePickObject;
    /**
     * Wave data whose Inouts array lists orders with their items. The seeding helpers read it, and
     * it is handed to ErpLookSkuSeededActivity through that class's static field.
     */
    private JSONObject waveObject;
    /**
     * Copied from the task's type key in parseWave. checkQty, skip, PickNextFromPack and
     * isOrderPick compare it with WaveType values to choose their branch.
     */
    private int waveType = 0;
    /**
     * Flag that onActivityResult passes to parsePick when a seeding screen opened with request
     * code 300 returns.
     */
    private boolean tempIsCalcNext = false;
    /**
     * Stored reply that onActivityResult applies after a seeding screen returns: through parsePick
     * for code 300, or as the finished task for code 500.
     */
    private JSONObject tempPickObject;
    private View waveBinLayout;
    private TextView waveBinTxt;

    /**
     * Wave id, sent as the first payload element in most requests. It is set from the launch
     * extras or from the id field.
     */
    private Integer _BigWaveId = 0;

    /**
     * When true, pick sends the scanned serial, and a failed pick clears the SKU field instead of
     * the quantity field.
     */
    Boolean _SkuSnActivated = false;

    /**
     * Taken from left_qty each time parseWave draws a task, and decremented by one on every
     * successful skip.
     */
    private int pickTotalNum=0;  // 待拣数量


    /**
     * The layout must be set before initComponse looks up views. The views must exist before
     * initValue may call loadWave, whose reply writes into them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_pick_big_wave);
        initComponse();
        initValue();

    }

    /**
     * Looks up the views that the rest of the class writes to and wires the scan and id-entry
     * handlers.
     */
    private void initComponse() {
        skipBtn = (Button) findViewById(R.id.wave_skip_btn);
        skuImg = (ImageView) findViewById(R.id.sku_img);
        copyBtn = findViewById(R.id.copy_sku_btn);
        skuEdit = (EditText) findViewById(R.id.wave_sku_edit);
        bigWaveIdEdit = (EditText) findViewById(R.id.big_wave_id_edit);
        skuTxt = (TextView) findViewById(R.id.wave_sku_txt);
        binTxt = (TextView) findViewById(R.id.wave_bin_txt);
        binQtyTxt = (TextView) findViewById(R.id.wave_bin_qty_txt);
        leftQtyTxt = (TextView) findViewById(R.id.wave_left_qty_txt);
        pickQtyTxt = (TextView) findViewById(R.id.wave_pick_qty_txt);
        skuInfoTxt = (TextView) findViewById(R.id.wave_sku_info_text);
        waveRemarkText = (TextView) findViewById(R.id.wave_remark_text);
        waveBinLayout = findViewById(R.id.wave_bin_layout);
        waveBinTxt = (TextView) findViewById(R.id.wave_bin_text);


        // btnClick reacts only to the skip button.
        skipBtn.setOnClickListener(btnClick);
        skuEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView arg0, int keycode, KeyEvent event) {

                // Enter in the SKU field. Steps: format the scan; gate it with checkSkuId; consume
                // printer and container codes; match the scan to the task through isSkuSN; post a
                // one-unit pick.
                if (isKeyEnter(keycode, event) == true) {
                    try {
                        // skuId and sn hold the same formatted scan; sn goes out as sku_sn so the
                        // server gets the scanned text itself.
                        String skuId = Utility.formatSkuId(skuEdit);
                        String sn = skuId;
                        if (!checkSkuId(skuId)) {
                            return true;
                        }
                        if (!skuId.isEmpty()) {
                            // Prefix codes are checked before SKU matching, so a printer or
                            // container scan never counts as a picked unit.
                            if (IsPrinterKey(skuId) == true) {
                                SetPrinter(skuId);
                                setFocusAndSetText(skuEdit, "");
                                return true;
                            }

                            if (IsCarryCode(skuId) == true) {
                                MarkCarryCode(skuId);
                                setFocusAndSetText(skuEdit, "");
                                return true;
                            }

                            // The scan is compared with the task's num_sku_id. A false result
                            // stops here; any message is left to isSkuSN.
                            if (!isSkuSN(skuId, StringUtil.getString(pickObject, "num_sku_id", ""))) {
                                return true;
                            }

                            // True when this single unit completes the task's qty. Example: qty 1
                            // and picked_qty 0 gives 1 <= 1, true, so parsePick will move to the
                            // next task. It uses the counts from before the request is sent.
                            Boolean isCalcNext = pickObject.getInteger("qty") <= (pickObject.getInteger("picked_qty") + 1);
                            // The keys of the task's wave_bins object are sent as bind_wave_ids.
                            Set<String> i_ids = pickObject.getJSONObject("wave_bins").keySet();
                            JSONObject jobject = new JSONObject();
                            jobject.put("bind_wave_ids", i_ids);
                            jobject.put("sku_id", pickObject.getString("sku_id"));
                            jobject.put("sku_sn", sn);
                            jobject.put("bin", pickObject.getString("bin"));
                            // This request sends one JSON string as its only element; the other
                            // requests send positional values.
                            List<Object> data = new ArrayList<Object>();
                            data.add(jobject.toJSONString());
                            try {
                                JustRequestUtil.post(mBaseActivity, "/app/wms/Wave/BigWave/BigWave.aspx", "BigWavePickToNext", data, new RequestCallBack() {
                                    @Override
                                    public void onSuccess(Object obj, String msg) {

                                        // Counters are adjusted locally before parsing, so that if
                                        // parsePick keeps the same task the refreshed labels
                                        // already show the new numbers. Example: bin_qty 5,
                                        // left_qty 8, qty 3 become 4, 7, 2, and picked_qty goes
                                        // from 0 to 1. The values are stored as strings and read
                                        // back with StringUtil.getIntValue.
                                        playEnd();
                                        try {
                                            //计算已拣数量等信息方便显示
                                            pickObject.put("picked_qty", String.valueOf(StringUtil.getIntValue(pickObject, "picked_qty", 0) + 1));
                                            pickObject.put("bin_qty", String.valueOf(StringUtil.getIntValue(pickObject, "bin_qty", 0) - 1));
                                            pickObject.put("left_qty", String.valueOf(StringUtil.getIntValue(pickObject, "left_qty", 0) - 1));
                                            pickObject.put("qty", String.valueOf(StringUtil.getIntValue(pickObject, "qty", 0) - 1));

                                            // The reply arrives as an Object and is parsed again
                                            // from its string form. A null parse result stops
                                            // processing with an error message.
                                            JSONObject aobj = JSONObject.parseObject(obj.toString());
                                            if (aobj == null) {
                                                setErrorInfo("196:服务器未返回数据，请重新选择批次或检查网络");
                                                return;
                                            }
                                            parsePick(aobj, isCalcNext);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            DialogJst.showError(mBaseActivity, e, 4);
                                        }

                                    }


                                    @Override
                                    public void onFailure(final int statusCode, final String errDesc) {
                                        // The field is cleared on failure so the next scan starts
                                        // empty.
                                        setFocusAndSetText(skuEdit, "");
                                        DialogJst.showError(mBaseActivity, errDesc, 3);
                                    }

                                });
                            } catch (Exception e) {
                                MyLog.e("e", e);
                                DialogJst.showError(mBaseActivity, e, 4);

                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        DialogJst.showError(mBaseActivity, e, 4);
                        MyLog.e("e", e);
                    }

                }
                return true;
            }
        });

        bigWaveIdEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView arg0, int keycode, KeyEvent event) {
                // Enter in the wave id field. Only non-empty integer text is accepted; anything
                // else is swallowed with no message. playEnd runs as soon as loadWave has sent its
                // request, before the reply comes back.
                if (isKeyEnter(keycode, event) == true) {

                    String bigWaveId = StringUtil.formatInput(bigWaveIdEdit.getText().toString());
                    if (!bigWaveId.isEmpty() && StringUtil.isInteger(bigWaveId)) {
                        _BigWaveId = Integer.parseInt(bigWaveId);
                        loadWave();
                        playEnd();
                    }
                }
                return true;
            }
        });

        addEditChangTextListener(bigWaveIdEdit);
        addEditChangTextListener(skuEdit);
    }

    /**
     * With a bigWaveId extra, the title shows the id, the id field is filled and the wave loads at
     * once. Without it, the operator types an id.
     */
    private void initValue() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle.containsKey("bigWaveId")) {
            _BigWaveId = StringUtil.toInt(bundle.getString("bigWaveId"));
            setTitle("大批次拣货-" + _BigWaveId);
            bigWaveIdEdit.setText(String.valueOf(_BigWaveId));
            loadWave();
        }

        // The copy button is shown only when WmsDefaultPickSku is set in the WMS config.
        if (WmsConfig.getInstance().getConfig().WmsDefaultPickSku) {
            copyBtn.setVisibility(View.VISIBLE);
        } else {
            copyBtn.setVisibility(View.GONE);
        }
        // The wave bin row is shown only under _P2DEnable; parseWave fills waveBinTxt only under
        // the same flag.
        if (_P2DEnable) {
            waveBinLayout.setVisibility(View.VISIBLE);
        } else {
            waveBinLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the field's hint into the field. parseWave sets that hint to the expected sku_id, so
     * the operator can confirm without scanning.
     */
    public void copyEditTxt(View view) {
        String copyStr = (String) skuEdit.getHint();
        skuEdit.setText(copyStr);
    }

    /**
     * Linear search of the orders by io_id, ignoring case. Returns the first match, or null if
     * there is none or the array is empty.
     */
    private JSONObject findInout(JSONArray inouts, String ioId) {
        int len = inouts.size();

        for (int i = 0; i < len; i++) {
            JSONObject inout = inouts.getJSONObject(i);
            String io_id = StringUtil.getString(inout, "io_id", "");
            if (io_id.equalsIgnoreCase(ioId)) {
                return inout;
            }
        }
        return null;
    }

    /**
     * Builds a new array of the orders whose items contain skuId, using findItem's exact match.
     * Orders without an items key, or with a null items value, are left out.
     */
    private JSONArray findInouts(JSONArray inouts, String skuId) {
        JSONArray newInouts = new JSONArray();
        int len = inouts.size();

        for (int i = 0; i < len; i++) {
            JSONObject inout = inouts.getJSONObject(i);
            if (inout.containsKey("items")) {
                JSONArray items = inout.getJSONArray("items");
                if (items == null) {
                    continue;
                }
                if (findItem(items, skuId) != null) {
                    newInouts.add(inout);
                }
            }
        }
        return newInouts;
    }

    /**
     * Picks the task's SKU from a scanned pack. pInfo null means no pack was found, so an error is
     * shown and the id field is cleared. The pack's items object maps SKU ids to counts, and a
     * count of 0 or a missing key means the SKU is not in the pack. In Door waves, a pack holding
     * several SKUs, or more units than left_qty, needs confirmation and goes to OpenPackPick.
     * Otherwise the whole pack is posted and the reply becomes the task.
     */
    protected void PickNextFromPack(JSONObject pInfo) {
        String tempId = StringUtil.formatInput(bigWaveIdEdit.getText().toString());
        if (pInfo == null) {
            setErrorInfo("错误的箱号 (" + tempId + ")，找不到该箱");
            setFocusAndSetText(bigWaveIdEdit, "");
            return;
        }
        String packId = StringUtil.getString(pInfo, "pack_id", "");
        try {
            String skuId = StringUtil.getString(pickObject, "sku_id", "");
            JSONObject itemsJson = pInfo.getJSONObject("items");
            int packSkuQty = StringUtil.getIntValue(itemsJson, skuId, 0);
            if (packSkuQty == 0) {
                setErrorInfo("箱内不存在指定商品");
                return;
            }
            if (this.waveType == WaveType.Door.getValue()) {
                if (itemsJson.size() > 1) {
                    // Takes no more than the task still needs. Example: pack holds 10 and left_qty
                    // is 4, so pickQty is 4.
                    int pickQty = Math.min(packSkuQty, StringUtil.getIntValue(pickObject, "left_qty", 0));
                    String msg = "现场取货或大单，发现该箱存在两个及以上种类商品，请拿出【" + skuId + "】【 " + pickQty + " 】个商品并点击确认，如不想开箱拣部分商品，请点击取消";
                    // The partial pick is sent only from this handler, after the confirmation
                    // dialog delivers its message. The return below keeps the whole-pack request
                    // from also being sent.
                    DialogJst.sendConfrimMessage(mBaseActivity, msg, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            OpenPackPick(packId, pickQty);
                        }
                    });
                    return;
                } else {
                    // For a single-SKU pack this path applies only when the pack holds more than
                    // left_qty; a pack at or below it falls through to the whole-pack request.
                    if (packSkuQty > StringUtil.getIntValue(pickObject, "left_qty", 0)) {
                        int pickQty = Math.min(packSkuQty, StringUtil.getIntValue(pickObject, "left_qty", 0));
                        String msg = "现场取货或大单，发现该箱中数量超过实际所需数量，请拿出【 " + pickQty + " 】个商品并点击确认，如不想开箱拣部分商品，请点击取消";
                        DialogJst.sendConfrimMessage(mBaseActivity, msg, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                OpenPackPick(packId, pickQty);
                            }
                        });
                        return;
                    }
                }
            }

            // The list order is the argument order: wave id, pack id, SKU, bin.
            List<Object> data = new ArrayList<Object>();
            data.add(_BigWaveId);
            data.add(packId);
            data.add(pickObject.getString("sku_id"));
            data.add(pickObject.getString("bin"));

            post("/app/wms/wave/pickwave.aspx", "PickNextFromPack", data, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        AjaxInfo info = (AjaxInfo) msg.obj;
                        if (info.IsSuccess) {
                            pickObject = (JSONObject) info.Obj;
                            if (pickObject == null) {
                                setErrorInfo("564：服务器未返回数据，请重新选择批次或检查网络");
                                return;
                            }
                            // The reply replaces the task outright and parseWave redraws it;
                            // parsePick's keep-or-replace check is skipped. The end message
                            // reports the pack's full count for the SKU.
                            parseWave();
                            setEndInfo("从箱中批量拣货 " + packSkuQty + " 个商品");
                        } else {
                            setFocus(bigWaveIdEdit);
                            DialogJst.showError(mBaseActivity, info.ErrorMsg, 3);

                        }
                    } catch (Exception e) {
                        DialogJst.showError(mBaseActivity, e, 4);
                    }
                }
            });
        } catch (Exception e) {
            DialogJst.showError(mBaseActivity, e, 4);
            setFocusAndSetText(bigWaveIdEdit, "");
        }
    }

    /**
     * Needs waveObject, which is passed through the static field because the route query carries
     * only the title and wave id. Request code 900.
     */
    protected void showSeeded() {
        if (waveObject == null) {
            setErrorInfo("请先选择批次");
            return;
        }
        ErpLookSkuSeededActivity.waveObject = waveObject;
        String str = "?title=边拣边播&waveId=" + _BigWaveId;
        RouterUtil.startActivityForResult(this, "/wms/lookSkuSeeded" + str, 900);
        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }

    View.OnClickListener btnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == skipBtn) {
                skip();
            }
        }
    };

    /**
     * Opens MainActivity with an empty bundle and finishes this screen, so Back does not return
     * here.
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
     * Builds a menu JSON from the shelving types, opens the list screen titled for shelving, and
     * finishes this one. Any exception is shown as an error.
     */
    protected void gotoShelve() {
        try {
            JSONObject param = new JSONObject();
            param.put("items", ContansConfig.getAddOnShelvesType());

            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("menuJson", param.toString());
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

    /**
     * Starts the wave with BeginBigWave. On success the reply becomes the task, is drawn, and
     * focus moves to the SKU field. On failure focus returns to the id field for another try.
     */
    protected void loadWave() {
        List<Object> data = new ArrayList<Object>();
        data.add(_BigWaveId);
        try {
            post("/app/wms/Wave/BigWave/BigWave.aspx", "BeginBigWave", data, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        AjaxInfo info = (AjaxInfo) msg.obj;
                        if (info.IsSuccess) {
                            pickObject = (JSONObject) info.Obj;
                            if (pickObject == null) {
                                setErrorInfo("764：服务器未返回数据，请重新选择批次或检查网络");
                                return;
                            }
                            parseWave();
                            setFocus(skuEdit);
                        } else {
                            setFocus(bigWaveIdEdit);
                            DialogJst.showError(mBaseActivity, info.ErrorMsg, 3);

                        }
                    } catch (Exception e) {
                        DialogJst.showError(mBaseActivity, e, 4);

                    }
                }
            });
        } catch (Exception e) {
            DialogJst.showError(mBaseActivity, e, 4);
        }
    }

    /**
     * Chooses between moving to a new task and refreshing the current one. A finished reply always
     * replaces the task. So does a pick that completed the quantity (isCalcNext), or a reply with
     * is_pick whose bin or SKU differs from the current one. In any other case the locally
     * adjusted counters are redrawn and the SKU field is cleared.
     */
    protected void parsePick(JSONObject pi, boolean isCalcNext) {
        if (pi == null) {
            setErrorInfo("拣货返回信息错误：pi");
            return;
        }

        String skuId = StringUtil.getString(pickObject, "sku_id", "");
        String bin = StringUtil.getString(pickObject, "bin", "");
        String suggBin = StringUtil.getString(pi, "bin", "");
        String suggSkuId = StringUtil.getString(pi, "sku_id", "");

        // contentEquals compares exactly and is case-sensitive. Example: current bin A1 with SKU X
        // against a reply for A1 with X gives true.
        Boolean isSameSugg = (bin.contentEquals(suggBin) && skuId.contentEquals(suggSkuId));

        if (pi.getBooleanValue("is_finished")) {
            prePickObject = pickObject;
            pickObject = pi;
            parseWave();
            return;
        }


        // Equivalent to isCalcNext or (is_pick and a different suggestion). Example: isCalcNext
        // false, reply for bin B2 while the current bin is A1, is_pick true: the task is replaced.
        // With a reply for A1 and the same SKU it is kept.
        if ((!isCalcNext && pi.getBooleanValue("is_pick") && !isSameSugg) || isCalcNext) {
            prePickObject = pickObject;
            pickObject = pi;
            parseWave();
        } else if (!isCalcNext) {
            if (binQtyTxt != null) {
                binQtyTxt.setText(StringUtil.getString(pickObject, "bin_qty", ""));
            }
            if (leftQtyTxt != null) {
                leftQtyTxt.setText(StringUtil.getString(pickObject, "left_qty", ""));
            }
            if (pickQtyTxt != null) {
                pickQtyTxt.setText(StringUtil.getString(pickObject, "qty", ""));
            }

            // Clears the scan field so the next unit can be scanned into it.
            setFocusAndSetText(skuEdit, "");
        }
    }

    /**
     * Draws the current task. A null task becomes an empty object so every lookup returns its
     * default. A non-empty error key is shown in a dialog, but drawing still goes on.
     */
    protected void parseWave() {
        if (pickObject == null)
            pickObject = new JSONObject();
        if(pickObject.containsKey("error")) {
            String error = StringUtil.getString(pickObject, "error", "");
            if (!StringUtil.isEmpty(error)) {
                DialogJst.showError(mBaseActivity, error, 1);
            }
        }

        // Each task drawn here starts with picked_qty 0; the pick handlers add to it from there.
        pickObject.put("picked_qty", 0);
        waveType = StringUtil.getIntValue(pickObject, "type", 0);

        // A finished task goes to the end screen; any other task fills the labels.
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
                // pickTotalNum is updated only when this label exists.
                pickTotalNum = pickObject.getIntValue("left_qty");
                leftQtyTxt.setText(StringUtil.getString(pickObject, "left_qty", ""));
            }
            if (pickQtyTxt != null) {
                pickQtyTxt.setText(StringUtil.getString(pickObject, "qty", ""));
            }
            if(waveRemarkText != null) {
                String remarkStr = StringUtil.getString(pickObject, "remark", "");
                waveRemarkText.setText(remarkStr);
            }
            // The wave bin label changes only under _P2DEnable and only when the task has a
            // wave_bin key; otherwise it keeps its old text.
            if (waveBinTxt != null && _P2DEnable) {
                if (pickObject != null && pickObject.containsKey("wave_bin")) {
                    String waveBinStr = StringUtil.getString(pickObject, "wave_bin", "");
                    waveBinTxt.setText(waveBinStr);
                }
            }

            String skuId = StringUtil.getString(pickObject, "sku_id", "");
            String properties = StringUtil.getString(pickObject, "properties_value", "");
            String iId = StringUtil.getString(pickObject, "i_id", "");

            // Clearing the text and putting the expected SKU in the hint sets up both the next
            // scan and copyEditTxt.
            if (skuEdit != null) {
                skuEdit.setText("");
                skuEdit.setHint(skuId);
            }

            if (skuInfoTxt != null) {

                gotoShowImgAct(skuId, skuImg, false);

                // Second line shows i_id, a slash, then properties_value. Missing keys show as
                // empty text.
                skuInfoTxt.setText(skuId + "\r\n" + iId + "/" + properties);
            }

        }


    }


    /**
     * Locks the screen once the wave is done. Both inputs show the finished text, lose focus and
     * hide the keyboard. A dialog shows the task's error text, or the default end message when
     * that is empty. The skip button is hidden and the counters are reset.
     */
    protected void setPickFinish() {
        skuEdit.setText("--已经结束--");
        bigWaveIdEdit.setText("--已经结束--");
        setFocus(bigWaveIdEdit, false);
        setFocus(skuEdit, false);
        hideInputSoft(bigWaveIdEdit);
        hideInputSoft(skuEdit);

        String error = "";
        if(pickObject.containsKey("error"))
            error=StringUtil.getString(pickObject, "error", "");
        if(StringUtil.isEmpty(error))
            error="拣货结束";
        if (!StringUtil.isEmpty(error)) {
            DialogJst.showError(mBaseActivity, error, 1);
        }

        if (skipBtn != null) {
            skipBtn.setVisibility(View.GONE);
        }
        binTxt.setText("#");
        binQtyTxt.setText("0");
        leftQtyTxt.setText("0");
        pickQtyTxt.setText("0");
    }

    /**
     * Prints the express label only for a task with a non-empty io_id, passed as a one-element
     * list.
     */
    protected void print()//打印
    {

        if (pickObject != null)
        {
            if (pickObject.containsKey("io_id")) {
                String ioId = StringUtil.getString(pickObject, "io_id", "");
                if (!StringUtil.isEmpty(ioId)) {
                    List<String> ids = new ArrayList<String>();
                    ids.add(ioId);
                    printExpress(ids);
                    return;
                }
            }
        }

    }


    /**
     * Posts a pick of pickQty units for the current task. A quantity above left_qty or equal to 0
     * is rejected and focus goes to the quantity field. Example: left_qty 5 and pickQty 6 is
     * rejected. Negative values are stopped earlier by checkQty.
     */
    protected void pick(final int pickQty) {
        if (pickObject == null) {
            setErrorInfo("方法[pick]数据错误");
            return;
        }
        //判断是否为0或大于待拣数量
        if (pickQty > pickObject.getInteger("left_qty")) {
            setErrorInfo("拣货数量【" + pickQty + "】大于待拣数量【" + pickObject.getString("left_qty") + "】拣货无效");
            setFocus(qtyEdit);
            return;
        }
        if (pickQty == 0) {
            setErrorInfo("拣货数量必须大于0");
            setFocus(qtyEdit);
            return;
        }

        if (!isOpenPackPick()) {
            // Example: qty 4 and picked_qty 0 with pickQty 4 gives 4 <= 4, true, so the reply is
            // taken as the next task.
            Boolean isCalcNext = StringUtil.getIntValue(pickObject, "qty", 0) <= (StringUtil.getIntValue(pickObject, "picked_qty", 0) + pickQty);
            List<Object> data = new ArrayList<Object>();
            data.add(_BigWaveId);
            data.add(this.pickObject.getString("bin"));
            // A null takes the serial's place when serials are off, keeping the later elements at
            // fixed positions.
            if (_SkuSnActivated) {
                data.add(Utility.formatSkuId(skuEdit));
            } else {
                data.add(null);
            }
            data.add(this.pickObject.getString("sku_id"));
            data.add(pickQty);
            data.add(isCalcNext);


            try {
                // order_pick becomes the lowercase text true or false from isOrderPick. ignore_qty
                // is always false here.
                post("/app/wms/Wave/BigWave/BigWave.aspx?ignore_qty=false&order_pick=" + String.valueOf(isOrderPick()).toLowerCase(), "BigWavePickToNext", data, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        try {

                            AjaxInfo info = (AjaxInfo) msg.obj;
                            if (info.IsSuccess) {

                                playEnd();

                                if (qtyEdit != null) {
                                    qtyEdit.setText("");
                                    qtyEdit.setHint("");
                                }

                                //计算已拣数量等信息方便显示
                                pickObject.put("picked_qty", String.valueOf(StringUtil.getIntValue(pickObject, "picked_qty", 0) + pickQty));
                                pickObject.put("bin_qty", String.valueOf(StringUtil.getIntValue(pickObject, "bin_qty", 0) - pickQty));
                                pickObject.put("left_qty", String.valueOf(StringUtil.getIntValue(pickObject, "left_qty", 0) - pickQty));
                                pickObject.put("qty", String.valueOf(StringUtil.getIntValue(pickObject, "qty", 0) - pickQty));

                                JSONObject response = (JSONObject) info.Obj;
                                if (response == null) {
                                    setErrorInfo("1034:服务器未返回数据，请重新选择批次或检查网络");
                                    return;
                                }

                                parsePick(response, isCalcNext);

                            } else {
                                // On failure, the field that gets cleared and focused depends on
                                // serial mode: SKU field with serials, quantity field without.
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

                                DialogJst.showError(mBaseActivity, info.ErrorMsg, 3);
                            }
                        } catch (Exception e) {
                            DialogJst.showError(mBaseActivity, e, 4);
                        }
                    }
                });
            } catch (Exception e) {
                DialogJst.showError(mBaseActivity, e, 4);
            }
        } else {
            // Open-pack branch. The payload is: wave id, the trimmed text of bigWaveIdEdit, SKU,
            // quantity.
            List<Object> data = new ArrayList<Object>();
            data.add(_BigWaveId);
            data.add(bigWaveIdEdit.getText().toString().trim());
            data.add(pickObject.getString("sku_id"));
            data.add(pickQty);

            String method = "OpenPackPickToNext";

            // In seeding mode, the orders containing the SKU are added as JSON and the method
            // changes to the seeding variant.
            if (isPickSeed() && waveObject != null) {
                JSONArray inouts = waveObject.getJSONArray("Inouts");
                JSONArray selectInouts = findInouts(inouts, pickObject.getString("sku_id"));
                data.add(selectInouts.toJSONString());
                method = "OpenPackPickSeedToNext";
            }


            try {
                JustRequestUtil.post(mBaseActivity, "/app/wms/wave/pickwave.aspx", method, data, new RequestCallBack() {

                    @Override
                    public void onSuccess(Object response, String msg) {
                        try {
                            // The reply replaces the task directly through parseWave, without
                            // parsePick's comparison.
                            pickObject = JSONObject.parseObject(response.toString());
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
                    public void onFailure(final int statusCode, final String errDesc) {
                        DialogJst.showError(mBaseActivity, errDesc, 3);
                    }

                });
            } catch (Exception e) {
                DialogJst.showError(mBaseActivity, e, 4);
            }

        }

    }

    /**
     * Returns false while any WaitConfirm order still needs the SKU, meaning its qty is above its
     * seed_qty. Example: qty 3 with seed_qty 2 returns false. Returns true when there are no
     * Inouts or none of them needs more.
     */
    private boolean reCalcNextSku(JSONObject obj, String skuId) {
        if (obj == null || !obj.containsKey("Inouts") || obj.getJSONArray("Inouts").size() <= 0) {
            return true;
        }

        JSONArray inouts = obj.getJSONArray("Inouts");
        int len = inouts.size();

        for (int i = 0; i < len; i++) {
            JSONObject inout = inouts.getJSONObject(i);
            String status = StringUtil.getString(inout, "status", "");
            if (status.equalsIgnoreCase("WaitConfirm")) {
                JSONArray items = inout.getJSONArray("items");
                JSONObject seedItem = findItem(items, skuId);
                if (seedItem != null) {
                    int qty = StringUtil.getIntValue(seedItem, "qty", 0);
                    int seed_qty = StringUtil.getIntValue(seedItem, "seed_qty", 0);
                    if (qty > seed_qty) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Nothing happens for qty 0 or below, or when the wave has no Inouts. getPickSeed changes
     * seed_qty inside waveObject before the grid opens with request code 300.
     */
    protected void showSeed(final String skuId, int qty) {
        if (qty <= 0) {
            return;
        }

        JSONArray seedJarry = getPickSeed(skuId, qty);
        if (seedJarry == null) {
            return;
        }

        ErpLookSkuSeededActivity.waveObject = waveObject;
        String str = "?title=边拣边播&menuJson=" + seedJarry.toJSONString() + "&waveId=" + _BigWaveId + "&skuId=" + skuId;
        RouterUtil.startActivityForResult(this, "/wms/lookSkuSeeded" + str, 300);
        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }

    /**
     * Builds one grid cell per wave order that has items. The this_seed_qty in the matching order
     * of tempPickObject's Inouts is added to the wave's seed_qty for the SKU, and that cell is
     * highlighted. An order whose reply entry lacks items gets no cell at all.
     */
    protected void showPickSeed(String skuId, int pickQty) {
        JSONArray seedJarry = new JSONArray();
        JSONArray pickInouts = tempPickObject.getJSONArray("Inouts");
        if (pickInouts == null) {
            return;
        }

        JSONArray seededInouts = waveObject.getJSONArray("Inouts");

        for (int i = 0, len = seededInouts.size(); i < len; i++) {
            JSONObject seed = seededInouts.getJSONObject(i);
            String io_id = StringUtil.getString(seed, "io_id", "");
            JSONObject seedJObj = new JSONObject();

            int idx = StringUtil.getIntValue(seed, "idx", 0);
            seedJObj.put("idx", idx);
            // Labels are 1-based: idx 0 shows as 1.
            seedJObj.put("text", String.valueOf(idx + 1));

            JSONArray items = seed.getJSONArray("items");
            if (items != null) {
                JSONObject thisSkuItem = findItem(items, skuId);
                JSONObject thisInout = findInout(pickInouts, io_id);

                int this_seed_qty = 0;
                if (thisInout != null) {
                    JSONArray thisItems = thisInout.getJSONArray("items");
                    if (thisItems == null) {
                        continue;
                    }
                    JSONObject thisSkuItem2 = findItem(thisItems, skuId);
                    if (thisSkuItem2 != null) {
                        this_seed_qty = StringUtil.getIntValue(thisSkuItem2, "this_seed_qty", 0);
                    }
                }

                if (thisSkuItem != null && pickQty > 0) {


                    int old_seed_qty = StringUtil.getIntValue(thisSkuItem, "seed_qty", 0);
                    if (this_seed_qty > 0) {
                        // Example: seed_qty 2 plus this_seed_qty 1 is stored as 3, and the cell
                        // shows 1 on a gold background.
                        thisSkuItem.put("seed_qty", old_seed_qty + this_seed_qty);
                        seedJObj.put("text2", this_seed_qty);
                        seedJObj.put("bgcolor", "#FFD700");
                    }
                }
                seedJarry.add(seedJObj);
            }
        }

        ErpLookSkuSeededActivity.waveObject = waveObject;
        String str = "?title=边拣边播&menuJson=" + seedJarry.toJSONString() + "&waveId=" + _BigWaveId + "&skuId=" + skuId;
        RouterUtil.startActivityForResult(this, "/wms/lookSkuSeeded" + str, 300);
        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }

    /**
     * End-of-wave grid built from the task's Inouts. Each cell starts green as done. Orders with
     * status delete or 作废 turn grey. Otherwise the first item with qty above seed_qty turns the
     * cell red as short; example: qty 4 with seed_qty 3. Opens with request code 500.
     */
    protected void showFinishPickSeed() {
        JSONArray seedJArray = new JSONArray();
        // The getString check stops on an empty Inouts value as well as a missing key.
        if (!pickObject.containsKey("Inouts") || StringUtil.isEmpty(pickObject.getString("Inouts"))) {
            return;
        }
        JSONArray inouts = pickObject.getJSONArray("Inouts");
        if (inouts.size() <= 0) {
            return;
        }
        for (int i = 0, len = inouts.size(); i < len; i++) {
            JSONObject seedJobj = new JSONObject();
            JSONObject inout = inouts.getJSONObject(i);
            seedJobj.put("idx", inout.getString("idx"));
            seedJobj.put("text", String.valueOf((inout.getIntValue("idx") + 1)));
            seedJobj.put("text2", "完成");
            seedJobj.put("bgcolor", "#228B22");

            if (!StringUtil.isEmpty(inout.getString("status")) &&
                    (inout.getString("status").equalsIgnoreCase("delete") || inout.getString("status").equalsIgnoreCase("作废"))) {
                seedJobj.put("text2", "作废");
                seedJobj.put("color", "#ffffff");
                seedJobj.put("bgcolor", "#A1A1A1");
            } else {
                JSONArray items = inout.getJSONArray("items");
                if (items != null) {
                    for (int j = 0, lens = items.size(); j < lens; j++) {
                        JSONObject item = items.getJSONObject(j);
                        if (item.getIntValue("qty") - item.getIntValue("seed_qty") > 0) {
                            seedJobj.put("text2", "缺");
                            seedJobj.put("color", "#ffffff");
                            seedJobj.put("bgcolor", "#FF0000");
                            break;
                        }

                    }
                }
            }

            seedJArray.add(seedJobj);
        }
        ErpLookSkuSeededActivity.waveObject = waveObject;
        String str = "?title=边拣边播完成&menuJson=" + seedJArray.toJSONString() + "&waveId=" + _BigWaveId;
        RouterUtil.startActivityForResult(this, "/wms/lookSkuSeeded" + str, 500);
        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }

    /**
     * resultCode is not checked. Code 300 applies the stored reply through parsePick. Code 500
     * makes it the task and shows the end screen. Other codes, such as 900 from showSeeded, do
     * nothing here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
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
     * Spreads qty over the WaitConfirm orders in array order, giving each as much as it still
     * needs. Example: qty 5, order A short by 3 and B short by 4: A gets 3 and B gets 2. It writes
     * the new seed_qty into waveObject. Orders not in WaitConfirm, or without items, get no cell.
     * Orders without the SKU, and those reached after qty runs out, get a plain cell.
     */
    private JSONArray getPickSeed(String skuId, int qty) {
        JSONArray seedJarry = new JSONArray();

        JSONArray inouts = waveObject.getJSONArray("Inouts");
        if (inouts == null)
            return null;
        for (int i = 0, len = inouts.size(); i < len; i++) {

            JSONObject inout = inouts.getJSONObject(i);

            JSONObject seedJobj = new JSONObject();
            int idx = StringUtil.getIntValue(inout, "idx", 0);
            seedJobj.put("idx", idx);
            seedJobj.put("text", String.valueOf((idx + 1)));
            seedJobj.put("io_id", StringUtil.getIntValue(inout, "io_id", 0));

            String status = StringUtil.getString(inout, "status", "");
            if (!status.equalsIgnoreCase("WaitConfirm"))
                continue;

            JSONArray items = inout.getJSONArray("items");
            if (items == null)
                continue;
            JSONObject seedItem = findItem(items, skuId);
            if (qty > 0) {
                if (seedItem != null) {
                    int thisQty = StringUtil.getIntValue(seedItem, "qty", 0);
                    int thisSeedQty = StringUtil.getIntValue(seedItem, "seed_qty", 0);
                    // What the order still needs, capped by what is left to place. Example: qty 4,
                    // seed_qty 1, 5 left gives 3.
                    int useQty = Math.min(thisQty - thisSeedQty, qty);
                    if (useQty > 0) {
                        seedItem.put("seed_qty", thisSeedQty + useQty);
                        qty = qty - useQty;
                    }
                    seedJobj.put("text2", useQty);
                    seedJobj.put("bgcolor", "#FFD700");

                    JSONObject seedInfo = new JSONObject();
                    seedInfo.put("sku_id", StringUtil.getString(seedItem, "sku_id", ""));
                    seedInfo.put("qty", useQty);
                    seedInfo.put("ioi_id", StringUtil.getIntValue(seedItem, "ioi_id", 0));
                    // bin in the seed info is the order's slot index, not a warehouse bin.
                    seedInfo.put("bin", idx);
                    seedJobj.put("seedInfo", seedInfo);
                }
            }

            seedJarry.add(seedJobj);
        }
        return seedJarry;
    }

    /**
     * Exact, case-sensitive match on sku_id; returns the first match or null. items must be
     * non-null.
     */
    private JSONObject findItem(JSONArray items, String skuId) {
        for (int i = 0, len = items.size(); i < len; i++) {

            JSONObject item = items.getJSONObject(i);

            String item_sku_id = StringUtil.getString(item, "sku_id", "");
            if (item_sku_id.contentEquals(skuId))
                return item;
        }
        return null;
    }

    protected Boolean isOpenPackPick() {
        return pickType == 1;
    }

    /**
     * Accepts 1 through StringUtil.MaxInputCount. Add waves go to openPackAddPick and all others
     * go to pick. Out-of-range input shows an error and clears the quantity field.
     */
    private void checkQty(int qty) {
        if (qty > 0 && qty <= StringUtil.MaxInputCount) {
            if (waveType == WaveType.Add.getValue()) {
                openPackAddPick(qty);
            } else {
                pick(qty);
            }
        } else {
            setErrorInfo(R.string.err_number_out);
            setFocusAndSetText(qtyEdit, "");
        }
    }

    /**
     * After confirmation, skips the current bin with Skip, or with SkipPickSeed in seeding mode.
     * The warning mentions the automatic count when _PickLoss is on and the wave is neither Add
     * nor Pack.
     */
    private void skip() {
        String showMsg = "请确定当前仓位缺少库存，跳过当前仓位拣货?";
        if (_PickLoss && (waveType != WaveType.Add.getValue() && waveType != WaveType.Pack.getValue())) {
            showMsg = "请确定当前仓位缺少库存，跳过当前仓位拣货并将自动盘空当前仓该商品";
        }
        DialogJst.sendConfrimMessage(mBaseActivity, showMsg, new Handler() {
            @Override
            public void handleMessage(Message msg) {

                final String method = isPickSeed() ? "SkipPickSeed" : "Skip";

                List<Object> data = new ArrayList<Object>();
                data.add(_BigWaveId);
                data.add(StringUtil.getString(pickObject, "sku_id", ""));
                data.add(StringUtil.getString(pickObject, "bin", ""));

                try {
                    JustRequestUtil.post(ErpPickBigWaveActivity.this, "/app/wms/wave/pickwave.aspx?order_pick=" + String.valueOf(isOrderPick()).toLowerCase(), method, data, new RequestCallBack<JSONObject>() {

                        @Override
                        public void onSuccess(JSONObject obj, String msg) {
                            // pickObject is set before parsePick runs, so parsePick compares the
                            // reply with itself. The true flag makes it replace the task either
                            // way.
                            pickObject = obj;
                            pickTotalNum--;
                            parsePick(pickObject, true);
                        }


                        @Override
                        public void onFailure(int statusCode, String errDesc) {
                            DialogJst.showError(mBaseActivity, errDesc, 4);
                        }
                    });
                } catch (Exception ex) {
                    DialogJst.showError(mBaseActivity, ex, 4);
                }
            }
        });
    }

    protected boolean isOrderPick() {
        return waveType == WaveType.OrderPick.getValue();
    }

    /**
     * Seeding applies only when the wave is not order-pick and _PickSeed is set.
     */
    protected boolean isPickSeed() {
        return !isOrderPick() && _PickSeed;
    }


    /******
     * 打快递单打印机切换
     *******************/

    public boolean IsPrinterKey(String txt) {
        // Matches only the all-upper and all-lower prefixes; a mixed-case form such as Printer---
        // is not a printer key.
        return !StringUtil.isEmpty(txt) && (txt.startsWith("PRINTER---") || txt.startsWith("printer---"));
    }

    /**
     * Sends the whole scanned text, prefix included, with the wave id. The empty handler ignores
     * the reply; the caller has already cleared the field.
     */
    public void SetPrinter(final String txt) {
        List<Object> data = new ArrayList<Object>();
        data.add(txt);
        data.add(_BigWaveId);

        try {
            postString("/app/wms/wave/pickwave.aspx", "SetPrinter", data, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                }
            });
        } catch (Exception e) {
            DialogJst.showError(mBaseActivity, e, 4);
            setFocusAndSetText(skuEdit, "");
        }
    }


    /*标签绑定*/
    public boolean IsCarryCode(String carrycode) {
        // Length above 4 means at least one character follows the four-character prefix. Example:
        // c--- is rejected and c---7 is accepted.
        return carrycode != null && carrycode.length() > 4 && (carrycode.startsWith("c---") || carrycode.startsWith("C---"));
    }

    public String GetCarryCode(String carrycode) {
        // Drops the four prefix characters, so C---BOX1 gives BOX1. It is called only after
        // IsCarryCode has passed.
        return carrycode.substring(4);
    }

    /**
     * Binds the container code to the wave. Success shows a confirmation and clears the SKU field;
     * a server error leaves the scanned text in place.
     */
    protected void MarkCarryCode(String txt) {

        final String cc = GetCarryCode(txt);

        List<Object> data = new ArrayList<Object>();
        data.add(_BigWaveId);
        data.add(cc);
        try {
            postString("/app/wms/wave/pickwave.aspx", "SetCarryCode", data, new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    try {
                        AjaxInfo info = (AjaxInfo) msg.obj;
                        if (info.IsSuccess) {
                            setEndInfo("已绑定容器 " + cc);
                            setFocusAndSetText(skuEdit, "");
                        } else {
                            DialogJst.showError(mBaseActivity, info.ErrorMsg, 3);
                        }
                    } catch (Exception e) {
                        DialogJst.showError(mBaseActivity, e, 4);
                    }
                }
            });
        } catch (Exception e) {
            DialogJst.showError(mBaseActivity, e, 4);
            setFocusAndSetText(skuEdit, "");
        }
    }

    /**
     * Posts an opened-pack pick of pickQty units. Its payload matches the open-pack branch of
     * pick. The reply goes to parsePick with true, so it always becomes the new task. On failure
     * the id field is cleared.
     */
    private void OpenPackPick(String packId, final int pickQty) {

        List<Object> data = new ArrayList<Object>();
        data.add(_BigWaveId);
        data.add(bigWaveIdEdit.getText().toString().trim());
        data.add(StringUtil.getString(pickObject, "sku_id", ""));
        data.add(pickQty);

        try {
            JustRequestUtil.post(mBaseActivity, "/app/wms/wave/pickwave.aspx", "OpenPackPickToNext", data, new RequestCallBack() {

                @Override
                public void onSuccess(Object response, String msg) {
                    try {
                        pickObject = JSONObject.parseObject(response.toString());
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
                public void onFailure(final int statusCode, final String errDesc) {
                    setFocusAndSetText(bigWaveIdEdit, "");
                    DialogJst.showError(mBaseActivity, errDesc, 4);
                }

            });
        } catch (Exception e) {
            DialogJst.showError(mBaseActivity, e, 4);
        }

    }

    /**
     * Add-wave pick. The id field text must equal sku_id or sku_code, ignoring case, or an error
     * stops it. The pack id comes from the SKU field through formatPackId. On success the reply
     * becomes the task and goes through parsePick with true.
     */
    private void openPackAddPick(int qty) {
        try {

            String skuId = StringUtil.getString(pickObject, "sku_id", "");
            String skuCode = StringUtil.getString(pickObject, "sku_code", "");
            String sku_edit = StringUtil.formatInput(bigWaveIdEdit.getText().toString());
            if (!sku_edit.equalsIgnoreCase(skuId) && !sku_edit.equalsIgnoreCase(skuCode)) {
                setErrorInfo("商品扫描错误，应该扫描商品:" + skuId);
                return;
            }

            String packId = formatPackId(StringUtil.formatInput(Utility.formatSkuId(skuEdit)));
            List<Object> data = new ArrayList<Object>();
            data.add(_BigWaveId);
            data.add(packId);
            data.add(skuId);
            data.add(qty);

            post("/app/wms/wave/pickwave.aspx", "OpenPackPickToNext", data, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        AjaxInfo info = (AjaxInfo) msg.obj;
                        if (info.IsSuccess) {
                            playEnd();
                            qtyEdit.setText("");
                            pickObject = (JSONObject) info.Obj;
                            if (pickObject == null) {
                                setErrorInfo("1687:服务器未返回数据，请重新选择批次或检查网络");
                                return;
                            }
                            parsePick(pickObject, true);
                        } else {
                            setFocusAndSetText(skuEdit, "");
                            DialogJst.showError(mBaseActivity, info.ErrorMsg, 3);
                        }
                    } catch (Exception e) {
                        DialogJst.showError(mBaseActivity, e, 4);
                    }
                }
            });
        } catch (Exception e) {
            DialogJst.showError(mBaseActivity, e, 4);
        }
    }
}
