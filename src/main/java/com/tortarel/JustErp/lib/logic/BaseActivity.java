/*
 * Base screen for the warehouse app: each activity that extends it gets shared warehouse settings,
 * sound and speech feedback, soft keyboard handling, function-key shortcuts, session checks and
 * receipt printing over Bluetooth. onCreate injects routes, locks portrait, copies the warehouse
 * configuration into the underscore fields that subclasses read, and works out isFC. onResume
 * refreshes the status bar colour, the speech engine, the float search view, analytics, the
 * single-login check, the cookie refresh and the proxy watermark. Printing follows print, then
 * connectBT when no port is open, then printText, which sends each line on a background thread and
 * closes the port afterwards.
 */
package com.tortarel.JustErp.lib.logic;

import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.exception.InitException;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bluejamesbond.text.DocumentView;
import com.bluejamesbond.text.style.TextAlignment;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.tortarel.JustErp.common.util.AsyncUtil;
import com.tortarel.JustErp.common.util.DebugLog;
import com.tortarel.JustErp.common.util.StatUtils;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.manager.FloatSearchController;
import com.tortarel.JustErp.lib.logic.model.NavInfo;
import com.tortarel.JustErp.lib.logic.model.PickType;
import com.tortarel.JustErp.lib.logic.model.base.WMSSettingModel;
import com.tortarel.JustErp.lib.logic.model.erp.MenuModel;
import com.tortarel.JustErp.lib.logic.model.request.AppSingleReq;
import com.tortarel.JustErp.lib.logic.model.response.AppSingleResult;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.BaseReqBean;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.storage.sqlitedb.HashHelp;
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;
import com.tortarel.JustErp.lib.logic.util.AccountUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.SoundUtil;
import com.tortarel.JustErp.lib.logic.util.StatusBarUtil;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.logic.util.skuloader.SkuImageLoader;
import com.tortarel.JustErp.lib.logic.view.WatermarkView;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.utils.AppUtil;
import com.tortarel.JustErp.lib.utils.InputMethodManagerUtil;
import com.tortarel.JustErp.lib.utils.SystemUtil;
import com.tortarel.JustErp.lib.utils.speechiat.SpeakerUtil;
import com.tortarel.common_http.listener.DataListener;
import com.tortarel.common_http.model.base.BaseResponse;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.posprinter.posprinterface.IMyBinder;
import net.posprinter.posprinterface.ProcessData;
import net.posprinter.posprinterface.TaskCallback;
import net.posprinter.service.PosprinterService;
import net.posprinter.utils.DataForSendToPrinterPos76;
import net.posprinter.utils.StringUtils;
import net.jaltador.small.Small;

/**
 * Subclasses call super.onCreate before setContentView, because requestWindowFeature in onCreate
 * has to run before any content is set. They can also override obtinIntentData, pageCode, pageName
 * and pageExt.
 */
public class BaseActivity extends AppCompatActivity implements TextToSpeech.OnInitListener {

    /**
     * Bound to the main looper, so runnables posted here run on the UI thread even when they are
     * posted from a worker thread.
     */
    protected Handler UI_HANDLER = new Handler(Looper.getMainLooper());

    // 打印服务绑定接口
    public IMyBinder myBinder;

    /**
     * Static and shared by every activity in the process. onKeyUp and handleFloatSearchView read
     * it by menu code, such as "jianhuo" or "chaxun", to decide whether a shortcut or the float
     * search view is offered.
     */
    public static HashMap<String, NavInfo> mWMSMenus = new HashMap<>();
    /**
     * Static menu array shared by all activities. getNewMenuList and isExistMenuCode read it and
     * treat null as an empty menu.
     */
    public static JSONArray newMenuArr;
    public JSONArray newAppMenuArr;

    // 设备SKUSN激活
    public Boolean _SkuSnActivated = false;
    // 设备SKUSN个数
    public Integer _NumSkuSNLength = 6;

    // 设备订单包包长度
    public Integer _MaxPackIdLength = 32;

    // 是否启用混包
    public boolean _PackActivated = false;

    // 物流单号和包裹号绑定
    public boolean _OrderCode = false;

    // 层数
    public Integer _LayerCount = 1;

    // 混包高度
    public int _MixHeight = 72;

    // 是否验证播种数量
    public boolean _SeedQty = false;

    //是否核对商品数量
    public boolean _CheckQty = false;

    //是否单个波次绑定单号
    public boolean _SingleWaveBindOrder = false;

    //物流公司
    public HashMap<String, String> _LogisticsCompanys = null;

    //面单验证
    public String _CheckLidType = "";

    // 是否扫描面单
    public boolean _ScanLid = false;

    // 是否进行只验证快递单
    public boolean _CheckOnlyLid = false;

    // 是否有pos打印机
    public boolean _IsPos = false;

    // 普通打印
    public boolean _PrintOrder = false;

    // 物流单号空则使用原串号替换
    public boolean _PrintOrderReplaceExpress = false;

    //公司号
    public long _CompanyId = 0;

    //允许拣货少拣
    public boolean _PickLoss = false;

    /**
     * Copied from the warehouse settings in initWmsInfo, like the other underscore fields. The
     * values here are used only until that copy runs.
     */
    public boolean _PickSeed = false;
    //拣货显示种类
    public String _PickSeedShowType = "table";
    public String _LookSkuSeedShowType = "new";

    //是否允许多商品
    public boolean _AllowMixed = false;

    //关闭后商品扫描禁用装箱
    public boolean _WmsClosePackToBin = false;

    /**
     * Starts as None and is replaced in initWmsInfo from the numeric setting.
     */
    public PickType _PickType = PickType.None;

    // 是否为特殊机型
    public boolean isJST95W = false;

    //多sku合箱
    public boolean _BinMultipleSku = false;

    //P2D扫码 开启
    public boolean _P2DEnable = false;

    //P2D倍速
    public boolean _P2DSpeedFunction = false;

    public boolean SkuContrainAsterisk = false;

    /**
     * Set true when ConnectBtPort succeeds and false when the connection fails or when the port is
     * disconnected after a print run. print reads it to choose between printing straight away and
     * connecting first.
     */
    boolean ISCONNECT;



    public boolean _PDAConcealPurchaseInSetting;    //PDA收货录入时隐藏“采购入库单自动填数”复选框
    public boolean _PDAConcealPickWaveSetting;      //PDA拣货作业时隐藏“波次自动填数”复选框

