/*
 * Shows the cabinet bins that one picked SKU is seeded into, lets the picker confirm each bin by
 * scanning its label or enter a shortage, and reports the result. getBundle parses the seed
 * records into mJSONArray, resetSeedBin labels them, and a loadSeedBinData overload folds them
 * into one mSeedList cell per idx, which initData pages across ViewPager grids. Scans and lack
 * edits rewrite those records, qtyTotal and the lack fields. Once no #FFD700 record is left
 * without a lack key, calcTotalLack and commit send the pick, while PickSeed V2 waves report
 * shortages through adjust. Presenter callbacks update the public static waveObject and pickObject
 * and close the screen with setResult.
 */
package com.tortarel.JustErp.app.wms.erp.pick.ui.activity;

import android.content.Context;
import android.content.Intent;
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
import android.view.inputmethod.InputMethodManager;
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
import com.tortarel.JustErp.app.wms.erp.pick.adapter.ErpLookSkuSeedCheckAdapter;
import com.tortarel.JustErp.app.wms.erp.pick.dispatcher.PickRequestCenter;
import com.tortarel.JustErp.app.wms.erp.pick.model.request.OfflinePickReqBean;
import com.tortarel.JustErp.app.wms.erp.pick.model.response.LoadFirstPickResp;
import com.tortarel.JustErp.app.wms.erp.pick.model.response.PickPickResp;
import com.tortarel.JustErp.app.wms.erp.pick.presenter.ErpPickSeedCheckPresenter;
import com.tortarel.JustErp.app.wms.erp.pick.view.IErpPickSeedCheckView;
import com.tortarel.JustErp.app.wms.model.SrcSkuIdListModel;
import com.tortarel.JustErp.common.util.DebugLog;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.erp.InoutItemModel;
import com.tortarel.JustErp.lib.logic.model.erp.InoutModel;
import com.tortarel.JustErp.lib.logic.model.erp.SeedWaveModel;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.style.view.MPopWindow;
import com.tortarel.JustErp.lib.style.view.MyGridView;
import com.tortarel.JustErp.lib.utils.AppUtil;
import com.tortarel.JustErp.lib.utils.DisplayUtil;
import com.tortarel.JustErp.lib.utils.MyLog;
import com.tortarel.common_http.model.base.BaseResponse;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 拣货-查看播种商品 -> 边播边验视图
 */
public class IErpLookSkuSeededCheckActivity extends ErpBaseActivity implements IErpPickSeedCheckView {

    private RelativeLayout mLayoutSetting;
    private RelativeLayout mLayoutBottom;
    private EditText mEtSearch;
    private EditText mEtInput;
    private TextView mTvSetting;
    private TextView mTvRed;
    private TextView mTvSearch;
    /**
     * Raw menuJson extra. onActivityResult reloads the grid only when it is non-empty, and
     * re-parses it there when mJSONArray is null.
     */
    public String mJson = "";
    public String mWaveId = "";
    public String mPackId = "";
    public String skuId = "";
    public String bin = "";
    public String SrcSkuIdListStr = "";
    public String combine_sku_id = "";
    public String mTitle = "";
    public String skuSn = "";
    /**
     * Sent as OriginBin, together with isChangeBin true, by commit and adjust when the isChangeBin
     * extra is set.
     */
    public String mOriginBin = "";
    /**
     * Total lack as a string. calcTotalLack, calcTotalLackV2 and calcTotalLackAll write it, and a
     * successful pick response clears it. Both back handlers act only when it is non-empty, and
     * commit and adjust parse it back into a number.
     */
    private String mLackTotalNumber = "";
    /**
     * Divisor used only when it is greater than zero. Whole-number cell quantities at or above it
     * are divided by it for display, and calcTotalLack, adjust and updateData divide totals by it.
     * Zero, the default, switches all of this off.
     */
    public BigDecimal SrcKSkuListQty = BigDecimal.ZERO;
    /**
     * Running seeded quantity that commit sends as qty. The scan and initial loaders add to it
     * without resetting it. calcTotalLack and adjust rework it. onActivityResult, updateData and a
     * successful pick response set it back to zero.
     */
    private BigDecimal qtyTotal = BigDecimal.ZERO;
    /**
     * qtyTotal before and after the last calcTotalLack adjustment, so a repeated call starts again
     * from the unadjusted value. mQtyTotalAfterLack is null until the first call and after a reset.
     */
    private BigDecimal mQtyTotalBeforeLack = null;
    private BigDecimal mQtyTotalAfterLack = null;
    /**
     * Number of ViewPager pages built by initData. checkLookPage needs positionList to reach this
     * size before the hardware back key proceeds.
     */
    private int totalPage = 0;
    /**
     * Grid column count from getLayerCount. It is refreshed in initData and again when the
     * settings screen returns.
     */
    private int layerCount = 1;
    protected View mView;
    protected View mViewBack;
    protected View mViewPop;
    protected View mViewFinish;
    protected MPopWindow mMPopWindow_lack;
    protected MPopWindow mMPopWindow;
    protected MPopWindow mMPopWindowBack;
    protected MPopWindow mMPopWindowFinish;
    private LinearLayout mLayoutTip1;
    private LinearLayout mLayoutTip2;
    private LinearLayout mLayoutGroup;
    private TextView mTvPageCurrent;
    private TextView mTvPageTotal;
    private RelativeLayout mLayoutPage;
    private ViewPager mViewPager;
    /**
     * Details of the latest lack edit from changeLackWindow. mLackNumber is the entered lack and
     * mLackBinId the bin label; the three-argument loadSeedBinData sets mLackRightNumber to that
     * bin's pick quantity. Each new edit overwrites all three. calcTotalLack skips the record of
     * mLackBinId and adds these values instead.
     */
    private String mLackNumber;
    private String mLackRightNumber;
    private String mLackBinId;
    private ImageView[] mIvPoints;
    private GridView mSeedGrid;
    private MyViewPagerAdapter mMyViewPagerAdapter;
    private TextView mTvShowBinId;
    private TextView mTvShowSearch;
    private ErpLookSkuSeedCheckAdapter mAdapter;
    /**
     * Visited page indexes stored as strings. Page 0 is added when the pages are built, and
     * onPageSelected adds the others. checkLookPage compares its size with totalPage.
     */
    private final List<String> positionList = new ArrayList<>();
    // 存储一个sku商品包含的多个子码信息
    private final List<SrcSkuIdListModel> SrcSkuIdList = new ArrayList<>();
    /**
     * Cells behind the grid adapters: one map per distinct idx, in first-seen order, with keys
     * such as text, text2, bgcolor, color, seed_qty and cancel_qty. The three loadSeedBinData
     * overloads clear and refill this same list. updateData builds a separate list instead.
     */
    private final ArrayList<HashMap<String, String>> mSeedList = new ArrayList<>();
    /**
     * Public and static, so any class can read or replace the wave and pending-pick data.
     * pickObject is replaced from the intent only when its extra is non-empty, and finish sets
     * both fields to null.
     */
    public static JSONObject waveObject; // 波次数据
    public static JSONObject pickObject; // 待拣数据
    /**
     * Seed records, one or more per idx. They are edited in place as bins are scanned or marked
     * short: bgcolor, text2, lack, seed_qty and related keys change. commit passes the array to
     * getPickSeedSku.
     */
    private JSONArray mJSONArray; // 原始播种数据
    private long mPickStart = 0L;
    private SeedWaveModel seedWaveModel;
    private ErpPickSeedCheckPresenter mPresenter = null;
    public boolean isMustPickSeed = false;
    public boolean isHaveChecked = false;
    public boolean isByEach = false;
    public boolean isSkuSn = false;
    public boolean isPickSrcSku = false; // 是否拣主码
    public boolean isChangeBin = false; // 是否需要换柜
    private boolean isFinished = false; // 边拣边播已完成时不允许修改缺货
    /**
     * Set when the server asks for items to be put back, or reports isLoadInout for a pick that is
     * not finished. It is returned in the result bundles. While it is set, adjust does not divide
     * qtyTotal by SrcKSkuListQty.
     */
    private boolean isLoadInout = false;
    private boolean is_combine_sku = false;

    //脱机波次无网络用到
    public boolean isOfflineWave = false;


    private boolean isFromPickSkip = false; // 跳拣

    /**
     * Once set, a later successful pick response still updates the local counts, but returns
     * before setting a result or finishing.
     */
    private boolean isClickBack = false; // 返回的时候点击的是否是确认边拣边播

