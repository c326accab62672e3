/*
 * Shows the seeding grid for one picked SKU, lets the user record shortages per bin, and commits
 * the pick. initComponse reads the launch extras and folds the menuJson rows into list, one map
 * per idx. initData then splits list into ViewPager pages of GridViews that all share it. A cell
 * tap opens the shortage popup, which rewrites mJSONArray rows and rebuilds list. Back sums
 * shortages in calcTotalLack and calls commit, which posts PickSeedCheckToNext or returns result
 * 700; a reply listing bins to put back goes through updateData, which may commit again.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.viewpager.widget.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.pick.adapter.ErpLookSkuSeedNewAdapter;
import com.tortarel.JustErp.app.wms.erp.pick.ui.activity.ErpLookPickSeededSettingActivity;
import com.tortarel.JustErp.app.wms.adapter.LackAdapter;
import com.tortarel.JustErp.app.wms.adapter.MyViewPagerAdapter;
import com.tortarel.JustErp.app.wms.model.SrcSkuIdListModel;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.erp.SeedWaveModel;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.AutofitTextView;
import com.tortarel.JustErp.lib.style.view.MPopWindow;
import com.tortarel.JustErp.lib.style.view.MyGridView;
import com.tortarel.JustErp.lib.utils.DisplayUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class ErpLookSkuSeededNewActivity extends ErpBaseActivity {

    /**
     * Static, so shared by every instance. waveObject is only read in this class, so a caller sets
     * it; pickObject is replaced from the pickObject extra when that extra is non-empty.
     */
    public static JSONObject waveObject;
    public static JSONObject pickObject;
    /**
     * Wave id from the waveId extra; sent with each commit and handed back by backToPick.
     */
    private String _WaveId = "";
    /**
     * Comma-joined text of the rows whose text2 is "作废", with a trailing comma; each list rebuild
     * restarts it from empty.
     */
    private String mCancle_Bin = "";
    private TextView settingBtn;
    private EditText inputEdit;
    private EditText searchEdit;
    private RelativeLayout settingLayout;
    private TextView settingTxt;
    private TextView titleTxt;
    private GridView seedGrid;
    private ErpLookSkuSeedNewAdapter mAdapter;
    private LackAdapter mLackAdapter;
    private String mWaveObject = "";
    private String mJson = "";
    private String mPickObject = "";
    private ImageView mBack;
    private String mPackId = "";
    /**
     * Total shortage as a decimal string, written only by calcTotalLack; commit parses it and
     * subtracts it from the quantity it sends.
     */
    private String mLackTotalNumber = "";
    /**
     * Bin text, entered count and expected-pick text of the latest shortage confirmed in the
     * popup; calcTotalLack skips this bin when summing marked rows and adds mLackNumber instead.
     */
    private String mLackBinId;
    private String mLackNumber;
    private String mLackRightNumber;
    private String skuId = "";
    private String bin = "";

    private String combine_sku_id = "";
    /**
     * Divisor for source-SKU quantities: when above zero, whole quantities at or above it are
     * shown divided by it, and commit may divide its quantity too.
     */
    private int SrcKSkuListQty = 0;
    private List<String> seedList;
    private List<Integer> idxList;
    /**
     * Sum of the quantities in rows whose bgcolor is "#99FF99". The JSON-array load adds to it
     * without resetting, so its callers zero it first; updateData zeroes it itself.
     */
    private int qtyTotal = 0;
    /**
     * Value sent back as isCalcNext when commit finds no Inouts to post.
     */
    private boolean tempIsCalcNext = false;
    protected MPopWindow mMPopWindow;
    protected MPopWindow mMPopWindow_lack;
    protected MPopWindow mMPopWindowBack;
    protected MPopWindow mMPopWindowFinish;
    protected View v;
    protected View mView;
    protected View mViewBack;
    protected View mViewFinish;
    private RelativeLayout pageLayout;
    private LayoutInflater inflater;
    private MyViewPagerAdapter mMyViewPagerAdapter;
    private List<View> viewPagerList;// 是view 类型的.
    private ViewPager viewPager;
    private LinearLayout group;// 圆点
    /**
     * True in the finished view chosen by the title extra; there only "#FFD700" cells open the
     * shortage popup and other taps are ignored without an error.
     */
    private boolean isFinished = false;
    private boolean isHaveChecked = false;
    private boolean isByEach = false;// 逐件拣货
    private boolean isSkuSn = false;// 扫商品码
    /**
     * Set true once the server returns bins to put back; from then on commit skips its own
     * division by SrcKSkuListQty, because updateData has already divided qtyTotal.
     */
    private boolean isLoadInout = false;
    private boolean isSearched = false;
    private JSONObject tempPickObject;
    private boolean isBinLack = false;
    private boolean is_combine_sku = false;
    private boolean is_pick_src_sku = false;
    private int totalPage;// 总共有几页
    /**
     * Cells per page, recomputed by initData as layerCount columns times the rows that fit the
     * screen.
     */
    private int mPageSize = 30;// 每页多少个item
    private int layerCount = 1;// 自定义层数
    private int mixHeight = 72;// 自定义每层格子的最小高度
    /**
     * Indices, as strings, of the pages already shown; checkLookPage needs one entry per page
     * before the back key may commit.
     */
    private List<String> positionList = new ArrayList<>();// 已浏览页面的下标
    private boolean isLookAllPage = false;
    private AutofitTextView mTextView_black;
    private TextView mTextView_red_2;
    private TextView mTvSearch;
    private LinearLayout mLayout_1;
    private LinearLayout mLayout_2;
    private RelativeLayout mLayoutBottom;
    private ImageView[] ivPoints;
    /**
     * Cells shown by the grid, one map per distinct idx, with keys such as text, text2, bgcolor,
     * color and seed_qty. Every page adapter holds this same list object.
     */
    private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
    private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
    /**
     * Working rows parsed from menuJson. Shortage and put-back edits are written into these rows,
     * and the reparse of mJson in onActivityResult discards them.
     */
    private JSONArray mJSONArray;
    private String skuSn = "";
    /**
     * Source SKU ids with their per-unit qty; used to scale a shortage for a source SKU and to
     * find items to restore.
     */
    private List<SrcSkuIdListModel> SrcSkuIdList = new ArrayList<>();
    private Button mBtnSearch;
    private ImageView mIvShowSearch;
    private TextView mTvShowSearch;
    private TextView mTvShowBinId;
    private JSONArray seedGridList;

    private boolean isMustPickSeed;//必拣校验播种

    private SeedWaveModel seedWaveModel;
    private TextView mTvPageCurrent;
    private TextView mTvPageTotal;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_look_sku_seeded_new_layout);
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
        mTvPageCurrent = (TextView) findViewById(R.id.tv_page_current);
        mTvPageTotal = (TextView) findViewById(R.id.tv_page_total);;

        pageLayout = (RelativeLayout) findViewById(R.id.layout_page);
        group = (LinearLayout) findViewById(R.id.points);

        mTextView_red_2.setSelected(true);

        seedWaveModel = new SeedWaveModel();
