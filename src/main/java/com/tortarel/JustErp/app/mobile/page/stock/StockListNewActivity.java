/*
 * Shows a paged inventory list, either the merchant's own stock or, when started with a "wms"
 * extra, a warehouse party's stock, and lets the user narrow it down. All filter state lives in
 * one StockRequestModel. The style/SKU toggle, the search-key menu, the text box, scanning,
 * supplier picking, the sort and quick-search drop-downs, the owner dialog and the side drawer
 * panel all edit its filter. After each change, getParamsList serialises the whole model as one
 * JSON string and loadDate sends it. Sort and quick search clear each other, and a type switch or
 * a new keyword search first resets everything.
 */
package com.tortarel.JustErp.app.mobile.page.stock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.mobile.BaseListActivity;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.report.MBaseAdapter;
import com.tortarel.JustErp.app.mobile.view.datepicker.ScreenUtil;
import com.tortarel.JustErp.common.ui.commonpop.CommonMenuPop;
import com.tortarel.JustErp.common.ui.commonpop.CommonPopItemBean;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;
import com.tortarel.JustErp.lib.logic.util.CompanyUtil;
import com.tortarel.JustErp.lib.logic.util.RoleUtil;
import com.tortarel.JustErp.lib.logic.util.StatusBarUtil;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.style.view.MPopWindow;
import com.tortarel.JustErp.lib.style.view.pulltoRefleshView.PullToRefreshLayout;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 商家进销存库存查询(新)
 * 
 */
