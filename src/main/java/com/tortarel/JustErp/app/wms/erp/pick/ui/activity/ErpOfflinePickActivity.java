/*
 * Runs one pick line at a time. initData chooses the start from the launch extras and the temp
 * data, showPick puts a line into pickObject and onto the views, and onSkuEnter and onQtyEnter
 * check the scan and the quantity. pick then either opens the seed screen or hands the pick to
 * submitPick. Each reply, from an IErpPickView callback or from the seed screen's result, is
 * handled by afterPickReply, afterWebapiReply or onOnlineWaveFinished, which show the next line or
 * lead to setPickFinish. A null pickObject is what stops input between lines, and mPickingWppId
 * with mPickingQty carry the pick sent until its reply comes.
 */
package com.tortarel.JustErp.app.wms.erp.pick.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.pick.apicenter.PickBasedTaskQueue;
import com.tortarel.JustErp.app.wms.erp.pick.dispatcher.PickRequestCenter;
import com.tortarel.JustErp.app.wms.erp.pick.model.request.OfflinePickReqBean;
import com.tortarel.JustErp.app.wms.erp.pick.model.request.PickFinishSumBean;
import com.tortarel.JustErp.app.wms.erp.pick.model.response.BindCarryRespBean;
import com.tortarel.JustErp.app.wms.erp.pick.model.response.LoadFirstPickResp;
import com.tortarel.JustErp.app.wms.erp.pick.model.response.OfflineFinishInfoResp;
import com.tortarel.JustErp.app.wms.erp.pick.model.response.PickFinishSumResp;
import com.tortarel.JustErp.app.wms.erp.pick.model.response.PickPickResp;
import com.tortarel.JustErp.app.wms.erp.pick.model.response.PickSeedCheckToNextRes;
import com.tortarel.JustErp.app.wms.erp.pick.presenter.ErpPickPresenter;
import com.tortarel.JustErp.app.wms.erp.pick.view.IErpPickView;
import com.tortarel.JustErp.app.wms.erp.wave.model.WaveHistoryModel;
import com.tortarel.JustErp.app.wms.model.Shippingack.IoSubmitItem;
import com.tortarel.JustErp.app.wms.model.SplitPickAreaEntity;
import com.tortarel.JustErp.app.wms.model.picksku.PickInfoBean;
import com.tortarel.JustErp.app.wms.view.PickMenuView;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.WapiConfig;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.WaveType;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.common_http.model.base.BaseResponse;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 波次拣货 (/wms/pickOffline). Walks the wave's pick route one line at a time: the screen shows the bin,
 * the goods and the quantity due there, the picker scans the goods and confirms the quantity, and the
 * next line follows.
 * <p>
 * Offline waves (extra is_offline_wave) hold the whole route list on the device: the wave list hands
 * it over through JustSP temp data (PickRoutes), PickRequestCenter keeps it, queues each pick and, when
 * the last line is done, submits what is left and asks for the wave summary. Other waves post every
 * pick and take the next line from the reply; the first line comes from the wave list's LoadPickInvert
 * reply (temp data) or, when the screen is opened with only a wave id, from LoadPickInvert here.
 * Order picking (OrderPick, or Lid with WaveType 101) first asks for the order's number.
 * <p>
 * The launch extras are copied into the non-private fields below by
 * ErpOfflinePickActivity$$ARouter$$Autowired. ErpPickV2Activity, ErpPickSkipActivity and
 * ErpPickActivity are this screen with another submit path; they override the hooks marked as such.
 */
public class ErpOfflinePickActivity extends ErpBaseActivity implements IErpPickView, View.OnClickListener {

    /** Request codes of the screens this one opens. */
    protected static final int REQ_SEED_SETTING = 100;
    protected static final int REQ_TO_PACK = 120;
    protected static final int REQ_PICK_INFO = 200;
    protected static final int REQ_UNPICK_INFO = 201;
    /**
     * The seed screen answers under this code with its own result codes (700, 300, 330, 800, 400,
     * read in onPickSeedResult) rather than RESULT_OK, so onActivityResult passes them on without
     * checking resultCode.
     */
    protected static final int REQ_PICK_SEED = 300;

    /**
     * The seed screens (IErpLookSkuSeeded*, ErpLookSkuSeededActivity) hand the server's next pick and the
     * wave (with its orders) back through these before they finish.
     */
    public static JSONObject tempPickObject;
    /**
     * initData clears both statics so values left by an earlier screen are never read.
     * handleWaveData sets waveObject when a reply carries the orders, and openPickSeed hands it,
     * with pickObject, to the seed screen's own statics.
     */
    public static JSONObject waveObject;

    // ---- launch extras (filled by the ARouter injector; keys in brackets)
    int mWaveId = 0;                    // [waveId]
    String mCarryCode = "";             // [carryCode] carrier bound to the wave when the wave was found by it
    String scanPrint = "";              // [scanPrint] printer picked by the wave scan ("0" = none)
    String scanCode = "";               // [scanCode]
    String mStartBin = "";              // [start_bin] AGV: bin the robot stands at
    /**
     * Read only through isPaperPick, which a variant can override. It also chooses the title, goes
     * to the seed screen as isSkip and goes into gotoLastWave's route as skip.
     */
    boolean IsSkip = false;             // [skip] paper pick (拣货指引)
    boolean isDesc = false;             // [isDesc] route in reverse order
    String wavePickType = "";           // [wavePickType] the wave's PickType (DoublePickSeed, YunCangPick, SplitPick...)
    /**
     * initData also turns this on when the WaveType extra equals WaveType.OrderPick. The presenter
     * gets it once there, and it makes isPickSeed false whatever the line says.
     */
    boolean isOrderPick = false;        // [OrderPick]
    boolean mIsAgVPick = false;         // [is_agv_pick]
    /**
     * Decides which temp data initData accepts, the wave bean's pickType (2 or 0), and whether the
     * next line comes from the request centre's list or from the server's reply.
     */
    boolean isOfflineWave = false;      // [is_offline_wave]
    boolean IsSupportDecimal = false;   // [isSupportDecimal]
    boolean isYunCangPick = false;      // [isYunCangPick]
    boolean isSplitPick = false;        // [isSplitPick]
    /**
     * Read only when an offline route list arrives empty, to tell the picker why the wave is
     * closed before forcedFinish.
     */
    boolean isAllSkuNoPick = false;     // [is_all_sku_no_pick]

    // ---- views
    protected ImageView mIvMenu;
    /**
     * Shown only for an order pick opened without a wave id; onLoadPickInvert hides it once a
     * reply arrives.
     */
    protected LinearLayout mLayoutOrderScan;
    protected EditText mEtOrderNo;
    protected TextView mTvWaveInfo;
    protected TextView mTvProgress;
    protected TextView mTvBin;
    protected TextView mTvBinQty;
    protected TextView mTvSku;
    protected TextView mTvSkuInfo;
    protected TextView mTvPickQty;
    protected TextView mTvLeftQty;
    protected TextView mTvRemark;
    protected EditText mEtSku;
    protected EditText mEtQty;
    protected Button mBtnSkip;
    protected Button mBtnConfirm;

