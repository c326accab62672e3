/*
 * Shows the stored API request logs as a paged list that loads more on pull-up, reloads on
 * pull-down, and opens a detail screen on tap. Each page is read from LogDb as AppLog rows, and
 * only rows of type 2 are parsed from JSON into ApiRequestModel. Each model then gets the current
 * device and user details from base before it is appended to modelList. modelList is the list the
 * RVLogAdapter was built with, so every change is followed by notifyDataSetChanged. A tapped model
 * is passed to JstPortLogDetailActivity under the key "data".
 */
package com.tortarel.JustErp.app.about;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.tortarel.JustErp.app.about.adapter.RVLogAdapter;
import com.tortarel.JustErp.lib.logic.model.log.ApiRequestModel;
import com.tortarel.JustErp.lib.logic.model.log.AppLog;
import com.tortarel.JustErp.lib.logic.model.log.BaseModel;
import com.tortarel.JustErp.lib.logic.storage.sqlitedb.LogDb;
import com.tortarel.JustErp.lib.logic.util.AsyncLogUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public class JstQueryPortLogActivity extends AboutBaseActivity implements View.OnClickListener, OnRefreshLoadMoreListener, RVLogAdapter.OnItemClickListener {

    private TextView titleTxt;
    private View backBtn;
    private RecyclerView rvList;
    private RVLogAdapter logAdapter;

    private SmartRefreshLayout refreshLayout;
    private View emptyView;

    private boolean isLoadMore = true;
    /**
     * pageSize is a number of stored rows, not shown items, so a page can yield fewer than 20
     * entries once non-type-2 rows are skipped.
     */
    private int pageSize = 20;//每页显示20条数据
    /**
     * Row offset of the current page, moved forward by pageSize on each load-more and set back to
     * 0 by refresh.
     */
    private int startIndex = 0;//默认显示第一页的内容

    /**
     * Read once in initData and used as the upper bound for paging; refresh does not read it
     * again.
     */
    private long logcount;
    private List<ApiRequestModel> modelList = new ArrayList<>();
    private List<AppLog> list;

    private BaseModel base = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jst_query_port_log);
        initView();
        initData();
    }

    private void  initData() {
        titleTxt.setText("接口日志");
        // base must be loaded before the first fillDeviceInfo call, which reads it for every
        // model.
        base = AsyncLogUtil.getDeviceInfo(getApplication());
        logcount = LogDb.INSTANCE.getCount(startIndex);
        if(logcount == 0){
            emptyView.setVisibility(View.VISIBLE);
        }else {
            list = LogDb.INSTANCE.findLog(startIndex,pageSize);
            for (AppLog l : list) {
                int type = l.getType();
                String data = l.getData();
                if (type == 2){
                    ApiRequestModel model = JSON.parseObject(data, ApiRequestModel.class);
                    fillDeviceInfo(model);

                    modelList.add(model);
                }
            }

            // The empty view is also shown when rows exist but none of the first page has type 2.
            if (modelList.size() == 0){
                emptyView.setVisibility(View.VISIBLE);
            }else {
                logAdapter.notifyDataSetChanged();
            }
        }
    }

    private void initView() {

        emptyView = findViewById(R.id.layout_empty);
        titleTxt = (TextView) findViewById(R.id.top_title);
        backBtn = findViewById(R.id.top_back_btn);

        refreshLayout = (SmartRefreshLayout)findViewById(R.id.refreshLayout_wave_list);

        rvList = (RecyclerView) findViewById(R.id.rv_list);
        rvList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        logAdapter = new RVLogAdapter(this,modelList);
        rvList.setAdapter(logAdapter);

        backBtn.setOnClickListener(this);
        refreshLayout.setOnRefreshLoadMoreListener(this);
        logAdapter.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.top_back_btn) {
            finish();
            overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
        }
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        /**
         * 上拉加载更多
         */
        isLoadMore = true;
        // e.g. with 45 rows, offsets go 0, 20, 40; at 60 the check fails and only the loading
        // indicator is stopped.
        startIndex = startIndex + pageSize;
        if (startIndex < logcount) {
            list = LogDb.INSTANCE.findLog(startIndex,pageSize);
            for (AppLog l : list) {
                int type = l.getType();
                String data = l.getData();
                if (type == 2){
                    ApiRequestModel model = JSON.parseObject(data, ApiRequestModel.class);
                    fillDeviceInfo(model);
                    modelList.add(model);
                }
            }
            logAdapter.notifyDataSetChanged();
            refreshLayout.finishLoadMore();
        } else {
            refreshLayout.finishLoadMore();
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        /**
         * 下拉刷新
         */
        isLoadMore = false;
        // The old items are cleared first, so when logcount is 0 the list stays empty after the
        // refresh.
        modelList.clear();
        if(logcount != 0){
            startIndex = 0;
            list = LogDb.INSTANCE.findLog(startIndex,pageSize);
            for (AppLog l : list) {
                int type = l.getType();
                String data = l.getData();
                if (type == 2){
                    ApiRequestModel model = JSON.parseObject(data, ApiRequestModel.class);
                    fillDeviceInfo(model);
                    modelList.add(model);
                }
            }
            logAdapter.notifyDataSetChanged();
            refreshLayout.finishRefresh();
        } else {
            refreshLayout.finishRefresh();
        }
    }

    /**
     * Overwrites the company, user, version and device fields parsed from the stored JSON with the
     * current values from base.
     */
    private void fillDeviceInfo(ApiRequestModel model) {
        model.setCo_name(base.getCo_name());
        model.setCo_id(base.getCo_id());
        model.setU_id(base.getU_id());
        model.setU_name(base.getU_name());
        model.setVersion_code(base.getVersion_code()+"");
        model.setVersion_name(base.getVersion_name());
        // os_type is always set to "0" here, whatever the stored record held.
        model.setOs_type("0");
        model.setOs_version(base.getOs_version());
        model.setDevice_name(base.getDevice_name());
        model.setPda(base.isPda());
    }

    @Override
    public void onItemClicl(View v, ApiRequestModel model, int position) {
        Intent intent = new Intent(this,JstPortLogDetailActivity.class);
        // JstPortLogDetailActivity reads this back with getSerializableExtra under the same key
        // and casts it to ApiRequestModel.
        intent.putExtra("data",model);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }
}
