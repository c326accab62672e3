/*
 * Runs the sowing step for a picked wave. The operator loads a wave by number, carry code or
 * scanned unique code, then scans goods. Each scan is matched to a waiting order that still needs
 * that SKU, the order's bin is shown and announced, and the quantity is posted to the server. The
 * loaded wave sits in seedWaveModel, which scan handlers, server callbacks and result handlers all
 * read and update together with _SeedIo, _SkuSn and the running seeded total. When every waiting
 * order is full, the wave is closed and the screen turns to printing. Bin lights can also be sent
 * to a seed station over a socket, as plain text or as JSON.
 */
package com.tortarel.JustErp.app.wms.erp.seed.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuListActivity;
import com.tortarel.JustErp.app.wms.erp.pick.model.response.BindCarryRespBean;
import com.tortarel.JustErp.app.wms.erp.pick.ui.activity.ErpLookSkuSeededLastActivity;
import com.tortarel.JustErp.app.wms.erp.pick.ui.activity.PickPrintPop;
import com.tortarel.JustErp.app.wms.erp.seed.manager.SeedApiManager;
import com.tortarel.JustErp.app.wms.erp.seed.manager.SeedUtil;
import com.tortarel.JustErp.app.wms.model.ErpTcpSendModel;
import com.tortarel.JustErp.app.wms.socket.SocksThread;
import com.tortarel.JustErp.app.wms.socket.TcpMessageModel;
import com.tortarel.JustErp.common.ui.LongClickButton;
import com.tortarel.JustErp.common.util.AsyncUtil;
import com.tortarel.JustErp.common.util.DebugLog;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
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
import com.tortarel.JustErp.lib.logic.util.CompanyUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.SkuUtil;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.logic.util.WaveSound;
import com.tortarel.JustErp.lib.logic.util.skuloader.Scan;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.style.view.MPopWindow;
import com.tortarel.JustErp.lib.utils.MyLog;

import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Handlers built with the no-argument constructor bind to the thread that creates them. Here that
 * is the UI thread, during onCreate or an event, so their callbacks may touch views directly. Most
 * scan flows end in a server call whose callback changes the fields below and refreshes the
 * screen.
 */
public class ErpSeedActivity extends ErpBaseActivity {
    /**
     * Static, so one socket outlives a single screen instance. initTcp and ServerStopAndReconnect
     * stop any existing thread before starting a new one, which keeps at most one connection open,
     * and onDestroy closes it.
     */
    private static SocksThread socksThread;

    // 弹出窗
    private PickPrintPop mMenuPop = null;

    /**
     * Zero means no wave is known. It is taken from the "waveId" extra, or from the first parsed
     * wave reply while it is still 0, and ResetSeed puts it back to 0. Printer, check and
     * carry-binding requests send this value rather than seedWaveModel.wave_id.
     */
    private int mWaveId = 0;
    /**
     * Stays "-1" until showSeedBin records the partner co_id of the order being seeded in
     * merged-delivery mode. lookSkuSeeded passes it on as "co_id".
     */
    private String mCoId = "-1";

    private View waveIdLayout; // 批次号布局
    private View mBeechIdLayout; // 播种台布局
    private TextView skuIdTxt; // 款式编码
    private TextView skuPropertiesValueTxt;// 属性值
    private TextView skuBinTxt; // 播种柜号
    private TextView unSeedQtyTxt; // 未播种数量
    private RelativeLayout mLayoutQty;
    private LinearLayout mLayoutPartner;

    private EditText waveIdEdit;
    private Button lookSeededBtn;
    private Button lookUnSeededBtn;
    private EditText skuEdit;
    private EditText qtyEdit;
    private EditText printCodeEdit;

    // 播种台编辑框
    private EditText mSeedBeechIdEdit;

    private LongClickButton endPrintBtn;
    private LongClickButton endSkuSNBtn;
    private Button finishPrintBtn;
    private Button gotoCheckBtn;
    private Button addPrintBtn;

    private ImageView mIvChangeMerchant;

    private ImageView clearNoBtn;
    private TextView hintTxt;

    /**
     * The order receiving the current scan. findSeedIOBySkuId and the one-to-one path of
     * findSeedBySkuId set it, and seedItem does nothing while it is null. ResetSeed clears it.
     */
    private InoutModel _SeedIo = null;
    /**
     * Unique code of the current scan. seedItem sends it as the owner code and, when it is empty,
     * builds one with BuildSkuSn instead. skuIdEditKeyPress empties it at the start of each scan
     * and getSn sets it when the server maps a scan to a code.
     */
    private String _SkuSn = "";
    /**
     * SKU resolved by the last scan. getSkuSeeded uses it to mark the bins holding that SKU. While
     * it is empty the seeded view shows no entries.
     */
    private String _SkuId = "";// 商品编码

    private Button mBtnPrint;
    // 开启/关闭输入批次号
    private Button openMatchOrderBtn;
    protected MPopWindow mMPopWindowPrint;
    protected View mViewPrint;
    private TextView mTvWaveSeedQty;  // 播种进度
    private TextView mTvWaveOrderQty; // 订单量
    private LinearLayout mLlSeedCar;
    private TextView mTvSeedCarNumber; // 播种车
    private TextView mWaveRemarkTV; // 批次号备注信息
    private TextView mTvPartnerName; // 合作方名称
    /**
     * Null means no wave is loaded, which makes several scan paths try to find the wave from the
     * scanned code instead. showOpenMatchOrderBtn, changeOpenMatchOrderBtn and ResetSeed set it
     * back to null, while parseSeedWave fills an existing instance rather than replacing it.
     */
    private SeedWaveModel seedWaveModel;


    private long mSeedStart = 0;
    /**
     * Units seeded in the wave, shown as "seeded/remaining" with remaining = sku_qty - seeded. For
     * example, sku_qty 40 and 12 seeded shows "12/28". parseSeedWave and renderSeed recount it
     * from the items, and the seed callbacks add to it.
     */
    private int mWaveSeedQty = 0;
    /**
     * Parallel lists for one-to-many seeding, rebuilt by findSeedBySkuId with the same order
     * filter, so index i in ioiidList, ioList, qtyList (still needed for the SKU) and seedList
     * (seeded over the whole order) refers to the same order. qtyRawList holds the per-order
     * amounts returned by the grid screen.
     */
    private ArrayList<String> ioiidList = new ArrayList<String>();
    private ArrayList<String> ioList = new ArrayList<String>();
    private ArrayList<Integer> qtyList = new ArrayList<Integer>();
    private ArrayList<Integer> qtyRawList = new ArrayList<Integer>();
    private ArrayList<Integer> seedList = new ArrayList<Integer>();

    /**
     * Checked before the SKU chooser opens. The chooser is skipped while it is true, and it is
     * reset to false when a choice comes back or a single code is processed.
     */
    private boolean isChooseSkuCode = false;
    private boolean isSeedLookPick = false; // 是否启用一对多拣播一体
    private JSONArray seedGridList;

    /**
     * Read from the "PDA_SEND_TCP" preference in initTcp. Together with a non-empty station
     * address it shows the station field and starts the socket, and findSeedBySkuId also checks it
     * before sending grid lights.
     */
    private boolean isSendTcp = false;
    private boolean isSeedQty = false;

    /**
     * Call order matters. initTcp sets isSendTcp, which initComponse reads to show the station
     * field; initValue needs the bound views and may load a wave at once. Registering with
     * EventBus enables onMessageEvent and onEvent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_seed);
        initTcp();
        initComponse();
        initValue();
        registerPrintBroadcast();

        EventBus.getDefault().register(this);
    }

    /**
     * Adds the current wave number to the page extras reported by the base class. It holds 0 while
     * no wave is known.
     */
    @Override
    protected Map<String, Object> pageExt() {
        Map<String, Object> map = super.pageExt();
        map.put("wave_id", mWaveId);
        return map;
    }

    @Override
    protected String pageName() {
        return "播种";
    }

