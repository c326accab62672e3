/*
 * Shows one SKU's seeding grid during pick-and-seed, lets the operator enter a shortage for a
 * cell, and submits the adjusted pick with its seed records. onCreate finds the views and reads
 * the extras through getBundleData, which labels the menu JSON bins with resetSeedBin and groups
 * them by idx into mSeedList. initData then splits mSeedList into one grid per page inside a
 * ViewPager. A lack entered in changeLackWindow is spread over the matching bins by
 * loadSeedBinData(String, String), which writes lack and seed fields into mJSONArray and into the
 * inouts of the static waveObject. Leaving totals the lacks and either submits through commit
 * (presenter or request center) or through adjust in V2 mode. The presenter callbacks end the
 * screen with result codes 300, 400, 700 or 800.
 */
package com.tortarel.JustErp.app.wms.erp.pick.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.adapter.MyViewPagerAdapter;
import com.tortarel.JustErp.app.wms.erp.pick.adapter.ErpLookSkuSeedNewAdapter;
import com.tortarel.JustErp.app.wms.erp.pick.dispatcher.PickRequestCenter;
import com.tortarel.JustErp.app.wms.erp.pick.model.request.OfflinePickReqBean;
import com.tortarel.JustErp.app.wms.erp.pick.presenter.ErpPickSeedChangeLackPresenter;
import com.tortarel.JustErp.app.wms.erp.pick.view.IErpPickSeedChangeLackView;
import com.tortarel.JustErp.app.wms.model.SrcSkuIdListModel;
import com.tortarel.JustErp.common.util.DebugLog;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.MPopWindow;
import com.tortarel.JustErp.lib.style.view.MyGridView;
import com.tortarel.JustErp.lib.utils.AppUtil;
import com.tortarel.JustErp.lib.utils.DisplayUtil;
import com.tortarel.common_http.model.base.BaseResponse;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Implements the view callbacks onPickSeedCheckToNext and onAdjust, which receive the outcome of
 * the submits started by commit and adjust.
 */
public class ErpLookSkuSeededChangeLackActivity extends ErpBaseActivity implements IErpPickSeedChangeLackView {
    /**
     * mLackBinId is the cell text of the most recent lack entry. calcTotalLack skips that bin
     * because its lack is counted through mLackNumber instead. mLackTotalNumber holds the summed
     * lack as a string; while it is empty, the back button does nothing.
     */
    private String mWaveId = "", mJson = "", mLackBinId, mPickObject = "", mPackId = "", mLackTotalNumber = "", skuId = "";
    private String bin = "";
    private Button mBtnSearch;
    /**
     * Read but never assigned in this class, so it must be set before showSeeded, getInouts or the
     * success callback run; showSeeded reports an error when it is null.
     */
    public static JSONObject waveObject;

    private String combine_sku_id = "";
    /**
     * Per-unit conversion factor. When it is above zero, quantity texts of at least this size are
     * shown divided by it, and commit divides qtyTotal by it before submitting.
     */
    private int SrcKSkuListQty = 0;
    /**
     * Sum of the seed quantities of "#99FF99" bins. loadSeedBinData(JSONArray) adds to it without
     * resetting it, so onActivityResult zeroes it before reloading. commit and adjust overwrite it
     * with the net quantity they submit.
     */
    private BigDecimal qtyTotal = BigDecimal.ZERO;
    /**
     * qtyTotal as it was when commit started, restored when the submit does not go through.
     */
    private BigDecimal qtyTotalBeforeSubmit = BigDecimal.ZERO;
    private ErpLookSkuSeedNewAdapter mAdapter;
    private ImageView mBack;
    private ViewPager viewPager;
    private MyViewPagerAdapter mMyViewPagerAdapter;
    private int totalPage;
    private TextView settingTxt, settingBtn;
    private RelativeLayout settingLayout;
    private LinearLayout mLayout_1, mLayout_2;
    private RelativeLayout mLayoutBottom;
    private TextView mTextView_red_2;
    //圆点
    private LinearLayout group;
    /**
     * One page-indicator dot per page, rebuilt by each initData run; onPageSelected indexes it by
     * page.
     */
    private ImageView ivPoints[];
    private TextView mTvPageCurrent, mTvPageTotal;
    private RelativeLayout pageLayout;
    /**
     * Keeps the server's pick object from the last successful submit that carried "Inouts".
     */
    private JSONObject tempPickObject;
    //是否要强制提交播种
    private boolean tempIsCalcNext = false;
    /**
     * isFinished is true only when the title equals "边拣边播完成". While it is set, only "#FFD700"
     * cells open the lack popup, and other taps show no error.
     */
    private boolean isFinished = false, isHaveChecked = false, isByEach = false, isSkuSn = false;
    /**
     * Once true, commit and adjust no longer divide qtyTotal by SrcKSkuListQty. It is set when the
     * server answers with code 1 and datas, or when the response carries unfinished Inouts.
     */
    private boolean isLoadInout =false;
    /**
     * mLackNumber is the last lack quantity typed into changeLackWindow. mLackRightNumber is the
     * expected quantity of that bin as computed by loadSeedBinData(String, String), shown in the
     * confirm popup.
     */
    private String mLackNumber, mLackRightNumber;
    private boolean is_combine_sku = false;
    private boolean is_pick_src_sku = false;
    private int layerCount = 1;
    private GridView seedGrid;
    protected View mView;
    private boolean isMustPickSeed;
    protected View mViewPop;
    protected View mViewBack;
    protected View mViewFinish;
    /**
     * Page indices seen so far, stored as strings. checkLookPage compares its size with totalPage
     * before the hardware back key may submit.
     */
    private final List<String> positionList = new ArrayList<>();
    private HashMap<String, String> mLackList;
    /**
     * Static pick row parsed from the "pickObject" extra. commit refuses to run without it, and
     * the success callback writes updated quantities back into it.
     */
    public static JSONObject pickObject;
    private ErpPickSeedChangeLackPresenter mPresenter;
    /**
     * One map per distinct idx, holding display keys such as text, text2, bgcolor, seed_qty and
     * cancel_qty. Every page adapter built in initData receives this same list.
     */
    private final ArrayList<HashMap<String, String>> mSeedList = new ArrayList<>();
    private String skuSn = "";
    /**
     * Source SKUs with their per-unit qty, parsed from the "SrcSkuIdList" extra. Conversion lacks
     * multiply by the qty of the entry whose src_sku_id matches a bin's sku_id.
     */
    private final List<SrcSkuIdListModel> SrcSkuIdList = new ArrayList<>();


    /**
     * Kept in fields so their own button listeners can dismiss them. dispatchTouchEvent also
     * checks mMPopWindowBack.
     */
    protected MPopWindow mMPopWindow, mMPopWindow_lack, mMPopWindowBack, mMPopWindowFinish;
    /**
     * Per-bin adjustments keyed by the bin's idx. calcTotalLackV2 and calcTotalLackAll clear and
     * refill it, and adjust sends it as binIdAdjustSeedQty.
     */
    private List<OfflinePickReqBean.PickSku.BinIdAdjustSeedQtyBean> mAdjustSeedList = new ArrayList<>();
    /**
     * When true, commit and adjust send skuId and combine_sku_id from the extras instead of
     * pickObject's sku_id. It is separate from is_pick_src_sku, which only governs the quantity
     * conversion.
     */
    public boolean isPickSrcSku = false;
    public boolean isOfflineWave = false;
    public boolean isChangeBin = false;
    /**
     * V2 mode sends the commit path straight back with result 700 and submits lacks through adjust
     * instead of commit.
     */
    private boolean isPickSeedV2 = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Views are looked up before initComponse because getBundleData changes their visibility
        // and fills settingTxt while loading the menu JSON. initData must follow it, since it
        // pages the mSeedList that getBundleData fills.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_look_sku_seeded_new_layout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        settingLayout = (RelativeLayout) findViewById(R.id.wave_setting_layout);
        settingBtn = (TextView) findViewById(R.id.wave_setting_btn);
        settingTxt = (TextView) findViewById(R.id.wave_setting_txt);
        mLayout_1 = (LinearLayout) findViewById(R.id.layout_look_sku_seed_tip_new_1);
        mLayout_2 = (LinearLayout) findViewById(R.id.layout_look_sku_seed_tip_2);
        mLayoutBottom = (RelativeLayout) findViewById(R.id.layout_bottom);
        mTextView_red_2 = (TextView) findViewById(R.id.tv_look_sku_seed_tip_red_2);
        mBtnSearch = (Button) findViewById(R.id.wave_show_seeded_btn);
        mTvPageCurrent = (TextView) findViewById(R.id.tv_page_current);
        mTvPageTotal = (TextView) findViewById(R.id.tv_page_total);
        pageLayout = (RelativeLayout) findViewById(R.id.layout_page);
        group = (LinearLayout) findViewById(R.id.points);

        mTextView_red_2.setSelected(true);

        backBtn = (ImageView) findViewById(R.id.top_back_btn);

        initComponse();
        initData();

