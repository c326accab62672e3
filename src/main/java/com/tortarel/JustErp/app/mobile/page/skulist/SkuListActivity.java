/*
 * Shows a paged, pull-to-refresh list of SKU records fetched from a server, either by a JSON
 * search condition or, when a wh_id extra is supplied, by warehouse. initData copies launch extras
 * into fields, and onCreate then picks one of two loaders. Both loaders share the page counter and
 * the backing list that the adapter displays. Refresh, load-more and the filter popup's callback
 * each reset or advance the page and re-run the matching loader. Tapping a row either opens a
 * detail screen or, when the caller set `from`, posts a selection event and returns the row's
 * fields as the activity result.
 */
package com.tortarel.JustErp.app.mobile.page.skulist;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.mobile.MobileBaseActivity;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.erp.SkuListRequestBean;
import com.tortarel.JustErp.lib.logic.model.product.SelectProductEvent;
import com.tortarel.JustErp.lib.logic.model.product.SkuListResponsedBean;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.pulltoRefleshView.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * One instance serves as listener for the pull layout, the buttons and the filter popup, so every
 * reload path goes through the methods below.
 */
public class SkuListActivity extends MobileBaseActivity implements PullToRefreshLayout.OnRefreshListener, View.OnClickListener, SkuListSelectPopView.SkuConditionSelectListener {

    /**
     * JSON text of the current search request; loadData sends it unchanged as its only parameter,
     * so the page index must be patched into it before each call.
     */
    protected String mCondition;//筛选条件

    /**
     * Any nonempty value switches row taps from opening the detail screen to returning the row as
     * a result.
     */
    protected String from = "";//标记从哪个界面跳转过来的

    protected String hidePrice = "false";//是否隐藏价格

    protected String seller_id = "";

    protected ArrayList<String> skuIds;//sku id 列表

    protected String wh_id = "";        //仓id

    protected String whType = "";       //仓类型

    protected String mSkuCodeItemsStr = "";        //传过来的sku集合

    /**
     * Appended to both request URLs as the isCombine query value, e.g. "...?isCombine=false" by
     * default.
     */
    protected boolean mZu = false;

    protected String styleNumber = "";        //款式编号

    /**
     * Taken from the "showIId" extra; decides whether the popup is refreshed with
     * notifyView(false) or notifyView().
     */
    protected boolean keepCondition2UI = false;//保持条件到UI界面

