/*
 * Lists the packed boxes of one outbound order, identified by the "ioid" extra, in a
 * pull-to-refresh list that loads page by page, and lets the user pick boxes to repack or print.
 * Row taps and the select-all toggle keep three pieces of shared state in step: each item's picked
 * flag, checkCount, and _position, the index of the sole picked row. onClick reads that state to
 * decide what runs: printing needs exactly one picked box, while repacking takes one or many. A
 * successful repack reloads the list and marks the activity result OK. The api flag lets only
 * print and repack requests show the base loading indicator.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.alibaba.fastjson.JSON;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.adapter.ErpToShippingPackPackedAdapter;
import com.tortarel.JustErp.app.wms.customview.RecycleViewDivider;
import com.tortarel.JustErp.app.wms.model.Shippingack.IOPackedItem;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.TaskPrint;
import com.tortarel.JustErp.lib.logic.service.ServicesPrint;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.PrintUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ErpToShippingPackPackedActivity extends ErpBaseActivity implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {


	private final String _URL = "/app/wms/ToPack/HaveShippingPack.aspx";
	private final String _METHAD = "getShippingPacked";

	private TextView title;
	private String _ioid;
	/**
	 * Rows of every page fetched so far. The adapter is handed this same list, and a refresh
	 * clears it once the first page's reply arrives.
	 */
	private List<IOPackedItem> mData = new ArrayList<>();
	private RecyclerView packed_items_ry;
	private ErpToShippingPackPackedAdapter mAdapter;
	private boolean checkAll = false;
	private ImageView checkAllImg;
	private RecyclerView.LayoutManager mLayoutManager;
	private LinearLayout titleLayout;
	private LinearLayout checkAllLayout;
	private BGARefreshLayout mRefreshLayout;
	private Button repackBtn;
	/**
	 * pageIndex is the next page to ask for. A value of -1 means the last reply was short, so
	 * there are no more pages and load-more stops.
	 */
	private int pageIndex = 1, pageSize = 20;
	private LinearLayout printWPHBtn;
	private LinearLayout printListBtn;
	private LinearLayout btnLayout;
	/**
	 * Number of rows whose picked flag is true. onClick, checkFunc and resetPack rely on it
	 * matching mData.
	 */
	private int checkCount = 0;
	/**
	 * Index in mData of the only picked row when checkCount is 1, otherwise -1. Both print calls
	 * and the single-box repack read pack_id through it.
	 */
	private int _position = -1;
	/**
	 * Set to "normal" just before a print or repack request and consumed by startLoading.
	 */
	private String api = "";
	/**
	 * Sent back through setResult after a successful repack.
	 */
	Intent returni = new Intent();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_erp_to_shipping_pack_packed);
		initView();
		initValue();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.top_title);
		mRefreshLayout = (BGARefreshLayout) findViewById(R.id.mini_refresh);
		titleLayout = (LinearLayout) findViewById(R.id.titleLayout);

		titleLayout.setOnClickListener(this);
		packed_items_ry = (RecyclerView) findViewById(R.id.packed_items_ry);
		checkAllImg = (ImageView) findViewById(R.id.checkAllImg);
		// This listener is replaced by the toggle listener set on checkAllImg further down, since
		// a view keeps only one click listener.
		checkAllImg.setOnClickListener(this);
		checkAllLayout = (LinearLayout) findViewById(R.id.checkAllLayout);
		checkAllLayout.setOnClickListener(this);
		repackBtn = (Button) findViewById(R.id.repackBtn);
		repackBtn.setOnClickListener(this);
		printWPHBtn = (LinearLayout) findViewById(R.id.printWPHBtn);
		printWPHBtn.setOnClickListener(this);
		printListBtn = (LinearLayout) findViewById(R.id.printListBtn);
		printListBtn.setOnClickListener(this);
		btnLayout = (LinearLayout) findViewById(R.id.btnLayout);
		btnLayout.setOnClickListener(this);
		mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		mAdapter = new ErpToShippingPackPackedAdapter(mData, this);
		packed_items_ry.addItemDecoration(new RecycleViewDivider(getBaseContext(), LinearLayoutManager.VERTICAL, 2, R.color.gray));
		mAdapter.setOnRecyclerViewListener(new ErpToShippingPackPackedAdapter.OnRecyclerViewListener() {
			@Override
			public void onItemClick(int position, View v) {
				// Flip the tapped row and adjust checkCount by one, so the count never has to be
				// rebuilt by scanning the list.
				mData.get(position).picked = !mData.get(position).picked;
				if (mData.get(position).picked) {
					checkCount++;
				} else {
					checkCount--;
				}

				checkIsAll(position);
				mAdapter.updateData(mData);
			}

			@Override
			public boolean onItemLongClick(int position) {
				return false;
			}
		});
		packed_items_ry.setLayoutManager(mLayoutManager);
		packed_items_ry.setAdapter(mAdapter);
		mRefreshLayout.setDelegate(this);
		BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true);
		mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
		mRefreshLayout.setIsShowLoadingMoreView(true);
		title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				packed_items_ry.smoothScrollToPosition(0);
			}
		});
		checkAllImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkAll = !checkAll;
				if (checkAll) {
					checkAllImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_round_picked));
				} else {
					checkAllImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_round_unpick));
				}
				setCheckAll(checkAll);
			}
		});
	}

	private void initValue() {
		setTitle("已装箱明细");
		Bundle bundle = getIntent().getExtras();
		// Without an ioid nothing is loaded, because every page request sends it as its first
		// parameter.
		if (bundle.containsKey("ioid")) {
			_ioid = bundle.getString("ioid");
			mRefreshLayout.beginRefreshing();
		} else {
			showToast("请先加载出库单！");
		}
	}

	@Override
	public void onClick(View v) {
		// Guards every view routed here, including the layouts. With nothing picked, each of these
		// taps only shows the toast.
		if (checkCount == 0) {
			showToast("请先选择需要处理的箱");
			return;
		}
		switch (v.getId()) {
			case R.id.repackBtn:
				resetPack();
				break;
			case R.id.printListBtn:
				if (getPrinterSet().size() == 0) {
					showSetPrint();
					return;
				}
				// With two or more boxes picked, the print buttons do nothing; checkFunc greys
				// them to show this.
				if (checkCount == 1) {
					PrintItemInfo();
				}
				break;
			case R.id.printWPHBtn:
				if (getPrinterSet().size() == 0) {
					showSetPrint();
					return;
				}
				if (checkCount == 1) {
					PrintBoxInfo();
				}
				break;
		}
	}

	@Override
	public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
		// The list is about to be replaced, so selection state is cleared first. Otherwise
		// checkCount and _position would refer to rows that are gone.
		pageIndex = 1;
		setCheckIcon(false);
		_position = -1;
		checkCount = 0;
		checkFunc();
		getData(0);
	}

	@Override
	public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
		// Returning false tells the refresh layout there is nothing more to load once a short page
		// has set pageIndex to -1.
		if (pageIndex < 0) {
			mRefreshLayout.endLoadingMore();
			return false;
		}
		getData(1);
		return true;
	}

	/**
	 * Sends ioid, pageIndex and pageSize in that order. The reply handler then takes the branch
	 * that type selects.
	 */
	private void getData(final int type) {
		List<Object> params = new ArrayList<>();
		params.add(_ioid);
		params.add(pageIndex);
		params.add(pageSize);
		postString(_URL, _METHAD, params, new Handler() {
			@Override
			public void handleMessage(Message message) {
				// Type 0 is a refresh: the old rows are dropped only when the reply arrives, and
				// the first page is then appended. Type 1 is load-more and appends to what is
				// already shown.
				if (type == 0) {
					mData.clear();
					mAdapter.updateData(mData);
					mRefreshLayout.endRefreshing();
				} else {
					mRefreshLayout.endLoadingMore();
				}
				AjaxInfo ajax = (AjaxInfo) message.obj;
				if (ajax.IsSuccess) {
					if (ajax.SrcReturnValue != null && !StringUtil.isEmpty(ajax.SrcReturnValue)) {
						List<IOPackedItem> data = JSON.parseArray(ajax.SrcReturnValue, IOPackedItem.class);
						// A full page means more may follow. With pageSize 20, a reply of 20 rows
						// moves pageIndex from 1 to 2, while a reply of 7 rows sets it to -1 and
						// ends paging.
						if (pageSize == data.size()) {
							pageIndex++;
						} else {
							pageIndex = -1;
						}
						mData.addAll(data);
						mAdapter.updateData(mData);
					}
				}
			}
		});
	}

	@Override
	public void startLoading() {
		// The base indicator shows only for requests that set api to "normal". The flag is then
		// cleared, so each setting covers a single start.
		if (api.equalsIgnoreCase("normal")) {
			super.startLoading();
			api = "";
		}
	}

	private void checkIsAll(int position) {
		// The select-all icon follows the count. With 3 rows, picking the third brings checkCount
		// to 3 and shows the icon as picked.
		setCheckIcon(checkCount == mData.size());
		if (checkCount == 1) {
			// the single picked row is not always the one just toggled
			_position = -1;
			for (int i = 0; i < mData.size(); i++) {
				if (mData.get(i).picked) {
					_position = i;
					break;
				}
			}
		} else {
			_position = -1;
		}
		checkFunc();
	}

	private void checkFunc() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// More than one pick greys both print buttons, since printing needs a single box. Zero
			// or one pick restores their colours.
			if (checkCount > 1) {
				printWPHBtn.setBackgroundColor(getResources().getColor(R.color.gray_light));
				printListBtn.setBackgroundColor(getResources().getColor(R.color.gray_light));
			} else {
				printWPHBtn.setBackgroundColor(Color.parseColor("#5f66ac"));
				printListBtn.setBackgroundColor(Color.parseColor("#34acec"));
			}
		}
	}

	private void setCheckIcon(boolean is) {
		if (is) {
			checkAll = true;
			checkAllImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_round_picked));
		} else {
			checkAll = false;
			checkAllImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_round_unpick));
		}
	}

	private void setCheckAll(Boolean flag) {
		for (IOPackedItem item : mData) {
			item.picked = flag;
		}
		if (flag) {
			// Select-all sets the count directly. When there is exactly one row it must be index
			// 0, so _position is set without a search.
			checkCount = mData.size();
			if (checkCount == 1) {
				_position = 0;
			}
		} else {
			checkCount = 0;
		}
		checkFunc();
		mAdapter.updateData(mData);
	}

	private void PrintItemInfo() {
		List<Object> params = new ArrayList<>();
		params.add(mData.get(_position).pack_id);
		params.add(_ioid);
		api = "normal";
		printPack("/app/wms/print/ExpressPrint.aspx", "GetPackItemInfoPrintBySendPack", params, this, new Handler() {
			@Override
			public void handleMessage(Message message) {
				AjaxInfo ajax = (AjaxInfo) message.obj;
				if (ajax.IsSuccess) {
					PrintUtil printUtil = (PrintUtil) ajax.Obj;
					TaskPrint taskPrint = printUtil.GetTaskPrint();
					if (null != taskPrint) {
						List<TaskPrint> tasklist = printUtil.GetTaskPrintList(taskPrint, 1, 5);
						Map<String, TaskPrint> printMap = new HashMap<String, TaskPrint>();
						// group print codes by printer address
						for (TaskPrint item : tasklist) {
							String ip = item.ip;
							TaskPrint info = new TaskPrint();
							// Tasks for addresses A, A and B become two jobs: A carries two print
							// codes in dataList and B carries one, so each printer receives a
							// single job.
							if (printMap.containsKey(ip)) {
								info = printMap.get(ip);
								info.dataList.add(item.printCode);
							} else {
								info.ip = item.ip;
								info.port = item.port;
								info.printCode = "";
								info.dataList.add(item.printCode);
								printMap.put(ip, info);
							}
						}
						for (String ip : printMap.keySet()) {
							TaskPrint task = printMap.get(ip);
							ServicesPrint.startPrint(mBaseContext, task);
						}
						showToast("已发送打印!");
					} else {
						DialogJst.showError(mBaseActivity, "未找到打印机!", 3);
					}
				} else {
					DialogJst.showError(mBaseActivity, ajax.ErrorMsg, 3);
				}
			}
		});
	}

	private void PrintBoxInfo() {
		List<Object> params = new ArrayList<>();
		params.add(mData.get(_position).pack_id);
		api = "normal";
		printPack("/app/wms/print/ExpressPrint.aspx", "GetPackBoxPrintCmdBySendPack", params, this, new Handler() {
			@Override
			public void handleMessage(Message message) {
				AjaxInfo ajax = (AjaxInfo) message.obj;
				if (ajax.IsSuccess) {
					PrintUtil printUtil = (PrintUtil) ajax.Obj;
					TaskPrint taskPrint = printUtil.GetTaskPrint();
					if (null != taskPrint) {
						List<TaskPrint> tasklist = printUtil.GetTaskPrintList(taskPrint, 1, 5);
						// Unlike the item print, box tasks are not grouped by address; each one is
						// sent as its own job.
						for (TaskPrint item : tasklist) {
							ServicesPrint.startPrint(mBaseContext, item);
						}
						showToast("已发送打印!");
					} else {
						DialogJst.showError(mBaseActivity, "未找到打印机!", 3);
					}
				} else {
					DialogJst.showError(mBaseActivity, ajax.ErrorMsg, 3);
				}
			}
		});
	}

	private void resetPack() {
		List<Object> params = new ArrayList<>();
		String boxId = "";
		// A single picked box is read through _position. Otherwise the picked ids are joined with
		// commas, so boxes 11 and 12 give "11,12".
		if (checkCount == 1) {
			boxId = mData.get(_position).pack_id;
		} else {
			for (IOPackedItem item : mData) {
				if (item.picked) {
					if (!StringUtil.isEmpty(boxId)) {
						boxId += ",";
					}
					boxId += item.pack_id;
				}
			}
		}
		params.add(boxId);
		api = "normal";
		postString("/app/wms/topack/shippingpack.aspx", "PackReset", params, new Handler() {
			@Override
			public void handleMessage(Message message) {
				AjaxInfo ajax = (AjaxInfo) message.obj;
				if (ajax.IsSuccess) {
					showToast("重装成功");
					// Reloading clears the selection, and RESULT_OK tells the opening screen that
					// the packing changed.
					mRefreshLayout.beginRefreshing();
					setResult(RESULT_OK, returni);
				} else {
					DialogJst.showError(mBaseActivity, ajax.ErrorMsg, 3);
				}
			}
		});
	}
}
