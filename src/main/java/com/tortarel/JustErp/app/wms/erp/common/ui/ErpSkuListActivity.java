/*
 * Shows a list of SKUs the user can pick from, and returns the tapped row to the calling screen.
 * Rows come from one of two places. The first is data handed in through intent extras or shared
 * temporary storage, and then refresh and paging are turned off. The second is one of three server
 * requests started in onCreate: the wave item list when a wave id is given, the order lookup when
 * an io id is given, and otherwise the paged warehouse SKU query. All loaders and the adapter
 * share mResponsedBeanList and the single page counter in page. The pull-to-refresh callbacks
 * reset or advance that counter, and the response handlers roll it back when a later page comes
 * back empty or fails. A search screen opened from the filter icon returns a request bean that
 * restarts the paged query from page 1.
 */
package com.tortarel.JustErp.app.wms.erp.common.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.adapter.SkuListAdapter;
import com.tortarel.JustErp.app.wms.erp.common.model.FindOrderBean;
import com.tortarel.JustErp.app.wms.model.SearchSkuByAll;
import com.tortarel.JustErp.app.wms.model.SelectProductEvent;
import com.tortarel.JustErp.app.wms.model.SkuListBean;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.erp.SkuListRequestBean;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.style.view.pulltoRefleshView.PullToRefreshLayout;
import com.tortarel.JustErp.lib.utils.CommonUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as its own pull-to-refresh listener and as the click listener for the back button and the
 * filter icon. Item taps use a separate anonymous listener set in setOnClickListener.
 */
