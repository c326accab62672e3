/*
 * Runs the bin-confirmation step of pick-and-seed for one picked SKU: a paged grid of seeding
 * cells, one per distinct idx, that the operator confirms by scanning bin labels, with shortage
 * entry per bin and a final submit to the server. Intent extras fill mJSONArray with raw rows. The
 * loadSeedBinData overloads and updateData merge rows that share an idx into the cell maps in
 * list, which every page adapter built by initData reads. Scanning the label of a #FFD700 row
 * turns it #99FF99 and adds its quantity to qtyTotal; once no #FFD700 row is left without a lack
 * key, calcTotalLack adjusts the totals and commit posts PickSeedCheckToNext. The reply either
 * opens a put-back dialog that feeds updateData, or ends the screen with a result bundle;
 * initComponse must run before initData, because the pages are sized from the cells it builds.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.SimpleOnPageChangeListener;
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
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.pick.adapter.ErpLookSkuSeedCheckAdapter;
import com.tortarel.JustErp.app.wms.erp.pick.ui.activity.ErpLookPickSeededSettingActivity;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.app.wms.adapter.LackAdapter;
import com.tortarel.JustErp.app.wms.adapter.MyViewPagerAdapter;
import com.tortarel.JustErp.app.wms.model.SrcSkuIdListModel;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.erp.InoutItemModel;
import com.tortarel.JustErp.lib.logic.model.erp.InoutModel;
import com.tortarel.JustErp.lib.logic.model.erp.SeedWaveModel;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.style.view.MPopWindow;
import com.tortarel.JustErp.lib.style.view.MyGridView;
import com.tortarel.JustErp.lib.utils.DisplayUtil;
import com.tortarel.JustErp.lib.utils.MyLog;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class ErpLookSkuSeededCheckActivity extends ErpBaseActivity {
    /**
     * Current pick row (qty, picked_qty, bin, sku_id and similar), parsed from the pickObject
     * extra. It is static, so it outlives this instance; commit reads it and, on the
     * not-fully-picked path, writes new picked_qty, bin_qty, left_qty and qty values into it.
     */
    public static JSONObject pickObject;
    /**
     * Wave JSON whose Inouts array holds orders with their items arrays. It is only read and
     * mutated in this class: resetPickQty and calcPickSeedSkuLocal change its items in place, and
     * parseSeedWave rebuilds seedWaveModel from it.
     */
    public static JSONObject waveObject;
    /**
     * Server reply from commit on the path where waveObject has Inouts; it is passed back to the
     * caller as the tempPickObject extra.
     */
    private JSONObject tempPickObject;
    private String _WaveId = "";
    protected View v;
    protected View mView;
    private EditText inputEdit;
    private EditText searchEdit;
    private GridView seedGrid;
    private JSONArray seedGridList;
    private ImageView mBack;
    private RelativeLayout settingLayout;
    private TextView settingTxt, settingBtn, titleTxt;
    private LinearLayout mLayout_1, mLayout_2;
    private TextView mTextView_red_2, mTvSearch, mTvPageCurrent, mTvPageTotal, mTvShowBinId, mTvShowSearch;
    private LinearLayout group;
    private RelativeLayout pageLayout, mLayoutBottom;
    /**
     * Raw rows backing the grid; each row may carry idx, text (bin label), text2 (quantity, the 作废
     * marker, or an "n  缺m" form), bgcolor, color, lack and seed_qty. Several rows may share one
     * idx and are merged into a single cell. Scans and lack entries mutate these rows in place,
     * and commit sends them through getPickSeedSku.
     */
    private JSONArray mJSONArray;
    private JSONArray mJSONArrayTemp;
    /**
     * Comma-terminated list of the text values of rows whose text2 is 作废, for example "3,7,"; it
     * is cleared and rebuilt by each loadSeedBinData and updateData pass.
     */
    private String mCancle_Bin = "";
    private String mWaveObject = "";
    /**
     * Raw menuJson string kept so that onActivityResult can re-parse a fresh mJSONArray from it;
     * that re-parse drops every in-memory change made to the rows since the screen opened.
     */
    private String mJson = "";
    private String mPickObject = "";
    private String mPackId = "";
    private boolean isCancle = false;
    /**
     * Total shortage as text, written only by calcTotalLack; it stays empty until the first
     * successful call, and both back paths test it for emptiness before acting.
     */
    private String mLackTotalNumber = "";
    protected MPopWindow mMPopWindow;
    protected MPopWindow mMPopWindowBack;
    protected MPopWindow mMPopWindowFinish;
    protected MPopWindow mMPopWindow_lack;
    protected View mViewBack;
    protected View mViewFinish;
    private String skuId = "";
    /**
     * Sum of the quantities of #99FF99 (seeded) rows, sent as qty by commit. It is built up
     * incrementally, so every full rebuild from mJSONArray must reset it first or seeded
     * quantities would be counted twice.
     */
    private int qtyTotal = 0;
    /**
     * qtyTotalRaw is the unadjusted qtyTotal saved by calcTotalLack, and qtyTotalCalced is the
     * adjusted value it produced; together with isQtyTotalCalced they let calcTotalLack undo its
     * own adjustment before it applies a new one.
     */
    private int qtyTotalRaw = 0;
    private int qtyTotalCalced = 0;
    private boolean isQtyTotalCalced = false;
    /**
     * Number of ViewPager pages, ceil(cells / mPageSize); checkLookPage compares the count of
     * viewed pages with it.
     */
    private int totalPage;
    private SeedWaveModel seedWaveModel;
    private List<Integer> idxList;
    private boolean tempIsCalcNext = false;
    private boolean isFinished = false;//标记明细界面播种完拣货后的返回状态
    private boolean isHaveChecked = false;
    private boolean isSkuSn = false;
    private boolean isMustPickSeed = false;
    private boolean isLoadInout = false;
    private boolean is_combine_sku = false;//判断是否是组合商品
    /**
     * Defaults only: initData overwrites all three from settings and the screen size before any
     * page is built.
     */
    private int mPageSize = 30, layerCount = 1, mixHeight = 72;
    /**
     * positionList holds the string indices of pages the operator has shown, starting with "0";
     * its size is what checkLookPage uses to decide whether every page has been seen.
     */
    private List<String> positionList = new ArrayList<String>(), seedList;
    private boolean isLookAllPage = false;//记录是否已全部浏览
    private ViewPager viewPager;
    private MyViewPagerAdapter mMyViewPagerAdapter;
    private ImageView[] ivPoints;
    private List<View> viewPagerList;
    private LayoutInflater inflater;
    /**
     * Cell maps shown by the grid, one per distinct idx in first-seen order, with keys text,
     * text2, bgcolor, color, seed_qty, cancel_qty and is_limit_producedbatch. Every page adapter
     * receives this same list object, so the rebuild paths clear and refill it in place rather
     * than replacing it.
     */
    private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
    private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
    private ErpLookSkuSeedCheckAdapter mAdapter;
    private LackAdapter mLackAdapter;
    private HashMap<String, String> mLackList;
    /**
     * Bin label, entered shortage and reference quantity from the most recent lack entry; a new
     * entry overwrites them, so only one bin's shortage is remembered at a time. calcTotalLack and
     * showConfirmWindow read all three.
     */
    private String mLackBinId;
    private String mLackNumber;
    private String mLackRightNumber;
    private String skuSn = "";
    private String combine_sku_id = "";
    /**
     * Divisor that converts component quantities into combined-item units for display and totals;
     * 0 or a missing extra disables every division that depends on it.
     */
    private int SrcKSkuListQty = 0;//组合商品的单位
    private boolean is_pick_src_sku = false;//是否是拣散件模式
    /**
     * Component list for a combined item; each model supplies a src_sku_id and a per-unit qty,
     * used to scale lack entries and to match items in calcPickSeedSkuLocal.
     */
    private List<SrcSkuIdListModel> SrcSkuIdList = new ArrayList<SrcSkuIdListModel>();

    /**
     * Binds every view, then calls initComponse (which reads the extras and builds list) before
     * initData (which sizes the pages from list and creates the adapters); reversing the two calls
     * would size the grid for zero cells.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_look_sku_seeded_check);
        inflater = getLayoutInflater();
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        settingLayout = (RelativeLayout) findViewById(R.id.wave_setting_layout);
        searchEdit = (EditText) findViewById(R.id.wave_sku_search_edit);
        inputEdit = (EditText) findViewById(R.id.wave_sku_input_edit);
        settingBtn = (TextView) findViewById(R.id.wave_setting_btn);
        settingTxt = (TextView) findViewById(R.id.wave_setting_txt);
        mLayout_1 = (LinearLayout) findViewById(R.id.layout_look_sku_seed_tip_1);
        mLayout_2 = (LinearLayout) findViewById(R.id.layout_look_sku_seed_tip_2);
        mLayoutBottom = (RelativeLayout) findViewById(R.id.layout_bottom);
        mTextView_red_2 = (TextView) findViewById(R.id.tv_look_sku_seed_tip_red_2);
        mTvSearch = (TextView) findViewById(R.id.tv_look_sku_seed_search);
        mTvPageCurrent = (TextView) findViewById(R.id.tv_page_current);
        mTvPageTotal = (TextView) findViewById(R.id.tv_page_total);
        pageLayout = (RelativeLayout) findViewById(R.id.layout_page);
        mTvShowBinId = (TextView) findViewById(R.id.show_bin_btn);
        mTvShowSearch = (TextView) findViewById(R.id.show_search_btn);
        mTextView_red_2.setSelected(true);
        group = (LinearLayout) findViewById(R.id.points);
        seedWaveModel = new SeedWaveModel();

        mBack = (ImageView) findViewById(R.id.top_back_btn_look);
        initComponse();
        initData();
        // The bin input gets focus 1000 ms after creation rather than at once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setFocus(inputEdit, true);
            }
        }, 1000);
    }


    /**
     * Reads the intent extras into flags, sets the title and bottom bar, parses menuJson into rows
     * and cells, and wires the mode switches and the bin-scan listener. getExtras() is
     * dereferenced without a check, so this screen expects to be started with extras.
     */
    private void initComponse() {
        titleTxt = (TextView) findViewById(R.id.top_title);
        seedGrid = (GridView) findViewById(R.id.seedGridView);
        showSetting(0);
        addEditChangTextListener(inputEdit);
        addEditChangTextListener(searchEdit);
        settingLayout.setOnClickListener(btnClick);
        mBack.setOnClickListener(btnClick);
        //条码框-搜索
        searchEdit.setOnEditorActionListener(searchEditor);
        Bundle bundle = this.getIntent().getExtras();
        // Each optional key is tested with containsKey, so an absent key leaves the field at its
        // declared default.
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
        if (bundle.containsKey("SrcKSkuListQty")) {
            SrcKSkuListQty = bundle.getInt("SrcKSkuListQty");
        }
        // A non-empty combine_sku_id sets is_combine_sku, which makes calcPickSeedSkuLocal match
        // items by each component src_sku_id instead of by the pick's sku_id.
        if (bundle.containsKey("combine_sku_id")) {
            combine_sku_id = bundle.getString("combine_sku_id");
            if (!StringUtil.isEmpty(combine_sku_id)) {
                is_combine_sku = true;
            }
        }
        // The extra is a JSON array string; each element is converted into a SrcSkuIdListModel and
        // appended in order.
        if (bundle.containsKey("SrcSkuIdList")) {
            JSONArray list = JSONArray.parseArray(bundle.getString("SrcSkuIdList"));
            for (int j = 0; j < list.size(); j++) {
                {
                    SrcSkuIdListModel model = JSONObject.toJavaObject(list.getJSONObject(j), SrcSkuIdListModel.class);
                    SrcSkuIdList.add(model);
                }
            }
        }
        if (bundle.containsKey("is_pick_src_sku")) {
            is_pick_src_sku = bundle.getBoolean("is_pick_src_sku");
        }
        if (bundle.containsKey("packId")) {
            mPackId = bundle.getString("packId");
        }
        // An empty pickObject string leaves the static pickObject at whatever value it already
        // held.
        if (bundle.containsKey("pickObject")) {
            mPickObject = bundle.getString("pickObject");
            if (!StringUtil.isEmpty(mPickObject)) {
                ErpLookSkuSeededCheckActivity.pickObject = JSONObject.parseObject(mPickObject);
            }
        }
        if (bundle.containsKey("skuSn")) {
            skuSn = bundle.getString("skuSn");
        }
        _WaveId = bundle.getString("waveId");
        // The scanned skuId appears as the search hint and is sent as skuId by commit when
        // is_pick_src_sku is set.
        if (bundle.containsKey("skuId")) {
            searchEdit.setHint(bundle.getString("skuId"));
            skuId = bundle.getString("skuId");
        }
        if (bundle.containsKey("title")) {
            String title = bundle.getString("title");
            setTitle(title);
            // Only this exact title switches to finished mode: the second tip layout is shown and
            // isFinished is set, which makes the grid's lack callback do nothing. Both branches
            // set the bottom bar to 21 dp, but only the other branch also makes it VISIBLE;
            // initData subtracts that height unless the bar is GONE.
            if (title.equals("边拣边播完成")) {
                mLayout_1.setVisibility(View.GONE);
                mLayout_2.setVisibility(View.VISIBLE);
                LayoutParams layoutParams = (LayoutParams) mLayoutBottom.getLayoutParams();
                // Converts 21 dp to pixels through the display metrics; at density 3.0 this gives
                // 63 px.
                int bottom_hight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 21, getResources().getDisplayMetrics());
                layoutParams.height = bottom_hight;
                mLayoutBottom.setLayoutParams(layoutParams);

                isFinished = true;
            } else {
                mLayout_1.setVisibility(View.VISIBLE);
                mLayout_2.setVisibility(View.GONE);
                LayoutParams layoutParams = (LayoutParams) mLayoutBottom.getLayoutParams();
                int bottom_hight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 21, getResources().getDisplayMetrics());
                layoutParams.height = bottom_hight;
                mLayoutBottom.setLayoutParams(layoutParams);
                mLayoutBottom.setVisibility(View.VISIBLE);

                isFinished = false;
            }
        } else {
            // Without a title extra the default title is used and isFinished stays false.
            setTitle("边拣边播");
        }

        // resetSeedBin may rewrite each row's text into row-column form before the cells are
        // built, so the grid labels and the later checkBinId comparisons both use the same
        // relabelled text.
        if (bundle.containsKey("menuJson")) {
            mJson = bundle.getString("menuJson");
            if (!StringUtil.isEmpty(mJson)) {
                mJSONArray = JSONArray.parseArray(mJson);
                mJSONArrayTemp = mJSONArray;
                resetSeedBin(mJSONArray);
                loadSeedBinData(mJSONArray);
            }
        }
        // Switches to bin-scan mode and rebuilds the cells from mJSONArray. qtyTotal and the calc
        // flag are reset first because loadSeedBinData(JSONArray) re-adds the quantity of every
        // #99FF99 row.
        mTvShowBinId.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mTvSearch.setText("柜号");
                mTvShowSearch.setTextColor(getResources().getColor(R.color.black_text));
                mTvShowBinId.setTextColor(getResources().getColor(R.color.blue));
                inputEdit.setVisibility(View.VISIBLE);
                searchEdit.setVisibility(View.GONE);
                resetSeedBin(mJSONArray);
                qtyTotal = 0;
                isQtyTotalCalced = false;
                loadSeedBinData(mJSONArray);
                setFocus(inputEdit, true);
            }
        });
        // Switches to search mode; only the visible input and focus change, and no data is
        // reloaded.
        mTvShowSearch.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mTvSearch.setText("查询");
                mTvShowSearch.setTextColor(getResources().getColor(R.color.blue));
                mTvShowBinId.setTextColor(getResources().getColor(R.color.black_text));
                inputEdit.setVisibility(View.GONE);
                searchEdit.setVisibility(View.VISIBLE);
                setFocus(searchEdit, true);
            }
        });
        //点击确认播种框-搜索
        OnEditorActionListener oel = new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isKeyEnter(actionId, event)) {
                    try {
                        String binId = inputEdit.getText().toString();
                        binId = StringUtil.formatInput(binId);
                        if (checkBinId(binId)) {
                            loadSeedBinData(binId);
                            playEnd();
                            inputEdit.setText("");
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setFocus(inputEdit, true);
                                }
                            }, 500);
                        } else {
                            inputEdit.setText("");
                            setFocus(inputEdit, true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        DialogJst.showError(mBaseActivity, e, 3);
                        MyLog.e("e", e);
                    }
                }
                return true;
            }
        };
        inputEdit.setOnEditorActionListener(oel);
    }

    /**
     * On Enter the search runs only when Utility.formatSkuEx yields a non-empty value for the
     * field; search() then reads the field text itself. Focus stays on the search field either
     * way.
     */
    OnEditorActionListener searchEditor = new OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView arg0, int actionId, KeyEvent event) {
            if (isKeyEnter(actionId, event)) {
                StringUtil.formatInput(searchEdit.getText().toString());
                if (!StringUtil.isEmpty(Utility.formatSkuEx(searchEdit, ErpLookSkuSeededCheckActivity.this)))
                    search();
                searchEdit.requestFocus();
                searchEdit.setFocusable(true);
                searchEdit.setFocusableInTouchMode(true);
            }
            return true;
        }
    };

    /**
     * Back never reaches super, so the hardware key never closes the screen directly. Only when
     * every page has been viewed does it compute the shortage and open the confirm window, whose
     * buttons decide whether to commit or leave; otherwise checkLookPage shows its error.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean status = checkLookPage();
            if (status) {
                calcTotalLack();
                if (!StringUtil.isEmpty(mLackTotalNumber)) {
                    showConfirmWindow();
                }
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Scans the rows in order and accepts the first row whose text matches and whose bgcolor is
     * #FFD700. A matching row marked 作废 that comes earlier makes the scan report a cancelled order
     * and stop. A bin already turned #99FF99 matches neither test, so scanning it again falls
     * through to the wrong-bin error.
     */
    private boolean checkBinId(String binId) {
        ArrayList<String> binSet = new ArrayList<String>();
        for (int i = 0; i < mJSONArray.size(); i++) {
            JSONObject object = mJSONArray.getJSONObject(i);
            if (object.containsKey("text") && binId.equals(object.getString("text")) && object.containsKey("bgcolor") && object.getString("bgcolor").equals("#FFD700")) {
                return true;
            }

            if (object.containsKey("text2") && object.getString("text2").equals("作废") && object.containsKey("text") && binId.equals(object.getString("text"))) {
                setErrorInfo("订单取消");
                inputEdit.setText("");
                return false;
            }
        }
        setErrorInfo("扫描柜号有误！");
        return false;
    }

    /**
     * Only when the ShowCellLayer setting is "true", overwrites each row's text with the
     * row-column label from calcSeedBin(idx); the array passed in is changed in place. Otherwise
     * the text values are left as they came.
     */
    private void resetSeedBin(JSONArray mJSONArray) {
        if (mSp.getJustSetting("ShowCellLayer").equalsIgnoreCase("true")) {
            for (int i = 0, sz = mJSONArray.size(); i < sz; i++) {
                JSONObject outItem = mJSONArray.getJSONObject(i);
                outItem.put("text", calcSeedBin(outItem.getIntValue("idx")));
            }
        }
    }

    //计算真实格子索引  
    public String calcSeedBin(int seedIndex) {
        int layerCount = getLayerCount();
        if (layerCount == 1) {
            return String.valueOf(seedIndex + 1);
        } else {
            int row = seedIndex / layerCount + 1;
            int col = seedIndex % layerCount + 1;
            return String.valueOf(row) + "-" + String.valueOf(col);
        }
    }

    /**
     * Merges rows into cells keyed by idx and adds the quantity of every #99FF99 row to qtyTotal
     * without resetting it first, so callers reset qtyTotal when they rebuild from scratch. It
     * refills list in place and does not itself notify the adapters.
     */
    private void loadSeedBinData(JSONArray mJSONArray) {
        Map<Integer, HashMap<String, String>> binMap = new HashMap<Integer, HashMap<String, String>>();
        HashMap<String, String> binItem = new HashMap<String, String>();
        mCancle_Bin = "";
        list.clear();
        Log.e("new:", mJSONArray.toJSONString());
        int cancel_qty = 0;
        for (int i = 0; i < mJSONArray.size(); i++) {
            JSONObject outItem = mJSONArray.getJSONObject(i);
            binItem = new HashMap<String, String>();
            boolean exists = false;
            // Rows without idx fall back to 0 and therefore all merge into the same cell.
            if (binMap.containsKey(StringUtil.getIntValue(outItem, "idx", 0))) {
                binItem = binMap.get(StringUtil.getIntValue(outItem, "idx", 0));
                exists = true;
            } else {
                binMap.put(StringUtil.getIntValue(outItem, "idx", 0), binItem);
                list.add(binItem);
                // The cancel counter restarts at each new cell, so cancel_qty counts the 作废 rows
                // that follow that cell's first row.
                cancel_qty = 0;
            }
            if (outItem.containsKey("text")) {
                binItem.put("text", outItem.getString("text"));
            }

            if (outItem.containsKey("text2") && outItem.getString("text2").equals("作废")) {
                cancel_qty += 1;
                isCancle = true;
                mCancle_Bin += outItem.getString("text") + ",";
                binItem.put("cancel_qty", String.valueOf(cancel_qty));

            }


            // Merge rule for text2: the first row of a cell sets it as-is. For later rows, two
            // integers are summed ("3" then "2" gives "5"), an integer replaces a 作废 marker, a
            // cell without text2 takes the row's value, and in all other cases the cell keeps what
            // it has.
            if (outItem.containsKey("text2")) {
                if (!exists && (!binItem.containsKey("text2") || binItem.get("text2").length() <= 0 || !StringUtil.isInteger(binItem.get("text2")) || !StringUtil.isInteger(outItem.getString("text2")))) {
                    binItem.put("text2", outItem.getString("text2"));
                } else {
                    if (outItem.getString("text2") != null && StringUtil.isInteger(outItem.getString("text2")) && binItem.get("text2") != null && StringUtil.isInteger(binItem.get("text2"))) {
                        binItem.put("text2", "" + (Integer.parseInt(outItem.getString("text2")) + Integer.parseInt(binItem.get("text2"))));
                    } else if (outItem.getString("text2") != null && StringUtil.isInteger(outItem.getString("text2")) && binItem.get("text2") != null && binItem.get("text2").equalsIgnoreCase("作废")) {
                        binItem.put("text2", outItem.getString("text2"));
                    } else if (outItem.getString("text2") != null && binItem.get("text2") == null) {
                        binItem.put("text2", outItem.getString("text2"));
                    }
                }


            }

            // The first row sets the cell colour; later rows can only override it with #99FF99, so
            // a cell shows as seeded when any of its later rows is seeded, while a later #FFD700
            // row never overrides an earlier colour.
            if (outItem.containsKey("bgcolor")) {
                if (!exists || outItem.getString("bgcolor").equals("#99FF99")) {
                    binItem.put("bgcolor", outItem.getString("bgcolor"));
                }
            }
            if (outItem.containsKey("color")) {
                binItem.put("color", outItem.getString("color"));
            }
            if (outItem.containsKey("is_limit_producedbatch")) {
                binItem.put("is_limit_producedbatch", outItem.getString("is_limit_producedbatch"));
            }
            // For a seeded row, the part of text2 before the first space is the quantity: "5  缺2"
            // yields 5, and plain "5" is used whole; that number is added to qtyTotal.
            if (outItem.containsKey("bgcolor") && outItem.getString("bgcolor").equals("#99FF99")) {
                binItem.put("seed_qty", outItem.getString("text2"));
                String strPrice = outItem.getString("text2");
                if (outItem.getString("text2").contains("缺")) {
                    strPrice = strPrice.substring(0, outItem.getString("text2").indexOf(" "));
                }

                int seed_qty = Integer.parseInt(strPrice);
                qtyTotal += seed_qty;
            }

        }
        Log.e("list pickNew:", list.toString());
        // Converts plain-integer cell quantities into combined units by integer division, but only
        // when the value is at least the divisor: with SrcKSkuListQty 4, "12" becomes "3" while
        // "3" stays "3". Cells with non-integer text such as 作废 are left alone.
        if (SrcKSkuListQty > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).containsKey("text2") && list.get(i).get("text2") != null) {
                    Pattern pattern = Pattern.compile("^[-\\+]?[\\d]+$");
                    if (pattern.matcher(list.get(i).get("text2")).matches()) {
                        int text2_Src = Integer.parseInt(list.get(i).get("text2"));
                        if (text2_Src >= SrcKSkuListQty) {
                            HashMap<String, String> binItem_lack = new HashMap<String, String>();
                            binItem_lack = list.get(i);
                            binItem_lack.put("text2", String.valueOf(text2_Src / SrcKSkuListQty));
                        }
                    }
                }
            }
        }
    }

    /**
     * Sizes the grid from the screen and the settings, builds one GridView and adapter per page
     * over the shared list, then sets the page labels, the indicator dots and the page listener.
     * It runs again after the settings screen returns, replacing all page views.
     */
    private void initData() {

        layerCount = getLayerCount();
        mixHeight = getMixHeight();
        //---计算当前屏幕能显示的所有格子
        int statusBarHeight = 0;
        // The status bar height comes from the system dimen resource; if that resource is not
        // found, 0 is used.
        int resourceId = mBaseContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = mBaseContext.getResources().getDimensionPixelSize(resourceId);
        }
