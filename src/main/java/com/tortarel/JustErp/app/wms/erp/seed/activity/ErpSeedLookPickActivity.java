/*
 * Shows the seeding cabinet for one wave as a paged grid of cells and lets the operator record
 * shortages before handing quantities back to the caller. The "menuJson" extra is parsed into
 * mJSONArray and optionally relabelled by resetSeedBin. loadSeedBinData then folds it into list,
 * one HashMap per cell idx, and initData spreads that list over a ViewPager of GridViews sized to
 * the screen. When a cell's adapter reports a lack tap, changeLackWindow takes a number, and
 * loadSeedBinData(String, String) rewrites that bin's record in mJSONArray and rebuilds list and
 * qtyList. On leaving, calcTotalLack sums the lacks of yellow records and commit returns result
 * 106 with qtyTotal reduced by that sum. mJSONArray, list, qtyTotal and the lack fields are shared
 * state changed in place by these passes, so the order of calls matters.
 */
package com.tortarel.JustErp.app.wms.erp.seed.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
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
import com.tortarel.JustErp.app.wms.adapter.LackAdapter;
import com.tortarel.JustErp.app.wms.adapter.MyViewPagerAdapter;
import com.tortarel.JustErp.app.wms.erp.pick.adapter.ErpLookSkuSeedNewAdapter;
import com.tortarel.JustErp.app.wms.erp.pick.ui.activity.ErpLookPickSeededSettingActivity;
import com.tortarel.JustErp.app.wms.model.SrcSkuIdListModel;
import com.tortarel.JustErp.common.util.DebugLog;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.model.erp.SeedWaveModel;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.AutofitTextView;
import com.tortarel.JustErp.lib.style.view.MPopWindow;
import com.tortarel.JustErp.lib.style.view.MyGridView;
import com.tortarel.JustErp.lib.utils.DisplayUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 播种柜列表显示
 */
public class ErpSeedLookPickActivity extends ErpBaseActivity {

    /**
     * Static, so one value is shared by every instance of this activity rather than held per
     * screen.
     */
    public static JSONObject pickObject;
    public static JSONObject waveObject;
    // 扫描控件
    private EditText inputEdit;
    private EditText searchEdit;
    /**
     * Wave id from the "waveId" extra; pageExt reports it under the key wave_id.
     */
    private String _WaveId = "";
    /**
     * Comma-terminated list of the text of every record whose text2 is 作废, for example "3,5,";
     * each load or update pass resets it to empty before appending.
     */
    private String mCancle_Bin = "";
    private String mWaveObject = "";
    private String mPickObject = "";
    private String mPackId = "";
    private String combine_sku_id = "";
    private JSONObject tempPickObject;
    private List<Integer> idxList;
    private boolean isCancle = false;
    private boolean isByEach = false;
    private boolean isSkuSn = false;
    private GridView seedGrid;
    // 综合排序播种列表
    private String mJson = "";
    /**
     * Parsed cell records from menuJson. The lack and update passes write lack, seed_qty,
     * picked_qty, text2 and bgcolor into these objects in place. mJSONArrayTemp is assigned the
     * same array reference, not a copy.
     */
    private JSONArray mJSONArray, mJSONArrayTemp;// 暂存的List;
    private boolean isHaveChecked = false;// 标记查看过当前的可播种按钮
    /**
     * Replaced with a fresh empty array at the start of both the lack pass and updateData.
     */
    private JSONArray seedGridList;
    private List<String> seedList;

    private RelativeLayout settingLayout;
    private TextView settingTxt;
    private TextView settingBtn;
    private LinearLayout mLayout_1, mLayout_2;
    private RelativeLayout mLayoutBottom;
    private boolean isLoadInout = false;

    private Button mBtnSearch;

    protected MPopWindow mMPopWindow, mMPopWindowBack;
    protected View v, mViewBack;

    private TextView mTvSearch, mTvShowBinId, mTvShowSearch, mTextView_red_2;
    private AutofitTextView mTextView_black;
    private LayoutInflater inflater;
    private boolean isMustPickSeed = false;// 是否下架必须播种按钮
    private boolean is_combine_sku = false;
    private boolean is_pick_src_sku = false;
    /**
     * Cells per page; initData recomputes it as visible rows times layerCount, so 30 only holds
     * until the first layout.
     */
    private int mPageSize = 30;
    // 一层展示的列数
    private int layerCount = 1;
    /**
     * Cell height in dp before conversion; getMixHeight supplies it and maps 0 to 72.
     */
    private int mixHeight = 72;
    /**
     * ceil(list.size() / mPageSize); checkLookPage compares the number of viewed pages against it.
     */
    private int totalPage;
    private RelativeLayout pageLayout;
    private TextView mTvPageTotal, mTvPageCurrent;
    private ViewPager viewPager;
    private List<View> viewPagerList;
    private MyViewPagerAdapter mMyViewPagerAdapter;
    private ImageView[] ivPoints;
    private LinearLayout group;
    /**
     * Read by the lack-tap callbacks: once true, green cells no longer open the lack window and no
     * error is shown for other colours.
     */
    private boolean isFinished = false;// 是否拣货完成
    /**
     * Page indices already shown, kept as strings; initData seeds it with "0" and onPageSelected
     * adds each new index once, so its size counts the distinct pages seen.
     */
    private List<String> positionList = new ArrayList<>();
    private boolean isLookAllPage = false;

    /**
     * One map per distinct idx with keys such as text, text2, bgcolor, color, cancel_qty, seed_qty
     * and is_limit_producedbatch; every page adapter built in initData receives this same list
     * object.
     */
    private ArrayList<HashMap<String, String>> list = new ArrayList<>();