    //种子送货
    public boolean _WmsSeedSendJson;
    public String _WmsSeedSendIpAndPort;

    /**
     * Computed once in onCreate by comparing the company names in AppConfig with the stored
     * "uconame".
     */
    protected boolean isFC;

    /**
     * Snapshot taken in initWmsInfo. The underscore fields are copied from it, so changes made to
     * the configuration later reach this activity only if initWmsInfo runs again.
     */
    public WMSSettingModel _WMSSetting;
    public JustSP mSp;

    public Context mBaseContext;

    /**
     * Created empty in each onCreate. Weak references let the garbage collector reclaim cached
     * drawables under memory pressure.
     */
    public HashMap<String, WeakReference<Drawable>> imageCache;
    public RequestOptions defaultOptions;
    public RequestOptions maxOptions;

    /**
     * Created lazily in onResume, and only for a proxy login. Once created it stays in the content
     * frame, so it is added at most once per activity.
     */
    WatermarkView watermarkView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // ARouter can throw InitException when the router has not been initialised in this
            // process. The catch initialises it with the application and injects again, so the
            // activity does not crash.
            ARouter.getInstance().inject(this);
        } catch (InitException e) {
            e.printStackTrace();
            //针对此类报错，进行重新init，避免崩溃
            ARouter.init(getApplication());
            ARouter.getInstance().inject(this);
        }

        // 隐藏Android原生ActionBar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Every screen that extends this class is locked to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // obtinIntentData runs only when the intent lacks this extra. The hook sits before the
        // rest of setup, so an override cannot rely on mSp, mBaseContext or the WMS fields yet.
        if (!getIntent().hasExtra("NTeRQWvye18AkPd6G")) {
            obtinIntentData();
        }

        mBaseContext = this;

        initSoundUtil();
        mSp = JustSP.get();
        imageCache = new HashMap<>();
        // Two Glide option sets share the same placeholder and error drawable: a 64 by 64
        // thumbnail for list rows, and the 480 by 480 maxOptions below for enlarged images.
        defaultOptions = new RequestOptions().placeholder(R.drawable.sku_no_img).override(64, 64).error(R.drawable.sku_no_img).priority(Priority.HIGH);
        maxOptions = new RequestOptions().placeholder(R.drawable.sku_no_img).override(480, 480).error(R.drawable.sku_no_img).priority(Priority.HIGH);
        // Runs after mSp is assigned, because initWmsInfo can write the two auto-fill preferences
        // through mSp.
        initWmsInfo();
        isJST95W = SystemUtil.isSupportSpecialModel();
        String co_name = AppConfig.getMapVal("co_name");
        String c_co_name = AppConfig.getMapVal("c_co_name");
        // isFC is false only when the stored "uconame" equals c_co_name and co_name equals
        // c_co_name as well. For example, co_name "A", c_co_name "A" and stored "A" give false. A
        // stored "B" gives true whatever the other two names are.
        if (c_co_name.equals(mSp.getString("uconame", ""))) {
            isFC = !co_name.equals(c_co_name);
        } else {
            isFC = true;
        }
    }

    /**
     * 获取wms 新菜单map列表
     * KEY = code
     */
    protected Map<String, MenuModel> getNewMenuList() {
        // Builds a fresh map on each call from the static newMenuArr, keyed by menu code. Missing
        // code, name or url become empty strings, so two entries without a code collide under the
        // key "". A later duplicate code replaces the earlier entry. Any exception while parsing
        // is printed and the entries built so far are returned.
        Map<String, MenuModel> map = new HashMap<>();
        try {
            if (newMenuArr == null) {
                return map;
            }
            for (int i = 0; i < newMenuArr.size(); i++) {
                JSONObject menuObj = newMenuArr.getJSONObject(i);
                String code = menuObj.getString("code");
                String name = menuObj.getString("name");
                String url = menuObj.getString("url");
                // fastjson's getBooleanValue gives false for a missing key, so a menu without
                // "isProxy" counts as not proxied.
                boolean isProxy = menuObj.getBooleanValue("isProxy");
                if (StringUtil.isEmpty(code)) {
                    code = "";
                }
                if (StringUtil.isEmpty(name)) {
                    name = "";
                }
                if (StringUtil.isEmpty(url)) {
                    url = "";
                }
                MenuModel model = new MenuModel();
                model.setUrl(url);
                model.setName(name);
                model.setCode(code);
                model.setProxy(isProxy);
                map.put(code, model);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Stops at the first entry whose "code" matches. TextUtils.equals treats two nulls as equal,
     * so a null menuCode matches an entry that has no code.
     */
    protected boolean isExistMenuCode(String menuCode) {
        if (BaseActivity.newMenuArr == null) {
            return false;
        }
        boolean result = false;
        for (int i = 0; i < BaseActivity.newMenuArr.size(); i++) {
            JSONObject menuObj = BaseActivity.newMenuArr.getJSONObject(i);
            if (TextUtils.equals(menuObj.getString("code"), menuCode)) {
                result = true;
                break;
            }
        }
        return result;
    }

    protected void bindPrintSearvice() {
        // 绑定service,并获取绑定接口IMyBinder对象
        Intent intent = new Intent(this, PosprinterService.class);
        bindService(intent, mSerconnection, BIND_AUTO_CREATE);
        // The flag is set as soon as the bind is requested, before onServiceConnected assigns
        // myBinder. connectBT therefore checks myBinder for null as well. onDestroy unbinds only
        // when this flag is true.
        hasBindService = true;
    }

    /**
     * 生成 SoundUtil() 对象
     */
    private void initSoundUtil() {
        // SoundUtil is a shared instance, so sound state is common to all activities. The play
        // methods below all delegate to it.
        mSoundUtil = SoundUtil.getInstance();
    }

    /**
     * Both views are looked up by id and skipped when the layout lacks them. A layout without a
     * back button can therefore still get a title.
     */
    public void initTitleLayout(String title) {
        View topBackView = findViewById(R.id.top_back_btn);
        if (topBackView != null) {
            topBackView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finish();
                    // Plays the left-to-right slide animation after finish, the reverse of the
                    // animation used when screens open from the right.
                    overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);// 左右动画
                }
            });
        }
        TextView topTitleTv = (TextView) findViewById(R.id.top_title);
        if (topTitleTv != null) {
            topTitleTv.setText(title);
        }
    }

    protected void setStatusBar() {
        // Red marks a proxy login and blue a normal one. The same proxy flag decides whether
        // onResume adds the watermark.
        int color = ContextCompat.getColor(this, JustSP.get().isProxyLogin() ? R.color.red : R.color.blue_text);
        StatusBarUtil.setColor(this, color, 0);
    }

    /**
     * 获取wms 系统设置
     */
    public void initWmsInfo() {
        // The whole copy sits inside one try block. If it throws partway, the fields already
        // assigned keep their new values and the rest keep their defaults or earlier values.
        _WMSSetting = WmsConfig.getInstance().getConfig();
        try {
            // 收货隐藏
            _PDAConcealPurchaseInSetting = _WMSSetting.PDAConcealPurchaseInSetting;

            // 波次拣货隐藏
            _PDAConcealPickWaveSetting = _WMSSetting.PDAConcealPickWaveSetting;

            // 关闭后商品扫描禁用装箱
            _WmsClosePackToBin = _WMSSetting.WmsClosePackToBin;

            // 是否启用sn码
            _SkuSnActivated = _WMSSetting.SkuSnActivated;

            // 设备SKUSN个数
            if (_WMSSetting.NumSkuSNLength != null) _NumSkuSNLength = _WMSSetting.NumSkuSNLength;

            // 设备订单包包长度
            _MaxPackIdLength = _WMSSetting.MaxPackIdLength;

            // 是否启用混包
            _PackActivated = _WMSSetting.PackActivated;

            // 层数
            _LayerCount = _WMSSetting.LayerCount;

            _WmsSeedSendIpAndPort = _WMSSetting.WmsSeedSendIpAndPort;
            _WmsSeedSendJson = _WMSSetting.WmsSeedSendJson;

            // A layer count of 0 falls back to 1, and a mix height of 0 falls back to 72 just
            // below, so callers can use both as real sizes.
            if (_LayerCount == 0) {
                _LayerCount = 1;
            }
            _MixHeight = _WMSSetting.MixHeight;
            if (_MixHeight == 0) {
                _MixHeight = 72;
            }

            _SeedQty = _WMSSetting.SeedQty;
            _OrderCode = _WMSSetting.OrderCode;
            _SingleWaveBindOrder = _WMSSetting.SingleWaveBindOrder;
            _LogisticsCompanys = _WMSSetting.LogisticsCompanys;
            _CheckLidType = _WMSSetting.CheckLidType;
            _ScanLid = _WMSSetting.ScanLid;
            _PrintOrder = _WMSSetting.PrintOrder;
            _PrintOrderReplaceExpress = _WMSSetting.PrintOrderReplaceExpress;
            _ScanLid = _WMSSetting.ScanLid;
            _CompanyId = _WMSSetting.CompanyId;
            _PickLoss = _WMSSetting.PickLoss;
            _PickSeed = _WMSSetting.PickSeed;
            _PickSeedShowType = _WMSSetting.PickSeedShowType;
            _CheckQty = _WMSSetting.CheckQty;
            _AllowMixed = _WMSSetting.AllowMixed;
            _CheckOnlyLid = _WMSSetting.CheckOnlyLid;
            // PickType is a number here, and a number without a PickType constant reads as None.
            _PickType = PickType.valueOf(_WMSSetting.PickType);

            _BinMultipleSku = _WMSSetting.BinMultipleSku;

            _P2DEnable = _WMSSetting.P2DEnable;
            _P2DSpeedFunction = _WMSSetting.P2DSpeedFunction;

            SkuContrainAsterisk = _WMSSetting.SkuContrainAsterisk;

            // The setting is in seconds with a floor of 4 seconds, and AppConfig stores
            // milliseconds. A setting of 2 becomes 4 and then 4000 ms. A setting of 10 becomes
            // 10000 ms.
            int delay_time = _WMSSetting.WMS_POST_DELAY_TIME;
            delay_time = delay_time < 4 ? 4 : delay_time;

            AppConfig.wms_POST_DELAY_TIME = delay_time * 1000;

            // When a concealment setting hides one of the auto-fill checkboxes, the matching
            // preference is forced to "false", so a hidden option cannot stay switched on.
            if (_PDAConcealPurchaseInSetting) {
                mSp.putString("AUTO_INPUT_NUM", "false");
            }
            if (_PDAConcealPickWaveSetting) {
                mSp.putString("AUTO_FILLING_NUM_FLAG", "false");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, so a change of login type between screens updates the status bar
        // colour.
        setStatusBar();

        // This does nothing when an engine already exists. After onStop has shut the engine down,
        // this rebuilds it.
        initSpeech();
        handleFloatSearchView();
        // MobclickAgent page tracking is called by hand only on API 26 and lower.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
            MobclickAgent.onResume(this);
        }

        // 大数据上报
        StatUtils.instance.onPageStart(pageCode(), pageName(), pageExt(), JustSP.get().getUrlRoot());
        // 检测app单点登录是否失效
        checkAppSingleLogin();
        // 更新cookie信息
        refreshUjson();

        if (JustSP.get().isProxyLogin() && watermarkView == null) {
            watermarkView = new WatermarkView(this);
            FrameLayout rootView = findViewById(android.R.id.content);
            FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            rootView.addView(watermarkView, rootParams);
        }
    }

    /**
     * 检测app单点登录是否失效
     */
    private void checkAppSingleLogin() {
        // Runs only for a logged-in user when the configuration enables single login. Either
        // condition being false skips the check without a request.
        if (JustSP.get().isLogin() && WmsConfig.getInstance().getConfig().IsAppSingle) {
            // 5秒内，只请求一次，防止连续跳页面，重复请求
            if (Math.abs(System.currentTimeMillis() - JustSP.get().getLong("pda_single_login_timestamp_key")) <= 5000L) {
                return;
            }
            // The preference key includes the user id, so each account keeps its own single-login
            // code. With no stored code there is nothing to verify.
            String code = JustSP.get().getString("cookie_app_sin" + JustSP.get().getUserID());
            if (StringUtil.isEmpty(code)) {
                return;
            }
            JustSP.get().putLong("pda_single_login_timestamp_key", System.currentTimeMillis());
            AppSingleReq req = new AppSingleReq();
            req.code = code;
            JustRequestUtil.postWebapi(getApplicationContext(), "/usercenterapi/Passport/IsAppSingle", new BaseReqBean(req), new DataListener<AppSingleResult>() {
                @Override
                public void onFailure(int eventId, BaseResponse<AppSingleResult> response) {
                }

                @Override
                public void onSuccess(int eventId, BaseResponse<AppSingleResult> response) {
                    // Logout is offered only when the call succeeds and the server reports res
                    // false. Failures, and a true res, leave the session alone.
                    if (response.isSuccess() && !response.data.res) {
                        DialogJst.showLogoutTips(BaseActivity.this, "当前账号已在其它设备登录，此设备自动退出下线。", new DialogJst.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                AccountUtil.logout("single_login", "开启app单点登录后-触发登出");
                            }
                        });
                    }
                }
            });
        }

    }

    /*
    刷新cookie
     */
    private void refreshUjson() {
        if (!JustSP.get().isLogin()) {
            return;
        }
        // 半天更新一次
        if (Math.abs(System.currentTimeMillis() - JustSP.get().getLong("pda_refresh_ujson_timestamp_key")) <= 43200000L) {
            return;
        }
        String returnVal = JustSP.get().getString("ReturnValue");
        if (StringUtil.isEmpty(returnVal)) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            // Only the five u_ fields are copied from the stored login result into the refresh
            // request. The response is ignored either way.
            JSONObject js = JSONObject.parseObject(returnVal);
            json.put("u_cid", js.getString("u_cid"));
            json.put("u_drp", js.getString("u_drp"));
            json.put("u_json", js.getString("u_json"));
            json.put("u_r", js.getString("u_r"));
            json.put("u_shop", js.getString("u_shop"));
            JustSP.get().putLong("pda_refresh_ujson_timestamp_key", System.currentTimeMillis());
            JustRequestUtil.postWebapi(getApplicationContext(), "/usercenter/AuthApi/WebLogin/RefreshUJson", json, new DataListener<AppSingleResult>() {
                @Override
                public void onFailure(int eventId, BaseResponse<AppSingleResult> response) {
                }

                @Override
                public void onSuccess(int eventId, BaseResponse<AppSingleResult> response) {
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 页面编码
     */
    protected String pageCode() {
        // The default page code is the fully qualified class name and the default page name is the
        // simple name. Subclasses override them to report other values to StatUtils.
        return getClass().getName();
    }

    /**
     * 页面名称
     */
    protected String pageName() {
        return getClass().getSimpleName();
    }

    /**
     * 大数据上报时的页面扩展字段
     *
     * @return 页面其他自定义的数据
     */
    protected Map<String, Object> pageExt() {
        HashMap<String, Object> map = new HashMap<>();
        // The extra fields show whether a test environment was entered by hand and whether
        // requests went through the gateway. build_type is fixed to "release".
        map.put("env_mode", JustSP.get().getIsTest() ? "manual_input" : "auto_switch");
        map.put("build_type", "release");
        map.put("gateway_status", JustSP.get().getBoolean("hit_gateway") ? "gateway" : "123w");
        return map;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
            MobclickAgent.onPause(this);
        }
        // Pairs with onPageStart in onResume and uses the same pageCode and URL root.
        StatUtils.instance.onPageEnd(pageCode(), JustSP.get().getUrlRoot());
    }

    protected void handleFloatSearchView() {
        try {
            boolean isShowFloat = false;
            // The float search view needs three things: the preference is on, the menus contain
            // the "chaxun" query entry, and this screen is in the wms package or passes
            // isStallSubAct. In every other case the view is hidden.
            if (JustSP.get().getBoolean("key_float_search", false)) {
                if (BaseActivity.mWMSMenus != null && BaseActivity.mWMSMenus.containsKey("chaxun")) {
                    isShowFloat = true;
                }
            }
            if (!isShowFloat) {
                FloatSearchController.getInstance().hide();
            } else {
                if (getClass().getName().contains("com.tortarel.JustErp.app.wms") || isStallSubAct()) { // wms 和网店订单页面显示
                    // Shown with the Small context rather than this activity.
                    FloatSearchController.getInstance().showFloatSearchView(Small.getContext());
                } else {
                    FloatSearchController.getInstance().hide();
                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    public boolean isWmsAlive() {
        return FloatSearchController.isWmsAlive;
    }

    /**
     * 网店管理-订单 的页面
     */
    public boolean isStallSubAct() {
        String className = getClass().getName();
        // Matches by substring of the class name. The class must be in the stalls package, the WMS
        // side must be alive, and the name must contain one of the listed markers. Any class whose
        // name contains "MainActivity" in that package qualifies.
        return className.contains("com.tortarel.JustErp.app.stalls") && isWmsAlive() &&
                (className.contains("MainActivity") || className.contains("Nhkd") || className.contains("Pfkd")
                        || className.contains("Diaobo") || className.contains("PandianList") ||
                        className.contains("ErpStoreFrontBillDistribution") || className.contains("ErpStallCount"));
    }

    /**
     * 保存参数，isdb为true时存入数据库
     */
    public void addConfData(String key, String msg, boolean isdb) {
        // The cleaned value is always stored in AppConfig.map. It goes to the HashHelp database
        // only when isdb is true.
        msg = StringUtil.jsonClear(msg);
        AppConfig.map.put(key, msg);
        HashHelp help = new HashHelp(mBaseContext);
        if (isdb) {
            help.set(key, msg);
        }
    }

    /**
     * This overload stores the object in memory only, with no cleaning and no database write.
     */
    public void addConfData(String key, Object msg) {
        AppConfig.map.put(key, msg);
    }

    public void showToast(String str) {
        // Errors shown through showToast go to DialogJst.showError, unlike showToastNoSound, which
        // uses a plain toast.
        DialogJst.showError(this, str, 1);
    }

    /**
     * 弹出toast,不播语音
     *
     */
    public void showToastNoSound(String str) {
        ToastUtil.getInstance().showToast(str);
    }

    public void setSerUrl() {
        AsyncUtil.runOnBackground(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    public String formatPackId(String packAndOrder) {
        // The length limit comes from the MaxPackIdLength setting copied in initWmsInfo.
        return Utility.formatPackId(packAndOrder, _MaxPackIdLength);
    }

    /**
     * 判断输入框是否触发完成或回车
     */
    protected boolean fixTextEntry(int actionId, KeyEvent event) {
        // The DONE action, or an ENTER key-down, accepts the entry at once. Anything else goes to
        // isKeyEnter, which looks at key-up events or calls with no event.
        if (actionId == EditorInfo.IME_ACTION_DONE ||
                event != null && event.getKeyCode() ==
                        KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        }

        // The key-up of an ENTER counted on its key-down does not count again.
        return !(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && isKeyEnter(actionId, event);
    }

    // 是否是回车事件
    public boolean isKeyEnter(int actionId, KeyEvent event) {
        // actionId is compared with IME actions and also with the key codes for ENTER and
        // DPAD_CENTER. The single | evaluates every comparison, with the same result as ||.
        boolean enter = actionId == EditorInfo.IME_NULL | actionId == KeyEvent.KEYCODE_ENTER | actionId == KeyEvent.KEYCODE_DPAD_CENTER | actionId == EditorInfo.IME_ACTION_NEXT | actionId == EditorInfo.IME_ACTION_DONE;
        // A matching id counts only when there is no event or the event is a key-up. With a
        // key-down the method returns false.
        if (enter && (event == null || event.getAction() == KeyEvent.ACTION_UP)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // One intent and one bundle serve whichever shortcut fires. Target classes are loaded by
        // name, so a missing class throws, is caught below and is printed.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        try {
            if (keyCode == KeyEvent.KEYCODE_F4) {
                // 拣货
                if (isJST95W && mWMSMenus.containsKey("jianhuo") && !AppUtil.isTopActivity("PickWaveActivity", BaseActivity.this)) {
                    RouterUtil.gotoWaveListTab(BaseActivity.this, false);
                    UMengEvent.JstKeyClick("拣货");
                }
            } else if (keyCode == KeyEvent.KEYCODE_F5) {
                // 播种
                if (isJST95W && mWMSMenus.containsKey("bozhong")) {
                    // Without serial numbers, seeding opens the wave list in seed mode. With
                    // serial numbers, it opens ErpSeedActivity directly.
                    if (!_SkuSnActivated) {
                        bundle.putString("type", "seed");
                        bundle.putString("title", "播种");

                        if (!AppUtil.isTopActivity("ErpWaveListActivity", BaseActivity.this)) {
                            RouterUtil.gotoWaveList(BaseActivity.this, "播种", "seed", false);
                        }
                    } else {
                        intent.setClass(this, Class.forName("com.tortarel.JustErp.app.wms.erp.seed.activity.ErpSeedActivity"));
                        if (!AppUtil.isTopActivity("ErpSeedActivity", BaseActivity.this)) {
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
                    UMengEvent.JstKeyClick("播种");
                }
            } else if (keyCode == KeyEvent.KEYCODE_F6) {
                // 验货
                if (isJST95W && mWMSMenus.containsKey("yanhuo")) {
                    // The menu entry's JSON and text go to the generic list screen, which builds
                    // itself from menuJson.
                    bundle.putString("menuJson", mWMSMenus.get("yanhuo").getJsonObj().toString());
                    bundle.putString("title", mWMSMenus.get("yanhuo").getText());
                    intent.setClass(this, Class.forName("com.tortarel.JustErp.app.wms.JstWdaListViewComActivity"));
                    intent.putExtras(bundle);
                    startActivity(intent);
                    overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);

                    UMengEvent.JstKeyClick("验货");
                }
            } else if (keyCode == KeyEvent.KEYCODE_F7) {
                // 查询
                if (isJST95W && mWMSMenus.containsKey("chaxun") && !AppUtil.isTopActivity("ErpSearchActivity", BaseActivity.this)) {
                    RouterUtil.startActivity(BaseActivity.this, "/wms/search", bundle);
                    UMengEvent.JstKeyClick("查询");
                }
            } else if (keyCode == KeyEvent.KEYCODE_F8) {
                // 进仓
                if (SystemUtil.isSupportV2() && mWMSMenus.containsKey("jincang")) {
                    bundle.putString("menuJson", mWMSMenus.get("jincang").getJsonObj().toString());
                    bundle.putString("title", mWMSMenus.get("jincang").getText());
                    intent.setClass(this, Class.forName("com.tortarel.JustErp.app.wms.JstWdaListViewComActivity"));
                    intent.putExtras(bundle);
                    startActivity(intent);
                    UMengEvent.JstKeyClick("进仓");
                }
            } else if (keyCode == KeyEvent.KEYCODE_F9) {
                // 上架
                if (SystemUtil.isSupportV2() && mWMSMenus.containsKey("shangjia")) {
                    bundle.putString("menuJson", mWMSMenus.get("shangjia").getJsonObj().toString());
                    bundle.putString("title", mWMSMenus.get("shangjia").getText());
                    intent.setClass(this, Class.forName("com.tortarel.JustErp.app.wms.JstWdaListViewComActivity"));
                    intent.putExtras(bundle);
                    startActivity(intent);
                    UMengEvent.JstKeyClick("上架");
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // The parent onKeyUp runs for every key, including the shortcut keys handled above.
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Released in onDestroy, where it is stopped first if it is playing.
     */
    private MediaPlayer mMediaPlayer = new MediaPlayer();

    public void logout(String type, String info) {
        // Empty type and info fall back to "page" and the automatic logout text before they go to
        // AccountUtil.logout.
        type = StringUtil.isEmpty(type) ? "page" : type;
        info = StringUtil.isEmpty(info) ? "自动登出" : info;
        AccountUtil.logout(type, info);
    }

    private SoundUtil mSoundUtil;

    /**
     * 播放扫描成功音效
     */
    public void playAir() {
        mSoundUtil.playAir();
    }

    /**
     * 播放一般提示音效
     */
    public void playTip() {
        mSoundUtil.playTip();
    }

    /**
     * 播放一般提示音效
     */
    public void playTip(String info) {
        // Each play overload that takes text plays its sound first and shows the toast only for
        // non-empty text.
        mSoundUtil.playTip();
        if (StringUtil.isNotEmpty(info)) {
            ToastUtil.getInstance().showToast(info);
        }
    }

    /**
     * 播放结束操作音效
     */
    public void playEnd() {
        mSoundUtil.playEnd();
    }

    /**
     * 播放结束操作音效
     */
    public void playEnd(String info) {
        mSoundUtil.playEnd();
        if (StringUtil.isNotEmpty(info)) {
            ToastUtil.getInstance().showToast(info);
        }
    }

    /**
     * 播放叮叮声
     */
    public void playDingding() {
        mSoundUtil.playDingding();
    }

    /**
     * 播放叮叮声
     */
    public void playDingding(String info) {
        mSoundUtil.playDingding();
        if (StringUtil.isNotEmpty(info)) {
            ToastUtil.getInstance().showToast(info);
        }
    }

    /**
     * 播放波次结束
     */
    public void playPiciEnd() {
        mSoundUtil.playPiciEnd();
    }

    /**
     * 播放结束操作音效
     */
    public void playEnd(TextView msgTxt, String info) {
        // The sound plays even when info is empty. Only with text does the TextView turn green and
        // show it, and then the toast appears.
        mSoundUtil.playEnd();
        if (StringUtil.isEmpty(info)) {
            return;
        }
        if (msgTxt != null) {
            msgTxt.setTextColor(Color.parseColor("#3CB371"));
            msgTxt.setText(info);
        }
        ToastUtil.getInstance().showToast(info);
    }

    public void hideInputSoft(EditText mEditText) {
        // Hiding is skipped when SystemUtil.isNotMeizu() returns false.
        if (SystemUtil.isNotMeizu()) {
            InputMethodManager mInputSoft = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            mInputSoft.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }
    }

    public void gotoShowImgActUrl(final String pic, final ImageView skuImg, boolean isShowBig) {
        SkuImageLoader.gotoShowImgActUrl(mBaseContext, pic, skuImg, isShowBig);
    }

    public void gotoShowImgAct(final String skuId, final ImageView skuImg, final boolean isShowBig) {
        SkuImageLoader.gotoShowImgAct(this, skuId, skuImg, isShowBig);
    }

    public void gotoShowImgActJson(final String skuId, final String PartnerBId, final String PartnerBName, final ImageView skuImg, final boolean isShowBig) {
        SkuImageLoader.gotoShowImgActJson(getApplicationContext(), skuId, PartnerBId, PartnerBName, skuImg, isShowBig);
    }

    public boolean isSkuSN(String _Sku, String _SnPrefix) {

        // The check fails at the first test that does not pass: empty input, serial numbers off, a
        // formatted code no longer than the serial length, or a serial part that is not an
        // integer.
        if (StringUtil.isEmpty(_Sku))
            return false;
        String sku = _Sku.trim();
        if (!_SkuSnActivated) {
            return false;
        }
        sku = Utility.formatSkuSn(sku);
        int snCount = _NumSkuSNLength;
        if (sku.length() <= snCount) {
            return false;
        }

        // The serial is the last _NumSkuSNLength characters. With length 6 and formatting that
        // leaves "ABC123456" as it is, the serial is "123456" and the rest is "ABC".
        String snCode = sku.substring(sku.length() - snCount);
        if (!StringUtil.isInteger(snCode)) {
            return false;
        }
        // With a prefix, the code must be exactly the prefix plus the serial, ignoring case. For
        // "ABC123456", length 6 and prefix "abc", 9 equals 6 plus 3 and "ABC" matches, so the
        // result is true. Without a prefix, any code that reaches this point is accepted.
        if (!StringUtil.isEmpty(_SnPrefix)) {
            String checkSnPrefix = _SnPrefix.trim();
            if (sku.length() != snCount + checkSnPrefix.length()) {
                return false;
            }
            String prefix = sku.substring(0, sku.length() - snCount);
            return prefix.equalsIgnoreCase(checkSnPrefix);
        }
        return true;
    }

    public DocumentView initDocmentview(CharSequence article, int type, int color) {
        // The document view is built with 15 sp left-aligned text, a 300 ms fade-in and a 30 ms
        // step delay. The caller passes the layout type and the text colour.
        DocumentView dv = new DocumentView(this, type);
        dv.getDocumentLayoutParams().setTextColor(color);
        dv.getDocumentLayoutParams().setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        dv.getDocumentLayoutParams().setTextAlignment(TextAlignment.LEFT);
        dv.getDocumentLayoutParams().setLineHeightMultiplier(1.0f);
        dv.getDocumentLayoutParams().setReverse(false);
        dv.getDocumentLayoutParams().setDebugging(false);
        dv.setText(article);
        dv.setFadeInDuration(300);
        dv.setFadeInAnimationStepDelay(30);
        dv.setFadeInTween(new DocumentView.ITween() {
            @Override
            public float get(float t, float b, float c, float d) {
                // This is a cubic ease-in, c·(t/d)³ + b. Halfway through, with t 150, d 300, b 0
                // and c 1, it gives 0.125, so the fade starts slowly and speeds up.
                return c * (t /= d) * t * t + b;
            }
        });
        return dv;
    }

    public String calcScanSkuId(String sku) {

        // Empty input gives "", not null. With serial numbers off, the code is returned unchanged
        // and unformatted.
        if (StringUtil.isEmpty(sku)) {
            return "";
        }
        String skuId = sku;
        if (_SkuSnActivated) {
            skuId = Utility.formatSkuSn(sku);
            int snCount = _NumSkuSNLength;
            int index = skuId.length() - snCount;
            // The trailing serial is cut off only when something would remain and the tail is all
            // digits. With length 6, "ABC123456" becomes "ABC". "123456" stays as it is, because
            // the index is 0. "ABC12345X" also stays, because its tail is not all digits.
            if (index > 0) {
                String endStr = skuId.substring(index);
                if (endStr.matches("^[0-9]+$")) {
                    skuId = skuId.substring(0, index);
                }
            }
        }
        return skuId;
    }

    /**
     * Set to null in onStop and in onRestart and rebuilt by the initSpeech methods, speak and
     * onInit. Every caller checks it for null.
     */
    private TextToSpeech mTextToSpeech;
    public String mSystemSoundIndex = "0";

    public void initSpeech() {
        if (mTextToSpeech == null) {
            // A speech engine is created only when the stored sound index is "1". Other values
            // leave the field null, and speak then creates an engine on its first call.
            mSystemSoundIndex = mSp.getString(JustSP.KEY_END_SYSTEM_SOUND_INDEX);
            if (mSystemSoundIndex.equalsIgnoreCase("1")) {
                mTextToSpeech = new TextToSpeech(getApplicationContext(), this);
                mTextToSpeech.setPitch(1);
            }
        }
    }

    /**
     * 初始化语音
     */
    public void initSpeech(boolean isOpen) {
        // Unlike initSpeech(), this does not check for an existing engine. With isOpen true and
        // index "1", it creates a new one.
        if (isOpen) {
            mSystemSoundIndex = mSp.getString(JustSP.KEY_END_SYSTEM_SOUND_INDEX);
            if (mSystemSoundIndex.equalsIgnoreCase("1")) {
                mTextToSpeech = new TextToSpeech(getApplicationContext(), this);
                mTextToSpeech.setPitch(1);
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onStop has normally cleared the engine already. The shutdown here covers an engine
        // created after that, and initSpeech rebuilds it.
        if (mTextToSpeech != null) {
            mTextToSpeech.stop();
            mTextToSpeech.shutdown();
            mTextToSpeech = null;
        }
        initSpeech();
    }

    ProgressDialog pd2;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides the keyboard through the stored decor view before the service and media resources
        // are released.
        hideIme();
        // The print service is unbound only if bindPrintSearvice ran, because unbinding an unbound
        // connection throws.
        if (hasBindService) {
            unbindService(mSerconnection);
        }
        InputMethodManagerUtil.release(this);
        try {
            if (mMediaPlayer != null) {
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                }
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        SpeakerUtil.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Shutting the engine down whenever the screen leaves view frees it. onRestart and
        // onResume rebuild it when the screen returns.
        if (mTextToSpeech != null) {
            mTextToSpeech.stop();
            mTextToSpeech.shutdown();
            mTextToSpeech = null;
        }
    }

    /**
     * Raw screen coordinates of the last ACTION_DOWN. dispatchTouchEvent measures movement from
     * them.
     */
    private int downX = 0;
    private int downY = 0;
    private boolean hasBindService = false;
    public View decorView;
    /**
     * When false, dispatchTouchEvent passes touches straight through, and onStart skips collecting
     * EditTexts and the keyboard service.
     */
    public boolean doControl = true;

    public ServiceConnection mSerconnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // myBinder stays null until this callback runs. onServiceDisconnected leaves it as it
            // is.
            myBinder = (IMyBinder) service;
        }
    };

    /**
     * Filled once in onStart from the touchable views of the decor. EditTexts added to the layout
     * after that are not in the list, so a tap on them still hides the keyboard.
     */
    private final ArrayList<EditText> editTextArray = new ArrayList<>();

    public static boolean isDstVer;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        try {
            if (!doControl) {
                return super.dispatchTouchEvent(event);
            } else {
                int ax = (int) event.getRawX();
                int ay = (int) event.getRawY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = (int) event.getRawX();
                        downY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A move of more than 10 px on either axis from the down point counts as a
                        // drag and hides the keyboard. A 5 px jitter keeps it open.
                        int result = ax - downX;
                        int result2 = ay - downY;
                        if ((Math.abs(result) > 10 || Math.abs(result2) > 10) && doControl) {
                            hideIme();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // A release outside every tracked EditText hides the keyboard. The case
                        // then falls through to default, which only breaks.
                        if (!ViewUtil.isConatinTouchPointInView(editTextArray, ax, ay) && doControl) {
                            hideIme();
                        }
                    default:
                        break;
                }
                return super.dispatchTouchEvent(event);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Reached only when an exception was caught. The event is then reported as not handled.
        return false;
    }

    /**
     * Static, so the first activity to run onStart fetches the service and later activities reuse
     * it. hideIme uses it without a null check.
     */
    public static InputMethodManager inputMethodManager;

    @Override
    protected void onStart() {
        super.onStart();
        if (!doControl) return;
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        if (decorView == null) {
            // peekDecorView returns the decor that already exists. Because decorView is set only
            // once, the EditText scan runs on the first onStart of each activity.
            decorView = getWindow().peekDecorView();
            ArrayList<View> views = decorView.getTouchables();
            for (int i = 0; i < views.size(); i++) {
                View view = views.get(i);
                if (view instanceof EditText) {
                    editTextArray.add((EditText) view);
                }
            }
        }
    }

    /**
     * 隐藏输入法
     */
    public void hideIme() {
        // Nothing is hidden until the decor view is attached to a window.
        if (decorView != null && decorView.getWindowToken() != null) {
            if (inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
            }
        }
    }

    public void hideIme2() {
        // toggleSoftInput would show a hidden keyboard, so it is called only when isKeyboardShow
        // detects an open one.
        if (inputMethodManager != null && isKeyboardShow()) {
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private boolean isKeyboardShow() {
        View decorView = getWindow().getDecorView().findViewById(android.R.id.content);
        Rect rect = new Rect();
        decorView.getWindowVisibleDisplayFrame(rect);
        DisplayMetrics displayMetrics = decorView.getResources().getDisplayMetrics();
        int heightDiff = decorView.getBottom() - rect.bottom;
        // The keyboard counts as open when the visible frame is more than 100 dp shorter than the
        // content view. At density 2.0 that means more than 200 px.
        return heightDiff > 100 * displayMetrics.density;
    }

    /**
     * 强制显示键盘或关闭键盘
     */
    public void showOrHideIme() {
        if (inputMethodManager != null) {
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 显示键盘
     */
    public void showIme(View v) {
        if (inputMethodManager != null) {
            // The view takes focus first, because showSoftInput works on the focused view.
            v.requestFocus();
            inputMethodManager.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Any loading dialog from DialogJst is stopped whenever a screen finishes.
        DialogJst.stopLoading();
    }

    public void startActivityAni(Intent intent) {
        startActivity(intent);
    }

    public void startActivityForResultAni(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    protected void obtinIntentData() {

    }

    protected void print(List<String> contentArray) {
        DebugLog.d("Bluetooth-3", "-----into print---");
        // Three paths: no bound service shows a toast, an open port prints at once, and otherwise
        // connectBT connects first and prints on success.
        if (hasBindService) {
            if (ISCONNECT) {
                DebugLog.d("Bluetooth-3", "-----excute print---");
                printText(contentArray);
            } else {
                DebugLog.d("Bluetooth-3", "-----excute connect---");
                connectBT(contentArray);
            }
        } else {
            showToast("请先绑定service");
        }
    }

    // 连接bt
    private void connectBT(final List<String> contentArray) {
        // The printer's MAC address comes from preferences. An empty address or a null binder each
        // stop with a toast before any dialog opens.
        String bluetAdd = mSp.getString("BLUETH_PRINTER_MAC_ADDRESS");
        if (bluetAdd == null || bluetAdd.equals(""))
            showToast("请配置打印机");
        else if (myBinder == null)
            showToast("请先绑定service");
        else {
            showProDialog("正在连接打印机...");
            myBinder.ConnectBtPort(bluetAdd, new TaskCallback() {
                @Override
                public void OnSucceed() {
                    dismissDialog();
                    ISCONNECT = true;
                    ToastUtil.getInstance().showToast("连接成功");
                    // On success, printing continues with the same list, so a single print call
                    // both connects and prints.
                    printText(contentArray);
                }

                @Override
                public void OnFailed() {
                    ISCONNECT = false;
                    ToastUtil.getInstance().showToast("连接失败");
                    dismissDialog();
                }
            });
        }
    }

    // 输出打印数据
    private void printText(final List<String> contentArray) {
        showProDialog("正在发送打印指令");
        AsyncUtil.runOnBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // The lines are taken out of the caller's list one by one, so the list is
                    // empty when the run ends. Lines are sent 600 ms apart. With three lines, the
                    // first removal leaves two, so num is 3 minus 2, which is 1, a count that
                    // starts at 1.
                    final int size = contentArray.size();
                    while (contentArray != null && !contentArray.isEmpty()) {
                        SystemClock.sleep(600);
                        final String content = contentArray.remove(0);
                        final int num = size - contentArray.size();
                        DebugLog.d("Bluetooth-2-" + Thread.currentThread().getId(), "第" + num + "条，指令：" + content);
                        myBinder.WriteSendData(new TaskCallback() {
                                                   @Override
                                                   public void OnSucceed() {
                                                       DebugLog.i("Bluetooth-2-succees-" + Thread.currentThread().getId(), "第" + num + "条");
                                                       ToastUtil.getInstance().showToast("发送成功");
                                                   }

                                                   @Override
                                                   public void OnFailed() {
                                                       DebugLog.e("Bluetooth-2-fail-" + Thread.currentThread().getId(), "第" + num + "条");
                                                       ToastUtil.getInstance().showToast("发送失败");
                                                   }
                                               }
                                , new ProcessData() {
                                    @Override
                                    public List<byte[]> processDataBeforeSend() {
                                        List<byte[]> list = new ArrayList<>();
                                        // Each line is sent as its bytes followed by a
                                        // print-and-feed command, so every line gets its own
                                        // printed line.
                                        list.add(StringUtils.strTobytes(content));
                                        list.add(DataForSendToPrinterPos76.printAndFeedLine());
                                        return list;
                                    }
                                });
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    // The finally block closes the dialog and disconnects after every run,
                    // successful or not. ISCONNECT turns false on a clean disconnect, and the next
                    // print connects again.
                    dismissDialog();
                    myBinder.DisconnectCurrentPort(new TaskCallback() {
                        @Override
                        public void OnSucceed() {
                            ISCONNECT = false;
                        }

                        @Override
                        public void OnFailed() {

                        }
                    });
                }
            }
        });
    }

    /**
     * 弹出等待框
     */
    private void showProDialog(final String msg) {
        // Dialogs are skipped once the activity is finishing. The work is posted to the UI thread
        // because printText calls this from a background thread.
        if (isFinishing()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // One ProgressDialog is reused for the activity's whole life. Later calls only
                // change its message and show it again.
                if (pd2 == null) {
                    pd2 = new ProgressDialog(BaseActivity.this);
                    pd2.setCancelable(true);
                    pd2.setCanceledOnTouchOutside(true);
                    pd2.setProgressStyle(0);
                }
                pd2.setMessage(msg);
                pd2.show();
            }
        });

    }

    private void dismissDialog() {
        if (isFinishing()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (pd2 != null)
                        pd2.dismiss();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 直接后台模拟enter键
     */
    protected void triggerEnter() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // After a one-second delay an ENTER key-down and key-up go to the focused
                    // window. The synchronous Instrumentation call cannot run on the main thread,
                    // which is why it runs on a new thread.
                    Thread.sleep(1000);
                    Instrumentation inst = new Instrumentation();
                    inst.sendKeyDownUpSync(KeyEvent.KEYCODE_ENTER);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 语音播报
     */

    public void speak(String info) {
        // A speed of 1 keeps the engine's current rate.
        speak(info, 1);
    }

    public boolean isSpeaking() {
        if (mTextToSpeech == null) {
            return false;
        }
        return mTextToSpeech.isSpeaking();
    }

    public void speak(String info, float speed) {
        if (!StringUtil.isEmpty(info)) {
            //增加语音播报时，增加停顿时间
            info = String.format("%s。", info.replaceAll("-", "杠"));
        }

        if (mTextToSpeech != null) {
            int index = mTextToSpeech.setLanguage(Locale.CHINA);
            // When Chinese is missing or unsupported, the engine is rebuilt and this text is
            // dropped without being spoken. The same happens when no engine exists yet.
            if (index == TextToSpeech.LANG_MISSING_DATA || index == TextToSpeech.LANG_NOT_SUPPORTED) {
                mTextToSpeech.shutdown();
                mTextToSpeech = new TextToSpeech(getApplicationContext(), this);
                mTextToSpeech.setPitch(1);
            } else {
                // The rate is set only when speed is not 1. Since it stays on the engine, a later
                // call with speed 1 keeps the last rate set. QUEUE_FLUSH cuts off whatever is
                // being spoken.
                if (speed != 1) {
                    mTextToSpeech.setSpeechRate(speed);
                }
                mTextToSpeech.speak(info, TextToSpeech.QUEUE_FLUSH, null);
            }
        } else {
            mTextToSpeech = new TextToSpeech(getApplicationContext(), this);
            mTextToSpeech.setPitch(1);
        }
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            // The field can be null here if onStop shut the engine down before initialisation
            // finished. In that case another engine is created, and its own onInit runs this check
            // again.
            if (mTextToSpeech == null) {
                mTextToSpeech = new TextToSpeech(getApplicationContext(), this);
                mTextToSpeech.setPitch(1);
            }
            // Only when Chinese is unsupported or its data is missing is the user told to install
            // a speech engine. A successful language check stays silent.
            int result = mTextToSpeech.setLanguage(Locale.CHINA);
            //判断语音是否可用
            if (result == TextToSpeech.LANG_NOT_SUPPORTED || result == TextToSpeech.LANG_MISSING_DATA) {
                //语言不支持错误
                ToastUtil.getInstance().showToast("语音播报错误，请在设置-功能页面下载科大讯飞语音引擎");
            }
        }
    }
}