//明细、标题、底部总高
        WindowManager windowManager = this.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        int totalHeight = 0;
        // Usable height is the real screen height minus 167 dp for the fixed areas and the status
        // bar, minus another 21 dp when the bottom bar is not GONE. Example: 1920 px at density
        // 3.0 with a 72 px status bar gives 1920 - 501 - 72 = 1347, then 1347 - 63 = 1284.
        totalHeight = getDpi() - DisplayUtil.dip2px(mBaseContext, 167) - statusBarHeight;
        if (mLayoutBottom.getVisibility() != View.GONE) {
            totalHeight -= DisplayUtil.dip2px(mBaseContext, 21);
        }
        // Minimum cell height from the settings in dp, converted to pixels and capped at 400 px;
        // 72 dp at density 3.0 is 216 px.
        int mixHeight2 = DisplayUtil.dip2px(mBaseContext, mixHeight);
        if (mixHeight2 > 400) {
            mixHeight2 = 400;
        }

        // Rows per page is usable height divided by cell height, at least 1, and resultHeight
        // spreads the height evenly over those rows. Example: 1284 / 216 = 5 rows of 256 px; with
        // 4 columns, mPageSize is 20, and 45 cells give ceil(45/20) = 3 pages. An empty list gives
        // 0 pages and no page view is built.
        int result = 1;
        if (totalHeight > mixHeight2) {
            result = totalHeight / mixHeight2;
        }
        int resultHeight = totalHeight / result;
        mPageSize = layerCount * result;
        totalPage = (int) (Math.ceil((double) list.size() * 1.0 / (double) mPageSize));

        viewPagerList = new ArrayList<View>();
        // A single page hides the page counter and builds one grid for page index 0.
        if (totalPage == 1) {//一屏不翻页
            pageLayout.setVisibility(View.GONE);
            seedGrid = (MyGridView) View.inflate(this, R.layout.item_gridview_look_sku_seed, null);
            seedGrid.setNumColumns(layerCount);
            mAdapter = new ErpLookSkuSeedCheckAdapter(mBaseContext, list, 0, mPageSize, resultHeight);
            // Only a #FFD700 cell opens the lack dialog, and only outside finished mode; any other
            // cell shows a cannot-change error, and in finished mode nothing happens.
            mAdapter.setOnBtnLack(new ErpLookSkuSeedCheckAdapter.onBtnLack() {
                @Override
                public void lack(String binId, String text, String bgColor) {
                    if (bgColor.equals("#FFD700") && !isFinished) {
                        changeLackWindow(binId, text);
                    } else {
                        if (!isFinished) {
                            setErrorInfo("该柜号不能修改！");
                        }
                    }
                }
            });
            seedGrid.setAdapter(mAdapter);
            viewPagerList.add(seedGrid);


            // The layout listener removes itself on its first call, so it runs once per grid.
            seedGrid.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            seedGrid.getViewTreeObserver()
                                    .removeGlobalOnLayoutListener(this);
                            int h = seedGrid.getHeight();
                            int w = seedGrid.getWidth();
                        }
                    });
        } else {//多个页面
            pageLayout.setVisibility(View.VISIBLE);
            // Each page gets its own GridView and adapter over the same list, told its page index
            // and page size; after the loop mAdapter refers to the adapter of the last page built.
            for (int i = 0; i < totalPage; i++) {
                seedGrid = (MyGridView) View.inflate(this, R.layout.item_gridview_look_sku_seed, null);
                seedGrid.setNumColumns(layerCount);
                mAdapter = new ErpLookSkuSeedCheckAdapter(mBaseContext, list, i, mPageSize, resultHeight);
                mAdapter.setOnBtnLack(new ErpLookSkuSeedCheckAdapter.onBtnLack() {
                    @Override
                    public void lack(String binId, String text, String bgColor) {
                        if (bgColor.equals("#FFD700") && !isFinished) {
                            changeLackWindow(binId, text);
                        } else {
                            if (!isFinished) {
                                setErrorInfo("该柜号不能修改！");
                            }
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
                                int h = seedGrid.getHeight();
                                int w = seedGrid.getWidth();
                            }
                        });

            }
        }

        // The span covers index 1 to 2, which colours only the first character after 共 or 第; for
        // "共12页" only the "1" turns red.
        SpannableString totalSpS = new SpannableString("共" + totalPage + "页");
        totalSpS.setSpan(new ForegroundColorSpan(Color.RED), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvPageTotal.setText(totalSpS);
        SpannableString currentSpS = new SpannableString("第1页");
        currentSpS.setSpan(new ForegroundColorSpan(Color.RED), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvPageCurrent.setText(currentSpS);

        mMyViewPagerAdapter = new MyViewPagerAdapter(viewPagerList);
        viewPager.setAdapter(mMyViewPagerAdapter);

        //小圆点
        ivPoints = new ImageView[totalPage];
        group.removeAllViews();
        for (int i = 0; i < totalPage; i++) {
            ivPoints[i] = new ImageView(this);
            if (i == 0) {
                ivPoints[i].setImageResource(R.drawable.point_focused);
                if (!positionList.contains(String.valueOf(i))) {
                    positionList.add(String.valueOf(i));
                }
            } else {
                ivPoints[i].setImageResource(R.drawable.point_focus_off);
            }

            ivPoints[i].setPadding(8, 8, 8, 8);
            group.addView(ivPoints[i]);
        }

        // On each page change, updates the page label and the dots, and records the page index in
        // positionList so checkLookPage can tell when every page has been shown.
        viewPager.setOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                for (int i = 0; i < totalPage; i++) {
                    if (i == arg0) {
                        SpannableString currentSpS = new SpannableString("第" + (i + 1) + "页");
                        currentSpS.setSpan(new ForegroundColorSpan(Color.RED), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        mTvPageCurrent.setText(currentSpS);
                        ivPoints[i].setImageResource(R.drawable.point_focused);
                        if (positionList.size() == 1) {
                            positionList.add(String.valueOf(i));
                        } else {
                            boolean isAdd = false;
                            for (int j = 0; j < positionList.size(); j++) {
                                if (positionList.get(j).equals(String.valueOf(i))) {
                                    isAdd = true;
                                }
                            }
                            if (!isAdd) {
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
     * Handles a valid bin scan: every row labelled binId is recoloured #99FF99 in both the cell
     * and the underlying row, its quantity is added to qtyTotal, and seed_qty is stored on the
     * row. The rebuilt rows are also collected in seedGridList. If no pending row is left, it
     * computes the shortage and commits immediately; it then refreshes the grid.
     */
    private void loadSeedBinData(String binId) {
        Map<Integer, HashMap<String, String>> binMap = new HashMap<Integer, HashMap<String, String>>();
        HashMap<String, String> binItem = new HashMap<String, String>();
        mCancle_Bin = "";
        seedGridList = new JSONArray();
        list.clear();

        for (int i = 0; i < mJSONArray.size(); i++) {

            JSONObject outItem = mJSONArray.getJSONObject(i);
            binItem = new HashMap<String, String>();
            // Simpler text2 rule than the other loaders: two integers are summed, and otherwise
            // the latest row's value replaces the cell's.
            if (binMap.containsKey(StringUtil.getIntValue(outItem, "idx", 0))) {
                binItem = binMap.get(StringUtil.getIntValue(outItem, "idx", 0));
            } else {
                binMap.put(StringUtil.getIntValue(outItem, "idx", 0), binItem);
                list.add(binItem);
            }
            if (outItem.containsKey("text")) {
                binItem.put("text", outItem.getString("text"));
            }


            if (outItem.containsKey("text2")) {
                if ((binItem.containsKey("text2") && binItem.get("text2").length() > 0 && StringUtil.isInteger(binItem.get("text2")) && StringUtil.isInteger(outItem.getString("text2")))) {
                    binItem.put("text2", "" + (Integer.parseInt(outItem.getString("text2")) + Integer.parseInt(binItem.get("text2"))));
                } else {
                    binItem.put("text2", outItem.getString("text2"));
                }
            }
            if (outItem.containsKey("bgcolor")) {
                // All rows sharing the scanned label are marked, so a bin covering rows with text2
                // "2" and "4" adds 6 to qtyTotal. A lack key on the row is reset to 0 rather than
                // removed.
                if (outItem.containsKey("text") && binId.equals(outItem.getString("text"))) {
                    binItem.put("bgcolor", "#99FF99");
                    outItem.put("bgcolor", "#99FF99");
                    String strPrice = outItem.getString("text2");
                    if (outItem.getString("text2").contains("缺")) {
                        strPrice = strPrice.substring(0, outItem.getString("text2").indexOf(" "));
                    }

                    int seed_qty = Integer.parseInt(strPrice);
                    qtyTotal += seed_qty;
                    if (outItem.containsKey("lack")) {
                        outItem.put("lack", 0);
                    }
                    outItem.put("seed_qty", strPrice);
                } else {
                    binItem.put("bgcolor", outItem.getString("bgcolor"));
                }
            }
            if (outItem.containsKey("color")) {
                binItem.put("color", outItem.getString("color"));
            }
            if (outItem.containsKey("text2") && outItem.getString("text2").equals("作废")) {
                isCancle = true;
                mCancle_Bin += outItem.getString("text") + ",";
            }

            // seedGridList holds the same row objects as mJSONArray, not copies, so later row
            // changes show through it.
            seedGridList.add(outItem);
        }
        Log.e("list pickNew:", list.toString());
        if (SrcKSkuListQty > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).containsKey("text2") && list.get(i).get("text2") != null) {
                    Pattern pattern = Pattern.compile("^[-\\+]?[\\d]+$");
                    if (pattern.matcher(list.get(i).get("text2")).matches()) {
                        int text2_Src = Integer.parseInt(list.get(i).get("text2"));
                        if (text2_Src >= SrcKSkuListQty) {
                            HashMap<String, String> binItem_lack = new HashMap<String, String>();
                            binItem_lack = list.get(i);
                            binItem_lack.put("text2", String.valueOf(text2_Src / SrcKSkuListQty));
                        }
                    }
                }
            }
        }
        // Seeding counts as complete when every #FFD700 row carries a lack key; rows given a
        // shortage therefore stop blocking the submit. Example: with three pending bins, scanning
        // two and entering a shortage for the third triggers commit.
        boolean isSeedAll = true;
        //查找未播种的配货单
        for (int i = 0; i < mJSONArray.size(); i++) {
            JSONObject object = mJSONArray.getJSONObject(i);
            if (object.containsKey("bgcolor") && object.getString("bgcolor").equals("#FFD700") && !object.containsKey("lack")) {
                isSeedAll = false;
            }
        }


        if (isSeedAll) {
            calcTotalLack();
            commit();
        }


        // Refreshes through mAdapter and then the pager adapter so the recoloured cells show.
        mAdapter.changeListData(list);
        mMyViewPagerAdapter.notifyDataSetChanged();
    }

    /**
     * Records a shortage for one bin: its rows get a lack value, adjusted seed_qty, picked_qty and
     * seededQty, and a "qty  缺lack" text, and they stay #FFD700 while the lack key marks them
     * handled. It then rebuilds the cells, runs the same completion check as a scan, and refreshes
     * the grid.
     */
    private void loadSeedBinData(String lackNumber, String binId) {
        Map<Integer, HashMap<String, String>> binMap = new HashMap<Integer, HashMap<String, String>>();
        HashMap<String, String> binItem = new HashMap<String, String>();
        mCancle_Bin = "";
        seedGridList = new JSONArray();
        list.clear();

        for (int i = 0; i < mJSONArray.size(); i++) {

            JSONObject outItem = mJSONArray.getJSONObject(i);
            binItem = new HashMap<String, String>();
            if (binMap.containsKey(StringUtil.getIntValue(outItem, "idx", 0))) {
                binItem = binMap.get(StringUtil.getIntValue(outItem, "idx", 0));
            } else {
                binMap.put(StringUtil.getIntValue(outItem, "idx", 0), binItem);
                list.add(binItem);
            }
            if (outItem.containsKey("text")) {
                binItem.put("text", outItem.getString("text"));
            }

            if (outItem.containsKey("text2")) {
                if (outItem.containsKey("text") && binId.equals(outItem.getString("text"))) {
                    // Combined-item mode: the entered shortage is in combined units and is scaled
                    // by the component qty that SrcSkuIdList gives for the row's sku_id. Example:
                    // text2 "8", lack 1, component qty 2 gives lackQty 2, row text "8  缺2",
                    // seed_qty 6, and mLackRightNumber 8/2 = 4.
                    if (!is_pick_src_sku && SrcKSkuListQty > 0) {
                        String strPrice = outItem.getString("text2");
                        if (outItem.getString("text2").contains("缺")) {
                            strPrice = strPrice.substring(0, outItem.getString("text2").indexOf(" "));
                        }
                        int src_qty_need = 0;
                        for (int l = 0; l < SrcSkuIdList.size(); l++) {
                            if (SrcSkuIdList.get(l).src_sku_id.equalsIgnoreCase(outItem.getString("sku_id"))) {
                                src_qty_need = Integer.parseInt(SrcSkuIdList.get(l).qty);
                            }
                        }
                        int lackQty = Integer.parseInt(lackNumber) * src_qty_need;
                        outItem.put("text2", strPrice + "  缺" + lackQty);
                        outItem.put("lack", lackQty);

                        if (outItem.getString("text2").contains("缺")) {
                            strPrice = strPrice.substring(0, outItem.getString("text2").indexOf(" "));
                        }

                        int seed_qty = Integer.parseInt(strPrice);
                        int strSeedQty_n = seed_qty - lackQty;

                        mLackRightNumber = String.valueOf(seed_qty / src_qty_need);

                        outItem.put("seed_qty", strSeedQty_n);
                        outItem.put("picked_qty", strSeedQty_n);
                        outItem.put("seededQty", strSeedQty_n);


                        // When the cell already has text from an earlier row, it expects the "n
                        // 缺m" form and adds both parts: a cell "4  缺1" plus this row's 8 and 2
                        // becomes "12  缺3".
                        if (binItem.containsKey("text2") && binItem.get("text2").length() > 0) {//转合併值
                            String cellText = binItem.get("text2");
                            int seed_qty_n = seed_qty + Integer.parseInt((cellText.substring(0, cellText.indexOf(" "))));
                            binItem.put("text2", seed_qty_n + "  缺" + (lackQty + Integer.parseInt((cellText.substring(cellText.indexOf("缺") + 1, cellText.length())))));
                        } else {
                            binItem.put("text2", strPrice + "  缺" + lackQty);
                        }
                    } else {
                        //控件展示内容
                        String strPrice = outItem.getString("text2");
                        if (outItem.getString("text2").contains("缺")) {
                            strPrice = strPrice.substring(0, outItem.getString("text2").indexOf(" "));
                        }

                        binItem.put("text2", strPrice + "  缺:" + lackNumber);
                        outItem.put("text2", strPrice + "  缺" + lackNumber);

                        //存值
                        mLackRightNumber = strPrice;

                        outItem.put("lack", lackNumber);

                        int lackQty = Integer.parseInt(lackNumber);

                        if (outItem.getString("text2").contains("缺")) {
                            strPrice = strPrice.substring(0, outItem.getString("text2").indexOf(" "));
                        }
                        int strSeedQty = Integer.parseInt(strPrice) - lackQty;

                        outItem.put("seed_qty", strSeedQty);
                        outItem.put("picked_qty", strSeedQty);
                        outItem.put("seededQty", strSeedQty);

                    }
                } else {
                    // Rows of other bins: in combined mode, "n  缺m" texts are merged part by part
                    // into the cell; otherwise two integers are summed, or the row's text replaces
                    // the cell's.
                    if (SrcKSkuListQty > 0 && outItem.getString("text2").contains("缺")) {
                        if (binItem.containsKey("text2") && binItem.get("text2").length() > 0) {//转合併值
                            int seed_qty_n = Integer.parseInt((outItem.getString("text2").substring(0, outItem.getString("text2").indexOf(" "))));
                            int lackQty_n = Integer.parseInt((outItem.getString("text2").substring(outItem.getString("text2").indexOf("缺") + 1, outItem.getString("text2").length())));
                            String cellText = binItem.get("text2");
                            binItem.put("text2", seed_qty_n + Integer.parseInt((cellText.substring(0, cellText.indexOf(" ")))) + "  缺" + (lackQty_n + Integer.parseInt((cellText.substring(cellText.indexOf("缺") + 1, cellText.length())))));
                            Log.e("text2:", binItem.toString());
                        } else {
                            binItem.put("text2", outItem.getString("text2"));
                        }
                    } else if (binItem.containsKey("text2") && binItem.get("text2").length() > 0 && StringUtil.isInteger(binItem.get("text2")) && StringUtil.isInteger(outItem.getString("text2"))) {
                        binItem.put("text2", "" + (Integer.parseInt(outItem.getString("text2")) + Integer.parseInt(binItem.get("text2"))));
                    } else {
                        binItem.put("text2", outItem.getString("text2"));
                    }
                }
            }

            // The lack bin's rows are forced to #FFD700 in both the cell and the row; the other
            // rows keep their own colour.
            if (outItem.containsKey("bgcolor")) {
                if (outItem.containsKey("text") && binId.equals(outItem.getString("text"))) {
                    binItem.put("bgcolor", "#FFD700");
                    outItem.put("bgcolor", "#FFD700");
                } else {
                    binItem.put("bgcolor", outItem.getString("bgcolor"));
                }
            }
            if (outItem.containsKey("color")) {
                binItem.put("color", outItem.getString("color"));
            }
            if (outItem.containsKey("text2") && outItem.getString("text2").equals("作废")) {
                isCancle = true;
                mCancle_Bin += outItem.getString("text") + ",";
            }

        }
        Log.e("list:", list.toString());
        // Combined-unit display: a "n  缺m" cell whose n is at least the divisor has both parts
        // divided, so "12  缺4" with divisor 4 becomes "3  缺1"; the first put is overwritten by the
        // second. Plain integers are divided as in the other loaders.
        if (SrcKSkuListQty > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).containsKey("text2") && list.get(i).get("text2") != null) {
                    Pattern pattern = Pattern.compile("^[-\\+]?[\\d]+$");
                    String text_src = list.get(i).get("text2");
                    if (text_src.contains("缺")) {
                        int text2_Src = Integer.parseInt(text_src.substring(0, text_src.indexOf(" ")));
                        if (text2_Src >= SrcKSkuListQty) {
                            HashMap<String, String> binItem_lack = new HashMap<String, String>();
                            binItem_lack = list.get(i);
                            binItem_lack.put("text2", String.valueOf(text2_Src / SrcKSkuListQty));
                            int text2_Src_sub1 = Integer.parseInt(text_src.substring(0, text_src.indexOf(" ")));
                            int text2_Src_sub2 = Integer.parseInt(text_src.substring(text_src.indexOf("缺") + 1, text_src.length()));
                            binItem_lack.put("text2", String.valueOf(text2_Src_sub1 / SrcKSkuListQty) + "  缺" + String.valueOf(text2_Src_sub2 / SrcKSkuListQty));
                        }
                    } else if (pattern.matcher(text_src).matches()) {
                        int text2_Src = Integer.parseInt(text_src);
                        if (text2_Src >= SrcKSkuListQty) {
                            HashMap<String, String> binItem_lack = new HashMap<String, String>();
                            binItem_lack = list.get(i);
                            binItem_lack.put("text2", String.valueOf(text2_Src / SrcKSkuListQty));
                        }
                    }
                }
            }
        }
        boolean isSeedAll = true;
        //查找未播种的配货单
        Log.e("list2:", list.toString());
        for (int i = 0; i < mJSONArray.size(); i++) {
            JSONObject object = mJSONArray.getJSONObject(i);
            if (object.containsKey("bgcolor") && object.getString("bgcolor").equals("#FFD700") && !object.containsKey("lack")) {
                isSeedAll = false;
            }
        }


        if (isSeedAll) {
            calcTotalLack();
            commit();
        }


        mAdapter.changeListData(list);
        mMyViewPagerAdapter.notifyDataSetChanged();
    }

    /**
     * Column count from the LayerCount setting when set, otherwise the inherited _LayerCount. 0 is
     * turned into 1 because the value is used as a grid column count and as a divisor in
     * calcSeedBin; a non-numeric setting makes parseInt throw.
     */
    protected int getLayerCount() {
        int layerCount = _LayerCount;
        if (!StringUtil.isEmpty(mSp.getJustSetting("LayerCount"))) {
            layerCount = Integer.parseInt(mSp.getJustSetting("LayerCount"));
        }
        if (layerCount == 0) {
            layerCount = 1;
        }
        return layerCount;
    }

    /**
     * The settings row opens the settings screen with request code 100, which onActivityResult
     * handles. The top back icon computes the shortage: with none it sets result 300 and finishes
     * at once, and otherwise it opens the confirm window; unlike the hardware back key, it does
     * not require every page to have been viewed.
     */
    OnClickListener btnClick = new View.OnClickListener() {
        public void onClick(View v) {
            if (v == settingLayout) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                intent.setClass(ErpLookSkuSeededCheckActivity.this, ErpLookPickSeededSettingActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 100);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            } else if (v == mBack) {
                calcTotalLack();
                if (!StringUtil.isEmpty(mLackTotalNumber)) {
                    if (StringUtil.toInt(mLackTotalNumber) <= 0) {
                        Intent intent = new Intent();
                        setResult(300, intent);
                        finish();
                    } else {
                        showConfirmWindow();
                    }
                }
            }
        }
    };

    /**
     * A 0 argument means read the column count from the settings; the label shows the column count
     * and whether the cells use the row-column or the number display.
     */
    private void showSetting(int layerCount) {
        if (layerCount == 0) {
            layerCount = getLayerCount();
        }
        String text = "列数:" + String.valueOf(layerCount) + ",显示:" + (mSp.getJustSetting("ShowCellLayer").equalsIgnoreCase("true") ? "行列" : "数字");
        settingTxt.setText(text);
    }


    /**
     * After the settings screen (request 100) the layout is rebuilt and the rows are re-parsed
     * from the original menuJson, so scans and lack entries made so far are discarded and labels
     * follow the new setting. initData runs before that rebuild, so the pages are sized from the
     * cell list as it stood before.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {//播种-设置返回
            layerCount = getLayerCount();
            initData();
            showSetting(layerCount);
            if (!StringUtil.isEmpty(mJson)) {
                mJSONArray = JSONArray.parseArray(mJson);
                resetSeedBin(mJSONArray);
                qtyTotal = 0;
                isQtyTotalCalced = false;
                loadSeedBinData(mJSONArray);
            }
        }
    }

    /**
     * Looks up the scanned SKU on the server and shows which cells hold it. There are three paths:
     * pick-then-seed mode, the SKU-serial path when SkuMaps knows the code, and plain seeding.
     * Each turns the reply into fresh rows via getSkuSeeded and shows them with
     * loadSeedBinData(JSONArray) without touching mJSONArray, which bin scans still validate
     * against.
     */
    private void search() {// 搜索
        try {
            searchEdit.setHint("已播种商品");
            final String skuId = StringUtil.formatInput(searchEdit.getText().toString());
            List<Object> paramList = new ArrayList<Object>();
            paramList.add(_WaveId);
            paramList.add(skuId);
            // LoadPickSeededQty returns pickedQty and SkuId; that quantity is spread over the wave
            // orders, the model is re-parsed, and rows for the SKU are relabelled and shown. These
            // rows are #FFD700, so loading them adds nothing to qtyTotal.
            if (_PickSeed || isMustPickSeed) {// 拣货完播种
                JustRequestUtil.post(this, "/app/wms/wave/pickwave.aspx", "LoadPickSeededQty", paramList, new RequestCallBack() {
                    @Override
                    public void onSuccess(Object result, String header) {
                        playEnd();
                        stopLoading();
                        try {
                            JSONObject jsonObject = JSONObject.parseObject(result.toString());
                            if (jsonObject == null) {
                                DialogJst.showError(mBaseActivity, "返回信息解析失败，请重新扫描商品。[LoadPickSeededQty]", 3);
                            } else {
                                int seededQty = StringUtil.getIntValue(jsonObject, "pickedQty", 0);
                                String skuId = StringUtil.getString(jsonObject, "SkuId", "");
                                resetPickQty(waveObject, skuId, seededQty);
                                parseSeedWave(waveObject);
                                if (seedWaveModel != null) {
                                    JSONArray seedGridList = getSkuSeeded(skuId);
                                    if (seedGridList != null) {
                                        resetSeedBin(seedGridList);
                                        loadSeedBinData(seedGridList);
                                    }
                                }
                                setFocusAndSetText(searchEdit, "");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            DialogJst.showError(mBaseActivity, e, 3);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        setFocusAndSetText(searchEdit, "");
                        DialogJst.showError(mBaseActivity, errorMsg, 3);
                        playEnd();
                        stopLoading();
                    }
                });
            } else if (_SkuSnActivated && waveObject != null && waveObject.containsKey("SkuMaps")) {
                String newSkuId = calcScanSkuId(skuId);
                parseSeedWave(waveObject);
                JSONObject skuMaps = seedWaveModel.SkuMaps;
                if (skuMaps != null && (skuMaps.containsKey(newSkuId) || skuMaps.containsKey(newSkuId.toUpperCase()))) {
                    post("/app/wms/Wave/SeedWave.aspx", "LoadSeedInoutBySkusn", paramList, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                            if (ajaxInfo.IsSuccess) {
                                JSONObject jsonObj = (JSONObject) ajaxInfo.Obj;
                                long io_id = StringUtil.getLongValue(jsonObj, "io_id", 0);
                                if (io_id > 0) {
                                    JSONArray seedGridList = getSkuSeeded(io_id);
                                    if (seedGridList != null) {
                                        loadSeedBinData(seedGridList);
                                    }
                                }
                                setFocus(searchEdit);
                            }
                        }

                    });
                }
            } else {
                // Plain path: LoadSeededQty returns seededQty, which is spread over the orders
                // using the scanned skuId rather than an id from the reply. The search field is
                // cleared and refocused whether or not the call succeeded.
                post("/app/wms/Wave/SeedWave.aspx", "LoadSeededQty", paramList, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                        if (ajaxInfo.IsSuccess) {
                            playEnd();
                            JSONObject jsonObject = (JSONObject) ajaxInfo.Obj;
                            if (jsonObject != null) {
                                int seededQty = StringUtil.getIntValue(jsonObject, "seededQty", 0);
                                resetPickQty(waveObject, skuId, seededQty);
                                parseSeedWave(waveObject);
                                if (seedWaveModel != null) {
                                    JSONArray seedGridList = getSkuSeeded(skuId);
                                    if (seedGridList != null) {
                                        loadSeedBinData(seedGridList);
                                    }
                                }
                            }
                            searchEdit.setText("");
                            searchEdit.requestFocus();
                            searchEdit.setFocusable(true);
                            searchEdit.setFocusableInTouchMode(true);
                        } else {
                            searchEdit.setText("");
                            searchEdit.requestFocus();
                            searchEdit.setFocusable(true);
                            searchEdit.setFocusableInTouchMode(true);
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Any exception thrown while building or sending the request is shown as an error
            // message.
            setErrorInfo(e.getMessage());
        }
    }

    /**
     * @param waveObject 波次
     * @param skuId      skuid
     * @param seededQty  需要从本订单分配的数量
     */
    private void resetPickQty(JSONObject waveObject, String skuId, int seededQty) {
        if (waveObject == null) return;
        JSONArray inouts = waveObject.getJSONArray("Inouts");
        if (inouts == null) return;
        JSONObject item;
        JSONObject inout;
        JSONArray items;
        int n;
        for (int i = 0, sz = inouts.size(); i < sz; i++) {
            inout = inouts.getJSONObject(i);
            items = inout.getJSONArray("items");
            if (items == null) continue;
            item = findItem(items, skuId);
            if (item == null || seededQty <= 0) continue;
            if (item != null) {
                n = Math.min(StringUtil.getIntValue(item, "qty", 0), seededQty);
                if (n <= 0) continue;
                seededQty -= n;
                item.put("seed_qty", n);
            }
        }
    }

    /**
     * Returns the first item whose sku_id matches ignoring case, or null.
     */
    private JSONObject findItem(JSONArray items, String skuId) {
        JSONObject item;
        String itemSkuId;
        for (int i = 0, sz = items.size(); i < sz; i++) {
            item = items.getJSONObject(i);
            itemSkuId = StringUtil.getString(item, "sku_id", "");
            if (itemSkuId.equalsIgnoreCase(skuId)) return item;
        }
        return null;
    }

    /**
     * Builds one row per order from seedWaveModel with idx and a 1-based text label. Only orders
     * whose matching item has a positive seed_qty get that quantity as text2 and the #FFD700
     * colour; the others become blank cells. An empty list results when the model has no orders.
     */
    protected JSONArray getSkuSeeded(String skuId) {// 查询商品
        JSONArray outs = new JSONArray();
        List<InoutModel> inouts = seedWaveModel.Inouts;
        if (inouts != null) {
            JSONObject out;
            for (InoutModel inout : inouts) {
                out = new JSONObject();
                int idx = inout.idx;
                out.put("idx", idx);
                out.put("text", String.valueOf(idx + 1));
                InoutItemModel foundItem = findSeedIoItem(inout, skuId, true);
                if (foundItem != null && DecimalUtil.greaterThanZero(foundItem.seed_qty)) {
                    out.put("text2", foundItem.seed_qty);
                    out.put("bgcolor", "#FFD700");
                }
                outs.add(out);
            }
        }
        return outs;
    }

    /**
     * Returns only the cells of orders whose io_id matches, each with quantity 1 and #FFD700;
     * normally that is zero or one row.
     */
    protected JSONArray getSkuSeeded(long io_id) {// 查询包裹
        JSONArray outs = new JSONArray();
        List<InoutModel> inouts = seedWaveModel.Inouts;
        if (inouts != null) {
            JSONObject out;
            for (InoutModel inout : inouts) {
                if (inout.io_id == io_id) {
                    out = new JSONObject();
                    int idx = inout.idx;
                    out.put("idx", idx);
                    out.put("text", String.valueOf(idx + 1));
                    out.put("text2", 1);
                    out.put("bgcolor", "#FFD700");
                    outs.add(out);
                }
            }
        }
        return outs;
    }

    /**
     * With found true, returns the first item matching the SKU ignoring case. With found false, it
     * returns only a match that still has qty above seed_qty and also records it as the order's
     * seeding_item. null means no match.
     */
    public InoutItemModel findSeedIoItem(InoutModel inout, String skuId, boolean found) {// 查找item
        for (InoutItemModel item : inout.items) {
            if (item.sku_id.equalsIgnoreCase(skuId)) {
                if (found)
                    return item;
                else if (DecimalUtil.greaterThan(item.qty, item.seed_qty)) {
                    inout.seeding_item = item;
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Rebuilds seedWaveModel from the wave JSON. SkuMaps is replaced only when present and
     * non-empty, and Inouts is read only when present, otherwise the order list ends up empty.
     * Every order is expected to carry an items array; quantities are read as ints and stored as
     * BigDecimal.
     */
    private void parseSeedWave(JSONObject wave) {// 解析波次数据
        seedWaveModel.wave_id = StringUtil.getIntValue(wave, "wave_id", 0);// Id
        if (!StringUtil.isEmpty(StringUtil.getString(wave, "SkuMaps", ""))) {
            seedWaveModel.SkuMaps = wave.getJSONObject("SkuMaps");
        }
        seedWaveModel.seed_begin = StringUtil.getIntValue(wave, "seed_begin", 0);// 储格开始值
        JSONArray inouts = null;
        if (!StringUtil.isEmpty(StringUtil.getString(wave, "Inouts", ""))) {// 波次的订单商品
            inouts = wave.getJSONArray("Inouts");
        }
        List<InoutModel> modelList = new ArrayList<InoutModel>();
        if (inouts != null) {
            InoutModel inout;
            InoutItemModel iiModel;
            JSONObject item;
            JSONObject object;
            JSONArray array;
            int count = inouts.size();
            for (int i = 0; i < count; i++) {
                object = inouts.getJSONObject(i);
                inout = new InoutModel();
                //储格号
                inout.bin_id = StringUtil.getIntValue(object, "bin_id", 0);
                //格子序号
                inout.idx = StringUtil.getIntValue(object, "idx", 0);
                //订单状态
                inout.status = StringUtil.getString(object, "status", "");
                inout.items = new ArrayList<InoutItemModel>();
                //订单ID,单据标识
                inout.io_id = StringUtil.getLongValue(object, "io_id", 0);
                inout.lc_id = StringUtil.getString(object, "lc_id", "");
                modelList.add(inout);

                array = object.getJSONArray("items");
                int count2 = array.size();
                for (int j = 0; j < count2; j++) {
                    item = array.getJSONObject(j);
                    iiModel = new InoutItemModel();
                    //订单单品标识
                    iiModel.ioi_id = StringUtil.getLongValue(item, "ioi_id", 0);
                    iiModel.properties_value = StringUtil.getString(item, "properties_value", "");
                    //商品，skuId
                    iiModel.sku_id = StringUtil.getString(item, "sku_id", "");
                    //已播种数量
                    iiModel.seed_qty = DecimalUtil.toBigDecimal(StringUtil.getIntValue(item, "seed_qty", 0));
                    //商品数量
                    iiModel.qty = DecimalUtil.toBigDecimal(StringUtil.getIntValue(item, "qty", 0));
                    inout.items.add(iiModel);
                }
            }
        }
        seedWaveModel.Inouts = modelList;
    }

    /**
     * Position of an order: seed_begin + idx, except that idx 0 falls back to bin_id with no
     * offset. Example: seed_begin 10 and idx 3 give 13; idx 0 with bin_id 7 gives 7.
     */
    protected int calcSeedIndex(InoutModel inout) {// 所包裹位置
        int seedIndex = seedWaveModel.seed_begin;
        int idx = inout.idx;
        if (idx == 0) {
            idx = inout.bin_id;
            seedIndex = 0;
        }
        return seedIndex + idx;
    }

    /**
     * Applies the server's put-back list: every row whose text matches a put-back bin is reset to
     * #FFFFFF with zero seed and picked quantities. The cells are then rebuilt from scratch,
     * qtyTotal is recomputed from the rows still #99FF99, and the completion check may commit
     * again.
     */
    private void updateData(JSONArray json) {
        mCancle_Bin = "";
        qtyTotal = 0;
        isQtyTotalCalced = false;
        seedGridList = new JSONArray();
        Map<Integer, HashMap<String, String>> binMap = new HashMap<Integer, HashMap<String, String>>();
        HashMap<String, String> binItem = new HashMap<String, String>();
        // This local list shadows the field. The rebuilt cells are copied into the field list at
        // the end, which the page adapters show.
        ArrayList<HashMap<String, String>> list = new ArrayList<>();

        JSONArray jsonArray_temp = new JSONArray();
        for (int i = 0; i < json.size(); i++) {
            JSONObject json_seed = json.getJSONObject(i);
            String bin_seed = json_seed.getString("text");
            for (int j = 0; j < mJSONArray.size(); j++) {
                JSONObject outItem = mJSONArray.getJSONObject(j);
                boolean flag_check = false;
                for (int z = 0; z < jsonArray_temp.size(); z++) {
                    JSONObject json_seed_temp = jsonArray_temp.getJSONObject(z);
                    if (json_seed_temp.containsKey("text") && outItem.containsKey("text") && json_seed_temp.getString("text").equalsIgnoreCase(outItem.getString("text"))) {
                        json_seed_temp.put("seed_qty", String.valueOf(StringUtil.toInt(json_seed_temp.getString("seed_qty")) + StringUtil.toInt(outItem.getString("seed_qty"))));
                        flag_check = true;
                    }
                }
                if (!flag_check) {
                    jsonArray_temp.add(outItem.clone());
                }

            }
        }

        for (int i = 0; i < json.size(); i++) {
            JSONObject json_seed = json.getJSONObject(i);
            String bin_seed = json_seed.getString("text");
            for (int j = 0; j < mJSONArray.size(); j++) {
                JSONObject outItem = mJSONArray.getJSONObject(j);
                // The reset compares each put-back entry's text with row text exactly, and changes
                // only rows that carry bgcolor.
                if (outItem.containsKey("bgcolor") && outItem.containsKey("text") && bin_seed.equals(outItem.getString("text"))) {
                    outItem.put("bgcolor", "#FFFFFF");
                    outItem.put("seed_qty", 0);
                    outItem.put("picked_qty", 0);
                }
            }

        }


        int cancel_qty = 0;
        for (int i = 0; i < mJSONArray.size(); i++) {

            JSONObject outItem = mJSONArray.getJSONObject(i);
            binItem = new HashMap<String, String>();
            boolean exists = false;
            if (binMap.containsKey(StringUtil.getIntValue(outItem, "idx", 0))) {
                binItem = binMap.get(StringUtil.getIntValue(outItem, "idx", 0));
                exists = true;
            } else {
                binMap.put(StringUtil.getIntValue(outItem, "idx", 0), binItem);
                list.add(binItem);
                cancel_qty = 0;
            }
            if (outItem.containsKey("text")) {
                binItem.put("text", outItem.getString("text"));
            }

            if (outItem.containsKey("text2") && outItem.getString("text2").equals("作废")) {
                cancel_qty += 1;
                isCancle = true;
                mCancle_Bin += outItem.getString("text") + ",";
                binItem.put("cancel_qty", String.valueOf(cancel_qty));
            }

            if (outItem.containsKey("text2")) {
                if (!exists && (!binItem.containsKey("text2") || binItem.get("text2").length() <= 0 || !StringUtil.isInteger(binItem.get("text2")) || !StringUtil.isInteger(outItem.getString("text2")))) {
                    binItem.put("text2", outItem.getString("text2"));
                } else {
                    if (outItem.getString("text2") != null && StringUtil.isInteger(outItem.getString("text2")) && binItem.get("text2") != null && StringUtil.isInteger(binItem.get("text2"))) {
                        binItem.put("text2", "" + (Integer.parseInt(outItem.getString("text2")) + Integer.parseInt(binItem.get("text2"))));
                    } else if (outItem.getString("text2") != null && StringUtil.isInteger(outItem.getString("text2")) && binItem.get("text2") != null && binItem.get("text2").equalsIgnoreCase("作废")) {
                        binItem.put("text2", outItem.getString("text2"));
                    } else if (outItem.getString("text2") != null && binItem.get("text2") == null) {
                        binItem.put("text2", outItem.getString("text2"));
                    }
                }


            }

            if (outItem.containsKey("bgcolor")) {
                if (!exists || outItem.getString("bgcolor").equals("#99FF99")) {
                    binItem.put("bgcolor", outItem.getString("bgcolor"));
                }
            }
            if (outItem.containsKey("color")) {
                binItem.put("color", outItem.getString("color"));
            }
            if (outItem.containsKey("is_limit_producedbatch")) {
                binItem.put("is_limit_producedbatch", outItem.getString("is_limit_producedbatch"));
            }
            // This runs per row, so a later non-seeded row of a cell sets the cell's text2 and
            // seed_qty back to "0"; only seeded rows add to qtyTotal.
            if (outItem.containsKey("bgcolor") && outItem.getString("bgcolor").equals("#99FF99")) {
                binItem.put("seed_qty", outItem.getString("text2"));
                String strPrice = outItem.getString("text2");
                if (strPrice.contains("缺")) {
                    strPrice = strPrice.substring(0, strPrice.indexOf(" "));
                }
                qtyTotal += Integer.parseInt(strPrice);
            } else {
                binItem.put("seed_qty", "0");
                binItem.put("text2", "0");
            }

        }
        Log.e("list pickNew:", list.toString());
        if (SrcKSkuListQty > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).containsKey("text2") && list.get(i).get("text2") != null) {
                    Pattern pattern = Pattern.compile("^[-\\+]?[\\d]+$");
                    if (pattern.matcher(list.get(i).get("text2")).matches()) {
                        int text2_Src = Integer.parseInt(list.get(i).get("text2"));
                        if (text2_Src >= SrcKSkuListQty) {
                            HashMap<String, String> binItem_lack = new HashMap<String, String>();
                            binItem_lack = list.get(i);
                            binItem_lack.put("text2", String.valueOf(text2_Src / SrcKSkuListQty));
                        }
                    }
                }
            }
        }
        boolean isSeedAll = true;
        //查找未播种的配货单
        for (int i = 0; i < mJSONArray.size(); i++) {
            JSONObject object = mJSONArray.getJSONObject(i);
            if (object.containsKey("bgcolor") && object.getString("bgcolor").equals("#FFD700") && !object.containsKey("lack")) {
                isSeedAll = false;
            }
        }


        if (isSeedAll) {
            calcTotalLack();
            commit();
        }


        // The field list is refilled in place because every page adapter holds that same object.
        this.list.clear();
        this.list.addAll(list);
        mAdapter.changeListData(this.list);
        mMyViewPagerAdapter.notifyDataSetChanged();
    }

    /**
     * Opens a new confirm popup on each call; both branches build it the same way. It shows the
     * total shortage and, once a lack has been entered, the bin label, the entered amount and
     * mLackRightNumber. Confirm commits, cancel sets result 300 and finishes, and the close icon
     * only dismisses the popup.
     */
    protected void showConfirmWindow() {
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
                tv_lack_info_1.setText("(应拣:");
                tv_lack_info_2.setText(")");
            }
            if (!StringUtil.isEmpty(mLackNumber)) {
                tv_lack_bin_id_number.setText(mLackNumber);
            }
            if (!StringUtil.isEmpty(mLackRightNumber)) {
                tv_lack_bin_id_right.setText(mLackRightNumber);
            }

            v.findViewById(R.id.btn_commit).setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    commit();
                    mMPopWindow.dismiss();
                }
            });
            v.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent();
                    setResult(300, intent);
                    finish();
                    mMPopWindow.dismiss();
                }
            });
            v.findViewById(R.id.iv_cancel).setOnClickListener(new OnClickListener() {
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
            v.findViewById(R.id.btn_commit).setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    commit();
                    mMPopWindow.dismiss();
                }
            });
            v.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent();
                    setResult(300, intent);
                    finish();
                    mMPopWindow.dismiss();
                }
            });
            v.findViewById(R.id.iv_cancel).setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    mMPopWindow.dismiss();
                }
            });
        }
        mMPopWindow.showPop(v, Gravity.CENTER, 0, 0);
    }

    /**
     * Opens a new shortage-entry popup for one cell; pick_seed_number is the cell's text2, and the
     * cap is its part before the first space when it holds 缺. An accepted amount must be from 1 to
     * the cap inclusive: "6" or "6  缺:2" both allow 1 to 6. On commit it stores the amount and the
     * bin and reloads through loadSeedBinData(lack, bin).
     */
    protected void changeLackWindow(String binId, String pick_seed_number) {
        final EditText lack_number;
        if (mMPopWindow_lack == null) {
            mView = getLayoutInflater().inflate(R.layout.popu_look_sku_seed_lack, null);
            mMPopWindow_lack = new MPopWindow(mView, this);
            lack_number = (EditText) mView.findViewById(R.id.tv_lack_number);
            // An empty cell text gives a cap of 0, so no amount can be accepted for it.
            int finalPick_number = StringUtil.isEmpty(pick_seed_number) ? 0 : Integer.parseInt(pick_seed_number.contains("缺") ? pick_seed_number.substring(0, pick_seed_number.indexOf(" ")) : pick_seed_number);

            mView.findViewById(R.id.btn_commit).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    int inputLackNumber = 0;
                    if (!StringUtil.isEmpty(lack_number.getText().toString())) {
                        inputLackNumber = Integer.parseInt(lack_number.getText().toString());
                    }

                    if (StringUtil.isEmpty(lack_number.getText().toString())) {
                        showToast("请输入缺货数量");
                    } else if (inputLackNumber > 0 && inputLackNumber <= finalPick_number) {
                        mLackNumber = lack_number.getText().toString();
                        mLackBinId = binId;
                        loadSeedBinData(mLackNumber, binId);//重新加载数据
                        mMPopWindow_lack.dismiss();
                    } else {
                        showToast("缺货数量需小于应拣数量,大于0");
                    }
                }
            });
            mView.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    mMPopWindow_lack.dismiss();
                }
            });
            mView.findViewById(R.id.iv_cancel).setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    mMPopWindow_lack.dismiss();
                }
            });
        } else {
            mView = getLayoutInflater().inflate(R.layout.popu_look_sku_seed_lack, null);
            mMPopWindow_lack = new MPopWindow(mView, this);
            lack_number = (EditText) mView.findViewById(R.id.tv_lack_number);
            int finalPick_number = StringUtil.isEmpty(pick_seed_number) ? 0 : Integer.parseInt(pick_seed_number.contains("缺") ? pick_seed_number.substring(0, pick_seed_number.indexOf(" ")) : pick_seed_number);

            mView.findViewById(R.id.btn_commit).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    int inputLackNumber = 0;
                    if (!StringUtil.isEmpty(lack_number.getText().toString())) {
                        inputLackNumber = Integer.parseInt(lack_number.getText().toString());
                    }

                    if (StringUtil.isEmpty(lack_number.getText().toString())) {
                        showToast("请输入缺货数量");
                    } else if (inputLackNumber > 0 && inputLackNumber <= finalPick_number) {
                        mLackNumber = lack_number.getText().toString();
                        mLackBinId = binId;
                        loadSeedBinData(mLackNumber, binId);//重新加载数据
                        mMPopWindow_lack.dismiss();
                    } else {
                        showToast("缺货数量需小于应拣数量,大于0");
                    }
                }
            });
            mView.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    mMPopWindow_lack.dismiss();
                }
            });
            mView.findViewById(R.id.iv_cancel).setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    mMPopWindow_lack.dismiss();
                }
            });
        }

        mMPopWindow_lack.showPop(mView, Gravity.CENTER, 0, 0);
    }

    /**
     * Every #FFD700 row outside the lack bin is treated as entirely short: its text2 is added to
     * the total, stored as lack, and its seed_qty is zeroed, which also clears the completion
     * check. The entered lack is then added, and qtyTotal is raised by the reference quantity
     * minus the lack. Example: seeded 10, another pending bin with 3, lack bin with reference 6
     * and lack 2 gives total shortage 3 + 2 = 5 and qtyTotal 10 + 6 - 2 = 14. Exceptions are
     * swallowed, leaving the earlier values.
     */
    private void calcTotalLack() {//计算总缺货数量
        try {
            // qtyTotal is first brought back to its unadjusted value, keeping quantities added
            // since the last call, so repeated calls do not adjust it twice.
            if (isQtyTotalCalced) {
                qtyTotal = qtyTotalRaw + (qtyTotal - qtyTotalCalced);
                isQtyTotalCalced = false;
            }
            int qtyTotalNew = qtyTotal;
            int qty_Src = 0;
            for (int i = 0; i < mJSONArray.size(); i++) {

                JSONObject object = mJSONArray.getJSONObject(i);
                if (object.containsKey("bgcolor") && object.getString("bgcolor").equals("#FFD700")) {
                    if (object.containsKey("text") && !object.getString("text").equals(mLackBinId)) {
                        qty_Src += Integer.parseInt(object.getString("text2"));
                        object.put("lack", object.getString("text2"));
                        object.put("seed_qty", 0);
                    }
                }
            }

            // In combined mode both sums are converted to combined units by integer division:
            // qtyTotal 8 with divisor 2 gives 4.
            if (!is_pick_src_sku && SrcKSkuListQty > 0) {
                qty_Src = qty_Src / SrcKSkuListQty;
                qtyTotalNew = qtyTotalNew / SrcKSkuListQty;
            }


            if (!StringUtil.isEmpty(mLackNumber)) {
                qty_Src += Integer.parseInt(mLackNumber);

                if (!StringUtil.isEmpty(mLackRightNumber)) {
                    qtyTotalNew = (qtyTotalNew + Integer.parseInt(mLackRightNumber)) - Integer.parseInt(mLackNumber);
                }
            }

            qtyTotalRaw = qtyTotal;
            qtyTotal = qtyTotalNew;
            qtyTotalCalced = qtyTotalNew;
            isQtyTotalCalced = true;
            mLackTotalNumber = String.valueOf(qty_Src);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * While the put-back popup is showing, touch events are not passed to the activity's views at
     * all.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mMPopWindowBack != null) {
            if (mMPopWindowBack.isShowing()) {
                return false;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Shows the put-back list from the server: entries with the same text are summed into one line
     * per bin, so "2" with 3 and "2" with 5 give one line of 8, or 2 with divisor 4. The first
     * entry of each bin is itself mutated and kept. The popup is neither focusable nor closable by
     * touching outside; its only button applies the list through updateData.
     */
    protected void showConfirmWindowSkip(JSONArray datas) {
        if (mMPopWindowBack == null) {
            mViewBack = getLayoutInflater().inflate(R.layout.popu_confirm_look, null);
            mMPopWindowBack = new MPopWindow(mViewBack, this);
            mMPopWindowBack.setFocusable(false);
            mMPopWindowBack.setOutsideTouchable(false);
            LinearLayout layoutBack = (LinearLayout) mViewBack.findViewById(R.id.layout_back);
            JSONObject jsonObject;
            JSONObject jsonTemp;
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < datas.size(); i++) {
                jsonObject = datas.getJSONObject(i);
                jsonObject.put("text_bin", jsonObject.getString("text"));
                // seed_qty is rewritten as a string before the merge sums it through
                // StringUtil.toInt.
                jsonObject.put("seed_qty", jsonObject.getString("seed_qty"));
                boolean flag_check = false;
                for (int j = 0; j < jsonArray.size(); j++) {
                    jsonTemp = jsonArray.getJSONObject(j);

                    if (jsonTemp.getString("text").equalsIgnoreCase(jsonObject.getString("text"))) {
                        jsonTemp.put("text_bin", jsonObject.getString("text"));
                        jsonTemp.put("seed_qty", String.valueOf(StringUtil.toInt(jsonObject.getString("seed_qty")) + StringUtil.toInt(jsonTemp.getString("seed_qty"))));
                        flag_check = true;
                    }
                }
                if (!flag_check) {
                    jsonArray.add(jsonObject);
                }

            }

            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject jsonBin = jsonArray.getJSONObject(i);
                String seed_qty = jsonBin.getString("seed_qty");
                String text_bin = jsonBin.getString("text_bin");
                if (SrcKSkuListQty > 0) {
                    seed_qty = String.valueOf(StringUtil.toInt(seed_qty) / SrcKSkuListQty);
                }
                View view = inflater.inflate(R.layout.common_textview, null);
                TextView tv_bin = (TextView) view.findViewById(R.id.tv_bin_back);
                tv_bin.setText(text_bin + "号柜放回数量：" + seed_qty);
                layoutBack.addView(view);
            }

            mViewBack.findViewById(R.id.btn_commit).setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    updateData(jsonArray);
                    mMPopWindowBack.dismiss();
                }
            });
        } else {
            mViewBack = getLayoutInflater().inflate(R.layout.popu_confirm_look, null);
            mMPopWindowBack = new MPopWindow(mViewBack, this);
            mMPopWindowBack.setFocusable(false);
            mMPopWindowBack.setOutsideTouchable(false);
            LinearLayout layoutBack = (LinearLayout) mViewBack.findViewById(R.id.layout_back);

            JSONObject jsonObject;
            JSONObject jsonTemp;
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < datas.size(); i++) {
                jsonObject = datas.getJSONObject(i);
                jsonObject.put("text_bin", jsonObject.getString("text"));
                jsonObject.put("seed_qty", jsonObject.getString("seed_qty"));
                boolean flag_check = false;
                for (int j = 0; j < jsonArray.size(); j++) {
                    jsonTemp = jsonArray.getJSONObject(j);
                    if (jsonTemp.getString("text").equalsIgnoreCase(jsonObject.getString("text"))) {
                        jsonTemp.put("text_bin", jsonObject.getString("text"));
                        jsonTemp.put("seed_qty", String.valueOf(StringUtil.toInt(jsonObject.getString("seed_qty")) + StringUtil.toInt(jsonTemp.getString("seed_qty"))));
                        flag_check = true;
                    }
                }
                if (!flag_check) {
                    jsonArray.add(jsonObject);
                }
            }

            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject jsonBin = jsonArray.getJSONObject(i);
                String seed_qty = jsonBin.getString("seed_qty");
                String text_bin = jsonBin.getString("text_bin");
                if (SrcKSkuListQty > 0) {
                    seed_qty = String.valueOf(StringUtil.toInt(seed_qty) / SrcKSkuListQty);
                }
                View view = inflater.inflate(R.layout.common_textview, null);
                TextView tv_bin = (TextView) view.findViewById(R.id.tv_bin_back);
                tv_bin.setText(text_bin + "号柜放回数量：" + seed_qty);
                layoutBack.addView(view);
            }

            mViewBack.findViewById(R.id.btn_commit).setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    updateData(jsonArray);
                    mMPopWindowBack.dismiss();
                }
            });
        }
        mMPopWindowBack.showPop(mViewBack, Gravity.CENTER, 0, 0);
    }

    /**
     * Submits the pick: hides the keyboard, requires the static pickObject, and posts
     * PickSeedCheckToNext with the wave, bin, serial number, pack, SKU, qtyTotal, the shortage
     * total and the row data. isCalcNext is always sent as true.
     */
    private void commit() {//完成-播种拣货
        setFocus(inputEdit, false);
        InputMethodManager imm = (InputMethodManager) mBaseContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);

        JSONObject currentPick = pickObject;
        if (currentPick == null) {
            setErrorInfo("方法[pick]数据错误");
            return;
        }
        int pickQty = StringUtil.getIntValue(currentPick, "qty", 0);// 总数
        // Local completion flag: picked so far plus this pass reaches the pick quantity, for
        // example 4 + 6 >= 10. Only the branch where waveObject lacks Inouts uses it.
        Boolean isCalcNext = StringUtil.getIntValue(currentPick, "picked_qty", 0) + qtyTotal >= pickQty;// 捡货+计算下个

        List<Object> paramList = new ArrayList<Object>();
        JSONObject data = new JSONObject();
        data.put("waveId", _WaveId);
        data.put("bin", pickObject.getString("bin"));//指定取货仓位
        // In serial mode the serial number is sent only when isSkuSn is set, and otherwise as an
        // empty string; outside serial mode skusn is null.
        if (_SkuSnActivated) data.put("skusn", (isSkuSn ? skuSn : ""));//SKU序列号，如果没有启用SKU序列号则传""
        else data.put("skusn", null);
        if (!StringUtil.isEmpty(mPackId)) {
            data.put("packId", mPackId);//包裹ID
        }

        data.put("skuId", is_pick_src_sku ? skuId : pickObject.getString("sku_id"));//拣货商品SKU
        data.put("qty", qtyTotal);//拣货数量
        data.put("lackTotal", mLackTotalNumber);//拣货缺货数量
        if (is_pick_src_sku) {
            data.put("combineSkuId", combine_sku_id);
        }
        data.put("isCalcNext", true);
        data.put("pickSeedInouts", getPickSeedSku(mJSONArray).toJSONString());//保存的订单商品数据
        paramList.add(data.toJSONString());
        Log.e("paramList:", paramList.toString());
        final JSONArray inouts = seedGridList;
        try {
            String url = "/app/wms/wave/pickwave.aspx?ignore_qty=" + (false) + "&order_pick=" + (false);
            post(url, "PickSeedCheckToNext", paramList, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                        if (ajaxInfo.IsSuccess) {
                            playEnd();
                            JSONObject json = (JSONObject) ajaxInfo.Obj;
                            // code 1 means the server asks for goods to be put back; its datas
                            // list opens the put-back dialog. With code 1 and no datas, nothing
                            // further happens.
                            if (json != null && json.containsKey("code") && json.getInteger("code") == 1) {//全捡
                                if (json.containsKey("datas")) {
                                    final JSONArray datas = json.getJSONArray("datas");
                                    isLoadInout = true;

                                    showConfirmWindowSkip(datas);

                                }
                            } else {//未全捡
                                // Otherwise the local wave items flagged as changed get their
                                // local values, and pickObject quantities are recomputed from
                                // waveObject's fields: picked_qty 4 with qtyTotal 6 becomes "10",
                                // and bin_qty, left_qty and qty each drop by 6.
                                if (waveObject != null) {
                                    calcPickSeedSkuLocal(waveObject.getJSONArray("Inouts"), pickObject.getString("sku_id"));
                                }

                                ErpLookSkuSeededCheckActivity.pickObject.put("picked_qty", String.valueOf(StringUtil.getIntValue(waveObject, "picked_qty", 0) + qtyTotal));
                                ErpLookSkuSeededCheckActivity.pickObject.put("bin_qty", String.valueOf(StringUtil.getIntValue(waveObject, "bin_qty", 0) - qtyTotal));
                                ErpLookSkuSeededCheckActivity.pickObject.put("left_qty", String.valueOf(StringUtil.getIntValue(waveObject, "left_qty", 0) - qtyTotal));
                                ErpLookSkuSeededCheckActivity.pickObject.put("qty", String.valueOf(StringUtil.getIntValue(waveObject, "qty", 0) - qtyTotal));
                                if (waveObject != null && waveObject.containsKey("Inouts")) {
                                    String skuIdTemp = StringUtil.getString(waveObject, "sku_id", "");
                                    tempPickObject = (JSONObject) ajaxInfo.Obj;
                                    //---判断是否有下单
                                    if (!isLoadInout && (tempPickObject.getJSONArray("Inouts") == null || tempPickObject.getJSONArray("Inouts").size() <= 0 || tempPickObject.getBooleanValue("is_finished"))) {
                                        isLoadInout = false;
                                    } else {
                                        isLoadInout = true;
                                    }


                                    tempIsCalcNext = true;
                                    Intent intent = new Intent();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("tempPickObject", tempPickObject.toJSONString());
                                    bundle.putBoolean("isCalcNext", tempIsCalcNext);
                                    bundle.putString("waveObject", waveObject.toJSONString());
                                    boolean boolCheck = false;
                                    if (!StringUtil.isEmpty(tempPickObject.getString("sku_id"))) {
                                        boolCheck = pickObject.getString("sku_id").equalsIgnoreCase(tempPickObject.getString("sku_id"));
                                    }
                                    // In this branch the isCalcNext extra is true either way,
                                    // since tempIsCalcNext was just set to true.
                                    if (isByEach || !StringUtil.isEmpty(mPackId) || boolCheck) {
                                        bundle.putBoolean("isCalcNext", true);
                                    } else {
                                        bundle.putBoolean("isCalcNext", tempIsCalcNext);
                                    }
                                    // Any non-zero shortage forces isLoadInout to true for the
                                    // caller.
                                    if (!StringUtil.isEmpty(mLackTotalNumber) && !mLackTotalNumber.equals("0")) {
                                        bundle.putBoolean("isLoadInout", true);
                                    } else {
                                        bundle.putBoolean("isLoadInout", isLoadInout);
                                    }

                                    bundle.putBoolean("isHaveChecked", isHaveChecked);
                                    intent.putExtras(bundle);
                                    setResult(700, intent);
                                    finish();
                                } else { //---返回播种界面
                                    // When waveObject has no Inouts, the reply itself is returned;
                                    // isCalcNext is true when byEach or a pack is set or the
                                    // reply's sku_id differs from the current pick, and otherwise
                                    // it is the local completion flag.
                                    JSONObject object = (JSONObject) ajaxInfo.Obj;
                                    if (object == null) {
                                        setErrorInfo("1034:服务器未返回数据，请重新选择批次或检查网络");
                                    } else {
                                        Intent intent = new Intent();
                                        Bundle bundle = new Bundle();
                                        bundle.putString("tempPickObject", object.toJSONString());
                                        bundle.putString("waveObject", waveObject == null ? null : waveObject.toJSONString());
                                        if (isByEach || !StringUtil.isEmpty(mPackId) || !StringUtil.getString(object, "sku_id", "").equals(pickObject.getString("sku_id"))) {
                                            bundle.putBoolean("isCalcNext", true);
                                        } else {
                                            bundle.putBoolean("isCalcNext", isCalcNext);
                                        }
                                        if (!StringUtil.isEmpty(mLackTotalNumber) && !mLackTotalNumber.equals("0")) {
                                            bundle.putBoolean("isLoadInout", true);
                                        } else {
                                            bundle.putBoolean("isLoadInout", isLoadInout);
                                        }

                                        bundle.putBoolean("isHaveChecked", isHaveChecked);
                                        intent.putExtras(bundle);
                                        setResult(700, intent);
                                        finish();
                                    }
                                }
                            }
                        } else {
                            playEnd();
                            // Only this exact server message opens the finish popup, whose button
                            // returns result 800; any other error only goes through playEnd here.
                            if (ajaxInfo.ErrorMsg.equals("本商品已拣货完成，请放回商品")) {
                                showConfirmWindowFinish();
                            }
                        }
                    } catch (Exception e) {
                        DialogJst.showError(mBaseActivity, e, 3);
                    }

                }
            });
        } catch (Exception e) {
            DialogJst.showError(mBaseActivity, e, 3);
        }
    }

    /**
     * For orders in WaitConfirm status, copies local_seed_qty, local_this_seed_qty and
     * local_picked_qty into the live fields of every item flagged isChange "yes". It also
     * normalises ioi_id to a long, copies the order's idx and clears the flag. Combined items are
     * matched per component src_sku_id, and otherwise by skuId; unflagged items are untouched.
     */
    private void calcPickSeedSkuLocal(JSONArray inouts, String skuId) {//刷新本地波次订单商品播种数量
        if (is_combine_sku) {
            for (int i = 0, sz = inouts.size(); i < sz; i++) {
                JSONObject inout = inouts.getJSONObject(i);
                String inoutStatus = StringUtil.getString(inout, "status", "");
                JSONArray items;
                if (inoutStatus.equalsIgnoreCase("WaitConfirm")) {
                    if (inout.containsKey("items")) {
                        items = inout.getJSONArray("items");
                    } else {
                        continue;
                    }
                    if (items == null) continue;
                    JSONArray item;
                    JSONObject itemObj;
                    for (int j = 0; j < SrcSkuIdList.size(); j++) {
                        item = findItemGroupSrc(items, SrcSkuIdList.get(j).src_sku_id);
                        Log.e("item3:", item.toJSONString());
                        if (item == null || item.size() <= 0) continue;
                        for (int k = 0; k < item.size(); k++) {
                            itemObj = item.getJSONObject(k);
                            if (itemObj == null) continue;
                            if (itemObj != null && itemObj.containsKey("isChange") && itemObj.getString("isChange").equals("yes")) {
                                itemObj.put("seed_qty", itemObj.getString("local_seed_qty"));
                                itemObj.put("this_seed_qty", itemObj.getString("local_this_seed_qty"));
                                itemObj.put("picked_qty", itemObj.getString("local_picked_qty"));
                                itemObj.put("ioi_id", StringUtil.getLongValue(itemObj, "ioi_id", 0));
                                itemObj.put("idx", StringUtil.getIntValue(inout, "idx", 0));
                                itemObj.put("isChange", "no");
                            }
                        }
                    }
                } else {
                    continue;
                }

            }
        } else {
            for (int i = 0, sz = inouts.size(); i < sz; i++) {
                JSONObject inout = inouts.getJSONObject(i);
                String inoutStatus = StringUtil.getString(inout, "status", "");
                JSONArray items;
                if (inoutStatus.equalsIgnoreCase("WaitConfirm")) {
                    if (inout.containsKey("items")) {
                        items = inout.getJSONArray("items");
                    } else {
                        continue;
                    }
                    if (items == null) continue;
                    JSONArray item = findItemArray(items, skuId);
                    if (item == null || item.size() <= 0) continue;
                    for (int k = 0; k < item.size(); k++) {
                        JSONObject itemObj = item.getJSONObject(k);
                        if (itemObj.containsKey("isChange") && itemObj.getString("isChange").equals("yes")) {
                            itemObj.put("seed_qty", itemObj.getString("local_seed_qty"));
                            itemObj.put("this_seed_qty", itemObj.getString("local_this_seed_qty"));
                            itemObj.put("picked_qty", itemObj.getString("local_picked_qty"));
                            itemObj.put("isChange", "no");
                            itemObj.put("ioi_id", StringUtil.getLongValue(itemObj, "ioi_id", 0));
                            itemObj.put("idx", StringUtil.getIntValue(inout, "idx", 0));

                        }
                    }
                }
            }
        }
    }


    /**
     * Returns false as soon as any WaitConfirm order's item for the SKU still has qty above
     * seed_qty, and true otherwise, including when the wave is null or has no orders.
     */
    private boolean reCalcNextSku(JSONObject wave, String skuId) {
        if (wave != null && wave.containsKey("Inouts") && wave.getJSONArray("Inouts").size() > 0) {

            JSONArray inouts = wave.getJSONArray("Inouts");
            for (int i = 0, sz = inouts.size(); i < sz; i++) {
                JSONObject inout = inouts.getJSONObject(i);
                String status = StringUtil.getString(inout, "status", "");
                JSONArray items;
                if (status.equalsIgnoreCase("WaitConfirm")) {
                    items = inout.getJSONArray("items");
                    JSONObject item = findItem(items, skuId);
                    if (item != null) {
                        int qty = StringUtil.getIntValue(item, "qty", 0);
                        int seedQty = StringUtil.getIntValue(item, "seed_qty", 0);
                        if (qty > seedQty) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Clears the isChange flag on the first item matching the SKU in each WaitConfirm order,
     * leaving the quantities unchanged.
     */
    private void calcPickSeedSkuLocalReset(JSONArray inouts, String skuId) {//重置本地波次订单商品的改变标记
        for (int i = 0, sz = inouts.size(); i < sz; i++) {
            JSONObject inout = inouts.getJSONObject(i);
            String status = StringUtil.getString(inout, "status", "");
            JSONArray items;
            if (status.equalsIgnoreCase("WaitConfirm")) {
                if (inout.containsKey("items")) {
                    items = inout.getJSONArray("items");
                } else {
                    continue;
                }
                if (items == null) continue;
                JSONObject item = findItem(items, skuId);
                if (item != null) {
                    if (item.containsKey("isChange") && item.getString("isChange").equals("yes")) {
                        item.put("isChange", "no");
                    }
                }
            }
        }
    }

    /**
     * Passes only when the number of pages viewed has reached totalPage; with 3 pages and only
     * pages 0 and 1 seen it shows the swipe-to-continue error and returns false.
     */
    private boolean checkLookPage() {
        if (positionList.size() < totalPage) {//positionList.size()[存储已加载页个数],必须依次播种
            DialogJst.showError(mBaseActivity, "系统自动检测到您有未完成的播种页，请左划屏幕继续播种", 3);
            return false;
        } else {
            return true;
        }
    }

    //屏幕真实高度
    private int getDpi() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        int screenHeight = 0;
        try {
            Class.forName("android.view.Display").getMethod("getRealMetrics", DisplayMetrics.class).invoke(display, dm);
            screenHeight = dm.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return screenHeight;
    }

    //获取格子高度
    private int getMixHeight() {
        int mixHeight = _MixHeight;
        if (!StringUtil.isEmpty(mSp.getJustSetting("MixHeight"))) {
            mixHeight = Integer.parseInt(mSp.getJustSetting("MixHeight"));
        }
        if (mixHeight == 0) {
            mixHeight = 72;
        }
        return mixHeight;
    }

    /**
     * Returns every item whose sku_id matches ignoring case, or an empty array, never null.
     */
    private JSONArray findItemGroupSrc(JSONArray items, String skuId) {
        JSONObject item;
        String itemSkuId;
        JSONArray result = new JSONArray();
        for (int i = 0, sz = items.size(); i < sz; i++) {
            Log.e("items.getJSONObject(j)", items.getJSONObject(i).toJSONString());
            itemSkuId = StringUtil.getString(items.getJSONObject(i), "sku_id", "");

            if (itemSkuId.equalsIgnoreCase(skuId)) {
                result.add(items.getJSONObject(i));
            }
        }
        return result;
    }

    /**
     * Same matching as findItemGroupSrc: every item with an equal sku_id ignoring case, in order,
     * or an empty array.
     */
    private JSONArray findItemArray(JSONArray items, String skuId) {
        JSONArray result = new JSONArray();
        for (int i = 0, sz = items.size(); i < sz; i++) {
            JSONObject item = items.getJSONObject(i);
            String SkuId = StringUtil.getString(item, "sku_id", "");
            String combineSkuId = StringUtil.getString(item, "combine_sku_id", "");
            if (SkuId.equalsIgnoreCase(skuId)) {
                result.add(item);
            }
        }
        return result;
    }


    /**
     * Opens a new finish popup on each call; it cannot be dismissed by touching outside, and its
     * only button leads to backToPick.
     */
    protected void showConfirmWindowFinish() {//完成-边拣边播捡货
        if (mMPopWindowFinish == null) {
            mViewFinish = getLayoutInflater().inflate(R.layout.popu_confirm_finish, null);
            mMPopWindowFinish = new MPopWindow(mViewFinish, this);

            mMPopWindowFinish.setFocusable(false);
            mMPopWindowFinish.setOutsideTouchable(false);

            mViewFinish.findViewById(R.id.btn_commit).setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    backToPick();
                    mMPopWindowFinish.dismiss();
                }
            });
        } else {
            mViewFinish = getLayoutInflater().inflate(R.layout.popu_confirm_finish, null);
            mMPopWindowFinish = new MPopWindow(mViewFinish, this);

            mMPopWindowFinish.setFocusable(false);
            mMPopWindowFinish.setOutsideTouchable(false);

            mViewFinish.findViewById(R.id.btn_commit).setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    backToPick();
                    mMPopWindowFinish.dismiss();
                }
            });
        }
        mMPopWindowFinish.showPop(mViewFinish, Gravity.CENTER, 0, 0);
    }

    /**
     * Ends the screen with result 800 and the wave id, without submitting anything further.
     */
    private void backToPick() {//播种-完成拣货
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("waveId", _WaveId);
        intent.putExtras(bundle);
        setResult(800, intent);
        finish();
    }

}
