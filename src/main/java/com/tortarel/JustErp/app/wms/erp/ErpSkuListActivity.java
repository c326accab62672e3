/*
 * Shows a list of SKUs to pick from and hands the chosen one back to the caller. Rows come from a
 * "skuCodeItems" JSON extra when one is passed in; otherwise they come from the server. Warehouse
 * ids "0" to "3" load 20-row pages through LoadSkuInfoByWhID, and any other id with a non-empty
 * wave_id loads that wave's items through GetWaveItem. Both loaders fill mResponsedBeanList, which
 * the adapter displays, and share page[0]; pull-to-refresh resets it to 1 and load-more advances
 * it. Tapping a row both posts a SelectProductEvent on EventBus and returns the row through
 * setResult.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.adapter.SkuListAdapter;
import com.tortarel.JustErp.app.wms.model.SelectProductEvent;
import com.tortarel.JustErp.app.wms.model.SkuListBean;
import com.tortarel.JustErp.lib.logic.activity.CaptureActivity;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.pulltoRefleshView.PullToRefreshLayout;
import com.tortarel.JustErp.lib.utils.ActivityManagerTool;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.jaltador.small.Small;

import org.greenrobot.eventbus.EventBus;

public class ErpSkuListActivity extends ErpBaseActivity implements PullToRefreshLayout.OnRefreshListener, View.OnClickListener {
    private String mTitle = "商品列表";
    private PullToRefreshLayout mRefresh_view;
    /**
     * One-element array holding the 1-based page index sent as pageIndex. Refresh sets it to 1 and
     * load-more adds 1. An empty or failed later page takes 1 back off.
     */
    private int[] page = {1};
    private ListView mSku_list_listview;
    private SkuListAdapter mSkuListAdapter;
    /**
     * The same list instance is handed to SkuListAdapter in initComponse. Clearing or appending
     * here, then calling notifyDataSetChanged or changeListData, changes what the ListView shows.
     * Row clicks index into it by position.
     */
    private ArrayList<SkuListBean> mResponsedBeanList = new ArrayList<SkuListBean>();
    private View backBtn;
    private TextView titleTxt;
    private RelativeLayout layout_choose;
    private ImageView mSku_list_open, clearImg;
    /**
     * hidePrice stays a string, and only the exact value "true" turns prices off in the adapter.
     */
    private String condition, hidePrice = "false";
    /**
     * Both default to empty. wh_id chooses the loader and becomes the numeric wh_id in the
     * request; wave_id is the only GetWaveItem parameter.
     */
    private String wh_id = "", wave_id = "";
    private String from;
    private List<String> skuIds;
    private JSONArray mJSONArray;
    private int seller_id = 0;
    /**
     * Set to false once a page returns fewer than 20 rows, and set back to true by onRefresh.
     */
    private boolean isCanLoadMore = true;//是否能加载下一页数据

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wh_sku_list);
        ActivityManagerTool.getActivityManager().add(this);
        // Has to run before initData, which already uses mSkuListAdapter and layout_choose.
        initComponse();
        initData();
        // The server is asked only when no rows came in through skuCodeItems. Example: wh_id "1"
        // calls loadDataPack; wh_id "5" with wave_id "W1" calls loadDataPick; an empty wh_id with
        // an empty wave_id loads nothing.
        if (mResponsedBeanList.size() == 0) {
            // these warehouse ids load SKUs by warehouse, otherwise by wave
            if (wh_id.equals("2") || wh_id.equals("3")
                    || wh_id.equals("1") || wh_id.equals("0")) {
                loadDataPack();
            } else {
                if (!StringUtil.isEmpty(wave_id)) {
                    loadDataPick();
                }
            }
        }
        setOnClickListener();
    }

    /**
     * Reads the extras first, then the query of the URI from Small.getUri, whose values win. When
     * that URI exists, from is always overwritten, even with null, but condition and hidePrice
     * change only for non-empty values.
     */
    private void initData() {
        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        if (intent != null && b != null) {
            if (b.containsKey("from")) {
                from = b.getString("from");
            }
            if (b.containsKey("skuids")) {
                skuIds = b.getStringArrayList("skuids");
            }
            if (b.containsKey("hidePrice")) {
                hidePrice = b.getString("hidePrice");
            }
            if (b.containsKey("wh_id")) {
                wh_id = b.getString("wh_id");
            }
            if (b.containsKey("wave_id")) {
                wave_id = b.getString("wave_id");
            }
            if (b.containsKey("seller_id")) {
                seller_id = b.getInt("seller_id");
            }
            // Builds beans from the JSON array instead of asking the server. The name comes from
            // short_name when it is non-empty, else from name. Example:
            // {"short_name":"","name":"Tee"} gives the name "Tee".
            if (b.containsKey("skuCodeItems")) {
                JSONArray arr = JSONArray.parseArray(b.getString("skuCodeItems"));
                mResponsedBeanList.clear();
                for (int i = 0; i < arr.size(); i++) {
                    JSONObject skuCodeItem = arr.getJSONObject(i);
                    SkuListBean sku = new SkuListBean();
                    sku.setSku_id(StringUtil.getString(skuCodeItem, "sku_id", ""));
                    String name = StringUtil.getString(skuCodeItem, "short_name", "").equals("") ? "name" : "short_name";
                    sku.setName(StringUtil.getString(skuCodeItem, name, ""));
                    sku.setProperties_value(StringUtil.getString(skuCodeItem, "properties_value", ""));
                    sku.setI_id(StringUtil.getString(skuCodeItem, "i_id", ""));
                    sku.setPic(StringUtil.getString(skuCodeItem, "pic", ""));
                    mResponsedBeanList.add(sku);
                }
                mSkuListAdapter.isShowQty = false;
                mSkuListAdapter.notifyDataSetChanged();
            }
        }
        // The choose panel shows only when nothing was preloaded and no warehouse id was given.
        if (mResponsedBeanList.size() == 0 && StringUtil.isEmpty(wh_id)) {
            layout_choose.setVisibility(View.VISIBLE);
        } else {
            layout_choose.setVisibility(View.GONE);
        }
        Uri mUri = Small.getUri(this);
        if (mUri != null) {
            from = mUri.getQueryParameter("from");
            if (!StringUtil.isEmpty(mUri.getQueryParameter("condition"))) {
                condition = mUri.getQueryParameter("condition");
            }
            if (!StringUtil.isEmpty(mUri.getQueryParameter("hidePrice"))) {
                hidePrice = mUri.getQueryParameter("hidePrice");
            }
        }
        // Applied after both the extras and the URI have been read, so a URI value of "true" also
        // hides prices.
        if (hidePrice.equals("true")) {
            mSkuListAdapter.setPrice(false);
        }

    }

    private void initComponse() {
        clearImg = (ImageView) findViewById(R.id.top_right_btn2);
        backBtn = findViewById(R.id.top_back_btn);
        titleTxt = (TextView) findViewById(R.id.top_title);
        titleTxt.setText(mTitle);
        layout_choose = (RelativeLayout) findViewById(R.id.layout_choose);
        mSku_list_open = (ImageView) findViewById(R.id.sku_list_open);
        mRefresh_view = ((PullToRefreshLayout) findViewById(R.id.erp_sku_refresh_view));
        mSku_list_listview = ((ListView) findViewById(R.id.sku_list_listview));
        mSkuListAdapter = new SkuListAdapter(this, mResponsedBeanList);
        mSku_list_listview.setAdapter(mSkuListAdapter);
    }

    private void setOnClickListener() {
        backBtn.setOnClickListener(this);
        mRefresh_view.setOnRefreshListener(this);
        mSku_list_open.setOnClickListener(this);
        mSku_list_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                Intent intent = new Intent();
                SelectProductEvent select = new SelectProductEvent();
                select.skuId = mResponsedBeanList.get(position).getSku_id();
                EventBus.getDefault().post(select);
                intent.putExtra("skuid", mResponsedBeanList.get(position).getSku_id());
                intent.putExtra("name", mResponsedBeanList.get(position).getName());
                intent.putExtra("condition", condition);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }


    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.top_back_btn:
                intent = new Intent();
                intent.putExtra("condition", condition);
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Posts one parameter, a JSON string like {"wh_id":1,"pageIndex":2,"pageSize":20}. An empty
     * wh_id sends 2. A non-numeric wh_id makes Integer.parseInt throw before any request goes out.
     */
    private void loadDataPack() {
        JSONObject jsonData = new JSONObject();
        if (!StringUtil.isEmpty(wh_id)) {
            jsonData.put("wh_id", Integer.parseInt(wh_id));
        } else {
            jsonData.put("wh_id", 2);
        }
        jsonData.put("pageIndex", page[0]);
        jsonData.put("pageSize", 20);

        List<Object> params = new LinkedList<Object>();
        params.add(JSONObject.toJSON(jsonData).toString());

        String url = "/app/wms/OtherInOut/OtherOutCount.aspx";
        // Warehouse "0" hits the same page with default_pack_type=pick added to the query.
        if (!StringUtil.isEmpty(wh_id) && wh_id.equalsIgnoreCase("0")) {
            url = "/app/wms/OtherInOut/OtherOutCount.aspx" + "?default_pack_type=pick";
        }

        WMSHttpUtil.postObject(url, "LoadSkuInfoByWhID",
                params, this, new Handler() {

                    // The reply arrives as an AjaxInfo in msg.obj. A non-array Obj or bad JSON
                    // throws and falls into the catch below.
                    public void handleMessage(Message msg) {
                        try {
                            AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                            if (ajaxInfo.IsSuccess) {
                                List<SkuListBean> listBean = JSONObject.parseArray(
                                        ((JSONArray) ajaxInfo.Obj).toJSONString(),
                                        SkuListBean.class);
                                // Page 1 replaces the list, and later pages append. Example: page
                                // 2 returns 7 rows, which are appended and stop further loads; if
                                // page 3 had come back empty instead, page[0] would drop back to
                                // 2.
                                if (page[0] == 1) {
                                    mResponsedBeanList.clear();
                                    mRefresh_view.refreshFinish(0);
                                    if (listBean.isEmpty()) {
                                        showToast("未查到相关数据");
                                        mSku_list_listview.setEmptyView(findViewById(R.id.layout_empty));
                                    } else {
                                        if (listBean.size() < 20) {
                                            isCanLoadMore = false;
                                        }
                                    }
                                } else {
                                    mRefresh_view.loadmoreFinish(0);
                                    if (listBean.isEmpty()) {
                                        showToast("没有更多数据了");
                                        page[0]--;
                                    } else {
                                        if (listBean.size() < 20) {
                                            isCanLoadMore = false;
                                        }
                                    }

                                }
                                // Runs after the clear on page 1, so a first page replaces the old
                                // rows; on later pages it adds to them.
                                mResponsedBeanList.addAll(listBean);
                                mSkuListAdapter.changeListData(mResponsedBeanList);
                            } else {
                                DialogJst.showError(ErpSkuListActivity.this, ajaxInfo.ErrorMsg, 2);
                                // A failed later page steps the index back, so the next
                                // load-more asks for the same page again.
                                if (page[0] == 1) {
                                    mRefresh_view.refreshFinish(PullToRefreshLayout.FAIL);
                                } else {
                                    mRefresh_view.loadmoreFinish(PullToRefreshLayout.FAIL);
                                    page[0]--;
                                }
                            }
                        } catch (Exception e) {
                            // Cast and parse errors get the same refresh-or-load-more handling as
                            // a server error.
                            DialogJst.showError(ErpSkuListActivity.this, e, 4);
                            if (page[0] == 1) {
                                mRefresh_view.refreshFinish(PullToRefreshLayout.FAIL);
                            } else {
                                mRefresh_view.loadmoreFinish(PullToRefreshLayout.FAIL);
                                page[0]--;
                            }
                        }
                    }

                });
    }

    /**
     * The request carries only wave_id, so each call returns the whole item list for the wave.
     * page[0] decides only whether the list is replaced or appended to.
     */
    private void loadDataPick() {
        List<Object> params = new ArrayList<Object>();
        params.add(wave_id);

        WMSHttpUtil.postObject("/app/wms/wave/pickwave.aspx", "GetWaveItem",
                params, this, new Handler() {

                    public void handleMessage(Message msg) {
                        try {
                            AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                            if (ajaxInfo.IsSuccess) {
                                List<SkuListBean> listBean = JSONObject.parseArray(
                                        ((JSONArray) ajaxInfo.Obj).toJSONString(),
                                        SkuListBean.class);
                                if (page[0] == 1) {
                                    mResponsedBeanList.clear();
                                    mRefresh_view.refreshFinish(0);
                                    if (listBean.isEmpty()) {
                                        showToast("未查到相关数据");
                                        mSku_list_listview.setEmptyView(findViewById(R.id.layout_empty));
                                    }
                                } else {
                                    mRefresh_view.loadmoreFinish(0);
                                    if (listBean.isEmpty()) {
                                        showToast("没有更多数据了");
                                        page[0]--;
                                    }
                                }
                                mResponsedBeanList.addAll(listBean);
                                mSkuListAdapter.changeListData(mResponsedBeanList, false);
                            } else {
                                // Failures here always end the refresh indicator with FAIL and
                                // leave page[0] unchanged.
                                DialogJst.showError(ErpSkuListActivity.this, ajaxInfo.ErrorMsg, 2);
                                mRefresh_view.refreshFinish(PullToRefreshLayout.FAIL);
                            }
                        } catch (Exception e) {
                            DialogJst.showError(ErpSkuListActivity.this, e, 4);
                            mRefresh_view.refreshFinish(PullToRefreshLayout.FAIL);
                        }
                    }

                });
    }

    /**
     * Opens CaptureActivity with request code 7, from "js" and an empty jsFun, sliding in from the
     * right.
     */
    public void scan() {
        Intent intent = new Intent();
        intent.setClass(this, CaptureActivity.class);
        intent.putExtra("from", "js");
        intent.putExtra("jsFun", "");
        startActivityForResult(intent, 7);
        overridePendingTransition(R.anim.anim_from_right,
                R.anim.anim_to_left);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 7) {
            data.getStringExtra("text");
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // A refresh restarts from page 1 and reloads from the same source as the first load.
        page[0] = 1;
        isCanLoadMore = true;
        Bundle b = getIntent().getExtras();
        // A preloaded list has no server source, so the refresh indicator is simply closed.
        if (b != null && b.containsKey("skuCodeItems")) {
            mRefresh_view.refreshFinish(0);
        } else if (!(wh_id.equals("2") || wh_id.equals("3")
                || wh_id.equals("1") || wh_id.equals("0")) && !StringUtil.isEmpty(wave_id)) {
            loadDataPick();
        } else {
            loadDataPack();
        }
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        JSONObject.parse(condition);
        page[0]++;
        if (isCanLoadMore) {
            loadDataPack();
        } else {
            mRefresh_view.loadmoreFinish(0);
            showToast("没有更多数据了");
        }
    }
}
