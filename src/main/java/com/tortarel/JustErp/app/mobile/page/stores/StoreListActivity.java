/*
 * Shows every shop returned by one GetShopList request and, on a tap, either opens the shop's
 * detail screen or hands the chosen shop back over EventBus. onCreate reads the mode from the
 * intent, builds the views, then calls loadData. The Handler in loadData turns the response array
 * into string maps, stores them in beanList and feeds them to the adapter. A tap indexes beanList
 * by position. A pull-to-refresh sets isRefreshing, so the Handler's finally block closes the pull
 * indicator once the reload ends.
 */
package com.tortarel.JustErp.app.mobile.page.stores;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.mobile.MobileBaseActivity;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.StoreModel;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.pulltoRefleshView.PullToRefreshLayout;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 店铺列表（/mobile/service/shop/shop.aspx GetShopList）。
 * 普通进入（ERP 首页“店铺”）点击进入 StoreDetailActivity；
 * 选择模式（extra isChoice 为 "true"，或 open(Context)）点击后以 EventBus 发出所选店铺（StoreModel）并关闭。
 */
public class StoreListActivity extends MobileBaseActivity implements PullToRefreshLayout.OnRefreshListener {

    private ListView mListView;
    private PullToRefreshLayout mRefresh_view;
    private View mEmptyView;
    private StoreListAdapter mAdapter;
    /**
     * Replaced as a whole on each successful load and matches what the adapter was last given, so
     * tap positions can index it directly.
     */
    private ArrayList<Map<String, String>> beanList = new ArrayList<>();
    /**
     * Set once in onCreate and not changed afterwards; it decides the title text and what a tap
     * does.
     */
    private boolean isChoice = false;
    /**
     * Only onRefresh sets this, so a load started from onCreate never calls refreshFinish on an
     * indicator that was not pulled.
     */
    private boolean isRefreshing = false;

    /**
     * 以选择模式打开：选中的店铺通过 EventBus 发送 StoreModel
     */
    public static void open(Context context) {
        Intent intent = new Intent(context, StoreListActivity.class);
        intent.putExtra("isChoice", "true");
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_list);
        // Calling equalsIgnoreCase on the literal means a missing extra (null) gives false instead
        // of throwing, and "TRUE" is accepted as well as "true".
        isChoice = "true".equalsIgnoreCase(getIntent().getStringExtra("isChoice"));
        initComponse();
        loadData();
    }

    private void initComponse() {
        initTitleLayout(isChoice ? "选择店铺" : "店铺");
        mListView = (ListView) findViewById(R.id.listview);
        mRefresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        mRefresh_view.setOnRefreshListener(this);
        mEmptyView = findViewById(R.id.layout_empty);
        mAdapter = new StoreListAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position outside beanList is ignored, so a tap can never throw
                // IndexOutOfBoundsException.
                if (position < 0 || position >= beanList.size()) {
                    return;
                }
                onStoreClick(beanList.get(position));
            }
        });
    }

    private void onStoreClick(Map<String, String> shop) {
        if (isChoice) {
            StoreModel model = new StoreModel();
            // Each field is read by its response key; a missing key leaves the field null. enabled
            // is true only for the string "true" in any case, so null or "1" gives false.
            model.shop_id = shop.get("shop_id");
            model.shop_name = shop.get("shop_name");
            model.shop_type = shop.get("shop_type");
            model.shop_site = shop.get("shop_site");
            model.enabled = "true".equalsIgnoreCase(shop.get("enabled"));
            // Any subscriber for StoreModel on the default bus gets the choice before the screen
            // closes. The close uses the reverse of the forward transition used for the detail
            // screen.
            EventBus.getDefault().post(model);
            finish();
            overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
            return;
        }
        // 详情页的全部字段都从字符串 extra 读取
        Intent intent = new Intent(this, StoreDetailActivity.class);
        // Every response field is forwarded under its own key, so the detail screen depends on the
        // server's field names staying the same.
        for (Map.Entry<String, String> entry : shop.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        startActivity(intent);
        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }

    private void loadData() {
        List<Object> params = new LinkedList<Object>();
        params.add(true);
        // Handler() with no arguments binds to the current thread's Looper. loadData runs from
        // onCreate or from the refresh callback, so handleMessage runs on the main thread and may
        // touch views.
        WMSHttpUtil.postObject("/mobile/service/shop/shop.aspx", "GetShopList", params, this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    // If msg.obj is not an AjaxInfo, or Obj is not a JSONArray, the
                    // ClassCastException lands in the catch below and is shown at level 4.
                    AjaxInfo info = (AjaxInfo) msg.obj;
                    if (info.IsSuccess) {
                        beanList = toMapList((JSONArray) info.Obj);
                        mAdapter.changeListData(beanList);
                        // The empty view is shown for zero shops and hidden otherwise. It changes
                        // only on success, so a failed reload leaves the old list and empty view
                        // as they were.
                        mEmptyView.setVisibility(beanList.isEmpty() ? View.VISIBLE : View.GONE);
                    } else {
                        DialogJst.showError(StoreListActivity.this, info.ErrorMsg, 3);
                    }
                } catch (Exception e) {
                    DialogJst.showError(StoreListActivity.this, e, 4);
                } finally {
                    // finally runs after success, a server error or an exception alike, so a
                    // pulled indicator is always closed.
                    if (isRefreshing) {
                        mRefresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
                        isRefreshing = false;
                    }
                }
            }
        });
    }

    /**
     * 每个店铺的字段都转成字符串（null 保持 null）
     */
    private ArrayList<Map<String, String>> toMapList(JSONArray array) {
        ArrayList<Map<String, String>> list = new ArrayList<>();
        // A null array gives an empty list, which loadData then shows as the empty view.
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.size(); i++) {
            JSONObject shop = array.getJSONObject(i);
            Map<String, String> map = new java.util.HashMap<>();
            for (String key : shop.keySet()) {
                map.put(key, StringUtil.getString(shop, key));
            }
            list.add(map);
        }
        return list;
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // The flag must be set before loadData so that the finally block in its Handler sees it.
        isRefreshing = true;
        loadData();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // 一次返回全部店铺，没有分页
        mRefresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
    }
}