    // ---- state
    protected ErpPickPresenter mPresenter;
    /**
     * Made by PickRequestCenter.newInstance in initData and set up again by initOnline or
     * initOfflineRoutes whenever the wave id changes. onDestroy tears it down only while
     * getInstance still returns it.
     */
    protected PickRequestCenter mReqCenter;
    /**
     * Handed to the request centre at each init; onBackPressed reads its size to warn that offline
     * picks are still queued.
     */
    protected PickBasedTaskQueue mTaskQueue;
    /** The line being picked (a route of PickRoutes or the server's next pick). */
    protected JSONObject pickObject;
    /** Lid / WaveType of an order pick opened from the wave list. */
    protected String mLid = "";
    /**
     * Only compared with WaveType.OrderPick in initData. It is read from the extras directly, not
     * by the injector.
     */
    protected String mWaveType = "";
    /** The serial number scanned for the goods, sent with the pick when SN is on. */
    protected String mScanSkuSn = "";
    /**
     * mLastSkuId and mLastQty describe the last pick sent (set in pick and openPickSeed) and go to
     * the goods info screen as lastSkuId and lastQty.
     */
    protected String mLastSkuId = "";
    protected String mLastQty = "";
    /** wpp_id and quantity of the pick last handed to the request centre, for partial picks offline. */
    protected String mPickingWppId = "";
    /**
     * Paired with mPickingWppId. When an offline reply's head is still that line, afterPickReply
     * subtracts this from its qty and left_qty. Both go back to empty and zero once a reply is
     * handled.
     */
    protected BigDecimal mPickingQty = BigDecimal.ZERO;
    /**
     * Set by setPickFinish and cleared by showPick. While it is true, onSkuEnter, onQtyEnter and
     * skip do nothing.
     */
    protected boolean isFinished = false;
    /** The wave's lines are picked and sown (is_pick_seed); kept after its end, when no line is on screen. */
    protected boolean isPickSeedWave = false;
    /** Offline: the route list is used up and the wave is being submitted. */
    protected boolean isWaitingSubmit = false;
    /**
     * A new menu is built on each tap of mIvMenu; this field only holds the latest one.
     */
    protected PickMenuView mMenuView;
    /** The cells last handed to the seed screen. */
    protected JSONArray mSeedBins;
    /** With 拣货装箱 on: the goods picked here, by goods, which 装箱信息 lists as 本箱已装. */
    protected HashMap<String, IoSubmitItem> mPackMap = new HashMap<>();
    /** With 拣货装箱 on: the line and quantity of the pick sent, counted into mPackMap once it is taken. */
    protected JSONObject mPackPending;
    /**
     * countPackPending adds this to the goods' entry in mPackMap and then clears mPackPending, so
     * each pick is counted once.
     */
    protected BigDecimal mPackPendingQty = BigDecimal.ZERO;
    /** Split pick: the area wave (区域波次) chosen, picked in place of the wave. */
    protected SplitPickAreaEntity mSplitArea;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_offline_pick);
        // initView must run first because initData writes to the views it finds: wave info, the
        // order row and the pick fields.
        initView();
        initData();
    }

    protected void initView() {
        mIvMenu = findViewById(R.id.iv_pick_menu);
        mLayoutOrderScan = findViewById(R.id.ll_order_scan);
        mEtOrderNo = findViewById(R.id.et_order_no);
        mTvWaveInfo = findViewById(R.id.tv_wave_info);
        mTvProgress = findViewById(R.id.tv_pick_progress);
        mTvBin = findViewById(R.id.tv_pick_bin);
        mTvBinQty = findViewById(R.id.tv_pick_bin_qty);
        mTvSku = findViewById(R.id.tv_pick_sku);
        mTvSkuInfo = findViewById(R.id.tv_pick_sku_info);
        mTvPickQty = findViewById(R.id.tv_pick_qty);
        mTvLeftQty = findViewById(R.id.tv_pick_left_qty);
        mTvRemark = findViewById(R.id.tv_pick_remark);
        mEtSku = findViewById(R.id.et_pick_sku);
        mEtQty = findViewById(R.id.et_pick_qty);
        mBtnSkip = findViewById(R.id.btn_pick_skip);
        mBtnConfirm = findViewById(R.id.btn_pick_confirm);

        mIvMenu.setOnClickListener(this);
        mBtnSkip.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);
        // backBtn and zhuTxt come from the base screen and may be absent from this layout, hence
        // the null checks.
        if (backBtn != null) {
            backBtn.setOnClickListener(this);
        }
        if (zhuTxt != null) {
            zhuTxt.setOnClickListener(this);
        }
        addEditChangTextListener(mEtSku);
        addEditChangTextListener(mEtOrderNo);

        // Every listener here returns true for each editor action, so the keyboard's default
        // handling never runs; only an enter, as isKeyEnter judges it, starts the step.
        mEtSku.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isKeyEnter(actionId, event)) {
                    onSkuEnter(StringUtil.formatInput(mEtSku.getText().toString()));
                }
                return true;
            }
        });
        mEtQty.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isKeyEnter(actionId, event)) {
                    onQtyEnter(StringUtil.formatInput(mEtQty.getText().toString()));
                }
                return true;
            }
        });
        mEtOrderNo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isKeyEnter(actionId, event)) {
                    String code = StringUtil.formatInput(mEtOrderNo.getText().toString());
                    // An empty order number is ignored and nothing is requested.
                    if (!StringUtil.isEmpty(code)) {
                        loadOrderPick(code);
                    }
                }
                return true;
            }
        });
    }

    protected void initData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing or empty value becomes "", so the later equals and isNotEmpty checks need
            // no null test.
            mLid = StringUtil.isEmpty(extras.getString("Lid")) ? "" : extras.getString("Lid");
            mWaveType = StringUtil.isEmpty(extras.getString("WaveType")) ? "" : extras.getString("WaveType");
        }
        // The wave list opens an order pick with Lid and WaveType 101 instead of OrderPick.
        if (StringUtil.equalsIgnoreCase(mWaveType, String.valueOf(WaveType.OrderPick.getValue()))) {
            isOrderPick = true;
        }
        // The presenter gets the wave id as it is now. handleWaveData and chooseSplitArea call
        // setMWaveId when the id becomes known later.
        mPresenter = new ErpPickPresenter(this, mWaveId, isOrderPick);
        mTaskQueue = new PickBasedTaskQueue();
        mReqCenter = PickRequestCenter.newInstance(this);
        // Seed-screen statics left by an earlier pick screen are dropped before anything here can
        // read them.
        tempPickObject = null;
        waveObject = null;

        // The title, the wave info and an empty line are shown first, so the screen is in a known
        // state while the first line loads.
        updateTitle();
        mTvWaveInfo.setText(getWaveInfoText());
        showEmpty();

        // A printer named by the wave scan is set for the wave before picking starts.
        if (mWaveId > 0 && StringUtil.isNotEmpty(scanPrint) && !"0".equals(scanPrint)) {
            setPrinter(scanPrint);
        }

        // The wave list leaves the routes (offline), the first pick (online) or nothing in the temp
        // data; it is read once and cleared so the info screens don't take it for theirs.
        String temp = JustSP.get().getTempData();
        JustSP.get().cleanTempData();

        // An order pick with no wave waits for the order number. A Lid from the extras is loaded
        // at once; otherwise the order field takes focus. The temp data read above is dropped on
        // this path.
        if (mWaveId <= 0 && isOrderPick) {
            mLayoutOrderScan.setVisibility(View.VISIBLE);
            if (StringUtil.isNotEmpty(mLid)) {
                mEtOrderNo.setText(mLid);
                loadOrderPick(mLid);
            } else {
                setFocus(mEtOrderNo);
            }
            return;
        }
        mLayoutOrderScan.setVisibility(View.GONE);
        // With neither a wave nor an order pick there is nothing to load, so the screen stays
        // empty with a prompt.
        if (mWaveId <= 0) {
            setErrorInfo("请先选择批次");
            return;
        }
        // Only the first character decides what the temp data holds: "[" is a route list, "{" is
        // one reply object, and anything else, including nothing, means a load from the server.
        String data = temp == null ? "" : temp.trim();
        if (isOfflineWave) {
            if (data.startsWith("[")) {
                initOfflineRoutes(JSONArray.parseArray(data));
            } else {
                // The request centre is set up with an empty offline list first, so it exists
                // before loadFromServer's routes arrive.
                initOfflineRoutes(null);
                loadFromServer();
            }
        } else {
            // The online centre is set up before handleWaveData, which may show the first line at
            // once.
            initOnline();
            if (data.startsWith("{")) {
                handleWaveData(JSONObject.parseObject(data));
            } else {
                loadFromServer();
            }
        }
    }

    // ------------------------------------------------------------------ hooks of the variants

    /** True when picks and skips go to the JSON webapi (/webapi/WmsApi/Pick/...) instead of pickwave.aspx. */
    protected boolean isWebApi() {
        // The base screen posts to pickwave.aspx. A variant returning true also tells the request
        // centre so at init, and tells the seed screen through isFromPickSkip.
        return false;
    }

    /** Paper picking (拣货指引). */
    protected boolean isPaperPick() {
        return IsSkip;
    }

    /** Pick-and-seed V2 (IsPickSeedV2 waves). */
    protected boolean isPickSeedV2() {
        // When true, isPickSeed holds for every line that is not an order pick, and the seed
        // screen's 700 result makes this screen send the pick itself through submitSeededPick.
        return false;
    }

    /**
     * Order pick wins over paper pick, so an order pick that is also paper shows 订单拣货. updateTitle
     * appends the wave id, for example 拣货-1024.
     */
    protected String getPickTitle() {
        if (isOrderPick) {
            return "订单拣货";
        }
        return isPaperPick() ? "拣货指引" : "拣货";
    }

    /** Loads the first line (online) or the route list (offline) when the wave list gave none. */
    protected void loadFromServer() {
        // Offline waves fetch the whole route list and split waves start with the area choice. Any
        // other wave asks LoadPickInvert for its first line.
        if (isOfflineWave) {
            mReqCenter.loadPickRoutes(String.valueOf(mWaveId), isDesc, mPresenter);
        } else if (isSplitPick) {
            loadSplitPick();
        } else {
            // For wave 1024 read in reverse the param is {"WaveId":1024,"IsReverse":true}.
            // StartBin and ScanGroupCode are added only when they have a value.
            JSONObject param = new JSONObject();
            param.put("WaveId", mWaveId);
            param.put("IsReverse", isDesc);
            if (StringUtil.isNotEmpty(mStartBin)) {
                param.put("StartBin", mStartBin);
            }
            if (StringUtil.isNotEmpty(scanCode)) {
                param.put("ScanGroupCode", scanCode);
            }
            mPresenter.loadPickInvert(this, param.toJSONString());
        }
    }

    /** Sends one pick through the request centre; the reply comes to onPickAndReturnNext. */
    protected void submitPick(JSONObject param, OfflinePickReqBean pickDataBean, OfflinePickReqBean.PickWaveBean waveBean,
                              BigDecimal qty, OfflinePickReqBean.PickSku pickSku) {
        mReqCenter.pickAndReturnNext(param, waveBean, qty, new JSONArray(), pickSku, mPresenter);
    }

    /** Skips the line on screen (stock missing at the bin); the next line comes to onSkipBin. */
    protected void submitSkip(JSONObject param, OfflinePickReqBean reqBean) {
        mReqCenter.skipPickRoute(param, isPickSeed(), isOrderPick, mPresenter);
    }

    /** Online end of the wave (the server has no line left): the wave's summary is asked for. */
    protected void onOnlineWaveFinished(JSONObject last) {
        // An error on the last reply is shown, but the wave still moves on to its summary.
        String error = StringUtil.getString(last, "error", "");
        if (StringUtil.isNotEmpty(error)) {
            DialogJst.showError(mBaseActivity, error, 1);
        }
        // pickObject goes null before the summary is asked for, so scans, quantities and skips are
        // ignored while it is fetched.
        pickObject = null;
        showEmpty();
        mReqCenter.pickLastCheck(this);
    }

    // ------------------------------------------------------------------ loading

    private void initOnline() {
        // Called again whenever mWaveId changes (a split area is chosen, or an order's wave is
        // learnt), so the request centre works on the current wave with an empty list and the
        // offline flag off.
        mReqCenter.init(mWaveId, isOrderPick, mPresenter, mTaskQueue, new JSONArray(), false, isWebApi());
    }

    protected void initOfflineRoutes(JSONArray routes) {
        // null and an empty array mean different things. null means no list yet: the caller
        // fetches one and nothing is shown. An empty array means the list came back with nothing
        // to pick.
        JSONArray list = routes == null ? new JSONArray() : routes;
        mReqCenter.init(mWaveId, isOrderPick, mPresenter, mTaskQueue, list, true, isWebApi());
        if (routes == null) {
            return;
        }
        if (list.isEmpty()) {
            // Nothing left to pick on this wave: it is closed on the server, as the request centre
            // does when a reload finds no route.
            if (isAllSkuNoPick) {
                DialogJst.showError(mBaseActivity, "该批次商品均无需拣货", 1);
            }
            forcedFinish();
            return;
        }
        // The head of the request centre's list, which is the list given above, is the first line.
        showPick(mReqCenter.getNextPickData());
    }

    protected void forcedFinish() {
        // The wave id goes as a one-item list, and the order_pick query flag goes as "true" or
        // "false", lower-cased from the boolean.
        List<Object> waveIds = new ArrayList<>();
        waveIds.add(mWaveId);
        mPresenter.pickFinish(this, waveIds, "/app/wms/wave/pickwave.aspx?order_pick=" + String.valueOf(isOrderPick).toLowerCase(),
                "ForcedFinish");
    }

    /** Order pick: the order's number (logistics no., order no.) gives the pick of that order. */
    protected void loadOrderPick(String code) {
        // mLid is set before the request so the wave info can show the order, and
        // setOrderPick(true) reaches the presenter before loadPickInvert. handleWaveData takes the
        // wave id from the reply.
        mLid = code;
        JSONObject param = new JSONObject();
        param.put("Lid", code);
        param.put("WaveType", WaveType.OrderPick.getValue());
        param.put("IsReverse", isDesc);
        mPresenter.setOrderPick(true);
        mPresenter.loadPickInvert(this, param.toJSONString());
    }

    /**
     * Split pick: first the wave's area waves (GetSplitPickArea) are offered; the one chosen is then loaded
     * (LoadSplitPick, answered as LoadPickInvert) and picked as the wave.
     */
    protected void loadSplitPick() {
        JSONObject param = new JSONObject();
        param.put("WaveId", mWaveId);
        param.put("IsReverse", isDesc);
        List<Object> params = new ArrayList<>();
        params.add(param.toJSONString());
        // mSplitArea decides the step. While it is null the area list is asked for. Once it is
        // set, the chosen area wave is loaded; by then its id is in mWaveId, so both steps send
        // the same shape of params.
        if (mSplitArea == null) {
            JustRequestUtil.post(this, WapiConfig.APP_WMS_WAVE_PICKWAVE, WapiConfig.M_GetSplitPickArea, params, new RequestCallBack<List<SplitPickAreaEntity>>() {
                @Override
                public void onSuccess(List<SplitPickAreaEntity> areas, String msg) {
                    chooseSplitArea(areas);
                }

                @Override
                public void onFailure(int code, String msg) {
                    DialogJst.showError(mBaseActivity, msg, 3);
                }
            });
            return;
        }
        JustRequestUtil.post(this, WapiConfig.APP_WMS_WAVE_PICKWAVE, WapiConfig.M_LoadSplitPick, params, new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response, String msg) {
                // The LoadSplitPick reply is handled just like a LoadPickInvert reply, through
                // onLoadPickInvert and handleWaveData.
                onLoadPickInvert(true, msg, response);
            }

            @Override
            public void onFailure(int code, String msg) {
                onLoadPickInvert(false, msg, null);
            }
        });
    }

    /** Offers the split wave's area waves by their TipMessage; the chosen one becomes the wave picked here. */
    protected void chooseSplitArea(final List<SplitPickAreaEntity> areas) {
        // names is indexed like areas, so the index the dialog returns picks the matching area. An
        // empty list gives a dialog with no items.
        String[] names = new String[areas.size()];
        for (int i = 0; i < areas.size(); i++) {
            names[i] = areas.get(i).TipMessage;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择区域波次");
        builder.setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mSplitArea = areas.get(which);
                // The wave id is switched before initOnline and loadSplitPick, so the request
                // centre and the second request both use the area wave. With mSplitArea now set,
                // loadSplitPick goes on to LoadSplitPick.
                mWaveId = mSplitArea.WaveId;
                mPresenter.setMWaveId(mWaveId);
                initOnline();
                updateTitle();
                mTvWaveInfo.setText(getWaveInfoText());
                loadSplitPick();
            }
        });
        builder.show();
    }

    /**
     * The reply of LoadPickInvert (or the wave list's copy of it): the first line of the wave, with
     * wave-level keys (wave_id, Inouts for pick-and-seed). A reply that nests the line under
     * nextPickInfo is read from there.
     */
    protected void handleWaveData(JSONObject data) {
        if (data == null) {
            // A null reply stops the load with a message and nothing is shown.
            setErrorInfo("服务器未返回数据，请重新选择批次或检查网络");
            return;
        }
        // wave_id is read first, and WaveId only when wave_id is missing or 0.
        int waveId = StringUtil.getIntValue(data, "wave_id", 0);
        if (waveId == 0) {
            waveId = StringUtil.getIntValue(data, "WaveId", 0);
        }
        // The reply's wave id is taken only when none is known yet, as for an order pick opened by
        // number. The presenter, request centre, title and wave info then follow it.
        if (mWaveId <= 0 && waveId > 0) {
            mWaveId = waveId;
            mPresenter.setMWaveId(waveId);
            initOnline();
            updateTitle();
            mTvWaveInfo.setText(getWaveInfoText());
        }
        // waveObject is replaced only when the reply carries the orders, so a reply without them
        // keeps the orders of an earlier reply.
        if (data.containsKey("Inouts") || data.containsKey("inouts")) {
            waveObject = data;
        }
        JSONObject first = data;
        // The nested nextPickInfo is used only when the top level has no sku_id; a top level that
        // names goods is the line itself.
        if (StringUtil.isEmpty(StringUtil.getString(data, "sku_id", "")) && data.get("nextPickInfo") instanceof JSONObject) {
            first = data.getJSONObject("nextPickInfo");
        }
        // A finished flag, or a line without goods, means the server has nothing left to pick.
        if (StringUtil.getBooleanValue(first, "is_finished", false) || StringUtil.isEmpty(StringUtil.getString(first, "sku_id", ""))) {
            onOnlineWaveFinished(first);
            return;
        }
        showPick(first);
    }

    // ------------------------------------------------------------------ display

    protected void updateTitle() {
        setTitle(mWaveId > 0 ? getPickTitle() + "-" + mWaveId : getPickTitle());
    }

    protected String getWaveInfoText() {
        // Parts are added only when known. For example, offline wave 1024 with carrier C01 reads
        // "批次：1024  离线  容器：C01", and no wave shows "--".
        StringBuilder sb = new StringBuilder();
        sb.append("批次：").append(mWaveId > 0 ? String.valueOf(mWaveId) : "--");
        if (isOfflineWave) {
            sb.append("  离线");
        }
        if (isOrderPick && StringUtil.isNotEmpty(mLid)) {
            sb.append("  订单：").append(mLid);
        }
        if (StringUtil.isNotEmpty(mCarryCode)) {
            sb.append("  容器：").append(mCarryCode);
        }
        if (StringUtil.isNotEmpty(mStartBin)) {
            sb.append("  起始仓位：").append(mStartBin);
        }
        return sb.toString();
    }

    protected void showEmpty() {
        // The bin shows "#", as showPick does for a line without a bin, and the quantities read 0,
        // so an empty screen never shows the last line's numbers.
        mTvBin.setText("#");
        mTvBinQty.setText("");
        mTvSku.setText("");
        mTvSkuInfo.setText("");
        mTvPickQty.setText("0");
        mTvLeftQty.setText("0");
        mTvProgress.setText("");
        mTvRemark.setText("");
    }

    /** Shows one line: bin, goods, the quantity due at the bin and what the wave still lacks. */
    protected void showPick(JSONObject obj) {
        if (obj == null) {
            return;
        }
        // Showing a line reopens picking: isFinished and isWaitingSubmit go false. isPickSeedWave
        // is read from each line, so that line's flag drives isPickSeed until the next line.
        pickObject = obj;
        isPickSeedWave = StringUtil.getBooleanValue(obj, "is_pick_seed", false);
        isFinished = false;
        isWaitingSubmit = false;
        String error = StringUtil.getString(obj, "error", "");
        // A line may carry a server error. It is shown, and the line is still displayed.
        if (StringUtil.isNotEmpty(error)) {
            DialogJst.showError(mBaseActivity, error, 1);
        }
        String skuId = StringUtil.getString(obj, "sku_id", "");
        mTvBin.setText(StringUtil.getString(obj, "bin", "#"));
        mTvBinQty.setText("库存：" + DecimalUtil.getShowBigDecimal(StringUtil.getBigDecimal(obj, "bin_qty")));
        mTvSku.setText(skuId);
        String iId = StringUtil.getString(obj, "i_id", "");
        String properties = StringUtil.getString(obj, "properties_value", "");
        String name = StringUtil.getString(obj, "name", "");
        // For name T恤, i_id A01 and properties 红;M this reads "T恤", a line break, then "A01/红;M".
        // Without a name only the second part shows.
        mTvSkuInfo.setText((StringUtil.isEmpty(name) ? "" : name + "\r\n") + iId + (StringUtil.isEmpty(properties) ? "" : "/" + properties));
        mTvPickQty.setText(DecimalUtil.getShowBigDecimal(StringUtil.getBigDecimal(obj, "qty")));
        mTvLeftQty.setText(DecimalUtil.getShowBigDecimal(StringUtil.getBigDecimal(obj, "left_qty")));
        BigDecimal total = StringUtil.getBigDecimal(obj, "total_qty");
        // Progress shows only when total_qty is above zero. For example, total 10 with left_qty 4
        // reads "已拣 6 / 10".
        if (DecimalUtil.greaterThanZero(total)) {
            BigDecimal picked = DecimalUtil.subtract(total, StringUtil.getBigDecimal(obj, "left_qty"));
            mTvProgress.setText("已拣 " + DecimalUtil.getShowBigDecimal(picked) + " / " + DecimalUtil.getShowBigDecimal(total));
        } else {
            mTvProgress.setText("");
        }
        String remark = StringUtil.getString(obj, "remark", "");
        String waveBin = StringUtil.getString(obj, "wave_bin", "");
        // With a wave cell the remark reads "格位：" and the cell, followed by the server's remark
        // after two spaces.
        mTvRemark.setText(StringUtil.isEmpty(waveBin) ? remark : "格位：" + waveBin + (StringUtil.isEmpty(remark) ? "" : "  " + remark));

        String pic = StringUtil.getString(obj, "pic", "");
        // skuImg comes from the base screen and may be absent. The line's pic url is shown when
        // given; otherwise the image is looked up by goods id.
        if (skuImg != null) {
            if (StringUtil.isNotEmpty(pic)) {
                gotoShowImgActUrl(pic, skuImg, false);
            } else {
                gotoShowImgAct(skuId, skuImg, false);
            }
        }
        mBtnSkip.setVisibility(View.VISIBLE);
        mBtnConfirm.setEnabled(true);
        // The serial number of an earlier scan is cleared so it is never sent with this line.
        mScanSkuSn = "";
        mEtQty.setText("");
        // The due quantity is only a hint, not text, so the quantity field stays empty until the
        // picker scans or types.
        mEtQty.setHint(DecimalUtil.getShowBigDecimal(StringUtil.getBigDecimal(obj, "qty")));
        mEtSku.setHint(skuId);
        // The goods field is emptied and focused for the scan, and its hint names the goods to
        // scan.
        setFocusAndSetText(mEtSku, "");
        speakPickInfo(obj);
    }

    /** Speaks the line as 拣货声音设置 says (sound on, and bin, goods, name, colour, quantity), as list picking speaks its lines. */
    protected void speakPickInfo(JSONObject obj) {
        // Nothing is spoken unless the sound setting is the text "true".
        if (!mSp.getString("isOpenSound").equalsIgnoreCase("true")) {
            return;
        }
        String speed = getSharedPreferences("com.iflytek.setting", Context.MODE_PRIVATE).getString("speak_content_speed_preference", "0.2");
        // with the system voice, a pause of the set seconds between the parts, else a comma
        int pause = mSp.getString(JustSP.KEY_END_SYSTEM_SOUND_INDEX).equalsIgnoreCase("1") && StringUtil.isFloat(speed) ? (int) (StringUtil.toFloat(speed) * 1000) : 0;
        // For example, a speed of 0.5 with the system voice puts "[p500]" between the parts;
        // otherwise the parts are joined by a full-width comma.
        String s = pause > 0 ? "[p" + pause + "]" : "，";
        StringBuilder sb = new StringBuilder();
        // Each part is spoken only when its own setting is "true". In the bin, "-" is read as 杠,
        // so A-01-02 becomes A杠01杠02.
        if (mSp.getString("isPlayBin").equalsIgnoreCase("true")) sb.append(StringUtil.getString(obj, "bin", "").replace("-", "杠")).append(s);
        if (mSp.getString("isPlaySku").equalsIgnoreCase("true")) sb.append(StringUtil.replaceNum(StringUtil.getString(obj, "sku_id", ""))).append(s);
        if (mSp.getString("isPlaySkuName").equalsIgnoreCase("true")) sb.append(StringUtil.getString(obj, "name", "")).append(s);
        if (mSp.getString("isPlayColor").equalsIgnoreCase("true")) sb.append(StringUtil.getString(obj, "properties_value", "")).append(s);
        if (mSp.getString("isPlayQty").equalsIgnoreCase("true")) sb.append(DecimalUtil.getShowBigDecimal(StringUtil.getBigDecimal(obj, "qty"))).append(s);
        if (sb.length() > 0) {
            final String text = sb.toString();
            // The speech runs 50 ms later on the UI handler. With every part switched off nothing
            // is queued.
            UI_HANDLER.postDelayed(new Runnable() {
                @Override
                public void run() {
                    speak(text);
                }
            }, 50);
        }
    }

    protected void setPickFinish(String msg) {
        // isFinished blocks all input from here on. The goods field shows the end text and loses
        // focus, Skip is hidden and Confirm is disabled.
        isFinished = true;
        pickObject = null;
        showEmpty();
        mEtSku.setText("--已经结束--");
        mEtSku.setHint("");
        mEtQty.setHint("");
        setFocus(mEtSku, false);
        hideInputSoft(mEtSku);
        mBtnSkip.setVisibility(View.GONE);
        mBtnConfirm.setEnabled(false);
        playPiciEnd();
        String info = StringUtil.isEmpty(msg) ? "拣货结束" : msg;
        // Confirming the end message leaves through finishPage with RESULT_OK.
        DialogJst.sendConfrimMessage(this, info, new DialogJst.OnConfirmListener() {
            @Override
            public void onConfirm() {
                finishPage();
            }
        });
    }

    protected void finishPage() {
        // finishPage serves both the end of picking and the back key, so the opening screen gets
        // RESULT_OK either way.
        setResult(RESULT_OK);
        finish();
        overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
    }

    // ------------------------------------------------------------------ scanning

    protected void onSkuEnter(String input) {
        // With no line on screen (between lines, during a summary, or after the end) the field is
        // only emptied.
        if (isFinished || pickObject == null) {
            setFocusAndSetText(mEtSku, "");
            return;
        }
        if (StringUtil.isEmpty(input)) {
            return;
        }
        // The checks run in a fixed order: skip key, printer key, carrier code, then goods. A code
        // that one of the first three takes is never treated as goods.
        if (isSkipKey(input)) {
            setFocusAndSetText(mEtSku, "");
            skip();
            return;
        }
        if (isPrinterKey(input)) {
            setPrinter(input);
            setFocusAndSetText(mEtSku, "");
            return;
        }
        if (isCarryCode(input)) {
            // The carrier bound is the scan without its first four characters.
            bindCarryCode(input.substring(4));
            setFocusAndSetText(mEtSku, "");
            return;
        }
        if (!checkSkuId(input)) {
            setFocusAndSetText(mEtSku, "");
            return;
        }
        String code = Utility.formatSkuId(input);
        // Scanning the bin on screen only confirms the picker stands at it.
        if (code.equalsIgnoreCase(StringUtil.getString(pickObject, "bin", ""))) {
            setEndInfo("仓位正确：" + code);
            setFocusAndSetText(mEtSku, "");
            return;
        }
        // A code that is not the line's goods is tried as a serial number against the line's
        // num_sku_id. If that fails too, it is refused with a sound and the expected goods are
        // named.
        boolean isSn = false;
        if (!isPickSku(code)) {
            if (isSkuSN(code, StringUtil.getString(pickObject, "num_sku_id", ""))) {
                isSn = true;
            } else {
                playAir();
                setErrorInfo("商品扫描错误，应该扫描商品：" + StringUtil.getString(pickObject, "sku_id", ""));
                setFocusAndSetText(mEtSku, "");
                return;
            }
        }
        mScanSkuSn = isSn ? code : "";
        // A serial number stands for one piece, as does every scan in by-each mode.
        if (isSn || isByEach) {
            pick(BigDecimal.ONE);
            return;
        }
        // A plain goods scan fills in the full due quantity and moves focus to the quantity field
        // with the cursor at its end, so one enter confirms the whole line.
        BigDecimal due = StringUtil.getBigDecimal(pickObject, "qty");
        mEtQty.setText(DecimalUtil.getShowBigDecimal(due));
        mEtQty.setSelection(mEtQty.getText().length());
        mEtQty.requestFocus();
    }

    /** The scan is the line's goods: its id, its code, its number code or one of its other codes. */
    protected boolean isPickSku(String code) {
        // All matches ignore case. other_skuids may come as a JSON array or as one comma-separated
        // string.
        if (code.equalsIgnoreCase(StringUtil.getString(pickObject, "sku_id", ""))
                || code.equalsIgnoreCase(StringUtil.getString(pickObject, "sku_code", ""))
                || code.equalsIgnoreCase(StringUtil.getString(pickObject, "num_sku_id", ""))) {
            return true;
        }
        Object others = pickObject.get("other_skuids");
        if (others instanceof JSONArray) {
            for (Object o : (JSONArray) others) {
                if (o != null && code.equalsIgnoreCase(o.toString().trim())) {
                    return true;
                }
            }
        } else if (others != null) {
            // For example "B1, B2" splits into "B1" and " B2", and the trim lets a scan of B2
            // match.
            for (String o : others.toString().split(",")) {
                if (code.equalsIgnoreCase(o.trim())) {
                    return true;
                }
            }
        }
        return false;
    }

    protected void onQtyEnter(String input) {
        if (isFinished || pickObject == null) {
            return;
        }
        // onSkuEnter empties the goods field only when it refuses or consumes a code, so an
        // accepted scan stays there. An empty field therefore means no goods were scanned for this
        // line.
        if (StringUtil.isEmpty(mEtSku.getText().toString().trim())) {
            setErrorInfo("请先扫描商品");
            setFocus(mEtSku);
            return;
        }
        // Without IsSupportDecimal only whole numbers pass, so 1.5 is refused with 拣货数量必须为整数; with
        // it, 1.5 passes.
        if (StringUtil.isEmpty(input) || !(IsSupportDecimal ? StringUtil.isDecimal(input) || StringUtil.isInteger(input) : StringUtil.isInteger(input))) {
            setErrorInfo(IsSupportDecimal ? "请输入正确的拣货数量" : "拣货数量必须为整数");
            setFocusAndSetText(mEtQty, "");
            return;
        }
        BigDecimal qty = DecimalUtil.toBigDecimal(input);
        // Zero and negative quantities stop here, so pick only receives amounts above zero from
        // this path.
        if (!DecimalUtil.greaterThanZero(qty)) {
            setErrorInfo("拣货数量必须大于0");
            setFocusAndSetText(mEtQty, "");
            return;
        }
        pick(qty);
    }

    // ------------------------------------------------------------------ picking

    protected void pick(BigDecimal qty) {
        if (pickObject == null) {
            setErrorInfo("方法[pick]数据错误");
            return;
        }
        // A quantity above the line's due is refused: 5 against a due of 3 shows both numbers and
        // nothing is sent.
        BigDecimal due = StringUtil.getBigDecimal(pickObject, "qty");
        if (DecimalUtil.greaterThan(qty, due)) {
            setErrorInfo("拣货数量【" + DecimalUtil.getShowBigDecimal(qty) + "】大于待拣数量【" + DecimalUtil.getShowBigDecimal(due) + "】拣货无效");
            setFocusAndSetText(mEtQty, "");
            return;
        }
        // Cells from an earlier seed are dropped so submitSeededPick never sends them with this
        // pick.
        mSeedBins = null;
        // Pick-and-seed waves put the goods into the orders' cells on the seed screen, which submits.
        if (isPickSeed() && waveObject != null) {
            // When no order of the wave still lacks these goods, the cell list is empty and the
            // pick continues the normal way below.
            JSONArray seedBins = buildSeedBins(StringUtil.getString(pickObject, "sku_id", ""), qty);
            if (!seedBins.isEmpty()) {
                openPickSeed(seedBins, qty);
                return;
            }
        }
        // isCalcNext is true only when the whole due quantity is picked. With a due of 3, picking
        // 3 moves on, while picking 2 leaves 1 due on the line.
        boolean isCalcNext = DecimalUtil.greaterOrEqualThan(qty, due);
        JSONObject param = buildPickParam(qty, isCalcNext);
        OfflinePickReqBean.PickWaveBean waveBean = buildWaveBean(isCalcNext);
        OfflinePickReqBean.PickSku pickSku = buildPickSku(qty);
        OfflinePickReqBean pickDataBean = buildPickDataBean(qty, waveBean, pickSku);

        // These are recorded before submitting because the replies (afterPickReply,
        // afterWebapiReply) read them and then reset them.
        mPickingWppId = StringUtil.getString(pickObject, "wpp_id", "");
        mPickingQty = qty;
        mLastSkuId = StringUtil.getString(pickObject, "sku_id", "");
        mLastQty = DecimalUtil.getShowBigDecimal(qty);
        // The pick is held for 本箱已装 only when the PICK_TO_PACK setting is "true". It is counted
        // once a reply or the offline end confirms it.
        if (mSp.getString("PICK_TO_PACK").equalsIgnoreCase("true")) {
            mPackPending = pickObject;
            mPackPendingQty = qty;
        }
        submitPick(param, pickDataBean, waveBean, qty, pickSku);
        // Offline, the last line gives no reply to the screen: the request centre submits the wave.
        if (isOfflineWave && mReqCenter.getNextPickData() == null) {
            // No reply reaches afterPickReply for the last offline line, so the held pack quantity
            // is counted here.
            countPackPending();
            onOfflineRoutesDone();
        }
    }

    /** Counts the pick last sent into mPackMap (本箱已装) once it is taken. */
    private void countPackPending() {
        if (mPackPending == null) {
            return;
        }
        String skuId = StringUtil.getString(mPackPending, "sku_id", "");
        // There is one entry per goods id, so picks of 2 and then 3 of the same goods leave its
        // qty at 5.
        IoSubmitItem item = mPackMap.get(skuId);
        if (item == null) {
            item = new IoSubmitItem();
            item.sku_id = skuId;
            item.i_id = StringUtil.getString(mPackPending, "i_id", "");
            item.name = StringUtil.getString(mPackPending, "name", "");
            item.properties_value = StringUtil.getString(mPackPending, "properties_value", "");
            mPackMap.put(skuId, item);
        }
        item.qty = DecimalUtil.add(item.qty, mPackPendingQty);
        // Clearing it keeps a later reply from counting the same pick twice. showPickError clears
        // it as well, so a failed pick is never counted.
        mPackPending = null;
    }

    /** The pick as the pickwave.aspx methods read it (one JSON argument). */
    protected JSONObject buildPickParam(BigDecimal qty, boolean isCalcNext) {
        JSONObject param = new JSONObject();
        // The key names and their case (waveId, WppId, skuId, IsReverse) are the ones the
        // pickwave.aspx methods read.
        param.put("waveId", mWaveId);
        param.put("WppId", StringUtil.getString(pickObject, "wpp_id", ""));
        param.put("bin", StringUtil.getString(pickObject, "bin", ""));
        param.put("skuId", StringUtil.getString(pickObject, "sku_id", ""));
        param.put("qty", qty);
        param.put("isCalcNext", isCalcNext);
        param.put("IsReverse", isDesc);
        // skusn, carryId, the batch fields and the partner fields are added only when they apply.
        if (StringUtil.isNotEmpty(mScanSkuSn)) {
            param.put("skusn", mScanSkuSn);
        }
        if (StringUtil.isNotEmpty(mCarryCode)) {
            param.put("carryId", mCarryCode);
        }
        if (isProducedBatchPick()) {
            param.put("is_limit_producedbatch", StringUtil.getBooleanValue(pickObject, "is_limit_producedbatch"));
            param.put("batch_id", StringUtil.getString(pickObject, "batch_id", ""));
            param.put("produced_date", StringUtil.getString(pickObject, "produced_date", ""));
            param.put("expiration_date", StringUtil.getString(pickObject, "expiration_date", ""));
            param.put("supplier_id", StringUtil.getString(pickObject, "supplier_id", ""));
        }
        if (WmsConfig.getInstance().getConfig().IsTPWMergeDelivery && StringUtil.isNotEmpty(StringUtil.getString(pickObject, "PartnerBId", ""))) {
            param.put("PartnerBId", StringUtil.getString(pickObject, "PartnerBId", ""));
            param.put("PartnerBName", StringUtil.getString(pickObject, "PartnerBName", ""));
        }
        return param;
    }

    protected boolean isProducedBatchPick() {
        // Batch fields go with the pick when produced batches are enabled, or when the line itself
        // names a batch.
        return WmsConfig.getInstance().getConfig().EnableProducedBatch || StringUtil.isNotEmpty(StringUtil.getString(pickObject, "batch_id", ""));
    }

    protected OfflinePickReqBean.PickWaveBean buildWaveBean(boolean isCalcNext) {
        OfflinePickReqBean.PickWaveBean waveBean = new OfflinePickReqBean.PickWaveBean();
        waveBean.WaveId = mWaveId;
        waveBean.PartnerBId = StringUtil.getString(pickObject, "PartnerBId", "");
        // pickType is 2 for an offline wave and 0 otherwise. waveType is the line's "type", or 0
        // when missing.
        waveBean.pickType = isOfflineWave ? 2 : 0;
        waveBean.waveType = StringUtil.getIntValue(pickObject, "type", 0);
        waveBean.IsCalcNext = isCalcNext;
        waveBean.IsPickInvert = isDesc;
        return waveBean;
    }

    protected OfflinePickReqBean.PickSku buildPickSku(BigDecimal qty) {
        OfflinePickReqBean.PickSku pickSku = new OfflinePickReqBean.PickSku();
        pickSku.skuId = StringUtil.getString(pickObject, "sku_id", "");
        pickSku.bin = StringUtil.getString(pickObject, "bin", "");
        pickSku.qty = qty;
        pickSku.WppId = StringUtil.getIntValue(pickObject, "wpp_id", 0);
        // calcNextPick follows the same rule as isCalcNext in pick. skip builds this with the full
        // due qty, so it is true there.
        pickSku.calcNextPick = DecimalUtil.greaterOrEqualThan(qty, StringUtil.getBigDecimal(pickObject, "qty"));
        if (StringUtil.isNotEmpty(mScanSkuSn)) {
            pickSku.PickSpecialSku = new OfflinePickReqBean.PickSku.PickSpecialSkuBean();
            pickSku.PickSpecialSku.SkuSn = mScanSkuSn;
        }
        if (isProducedBatchPick()) {
            pickSku.PickProduceBatchInfo = new OfflinePickReqBean.PickSku.PickProduceBatchInfoBean();
            pickSku.PickProduceBatchInfo.BatchId = StringUtil.getString(pickObject, "batch_id", "");
            pickSku.PickProduceBatchInfo.ProducedDate = StringUtil.getString(pickObject, "produced_date", "");
            pickSku.PickProduceBatchInfo.ExpirationDate = StringUtil.getString(pickObject, "expiration_date", "");
            pickSku.PickProduceBatchInfo.SupplierId = StringUtil.getIntValue(pickObject, "supplier_id", 0);
            pickSku.PickProduceBatchInfo.IsLimitPickProduceBatch = StringUtil.getBooleanValue(pickObject, "is_limit_producedbatch");
        }
        return pickSku;
    }

    /** The webapi form of the pick (/webapi/WmsApi/Pick/Pick and Skip). */
    protected OfflinePickReqBean buildPickDataBean(BigDecimal qty, OfflinePickReqBean.PickWaveBean waveBean, OfflinePickReqBean.PickSku pickSku) {
        // The flat fields repeat those of waveBean and pickSku, while PickWaveModel and a one-item
        // PickSkuList carry the same objects. pickTime is the moment the bean is built.
        OfflinePickReqBean bean = new OfflinePickReqBean();
        bean.waveId = mWaveId;
        bean.bin = pickSku.bin;
        bean.skuId = pickSku.skuId;
        bean.qty = qty;
        bean.PartnerBId = waveBean.PartnerBId;
        bean.pickType = waveBean.pickType;
        bean.waveType = waveBean.waveType;
        bean.IsCalcNext = waveBean.IsCalcNext;
        bean.IsPickInvert = waveBean.IsPickInvert;
        bean.WppId = pickSku.WppId;
        bean.pickTime = StringUtil.getCurTime();
        bean.PickWaveModel = waveBean;
        bean.PickSkuList = new ArrayList<>();
        bean.PickSkuList.add(pickSku);
        return bean;
    }

    protected boolean isPickSeed() {
        // An order pick is never sown. Otherwise the seed setting (_PickSeed), V2 or the line's
        // is_pick_seed flag turns sowing on.
        if (isOrderPick) {
            return false;
        }
        return _PickSeed || isPickSeedV2() || isPickSeedWave;
    }

    protected boolean isDoorWave() {
        // False when no line is on screen; the menu uses it.
        return pickObject != null && StringUtil.getIntValue(pickObject, "type", 0) == WaveType.Door.getValue();
    }

    /** The wave's orders, under "Inouts" or, failing that, "inouts"; null when it has neither. */
    private static JSONArray inoutsOf(JSONObject wave) {
        // An Inouts array wins even when it is empty; inouts is read only when Inouts is missing.
        JSONArray inouts = wave.getJSONArray("Inouts");
        return inouts != null ? inouts : wave.getJSONArray("inouts");
    }

    /**
     * Cells for the seed screen: qty of the goods shared over the orders that still lack it, in order.
     * Each cell carries what the seed submit needs (io_id, ioi_id, seed_qty).
     */
    protected JSONArray buildSeedBins(String skuId, BigDecimal qty) {
        JSONArray seedBins = new JSONArray();
        // A combined goods picked as its parts (the line's srcSkus): the cells of each part, its count in one set times qty.
        JSONArray srcSkus = pickObject.getJSONArray("srcSkus");
        // Only the line's own goods are split into parts. The nested calls pass a part id, which
        // differs from the line's goods, so they go on to the orders. For example, parts P1 ×2 and
        // P2 ×1 with qty 3 ask for 6 of P1 and 3 of P2.
        if (srcSkus != null && !srcSkus.isEmpty() && skuId.equalsIgnoreCase(StringUtil.getString(pickObject, "sku_id", ""))) {
            for (int i = 0; i < srcSkus.size(); i++) {
                seedBins.addAll(buildSeedBins(StringUtil.getString(srcSkus.getJSONObject(i), "src_sku_id", ""), DecimalUtil.multiply(qty, StringUtil.getBigDecimal(srcSkus.getJSONObject(i), "qty"))));
            }
            return seedBins;
        }
        JSONArray inouts = inoutsOf(waveObject);
        if (inouts == null) {
            return seedBins;
        }
        // left is what still has to be placed. Orders are served in list order, each taking at
        // most what it needs.
        BigDecimal left = qty;
        for (int i = 0; i < inouts.size(); i++) {
            JSONObject inout = inouts.getJSONObject(i);
            // idx defaults to the order's position, and text is idx + 1, so the first cell reads
            // 1.
            int idx = StringUtil.getIntValue(inout, "idx", i);
            JSONObject cell = new JSONObject();
            cell.put("idx", idx);
            cell.put("text", String.valueOf(idx + 1));
            cell.put("io_id", StringUtil.getLongValue(inout, "io_id", 0));
            cell.put("o_id", StringUtil.getLongValue(inout, "o_id", 0));
            cell.put("co_id", StringUtil.getIntValue(inout, "co_id", 0));
            String status = StringUtil.getString(inout, "status", "");
            // Void orders still get a grey cell so each order keeps its place on the seed screen,
            // but they take nothing.
            if (status.equalsIgnoreCase("delete") || status.equalsIgnoreCase("作废")) {
                cell.put("text2", "作废");
                cell.put("bgcolor", "#A1A1A1");
                seedBins.add(cell);
                continue;
            }
            JSONArray items = inout.getJSONArray("items");
            // Once left reaches zero, the remaining orders get cells without seed_qty.
            if (items != null && DecimalUtil.greaterThanZero(left)) {
                for (int j = 0; j < items.size(); j++) {
                    JSONObject item = items.getJSONObject(j);
                    // Only the first item of these goods that still lacks some takes a share, then
                    // the loop breaks, so each order fills at most one cell. For example, qty 5
                    // with orders needing 3 and 4 gives cells of 3 and 2.
                    if (!skuId.equalsIgnoreCase(StringUtil.getString(item, "sku_id", ""))) {
                        continue;
                    }
                    // need is qty minus seed_qty, so an item already fully sown is passed over.
                    BigDecimal need = DecimalUtil.subtract(StringUtil.getBigDecimal(item, "qty"), StringUtil.getBigDecimal(item, "seed_qty"));
                    if (!DecimalUtil.greaterThanZero(need)) {
                        continue;
                    }
                    BigDecimal use = DecimalUtil.smallerThan(need, left) ? need : left;
                    left = DecimalUtil.subtract(left, use);
                    cell.put("ioi_id", StringUtil.getLongValue(item, "ioi_id", 0));
                    cell.put("sku_id", skuId);
                    cell.put("bin", idx);
                    cell.put("seed_qty", use);
                    cell.put("picked_qty", use);
                    cell.put("text2", DecimalUtil.getShowBigDecimal(use));
                    cell.put("bgcolor", "#99FF99");
                    // the wave's order line takes what is sown once the seed screen's submit succeeds (its calcPickSeedSkuLocal)
                    BigDecimal sown = DecimalUtil.add(StringUtil.getBigDecimal(item, "seed_qty"), use);
                    // The order item gets the new local sown total (seed_qty plus this share), the
                    // share itself and isChange "yes". For example, seed_qty 1 and a share of 2
                    // give a local total of 3.
                    item.put("local_seed_qty", sown);
                    item.put("local_this_seed_qty", use);
                    item.put("local_picked_qty", sown);
                    item.put("isChange", "yes");
                    break;
                }
            }
            seedBins.add(cell);
        }
        // No cell took anything: the goods go to no order of this wave.
        for (int i = 0; i < seedBins.size(); i++) {
            if (DecimalUtil.greaterThanZero(StringUtil.getBigDecimal(seedBins.getJSONObject(i), "seed_qty"))) {
                return seedBins;
            }
        }
        return new JSONArray();
    }

    protected void openPickSeed(JSONArray seedBins, BigDecimal qty) {
        // The pick is recorded as pick does. waveObject and pickObject go to the seed screen
        // through its statics, the rest through extras, and the answer comes under REQ_PICK_SEED.
        mSeedBins = seedBins;
        mPickingWppId = StringUtil.getString(pickObject, "wpp_id", "");
        mPickingQty = qty;
        mLastSkuId = StringUtil.getString(pickObject, "sku_id", "");
        mLastQty = DecimalUtil.getShowBigDecimal(qty);
        IErpLookSkuSeededNewActivity.waveObject = waveObject;
        IErpLookSkuSeededNewActivity.pickObject = pickObject;
        Bundle bundle = new Bundle();
        bundle.putString("title", "边拣边播");
        bundle.putString("menuJson", seedBins.toJSONString());
        bundle.putString("waveId", String.valueOf(mWaveId));
        bundle.putString("skuId", StringUtil.getString(pickObject, "sku_id", ""));
        bundle.putString("bin", StringUtil.getString(pickObject, "bin", ""));
        bundle.putBoolean("byEach", isByEach);
        // isCalcNext follows the same whole-quantity rule as pick.
        bundle.putBoolean("isCalcNext", DecimalUtil.greaterOrEqualThan(qty, StringUtil.getBigDecimal(pickObject, "qty")));
        bundle.putBoolean("isMustPickSeed", _PickSeed);
        bundle.putBoolean("isPickSeedV2", isPickSeedV2());
        bundle.putBoolean("isOffline", isOfflineWave);
        bundle.putBoolean("isFromPickSkip", isWebApi());
        bundle.putBoolean("isSkip", isPaperPick());
        if (StringUtil.isNotEmpty(mScanSkuSn)) {
            bundle.putBoolean("isSkuSn", true);
            bundle.putString("skuSn", mScanSkuSn);
        }
        // A combined goods picked as its parts: the seed screen counts the cells' parts in sets (the parts' counts summed) of the line's goods.
        JSONArray srcSkus = pickObject.getJSONArray("srcSkus");
        if (srcSkus != null && !srcSkus.isEmpty()) {
            // The set size is the sum of the parts' counts, so P1 ×2 and P2 ×1 make 3.
            BigDecimal setQty = BigDecimal.ZERO;
            for (int i = 0; i < srcSkus.size(); i++) {
                setQty = DecimalUtil.add(setQty, StringUtil.getBigDecimal(srcSkus.getJSONObject(i), "qty"));
            }
            bundle.putString("SrcSkuIdList", srcSkus.toJSONString());
            bundle.putString("SrcKSkuListQty", DecimalUtil.getShowBigDecimal(setQty));
            bundle.putBoolean("is_pick_src_sku", false);
            bundle.putString("combine_sku_id", StringUtil.getString(pickObject, "sku_id", ""));
        }
        Intent intent = new Intent(this, IErpLookSkuSeededNewActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQ_PICK_SEED);
        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }

    protected void skip() {
        // No skip is offered without a line or after the end.
        if (isFinished || pickObject == null) {
            return;
        }
        String msg = "请确定当前仓位缺少库存，跳过当前仓位拣货?";
        // With _PickLoss the prompt also says the bin's stock of these goods will be counted to
        // empty.
        if (_PickLoss) {
            msg = "请确定当前仓位缺少库存，跳过当前仓位拣货并将自动盘空当前仓该商品";
        }
        DialogJst.sendConfrimMessage(this, msg, new DialogJst.OnActionListener() {
            @Override
            public void onConfirm() {
                JSONObject param = new JSONObject();
                param.put("waveId", mWaveId);
                param.put("WaveId", mWaveId);
                param.put("WppId", StringUtil.getString(pickObject, "wpp_id", ""));
                param.put("skuId", StringUtil.getString(pickObject, "sku_id", ""));
                param.put("bin", StringUtil.getString(pickObject, "bin", ""));
                param.put("IsReverse", isDesc);
                OfflinePickReqBean.PickWaveBean waveBean = buildWaveBean(true);
                // The skip's pickSku carries the line's full due qty, so calcNextPick is true,
                // while the webapi bean carries qty 0.
                OfflinePickReqBean.PickSku pickSku = buildPickSku(StringUtil.getBigDecimal(pickObject, "qty"));
                OfflinePickReqBean reqBean = buildPickDataBean(BigDecimal.ZERO, waveBean, pickSku);
                submitSkip(param, reqBean);
                // Offline, skipping the last line empties the request centre's list, so the screen
                // waits for the wave's submit.
                if (isOfflineWave && mReqCenter.getNextPickData() == null) {
                    onOfflineRoutesDone();
                }
            }

            @Override
            public void onCancel() {
                setFocus(mEtSku);
            }
        });
    }

    /** Offline: the route list is used up; the request centre submits the wave and asks for its summary. */
    protected void onOfflineRoutesDone() {
        // pick, submitSeededPick, skip and afterPickReply can each reach the end of the offline
        // list. The flag keeps the wait screen from being set up twice until showPick clears it.
        if (isWaitingSubmit) {
            return;
        }
        isWaitingSubmit = true;
        showWaitSubmit();
    }

    /** Offline: the last line is done and the request centre is submitting the wave. */
    protected void showWaitSubmit() {
        // pickObject goes null so no scan or skip is taken while the wave is submitted.
        pickObject = null;
        showEmpty();
        mEtSku.setText("");
        mEtSku.setHint("拣货路线已完成，正在提交");
        mBtnSkip.setVisibility(View.GONE);
    }

    // ------------------------------------------------------------------ printer and carrier

    protected void setPrinter(String printer) {
        List<Object> params = new ArrayList<>();
        // The printer and the wave id go as two plain arguments, in this order, not as one JSON
        // object.
        params.add(printer);
        params.add(mWaveId);
        JustRequestUtil.post(this, "/app/wms/wave/pickwave.aspx", "SetPrinter", params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(Object response, String msg) {
                showToast("已设置打印机");
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError(mBaseActivity, msg, 3);
            }
        });
    }

    protected void bindCarryCode(final String carryCode) {
        List<Object> params = new ArrayList<>();
        JSONObject data = new JSONObject();
        data.put("wave_id", mWaveId);
        data.put("carry_id", carryCode);
        params.add(data.toJSONString());
        JustRequestUtil.post(this, "/app/wms/wave/pickwave.aspx", "SetCarryId", params, new RequestCallBack<BindCarryRespBean>() {
            @Override
            public void onSuccess(BindCarryRespBean resp, String msg) {
                // A null body counts as a failure, shown with the server's message when there is
                // one.
                if (resp == null) {
                    DialogJst.showError(mBaseActivity, StringUtil.isEmpty(msg) ? "绑定失败，请稍后再试" : msg, 3);
                    return;
                }
                // When is_success is false, the reply names the wave the carrier is already bound
                // to, and the picker may move it here with forceBindCarryCode.
                if (resp.is_success) {
                    // mCarryCode changes only after the server accepts, so later picks send the
                    // bound carrier as carryId.
                    mCarryCode = carryCode;
                    mTvWaveInfo.setText(getWaveInfoText());
                    showToast("已绑定容器 " + carryCode);
                } else {
                    String tips = "容器【" + resp.carry_id + "】已绑定批次【" + resp.wave_id + "】，是否改绑到批次【" + mWaveId + "】?";
                    DialogJst.sendConfrimMessage(ErpOfflinePickActivity.this, tips, new DialogJst.OnActionListener() {
                        @Override
                        public void onConfirm() {
                            forceBindCarryCode(carryCode);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError(mBaseActivity, StringUtil.isEmpty(msg) ? "绑定失败，请稍后再试" : msg, 3);
            }
        });
    }

    protected void forceBindCarryCode(final String carryCode) {
        List<Object> params = new ArrayList<>();
        JSONObject data = new JSONObject();
        data.put("wave_id", mWaveId);
        data.put("carry_id", carryCode);
        params.add(data.toJSONString());
        JustRequestUtil.post(this, "/app/wms/wave/pickwave.aspx", "ForceBindCarryId", params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(Object resp, String msg) {
                mCarryCode = carryCode;
                mTvWaveInfo.setText(getWaveInfoText());
                showToast("已绑定容器 " + carryCode);
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError(mBaseActivity, StringUtil.isEmpty(msg) ? "绑定失败，请稍后再试" : msg, 3);
            }
        });
    }

    // ------------------------------------------------------------------ menu (PickMenuView)

    @Override
    public void onClick(View v) {
        if (v == mIvMenu) {
            boolean pickSeed = isPickSeed();
            // The menu is rebuilt on each tap so it reflects the current line: isPickSeed goes in
            // twice, and isDoorWave depends on pickObject.
            mMenuView = new PickMenuView(this, mIvMenu, pickSeed, isDoorWave(), pickSeed, isOrderPick);
        } else if (v == mBtnSkip) {
            skip();
        } else if (v == mBtnConfirm) {
            // With the goods field empty the button runs the goods step, which does nothing on
            // empty text. Once goods are scanned it confirms the quantity.
            if (StringUtil.isEmpty(mEtSku.getText().toString().trim())) {
                onSkuEnter(StringUtil.formatInput(mEtSku.getText().toString()));
            } else {
                onQtyEnter(StringUtil.formatInput(mEtQty.getText().toString()));
            }
        } else if (v == backBtn) {
            onBackPressed();
        } else if (v == zhuTxt) {
            // zhuTxt switches by-each mode, in which onSkuEnter picks one piece per goods scan.
            switchByeach();
        }
    }

    @Override
    public String getEachTag() {
        return "pick_by_each";
    }

    /**
     * Called by PickMenuView: 0 wave (order) goods, 1 recalculate lack (reload the route), 2 to pack,
     * 3 seed cell setting, 4 goods not picked by this pick, 5 previous wave.
     */
    public void pageChange(int type) {
        switch (type) {
            case 0:
                gotoPickInfo(false, REQ_PICK_INFO);
                break;
            case 1:
                // Recalculating the lack fetches again from the server: the next line online, the
                // whole route list offline.
                reloadPickData(true);
                break;
            case 2: {
                Intent intent = new Intent(this, ErpPickToPackSettingActivity.class);
                intent.putExtra("waveId", String.valueOf(mWaveId));
                // 本箱已装: what was picked here with 拣货装箱 on.
                intent.putExtra("packMap", mPackMap);
                // ioId is passed only when the line has an order id above zero.
                if (pickObject != null && StringUtil.getIntValue(pickObject, "io_id", 0) > 0) {
                    intent.putExtra("ioId", StringUtil.getString(pickObject, "io_id", ""));
                }
                startActivityForResult(intent, REQ_TO_PACK);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                break;
            }
            case 3: {
                Intent intent = new Intent(this, ErpLookPickSeededSettingActivity.class);
                startActivityForResult(intent, REQ_SEED_SETTING);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
                break;
            }
            case 4:
                gotoPickInfo(true, REQ_UNPICK_INFO);
                break;
            case 5:
                gotoLastWave();
                break;
            default:
                break;
        }
    }

    protected void gotoPickInfo(boolean isUnPick, int requestCode) {
        // Without a wave there is no goods list to open.
        if (mWaveId <= 0) {
            setErrorInfo("请先选择批次");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("waveId", String.valueOf(mWaveId));
        // ioId narrows the list to one order only for an order pick with a line on screen.
        if (isOrderPick && pickObject != null) {
            bundle.putString("ioId", StringUtil.getString(pickObject, "io_id", ""));
        }
        bundle.putString("skuId", pickObject == null ? "" : StringUtil.getString(pickObject, "sku_id", ""));
        bundle.putString("lastSkuId", mLastSkuId);
        bundle.putString("lastQty", mLastQty);
        bundle.putBoolean("isUnPick", isUnPick);
        bundle.putBoolean("isDoublePickSeed", StringUtil.equalsIgnoreCase(wavePickType, "DoublePickSeed"));
        bundle.putBoolean("isFromPickV2", isPickSeedV2());
        // the info screen shows each goods' cells from the rows handed over in the temp data: per goods, the cell of each order that wants it, with how many
        JSONArray inouts = waveObject == null ? null : inoutsOf(waveObject);
        // Rows are built only for pick-and-seed with orders: one row per goods, or per combined
        // goods for its parts, kept in the order first seen. For example, order idx 0 wanting 2 of
        // X with 2 sown and order idx 1 wanting 1 with none sown give row X qty 3 with cells 0
        // (sown) and 1 (not sown).
        if (isPickSeed() && inouts != null) {
            Map<String, PickInfoBean> rows = new LinkedHashMap<>();
            for (int i = 0; i < inouts.size(); i++) {
                JSONArray items = inouts.getJSONObject(i).getJSONArray("items");
                for (int j = 0; items != null && j < items.size(); j++) {
                    // a part of a combined goods goes to its combined goods' row: one cell per order, in sets, sown once all its parts are
                    String combineSkuId = StringUtil.getString(items.getJSONObject(j), "combine_sku_id", "");
                    String skuId = StringUtil.isEmpty(combineSkuId) ? StringUtil.getString(items.getJSONObject(j), "sku_id", "") : combineSkuId;
                    boolean isSeed = DecimalUtil.greaterOrEqualThan(StringUtil.getBigDecimal(items.getJSONObject(j), "seed_qty"), StringUtil.getBigDecimal(items.getJSONObject(j), "qty"));
                    PickInfoBean row = rows.get(skuId);
                    PickInfoBean.ItemInfo last = row == null ? null : row.itemInfos.get(row.itemInfos.size() - 1);
                    // A further part of the same combined goods in the same order joins that
                    // order's last cell, which counts as sown only if every part is. Each order
                    // thus adds one cell per combined goods.
                    if (StringUtil.isNotEmpty(combineSkuId) && last != null && last.IoId == StringUtil.getIntValue(inouts.getJSONObject(i), "io_id", 0)) {
                        last.isSeed = last.isSeed && isSeed;
                        continue;
                    }
                    PickInfoBean.ItemInfo cell = new PickInfoBean.ItemInfo();
                    cell.counter_id = StringUtil.getIntValue(inouts.getJSONObject(i), "idx", i);
                    cell.IoId = StringUtil.getIntValue(inouts.getJSONObject(i), "io_id", 0);
                    // A combined goods' cell takes its quantity from the combine_sku_qty of the
                    // order's first part, because later parts are folded in above.
                    cell.qty = StringUtil.getBigDecimal(items.getJSONObject(j), StringUtil.isEmpty(combineSkuId) ? "qty" : "combine_sku_qty");
                    cell.isSeed = isSeed;
                    if (row == null) {
                        row = new PickInfoBean();
                        row.sku_id = skuId;
                        row.itemInfos = new ArrayList<>();
                        rows.put(row.sku_id, row);
                    }
                    row.qty = DecimalUtil.add(row.qty, cell.qty);
                    row.itemInfos.add(cell);
                }
            }
            // The rows are left in the temp data for ErpPickInfoActivity to read.
            JustSP.get().saveTempData(JSON.toJSONString(rows.values()));
        }
        Intent intent = new Intent(this, ErpPickInfoActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }

    /** Opens the wave picked before this one (wave_id_history, newest first). */
    protected void gotoLastWave() {
        String history = JustSP.get().getString("wave_id_history");
        // Entries are read in stored order and the first with a wave id other than this wave is
        // taken. A missing or empty history gives none.
        WaveHistoryModel model = StringUtil.isEmpty(history) ? null : JSON.parseObject(history, WaveHistoryModel.class);
        String lastWave = "";
        if (model != null && model.list != null) {
            for (WaveHistoryModel.WaveHis his : model.list) {
                if (his != null && StringUtil.isNotEmpty(his.waveId) && !his.waveId.equals(String.valueOf(mWaveId))) {
                    lastWave = his.waveId;
                    break;
                }
            }
        }
        if (StringUtil.isEmpty(lastWave)) {
            setErrorInfo("没有上一波次");
            return;
        }
        // The next screen gets this screen's reverse and paper flags. This one then finishes, so
        // the back key does not return to it.
        RouterUtil.startActivity(this, "/wms/pickOffline?waveId=" + lastWave + "&isDesc=" + isDesc + "&skip=" + isPaperPick());
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK from the goods list with data changes the line. Seed results are passed on
        // whatever their code.
        if (requestCode == REQ_PICK_INFO && resultCode == RESULT_OK && data != null) {
            // The goods list lets the picker pick another goods line first.
            changePickSku(data.getStringExtra("skuId"), data.getStringExtra("bin"), data);
        } else if (requestCode == REQ_PICK_SEED) {
            onPickSeedResult(resultCode, data);
        } else if (requestCode == REQ_TO_PACK || requestCode == REQ_SEED_SETTING) {
            setFocus(mEtSku);
        }
    }

    protected void changePickSku(String skuId, String bin, Intent data) {
        if (StringUtil.isEmpty(skuId)) {
            return;
        }
        if (isOfflineWave) {
            JSONObject route = mReqCenter.getPickDataBySku(skuId);
            // The route found must really be these goods; otherwise an error says the route list
            // lacks them.
            if (route != null && skuId.equalsIgnoreCase(StringUtil.getString(route, "sku_id", ""))) {
                // The request centre always submits its head, so the chosen line moves to the front.
                JSONArray routes = mReqCenter.getPickRoutes();
                routes.remove(route);
                routes.add(0, route);
                showPick(route);
                return;
            }
            setErrorInfo("拣货路线中没有商品【" + skuId + "】");
        } else if (pickObject != null) {
            // Online the chosen goods' line is not on the device: it is what the goods list gives, with the
            // wave's keys of the line on screen; without a line id, the server finds it by goods and bin.
            JSONObject obj = new JSONObject();
            // For example, choosing goods B while goods A is shown at bin X keeps A's type,
            // partner, order and progress keys, takes B's qty, name and stock from the goods list,
            // and uses B's bin when given, else X. No wpp_id is copied.
            for (String key : new String[]{"type", "PartnerBId", "PartnerBName", "is_pick_seed", "io_id", "left_qty", "total_qty", "bin"}) {
                obj.put(key, pickObject.get(key));
            }
            obj.put("sku_id", skuId);
            if (StringUtil.isNotEmpty(bin)) {
                obj.put("bin", bin);
            }
            // qty comes as a Serializable extra, so it keeps whatever type the goods list sent.
            obj.put("qty", data.getSerializableExtra("qty"));
            obj.put("bin_qty", data.getStringExtra("binQty"));
            obj.put("i_id", data.getStringExtra("iid"));
            obj.put("name", data.getStringExtra("name"));
            obj.put("properties_value", data.getStringExtra("properties"));
            showPick(obj);
        }
    }

    /**
     * Seed screen results: 700 the pick was submitted there (tempPickObject holds the next line; V2
     * submits it here), 300 / 330 nothing submitted (300 may carry the server's reply as rvData), 800
     * the goods were already picked, 400 the lack was adjusted.
     */
    protected void onPickSeedResult(int resultCode, Intent data) {
        if (resultCode == 700) {
            // V2's seed screen only chose the cells, so the pick is sent from here and
            // tempPickObject is not read.
            if (isPickSeedV2()) {
                submitSeededPick(data);
                return;
            }
            // tempPickObject is taken and cleared so a reply the seed screen left is used only
            // once.
            JSONObject next = tempPickObject;
            tempPickObject = null;
            afterPickReply(next);
        } else if (resultCode == 300 && data != null && StringUtil.isNotEmpty(data.getStringExtra("rvData"))) {
            afterPickReply(JSONObject.parseObject(data.getStringExtra("rvData")));
        } else if (resultCode == 800 || resultCode == 400) {
            // After result 800 or 400 the line is loaded again from the server.
            reloadPickData(true);
        } else {
            // Any other result (330, or 300 without rvData) keeps the line on screen and refocuses
            // the goods field.
            setFocusAndSetText(mEtSku, "");
        }
    }

    /** V2: the seed screen only chose the cells; the pick is sent from here. */
    protected void submitSeededPick(Intent data) {
        if (pickObject == null) {
            return;
        }
        // The quantity is the one openPickSeed recorded. isCalcNext defaults to true when the seed
        // screen sends nothing.
        BigDecimal qty = mPickingQty;
        boolean isCalcNext = data == null || data.getBooleanExtra("isCalcNext", true);
        JSONObject param = buildPickParam(qty, isCalcNext);
        OfflinePickReqBean.PickWaveBean waveBean = buildWaveBean(isCalcNext);
        OfflinePickReqBean.PickSku pickSku = buildPickSku(qty);
        // The cells the goods went into, as the seed screen sends them.
        if (mSeedBins != null) {
            JSONArray seeds = getPickSeedSku(mSeedBins);
            param.put("pickSeedInouts", seeds.toJSONString());
            pickSku.PickSeedInouts = new ArrayList<>();
            for (int i = 0; i < seeds.size(); i++) {
                JSONObject cell = seeds.getJSONObject(i);
                OfflinePickReqBean.PickSku.PickSeedInoutBean bean = new OfflinePickReqBean.PickSku.PickSeedInoutBean();
                bean.wave_id = mWaveId;
                bean.io_id = StringUtil.getLongValue(cell, "io_id", 0);
                bean.ioi_id = StringUtil.getLongValue(cell, "ioi_id", 0);
                bean.o_id = StringUtil.getLongValue(cell, "o_id", 0);
                bean.co_id = StringUtil.getIntValue(cell, "co_id", 0);
                bean.sku_id = StringUtil.getString(cell, "sku_id", "");
                bean.bin = StringUtil.getString(cell, "bin", "");
                bean.idx = StringUtil.getString(cell, "idx", "");
                bean.seed_qty = StringUtil.getString(cell, "seed_qty", "");
                bean.picked_qty = StringUtil.getString(cell, "picked_qty", "");
                pickSku.PickSeedInouts.add(bean);
            }
        }
        OfflinePickReqBean pickDataBean = buildPickDataBean(qty, waveBean, pickSku);
        submitPick(param, pickDataBean, waveBean, qty, pickSku);
        // As in pick, reaching the end of the offline list here starts the wait for the wave's
        // submit.
        if (isOfflineWave && mReqCenter.getNextPickData() == null) {
            onOfflineRoutesDone();
        }
    }

    // ------------------------------------------------------------------ replies (IErpPickView)

    /**
     * After a pick: offline, the request centre already took the line off its list (rvData is the new
     * head, or the same line when part of it is still due); online, rvData is the server's next line.
     */
    protected void afterPickReply(JSONObject rvData) {
        playEnd();
        // The reply confirms the pick, so any held pack quantity is counted now.
        countPackPending();
        if (isOfflineWave) {
            // The request centre's list is what is left to pick; its head is the next line.
            JSONObject head = mReqCenter.getNextPickData();
            // No head left means the route list is used up, and the wave's submit is awaited.
            if (head == null) {
                onOfflineRoutesDone();
                return;
            }
            // For a partial pick offline, a head with qty 5 and 2 picked becomes 3, and its
            // left_qty of 10 becomes 8.
            if (StringUtil.isNotEmpty(mPickingWppId) && mPickingWppId.equals(StringUtil.getString(head, "wpp_id", ""))) {
                // Part of the line is still due: what was just picked comes off it.
                head.put("qty", DecimalUtil.subtract(StringUtil.getBigDecimal(head, "qty"), mPickingQty));
                head.put("left_qty", DecimalUtil.subtract(StringUtil.getBigDecimal(head, "left_qty"), mPickingQty));
            }
            mPickingWppId = "";
            mPickingQty = BigDecimal.ZERO;
            showPick(head);
            return;
        }
        // Online, a reply without a body makes the screen fetch the line again.
        if (rvData == null) {
            reloadPickData(true);
            return;
        }
        mPickingWppId = "";
        mPickingQty = BigDecimal.ZERO;
        if (StringUtil.getBooleanValue(rvData, "is_finished", false) || StringUtil.isEmpty(StringUtil.getString(rvData, "sku_id", ""))) {
            onOnlineWaveFinished(rvData);
        } else {
            showPick(rvData);
        }
    }

    protected void showPickError(String msg) {
        // The held pack quantity is dropped so a failed pick never counts as packed. The quantity
        // is cleared and the goods field refocused for a new scan.
        mPackPending = null;
        playAir();
        DialogJst.showError(mBaseActivity, StringUtil.isEmpty(msg) ? "拣货失败" : msg, 3);
        mEtQty.setText("");
        setFocusAndSetText(mEtSku, "");
    }

    @Override
    public void onLoadFirstPick(boolean isSuccess, String msg, String rvData) {
        if (!isSuccess) {
            // A failed first load shows the error and leaves the screen as it was.
            DialogJst.showError(mBaseActivity, msg, 3);
            return;
        }
        // A JSON array is a route list and a JSON object is one reply. Offline, an empty list
        // closes the wave through forcedFinish; online, only the first route is used.
        String data = rvData == null ? "" : rvData.trim();
        if (data.startsWith("[")) {
            JSONArray routes = JSONArray.parseArray(data);
            if (isOfflineWave) {
                mReqCenter.setPickRoutes(routes);
                if (routes.isEmpty()) {
                    forcedFinish();
                } else {
                    showPick(mReqCenter.getNextPickData());
                }
            } else if (!routes.isEmpty()) {
                handleWaveData(routes.getJSONObject(0));
            } else {
                onOnlineWaveFinished(null);
            }
        } else if (data.startsWith("{")) {
            handleWaveData(JSONObject.parseObject(data));
        } else {
            DialogJst.showError(mBaseActivity, "服务器返回数据错误，请退出重试", 3);
        }
    }

    @Override
    public void onLoadPickInvert(boolean isSuccess, String msg, JSONObject rvData) {
        if (!isSuccess) {
            DialogJst.showError(mBaseActivity, msg, 3);
            // For an order pick still without a wave, the order field is cleared for a new number.
            if (mWaveId <= 0 && isOrderPick) {
                setFocusAndSetText(mEtOrderNo, "");
            }
            return;
        }
        if (mWaveId <= 0 && isOrderPick) {
            // The order-number row is hidden once an order pick's reply arrives.
            mLayoutOrderScan.setVisibility(View.GONE);
        }
        handleWaveData(rvData);
    }

    @Override
    public void reloadPickData(boolean isFinish) {
        // Offline, isFinish fetches the route list again; without it the current head is only
        // shown again. Online, only isFinish has any effect.
        if (isOfflineWave) {
            if (isFinish) {
                // After an error the route list may be out of step with the server: fetch it again.
                loadFromServer();
                return;
            }
            JSONObject head = mReqCenter.getNextPickData();
            if (head != null) {
                showPick(head);
            }
        } else if (isFinish) {
            loadFromServer();
        }
    }

    @Override
    public void onSkip(boolean isSuccess, int code, String msg, BaseResponse<PickPickResp> rvData) {
        // In the webapi callbacks only code -1 counts as success; any other code shows the error
        // whatever isSuccess says.
        if (code != -1) {
            showPickError(msg);
            return;
        }
        afterWebapiReply(rvData == null ? null : rvData.data);
    }

    @Override
    public void onPickPick(boolean isSuccess, int code, String msg, BaseResponse<PickPickResp> rvData, boolean isCalcNext,
                           BigDecimal qty, JSONArray list, String method, boolean isReLoad, boolean isPickRoutesEmpty) {
        if (code != -1) {
            showPickError(msg);
            return;
        }
        playEnd();
        afterWebapiReply(rvData == null ? null : rvData.data);
    }

    /** Online webapi reply: its nextPickInfo is the next line; none means the wave is done. */
    protected void afterWebapiReply(PickPickResp resp) {
        // countPackPending runs first because any reply here confirms the pick. No reply, no next
        // line, a finished flag or a line without goods all end the wave.
        countPackPending();
        mPickingWppId = "";
        mPickingQty = BigDecimal.ZERO;
        if (resp == null || resp.nextPickInfo == null || resp.nextPickInfo.is_finished
                || StringUtil.isEmpty(resp.nextPickInfo.sku_id)) {
            onOnlineWaveFinished(null);
            return;
        }
        // The bean is turned into a JSONObject so showPick reads it like every other reply.
        showPick((JSONObject) JSON.toJSON(resp.nextPickInfo));
    }

    @Override
    public void onAdjust(boolean isSuccess, int code, String msg, BaseResponse<LoadFirstPickResp.PickInfoBean> rvData, boolean isCalcNext,
                         BigDecimal qty, JSONArray list, String method, boolean isReLoad, boolean isPickRoutesEmpty) {
        if (code != -1) {
            showPickError(msg);
            return;
        }
        // A success without data changes nothing on screen.
        if (rvData != null && rvData.data != null) {
            afterPickReply((JSONObject) JSON.toJSON(rvData.data));
        }
    }

    @Override
    public void onPickFinish(boolean isSuccess, String msg, String rvData) {
        if (isSuccess) {
            // The reply text, when present, becomes the end message; otherwise 拣货完成 is shown.
            setPickFinish(StringUtil.isEmpty(rvData) ? "拣货完成" : rvData);
        } else {
            DialogJst.showError(mBaseActivity, msg, 3);
        }
    }

    @Override
    public void onPickSeedCheckToNext(boolean isSuccess, String msg, JSONObject rvData, boolean isCalcNext, JSONArray tempJSONArray,
                                      boolean isReLoad, boolean isPickRoutesEmpty) {
        if (!isSuccess) {
            showPickError(msg);
            return;
        }
        afterPickReply(rvData);
    }

    @Override
    public void onPickSeedToNextV2(boolean isSuccess, int code, String msg, PickSeedCheckToNextRes rvData, boolean isCalcNext,
                                   BigDecimal qty, JSONArray list, JSONObject json) {
        if (!isSuccess) {
            showPickError(msg);
            return;
        }
        // The raw JSON is used in preference to the parsed bean when the presenter supplies it.
        JSONObject next = json != null ? json : (rvData == null ? null : (JSONObject) JSON.toJSON(rvData));
        afterPickReply(next);
    }

    @Override
    public void onGoToOfflineList() {
        // Leaves for the offline pick list and closes this screen.
        RouterUtil.startActivity(this, "/wms/pickOfflineList");
        finish();
    }

    @Override
    public void onSkipPickRoute(boolean isSuccess, String msg, JSONArray rvDataList) {
        if (!isSuccess) {
            DialogJst.showError(mBaseActivity, msg, 3);
            return;
        }
        // Only offline waves use the returned list: it replaces the request centre's routes and
        // the new head is shown.
        if (isOfflineWave && rvDataList != null) {
            mReqCenter.setPickRoutes(rvDataList);
            reloadPickData(false);
        }
    }

    @Override
    public void onSkipBin(boolean isSuccess, String msg, JSONObject rvData) {
        if (!isSuccess) {
            showPickError(msg);
            return;
        }
        afterPickReply(rvData);
    }

    @Override
    public void onPickFinishSum(boolean isSuccess, String msg, PickFinishSumResp resp) {
        // The request centre is told the submit is over, and its loading is hidden before the
        // result is checked, so a failure does not leave the loading up.
        mReqCenter.setOfflineApiFinish(true);
        mReqCenter.hideRequestLoading();
        if (!isSuccess || resp == null) {
            DialogJst.showError(mBaseActivity, StringUtil.isEmpty(msg) ? "拣货汇总失败" : msg, 3);
            return;
        }
        // For example, an unfinished wave lacking 2 of A reads "拣货结束，批次未拣完" followed by "缺货：A × 2"
        // on a new line.
        StringBuilder sb = new StringBuilder(resp.isFinished ? "拣货完成" : "拣货结束，批次未拣完");
        if (resp.stockDatas != null && StringUtil.isNotEmpty(resp.stockDatas.sku_id)) {
            sb.append("\n缺货：").append(resp.stockDatas.sku_id).append(" × ").append(resp.stockDatas.qty);
        }
        if (resp.moreDatas != null && StringUtil.isNotEmpty(resp.moreDatas.sku_id)) {
            sb.append("\n多拣：").append(resp.moreDatas.sku_id).append(" × ").append(resp.moreDatas.qty);
        }
        setPickFinish(sb.toString());
    }

    @Override
    public void onPickLastCheck(boolean isSuccess, String msg, OfflineFinishInfoResp resp) {
        mReqCenter.setOfflineApiFinish(true);
        mReqCenter.hideRequestLoading();
        if (!isSuccess || resp == null || resp.Data == null) {
            DialogJst.showError(mBaseActivity, StringUtil.isEmpty(msg) ? "拣货汇总失败" : msg, 3);
            return;
        }
        OfflineFinishInfoResp.DataBean data = resp.Data;
        // Either spelling of the flag and of the lack and extra lists is accepted, and the
        // camel-case list is used when it is present.
        boolean finished = data.is_finished || data.isFinished;
        StringBuilder sb = new StringBuilder(finished ? "拣货完成" : "拣货结束，批次未拣完");
        List<OfflineFinishInfoResp.DataBean.LackDataBean> lacks = data.stockDatas != null ? data.stockDatas : data.stock_data;
        if (lacks != null && !lacks.isEmpty()) {
            sb.append("\n缺货商品：");
            for (OfflineFinishInfoResp.DataBean.LackDataBean lack : lacks) {
                sb.append("\n").append(lack.sku_id).append(" × ").append(lack.qty);
            }
        }
        List<OfflineFinishInfoResp.DataBean.MoreDataBean> mores = data.moreDatas != null ? data.moreDatas : data.more_data;
        if (mores != null && !mores.isEmpty()) {
            sb.append("\n多拣商品：");
            for (OfflineFinishInfoResp.DataBean.MoreDataBean more : mores) {
                sb.append("\n").append(more.sku_id).append(" × ").append(more.qty);
            }
        }
        setPickFinish(sb.toString());
    }

    @Override
    public void onPickSingle(boolean isSuccess, String msg, JSONObject rvData, boolean isCalcNext, JSONArray list) {
        if (!isSuccess) {
            showPickError(msg);
            return;
        }
        afterPickReply(rvData);
    }

    @Override
    public void onPickAndReturnNext(boolean isSuccess, int code, String msg, JSONObject rvData, boolean isCalcNext, BigDecimal qty, JSONArray list) {
        if (!isSuccess) {
            showPickError(msg);
            return;
        }
        afterPickReply(rvData);
    }

    // ------------------------------------------------------------------ IView

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showError(Object message, int level) {
        DialogJst.showError(this, message, level);
    }

    // ------------------------------------------------------------------ leaving

    @Override
    public void onBackPressed() {
        // Offline picks still in the queue are kept on the device (离线拣货列表) if the page is left.
        if (isOfflineWave && mTaskQueue != null && !mTaskQueue.isEmpty()) {
            // Only offline waves warn here, giving the count of picks still queued.
            DialogJst.sendConfrimMessage(this, "还有" + mTaskQueue.getSize() + "条拣货数据正在提交，确定退出？未提交的数据可在离线拣货列表中重新提交",
                    new DialogJst.OnActionListener() {
                        @Override
                        public void onConfirm() {
                            finishPage();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
            return;
        }
        finishPage();
    }

    @Override
    protected void onDestroy() {
        // The centre is destroyed only while getInstance still returns it, so a centre made since
        // by another pick screen is left running.
        if (mReqCenter != null && PickRequestCenter.getInstance() == mReqCenter) {
            mReqCenter.destroy();
        }
        // tempPickObject is cleared so a later screen never reads a seed reply left for this one.
        tempPickObject = null;
        super.onDestroy();
    }
}
