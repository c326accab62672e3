/*
 * Shows the seeding bins of one wave for a scanned SKU as a grid, with the quantity already seeded
 * in each bin, and lets the user split off an order from a seeded bin. Intent extras and a static
 * wave JSON set the mode flags, and may also draw a first grid. A scan first resolves the code
 * through loadSkuInfo, which may open a code picker. search() then picks one of four backends by
 * flags: dynamic, V2, pick-seed, or the default seedwave query. Each path builds a JSONArray of
 * cells with idx, text, text2 and bgcolor. resetSeedBin relabels the cells, render binds them to
 * the grid, and a tap on a seeded cell leads to checkOut.
 */
package com.tortarel.JustErp.app.wms.erp.pick.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.adapter.ErpCheckWaveInfoAdapter;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuListActivity;
import com.tortarel.JustErp.app.wms.erp.pick.adapter.ErpLookSkuSeededLastAdapter;
import com.tortarel.JustErp.app.wms.erp.pick.model.LoadWaveSeedResBean;
import com.tortarel.JustErp.app.wms.erp.seed.model.GetAlreadySeedDataResBean;
import com.tortarel.JustErp.app.wms.model.SrcSkuIdListModel;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.model.erp.InoutItemModel;
import com.tortarel.JustErp.lib.logic.model.erp.InoutModel;
import com.tortarel.JustErp.lib.logic.model.erp.SeedWaveModel;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.logic.util.skuloader.Scan;
import com.tortarel.common_http.listener.DataListener;
import com.tortarel.common_http.model.base.BaseResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ErpLookSkuSeededLastActivity extends ErpBaseActivity {
    // 用户输入内容
    private EditText searchEdit;
    private GridView seedGrid;
    private TextView settingTxt;
    private RelativeLayout settingLayout;
    /**
     * Static, so it outlives this instance. It is written in getBundleData, read by loadSkuInfo
     * and search, and reset to null in finish.
     */
    public static JSONObject waveObject; //后台返回的jsonObject
    /**
     * Sent as the wave key with every backend request and passed to the SKU list screen.
     */
    private String _WaveId = "";

    //boolean 是否双次播种
    private boolean isDoublePickSeed = false;
    // 已播种列
    private JSONArray mJSONArray;
    // 播种分区
    private String mSeedArea = "";
    /**
     * Rebuilt from waveObject by parseSeedWave before each grid is built from it; the legacy tap
     * handler indexes its Inouts by grid position.
     */
    private SeedWaveModel seedWaveModel;
    private ErpCheckWaveInfoAdapter mAdapter;


    private boolean isMustPickSeed; //是否强制拣货播种
    /**
     * Filled from the "SrcSkuIdListMap" extra when that extra is present and non-empty.
     */
    private JSONArray SrcSkuIdListJSONArray = new JSONArray();
    private List<SrcSkuIdListModel> SrcSkuIdList = new ArrayList<SrcSkuIdListModel>();
    /**
     * Both partner fields are added to the default search request only while the TP merge delivery
     * config is on and PartnerBId is non-empty.
     */
    private String PartnerBName = "";
    private String PartnerBId = "";
    private View selectSkuBtn;
    /**
     * While false, a lookup that returns more than one code item opens the picker; a direct match
     * sets it back to false.
     */
    private boolean isChooseSkuCode = false;


    /**
     * Routes search() to LoadWaveSeedBinId, makes resetSeedBin keep base-one labels, and makes
     * taps use mJSONArray instead of seedWaveModel.
     */
    private boolean isPickSeedV2 = false;

    // 是否重新播种
    private boolean isPickSeedNew = false;

    // 是否动态播种
    private boolean isDynamicSeed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The views must be found and seedWaveModel created before initValue, because
        // getBundleData may call parseSeedWave, which writes into seedWaveModel, and may set the
        // hint on searchEdit.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_look_sku_seeded_last);

        settingLayout = (RelativeLayout) findViewById(R.id.wave_setting_layout);
        searchEdit = (EditText) findViewById(R.id.wave_sku_search_edit);//获取组件,因为输入内容
        settingTxt = (TextView) findViewById(R.id.wave_setting_txt);

        seedWaveModel = new SeedWaveModel();//对象实例化

        initComponse();
        initValue();

    }

    /*
     * 页面元素控制
     * 初始化组件的事件监听
     * */
    private void initComponse() {

        // 初始化播种格子组件
        seedGrid = (GridView) findViewById(R.id.seedGridView);
        // Zero means "use the stored setting", so the grid starts with the saved column count and
        // the label shows the same value.
        setLayerCount(0);//设置列数
        showSetting(0);//显示设置文案
        addEditChangTextListener(searchEdit);//连接listener

        //在布局中监听事件
        settingLayout.setOnClickListener(btnClick);
        //编辑器的监听，包括软键盘监听
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
                // srcSkuId is the raw trimmed text, while skuId is the formatted form; a lookup
                // only starts when the formatted value is non-empty.
                if (isKeyEnter(keyCode, event)) {
                    // 获取编辑器的内容
                    String srcSkuId = searchEdit.getText().toString().trim();
                    String skuId = Utility.formatSkuId(searchEdit);
                    if (!StringUtil.isEmpty(skuId)) {
                        loadSkuInfo(srcSkuId, skuId); //查询当先商品信息
                    }
                    //这段代码使得EditText获得焦点。这通常用于程序需要用户输入时，自动聚焦到输入框。
                    searchEdit.requestFocus();
                    /*这段代码允许 searchEdit 获取焦点。如果 setFocusable 被设为 false，则 EditText 无法获取焦点。
                    setFocusable 方法的重载版本，参数 true 表示可以获取焦点。*/
                    searchEdit.setFocusable(true);
                    /*在触摸模式下，如果 EditText 被触摸点击，这个设置允许它获取焦点，
                    而 false 则意味着不管触摸多少次，EditText 都不会获取焦点
                     */
                    searchEdit.setFocusableInTouchMode(true);
                }
                // Returning true consumes every editor action, Enter or not, so the IME never
                // handles them itself.
                return true;
            }
        });
    }


    /**
     * Only the settings row is handled. Request code 100 makes onActivityResult re-read the column
     * setting and redraw the current cells.
     */
    View.OnClickListener btnClick = new View.OnClickListener() {
        public void onClick(View v) {

            if (v == settingLayout) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                //跳转到设置界面
                intent.setClass(ErpLookSkuSeededLastActivity.this, ErpLookPickSeededSettingActivity.class);
                // The bundle is empty; the settings screen gets no arguments from here.
                intent.putExtras(bundle);
                startActivityForResult(intent, 100);
                overridePendingTransition(R.anim.anim_from_right,
                        R.anim.anim_to_left);
            }
        }
    };

    /**
     * Desc:初始化值
     */
    private void initValue() {
        // Extras are read first, so the flags and wave id are set before the select button can
        // start loadData.
        getBundleData();
        selectSkuBtn = findViewById(R.id.incount_goods_select_btn);
        selectSkuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData();
            }
        });


    }

    /**
     * Desc:获取参数(从其他地方跳转过来时带了参数)
     */
    private void getBundleData() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // The extra takes priority. Otherwise the wave comes from temp storage, which is
            // cleared after parsing so it is used only once. If neither source is present, the
            // static waveObject keeps whatever value it already had.
            if (bundle.containsKey("waveObject")) {//如果传递的bundle中包含"waveObject"键,将其转换为JSONObject并赋值给waveObject
                String waveStr = bundle.getString("waveObject");
                if (!StringUtil.isEmpty(waveStr)) {
                    waveObject = JSONObject.parseObject(waveStr);
                }
            } else if (StringUtil.isNotEmpty(JustSP.get().getTempData())) {
                try {
                    waveObject = JSONObject.parseObject(JustSP.get().getTempData());
                    JustSP.get().cleanTempData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (bundle.containsKey("SrcSkuIdListMap")) {
                String waveJson = bundle.getString("SrcSkuIdListMap");
                if (!StringUtil.isEmpty(waveJson)) {
                    SrcSkuIdListJSONArray = JSONArray.parseArray(waveJson);
                }
            }

            // getString yields null and getBoolean yields false when the key is absent.
            _WaveId = bundle.getString("waveId");//播种ID
            mSeedArea = bundle.getString("areaId");
            isDoublePickSeed = bundle.getBoolean("isDoublePickSeed");//是否双次拣货播种
            isMustPickSeed = bundle.getBoolean("isMustPickSeed");//是否强制拣货播种

            if (bundle.containsKey("isPickSeedV2")) {
                isPickSeedV2 = bundle.getBoolean("isPickSeedV2");
            }
            if (bundle.containsKey("isPickSeedNew")) {
                isPickSeedNew = bundle.getBoolean("isPickSeedNew");//是否重新播种
            }

            if (bundle.containsKey("PartnerBName")) {
                PartnerBName = bundle.getString("PartnerBName"); // 合作商名称（B来源）
            }

            // A co_id of "-1" is ignored. If both keys are present, PartnerBId wins because it is
            // read last: co_id "7" with PartnerBId "9" gives "9".
            if (bundle.containsKey("co_id") && !TextUtils.equals(bundle.getString("co_id"), "-1")) {
                // 合作商ID（B来源）（co_id 为-1表示不处理）
                PartnerBId = bundle.getString("co_id");
            }

            if (bundle.containsKey("PartnerBId")) {
                // 合作商ID（B来源）
                PartnerBId = bundle.getString("PartnerBId");
            }

            // The passed SKU is shown only as a hint, so no search runs for it.
            if (bundle.containsKey("skuId")) {
                String skuId = bundle.getString("skuId");
                searchEdit.setHint(skuId);
            }

            if (bundle.containsKey("isDynamicSeed")) {
                isDynamicSeed = bundle.getBoolean("isDynamicSeed"); //是否动态播种
            }

            if (bundle.containsKey("title")) {
                String title = bundle.getString("title");
                setTitle(title);
            } else {
                setTitle("边拣边播");
            }


            // Initial grid: parse the wave first, then label the cells with isShow false. In
            // number mode this keeps text equal to the raw idx, and in row/column mode it passes
            // idx - 1 to calcSeedBin.
            if (bundle.containsKey("menuJson")) {
                String str = bundle.getString("menuJson");
                if (!StringUtil.isEmpty(str)) {
                    // 初始化页面信息=================================
                    JSONArray menuJson = JSONArray.parseArray(str);
                    if (menuJson != null) {
                        parseSeedWave(waveObject);                        //解析数据，清洗数据
                        resetSeedBin(menuJson, false);               //设置播种格子显示文字
                        render(menuJson);
                    }
                }
            }
        }
    }

    /**
     * 设置列数
     */
    private void setLayerCount(int layerCount) {
        // A count of zero is replaced by the stored setting before it is applied to the grid.
        if (layerCount == 0) layerCount = getLayerCount();
        seedGrid.setNumColumns(layerCount);
    }

    /**
     * Desc:显示设置
     *
     * @param layerCount int
     */
    private void showSetting(int layerCount) {
        // 如果layerCount == 0, 就说明没有传参，按照原来逻辑；如果layerCount != 0, 就说明传过来了参，
        // 那么就按照传过来的参去获取一下文案
        if (layerCount == 0) layerCount = getLayerCount();
        // For example, 4 columns with ShowCellLayer "true" (compared case-insensitively) gives
        // "列数:4,显示:行列"; any other value shows "数字".
        String str = "列数:" + String.valueOf(layerCount) + "," + "显示:";
        str += (mSp.getString("ShowCellLayer").equalsIgnoreCase("true") ? "行列" : "数字");
        //改变组件，也就是布局中的组件的文案
        settingTxt.setText(str);
    }

    /**
     * Desc:页面返回后的回调
     *
     * @param requestCode int 请求编码
     * @param resultCode  int 返回编码
     * @param intent      Intent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Returning from settings re-applies the column count, then relabels and redraws the cells
        // of the last search with isShow true, so the new display mode takes effect without a new
        // query.
        if (requestCode == 100) {
            int layerCount = getLayerCount();//获取列数
            setLayerCount(layerCount);//设置列数
            showSetting(layerCount);//显示设置文案
            //如果现在播种的数组不为空，播种中
            if (mJSONArray != null && !mJSONArray.isEmpty()) {
                resetSeedBin(mJSONArray);
                render(mJSONArray);
            }
        } else if (requestCode == 110 && intent != null) {
            // Result from the SKU list opened by loadData. A returned co_id replaces the partner.
            // The SKU goes straight to search(), so the multi-code picker in loadSkuInfo is
            // skipped.
            String skuId = intent.getStringExtra("skuid");
            if (!StringUtil.isEmpty(skuId)) {
                setFocus(searchEdit, true);
                searchEdit.setText(skuId);
                if (!StringUtil.isEmpty(intent.getStringExtra("co_id"))) {
                    // 合作商ID（B来源）
                    PartnerBId = intent.getStringExtra("co_id");
                }
                search();
            }
        } else if (requestCode == 105 && intent != null) {//选择商品编码后的回调
            // Result from the code picker opened by loadSkuInfo; it is handled the same way as
            // request 110.
            String strSkuId = intent.getStringExtra("skuid");//获取商品id
            if (!StringUtil.isEmpty(strSkuId)) {//如果商品id不空
                setFocus(searchEdit, true);//获取焦点
                searchEdit.setText(strSkuId);//并且内容显示为id
                if (!StringUtil.isEmpty(intent.getStringExtra("co_id"))) {
                    // 合作商ID（B来源）
                    PartnerBId = intent.getStringExtra("co_id");
                }
                search();//搜索
            }
        }
    }


    /**
     * Used after fresh data arrives, so labels follow the base-one offset.
     */
    private void resetSeedBin(JSONArray menuJson) {
        resetSeedBin(menuJson, true);
    }

    /**
     * Desc:重置播种格子
     *
     * @param menuJson JSONArray
     *                 idx:从0开始
     */
    private void resetSeedBin(JSONArray menuJson, boolean isShow) {
        // Rewrites each cell's "text" in place, replacing the idx + 1 label set when the cells
        // were built.
        boolean showCellLayer = mSp.getString("ShowCellLayer").equalsIgnoreCase("true");//判断是否按行列显示
        // The base is only detected from the first cell when the list is non-empty and neither V2
        // nor double seeding is active. In the other cases cells are always treated as zero-based.
        boolean isBaseOne = true;//默认为真
        if (menuJson.isEmpty() == false && !isPickSeedV2 && !isDoublePickSeed) {//当前选中单不为空且不为新版拣货播种中 且不为双次播种中 默认偏移量为1
            JSONObject json = menuJson.getJSONObject(0);
            isBaseOne = (json.getIntValue("idx") == 0);
        }

        if (showCellLayer) {//根据情况显示内容——提示文案不同
            // Row/column mode passes idx - 1 to calcSeedBin unless the list is zero-based and
            // isShow is true. For example, with a first idx of 1, cell idx 3 is labelled with
            // calcSeedBin(2).
            for (int i = 0; i < menuJson.size(); i++) {
                JSONObject json = menuJson.getJSONObject(i);
                int idx = json.getIntValue("idx");
                if ((!isBaseOne) || (!isShow)) idx -= 1;
                String text = calcSeedBin(idx);
                json.put("text", text);
            }
        } else {
            // Number mode: with a zero-based list and isShow true, idx 0 shows "1" and idx 3 shows
            // "4". With a first idx of 1, idx 3 shows "3".
            for (int i = 0; i < menuJson.size(); i++) {
                JSONObject json = menuJson.getJSONObject(i);
                int idx = json.getIntValue("idx");
                if (isBaseOne && isShow) idx += 1;//从0开始时 idx加1
                json.put("text", String.valueOf(idx));
            }
        }
    }

    /**
     * Desc:显示
     */
    //执行显示详细页
    private void render(JSONArray jsonBin) {
        // Only the display fields are copied. A cell with no text2 puts null, which the tap
        // handler treats as not seeded.
        ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < jsonBin.size(); i++) {
            JSONObject json = jsonBin.getJSONObject(i);
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("text", json.getString("text"));
            map.put("text2", json.getString("text2"));
            if (json.containsKey("bgcolor"))
                map.put("bgcolor", json.getString("bgcolor"));
            if (json.containsKey("color"))
                map.put("color", json.getString("color"));
            data.add(map);
        }

        // The final alias lets the legacy tap handler recolour this exact data list.
        final ArrayList<HashMap<String, String>> list = data;

        // A new adapter is built on every render and replaces the previous one on the grid.
        final ErpLookSkuSeededLastAdapter mAdapter = new ErpLookSkuSeededLastAdapter(
                mBaseContext, data);
        mAdapter.setOnClick(new ErpLookSkuSeededLastAdapter.onBtnClick() {
            @Override
            public void click(final int pos, String color, String text2) {
                // In double seeding no cell reacts to taps.
                if (isDoublePickSeed) return;//双次播种则返回不可操作
                //color.equalsIgnoreCase("#99FF99") 是否相等且忽略大小写
                if ((color.equalsIgnoreCase("#99FF99") || color.equalsIgnoreCase("#FFD700")//是否已播种
                ) && StringUtil.isQty(text2) && StringUtil.toInt(text2) > 0) {
                    // Here pos indexes mJSONArray, the sorted cell list of the last V2 or dynamic
                    // query. A tap past its end, or on an empty list, is ignored.
                    if (isPickSeedV2 || isDynamicSeed) { // 新版拣货播种和动态播种
                        if (mJSONArray == null || mJSONArray.isEmpty() || pos >= mJSONArray.size())
                            return;
                        if (isPickSeedNew) {
                            showToast("该页面暂不支持拆单功能，请在拣货页面下方的查看已播种进入页面拆单");
                            return;
                        }
                        // The order id comes from the cell. After confirmation the wave is
                        // reloaded in searchSeedInfo so that the order's current items are sent.
                        final String ioId = StringUtil.getDefaultString("" + mJSONArray.getJSONObject(pos).getString("ioId"), "");
                        if (StringUtil.isEmpty(ioId)) return;
                        DialogJst.sendConfrimMessage(mBaseActivity, "是否需要按已播种商品拆分订单", new Handler() {
                            public void handleMessage(Message msg) {
                                searchSeedInfo(ioId, pos);
                            }
                        });
                    } else {
                        // The legacy path uses the tapped position directly as an index into
                        // seedWaveModel.Inouts, and sends that order's parsed items.
                        if (seedWaveModel != null && !seedWaveModel.Inouts.isEmpty() && pos < seedWaveModel.Inouts.size()) {
                            final String ioId = StringUtil.getDefaultString("" + seedWaveModel.Inouts.get(pos).io_id, "");
                            DialogJst.sendConfrimMessage(mBaseActivity, "是否需要按已播种商品拆分订单", new Handler() {
                                public void handleMessage(Message msg) {
                                    checkOut(ioId, seedWaveModel.Inouts.get(pos).items, pos);
                                    // The cell turns white as soon as the split request is posted,
                                    // before the server answers.
                                    list.get(pos).put("bgcolor", "#FFFFFF");
                                    mAdapter.changeListData(list);
                                }
                            });
                        }
                    }
                } else {
                    showToast("请先播种");
                }
            }
        });


        // Replacing the adapter redraws the whole grid.
        seedGrid.setAdapter(mAdapter);
    }

    /**
     * Desc:加载商品信息
     *
     * @param srcSkuId String 原始信息
     * @param skuId    String 商品信息(sku)
     */
    private void loadSkuInfo(String srcSkuId, String skuId) {
        CommonRequest.getSkuInfo(this, Scan.OnlyQuery, srcSkuId, skuId, new CommonRequest.OnSkuLoadListener() {
            @Override
            public void onSkuLoaded(AjaxInfo ajaxInfo) {
                // On failure the error is shown for 3 units of the dialog's duration argument and
                // the input is cleared.
                if (ajaxInfo.IsSuccess) {
                    SkuInfo skuInfo = (SkuInfo) ajaxInfo.Obj;
                    // 获取到的sku库都是商品的多扫码，需要做筛选
                    if (skuInfo.skuCodeItems != null && skuInfo.skuCodeItems.size() > 1 && !isChooseSkuCode) {
                        Intent intent = new Intent();
                        //跳转到商品列表页面选择商品
                        intent.setClass(ErpLookSkuSeededLastActivity.this,
                                ErpSkuListActivity.class);

                        Bundle bundle = new Bundle();
                        bundle.putString("skuCodeItems", "1");
                        intent.putExtras(bundle);

                        // When the wave has SkuMaps, only items whose upper-cased sku_id appears
                        // as a value in that map are offered. The list goes through temp storage,
                        // not the bundle.
                        if (waveObject != null && waveObject.containsKey("SkuMaps")) {
                            JSONArray array = new JSONArray();
                            for (int i = 0; i < skuInfo.skuCodeItems.size(); i++) {
                                if (waveObject.getJSONObject("SkuMaps").containsValue(skuInfo.skuCodeItems.getJSONObject(i).getString("sku_id").toUpperCase())) {
                                    array.add(skuInfo.skuCodeItems.getJSONObject(i));
                                }
                            }
                            JustSP.get().saveTempData(array.toJSONString());

                        } else {
                            JustSP.get().saveTempData(skuInfo.skuCodeItems.toJSONString());
                        }
                        //存在temp中，需要在接收的地方取
                        startActivityForResult(intent, 105);

                        // Clears the box so the picker's answer can be written into it on return.
                        setFocusAndSetTextNoDelay(searchEdit, "");
                        return;
                    }
                    // search() reads the box, so the resolved SkuId must be written there before
                    // the call.
                    searchEdit.setText(skuInfo.SkuId);
                    isChooseSkuCode = false;
                    search();
                } else {
                    DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
                    setFocusAndSetText(searchEdit, "");
                }
            }
        });
    }

    /**
     * Desc : 新版拣货播种拿数据请求
     */
    private void loadWaveSeed() {
        // The request uses the formatted text box content, not a parameter, so an empty box stops
        // here with a prompt.
        if (StringUtil.isEmpty(StringUtil.formatInput(searchEdit.getText().toString()))) {
            DialogJst.showError(mBaseActivity, "请扫描商品编码", 3);
            return;
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("waveId", _WaveId);
        jsonObject.put("skuId", StringUtil.formatInput(searchEdit.getText().toString()));

        JustRequestUtil.postWebapi(this, "/webapi/WmsApi/Pick/LoadWaveSeedBinId", jsonObject,
                new DataListener<LoadWaveSeedResBean>() {
                    @Override
                    public void onSuccess(int eventId, BaseResponse<LoadWaveSeedResBean> response) {
                        // Loading is stopped and the end sound played before parsing, so this
                        // happens even when parsing later fails.
                        stopLoading();
                        playEnd();

                        try {

                            if (response == null) {
                                DialogJst.showError(mBaseActivity, "返回信息解析失败，请重新扫描商品", 3);
                                return;
                            }

                            // A response without data shows the server message and leaves the
                            // previous grid unchanged.
                            if (response.data == null) {
                                DialogJst.showError(mBaseActivity, response.msg, 3);
                                return;
                            }

                            // getSkuSeeded never returns null here, so the grid is always rebuilt.
                            // Cells are sorted by idx before relabelling, e.g. bins 3, 0, 2 become
                            // 0, 2, 3.
                            mJSONArray = getSkuSeeded(response.data);
                            //按照idx 进行从小到大排序
                            if (mJSONArray != null) {
                                mJSONArray = sortJsonArray(mJSONArray, "idx");
                                resetSeedBin(mJSONArray);
                                render(mJSONArray);
                            }

                            // 请求成功后，焦点自动跳到搜索框
                            setFocusAndSetText(searchEdit, "");

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            DialogJst.showError(mBaseActivity, ex, 4);
                        }

                    }


                    @Override
                    public void onFailure(int eventId, BaseResponse<LoadWaveSeedResBean> response) {
                        stopLoading();
                        setFocusAndSetText(searchEdit, "");
                        // On failure the input is cleared before the error is shown.
                        DialogJst.showError(mBaseActivity, response.msg, 3);
                    }
                });
    }

    /**
     * 根据波次 波次播种和商品编码
     * 动态播种请求
     */
    private void loadWaveSeedDynamic() {
        // Same flow as loadWaveSeed, but against GetAlreadySeedData, with cells built from the
        // order count.
        if (StringUtil.isEmpty(StringUtil.formatInput(searchEdit.getText().toString()))) {
            DialogJst.showError(mBaseActivity, "请扫描商品编码", 3);
            return;
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("waveId", _WaveId);
        jsonObject.put("skuId", StringUtil.formatInput(searchEdit.getText().toString()));
        JustRequestUtil.postWebapi(this, "/webapi/WmsApi/SeedWave/GetAlreadySeedData", jsonObject,
                new DataListener<GetAlreadySeedDataResBean>() {
                    @Override
                    public void onSuccess(int eventId, BaseResponse<GetAlreadySeedDataResBean> response) {
                        stopLoading();
                        playEnd();

                        try {

                            if (response == null) {
                                DialogJst.showError(mBaseActivity, "返回信息解析失败，请重新扫描商品", 3);
                                return;
                            }

                            if (response.data == null) {
                                DialogJst.showError(mBaseActivity, response.msg, 3);
                                return;
                            }

                            mJSONArray = getSkuSeeded(response.data);
                            //按照idx 进行从小到大排序
                            if (mJSONArray != null) {
                                mJSONArray = sortJsonArray(mJSONArray, "idx");
                                resetSeedBin(mJSONArray);
                                render(mJSONArray);
                            }

                            // 请求成功后，焦点自动跳到搜索框
                            setFocusAndSetText(searchEdit, "");

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            DialogJst.showError(mBaseActivity, ex, 4);
                        }

                    }


                    @Override
                    public void onFailure(int eventId, BaseResponse<GetAlreadySeedDataResBean> response) {
                        stopLoading();
                        setFocusAndSetText(searchEdit, "");
                        DialogJst.showError(mBaseActivity, response.msg, 3);
                    }
                });
    }

    /**
     * 按指定字段的整数值从小到大排序。
     */
    private JSONArray sortJsonArray(JSONArray array, String type) {

        // The objects are copied into a list so Collections.sort can order them. The sort is
        // stable, so cells with equal values keep their server order. A missing field reads as 0.
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = 0; i < array.size(); i++) {
            list.add(array.getJSONObject(i));
        }
        Collections.sort(list, new Comparator<JSONObject>() {

            @Override
            public int compare(JSONObject o1, JSONObject o2) {
                return Integer.compare(o1.getIntValue(type), o2.getIntValue(type));
            }
        });
        // A new array is returned holding the same JSONObject instances; the input array is not
        // reordered.
        JSONArray arrays = new JSONArray();
        arrays.addAll(list);

        return arrays;


    }

    /**
     * Desc:查询
     */
    private void search() {
        // Dynamic seeding is checked before V2, so it wins when both flags are set.
        if (isDynamicSeed) {
            loadWaveSeedDynamic();
            return;
        }
        if (isPickSeedV2) {
            loadWaveSeed();
            return;
        }

        try {
            String skuId = StringUtil.formatInput(searchEdit.getText().toString());//获取商品id
            // The searched SKU stays visible as the hint after the box is cleared.
            searchEdit.setHint("" + skuId);//设置提示
            List<Object> params = new ArrayList<Object>();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("WaveId", _WaveId);//添加播种id
            // The seed area is only sent when it is non-empty, so an empty area queries the whole
            // wave.
            if (StringUtil.isNotEmpty(mSeedArea))
                jsonObject.put("SeedArea", mSeedArea);//播种分区
            jsonObject.put("SkuId", skuId);//商品id

            // 波次中是TP单（istrue）时，选了对应合作商后，再扫描是按选中的合作商播种
            if (WmsConfig.getInstance().getConfig().IsTPWMergeDelivery && !StringUtil.isEmpty(PartnerBId)) {
                jsonObject.put("PartnerBName", PartnerBName);
                jsonObject.put("PartnerBId", PartnerBId);
            }
            // Both endpoints receive a single parameter: the serialized JSON object.
            params.add(jsonObject.toJSONString());

            // The pick-seed endpoint is used when either the inherited pick-seed flag or the
            // forced flag from the extras is set.
            if (_PickSeed || isMustPickSeed) {
                JustRequestUtil.post(this, "/app/wms/wave/pickwave.aspx", "LoadPickSeededQtyJson", params,
                        new RequestCallBack() {
                            @Override
                            public void onSuccess(Object stringObject, String serializedName) {
                                stopLoading();
                                playEnd();

                                try {
                                    JSONObject json = JSONObject.parseObject(stringObject.toString());
                                    if (json == null) {
                                        DialogJst.showError(mBaseActivity, "返回信息解析失败，请重新扫描商品", 3);
                                        return;
                                    }
                                    StringUtil.getBigDecimal(json, "pickedQty");
                                    // The cells are built for the SKU id returned by the server,
                                    // which may differ from the typed input. An empty id matches
                                    // no item.
                                    String strSkuId = StringUtil.getString(json, "SkuId", "");

                                    // The seeded quantities come from the static waveObject as
                                    // re-parsed here; this response only provides the SKU id.
                                    parseSeedWave(waveObject);  // 先重新解析，获取新数据
                                    if (ErpLookSkuSeededLastActivity.this.seedWaveModel != null) {
                                        // 成功后解析播种单
                                        mJSONArray = getSkuSeeded(strSkuId);
                                        if (mJSONArray != null) {
                                            resetSeedBin(mJSONArray);
                                            render(mJSONArray);
                                        }
                                    }

                                    // 请求成功后，焦点自动跳到搜索框
                                    setFocusAndSetText(searchEdit, "");

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    DialogJst.showError(mBaseActivity, ex, 4);
                                }

                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                stopLoading();
                                setFocusAndSetText(searchEdit, "");
                                DialogJst.showError(mBaseActivity, msg, 3);
                            }
                        });
            } else {
                // 已启用商品序列号时
                if (_SkuSnActivated && waveObject != null && waveObject.containsKey("SkuMaps")) {

                    String snId = calcScanSkuId(skuId);
                    parseSeedWave(waveObject);  // 先重新解析，获取新数据
                    JSONObject skuMaps = seedWaveModel.SkuMaps;
                    if (skuMaps != null && (skuMaps.containsKey(snId) || skuMaps.containsKey(snId.toUpperCase()))) {
                        // 扫描的是商品序列号时，重新获取单子信息
                        post("/app/wms/wave/seedwave.aspx", "LoadSeedInoutBySkusnJson", params, new Handler() {
                            public void handleMessage(Message msg) {
                                AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                                if (ajaxInfo.IsSuccess) {
                                    long io_id = StringUtil.getLongValue((JSONObject) ajaxInfo.Obj, "io_id", 0L);
                                    if (io_id > 0) {
                                        JSONArray jsonArray = getSkuSeeded(io_id);
                                        if (jsonArray != null) {
                                            render(jsonArray);
                                        }
                                    }
                                    // 请求成功后，焦点自动跳到搜索框
                                    setFocusAndSetText(searchEdit, "");
                                }
                            }
                        });
                        return;
                    }
                }

                // Default path: on success the grid is rebuilt from the re-parsed waveObject for
                // the typed SKU. Focus returns to the box whether or not the call succeeded.
                post("/app/wms/wave/seedwave.aspx", "LoadSeededQtyJson", params, new Handler() {
                    public void handleMessage(Message msg) {
                        AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                        if (ajaxInfo.IsSuccess) {
                            playEnd();
                            if (ajaxInfo.Obj != null) {
                                JSONObject json = (JSONObject) ajaxInfo.Obj;

                                parseSeedWave(waveObject);  // 先重新解析，获取新数据
                                if (ErpLookSkuSeededLastActivity.this.seedWaveModel != null) {
                                    // 成功后解析播种单
                                    mJSONArray = getSkuSeeded(skuId);
                                    if (mJSONArray != null) {
                                        resetSeedBin(mJSONArray);
                                        render(mJSONArray);
                                    }
                                }
                            }
                        }
                        // 请求成功后，焦点自动跳到搜索框
                        setFocusAndSetText(searchEdit, "");
                        searchEdit.requestFocus();
                        searchEdit.setFocusable(true);
                        searchEdit.setFocusableInTouchMode(true);
                    }
                });
            }
        } catch (Exception ex) {
            // Only errors thrown while building or posting the request end up here; errors inside
            // the callbacks are handled there.
            setErrorInfo(ex.getMessage());
        }
    }

    protected void loadData() {

        // The keyboard is hidden before the SKU list opens. The list is scoped to this wave and
        // area with wh_id "0", and its result arrives as request 110.
        InputMethodManager imm = (InputMethodManager) mBaseContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("wave_id", _WaveId);
        bundle.putString("wh_id", "0");
        bundle.putString("area_id", mSeedArea);
        intent.putExtras(bundle);

        intent.setClass(this, ErpSkuListActivity.class);
        startActivityForResult(intent, 110);

    }

    /**
     * 根据后台拿过来的播种格子数据进行渲染数据绑定。
     */
    protected JSONArray getSkuSeeded(LoadWaveSeedResBean data) {
        JSONArray jsonArray = new JSONArray();

        if (data != null) {

            // One cell per bin id, in server order. The matching seed info is the first entry
            // whose binId string equals the bin id text, ignoring case. For example, binIds [2, 5]
            // with info binId "5", seededQty 3 and status 1 gives cell idx 5, text "6", text2 3,
            // gold. Bin 2 gets no text2 or colour.
            for (int i = 0; i < data.binIds.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                int idx = data.binIds.get(i).intValue();
                jsonObject.put("idx", idx);
                jsonObject.put("text", String.valueOf(idx + 1));
                for (int j = 0; j < data.binIdSeedIoInfo.size(); j++) {
                    if (StringUtil.equalsIgnoreCase(data.binIdSeedIoInfo.get(j).binId, data.binIds.get(i).toString())) {
                        jsonObject.put("text2", data.binIdSeedIoInfo.get(j).seededQty);
                        jsonObject.put("bgcolor", showColor(data.binIdSeedIoInfo.get(j).binIdSeedStatus));
                        jsonObject.put("qty", data.binIdSeedIoInfo.get(j).pickQty);
                        jsonObject.put("ioId", data.binIdSeedIoInfo.get(j).ioId);
                        break;
                    }
                }
                jsonArray.add(jsonObject);
            }
        }

        return jsonArray;

    }

    /**
     * 动态请求API根据后台拿过来的数据进行渲染数据绑定。
     */
    protected JSONArray getSkuSeeded(GetAlreadySeedDataResBean data) {
        JSONArray jsonArray = new JSONArray();
        if (data != null) {

            // Cells run from idx 0 to orderCount - 1, matched to seed info by integer binId. For
            // example, orderCount 3 with info for binId 1 gives three cells, and only cell 1 has a
            // quantity and colour. An orderCount of 0 yields an empty grid.
            for (int i = 0; i < data.orderCount; i++) {
                JSONObject jsonObject = new JSONObject();
                int idx = i;
                jsonObject.put("idx", idx);
                jsonObject.put("text", String.valueOf(idx + 1));
                for (int j = 0; j < data.skuSeedCabinetInfos.size(); j++) {
                    if (data.skuSeedCabinetInfos.get(j).binId != idx) continue;
                    jsonObject.put("text2", data.skuSeedCabinetInfos.get(j).seededQty);
                    jsonObject.put("bgcolor", showColor(data.skuSeedCabinetInfos.get(j).status));
                    jsonObject.put("qty", data.skuSeedCabinetInfos.get(j).totalQty);
                    jsonObject.put("ioId", data.skuSeedCabinetInfos.get(j).ioId);
                    break;
                }
                jsonArray.add(jsonObject);
            }
        }
        return jsonArray;
    }

    /**
     * Desc:获取播种商品列表 如果存在不同订单包含相同商品则单次需拣货一次多次播种,拣货只会返回一张单，所以需要根据这张单进行分割
     *
     * @param skuId String 商品Id
     * @return JSONArray
     */
    protected JSONArray getSkuSeeded(String skuId) {

        JSONArray jsonArray = new JSONArray();
        JSONArray filterJsonArray = new JSONArray();    // 补全后的格子
        // Without parsed orders an empty grid is returned.
        if (seedWaveModel.Inouts == null) return jsonArray;
        InoutItemModel findItem;
        for (InoutModel inout : seedWaveModel.Inouts) {
            JSONObject json = new JSONObject();
            int idx = inout.idx;
            // 最后一个idx和当前相同 (包含同一个格子存在2个订单)
            if (jsonArray.size() > 0
                    && (jsonArray.getJSONObject(jsonArray.size() - 1).getIntValue("idx") == idx)) {
                if ((findItem = findSeedIoItem(inout, skuId, true)) != null) {
                    // An order counts only if its matching item has a seed_qty above zero, the
                    // order status is not "Delete" (findSeedIoItem copies it onto the item), and,
                    // under TP merge delivery with a chosen partner, the order's co_id equals that
                    // partner.
                    if (DecimalUtil.greaterThanZero(findItem.seed_qty) && !findItem.status.equalsIgnoreCase("Delete")) {
                        if (!WmsConfig.getInstance().getConfig().IsTPWMergeDelivery ||
                                StringUtil.isEmpty(PartnerBId) ||
                                inout.co_id.equalsIgnoreCase(PartnerBId)) {
                            if (jsonArray.getJSONObject(jsonArray.size() - 1).containsKey("text2")) {
                                // 当前格子中已填充已播种
                                jsonArray
                                        .getJSONObject(jsonArray.size() - 1)
                                        .put("text2",
                                                DecimalUtil.add(
                                                        StringUtil.getBigDecimal(
                                                                jsonArray.getJSONObject(jsonArray.size() - 1),
                                                                "text2"), findItem.seed_qty));
                            } else {
                                jsonArray.getJSONObject(jsonArray.size() - 1).put(
                                        "text2", findItem.seed_qty);

                            }
                            jsonArray.getJSONObject(jsonArray.size() - 1).put(
                                    "bgcolor", "#99FF99");
                        }
                    }
                }
                // Merged orders add no new cell.
                continue;
            }
            // 第一个格子商品
            json.put("idx", idx);
            json.put("text", String.valueOf(idx + 1));
            // For the first order of a bin, the cell is green with its seed quantity. Otherwise it
            // keeps only idx and text and reads as unseeded.
            if ((findItem = findSeedIoItem(inout, skuId, true)) != null) {
                if (DecimalUtil.greaterThanZero(findItem.seed_qty) && !findItem.status.equalsIgnoreCase("Delete")) {
                    if (!WmsConfig.getInstance().getConfig().IsTPWMergeDelivery ||
                            StringUtil.isEmpty(PartnerBId) ||
                            inout.co_id.equalsIgnoreCase(PartnerBId)) {
                        json.put("text2", findItem.seed_qty);
                        json.put("bgcolor", "#99FF99");
                    }
                }
            }
            jsonArray.add(json);
        }


        // 补全没有订单的空格子
        if (!isDoublePickSeed && !jsonArray.isEmpty()) {
            int count = 0;
            for (int i = 0; i < jsonArray.getJSONObject(jsonArray.size() - 1).getIntValue("idx") + 1; i++) {
                if (jsonArray.getJSONObject(count).getIntValue("idx") != i) {
                    JSONObject json = new JSONObject();
                    json.put("idx", i);
                    json.put("text", String.valueOf(i + 1));
                    filterJsonArray.add(json);
                } else {
                    // 已有格子直接加入
                    filterJsonArray.add(jsonArray.getJSONObject(count));
                    count += 1;
                }
            }
            if (filterJsonArray.size() > 0) {
                // 重新赋值 填充空格子
                jsonArray.clear();
                jsonArray.addAll(filterJsonArray);
            }
        }


        return jsonArray;
    }

    /**
     * Desc : 根据订单号获取播种格子
     *
     * @param ioId long
     * @return com.alibaba.fastjson.JSONArray
     */
    protected JSONArray getSkuSeeded(long ioId) {

        JSONArray jsonArray = new JSONArray();
        if (seedWaveModel.Inouts == null) return jsonArray;

        for (InoutModel inout : seedWaveModel.Inouts) {
            if (inout.io_id != ioId) continue;
            JSONObject json = new JSONObject();
            int idx = inout.idx;
            json.put("idx", idx);
            json.put("text", String.valueOf(idx + 1));
            // Every bin of the order found by the serial shows a quantity of 1 in green, since one
            // scanned serial is one unit.
            json.put("text2", 1);
            json.put("bgcolor", "#99FF99");
            jsonArray.add(json);
        }
        return jsonArray;
    }

    /**
     * Desc:查找订单中的商品
     *
     * @param inout   InoutModel
     * @param skuId   String 商品Id
     * @param allQty  boolean 为true时不校验未播种数量
     * @return InoutItemModel
     */
    public InoutItemModel findSeedIoItem(InoutModel inout, String skuId,
                                         boolean allQty) {
        // The first item whose SKU matches (ignoring case) is used. With allQty true it is
        // returned at once, carrying the order status. Otherwise only an item with qty above
        // seed_qty is returned, and it is also recorded as the order's seeding item. Every call in
        // this class passes true.
        for (InoutItemModel item : inout.items) {
            if (item.sku_id.equalsIgnoreCase(skuId)) {
                if (allQty) {
                    item.status = inout.status;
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
     * Desc:解析播种波次
     *
     * @param obj JSONObject
     */
    private void parseSeedWave(JSONObject obj) {
        // A null wave leaves the previous model untouched.
        if (obj == null) return;
        seedWaveModel.wave_id = StringUtil.getIntValue(obj, "wave_id", 0);
        // SkuMaps is only replaced when the wave has a non-empty entry, so an earlier map survives
        // a wave that lacks one.
        if (!StringUtil.isEmpty(StringUtil.getString(obj, "SkuMaps", "")))
            seedWaveModel.SkuMaps = obj.getJSONObject("SkuMaps");
        seedWaveModel.seed_begin = StringUtil.getIntValue(obj, "seed_begin", 0);
        JSONArray inouts = null;
        if (!StringUtil.isEmpty(StringUtil.getString(obj, "Inouts", "")))
            inouts = obj.getJSONArray("Inouts");

        // Inouts is replaced by a fresh list on every call, in JSON order. It is empty when the
        // wave has no Inouts, which gives an empty grid later.
        List<InoutModel> inoutList = new ArrayList<InoutModel>();

        if (inouts != null) {
            int count = inouts.size();
            for (int i = 0; i < count; i++) {
                JSONObject jsonBill = inouts.getJSONObject(i);
                InoutModel billModel = new InoutModel();
                billModel.bin_id = StringUtil.getIntValue(jsonBill, "bin_id", 0);
                billModel.idx = StringUtil.getIntValue(jsonBill, "idx", 0);
                billModel.status = StringUtil.getString(jsonBill, "status", "");
                billModel.items = new ArrayList<InoutItemModel>();
                billModel.io_id = StringUtil.getLongValue(jsonBill, "io_id", 0L);
                billModel.lc_id = StringUtil.getString(jsonBill, "lc_id", "");
                billModel.co_id = StringUtil.getString(jsonBill, "co_id", "");
                inoutList.add(billModel);

                JSONArray jsonItems = jsonBill.getJSONArray("items");
                int itemCount = jsonItems.size();

                for (int j = 0; j < itemCount; j++) {
                    JSONObject jsonItem = jsonItems.getJSONObject(j);
                    InoutItemModel skuModel = new InoutItemModel();
                    skuModel.ioi_id = StringUtil.getLongValue(jsonItem, "ioi_id", 0L);
                    skuModel.properties_value = StringUtil.getString(jsonItem, "properties_value", "");
                    skuModel.sku_id = StringUtil.getString(jsonItem, "sku_id", "");
                    skuModel.seed_qty = StringUtil.getBigDecimal(jsonItem, "seed_qty");
                    skuModel.qty = StringUtil.getBigDecimal(jsonItem, "qty");
                    billModel.items.add(skuModel);
                }
            }
        }

        seedWaveModel.Inouts = inoutList;
    }

    /**
     * Desc:解析波次中的订单列表
     *
     * @param obj JSONObject
     */
    private List<InoutModel> parseInout(JSONObject obj) {
        // Parses orders the same way as parseSeedWave, but returns them without touching
        // seedWaveModel; a null object gives null.
        if (obj == null) return null;

        JSONArray inouts = null;
        if (!StringUtil.isEmpty(StringUtil.getString(obj, "Inouts", "")))
            inouts = obj.getJSONArray("Inouts");

        List<InoutModel> inoutList = new ArrayList<InoutModel>();

        if (inouts != null) {
            int count = inouts.size();
            for (int i = 0; i < count; i++) {
                JSONObject jsonBill = inouts.getJSONObject(i);
                InoutModel billModel = new InoutModel();
                billModel.bin_id = StringUtil.getIntValue(jsonBill, "bin_id", 0);
                billModel.idx = StringUtil.getIntValue(jsonBill, "idx", 0);
                billModel.status = StringUtil.getString(jsonBill, "status", "");
                billModel.items = new ArrayList<InoutItemModel>();
                billModel.io_id = StringUtil.getLongValue(jsonBill, "io_id", 0L);
                billModel.lc_id = StringUtil.getString(jsonBill, "lc_id", "");
                billModel.co_id = StringUtil.getString(jsonBill, "co_id", "");
                inoutList.add(billModel);

                JSONArray jsonItems = jsonBill.getJSONArray("items");
                int itemCount = jsonItems.size();

                for (int j = 0; j < itemCount; j++) {
                    JSONObject jsonItem = jsonItems.getJSONObject(j);
                    InoutItemModel skuModel = new InoutItemModel();
                    skuModel.ioi_id = StringUtil.getLongValue(jsonItem, "ioi_id", 0L);
                    skuModel.properties_value = StringUtil.getString(jsonItem, "properties_value", "");
                    skuModel.sku_id = StringUtil.getString(jsonItem, "sku_id", "");
                    skuModel.seed_qty = StringUtil.getBigDecimal(jsonItem, "seed_qty");
                    skuModel.qty = StringUtil.getBigDecimal(jsonItem, "qty");
                    billModel.items.add(skuModel);
                }
            }
        }
        return inoutList;
    }

    /**
     * Desc:获取波次订单信息后拆分订单
     *
     * @param ioId String
     * @param pos  int 位置
     */
    private void searchSeedInfo(final String ioId, final int pos) {

        List<Object> params = new ArrayList<Object>();

        // LoadAnyWave takes only the wave id and returns the whole wave, including its orders.
        params.add(_WaveId);

        try {

            post("/app/wms/wave/seedwave.aspx", "LoadAnyWave", params, new Handler() {
                public void handleMessage(Message msg) {
                    try {
                        AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                        if (ajaxInfo.IsSuccess) {
                            List<InoutModel> inoutModels = parseInout((JSONObject) ajaxInfo.Obj);
                            // The items sent are those of the reloaded wave's order with the
                            // bin's order id; pos only marks which bin turns white.
                            for (InoutModel inout : inoutModels) {
                                // Orders are matched by comparing the long io_id as text with the
                                // cell's order id; if nothing matches, an error is shown.
                                if (String.valueOf(inout.io_id).equals(ioId)) {
                                    checkOut(ioId, inout.items, pos);
                                    return;
                                }
                            }
                            setErrorInfo("订单" + ioId + "不在该批次中");

                        } else {
                            // On a failed load, focus goes back to the scan box before the error
                            // is shown.
                            setFocus(ErpLookSkuSeededLastActivity.this.searchEdit);
                            DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);

                        }

                    } catch (Exception ex) {
                        setErrorInfo(ex.getMessage());
                    }
                }
            });

        } catch (Exception ex) {
            setErrorInfo(ex.getMessage());
        }
    }

    /**
     * Desc:拆分订单
     *
     * @param ioId String
     * @param skus List<InoutItemModel>
     * @param pos  int 位置
     */
    private void checkOut(final String ioId, List<InoutItemModel> skus, final int pos) {
        // Checkout takes three parameters in order: the order id, the item list as a JSON string,
        // and true.
        List<Object> params = new ArrayList<Object>();
        params.add(ioId);
        JSONArray jsonArray = buildSkuSnData(skus);
        params.add(jsonArray.toJSONString());
        params.add(true);
        try {
            postString("/app/wms/outcheck/CheckoutWave.aspx#isAllowReturnValue=true", "Checkout", params, new Handler() {
                public void handleMessage(Message msg) {
                    try {

                        AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;

                        if (ajaxInfo.IsSuccess) {
                            playEnd();
                            showToast("订单拆分完成");
                            setFocusAndSetText(searchEdit, "");
                            // Only the V2 and dynamic grids are whitened here, at the tapped
                            // position, and then redrawn. The legacy path already recoloured its
                            // cell when the request was sent. A pos outside the list changes
                            // nothing.
                            if (isDynamicSeed || isPickSeedV2) {
                                for (int i = 0; i < mJSONArray.size(); i++) {
                                    if (i == pos) {
                                        mJSONArray.getJSONObject(i).put("bgcolor", "#FFFFFF");
                                    }
                                }
                                render(mJSONArray);
                            }
                        } else {
                            // On failure the server message is shown as a toast and the input is
                            // cleared; the grid is left as it was.
                            showToast(ajaxInfo.ErrorMsg);
                            setFocusAndSetText(searchEdit, "");
                        }
                    } catch (Exception ex) {
                        setErrorInfo(ex.getMessage());
                    }
                }
            });
        } catch (Exception ex) {
            setErrorInfo(ex.getMessage());
        }
    }

    /**
     * Desc:组装数据
     *
     * @param skus List<InoutItemModel>
     * @return JSONArray
     */
    protected JSONArray buildSkuSnData(List<InoutItemModel> skus) {
        JSONArray jsonArray = new JSONArray();

        // Every item of the order is sent with its seeded quantity as checked_qty. For example, an
        // item with qty 5 and seed_qty 3 becomes sku_id, checked_qty 3, qty 5 and an empty price.
        for (InoutItemModel inoutItemModel : skus) {
            JSONObject object = new JSONObject();
            object.put("sku_id", inoutItemModel.sku_id);
            object.put("checked_qty", inoutItemModel.seed_qty);
            object.put("qty", inoutItemModel.qty);
            object.put("price", "");
            jsonArray.add(object);
        }
        return jsonArray;

    }

    @Override
    public void finish() {
        super.finish(); //finish()方法用于结束一个活动，将当前活动从活动堆栈中移除。
        // Clearing the static wave keeps a later instance from reusing this wave unless a wave is
        // passed in again.
        waveObject = null;
    }

    /**
     * Desc:播种颜色分配
     *
     * @param status int
     * @return String 颜色
     */
    private String showColor(int status) {
        String color = "";
        // Status 0 gives white, 1 and 2 give gold, 4 and 99 give red, and any other value gives
        // green. Only gold and green cells can be tapped for a split.
        switch (status) {
            case 0:
                color = "#FFFFFF";
                break;
            case 1:
            case 2:
                color = "#FFD700";
                break;
            case 4:
            case 99:
                color = "#FC3E0B";
                break;
            default:
                color = "#99FF99";
                break;
        }
        return color;
    }

}
