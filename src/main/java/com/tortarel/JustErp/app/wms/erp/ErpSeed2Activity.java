/*
 * Runs the warehouse seeding screen, which sorts picked goods of one wave into per-order bins. A
 * wave is loaded from the server by one of several lookups: wave id, wave bin, carry code, serial
 * code or a new wave. parseSeedWave turns the JSON into mSeedWaveModel, which holds the orders
 * (InoutModel), their items, their serial codes and the seeds already recorded. Each scan is then
 * matched to an order that still needs that sku, and the order is kept in mSeedIo. Its bin label
 * is computed, shown and announced, and seedItem posts SeedQty and updates the local counts on
 * success. When no waiting order is left unfinished, the wave is ended on the server and the
 * buttons switch to printing and checking; a "finished" EventBus event leads to the same end
 * state.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.pick.activity.FinishSowConfirmActivity;
import com.tortarel.JustErp.app.wms.erp.pick.manager.SeedApiManager;
import com.tortarel.JustErp.app.wms.erp.pick.manager.SeedUtil;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.erp.InoutItemModel;
import com.tortarel.JustErp.lib.logic.model.erp.InoutModel;
import com.tortarel.JustErp.lib.logic.model.erp.SeedModel;
import com.tortarel.JustErp.lib.logic.model.erp.SeedWaveModel;
import com.tortarel.JustErp.lib.logic.model.erp.SkuSnModel;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.logic.util.WaveSound;
import com.tortarel.JustErp.lib.utils.MyLog;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registers with EventBus in onCreate and unregisters in onDestroy, so onMessageEvent receives
 * events only while the activity exists.
 */
public class ErpSeed2Activity extends ErpBaseActivity {

    /**
     * Bound to isForceSeed and saved under SKUSN_FORCE_SEED_FLAG, so the choice is restored the
     * next time the screen opens.
     */
    private Switch mSeedSwitch;

    private TextView skuIdTxt;
    private TextView showIsSeedTxt;
    private TextView skuPropertiesValueTxt;
    private TextView skuBinTxt;
    private TextView unSeedQtyTxt;
    private TextView waveIdTitle;
    private EditText waveIdEdit;
    private Button lookSeededBtn;// 查看已播种
    private Button lookUnSeededBtn;// 查看未播种
    private Button lookIsSeedBtn;// 查看可播种订单
    private EditText skuEdit;
    private EditText qtyEdit;
    private EditText printCodeEdit;
    private Button endSkuSNBtn;
    private Button endPrintBtn;
    private Button finishPrintBtn;
    private Button addPrintBtn;
    private Button gotoCheckBtn;
    private RelativeLayout printCodeLayout;
    private ImageView clearNoBtn;
    private View waveIdLayout;
    /**
     * Stays null until the first successful wave load, and most scan handling branches on that.
     * Later loads reuse the same instance: Inouts and SkusnStatus are rebuilt each time, while
     * SkuMaps and Seeds are replaced only when the response carries them.
     */
    private SeedWaveModel mSeedWaveModel;

    /**
     * Filled from the "waveId" extra and from each parsed response's wave_id. It is sent with
     * printer and check requests and passed to the seeded-list screen.
     */
    private String mWaveId = "";
    /**
     * Server page for NewWave, LoadSeedWaveByCarryCode, ScanOrderCode, receiveSkuSN and SeedQty;
     * the other wave lookups name the page directly.
     */
    private String mCallPath = "/app/wms/Wave/SeedWave.aspx";

    /**
     * Order chosen by the last lookup. seedItem posts against it and, on success, adds to its
     * seeded_qty and to its seeding_item.
     */
    private InoutModel mSeedIo = null;// 当前播种单IO

    /**
     * Code of the current scan, or its formatted form for serial codes; seedItem sends it, and
     * builds a code with BuildSkuSn only when it is empty.
     */
    private String mSkuSn = "";

    /**
     * Set only on the force-seed path of skuIdEditKeyPress; getSkuSeeded returns an empty list
     * while it is empty.
     */
    private String mSkuId = "";// 正在播种的商品ID

    /**
     * Mirrors mSeedSwitch. When false, a scan whose serial code is not in a ready order is
     * rejected as out of stock.
     */
    private boolean isForceSeed = false;

    /**
     * When set, seedItem ends the wave on the server as soon as checkWaveFinish reports it
     * complete.
     */
    private boolean isAutoFinish = true;// 播种完成后自动完成

