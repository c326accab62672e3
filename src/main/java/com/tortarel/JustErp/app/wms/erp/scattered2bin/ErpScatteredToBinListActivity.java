/*
 * Shows a paged list of scattered-to-bin tasks with pull-to-refresh and load-more. Both gestures
 * call getData, which posts the page index and page size. The response handler clears the list on
 * refresh, appends the rows, and moves the page index forward or marks the end. Tapping a task
 * opens the task screen with its wave_id, and the button layout opens the create screen. When
 * started with a "list" extra, the screen first saves that SKU/quantity list as a new task before
 * loading. The list refreshes on creation and again on every resume.
 */
package com.tortarel.JustErp.app.wms.erp.scattered2bin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.adapter.ErpScatteredToBinAdapter;
import com.tortarel.JustErp.app.wms.customview.RecycleViewDivider;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.util.DialogJst;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Deprecated
public class ErpScatteredToBinListActivity extends ErpBaseActivity implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {
    private LinearLayout btnLayout;
    private RecyclerView taskItemsRy;
    private RecyclerView.LayoutManager mLayoutManager;
    private BGARefreshLayout miniRefresh;
    private ErpScatteredToBinAdapter mAdapter;
    /**
     * Starts at 1 and grows by one for each full page. -1 means no more pages. The list request
     * sends it with mPageSize, so loading more asks for the next page.
     */
    private int mPageIndex = 1;
    private int mPageSize = 20;
    private List<JSONObject> mData = new ArrayList<>();
    /**
     * Maps SkuId to quantity for the grid being filled. A repeated SkuId in the input overwrites
     * the earlier quantity.
     */
    private Map<String, Integer> mCurrentMap = new HashMap();
    /**
     * Maps grid number to its SkuId-to-quantity map. The whole map is serialized to JSON as the
     * save payload, for example {"1":{"skuA":3}}.
     */
    private Map<Integer, Map<String, Integer>> mSubmitMap = new HashMap();
    /**
     * It stays 1 in this class, so every submit uses grid key 1.
     */
    private int mGridNo = 1;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_scattered_to_bin_list);

        initView();
        initValue();
    }

    private void initView() {
        taskItemsRy = findViewById(R.id.task_items_ry);
        miniRefresh = findViewById(R.id.mini_refresh);
        btnLayout =   findViewById(R.id.btnLayout);
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mAdapter = new ErpScatteredToBinAdapter(mData, this);
        mAdapter.setOnRecyclerViewListener(new ErpScatteredToBinAdapter.OnRecyclerViewListener() {
            @Override
            public void onItemClick(int position, View view) {
                Intent intent = new Intent();
                intent.setClass(ErpScatteredToBinListActivity.this, ErpScatteredToBinActivity.class);
                Bundle bundle = new Bundle();
                // Opens the task screen with the wave_id of the tapped row.
                bundle.putString("wave_id",mData.get(position).getString("wave_id"));
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }

            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }
        });
        taskItemsRy.addItemDecoration(new RecycleViewDivider(getBaseContext(), LinearLayoutManager.VERTICAL, 1, R.color.gray));
        taskItemsRy.setLayoutManager(mLayoutManager);
        taskItemsRy.setAdapter(mAdapter);
        miniRefresh.setDelegate(this);
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true);
        miniRefresh.setRefreshViewHolder(refreshViewHolder);
        miniRefresh.setIsShowLoadingMoreView(true);
        findViewById(R.id.top_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the title scrolls back to the top of the list.
                taskItemsRy.smoothScrollToPosition(0);
            }
        });
        btnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent= new Intent();
                intent.setClass(ErpScatteredToBinListActivity.this,ErpScatteredToBinCreateActivity.class);
                ErpScatteredToBinListActivity.this.startActivity(intent);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        });
    }

    private void initValue() {
        setTitle("任务列表");
        // Extras must be present, because getExtras() returns null when none were given.
        Bundle bundle = getIntent().getExtras();
        if (bundle.containsKey("list")) {
            JSONArray jsonArray = JSONArray.parseArray(bundle.getString("list"));
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // Each element needs "SkuId" and "Qty". getIntValue turns a missing quantity into
                // 0.
                mCurrentMap.put(jsonObject.getString("SkuId"), jsonObject.getIntValue("Qty"));
            }
            // The save request is sent before the list refresh, and the two requests run
            // independently.
            submit();
        }
        // Starting the refresh calls onBGARefreshLayoutBeginRefreshing, which loads page 1.
        miniRefresh.beginRefreshing();
    }

    @Override
    public void startLoading() {

    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        mPageIndex = 1;
        getData(0);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // A page index of -1 means the last page was already shorter than mPageSize, so the
        // load-more spinner is stopped and no request is sent.
        if (mPageIndex < 0) {
            miniRefresh.endLoadingMore();
            return false;
        }
        getData(1);
        return true;
    }

    /**
     * type 0 is a refresh and replaces the list. Any other value is load-more and appends to the
     * list.
     */
    private void getData(final int type) {
        List<Object> list = new ArrayList<>();
        list.add(mPageIndex);
        list.add(mPageSize);
        postString("/app/wms/ToBin/ScatteredToBin.aspx", "ScatteredToBinTaskList", list, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Old rows are cleared when the response arrives, not when the request is sent, so
                // the list stays filled during a refresh.
                if (type == 0) {
                    mData.clear();
                    mAdapter.updateData(mData);
                    miniRefresh.endRefreshing();
                } else {
                    miniRefresh.endLoadingMore();
                }
                AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                if (ajaxInfo.IsSuccess) {
                    // An empty return value leaves both the page index and the list unchanged.
                    if (ajaxInfo.SrcReturnValue != null && !StringUtil.isEmpty(ajaxInfo.SrcReturnValue)) {
                        JSONArray jsonObjects = com.alibaba.fastjson.JSON.parseArray(ajaxInfo.SrcReturnValue);
                        // With a page size of 20, a page of 20 rows moves to the next index (1
                        // becomes 2). A page of 13 rows sets -1, which stops further load-more
                        // requests.
                        if (mPageSize == jsonObjects.size()) {
                            mPageIndex++;
                        } else {
                            mPageIndex = -1;
                        }
                        for (Object object:jsonObjects){
                            mData.add((JSONObject) object);
                        }
                        mAdapter.updateData(mData);
                    }
                } else {
                    DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
                }

            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check covers a resume that happens before initView has assigned the layout.
        if (miniRefresh != null)
            miniRefresh.beginRefreshing();
    }

    private void submit() {
        // The pending SKU map moves under the grid number only when that grid is not yet saved and
        // the map is not empty. Otherwise mCurrentMap is kept, and the payload holds only what
        // mSubmitMap already contains.
        if (!mSubmitMap.containsKey(mGridNo) && mCurrentMap.size() > 0) {
            mSubmitMap.put(mGridNo, mCurrentMap);
            mCurrentMap = new HashMap<>();
        }
        List<Object> obj = new ArrayList<>();
        String matchesJson = com.alibaba.fastjson.JSON.toJSONString(mSubmitMap);
        obj.add(matchesJson);
        // The second argument is "in" when Warehouse3Enabled is set and "default" otherwise.
        if (WmsConfig.getInstance().getConfig().Warehouse3Enabled) {
            obj.add("in");
        } else {
            obj.add("default");
        }
        postString("/app/wms/ToBin/ScatteredToBin.aspx#isAllowReturnValue=true", "Save", obj, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                    if (ajaxInfo.IsSuccess) {
                        String i = ajaxInfo.SrcReturnValue;
                        // On success, the return value is shown as the identifier of the generated
                        // picking task.
                        playEnd(null, "拣货任务：" + i + " 已生成");
                    } else {
                        DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg);
                    }
                } catch (Exception e) {
                    // Any exception while handling the response, such as a cast failure, shows a
                    // generic error asking the user to retry.
                    DialogJst.showError(mBaseActivity, "接口数据异常，请重试");
                }
            }
        });
    }

}
