/*
 * Runs the seeding screen, where goods picked for a wave are sorted into the bins of its orders.
 * The wave arrives as JSON from the seedwave endpoints. parseSeedWave turns it into seedWaveModel,
 * and renderSeed and renderSeedIO work out each order's totals and finished flag, which decide
 * which buttons show. A scan goes from the SKU box's Enter handler into skuIdEditKeyPress, which
 * resolves unique codes and SkuMaps aliases. It then hands off to findSeedIOBySkuId, which seeds
 * one order at a time through seedItem, or to findSeedBySkuId, which opens a grid screen whose
 * result comes back through onActivityResult and is posted as one BatchSeed call. Scans, lookups
 * and seeding share fields such as _SeedIo, _SkuSn, _SkuId and the parallel order lists, so they
 * must run in that order; optionally each bin is also pushed over a shared static TCP connection.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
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
import com.tortarel.JustErp.app.wms.ErpNewLookSkuNoSeededActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.pick.activity.FinishSowConfirmActivity;
import com.tortarel.JustErp.app.wms.erp.pick.manager.SeedApiManager;
import com.tortarel.JustErp.app.wms.erp.pick.manager.SeedUtil;
import com.tortarel.JustErp.app.wms.model.ErpTcpSendModel;
import com.tortarel.JustErp.app.wms.socket.SocksThread;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.model.erp.InoutItemModel;
import com.tortarel.JustErp.lib.logic.model.erp.InoutModel;
import com.tortarel.JustErp.lib.logic.model.erp.SeedModel;
import com.tortarel.JustErp.lib.logic.model.erp.SeedWaveModel;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.logic.util.WaveSound;
import com.tortarel.JustErp.lib.utils.MyLog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.lidroid.xutils.util.LogUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 播种界面
 */
public class ErpSeedActivity extends ErpBaseActivity {

    private TextView skuBinTxt, skuIdTxt, skuPropertiesValueTxt,unSeedQtyTxt;
    private EditText waveIdEdit, qtyEdit,skuEdit,mSeedBeechIdEdit;
    private ImageView clearNoBtn;
    private View waveIdLayout,mBeechIdLayout;
    private RelativeLayout mLayoutQty;
    private RelativeLayout printCodeLayout;
    private TextView hintTxt;
    private EditText printCodeEdit;
    private Button lookSeededBtn, lookUnSeededBtn, finishPrintBtn, endSkuSNBtn,
            endPrintBtn, addPrintBtn, gotoCheckBtn,openMatchOrderBtn;

    private String mWaveId = "";// 播种批次号
    private InoutModel _SeedIo = null;// 正在播的订单
    private String _SkuSn = "";// 播种的商品编码
    private String _SkuId = "";// 播种的商品Id
    private SeedWaveModel seedWaveModel;// 拣货的批次详情
    /**
     * ioiidList, ioList, qtyList and seedList are filled together by findSeedBySkuId with one
     * entry per open order that still needs the scanned SKU, in Inouts order. Index i in each list
     * refers to the same order, and BuildSkuSnList and seedItemLookPick depend on that alignment.
     */
    private ArrayList<String> ioiidList = new ArrayList<String>();// 播种明细
    private ArrayList<String> ioList = new ArrayList<String>(); // 正在看播种
    private ArrayList<Integer> qtyList = new ArrayList<Integer>();// 只是刷新数据QtyList
    /**
     * Replaced in onActivityResult (request 106) by the per-order amounts chosen on the grid.
     * seedItemLookPick reads it by the same index as ioList, so it must have at least as many
     * entries as ioList.
     */
    private ArrayList<Integer> qtyRawList = new ArrayList<Integer>();// 保存的QtyList
    private ArrayList<Integer> seedList = new ArrayList<Integer>();// 播种流水号
    private boolean _ShowSeededIO = true;
    /**
     * When true, a seed that completes the whole wave calls setFinishSeed at once, without the
     * operator pressing an end button. Nothing in this class sets it to false.
     */
    private boolean _AutoFinish = true;
    private boolean isFromSeed = false;
    /**
     * Decides whether the multi-code chooser opens when OneToMoreSkuPick is on. It is reset to
     * false before a chosen code is seeded, so each new scan of an ambiguous code opens the
     * chooser again.
     */
    private boolean isChooseSkuCode = false;
    private JSONArray seedGridList;
    /**
     * Rebuilt by showSeedBin and finishSeedCallBack each time JSON-style TCP output is enabled,
     * then passed to sendObjectMsg.
     */
    private ErpTcpSendModel erpTcpSendModel;
    // 最后获得焦点的输入框（打印码输入框除外）
    private View lastFocusView = null;