public class StockListNewActivity extends BaseListActivity<StockResultModel> implements
		View.OnClickListener, OnCommitListener, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener,
		StockOrderWindow.OnSortSelectListener, TextView.OnEditorActionListener {

	/**
	 * Ids of the search-key menu entries; CommonMenuPop reports the chosen one, and showCommonPop
	 * maps the current QueryType back to one of these to preselect it.
	 */
	private static final int MENU_IID = 1;
	private static final int MENU_SKU_ID = 2;
	private static final int MENU_SKU_NAME = 3;
	private static final int MENU_SKU_CODE = 4;
	private static final int MENU_SUPPLIER = 4;

	/**
	 * Codes stored in filter.QueryType and in the saved per-list-type preference; initSearchKeyUi
	 * picks the label and hint by comparing against these.
	 */
	private static final String CODE_MENU_IID = "iid";
	private static final String CODE_MENU_SKU_ID = "sku";
	private static final String CODE_MENU_SKU_NAME = "name";
	private static final String CODE_MENU_SKU_CODE = "sku_code";
	private static final String CODE_MENU_SUPPLIER = "supplier_id";

	private EditText searchEdit;
	private ImageView scanImg, changeImg, sortImg, quickSearchImg;
	private TextView sortText, quickSearchText;
	private LinearLayout sortLayout, quickSearchLayout, searchLayout;
	private RelativeLayout rightLayout;
	private LinearLayout handleLayout;
	private RadioButton kuanBtn, skuBtn;
	private RadioButton safeQtyBtn, overSoldBtn;
	private StockOrderWindow sortWindow;
	private MPopWindow quickSearchWindow;
	private StockSearchHandleView searchHandleLayout;
	private StockSearchWMSHandleView searchWMSHandleLayout;
	private StockListNewAdapter mAdapter;
	private StockRequestModel requestModel;
	/**
	 * Reused parameter list; getParamsList clears and refills it with exactly one element on every
	 * request.
	 */
	private List list;
	public DrawerLayout drawerLayout;
	/**
	 * 列表是否显示金额值
	 */
	private boolean hasAmountSort = false;

	/** 是否查询仓储方库存 */
	private boolean isWmsCoid;

	private CommonMenuPop mMenuPop = null;
	private LinearLayout mLlKeySearch;
	private TextView mTvKeySearch;
	private LinearLayout mLlChooseSupplier;

	/**
	 * Row chosen in the owner dialog; it is kept between openings, so the dialog reopens on the
	 * last pick, and it indexes ownerIds when confirmed.
	 */
	private int ownerIndex;
	private String[] ownerNames = null;
	private String[] ownerIds = null;

	private boolean isRefresh = false;
	private static final int CODE_REQUEST_SUPPLIER = 1000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestModel is dereferenced right after super.onCreate, so it must already exist by
		// then. The style list's saved key type is restored here, falling back to the style code
		// key ("iid").
		requestModel.filter.QueryType = JustSP.get().getString("stock_list_iid_menu_default", CODE_MENU_IID);
		initSearchKeyUi();
	}

	@Override
	public int setMContentView() {
		return R.layout.activity_stock_list_new;
	}

	@Override
	public void commonInit() {
		// isWmsCoid and the owner arrays are filled before delegating to the base class, so any
		// hook of this class run from there already sees warehouse mode. Both arrays share the
		// Partners order, so index i in one matches index i in the other.
		if(getIntent().hasExtra("wms")){
			isWmsCoid = true;
			
			if (_WMSSetting.Partners != null) {
				ownerNames = new String[_WMSSetting.Partners.size()];
				ownerIds = new String[_WMSSetting.Partners.size()];
			
				for (int i = 0; i < _WMSSetting.Partners.size(); i++) {
					ownerIds[i] = _WMSSetting.Partners.get(i).CoId;
	
					// Shows Remark1 instead of CoName only when the saved "CO_NAME_CHNANG" value
					// is exactly the string "true".
					ownerNames[i] = mSp.getString("CO_NAME_CHNANG")
							.equals("true") ? _WMSSetting.Partners.get(i).Remark1 : _WMSSetting.Partners.get(i).CoName;
				}
			}
		}
		
		super.commonInit();
	}

	@Override
	public void initCompose() {
		findViewById(R.id.top_back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		searchEdit = (EditText) findViewById(R.id.ed_input);
		scanImg = (ImageView) findViewById(R.id.iv_scan);
		changeImg = (ImageView) findViewById(R.id.change_btn);
		kuanBtn = (RadioButton) findViewById(R.id.btn_kuan);
		// The tags are the values later copied into filter.Type, so they must stay "item" and
		// "sku".
		kuanBtn.setTag("item");
		skuBtn = (RadioButton) findViewById(R.id.btn_sku);
		skuBtn.setTag("sku");
		// Checking the style button here happens before initListener attaches the check listener,
		// so it does not trigger a reset or a load.
		kuanBtn.setChecked(true);
		handleLayout = (LinearLayout) findViewById(R.id.layout_handle);
		sortLayout = (LinearLayout) findViewById(R.id.layout_order);
		sortImg = (ImageView) findViewById(R.id.iv_sort);
		sortText = (TextView) findViewById(R.id.tv_sort);

		quickSearchText = (TextView) findViewById(R.id.tv_quick_search);
		quickSearchImg = (ImageView) findViewById(R.id.iv_quicksearch);
		quickSearchLayout = (LinearLayout) findViewById(R.id.layout_quicksearch);
		searchLayout = (LinearLayout) findViewById(R.id.layout_search);
		mLlChooseSupplier = (LinearLayout) findViewById(R.id.ll_choose_supplier);
		searchLayout.setVisibility(View.VISIBLE);
		drawerLayout = (DrawerLayout) findViewById(R.id.main_drawer_layout);
		drawerLayout.setScrimColor(0xaaffffff);
		rightLayout = (RelativeLayout) findViewById(R.id.main_right_drawer_layout);
		mLlKeySearch = (LinearLayout) findViewById(R.id.layout_keytype_select);
		mTvKeySearch = (TextView) findViewById(R.id.tv_keytype);
		// Only one of the two filter panels is created; every later use branches on isWmsCoid to
		// pick the non-null one.
		if (!isWmsCoid) {
			searchHandleLayout = new StockSearchHandleView(this);
			rightLayout.addView(searchHandleLayout);
		} else {
			searchWMSHandleLayout = new StockSearchWMSHandleView(this);
			rightLayout.addView(searchWMSHandleLayout);
		}
		initListener();
		mListView.setDividerHeight(6);
		mListView.setAdapter(mAdapter);
		// The owner switch icon is shown only in warehouse mode and only when isFC is false.
		if (isWmsCoid) {
			if (isFC) {
				changeImg.setVisibility(View.GONE);
			} else {
				changeImg.setVisibility(View.VISIBLE);
			}
		} else {
			changeImg.setVisibility(View.GONE);
		}
	}

	private void initListener() {
		searchEdit.setOnEditorActionListener(this);
		scanImg.setOnClickListener(this);
		changeImg.setOnClickListener(this);
		mLlKeySearch.setOnClickListener(this);
		sortLayout.setOnClickListener(this);
		quickSearchLayout.setOnClickListener(this);
		searchLayout.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		kuanBtn.setOnCheckedChangeListener(this);
		skuBtn.setOnCheckedChangeListener(this);
		mLlChooseSupplier.setOnClickListener(this);
		if (isWmsCoid) {
			searchWMSHandleLayout.setOnCommitListener(this);
		} else {
			searchHandleLayout.setOnCommitListener(this);
		}
	}
	
	public void openRightLayout() {
		// Toggles the filter drawer, so onCommit's call closes a drawer that is open.
		if (drawerLayout.isDrawerOpen(rightLayout)) {
			drawerLayout.closeDrawer(rightLayout);
		} else {
			drawerLayout.openDrawer(rightLayout);
		}
	}

	private void resetAll() {
		// Order matters: initRequestParams resets the filter panel first, then quick search and
		// sort clear their own flags and labels on the same filter.
		mAdapter.setLightStr("");
		initRequestParams();
		resetQuickSearch();
		resetSortWindow();
	}

	@Override
	public void initRequestUrl() {
		BASE_URL = "/mobile/service/report/report.aspx";
		METHOD = "GetInventoryList";
		// The same endpoint path serves both modes; only the method name differs.
		if (isWmsCoid) {
			METHOD = "GetWMSInventoryList";
		}
	}

	@Override
	public void initRequestParams() {
		pageIndex = 1;
		// The model is built only once, with its Type taken from whichever radio button is checked
		// at that moment; later calls keep the same object and its key type.
		if (requestModel == null) {
			requestModel = new StockRequestModel();
			requestModel.page.pageSize = pageSize;
			if (kuanBtn.isChecked()) {
				requestModel.filter.Type = "item";
			} else {
				requestModel.filter.Type = "sku";
			}
		}
		if (isWmsCoid) {
			// A warehouse id is filled only when empty, so an owner chosen in the dialog survives
			// resets. It uses the current company id when CompanyUtil.isPenetrate() is true,
			// otherwise getUcoid().
			if (TextUtils.isEmpty(requestModel.filter.WmsCoid)) {
				requestModel.filter.WmsCoid = CompanyUtil.isPenetrate() ? CompanyUtil.getCurrentCoId() : CompanyUtil.getUcoid();
			}
		}

		if (isWmsCoid) {
			// setModel binds the panel to this filter before doReset runs, so the reset acts on
			// the filter that gets sent.
			searchWMSHandleLayout.setModel(requestModel.filter);
			searchWMSHandleLayout.doReset();
		} else {
			searchHandleLayout.setModel(requestModel.filter);
			searchHandleLayout.doReset();
		}
	}

	@Override
	public List getParamsList() {
		// The page number is copied into the model just before serialising, so onLoadMore only
		// needs to bump pageIndex.
		requestModel.page.pageIndex = pageIndex;
		if (list == null) {
			list = new ArrayList();
		} else {
			list.clear();
		}
		list.add(JSONObject.toJSONString(requestModel));
		return list;
	}

	@Override
	public MBaseAdapter initAdapter() {
		if (mAdapter == null) {
			mAdapter = new StockListNewAdapter(this, isWmsCoid, isFC);
		}
		return mAdapter;
	}

	@Override
	public ArrayList doHandleDataResult(JSONObject obj) {
		String viewCostPrice = obj.getString("viewCostPrice");
		// Compared ignoring case, so "TRUE" or "true" turn amount display on; a missing or any
		// other value turns it off.
		if (viewCostPrice != null && viewCostPrice.equalsIgnoreCase("true")) {
			hasAmountSort = true;
		} else {
			hasAmountSort = false;
		}
		if (mAdapter != null)
			mAdapter.setHasAmountSort(hasAmountSort);
		// Rows come from the "data" string of the response, parsed as a JSON array of
		// StockResultModel.
		return (ArrayList<StockResultModel>) JSONObject.parseArray(obj
				.getString("data"), StockResultModel.class);
	}

	@Override
	public void onRefresh(PullToRefreshLayout view) {
		isRefresh = true;
		// Pull-to-refresh clears every filter, sort and quick search before the base class
		// reloads.
		resetAll();
		super.onRefresh(view);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout view) {
		// Example: after the first page, pageIndex goes from 1 to 2, and getParamsList writes 2
		// into requestModel.page.
		pageIndex += 1;
		loadDate(getParamsList());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the scanner started from onClick; its "text" extra becomes the search
		// value and stays shown in the box.
		if (data != null && requestCode == 0) {
			String str = data.getStringExtra("text");
			searchEdit.setText(str);
			doInputSearch(str, true);
		}else if(requestCode == CODE_REQUEST_SUPPLIER && resultCode == Activity.RESULT_OK){
			//选中的供应商
			if(null != data){
				// The box shows the supplier's name, but the search sends its id. showText is
				// false so the id does not overwrite the name.
				String code = data.getStringExtra("supplyId");
				String name = data.getStringExtra("name");
				searchEdit.setText(name);
				doInputSearch(code,false);
			}

		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Every editor action is consumed by returning true, but a search runs only when
		// isKeyEnter accepts it.
		if(isKeyEnter(actionId,event)){
			doInputSearch(Utility.formatSkuId(searchEdit), true);
		}
		return true;
	}

	private void doInputSearch(String code, boolean showText) {
		isRefresh = true;
		resetAll();
		// The keyword is set after resetAll, so the reset cannot wipe it; the key type chosen in
		// the menu is kept.
		requestModel.filter.IId = code;
		loadDate(getParamsList());
		if (showText) {
			searchEdit.setText(code);
			if (!TextUtils.isEmpty(code)) {
				// Selecting the whole text lets the next typing or scan replace the old keyword.
				searchEdit.setSelection(0, code.length());
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == sortLayout) {
			showOrderWindow();
		} else if (v == quickSearchLayout) {
			showQuickSearchWindow();
		} else if (v == searchLayout) {
			openRightLayout();
		} else if (v == scanImg) {
			// Request code 0 is matched in onActivityResult to read the scan result.
			RouterUtil.gotoZxing(this, 0);
		} else if (v == changeImg) {
			showChangeDlg();
		} else if (v == mLlKeySearch) {
			showCommonPop();
		}else if(v == mLlChooseSupplier){
			Bundle bundle = new Bundle();
			// The supplier list returns "supplyId" and "name", handled under
			// CODE_REQUEST_SUPPLIER.
			bundle.putString("from", "js");
			RouterUtil.startActivityForResult(this, "/mobile/supplierList", bundle, CODE_REQUEST_SUPPLIER);
		}
	}

	private void showChangeDlg() {
		AlertDialog.Builder adb = new AlertDialog.Builder(mBaseContext);
		adb.setTitle("请选择仓储方");
		adb.setSingleChoiceItems(ownerNames, ownerIndex,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A tap only records the row; nothing changes until the confirm button is
						// pressed.
						ownerIndex = which;
					}
				});
		adb.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// With no owners, the list reloads with the current warehouse id unchanged.
				if (ownerIds != null && ownerIds.length > 0)
					requestModel.filter.WmsCoid = ownerIds[ownerIndex];
				loadDate(getParamsList());
				dialog.dismiss();
			}
		});
		adb.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		adb.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row at index beanList.size() is the extra trailing row, not a data row, so taps on
		// it are ignored.
		if (position == beanList.size())// 最后一个为额外添加
			return;
		Intent intent = new Intent();
		// Style rows open the style detail with i_id, plus the warehouse id in warehouse mode. SKU
		// rows open the SKU detail. Both receive the row model and the mode flag.
		if (requestModel.filter.Type.equals("item")) {
			intent.setClass(this, StockKuanDetailActivity.class);
			intent.putExtra("id", beanList.get(position).i_id);
			if (isWmsCoid) {
				intent.putExtra("WmsCoid", requestModel.filter.WmsCoid);
			}
		} else {
			intent.setClass(this, StockSkuDetailActivity.class);
		}
		intent.putExtra("model", beanList.get(position)).putExtra("isWmsCoid", isWmsCoid);
		startActivity(intent);
		overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Both radio buttons report a change on a switch; acting only on the newly checked one
		// gives a single reset and reload.
		if (isChecked) {
			String type = (String) buttonView.getTag();
			resetAll();
			requestModel.filter.Type = type;
			// Tag "sku" equals CODE_MENU_SKU_ID, so this branch is the SKU list.
			if(type.equals(CODE_MENU_SKU_ID)){
				mAdapter.setisKuan(false);
				UMengEvent.postAppCommonEvent(isWmsCoid ? "stock_list_branch_biz" : "stock_list_master_biz", "库存", "按sku");
				// The saved SKU key type is restored only when no keyword is set, so a keyword
				// keeps the key type it was typed under.
				if(StringUtil.isEmpty(requestModel.filter.IId)){
					requestModel.filter.QueryType = JustSP.get().getString("stock_list_sku_menu_default", CODE_MENU_SKU_ID);
				}
			}else{
				mAdapter.setisKuan(true);
				UMengEvent.postAppCommonEvent(isWmsCoid ? "stock_list_branch_biz" : "stock_list_master_biz", "库存", "按款");
				// The style key is also restored when the key is the barcode code "sku_code",
				// because that key appears only in the SKU list's menu.
				if(StringUtil.isEmpty(requestModel.filter.IId)
						|| CODE_MENU_SKU_CODE.equals(requestModel.filter.QueryType)){
					requestModel.filter.QueryType = JustSP.get().getString("stock_list_iid_menu_default", CODE_MENU_IID);
				}
			}
			initSearchKeyUi();
			loadDate(getParamsList());
		}
	}

	@Override
	public void onCommit(StockRequestModel.SearchCound model) {
		openRightLayout();
		// The panel's model replaces the whole filter and the list restarts at page 1. Sort and
		// quick-search labels are left as they were.
		requestModel.filter = model;
		pageIndex = 1;
		loadDate(getParamsList());
	}

	private void showOrderWindow() {
		// Built once and reused. Its height fills the screen below the sort bar: screen height −
		// handleLayout top − sortLayout bottom − status bar, e.g. 1920 − 200 − 100 − 60 = 1560 px.
		if (sortWindow == null) {
			int[] location = new int[2];
			mListView.getLocationInWindow(location);
			View view = getLayoutInflater().inflate(R.layout.popu_order_stock, null);
			sortWindow = new StockOrderWindow(view, this, isWmsCoid, true);
			sortWindow.setAlpha((float) 1);

			sortWindow.getPopupWindow().setHeight(
					(ScreenUtil.getInstance(StockListNewActivity.this).getScreenHeight() - handleLayout
							.getTop()) - sortLayout.getBottom() - StatusBarUtil.getStatusBarHeight(this));
			sortWindow.setOnSortSelectListener(this);
			sortWindow.setHasAmountSort(hasAmountSort);
		}
		sortWindow.showAsDropDown(handleLayout);
	}

	private void resetSortWindow() {
		pageIndex = 1;
		if (sortWindow != null) {
			sortWindow.reset();
		}
		sortImg.setImageResource(R.drawable.arrow_todown_gray);
		sortText.setSelected(false);
		sortText.setText("默认排序");

	}

	@Override
	public void onSortSelect(String content, String field, int currentSort) {
		sortWindow.dismiss();
		sortText.setText(content);
		// Sort and quick search exclude each other, so picking a sort clears the quick-search
		// flags.
		resetQuickSearch();
		requestModel.filter.OrderFld = field;
		// 0 clears the direction, 1 is ascending and 2 is descending; any other value keeps the
		// previous OrderType.
		if (currentSort == 0) {
			sortImg.setImageResource(R.drawable.arrow_todown_gray);
			sortText.setSelected(false);
			requestModel.filter.OrderType = "";
		} else if (currentSort == 1) {
			sortText.setSelected(true);
			sortImg.setImageResource(R.drawable.arrow_toup_blue);
			requestModel.filter.OrderType = "asc";
		} else if (currentSort == 2) {
			sortText.setSelected(true);
			sortImg.setImageResource(R.drawable.arrow_todown_blue);
			requestModel.filter.OrderType = "desc";
		}
		// The adapter highlights the sorted column by its label text.
		mAdapter.setLightStr(content);
		loadDate(getParamsList());
	}

	private void showQuickSearchWindow() {
		if (quickSearchWindow == null) {
			int[] location = new int[2];
			mListView.getLocationInWindow(location);
			View view = getLayoutInflater().inflate(R.layout.popu_quicksearch_stock, null);
			// The low-safety-stock option is hidden in warehouse mode, so only the oversold filter
			// is offered there.
			if (isWmsCoid)
				view.findViewById(R.id.btn_safeqty).setVisibility(View.GONE);
			quickSearchWindow = new MPopWindow(view, this);
			quickSearchWindow.setAlpha((float) 1);

			quickSearchWindow
					.getPopupWindow()
					.setHeight(
							(ScreenUtil.getInstance(StockListNewActivity.this).getScreenHeight() - handleLayout
									.getTop()) - sortLayout.getBottom() - StatusBarUtil.getStatusBarHeight(this));
			overSoldBtn = (RadioButton) view.findViewById(R.id.btn_oversold);
			safeQtyBtn = (RadioButton) view.findViewById(R.id.btn_safeqty);
			overSoldBtn.setOnClickListener(quickSeachListener);
			safeQtyBtn.setOnClickListener(quickSeachListener);
			ViewUtil.setRightBtnImg(overSoldBtn, 0, 0, 20, 15);
			ViewUtil.setRightBtnImg(safeQtyBtn, 0, 0, 20, 15);
		}
		quickSearchWindow.showAsDropDown(handleLayout);

	}

	View.OnClickListener quickSeachListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			quickSearchWindow.dismiss();
			// Picking a quick search resets the sort and goes back to page 1, mirroring
			// onSortSelect.
			resetSortWindow();
			if (v.getId() == R.id.btn_oversold) {
				// The two flags exclude each other: each branch sets one and empties the other.
				requestModel.filter.IsOversold = "true";
				requestModel.filter.IsSafe = "";
				quickSearchText.setText("超卖查询");
			} else {
				requestModel.filter.IsSafe = "false";
				requestModel.filter.IsOversold = "";
				quickSearchText.setText("低于安全库存");
			}
			quickSearchImg.setImageResource(R.drawable.arrow_todown_blue);
			quickSearchText.setSelected(true);
			mAdapter.setLightStr("");
			loadDate(getParamsList());
		}
	};

	private void resetQuickSearch() {
		pageIndex = 1;
		// The radio buttons exist only after the window has been built, so the flags are cleared
		// only then; before that, they were never set by this screen.
		if (quickSearchWindow != null) {

			overSoldBtn.setChecked(false);
			safeQtyBtn.setChecked(false);
			requestModel.filter.IsSafe = "";
			requestModel.filter.IsOversold = "";
		}
		quickSearchText.setSelected(false);
		quickSearchImg.setImageResource(R.drawable.arrow_todown_gray);
		quickSearchText.setText("快捷查询");
	}
	
	private void showCommonPop(){
		// A second tap on the key selector closes an open menu instead of rebuilding it.
		if(mMenuPop != null && mMenuPop.isShowing()){
			mMenuPop.dismiss();
			return;
		}
		List<CommonPopItemBean> popList = new ArrayList<>();
		int defaultId = MENU_IID;
		// The current list type's own key comes first. The barcode key appears only for SKUs, and
		// the supplier key only with the "查看供应商" permission.
		if("item".equals(requestModel.filter.Type)){
			popList.add(new CommonPopItemBean(MENU_IID,CODE_MENU_IID,"款式编码"));
			popList.add(new CommonPopItemBean(MENU_SKU_ID,CODE_MENU_SKU_ID,"商品编码"));
			popList.add(new CommonPopItemBean(MENU_SKU_NAME,CODE_MENU_SKU_NAME,"商品名称"));
			if(RoleUtil.isHasSkuAction("查看供应商")) {
				popList.add(new CommonPopItemBean(MENU_SUPPLIER, CODE_MENU_SUPPLIER, "供应商"));
			}
		}else{
			popList.add(new CommonPopItemBean(MENU_SKU_ID,CODE_MENU_SKU_ID,"商品编码"));
			popList.add(new CommonPopItemBean(MENU_IID,CODE_MENU_IID,"款式编码"));
			popList.add(new CommonPopItemBean(MENU_SKU_NAME,CODE_MENU_SKU_NAME,"商品名称"));
			popList.add(new CommonPopItemBean(MENU_SKU_CODE,CODE_MENU_SKU_CODE,"国标码"));
			if(RoleUtil.isHasSkuAction("查看供应商")) {
				popList.add(new CommonPopItemBean(MENU_SUPPLIER, CODE_MENU_SUPPLIER, "供应商"));
			}
		}
		// Marks the entry whose code equals QueryType; if none matches, MENU_IID stays the
		// preselected id.
		for (CommonPopItemBean item : popList) {
			if(TextUtils.equals(requestModel.filter.QueryType,item.getCode())){
				item.setSelected(true);
				defaultId = item.getId();
				break;
			}
		}
		if(mMenuPop == null){
			mMenuPop = new CommonMenuPop(this,1L,defaultId);
		}else {
			mMenuPop.setDefaultSelectId(defaultId);
		}
		mMenuPop.setData(popList);
		mMenuPop.setOnPopItemClickedListener(new CommonMenuPop.onPopItemClickListener() {
			@Override
			public void onPopItemClick(int position, int id,CommonPopItemBean item) {
				String code = item.getCode();
				// Choosing the same key does nothing. A new key clears the keyword and box, and is
				// saved as the default for the current list type only.
				if(!TextUtils.equals(requestModel.filter.QueryType,code)){
					requestModel.filter.QueryType = code;
					requestModel.filter.IId = "";
					searchEdit.setText("");
					initSearchKeyUi();
					if("item".equals(requestModel.filter.Type)){
						JustSP.get().putString("stock_list_iid_menu_default", code);
					}else{
						JustSP.get().putString("stock_list_sku_menu_default", code);
					}
				}
			}
		});
		mMenuPop.showAsDropDown(mLlKeySearch);
	}

	private void initSearchKeyUi(){
		// Restores the plain text-entry state first, so leaving supplier mode re-enables typing,
		// hides the chooser and removes the extra right padding.
		searchEdit.setEnabled(true);
		searchEdit.setPadding(searchEdit.getPaddingLeft(),searchEdit.getPaddingTop(),0,searchEdit.getPaddingBottom());
		mLlChooseSupplier.setVisibility(View.GONE);
		scanImg.setVisibility(View.VISIBLE);
		// Without supplier permission, a saved or current supplier key falls back to the style
		// code key, and its keyword is dropped.
		if(!RoleUtil.isHasSkuAction("查看供应商") && CODE_MENU_SUPPLIER.equals(requestModel.filter.QueryType)){
			requestModel.filter.QueryType = CODE_MENU_IID;
			requestModel.filter.IId = "";
		}
		if(CODE_MENU_IID.equals(requestModel.filter.QueryType)){
			mTvKeySearch.setText("款式编码");
			searchEdit.setHint("输入款式编码");
		}else if(CODE_MENU_SKU_ID.equals(requestModel.filter.QueryType)){
			mTvKeySearch.setText("商品编码");
			searchEdit.setHint("输入商品编码");
		}else if(CODE_MENU_SKU_NAME.equals(requestModel.filter.QueryType)){
			mTvKeySearch.setText("商品名称");
			searchEdit.setHint("输入商品名称");
		}else if(CODE_MENU_SKU_CODE.equals(requestModel.filter.QueryType)){
			mTvKeySearch.setText("国标码");
			searchEdit.setHint("输入国标码");
		}else if(CODE_MENU_SUPPLIER.equals(requestModel.filter.QueryType)){
			mTvKeySearch.setText("供应商");
			searchEdit.setHint(null);
			searchEdit.setEnabled(false);
			mLlChooseSupplier.setVisibility(View.VISIBLE);
			scanImg.setVisibility(View.GONE);
			searchEdit.setPadding(searchEdit.getPaddingLeft(),searchEdit.getPaddingTop(), DensityUtil.dp2px(100.0F),searchEdit.getPaddingBottom());
		}
	}
}
