/*
 * Shows a paged, pull-to-refresh, searchable list of supplier records. Screen layout comes from a
 * bundled JSON asset parsed into a CommonResponseModel, whose UI entries configure the top bar,
 * search view and table rows by their type string. Rows come from the remote "GetSuppliers" method
 * through ApiManager; each page of JSON objects is flattened into string maps in beanList and
 * handed to the adapter. pageIndex, pageSize and searchKey are shared state read by getParamList
 * whenever a request is built, and each successful response advances pageIndex. Tapping a row
 * either opens a detail screen or, when from is non-empty, returns the chosen supplier to the
 * caller.
 */
package com.tortarel.JustErp.app.mobileNew;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.app.mobile.MobileBaseActivity;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.crm.model.BasePostParameter;
import com.tortarel.JustErp.app.mobileNew.adapter.RecyclerAdapter;
import com.tortarel.JustErp.app.mobileNew.manager.ApiManager;
import com.tortarel.JustErp.app.mobileNew.model.CommonResponseModel;
import com.tortarel.JustErp.app.mobileNew.view.CommonAdapterView;
import com.tortarel.JustErp.app.mobileNew.view.SearchView;
import com.tortarel.JustErp.app.mobileNew.view.TopBarView;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CommonRecyclerListActivity extends MobileBaseActivity {
	private RecyclerView mRecyclerView;

	private RecyclerAdapter mAdapter;
	private SearchView mSearchView;
	private TopBarView mTopBarView;
	private CommonResponseModel mCommonResponseModel;

	public SwipeRefreshLayout refreshLayout;
	/**
	 * First page is 1; search and refresh reset it to 1, and every successful load moves it one
	 * page forward.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	private boolean isSimple = true;
	private String searchKey = "";
	private boolean isRefreshing=false;
	/**
	 * True only while a load-more response is being handled, so handleData appends rows instead of
	 * replacing them.
	 */
	private boolean isLoadingMore=false;

	private ArrayList<Map<String,String>> beanList=null;
	private EditText searchEdit=null;
	/**
	 * Request code for the top bar jump; once the add button is used it becomes REQUEST_ADD and
	 * stays so for later jumps.
	 */
	private int REQUEST = 0;
	private int REQUEST_ADD = 100;
	private TextView addText;
	private String from ="";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_list_layout);
		// Must run before loadData, which uses the adapter, top bar, search view and refresh
		// layout created here.
		initComponse();
		loadData();
	}
	private String resultString;

	/**
	 * Reads the whole asset into resultString, joining lines with no separator; on an I/O error
	 * the exception is only printed and resultString keeps its previous value.
	 */
	private void readTextFromSDcard() {
		try {
			InputStreamReader inputReader = new InputStreamReader(getAssets().open("supplierList.json"), "UTF-8");
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			StringBuilder Result = new StringBuilder();
			while ((line = bufReader.readLine()) != null)
				Result.append(line);
			inputReader.close();
			bufReader.close();
			resultString = Result.toString();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void loadData() {
		readTextFromSDcard();
		JSONObject model = (JSONObject) JSON.parse(resultString);

		mCommonResponseModel = JSON.parseObject(resultString, new TypeReference<CommonResponseModel>() {});
		// The request is asynchronous, so the list data arrives later through the callback,
		// independent of the UI setup below.
		loadListData();

		mAdapter.initView(new RecyclerAdapter.InitView() {
			@Override
			public void onInit(CommonAdapterView layout) {
				for (int i = 0; i < mCommonResponseModel.getUIData().size(); i++) {
					if (mCommonResponseModel.getUIData().get(i).getType()
							.equals("tableView")) {
						// Table layout is only initialized once at least one row has been loaded.
						if(beanList.size() > 0) {
							layout.initView(mCommonResponseModel.getUIData()
									.get(i));
						}
					}
				}
			}
		});

		// Only topBar and searchView entries are applied here; tableView entries are applied per
		// row through the adapter callbacks.
		if(mCommonResponseModel.getUIData().size()>0){
			for(int i=0;i<mCommonResponseModel.getUIData().size();i++){
				switch (mCommonResponseModel.getUIData().get(i).getType()){

					case "topBar":
						mTopBarView.loadData(mCommonResponseModel.getUIData().get(i));
						break;
					case "searchView":
						mSearchView.loadData(mCommonResponseModel.getUIData().get(i));
						break;
				}
			}
		}

		refreshLayout.setRefreshing(false);
	}

	/**
	 * Loads the first page, or the page after a refresh; because isLoadingMore is false here, the
	 * new rows replace the current list.
	 */
	public void loadListData() {
		BasePostParameter param = new BasePostParameter() {
			@Override
			public List getParamsList() {
				return getParamList();
			}
		};
		param.afterUrl = "/mobile/service/scm/supplier.aspx";
		param.method = "GetSuppliers";
		ApiManager.loadListData(this, param, new RequestCallBack<ArrayList<JSONObject>>() {
			@Override
			public void onSuccess(ArrayList<JSONObject> data, String msg) {
				JSONArray datas = getJSONArrayByList(data);
				refreshLayout.setRefreshing(false);
				// A short page means the end of the data: with pageSize 10, a reply of 7 rows
				// stops further load-more requests, while 10 rows allows another.
				if (datas.size() < pageSize) {
					mAdapter.loadMoreEnd();
					} else {
					mAdapter.loadMoreComplete();
					}
				// Both branches call handleData so an empty reply still clears the old rows before
				// the empty view is shown.
				if (datas.size() == 0) {
					handleData(datas);
					mAdapter.setEmptyView(R.layout.view_empty);
				}else {
					handleData(datas);
				}
				// After the first page (pageIndex 1) this becomes 2, so the next load-more asks
				// for page 2.
				pageIndex++;

			}

			@Override
			public void onFailure(int code, String msg) {
				showToast(msg);
				refreshLayout.setRefreshing(false);
			}
		});
	}

	/**
	 * Copies each element into a new JSONArray in order; a null or empty list gives an empty array
	 * rather than null.
	 */
	public static JSONArray getJSONArrayByList(List<?> mlist) {

		JSONArray jsonArray = new JSONArray();

		if (mlist != null && !mlist.isEmpty()) {

			for (Object obj : mlist) {

				jsonArray.add(obj);
				}
			}
			return jsonArray;
		}

	/**
	 * Each JSONObject becomes a map of key to string value via getString, so nested or numeric
	 * values arrive as text.
	 */
	private void handleData(JSONArray datas){
		if(beanList==null)
			beanList=new ArrayList<>();
		// Replacing rather than appending is the default; only load-more keeps earlier pages.
		if(!isLoadingMore)
			beanList.clear();

		if(datas!=null&&datas.size()>0) {
			for (int i = 0; i < datas.size(); i++) {
				Map<String,String> bean = new HashMap<>();
				JSONObject item = datas.getJSONObject(i);
				for(String key:item.keySet()){
					bean.put(key,item.getString(key));
					if(key.equals("supplier_code")){
					}
				}
				beanList.add(bean);
					}
				}
		mAdapter.setDataList(beanList);
		// The row callback is registered again on each call; for every row it applies each
		// tableView entry of the model to that row's view, with the row's map and position.
		mAdapter.loadData(new RecyclerAdapter.LoadData() {
			@Override
			public void onLoad(CommonAdapterView loadData,Map<String,String> data,int i) {
				for (int j = 0; j < mCommonResponseModel.getUIData().size(); j++) {
					if (mCommonResponseModel.getUIData().get(j).getType()
							.equals("tableView")) {
						loadData.loadData(mCommonResponseModel.getUIData().get(j), data,i);
							}
						}
					}
		});
			}

	/**
	 * Fetches the next page using the current pageIndex and searchKey and appends it to the list.
	 */
	public void loadMoreListData() {
		BasePostParameter param = new BasePostParameter() {
			@Override
			public List getParamsList() {
				return getParamList();
			}
		};
		param.afterUrl = "/mobile/service/scm/supplier.aspx";
		param.method = "GetSuppliers";
		ApiManager.loadListData(this, param, new RequestCallBack<ArrayList<JSONObject>>() {
			@Override
			public void onSuccess(ArrayList<JSONObject> data, String msg) {
				// Set just before handleData and cleared right after, so only this path appends.
				isLoadingMore=true;
				JSONArray datas = getJSONArrayByList(data);
				handleData(datas);
				if (datas.size() < pageSize) {
					mAdapter.loadMoreEnd();
					} else {
					mAdapter.loadMoreComplete();
					}

				isLoadingMore=false;
				pageIndex++;

			}

			@Override
			public void onFailure(int code, String msg) {
				showToast(msg);
				// pageIndex is not advanced on failure, so the next load-more asks for the same
				// page again.
				mAdapter.loadMoreFail();
			}
		});
	}

	private void initRecyclerView() {
		mAdapter = new RecyclerAdapter(this);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		mRecyclerView.setAdapter(mAdapter);
	}

	private void initComponse() {
		mTopBarView = findViewById(R.id.top_bar_layout);
		mTopBarView.setOnBack(new TopBarView.onBack() {
			@Override
			public void back() {
				finish();
				overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
			}
		});

		mTopBarView.setOnJump(new TopBarView.onJump() {
			@Override
			public void jump(String url ,String text) {
				Intent intent = new Intent();
				Class cl = null;
				// Text of the add button; only this jump marks the detail screen as adding a new
				// record.
				if(text.equals("新增")){
					intent.putExtra("add", true);
					REQUEST = REQUEST_ADD;
				}
				try {
					// The detail screen class is resolved by name; if it is not found the
					// exception is only printed and the intent has no target class set.
					cl = Class.forName("com.tortarel.JustErp.app.mobileNew.CommonListDetailActivity");
					intent.setClass(CommonRecyclerListActivity.this, cl);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
				startActivityForResult(intent,REQUEST);
				overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
			}
		});

		mSearchView = findViewById(R.id.searchView);
		mSearchView.setOnSearch(new SearchView.onSearch() {
			@Override
			public void search(final String keyword) {
				isRefreshing=true;
				// A new search starts again from page 1 with the new keyword, which getParamList
				// reads when the request is built.
				pageIndex=1;
				CommonRecyclerListActivity.this.searchKey=keyword;
				onSearch(CommonRecyclerListActivity.this.searchKey);
			}
		});
		mRecyclerView = findViewById(R.id.recyclerView);
		initRecyclerView();

		mAdapter.setOnClickListener(new RecyclerAdapter.OnClickListener() {
			@Override
			public void onClick(Map<String,String> item) {
				Intent intent = new Intent();
				// With no from value the row opens the detail screen for that supplier; otherwise
				// the supplier id and name are returned to the caller with result code 106 and
				// this screen closes.
				if(StringUtil.isEmpty(from)){
					intent.putExtra("id", item.get("supplier_id"));
					Class cl = null;
					try {
						cl = Class.forName("com.tortarel.JustErp.app.mobileNew.CommonListDetailActivity");
						intent.setClass(CommonRecyclerListActivity.this, cl);
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
					startActivityForResult(intent,REQUEST_ADD);
					overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
					}else {
					intent.putExtra("supplyId", item.get("supplier_id"));
					intent.putExtra("name",item.get("name"));
					setResult(106,intent);
					finish();
					overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
					}
			}
		});
		refreshLayout = findViewById(R.id.swipeLayout);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Refresh drops the search keyword and paging state before reloading, so the list
				// returns to the unfiltered first page.
				initRequestModel();
				loadListData();
			}
		});

		// The adapter calls this when the list is scrolled to its end and more data may remain.
		mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
			@Override
			public void onLoadMoreRequested() {
				loadMoreListData();
			}
		}, mRecyclerView);

	}

	/**
	 * Builds positional string parameters in the order keyword, page index, page size, isSimple;
	 * with the defaults this gives "", "1", "10", "true".
	 */
	private List getParamList(){
		List<String> paramList = new LinkedList<String>();
		//供应商查询参数
		paramList.add(searchKey);
		paramList.add(pageIndex + "");
		paramList.add(pageSize + "");
		paramList.add(isSimple+"");
		return paramList;

	}
	/**
	 * Same request and response handling as loadListData, but the refresh spinner is shown before
	 * the call; the keyword is taken from searchKey through getParamList.
	 */
	private void onSearch(String key) {
		BasePostParameter param = new BasePostParameter() {
			@Override
			public List getParamsList() {
				return getParamList();
			}
		};
		param.afterUrl = "/mobile/service/scm/supplier.aspx";
		param.method = "GetSuppliers";
		refreshLayout.setRefreshing(true);
		ApiManager.loadListData(this, param, new RequestCallBack<ArrayList<JSONObject>>() {
			@Override
			public void onSuccess(ArrayList<JSONObject> data, String msg) {
				JSONArray datas = getJSONArrayByList(data);
				refreshLayout.setRefreshing(false);
				if (datas.size() < pageSize) {
					mAdapter.loadMoreEnd();
					} else {
					mAdapter.loadMoreComplete();
					}
				if (datas.size() == 0) {
					handleData(datas);
					mAdapter.setEmptyView(R.layout.view_empty);
				}else {
					handleData(datas);
				}
				pageIndex++;
			}

			@Override
			public void onFailure(int code, String msg) {
				showToast(msg);
				refreshLayout.setRefreshing(false);
			}
		});
	}

	/**
	 * Restores paging defaults and clears both the stored keyword and the search box text, so the
	 * next request is unfiltered.
	 */
	private void initRequestModel() {
		pageIndex = 1;
		pageSize = 10;
		searchKey = "";
		mSearchView.setText("");
	}
}