public class ErpSkuListActivity extends ErpBaseActivity implements PullToRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Request code for the search-condition screen. onActivityResult matches on it to rebuild the
     * paged query.
     */
    private static final int REQUEST_SEARCH_CONDITION = 1000;

    private String mWmsCoId;
    private ImageView clearImg;

    private ListView mSku_list_listview;
    private String mTitle = "商品列表";
    private TextView titleTxt;
    private View backBtn;

    private PullToRefreshLayout mRefresh_view;

    /**
     * Current page index, kept in a one-element array so the loaders and their callbacks read and
     * change the same cell. It starts at 1, and page 1 means a response replaces the list instead
     * of appending to it.
     */
    private int[] page = new int[]{1};

    private SkuListAdapter mSkuListAdapter;
    /**
     * Backing list handed to the adapter when the adapter is built. Every loader and each
     * prefilled source clears or appends to this same instance, and item clicks index into it by
     * position.
     */
    private ArrayList<SkuListBean> mResponsedBeanList = new ArrayList<>();
    /**
     * Kept as a string. Only the exact value "true" hides prices in the adapter.
     */
    private String hidePrice = "false";

    private String wh_id = "";
    private String wh_type = "";
    private String wave_id = "";
    private String areaId = "";
    private String io_id = "";
    /**
     * "-1" means no partner filter. loadDataPack adds PartnerBId only when this value differs from
     * it.
     */
    private String mCoId = "-1";
    private int seller_id = 0;
    private ImageView mSku_list_open;
    private JSONArray mJSONArray;
    /**
     * Cleared when a page shorter than 20 rows arrives, or up front for wave, io and prefilled
     * lists. onLoadMore then stops requesting.
     */
    private boolean isCanLoadMore = true;
    /**
     * False for every list prefilled from extras, so a pull-down only closes the indicator instead
     * of reloading.
     */
    private boolean isCanRefresh = true;

    private List<String> skuIds;

    /**
     * Filter returned by the search screen. It stays null until then, in which case loadDataPack
     * starts from an empty request.
     */
    private SkuListRequestBean mRequestBean;
    private RelativeLayout layout_choose;
    private String from;
    private String condition;//条件

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wh_sku_list);
        // Views and the adapter must exist before initData runs, because initData calls setWhId
        // and notifyDataSetChanged on the adapter.
        initComponse();
        initData();
        // The choose bar is shown only for the paged warehouse query below.
        layout_choose.setVisibility(View.GONE);
        // An empty list here means no prefilled source supplied rows, so data is fetched. Wave id
        // wins over io id, and both of those paths load in a single request with paging off.
        if (mResponsedBeanList.size() == 0) {
            if (!StringUtil.isEmpty(wave_id)) {
                isCanLoadMore = false;
                loadDataPick();
            } else if (!StringUtil.isEmpty(io_id)) {
                isCanLoadMore = false;
                loadDataIo(io_id);
            } else {
                loadDataPack();
                layout_choose.setVisibility(View.VISIBLE);
            }
        }
        setOnClickListener();
    }


    /**
     * Reads the launch extras into fields, and for the four prefilled sources fills the list
     * directly. The prefilled blocks run in order and each clears the list first, so when several
     * keys are present the last one wins, unless the first block closes the screen. Without a
     * bundle every field keeps its default.
     */
    private void initData() {
        titleTxt.setText(mTitle);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("co_id")) {
                mCoId = bundle.getString("co_id", "-1");
            }
            if (bundle.containsKey("from")) {
                from = bundle.getString("from");
            }

            if (bundle.containsKey("skuids")) {
                skuIds = bundle.getStringArrayList("skuids");
            }
            if (bundle.containsKey("hidePrice")) {
                hidePrice = bundle.getString("hidePrice");
            }
            if (bundle.containsKey("wh_id")) {
                wh_id = bundle.getString("wh_id");
                // Passed to the adapter at once; the adapter already exists because initComponse
                // runs first.
                mSkuListAdapter.setWhId(wh_id);
            }
            if (bundle.containsKey("wh_type")) {
                wh_type = bundle.getString("wh_type");
            }
            if (bundle.containsKey("wave_id")) {
                wave_id = bundle.getString("wave_id");
            }
            if (bundle.containsKey("area_id")) {
                areaId = bundle.getString("area_id");
            }
            if (bundle.containsKey("io_id")) {
                io_id = bundle.getString("io_id");
            }
            if (bundle.containsKey("seller_id")) {
                seller_id = bundle.getInt("seller_id");
            }
            if (bundle.containsKey("wms_co_id")) {
                mWmsCoId = bundle.getString("wms_co_id");
            }
            if (bundle.containsKey("skuCodeItems")) {
                // The item JSON arrives through shared temporary storage rather than the intent.
                // It is cleared right after reading, so it is consumed only once.
                String json = JustSP.get().getTempData();
                JustSP.get().cleanTempData();
                JSONArray jsonArray = null;
                if (!StringUtil.isEmpty(json)) {
                    jsonArray = JSONArray.parseArray(json);
                }
                // Prefilled lists have no server source to reload or page through, so both refresh
                // and load more are turned off.
                isCanRefresh = false;
                isCanLoadMore = false;
                mResponsedBeanList.clear();
                if (null != jsonArray) {
                    int disabledCout = 0;
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // Items whose enabled field is -1 are skipped and counted. A missing field
                        // counts as enabled, because the default is 1.
                        if (StringUtil.getIntValue(jsonObject, "enabled", 1) == -1) {
                            disabledCout++;
                        } else {
                            SkuListBean skuListBean = new SkuListBean();
                            // Each field accepts both spellings: the camel-case key when it is
                            // non-empty, otherwise the snake-case one. For the name, short_name
                            // wins unless it is empty.
                            skuListBean.sku_id = StringUtil.isNotEmpty(StringUtil.getString(jsonObject, "skuId", "")) ? StringUtil.getString(jsonObject, "skuId", "") : StringUtil.getString(jsonObject, "sku_id", "");
                            skuListBean.name = StringUtil.getString(jsonObject, "short_name", "").equals("") ? StringUtil.getString(jsonObject, "name", "") : StringUtil.getString(jsonObject, "short_name", "");
                            skuListBean.properties_value = StringUtil.isNotEmpty(StringUtil.getString(jsonObject, "propertiesValue", "")) ? StringUtil.getString(jsonObject, "propertiesValue", "") : StringUtil.getString(jsonObject, "properties_value", "");
                            skuListBean.IId = StringUtil.getString(jsonObject, "i_id", "");
                            skuListBean.pic = StringUtil.getString(jsonObject, "pic", "");
                            mResponsedBeanList.add(skuListBean);
                        }
                    }
                    // Closes the screen only when rows existed and all were disabled. For example,
                    // 3 rows all with enabled -1 give a list size of 0 and a count of 3 equal to
                    // the array size, so the screen closes. An empty array gives a count of 0 and
                    // just shows an empty list.
                    if (mResponsedBeanList.size() == 0 && disabledCout > 0 && jsonArray.size() == disabledCout) {
                        ToastUtil.getInstance().showToast("商品被禁用");
                        finish();
                        return;
                    }
                    // Sets isShowQty false for this source and the next two; only the extra_data
                    // source sets it true.
                    mSkuListAdapter.isShowQty = false;
                    mSkuListAdapter.notifyDataSetChanged();
                }
            }
            if (bundle.containsKey("SearchSkuByAll")) {
                List<SearchSkuByAll> list = bundle.getParcelableArrayList("SearchSkuByAll");
                String CoId = bundle.getString("CoId");
                isCanRefresh = false;
                isCanLoadMore = false;
                mResponsedBeanList.clear();
                if (null != list) {
                    for (int i = 0; i < list.size(); i++) {
                        SearchSkuByAll jsonObject = list.get(i);
                        // An empty CoId keeps every entry. Otherwise only entries whose coid
                        // matches it ignoring case are kept, so with CoId "A1" an entry with coid
                        // "a1" stays and one with "B2" is dropped.
                        if ((StringUtil.isNotEmpty(CoId) && CoId.equalsIgnoreCase(jsonObject.coid)) || StringUtil.isEmpty(CoId)) {
                            SkuListBean skuListBean = new SkuListBean();
                            skuListBean.sku_id = jsonObject.skuId;
                            skuListBean.name = jsonObject.name;
                            skuListBean.PartnerBName = jsonObject.coidName;
                            skuListBean.PartnerBId = jsonObject.coid;
                            skuListBean.properties_value = jsonObject.propertiesValue;
                            skuListBean.pic = jsonObject.pic;
                            mResponsedBeanList.add(skuListBean);
                        }
                    }
                    mSkuListAdapter.isShowQty = false;
                    mSkuListAdapter.notifyDataSetChanged();
                }
            }
            // Reads capitalised keys and has no enabled check, unlike the skuCodeItems source.
            if (bundle.containsKey("CoidSkuInfoDic")) {
                JSONArray jsonArray = JSONArray.parseArray(bundle.getString("CoidSkuInfoDic"));
                isCanRefresh = false;
                isCanLoadMore = false;
                mResponsedBeanList.clear();
                if (null != jsonArray) {
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        SkuListBean skuListBean = new SkuListBean();
                        skuListBean.sku_id = StringUtil.getString(jsonObject, "Skuid", "");
                        skuListBean.name = StringUtil.getString(jsonObject, "SkuName", "");
                        skuListBean.PartnerBName = StringUtil.getString(jsonObject, "CoName", "");
                        skuListBean.PartnerBId = StringUtil.getString(jsonObject, "Coid", "");
                        skuListBean.pic = StringUtil.getString(jsonObject, "Pic", "");
                        mResponsedBeanList.add(skuListBean);
                    }
                    mSkuListAdapter.isShowQty = false;
                    mSkuListAdapter.notifyDataSetChanged();
                }
            }
            // Reads the full bean list from temporary storage, then clears it. A null or empty
            // parse result leaves the list empty, but the adapter is still notified.
            if (bundle.containsKey("extra_data")) {
                isCanRefresh = false;
                isCanLoadMore = false;
                mResponsedBeanList.clear();
                String tempJson = JustSP.get().getTempData();
                JustSP.get().cleanTempData();
                List<SkuListBean> listBeans = com.alibaba.fastjson.JSON.parseArray(tempJson, SkuListBean.class);
                if (CommonUtil.isNotEmptyList(listBeans)) {
                    mResponsedBeanList.addAll(listBeans);
                }
                // Beans are parsed whole here, so any qty they carry is kept, and this is the one
                // source that sets isShowQty true.
                mSkuListAdapter.isShowQty = true;
                mSkuListAdapter.notifyDataSetChanged();
            }
        }
        // Runs whether or not a bundle was given. The extra info is shown only when wh_type equals
        // "bin.1.add", ignoring case.
        mSkuListAdapter.setShowAddInfo("bin.1.add".equalsIgnoreCase(wh_type));
        if (hidePrice.equals("true")) {
            mSkuListAdapter.setPrice(false);
        }
    }

    /**
     * Binds the views and creates the adapter over mResponsedBeanList. Later changes to that list
     * reach the ListView after a notify or a changeListData call.
     */
    private void initComponse() {
        titleTxt = (TextView) findViewById(R.id.top_title);
        backBtn = findViewById(R.id.top_back_btn);
        clearImg = (ImageView) findViewById(R.id.top_right_btn2);
        layout_choose = (RelativeLayout) findViewById(R.id.layout_choose);
        mSku_list_open = (ImageView) findViewById(R.id.sku_list_open);
        mRefresh_view = (PullToRefreshLayout) findViewById(R.id.erp_sku_refresh_view);
        mSku_list_listview = (ListView) findViewById(R.id.sku_list_listview);
        mSkuListAdapter = new SkuListAdapter(this, mResponsedBeanList);
        mSku_list_listview.setAdapter(mSkuListAdapter);
    }

    /**
     * Wires clicks and refresh. The item handler returns the tapped row to the caller and closes
     * the screen.
     */
    private void setOnClickListener() {
        backBtn.setOnClickListener(this);
        mRefresh_view.setOnRefreshListener(this);
        mSku_list_open.setOnClickListener(this);
        mSku_list_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent();

                // The selection is posted on EventBus as well as returned as the activity result,
                // so registered subscribers also receive the sku id.
                SelectProductEvent event = new SelectProductEvent();
                event.skuId = mResponsedBeanList.get(position).sku_id;
                EventBus.getDefault().post(event);

                // co_id comes from wave_co_id, which none of the field-by-field mappings in
                // initData or loadDataIo sets, so for those rows it carries the bean's default.
                intent.putExtra("skuid", mResponsedBeanList.get(position).sku_id);
                intent.putExtra("name", mResponsedBeanList.get(position).name);
                intent.putExtra("co_id", mResponsedBeanList.get(position).wave_co_id);
                intent.putExtra("partner_id", mResponsedBeanList.get(position).PartnerBId);
                intent.putExtra("partner_name", mResponsedBeanList.get(position).PartnerBName);
                intent.putExtra("qty", mResponsedBeanList.get(position).qty);
                intent.putExtra("condition", condition);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back also returns RESULT_OK, carrying only the condition and no sku.
        if (id == R.id.top_back_btn) {
            //条件
            Intent intent = new Intent();
            intent.putExtra("condition", condition);
            setResult(RESULT_OK, intent);
            finish();
        } else if (id == R.id.sku_list_open) {
            // Opens the filter screen with no transition animation. Its answer comes back through
            // onActivityResult under REQUEST_SEARCH_CONDITION.
            RouterUtil.startActivityForResult(this, "/mobile/skuListSelectSearch", R.anim.anim_none, R.anim.anim_none, REQUEST_SEARCH_CONDITION);
        }

    }


    /**
     * Requests one page of the warehouse SKU query. The request starts from the search bean's
     * fields, copied into a JSONObject by a JSON round trip. The response handler replaces the
     * list on page 1 and appends to it on later pages.
     */
    private void loadDataPack() {
        JSONObject requestJson;
        if (mRequestBean == null) {
            requestJson = new JSONObject();
        } else {
            requestJson = com.alibaba.fastjson.JSON.parseObject(com.alibaba.fastjson.JSON.toJSONString(mRequestBean));
        }
        // Any PageSize and PageIndex keys from the bean are dropped, so the only paging sent is
        // the lowercase pageIndex and pageSize set from page below.
        requestJson.remove("PageSize");
        requestJson.remove("PageIndex");


        // wh_type takes precedence. Only without it is wh_id sent, and it defaults to "2" when
        // empty.
        if (StringUtil.isNotEmpty(wh_type)) {
            requestJson.put("wh_type", wh_type);
        } else {
            requestJson.put("wh_id", StringUtil.isEmpty(wh_id) ? "2" : wh_id);
        }
        requestJson.put("pageIndex", page[0]);
        requestJson.put("pageSize", 20);
        if (!TextUtils.equals(mCoId, "-1")) {
            requestJson.put("PartnerBId", mCoId);
        }
        if (StringUtil.isNotEmpty(mWmsCoId)) {
            requestJson.put("fromCoId", mWmsCoId);
        }
        List<Object> mJsonArray = new LinkedList<>();
        // The server method takes its arguments as a list, so the whole request goes as one JSON
        // string in the first slot.
        mJsonArray.add(JSONObject.toJSON(requestJson).toString());
        String url = "/app/wms/OtherInOut/OtherOutCount.aspx";
        // Only a wh_id of "0" adds the pick pack-type query parameter.
        if (!StringUtil.isEmpty(wh_id) && wh_id.equalsIgnoreCase("0")) {
            url += "?default_pack_type=pick";
        }
        // The Handler is built on the UI thread here, so handleMessage runs there and may touch
        // views. msg.obj is expected to be an AjaxInfo, and any cast or parse error falls to the
        // catch below.
        WMSHttpUtil.postObject(url, "LoadSkuInfoByWhID", mJsonArray, this, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                try {
                    AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                    if (ajaxInfo.IsSuccess) {
                        // Obj is cast to a JSONArray and reparsed into beans. A non-array Obj
                        // throws and is handled like a failure.
                        List<SkuListBean> skuListBeen = JSONObject.parseArray(((JSONArray) ajaxInfo.Obj).toJSONString(), SkuListBean.class);
                        if (page[0] == 1) {
                            mResponsedBeanList.clear();
                            mRefresh_view.refreshFinish(0);
                            if (skuListBeen.isEmpty()) {
                                showToast("未查到相关数据");
                                mSku_list_listview.setEmptyView(findViewById(R.id.layout_empty));
                            } else {
                                // A page shorter than 20 rows is taken as the last one. For
                                // example, 13 rows on page 1 turn load more off, while exactly 20
                                // keep it on, so the next pull asks for page 2.
                                if (skuListBeen.size() < 20) {
                                    isCanLoadMore = false;
                                }
                            }
                        } else {
                            mRefresh_view.loadmoreFinish(0);
                            if (skuListBeen.isEmpty()) {
                                showToast("没有更多数据了");
                                // An empty later page rolls the index back, so it again points at
                                // the last page that had rows.
                                page[0] -= 1;
                            } else {
                                if (skuListBeen.size() < 20) {
                                    isCanLoadMore = false;
                                }
                            }
                        }
                        // Rows are appended after the branch. On page 1 the list was just cleared,
                        // so this replaces its contents.
                        mResponsedBeanList.addAll(skuListBeen);
                        mSkuListAdapter.changeListData(mResponsedBeanList);
                    } else {
                        DialogJst.showError(ErpSkuListActivity.this, ajaxInfo.ErrorMsg, 2);
                        // A failed later page rolls the index back, so the next load-more asks
                        // for the same page again.
                        if (page[0] == 1) {
                            mRefresh_view.refreshFinish(PullToRefreshLayout.FAIL);
                        } else {
                            mRefresh_view.loadmoreFinish(PullToRefreshLayout.FAIL);
                            page[0] -= 1;
                        }
                    }
                } catch (Exception e) {
                    // An exception gets the same indicator handling and page rollback as a failed
                    // response.
                    DialogJst.showError(ErpSkuListActivity.this, e, 4);
                    if (page[0] == 1) {
                        mRefresh_view.refreshFinish(PullToRefreshLayout.FAIL);
                    } else {
                        mRefresh_view.loadmoreFinish(PullToRefreshLayout.FAIL);
                        page[0] -= 1;
                    }
                }
                // Returning false leaves the message unconsumed, so the Handler's own
                // handleMessage also runs; it does nothing for a plain Handler.
                return false;
            }
        }));
    }


    /**
     * 波次
     */
    private void loadDataPick() {
        // Loads every item of the wave in one request, optionally narrowed to a seed area. No page
        // size is sent, so the page checks below only tell the first load apart from a later one.
        List<Object> requestObjects = new ArrayList<Object>();
        JSONObject object = new JSONObject();
        object.put("WaveId", wave_id);
        if (StringUtil.isNotEmpty(areaId)){
            object.put("SeedArea", areaId);
        }
        requestObjects.add(JSON.toJSONString(object));
        JustRequestUtil.post(this, "/app/wms/wave/pickwave.aspx", "GetWaveItemJson", requestObjects, new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String desc) {
                // The response data is parsed straight into SkuListBean rows. There is no
                // short-page check, since isCanLoadMore is already false for waves.
                List<SkuListBean> skuListBeen = JSONObject.parseArray(data.toString(), SkuListBean.class);
                if (page[0] == 1) {
                    mResponsedBeanList.clear();
                    mRefresh_view.refreshFinish(0);
                    if (skuListBeen.isEmpty()) {
                        showToast("未查到相关数据");
                        mSku_list_listview.setEmptyView(findViewById(R.id.layout_empty));
                    }
                } else {
                    mRefresh_view.loadmoreFinish(0);
                    if (skuListBeen.isEmpty()) {
                        showToast("没有更多数据了");
                        page[0] -= 1;
                    }
                }
                mResponsedBeanList.addAll(skuListBeen);
                mSkuListAdapter.changeListData(mResponsedBeanList, false);
            }

            @Override
            public void onFailure(int code, String msg) {
                // Failure always closes the refresh indicator, because only onCreate and onRefresh
                // call this method.
                mRefresh_view.refreshFinish(PullToRefreshLayout.FAIL);
                DialogJst.showError(ErpSkuListActivity.this, msg, 2);
            }
        });
    }

    /**
     * IO单
     */
    private void loadDataIo(String IoIdStr) {
        // Looks up the order by its io id through the FindOrder call. Each returned skuList entry
        // is mapped to a SkuListBean, including its qty, which the item click then returns.
        List<Object> requestObjects = new ArrayList<Object>();
        JSONObject object = new JSONObject();
        object.put("scanText", IoIdStr);
        object.put("condition", "io_id");
        requestObjects.add(object.toJSONString());
        JustRequestUtil.post(this, "/app/wms/Combine.aspx", "FindOrder", requestObjects, new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String desc) {
                // If the data is not an object with a skuList array, nothing changes, and the
                // refresh indicator is not finished on this path.
                JSONObject object = JSONObject.parseObject(data.toString());
                if (object != null) {
                    if (object.getJSONArray("skuList") != null) {
                        List<FindOrderBean> findOrderBeanArrayList = com.alibaba.fastjson.JSONObject.parseArray(object.getJSONArray("skuList").toJSONString(), FindOrderBean.class);
                        List<SkuListBean> skuListBeen = new ArrayList<>();
                        for (int i = 0; i < findOrderBeanArrayList.size(); i++) {
                            SkuListBean skuListBeanTemp = new SkuListBean();
                            skuListBeanTemp.sku_id = findOrderBeanArrayList.get(i).skuId;
                            skuListBeanTemp.pic = findOrderBeanArrayList.get(i).pic;
                            skuListBeanTemp.name = findOrderBeanArrayList.get(i).name;
                            skuListBeanTemp.IId = findOrderBeanArrayList.get(i).i_id;
                            skuListBeanTemp.properties_value = findOrderBeanArrayList.get(i).propertiesValue;
                            skuListBeanTemp.qty = findOrderBeanArrayList.get(i).qty;
                            skuListBeen.add(skuListBeanTemp);
                        }

                        if (page[0] == 1) {
                            mResponsedBeanList.clear();
                            mRefresh_view.refreshFinish(0);
                            if (skuListBeen.isEmpty()) {
                                showToast("未查到相关数据");
                                mSku_list_listview.setEmptyView(findViewById(R.id.layout_empty));
                            }
                        } else {
                            mRefresh_view.loadmoreFinish(0);
                            if (skuListBeen.isEmpty()) {
                                showToast("没有更多数据了");
                                page[0] -= 1;
                            }
                        }
                        mResponsedBeanList.addAll(skuListBeen);
                        mSkuListAdapter.changeListData(mResponsedBeanList, false);
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                mRefresh_view.refreshFinish(PullToRefreshLayout.FAIL);
                // Failure closes the refresh indicator, because only onCreate and onRefresh call
                // this method.
                DialogJst.showError(mBaseActivity, msg, 3);
            }
        });
    }

    /**
     * 扫单号
     */
    public void scan() {
        // Opens the scanner with request code 7, which onActivityResult matches.
        RouterUtil.gotoZxing(mBaseActivity, 7);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 7:
                if (data != null) {
                    String result = data.getStringExtra("text");
                }
                break;
            case REQUEST_SEARCH_CONDITION:
                if (RESULT_OK == resultCode) {
                    if (data != null) {
                        // The search screen sends its filter as a serializable extra. If that
                        // extra is absent, the cast yields null and the query restarts from an
                        // empty request.
                        mRequestBean = (SkuListRequestBean) data.getSerializableExtra("extra_data");
                        refreshLoadDataPack();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Restarts the paged query by going back to page 1 and turning load more back on. A new filter
     * or pull-down may bring more rows than the earlier short page did.
     */
    private void refreshLoadDataPack() {
        page[0] = 1;
        isCanLoadMore = true;
        loadDataPack();
    }

    @Override
    public void onRefresh(PullToRefreshLayout view) {
        // A wave or IO list reloads from its own source, in one request as on opening.
        if (isCanRefresh && !StringUtil.isEmpty(wave_id)) {
            // Only the page index is reset here; isCanLoadMore stays false as set in onCreate.
            page[0] = 1;
            loadDataPick();
        } else if (isCanRefresh && !StringUtil.isEmpty(io_id)) {
            page[0] = 1;
            loadDataIo(io_id);
        } else if (isCanRefresh) {
            refreshLoadDataPack();
        } else {
            // Prefilled lists cannot reload, so the indicator is closed at once with success.
            mRefresh_view.refreshFinish(0);
        }
    }

    @Override
    public void onLoadMore(PullToRefreshLayout view) {
        // The index advances before the check. When load more is off, it stays one past the last
        // loaded page until a refresh resets it to 1.
        page[0]++;
        if (isCanLoadMore) {
            // Only loadDataPack pages. Wave and io lists reach the else branch while isCanLoadMore
            // stays false.
            loadDataPack();
        } else {
            mRefresh_view.loadmoreFinish(0);
            showToast("没有更多数据了");
        }

    }

}