    //PickSeed作业
    private boolean isPickSeedV2 = false;
    //作业推送PickSeed作业，请求数据用到
    private boolean isCalcNextV2 = false;
    /**
     * Per-bin shortages for the PickSeed V2 adjust request. calcTotalLackV2 or calcTotalLackAll
     * clears it and rebuilds it from the #FFD700 records before each adjust call.
     */
    private List<OfflinePickReqBean.PickSku.BinIdAdjustSeedQtyBean> mAdjustSeedList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_look_sku_seeded_check);
        // initComponse reads the extras through getBundle and fills mSeedList, so it must run
        // before initData, which sizes the pages from that list. The presenter is created last;
        // neither of these two calls uses it.
        initComponse();
        initData();
        mPresenter = new ErpPickSeedCheckPresenter(this);

        // The bin-scan field gets focus one second later, through a Handler posting on the main
        // thread.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                setFocus(mEtInput, true);
            }
        }, 1000);
    }

    private void initComponse() {
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mLayoutSetting = (RelativeLayout) findViewById(R.id.wave_setting_layout);
        mEtSearch = (EditText) findViewById(R.id.wave_sku_search_edit);
        mEtInput = (EditText) findViewById(R.id.wave_sku_input_edit);
        mTvSetting = (TextView) findViewById(R.id.wave_setting_txt);
        mLayoutTip1 = (LinearLayout) findViewById(R.id.layout_look_sku_seed_tip_1);
        mLayoutTip2 = (LinearLayout) findViewById(R.id.layout_look_sku_seed_tip_2);
        mLayoutBottom = (RelativeLayout) findViewById(R.id.layout_bottom);
        mTvRed = (TextView) findViewById(R.id.tv_look_sku_seed_tip_red_2);
        mTvSearch = (TextView) findViewById(R.id.tv_look_sku_seed_search);
        mTvPageCurrent = (TextView) findViewById(R.id.tv_page_current);
        mTvPageTotal = (TextView) findViewById(R.id.tv_page_total);
        mLayoutPage = (RelativeLayout) findViewById(R.id.layout_page);
        mTvShowBinId = (TextView) findViewById(R.id.show_bin_btn);
        mTvShowSearch = (TextView) findViewById(R.id.show_search_btn);
        mLayoutGroup = (LinearLayout) findViewById(R.id.points);
        seedWaveModel = new SeedWaveModel();
        backBtn = (ImageView) findViewById(R.id.top_back_btn);

        //显示播种格子列表
        mSeedGrid = (GridView) findViewById(R.id.seedGridView);

        // An argument of 0 makes showSetting read the column count itself.
        showSetting(0);

        addEditChangTextListener(mEtInput);
        addEditChangTextListener(mEtSearch);

        mLayoutSetting.setOnClickListener(btnClick);
        backBtn.setOnClickListener(btnClick);

        mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView arg0, int keycode, KeyEvent event) {
                // When isKeyEnter accepts the event and the formatted query is non-empty, search
                // runs, and the search field then keeps focus. Returning true consumes the editor
                // action in every case.
                if (isKeyEnter(keycode, event)) {
                    if (!StringUtil.isEmpty(Utility.formatSkuId(mEtSearch))) {
                        search();
                    }

                    mEtSearch.requestFocus();
                    mEtSearch.setFocusable(true);
                    mEtSearch.setFocusableInTouchMode(true);
                }
                return true;
            }
        });

        // getBundle sets the hint, title and tip views looked up above, so it must come after
        // those lookups. It also loads the seed records that initData pages.
        getBundle();

        //切换到扫描柜号
        mTvShowBinId.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mTvSearch.setText("柜号");
                mTvShowSearch.setTextColor(getResources().getColor(R.color.black_text));
                mTvShowBinId.setTextColor(getResources().getColor(R.color.blue));
                mEtInput.setVisibility(View.VISIBLE);
                mEtSearch.setVisibility(View.GONE);
                // Switching back to bin scanning relabels the records and rebuilds mSeedList from
                // mJSONArray. This overload does not notify the adapters itself.
                resetSeedBin(mJSONArray);
                loadSeedBinData(mJSONArray);
                setFocus(mEtInput, true);
            }
        });

        //切换到扫描商品
        mTvShowSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mTvSearch.setText("查询");
                mTvShowSearch.setTextColor(getResources().getColor(R.color.blue));
                mTvShowBinId.setTextColor(getResources().getColor(R.color.black_text));
                mEtInput.setVisibility(View.GONE);
                mEtSearch.setVisibility(View.VISIBLE);
                setFocus(mEtSearch, true);
            }
        });

        mEtInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView arg0, int keycode, KeyEvent event) {
                // A scanned label is accepted only when checkBinId finds a matching #FFD700
                // record. On success the matching records turn #99FF99 and their quantity joins
                // qtyTotal. Once no #FFD700 record without a lack key remains, the pick is
                // committed, and focus returns after 500 ms. A rejected scan just clears the
                // field. Any exception is shown in a dialog.
                if (isKeyEnter(keycode, event)) {
                    try {
                        String binInput = StringUtil.formatInput(mEtInput.getText().toString());
                        boolean result = checkBinId(binInput);

                        if (result) {
                            mPickStart = System.currentTimeMillis();
                            loadSeedBinData(binInput);
                            playEnd();
                            mEtInput.setText("");
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    setFocus(mEtInput, true);
                                }
                            }, 500);
                        } else {
                            mEtInput.setText("");
                            setFocus(mEtInput, true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        DialogJst.showError(mBaseActivity, e, 3);
                        MyLog.e("e", e);
                    }
                }

                return true;
            }
        });
    }

    private void initData() {
        mTvRed.setSelected(true);
        // Columns per row. Together with the number of rows that fit on screen, this sets the page
        // size.
        layerCount = getLayerCount();
        int mixHeight = getMixHeight();

        int StatusHeight = 0;

        // The status bar height is read from the platform dimen resource when it exists; otherwise
        // it stays 0.
        int resourceId = mBaseContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            StatusHeight = mBaseContext.getResources().getDimensionPixelSize(resourceId);
        }

        WindowManager wm = this.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // Usable grid height is DisplayUtil.getDpi minus 167 dp and the status bar. Another 21 dp
        // comes off when the bottom bar is visible.
        int screenHeight = DisplayUtil.getDpi(this) - DisplayUtil.dip2px(mBaseContext, 167) - StatusHeight;

        if (mLayoutBottom.getVisibility() != View.GONE) {
            screenHeight -= DisplayUtil.dip2px(mBaseContext, 21);
        }

        // Row height from getMixHeight is in dp. It is converted to pixels here and capped at 400
        // px.
        mixHeight = DisplayUtil.dip2px(mBaseContext, mixHeight);
        if (mixHeight > 400) {
            mixHeight = 400;
        }

        // Rows that fit on one screen (at least 1), and the height each row gets. Example:
        // screenHeight 1200 and mixHeight 216 give 5 rows of 240 px. With 4 columns, pageSize is
        // 20, so 45 cells need ceil(45 / 20) = 3 pages.
        int oneScreenRows = screenHeight > mixHeight ? screenHeight / mixHeight : 1;
        int gridHeight = screenHeight / oneScreenRows;
        int pageSize = oneScreenRows * layerCount;

        // mSeedList must already be filled by getBundle. An empty list gives totalPage 0, which
        // still takes the single-page branch below.
        totalPage = (int) Math.ceil(mSeedList.size() * 1.0 / (pageSize));

        List<View> listView = new ArrayList<>(); // 用来存放要在ViewPager中显示的内容

        if (totalPage <= 1) {
            // 就一页不需要显示页码
            mLayoutPage.setVisibility(View.GONE);
            // A single grid shows page 0 of mSeedList. The adapter receives the page index, the
            // page size and the row height.
            mSeedGrid = (MyGridView) View.inflate(IErpLookSkuSeededCheckActivity.this, R.layout.item_gridview_look_sku_seed, null);
            mSeedGrid.setNumColumns(layerCount);
            mAdapter = new ErpLookSkuSeedCheckAdapter(mBaseContext, mSeedList, 0, pageSize, gridHeight);
            mAdapter.setOnBtnLack(new ErpLookSkuSeedCheckAdapter.onBtnLack() {

                // Tapping a cell asks to edit its shortage. Pick-skip screens with PackActivated
                // refuse. Cells not coloured #FFD700 get an error, and on a finished screen
                // nothing happens at all.
                @Override
                public void lack(String binId, String pickNumber, String color) {
                    // 拣货指引不支持修改缺货
                    if (isFromPickSkip && WmsConfig.getInstance().getConfig().PackActivated) {
                        setErrorInfo("拣货指引不支持修改缺货");
                        return;
                    }

                    if (color.equals("#FFD700") && !isFinished) {
                        changeLackWindow(binId, pickNumber);
                    } else {
                        if (!isFinished) {
                            setErrorInfo("该柜号不能修改！");
                        }
                    }
                }

            });

            mSeedGrid.setAdapter(mAdapter);
            listView.add(mSeedGrid);

            mSeedGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    mSeedGrid.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    mSeedGrid.getHeight();
                    mSeedGrid.getWidth();
                }
            });
        } else {
            mLayoutPage.setVisibility(View.VISIBLE);

            // Each page gets its own grid and adapter over the shared mSeedList, with page index
            // i. mSeedGrid and mAdapter are reassigned on every pass, so after the loop they refer
            // to the last page.
            for (int i = 0; i < totalPage; i++) {
                mSeedGrid = (MyGridView) View.inflate(IErpLookSkuSeededCheckActivity.this, R.layout.item_gridview_look_sku_seed, null);
                mSeedGrid.setNumColumns(layerCount);
                mAdapter = new ErpLookSkuSeedCheckAdapter(mBaseContext, mSeedList, i, pageSize, gridHeight);
                mAdapter.setOnBtnLack(new ErpLookSkuSeedCheckAdapter.onBtnLack() {

                    @Override
                    public void lack(String binId, String pickNumber, String color) {
                        // 拣货指引不支持修改缺货
                        if (isFromPickSkip && WmsConfig.getInstance().getConfig().PackActivated) {
                            setErrorInfo("拣货指引不支持修改缺货");
                            return;
                        }

                        if (color.equals("#FFD700") && !isFinished) {
                            changeLackWindow(binId, pickNumber);
                        } else {
                            if (!isFinished) {
                                setErrorInfo("该柜号不能修改！");
                            }
                        }
                    }
                });

                mSeedGrid.setAdapter(mAdapter);
                listView.add(mSeedGrid); // 将GridView添加到数据源中

                mSeedGrid.getViewTreeObserver()
                        .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                            @Override
                            public void onGlobalLayout() {
                                mSeedGrid.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                mSeedGrid.getHeight();
                                mSeedGrid.getWidth();
                            }
                        });
            }
        }

        // The red span covers only the character at index 1, the first digit of the number; in
        // "共3页" that is the 3.
        SpannableString s = new SpannableString("共" + totalPage + "页");
        s.setSpan(new ForegroundColorSpan(Color.RED), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvPageTotal.setText(s);

        s = new SpannableString("第" + 1 + "页");
        s.setSpan(new ForegroundColorSpan(Color.RED), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvPageCurrent.setText(s);

        mMyViewPagerAdapter = new MyViewPagerAdapter(listView);
        mViewPager.setAdapter(mMyViewPagerAdapter);// 设置填充ViewPager页面的适配器

        // 设置指示点
        mIvPoints = new ImageView[totalPage];
        // One dot per page. The first dot is focused and page 0 is recorded as visited. Rebuilding
        // the pages clears the old dots and the visited list.
        mLayoutGroup.removeAllViews();
        positionList.clear();

        for (int i = 0; i < totalPage; i++) {
            mIvPoints[i] = new ImageView(this);

            if (i == 0) {
                mIvPoints[i].setImageResource(R.drawable.point_focused);
                positionList.add(String.valueOf(i));
            } else {
                mIvPoints[i].setImageResource(R.drawable.point_focus_off);
            }
            mIvPoints[i].setPadding(8, 8, 8, 8);

            mLayoutGroup.addView(mIvPoints[i]);
        }

        // 设置ViewPager的滚动监听事件
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            // 滑动到某一个页面的时候会走
            @Override
            public void onPageSelected(int position) {
                // On each page change, the current-page label and the dots follow the selection,
                // and the page index is added to positionList, which checkLookPage compares with
                // totalPage.
                for (int i = 0; i < totalPage; i++) {
                    if (i == position) {
                        SpannableString s = new SpannableString("第" + (i + 1) + "页");
                        s.setSpan(new ForegroundColorSpan(Color.RED), 1, 2,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        mTvPageCurrent.setText(s);
                        mIvPoints[i].setImageResource(R.drawable.point_focused);

                        if (positionList.size() == 1) {
                            positionList.add(String.valueOf(i));
                        } else {
                            boolean have = false;
                            for (int j = 0; j < positionList.size(); j++) {
                                if (positionList.get(j).equals(String.valueOf(i))) {
                                    have = true;
                                }
                            }
                            if (!have) {
                                positionList.add(String.valueOf(i));
                            }
                        }
                    } else {
                        mIvPoints[i].setImageResource(R.drawable.point_focus_off);
                    }
                }
            }
        });
    }

    private void getBundle() {
        Bundle extras = getIntent().getExtras();
        // Without extras nothing is loaded: mJSONArray stays null and mSeedList stays empty.
        if (extras == null) {
            return;
        }
        if (extras.containsKey("byEach")) {
            isByEach = extras.getBoolean("byEach");
        }
        if (extras.containsKey("isSkuSn")) {
            isSkuSn = extras.getBoolean("isSkuSn");
        }
        if (extras.containsKey("isCalcNext")) {
            isCalcNextV2 = extras.getBoolean("isCalcNext");
        }
        if (extras.containsKey("originBin")) {
            mOriginBin = extras.getString("originBin");
        }
        if (extras.containsKey("isChangeBin")) {
            isChangeBin = extras.getBoolean("isChangeBin");
        }
        if (extras.containsKey("isHaveChecked")) {
            isHaveChecked = extras.getBoolean("isHaveChecked");
        }
        if (extras.containsKey("isMustPickSeed")) {
            isMustPickSeed = extras.getBoolean("isMustPickSeed");
        }
        if (extras.containsKey("isPickSeedV2")) {
            isPickSeedV2 = extras.getBoolean("isPickSeedV2");
        }
        // Read as a string extra and converted. It must be set before menuJson is loaded below,
        // because the loader divides by it.
        if (extras.containsKey("SrcKSkuListQty")) {
            SrcKSkuListQty = DecimalUtil.toBigDecimal(extras.getString("SrcKSkuListQty"));
        }
        // A non-empty combine SKU id makes calcPickSeedSkuLocal update the items of each
        // SrcSkuIdList child id instead of the items of skuId.
        if (extras.containsKey("combine_sku_id")) {
            combine_sku_id = extras.getString("combine_sku_id");

            if (!StringUtil.isEmpty(combine_sku_id)) {
                is_combine_sku = true;
            }
        }
        // Child-code entries (src_sku_id and qty). The three-argument loadSeedBinData uses them to
        // convert a lack between units and to update inout items. A null parse leaves the list
        // empty.
        if (extras.containsKey("SrcSkuIdList")) {
            JSONArray SrcSkuIds = JSONArray.parseArray(extras.getString("SrcSkuIdList"));
            if (SrcSkuIds != null) {
                for (int j = 0; j < SrcSkuIds.size(); j++) {
                    SrcSkuIdListModel temp = JSONObject.toJavaObject(SrcSkuIds.getJSONObject(j),
                            SrcSkuIdListModel.class);
                    SrcSkuIdList.add(temp);
                }
            }
        }

        if (extras.containsKey("is_pick_src_sku")) {
            isPickSrcSku = extras.getBoolean("is_pick_src_sku");
        }

        if (extras.containsKey("packId")) {
            mPackId = extras.getString("packId");
        }


        // An empty or absent extra keeps whatever pickObject the static field already holds.
        if (extras.containsKey("pickObject")) {
            String object = extras.getString("pickObject");

            if (!StringUtil.isEmpty(object)) {
                pickObject = JSONObject.parseObject(object);
            }
        }

        if (extras.containsKey("skuSn")) {
            skuSn = extras.getString("skuSn");
        }

        // Read without a containsKey check, so an absent extra leaves mWaveId null. It is later
        // sent as waveId.
        mWaveId = extras.getString("waveId");
        // The expected SKU id also serves as the search hint. onLoadSeededQty and the non-child
        // lack path match inout items against it.
        if (extras.containsKey("skuId")) {
            mEtSearch.setHint(extras.getString("skuId"));
            skuId = extras.getString("skuId");
        }
        if (extras.containsKey("isOffline")) {
            isOfflineWave = extras.getBoolean("isOffline");
        }
        if (extras.containsKey("isFromPickSkip")) {
            isFromPickSkip = extras.getBoolean("isFromPickSkip");
        }

        // The title selects the mode. "边拣边播完成" shows the second tip and sets isFinished, which
        // disables lack edits. Any other title shows the first tip and makes the bottom bar
        // visible. Both branches set the bottom bar height to 21 dp.
        if (extras.containsKey("title")) {
            String title = extras.getString("title");
            setTitle(title);

            if (StringUtil.isNotEmpty(title) && title.equals("边拣边播完成")) {
                mLayoutTip1.setVisibility(View.GONE);
                mLayoutTip2.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLayoutBottom
                        .getLayoutParams();
                params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 21,
                        getResources().getDisplayMetrics());
                mLayoutBottom.setLayoutParams(params);
                isFinished = true;
            } else {
                mLayoutTip1.setVisibility(View.VISIBLE);
                mLayoutTip2.setVisibility(View.GONE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLayoutBottom
                        .getLayoutParams();
                params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 21,
                        getResources().getDisplayMetrics());
                mLayoutBottom.setLayoutParams(params);
                mLayoutBottom.setVisibility(View.VISIBLE);
                isFinished = false;
            }
        } else {
            setTitle("边拣边播");
        }

        // Seed records are loaded last because resetSeedBin reads isPickSeedV2 and the loader
        // reads SrcKSkuListQty, both set above. This overload fills mSeedList and qtyTotal without
        // touching the adapters, which initData creates afterwards.
        if (extras.containsKey("menuJson")) {
            mJson = extras.getString("menuJson");
            if (!StringUtil.isEmpty(mJson)) {
                mJSONArray = JSONArray.parseArray(mJson);
                resetSeedBin(mJSONArray);
                loadSeedBinData(mJSONArray);
            }
        }
    }

    /**
     * 按下按钮的处理事件。
     */
    View.OnClickListener btnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Request code 100 brings the settings result back to onActivityResult, which rebuilds
            // the pages with the new column count.
            if (v == mLayoutSetting) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                intent.setClass(IErpLookSkuSeededCheckActivity.this, ErpLookPickSeededSettingActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 100);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            } else if (v == backBtn) {
                calcTotalLack();

                if (isPickSeedV2) {
                    if (!StringUtil.isEmpty(mLackTotalNumber)) {
                        if (DecimalUtil.smallerAndEqualZero(DecimalUtil.toBigDecimal(mLackTotalNumber))) {
                            adjust(true);
                        } else {
                            //取消边拣边播前，弹窗确认
                            calcTotalLack();
                            showConfirmWindow();
                        }
                    }
                } else {
                    if (!StringUtil.isEmpty(mLackTotalNumber)) {
                        if (DecimalUtil.smallerAndEqualZero(DecimalUtil.toBigDecimal(mLackTotalNumber))) {
                            Intent intent = new Intent();
                            setResult(300, intent);
                            finish();
                        } else {
                            showConfirmWindow();
                        }
                    }
                }
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware back never reaches super, so it never closes the screen directly. Until every
        // page has been viewed, checkLookPage shows an error. After that, the confirm window opens
        // whenever a lack total was produced, even a zero one.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (checkLookPage()) {
                calcTotalLack();
                if (!StringUtil.isEmpty(mLackTotalNumber)) {
                    showConfirmWindow();
                }
            }
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private boolean checkBinId(String binId) {
        // Records are checked in array order. The first record whose text equals the scan and
        // whose bgcolor is #FFD700 accepts it. A matching record whose text2 is 作废, if reached
        // first, rejects it with an order-cancelled message. Any other scan is rejected, including
        // one that matches only non-pending records. mJSONArray must be set; the scan handler
        // catches the exception otherwise.
        for (int i = 0; i < mJSONArray.size(); i++) {
            JSONObject jsonObjectTemp = mJSONArray.getJSONObject(i);
            if (jsonObjectTemp.containsKey("text")) {
                if (binId.equals(jsonObjectTemp.getString("text"))) {
                    if (jsonObjectTemp.containsKey("bgcolor") && jsonObjectTemp.getString("bgcolor")
                            .equals("#FFD700")) {
                        return true;
                    }
                }
            }

            if (jsonObjectTemp.containsKey("text2") && jsonObjectTemp.getString("text2").equals("作废")) {
                if (jsonObjectTemp.containsKey("text")) {
                    if (binId.equals(jsonObjectTemp.getString("text"))) {
                        setErrorInfo("订单取消");
                        mEtInput.setText("");
                        return false;
                    }
                }
            }
        }

        setErrorInfo("扫描柜号有误！");
        return false;
    }

    private void resetSeedBin(JSONArray jsonArray) {
        JSONObject jsonObject;
        int idx;
        boolean isFromZero = false;
        // The ShowCellLayer preference chooses between labels from calcSeedBin on a zero-based
        // index and plain one-based numbers.
        boolean isShowCellLayer = mSp.getString("ShowCellLayer").equalsIgnoreCase("true");

        //PickSeed作业，柜号从0开始
        if(isPickSeedV2){
            isFromZero = true;
        }else{
            // Other waves take the base from the first record: idx 0 there means zero-based.
            // Example with plain labels: zero-based idx 4 gives "5", and one-based idx 5 also
            // gives "5".
            if (!jsonArray.isEmpty()) {
                if (jsonArray.getJSONObject(0).getIntValue("idx") == 0) {
                    isFromZero = true;
                }
            }
        }

        if (isShowCellLayer) {
            for (int i = 0; i < jsonArray.size(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                idx = jsonObject.getIntValue("idx");
                if (!isFromZero) {
                    idx--;
                }
                jsonObject.put("text", calcSeedBin(idx));
            }
        } else {
            for (int i = 0; i < jsonArray.size(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                idx = jsonObject.getIntValue("idx");
                if (isFromZero) {
                    idx++;
                }
                jsonObject.put("text", String.valueOf(idx));
            }
        }
    }

    /**
     * Folds records into mSeedList cells by idx, and adds the pick quantity of #99FF99 records to
     * qtyTotal without resetting it. Reloading the same records therefore counts them again unless
     * the caller zeroes qtyTotal first. The adapters are not notified here.
     */
    private void loadSeedBinData(JSONArray jsonArray) {
        Map<Integer, HashMap<String, String>> cellMap = new HashMap<>();
        mSeedList.clear();
        JSONObject jsonObject;
        HashMap<String, String> cell = null;
        boolean isExist = false;

        //已作废次数
        int cancelNum = 0;

        // Records with the same idx share one cell. isExist tells the merge rules below whether
        // this is a later record for the cell, and cancelNum restarts whenever a new cell is
        // created.
        for (int i = 0; i < jsonArray.size(); i++) {
            jsonObject = jsonArray.getJSONObject(i);
            if (cellMap.containsKey(StringUtil.getIntValue(jsonObject, "idx", 0))) {
                cell = cellMap.get(StringUtil.getIntValue(jsonObject, "idx", 0));
                isExist = true;
            } else {
                cell = new HashMap<>();
                cellMap.put(StringUtil.getIntValue(jsonObject, "idx", 0), cell);
                mSeedList.add(cell);
                cancelNum = 0;
                isExist = false;
            }

            if (cell != null) {
                if (jsonObject.containsKey("text")) {
                    cell.put("text", jsonObject.getString("text"));
                }
                // cancel_qty counts the records of the cell whose text2 is 作废 or whose bgcolor is
                // #FC3E0B.
                if (jsonObject.containsKey("text2") && jsonObject.getString("text2").equals("作废") || jsonObject.containsKey("bgcolor") && jsonObject.getString("bgcolor").equals("#FC3E0B")) {
                    cancelNum++;
                    cell.put("cancel_qty", String.valueOf(cancelNum));
                }

                //for (Single Sku Seed)
                if (jsonObject.containsKey("text2")) {
                    // text2 merge. The first record of a cell sets it. A later whole number is
                    // added to a whole-number value ("2" then "5" gives "7"), replaces 作废, or
                    // fills an empty value. Any other combination leaves the cell unchanged.
                    String text2value = cell.get("text2");
                    if (!isExist && (!(cell.containsKey("text2") && StringUtil.isNotEmpty(text2value) && StringUtil.isInteger(text2value) && StringUtil.isInteger(jsonObject.getString("text2"))))) {
                        cell.put("text2", jsonObject.getString("text2"));
                    } else if (jsonObject.getString("text2") != null && StringUtil.isInteger(jsonObject.getString("text2"))
                            && StringUtil.isNotEmpty(text2value)
                            && StringUtil.isInteger(text2value)) {
                        cell.put("text2", DecimalUtil.add(DecimalUtil.toBigDecimal(jsonObject.getString("text2")), DecimalUtil.toBigDecimal(text2value)) + "");
                    } else if (jsonObject.getString("text2") != null && StringUtil.isInteger(jsonObject.getString("text2"))
                            && StringUtil.isNotEmpty(text2value)
                            && text2value.equalsIgnoreCase("作废")) {
                        cell.put("text2", jsonObject.getString("text2"));
                    } else if (jsonObject.getString("text2") != null
                            && StringUtil.isEmpty(text2value)) {
                        cell.put("text2", jsonObject.getString("text2"));
                    }
                }
                // A cell takes the bgcolor of its first record, and only a later #FFD700 overrides
                // it. One #FFD700 record is therefore enough to show the whole cell as pending.
                if (jsonObject.containsKey("bgcolor") && (!isExist || jsonObject.getString("bgcolor")
                        .equals("#FFD700"))) {
                    cell.put("bgcolor", jsonObject.getString("bgcolor"));
                }
                if (jsonObject.containsKey("color")) {
                    cell.put("color", jsonObject.getString("color"));
                }

                if (jsonObject.containsKey("is_limit_producedbatch")) {
                    cell.put("is_limit_producedbatch", jsonObject.getString("is_limit_producedbatch"));
                }
                // #99FF99 records count as seeded. Their text2 becomes the cell's seed_qty, and
                // its pick part joins qtyTotal; when text2 contains 缺, the pick part is the text
                // before the first space. Example: "12  缺3" adds 12.
                if (jsonObject.containsKey("bgcolor") && jsonObject.getString("bgcolor")
                        .equals("#99FF99")) {
                    cell.put("seed_qty", jsonObject.getString("text2"));

                    String pickQty = jsonObject.getString("text2");
                    if (jsonObject.getString("text2").contains("缺")) {
                        pickQty = pickQty.substring(0, jsonObject.getString("text2").indexOf(" "));
                    }

                    BigDecimal temp = DecimalUtil.toBigDecimal(pickQty);
                    qtyTotal = DecimalUtil.add(qtyTotal, temp);
                }
            }
        }

        //子母码
        if (DecimalUtil.greaterThanZero(SrcKSkuListQty)) {
            // Display conversion: a whole-number text2 at or above SrcKSkuListQty is divided by
            // it. With 3, "12" becomes 12 / 3 and "2" stays as it is. Only text2 changes; qtyTotal
            // stays in undivided units.
            for (int j = 0; j < mSeedList.size(); j++) {
                if (mSeedList.get(j).containsKey("text2")
                        && mSeedList.get(j).get("text2") != null) {
                    if (isMatch(mSeedList.get(j).get("text2"))) {
                        BigDecimal temp = DecimalUtil.toBigDecimal(mSeedList.get(j).get("text2"));
                        if (DecimalUtil.greaterOrEqualThan(temp, SrcKSkuListQty)) {
                            mSeedList.get(j).put("text2", String.valueOf(DecimalUtil.divide(temp, SrcKSkuListQty)));
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles an accepted bin scan. It rebuilds mSeedList from mJSONArray and marks every record
     * labelled with the scan as #99FF99, adding its pick quantity to qtyTotal. It then commits
     * when no pending record without a lack key remains, and refreshes the grid.
     */
    private void loadSeedBinData(String input) {
        Map<Integer, HashMap<String, String>> cellMap = new HashMap<>();
        mSeedList.clear();

        boolean result = true;
        for (int i = 0; i < mJSONArray.size(); i++) {
            JSONObject jsonObject = mJSONArray.getJSONObject(i);
            HashMap<String, String> cell;

            if (cellMap.containsKey(StringUtil.getIntValue(jsonObject, "idx", 0))) {
                cell = cellMap.get(StringUtil.getIntValue(jsonObject, "idx", 0));
            } else {
                cell = new HashMap<>();
                cellMap.put(StringUtil.getIntValue(jsonObject, "idx", 0), cell);
                mSeedList.add(cell);
            }

            //for(Single Sku Seed)
            if (cell != null) {
                if (jsonObject.containsKey("text")) {
                    cell.put("text", jsonObject.getString("text"));
                }
                // Here the text2 values of a cell are summed when both are whole numbers;
                // otherwise the later record replaces the earlier one.
                if (jsonObject.containsKey("text2")) {
                    String text2value = cell.get("text2");
                    if (cell.containsKey("text2") && StringUtil.isNotEmpty(text2value) && StringUtil.isInteger(cell.get("text2")) && StringUtil.isInteger(jsonObject.getString("text2"))) {
                        cell.put("text2", DecimalUtil.add(DecimalUtil.toBigDecimal(jsonObject.getString("text2")), DecimalUtil.toBigDecimal(cell.get("text2"))) + "");
                    } else {
                        cell.put("text2", jsonObject.getString("text2"));
                    }
                }


                if (jsonObject.containsKey("bgcolor")) {
                    // The mark is written to both the cell and the record, so later reloads and
                    // the completion check see it. An existing lack key is zeroed but kept, and
                    // seed_qty gets the pick part of text2. Example: "8  缺2" adds 8 to qtyTotal
                    // and sets seed_qty to "8". Other records copy their own colour, so the last
                    // record of a cell decides it.
                    if (jsonObject.containsKey("text") && input.equals(jsonObject.getString("text"))) {
                        cell.put("bgcolor", "#99FF99");
                        jsonObject.put("bgcolor", "#99FF99");

                        String pickQty = jsonObject.getString("text2");
                        if (jsonObject.getString("text2").contains("缺")) {
                            pickQty = pickQty.substring(0, jsonObject.getString("text2").indexOf(" "));
                        }
                        BigDecimal temp = DecimalUtil.toBigDecimal(pickQty);
                        qtyTotal = DecimalUtil.add(qtyTotal, temp);

                        if (jsonObject.containsKey("lack")) {
                            jsonObject.put("lack", 0);
                        }

                        jsonObject.put("seed_qty", pickQty);
                    } else {
                        cell.put("bgcolor", jsonObject.getString("bgcolor"));
                    }
                }
                if (jsonObject.containsKey("color")) {
                    cell.put("color", jsonObject.getString("color"));
                }
            }
        }

        //子母码
        if (DecimalUtil.greaterThanZero(SrcKSkuListQty)) {
            for (int j = 0; j < mSeedList.size(); j++) {
                if (mSeedList.get(j).containsKey("text2")
                        && mSeedList.get(j).get("text2") != null) {
                    if (isMatch(mSeedList.get(j).get("text2"))) {
                        BigDecimal temp = DecimalUtil.toBigDecimal(mSeedList.get(j).get("text2"));
                        if (DecimalUtil.greaterOrEqualThan(temp, SrcKSkuListQty)) {
                            mSeedList.get(j).put("text2", String.valueOf(DecimalUtil.divide(temp, SrcKSkuListQty)));
                        }
                    }
                }
            }
        }

        //判定是否最后一个，如果是，回写后台
        for (int i = 0; i < mJSONArray.size(); i++) {
            // Completion test: any #FFD700 record without a lack key keeps result false. Records
            // marked short through the lack editor stay #FFD700 but carry lack, so they do not
            // block the commit.
            JSONObject jsonObjectTemp = mJSONArray.getJSONObject(i);
            if (jsonObjectTemp.containsKey("bgcolor")) {
                if (jsonObjectTemp.getString("bgcolor").equals("#FFD700")) {
                    if (!jsonObjectTemp.containsKey("lack")) {
                        result = false;
                    }
                }
            }
        }

        //播种完成，调用接口
        if (result) {
            // calcTotalLack must run before commit, because commit sends qtyTotal and
            // mLackTotalNumber as they stand.
            calcTotalLack();
            commit();
        }

        mAdapter.changeListData(mSeedList);
        mMyViewPagerAdapter.notifyDataSetChanged();
    }

    /**
     * Applies a shortage to the records labelled input, then rebuilds mSeedList. The lack editor
     * calls it with the entered lack and isCancel false. calcTotalLack and calcTotalLackV2 call it
     * with a record's whole text2 and isCancel true. The matching records stay #FFD700 but gain a
     * lack key.
     */
    private void loadSeedBinData(String number, String input, boolean isCancel) {
        Map<Integer, HashMap<String, String>> cellMap = new HashMap<>();
        mSeedList.clear();

        for (int i = 0; i < mJSONArray.size(); i++) {
            JSONObject jsonObject = mJSONArray.getJSONObject(i);
            HashMap<String, String> cell;

            if (cellMap.containsKey(StringUtil.getIntValue(jsonObject, "idx", 0))) {
                cell = cellMap.get(StringUtil.getIntValue(jsonObject, "idx", 0));
            } else {
                cell = new HashMap<>();
                cellMap.put(StringUtil.getIntValue(jsonObject, "idx", 0), cell);
                mSeedList.add(cell);
            }

            //for(Single Sku Seed)
            if (cell != null) {
                if (jsonObject.containsKey("text")) {
                    cell.put("text", jsonObject.getString("text"));
                }
                if (jsonObject.containsKey("text2")) {
                    String text2value = cell.get("text2");
                    // Only records whose label equals input change here. The others are merged
                    // into their cells further down.
                    if (jsonObject.containsKey("text") && input.equals(jsonObject.getString("text"))) {
                        String pickQty = jsonObject.getString("text2");
                        // Child-code path. The lack is entered in parent units and converted to
                        // child units with the qty of the SrcSkuIdList entry whose src_sku_id
                        // matches the record's sku_id. Example: lack 2, child qty 3, text2 "12"
                        // gives lack 6, text2 "12  缺6", seed_qty 6 and mLackRightNumber 12 / 3 =
                        // 4. If no entry matches, caculation stays 0 and a manual lack becomes 0.
                        // With isCancel the number is already in child units and text2 keeps no
                        // "缺" suffix.
                        if (!isPickSrcSku && DecimalUtil.greaterThanZero(SrcKSkuListQty)) {
                            BigDecimal caculation = BigDecimal.ZERO;
                            if (jsonObject.getString("text2").contains("缺")) {
                                pickQty = pickQty
                                        .substring(0, jsonObject.getString("text2").indexOf(" "));
                            }
                            for (int j = 0; j < SrcSkuIdList.size(); j++) {
                                if (SrcSkuIdList.get(j).src_sku_id
                                        .equalsIgnoreCase(jsonObject.getString("sku_id"))) {
                                    caculation = DecimalUtil.toBigDecimal(SrcSkuIdList.get(j).qty);
                                }
                            }

                            BigDecimal lackQuantity = isCancel ? DecimalUtil.toBigDecimal(number) : DecimalUtil.multiply(DecimalUtil.toBigDecimal(number), caculation);
                            jsonObject.put("text2", isCancel ? pickQty : pickQty + "  缺" + lackQuantity);
                            jsonObject.put("lack", lackQuantity);

                            //寄存拣货的数据
                            if (jsonObject.getString("text2").contains("缺")) {
                                pickQty = pickQty.substring(0,
                                        jsonObject.getString("text2").indexOf(" "));
                            }
                            BigDecimal real_pick_qty = DecimalUtil.toBigDecimal(pickQty);
                            BigDecimal this_bean_pick_qty = DecimalUtil.subtract(real_pick_qty,
                                    lackQuantity);
                            mLackRightNumber = String.valueOf(DecimalUtil.divide(real_pick_qty, caculation));
                            jsonObject.put("seed_qty", this_bean_pick_qty);
                            jsonObject.put("picked_qty", this_bean_pick_qty);
                            jsonObject.put("seededQty", this_bean_pick_qty);

                            //子母码处理
                            if (!isPickSeedV2) {
                                // Unless the wave is PickSeed V2, the same seeded quantities, plus
                                // local_* copies, are written to the items of every child id in
                                // one inout. That inout is found at position idx of the inouts
                                // array. getInouts reads the static waveObject, which must be set.
                                if (getInouts().getJSONObject(jsonObject.getIntValue("idx"))
                                        .containsKey("items")) {
                                    JSONArray inouts_items = getInouts().getJSONObject(jsonObject.getIntValue("idx"))
                                            .getJSONArray("items");
                                    if (inouts_items != null) {
                                        JSONArray msg;
                                        SrcSkuIdListModel temp2;
                                        for (int j = 0; j < SrcSkuIdList.size(); j++) {
                                            temp2 = SrcSkuIdList.get(j);
                                            msg = findItemArray(inouts_items, temp2.src_sku_id);
                                            if (msg.size() > 0) {
                                                for (int k = 0; k < msg.size(); k++) {
                                                    if (TextUtils.equals(
                                                            msg.getJSONObject(k).getString("sku_id"),
                                                            temp2.src_sku_id)) {
                                                        msg.getJSONObject(k)
                                                                .put("seed_qty", this_bean_pick_qty);
                                                        msg.getJSONObject(k)
                                                                .put("picked_qty", this_bean_pick_qty);
                                                        msg.getJSONObject(k)
                                                                .put("seededQty", this_bean_pick_qty);
                                                        msg.getJSONObject(k).put("local_seed_qty", this_bean_pick_qty);
                                                        msg.getJSONObject(k).put("local_this_seed_qty", this_bean_pick_qty);
                                                        msg.getJSONObject(k).put("local_picked_qty", this_bean_pick_qty);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // The cell adds this record's pick and lack to what earlier records of
                            // the cell already show. Example: a cell showing "4  缺1" plus pick 6
                            // and lack 2 gives "10  缺3".
                            if (cell.containsKey("text2") && StringUtil.isNotEmpty(text2value)) {
                                BigDecimal oldpickQty = DecimalUtil.toBigDecimal(text2value.contains("缺") ? text2value.substring(0,
                                        text2value.indexOf(" ")) : text2value);
                                BigDecimal oldlackQty = text2value.contains("缺") ? DecimalUtil.toBigDecimal(text2value.substring(text2value.indexOf("缺") + 1,
                                        text2value.length())) : BigDecimal.ZERO;
                                cell.put("text2", DecimalUtil.add(real_pick_qty, oldpickQty) + "  缺" + DecimalUtil.add(
                                        lackQuantity,
                                        oldlackQty));
                            } else {
                                cell.put("text2", pickQty + "  缺" + lackQuantity);
                            }

                        } else {
                            // Non-child path. Example: text2 "5" with lack 2 gives text2 "5  缺2",
                            // lack 2, and seed_qty, picked_qty and seededQty of 3. With isCancel,
                            // the lack is the whole quantity, text2 keeps only the pick part, and
                            // the seeded quantities become 0.
                            if (jsonObject.getString("text2").contains("缺")) {
                                pickQty = pickQty
                                        .substring(0, jsonObject.getString("text2").indexOf(" "));
                            }
                            if (!isCancel) {
                                cell.put("text2", pickQty + "  缺" + number);
                                jsonObject.put("text2", pickQty + "  缺" + number);
                                // On this path mLackRightNumber holds the pick part of text2,
                                // without the "缺" part.
                                mLackRightNumber = pickQty;
                            } else {
                                cell.put("text2", pickQty);
                                jsonObject.put("text2", pickQty);
                            }
                            jsonObject.put("lack", number);

                            //寄存拣货的数据
                            BigDecimal real_lack_qty = DecimalUtil.toBigDecimal(number);
                            if (jsonObject.getString("text2").contains("缺")) {
                                pickQty = pickQty
                                        .substring(0, jsonObject.getString("text2").indexOf(" "));
                            }
                            BigDecimal real_pick_qty = DecimalUtil.toBigDecimal(pickQty);
                            BigDecimal this_bean_pick_qty = DecimalUtil.subtract(real_pick_qty, real_lack_qty);
                            jsonObject.put("seed_qty", this_bean_pick_qty);
                            jsonObject.put("picked_qty", this_bean_pick_qty);
                            jsonObject.put("seededQty", this_bean_pick_qty);

                            //子母码处理
                            if (!isPickSeedV2) {
                                // Same update as the child path, but for the items whose sku_id
                                // equals skuId.
                                if (getInouts().getJSONObject(jsonObject.getIntValue("idx"))
                                        .containsKey("items")) {
                                    JSONArray inouts_items = getInouts().getJSONObject(jsonObject.getIntValue("idx"))
                                            .getJSONArray("items");
                                    if (inouts_items != null) {
                                        JSONArray msg = findItemArray(inouts_items, skuId);
                                        if (msg.size() > 0) {
                                            for (int j = 0; j < msg.size(); j++) {
                                                if (TextUtils.equals(
                                                        msg.getJSONObject(j).getString("sku_id"),
                                                        skuId)) {
                                                    msg.getJSONObject(j)
                                                            .put("seed_qty", this_bean_pick_qty);
                                                    msg.getJSONObject(j)
                                                            .put("picked_qty", this_bean_pick_qty);
                                                    msg.getJSONObject(j).put("seededQty", this_bean_pick_qty);
                                                    msg.getJSONObject(j).put("local_seed_qty", this_bean_pick_qty);
                                                    msg.getJSONObject(j).put("local_this_seed_qty", this_bean_pick_qty);
                                                    msg.getJSONObject(j).put("local_picked_qty", this_bean_pick_qty);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // Records with other labels merge into their cells. With child codes,
                        // values containing 缺 add their pick and lack parts separately. Whole
                        // numbers are summed. Otherwise the record's text2 replaces the cell's.
                        if (DecimalUtil.greaterThanZero(SrcKSkuListQty)) {
                            if (jsonObject.getString("text2").contains("缺")) {
                                if (cell.containsKey("text2") && StringUtil.isNotEmpty(text2value)) {
                                    BigDecimal oldpickQty = DecimalUtil.toBigDecimal(text2value.substring(0,
                                            jsonObject.getString("text2")
                                                    .indexOf(" ")));
                                    BigDecimal oldlackQty = DecimalUtil.toBigDecimal(text2value.substring(jsonObject.getString("text2").indexOf("缺") + 1,
                                            jsonObject.getString("text2").length()));

                                    BigDecimal pickQty = DecimalUtil.toBigDecimal(jsonObject.getString(
                                            "text2").substring(0,
                                            jsonObject.getString(
                                                    "text2").indexOf(" ")));
                                    BigDecimal lackQty = DecimalUtil.toBigDecimal(jsonObject.getString("text2").substring(jsonObject.getString("text2").indexOf("缺") + 1));
                                    cell.put("text2", DecimalUtil.add(pickQty, oldpickQty) + "  缺" + DecimalUtil.add(
                                            lackQty, oldlackQty));

                                    Log.e("text2:", cell.toString());
                                } else {
                                    cell.put("text2", jsonObject.getString("text2"));
                                }
                            } else {
                                if (cell.containsKey("text2") && StringUtil.isNotEmpty(text2value)
                                        && StringUtil.isInteger(text2value)
                                        && StringUtil.isInteger(
                                        jsonObject.getString("text2"))) {
                                    cell.put("text2", DecimalUtil.add(DecimalUtil.toBigDecimal(jsonObject.getString("text2")),
                                            DecimalUtil.toBigDecimal(text2value)) + "");
                                } else {
                                    cell.put("text2", jsonObject.getString("text2"));
                                }
                            }
                        } else {
                            if (cell.containsKey("text2") && StringUtil.isNotEmpty(text2value) && StringUtil.isInteger(
                                    text2value)
                                    && StringUtil.isInteger(jsonObject.getString("text2"))) {
                                cell.put("text2", DecimalUtil.add(DecimalUtil.toBigDecimal(jsonObject.getString("text2")),
                                        DecimalUtil.toBigDecimal(text2value)) + "");
                            } else {
                                cell.put("text2", jsonObject.getString("text2"));
                            }
                        }
                    }
                }

                // Every record labelled input, and its cell, is set to #FFD700, so the grid keeps
                // treating the bin as pending. Other records copy their own colour.
                if (jsonObject.containsKey("bgcolor")) {
                    if (jsonObject.containsKey("text") && input.equals(jsonObject.getString("text"))) {
                        cell.put("bgcolor", "#FFD700");
                        jsonObject.put("bgcolor", "#FFD700");
                    } else {
                        cell.put("bgcolor", jsonObject.getString("bgcolor"));
                    }
                }
                if (jsonObject.containsKey("color")) {
                    cell.put("color", jsonObject.getString("color"));
                }
            }
        }

        //子母码有缺时，按子码数量换算显示
        if (DecimalUtil.greaterThanZero(SrcKSkuListQty)) {
            // Child-code display: a cell showing pick and 缺 lack, whose pick is at least
            // SrcKSkuListQty, shows both parts divided by it. Example with 3: "12  缺6" becomes 12
            // / 3 and 6 / 3. Plain whole numbers are divided as in the other loaders.
            for (int j = 0; j < mSeedList.size(); j++) {
                if (mSeedList.get(j).containsKey("text2") && mSeedList.get(j).get("text2") != null) {
                    String value = mSeedList.get(j).get("text2");
                    if (StringUtil.isNotEmpty(value) && value.contains("缺")) {
                        BigDecimal temp = DecimalUtil.toBigDecimal(value.substring(0, value.indexOf(" ")));
                        if (DecimalUtil.greaterOrEqualThan(temp, SrcKSkuListQty)) {
                            HashMap<String, String> cellTemp = mSeedList.get(j);
                            cellTemp.put("text2", String.valueOf(DecimalUtil.divide(temp, SrcKSkuListQty)));

                            BigDecimal real_pick_qty = DecimalUtil.toBigDecimal(value.substring(0,
                                    value.indexOf(
                                            " ")));
                            BigDecimal this_bean_pick_qty = DecimalUtil.toBigDecimal(value.substring(
                                    value.indexOf("缺") + 1));
                            cellTemp.put("text2", DecimalUtil.divide(real_pick_qty,
                                    SrcKSkuListQty) + "  缺" + DecimalUtil.divide(
                                    this_bean_pick_qty, SrcKSkuListQty));
                        }
                    } else {
                        if (isMatch(mSeedList.get(j).get("text2"))) {
                            BigDecimal temp = DecimalUtil.toBigDecimal(mSeedList.get(j).get("text2"));
                            if (DecimalUtil.greaterOrEqualThan(temp, SrcKSkuListQty)) {
                                mSeedList.get(j).put("text2", String
                                        .valueOf(DecimalUtil.divide(temp, SrcKSkuListQty)));
                            }
                        }
                    }
                }
            }
        }

        boolean result = true;

        //判定是否最后一个，如果是，回写后台
        for (int i = 0; i < mJSONArray.size(); i++) {
            JSONObject jsonObjectTemp = mJSONArray.getJSONObject(i);
            if (jsonObjectTemp.containsKey("bgcolor")) {
                if (jsonObjectTemp.getString("bgcolor").equals("#FFD700")) {
                    if (!jsonObjectTemp.containsKey("lack")) {
                        result = false;
                    }
                }
            }
        }

        //播种完成，调用接口
        if (result && !isCancel) {
            // Same completion test as after a scan, but a cancel call never commits. calcTotalLack
            // itself runs this method with isCancel true, and committing from here would re-enter
            // calcTotalLack and commit in the middle of its loop.
            calcTotalLack();
            commit();
        }

        mAdapter.changeListData(mSeedList);
        mMyViewPagerAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the column count and the label mode in the settings row; 0 means read the count from
     * getLayerCount. The mode is 行列 when the ShowCellLayer preference is "true", otherwise 数字.
     */
    private void showSetting(int layerCount_old) {
        if (layerCount_old == 0) {
            layerCount_old = getLayerCount();
        }
        String showType = "数字";

        if (mSp.getString("ShowCellLayer").equalsIgnoreCase("true")) {
            showType = "行列";
        }

        String text = "列数:" + layerCount_old + "," + "显示:" + showType;
        mTvSetting.setText(text);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // After the settings screen returns, the column count is updated and the pages are
            // rebuilt. The grid is rebuilt from mJSONArray, so scans and lack edits made on this
            // screen stay, and qtyTotal is recounted from it.
            case 100:
                int temp = getLayerCount();
                layerCount = temp;
                initData();
                showSetting(temp);
                if (!StringUtil.isEmpty(mJson)) {
                    if (mJSONArray == null) {
                        mJSONArray = JSONArray.parseArray(mJson);
                    }
                    qtyTotal = BigDecimal.ZERO;
                    mQtyTotalAfterLack = null;
                    resetSeedBin(mJSONArray);
                    loadSeedBinData(mJSONArray);
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected Map<String, Object> pageExt() {
        // Adds the wave id and the offline flag to the page data map from the base class.
        Map<String, Object> ext = super.pageExt();
        ext.put("wave_id", mWaveId);
        ext.put("isOffline", isOfflineWave);
        return ext;
    }

    @Override
    protected String pageName() {
        return "边检边播边验货";
    }

    private void search() {
        try {

            mEtSearch.setHint("已播种商品");

            String skuSearch = StringUtil.formatInput(mEtSearch.getText().toString());
            // The request carries the raw scan as SkuId. Partner B fields are added only when the
            // merge-delivery setting is on and pickObject names a partner.
            JSONObject json = new JSONObject();
            json.put("WaveId", mWaveId);
            json.put("SkuId", skuSearch);

            if (WmsConfig.getInstance().getConfig().IsTPWMergeDelivery) {
                if (!StringUtil.isEmpty(StringUtil.getString(pickObject, "PartnerBName"))) {
                    json.put("PartnerBName", StringUtil.getString(pickObject, "PartnerBName"));
                    json.put("PartnerBId", StringUtil.getString(pickObject, "PartnerBId"));
                }
            }

            // There are three routes. PickSeed waves ask for seeded quantities as JSON. Serial
            // waves with SkuMaps convert the scan with calcScanSkuId; they query by serial only
            // when SkuMaps holds the id as is or in upper case, and return either way. All other
            // waves call loadSeededQty.
            if (_PickSeed || isMustPickSeed) {
                mPresenter.loadPickSeededQtyJson(mBaseActivity, json.toJSONString());
            } else {
                if (_SkuSnActivated && waveObject != null) {
                    if (waveObject.containsKey("SkuMaps")) {
                        skuSearch = calcScanSkuId(skuSearch);
                        parseSeedWave(waveObject);
                        JSONObject skuMaps = seedWaveModel.SkuMaps;

                        if (skuMaps != null) {
                            if (skuMaps.containsKey(skuSearch) || skuMaps.containsKey(skuSearch.toUpperCase())) {
                                mPresenter.loadSeedInoutBySkuSn(mBaseActivity, json.toJSONString());
                            }
                        }
                        return;
                    }
                }
                mPresenter.loadSeededQty(mBaseActivity, json.toJSONString());
            }
        } catch (Exception e) {
            // Exceptions surface through setErrorInfo with their message.
            setErrorInfo(e.getMessage());
        }
    }

    // 重置待拣的拣货数
    private void resetPickQty(JSONObject waveObject, String skuSearch, BigDecimal pickedQty) {
        // Only the parameter is null-checked. The inouts come from getInouts, which reads the
        // static waveObject.
        if (waveObject == null) {
            return;
        }

        JSONArray inouts = getInouts();
        if (inouts == null) {
            return;
        }

        // Spreads pickedQty over the inouts in order, giving the first matching item of each inout
        // up to its qty as seed_qty. Example: pickedQty 5 with items of qty 3 and 4 gives seed_qty
        // 3 and 2. Once nothing is left, the remaining items keep their old seed_qty.
        for (int i = 0; i < inouts.size(); i++) {
            JSONObject inoutTemp = inouts.getJSONObject(i);
            JSONArray items = inoutTemp.getJSONArray("items");
            if (items != null) {
                JSONObject item = findItem(items, skuSearch);
                if (item != null && DecimalUtil.greaterThanZero(pickedQty)) {
                    //本次需要捡出数量
                    BigDecimal qty_current = StringUtil.getBigDecimal(item, "qty").min(pickedQty);
                    if (DecimalUtil.greaterThanZero(qty_current)) {
                        pickedQty = DecimalUtil.subtract(pickedQty, qty_current);
                        item.put("seed_qty", qty_current);
                    }
                }
            }
        }
    }

    /**
     * Returns the first item whose sku_id matches case-insensitively, or null.
     */
    private JSONObject findItem(JSONArray items, String skuSearch) {
        for (int i = 0; i < items.size(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (StringUtil.getString(item, "sku_id", "").equalsIgnoreCase(skuSearch)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Builds one seed record per parsed inout for the searched SKU, with idx and a one-based text
     * label. When the item's seed_qty is positive, that quantity becomes text2 with bgcolor
     * #FFD700. Inouts without the SKU still get a record, with no quantity. Returns an empty array
     * when no inouts are parsed.
     */
    protected JSONArray getSkuSeeded(String searchVal) {
        JSONArray msg = new JSONArray();
        JSONObject msgTemp;
        if (seedWaveModel.Inouts == null) {
            return msg;
        }
        for (InoutModel InoutTemp : seedWaveModel.Inouts) {
            msgTemp = new JSONObject();
            int idx = InoutTemp.idx;
            msgTemp.put("idx", idx);
            msgTemp.put("text", String.valueOf(idx + 1));
            InoutItemModel itemTemp = findSeedIoItem(InoutTemp, searchVal, true);
            if (itemTemp != null) {
                if (DecimalUtil.greaterThanZero(itemTemp.seed_qty)) {
                    msgTemp.put("text2", itemTemp.seed_qty);
                    msgTemp.put("bgcolor", "#FFD700");
                }
            }

            msg.add(msgTemp);
        }
        return msg;
    }

    /**
     * Builds a pending record with quantity 1 for each parsed inout whose io_id matches. If none
     * match, the array is empty.
     */
    protected JSONArray getSkuSeeded(long io_id) {
        JSONArray msg = new JSONArray();
        JSONObject msgTemp;
        if (seedWaveModel.Inouts == null) {
            return msg;
        }
        for (InoutModel InoutTemp : seedWaveModel.Inouts) {
            if (InoutTemp.io_id == io_id) {
                msgTemp = new JSONObject();
                int idx = InoutTemp.idx;
                msgTemp.put("idx", idx);
                msgTemp.put("text", String.valueOf(idx + 1));
                msgTemp.put("text2", 1);
                msgTemp.put("bgcolor", "#FFD700");
                msg.add(msgTemp);
            }
        }

        return msg;
    }

    /**
     * With isFull, returns the first item of the SKU. Otherwise returns the first item whose qty
     * exceeds seed_qty, and also stores it as the inout's seeding_item. Returns null when nothing
     * qualifies.
     */
    public InoutItemModel findSeedIoItem(InoutModel inout, String key, boolean isFull) {
        for (InoutItemModel item : inout.items) {
            if (item.sku_id.equalsIgnoreCase(key)) {
                if (isFull) {
                    return item;
                } else {
                    if (DecimalUtil.greaterThan(item.qty, item.seed_qty)) {
                        inout.seeding_item = item;
                        return item;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Copies the wave JSON into seedWaveModel. SkuMaps is replaced only when present. Inouts is
     * always replaced, with an empty list when the key is absent or empty. Each inout must carry
     * an items array.
     */
    private void parseSeedWave(JSONObject waveobject) {
        seedWaveModel.wave_id = StringUtil.getIntValue(waveobject, "wave_id", 0);
        if (!StringUtil.isEmpty(StringUtil.getString(waveobject, "SkuMaps", ""))) {
            seedWaveModel.SkuMaps = waveobject.getJSONObject("SkuMaps");
        }
        seedWaveModel.seed_begin = StringUtil.getIntValue(waveobject, "seed_begin", 0);

        JSONArray iouts = null;
        if (!StringUtil.isEmpty(StringUtil.getString(waveobject, "Inouts", ""))) {
            iouts = waveobject.getJSONArray("Inouts");
        }
        List<InoutModel> models = new ArrayList<>();
        if (iouts != null) {
            int len = iouts.size();
            for (int i = 0; i < len; i++) {
                JSONObject inoutTemp = iouts.getJSONObject(i);
                InoutModel inoutModel = new InoutModel();
                inoutModel.bin_id = StringUtil.getIntValue(inoutTemp, "bin_id", 0);
                inoutModel.idx = StringUtil.getIntValue(inoutTemp, "idx", 0);
                inoutModel.status = StringUtil.getString(inoutTemp, "status", "");
                inoutModel.items = new ArrayList<>();
                inoutModel.io_id = StringUtil.getLongValue(inoutTemp, "io_id", 0L);
                inoutModel.lc_id = StringUtil.getString(inoutTemp, "lc_id", "");
                models.add(inoutModel);

                JSONArray items = inoutTemp.getJSONArray("items");
                int itemLen = items.size();

                for (int j = 0; j < itemLen; j++) {
                    JSONObject item = items.getJSONObject(j);
                    InoutItemModel itemModel = new InoutItemModel();
                    itemModel.ioi_id = StringUtil.getLongValue(item, "ioi_id", 0L);
                    itemModel.properties_value = StringUtil.getString(item, "properties_value", "");
                    itemModel.sku_id = StringUtil.getString(item, "sku_id", "");
                    itemModel.seed_qty = StringUtil.getBigDecimal(item, "seed_qty");
                    itemModel.qty = StringUtil.getBigDecimal(item, "qty");
                    inoutModel.items.add(itemModel);
                }
            }
        }
        seedWaveModel.Inouts = models;
    }

    /**
     * Applies the put-back list from showConfirmWindowSkip. It zeroes qtyTotal and resets every
     * record whose label appears in msg to #FFFFFF with seed_qty and picked_qty 0. It then
     * rebuilds the cells into a new list for the adapter and recounts qtyTotal from the #99FF99
     * records. mSeedList itself is not updated.
     */
    private void updateData(JSONArray msg) {
        qtyTotal = BigDecimal.ZERO;
        mQtyTotalAfterLack = null;

        JSONObject jsonObject;
        Map<Integer, HashMap<String, String>> cellMap = new HashMap<>();
        HashMap<String, String> cell = null;
        ArrayList<HashMap<String, String>> tempList = new ArrayList<>();
        boolean isExist = false;

        //已作废次数
        int cancelNum = 0;

        //先进行清零
        for (int i = 0; i < msg.size(); i++) {
            // Every msg entry must carry text. That bin label is matched against the record
            // labels.
            String msgText = msg.getJSONObject(i).getString("text");
            for (int j = 0; j < mJSONArray.size(); j++) {
                JSONObject jsonObjectTemp = mJSONArray.getJSONObject(j);
                if (jsonObjectTemp.containsKey("bgcolor") && jsonObjectTemp.containsKey("text")) {
                    if (msgText.equals(jsonObjectTemp.getString("text"))) {
                        jsonObjectTemp.put("bgcolor", "#FFFFFF");
                        jsonObjectTemp.put("seed_qty", 0);
                        jsonObjectTemp.put("picked_qty", 0);
                    }
                }
            }
        }

        for (int i = 0; i < mJSONArray.size(); i++) {
            jsonObject = mJSONArray.getJSONObject(i);
            if (cellMap.containsKey(StringUtil.getIntValue(jsonObject, "idx", 0))) {
                cell = cellMap.get(StringUtil.getIntValue(jsonObject, "idx", 0));
                isExist = true;
            } else {
                cell = new HashMap<>();
                cellMap.put(StringUtil.getIntValue(jsonObject, "idx", 0), cell);
                tempList.add(cell);
                cancelNum = 0;
                isExist = false;
            }

            if (cell != null) {
                if (jsonObject.containsKey("text")) {
                    cell.put("text", jsonObject.getString("text"));
                }
                if (jsonObject.containsKey("text2") && jsonObject.getString("text2").equals("作废") || jsonObject.containsKey("bgcolor") && jsonObject.getString("bgcolor").equals("#FC3E0B")) {
                    cancelNum++;
                    cell.put("cancel_qty", String.valueOf(cancelNum));
                }

                //for (Single Sku Seed)
                if (jsonObject.containsKey("text2")) {
                    String text2value = cell.get("text2");
                    if (!isExist && (!(cell.containsKey("text2") && StringUtil.isNotEmpty(text2value) && StringUtil.isInteger(text2value) && StringUtil.isInteger(jsonObject.getString("text2"))))) {
                        cell.put("text2", jsonObject.getString("text2"));
                    } else if (jsonObject.getString("text2") != null && StringUtil.isInteger(jsonObject.getString("text2"))
                            && StringUtil.isNotEmpty(text2value)
                            && StringUtil.isInteger(text2value)) {
                        cell.put("text2", DecimalUtil.add(DecimalUtil.toBigDecimal(jsonObject.getString("text2")), DecimalUtil.toBigDecimal(text2value)) + "");
                    } else if (jsonObject.getString("text2") != null && StringUtil.isInteger(jsonObject.getString("text2"))
                            && StringUtil.isNotEmpty(text2value)
                            && text2value.equalsIgnoreCase("作废")) {
                        cell.put("text2", jsonObject.getString("text2"));
                    } else if (jsonObject.getString("text2") != null
                            && StringUtil.isEmpty(text2value)) {
                        cell.put("text2", jsonObject.getString("text2"));
                    }
                }
                // Unlike the other loaders, a later #99FF99 record also overrides the cell colour
                // here.
                if (jsonObject.containsKey("bgcolor") && (!isExist || jsonObject.getString("bgcolor")
                        .equals("#99FF99"))) {
                    cell.put("bgcolor", jsonObject.getString("bgcolor"));
                }
                if (jsonObject.containsKey("color")) {
                    cell.put("color", jsonObject.getString("color"));
                }
                if (jsonObject.containsKey("is_limit_producedbatch")) {
                    cell.put("is_limit_producedbatch", jsonObject.getString("is_limit_producedbatch"));
                }

                // A cell whose record is not #99FF99 gets "0" for both seed_qty and text2, so
                // returned bins display 0. Example: two #99FF99 records with "3" and "4" add 7 to
                // qtyTotal.
                if (jsonObject.containsKey("bgcolor") && jsonObject.getString("bgcolor").equals("#99FF99")) {
                    cell.put("seed_qty", jsonObject.getString("text2"));
                    qtyTotal = DecimalUtil.add(qtyTotal, DecimalUtil.toBigDecimal(jsonObject.getString("text2")));
                } else {
                    cell.put("seed_qty", "0");
                    cell.put("text2", "0");
                }
            }
        }
        //子母码
        if (DecimalUtil.greaterThanZero(SrcKSkuListQty)) {
            // Here qtyTotal itself is divided into parent units, and the displayed whole numbers
            // are divided as in the loaders.
            qtyTotal = DecimalUtil.divide(qtyTotal, SrcKSkuListQty);
            for (int j = 0; j < tempList.size(); j++) {
                if (tempList.get(j).containsKey("text2") && tempList.get(j).get("text2") != null) {
                    if (isMatch(tempList.get(j).get("text2"))) {
                        BigDecimal temp = DecimalUtil.toBigDecimal(tempList.get(j).get("text2"));
                        if (DecimalUtil.greaterOrEqualThan(temp, SrcKSkuListQty)) {
                            tempList.get(j).put("text2", String.valueOf(DecimalUtil.divide(temp, SrcKSkuListQty)));
                        }
                    }
                }
            }
        }

        //判定是否最后一个，如果是，回写后台
        boolean result = true;

        for (int j = 0; j < mJSONArray.size(); j++) {
            JSONObject jsonObjectTemp = mJSONArray.getJSONObject(j);
            if (jsonObjectTemp.containsKey("bgcolor")) {
                if (jsonObjectTemp.getString("bgcolor").equals("#FFD700")) {
                    if (!jsonObjectTemp.containsKey("lack")) {
                        result = false;
                    }
                }
            }
        }

        //播种完成，调用接口
        if (result) {
            // If the put-back leaves no pending record without a lack key, the pick is committed
            // straight away.
            calcTotalLack();
            commit();
        }

        mAdapter.changeListData(tempList);
        mMyViewPagerAdapter.notifyDataSetChanged();
    }

    /**
     * 查看播种商品-> 播种窗口
     */
    protected void showConfirmWindow() {
        mViewPop = View.inflate(mBaseContext, R.layout.popu_look_sku_seed, null);
        mMPopWindow = new MPopWindow(mViewPop, this);

        TextView tvLackNumberTotal = (TextView) mViewPop.findViewById(R.id.tv_lack_number_total);
        TextView tvLackNumber = (TextView) mViewPop.findViewById(R.id.tv_lack_number);
        TextView tvLackBinId = (TextView) mViewPop.findViewById(R.id.tv_lack_bin_id);
        TextView tvLackBinIdRight = (TextView) mViewPop.findViewById(R.id.tv_lack_bin_id_right);
        TextView tvLackBinIdNumber = (TextView) mViewPop.findViewById(R.id.tv_lack_bin_id_number);
        TextView tvLackInfo1 = (TextView) mViewPop.findViewById(R.id.tv_lack_info_1);
        TextView tvLackInfo2 = (TextView) mViewPop.findViewById(R.id.tv_lack_info_2);

        tvLackNumberTotal.setVisibility(View.VISIBLE);
        // The popup shows mLackTotalNumber, so calcTotalLack must run first. The per-bin line is
        // filled only after a lack edit.
        tvLackNumber.setText(mLackTotalNumber);

        if (!StringUtil.isEmpty(mLackBinId)) {
            tvLackBinId.setText(mLackBinId + "号柜缺货:");
            tvLackInfo1.setText("(应拣:");
            tvLackInfo2.setText(")");
        }

        if (!StringUtil.isEmpty(mLackNumber)) {
            tvLackBinIdNumber.setText(mLackNumber);
        }

        if (!StringUtil.isEmpty(mLackRightNumber)) {
            tvLackBinIdRight.setText(mLackRightNumber);
        }

        // Confirm: V2 waves send the shortages through adjust(false), and other waves commit. The
        // popup is dismissed after the call returns.
        mViewPop.findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mPickStart = System.currentTimeMillis();
                if (isPickSeedV2) {
                    adjust(false);
                } else {
                    commit();
                }
                mMPopWindow.dismiss();
            }
        });

        // Cancel: V2 waves report every pending bin as short through adjust(true). Other waves
        // return result 300 and close without committing.
        mViewPop.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mMPopWindow.dismiss();

                if (isPickSeedV2) {
                    adjust(true);
                } else {
                    Intent intent = new Intent();
                    setResult(300, intent);
                    finish();
                }
            }
        });

        // The close icon only dismisses the popup; nothing is sent.
        mViewPop.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mMPopWindow.dismiss();
            }
        });

        mMPopWindow.showPop(mViewPop, Gravity.CENTER, 0, 0);
    }

    /**
     * 查看播种商品-> 修改缺货窗口
     */
    protected void changeLackWindow(final String binId, final String binLackNumber) {
        mView = View.inflate(mBaseContext, R.layout.popu_look_sku_seed_lack, null);
        mMPopWindow_lack = new MPopWindow(mView, this);

        EditText mEtLack = (EditText) mView.findViewById(R.id.tv_lack_number);
        BigDecimal temp_binLackNumber = BigDecimal.ZERO;
        // The limit is the cell's pick quantity: the text before the first space when it already
        // contains 缺, otherwise the whole value. An empty value gives 0, which refuses every
        // entry.
        if (!StringUtil.isEmpty(binLackNumber)) {
            temp_binLackNumber = DecimalUtil.toBigDecimal(
                    binLackNumber.contains("缺") ? binLackNumber.substring(0,
                            binLackNumber.indexOf(" ")) : binLackNumber);
        }
        final BigDecimal binLackNumberTemp = temp_binLackNumber;
        mEtLack.setSelection(mEtLack.getText().length());

        mView.findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mPickStart = System.currentTimeMillis();
                BigDecimal changeLackTemp = BigDecimal.ZERO;
                if (!StringUtil.isEmpty(mEtLack.getText().toString())) {
                    changeLackTemp = DecimalUtil.toBigDecimal(mEtLack.getText().toString());
                }

                if (StringUtil.isEmpty(mEtLack.getText().toString())) {
                    showToast("请输入缺货数量");
                } else {
                    // The accepted range is greater than 0 and at most the limit. Example: for a
                    // cell showing "5  缺2", the limit is 5, so 6 and 0 are refused and 3 goes to
                    // loadSeedBinData with isCancel false.
                    if (DecimalUtil.smallerAndEqualZero(changeLackTemp) || DecimalUtil.greaterThan(changeLackTemp, binLackNumberTemp)) {
                        showToast("缺货数量需小于等于应拣数量,大于0");
                    } else {
                        // Only the latest edit is kept in these fields, and calcTotalLack treats
                        // that bin separately.
                        mLackNumber = mEtLack.getText().toString();
                        mLackBinId = binId;
                        loadSeedBinData(mLackNumber, binId, false);
                        mMPopWindow_lack.dismiss();
                    }
                }
            }
        });

        mView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mMPopWindow_lack.dismiss();
            }
        });

        mView.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mMPopWindow_lack.dismiss();
            }
        });

        mMPopWindow_lack.showPop(mView, Gravity.CENTER, 0, 0);
    }

    private void calcTotalLack() {
        try {
            BigDecimal lackTotal = BigDecimal.ZERO;
            // Restore step: the previous base plus whatever was added since the last adjustment.
            // Example: base 10 was adjusted to 6, then a scan added 2 to make 8, so qtyTotal
            // restarts at 10 + (8 - 6) = 12.
            if (mQtyTotalAfterLack != null) {
                qtyTotal = DecimalUtil.add(mQtyTotalBeforeLack, DecimalUtil.subtract(qtyTotal, mQtyTotalAfterLack));
            }
            BigDecimal qtyTotalBeforeLack = qtyTotal;
            for (int i = 0; i < mJSONArray.size(); i++) {
                JSONObject jsonObject = mJSONArray.getJSONObject(i);
                // Each #FFD700 record other than the latest lack-edited bin counts as fully short:
                // its text2 joins the lack and is stored as lack, with seed_qty 0. While
                // mLackBinId is null, the record is also redrawn through the cancel path of
                // loadSeedBinData. That path edits records in place without changing the array
                // length.
                if (jsonObject.containsKey("bgcolor") && jsonObject.getString("bgcolor").equals("#FFD700")) {
                    if (jsonObject.containsKey("text")) {
                        if (!jsonObject.getString("text").equals(mLackBinId)) {
                            lackTotal = DecimalUtil.add(lackTotal, DecimalUtil.toBigDecimal(jsonObject.getString("text2")));
                            jsonObject.put("lack", jsonObject.getString("text2"));
                            jsonObject.put("seed_qty", 0);
                            if (mLackBinId == null) {
                                loadSeedBinData(jsonObject.getString("text2"), jsonObject.getString("text"), true);
                            }
                        }
                    }
                }
            }
            //子码缺货计算
            if (!isPickSrcSku && DecimalUtil.greaterThanZero(SrcKSkuListQty)) {
                // Unless isPickSrcSku is set, totals counted in child units are divided back by
                // SrcKSkuListQty. Example: lack 6 and qtyTotal 12 with 3 give 2 and 4.
                lackTotal = DecimalUtil.divide(lackTotal, SrcKSkuListQty);
                qtyTotal = DecimalUtil.divide(qtyTotal, SrcKSkuListQty);
            }

            // The latest lack edit adds its lack, and adds to qtyTotal what was actually seeded
            // from that bin: mLackRightNumber minus the lack. Example: bin pick 5 with lack 2 adds
            // 2 to the lack and 3 to qtyTotal.
            if (!StringUtil.isEmpty(mLackNumber)) {
                BigDecimal temp = DecimalUtil.toBigDecimal(mLackNumber);
                lackTotal = DecimalUtil.add(lackTotal, temp);
                if (!StringUtil.isEmpty(mLackRightNumber)) {
                    qtyTotal = DecimalUtil.add(qtyTotal, DecimalUtil.subtract(DecimalUtil.toBigDecimal(mLackRightNumber), temp));
                }
            }
            // Both values are kept for the next call's restore step. An exception skips these
            // assignments and leaves the previous results in place.
            mQtyTotalBeforeLack = qtyTotalBeforeLack;
            mQtyTotalAfterLack = qtyTotal;
            mLackTotalNumber = String.valueOf(lackTotal);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //自动缺货
    private void calcTotalLackV2() {
        try {
            BigDecimal lackTotal = BigDecimal.ZERO;
            mAdjustSeedList.clear();

            for (int i = 0; i < mJSONArray.size(); i++) {
                JSONObject jsonObject = mJSONArray.getJSONObject(i);
                // Every #FFD700 record counts as fully short, with no exception for the edited
                // bin. Each adds a per-bin adjustment whose binId is the record's idx, not its
                // label. qtyTotal is left for adjust to handle.
                if (jsonObject.containsKey("bgcolor") && jsonObject.getString("bgcolor").equals("#FFD700")) {
                    BigDecimal qty = DecimalUtil.toBigDecimal(jsonObject.getString("text2"));

                    lackTotal = DecimalUtil.add(lackTotal, qty);
                    jsonObject.put("lack", jsonObject.getString("text2"));
                    jsonObject.put("seed_qty", 0);
                    if (mLackBinId == null) {
                        loadSeedBinData(jsonObject.getString("text2"), jsonObject.getString("text"), true);
                    }

                    OfflinePickReqBean.PickSku.BinIdAdjustSeedQtyBean binIdAdjustSeedQtyBean = new OfflinePickReqBean.PickSku.BinIdAdjustSeedQtyBean();
                    binIdAdjustSeedQtyBean.binId = jsonObject.getString("idx");
                    binIdAdjustSeedQtyBean.adjustQty = qty + "";
                    mAdjustSeedList.add(binIdAdjustSeedQtyBean);
                }
            }

            mLackTotalNumber = String.valueOf(lackTotal);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the finished pick. V2 waves send nothing here: they return result 700 with isCalcNext,
     * isLoadInout and isHaveChecked, and close. Other waves hide the keyboard, require pickObject,
     * and send qtyTotal and mLackTotalNumber through the offline request center or the presenter.
     */
    private void commit() {
        if (isPickSeedV2) {
            //V2,回写，退出
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // isClickBack makes a later successful pick response skip setting its own result and
            // finishing.
            isClickBack = true;
            bundle.putBoolean("isCalcNext", isCalcNextV2);
            bundle.putBoolean("isLoadInout", isLoadInout);
            bundle.putBoolean("isHaveChecked", isHaveChecked);
            intent.putExtras(bundle);
            setResult(700, intent);
            finish();
            return;
        }

        setFocus(mEtInput, false);
        InputMethodManager imm = (InputMethodManager) mBaseContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEtInput.getWindowToken(), 0);

        if (pickObject == null) {
            setErrorInfo("方法[pick]数据错误");
            return;
        }

        // isCalcNext is true when this seeding completes the pick quantity. Example: qty 10,
        // picked_qty 6 and qtyTotal 4 give 10 >= 10, so true.
        BigDecimal qty_max = StringUtil.getBigDecimal(pickObject, "qty");
        BigDecimal picked_qty = StringUtil.getBigDecimal(pickObject, "picked_qty");
        BigDecimal curr_picked_qty = DecimalUtil.add(picked_qty, qtyTotal);
        boolean isCalcNext = DecimalUtil.greaterOrEqualThan(curr_picked_qty, qty_max);

        OfflinePickReqBean.PickWaveBean pickWaveBean = new OfflinePickReqBean.PickWaveBean();
        pickWaveBean.WaveId = StringUtil.toInt(mWaveId);
        pickWaveBean.PartnerBId = StringUtil.getString(pickObject, "PartnerBId");
        pickWaveBean.pickType = isOfflineWave ? 2 : 0;
        pickWaveBean.waveType = StringUtil.getIntValue(pickObject, "type", 0);
        pickWaveBean.IsCalcNext = isCalcNext;
        pickWaveBean.IsPickInvert = false; // 倒序拣货
        // The PickSku and wave beans feed the offline path. The online path sends paramsObject as
        // a JSON string instead.
        OfflinePickReqBean.PickSku pickSku = new OfflinePickReqBean.PickSku();
        // The SKU sent is skuId from the extras when isPickSrcSku is set, otherwise pickObject's
        // sku_id. paramsObject makes the same choice.
        pickSku.skuId = isPickSrcSku ? skuId : StringUtil.getString(pickObject, "sku_id");
        pickSku.qty = qtyTotal;
        pickSku.LackTotal = DecimalUtil.toBigDecimal(mLackTotalNumber);
        pickSku.bin = StringUtil.getString(pickObject, "bin");

        // The serial number is attached only when _SkuSnActivated or P2DSpeedFunction is on and
        // isSkuSn is set.
        if (_SkuSnActivated || WmsConfig.getInstance().getConfig().P2DSpeedFunction) {
            if (isSkuSn) {
                if (pickSku.PickSpecialSku == null) {
                    pickSku.PickSpecialSku = new OfflinePickReqBean.PickSku.PickSpecialSkuBean();
                }
                pickSku.PickSpecialSku.SkuSn = skuSn;
            }
        }

        if (isPickSrcSku) {
            if (pickSku.PickSpecialSku == null) {
                pickSku.PickSpecialSku = new OfflinePickReqBean.PickSku.PickSpecialSkuBean();
            }
            pickSku.PickSpecialSku.CombineSkuId = combine_sku_id;
        }

        // Batch details are attached when the batch setting is on or when pickObject carries a
        // batch_id.
        if (WmsConfig.getInstance().getConfig().EnableProducedBatch || StringUtil.isNotEmpty(StringUtil.getString(pickObject, "batch_id"))) {
            if (pickSku.PickProduceBatchInfo == null) {
                pickSku.PickProduceBatchInfo = new OfflinePickReqBean.PickSku.PickProduceBatchInfoBean();
            }
            pickSku.PickProduceBatchInfo.BatchId = StringUtil.getString(pickObject, "batch_id");
            pickSku.PickProduceBatchInfo.ProducedDate = StringUtil.getString(pickObject, "produced_date");
            pickSku.PickProduceBatchInfo.ExpirationDate = StringUtil.getString(pickObject, "expiration_date");
            pickSku.PickProduceBatchInfo.SupplierId = StringUtil.getIntValue(pickObject, "supplier_id");
            pickSku.PickProduceBatchInfo.IsLimitPickProduceBatch = StringUtil.getBooleanValue(pickObject, "is_limit_producedbatch");
        }

        JSONObject paramsObject = new JSONObject();
        paramsObject.put("waveId", mWaveId);
        paramsObject.put("bin", StringUtil.getString(pickObject, "bin"));
        paramsObject.put("skusn", (_SkuSnActivated || WmsConfig.getInstance().getConfig().P2DSpeedFunction) && isSkuSn ? skuSn : "");

        if (!StringUtil.isEmpty(mPackId)) {
            paramsObject.put("packId", mPackId);
        }
        paramsObject.put("skuId", isPickSrcSku ? skuId : StringUtil.getString(pickObject, "sku_id"));
        paramsObject.put("qty", qtyTotal);
        paramsObject.put("lackTotal", mLackTotalNumber);
        if (isPickSrcSku) {
            paramsObject.put("combineSkuId", combine_sku_id);
        }

        if (WmsConfig.getInstance().getConfig().EnableProducedBatch || StringUtil.isNotEmpty(StringUtil.getString(pickObject, "batch_id"))) {
            //输入保质期管理
            paramsObject.put("is_limit_producedbatch", StringUtil.getBooleanValue(pickObject, "is_limit_producedbatch"));
            //不需要检验批次号是否为空
            paramsObject.put("batch_id", StringUtil.getString(pickObject, "batch_id"));
            paramsObject.put("produced_date", StringUtil.getString(pickObject, "produced_date"));

            if (pickObject.containsKey("expiration_date") && StringUtil.isNotEmpty(StringUtil.getString(pickObject, "expiration_date"))) {
                paramsObject.put("expiration_date", StringUtil.getString(pickObject, "expiration_date"));
            }

            paramsObject.put("supplier_id", StringUtil.getString(pickObject, "supplier_id"));
        }

        if (WmsConfig.getInstance().getConfig().IsTPWMergeDelivery) {
            if (!StringUtil.isEmpty(StringUtil.getString(pickObject, "PartnerBName"))) {
                paramsObject.put("PartnerBName", StringUtil.getString(pickObject, "PartnerBName"));
                paramsObject.put("PartnerBId", StringUtil.getString(pickObject, "PartnerBId"));
            }
        }

        // paramsObject always sends isCalcNext true, while the presenter receives the computed
        // isCalcNext as a separate argument.
        paramsObject.put("isCalcNext", true);
        if (isChangeBin) {
            paramsObject.put("isChangeBin", true);
            paramsObject.put("OriginBin", mOriginBin);
        }
        // The seed records go through getPickSeedSku, and the result is sent as the pickSeedInouts
        // JSON string.
        JSONArray pickSeedInouts = getPickSeedSku(mJSONArray);
        paramsObject.put("pickSeedInouts", pickSeedInouts.toJSONString());
        // Offline waves with a request center convert each entry into a PickSeedInoutBean. They
        // also pass a flag that is true when the lack total is greater than 0.
        if (isOfflineWave && PickRequestCenter.getInstance() != null) {
            paramsObject.put("pickSeedInouts", pickSeedInouts.toJSONString());

            for (int i = 0; i < pickSeedInouts.size(); i++) {
                OfflinePickReqBean.PickSku.PickSeedInoutBean pickSeedInoutBean = new OfflinePickReqBean.PickSku.PickSeedInoutBean();
                JSONObject temp = pickSeedInouts.getJSONObject(i);
                pickSeedInoutBean.sku_sn = StringUtil.getString(temp, "sku_sn");
                pickSeedInoutBean.co_id = StringUtil.getIntValue(temp, "co_id");
                pickSeedInoutBean.wave_id = StringUtil.toInt(mWaveId);
                pickSeedInoutBean.o_id = StringUtil.getLongValue(temp, "o_id", 0L);
                pickSeedInoutBean.io_id = StringUtil.getLongValue(temp, "io_id", 0L);
                pickSeedInoutBean.ioi_id = StringUtil.getLongValue(temp, "ioi_id", 0L);
                pickSeedInoutBean.sku_id = StringUtil.getString(temp, "sku_id");
                pickSeedInoutBean.bin = StringUtil.getString(temp, "bin");
                pickSeedInoutBean.combine_sku_id = StringUtil.getString(temp, "combine_sku_id");
                pickSeedInoutBean.picked_qty = StringUtil.getString(temp, "picked_qty");
                pickSeedInoutBean.seed_qty = StringUtil.getString(temp, "seed_qty");
                pickSeedInoutBean.idx = StringUtil.getString(temp, "idx");

                pickSeedInoutBean.batch_id = StringUtil.getString(temp, "batch_id");
                pickSeedInoutBean.supplier_id = StringUtil.getIntValue(temp, "supplier_id");
                pickSeedInoutBean.produced_date = StringUtil.getString(temp, "produced_date");
                pickSeedInoutBean.expiration_date = StringUtil.getString(temp, "expiration_date");
                pickSeedInoutBean.is_limit_producedbatch = StringUtil.getBooleanValue(temp, "is_limit_producedbatch");

                if (pickSku.PickSeedInouts == null) {
                    pickSku.PickSeedInouts = new ArrayList<>();
                }
                pickSku.PickSeedInouts.add(pickSeedInoutBean);
            }

            PickRequestCenter.getInstance().pickSeedCheckToNext(mBaseActivity, paramsObject, pickWaveBean, pickSku, DecimalUtil.greaterThanZero(DecimalUtil.toBigDecimal(mLackTotalNumber)), mPresenter);
        } else {
            mPresenter.pickSeedCheckToNext(mBaseActivity, paramsObject.toJSONString(), isCalcNext);
        }

    }

    /**
     * Marks every #FFD700 record fully short and builds the per-bin list like calcTotalLackV2. It
     * skips the display refresh and puts the raw text2 into adjustQty.
     */
    private void calcTotalLackAll() {
        try {
            BigDecimal lackTotal = BigDecimal.ZERO;
            mAdjustSeedList.clear();

            for (int i = 0; i < mJSONArray.size(); i++) {
                JSONObject jsonObject = mJSONArray.getJSONObject(i);
                if (jsonObject.containsKey("bgcolor") && jsonObject.getString("bgcolor").equals("#FFD700")) {
                    lackTotal = DecimalUtil.add(lackTotal, DecimalUtil.toBigDecimal(jsonObject.getString("text2")));
                    jsonObject.put("lack", jsonObject.getString("text2"));
                    jsonObject.put("seed_qty", 0);

                    OfflinePickReqBean.PickSku.BinIdAdjustSeedQtyBean binIdAdjustSeedQtyBean = new OfflinePickReqBean.PickSku.BinIdAdjustSeedQtyBean();
                    binIdAdjustSeedQtyBean.binId = jsonObject.getString("idx");
                    binIdAdjustSeedQtyBean.adjustQty = jsonObject.getString("text2") + "";
                    mAdjustSeedList.add(binIdAdjustSeedQtyBean);
                }
            }
            mLackTotalNumber = String.valueOf(lackTotal);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //提交自动缺货内容
    private void adjust(boolean isLackAll) {
        // isLackAll selects calcTotalLackAll; the back button and the cancel button pass true. The
        // confirm button passes false and uses calcTotalLackV2.
        if (isLackAll) {
            calcTotalLackAll();
        } else {
            calcTotalLackV2();
        }

        //子码缺货计算
        if (!isPickSrcSku && DecimalUtil.greaterThanZero(SrcKSkuListQty)) {
            // qtyTotal is divided into parent units unless isLoadInout is set, and then the lack
            // is subtracted. Example: qtyTotal 12, a divisor of 3 and lack 1 give 3.
            if (!isLoadInout) {
                qtyTotal = DecimalUtil.divide(qtyTotal, SrcKSkuListQty);
            }
        }
        qtyTotal = DecimalUtil.subtract(qtyTotal, DecimalUtil.toBigDecimal(mLackTotalNumber));

        //回写缺货后的播种数据
        BigDecimal qty_max = StringUtil.getBigDecimal(pickObject, "qty");
        BigDecimal picked_qty = StringUtil.getBigDecimal(pickObject, "picked_qty");
        // Same isCalcNext rule as in commit, applied after the lack has been taken off qtyTotal.
        BigDecimal curr_picked_qty = DecimalUtil.add(picked_qty, qtyTotal);
        boolean isCalcNext = DecimalUtil.greaterOrEqualThan(curr_picked_qty, qty_max);

        OfflinePickReqBean.PickSku pickSku = new OfflinePickReqBean.PickSku();
        OfflinePickReqBean.PickWaveBean pickWaveBean = new OfflinePickReqBean.PickWaveBean();
        pickWaveBean.WaveId = StringUtil.toInt(mWaveId);
        pickWaveBean.PartnerBId = StringUtil.getString(pickObject, "PartnerBId");
        pickWaveBean.pickType = isOfflineWave ? 2 : 0;
        pickWaveBean.waveType = StringUtil.getIntValue(pickObject, "type", 0);
        pickWaveBean.IsCalcNext = isCalcNext;
        pickWaveBean.IsPickInvert = false; // 倒序拣货

        pickSku.qty = qtyTotal;
        pickSku.LackTotal = DecimalUtil.toBigDecimal(mLackTotalNumber);
        pickSku.bin = StringUtil.getString(pickObject, "bin");
        pickSku.skuId = isPickSrcSku ? skuId : StringUtil.getString(pickObject, "sku_id");
        pickSku.LackTotal = DecimalUtil.toBigDecimal(mLackTotalNumber);
        pickSku.bin = StringUtil.getString(pickObject, "bin");

        if (_SkuSnActivated || WmsConfig.getInstance().getConfig().P2DSpeedFunction) {
            if (isSkuSn) {
                if (pickSku.PickSpecialSku == null) {
                    pickSku.PickSpecialSku = new OfflinePickReqBean.PickSku.PickSpecialSkuBean();
                }
                pickSku.PickSpecialSku.SkuSn = skuSn;
            }
        }

        if (isPickSrcSku) {
            if (pickSku.PickSpecialSku == null) {
                pickSku.PickSpecialSku = new OfflinePickReqBean.PickSku.PickSpecialSkuBean();
            }
            pickSku.PickSpecialSku.CombineSkuId = combine_sku_id;
        }

        if (WmsConfig.getInstance().getConfig().EnableProducedBatch || StringUtil.isNotEmpty(StringUtil.getString(pickObject, "batch_id"))) {
            if (pickSku.PickProduceBatchInfo == null) {
                pickSku.PickProduceBatchInfo = new OfflinePickReqBean.PickSku.PickProduceBatchInfoBean();
            }
            pickSku.PickProduceBatchInfo.BatchId = StringUtil.getString(pickObject, "batch_id");
            pickSku.PickProduceBatchInfo.ProducedDate = StringUtil.getString(pickObject, "produced_date");
            pickSku.PickProduceBatchInfo.ExpirationDate = StringUtil.getString(pickObject, "expiration_date");
            pickSku.PickProduceBatchInfo.SupplierId = StringUtil.getIntValue(pickObject, "supplier_id");
            pickSku.PickProduceBatchInfo.IsLimitPickProduceBatch = StringUtil.getBooleanValue(pickObject, "is_limit_producedbatch");
        }

        JSONObject paramsObject = new JSONObject();
        // Unlike commit, packId is always present, as an empty string when there is none. The
        // batch and partner params use camel-case keys.
        paramsObject.put("packId", !StringUtil.isEmpty(mPackId) ? mPackId : "");
        paramsObject.put("waveId", mWaveId);
        paramsObject.put("bin", StringUtil.getString(pickObject, "bin"));
        if (_SkuSnActivated || WmsConfig.getInstance().getConfig().P2DSpeedFunction) {
            if (isSkuSn) {
                paramsObject.put("skuSn", skuSn);
            }
        }
        paramsObject.put("skuId", isPickSrcSku ? skuId : StringUtil.getString(pickObject, "sku_id"));
        // qty is the lack converted to an int and negated. Example: lack "3" sends -3.
        paramsObject.put("qty", StringUtil.toInt(mLackTotalNumber) * -1);
        paramsObject.put("lackTotal", mLackTotalNumber);
        paramsObject.put("combineSkuId", isPickSrcSku ? combine_sku_id : "");

        if (WmsConfig.getInstance().getConfig().EnableProducedBatch || StringUtil.isNotEmpty(StringUtil.getString(pickObject, "batch_id"))) {
            //输入保质期管理
            paramsObject.put("isLimitPickProduceBatch", StringUtil.getBooleanValue(pickObject, "is_limit_producedbatch"));
            //不需要检验批次号是否为空
            paramsObject.put("batchId", StringUtil.getString(pickObject, "batch_id"));
            paramsObject.put("producedDate", StringUtil.getString(pickObject, "produced_date"));

            if (pickObject.containsKey("expiration_date") && StringUtil.isNotEmpty(StringUtil.getString(pickObject, "expiration_date"))) {
                paramsObject.put("expirationDate", StringUtil.getString(pickObject, "expiration_date"));
            }
            paramsObject.put("supplierId", StringUtil.getString(pickObject, "supplier_id"));
        }

        if (WmsConfig.getInstance().getConfig().IsTPWMergeDelivery) {
            if (!StringUtil.isEmpty(StringUtil.getString(pickObject, "PartnerBName"))) {
                paramsObject.put("partnerBName", StringUtil.getString(pickObject, "PartnerBName"));
                paramsObject.put("partnerBId", StringUtil.getString(pickObject, "PartnerBId"));
            }
        }

        paramsObject.put("isCalcNext", true);
        if (isChangeBin) {
            paramsObject.put("isChangeBin", true);
            paramsObject.put("OriginBin", mOriginBin);
        }
        paramsObject.put("calcNextPick", true);
        // CalcCurrentBin carries isLackAll. binIdAdjustSeedQty carries the per-bin list built
        // above.
        paramsObject.put("CalcCurrentBin", isLackAll);

        List<OfflinePickReqBean.PickSku.PickSeedInoutBean> paramList = new ArrayList<>();
        DebugLog.e("paramList:", paramList.toString());
        pickSku.calcNextPick = isCalcNext;
        pickSku.pdaVersion = AppUtil.getVersionCode(mBaseContext);

        pickSku.binIdAdjustSeedQty.addAll(mAdjustSeedList);
        //PickSeed作业，传入缺货数据
        paramsObject.put("binIdAdjustSeedQty", mAdjustSeedList);
        mPresenter.adjust(mBaseActivity, paramsObject, isCalcNext, qtyTotal, null, "");
    }

    /**
     * Returns the static waveObject's array under "inouts", or else under "Inouts". When neither
     * key exists, it returns a new empty array. waveObject must be non-null.
     */
    private JSONArray getInouts() {
        JSONArray inouts = new JSONArray();
        if (waveObject.containsKey("inouts")) {
            inouts = waveObject.getJSONArray("inouts");
        } else {
            if (waveObject.containsKey("Inouts")) {
                inouts = waveObject.getJSONArray("Inouts");
            }
        }
        return inouts;
    }

    /**
     * For inouts with status WaitConfirm, copies local quantities into the SKU's items. For a
     * combine SKU these are the items of each SrcSkuIdList child id; otherwise they are the items
     * of skuId.
     */
    private void calcPickSeedSkuLocal(String skuId) {
        JSONArray inouts = getInouts();
        for (int i = 0; i < inouts.size(); i++) {
            JSONObject inout = inouts.getJSONObject(i);
            if (StringUtil.getString(inout, "status", "").equalsIgnoreCase("WaitConfirm")) {
                if (inout.containsKey("items")) {
                    JSONArray items = inout.getJSONArray("items");
                    if (items != null) {
                        if (is_combine_sku) {
                            JSONArray msg;
                            for (int j = 0; j < SrcSkuIdList.size(); j++) {
                                msg = findItemArray(items, SrcSkuIdList.get(j).src_sku_id);
                                if (msg.size() == 0) {
                                    continue;
                                }
                                calcPickSeedSkuLocalChangeItem(msg, StringUtil.getIntValue(inout, "idx", 0));
                            }
                        } else {
                            JSONArray msg = findItemArray(items, skuId);
                            calcPickSeedSkuLocalChangeItem(msg, StringUtil.getIntValue(inout, "idx", 0));
                        }
                    }
                }
            }
        }
    }

    /**
     * Items flagged isChange "yes" take seed_qty, this_seed_qty and picked_qty from their local_*
     * values, get a long ioi_id and the inout idx, and are flagged "no", so a second call leaves
     * them alone. Null or empty input does nothing.
     */
    private void calcPickSeedSkuLocalChangeItem(JSONArray msg, int idx) {
        if (msg == null || msg.size() <= 0) {
            return;
        }
        JSONObject msgTemp;

        for (int k = 0; k < msg.size(); k++) {
            msgTemp = msg.getJSONObject(k);
            if (msgTemp.containsKey("isChange") && msgTemp.getString("isChange").equals("yes")) {
                msgTemp.put("seed_qty", msgTemp.getString("local_seed_qty"));
                msgTemp.put("this_seed_qty", msgTemp.getString("local_this_seed_qty"));
                msgTemp.put("picked_qty", msgTemp.getString("local_picked_qty"));
                msgTemp.put("ioi_id", StringUtil.getLongValue(msgTemp, "ioi_id", 0L));
                msgTemp.put("idx", idx);
                msgTemp.put("isChange", "no");
            }
        }
    }

    /**
     * Returns true once positionList holds as many entries as there are pages. Otherwise it shows
     * an error asking the picker to swipe on.
     */
    private boolean checkLookPage() {
        if (positionList.size() < totalPage) {
            DialogJst.showError(mBaseActivity, "系统自动检测到您有未查看的播种页，请左划继续查看", 3);
            return false;
        }
        return true;
    }

    /**
     * Row height in dp. A stored MixHeight preference wins over _MixHeight, and 0 falls back to
     * 72.
     */
    private int getMixHeight() {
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
     * Returns all items whose sku_id matches case-insensitively, in order. The result is never
     * null, just empty when nothing matches.
     */
    private JSONArray findItemArray(JSONArray items, String skuSearch) {
        JSONArray result = new JSONArray();
        for (int i = 0; i < items.size(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (StringUtil.getString(item, "sku_id", "").equalsIgnoreCase(skuSearch)) {
                result.add(items.getJSONObject(i));
            }
        }
        return result;
    }

    /**
     * While the put-back popup is showing, touches on the activity are dropped, so the grid and
     * buttons behind it cannot be used. That popup has no cancel button.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (mMPopWindowBack != null && mMPopWindowBack.isShowing()) {
            return false;
        } else {
            return super.dispatchTouchEvent(event);
        }
    }

    /**
     * 再次确认播种的商品
     */
    protected void showConfirmWindowSkip(final JSONArray msg, String rvData) {
        mViewBack = View.inflate(mBaseContext, R.layout.popu_confirm_look, null);
        mMPopWindowBack = new MPopWindow(mViewBack, this);
        mMPopWindowBack.setFocusable(false);
        mMPopWindowBack.setOutsideTouchable(false);
        LinearLayout ll = (LinearLayout) mViewBack.findViewById(R.id.layout_back);

        String binText;
        String pickNumber;

        JSONObject jsonTemp;
        boolean isExist = false;

        JSONArray msgNew = new JSONArray();

        for (int i = 0; i < msg.size(); i++) {
            isExist = false;
            jsonTemp = msg.getJSONObject(i);

            // V2 entries give a zero-based binId, shown plus one, and a returnQty. Other entries
            // give text and seed_qty. Both are copied into text_bin and seed_qty on the entry
            // itself.
            if (isPickSeedV2) {
                binText = String.valueOf(StringUtil.toInt(jsonTemp.getString("binId")) + 1);
            } else {
                binText = jsonTemp.getString("text");
            }

            if (isPickSeedV2) {
                pickNumber = jsonTemp.getString("returnQty");
            } else {
                pickNumber = jsonTemp.getString("seed_qty");
            }

            jsonTemp.put("text_bin", binText);
            jsonTemp.put("seed_qty", pickNumber);

            // Entries with the same label, compared case-insensitively, are merged into the first
            // one with their quantities summed. Example: bin 4 returning 2 and then 3 gives one
            // line showing 5.
            for (int j = 0; j < msgNew.size(); j++) {
                JSONObject jsonTemp2 = msgNew.getJSONObject(j);
                if (jsonTemp2.getString("text_bin").equalsIgnoreCase(binText)) {
                    isExist = true;
                    jsonTemp2.put("text_bin", binText);
                    jsonTemp2.put("seed_qty", String.valueOf(
                            DecimalUtil.add(DecimalUtil.toBigDecimal(pickNumber),
                                    DecimalUtil.toBigDecimal(jsonTemp2.getString("seed_qty")))));
                }
            }

            if (!isExist) {
                msgNew.add(jsonTemp);
            }
        }

        for (int i = 0; i < msgNew.size(); i++) {
            jsonTemp = msgNew.getJSONObject(i);
            binText = jsonTemp.getString("text_bin");

            pickNumber = jsonTemp.getString("seed_qty");

            // With child codes, the displayed quantity is divided by SrcKSkuListQty; the stored
            // seed_qty stays undivided.
            if (DecimalUtil.greaterThanZero(SrcKSkuListQty)) {
                pickNumber = String.valueOf(
                        DecimalUtil.divide(DecimalUtil.toBigDecimal(pickNumber), SrcKSkuListQty));
            }

            View tempView = View.inflate(mBaseContext, R.layout.common_textview, null);
            TextView tv = (TextView) tempView.findViewById(R.id.tv_bin_back);
            tv.setText(binText + "号柜放回数量：" + pickNumber);
            ll.addView(tempView);
        }

        mViewBack.findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mPickStart = System.currentTimeMillis();
                mMPopWindowBack.dismiss();

                // Confirming either rebuilds the grid from the put-back list, or for V2 returns
                // result 300 with the server data and isCalcNext true.
                if (!isPickSeedV2) {
                    updateData(msgNew);
                } else {
                    //V2,回写，退出
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("rvData", rvData);
                    bundle.putBoolean("isCalcNext", true);
                    intent.putExtras(bundle);
                    setResult(300, intent);
                    finish();
                }
            }
        });

        mMPopWindowBack.showPop(mViewBack, Gravity.CENTER, 0, 0);
    }

    /**
     * 拣完之后确认播种的商品
     */
    protected void showConfirmWindowFinish() {
        mViewFinish = View.inflate(mBaseContext, R.layout.popu_confirm_finish, null);
        mMPopWindowFinish = new MPopWindow(mViewFinish, this);
        // The popup is not focusable and ignores outside touches. It stays until its confirm
        // button returns result 800 with the wave id through backToPick.
        mMPopWindowFinish.setFocusable(false);
        mMPopWindowFinish.setOutsideTouchable(false);

        mViewFinish.findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                backToPick();
                mMPopWindowFinish.dismiss();
            }
        });

        mMPopWindowFinish.showPop(mViewFinish, Gravity.CENTER, 0, 0);
    }

    private void backToPick() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("waveId", mWaveId);
        intent.putExtras(bundle);
        setResult(800, intent);
        finish();
    }

    /**
     * True for an optional sign followed by digits. Since the digits are optional, an empty string
     * or a lone sign also matches; decimals such as "1.5" do not.
     */
    private boolean isMatch(String input) {
        boolean result = false;
        String regex = "^[-\\+]?[\\d]*$"; //正则表达式
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(input);
        if (matcher.matches()) {
            result = true;
        }
        return result;
    }


    private void onPickSeedCheckToNextResponse(boolean isSuccess, String rvData, JSONObject isNext, boolean isCalcNextV2) {
        if (isSuccess) {
            playEnd();

            int code = 0;
            // code 1 with a datas array means items must be put back. isLoadInout is set and the
            // return popup opens, and the screen stays open.
            if (isNext != null && isNext.containsKey("code")) {

                code = isNext.getInteger("code");
            }

            //code为1，弹窗确认放回数量
            if (isNext != null && code == 1) {

                JSONArray datas = null;
                if (isNext.containsKey("datas")) {
                    datas = isNext.getJSONArray("datas");
                    isLoadInout = true;
                    showConfirmWindowSkip(datas, "");
                }
            } else {
                // Otherwise the local copies are applied to the inouts for the picked SKU.
                // pickObject's picked_qty grows by qtyTotal, while bin_qty, left_qty and qty
                // shrink by it. The base values come from pickObject for offline waves and from
                // waveObject otherwise. Example: picked 6 and qtyTotal 4 store "10".
                if (waveObject != null) {
                    calcPickSeedSkuLocal(StringUtil.getString(pickObject, "sku_id"));
                }

                //回写本地数据记录
                pickObject.put("picked_qty", String.valueOf(
                        DecimalUtil.add(StringUtil.getBigDecimal(isOfflineWave ? pickObject : waveObject, "picked_qty"), qtyTotal)));
                pickObject.put("bin_qty", String.valueOf(
                        DecimalUtil.subtract(StringUtil.getBigDecimal(isOfflineWave ? pickObject : waveObject, "bin_qty"), qtyTotal)));
                pickObject.put("left_qty", String.valueOf(
                        DecimalUtil.subtract(StringUtil.getBigDecimal(isOfflineWave ? pickObject : waveObject, "left_qty"), qtyTotal)));
                pickObject.put("qty", String.valueOf(
                        DecimalUtil.subtract(StringUtil.getBigDecimal(isOfflineWave ? pickObject : waveObject, "qty"), qtyTotal)));

                // Totals and lack details are cleared, so nothing from this round carries into the
                // next.
                qtyTotal = BigDecimal.ZERO;
                mQtyTotalAfterLack = null;
                mLackTotalNumber = "";
                mLackNumber = "";
                mLackBinId = "";

                // After a V2 commit or an earlier response, isClickBack is set, so no new result
                // is set and the screen is not finished here.
                if (isClickBack) {
                    return;
                }
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // With inout data, the next pick info and waveObject go to the calling pick
                // screen's static fields. isLoadInout is set when the server reports a reload for
                // a pick that is not finished. Result 700 then closes the screen with isCalcNext
                // true.
                if (waveObject != null && (waveObject.containsKey("Inouts") || waveObject
                        .containsKey("inouts"))) {
                    if (isNext != null && isNext.containsKey("isLoadInout") && StringUtil.getBooleanValue(isNext, "isLoadInout", false)) {
                        if (!isNext.getBooleanValue("is_finished")) {
                            isLoadInout = true;
                        }
                    }

                    isClickBack = true;
                    if (isFromPickSkip) {
                        ErpPickSkipActivity.tempPickObject = JSONObject.toJavaObject(isNext, LoadFirstPickResp.PickInfoBean.class);
                        ErpPickSkipActivity.waveObject = waveObject;
                    } else {
                        ErpOfflinePickActivity.tempPickObject = isNext;
                        ErpOfflinePickActivity.waveObject = waveObject;
                    }
                    bundle.putBoolean("isCalcNext", true);
                    bundle.putBoolean("isLoadInout", isLoadInout);
                    bundle.putBoolean("isHaveChecked", isHaveChecked);
                    intent.putExtras(bundle);

                    setResult(700, intent);
                    finish();
                } else {
                    // Without inout data, a response body is required. isCalcNext then depends on
                    // by-each mode, a pack id or the callback flag. A null body shows the no-data
                    // error instead.
                    if (isNext != null) {

                        isClickBack = true;
                        if (isFromPickSkip) {
                            ErpPickSkipActivity.tempPickObject = JSONObject.toJavaObject(isNext, LoadFirstPickResp.PickInfoBean.class);
                            ErpPickSkipActivity.waveObject = waveObject;
                        } else {
                            ErpOfflinePickActivity.tempPickObject = isNext;
                            ErpOfflinePickActivity.waveObject = waveObject;
                        }
                        bundle.putBoolean("isCalcNext", isByEach || !StringUtil.isEmpty(mPackId) || isCalcNextV2);

                        bundle.putBoolean("isLoadInout", isLoadInout);
                        bundle.putBoolean("isHaveChecked", isHaveChecked);
                        intent.putExtras(bundle);

                        setResult(700, intent);
                        finish();
                    } else {
                        setErrorInfo("1034:服务器未返回数据，请重新选择批次或检查网络");
                    }
                }
            }
        } else {
            // A failure whose message is exactly the already-picked text opens the finish popup
            // instead of an error.
            if (StringUtil.isNotEmpty(rvData) && TextUtils.equals(rvData, "本商品已拣货完成，请放回商品")) {
                playEnd();
                showConfirmWindowFinish();
            } else {
                showError(rvData, 3);
            }
        }
    }

    @Override
    public void onPickSeedCheckToNext(boolean isSuccess, String rvData, JSONObject isNext, boolean isCalcNextV2) {
        onPickSeedCheckToNextResponse(isSuccess, rvData, isNext, isCalcNextV2);
    }

    @Override
    public void showError(Object error, int mViewType) {
        DialogJst.showError(mBaseActivity, error, mViewType);
    }

    @Override
    public void onShowConfirmWindowFinish() {
        playEnd();
        showConfirmWindowFinish();
    }

    @Override
    public void onLoadPickSeededQtyJson(JSONObject rvData) {
        playEnd();

        try {
            if (rvData == null) {
                DialogJst.showError(mBaseActivity, "返回信息解析失败，请重新扫描商品。[LoadPickSeededQty]",
                        3);
                return;
            }

            // pickedQty from the server is spread over the wave's items for the returned SkuId.
            // The wave is then re-parsed, and its seed records are rebuilt, relabelled and loaded.
            BigDecimal skuKeyValue = StringUtil.getBigDecimal(rvData, "pickedQty");
            String skuId = StringUtil.getString(rvData, "SkuId", "");
            resetPickQty(waveObject, skuId, skuKeyValue);
            parseSeedWave(waveObject);
            if (seedWaveModel != null) {
                JSONArray msg = getSkuSeeded(skuId);
                if (msg != null) {
                    resetSeedBin(msg);
                    loadSeedBinData(msg);
                }
            }
            setFocusAndSetText(mEtSearch, "");
        } catch (Exception e) {
            e.printStackTrace();
            DialogJst.showError(mBaseActivity, e, 3);
        }
    }

    @Override
    public void onLoadSeedInoutBySkuSn(JSONObject data) {
        // A positive io_id shows that inout as one pending bin of quantity 1. The labels come from
        // getSkuSeeded, so no relabelling is done.
        long inoutId = StringUtil.getLongValue(data, "io_id", 0L);
        if (inoutId > 0) {
            JSONArray msg = getSkuSeeded(inoutId);
            if (msg != null) {
                loadSeedBinData(msg);
            }
        }
        setFocus(mEtSearch);
    }


    @Override
    public void onLoadSeededQty(JSONObject IsNext) {
        // Unlike the JSON route, the seeded quantity is applied to the skuId from the extras, not
        // to an id from the response.
        BigDecimal skuKeyValue = StringUtil.getBigDecimal(IsNext, "seededQty");
        resetPickQty(waveObject, skuId, skuKeyValue);
        parseSeedWave(waveObject);

        if (seedWaveModel != null) {
            JSONArray msg = getSkuSeeded(skuId);
            if (msg != null) {
                loadSeedBinData(msg);
            }
        }

        mEtSearch.setText("");
        mEtSearch.requestFocus();
        mEtSearch.setFocusable(true);
        mEtSearch.setFocusableInTouchMode(true);
    }

    @Override
    public void finish() {
        // The statics are cleared after the base finish, so any code still running on this
        // instance afterwards sees null waveObject and pickObject.
        super.finish();

        waveObject = null;
        pickObject = null;
    }


    @Override
    public void onPickPick(boolean isSuccess, int error_code, String rvData, BaseResponse<PickPickResp> response, boolean mIsCalcNext) {
        // nextPickInfo is serialised and parsed back into a JSONObject so the shared response
        // handler can read it. response and its data must be non-null.
        onPickSeedCheckToNextResponse(isSuccess, rvData, JSONObject.parseObject(JSON.toJSONString(response.data.nextPickInfo)), mIsCalcNext);
    }

    @Override
    public void onAdjust(boolean isSuccess, int error_code, String rvData, BaseResponse<String> response, boolean mIsCalcNext, BigDecimal mQty, JSONArray PickSeededInouts, String data, boolean isAdd, boolean isTPWPartnerBId) {
        if (isSuccess) {
            if (response == null || response.data == null) {
                DialogJst.showError(mBaseActivity, rvData, 3);
                return;
            }

            // When the data text contains binIdReturnQty and the parsed array is non-empty, the
            // return popup opens and keeps the raw data for a later result. Otherwise result 300
            // carries the data and isCalcNext, and the screen closes.
            if (response.data.contains("binIdReturnQty") && JSONObject.parseObject(response.data.toString()).getJSONArray("binIdReturnQty") != null && !JSONObject.parseObject(response.data.toString()).getJSONArray("binIdReturnQty").isEmpty()) {
                JSONArray msg = null;
                JSONObject jsonObject = JSONObject.parseObject(response.data.toString());
                msg = jsonObject.getJSONArray("binIdReturnQty");
                isLoadInout = true;
                showConfirmWindowSkip(msg, response.data.toString());
            } else {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("rvData", response.data.toString());
                bundle.putBoolean("isCalcNext", mIsCalcNext);
                intent.putExtras(bundle);
                setResult(300, intent);
                finish();
            }
        } else {
            DialogJst.showError(mBaseActivity, rvData, 3);
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

}