    /**
     * Flipped on every call of showSeedBin(InoutModel, int).
     */
    boolean isColor1 = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initComponse looks up views. initValue must follow
        // initComponse because it writes into those views and may start a wave load at once.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_seed2);
        initComponse();
        initValue();
        registerPrintBroadcast();
        EventBus.getDefault().register(this);
    }

    private void initComponse() {
        waveIdLayout = findViewById(R.id.wave_id_layout);
        mSeedSwitch = (Switch) findViewById(R.id.must_seed_switch);
        skuIdTxt = (TextView) findViewById(R.id.seed_sku_id_text);
        showIsSeedTxt = (TextView) findViewById(R.id.show_is_seed_num);
        skuPropertiesValueTxt = (TextView) findViewById(R.id.seed_sku_propties_value_text);
        skuBinTxt = (TextView) findViewById(R.id.seed_sku_bin_txt);
        unSeedQtyTxt = (TextView) findViewById(R.id.seed_sku_unseed_qty_txt);

        waveIdTitle = (TextView) findViewById(R.id.seed_sku_title);
        waveIdEdit = (EditText) findViewById(R.id.seed_wave_id_edit);
        lookSeededBtn = (Button) findViewById(R.id.look_seeded_btn);
        lookUnSeededBtn = (Button) findViewById(R.id.look_unseeded_btn);
        lookIsSeedBtn = (Button) findViewById(R.id.look_isseed_order_btn);
        skuEdit = (EditText) findViewById(R.id.seed_sku_edit);
        qtyEdit = (EditText) findViewById(R.id.seed_sku_qty_edit);
        printCodeEdit = (EditText) findViewById(R.id.wave_printcode_edit);
        endSkuSNBtn = (Button) findViewById(R.id.seed_end_skusn_btn);
        endPrintBtn = (Button) findViewById(R.id.seed_end_print_btn);
        finishPrintBtn = (Button) findViewById(R.id.seed_finish_print_btn);
        addPrintBtn = (Button) findViewById(R.id.seed_add_print_btn);
        gotoCheckBtn = (Button) findViewById(R.id.seed_goto_check_btn);
        printCodeLayout = (RelativeLayout) findViewById(R.id.wave_printcode_layout);
        clearNoBtn = (ImageView) findViewById(R.id.clear_no_btn);

        lookSeededBtn.setOnClickListener(btnClick);
        lookUnSeededBtn.setOnClickListener(btnClick);
        endSkuSNBtn.setOnClickListener(btnClick);
        endPrintBtn.setOnClickListener(btnClick);
        finishPrintBtn.setOnClickListener(btnClick);
        addPrintBtn.setOnClickListener(btnClick);
        gotoCheckBtn.setOnClickListener(btnClick);
        lookIsSeedBtn.setOnClickListener(btnClick);

        // Wave and sku fields get the plain text listener; the quantity field gets the numeric
        // one.
        addEditChangTextListener(waveIdEdit);
        addEditChangTextListener(skuEdit);
        addEditChangNumTextListener(qtyEdit);

        // The helper gets a Handler, and each message sent to it runs numEnter to seed the typed
        // quantity.
        setNumEditView(qtyEdit, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                numEnter();
            }
        });
        waveIdEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes every editor action, not only Enter, so the field never
                // hands focus on by itself.
                if (isKeyEnter(actionId, event)) {
                    waveIdEditKeyPress();
                }
                return true;
            }
        });
        skuEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isKeyEnter(actionId, event)) {
                    // Text that formatting leaves empty is ignored, so a blank Enter does nothing.
                    String sku = Utility.formatSkuEx(skuEdit);
                    if (sku.length() > 0) {
                        skuIdEditKeyPress(sku);
                    }
                }
                return true;
            }
        });
        mSeedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isSender) {
                // The value is stored as the text "true" or "false", which initValue compares
                // without regard to case.
                isForceSeed = isSender;
                mSp.addJustSetting("SKUSN_FORCE_SEED_FLAG", String.valueOf(isSender));
            }
        });

        printCodeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isKeyEnter(actionId, event)) {
                    String key = StringUtil.formatInput(printCodeEdit.getText().toString());
                    // Prefixes are tested in this order, and the first match wins: check printer,
                    // printer, wave printer, then check key. A code matching none gets the
                    // print-code error.
                    if (isCheckPrinterKey(key)) {
                        SetCheckPrinter(key);
                    } else if (isPrinterKey(key)) {
                        SetPrinter(key);
                    } else if (isWavePrinterKey(key)) {
                        SetWavePrinter(key);
                        // Only this branch clears the field here. SetCheckPrinter clears it in its
                        // success handler, and the others leave the text in place.
                        printCodeEdit.setText("");
                    } else if (IsCheckKey(key)) {
                        setCheck(key);
                    } else {
                        DialogJst.showError(mBaseActivity, "打印码错误", 1);
                    }
                }
                return true;
            }
        });
    }

    /**
     * One listener serves every button and tells them apart by object identity.
     */
    View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == lookSeededBtn) {//查看已播种
                lookSkuSeeded();
            } else if (v == finishPrintBtn) {
                // Prints right away without asking, then swaps the end and finish buttons for the
                // reprint button.
                print();
                endPrintBtn.setVisibility(View.GONE);
                finishPrintBtn.setVisibility(View.GONE);
                addPrintBtn.setVisibility(View.VISIBLE);
            } else if (v == addPrintBtn) {
                // Reprinting and ending the wave both go through the confirmation dialog first;
                // the work runs in the Handler given to it.
                DialogJst.sendConfrimMessage(mBaseActivity, "确定补打快递单？", new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        print();
                    }
                });
            } else if (v == endPrintBtn) {
                DialogJst.sendConfrimMessage(mBaseActivity, "确定结束播种？", new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        finishSeed();
                    }
                });
            } else if (v == endSkuSNBtn) {
                DialogJst.sendConfrimMessage(mBaseActivity, "确定结束播种？", new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        finishSeed();
                    }
                });
            } else if (v == lookUnSeededBtn) {//查看未播种
                lookSkuNoSeed();
            } else if (v == finishPrintBtn) {
                printSeed();
            } else if (v == gotoCheckBtn) {
                gotoCheck();
            } else if (v == lookIsSeedBtn) {
                gotoLookIsseed();
            }
        }
    };

    /**
     * Sends the scanned key and mWaveId to SetWavePrinter. If postString throws, the error is
     * shown and the sku field is cleared for the next scan.
     */
    public void SetWavePrinter(String key) {
        List<Object> args = new ArrayList<>();
        args.add(key);
        args.add(mWaveId);
        try {
            postString("/app/wms/wave/pickwave.aspx", "SetWavePrinter", args, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    DialogJst.showError(mBaseActivity, "请等待打印", 1);
                }
            });
        } catch (Exception ex) {
            DialogJst.showError(mBaseActivity, ex, 4);
            setFocusAndSetText(skuEdit, "");
        }
    }

    //验货播种
    public void setCheck(String key) {
        List<Object> args = new ArrayList<>();
        args.add(mWaveId);
        try {
            // Only mWaveId is sent to CheckoutSeed; the key decided only which branch of the
            // print-code listener led here.
            postString("/app/wms/wave/seedwave.aspx", "CheckoutSeed", args, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    DialogJst.showError(mBaseActivity, "执行成功", 1);
                }
            });
        } catch (Exception ex) {
            DialogJst.showError(mBaseActivity, ex, 4);
            setFocusAndSetText(skuEdit, "");
        }
    }

    public void SetPrinter(String key) {
        List<Object> args = new ArrayList<>();
        args.add(key);
        args.add(mWaveId);
        try {
            postString("/app/wms/wave/pickwave.aspx", "SetPrinter", args, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    DialogJst.showError(mBaseActivity, "请等待打印", 1);
                }
            });
        } catch (Exception ex) {
            DialogJst.showError(mBaseActivity, ex, 4);
            setFocusAndSetText(skuEdit, "");
        }
    }

    public void SetCheckPrinter(String key) {
        List<Object> args = new ArrayList<>();
        args.add(key);
        args.add(mWaveId);
        try {
            postString("/app/wms/wave/pickwave.aspx", "SetCheckPrinter", args, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // The print-code field is cleared only after the server accepts the request,
                    // so the scanned key stays visible if the call fails.
                    setFocusAndSetText(printCodeEdit, "");
                    DialogJst.showError(mBaseActivity, "请等待系统将自动验货并打印", 1);
                }
            });
        } catch (Exception ex) {
            DialogJst.showError(mBaseActivity, ex, 4);
            setFocusAndSetText(skuEdit, "");
        }
    }

    public boolean IsCheckKey(String key) {
        // Accepts the prefix only in all upper or all lower case, so "__Check__..." is not a check
        // key. Null or empty text gives false.
        return (!StringUtil.isEmpty(key) && (key.startsWith("__CHECK__") || key.startsWith("__check__")));
    }

    public boolean IsCarryCode(String key) {
        // A length of more than 4 is required, so a bare "c---" with nothing after the prefix is
        // rejected.
        if (key == null || key.length() <= 4)
            return false;
        return key.startsWith("c---") || key.startsWith("C---");
    }

    private void numEnter() {

        String qty = StringUtil.formatInput(qtyEdit.getText().toString());
        // Invalid text does not reach seedItem. The error states the 1 to 100,000,000 range, and
        // focus moves to skuEdit rather than back to the quantity.
        boolean bol = StringUtil.isQty(qty);
        if (bol) {
            seedItem(StringUtil.toInt(qty));
        } else {
            setErrorInfo("请输入正确的商品数量，值在1~1亿之间");
            setFocus(skuEdit);
        }
    }

    private void initValue() {
        setTitle("播种(" + mSp.getUserName() + ")");
        Bundle bundle = getIntent().getExtras();
        // The quantity defaults to 1 whenever it will not be typed: with order codes, with serial
        // codes, or with quantity entry turned off.
        if (_OrderCode || _SkuSnActivated || !_SeedQty) {
            qtyEdit.setText("1");
        }
        // The "waveId" extra is read only when _SkuSnActivated is off, so in serial mode the
        // screen always starts with the wave field focused.
        if (_SkuSnActivated) {
            endSkuSNBtn.setVisibility(View.VISIBLE);
            endPrintBtn.setVisibility(View.GONE);
        } else {
            endSkuSNBtn.setVisibility(View.GONE);
            endPrintBtn.setVisibility(View.VISIBLE);
            if (bundle.containsKey("waveId")) {
                mWaveId = bundle.getString("waveId");
            }
        }
        // A wave id from the extras is loaded at once through the same path as a typed one.
        if (!mWaveId.isEmpty()) {
            waveIdEdit.setText(mWaveId);
            waveIdEditKeyPress();
        } else {
            setFocus(waveIdEdit);
        }
        // setChecked fires the change listener only if the state changes, and the listener then
        // writes the same value back.
        if (mSp.getJustSetting("SKUSN_FORCE_SEED_FLAG").equalsIgnoreCase("true")) {
            isForceSeed = true;
            mSeedSwitch.setChecked(true);
        } else {
            isForceSeed = false;
            mSeedSwitch.setChecked(false);
        }
    }

    private void checkWaveSeed(String key) {
        // Runs only for a numeric key; otherwise nothing happens. On
        // failure the wave field is cleared for a new entry.
        if (StringUtil.isInteger(key)) {
            List<Object> args = new ArrayList<>();
            args.add(key);
            args.add(false);
            try {

                // Sends the wave id with false as the second argument. The reply is an AjaxInfo
                // whose Obj is cast to JSONObject; a cast failure is caught below and shown as an
                // error message.
                post("/app/wms/Wave/SeedWave.aspx", "LoadFullSeedWave", args, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        try {
                            AjaxInfo ia = (AjaxInfo) msg.obj;
                            if (ia.IsSuccess) {
                                // This path keeps the finished flags set by parseSeedWave and does
                                // not run renderSeed, so the per-order quantities are not
                                // recalculated from items.
                                parseSeedWave((JSONObject) ia.Obj);
                                showSeedWave();
                                setFocus(skuEdit);
                            } else {
                                if (!StringUtil.isEmpty(ia.ErrorMsg)) {
                                    DialogJst.showError(mBaseActivity, ia.ErrorMsg, 1);
                                }
                                setFocusAndSetText(waveIdEdit, "");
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
    }

    private void checkWaveSeedByWaveBin(String key) {
        // Does nothing unless _SkuSnActivated is on. It is also reached from short scans in the
        // sku field, which is why a failure clears skuEdit instead of the wave field.
        if (!StringUtil.isEmpty(key) && _SkuSnActivated) {
            List<Object> args = new ArrayList<>();
            args.add(key);
            try {

                post("/app/wms/Wave/SeedWave.aspx", "LoadFullSeedWaveByWaveBin", args, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        try {
                            AjaxInfo ia = (AjaxInfo) msg.obj;
                            if (ia.IsSuccess) {
                                parseSeedWave((JSONObject) ia.Obj);
                                showSeedWave();
                                setFocus(skuEdit);
                            } else {
                                if (!StringUtil.isEmpty(ia.ErrorMsg)) {
                                    DialogJst.showError(mBaseActivity, ia.ErrorMsg, 1);
                                }
                                setFocusAndSetText(skuEdit, "");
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
    }

    private void checkWaveSeedBySkusn(String key) {
        // Used for scans of six or more characters while no wave is loaded. It acts only when
        // _SkuSnActivated is on.
        if (!StringUtil.isEmpty(key) && _SkuSnActivated) {
            List<Object> args = new ArrayList<>();
            args.add(key);
            try {
                post("/app/wms/Wave/SeedWave.aspx", "LoadFullSeedWaveBySkusn", args, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        try {
                            AjaxInfo ia = (AjaxInfo) msg.obj;
                            if (ia.IsSuccess) {
                                parseSeedWave((JSONObject) ia.Obj);
                                showSeedWave();
                                setFocus(skuEdit);
                            } else {
                                if (!StringUtil.isEmpty(ia.ErrorMsg)) {
                                    DialogJst.showError(mBaseActivity, ia.ErrorMsg, 1);
                                }
                                setFocusAndSetText(skuEdit, "");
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
    }

    // 显示已经加载出来的播种批次
    private void showSeedWave() {
        int isseedNum = 0;
        int confirmedNum = 0;
        // Counts orders ready to seed (isSeed) and orders whose status is exactly "Confirmed",
        // case-sensitive. For example, 10 orders with 4 ready and 2 confirmed show "10/4/2".
        for (InoutModel io : mSeedWaveModel.Inouts) {
            if (io.isSeed) {
                isseedNum++;
            }
            if (io.status.equals("Confirmed")) {
                confirmedNum++;
            }
        }
        // The button for viewing seedable orders is only made visible here.
        if (isseedNum > 0) {
            lookIsSeedBtn.setVisibility(View.VISIBLE);
        }
        String numStr = "总订单/可播种/已发货：" + mSeedWaveModel.Inouts.size() + "/" + isseedNum + "/" + confirmedNum;
        showIsSeedTxt.setText(numStr);
        // An empty bin text makes showSeedBin show the wave bin alone.
        showSeedBin("");
    }

    /**
     * Has no body in this class. showSeedBin passes it the bin label, or an empty string when a
     * quantity is still to be typed, so a subclass can override it.
     */
    protected void showWaveByText(String binText) {
    }

    //去验货
    private void gotoCheck() {
        Intent i = new Intent();
        Bundle b = new Bundle();
        // The check screen opens with an empty bundle, so it does not receive the current wave.
        i.setClass(this, ErpCheckout2Activity.class);
        i.putExtras(b);
        ErpSeed2Activity.this.startActivity(i);
        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }

    //查看可播种订单
    private void gotoLookIsseed() {
        JSONArray sl = getSkusnStatusList();

        Intent i = new Intent();
        Bundle b = new Bundle();
        b.putString("title", "可播种订单列表");
        // The status list is passed as a JSON string under "orderArr".
        b.putString("orderArr", JSONArray.toJSONString(sl));
        i.setClass(this, ErpSeedIsSeedListActivity.class);
        i.putExtras(b);
        startActivity(i);
        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }

    private JSONArray getSkusnStatusList() {
        JSONArray sl = new JSONArray();
        if (null != mSeedWaveModel && null != mSeedWaveModel.Inouts) {
            for (InoutModel ioItem : mSeedWaveModel.Inouts) {
                JSONObject o = new JSONObject();
                // Bins are shown one-based, so idx 0 becomes "1".
                o.put("bin", String.valueOf(ioItem.idx + 1));
                // Status precedence: Confirmed first, then Cancelled or Delete, then ready orders
                // marked green, and otherwise the raw _p2d_status text.
                if (ioItem.status.equalsIgnoreCase("Confirmed")) {
                    o.put("status", "已发货");
                } else if (ioItem.status.equalsIgnoreCase("Cancelled") || ioItem.status.equalsIgnoreCase("Delete")) {
                    o.put("status", "已取消");
                } else if (ioItem.isSeed) {
                    o.put("status", "齐");
                    o.put("bgcolor", "#228B22");
                } else {
                    o.put("status", ioItem.p2dStatus);
                }
                sl.add(o);
            }
        }
        return sl;
    }

    protected void waveIdEditKeyPress() {
        // Checks run in a fixed order: the "__NEW_WAVE__" token, then the carry-code prefix, then
        // a numeric wave id or a wave bin. Each async branch returns so that only one lookup is
        // sent.
        String key = StringUtil.formatInput(waveIdEdit.getText().toString());
        if (StringUtil.isEmpty(key)) {
            return;
        }

        if (key.equals("__NEW_WAVE__")) {
            // A new wave can be created only while _OrderCode is on. Otherwise the error is shown
            // and focus stays on the wave field.
            if (!_OrderCode) {
                setErrorInfo("没有启用订单码，不能自动创建新批次");
                setFocus(waveIdEdit);
                return;
            }
            ArrayList<Object> args = new ArrayList<>();
            try {
                // NewWave takes no arguments; on success the returned wave is parsed and fully
                // rendered.
                post(mCallPath, "NewWave", args, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        try {
                            AjaxInfo ia = (AjaxInfo) msg.obj;
                            if (ia.IsSuccess) {
                                parseSeedWave((JSONObject) ia.Obj);
                                renderSeed();
                            } else {
                                DialogJst.showError(mBaseActivity, ia.ErrorMsg, 0);
                            }
                        } catch (Exception ex) {
                            setErrorInfo(ex.getMessage());
                        }
                    }
                });
            } catch (Exception ex) {
                setErrorInfo(ex.getMessage());
            }
            return;
        }

        if (key.startsWith("c---") || key.startsWith("C---")) {
            List<Object> args = new ArrayList<>();
            // The four prefix characters are stripped, so "C---123" sends "123".
            args.add(key.substring(4));
            try {
                post(mCallPath, "LoadSeedWaveByCarryCode", args, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        try {
                            AjaxInfo ia = (AjaxInfo) msg.obj;
                            if (ia.IsSuccess) {
                                parseSeedWave((JSONObject) ia.Obj);
                                renderSeed();
                            } else {
                                DialogJst.showError(mBaseActivity, ia.ErrorMsg, 0);
                                setFocus(waveIdEdit);
                            }
                        } catch (Exception ex) {
                            setErrorInfo(ex.getMessage());
                        }
                    }
                });
            } catch (Exception ex) {
                setErrorInfo(ex.getMessage());
            }
            return;
        }
        // An all-digit key is taken as a wave id and anything else as a wave bin. The wave-bin
        // lookup acts only when serial codes are enabled.
        if (StringUtil.isInteger(key)) {
            checkWaveSeed(key);
        } else {
            checkWaveSeedByWaveBin(key);
        }
    }

    // 解析播种批次
    private void parseSeedWave(JSONObject o) {
        // A null body changes nothing, so the previous wave model stays in place.
        if (o == null) return;

        if (null == mSeedWaveModel) {
            mSeedWaveModel = new SeedWaveModel();
        }
        // A missing wave_id becomes 0, and renderSeed then shows 0 in the wave field.
        mSeedWaveModel.wave_id = StringUtil.getIntValue(o, "wave_id", 0);
        // The wave id is taken from the response whenever it carries one.
        if (o.containsKey("wave_id")) {
            mWaveId = StringUtil.getString(o, "wave_id", "");
        }
        mSeedWaveModel.wave_bin = StringUtil.getString(o, "wave_bin", "");
        // The server marker "OOS_ORDER" is replaced by the display text for replenishment before
        // it reaches any label.
        if (mSeedWaveModel.wave_bin.equalsIgnoreCase("OOS_ORDER")) {
            mSeedWaveModel.wave_bin = "补货";
        }
        // SkuMaps is replaced only when the key holds non-empty text, so an older mapping survives
        // a response without one.
        if (!StringUtil.isEmpty(StringUtil.getString(o, "SkuMaps", ""))) {
            mSeedWaveModel.SkuMaps = o.getJSONObject("SkuMaps");
        }
        mSeedWaveModel.seed_begin = StringUtil.getIntValue(o, "seed_begin", 0);
        // Serial statuses are reset on every parse and filled only when the response lists them.
        mSeedWaveModel.SkusnStatus = new ArrayList<>();
        if (o.containsKey("SkusnStatus")) {
            JSONArray sl = o.getJSONArray("SkusnStatus");
            int l = sl.size();
            for (int i = 0; i < l; i++) {
                mSeedWaveModel.SkusnStatus.add(sl.getString(i));
            }
        }
        JSONArray ios = null;
        // An absent or empty "Inouts" leaves ios null, and Inouts then ends up as an empty list.
        if (!StringUtil.isEmpty(StringUtil.getString(o, "Inouts", ""))) {
            ios = o.getJSONArray("Inouts");
        }
        List<InoutModel> insList = new ArrayList<>();
        if (ios != null) {
            int l = ios.size();
            for (int i = 0; i < l; i++) {
                JSONObject io = ios.getJSONObject(i);
                InoutModel iom = new InoutModel();
                iom.bin_id = StringUtil.getIntValue(io, "bin_id", 0);
                iom.idx = StringUtil.getIntValue(io, "idx", 0);
                iom.status = StringUtil.getString(io, "status", "");
                // Each parsed order gets non-null items and skusns lists, which the lookup loops
                // rely on.
                iom.items = new ArrayList<>();
                iom.skusns = new ArrayList<>();
                iom.io_id = StringUtil.getLongValue(io, "io_id", 0L);
                iom.lc_id = StringUtil.getString(io, "lc_id", "");
                // isSeed is true only for an exact match with the "ready" status text; p2dStatus
                // keeps the raw text for the status list.
                iom.isSeed = StringUtil.getString(io, "_p2d_status", "").equals("货备齐");
                iom.seeded_qty = StringUtil.getIntValue(io, "seed_qty", 0);
                iom.qty = StringUtil.getIntValue(io, "qty", 0);
                // Finished only when the seeded quantity equals the total here. renderSeedIO later
                // recomputes it with >= from the item sums.
                iom.finished = (iom.seeded_qty == iom.qty);
                iom.p2dStatus = StringUtil.getString(io, "_p2d_status", "");
                insList.add(iom);

                if (io.containsKey("items")) {
                    JSONArray sl = io.getJSONArray("items");
                    int s = sl.size();
                    for (int j = 0; j < s; j++) {
                        JSONObject SkuId = sl.getJSONObject(j);
                        InoutItemModel ioi = new InoutItemModel();
                        ioi.ioi_id = StringUtil.getLongValue(SkuId, "ioi_id", 0L);
                        ioi.properties_value = StringUtil.getString(SkuId, "properties_value", "");
                        ioi.sku_id = StringUtil.getString(SkuId, "sku_id", "");
                        ioi.seed_qty = StringUtil.getIntValue(SkuId, "seed_qty", 0);
                        ioi.qty = StringUtil.getIntValue(SkuId, "qty", 0);
                        iom.items.add(ioi);
                    }
                }
                if (io.containsKey("skusns")) {
                    JSONArray sl = io.getJSONArray("skusns");
                    int s = sl.size();
                    for (int j = 0; j < s; j++) {
                        JSONObject SkuId = sl.getJSONObject(j);
                        SkuSnModel skusn = new SkuSnModel();
                        skusn.sku_id = StringUtil.getString(SkuId, "sku_id", "");
                        skusn.sku_sn = StringUtil.getString(SkuId, "sku_sn", "");
                        skusn.status = StringUtil.getString(SkuId, "status", "");
                        skusn.wave_id = StringUtil.getIntValue(SkuId, "wave_id", 0);
                        skusn.io_id = StringUtil.getLongValue(SkuId, "io_id", 0L);
                        skusn.bin = StringUtil.getString(SkuId, "bin", "");
                        iom.skusns.add(skusn);
                    }
                }
            }
            // Seeds are read only when the response also contains Inouts, and a response without
            // "Seeds" keeps the earlier list.
            if (o.containsKey("Seeds")) {
                mSeedWaveModel.Seeds = new ArrayList<>();
                JSONArray sl = o.getJSONArray("Seeds");
                int s = sl.size();
                for (int j = 0; j < s; j++) {
                    JSONObject SkuId = sl.getJSONObject(j);
                    SeedModel seed = new SeedModel();
                    seed.io_id = SkuId.getLongValue("io_id");
                    seed.sku_id = SkuId.getString("sku_id");
                    seed.sku_sn = SkuId.getString("sku_sn");
                    seed.qty = SkuId.getIntValue("qty");
                    mSeedWaveModel.Seeds.add(seed);
                }
            }
        }
        // Inouts is always replaced, even by an empty list, so findInoutBySkusn and the other
        // loops never see null after a parse.
        mSeedWaveModel.Inouts = insList;
    }

    //显示播种数据
    private void renderSeed() {
        if (null != waveIdEdit && null != mSeedWaveModel) {
            // The wave field is overwritten with the numeric id, so a carry code or "__NEW_WAVE__"
            // typed there is replaced by the real wave id.
            waveIdEdit.setText(String.valueOf(mSeedWaveModel.wave_id));
        }
        if (null != mSeedWaveModel && null != mSeedWaveModel.Inouts) {
            for (InoutModel io : mSeedWaveModel.Inouts) {
                // Recomputes every order's totals and finished flag from its items before the
                // completion check below.
                renderSeedIO(io);
            }
        }
        // 播种完成
        if (checkWaveFinish(false)) {
            endSkuSNBtn.setVisibility(View.GONE);
            endPrintBtn.setVisibility(View.GONE);
            finishPrintBtn.setVisibility(View.GONE);
            addPrintBtn.setVisibility(View.VISIBLE);
            gotoCheckBtn.setVisibility(View.VISIBLE);
        } else {
            // In serial mode the end button without printing is shown; otherwise the end-and-print
            // button is shown.
            if (_SkuSnActivated) {
                endPrintBtn.setVisibility(View.GONE);
                finishPrintBtn.setVisibility(View.GONE);
                addPrintBtn.setVisibility(View.GONE);
                endSkuSNBtn.setVisibility(View.VISIBLE);
            } else {
                finishPrintBtn.setVisibility(View.GONE);
                addPrintBtn.setVisibility(View.GONE);
                endSkuSNBtn.setVisibility(View.GONE);
                endPrintBtn.setVisibility(View.VISIBLE);
            }
            setFocus(skuEdit);
        }
    }

    private void renderSeedIO(InoutModel io) {
        // Totals are rebuilt from items or order codes, so the server's qty and seed_qty for the
        // order are replaced.
        io.qty = calcSeedIOQty(io);
        io.seeded_qty = calcSeededIOQty(io);
        calcIOSeedFinished(io);
    }

    protected int calcSeedIOQty(InoutModel io) {
        int qty = 0;
        // With items, the item quantities are summed, e.g. items of 2 and 3 give 5. Without items,
        // each order code counts as one piece.
        if (io.items != null) {
            for (InoutItemModel item : io.items) {
                qty += item.qty;
            }
        } else {
            qty += io.order_codes.keySet().size();
        }
        return qty;
    }

    protected int calcSeededIOQty(InoutModel io) {
        int qty = 0;
        if (io.items != null) {
            for (InoutItemModel item : io.items) {
                qty += item.seed_qty;
            }
        } else {
            // Counts order codes whose mapped value is not null.
            for (String code : io.order_codes.keySet()) {
                if (io.order_codes.get(code) != null)
                    qty++;
            }
        }
        return qty;
    }

    //计算播种单是否完成
    protected void calcIOSeedFinished(InoutModel io) {
        // Uses >=, so an over-seeded order also counts as finished, and an order with qty 0 is
        // finished at once.
        if (io.seeded_qty >= io.qty) {
            io.finished = true;
        } else {
            io.finished = false;
        }
    }

    // 判断波次是否完成
    protected boolean checkWaveFinish(boolean ifNoShow) {
        // In order-code mode the wave is never reported finished, so it has to be ended by hand.
        if (_OrderCode) { // 订单码方式不判断完成
            return false;
        }

        if (null != mSeedWaveModel && null != mSeedWaveModel.Inouts) {
            for (InoutModel io : mSeedWaveModel.Inouts) {
                // Only unfinished orders still in "waitconfirm" (case ignored) block completion;
                // unfinished cancelled or confirmed orders do not. An empty order list counts as
                // finished.
                if (!io.finished) {
                    if (io.status.equalsIgnoreCase("waitconfirm")) {
                        return false;
                    }
                }
            }
            // finishSeed passes true to test completion without the prompt; renderSeed and
            // seedItem pass false.
            if (!ifNoShow) {
                showWaveFinish();
            }
            return true;
        }
        return false;
    }

    protected void showWaveFinish() { // 播种完成
        hideInputSoft(waveIdEdit);
        hideInputSoft(skuEdit);
        hideInputSoft(qtyEdit);
        // The marker text goes into the scan field itself, so a later Enter would submit it as a
        // scan.
        skuEdit.setText("--播种完成--");
        if (!_SkuSnActivated) {
            DialogJst.showError(mBaseActivity, "播种完成，请点击 [打印]打印快递单", 0);
        }
    }

    protected void skuIdEditKeyPress(String skuid) {
        try {
            if (mSeedWaveModel == null) {
                // With no wave loaded, a scan shorter than 6 characters is treated as a wave bin
                // and a longer one as a serial code. Both lookups act only when _SkuSnActivated is
                // on.
                if (skuid.length() < 6) { //长度小于6位，自动加载波次
                    checkWaveSeedByWaveBin(skuid);
                } else {
                    checkWaveSeedBySkusn(skuid);
                }
            } else {
                if (StringUtil.isEmpty(skuid)) {
                    return;
                }


                // Stored before the checks below, so a plain sku scan is itself sent as the code
                // by seedItem.
                this.mSkuSn = skuid;

                // 判断是否高级码，如果是高级码，判断是否播种
                if (isSkuSN(skuid, null)) {//如果是序列号就做格式化
                    skuid = CommonRequest.formatSkuSN(skuid);
                    if (checkSeeded(skuid)) {
                        setFocus(skuEdit);
                        return;
                    }
                    this.mSkuSn = skuid;
                } else if (isOrderCode(skuid)) {
                    if (checkSeeded(skuid)) {
                        setFocus(skuEdit);
                        return;
                    }
                    this.mSkuSn = skuid;
                    scanOrderCode(skuid);
                    return;
                }

                //直接查序列号
                InoutModel io = findInoutBySkusn(skuid);


                if (io != null && io.isSeed) {
                    SkuSnModel skusn = findInoutSkusnBySkusn(io, skuid);
                    // A serial still in "purchase" or "receive" is not seeded. Its stored bin is
                    // shown, and a "purchase" serial is also reported as received.
                    if (skusn != null && (skusn.status.equalsIgnoreCase("purchase") || skusn.status.equalsIgnoreCase("receive"))) {
                        if (skusn.status.equalsIgnoreCase("purchase")) {
                            receiveSkuSN(skusn);
                        }
                        showSeedBin(skusn.bin);
                        setFocusAndSetText(skuEdit, "");
                        return;
                    }
                    // Otherwise the serial belongs to a ready order and exactly one piece is
                    // seeded there.
                    findSeedIOBySkusn(skuid);
                    return;
                }
                //直接查SkuId
                if (!isForceSeed && (io == null || !io.isSeed)) {
                    DialogJst.showError(mBaseActivity, "订单缺货", 1);
                    setFocusAndSetText(skuEdit, "");
                    return;
                }

                if (isForceSeed) {
                    // The serial belongs to a known order that is not ready: it is seeded into
                    // that same order under the mapped sku id.
                    if (io != null && !io.isSeed) {

                        SkuSnModel skusn = findInoutSkusnBySkusn(io, skuid);
                        if (skusn != null && (skusn.status.equalsIgnoreCase("purchase") || skusn.status.equalsIgnoreCase("receive"))) {
                            if (skusn.status.equalsIgnoreCase("purchase")) {
                                receiveSkuSN(skusn);
                            }
                            showSeedBin(skusn.bin);
                            setFocusAndSetText(skuEdit, "");
                            return;
                        }
                        mSkuId = findSeedSkuId(skuid);
                        findSeedIOBySkuId(io, mSkuId);
                        return;
                    }

                    // Unknown serial in force mode: the sku id is resolved through SkuMaps and the
                    // first order that can still take it is used.
                    mSkuId = findSeedSkuId(skuid);
                    findSeedIOBySkuId(mSkuId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            MyLog.e("e", e);
            setErrorInfo(e.getMessage());
        }
    }

    private InoutModel findInoutBySkusn(String skuid) {
        // Returns the first order whose serial list holds the code, compared without regard to
        // case, or null if none does. mSeedWaveModel and its Inouts must be set.
        for (InoutModel io : mSeedWaveModel.Inouts) {

            if (io.skusns != null) {
                for (SkuSnModel skusn : io.skusns) {// 已经扫码
                    if (skusn.sku_sn.equalsIgnoreCase(skuid)) {
                        skuid = skusn.sku_id;
                        // Prefers an item of that sku with quantity left. If none has any left and
                        // seeding_item is empty, the first item with the sku is used; an earlier
                        // seeding_item stays as it was.
                        findSeedIoItem(io, skuid, false);
                        if (io.seeding_item == null) {
                            io.seeding_item = findInoutItem(io, skuid);
                        }
                        return io;
                    }
                }
            }
        }
        return null;
    }

    private SkuSnModel findInoutSkusnBySkusn(InoutModel io, String skuSn) {
        // io.skusns must not be null; orders from parseSeedWave always have a list.
        for (SkuSnModel skusn : io.skusns) {// 已经扫码
            if (skusn.sku_sn.equalsIgnoreCase(skuSn)) {
                return skusn;
            }
        }
        return null;
    }

    //按商品编码查找可播种订单
    protected void findSeedIOBySkuId(String skuid) {
        // Picks the first order in list order that can still take the sku; that lookup also sets
        // its seeding_item.
        InoutModel io = findCanSeedIo(skuid);
        if (io != null) {
            mSeedIo = io;
            InoutItemModel SkuId = io.seeding_item;
            // Remaining quantity of the chosen item. For example, qty 5 with 2 seeded leaves 3:
            // the bin is shown and, with quantity entry on outside serial mode, the screen waits
            // for the typed amount.
            int qty = SkuId.qty - SkuId.seed_qty;
            unSeedQtyTxt.setText(String.valueOf(qty));
            if (qty > 1 && !_SkuSnActivated && _SeedQty) {//需要输入商品数量
                showSeedBin(io, qty);
                setFocus(qtyEdit);
            } else {
                qtyEdit.setText("1");
                showSeedBin(io, qty);
                // Otherwise exactly one piece is seeded at once, and the quantity field shows 1 to
                // match.
                seedItem(1);// 只播一个
            }
        } else {
            // No order can take the sku; showSeededIO explains whether it is fully seeded or not
            // needed at all.
            setFocus(skuEdit);
            showSeededIO(skuid);
        }
    }

    //在指定订单中播种该商品
    protected void findSeedIOBySkuId(InoutModel io, String skuid) {

        // Same as the overload above, but for a given order. io.seeding_item must already be set,
        // which the findInoutBySkusn call in the force path takes care of.
        if ((io != null)) {
            mSeedIo = io;
            InoutItemModel SkuId = io.seeding_item;
            int qty = SkuId.qty - SkuId.seed_qty;
            unSeedQtyTxt.setText(String.valueOf(qty));
            if (qty > 1 && !_SkuSnActivated && _SeedQty) {
                showSeedBin(io, qty);
                setFocus(qtyEdit);
            } else {
                qtyEdit.setText("1");
                showSeedBin(io, qty);
                seedItem(1);
            }
        } else {
            setFocus(skuEdit);
            showSeededIO(skuid);
        }
    }

    protected InoutItemModel findInoutItem(InoutModel io, String skuid) {
        // Returns the first item with the sku regardless of how much is already seeded, and does
        // not set seeding_item.
        for (InoutItemModel item : io.items) {
            if (item.sku_id.equalsIgnoreCase(skuid)) {
                return item;
            }
        }
        return null;
    }

    //按序列号查找订单并播种一个
    protected void findSeedIOBySkusn(String skuid) {
        // Repeats the serial lookup and always seeds a single piece.
        InoutModel io = findInoutBySkusn(skuid);
        if (io != null) {
            mSeedIo = io;
            qtyEdit.setText("1");
            showSeedBin(io, 1);
            seedItem(1);
        } else {
            setFocus(skuEdit);
            // When no order lists the serial, it is mapped to a sku id so the message can say
            // whether that sku is fully seeded.
            String skuId = findSeedSkuId(skuid);
            showSeededIO(skuId);
        }
    }

    protected boolean checkSeeded(String skuSn) {
        if (null != mSeedWaveModel && null != mSeedWaveModel.Seeds) {
            for (SeedModel seed : mSeedWaveModel.Seeds) {
                // Serial codes are compared exactly, case-sensitive, against the seeds the server
                // already recorded for this wave.
                if (!StringUtil.isEmpty(seed.sku_sn) && seed.sku_sn.equals(skuSn)) {
                    setErrorInfo("重复播种，请放回指定柜号");
                    // The bin comes from the order named in the matching seed record.
                    showSeedBin(findSeedInout(seed.io_id), 1);
                    return true;
                }
            }
        }
        return false;
    }

    protected InoutModel findSeedInout(long io_id) {
        // Linear search by io_id; returns the first match, or null when there is no wave or no
        // such order.
        if (mSeedWaveModel != null && mSeedWaveModel.Inouts != null) {
            for (InoutModel io : mSeedWaveModel.Inouts) {
                if (io.io_id == io_id)
                    return io;
            }
        }
        return null;
    }

    //显示播种柜号
    protected void showSeedBin(InoutModel io, int qty) {
        // The order's index becomes the bin label; calcSeedIndex and calcSeedBin below show the
        // arithmetic.
        String binStr = calcSeedBin(calcSeedIndex(io));
        skuBinTxt.setText(binStr);
        // With a quantity still to be typed in serial mode, an empty text is passed to
        // showWaveByText instead of the bin.
        if (qty > 1 && _SeedQty && _SkuSnActivated) {
            showWaveByText("");
        } else {
            showWaveByText(binStr);
        }
        String setting = mSp.getJustSetting(JustSP.KEY_SEED_NUM_SOUND_INDEX);
        // Sound setting "4" selects spoken output of the bin label; any other value plays it
        // through WaveSound.
        if (setting.equalsIgnoreCase("4")) {
            speak(binStr);
        } else {
            WaveSound.getInstance().loadAndPlay(binStr);
        }
        // io.seeding_item must be set, because its sku id and properties fill the labels.
        skuPropertiesValueTxt.setText(io.seeding_item.properties_value);
        skuIdTxt.setText(io.seeding_item.sku_id);
        isColor1 = !isColor1;
    }

    protected void showSeedBin(String binText) {
        String binStr = "";
        // mSeedWaveModel must be set. With a wave bin of "A3", an input of "12" shows "A3/12" and
        // an empty input shows "A3".
        if (StringUtil.isEmpty(mSeedWaveModel.wave_bin)) {
            binStr = binText;
        } else {
            if (!StringUtil.isEmpty(binText)) {
                binStr = mSeedWaveModel.wave_bin + "/" + binText;
            } else {
                binStr = mSeedWaveModel.wave_bin;
            }
        }
        skuBinTxt.setText(binStr);
    }

    //计算播种号码
    protected int calcSeedIndex(InoutModel io) {
        // The bin number is seed_begin plus idx, e.g. 20 + 3 = 23. When idx is 0, bin_id is used
        // with no offset, so bin_id 7 gives 7.
        int begin_index = mSeedWaveModel.seed_begin;
        int index = io.idx;
        if (index == 0) {
            index = io.bin_id;
            begin_index = 0;
        }
        return (begin_index + index);
    }

    // 计算播种柜号
    protected String calcSeedBin(int index) {
        String text = "";
        int layer_count = _LayerCount;
        // A layer count of 0 is treated as 1 so the division below cannot fail.
        if (layer_count == 0) {
            layer_count = 1;
        }
        if (layer_count == 1) //只有一层
        {
            // One layer: a plain one-based number, so index 23 becomes "24".
            text = String.valueOf(index + 1);
        } else {
            // Several layers: row = index / layers + 1 and col = index % layers + 1. With index 23
            // and 4 layers this gives row 6 and col 4, shown as "6-4".
            int row = (index / layer_count) + 1;
            int col = (index % layer_count) + 1;
            text = String.valueOf(row) + "-" + String.valueOf(col);
        }
        return text;
    }

    protected boolean isOrderCode(String SkuId) {
        // The argument is not examined; the answer depends only on _OrderCode.
        return _OrderCode;
    }

    //扫描订单码
    protected void scanOrderCode(String skuid) {
        List<Object> args = new ArrayList<>();
        // Sends the wave id and the scanned code. On success ia.Obj is cast to InoutModel, not to
        // JSON.
        args.add(mSeedWaveModel.wave_id);
        args.add(skuid);
        try {
            post(mCallPath, "ScanOrderCode", args, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        AjaxInfo ia = (AjaxInfo) msg.obj;
                        if (ia.IsSuccess) {
                            parseOrderCode((InoutModel) ia.Obj, skuid);
                        } else {
                            DialogJst.showError(mBaseActivity, ia.ErrorMsg, 0);
                            setFocus(skuEdit);
                        }
                    } catch (Exception e) {
                        setErrorInfo(e.getMessage());
                    }

                }
            });
        } catch (Exception ex) {
            setErrorInfo(ex.getMessage());
        }

    }

    // 将单据加载到当前批次，并且响应订单码
    protected void parseOrderCode(InoutModel io, String orderCode) {
        // A known order is updated in place; an unknown one is appended to the wave and gets its
        // totals computed.
        InoutModel newIo = findSeedInout(io.io_id);
        if (newIo == null) {
            if (mSeedWaveModel.Inouts == null) {
                mSeedWaveModel.Inouts = new ArrayList<>();
            }
            mSeedWaveModel.Inouts.add(io);
            // The code is set to null only if the order already lists it as a key; an unknown code
            // is not added.
            if (io.order_codes.containsKey(orderCode)) {
                io.order_codes.put(orderCode, null);
            }
            renderSeedIO(io);
        } else {
            if (newIo.order_codes.containsKey(orderCode)) {
                newIo.order_codes.put(orderCode, null);
            }
            io = newIo;
        }
        // One piece is counted per order-code scan, and finished is then recalculated from the new
        // count.
        io.seeded_qty++;
        calcIOSeedFinished(io);
        showSeedBin(io, 1);
        setFocus(skuEdit);
    }

    // 通知收货序列号
    protected void receiveSkuSN(SkuSnModel skusn) {
        List<Object> args = new ArrayList<>();
        args.add(skusn.sku_sn);
        try {
            // The local status becomes "Receive" only after the server accepts. Later checks
            // ignore case, so it then matches "receive".
            postString(mCallPath, "receiveSkuSN", args, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    skusn.status = "Receive";
                }
            });
        } catch (Exception ex) {
            setErrorInfo(ex.getMessage());
        }

    }

    // 播种一个商品
    protected void seedItem(final int qty) {
        // Does nothing without a chosen order. mSeedIo.seeding_item must be set, as its sku id is
        // sent and its counts are updated.
        if (mSeedIo != null) {
            final InoutItemModel item = mSeedIo.seeding_item;
            String skusn = mSkuSn;
            if (StringUtil.isEmpty(skusn)) {
                skusn = BuildSkuSn(mSeedIo, qty);
            }
            // Arguments in server order: wave id, order id, code, sku id, quantity.
            List<Object> args = new ArrayList<>();
            args.add(mSeedWaveModel.wave_id);
            args.add(mSeedIo.io_id);
            args.add(skusn);
            args.add(item.sku_id);
            args.add(qty);
            try {
                // The code is copied into a final local so the callback sees the value that was
                // actually sent.
                final String fSkusn = skusn;
                JustRequestUtil.post(this, mCallPath, "SeedQty", args, new RequestCallBack<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject data, String msg) {
                        try {
                            SkuSnModel skusn = findInoutSkusnBySkusn(mSeedIo, fSkusn);
                            // Counts are raised unless the sent code is a serial of this order
                            // that is in "receive" status. For example, 2 seeded out of 5 plus qty
                            // 3 gives 5 seeded and 0 left.
                            if (skusn == null || !skusn.status.equalsIgnoreCase("receive")) {
                                item.seed_qty += qty;
                                mSeedIo.seeded_qty += qty;
                                calcIOSeedFinished(mSeedIo);
                                // Completion of the whole wave is checked before the per-order
                                // message, so the last piece ends the wave instead of only showing
                                // the order toast.
                                if (checkWaveFinish(false)) {
                                    if (isAutoFinish) {
                                        setFinishSeed();
                                    }
                                } else {
                                    if (mSeedIo.finished) {
                                        showToastNoSound("该订单播种完成");
                                        WaveSound.getInstance().playSeedFinish(mBaseContext);
                                    }
                                    if (!_SkuSnActivated && _SeedQty) {
                                        qtyEdit.setText("");
                                    }
                                    unSeedQtyTxt.setText(String.valueOf(item.qty - item.seed_qty));
                                    setFocusAndSetText(skuEdit, "");
                                }
                            }
                        } catch (Exception e) {
                            setErrorInfo(e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // When the server reports the order was taken out of this pick task, it is
                        // marked "delete". findCanSeedIo then skips it, since it accepts only
                        // "waitconfirm", and the same sku is looked up again.
                        if (msg.contains("已经被取消本次拣货任务")) {
                            // 从已经播种中被删除了
                            mSeedIo.status = "delete";
                            findSeedIOBySkuId(item.sku_id);// 重新获取订单
                        }
                        // Focus returns to whichever field produced the attempt: scan for single
                        // pieces, quantity otherwise.
                        if (qty == 1) {
                            setFocusAndSetText(skuEdit, "");
                        } else {
                            setFocusAndSetText(qtyEdit, "");
                        }
                    }
                });
            } catch (Exception e) {
                setErrorInfo(e.getMessage());
            }
        }
    }

    // 结束播种
    protected void finishSeed() {
        // Ending needs a loaded wave.
        if (mSeedWaveModel == null) {
            setErrorInfo("不存在正在播种的批次");
            return;
        }
        // A complete wave is ended on the server directly. Otherwise a confirmation screen lists
        // the unfinished orders.
        if (checkWaveFinish(true)) {
            setFinishSeed();
        } else {
            FinishSowConfirmActivity.open(mBaseContext, SeedUtil.getUnFinishSowBatch(mSeedWaveModel));
        }
    }

    // 生成序列号：2.明细ID.已播数量.本次数量
    public String BuildSkuSn(InoutModel io, int qty) {
        String skusn = "2." + io.seeding_item.ioi_id + "." + io.seeding_item.seed_qty + "." + qty;
        return skusn;
    }

    // 查找真实sku_id
    public String findSeedSkuId(String skuid) {
        // The scan is first normalised by calcScanSkuId and then mapped through SkuMaps; a code
        // with no map entry is returned as normalised.
        skuid = calcScanSkuId(skuid);
        JSONObject map = mSeedWaveModel.SkuMaps;
        if (map != null && map.containsKey(skuid)) {
            return StringUtil.getString(map, skuid, "");
        }

        return skuid;
    }

    public InoutModel findSeedIo(String skuid) {
        if (null != mSeedWaveModel && null != mSeedWaveModel.Inouts) {
            List<InoutModel> ioList = mSeedWaveModel.Inouts;
            if (ioList != null) {
                for (InoutModel io : ioList) {
                    // First unfinished "waitconfirm" order with quantity left for the sku; the
                    // item check also sets that order's seeding_item.
                    if (!io.finished && io.status.equalsIgnoreCase("waitconfirm")
                            && findSeedIoItem(io, skuid, false) != null)
                        return io;
                }
            }
        }
        return null;
    }

    public InoutModel findCanSeedIo(String skuid) {
        if (null != mSeedWaveModel && null != mSeedWaveModel.Inouts) {
            List<InoutModel> ioList = mSeedWaveModel.Inouts;
            if (ioList != null) {
                for (InoutModel io : ioList) {
                    // Also skips orders whose serial list already has as many entries as qty, e.g.
                    // qty 3 with 3 serials.
                    if (io.skusns.size() == io.qty) {
                        continue;
                    }
                    if (!io.finished && io.status.equalsIgnoreCase("waitconfirm")
                            && findSeedIoItem(io, skuid, false) != null)
                        return io;
                }
            }
        }

        return null;
    }

    // 查找订单中的商品明细
    public InoutItemModel findSeedIoItem(InoutModel io, String skuid, boolean checkSeeded) {
        // Case-insensitive match on sku_id. With checkSeeded true it returns the first match and
        // leaves seeding_item alone. With false it returns only an item with quantity left and
        // makes it the order's seeding_item.
        for (InoutItemModel SkuId : io.items) {
            if (SkuId.sku_id.equalsIgnoreCase(skuid)) {
                if (checkSeeded)
                    return SkuId;
                if (SkuId.qty > SkuId.seed_qty) {
                    io.seeding_item = SkuId;
                    return SkuId;
                }
            }
        }
        return null;
    }

    protected void showSeededIO(String skuid) {
        if (mSeedWaveModel == null) return;
        int count = 0;
        List<InoutModel> ioList = mSeedWaveModel.Inouts;
        if (ioList != null) {
            for (InoutModel io : ioList) {

                // Counts orders that contain the sku at all, seeded or not.
                if (findSeedIoItem(io, skuid, true) != null) {
                    count++;
                }
            }
        }
        if (count == 0) // 没有任何订单需要该商品
        {
            setErrorInfo("没有任何订单需要该商品");
        } else {
            DialogJst.sendConfrimMessage(mBaseActivity, "本商品所有订单已播种，是否要查看已播种情况?", new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    lookSkuSeeded();
                }
            });
        }
        // The scan field is cleared in both cases, ready for the next scan.
        setFocusAndSetText(skuEdit, "");
    }

    //显示所有已播种商品
    protected void lookSkuSeeded() {
        if (null == mSeedWaveModel) {
            showToast("必须先输入批次并扫描商品才能操作");
            return;
        }

        JSONArray autoSeedLis = getSkuSeeded();
        Intent i = new Intent();
        Bundle b = new Bundle();
        // The wave id, the wave JSON and a per-order list for the current sku go to the
        // seeded-list screen, which is started for a result with request code 100.
        b.putString("waveId", mWaveId);
        if (null != mSeedWaveModel) {
            String waveModelJson = getWaveDetail(mSeedWaveModel);
            b.putString("waveObject", waveModelJson);
        }
        b.putString("title", "批次种类");
        b.putString("menuJson", autoSeedLis.toJSONString());
        i.setClass(this, ErpLookSkuSeededLastActivity.class);
        i.putExtras(b);
        startActivityForResult(i, 100);
        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }

    //批次明细转为JSON
    protected String getWaveDetail(SeedWaveModel mSeedWaveModel) {

        JSONObject waveJson = new JSONObject();
        // Only these fields are sent. wave_bin, SkusnStatus, Seeds, serial lists and the per-order
        // counts and flags are left out, and every order needs a non-null items list.
        waveJson.put("wave_id", mSeedWaveModel.wave_id);
        waveJson.put("SkuMaps", mSeedWaveModel.SkuMaps);
        waveJson.put("seed_begin", mSeedWaveModel.seed_begin);

        JSONArray Inoutlist = new JSONArray();
        for (InoutModel Inouts : mSeedWaveModel.Inouts) {
            JSONObject InoutsJson = new JSONObject();
            InoutsJson.put("bin_id", Inouts.bin_id);
            InoutsJson.put("idx", Inouts.idx);
            InoutsJson.put("status", Inouts.status);
            InoutsJson.put("io_id", Inouts.io_id);
            InoutsJson.put("lc_id", Inouts.lc_id);
            JSONArray itemsList = new JSONArray();
            for (InoutItemModel Inoutitems : Inouts.items) {
                JSONObject InoutItemsJson = new JSONObject();
                InoutItemsJson.put("ioi_id", Inoutitems.ioi_id);
                InoutItemsJson.put("properties_value", Inoutitems.properties_value);
                InoutItemsJson.put("sku_id", Inoutitems.sku_id);
                InoutItemsJson.put("seed_qty", Inoutitems.seed_qty);
                InoutItemsJson.put("qty", Inoutitems.qty);
                itemsList.add(InoutItemsJson);
            }
            InoutsJson.put("items", itemsList);
            Inoutlist.add(InoutsJson);
        }
        waveJson.put("Inouts", Inoutlist);

        return waveJson.toJSONString();
    }

    protected JSONArray getSkuSeeded() {

        JSONArray menuJson = new JSONArray();
        if (mSeedWaveModel == null) return menuJson;

        // Returns an empty list until the force-seed path has set mSkuId.
        if (StringUtil.isEmpty(mSkuId)) {
            return menuJson;
        }
        List<InoutModel> ioList = mSeedWaveModel.Inouts;

        if (ioList != null) {
            for (InoutModel io : ioList) {
                String binStr = calcSeedBin(calcSeedIndex(io));
                InoutItemModel SkuId = findSeedIoItem(io, mSkuId, true);

                JSONObject obj = new JSONObject();
                // One entry per order, labelled idx + 1 with its bin. Orders holding the sku also
                // get its seeded quantity and a gold highlight.
                obj.put("index", String.valueOf(io.idx + 1));
                obj.put("text", binStr);
                if (SkuId != null) {
                    obj.put("text2", SkuId.seed_qty);
                    obj.put("bgcolor", "#FFD700");
                }
                menuJson.add(obj);
            }
        }
        return menuJson;
    }

    // 查看未播种商品
    protected void lookSkuNoSeed() {

        JSONArray menuJson = new JSONArray();

        if (null != mSeedWaveModel && null != mSeedWaveModel.Inouts) {
            List<InoutModel> ioList = mSeedWaveModel.Inouts;
            if (ioList != null) {
                for (InoutModel io : ioList) {
                    // Only orders still in "waitconfirm" are listed, and only items with quantity
                    // left, e.g. "A*2,B*1".
                    if (io.status.equalsIgnoreCase("waitconfirm")) {
                        String binStr = calcSeedBin(calcSeedIndex(io));
                        String cnt = "";
                        JSONArray noSeededItemList = new JSONArray();

                        for (InoutItemModel SkuId : io.items) {
                            int noQty = SkuId.qty - SkuId.seed_qty;
                            if (noQty > 0) {
                                cnt += SkuId.sku_id + "*" + String.valueOf(noQty) + ",";

                                JSONObject noSeededItemObj = new JSONObject();
                                noSeededItemObj.put("sku_id", SkuId.sku_id);
                                noSeededItemObj.put("qty", noQty);
                                noSeededItemList.add(noSeededItemObj);
                            }
                        }
                        JSONObject obj = new JSONObject();
                        if (!StringUtil.isEmpty(cnt)) {
                            // Drops the trailing comma. Orders with nothing left to seed produce
                            // no entry.
                            cnt = cnt.substring(0, cnt.length() - 1);
                            obj.put("text", binStr);
                            obj.put("text2", cnt);
                            obj.put("items", noSeededItemList);
                            menuJson.add(obj);
                        }
                    }
                }
            }
            // The screen opens only when a wave with an order list is loaded; otherwise the button
            // does nothing.
            Intent i = new Intent();
            Bundle b = new Bundle();
            b.putString("title", "批次种类");
            b.putString("menuJson", menuJson.toJSONString());
            i.setClass(this, ErpLookSkuNoSeededActivity.class);
            i.putExtras(b);
            startActivityForResult(i, 100);
            overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
        }
    }

    protected void print() {
        List<String> PrintList = new ArrayList<>();
        String lc_id = "";
        if (null != mSeedWaveModel && null != mSeedWaveModel.Inouts) {
            List<InoutModel> ioList = mSeedWaveModel.Inouts;
            if (ioList != null) {
                for (InoutModel Inouts : ioList) {
                    // Collects the ids of finished orders for express printing.
                    if (Inouts.finished) {
                        PrintList.add(String.valueOf(Inouts.io_id));
                        if (!StringUtil.isEmpty(lc_id)) {
                            lc_id = Inouts.lc_id;
                        }
                    }
                }
            }
        }

        // If no order is finished, nothing is printed and an error is shown instead.
        if (PrintList.size() > 0) {
            printExpress(PrintList);
        } else {
            setErrorInfo("没有要打印的订单");
        }
    }

    /**
     * Same sequence as the finish-and-print button: print, then offer only the reprint button.
     */
    protected void printSeed() {
        print();
        endPrintBtn.setVisibility(View.GONE);
        finishPrintBtn.setVisibility(View.GONE);
        addPrintBtn.setVisibility(View.VISIBLE);
    }

    //设置结束播种
    protected void setFinishSeed() {
        // The wave id is sent as text. Only a successful reply changes the screen; a failure shows
        // the server's message.
        SeedApiManager.finishSeed(ErpSeed2Activity.this, String.valueOf(mSeedWaveModel.wave_id), new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String msg) {
                finishSeedCallBack();
            }

            @Override
            public void onFailure(int mErrorNo, String errorMsg) {
                setErrorInfo(errorMsg);
            }
        });
    }

    private void finishSeedCallBack() {
        playEnd();
        endSkuSNBtn.setVisibility(View.GONE);
        endPrintBtn.setVisibility(View.GONE);
        addPrintBtn.setVisibility(View.GONE);
        // In serial mode there is no print button after finishing, only the button to go to
        // checking.
        if (!_SkuSnActivated) { //如果不是高级码，完成播种，显示打印按钮，否则只显示去验货
            finishPrintBtn.setVisibility(View.VISIBLE);
            finishPrintBtn.requestFocus();
        }
        gotoCheckBtn.setVisibility(View.VISIBLE);
        // Focus is released from both inputs, so further scans do not land in the seeding fields.
        setFocus(skuEdit, false);
        setFocus(qtyEdit, false);
        skuEdit.setText("--播种完成--");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String res) {
        // Every String event is delivered here on the main thread, but only "finished" has an
        // effect.
        if (res.equals("finished")) {
            finishSeedCallBack();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the shared sound player and stops event delivery to this instance.
        WaveSound.getInstance().destroy();
        EventBus.getDefault().unregister(this);
    }
}
