/*
 * Shows paged AGV shelving tasks of one status in a pull-to-refresh list. onCreate binds the views
 * and loads page 1 of the default WaitReception status; pull-down resets to page 1, pull-up
 * advances the page, and every load goes through loadData, whose handler feeds the adapter and
 * corrects pageIndex. Tapping the status bar opens ErpAGVTaskListSearchActivity with request code
 * 100, and onActivityResult copies the chosen id into mCurrentType and reloads. deleteTask asks
 * for confirmation, posts the delete and refreshes the list on success.
 */
package com.tortarel.JustErp.app.wms.erp.agv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.adapter.TaskListAdapter;
import com.tortarel.JustErp.app.wms.model.ScanModel;
import com.tortarel.JustErp.app.wms.model.onshelves.BinInfoModel;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.pulltoRefleshView.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * AGV上架任务列表
 */
public class ErpAGVTaskListActivity extends ErpBaseActivity implements View.OnClickListener,
        PullToRefreshLayout.OnRefreshListener {
    private TextView titleTxt;//模块名称
    private EditText packEdit;
    private Button saveBtn;
    private EditText binFromEdit;
    private EditText binToEdit;

    private PullToRefreshLayout mRefresh_view;
    private ListView mListView;
    private RelativeLayout layout_task_type;
    private TextView tv_current_task;

    private TaskListAdapter mAdapter;

    private String mPackId = "";
    /**
     * Sent as the "status" request field; replaced by the id picked in the status picker.
     */
    private String mCurrentType = "WaitReception";
    /**
     * These two flags tell the shared load handler which PullToRefreshLayout animation to close;
     * each is cleared once it has been closed.
     */
    private boolean isRefreshing = false;
    private boolean isLoadingMore = false;

    /**
     * 1-based page number sent with each request; page size is fixed at 25.
     */
    private int pageIndex = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_agv_tasks);
        // Views must be bound before initPage sets the title and before loadData's handler touches
        // the adapter and refresh layout.
        initComponse();
        initPage();
        loadData();
    }

    private void initComponse() {
        titleTxt = (TextView) findViewById(R.id.top_title);

        mRefresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        mRefresh_view.setOnRefreshListener(this);

        layout_task_type = (RelativeLayout) findViewById(R.id.layout_task_type);
        tv_current_task = (TextView) findViewById(R.id.tv_current_task);

        mListView = (ListView) findViewById(R.id.sku_list_listview);

        mAdapter = new TaskListAdapter(this);
        mListView.setAdapter(mAdapter);

        layout_task_type.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("title", "任务种类");
                // The picker marks the entry whose id matches this value, ignoring case, as
                // selected.
                bundle.putString("current", mCurrentType);//将选中的传到下一页

                intent.setClass(ErpAGVTaskListActivity.this, ErpAGVTaskListSearchActivity.class);
                intent.putExtras(bundle);
                // Request code 100 must match the check in onActivityResult, or the picked status
                // is ignored.
                startActivityForResult(intent, 100);
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Checks a bin code with the server's CheckBin method; type "from" versus any other value
     * decides which input is cleared and focused afterwards.
     */
    private void loadBinInfo(final String type, String bin) {
        List<Object> paramList = new ArrayList<>();
        paramList.add(bin);
        JustRequestUtil.post(mBaseActivity,
                "/app/wms/ToPack/ToBin.aspx",
                "CheckBin",
                paramList,
                new RequestCallBack<BinInfoModel>() {
                    @Override
                    public void onSuccess(BinInfoModel obj, String msg) {

                        // After a valid source bin, the target bin field is emptied and focused
                        // for the next scan.
                        if (type.equalsIgnoreCase("from")) {
                            setFocusAndSetText(binToEdit, "");
                        }
                    }

                    @Override
                    public void onFailure(int ret, String obj) {
                        DialogJst.showError(mBaseActivity, obj, 4);

                        // On failure the rejected field itself is emptied and refocused so the
                        // user can scan again.
                        if (type.equalsIgnoreCase("from")) {
                            setFocusAndSetText(binFromEdit, "");
                        } else {
                            setFocusAndSetText(binToEdit, "");
                        }
                    }
                });
    }

    private void initPage() {
        titleTxt.setText("AGV上架");
    }

    @Override
    public String getEachTag() {
        return "ON_SHELVES_EACH";
    }

    /**
     * Accepts either a JSON scan payload carrying pack_id or a plain id; when JSON parsing throws,
     * the raw text is formatted instead.
     */
    private String getPackId(String packid) {
        try {
            return formatPackId(JSON.parseObject(packid, ScanModel.class).pack_id);
        } catch (Exception e) {
            e.printStackTrace();
            return formatPackId(packid);
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        isRefreshing = true;
        // A refresh always restarts from the first page.
        pageIndex = 1;
        loadData();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // The page advances before the request. The handler steps it back if the load fails or the
        // server reports no next page.
        isLoadingMore = true;
        pageIndex++;
        loadData();
    }

    private void loadData() {
        List<Object> paramList = new LinkedList<>();
        JSONObject params = new JSONObject();
        // The body is one JSON string, e.g. {"page_index":2,"page_size":25,"status":"Received"}.
        params.put("page_index", pageIndex);
        params.put("page_size", 25);
        params.put("status", mCurrentType);

        paramList.add(params.toJSONString());

        WMSHttpUtil.postObject("/app/wms/ToPack/ToBin.aspx", "LoadAGVTasks", paramList, this,
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        try {

                            AjaxInfo info = (AjaxInfo) msg.obj;
                            if (info.IsSuccess) {

                                JSONObject result = (JSONObject) info.Obj;
                                // The adapter gets this page's "datas" array; a missing hasNext
                                // counts as false.
                                mAdapter.changeListData(result.getJSONArray("datas"));

                                boolean hasNext = StringUtil.getBooleanValue(result, "hasNext", false);
                                // Example: pulling up from page 2 requests page 3; if hasNext is
                                // false, pageIndex drops back to 2 so the next pull-up asks for
                                // page 3 again. Page 1 is never lowered.
                                if (!hasNext && pageIndex > 1) {
                                    pageIndex--;
                                }
                            } else {
                                // Only a load-more step advanced the page, so only then is it
                                // undone; refreshes and status changes have already set page 1.
                                if (isLoadingMore) {
                                    pageIndex--;
                                }
                                DialogJst.showError(ErpAGVTaskListActivity.this, info.ErrorMsg, 2);
                            }

                        } catch (Exception e) {
                            // Any exception while handling the reply is reported and undoes a
                            // load-more step, just like a server error.
                            if (isLoadingMore) {
                                pageIndex--;
                            }
                            DialogJst.showError(ErpAGVTaskListActivity.this, e, 4);
                        } finally {

                            // Runs whatever the outcome, so the refresh or load-more animation is
                            // closed on success and on failure alike.
                            if (isRefreshing) {
                                mRefresh_view.refreshFinish(0);
                                isRefreshing = false;
                            }

                            if (isLoadingMore) {
                                mRefresh_view.loadmoreFinish(0);
                                isLoadingMore = false;
                            }
                        }

                    }
                });
    }

    /**
     * Asks for confirmation first; the delete request is sent from the confirmation handler, and a
     * successful delete calls autoRefresh on the list to show the change.
     */
    public void deleteTask(final int work_id) {

        DialogJst.sendConfrimMessage(mBaseActivity, "确认删除？", new Handler() {
            @Override
            public void handleMessage(Message msg) {
                List<Object> paramList = new LinkedList<>();
                // The only parameter is the task's work_id.
                paramList.add(work_id);

                WMSHttpUtil.postObject("/app/wms/ToPack/ToBin.aspx", "DeleteTask", paramList, ErpAGVTaskListActivity.this,
                        new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                AjaxInfo info = (AjaxInfo) msg.obj;
                                if (info.IsSuccess) {
                                    mRefresh_view.autoRefresh();
                                } else {
                                    DialogJst.showError(ErpAGVTaskListActivity.this, info.ErrorMsg, 2);
                                }
                            }
                        });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from the status picker are handled; a null intent means it closed without a
        // choice, and nothing is reloaded.
        if (requestCode == 100) {
            if (data != null) {
                String value = data.getStringExtra("value");
                // value is the picked menu entry as JSON, e.g.
                // {"id":"Completed","text":"已完成","index":2}; its text labels the header and its id
                // becomes the status filter.
                JSONObject obj = JSONObject.parseObject(value);
                tv_current_task.setText("当前：" + obj.getString("text"));
                mCurrentType = obj.getString("id");
                // A new status starts from page 1 so the old page offset is not carried over.
                pageIndex = 1;

                loadData();
            }
        }
    }
}