        // The presenter is created last; only later user actions and callbacks use it.
        mPresenter = new ErpPickSeedChangeLackPresenter(this);
    }


    /**
     * seedGrid first points at the layout's grid so the click wiring can run. initData replaces it
     * with freshly inflated grids, one per page.
     */
    private void initComponse() {
        seedGrid = (GridView) findViewById(R.id.seedGridView);
        settingLayout.setOnClickListener(btnClick);
        backBtn.setOnClickListener(btnClick);
        mBtnSearch.setOnClickListener(btnClick);
        // Must run after the click listeners are set and before initData, because the page count
        // depends on the mSeedList it fills.
        getBundleData();
    }


    /**
     * Each extra is read only when its key is present, so missing keys keep the field defaults. A
     * missing bundle leaves the grid empty.
     */
    private void getBundleData() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle == null) return;
        if (bundle.containsKey("byEach"))
            isByEach = bundle.getBoolean("byEach");
        if (bundle.containsKey("isSkuSn"))
            isSkuSn = bundle.getBoolean("isSkuSn");
        if (bundle.containsKey("isHaveChecked"))
            isHaveChecked = bundle.getBoolean("isHaveChecked");
        if (bundle.containsKey("isMustPickSeed"))
            isMustPickSeed = bundle.getBoolean("isMustPickSeed");
        if (bundle.containsKey("skuSn"))
            skuSn = bundle.getString("skuSn");
        if (bundle.containsKey("SrcKSkuListQty"))
            SrcKSkuListQty = bundle.getInt("SrcKSkuListQty");
        if (bundle.containsKey("is_pick_src_sku"))
            is_pick_src_sku = bundle.getBoolean("is_pick_src_sku");
        if (bundle.containsKey("isPickSeedV2"))
            isPickSeedV2 = bundle.getBoolean("isPickSeedV2");
        // is_combine_sku follows the combine_sku_id extra: an empty value clears it and any other
        // value sets it. Without the key it stays false.
        if (bundle.containsKey("combine_sku_id")) {
            combine_sku_id = bundle.getString("combine_sku_id");
            if (StringUtil.isEmpty(combine_sku_id))
                is_combine_sku = false;
            else
                is_combine_sku = true;
        }

        // Parsed entries are appended to SrcSkuIdList. A null or empty array adds nothing, which
        // later leaves conversion lacks with a per-unit qty of zero.
        if (bundle.containsKey("SrcSkuIdList")) {
            JSONArray _SrcSkuIdList = JSONArray.parseArray(bundle.getString("SrcSkuIdList"));
            if (_SrcSkuIdList != null && !_SrcSkuIdList.isEmpty()) {
                for (int i = 0; i < _SrcSkuIdList.size(); i++) {
                    SrcSkuIdListModel srcSkuIdListModel = JSONObject.toJavaObject(_SrcSkuIdList.getJSONObject(i), SrcSkuIdListModel.class);
                    SrcSkuIdList.add(srcSkuIdListModel);
                }
            }
        }

        // The static pickObject is replaced only for a non-empty string. An empty or missing extra
        // keeps whatever an earlier screen left there.
        if (bundle.containsKey("pickObject")) {
            mPickObject = bundle.getString("pickObject");
            if (!StringUtil.isEmpty(mPickObject))
                pickObject = JSONObject.parseObject(mPickObject);
        }
        if (bundle.containsKey("waveId"))
            mWaveId = bundle.getString("waveId");
        if (bundle.containsKey("bin")) {
            bin = bundle.getString("bin");
        }
        if (bundle.containsKey("packId"))
            mPackId = bundle.getString("packId");

        if (bundle.containsKey("isOffline")) {
            isOfflineWave = bundle.getBoolean("isOffline");
        }

        // The title decides between the finished layout and the working layout. In the working
        // case a skuId extra overrides the title with one built from the SKU id.
        if (bundle.containsKey("title")) {
            String title = bundle.getString("title");
            setTitle(title);
            // The finish title shows the second tip layout and locks editing through isFinished.
            if (!StringUtil.isEmpty(title) && title.equals("边拣边播完成")) {
                mLayout_1.setVisibility(View.GONE);
                mLayout_2.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLayoutBottom.getLayoutParams();
                // Both branches give the bottom bar 21dp, converted to pixels for the current
                // density; initData reserves the same 21dp while the bar is visible.
                params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 21, getResources().getDisplayMetrics());
                mLayoutBottom.setLayoutParams(params);
                mLayoutBottom.setVisibility(View.VISIBLE);
                isFinished = true;
            } else {
                if (bundle.containsKey("skuId")) {
                    skuId = bundle.getString("skuId");
                    setTitle("边拣边播(" + skuId + ")");
                }
                mLayout_1.setVisibility(View.VISIBLE);
                mLayout_2.setVisibility(View.GONE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLayoutBottom.getLayoutParams();
                params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 21, getResources().getDisplayMetrics());
                mLayoutBottom.setLayoutParams(params);
                mLayoutBottom.setVisibility(View.VISIBLE);
                isFinished = false;
            }
        } else if (bundle.containsKey("skuId")) {
            skuId = bundle.getString("skuId");
            setTitle("边拣边播(" + skuId + ")");
        } else
            setTitle("边拣边播");

        // resetSeedBin must run before loadSeedBinData because it writes the "text" labels that
        // become the cell names. Lack entries later look up their bins by that same text.
        if (bundle.containsKey("menuJson")) {
            mJson = bundle.getString("menuJson");
            if (!StringUtil.isEmpty(mJson)) {
                mJSONArray = JSONArray.parseArray(mJson);

                resetSeedBin(mJSONArray);
                loadSeedBinData(mJSONArray);
            }
        }
    }

    /**
     * Derives rows per page from screen height and cell height, then builds one grid per page.
     * Example: rc_h 900 px, a cell height of 200 px, and layerCount 5 give 4 rows of 225 px each.
     * pageSize is then 20, so 45 cells span ceil(2.25) = 3 pages.
     */
    private void initData() {
        // Re-read on every call so a layer count changed in settings takes effect when
        // onActivityResult calls initData again.
        layerCount = getLayerCount();
        int statusBarHeight1 = 0;
        //获取status_bar_height资源的ID
        int resourceId = mBaseContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            //根据资源ID获取响应的尺寸值
            statusBarHeight1 = mBaseContext.getResources().getDimensionPixelSize(resourceId);
        }
        WindowManager windowManager = this.getWindowManager();
        DisplayMetrics displayMetrics = new DisplayMetrics();//获得手机像素
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // Usable grid height is the value from DisplayUtil.getDpi minus 167dp of fixed chrome
        // minus the status bar height.
        int rc_h = DisplayUtil.getDpi(this) - DisplayUtil.dip2px(mBaseContext, 167) - statusBarHeight1;
        if (mLayoutBottom.getVisibility() != View.GONE) {
            rc_h = rc_h - DisplayUtil.dip2px(mBaseContext, 21);
        }

                        // Minimum cell height in dp from getMixHeight, converted to pixels and
                        // capped at 400 px, so at least one row fits on tall cells.
                        int app_piv = DisplayUtil.dip2px(mBaseContext, getMixHeight());
                        if (app_piv > 400) {
                            app_piv = 400;
                        }
                        // Stays 1 when the available height does not exceed one cell. Otherwise
                        // integer division drops the remainder, and itemGrid_h spreads it across
                        // the rows.
                        int itemGrid_ross = 1;
                        if (rc_h > app_piv) {
                            itemGrid_ross = rc_h / app_piv;
                        }
                        int itemGrid_h = rc_h / itemGrid_ross;
                        int pageSize = layerCount * itemGrid_ross;

                        //总页数=总数/每页数量
                        double dex = Double.valueOf(mSeedList.size());
                        dex = dex / (double) pageSize;
                        totalPage = (int) Math.ceil(dex);

                        List<View> listViews = new ArrayList<View>();
                        // A single page hides the page counter and dots; the grid still goes
                        // through the same ViewPager adapter.
                        if (totalPage == 1) {
                            pageLayout.setVisibility(View.GONE);

                            seedGrid = (MyGridView) View.inflate(ErpLookSkuSeededChangeLackActivity.this, R.layout.item_gridview_look_sku_seed, null);
                            seedGrid.setNumColumns(layerCount);
                            // Each page adapter gets the shared mSeedList with its page index, the
                            // page size and the row height.
                            mAdapter = new ErpLookSkuSeedNewAdapter(mBaseContext, mSeedList, 0, pageSize, itemGrid_h);
                            // "#FFD700" cells (already lacked) always reopen the lack popup.
                            // "#99FF99" cells open it only before finishing. Other colors show an
                            // error unless the screen is finished.
                            mAdapter.setOnBtnLack(new ErpLookSkuSeedNewAdapter.onBtnLack() {
                                @Override
                                public void lack(String binId, String skuQty, String bgColor) {
                                    if (bgColor.equals("#FFD700") || (bgColor.equals("#99FF99") && !isFinished)) {
                        changeLackWindow(binId, skuQty);
                    } else if (!isFinished) {
                                        setErrorInfo("该柜号不能修改！");
                                    }
                                }
                            });
                            seedGrid.setAdapter(mAdapter);
                            listViews.add(seedGrid);


            // The listener removes itself on the first layout pass, so it runs once per grid. The
            // size reads in it do not change any state.
            seedGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    seedGrid.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                    seedGrid.getHeight();
                                    seedGrid.getWidth();
                                }
                            });
                        } else {
                            pageLayout.setVisibility(View.VISIBLE);

                            for (int i = 0; i < totalPage; i++) {
                                // mAdapter ends up holding the last page's adapter.
                                // loadSeedBinData(String, String) refreshes through it and then
                                // notifies the pager adapter.
                                seedGrid = (MyGridView) View.inflate(ErpLookSkuSeededChangeLackActivity.this, R.layout.item_gridview_look_sku_seed, null);
                                seedGrid.setNumColumns(layerCount);
                                // The listener below matches the single-page case, so a tap
                                // behaves the same whatever the page count.
                                mAdapter = new ErpLookSkuSeedNewAdapter(mBaseContext, mSeedList, i, pageSize, itemGrid_h);
                                mAdapter.setOnBtnLack(new ErpLookSkuSeedNewAdapter.onBtnLack() {
                                    @Override
                                    public void lack(String binId, String skuQty, String bgColor) {
                                        if (bgColor.equals("#FFD700") || (bgColor.equals("#99FF99") && !isFinished)) {
                                            changeLackWindow(binId, skuQty);
                                        } else if (!isFinished) {
                                            setErrorInfo("该柜号不能修改！");
                                        }
                                    }
                                });
                                seedGrid.setAdapter(mAdapter);
                                listViews.add(seedGrid);

                                seedGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {
                                        seedGrid.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                        seedGrid.getHeight();
                                        seedGrid.getWidth();
                                    }
                                });
                            }

                        }

        // The span covers only index 1, the first digit of the count, so for ten or more pages
        // only the leading digit is red.
        SpannableString ss = new SpannableString("共" + totalPage + "页");
        ss.setSpan(new ForegroundColorSpan(Color.RED), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        mTvPageTotal.setText(ss);

        SpannableString ss_c = new SpannableString("第1页");
        ss_c.setSpan(new ForegroundColorSpan(Color.RED), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        mTvPageCurrent.setText(ss_c);

                        mMyViewPagerAdapter = new MyViewPagerAdapter(listViews);
                        viewPager.setAdapter(mMyViewPagerAdapter);
                        // Page 0 counts as seen at once. Pages reached later by swiping are added
                        // in onPageSelected.
                        positionList.clear();
                        ivPoints = new ImageView[totalPage];
                        group.removeAllViews();
                        for (int i = 0; i < totalPage; i++) {
                            ivPoints[i] = new ImageView(ErpLookSkuSeededChangeLackActivity.this);
                            if (i == 0) {
                                ivPoints[i].setImageResource(R.drawable.point_focused);
                                positionList.add(String.valueOf(i));
                            } else {
                                ivPoints[i].setImageResource(R.drawable.point_focus_off);
                            }

                            ivPoints[i].setPadding(8, 8, 8, 8);
                            group.addView(ivPoints[i]);
                        }

                        // Each selection highlights its dot, updates the current-page text, and
                        // records the page in positionList so checkLookPage can tell whether every
                        // page has been shown.
                        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                            @Override
                            public void onPageSelected(int arg0) {

                                for (int i = 0; i < totalPage; i++) {
                                    boolean has = false;
                                    if (i == arg0) {
                                        SpannableString ss = new SpannableString("第" + (i + 1) + "页");
                                        ss.setSpan(new ForegroundColorSpan(Color.RED), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        mTvPageCurrent.setText(ss);
                                        ivPoints[i].setImageResource(R.drawable.point_focused);
                                        if (positionList.size() == 1) {
                                            positionList.add(String.valueOf(i));
                                        } else {
                                            for (int j = 0; j < positionList.size(); j++) {
                                                if (positionList.get(j).equals(String.valueOf(i))) {
                                                    has = true;
                                                }
                                            }
                                            if (!has) {
                                                positionList.add(String.valueOf(i));
                                            }
                                        }
                                    } else {
                                        ivPoints[i].setImageResource(R.drawable.point_focus_off);
                                    }
                                }
                            }
                        });
    }

    View.OnClickListener btnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Settings opens with request code 100; onActivityResult reloads the grid for that
            // code.
            if (v == settingLayout) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                intent.setClass(ErpLookSkuSeededChangeLackActivity.this, ErpLookPickSeededSettingActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 100);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            } else if (v == backBtn) {
                // The lack total is computed first. An empty total leaves the screen as it is, a
                // total of zero or less finishes with result 300, and a positive total opens the
                // confirm popup. The V2 and non-V2 branches take the same steps here; the mode
                // only matters in the popup's commit button.
                calcTotalLack();
                if (isPickSeedV2){
                    if (!StringUtil.isEmpty(mLackTotalNumber)) {
                        if (DecimalUtil.smallerAndEqualZero(DecimalUtil.toBigDecimal(mLackTotalNumber))) {
                            Intent intent = new Intent();
                            intent.putExtra("isFromPickSeed", false);
                            setResult(300, intent);
                            ErpLookSkuSeededChangeLackActivity.this.finish();
                        } else {
                            calcTotalLack();
                            showConfirmWindow();
                        }
                    }
                }else {
                    if (!StringUtil.isEmpty(mLackTotalNumber)) {
                        if (DecimalUtil.smallerAndEqualZero(DecimalUtil.toBigDecimal(mLackTotalNumber))) {
                            Intent intent = new Intent();
                            intent.putExtra("isFromPickSeed", false);
                            setResult(300, intent);
                            ErpLookSkuSeededChangeLackActivity.this.finish();
                        } else {
                            calcTotalLack();
                            showConfirmWindow();
                        }
                    }
                }

            } else if (v == mBtnSearch) {
                // Opens the read-only seeded view for this wave and SKU.
                showSeeded();
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key submits only after every page has been viewed. It returns false in
        // every case, so the default back handling never closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean result = checkLookPage();
            if (result) {
                calcTotalLack();
                // A non-empty total other than the text "0" needs confirmation; an empty or "0"
                // total submits straight through commit.
                if (!StringUtil.isEmpty(mLackTotalNumber) && !mLackTotalNumber.equals("0")) {
                    showConfirmWindow();
            } else {
                    commit();
                }
            }
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected Map<String, Object> pageExt() {
        // Adds the wave id and offline flag to the base class's page data.
        Map<String, Object> ext = super.pageExt();
        ext.put("wave_id", mWaveId);
        ext.put("isOffline", isOfflineWave);
        return ext;
    }

    /**
     * 设置播种字段
     * 如果有库位层则设置为库位
     * 如果用设置的条件控制播种格子的负责
     *
     * @param array
     */
    private void resetSeedBin(JSONArray array) {
        // The ShowCellLayer preference chooses between layered bin names from calcSeedBin and
        // plain numbers.
        String showCellLayer = mSp.getString("ShowCellLayer");
        boolean isShowCellLayer = false;
        if (showCellLayer.equalsIgnoreCase("true")) {
            isShowCellLayer = true;
        }
        // startIndex 1 marks zero-based idx values, detected from V2 mode or from a first entry
        // with idx 0. The empty check keeps getJSONObject(0) from running on an empty array.
        int startIndex = 0;

        if (isPickSeedV2 || (!array.isEmpty() && array.getJSONObject(0).getIntValue("idx") == 0)) {
            startIndex = 1;
        }

        // In layered mode calcSeedBin gets a zero-based index. A zero-based idx 3 passes as 3, and
        // a one-based idx 4 is lowered to 3.
        if (isShowCellLayer) {
            for (int i = 0; i < array.size(); i++) {
                JSONObject bin = array.getJSONObject(i);
                int x = bin.getIntValue("idx");
                if (startIndex == 0) {
                    x = x - 1;
                }
                String text = calcSeedBin(x);
                bin.put("text", text);
            }
        } else {
            // In plain mode labels are one-based. A zero-based idx 3 becomes "4", and a one-based
            // idx 4 stays "4".
            for (int i = 0; i < array.size(); i++) {
                JSONObject bin = array.getJSONObject(i);
                int x = bin.getIntValue("idx");
                if (startIndex != 0) {
                    x = x + 1;
                }
                String text = String.valueOf(x);
                bin.put("text", text);
            }
        }
    }

    /**
     * Raw bin entries from the "menuJson" extra, each with idx, text, text2, bgcolor and quantity
     * keys. Lack entry, the calc methods and updateMenuJson change it in place, and it is sent
     * back to the caller as menuJson.
     */
    private JSONArray mJSONArray;


    /**
     * Builds the grid cells from raw entries. Entries sharing an idx merge into one map in
     * mSeedList, kept in the order each idx first appears.
     */
    private void loadSeedBinData(JSONArray array) {
        Map<Integer, HashMap<String, String>> seedGroup = new HashMap<Integer, HashMap<String, String>>();
        mSeedList.clear();


        int max_cancel = 0;
        //解析所有数据到播种格子
        for (int i = 0; i < array.size(); i++) {
            JSONObject bin = array.getJSONObject(i);
            HashMap<String, String> seedQty;
            boolean hasIdx = false;
            // A missing idx is read as 0, so such entries share the cell for idx 0.
            if (seedGroup.containsKey(StringUtil.getIntValue(bin, "idx", 0))) {
                seedQty = seedGroup.get(StringUtil.getIntValue(bin, "idx", 0));
                hasIdx = true;
            } else {
                seedQty = new HashMap<String, String>();
                seedGroup.put(StringUtil.getIntValue(bin, "idx", 0), seedQty);
                mSeedList.add(seedQty);

                // The void counter restarts with each new cell. A later entry for an earlier idx
                // keeps counting from the current value.
                max_cancel = 0;
            }
            if (seedQty != null) {
                if (bin.containsKey("text")) {
                    seedQty.put("text", bin.getString("text"));
                }

                // Each entry whose text2 is exactly "作废" raises cancel_qty on its cell.
                if (bin.containsKey("text2") && bin.getString("text2").equals("作废")) {
                    max_cancel++;
                    seedQty.put("cancel_qty", String.valueOf(max_cancel));
                }

                // Merge rule for text2. The first entry of a cell keeps its own text. For later
                // entries, two numeric texts are summed (3 and 2 give 5), a numeric text replaces
                // an existing "作废" or an empty text, and any other pair keeps the existing text.
                if (bin.containsKey("text2")) {
                    String getText2 = seedQty.get("text2");
                    if (!hasIdx && (!seedQty.containsKey("text2") || !StringUtil.isNotEmpty(getText2) || !StringUtil.isQty(getText2) || !StringUtil.isQty(bin.getString("text2")))) {
                        seedQty.put("text2", bin.getString("text2"));
                    } else if (bin.getString("text2") != null && StringUtil.isQty(bin.getString("text2")) && StringUtil.isNotEmpty(getText2) && StringUtil.isQty(getText2)) {
                        seedQty.put("text2", "" + DecimalUtil.add(DecimalUtil.toBigDecimal(bin.getString("text2")), DecimalUtil.toBigDecimal(seedQty.get("text2"))));
                    } else if (bin.getString("text2") != null && StringUtil.isQty(bin.getString("text2")) && StringUtil.isNotEmpty(getText2) && getText2.equalsIgnoreCase("作废")) {
                        seedQty.put("text2", bin.getString("text2"));
                    } else if (bin.getString("text2") != null && StringUtil.isEmpty(getText2)) {
                        seedQty.put("text2", bin.getString("text2"));
                    }
                }
                // The first entry sets the cell color. Later entries replace it only with
                // "#99FF99", so one such entry marks the whole cell.
                if (bin.containsKey("bgcolor")) {
                    if (!hasIdx || bin.getString("bgcolor").equals("#99FF99")) {
                        seedQty.put("bgcolor", bin.getString("bgcolor"));
                    }
                }
                if (bin.containsKey("color")) {
                    seedQty.put("color", bin.getString("color"));
                }

                if (bin.containsKey("is_limit_producedbatch")) {
                    seedQty.put("is_limit_producedbatch", bin.getString("is_limit_producedbatch"));
                }

                // Only "#99FF99" entries count toward qtyTotal. A lack-marked text such as "6  缺2"
                // adds its part before the first space, 6. The cell's seed_qty takes the last such
                // entry's text2 and is not summed.
                if (bin.containsKey("bgcolor") && bin.getString("bgcolor").equals("#99FF99")) {
                    seedQty.put("seed_qty", bin.getString("text2"));
                    String text2 = bin.getString("text2");
                    if (bin.getString("text2").contains("缺")) {
                        text2 = text2.substring(0, bin.getString("text2").indexOf(" "));
                    }

                    qtyTotal = DecimalUtil.add(qtyTotal, DecimalUtil.toBigDecimal(text2));
                }
            }
        }

        //商品转换
        if (DecimalUtil.greaterThanZero(SrcKSkuListQty)) {
            for (int i = 0; i < mSeedList.size(); i++) {
                if (mSeedList.get(i).containsKey("text2") && mSeedList.get(i).get("text2") != null) {
                    //转化成动态数字类型
                    Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
                    //是否转换
                    if (pattern.matcher(mSeedList.get(i).get("text2")).matches()) {
                        BigDecimal stock_qty = DecimalUtil.toBigDecimal(mSeedList.get(i).get("text2"));
                        if (DecimalUtil.greaterOrEqualThan(stock_qty, SrcKSkuListQty))
                            mSeedList.get(i).put("text2", String.valueOf(DecimalUtil.divide(stock_qty, SrcKSkuListQty)));
                    }
                }
            }
        }


        // The header divides by the factor only for display. qtyTotal keeps the raw sum, which
        // commit divides later unless isLoadInout is set.
        showSetting(bin, DecimalUtil.greaterThanZero(SrcKSkuListQty) ? DecimalUtil.divide(qtyTotal, SrcKSkuListQty) : qtyTotal);

    }

    /**
     * Re-derives all cells after the operator enters `number` as the lack for the cell whose text
     * equals binId. The lack is used up over that cell's entries in array order, each taking
     * min(remaining, its quantity). With entries of 4 and 3 and a lack of 6, the first gets 4 and
     * the second gets 2.
     */
    private void loadSeedBinData(String number, String binId) {
        Map<Integer, HashMap<String, String>> seedGroup = new HashMap<Integer, HashMap<String, String>>();
        mSeedList.clear();
        BigDecimal lackNumber = DecimalUtil.toBigDecimal(number);

        for (int i = 0; i < mJSONArray.size(); i++) {
            JSONObject bin = mJSONArray.getJSONObject(i);
            HashMap<String, String> seedQty;
            boolean hasIdx = false;
            if (seedGroup.containsKey(StringUtil.getIntValue(bin, "idx", 0))) {
                seedQty = seedGroup.get(StringUtil.getIntValue(bin, "idx", 0));
                hasIdx = true;
            } else {
                seedQty = new HashMap<String, String>();
                seedGroup.put(StringUtil.getIntValue(bin, "idx", 0), seedQty);
                mSeedList.add(seedQty);
            }
            if (seedQty != null) {
                if (bin.containsKey("text")) {
                    seedQty.put("text", bin.getString("text"));
                }
                if (bin.containsKey("text2")) {
                    String getText2 = seedQty.get("text2");
                    // Only entries of the chosen cell take a share of the lack. All other entries
                    // only rebuild their cell text below.
                    if (bin.containsKey("text") && binId.equals(bin.getString("text"))) {
                        String text22 = bin.getString("text2");
                        BigDecimal lackNumber2 = BigDecimal.ZERO;
                        // Conversion path: the share is scaled by the per-unit qty of the source
                        // SKU that matches this entry's sku_id. Example: text 6, lack 1, per-unit
                        // 2 gives free 2, text2 "6  缺2", seed quantities of 4 and an expected
                        // quantity of 6 / 2 = 3.
                        if (!is_pick_src_sku && DecimalUtil.greaterThanZero(SrcKSkuListQty)) {
                            if (bin.getString("text2").contains("缺"))
                                text22 = text22.substring(0, bin.getString("text2").indexOf(" "));

                            for (int ssi = 0; ssi < SrcSkuIdList.size(); ssi++) {
                                if (SrcSkuIdList.get(ssi).src_sku_id.equalsIgnoreCase(bin.getString("sku_id")))
                                    lackNumber2 = DecimalUtil.toBigDecimal(SrcSkuIdList.get(ssi).qty);
                            }

                            BigDecimal textQty = DecimalUtil.toBigDecimal(text22);
                            BigDecimal finalLackNumber = lackNumber.min(textQty);

                            lackNumber = DecimalUtil.subtract(lackNumber, finalLackNumber);

                            BigDecimal free = DecimalUtil.multiply(finalLackNumber, lackNumber2);

                            bin.put("text2", text22 + "  缺" + free);
                            bin.put("lack", free);


                            BigDecimal seedNumber = DecimalUtil.subtract(textQty, free);

                            mLackRightNumber = String.valueOf(DecimalUtil.divide(textQty, lackNumber2));

                            bin.put("seed_qty", seedNumber);
                            bin.put("picked_qty", seedNumber);
                            bin.put("seededQty", seedNumber);
                            // Outside V2 the new seed quantity is also written into the items of
                            // the inout at the same position i in getInouts(). This relies on that
                            // list lining up with mJSONArray.
                            if (!isPickSeedV2 && getInouts().getJSONObject(i).containsKey("items")) {
                                JSONArray itemArray = getInouts().getJSONObject(i).getJSONArray("items");
                                if (itemArray != null) {
                                    for (int ssi = 0; ssi < SrcSkuIdList.size(); ssi++) {
                                        SrcSkuIdListModel srcSkuIdList = SrcSkuIdList.get(ssi);
                                        JSONArray group_item = findItemGroupSrc(itemArray, srcSkuIdList.src_sku_id);
                                        if (group_item.size() > 0) {
                                            for (int k = 0; k < group_item.size(); k++) {
                                                JSONObject item = group_item.getJSONObject(k);
                                                if (TextUtils.equals(item.getString("sku_id"), srcSkuIdList.src_sku_id)) {
                                                    item.put("seed_qty", seedNumber);
                                                    item.put("picked_qty", seedNumber);
                                                    item.put("seededQty", seedNumber);
                                                    item.put("local_seed_qty", seedNumber);
                                                    item.put("local_this_seed_qty", seedNumber);
                                                    item.put("local_picked_qty", seedNumber);
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // The first share of a cell, or one over an empty or "作废" text, builds
                            // "qty  缺n" from the entry quantity and seedNumber. Later entries of
                            // the same cell add both parts to the text already shown.
                            if (!seedQty.containsKey("text2") || !StringUtil.isNotEmpty(getText2) || (getText2.contains("作废"))) {
                                seedQty.put("text2", text22 + "  缺" + seedNumber);
                            } else {
                                // The shown text is split as "a  缺b": a is everything before the
                                // first space, b everything after the marker.
                                BigDecimal text2Number = DecimalUtil.toBigDecimal(getText2.substring(0, getText2.indexOf(" ")));
                                BigDecimal text2LackNumber = DecimalUtil.toBigDecimal(getText2.substring(getText2.indexOf("缺") + 1));
                                seedQty.put("text2", DecimalUtil.add(textQty, text2Number) + "  缺" + DecimalUtil.add(seedNumber, text2LackNumber));
                            }

                        } else {
                            // Plain path. The entry's share comes straight from the remaining
                            // lack, with no unit scaling.
                            if (bin.getString("text2").contains("缺"))
                                text22 = text22.substring(0, bin.getString("text2").indexOf(" "));

                            BigDecimal textQty = DecimalUtil.toBigDecimal(text22);
                            BigDecimal finalLackNumber = lackNumber.min(textQty);

                            lackNumber = DecimalUtil.subtract(lackNumber, finalLackNumber);

                            // A positive share adds the entry quantity and the share to the cell
                            // text. Entries of 4 and 3 with a lack of 6 give "4  缺4" and then "7
                            // 缺6", and mLackRightNumber ends as "7".
                            if (DecimalUtil.greaterThanZero(finalLackNumber)) {
                                BigDecimal realLackNumber = BigDecimal.ZERO;
                                String getText2_2 = seedQty.get("text2");
                                String lack_text = "";
                                if (StringUtil.isNotEmpty(getText2_2)) {
                                    realLackNumber = DecimalUtil.toBigDecimal(getText2_2.substring(0, getText2_2.indexOf(" ")));
                                    lack_text = getText2_2.substring(getText2_2.indexOf("缺") + 1);
                                }
                                if (StringUtil.isNotEmpty(lack_text)) {
                                    String _text2 = (DecimalUtil.greaterThanZero(realLackNumber) ? DecimalUtil.add(realLackNumber, DecimalUtil.toBigDecimal(text22)) : text22) + "  缺" + DecimalUtil.add(finalLackNumber, DecimalUtil.toBigDecimal(lack_text));
                                    seedQty.put("text2", _text2);
                                } else {
                                    String _text2 = (DecimalUtil.greaterThanZero(realLackNumber) ? DecimalUtil.add(realLackNumber, DecimalUtil.toBigDecimal(text22)) : text22) + "  缺" + finalLackNumber;
                                    seedQty.put("text2", _text2);
                                }
                                mLackRightNumber = (DecimalUtil.greaterThanZero(realLackNumber) ? DecimalUtil.add(realLackNumber, DecimalUtil.toBigDecimal(text22)) : text22) + "";
                                bin.put("text2", text22 + "  缺" + finalLackNumber);
                        } else {
                                // Once the lack is used up, the entry keeps its plain quantity and
                                // adds it to the cell's total without raising the cell's lack
                                // part.
                                BigDecimal formerLackNumber = BigDecimal.ZERO;
                                String getText2_2 = seedQty.get("text2");
                                String lack_text = "", real_lack_text = "";
                                if (StringUtil.isNotEmpty(getText2_2)) {
                                    real_lack_text = getText2_2.substring(0, getText2_2.indexOf(" "));
                                    lack_text = getText2_2.substring(getText2_2.indexOf("缺") + 1);
                                }
                                if (StringUtil.isNotEmpty(real_lack_text)) {
                                    BigDecimal number2 = DecimalUtil.toBigDecimal(text22);
                                    formerLackNumber = DecimalUtil.toBigDecimal(real_lack_text);
                                    number2 = (DecimalUtil.add(number2, formerLackNumber));
                                    BigDecimal lack_text2 = DecimalUtil.toBigDecimal(lack_text);
                                    seedQty.put("text2", number2 + "  缺" + lack_text2);
                                    mLackRightNumber = "" + DecimalUtil.add(DecimalUtil.toBigDecimal(text22), formerLackNumber);
                                } else {
                                    BigDecimal lack_text2 = DecimalUtil.toBigDecimal(lack_text);
                                    seedQty.put("text2", text22 + "  缺" + lack_text2);
                                    mLackRightNumber = text22;
                                }
                                bin.put("text2", text22);
                            }

                        // seed_qty is the entry quantity minus its share. picked_qty and seededQty
                        // are the entry's current seededQty minus the share, read as an int that
                        // defaults to 0.
                        bin.put("lack", finalLackNumber);
                            BigDecimal seedNumber = DecimalUtil.subtract(textQty, finalLackNumber);
                            BigDecimal pickedQty = DecimalUtil.subtract(DecimalUtil.toBigDecimal(bin.getIntValue("seededQty")), finalLackNumber);
                            bin.put("seed_qty", seedNumber);
                            bin.put("picked_qty", pickedQty);
                            bin.put("seededQty", pickedQty);
                            // Outside V2, items of the inout at position i with this skuId get the
                            // reduced quantities. The local_* copies are what calcPickSeedSkuLocal
                            // later copies back for items flagged isChange "yes".
                            if (!isPickSeedV2 && getInouts().getJSONObject(i).containsKey("items")) {
                                JSONArray itemArray = getInouts().getJSONObject(i).getJSONArray("items");
                                if (itemArray != null) {
                                    JSONArray item = findItemArray(itemArray, skuId);
                                    if (item.size() > 0) {
                                        for (int k = 0; k < item.size(); k++) {
                                            JSONObject jsob = item.getJSONObject(k);
                                            if (TextUtils.equals(jsob.getString("sku_id"), skuId)) {
                                                jsob.put("seed_qty", pickedQty);
                                                jsob.put("picked_qty", pickedQty);
                                                jsob.put("seededQty", pickedQty);
                                                jsob.put("this_seed_qty", seedNumber);
                                                jsob.put("local_seed_qty", pickedQty);
                                                jsob.put("local_this_seed_qty", seedNumber);
                                                jsob.put("local_picked_qty", pickedQty);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else if (DecimalUtil.greaterThanZero(SrcKSkuListQty) && bin.getString("text2").contains("缺")) {
                        if (seedQty.containsKey("text2") && StringUtil.isNotEmpty(getText2)) {
                            BigDecimal real1 = DecimalUtil.toBigDecimal(bin.getString("text2").substring(0, bin.getString("text2").indexOf(" ")));
                            BigDecimal lack1 = DecimalUtil.toBigDecimal(bin.getString("text2").substring(bin.getString("text2").indexOf("缺") + 1));
                            BigDecimal real2 = DecimalUtil.toBigDecimal(getText2.substring(0, getText2.indexOf(" ")));
                            BigDecimal lack2 = DecimalUtil.toBigDecimal(getText2.substring(getText2.indexOf("缺") + 1));

                            seedQty.put("text2", DecimalUtil.add(real1, real2) + "  缺" + DecimalUtil.add(lack1, lack2));
                            Log.e("text2:", seedQty.toString());
                        } else
                            seedQty.put("text2", bin.getString("text2"));
                    } else if (!seedQty.containsKey("text2") || !StringUtil.isNotEmpty(getText2) || !StringUtil.isQty(getText2) || !StringUtil.isQty(bin.getString("text2"))) {
                        seedQty.put("text2", bin.getString("text2"));
                    } else {
                        seedQty.put("text2", "" + DecimalUtil.add(DecimalUtil.toBigDecimal(bin.getString("text2")), DecimalUtil.toBigDecimal(getText2)));
                    }
                }

                // The lacked cell is recolored "#FFD700" in both the map and the raw entry. That
                // color is how calcTotalLack, calcTotalLackV2 and updateData later find lacked
                // bins, and it keeps the cell tappable after finishing. Here later entries
                // overwrite the cell color without the "#99FF99" rule.
                if (bin.containsKey("bgcolor")) {
                    if (bin.containsKey("text") && binId.equals(bin.getString("text"))) {
                        seedQty.put("bgcolor", "#FFD700");
                        bin.put("bgcolor", "#FFD700");

                    } else seedQty.put("bgcolor", bin.getString("bgcolor"));

                }
                if (bin.containsKey("color")) {
                    seedQty.put("color", bin.getString("color"));
                }
            }
        }

        //商品转换
        if (DecimalUtil.greaterThanZero(SrcKSkuListQty)) {
            for (int i = 0; i < mSeedList.size(); i++) {
                if (mSeedList.get(i).containsKey("text2") && mSeedList.get(i).get("text2") != null) {
                    //转化成动态数字类型
                    Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");

                    String text2 = mSeedList.get(i).get("text2");
                    if (StringUtil.isNotEmpty(text2) && text2.contains("缺")) {
                        if (DecimalUtil.greaterOrEqualThan(DecimalUtil.toBigDecimal(text2.substring(0, text2.indexOf(" "))), SrcKSkuListQty))
                            mSeedList.get(i).put("text2", DecimalUtil.divide(DecimalUtil.toBigDecimal(text2.substring(0, text2.indexOf(" "))), SrcKSkuListQty) + "  缺" + DecimalUtil.divide(DecimalUtil.toBigDecimal(text2.substring(text2.indexOf("缺") + 1)), SrcKSkuListQty));
                    } else {
                        //是否转换
                        if (pattern.matcher(text2).matches()) {
                            if (DecimalUtil.greaterOrEqualThan(DecimalUtil.toBigDecimal(text2), SrcKSkuListQty))
                                mSeedList.get(i).put("text2", String.valueOf(DecimalUtil.divide(DecimalUtil.toBigDecimal(text2), SrcKSkuListQty)));
                        }
                    }

                }
            }
        }

        // mAdapter is the last page adapter from initData. The pager notification makes the other
        // pages rebuild from the shared list.
        mAdapter.changeListData(mSeedList);
        mMyViewPagerAdapter.notifyDataSetChanged();
    }

    private void showSetting(String Bins, BigDecimal wave_qty) {

        // Header text made of the displayed quantity and the bin string passed in.
        String _wave_qty = "应拣数:" + DecimalUtil.getShowBigDecimal(wave_qty) + " 仓位：" + Bins;

        settingTxt.setText(_wave_qty);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the settings result (request 100) is handled. Re-parsing mJson drops every lack
        // edited in memory, and qtyTotal is zeroed because the loader adds to it. initData then
        // rebuilds the pages for the possibly changed layer count.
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
     * Applies the bins the server asked to be put back and rebuilds the cells. The local mSeedList
     * shadows the field, and only mAdapter receives the new list.
     */
    private void updateData(JSONArray array) {
        qtyTotal = BigDecimal.ZERO;
        Map<Integer, HashMap<String, String>> seedGroup = new HashMap<Integer, HashMap<String, String>>();
        ArrayList<HashMap<String, String>> mSeedList = new ArrayList<HashMap<String, String>>();

        JSONArray tempArray = new JSONArray();

        //同库位合并
        for (int j = 0; j < array.size(); j++) {
            for (int i = 0; i < mJSONArray.size(); i++) {
                JSONObject bin = mJSONArray.getJSONObject(i);

                boolean hasText = false;
                for (int k = 0; k < tempArray.size(); k++) {
                    JSONObject tempbin = tempArray.getJSONObject(k);
                    if (tempbin.containsKey("text") && bin.containsKey("text") && tempbin.getString("text").equalsIgnoreCase(bin.getString("text"))) {
                        tempbin.put("seed_qty", String.valueOf(DecimalUtil.add(DecimalUtil.toBigDecimal(tempbin.getString("seed_qty")), DecimalUtil.toBigDecimal(bin.getString("seed_qty")))));
                        hasText = true;
                    }
                }

                if (!hasText) {
                    tempArray.add(bin.clone());
                }
            }
        }

        //先把原有返回的颜色恢复回去
        for (int i = 0; i < array.size(); i++) {
            JSONObject changeBin = array.getJSONObject(i);
            String text = changeBin.getString("text");
            for (int j = 0; j < mJSONArray.size(); j++) {
                JSONObject bin = mJSONArray.getJSONObject(j);
                if (bin.containsKey("bgcolor") && bin.containsKey("text") && text.equals(bin.getString("text"))) {
                    bin.put("bgcolor", "#FFFFFF");
                    bin.put("seed_qty", 0);
                    bin.put("picked_qty", 0);
                }
            }
        }

        // Same grouping and text2 merge as loadSeedBinData(JSONArray), except that non-"#99FF99"
        // entries set their cell's seed_qty and text2 to "0". "#99FF99" texts are added to
        // qtyTotal whole, without cutting a lack suffix.
        int max_cancel = 0;
        //解析所有数据到播种格子
        for (int i = 0; i < mJSONArray.size(); i++) {
            JSONObject bin = mJSONArray.getJSONObject(i);
            HashMap<String, String> seedQty;
            boolean hasIdx = false;
            if (seedGroup.containsKey(StringUtil.getIntValue(bin, "idx", 0))) {
                seedQty = seedGroup.get(StringUtil.getIntValue(bin, "idx", 0));
                hasIdx = true;
            } else {
                seedQty = new HashMap<String, String>();
                seedGroup.put(StringUtil.getIntValue(bin, "idx", 0), seedQty);
                mSeedList.add(seedQty);

                max_cancel = 0;
            }
            if (seedQty != null) {
                if (bin.containsKey("text")) {
                    seedQty.put("text", bin.getString("text"));
                }

                if (bin.containsKey("text2") && bin.getString("text2").equals("作废")) {
                    max_cancel++;
                    seedQty.put("cancel_qty", String.valueOf(max_cancel));
                }

                if (bin.containsKey("text2")) {
                    String getText2 = seedQty.get("text2");
                    if (!hasIdx && (!seedQty.containsKey("text2") || !StringUtil.isNotEmpty(getText2) || !StringUtil.isQty(getText2) || !StringUtil.isQty(bin.getString("text2")))) {
                        seedQty.put("text2", bin.getString("text2"));
                    } else if (bin.getString("text2") != null && StringUtil.isQty(bin.getString("text2")) && StringUtil.isNotEmpty(getText2) && StringUtil.isQty(getText2)) {
                        seedQty.put("text2", "" + DecimalUtil.add(DecimalUtil.toBigDecimal(bin.getString("text2")), DecimalUtil.toBigDecimal(getText2)));
                    } else if (bin.getString("text2") != null && StringUtil.isQty(bin.getString("text2")) && StringUtil.isNotEmpty(getText2) && getText2.equalsIgnoreCase("作废")) {
                        seedQty.put("text2", bin.getString("text2"));
                    } else if (bin.getString("text2") != null && StringUtil.isEmpty(getText2)) {
                        seedQty.put("text2", bin.getString("text2"));
                    }
                }
                if (bin.containsKey("bgcolor")) {
                    if (!hasIdx || bin.getString("bgcolor").equals("#99FF99")) {
                        seedQty.put("bgcolor", bin.getString("bgcolor"));
                    }
                }
                if (bin.containsKey("color")) {
                    seedQty.put("color", bin.getString("color"));
                }

                if (bin.containsKey("is_limit_producedbatch")) {
                    seedQty.put("is_limit_producedbatch", bin.getString("is_limit_producedbatch"));
                }

                if (bin.containsKey("bgcolor") && bin.getString("bgcolor").equals("#99FF99")) {
                    seedQty.put("seed_qty", bin.getString("text2"));
                    qtyTotal = DecimalUtil.add(qtyTotal, DecimalUtil.toBigDecimal(bin.getString("text2")));
                } else {
                    seedQty.put("seed_qty", "0");
                    seedQty.put("text2", "0");
                }
            }
        }

        // Unlike the first loader, qtyTotal itself is divided here, so a raw sum of 8 with factor
        // 2 becomes 4 before showSetting and commit.
        if (DecimalUtil.greaterThanZero(SrcKSkuListQty)) {
            //商品转换
            qtyTotal = DecimalUtil.divide(qtyTotal, SrcKSkuListQty);
            for (int i = 0; i < mSeedList.size(); i++) {

                if (mSeedList.get(i).containsKey("text2") && mSeedList.get(i).get("text2") != null) {
                    //转化成动态数字类型
                    Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
                    //是否转换
                    if (pattern.matcher(mSeedList.get(i).get("text2")).matches()) {
                        BigDecimal stock_qty = DecimalUtil.toBigDecimal(mSeedList.get(i).get("text2"));
                        if (DecimalUtil.greaterOrEqualThan(stock_qty, SrcKSkuListQty))
                            mSeedList.get(i).put("text2", String.valueOf(DecimalUtil.divide(stock_qty, SrcKSkuListQty)));
                    }
                }
            }
        }

        // `bin` here is the location string field, not a bin entry.
        showSetting(bin, qtyTotal);

        //提交播种
        boolean isAllComplete = true;
        for (int i = 0; i < mJSONArray.size(); i++) {
            JSONObject bin = mJSONArray.getJSONObject(i);
            if (bin.containsKey("bgcolor") && bin.getString("bgcolor").equals("#FFD700")) {
                if (!bin.containsKey("lack"))
                    isAllComplete = false;
            }
        }

        if (isAllComplete) {
            calcTotalLack();
            commit();
        }

        mAdapter.changeListData(mSeedList);
    }

    protected void showConfirmWindow() {
        // Confirms the total lack before submitting. Commit goes to adjust(false) in V2 mode and
        // to commit otherwise. The cancel button, relabelled "取消缺货", leaves with result 300 and
        // submits nothing; the close icon only dismisses.
        mViewPop = View.inflate(this, R.layout.popu_look_sku_seed, null);
        mMPopWindow = new MPopWindow(mViewPop, this);
        final TextView tv_lack_number_total = (TextView) mViewPop.findViewById(R.id.tv_lack_number_total);
        final TextView tv_lack_number = (TextView) mViewPop.findViewById(R.id.tv_lack_number);
        final TextView tv_lack_bin_id = (TextView) mViewPop.findViewById(R.id.tv_lack_bin_id);
        final TextView tv_lack_bin_id_right = (TextView) mViewPop.findViewById(R.id.tv_lack_bin_id_right);
        final TextView tv_lack_bin_id_number = (TextView) mViewPop.findViewById(R.id.tv_lack_bin_id_number);
        final TextView tv_lack_info_1 = (TextView) mViewPop.findViewById(R.id.tv_lack_info_1);
        final TextView tv_lack_info_2 = (TextView) mViewPop.findViewById(R.id.tv_lack_info_2);
        Button buttonCancel = (Button) mViewPop.findViewById(R.id.btn_cancel);
        buttonCancel.setText("取消缺货");
        tv_lack_number_total.setVisibility(View.VISIBLE);

        // The total comes from the calcTotalLack call made just before this popup opens.
        tv_lack_number.setText(mLackTotalNumber);
        // The per-bin line is filled only once a lack has been entered, since mLackBinId,
        // mLackNumber and mLackRightNumber stay unset until then.
        if (!StringUtil.isEmpty(mLackBinId)) {
            tv_lack_bin_id.setText(mLackBinId + "号柜缺货:");
            tv_lack_info_1.setText("(应拣:");
            tv_lack_info_2.setText(")");
        }
        if (!StringUtil.isEmpty(mLackNumber))
            tv_lack_bin_id_number.setText(mLackNumber);
        if (!StringUtil.isEmpty(mLackRightNumber))
            tv_lack_bin_id_right.setText(mLackRightNumber);
        mViewPop.findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMPopWindow.dismiss();
                if (isPickSeedV2){
                    adjust(false);
                }else {
                    commit();
                }
            }
        });
        mViewPop.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMPopWindow.dismiss();
                Intent intent = new Intent();
                intent.putExtra("isFromPickSeed", false);
                setResult(300, intent);
                ErpLookSkuSeededChangeLackActivity.this.finish();
            }
        });
        mViewPop.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMPopWindow.dismiss();
            }
        });
        mMPopWindow.showPop(mViewPop, Gravity.CENTER, 0, 0);
    }


    /**
     * The expected quantity is the upper bound for the lack. A lack-marked value such as "6  缺2"
     * prefills "6", and inputs of 0 or 7 are then rejected. An empty value leaves the bound at 0,
     * so every positive input is refused.
     */
    protected void changeLackWindow(final String binId, String number) {
        mView = View.inflate(this, R.layout.popu_look_sku_seed_lack, null);
        mMPopWindow_lack = new MPopWindow(mView, this);
        final EditText mEtLack = (EditText) mView.findViewById(R.id.tv_lack_number);
        mEtLack.setText(number);
        BigDecimal max_number = BigDecimal.ZERO;

        if (!StringUtil.isEmpty(number)) {
            if (number.contains("缺"))
                number = number.substring(0, number.indexOf(" "));
            mEtLack.setText(number);
            max_number = DecimalUtil.toBigDecimal(number);

        }

        // Puts the cursor at the end of the prefilled number.
        mEtLack.setSelection(mEtLack.getText().length());

        // A final copy of the bound for use inside the listener.
        BigDecimal finalMax_number = max_number;
        mView.findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: empty input, then a value of zero or less, then a value
                // above the bound.
                BigDecimal lackNumber = BigDecimal.ZERO;
                if (!StringUtil.isEmpty(mEtLack.getText().toString()))
                    lackNumber = DecimalUtil.toBigDecimal(mEtLack.getText().toString());
                if (StringUtil.isEmpty(mEtLack.getText().toString())) {
                    showToast("请输入缺货数量");
                } else if (DecimalUtil.smallerAndEqualZero(lackNumber) || DecimalUtil.greaterThan(lackNumber, finalMax_number)) {
                    showToast("缺货数量需小于等于应拣数量,大于0");
                } else {
                    // The lack and bin are stored before redistribution because loadSeedBinData,
                    // calcTotalLack and showConfirmWindow all read them.
                    mLackNumber = mEtLack.getText().toString();
                    mLackBinId = binId;
                    loadSeedBinData(mLackNumber, binId);
                    mMPopWindow_lack.dismiss();
                }
            }
        });

        Button buttonCancel = (Button) mView.findViewById(R.id.btn_cancel);
        buttonCancel.setOnClickListener(v -> {
            mMPopWindow_lack.dismiss();
        });
        mView.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMPopWindow_lack.dismiss();
            }
        });
        mMPopWindow_lack.showPop(mView, Gravity.CENTER, 0, 0);
    }


    /**
     * Totals lacks for commit. Other "#FFD700" bins with a lack marker each add their lack part
     * and get lack and seed fields. The bin in mLackBinId is skipped and counted through
     * mLackNumber instead. Example: other bins lacking 4 with factor 2 give 2, plus mLackNumber 3
     * gives 5. On an exception the stack trace is printed and mLackTotalNumber keeps its old
     * value.
     */
    private void calcTotalLack() {
        try {
            BigDecimal lackNumber = BigDecimal.ZERO;

            for (int i = 0; i < mJSONArray.size(); i++) {
                JSONObject bin = mJSONArray.getJSONObject(i);
                if (bin.containsKey("bgcolor") && bin.getString("bgcolor").equals("#FFD700") && bin.containsKey("text")
                        && !bin.getString("text").equals(mLackBinId)
                        && StringUtil.isNotEmpty(bin.getString("text2")) && bin.getString("text2").contains("缺")) {
                    // text2 is in "qty  缺lack" form here. Entries without the lack marker already
                    // got their lack and seed quantities when the lack was entered, so they are
                    // skipped.
                    BigDecimal realNumber = DecimalUtil.toBigDecimal(bin.getString("text2").substring(0, bin.getString("text2").indexOf(" ")));
                    BigDecimal lackNumber2 = DecimalUtil.toBigDecimal(bin.getString("text2").substring(bin.getString("text2").indexOf("缺") + 1));
                    lackNumber = DecimalUtil.add(lackNumber, lackNumber2);
                    bin.put("lack", "" + lackNumber2);
                    bin.put("seed_qty", DecimalUtil.subtract(realNumber, lackNumber2));
                    bin.put("picked_qty", DecimalUtil.subtract(realNumber, lackNumber2));

                }
            }
            // Without a typed lack, the total is just the other bins' sum, without the conversion
            // division.
            if (!StringUtil.isEmpty(mLackNumber)) {
                BigDecimal lackNumberNeed = DecimalUtil.toBigDecimal(mLackNumber);
                if (!isPickSrcSku && DecimalUtil.greaterThanZero(SrcKSkuListQty)) {
                    lackNumber = DecimalUtil.divide(lackNumber, SrcKSkuListQty);
                }
                lackNumber = DecimalUtil.add(lackNumber, lackNumberNeed);
            }

            mLackTotalNumber = String.valueOf(lackNumber);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches sent to the activity are dropped while the put-back popup shows, so the grid
        // cannot be used until that popup's confirm button is pressed.
        if (mMPopWindowBack != null
                && mMPopWindowBack.isShowing()) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Lists how much goes back to each bin after the server answers with code 1. Entries are
     * merged by text with their seed_qty summed: "5" with 2 and "5" with 3 give one row of 5. The
     * popup takes no focus and ignores outside touches, so only its confirm button closes it.
     */
    protected void showConfirmWindowSkip(JSONArray array) {
        mViewBack = View.inflate(this, R.layout.popu_confirm_look, null);


        mMPopWindowBack = new MPopWindow(mViewBack, this);
        mMPopWindowBack.setFocusable(false);
        mMPopWindowBack.setOutsideTouchable(false);

        LinearLayout layout_back = (LinearLayout) mViewBack.findViewById(R.id.layout_back);

        JSONArray data = new JSONArray();

        for (int i = 0; i < array.size(); i++) {
            JSONObject bin = array.getJSONObject(i);
            // Each server entry gets text_bin, and the first entry of each text is added to data
            // itself, so later sums are written into that entry.
            bin.put("text_bin", bin.getString("text"));
            bin.put("seed_qty", bin.getString("seed_qty"));

            boolean hasIdx = false;
            for (int j = 0; j < data.size(); j++) {
                JSONObject temp = data.getJSONObject(j);

                if (temp.getString("text").equalsIgnoreCase(bin.getString("text"))) {
                    temp.put("text_bin", bin.getString("text"));
                    temp.put("seed_qty", String.valueOf(DecimalUtil.add(DecimalUtil.toBigDecimal(bin.getString("seed_qty")), DecimalUtil.toBigDecimal(temp.getString("seed_qty")))));
                    hasIdx = true;
                }
            }
            if (!hasIdx) {
                data.add(bin);
            }
        }


        for (int i = 0; i < data.size(); i++) {
            JSONObject bin = data.getJSONObject(i);

            String text = bin.getString("text_bin");
            String seed_qty = bin.getString("seed_qty");

            // Only the displayed quantity is divided by the factor. data keeps the raw values for
            // updateData.
            if (DecimalUtil.greaterThanZero(SrcKSkuListQty)) {
                seed_qty = String.valueOf(DecimalUtil.divide(DecimalUtil.toBigDecimal(seed_qty), SrcKSkuListQty));
            }

            View layout = View.inflate(this, R.layout.common_textview, null);
            TextView tv_bin_back = (TextView) layout.findViewById(R.id.tv_bin_back);
            tv_bin_back.setText(text + "号柜放回数量：" + seed_qty);

            layout_back.addView(layout);
        }

        mViewBack.findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // updateData runs before dismiss and may submit at once through commit.
                updateData(data);
                mMPopWindowBack.dismiss();
            }
        });

        mMPopWindowBack.showPop(mViewBack, Gravity.CENTER, 0, 0);
    }

    protected void showConfirmWindowFinish() {
        // Shown when the server reports that this SKU is already fully picked. Confirming returns
        // result 800 with the wave id.
        mViewFinish = View.inflate(this, R.layout.popu_confirm_finish, null);


        mMPopWindowFinish = new MPopWindow(mViewFinish, this);
        mMPopWindowFinish.setFocusable(false);
        mMPopWindowFinish.setOutsideTouchable(false);

        mViewFinish.findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("waveId", mWaveId);
                intent.putExtras(bundle);
                setResult(800, intent);
                ErpLookSkuSeededChangeLackActivity.this.finish();
                mMPopWindowFinish.dismiss();
            }
        });

        mMPopWindowFinish.showPop(mViewFinish, Gravity.CENTER, 0, 0);
    }

    private void commit() {

        // In V2 mode this path submits nothing and returns 700 with isCalcNext true; adjust is the
        // V2 submit.
        if (isPickSeedV2){
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putBoolean("isCalcNext", true);
            bundle.putBoolean("isLoadInout", true);
            bundle.putBoolean("isHaveChecked", isHaveChecked);
            intent.putExtras(bundle);
            setResult(700, intent);
            ErpLookSkuSeededChangeLackActivity.this.finish();
            return;
        }

        // Without the static pick row there is no SKU, bin or target quantity, so the submit stops
        // with an error.
        if (pickObject == null) {
            setErrorInfo("方法[pick]数据错误");
            return;
        }
        boolean isCalcNext = false;

        // Saves qtyTotal for the failure handlers, converts it to units unless source picking is
        // on or the inouts were reloaded, then subtracts the lack. Example: 10 with factor 2 and
        // lack 1 gives 10 / 2 - 1 = 4.
        qtyTotalBeforeSubmit = qtyTotal;
        if (!is_pick_src_sku && DecimalUtil.greaterThanZero(SrcKSkuListQty)&&!isLoadInout) {
            qtyTotal = DecimalUtil.divide(qtyTotal, SrcKSkuListQty);
        }
        qtyTotal = DecimalUtil.subtract(qtyTotal, DecimalUtil.toBigDecimal(mLackTotalNumber));

        // The next pick is computed when this submit completes the row's target: qty 10 with
        // picked 6 plus 4 gives 10 >= 10, so it is true.
        BigDecimal pick_qty = StringUtil.getBigDecimal(pickObject, "qty");

        if (DecimalUtil.greaterOrEqualThan(DecimalUtil.add(StringUtil.getBigDecimal(pickObject, "picked_qty"),
                qtyTotal), pick_qty))
            isCalcNext = true;

        //封装对象
        OfflinePickReqBean.PickWaveBean pickWaveBean = new OfflinePickReqBean.PickWaveBean();
        //批次
        pickWaveBean.WaveId = StringUtil.toInt(mWaveId);
        pickWaveBean.PartnerBId = StringUtil.getString(pickObject, "PartnerBId");
        // pickType is 2 for offline waves and 0 otherwise; pickWaveBean and pickSku are only
        // passed on the offline route.
        pickWaveBean.pickType = isOfflineWave ? 2 : 0;
        pickWaveBean.waveType = StringUtil.getIntValue(pickObject, "type", 0);
        pickWaveBean.IsCalcNext = isCalcNext;
        pickWaveBean.IsPickInvert = false;
        OfflinePickReqBean.PickSku pickSku = new OfflinePickReqBean.PickSku();
        pickSku.skuId = isPickSrcSku?skuId: pickObject.getString("sku_id");
        pickSku.qty = qtyTotal;
        pickSku.LackTotal=DecimalUtil.toBigDecimal(mLackTotalNumber);
        pickSku.bin = StringUtil.getString(pickObject, "bin");
        // The serial goes out only when the base flag _SkuSnActivated and this screen's isSkuSn
        // are both set.
        if (_SkuSnActivated && isSkuSn) {
            if (pickSku.PickSpecialSku == null)
                pickSku.PickSpecialSku = new OfflinePickReqBean.PickSku.PickSpecialSkuBean();
            pickSku.PickSpecialSku.SkuSn = skuSn;
        }

        if (isPickSrcSku) {
            if (pickSku.PickSpecialSku == null)
                pickSku.PickSpecialSku = new OfflinePickReqBean.PickSku.PickSpecialSkuBean();
            pickSku.PickSpecialSku.CombineSkuId = combine_sku_id;
        }

        // Batch details are copied from the pick row only while the produced-batch setting is
        // enabled.
        if (_WMSSetting.EnableProducedBatch) {
            if (pickSku.PickProduceBatchInfo == null)
                pickSku.PickProduceBatchInfo = new OfflinePickReqBean.PickSku.PickProduceBatchInfoBean();
            pickSku.PickProduceBatchInfo.BatchId = StringUtil.getString(pickObject, "batch_id");
            pickSku.PickProduceBatchInfo.ProducedDate = StringUtil.getString(pickObject, "produced_date");
            pickSku.PickProduceBatchInfo.ExpirationDate = StringUtil.getString(pickObject, "expiration_date");
            pickSku.PickProduceBatchInfo.SupplierId = StringUtil.getIntValue(pickObject, "supplier_id");
            pickSku.PickProduceBatchInfo.IsLimitPickProduceBatch = StringUtil.getBooleanValue(pickObject, "is_limit_producedbatch");
        }

        // JSON form of the same submit: the presenter gets it as a string, the request center as
        // an object.
        JSONObject param = new JSONObject();
        param.put("packId", !StringUtil.isEmpty(mPackId) ? mPackId : "");
        param.put("waveId", mWaveId);
        param.put("bin", StringUtil.getString(pickObject, "bin"));
        if (_SkuSnActivated && isSkuSn) {
            param.put("skusn", skuSn);
        }
        param.put("skuId", isPickSrcSku ? skuId : pickObject.getString("sku_id"));
        param.put("qty", qtyTotal);
        param.put("lackTotal", mLackTotalNumber);
        param.put("combineSkuId", isPickSrcSku ? combine_sku_id : "");
        if (_WMSSetting.EnableProducedBatch) {
            param.put("is_limit_producedbatch", pickObject.getBoolean("is_limit_producedbatch"));
            param.put("batch_id", pickObject.getString("batch_id"));
            param.put("produced_date", pickObject.getString("produced_date"));
            if (pickObject.containsKey("expiration_date") && StringUtil.isNotEmpty(pickObject.getString("expiration_date")))
                param.put("expiration_date", pickObject.getString("expiration_date"));
            param.put("supplier_id", pickObject.getString("supplier_id"));
        }

        // Partner fields are sent only when merged delivery is configured and the pick row names a
        // partner.
        if (WmsConfig.getInstance().getConfig().IsTPWMergeDelivery) {
            if (!StringUtil.isEmpty(pickObject.getString("PartnerBName"))) {
                param.put("PartnerBName", pickObject.getString("PartnerBName"));
                param.put("PartnerBId", pickObject.getString("PartnerBId"));
            }
        }
        // The JSON always asks for the next pick, while pickWaveBean and the presenter call carry
        // the computed isCalcNext.
        param.put("isCalcNext", true);
        param.put("isChangeBin", isChangeBin);


        // With no seed routes there is nothing to post; the screen returns 700 with tempIsCalcNext
        // and asks the caller to reload inouts.
        JSONArray selectRoutes = addPickSeedSku(mJSONArray);

        if (selectRoutes.size() == 0) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putBoolean("isCalcNext",tempIsCalcNext);
            bundle.putBoolean("isLoadInout", true);
            bundle.putBoolean("isHaveChecked", isHaveChecked);
            intent.putExtras(bundle);
            setResult(700, intent);
            finish();
        } else {
            param.put("pickSeedInouts", selectRoutes.toJSONString());
            // Each route is copied field by field into a PickSeedInoutBean; missing o_id, io_id
            // and ioi_id become 0.
            for (int i = 0; i < selectRoutes.size(); i++) {
                OfflinePickReqBean.PickSku.PickSeedInoutBean pickSeedInout = new OfflinePickReqBean.PickSku.PickSeedInoutBean();
                JSONObject jso = selectRoutes.getJSONObject(i);
                pickSeedInout.sku_sn = StringUtil.getString(jso, "sku_sn");
                pickSeedInout.co_id = StringUtil.getIntValue(jso, "co_id");
                pickSeedInout.wave_id = StringUtil.toInt(mWaveId);
                pickSeedInout.o_id = StringUtil.getLongValue(jso, "o_id", 0);
                pickSeedInout.io_id = StringUtil.getLongValue(jso, "io_id", 0);
                pickSeedInout.ioi_id = StringUtil.getLongValue(jso, "ioi_id", 0);
                pickSeedInout.sku_id = StringUtil.getString(jso, "sku_id");
                pickSeedInout.bin = StringUtil.getString(jso, "bin");
                pickSeedInout.combine_sku_id = StringUtil.getString(jso, "combine_sku_id");
                pickSeedInout.picked_qty = StringUtil.getString(jso, "picked_qty");
                pickSeedInout.seed_qty = StringUtil.getString(jso, "seed_qty");
                pickSeedInout.idx = StringUtil.getString(jso, "idx");
                pickSeedInout.batch_id = StringUtil.getString(jso, "batch_id");
                pickSeedInout.supplier_id = StringUtil.getIntValue(jso, "supplier_id");
                pickSeedInout.produced_date = StringUtil.getString(jso, "produced_date");
                pickSeedInout.expiration_date = StringUtil.getString(jso, "expiration_date");
                pickSeedInout.is_limit_producedbatch = StringUtil.getBooleanValue(jso, "is_limit_producedbatch");

                if (pickSku.PickSeedInouts == null)
                    pickSku.PickSeedInouts = new ArrayList<OfflinePickReqBean.PickSku.PickSeedInoutBean>();
                pickSku.PickSeedInouts.add(pickSeedInout);
            }

            // Offline waves go through the request center when its instance exists; every other
            // case posts the JSON through the presenter.
            if (isOfflineWave && PickRequestCenter.getInstance() != null) {
                PickRequestCenter.getInstance().pickSeedCheckToNext(mBaseActivity, param, pickWaveBean, pickSku, selectRoutes, true, mPresenter);
            } else {
            mPresenter.pickSeedCheckToNext(mBaseActivity, param.toJSONString(), isCalcNext, selectRoutes);
        }
        }
    }

    /**
     * V2 lack total: every "#FFD700" entry counts, including the bin in mLackBinId, with no check
     * for the lack marker and no added mLackNumber. Each entry also records an adjustment under
     * its idx. Example: "6  缺2" gives lack 2, seed quantities of 4 and an adjustment of "2".
     */
    private void calcTotalLackV2() {
        try {
            BigDecimal lackNumber = BigDecimal.ZERO;

            mAdjustSeedList.clear();
            for (int i = 0; i < mJSONArray.size(); i++) {
                JSONObject bin = mJSONArray.getJSONObject(i);
                if (bin.containsKey("bgcolor") && bin.getString("bgcolor").equals("#FFD700")) {
                    BigDecimal realNumber = DecimalUtil.toBigDecimal(
                            bin.getString("text2").substring(0, bin.getString("text2").indexOf(" ")));
                    BigDecimal lackNumber2 = DecimalUtil.toBigDecimal(
                            bin.getString("text2").substring(bin.getString("text2").indexOf("缺") + 1));

                    // An entry whose text2 has no space fails in substring. The catch prints it,
                    // mLackTotalNumber keeps its old value, and mAdjustSeedList holds only the
                    // entries before it.
                    lackNumber = DecimalUtil.add(lackNumber, lackNumber2);

                    bin.put("lack", "" + lackNumber2);
                    bin.put("seed_qty", DecimalUtil.subtract(realNumber, lackNumber2));
                    bin.put("picked_qty", DecimalUtil.subtract(realNumber, lackNumber2));
                    //增加缺货支持
                    OfflinePickReqBean.PickSku.BinIdAdjustSeedQtyBean binIdAdjustSeedQtyBean = new OfflinePickReqBean.PickSku.BinIdAdjustSeedQtyBean();
                    binIdAdjustSeedQtyBean.binId = bin.getString("idx");
                    binIdAdjustSeedQtyBean.adjustQty = "" + lackNumber2;
                    mAdjustSeedList.add(binIdAdjustSeedQtyBean);

                }
            }

            mLackTotalNumber = String.valueOf(lackNumber);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Marks every "#99FF99" entry as fully lacking: lack equals the quantity before the first
     * space, and its seed and picked quantities become 0.
     */
    private void calcTotalLackAll() {
        try {
            BigDecimal lackNumber = BigDecimal.ZERO;

            mAdjustSeedList.clear();
            for (int i = 0; i < mJSONArray.size(); i++) {
                JSONObject bin = mJSONArray.getJSONObject(i);
                if (bin.containsKey("bgcolor") && bin.getString("bgcolor").equals("#99FF99")) {
                    BigDecimal realNumber = DecimalUtil.toBigDecimal(
                            bin.getString("text2").substring(0, bin.getString("text2").indexOf(" ")));

                    lackNumber = DecimalUtil.add(lackNumber, realNumber);
                    bin.put("lack", "" + realNumber);
                    bin.put("seed_qty", DecimalUtil.subtract(realNumber, realNumber));
                    bin.put("picked_qty", DecimalUtil.subtract(realNumber, realNumber));
                    //增加缺货支持
                    OfflinePickReqBean.PickSku.BinIdAdjustSeedQtyBean binIdAdjustSeedQtyBean = new OfflinePickReqBean.PickSku.BinIdAdjustSeedQtyBean();
                    binIdAdjustSeedQtyBean.binId = bin.getString("idx");
                    binIdAdjustSeedQtyBean.adjustQty = "" + realNumber;
                    mAdjustSeedList.add(binIdAdjustSeedQtyBean);

                }
            }

            mLackTotalNumber = String.valueOf(lackNumber);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 调整缺货和播种数 公共提交方法 原先的commit 通过配置走这里
     * adjust
     *
     * @param adjustType true 全部缺货标记 false按照播种格子提交缺货
     */
    private void adjust(boolean adjustType) {
        // true lacks every seeded bin; false uses the per-bin lacks entered on "#FFD700" cells.
        if (adjustType) {
            calcTotalLackAll();
        } else {
            calcTotalLackV2();
        }

        boolean isCalcNext = false;

        // Same net-quantity and next-pick logic as commit, so both routes compare picked_qty +
        // qtyTotal with the row target the same way.
        qtyTotalBeforeSubmit = qtyTotal;
        if (!is_pick_src_sku && DecimalUtil.greaterThanZero(SrcKSkuListQty)&&!isLoadInout) {
            qtyTotal = DecimalUtil.divide(qtyTotal, SrcKSkuListQty);
        }
        qtyTotal = DecimalUtil.subtract(qtyTotal, DecimalUtil.toBigDecimal(mLackTotalNumber));

        BigDecimal pick_qty = StringUtil.getBigDecimal(pickObject, "qty");

        if (DecimalUtil.greaterOrEqualThan(DecimalUtil.add(StringUtil.getBigDecimal(pickObject, "picked_qty"),
                qtyTotal), pick_qty))
            isCalcNext = true;

        List<OfflinePickReqBean.PickSku> paramList = new ArrayList<>();

        OfflinePickReqBean.PickSku pickSku = new OfflinePickReqBean.PickSku();
        OfflinePickReqBean.PickWaveBean pickWaveBean = new OfflinePickReqBean.PickWaveBean();

        pickWaveBean.WaveId = StringUtil.toInt(mWaveId);
        pickWaveBean.PartnerBId = StringUtil.getString(pickObject, "PartnerBId");
        pickWaveBean.pickType = isOfflineWave ? 2 : 0;
        pickWaveBean.waveType = StringUtil.getIntValue(pickObject, "type", 0);
        pickWaveBean.IsCalcNext = isCalcNext;
        pickWaveBean.IsPickInvert = false;

        pickSku.qty = qtyTotal;
        pickSku.LackTotal = DecimalUtil.toBigDecimal(mLackTotalNumber);
        pickSku.bin = StringUtil.getString(pickObject, "bin");

        pickSku.skuId = isPickSrcSku ? skuId : StringUtil.getString(pickObject, "sku_id");
        pickSku.LackTotal = DecimalUtil.toBigDecimal(mLackTotalNumber);
        pickSku.bin = StringUtil.getString(pickObject, "bin");

        // Unlike commit, the serial is also sent when the P2DSpeedFunction setting is on.
        if ((_SkuSnActivated||WmsConfig.getInstance().getConfig().P2DSpeedFunction) && isSkuSn) {
            if (pickSku.PickSpecialSku == null) {
                pickSku.PickSpecialSku = new OfflinePickReqBean.PickSku.PickSpecialSkuBean();
            }
            pickSku.PickSpecialSku.SkuSn = skuSn;
        }
        if (isPickSrcSku) {
            if (pickSku.PickSpecialSku == null) {
                pickSku.PickSpecialSku = new OfflinePickReqBean.PickSku.PickSpecialSkuBean();
            }
            pickSku.PickSpecialSku.CombineSkuId = combine_sku_id;
        }
        // Unlike commit, batch fields are sent whenever the pick row carries a batch_id, even with
        // the batch setting off.
        if (WmsConfig.getInstance().getConfig().EnableProducedBatch||StringUtil.isNotEmpty(StringUtil.getString(pickObject, "batch_id"))) {
            if (pickSku.PickProduceBatchInfo == null) {
                pickSku.PickProduceBatchInfo = new OfflinePickReqBean.PickSku.PickProduceBatchInfoBean();
            }
            pickSku.PickProduceBatchInfo.BatchId = StringUtil.getString(pickObject, "batch_id");
            pickSku.PickProduceBatchInfo.ProducedDate = StringUtil.getString(pickObject, "produced_date");
            pickSku.PickProduceBatchInfo.ExpirationDate = StringUtil.getString(pickObject, "expiration_date");
            pickSku.PickProduceBatchInfo.SupplierId = StringUtil.getIntValue(pickObject, "supplier_id");
            pickSku.PickProduceBatchInfo.IsLimitPickProduceBatch = StringUtil.getBooleanValue(pickObject, "is_limit_producedbatch");
        }

        JSONObject param = new JSONObject();
        param.put("packId", !StringUtil.isEmpty(mPackId) ? mPackId : "");
        param.put("waveId", mWaveId);
        param.put("bin", StringUtil.getString(pickObject, "bin"));
        if ((_SkuSnActivated||WmsConfig.getInstance().getConfig().P2DSpeedFunction) && isSkuSn) {
            param.put("skusn", skuSn);
        }
        param.put("skuId", isPickSrcSku ? skuId : StringUtil.getString(pickObject, "sku_id"));
        // The lack total goes through StringUtil.toInt before the minus sign, so a total of "3" is
        // sent as -3.
        param.put("qty", -StringUtil.toInt(mLackTotalNumber));   // 值为负
        param.put("lackTotal", mLackTotalNumber);
        param.put("combineSkuId", isPickSrcSku ? combine_sku_id : "");
        if (WmsConfig.getInstance().getConfig().EnableProducedBatch||StringUtil.isNotEmpty(StringUtil.getString(pickObject, "batch_id"))) {
            param.put("is_limit_producedbatch", StringUtil.getBooleanValue(pickObject, "is_limit_producedbatch"));
            param.put("batch_id", StringUtil.getString(pickObject, "batch_id"));
            param.put("produced_date", StringUtil.getString(pickObject, "produced_date"));
            if (pickObject.containsKey("expiration_date") && StringUtil.isNotEmpty(StringUtil.getString(pickObject, "expiration_date")))
                param.put("expiration_date", StringUtil.getString(pickObject, "expiration_date"));
            param.put("supplier_id", StringUtil.getString(pickObject, "supplier_id"));
        }

        if (WmsConfig.getInstance().getConfig().IsTPWMergeDelivery) {
            if (!StringUtil.isEmpty(StringUtil.getString(pickObject, "PartnerBName"))) {
                param.put("PartnerBName", StringUtil.getString(pickObject, "PartnerBName"));
                param.put("PartnerBId", StringUtil.getString(pickObject, "PartnerBId"));
            }
        }
        param.put("isCalcNext", true);
        param.put("calcNextPick", true);
        DebugLog.e("paramList:", paramList.toString());

        pickSku.calcNextPick = isCalcNext;
        pickSku.pdaVersion = AppUtil.getVersionCode(mBaseContext);
        pickSku.binIdAdjustSeedQty.addAll(mAdjustSeedList);

        // The per-bin adjustments go into the JSON, and the presenter's answer arrives in
        // onAdjust.
        param.put("binIdAdjustSeedQty", mAdjustSeedList);
        mPresenter.adjust(mBaseActivity, param, isCalcNext, qtyTotal, null, "");
    }


    /**
     * Accepts either key spelling and returns a new empty array when neither exists. waveObject
     * must not be null here.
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
     * Applies the local seed values to the wave. In WaitConfirm inouts, matching items flagged
     * isChange "yes" get their local_* values copied into the live fields and ioi_id and idx
     * normalized. Resetting the flag to "no" keeps a second call from applying them again.
     */
    private void calcPickSeedSkuLocal(String skuId) {
        JSONArray inouts = getInouts();

        for (int i = 0; i < inouts.size(); i++) {
            JSONObject inout = inouts.getJSONObject(i);
            if (StringUtil.getString(inout, "status", "").equalsIgnoreCase("WaitConfirm") && inout.containsKey("items")) {
                JSONArray itemArray = inout.getJSONArray("items");

                if (itemArray != null) {
                    // Combined SKUs are stored under their source SKU ids, so each source id is
                    // searched; otherwise only the given skuId is.
                    if (is_combine_sku) {
                        for (int ssi = 0; ssi < SrcSkuIdList.size(); ssi++) {
                            JSONArray items_item = findItemArray(itemArray, SrcSkuIdList.get(ssi).src_sku_id);
                            if (items_item.size() != 0) {
                                for (int i1 = 0; i1 < items_item.size(); i1++) {
                                    JSONObject item = items_item.getJSONObject(i1);
                                    if (item != null && item.containsKey("isChange") && item.getString("isChange").equals("yes")) {
                                        item.put("seed_qty", item.getString("local_seed_qty"));
                                        item.put("this_seed_qty", item.getString("local_this_seed_qty"));
                                        item.put("picked_qty", item.getString("local_picked_qty"));
                                        item.put("ioi_id", StringUtil.getLongValue(item, "ioi_id", 0));
                                        item.put("idx", StringUtil.getIntValue(inout, "idx", 0));
                                        item.put("isChange", "no");
                                    }
                                }
                            }
                        }
                    } else {
                        JSONArray items_item = findItemArray(itemArray, skuId);
                        if (items_item.size() != 0) {
                            for (int i1 = 0; i1 < items_item.size(); i1++) {
                                JSONObject item = items_item.getJSONObject(i1);
                                if (item.containsKey("isChange") && item.getString("isChange").equals("yes")) {
                                    item.put("seed_qty", item.getString("local_seed_qty"));
                                    item.put("this_seed_qty", item.getString("local_this_seed_qty"));
                                    item.put("picked_qty", item.getString("local_picked_qty"));
                                    item.put("isChange", "no");
                                    item.put("ioi_id", StringUtil.getLongValue(item, "ioi_id", 0));
                                    item.put("idx", StringUtil.getIntValue(inout, "idx", 0));
                                }
                            }
                        }
                    }

                }
            }
        }
    }


    /**
     * Opens the seeded summary for this wave with request code 900, passing the whole wave as
     * JSON; it needs waveObject.
     */
    protected void showSeeded() {
        if (waveObject == null) {
            setErrorInfo("请先选择批次");
            return;
        }

        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        bundle.putString("title", "边拣边播");
        bundle.putString("waveObject", ErpLookSkuSeededChangeLackActivity.waveObject.toJSONString());
        bundle.putString("waveId", mWaveId);
        bundle.putString("skuId", skuId);
        bundle.putBoolean("isMustPickSeed", isMustPickSeed);
        bundle.putBoolean("isPickSeedV2", isPickSeedV2);
        intent.setClass(this, GetLookSeedLast());
        intent.putExtras(bundle);

        startActivityForResult(intent, 900);
        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }

    private boolean checkLookPage() {
        // Fails while fewer page indices have been recorded than there are pages, and tells the
        // operator to swipe on.
        if (positionList.size() < totalPage) {
            DialogJst.showError(mBaseActivity, "系统自动检测到您有未查看的播种页，请左划继续查看", 3);
            return false;
        }
        return true;
    }

    /**
     * Minimum cell height in dp: the base default, overridden by a stored "MixHeight" preference,
     * with 0 replaced by 72.
     */
    private int getMixHeight() {
        int app_piv = _MixHeight;
        if (!StringUtil.isEmpty(mSp.getString("MixHeight")))
            app_piv = StringUtil.toInt(mSp.getString("MixHeight"));
        if (app_piv == 0)
            app_piv = 72;
        return app_piv;
    }


    /**
     * Case-insensitive sku_id filter over inout items. An item without sku_id reads as "" and
     * matches only an empty skuId.
     */
    private JSONArray findItemGroupSrc(JSONArray items, String skuId) {
        JSONArray filterItems = new JSONArray();
        for (int i = 0; i < items.size(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (StringUtil.getString(item, "sku_id", "").equalsIgnoreCase(skuId)) {
                filterItems.add(items.getJSONObject(i));
            }
        }
        return filterItems;
    }


    /**
     * Same filter as findItemGroupSrc; it serves the single-SKU paths.
     */
    private JSONArray findItemArray(JSONArray items, String skuId) {
        JSONArray filterItems = new JSONArray();
        for (int i = 0; i < items.size(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (StringUtil.getString(item, "sku_id", "").equalsIgnoreCase(skuId)) {
                filterItems.add(items.getJSONObject(i));
            }
        }
        return filterItems;
    }

    @Override
    public void onShowConfirmWindowFinish() {

    }


    @Override
    protected String pageName() {
        return "边拣边播不跳转-修改缺货";
    }

    @Override
    public void onPickSeedCheckToNext(boolean result, String msg, JSONObject tempPickObject, boolean tempIsCalcNext, JSONArray jsoArray, boolean isGotoRoutes) {
        try {
            // The pick row's SeedSkuBin map is emptied before the result is checked, on success
            // and on failure.
            if (pickObject != null && pickObject.containsKey("SeedSkuBin"))
                pickObject.getJSONObject("SeedSkuBin").clear();
            if (result) {
                playEnd();
                // Code 1 with datas means goods must go back to bins. The screen stays open with
                // the put-back popup, and isLoadInout stops further unit division.
                if (tempPickObject != null && tempPickObject.containsKey("code") && tempPickObject.getInteger("code") == 1) {
                    if (tempPickObject.containsKey("datas")) {
                        JSONArray array = tempPickObject.getJSONArray("datas");
                        isLoadInout=true;
                        showConfirmWindowSkip(array);
                    }
                } else {
                    // Local seed values are applied before the quantities are copied, so the
                    // returned waveObject carries them.
                    if (waveObject != null)
                        calcPickSeedSkuLocal(pickObject.getString("sku_id"));

                    // The pick row's counters are rebuilt from waveObject shifted by the submitted
                    // net qtyTotal: a wave picked_qty of 6 and qtyTotal 4 give "10".
                    pickObject.put("picked_qty", DecimalUtil.getShowBigDecimal(DecimalUtil.add(StringUtil.getBigDecimal(waveObject, "picked_qty"), qtyTotal)));
                    pickObject.put("bin_qty", DecimalUtil.getShowBigDecimal(DecimalUtil.subtract(StringUtil.getBigDecimal(waveObject, "bin_qty"), qtyTotal)));
                    pickObject.put("left_qty", DecimalUtil.getShowBigDecimal(DecimalUtil.subtract(StringUtil.getBigDecimal(waveObject, "left_qty"), qtyTotal)));
                    pickObject.put("qty", DecimalUtil.getShowBigDecimal(DecimalUtil.subtract(StringUtil.getBigDecimal(waveObject, "qty"), qtyTotal)));

                    // Waves with capitalized "Inouts" return 400 with the server pick object, the
                    // routes and the settled menuJson so the caller can refresh.
                    if (waveObject != null && waveObject.containsKey("Inouts")) {
                        this.tempPickObject = tempPickObject;
                        // 判定是否需要刷新数据源
                        isLoadInout = isLoadInout || (tempPickObject.getJSONArray("Inouts") != null && tempPickObject.getJSONArray("Inouts").size() > 0 && !tempPickObject.getBooleanValue("is_finished"));

                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("tempPickObject", tempPickObject.toJSONString());
                        bundle.putString("tempInouts", jsoArray.toJSONString());
                        bundle.putBoolean("isCalcNext", true);

                        bundle.putString("waveObject", waveObject.toJSONString());
                        bundle.putBoolean("isLoadInout", isLoadInout);
                        bundle.putBoolean("isHaveChecked", isHaveChecked);

                        updateMenuJson();
                        bundle.putString("menuJson", mJSONArray.toJSONString());
                        intent.putExtras(bundle);
                        setResult(400, intent);
                        finish();
                    } else {
                        if (tempPickObject != null) {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("tempPickObject", tempPickObject.toJSONString());
                            bundle.putString("waveObject", waveObject.toJSONString());
                            // The server's next-pick flag is passed on only for non-each picking
                            // without a pack; otherwise isCalcNext is forced true.
                            if (!isByEach && StringUtil.isEmpty(mPackId)) {
                                bundle.putBoolean("isCalcNext", tempIsCalcNext);
                            } else {
                                bundle.putBoolean("isCalcNext", true);
                            }
                            bundle.putBoolean("isLoadInout", isLoadInout);
                            bundle.putBoolean("isHaveChecked", isHaveChecked);
                            intent.putExtras(bundle);
                            setResult(400, intent);
                            finish();
                        } else {
                            setErrorInfo("1034:服务器未返回数据，请重新选择批次或检查网络");
                        }
                    }
                }
            }else {
                playEnd();
                // A failure restores qtyTotal to its value before the submit and clears the lack
                // fields so the next attempt recomputes them. The exact "本商品已拣货完成，请放回商品" message opens the finish popup instead of an
                // error.
                qtyTotal = qtyTotalBeforeSubmit;
                mLackTotalNumber = "";
                mLackNumber="";
                if (TextUtils.equals(msg,"本商品已拣货完成，请放回商品")){
                    showConfirmWindowFinish();
                }else {
                    DialogJst.showError(mBaseActivity, msg, 3);
                }

            }
        } catch (
                Exception ex) {
            // An exception restores the same state as a failed submit, so the operator can retry.
            qtyTotal = qtyTotalBeforeSubmit;
            mLackTotalNumber = "";
            mLackNumber="";
            DialogJst.showError(mBaseActivity, ex, 3);
        }
    }

    /**
     * Turns every lack-marked entry into a settled seeded bin: text2 becomes its picked_qty, the
     * color becomes "#99FF99" and lack becomes "0", so the menuJson sent back has no lack markers
     * left.
     */
    private void updateMenuJson() {
        if (mJSONArray == null || mJSONArray.isEmpty()) {
            return;
        }
        for (int i = 0; i < mJSONArray.size(); i++) {
            if (mJSONArray.getJSONObject(i).containsKey("text2") &&
                    mJSONArray.getJSONObject(i).getString("text2").contains("缺")) {
                mJSONArray.getJSONObject(i).put("text2", mJSONArray.getJSONObject(i).getString("picked_qty"));
                mJSONArray.getJSONObject(i).put("bgcolor", "#99FF99");
                mJSONArray.getJSONObject(i).put("lack", "0");
            }
        }
    }

    @Override
    public void showError(Object message, int errorLevel) {

    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onAdjust(boolean result, int code, String msg, BaseResponse<String> obj, boolean isByEach, BigDecimal qty,
                         JSONArray changeRoutes, String changeMsg, boolean isReturnBin, boolean changeBin) {
        // A successful adjust without data shows the message and stays open. With data it returns
        // 400 with rvData and the settled menuJson.
        if (result) {
            if (obj == null || obj.data == null) {
                DialogJst.showError(mBaseActivity, msg, 3);
            } else {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("rvData", obj.data.toString());
                bundle.putBoolean("isCalcNext", true);
                updateMenuJson();
                bundle.putString("menuJson", mJSONArray.toJSONString());
                intent.putExtras(bundle);
                setResult(400, intent);
                finish();
            }
        } else {
            DialogJst.showError(mBaseActivity, msg, 3);
        }
    }

    @Override
    public Context getContext() {
        return null;
    }
}