    /**
     * Remembers the last input that had focus, other than the print-code box, so focus can go back
     * there after a printer code is entered. Returning true consumes the touch, so the edit's own
     * touch handling never runs. A touched edit is focused only if it already holds focus, or if
     * it was the last one focused while focus sits in the print-code box; the print-code box
     * itself is focused on any touch.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            View currentFocus = getCurrentFocus();
            // The print-code box is excluded so that lastFocusView always points at a data-entry
            // field to return to.
            if (currentFocus != null && currentFocus != printCodeEdit) {
                lastFocusView = currentFocus;
            }
            if (v == printCodeEdit) {
                setFocus(printCodeEdit);
            } else if (lastFocusView != null && lastFocusView == v) {
                setFocus((EditText) v);
            }
            return true;
        }
    };

    /**
     * Attached to the two end buttons only when the AUTO_PICK_SKIP setting is "true", so a long
     * press rather than a tap is needed. Both buttons ask for confirmation and then call
     * finishSeed; returning true stops the long press from also firing a click.
     */
    View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (v == endPrintBtn) {
                DialogJst.sendConfrimMessage(mBaseActivity, "确定结束播种？", new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        finishSeed();
                    }
                });
                return true;
            }
            if (v == endSkuSNBtn) {
                DialogJst.sendConfrimMessage(mBaseActivity, "确定结束播种？", new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        finishSeed();
                    }
                });
                return true;
            }
            return false;
        }
    };

    /**
     * One click handler for every button on the screen, dispatched by comparing the clicked view
     * with each field in turn; the first matching branch wins.
     */
    View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == lookSeededBtn) {
                lookSkuSeeded();
            } else if (v == finishPrintBtn) {
                // Prints the waybills for the finished orders and then swaps to the reprint
                // button, so any further print of the same wave has to pass through its
                // confirmation dialog.
                print();
                endPrintBtn.setVisibility(View.GONE);
                finishPrintBtn.setVisibility(View.GONE);
                addPrintBtn.setVisibility(View.VISIBLE);
            } else if (v == addPrintBtn) {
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
            } else if (v == lookUnSeededBtn) {
                lookSkuNoSeed();
            } else if (v == finishPrintBtn) {
                printSeed();
            } else if (v == gotoCheckBtn) {
                gotoCheck();
            } else if (v == openMatchOrderBtn) {
                // The free-match on/off state lives on the button's selected flag. Turning it on
                // empties the quantity box so the operator types one; turning it off puts back 1.
                // Either way the loaded wave is dropped and the wave box cleared, so the next scan
                // has to load a wave again.
                boolean selected = !openMatchOrderBtn.isSelected();
                openMatchOrderBtn.setSelected(selected);
                openMatchOrderBtn.setText(selected ? "关闭自由匹配订单" : "开启自由匹配订单");
                waveIdLayout.setVisibility(selected ? View.VISIBLE : View.GONE);
                qtyEdit.setText(selected ? "" : "1");
                showWaveHintTxt();
                if (selected) {
                    setFocus(waveIdEdit);
                } else {
                    setFocus(skuEdit);
                }
                seedWaveModel = null;
                waveIdEdit.setText("");
            }
        }
    };

    /**
     * initTcp must run before initComponse, because initComponse reads isSendTcp to decide whether
     * the grid-id row is shown. initValue runs after the views exist, since it sets their text and
     * focus and may start loading a wave.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_seed);
        initTcp();
        initComponse();
        initValue();
        // 注册广播
        registerPrintBroadcast();
        // 注册EventBus
        EventBus.getDefault().register(this);
    }

    //是否发送TCP
    private boolean isSendTcp = false;
    //ip and port
    private String ip;
    /**
     * ip and port are parsed from the "host:port" setting by initTcp, and ServerStopAndReconnect
     * uses them again on every reconnect.
     */
    private int port;
    /**
     * Static, so a single socket thread is shared across instances of this screen. A new instance
     * stops the old thread before starting its own, and onResume points the thread's callbacks
     * back at the current handler.
     */
    private static SocksThread socksThread = null;


    /**
     * Sets up the TCP output only when the PDA_SEND_TCP setting is on and _WmsSeedSendIpAndPort is
     * set. The value must split on ':' into exactly two parts, with an address that passes
     * StringUtil.ipVerify and a numeric port. Any failed check returns before the running thread
     * is touched, leaving socksThread as it was.
     */
    private void initTcp(){
        isSendTcp = mSp.getJustSettingBoolean("PDA_SEND_TCP", false);
        if(TextUtils.isEmpty(_WmsSeedSendIpAndPort) || !isSendTcp)return;
        String [] arr = _WmsSeedSendIpAndPort.split(":");
        if(arr == null || arr.length != 2)return;
        ip  = arr[0];
        if(!StringUtil.ipVerify(ip)) {
            LogUtils.e("ip不合法");
            return;
        }
        try {
            port = Integer.valueOf(arr[1]);
        }catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }
        // Stops any thread left over from an earlier instance, so only one connection is open at a
        // time.
        if (socksThread != null) {
            socksThread.StopNow();
            socksThread = null;
        }
        try {
            socksThread = new SocksThread(
                    handler,
                    InetAddress.getByName(ip).getHostAddress(), port);
            socksThread.start();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
    }


    /**
     * Looks up every view and wires its listeners. Which listener set the end buttons get, and
     * whether the grid-id row appears, both depend on settings read earlier, so this must run
     * after initTcp.
     */
    private void initComponse() {
        waveIdLayout = findViewById(R.id.wave_id_layout);
        skuIdTxt = (TextView) findViewById(R.id.seed_sku_id_text);
        skuPropertiesValueTxt = (TextView) findViewById(R.id.seed_sku_propties_value_text);
        skuBinTxt = (TextView) findViewById(R.id.seed_sku_bin_txt);
        unSeedQtyTxt = (TextView) findViewById(R.id.seed_sku_unseed_qty_txt);
        mLayoutQty = (RelativeLayout) findViewById(R.id.layout_qty);
        // 批次
        waveIdEdit = (EditText) findViewById(R.id.seed_wave_id_edit);
        // 查看已播种按钮
        lookSeededBtn = (Button) findViewById(R.id.look_seeded_btn);
        // 查看未播种按钮
        lookUnSeededBtn = (Button) findViewById(R.id.look_unseeded_btn);
        // sku编码
        skuEdit = (EditText) findViewById(R.id.seed_sku_edit);
        // 商品数量
        qtyEdit = (EditText) findViewById(R.id.seed_sku_qty_edit);
        // 打印获取框
        printCodeEdit = (EditText) findViewById(R.id.wave_printcode_edit);
        // 是否开启自由匹配订单
        openMatchOrderBtn = (Button) findViewById(R.id.match_order_btn);
        // 自由匹配订单 提示
        hintTxt = (TextView) findViewById(R.id.tv_hint);
        // 格子 id
        mBeechIdLayout = findViewById(R.id.beech_id_layout);
        // 格子id 获取焦点
        mSeedBeechIdEdit = (EditText) findViewById(R.id.seed_beech_id_edit);
        // 结束播种批次
        endSkuSNBtn = (Button) findViewById(R.id.seed_end_skusn_btn);
        // 结束播种
        endPrintBtn = (Button) findViewById(R.id.seed_end_print_btn);
        // 结束播种并打印
        finishPrintBtn = (Button) findViewById(R.id.seed_finish_print_btn);
        // 补打印
        addPrintBtn = (Button) findViewById(R.id.seed_add_print_btn);
        // 去分拣并验货
        gotoCheckBtn = (Button) findViewById(R.id.seed_goto_check_btn);
        // 打印框布局
        printCodeLayout = (RelativeLayout) findViewById(R.id.wave_printcode_layout);
        // 对按键进行点击监听
        openMatchOrderBtn.setOnClickListener(btnClick);
        // 清码
        clearNoBtn = (ImageView) findViewById(R.id.clear_no_btn);
        // 查看未捡已捡
        lookSeededBtn.setOnClickListener(btnClick);
        lookUnSeededBtn.setOnClickListener(btnClick);

        finishPrintBtn.setOnClickListener(btnClick);
        addPrintBtn.setOnClickListener(btnClick);
        gotoCheckBtn.setOnClickListener(btnClick);
        // 如果开启自动拣货则需要进行长按事件监听 否则为点击事件
        if (mSp.getJustSetting("AUTO_PICK_SKIP").equalsIgnoreCase("true")) {
            endSkuSNBtn.setOnLongClickListener(longClickListener);
            endPrintBtn.setOnLongClickListener(longClickListener);
        } else {
            endSkuSNBtn.setOnClickListener(btnClick);
            endPrintBtn.setOnClickListener(btnClick);
        }
        // 添加批次号 文本框改变监听
        addEditChangTextListener(waveIdEdit);
        // 如果发送TCP则
        if(!TextUtils.isEmpty(_WmsSeedSendIpAndPort) && isSendTcp){
            // 将播种号的布局设为可见
            mBeechIdLayout.setVisibility(View.VISIBLE);
            //给播种号编辑框添加 文本内容改变监听
            addEditChangTextListener(mSeedBeechIdEdit);
        }
        // 添加商品条码 文本框改变监听
        addEditChangTextListener(skuEdit);
        // 添加商品数量 文本框改变监听
        addEditChangNumTextListener(qtyEdit);
        // numEnter runs when the quantity keypad reports a finished entry.
        setNumEditView(qtyEdit, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                numEnter();
            }
        });
        // 针对批次号输入框 做回车事件监听 isKeyEnter()判断是否为回车
        waveIdEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isKeyEnter(actionId, event)) {
                    // In free-match mode, entering "-1" skips wave loading and moves straight to
                    // the grid-id box or the SKU box. Any other input goes through the normal wave
                    // parsing in waveIdEditKeyPress.
                    if (openMatchOrderBtn.isSelected() &&  waveIdEdit.getText().toString().equals("-1")) {//开启自由匹配订单
                        if(!TextUtils.isEmpty(_WmsSeedSendIpAndPort) && isSendTcp){

                            setFocus(mSeedBeechIdEdit);
                        }else{
                            setFocus(skuEdit);
                        }
                    } else {
                        waveIdEditKeyPress();
                    }
                }
                // Returns true even when the action is not Enter, so the keyboard's default action
                // (such as moving focus) never runs for this box.
                return true;
            }
        });

        waveIdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-evaluates the free-match hint after each edit, because the hint depends on
                // the wave box being empty.
                showWaveHintTxt();
            }
        });

        skuEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isKeyEnter(actionId, event)) {
                    // A scan starting with "w---" or "W---" is a wave code scanned into the SKU
                    // box. The prefix is removed and the rest is loaded as a wave id, so
                    // "w---1234" calls loadWave("1234").
                    final String skuString = Utility.formatSkuEx(skuEdit);
                    if (skuString.length() > 0) {
                        if (skuString.contains("w---") || skuString.contains("W---")) {
                            loadWave(skuString.replace("w---", "").replace("W---", ""));
                        } else {
                            // With OneToMoreSkuPick on, the code is first looked up on the server.
                            // If it maps to more than one SKU code item, ErpSkuListActivity opens
                            // with request 105, and onActivityResult then seeds the SKU the
                            // operator picks.
                            if(_WMSSetting.OneToMoreSkuPick){
                                CommonRequest.getSkuInfo(skuString, ErpSeedActivity.this, new Handler(){

                                    @Override
                                    public void handleMessage(Message msg) {
                                        AjaxInfo info = (AjaxInfo)msg.obj;
                                        // A missing or failed reply clears the box, so the next
                                        // scan starts from an empty field.
                                        if (info == null) {
                                            ErpSeedActivity.this.skuEdit.setText("");
                                            return;
                                        }
                                        if (!info.IsSuccess) {
                                            ErpSeedActivity.this.skuEdit.setText("");
                                            DialogJst.showError(mBaseActivity, info.ErrorMsg, 3);
                                            return;
                                        }
                                        try {
                                            SkuInfo sku = (SkuInfo) info.Obj;
                                            if(sku.skuCodeItems != null
                                                    && sku.skuCodeItems.size() > 1
                                                    && !isChooseSkuCode) {
                                                Intent intent = new Intent();
                                                Bundle extras = new Bundle();
                                                extras.putString("skuCodeItems", sku.skuCodeItems.toJSONString());
                                                intent.putExtras(extras);
                                                intent.setClass(ErpSeedActivity.this, ErpSkuListActivity.class);
                                                startActivityForResult(intent, 105);
                                                setFocusAndSetText(skuEdit, "");
                                            }else {
                                                isChooseSkuCode = false;
                                                skuIdEditKeyPress(skuString);
                                            }

                                        }catch (Exception e) {
                                            DialogJst.showError(mBaseActivity, e, 4);
                                        }

                                    }
                                });

                            }else {
                                skuIdEditKeyPress(skuString);
                            }

                        }
                    }
                }
                return true;
            }
        });

        printCodeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if (isKeyEnter(actionId, event)) {
                    // The printer-code kinds are checked in this order: check printer, printer,
                    // wave printer, check key; the first match wins. Afterwards focus goes back to
                    // the input recorded by touchListener, if there is one.
                    final String printerCode = StringUtil.formatInput(printCodeEdit.getText().toString());
                    if (isCheckPrinterKey(printerCode)) {
                        SetCheckPrinter(printerCode);
                    } else if (isPrinterKey(printerCode)) {
                        SetPrinter(printerCode);
                    } else if (isWavePrinterKey(printerCode)) {
                         setWavePrinter(printerCode);
                        // Only this branch clears the box here; SetCheckPrinter clears it in its
                        // own callback after the server replies.
                        printCodeEdit.setText("");
                    } else if (IsCheckKey(printerCode)) {
                        setCheck(printerCode);
                    } else {
                        DialogJst.showError(mBaseActivity, "打印码错误", 1);
                    }
                    if (lastFocusView != null) {
                        setFocus((EditText) lastFocusView);
                    }
                }
                return true;
            }
        });
        mSeedBeechIdEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(isKeyEnter(actionId,event)) {
                    // The trimmed grid id is stored on Enter. An empty value leaves focus in this
                    // box, so the SKU box cannot be reached by Enter until a grid id is given.
                    beechCode = mSeedBeechIdEdit.getText().toString().trim();
                    if(!TextUtils.isEmpty(beechCode)) {
                        setFocus(skuEdit);
                    }
                }
                return true;
            }
        });

        // All five inputs share touchListener, so the focus record covers every data-entry field.
        waveIdEdit.setOnTouchListener(touchListener);
        mSeedBeechIdEdit.setOnTouchListener(touchListener);
        skuEdit.setOnTouchListener(touchListener);
        qtyEdit.setOnTouchListener(touchListener);
        printCodeEdit.setOnTouchListener(touchListener);
    }

    /**
     * Set when Enter is pressed in the grid-id box. showSeedBin puts it in front of the bin label
     * in every TCP message, so a change takes effect from the next bin shown.
     */
    private String beechCode;
    /**
     * Posts the scanned printer code together with the current wave id. The reply content is not
     * examined: any reply shows the wait notice. An exception thrown while posting shows the error
     * and resets the SKU box.
     */
    public void setWavePrinter(String printerCode) {
        List<Object> args = new ArrayList<Object>();
        args.add(printerCode);
        args.add(mWaveId);

        try {
            postString("/app/wms/wave/pickwave.aspx", "SetWavePrinter", args,
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            DialogJst.showError(mBaseActivity, "请等待打印", 1);
                        }
                    });
        } catch (Exception e) {
            DialogJst.showError(mBaseActivity, e, 4);
            setFocusAndSetText(skuEdit, "");
        }
    }
    // 设置打印机
    public void SetPrinter(String printerCode) {
        // Same request shape as setWavePrinter, a printer code followed by the wave id, but it
        // calls the SetPrinter method; the reply is not examined.
        List<Object> args = new ArrayList<Object>();
        args.add(printerCode);
        args.add(mWaveId);

        try {
            postString("/app/wms/wave/pickwave.aspx", "SetPrinter", args,
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            DialogJst.showError(mBaseActivity, "请等待打印", 1);
                        }
                    });
        } catch (Exception e) {
            DialogJst.showError(mBaseActivity, e, 4);
            setFocusAndSetText(skuEdit, "");
        }
    }
    // 设置复查打印机
    public void SetCheckPrinter(String printerCode) {
        // Binds a check printer to the current wave. When any reply arrives, the print-code box is
        // cleared and focused, ready for the next code.
        List<Object> args = new ArrayList<Object>();
        args.add(printerCode);
        args.add(mWaveId);

        try {
            postString("/app/wms/wave/pickwave.aspx", "SetCheckPrinter", args,
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            setFocusAndSetText(printCodeEdit, "");
                            DialogJst.showError(mBaseActivity, "请等待系统将自动验货并打印", 1);
                        }
                    });
        } catch (Exception e) {
            DialogJst.showError(mBaseActivity, e, 4);
            setFocusAndSetText(skuEdit, "");
        }
    }
    // 设置检查
    public void setCheck(String printerCode) {
        // Only the wave id is sent to CheckoutSeed; the scanned key selects this branch but is not
        // part of the request.
        List<Object> args = new ArrayList<Object>();
        args.add(mWaveId);

        try {
            postString("/app/wms/wave/seedwave.aspx", "CheckoutSeed", args,
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            DialogJst.showError(mBaseActivity, "执行成功", 1);
                        }
                    });
        } catch (Exception e) {
            DialogJst.showError(mBaseActivity, e, 4);
            setFocusAndSetText(skuEdit, "");
        }
    }

    /**
     * Requires more than four characters, so the bare prefix "c---" on its own is rejected; either
     * letter case of the prefix is accepted.
     */
    public boolean IsCarryCode(String code) {
        return code != null && code.length() > 4 && (code.startsWith("c---") || code.startsWith("C---"));
    }

    /**
     * Matches the two spellings of the check prefix in upper or lower case; an empty key is
     * rejected first.
     */
    public boolean IsCheckKey(String key) {
        return !StringUtil.isEmpty(key) && (key.startsWith("__CHECK__") || key.startsWith("__check__"));
    }

    /**
     * The hint is visible only in free-match mode while the wave box is empty. Visibility is
     * changed only when it differs, to avoid needless layout passes.
     */
    private void showWaveHintTxt() {
        if (openMatchOrderBtn.isSelected() && StringUtil.isEmpty(waveIdEdit.getText().toString())) {
            if (hintTxt.getVisibility() != View.VISIBLE) {
                hintTxt.setVisibility(View.VISIBLE);
            }
        } else {
            if (hintTxt.getVisibility() != View.GONE) {
                hintTxt.setVisibility(View.GONE);
            }
        }
    }

    /**
     * StringUtil.isQty checks the trimmed text before it is converted. An invalid entry reports
     * the error and returns focus to the SKU box rather than the quantity box, so the operator
     * scans again.
     */
    private void numEnter() {
        String skuQtyEdit = StringUtil.formatInput(qtyEdit.getText().toString());
        if (StringUtil.isQty(skuQtyEdit)) {
            seedItem(StringUtil.toInt(skuQtyEdit));
        } else {
            setErrorInfo(R.string.err_number);
            setFocus(skuEdit);
        }
    }

    /**
     * Read from the SEED_LOOK_PICK setting. When true, scans go to the grid path in
     * findSeedBySkuId and the quantity row is hidden.
     */
    private boolean isSeedLookPick = false;

    /**
     * Also called again from onActivityResult (result 102) and after a rejected BatchSeed. Each
     * call re-applies the mode defaults and, if mWaveId is set and unique-code mode is off,
     * reloads that wave.
     */
    private void initValue() {
        setTitle("播种(" + mSp.getUserName() + ")");
        isSeedLookPick = mSp.getJustSettingBoolean("SEED_LOOK_PICK", false);
        // 对传送的数据进行解包
        Bundle extras = getIntent().getExtras();
        // Without extras the screen closes. The return keeps the rest of the setup from running on
        // an activity that is finishing.
        if (extras == null) {
            ToastUtil.getInstance().showToast("批次信息为空");
            finish();
            return;
        }
        // 如果intent传递过来的包数据中含有Key为"waveId"的字符串，则将mWaveId赋值为waveId
        if (extras.containsKey("waveId")) {
            mWaveId = extras.getString("waveId");
        }
        // 是否根据订单编码拣货/Sku唯一码拣货是否允许批次内播种/是否允许M:N播种
        if (_OrderCode || _SkuSnActivated || !_SeedQty) {// 是否允许播种时指定播种数量
            // 允许播种数量为1//不允许播种时指定播种数量
            qtyEdit.setText("1");
        }
        // 显示按钮
        if (_SkuSnActivated) {
            endSkuSNBtn.setVisibility(View.VISIBLE);
            endPrintBtn.setVisibility(View.GONE);
        } else {
            endSkuSNBtn.setVisibility(View.GONE);
            endPrintBtn.setVisibility(View.VISIBLE);
        }
        // 如果 _SkuSnActivated SKU唯一码为true
        if (_SkuSnActivated) {
            // In unique-code mode the wave row is hidden, because the wave is found from the first
            // scanned code through loadWaveBySkuSN.
            waveIdLayout.setVisibility(View.GONE);
            openMatchOrderBtn.setVisibility(View.VISIBLE);
            if(!TextUtils.isEmpty(_WmsSeedSendIpAndPort) && isSendTcp){
                setFocus(mSeedBeechIdEdit);
            }else{
                setFocus(skuEdit);
            }
        } else if (!mWaveId.isEmpty()) {
            waveIdEdit.setText(mWaveId);
            waveIdEditKeyPress();
        } else {
            // 将焦点获取
            setFocus(waveIdEdit);
        }
        // The quantity row is hidden when seeding through the grid, where quantities are chosen on
        // the grid screen.
        mLayoutQty.setVisibility(isSeedLookPick?View.GONE:View.VISIBLE);
    }

    private void gotoCheck() {
        // The extras bundle is empty, so the check screen starts with no wave context from here.
        Intent intent = new Intent();
        Bundle extras = new Bundle();
        intent.setClass(this, ErpCheckout2Activity.class);
        intent.putExtras(extras);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }

    /**
     * Accepts four forms of wave input. "__NEW_WAVE__" (allowed only in order-code mode) asks the
     * server to create a wave. A "c---" or "C---" carry code loads the wave on that carrier. A
     * pure integer loads that wave id. Anything else is reported as invalid. Each success runs
     * parseSeedWave and then renderSeed, in that order, so the totals are worked out on the new
     * data.
     */
    protected void waveIdEditKeyPress() {
        // 获取文本编辑框的批次信息
        String waveId = StringUtil.formatInput(waveIdEdit.getText().toString());
        if (StringUtil.isEmpty(waveId)) {
            return;
        }
        // 对批次信息进行输入信息判断
        if (waveId.equals("__NEW_WAVE__")) {
            if (!_OrderCode) {
                setErrorInfo("没有启用订单码，不能自动创建新批次");
                setFocus(waveIdEdit);
                return;
            }
            List<Object> args = new ArrayList<Object>();
            try {
                post("/app/wms/wave/seedwave.aspx", "NewWave", args,
                        new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                try {

                                    AjaxInfo info = (AjaxInfo) msg.obj;
                                    if (info.IsSuccess) {
                                        JSONObject obj = (JSONObject) info.Obj;
                                        parseSeedWave(obj);
                                        renderSeed();
                                    } else {
                                        DialogJst.showError(mBaseActivity, info.ErrorMsg, 0);
                                    }
                                } catch (Exception e) {
                                    setErrorInfo(e.getMessage());
                                }
                            }
                        });
            } catch (Exception e) {
                setErrorInfo(e.getMessage());
            }
        } else if (waveId.startsWith("c---") || waveId.startsWith("C---")) {
            List<Object> args = new ArrayList<Object>();
            // substring(4) drops the four-character prefix, so "C---88" sends "88".
            args.add(waveId.substring(4));
            try {
                post("/app/wms/wave/seedwave.aspx", "LoadSeedWaveByCarryCode", args,
                        new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                try {
                                    AjaxInfo info = (AjaxInfo) msg.obj;
                                    if (info.IsSuccess) {
                                        JSONObject obj = (JSONObject) info.Obj;
                                        parseSeedWave(obj);
                                        renderSeed();
                                    } else {
                                        // A failed carry-code lookup only returns focus to the
                                        // wave box; it shows no message of its own here.
                                        setFocus(waveIdEdit);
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
        } else if (StringUtil.isInteger(waveId)) {
            loadWave(waveId);
        } else {// 如果上述三种情况都不满足
            setErrorInfo("请输入正确的批次号");
        }
    }

    /**
     * Loads a wave by id through LoadWave. In unique-code mode the wave id is shown read-only and
     * the SKU box cleared before parsing, because this path is also reached from a "w---" scan in
     * the SKU box.
     */
    private void loadWave(final String waveId) {
        List<Object> args = new ArrayList<Object>();
        args.add(waveId);
        try {
            post("/app/wms/wave/seedwave.aspx", "LoadWave", args,
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            try {

                                AjaxInfo info = (AjaxInfo) msg.obj;
                                if (info.IsSuccess) {
                                    if (_SkuSnActivated) {
                                        skuEdit.setText("");
                                        showToast("获取批次成功");
                                        showWaveIdLayout(waveId);
                                    }

                                    JSONObject obj = (JSONObject) info.Obj;
                                    parseSeedWave(obj);
                                    renderSeed();

                                } else {
                                    setFocus(waveIdEdit);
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

    /**
     * The first time the layout is shown, the wave box is made non-clickable and non-focusable, so
     * the wave cannot be changed by typing. Later calls only update the text.
     */
    private void showWaveIdLayout(String waveId) {
        if (waveIdLayout.getVisibility() == View.GONE) {
            waveIdLayout.setVisibility(View.VISIBLE);
            waveIdEdit.setClickable(false);
            waveIdEdit.setFocusable(false);
        }
        waveIdEdit.setText(waveId);
    }


    /**
     * Reuses an existing seedWaveModel. SkuMaps and Pick2SkuSns are replaced only when the reply
     * contains them and otherwise keep their earlier values. Inouts is always replaced. mWaveId is
     * taken from the reply whenever it carries a wave_id. A null reply changes nothing.
     */
    private void parseSeedWave(JSONObject obj) {
        if (obj == null) {
            return;
        }
        if (seedWaveModel == null) {
            seedWaveModel = new SeedWaveModel();
        }
        // A missing wave_id becomes 0, which skuIdEditKeyPress treats as "no wave loaded".
        seedWaveModel.wave_id = StringUtil.getIntValue(obj, "wave_id", 0);
        if (obj.containsKey("wave_id")) {
            mWaveId = StringUtil.getString(obj, "wave_id", "");
        }
        // 如果SkuMaps JSONObject不为空
        if (!StringUtil.isEmpty(StringUtil.getString(obj, "SkuMaps", ""))) {
            seedWaveModel.SkuMaps = obj.getJSONObject("SkuMaps");
        }
        // 如果Pick2SkuSns数据存在
        if (!StringUtil.isEmpty(StringUtil.getString(obj, "Pick2SkuSns", ""))) {
            seedWaveModel.Pick2SkuSns = obj.getJSONArray("Pick2SkuSns");
        }
        seedWaveModel.seed_begin = StringUtil.getIntValue(obj, "seed_begin", 0);

        JSONArray arrInouts = null;
        // 如果Inouts数据存在
        if (!StringUtil.isEmpty(StringUtil.getString(obj, "Inouts", ""))) {
            arrInouts = obj.getJSONArray("Inouts");
        }
        // Each order starts with a fresh items list, and seeding_item is left unset until
        // findSeedIoItem picks one.
        List<InoutModel> inouts = new ArrayList<InoutModel>();
        if (arrInouts != null) {
            for (int i = 0, len = arrInouts.size(); i < len; i++) {
                JSONObject objInout = arrInouts.getJSONObject(i);
                InoutModel model = new InoutModel();
                model.bin_id = StringUtil.getIntValue(objInout, "bin_id", 0);
                model.idx = StringUtil.getIntValue(objInout, "idx", 0);
                model.status = StringUtil.getString(objInout, "status", "");
                model.items = new ArrayList<InoutItemModel>();
                model.io_id = StringUtil.getLongValue(objInout, "io_id", 0);
                model.lc_id = StringUtil.getString(objInout, "lc_id", "");

                inouts.add(model);

                // Each order in the reply must carry an items array, because its size is read
                // directly.
                JSONArray arrItems = objInout.getJSONArray("items");
                int itLen = arrItems.size();
                for (int j = 0; j < itLen; j++) {
                    JSONObject objItem = arrItems.getJSONObject(j);
                    InoutItemModel item = new InoutItemModel();
                    item.ioi_id = StringUtil.getLongValue(objItem, "ioi_id", 0);
                    item.properties_value = StringUtil.getString(objItem, "properties_value", "");
                    item.name = StringUtil.getString(objItem, "name", "");
                    item.sku_id = StringUtil.getString(objItem, "sku_id", "");
                    item.seed_qty = StringUtil.getIntValue(objItem, "seed_qty", 0);
                    item.qty = StringUtil.getIntValue(objItem, "qty", 0);
                    model.items.add(item);
                }
            }
        }
        // The earlier orders, including their locally advanced seed counts and finished flags, are
        // replaced. renderSeed has to run afterwards to work out qty, seeded_qty and finished for
        // the new list.
        seedWaveModel.Inouts = inouts;
    }

    /**
     * Writes the parsed wave id back into the wave box, then works out each order's totals.
     * checkWaveFinish(false) may show the completion dialog as a side effect. A finished wave
     * shows the reprint and check buttons; otherwise the end button for the current mode shows and
     * focus goes to the grid-id or SKU box.
     */
    private void renderSeed() {
        if (waveIdEdit != null && seedWaveModel != null) {
            waveIdEdit.setText(String.valueOf(seedWaveModel.wave_id));
        }
        if (seedWaveModel != null && seedWaveModel.Inouts != null) {
            for (InoutModel io : seedWaveModel.Inouts) {
                renderSeedIO(io);
            }
        }

        if (checkWaveFinish(false)) {
            endSkuSNBtn.setVisibility(View.GONE);
            endPrintBtn.setVisibility(View.GONE);

            finishPrintBtn.setVisibility(View.GONE);
            addPrintBtn.setVisibility(View.VISIBLE);

            gotoCheckBtn.setVisibility(View.VISIBLE);
        } else {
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


            if(!TextUtils.isEmpty(_WmsSeedSendIpAndPort) && isSendTcp){
                setFocus(mSeedBeechIdEdit);
            }else{
                setFocus(skuEdit);
            }
        }
    }

    private void renderSeedIO(InoutModel io) {
        // Order matters: qty and seeded_qty must be worked out before calcIOSeedFinished compares
        // them.
        io.qty = calcSeedIOQty(io);
        io.seeded_qty = calcSeededIOQty(io);
        calcIOSeedFinished(io);
    }

    /**
     * Adds up the item quantities, so items with qty 2 and 3 give 5. When items is null, as for
     * orders added through ScanOrderCode, the number of order codes is used instead.
     */
    protected int calcSeedIOQty(InoutModel io) {
        int qty = 0;

        if (io.items != null) {
            for (InoutItemModel iit : io.items) {
                qty += iit.qty;
            }
        } else {
            qty += io.order_codes.keySet().size();
        }

        return qty;
    }

    /**
     * Adds up the item seed_qty values. When items is null it counts the order codes whose mapped
     * value is non-null, one each.
     */
    protected int calcSeededIOQty(InoutModel io) {
        int qty = 0;

        if (io.items != null) {
            for (InoutItemModel iit : io.items) {
                qty += iit.seed_qty;
            }
        } else {
            for (String orderCode : io.order_codes.keySet()) {
                if (io.order_codes.get(orderCode) != null) {
                    qty += 1;
                }
            }
        }

        return qty;
    }

    /**
     * An order is finished once seeded_qty reaches qty; an order with qty 0 and seeded_qty 0
     * therefore counts as finished.
     */
    protected void calcIOSeedFinished(InoutModel io) {
        if (io.seeded_qty >= io.qty) {
            io.finished = true;
        } else {
            io.finished = false;
        }
    }

    /**
     * In order-code mode the wave is never reported complete. Otherwise the wave is complete when
     * every order whose status is "waitconfirm" (any letter case) is finished; orders in other
     * statuses are ignored. For example, with two finished "waitconfirm" orders and an unfinished
     * deleted one, it returns true. silent=true suppresses the completion UI.
     */
    protected boolean checkWaveFinish(boolean silent) {
        // 如果开启了orderCode则一定没有完成
        if (_OrderCode) {
            return false;
        }
        if (seedWaveModel == null || seedWaveModel.Inouts == null) {
            return false;
        }
        for (InoutModel io : seedWaveModel.Inouts) {
            if (!io.finished && io.status.equalsIgnoreCase("waitconfirm")) {
                return false;
            }
        }
        // 非静默模式时提示播种完成
        if (!silent) {
            showWaveFinish();
        }
        return true;
    }

    /**
     * Hides all three keyboards, puts a done marker in the SKU box and moves focus to the
     * print-code box, so the next scan is read as a printer code. The sound and the print prompt
     * appear only outside unique-code mode.
     */
    protected void showWaveFinish() {
        hideInputSoft(waveIdEdit);
        hideInputSoft(skuEdit);
        hideInputSoft(qtyEdit);

        skuEdit.setText("--播种完成--");
        setFocus(printCodeEdit);

        if (!_SkuSnActivated) {
            playPiciEnd();
            DialogJst.sendShowMessage(mBaseActivity, "播种完成，请点击 [打印]打印快递单", null);
        }

        if (keyView != null)
            keyView.hideKeyboard();
    }


    /**
     * The main scan handler. It runs the control codes first, then loads a wave from the code if
     * none is loaded, then turns unique codes into SKU ids, then handles order codes and duplicate
     * serials, then splits off any quantity in the scan, applies the SkuMaps alias, and finally
     * hands off to the single-order or grid path. Exceptions are logged and otherwise swallowed,
     * leaving the screen as it was.
     */
    protected void skuIdEditKeyPress(String skuId) {
        try {
            if (!checkSkuId(skuId)) {
                return;
            }
            if ("__PRINT__".equals(skuId)) {
                print();
                return;
            } else if ("__FINISH__".equals(skuId)) {
                finishSeed();
                return;
            } else if ("__GIVEUP__".equals(skuId)) {
                giveUpSeed();
                return;
            } else if ("__HANG__".equals(skuId)) {
                hangSeed();
                return;
            }

            // With no wave loaded, a unique code (or any code when GetSeriesNumberSku is on) is
            // used to find the wave. loadWaveBySkuSN calls this method again with the same code
            // once the wave has arrived.
            if (seedWaveModel == null && (isSkuSN(skuId, null) || (_WMSSetting.GetSeriesNumberSku))) {
                loadWaveBySkuSN(skuId);
                return;
            }
            // In unique-code mode a missing wave stops here. In batch mode the prompt appears but
            // the method does not return, so the remaining steps still run.
            if (seedWaveModel == null || seedWaveModel.wave_id == 0) {

                if (_SkuSnActivated) {
                    setFocus(skuEdit);
                    showToast("请输入唯一码确定批次");
                    return;
                } else {
                    setFocus(waveIdEdit);
                    showToast("请输入批次号确定批次");
                }

            }

            _ShowSeededIO = false;

            if (!StringUtil.isEmpty(skuId)) {
                _SkuSn = "";
                // Counts as false when WmsConfig has no config loaded.
                boolean IsPickMustScanSN = ((WmsConfig.getInstance().getConfig() != null) && (WmsConfig.getInstance().getConfig().PickMustScanSN));
                if (_SkuSnActivated && IsPickMustScanSN) {
                    String scanSkuId = findSeedSkuId(skuId);
                    // A scan that SkuMaps maps to itself, or to an id of the same length, is taken
                    // for a plain SKU code rather than a unique code. Without GetSeriesNumberSku
                    // such a scan is refused.
                    if (scanSkuId.equals(skuId) || scanSkuId.length() == skuId.length()) {
                        if (!_WMSSetting.GetSeriesNumberSku) {
                            DialogJst.showError(this, "扫描的条码必须为唯一码！(错误码：" + skuId + ")", 3);
                            skuEdit.setText("");
                            return;
                        }
                        String a = findSeedSkuIdSn(skuId);
                        // findSeedSkuIdSn returns its argument unchanged when the code is not in
                        // Pick2SkuSns, so equality means "not known locally" and the server is
                        // asked through getSn.
                        if (skuId.equals(a)) {
                            getSn(skuId);
                            return;
                        }
                        // _SkuSn keeps the scanned unique code for the SeedQty request, while
                        // skuId becomes the SKU that code belongs to.
                        _SkuSn = skuId;
                        skuId = a;

                    }

                } else if (_SkuSnActivated && _WMSSetting.GetSeriesNumberSku) {
                    String a = findSeedSkuIdSn(skuId);
                    if (skuId.equals(a)) {
                        getSn(skuId);
                        return;
                    } else {
                        _SkuSn = skuId;
                        skuId = a;
                    }
                }

                // Three cases. A plain code in order-code mode goes to ScanOrderCode. In
                // series-number mode the held serial is formatted and checked for duplicates. Any
                // other unique code is formatted and checked for duplicates itself.
                if (!isSkuSN(skuId, null) && !_WMSSetting.GetSeriesNumberSku) {
                    if (isOrderCode(skuId)) {
                        // Rejects a code that has already been seeded, showing the bin it went to.
                        if (checkSeeded(skuId)) {
                            setFocus(skuEdit);
                            return;
                        }
                        if (StringUtil.isEmpty(_SkuSn)) {
                            _SkuSn = skuId;
                        }
                        scanOrderCode(skuId);
                        return;
                    }
                } else if (_WMSSetting.GetSeriesNumberSku) {

                    if (!StringUtil.isEmpty(_SkuSn)) {
                        _SkuSn = CommonRequest.formatSkuSN(_SkuSn);
                        if (checkSeeded(_SkuSn)) {
                            setFocus(skuEdit);
                            return;
                        }
                    } else {
                        _SkuSn = skuId;
                    }
                } else {
                    skuId = CommonRequest.formatSkuSN(skuId);
                    if (checkSeeded(skuId)) {
                        setFocus(skuEdit);
                        return;
                    }
                    if (StringUtil.isEmpty(_SkuSn)) {
                        _SkuSn = skuId;
                    }
                }
                // skuScanInfoParse splits the scan into SkuId and Qty; a Qty above 0 means the
                // label carries its own quantity. Such scans are refused when quantity entry is
                // off.
                JSONObject scanInfo = CommonRequest.skuScanInfoParse(skuId);
                skuId = scanInfo.getString("SkuId");
                final int scanQty = scanInfo.getIntValue("Qty");

                if (scanQty > 0) {
                    if (_SeedQty) {
                        qtyEdit.setText("" + scanQty);
                        setFocus(qtyEdit, true);
                    } else {
                        showToast("您已开启播种逐一扫描开关");
                        return;
                    }
                }
                // SkuMaps may alias the scanned id to the id used in the wave. When no alias
                // applies and series mode is off, _SkuSn is cleared, so seedItem later builds a
                // synthetic serial with BuildSkuSn.
                String seedSkuId = findSeedSkuId(skuId);
                if (_WMSSetting.GetSeriesNumberSku) {
                    seedSkuId = findSeedSkuIdBySn(seedSkuId);
                } else if (seedSkuId.equals(skuId)) {
                    _SkuSn = "";
                }

                // Remembered so getSkuSeeded can show this SKU's seeded counts later.
                _SkuId = seedSkuId;

                if (isSeedLookPick) {
                    findSeedBySkuId(seedSkuId, scanQty);
                } else {
                    findSeedIOBySkuId(seedSkuId, scanQty);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            MyLog.e("e", e);
        }
    }


    // 播 种
    protected void findSeedIOBySkuId(String skuId, int scanQty) {
        // Takes the first open order that still needs the SKU; findSeedIo also sets that order's
        // seeding_item. If more than one unit remains in batch mode with quantity entry, it shows
        // the bin and waits for a quantity, or seeds scanQty at once if the scan carried one.
        // Otherwise it seeds scanQty, or 1. With 3 remaining and no scanned quantity it waits;
        // with 1 remaining it seeds 1 immediately.
        InoutModel io = findSeedIo(skuId);
        if (io != null) {
            _SeedIo = io;
            InoutItemModel iit = io.seeding_item;
            int noSeedQty = iit.qty - iit.seed_qty;
            // Shows the amount remaining before this seed; seedItem updates it after the server
            // accepts.
            unSeedQtyTxt.setText(" / " + noSeedQty);
            // 多于一个未播种则进入输入播种数量
            if (noSeedQty > 1 && !_SkuSnActivated && _SeedQty) {
                showSeedBin(io, noSeedQty);
                setFocus(qtyEdit);
                if (scanQty > 0) {
                    qtyEdit.setText("" + scanQty);
                    numEnter();
                    return;
                }
            } else {
                int qty = scanQty <= 0 ? 1 : scanQty;
                qtyEdit.setText("" + qty);
                showSeedBin(io, noSeedQty);
                seedItem(qty);
                return;
            }
        } else {
            setFocus(skuEdit);
            // No open order needs the SKU, so showSeededIO explains whether it is fully seeded or
            // not in the wave at all.
            showSeededIO(skuId);
            return;
        }
    }

    /**
     * The grid path. If several orders need the SKU, or the only one needs more than one unit, all
     * orders are copied to JSON and calcPickSeedSku spreads the total remaining amount over them.
     * Each row is labelled, and ErpSeedLookPickActivity opens with request 106; its result reaches
     * seedItemLookPick through onActivityResult. A single order needing exactly one unit is seeded
     * directly.
     */
    protected void findSeedBySkuId(String skuId, int scanQty) {

        this.ioList.clear();
        this.qtyList.clear();
        this.qtyRawList.clear();
        this.seedList.clear();
        this.ioiidList.clear();

        // The new lists replace the ones just cleared; all four are built with the same order
        // filter, so their indexes stay aligned.
        this.ioiidList = findSeedIoIidList(skuId);
        this.ioList = findSeedIoList(skuId);
        this.qtyList = findSeedIoQty(skuId);
        this.seedList = findSeedIoSeedQty(skuId);


        if (this.ioList != null && this.ioList.size() > 0 && this.qtyList.size() > 0) {
            if (this.qtyList.size() > 1 || qtyList.get(0) > 1) {

                int i, qtyAll = 0;
                JSONArray seedInouts = new JSONArray();
                int imax = seedWaveModel.Inouts.size();
                for (i = 0; i < imax; i++) {
                    // Converting through fastjson turns each model into a plain JSONObject,
                    // including its items, which calcPickSeedSku reads by key.
                    JSONObject jsobj = JSONObject.parseObject(JSON.toJSONString(seedWaveModel.Inouts.get(i)));
                    seedInouts.add(jsobj);
                }

                // qtyAll is the total remaining for the SKU over all open orders: orders needing 2
                // and 3 give 5.
                imax = qtyList.size();
                for (i = 0; i < imax; i++) {
                    qtyAll = qtyAll + qtyList.get(i);
                }

                seedInouts = calcPickSeedSku(seedInouts, skuId, qtyAll);

                imax = seedInouts.size();
                for (i = 0; i < imax; i++) {
                    JSONObject mnGridPick = seedInouts.getJSONObject(i);
                    // Labels are 1-based (idx 0 shows "1"). Rows given a planned seed amount are
                    // coloured green, and rows whose status is exactly "Delete" are marked red as
                    // void.
                    mnGridPick.put("text", String.valueOf((StringUtil.getIntValue(mnGridPick, "idx", 0))+ 1));
                    if(mnGridPick.containsKey("seed_qty")) {
                        int seedQty = StringUtil.getIntValue(mnGridPick, "seed_qty", 0);
                        int pickQty = StringUtil.getIntValue(mnGridPick, "picked_qty", 0);
                        mnGridPick.put("text2", seedQty);
                        mnGridPick.put("seededQty", pickQty);
                        mnGridPick.put("bgcolor", "#99FF99");
                    }
                    if (mnGridPick.containsKey("status") && mnGridPick.getString("status").equals("Delete")) {
                        mnGridPick.put("text2", "作废");
                        mnGridPick.put("bgcolor", "#FC3E0B");
                    }
                }

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("title", "播种");
                bundle.putString("menuJson", seedInouts.toJSONString());
                bundle.putString("waveId", mWaveId.toString());

                bundle.putString("skuId", skuId);
                bundle.putInt("noSeedQty", 0);
                bundle.putInt("qty", qtyAll);
                bundle.putIntegerArrayList("qtyList",  qtyList);

                intent.putExtras(bundle);
                intent.setClass(this, ErpSeedLookPickActivity.class);
                startActivityForResult(intent, 106);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            } else if (qtyList.size() == 1 && qtyList.get(0) == 1) {
                int qty = scanQty <= 0 ? 1 : scanQty;
                InoutModel io = findSeedIo(skuId);
                _SeedIo = io;
                // findSeedIo returns the order the one-unit case found, because the same filter
                // built qtyList.
                InoutItemModel iit = io.seeding_item;
                int noSeedQty = iit.qty - iit.seed_qty;
                qtyEdit.setText("" + qty);
                showSeedBin(io, noSeedQty);
                seedItem(qty);
            } else {
                setFocus(skuEdit);
                showSeededIO(skuId);
            }
        } else {
            setFocus(skuEdit);
            showSeededIO(skuId);
        }
    }

    // 根据唯一码加载播种批次
    protected void loadWaveBySkuSN(final String skusn) {
        // Strips the scan down to its SkuId (when the parse gives a result) and asks the server
        // for the wave holding it. On success the scan is put back in the box and sent through
        // skuIdEditKeyPress again, which now finds a loaded wave. On failure the box is cleared.
        String nSkuId = skusn;
        JSONObject scanInfo = CommonRequest.skuScanInfoParse(skusn);

        if (scanInfo != null) {
            nSkuId = scanInfo.getString("SkuId");//找出sku_id
        }

        List<Object> args = new ArrayList<Object>();
        args.add(nSkuId);
        try {
            post("/app/wms/wave/seedwave.aspx", "LoadSeedWaveBySkuSn", args,
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            try {
                                AjaxInfo info = (AjaxInfo) msg.obj;
                                if (info.IsSuccess) {
                                    JSONObject obj = (JSONObject) info.Obj;
                                    parseSeedWave(obj);
                                    renderSeed();
                                    skuEdit.setText(skusn);
                                    skuIdEditKeyPress(skusn);
                                } else {
                                    setFocusAndSetText(skuEdit, "");
                                }
                            } catch (Exception e) {
                                setErrorInfo(e.getMessage());
                                setFocusAndSetText(skuEdit, "");
                            }
                        }
                    }
            );
        } catch (Exception e) {
            setErrorInfo(e.getMessage());
            setFocusAndSetText(skuEdit, "");
        }
    }

    /**
     * Looks through the wave's recorded seeds for the same serial, skipping entries with an empty
     * one. On a match it reports a duplicate and shows that order's bin as a single unit.
     */
    protected boolean checkSeeded(String skuSn) {
        if (seedWaveModel == null || seedWaveModel.Seeds == null) {
            return false;
        }

        for (SeedModel se : seedWaveModel.Seeds) {
            if (!StringUtil.isEmpty(se.sku_sn) && se.sku_sn.equals(skuSn)) {
                setErrorInfo("重复播种，请放回指定柜号");
                showSeedBin(findSeedInout(se.io_id), 1);
                return true;
            }
        }
        return false;
    }

    /**
     * Linear search by io_id; returns null when no wave is loaded or the id is absent.
     */
    protected InoutModel findSeedInout(long ioId) {
        if (seedWaveModel == null || seedWaveModel.Inouts == null) {
            return null;
        }

        for (InoutModel io : seedWaveModel.Inouts) {
            if (io.io_id == ioId) {
                return io;
            }
        }
        return null;
    }

    /**
     * Turns the order into a bin label and pushes it to the TCP device. That is either a JSON
     * model with the wave id, grid id plus bin, SKU and lightUp false, or a text frame that also
     * switches the display. It then announces the bin by speech when KEY_SEED_NUM_SOUND_INDEX is
     * "4", otherwise by a sound clip. io.seeding_item must already be set, as findSeedIoItem does.
     */
    protected void showSeedBin(InoutModel io, int noSeedQty) {
        int index = calcSeedIndex(io);
        String bin = calcSeedBin(index);
        skuBinTxt.setText(bin);
        // 如果发送TCP则
        if(_WmsSeedSendJson){
            erpTcpSendModel = new ErpTcpSendModel();
            erpTcpSendModel.setWaveid(seedWaveModel == null? "":String.valueOf(seedWaveModel.wave_id));
            erpTcpSendModel.setIndex(beechCode+bin);
            erpTcpSendModel.setSkuid(io.seeding_item.sku_id);
            erpTcpSendModel.setLightUp(false);
            sendObjectMsg(erpTcpSendModel);
        }else{
            sendMsg(System.currentTimeMillis(), beechCode+bin, true);
        }

        // cellId(行，列)批次批次位置
        if (noSeedQty > 1 && _SeedQty && _SkuSnActivated) {
            showWaveByText("");
        } else {
            showWaveByText(bin);
        }
        // 如果SeedNumSoundIndex设置为4 则说出播种格子位置
        if (mSp.getJustSetting(JustSP.KEY_SEED_NUM_SOUND_INDEX).equalsIgnoreCase("4")) {
            speak(bin);
        } else {// 否则播放声音  位置
            WaveSound.getInstance().loadAndPlay(bin);
        }
        // 显示属性值
        skuPropertiesValueTxt.setText(io.seeding_item.properties_value);
        // 显示商品id
        skuIdTxt.setText(io.seeding_item.sku_id);

        // Flipped on every call, so successive bins alternate between two states.
        isColor1 = !isColor1;
    }

    /**
     * Does nothing here; subclasses can override it to show the bin on their own display.
     */
    protected void showWaveByText(String text) {

        //格口显示方法 ， 可重写显示格口分类

    }

    /**
     * An order with idx 0 uses its bin_id and ignores seed_begin; any other order uses seed_begin
     * plus idx. With seed_begin 10, idx 3 gives 13; with idx 0 and bin_id 5 it gives 5.
     */
    protected int calcSeedIndex(InoutModel io) {
        int begin = seedWaveModel.seed_begin;
        if (io.idx == 0) {
            begin = 0;
            return begin + io.bin_id;
        }
        return begin + io.idx;
    }

    /**
     * A layer count of 0 is treated as 1. With one layer the label is idx+1. Otherwise it is
     * row-column, both 1-based: with 4 layers, idx 13 gives row 13/4+1=4 and column 13%4+1=2, so
     * "4-2", and idx 0 gives "1-1".
     */
    protected String calcSeedBin(int idx) {
        int nLayerCount = _LayerCount;
        if (nLayerCount == 0) {
            nLayerCount = 1;
        }
        // 如果布局只有 一 则仅返回index+1 范围 1~n
        if (nLayerCount == 1) {
            return String.valueOf(idx + 1);
        }
        // 如果不是一，则返回 行-列 范围1~n
        int row = idx / nLayerCount + 1;
        int col = idx % nLayerCount + 1;

        return String.valueOf(row) + "-" + String.valueOf(col);
    }

    /**
     * Ignores the scanned value; in order-code mode every plain scan counts as an order code.
     */
    protected boolean isOrderCode(String skuId) {
        return _OrderCode;
    }

    /**
     * Sends the wave id and order code to ScanOrderCode. The reply's Obj is used directly as an
     * InoutModel and merged by parseOrderCode. On failure the server message is shown and focus
     * returns to the SKU box.
     */
    protected void scanOrderCode(final String orderCode) {
        List<Object> args = new ArrayList<Object>();
        args.add(seedWaveModel.wave_id);
        args.add(orderCode);
        try {
            post("/app/wms/wave/seedwave.aspx", "ScanOrderCode", args,
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            try {
                                AjaxInfo info = (AjaxInfo) msg.obj;
                                if (info.IsSuccess) {
                                    InoutModel io = (InoutModel) info.Obj;
                                    parseOrderCode(io, orderCode);
                                } else {
                                    DialogJst.showError(mBaseActivity, info.ErrorMsg, 0);
                                    setFocus(skuEdit);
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

    /**
     * An order not seen before is added to Inouts, creating the list if needed, and its totals are
     * worked out. A known order is reused in place. The scanned code's entry is set to null,
     * seeded_qty goes up by one, the finished flag is recomputed and the bin is shown as a single
     * unit.
     */
    protected void parseOrderCode(InoutModel io, String orderCode) {
        InoutModel _io = findSeedInout(io.io_id);

        if (_io == null) {
            if (seedWaveModel.Inouts == null) {
                seedWaveModel.Inouts = new ArrayList<InoutModel>();
            }
            seedWaveModel.Inouts.add(io);
            if (io.order_codes.containsKey(orderCode)) {
                io.order_codes.put(orderCode, null);
            }
            renderSeedIO(io);
        } else {
            if (_io.order_codes.containsKey(orderCode)) {
                _io.order_codes.put(orderCode, null);
            }
            io = _io;
        }
        io.seeded_qty++;

        calcIOSeedFinished(io);

        showSeedBin(io, 1);
        setFocus(skuEdit);
    }

    /**
     * Needs _SeedIo, set by the lookup that came before; without it nothing is sent. The request
     * carries wave id, order id, serial, SKU id and quantity, in that order. The serial is the
     * scanned code, or a synthetic one from BuildSkuSn. Local counts change only after the server
     * accepts.
     */
    protected void seedItem(final int qty) {
        final InoutItemModel _SeedIoi;
        if (_SeedIo != null) {
            _SeedIoi = _SeedIo.seeding_item;
        } else {
            return;
        }
        String skuSn = _SkuSn;

        if (StringUtil.isEmpty(skuSn)) {
            // Built before the counts go up, so the synthetic serial holds the seed_qty from
            // before this seed.
            skuSn = BuildSkuSn(_SeedIo, qty);
        }

        List<Object> args = new ArrayList<Object>();
        args.add(seedWaveModel.wave_id);// wave_id
        args.add(_SeedIo.io_id);   // io_id
        args.add(skuSn);    // sku_sn
        args.add(_SeedIoi.sku_id);   // sku_id
        args.add(qty);    // qty
        try {
            postString("/app/wms/wave/seedwave.aspx", "SeedQty", args,
                    new Handler() {

                        @Override
                        public void handleMessage(Message msg) {
                            try {
                                AjaxInfo info = (AjaxInfo) msg.obj;
                                if (info.IsSuccess) {
                                    if(_SkuSnActivated) {
                                        showWaveIdLayout(""+seedWaveModel.wave_id);
                                    }
                                    // The item and the order both go up by qty, so the next
                                    // findSeedIo sees the new remaining amount.
                                    _SeedIoi.seed_qty += qty;
                                    _SeedIo.seeded_qty += qty;
                                    calcIOSeedFinished(_SeedIo);
                                    // 检测播种是否完成 如果全部完成
                                    // 是否是自动完成
                                    if (checkWaveFinish(false)) {
                                        if (_AutoFinish) {
                                            setFinishSeed();
                                        }
                                    } else {// 未完成播种
                                        //当前已完成
                                        if (_SeedIo.finished) {
                                            showToastNoSound("该订单播种完成");
                                            // The finish sound plays 100 ms after the silent
                                            // toast.
                                            postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    WaveSound.getInstance().playSeedFinish(mBaseContext);
                                                }
                                            }, 100);
                                        }
                                        if (!_SkuSnActivated && _SeedQty) {
                                            qtyEdit.setText("");
                                        }

                                        unSeedQtyTxt.setText(String.valueOf(_SeedIoi.qty - _SeedIoi.seed_qty));
                                        setFocus(skuEdit);
                                        // 将文本编辑器中的内容设置为选中
                                        skuEdit.selectAll();

                                        if(isSeedLookPick) {
                                            setFocusAndSetText(skuEdit, "");
                                        }

                                    }
                                } else {
                                    // 当取消捡队了，直接处理拦截
                                    String errorMessage = info.ErrorMsg;
                                    // When the server reports the order as withdrawn from picking,
                                    // its status becomes "delete". That status fails the
                                    // "waitconfirm" filter, so the repeated lookup moves on to the
                                    // next order that needs the same SKU.
                                    if (errorMessage.contains("已经被取消本次拣货任务")) {
                                        _SeedIo.status = "delete";
                                        findSeedIOBySkuId(_SeedIoi.sku_id, 0);
                                    }
                                    // After a single-unit failure focus returns to the SKU box;
                                    // after a larger one, to the quantity box so the amount can be
                                    // entered again.
                                    if (qty == 1) {
                                        setFocusAndSetText(skuEdit, "");
                                    } else {
                                        setFocusAndSetText(qtyEdit, "");
                                    }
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

    /**
     * Sends all of the grid's chosen amounts in one BatchSeed request. The loop runs over the
     * ioList argument and reads qtyRawList by the same index. Orders given 0 are left out of the
     * request. A success reply whose message contains the phrase it tests for is shown as an error
     * and the screen is set up again. Otherwise local counts go up and the wave is checked for
     * completion.
     */
    protected void seedItemLookPick(final List<String> ioList, final String _SkuId, int All_qty) {

        // Builds one synthetic serial per order from the aligned lists filled by findSeedBySkuId.
        List<String> _SkuSns = BuildSkuSnList(this.ioList);

        JSONObject seedInout = new JSONObject();
        JSONArray seedInouts = new JSONArray();

        for (int i = 0, len = ioList.size(); i < len; i++) {
            JSONObject egonInout = new JSONObject();
            if (qtyRawList.get(i) > 0) {
                egonInout.put("io_id", ioList.get(i));
                egonInout.put("sku_id", _SkuId);
                egonInout.put("seed_qty", qtyRawList.get(i));
                egonInout.put("skuSn", _SkuSns.get(i));
                seedInouts.add(egonInout);
            }
        }
        seedInout.put("WaveId", seedWaveModel.wave_id);
        seedInout.put("SkuId", _SkuId);
        seedInout.put("SeedInouts", seedInouts);

        List<Object> params = new ArrayList<Object>();
        params.add(seedInout.toJSONString());
        JustRequestUtil.post(this, "/app/wms/wave/seedwave.aspx", "BatchSeed", params, new RequestCallBack() {
            @Override
            public void onSuccess(Object obj, String successInfo) {
                if (StringUtil.isEmpty(successInfo) || !successInfo.contains("出库单号")) {
                    for (int i = 0; i < ErpSeedActivity.this.ioList.size(); i++) {
                        Log.e("ioList", "ioList");
                        // findSeedIoByIoId returns only an order that is still open and still
                        // needs the SKU, and it sets seeding_item on the way.
                        InoutItemModel iit = findSeedIoByIoId(ErpSeedActivity.this.ioList.get(i), _SkuId).seeding_item;
                        _SeedIo = findSeedIoByIoId(ErpSeedActivity.this.ioList.get(i), _SkuId);

                        // Local counts advance by qtyRawList, the amounts chosen on the grid, for
                        // every order in ioList.
                        iit.seed_qty += qtyRawList.get(i);
                        _SeedIo.seeded_qty += qtyRawList.get(i);
                        calcIOSeedFinished(_SeedIo);
                    }
                    // 检测播种是否完成 如果全部完成
                    // 是否是自动完成
                    if (checkWaveFinish(false)) {
                        if (_AutoFinish) {
                            setFinishSeed();
                        }
                    } else {// 未完成播种
                        showToastNoSound("播种成功");
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                WaveSound.getInstance().playSeedFinish(mBaseContext);
                            }
                        }, 100);
                        if (!_SkuSnActivated && _SeedQty) {
                            qtyEdit.setText("");
                        }
                        setFocusAndSetText(skuEdit, "");
                    }
                } else {
                    DialogJst.showError(mBaseActivity, successInfo, 3);
                    initValue();
                    setFocusAndSetText(skuEdit, "");
                }
            }

            @Override
            public void onFailure(int ErrID, String ErrInf) {
                DialogJst.showError(mBaseActivity, ErrInf, 3);
                setFocusAndSetText(skuEdit, "");
            }
        });
    }


    /**
     * Without a loaded wave it reports an error. A complete wave finishes straight away. Otherwise
     * the list of unfinished orders from SeedUtil is shown in FinishSowConfirmActivity for
     * confirmation.
     */
    protected void finishSeed() {
        if (seedWaveModel == null) {
            setErrorInfo("不存在正在播种的批次");
            return;
        }

        if (checkWaveFinish(true)) {
            setFinishSeed();
        } else {
            List<String> list = SeedUtil.getUnFinishSowBatch(seedWaveModel);
            FinishSowConfirmActivity.open(mBaseContext, list);
        }
    }

    public String BuildSkuSn(InoutModel _IO, int qty) {
        String skuSn = "2." + _IO.seeding_item.ioi_id + "." + _IO.seeding_item.seed_qty + "." + qty;
        return skuSn;
    }

    /**
     * Builds the same format for each grid order from ioiidList, seedList and qtyList at index j.
     * seedList holds the order's total seeded over all items, and qtyList holds what remains for
     * this SKU. The argument only sets the count.
     */
    public List<String> BuildSkuSnList(List<String> ioList) {
        List<String> list = new ArrayList<String>();
        String skuSn;
        for (int j = 0; j < ioList.size(); j++) {
            skuSn = "2." + ioiidList.get(j) + "." + seedList.get(j) + "." + qtyList.get(j);
            list.add(skuSn);
        }
        return list;
    }

    /**
     * Normalises the scan with calcScanSkuId, then looks it up in SkuMaps as given and then in
     * upper case. With no match it returns the original input, not the normalised one. Needs
     * seedWaveModel to be non-null.
     */
    public String findSeedSkuId(String skuId) {
        String scanSkuId = calcScanSkuId(skuId);

        JSONObject SkuMaps = seedWaveModel.SkuMaps;

        if (SkuMaps != null) {
            if (SkuMaps.containsKey(scanSkuId)) {
                return StringUtil.getString(SkuMaps, scanSkuId, "");
            }
            if (SkuMaps.containsKey(scanSkuId.toUpperCase())) {
                return StringUtil.getString(SkuMaps, scanSkuId.toUpperCase(), "");
            }
        }

        return skuId;
    }

    public String findSeedSkuIdBySn(String skuId) {
        // calcScanSkuId runs, but the argument is returned exactly as given.
        calcScanSkuId(skuId);
        return skuId;
    }

    /**
     * 找到包含该商品且未播完的待播种订单，否则返回null
     */
    public InoutModel findSeedIo(String skuId) {
        InoutModel retIo = null;
        // 如果整体批次对象为空  则返回null
        if (seedWaveModel == null || seedWaveModel.Inouts == null) {
            return retIo;
        }
        List<InoutModel> Inouts = seedWaveModel.Inouts;
        // 如果Inouts不为空的情况下，对其中每个InoutModel 遍历判断
        if (Inouts != null) {
            // The first order in list order that is open, has "waitconfirm" status and still needs
            // the SKU wins. findSeedIoItem also sets that order's seeding_item.
            for (InoutModel _IO : Inouts) {
                if (!_IO.finished && _IO.status.equalsIgnoreCase("waitconfirm") &&
                        findSeedIoItem(_IO, skuId, false) != null) {
                    retIo = _IO;
                    return retIo;
                }
            }
        }
        return retIo;
    }

    /**
     * Same filter as findSeedIo, restricted to one order id. The id is parsed on each pass, so a
     * non-numeric ioId throws NumberFormatException.
     */
    public InoutModel findSeedIoByIoId(String ioId, String skuId) {
        InoutModel retIo = null;
        if (seedWaveModel == null || seedWaveModel.Inouts == null) {
            return retIo;
        }

        List<InoutModel> Inouts = seedWaveModel.Inouts;

        if (Inouts != null) {
            for (InoutModel _IO : Inouts) {
                if (!_IO.finished && _IO.status.equalsIgnoreCase("waitconfirm") &&
                        _IO.io_id == Long.parseLong(ioId) && findSeedIoItemByIoId(_IO, skuId, false) != null) {
                    retIo = _IO;
                    return retIo;
                }
            }
        }
        return retIo;
    }

    /**
     * Uses the same filter as findSeedIo, so the order ids come out in Inouts order, aligned with
     * the other list builders.
     */
    private ArrayList<String> findSeedIoList(String skuId) {
        ArrayList<String> _list = new ArrayList<String>();

        if (seedWaveModel == null || seedWaveModel.Inouts == null) {
            return _list;
        }

        List<InoutModel> Inouts = seedWaveModel.Inouts;

        if (Inouts != null) {
            for (InoutModel _IO : Inouts) {
                if (!_IO.finished && _IO.status.equalsIgnoreCase("waitconfirm") &&
                        findSeedIoItem(_IO, skuId, false) != null) {
                    _list.add(String.valueOf(_IO.io_id));
                }
            }
        }
        return _list;
    }

    /**
     * For each matching order, the ioi_id of the first item that still needs the SKU.
     */
    private ArrayList<String> findSeedIoIidList(String skuId) {
        ArrayList<String> _list = new ArrayList<String>();

        if (seedWaveModel == null || seedWaveModel.Inouts == null) {
            return _list;
        }

        List<InoutModel> Inouts = seedWaveModel.Inouts;

        if (Inouts != null) {
            for (InoutModel _IO : Inouts) {
                if (!_IO.finished && _IO.status.equalsIgnoreCase("waitconfirm") &&
                        findSeedIoItem(_IO, skuId, false) != null) {
                    _list.add(String.valueOf(findSeedIoItem(_IO, skuId, false).ioi_id));
                }
            }
        }
        return _list;
    }

    /**
     * For each matching order, how much of the SKU's first unfinished item remains (qty minus
     * seed_qty).
     */
    private ArrayList<Integer> findSeedIoQty(String skuId) {
        ArrayList<Integer> _list = new ArrayList<Integer>();

        if (seedWaveModel == null || seedWaveModel.Inouts == null) {
            return _list;
        }

        List<InoutModel> Inouts = seedWaveModel.Inouts;


        if (Inouts != null) {
            for (InoutModel _IO : Inouts) {
                if (!_IO.finished && _IO.status.equalsIgnoreCase("waitconfirm") &&
                        findSeedIoItem(_IO, skuId, false) != null) {
                    _list.add(findSeedIoItem(_IO, skuId, false).qty - findSeedIoItem(_IO, skuId, false).seed_qty);
                }
            }
        }
        return _list;
    }

    /**
     * For each matching order, the total seed_qty over all its items, not just this SKU's: items
     * with 1 and 2 seeded give 3.
     */
    private ArrayList<Integer> findSeedIoSeedQty(String skuId) {
        ArrayList<Integer> _list = new ArrayList<Integer>();

        if (seedWaveModel == null || seedWaveModel.Inouts == null) {
            return _list;
        }

        List<InoutModel> Inouts = seedWaveModel.Inouts;

        if (Inouts != null) {
            for (InoutModel _IO : Inouts) {
                if (!_IO.finished && _IO.status.equalsIgnoreCase("waitconfirm") &&
                        findSeedIoItem(_IO, skuId, false) != null) {
                    int j = 0;
                    for (int i = 0; i < _IO.items.size(); i++) {
                        j = j + _IO.items.get(i).seed_qty;
                    }
                    _list.add(j);
                }
            }
        }


        return _list;
    }

    /**
     * Matches sku_id in any letter case. With allScan it returns the first match even if fully
     * seeded, and leaves seeding_item alone. Otherwise it returns the first match with units left
     * and records it in io.seeding_item. Returns null when neither applies.
     */
    public InoutItemModel findSeedIoItem(InoutModel io, String skuId, boolean allScan) {
        InoutItemModel ioit = null;

        for (InoutItemModel it : io.items) {
            if (it.sku_id.equalsIgnoreCase(skuId)) {
                if (allScan) {
                    return it;
                }
                if (it.qty > it.seed_qty) {
                    io.seeding_item = it;
                    return it;
                }
            }
        }
        return ioit;
    }

    /**
     * Same matching and seeding_item rule as findSeedIoItem; used by findSeedIoByIoId.
     */
    public InoutItemModel findSeedIoItemByIoId(InoutModel io, String skuId, boolean allScan) {
        InoutItemModel ioit = null;

        for (InoutItemModel it : io.items) {
            if (it.sku_id.equalsIgnoreCase(skuId)) {
                if (allScan) {
                    return it;
                }
                if (it.qty > it.seed_qty) {
                    io.seeding_item = it;
                    return it;
                }
            }
        }

        return ioit;
    }

    /**
     * Counts orders that contain the SKU at all, seeded or not. None means the SKU is not in the
     * wave; otherwise the operator is offered the seeded view. The SKU box is cleared either way.
     */
    protected void showSeededIO(String skuId) {
        if (seedWaveModel == null) {
            return;
        }

        int n = 0;
        InoutItemModel ioit;
        if (seedWaveModel.Inouts != null) {
            for (InoutModel _IO : seedWaveModel.Inouts) {
                ioit = findSeedIoItem(_IO, skuId, true);
                if (ioit != null) {
                    ++n;
                }
            }
        }
        _ShowSeededIO = true;
        if (n == 0) {
            setErrorInfo("没有任何订单需要该商品");
        } else {
            DialogJst.sendConfrimMessage(mBaseActivity, "本商品所有订单已播种，是否要查看已播种情况?", new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    lookSkuSeeded();
                }
            });
        }

        setFocusAndSetText(skuEdit, "");
    }

    /**
     * Opens the seeded view for _SkuId with request 100, passing the grid built by getSkuSeeded
     * and the whole wave as JSON. A returned SKU id is placed in the SKU box by onActivityResult.
     */
    protected void lookSkuSeeded() {
        if (seedWaveModel == null) {
            showToast("必须先输入批次并扫描商品才能操作");
            return;
        }
        JSONArray seedInouts = getSkuSeeded();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("waveId", String.valueOf(seedWaveModel.wave_id));
        if (seedWaveModel != null) {
            bundle.putString("waveObject", getWaveDetail(seedWaveModel));
        }
        bundle.putString("title", "批次种类");
        bundle.putString("menuJson", seedInouts.toJSONString());
        intent.setClass(this, ErpLookSkuSeededLastActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, 100);
        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }

    /**
     * Turns the wave into JSON for the seeded view, including SkuMaps but not Pick2SkuSns or item
     * names. Inouts must be non-null here.
     */
    protected String getWaveDetail(SeedWaveModel waveModel) {
        JSONObject waveJson = new JSONObject();

        waveJson.put("wave_id", waveModel.wave_id);
        waveJson.put("SkuMaps", waveModel.SkuMaps);
        waveJson.put("seed_begin", waveModel.seed_begin);

        JSONArray ios = new JSONArray();
        for (InoutModel io : waveModel.Inouts) {
            JSONObject iojson = new JSONObject();
            iojson.put("bin_id", io.bin_id);
            iojson.put("idx", io.idx);
            iojson.put("status", io.status);
            iojson.put("io_id", io.io_id);
            iojson.put("lc_id", io.lc_id);
            JSONArray items = new JSONArray();
            for (InoutItemModel itm : io.items) {
                JSONObject ioijson = new JSONObject();
                ioijson.put("ioi_id", itm.ioi_id);
                ioijson.put("properties_value", itm.properties_value);
                ioijson.put("sku_id", itm.sku_id);
                ioijson.put("seed_qty", itm.seed_qty);
                ioijson.put("qty", itm.qty);
                items.add(ioijson);
            }
            iojson.put("items", items);
            ios.add(iojson);
        }

        waveJson.put("Inouts", ios);

        return waveJson.toJSONString();
    }

    //查询当前商品在各格口的已播种情况
    protected JSONArray getSkuSeeded() {
        // One grid cell per order, labelled with its computed bin. Cells whose order contains
        // _SkuId show that item's seed count in gold. The idx field is the order's idx plus one,
        // which can differ from the bin label.
        JSONArray data = new JSONArray();

        if (seedWaveModel == null) {
            return data;
        }

        if (StringUtil.isEmpty(_SkuId)) {
            return data;
        }

        InoutItemModel itm;

        if (seedWaveModel.Inouts != null) {
            for (InoutModel io : seedWaveModel.Inouts) {
                String bin = calcSeedBin(calcSeedIndex(io));
                itm = findSeedIoItem(io, _SkuId, true);
                JSONObject binjson = new JSONObject();
                binjson.put("idx", String.valueOf(io.idx + 1));
                binjson.put("text", bin);
                if (itm != null) {
                    binjson.put("text2", itm.seed_qty);
                    binjson.put("bgcolor", "#FFD700");
                }
                data.add(binjson);
            }
        }
        return data;
    }

    /**
     * For each "waitconfirm" order, lists the items with units left as "sku*qty" joined by commas,
     * the trailing comma cut off: items A (2 left) and B (1 left) give "A*2,B*1". Orders with
     * nothing left are left out. The full model goes along as JSON.
     */
    protected void lookSkuNoSeed() {
        JSONArray seedInouts = new JSONArray();

        if (seedWaveModel == null) {
            return;
        }
        if (seedWaveModel.Inouts == null) {
            return;
        }
        if (seedWaveModel.Inouts != null) {
            for (InoutModel io : seedWaveModel.Inouts) {
                if (false == io.status.equalsIgnoreCase("waitconfirm")) {
                    continue;
                }

                String bin = calcSeedBin(calcSeedIndex(io));
                JSONArray itemList = new JSONArray();
                String skuqty = "";
                int qty = 0;
                for (InoutItemModel ioi : io.items) {
                    if ((qty = (ioi.qty - ioi.seed_qty)) > 0) {
                        skuqty += ioi.sku_id + "*" + String.valueOf(qty) + ",";
                        JSONObject item = new JSONObject();
                        item.put("sku_id", ioi.sku_id);
                        item.put("properties_value", ioi.properties_value);
                        item.put("name", ioi.name);
                        item.put("qty", qty);
                        item.put("ioi_id", ioi.ioi_id);
                        itemList.add(item);
                    }
                }
                JSONObject binjson = new JSONObject();
                if (!StringUtil.isEmpty(skuqty)) {
                    skuqty = skuqty.substring(0, skuqty.length() - 1);
                    binjson.put("text", bin);
                    binjson.put("text2", skuqty);
                    binjson.put("items", itemList);
                    seedInouts.add(binjson);
                }
            }
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("title", "批次种类");
            bundle.putString("seedWaveModel", JSON.toJSONString(seedWaveModel));
            bundle.putInt("wave_id", seedWaveModel.wave_id);
            bundle.putString("menuJson", seedInouts.toJSONString());
            intent.setClass(this, ErpNewLookSkuNoSeededActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 100);
            overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
        }
    }

    /**
     * Result codes 102, 108 and 130 are tested before request codes 105 and 106. Request 100 puts
     * the chosen SKU in the box without seeding it. Request 105 seeds the chosen code. Request 106
     * takes the grid's amounts and sends them through seedItemLookPick, using the ioList built
     * when the grid opened.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if (requestCode == 100 && resultCode == RESULT_OK) {
            String skuId = data.getStringExtra("skuId");
            skuEdit.setText(skuId);

            isFromSeed = true;
            initSpeech(isFromSeed);
        } else if (resultCode == 102) {
            initValue();
        } else if (resultCode == 108) {
            // 不做处理
        } else if (requestCode == 105) {
            if (data != null) {
                String skuid = data.getStringExtra("skuid");
                isChooseSkuCode = false;
                if (!StringUtil.isEmpty(skuid)) {
                    skuEdit.setText(skuid);
                    skuIdEditKeyPress(skuid);
                }
            }
        } else if (resultCode == 130) {
            skuEdit.setText("");
            setFocus(skuEdit);
        } else if (requestCode == 106) {
            if (data != null) {
                String skuId = data.getStringExtra("skuId");

                qtyRawList.clear();
                int qty = data.getIntExtra("qty", 0);
                data.getIntExtra("noSeedQty", 0);
                // The returned list replaces qtyRawList and must line up with ioList by index.
                qtyRawList = data.getIntegerArrayListExtra("qtyList");

                qtyEdit.setText(String.valueOf(qty));

                seedItemLookPick(ioList, skuId, qty);
            }
        }
    }

    /**
     * Collects the ids of finished orders and sends them to printExpress; with none finished it
     * reports that nothing is to be printed.
     */
    protected void print() {
        List<String> ios = new ArrayList<String>();
        String logisticsCode = "";

        if (seedWaveModel != null) {
            if (seedWaveModel.Inouts != null) {
                for (InoutModel io : seedWaveModel.Inouts) {
                    if (io.finished) {
                        ios.add(String.valueOf(io.io_id));
                        if (StringUtil.isEmpty(logisticsCode)) {
                            logisticsCode = io.lc_id;
                        }
                    }
                }
            }
        }
        if (ios.size() > 0) {
            printExpress(ios);
        } else {
            setErrorInfo("没有要打印的订单");
        }
    }

    /**
     * Same swap to the reprint button as the finish-and-print click, after printing.
     */
    protected void printSeed() {
        print();
        endPrintBtn.setVisibility(View.GONE);
        finishPrintBtn.setVisibility(View.GONE);
        addPrintBtn.setVisibility(View.VISIBLE);
    }

    /**
     * After confirmation it asks the server to reset the wave's seeding, and on success clears
     * local state through ResetSeed. A server refusal leaves the local wave as it was.
     */
    protected void giveUpSeed() {
        if (seedWaveModel == null) {
            setErrorInfo("不存在正在播种的批次");
            return;
        }
        DialogJst.sendConfrimMessage(mBaseActivity, "请确认需要重新播种，请撤回所有商品并重新播种所有商品。 请确认?", new Handler() {

            @Override
            public void handleMessage(Message msg) {
                final int waveId = seedWaveModel.wave_id;
                List<Object> args = new ArrayList<Object>();
                args.add(waveId);

                try {
                    WMSHttpUtil.postObject("/app/wms/wave/seedwave.aspx", "ResetSeed", args, ErpSeedActivity.this,
                            new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    try {
                                        AjaxInfo info = (AjaxInfo) msg.obj;
                                        if (info.IsSuccess) {
                                            ResetSeed();
                                        } else {
                                            DialogJst.showError(mBaseActivity, info.ErrorMsg, 0);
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
        });
    }

    /**
     * Suspending only clears local state after confirmation; no request is sent.
     */
    protected void hangSeed() {
        if (seedWaveModel != null) {
            DialogJst.sendConfrimMessage(mBaseActivity, "请确认需要挂起当前播种？", new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    ResetSeed();
                }
            });
        } else {
            showToast("并没有开始播种，请直接播种操作");
            return;
        }
    }

    /**
     * Drops the wave and current order, clears the three inputs, hides the end and reprint buttons
     * and shows "0-0" as the bin, so the next input must be a wave.
     */
    protected void ResetSeed() {
        seedWaveModel = null;
        _SeedIo = null;
        waveIdEdit.setText("");
        skuEdit.setText("");
        qtyEdit.setText("");

        if (endPrintBtn != null) {
            endPrintBtn.setVisibility(View.GONE);
        }

        if (addPrintBtn != null) {
            addPrintBtn.setVisibility(View.GONE);
        }

        if (endSkuSNBtn != null) {
            endSkuSNBtn.setVisibility(View.GONE);
        }

        setFocus(waveIdEdit);

        skuBinTxt.setText("0-0");
    }

    /**
     * Needs a loaded wave, because it reads seedWaveModel.wave_id. finishSeedCallBack runs only
     * after the server confirms; a failure shows the server message.
     */
    protected void setFinishSeed() {
        SeedApiManager.finishSeed(this, String.valueOf(seedWaveModel.wave_id), new RequestCallBack() {
            @Override
            public void onSuccess(Object obj, String successInfo) {
                finishSeedCallBack();
            }

            @Override
            public void onFailure(int ErrID, String ErrInf) {
                setErrorInfo(ErrInf);
            }
        });
    }

    /**
     * Moves the UI to the finished state, offering print only outside unique-code mode. It then
     * tells the TCP device the wave is over, either as a JSON model with lightUp true, sent only
     * when a wave id is known, or as the "ZZ" text frame without a display switch.
     */
    private void finishSeedCallBack() {
        playPiciEnd();
        endSkuSNBtn.setVisibility(View.GONE);
        endPrintBtn.setVisibility(View.GONE);
        addPrintBtn.setVisibility(View.GONE);
        if (!_SkuSnActivated) {
            finishPrintBtn.setVisibility(View.VISIBLE);
            finishPrintBtn.requestFocus();
        }

        gotoCheckBtn.setVisibility(View.VISIBLE);
        setFocus(skuEdit, false);
        setFocus(qtyEdit, false);
        setFocus(printCodeEdit);

        if (_WmsSeedSendJson) {
            if (seedWaveModel == null || seedWaveModel.wave_id == 0)
                return;
            erpTcpSendModel = new ErpTcpSendModel();
            erpTcpSendModel.setWaveid(seedWaveModel == null ? "" : String.valueOf(seedWaveModel.wave_id));
            erpTcpSendModel.setLightUp(true);
            sendObjectMsg(erpTcpSendModel);
        } else {
            sendMsg(System.currentTimeMillis(), "ZZ", false);
        }
    }

    /**
     * EventBus消息订阅
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String eventMsg) {
        // EventBus delivers this on the main thread. Only the exact string "finished" reacts,
        // running the same steps as a server-confirmed finish.
        if (eventMsg.equals("finished")) {
            finishSeedCallBack();
        }

    }

    boolean isColor1 = false;


    /**
     * Points the shared socket thread at this instance's handler again, since the static thread
     * may still hold another one.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (handler != null && socksThread != null)
            socksThread.SetHandler(handler);
    }

    /**
     * Cancels any pending reconnect and removes queued reconnect messages (what 3) before closing
     * the socket, so no reconnect can start after teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (reconnect_timer != null) {
            reconnect_timer.cancel();
            reconnect_timer = null;
        }
        handler.removeMessages(3);
        closeTcp();
        WaveSound.getInstance().destroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Reconnects with the ip and port stored by initTcp, stopping the old thread first so only one
     * runs.
     */
    private void ServerStopAndReconnect() {
        if (socksThread != null) {
            socksThread.StopNow();
            socksThread = null;
        }
        try {
            socksThread = new SocksThread(
                    handler,
                    InetAddress.getByName(ip).getHostAddress(), port);
            socksThread.start();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
    }
    /**
     * Non-null while a reconnect is scheduled, which stops repeated disconnect reports from
     * stacking up timers.
     */
    Timer reconnect_timer = null;

    /**
     * Sends a text frame "{<millis>|<grid id + bin>|1}", where the last field is 1 when the
     * display should switch and 0 otherwise. Nothing is sent when no socket thread exists.
     */
    private void sendMsg(long msg, String value, boolean isChangePage) {
        if (socksThread != null) {
            // {时间戳|格口|是否切换}
            String tmpMsg = "{" + msg + "|" + value + "|" + (isChangePage ? 1 : 0) + "}";
            socksThread.putMsg(tmpMsg.getBytes());
        }
    }

    private void sendObjectMsg(ErpTcpSendModel erpTcpSendModel) {
        if (socksThread != null && erpTcpSendModel != null) {
            // The model is turned into JSON by fastjson and sent as bytes in the platform's
            // default charset.
            String tmpMsg = JSONArray.toJSONString(erpTcpSendModel);
            socksThread.putMsg(tmpMsg.getBytes());
        }
    }

    private void closeTcp() {
        if (socksThread != null) {
            socksThread.StopNow();
            socksThread = null;
        }
    }
    /**
     * Receives socket events: 0 connected, 1 message received, 2 disconnected, 3 reconnect. A
     * disconnect stops the thread and schedules one reconnect 3 seconds later; the timer task
     * posts 3 back here so the reconnect runs on the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0://连接成功
                    LogUtils.i("socket链接成功...");
                    break;
                case 1: //收到消息
                    LogUtils.i("收到消息" + msg.obj);
                    break;
                case 2://连接断开
                    if (reconnect_timer == null && !isDestroyed()) {
                        if (socksThread != null) {
                            socksThread.StopNow();
                            socksThread = null;
                        }
                        reconnect_timer = new Timer();
                        reconnect_timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // Runs on the timer's thread. Clearing the field lets a later
                                // disconnect schedule a fresh reconnect.
                                Timer timer = reconnect_timer;
                                if (timer != null) {
                                    timer.cancel();
                                }
                                reconnect_timer = null;
                                handler.sendEmptyMessage(3);
                                LogUtils.e("socket连接已断开。正在重连");
                            }

                        }, 3000);
                    }
                    break;
                case 3: //重新连接
                    if (!isDestroyed()) {
                        ServerStopAndReconnect();
                    }

                    break;

            }
            super.handleMessage(msg);
        }
    };

    /**
     * Asks CheckAndGetSkuSn what a unique code stands for. A returned SKU or serial is handled
     * like a fresh scan (duplicate check, order code, quantity split, alias) and always goes to
     * the single-order path. An empty answer parses the original scan instead.
     */
    private void getSn(final String sn) {

        List<Object> args = new ArrayList<Object>();
        args.add(sn);
        try {
            post("/app/wms/outcheck/CheckoutWave.aspx#isAllowReturnValue=true", "CheckAndGetSkuSn", args,
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            try {
                                AjaxInfo info = (AjaxInfo) msg.obj;
                                if (info.IsSuccess && info.SrcReturnValue != null) {
                                    final String returnSku = (String) info.SrcReturnValue;
                                    if (!StringUtil.isEmpty(returnSku)) {
                                        String skuId = returnSku;
                                        if (isSkuSN(skuId, null)
                                                || (_WMSSetting.GetSeriesNumberSku)) {
                                            skuId = CommonRequest.formatSkuSN(skuId);
                                            if (checkSeeded(skuId)) {
                                                setFocus(skuEdit);
                                                return;
                                            }
                                            // _SkuSn keeps the originally scanned code, not the
                                            // value the server returned.
                                            _SkuSn = sn;
                                        } else if (isOrderCode(skuId)) {
                                            if (checkSeeded(skuId)) {
                                                setFocus(skuEdit);
                                                return;
                                            }
                                            _SkuSn = sn;
                                            scanOrderCode(skuId);
                                            return;
                                        }
                                        JSONObject scanInfo = CommonRequest.skuScanInfoParse(skuId);
                                        skuId = scanInfo.getString("SkuId");
                                        final int scanQty = scanInfo.getIntValue("Qty");

                                        if (scanQty > 0) {
                                            if (_SeedQty) {
                                                qtyEdit.setText("" + scanQty);
                                                setFocus(qtyEdit, true);
                                            } else {
                                                showToast("您已开启播种逐一扫描开关");
                                                return;
                                            }
                                        }
                                        String seedSkuId = findSeedSkuId(skuId);
                                        if (_WMSSetting.GetSeriesNumberSku) {
                                            seedSkuId = findSeedSkuIdBySn(seedSkuId);
                                        } else if (seedSkuId.equals(skuId)) {
                                            _SkuSn = "";
                                        }

                                        _SkuId = seedSkuId;

                                        findSeedIOBySkuId(seedSkuId, scanQty);


                                    } else {
                                        JSONObject scanInfo = CommonRequest.skuScanInfoParse(sn);
                                        String skuId = scanInfo.getString("SkuId");
                                        final int scanQty = scanInfo.getIntValue("Qty");

                                        if (scanQty > 0) {
                                            if (_SeedQty) {
                                                qtyEdit.setText("" + scanQty);
                                                setFocus(qtyEdit, true);
                                            } else {
                                                showToast("您已开启播种逐一扫描开关");
                                                return;
                                            }
                                        }
                                        String seedSkuId = findSeedSkuId(skuId);
                                        if (_WMSSetting.GetSeriesNumberSku) {
                                            seedSkuId = findSeedSkuIdBySn(seedSkuId);
                                        } else if (seedSkuId.equals(skuId)) {
                                            _SkuSn = "";
                                        }
                                        _SkuId = seedSkuId;

                                        findSeedIOBySkuId(seedSkuId, scanQty);

                                    }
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

    /**
     * Searches Pick2SkuSns for the code in any letter case. A match returns its sku_id, or "" when
     * the entry has none; no match returns the input unchanged, which callers use to detect "not
     * found". Pick2SkuSns must be non-null.
     */
    private String findSeedSkuIdSn(String skuId) {
        JSONObject sku = new JSONObject();
        for (int i = 0; i < seedWaveModel.Pick2SkuSns.size(); i++) {
            sku = seedWaveModel.Pick2SkuSns.getJSONObject(i);
            if (sku.containsKey("sku_sn")) {
                if (sku.getString("sku_sn").equalsIgnoreCase(skuId) ||
                        sku.getString("sku_sn").equalsIgnoreCase(skuId.toUpperCase())) {
                    if (sku.containsKey("sku_id")) {
                        return sku.getString("sku_id");
                    } else {
                        return "";
                    }
                }
            }
        }
        return skuId;
    }

    /**
     * seedInouts模拟播种出库单数据用来排序
     */
    private JSONArray calcPickSeedSku(JSONArray seedInouts, String skuId, int goodsCount) {
        JSONArray newInouts = new JSONArray();
        // Goes through the orders in order and shares goodsCount out greedily. With 5 units, order
        // A (qty 3, 1 seeded) gets 2, leaving 3; order B (qty 4, none seeded) then gets 3, leaving
        // 0. One row is added per item given units, plus a bare row for each order that got
        // nothing.
        for (int seedPosition = 0, len = seedInouts.size(); seedPosition < len; seedPosition++) {
            JSONObject inouts = seedInouts.getJSONObject(seedPosition);
            JSONObject newInout = new JSONObject();
            newInout.put("idx", StringUtil.getIntValue(inouts, "idx", 0));
            newInout.put("io_id", StringUtil.getLongValue(inouts, "io_id", 0));
            newInout.put("status", StringUtil.getString(inouts, "status", ""));
            boolean is_finsh = false;
            if ((StringUtil.getString(inouts, "status", "")).equalsIgnoreCase("WaitConfirm")) {
                if (goodsCount > 0 && inouts.containsKey("items")) {
                    JSONArray itms = inouts.getJSONArray("items");
                    if (itms != null) {
                        JSONArray td_items = findItem(itms, skuId);
                        if (td_items != null && td_items.size() > 0) {
                            for (int k = 0; k < td_items.size(); k++) {

                                JSONObject itm = td_items.getJSONObject(k);
                                if (itm == null) continue;
                                int seedQty = itm.getIntValue("seed_qty");
                                // reserveNum is the seeded count if every remaining unit went
                                // here; it is capped at qty, so new_seed_qty never goes past the
                                // item's need.
                                int reserveNum = seedQty + goodsCount;
                                int qty = itm.getIntValue("qty");
                                int new_seed_qty = (reserveNum >= qty) ? qty : reserveNum;
                                int this_seed_qty = new_seed_qty - seedQty;//本次播种数量

                                if (this_seed_qty == 0) continue;

                                this_seed_qty = (this_seed_qty >= goodsCount) ? goodsCount : this_seed_qty;

                                if (this_seed_qty > 0) {
                                    goodsCount = goodsCount - this_seed_qty;

                                    itm.put("local_seed_qty", new_seed_qty);
                                    itm.put("local_this_seed_qty", this_seed_qty);
                                    itm.put("local_picked_qty", new_seed_qty);
                                    itm.put("isChange", "yes");

                                    newInout.put("sku_id", skuId);
                                    newInout.put("ioi_id", StringUtil.getLongValue(itm, "ioi_id", 0));
                                    newInout.put("picked_qty", new_seed_qty);
                                    newInout.put("seed_qty", this_seed_qty);

                                    newInouts.add(newInout);

                                    // A new row object after each add means an order with several
                                    // matching items gets one row per item.
                                    newInout = new JSONObject();
                                    newInout.put("idx", StringUtil.getIntValue(inouts, "idx", 0));
                                    newInout.put("io_id", StringUtil.getLongValue(inouts, "io_id", 0));
                                    newInout.put("status", StringUtil.getString(inouts, "status", ""));
                                    is_finsh = true;
                                }
                            }
                        }
                    }
                }
            }
            // Orders that got no units still appear once, so the grid shows every bin.
            if (!is_finsh) {
                newInouts.add(newInout);
            }
        }
        return newInouts;
    }

    /**
     * Collects every item whose sku_id matches in any letter case; returns an empty array when
     * none do.
     */
    private JSONArray findItem(JSONArray itemList, String skuId) {
        JSONArray t_items = new JSONArray();
        for (int i = 0, len = itemList.size(); i < len; i++) {
            JSONObject iit = itemList.getJSONObject(i);
            String sku_id = StringUtil.getString(iit, "sku_id", "");
            StringUtil.getString(iit, "combine_sku_id", "");
            if (sku_id.equalsIgnoreCase(skuId)) {
                t_items.add(iit);
            }
        }
        return t_items;
    }
}