//添加返回键
        mBack = (ImageView) findViewById(R.id.top_back_btn_look);
        // initComponse must run first: it fills list from the extras, and initData sizes the pages
        // from list.size().
        initComponse();
        initData();

    }


    /**
     * Wires the click listener, then reads the launch extras. getExtras must return a bundle,
     * since every key is read from it directly; absent keys leave their fields at their defaults.
     */
    private void initComponse() {
        titleTxt = (TextView) findViewById(R.id.top_title);
        titleTxt.setSelected(true);

        seedGrid = (GridView) findViewById(R.id.seedGridView);
        settingLayout.setOnClickListener(btnClick);
        mBack.setOnClickListener(btnClick);
        mBtnSearch.setOnClickListener(btnClick);

        Bundle bundle = this.getIntent().getExtras();

        if (bundle.containsKey("byEach")) {
            isByEach = bundle.getBoolean("byEach");
        }
        if (bundle.containsKey("isSkuSn")) {
            isSkuSn = bundle.getBoolean("isSkuSn");
        }
        if (bundle.containsKey("isHaveChecked")) {
            isHaveChecked = bundle.getBoolean("isHaveChecked");
        }
        if (bundle.containsKey("isMustPickSeed")) {
            isMustPickSeed = bundle.getBoolean("isMustPickSeed");
        }
        if (bundle.containsKey("skuSn")) {
            skuSn = bundle.getString("skuSn");
        }
        if (bundle.containsKey("SrcKSkuListQty")) {
            SrcKSkuListQty = bundle.getInt("SrcKSkuListQty");
        }


        if (bundle.containsKey("is_pick_src_sku")) {
            is_pick_src_sku = bundle.getBoolean("is_pick_src_sku");
        }
        // A non-empty combine_sku_id makes calcPickSeedSkuLocal look items up by each source SKU
        // id instead of by the pick's sku_id.
        if (bundle.containsKey("combine_sku_id")) {
            combine_sku_id = bundle.getString("combine_sku_id");
            if (!StringUtil.isEmpty(combine_sku_id)) {
                is_combine_sku = true;
            }
        }

        // SrcSkuIdList arrives as a JSON array string and is turned into models one element at a
        // time.
        if (bundle.containsKey("SrcSkuIdList")) {
            JSONArray characters = JSONArray.parseArray(bundle.getString("SrcSkuIdList"));
            for (int i = 0; i < characters.size(); i++) {
                SrcSkuIdListModel model = JSONObject.toJavaObject(characters.getJSONObject(i), SrcSkuIdListModel.class);

                SrcSkuIdList.add(model);
            }
        }

        if (bundle.containsKey("pickObject")) {
            mPickObject = bundle.getString("pickObject");
            if (!StringUtil.isEmpty(mPickObject)) {
                pickObject = JSONObject.parseObject(mPickObject);
            }
        }
        if (bundle.containsKey("waveId")) {
            _WaveId = bundle.getString("waveId");
        }
        if (bundle.containsKey("bin")) {
            bin = bundle.getString("bin");
        }

        if (bundle.containsKey("isBinLack")) {
            isBinLack = bundle.getBoolean("isBinLack");
        }

        if (bundle.containsKey("packId")) {
            mPackId = bundle.getString("packId");
        }
        // The title extra picks between two views. The finished view shows the second tip layout
        // and sets isFinished. The working view shows the first tip and may put the SKU id in the
        // title. Both give the bottom bar 21 dp, which initData subtracts from the grid height.
        if (bundle.containsKey("title")) {
            String service = bundle.getString("title");
            setTitle(service);

            if (service.equals("边拣边播完成")) {
                mLayout_1.setVisibility(View.GONE);
                mLayout_2.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLayoutBottom.getLayoutParams();
                // 21 dp converted to pixels with the screen density, e.g. 63 px at density 3.
                params.height = (int) (21 * getResources().getDisplayMetrics().density);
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
                params.height = (int) (21 * getResources().getDisplayMetrics().density);
                mLayoutBottom.setLayoutParams(params);
                mLayoutBottom.setVisibility(View.VISIBLE);
                isFinished = false;
            }

        } else {
            // Without a title extra the tip layouts and the bottom bar keep the visibility set in
            // the layout.
            if (bundle.containsKey("skuId")) {
                skuId = bundle.getString("skuId");
                setTitle("边拣边播(" + skuId + ")");
            } else {
                setTitle("边拣边播");
            }
        }

        // mJson keeps the raw text so onActivityResult can parse a fresh copy, while mJSONArray is
        // the working copy that shortage edits change. Labels are rewritten before the rows are
        // folded into list, because list copies each row's text.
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
     * Splits list into pages sized to the screen and rebuilds the ViewPager and its dots. Calling
     * it again, as onActivityResult does, also clears the record of viewed pages, so every page
     * must be shown again before back can commit.
     */
    private void initData() {
        layerCount = getLayerCount();
        mixHeight = getMixHeight();

        int resourceId = 0;
        int statusBarHeightFromRes = 0;
        // Status bar height from the platform dimen resource; it stays 0 when the resource is not
        // found.
        resourceId = mBaseContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeightFromRes = mBaseContext.getResources().getDimensionPixelSize(resourceId);
        }


        WindowManager manager = getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);

        // getDpi gives the full display height in pixels, from which the fixed rows named below
        // and the status bar are removed. For example, a 2400 px display, 501 px for the 167 dp
        // and a 72 px status bar leave 1827 px.
        int mScreenHeight = getDpi();
        //播种、放回、标题、数量、底部
        mScreenHeight = mScreenHeight - DisplayUtil.dip2px(mBaseContext, (20 + 50 + 40 + 40 + 17)) - statusBarHeightFromRes;

        // The bottom bar, when it is not GONE, takes another 21 dp.
        if (mLayoutBottom.getVisibility() != View.GONE) {//边拣边播
            mScreenHeight = mScreenHeight - DisplayUtil.dip2px(mBaseContext, 21);
        }

        // Cell height is mixHeight dp converted to pixels, capped at 400 px.
        int itemHeight = DisplayUtil.dip2px(mBaseContext, mixHeight);
        itemHeight = itemHeight > 400 ? 400 : itemHeight;

        // 每页行数
        int rowCount;
        // As many whole rows as fit, at least one; each row is then stretched to share the height.
        // For example, 1827 px with 216 px cells gives 8 rows of 228 px.
        if (mScreenHeight > itemHeight) {
            rowCount = mScreenHeight / itemHeight;
        } else {
            rowCount = 1;
        }
        itemHeight = mScreenHeight / rowCount;

        // With 3 columns and 8 rows, a page holds 24 cells, so 50 cells need ceil(50 / 24) = 3
        // pages. An empty list gives 0 pages and takes the multi-page branch, which then adds no
        // pages.
        mPageSize = layerCount * rowCount;
        totalPage = (int) Math.ceil((list.size() * 1.0) / mPageSize);// 向上取整

        viewPagerList = new ArrayList<View>();// 将要分页显示的View装入数组中


        // A single page hides the page indicator; its adapter gets page index 0 and mPageSize
        // along with list.
        if (totalPage == 1) {
            pageLayout.setVisibility(View.GONE);
            seedGrid = (MyGridView) View.inflate(this, R.layout.item_gridview_look_sku_seed, null);
            seedGrid.setNumColumns(layerCount);
            mAdapter = new ErpLookSkuSeedNewAdapter(mBaseContext, list, 0, mPageSize, itemHeight);

            // A tapped cell reports its text, text2 and bgcolor. "#FFD700" cells can always be
            // edited, and "#99FF99" cells only outside the finished view. Any other colour shows
            // an error, but only outside the finished view.
            mAdapter.setOnBtnLack(new ErpLookSkuSeedNewAdapter.onBtnLack() {
                @Override
                public void lack(final String text1, String text2, String COLOR) {
                    if (COLOR.equals("#FFD700") || (COLOR.equals("#99FF99") && !isFinished)) {
                        changeLackWindow(text1, text2);
                    } else {
                        if (!isFinished) {
                            setErrorInfo("该柜号不能修改！");
                        }
                    }
                }
            });
            seedGrid.setAdapter(mAdapter);

            viewPagerList.add(seedGrid);

            // Removes itself on the first layout pass, so it runs once per page.
            seedGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    seedGrid.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    int h = seedGrid.getHeight();// 获取高度
                    int w = seedGrid.getWidth();// 获取宽度
                }
            });
        } else {
            // Each page gets its own GridView and adapter, given the shared list, its page index i
            // and mPageSize.
            pageLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < totalPage; i++) {
                seedGrid = (MyGridView) View.inflate(this, R.layout.item_gridview_look_sku_seed, null);
                seedGrid.setNumColumns(layerCount);
                // Every page's adapter shares the same list object. After the loop, mAdapter and
                // seedGrid refer to the last page only, so refreshes go through every page's
                // adapter.
                mAdapter = new ErpLookSkuSeedNewAdapter(mBaseContext, list, i, mPageSize, itemHeight);
                mAdapter.setOnBtnLack(new ErpLookSkuSeedNewAdapter.onBtnLack() {
                    @Override
                    public void lack(final String text1, String text2, String COLOR) {
                        if (COLOR.equals("#FFD700") || (COLOR.equals("#99FF99") && !isFinished)) {
                            changeLackWindow(text1, text2);
                        } else {
                            if (!isFinished) {
                                setErrorInfo("该柜号不能修改！");
                            }
                        }
                    }
                });
                seedGrid.setAdapter(mAdapter);

                viewPagerList.add(seedGrid);

                seedGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        seedGrid.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        int h = seedGrid.getHeight();// 获取高度
                        int w = seedGrid.getWidth();// 获取宽度
                    }
                });

            }
        }

        //总页数在前面变色
        SpannableString ss = new SpannableString("共" + totalPage + "页");
        ss.setSpan(new ForegroundColorSpan(0xffff0000), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvPageTotal.setText(ss);

        SpannableString ssCurrent = new SpannableString("第" + 1 + "页");
        ssCurrent.setSpan(new ForegroundColorSpan(0xffff0000), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvPageCurrent.setText(ssCurrent);
// 创建MyPagerAdapter对象
        mMyViewPagerAdapter = new MyViewPagerAdapter(viewPagerList);
// 设置ViewPager的适配器
        viewPager.setAdapter(mMyViewPagerAdapter);

        // One dot per page; page 0 starts focused and is already recorded as viewed.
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

        // 注册ViewPager的页面更改监听器
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
// 设置小点的图片
                for (int i = 0; i < totalPage; i++) {
                    if (i == position) {
                        SpannableString ss = new SpannableString("第" + (i + 1) + "页");
                        ss.setSpan(new ForegroundColorSpan(0xffff0000), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        mTvPageCurrent.setText(ss);
                        ivPoints[i].setImageResource(R.drawable.point_focused);
                        //这里判断当前页面
                        if (positionList.size() == 1) {
                            positionList.add(String.valueOf(i));
                        } else {
                            boolean positionListFlag = false;
                            for (int j = 0; j < positionList.size(); j++) {
                                if (positionList.get(j).equals(String.valueOf(i))) {
                                    positionListFlag = true;
                                }
                            }
                            if (positionListFlag == false) {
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

    /**
     * Handles the back key without calling the base class, so the default back handling is not
     * started. Back acts only after every page was shown: an empty or zero shortage total commits
     * at once, and any other total opens the shortage confirmation.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
//没翻完不能关闭
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (checkLookPage()) {
                calcTotalLack();
                if (StringUtil.isEmpty(mLackTotalNumber) || mLackTotalNumber.equals("0")) {
                    commit();
                } else {
                    showConfirmWindow();
                }

            }
            return false;
        } else
            return super.onKeyDown(keyCode, msg);
    }

    /*重新为bin赋名字*/
    private void resetSeedBin(JSONArray json) {
        // Runs only when the ShowCellLayer setting is "true", in any case. Each row's text then
        // becomes the row-column label of its idx; that text is what shortage and put-back
        // matching compare.
        if (mSp.getJustSetting("ShowCellLayer").equalsIgnoreCase("true")) {
            for (int i = 0; i < json.size(); i++) {
                JSONObject row = json.getJSONObject(i);
                int idx = row.getIntValue("idx");
                String text = calcSeedBin(idx);
                row.put("text", text);
            }
        }
    }

    /**
     * Turns a zero-based idx into a label: idx + 1 with one layer, otherwise row and column from
     * division and remainder by layerCount. With 3 layers, idx 7 gives row 7 / 3 + 1 = 3 and
     * column 7 % 3 + 1 = 2, so "3-2".
     */
    public String calcSeedBin(int idx) {
        int layerCount = getLayerCount();

        if (layerCount == 1) {
            return String.valueOf(idx + 1);
        } else {

            int col, row;

            row = (idx / layerCount) + 1;
            col = (idx % layerCount) + 1;

            return String.valueOf(row) + "-" + String.valueOf(col);

        }
    }


    /**
     * Folds rows that share an idx into one cell map in list, adds the green quantities to
     * qtyTotal and shows the expected count. Cells keep the order in which each idx first appears,
     * and a row with no idx counts as idx 0.
     */
    private void loadSeedBinData(JSONArray json) {

        Map<Integer, HashMap<String, String>> map = new HashMap<Integer, HashMap<String, String>>();
        mCancle_Bin = "";
        list.clear();
        Log.e("new:", json.toJSONString());
        int cancel_qty = 0;
        for (int i = 0; i < json.size(); i++) {
            JSONObject row = json.getJSONObject(i);
            HashMap<String, String> r = new HashMap<String, String>();

            boolean isContain = false;
            if (map.containsKey(StringUtil.getIntValue(row, "idx", 0))) {
                isContain = true;
                r = map.get(StringUtil.getIntValue(row, "idx", 0));
            } else {
                // cancel_qty restarts at each new idx, so it counts the "作废" rows seen since the
                // last new idx appeared.
                cancel_qty = 0;
                r = new HashMap<String, String>();
                map.put(StringUtil.getIntValue(row, "idx", 0), r);
                list.add(r);
            }

            if (row.containsKey("text"))
                r.put("text", row.getString("text"));
            if (row.containsKey("text2") && row.getString("text2").equals("作废")) {
                cancel_qty += 1;

                mCancle_Bin += row.getString("text") + ",";
                r.put("cancel_qty", String.valueOf(cancel_qty));

            }
            // The first row of a cell, or any row where either text2 is not an integer, replaces
            // the cell's text2. When both are integers they are added, so rows "2" and "5" on one
            // idx show "7".
            if (row.containsKey("text2")) {
                if (!isContain || !(r.containsKey("text2")) || r.get("text2").length() <= 0 || !StringUtil.isInteger(r.get("text2")) || !StringUtil.isInteger(row.getString("text2"))) {

                    r.put("text2", row.getString("text2"));

                } else if (row.getString("text2") != null && StringUtil.isInteger(row.getString("text2")) && r.get("text2") != null && StringUtil.isInteger(r.get("text2"))) {
                    r.put("text2", Integer.parseInt(row.getString("text2")) + Integer.parseInt(r.get("text2")) + "");
                } else if (row.getString("text2") != null && StringUtil.isInteger(row.getString("text2")) && r.get("text2") != null && r.get("text2").equalsIgnoreCase("作废")) {
                    r.put("text2", row.getString("text2"));
                } else if (row.getString("text2") != null && r.get("text2") == null) {

                    r.put("text2", row.getString("text2"));
                }
            }
            // The first row sets the cell colour, and later rows may change it only to "#99FF99",
            // so one green row makes the cell green.
            if (row.containsKey("bgcolor") && (!isContain || row.getString("bgcolor").equals("#99FF99"))) {
                r.put("bgcolor", row.getString("bgcolor"));

            }
            if (row.containsKey("color")) {
                r.put("color", row.getString("color"));
            }
            if (row.containsKey("is_limit_producedbatch")) {
                r.put("is_limit_producedbatch", row.getString("is_limit_producedbatch"));
            }
//变绿数量
            if (row.containsKey("bgcolor") && row.getString("bgcolor").equals("#99FF99")) {
                r.put("seed_qty", row.getString("text2"));
                String pick_numberGreen = row.getString("text2");
                if (row.getString("text2").contains("缺")) {
                    pick_numberGreen = pick_numberGreen.substring(0, (row.getString("text2").indexOf(" ")));
                }
                int sum = Integer.parseInt(pick_numberGreen);

                qtyTotal += sum;
            }

        }

        Log.e("list pickNew:", list.toString());


        // Whole-number text2 values at or above SrcKSkuListQty are shown divided by it with
        // integer division. For example, 12 with a divisor of 4 shows 3, 3 stays 3, and text such
        // as "作废" is left as it is.
        if (SrcKSkuListQty > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).containsKey("text2")) {
                    if (list.get(i).get("text2") != null) {
                        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]+$");
                        if (pattern.matcher(list.get(i).get("text2")).matches()) {
                            int text = Integer.parseInt(list.get(i).get("text2"));
                            if (text >= SrcKSkuListQty) {
                                HashMap<String, String> r = list.get(i);
                                r.put("text2", text / SrcKSkuListQty + "");
                            }
                        }
                    }

                }

            }
        }
        // The expected count is qtyTotal divided the same way when a divisor is set, e.g. 12 / 4 =
        // 3.
        showSetting(this.bin, (SrcKSkuListQty > 0 ? qtyTotal / SrcKSkuListQty : qtyTotal));

    }

    /**
     * Rebuilds list after the popup records a shortage of text_number at the bin whose text is
     * text_bin. The changes are also written into the mJSONArray rows, so bins marked earlier keep
     * their "缺" text and "#FFD700" colour on later calls and in calcTotalLack.
     */
    private void loadSeedBinData(String text_number, String text_bin) {

        Map<Integer, HashMap<String, String>> map = new HashMap<Integer, HashMap<String, String>>();
        mCancle_Bin = "";
        seedGridList = new JSONArray();
        list.clear();
        for (int i = 0; i < mJSONArray.size(); i++) {
            JSONObject row = mJSONArray.getJSONObject(i);
            HashMap<String, String> r = new HashMap<String, String>();

            boolean isContain = false;
            if (map.containsKey(StringUtil.getIntValue(row, "idx", 0))) {
                isContain = true;
                r = map.get(StringUtil.getIntValue(row, "idx", 0));
            } else {
                r = new HashMap<String, String>();
                map.put(StringUtil.getIntValue(row, "idx", 0), r);
                list.add(r);
            }

            if (row.containsKey("text"))
                r.put("text", row.getString("text"));
            if (row.containsKey("text2")) {
                // Rows of the chosen bin get text2 rewritten as the picked count, two spaces, "缺"
                // and the shortage. They also get lack, and the seed_qty, picked_qty and seededQty
                // that remain after the shortage.
                if (row.containsKey("text") && text_bin.equals(row.getString("text"))) {

                    //多个散件,分开显示，分开变红
                    if (!is_pick_src_sku && SrcKSkuListQty > 0) {
                        String text2Green = row.getString("text2");
                        if (row.getString("text2").contains("缺")) {
                            text2Green = text2Green.substring(0, (row.getString("text2").indexOf(" ")));
                        }
                        //找到需要的尺码对应的应拣数量
                        int x = 0;
                        // The last SrcSkuIdList entry whose src_sku_id matches the row's sku_id,
                        // ignoring case, supplies the multiplier.
                        for (int j = 0; j < SrcSkuIdList.size(); j++) {
                            if (SrcSkuIdList.get(j).src_sku_id.equalsIgnoreCase(row.getString("sku_id"))) {
                                x = Integer.parseInt(SrcSkuIdList.get(j).qty);
                            }
                        }
                        //计算真正丢失数量

                        int sum = Integer.parseInt(text_number) * x;


                        row.put("text2", text2Green + "  缺" + sum);
                        row.put("lack", sum);
                        if (row.getString("text2").contains("缺")) {
                            text2Green = text2Green.substring(0, (row.getString("text2").indexOf(" ")));
                        }
                        int su = Integer.parseInt(text2Green);
                        mLackRightNumber = su / x + "";
                        row.put("seed_qty", su - sum);
                        row.put("picked_qty", su - sum);
                        row.put("seededQty", su - sum);
                        // A second row with the same idx adds both parts, so "4  缺2" plus "6  缺2"
                        // gives "10  缺4". The parts of r's text2 are sliced at its own
                        // positions.
                        if (r.containsKey("text2") && r.get("text2").length() > 0) {
                            String rText2 = r.get("text2");
                            r.put("text2", (su + Integer.parseInt(rText2.substring(0, (rText2.indexOf(" "))))) + "  缺" + (sum + Integer.parseInt(rText2.substring(rText2.indexOf("缺") + 1, rText2.length()))));

                        } else {
                            r.put("text2", text2Green + "  缺" + sum);

                        }
                    } else {

                        // Otherwise the shortage is used as entered. For example, "6" with a
                        // shortage of 2 becomes "6  缺2" with seed_qty 4, and mLackRightNumber
                        // holds the whole "6  缺2" text.
                        String text2Green = row.getString("text2");
                        if (row.getString("text2").contains("缺")) {
                            text2Green = text2Green.substring(0, (row.getString("text2").indexOf(" ")));
                        }
                        r.put("text2", text2Green + "  缺" + text_number);
                        row.put("text2", text2Green + "  缺" + text_number);
                        mLackRightNumber = row.getString("text2");
                        row.put("lack", text_number);
                        int sumLack = Integer.parseInt(text_number);
                        int sumRed = 0;
                        if (row.getString("text2").contains("缺")) {
                            text2Green = text2Green.substring(0, (row.getString("text2").indexOf(" ")));

                        }
                        sumRed = Integer.parseInt(text2Green);
                        row.put("seed_qty", sumRed - sumLack);
                        row.put("picked_qty", sumRed - sumLack);
                        row.put("seededQty", sumRed - sumLack);
                    }

                } else {
                    // For other rows, when a divisor is set, a row already marked with "缺" is
                    // added to the cell part by part, as for the chosen bin. Otherwise two plain
                    // integers are summed, and anything else replaces the cell's text2.
                    if (SrcKSkuListQty > 0 && row.getString("text2").contains("缺")) {
                        if (r.containsKey("text2") && r.get("text2").length() > 0) {

                            int number1 = Integer.parseInt(row.getString("text2").substring(0, (row.getString("text2").indexOf(" "))));
                            int number2 = Integer.parseInt(row.getString("text2").substring(row.getString("text2").indexOf("缺") + 1, row.getString("text2").length()));
                            String rText2 = r.get("text2");
                            r.put("text2", (number1 + Integer.parseInt(rText2.substring(0, (rText2.indexOf(" "))))) + "  缺" + (number2 + Integer.parseInt(rText2.substring(rText2.indexOf("缺") + 1, rText2.length()))));
                            Log.e("text2:", r.toString());

                        } else {
                            r.put("text2", row.getString("text2"));

                        }
                    } else if (r.containsKey("text2") && r.get("text2").length() > 0 && StringUtil.isInteger(r.get("text2")) && StringUtil.isInteger(row.getString("text2"))) {
                        r.put("text2", Integer.parseInt(row.getString("text2")) + Integer.parseInt(r.get("text2")) + "");
                    } else {
                        r.put("text2", row.getString("text2"));
                    }


                }

            }
            // The chosen bin turns "#FFD700" in both the cell and the row. Other cells copy their
            // row's colour, so the last row of an idx decides it.
            if (row.containsKey("bgcolor")) {
                if (row.containsKey("text") && text_bin.equals(row.getString("text"))) {
                    r.put("bgcolor", "#FFD700");
                    row.put("bgcolor", "#FFD700");

                } else {

                    r.put("bgcolor", row.getString("bgcolor"));
                }

            }
            if (row.containsKey("color")) {
                r.put("color", row.getString("color"));
            }
            if (row.containsKey("text2") && row.getString("text2").equals("作废")) {
                mCancle_Bin += row.getString("text") + ",";
            }

        }
        Log.e("list:", list.toString());
        //散件 要除以相应数值

        if (SrcKSkuListQty > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).containsKey("text2")) {
                    if (list.get(i).get("text2") != null) {
                        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]+$");
                        String text2 = list.get(i).get("text2");
                        if (text2.contains("缺")) {
                            int text = Integer.parseInt(text2.substring(0, (text2.indexOf(" "))));
                            if (text >= SrcKSkuListQty) {
                                HashMap<String, String> r = list.get(i);
                                r.put("text2", text / SrcKSkuListQty + "");
                                int numberGreen = Integer.parseInt(text2.substring(0, (text2.indexOf(" "))));

                                int numberRed = Integer.parseInt(text2.substring(text2.indexOf("缺") + 1, text2.length()));
                                r.put("text2", (numberGreen / SrcKSkuListQty) + "  缺" + (numberRed / SrcKSkuListQty));
                            }

                        } else if (pattern.matcher(text2).matches()) {
                            int text = Integer.parseInt(text2);

                            if (text >= SrcKSkuListQty) {
                                HashMap<String, String> r = list.get(i);
                                r.put("text2", text / SrcKSkuListQty + "");
                            }
                        }
                    }

                }

            }

        }

        Log.e("list2:", list.toString());

        // Each page holds its own adapter, so each one is given the rebuilt list before the pager
        // is refreshed.
        for (View page : viewPagerList) {
            ((ErpLookSkuSeedNewAdapter) ((GridView) page).getAdapter()).changeListData(list);
        }
        mMyViewPagerAdapter.notifyDataSetChanged();

    }

    /**
     * Column count: the LayerCount setting when it is non-empty, otherwise the inherited
     * _LayerCount. A value of 0 becomes 1, which keeps the idx / layerCount in calcSeedBin valid.
     */
    protected int getLayerCount() {
        int _LayerCount2 = _LayerCount;

        if (!StringUtil.isEmpty(mSp.getJustSetting("LayerCount"))) {
            _LayerCount2 = Integer.parseInt(mSp.getJustSetting("LayerCount"));
        }

        if (_LayerCount2 == 0) {
            return 1;
        } else {
            return _LayerCount2;
        }
    }


    /**
     * Header line showing the expected count and the bin from the launch extras.
     */
    private void showSetting(String bin, int qty) {
        settingTxt.setText("应拣数:" + qty + " 仓位：" + bin);
    }

    /**
     * Handles the settings row, the top back button and the seeded-list button.
     */
    View.OnClickListener btnClick = new View.OnClickListener() {
        public void onClick(View v) {
            // The settings page opens with an empty bundle under request 100, which
            // onActivityResult uses to rebuild the grid.
            if (v == settingLayout) {
                // going to the setting page
                Intent intent = new Intent();
                Bundle bundle = new Bundle();

                intent.setClass(ErpLookSkuSeededNewActivity.this, ErpLookPickSeededSettingActivity.class);

                intent.putExtras(bundle);

                startActivityForResult(intent, 100);
                overridePendingTransition(R.anim.anim_from_right,
                        R.anim.anim_to_left);
            } else if (v == mBack) {
                // The top back button skips the page check. It leaves with result 300 when the
                // shortage total is zero or less and asks for confirmation otherwise; while the
                // total is still empty it does nothing.
                calcTotalLack();
                if (!StringUtil.isEmpty(mLackTotalNumber)) {
                    if (StringUtil.toInt(mLackTotalNumber) <= 0) {
                        Intent intent = new Intent();
                        setResult(300, intent);
                        finish();
                    } else {
                        calcTotalLack();
                        showConfirmWindow();
                    }
                }
            } else if (v == mBtnSearch) {
                showSeeded();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After the settings page, the layer count is reread and a fresh copy of mJson is parsed,
        // which drops shortage edits held in the old mJSONArray; the pages are then rebuilt.
        // qtyTotal is zeroed first because the array load adds to it. Other request codes, such as
        // 900 from showSeeded, are not acted on here.
        if (requestCode == 100) {
            layerCount = getLayerCount();
            if (!StringUtil.isEmpty(this.mJson)) {
                qtyTotal = 0;
                mJSONArray = JSONArray.parseArray(this.mJson);
                resetSeedBin(mJSONArray);
                loadSeedBinData(mJSONArray);
            }
            initData();
        }
    }

    /**
     * Returns the first row whose sku_id equals sku_id, ignoring case, or null; a row without
     * sku_id compares as an empty string.
     */
    private JSONObject findItem(JSONArray rows, String sku_id) {
        int len = rows.size();

        for (int i = 0; i < len; i++) {
            JSONObject row = rows.getJSONObject(i);
            String sku = StringUtil.getString(row, "sku_id", "");
            if (sku.equalsIgnoreCase(sku_id)) {
                return row;
            }
        }

        return null;
    }

    /**
     * Applies the bins the server returned for putting back. Their rows in mJSONArray are emptied
     * and list is rebuilt. When no "#FFD700" row is still without a lack value, the pick is
     * committed again.
     */
    private void updateData(JSONArray json) {
        mCancle_Bin = "";
        qtyTotal = 0;
        seedGridList = new JSONArray();
        Map<Integer, HashMap<String, String>> map = new HashMap<Integer, HashMap<String, String>>();
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        JSONArray jsonArrayNew = new JSONArray();
        // Rows of mJSONArray with the same text are folded into copies in jsonArrayNew, with
        // seed_qty summed, so the rows of mJSONArray keep their own seed_qty.
        for (int i = 0; i < json.size(); i++) {
            JSONObject row1 = json.getJSONObject(i);
            String bin1 = row1.getString("text");
            for (int j = 0; j < mJSONArray.size(); j++) {
                JSONObject row = mJSONArray.getJSONObject(j);

                boolean isHave = false;
                for (int x = 0; x < jsonArrayNew.size(); x++) {
                    JSONObject rowNew = jsonArrayNew.getJSONObject(x);
                    if (rowNew.containsKey("text") && row.containsKey("text")) {

                        if (rowNew.getString("text").equalsIgnoreCase(row.getString("text"))) {
                            isHave = true;
                            rowNew.put("seed_qty", StringUtil.toInt(rowNew.getString("seed_qty")) +
                                    StringUtil.toInt(row.getString("seed_qty")) + "");
                        }
                    }

                }
                if (!isHave) {
                    jsonArrayNew.add(new JSONObject(new HashMap<String, Object>(row)));
                }

            }
        }

        // Each returned bin's rows in mJSONArray that carry a bgcolor are reset to "#FFFFFF" with
        // zero seed and picked quantities, matched on text.
        for (int i = 0; i < json.size(); i++) {
            JSONObject rowNew = json.getJSONObject(i);
            String bin1 = rowNew.getString("text");

            //更改原有格子 颜色 为空和白色
            for (int j = 0; j < mJSONArray.size(); j++) {
                JSONObject row = mJSONArray.getJSONObject(j);

                if (row.containsKey("bgcolor")) {
                    if (row.containsKey("text") && bin1.equals(row.getString("text"))) {
                        row.put("bgcolor", "#FFFFFF");
                        row.put("seed_qty", 0);
                        row.put("picked_qty", 0);
                    }
                }

            }

        }

        //计算原有的 格子数量

        int cancel_qty = 0;

        // The rows are built in this local list and copied into the field at the end, which every
        // page's adapter shows.
        for (int j = 0; j < mJSONArray.size(); j++) {
            JSONObject row = mJSONArray.getJSONObject(j);
            HashMap<String, String> r = new HashMap<String, String>();

            boolean isContain = false;
            if (map.containsKey(StringUtil.getIntValue(row, "idx", 0))) {
                isContain = true;
                r = map.get(StringUtil.getIntValue(row, "idx", 0));
            } else {
                cancel_qty = 0;
                r = new HashMap<String, String>();
                map.put(StringUtil.getIntValue(row, "idx", 0), r);
                list.add(r);
            }

            if (row.containsKey("text"))
                r.put("text", row.getString("text"));
            if (row.containsKey("text2") && row.getString("text2").equals("作废")) {
                cancel_qty += 1;

                mCancle_Bin += row.getString("text") + ",";
                r.put("cancel_qty", String.valueOf(cancel_qty));

            }

            // text2 merging and the choice of colour follow the same rules as the array load.
            if (row.containsKey("text2")) {
                if (!isContain || !(r.containsKey("text2")) || r.get("text2").length() <= 0 || !StringUtil.isInteger(r.get("text2")) || !StringUtil.isInteger(row.getString("text2"))) {

                    r.put("text2", row.getString("text2"));

                } else if (row.getString("text2") != null && StringUtil.isInteger(row.getString("text2")) && r.get("text2") != null && StringUtil.isInteger(r.get("text2"))) {
                    r.put("text2", Integer.parseInt(row.getString("text2")) + Integer.parseInt(r.get("text2")) + "");
                } else if (row.getString("text2") != null && StringUtil.isInteger(row.getString("text2")) && r.get("text2") != null && r.get("text2").equalsIgnoreCase("作废")) {
                    r.put("text2", row.getString("text2"));
                } else if (row.getString("text2") != null && r.get("text2") == null) {

                    r.put("text2", row.getString("text2"));
                }
            }
            if (row.containsKey("bgcolor") && (!isContain || row.getString("bgcolor").equals("#99FF99"))) {
                r.put("bgcolor", row.getString("bgcolor"));

            }
            if (row.containsKey("color")) {
                r.put("color", row.getString("color"));
            }
            if (row.containsKey("is_limit_producedbatch")) {
                r.put("is_limit_producedbatch", row.getString("is_limit_producedbatch"));
            }
//变绿数量
            if (row.containsKey("bgcolor") && row.getString("bgcolor").equals("#99FF99")) {
                r.put("seed_qty", row.getString("text2"));
                int sum = StringUtil.toInt(row.getString("text2"));

                qtyTotal += sum;

            } else {
                r.put("seed_qty", "0");
                r.put("text2", "0");
            }

        }

        Log.e("list pickNew:", list.toString());


        // qtyTotal is divided here, which is why commit skips its own division once isLoadInout is
        // set; e.g. 12 with a divisor of 4 gives 3.
        if (SrcKSkuListQty > 0) {
            qtyTotal = qtyTotal / (SrcKSkuListQty);
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).containsKey("text2")) {
                    if (list.get(i).get("text2") != null) {
                        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]+$");
                        if (pattern.matcher(list.get(i).get("text2")).matches()) {
                            int text = Integer.parseInt(list.get(i).get("text2"));
                            if (text >= SrcKSkuListQty) {
                                HashMap<String, String> r = list.get(i);
                                r.put("text2", text / SrcKSkuListQty + "");
                            }
                        }
                    }

                }

            }
        }
        showSetting(this.bin, qtyTotal);

        // The pick counts as done when every "#FFD700" row already has a lack value, which
        // calcTotalLack and the shortage popup add. The total is then recalculated and commit runs
        // before the grid is refreshed.
        boolean isFinish = true;
        for (int i = 0; i < mJSONArray.size(); i++) {
            JSONObject row = mJSONArray.getJSONObject(i);
            if (row.containsKey("bgcolor")) {

                if (row.getString("bgcolor").equals("#FFD700") && !row.containsKey("lack")) {
                    isFinish = false;
                }
            }

        }
        if (isFinish) {
            calcTotalLack();
            commit();
        }

