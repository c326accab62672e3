/*
 * Lists inventory-count tasks and opens the chosen one in ErpTaskItemActivity. autoRefresh at
 * startup sets off the pull-to-refresh listener, and that listener loads the list with
 * LoatStockTasks. The adapter and the click handler both read mStockTaskList, and
 * loadStockTaskList replaces its contents on each refresh. Before it opens a task, the click
 * handler checks aCache for count data cached for another task that is in the current list and has
 * a non-empty bin. In that case a confirmation dialog comes first, and its second handler clears
 * the cached count keys before opening the task.
 */
package com.tortarel.JustErp.app.wms.erp.inventorycount;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGAStickinessRefreshViewHolder;

import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.model.inventorycount.StockTask;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.ActivityManagerTool;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class ErpTaskListActivity extends ErpBaseActivity {
    private ListView mListView;
    /**
     * Holds the current tasks. The adapter reads it live, so it must only change together with
     * notifyDataSetChanged.
     */
    private List<StockTask> mStockTaskList = new ArrayList<>();
    private TextView titleTxt;
    private TaskAdapter mTaskAdapter;
    private SmartRefreshLayout refreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_stocktask_list);
        // Adds this activity to the shared activity manager list.
        ActivityManagerTool.getActivityManager().add(this);
        initComponse();
        initValue();
        refreshEvent();
    }


    protected void initComponse() {
        mListView = (ListView) findViewById(R.id.phone_menu_list);
        titleTxt = (TextView) findViewById(R.id.top_title);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout_wave_list);
        BGAStickinessRefreshViewHolder refreshViewHolder = new BGAStickinessRefreshViewHolder(this, false);
        refreshViewHolder.setStickinessColor(R.color.top_bg);
        refreshViewHolder.setRotateImage(R.drawable.bga_refresh_stickiness);
    }

    private void initValue() {
        setTitle("盘点任务");
        mTaskAdapter = new TaskAdapter(mBaseContext);
        mListView.setAdapter(mTaskAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Cached state from an earlier count: the task id, and the bin that was being
                // counted.
                String aCacheSt_id = aCache.getAsString("ErpTaskItem_Task");
                String aCacheBin = aCache.getAsString("ErpTaskItem_Bin");
                boolean isContainTask = false;
                // isContainTask is true only when the cached task id matches a task in the current
                // list, compared as text ignoring case.
                if (aCacheSt_id != null) {
                    for (StockTask stockTask : mStockTaskList) {
                        if (aCacheSt_id.equalsIgnoreCase("" + stockTask.st_id)) {
                            isContainTask = true;
                            break;
                        }
                    }
                }

                /**
                 * 历史缓存和本次打开不同则提示，相同则直接进入
                 */
                if (!isContainTask || aCacheSt_id.equalsIgnoreCase("" + mStockTaskList.get(position).st_id) || StringUtil.isEmpty(aCacheBin)) {
                    Intent intent = new Intent(ErpTaskListActivity.this, ErpTaskItemActivity.class);
                    // The id and both flags are passed as strings built by concatenation; whId is
                    // passed with its own type.
                    intent.putExtra("taskId", "" + mStockTaskList.get(position).st_id);
                    intent.putExtra("isOpenPack", "" + mStockTaskList.get(position).is_open_pack);
                    intent.putExtra("isShowStock", "" + mStockTaskList.get(position).is_show_stock);
                    intent.putExtra("whId", mStockTaskList.get(position).wh_id);
                    startActivity(intent);
                } else {
                    // The first handler does nothing, so that path leaves the cache untouched and
                    // opens no task.
                    DialogJst.sendConfrimMessage(ErpTaskListActivity.this, "发现有未提交的盘点记录("+aCache.getAsString("ErpTaskItem_Task")+")，请先完成此任务？(取消后不再提示)", new Handler() {
                        @Override
                        public void handleMessage(Message msg) {

                        }
                    }, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            // Removes every cached count key before opening the tapped task, so
                            // ErpTaskItemActivity starts without the other task's records.
                            aCache.remove("ErpTaskItem_Task");
                            aCache.remove("ErpTaskItem_Bin");
                            aCache.remove("ErpTaskItem_SkuQtys");
                            aCache.remove("ErpTaskItem_LastPackSkuQtys");
                            aCache.remove("ErpTaskItem_PackQtys");
                            aCache.remove("ErpInventoryCountItem_Sns");
                            Intent intent = new Intent(ErpTaskListActivity.this, ErpTaskItemActivity.class);
                            intent.putExtra("taskId", "" + mStockTaskList.get(position).st_id);
                            intent.putExtra("isOpenPack", "" + mStockTaskList.get(position).is_open_pack);
                            intent.putExtra("isShowStock", "" + mStockTaskList.get(position).is_show_stock);
                            intent.putExtra("whId", mStockTaskList.get(position).wh_id);
                            startActivity(intent);
                        }
                    });
                }

            }
        });
    }


    /**
     * Replaces the whole list on success. On failure a toast is shown and the old list stays.
     */
    public void loadStockTaskList() {
        List list = new ArrayList();
        // Sends no arguments; the reply is read as a list of StockTask.
        JustRequestUtil.post(this, "/app/wms/stockTask/stockTaskList.aspx#isAllowReturnValue=true", "LoatStockTasks", list, new RequestCallBack<List<StockTask>>() {
            @Override
            public void onSuccess(List<StockTask> stockTasks, String msg) {
                // Clears and then refills the list in place rather than assigning a new list,
                // because the adapter reads this same field.
                mStockTaskList.clear();
                mStockTaskList.addAll(stockTasks);
                // finishRefresh is called on success and on failure, so the pull-to-refresh
                // indicator is closed on both paths.
                refreshLayout.finishRefresh();
                mTaskAdapter.notifyDataSetChanged();
                stopLoading();
            }

            @Override
            public void onFailure(int statusCode, String body) {
                refreshLayout.finishRefresh();
                stopLoading();
                showToast(body);
            }
        });
    }


    /**
     * Only calls super, so returning from a task does not reload the list; only pull-to-refresh
     * does.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    private void refreshEvent() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadStockTaskList();
            }
        });
        // Starts a refresh at once, which runs the listener above and gives the first load.
        refreshLayout.autoRefresh();
    }

    class TaskAdapter extends BaseAdapter {
        private BaseActivity mContext;
        private LayoutInflater inflater;

        /**
         * The cast means the context must be a BaseActivity, or construction throws
         * ClassCastException.
         */
        public TaskAdapter(Context c) {
            mContext = (BaseActivity) c;
            inflater = mContext.getLayoutInflater();
        }

        @Override
        public int getCount() {
            return mStockTaskList.size();
        }

        @Override
        public Object getItem(int position) {
            return mStockTaskList.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final StockTask task = mStockTaskList.get(position);
            HoldView holdView = new HoldView();
            // A recycled row keeps its views in the tag holder set when it was first inflated, so
            // findViewById runs only for new rows.
            if (convertView != null) {
                holdView = (HoldView) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.layout_menu_item_wms, null);
                holdView.lineView = convertView.findViewById(R.id.menu_item_line);
                holdView.navImg = (View) convertView.findViewById(R.id.floor_right_more);
                holdView.navText = (TextView) convertView.findViewById(R.id.menu_item_name);
                holdView.navView = (View) convertView.findViewById(R.id.menu_item_txt);
                holdView.infoImg = (View) convertView.findViewById(R.id.floor_right_info);
                holdView.navBtn = (Button) convertView.findViewById(R.id.menu_item_name_btn);
                convertView.setTag(holdView);
            }
            // The %d format needs st_id to be an integral number. Each row shows the task id and
            // its warehouse.
            holdView.navText.setText(String.format("盘点计划 %d (%s)", task.st_id, task.warehouse));
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id, so ids are not stable when a refresh reorders the list.
            return position;
        }

        class HoldView {
            public View lineView;
            public View navImg;
            public TextView navText;
            public View navView;
            public View infoImg;
            public Button navBtn;
        }
    }
}
