/*
 * Runs the seeding screen, where SKUs already picked for a wave are sorted into per-order bins.
 * The user scans a wave id (and a seed area when the wave needs one), then SKU codes or serial
 * codes. ErpSeedPresenter loads the wave, the SKU info and the saves, and calls back through the
 * SeedView methods (onWaveLoad, onSkuLoad, onSeedLoad, onBackendLoadSkuSeedQty, onBackendSeedSku,
 * onCheckFinishLoad). In local mode the per-order quantities in mSeedWaveBean pick the target
 * order and bin on the device. In dynamic mode (seedType 4 or 5) the backend returns the bin. Each
 * bin is shown, announced by sound and, when TCP is set up, sent to a station through a shared
 * static SocksThread; finishing runs setFinishSeed, then printing or checkout.
 */
package com.tortarel.JustErp.app.wms.erp.seed.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.tortarel.JustErp.app.wms.erp.seed.manager.SeedUtil;
import com.tortarel.JustErp.app.wms.erp.seed.model.BackendLoadSkuSeedQtyReqBean;
import com.tortarel.JustErp.app.wms.erp.seed.model.BackendLoadSkuSeedQtyResBean;
import com.tortarel.JustErp.app.wms.erp.seed.model.BackendSeedSkuReqBean;
import com.tortarel.JustErp.app.wms.erp.seed.model.BackendSeedSkuResBean;
import com.tortarel.JustErp.app.wms.erp.seed.model.SeedBatchBean;
import com.tortarel.JustErp.app.wms.erp.seed.model.SeedFinishRespBean;
import com.tortarel.JustErp.app.wms.erp.seed.model.SeedReqBean;
import com.tortarel.JustErp.app.wms.erp.seed.model.SeedWaveReqBean;
import com.tortarel.JustErp.app.wms.erp.seed.model.SeedWaveRespBean;
import com.tortarel.JustErp.app.wms.erp.seed.model.SowBatchModel;
import com.tortarel.JustErp.app.wms.erp.seed.model.WaveSeedBean;
import com.tortarel.JustErp.app.wms.erp.seed.presenter.ErpSeedPresenter;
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
import com.tortarel.JustErp.lib.utils.CommonUtil;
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
 * Implements SeedView so the presenter can hand wave, SKU, seed and finish results back to this
 * screen. Most of the mutable fields below are shared between the scan handlers and those
 * callbacks, so a change to one path usually has to be mirrored in the other.
 */
public class ErpSeedProActivity extends ErpBaseActivity implements ErpSeedPresenter.SeedView {
    private static final String TAG = "ErpSeedProActivity";

    private TextView skuIdTxt, skuPropertiesValueTxt, skuBinTxt, unSeedQtyTxt, hintTxt, mTvPartnerName;
    private EditText waveIdEdit, skuEdit, qtyEdit, printCodeEdit, mSeedBeechIdEdit;
    private Button lookSeededBtn, lookUnSeededBtn;
    private Button finishPrintBtn, addPrintBtn;
    private Button gotoCheckBtn, openMatchOrderBtn;
    private LongClickButton endPrintBtn, endSkuSNBtn;
    private View waveIdLayout, mFinishSeedLayout, mBeechIdLayout;

    private TextView mTvWaveSeedQty;
    private TextView mTvWaveOrderQty;

    private RelativeLayout mLayoutQty;
    private Button mBtnPrint;
    protected MPopWindow mMPopWindowPrint;//打印弹窗
    private ImageView mIvChangeMerchant;
    protected View mViewPrint;//打印套弹窗
    private TextView mTvSeedCarNumber;
    private LinearLayout mLlSeedCar, mLayoutPartner;
    private LinearLayout mLayoutBatchInfo;
    private TextView mTvProducedDate, mTvExpirationDate, mTvBatchId;

    private PickPrintPop mMenuPop = null;

    /**
     * Wave being seeded; 0 means none. Set from the "waveId" intent extra, adopted by renderSeed
     * from the loaded wave only while still 0, and reset to 0 by ResetSeed. lookSkuNoSeed refuses
     * to run while it is 0.
     */
    private int mWaveId = 0;
    /**
     * Company id of the current partner when merged delivery is active. Updated from the server
     * SKU info, from the order in showSeedBin or from the backend coId, and passed on to the
     * seeded-orders screen.
     */
    private String mCoId = "-1";
    /**
     * Order currently being seeded in local mode. Set by findSeedIOBySkuId and the look-pick
     * paths; onSeedLoad reads its seeding_item to apply the confirmed quantity, so it must be set
     * before any single seed request.
     */
    private InoutModel _SeedIo = null;
    /**
     * _SkuSn holds the serial code of the current scan and is cleared at the start of every
     * skuIdEditKeyPress. _SeedSkuSn holds the seed serial returned by onBackendLoadSkuSeedQty,
     * which numEnter sends back with the entered quantity.
     */
    private String _SeedSkuSn = "", _SkuSn = "";
    /**
     * Resolved SKU id of the last scan. It is the fallback SKU for dynamic requests when mSkuInfo
     * has none, and the key getSkuSeeded looks up.
     */
    private String _SkuId = "";
    private long mSeedStart = 0;
    private ProgressDialog mProDialog;
    private TextView mWaveRemarkTV;
    /**
     * Running seeded-unit count for the wave. It is shown as "seeded/remaining" against sku_qty
     * and is bumped by every successful seed path.
     */
    private int mWaveSeedQty = 0;

    private ErpSeedPresenter mPresenter;
    private SeedWaveRespBean mSeedWaveBean;
    /**
     * Per-order lines for one SKU, built by findSeedBatchList. onActivityResult (request 106)
     * overwrites their quantities by position, and seedItemLookPick and the grid branch of
     * onSeedLoad then read them.
     */
    private List<SeedBatchBean> mSeedBatchList = new ArrayList<>();

    private boolean isChooseSkuCode;
    /**
     * Read from the SEED_LOOK_PICK preference. When true the quantity row is hidden and scans go
     * through the multi-order grid in findSeedIosBySkuId instead of direct single-order seeding.
     */
    private boolean isSeedLookPick = false;
    /**
     * TCP output is used only when this preference flag is on and _WmsSeedSendIpAndPort is
     * non-empty; the same pair of checks repeats throughout the file.
     */
    private boolean isSendTcp = false;

    private ActivityResultLauncher<Intent> intentActivityResultLauncher;

    /**
     * The order of these calls matters. initTcp sets isSendTcp before initComponse reads it to
     * show the station field, and initData sets mWaveId and mPresenter before initValue may load
     * the wave through them. The EventBus registration enables onMessageEvent and onEvent, and
     * onDestroy undoes it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_seed_pro);
        initTcp();
        initData();
        initComponse();
        initValue();
        registerPrintBroadcast();

        EventBus.getDefault().register(this);
    }

    @Override
    protected Map<String, Object> pageExt() {
        // Adds the wave id, the offline flag and the double-pick flag to the page attributes built
        // by the parent class. It calls mPresenter, so it relies on initData having created the
        // presenter.
        Map<String, Object> map = super.pageExt();
        map.put("wave_id", mWaveId);
        map.put("isOffline", mPresenter.isOffline());
        map.put("isDoublePickSeed", isDoublePickSeed);
        return map;
    }

    /**
     * Set true when the quantity field's Enter handler fires and false on each SKU scan, so it
     * records whether the last seed started from a typed quantity.
     */
    private boolean isSeedQty = false;
    private String mSeedArea = "";
    /**
     * Starts from the intent extra. onWaveLoad recomputes it from seedType (3 or 4), and ResetSeed
     * clears it. When true, seeds, printer settings and finish checks carry mSeedArea.
     */
    private boolean isDoublePickSeed = false;
    /**
     * 是否为最后一个播种区
     */
    private boolean isLastArea = false;
    /**
     * 是否需要绑定播种车
     */
    private boolean IsNeedBindSeedCar = false;

    /**
     * Starts true and is recomputed in onWaveLoad as seedType 4 or 5. While true, bins come from
     * the backend, local per-order counting is bypassed, and express or wave printing is refused.
     */
    private boolean isDynamicSeed = true;

    /**
     * Last edit that had focus before a touch, excluding printCodeEdit. The touch listener and the
     * print-code Enter handler use it to return focus after a printer code is scanned.
     */
    private View lastFocusView = null;

