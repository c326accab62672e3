/*
 * Shows the seed-bin board for a pick-and-seed wave as paged grids with one cell per bin, built
 * from a JSON array passed in the launch extras. onCreate binds views, then initData reads the
 * extras and rewrites each entry's label by the row/column or number setting. It then merges
 * entries that share an idx into one map in list, and initSeedBin splits list into ViewPager pages
 * sized to the screen. Pages the user swipes to are recorded in positionList, and leaving is
 * refused until that record covers every page. The static waveObject is passed to the caller or to
 * the next viewer activity and cleared in finish.
 */
package com.tortarel.JustErp.app.wms.erp.pick.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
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
import com.tortarel.JustErp.app.wms.erp.pick.adapter.ErpLookSkuSeededAdapter;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.MyGridView;
import com.tortarel.JustErp.lib.utils.DisplayUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

// 边拣边播：查看播种板
public class ErpLookSkuSeededActivity extends ErpBaseActivity {
    /**
     * The four string fields are public so the router injector can assign them; getBundleData
     * later overwrites any key the extras contain.
     */
    public String mWaveId = "";
    public String mTitle = "";
    public String mJson = "";
    public String mSkuId = "";
    private TextView settingTxt;
    private RelativeLayout settingLayout;
    // 播种板
    private ImageView[] mIvPoints;
    private ViewPager viewPager;
    private MyGridView seedGrid;
    // 页码显示
    private TextView mTvPageCurrent;
    private TextView mTvPageTotal;
    private RelativeLayout pageLayout;
    // 播种板列数，默认为1
    private int mLayerCount = 1;

    /**
     * Static, so it is shared by every instance and read or written by other activities. It is
     * passed along by assignment rather than through the Intent.
     */
    public static JSONObject waveObject;
    public BigDecimal SrcKSkuListQty = BigDecimal.ZERO;// 原始数量，用于换算播种数量

    /**
     * Indexes of the pages the user has reached, stored as strings. checkLookPage compares its
     * size with mTotalPage.
     */
    private final List<String> positionList = new ArrayList<>();
    /**
     * Adapter data: one map per distinct idx, in the order each idx first appears in the JSON.
     * Keys include text, text2, bgcolor, color, cancel_qty, lack and is_limit_producedbatch.
     */
    private final ArrayList<HashMap<String, String>> list = new ArrayList<>();
    private JSONArray mJSONArray;

    public boolean isMustPickSeed = false;  //必须播种
    public boolean isOfflineWave = false;