    /**
     * Asks the server whether this user may finish sowing. Only the exact reply "true" shows the
     * finish section, while any other reply hides it. A parsing exception or a failed request
     * shows the section, so a failed check leaves it usable.
     */
    private void loadFinshSeedBtnStatus() {
        JustRequestUtil.post(this, "/app/wms/outcheck/CheckoutWave.aspx#isAllowReturnValue=true", "CheckFinishSeedRight", new ArrayList<>(), new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String msg) {
                try {
                    String result = data.toString();
                    mFinishSeedLayout.setVisibility(result.equals("true") ? View.VISIBLE : View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                    mFinishSeedLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                mFinishSeedLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The configured station address must read "host:port". The method returns without a socket
     * when the setting is empty, TCP is switched off, the split does not give two parts, the host
     * fails StringUtil.ipVerify, or the port does not parse. ip and port are kept in fields so
     * ServerStopAndReconnect can reuse them.
     */
    private void initTcp() {
        isSendTcp = mSp.getBoolean("PDA_SEND_TCP", false);
        if (TextUtils.isEmpty(_WmsSeedSendIpAndPort) || !isSendTcp) {
            return;
        }
        // A value with no colon, or with a second colon, gives a length other than 2 and ends
        // setup here.
        String[] arr = _WmsSeedSendIpAndPort.split(":");
        if (arr.length != 2) {
            return;
        }

        ip = arr[0];
        if (!StringUtil.ipVerify(ip)) {
            DebugLog.e("ip不合法");
            return;
        }
        try {
            port = StringUtil.toInt(arr[1]);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }

        // Stops a thread left by an earlier instance of this screen before the new connection is
        // made.
        if (null != socksThread) {
            socksThread.StopNow();
            socksThread = null;
        }

        try {
            // On UnknownHostException, socksThread stays null, and sendMsg and sendObjectMsg then
            // send nothing.
            String hostAddress = InetAddress.getByName(ip).getHostAddress();
            socksThread = new SocksThread(handler, hostAddress, port);
            socksThread.start();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

    }


    /**
     * Binds every view and wires the listeners. The layout and the input chain are built here
     * once. initValue then decides which parts are visible and where focus starts.
     */
    private void initComponse() {
        waveIdLayout = findViewById(R.id.wave_id_layout);
        skuIdTxt = (TextView) findViewById(R.id.seed_sku_id_text);
        skuPropertiesValueTxt = (TextView) findViewById(R.id.seed_sku_propties_value_text);
        skuBinTxt = (TextView) findViewById(R.id.seed_sku_bin_txt);
        unSeedQtyTxt = (TextView) findViewById(R.id.seed_sku_unseed_qty_txt);
        mLayoutQty = (RelativeLayout) findViewById(R.id.layout_qty);

        waveIdEdit = (EditText) findViewById(R.id.seed_wave_id_edit);
        lookSeededBtn = (Button) findViewById(R.id.look_seeded_btn);
        lookUnSeededBtn = (Button) findViewById(R.id.look_unseeded_btn);
        skuEdit = (EditText) findViewById(R.id.seed_sku_edit);
        qtyEdit = (EditText) findViewById(R.id.seed_sku_qty_edit);
        printCodeEdit = (EditText) findViewById(R.id.wave_printcode_edit);
        openMatchOrderBtn = (Button) findViewById(R.id.match_order_btn);
        hintTxt = (TextView) findViewById(R.id.tv_hint);

        // 播种台布局
        mBeechIdLayout = findViewById(R.id.beech_id_layout);
        // 播种台编辑框
        mSeedBeechIdEdit = (EditText) findViewById(R.id.seed_beech_id_edit);

        endSkuSNBtn = (LongClickButton) findViewById(R.id.seed_end_skusn_btn);
        endPrintBtn = (LongClickButton) findViewById(R.id.seed_end_print_btn);
        mFinishSeedLayout = findViewById(R.id.finish_seed_layout);
        finishPrintBtn = (Button) findViewById(R.id.seed_finish_print_btn);

        addPrintBtn = (Button) findViewById(R.id.seed_add_print_btn);

        gotoCheckBtn = (Button) findViewById(R.id.seed_goto_check_btn);

        mIvChangeMerchant = (ImageView) findViewById(R.id.wms_change_btn);

        mWaveRemarkTV = (TextView) findViewById(R.id.wave_remark);
        mTvPartnerName = (TextView) findViewById(R.id.tv_partner_name);

        // Buttons are made non-focusable so the focus stays on the scan fields that receive
        // scanner Enter keys.
        openMatchOrderBtn.setFocusable(false);
        openMatchOrderBtn.setOnClickListener(btnClick);
        clearNoBtn = (ImageView) findViewById(R.id.clear_no_btn);

        mLayoutPartner = (LinearLayout) findViewById(R.id.layout_partner); // 合作方布局
        mTvWaveOrderQty = (TextView) findViewById(R.id.tv_wave_order_qty); // 订单量
        mTvWaveSeedQty = (TextView) findViewById(R.id.tv_wave_seed_qty);   // 播种进度

        mLlSeedCar = (LinearLayout) findViewById(R.id.ll_seed_car);        // 播种车布局
        mTvSeedCarNumber = (TextView) findViewById(R.id.tv_seed_car_number); // 播种车条码

        mBtnPrint = findViewById(R.id.btn_print); // 打印弹出
        mBtnPrint.setFocusable(false);
        mBtnPrint.setOnClickListener(btnClick);

        lookSeededBtn.setFocusable(false);
        lookSeededBtn.setOnClickListener(btnClick);
        lookUnSeededBtn.setFocusable(false);
        lookUnSeededBtn.setOnClickListener(btnClick);

        finishPrintBtn.setFocusable(false);
        finishPrintBtn.setOnClickListener(btnClick);
        addPrintBtn.setFocusable(false);
        addPrintBtn.setOnClickListener(btnClick);
        gotoCheckBtn.setFocusable(false);
        gotoCheckBtn.setOnClickListener(btnClick);
        mIvChangeMerchant.setFocusable(false);
        mIvChangeMerchant.setOnClickListener(btnClick);


        // A case-insensitive "true" for "AUTO_PICK_SKIP" makes both end buttons need a 1000 ms
        // long press. Otherwise a normal click opens the confirm dialog, so finishing goes through
        // longClickListener in one case and btnClick in the other.
        if (mSp.getString("AUTO_PICK_SKIP").equalsIgnoreCase("true")) {
            endSkuSNBtn.setLongClickTime(1000);
            endSkuSNBtn.setOnLongClickListener(longClickListener);
            endPrintBtn.setLongClickTime(1000);
            endPrintBtn.setOnLongClickListener(longClickListener);
        } else {
            endSkuSNBtn.setFocusable(false);
            endSkuSNBtn.setOnClickListener(btnClick);
            endPrintBtn.setFocusable(false);
            endPrintBtn.setOnClickListener(btnClick);
        }


        // The station field gets a text listener only when it is shown, which requires both a
        // station address and TCP switched on.
        addEditChangTextListener(waveIdEdit);
        // 配置播种台编码
        if (!TextUtils.isEmpty(_WmsSeedSendIpAndPort) && isSendTcp) {
            mBeechIdLayout.setVisibility(View.VISIBLE);
            addEditChangTextListener(mSeedBeechIdEdit);
        }
        addEditChangTextListener(skuEdit);
        addEditChangNumTextListener(qtyEdit);

        // Enter in the quantity box arrives through this Handler and submits the typed amount
        // through numEnter.
        setNumEditView(qtyEdit, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                isSeedQty = true;
                mSeedStart = System.currentTimeMillis();
                numEnter();
                return false;
            }
        }));
        waveIdEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isKeyEnter(actionId, event)) {
                    // With wave entry switched on, the value "-1" skips wave loading and moves
                    // straight to the station field (when TCP is set up) or to the SKU field. Any
                    // other value is loaded as a wave.
                    if (openMatchOrderBtn.isSelected() && waveIdEdit.getText().toString().equals("-1")) {
                        if (!TextUtils.isEmpty(_WmsSeedSendIpAndPort) && isSendTcp) {
                            setFocus(mSeedBeechIdEdit);
                        } else {
                            setFocus(skuEdit);
                        }

                    } else {
                        waveIdEditKeyPress();
                    }
                }
                return true;
            }
        });

        // Only afterTextChanged does anything: every edit re-checks whether the empty-wave hint
        // should show.
        waveIdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showWaveHintTxt();
            }
        });

        skuEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Checks run in a fixed order: empty input, a wave prefix, an invalid code,
                // command codes, carry codes, the seed-car requirement, loading the wave from a
                // unique code, the no-wave prompt, and finally the SKU lookup. Command and carry
                // codes come before the wave checks, so they work with no wave loaded, and a carry
                // scan can satisfy the binding requirement.
                if (isKeyEnter(actionId, event)) {
                    isSeedQty = false;
                    mSeedStart = System.currentTimeMillis();
                    final String skuIdStr = skuEdit.getText().toString().trim();
                    final String skuId = Utility.formatSkuId(skuEdit);

                    // 编码为空
                    if (StringUtil.isEmpty(skuIdStr)) {
                        // Enter on an empty box is consumed and ignored.
                        return true;
                    }

                    // 处理批次
                    if (skuIdStr.contains("w---") || skuIdStr.contains("W---")) {
                        // Both "w---" and "W---" are stripped before loading. Passing false means
                        // an error dialog from loadWave will not close this screen.
                        loadWave(skuId.replace("w---", "").replace("W---", ""), false);
                        return true;
                    }

                    // 非法skuId
                    if (!checkSkuId(skuId)) {
                        // An invalid code signals failure to the station and leaves the box text
                        // in place.
                        seedSkuFail();
                        return true;
                    }

                    // print
                    if (skuIdStr.equals("__PRINT__")) {
                        // The command codes __PRINT__, __FINISH__, __GIVEUP__ and __HANG__ are
                        // compared case-sensitively against the trimmed raw text, and each is
                        // handled before any wave check.
                        print();
                        return true;
                    }
                    // finish
                    if (skuIdStr.equals("__FINISH__")) {
                        finishSeed();
                        return true;
                    }
                    // giveup
                    if (skuIdStr.equals("__GIVEUP__")) {
                        giveUpSeed();
                        return true;
                    }
                    // 播种暂停
                    if (skuIdStr.equals("__HANG__")) {
                        hangSeed();
                        return true;
                    }

                    // 车载码
                    if (isCarryCode(skuIdStr)) {
                        // The carry code is bound to the current wave using the text after its
                        // four-character prefix. The box is cleared whatever the binding result.
                        MarkCarryCode(GetCarryCode(skuId), "sku");
                        setFocusAndSetText(skuEdit, "");
                        return true;
                    }


                    // 绑定播种车
                    if (mWaveId > 0 && null != seedWaveModel && seedWaveModel.IsNeedBindSeedCar) {
                        // While the loaded wave still needs a seed car, every SKU scan stops here.
                        // A successful MarkCarryCode or forceMarkCarryCode clears
                        // IsNeedBindSeedCar.
                        DialogJst.showError(mBaseActivity, "播种前，请先绑定播种车", 3);
                        setFocusAndSetText(skuEdit, "");
                        return true;
                    }

                    // 直接扫描唯一码加载批次
                    if (null == seedWaveModel && (isSkuSN(skuId, null) || _WMSSetting.GetSeriesNumberSku)) {
                        // With no wave loaded, a unique code, or any code when series-number
                        // scanning is on, asks the server which wave holds it. loadWaveBySkuSN
                        // then replays the scan.
                        loadWaveBySkuSN(skuId);
                        return true;
                    }
                    // 验证批次有效性
                    if (null == seedWaveModel || seedWaveModel.wave_id == 0) {
                        // In unique-code mode the wave is found from a scan, so focus stays on the
                        // SKU field. Otherwise the operator is sent to the wave field.
                        if (_SkuSnActivated) {
                            setFocus(skuEdit);
                            showToast("请输入唯一码确定批次");
                        } else {
                            setFocus(waveIdEdit);
                            showToast("请输入批次号确定批次");
                        }
                        return true;
                    }

                    // In merged delivery while the owner equals AllCoId, the server barcode lookup
                    // is skipped and the formatted code is seeded directly.
                    if (WmsConfig.getInstance().getConfig().IsTPWMergeDelivery && TextUtils.equals(AppConfig.getMapVal("owner_co_id"), WmsConfig.getInstance().getConfig().AllCoId)) {
                        skuIdEditKeyPress(skuId);
                    } else {
                        // 服务器解析条码，并验证skuId
                        JSONObject scanInfo = CommonRequest.skuScanInfoParse(skuId);
                        // The server-side parse gives the SkuId sent with the lookup, while the
                        // raw trimmed text is sent as the scanned value.
                        String sku_id = StringUtil.getString(scanInfo, "SkuId");

                        // The lookup reply decides which SKU code is seeded. Null or failed
                        // replies clear the box and show the error, and pack unique codes are
                        // refused.
                        CommonRequest.getSkuInfo(ErpSeedActivity.this, Scan.Seed, skuIdStr, sku_id, new CommonRequest.OnSkuLoadListener() {
                            @Override
                            public void onSkuLoaded(AjaxInfo ajaxInfo) {
                                if (null == ajaxInfo) {
                                    seedSkuFail();
                                    skuEdit.setText("");
                                    DialogJst.showError(mBaseActivity, "服务器返回数据异常，请退出重试", 3);
                                    return;
                                }
                                if (!ajaxInfo.IsSuccess) {
                                    seedSkuFail();
                                    skuEdit.setText("");
                                    DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
                                    return;
                                }
                                try {
                                    mSkuInfo = (SkuInfo) ajaxInfo.Obj;
                                    if (mSkuInfo == null) {
                                        DialogJst.showError(mBaseActivity, "服务器返回数据异常，请退出重试", 3);
                                        setFocusAndSetText(skuEdit, "");
                                        return;
                                    }
                                    // A code read from a pack unique code is refused, and the box
                                    // is cleared with no delay.
                                    if (mSkuInfo.isFromPackSn()) {
                                        DialogJst.showError(mBaseActivity, "播种暂不支持扫描箱唯一码，请先去开箱", 3);
                                        setFocusAndSetTextNoDelay(skuEdit, "");
                                        return;
                                    }
                                    // One scanned code can map to several SKUs. When one-to-many
                                    // SKU pick is enabled and there are several candidates, the
                                    // operator may need to choose, unless isChooseSkuCode is set.
                                    if (null != mSkuInfo.skuCodeItems && mSkuInfo.skuCodeItems.size() > 1 && !isChooseSkuCode && _WMSSetting.OneToMoreSkuPick) {
                                        Intent intent = new Intent();
                                        Bundle bundle = new Bundle();
                                        bundle.putString("skuCodeItems", "" + 1);
                                        intent.putExtras(bundle);
                                        intent.setClass(ErpSeedActivity.this, ErpSkuListActivity.class);

                                        // Candidates are limited to SKUs the wave knows, as
                                        // SkuMaps values or SkuNameDic keys compared in upper
                                        // case, and to entries whose "enabled" is 1, with a
                                        // missing field counting as 1. Without SkuMaps the whole
                                        // list goes to the chooser.
                                        if (null != seedWaveModel && null != seedWaveModel.SkuMaps) {
                                            JSONArray skuCodeItems = new JSONArray();
                                            for (int i = 0; i < mSkuInfo.skuCodeItems.size(); i++) {
                                                if ((seedWaveModel.SkuMaps.containsValue(mSkuInfo.skuCodeItems.getJSONObject(i).getString("sku_id").toUpperCase())
                                                        || (seedWaveModel.SkuNameDic != null && seedWaveModel.SkuNameDic.containsKey(mSkuInfo.skuCodeItems.getJSONObject(i).getString("sku_id").toUpperCase()))) && StringUtil.getIntValue(mSkuInfo.skuCodeItems.getJSONObject(i), "enabled", 1) == 1) {
                                                    skuCodeItems.add(mSkuInfo.skuCodeItems.getJSONObject(i));
                                                }
                                            }
                                            // No candidate left means no order in this wave needs
                                            // the scanned standard code.
                                            if (skuCodeItems.isEmpty()) {
                                                DialogJst.showError(mBaseActivity, "没有任何订单需要该国标码" + mSkuInfo.SkuCode, 3);
                                                setFocusAndSetTextNoDelay(skuEdit, "");
                                                return;
                                            }
                                            // The list is handed to ErpSkuListActivity through
                                            // temporary storage, not through the Intent. It is
                                            // saved even when a single candidate is seeded
                                            // directly.
                                            JustSP.get().saveTempData(skuCodeItems.toJSONString());
                                            // A single remaining candidate is seeded at once
                                            // without opening the chooser.
                                            if (skuCodeItems.size() == 1) {
                                                skuIdEditKeyPress(StringUtil.getString(skuCodeItems.getJSONObject(0), "sku_id"));
                                                return;
                                            }
                                        } else {
                                            JustSP.get().saveTempData(mSkuInfo.skuCodeItems.toJSONString());
                                        }
                                        // The chooser's result comes back through
                                        // intentActivityResultLauncher, which seeds the chosen SKU
                                        // 50 ms later.
                                        intentActivityResultLauncher.launch(intent);
                                        setFocusAndSetTextNoDelay(skuEdit, "");
                                    } else {
                                        // Picks which value to seed. A scan equal to SkuCode or to
                                        // one of OtherSkus seeds the resolved SkuId. A unique code
                                        // keeps the raw scan so it can act as the owner code.
                                        // Anything else also seeds SkuId.
                                        isChooseSkuCode = false;
                                        if (TextUtils.equals(skuId, mSkuInfo.SkuCode)) {
                                            skuIdEditKeyPress(mSkuInfo.SkuId); //如果扫描商品码、国标码、条码
                                        } else if (isGetOtherSkuidsCodeArray(skuId)) {
                                            skuIdEditKeyPress(mSkuInfo.SkuId); //如果扫描商品码、国标码、条码
                                        } else if (mSkuInfo.isSkuSn()) {
                                            skuIdEditKeyPress(skuId);
                                        } else {
                                            skuIdEditKeyPress(mSkuInfo.SkuId); //如果扫描商品码、国标码、条码
                                        }
                                    }
                                } catch (Exception e) {
                                    DialogJst.showError(mBaseActivity, e, 4);
                                }
                            }
                        });
                    }
                }
                return true;
            }
        });

        // Print-field codes are tried in a fixed order: check printer, printer, wave printer, then
        // check key. Unmatched text shows an error. Afterwards focus returns to the field that was
        // active before the print field was touched.
        printCodeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isKeyEnter(actionId, event)) {
                    // StringUtil.formatInput is applied before the prefix tests, so each test sees
                    // the formatted text.
                    String printCode = StringUtil.formatInput(printCodeEdit.getText().toString());
                    if (isCheckPrinterKey(printCode)) {
                        SetCheckPrinter(printCode);
                    } else if (isPrinterKey(printCode)) {
                        SetPrinter(printCode);
                    } else if (isWavePrinterKey(printCode)) {
                        setWavePrinter(printCode);
                        printCodeEdit.setText("");
                    } else if (IsCheckKey(printCode)) {
                        // In the plain-text protocol, the station gets its finish or fail summary
                        // before the checkout request is posted.
                        if (!_WmsSeedSendJson) {
                            seedSkuFinish();
                        }
                        setCheck(printCode);
                    } else {
                        DialogJst.showError(mBaseActivity, "打印码错误", 1);
                    }

                    // lastFocusView is updated by touchListener and skips the print field itself,
                    // so this returns to the previous scan field.
                    if (null != lastFocusView && lastFocusView instanceof EditText) {
                        setFocus((EditText) lastFocusView);
                    }
                }
                return true;
            }
        });

        mSeedBeechIdEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isKeyEnter(actionId, event)) {
                    // beechCode is the station code placed in front of every bin index sent to the
                    // station. It stays null until this field is confirmed. A blank entry keeps
                    // focus here and sends nothing.
                    beechCode = mSeedBeechIdEdit.getText().toString().trim();
                    if (!TextUtils.isEmpty(beechCode)) {
                        setFocus(skuEdit);
                        // "Start" is sent only in the plain-text protocol. The JSON protocol has
                        // no matching message here.
                        if (!_WmsSeedSendJson) {
                            sendMsg(System.currentTimeMillis(), beechCode, "Start");
                        }
                    }
                }
                return true;
            }
        });

        // 选择商品回调
        intentActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // A result without data is ignored, and so is a non-OK result. isChooseSkuCode is
            // reset only for an OK result.
            if (result.getData() == null) return;
            final Intent data = result.getData();
            // The chosen SKU is put in the box first and processed 50 ms later.
            if (result.getResultCode() == RESULT_OK) {
                final String skuId = data.getStringExtra("skuid");
                isChooseSkuCode = false;
                if (!StringUtil.isEmpty(skuId)) {
                    setFocusAndSetTextNoDelay(skuEdit, skuId);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                skuIdEditKeyPress(skuId);
                            } catch (Exception e) {
                                MyLog.d("e", e);
                            }
                        }
                    }, 50);
                }
            }
        });
        // 触摸事件
        waveIdEdit.setOnTouchListener(touchListener);
        // The same listener on every input field decides which field may take focus on a touch.
        mSeedBeechIdEdit.setOnTouchListener(touchListener);
        skuEdit.setOnTouchListener(touchListener);
        qtyEdit.setOnTouchListener(touchListener);
        printCodeEdit.setOnTouchListener(touchListener);
    }

    /**
     * Case-insensitive membership test of the scanned code in mSkuInfo.OtherSkus. For example,
     * OtherSkus ["ab-1"] and a scan "AB-1" gives true. An empty list gives false, and an exception
     * while reading the list (for example, a null list) also gives false.
     */
    private boolean isGetOtherSkuidsCodeArray(String skuId) {
        JSONArray otherSkuidsCodeArray = new JSONArray();
        try {
            if (null != mSkuInfo && !mSkuInfo.OtherSkus.isEmpty()) {
                for (int i = 0; i < mSkuInfo.OtherSkus.size(); i++) {
                    otherSkuidsCodeArray.add(mSkuInfo.OtherSkus.get(i).toUpperCase());
                }
            }
        } catch (Exception e) {
            otherSkuidsCodeArray = new JSONArray();
        }
        // The isEmpty test only short-circuits. An empty array contains nothing either way.
        return !otherSkuidsCodeArray.isEmpty() && otherSkuidsCodeArray.contains(skuId.toUpperCase()) ? true : false;
    }

    /**
     * The wave printer is sent as the code followed by mWaveId, so a wave must be known for the
     * server to attach it. The Handler clears the field and tells the operator to wait.
     */
    public void setWavePrinter(String Printer) {
        List<Object> params = new ArrayList<Object>();
        params.add(Printer);
        params.add(this.mWaveId);
        try {
            // An exception while posting shows the error and returns focus to the cleared SKU
            // field.
            postString("/app/wms/wave/pickwave.aspx", "SetWavePrinter", params, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    printCodeEdit.setText("");
                    DialogJst.showError(mBaseActivity, "请等待打印", 1);
                    return false;
                }
            }));
        } catch (Exception e) {
            DialogJst.showError(mBaseActivity, e, 4);
            setFocusAndSetText(skuEdit, "");
        }

    }

    /**
     * Same parameters as setWavePrinter, sent to the "SetPrinter" method. The Handler only clears
     * the print field.
     */
    public void SetPrinter(String Printer) {
        List<Object> params = new ArrayList<Object>();
        params.add(Printer);
        params.add(this.mWaveId);
        try {
            postString("/app/wms/wave/pickwave.aspx", "SetPrinter", params, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    printCodeEdit.setText("");
                    return false;
                }
            }));
        } catch (Exception e) {
            DialogJst.showError(mBaseActivity, e, 4);
            setFocusAndSetText(skuEdit, "");
        }
    }

    /**
     * Posts the check printer for this wave. The Handler clears the field, keeps focus there, and
     * tells the operator the system will check and print.
     */
    public void SetCheckPrinter(String Printer) {
        List<Object> params = new ArrayList<Object>();
        params.add(Printer);
        params.add(this.mWaveId);
        try {
            postString("/app/wms/wave/pickwave.aspx", "SetCheckPrinter", params, new Handler() {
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

    /**
     * Only the wave number is sent, and the check code text is not passed to the server. The
     * Handler clears the print field and reports success.
     */
    public void setCheck(String check) {
        List<Object> params = new ArrayList<Object>();
        params.add(this.mWaveId);
        try {
            postString("/app/wms/wave/seedwave.aspx", "CheckoutSeed", params, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    printCodeEdit.setText("");
                    DialogJst.showError(mBaseActivity, "执行成功", 1);
                }
            });
        } catch (Exception e) {
            DialogJst.showError(mBaseActivity, e, 4);
            setFocusAndSetText(skuEdit, "");
        }
    }

    /**
     * Requires more than four characters, so "c---" alone is rejected while "C---12" passes. Only
     * lower-case "c---" or upper-case "C---" prefixes match.
     */
    public boolean IsCarryCode(String str) {
        return str != null && str.length() > 4 && (str.startsWith("c---") || str.startsWith("C---"));
    }

    /**
     * The prefix must be entirely "__CHECK__" or entirely "__check__". Mixed case is not accepted.
     */
    public boolean IsCheckKey(String str) {
        return !StringUtil.isEmpty(str) && (str.startsWith("__CHECK__") || str.startsWith("__check__"));
    }

    /**
     * The hint shows only while wave entry is switched on and the wave box is empty. Visibility is
     * changed only when it differs, so repeated text changes do little work.
     */
    private void showWaveHintTxt() {
        if (openMatchOrderBtn.isSelected() && StringUtil.isEmpty(waveIdEdit.getText().toString())) {
            if (hintTxt.getVisibility() != View.VISIBLE) {
                hintTxt.setVisibility(View.VISIBLE);
            }
        } else if (hintTxt.getVisibility() != View.GONE) {
            hintTxt.setVisibility(View.GONE);
        }
    }

    /**
     * 数量回车响应
     */
    private void numEnter() {
        // The amount must pass StringUtil.isQty. Anything else shows the number error and sends
        // focus back to the SKU field without seeding.
        final String num = StringUtil.formatInput(qtyEdit.getText().toString());
        if (StringUtil.isQty(num)) {
            seedItem(StringUtil.toInt(num));
        } else {
            setErrorInfo(R.string.err_number);
            setFocus(skuEdit);
        }
    }

    /**
     * Resets and reloads the screen from the Intent. Besides onCreate, it is called after giving
     * up, after a rejected batch seed, and for results 102 (with no saved model) and 108. A
     * missing extras bundle closes the screen.
     */
    private void initValue() {
        setTitle("播种(" + mSp.getUserName() + ")");
        isSeedLookPick = mSp.getBoolean("SEED_LOOK_PICK", false);
        // 批次的数据
        Bundle b = this.getIntent().getExtras();
        // Without extras there is no way to know the wave or mode, so the screen shows a message
        // and closes.
        if (null == b) {
            ToastUtil.getInstance().showToast("批次信息为空");
            finish();
            return;
        }
        // A missing "waveId" keeps mWaveId as it is, which is 0 on a fresh screen.
        if (b.containsKey("waveId"))
            this.mWaveId = b.getInt("waveId");


        // Quantity is preset to 1 when every scan counts as one unit: in order-code mode, in
        // unique-code mode, or when quantity entry is disabled.
        if (_OrderCode || _SkuSnActivated || !_SeedQty) {
            qtyEdit.setText(String.valueOf(1));
        }
        // Unique-code mode ends through endSkuSNBtn and other modes through endPrintBtn. Both lead
        // to finishSeed.
        if (_SkuSnActivated) {
            endSkuSNBtn.setVisibility(View.VISIBLE);
            endPrintBtn.setVisibility(View.GONE);
        } else {
            endSkuSNBtn.setVisibility(View.GONE);
            endPrintBtn.setVisibility(View.VISIBLE);
        }

        // In unique-code mode with no wave passed, the wave field is hidden and the wave is found
        // from the first scan, unless the saved wave-entry toggle switches it back on.
        if (_SkuSnActivated) {
            // A wave passed from the list is shown and loaded at once, and the toggle button is
            // hidden.
            if (this.mWaveId > 0) {
                waveIdLayout.setVisibility(View.VISIBLE);
                openMatchOrderBtn.setVisibility(View.GONE);
                waveIdEdit.setText(String.valueOf(this.mWaveId));
                waveIdEditKeyPress();

            } else {
                waveIdLayout.setVisibility(View.GONE);
                openMatchOrderBtn.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(_WmsSeedSendIpAndPort) && isSendTcp) {
                    setFocus(mSeedBeechIdEdit);
                } else {
                    setFocus(skuEdit);
                }
                showOpenMatchOrderBtn();
            }
        } else {
            // Outside unique-code mode a wave is required. A passed one loads immediately;
            // otherwise the wave field takes focus.
            if (this.mWaveId > 0) {
                waveIdEdit.setText(String.valueOf(this.mWaveId));
                waveIdEditKeyPress();
            } else {
                setFocus(waveIdEdit);
            }
        }

        // The change-merchant icon shows only when owners exist and merged delivery is enabled.
        initMerchantByThird();
        mIvChangeMerchant.setVisibility(mOwners.isEmpty() ? View.GONE : WmsConfig.getInstance().getConfig().IsTPWMergeDelivery ? View.VISIBLE : View.GONE);
        // The quantity row is hidden in one-to-many look-pick mode, because quantities come from
        // the grid screen.
        mLayoutQty.setVisibility(isSeedLookPick ? View.GONE : View.VISIBLE);
        // Runs after the views are bound, because the callback writes to mFinishSeedLayout.
        loadFinshSeedBtnStatus();
    }

    /**
     * Restores the saved "seed_open_wave_id" toggle. When it is on, quantity is cleared and focus
     * goes to the wave field; when it is off, quantity is "1" and focus goes to SKU. Any loaded
     * wave is dropped and the wave box is emptied.
     */
    private void showOpenMatchOrderBtn() {
        boolean isOpenWaveId = JustSP.get().getBoolean("seed_open_wave_id");
        openMatchOrderBtn.setSelected(isOpenWaveId);
        openMatchOrderBtn.setText(isOpenWaveId ? "关闭输入批次号" : "开启输入批次号");
        waveIdLayout.setVisibility(isOpenWaveId ? View.VISIBLE : View.GONE);
        qtyEdit.setText(isOpenWaveId ? "" : "1");
        this.showWaveHintTxt();
        if (isOpenWaveId) {
            setFocus(waveIdEdit);
        } else {
            setFocus(skuEdit);
        }
        // Dropping the model makes the next scan resolve a wave again.
        seedWaveModel = null;
        waveIdEdit.setText("");
    }

    /**
     * Flips and saves the toggle, then applies the same layout, focus and reset as
     * showOpenMatchOrderBtn. Switching either way discards the loaded wave.
     */
    private void changeOpenMatchOrderBtn() {
        boolean isOpenWaveId = !openMatchOrderBtn.isSelected();
        // Saved so showOpenMatchOrderBtn can restore the choice on the next visit.
        JustSP.get().putBoolean("seed_open_wave_id", isOpenWaveId);
        openMatchOrderBtn.setSelected(isOpenWaveId);
        openMatchOrderBtn.setText(isOpenWaveId ? "关闭输入批次号" : "开启输入批次号");
        waveIdLayout.setVisibility(isOpenWaveId ? View.VISIBLE : View.GONE);
        qtyEdit.setText(isOpenWaveId ? "" : "1");
        this.showWaveHintTxt();
        if (isOpenWaveId) {
            setFocus(waveIdEdit);
        } else {
            setFocus(skuEdit);
        }
        seedWaveModel = null;
        waveIdEdit.setText("");
    }

    // 打开验货页面
    private void gotoCheck() {
        // The IsOldCheckoutMulti setting chooses which checkout route opens.
        if (WmsConfig.getInstance().getConfig().IsOldCheckoutMulti) {
            RouterUtil.startActivity(this, "/wms/checkout/checkout2");
        } else {
            RouterUtil.startActivity(this, "/wms/checkout/checkoutMulti");
        }
    }

    /**
     * waveId输入
     */
    protected void waveIdEditKeyPress() {
        // Handles four inputs: "__NEW_WAVE__", a carry code with a "c---" or "C---" prefix, an
        // integer wave number, or anything else as an error. Empty input is ignored.
        final String waveId = StringUtil.formatInput(waveIdEdit.getText().toString());
        if (StringUtil.isEmpty(waveId)) {
            return;
        }

        // A new wave can be created from the device only in order-code mode. Otherwise an error is
        // shown and focus stays on the wave field.
        if (waveId.equals("__NEW_WAVE__")) {
            if (_OrderCode) {
                ArrayList<Object> newWaveParams = new ArrayList<Object>();

                try {
                    post("/app/wms/wave/seedwave.aspx", "NewWave", newWaveParams, new Handler(new Handler.Callback() {

                        @Override
                        public boolean handleMessage(Message msg) {
                            try {
                                AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                                if (ajaxInfo.IsSuccess) {
                                    JSONObject jsonObject = (JSONObject) ajaxInfo.Obj;
                                    parseSeedWave(jsonObject);
                                    renderSeed();
                                } else {
                                    DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 0);
                                }
                            } catch (Exception e) {
                                setErrorInfo(e.getMessage());
                            }
                            return false;
                        }
                    }));
                } catch (Exception e) {
                    setErrorInfo(e.getMessage());
                }
            } else {
                setErrorInfo("没有启用订单码，不能自动创建新批次");
                setFocus(waveIdEdit);
            }
        } else if (waveId.startsWith("c---") || waveId.startsWith("C---")) {
            // The four-character prefix is removed, and the server returns the wave bound to that
            // carry code.
            List<Object> carryCodeParams = new ArrayList<Object>();
            carryCodeParams.add(waveId.substring(4));
            try {
                post("/app/wms/wave/seedwave.aspx", "LoadSeedWaveByCarryCode", carryCodeParams, new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        try {
                            AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                            if (ajaxInfo.IsSuccess) {
                                JSONObject jsonObject = (JSONObject) ajaxInfo.Obj;
                                parseSeedWave(jsonObject);
                                renderSeed();
                            } else {
                                setFocus(waveIdEdit);
                                DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
                            }
                        } catch (Exception e) {
                            setErrorInfo(e.getMessage());
                        }
                        return false;
                    }
                }));
            } catch (Exception e) {
                setErrorInfo(e.getMessage());
            }
        } else if (StringUtil.isInteger(waveId) == true) {
            // Passing true means that confirming a load error closes this screen, which suits
            // waves opened from the wave list.
            loadWave(waveId, true);
        } else {
            setErrorInfo("请输入正确的批次号");
        }
    }

    /**
     * Posts the wave number and, on success, parses and renders the reply. On failure focus
     * returns to the wave field with an error sound and the reply is sorted into two cases.
     */
    private void loadWave(final String waveId, final boolean isFromWaveList) {
        List<Object> params = new ArrayList<Object>();
        params.add(waveId);
        try {
            post("/app/wms/wave/seedwave.aspx", "LoadWave", params, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    try {
                        AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                        // On success in unique-code mode, the SKU box is cleared and the wave
                        // field is shown locked with the number that was loaded.
                        if (ajaxInfo.IsSuccess) {
                            if (_SkuSnActivated) {
                                skuEdit.setText("");
                                showToast("获取批次成功");
                                showWaveIdLayout(waveId);
                            }
                            JSONObject jsonObject = null;
                            jsonObject = (JSONObject) ajaxInfo.Obj;
                            parseSeedWave(jsonObject);
                            renderSeed();
                        } else {
                            // A reply saying the wave waits for outbound checking is treated as
                            // already sown. The finish state is shown and the wave-entry toggle is
                            // hidden.
                            setFocus(waveIdEdit);
                            playAir();
                            if (ajaxInfo.ErrorMsg.contains("等待出库验货，不能播种")) {
                                showToast(ajaxInfo.ErrorMsg);
                                showWaveFinish();
                                openMatchOrderBtn.setVisibility(View.GONE);
                            } else {
                                // Other errors need confirming. Confirming closes the screen only
                                // when the load came from the wave list.
                                DialogJst.sendConfrimMessage(mBaseActivity, ajaxInfo.ErrorMsg, new DialogJst.OnConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        if (isFromWaveList) {
                                            finish();
                                        }
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        setErrorInfo(e.getMessage());
                    }
                    return false;
                }
            }));
        } catch (Exception e) {
            setErrorInfo(e.getMessage());
        }
    }

    /**
     * The field is locked only when it was hidden, which marks a wave found from a scan. The wave
     * number is always written.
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
     * An existing model is reused, not replaced. SkuMaps, SkuNameDic, Pick2SkuSns and Seeds are only
     * overwritten when the reply carries them, so values from an earlier load survive otherwise. A
     * null reply changes nothing.
     */
    private void parseSeedWave(JSONObject jsonObject) {
        // The reply fills the existing model field by field. The one exception is Inouts, which is
        // rebuilt in full each time.
        if (null == jsonObject) {
            return;
        }
        if (null == seedWaveModel) {
            seedWaveModel = new SeedWaveModel();
        }


        // The binding requirement is re-read on every load, so a reload can bring back a car
        // requirement cleared earlier.
        seedWaveModel.IsNeedBindSeedCar = StringUtil.getBooleanValue(jsonObject, "IsNeedBindSeedCar");

        // The fallback "-------" is the same placeholder ResetSeed writes into the remark view.
        seedWaveModel.remark = StringUtil.getString(jsonObject, "remark", "-------");
        seedWaveModel.wave_id = StringUtil.getIntValue(jsonObject, "wave_id", 0);
        seedWaveModel.sku_qty = StringUtil.getIntValue(jsonObject, "sku_qty", 0);
        seedWaveModel.order_count = StringUtil.getString(jsonObject, "order_count", "0");

        // The wave number is taken from the reply only when none is known yet. A number passed in
        // the Intent is kept.
        if (mWaveId == 0) {
            mWaveId = StringUtil.getIntValue(jsonObject, "wave_id", 0);
        }
        // A key counts as present when its string form is non-empty. A missing key keeps the
        // previous SkuMaps.
        if (!StringUtil.isEmpty(StringUtil.getString(jsonObject, "SkuMaps", ""))) {
            seedWaveModel.SkuMaps = jsonObject.getJSONObject("SkuMaps");
        }

        if (!StringUtil.isEmpty(StringUtil.getString(jsonObject, "SkuNameDic", ""))) {
            seedWaveModel.SkuNameDic = jsonObject.getJSONObject("SkuNameDic");
        }

        if (!StringUtil.isEmpty(StringUtil.getString(jsonObject, "Pick2SkuSns", ""))) {
            seedWaveModel.Pick2SkuSns = jsonObject.getJSONArray("Pick2SkuSns");
        }

        if (!StringUtil.isEmpty(StringUtil.getString(jsonObject, "Seeds", ""))) {
            seedWaveModel.Seeds = jsonObject.getJSONArray("Seeds").toJavaList(SeedModel.class);
        }

        // The seed-car row is shown when the reply has a CarryCode. It is not hidden here when the
        // code is absent.
        if (StringUtil.isNotEmpty(StringUtil.getString(jsonObject, "CarryCode", ""))) {
            mLlSeedCar.setVisibility(View.VISIBLE);
            mTvSeedCarNumber.setText(StringUtil.getString(jsonObject, "CarryCode", ""));
        }
        // seed_begin is the offset calcSeedIndex adds to each order's position in the wave.
        seedWaveModel.seed_begin = StringUtil.getIntValue(jsonObject, "seed_begin", 0);

        JSONArray array = null;
        if (!StringUtil.isEmpty(StringUtil.getString(jsonObject, "Inouts", ""))) {
            array = jsonObject.getJSONArray("Inouts");
        }
        //重新解析将进度更新一下
        mWaveSeedQty = 0;
        // The seeded total is recounted from the item seed_qty values of this reply, because the
        // loop below adds to mWaveSeedQty from 0.
        List<InoutModel> Inouts = new ArrayList<InoutModel>();
        if (null != array) {
            int len = array.size();
            for (int i = 0; i < len; i++) {
                JSONObject object = array.getJSONObject(i);

                InoutModel inout = new InoutModel();
                inout.bin_id = StringUtil.getIntValue(object, "bin_id", 0);
                inout.idx = StringUtil.getIntValue(object, "idx", 0);
                inout.status = StringUtil.getString(object, "status", "");
                inout.items = new ArrayList<InoutItemModel>();
                inout.io_id = StringUtil.getLongValue(object, "io_id", 0L);
                inout.lc_id = StringUtil.getString(object, "lc_id", "");
                inout.co_id = StringUtil.getString(object, "co_id", "");
                // order_codes is kept for order-code mode, where calcSeedIOQty and calcSeededIOQty
                // can count codes instead of items.
                inout.order_codes = object.getJSONObject("order_codes");

                Inouts.add(inout);
                JSONArray items = object.getJSONArray("items");
                int ilen = items.size();
                for (int j = 0; j < ilen; j++) {
                    JSONObject jsonObject0 = items.getJSONObject(j);

                    InoutItemModel item = new InoutItemModel();
                    item.ioi_id = StringUtil.getLongValue(jsonObject0, "ioi_id", 0);
                    item.properties_value = StringUtil.getString(jsonObject0, "properties_value", "");
                    item.name = StringUtil.getString(jsonObject0, "name", "");
                    item.sku_id = StringUtil.getString(jsonObject0, "sku_id", "");
                    item.seed_qty = StringUtil.getBigDecimal(jsonObject0, "seed_qty");
                    item.qty = StringUtil.getBigDecimal(jsonObject0, "qty");
                    //合作方code
                    item.co_id = StringUtil.getString(object, "co_id", "");

                    inout.items.add(item);

                    // Each item's seed_qty is turned into an int through its display form and
                    // added. For example, items with 2 and 3 seeded give 5.
                    mWaveSeedQty += StringUtil.toInt(DecimalUtil.getShowBigDecimal(item.seed_qty));
                }
            }
        }


        // The order list is always replaced, so earlier in-memory changes such as finished flags
        // are lost. renderSeed recomputes them.
        seedWaveModel.Inouts = Inouts;
        // Remaining is sku_qty minus the recount. For example, sku_qty 10 with 4 seeded shows
        // "4/6".
        mTvWaveSeedQty.setText(mWaveSeedQty + "/" + (seedWaveModel.sku_qty - mWaveSeedQty));
        mTvWaveOrderQty.setText(seedWaveModel.order_count);

    }

    /**
     * Redraws the wave after a load. Each order's needed and seeded totals are recomputed, the
     * seeded total is shown, and the buttons and focus are set depending on whether the wave is
     * complete.
     */
    private void renderSeed() {
        // Recounted from scratch, like parseSeedWave, so calling both does not double the total.
        mWaveSeedQty = 0;
        if (null != mWaveRemarkTV && null != seedWaveModel) {
            mWaveRemarkTV.setText(seedWaveModel.remark);
        }
        if (null != waveIdEdit && null != seedWaveModel) {
            waveIdEdit.setText(String.valueOf(seedWaveModel.wave_id));
        }

        if (seedWaveModel != null && null != seedWaveModel.Inouts) {
            for (InoutModel inout : seedWaveModel.Inouts) {
                if (inout.items != null) {
                    for (InoutItemModel item : inout.items) {
                        //累计播种数量
                        mWaveSeedQty += StringUtil.toInt(DecimalUtil.getShowBigDecimal(item.seed_qty));
                    }
                }

                // Sets qty, seeded_qty and finished on each order, which findSeedIo and
                // checkWaveFinish depend on.
                renderSeedIO(inout);
            }
        }
        mTvWaveSeedQty.setText(mWaveSeedQty + "/" + (seedWaveModel.sku_qty - mWaveSeedQty));
        // 检测批次是否播种完成
        if (checkWaveFinish(false)) {
            // A finished wave offers reprint and checkout only. checkWaveFinish(false) has already
            // shown the finish message.
            endSkuSNBtn.setVisibility(View.GONE);
            endPrintBtn.setVisibility(View.GONE);
            finishPrintBtn.setVisibility(View.GONE);
            addPrintBtn.setVisibility(View.VISIBLE);
            gotoCheckBtn.setVisibility(View.VISIBLE);
        } else { // 该批次未播种完成
            // An unfinished wave shows the end button for the current mode and hides the print
            // buttons.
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

            // With a station set up, focus starts on the station field so a station code can be
            // scanned first.
            if (!TextUtils.isEmpty(_WmsSeedSendIpAndPort) && isSendTcp) {
                setFocus(mSeedBeechIdEdit);
            } else {
                setFocus(skuEdit);
            }
        }
    }

    // 计算订单的应播和已播数量
    private void renderSeedIO(InoutModel inout) {
        // Both totals are stored as BigDecimal so calcIOSeedFinished can compare them.
        inout.qty = DecimalUtil.toBigDecimal(calcSeedIOQty(inout));//应播种数量
        inout.seeded_qty = DecimalUtil.toBigDecimal(calcSeededIOQty(inout));//已播种数量
        calcIOSeedFinished(inout);

    }

    /**
     * Adds item qty values through their display form. For example, items of 2 and 3 give 5. When
     * an order has no item list, the number of order codes is used instead.
     */
    protected int calcSeedIOQty(InoutModel io) {
        int orderQty = 0;

        if (io.items != null) {
            for (InoutItemModel item : io.items) {
                orderQty += StringUtil.toInt(DecimalUtil.getShowBigDecimal(item.qty));
            }
        } else {
            // parseSeedWave always gives orders an item list, so this branch applies to orders
            // built from a scanOrderCode reply or restored from temporary data.
            orderQty += io.order_codes.keySet().size();
        }
        return orderQty;
    }

    /**
     * Adds item seed_qty values. For an order without items, it counts the order-code keys whose
     * mapped value is not null.
     */
    protected int calcSeededIOQty(InoutModel io) {
        int seededQty = 0;

        if (io.items != null) {
            for (InoutItemModel item : io.items) {
                seededQty += StringUtil.toInt(DecimalUtil.getShowBigDecimal(item.seed_qty));
            }
        } else {
            for (String skuId : io.order_codes.keySet()) {
                if (io.order_codes.get(skuId) != null)
                    seededQty += 1;
            }
        }
        return seededQty;
    }

    protected void calcIOSeedFinished(InoutModel inout) {
        // An order is finished once seeded reaches needed. For example, 5 seeded of 5 gives true,
        // and an order needing 0 is finished at once.
        inout.finished = DecimalUtil.greaterOrEqualThan(inout.seeded_qty, inout.qty);
    }

    /**
     * Returns true when no waiting order is unfinished. Passing false also shows the finish state,
     * while true only tests.
     */
    protected boolean checkWaveFinish(boolean hint) {

        // In order-code mode the wave is never considered finished automatically.
        if (_OrderCode) // 按订单码模式，不自动判断
            return false;
        if (seedWaveModel == null || seedWaveModel.Inouts == null) {
            return false;
        }

        // Only orders with status "waitconfirm" (any case) can block completion. Orders in other
        // states, and a wave with no orders, count as complete.
        for (InoutModel inout : seedWaveModel.Inouts) {
            if (!inout.finished && inout.status.equalsIgnoreCase("waitconfirm")) {
                return false;
            }
        }

        // 播种完成
        if (!hint) {
            showWaveFinish();
        }
        return true;
    }

    protected void showWaveFinish() {
        hideInputSoft(waveIdEdit);
        hideInputSoft(skuEdit);
        hideInputSoft(qtyEdit);
        // The marker text stays in the SKU box so it is clear no more scans are expected, and
        // focus moves to the print field.
        skuEdit.setText("--播种完成--");
        setFocus(printCodeEdit);
        // The finish sound and print prompt are skipped in unique-code mode.
        if (!_SkuSnActivated) {
            playPiciEnd();
            DialogJst.sendShowMessage(mBaseActivity, "播种完成，请点击 [打印]打印快递单");
        }
        if (null != keyView) {
            keyView.hideKeyboard();
        }
    }

    // 是否启用输入同批次商品累加(国标码启用序列号 & SKU码启用唯一码)
    private boolean isGetSeriesNumberSkuAndSkuIsSn() {
        // True when series-number scanning is on and the looked-up SKU is unique-coded. Scanned
        // unique codes are then mapped to SKUs through Pick2SkuSns.
        return _WMSSetting.GetSeriesNumberSku && null != mSkuInfo && mSkuInfo.isSn == true;
    }

    // 是否启用输入同批次商品累加(SKU码启用序列号)
    private boolean isGetSeriesNumberSku() {
        // True when series-number scanning is on and the looked-up SKU is neither serial-numbered
        // nor unique-coded.
        return _WMSSetting.GetSeriesNumberSku && null != mSkuInfo && mSkuInfo.IsSerialNumber == false && mSkuInfo.isSn == false;
    }

    /**
     * skuId事件
     */
    protected void skuIdEditKeyPress(String skuId) {
        // Entry point for a resolved code. Besides the scan listener, it is called by the chooser
        // result, by loadWaveBySkuSN after loading, and by the merged-delivery path. That is why
        // the checks on code validity, command codes and a loaded wave are repeated here.
        try {
            if (!checkSkuId(skuId)) {
                seedSkuFail();
                return;
            }

            if (skuId.equals("__PRINT__")) {
                print();
                return;
            }

            if (skuId.equals("__FINISH__")) {
                finishSeed();
                return;
            }

            if (skuId.equals("__GIVEUP__")) {
                giveUpSeed();
                return;
            }

            if (skuId.equals("__HANG__")) {
                hangSeed();
                return;
            }

            // Replaying a scan after loadWaveBySkuSN finds a model, so this branch does not loop
            // back into loading.
            if (null == seedWaveModel && (isSkuSN(skuId, null) || _WMSSetting.GetSeriesNumberSku)) {
                loadWaveBySkuSN(skuId);
                return;
            }

            if (null == seedWaveModel || seedWaveModel.wave_id == 0) {
                if (_SkuSnActivated) {
                    setFocus(skuEdit);
                    showToast("请输入唯一码确定批次");
                } else {
                    setFocus(waveIdEdit);
                    showToast("请输入批次号确定批次");
                }
                return;
            }

            if (!StringUtil.isEmpty(skuId)) {
                // Cleared per scan so a unique code from the previous scan is not sent with this
                // one.
                _SkuSn = "";
                // In unique-code mode, when the looked-up SKU demands a unique-code scan, the scan
                // is checked before any seeding.
                if (_SkuSnActivated && SkuUtil.isInvalidByPickMustScanSn(mSkuInfo)) {
                    String s = findSeedSkuId(skuId); // 找商品id
                    // The mapping test treats the scan as unmapped when the SkuMaps result equals
                    // it or has the same length.
                    if (s.equals(skuId) || s.length() == skuId.length()) {
                        if (isGetSeriesNumberSkuAndSkuIsSn()) {
                            String s1 = findSeedSkuIdSn(skuId);
                            // A unique code not found in Pick2SkuSns comes back unchanged, so the
                            // server is asked through getSn. A known code is remembered as _SkuSn
                            // and its SKU is seeded.
                            if (skuId.equals(s1)) {
                                getSn(skuId);
                                return;
                            }
                            _SkuSn = skuId;
                            skuId = s1;
                        } else if (null != mSkuInfo && !mSkuInfo.isSkuSn() && mSkuInfo.IsSerialNumber) {
                            seedSkuFail();
                            DialogJst.showError(this, "扫描的条码必须为唯一码！(错误码：" + skuId + ")", 3);
                            skuEdit.setText("");
                            return;
                        }

                    }
                } else if (_SkuSnActivated && isGetSeriesNumberSkuAndSkuIsSn()) {
                    // Same Pick2SkuSns mapping when the pick rule does not force a unique-code
                    // scan.
                    String skuid1 = findSeedSkuIdSn(skuId);
                    if (skuId.equals(skuid1)) {
                        getSn(skuId);
                        return;
                    }
                    _SkuSn = skuId;
                    skuId = skuid1;
                }
                // Unique codes are checked against earlier seeds first, so scanning the same item
                // twice points back to its bin instead of seeding it again.
                if (isSkuSN(skuId, null) || isGetSeriesNumberSkuAndSkuIsSn()) {

                    if (isGetSeriesNumberSkuAndSkuIsSn()) {
                        // With series-number mapping, the original scan held in _SkuSn is the code
                        // that is formatted and checked. When it is empty, the SKU id itself
                        // becomes the owner code without a check.
                        if (!StringUtil.isEmpty(_SkuSn)) { // 唯一码启用序列号
                            _SkuSn = CommonRequest.formatSkuSN(_SkuSn); // 格式化唯一码
                            if (checkSeeded(_SkuSn)) {
                                setFocus(skuEdit);
                                return;
                            }
                        } else {
                            _SkuSn = skuId;
                        }
                    } else {
                        // The formatted unique code is what gets checked for repeats and saved as
                        // _SkuSn.
                        skuId = CommonRequest.formatSkuSN(skuId); // 格式化唯一码
                        if (checkSeeded(skuId)) {
                            setFocus(skuEdit);
                            return;
                        }
                        // 将本次输入的SKU码保存
                        if (StringUtil.isEmpty(_SkuSn)) {
                            _SkuSn = skuId;
                        }
                    }
                } else if (isOrderCode(skuId)) {
                    // In order-code mode every scan is treated as an order code, checked for
                    // repeats, and handed to the server.
                    if (checkSeeded(skuId)) {
                        setFocus(skuEdit);
                        return;
                    }

                    // 将本次输入的SKU码保存
                    if (StringUtil.isEmpty(_SkuSn)) {
                        _SkuSn = skuId;
                    }

                    scanOrderCode(skuId);
                    return;
                }

                // The barcode may carry a quantity. For example, a code with Qty 6 fills the
                // quantity box with 6, unless per-unit scanning is enforced, in which case the
                // scan is rejected with a notice.
                JSONObject scanInfo = CommonRequest.skuScanInfoParse(skuId);
                String sku_id = StringUtil.getString(scanInfo, "SkuId");
                int qty = StringUtil.getIntValue(scanInfo, "Qty");

                if (qty > 0) { // 含有数字
                    if (!_SeedQty) {  // 不支持修改数量
                        showToast("您已开启播种逐一扫描开关");
                        return;
                    }
                    qtyEdit.setText(String.valueOf(qty));
                    setFocus(qtyEdit, true);
                }
                // Maps the parsed SKU through the wave's SkuMaps, first as-is and then in upper
                // case.
                String seedSkuId = this.findSeedSkuId(sku_id);

                // 启用输入同批次商品累加(找出对应SKU)
                if (isGetSeriesNumberSkuAndSkuIsSn()) {
                    // findSeedSkuIdBySn returns its argument as given, so seedSkuId is unchanged
                    // here.
                    seedSkuId = this.findSeedSkuIdBySn(seedSkuId);
                } else {
                    // An unmapped code is a plain SKU, so the owner code is cleared and seedItem
                    // will build one.
                    if (seedSkuId.equals(sku_id)) {
                        _SkuSn = "";
                    }
                }

                _SkuId = seedSkuId;
                // Look-pick mode may spread the SKU over several orders through the grid.
                // Otherwise it goes to the first order that needs it.
                if (isSeedLookPick) { //是否启用一对多拣播
                    findSeedBySkuId(seedSkuId, qty);
                } else {
                    findSeedIOBySkuId(seedSkuId, qty);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            MyLog.e("e", e);
            setErrorInfo(e.getMessage());
        }
    }

    /**
     * 一对一派单
     *
     * @param skuId
     * @param sku_qty
     */
    protected void findSeedIOBySkuId(String skuId, int sku_qty) {
        // findSeedIo also sets io.seeding_item to the first item line of that SKU that still needs
        // units, which the lines below read.
        InoutModel io = this.findSeedIo(skuId);
        if (io != null) {
            _SeedIo = io;
            // Remaining is the item's needed minus seeded quantity. For example, qty 3 with
            // seed_qty 1 leaves 2.
            InoutItemModel item_seed = io.seeding_item; // 找SKU详情
            //应播减去已播
            int qtynoseed = StringUtil.toInt(DecimalUtil.getShowBigDecimal(item_seed.qty)) - StringUtil.toInt(DecimalUtil.getShowBigDecimal(item_seed.seed_qty)); // 剩余未播数量

            // Shown after a slash next to the quantity box.
            unSeedQtyTxt.setText(" / " + qtynoseed);

            // More than one unit left, with quantity entry allowed and not in unique-code mode,
            // asks for an amount. A quantity carried by the barcode is submitted at once.
            if (qtynoseed > 1 && !_SkuSnActivated && _SeedQty) {
                showSeedBin(io, qtynoseed);
                setFocus(this.qtyEdit);
                if (sku_qty > 0) {
                    this.qtyEdit.setText(String.valueOf(sku_qty));
                    numEnter();
                }
            } else {
                // Otherwise the scan seeds its barcode quantity, or 1 when there is none.
                if (sku_qty <= 0) {
                    sku_qty = 1;
                }
                qtyEdit.setText(String.valueOf(sku_qty));
                showSeedBin(io, qtynoseed);
                seedItem(sku_qty);
            }

        } else { // 找不到待播种的订单，说明该SKU已播完
            // No waiting order needs this SKU. showSeededIO tells apart a SKU absent from the wave
            // and one already fully seeded.
            setFocus(skuEdit);
            showSeededIO(skuId);
        }
    }

    /**
     * 一对多派单
     */
    protected void findSeedBySkuId(String skuId, int sku_qty) {
        // The fields are then replaced by new lists from the finders, so all four stay aligned by
        // order.
        ioList.clear();
        qtyList.clear();
        qtyRawList.clear();
        seedList.clear();
        ioiidList.clear();
        ioiidList = this.findSeedIoIidList(skuId);
        ioList = this.findSeedIoList(skuId);
        qtyList = this.findSeedIoQty(skuId);
        seedList = this.findSeedIoSeedQty(skuId);
        if (ioList != null && ioList.size() > 0 && qtyList.size() > 0) {
            // One order needing at most one unit goes through one-to-one seeding. For example, one
            // order needing 1 seeds directly, while one order needing 3, or two orders, opens the
            // grid.
            if (qtyList.size() <= 1 && (qtyList.get(0) <= 1 )) {//走１对１
                // A remaining amount that rounds to 0 is reported as already seeded.
                if (qtyList.get(0) == 1) {//走１对１
                    if (sku_qty <= 0) {
                        sku_qty = 1;
                    }
                    InoutModel io = this.findSeedIo(skuId);
                    _SeedIo = io;
                    InoutItemModel item_seed = io.seeding_item; // 找SKU详情
                    int qtynoseed = StringUtil.toInt(DecimalUtil.getShowBigDecimal(item_seed.qty)) - StringUtil.toInt(DecimalUtil.getShowBigDecimal(item_seed.seed_qty)); // 剩余未播数量
                    qtyEdit.setText(String.valueOf(sku_qty));
                    showSeedBin(io, qtynoseed);
                    seedItem(sku_qty);
                } else {
                    setFocus(skuEdit);
                    showSeededIO(skuId);
                }
            } else {
                //走一对多

                JSONArray array = new JSONArray();
                // The grid works on JSON copies of the orders, so calcPickSeedSku's local_*
                // changes do not touch the models.
                for (int i = 0; i < seedWaveModel.Inouts.size(); i++) {
                    array.add(JSONObject.parseObject(JSON.toJSONString(seedWaveModel.Inouts.get(i))));
                }
                // The grid offers every remaining unit across the listed orders. For example, 3 +
                // 2 remaining gives 5.
                int totalQty = 0;
                for (int i = 0; i < qtyList.size(); i++) {
                    totalQty += qtyList.get(i);
                }
                // Orders get units in list order until the total runs out. Orders that get nothing
                // still appear as placeholder cells.
                JSONArray posgrid = this.calcPickSeedSku(array, skuId, totalQty);
                int qty = posgrid.size();
                List<ErpTcpSendModel.Index> tcpIndex = new ArrayList<ErpTcpSendModel.Index>();
                for (int i = 0; i < qty; i++) {
                    JSONObject o = posgrid.getJSONObject(i);
                    int idx = StringUtil.getIntValue(o, "idx", 0);

                    // Cell labels are 1-based, so idx 0 shows "1".
                    o.put("text", String.valueOf(idx + 1));
                    // Only cells with an allotment have seed_qty. text2 shows the units for this
                    // round and seededQty the item total afterwards, and these cells are green.
                    if (o.containsKey("seed_qty")) {
                        int seedQty = StringUtil.getIntValue(o, "seed_qty", 0);
                        int seededQty = StringUtil.getIntValue(o, "picked_qty", 0);

                        o.put("text2", seedQty);
                        o.put("seededQty", seededQty);
                        o.put("bgcolor", "#99FF99");

                        // tcp
                        ErpTcpSendModel.Index index = new ErpTcpSendModel.Index();
                        // The station light shows the item's seeded total after this round, not
                        // the round's own amount.
                        index.amount = String.valueOf(seededQty);
                        // Uses the same index rule as showSeedBin, with bin_id as the fallback
                        // when idx is 0.
                        index.index = calcSeedBin(calcSeedIndex(idx, StringUtil.getIntValue(o, "bin_id", 0)));
                        index.isLedColour = "green";//播种，绿灯
                        tcpIndex.add(index);
                    }

                    // Cancelled orders are shown red with a void label. They are still sent to the
                    // grid.
                    if (o.containsKey("status") && o.getString("status").equals("Delete")) {
                        o.put("text2", "作废");
                        o.put("bgcolor", "#FC3E0B");
                    }
                }

                // Grid lights are sent only when the station is set up, PDASendCodeAfterSeed is
                // on, and at least one cell got units.
                if (isSendTcp && !StringUtil.isEmpty(_WmsSeedSendIpAndPort) && WmsConfig.getInstance().getConfig().PDASendCodeAfterSeed && tcpIndex.size() > 0) {
                    ErpTcpSendModel sendModel = new ErpTcpSendModel();
                    sendModel.customer = CompanyUtil.getUcoid();
                    sendModel.station = beechCode;
                    sendModel.waveid = null == seedWaveModel ? 0 : seedWaveModel.wave_id;
                    sendModel.skuid = skuId;
                    sendModel.indexs = tcpIndex;
                    sendModel.status = "success";
                    sendObjectMsg(sendModel);
                }

                // The grid screen returns per-order amounts as "qtyList" and the total as "qty".
                // onActivityResult request 106 submits them through seedItemLookPick.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("title", "播种");
                bundle.putString("menuJson", posgrid.toJSONString());
                bundle.putString("waveId", String.valueOf(mWaveId));
                bundle.putString("skuId", skuId);
                bundle.putInt("noSeedQty", 0);
                bundle.putInt("qty", totalQty);
                bundle.putIntegerArrayList("qtyList", qtyList);
                intent.putExtras(bundle);
                intent.setClass(ErpSeedActivity.this, ErpSeedLookPickActivity.class);// 一对多拣播
                startActivityForResult(intent, 106);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        } else { // 找不到待播种的订单，说明该SKU已播完
            setFocus(skuEdit);
            showSeededIO(skuId);
        }
    }


    /**
     * 商品码找到批次
     *
     * @param skuId
     */
    protected void loadWaveBySkuSN(final String skuId) {
        // When the scan parses, its SkuId is sent to the server; otherwise the raw scan is sent.
        JSONObject obj = CommonRequest.skuScanInfoParse(skuId);
        String skuid = skuId;
        if (null != obj) {
            skuid = obj.getString("SkuId");
        }

        List<Object> params = new ArrayList<Object>();
        params.add(skuid);
        try {
            // On success the wave is parsed and rendered. The original scan is then written back
            // and processed again, now with a loaded wave. On failure or an exception the box is
            // cleared.
            post("/app/wms/wave/seedwave.aspx", "LoadSeedWaveBySkuSn", params, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    try {
                        AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                        if (ajaxInfo.IsSuccess) {
                            JSONObject jsonObject = (JSONObject) ajaxInfo.Obj;
                            parseSeedWave(jsonObject);
                            renderSeed();
                            skuEdit.setText(skuId);
                            skuIdEditKeyPress(skuId);
                        } else {
                            setFocusAndSetTextNoDelay(skuEdit, "");
                            DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
                        }
                    } catch (Exception e) {
                        setErrorInfo(e.getMessage());
                        setFocusAndSetTextNoDelay(skuEdit, "");
                    }
                    return false;
                }
            }));
        } catch (Exception e) {
            setErrorInfo(e.getMessage());
            setFocusAndSetTextNoDelay(skuEdit, "");
        }
    }

    /**
     * 检查是否已播种
     *
     * @param skuId
     */
    protected boolean checkSeeded(String skuId) {
        // Returns false when no seed history is loaded, so the scan proceeds.
        if (seedWaveModel == null || seedWaveModel.Seeds == null) {
            return false;
        }

        // Records without a unique code are skipped. Matching is exact and case-sensitive on the
        // formatted code.
        for (SeedModel seed : seedWaveModel.Seeds) {
            if (StringUtil.isEmpty(seed.sku_sn)) {
                continue;
            }
            if (seed.sku_sn.equals(skuId)) {
                setErrorInfo("重复播种，请放回指定柜号");
                seedSkuFail();
                InoutModel io = findSeedInout(seed.io_id);
                // The match is taken without regard to remaining quantity, so a full order can
                // still show the bin the item belongs in.
                io.seeding_item = findSeedIoItem(io, seed.sku_id, true);
                showSeedBin(io, 1);
                return true;
            }
        }

        return false;
    }

    protected InoutModel findSeedInout(long io_id) {
        if (seedWaveModel == null || seedWaveModel.Inouts == null) {
            return null;
        }

        for (InoutModel inout : seedWaveModel.Inouts) {
            if (inout.io_id == io_id) {
                return inout;
            }
        }
        return null;
    }

    protected void showSeedBin(final InoutModel io, int unSeedQty) {

        // The bin label is derived from the order's position in the wave. See calcSeedIndex.
        final String bin = calcSeedBin(calcSeedIndex(io));
        skuBinTxt.setText(bin);

        // The JSON protocol sends one green light for the bin with the item's needed quantity. The
        // text protocol sends "Do" for station plus bin.
        if (_WmsSeedSendJson) {
            erpTcpSendModel = new ErpTcpSendModel();
            erpTcpSendModel.waveid = (null == seedWaveModel ? 0 : seedWaveModel.wave_id);
            erpTcpSendModel.station = beechCode;
            erpTcpSendModel.customer = CompanyUtil.getUcoid();
            erpTcpSendModel.skuid = io.seeding_item.sku_id;
            erpTcpSendModel.status = "success"; // 播种成功
            ErpTcpSendModel.Index index = new ErpTcpSendModel.Index();
            index.isLedColour = "green"; // 绿灯
            index.index = bin;
            index.amount = String.valueOf(io.seeding_item.qty);
            List<ErpTcpSendModel.Index> indexes = new ArrayList<ErpTcpSendModel.Index>();
            indexes.add(index);
            erpTcpSendModel.indexs = indexes;
            // The index is the station code followed by the bin label.
            erpTcpSendModel.index = beechCode + bin;
            erpTcpSendModel.isLightUp = false;
            sendObjectMsg(erpTcpSendModel);
        } else {
            sendMsg(System.currentTimeMillis(), beechCode + bin, "Do");
        }

        // In unique-code mode with quantity entry allowed and more than one unit left, the bin is
        // not shown in the wave text.
        if (unSeedQty > 1 && _SeedQty && _SkuSnActivated) {
            showWaveByText("");
        } else {
            showWaveByText(bin);
        }
        // Sound setting "4" reads the bin aloud at rate 1.5, "5" plays the bin sound with an
        // argument of 300, and any other value plays it with defaults. The sound players run in
        // the background.
        String soundIndex = mSp.getString(JustSP.KEY_SEED_NUM_SOUND_INDEX);
        if (soundIndex.equalsIgnoreCase("4")) {
            speak(bin, 1.5f);
        } else if (soundIndex.equalsIgnoreCase("5")) {
            AsyncUtil.runOnBackground(new Runnable() {
                @Override
                public void run() {
                    WaveSound.getInstance().loadAndPlay(bin, 300);
                }
            });
        } else {
            AsyncUtil.runOnBackground(new Runnable() {
                @Override
                public void run() {
                    WaveSound.getInstance().loadAndPlay(bin);
                }
            });
        }

        // The partner row appears only in merged delivery while the owner equals AllCoId, and
        // mCoId then follows the order shown.
        if (WmsConfig.getInstance().getConfig().IsTPWMergeDelivery && TextUtils.equals(AppConfig.getMapVal("owner_co_id"), WmsConfig.getInstance().getConfig().AllCoId)) {
            mLayoutPartner.setVisibility(View.VISIBLE);
            mTvPartnerName.setText(getPartnerName(io.co_id));
            mCoId = io.co_id;
        } else {
            mLayoutPartner.setVisibility(View.GONE);
            mTvPartnerName.setText("");
        }

        skuPropertiesValueTxt.setText(io.seeding_item.properties_value);
        skuIdTxt.setText(io.seeding_item.sku_id);

        // Toggled on every bin display.
        isColor1 = !isColor1;
    }

    protected int calcSeedIndex(InoutModel io) {
        return calcSeedIndex(io.idx, io.bin_id);
    }

    /**
     * The bin position is seed_begin + idx. When idx is 0, the order has no position in the wave
     * and bin_id is used without the offset. For example, seed_begin 100 and idx 5 give 105, while
     * idx 0 with bin_id 7 gives 7.
     */
    protected int calcSeedIndex(int idx, int bin_id) {
        int seed_begin = seedWaveModel.seed_begin;
        if (idx == 0) {
            idx = bin_id;
            seed_begin = 0;
        }
        return seed_begin + idx;
    }

    /**
     * The argument is not examined. In order-code mode every code counts as an order code.
     */
    protected boolean isOrderCode(String skuId) {
        return _OrderCode;
    }

    /**
     * 扫描订单码
     *
     * @param skuId
     */
    protected void scanOrderCode(final String skuId) {
        // Requires a loaded wave. The wave number and the scanned code are posted, and the reply
        // is turned into an InoutModel.
        List<Object> params = new ArrayList<Object>();
        params.add(seedWaveModel.wave_id);
        params.add(skuId);
        try {
            post("/app/wms/wave/seedwave.aspx", "ScanOrderCode", params, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    try {
                        AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                        if (ajaxInfo.IsSuccess) {
                            // A failed reply shows the error and refocuses SKU without changing
                            // any counters.
                            parseOrderCode(((JSONObject) ajaxInfo.Obj).toJavaObject(InoutModel.class), skuId);
                        } else {
                            DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 0);
                            setFocus(skuEdit);
                        }
                    } catch (Exception e) {
                        setErrorInfo(e.getMessage());
                    }
                    return false;
                }

            }));
        } catch (Exception e) {
            setErrorInfo(e.getMessage());
        }
    }

    /**
     * Applies one scanned order code. A new order is added to the wave and its totals computed. A
     * known order keeps its object and takes the reply's seeding item. Either way, one unit is
     * counted and its bin shown.
     */
    protected void parseOrderCode(InoutModel io, String skuId) {
        InoutModel inout = findSeedInout(io.io_id);
        // A new order's totals are computed after the code is marked, so renderSeedIO sees the
        // updated map.
        if (inout == null) {
            if (seedWaveModel.Inouts == null) {
                seedWaveModel.Inouts = new ArrayList<InoutModel>();
            }
            seedWaveModel.Inouts.add(io);
            if (io.order_codes.containsKey(skuId)) {
                io.order_codes.put(skuId, null);
            }

            renderSeedIO(io);
        } else {
            if (inout.order_codes.containsKey(skuId)) {
                inout.order_codes.put(skuId, null);
            }
            // The known object is kept so references held elsewhere, such as _SeedIo, stay valid.
            inout.seeding_item = io.seeding_item;
            io = inout;
        }
        // The single unit is added by hand for both branches, on top of any totals computed above.
        io.seeded_qty = DecimalUtil.add(io.seeded_qty, BigDecimal.ONE);
        mWaveSeedQty += 1;
        mTvWaveSeedQty.setText(mWaveSeedQty + "/" + (seedWaveModel.sku_qty - mWaveSeedQty));

        calcIOSeedFinished(io);
        showSeedBin(io, 1);
        setFocus(skuEdit);
    }

    /**
     * Posts the given amount for _SeedIo's seeding item and, on success, advances the local counts
     * without reloading the wave. Nothing happens while _SeedIo is null.
     */
    protected void seedItem(final int sku_num) {
        if (_SeedIo != null) {
            final InoutItemModel sku = _SeedIo.seeding_item;
            // The unique code wins. Without one, a built code with the item's current seed_qty is
            // sent, so each submission carries a different code.
            String owner_sku_id = _SkuSn;
            if (StringUtil.isEmpty(owner_sku_id)) {
                owner_sku_id = BuildSkuSn(this._SeedIo, sku_num);// 自定义唯一码 2.ioi_id.seed_qty.qty
            }
            // Server parameter order: wave number, order id, owner code, SKU, amount.
            List<Object> params = new ArrayList<Object>();
            params.add(Integer.valueOf(seedWaveModel.wave_id));
            params.add(Long.valueOf(_SeedIo.io_id));
            params.add(owner_sku_id);
            params.add(sku.sku_id);
            params.add(sku_num);
            try {
                postString("/app/wms/wave/seedwave.aspx", "SeedQty", params, new Handler(new Handler.Callback() {

                    @Override
                    public boolean handleMessage(Message msg) {
                        try {
                            AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;

                            // For example, an item needing 5 with 2 seeded, given 3, ends at 5
                            // seeded and can finish the order if its other lines are full.
                            if (ajaxInfo.IsSuccess) {
                                if (_SkuSnActivated) {
                                    showWaveIdLayout("" + seedWaveModel.wave_id);
                                }
                                //播种数量累计
                                sku.seed_qty = DecimalUtil.add(sku.seed_qty, sku_num);
                                //累计已播数量字段
                                _SeedIo.seeded_qty = DecimalUtil.add(_SeedIo.seeded_qty, sku_num);

                                // The finished flag is refreshed before the wave check, because
                                // checkWaveFinish reads it.
                                calcIOSeedFinished(_SeedIo);

                                // A complete wave is closed on the server at once. Otherwise the
                                // screen announces a finished order and updates the progress
                                // figures.
                                if (checkWaveFinish(false)) {
                                    setFinishSeed();
                                } else {
                                    // The order-finished sound starts 100 ms later, so it plays
                                    // after the toast is shown.
                                    if (_SeedIo.finished) {
                                        showToastNoSound("该订单播种完成");
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                WaveSound.getInstance().playSeedFinish(mBaseContext);
                                            }
                                        }, 100);
                                    }
                                    // The quantity box is cleared only where it is typed, so modes
                                    // that preset "1" keep it.
                                    if (!_SkuSnActivated && _SeedQty) {
                                        qtyEdit.setText("");
                                    }
                                    // For example, a total of 12 with sku_qty 40, plus 3 seeded,
                                    // shows "15/25".
                                    mWaveSeedQty += sku_num;
                                    mTvWaveSeedQty.setText(mWaveSeedQty + "/" + (seedWaveModel.sku_qty - mWaveSeedQty));
                                    // The remaining amount for the same item line, after this
                                    // submission.
                                    unSeedQtyTxt.setText(String.valueOf(DecimalUtil.getIntValue(DecimalUtil.subtract(sku.qty, sku.seed_qty))));
                                    setFocus(skuEdit);
                                    skuEdit.selectAll();
                                    if (isSeedLookPick) {
                                        setFocusAndSetTextNoDelay(skuEdit, "");
                                    }

                                }
                            } else {
                                // A pick cancelled on the server marks the order "delete" locally.
                                // findSeedIo skips orders that are not "waitconfirm", so the retry
                                // with quantity 0 goes to the next waiting order.
                                if (ajaxInfo.ErrorMsg.contains("已经被取消本次拣货任务")) {
                                    _SeedIo.status = "delete";
                                    findSeedIOBySkuId(sku.sku_id, 0);
                                } else {
                                    DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
                                }
                                // A single unit clears the SKU box for the next scan, and a larger
                                // amount clears the quantity box for re-entry.
                                setFocusAndSetTextNoDelay(sku_num == 1 ? skuEdit : qtyEdit, "");
                            }
                        } catch (Exception e) {
                            setErrorInfo(e.getMessage());
                        }
                        return false;
                    }
                }));
            } catch (Exception e) {
                setErrorInfo(e.getMessage());
            }
        }
    }

    protected void seedItemLookPick(final List<String> ioId, final String skuId, final int sku_num) {
        // 组装数据
        final List<String> skuSnlt = BuildSkuSnList(ioList); // 自定义唯一码 2.ioi_id.seed_qty.qty
        // Builds one BatchSeed request for all grid orders. The ioId argument and the ioList field
        // index the same orders as qtyRawList and the other parallel lists.
        JSONObject rootObj = new JSONObject();
        JSONArray SeedInouts = new JSONArray();

        // Orders without a positive amount in qtyRawList, or beyond its end, are left out of
        // SeedInouts.
        for (int i = 0; i < ioId.size(); i++) {
            JSONObject inoutObj = new JSONObject();
            if (qtyRawList == null || i >= qtyRawList.size() || qtyRawList.get(i) <= 0) {
                continue;
            }
            inoutObj.put("io_id", ioId.get(i));
            inoutObj.put("sku_id", skuId);
            inoutObj.put("seed_qty", qtyRawList.get(i));
            // Owner codes are built in the same order, so index i matches order i.
            inoutObj.put("skuSn", skuSnlt.get(i));
            SeedInouts.add(inoutObj);
        }

        // The wave field is an empty string while no wave is loaded.
        rootObj.put("WaveId", null == seedWaveModel ? "" : seedWaveModel.wave_id);
        rootObj.put("SkuId", skuId);
        rootObj.put("SeedInouts", SeedInouts);

        List<Object> params = new ArrayList<Object>();
        params.add(rootObj.toJSONString());
        final RequestCallBack handler = new RequestCallBack() {

            @Override
            public void onSuccess(Object arg0, String arg1) {
                // A success message mentioning an outbound order number is treated as a rejection.
                // It is shown as an error and the screen is rebuilt from the Intent.
                if (!StringUtil.isEmpty(arg1) && arg1.contains("出库单号")) {
                    DialogJst.showError(mBaseActivity, arg1, 3);
                    initValue();
                    setFocusAndSetText(skuEdit, "");
                } else {
                    // Local counters are advanced per order by the amount chosen on the grid, so
                    // the page reflects the submission without reloading the wave. An order left
                    // out of the request adds nothing.
                    for (int i = 0; i < ioList.size(); i++) {
                        InoutItemModel item_seed = findSeedIoByIoId(ioList.get(i), skuId).seeding_item; // 找SKU详情
                        _SeedIo = findSeedIoByIoId(ioList.get(i), skuId);
                        int chosenQty = qtyRawList == null || i >= qtyRawList.size() ? 0 : qtyRawList.get(i);
                        item_seed.seed_qty = DecimalUtil.add(item_seed.seed_qty, chosenQty);
                        _SeedIo.seeded_qty = DecimalUtil.add(_SeedIo.seeded_qty, chosenQty);
                        calcIOSeedFinished(_SeedIo);
                    }
                    // Completion is checked after every order's finished flag has been refreshed
                    // by the loop above.
                    if (checkWaveFinish(false)) {
                        // 批次播种完成，结束播种
                        setFinishSeed();
                    } else {
                        showToastNoSound("播种成功");
                        // sku_num is the grid total from the result, so the progress display grows
                        // by the full amount.
                        mWaveSeedQty = mWaveSeedQty + sku_num;
                        mTvWaveSeedQty.setText(mWaveSeedQty + "/" + (seedWaveModel.sku_qty - mWaveSeedQty));

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                WaveSound.getInstance().playSeedFinish(mBaseContext);
                            }
                        }, 100);
                        if (!_SkuSnActivated && _SeedQty) {
                            qtyEdit.setText("");
                        }

                        setFocusAndSetTextNoDelay(skuEdit, "");
                    }
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                DialogJst.showError(mBaseActivity, errMsg, 3);
                setFocusAndSetText(skuEdit, "");
            }
        };
        JustRequestUtil.post(this, "/app/wms/wave/seedwave.aspx", "BatchSeed", params, handler);
    }


    /**
     * 结束播种
     */
    protected void finishSeed() {
        // 没有正在播种的批次
        if (seedWaveModel == null) {
            // Finishing needs a loaded wave.
            setErrorInfo("不存在正在播种的批次");
            return;
        }

        // A complete wave is closed directly. Otherwise a confirmation screen opens with the
        // summary of unfinished orders from SeedUtil.
        if (checkWaveFinish(true)) {
            setFinishSeed();
        } else {
            FinishSowConfirmActivity.open(mBaseContext, SeedUtil.getUnFinishSowBatch(seedWaveModel));
        }
    }

    /**
     * 自定义唯一码 2.ioi_id.seed_qty.qty
     *
     * @param qty
     * @return
     */
    public String BuildSkuSn(InoutModel io, int qty) {
        return "2." + io.seeding_item.ioi_id + "." + io.seeding_item.seed_qty + "." + qty;
    }

    /**
     * 一对多拣播提交使用的自定义唯一码列表
     *
     * @param io
     * @return : skuSn
     */
    public List<String> BuildSkuSnList(List<String> io) {
        List<String> skusnlist = new ArrayList<String>();
        for (int i = 0; i < io.size(); i++) {
            skusnlist.add(
                    "2." + ioiidList.get(i) + "." + String.valueOf(seedList.get(i)) + "." + String.valueOf(this.qtyList.get(i))
            );
        }
        return skusnlist;
    }

    public String findSeedSkuId(String skuId) {
        // The scan is formatted with calcScanSkuId before the map lookup.
        String barCode = calcScanSkuId(skuId); // 格式化批次收货商品码
        JSONObject skuMaps = seedWaveModel.SkuMaps;

        if (skuMaps != null) {
            // An exact key returns its mapped value, which may be "" when stored as empty.
            if (skuMaps.containsKey(barCode)) {// 用户条形码->商品ID
                return StringUtil.getString(skuMaps, barCode, "");
            }

            // The upper-case key is tried next. For example, barCode "abc" with only "ABC" in the
            // map gives that value. With no match, the original argument is returned, not the
            // formatted one.
            if (skuMaps.containsKey(barCode.toUpperCase())) {
                skuId = StringUtil.getString(skuMaps, barCode.toUpperCase(), "");
            }
        }
        return skuId;
    }

    public String findSeedSkuIdBySn(String s) {
        calcScanSkuId(s);
        // Returns its argument as given. The formatted value is not used.
        return s;
    }

    public InoutModel findSeedIo(String skuId) {
        if (seedWaveModel == null || seedWaveModel.Inouts == null) {
            return null;
        }
        List<InoutModel> Inouts = seedWaveModel.Inouts;
        if (Inouts != null) {
            for (InoutModel inout : Inouts) {
                // The first waiting, unfinished order with a matching item line still needing
                // units wins, in list order. findSeedIoItem sets seeding_item as it matches.
                if (!inout.finished && inout.status.equalsIgnoreCase("waitconfirm") &&
                        findSeedIoItem(inout, skuId, false) != null)
                    return inout;
            }
        }
        return null;
    }

    public InoutModel findSeedIoByIoId(String id, String skuId) {
        if (seedWaveModel == null || seedWaveModel.Inouts == null) {
            return null;
        }
        List<InoutModel> Inouts = seedWaveModel.Inouts;
        for (InoutModel inout : Inouts) {
            // The same test as findSeedIo, restricted to one order id. The id string must parse as
            // a long.
            if (!inout.finished && inout.status.equalsIgnoreCase("waitconfirm") &&
                    inout.io_id == Long.parseLong(id) && findSeedIoItem(inout, skuId, false) != null) {
                return inout;
            }
        }
        return null;
    }

    private ArrayList<String> findSeedIoList(String skuId) {
        ArrayList<String> IoIdList = new ArrayList<>();
        if (seedWaveModel == null || seedWaveModel.Inouts == null) {
            return IoIdList;
        }
        List<InoutModel> Inouts = seedWaveModel.Inouts;
        for (InoutModel inout : Inouts) {
            if (!inout.finished && inout.status.equalsIgnoreCase("waitconfirm") && findSeedIoItem(inout, skuId, false) != null) {
                IoIdList.add(String.valueOf(inout.io_id));
            }
        }
        return IoIdList;
    }

    /**
     * 查找待播种订单中该SKU的ioi_id
     *
     * @param skuId
     * @return
     */
    private ArrayList<String> findSeedIoIidList(String skuId) {
        // Same filter as findSeedIoList, so each ioi_id lines up with the order at the same index.
        ArrayList<String> IoIdList = new ArrayList<>();
        if (seedWaveModel == null || seedWaveModel.Inouts == null) {
            return IoIdList;
        }
        List<InoutModel> Inouts = seedWaveModel.Inouts;
        for (InoutModel inout : Inouts) {
            if (!inout.finished && inout.status.equalsIgnoreCase("waitconfirm") && findSeedIoItem(inout, skuId, false) != null) {
                IoIdList.add(String.valueOf(findSeedIoItem(inout, skuId, false).ioi_id));
            }
        }
        return IoIdList;
    }

    // 一对多拣播：各订单该SKU未播数量
    private ArrayList<Integer> findSeedIoQty(String skuId) {
        // Same filter as findSeedIoList. Each entry is needed minus seeded for the first item line
        // of the SKU that still needs units, converted to int.
        ArrayList<Integer> qtyList = new ArrayList<>();
        if (seedWaveModel == null || seedWaveModel.Inouts == null) {
            return qtyList;
        }
        List<InoutModel> Inouts = seedWaveModel.Inouts;
        for (InoutModel inout : Inouts) {
            if (!inout.finished && inout.status.equalsIgnoreCase("waitconfirm") && findSeedIoItem(inout, skuId, false) != null) {
                qtyList.add(StringUtil.toInt(DecimalUtil.getShowBigDecimal(DecimalUtil.subtract(findSeedIoItem(inout, skuId, false).qty, findSeedIoItem(inout, skuId, false).seed_qty))));
            }
        }
        return qtyList;
    }

    // 一对多拣播：各订单已播总数量
    private ArrayList<Integer> findSeedIoSeedQty(String skuId) {
        // Same filter as findSeedIoList, but the seeded amount is summed over all item lines of
        // the order.
        ArrayList<Integer> seedQtyList = new ArrayList<>();
        if (seedWaveModel == null || seedWaveModel.Inouts == null) {
            return seedQtyList;
        }
        List<InoutModel> Inouts = seedWaveModel.Inouts;
        for (InoutModel inout : Inouts) {
            if (!inout.finished && inout.status.equalsIgnoreCase("waitconfirm") && findSeedIoItem(inout, skuId, false) != null) {
                int orderQty = 0;
                for (int i = 0; i < inout.items.size(); i++) {
                    orderQty += StringUtil.toInt(DecimalUtil.getShowBigDecimal(inout.items.get(i).seed_qty));
                }
                seedQtyList.add(orderQty);
            }
        }
        return seedQtyList;
    }

    /**
     * Returns the first item line whose SKU matches, ignoring case. With noMatterSeedQty true it
     * is returned regardless of progress and seeding_item is untouched. With false, full lines are
     * skipped and the match becomes the order's seeding_item. For example, two lines of one SKU
     * with the first full gives the second.
     */
    public InoutItemModel findSeedIoItem(InoutModel inout, String skuId, boolean noMatterSeedQty) {
        for (InoutItemModel item : inout.items) {
            if (item.sku_id.equalsIgnoreCase(skuId)) {
                if (noMatterSeedQty) {
                    return item;
                }

                if (DecimalUtil.greaterThan(item.qty, item.seed_qty)) {
                    inout.seeding_item = item;
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * 有对应SKU但数量已播完 扫描播种
     *
     * @param skuId
     */
    protected void showSeededIO(String skuId) {
        // Does nothing while no wave is loaded.
        if (seedWaveModel == null) {
            return;
        }

        // Counts orders containing the SKU at all. Zero means the SKU is not in this wave, and
        // more means it is fully seeded.
        int seededCount = 0;
        List<InoutModel> inouts = seedWaveModel.Inouts;
        if (inouts != null) {
            for (InoutModel inout : inouts) {
                if (findSeedIoItem(inout, skuId, true) != null) {
                    seededCount++;
                }
            }
        }
        if (seededCount == 0) {
            seedSkuFail();
            setErrorInfo("没有任何订单需要该商品");
        } else {
            // Confirming signals failure to the station and opens the seeded view for this SKU.
            DialogJst.sendConfrimMessage(mBaseActivity, "本商品所有订单已播种，是否要查看已播种情况?", new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    seedSkuFail();
                    lookSkuSeeded();
                }
            });
        }
        // The box is cleared in every case once a wave is loaded.
        setFocusAndSetTextNoDelay(skuEdit, "");
    }

    /**
     * Opens the per-bin seeded view for the last resolved SKU with request code 100. A returned
     * "skuId" is put back into the SKU box.
     */
    protected void lookSkuSeeded() {
        if (null == seedWaveModel) {
            showToast("必须先输入批次并扫描商品才能操作");
            return;
        }

        JSONArray seededInout = getSkuSeeded();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("waveId", String.valueOf(seedWaveModel.wave_id));
        // The full wave summary goes in the Bundle as JSON; see getWaveDetail for its fields.
        bundle.putString("waveObject", getWaveDetail(seedWaveModel));
        bundle.putString("title", "批次种类");
        bundle.putString("menuJson", seededInout.toJSONString());
        bundle.putString("co_id", mCoId);
        intent.setClass(ErpSeedActivity.this, ErpLookSkuSeededLastActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, 100);
        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }

    /**
     * Serialises the wave with only the fields the seeded view needs. Requires Inouts and every
     * item list to be non-null.
     */
    protected String getWaveDetail(SeedWaveModel waveModel) {
        JSONObject object = new JSONObject();
        object.put("wave_id", waveModel.wave_id);
        object.put("SkuMaps", waveModel.SkuMaps);
        object.put("seed_begin", waveModel.seed_begin);
        JSONArray inouts = new JSONArray();
        for (InoutModel inout : waveModel.Inouts) {
            JSONObject inoutObject = new JSONObject();
            inoutObject.put("bin_id", inout.bin_id);
            inoutObject.put("idx", inout.idx);
            inoutObject.put("status", inout.status);
            inoutObject.put("io_id", inout.io_id);
            inoutObject.put("lc_id", inout.lc_id);
            inoutObject.put("co_id", inout.co_id);

            JSONArray items = new JSONArray();
            for (InoutItemModel item : inout.items) {
                JSONObject itemObject = new JSONObject();
                itemObject.put("ioi_id", item.ioi_id);
                itemObject.put("properties_value", item.properties_value);
                itemObject.put("sku_id", item.sku_id);
                itemObject.put("seed_qty", item.seed_qty);
                itemObject.put("qty", item.qty);
                items.add(itemObject);
            }
            inoutObject.put("items", items);
            inouts.add(inoutObject);
        }
        object.put("Inouts", inouts);
        return object.toJSONString();
    }

    protected JSONArray getSkuSeeded() {
        JSONArray seededInout = new JSONArray();
        if (seedWaveModel == null) {
            return seededInout;
        }

        // Without a resolved SKU there is nothing to mark, so an empty grid is sent.
        if (StringUtil.isEmpty(_SkuId)) {
            return seededInout;
        }

        List<InoutModel> inouts = seedWaveModel.Inouts;
        if (inouts != null) {
            for (InoutModel inout : inouts) {
                String bin = calcSeedBin(calcSeedIndex(inout));

                InoutItemModel skuItem = findSeedIoItem(inout, _SkuId, true);

                JSONObject obj = new JSONObject();
                // Every order appears once, labelled 1-based by idx with its bin as text.
                obj.put("idx", String.valueOf(inout.idx + 1));
                obj.put("text", bin);
                // Orders holding the SKU show its seeded quantity in green, even when that
                // quantity is 0.
                if (skuItem != null) {
                    obj.put("text2", skuItem.seed_qty);
                    obj.put("bgcolor", "#99FF99");
                }
                seededInout.add(obj);
            }
        }
        return seededInout;
    }

    protected void lookSkuNoSeed() {
        // The same seed-car rule as scanning blocks this view.
        if (mWaveId > 0 && null != seedWaveModel && seedWaveModel.IsNeedBindSeedCar) {
            DialogJst.showError(mBaseActivity, "播种前，请先绑定播种车", 3);
            setFocusAndSetText(skuEdit, "");
            return;
        }
        JSONArray noSeeded = new JSONArray();
        if (seedWaveModel != null && seedWaveModel.Inouts != null) {
            for (InoutModel inout : seedWaveModel.Inouts) {
                // Only waiting orders are listed. Each order lists its item lines with units left
                // as "SKU*n", joined by commas. For example, A with 2 left and B with 1 left gives
                // "A*2,B*1".
                if (inout.status.equalsIgnoreCase("waitconfirm")) {
                    String bin = calcSeedBin(calcSeedIndex(inout));

                    JSONArray skuItems = new JSONArray();
                    String skuText2 = "";
                    for (InoutItemModel skuItem : inout.items) {
                        // Lines with nothing left are left out, and an order with no lines left is
                        // not listed.
                        int skuNotSeeded = StringUtil.toInt(DecimalUtil.getShowBigDecimal(DecimalUtil.subtract(skuItem.qty, skuItem.seed_qty)));
                        if (skuNotSeeded > 0) {
                            skuText2 += (skuItem.sku_id + "*" + String.valueOf(skuNotSeeded) + ",");
                            JSONObject skuItemObj = new JSONObject();
                            skuItemObj.put("sku_id", skuItem.sku_id);
                            skuItemObj.put("properties_value", skuItem.properties_value);
                            skuItemObj.put("name", skuItem.name);
                            skuItemObj.put("qty", skuNotSeeded);
                            skuItemObj.put("ioi_id", skuItem.ioi_id);
                            skuItems.add(skuItemObj);
                        }
                    }
                    JSONObject obj = new JSONObject();
                    if (!StringUtil.isEmpty(skuText2)) {
                        // Drops the trailing comma added after the last line.
                        skuText2 = skuText2.substring(0, skuText2.length() - 1);
                        obj.put("text", bin);
                        obj.put("text2", skuText2);
                        obj.put("items", skuItems);
                        noSeeded.add(obj);
                    }
                }
            }
            // The screen opens only while a wave with orders is loaded.
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("title", "批次种类");
            bundle.putString("from", "seed");
            // The whole model goes through temporary storage. A 102 result may send back a changed
            // copy.
            JustSP.get().saveTempData(JSON.toJSONString(seedWaveModel));
            bundle.putInt("wave_id", seedWaveModel.wave_id);
            bundle.putString("menuJson", noSeeded.toJSONString());
            intent.setClass(ErpSeedActivity.this, ErpNewLookSkuNoSeededActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 100);
            overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
        }
    }

    /**
     * Result codes are tested before request code 106, so a 102, 108 or 130 result from the grid
     * screen takes those branches instead.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The returned SKU is only written into the box. It is not processed until the operator
        // presses Enter.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            String skuId = data.getStringExtra("skuId");
            skuEdit.setText(skuId);
            initSpeech(true);
        } else if (resultCode == 102) {
            // Result 102 replaces the model with the copy saved by the child screen and redraws
            // it, then clears the storage. With nothing saved, the screen is rebuilt from the
            // Intent.
            if (StringUtil.isNotEmpty(JustSP.get().getTempData())) {
                seedWaveModel = JSONObject.toJavaObject(JSONObject.parseObject(JustSP.get().getTempData()), SeedWaveModel.class);
                renderSeed();
                JustSP.get().cleanTempData();
            } else {
                initValue();
            }
        } else if (resultCode == 108) {
            initValue();
        } else if (resultCode == 130) {
            skuEdit.setText("");
            setFocus(skuEdit);
        } else if (requestCode == 106 && data != null) {
            // The grid's amounts replace qtyRawList, and their total is shown and submitted for
            // the orders in ioList.
            String skuId = data.getStringExtra("skuId");
            this.qtyRawList.clear();
            int mBatchQty = data.getIntExtra("qty", 0);//一对多拣播 总数量
            this.qtyRawList = data.getIntegerArrayListExtra("qtyList");
            qtyEdit.setText(String.valueOf(mBatchQty));
            seedItemLookPick(ioList, skuId, mBatchQty);//多订单的skuId
        }
    }

    /*
     * 打印快递单
     *
     */
    protected void print() {
        // Collects only finished orders. With none, an error is shown instead of printing.
        List<String> io_ids = new ArrayList<String>();
        if (null != seedWaveModel && null != seedWaveModel.Inouts) {
            String logisticsCode = "";
            for (InoutModel inout : seedWaveModel.Inouts) {
                if (inout.finished) {
                    io_ids.add(String.valueOf(inout.io_id));
                    if (!StringUtil.isEmpty(logisticsCode)) {
                        logisticsCode = inout.lc_id;
                    }
                }
            }
        }

        if (io_ids.size() > 0) {
            printExpress(io_ids);
        } else {
            setErrorInfo("没有要打印的订单");
        }
    }

    /**
     * 直接播种打印
     */
    protected void printSeed() {
        // Prints, then switches the buttons to reprint mode.
        print();
        endPrintBtn.setVisibility(View.GONE);
        finishPrintBtn.setVisibility(View.GONE);
        addPrintBtn.setVisibility(View.VISIBLE);
    }

    /**
     * 放弃播种
     */
    protected void giveUpSeed() {
        // 没有正在播种的批次
        if (seedWaveModel == null) {
            // Giving up needs a loaded wave.
            setErrorInfo("不存在正在播种的批次");
            return;
        }

        // After confirmation the server resets all seeding of the wave. The local state is then
        // cleared and the screen rebuilt from the Intent.
        DialogJst.sendConfrimMessage(mBaseActivity, "请确认需要重新播种，请撤回所有商品并重新播种所有商品。 请确认?",
                new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        // The wave number is read when the dialog is confirmed.
                        final int wave_id = seedWaveModel.wave_id;
                        List<Object> params = new ArrayList<Object>();
                        params.add(Integer.valueOf(wave_id));
                        try {
                            WMSHttpUtil.postObject("/app/wms/wave/seedwave.aspx", "ResetSeed", params, ErpSeedActivity.this, new Handler(new Handler.Callback() {
                                @Override
                                public boolean handleMessage(Message msg) {
                                    try {
                                        AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                                        if (ajaxInfo.IsSuccess) {
                                            ResetSeed();
                                            // 重新播种 starts the wave over as the screen opens it
                                            initValue();
                                        } else {
                                            DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 0);
                                        }
                                    } catch (Exception e) {
                                        setErrorInfo(e.getMessage());
                                    }
                                    return false;
                                }
                            }));
                        } catch (Exception e) {
                            setErrorInfo(e.getMessage());
                        }
                        return false;
                    }
                }));
    }

    protected void hangSeed() {
        // 有正在播种的批次
        if (seedWaveModel != null) {
            // Suspending is local only: the screen state is cleared but nothing is posted, so
            // seeded counts stay on the server.
            DialogJst.sendConfrimMessage(mBaseActivity, "请确认需要挂起当前播种？", new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    ResetSeed();
                    return false;
                }
            }));
        } else {
            showToast("并没有开始播种，请直接播种操作");
        }
    }

    /**
     * Clears the loaded wave and the current order and empties the inputs. The finish-print and
     * checkout buttons are left as they are, and the bin display goes back to "0-0".
     */
    protected void ResetSeed() {
        seedWaveModel = null;
        mWaveId = 0;
        _SeedIo = null;
        mLayoutPartner.setVisibility(View.GONE);
        mTvPartnerName.setText("");
        waveIdEdit.setText("");
        skuEdit.setText("");
        qtyEdit.setText("");
        mWaveRemarkTV.setText("-------");
        if (null != endPrintBtn) {
            endPrintBtn.setVisibility(View.GONE);
        }
        if (null != addPrintBtn) {
            addPrintBtn.setVisibility(View.GONE);
        }
        if (null != endSkuSNBtn) {
            endSkuSNBtn.setVisibility(View.GONE);
        }
        setFocus(waveIdEdit);
        skuBinTxt.setText("0-0");
    }

    protected void setFinishSeed() {
        // The server closes the wave. Only on success does the screen switch to printing; a
        // failure shows the message and keeps the wave open.
        SeedApiManager.finishSeed(this, String.valueOf(seedWaveModel.wave_id), new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String msg) {
                finishSeedCallBack();
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                setErrorInfo(errMsg);
            }
        });
    }

    /**
     * 收到 "finished" 事件后进入结束播种流程
     * finishSeedCallBack
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String event) {
        // Any String on the default bus reaches this method, and only "finished" is acted on.
        if (event.equals("finished"))
            finishSeedCallBack();
    }

    /*
     * 结束播种后，调整界面
     */
    private void finishSeedCallBack() {
        // Switches the screen to printing. The end and reprint buttons are hidden, and outside
        // unique-code mode the finish-print button is shown and focused. Checkout is offered and
        // focus moves to the print field.
        playPiciEnd();
        endSkuSNBtn.setVisibility(View.GONE);
        endPrintBtn.setVisibility(View.GONE);
        addPrintBtn.setVisibility(View.GONE);
        mLayoutPartner.setVisibility(View.GONE);
        mTvPartnerName.setText("");
        if (!_SkuSnActivated) {
            finishPrintBtn.setVisibility(View.VISIBLE);
            finishPrintBtn.requestFocus();
        }
        gotoCheckBtn.setVisibility(View.VISIBLE);
        setFocus(skuEdit, false);
        setFocus(this.qtyEdit, false);
        setFocus(printCodeEdit);

        // Tcp
        if (_WmsSeedSendJson) {
            // The JSON protocol sends a lit "success" for the wave. The text protocol sends the
            // finish or fail summary.
            erpTcpSendModel = new ErpTcpSendModel();
            erpTcpSendModel.setWaveid(null == seedWaveModel ? 0 : seedWaveModel.wave_id);
            erpTcpSendModel.setLightUp(true);
            erpTcpSendModel.setStatus("success");
            sendObjectMsg(erpTcpSendModel);
        } else {
            seedSkuFinish();
        }
    }

    // 播种台编码
    private String beechCode;
    // 点击打印码输入框前获得焦点的输入框
    private View lastFocusView = null;

    /**
     * Every touch is consumed, so the default focus and cursor handling does not run. The print
     * field always takes focus, while a scan field takes it only when it already had focus before
     * the touch.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Because lastFocusView is updated first, a touch on the currently focused field
            // re-focuses it, and a touch on another field does nothing.
            View currentFocus = getCurrentFocus();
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

    View.OnClickListener btnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Buttons are told apart by identity. The two end buttons reach finishSeed only after
            // a confirm dialog.
            if (v == lookSeededBtn) {
                lookSkuSeeded();
            } else if (v == finishPrintBtn) {
                // Prints at once and switches to reprint mode, matching printSeed.
                print();
                endPrintBtn.setVisibility(View.GONE);
                finishPrintBtn.setVisibility(View.GONE);
                addPrintBtn.setVisibility(View.VISIBLE);
            } else if (v == addPrintBtn) {
                DialogJst.sendConfrimMessage(mBaseActivity, "确定补打快递单？", new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        print();
                        return false;
                    }
                }));
            } else if (v == endPrintBtn) {
                DialogJst.sendConfrimMessage(mBaseActivity, "确定结束播种？", new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        finishSeed();
                        return false;
                    }
                }));
            } else if (v == endSkuSNBtn) {
                DialogJst.sendConfrimMessage(mBaseActivity, "确定结束播种？", new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        finishSeed();
                        return false;
                    }
                }));
            } else if (v == lookUnSeededBtn) {
                lookSkuNoSeed();
            } else if (v == gotoCheckBtn) {
                gotoCheck();
            } else if (v == openMatchOrderBtn) {// 开启/关闭输入批次号
                changeOpenMatchOrderBtn();
            } else if (v == mIvChangeMerchant) {// 选择商户
                showOwnerByThird();
            } else if (v == mBtnPrint) {// 打印
                // One popup is kept and its listener is set again on each click. Items 1 to 3
                // choose the printer, check printer and wave printer dialogs.
                if (null == mMenuPop) {
                    mMenuPop = new PickPrintPop(ErpSeedActivity.this);
                }

                mMenuPop.setOnPopItemClickedListener((position, id) -> {
                    switch (id) {
                        case 1:
                            changePrintWindow(1);
                            break;
                        case 2:
                            changePrintWindow(2);
                            break;
                        case 3:
                            changePrintWindow(3);
                            break;
                    }
                });
                mMenuPop.showTop(mBtnPrint);
            }
        }
    };


    /**
     * Flipped by each showSeedBin call.
     */
    boolean isColor1 = false;
    /**
     * Filled by initTcp and reused by ServerStopAndReconnect.
     */
    private String ip;
    private int port;

    /**
     * Non-null while a reconnect is pending, so repeated disconnect messages schedule only one
     * retry.
     */
    Timer reconnect_timer = null;

    /**
     * Receives socket state from SocksThread. 0 means connected and 1 means a message arrived, and
     * both are only logged. 2 means disconnected and schedules a retry in 3000 ms, and 3
     * reconnects.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: // 连接成功
                    DebugLog.i("socket链接成功...");
                    break;
                case 1: { // 收到消息
                    DebugLog.i("收到消息" + msg.obj);
                    break;
                }
                case 2: // 连接断开，3秒后重连
                    // No retry is scheduled after the screen is destroyed.
                    if (null == reconnect_timer && !isDestroyed()) {
                        if (null != socksThread) {
                            socksThread.StopNow();
                            socksThread = null;
                        }

                        reconnect_timer = new Timer();
                        reconnect_timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // The task runs on the Timer's thread, so it clears the timer and
                                // posts 3 back to the handler to reconnect on the UI thread.
                                Timer timer = reconnect_timer;
                                if (timer != null) {
                                    timer.cancel();
                                }
                                reconnect_timer = null;
                                handler.sendEmptyMessage(3);
                                DebugLog.e("socket连接已断开。正在重连");
                            }
                        }, 3000);
                    }
                    break;
                case 3: // 重连
                    // Skips reconnecting once the screen is destroyed, in case a 3 was already
                    // queued.
                    if (!isDestroyed()) {
                        ServerStopAndReconnect();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Replaces any running thread with a fresh one using the stored ip and port.
     */
    private void ServerStopAndReconnect() {
        if (null != socksThread) {
            socksThread.StopNow();
            socksThread = null;
        }

        try {
            String hostAddress = InetAddress.getByName(ip).getHostAddress();
            socksThread = new SocksThread(handler, hostAddress, port);
            socksThread.start();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
    }

    /**
     * Plain-text protocol frame "{millis|index|status}", for example
     * "{<millis>|<station><bin>|Do}". Nothing is sent while there is no socket.
     */
    private void sendMsg(long time, String index, String status) {
        if (null != socksThread) {
            String msg = "{" + time + "|" + index + "|" + status + "}";
            socksThread.putMsg(msg.getBytes());
        }
    }


    /**
     * Holds the last JSON message built. Each sender creates a new one before sending.
     */
    private ErpTcpSendModel erpTcpSendModel;

    private void sendObjectMsg(ErpTcpSendModel sendModel) {
        if (null != socksThread && null != sendModel) {
            // Each send gets a new random uuid.
            sendModel.uuid = UUID.randomUUID().toString();
            // The static toJSONString serialises the object itself, not a list.
            String msg = JSONArray.toJSONString(sendModel);

            socksThread.putMsg(msg.getBytes());
        }
    }

    // 长按结束播种
    View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

        // Other views return false, so their normal long-click handling still runs.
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
            } else if (v == endSkuSNBtn) {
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

    // 播种失败
    private void seedSkuFail() {
        // Reports the wave number (0 when none is loaded) and the current text of the SKU box.
        seedSkuFail(null == seedWaveModel ? 0 : seedWaveModel.wave_id, skuEdit.getText().toString().trim().toString());
    }

    /**
     * The JSON protocol sends an unlit "fail" for the wave and SKU. The text protocol sends "Ndo"
     * for the station.
     */
    private void seedSkuFail(int waveId, String skuId) {
        if (_WmsSeedSendJson) {
            erpTcpSendModel = new ErpTcpSendModel();
            erpTcpSendModel.setWaveid(waveId);
            erpTcpSendModel.setSkuid(skuId);
            erpTcpSendModel.setLightUp(false);
            erpTcpSendModel.setStatus("fail");// 播种失败
            sendObjectMsg(erpTcpSendModel);
        } else {
            sendMsg(System.currentTimeMillis(), beechCode, "Ndo");
        }
    }

    /**
     * Reports the wave result to the station in the text protocol. Every order with seeded below
     * needed contributes station+bin. None gives "Success" for the station; otherwise "Fail" is
     * sent with the list. Does nothing while no wave is loaded.
     */
    private void seedSkuFinish() {
        if (null == seedWaveModel) {
            return;
        }
        List<InoutModel> inouts = seedWaveModel.Inouts;
        String bins = "";
        for (int i = 0; i < inouts.size(); i++)
            if (DecimalUtil.smallerThan(inouts.get(i).seeded_qty, inouts.get(i).qty)) {
                bins += "," + beechCode + calcSeedBin(calcSeedIndex(inouts.get(i)));
            }
        // substring(1) drops the leading comma, so two open bins send
        // "<station><bin1>,<station><bin2>".
        if (TextUtils.isEmpty(bins))
            sendMsg(System.currentTimeMillis(), beechCode, "Success");
        else
            sendMsg(System.currentTimeMillis(), bins.substring(1, bins.length()), "Fail");
    }

    private void closeTcp() {
        if (null != socksThread) {
            socksThread.StopNow();
            socksThread = null;
        }
    }

    // Tcp回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TcpMessageModel messageModel) {
        // The event carries an ErpTcpSendModel that may be null, and its message chooses
        // re-sending a light, sending success, or sending failure.
        ErpTcpSendModel model = (ErpTcpSendModel) messageModel.data;
        switch (messageModel.msg) {
            case "send_status_do":
                if (_WmsSeedSendJson) {
                    erpTcpSendModel = new ErpTcpSendModel();
                    erpTcpSendModel.customer = CompanyUtil.getUcoid();
                    erpTcpSendModel.waveid = null == model ? 0 : model.getWaveid();
                    erpTcpSendModel.station = beechCode;
                    erpTcpSendModel.skuid = null != model ? model.getSkuid() : "";
                    erpTcpSendModel.indexs = null == model ? null : model.indexs;
                    erpTcpSendModel.status = "success";
                    // With a model, the index is the station code followed by the model's index;
                    // otherwise it is the station code alone.
                    erpTcpSendModel.index = null == model ? beechCode : beechCode + model.getIndex();
                    erpTcpSendModel.isLightUp = false;
                    sendObjectMsg(erpTcpSendModel);
                } else {
                    sendMsg(System.currentTimeMillis(), beechCode + model.getIndex(), "Do");
                }
                break;
            case "send_status_success":// 播种完成
                if (_WmsSeedSendJson) {
                    erpTcpSendModel = new ErpTcpSendModel();
                    erpTcpSendModel.setWaveid(null == model ? 0 : model.getWaveid());
                    erpTcpSendModel.setLightUp(true);
                    erpTcpSendModel.setStatus("success");
                    sendObjectMsg(erpTcpSendModel);
                } else {
                    sendMsg(System.currentTimeMillis(), beechCode, "Success");
                }
                break;
            case "send_status_ndo":// 播种失败
                // A null model reports wave 0 and an empty SKU.
                seedSkuFail(null == model ? 0 : model.getWaveid(), null == model ? "" : model.getSkuid().trim().toString());
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hands the live handler to the shared thread again when the screen returns, so socket
        // events reach this instance.
        if (handler != null && socksThread != null) {
            socksThread.SetHandler(handler);
        }
    }

    @Override
    protected void onDestroy() {
        unRegisterPrintBroadcast();
        super.onDestroy();
        // The pending reconnect is cancelled before the socket closes, and queued handler messages
        // are then dropped, so a queued 3 cannot reopen the connection.
        if (reconnect_timer != null) {
            reconnect_timer.cancel();
            reconnect_timer = null;
        }
        closeTcp();
        WaveSound.getInstance().destroy();

        EventBus.getDefault().unregister(this);
        handler.removeCallbacksAndMessages(null);
    }

    // 播种唯一码流程
    private void getSn(String skuId) {
        // Asks the server for the unique code behind a scan. A returned code is checked for
        // repeats and resolved to a SKU, with order codes going through scanOrderCode. With no
        // code returned, the original scan is resolved. This path always seeds one order.
        List<Object> params = new ArrayList<>();
        params.add(skuId);
        try {
            post("/app/wms/outcheck/CheckoutWave.aspx#isAllowReturnValue=true", "CheckAndGetSkuSn", params, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                    if (ajaxInfo.IsSuccess && null != ajaxInfo.SrcReturnValue) {
                        String srcReturnValue = ajaxInfo.SrcReturnValue;
                        if (!StringUtil.isEmpty(srcReturnValue)) {
                            // A repeat is refused. Otherwise the original scan, not the returned
                            // code, is kept as the owner code.
                            if (isSkuSN(srcReturnValue, null) || isGetSeriesNumberSkuAndSkuIsSn()) {
                                srcReturnValue = CommonRequest.formatSkuSN(srcReturnValue);
                                if (checkSeeded(srcReturnValue)) {
                                    setFocus(skuEdit);
                                    return false;
                                }
                                // 将本次输入的SKU唯一码保存
                                _SkuSn = skuId;
                            } else if (isOrderCode(srcReturnValue)) {
                                if (checkSeeded(srcReturnValue)) {
                                    setFocus(skuEdit);
                                    return false;
                                }
                                // 将本次输入的SKU码保存
                                _SkuSn = skuId;
                                scanOrderCode(srcReturnValue);
                                return false;
                            }
                            // The quantity and SKU rules match skuIdEditKeyPress, including the
                            // rejection when per-unit scanning is enforced.
                            JSONObject obj = CommonRequest.skuScanInfoParse(srcReturnValue);

                            final String sku_id = StringUtil.getString(obj, "SkuId");
                            int qty = StringUtil.getIntValue(obj, "Qty");
                            if (qty > 0) { // 含有数字
                                if (!_SeedQty) {  // 不支持修改数量
                                    showToast("您已开启播种逐一扫描开关");
                                    return false;
                                }
                                qtyEdit.setText(String.valueOf(qty));
                                setFocus(qtyEdit, true);
                            }

                            String seedSkuId = findSeedSkuId(sku_id);

                            // 启用输入同批次商品累加
                            if (isGetSeriesNumberSkuAndSkuIsSn()) {
                                seedSkuId = findSeedSkuIdBySn(seedSkuId);
                            } else {
                                if (seedSkuId.equals(sku_id)) {
                                    _SkuSn = "";
                                }
                            }

                            _SkuId = seedSkuId;
                            findSeedIOBySkuId(seedSkuId, qty);
                        } else {
                            // With an empty returned code, the original scan is parsed the same
                            // way.
                            JSONObject obj = CommonRequest.skuScanInfoParse(skuId);
                            final String sku_id = StringUtil.getString(obj, "SkuId");
                            int qty = StringUtil.getIntValue(obj, "Qty");
                            if (qty > 0) { // 含有数字
                                if (!_SeedQty) {  // 不支持修改数量
                                    showToast("您已开启播种逐一扫描开关");
                                    return false;
                                }
                                qtyEdit.setText(String.valueOf(qty));
                                setFocus(qtyEdit, true);
                            }

                            String seedSkuId = findSeedSkuId(sku_id);

                            // 启用输入同批次商品累加
                            if (isGetSeriesNumberSkuAndSkuIsSn()) {
                                seedSkuId = findSeedSkuIdBySn(seedSkuId);
                            } else {
                                if (seedSkuId.equals(sku_id)) {
                                    _SkuSn = "";
                                }
                            }

                            _SkuId = seedSkuId;
                            findSeedIOBySkuId(seedSkuId, qty);
                        }
                    } else {
                        DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
                        setFocusAndSetText(skuEdit, "");
                    }
                    return false;
                }
            }));
        } catch (Exception e) {
            setErrorInfo(e.getMessage());
        }

    }

    /**
     * Maps a scanned unique code to its SKU through Pick2SkuSns, ignoring case. A match without
     * "sku_id" gives "". No match returns the input unchanged, which callers compare against to
     * detect "not found".
     */
    private String findSeedSkuIdSn(String skuId) {
        if (null != seedWaveModel && null != seedWaveModel.Pick2SkuSns && !seedWaveModel.Pick2SkuSns.isEmpty()) {
            for (int i = 0; i < seedWaveModel.Pick2SkuSns.size(); i++) {
                JSONObject obj = seedWaveModel.Pick2SkuSns.getJSONObject(i);
                if (obj.containsKey("sku_sn") && (obj.getString("sku_sn").equalsIgnoreCase(skuId) || obj.getString("sku_sn").equalsIgnoreCase(skuId.toUpperCase()))) {
                    return obj.containsKey("sku_id") ? obj.getString("sku_id") : "";
                }
            }
        }
        return skuId;
    }

    // 拣播订单商品匹配
    private JSONArray calcPickSeedSku(JSONArray Inouts, String skuId, int seedQty) {
        // 依次进行拣播匹配，分配完待播数量后不再继续
        JSONArray posgrid = new JSONArray();
        // One pass over the orders in list order. Each waiting order with units left for the SKU
        // takes as many as it needs until the total is spent.
        int inoutsQty = Inouts.size(); // 订单数
        for (int i = 0; i < inoutsQty; i++) {
            JSONObject Inout = Inouts.getJSONObject(i); // 订单
            JSONObject posObj = new JSONObject();

            posObj.put("idx", StringUtil.getIntValue(Inout, "idx", 0));          // 订单idx
            posObj.put("bin_id", StringUtil.getIntValue(Inout, "bin_id", 0));    // 订单柜号
            posObj.put("io_id", StringUtil.getLongValue(Inout, "io_id", 0L));
            posObj.put("status", StringUtil.getString(Inout, "status", ""));

            // Set when this order got at least one allotment. Otherwise it gets a single
            // placeholder cell.
            Boolean isPushed = false;
            // Only "WaitConfirm" orders (any case) take units, and none are handed out once the
            // total reaches 0.
            if (StringUtil.getString(Inout, "status", "").equalsIgnoreCase("WaitConfirm") && seedQty > 0 && Inout.containsKey("items")) {
                JSONArray items = Inout.getJSONArray("items"); // 订单商品
                if (items != null) {
                    JSONArray finds = findItem(items, skuId); // 找订单中对应SKU的明细
                    if (finds != null && finds.size() > 0) {
                        int goodsNum = 0;
                        for (int j = 0; j < finds.size(); j++) {
                            JSONObject item = finds.getJSONObject(j);
                            if (item != null) {
                                int seededQty = item.getIntValue("seed_qty"); // 已播种
                                int orderQty = item.getIntValue("qty"); // 订单总量
                                int qty = orderQty - seededQty;   // 还需播种商品数量

                                if (qty != 0) {
                                    // Takes the smaller of what the line needs and what is left.
                                    // For example, a total of 5 over orders needing 3 and 4 gives
                                    // 3, then 2, and later orders get placeholders.
                                    int realQty = Math.min(qty, seedQty);
                                    if (realQty > 0) {
                                        isPushed = true;
                                        // picked_qty is the line's seeded total after this round,
                                        // seed_qty the round's share.
                                        goodsNum = realQty + seededQty;
                                        seedQty -= realQty; // 预扣 剩余sku商品数量
                                        // 更改商品数据
                                        item.put("local_seed_qty", goodsNum);
                                        item.put("local_this_seed_qty", realQty);
                                        item.put("local_picked_qty", goodsNum);
                                        item.put("isChange", "yes");
                                        // 组装数据
                                        posObj.put("sku_id", skuId);
                                        posObj.put("ioi_id", StringUtil.getLongValue(item, "ioi_id", 0L));// 明细id
                                        posObj.put("picked_qty", goodsNum);
                                        posObj.put("seed_qty", realQty);                       // 此次拣播数量
                                        posgrid.add(posObj);

                                        // A fresh cell is started so a second matching line in the
                                        // same order gets its own entry.
                                        posObj = new JSONObject();
                                        posObj.put("idx", StringUtil.getIntValue(Inout, "idx", 0));
                                        posObj.put("io_id", StringUtil.getLongValue(Inout, "io_id", 0L));
                                        posObj.put("status", StringUtil.getString(Inout, "status", ""));
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Orders that got nothing still get a cell so the grid shows every bin.
            if (!isPushed) {
                posgrid.add(posObj);
            }
        }
        return posgrid;
    }

    // 查找对应SKU
    private JSONArray findItem(JSONArray items, String skuId) {
        // Collects every line of the SKU, ignoring case, so one order can give several allotments.
        JSONArray findItems = new JSONArray();
        for (int i = 0, len = items.size(); i < len; i++) {
            JSONObject item = items.getJSONObject(i);
            if (StringUtil.getString(item, "sku_id", "").equalsIgnoreCase(skuId)) {
                findItems.add(item);
            }
        }
        return findItems;
    }

    // 绑定载物框
    protected void MarkCarryCode(final String carryCode, final String from) {
        // Binds the carry code to mWaveId. If the carry is held elsewhere, the server's details
        // are shown and the operator may force the binding.
        List<Object> params = new ArrayList<Object>();
        JSONObject requestObj = new JSONObject();
        requestObj.put("wave_id", mWaveId);
        requestObj.put("carry_id", carryCode);
        params.add(requestObj.toJSONString());

        // Success clears the wave's car requirement so SKU scans proceed.
        RequestCallBack handler = new RequestCallBack<BindCarryRespBean>() {
            @Override
            public void onSuccess(BindCarryRespBean bindCarryRespBean, String msg) {
                if (bindCarryRespBean.is_success) {
                    setEndInfo("已绑定容器 " + carryCode);
                    seedWaveModel.IsNeedBindSeedCar = false;
                    setFocusAndSetText(skuEdit, "");
                } else {
                    // The dialog is filled from the server's carry, wave and status, plus this
                    // wave's number.
                    DialogJst.sendConfrimMessage(ErpSeedActivity.this, getResources().getString(R.string.force_bind_carry_code, bindCarryRespBean.carry_id, bindCarryRespBean.wave_id, bindCarryRespBean.status, String.valueOf(mWaveId)), new DialogJst.OnActionListener() {
                        @Override
                        public void onConfirm() {
                            forceMarkCarryCode(carryCode, from);
                        }

                        @Override
                        public void onCancel() {
                            setFocusAndSetText(skuEdit, "");
                        }
                    });
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                DialogJst.showError(mBaseActivity, errMsg, 3);
                setFocusAndSetText(skuEdit, "");
            }
        };
        JustRequestUtil.post(this, "/app/wms/wave/pickwave.aspx", "ChangeCarryId", params, handler);
    }

    /**
     * Forces the binding. The server reply must be the string "true" to count as bound.
     */
    private void forceMarkCarryCode(final String carryCode, final String from) {
        List<Object> params = new ArrayList<Object>();
        JSONObject requestObj = new JSONObject();
        requestObj.put("wave_id", mWaveId);
        requestObj.put("carry_id", carryCode);
        params.add(requestObj.toJSONString());

        RequestCallBack handler = new RequestCallBack() {

            @Override
            public void onSuccess(Object data, String msg) {
                setFocusAndSetText(skuEdit, "");
                // The box is cleared before the result is checked, whatever the outcome.
                if ("true".equals(data.toString())) {
                    setEndInfo("已绑定容器 " + carryCode);
                    seedWaveModel.IsNeedBindSeedCar = false;
                } else {
                    DialogJst.showError(mBaseActivity, msg == null ? getResources().getString(R.string.error_msg) : msg, 3);
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                DialogJst.showError(mBaseActivity, errMsg, 3);
                setFocusAndSetText(skuEdit, "");
            }
        };
        JustRequestUtil.post(this, "/app/wms/wave/pickwave.aspx", "ForceBindCarryId", params, handler);
    }

    /**
     * Drops the first four characters. Callers check the prefix first; input shorter than four
     * characters would throw.
     */
    public String GetCarryCode(String skuCode) {
        return skuCode.substring(4);
    }

    // 主页弹窗(选择打印)
    protected void changePrintWindow(final int type) {

        // The last printer number is restored, defaulting to "1".
        String content = JustSP.get().getString("key_pick_choose_printer", "1");
        mViewPrint = View.inflate(mBaseContext, R.layout.popu_pick_print, null);
        // A new popup is built on each call.
        mMPopWindowPrint = new MPopWindow(mViewPrint, this);
        final EditText mEtPrintNumber = (EditText) mViewPrint.findViewById(R.id.et_print_number);
        mEtPrintNumber.setText(content);
        mEtPrintNumber.setSelection(mEtPrintNumber.getText().length());

        mViewPrint.findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtil.isEmpty(mEtPrintNumber.getText().toString())) {
                    showToast("请选择打印台");
                    return;
                }

                // The entered number is saved, then sent with the prefix for the chosen type. For
                // example, type 2 with "3" sends "CHECKPRINTER---3".
                JustSP.get().putString("key_pick_choose_printer", mEtPrintNumber.getText().toString());
                switch (type) {
                    case 1:
                        SetPrinter("PRINTER---" + mEtPrintNumber.getText().toString());
                        break;
                    case 2:
                        SetCheckPrinter("CHECKPRINTER---" + mEtPrintNumber.getText().toString());
                        break;
                    case 3:
                        setWavePrinter("WAVEPRINTER---" + mEtPrintNumber.getText().toString());
                        break;
                }
                mMPopWindowPrint.dismiss();
            }
        });
        mViewPrint.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMPopWindowPrint.dismiss();
            }
        });

        mViewPrint.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMPopWindowPrint.dismiss();
            }
        });

        mMPopWindowPrint.showPop(mViewPrint, Gravity.CENTER, 0, 0);
    }


    /**
     * Protected hook with an empty body. Calls from showSeedBin have no effect unless a subclass
     * overrides it.
     */
    protected void showWaveByText(String waveTxt) {
    }


    /**
     * Registered in initComponse during onCreate, because the Activity Result API needs
     * registration before the activity is started.
     */
    private ActivityResultLauncher<Intent> intentActivityResultLauncher;
    /**
     * Bound in initComponse before loadFinshSeedBtnStatus runs from initValue, whose callbacks set
     * its visibility.
     */
    private View mFinishSeedLayout;

}
