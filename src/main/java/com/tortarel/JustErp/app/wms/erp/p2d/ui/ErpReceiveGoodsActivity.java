/*
 * Shows a paged, pull-to-refresh list of supplier purchase summaries loaded from the server, and
 * lets the user register a quantity and amount against one supplier. Every query goes through one
 * shared RequestModel. Search text, scan results, sort choices and paging all change its filter
 * and page fields. getParamsList then serialises it to JSON, loadDate posts it, and the Handler
 * callback passes the parsed rows to notyfiDataChanged, which replaces or appends to beanList
 * depending on pageIndex. pageIndex is reset to 1 by every new query, raised by load-more, and
 * stepped back when a later page fails or comes back empty.
 */
package com.tortarel.JustErp.app.wms.erp.p2d.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.model.QuickSale.ReceiveGoodModel;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.StatusBarUtil;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.style.view.MBaseAdapter;
import com.tortarel.JustErp.lib.style.view.MPopWindow;
import com.tortarel.JustErp.lib.style.view.pulltoRefleshView.PullToRefreshLayout;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.app.mobile.view.datepicker.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered on the refresh layout in initView, so pull-down calls onRefresh and pull-up calls
 * onLoadMore.
 */
public class ErpReceiveGoodsActivity extends ErpBaseActivity implements PullToRefreshLayout.OnRefreshListener {

	/**
	 * Built on first use in showOrderWindow and then reused, so it stays null until the sort popup
	 * is first opened; resetSortWindow checks for that.
	 */
	private OrderWindow orderWindow;
	private LinearLayout handleLayout;
	private LinearLayout sortLayout;

	private TextView sortText;
	private ImageView sortImg;

	private LinearLayout quickSearchLayout;
	private TextView quickSearchText;
	private ImageView quickSearchImg;
	/**
	 * Also built lazily. showUsedBtn and showAllBtn are only assigned when it is built, which is
	 * why resetQuickSearch only touches them once this is non-null.
	 */
	private MPopWindow quickSearchWindow;

	private PullToRefreshLayout mRefresh_view;
	protected ListView mListView;
	protected ListAdapter mAdapter;
	private EditText searchEdit;
	private ImageView scanImg;
	private View mEmptyView;

	private RadioButton showUsedBtn;
	private RadioButton showAllBtn;

	/**
	 * List footer that becomes visible only after a page shorter than pageSize arrives, marking
	 * the end of the data.
	 */
	private View footView;

	/**
	 * Replaced by a fresh builder on every row tap and set to null when the dialog is confirmed.
	 */
	private AlertDialog.Builder adb;
	/** 是否需要显示空 */
	public boolean needShowEmptyView = true;

	/** 列表数据 */
	protected ArrayList<ReceiveGoodModel> beanList = new ArrayList<>();

	/**
	 * One-based page to request next; getParamsList copies it into requestModel.page just before
	 * each request.
	 */
	public int pageIndex = 1;

	/**
	 * Rows per page. Besides being sent to the server, a returned page smaller than this switches
	 * load-more off.
	 */
	public int pageSize = 20;

	/**
	 * Created once by initRequestParams and then mutated in place, so filter values persist across
	 * requests until something clears them.
	 */
	private RequestModel requestModel;

	/**
	 * Reused by every request: getParamsList clears it and refills it with exactly one element,
	 * the JSON of requestModel.
	 */
	private List list;

