/*
 * Lists suppliers from the GetSuppliersJson service page by page, with search, pull-to-refresh and
 * load-more. Tapping a row either opens that supplier for editing or returns it to the caller,
 * depending on whether a "from" value was passed in. The intent extras co_id, from and
 * extra_show_clear change the request filters and what the title-bar button does. The isRefreshing
 * and isLoadingMore flags record which gesture started a request. handleData uses isLoadingMore to
 * append instead of replace, and the response or finishLoading clears the flags and stops the
 * matching animation. An edit or add screen that returns RESULT_OK starts a full refresh.
 */
package com.tortarel.JustErp.app.mobile.page.supplier;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.mobile.MobileBaseActivity;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.pulltoRefleshView.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SupplierListActivity extends MobileBaseActivity implements PullToRefreshLayout.OnRefreshListener {
	/**
	 * "-1" means no partner filter; any other value is sent as PartnerBId.
	 */
	@Autowired(name = "co_id")
	public String mCoId = "-1";
	private PullToRefreshLayout mRefresh_view;
	private ListView mListView;
	private TextView addText;
	private String title = "供应商列表";
	private int pageIndex = 1;
	private int pageSize = 10;
	/**
	 * Set to true here and in onRefresh, and sent as the text "true".
	 */
	private boolean isSimple = true;
	private String searchKey = "";
	/**
	 * Set by search and refresh; the response clears it after stopping the refresh animation.
	 */
	private boolean isRefreshing = false;//刷新状态
	/**
	 * Set only by onLoadMore; while it is true, handleData appends instead of replacing.
	 */
	private boolean isLoadingMore = false;			//是否加载更多数据
	/**
	 * Stays null until the first response arrives; row taps read it by position because the
	 * adapter shows this same list.
	 */
	private ArrayList<Map<String, String>> beanList=null;
	private EditText searchEdit=null;
	/**
	 * One request code is used for both adding and editing, and onActivityResult does not tell
	 * them apart.
	 */
	private int REQUEST_ADD = 100; // 新增
	/**
	 * An empty value means browse mode, where a tap opens the editor; any other value means pick
	 * mode; "js" also limits the list to enabled suppliers and can turn the title button into a
	 * clear button.
	 */
	@Autowired(name = "from")
	protected String from = "";
	@Autowired(name = "extra_show_clear")
	protected boolean isShowClear =false;
	private SupplierListAdapter mAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_supplier_list);
		initComponse();
		initData();
		loadDataJson();
	}
	
	//初始化组建
	private void initComponse(){
		initTitleLayout(title);
		mRefresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		mRefresh_view.setOnRefreshListener(this);
		mListView = (ListView) findViewById(R.id.sku_list_listview);
		mAdapter = new SupplierListAdapter(this);
		mListView.setAdapter(mAdapter);
		
		//搜索
		searchEdit = (EditText)findViewById(R.id.ed_search);
		searchEdit.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
					searchKey = searchEdit.getText().toString();
					// Marks the load as a refresh so handleData replaces the list and the response
					// clears the flag.
					isRefreshing = true;
					pageIndex = 1;
					loadDataJson();
				}
				return false;
			}
		});
		findViewById(R.id.iv_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				searchKey = searchEdit.getText().toString();
				isRefreshing = true;
				pageIndex = 1;
				loadDataJson();
			}
		});
		
		addText = (TextView) findViewById(R.id.right_title_text_view);
		
		addText.setText("新增");
		addText.setOnClickListener(v -> {
			// In "js" pick mode with clearing allowed, the button returns RESULT_OK with an intent
			// that carries no supplier extras, in place of opening the add screen.
			if ("js".equals(from) && isShowClear) {
				// 清空供应商
				setResult(RESULT_OK, new Intent());
				finish();
				overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
			} else {
				UMengEvent.postAppCommonEvent("supply_list_biz", "采购", "新增");
				Intent intent = new Intent(SupplierListActivity.this, SupplierSaveActivity.class);
				//标识添加供应商
				intent.putExtra("add", true);
				startActivityForResult(intent, REQUEST_ADD);
				overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
			}
		});
		
		// Hidden when the config flag or isFC is set; initData runs after this in onCreate and can
		// make it visible again in "js" mode.
		addText.setVisibility(WmsConfig.getInstance().getConfig().IsTPWMergeDelivery||isFC?View.GONE:View.VISIBLE);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Intent mIntent = new Intent();
				// Browse mode opens the editor by supplier_id; pick mode returns the id under both
				// "id" and "supplyId", together with the code, name and supplier_co_id.
				if (StringUtil.isEmpty(from)) {
					mIntent.putExtra("id", beanList.get(position).get("supplier_id"));
					mIntent.setClass(SupplierListActivity.this, SupplierSaveActivity.class);
					startActivityForResult(mIntent, REQUEST_ADD);
					overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
				} else {// 供应商选择 返回页面
					mIntent.putExtra("id", beanList.get(position).get("supplier_id"));
					mIntent.putExtra("supplyId", beanList.get(position).get("supplier_id"));
					mIntent.putExtra("supplyCode", beanList.get(position).get("supplier_code"));
					mIntent.putExtra("name", beanList.get(position).get("name"));
					mIntent.putExtra("supplier_co_id", beanList.get(position).get("supplier_co_id"));
					setResult(RESULT_OK, mIntent);
					finish();
					overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
				}
			}
		});
	}
	
	private void initData(){
		Intent intent = getIntent();
		if (intent == null) {
			return;
		}
		
		// The extras are read here only when the intent lacks that key; otherwise the values
		// already in the fields stay.
		if (!intent.hasExtra("NTeRQWvye18AkPd6G")){
			Bundle data = intent.getExtras();
			if (data == null) {
				return;
			}

			if (data.containsKey("from")) {
				from = data.getString("from");
			}

			if (data.containsKey("co_id")) {
				// getString falls back to "-1" when the stored value is null as well as when the
				// key is missing.
				mCoId = data.getString("co_id", "-1");
			}
			if (data.containsKey("extra_show_clear")) {
				isShowClear = data.getBoolean("extra_show_clear");
			}
		}
		
		
		// Runs after initComponse, so in "js" mode it overrides the visibility set there: it shows
		// the button as clear, or hides it and empties its text.
		if (from != null) {
			if (from.equals("js")) {
				if (isShowClear) {
					addText.setText("清空");
					addText.setVisibility(View.VISIBLE);
				} else {
					addText.setText("");
					addText.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * 加载数据
	 */
	private void loadDataJson() {
		JSONObject jsonobject = new JSONObject();
		jsonobject.put("SearchKey", searchKey);
		// Numbers go out as text; page 2 is sent as "2".
		jsonobject.put("PageIndex", pageIndex + "");
		jsonobject.put("PageSize", pageSize + "");
		jsonobject.put("IsSimple", isSimple + "");

		// TextUtils.equals also handles a null mCoId, which counts as different from "-1".
		if (!TextUtils.equals(mCoId, "-1")) {
			jsonobject.put("PartnerBId", mCoId);
		}

		// 只获取启用状态的供应商
		if (from.equals("js")) {
			jsonobject.put("OnlyEnabled", true);
		}
		
		List<Object> params = new LinkedList<Object>();
		// The whole query goes as one JSON string parameter.
		params.add(jsonobject.toJSONString());

		WMSHttpUtil.postObject("/mobile/service/scm/supplier.aspx", "GetSuppliersJson", params,
				SupplierListActivity.this, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						try {
							final AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
							if (ajaxInfo.IsSuccess) {
								JSONArray supplierListJArr = (JSONArray) ajaxInfo.Obj;
								// handleData must run before isLoadingMore is cleared, because it
								// reads the flag to choose between appending and replacing.
								handleData(supplierListJArr);
								if (isRefreshing) {
									mRefresh_view.refreshFinish(0);
									isRefreshing = false;
								}
								if (isLoadingMore) {
									mRefresh_view.loadmoreFinish(0);
									isLoadingMore = false;
									// An empty load-more page undoes the increase; if page 4 is
									// empty, pageIndex returns to 3.
									if (supplierListJArr!=null) {
										if (supplierListJArr.isEmpty()) {
											pageIndex--;
										}
									}
								}
							} else {
								finishLoading();
								DialogJst.showError(SupplierListActivity.this, ajaxInfo.ErrorMsg,
										2);
							}
						} catch (Exception e) {
							finishLoading();
							DialogJst.showError(SupplierListActivity.this, e, 4);
						}
					}
				});
	}
	
	/**
	 * Stops any running animation, clears the loading flags and takes back a failed load-more page.
	 */
	private void finishLoading() {
		if (isRefreshing) {
			mRefresh_view.refreshFinish(0);
			isRefreshing = false;
		}
		if (isLoadingMore) {
			mRefresh_view.loadmoreFinish(0);
			isLoadingMore = false;
			pageIndex--;
		}
	}
	
	/**
	 * 处理数据
	 */
	private void handleData(JSONArray supplierListJArr) {
		// Created once and then cleared and refilled, so the adapter keeps pointing at the same
		// list.
		if (beanList == null) {
			beanList = new ArrayList<Map<String, String>>();
		}
		// Refresh and search replace the rows; load-more appends to them.
		if (!isLoadingMore) {
			beanList.clear();
		}
		if (supplierListJArr != null) {
			if (supplierListJArr.size() > 0) {
				for (int i = 0; i < supplierListJArr.size(); i++) {
					Map<String, String> bean = new HashMap<String, String>();
					JSONObject supplierJobj = supplierListJArr.getJSONObject(i);
					// Every key is copied with getString, so each row map holds all of the
					// object's fields as strings.
					for (String key : supplierJobj.keySet()) {
						bean.put(key, supplierJobj.getString(key));
					}
					beanList.add(bean);
				}
			}
		}
		
		//没有数据
		if (beanList.isEmpty()) {
			// Registered only when the list comes back empty; after that, ListView shows it
			// whenever the adapter has no rows.
			mListView.setEmptyView(findViewById(R.id.layout_empty));
		}
		
		mAdapter.changeListData(beanList);
	}
	
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		isRefreshing = true;
		pageIndex = 1;
		// A refresh also clears the search box and search key, so it always reloads the unfiltered
		// first page.
		isSimple = true;
		searchKey = "";
		searchEdit.setText("");
		loadDataJson();
	}
	
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// The flag is set before the request so the response knows to append and to roll back the
		// page if nothing comes back.
		isLoadingMore = true;
		pageIndex++;

		loadDataJson();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// 保存后刷新列表
		if (resultCode == RESULT_OK) {
			onRefresh(mRefresh_view);
		}
	}
}
