/*
 * Displays the cabinet grid for seeding one picked SKU, lets the operator record a shortage on a
 * cabinet, and submits the pick result. Seeding rows arrive as JSON in the intent, get a cabinet
 * label in resetSeedBin, are grouped per idx into mSeedList by loadSeedBinData, and are paged by
 * initData. The shortage methods rewrite the shared mJSONArray rows, which commit and adjust then
 * read. The V2 flow submits shortages through adjust and onAdjust; the other flow goes through
 * commit and onPickSeedCheckToNext or onPickPick. The static waveObject and pickObject are
 * assigned here only to null, in finish.
 */
package com.tortarel.JustErp.app.wms.erp.pick.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.adapter.MyViewPagerAdapter;
import com.tortarel.JustErp.app.wms.erp.pick.adapter.ErpLookSkuSeedNewAdapter;
import com.tortarel.JustErp.app.wms.erp.pick.dispatcher.PickRequestCenter;
import com.tortarel.JustErp.app.wms.erp.pick.model.request.OfflinePickReqBean;
import com.tortarel.JustErp.app.wms.erp.pick.model.response.LoadFirstPickResp;
import com.tortarel.JustErp.app.wms.erp.pick.model.response.PickPickResp;
import com.tortarel.JustErp.app.wms.erp.pick.presenter.ErpPickSeedNewPresenter;
import com.tortarel.JustErp.app.wms.erp.pick.view.IErpPickSeedNewView;
import com.tortarel.JustErp.app.wms.model.SrcSkuIdListModel;
import com.tortarel.JustErp.common.util.DebugLog;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.SpConstant;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.MPopWindow;
import com.tortarel.JustErp.lib.style.view.MyGridView;
import com.tortarel.JustErp.lib.utils.AppUtil;
import com.tortarel.JustErp.lib.utils.DisplayUtil;
import com.tortarel.common_http.model.base.BaseResponse;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Implements IErpPickSeedNewView so that ErpPickSeedNewPresenter reports results back through
 * onPickSeedCheckToNext, onPickPick, onAdjust, onShowConfirmWindowFinish and showError. Every exit
 * path ends in setResult plus finish, and the result code tells the caller which path ran: 300,
 * 330, 700 or 800.
 */
public class IErpLookSkuSeededNewActivity extends ErpBaseActivity implements IErpPickSeedNewView {

    /**
     * Raw JSON array text from the "menuJson" extra. It is parsed again into mJSONArray in
     * initComponse and after the settings screen returns, so that second parse drops every
     * shortage edit made to the previous mJSONArray.
     */
    public String mJson = "";
    public String mWaveId = "";// 播种批次id
    public String mPackId = "";
    public String skuId = "";
    /**
     * Ratio text from the "SrcKSkuListQty" extra. It is parsed into SrcKSkuQty only when it is
     * non-empty, so an empty or missing value leaves the ratio at zero and turns off every
     * work-unit conversion.
     */
    public String SrcKSkuListQty;//商品比率
    public String bin = "";
    public String SrcSkuIdListStr = "";
    public String combine_sku_id = "";
    /**
     * Wave data that is never assigned here except to null in finish. getInouts,
     * calcPickSeedSkuLocal and showSeeded read it, and loadSeedBinData and calcPickSeedSkuLocal
     * write into its inout items in place.
     */
    public static JSONObject waveObject;
    /**
     * Pick line that is never assigned here except to null in finish. commit and adjust read qty,
     * picked_qty, bin, sku_id and the batch fields from it, and the response handler writes
     * updated counts back into it.
     */
    public static JSONObject pickObject;
    public String mTitle = "";
    public String skuSn = "";
    public String mOriginBin = "";
    /**
     * Total shortage as a decimal string, written by calcTotalLack, calcTotalLackV2 or
     * calcTotalLackAll. The back-button path does nothing while it is empty, and the response
     * handler clears it after a successful submit.
     */
    private String mLackTotalNumber = "";//少货数量 需要加其他仓位
    /**
     * Shortage the operator last entered in changeLackWindow, in work units. calcTotalLack adds it
     * on top of the shortages already stored on other cabinets.
     */
    private String mLackNumber;//少货数量
    /**
     * Label of the cabinet that got the last shortage entry. calcTotalLack skips rows with this
     * label because mLackNumber already counts them.
     */
    private String mLackBinId;//少货仓位
    /**
     * Quantity shown beside the shortage in the confirm window. loadSeedBinData sets it to the
     * affected cabinet's quantity, summed over that cabinet's rows where needed.
     */
    private String mLackRightNumber;//最终有货数量
    /**
     * Ratio between base units and work units. When it is above zero, displayed quantities are
     * divided by it, and an entered shortage is multiplied by it before being spread over rows.
     */
    public BigDecimal SrcKSkuQty = BigDecimal.ZERO;
    /**
     * Running sum of the seeded quantities. loadSeedBinData only adds to it, so any reload must
     * reset it first, and commit and adjust overwrite it with the net quantity they submit.
     */
    private BigDecimal qtyTotal = BigDecimal.ZERO;


    private MyViewPagerAdapter mMyViewPagerAdapter;

    /**
     * Grid column count from getLayerCount. It is read again when the settings screen returns.
     */
    private int layerCount = 1;
    private long mPickStart = 0;
    private ErpLookSkuSeedNewAdapter mAdapter;
    /**
     * One map per distinct cabinet idx, holding text, text2, bgcolor and related keys. Every page
     * adapter is built on this same list together with its page index and page size.
     */
    private final ArrayList<HashMap<String, String>> mSeedList = new ArrayList<>();
    private ErpPickSeedNewPresenter mPresenter;
    /**
     * Parsed seeding rows. This is the working copy that resetSeedBin labels and the shortage
     * methods modify in place. It stays null when no menuJson was passed.
     */
    private JSONArray mJSONArray;
    private ViewPager viewPager;
    private LinearLayout group;
    /**
     * One indicator dot per page. onPageSelected swaps the dot images.
     */
    private ImageView[] ivPoints;//底部圆点数组
    /**
     * Page count from initData. It is zero when mSeedList is empty.
     */
    private int totalPage; // 总的页数

    private TextView mTvPageCurrent;
    private TextView mTvPageTotal;
    private TextView mTvTitle;
    private RelativeLayout settingLayout;
    private RelativeLayout pageLayout;
    private GridView seedGrid;
    private TextView settingTxt;

    private Button mBtnSearch;
    private TextView mTvRed;
    private LinearLayout mLayoutTip1;
    private LinearLayout mLayoutTip2;
    private RelativeLayout mLayoutBottom;

    /**
     * Delays speech so that it starts after the screen is built.
     */
    private final Handler mHandler = new Handler();
    /**
     * Source-SKU entries parsed from the "SrcSkuIdList" extra. Each entry's qty is the per-SKU
     * ratio that loadSeedBinData multiplies an entered shortage by.
     */
    private final List<SrcSkuIdListModel> SrcSkuIdList = new ArrayList<>();
    protected View mView, mViewPop, mViewBack, mViewFinish;
    protected MPopWindow mMPopWindow, mMPopWindow_lack, mMPopWindowBack, mMPopWindowFinish;
    /**
     * Indexes of the pages already shown, as strings. checkLookPage compares its size with
     * totalPage before it allows a submit.
     */
    private final List<String> mPositionList = new ArrayList<>();  //记录已查看的页
    /**
     * Cabinet numbers that got a shortage entry, each added once. They are returned to the caller
     * as "lackBinList".
     */
    private final ArrayList<Integer> mLackBinList = new ArrayList<>(); // 记录所有的少货仓位


    public boolean isMustPickSeed = false;
    public boolean isHaveChecked = false;
    public boolean isByEach = false;
    public boolean isSkuSn = false;
    public boolean isPickSrcSku = false;
    public boolean isOfflineWave = false;
    public boolean isChangeBin = false;

    /**
     * True when the screen opens in its finished mode. The shortage click handlers then neither
     * open the entry window nor show the error.
     */
    private boolean isFinished = false;
    /**
     * Set when the server asks for goods to be returned or for inouts to be reloaded. While it is
     * true, commit and adjust do not divide qtyTotal by the ratio.
     */
    private boolean isLoadInout = false;
    private boolean isFromPickSkip = false;
    private boolean isSkip = false;
    /**
     * Set once a result is about to be returned. When set, the response handler updates pickObject
     * and then returns early, without building a second result.
     */
    private boolean isClickBack = false;
    private boolean isPickSeedV2 = false;
    /**
     * 是否计算下一仓位。
     */
    private boolean isCalcNextV2 = false;
    private boolean isUpdate = false;
    /**
     * Per-cabinet adjust entries built by calcTotalLackV2 or calcTotalLackAll. adjust sends them
     * as binIdAdjustSeedQty.
     */
    private List<OfflinePickReqBean.PickSku.BinIdAdjustSeedQtyBean> mAdjustSeedList = new ArrayList<>();