    private JSONArray mJSONArray;
    private View layout_choose, backBtn, mSku_list_open;
    private ListView mSku_list_listview;
    private ImageView clearImg;
    private PullToRefreshLayout mRefresh_view;
    private SkuListAdapter mSkuListAdapter;
    private SkuListSelectPopView mSkuListSelectPopView;
    private TextView titleTxt;
    private String mTitle = "商品列表";
    /**
     * Single-element array so the anonymous Handler subclasses can read and change it; pages count
     * from 1.
     */
    private int[] page = new int[] { 1 };
    /**
     * The adapter receives this same list instance, and both loaders clear or append to it before
     * calling changeListData.
     */
    private ArrayList<SkuListResponsedBean> mResponsedBeanList = new ArrayList<SkuListResponsedBean>();
    /**
     * Parsed form of the condition, used to prefill the filter popup when it is first created.
     */
    private SkuListRequestBean mConditionBean;
    /**
     * Stays true until the popup delivers a selection; while true, loadData may replace the
     * condition with the default one.
     */
    private boolean isFirst = true;//是否第一次加载

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sku_list);
        initComponse();
        initData();
        // Rows parsed in initData are shown as they are; a fetch runs only when none were parsed,
        // and the warehouse loader is chosen when a wh_id was supplied.
        if (mResponsedBeanList.size() == 0) {
            if (StringUtil.isEmpty(wh_id)) {
                loadData();
            } else {
                loadDataPack();
            }
        }
        setOnClickListener();
    }

    private void initData() {
        Intent intent = this.getIntent();
        // The sku id list is read even when the marker extra below is present.
        if (intent.hasExtra("skuids")) {
            skuIds = intent.getStringArrayListExtra("skuids");
        }
        // When the intent carries this key, none of the extras below are read and every field
        // keeps its default.
        if (!intent.hasExtra("NTeRQWvye18AkPd6G")) {
            if (!StringUtil.isEmpty(intent.getStringExtra("from"))) {
                from = intent.getStringExtra("from");
            }
            if (!StringUtil.isEmpty(intent.getStringExtra("condition"))) {
                // The condition arrives URL-encoded and must be decoded before it can be parsed as
                // JSON.
                mCondition = StringUtil.urlDecode(intent.getStringExtra("condition"));
            }
            if (!StringUtil.isEmpty(intent.getStringExtra("hidePrice"))) {
                hidePrice = intent.getStringExtra("hidePrice");
            }
            if (!StringUtil.isEmpty(intent.getStringExtra("wh_id"))) {
                wh_id = intent.getStringExtra("wh_id");
            }
            if (intent.hasExtra("zu")) {
                mZu = intent.getBooleanExtra("zu", false);
            }
            if (!StringUtil.isEmpty(intent.getStringExtra("seller_id"))) {
                seller_id = intent.getStringExtra("seller_id");
            }
            if (!StringUtil.isEmpty(intent.getStringExtra("whType"))) {
                whType = intent.getStringExtra("whType");
            }
            if (!StringUtil.isEmpty(intent.getStringExtra("styleNumber"))) {
                styleNumber = intent.getStringExtra("styleNumber");
            }

            keepCondition2UI = intent.getBooleanExtra("showIId", false);
        }

        // Each array element becomes one row; a nonempty short_name wins over name, e.g.
        // {"name":"A","short_name":""} yields "A" and {"short_name":"B"} yields "B".
        if (!TextUtils.isEmpty(mSkuCodeItemsStr)) {
            JSONArray jsonArray = JSONArray.parseArray(mSkuCodeItemsStr);
            mResponsedBeanList.clear();
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                SkuListResponsedBean bean = new SkuListResponsedBean();
                bean.sku_id = StringUtil.getString(jsonObject, "sku_id", "");
                if (StringUtil.getString(jsonObject, "short_name", "").equals("")) {
                    bean.name = StringUtil.getString(jsonObject, "name", "");
                } else {
                    bean.name = StringUtil.getString(jsonObject, "short_name", "");
                }
                bean.properties_value = StringUtil.getString(jsonObject, "properties_value", "");
                bean.i_id = StringUtil.getString(jsonObject, "i_id", "");
                mResponsedBeanList.add(bean);
            }

        }
        // An incoming condition is reset to page 1 so the first request starts at the top; if
        // parsing fails, mCondition stays exactly as received.
        if (StringUtil.isNotEmpty(mCondition) && StringUtil.isEmpty(wh_id)) {
            try {
                JSONObject object = (JSONObject) JSONObject.parse(mCondition);
                page[0] = 1;
                object.put("PageIndex", page[0]);
                mCondition = object.toJSONString();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        mSkuListAdapter.notifyDataSetChanged();
        // The filter area is shown only in condition mode with no preset rows; warehouse mode
        // hides it.
        if (mResponsedBeanList.size() == 0 && StringUtil.isEmpty(wh_id)) {
            layout_choose.setVisibility(View.VISIBLE);
        } else {
            layout_choose.setVisibility(View.GONE);
        }
    }

    private void initComponse() {
        clearImg = (ImageView)findViewById(R.id.top_right_btn2);
        backBtn = findViewById(R.id.top_back_btn);
        titleTxt = (TextView)findViewById(R.id.top_title);
        titleTxt.setText(mTitle);
        layout_choose = findViewById(R.id.layout_choose);
        mSku_list_open = findViewById(R.id.sku_list_open);
        mRefresh_view = (PullToRefreshLayout)findViewById(R.id.refresh_view);
        mSku_list_listview = (ListView)findViewById(R.id.sku_list_listview);
        mSkuListAdapter = new SkuListAdapter(this, mResponsedBeanList);
        // Prices are hidden only when hidePrice is exactly the string "true".
        if (hidePrice.equals("true")) {
            mSkuListAdapter.setPrice(false);
        }
        mSku_list_listview.setAdapter(mSkuListAdapter);
    }

    private void setOnClickListener() {
        backBtn.setOnClickListener(this);
        mRefresh_view.setOnRefreshListener(this);
        mSku_list_open.setOnClickListener(this);
        mSku_list_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent();
                // Without an origin, the tap opens the detail screen for the row's sku id;
                // otherwise the row is broadcast on the default EventBus, returned to the caller
                // and the screen closes.
                if (StringUtil.isEmpty(from)) {
                    intent.putExtra("skuId", mResponsedBeanList.get(position).sku_id);
                    intent.setClass(SkuListActivity.this,SkuInfoActivity.class);
                    SkuListActivity.this.startActivity(intent);
                } else {
                    SelectProductEvent selectProductEvent = new SelectProductEvent();
                    selectProductEvent.skuId = mResponsedBeanList.get(position).sku_id;
                    EventBus.getDefault().post(selectProductEvent);
                    intent.putExtra("skuid", mResponsedBeanList.get(position).sku_id);
                    intent.putExtra("name", mResponsedBeanList.get(position).name);
                    intent.putExtra("coid", mResponsedBeanList.get(position).coid);
                    intent.putExtra("coidname", mResponsedBeanList.get(position).coidName);
                    intent.putExtra("i_id", mResponsedBeanList.get(position).i_id);
                    // Returning the current condition lets the caller reopen this screen with the
                    // same search.
                    intent.putExtra("condition", mCondition);
                    SkuListActivity.this.setResult(RESULT_OK, intent);
                    SkuListActivity.this.finish();
                }
            }
        });
    }

    /**
     * Clears the EditText tagged "edit_" plus the button's tag within the button's parent, e.g.
     * tag "name" clears the view tagged "edit_name", then hides the button; the tag must be a
     * String and the matching view must exist.
     */
    public void clearEditTxt(View imgBtn) {
        String clearTxt = (String)imgBtn.getTag();
        EditText edt = (EditText)((View)imgBtn.getParent()).findViewWithTag("edit_" + clearTxt);
        edt.setText("");
        imgBtn.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.sku_list_open) {//展开弹出框
            // The popup is built once and seeded with mConditionBean only at creation; later opens
            // reuse it with whatever state it holds.
            if (mSkuListSelectPopView == null) {
                mSkuListSelectPopView = new SkuListSelectPopView(this, this, "", true);
                mSkuListSelectPopView.updateSearchContent(mConditionBean);
            }
            if (keepCondition2UI) {
                mSkuListSelectPopView.notifyView(false);
            } else {
                mSkuListSelectPopView.notifyView();
            }

        } else if (i == R.id.top_back_btn) {
            // The back button also returns the current condition as a successful result.
            Intent intent = new Intent();
            intent.putExtra("condition", mCondition);
            setResult(RESULT_OK, intent);
            this.finish();

        }
    }

    private void loadData() {
        // On first load a default condition is built when none arrived, or when a style number was
        // given, in which case it replaces the incoming condition.
        if (isFirst && (StringUtil.isEmpty(mCondition) || StringUtil.isNotEmpty(styleNumber))) {
            initSearchCondition();
        }
        // Parsing fills the bean the popup prefills from; on failure the previous bean is kept and
        // the request still goes out.
        if (!StringUtil.isEmpty(mCondition)) {
            try {
                mConditionBean = JSON.parseObject(mCondition, SkuListRequestBean.class);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        List<Object> paramList = new LinkedList<Object>();
        paramList.add(mCondition);
        WMSHttpUtil.postObject("/mobile/service/sku/sku.aspx?isCombine=" + mZu, "GetSkuList", paramList, SkuListActivity.this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    if (isFinishing()) {
                        return;
                    }
                    AjaxInfo jsonInfo = (AjaxInfo)msg.obj;
                    if (jsonInfo.IsSuccess) {
                        JSONArray jsonArray = (JSONArray)jsonInfo.Obj;
                        List<SkuListResponsedBean> moreList = JSONObject.parseArray(jsonArray.toJSONString(), SkuListResponsedBean.class);
                        // Page 1 replaces the list, and later pages are appended; an empty later
                        // page steps page[0] back so the next pull asks for the same page again.
                        if (page[0] == 1) {
                            mResponsedBeanList.clear();
                            mRefresh_view.refreshFinish(0);
                            if (moreList.isEmpty()) {
                                showToast("未查到相关数据");
                                mSku_list_listview.setEmptyView(SkuListActivity.this.findViewById(R.id.layout_empty));
                            }
                        } else {
                            mRefresh_view.loadmoreFinish(0);
                            if (moreList.isEmpty()) {
                                showToast("没有更多数据了");
                                page[0]--;
                            }
                        }
                        mResponsedBeanList.addAll(moreList);
                        mSkuListAdapter.changeListData(mResponsedBeanList);
                    } else {
                        // On a server-reported failure, the message is shown and the list is left
                        // unchanged.
                        DialogJst.showError(SkuListActivity.this, jsonInfo.ErrorMsg, 2);
                    }
                } catch (Exception e) {
                    DialogJst.showError(SkuListActivity.this, e, 4);
                }
            }
        });
    }

    /**
     * 按仓库 id 加载数据
     */
    private void loadDataPack() {
        // Builds the warehouse request, e.g. wh_id "7" on page 2 gives
        // {"wh_id":7,"pageIndex":2,"pageSize":20}; a non-numeric wh_id makes parseInt throw here,
        // outside the handler's try block.
        JSONObject jsonObject = new JSONObject();
        if (!StringUtil.isEmpty(wh_id)) {
            jsonObject.put("wh_id", Integer.parseInt(wh_id));
        } else {
            jsonObject.put("wh_id", 2);//默认仓
        }
        jsonObject.put("pageIndex", page[0]);
        // Warehouse pages hold 20 rows, while condition pages hold 50.
        jsonObject.put("pageSize", 20);
        List<Object> paramList = new LinkedList<Object>();
        paramList.add(JSONObject.toJSON(jsonObject).toString());

        WMSHttpUtil.postObject("/app/wms/OtherInOut/OtherOutCount.aspx?isCombine=" + mZu, "LoadSkuInfoByWhID", paramList, SkuListActivity.this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    if (isFinishing()) {
                        return;
                    }
                    AjaxInfo jsonInfo = (AjaxInfo)msg.obj;
                    if (jsonInfo.IsSuccess) {
                        JSONArray jsonArray = (JSONArray)jsonInfo.Obj;
                        List<SkuListResponsedBean> moreList = JSONObject.parseArray(jsonArray.toJSONString(), SkuListResponsedBean.class);
                        // Page merging and the empty-result handling match loadData.
                        if (page[0] == 1) {
                            mResponsedBeanList.clear();
                            mRefresh_view.refreshFinish(0);
                            if (moreList.isEmpty()) {
                                showToast("未查到相关数据");
                                mSku_list_listview.setEmptyView(SkuListActivity.this.findViewById(R.id.layout_empty));
                            }
                        } else {
                            mRefresh_view.loadmoreFinish(0);
                            if (moreList.isEmpty()) {
                                showToast("没有更多数据了");
                                page[0]--;
                            }
                        }
                        mResponsedBeanList.addAll(moreList);
                        mSkuListAdapter.changeListData(mResponsedBeanList);
                    } else {
                        DialogJst.showError(SkuListActivity.this, jsonInfo.ErrorMsg, 2);
                    }
                } catch (Exception e) {
                    DialogJst.showError(SkuListActivity.this, e, 4);
                }
            }
        });
    }

    /**
     * Builds the default request for the current page: 50 rows, empty text filters, only status 1,
     * restricted to skuIds when given and to the style number when set.
     */
    private void initSearchCondition() {
        SkuListRequestBean skuBean = new SkuListRequestBean();
        skuBean.PageIndex = page[0];
        skuBean.PageSize = 50;
        skuBean.sku_name = "";
        skuBean.sku_id = "";
        //不为空，则加入参数条件中
        if (!StringUtil.isEmpty(styleNumber)) {
            skuBean.i_id = styleNumber;
        } else {
            skuBean.i_id = "";
        }
        skuBean.properties_value = "";
        skuBean.supplier_id = "";
        skuBean.whType = whType;
        skuBean.sku_ids = skuIds;
        if (!StringUtil.isEmpty(seller_id)) {
            skuBean.seller_id = seller_id;
        }
        skuBean.enabled = new ArrayList<Integer>();
        skuBean.enabled.add(1);

        mConditionBean = skuBean;

        // mCondition is regenerated from the bean so the JSON text and mConditionBean describe the
        // same search.
        mCondition = JSONObject.toJSON(skuBean).toString();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the popup only if it has been created.
        if (mSkuListSelectPopView != null) {
            mSkuListSelectPopView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDismiss() {

    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Condition mode needs PageIndex written into the JSON because loadData sends mCondition
        // as is; warehouse mode reads page[0] directly.
        page[0] = 1;
        if (StringUtil.isEmpty(wh_id)) {
            JSONObject object = (JSONObject)JSONObject.parse(mCondition);
            object.put("PageIndex", page[0]);
            mCondition = object.toJSONString();

            loadData();
        } else {
            loadDataPack();
        }

    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // The page is advanced before loading; if that page comes back empty, the response handler
        // undoes the increment.
        page[0]++;
        if (StringUtil.isEmpty(wh_id)) {
            JSONObject object = (JSONObject)JSONObject.parse(mCondition);
            object.put("PageIndex", page[0]);
            mCondition = object.toJSONString();

            loadData();
        } else {
            loadDataPack();
        }
    }

    @Override
    public void onSkuConditionSelect(String skuid, String skuname, String kuangid, String color, String supplier, String brand, String vc_name, String c_id, List<Integer> skuStatusList, String supplierIId, String supplierSkuId) {
        // Clearing isFirst stops loadData from overwriting this selection with the default
        // condition.
        isFirst = false;
        page[0] = 1;
        SkuListRequestBean skuBean = new SkuListRequestBean();
        skuBean.PageIndex = page[0];
        skuBean.PageSize = 50;
        skuBean.sku_id = skuid;
        skuBean.i_id = kuangid;
        skuBean.sku_name = skuname;
        skuBean.properties_value = color;
        skuBean.supplier_id = supplier;
        skuBean.whType = whType;
        skuBean.brand = brand;
        skuBean.vc_name = vc_name;
        // The sku id restriction applies only when all five of these filters are empty; brand,
        // vc_name, c_id and the status list are not checked.
        if (StringUtil.isEmpty(skuid) && StringUtil.isEmpty(kuangid) && StringUtil.isEmpty(skuname) && StringUtil.isEmpty(color) && StringUtil.isEmpty(supplier)) {
            skuBean.sku_ids = skuIds;
        }
        if (!StringUtil.isEmpty(seller_id)) {
            skuBean.seller_id = seller_id;
        }
        skuBean.c_id = c_id;
        skuBean.enabled = skuStatusList;

        skuBean.supplier_i_id = supplierIId;
        skuBean.supplier_sku_id = supplierSkuId;

        mConditionBean = skuBean;

        // The new condition starts at page 1 and is sent by whichever loader matches the current
        // mode.
        mCondition = JSONObject.toJSON(skuBean).toString();

        if (StringUtil.isEmpty(wh_id)) {
            loadData();
        } else {
            loadDataPack();
        }
    }

}