    private SeedWaveModel seedWaveModel;
    private ArrayList<HashMap<String, String>> mList = new ArrayList<>();// 备份数据
    /**
     * Comes from the "skuId" extra, is put into the title, and is returned to the caller by
     * commit.
     */
    private String skuId = "";
    private String bin = "";
    /**
     * When positive, quantities are shown in units of this value: integer text2 values and totals
     * are divided by it with integer division, for example 7 / 3 → 2.
     */
    private int SrcKSkuListQty = 0;
    /**
     * Running sum of the leading numbers of green (#99FF99) records; loadSeedBinData only adds to
     * it, and commit subtracts mLackTotalNumber before returning it.
     */
    private int qtyTotal = 0;
    /**
     * Taken from the "noSeedQty" extra and passed back unchanged by commit.
     */
    private int noSeedQty = 0;
    private String skuSn = "";
    /**
     * Source-sku rows whose qty serves as the multiplier b when a lack is entered in the scaled
     * branch of the lack pass.
     */
    private List<SrcSkuIdListModel> SrcSkuIdList = new ArrayList<>();
    private ArrayList<String> ioList = new ArrayList<>();
    /**
     * Starts from the "qtyList" extra; the lack pass clears and refills it with net quantities,
     * and commit returns it.
     */
    private ArrayList<Integer> qtyList = new ArrayList<>();
    /**
     * Shared click handler: the settings row opens the settings screen, and the back button
     * decides between leaving with result 130 and showing the lack confirmation.
     */
    View.OnClickListener btnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == settingLayout) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                intent.setClass(ErpSeedLookPickActivity.this, ErpLookPickSeededSettingActivity.class);
                intent.putExtras(bundle);
                // Request code 100 is the one onActivityResult reacts to by reloading the grid
                // with the new layout settings.
                startActivityForResult(intent, 100);
                overridePendingTransition(
                        R.anim.anim_from_right,
                        R.anim.anim_to_left);
            } else if (v == backBtn) {
                // Refreshes mLackTotalNumber from the yellow records first. If that call throws
                // before it assigns, the field stays at its previous value, and while it is still
                // the initial empty string the tap does nothing.
                calcTotalLack();

                if (!StringUtil.isEmpty(mLackTotalNumber)) {
                    // No lack recorded (0) means nothing to confirm, so the screen closes with
                    // result code 130 and no quantities attached.
                    if (StringUtil.toInt(mLackTotalNumber) <= 0) {
                        Intent intent = new Intent();
                        setResult(130, intent);
                        finish();
                    } else {
                        // Calling it again yields the same total, since calcTotalLack starts its
                        // sum from zero on every call and rewrites the same keys.
                        calcTotalLack();
                        showConfirmWindow();
                    }
                }
            }
        }
    };
    /**
     * Bin text chosen in the lack dialog; calcTotalLack skips yellow records with this text, so
     * that bin's lack is counted once, through mLackNumber.
     */
    private String mLackBinId;
    /**
     * mLackNumber is the lack typed for mLackBinId. mLackRightNumber is the "should pick" value
     * shown in the confirm window: a quotient in the scaled branch, otherwise the full "N  缺M"
     * text.
     */
    private String mLackNumber, mLackRightNumber;
    private HashMap<String, String> mLackList;
    private LackAdapter mLackAdapter;
    protected MPopWindow mMPopWindow_lack;
    protected View mView;
    /**
     * Total lack as a decimal string, written by calcTotalLack or set to "0" by the back key;
     * commit parses it, so it must hold an integer by then.
     */
    private String mLackTotalNumber = "";
    private boolean isBinLack = false;

    /**
     * After initData this refers to the adapter of the last page built; the lack pass and
     * updateData push new data through it.
     */
    private ErpLookSkuSeedNewAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(R.layout.activity_erp_seed_look_pick_layout);
        inflater = getLayoutInflater();
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        settingLayout = (RelativeLayout) findViewById(R.id.wave_setting_layout);
        searchEdit = (EditText) findViewById(R.id.wave_sku_search_edit);
        inputEdit = (EditText) findViewById(R.id.wave_sku_input_edit);
        settingBtn = (TextView) findViewById(R.id.wave_setting_btn);
        settingTxt = (TextView) findViewById(R.id.wave_setting_txt);
        mLayout_1 = (LinearLayout) findViewById(R.id.layout_look_sku_seed_tip_new_1);
        mLayout_2 = (LinearLayout) findViewById(R.id.layout_look_sku_seed_tip_2);
        mLayoutBottom = (RelativeLayout) findViewById(R.id.layout_bottom);
        mTextView_red_2 = (TextView) findViewById(R.id.tv_look_sku_seed_tip_red_2);
        mTvSearch = (TextView) findViewById(R.id.tv_look_sku_seed_search);
        mTvShowBinId = (TextView) findViewById(R.id.show_bin_btn);
        mTvShowSearch = (TextView) findViewById(R.id.show_search_btn);
        mBtnSearch = (Button) findViewById(R.id.wave_show_seeded_btn);
        mTvPageCurrent = (TextView) findViewById(R.id.tv_page_current);// 当前页显示
        mTvPageTotal = (TextView) findViewById(R.id.tv_page_total);// 当前页总数
        pageLayout = (RelativeLayout) findViewById(R.id.layout_page);// 分页的总布局
        group = (LinearLayout) findViewById(R.id.points);

        mTextView_red_2.setSelected(true);

        // initComponse reads the extras and fills list, and initData sizes pages from list.size(),
        // so this order is required.
        seedWaveModel = new SeedWaveModel();
        initComponse();
        initData();

    }

    /**
     * 界面所有控件的操作
     */
    private void initComponse() {

        // Rebound later: initData replaces seedGrid with each inflated page grid.
        seedGrid = (GridView) findViewById(R.id.seedGridView);


        settingLayout.setOnClickListener(btnClick);
        backBtn.setOnClickListener(btnClick);

        // Extras may be absent, so every key is read behind a null check, and missing keys leave
        // the field defaults in place.
        Bundle bundle = getIntent().getExtras();


        if (bundle != null && bundle.containsKey("waveId")) {
            _WaveId = bundle.getString("waveId");// 波次
        }

        if (bundle != null && bundle.containsKey("noSeedQty")) {
            noSeedQty = bundle.getInt("noSeedQty");// 未播数量
        }
        if (bundle != null && bundle.containsKey("qtyList")) {
            qtyList = bundle.getIntegerArrayList("qtyList");
        }
        // A title extra switches to the first tip layout and shows a 21 dp bottom bar; initData
        // later subtracts that bar from the grid height because it is no longer GONE.
        if (bundle != null && bundle.containsKey("title")) {
            setTitle(bundle.getString("title"));
            // When a skuId is also present, the title becomes 播种(skuId) and replaces the one set
            // from the extra.
            if (bundle.containsKey("skuId")) {
                skuId = bundle.getString("skuId");
                setTitle("播种(" + skuId + ")");
            }
            mLayout_1.setVisibility(View.VISIBLE);
            mLayout_2.setVisibility(View.GONE);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLayoutBottom.getLayoutParams();
            // 21 dp is converted with the display density, for example 42 px at density 2.0.
            params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    21, getResources().getDisplayMetrics());
            mLayoutBottom.setLayoutParams(params);
            mLayoutBottom.setVisibility(View.VISIBLE);
        }

        // An empty or missing menuJson leaves list empty, so initData computes zero pages.
        // resetSeedBin runs before loadSeedBinData so the cells pick up the relabelled text.
        if (bundle != null && bundle.containsKey("menuJson")) {
            mJson = bundle.getString("menuJson");
            if (!StringUtil.isEmpty(mJson)) {
                mJSONArray = JSONArray.parseArray(mJson);
                mJSONArrayTemp = mJSONArray;
                resetSeedBin(mJSONArray);
                loadSeedBinData(mJSONArray);
            }
        }

    }

    @Override
    protected Map<String, Object> pageExt() {
        // Adds the wave id to whatever map the base class supplies and returns that same map.
        Map<String, Object> map = super.pageExt();
        map.put("wave_id", _WaveId);
        return map;
    }

    private void initData() {
        // 初始化参数
        layerCount = getLayerCount();
        mixHeight = getMixHeight();// 每个播种格子的高
        // 获取状态栏的高度
        int statusBarHeight = 0;
        // Looks up the platform status_bar_height dimen; an identifier of 0 means not found, and
        // the status bar height then stays 0.
        int height = mBaseContext.getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (height > 0) {
            statusBarHeight = mBaseContext.getResources().getDimensionPixelSize(height);
        }
        //获取窗口的高度
        int windowHeight = 0;
        // These metrics are filled in, but windowHeight is taken from getDpi below, which reports
        // the full real display height.
        android.view.Display disp = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        disp.getMetrics(outMetrics);
        //获取屏幕的真实高度
        windowHeight = getDpi();
        // Usable grid height is the real display height minus 167 dp of fixed chrome and the
        // status bar, for example 1920 − 501 − 72 = 1347 px at density 3.0.
        int gridViewHeight = windowHeight - DisplayUtil.dip2px(mBaseContext,
                167) - statusBarHeight;
        // With the bottom bar shown, another 21 dp is removed: 1347 − 63 = 1284 px in the same
        // example.
        if (mLayoutBottom.getVisibility() != View.GONE) {
            gridViewHeight = gridViewHeight - DisplayUtil.dip2px(mBaseContext, 21);
        }
        int sight = 0;// 显示的行数
        int sku_layout_height_real;
        // Cell height in pixels, capped at 400; 72 dp at density 3.0 gives 216, which is under the
        // cap and used as is.
        int mixHeight_dpto = DisplayUtil.dip2px(mBaseContext, mixHeight);
        if (mixHeight_dpto > 400) {
            sku_layout_height_real = 400;// 固定为400
        } else {
            sku_layout_height_real = mixHeight_dpto;// 每一层的高、
        }
        // Rows per page are the whole cells that fit, for example 1284 / 216 = 5; a grid shorter
        // than one cell still gets one row.
        if (gridViewHeight > sku_layout_height_real) {
            sight = gridViewHeight / sku_layout_height_real;
        } else {
            sight = 1;
        }

        // Each row gets an equal share of the grid height, for example 1284 / 5 = 256 px, so rows
        // stretch to fill the space instead of leaving a gap.
        int childHeight = 0;
        if (0 < sight)
            childHeight = gridViewHeight / sight;
        else
            childHeight = gridViewHeight;

        // 计算总页数（mPageSize = 行数X列数）
        mPageSize = sight * layerCount;
        // With 5 rows and layerCount 4, mPageSize is 20, and 45 cells give ceil(45 / 20) = 3
        // pages. An empty list gives 0 pages and takes the multi-page branch with no pages.
        totalPage = (int) (Math.ceil(list.size() * 1.0 / mPageSize));

        // Rebuilt on every call so that reloading after the settings screen does not append pages
        // to the old list.
        viewPagerList = new ArrayList<>();
// 分页
        if (totalPage == 1) {// 单页
            // 隐藏分页布局
            pageLayout.setVisibility(View.GONE);
            // A single page hides the pager controls and uses one grid whose adapter shows page 0
            // of list.
            seedGrid = (MyGridView) View.inflate(this,
                    R.layout.item_gridview_look_sku_seed, null);
            seedGrid.setNumColumns(layerCount);
            mAdapter = new ErpLookSkuSeedNewAdapter(mBaseContext, list,
                    0, mPageSize, childHeight);
            // Yellow (#FFD700) cells always open the lack window, and green (#99FF99) cells open
            // it only until isFinished is set. Any other colour shows an error while not finished.
            mAdapter.setOnBtnLack(new ErpLookSkuSeedNewAdapter.onBtnLack() {
                @Override
                public void lack(String bin_id, String pick_qty, String color) {
                    if (color.equals("#FFD700") || (color.equals("#99FF99")
                            && !isFinished)) {
                        changeLackWindow(bin_id, pick_qty);
                    } else if (!isFinished) {
                        setErrorInfo("该柜号不能修改！");
                    }
                }
            });
            seedGrid.setAdapter(mAdapter);
            viewPagerList.add(seedGrid);
            // The listener removes itself on its first layout pass, so it runs once per grid; it
            // only reads the measured size.
            seedGrid.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            seedGrid.getViewTreeObserver()
                                    .removeGlobalOnLayoutListener(this);
                            int height = seedGrid.getHeight();
                            int width = seedGrid.getWidth();
                        }
                    });
        } else {// 多页
            // 显示分页布局
            pageLayout.setVisibility(View.VISIBLE);

            // One grid and adapter per page index, all built over the same list, so an adapter
            // selects its slice by page index and mPageSize.
            for (int i = 0; i < totalPage; i++) {

                seedGrid = (MyGridView) View.inflate(this,
                        R.layout.item_gridview_look_sku_seed, null);
                seedGrid.setNumColumns(layerCount);

                mAdapter = new ErpLookSkuSeedNewAdapter(mBaseContext, list, i, mPageSize,
                        childHeight);
                mAdapter.setOnBtnLack(new ErpLookSkuSeedNewAdapter.onBtnLack() {
                    @Override
                    public void lack(String bin_id, String pick_qty, String color) {
                        if (color.equals("#FFD700") || (color.equals("#99FF99")
                                && !isFinished)) {
                            changeLackWindow(bin_id, pick_qty);
                        } else if (!isFinished) {
                            setErrorInfo("该柜号不能修改！");
                        }
                    }
                });
                seedGrid.setAdapter(mAdapter);
                viewPagerList.add(seedGrid);
                seedGrid.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {

                            @Override
                            public void onGlobalLayout() {
                                seedGrid.getViewTreeObserver()
                                        .removeGlobalOnLayoutListener(this);
                                int height = seedGrid.getHeight();
                                int width = seedGrid.getWidth();
                            }
                        });
            }

        }
        // 设置页数文字
        SpannableString spanText1 = new SpannableString("共" + totalPage + "页");
        // The red span covers only the character after 共, so with a count of 12 only the digit 1
        // is red.
        spanText1.setSpan(new ForegroundColorSpan(Color.RED), 1, 2,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvPageTotal.setText(spanText1);
        SpannableString spanText2 = new SpannableString("第1页");
        spanText2.setSpan(new ForegroundColorSpan(Color.RED), 1, 2,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvPageCurrent.setText(spanText2);
        mMyViewPagerAdapter = new MyViewPagerAdapter(viewPagerList);
        viewPager.setAdapter(mMyViewPagerAdapter);

        // One indicator dot per page, with the first focused. positionList is reset and seeded
        // with "0" because page 0 is the page visible on entry.
        ivPoints = new ImageView[totalPage];
        group.removeAllViews();
        positionList.clear();

        for (int i = 0; i < totalPage; i++) {
            ivPoints[i] = new ImageView(this);
            if (i == 0) {
                ivPoints[i].setImageResource(R.drawable.point_focused);
                positionList.add(String.valueOf(i));
            } else {
                ivPoints[i].setImageResource(R.drawable.point_focus_off);
            }
            ivPoints[i].setPadding(8, 8, 8, 8);
            group.addView(ivPoints[i]);
        }
        // On each page change, the current-page label and dots are redrawn and the newly shown
        // index is recorded for checkLookPage.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

                for (int i = 0; i < totalPage; i++) {
                    if (i == position) {
                        SpannableString spanTextTemp = new SpannableString("第"
                                + (i + 1) + "页");
                        spanTextTemp.setSpan(new ForegroundColorSpan(Color.RED),
                                1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        mTvPageCurrent.setText(spanTextTemp);
                        ivPoints[i].setImageResource(R.drawable.point_focused);
                        // When only page 0 has been recorded, the new index is added directly.
                        // Otherwise it is added only if not already present.
                        if (positionList.size() == 1) {
                            positionList.add(String.valueOf(i));
                        } else {
                            boolean isHaveExisted = false;
                            for (int j = 0; j < positionList.size(); j++) {
                                if (positionList.get(j).equals(
                                        String.valueOf(i))) {
                                    isHaveExisted = true;
                                }
                            }
                            if (!isHaveExisted) {// 不存在，记录浏览过的页数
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key leaves only after every page has been viewed. A nonzero lack total opens
        // the confirm window, and a zero or failed total commits with no lack.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (checkLookPage()) {
                calcTotalLack();
                if (!StringUtil.isEmpty(mLackTotalNumber) && !mLackTotalNumber.equals("0")) {// 手动设置缺货
                    showConfirmWindow();
                } else {
                    // Setting "0" keeps commit's parseInt from failing on an empty value and
                    // subtracts nothing from qtyTotal.
                    mLackTotalNumber = "0";
                    commit();
                }
            }
            // For the back key the base onKeyDown is not called, so leaving happens only through
            // commit, the confirm window or finish.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 放回弹窗显示时拦截触摸
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the return popup is showing, every touch on the activity window is dropped, so the
        // grid cannot be changed until the popup closes.
        if (mMPopWindowBack != null && mMPopWindowBack.isShowing()) {
            return false;
        }

        return super.dispatchTouchEvent(ev);

    }

    /**
     * Groups the given records by text, compared case-insensitively, and sums their seed_qty. It
     * lists one "N号柜放回数量：Q" line per bin, and its confirm button passes the grouped array to
     * updateData. Both branches build a fresh view and window the same way, so every call shows
     * current data.
     */
    protected void showConfirmWindowSkip(final JSONArray jsonArray) {
        if (mMPopWindowBack == null) {
            mViewBack = this.getLayoutInflater().inflate(
                    R.layout.popu_confirm_look, null);
            mMPopWindowBack = new MPopWindow(mViewBack, ErpSeedLookPickActivity.this);
            // Not focusable and not outside-touchable, so the popup cannot be dismissed by tapping
            // elsewhere; dispatchTouchEvent also blocks the activity underneath.
            mMPopWindowBack.setFocusable(false);
            mMPopWindowBack.setOutsideTouchable(false);

            LinearLayout layout_back = (LinearLayout) mViewBack
                    .findViewById(R.id.layout_back);
            JSONArray sortJson = new JSONArray();
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // Writes text_bin into the input record itself, so the caller's objects are
                // changed too.
                jsonObject.put("text_bin", jsonObject.getString("text"));
                jsonObject.put("seed_qty", jsonObject.getString("seed_qty"));
                boolean isHave = false;
                for (int j = 0; j < sortJson.size(); j++) {
                    JSONObject jsonObject1 = sortJson.getJSONObject(j);
                    if (jsonObject1.getString("text").equalsIgnoreCase(
                            jsonObject.getString("text"))) {
                        jsonObject1.put("text_bin", jsonObject.getString("text"));
                        // Later records of the same bin add their seed_qty into the first record
                        // of that bin, which is the object kept in sortJson: seed 2 and then 4 for
                        // bin "3" give 6.
                        jsonObject1
                                .put("seed_qty", String.valueOf((StringUtil
                                        .toInt(jsonObject.getString("seed_qty")) + StringUtil
                                        .toInt(jsonObject1
                                                .getString("seed_qty")))));
                        isHave = true;
                    }

                }
                if (!isHave) {
                    sortJson.add(jsonObject);
                }

            }
            for (int i = 0; i < sortJson.size(); i++) {
                JSONObject jsonObject = sortJson.getJSONObject(i);
                String seed_bin = jsonObject.getString("text_bin");
                String text2 = jsonObject.getString("seed_qty");
                // Integer division truncates, so a summed 7 with SrcKSkuListQty 2 is shown as 3.
                if (SrcKSkuListQty > 0) {
                    text2 = String.valueOf(StringUtil.toInt(text2)
                            / SrcKSkuListQty);
                }
                View view = inflater.inflate(R.layout.common_textview, null);

                TextView tv_bin_seed = (TextView) view
                        .findViewById(R.id.tv_bin_back);
                tv_bin_seed.setText(seed_bin + "号柜放回数量：" + text2);
                layout_back.addView(view);
            }

            mViewBack.findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // sortJson is a local captured by the listener, so each window commits the
                    // grouping it displayed.
                    updateData(sortJson);

                    mMPopWindowBack.dismiss();
                }
            });
        } else {
            mViewBack = this.getLayoutInflater().inflate(
                    R.layout.popu_confirm_look, null);
            mMPopWindowBack = new MPopWindow(mViewBack, ErpSeedLookPickActivity.this);
            mMPopWindowBack.setFocusable(false);
            mMPopWindowBack.setOutsideTouchable(false);

            LinearLayout layout_back = (LinearLayout) mViewBack
                    .findViewById(R.id.layout_back);
            JSONArray sortJson = new JSONArray();
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                jsonObject.put("text_bin", jsonObject.getString("text"));
                jsonObject.put("seed_qty", jsonObject.getString("seed_qty"));
                boolean isHave = false;
                for (int j = 0; j < sortJson.size(); j++) {
                    JSONObject jsonObject1 = sortJson.getJSONObject(j);
                    if (jsonObject1.getString("text").equalsIgnoreCase(
                            jsonObject.getString("text"))) {
                        jsonObject1.put("text_bin", jsonObject.getString("text"));
                        jsonObject1
                                .put("seed_qty", String.valueOf((StringUtil
                                        .toInt(jsonObject.getString("seed_qty")) + StringUtil
                                        .toInt(jsonObject1
                                                .getString("seed_qty")))));
                        isHave = true;
                    }

                }
                if (!isHave) {
                    sortJson.add(jsonObject);
                }

            }
            for (int i = 0; i < sortJson.size(); i++) {
                JSONObject jsonObject = sortJson.getJSONObject(i);
                String seed_bin = jsonObject.getString("text_bin");
                String text2 = jsonObject.getString("seed_qty");
                if (SrcKSkuListQty > 0) {
                    text2 = String.valueOf(StringUtil.toInt(text2)
                            / SrcKSkuListQty);
                }
                View view = inflater.inflate(R.layout.common_textview, null);

                TextView tv_bin_seed = (TextView) view.findViewById(R.id.tv_bin_back);
                tv_bin_seed.setText(seed_bin + "号柜放回数量：" + text2);
                layout_back.addView(view);
            }

            mViewBack.findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    updateData(sortJson);

                    mMPopWindowBack.dismiss();
                }
            });
        }
        mMPopWindowBack.showPop(mViewBack, Gravity.CENTER, 0, 0);
    }

    private void resetSeedBin(JSONArray jsonArray) {
        // Only when the ShowCellLayer setting is "true" does every record's text get replaced with
        // the label calcSeedBin derives from its idx.
        if (mSp.getString("ShowCellLayer").equalsIgnoreCase("true")) {
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                jsonObject.put("text", calcSeedBin(jsonObject.getIntValue("idx")));
            }
        }
    }

    @Override
    public String calcSeedBin(int idx) {
        // Converts a zero-based idx into a one-based label. With one column, idx 4 becomes "5".
        // With layerCount 4, idx 9 gives row 9 / 4 + 1 = 3 and column 9 % 4 + 1 = 2, so "3-2".
        int layerCount = getLayerCount();
        if (layerCount == 1) {
            return String.valueOf(idx + 1);
        }
        int firstLayer = idx / layerCount + 1;
        int sendColumn = idx % layerCount + 1;
        return String.valueOf(firstLayer) + "-" + String.valueOf(sendColumn);
    }

    private void loadSeedBinData(JSONArray jsonArray) {
        // Records are grouped by idx, with a missing idx counted as 0, into one map per cell, and
        // list keeps cells in the order their idx first appears.
        Map<Integer, HashMap<String, String>> map = new HashMap<>();
        mCancle_Bin = "";
        // Clearing list matters because the same list object is shared with the page adapters.
        list.clear();//清空list数据防止脏数据
        DebugLog.e("new:", jsonArray.toJSONString());
        // 同一格子内作废的条数
        int k = 0;
        for (int j = 0; j < jsonArray.size(); j++) {
            JSONObject jsonObject = jsonArray.getJSONObject(j);
            // With ShowSeedBin "true" every record is shown. Otherwise only records with status
            // WaitConfirm or Delete and bgcolor green, #FC3E0B or yellow are kept.
            if (mSp.getString("ShowSeedBin").equalsIgnoreCase("true")) {
                boolean isHave = false;
                HashMap<String, String> listMap = null;
                if (map.containsKey(StringUtil.getIntValue(jsonObject, "idx", 0))) {
                    isHave = true;
                    listMap = map.get(StringUtil.getIntValue(jsonObject, "idx", 0));
                } else {
                    isHave = false;
                    listMap = new HashMap<>();
                    map.put(StringUtil.getIntValue(jsonObject, "idx", 0), listMap);
                    list.add(listMap);
                    k = 0;
                }
                if (listMap != null) {
                    if (jsonObject.containsKey("text")) {
                        listMap.put("text", jsonObject.getString("text"));
                    }
                    if (jsonObject.containsKey("text2")) {
                        // Each cancelled record increments cancel_qty for its cell and appends its
                        // text to mCancle_Bin.
                        if (jsonObject.getString("text2").equals("作废")) {
                            k++;
                            isCancle = true;
                            mCancle_Bin += jsonObject.getString("text") + ",";
                            listMap.put("cancel_qty", String.valueOf(k));
                        }
                    }
                    if (jsonObject.containsKey("text2")) {
                        // For a cell's first record the map is new and has no text2 yet, so the
                        // record's text2 is copied as is.
                        if (!isHave) {
                            if (listMap.containsKey("text2") && listMap.get("text2").length() > 0) {
                                if (!StringUtil.isInteger((listMap.get("text2")))||!StringUtil.isInteger(jsonObject.getString("text2"))){
                                    listMap.put("text2", jsonObject.getString("text2"));
                                }else{
                                    if (jsonObject.getString("text2") != null && StringUtil.isInteger(jsonObject.getString("text2")) && listMap.get("text2") != null && StringUtil.isInteger(listMap.get("text2"))) {
                                        listMap.put("text2", "" + (Integer.parseInt(jsonObject.getString("text2")) + Integer.parseInt(listMap.get("text2"))));
                                    } else if (jsonObject.getString("text2") != null && StringUtil.isInteger(jsonObject.getString("text2")) && listMap.get("text2") != null && listMap.get("text2").equalsIgnoreCase("作废")) {
                                        listMap.put("text2", jsonObject.getString("text2"));
                                    } else if (jsonObject.getString("text2") != null && listMap.get("text2") == null) {
                                        listMap.put("text2", jsonObject.getString("text2"));
                                    }
                                }
                            } else {
                                listMap.put("text2", jsonObject.getString("text2"));
                            }
                        } else {
                            // For a later record of the same cell, two integers are added ("2" and
                            // "3" give "5"), an integer replaces 作废, and a missing value is
                            // filled. Any other pair keeps the existing text, so "5" followed by
                            // 作废 stays "5".
                            if (jsonObject.getString("text2") != null && StringUtil.isInteger(jsonObject.getString("text2")) && listMap.get("text2") != null && StringUtil.isInteger(listMap.get("text2"))) {
                                listMap.put("text2", "" + (Integer.parseInt(jsonObject.getString("text2")) + Integer.parseInt(listMap.get("text2"))));
                            } else if (jsonObject.getString("text2") != null && StringUtil.isInteger(jsonObject.getString("text2")) && listMap.get("text2") != null && listMap.get("text2").equalsIgnoreCase("作废")) {
                                listMap.put("text2", jsonObject.getString("text2"));
                            } else if (jsonObject.getString("text2") != null && listMap.get("text2") == null) {
                                listMap.put("text2", jsonObject.getString("text2"));
                            }
                        }
                    }
                    if (jsonObject.containsKey("bgcolor")) {
                        // bgcolor comes from the cell's first record, and a later record overrides
                        // it only when that record is green.
                        if (!isHave || jsonObject.getString("bgcolor").equals("#99FF99"))
                            listMap.put("bgcolor", jsonObject.getString("bgcolor"));
                    }
                    if (jsonObject.containsKey("color")) {
                        listMap.put("color", jsonObject.getString("color"));
                    }
                    if (jsonObject.containsKey("is_limit_producedbatch")) {
                        listMap.put("is_limit_producedbatch", jsonObject.getString("is_limit_producedbatch"));
                    }
                    // For a green record, seed_qty is set to this record's text2, so the last
                    // green one wins. Its leading number is added to qtyTotal, and "5  缺2" is cut
                    // at the first space to 5.
                    if (jsonObject.containsKey("bgcolor") && jsonObject.getString("bgcolor").equals("#99FF99")) {
                        listMap.put("seed_qty", jsonObject.getString("text2"));
                        String text = jsonObject.getString("text2");
                        if (jsonObject.getString("text2").contains("缺")) {
                            text = text
                                    .substring(
                                            0,
                                            jsonObject
                                                    .getString("text2")
                                                    .indexOf(
                                                            " "));
                        }
                        // A green text2 that is neither an integer nor in the "N 缺M" shape makes
                        // parseInt throw here, and this method does not catch it.
                        int qty = Integer.parseInt(text);
                        // qtyTotal is only added to here, which is why onActivityResult zeroes it
                        // before reloading.
                        qtyTotal += qty;
                    }
                }
            } else {
                if ((jsonObject.getString("status").equalsIgnoreCase("WaitConfirm") || jsonObject.getString("status").equalsIgnoreCase("Delete"))
                        && jsonObject.containsKey("bgcolor") && (jsonObject.getString("bgcolor").equals("#99FF99")||jsonObject.getString("bgcolor").equals("#FC3E0B")||jsonObject.getString("bgcolor").equals("#FFD700"))) {// 等待确认
                    // Same grouping and merge rules as the branch above, applied only to records
                    // that passed the status and colour filter.
                    boolean isHave = false;
                    HashMap<String, String> listMap = null;
                    if (map.containsKey(StringUtil.getIntValue(jsonObject, "idx", 0))) {
                        isHave = true;
                        listMap = map.get(StringUtil.getIntValue(jsonObject, "idx", 0));
                    } else {
                        isHave = false;
                        listMap = new HashMap<>();
                        map.put(StringUtil.getIntValue(jsonObject, "idx", 0), listMap);
                        list.add(listMap);
                        k = 0;
                    }
                    if (listMap != null) {
                        if (jsonObject.containsKey("text")) {
                            listMap.put("text", jsonObject.getString("text"));
                        }
                        if (jsonObject.containsKey("text2")) {
                            if (jsonObject.getString("text2").equals("作废")) {
                                k++;
                                isCancle = true;
                                mCancle_Bin += jsonObject.getString("text") + ",";
                                listMap.put("cancel_qty", String.valueOf(k));
                            }
                        }
                        if (jsonObject.containsKey("text2")) {
                            if (!isHave) {
                                if (listMap.containsKey("text2") && listMap.get("text2").length() > 0) {
                                    if (!StringUtil.isInteger((listMap.get("text2")))||!StringUtil.isInteger(jsonObject.getString("text2")))
                                        listMap.put("text2", jsonObject.getString("text2"));
                                    else {
                                        if (jsonObject.getString("text2") != null && StringUtil.isInteger(jsonObject.getString("text2")) && listMap.get("text2") != null && StringUtil.isInteger(listMap.get("text2"))) {
                                            listMap.put("text2", "" + (Integer.parseInt(jsonObject.getString("text2")) + Integer.parseInt(listMap.get("text2"))));
                                        } else if (jsonObject.getString("text2") != null && StringUtil.isInteger(jsonObject.getString("text2")) && listMap.get("text2") != null && listMap.get("text2").equalsIgnoreCase("作废")) {
                                            listMap.put("text2", jsonObject.getString("text2"));
                                        } else if (jsonObject.getString("text2") != null && listMap.get("text2") == null) {
                                            listMap.put("text2", jsonObject.getString("text2"));
                                        }
                                    }
                                } else {
                                    listMap.put("text2", jsonObject.getString("text2"));
                                }
                            } else {
                                if (jsonObject.getString("text2") != null && StringUtil.isInteger(jsonObject.getString("text2")) && listMap.get("text2") != null && StringUtil.isInteger(listMap.get("text2"))) {
                                    listMap.put("text2", "" + (Integer.parseInt(jsonObject.getString("text2")) + Integer.parseInt(listMap.get("text2"))));
                                } else if (jsonObject.getString("text2") != null && StringUtil.isInteger(jsonObject.getString("text2")) && listMap.get("text2") != null && listMap.get("text2").equalsIgnoreCase("作废")) {
                                    listMap.put("text2", jsonObject.getString("text2"));
                                } else if (jsonObject.getString("text2") != null && listMap.get("text2") == null) {
                                    listMap.put("text2", jsonObject.getString("text2"));
                                }
                            }
                        }
                        if (jsonObject.containsKey("bgcolor")) {
                            if (!isHave || jsonObject.getString("bgcolor").equals("#99FF99"))
                                listMap.put("bgcolor", jsonObject.getString("bgcolor"));
                        }
                        if (jsonObject.containsKey("color")) {
                            listMap.put("color", jsonObject.getString("color"));
                        }
                        if (jsonObject.containsKey("is_limit_producedbatch")) {
                            listMap.put("is_limit_producedbatch", jsonObject.getString("is_limit_producedbatch"));
                        }
                        if (jsonObject.containsKey("bgcolor") && jsonObject.getString("bgcolor").equals("#99FF99")) {
                            listMap.put("seed_qty", jsonObject.getString("text2"));
                            String text = jsonObject.getString("text2");
                            if (jsonObject.getString("text2").contains("缺")) {
                                text = text
                                        .substring(
                                                0,
                                                jsonObject
                                                        .getString("text2")
                                                        .indexOf(
                                                                " "));
                            }
                            int qty = Integer.parseInt(text);
                            qtyTotal += qty;
                        }
                    }

                }
            }
        }
        DebugLog.e("list pickNew:", list.toString());
        // 同品拣货,规格显示, 仍然应该显示实际拣货商城数量
        if (SrcKSkuListQty > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).containsKey("text2") && list.get(i).get("text2") != null) {
                    Pattern pattern = Pattern.compile("^[-\\+]?[\\d]+$");
                    if (pattern.matcher(
                            list.get(i).get("text2"))
                            .matches()) {
                        int text2 = Integer
                                .parseInt(list
                                        .get(i)
                                        .get("text2"));
                        if (text2 >= SrcKSkuListQty) {
                            HashMap<String, String> listMap1 = new HashMap<>();
                            listMap1 = list.get(i);
                            listMap1.put("text2",
                                    String.valueOf(text2
                                            / SrcKSkuListQty));
                        }
                    }
                }
            }
        }

        // 显示设置
        showSetting(bin, (SrcKSkuListQty > 0 ? qtyTotal / SrcKSkuListQty
                : qtyTotal));

    }

    /**
     * 按缺货数量处理界面已拣货数量
     */
    private void loadSeedBinData(String lackNumber, String binId) {
        // This rebuilds the cells from mJSONArray after a lack is entered for binId, writes "N
        // 缺M" into that bin's text2, and rebuilds qtyList from scratch. Any exception, such as a
        // text2 without the "N  缺M" shape, ends the update with an error shown. By then list and
        // qtyList have already been cleared.
        try {
            // The whole cell list is rebuilt from mJSONArray so that lack marks written on earlier
            // calls are kept and combined with the new one.
            Map<Integer, HashMap<String, String>> map = new HashMap<Integer, HashMap<String, String>>();
            mCancle_Bin = "";
            seedGridList = new JSONArray();
            list.clear();
            qtyList.clear();
            for (int j = 0; j < mJSONArray.size(); j++) {
                JSONObject jsonObject = mJSONArray.getJSONObject(j);
                // Uses the WaitConfirm or Delete and colour filter whatever the ShowSeedBin
                // setting is.
                if ((jsonObject.getString("status").equalsIgnoreCase("WaitConfirm") || jsonObject.getString("status").equalsIgnoreCase("Delete"))
                        && jsonObject.containsKey("bgcolor") && (jsonObject.getString("bgcolor").equals("#99FF99")||jsonObject.getString("bgcolor").equals("#FC3E0B")||jsonObject.getString("bgcolor").equals("#FFD700"))) {// 等待确认
                    HashMap<String, String> listMap = new HashMap<String, String>();
                    if (map.containsKey(StringUtil.getIntValue(jsonObject, "idx", 0))) {
                        listMap = map.get(StringUtil.getIntValue(jsonObject, "idx", 0));
                    } else {
                        listMap = new HashMap<String, String>();
                        map.put(StringUtil.getIntValue(jsonObject, "idx", 0), listMap);
                        list.add(listMap);
                    }
                    if (jsonObject.containsKey("text")) {
                        listMap.put("text", jsonObject.getString("text"));
                    }
                    if (jsonObject.containsKey("text2")) {
                        // Only records whose text equals binId exactly receive the new lack.
                        if (jsonObject.containsKey("text") && binId.equals(jsonObject.getString("text"))) {
                            // 未填整单拣货商城SKU
                            if (!is_pick_src_sku && SrcKSkuListQty > 0) {
                                String text = jsonObject.getString("text2");
                                if (jsonObject.getString("text2").contains("缺")) {
                                    text = text.substring(0, jsonObject.getString("text2").indexOf(" "));
                                }
                                // If no row matches, b stays 0, so the lack becomes 0 and the
                                // division for mLackRightNumber throws, which the catch below
                                // turns into an error dialog.
                                int b = 0;
                                for (int j2 = 0; j2 < SrcSkuIdList.size(); j2++) {
                                    if (SrcSkuIdList.get(j2).src_sku_id.equalsIgnoreCase(jsonObject.getString("sku_id"))) {
                                        b = Integer.parseInt(SrcSkuIdList.get(j2).qty);
                                    }
                                }
                                int lack = Integer.parseInt(lackNumber) * b;
                                jsonObject.put("text2", text + "  缺" + lack);
                                jsonObject.put("lack", lack);
                                // text already holds only the leading number, whose length equals
                                // the first space index in the new text2, so this cut leaves it
                                // unchanged.
                                if (jsonObject.getString("text2").contains("缺")) {
                                    text = text.substring(0, jsonObject.getString("text2").indexOf(" "));
                                }
                                int qty = Integer.parseInt(text) - lack;
                                mLackRightNumber = String.valueOf(Integer.parseInt(text) / b);
                                jsonObject.put("seed_qty", qty);
                                jsonObject.put("picked_qty", qty);
                                jsonObject.put("seededQty", qty);
                                qtyList.add(qty);
                                // When the cell already has a text2 from an earlier record,
                                // leading numbers and lack numbers are added together. The cut
                                // positions come from this record's text2 and are applied to the
                                // cell's string, so both strings must share that layout.
                                if (listMap.containsKey("text2") && listMap.get("text2").length() > 0) {
                                    listMap.put("text2", Integer.parseInt(text) + Integer.parseInt(listMap.get("text2").substring(0, jsonObject.getString("text2").indexOf(" ")))
                                            + "  缺" + (lack + Integer.parseInt(listMap.get("text2").substring(jsonObject.getString("text2").indexOf("缺") + 1, jsonObject.getString("text2").length()))));
                                } else {
                                    listMap.put("text2", text + "  缺" + lack);
                                }
                            } else {
                                String text = jsonObject.getString("text2");
                                if (jsonObject.getString("text2").contains("缺")) {
                                    text = text.substring(0, jsonObject.getString("text2").indexOf(" "));
                                }
                                listMap.put("text2", text + "  缺" + lackNumber);
                                jsonObject.put("text2", text + "  缺" + lackNumber);
                                mLackRightNumber = jsonObject.getString("text2");
                                jsonObject.put("lack", lackNumber);
                                int lack = Integer.parseInt(lackNumber);
                                if (jsonObject.getString("text2").contains("缺")) {
                                    text = text.substring(0, jsonObject.getString("text2").indexOf(" "));
                                }
                                int qty = Integer.parseInt(text) - lack;
                                jsonObject.put("seed_qty", qty);
                                jsonObject.put("picked_qty", qty);
                                jsonObject.put("seededQty", qty);
                                qtyList.add(qty);

                            }
                        } else {
                            // In another bin, when scaling is on and this record already carries a
                            // lack, the picked and lack parts are added to the cell's, and qtyList
                            // gets picked minus lack: "6  缺1" plus "4  缺2" gives "10  缺3" and 7.
                            if (SrcKSkuListQty > 0 && jsonObject.getString("text2").contains("缺")) {
                                if (listMap.containsKey("text2") && listMap.get("text2").length() > 0) {

                                    int text = Integer.parseInt(jsonObject.getString("text2").substring(0, jsonObject.getString("text2").indexOf(" ")));
                                    int b = Integer.parseInt(jsonObject.getString("text2").substring(jsonObject.getString("text2").indexOf("缺") + 1, jsonObject
                                            .getString("text2").length()));

                                    int a = Integer.parseInt(listMap.get("text2").substring(0, jsonObject.getString("text2").indexOf(" ")));
                                    int c = Integer.parseInt((listMap.get("text2"))
                                            .substring(jsonObject.getString("text2").indexOf("缺") + 1, jsonObject.getString("text2").length()));
                                    listMap.put("text2", a + text + "  缺" + (b + c));
                                    qtyList.add((a + text) - (b + c));
                                    DebugLog.e("text2:", listMap.toString());
                                } else {
                                    listMap.put("text2", jsonObject.getString("text2"));
                                    qtyList.add(Integer.parseInt(jsonObject.getString("text2")));
                                }
                            } else if (listMap.containsKey("text2") && listMap.get("text2").length() > 0 && StringUtil.isInteger(listMap.get("text2")) && StringUtil.isInteger(jsonObject.getString("text2"))) {
                                listMap.put("text2", "" + (Integer.parseInt(jsonObject.getString("text2")) + Integer.parseInt(listMap.get("text2"))));
                                qtyList.add(Integer.parseInt(jsonObject.getString("text2")) + Integer.parseInt(listMap.get("text2")));
                            } else {
                                // Otherwise the record's text2 is copied: "N  缺M" adds N − M to
                                // qtyList, a plain integer adds itself, and 作废 adds nothing.
                                listMap.put("text2", jsonObject.getString("text2"));
                                if (jsonObject.getString("text2").contains("缺")) {
                                    int a = Integer.parseInt(jsonObject.getString("text2").substring(0, jsonObject.getString("text2").indexOf(" ")));
                                    int b = Integer.parseInt(jsonObject.getString("text2").substring(jsonObject.getString("text2").indexOf("缺") + 1, jsonObject
                                            .getString("text2").length()));
                                    qtyList.add(a - b);
                                } else if (!jsonObject.getString("text2").contains("作废"))
                                    qtyList.add(Integer.parseInt(jsonObject.getString("text2")));
                            }
                        }
                    }
                    // The target bin turns yellow in both the cell and the record, which is how
                    // calcTotalLack and updateData later find bins with a lack. Other cells take
                    // this record's colour, so here the last record wins.
                    if (jsonObject.containsKey("bgcolor")) {
                        if (jsonObject.containsKey("text") && binId.equals(jsonObject.getString("text"))) {
                            listMap.put("bgcolor", "#FFD700");
                            jsonObject.put("bgcolor", "#FFD700");
                        } else
                            listMap.put("bgcolor", jsonObject.getString("bgcolor"));
                    }
                    if (jsonObject.containsKey("color")) {
                        listMap.put("color", jsonObject.getString("color"));
                    }
                    if (jsonObject.containsKey("text2")) {
                        if (jsonObject.getString("text2").equals("作废")) {
                            isCancle = true;
                            mCancle_Bin += jsonObject.getString("text") + ",";
                        }
                    }
                }
            }
            DebugLog.e("list:", list.toString());

            // Scaling also applies to "N  缺M": "12  缺6" with 3 becomes "4  缺2". The first put is
            // overwritten by the second, and values with N below the divisor are left as they are.
            if (SrcKSkuListQty > 0) {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).containsKey("text2")
                            && list.get(i).get("text2") != null) {
                        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]+$");

                        String text2 = list.get(i).get("text2");
                        if (text2.contains("缺")) {
                            int text = Integer.parseInt(text2.substring(0, text2
                                    .indexOf(" ")));
                            if (text >= SrcKSkuListQty) {
                                HashMap<String, String> listMap1 = new HashMap<String, String>();
                                listMap1 = list.get(i);
                                listMap1.put("text2", String.valueOf(text
                                        / SrcKSkuListQty));
                                int text_1 = Integer.parseInt(text2.substring(0, text2
                                        .indexOf(" ")));
                                int text_2 = Integer.parseInt(text2.substring(text2
                                        .indexOf("缺") + 1, text2.length()));
                                listMap1.put("text2", String.valueOf(text_1 / SrcKSkuListQty) + "  缺" + String.valueOf(text_2 / SrcKSkuListQty));
                            }
                        } else if (pattern.matcher(text2).matches()) {
                            int text1 = Integer.parseInt(text2);
                            if (text1 >= SrcKSkuListQty) {
                                HashMap<String, String> listMap1 = new HashMap<String, String>();
                                listMap1 = list.get(i);
                                listMap1.put("text2", String.valueOf(text1 / SrcKSkuListQty));
                            }
                        }
                    }
                }
            }
            DebugLog.e("list2:", list.toString());
            // mAdapter is the adapter of the last page built; the ViewPager adapter is notified
            // afterwards to redraw its pages.
            mAdapter.changeListData(list);
            mMyViewPagerAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            DialogJst.showError(mBaseActivity, e, 4);
        }
    }

    private void showSetting(String bin, int number) {
        // Only number is displayed, for example 12 → 播种数:12.
        settingTxt.setText("播种数:" + number);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnIntent);
        // Request 100 comes back from the settings screen, whatever its result code.
        switch (requestCode) {
            case 100:
                // The column count may have changed, and it is needed before the cells are
                // relabelled.
                layerCount = getLayerCount();// 列数
                if (!StringUtil.isEmpty(mJson)) {
                    qtyTotal = 0;

                    // Re-parses the original menuJson, so mJSONArray is replaced with fresh
                    // records and lack marks stored in the old ones are not carried over. qtyTotal
                    // is zeroed first because loadSeedBinData only adds to it.
                    mJSONArray = JSONArray.parseArray(mJson);
                    resetSeedBin(mJSONArray);
                    loadSeedBinData(mJSONArray);
                }
                // Rebuilds the pages with the new column count and cell height over the reloaded
                // list.
                initData();// 马上初始化播种界面

                break;
            default:
                break;
        }
    }

    /**
     * Summarises the lacks before leaving: the total, the chosen bin, its entered lack and
     * mLackRightNumber. The first call labels that value (应播: and later calls (应拣:, since both
     * branches build a new window.
     */
    protected void showConfirmWindow() {
        if (mMPopWindow == null) {
            v = this.getLayoutInflater().inflate(R.layout.popu_look_sku_seed,
                    null);
            mMPopWindow = new MPopWindow(v, ErpSeedLookPickActivity.this);
            TextView tv_lack_number_total = (TextView) v.findViewById(R.id.tv_lack_number_total);
            TextView tv_lack_number = (TextView) v.findViewById(R.id.tv_lack_number);
            TextView tv_lack_bin_id = (TextView) v.findViewById(R.id.tv_lack_bin_id);
            TextView tv_lack_bin_id_right = (TextView) v.findViewById(R.id.tv_lack_bin_id_right);
            TextView tv_lack_bin_id_number = (TextView) v.findViewById(R.id.tv_lack_bin_id_number);
            TextView tv_lack_info_1 = (TextView) v.findViewById(R.id.tv_lack_info_1);
            TextView tv_lack_info_2 = (TextView) v.findViewById(R.id.tv_lack_info_2);

            tv_lack_number_total.setVisibility(View.VISIBLE);
            // mLackTotalNumber must already have been refreshed by calcTotalLack, as both callers
            // do just before.
            tv_lack_number.setText(mLackTotalNumber);
            if (!StringUtil.isEmpty(mLackBinId)) {
                tv_lack_bin_id.setText(mLackBinId + "号柜缺货:");
                tv_lack_info_1.setText("(应播:");
                tv_lack_info_2.setText(")");
            }
            if (!StringUtil.isEmpty(mLackNumber)) {
                tv_lack_bin_id_number.setText(mLackNumber);
            }
            if (!StringUtil.isEmpty(mLackRightNumber)) {
                tv_lack_bin_id_right.setText(mLackRightNumber);
            }

            v.findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // commit sets the result and finishes before the popup is dismissed.
                    commit();
                    mMPopWindow.dismiss();
                }
            });
            v.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Cancel leaves without returning quantities, using result code 130, the same
                    // code as a back press with no lack.
                    Intent intent = new Intent();
                    setResult(130, intent);
                    finish();
                    mMPopWindow.dismiss();
                }
            });
            v.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The close icon only hides the popup, so the operator stays on the grid.
                    mMPopWindow.dismiss();
                }
            });
        } else {
            v = this.getLayoutInflater().inflate(R.layout.popu_look_sku_seed,
                    null);
            mMPopWindow = new MPopWindow(v, ErpSeedLookPickActivity.this);
            TextView tv_lack_number_total = (TextView) v.findViewById(R.id.tv_lack_number_total);
            TextView tv_lack_number = (TextView) v.findViewById(R.id.tv_lack_number);
            TextView tv_lack_bin_id = (TextView) v.findViewById(R.id.tv_lack_bin_id);
            TextView tv_lack_bin_id_right = (TextView) v.findViewById(R.id.tv_lack_bin_id_right);
            TextView tv_lack_bin_id_number = (TextView) v.findViewById(R.id.tv_lack_bin_id_number);
            TextView tv_lack_info_1 = (TextView) v.findViewById(R.id.tv_lack_info_1);
            TextView tv_lack_info_2 = (TextView) v.findViewById(R.id.tv_lack_info_2);

            tv_lack_number_total.setVisibility(View.VISIBLE);
            tv_lack_number.setText(mLackTotalNumber);
            if (!StringUtil.isEmpty(mLackBinId)) {
                tv_lack_bin_id.setText(mLackBinId + "号柜缺货:");
                tv_lack_info_1.setText("(应拣:");
                tv_lack_info_2.setText(")");
            }
            if (!StringUtil.isEmpty(mLackNumber)) {
                tv_lack_bin_id_number.setText(mLackNumber);
            }
            if (!StringUtil.isEmpty(mLackRightNumber)) {
                tv_lack_bin_id_right.setText(mLackRightNumber);
            }

            v.findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    commit();
                    mMPopWindow.dismiss();
                }
            });
            v.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    setResult(130, intent);
                    finish();
                    mMPopWindow.dismiss();
                }
            });
            v.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mMPopWindow.dismiss();
                }
            });
        }
        mMPopWindow.showPop(v, Gravity.CENTER, 0, 0);
    }

    private void calcTotalLack() {
        try {
            // The sum is rebuilt from zero on every call, so repeated calls give the same total.
            int lack_number = 0;
            for (int i = 0; i < mJSONArray.size(); i++) {
                JSONObject jsonObject_i = mJSONArray.getJSONObject(i);
                // Only yellow records of bins other than mLackBinId are summed; with mLackBinId
                // still null, every yellow record counts.
                if (jsonObject_i.containsKey("bgcolor") && jsonObject_i.getString("bgcolor").equals("#FFD700") && jsonObject_i.containsKey("text") && !jsonObject_i.getString("text").equals(mLackBinId)) {
                    // text2 must have the "N  缺M" shape, for example "8  缺3" gives pick 8 and lack
                    // 3; any other shape throws and is swallowed below, leaving mLackTotalNumber
                    // unchanged.
                    int pick_qty = Integer.parseInt(jsonObject_i.getString("text2").substring(0, jsonObject_i.getString("text2").indexOf(" ")));
                    int app_qty = Integer.parseInt(jsonObject_i.getString("text2").substring(jsonObject_i.getString("text2").indexOf("缺") + 1));
                    /**累计缺货数量*/
                    lack_number += app_qty;
                    // Each yellow record is stamped with its lack and net quantities, 8 − 3 = 5,
                    // and updateData treats a record carrying lack as settled.
                    jsonObject_i.put("lack", "" + app_qty);
                    jsonObject_i.put("seed_qty", pick_qty - app_qty);
                    jsonObject_i.put("picked_qty", pick_qty - app_qty);
                }
            }
            if (!StringUtil.isEmpty(mLackNumber)) {
                int lack_number_current = Integer.parseInt(mLackNumber);
                // In the scaled branch the lacks on records are in multiplied units, so their sum
                // is divided back before adding the entered value. Example: other bins 6 with
                // SrcKSkuListQty 3 give 2, plus mLackNumber 1, for a total of 3.
                if (!is_pick_src_sku && SrcKSkuListQty > 0)  {
                    lack_number = lack_number / SrcKSkuListQty;
                }
                lack_number = lack_number + lack_number_current;
            }
            mLackTotalNumber = String.valueOf(lack_number);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void commit() {
        // qtyTotal 20 with a lack total of 5 returns 15. mLackTotalNumber must parse as an int, so
        // callers first run calcTotalLack or set it to "0".
        qtyTotal = qtyTotal - Integer.parseInt(mLackTotalNumber);

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("skuId", skuId);
        bundle.putInt("qty", qtyTotal);
        bundle.putIntegerArrayList("qtyList", qtyList);
        bundle.putInt("noSeedQty", noSeedQty);
        intent.putExtras(bundle);
        // Result code 106 carries skuId, the net qty, qtyList and the unchanged noSeedQty back to
        // the caller.
        this.setResult(106, intent);
        finish();
    }

    private boolean checkLookPage() {
        // With 3 pages and only pages 0 and 2 viewed, 2 < 3 shows the error and blocks leaving.
        // Zero pages always pass.
        if (positionList.size() < totalPage) {
            DialogJst.showError(mBaseActivity, "系统自动检测到您有未查看的播种页，请左划继续查看", 3);
            return false;
        }
        return true;
    }

    private int getDpi() {
        Display mDisplay=this.getWindowManager().getDefaultDisplay();
        DisplayMetrics dm=new DisplayMetrics();
        int realHeight = 0;
        try {
            // Display.getRealMetrics is reached by reflection and gives the full display height
            // including system bars.
            @SuppressWarnings({ "rawtypes", "unchecked" })
            Class clazz=Class.forName("android.view.Display");
            Method method=clazz.getMethod("getRealMetrics",DisplayMetrics.class);
            method.invoke(mDisplay, dm);
            realHeight = dm.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stays 0 if the reflective call fails, which makes the computed grid height negative.
        return realHeight;
    }

    private int getMixHeight() {
        // Starts from the base class default; a non-empty MixHeight setting overrides it and must
        // parse as an int.
        int mixHeight = _MixHeight;// 默认高度
        if (!StringUtil.isEmpty(mSp.getString("MixHeight"))) {// 个人设置
            mixHeight = Integer.parseInt(mSp.getString("MixHeight"));
        }
        // A stored or default value of 0 falls back to 72 dp.
        mixHeight = mixHeight == 0 ? 72 : mixHeight;
        return mixHeight;
    }

    @Override
    protected String pageName() {
        return "播种-播种柜";
    }

    /**
     * Opens the lack entry window for one bin, prefilled with the bin's picked number. Both
     * branches build a fresh window, and only the first also moves the cursor to the end.
     */
    protected void changeLackWindow( final String bin_id, final String pick_qty) {
        if (mMPopWindow_lack == null) {
            mView = this.getLayoutInflater().inflate(
                    R.layout.popu_look_sku_seed_lack, null);
            mMPopWindow_lack = new MPopWindow(mView, ErpSeedLookPickActivity.this);
            EditText lack_number = (EditText) mView
                    .findViewById(R.id.tv_lack_number);
            // Immediately replaced by the trimmed number when pick_qty is non-empty; an empty
            // pick_qty keeps the limit at 0, so every entry is rejected.
            lack_number.setText(pick_qty);
            int pick_qty_ = 0;
            if (!StringUtil.isEmpty(pick_qty)) {
                String text = pick_qty;
                // "10  缺2" is cut at the first space to 10, which becomes both the prefilled text
                // and the upper bound.
                if (text.contains("缺")) {
                    text = text.substring(0, text.indexOf(" "));
                }
                lack_number.setText(text);
                pick_qty_ = Integer.parseInt(text);
            }
            lack_number.setSelection(lack_number.getText().length());

            final int pick_qty__ = pick_qty_;
            mView.findViewById(R.id.btn_commit).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            int qty = 0;
                            if (!StringUtil.isEmpty(lack_number.getText()
                                    .toString())) {
                                qty = Integer.parseInt(lack_number.getText()
                                        .toString());
                            }
                            // Accepted values run from 1 up to the picked number; empty input and
                            // values out of range only show a toast and keep the window open.
                            if (StringUtil.isEmpty(lack_number.getText()
                                    .toString())) {
                                showToast("请输入缺货数量");
                            } else if (qty > 0 && qty <= pick_qty__) {
                                // Both fields are set before the rebuild because calcTotalLack
                                // later reads mLackNumber and mLackBinId, while loadSeedBinData
                                // receives them as arguments.
                                mLackNumber = lack_number.getText().toString();
                                mLackBinId = bin_id;
                                loadSeedBinData(mLackNumber, bin_id);// 更新数量
                                mMPopWindow_lack.dismiss();
                            } else {
                                showToast("缺货数量需小于等于应拣数量,大于0");
                            }
                        }
                    });
            mView.findViewById(R.id.btn_cancel).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mMPopWindow_lack.dismiss();
                        }
                    });
            mView.findViewById(R.id.iv_cancel).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mMPopWindow_lack.dismiss();
                        }
                    });
        } else {
            mView = this.getLayoutInflater().inflate(
                    R.layout.popu_look_sku_seed_lack, null);
            mMPopWindow_lack = new MPopWindow(mView, ErpSeedLookPickActivity.this);
            // Same validation as above; this branch does not move the cursor to the end of the
            // prefilled text.
            final EditText lack_number = (EditText) mView
                    .findViewById(R.id.tv_lack_number);

            int pick_qty_ = 0;
            if (!StringUtil.isEmpty(pick_qty)) {
                String text = pick_qty;
                if (text.contains("缺")) {
                    text = text.substring(0, text.indexOf(" "));
                }
                lack_number.setText(text);
                pick_qty_ = Integer.parseInt(text);
            }
            final int pick_qty__ = pick_qty_;
            mView.findViewById(R.id.btn_commit).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            int qty = 0;
                            if (!StringUtil.isEmpty(lack_number.getText()
                                    .toString())) {
                                qty = Integer.parseInt(lack_number.getText()
                                        .toString());
                            }
                            if (StringUtil.isEmpty(lack_number.getText()
                                    .toString())) {
                                showToast("请输入缺货数量");
                            } else if (qty > 0 && qty <= pick_qty__) {
                                mLackNumber = lack_number.getText().toString();
                                mLackBinId = bin_id;
                                loadSeedBinData(mLackNumber, bin_id);// 更新数量
                                mMPopWindow_lack.dismiss();
                            } else {
                                showToast("缺货数量需小于等于应拣数量,大于0");
                            }
                        }
                    });
            mView.findViewById(R.id.btn_cancel).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mMPopWindow_lack.dismiss();
                        }
                    });
            mView.findViewById(R.id.iv_cancel).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mMPopWindow_lack.dismiss();
                        }
                    });

        }
        mMPopWindow_lack.showPop(mView, Gravity.CENTER, 0, 0);
    }

    /**
     * Applies the bins confirmed in the return popup: their records go white with zero quantities
     * and the cells are rebuilt into list1 from every record in mJSONArray. If no yellow record is
     * left without a lack, the lack total is computed and the screen commits.
     */
    private void updateData(final JSONArray jsonArray) {

        mCancle_Bin = "";
        qtyTotal = 0;
        seedGridList = new JSONArray();
        Map<Integer, HashMap<String, String>> map = new HashMap<Integer, HashMap<String, String>>();
        ArrayList<HashMap<String, String>> list1 = new ArrayList<HashMap<String, String>>();
        JSONArray array = new JSONArray();
        // Runs once per input bin and collects mJSONArray records into array by case-insensitive
        // text. array holds the same record objects, so the summed seed_qty is written into
        // mJSONArray's records.
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject jsonObject_1 = jsonArray.getJSONObject(i);
            String bin_id = jsonObject_1.getString("text");
            for (int j2 = 0; j2 < mJSONArray.size(); j2++) {
                JSONObject jsonObject_i = mJSONArray.getJSONObject(j2);
                boolean isHave = false;
                for (int k = 0; k < array.size(); k++) {
                    JSONObject jsonObject1 = array.getJSONObject(k);
                    if (jsonObject1.containsKey("text")
                            && jsonObject_i.containsKey("text")) {
                        // 遍历中的值是否包含自身值
                        if (jsonObject1.getString("text").equalsIgnoreCase(
                                jsonObject_i.getString("text"))) {
                            isHave = true;
                            jsonObject1.put("seed_qty", String.valueOf(
                                    (StringUtil.toInt(jsonObject1.getString("seed_qty")
                                            )+StringUtil.toInt(jsonObject_i.getString("seed_qty"))
                                    )));
                        }
                    }
                }
                if (!isHave) {
                    array.add(jsonObject_i);
                }
            }


        }
        // Every record whose text matches a returned bin is whitened and zeroed, so it no longer
        // counts as green or yellow below.
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject jsonObject_1 = jsonArray.getJSONObject(i);
            String bin_id = jsonObject_1.getString("text");
            for (int j2 = 0; j2 < mJSONArray.size(); j2++) {
                JSONObject jsonObject_i = mJSONArray.getJSONObject(j2);
                if (jsonObject_i.containsKey("bgcolor")) {
                    if (jsonObject_i.containsKey("text") && bin_id.equals(jsonObject_i.getString("text"))) {
                        jsonObject_i.put("bgcolor", "#FFFFFF");// 黄色改为白色
                        jsonObject_i.put("seed_qty", 0);
                        jsonObject_i.put("picked_qty", 0);
                    }
                }
            }
        }
        // Unlike loadSeedBinData, no status or colour filter is applied here, so every record
        // builds a cell.
        int k = 0;
        for (int j2 = 0; j2 < mJSONArray.size(); j2++) {
            JSONObject jsonObject = mJSONArray.getJSONObject(j2);
            boolean isHave = false;
            HashMap<String, String> listMap = new HashMap<String, String>();

            if (map.containsKey(StringUtil.getIntValue(jsonObject, "idx", 0))) {
                isHave = true;
                listMap = map.get(StringUtil.getIntValue(jsonObject, "idx", 0));
            } else {
                isHave = false;
                listMap = new HashMap<String, String>();
                map.put(StringUtil.getIntValue(jsonObject, "idx", 0), listMap);
                list1.add(listMap);
                k = 0;
            }
            if (jsonObject.containsKey("text")) {
                listMap.put("text", jsonObject.getString("text"));
            }
            if (jsonObject.containsKey("text2")) {
                if (jsonObject.getString("text2").equals("作废")) {

                    k++;
                    isCancle = true;
                    mCancle_Bin += jsonObject.getString("text") + ",";
                    listMap.put("cancel_qty", String.valueOf(k));
                }
            }
            if (jsonObject.containsKey("text2")) {
                if (!isHave) {
                    if (listMap.containsKey("text2") && listMap.get("text2").length() > 0) {
                        if (!StringUtil.isInteger((listMap.get("text2")))||!StringUtil.isInteger(jsonObject.getString("text2")))
                            listMap.put("text2", jsonObject.getString("text2"));
                        else {
                            if (jsonObject.getString("text2") != null && StringUtil.isInteger(jsonObject.getString("text2")) && listMap.get("text2") != null && StringUtil.isInteger(listMap.get("text2"))) {
                                listMap.put("text2", "" + (Integer.parseInt(jsonObject.getString("text2")) + Integer.parseInt(listMap.get("text2"))));
                            } else if (jsonObject.getString("text2") != null && StringUtil.isInteger(jsonObject.getString("text2")) && listMap.get("text2") != null && listMap.get("text2").equalsIgnoreCase("作废")) {
                                listMap.put("text2", jsonObject.getString("text2"));
                            } else if (jsonObject.getString("text2") != null && listMap.get("text2") == null) {
                                listMap.put("text2", jsonObject.getString("text2"));
                            }
                        }
                    } else {
                        listMap.put("text2", jsonObject.getString("text2"));
                    }
                } else {
                    if (jsonObject.getString("text2") != null && StringUtil.isInteger(jsonObject.getString("text2")) && listMap.get("text2") != null && StringUtil.isInteger(listMap.get("text2"))) {
                        listMap.put("text2", "" + (Integer.parseInt(jsonObject.getString("text2")) + Integer.parseInt(listMap.get("text2"))));
                    } else if (jsonObject.getString("text2") != null && StringUtil.isInteger(jsonObject.getString("text2")) && listMap.get("text2") != null && listMap.get("text2").equalsIgnoreCase("作废")) {
                        listMap.put("text2", jsonObject.getString("text2"));
                    } else if (jsonObject.getString("text2") != null && listMap.get("text2") == null) {
                        listMap.put("text2", jsonObject.getString("text2"));
                    }
                }
            }

            if (jsonObject.containsKey("bgcolor")) {
                if (!isHave || jsonObject.getString("bgcolor").equals("#99FF99"))
                    listMap.put("bgcolor", jsonObject.getString("bgcolor"));
            }
            if (jsonObject.containsKey("color")) {
                listMap.put("color", jsonObject.getString("color"));
            }
            if (jsonObject.containsKey("is_limit_producedbatch")) {
                listMap.put("is_limit_producedbatch", jsonObject.getString("is_limit_producedbatch"));
            }
            // A non-green record zeroes its cell's text2 and seed_qty, and later green records of
            // the same cell add onto that zero: green 3, other, green 4 leaves 4.
            if (jsonObject.containsKey("bgcolor") && jsonObject.getString("bgcolor").equals("#99FF99")) {
                listMap.put("seed_qty", jsonObject.getString("text2"));
                // toInt is used here instead of parseInt, so a green text2 in the "N 缺M" shape
                // does not throw at this point.
                qtyTotal += StringUtil.toInt(jsonObject.getString("text2"));
            } else {
                listMap.put("seed_qty", "0");
                listMap.put("text2", "0");
            }
        }
        DebugLog.e("list pickNew:", list1.toString());

        // 同品拣货,规格显示, 仍然应该显示实际拣货商城数量
        if (SrcKSkuListQty > 0) {
            // qtyTotal is divided into display units here, before the per-cell scaling.
            qtyTotal /= SrcKSkuListQty;
            for (int i = 0; i < list1.size(); i++) {

                if (list1.get(i).containsKey("text2")
                        && list1.get(i).get("text2") != null) {
                    Pattern pattern = Pattern.compile("^[-\\+]?[\\d]+$");
                    if (pattern.matcher(
                            list1.get(i).get("text2"))
                            .matches()) {
                        int text2 = Integer
                                .parseInt(list1
                                        .get(i)
                                        .get("text2"));
                        if (text2 >= SrcKSkuListQty) {
                            HashMap<String, String> listMap1 = new HashMap<String, String>();
                            listMap1 = list1.get(i);
                            listMap1.put("text2",
                                    String.valueOf(text2
                                            / SrcKSkuListQty));
                        }
                    }
                }
            }
        }

        // 显示设置
        showSetting(bin, (SrcKSkuListQty > 0 ? qtyTotal / SrcKSkuListQty
                : qtyTotal));
        // A local flag, separate from the isFinished field: it stays true unless some yellow
        // record still lacks a lack key, and it is also true when no yellow record exists at all.
        boolean isFinished = true;
        for (int j2 = 0; j2 < mJSONArray.size(); j2++) {
            JSONObject jsonObject_i = mJSONArray.getJSONObject(j2);
            if (jsonObject_i.containsKey("bgcolor")
                    && jsonObject_i.getString("bgcolor").equals("#FFD700")) {
                if (!jsonObject_i.containsKey("lack")) {
                    isFinished = false;
                }
            }
        }
        if (isFinished) {
            // calcTotalLack refreshes mLackTotalNumber first, because commit parses it.
            calcTotalLack();
            commit();
        }
        // Runs even after commit has called finish above. The cells go to mAdapter through list1,
        // while the field list is not reassigned.
        mAdapter.changeListData(list1);
    }
}