    /**
     * 设置播种完成按钮能不能显示
     */
    private void loadFinshSeedBtnStatus() {
        // The server answer decides whether the finish-seed area is shown. Only the text "true"
        // shows it and any other value hides it, while a parse exception or a request failure
        // shows it.
        JustRequestUtil.post(this, "/app/wms/outcheck/CheckoutWave.aspx#isAllowReturnValue=true", "CheckFinishSeedRight", new ArrayList(), new RequestCallBack() {
            @Override
            public void onSuccess(Object o, String s) {
                try {
                    String isTrue = o.toString();
                    mFinishSeedLayout.setVisibility(isTrue.equals("true") ? View.VISIBLE : View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                    mFinishSeedLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(int i, String s) {
                mFinishSeedLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Always consumes the touch, so touching an edit does not move focus by itself. Only
     * printCodeEdit, or the edit that already had focus, gets setFocus. Example: focus is on
     * skuEdit and the user taps qtyEdit; lastFocusView becomes skuEdit, qtyEdit matches neither
     * case, and focus stays where it was.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            View focusView = getCurrentFocus();
            if (focusView != null && focusView != printCodeEdit) {
                lastFocusView = focusView;
            }
            if (view == printCodeEdit) {
                setFocus(printCodeEdit);
            } else {
                if (lastFocusView != null) {
                    if (lastFocusView == view) {
                        setFocus((EditText) view);
                    }
                }
            }

            return true;
        }
    };

    /**
     * Used only when AUTO_PICK_SKIP is on (see initComponse). Both end buttons then need the
     * configured long press before the finish confirmation appears.
     */
    View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            if (view == endPrintBtn) {
                showFinishDialog();
                return true;
            } else if (view == endSkuSNBtn) {
                showFinishDialog();
                return true;
            }
            return false;
        }
    };

    /**
     * Single dispatcher for every button on the screen, matched by view identity.
     */
    View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == lookSeededBtn) {
                lookSkuSeeded();
            } else if (v == finishPrintBtn) {
                // After the first express print the one-shot print and end buttons are hidden and
                // the reprint button takes their place, so a second print always goes through the
                // confirmation below.
                print();
                endPrintBtn.setVisibility(View.GONE);
                finishPrintBtn.setVisibility(View.GONE);
                addPrintBtn.setVisibility(View.VISIBLE);
            } else if (v == addPrintBtn) {
                DialogJst.sendConfrimMessage(mBaseActivity, "确定补打快递单？", new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message message) {
                        print();
                        return false;
                    }
                }));
            } else if (v == endPrintBtn) {
                showFinishDialog();
            } else if (v == endSkuSNBtn) {
                showFinishDialog();
            } else if (v == lookUnSeededBtn) {
                lookSkuNoSeed();
            } else if (v == gotoCheckBtn) {
                gotoCheck();
            } else if (v == openMatchOrderBtn) {
                changeOpenMatchOrderBtn(false);
            } else if (v == mIvChangeMerchant) {
                showOwnerByThird();
            } else if (v == backBtn) {
                doBackPressed();
            } else if (v == mBtnPrint) {
                // The popup item ids 1, 2 and 3 map to changePrintWindow types that set the
                // express printer, the check printer and the wave printer.
                mMenuPop = new PickPrintPop(ErpSeedProActivity.this, isDoublePickSeed);
                mMenuPop.setOnPopItemClickedListener((position, menuId) -> {
                    switch (menuId) {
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
     * Sets up the socket only when TCP sending is on and the configured value has the form
     * host:port. The value must split into exactly two parts, the host must pass
     * StringUtil.ipVerify and the port must parse as a number; any failure returns with no
     * connection. socksThread is static, so a thread left over from an earlier screen instance is
     * stopped before a new one starts.
     */
    private void initTcp() {
        isSendTcp = mSp.getBoolean("PDA_SEND_TCP", false);
        if (TextUtils.isEmpty(_WmsSeedSendIpAndPort) || !isSendTcp) {
            return;
        }
        String[] ipAndPort = _WmsSeedSendIpAndPort.split(":");
        if (ipAndPort.length != 2) {
            return;
        }
        ip = ipAndPort[0];
        if (!StringUtil.ipVerify(ip)) {
            DebugLog.e("ip不合法");
            return;
        }
        try {
            port = StringUtil.toInt(ipAndPort[1]);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }

        if (socksThread != null) {
            socksThread.StopNow();
            socksThread = null;
        }
        try {
            // The host is resolved to its address text before being handed to SocksThread. The
            // connection state then comes back through the handler's message codes.
            String ip2 = InetAddress.getByName(ip).getHostAddress();
            socksThread = new SocksThread(handler, ip2, port);
            socksThread.start();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds all views and wires the listeners. The buttons are made non-focusable so that focus
     * stays among the edit fields.
     */
    private void initComponse() {
        waveIdLayout = findViewById(R.id.wave_id_layout);
        skuIdTxt = (TextView) findViewById(R.id.seed_sku_id_text);
        skuPropertiesValueTxt = (TextView) findViewById(R.id.seed_sku_propties_value_text);
        skuBinTxt = (TextView) findViewById(R.id.seed_sku_bin_txt);
        unSeedQtyTxt = (TextView) findViewById(R.id.seed_sku_unseed_qty_txt);
        mLayoutQty = (RelativeLayout) findViewById(R.id.layout_qty);

        waveIdEdit = (EditText) findViewById(R.id.seed_wave_id_edit);
        mSeedAreaLayout = findViewById(R.id.seed_area_layout);
        mSeedAreaEdit = (EditText) findViewById(R.id.seed_area_id_edit);
        lookSeededBtn = (Button) findViewById(R.id.look_seeded_btn);
        lookUnSeededBtn = (Button) findViewById(R.id.look_unseeded_btn);
        skuEdit = (EditText) findViewById(R.id.seed_sku_edit);
        qtyEdit = (EditText) findViewById(R.id.seed_sku_qty_edit);
        printCodeEdit = (EditText) findViewById(R.id.wave_printcode_edit);


        openMatchOrderBtn = (Button) findViewById(R.id.match_order_btn);
        hintTxt = (TextView) findViewById(R.id.tv_hint);
        mBeechIdLayout = findViewById(R.id.beech_id_layout);
        mSeedBeechIdEdit = findViewById(R.id.seed_beech_id_edit);

        endSkuSNBtn = (LongClickButton) findViewById(R.id.seed_end_skusn_btn);
        endPrintBtn = (LongClickButton) findViewById(R.id.seed_end_print_btn);
        mFinishSeedLayout = findViewById(R.id.finish_seed_layout);
        finishPrintBtn = (Button) findViewById(R.id.seed_finish_print_btn);
        addPrintBtn = (Button) findViewById(R.id.seed_add_print_btn);
        gotoCheckBtn = (Button) findViewById(R.id.seed_goto_check_btn);
        mIvChangeMerchant = findViewById(R.id.wms_change_btn);
        mWaveRemarkTV = findViewById(R.id.wave_remark);
        mTvPartnerName = findViewById(R.id.tv_partner_name);

        openMatchOrderBtn.setFocusable(false);
        openMatchOrderBtn.setOnClickListener(btnClick);

        mLayoutPartner = (LinearLayout) findViewById(R.id.layout_partner);

        mTvWaveOrderQty = (TextView) findViewById(R.id.tv_wave_order_qty);
        mTvWaveSeedQty = (TextView) findViewById(R.id.tv_wave_seed_qty);

        mLlSeedCar = findViewById(R.id.ll_seed_car);
        mTvSeedCarNumber = findViewById(R.id.tv_seed_car_number);

        mLayoutBatchInfo = findViewById(R.id.layout_batch_info);
        mTvBatchId = findViewById(R.id.tv_batch_id);
        mTvProducedDate = findViewById(R.id.tv_produced_date);
        mTvExpirationDate = findViewById(R.id.tv_expiration_date);

        mBtnPrint = findViewById(R.id.btn_print);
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


        backBtn.setOnClickListener(btnClick);
        // With AUTO_PICK_SKIP set, ending the seed needs a 1000 ms long press; otherwise a plain
        // click opens the finish confirmation.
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

        addEditChangTextListener(waveIdEdit);
        addEditChangTextListener(mSeedAreaEdit);
        // The station (beech) code field is shown and wired only when TCP output is configured,
        // matching the checks in initTcp.
        if (!TextUtils.isEmpty(_WmsSeedSendIpAndPort) && isSendTcp) {
            mBeechIdLayout.setVisibility(View.VISIBLE);
            addEditChangTextListener(mSeedBeechIdEdit);
        }
        addEditChangTextListener(skuEdit);
        addEditChangNumTextListener(qtyEdit);

        // Enter on the quantity field marks the seed as started from a typed quantity and hands it
        // to numEnter.
        setNumEditView(qtyEdit, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                isSeedQty = true;
                mSeedStart = System.currentTimeMillis();
                numEnter();
                return false;
            }
        }));

        // While wave-id input is toggled on, the value -1 is treated as a skip: no wave is loaded
        // and focus moves on to the station field (with TCP) or the SKU field. Any other value is
        // loaded as a wave with type "wave".
        waveIdEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
                if (isKeyEnter(arg1, arg2)) {
                    if (openMatchOrderBtn.isSelected() && waveIdEdit.getText().toString().equals("-1")) {
                        if (!TextUtils.isEmpty(_WmsSeedSendIpAndPort) && isSendTcp) {
                            setFocus(mSeedBeechIdEdit);
                        } else {
                            setFocus(skuEdit);
                        }
                    } else {
                        waveIdEditKeyPress("wave");
                    }
                }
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
                showWaveHintTxt();
            }
        });

        // A seed area can only be submitted after a wave id is present. The wave is reloaded with
        // the area and type "seedArea", and onWaveLoad uses that type to decide which field to
        // clear on error.
        mSeedAreaEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isKeyEnter(actionId, event)) {
                    String waveId = StringUtil.formatInput(waveIdEdit.getText().toString());
                    mSeedArea = StringUtil.formatInput(mSeedAreaEdit.getText().toString());
                    if (StringUtil.isEmpty(waveId)) {
                        showToast("清先扫描批次号");
                        setFocusAndSetTextNoDelay(waveIdEdit, "");
                        return true;
                    }

                    mPresenter.loadWave(new SeedWaveReqBean(waveId, null, mSeedArea, null), "seedArea", false);
                }
                return true;
            }
        });

        // Main scan entry. Control codes, wave codes, carry codes, serial codes and plain SKU
        // codes are routed in that order. isSeedQty is cleared here because the seed now starts
        // from a scan rather than a typed quantity.
        skuEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
                if (isKeyEnter(arg1, arg2)) {
                    isSeedQty = false;
                    mSeedStart = System.currentTimeMillis();
                    String scanTxt = skuEdit.getText().toString().trim();
                    String skuId = Utility.formatSkuId(skuEdit);
                    if (StringUtil.isEmpty(skuId)) return true;
                    // A scan containing w--- or W--- is treated as a wave code. The text after the
                    // 4-character prefix is the wave id, so "W---123" loads wave "123" with type
                    // "sku".
                    if (scanTxt.contains("w---") || scanTxt.contains("W---")) {
                        mPresenter.loadWave(new SeedWaveReqBean(skuId.substring(4), null, null), "sku", false);
                        return true;
                    }
                    // The keyword scans __PRINT__, __FINISH__, __GIVEUP__ and __HANG__ trigger
                    // print, finish, reset-with-server and local hang; they are only honoured once
                    // checkSkuId accepts the text.
                    if (checkSkuId(skuId)) {
                        if (scanTxt.equals("__PRINT__")) {
                            print();
                        } else if (scanTxt.equals("__FINISH__")) {
                            finishSeed();
                        } else if (scanTxt.equals("__GIVEUP__")) {
                            giveUpSeed();
                        } else if (scanTxt.equals("__HANG__")) {
                            hangSeed();
                        } else {
                            // Carry (container) labels are bound to the wave instead of seeded.
                            // GetCarryCode strips the 4-character prefix before MarkCarryCode
                            // sends it.
                            if (isCarryCode(skuId)) {
                                MarkCarryCode(GetCarryCode(skuId), "sku");
                                setFocusAndSetText(skuEdit, "");
                                return true;
                            }
                            // A loaded wave that still needs a seeding cart blocks every SKU scan
                            // until MarkCarryCode or forceMarkCarryCode clears IsNeedBindSeedCar.
                            if (mWaveId > 0) {
                                if (IsNeedBindSeedCar) {
                                    DialogJst.showError(mBaseActivity, "播种前，请先绑定播种车", 3);
                                    setFocusAndSetText(skuEdit, "");
                                    return true;
                                }
                            }
                            // With no wave loaded, a serial-looking scan (or any scan when
                            // GetSeriesNumberSku is set) is used to find the wave itself through
                            // loadWaveBySkuSN.
                            if (mSeedWaveBean == null
                                    && (isSkuSN(skuId, null) || _WMSSetting.GetSeriesNumberSku)) {
                                loadWaveBySkuSN(skuId);
                            } else {
                                if (mSeedWaveBean == null || mSeedWaveBean.wave_id == 0) {
                                    if (_SkuSnActivated) {
                                        setFocus(skuEdit);
                                        showToast("请输入唯一码确定批次");
                                    } else {
                                        setFocus(waveIdEdit);
                                        showToast("请输入批次号确定批次");
                                    }
                                } else {
                                    // With merged delivery, and the owner equal to the
                                    // all-companies id, dynamic seeding asks the server for the
                                    // SKU first. The returned coId becomes mCoId and the resolved
                                    // SkuId goes through skuIdEditKeyPress; local seeding uses the
                                    // scan directly.
                                    if (WmsConfig.getInstance().getConfig().IsTPWMergeDelivery
                                            && TextUtils.equals(AppConfig.getMapVal("owner_co_id"), WmsConfig.getInstance().getConfig().AllCoId)) {
                                        if (isDynamicSeed) {
                                            //服务端
                                            CommonRequest.getSkuInfoJson(ErpSeedProActivity.this, Scan.Seed, skuId, AppConfig.getMapVal("owner_co_id"), AppConfig.getMapVal("owner_co_name"), true,
                                                    new CommonRequest.OnSkuLoadListener() {
                                                        @Override
                                                        public void onSkuLoaded(AjaxInfo info) {
                                                            if (info.IsSuccess) {
                                                                try {
                                                                    mSkuInfo = (SkuInfo) info.Obj;
                                                                    if (mSkuInfo == null) {
                                                                        DialogJst.showError(mBaseActivity, "服务器请求数据异常，请退出重试", 3);
                                                                        setFocusAndSetTextNoDelay(skuEdit, "");
                                                                        return;
                                                                    }
                                                                    mCoId = mSkuInfo.coId;
                                                                    skuIdEditKeyPress(mSkuInfo.SkuId);
                                                                } catch (Exception e) {
                                                                    DialogJst.showError(mBaseActivity, e, 3);
                                                                }
                                                            } else {
                                                                DialogJst.showError(mBaseActivity, info.ErrorMsg, 3);
                                                                setFocusAndSetTextNoDelay(skuEdit, "");
                                                            }
                                                        }
                                                    });
                                        } else {
                                            skuIdEditKeyPress(skuId);
                                        }
                                    } else {
                                        // Otherwise the presenter resolves the SKU and the result
                                        // continues in onSkuLoad. The raw scan text is passed
                                        // along so that serial scans can be re-submitted as
                                        // scanned.
                                        String skuCode = StringUtil.getString(CommonRequest.skuScanInfoParse(skuId), "SkuId");
                                        mPresenter.loadSkuInfo(scanTxt, skuCode);
                                    }
                                }
                            }
                        }
                    } else {
                        seedSkuFail();
                    }
                }
                return true;
            }
        });
        // Printer and check codes are told apart by the prefix checks in order: check-printer,
        // printer, wave-printer, check. Afterwards focus returns to the edit that was active
        // before the print code was scanned.
        printCodeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
                if (isKeyEnter(arg1, arg2)) {
                    String printerCode = StringUtil.formatInput(printCodeEdit.getText().toString());
                    if (isCheckPrinterKey(printerCode)) {
                        SetCheckPrinter(printerCode);
                    } else if (isPrinterKey(printerCode)) {
                        SetPrinter(printerCode);
                    } else if (isWavePrinterKey(printerCode)) {
                        if (!isDoublePickSeed) {
                            setWavePrinter(printerCode);
                            printCodeEdit.setText("");
                        } else {
                            showToast("二次播种暂存不支持打印拣货单");
                        }
                    } else if (isCheckKey(printerCode)) {
                        // When the plain-text TCP protocol is in use, the station gets the per-bin
                        // finish summary from seedSkuFinish before the checkout request is posted.
                        if (!_WmsSeedSendJson) {
                            seedSkuFinish();
                        }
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
        // Enter on the station field stores beechCode, which prefixes every bin sent over TCP, and
        // sends a Start message in the plain-text protocol.
        mSeedBeechIdEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
                if (isKeyEnter(arg1, arg2)) {
                    beechCode = mSeedBeechIdEdit.getText().toString().trim();
                    if (!TextUtils.isEmpty(beechCode)) {
                        setFocus(skuEdit);
                        if (!_WmsSeedSendJson) {
                            sendMsg(System.currentTimeMillis(), beechCode, "Start");
                        }
                    }
                }
                return true;
            }
        });
        // Receives the SKU chosen in ErpSkuListActivity. The flag is cleared, the SKU text is
        // written into the field, and the scan is processed 50 ms later on the main thread. An
        // empty result leaves everything unchanged.
        intentActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getData() != null && result.getResultCode() == RESULT_OK) {
                        String skuId = result.getData().getStringExtra("skuid");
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

        // All five edits share one touch listener so that touch-driven focus follows the rules in
        // touchListener.
        waveIdEdit.setOnTouchListener(touchListener);
        mSeedBeechIdEdit.setOnTouchListener(touchListener);
        skuEdit.setOnTouchListener(touchListener);
        qtyEdit.setOnTouchListener(touchListener);
        printCodeEdit.setOnTouchListener(touchListener);
    }

    /**
     * Reports whether code matches one of mSkuInfo.OtherSkus, ignoring case. Example: OtherSkus
     * ["ab1"] and code "AB1" gives true. A null SKU, an empty list or any exception while copying
     * gives false.
     */
    private boolean isGetOtherSkuidsCodeArray(String code) {
        JSONArray otherSkuidsCode = new JSONArray();
        boolean isValue = false;
        try {
            if (mSkuInfo != null && !mSkuInfo.OtherSkus.isEmpty()) {
                for (int i = 0; i < mSkuInfo.OtherSkus.size(); i++) {
                    otherSkuidsCode.add(mSkuInfo.OtherSkus.get(i).toUpperCase());
                }
            }
        } catch (Exception e) {
            otherSkuidsCode = new JSONArray();
        }
        if (!otherSkuidsCode.isEmpty()) {
            if (otherSkuidsCode.contains(code.toUpperCase())) {
                isValue = true;
            }
        }
        return isValue;
    }

    public void setWavePrinter(String printerCode) {
        // Printer-setting is refused in dynamic mode until showWaveFinish or finishSeedCallBack
        // has written the completion marker text into skuEdit; double-pick seeding is refused
        // outright.
        if (isDynamicSeed && !StringUtil.equalsIgnoreCase(skuEdit.getText().toString(), "--播种完成--")) {
            showToast("动态播种批次未完成播种不支持打印");
            return;
        }
        if (isDoublePickSeed) {
            showToast("二次播种暂存不支持打印拣货单");
            return;
        }
        List<Object> params = new ArrayList<Object>();
        params.add(printerCode);
        params.add(mWaveId);
        try {
            postString("/app/wms/wave/pickwave.aspx", "SetWavePrinter", params, new Handler(new Handler.Callback() {
                public boolean handleMessage(Message message) {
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
     * Double-pick seeding needs a seed area and uses the V2 endpoint with a JSON body (Printer,
     * WaveId, SeedArea). Otherwise the printer code and wave id go as separate parameters.
     */
    public void SetPrinter(String printerCode) {
        if (isDynamicSeed && !StringUtil.equalsIgnoreCase(skuEdit.getText().toString(), "--播种完成--")) {
            showToast("动态播种批次未完成播种不支持打印");
            return;
        }
        if (isDoublePickSeed) {
            if (StringUtil.isEmpty(mSeedArea)) {
                showToast("请选择播种区");
                return;
            }
            List<Object> params = new ArrayList<Object>();

            JSONObject saveModel = new JSONObject();
            saveModel.put("Printer", printerCode);
            saveModel.put("WaveId", mWaveId);
            if (isDoublePickSeed) {
                saveModel.put("SeedArea", mSeedArea);
            }

            params.add(JSONObject.toJSONString(saveModel));
            try {
                postString("/app/wms/wave/pickwave.aspx", "SetPrinterV2", params, new Handler(new Handler.Callback() {
                    public boolean handleMessage(Message message) {
                        printCodeEdit.setText("");
                        DialogJst.showError(mBaseActivity, "请等待打印", 1);
                        return false;
                    }
                }));
            } catch (Exception e) {
                DialogJst.showError(mBaseActivity, e, 4);
                setFocusAndSetText(skuEdit, "");
            }
            return;
        }
        List<Object> params = new ArrayList<Object>();
        params.add(printerCode);
        params.add(mWaveId);
        try {
            postString("/app/wms/wave/pickwave.aspx", "SetPrinter", params, new Handler(new Handler.Callback() {
                public boolean handleMessage(Message message) {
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
     * Same gating as SetPrinter, but registers a check printer, so the server verifies and prints
     * automatically. Double-pick seeding again needs a seed area and uses the V2 JSON body.
     */
    public void SetCheckPrinter(String PrinterCode) {
        if (isDynamicSeed && !StringUtil.equalsIgnoreCase(skuEdit.getText().toString(), "--播种完成--")) {
            showToast("动态播种批次未完成播种不支持打印");
            return;
        }
        if (isDoublePickSeed) {
            if (StringUtil.isEmpty(mSeedArea)) {
                showToast("请选择播种区");
                return;
            }
            List<Object> params = new ArrayList<Object>();

            JSONObject saveModel = new JSONObject();
            saveModel.put("Printer", PrinterCode);
            saveModel.put("WaveId", mWaveId);
            if (isDoublePickSeed) {
                saveModel.put("SeedArea", mSeedArea);
            }

            params.add(JSONObject.toJSONString(saveModel));
            try {
                postString("/app/wms/wave/pickwave.aspx", "SetCheckPrinterV2", params, new Handler() {
                    public void handleMessage(Message message) {
                        setFocusAndSetText(printCodeEdit, "");
                        DialogJst.showError(mBaseActivity, "请等待系统将自动验货并打印", 1);
                    }
                });
            } catch (Exception e) {
                DialogJst.showError(mBaseActivity, e, 4);
            }
            return;
        }
        List<Object> params = new ArrayList<Object>();
        params.add(PrinterCode);
        params.add(mWaveId);
        try {
            postString("/app/wms/wave/pickwave.aspx", "SetCheckPrinter", params, new Handler() {
                public void handleMessage(Message message) {
                    printCodeEdit.setText("");
                    DialogJst.showError(mBaseActivity, "请等待系统将自动验货并打印", 1);
                }
            });
        } catch (Exception e) {
            DialogJst.showError(mBaseActivity, e, 4);
            setFocusAndSetText(skuEdit, "");
        }
    }

    /**
     * Asks the server to check out the seeded wave, with the area included when one was chosen,
     * and clears the print code field on success.
     */
    public void setCheck(final String printCode) {
        List<Object> params = new ArrayList<Object>();
        JSONObject saveModel = new JSONObject();
        saveModel.put("WaveId", mWaveId);
        if (StringUtil.isNotEmpty(mSeedArea)) {
            saveModel.put("SeedArea", mSeedArea);
        }
        params.add(JSON.toJSONString(saveModel));
        try {
            postString("/app/wms/wave/seedwave.aspx", "CheckoutSeedJson", params, new Handler() {
                public void handleMessage(Message message) {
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
     * The hint is visible only while wave-id input is toggled on and the wave field is empty.
     * Visibility is changed only when it differs from the current state.
     */
    private void showWaveHintTxt() {
        if (openMatchOrderBtn.isSelected()) {
            String uniqueCode = waveIdEdit.getText().toString();
            if (StringUtil.isEmpty(uniqueCode)) {
                if (hintTxt.getVisibility() != View.VISIBLE)
                    hintTxt.setVisibility(View.VISIBLE);
            } else {
                if (hintTxt.getVisibility() != View.GONE)
                    hintTxt.setVisibility(View.GONE);
            }
        } else {
            if (hintTxt.getVisibility() != View.GONE)
                hintTxt.setVisibility(View.GONE);
        }
    }

    boolean isColor1 = false;

    /**
     * Non-null while a reconnect is scheduled, so repeated disconnect messages do not stack
     * timers; the timer task clears it before asking for the reconnect.
     */
    Timer reconnect_timer = null;

    /**
     * Receives SocksThread status codes: 0 connected, 1 message received, 2 disconnected, 3
     * reconnect now. A disconnect waits 3000 ms and then posts 3, so the socket is rebuilt about
     * three seconds after a drop, unless the activity has been destroyed.
     */
    private final Handler handler = new Handler() {
        public void handleMessage(Message paramMessage) {
            switch (paramMessage.what) {
                case 0:
                    DebugLog.i("socket链接成功...");
                    break;
                case 2:
                    if (reconnect_timer == null && !isDestroyed()) {
                        if (socksThread != null) {
                            socksThread.StopNow();
                            socksThread = null;
                        }
                        reconnect_timer = new Timer();
                        reconnect_timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // Runs on the Timer's thread. It cancels and clears its own timer
                                // so the next disconnect can schedule again, and posts code 3 so
                                // the reconnect happens on the handler's thread.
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
                case 1:
                    DebugLog.i("收到消息" + paramMessage.obj);
                    break;
                case 3:
                    if (!isDestroyed()) {
                        ServerStopAndReconnect();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(paramMessage);
        }
    };

    /**
     * The quantity must pass StringUtil.isQty. Dynamic mode sends it with the resolved SKU, the
     * optional serial and the seed serial from onBackendLoadSkuSeedQty, and the result comes to
     * onBackendSeedSku. Local mode calls seedItem with fromEnter true, so rejected input clears
     * the quantity field rather than the SKU field.
     */
    private void numEnter() {
        String qtyStr = StringUtil.formatInput(qtyEdit.getText().toString());
        if (StringUtil.isQty(qtyStr)) {
            int seedQty = StringUtil.toInt(qtyStr);
            if (isDynamicSeed) {
               if (mSeedWaveBean == null) {
                   this.setErrorInfo("不存在正在播种的批次");
                   return;
               }
               BackendSeedSkuReqBean reqBean = new BackendSeedSkuReqBean();
               reqBean.WaveId = mSeedWaveBean.wave_id;
               reqBean.SkuId = (mSkuInfo != null && StringUtil.isNotEmpty(mSkuInfo.SkuId)) ? mSkuInfo.SkuId : _SkuId;
               if (StringUtil.isNotEmpty(_SkuSn)){
                   reqBean.SkuSn = _SkuSn;
               }
               reqBean.SeedSkusn = _SeedSkuSn;
               reqBean.Qty = DecimalUtil.toBigDecimal(seedQty);
               mPresenter.backEndSeedSku(reqBean, seedQty);
            } else {
                seedItem(seedQty, true);
            }
        } else {
            setErrorInfo(R.string.err_number);
            setFocus(skuEdit);
        }
    }

    /**
     * Without intent extras the screen shows a toast and finishes. The presenter needs the
     * double-pick flag from the extras at construction, and the title marks offline mode with
     * square brackets instead of round ones.
     */
    private void initData() {

        //是否显示播种数量框
        isSeedLookPick = mSp.getBoolean("SEED_LOOK_PICK", false);

        Bundle bundle = this.getIntent().getExtras();
        if (bundle == null) {
            ToastUtil.getInstance().showToast("批次信息为空");
            finish();
            return;
        } else {
            if (bundle.containsKey("isDoublePickSeed"))
                isDoublePickSeed = bundle.getBoolean("isDoublePickSeed");
            if (bundle.containsKey("waveId"))
                mWaveId = bundle.getInt("waveId");
        }

        mPresenter = new ErpSeedPresenter(this, isDoublePickSeed);
        if (mPresenter.isOffline()) {
            setTitle("播种[" + mSp.getUserName() + "]");
        } else {
            setTitle("播种(" + mSp.getUserName() + ")");
        }

        loadFinshSeedBtnStatus();
    }

    /**
     * Runs at start-up and again after some child-screen results and refreshes. A fixed quantity
     * of 1 applies when order codes or serial mode are on, or quantity input is disabled. A known
     * wave id is loaded at once; in serial mode without one, the wave field is hidden behind the
     * toggle, whose stored state is restored.
     */
    private void initValue() {
        //扫唯一码不允许改变数量
        if (_OrderCode || _SkuSnActivated || !_SeedQty) {
            qtyEdit.setText("1");
        }
        if (_SkuSnActivated) {
            endSkuSNBtn.setVisibility(View.VISIBLE);
            endPrintBtn.setVisibility(View.GONE);

        } else {
            endSkuSNBtn.setVisibility(View.GONE);
            endPrintBtn.setVisibility(View.VISIBLE);
        }

        if (_SkuSnActivated) {
            if (mWaveId > 0) {
                waveIdLayout.setVisibility(View.VISIBLE);
                openMatchOrderBtn.setVisibility(View.GONE);
                waveIdEdit.setText(String.valueOf(mWaveId));
                waveIdEditKeyPress("wave");
            } else {
                waveIdLayout.setVisibility(View.GONE);
                openMatchOrderBtn.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(_WmsSeedSendIpAndPort) && isSendTcp)
                    setFocus(mSeedBeechIdEdit);
                else
                    setFocus(skuEdit);
                changeOpenMatchOrderBtn(true);
            }
        } else {
            if (mWaveId > 0) {
                waveIdEdit.setText(String.valueOf(mWaveId));
                waveIdEditKeyPress("wave");
            } else {
                setFocus(waveIdEdit);
            }
        }

        initMerchantByThird();
        // The owner-switch icon appears only when owners exist and merged delivery is enabled.
        mIvChangeMerchant.setVisibility(mOwners.isEmpty() == false
                && WmsConfig.getInstance().getConfig().IsTPWMergeDelivery ? View.VISIBLE : View.GONE);

        mLayoutQty.setVisibility(isSeedLookPick ? View.GONE : View.VISIBLE);
    }

    /**
     * Always shows the print button, whatever the seeding type.
     */
    private void handlePrintBtnDoublePickSeed() {
        mBtnPrint.setVisibility(View.VISIBLE);
    }


    private void showFinishDialog() {
        DialogJst.sendConfrimMessage(mBaseActivity, "确定结束播种？", new DialogJst.OnActionListener() {
            @Override
            public void onConfirm() {
                finishSeed();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Called with true at start-up, it restores the stored toggle state; called with false, it
     * flips the state and saves it. Either way it clears mSeedWaveBean and the wave text, so
     * toggling drops the loaded wave. The quantity is cleared when wave input is on and fixed at
     * "1" when it is off.
     */
    private void changeOpenMatchOrderBtn(boolean initInset) {
        boolean selected;
        if (initInset) {
            selected = JustSP.get().getBoolean("seed_open_wave_id");
        } else {
            selected = !openMatchOrderBtn.isSelected();
            JustSP.get().putBoolean("seed_open_wave_id", selected);
        }
        openMatchOrderBtn.setSelected(selected);
        openMatchOrderBtn.setText(selected ? "关闭输入批次号" : "开启输入批次号");
        waveIdLayout.setVisibility(selected ? View.VISIBLE : View.GONE);
        qtyEdit.setText(selected ? "" : "1");
        showWaveHintTxt();
        if (selected) {
            setFocus(waveIdEdit);
        } else {
            setFocus(skuEdit);
        }
        mSeedWaveBean = null;
        waveIdEdit.setText("");
    }

    /**
     * The checkout route depends on the IsOldCheckoutMulti setting.
     */
    private void gotoCheck() {
        if (WmsConfig.getInstance().getConfig().IsOldCheckoutMulti) {
            RouterUtil.startActivity(this, "/wms/checkout/checkout2");
        } else {
            RouterUtil.startActivity(this, "/wms/checkout/checkoutMulti");
        }
    }

    /**
     * Text starting with c--- or C--- is loaded by the code after the 4-character prefix, passed
     * as the second request field. A pure integer is a wave id and is sent with the current seed
     * area when one is set. Anything else is rejected.
     */
    protected void waveIdEditKeyPress(String type) {
        String uniqueCode = StringUtil.formatInput(waveIdEdit.getText().toString());
        if (StringUtil.isEmpty(uniqueCode)) return;

        if (uniqueCode.startsWith("c---") || uniqueCode.startsWith("C---")) {
            mPresenter.loadWave(new SeedWaveReqBean(null, uniqueCode.substring(4), null), type, false);
        } else if (StringUtil.isInteger(uniqueCode)) {
            mPresenter.loadWave(StringUtil.isEmpty(mSeedArea) ? new SeedWaveReqBean(uniqueCode, null, null) : new SeedWaveReqBean(uniqueCode, null, mSeedArea, null), type, true);
        } else {
            setErrorInfo("请输入正确的批次号");
        }
    }

    /**
     * Reveals the wave field read-only when it was hidden (serial mode) and writes the given code
     * into it.
     */
    private void showWaveIdLayout(String code) {
        if (waveIdLayout.getVisibility() == View.GONE) {
            waveIdLayout.setVisibility(View.VISIBLE);
            waveIdEdit.setClickable(false);
            waveIdEdit.setFocusable(false);
        }
        waveIdEdit.setText(code);
    }

    /**
     * 设置批次详情视图
     */
    private void renderSeed() {
        DebugLog.d(TAG, "renderSeed");
        if (mWaveId == 0) {
            mWaveId = mSeedWaveBean.wave_id;
        }
        if (StringUtil.isNotEmpty(mSeedWaveBean.CarryCode)) {
            mLlSeedCar.setVisibility(View.VISIBLE);
            mTvSeedCarNumber.setText(mSeedWaveBean.CarryCode);
        }

        // Local mode sums seed_qty over every item. Dynamic mode replaces that with the server's
        // seededQty and rebuilds sku_qty as unseeded plus seeded. Example: seededQty 30 and
        // unSeedQty 70 give sku_qty 100 and the label "30/70".
        mWaveSeedQty = 0;
        if (hasIoData()) {
            for (InoutModel inout : mSeedWaveBean.Inouts) {
                if (inout.items != null) {
                    for (InoutItemModel item : inout.items) {

                        mWaveSeedQty += StringUtil.toInt(DecimalUtil.getShowBigDecimal(item.seed_qty));
                    }
                }
            }
        }

        if (isDynamicSeed) {
            mWaveSeedQty = mSeedWaveBean.seededQty;
            mSeedWaveBean.sku_qty = mSeedWaveBean.unSeedQty + mWaveSeedQty;
        }

        mTvWaveSeedQty.setText(mWaveSeedQty + "/" + (mSeedWaveBean.sku_qty - mWaveSeedQty));
        mTvWaveOrderQty.setText(mSeedWaveBean.order_count);

        if (mWaveRemarkTV != null && mSeedWaveBean != null) {
            mWaveRemarkTV.setText(mSeedWaveBean.remark);
        }

        if (waveIdEdit != null && mSeedWaveBean != null) {
            waveIdEdit.setText(String.valueOf(mSeedWaveBean.wave_id));
        }
        // renderSeedIO fills qty, seeded_qty and finished on every order, and isWaveFinished below
        // depends on those values.
        if (hasIoData()) {
            for (InoutModel inout : mSeedWaveBean.Inouts) {
                renderSeedIO(inout);
            }
        }

        if (isWaveFinished()) {
            DebugLog.d(TAG + "-renderSeed", "renderSeed -- 一波结束");
            // A double-pick wave whose current area is not the last one only finishes that area:
            // the area field is cleared for the next area and the area finish is requested.
            if (isDoublePickSeed && !isLastArea) {
                skuEdit.setText("");
                setFocusAndSetText(mSeedAreaEdit, "");
                DebugLog.d(TAG + "-renderSeed", "renderSeed -- 二次播种 - 播种区继续播种");
                setFinishSeed();
            } else {
                DebugLog.d(TAG + "-renderSeed", "renderSeed -- 批次结束");

                endSkuSNBtn.setVisibility(View.GONE);
                endPrintBtn.setVisibility(View.GONE);
                finishPrintBtn.setVisibility(View.GONE);
                addPrintBtn.setVisibility(View.VISIBLE);
                gotoCheckBtn.setVisibility(View.VISIBLE);
                mPresenter.setIsFinish(true);
                showWaveFinish();
            }
        } else {
            DebugLog.d(TAG + "-renderSeed", "renderSeed -- 批次没有结束");
            if (_SkuSnActivated) {
                endPrintBtn.setVisibility(View.GONE);
                finishPrintBtn.setVisibility(View.GONE);
                addPrintBtn.setVisibility(View.GONE);
                endSkuSNBtn.setVisibility(View.VISIBLE);
            } else {
                endPrintBtn.setVisibility(View.VISIBLE);
                finishPrintBtn.setVisibility(View.GONE);
                addPrintBtn.setVisibility(View.GONE);
                endSkuSNBtn.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(_WmsSeedSendIpAndPort) && isSendTcp) {
                setFocus(mSeedBeechIdEdit);
            } else {
                setFocus(skuEdit);
            }
        }
    }

    /**
     * 计算订单的播种数量及是否播种完成
     *
     * @param inout
     */
    private void renderSeedIO(InoutModel inout) {
        // Order of steps matters: calcIOSeedFinished compares the seeded_qty and qty written just
        // before it.
        inout.qty = DecimalUtil.toBigDecimal(calcSeedIOQty(inout));
        inout.seeded_qty = DecimalUtil.toBigDecimal(calcSeededIOQty(inout));
        calcIOSeedFinished(inout);
    }

    /**
     * 计算订单的播种数量
     *
     * @param inout
     * @return
     */
    protected int calcSeedIOQty(InoutModel inout) {
        // Sums the item quantities, each passed through getShowBigDecimal and toInt. Example:
        // items of 2 and 3 give 5. An order without items counts its order-code keys instead.
        int qty = 0;
        if (inout.items != null) {
            for (InoutItemModel i : inout.items) {

                qty += StringUtil.toInt(DecimalUtil.getShowBigDecimal(i.qty));
            }
        } else {
            qty += inout.order_codes.keySet().size();
        }
        return qty;
    }

    /**
     * 计算订单的已播种数量
     *
     * @param inout
     * @return
     */
    protected int calcSeededIOQty(InoutModel inout) {
        // Sums item seed_qty the same way. For an order without items, each order-code entry whose
        // value is non-null counts as one seeded unit.
        int qty = 0;
        if (inout.items != null) {
            for (InoutItemModel i : inout.items) {

                qty += StringUtil.toInt(DecimalUtil.getShowBigDecimal(i.seed_qty));
            }
        } else {
            for (String k : inout.order_codes.keySet()) {
                if (inout.order_codes.get(k) != null) {
                    qty++;
                }
            }
        }
        return qty;
    }

    /**
     * 计算订单是否已播种完成
     *
     * @param inout
     */
    protected void calcIOSeedFinished(InoutModel inout) {
        // An order is finished once seeded_qty is greater than or equal to qty.
        inout.finished = DecimalUtil.greaterOrEqualThan(inout.seeded_qty, inout.qty);
    }

    /**
     * 判断批次是否已播种完成
     *
     * @return
     */
    protected boolean isWaveFinished() {
        // Order-code mode never reports the wave finished here, and neither does a missing wave or
        // order list. Otherwise it is finished unless some unfinished order still has status
        // waitconfirm (any case). Orders with other statuses do not block, and an empty order list
        // counts as finished.
        DebugLog.d(TAG + "-isWaveFinished", "isWaveFinished");
        if (_OrderCode) {
            return false;
        }
        if (mSeedWaveBean == null || mSeedWaveBean.Inouts == null) {
            return false;
        }

        for (InoutModel sio : mSeedWaveBean.Inouts) {
            if (!sio.finished && sio.status.equalsIgnoreCase("waitconfirm")) {
                return false;
            }
        }
        DebugLog.i(TAG + "-isWaveFinished", "isWaveFinished == true");
        return true;
    }

    /**
     * 显示批次已完成播种
     */
    protected void showWaveFinish() {
        DebugLog.d(TAG + "-showWaveFinish", "showWaveFinish -- 显示完成UI");
        hideInputSoft(waveIdEdit);
        hideInputSoft(skuEdit);
        hideInputSoft(qtyEdit);

        skuEdit.setText("--播种完成--");
        setFocus(printCodeEdit);
        if (!_SkuSnActivated) {
            playPiciEnd();
            //如果是唯一码不提示
            DialogJst.sendShowMessage(mBaseActivity, "播种完成，请点击 [打印]打印快递单");
        }
        if (keyView != null)
            keyView.hideKeyboard();
    }

    /**
     * True only when serial SKUs are fetched from settings and the loaded SKU is itself a serial
     * SKU.
     */
    private boolean isGetSeriesNumberSkuAndSkuIsSn() {
        return _WMSSetting.GetSeriesNumberSku && mSkuInfo != null && mSkuInfo.isSn;
    }

    /**
     * 扫描枪扫描后执行的方法
     *
     * @param skuId
     */
    protected void skuIdEditKeyPress(String skuId) {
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

            // Until a wave is loaded, serial scans locate the wave; plain SKUs prompt for a serial
            // or a wave id, depending on serial mode.
            if (mSeedWaveBean == null && (isSkuSN(skuId, null) || _WMSSetting.GetSeriesNumberSku)) {
                loadWaveBySkuSN(skuId);
                return;
            }
            if (mSeedWaveBean == null || mSeedWaveBean.wave_id == 0) {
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
                // The serial is reset for every scan so that a serial from an earlier scan is
                // never attached to this one.
                _SkuSn = "";
                // If local lookup left the code unchanged (same text or same length), it tries the
                // wave's serial-to-SKU map. If that also fails, the server resolves it through
                // getSn and this call stops. On a map hit the scan is kept as _SkuSn and the
                // mapped SKU id continues below.
                if (_SkuSnActivated && SkuUtil.isInvalidByPickMustScanSn(mSkuInfo)) {
                    String skuId2 = findSeedSkuId(skuId);
                    //防止本地找不到走服务端
                    if (skuId2.equals(skuId) || skuId2.length() == skuId.length()) {
                        if (isGetSeriesNumberSkuAndSkuIsSn()) {
                            skuId2 = findSeedSkuIdSn(skuId);
                            if (skuId.equals(skuId2)) {
                                //拿商品id 走后台
                                getSn(skuId);
                                return;
                            } else {
                                //拿到本地后台商品id
                                _SkuSn = skuId;
                                skuId = skuId2;
                                //走下面
                            }
                        } else {
                            // A SKU flagged IsSerialNumber whose scan is not itself a serial code
                            // is refused, and the station gets a fail signal.
                            if (mSkuInfo != null && !mSkuInfo.isSkuSn()) {
                                if (mSkuInfo.IsSerialNumber) {
                                    seedSkuFail();
                                    DialogJst.showError(this, "扫描的条码必须为唯一码！(错误码：" + skuId + ")", 3);
                                    skuEdit.setText("");
                                    return;
                                }
                            }
                        }
                    }
                } else if (_SkuSnActivated && isGetSeriesNumberSkuAndSkuIsSn()) {
                    //skuid 和snsku比较
                    String skuId2 = findSeedSkuIdSn(skuId);
                    if (skuId.equals(skuId2)) {
                        //拿商品id 走后台
                        getSn(skuId);
                        return;
                    } else {
                        _SkuSn = skuId;
                        skuId = skuId2;
                        //走下面
                    }
                }

                // Serial scans are normalised with formatSkuSN and checked against earlier seed
                // records; a repeat is redirected to its original bin by checkSeeded instead of
                // being seeded twice.
                if (isSkuSN(skuId, null) || isGetSeriesNumberSkuAndSkuIsSn()) {
                    if (isGetSeriesNumberSkuAndSkuIsSn()) {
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
                } else if (isOrderCode(skuId)) {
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

                // A scan may carry a quantity. A positive Qty is refused when quantity input is
                // disabled; otherwise it pre-fills the quantity field.
                JSONObject json = CommonRequest.skuScanInfoParse(skuId);
                String skuCode = StringUtil.getString(json, "SkuId");
                int qty = StringUtil.getIntValue(json, "Qty");
                if (qty > 0) {
                    if (!_SeedQty) {
                        showToast("您已开启播种逐一扫描开关");
                        return;
                    }
                    qtyEdit.setText("" + qty);
                    setFocus(qtyEdit, true);
                }
                // Local mode maps the scan onto the wave's own SKU id. If the mapping changes
                // nothing the serial is dropped, so _SkuSn survives only when a different code was
                // scanned.
                if (!isDynamicSeed) {
                    String skuCode2 = findSeedSkuId(skuCode);
                    if (skuCode2.equals(skuCode)) {
                        _SkuSn = "";
                    }
                    skuCode = skuCode2;
                }
                _SkuId = skuCode;
                // Dynamic mode asks the backend for the bin. isSingle follows quantity input being
                // off and is forced true whenever a serial is present; the answer arrives in
                // onBackendLoadSkuSeedQty.
                if (isDynamicSeed) {
                    BackendLoadSkuSeedQtyReqBean reqBean = new BackendLoadSkuSeedQtyReqBean();
                    reqBean.WaveId = mSeedWaveBean.wave_id;
                    reqBean.isSingle = !_SeedQty;
                    reqBean.SkuId = (mSkuInfo != null && StringUtil.isNotEmpty(mSkuInfo.SkuId)) ? mSkuInfo.SkuId : _SkuId;
                    if (StringUtil.isNotEmpty(_SkuSn)) {
                        reqBean.SkuSn = _SkuSn;
                        reqBean.isSingle = true;
                    }
                    mPresenter.getSkuArea(reqBean, qty);
                } else {
                    if (isSeedLookPick) {
                        findSeedIosBySkuId(skuCode, qty);
                    } else {
                        findSeedIOBySkuId(skuCode, qty);
                    }
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
            MyLog.e("e", e);
        }
    }

    /**
     * 显示商品批次信息
     *
     * @param item
     */
    private void showSkuBatchInfo(InoutItemModel item) {
        if (StringUtil.isNotEmpty(item.batch_id)) {
            mLayoutBatchInfo.setVisibility(View.VISIBLE);
            mTvBatchId.setText(item.batch_id);
            mTvProducedDate.setText(item.produced_date != null && item.produced_date.contains(" ")
                    ? item.produced_date.substring(0, item.produced_date.indexOf(" ")) : item.produced_date);
            mTvExpirationDate.setText(item.expiration_date != null && item.expiration_date.contains(" ")
                    ? item.expiration_date.substring(0, item.expiration_date.indexOf(" ")) : item.expiration_date);
            mTvBatchId.setTextColor(item.isLimitProducedBatch ? getResources().getColor(R.color.red) : getResources().getColor(R.color.black_text));
            mTvProducedDate.setTextColor(item.isLimitProducedBatch ? getResources().getColor(R.color.red) : getResources().getColor(R.color.black_text));
            mTvExpirationDate.setTextColor(item.isLimitProducedBatch ? getResources().getColor(R.color.red) : getResources().getColor(R.color.black_text));
        } else {
            mLayoutBatchInfo.setVisibility(View.GONE);
            mTvBatchId.setText("");
            mTvProducedDate.setText("");
            mTvExpirationDate.setText("");
        }

    }

    /**
     * 根据skuid 查找播种任务
     *
     * @param skuId
     * @param qty
     */
    protected void findSeedIOBySkuId(String skuId, int qty) {
        InoutModel inout = findSeedIo(skuId);
        if (inout != null) {
            _SeedIo = inout;
            InoutItemModel item = _SeedIo.seeding_item;
            int seedQty = StringUtil.toInt(DecimalUtil.getShowBigDecimal(item.qty)) - StringUtil.toInt(DecimalUtil.getShowBigDecimal(item.seed_qty));
            unSeedQtyTxt.setText(" / " + seedQty);
            //显示商品批次信息
            showSkuBatchInfo(item);
            if (_SeedQty && (!(_SkuSnActivated && mSkuInfo.isSkuSn())) && seedQty > 1) {//需要输入播种数量
                showSeedBin(inout, seedQty);
                setFocus(qtyEdit);
                if (qty > 0) {
                    qtyEdit.setText(qty + "");
                    seedItem(qty, false);
                }
            } else {
                if (qty <= 0)
                    qty = 1;
                qtyEdit.setText(qty + "");
                showSeedBin(inout, seedQty);
                seedItem(qty, false);
            }
        } else {
            // No open order needs this SKU, so showSeededIO shows whether it was already seeded
            // everywhere or is not needed at all.
            setFocus(skuEdit);
            showSeededIO(skuId);
        }
    }

    /**
     * Chooses between the grid and direct seeding. The grid is used when several order lines need
     * the SKU or the single line needs more than 1. Example: lines with 2 and 1 remaining give 3
     * to distribute, so the grid opens with request code 106.
     */
    protected void findSeedIosBySkuId(String skuId, int qty) {
        mSeedBatchList = findSeedBatchList(skuId);
        if (CommonUtil.isEmptyList(mSeedBatchList) == false) {
            if (mSeedBatchList.size() > 1 || mSeedBatchList.get(0).unSeedQty > 1) {
                JSONArray menuObject = new JSONArray();
                for (int i = 0; i < mSeedWaveBean.Inouts.size(); i++) {
                    menuObject.add(JSONObject.parseObject(JSON.toJSONString(mSeedWaveBean.Inouts.get(i))));
                }
                int unSeedQty = 0;
                for (int i = 0; i < mSeedBatchList.size(); i++) {
                    unSeedQty += mSeedBatchList.get(i).unSeedQty;
                }
                // calcPickSeedSku spreads the units across the copied orders; entries that
                // received units carry seed_qty and picked_qty.
                menuObject = calcPickSeedSku(menuObject, skuId, unSeedQty);
                List<ErpTcpSendModel.Index> indexs = new ArrayList<>();
                for (int i = 0; i < menuObject.size(); i++) {
                    JSONObject menu = menuObject.getJSONObject(i);
                    int idx = StringUtil.getIntValue(menu, "idx", 0);
                    // Bin labels in the grid are the order index plus 1.
                    menu.put("text", String.valueOf(idx + 1));
                    if (menu.containsKey("seed_qty")) {
                        int seedQty2 = StringUtil.getIntValue(menu, "seed_qty", 0);
                        int seededQty2 = StringUtil.getIntValue(menu, "picked_qty", 0);
                        menu.put("text2", seedQty2);
                        menu.put("seededQty", seededQty2);
                        menu.put("bgcolor", "#99FF99");
                        ErpTcpSendModel.Index index = new ErpTcpSendModel.Index();
                        index.amount = String.valueOf(seededQty2);
                        int index1 = calcSeedIndex(idx, StringUtil.getIntValue(menu, "bin_id", 0));
                        index.index = calcSeedBin(index1);
                        index.isLedColour = "green";
                        indexs.add(index);
                    }
                    if (menu.containsKey("status")) {
                        // Cancelled orders are labelled and coloured so they stand out in the
                        // grid.
                        if (menu.getString("status").equals("Delete")) {
                            menu.put("text2", "作废");
                            menu.put("bgcolor", "#FC3E0B");
                        }
                    }
                }

                // When PDASendCodeAfterSeed is set and at least one bin received units, every
                // planned bin is sent to the station in one message before the grid opens.
                if (isSendTcp && !StringUtil.isEmpty(_WmsSeedSendIpAndPort)
                        && WmsConfig.getInstance().getConfig().PDASendCodeAfterSeed
                        && indexs.size() > 0) {
                    final ErpTcpSendModel erpTcpSendModel = new ErpTcpSendModel();
                    erpTcpSendModel.customer = CompanyUtil.getUcoid();
                    erpTcpSendModel.station = beechCode;
                    erpTcpSendModel.waveid = (mSeedWaveBean == null ? 0 : mSeedWaveBean.wave_id);
                    erpTcpSendModel.skuid = skuId;
                    erpTcpSendModel.indexs = indexs;
                    erpTcpSendModel.status = "success";
                    sendObjectMsg(erpTcpSendModel);
                }
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("title", "播种");
                bundle.putString("menuJson", menuObject.toJSONString());
                bundle.putString("waveId", String.valueOf(mWaveId));
                bundle.putString("skuId", skuId);
                bundle.putInt("noSeedQty", 0);
                bundle.putInt("qty", unSeedQty);
                ArrayList<Integer> qtyList = new ArrayList<>();
                for (SeedBatchBean seedBatchBean : mSeedBatchList) {
                    qtyList.add(seedBatchBean.unSeedQty);
                }
                bundle.putIntegerArrayList("qtyList", qtyList);
                intent.putExtras(bundle);
                intent.setClass(this, ErpSeedLookPickActivity.class);
                startActivityForResult(intent, 106);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            } else {
                // Exactly one line with exactly 1 remaining is seeded straight away; a single line
                // with nothing remaining falls back to showSeededIO.
                if (mSeedBatchList.get(0).unSeedQty == 1) {
                    if (qty <= 0)
                        qty = 1;
                    InoutModel inout = findSeedIo(skuId);
                    _SeedIo = inout;
                    InoutItemModel item = _SeedIo.seeding_item;
                    int seedQty = StringUtil.toInt(DecimalUtil.getShowBigDecimal(item.qty)) - StringUtil.toInt(DecimalUtil.getShowBigDecimal(item.seed_qty));
                    //显示商品批次信息
                    showSkuBatchInfo(item);
                    qtyEdit.setText(qty + "");
                    showSeedBin(inout, seedQty);
                    seedItem(qty, false);
                } else {
                    setFocus(skuEdit);
                    showSeededIO(skuId);
                }

            }
        } else {
            setFocus(skuEdit);
            showSeededIO(skuId);
        }
    }

    /**
     * Parses the scan and uses its SkuId, or the raw text when parsing yields nothing, as the
     * third request field so the server can find the wave from a serial.
     */
    protected void loadWaveBySkuSN(final String skuId) {

        JSONObject json = CommonRequest.skuScanInfoParse(skuId);
        String skuId2 = json != null ? json.getString("SkuId") : skuId;

        mPresenter.loadWave(new SeedWaveReqBean(null, null, skuId2), "sku", false);
    }

    /**
     * If a seed record already has this serial, it reports a repeat, signals failure to the
     * station and shows that order's bin so the item goes back to the same place. It returns true
     * so callers stop processing.
     */
    protected boolean checkSeeded(String skuSn) {
        if (mSeedWaveBean != null && mSeedWaveBean.Seeds != null) {
            for (SeedModel m : mSeedWaveBean.Seeds) {
                if (!StringUtil.isEmpty(m.sku_sn) && m.sku_sn.equals(skuSn)) {
                    this.setErrorInfo("重复播种，请放回指定柜号");
                    seedSkuFail();
                    InoutModel io = findSeedInout(m.io_id);
                    io.seeding_item = findSeedIoItem(io, m.sku_id, true);
                    showSeedBin(io, 1);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 根据io_id 找订单信息
     *
     * @param ioId
     * @return
     */
    protected InoutModel findSeedInout(long ioId) {
        if (hasIoData()) {
            for (InoutModel io : mSeedWaveBean.Inouts) {
                if (io.io_id == ioId) {
                    return io;
                }
            }
        }
        return null;
    }

    /**
     * 显示播种柜号信息
     *
     * @param io
     */
    protected void showSeedBin(InoutModel io, int noSeedqty) {
        String bin = calcSeedBin(calcSeedIndex(io));
        skuBinTxt.setText(bin);
        if (_WmsSeedSendJson) {
            erpTcpSendModel = new ErpTcpSendModel();
            erpTcpSendModel.waveid = (mSeedWaveBean == null ? 0 : mSeedWaveBean.wave_id);
            erpTcpSendModel.station = beechCode;
            erpTcpSendModel.customer = CompanyUtil.getUcoid();
            erpTcpSendModel.skuid = io.seeding_item.sku_id;
            erpTcpSendModel.status = "success";

            ErpTcpSendModel.Index index = new ErpTcpSendModel.Index();
            index.isLedColour = "green";
            index.index = bin;
            index.amount = String.valueOf(io.seeding_item.qty);

            List<ErpTcpSendModel.Index> indexList = new ArrayList<>();
            indexList.add(index);
            erpTcpSendModel.indexs = indexList;
            erpTcpSendModel.index = (beechCode + bin);
            erpTcpSendModel.isLightUp = (false);
            sendObjectMsg(erpTcpSendModel);
        } else {
            sendMsg(System.currentTimeMillis(), beechCode + bin, "Do");
        }
        // With more than one unit left in serial mode with quantity input on, the wave text is
        // cleared instead of showing the bin.
        if (noSeedqty > 1 && _SeedQty && _SkuSnActivated) {
            showWaveByText("");
        } else {
            showWaveByText(bin);
        }

        // The sound preference "4" speaks the bin at rate 1.5, "5" plays the bin sound with
        // argument 300, and any other value plays it with defaults. The sound runs in the
        // background.
        String numberSound = mSp.getString(JustSP.KEY_SEED_NUM_SOUND_INDEX);
        if (numberSound.equalsIgnoreCase("4")) {
            speak(bin, 1.5f);
        } else if (numberSound.equalsIgnoreCase("5")) {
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

        // Partner display follows the same merged-delivery test as the scan path, and the order's
        // co_id becomes mCoId.
        if (WmsConfig.getInstance().getConfig().IsTPWMergeDelivery
                && TextUtils.equals(AppConfig.getMapVal("owner_co_id"), WmsConfig.getInstance().getConfig().AllCoId)) {
            mLayoutPartner.setVisibility(View.VISIBLE);
            mTvPartnerName.setText(getPartnerName(io.co_id));
            mCoId = io.co_id;
        } else {
            mLayoutPartner.setVisibility(View.GONE);
            mTvPartnerName.setText("");
        }


        skuPropertiesValueTxt.setText(io.seeding_item.properties_value);
        skuIdTxt.setText(io.seeding_item.sku_id);
        isColor1 = !isColor1;

    }

    /**
     * 显示动态播种的播种柜号信息
     */
    private void showSeedBinDynamic(int binId, int unSeedQty, int currentSeedQty,String cpCoId) {
        String bin = calcSeedBin(binId);
        skuBinTxt.setText(bin);
        if (_WmsSeedSendJson) {
            erpTcpSendModel = new ErpTcpSendModel();
            erpTcpSendModel.waveid = (mSeedWaveBean == null ? 0 : mSeedWaveBean.wave_id);
            erpTcpSendModel.station = beechCode;
            erpTcpSendModel.customer = CompanyUtil.getUcoid();
            erpTcpSendModel.skuid = (mSkuInfo != null && StringUtil.isNotEmpty(mSkuInfo.SkuId)) ? mSkuInfo.SkuId : _SkuId;
            erpTcpSendModel.status = "success";

            ErpTcpSendModel.Index index = new ErpTcpSendModel.Index();
            index.isLedColour = "green";
            index.index = bin;
            index.amount = String.valueOf(currentSeedQty);

            List<ErpTcpSendModel.Index> indexList = new ArrayList<>();
            indexList.add(index);
            erpTcpSendModel.indexs = indexList;
            erpTcpSendModel.index = (beechCode + bin);
            erpTcpSendModel.isLightUp = (false);
            sendObjectMsg(erpTcpSendModel);
        } else {
            sendMsg(System.currentTimeMillis(), beechCode + bin, "Do");
        }
        if (unSeedQty > 1 && _SeedQty && _SkuSnActivated) {
            showWaveByText("");
        } else {
            showWaveByText(bin);
        }

        String numberSound = mSp.getString(JustSP.KEY_SEED_NUM_SOUND_INDEX);
        if (numberSound.equalsIgnoreCase("4")) {
            speak(bin, 1.5f);
        } else if (numberSound.equalsIgnoreCase("5")) {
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

        if (WmsConfig.getInstance().getConfig().IsTPWMergeDelivery
                && TextUtils.equals(AppConfig.getMapVal("owner_co_id"), WmsConfig.getInstance().getConfig().AllCoId)) {
            mCoId = StringUtil.isNotEmpty(cpCoId) ? cpCoId : mCoId;
            mLayoutPartner.setVisibility(View.VISIBLE);
            mTvPartnerName.setText(getPartnerName(mCoId));
        } else {
            mLayoutPartner.setVisibility(View.GONE);
            mTvPartnerName.setText("");
        }
        skuPropertiesValueTxt.setText(mSkuInfo.PropertiesValue);
        isColor1 = !isColor1;

    }

    protected int calcSeedIndex(InoutModel io) {
        return calcSeedIndex(io.idx, io.bin_id);
    }

    /**
     * Turns an order position into a bin index. A non-zero idx is offset by the wave's seed_begin;
     * idx 0 means the bin_id is used as is. Example: seed_begin 10 and idx 3 give 13; idx 0 with
     * bin_id 5 gives 5.
     */
    protected int calcSeedIndex(int idx, int bin_id) {
        int seed_begin = mSeedWaveBean.seed_begin;
        if (idx == 0) {
            idx = bin_id;
            seed_begin = 0;
        }
        return seed_begin + idx;
    }

    /**
     * 计算订单播种柜号
     *
     * @param index
     * @return
     */
    @Override
    public String calcSeedBin(int index) {
        String bin = "";
        int layerCount = _LayerCount;
        if (layerCount == 0) {
            layerCount = 1;
        }
        if (layerCount == 1) {
            bin = String.valueOf(index + 1);
        } else {
            int line = index / layerCount;
            int col = index % layerCount;
            bin = String.valueOf(line + 1) + "-"
                    + String.valueOf(col + 1);
        }

        return bin;
    }

    /**
     * 是否需要扫描OrderCode
     *
     * @return
     */
    protected boolean isOrderCode(String code) {
        return _OrderCode;
    }

    /**
     * 扫描OrderCode
     *
     * @param code
     */
    protected void scanOrderCode(final String code) {
        List<Object> params = new ArrayList<Object>();
        params.add(mSeedWaveBean.wave_id);
        params.add(code);
        try {
            post("/app/wms/wave/seedwave.aspx", "ScanOrderCode", params, new Handler(new Handler.Callback() {
                public boolean handleMessage(Message message) {
                    try {

                        AjaxInfo ajax = (AjaxInfo) message.obj;
                        if (ajax.IsSuccess) {
                            parseOrderCode(((JSONObject) ajax.Obj).toJavaObject(InoutModel.class), code);
                        } else {
                            DialogJst.showError(mBaseActivity, ajax.ErrorMsg, 0);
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
     * 解析OrderCode
     *
     * @param io
     * @param code
     */
    protected void parseOrderCode(InoutModel io, String code) {
        InoutModel inout = findSeedInout(io.io_id);
        if (inout == null) {
            if (mSeedWaveBean.Inouts == null) {
                mSeedWaveBean.Inouts = new ArrayList<InoutModel>();
            }
            mSeedWaveBean.Inouts.add(io);
            if (io.order_codes.containsKey(code))
                io.order_codes.put(code, null);
            renderSeedIO(io);
        } else {
            if (inout.order_codes.containsKey(code))
                inout.order_codes.put(code, null);
            inout.seeding_item = io.seeding_item;
            io = inout;
        }
        io.seeded_qty = DecimalUtil.add(io.seeded_qty, BigDecimal.ONE);
        mWaveSeedQty += 1;
        mTvWaveSeedQty.setText(mWaveSeedQty + "/" + (mSeedWaveBean.sku_qty - mWaveSeedQty));
        calcIOSeedFinished(io);
        showSeedBin(io, 1);
        setFocus(skuEdit);
    }

    /**
     * 播种一个订单的商品
     *
     * @param qty
     */
    protected void seedItem(final int qty, boolean fromEnter) {
        if (_SeedIo != null) {
            final InoutItemModel item = _SeedIo.seeding_item;
            BigDecimal notSeedQty = DecimalUtil.subtract(item.qty, item.seed_qty);
            if (DecimalUtil.greaterThan(qty, notSeedQty)) {
                DialogJst.showError(this, "该订单播种数量 "
                        + qty + " 超过订单播种数" + notSeedQty, 3);
                setFocusAndSetText(fromEnter ? qtyEdit : skuEdit, "");
                return;
            }
            if (DecimalUtil.smallerAndEqualZero(qty)) {
                DialogJst.showError(this, "网络波动，请重新扫码播种", 3);
                setFocusAndSetText(fromEnter ? qtyEdit : skuEdit, "");
                return;
            }
            // Without a scanned serial a synthetic one is built from the line and the quantity,
            // see buildSkuSn.
            String skuSn = _SkuSn;
            if (StringUtil.isEmpty(skuSn)) {
                skuSn = buildSkuSn(_SeedIo, qty);
            }

            final SeedReqBean reqBean = new SeedReqBean();
            reqBean.wave_id = mSeedWaveBean.wave_id;
            if (isDoublePickSeed) {
                reqBean.SeedArea = mSeedArea;
            }
            // Style 0 marks a single-order seed; onSeedLoad uses it to update _SeedIo rather than
            // mSeedBatchList.
            reqBean.localSeedStyle = 0;
            List<SeedReqBean.SeedSku> skus = new ArrayList<>();
            SeedReqBean.SeedSku sku = new SeedReqBean.SeedSku();
            sku.io_id = _SeedIo.io_id;
            sku.ioi_id = item.ioi_id;
            sku.skuSn = skuSn;
            sku.sku_id = item.sku_id;
            sku.qty = qty;
            if (StringUtil.isNotEmpty(item.batch_id)) {
                sku.ProduceBatchInfo = new SeedReqBean.SeedSku.ProduceBatchInfoBean();
                sku.ProduceBatchInfo.BatchId = item.batch_id;
                sku.ProduceBatchInfo.ProducedDate = item.produced_date;
                sku.ProduceBatchInfo.ExpirationDate = item.expiration_date;
                sku.ProduceBatchInfo.IsLimitPickProduceBatch = item.isLimitProducedBatch;
            }

            skus.add(sku);
            reqBean.seedSkus = skus;
            mPresenter.saveSeed(reqBean);

        }
    }

    /**
     * Builds one style-1 request from the grid result. Only lines with a positive rawQty are sent,
     * each with its own serial from buildSkuSn and its batch details.
     */
    protected void seedItemLookPick() {
        final SeedReqBean reqBean = new SeedReqBean();
        reqBean.wave_id = mSeedWaveBean.wave_id;
        if (isDoublePickSeed) {
            reqBean.SeedArea = mSeedArea;
        }
        reqBean.localSeedStyle = 1;
        reqBean.seedSkus = new ArrayList<>();
        for (SeedBatchBean seedBatchBean : mSeedBatchList) {
            if (seedBatchBean.rawQty > 0) {
                SeedReqBean.SeedSku sku = new SeedReqBean.SeedSku();
                sku.io_id = seedBatchBean.ioId;
                sku.ioi_id = seedBatchBean.ioiId;
                sku.skuSn = seedBatchBean.buildSkuSn();
                sku.sku_id = seedBatchBean.skuId;
                sku.qty = seedBatchBean.rawQty;
                if (StringUtil.isNotEmpty(seedBatchBean.batch_id)) {
                    sku.ProduceBatchInfo = new SeedReqBean.SeedSku.ProduceBatchInfoBean();
                    sku.ProduceBatchInfo.BatchId = seedBatchBean.batch_id;
                    sku.ProduceBatchInfo.ProducedDate = seedBatchBean.produced_date;
                    sku.ProduceBatchInfo.ExpirationDate = seedBatchBean.expiration_date;
                    sku.ProduceBatchInfo.IsLimitPickProduceBatch = seedBatchBean.isLimitProducedBatch;
                }

                reqBean.seedSkus.add(sku);
            }
        }

        mPresenter.saveSeed(reqBean);
    }

    /**
     * 播种完成
     */
    protected void finishSeed() {
        if (mSeedWaveBean == null) {
            this.setErrorInfo("不存在正在播种的批次");
            return;
        }
        if (isDynamicSeed) {
            setFinishSeed();
        } else {
            boolean isWaveFinished = isWaveFinished();
            if (isWaveFinished) {
                if (isDoublePickSeed && !isLastArea) {
                    skuEdit.setText("");
                    setFocusAndSetText(mSeedAreaEdit, "");
                    DebugLog.d(TAG + "-finishSeed", "finishSeed -- 二次播种 - 播种区继续播种");
                    setFinishSeed();
                } else {
                    DebugLog.d(TAG + "-finishSeed", "finishSeed -- 批次结束");
                    setFinishSeed();
                }
            } else {
                SowBatchModel sowBatchId = SeedUtil.getUnFinishSowBatch(mSeedWaveBean);
                sowBatchId.areaId = mSeedArea;
                FinishSowConfirmActivity.open(mBaseContext, sowBatchId);
            }
        }
    }


    /**
     * 获取SkuSn
     *
     * @param io
     * @param qty
     * @return
     */
    public String buildSkuSn(InoutModel io, int qty) {
        return "2." + io.seeding_item.ioi_id + "." + io.seeding_item.seed_qty + "." + qty;
    }

    /**
     * 获取正确的skuid
     *
     * @param skuId
     * @return
     */
    public String findSeedSkuId(String skuId) {
        String newSkuId = calcScanSkuId(skuId);
        if (mSeedWaveBean != null && mSeedWaveBean.skuInfos != null) {
            for (SeedWaveRespBean.WaveSkuInfo skuInfo : mSeedWaveBean.skuInfos) {
                if (StringUtil.equalsIgnoreCase(newSkuId, skuInfo.numSkuId)) {
                    return skuInfo.skuId;
                }

                if (WmsConfig.getInstance().getConfig().IsTPWMergeDelivery
                        && TextUtils.equals(AppConfig.getMapVal("owner_co_id"), WmsConfig.getInstance().getConfig().AllCoId)) {

                    if (StringUtil.equalsIgnoreCase(newSkuId, skuInfo.skuCode)) {
                        return skuInfo.skuId;
                    }

                    if (!CommonUtil.isEmptyList(skuInfo.otherSkuIds)) {
                        for (String otherSKuId : skuInfo.otherSkuIds) {
                            if (StringUtil.equalsIgnoreCase(newSkuId, otherSKuId)) {
                                return skuInfo.skuId;
                            }
                        }
                    }
                }
            }
        }
        return skuId;
    }

    /**
     * 根据skuid 查询订单信息
     *
     * @param skuId
     * @return
     */
    public InoutModel findSeedIo(String skuId) {
        InoutModel super8 = null;
        if (hasIoData()) {
            for (InoutModel inout : mSeedWaveBean.Inouts) {
                if (!inout.finished && inout.status.equalsIgnoreCase("waitconfirm")) {
                    InoutItemModel inoutItemModel = findSeedIoItem(inout, skuId, false);
                    if (inoutItemModel != null) {
                        if (inout.seeding_item.isLimitProducedBatch){
                            return inout;
                        }else {
                            if (super8 == null) {
                                super8 = inout;
                            }
                        }
                    }
                }
            }
        }
        return super8;
    }

    /**
     * 根据io_id 获取指定订单商品
     *
     * @param ioId
     * @param skuId
     * @return
     */
    public InoutModel findSeedIoByIoId(long ioId, String skuId) {
        InoutModel super8 = null;
        if (hasIoData()) {
            for (InoutModel inout : mSeedWaveBean.Inouts) {
                if (!inout.finished && inout.status.equalsIgnoreCase("waitconfirm") && inout.io_id == ioId) {
                    InoutItemModel inoutItemModel = findSeedIoItem(inout, skuId, false);
                    if (inoutItemModel!=null){
                        if (inout.seeding_item.isLimitProducedBatch) {
                            return inout;
                        } else {
                            if (super8 == null) {
                                super8 = inout;
                            }
                        }
                    }

                }
            }
        }
        return super8;
    }

    /**
     * 获取该商品批次
     *
     * @param skuId
     * @return
     */
    private List<SeedBatchBean> findSeedBatchList(String skuId) {
        List<SeedBatchBean> seedBatchBeanList = new ArrayList<>();
        if (hasIoData()) {
            for (InoutModel inout : mSeedWaveBean.Inouts) {
                if (!inout.finished && inout.status.equalsIgnoreCase("waitconfirm")) {
                    for (int i = 0; i < inout.items.size(); i++) {
                        InoutItemModel item = inout.items.get(i);
                        if (item.sku_id.equalsIgnoreCase(skuId)) {
                            SeedBatchBean seedBatchBean = new SeedBatchBean();
                            seedBatchBean.skuId = skuId;
                            seedBatchBean.ioId = inout.io_id;
                            seedBatchBean.ioiId = item.ioi_id;
                            seedBatchBean.seedQty = DecimalUtil.getIntValue(item.seed_qty);
                            seedBatchBean.unSeedQty = DecimalUtil.subtract(item.qty, item.seed_qty).intValue();
                            if (StringUtil.isNotEmpty(item.batch_id)) {
                                seedBatchBean.batch_id = item.batch_id;
                                seedBatchBean.produced_date = item.produced_date;
                                seedBatchBean.expiration_date = item.expiration_date;
                                seedBatchBean.isLimitProducedBatch = item.isLimitProducedBatch;
                            }
                            seedBatchBeanList.add(seedBatchBean);
                        }
                    }
                }
            }
        }
        return seedBatchBeanList;
    }

    /**
     * 从订单中查询出指定商品
     *
     * @param inout
     * @param skuId
     * @param includeFinished 是否包含已播种完成的商品
     * @return
     */
    public InoutItemModel findSeedIoItem(InoutModel inout, String skuId, boolean includeFinished) {
        InoutItemModel super8 = null;
        for (InoutItemModel i : inout.items) {
            if (i.sku_id.equalsIgnoreCase(skuId)) {
                if (includeFinished) {
                    return i;
                } else {
                    if (DecimalUtil.greaterThan(i.qty, i.seed_qty)) {
                        //限制生产批次的商品优先播种
                        if (StringUtil.isNotEmpty(i.batch_id) && i.isLimitProducedBatch) {
                            inout.seeding_item = i;
                            return i;
                        } else if (StringUtil.isNotEmpty(i.batch_id) && !i.isLimitProducedBatch) {
                            inout.seeding_item = i;
                        } else {
                            if (super8 == null) {

                                inout.seeding_item = i;
                            } else {
                                continue;
                            }
                        }
                        super8 = i;
                    }
                }
            }
        }
        return super8;
    }

    /**
     * True only when a wave is loaded and it has at least one order.
     */
    private boolean hasIoData() {
        return mSeedWaveBean != null && !CommonUtil.isEmptyList(mSeedWaveBean.Inouts);
    }

    /**
     * 显示商品已播种的订单
     *
     * @param skuId
     */
    protected void showSeededIO(String skuId) {
        if (mSeedWaveBean == null) return;
        int ioCount = 0;
        if (mSeedWaveBean.Inouts != null) {
            for (InoutModel inout : mSeedWaveBean.Inouts) {
                InoutItemModel i = findSeedIoItem(inout, skuId, true);
                if (i != null) {
                    ioCount++;
                }
            }
        }

        if (ioCount == 0) {
            seedSkuFail();
            setErrorInfo("没有任何订单需要该商品");
        } else {
            DialogJst.sendConfrimMessage(mBaseActivity, "本商品所有订单已播种，是否要查看已播种情况?", new Handler() {
                public void handleMessage(Message message) {
                    seedSkuFail();
                    lookSkuSeeded();
                }
            });
        }
        setFocusAndSetTextNoDelay(skuEdit, "");
    }

    /**
     * 查看已播种订单
     */
    protected void lookSkuSeeded() {
        try {
            if (mSeedWaveBean == null) {
                showToast("必须先输入批次并扫描商品才能操作");
                return;
            }
            JSONArray menuObject = getSkuSeeded();

            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("waveId", String.valueOf(mSeedWaveBean.wave_id));
            if (mSeedWaveBean != null && !isDynamicSeed) {
                String waveObject = getWaveDetail(mSeedWaveBean);
                bundle.putString("waveObject", waveObject);
            }
            bundle.putString("title", "批次种类");
            bundle.putString("menuJson", menuObject.toJSONString());
            if (StringUtil.isNotEmpty(mSeedArea)) {
                bundle.putString("areaId", mSeedArea);
            }
            bundle.putBoolean("isDoublePickSeed", isDoublePickSeed);
            bundle.putString("co_id", mCoId);
            bundle.putBoolean("isDynamicSeed", isDynamicSeed);
            intent.setClass(this, ErpLookSkuSeededLastActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 100);
            overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);

        } catch (Throwable e) {
            e.printStackTrace();

        }
    }

    /**
     * Serialises a compact copy of the wave: a skuCode-to-skuId map, seed_begin, and per order its
     * bin position, status, ids and line quantities.
     */
    protected String getWaveDetail(SeedWaveRespBean mSeedWaveBean) {
        JSONObject object = new JSONObject();
        object.put("wave_id", mSeedWaveBean.wave_id);
        JSONObject skuMaps = new JSONObject();
        if (mSeedWaveBean.skuInfos != null) {
            for (SeedWaveRespBean.WaveSkuInfo skuInfo : mSeedWaveBean.skuInfos) {
                if (StringUtil.isNotEmpty(skuInfo.skuCode)) {
                    skuMaps.put(skuInfo.skuCode, skuInfo.skuId);
                }
            }
        }
        object.put("SkuMaps", skuMaps);
        object.put("seed_begin", mSeedWaveBean.seed_begin);
        JSONArray ios = new JSONArray();
        for (InoutModel seedWaveIo : mSeedWaveBean.Inouts) {
            JSONObject io = new JSONObject();
            io.put("bin_id", seedWaveIo.bin_id);
            io.put("idx", seedWaveIo.idx);
            io.put("status", seedWaveIo.status);
            io.put("io_id", seedWaveIo.io_id);
            io.put("lc_id", seedWaveIo.lc_id);
            io.put("co_id", seedWaveIo.co_id);
            JSONArray items = new JSONArray();
            for (InoutItemModel itemModel : seedWaveIo.items) {
                JSONObject item = new JSONObject();
                item.put("ioi_id", itemModel.ioi_id);
                item.put("properties_value", itemModel.properties_value);
                item.put("sku_id", itemModel.sku_id);
                item.put("seed_qty", itemModel.seed_qty);
                item.put("qty", itemModel.qty);
                items.add(item);
            }
            io.put("items", items);
            ios.add(io);
        }
        object.put("Inouts", ios);
        return object.toJSONString();

    }

    /**
     * 获取查看拣货信息
     *
     * @return
     */
    protected JSONArray getSkuSeeded() {
        JSONArray menuObject = new JSONArray();
        if (mSeedWaveBean == null) {
            return menuObject;
        }
        if (StringUtil.isEmpty(_SkuId)) {
            return menuObject;
        }

        if (mSeedWaveBean.Inouts != null) {
            for (InoutModel inout : mSeedWaveBean.Inouts) {
                int idx = calcSeedIndex(inout);
                String title = calcSeedBin(idx);
                InoutItemModel item = findSeedIoItem(inout, _SkuId, true);
                JSONObject subObject = new JSONObject();
                subObject.put("idx", String.valueOf(inout.idx + 1));
                subObject.put("text", title);
                if (item != null) {
                    subObject.put("text2", item.seed_qty);
                    subObject.put("bgcolor", "#99FF99");
                }
                menuObject.add(subObject);
            }
        }
        return menuObject;
    }

    /**
     * 查看所有未播种商品
     */
    protected void lookSkuNoSeed() {
        //判断批次
        if (mWaveId == 0) {
            DialogJst.showError(mBaseActivity, "请先录入播种批次号", 3);
            return;
        }
        if (mWaveId > 0) {
            if (IsNeedBindSeedCar) {
                DialogJst.showError(mBaseActivity, "播种前，请先绑定播种车", 3);
                setFocusAndSetText(skuEdit, "");
                return;
            }
        }
        JSONArray menuObject = new JSONArray();
        if (hasIoData() && !isDynamicSeed && mSeedWaveBean != null) {
            for (InoutModel inout : mSeedWaveBean.Inouts) {
                if (!inout.status.equalsIgnoreCase("waitconfirm")) {
                    continue;
                }
                int idx = calcSeedIndex(inout);
                String title = calcSeedBin(idx);
                JSONArray subMenuObject = new JSONArray();
                String subTitle = "";
                for (InoutItemModel item : inout.items) {
                    BigDecimal decimalQty= DecimalUtil.subtract(item.qty, item.seed_qty);
                    int qty = StringUtil.toInt(DecimalUtil.getShowBigDecimal(decimalQty));
                    if (qty > 0) {
                        subTitle += item.sku_id + "*" + String.valueOf(qty) + ",";
                        JSONObject detailmenu = new JSONObject();
                        detailmenu.put("sku_id", item.sku_id);
                        detailmenu.put("properties_value", item.properties_value);
                        detailmenu.put("name", item.name);
                        detailmenu.put("qty", qty);
                        detailmenu.put("ioi_id", item.ioi_id);
                        if (StringUtil.isNotEmpty(item.batch_id)) {
                            detailmenu.put("batch_id", item.batch_id);
                            detailmenu.put("produced_date", item.produced_date);
                            detailmenu.put("expiration_date", item.expiration_date);
                            detailmenu.put("isLimitProducedBatch", item.isLimitProducedBatch);
                        }
                        subMenuObject.add(detailmenu);
                    }
                }
                JSONObject subObject = new JSONObject();
                if (!StringUtil.isEmpty(subTitle)) {
                    // Drops the trailing comma added after the last sku*qty pair.
                    subTitle = subTitle.substring(0, subTitle.length() - 1);
                    subObject.put("text", title);
                    subObject.put("text2", subTitle);
                    subObject.put("items", subMenuObject);
                    menuObject.add(subObject);
                }
            }
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("title", "批次种类");
            bundle.putString("from", "seedPro");
            JustSP.get().saveTempData(JSON.toJSONString(mSeedWaveBean));
            bundle.putInt("wave_id", mSeedWaveBean.wave_id);
            bundle.putString("seed_area", mSeedArea);
            bundle.putString("menuJson", menuObject.toJSONString());
            intent.setClass(this, ErpNewLookSkuNoSeededActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 100);
            overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);

        } else if (isDynamicSeed && mSeedWaveBean != null) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("title", "批次种类");
            bundle.putString("from", "seedPro");
            bundle.putInt("wave_id", mSeedWaveBean.wave_id);
            bundle.putBoolean("isDynamicSeed",true);
            intent.setClass(this, ErpNewLookSkuNoSeededActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 100);
            overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
        }

    }

    /**
     * Result codes 102, 108 and 130 are checked before request code 106, so they win whichever
     * screen returned them. 102 restores the wave saved by lookSkuNoSeed, or reloads when nothing
     * was saved.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK) {
            String skuId = data.getStringExtra("skuId");
            skuEdit.setText(skuId);
            initSpeech(true);
        } else if (resultCode == 102) {
            if (StringUtil.isNotEmpty(JustSP.get().getTempData())) {
                mSeedWaveBean = JSONObject.toJavaObject(JSONObject.parseObject(JustSP.get().getTempData()), SeedWaveRespBean.class);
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
            int qty = data.getIntExtra("qty", 0);
            ArrayList<Integer> qtyList = data.getIntegerArrayListExtra("qtyList");
            if (qtyList != null) {
                for (int i = 0; i < mSeedBatchList.size(); i++) {
                    if (i < qtyList.size()) {
                        mSeedBatchList.get(i).rawQty = qtyList.get(i);
                        mSeedBatchList.get(i).unSeedQty = mSeedBatchList.get(i).rawQty;
                    }
                }
            }
            if (qty == 0) {
                qtyEdit.setText("");
                setFocusAndSetText(skuEdit, "");
            } else {
                qtyEdit.setText(String.valueOf(qty));
                seedItemLookPick();
            }
        }
    }

    /**
     * 打印快递单
     */
    protected void print() {
        if (isDynamicSeed) {
            showError("动态播种批次不支持打印快递面单", 1);
        } else {
            List<String> ioIds = new ArrayList<String>();
            if (hasIoData()) {
                for (InoutModel inout : mSeedWaveBean.Inouts) {
                    if (inout.finished) {
                        ioIds.add(String.valueOf(inout.io_id));
                    }
                }
            }

            if (ioIds.size() > 0) {
                printExpress(ioIds);
            } else {
                this.setErrorInfo("没有要打印的订单");
            }
        }
    }

    /**
     * 放弃并重新播种
     */
    protected void giveUpSeed() {
        if (mSeedWaveBean == null) {
            this.setErrorInfo("不存在正在播种的批次");
            return;
        }
        DialogJst.sendConfrimMessage(mBaseActivity, "请确认需要重新播种，请撤回所有商品并重新播种所有商品。 请确认?", new Handler(new Handler.Callback() {
            public boolean handleMessage(Message message) {
                int waveId = mSeedWaveBean.wave_id;
                List<Object> params = new ArrayList<Object>();

                JSONObject saveModel = new JSONObject();
                saveModel.put("WaveId", waveId);
                if (StringUtil.isNotEmpty(mSeedArea)) {
                    saveModel.put("SeedArea", mSeedArea);
                }
                params.add(JSON.toJSONString(saveModel));
                try {
                    WMSHttpUtil.postObject("/app/wms/wave/seedwave.aspx",
                            "ResetSeedJson", params, ErpSeedProActivity.this, new Handler(new Handler.Callback() {
                                public boolean handleMessage(Message message) {
                                    try {
                                        AjaxInfo ajax = (AjaxInfo) message.obj;
                                        if (ajax.IsSuccess) {
                                            ResetSeed();
                                        } else {
                                            DialogJst.showError(mBaseActivity, ajax.ErrorMsg, 0);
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

    /**
     * 挂起当前播种
     */
    protected void hangSeed() {
        if (mSeedWaveBean != null) {
            DialogJst.sendConfrimMessage(mBaseActivity, "请确认需要挂起当前播种？", new Handler(new Handler.Callback() {
                public boolean handleMessage(Message message) {
                    ResetSeed();
                    return false;
                }
            }));
        } else {
            showToast("并没有开始播种，请直接播种操作");
        }
    }

    /**
     * Clears all wave, area and order state and returns to wave entry. The bin label shows "0-0"
     * and the double-pick flag falls back to false until the next wave load.
     */
    protected void ResetSeed() {
        mSeedWaveBean = null;
        mWaveId = 0;
        isDoublePickSeed = false;
        handlePrintBtnDoublePickSeed();
        mSeedAreaEdit.setText("");
        mSeedArea = "";
        _SeedIo = null;
        mLayoutPartner.setVisibility(View.GONE);
        mSeedAreaLayout.setVisibility(View.GONE);
        mTvPartnerName.setText("");
        waveIdEdit.setText("");
        skuEdit.setText("");
        qtyEdit.setText("");
        mWaveRemarkTV.setText("-------");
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
     * While the presenter still has pending submissions (canBack is false), finishing is held back
     * and the progress dialog is shown. Dynamic mode finishes on the backend; local mode checks
     * completion, passing the area only for double-pick seeding.
     */
    protected void setFinishSeed() {
        if (!mPresenter.canBack()) {
            showRequestLoading();
            return;
        }
        if (isDynamicSeed) {
            mPresenter.backendFinish();
        } else {
            mPresenter.loadCheckFinish(isDoublePickSeed ? mSeedArea : "");
        }
    }

    /**
     * Shared end state after a finish is confirmed: the completion marker text, the finish sound,
     * the check and print buttons and focus on the print code field. The station gets a light-up
     * success message in JSON mode, or the per-bin summary in plain mode.
     */
    private void finishSeedCallBack() {
        skuEdit.setText("--播种完成--");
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
        setFocus(qtyEdit, false);
        setFocus(printCodeEdit);
        if (_WmsSeedSendJson) {
            erpTcpSendModel = new ErpTcpSendModel();
            erpTcpSendModel.setWaveid(mSeedWaveBean == null ? 0 : mSeedWaveBean.wave_id);
            erpTcpSendModel.setLightUp(true);
            erpTcpSendModel.setStatus("success");
            sendObjectMsg(erpTcpSendModel);
        } else {
            seedSkuFinish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String event) {
        if (event.equals("finished")) {
            finishSeedCallBack();
        }
    }

    @Override
    protected void onResume() {
        // The static socket thread may outlive an earlier screen instance, so it is pointed back
        // at this screen's handler on every resume.
        super.onResume();
        // tcp
        if (null != handler && null != socksThread) {
            socksThread.SetHandler(handler);
        }
    }

    @Override
    protected void onDestroy() {
        unRegisterPrintBroadcast();
        super.onDestroy();
        if (reconnect_timer != null) {
            reconnect_timer.cancel();
            reconnect_timer = null;
        }
        // tcp
        closeTcp();
        WaveSound.getInstance().destroy();
        EventBus.getDefault().unregister(this);
        handler.removeCallbacksAndMessages(null);
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
    }

    /**
     * Rebuilds the socket with the ip and port kept from initTcp; a host that cannot be resolved
     * leaves no thread running.
     */
    private void ServerStopAndReconnect() {
        if (socksThread != null) {
            socksThread.StopNow();
            socksThread = null;
        }
        try {
            String ip2 = InetAddress.getByName(ip).getHostAddress();
            socksThread = new SocksThread(handler, ip2, port);
            socksThread.start();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
    }

    private String ip;
    private int port;
    /**
     * Static, so one connection is shared by all instances of the screen; initTcp and closeTcp
     * stop it before it is replaced or dropped.
     */
    private static SocksThread socksThread;

    /**
     * 发送tcp消息
     *
     * @param time
     * @param content
     * @param state
     */
    private void sendMsg(long time, String content, String state) {
        if (null != socksThread) {
            String s = "{" + time + "|" + content + "|" + state + "}";
            socksThread.putMsg(s.getBytes());
        }
    }

    /**
     * 发送tcp消息
     *
     * @param tcpSendModel
     */
    private void sendObjectMsg(ErpTcpSendModel tcpSendModel) {
        if (null != socksThread && null != tcpSendModel) {
            tcpSendModel.uuid = UUID.randomUUID().toString();
            String msg = JSONArray.toJSONString(tcpSendModel);
            socksThread.putMsg(msg.getBytes());
        }
    }

    /**
     * 播种商品失败
     */
    private void seedSkuFail() {
        seedSkuFail(mSeedWaveBean == null ? 0 : mSeedWaveBean.wave_id, skuEdit.getText().toString().trim());
    }

    /**
     * 播种失败
     */
    private void seedSkuFail(int waveId, String mouthLocation) {
        // JSON mode sends an unlit fail status; the plain protocol sends the station code with
        // state Ndo.
        if (_WmsSeedSendJson) {
            erpTcpSendModel = new ErpTcpSendModel();
            erpTcpSendModel.setWaveid(waveId);
            erpTcpSendModel.setSkuid(mouthLocation);
            erpTcpSendModel.setLightUp(false);
            erpTcpSendModel.setStatus("fail");
            sendObjectMsg(erpTcpSendModel);
        } else {
            sendMsg(System.currentTimeMillis(), beechCode, "Ndo");
        }
    }

    /**
     * Station code entered in the station field; it prefixes every bin sent over TCP.
     */
    private String beechCode;

    /**
     * 播种结束
     */
    private void seedSkuFinish() {
        if (mSeedWaveBean == null) {
            return;
        }
        String result = "";
        if (mSeedWaveBean.Inouts != null) {
            List<InoutModel> inouts = mSeedWaveBean.Inouts;
            for (int i = 0; i < inouts.size(); i++) {
                if (DecimalUtil.smallerThan(inouts.get(i).seeded_qty, inouts.get(i).qty)) {
                    int index = calcSeedIndex(inouts.get(i));
                    String bin = calcSeedBin(index);
                    result += "," + beechCode + bin;
                }
            }
        }
        if (TextUtils.isEmpty(result)) {
            sendMsg(System.currentTimeMillis(), beechCode, "Success");
        } else {
            sendMsg(System.currentTimeMillis(), result.substring(1, result.length()), "Fail");
        }

    }

    private void closeTcp() {
        if (socksThread != null) {
            socksThread.StopNow();
            socksThread = null;
        }
    }

    private ErpTcpSendModel erpTcpSendModel;

    /**
     * Replays station commands posted on the EventBus, on the main thread. Success and Do are
     * re-sent in the active protocol, and Ndo reports failure; a missing payload falls back to
     * wave 0 and an empty SKU in JSON mode.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TcpMessageModel model) {
        ErpTcpSendModel tcpSendModel = (ErpTcpSendModel) model.data;
        switch (model.msg) {
            case "send_status_success":
                if (_WmsSeedSendJson) {
                    erpTcpSendModel = new ErpTcpSendModel();
                    erpTcpSendModel.setWaveid(tcpSendModel == null ? 0 : tcpSendModel.getWaveid());
                    erpTcpSendModel.setLightUp(true);
                    erpTcpSendModel.setStatus("success");
                    sendObjectMsg(erpTcpSendModel);
                } else {
                    sendMsg(System.currentTimeMillis(), beechCode, "Success");
                }
                break;
            case "send_status_do":
                if (_WmsSeedSendJson) {
                    erpTcpSendModel = new ErpTcpSendModel();
                    erpTcpSendModel.customer = CompanyUtil.getUcoid();
                    erpTcpSendModel.waveid = (tcpSendModel == null ? 0 : tcpSendModel.getWaveid());
                    erpTcpSendModel.station = beechCode;
                    erpTcpSendModel.skuid = (tcpSendModel == null ? "" : tcpSendModel.getSkuid());
                    erpTcpSendModel.indexs = (tcpSendModel == null ? null : tcpSendModel.indexs);
                    erpTcpSendModel.status = "success";
                    erpTcpSendModel.index = ((tcpSendModel == null ? beechCode : beechCode + tcpSendModel.getIndex()));
                    erpTcpSendModel.isLightUp = (false);
                    sendObjectMsg(erpTcpSendModel);
                } else {
                    sendMsg(System.currentTimeMillis(), (beechCode + tcpSendModel.getIndex()), "Do");
                }
                break;
            case "send_status_ndo":
                seedSkuFail(tcpSendModel != null ? tcpSendModel.getWaveid() : 0, tcpSendModel != null ? tcpSendModel.getSkuid().trim() : "");
                break;
        }
    }

    /**
     * 获取SN码
     *
     * @param skuCode
     */
    private void getSn(final String skuCode) {
        List<Object> params = new ArrayList<>();
        params.add(skuCode);
        try {
            post("/app/wms/outcheck/CheckoutWave.aspx#isAllowReturnValue=true", "CheckAndGetSkuSn", params, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message message) {
                    AjaxInfo ajax = (AjaxInfo) message.obj;
                    if (ajax.IsSuccess && ajax.SrcReturnValue != null) {
                        String skuId = ajax.SrcReturnValue;
                        if (StringUtil.isEmpty(skuId)) {
                            skuId = skuCode;
                        } else if (isSkuSN(skuId, null) || isGetSeriesNumberSkuAndSkuIsSn()) {
                            skuId = CommonRequest.formatSkuSN(skuId);
                            if (checkSeeded(skuId)) {
                                setFocus(skuEdit);
                                return false;
                            }
                            _SkuSn = skuCode;
                        } else if (isOrderCode(skuId)) {
                            if (checkSeeded(skuId)) {
                                setFocus(skuEdit);
                                return false;
                            }
                            _SkuSn = skuCode;
                            scanOrderCode(skuId);
                            return false;
                        }
                        JSONObject json = CommonRequest.skuScanInfoParse(skuId);
                        // From here skuCode is the parsed SkuId; this local shadows the method
                        // parameter that was stored in _SkuSn above.
                        String skuCode = StringUtil.getString(json, "SkuId");
                        int qty = StringUtil.getIntValue(json, "Qty");
                        if (qty > 0) {
                            if (!_SeedQty) {
                                showToast("您已开启播种逐一扫描开关");
                                return false;
                            }
                            qtyEdit.setText("" + qty);
                            setFocus(qtyEdit, true);
                        }
                        if (!isDynamicSeed) {
                            String skuCode2 = findSeedSkuId(skuCode);
                            if (skuCode2.equals(skuCode)) {
                                _SkuSn = "";
                            }
                            skuCode = skuCode2;
                        }
                        _SkuId = skuCode;
                        if (isDynamicSeed) {
                            BackendLoadSkuSeedQtyReqBean reqBean = new BackendLoadSkuSeedQtyReqBean();
                            reqBean.WaveId = mSeedWaveBean.wave_id;
                            reqBean.isSingle = !_SeedQty;
                            reqBean.SkuId = skuCode;
                            if (StringUtil.isNotEmpty(_SkuSn)) {
                                reqBean.SkuSn = _SkuSn;
                                reqBean.isSingle = true;
                            }
                            mPresenter.getSkuArea(reqBean, qty);
                        } else {
                            findSeedIOBySkuId(skuCode, qty);
                        }

                    } else {
                        DialogJst.showError(mBaseActivity, ajax.ErrorMsg, 3);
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
     * Maps a picked serial to its SKU through Pick2SkuSns, ignoring case. skuId is reassigned
     * inside the loop, so later entries are compared with the mapped value and the last match
     * wins. Without a wave or map the input is returned.
     */
    private String findSeedSkuIdSn(String skuId) {
        if (mSeedWaveBean == null || CommonUtil.isEmptyList(mSeedWaveBean.Pick2SkuSns) == true) {
            return skuId;
        }
        for (int i = 0; i < mSeedWaveBean.Pick2SkuSns.size(); i++) {
            JSONObject pikc2skusn = mSeedWaveBean.Pick2SkuSns.getJSONObject(i);
            if (StringUtil.equalsIgnoreCase(StringUtil.getString(pikc2skusn, "sku_sn"), skuId)) {
                skuId = StringUtil.getString(pikc2skusn, "sku_id");
            }
        }

        return skuId;
    }

    /**
     * Spreads qty units greedily across waitconfirm orders in list order, giving each matching
     * line min(units still needed, units left). Example: 3 units over two orders that each need 2
     * give 2 to the first and 1 to the second. Each funded line adds an entry with seed_qty and
     * picked_qty; an order that got nothing adds one plain entry.
     */
    private JSONArray calcPickSeedSku(JSONArray menuObject, String skuId, int qty) {
        JSONArray menuObject2 = new JSONArray();
        for (int i = 0; i < menuObject.size(); i++) {
            JSONObject menu = menuObject.getJSONObject(i);
            JSONObject subObject = new JSONObject();
            subObject.put("idx", StringUtil.getIntValue(menu, "idx", 0));
            subObject.put("bin_id", StringUtil.getIntValue(menu, "bin_id", 0));
            subObject.put("io_id", StringUtil.getLongValue(menu, "io_id", 0));
            subObject.put("status", StringUtil.getString(menu, "status", ""));
            boolean isValue = false;
            if (StringUtil.getString(menu, "status", "").equalsIgnoreCase("WaitConfirm")) {//待出库验货
                if (qty > 0 && menu.containsKey("items")) {
                    JSONArray items = menu.getJSONArray("items");
                    if (items != null) {
                        //找拣货商品
                        JSONArray skuItems = findItem(items, skuId);
                        if (skuItems != null && skuItems.size() > 0) {
                            for (int j = 0; j < skuItems.size(); j++) {
                                JSONObject item = skuItems.getJSONObject(j);
                                if (item != null) {
                                    int item_seed_qty = item.getIntValue("seed_qty");
                                    //需要拣货数量
                                    int need_qty = item.getIntValue("qty") - item_seed_qty;
                                    if (need_qty != 0) {
                                        //这次需要拣货数量
                                        int this_seed_qty = Math.min(need_qty, qty);
                                        if (this_seed_qty > 0) {
                                            item_seed_qty = item_seed_qty + this_seed_qty;
                                            qty -= this_seed_qty;
                                            item.put("local_seed_qty", item_seed_qty);//需要拣货数量
                                            item.put("local_this_seed_qty", this_seed_qty);//本地拣货数量
                                            item.put("local_picked_qty", item_seed_qty);//已拣总数量

                                            item.put("isChange", "yes");
                                            isValue = true;
                                            subObject.put("sku_id", skuId);
                                            subObject.put("ioi_id", StringUtil.getLongValue(item, "ioi_id", 0));
                                            subObject.put("picked_qty", item_seed_qty);
                                            subObject.put("seed_qty", this_seed_qty);
                                            menuObject2.add(subObject);
                                            subObject = new JSONObject();
                                            subObject.put("idx", StringUtil.getIntValue(menu, "idx", 0));
                                            subObject.put("io_id", StringUtil.getLongValue(menu, "io_id", 0));
                                            subObject.put("status", StringUtil.getString(menu, "status", ""));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (!isValue) {
                menuObject2.add(subObject);
            }
        }

        return menuObject2;
    }

    /**
     * Returns the lines whose sku_id equals skuId ignoring case; a missing sku_id counts as empty.
     */
    private JSONArray findItem(JSONArray items, String skuId) {
        JSONArray newitems = new JSONArray();
        for (int i = 0; i < items.size(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (StringUtil.getString(item, "sku_id", "").equalsIgnoreCase(skuId)) {
                newitems.add(item);
            }
        }
        return newitems;
    }

    /**
     * 扫描载具标签码
     *
     * @param carryCode
     * @param from      (sku商品扫码录入 numpad小键盘录入)
     */
    protected void MarkCarryCode(final String carryCode, final String from) {
        List<Object> params = new ArrayList<Object>();

        JSONObject json = new JSONObject();
        json.put("wave_id", mWaveId);
        json.put("carry_id", carryCode);

        params.add(json.toJSONString());
        JustRequestUtil.post(this, "/app/wms/wave/pickwave.aspx", "ChangeCarryId", params, new RequestCallBack<BindCarryRespBean>() {
            @Override
            public void onSuccess(BindCarryRespBean bindCarryRespBean, String s) {
                if (bindCarryRespBean.is_success) {
                    setEndInfo("已绑定容器 " + carryCode);
                    IsNeedBindSeedCar = false;
                    setFocusAndSetText(skuEdit, "");
                } else {
                    DialogJst.sendConfrimMessage(ErpSeedProActivity.this, getResources().getString(R.string.force_bind_carry_code, bindCarryRespBean.carry_id, bindCarryRespBean.wave_id, bindCarryRespBean.status, String.valueOf(mWaveId)),
                            new DialogJst.OnActionListener() {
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
            public void onFailure(int i, String s) {
                DialogJst.showError(mBaseActivity, s, 3);
                setFocusAndSetText(skuEdit, "");
            }
        });
    }

    /**
     * 强制绑定车/播种槽
     *
     * @param carryCode
     * @param from
     */
    private void forceMarkCarryCode(final String carryCode, final String from) {
        List<Object> params = new ArrayList<Object>();

        JSONObject json = new JSONObject();
        json.put("wave_id", mWaveId);
        json.put("carry_id", carryCode);

        params.add(json.toJSONString());
        JustRequestUtil.post(this, "/app/wms/wave/pickwave.aspx", "ForceBindCarryId", params, new RequestCallBack() {
            @Override
            public void onSuccess(Object o, String s) {
                setFocusAndSetText(skuEdit, "");
                String str = o.toString();
                if ("true".equals(str)) {
                    setEndInfo("已绑定容器 " + carryCode);
                    IsNeedBindSeedCar = false;
                } else {
                    DialogJst.showError(mBaseActivity, s == null ? getResources().getString(R.string.error_msg) : s, 3);
                }
            }

            @Override
            public void onFailure(int i, String s) {
                DialogJst.showError(mBaseActivity, s, 3);
                setFocusAndSetText(skuEdit, "");
            }
        });
    }

    //获取去掉前缀的载具码
    public String GetCarryCode(String skuId) {
        return skuId.substring(4);
    }

    //返回键按下时，处理返回事件
    public void doBackPressed() {
        if (mPresenter.canBack()) {
            finish();
            overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
        } else {
            showRequestLoading();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Handles the wave answer. The parameter mSeedWaveBean shadows the field, which is only
     * written through this. On failure, the field cleared depends on which request value was set.
     * Waiting-for-checkout messages show the finished UI instead of an error, and isFinish closes
     * the screen after the dialog.
     */
    @Override
    public void onWaveLoad(String type, SeedWaveRespBean mSeedWaveBean, SeedWaveReqBean reqBean, boolean isFinish, String message) {
        DebugLog.d(TAG, "onWaveLoad");


        if (mSeedWaveBean == null) {
            String errorMessage = StringUtil.isEmpty(message) ? getString(R.string.error_msg) : message;
            if (StringUtil.isNotEmpty(reqBean.skuSn)) {
                setFocusAndSetText(skuEdit, "");
                DialogJst.showError(mBaseActivity, errorMessage, 0);
            } else if (StringUtil.isNotEmpty(reqBean.waveId)) {
                if (StringUtil.equalsIgnoreCase("seedArea", type)) {
                    setFocusAndSetText(mSeedAreaEdit, "");
                } else {
                    setFocusAndSetText(waveIdEdit, "");
                }
                playAir();

                if (StringUtil.isNotEmpty(message)
                        && message.contains("等待出库验货，不能播种")) {
                    showToast(message);
                    showWaveFinish();
                    openMatchOrderBtn.setVisibility(View.GONE);
                } else {
                    DialogJst.sendConfrimMessage(mBaseActivity, errorMessage, new DialogJst.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            if (isFinish) {
                                finish();
                            }
                        }
                    });
                }
            } else {
                setFocusAndSetText(waveIdEdit, "");
                DialogJst.showError(mBaseActivity, errorMessage, 0);
            }
        } else {
            // seedType 3 or 4 means double-pick and 4 or 5 means dynamic, so type 4 is both.
            isDoublePickSeed = mSeedWaveBean.seedType == 3 || mSeedWaveBean.seedType == 4;
            isLastArea = mSeedWaveBean.isLastArea;
            IsNeedBindSeedCar = mSeedWaveBean.IsNeedBindSeedCar;
            isDynamicSeed = mSeedWaveBean.seedType == 4 || mSeedWaveBean.seedType == 5;
            // A wave that needs a seed area is not stored yet: the area field is shown and the
            // wave is loaded again once an area is entered.
            if (mSeedWaveBean.isNeedSeedArea) {
                mSeedAreaLayout.setVisibility(View.VISIBLE);
                setFocusAndSetTextNoDelay(mSeedAreaEdit, "");
            } else {
                this.mSeedWaveBean = mSeedWaveBean;
                if (StringUtil.isNotEmpty(reqBean.waveId) && _SkuSnActivated) {
                    skuEdit.setText("");
                    this.showToast("获取批次成功");
                    showWaveIdLayout(String.valueOf(this.mSeedWaveBean.wave_id));
                }
                renderSeed();
            }
            handlePrintBtnDoublePickSeed();

        }
    }


    /**
     * Handles the resolved SKU. Box serials are refused. A code that maps to several SKUs (with
     * OneToMoreSkuPick on) is narrowed to the wave's SKUs: none is an error, one is processed
     * directly, more open the chooser. A serial SKU re-enters with the original scan text,
     * anything else with its SkuId.
     */
    @Override
    public void onSkuLoad(SkuInfo skuInfo, String message) {
        try {
            mSkuInfo = skuInfo;
            if (mSkuInfo == null) {
                DialogJst.showError(mBaseActivity, StringUtil.isNotEmpty(message) ? message : "服务器返回数据异常，请退出重试", 3);
                setFocusAndSetText(skuEdit, "");
            } else {
                if (mSkuInfo.isFromPackSn()) {
                    DialogJst.showError(mBaseActivity, "播种暂不支持扫描箱唯一码，请先去开箱", 3);
                    setFocusAndSetTextNoDelay(skuEdit, "");
                } else if (mSkuInfo.skuCodeItems != null
                        && mSkuInfo.skuCodeItems.size() > 1 && !isChooseSkuCode
                        && _WMSSetting.OneToMoreSkuPick) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("skuCodeItems", "1");
                    intent.putExtras(bundle);
                    intent.setClass(this, ErpSkuListActivity.class);
                    if (mSeedWaveBean != null && mSeedWaveBean.skuInfos != null) {
                        JSONArray jsonArray = new JSONArray();
                        for (int i = 0; i < mSkuInfo.skuCodeItems.size(); i++) {
                            JSONObject item = mSkuInfo.skuCodeItems.getJSONObject(i);
                            String skuid = StringUtil.getString(item, "sku_id");
                            for (SeedWaveRespBean.WaveSkuInfo skuInfo2 : mSeedWaveBean.skuInfos) {
                                if (StringUtil.equalsIgnoreCase(skuInfo2.skuId, skuid)) {
                                    jsonArray.add(mSkuInfo.skuCodeItems.getJSONObject(i));
                                }
                            }
                        }
                        if (jsonArray.isEmpty()) {
                            DialogJst.showError(mBaseActivity, "没有任何订单需要该国标码" + mSkuInfo.SkuCode, 3);
                            setFocusAndSetTextNoDelay(skuEdit, "");
                            return;
                        }
                        JustSP.get().saveTempData(jsonArray.toJSONString());
                        if (jsonArray.size() == 1) {
                            skuIdEditKeyPress(StringUtil.getString(jsonArray.getJSONObject(0), "sku_id"));
                            return;
                        }
                    } else {
                        JustSP.get().saveTempData(mSkuInfo.skuCodeItems.toJSONString());
                    }
                    intentActivityResultLauncher.launch(intent);
                    setFocusAndSetTextNoDelay(skuEdit, "");
                } else {
                    isChooseSkuCode = false;
                    if (mSkuInfo.isSkuSn()) {
                        skuIdEditKeyPress(mSkuInfo.srcScanTxt);
                    } else {
                        skuIdEditKeyPress(mSkuInfo.SkuId);
                    }
                }
            }
        } catch (Exception e) {
            DialogJst.showError(mBaseActivity, e, 4);
        }
    }

    @Override
    public void onSeedLoad(int status, SeedReqBean reqBean, WaveSeedBean
            waveSeedRespBean, String message) {
        // Style 0 is a single-order seed from seedItem and relies on _SeedIo still being the order
        // it was built from.
        if (reqBean.localSeedStyle == 0) {
            InoutItemModel item = _SeedIo.seeding_item;
            final int qty = reqBean.seedSkus.get(0).qty;
            if (status == 0) {
                if (_SkuSnActivated)
                    showWaveIdLayout("" + mSeedWaveBean.wave_id);
                // Applies the confirmed quantity locally to the line and its order before the
                // finish test, because isWaveFinished works only on local state.
                item.seed_qty = DecimalUtil.add(item.seed_qty, qty);
                _SeedIo.seeded_qty = DecimalUtil.add(_SeedIo.seeded_qty, qty);
                calcIOSeedFinished(_SeedIo);
                if (waveSeedRespBean != null) {
                    isLastArea = waveSeedRespBean.IsLastSeedArea;
                }
                if (isWaveFinished()) {
                    if (isDoublePickSeed && !isLastArea) {
                        skuEdit.setText("");
                        setFocusAndSetText(mSeedAreaEdit, "");
                        DebugLog.d(TAG + "-onSeedLoad", "onSeedLoad -- 二次播种 - 播种区继续播种");
                        setFinishSeed();
                    } else {
                        DebugLog.d(TAG + "-onSeedLoad", "onSeedLoad -- 批次结束");
                        showWaveFinish();
                        mPresenter.setIsFinish(true);
                        setFinishSeed();
                    }
                } else {
                    DebugLog.d(TAG + "-onSeedLoad", "onSeedLoad -- 批次没有结束");
                    if (_SeedIo.finished) {
                        showToastNoSound("该订单播种完成");
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                WaveSound.getInstance().playSeedFinish(mBaseContext);
                            }
                        }, 100);
                    }

                    if (!_SkuSnActivated) {
                        if (_SeedQty) {
                            qtyEdit.setText("");
                        }
                    }
                    mWaveSeedQty += qty;
                    mTvWaveSeedQty.setText(mWaveSeedQty + "/" + (mSeedWaveBean.sku_qty - mWaveSeedQty));
                    unSeedQtyTxt.setText(" / " + String.valueOf(DecimalUtil.getIntValue(DecimalUtil.subtract(item.qty, item.seed_qty))));
                    setFocus(skuEdit);
                    skuEdit.selectAll();
                    if (isSeedLookPick) {
                        setFocusAndSetTextNoDelay(skuEdit, "");
                    }
                }
            } else {
                // When the server reports the pick task cancelled, the order is marked delete,
                // which drops it from isWaveFinished and findSeedIo, and the same SKU is retried
                // against another order with no preset quantity.
                if (!StringUtil.isEmpty(message) && message.contains("已经被取消本次拣货任务")) {
                    _SeedIo.status = "delete";
                    findSeedIOBySkuId(item.sku_id, 0);
                } else {
                    DialogJst.showError(mBaseActivity, message, 3);
                }
                // A single-unit attempt clears the SKU field; larger ones clear the quantity field
                // so the user can retype it.
                setFocusAndSetTextNoDelay(qty == 1 ? skuEdit : qtyEdit, "");
            }
        } else {
            if (status == 0) {
                if (waveSeedRespBean != null) {
                    isLastArea = waveSeedRespBean.IsLastSeedArea;
                }
                // A message that mentions an outbound order number is treated as stale local data,
                // so the screen reloads through initValue instead of applying the counts.
                if (!StringUtil.isEmpty(message) && message.contains("出库单号")) {
                    DialogJst.showError(mBaseActivity, message, 3);
                    //重新刷新wave
                    initValue();
                    setFocusAndSetText(skuEdit, "");
                    return;
                }
                // Grid seeds are applied per order found by io_id, adding each line's unSeedQty,
                // which onActivityResult set to the chosen units.
                String skuId = reqBean.seedSkus.get(0).sku_id;
                int seedQty = 0;
                for (int i = 0; i < mSeedBatchList.size(); i++) {
                    if (findSeedIoByIoId(mSeedBatchList.get(i).ioId, skuId) != null && findSeedIoByIoId(mSeedBatchList.get(i).ioId, skuId).seeding_item != null) {
                        InoutItemModel item = findSeedIoByIoId(mSeedBatchList.get(i).ioId, skuId).seeding_item;
                        _SeedIo = findSeedIoByIoId(mSeedBatchList.get(i).ioId, skuId);
                        item.seed_qty = DecimalUtil.add(item.seed_qty, mSeedBatchList.get(i).unSeedQty);
                        _SeedIo.seeded_qty = DecimalUtil.add(_SeedIo.seeded_qty, mSeedBatchList.get(i).unSeedQty);
                        calcIOSeedFinished(_SeedIo);
                        seedQty += mSeedBatchList.get(i).unSeedQty;
                    }
                }
                if (isWaveFinished()) {
                    if (isDoublePickSeed && !isLastArea) {
                        skuEdit.setText("");
                        setFocusAndSetText(mSeedAreaEdit, "");
                        setFinishSeed();
                        DebugLog.d(TAG + "-onSeedLoad-grid", "onSeedLoad -- 二次播种 - 播种区继续播种");
                    } else {
                        DebugLog.d(TAG + "-onSeedLoad-grid", "onSeedLoad -- 批次结束");
                        mPresenter.setIsFinish(true);
                        setFinishSeed();
                        showWaveFinish();
                    }
                } else {
                    DebugLog.d(TAG + "-onSeedLoad-grid", "onSeedLoad -- 批次没有结束");
                    showToastNoSound("播种成功");
                    mWaveSeedQty += seedQty;
                    mTvWaveSeedQty.setText(mWaveSeedQty + "/" + (mSeedWaveBean.sku_qty - mWaveSeedQty));
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            WaveSound.getInstance().playSeedFinish(mBaseContext);
                        }
                    }, 100);
                    if (!_SkuSnActivated) {
                        if (_SeedQty) {
                            qtyEdit.setText("");
                        }
                    }
                    setFocusAndSetTextNoDelay(skuEdit, "");
                }
            } else {
                DialogJst.showError(mBaseActivity, message, 3);
                setFocusAndSetText(skuEdit, "");
            }

        }
    }

    /**
     * Type 1 shows the message and closes the screen. Type 0 updates an open progress dialog: it
     * is dismissed once nothing is pending, and then a finished wave is checked for completion;
     * otherwise it stays up.
     */
    @Override
    public void onOfflineRealSeedLoad(int type, SeedReqBean seedReqBean, String message) {
        if (type == 1) {
            DialogJst.sendMessageWithKeycode(this, message, false, new DialogJst.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    finish();
                }
            });
        } else if (type == 0) {
            if (mProDialog != null && mProDialog.isShowing()) {
                if (mPresenter.canBack()) {
                    dismissRequestLoading();
                    if (isWaveFinished()) {
                        mPresenter.loadCheckFinish();
                    }
                } else {
                    showRequestLoading();
                }
            }
        }
    }

    @Override
    public void onCheckFinishLoad(int status, SeedFinishRespBean data, String message) {
        // A double-pick wave with areas still open only reports this area as done and waits for
        // the next area; otherwise the full finish state is applied.
        if (status == 0) {
            //是否所有区域已播种完成
            if (isDoublePickSeed && !data.isAllAreaSeedFinish) {
                skuEdit.setText("");
                setFocusAndSetText(mSeedAreaEdit, "");
                DialogJst.sendConfrimMessage(mBaseActivity, "播种区【" + mSeedArea + "】已完成播种", new DialogJst.OnConfirmListener() {
                    @Override
                    public void onConfirm() {

                    }
                });
            } else {
                finishSeedCallBack();
            }
        } else {
            setErrorInfo(message);
        }
    }

    @Override
    public void showError(Object errorInfo, int messageType) {
        DialogJst.showError(this.mBaseActivity, errorInfo, messageType);
    }

    /**
     * 数据提交到后端服务器
     */
    private void showRequestLoading() {
        if (isFinishing()) return;
        if (mProDialog == null) {
            mProDialog = new ProgressDialog(this);
        }
        mProDialog.setTitle("正在播种提交，请耐心等待，并保持网络畅通");
        mProDialog.setCanceledOnTouchOutside(false);
        mProDialog.setCancelable(false);
        mProDialog.setMessage(mPresenter.getDataCount() + "条播种数据正在提交中，请等待");
        mProDialog.setButton(ProgressDialog.BUTTON_POSITIVE, getString(R.string.continue_seed), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissRequestLoading();
            }
        });
        mProDialog.show();
    }

    private void dismissRequestLoading() {
        if (isFinishing()) return;
        if (mProDialog != null && mProDialog.isShowing()) {
            mProDialog.dismiss();
        }
    }

    /**
     * Status 1 shows the progress dialog and 0 reports success. Status -1 offers a retry or a
     * background submit, which closes this screen and opens the offline wave list for this wave.
     */
    @Override
    public void batchSubmitUpdate(int status, String message) {
        if (isFinishing()) return;
        if (status == 1) {
            showRequestLoading();
        } else if (status == 0) {
            DialogJst.showError(this, "播种数据提交成功", 1);
        } else if (status == -1) {
            dismissRequestLoading();
            DialogJst.sendConfrimMessageWithCancel(this, "数据提交失败！请确认网络良好后，点击重新提交。",
                    "后台提交", "重新提交", false, new DialogJst.OnActionListener() {
                        @Override
                        public void onConfirm() {
                            mPresenter.doBatchSubmit();
                        }

                        @Override
                        public void onCancel() {
                            DialogJst.sendConfrimMessage(ErpSeedProActivity.this, "未上传数据将会存入PDA播种模块的未提交播种数据中，为了保证批次数据正确，请及时提交。",
                                    new DialogJst.OnConfirmListener() {
                                        @Override
                                        public void onConfirm() {
                                            finish();
                                            // 后台提交
                                            RouterUtil.startActivity(ErpSeedProActivity.this, "/wms/seed/offlineWaveList" + "?waveId=" + mWaveId);
                                        }
                                    });


                        }
                    });
        }
    }

    private void judgeSkuBatch() {

    }

    /**
     * Seed-area views, revealed by onWaveLoad when a wave needs an area and hidden again by
     * ResetSeed.
     */
    private View mSeedAreaLayout = null;
    private EditText mSeedAreaEdit = null;

    /**
     * 选择打印机弹窗
     */
    protected void changePrintWindow(final int type) {
        String printer = JustSP.get().getString("key_pick_choose_printer", "1");

        mViewPrint = View.inflate(mBaseContext, R.layout.popu_pick_print, null);
        mMPopWindowPrint = new MPopWindow(mViewPrint, this);
        EditText mEtPrintNumber = mViewPrint.findViewById(R.id.et_print_number);
        mEtPrintNumber.setText(printer);
        mEtPrintNumber.setSelection(mEtPrintNumber.getText().length());
        mViewPrint.findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtil.isEmpty(mEtPrintNumber.getText().toString())) {
                    showToast("请选择打印台");
                    return;
                }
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
     * When IsSkuSeeded is set, the backend has already placed one unit: its bin is shown, the
     * counters go up by 1, and its finish flags decide what happens next. Otherwise the remaining
     * quantity and seed serial are kept and the quantity field waits for numEnter.
     */
    @Override
    public void onBackendLoadSkuSeedQty(int type, BackendLoadSkuSeedQtyResBean bean, String message, int seedQty) {
        if (type == 0) {
            if (bean == null) {
                showError(message, 1);
                return;
            }
            if (bean.IsSkuSeeded) {
                showSeedBinDynamic(bean.seedSkuResult.binId, bean.seedSkuResult.currUnSeedQty, 1,bean.seedSkuResult.coId);
                if (_SkuSnActivated)
                    showWaveIdLayout("" + mSeedWaveBean.wave_id);
                isLastArea = bean.IsLastSeedArea;
                mWaveSeedQty = mWaveSeedQty + 1;
                mTvWaveSeedQty.setText(mWaveSeedQty + "/" + (mSeedWaveBean.sku_qty - mWaveSeedQty));
                unSeedQtyTxt.setText(" / " + String.valueOf(bean.seedSkuResult.currUnSeedQty));

                 if (bean.seedSkuResult.isAllSeedFinish) {
                    if (isDoublePickSeed && !isLastArea) {
                        skuEdit.setText("");
                        setFocusAndSetText(mSeedAreaEdit, "");
                        DebugLog.d(TAG + "-onSeedLoad", "onSeedLoad -- 二次播种 - 播种区继续播种");
                        setFinishSeed();
                    } else {
                        DebugLog.d(TAG + "-onSeedLoad", "onSeedLoad -- 批次结束");
                        showWaveFinish();
                        mPresenter.setIsFinish(true);
                        setFinishSeed();
                    }
                } else {
                    DebugLog.d(TAG + "-onSeedLoad", "onSeedLoad -- 批次没有结束");
                    if (bean.seedSkuResult.isCurrentAreaSeedFinish) {
                        showToastNoSound("该订单播种完成");
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                WaveSound.getInstance().playSeedFinish(mBaseContext);
                            }
                        }, 100);
                    }

                    if (!_SkuSnActivated) {
                        if (_SeedQty) {
                            qtyEdit.setText("");
                        }
                    }
                    setFocus(skuEdit);
                    skuEdit.selectAll();
                }
            } else {
                unSeedQtyTxt.setText(" / " + DecimalUtil.getShowBigDecimal(bean.Qty));
                _SeedSkuSn = bean.SeedSkusn;
                setFocus(qtyEdit);
            }
        } else {
            setErrorInfo(message);
        }
    }

    /**
     * Applies a backend-confirmed seed of qty units: the bin, the counters and the remaining label
     * are updated, and the same all-finished and area-finished handling as the single-unit path
     * follows.
     */
    @Override
    public void onBackendSeedSku(int type, BackendSeedSkuResBean bean, String message, int qty) {
        if (type == 0) {
            if (bean == null) {
                showError(message, 1);
                return;
            }
            showSeedBinDynamic(bean.binId, bean.currUnSeedQty, qty,bean.coId);
            if (_SkuSnActivated)
                showWaveIdLayout("" + mSeedWaveBean.wave_id);
            isLastArea = bean.IsLastSeedArea;
            mWaveSeedQty = mWaveSeedQty + qty;
            mTvWaveSeedQty.setText(mWaveSeedQty + "/" + (mSeedWaveBean.sku_qty - mWaveSeedQty));
            unSeedQtyTxt.setText(" / " + String.valueOf(bean.currUnSeedQty));

            if (bean.isAllSeedFinish) {
                if (isDoublePickSeed && !isLastArea) {
                    skuEdit.setText("");
                    setFocusAndSetText(mSeedAreaEdit, "");
                    DebugLog.d(TAG + "-onSeedLoad", "onSeedLoad -- 二次播种 - 播种区继续播种");
                    setFinishSeed();
                } else {
                    DebugLog.d(TAG + "-onSeedLoad", "onSeedLoad -- 批次结束");
                    showWaveFinish();
                    mPresenter.setIsFinish(true);
                    setFinishSeed();
                }
            } else {
                DebugLog.d(TAG + "-onSeedLoad", "onSeedLoad -- 批次没有结束");
                if (bean.isCurrentAreaSeedFinish) {
                    showToastNoSound("该订单播种完成");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            WaveSound.getInstance().playSeedFinish(mBaseContext);
                        }
                    }, 100);
                }

                if (!_SkuSnActivated) {
                    if (_SeedQty) {
                        qtyEdit.setText("");
                    }
                }
                setFocus(skuEdit);
                skuEdit.selectAll();
            }
        } else {
            DialogJst.showError(mBaseActivity, message, 3);
            setFocusAndSetTextNoDelay(qty == 1 ? skuEdit : qtyEdit, "");
        }
    }

    @Override
    public ErpBaseActivity getActivity() {
        return this;
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Page name reported to the parent class.
     */
    @Override
    protected String pageName() {
        return "播种";
    }

    protected void showWaveByText(String wave) {
    }
}
