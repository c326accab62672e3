/*
 * Shows the inventory-count tasks fetched from the server and opens the detail screen for the task
 * the user taps. onCreate binds the views, installs the adapter and tap handler, then registers
 * the refresh listener. onResume triggers autoRefresh, which calls loadStockTaskList. That call
 * replaces the contents of mStockTaskList, the list the inner adapter reads from. Before opening a
 * task, the tap handler checks the cache for an unsubmitted scan session belonging to a different
 * listed task and asks whether to discard it.
 */
package com.tortarel.JustErp.app.wms.erp.inventorycount.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGAStickinessRefreshViewHolder;

import com.alibaba.fastjson.JSON;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.inventorycount.model.TaskItemSkuCacheBean;
import com.tortarel.JustErp.app.wms.model.inventorycount.StockTask;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class ErpTaskListActivity extends ErpBaseActivity {
	/**
	 * Cleared and refilled in place rather than reassigned, so the adapter and the tap handler
	 * always read the same instance.
	 */
	private List<StockTask> mStockTaskList = new ArrayList<>();

	private ListView mListView;
	private TaskAdapter mTaskAdapter;

	private TextView titleTxt;

	private SmartRefreshLayout refreshLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_erp_stocktask_list);
		initComponse();
		initValue();
		refreshEvent();
	}

	protected void initComponse() {
		mListView = (ListView) findViewById(R.id.phone_menu_list);
		titleTxt = (TextView) findViewById(R.id.top_title);
		refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout_wave_list);

		BGAStickinessRefreshViewHolder stickinessRefreshViewHolder = new BGAStickinessRefreshViewHolder(this, false);
		stickinessRefreshViewHolder.setStickinessColor(R.color.top_bg);
		stickinessRefreshViewHolder.setRotateImage(R.drawable.bga_refresh_stickiness);
	}

	private void initValue() {
		setTitle("盘点任务");

		// The adapter constructor casts this context to BaseActivity, so it must be one or
		// construction throws ClassCastException.
		mTaskAdapter = new TaskAdapter(mBaseContext);

		mListView.setAdapter(mTaskAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// Two cache keys may each hold a pending scan session. When both parse, the one
				// under "ErpTaskItemData" wins and the SKU entry is ignored.
				TaskItemSkuCacheBean scanData = JSON.parseObject(aCache.getAsString("ErpTaskItemData"), TaskItemSkuCacheBean.class);
				TaskItemSkuCacheBean suScanData = JSON.parseObject(aCache.getAsString("ErpTaskItemSkuData"), TaskItemSkuCacheBean.class);

				String existTaskId = null;
				String existScanBin = null;
				if (scanData != null) {
					existTaskId = scanData.taskId;
					existScanBin = scanData.bin;
				} else if (suScanData != null) {
					existTaskId = suScanData.taskId;
					existScanBin = suScanData.bin;
				}

				boolean isInTaskList = false;
				// Matches the cached id against each listed task's st_id as text, ignoring case.
				// For example, cached "123" matches st_id 123. A session for a task no longer
				// listed never triggers the prompt.
				if (existTaskId != null) {
					for (StockTask task : mStockTaskList) {
						if (existTaskId.equalsIgnoreCase("" + task.st_id)) {
							isInTaskList = true;
							break;
						}
					}
				}

				final StockTask stockTask = mStockTaskList.get(position);
				// Prompts only when three things hold: the pending task is still listed, it
				// differs from the tapped task, and it has a non-empty bin. Example: with cached
				// task 123 at bin "A1", tapping 456 prompts, while tapping 123 opens directly.
				if (isInTaskList && !existTaskId.equalsIgnoreCase("" + stockTask.st_id) && !StringUtil.isEmpty(existScanBin)) {
					DialogJst.sendConfrimMessage(ErpTaskListActivity.this, "发现有未提交的盘点记录(" + existTaskId + ")，请先完成此任务？(取消后不再提示)", new DialogJst.OnActionListener() {
						@Override
						public void onConfirm() {
						}

						@Override
						public void onCancel() {
							// Cancelling removes both cached sessions before opening the tapped
							// task, so this prompt does not appear again for that session.
							aCache.remove("ErpTaskItemData");
							aCache.remove("ErpTaskItemSkuData");
							startTaskDetailActivity(stockTask);
						}
					});
				} else {
					startTaskDetailActivity(stockTask);
				}
			}
		});
	}

	private void startTaskDetailActivity(StockTask stockTask) {
		// A type of "BinSkuTake", in any case, opens the bin-SKU screen. Every other type, null
		// included, opens ErpTaskItemActivity, because equalsIgnoreCase on the literal returns
		// false for null.
		Intent intent = new Intent(this, "BinSkuTake".equalsIgnoreCase(stockTask.type)?
				ErpTaskItemSkuActivity.class : ErpTaskItemActivity.class);
		// The id and both flags are concatenated into Strings, so receivers must read them as
		// String extras. whId and showSkuType keep their field types.
		intent.putExtra("taskId", stockTask.st_id + "");
		intent.putExtra("isOpenPack", stockTask.is_open_pack + "");
		intent.putExtra("isShowStock", stockTask.is_show_stock + "");
		intent.putExtra("whId", stockTask.wh_id);
		intent.putExtra("showSkuType", stockTask.showSkuType);
		startActivity(intent);
	}

	public void loadStockTaskList() {
		// On success the whole list is replaced and the refresh indicator is stopped. On failure
		// a toast is shown, the refresh indicator is stopped and the previous list stays.
		JustRequestUtil.post(this, "/app/wms/stockTask/stockTaskList.aspx#isAllowReturnValue=true", "LoatStockTasks", new ArrayList<>(), new RequestCallBack<List<StockTask>>() {
			@Override
			public void onSuccess(List<StockTask> stockTasks, String s) {
				// Clearing and refilling keeps the list reference the adapter reads.
				// notifyDataSetChanged must follow the change so the ListView re-reads the count.
				mStockTaskList.clear();
				mStockTaskList.addAll(stockTasks);
				refreshLayout.finishRefresh();
				mTaskAdapter.notifyDataSetChanged();
				stopLoading();
			}

			@Override
			public void onFailure(int i, String s) {
				refreshLayout.finishRefresh();
				stopLoading();
				showToast(s);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// autoRefresh fires the listener set in refreshEvent. The list therefore reloads each time
		// the activity comes to the foreground, including right after onCreate.
		refreshLayout.autoRefresh();
	}

	/**
	 * Must be registered before the first autoRefresh. onCreate calls this, and onCreate runs
	 * before onResume.
	 */
	private void refreshEvent() {
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(final RefreshLayout refreshLayout) {
				loadStockTaskList();
			}
		});

	}

	class TaskAdapter extends BaseAdapter {

		private BaseActivity mContext;
		private LayoutInflater inflater;

		public TaskAdapter(Context context) {
			this.mContext = (BaseActivity) context;
			this.inflater = mContext.getLayoutInflater();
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
		public long getItemId(int position) {
			// Row ids are positions, not task ids.
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			StockTask stockTask = mStockTaskList.get(position);
			// This fresh holder is thrown away when a recycled view already carries one in its
			// tag.
			HoldView holdView = new HoldView();

			if (v != null) {
				holdView = (HoldView) v.getTag();
			} else {
				// Inflating with a null parent means the root layout params from the item XML are
				// not applied.
				v = inflater.inflate(R.layout.item_inventory_count_task, null);
				holdView.navText = (TextView) v.findViewById(R.id.menu_item_name);
				v.setTag(holdView);
			}

			// Example: st_id 12, warehouse "W1", remark "R" gives "盘点计划 12 (W1)：R". An empty
			// remark drops the colon part. %d requires st_id to be an integral type.
			holdView.navText.setText(String.format("盘点计划 %d (%s)", stockTask.st_id, stockTask.warehouse) + (StringUtil.isEmpty(stockTask.remark) ? "" : "：" + stockTask.remark));

			return v;
		}

		class HoldView {
			public TextView navText;
		}
	}
}