	private boolean isRefresh = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_erp_receive_goods);
		initView();
		initData();
	}

	private void initView() {
		searchEdit = findViewById(R.id.ed_input);
		scanImg = findViewById(R.id.iv_scan);
		handleLayout = findViewById(R.id.layout_handle);
		sortLayout = findViewById(R.id.layout_order);
		sortImg = findViewById(R.id.iv_sort);
		sortText = findViewById(R.id.tv_sort);
		quickSearchText = findViewById(R.id.tv_quick_search);
		quickSearchImg = findViewById(R.id.iv_quicksearch);
		quickSearchLayout = findViewById(R.id.layout_quicksearch);
		mListView = findViewById(R.id.listview);
		mRefresh_view = findViewById(R.id.refresh_view);
		mRefresh_view.setOnRefreshListener(this);
		mEmptyView = findViewById(R.id.layout_empty);
		// The footer is inflated without a parent and added before setAdapter, the order older
		// Android releases require for ListView footers.
		footView = getLayoutInflater().inflate(R.layout.layout_footview, null);
		mListView.addFooterView(footView);
		mListView.setDividerHeight(6);
		// INVISIBLE rather than GONE keeps the footer row's space, so the list does not jump when
		// the end marker appears.
		footView.setVisibility(View.INVISIBLE);
		mAdapter = new ListAdapter(this);
		if (mAdapter != null) {
			mListView.setAdapter(mAdapter);
		}
		initListener();
		setTitle("拿货登记");

		// When more than one character arrives in a single change, only the new characters are
		// kept. For example, with "ab" already present, a scanner appending "1234" gives an added
		// part of length 4, so the first 2 characters are deleted and "1234" remains. Typing "c"
		// after "ab" adds only one character, so the text is left alone. The delete itself fires
		// this watcher again with "ab1234" as beforeTxt and "1234" as the text. That text does not
		// start with "ab1234", so the else branch runs, and its equality check keeps setText,
		// which would re-enter the watcher, from running.
		searchEdit.addTextChangedListener(new TextWatcher() {
			String beforeTxt = "";

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				beforeTxt = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().startsWith(beforeTxt)) {
					if (s.toString().substring(beforeTxt.length(), s.toString().length()).length() > 1) {// 截取已加字符串
						s.delete(0, beforeTxt.length());
					}
				} else {
					if (!searchEdit.getText().toString().equals(s.toString())) {
						searchEdit.setText(s.toString());
					}
				}
			}
		});
		// When isKeyEnter accepts the action, the text is searched with all spaces removed. The
		// listener returns true for every action, so every editor action is consumed.
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (isKeyEnter(actionId, event)) {
					String inputText = v.getText().toString().replace(" ", "");
					doInputSearch(inputText);
				}
				return true;
			}
		});
	}

	/**
	 * initRequestParams must come first, because getParamsList dereferences requestModel.
	 */
	private void initData() {
		initRequestParams();
		loadDate(getParamsList());
	}

	private void initListener() {
		scanImg.setOnClickListener(onClickListener);
		sortLayout.setOnClickListener(onClickListener);
		quickSearchLayout.setOnClickListener(onClickListener);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping the footer row gives a position equal to beanList.size(); with 20 rows
				// the footer is position 20 and fails this check, so no dialog opens.
				if (beanList.size() > 0 && beanList.size() > position) {
					ReceiveGoodModel item = beanList.get(position);
					showAddSkuDialog(item);
				}
			}
		});
	}

	/**
	 * Returns the screen to an unfiltered first-page state: empty search box, no supplier filter,
	 * no highlight, no quick-search or sort choice. It dereferences requestModel, so initData must
	 * already have run.
	 */
	private void resetAll() {
		searchEdit.setText("");
		requestModel.filter.Supplier = "";
		mAdapter.setLightStr("");
		initRequestParams();
		resetQuickSearch();
		resetSortWindow();
	}

	/** 构建请求参数 **/
	public List getParamsList() {
		requestModel.page.pageIndex = pageIndex;
		if (list == null) {
			list = new ArrayList<>();
		} else {
			list.clear();
		}
		list.add(JSONObject.toJSONString(requestModel));
		return list;
	}

	/**
	 * Maps the "data" array of the response onto ReceiveGoodModel rows; a missing "data" yields
	 * null, which notyfiDataChanged treats as empty on page 1.
	 */
	public ArrayList doHandleDataResult(JSONObject objwm) {
		objwm.getString("viewCostPrice");
		return (ArrayList<ReceiveGoodModel>) JSONObject.parseArray(objwm.getString("data"), ReceiveGoodModel.class);
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		isRefresh = true;
		resetAll();
		footView.setVisibility(View.INVISIBLE);
		loadDate(getParamsList());
	}

	/**
	 * Only the first call creates the model and copies pageSize into it; later calls just move
	 * pageIndex back to 1.
	 */
	public void initRequestParams() {
		pageIndex = 1;
		if (requestModel == null) {
			requestModel = new RequestModel();
			requestModel.page.pageSize = pageSize;
		}
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		pageIndex++;
		loadDate(getParamsList());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode 0 matches the RouterUtil.gotoZxing call in onClickListener. RESULT_OK
		// carries the scanned text in the "text" extra.
		if (data != null && requestCode == 0 && resultCode == RESULT_OK) {
			doInputSearch(data.getStringExtra("text"));
		}
	}

	/**
	 * Shared by the keyboard search and the scanner. resetAll empties the box, so the input is
	 * written back afterwards and used as the Supplier filter for a first-page load.
	 */
	private void doInputSearch(String inputText) {
		isRefresh = true;
		resetAll();
		searchEdit.setText(inputText);
		requestModel.filter.Supplier = inputText;
		loadDate(getParamsList());
	}

	private void showOrderWindow() {
		if (orderWindow == null) {
			int[] location = new int[2];
			mListView.getLocationInWindow(location);

			View view = getLayoutInflater().inflate(R.layout.popu_order_receivegoods, null);
			orderWindow = new OrderWindow(view, this);
			orderWindow.setAlpha(1.0f);
			// The popup fills the space below the header. For example, a 1920-pixel screen, header
			// top 200, sort row bottom 100 and a 60-pixel status bar give 1920 - 200 - 100 - 60 =
			// 1560 pixels.
			orderWindow.getPopupWindow().setHeight(ScreenUtil.getInstance(this).getScreenHeight() - handleLayout.getTop() - sortLayout.getBottom() - StatusBarUtil.getStatusBarHeight(this));

			orderWindow.setOnSortSelectListener(new OnSortSelectListener() {

				@Override
				public void onSortSelect(String sortStr, String sortTag, int sortIndex) {
					orderWindow.dismiss();
					sortText.setText(sortStr);
					resetQuickSearch();
					requestModel.filter.OrderFld = sortTag;
					if (sortIndex == OrderWindow.SORT_DEFAULT) {
						sortImg.setImageResource(R.drawable.arrow_todown_gray);
						sortText.setSelected(false);
						requestModel.filter.OrderType = "";
					} else if (sortIndex == OrderWindow.SORT_UP) {
						sortText.setSelected(true);
						sortImg.setImageResource(R.drawable.arrow_toup_blue);
						requestModel.filter.OrderType = "asc";
					} else if (sortIndex == OrderWindow.SORT_DOWN) {
						sortText.setSelected(true);
						sortImg.setImageResource(R.drawable.arrow_todown_blue);
						requestModel.filter.OrderType = "desc";
					}
					mAdapter.setLightStr(sortStr);
					loadDate(getParamsList());
				}
			});
		}
		orderWindow.showAsDropDown(handleLayout);
	}

	/**
	 * Also sets pageIndex to 1. The label goes back to "默认排序", which bindView treats the same as
	 * no highlight.
	 */
	private void resetSortWindow() {
		pageIndex = 1;
		requestModel.filter.OrderFld = "";
		requestModel.filter.OrderType = "";
		if (orderWindow != null) {
			orderWindow.reset();
		}
		sortImg.setImageResource(R.drawable.arrow_todown_gray);
		sortText.setSelected(false);
		sortText.setText("默认排序");
	}

	public void showAddSkuDialog(final ReceiveGoodModel info) {
		adb = new AlertDialog.Builder(this);

		// An empty supplier name falls back to "未知", as it does in the list rows.
		adb.setTitle(StringUtil.isEmpty(info.supplier_name) ? "未知" : info.supplier_name);

		View v = getLayoutInflater().inflate(R.layout.dialog_update_receivegood, null);

		final EditText priceEdit = (EditText) v.findViewById(R.id.item_purchased_amount);
		priceEdit.addTextChangedListener(new FloatTextWatcher(12, 4));
		final EditText qtyEdit = (EditText) v.findViewById(R.id.item_purchased_qty);
		qtyEdit.setEnabled(true);
		adb.setView(v);
		adb.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface v, int which) {
				hideInputSoft(priceEdit);
				hideInputSoft(qtyEdit);
				v.cancel();
				adb = null;
				// Both fields must be non-empty before anything is sent; the text is passed to the
				// server as typed, without being parsed here. playEnd runs after either branch.
				try {
					final String jsStr = priceEdit.getText().toString();
					String qtStr = qtyEdit.getText().toString();
					if (StringUtil.isEmpty(qtStr) || StringUtil.isEmpty(jsStr)) {
						ToastUtil.getInstance().showToast("数量不能为空");
					} else {
						jsAmount(info, qtStr, jsStr);
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				playEnd();
			}
		});
		adb.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface v, int which) {
				hideInputSoft(priceEdit);
				hideInputSoft(qtyEdit);
				v.cancel();
			}
		});
		adb.setCancelable(true);
		adb.show();
	}

	private void jsAmount(ReceiveGoodModel info, String qtStr, final String jsStr) {
		// AddPurchaseRecord reads its arguments by position, so the order supplier_id, quantity,
		// amount must be kept.
		List<Object> list = new ArrayList<Object>();
		list.add(info.supplier_id);
		list.add(qtStr);
		list.add(jsStr);
		JustRequestUtil.post(this, "/mobile/service/scm/purchase.aspx", "AddPurchaseRecord", list, false, new RequestCallBack<String>() {
			@Override
			public void onSuccess(String t, String message) {
				// Only a "true" result (any case) counts as success, and then the list reloads
				// from the first page with the current request parameters.
				if (t.equalsIgnoreCase("true")) {
					pageIndex = 1;
					loadDate(getParamsList());
				} else {
					DialogJst.showError(mBaseActivity, "修改失败:" + message, 1);
				}
			}

			/**
			 * 请求失败
			 */
			@Override
			public void onFailure(int errorCode, String message) {
				DialogJst.showError(mBaseActivity, "修改失败:" + message, 1);
			}
		});
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Compares against the view objects themselves, so only the three views registered in
			// initListener lead anywhere.
			if (v == sortLayout) {
				showOrderWindow();
			} else if (v == quickSearchLayout) {
				showQuickSearchWindow();
			} else if (v == scanImg) {
				RouterUtil.gotoZxing(mBaseActivity, 0);
			}
		}
	};

	private void showQuickSearchWindow() {
		if (quickSearchWindow == null) {
			int[] location = new int[2];
			mListView.getLocationInWindow(location);

			View view = getLayoutInflater().inflate(R.layout.popu_quicksearch_receivegoods, null);
			quickSearchWindow = new MPopWindow(view, this);
			quickSearchWindow.setAlpha(1.0f);
			// Uses the same height formula as the sort popup, so both drop down over the same
			// area.
			quickSearchWindow.getPopupWindow().setHeight(ScreenUtil.getInstance(this).getScreenHeight() - handleLayout.getTop() - sortLayout.getBottom() - StatusBarUtil.getStatusBarHeight(this));

			showUsedBtn = view.findViewById(R.id.btn_showused);
			showAllBtn = view.findViewById(R.id.btn_showall);
			showUsedBtn.setOnClickListener(quickSeachListener);
			showAllBtn.setOnClickListener(quickSeachListener);
			ViewUtil.setRightBtnImg(showUsedBtn, 0, 0, 20, 15);
			ViewUtil.setRightBtnImg(showAllBtn, 0, 0, 20, 15);
		}
		quickSearchWindow.showAsDropDown(handleLayout);
	}

	/**
	 * Sets pageIndex back to 1 and restores the "快捷查询" label; the radio buttons are only cleared
	 * once the popup has created them.
	 */
	private void resetQuickSearch() {
		pageIndex = 1;
		if (quickSearchWindow != null) {
			showUsedBtn.setChecked(false);
			showAllBtn.setChecked(false);
		}
		quickSearchText.setSelected(false);
		quickSearchImg.setImageResource(R.drawable.arrow_todown_gray);
		quickSearchText.setText("快捷查询");
	}

	View.OnClickListener quickSeachListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A quick-search pick clears any sort choice, and with it sets pageIndex to 1, before
			// reloading with an empty highlight.
			quickSearchWindow.dismiss();
			resetSortWindow();
			if (v.getId() == R.id.btn_showused) {
				quickSearchText.setText("只显示有需求的供应商");
			} else {
				quickSearchText.setText("显示所有供应商");
			}
			quickSearchImg.setImageResource(R.drawable.arrow_todown_blue);
			quickSearchText.setSelected(true);
			mAdapter.setLightStr("");
			loadDate(getParamsList());
		}

	};

	/** 加载数据 */
	public void loadDate(List<Object> list) {
		// A null list skips the request entirely.
		if (list == null) {
			return;
		}
		// The Handler is created on the thread running loadDate, the UI thread for every caller
		// shown, so the response is handled where views may be updated.
		WMSHttpUtil.postObject("/mobile/service/scm/purchase.aspx", "GetPurchaseSumList", list, this, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					AjaxInfo info = (AjaxInfo) msg.obj;
					if (info.IsSuccess) {
						JSONObject objwm = (JSONObject) info.Obj;
						notyfiDataChanged(doHandleDataResult(objwm));
					} else {
						DialogJst.showError(ErpReceiveGoodsActivity.this, info.ErrorMsg, 3);
						// On page 1 a failure finishes the refresh and shows the empty view. On a
						// later page it finishes load-more and steps pageIndex back, so the failed
						// page can be requested again.
						if (pageIndex == 1) {
							showEmptyView();
							mRefresh_view.refreshFinish(0);
						} else {
							mRefresh_view.loadmoreFinish(0);
							pageIndex--;
						}
					}
				} catch (Exception e) {
					DialogJst.showError(ErpReceiveGoodsActivity.this, e, 4);
					// Any exception while handling the response, such as an unexpected Obj type,
					// takes the same page rollback, but no empty view is shown.
					if (pageIndex == 1) {
						mRefresh_view.refreshFinish(0);
					} else {
						mRefresh_view.loadmoreFinish(0);
						pageIndex--;
					}
				}
			}
		});
	}

	private void notyfiDataChanged(ArrayList<ReceiveGoodModel> resultList) {
		// Page 1 replaces the list and re-enables load-more that an earlier short page may have
		// switched off.
		if (pageIndex == 1) {
			if (footView != null && footView.getVisibility() == View.VISIBLE) {
				footView.setVisibility(View.INVISIBLE);
			}
			beanList.clear();
			mRefresh_view.refreshFinish(0);
			mRefresh_view.setCanLoadMore(true);
			// An empty first page still pushes the now-empty beanList to the adapter, so rows from
			// the previous query disappear.
			if (resultList == null || resultList.isEmpty()) {
				showEmptyView();
				showToast("未找到相关数据");
				if (mAdapter != null) {
					mAdapter.changeData(beanList);
				}
				return;
			}
			if (mEmptyView.getVisibility() == View.VISIBLE) {
				mEmptyView.setVisibility(View.GONE);
			}
		} else {
			mRefresh_view.loadmoreFinish(0);
			// An empty later page steps pageIndex back, so another pull asks for the same page
			// number again.
			if (resultList.isEmpty()) {
				showToast("已经没有更多数据");
				pageIndex--;
				return;
			}
		}

		// A short page marks the end of the data. With pageSize 20, a third page of 7 rows shows
		// the footer and switches load-more off until the next page-1 load.
		if (resultList.size() < pageSize) {
			setEndLoad();
		}

		beanList.addAll(resultList);

		if (mAdapter != null) {
			mAdapter.changeData(beanList);
		}
	}

	private void showEmptyView() {
		// Setting needShowEmptyView to false keeps the empty layout hidden even when a first page
		// has no rows.
		if (needShowEmptyView) {
			mEmptyView.setVisibility(View.VISIBLE);
		}
	}

	/** 显示底部提示并停止加载更多 */
	private void setEndLoad() {
		footView.setVisibility(View.VISIBLE);
		mRefresh_view.setCanLoadMore(false);
	}

	/**
	 * The adapter reads the activity's beanList directly in getCount, getItem and getView.
	 */
	class ListAdapter extends MBaseAdapter<ReceiveGoodModel> {

		/**
		 * The current sort label. Row fields whose view tag contains it are highlighted; an empty
		 * value or "默认排序" highlights only the name.
		 */
		private String lightStr = "";

		public ListAdapter(Context context) {
			super(context);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return beanList.get(position);
		}

		@Override
		public int getCount() {
			if (beanList == null) {
				return 0;
			}
			return beanList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			StockHolder holder;
			// Standard holder reuse: a recycled row keeps its StockHolder in the view tag, so each
			// row is looked up only once.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.layout_receivegoods_item, null);
				holder = new StockHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (StockHolder) convertView.getTag();
			}
			holder.bindView(beanList.get(position), position);
			return convertView;
		}

		class StockHolder {

			public LinearLayout ll_common;
			public LinearLayout ll_wms;

			public TextView tv_name;
			public TextView tv_supplier_code;
			public TextView tv_group;

			public TextView tv_num1;
			public TextView tv_num2;
			public TextView tv_num3;
			public TextView tv_num4;

			/**
			 * The three fields that take part in highlighting. Each needs a tag in the item
			 * layout, because bindView calls toString on it.
			 */
			private TextView[] textArray = new TextView[3];

			public StockHolder(View view) {
				tv_name = view.findViewById(R.id.tv_name);
				tv_supplier_code = view.findViewById(R.id.tv_supplier_code);
				tv_group = view.findViewById(R.id.tv_group);

				tv_num1 = view.findViewById(R.id.tv_num1);
				tv_num2 = view.findViewById(R.id.tv_num2);
				tv_num3 = view.findViewById(R.id.tv_num3);
				tv_num4 = view.findViewById(R.id.tv_num4);
				textArray[0] = tv_name;
				textArray[1] = tv_supplier_code;
				textArray[2] = tv_group;
			}

			public void bindView(ReceiveGoodModel data, int position) {
				tv_name.setText(StringUtil.isEmpty(data.supplier_name) ? "未知" : data.supplier_name);
				tv_supplier_code.setText(StringUtil.isEmpty(data.supplier_code) ? "未知" : data.supplier_code);
				tv_group.setText(StringUtil.isEmpty(data.supplier_group) ? "未知" : data.supplier_group);
				tv_num1.setText("采购需求数:" + data.qty);
				tv_num2.setText("金额:" + data.amount);
				tv_num3.setText("今日登记数:" + data.purchased_qty);
				tv_num4.setText("登记金额:" + data.purchased_amount);

				// With a highlight set, each field whose tag contains lightStr is recoloured by
				// setTextCor and the others turn grey; with no highlight all three turn grey
				// first.
				for (int i = 0; i < textArray.length; i++) {
					String tagStr = textArray[i].getTag().toString();
					if (!lightStr.equals("")) {
						if (tagStr.contains(lightStr)) {
							setTextCor(textArray[i]);
						} else {
							textArray[i].setTextColor(0xff999999);
						}
					} else {
						textArray[i].setTextColor(0xff999999);
					}
				}
				if (lightStr.equals("默认排序") || lightStr.equals("")) {
					setTextCor(textArray[0]);
				}

			}
		}

		public void setLightStr(String lightStr) {
			this.lightStr = lightStr;
		}

		/**
		 * Text containing "-" gets one highlight colour; any other text gets the second colour.
		 */
		private void setTextCor(TextView tv) {
			if (tv.getText().toString().contains("-")) {
				tv.setTextColor(0xffff6400);
			} else {
				tv.setTextColor(0xff0c9af8);
			}
		}

	}

	public interface OnSortSelectListener {
		void onSortSelect(String sortName, String sortTag, int index);
	}

	/**
	 * The five checkboxes act as one single-choice group. lastIndex holds the checked one, and
	 * lastTipText the header label currently shown as selected.
	 */
	class OrderWindow extends MPopWindow implements View.OnClickListener {

		/** 默认排序 */
		public static final int SORT_DEFAULT = 0;
		/** 升序 */
		public static final int SORT_UP = 1;
		/** 降序排序 */
		public static final int SORT_DOWN = 2;

		int lastIndex = 0;

		private ArrayList<CheckBox> CheckBoxs;

		/**
		 * index is the box's position in CheckBoxs, orderTipText is the label of the field it
		 * sorts by (null for the default box), and sortIndex is one of the SORT_ constants.
		 */
		public class Tag {
			public int index = 0;
			public int sortIndex = 0;
			public TextView orderTipText;

			public Tag(int index, TextView orderTipText, int sortIndex) {
				this.index = index;
				this.sortIndex = sortIndex;
				this.orderTipText = orderTipText;
			}
		}

		/**
		 * Stored as the labels' view tags in initRadioBtn and handed back as sortTag, which
		 * becomes OrderFld.
		 */
		private final String[] sortTagArray = new String[] { "supplier_code", "supplier_group" };

		private TextView lastTipText;

		private TextView supplier_codeText;
		private TextView groupText;

		OnSortSelectListener onSortSelectListener;

		public OrderWindow(View contentView, Activity context) {
			super(contentView, context);
			initRadioBtn(contentView);
		}

		private void initRadioBtn(View view) {

			supplier_codeText = view.findViewById(R.id.tv_supplier_code);
			groupText = view.findViewById(R.id.tv_group);

			supplier_codeText.setTag(sortTagArray[0]);
			groupText.setTag(sortTagArray[1]);

			CheckBoxs = new ArrayList<CheckBox>();

			CheckBox box_default = view.findViewById(R.id.box_default);
			box_default.setTag(new Tag(0, null, 0));
			CheckBoxs.add(box_default);

			CheckBox box_up_ccode = view.findViewById(R.id.box_up_supplier_code);
			box_up_ccode.setTag(new Tag(1, supplier_codeText, 1));
			CheckBoxs.add(box_up_ccode);
			CheckBox box_down_ccode = view.findViewById(R.id.box_down_supplier_code);
			box_down_ccode.setTag(new Tag(2, supplier_codeText, 2));
			CheckBoxs.add(box_down_ccode);

			CheckBox box_up_group = view.findViewById(R.id.box_up_group);
			box_up_group.setTag(new Tag(3, groupText, 1));
			CheckBoxs.add(box_up_group);
			CheckBox box_down_group = view.findViewById(R.id.box_down_group);
			box_down_group.setTag(new Tag(4, groupText, 2));
			CheckBoxs.add(box_down_group);

			CheckBoxs.get(0).setChecked(true);
			for (int i = 0; i < CheckBoxs.size(); i++) {
				CheckBox box = CheckBoxs.get(i);
				ViewUtil.setRightBtnImg(box, 5, 0, 10, 14);
				box.setOnClickListener(this);
			}
		}

		@Override
		public void onClick(View v) {
			Tag tag = (Tag) v.getTag();
			if (tag == null) {
				return;
			}
			int index = tag.index;
			// Unchecking the previous box before checking the tapped one also covers tapping the
			// box that is already checked. The click toggles it off, then, with lastIndex equal to
			// index, it is unchecked and checked again, so it stays selected.
			CheckBoxs.get(lastIndex).setChecked(false);
			CheckBoxs.get(index).setChecked(true);
			lastIndex = index;

			if (lastTipText != null) {
				lastTipText.setSelected(false);
			}

			String sortStr;
			String sortTag;

			if (tag.orderTipText != null) {
				tag.orderTipText.setSelected(true);
				lastTipText = tag.orderTipText;
				sortStr = lastTipText.getText().toString();
				sortTag = (String) lastTipText.getTag();
			} else {
				sortStr = "默认排序";
				sortTag = "";
			}

			if (onSortSelectListener != null) {
				onSortSelectListener.onSortSelect(sortStr, sortTag, tag.sortIndex);
			}

		}

		public void setOnSortSelectListener(OnSortSelectListener listener) {
			onSortSelectListener = listener;
		}

		/**
		 * Returns to the default box without calling onSortSelectListener, so resetting never
		 * triggers a load by itself.
		 */
		public void reset() {
			CheckBoxs.get(lastIndex).setChecked(false);
			if (lastTipText != null) {
				lastTipText.setSelected(false);
			}
			CheckBoxs.get(0).setChecked(true);
			lastIndex = 0;
		}
	}

	/**
	 * Serialised with fastjson through its public fields, giving a page object and a filter object
	 * that GetPurchaseSumList reads.
	 */
	class RequestModel {
		public Page page;
		public SearchCound filter;

		public RequestModel() {
			init();
		}

		public void init() {
			page = new Page();
			filter = new SearchCound();
		}

		public class Page {

			public int pageIndex = 1;
			/**
			 * This default is overwritten with the activity's pageSize when initRequestParams
			 * creates the model.
			 */
			public int pageSize = 20;
		}

		public class SearchCound {
			public String OrderType;
			public String Supplier;
			public String OrderFld;
		}
	}

}