//回退数据
        this.list.clear();
        this.list.addAll(list);
        for (View page : viewPagerList) {
            ((ErpLookSkuSeedNewAdapter) ((GridView) page).getAdapter()).changeListData(this.list);
        }

    }

    // 缺货提交方法
    protected void showConfirmWindow() {
        // Both branches build a fresh popup, so the text is read from the fields at each call. It
        // shows the total shortage and, when a bin was edited, that bin's text, its entered
        // shortage and mLackRightNumber.
        if (mMPopWindow == null) {
            v = getLayoutInflater().inflate(R.layout.popu_look_sku_seed, null);
            // 创建布局文件的view对象
            mMPopWindow = new MPopWindow(v, ErpLookSkuSeededNewActivity.this);

            TextView mTv_lack_number_total = (TextView) v.findViewById(R.id.tv_lack_number_total);
            TextView mTv_lack_number = (TextView) v.findViewById(R.id.tv_lack_number);
            TextView mTv_lack_bin_id = (TextView) v.findViewById(R.id.tv_lack_bin_id);
            TextView mTv_lack_bin_id_right = (TextView) v.findViewById(R.id.tv_lack_bin_id_right);
            TextView mTv_lack_bin_id_number = (TextView) v.findViewById(R.id.tv_lack_bin_id_number);
            TextView mTv_lack_info_1 = (TextView) v.findViewById(R.id.tv_lack_info_1);
            TextView mTv_lack_info_2 = (TextView) v.findViewById(R.id.tv_lack_info_2);
            mTv_lack_number_total.setVisibility(View.VISIBLE);
            mTv_lack_number.setText(mLackTotalNumber);

            if (!StringUtil.isEmpty(mLackBinId)) {
                mTv_lack_bin_id.setText(mLackBinId + "号柜缺货:");
                mTv_lack_info_1.setText("(应拣:");
                mTv_lack_info_2.setText(")");
            }
            if (!StringUtil.isEmpty(mLackNumber)) {
                mTv_lack_bin_id_number.setText(mLackNumber);
            }
            if (!StringUtil.isEmpty(mLackRightNumber)) {
                mTv_lack_bin_id_right.setText(mLackRightNumber);
            }

            // Commit sends the pick with the shortage, cancel leaves with result 300 without
            // committing, and the close icon only hides the popup.
            v.findViewById(R.id.btn_commit).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            commit();
                            mMPopWindow.dismiss();

                        }
                    });

            v.findViewById(R.id.btn_cancel).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent intent = new Intent();
                            setResult(300, intent);
                            finish();
                            mMPopWindow.dismiss();

                        }
                    });

            v.findViewById(R.id.iv_cancel).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // 弹窗消失
                            mMPopWindow.dismiss();

                        }
                    });


        } else {
            v = getLayoutInflater().inflate(R.layout.popu_look_sku_seed, null);
            // 创建布局文件的view对象
            mMPopWindow = new MPopWindow(v, ErpLookSkuSeededNewActivity.this);

            TextView mTv_lack_number_total = (TextView) v.findViewById(R.id.tv_lack_number_total);
            TextView mTv_lack_number = (TextView) v.findViewById(R.id.tv_lack_number);
            TextView mTv_lack_bin_id = (TextView) v.findViewById(R.id.tv_lack_bin_id);
            TextView mTv_lack_bin_id_right = (TextView) v.findViewById(R.id.tv_lack_bin_id_right);
            TextView mTv_lack_bin_id_number = (TextView) v.findViewById(R.id.tv_lack_bin_id_number);
            TextView mTv_lack_info_1 = (TextView) v.findViewById(R.id.tv_lack_info_1);
            TextView mTv_lack_info_2 = (TextView) v.findViewById(R.id.tv_lack_info_2);
            mTv_lack_number_total.setVisibility(View.VISIBLE);
            mTv_lack_number.setText(mLackTotalNumber);

            if (!StringUtil.isEmpty(mLackBinId)) {
                mTv_lack_bin_id.setText(mLackBinId + "号柜缺货:");
                mTv_lack_info_1.setText("(应拣:");
                mTv_lack_info_2.setText(")");
            }
            if (!StringUtil.isEmpty(mLackNumber)) {
                mTv_lack_bin_id_number.setText(mLackNumber);
            }
            if (!StringUtil.isEmpty(mLackRightNumber)) {
                mTv_lack_bin_id_right.setText(mLackRightNumber);
            }

            v.findViewById(R.id.btn_commit).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            commit();
                            mMPopWindow.dismiss();

                        }
                    });

            v.findViewById(R.id.btn_cancel).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent intent = new Intent();
                            setResult(300, intent);
                            finish();
                            mMPopWindow.dismiss();

                        }
                    });

            v.findViewById(R.id.iv_cancel).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // 弹窗消失
                            mMPopWindow.dismiss();

                        }
                    });

        }

        mMPopWindow.showPop(v, Gravity.CENTER, 0, 0);

    }

    // 柜号弹窗
    protected void changeLackWindow(final String text1, String text2) {
        // Opens the shortage entry for bin text1, prefilled with the number before the first space
        // of text2, e.g. 6 from "6  缺2". A valid entry becomes mLackNumber and mLackBinId and
        // rebuilds the grid through loadSeedBinData. An empty text2 makes the limit 0, so every
        // entry is refused.
        if (mMPopWindow_lack == null) {
            mView = getLayoutInflater().inflate(R.layout.popu_look_sku_seed_lack, null);
            // 创建布局文件的view对象
            mMPopWindow_lack = new MPopWindow(mView, ErpLookSkuSeededNewActivity.this);

            final EditText lack_number = (EditText) mView.findViewById(R.id.tv_lack_number);
            lack_number.setText(text2);
            int pick_number = 0;
            if (!StringUtil.isEmpty(text2)) {
                if (text2.contains("缺")) {
                    text2 = text2.substring(0, (text2.indexOf(" ")));
                }
                lack_number.setText(text2);

                pick_number = Integer.parseInt(text2);
            }
            final int finalPick_number = pick_number;
            mView.findViewById(R.id.btn_commit).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int number1 = 0;
                            if (!StringUtil.isEmpty(lack_number.getText().toString())) {
                                number1 = Integer.parseInt(lack_number.getText().toString());
                            }

                            // An empty field asks for a value; a value of 0 or less, or one above
                            // the picked count, is refused with a toast.
                            if (StringUtil.isEmpty(lack_number.getText().toString())) {
                                showToast("请输入缺货数量");
                            } else if (number1 <= 0 || number1 > finalPick_number) {
                                showToast("缺货数量需小于应拣数量,大于0");

                            } else {
                                mLackNumber = lack_number.getText().toString();
                                mLackBinId = text1;
                                loadSeedBinData(mLackNumber, text1);
                                mMPopWindow_lack.dismiss();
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

                            // 弹窗消失
                            mMPopWindow_lack.dismiss();

                        }
                    });


        } else {
            mView = getLayoutInflater().inflate(R.layout.popu_look_sku_seed_lack, null);
            // 创建布局文件的view对象
            mMPopWindow_lack = new MPopWindow(mView, ErpLookSkuSeededNewActivity.this);

            final EditText lack_number = (EditText) mView.findViewById(R.id.tv_lack_number);
            int pick_number = 0;
            if (!StringUtil.isEmpty(text2)) {
                if (text2.contains("缺")) {
                    text2 = text2.substring(0, (text2.indexOf(" ")));
                }
                lack_number.setText(text2);

                pick_number = Integer.parseInt(text2);
            }
            final int finalPick_number = pick_number;
            mView.findViewById(R.id.btn_commit).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int number = 0;
                            if (!StringUtil.isEmpty(lack_number.getText().toString())) {
                                number = Integer.parseInt(lack_number.getText().toString());
                            }

                            if (StringUtil.isEmpty(lack_number.getText().toString())) {
                                showToast("请输入缺货数量");
                            } else if (number <= 0 || number > finalPick_number) {
                                showToast("缺货数量需小于应拣数量,大于0");

                            } else {
                                mLackNumber = lack_number.getText().toString();
                                mLackBinId = text1;
                                loadSeedBinData(mLackNumber, text1);
                                mMPopWindow_lack.dismiss();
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

                            // 弹窗消失
                            mMPopWindow_lack.dismiss();

                        }
                    });

        }

        mMPopWindow_lack.showPop(mView, Gravity.CENTER, 0, 0);

    }


    /**
     * Writes the shortage total to mLackTotalNumber. Each "#FFD700" row other than mLackBinId is
     * parsed as "N  缺L": L is added to the total and stored as lack, and N - L becomes seed_qty
     * and picked_qty. Any exception leaves mLackTotalNumber unchanged.
     */
    private void calcTotalLack() {
        int total = 0;
        try {

            for (int j = 0; j < mJSONArray.size(); j++) {
                JSONObject row = mJSONArray.getJSONObject(j);
                if (row.containsKey("bgcolor")) {
                    if (row.getString("bgcolor").equals("#FFD700")) {
                        if (row.containsKey("text") && !row.getString("text").equals(mLackBinId)) {
                            int number1 = Integer.parseInt(row.getString("text2").substring(0, (row.getString("text2").indexOf(" "))));
                            int number2 = Integer.parseInt(row.getString("text2").substring(row.getString("text2").indexOf("缺") + 1));
                            int number3 = (number1 - number2);
                            total += number2;
                            row.put("lack", number2 + "");
                            row.put("seed_qty", number3);
                            row.put("picked_qty", number3);
                        }
                    }
                }
            }
            // With a popup entry, the marked-row sum is divided by a positive SrcKSkuListQty
            // unless is_pick_src_sku is set, and mLackNumber is added. Another bin at "8  缺4", a
            // divisor of 2 and mLackNumber 1 give 4 / 2 + 1 = 3.
            if (!StringUtil.isEmpty(mLackNumber)) {
                int text_number = Integer.parseInt(mLackNumber);

                //由于总表缺货是合并的，转化为单款数量
                if (!is_pick_src_sku) {
                    total = SrcKSkuListQty > 0 ? total / SrcKSkuListQty : total;
                }

                total += text_number;

            }
            mLackTotalNumber = String.valueOf(total);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * While the put-back popup is showing, every touch to this activity's window is dropped; that
     * popup is also made non-focusable and not touchable from outside.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (this.mMPopWindowBack != null && this.mMPopWindowBack.isShowing()) {
            return false;
        }
        return super.dispatchTouchEvent(ev);

    }

    // 弹框功能实现
    protected void showConfirmWindowSkip(final JSONArray json) {
        // Lists the bins the server returned for putting back and, on confirm, passes them to
        // updateData. Rows with the same text are merged into the first such row, summing
        // seed_qty; that row object comes from json itself, so json is changed too.
        if (mMPopWindowBack == null) {
            mViewBack = getLayoutInflater().inflate(R.layout.popu_confirm_look, null);
            // 创建布局文件的view对象
            mMPopWindowBack = new MPopWindow(mViewBack, ErpLookSkuSeededNewActivity.this);
            mMPopWindowBack.setFocusable(false);
            mMPopWindowBack.setOutsideTouchable(false);

            LinearLayout layoutback = (LinearLayout) mViewBack.findViewById(R.id.layout_back);
            final JSONArray jsonArrayNew = new JSONArray();
            for (int i = 0; i < json.size(); i++) {
                JSONObject row = json.getJSONObject(i);
                // text_bin keeps the bin label for the line shown, and seed_qty is stored again in
                // its string form.
                row.put("text_bin", row.getString("text"));

                row.put("seed_qty", row.getString("seed_qty"));
                boolean isHave = false;
                for (int x = 0; x < jsonArrayNew.size(); x++) {
                    JSONObject rowNew = jsonArrayNew.getJSONObject(x);
                    if (rowNew.getString("text").equalsIgnoreCase(row.getString("text"))) {
                        isHave = true;
                        rowNew.put("text_bin", row.getString("text"));
                        rowNew.put("seed_qty", StringUtil.toInt(row.getString("seed_qty")) + StringUtil.toInt(rowNew.getString("seed_qty")) + "");

                    }
                }

                if (!isHave) {
                    jsonArrayNew.add(row);
                }
            }
            // One line per merged bin, with the quantity divided by SrcKSkuListQty when that is
            // above zero, e.g. 8 with 2 shows 4.
            for (int i = 0; i < jsonArrayNew.size(); i++) {
                JSONObject rowNew = jsonArrayNew.getJSONObject(i);
                String bin1 = rowNew.getString("text_bin");
                //多个散件放回需要除以数量
                String seedQty = rowNew.getString("seed_qty");
                if (SrcKSkuListQty > 0) {
                    seedQty = StringUtil.toInt(seedQty) / SrcKSkuListQty + "";
                }

                final View v = inflater.inflate(R.layout.common_textview, null);

                TextView tv_bin = (TextView) v.findViewById(R.id.tv_bin_back);

                tv_bin.setText(bin1 + "号柜放回数量：" + seedQty);

                layoutback.addView(v);

            }

            mViewBack.findViewById(R.id.btn_commit).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            updateData(jsonArrayNew);
                            mMPopWindowBack.dismiss();


                        }
                    });

        } else {

            mViewBack = getLayoutInflater().inflate(R.layout.popu_confirm_look, null);
            // 创建布局文件的view对象
            mMPopWindowBack = new MPopWindow(mViewBack, ErpLookSkuSeededNewActivity.this);
            mMPopWindowBack.setFocusable(false);
            mMPopWindowBack.setOutsideTouchable(false);

            LinearLayout layoutback = (LinearLayout) mViewBack.findViewById(R.id.layout_back);
            final JSONArray jsonArrayNew = new JSONArray();
            for (int i = 0; i < json.size(); i++) {
                JSONObject row = json.getJSONObject(i);
                row.put("text_bin", row.getString("text"));
                row.put("seed_qty", row.getString("seed_qty"));

                boolean isHave = false;
                for (int x = 0; x < jsonArrayNew.size(); x++) {
                    JSONObject rowNew = jsonArrayNew.getJSONObject(x);
                    if (rowNew.getString("text").equalsIgnoreCase(row.getString("text"))) {
                        isHave = true;
                        rowNew.put("text_bin", row.getString("text"));
                        rowNew.put("seed_qty", StringUtil.toInt(row.getString("seed_qty")) + StringUtil.toInt(rowNew.getString("seed_qty")) + "");

                    }
                }

                if (!isHave) {
                    jsonArrayNew.add(row);
                }

            }
            for (int i = 0; i < jsonArrayNew.size(); i++) {
                JSONObject rowNew = jsonArrayNew.getJSONObject(i);
                String bin1 = rowNew.getString("text_bin");
                String seedQty = rowNew.getString("seed_qty");
                if (SrcKSkuListQty > 0) {
                    seedQty = StringUtil.toInt(seedQty) / SrcKSkuListQty + "";
                }

                final View v = inflater.inflate(R.layout.common_textview, null);

                TextView tv_bin = (TextView) v.findViewById(R.id.tv_bin_back);

                tv_bin.setText(bin1 + "号柜放回数量：" + seedQty);

                layoutback.addView(v);

            }


            mViewBack.findViewById(R.id.btn_commit).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            updateData(jsonArrayNew);
                            mMPopWindowBack.dismiss();


                        }
                    });


        }
        mMPopWindowBack.showPop(mViewBack, Gravity.CENTER, 0, 0);

    }

    /**
     * Shown when the server reports that the SKU is already fully picked; confirming returns to
     * the pick screen through backToPick.
     */
    protected void showConfirmWindowFinish() {
        if (mMPopWindowFinish == null) {
            mViewFinish = getLayoutInflater().inflate(R.layout.popu_confirm_finish, null);
            // 创建布局文件的view对象
            mMPopWindowFinish = new MPopWindow(mViewFinish, ErpLookSkuSeededNewActivity.this);
            mMPopWindowFinish.setFocusable(false);
            mMPopWindowFinish.setOutsideTouchable(false);
            mViewFinish.findViewById(R.id.btn_commit).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            backToPick();

                            mMPopWindowFinish.dismiss();

                        }
                    });
        } else {

            mViewFinish = getLayoutInflater().inflate(R.layout.popu_confirm_finish, null);
            // 创建布局文件的view对象
            mMPopWindowFinish = new MPopWindow(mViewFinish, ErpLookSkuSeededNewActivity.this);
            mMPopWindowFinish.setFocusable(false);
            mMPopWindowFinish.setOutsideTouchable(false);
            mViewFinish.findViewById(R.id.btn_commit).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            backToPick();

                            mMPopWindowFinish.dismiss();

                        }
                    });


        }
        mMPopWindowFinish.showPop(mViewFinish, Gravity.CENTER, 0, 0);

    }

    /**
     * Ends with result 800 and the wave id.
     */
    private void backToPick() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("waveId", _WaveId);

        intent.putExtras(bundle);

        setResult(800, intent);
        finish();
    }


    /**
     * Sends the picked quantity and shortage for this bin; a null pickObject stops it with an
     * error.
     */
    private void commit() {
        if (pickObject == null) {
            setErrorInfo("方法[pick]数据错误");
            return;
        }
        // qtyTotal is divided by SrcKSkuListQty only when is_pick_src_sku is off and the put-back
        // path has not already divided it; the shortage is then subtracted. For example, 12 with a
        // divisor of 4 and a shortage of 1 gives 2.
        int commitQty = qtyTotal;
        if (!is_pick_src_sku && SrcKSkuListQty > 0 && !isLoadInout) {
            commitQty = commitQty / SrcKSkuListQty;
        }

        commitQty -= Integer.parseInt(mLackTotalNumber);
        final int pickedTotal = commitQty;
        int qty = StringUtil.getIntValue(pickObject, "qty", 0);
        int picked_qty = StringUtil.getIntValue(pickObject, "picked_qty", 0);

        // Example: qty 8 and picked_qty 3 in pickObject, with a committed quantity of 5, gives 3 + 5 >= 8, so
        // true. This value is returned only on the path without Inouts, and only when neither
        // by-each nor pack mode forces true.
        Boolean isCalcNext = (picked_qty + pickedTotal) >= qty;

        List<Object> paramList = new ArrayList<Object>();

        JSONObject param = new JSONObject();

        if (!StringUtil.isEmpty(mPackId)) {
            param.put("packId", mPackId);
        }
        param.put("waveId", _WaveId);
        param.put("bin", pickObject.getString("bin"));
        // skusn is the scanned serial when serials are on and one was scanned, an empty string
        // when serials are on without a scan, and null otherwise, which fastjson's default
        // toJSONString omits.
        if (_SkuSnActivated) {
            if (isSkuSn) {
                param.put("skusn", skuSn);
            } else {
                param.put("skusn", "");
            }
        } else {
            param.put("skusn", null);
        }
        // When source SKUs are picked, the SKU from the extras is sent with its combine id;
        // otherwise the pick's own sku_id is sent.
        param.put("skuId", is_pick_src_sku ? skuId : pickObject.getString("sku_id"));
        param.put("qty", pickedTotal);
        param.put("lackTotal", mLackTotalNumber);
        if (is_pick_src_sku) {
            param.put("combineSkuId", combine_sku_id);
        }

        // Batch fields are copied from pickObject only when the per-bin produced-batch setting is
        // on.
        if (_WMSSetting.EnableProducedBatchByBin) {
            param.put("is_limit_producedbatch", pickObject.getBoolean("is_limit_producedbatch"));
            param.put("batch_id", pickObject.getString("batch_id"));
            param.put("produced_date", pickObject.getString("produced_date"));
            param.put("supplier_id", pickObject.getString("supplier_id"));
        }
        param.put("isCalcNext", true);

        // getPickSeedSku builds the seed Inouts from the working rows. When there are none,
        // nothing is posted and the activity returns result 700 with isLoadInout true.
        JSONArray	pickSeedSkuInouts = getPickSeedSku(mJSONArray);

        if (pickSeedSkuInouts.size() == 0) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();

            bundle.putBoolean("isCalcNext", tempIsCalcNext);
            bundle.putBoolean("isLoadInout", true);// 过站扫描的时候，也要更新tempPickObject
            // 并且防止出现popuwindow
            bundle.putBoolean("isHaveChecked", isHaveChecked);

            intent.putExtras(bundle);

            setResult(700, intent);
            finish();
        } else {
            param.put("pickSeedInouts", pickSeedSkuInouts.toJSONString());
            paramList.add(param.toJSONString());
            Log.e("paramList:", paramList.toString());
            try {

                // Both flags in the query are sent as the text "false".
                post("/app/wms/wave/pickwave.aspx?ignore_qty=" + false + "&order_pick="
                                + String.valueOf(false).toLowerCase(), "PickSeedCheckToNext",
                        paramList, new Handler() {
                            public void handleMessage(Message msg) {
                                try {
                                    AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                                    if (ajaxInfo.IsSuccess) {

                                        playEnd();
                                        JSONObject json = (JSONObject) ajaxInfo.Obj;
                                        // Code 1 with datas means bins must be put back.
                                        // isLoadInout is set before showConfirmWindowSkip, so the
                                        // later commit from updateData does not divide qtyTotal
                                        // again.
                                        if (json != null && json.containsKey("code") && json.getInteger("code") == 1) {//正常拣货结束
                                            if (json.containsKey("datas")) {
                                                JSONArray dataList = json.getJSONArray("datas");
                                                isLoadInout = true;
                                                //显示弹窗
                                                showConfirmWindowSkip(dataList);

                                            }

                                        } else {

                                            // On any other successful reply, items flagged
                                            // isChange in the cached wave are first restored from
                                            // their local_* values. Then pickObject's counts are
                                            // rebased on waveObject minus the committed quantity.
                                            if (waveObject != null) {
                                                calcPickSeedSkuLocal(waveObject.getJSONArray("Inouts"), pickObject.getString("sku_id"));
                                            }

                                            // For example, waveObject picked_qty 3 and qty 10 with
                                            // 4 committed give picked_qty 7 and qty 6.
                                            pickObject.put("picked_qty", (StringUtil.getIntValue(waveObject, "picked_qty", 0) + pickedTotal) + "");//已拣
                                            pickObject.put("bin_qty", (StringUtil.getIntValue(waveObject, "bin_qty", 0) - pickedTotal) + "");//货位
                                            pickObject.put("left_qty", (StringUtil.getIntValue(waveObject, "left_qty", 0) - pickedTotal) + "");//剩余
                                            pickObject.put("qty", (StringUtil.getIntValue(waveObject, "qty", 0) - pickedTotal) + "");//应拣


                                            // With Inouts in the cached wave, the reply is
                                            // returned as tempPickObject with isCalcNext true.
                                            // isLoadInout stays true once set, and otherwise turns
                                            // true only when the reply has Inouts and is not
                                            // finished.
                                            if (waveObject != null && waveObject.containsKey("Inouts")) {

                                                final String SkuId = StringUtil.getString(waveObject, "sku_id", "");

                                                tempPickObject = (JSONObject) ajaxInfo.Obj;

                                                if (!isLoadInout && (tempPickObject.getJSONArray("Inouts") == null || tempPickObject.getJSONArray("Inouts").size() <= 0 || tempPickObject.getBooleanValue("is_finished"))) {
                                                    isLoadInout = false;
                                                } else {
                                                    isLoadInout = true;
                                                }

                                                Intent intent = new Intent();
                                                Bundle bundle = new Bundle();
                                                bundle.putString("tempPickObject", tempPickObject.toJSONString());

                                                bundle.putBoolean("isCalcNext", true);
                                                bundle.putString("waveObject", waveObject.toJSONString());

                                                if (!StringUtil.isEmpty(tempPickObject.getString("sku_id"))) {
                                                    pickObject.getString("sku_id").equalsIgnoreCase(tempPickObject.getString("sku_id"));
                                                }
                                                bundle.putBoolean("isCalcNext", true);
                                                bundle.putBoolean("isLoadInout", isLoadInout);// 过站扫描的时候，也要更新tempPickObject
                                                // 并且防止出现popuwindow
                                                bundle.putBoolean("isHaveChecked", isHaveChecked);

                                                intent.putExtras(bundle);

                                                setResult(700, intent);
                                                finish();

                                            } else {

                                                // Without Inouts in the wave, a null reply is an
                                                // error. Otherwise isCalcNext is forced true for
                                                // by-each picking or a pack, and in other cases
                                                // taken from the quantity check made before posting.
                                                JSONObject tempPickObject = (JSONObject) ajaxInfo.Obj;
                                                if (tempPickObject == null) {
                                                    setErrorInfo("1034:服务器未返回数据，请重新选择批次或检查网络");
                                                    return;
                                                }


                                                Intent intent = new Intent();
                                                Bundle bundle = new Bundle();
                                                bundle.putString("tempPickObject", tempPickObject.toJSONString());
                                                bundle.putString("waveObject", waveObject.toJSONString());
                                                if (isByEach || !StringUtil.isEmpty(mPackId)) {
                                                    bundle.putBoolean("isCalcNext", true);
                                                } else {
                                                    bundle.putBoolean("isCalcNext", isCalcNext);
                                                }

                                                bundle.putBoolean("isLoadInout", isLoadInout);// 过站扫描的时候，也要更新tempPickObject
                                                // 并且防止出现popuwindow
                                                bundle.putBoolean("isHaveChecked", isHaveChecked);

                                                intent.putExtras(bundle);

                                                setResult(700, intent);
                                                finish();
                                            }


                                        }

                                    } else {
                                        // On failure, only the already-picked message opens the
                                        // finish popup; other errors show nothing here.
                                        playEnd();
                                        if (ajaxInfo.ErrorMsg.equals("本商品已拣货完成，请放回商品")) {

                                            showConfirmWindowFinish();

                                        }

                                    }
                                } catch (Exception ex) {
                                    // An exception while handling the reply is shown in an error
                                    // dialog, as is one thrown while posting.
                                    DialogJst.showError(mBaseActivity, ex, 3);
                                }

                            }
                        });
            } catch (Exception e2) {
                DialogJst.showError(mBaseActivity, e2, 3);
            }
        }


    }

    //更新内存缓存
    private void calcPickSeedSkuLocal(JSONArray inouts, String sku_id) {
        JSONArray item1 = null;
        JSONObject item2 = null;
        JSONArray item3 = null;

        // For a combined SKU, items are looked up by each source SKU id in SrcSkuIdList; otherwise
        // by sku_id. Only inouts with status WaitConfirm and an items array are visited.
        if (is_combine_sku) {
            for (int i = 0, len1 = inouts.size(); i < len1; i++) {
                JSONObject row = inouts.getJSONObject(i);
                String status = StringUtil.getString(row, "status", "");
                if (status.equalsIgnoreCase("WaitConfirm") && row.containsKey("items")) {
                    JSONArray items = row.getJSONArray("items");
                    if (items != null) {
                        //根据item2 里面的sku，去拣货框里面找对应的行
                        for (int j = 0; j < SrcSkuIdList.size(); j++) {
                            item3 = findItemGroupSrc(items, SrcSkuIdList.get(j).src_sku_id);
                            Log.e("item3:", item3.toJSONString());
                            if (item3 != null && item3.size() > 0) {
                                for (int n = 0; n < item3.size(); n++) {
                                    item2 = item3.getJSONObject(n);
                                    // Only items marked isChange "yes" are restored. Their counts
                                    // come back from the local_ copies, ioi_id is stored as a
                                    // long, idx is copied from the inout, and isChange is set to
                                    // "no", so each item is restored once.
                                    if (item2 != null && item2.containsKey("isChange") && item2.getString("isChange").equals("yes")) {

						  			/*
			                               seed_qty:0 未拣数量 pick_qty
			                               this_seed_qty:播种数量 seed_qty
			                               picked_qty:11 已拣数量 pick_finished_qty
			                               */
                                        item2.put("seed_qty", item2.getString("local_seed_qty"));
                                        item2.put("this_seed_qty", item2.getString("local_this_seed_qty"));
                                        item2.put("picked_qty", item2.getString("local_picked_qty"));
                                        item2.put("ioi_id", StringUtil.getLongValue(item2, "ioi_id", 0));
                                        item2.put("idx", StringUtil.getIntValue(row, "idx", 0));
                                        //回退checkitem
                                        item2.put("isChange", "no");

                                    }

                                }
                            }
                        }
                    }

                }
            }
        } else {
            for (int i = 0, len1 = inouts.size(); i < len1; i++) {
                JSONObject row = inouts.getJSONObject(i);
                String status = StringUtil.getString(row, "status", "");
                if (status.equalsIgnoreCase("WaitConfirm") && row.containsKey("items")) {
                    JSONArray items = row.getJSONArray("items");
                    if (items != null) {
                        //根据item2 里面的sku，去拣货框里面找对应的行
                        item1 = findItemArray(items, sku_id);
                        if (item1 != null && item1.size() > 0) {
                            for (int j = 0; j < item1.size(); j++) {
                                item2 = item1.getJSONObject(j);
                                if (item2.containsKey("isChange") && item2.getString("isChange").equals("yes")) {

						  			/*
			                               seed_qty:0 未拣数量 pick_qty
			                               this_seed_qty:播种数量 seed_qty
			                               picked_qty:11 已拣数量 pick_finished_qty
			                               */
                                    item2.put("seed_qty", item2.getString("local_seed_qty"));
                                    item2.put("this_seed_qty", item2.getString("local_this_seed_qty"));
                                    item2.put("picked_qty", item2.getString("local_picked_qty"));
                                    //回退checkitem
                                    item2.put("isChange", "no");
                                    item2.put("ioi_id", StringUtil.getLongValue(item2, "ioi_id", 0));
                                    item2.put("idx", StringUtil.getIntValue(row, "idx", 0));
                                }
                            }

                        }
                    }

                }
            }
        }


    }

    //更新内存缓存
    private void calcPickSeedSkuLocalReset(JSONArray inouts, String sku_id) {
        // Clears isChange on the first item with a matching sku_id in each WaitConfirm inout,
        // without restoring any counts.
        JSONObject item2 = null;
        for (int i = 0, len1 = inouts.size(); i < len1; i++) {
            JSONObject row = inouts.getJSONObject(i);
            String status = StringUtil.getString(row, "status", "");
            if (status.equalsIgnoreCase("WaitConfirm") && row.containsKey("items")) {
                JSONArray items = row.getJSONArray("items");
                if (items != null) {
                    //根据item2 里面的sku，去拣货框里面找对应的行
                    item2 = findItem(items, sku_id);
                    if (item2 != null && item2.containsKey("isChange") && item2.getString("isChange").equals("yes")) {
                        //回退checkitem
                        item2.put("isChange", "no");
                    }

                }

            }
        }
    }

    protected void showSeeded() {
        // Requires a cached wave. Opens the class from GetLookSeedLast with the wave, wave id, SKU
        // and must-pick flag under request 900.
        if (waveObject == null) {
            setErrorInfo("请先选择批次");
            return;
        }
        Intent intent = new Intent();

        Bundle bundle = new Bundle();
        bundle.putString("title", "边拣边播");
        bundle.putString("waveObject", waveObject.toJSONString());
        bundle.putString("waveId", _WaveId.toString());
        bundle.putString("skuId", skuId);
        bundle.putBoolean("isMustPickSeed", isMustPickSeed);

        intent.setClass(ErpLookSkuSeededNewActivity.this, GetLookSeedLast());
        intent.putExtras(bundle);
        startActivityForResult(intent, 900);
        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);

    }

    private boolean checkLookPage() {
        // True once positionList has an entry for each page, and with zero pages. Otherwise it
        // shows an error asking the user to swipe on and returns false.
        if (positionList.size() < totalPage) {
            DialogJst.showError(mBaseActivity, "系统自动检测到您有未完成的播种页，请左划屏幕继续播种", 3);
            return false;
        } else
            return true;
    }


    /**
     * Returns the display's real height in pixels, read through reflection on
     * Display.getRealMetrics, or 0 when that call fails.
     */
    private int getDpi() {
        int dpi = 0;
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        try {
            @SuppressWarnings("rawtypes")
            Class c = Class.forName("android.view.Display");
            @SuppressWarnings("unchecked")
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, displayMetrics);
            dpi = displayMetrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dpi;
    }


    /**
     * Minimum cell height in dp: the MixHeight setting when it is non-empty, otherwise the
     * inherited _MixHeight, with 0 replaced by 72.
     */
    private int getMixHeight() {
        int mixHeight2 = _MixHeight;

        if (!StringUtil.isEmpty(mSp.getJustSetting("MixHeight"))) {
            mixHeight2 = Integer.parseInt(mSp.getJustSetting("MixHeight"));
        }

        if (mixHeight2 == 0) {
            return 72;
        } else {
            return mixHeight2;
        }
    }


    //    选中散件sku_id 否则编码

    private JSONArray findItemGroupSrc(JSONArray rows, String sku_id) {
        // Collects, in order, each row whose sku_id equals sku_id ignoring case, logging every row
        // scanned; the result is empty when none match.
        JSONArray rows2 = new JSONArray();
        int len = rows.size();

        for (int i = 0; i < len; i++) {
            JSONObject row = rows.getJSONObject(i);
            Log.e("items.getJSONObject(j)", row.toJSONString());
            String sku = StringUtil.getString(row, "sku_id", "");
            if (sku.equalsIgnoreCase(sku_id)) {
                rows2.add(row);
            }


        }

        return rows2;
    }


    /**
     * Collects, in order, each row whose sku_id equals sku_id ignoring case; the result is empty
     * when none match.
     */
    private JSONArray findItemArray(JSONArray rows, String sku_id) {
        JSONArray rows2 = new JSONArray();
        int len = rows.size();

        for (int i = 0; i < len; i++) {
            JSONObject row = rows.getJSONObject(i);
            String sku = StringUtil.getString(row, "sku_id", "");
            String skuDetail = StringUtil.getString(row, "combine_sku_id", "");

            if (sku.equalsIgnoreCase(sku_id)) {
                rows2.add(row);

            }


        }
        return rows2;
    }

}