    /**
     * Shared click handler for the settings row, the back button and the search button, told apart
     * by view identity.
     */
    View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == settingLayout) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                intent.setClass(IErpLookSkuSeededNewActivity.this, ErpLookPickSeededSettingActivity.class);
                intent.putExtras(bundle);
                // Request code 100 makes onActivityResult reload the rows and rebuild the pages
                // with the new layout settings.
                startActivityForResult(intent, 100);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            } else if (v == backBtn) {
                // Recomputes the shortage total from the current rows first. If the computation
                // throws, mLackTotalNumber keeps its previous value, and while that value is empty
                // the click does nothing.
                IErpLookSkuSeededNewActivity.this.calcTotalLack();
                if (isPickSeedV2) {
                    if (!StringUtil.isEmpty(IErpLookSkuSeededNewActivity.this.mLackTotalNumber)) {
                        // With no positive shortage, the V2 flow calls adjust(true), which counts
                        // every seeded or shortage cabinet as fully short. The other flow simply
                        // returns result 300.
                        if (DecimalUtil.smallerAndEqualZero(DecimalUtil.toBigDecimal(IErpLookSkuSeededNewActivity.this.mLackTotalNumber))) {
                            IErpLookSkuSeededNewActivity.this.adjust(true);
                        } else {
                            // Runs the computation again right before the confirm window reads
                            // mLackTotalNumber, mLackNumber and mLackRightNumber.
                            IErpLookSkuSeededNewActivity.this.calcTotalLack();
                            IErpLookSkuSeededNewActivity.this.showConfirmWindow();

                        }
                    }
                } else {
                    if (!StringUtil.isEmpty(IErpLookSkuSeededNewActivity.this.mLackTotalNumber)) {
                        if (DecimalUtil.smallerAndEqualZero(DecimalUtil.toBigDecimal(IErpLookSkuSeededNewActivity.this.mLackTotalNumber))) {
                            Intent intent = new Intent();
                            IErpLookSkuSeededNewActivity.this.setResult(300, intent);
                            IErpLookSkuSeededNewActivity.this.finish();
                        } else {
                            IErpLookSkuSeededNewActivity.this.calcTotalLack();
                            IErpLookSkuSeededNewActivity.this.showConfirmWindow();

                        }
                    }
                }
            } else if (v == mBtnSearch) {
                // The seeded-goods view is refused when this screen was opened in skip mode while
                // PackActivated is on.
                if (isSkip && WmsConfig.getInstance().getConfig().PackActivated) {
                    setErrorInfo("纸质拣货边拣边播暂不支持查看已播种商品信息");
                    return;
                }
                showSeeded();
            }
        }
    };

    /**
     * Order matters here. initComponse reads the extras and fills mSeedList, initData pages that
     * list, and speakPickBin reads mJSONArray and the qtyTotal that loadSeedBinData accumulated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_look_sku_seeded_new_layout);
        initComponse();
        initData();
        mPresenter = new ErpPickSeedNewPresenter(this);
        speakPickBin();

    }

    /**
     * 播报各柜号的播种数量
     */
    private void speakPickBin() {
        // Speech runs only when the "isOpenSound" preference is "true". Any exception, for example
        // a missing preference read as null, is caught and printed, so speech can never break
        // screen setup.
        try {

            if (mSp.getString("isOpenSound").equalsIgnoreCase("true")) {
                SharedPreferences mSharedPreferences = getSharedPreferences(
                        "com.iflytek.setting", Context.MODE_PRIVATE);
                String speedPreference = mSharedPreferences.getString("pick_seed_speed_preference", "1");
                String unitTime = "";
                int speed = 0;
                // A speed token is built only when the end-sound index preference is "1". A speed
                // of "1.5" gives 1500 and the token "[p1500]", which is appended after each
                // per-cabinet phrase.
                if (mSp.getString(JustSP.KEY_END_SYSTEM_SOUND_INDEX).equalsIgnoreCase("1")) {
                    if (StringUtil.isFloat(speedPreference)) {
                        speed = (int) (StringUtil.toFloat(speedPreference) * 1000);
                        if (speed > 0) {
                            unitTime = "[p" + speed + "]";
                        }
                    }
                }

                StringBuilder isSuccess = new StringBuilder();


                if (mSp.getString("isPlayPickSeedQty").equalsIgnoreCase("true")) {
                    // Rows come from getPickSeedSku in the base class. Each row's text is a
                    // cabinet label and its text2 is a quantity, which getIntValue adds to tips.
                    JSONArray rvData = getPickSeedSku(mJSONArray);
                    Set<String> temp = new HashSet<>();
                    int tips = 0;
                    for (int i = 0; i < rvData.size(); i++) {
                        temp.add(rvData.getJSONObject(i).getString("text"));
                        tips = tips + StringUtil.getIntValue(rvData.getJSONObject(i), "text2");
                    }
                    // Counts distinct cabinet labels, so three rows on two cabinets give 2.
                    int optimizePagDeliveryYN = temp.size(); //不同柜号的数量

                    // With several rows and the merge setting on, a single combined phrase with
                    // the summed count is spoken when more than one cabinet is involved. Otherwise
                    // one phrase is built per row. A single row is spoken with qtyTotal instead of
                    // its own text2.
                    if (rvData.size() > 1) {
                        if (JustSP.get().getBoolean(SpConstant.SEED_BIN_MERGE_SPEAK) && optimizePagDeliveryYN > 1) {
                            isSuccess.append("多柜号共" + tips + "个");
                        } else {
                            for (int i = 0; i < rvData.size(); i++) {
                                if (speed == 0) {
                                    isSuccess.append(StringUtil.replaceNum(rvData.getJSONObject(i).getString("text")) + "号框" + rvData.getJSONObject(i).getString("text2") + "个");
                                } else {
                                    isSuccess.append(StringUtil.replaceNum(rvData.getJSONObject(i).getString("text")) + "号框" + rvData.getJSONObject(i).getString("text2") + "个" + unitTime);
                                }
                            }
                        }
                    } else if (rvData.size() == 1) {
                        isSuccess.append(StringUtil.replaceNum(rvData.getJSONObject(0).getString("text")) + "号框" + qtyTotal + "个。");
                    }

                }
                if (StringUtil.isNotEmpty(isSuccess.toString())) {
                    String finalIsSuccess = isSuccess.toString();
                    // The text is copied into a final local so that the lambda can capture it, and
                    // it is spoken 500 ms later.
                    mHandler.postDelayed(() -> speak(finalIsSuccess), 500);

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * getBundleData runs before the title, the source-SKU list and the rows are handled, because
     * all of them come from the extras.
     */
    private void initComponse() {
        viewPager = findViewById(R.id.viewpager);
        settingLayout = findViewById(R.id.wave_setting_layout);
        settingTxt = findViewById(R.id.wave_setting_txt);
        mLayoutTip1 = findViewById(R.id.layout_look_sku_seed_tip_new_1);
        mLayoutTip2 = findViewById(R.id.layout_look_sku_seed_tip_2);
        mLayoutBottom = findViewById(R.id.layout_bottom);
        mTvRed = findViewById(R.id.tv_look_sku_seed_tip_red_2);
        mBtnSearch = findViewById(R.id.wave_show_seeded_btn);
        mTvPageCurrent = findViewById(R.id.tv_page_current);
        mTvPageTotal = findViewById(R.id.tv_page_total);
        pageLayout = findViewById(R.id.layout_page);
        group = findViewById(R.id.points);
        backBtn = findViewById(R.id.top_back_btn);
        mTvTitle = findViewById(R.id.top_title);
        seedGrid = findViewById(R.id.seedGridView);

        settingLayout.setOnClickListener(btnClick);
        mTvTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        mTvTitle.setMarqueeRepeatLimit(-1);
        mTvTitle.setSingleLine(true);
        backBtn.setOnClickListener(btnClick);
        mBtnSearch.setOnClickListener(btnClick);
        getBundleData();
        mBtnSearch.setVisibility(View.VISIBLE);
        // Each array element becomes one SrcSkuIdListModel. An empty extra leaves the list empty.
        if (StringUtil.isNotEmpty(SrcSkuIdListStr)) {
            JSONArray array = JSONArray.parseArray(SrcSkuIdListStr);
            for (int i = 0; i < array.size(); i++) {
                SrcSkuIdListModel model = JSONObject.toJavaObject(array.getJSONObject(i), SrcSkuIdListModel.class);
                SrcSkuIdList.add(model);
            }
        }

        if (StringUtil.isNotEmpty(mTitle)) {
            mTvTitle.setText(mTitle);
            // This exact title puts the screen into finished mode: the second tip is shown and
            // isFinished disables shortage entry.
            if (mTitle.equals("边拣边播完成")) {
                mLayoutTip1.setVisibility(View.GONE);
                mLayoutTip2.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLayoutBottom.getLayoutParams();
                // The bottom bar is set to 21 dp in pixels. initData subtracts the same 21 dp from
                // the grid height while this bar is not GONE.
                params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 21, getResources().getDisplayMetrics());
                mLayoutBottom.setLayoutParams(params);
                mLayoutBottom.setVisibility(View.VISIBLE);
                isFinished = true;
            } else {
                if (StringUtil.isNotEmpty(skuId)) {
                    mTvTitle.setText("边拣边播(" + skuId + ")");
                }
                mLayoutTip1.setVisibility(View.VISIBLE);
                mLayoutTip2.setVisibility(View.GONE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLayoutBottom.getLayoutParams();
                params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 21, getResources().getDisplayMetrics());
                mLayoutBottom.setLayoutParams(params);
                mLayoutBottom.setVisibility(View.VISIBLE);
                isFinished = false;
            }
        } else {
            if (StringUtil.isNotEmpty(skuId)) {
                mTvTitle.setText("边拣边播(" + skuId + ")");
            } else {
                mTvTitle.setText("边拣边播");
            }
        }
        // resetSeedBin must run before loadSeedBinData, because the grouping copies the "text"
        // label that resetSeedBin writes.
        if (!StringUtil.isEmpty(mJson)) {
            mJSONArray = JSONArray.parseArray(mJson);
            resetSeedBin(mJSONArray);
            loadSeedBinData(mJSONArray);
        }
    }

    /**
     * Each field is overwritten only when its key is present, so absent keys keep the field
     * initializers. A bundle without extras leaves every field at its default.
     */
    private void getBundleData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && !bundle.isEmpty()) {
            if (bundle.containsKey("title")) {
                mTitle = bundle.getString("title"); //标题
            }
            if (bundle.containsKey("menuJson")) {
                mJson = bundle.getString("menuJson"); //list
            }
            if (bundle.containsKey("byEach")) {
                isByEach = bundle.getBoolean("byEach");
            }
            if (bundle.containsKey("isSkuSn")) {
                isSkuSn = bundle.getBoolean("isSkuSn");
            }
            if (bundle.containsKey("originBin")) {
                mOriginBin = bundle.getString("originBin");
            }
            if (bundle.containsKey("isChangeBin")) {
                isChangeBin = bundle.getBoolean("isChangeBin");
            }
            if (bundle.containsKey("isCalcNext")) {
                isCalcNextV2 = bundle.getBoolean("isCalcNext");
            }
            if (bundle.containsKey("isHaveChecked")) {
                isHaveChecked = bundle.getBoolean("isHaveChecked");
            }
            if (bundle.containsKey("isMustPickSeed")) {
                isMustPickSeed = bundle.getBoolean("isMustPickSeed");
            }
            if (bundle.containsKey("isPickSeedV2")) {
                isPickSeedV2 = bundle.getBoolean("isPickSeedV2");
            }
            if (bundle.containsKey("skuSn")) {
                skuSn = bundle.getString("skuSn");
            }
            if (bundle.containsKey("SrcKSkuListQty")) {
                SrcKSkuListQty = bundle.getString("SrcKSkuListQty");
                if (StringUtil.isNotEmpty(SrcKSkuListQty)) {
                    // The ratio is parsed only from non-empty text, so a present but empty extra
                    // still leaves SrcKSkuQty at zero.
                    SrcKSkuQty = DecimalUtil.toBigDecimal(SrcKSkuListQty);
                }
            }
            if (bundle.containsKey("is_pick_src_sku")) {
                isPickSrcSku = bundle.getBoolean("is_pick_src_sku");
            }
            if (bundle.containsKey("combine_sku_id")) {
                combine_sku_id = bundle.getString("combine_sku_id");
            }
            if (bundle.containsKey("SrcSkuIdList")) {
                SrcSkuIdListStr = bundle.getString("SrcSkuIdList"); //list
            }

            if (bundle.containsKey("waveId")) {
                mWaveId = bundle.getString("waveId");
            }
            if (bundle.containsKey("bin")) {
                bin = bundle.getString("bin");
            }
            if (bundle.containsKey("packId")) {
                mPackId = bundle.getString("packId");
            }
            if (bundle.containsKey("skuId")) {
                skuId = bundle.getString("skuId");
            }
            if (bundle.containsKey("isOffline")) {//是否为脱机拣货流程
                isOfflineWave = bundle.getBoolean("isOffline");
            }
            if (bundle.containsKey("isFromPickSkip")) {
                isFromPickSkip = bundle.getBoolean("isFromPickSkip");
            }
            if (bundle.containsKey("isSkip")) {
                isSkip = bundle.getBoolean("isSkip");
            }
        }
    }

    /**
     * Splits the available height into rows. Example: 1200 px available and a 72 dp item at
     * density 2 give 144 px, so there are 1200 / 144 = 8 rows of 150 px each. With 3 columns a
     * page holds 24 cabinets, and 50 cabinets need ceil(50 / 24) = 3 pages.
     */
    private void initData() {
        mTvRed.setSelected(true);
        mTvTitle.setSelected(true);

        layerCount = getLayerCount();
        //每个item的高度
        int itemHeight = getMixHeight();
        //状态栏高度
        int resourceId = mBaseContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = 0;
        if (resourceId > 0) {
            statusBarHeight = mBaseContext.getResources().getDimensionPixelSize(resourceId);
        }
        WindowManager wm = getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // The available grid height is the DisplayUtil.getDpi value minus 167 dp and the status
        // bar height.
        int totalHeight = DisplayUtil.getDpi(IErpLookSkuSeededNewActivity.this) - DisplayUtil.dip2px(mBaseContext, 167) - statusBarHeight;
        if (mLayoutBottom.getVisibility() != View.GONE) {
            totalHeight = totalHeight - DisplayUtil.dip2px(mBaseContext, 21);
        }
        itemHeight = DisplayUtil.dip2px(mBaseContext, itemHeight);
        // The item height is capped at 400 px before rows are counted.
        if (itemHeight > 400) {
            itemHeight = 400;
        }


        int layer = 1;   //将屏幕分为n层
        // When the available height does not exceed one item, layer stays 1 and that one row takes
        // all the height.
        if (totalHeight > itemHeight) {
            layer = totalHeight / itemHeight;
        }
        // The item height is stretched so that the layer rows fill the space exactly, leaving only
        // the integer-division remainder.
        itemHeight = totalHeight / layer;
        int perPageNumber = layer * layerCount;
        // When mSeedList is empty, totalPage is 0 and the single-grid branch below is used with no
        // page indicator.
        totalPage = (int) Math.ceil((double) mSeedList.size() * 1.0 / perPageNumber);   //获得总的页数
        List<View> pageViews = new ArrayList<>();
        // Zero or one page uses a single grid with page index 0 and hides the pager controls.
        if (totalPage <= 1) {
            pageLayout.setVisibility(View.GONE);
            seedGrid = (MyGridView) View.inflate(this, R.layout.item_gridview_look_sku_seed, null);
            seedGrid.setNumColumns(layerCount);
            mAdapter = new ErpLookSkuSeedNewAdapter(mBaseContext, mSeedList, 0, perPageNumber, itemHeight);
            // A cabinet click opens shortage entry only when the adapter reports one of the two
            // listed color values and the quantity has no 作废 marker. On a finished screen both the
            // entry window and the error stay silent.
            mAdapter.setOnBtnLack((binId, quantity, color) -> {
                if (isFromPickSkip && WmsConfig.getInstance().getConfig().PackActivated) {
                    // 拣货指引不支持修改缺货
                    setErrorInfo("拣货指引不支持修改缺货");
                } else {
                    if (color.equals("#FFD700") || color.equals("#99FF99")) {
                        if (!quantity.contains("作废")) {
                            if(!isFinished){
                                changeLackWindow(binId, quantity);
                            }
                        }else {
                            if(!isFinished){
                                setErrorInfo("该柜号不能修改！");
                            }
                        }
                    } else {
                        if(!isFinished){
                            setErrorInfo("该柜号不能修改！");
                        }
                    }
                }
            });
            seedGrid.setAdapter(mAdapter);
            pageViews.add(seedGrid);
            seedGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    //获取grid的高度
                    seedGrid.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    int gridHeight = seedGrid.getHeight();
                    int gridWidth = seedGrid.getWidth();
                }
            });
        } else {
            pageLayout.setVisibility(View.VISIBLE);

            // Each page gets its own grid and adapter over the shared mSeedList. After the loop,
            // mAdapter and seedGrid hold the last page's instances.
            for (int i = 0; i < totalPage; i++) {
                seedGrid = (MyGridView) View.inflate(this, R.layout.item_gridview_look_sku_seed, null);
                seedGrid.setNumColumns(layerCount);
                mAdapter = new ErpLookSkuSeedNewAdapter(mBaseContext, mSeedList, i, perPageNumber, itemHeight);
                mAdapter.setOnBtnLack((binId, quantity, color) -> {
                    if (isFromPickSkip && WmsConfig.getInstance().getConfig().PackActivated) {
                        // 拣货指引不支持修改缺货
                        setErrorInfo("拣货指引不支持修改缺货");
                    } else {
                        if (color.equals("#FFD700") || color.equals("#99FF99")) {
                            if (!quantity.contains("作废")) {
                                if(!isFinished){
                                    changeLackWindow(binId, quantity);
                                }
                            } else {
                                if(!isFinished){
                                    setErrorInfo("该柜号不能修改！");
                                }
                            }
                        } else {
                            if(!isFinished){
                                setErrorInfo("该柜号不能修改！");
                            }
                        }
                    }
                });
                seedGrid.setAdapter(mAdapter);
                pageViews.add(seedGrid);
                seedGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        //获取grid的高度
                        seedGrid.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        int gridHeight = seedGrid.getHeight();
                        int gridWidth = seedGrid.getWidth();
                    }
                });
            }
        }

        // The span covers only character index 1, the first digit of the page number, so in "共12页"
        // only the "1" is colored.
        SpannableString tempPage = new SpannableString("共" + totalPage + "页");
        tempPage.setSpan(new ForegroundColorSpan(Color.RED), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvPageTotal.setText(tempPage);
        tempPage = new SpannableString("第1页");
        tempPage.setSpan(new ForegroundColorSpan(Color.RED), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvPageCurrent.setText(tempPage);


        mMyViewPagerAdapter = new MyViewPagerAdapter(pageViews);
        viewPager.setAdapter(mMyViewPagerAdapter);

        // Dots and the visited list are rebuilt from scratch, so a rebuild after the settings
        // screen counts only page 0 as seen again.
        ivPoints = new ImageView[totalPage];
        group.removeAllViews();
        mPositionList.clear();
        for (int i = 0; i < totalPage; i++) {
            ivPoints[i] = new ImageView(this);
            if (i == 0) {// 此项用于判断默认显示的圆点
                ivPoints[i].setImageResource(R.drawable.point_focused);
                mPositionList.add(String.valueOf(i));
            } else {
                ivPoints[i].setImageResource(R.drawable.point_focus_off);
            }
            ivPoints[i].setPadding(8, 8, 8, 8);// 设置圆点之间的间距
            group.addView(ivPoints[i]);// 加载圆点到LinearLayout布局中
        }

        /* 当滑动ViewPager时，底部的圆点随之动态改变 */
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The selected page gets the focused dot and its label, and every other page gets
                // the unfocused dot.
                for (int i = 0; i < totalPage; i++) {
                    if (i == position) {
                        SpannableString tempPage = new SpannableString("第" + (i + 1) + "页");
                        tempPage.setSpan(new ForegroundColorSpan(Color.RED), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        mTvPageCurrent.setText(tempPage);
                        ivPoints[i].setImageResource(R.drawable.point_focused);
                        if (mPositionList.size() == 1) {
                            mPositionList.add(String.valueOf(i));
                        } else {
                            // Once more than one page is recorded, the index is added only when it
                            // is absent, so mPositionList counts distinct pages.
                            boolean tempIsOk = false;
                            for (int t = 0; t < mPositionList.size(); t++) {
                                if (mPositionList.get(t).equals(String.valueOf(i))) {
                                    tempIsOk = true;
                                }
                            }
                            if (!tempIsOk) {
                                mPositionList.add(String.valueOf(i));
                            }
                        }
                    } else {
                        ivPoints[i].setImageResource(R.drawable.point_focus_off);
                    }
                }
            }
        });
    }

    /**
     * Back first requires every page to have been viewed. An empty or exactly "0" shortage total
     * submits at once; anything else opens the confirm window. The back key never reaches
     * super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (checkLookPage()) {
                calcTotalLack();
                //判断是否需要保存少货的数据
                if (StringUtil.isEmpty(mLackTotalNumber) || mLackTotalNumber.equals("0")) {
                    // 不需要保存直接提交
                    mPickStart = System.currentTimeMillis();
                    commit();
                } else {
                    showConfirmWindow();
                }
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Writes a display label into each row's "text" field based on idx. Only the first row's idx
     * decides whether idx counts from 0, and the V2 flow always counts from 0.
     */
    private void resetSeedBin(JSONArray jsonArray) {
        if (jsonArray == null) return;
        int num;
        boolean showCellLayer = mSp.getString("ShowCellLayer").equalsIgnoreCase("true");
        int filterToZeroOrOne = 0;
        if (isPickSeedV2 || (!jsonArray.isEmpty() && jsonArray.getJSONObject(0).getIntValue("idx") == 0)) {
            filterToZeroOrOne = 1; //idx从0开始
        }
        // With cell layers shown, idx is turned into a zero-based number and labeled by
        // calcSeedBin. Otherwise it is turned into a one-based number, so a zero-based idx of 4
        // shows as "5".
        if (showCellLayer) {
            for (int i = 0, len = jsonArray.size(); i < len; i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                num = json.getIntValue("idx");
                if (filterToZeroOrOne == 0) {
                    num = num - 1;
                }
                json.put("text", calcSeedBin(num));
            }
        } else {
            for (int i = 0, len = jsonArray.size(); i < len; i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                num = json.getIntValue("idx");
                if (filterToZeroOrOne != 0) {
                    num = num + 1;
                }
                json.put("text", String.valueOf(num));
            }
        }
    }

    /**
     * Groups rows by idx so that each cabinet gets one map. The first row of an idx creates the
     * map and later rows merge into it. found tells the two cases apart.
     */
    private void loadSeedBinData(JSONArray arr) {
        boolean found = false;
        mSeedList.clear();
        Map<Integer, HashMap<String, String>> binDatas = new HashMap<>();
        int cancelQty = 0;
        for (int i = 0, len = arr.size(); i < len; i++) {
            JSONObject o = arr.getJSONObject(i);
            HashMap<String, String> map;
            if (binDatas.containsKey(StringUtil.getIntValue(o, "idx", 0))) {
                map = binDatas.get(StringUtil.getIntValue(o, "idx", 0));
                found = true;
            } else {
                map = new HashMap<String, String>();
                found = false;
                cancelQty = 0;
                binDatas.put(StringUtil.getIntValue(o, "idx", 0), map);
                mSeedList.add(map);
            }
            if (map != null) {
                if (o.containsKey("text")) {
                    map.put("text", o.getString("text"));
                }
                // A row counts as cancelled when its text2 is 作废 or its bgcolor is "#FC3E0B".
                // cancel_qty stores how many cancelled rows have been seen since the last new map.
                if ((o.containsKey("text2") && o.getString("text2").equals("作废")) || (o.containsKey("bgcolor") && o.getString("bgcolor").equals("#FC3E0B"))) {
                    cancelQty++;
                    map.put("cancel_qty", String.valueOf(cancelQty));
                }
                //向map中放入拣货流程中返回的数量
                if (o.containsKey("text2")) {
                    String valueOld = map.get("text2");
                    // The first row of an idx sets text2 as is. Later numeric rows are summed, so
                    // "2" and "5" give "7". A numeric value replaces an earlier 作废, and anything
                    // else fills text2 only while it is still empty.
                    if (!found && !(map.containsKey("text2") && StringUtil.isNotEmpty(valueOld) && StringUtil.isQty(valueOld) && StringUtil.isQty(o.getString("text2")))) {
                        map.put("text2", o.getString("text2"));
                    } else if (o.getString("text2") != null && StringUtil.isQty(o.getString("text2")) && StringUtil.isNotEmpty(valueOld) && StringUtil.isQty(valueOld)) {
                        String text2 = "" + DecimalUtil.add(DecimalUtil.toBigDecimal(o.getString("text2")), DecimalUtil.toBigDecimal(map.get("text2")));
                        map.put("text2", text2);
                    } else if (o.getString("text2") != null && StringUtil.isQty(o.getString("text2")) && StringUtil.isNotEmpty(valueOld) && valueOld.equalsIgnoreCase("作废")) {
                        String text2 = o.getString("text2");
                        map.put("text2", text2);
                    } else {
                        if (o.getString("text2") != null && StringUtil.isEmpty(valueOld)) {
                            map.put("text2", o.getString("text2"));
                        }
                    }
                }
                // bgcolor comes from the first row of an idx, but a later "#99FF99" row overrides
                // it.
                if (o.containsKey("bgcolor") && (found == false || o.getString("bgcolor").equals("#99FF99"))) {
                    map.put("bgcolor", o.getString("bgcolor"));
                }
                if (o.containsKey("color")) {
                    map.put("color", o.getString("color"));
                }
                if (o.containsKey("is_limit_producedbatch")) {
                    map.put("is_limit_producedbatch", o.getString("is_limit_producedbatch"));
                }
                //已播种  累加
                if (o.containsKey("bgcolor") && o.getString("bgcolor").equals("#99FF99")) {
                    map.put("seed_qty", o.getString("text2"));
                    String text2_pick_total = o.getString("text2");
                    if (o.getString("text2").contains("缺")) {
                        text2_pick_total = text2_pick_total.substring(0, o.getString("text2").indexOf(" "));
                    }
                    qtyTotal = DecimalUtil.add(qtyTotal, DecimalUtil.toBigDecimal(text2_pick_total));
                }
            }
        }
        //计算播种数为作业单位
        if (DecimalUtil.greaterThanZero(SrcKSkuQty)) {
            for (int i = 0; i < mSeedList.size(); i++) {
                if (mSeedList.get(i).containsKey("text2") && mSeedList.get(i).get("text2") != null) {
                    Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
                    if (pattern.matcher(mSeedList.get(i).get("text2")).matches()) {
                        BigDecimal num1 = DecimalUtil.toBigDecimal(mSeedList.get(i).get("text2"));
                        if (DecimalUtil.greaterOrEqualThan(num1, SrcKSkuQty)) {
                            mSeedList.get(i).put("text2", String.valueOf(DecimalUtil.divide(num1, SrcKSkuQty)));
                        }
                    }
                }
            }
        }
        // The header shows the seeded total, divided by the ratio when one is set.
        showSetting(bin, DecimalUtil.greaterThanZero(SrcKSkuQty) ? DecimalUtil.divide(qtyTotal, SrcKSkuQty) : qtyTotal);
    }

    /**
     * Rebuilds mSeedList from mJSONArray after a shortage entry on one cabinet label and writes
     * that shortage into the matching rows. numSubmit is the entry in base units, so an entry of 3
     * at a ratio of 2 becomes 6.
     */
    private void loadSeedBinData(String lackNumber, String mLackBinId) { //局部刷新 mLackBinId->缺货仓位
        mSeedList.clear();
        Map<Integer, HashMap<String, String>> binDatas = new HashMap<>();
        BigDecimal numSubmit = DecimalUtil.toBigDecimal(lackNumber);
        if (DecimalUtil.greaterThanZero(SrcKSkuQty)) {
            numSubmit = DecimalUtil.multiply(numSubmit, SrcKSkuQty); //计算为基础单位
        }
        for (int i = 0, len = mJSONArray.size(); i < len; i++) {
            JSONObject o = mJSONArray.getJSONObject(i);
            HashMap<String, String> map;
            if (binDatas.containsKey(StringUtil.getIntValue(o, "idx", 0))) {
                map = binDatas.get(StringUtil.getIntValue(o, "idx", 0));
            } else {
                map = new HashMap<String, String>();
                binDatas.put(StringUtil.getIntValue(o, "idx", 0), map);
                mSeedList.add(map);
            }
            if (map != null) {
                if (o.containsKey("text")) {
                    map.put("text", o.getString("text"));
                }
                if (o.containsKey("text2")) {
                    String valueOld = map.get("text2");
                    // Rows are matched on their display label. The parameter mLackBinId shadows
                    // the field of the same name.
                    if (o.containsKey("text") && mLackBinId.equals(o.getString("text"))) {
                        String text2 = o.getString("text2");
                        // In the ratio path each matching row is short by the entry times that
                        // row's own source-SKU ratio. The other path spreads numSubmit over the
                        // matching rows in order.
                        if (!isPickSrcSku && DecimalUtil.greaterThanZero(SrcKSkuQty)) {
                            // 按原商品比率计算缺货数量
                            BigDecimal ratio = BigDecimal.ZERO;
                            // Cuts an earlier " 缺" suffix, so entering a shortage again on the
                            // same cabinet replaces the old one instead of adding to it.
                            if (o.getString("text2").contains("缺")) {
                                text2 = text2.substring(0, o.getString("text2").indexOf(" "));
                            }
                            for (int j = 0; j < SrcSkuIdList.size(); j++) {
                                // The ratio comes from the last source-SKU entry whose id matches
                                // the row's sku_id. It stays zero when none matches, and then the
                                // row's shortage is zero.
                                if (SrcSkuIdList.get(j).src_sku_id.equalsIgnoreCase(o.getString("sku_id"))) {
                                    ratio = DecimalUtil.toBigDecimal(SrcSkuIdList.get(j).qty);
                                }
                            }
                            BigDecimal valueIo = DecimalUtil.toBigDecimal(text2);
                            BigDecimal lackQty = DecimalUtil.multiply(DecimalUtil.toBigDecimal(lackNumber), ratio);
                            numSubmit = DecimalUtil.subtract(numSubmit, lackQty);
                            o.put("text2", text2 + "  缺" + lackQty);
                            o.put("lack", lackQty);
                            BigDecimal seedQty = DecimalUtil.subtract(valueIo, lackQty);
                            // The quantity shown in the confirm window is the row quantity in work
                            // units. A row of 6 at a ratio of 2 shows 3.
                            mLackRightNumber = String.valueOf(DecimalUtil.divide(valueIo, ratio));
                            // The new seeded count is the row's integer seededQty minus the
                            // shortage. It is written into seed_qty, picked_qty and seededQty, the
                            // fields that commit reads.
                            BigDecimal pickedQty = DecimalUtil.subtract(DecimalUtil.toBigDecimal(o.getIntValue("seededQty")), lackQty);
                            o.put("seed_qty", seedQty);
                            o.put("picked_qty", pickedQty);
                            o.put("seededQty", pickedQty);
                            // The idx of the row is used as a position in the inouts array. Items
                            // whose sku_id matches a source SKU receive the same counts, including
                            // the local_* copies.
                            if (!isPickSeedV2 && getInouts().getJSONObject(o.getIntValue("idx")).containsKey("items")) {
                                JSONArray items = getInouts().getJSONObject(o.getIntValue("idx")).getJSONArray("items");
                                if (items != null) {
                                    for (int j = 0; j < SrcSkuIdList.size(); j++) {
                                        SrcSkuIdListModel tempObj = SrcSkuIdList.get(j);
                                        JSONArray srcItems = findItemGroupSrc(items, tempObj.src_sku_id);
                                        if (srcItems.size() > 0) {
                                            for (int k = 0; k < srcItems.size(); k++) {
                                                JSONObject src = srcItems.getJSONObject(k);
                                                if (TextUtils.equals(src.getString("sku_id"), tempObj.src_sku_id)) {
                                                    src.put("seed_qty", pickedQty);
                                                    src.put("picked_qty", pickedQty);
                                                    src.put("seededQty", pickedQty);
                                                    src.put("this_seed_qty", seedQty);
                                                    src.put("local_seed_qty", pickedQty);
                                                    src.put("local_this_seed_qty", seedQty);
                                                    src.put("local_picked_qty", pickedQty);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // When an earlier row of the same cabinet already holds a "n  缺m"
                            // value, both parts are summed. That value must contain a space and
                            // the 缺 marker.
                            if (map.containsKey("text2") && StringUtil.isNotEmpty(valueOld) && !valueOld.contains("作废")) {
                                BigDecimal valueAdd = DecimalUtil.toBigDecimal(valueOld.substring(0, valueOld.indexOf(" ")));
                                BigDecimal lackAdd = DecimalUtil.toBigDecimal(valueOld.substring(valueOld.indexOf("缺") + 1));
                                map.put("text2", DecimalUtil.add(valueIo, valueAdd) + "  缺" + DecimalUtil.add(lackQty, lackAdd));
                            } else {
                                map.put("text2", text2 + "  缺" + lackQty);
                            }
                        } else {
                            if (o.getString("text2").contains("缺")) {
                                text2 = text2.substring(0, o.getString("text2").indexOf(" "));
                            }
                            BigDecimal valueIo = DecimalUtil.toBigDecimal(text2);
                            // Each row takes at most its own quantity from the remaining shortage.
                            // An entry of 5 over rows of 3 and 4 gives 缺3 and then 缺2.
                            BigDecimal lackQty = numSubmit.min(valueIo);
                            numSubmit = DecimalUtil.subtract(numSubmit, lackQty);
                            if (DecimalUtil.greaterThanZero(lackQty)) {
                                BigDecimal valueAdd = BigDecimal.ZERO;
                                String text2_old = map.get("text2");
                                String arrText2_old;
                                if (StringUtil.isNotEmpty(text2_old)) {
                                    valueAdd = DecimalUtil.toBigDecimal(text2_old.substring(0, text2_old.indexOf(" ")));
                                    arrText2_old = text2_old.substring(text2_old.indexOf("缺") + 1);
                                } else {
                                    arrText2_old = "";
                                }
                                //加上原来的数
                                if (StringUtil.isNotEmpty(arrText2_old)) {
                                    // The cabinet map adds this row's quantity and shortage to the
                                    // totals of the earlier rows with the same idx. It only adds
                                    // when the earlier quantity part is positive.
                                    map.put("text2", (DecimalUtil.greaterThanZero(valueAdd) ? DecimalUtil.add(valueAdd, DecimalUtil.toBigDecimal(text2)) : text2) + "  缺" + DecimalUtil.add(lackQty, DecimalUtil.toBigDecimal(arrText2_old)));
                                } else {
                                    map.put("text2", (DecimalUtil.greaterThanZero(valueAdd) ? DecimalUtil.add(valueAdd, DecimalUtil.toBigDecimal(text2)) : text2) + "  缺" + lackQty);
                                }
                                mLackRightNumber = (DecimalUtil.greaterThanZero(valueAdd) ? DecimalUtil.add(valueAdd, DecimalUtil.toBigDecimal(text2)) : text2) + "";
                                o.put("text2", text2 + "  缺" + lackQty);
                            } else {
                                String text2_old = map.get("text2");
                                String pickText2_old;
                                String arrText2_old;
                                if (StringUtil.isNotEmpty(text2_old)) {
                                    pickText2_old = text2_old.substring(0, text2_old.indexOf(" "));
                                    arrText2_old = text2_old.substring(text2_old.indexOf("缺") + 1);
                                } else {
                                    pickText2_old = "";
                                    arrText2_old = "";
                                }
                                if (StringUtil.isNotEmpty(pickText2_old)) {
                                    map.put("text2", DecimalUtil.add(DecimalUtil.toBigDecimal(text2), DecimalUtil.toBigDecimal(pickText2_old)) + "  缺" + DecimalUtil.toBigDecimal(arrText2_old));
                                    mLackRightNumber = "" + DecimalUtil.add(DecimalUtil.toBigDecimal(text2), DecimalUtil.toBigDecimal(pickText2_old));
                                } else {
                                    map.put("text2", text2 + "  缺" + DecimalUtil.toBigDecimal(arrText2_old));
                                    mLackRightNumber = text2;
                                }
                                o.put("text2", text2);
                            }
                            o.put("lack", lackQty);
                            BigDecimal seedQty = DecimalUtil.subtract(valueIo, lackQty);
                            BigDecimal pickedQty = DecimalUtil.subtract(DecimalUtil.toBigDecimal(o.getIntValue("seededQty")), lackQty);
                            o.put("seed_qty", seedQty);
                            o.put("picked_qty", pickedQty);
                            o.put("seededQty", pickedQty);
                            // Non-V2 waves write the new counts into the items of this inout whose
                            // sku_id equals skuId.
                            if (!isPickSeedV2 && getInouts().getJSONObject(o.getIntValue("idx")).containsKey("items")) {
                                JSONArray items = getInouts().getJSONObject(o.getIntValue("idx")).getJSONArray("items");
                                if (items != null) {
                                    JSONArray skuItems = findItemArray(items, skuId);
                                    if (skuItems.size() > 0) {
                                        for (int k = 0; k < skuItems.size(); k++) {
                                            JSONObject src = skuItems.getJSONObject(k);
                                            if (TextUtils.equals(src.getString("sku_id"), skuId)) {
                                                src.put("seed_qty", pickedQty);
                                                src.put("picked_qty", pickedQty);
                                                src.put("seededQty", pickedQty);
                                                src.put("this_seed_qty", seedQty);
                                                src.put("local_seed_qty", pickedQty);
                                                src.put("local_this_seed_qty", seedQty);
                                                src.put("local_picked_qty", pickedQty);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else if (DecimalUtil.greaterThanZero(SrcKSkuQty) && o.getString("text2").contains("缺")) {
                        if (map.containsKey("text2") && StringUtil.isNotEmpty(valueOld)) {
                            String text2_1 = o.getString("text2");
                            BigDecimal pickCur = DecimalUtil.toBigDecimal(text2_1.substring(0, text2_1.indexOf(" ")));
                            BigDecimal lackCur = DecimalUtil.toBigDecimal(text2_1.substring(text2_1.indexOf("缺") + 1));
                            BigDecimal pickOld = DecimalUtil.toBigDecimal(valueOld.substring(0, valueOld.indexOf(" ")));
                            BigDecimal lackOld = DecimalUtil.toBigDecimal(valueOld.substring(valueOld.indexOf("缺") + 1));
                            map.put("text2", DecimalUtil.add(pickCur, pickOld) + "  缺" + DecimalUtil.add(lackCur, lackOld));
                            Log.e("text2:", map.toString());
                        } else {
                            map.put("text2", o.getString("text2"));
                        }
                    } else if (map.containsKey("text2") && StringUtil.isNotEmpty(valueOld) && StringUtil.isQty(valueOld) && StringUtil.isQty(o.getString("text2"))) {
                        map.put("text2", "" + DecimalUtil.add(DecimalUtil.toBigDecimal(o.getString("text2")), DecimalUtil.toBigDecimal(valueOld)));
                    } else {
                        map.put("text2", o.getString("text2"));
                    }
                }
                // The edited cabinet gets bgcolor "#FFD700" in both the map and the row.
                // calcTotalLack and calcTotalLackV2 later scan the rows for exactly this value.
                if (o.containsKey("bgcolor")) {
                    if (o.containsKey("text") && mLackBinId.equals(o.getString("text"))) {
                        String text = "#FFD700";
                        map.put("bgcolor", text);
                        o.put("bgcolor", text);
                    } else {
                        map.put("bgcolor", o.getString("bgcolor"));
                    }
                }
                if (o.containsKey("color")) {
                    map.put("color", o.getString("color"));
                }
            }
        }
        //计算播种数为作业单位
        if (DecimalUtil.greaterThanZero(SrcKSkuQty)) {
            for (int i = 0; i < mSeedList.size(); i++) {
                if (mSeedList.get(i).containsKey("text2") && mSeedList.get(i).get("text2") != null) {
                    Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
                    String value = mSeedList.get(i).get("text2");
                    if (StringUtil.isNotEmpty(value) && value.contains("缺")) {
                        if (DecimalUtil.greaterOrEqualThan(DecimalUtil.toBigDecimal(value.substring(0, value.indexOf(" "))), SrcKSkuQty)) {
                            mSeedList.get(i).put("text2", DecimalUtil.divide(DecimalUtil.toBigDecimal(value.substring(0, value.indexOf(" "))), SrcKSkuQty) + "  缺" + DecimalUtil.divide(DecimalUtil.toBigDecimal(value.substring(value.indexOf("缺") + 1)), SrcKSkuQty));
                        }
                    } else {
                        if (pattern.matcher(value).matches()) {
                            BigDecimal num1 = DecimalUtil.toBigDecimal(value);
                            if (DecimalUtil.greaterOrEqualThan(num1, SrcKSkuQty)) {
                                mSeedList.get(i).put("text2", String.valueOf(DecimalUtil.divide(num1, SrcKSkuQty)));
                            }
                        }
                    }
                }
            }
        }
        // The list goes to the last page's adapter, and every page is then refreshed through the
        // pager adapter.
        mAdapter.changeListData(mSeedList);
        mMyViewPagerAdapter.notifyDataSetChanged();
    }

    /**
     * Header text holding the seeded quantity and the pick bin.
     */
    private void showSetting(String bin, BigDecimal qtyTotal) {
        String tipStr = "应拣数:" + DecimalUtil.getShowBigDecimal(qtyTotal) + " 仓位：" + bin;
        settingTxt.setText(tipStr);
    }

    /**
     * Only request 100 from the settings screen is handled here. The rows are reparsed from mJson,
     * qtyTotal is reset because loadSeedBinData adds to it, and the pages are rebuilt.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 100) {
            layerCount = getLayerCount();
            if (!StringUtil.isEmpty(mJson)) {
                qtyTotal = BigDecimal.ZERO;
                mJSONArray = JSONArray.parseArray(mJson);
                resetSeedBin(mJSONArray);
                loadSeedBinData(mJSONArray);
            }
            initData();
        }
    }

    /**
     * Adds the wave id and the offline flag to the page attributes that the base class collects.
     */
    @Override
    protected Map<String, Object> pageExt() {
        // 页面扩展属性
        Map<String, Object> pageExt = super.pageExt();
        pageExt.put("wave_id", mWaveId); //批次id
        pageExt.put("isOffline", isOfflineWave);//是否为脱机拣货

        return pageExt;
    }

    /**
     * Runs after the return-goods window in the non-V2 flow. Rows whose io_id appears in the
     * returned list are reset to bgcolor "#FFFFFF" with zero seed and picked counts, and then the
     * cabinet maps are rebuilt into a temporary list.
     */
    private void updateData(JSONArray jsonArray) {
        isUpdate = true;
        qtyTotal = BigDecimal.ZERO;
        boolean found = false;
        Map<Integer, HashMap<String, String>> binDatas = new HashMap<>();
        int cancelQty = 0;
        ArrayList<HashMap<String, String>> tempseedList = new ArrayList<>();
        Integer numInit = 0;
        for (int i = 0; i < jsonArray.size(); i++) {
            String io_id = StringUtil.getString(jsonArray.getJSONObject(i), "io_id");
            for (int j = 0; j < mJSONArray.size(); j++) {
                JSONObject jo = mJSONArray.getJSONObject(j);
                // Each returned entry's io_id is compared with every row. Several rows with the
                // same io_id are all reset.
                if (jo.containsKey("bgcolor") && jo.containsKey("io_id") && io_id.equals(StringUtil.getString(jo, "io_id"))) {
                    String finalBgcolor = "#FFFFFF";
                    jo.put("bgcolor", finalBgcolor);
                    jo.put("seed_qty", numInit);
                    jo.put("picked_qty", numInit);
                }
            }
        }
        for (int i = 0, len = mJSONArray.size(); i < len; i++) {
            JSONObject o = mJSONArray.getJSONObject(i);
            HashMap<String, String> map;
            if (binDatas.containsKey(StringUtil.getIntValue(o, "idx", 0))) {
                map = binDatas.get(StringUtil.getIntValue(o, "idx", 0));
                found = true;
            } else {
                map = new HashMap<String, String>();
                found = false;
                cancelQty = 0;
                binDatas.put(StringUtil.getIntValue(o, "idx", 0), map);
                tempseedList.add(map);
            }
            if (map != null) {
                if (o.containsKey("text")) {
                    map.put("text", o.getString("text"));
                }
                if ((o.containsKey("text2") && o.getString("text2").equals("作废")) || (o.containsKey("bgcolor") && o.getString("bgcolor").equals("#FC3E0B"))) {
                    cancelQty++;
                    map.put("cancel_qty", String.valueOf(cancelQty));
                }
                //向map中放入拣货流程中返回的数量
                if (o.containsKey("text2")) {
                    String valueOld = map.get("text2");
                    if (!found && !(map.containsKey("text2") && StringUtil.isNotEmpty(valueOld) && StringUtil.isQty(valueOld) && StringUtil.isQty(o.getString("text2")))) {
                        map.put("text2", o.getString("text2"));
                    } else if (o.getString("text2") != null && StringUtil.isQty(o.getString("text2")) && StringUtil.isNotEmpty(valueOld) && StringUtil.isQty(valueOld)) {
                        String text2 = "" + DecimalUtil.add(DecimalUtil.toBigDecimal(o.getString("text2")), DecimalUtil.toBigDecimal(map.get("text2")));
                        map.put("text2", text2);
                    } else if (o.getString("text2") != null && StringUtil.isQty(o.getString("text2")) && StringUtil.isNotEmpty(valueOld) && valueOld.equalsIgnoreCase("作废")) {
                        String text2 = o.getString("text2");
                        map.put("text2", text2);
                    } else {
                        if (o.getString("text2") != null && StringUtil.isEmpty(valueOld)) {
                            map.put("text2", o.getString("text2"));
                        }
                    }
                }
                if (o.containsKey("bgcolor") && (found == false || o.getString("bgcolor").equals("#99FF99"))) {
                    map.put("bgcolor", o.getString("bgcolor"));
                }
                if (o.containsKey("color")) {
                    map.put("color", o.getString("color"));
                }
                if (o.containsKey("is_limit_producedbatch")) {
                    map.put("is_limit_producedbatch", o.getString("is_limit_producedbatch"));
                }
                //已播种
                if (o.containsKey("bgcolor") && o.getString("bgcolor").equals("#99FF99")) {
                    // Seeded rows add the quantity before the first space, so "6  缺2" adds 6.
                    map.put("seed_qty", o.getString("text2"));
                    qtyTotal = DecimalUtil.add(qtyTotal, DecimalUtil.toBigDecimal(o.getString("text2").contains("缺") ? o.getString("text2").substring(0, o.getString("text2").indexOf(" ")) : o.getString("text2")));
                } else if (o.containsKey("bgcolor") && o.getString("bgcolor").equals("#FFD700")) {//计算缺数
                    // Shortage rows also add their quantity part. A plain number without a space
                    // is added whole.
                    BigDecimal text2_pick_total;
                    if (o.getString("text2").contains(" ")) {
                        text2_pick_total = DecimalUtil.toBigDecimal(o.getString("text2").substring(0, o.getString("text2").indexOf(" ")));
                    } else {
                        text2_pick_total = DecimalUtil.toBigDecimal(o.getString("text2"));
                    }
                    map.put("seed_qty", "" + text2_pick_total);
                    qtyTotal = DecimalUtil.add(qtyTotal, text2_pick_total);
                } else {
                    map.put("seed_qty", 0 + "");
                    map.put("text2", 0 + "");
                }
            }
        }
        //计算播种数为作业单位
        if (DecimalUtil.greaterThanZero(SrcKSkuQty)) {
            // Unlike loadSeedBinData, qtyTotal itself is converted to work units here, and commit
            // later divides again unless isLoadInout is set.
            qtyTotal = DecimalUtil.divide(qtyTotal, SrcKSkuQty);
            for (int i = 0; i < tempseedList.size(); i++) {
                if (tempseedList.get(i).containsKey("text2") && tempseedList.get(i).get("text2") != null) {
                    Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
                    if (pattern.matcher(tempseedList.get(i).get("text2")).matches()) {
                        BigDecimal num1 = DecimalUtil.toBigDecimal(tempseedList.get(i).get("text2"));
                        if (DecimalUtil.greaterOrEqualThan(num1, SrcKSkuQty)) {
                            tempseedList.get(i).put("text2", String.valueOf(DecimalUtil.divide(num1, SrcKSkuQty)));
                        }
                    }
                }
            }
        }
        showSetting(bin, qtyTotal);
        // Submission happens automatically only when every "#FFD700" row already carries a lack
        // field, which calcTotalLack writes for rows outside the current entry.
        boolean isBinFull = true;
        for (int i = 0; i < mJSONArray.size(); i++) {
            JSONObject jo = mJSONArray.getJSONObject(i);
            if (jo.containsKey("bgcolor") && jo.getString("bgcolor").equals("#FFD700") && !jo.containsKey("lack")) {
                isBinFull = false;
            }
        }
        // commit runs before mSeedList is replaced, so the grid refresh below happens even when
        // commit has started a request or finished the screen.
        if (isBinFull) {
            mPickStart = System.currentTimeMillis();
            calcTotalLack();
            commit();
        }
        mSeedList.clear();
        mSeedList.addAll(tempseedList);
        mAdapter.changeListData(mSeedList);
        mMyViewPagerAdapter.notifyDataSetChanged();
    }

    /**
     * 缺货确认弹窗 提交 取消 关闭
     */
    protected void showConfirmWindow() {
        // Builds the shortage confirm window from the values calcTotalLack left in the fields.
        // Cabinet text appears only after a shortage has been entered in this session.
        mViewPop = View.inflate(mBaseContext, R.layout.popu_look_sku_seed, null);
        mMPopWindow = new MPopWindow(mViewPop, IErpLookSkuSeededNewActivity.this);
        TextView tvTotal = mViewPop.findViewById(R.id.tv_lack_number_total);
        TextView tvLackNumber = mViewPop.findViewById(R.id.tv_lack_number);
        TextView tvLackBinId = mViewPop.findViewById(R.id.tv_lack_bin_id);
        TextView tvLackToBinId = mViewPop.findViewById(R.id.tv_lack_bin_id_right);
        TextView tvLackToBinidNumber = mViewPop.findViewById(R.id.tv_lack_bin_id_number);
        TextView tvLackInfo1 = mViewPop.findViewById(R.id.tv_lack_info_1);
        TextView tvLackInfo2 = mViewPop.findViewById(R.id.tv_lack_info_2);


        tvTotal.setVisibility(View.VISIBLE);
        tvLackNumber.setText(mLackTotalNumber);
        if (!StringUtil.isEmpty(mLackBinId)) {
            tvLackBinId.setText(mLackBinId + "号柜缺货:"); //此仓位缺货
            tvLackInfo1.setText("(应拣:");
            tvLackInfo2.setText(")");
        }
        tvLackToBinidNumber.setText(!StringUtil.isEmpty(mLackNumber) ? mLackNumber : "");
        tvLackToBinId.setText(!StringUtil.isEmpty(mLackRightNumber) ? mLackRightNumber : "");
        // Confirm submits: the V2 flow adjusts with only the recorded shortages, and the other
        // flow calls commit.
        mViewPop.findViewById(R.id.btn_commit).setOnClickListener(v -> {

            mMPopWindow.dismiss();
            if (isPickSeedV2) {
                adjust(false);
            } else {
                mPickStart = System.currentTimeMillis();
                commit();
            }
        });
        // Cancel in the V2 flow adjusts with every cabinet fully short. In the other flow it
        // returns result 300 without submitting anything.
        mViewPop.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            mMPopWindow.dismiss();
            if (isPickSeedV2) {
                adjust(true);
            } else {
                Intent intent = new Intent();
                setResult(300, intent);
                finish();
            }
        });
        mViewPop.findViewById(R.id.iv_cancel).setOnClickListener(v -> mMPopWindow.dismiss());
        mMPopWindow.showPop(mViewPop, Gravity.CENTER, 0, 0);
    }

    /**
     * 点击柜号弹窗录入缺货数量
     */
    protected void changeLackWindow(final String binId, final String pick_number) {
        // Pre-fills the entry with the cabinet quantity, without any " 缺" part. That quantity is
        // the upper limit, so "6  缺2" pre-fills 6, and entering 7 or 0 is rejected.
        mView = View.inflate(mBaseContext, R.layout.popu_look_sku_seed_lack, null);
        mMPopWindow_lack = new MPopWindow(mView, IErpLookSkuSeededNewActivity.this);
        final EditText mEtLack = mView.findViewById(R.id.tv_lack_number);
        mEtLack.setText(pick_number);
        BigDecimal tempNumber = BigDecimal.ZERO;
        if (!StringUtil.isEmpty(pick_number)) {
            String lackNumber = pick_number;
            if (lackNumber.contains("缺")) {
                lackNumber = lackNumber.substring(0, lackNumber.indexOf(" "));
            }
            mEtLack.setText(lackNumber);
            tempNumber = DecimalUtil.toBigDecimal(lackNumber);
        }
        mEtLack.setSelection(mEtLack.getText().length());  // 设置光标到字尾
        final BigDecimal finalPick_number = tempNumber;
        mView.findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BigDecimal tempIsOk1 = BigDecimal.ZERO;
                if (!StringUtil.isEmpty(mEtLack.getText().toString())) {
                    tempIsOk1 = DecimalUtil.toBigDecimal(mEtLack.getText().toString());
                }
                if (StringUtil.isEmpty(mEtLack.getText().toString())) {
                    showToast("请输入缺货数量");
                } else if (DecimalUtil.smallerAndEqualZero(tempIsOk1) || DecimalUtil.greaterThan(tempIsOk1, finalPick_number)) {
                    showToast("缺货数量需小于等于应拣数量,大于0");
                } else {
                    // On a valid entry the shortage is stored, applied to the rows by
                    // loadSeedBinData, and the cabinet number is recorded once in mLackBinList.
                    mLackNumber = mEtLack.getText().toString();
                    mLackBinId = binId;
                    loadSeedBinData(mLackNumber, binId);
                    if (mLackBinList.isEmpty()) {
                        mLackBinList.add(StringUtil.toInt(binId));
                    } else if (!mLackBinList.contains(StringUtil.toInt(binId))) {
                        mLackBinList.add(StringUtil.toInt(binId));
                    }
                    mMPopWindow_lack.dismiss();
                }

            }
        });
        mView.findViewById(R.id.btn_cancel).setOnClickListener(v -> mMPopWindow_lack.dismiss());
        mView.findViewById(R.id.iv_cancel).setOnClickListener(v -> mMPopWindow_lack.dismiss());
        mMPopWindow_lack.showPop(mView, Gravity.CENTER, 0, 0);
    }

    /**
     * 计算除本次输入缺货外的所有缺货数量
     */
    private void calcTotalLack() {
        // Sums the shortage of every "#FFD700" row outside the cabinet just edited, writing lack,
        // seed_qty and picked_qty into those rows, and then adds the current entry. An exception
        // leaves mLackTotalNumber as it was.
        try {
            BigDecimal totalLack = BigDecimal.ZERO;
            for (int j = 0; j < mJSONArray.size(); j++) {
                JSONObject jo = mJSONArray.getJSONObject(j);
                if (jo.containsKey("bgcolor") && jo.getString("bgcolor").equals("#FFD700")) {//计算缺数
                    //判断不等于本次缺货仓位
                    if (jo.containsKey("text") && !jo.getString("text").equals(mLackBinId)) {
                        String tempLack = jo.getString("text2");
                        // A #FFD700 row whose text2 holds a plain number counts as seeded in full
                        // with no shortage.
                        BigDecimal tVal_pick_total = DecimalUtil.toBigDecimal(tempLack.contains(" ") ? tempLack.substring(0, tempLack.indexOf(" ")) : tempLack);
                        BigDecimal tVal_lack_total = tempLack.contains("缺") ? DecimalUtil.toBigDecimal(tempLack.substring(tempLack.indexOf("缺") + 1)) : BigDecimal.ZERO;
                        totalLack = DecimalUtil.add(totalLack, tVal_lack_total);
                        jo.put("lack", tVal_lack_total + ""); // 缺货数量
                        jo.put("seed_qty", DecimalUtil.subtract(tVal_pick_total, tVal_lack_total)); //播种数量
                        jo.put("picked_qty", DecimalUtil.subtract(tVal_pick_total, tVal_lack_total)); //播种数量
                    }
                }

            }

            // Shortages of other bins are stored in base units, so they are divided by SrcKSkuQty
            // before mLackNumber is added. Example: ratio 2, other bins short 4, current entry 3
            // gives a total of 2 + 3 = 5. With no current entry a non-zero sum is divided the same way.
            if (!StringUtil.isEmpty(mLackNumber)) {
                BigDecimal tVal_lack_total_local = DecimalUtil.toBigDecimal(mLackNumber);
                if (!isPickSrcSku && DecimalUtil.greaterThanZero(SrcKSkuQty)) {
                    totalLack = DecimalUtil.divide(totalLack, SrcKSkuQty);
                }
                totalLack = DecimalUtil.add(totalLack, tVal_lack_total_local);
            } else if (!isPickSrcSku && DecimalUtil.greaterThanZero(SrcKSkuQty) && DecimalUtil.greaterThanZero(totalLack)) {
                totalLack = DecimalUtil.divide(totalLack, SrcKSkuQty);
            }
            // Stored as a decimal string. The back key treats only an empty value or exactly "0"
            // as having no shortage.
            mLackTotalNumber = String.valueOf(totalLack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The V2 total counts every "#FFD700" row, the cabinet just edited included, with no ratio
     * division. Each row adds an adjust entry keyed by its idx with its shortage as adjustQty.
     */
    private void calcTotalLackV2() {
        try {
            BigDecimal totalLack = BigDecimal.ZERO;
            mAdjustSeedList.clear();
            for (int j = 0; j < mJSONArray.size(); j++) {
                JSONObject jo = mJSONArray.getJSONObject(j);
                if (jo.containsKey("bgcolor") && jo.getString("bgcolor").equals("#FFD700")) {//计算缺数
                    String tempLack = jo.getString("text2");
                    // Each text2 must have the "n  缺m" form. For a plain number indexOf gives -1
                    // and substring throws; the catch then leaves mLackTotalNumber unchanged and
                    // the adjust list partly filled.
                    BigDecimal tVal_pick_total = DecimalUtil.toBigDecimal(tempLack.substring(0, tempLack.indexOf(" ")));
                    BigDecimal tVal_lack_total = DecimalUtil.toBigDecimal(tempLack.substring(tempLack.indexOf("缺") + 1));
                    totalLack = DecimalUtil.add(totalLack, tVal_lack_total);
                    jo.put("lack", tVal_lack_total + ""); // 缺货数量
                    jo.put("seed_qty", DecimalUtil.subtract(tVal_pick_total, tVal_lack_total)); //播种数量
                    jo.put("picked_qty", DecimalUtil.subtract(tVal_pick_total, tVal_lack_total)); //播种数量

                    OfflinePickReqBean.PickSku.BinIdAdjustSeedQtyBean adjustSeedQtyBean = new OfflinePickReqBean.PickSku.BinIdAdjustSeedQtyBean();
                    adjustSeedQtyBean.binId = jo.getString("idx");
                    adjustSeedQtyBean.adjustQty = tVal_lack_total + "";

                    mAdjustSeedList.add(adjustSeedQtyBean);

                }

            }
            mLackTotalNumber = String.valueOf(totalLack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 全部缺货
     */
    private void calcTotalLackAll() {
        // Treats every seeded or shortage row as fully short: lack becomes the row quantity and
        // the seed counts become zero. "6  缺2" gives a shortage of 6, and the adjust list gets one
        // entry per such row.
        try {
            BigDecimal totalLack = BigDecimal.ZERO;
            mAdjustSeedList.clear();
            for (int j = 0; j < mJSONArray.size(); j++) {
                JSONObject jo = mJSONArray.getJSONObject(j);
                if (jo.containsKey("bgcolor") && (jo.getString("bgcolor").equals("#99FF99") || jo.getString("bgcolor").equals("#FFD700"))) {//计算缺数
                    BigDecimal tVal_pick_total;
                    if (jo.getString("text2").contains(" ")) {
                        tVal_pick_total = DecimalUtil.toBigDecimal(jo.getString("text2").substring(0, jo.getString("text2").indexOf(" ")));
                    } else {
                        tVal_pick_total = DecimalUtil.toBigDecimal(jo.getString("text2"));
                    }
                    totalLack = DecimalUtil.add(totalLack, tVal_pick_total);
                    jo.put("lack", tVal_pick_total + ""); // 缺货数量
                    jo.put("seed_qty", DecimalUtil.subtract(tVal_pick_total, tVal_pick_total)); //播种数量
                    jo.put("picked_qty", DecimalUtil.subtract(tVal_pick_total, tVal_pick_total)); //播种数量

                    OfflinePickReqBean.PickSku.BinIdAdjustSeedQtyBean adjustSeedQtyBean = new OfflinePickReqBean.PickSku.BinIdAdjustSeedQtyBean();
                    adjustSeedQtyBean.binId = jo.getString("idx");
                    adjustSeedQtyBean.adjustQty = tVal_pick_total + "";

                    mAdjustSeedList.add(adjustSeedQtyBean);

                }

            }
            mLackTotalNumber = String.valueOf(totalLack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * While the return-goods window is showing, the activity drops every touch event, so the
     * operator must use its button.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mMPopWindowBack != null && mMPopWindowBack.isShowing()) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Lists the quantity to return per cabinet, merging entries with the same label. V2 entries
     * use binId + 1 and returnQty, the others use text and seed_qty, so two entries of 2 and 3 for
     * cabinet "4" show one line of 5.
     */
    protected void showConfirmWindowSkip(JSONArray jsonArray, String rvData) {
        mViewBack = View.inflate(mBaseContext, R.layout.popu_confirm_look, null);
        mMPopWindowBack = new MPopWindow(mViewBack, IErpLookSkuSeededNewActivity.this);
        mMPopWindowBack.setFocusable(false);
        mMPopWindowBack.setOutsideTouchable(false);
        LinearLayout layout = mViewBack.findViewById(R.id.layout_back);
        JSONArray mDatas = new JSONArray();
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            String text = isPickSeedV2 ? String.valueOf(StringUtil.toInt(object.getString("binId")) + 1) : object.getString("text");
            String seed_qty = isPickSeedV2 ? object.getString("returnQty") : object.getString("seed_qty");
            object.put("text_bin", text);
            object.put("seed_qty", seed_qty);
            boolean isHave = false;
            for (int s = 0; s < mDatas.size(); s++) {
                if (mDatas.getJSONObject(s).getString("text_bin").equalsIgnoreCase(text)) {
                    mDatas.getJSONObject(s).put("text_bin", text);
                    mDatas.getJSONObject(s).put("seed_qty", String.valueOf(DecimalUtil.add(DecimalUtil.toBigDecimal(seed_qty), DecimalUtil.toBigDecimal(mDatas.getJSONObject(s).getString("seed_qty")))));
                    isHave = true;
                }
            }
            if (!isHave) {
                mDatas.add(object);
            }
        }
        // The ratio division applies only to the displayed text. mDatas keeps the base-unit sums
        // that updateData receives.
        for (int i = 0; i < mDatas.size(); i++) {
            JSONObject object = mDatas.getJSONObject(i);
            String text = object.getString("text_bin");
            String seed_qty = object.getString("seed_qty");
            if (DecimalUtil.greaterThanZero(SrcKSkuQty)) {
                seed_qty = String.valueOf(DecimalUtil.divide(DecimalUtil.toBigDecimal(seed_qty), SrcKSkuQty));
            }
            View viewText = View.inflate(mBaseContext, R.layout.common_textview, null);
            TextView tvName = viewText.findViewById(R.id.tv_bin_back);
            tvName.setText(text + "号柜放回数量：" + seed_qty);
            layout.addView(viewText);
        }
        // Confirm in the non-V2 flow passes the merged entries to updateData. In V2 it returns
        // result 300 with the raw response and isCalcNext.
        mViewBack.findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMPopWindowBack.dismiss();
                if (!isPickSeedV2) {
                    updateData(mDatas);
                } else {
                    Intent intent = new Intent();
                    Bundle mBundle = new Bundle();
                    mBundle.putString("rvData", rvData);
                    mBundle.putBoolean("isCalcNext", true);
                    intent.putExtras(mBundle);
                    setResult(300, intent);
                    finish();
                }
            }
        });

        mMPopWindowBack.showPop(mViewBack, Gravity.CENTER, 0, 0);
    }


    /**
     * 本商品已拣货完成 提示放回商品
     */
    protected void showConfirmWindowFinish() {
        // Shown when the server reports the SKU as already picked. Confirm returns result 800 with
        // the wave id.
        mViewFinish = View.inflate(mBaseContext, R.layout.popu_confirm_finish, null);
        mMPopWindowFinish = new MPopWindow(mViewFinish, IErpLookSkuSeededNewActivity.this);
        mMPopWindowFinish.setFocusable(false);
        mMPopWindowFinish.setOutsideTouchable(false);
        mViewFinish.findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle mBundle = new Bundle();
                mBundle.putString("waveId", mWaveId);
                intent.putExtras(mBundle);
                IErpLookSkuSeededNewActivity.this.setResult(800, intent);
                IErpLookSkuSeededNewActivity.this.finish();
                mMPopWindowFinish.dismiss();
            }
        });

        mMPopWindowFinish.showPop(mViewFinish, Gravity.CENTER, 0, 0);
    }

    /**
     * The V2 flow returns result 700 at once with the flags and the shortage cabinets, with no
     * request. The other flow builds a pick request from pickObject and qtyTotal.
     */
    private void commit() {
        if (isPickSeedV2) {

            Intent intent = new Intent();
            Bundle mBundle = new Bundle();
            isClickBack = true;
            mBundle.putBoolean("isCalcNext", isCalcNextV2);
            mBundle.putBoolean("isLoadInout", isLoadInout);
            mBundle.putBoolean("isHaveChecked", isHaveChecked);
            mBundle.putIntegerArrayList("lackBinList", mLackBinList);
            intent.putExtras(mBundle);
            setResult(700, intent);
            finish();
        } else {
            if (pickObject == null) {
                setErrorInfo("方法[pick]数据错误");
                return;
            }
            OfflinePickReqBean.PickWaveBean waveBean = null;
            OfflinePickReqBean.PickSku pickSkuBean = null;
            // qtyTotal is replaced by the net work-unit quantity. The response handler later uses
            // this value to update pickObject.
            if (!isPickSrcSku && DecimalUtil.greaterThanZero(SrcKSkuQty) && !isLoadInout) {
                qtyTotal = DecimalUtil.divide(qtyTotal, SrcKSkuQty);
            }
            qtyTotal = DecimalUtil.subtract(qtyTotal, DecimalUtil.toBigDecimal(mLackTotalNumber));
            BigDecimal tval_bin_qty = StringUtil.getBigDecimal(pickObject, "qty");
            BigDecimal tVal_picked_qty = StringUtil.getBigDecimal(pickObject, "picked_qty");
            tVal_picked_qty = DecimalUtil.add(tVal_picked_qty, qtyTotal);
            // Decides whether the bin line is complete. Example: qty 10, picked 4, a seeded total
            // of 6 and a shortage of 1 give 4 + 5 = 9, which is below 10, so IsCalcNext is false.
            boolean isTrue = DecimalUtil.greaterOrEqualThan(tVal_picked_qty, tval_bin_qty);
            waveBean = new OfflinePickReqBean.PickWaveBean();
            waveBean.WaveId = StringUtil.toInt(mWaveId);
            waveBean.PartnerBId = StringUtil.getString(pickObject, "PartnerBId");
            waveBean.pickType = isOfflineWave ? 2 : 0;
            waveBean.waveType = StringUtil.getIntValue(pickObject, "type", 0);
            waveBean.IsCalcNext = isTrue;
            waveBean.IsPickInvert = false;

            pickSkuBean = new OfflinePickReqBean.PickSku();
            pickSkuBean.skuId = isPickSrcSku ? skuId : StringUtil.getString(pickObject, "sku_id");
            pickSkuBean.qty = qtyTotal;
            pickSkuBean.LackTotal = DecimalUtil.toBigDecimal(mLackTotalNumber);
            pickSkuBean.bin = StringUtil.getString(pickObject, "bin");
            // _SkuSnActivated comes from the base class. The serial number is sent only when this
            // SKU is serial-tracked.
            if ((_SkuSnActivated || WmsConfig.getInstance().getConfig().P2DSpeedFunction) && isSkuSn) {
                if (pickSkuBean.PickSpecialSku == null) {
                    pickSkuBean.PickSpecialSku = new OfflinePickReqBean.PickSku.PickSpecialSkuBean();

                }
                pickSkuBean.PickSpecialSku.SkuSn = skuSn;
            }
            if (isPickSrcSku) {
                if (pickSkuBean.PickSpecialSku == null) {
                    pickSkuBean.PickSpecialSku = new OfflinePickReqBean.PickSku.PickSpecialSkuBean();

                }
                //原商品ID
                pickSkuBean.PickSpecialSku.CombineSkuId = combine_sku_id;
            }
            if (WmsConfig.getInstance().getConfig().EnableProducedBatch || StringUtil.isNotEmpty(StringUtil.getString(pickObject, "batch_id"))) {
                if (pickSkuBean.PickProduceBatchInfo == null) {
                    pickSkuBean.PickProduceBatchInfo = new OfflinePickReqBean.PickSku.PickProduceBatchInfoBean();
                }
                pickSkuBean.PickProduceBatchInfo.BatchId = StringUtil.getString(pickObject, "batch_id");
                pickSkuBean.PickProduceBatchInfo.ProducedDate = StringUtil.getString(pickObject, "produced_date");
                pickSkuBean.PickProduceBatchInfo.ExpirationDate = StringUtil.getString(pickObject, "expiration_date");
                pickSkuBean.PickProduceBatchInfo.SupplierId = StringUtil.getIntValue(pickObject, "supplier_id");
                pickSkuBean.PickProduceBatchInfo.IsLimitPickProduceBatch = StringUtil.getBooleanValue(pickObject, "is_limit_producedbatch");
            }
            JSONObject mPickObject = new JSONObject();
            mPickObject.put("packId", StringUtil.isEmpty(mPackId) ? "" : mPackId);
            mPickObject.put("waveId", mWaveId);
            mPickObject.put("bin", StringUtil.getString(pickObject, "bin"));
            if (((_SkuSnActivated || WmsConfig.getInstance().getConfig().P2DSpeedFunction) && isSkuSn)) {
                mPickObject.put("skusn", skuSn);
            }
            mPickObject.put("skuId", isPickSrcSku ? skuId : StringUtil.getString(pickObject, "sku_id"));
            mPickObject.put("qty", qtyTotal);
            mPickObject.put("lackTotal", mLackTotalNumber);
            mPickObject.put("combineSkuId", isPickSrcSku ? combine_sku_id : "");
            if (WmsConfig.getInstance().getConfig().EnableProducedBatch || StringUtil.isNotEmpty(StringUtil.getString(pickObject, "batch_id"))) {
                mPickObject.put("is_limit_producedbatch", StringUtil.getBooleanValue(pickObject, "is_limit_producedbatch"));
                mPickObject.put("batch_id", StringUtil.getString(pickObject, "batch_id"));
                mPickObject.put("produced_date", StringUtil.getString(pickObject, "produced_date"));
                if (pickObject.containsKey("expiration_date") && StringUtil.isNotEmpty(StringUtil.getString(pickObject, "expiration_date")))
                    mPickObject.put("expiration_date", StringUtil.getString(pickObject, "expiration_date"));
                mPickObject.put("supplier_id", StringUtil.getString(pickObject, "supplier_id"));
            }
            //分销商
            if (WmsConfig.getInstance().getConfig().IsTPWMergeDelivery && !StringUtil.isEmpty(StringUtil.getString(pickObject, "PartnerBName"))) {
                mPickObject.put("PartnerBName", StringUtil.getString(pickObject, "PartnerBName"));
                mPickObject.put("PartnerBId", StringUtil.getString(pickObject, "PartnerBId"));
            }
            // The JSON form always asks for the next pick, while the bean form carries the
            // computed isTrue.
            mPickObject.put("isCalcNext", true);
            if (isChangeBin) {
                mPickObject.put("isChangeBin", true);
                mPickObject.put("OriginBin", mOriginBin);
            }
            // With no seeding rows to report, the screen returns result 330 without sending a
            // request.
            JSONArray pickSeedInouts = getPickSeedSku(mJSONArray);
            if (pickSeedInouts.size() == 0) {
                setResult(330, new Intent());
                finish();
            } else {
                mPickObject.put("pickSeedInouts", pickSeedInouts.toJSONString());


                for (int i = 0; i < pickSeedInouts.size(); i++) {
                    OfflinePickReqBean.PickSku.PickSeedInoutBean bean = new OfflinePickReqBean.PickSku.PickSeedInoutBean();
                    JSONObject data = pickSeedInouts.getJSONObject(i);
                    bean.sku_sn = StringUtil.getString(data, "sku_sn");
                    bean.co_id = StringUtil.getIntValue(data, "co_id");
                    bean.wave_id = StringUtil.toInt(mWaveId);
                    bean.o_id = StringUtil.getLongValue(data, "o_id", 0);
                    bean.io_id = StringUtil.getLongValue(data, "io_id", 0);
                    bean.ioi_id = StringUtil.getLongValue(data, "ioi_id", 0);
                    bean.sku_id = StringUtil.getString(data, "sku_id");
                    bean.bin = StringUtil.getString(data, "bin");
                    bean.combine_sku_id = StringUtil.getString(data, "combine_sku_id");
                    bean.picked_qty = StringUtil.getString(data, "picked_qty");
                    bean.seed_qty = StringUtil.getString(data, "seed_qty");
                    bean.idx = StringUtil.getString(data, "idx");
                    bean.batch_id = StringUtil.getString(data, "batch_id");
                    bean.supplier_id = StringUtil.getIntValue(data, "supplier_id");
                    bean.produced_date = StringUtil.getString(data, "produced_date");
                    bean.expiration_date = StringUtil.getString(data, "expiration_date");
                    bean.is_limit_producedbatch = StringUtil.getBooleanValue(data, "is_limit_producedbatch");

                    if (pickSkuBean.PickSeedInouts == null) {
                        pickSkuBean.PickSeedInouts = new ArrayList<>();
                    }
                    pickSkuBean.PickSeedInouts.add(bean);

                }

                OfflinePickReqBean pickBean = new OfflinePickReqBean();
                pickBean.waveId = StringUtil.toInt(mWaveId);
                pickBean.PartnerBId = StringUtil.getString(pickObject, "PartnerBId");
                pickBean.pickType = isOfflineWave ? 2 : 0;
                pickBean.waveType = StringUtil.getIntValue(pickObject, "type", 0);
                pickBean.IsCalcNext = isTrue;
                pickBean.IsPickInvert = false;

                pickBean.PickSkuList = new ArrayList<OfflinePickReqBean.PickSku>();
                pickBean.PickSkuList.add(pickSkuBean);

                // Offline waves go through PickRequestCenter and ask it to load the next pick when
                // there is a shortage. Skip mode calls presenter.pick, and the rest sends the JSON
                // form.
                if (isOfflineWave && PickRequestCenter.getInstance() != null) {
                    boolean isLoadNext = false;
                    if (DecimalUtil.greaterThanZero(DecimalUtil.toBigDecimal(mLackTotalNumber))) { //有缺货
                        isLoadNext = true;
                    }
                    PickRequestCenter.getInstance().pickSeedCheckToNext(mBaseActivity, mPickObject, waveBean, pickSkuBean, isLoadNext, mPresenter);
                } else {
                    if (isFromPickSkip) {
                        mPresenter.pick(mBaseActivity, pickBean, isTrue);
                    } else {
                        mPresenter.pickSeedCheckToNext(mBaseActivity, mPickObject.toJSONString(), isTrue);
                    }
                }
            }
        }
    }

    // 边拣边播缺货调整提交
    private void adjust(boolean isKillBack) {
        //全部缺货
        if (isKillBack) {
            // true counts every cabinet as fully short through calcTotalLackAll; false sends only
            // the recorded shortages through calcTotalLackV2.
            calcTotalLackAll();
        } else {
            calcTotalLackV2();
        }
        // Derives the net quantity and the completion flag the same way commit does, then builds
        // the adjust JSON with camelCase batch keys instead of commit's snake_case ones.
        OfflinePickReqBean.PickWaveBean waveBean = null;
        OfflinePickReqBean.PickSku pickSkuBean = null;
        List<JSONObject> paramList = new ArrayList<>();

        if (!isPickSrcSku && DecimalUtil.greaterThanZero(SrcKSkuQty) && !isLoadInout) {
            qtyTotal = DecimalUtil.divide(qtyTotal, SrcKSkuQty);
        }
        qtyTotal = DecimalUtil.subtract(qtyTotal, DecimalUtil.toBigDecimal(mLackTotalNumber));
        BigDecimal tval_bin_qty = StringUtil.getBigDecimal(pickObject, "qty");
        BigDecimal tVal_picked_qty = StringUtil.getBigDecimal(pickObject, "picked_qty");
        tVal_picked_qty = DecimalUtil.add(tVal_picked_qty, qtyTotal);
        boolean isTrue = DecimalUtil.greaterOrEqualThan(tVal_picked_qty, tval_bin_qty);
        waveBean = new OfflinePickReqBean.PickWaveBean();
        waveBean.WaveId = StringUtil.toInt(mWaveId);
        waveBean.PartnerBId = StringUtil.getString(pickObject, "PartnerBId");
        waveBean.pickType = isOfflineWave ? 2 : 0;
        waveBean.waveType = StringUtil.getIntValue(pickObject, "type", 0);
        waveBean.IsCalcNext = isTrue;
        waveBean.IsPickInvert = false;

        pickSkuBean = new OfflinePickReqBean.PickSku();
        pickSkuBean.qty = qtyTotal;
        pickSkuBean.LackTotal = DecimalUtil.toBigDecimal(mLackTotalNumber);
        pickSkuBean.bin = StringUtil.getString(pickObject, "bin");
        pickSkuBean.skuId = isPickSrcSku ? skuId : StringUtil.getString(pickObject, "sku_id");
        pickSkuBean.LackTotal = DecimalUtil.toBigDecimal(mLackTotalNumber);
        pickSkuBean.bin = StringUtil.getString(pickObject, "bin");
        if (((_SkuSnActivated || WmsConfig.getInstance().getConfig().P2DSpeedFunction) && isSkuSn)) {
            if (pickSkuBean.PickSpecialSku == null) {
                pickSkuBean.PickSpecialSku = new OfflinePickReqBean.PickSku.PickSpecialSkuBean();

            }
            pickSkuBean.PickSpecialSku.SkuSn = skuSn;
        }
        if (isPickSrcSku) {
            if (pickSkuBean.PickSpecialSku == null) {
                pickSkuBean.PickSpecialSku = new OfflinePickReqBean.PickSku.PickSpecialSkuBean();

            }
            //原商品ID
            pickSkuBean.PickSpecialSku.CombineSkuId = combine_sku_id;
        }
        if (WmsConfig.getInstance().getConfig().EnableProducedBatch || StringUtil.isNotEmpty(StringUtil.getString(pickObject, "batch_id"))) {
            if (pickSkuBean.PickProduceBatchInfo == null) {
                pickSkuBean.PickProduceBatchInfo = new OfflinePickReqBean.PickSku.PickProduceBatchInfoBean();
            }
            pickSkuBean.PickProduceBatchInfo.BatchId = StringUtil.getString(pickObject, "batch_id");
            pickSkuBean.PickProduceBatchInfo.ProducedDate = StringUtil.getString(pickObject, "produced_date");
            pickSkuBean.PickProduceBatchInfo.ExpirationDate = StringUtil.getString(pickObject, "expiration_date");
            pickSkuBean.PickProduceBatchInfo.SupplierId = StringUtil.getIntValue(pickObject, "supplier_id");
            pickSkuBean.PickProduceBatchInfo.IsLimitPickProduceBatch = StringUtil.getBooleanValue(pickObject, "is_limit_producedbatch");
        }

        JSONObject mPickObject = new JSONObject();
        mPickObject.put("packId", StringUtil.isEmpty(mPackId) ? "" : mPackId);
        mPickObject.put("waveId", mWaveId);
        mPickObject.put("bin", StringUtil.getString(pickObject, "bin"));
        if (((_SkuSnActivated || WmsConfig.getInstance().getConfig().P2DSpeedFunction) && isSkuSn)) {
            mPickObject.put("skusn", skuSn);
        }
        mPickObject.put("skuId", isPickSrcSku ? skuId : StringUtil.getString(pickObject, "sku_id"));
        // qty is the negated total shortage after StringUtil.toInt.
        mPickObject.put("qty", -(StringUtil.toInt(mLackTotalNumber)));
        mPickObject.put("lackTotal", mLackTotalNumber);
        mPickObject.put("combineSkuId", isPickSrcSku ? combine_sku_id : "");

        if (WmsConfig.getInstance().getConfig().EnableProducedBatch || StringUtil.isNotEmpty(StringUtil.getString(pickObject, "batch_id"))) {
            mPickObject.put("isLimitPickProduceBatch", StringUtil.getBooleanValue(pickObject, "is_limit_producedbatch"));
            mPickObject.put("batchId", StringUtil.getString(pickObject, "batch_id"));
            mPickObject.put("producedDate", StringUtil.getString(pickObject, "produced_date"));
            if (pickObject.containsKey("expiration_date") && StringUtil.isNotEmpty(StringUtil.getString(pickObject, "expiration_date")))
                mPickObject.put("expirationDate", StringUtil.getString(pickObject, "expiration_date"));
            mPickObject.put("supplierId", StringUtil.getString(pickObject, "supplier_id"));
        }
        //分销商
        if (WmsConfig.getInstance().getConfig().IsTPWMergeDelivery && !StringUtil.isEmpty(StringUtil.getString(pickObject, "PartnerBName"))) {
            mPickObject.put("partnerBName", StringUtil.getString(pickObject, "PartnerBName"));
            mPickObject.put("partnerBId", StringUtil.getString(pickObject, "PartnerBId"));
        }
        mPickObject.put("isCalcNext", true);
        if (isChangeBin) {
            mPickObject.put("isChangeBin", true);
            mPickObject.put("originBin", mOriginBin);
        }
        mPickObject.put("calcNextPick", true);
        // CalcCurrentBin carries the all-short choice. The presenter gets !isKillBack as its
        // next-pick flag, and its reply arrives in onAdjust.
        mPickObject.put("CalcCurrentBin", isKillBack);//全部缺货
        DebugLog.e("paramList:",paramList.toString());
        pickSkuBean.calcNextPick = isTrue;
        pickSkuBean.pdaVersion = AppUtil.getVersionCode(mBaseContext);
        pickSkuBean.binIdAdjustSeedQty.addAll(mAdjustSeedList);
        mPickObject.put("binIdAdjustSeedQty", mAdjustSeedList);
        mPresenter.adjust(mBaseActivity, mPickObject, !isKillBack, qtyTotal, null, "");
    }


    /**
     * Accepts either key spelling for the inouts array and returns a new empty array when neither
     * is present. waveObject must be non-null.
     */
    private JSONArray getInouts() {
        JSONArray inouts = new JSONArray();
        if (waveObject.containsKey("inouts")) {
            inouts = waveObject.getJSONArray("inouts");
        } else if (waveObject.containsKey("Inouts")) {
            inouts = waveObject.getJSONArray("Inouts");
        }
        return inouts;
    }

    /**
     * 计算分单商品数 根据skuId检索
     *
     * @param skuId
     */
    private void calcPickSeedSkuLocal(String skuId) {
        //循环Inouts
        Log.e("边拣边播：", waveObject.toJSONString());
        // Only inouts with status "WaitConfirm" that have items are updated. For a combined SKU
        // the items of each source SKU are searched, otherwise the items of the given skuId.
        JSONArray array = getInouts();
        for (int i = 0; i < array.size(); i++) {
            JSONObject inout = array.getJSONObject(i);
            String inoutStatus = StringUtil.getString(inout, "status", "");
            if (inoutStatus.equalsIgnoreCase("WaitConfirm") && inout.containsKey("items")) {
                JSONArray items = inout.getJSONArray("items");
                if (items != null) {
                    if (StringUtil.isNotEmpty(combine_sku_id)) {
                        for (int j = 0; j < SrcSkuIdList.size(); j++) {
                            JSONArray srcItems = findItemArray(items, SrcSkuIdList.get(j).src_sku_id);
                            if (srcItems.size() == 0) {
                                continue;
                            }
                            calcPickSeedSkuLocalChangeItem(srcItems, StringUtil.getIntValue(inout, "idx", 0));
                        }
                    } else {
                        items = findItemArray(items, skuId);
                        calcPickSeedSkuLocalChangeItem(items, StringUtil.getIntValue(inout, "idx", 0));
                    }
                }
            }
        }
        Log.e("边拣边播change：", waveObject.toJSONString());
    }


    /**
     * Items flagged isChange "yes" get their local_* values copied into the live seed and picked
     * fields, get ioi_id as a long and idx from the inout, and are flagged "no" so they are not
     * copied twice.
     */
    private void calcPickSeedSkuLocalChangeItem(JSONArray items, int idx) {
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                JSONObject item = items.getJSONObject(i);
                boolean isChange = item.containsKey("isChange") && item.getString("isChange").equals("yes");
                if (isChange) {//yes|no用来判断有无边拣边播数据覆盖
                    item.put("seed_qty", item.getString("local_seed_qty"));
                    item.put("this_seed_qty", item.getString("local_this_seed_qty"));
                    item.put("picked_qty", item.getString("local_picked_qty"));
                    item.put("ioi_id", StringUtil.getLongValue(item, "ioi_id", 0));
                    item.put("idx", idx);

                    item.put("isChange", "no");
                }
            }
        }
    }

    /**
     * The wave is handed over through JustSP.saveTempData rather than the bundle. The target class
     * comes from GetLookSeedLast, and the result returns under request 900, which onActivityResult
     * does not handle.
     */
    protected void showSeeded() {
        if (waveObject == null) {
            setErrorInfo("请先选择批次");
            return;
        }
        Intent intent = new Intent();
        Bundle mBundle = new Bundle();
        String title = "边拣边播";
        mBundle.putString("title", title);
        JustSP.get().saveTempData(waveObject.toJSONString());
        mBundle.putString("waveId", mWaveId);
        mBundle.putString("skuId", skuId);
        mBundle.putBoolean("isMustPickSeed", isMustPickSeed);
        mBundle.putBoolean("isPickSeedV2", isPickSeedV2);
        mBundle.putBoolean("isPickSeedNew", true);
        intent.setClass(this, GetLookSeedLast());
        intent.putExtras(mBundle);
        startActivityForResult(intent, 900);
        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }

    /**
     * 提交前的判断 必须查看所有页面
     */
    private boolean checkLookPage() {
        // Fails with a spoken error while fewer distinct pages have been shown than exist. With no
        // pages, 0 is not below 0, so the check passes.
        if (mPositionList.size() < totalPage) {
            DialogJst.showError(mBaseActivity, "系统自动检测到您有未查看的播种页，请左划继续查看", 3);
            return false;
        }
        return true;
    }

    /**
     * 获取每个item的高度
     *
     * @return
     */
    private int getMixHeight() {
        // Returns the item height in dp. The "MixHeight" preference overrides the base default,
        // and 0 falls back to 72.
        int mixHeight = _MixHeight;
        if (!StringUtil.isEmpty(mSp.getString("MixHeight"))) {
            mixHeight = StringUtil.toInt(mSp.getString("MixHeight"));
        }
        if (mixHeight == 0) {
            mixHeight = 72;
        }
        return mixHeight;
    }

    /**
     * The statics are cleared on every exit, so whatever launches this screen must set waveObject
     * and pickObject again before the next launch.
     */
    @Override
    public void finish() {
        super.finish();
        waveObject = null;
        pickObject = null;
    }

    /**
     * Returns the items whose sku_id equals skuId, ignoring case. Items without a sku_id are
     * compared as "". Gives an empty array when nothing matches.
     */
    private JSONArray findItemGroupSrc(JSONArray items, String skuId) {
        JSONArray calcArray = new JSONArray();
        for (int j = 0; j < items.size(); j++) {
            if (StringUtil.getString(items.getJSONObject(j), "sku_id", "").equalsIgnoreCase(skuId)) {
                calcArray.add(items.getJSONObject(j));
            }
        }
        return calcArray;
    }

    /**
     * Same matching as findItemGroupSrc: items are selected by case-insensitive sku_id and an
     * empty array means no match.
     */
    private JSONArray findItemArray(JSONArray items, String skuId) {
        JSONArray calcArray = new JSONArray();
        for (int j = 0; j < items.size(); j++) {
            if (StringUtil.getString(items.getJSONObject(j), "sku_id", "").equalsIgnoreCase(skuId)) {
                calcArray.add(items.getJSONObject(j));
            }
        }
        return calcArray;
    }

    /**
     * Shared handler for both submit routes. A code of 1 with datas opens the return-goods window.
     * Other successes apply the local seeding to the wave, update the counts in pickObject and
     * return result 700 to the caller.
     */
    private void onPickSeedCheckToNextResponse(boolean isSuccess, String message, JSONObject responseObj, boolean isCalcNext) {
        if (isSuccess) {
            playEnd();

            if (responseObj != null && responseObj.containsKey("code") && responseObj.getInteger("code") == 1) {
                if (responseObj.containsKey("datas")) {
                    JSONArray arrayData = responseObj.getJSONArray("datas");
                    isLoadInout = true;
                    showConfirmWindowSkip(arrayData, "");
                }
            } else {
                if (waveObject != null) {
                    String SkuId = StringUtil.getString(pickObject, "sku_id");
                    calcPickSeedSkuLocal(SkuId);
                }
                // Offline waves take their base counts from pickObject and online waves from
                // waveObject. Both write into pickObject: picked 4 plus a qtyTotal of 5 gives 9,
                // and a bin_qty of 12 becomes 7.
                JSONObject wo = isOfflineWave ? pickObject : waveObject;
                BigDecimal picked_qty_total = StringUtil.getBigDecimal(wo, "picked_qty");
                picked_qty_total = DecimalUtil.add(picked_qty_total, qtyTotal);
                String picked_qty = String.valueOf(picked_qty_total);
                pickObject.put("picked_qty", picked_qty);
                BigDecimal bin_qty_total = StringUtil.getBigDecimal(wo, "bin_qty");
                bin_qty_total = DecimalUtil.subtract(bin_qty_total, qtyTotal);
                String bin_qty = String.valueOf(bin_qty_total);
                pickObject.put("bin_qty", bin_qty);
                BigDecimal left_qty_total = StringUtil.getBigDecimal(wo, "left_qty");
                left_qty_total = DecimalUtil.subtract(left_qty_total, qtyTotal);
                String left_qty = String.valueOf(left_qty_total);
                pickObject.put("left_qty", left_qty);
                BigDecimal qty_total = StringUtil.getBigDecimal(wo, "qty");
                qty_total = DecimalUtil.subtract(qty_total, qtyTotal);
                String qty = String.valueOf(qty_total);
                pickObject.put("qty", qty);
                // The shortage state and qtyTotal are cleared, so a later submit does not count
                // them twice.
                qtyTotal = BigDecimal.ZERO;
                mLackTotalNumber = "";
                mLackNumber = "";
                mLackBinId = "";

                if (isClickBack) {
                    return;
                }
                Intent intent = new Intent();
                Bundle mBundle = new Bundle();
                if (waveObject != null && (waveObject.containsKey("Inouts") || waveObject.containsKey("inouts"))) {
                    if (responseObj != null) {
                        if (responseObj.containsKey("isLoadInout") && StringUtil.getBooleanValue(responseObj, "isLoadInout", false)) {
                            // isLoadInout is raised only when the response asks for inouts to be
                            // reloaded and is not finished.
                            if (!responseObj.getBooleanValue("is_finished")) {
                                isLoadInout = true;
                            }
                        }
                    }
                    // The response is stored in the caller's statics: as a
                    // LoadFirstPickResp.PickInfoBean for the skip screen, as raw JSON for the
                    // offline screen.
                    isClickBack = true;
                    if (isFromPickSkip) {
                        ErpPickSkipActivity.tempPickObject = JSONObject.toJavaObject(responseObj, LoadFirstPickResp.PickInfoBean.class);
                        ErpPickSkipActivity.waveObject = waveObject;
                    } else {
                        ErpOfflinePickActivity.tempPickObject = responseObj;
                        ErpOfflinePickActivity.waveObject = waveObject;
                    }
                    mBundle.putBoolean("isCalcNext", true);
                    mBundle.putBoolean("isLoadInout", isLoadInout);
                    mBundle.putBoolean("isHaveChecked", isHaveChecked);
                    mBundle.putIntegerArrayList("lackBinList", mLackBinList);
                    intent.putExtras(mBundle);
                    setResult(700, intent);
                    finish();
                } else {
                    // 没有inout的，直接返回给详情页面

                    if (responseObj != null) {
                        isClickBack = true;
                        if (isFromPickSkip) {
                            ErpPickSkipActivity.tempPickObject = JSONObject.toJavaObject(responseObj, LoadFirstPickResp.PickInfoBean.class);
                            ErpPickSkipActivity.waveObject = waveObject;
                        } else {
                            ErpOfflinePickActivity.tempPickObject = responseObj;
                            ErpOfflinePickActivity.waveObject = waveObject;
                        }
                        mBundle.putBoolean("isLoadInout", isLoadInout);
                        mBundle.putBoolean("isHaveChecked", isHaveChecked);
                        mBundle.putIntegerArrayList("lackBinList", mLackBinList);
                        intent.putExtras(mBundle);
                        setResult(700, intent);
                        finish();
                    } else {
                        setErrorInfo("1034:服务器未返回数据，请重新选择批次或检查网络");
                    }
                }
            }
        } else {
            // This exact failure message opens the finish window instead of a plain error.
            if (StringUtil.isNotEmpty(message) && TextUtils.equals(message, "本商品已拣货完成，请放回商品")) {
                playEnd();
                showConfirmWindowFinish();
            } else {
                showError(message, 3);
            }
        }
    }

    /**
     * Both presenter callbacks go through the shared handler.
     */
    @Override
    public void onPickSeedCheckToNext(boolean isSuccess, String message, JSONObject responseObj, boolean isCalcNext) {
        onPickSeedCheckToNextResponse(isSuccess, message, responseObj, isCalcNext);
    }

    @Override
    public void onShowConfirmWindowFinish() {
        // Plays the end sound before the finish window opens.
        playEnd();
        showConfirmWindowFinish();
    }

    @Override
    public void showError(Object message, int speakType) {
        // Shows the message as an error dialog. speakType is passed on unchanged.
        DialogJst.showError(mBaseActivity, message, speakType);
    }

    /**
     * nextPickInfo is converted to a JSONObject by a fastjson round trip, so the shared handler
     * can read it like the JSON route's response. rvData.data must be non-null.
     */
    @Override
    public void onPickPick(boolean isSuccess, int code, String msg, BaseResponse<PickPickResp> rvData, boolean isCalcNext) {
        JSONObject responseObj = JSONObject.parseObject(JSON.toJSONString(rvData.data.nextPickInfo));
        onPickSeedCheckToNextResponse(isSuccess, msg, responseObj, isCalcNext);
    }

    /**
     * The raw data string is checked for "binIdReturnQty" before it is parsed. A non-empty array
     * opens the return-goods window with the raw data, otherwise result 300 returns the data with
     * isCalcNext.
     */
    @Override
    public void onAdjust(boolean isSuccess, int code, String msg, BaseResponse<String> rvData, boolean isCalcNext, BigDecimal qty, JSONArray list, String method, boolean isReLoad, boolean isPickRoutesEmpty) {
        if (isSuccess) {
            if (rvData != null && rvData.data != null) {
                boolean isHave = rvData.data.contains("binIdReturnQty") && JSONObject.parseObject(rvData.data.toString()).getJSONArray("binIdReturnQty") != null && !JSONObject.parseObject(rvData.data.toString()).getJSONArray("binIdReturnQty").isEmpty();
                if (isHave) {
                    JSONArray arrayData = JSONObject.parseObject(rvData.data.toString()).getJSONArray("binIdReturnQty");
                    isLoadInout = true;
                    showConfirmWindowSkip(arrayData, rvData.data.toString());
                } else {
                    Intent intent = new Intent();
                    Bundle mBundle = new Bundle();
                    mBundle.putString("rvData", rvData.data.toString());
                    mBundle.putBoolean("isCalcNext", true);
                    intent.putExtras(mBundle);
                    setResult(300, intent);
                    finish();
                }
            } else {
                showError(msg, 3);
            }
        } else {
            showError(msg, 3);
        }
    }

    /**
     * Page name reported to the base class.
     */
    @Override
    protected String pageName() {
        return "边检边播-新流程";
    }

    /**
     * Gives the presenter this activity as its context.
     */
    @Override
    public Context getContext() {
        return this;
    }


}