    /**
     * isFromPickSkip chooses which caller activity receives waveObject on exit. isSkip blocks the
     * seeded-goods view when paper packing is active.
     */
    private boolean isFromPickSkip = false;
    private boolean isSkip = false;
    /**
     * Set on the first accepted exit so a repeated back press does not copy waveObject or call
     * finish twice.
     */
    private boolean isClickBack = false;
    private boolean isPickSeedV2 = false; // 新边拣边播
    private LinearLayout mLayout_2;
    private RelativeLayout mLayoutBottom;
    private Button mBtnSearch;
    private LinearLayout group;
    /**
     * Page count from the last initSeedBin run; it can be 0 when list is empty.
     */
    private int mTotalPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_look_sku_seeded_relative);
        initComponse();
        initData();
    }

    private void initComponse() {
        settingLayout = findViewById(R.id.wave_setting_layout);
        settingTxt = findViewById(R.id.wave_setting_txt);
        mLayout_2 = findViewById(R.id.layout_look_sku_seed_tip_2);
        mLayoutBottom = findViewById(R.id.layout_bottom);
        mBtnSearch = findViewById(R.id.wave_show_seeded_btn);


        group = (LinearLayout) findViewById(R.id.points);
        mTvPageCurrent = findViewById(R.id.tv_page_current);
        mTvPageTotal = findViewById(R.id.tv_page_total);
        pageLayout = findViewById(R.id.layout_page);

        backBtn = findViewById(R.id.top_back_btn);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        mBtnSearch.setOnClickListener(btnClick);
        backBtn.setOnClickListener(btnClick);

        // Passing 0 makes showSetting read the column count from getLayerCount.
        showSetting(0);
        settingLayout.setOnClickListener(btnClick);
    }

    /**
     * Overwrites only keys present in the bundle. SrcKSkuListQty, isPickSeedV2, isFromPickSkip and
     * isSkip are set only here, not by the router injector.
     */
    private void getBundleData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("SrcKSkuListQty"))
                SrcKSkuListQty = DecimalUtil.toBigDecimal(bundle.getString("SrcKSkuListQty"));
            if (bundle.containsKey("isMustPickSeed")) isMustPickSeed = bundle.getBoolean("isMustPickSeed");
            if (bundle.containsKey("isPickSeedV2")) isPickSeedV2 = bundle.getBoolean("isPickSeedV2");
            if (bundle.containsKey("waveId")) mWaveId = bundle.getString("waveId");
            if (bundle.containsKey("title")) mTitle = bundle.getString("title");
            if (bundle.containsKey("skuId")) mSkuId = bundle.getString("skuId");
            if (bundle.containsKey("menuJson")) mJson = bundle.getString("menuJson");
            if (bundle.containsKey("isOffline")) isOfflineWave = bundle.getBoolean("isOffline");
            if (bundle.containsKey("isFromPickSkip")) isFromPickSkip = bundle.getBoolean("isFromPickSkip");
            if (bundle.containsKey("isSkip")) isSkip = bundle.getBoolean("isSkip");
        }
    }

    /**
     * Also called again after the settings screen returns, so every step here must tolerate
     * running twice on the same activity.
     */
    private void initData() {
        getBundleData();
        setTitle(mTitle);

        mBtnSearch.setVisibility(View.VISIBLE);
        // On the completion title, the tip row is shown and the bottom bar appears only when
        // either the new-pick or seed-check setting is on. When a SKU id is given instead, both
        // are hidden; otherwise their layout visibility is left as is.
        if (StringUtil.isNotEmpty(mTitle) && mTitle.equals("边拣边播完成")) {
            mLayout_2.setVisibility(View.VISIBLE);
            if (_WMSSetting.WmsPickNew || _WMSSetting.PickSeedCheck) {
                mLayoutBottom.setVisibility(View.VISIBLE);
            } else {
                mLayoutBottom.setVisibility(View.GONE);
            }
        } else if (StringUtil.isNotEmpty(mSkuId)) {
            setTitle("边拣边播" + "(" + mSkuId + ")");
            mLayout_2.setVisibility(View.GONE);
            mLayoutBottom.setVisibility(View.GONE);
        }
        // resetSeedBin must run before loadSeedBinData, because the merge copies each entry's
        // "text" label that resetSeedBin writes.
        if (!StringUtil.isEmpty(mJson)) {// 加载播种信息
            mJSONArray = JSONArray.parseArray(mJson);
            resetSeedBin(mJSONArray);
            loadSeedBinData(mJSONArray);
        }
        initSeedBin();
    }

    /**
     * Sizes the grid so whole rows fit the free height. For example, with 1000 px free and a cell
     * height of 200 px, lineCount is 1000/200 = 5. With 4 columns that gives 20 cells per page,
     * and 45 bins make ceil(45/20) = 3 pages.
     */
    private void initSeedBin() {
        mLayerCount = getLayerCount();
        // 获取状态栏高度
        int resourceId = mBaseContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // A resource id of 0 means the system has no status bar dimension, and the height is taken
        // as 0.
        int statusBarHeight = resourceId > 0 ? mBaseContext.getResources().getDimensionPixelSize(resourceId) : 0;
        // 获取设备信息
        WindowManager wm = getWindowManager();
        DisplayMetrics metric = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metric);
        // Despite its name, dpi holds a free height in pixels: the value DisplayUtil.getDpi
        // returns, less 167 dp and the status bar height.
        int dpi = DisplayUtil.getDpi(this) - DisplayUtil.dip2px(mBaseContext, 100 + 55 + 12) - statusBarHeight;
        // When the bottom bar is not gone and the tip row is either gone or visible, a further 30
        // dp is taken from the free height.
        if (mLayoutBottom.getVisibility() != View.GONE && mLayout_2.getVisibility() == View.GONE) {
            dpi = dpi - DisplayUtil.dip2px(mBaseContext, 30);
        } else if (mLayoutBottom.getVisibility() != View.GONE && mLayout_2.getVisibility() == View.VISIBLE) {
            dpi = dpi - DisplayUtil.dip2px(mBaseContext, 30);
        }

        int mixHeight = DisplayUtil.dip2px(mBaseContext, getMixHeight());
        // The preferred cell height is converted to pixels and capped at 400 px before it divides
        // the free height.
        if (mixHeight > 400) {
            mixHeight = 400;
        }
        int lineCount = 1;
        // When the free height is not above the cell height, one row per page is used.
        if (dpi > mixHeight)
            lineCount = dpi / mixHeight;

        // One pixel-equivalent dp per row is held back from the free height before it is split
        // evenly across rows.
        int itemHeight = (dpi - DisplayUtil.dip2px(mBaseContext, lineCount)) / lineCount;
        // 计算页数

        int itemCount = lineCount * mLayerCount;
        // An empty list gives 0 pages. That case takes the multi-page branch with no grids and
        // shows "共0页".
        mTotalPage = (int) Math.ceil(list.size() * 1.0 / itemCount);

        List<View> viewList = new ArrayList<>();
        if (mTotalPage == 1) {
            pageLayout.setVisibility(View.GONE);// 只有一页 不显示第几页翻页控件

            seedGrid = (MyGridView) View.inflate(this, R.layout.item_gridview_look_sku_seed, null);
            seedGrid.setNumColumns(mLayerCount);

            // Each page's adapter receives the whole list plus its page index and cells per page,
            // so the adapter picks its own slice.
            ErpLookSkuSeededAdapter seedBinAdapter = new ErpLookSkuSeededAdapter(mBaseContext, list, 0, itemCount, itemHeight);
            seedGrid.setAdapter(seedBinAdapter);
            viewList.add(seedGrid);

            seedGrid.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            seedGrid.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            seedGrid.getHeight();
                            seedGrid.getWidth();
                        }
                    });
        } else {
            pageLayout.setVisibility(View.VISIBLE);// 两页及以上才显示第几页翻页控件
            for (int j = 0; j < mTotalPage; j++) {
                seedGrid = (MyGridView) View.inflate(this, R.layout.item_gridview_look_sku_seed, null);
                seedGrid.setNumColumns(mLayerCount);

                ErpLookSkuSeededAdapter seedBinAdapter = new ErpLookSkuSeededAdapter(mBaseContext, list, j, itemCount, itemHeight);
                seedGrid.setAdapter(seedBinAdapter);
                viewList.add(seedGrid);
                seedGrid.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                seedGrid.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                seedGrid.getHeight();
                                seedGrid.getWidth();
                            }
                        });
            }
        }
        SpannableString spTotal = new SpannableString("共" + mTotalPage + "页");
        // Span 1 to 2 colours only the character after "共" or "第", which is the first digit of the
        // page number.
        spTotal.setSpan(new ForegroundColorSpan(Color.RED), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 指定需要突出显示的字符位置
        mTvPageTotal.setText(spTotal);
        SpannableString spCurrent = new SpannableString("第" + 1 + "页");
        spCurrent.setSpan(new ForegroundColorSpan(Color.RED), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 指定需要突出显示的字符位置
        mTvPageCurrent.setText(spCurrent);
        viewPager.setAdapter(new MyViewPagerAdapter(viewList));

        // The dot array and positionList are rebuilt on each call. The first page starts focused
        // and is already counted as viewed.
        mIvPoints = new ImageView[mTotalPage];
        group.removeAllViews();// 重新调用时清除旧的页码指示点
        positionList.clear();

        for (int i = 0; i < mTotalPage; i++) {
            mIvPoints[i] = new ImageView(this);
            if (i == 0) {
                mIvPoints[i].setImageResource(R.drawable.point_focused);
                positionList.add(String.valueOf(i));
            } else {
                mIvPoints[i].setImageResource(R.drawable.point_focus_off);
            }
            mIvPoints[i].setPadding(8, 8, 8, 8);

            group.addView(mIvPoints[i]);
        }
        // A listener is added on every initSeedBin call; each one redraws the current-page label
        // and dots, and records the page as viewed.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < mTotalPage; i++) {
                    if (i == position) {
                        SpannableString spCurrent = new SpannableString("第" + (i + 1) + "页");
                        spCurrent.setSpan(new ForegroundColorSpan(Color.RED), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 指定需要突出显示的字符位置
                        mTvPageCurrent.setText(spCurrent);
                        mIvPoints[i].setImageResource(R.drawable.point_focused);
                        // When only the first page has been recorded, the selected page is added
                        // directly; otherwise it is added only if its string is not already in the
                        // list.
                        if (positionList.size() == 1) {
                            positionList.add(String.valueOf(i));
                        } else {
                            boolean flag = false;
                            for (int j = 0; j < positionList.size(); j++) {
                                if (positionList.get(j).equals(String.valueOf(i))) {
                                    flag = true;
                                }
                            }
                            if (!flag) {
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

    // 更新播种信息，主要是行列的表达方式
    private void resetSeedBin(JSONArray jsonArray) {
        // Writes a display label into each entry's "text". In row/column mode the idx is made
        // zero-based before calcSeedBin. In number mode it is made one-based, so a board whose
        // first idx is 0 shows 0 as "1".
        if (jsonArray != null) {
            boolean isLayer = mSp.getString("ShowCellLayer").equalsIgnoreCase("true");
            // The board is treated as zero-based when the new pick-and-seed flow is active, or
            // when the first entry's idx is 0.
            boolean isFromZero = isPickSeedV2 || ((!jsonArray.isEmpty()) && jsonArray.getJSONObject(0).getIntValue("idx") == 0);

            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                int idx = obj.getIntValue("idx");
                if (isLayer) {
                    if (!isFromZero)
                        idx--;
                    obj.put("text", calcSeedBin(idx));
                } else {
                    // 表达方式为数字、且从0开始时要修正为从1开始
                    if (isFromZero)
                        idx++;
                    obj.put("text", String.valueOf(idx));
                }
            }
        }
    }

    /**
     * Rebuilds list from scratch by merging JSON entries that share an idx; entries without idx
     * are grouped under 0.
     */
    private void loadSeedBinData(JSONArray jsonArray) {
        // 按idx合并格位数据，作废数记入cancel_qty
        Map<Integer, HashMap<String, String>> maps = new HashMap<Integer, HashMap<String, String>>();
        list.clear();
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject obj = jsonArray.getJSONObject(i);
            boolean isSameIdx = false;
            HashMap<String, String> temporaryMap;
            if (maps.containsKey(StringUtil.getIntValue(obj, "idx", 0))) {
                temporaryMap = maps.get(StringUtil.getIntValue(obj, "idx", 0));
                isSameIdx = true;
            } else {
                temporaryMap = new HashMap<String, String>();
                maps.put(StringUtil.getIntValue(obj, "idx", 0), temporaryMap);
                list.add(temporaryMap);
            }
            if (temporaryMap != null) {
                if (obj.containsKey("text"))
                    temporaryMap.put("text", obj.getString("text"));
                // An entry counts as cancelled when its text2 is "作废" or its bgcolor is "#FC3E0B".
                // Two such entries at one idx give cancel_qty "2".
                if (obj.containsKey("text2") && (obj.getString("text2").equals("作废")) || (obj.containsKey("bgcolor") && obj.getString("bgcolor").equals("#FC3E0B"))) {
                    // The cancel count is kept per idx in cancel_qty.
                    int cancelQty = temporaryMap.containsKey("cancel_qty") ? Integer.parseInt(temporaryMap.get("cancel_qty")) + 1 : 1;
                    temporaryMap.put("cancel_qty", String.valueOf(cancelQty));
                }
                if (obj.containsKey("text2")) {
                    String oldText2 = temporaryMap.get("text2");
                    // The first entry at an idx always sets text2. Later entries with integer
                    // text2 are summed into an integer text2, so "3" then "2" gives "5". An
                    // integer replaces an earlier "作废" or an empty value; any other combination
                    // keeps the earlier text2.
                    if (isSameIdx == false
                            && (!temporaryMap.containsKey("text2") || !StringUtil.isNotEmpty(oldText2) || !StringUtil.isInteger(oldText2) || !StringUtil.isInteger(obj.getString("text2")))) {
                        temporaryMap.put("text2", obj.getString("text2"));
                    } else if (obj.getString("text2") != null && StringUtil.isInteger(obj.getString("text2")) && StringUtil.isNotEmpty(oldText2) && StringUtil.isInteger(temporaryMap.get("text2"))) {
                        temporaryMap.put("text2", DecimalUtil.add(DecimalUtil.toBigDecimal(obj.getString("text2")), DecimalUtil.toBigDecimal(oldText2)) + "");
                    } else if (obj.getString("text2") != null && StringUtil.isInteger(obj.getString("text2")) && StringUtil.isNotEmpty(oldText2) && oldText2.equalsIgnoreCase("作废")) {
                        temporaryMap.put("text2", obj.getString("text2"));
                    } else if (obj.getString("text2") != null && StringUtil.isEmpty(oldText2)) {
                        temporaryMap.put("text2", obj.getString("text2"));
                    }
                }
                // 同一格位的后续数据只有金色背景 "#FFD700" 时才覆盖背景色
                if (obj.containsKey("bgcolor") && (isSameIdx == false || (obj.getString("bgcolor").equals("#FFD700"))))
                    temporaryMap.put("bgcolor", obj.getString("bgcolor"));
                // For color, lack and is_limit_producedbatch, the last entry at an idx wins.
                if (obj.containsKey("color")) temporaryMap.put("color", obj.getString("color"));
                if (obj.containsKey("is_limit_producedbatch"))
                    temporaryMap.put("is_limit_producedbatch", obj.getString("is_limit_producedbatch"));
                if (obj.containsKey("lack")) temporaryMap.put("lack", obj.getString("lack"));
            }
        }
        // text2为整数且不小于SrcKSkuListQty时，换算为除以SrcKSkuListQty后的值
        if (DecimalUtil.greaterThanZero(SrcKSkuListQty)) {
            for (int i = 0; i < list.size(); i++) {
                boolean isNumeric = false;
                if (list.get(i).containsKey("text2") && list.get(i).get("text2") != null) {
                    // The pattern accepts an optional sign followed by digits only, so decimals
                    // such as "1.5" are never divided.
                    isNumeric = Pattern.compile("^[-\\+]?[\\d]*$").matcher(list.get(i).get("text2")).matches();
                }
                if (isNumeric == true) {
                    BigDecimal orgQty = DecimalUtil.toBigDecimal(list.get(i).get("text2"));
                    if (DecimalUtil.greaterOrEqualThan(orgQty, SrcKSkuListQty)) {
                        list.get(i).put("text2", String.valueOf(DecimalUtil.divide(orgQty, SrcKSkuListQty)));
                    }
                }
            }
        }
    }

    // 获取播种格高度设置，未设置时默认72
    private int getMixHeight() {
        // A non-empty MixHeight preference overrides the base default _MixHeight. A result of 0,
        // from either source, falls back to 72.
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
     * A layout of 0 means "read the saved column count"; any other value is shown as given. The
     * text reads "列数:N,显示:行列" or "列数:N,显示:数字" depending on the ShowCellLayer preference.
     */
    private void showSetting(int layout) {
        int showLayerCount = layout;
        if (layout == 0) {
            showLayerCount = getLayerCount();// 播种布版列数
        }
        String showregion = mSp.getString("ShowCellLayer").equalsIgnoreCase("true") ? "行列" : "数字";
        String settingText = "列数:" + showLayerCount + "," + "显示:" + showregion;
        settingTxt.setText(settingText);
    }

    View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == settingLayout) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                intent.setClass(ErpLookSkuSeededActivity.this, ErpLookPickSeededSettingActivity.class);
                intent.putExtras(bundle);
                // Request code 100 is what onActivityResult checks to rebuild the board after
                // settings change.
                startActivityForResult(intent, 100);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            } else if (v == mBtnSearch) {
                // When both isSkip and the paper-packing setting are on, an error is shown instead
                // of opening the seeded-goods view.
                if (isSkip && WmsConfig.getInstance().getConfig().PackActivated) {
                    setErrorInfo("纸质拣货边拣边播暂不支持查看已播种商品信息");
                } else {
                    showSeeded();
                }
            } else if (v == backBtn && checkLookPage()) {// 点击返回前检查是否查全部页码
                if(!isClickBack){
                    isClickBack = true;// 点击返回时更新，避免重复点击返回
                    Intent intent = new Intent();
                    // In the old flow, waveObject is copied to the caller's static field here,
                    // because finish clears this class's copy.
                    if (!isPickSeedV2) {// 旧版边拣边播回传批次信息
                        if (isFromPickSkip)
                            ErpPickSkipActivity.waveObject = waveObject;
                        else
                            ErpOfflinePickActivity.waveObject = waveObject;
                    }

                    setResult(RESULT_OK, intent);
                    overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
                    finish();
                }
            }
        }
    };

    /**
     * Refuses to open with no wave selected. Otherwise it hands waveObject to the table or list
     * viewer via a static field, chosen by _PickSeedShowType, then starts the class
     * GetLookSeedLast returns with request code 900.
     */
    protected void showSeeded() {
        if (waveObject == null) {
            setErrorInfo("请先选择批次");
            return;
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("title", "边拣边播");
        if (_PickSeedShowType.equalsIgnoreCase("table")) {
            ErpLookSkuSeededTableActivity.waveObject = waveObject;
        } else {
            ErpLookSkuSeededLastActivity.waveObject = waveObject;
        }
        bundle.putString("waveId", mWaveId);
        bundle.putString("skuId", mSkuId);
        bundle.putBoolean("isMustPickSeed", isMustPickSeed);
        bundle.putBoolean("isPickSeedV2", isPickSeedV2);
        intent.setClass(this, GetLookSeedLast());
        intent.putExtras(bundle);
        startActivityForResult(intent, 900);
        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a return from the settings screen is handled. The layer count is refreshed and
        // initData rebuilds the board and pages with the new column and label settings, then the
        // JSON is parsed and merged into list once more.
        if (requestCode == 100) {
            int layerCount = mLayerCount = getLayerCount();// 播种布版列数
            initData();

            showSetting(layerCount);
            if (!StringUtil.isEmpty(mJson)) {
                mJSONArray = JSONArray.parseArray(mJson);
                resetSeedBin(mJSONArray);
                loadSeedBinData(mJSONArray);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        /* 拦截返回键 */
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 按物理硬件返回键
            // 点击返回前检查是否查全部页码
            if (checkLookPage() && !isClickBack) {
                isClickBack = true; // 点击返回时更新，避免重复点击返回
                Intent data = new Intent();
                if (!isPickSeedV2) {// 旧版边拣边播回传批次信息
                    if (isFromPickSkip)
                        ErpPickSkipActivity.waveObject = waveObject;
                    else
                        ErpOfflinePickActivity.waveObject = waveObject;
                }
                setResult(RESULT_OK, data);
                overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
                finish();
            }
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    // 检查是否查全部页码
    private boolean checkLookPage() {
        if (positionList.size() < mTotalPage) {
            DialogJst.showError(mBaseActivity, "系统自动检测到您有未查看的播种页，请左划继续查看", 3);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void finish() {
        // waveObject is cleared after the base finish, so both exit paths copy it to the caller
        // before calling finish.
        super.finish();
        waveObject = null;
    }

    @Override
    protected String pageName() {
        return "边检边播";
    }

    @Override
    protected Map<String, Object> pageExt() {
        // Adds the wave id and offline flag to the base page parameters.
        Map<String, Object> mapParam = super.pageExt();
        mapParam.put("wave_id", mWaveId);
        mapParam.put("isOffline", isOfflineWave);
        return mapParam;
    }
}
