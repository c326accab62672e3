/*
 * Shows the bins of one seeding wave as a paged grid, lets the operator record a shortage on a
 * bin, and returns the adjusted quantities to the calling screen. Bin entries arrive as a JSON
 * string in the "menuJson" extra. loadSeedBinData merges entries that share an idx into the map
 * list read by every page's ErpLookSkuSeedNewAdapter, and initData splits that list into pages
 * sized from the screen height and the layer-count setting. Tapping a cell opens changeLackWindow,
 * and an accepted value rewrites mJSONArray and the cells through the two-argument
 * loadSeedBinData. Leaving runs calcTotalLack, then either finishes at once, shows the shortage
 * confirmation, or calls commit, which returns the reduced total and qtyList with result code 106.
 * Returning from the settings screen (request 100) reparses the original JSON and rebuilds the
 * pages, so shortage edits made in mJSONArray are lost.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.content.Intent;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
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
import com.tortarel.JustErp.app.wms.adapter.ErpLookSkuSeedNewAdapter;
import com.tortarel.JustErp.app.wms.adapter.LackAdapter;
import com.tortarel.JustErp.app.wms.adapter.MyViewPagerAdapter;
import com.tortarel.JustErp.app.wms.model.SrcSkuIdListModel;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ErpSeedLookPickActivity extends ErpBaseActivity {
    private GridView seedGrid;

    private JSONArray seedGridList;

    public static JSONObject waveObject;
    public static JSONObject pickObject;

    private ImageView mBack;
    private LayoutInflater inflater;
    private ViewPager viewPager;
    private List<View> viewPagerList;
    private ErpLookSkuSeedNewAdapter mAdapter;
    private String _WaveId = "";
    /**
     * Comma-terminated list of bin texts whose entries carry text2 作废, for example "3,5,"; each
     * rebuild resets it to empty before appending.
     */
    private String mCancle_Bin = "";
    private String mWaveObject = "";
    private String mJson = "";
    private String mPickObject = "";
    private String mPackId = "";
    /**
     * Set to true by the rebuilds whenever a 作废 entry is seen; none of them clears it again.
     */
    private boolean isCancle = false;
    private boolean isMustPickSeed;
    /**
     * Only mLackTotalNumber starts as ""; mLackNumber and mLackRightNumber start null. mLackNumber
     * is the shortage typed for mLackBinId, mLackRightNumber is the reference quantity shown
     * beside it in the confirmation, and mLackTotalNumber holds the result of calcTotalLack.
     */
    private String mLackNumber, mLackRightNumber, mLackTotalNumber = "";
    private String skuId = "";
    private String bin = "";
    private String combine_sku_id = "";
    /**
     * When above 0, cell quantities of at least this value, the seeded total and shortages are
     * integer-divided by it for display. At 0 every division branch is skipped and quantities are
     * shown as they come.
     */
    private int SrcKSkuListQty = 0;
    /**
     * Sum of the quantities in #99FF99 entries, added up by the rebuilds. commit subtracts the
     * total shortage from it before returning it as "qty".
     */
    private int qtyTotal = 0;
    /**
     * Read from the "noSeedQty" extra and handed back unchanged by commit.
     */
    private int noSeedQty = 0;
    private boolean isHaveChecked = false;
    private boolean isByEach = false;
    private boolean isSkuSn = false;
    private boolean isLoadInout = false;
    private boolean isBinLack = false;
    private boolean is_combine_sku = false;
    /**
     * When false and SrcKSkuListQty is above 0, an entered shortage is multiplied by the component
     * qty from SrcSkuIdList. Otherwise the entered number is used as the shortage directly.
     */
    private boolean is_pick_src_sku = false;

    /**
     * Cells per page, equal to columns times rows; initData recomputes it from the screen height.
     */
    private int mPageSize = 30;
    /**
     * Number of grid columns, taken from getLayerCount.
     */
    private int layerCount = 1;
    /**
     * Row height in dp from getMixHeight; it falls back to 72 when the setting is 0.
     */
    private int mixHeight = 72;
    private List<Integer> idxList;
    private List<String> seedList;
    private boolean isFinished = false;
    /**
     * Page indices, stored as strings, that have been shown at least once. checkLookPage compares
     * its size with totalPage.
     */
    private List<String> positionList = new ArrayList<String>();
    private boolean isLookAllPage = false;
    /**
     * One map per distinct idx, in the order each idx first appears. The same instance goes to
     * every page adapter in initData, and both loadSeedBinData overloads clear and refill it in
     * place.
     */
    private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
    private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
    private String skuSn = "";
    /**
     * Searched by sku_id to find the component qty used in the shortage rewrite.
     */
    private List<SrcSkuIdListModel> SrcSkuIdList = new ArrayList<SrcSkuIdListModel>();
    private ArrayList<String> ioList = new ArrayList<String>();
    /**
     * Starts from the "qtyList" extra. The two-argument loadSeedBinData clears and refills it, and
     * commit returns it to the caller.
     */
    private ArrayList<Integer> qtyList = new ArrayList<Integer>();

    /**
     * Working bin entries. The shortage rewrite, calcTotalLack and updateData all write into its
     * objects directly.
     */
    private JSONArray mJSONArray;

    private EditText searchEdit, inputEdit;
    private TextView titleTxt, settingBtn, settingTxt, mTvSearch, mTvShowBinId, mTextView_red_2,
            mTvPageTotal, mTvPageCurrent;
    private RelativeLayout settingLayout, mLayoutBottom, pageLayout;
    private Button mBtnSearch;
    private LinearLayout mLayout_1, mLayout_2, group;
    private ImageView mIvShowSearch;
    private TextView mTvShowSearch;
    private AutofitTextView mTextView_black;
    private SeedWaveModel seedWaveModel;
    /**
     * Pager adapter over the per-page grids that initData builds.
     */
    private MyViewPagerAdapter mMyViewPagerAdapter;
    /**
     * Popups for the shortage summary, the shortage input and the put-back list. Each show method
     * creates a new instance on every call.
     */
    protected MPopWindow mMPopWindow, mMPopWindow_lack, mMPopWindowBack;
    protected View mView, v, mViewBack;
    /**
     * One indicator dot per page; only the dot of the selected page uses point_focused.
     */
    private ImageView[] ivPoints;
    private int totalPage;
    /**
     * Holds the same array reference as mJSONArray, not a copy, so the in-place edits show through
     * it too.
     */
    private JSONArray mJSONArrayTemp;
    private JSONObject tempPickObject;
    private HashMap<String, String> mLackList;
    /**
     * Text of the bin whose shortage was last accepted. calcTotalLack skips that bin's #FFD700
     * entries and adds mLackNumber in their place.
     */
    private String mLackBinId;
    private LackAdapter mLackAdapter;

    View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == settingLayout) {
                // The settings screen is opened with request code 100, which is the only code
                // onActivityResult reacts to.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                intent.setClass(ErpSeedLookPickActivity.this, ErpLookPickSeededSettingActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 100);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            } else if (v == mBack) {
                calcTotalLack();
                if (!StringUtil.isEmpty(mLackTotalNumber)) {
                    if (StringUtil.toInt(mLackTotalNumber) <= 0) {
                        Intent mIntent = new Intent();
                        ErpSeedLookPickActivity.this.setResult(130, mIntent);
                        finish();
                    } else {
                        // calcTotalLack runs again because showConfirmWindow reads
                        // mLackTotalNumber, mLackNumber and mLackRightNumber.
                        calcTotalLack();
                        showConfirmWindow();
                    }
                }
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_erp_seed_look_pick_layout);

        inflater = this.getLayoutInflater();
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
        mTvPageTotal = (TextView) findViewById(R.id.tv_page_total);
        pageLayout = (RelativeLayout) findViewById(R.id.layout_page);
        group = (LinearLayout) findViewById(R.id.points);
        mTextView_red_2.setSelected(true);

        seedWaveModel = new SeedWaveModel();

        mBack = (ImageView) findViewById(R.id.top_back_btn_look);

        // Views must be bound first. initComponse reads the extras and fills list, and initData
        // must follow it because the page count comes from list.size().
        initComponse();

        initData();
    }

    private void initComponse() {
        titleTxt = (TextView) findViewById(R.id.top_title);
        titleTxt.setSelected(true);
        seedGrid = (GridView) findViewById(R.id.seedGridView);

        settingLayout.setOnClickListener(btnClick);
        mBack.setOnClickListener(btnClick);

        Bundle mBundle = this.getIntent().getExtras();
        // The extras are optional one by one; a missing key leaves the field's default in place.
        if (mBundle != null && mBundle.containsKey("waveId")) {
            _WaveId = mBundle.getString("waveId");
        }

        if (mBundle != null && mBundle.containsKey("noSeedQty")) {
            noSeedQty = mBundle.getInt("noSeedQty");
        }

        if (mBundle != null && mBundle.containsKey("qtyList")) {
            // Replaces the empty default list with the caller's per-bin quantities. A shortage
            // later rebuilds this list from mJSONArray.
            qtyList = mBundle.getIntegerArrayList("qtyList");
        }

        // A "title" extra switches to tip layout 1 and shows a 21 dp bottom bar. Because the bar
        // is visible, initData later subtracts those 21 dp from the grid height. A "skuId" extra
        // also replaces the title with the 播种(skuId) form.
        if (mBundle != null && mBundle.containsKey("title")) {
            this.setTitle(mBundle.getString("title"));
            if (mBundle.containsKey("skuId")) {
                skuId = mBundle.getString("skuId");
                this.setTitle("播种(" + skuId + ")");
            }
            mLayout_1.setVisibility(View.VISIBLE);
            mLayout_2.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLayoutBottom.getLayoutParams();
            // The 21 dp are converted to pixels with the display density before being set as the
            // bar height.
            params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 21,
                    this.getResources().getDisplayMetrics());
            mLayoutBottom.setLayoutParams(params);
            mLayoutBottom.setVisibility(View.VISIBLE);
        }

        // The raw string is kept in mJson so onActivityResult can reparse it. resetSeedBin must
        // run before loadSeedBinData because it rewrites each entry's text, which the cells then
        // copy.
        if (mBundle != null && mBundle.containsKey("menuJson")) {
            mJson = mBundle.getString("menuJson");
            if (!StringUtil.isEmpty(mJson)) {
                mJSONArray = JSONArray.parseArray(mJson);
                mJSONArrayTemp = mJSONArray;

                resetSeedBin(mJSONArray);
                loadSeedBinData(mJSONArray);
            }
        }
    }

    private void initData() {
        layerCount = getLayerCount();
        mixHeight = getMixHeight();
        int statusBarHeight = 0;
        // Status bar height comes from the platform dimen resource and stays 0 when that resource
        // is absent.
        int resourceId = mBaseContext.getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = mBaseContext.getResources().getDimensionPixelSize(resourceId);
        }
        WindowManager wm = getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // Grid height is the real screen height from getDpi minus 167 dp and the status bar.
        // Example: a 2340 px screen at density 3 with a 72 px status bar gives 2340 − 501 − 72 =
        // 1767 px.
        int height = getDpi() - DisplayUtil.dip2px(mBaseContext, 167) - statusBarHeight;
        if (mLayoutBottom.getVisibility() != View.GONE) {
            height = height - DisplayUtil.dip2px(mBaseContext, 21);
        }
        // Row height in pixels, from the mixHeight dp value, capped at 400 px.
        int layerRowCount = DisplayUtil.dip2px(mBaseContext, mixHeight);
        if (layerRowCount > 400) {
            layerRowCount = 400;
        }
        int layerCount2 = 1;
        // Rows per page: in the example, 72 dp at density 3 is 216 px, and 1767 / 216 = 8 rows.
        // When the height does not exceed one row, including the negative height that follows a 0
        // from getDpi, a single row is used.
        if (height > layerRowCount) {
            layerCount2 = height / layerRowCount;
        }
        // This local shadows the mixHeight field. It is the pixel height of each row passed to the
        // adapters: 1767 / 8 = 220 px in the example.
        int mixHeight = height / layerCount2;

        // With 4 columns and 8 rows a page holds 32 cells, so 70 cells give ceil(70 / 32) = 3
        // pages. An empty list gives 0 pages and takes the multi-page branch with no pages to
        // build.
        mPageSize = layerCount * layerCount2;
        totalPage = (int) (Math.ceil(list.size() * 1.0 / mPageSize));

        viewPagerList = new ArrayList<View>();

        // The single-page branch differs from the loop below only in hiding the page indicator.
        if (totalPage == 1) {
            pageLayout.setVisibility(View.GONE);
            seedGrid = (MyGridView) View.inflate(ErpSeedLookPickActivity.this,
                    R.layout.item_gridview_look_sku_seed, null);
            seedGrid.setNumColumns(layerCount);
            mAdapter = new ErpLookSkuSeedNewAdapter(mBaseContext, list, 0,
                    mPageSize, mixHeight);
            mAdapter.setOnBtnLack(new ErpLookSkuSeedNewAdapter.onBtnLack() {

                @Override
                public void lack(String bin, String qty, String bgcolor) {
                    // Cells with #FFD700, which already carry a shortage, can always be reopened.
                    // #99FF99 cells open only while isFinished is false. Any other colour shows
                    // the 该柜号不能修改！ error unless isFinished is true, and then nothing happens.
                    if (!bgcolor.equals("#FFD700")) {
                        if (bgcolor.equals("#99FF99") && !isFinished) {
                            changeLackWindow(bin, qty);
                        } else if (!isFinished) {
                            setErrorInfo("该柜号不能修改！");
                        }
                    } else {
                        changeLackWindow(bin, qty);
                    }
                }
            });
            seedGrid.setAdapter(mAdapter);
            viewPagerList.add(seedGrid);
            seedGrid.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @SuppressWarnings("deprecation")
                        @Override
                        public void onGlobalLayout() {
                            // The listener removes itself on the first layout pass, so its body
                            // runs only once.
                            seedGrid.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            int height = seedGrid.getHeight();
                            int width = seedGrid.getWidth();
                        }
                    });
        } else {
            pageLayout.setVisibility(View.VISIBLE);
            // Each page gets its own grid and adapter over the shared list, given its page index j
            // and mPageSize. After the loop, the mAdapter field refers to the last page's adapter.
            for (int j = 0; j < totalPage; j++) {
                seedGrid = (MyGridView) View.inflate(ErpSeedLookPickActivity.this,
                        R.layout.item_gridview_look_sku_seed, null);
                seedGrid.setNumColumns(layerCount);
                mAdapter = new ErpLookSkuSeedNewAdapter(mBaseContext, list, j,
                        mPageSize, mixHeight);
                // Same tap rule as in the single-page branch.
                mAdapter.setOnBtnLack(new ErpLookSkuSeedNewAdapter.onBtnLack() {

                    @Override
                    public void lack(String bin, String qty, String bgcolor) {
                        if (!bgcolor.equals("#FFD700")) {
                            if (bgcolor.equals("#99FF99") && !isFinished) {
                                changeLackWindow(bin, qty);
                            } else if (!isFinished) {
                                setErrorInfo("该柜号不能修改！");
                            }
                        } else {
                            changeLackWindow(bin, qty);
                        }
                    }
                });
                seedGrid.setAdapter(mAdapter);
                viewPagerList.add(seedGrid);
                seedGrid.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @SuppressWarnings("deprecation")
                            @Override
                            public void onGlobalLayout() {
                                seedGrid.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                int height = seedGrid.getHeight();
                                int width = seedGrid.getWidth();
                            }
                        });
            }
        }

        // The span covers only the character after 共, which is the first digit of the count. With
        // 12 pages only the "1" is red.
        SpannableString ss = new SpannableString("共" + totalPage + "页");
        ss.setSpan(new ForegroundColorSpan(0xFFFF0000), 1, 2,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvPageTotal.setText(ss);

        // The label starts at page 1 because the pager opens on its first page.
        SpannableString ss1 = new SpannableString("第1页");
        ss1.setSpan(new ForegroundColorSpan(0xFFFF0000), 1, 2,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvPageCurrent.setText(ss1);

        mMyViewPagerAdapter = new MyViewPagerAdapter(viewPagerList);
        viewPager.setAdapter(mMyViewPagerAdapter);

        // Dots are rebuilt and positionList starts over with page 0, since the first page counts
        // as viewed.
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

        // On every selection the page label and dots are updated, and the page index is recorded
        // once in positionList.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < totalPage; i++) {
                    if (i == position) {
                        SpannableString ss1 = new SpannableString("第" + (i + 1) + "页");
                        ss1.setSpan(new ForegroundColorSpan(0xFFFF0000), 1, 2,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        mTvPageCurrent.setText(ss1);

                        ivPoints[i].setImageResource(R.drawable.point_focused);
                        // When only page 0 is recorded, the selected page is added directly
                        // without searching the list.
                        if (positionList.size() == 1) {
                            positionList.add(String.valueOf(i));
                        } else {
                            boolean flag = false;
                            // Linear search prevents duplicates, so positionList.size() counts
                            // distinct pages viewed.
                            for (int j = 0; j < positionList.size(); j++) {
                                if (positionList.get(j).equals(String.valueOf(i))) {
                                    flag = true;
                                }
                            }
                            if (flag == false) {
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
        // The back key is handled here instead of by super.onKeyDown. Nothing happens until every
        // page has been shown; after that it commits directly when there is no shortage and
        // otherwise asks through showConfirmWindow.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (checkLookPage()) {
                calcTotalLack();
                // An empty or "0" total is set to "0" so that commit can parse it.
                if (StringUtil.isEmpty(mLackTotalNumber) || mLackTotalNumber.equals("0")) {
                    mLackTotalNumber = "0";
                    commit();
                } else {
                    showConfirmWindow();
                }
            }
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the put-back popup is showing, every touch aimed at the activity is dropped. The
        // popup itself is created not focusable and not outside-touchable.
        if ((mMPopWindowBack != null && mMPopWindowBack.isShowing())) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    protected void showConfirmWindowSkip(JSONArray mJSONArray) {
        // Both branches build an identical new popup and differ only in whether mMPopWindowBack
        // existed before.
        if (mMPopWindowBack == null) {
            mViewBack = getLayoutInflater().inflate(R.layout.popu_confirm_look, null);
            mMPopWindowBack = new MPopWindow(mViewBack, this);
            mMPopWindowBack.setFocusable(false);
            mMPopWindowBack.setOutsideTouchable(false);
            LinearLayout layout_back = (LinearLayout) mViewBack.findViewById(R.id.layout_back);
            final JSONArray jsonArrayNew = new JSONArray();
            JSONObject data;

            // Entries are merged by text, ignoring case, into jsonArrayNew, with seed_qty summed
            // through StringUtil.toInt. The first entry of each text is added as itself, so the
            // sums are written into that object of the passed array. Example: two entries of bin
            // "3" with seed_qty 2 and 5 give one line showing 7.
            for (int i = 0; i < mJSONArray.size(); i++) {
                data = mJSONArray.getJSONObject(i);
                data.put("text_bin", data.getString("text"));
                data.put("seed_qty", data.getString("seed_qty"));
                boolean isFind = false;

                for (int j = 0; j < jsonArrayNew.size(); j++) {
                    JSONObject jo = jsonArrayNew.getJSONObject(j);
                    if (jo.getString("text").equalsIgnoreCase(data.getString("text"))) {
                        jo.put("text_bin", data.getString("text"));
                        jo.put("seed_qty", StringUtil.toInt(data.getString("seed_qty")) + StringUtil.toInt(jo.getString("seed_qty")) + "");
                        isFind = true;
                    }
                }
                if (!isFind) {
                    jsonArrayNew.add(data);
                }
            }
            for (int i = 0; i < jsonArrayNew.size(); i++) {
                JSONObject jo = jsonArrayNew.getJSONObject(i);

                String text = jo.getString("text_bin");

                String seed_qty = jo.getString("seed_qty");

                // The shown quantity is integer-divided by SrcKSkuListQty when that is above 0; 12
                // with 4 shows 3.
                if (SrcKSkuListQty > 0) {
                    seed_qty = StringUtil.toInt(seed_qty) / SrcKSkuListQty + "";
                }

                View view = inflater.inflate(R.layout.common_textview, null);
                TextView textView = (TextView) view.findViewById(R.id.tv_bin_back);
                textView.setText(text + "号柜放回数量：" + seed_qty);
                layout_back.addView(view);
            }

            // Confirming hands the merged bins to updateData, which may commit and finish the
            // screen, and then closes the popup.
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
            mMPopWindowBack = new MPopWindow(mViewBack, this);
            mMPopWindowBack.setFocusable(false);
            mMPopWindowBack.setOutsideTouchable(false);
            LinearLayout layout_back = (LinearLayout) mViewBack.findViewById(R.id.layout_back);
            final JSONArray jsonArrayNew = new JSONArray();
            JSONObject data;
            // Same merge as in the first branch.
            for (int i = 0; i < mJSONArray.size(); i++) {

                data = mJSONArray.getJSONObject(i);
                data.put("text_bin", data.getString("text"));
                data.put("seed_qty", data.getString("seed_qty"));
                boolean isFind = false;

                for (int j = 0; j < jsonArrayNew.size(); j++) {
                    JSONObject jo = jsonArrayNew.getJSONObject(j);
                    if (jo.getString("text").equalsIgnoreCase(data.getString("text"))) {
                        jo.put("text_bin", data.getString("text"));
                        jo.put("seed_qty", StringUtil.toInt(data.getString("seed_qty")) + StringUtil.toInt(jo.getString("seed_qty")) + "");
                        isFind = true;
                    }
                }
                if (!isFind) {
                    jsonArrayNew.add(data);
                }

            }

            for (int i = 0; i < jsonArrayNew.size(); i++) {
                JSONObject jo = jsonArrayNew.getJSONObject(i);

                String text = jo.getString("text_bin");

                String seed_qty = jo.getString("seed_qty");

                // Same division as in the first branch.
                if (SrcKSkuListQty > 0) {
                    seed_qty = StringUtil.toInt(seed_qty) / SrcKSkuListQty + "";
                }

                View view = inflater.inflate(R.layout.common_textview, null);
                TextView textView = (TextView) view.findViewById(R.id.tv_bin_back);
                textView.setText(text + "号柜放回数量：" + seed_qty);
                layout_back.addView(view);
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

    private void resetSeedBin(JSONArray mJSONArray) {
        // Only when the ShowCellLayer setting equals "true", in any case, is each entry's text
        // replaced by the layer-position label from calcSeedBin. Otherwise the texts from the JSON
        // are kept.
        if (mSp.getJustSetting("ShowCellLayer").equalsIgnoreCase("true")) {
            JSONObject json;
            int pick_conf_index;
            for (int i = 0; i < mJSONArray.size(); i++) {
                json = mJSONArray.getJSONObject(i);
                pick_conf_index = json.getIntValue("idx");
                json.put("text", calcSeedBin(pick_conf_index));
            }
        }
    }

    protected String calcSeedBin(int idx) {
        int layerCount = getLayerCount();
        // 当一层格数为1时，显示柜子的第几号
        if (layerCount == 1) {
            return String.valueOf(idx + 1);
        }
        // The zero-based idx becomes a one-based layer and position. With 4 cells per layer, idx 6
        // gives 6 / 4 = 1 and 6 % 4 = 2, so "2-3". With 1 cell per layer, idx 6 gives "7".
        int x = idx / layerCount;
        int y = idx % layerCount;
        String layer = String.valueOf(x + 1);
        String pos = String.valueOf(y + 1);
        return layer + "-" + pos;
    }

    private void loadSeedBinData(JSONArray mJSONArray) {
        JSONObject jsonS;
        // idxMap groups entries by idx, read through StringUtil.getIntValue with default 0, so
        // entries without an idx share cell 0. list keeps one map per idx.
        Map<Object, Object> idxMap = new HashMap<Object, Object>();
        mCancle_Bin = "";
        HashMap<String, String> map;
        list.clear();
        Log.e("new:", mJSONArray.toJSONString());
        // cancelTotal is reset whenever a new idx first appears. cancel_qty therefore counts the
        // 作废 entries of a cell only while that cell's entries are adjacent in the array.
        int cancelTotal = 0;
        boolean isFind = false;// 是否查找到idx
        for (int i = 0; i < mJSONArray.size(); i++) {
            jsonS = mJSONArray.getJSONObject(i);
            HashMap<String, String> maptemp = new HashMap<String, String>();

            if (idxMap.containsKey(StringUtil.getIntValue(jsonS, "idx", 0))) {
                map = (HashMap<String, String>) idxMap.get(StringUtil.getIntValue(
                        jsonS, "idx", 0));
                isFind = true;
            } else {
                cancelTotal = 0;// 次数清0
                map = new HashMap<String, String>();
                idxMap.put(StringUtil.getIntValue(jsonS, "idx", 0), map);
                list.add(map);
                isFind = false;
            }

            if (jsonS.containsKey("text")) {
                map.put("text", jsonS.getString("text"));
            }

            // A 作废 entry appends its bin text to mCancle_Bin and raises the cell's cancel_qty.
            if (jsonS.containsKey("text2")
                    && jsonS.getString("text2").equals("作废")) {
                cancelTotal++;
                isCancle = true;
                mCancle_Bin += jsonS.getString("text") + ",";
                map.put("cancel_qty", String.valueOf(cancelTotal));
            }

            // Merge rules for text2: the first entry of a cell sets it. A later plain number is
            // added to an existing plain number, or replaces an existing 作废. Any other later value
            // is taken only if the cell has no text2 yet. Example: "2", "作废", "5" for one idx give
            // text2 7 and cancel_qty 1.
            if (jsonS.containsKey("text2")) {
                if (!isFind && !(map.containsKey("text2")
                        && map.get("text2").length() > 0
                        && StringUtil.isInteger(map.get("text2"))
                        && StringUtil.isInteger(jsonS.getString("text2")))) {
                    map.put("text2", jsonS.getString("text2"));
                } else if (jsonS.getString("text2") != null
                        && StringUtil.isInteger(jsonS.getString("text2"))
                        && map.get("text2") != null
                        && StringUtil.isInteger(map.get("text2"))) {
                    map.put(
                            "text2",
                            Integer.parseInt(jsonS.getString("text2"))
                                    + Integer.parseInt(map.get("text2"))
                                    + "");
                } else if (jsonS.getString("text2") != null
                        && StringUtil.isInteger(jsonS.getString("text2"))
                        && map.get("text2") != null
                        && map.get("text2").equalsIgnoreCase("作废")) {
                    map.put("text2", jsonS.getString("text2"));
                } else if (jsonS.getString("text2") != null
                        && map.get("text2") == null) {
                    map.put("text2", jsonS.getString("text2"));
                }
            }

            if (jsonS.containsKey("bgcolor")) {
                // The first entry sets the cell colour. Later entries override it only with
                // #99FF99, so one green entry makes the whole cell green.
                if (!isFind || jsonS.getString("bgcolor").equals("#99FF99")) {
                    map.put("bgcolor", jsonS.getString("bgcolor"));
                }
            }
            if (jsonS.containsKey("color")) {
                map.put("color", jsonS.getString("color"));
            }
            if (jsonS.containsKey("is_limit_producedbatch")) {
                map.put("is_limit_producedbatch",
                        jsonS.getString("is_limit_producedbatch"));
            }
            // Only #99FF99 entries count toward qtyTotal. A text2 of the form "qty  缺lack"
            // contributes only its qty, cut at the first space. qtyTotal is not reset here;
            // onActivityResult zeroes it before calling this again.
            if (jsonS.containsKey("bgcolor") && jsonS.getString("bgcolor").equals("#99FF99")) {
                map.put("seed_qty", jsonS.getString("text2"));
                String qty = jsonS.getString("text2");

                if (jsonS.getString("text2").contains("缺")) {
                    qty = qty.substring(0, jsonS.getString("text2").indexOf(" "));
                }
                int seedQty = Integer.parseInt(qty);
                qtyTotal = qtyTotal + seedQty;
            }
        }
        Log.e("list pickNew:", list.toString());
        // With SrcKSkuListQty above 0, every plain-number text2 of at least that value is
        // integer-divided by it: 12 with 4 shows 3, while 3 with 4 stays 3. Non-numeric values
        // such as 作废 are skipped.
        if (SrcKSkuListQty > 0) {
            for (int j = 0; j < list.size(); j++) {
                if (list.get(j).containsKey("text2")
                        && list.get(j).get("text2") != null) {
                    Pattern pattern = Pattern.compile("^[-\\+]?[\\d]+$");
                    Matcher isNum = pattern.matcher(list.get(j).get("text2"));
                    if (!isNum.matches()) {
                        continue;
                    }
                    int getTextNum = Integer.parseInt(list.get(j).get("text2"));
                    if (getTextNum >= SrcKSkuListQty) {
                        map = new HashMap<String, String>();
                        map = list.get(j);
                        map.put(
                                "text2",
                                String.valueOf(getTextNum / SrcKSkuListQty));
                    }
                }
            }
        }
        // The header shows the seeded total, integer-divided by SrcKSkuListQty when that is above
        // 0.
        showSetting(bin, SrcKSkuListQty > 0 ? qtyTotal / SrcKSkuListQty : qtyTotal);
    }

    /**
     * Rebuilds the cells after a shortage of sku_num is entered for binName. The entries of that
     * bin in mJSONArray are rewritten in place as "qty  缺lack", get lack, seed_qty, picked_qty and
     * seededQty, and turn #FFD700. qtyList is rebuilt from scratch. Any exception is shown as an
     * error, and leaves list partly rebuilt and the adapter not refreshed.
     */
    private void loadSeedBinData(String sku_num, String binName) {
        try {
            JSONObject jsonS;
            // Entries are grouped by idx as in the other overload, but without cancel counting.
            // Every entry's bgcolor is copied, so the last coloured entry of a cell decides its
            // colour, except for the target bin, which is forced to #FFD700.
            Map<Object, Object> idxMap = new HashMap<Object, Object>();
            mCancle_Bin = "";
            HashMap<String, String> map;
            seedGridList = new JSONArray();
            list.clear();
            qtyList.clear();
            for (int i = 0; i < mJSONArray.size(); i++) {
                jsonS = mJSONArray.getJSONObject(i);
                HashMap<String, String> maptemp = new HashMap<String, String>();

                if (idxMap.containsKey(StringUtil.getIntValue(jsonS, "idx", 0))) {
                    map = (HashMap<String, String>) idxMap.get(StringUtil
                            .getIntValue(jsonS, "idx", 0));
                } else {
                    map = new HashMap<String, String>();
                    idxMap.put(StringUtil.getIntValue(jsonS, "idx", 0), map);
                    list.add(map);
                }

                if (jsonS.containsKey("text")) {
                    map.put("text", jsonS.getString("text"));
                }

                if (jsonS.containsKey("text2")) {
                    // 直接重写text2
                    if (jsonS.containsKey("text")
                            && binName.equals(jsonS.getString("text"))) {
                        // 不是按子件拣到货，SrcKSkuListQty大于0
                        if (!is_pick_src_sku && SrcKSkuListQty > 0) {
                            String qty = jsonS.getString("text2");
                            if (jsonS.getString("text2").contains("缺")) {
                                qty = qty.substring(0, jsonS.getString("text2")
                                        .indexOf(" "));
                            }

                            // 子件数单独算
                            int qSrc = 0;
                            // qSrc is the qty of the SrcSkuIdList row whose src_sku_id matches the
                            // entry's sku_id, ignoring case; the last match wins. The shortage in
                            // pieces is sku_num × qSrc. Example: qty 12, sku_num 2, qSrc 3 give
                            // "12  缺6", seed_qty 6 and mLackRightNumber 12 / 3 = 4.
                            for (int j = 0; j < SrcSkuIdList.size(); j++) {
                                if (SrcSkuIdList.get(j).src_sku_id
                                        .equalsIgnoreCase(jsonS.getString("sku_id"))) {
                                    qSrc = Integer.parseInt(SrcSkuIdList.get(j).qty);
                                }
                            }
                            int lackNumber = Integer.parseInt(sku_num) * qSrc;
                            // text2 is written as qty, two spaces, 缺, then the shortage. Every
                            // parser in this class splits that form at the first space and after
                            // 缺. Because qty was stripped of any old suffix, an earlier shortage
                            // on the entry is replaced, not added to.
                            jsonS.put("text2", qty + "  缺"
                                    + lackNumber);
                            jsonS.put("lack", lackNumber);

                            if (jsonS.getString("text2").contains("缺")) {
                                qty = qty.substring(0, jsonS.getString("text2")
                                        .indexOf(" "));
                            }

                            int seedNumber = Integer.parseInt(qty) - lackNumber;

                            mLackRightNumber = String.valueOf(Integer.parseInt(qty) / qSrc);

                            jsonS.put("seed_qty", seedNumber);
                            jsonS.put("picked_qty", seedNumber);
                            jsonS.put("seededQty", seedNumber);
                            qtyList.add(seedNumber);
                            // When the cell already holds text2 from an earlier entry with the
                            // same idx, both quantities and both shortages are summed into the
                            // cell text.
                            if (map.containsKey("text2") && map.get("text2").length() > 0) {
                                String test2 = Integer.parseInt(qty)
                                        + Integer.parseInt(map.get("text2").substring(0,
                                        jsonS.getString("text2").indexOf(" ")))
                                        + "  缺"
                                        + (lackNumber + Integer.parseInt(map.get(
                                        "text2").substring(
                                        jsonS.getString("text2").indexOf("缺") + 1,
                                        jsonS.getString("text2").length())));
                                map.put("text2", test2);
                            } else {
                                map.put("text2",
                                        qty + "  缺"
                                                + lackNumber);
                            }
                        }
                        // 按子件拣到货
                        else {
                            // Here the entered shortage is used as is. Example: text2 "10  缺2" and
                            // sku_num 3 become "10  缺3", and seed_qty 7 goes into qtyList.
                            // mLackRightNumber takes the whole new text2.
                            String qty = jsonS.getString("text2");
                            if (jsonS.getString("text2").contains("缺")) {
                                qty = qty.substring(0, jsonS.getString("text2")
                                        .indexOf(" "));
                            }

                            map.put("text2",
                                    qty + "  缺"
                                            + sku_num);
                            jsonS.put("text2",
                                    qty + "  缺"
                                            + sku_num);
                            mLackRightNumber = jsonS.getString("text2");

                            jsonS.put("lack", sku_num);
                            int lackNumber = Integer.parseInt(sku_num);
                            if (jsonS.getString("text2").contains("缺")) {
                                qty = qty.substring(0, jsonS.getString("text2")
                                        .indexOf(" "));
                            }
                            int seedNumber = Integer.parseInt(qty) - lackNumber;
                            jsonS.put("seed_qty", seedNumber);
                            jsonS.put("picked_qty", seedNumber);
                            jsonS.put("seededQty", seedNumber);
                            qtyList.add(seedNumber);
                        }
                    } else if (SrcKSkuListQty > 0 && jsonS.getString("text2").contains("缺")) {
                        if (map.containsKey("text2") && map.get("text2").length() > 0) {
                            int qty = Integer.parseInt(jsonS.getString("text2").substring(0,
                                    jsonS.getString("text2").indexOf(" ")));
                            int lackNum = Integer.parseInt(jsonS.getString("text2").substring(
                                    jsonS.getString("text2").indexOf("缺") + 1,
                                    jsonS.getString("text2").length()));

                            int mapQty = Integer.parseInt(map.get("text2").substring(0,
                                    jsonS.getString("text2").indexOf(" ")));
                            int mapLack = Integer.parseInt(map.get("text2").substring(
                                    jsonS.getString("text2").indexOf("缺") + 1,
                                    jsonS.getString("text2").length()));
                            int seedQty = qty + mapQty;
                            int lackQty = lackNum + mapLack;
                            String test2 = seedQty + "  缺"
                                    + lackQty;
                            map.put("text2", test2);

                            qtyList.add(seedQty - lackQty);
                            Log.e("text2:", map.toString());
                        } else {
                            map.put("text2", jsonS.getString("text2"));
                            qtyList.add(Integer.parseInt(jsonS.getString("text2")));
                        }


                    } else if ((map.containsKey("text2")
                            && map.get("text2").length() > 0
                            && StringUtil.isInteger(map.get("text2"))
                            && StringUtil.isInteger(jsonS.getString("text2")))) {
                        // Two plain-number entries of one cell are summed into the cell's text2.
                        map.put(
                                "text2",
                                Integer.parseInt(jsonS.getString("text2"))
                                        + Integer.parseInt(map.get("text2"))
                                        + "");

                        qtyList.add(Integer.parseInt(jsonS.getString("text2"))
                                + Integer.parseInt(map.get("text2")));

                    } else {
                        // First value for the cell. qtyList gets quantity minus shortage for the
                        // "qty  缺lack" form, the number itself for a plain value, and nothing for
                        // 作废.
                        map.put("text2", jsonS.getString("text2"));
                        if (jsonS.getString("text2").contains("缺")) {
                            String qty = jsonS.getString("text2").substring(0, jsonS.getString("text2")
                                    .indexOf(" "));
                            int lackNum = Integer.parseInt(jsonS.getString("text2").substring(
                                    jsonS.getString("text2").indexOf("缺") + 1,
                                    jsonS.getString("text2").length()));
                            int seedQty = Integer.parseInt(qty) - lackNum;
                            qtyList.add(seedQty);
                        } else if (!jsonS.getString("text2").contains("作废")) {
                            qtyList.add(Integer.parseInt(jsonS.getString("text2")));
                        }
                    }
                }

                if (jsonS.containsKey("bgcolor")) {
                    // The target bin turns #FFD700 in both the cell and the source entry.
                    // calcTotalLack and the tap handler use that colour to recognise it.
                    if (jsonS.containsKey("text")
                            && binName.equals(jsonS.getString("text"))) {
                        map.put("bgcolor", "#FFD700");
                        jsonS.put("bgcolor", "#FFD700");
                    } else {
                        map.put("bgcolor", jsonS.getString("bgcolor"));
                    }
                }

                if (jsonS.containsKey("color")) {
                    map.put("color", jsonS.getString("color"));
                }

                // 作废 entries are collected again, because mCancle_Bin was reset at the start of
                // this rebuild.
                if (jsonS.containsKey("text2")
                        && jsonS.getString("text2").equals("作废")) {
                    isCancle = true;
                    mCancle_Bin += jsonS.getString("text") + ",";
                }
            }
            Log.e("list:", list.toString());
            // Display scaling as in the other overload, extended to the shortage form: "12  缺4"
            // with SrcKSkuListQty 4 shows "3  缺1".
            if (SrcKSkuListQty > 0) {
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j).containsKey("text2") && list.get(j).get("text2") != null) {
                        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]+$");
                        String text2 = list.get(j).get("text2");

                        if (!text2.contains("缺")) {
                            Matcher isNum = pattern.matcher(text2);
                            if (isNum.matches()) {
                                int getTextNum = Integer
                                        .parseInt(list.get(j).get("text2"));
                                if (getTextNum >= SrcKSkuListQty) {
                                    map = new HashMap<String, String>();
                                    map = list.get(j);
                                    map.put(
                                            "text2",
                                            String.valueOf(getTextNum
                                                    / SrcKSkuListQty));
                                }
                            }
                        } else {
                            int getTextNum = Integer
                                    .parseInt(list.get(j).get("text2").substring(0, text2.indexOf(" ")));
                            if (getTextNum >= SrcKSkuListQty) {
                                int lackNum = Integer
                                        .parseInt(list.get(j).get("text2").substring(text2.indexOf("缺") + 1, text2.length()));
                                map = new HashMap<String, String>();
                                map = list.get(j);
                                map.put("text2", String.valueOf(getTextNum / SrcKSkuListQty) + "  缺" + String.valueOf(lackNum / SrcKSkuListQty));
                            }
                        }
                    }
                }
            }
            Log.e("list2:", list.toString());

            // mAdapter is the last page's adapter, and list is the same instance every page
            // adapter received, refilled in place. notifyDataSetChanged then refreshes the pager.
            mAdapter.changeListData(list);
            mMyViewPagerAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            // The error dialog is the only sign of failure; list may be half rebuilt at that
            // point.
            DialogJst.showError(mBaseActivity, e, 4);
        }
    }

    private int getLayerCount() {
        // Columns per layer come from the LayerCount setting when it is non-empty, or else from
        // the base default _LayerCount. A 0 becomes 1, which keeps the division and modulo in
        // calcSeedBin and the grid column count above zero.
        int intValue = _LayerCount;
        String layerCount = mSp.getJustSetting("LayerCount");
        if (!StringUtil.isEmpty(layerCount)) {
            intValue = Integer.parseInt(layerCount);
        }
        return intValue == 0 ? 1 : intValue;
    }

    private void showSetting(String bin, int qtyTotal) {
        settingTxt.setText("播种数:" + qtyTotal);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result from the settings screen triggers a rebuild from the original mJson string.
        // mJSONArray is reparsed, so in-place shortage edits are dropped. qtyTotal is zeroed
        // because loadSeedBinData adds to it. initData then recreates pages, adapters and
        // positionList for the new column count, while mLackNumber and mLackBinId keep their
        // values.
        if (requestCode == 100) {
            layerCount = getLayerCount();
            if (!StringUtil.isEmpty(mJson)) {
                qtyTotal = 0;
                mJSONArray = JSONArray.parseArray(mJson);

                resetSeedBin(mJSONArray);
                loadSeedBinData(mJSONArray);
            }
            initData();
        }
    }

    protected void showConfirmWindow() {
        // A new popup is built on every call. The first call, when mMPopWindow is still null,
        // labels the reference quantity 应播; later calls label it 应拣. Its values are read from the
        // shortage fields, so calcTotalLack has to run before it.
        if (mMPopWindow == null) {
            v = getLayoutInflater().inflate(R.layout.popu_look_sku_seed, null);
            mMPopWindow = new MPopWindow(v, this);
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
                tv_lack_info_1.setText("(应播:");
                tv_lack_info_2.setText(")");
            }
            if (!StringUtil.isEmpty(mLackNumber)) {

                tv_lack_bin_id_number.setText(mLackNumber);
            }
            if (!StringUtil.isEmpty(mLackRightNumber)) {

                tv_lack_bin_id_right.setText(mLackRightNumber);
            }


            // Confirm calls commit, which returns quantities with result 106. Cancel closes with
            // result 130 and no quantities. The close icon only hides the popup.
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
                            Intent mIntent = new Intent();
                            ErpSeedLookPickActivity.this.setResult(130, mIntent);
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
        } else {
            v = getLayoutInflater().inflate(R.layout.popu_look_sku_seed, null);
            mMPopWindow = new MPopWindow(v, this);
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
                            Intent mIntent = new Intent();
                            ErpSeedLookPickActivity.this.setResult(130, mIntent);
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
            JSONObject mJSONObject;
            int total = 0;
            int lackTatal = 0;
            int lockTotal = 0;
            int leftQty = 0;
            for (int i = 0; i < mJSONArray.size(); i++) {
                mJSONObject = mJSONArray.getJSONObject(i);

                if (mJSONObject.containsKey("bgcolor")) {
                    // Every #FFD700 entry other than mLackBinId is expected to hold text2 as "qty
                    // 缺lack". Its lack, seed_qty and picked_qty are rewritten from that text, and
                    // its shortage is added to the sum.
                    if (mJSONObject.getString("bgcolor").equals("#FFD700") && mJSONObject.containsKey("text") && !mJSONObject.getString("text").equals(mLackBinId)) {
                        String qty = mJSONObject.getString("text2");
                        total = Integer.parseInt(qty.substring(0, qty.indexOf(" ")));
                        lockTotal = Integer.parseInt(qty.substring(qty.indexOf("缺") + 1));
                        lackTatal += lockTotal;
                        mJSONObject.put("lack", "" + lockTotal);

                        leftQty = total - lockTotal;
                        mJSONObject.put("seed_qty", leftQty);
                        mJSONObject.put("picked_qty", leftQty);
                    }
                }
            }
            // The bin just edited contributes mLackNumber as typed; in the component mode, the
            // other bins' sum is first integer-divided by SrcKSkuListQty. Example: other bins "10
            // 缺2" and "6  缺1" with mLackNumber "3" give a total of 6. Without mLackNumber, the
            // other bins' sum is used undivided.
            if (!StringUtil.isEmpty(mLackNumber)) {
                int numberRightLack = Integer.parseInt(mLackNumber);
                if (!is_pick_src_sku && SrcKSkuListQty > 0) {
                    lackTatal = lackTatal / SrcKSkuListQty;
                }
                lackTatal += numberRightLack;
            }
            mLackTotalNumber = String.valueOf(lackTatal);
        } catch (Exception e) {
            // A parse failure is only logged, so mLackTotalNumber keeps its previous value, which
            // starts as "".
            e.printStackTrace();
        }

    }

    private void commit() {
        // mLackTotalNumber must hold an integer string here. qtyTotal 20 with a total shortage of
        // 6 returns qty 14 together with skuId, qtyList and noSeedQty under result code 106.
        qtyTotal -= Integer.parseInt(mLackTotalNumber);
        Intent mIntent = new Intent();
        Bundle mBundle = new Bundle();
        mBundle.putString("skuId", skuId);
        mBundle.putInt("qty", qtyTotal);
        mBundle.putIntegerArrayList("qtyList", qtyList);
        mBundle.putInt("noSeedQty", noSeedQty);
        mIntent.putExtras(mBundle);
        setResult(106, mIntent);
        finish();
    }

    private boolean checkLookPage() {
        // Returns true once the number of distinct pages shown reaches totalPage. Otherwise an
        // error asks the operator to swipe on to the pages still unseen.
        if (positionList.size() < totalPage) {
            DialogJst.showError(
                    mBaseActivity,
                    "系统自动检测到您有未完成的播种页，请左划屏幕继续播种",
                    3);
            return false;
        } else {
            return true;
        }
    }

    private int getDpi() {
        // Returns the real display height in pixels, using Display.getRealMetrics called through
        // reflection. On any failure it returns 0, and initData then falls back to one row per
        // page.
        Display display = this.getWindowManager().getDefaultDisplay();
        DisplayMetrics dpi = new DisplayMetrics();
        int screenHeight = 0;
        @SuppressWarnings("rawtypes")
        Class c;
        try {
            c = Class.forName("android.view.Display");
            @SuppressWarnings("unchecked")
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dpi);
            screenHeight = dpi.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return screenHeight;
    }

    // 获取混排高度
    private int getMixHeight() {
        // Uses the MixHeight setting when it is non-empty, or else the base default _MixHeight. A
        // 0 becomes 72 dp.
        int intValue = _MixHeight;
        String mixHeight = mSp.getJustSetting("MixHeight");
        if (!StringUtil.isEmpty(mixHeight)) {
            intValue = Integer.parseInt(mixHeight);
        }
        return intValue == 0 ? 72 : intValue;
    }

    protected void changeLackWindow(final String bin, String qty) {
        // Both branches build a new popup on every call, so the listeners capture this call's bin
        // and qty. The first branch also pre-fills the raw qty before trimming it.
        if (mMPopWindow_lack == null) {
            mView = getLayoutInflater().inflate(R.layout.popu_look_sku_seed_lack, null);
            mMPopWindow_lack = new MPopWindow(mView, this);
            final EditText lack_number = (EditText) mView.findViewById(R.id.tv_lack_number);

            lack_number.setText(qty);
            int number = 0;
            // The cell text may be "qty  缺lack". Only qty, cut at the first space, is offered in
            // the field and used as the upper limit for the shortage.
            if (!StringUtil.isEmpty(qty)) {
                if (qty.contains("缺")) {
                    qty = qty.substring(0, qty.indexOf(" "));
                }
                lack_number.setText(qty);
                number = Integer.parseInt(qty);
            }
            final int finalPick_number = number;
            mView.findViewById(R.id.btn_commit).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int getPick_number = 0;
                            if (!StringUtil.isEmpty(lack_number.getText().toString())) {
                                getPick_number = Integer.parseInt(lack_number.getText()
                                        .toString());
                            }

                            if (StringUtil
                                    .isEmpty(lack_number.getText().toString())) {
                                ErpSeedLookPickActivity.this.showToast("请输入缺货数量");
                            } else if (getPick_number <= 0 || getPick_number > finalPick_number) {
                                ErpSeedLookPickActivity.this.showToast("缺货数量需小于应拣数量,大于0");
                            } else {
                                // Accepting records the shortage and bin for calcTotalLack and
                                // showConfirmWindow before the cells are rebuilt for that bin.
                                mLackNumber = lack_number.getText()
                                        .toString();
                                mLackBinId = bin;
                                loadSeedBinData(mLackNumber, bin);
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
            mView.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMPopWindow_lack.dismiss();
                }
            });

        } else {
            mView = getLayoutInflater().inflate(R.layout.popu_look_sku_seed_lack, null);
            mMPopWindow_lack = new MPopWindow(mView, this);
            final EditText lack_number = (EditText) mView.findViewById(R.id.tv_lack_number);

            int number = 0;
            // Same trimming and limit as in the first branch.
            if (!StringUtil.isEmpty(qty)) {
                if (qty.contains("缺")) {
                    qty = qty.substring(0, qty.indexOf(" "));
                }
                lack_number.setText(qty);
                number = Integer.parseInt(qty);
            }
            final int finalPick_number = number;

            mView.findViewById(R.id.btn_commit).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int getPick_number = 0;
                            if (!StringUtil.isEmpty(lack_number.getText().toString())) {
                                getPick_number = Integer.parseInt(lack_number.getText()
                                        .toString());
                            }

                            if (StringUtil
                                    .isEmpty(lack_number.getText().toString())) {
                                ErpSeedLookPickActivity.this.showToast("请输入缺货数量");
                            } else if (getPick_number <= 0 || getPick_number > finalPick_number) {
                                ErpSeedLookPickActivity.this.showToast("缺货数量需小于应拣数量,大于0");
                            } else {
                                // Same acceptance steps as in the first branch.
                                mLackNumber = lack_number.getText()
                                        .toString();
                                mLackBinId = bin;
                                loadSeedBinData(mLackNumber, bin);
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
            mView.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMPopWindow_lack.dismiss();
                }
            });
        }
        mMPopWindow_lack.showPop(mView, Gravity.CENTER, 0, 0);
    }

    private void updateData(JSONArray jsonArrayNew) {
        // Runs when the put-back popup is confirmed. The listed bins lose their seeds, the cells
        // are rebuilt, and the screen commits when every #FFD700 entry already has a lack value.
        mCancle_Bin = "";
        qtyTotal = 0;
        seedGridList = new JSONArray();
        JSONArray mJSONArray2 = new JSONArray();
        for (int i = 0; i < jsonArrayNew.size(); i++) {
            JSONObject data = jsonArrayNew.getJSONObject(i);
            String text = data.getString("text");
            for (int j = 0; j < mJSONArray.size(); j++) {
                JSONObject jsonObject = mJSONArray.getJSONObject(j);
                boolean isFindTemp = false;

                for (int k = 0; k < mJSONArray2.size(); k++) {
                    JSONObject jo = mJSONArray2.getJSONObject(k);
                    if (jo.containsKey("text") && jsonObject.containsKey("text") && jo.getString("text").equalsIgnoreCase(jsonObject.getString("text"))) {
                        jo.put("seed_qty", StringUtil.toInt(jo.getString("seed_qty")) + StringUtil.toInt(jsonObject.getString("seed_qty")) + "");
                        isFindTemp = true;
                    }
                }
                if (!isFindTemp) {
                    mJSONArray2.add(jsonObject);
                }
            }

        }

        // Every coloured entry whose text matches a returned bin is set to #FFFFFF, with seed_qty
        // and picked_qty set to 0.
        for (int i = 0; i < jsonArrayNew.size(); i++) {
            JSONObject data = jsonArrayNew.getJSONObject(i);
            String text = data.getString("text");
            for (int j = 0; j < mJSONArray.size(); j++) {
                JSONObject jsonObject = mJSONArray.getJSONObject(j);

                if (jsonObject.containsKey("bgcolor") && jsonObject.containsKey("text")) {
                    if (text.equals(jsonObject.getString("text"))) {
                        jsonObject.put("bgcolor", "#FFFFFF");
                        jsonObject.put("seed_qty", 0);
                        jsonObject.put("picked_qty", 0);
                    }
                }
            }
        }

        JSONObject jsonS;
        Map<Object, Object> idxMapTemp = new HashMap<Object, Object>();
        HashMap<String, String> map;
        // This local list shadows the list field. The cells rebuilt here form a new list that is
        // handed to mAdapter at the end, and the field list is left unchanged.
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        int cancelTotal = 0;
        boolean isFind = false;// 是否查找到idx
        for (int i = 0; i < mJSONArray.size(); i++) {
            jsonS = mJSONArray.getJSONObject(i);
            HashMap<String, String> maptemp = new HashMap<String, String>();

            // Grouping by idx, cancel counting and text2 merging follow the same rules as the
            // one-argument loadSeedBinData.
            if (idxMapTemp.containsKey(StringUtil.getIntValue(jsonS, "idx", 0))) {
                map = (HashMap<String, String>) idxMapTemp
                        .get(StringUtil.getIntValue(jsonS, "idx", 0));
                isFind = true;
            } else {
                cancelTotal = 0;// 次数清0
                map = new HashMap<String, String>();
                idxMapTemp.put(StringUtil.getIntValue(jsonS, "idx", 0), map);
                list.add(map);
                isFind = false;
            }

            if (jsonS.containsKey("text")) {
                map.put("text", jsonS.getString("text"));
            }

            if (jsonS.containsKey("text2")
                    && jsonS.getString("text2").equals("作废")) {
                cancelTotal++;
                isCancle = true;
                mCancle_Bin += jsonS.getString("text") + ",";
                map.put("cancel_qty", String.valueOf(cancelTotal));
            }

            if (jsonS.containsKey("text2")) {
                if (!isFind && !(map.containsKey("text2") && map.get("text2").length() > 0
                        && StringUtil.isInteger(map.get("text2"))
                        && StringUtil.isInteger(jsonS.getString("text2")))) {
                    map.put("text2", jsonS.getString("text2"));
                } else if (jsonS.getString("text2") != null
                        && StringUtil.isInteger(jsonS.getString("text2"))
                        && map.get("text2") != null
                        && StringUtil.isInteger(map.get("text2"))) {
                    map.put("text2", Integer.parseInt(jsonS.getString("text2")) + Integer.parseInt(map.get("text2")) + "");
                } else if (jsonS.getString("text2") != null
                        && StringUtil.isInteger(jsonS.getString("text2"))
                        && map.get("text2") != null
                        && map.get("text2").equalsIgnoreCase("作废")) {
                    map.put("text2", jsonS.getString("text2"));
                } else if (jsonS.getString("text2") != null
                        && map.get("text2") == null) {
                    map.put("text2", jsonS.getString("text2"));
                }
            }

            if (jsonS.containsKey("bgcolor")) {
                if (!isFind || jsonS.getString("bgcolor").equals("#99FF99")) {
                    map.put("bgcolor", jsonS.getString("bgcolor"));
                }
            }
            if (jsonS.containsKey("color")) {
                map.put("color", jsonS.getString("color"));
            }

            if (jsonS.containsKey("is_limit_producedbatch")) {
                map.put("is_limit_producedbatch",
                        jsonS.getString("is_limit_producedbatch"));
            }


            // #99FF99 entries add text2 to qtyTotal through StringUtil.toInt. Any other entry sets
            // the cell's text2 and seed_qty to 0, even after a green entry of the same idx, so the
            // returned bins show 0.
            if (jsonS.containsKey("bgcolor")
                    && jsonS.getString("bgcolor").equals("#99FF99")) {
                map.put("seed_qty", jsonS.getString("text2"));
                qtyTotal = qtyTotal + StringUtil.toInt(jsonS.getString("text2"));
            } else {
                map.put("seed_qty", "0");
                map.put("text2", "0");
            }
        }

        Log.e("list pickNew:", list.toString());

        // With SrcKSkuListQty above 0, qtyTotal and every plain-number cell of at least that value
        // are integer-divided by it.
        if (SrcKSkuListQty > 0) {
            qtyTotal = qtyTotal / SrcKSkuListQty;
            for (int j = 0; j < list.size(); j++) {
                if (list.get(j).containsKey("text2") && list.get(j).get("text2") != null) {
                    Pattern pattern = Pattern.compile("^[-\\+]?[\\d]+$");
                    Matcher isNum = pattern.matcher(list.get(j).get("text2"));
                    if (!isNum.matches()) {
                        continue;
                    }
                    int getTextNum = Integer.parseInt(list.get(j).get("text2"));
                    if (getTextNum >= SrcKSkuListQty) {
                        map = new HashMap<String, String>();
                        map = list.get(j);
                        map.put("text2", String.valueOf(getTextNum / SrcKSkuListQty));
                    }
                }
            }
        }

        showSetting(bin, SrcKSkuListQty > 0 ? qtyTotal / SrcKSkuListQty : qtyTotal);

        boolean isComit = true;


        // Commit only when every #FFD700 entry already has a lack key. calcTotalLack then
        // refreshes the total, and commit finishes with result 106.
        for (int i = 0; i < mJSONArray.size(); i++) {
            JSONObject jsonObject = mJSONArray.getJSONObject(i);

            if (jsonObject.containsKey("bgcolor")) {
                if (jsonObject.getString("bgcolor").equals("#FFD700") && !jsonObject.containsKey("lack")) {
                    isComit = false;
                }
            }
        }

        if (isComit) {
            calcTotalLack();
            commit();
        }


        // mAdapter, the last page's adapter, receives the new local list built above.
        mAdapter.changeListData(list);

    }

}
