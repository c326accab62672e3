/*
 * Shows a paged, expandable list of orders fetched from the order service, lets the user tick
 * orders and confirm or cancel them in bulk, and opens search and detail screens. The first page
 * uses a JSON condition, either taken from the launching intent or built from the TYPE extra. That
 * condition is kept in mCondition, so load-more and reloads reuse it with only PageIndex changed.
 * beanList holds the rows shown; the network callbacks replace, extend, trim or clear it and then
 * redraw the adapter from it. Confirm and cancel share mo_id, a comma-joined id string built from
 * the adapter's ticks before either request is sent.
 */
package com.tortarel.JustErp.app.mobile.page.ordercenter.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGAStickinessRefreshViewHolder;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.mobile.MobileBaseActivity;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.ordercenter.adapter.OrderListAdapter;
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.AllOrderSkuInfo;
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.ErpOrderCenterItemBean;
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.OrderBean;
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.OrderCenterSearchConditionBean;
import com.tortarel.JustErp.app.mobile.page.ordercenter.view.AllOrderSelectCancleReasonView;
import com.tortarel.JustErp.common.ui.FlowLayout.FlowLayout;
import com.tortarel.JustErp.common.ui.FlowLayout.TagAdapter;
import com.tortarel.JustErp.common.ui.FlowLayout.TagFlowLayout;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * @Ds:全部订单列表
 */
public class AllOrderActivity extends MobileBaseActivity implements
		View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {
	
	private static SimpleDateFormat shortSimpleDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd");
	private TextView titleTxt;// 订单列表标题
	private ImageView clearImg;
	private View backBtn;// 返回按钮
	private ImageView mConditionMore;
	private TextView cancleOrder;
	private TextView makeSure;
	/**
	 * Comma-joined ids of the ticked orders, set by onClick just before confirming or opening the
	 * cancel-reason view; makeSureOrder and cancleOrder send it, and the confirm callback splits
	 * it again.
	 */
	private String mo_id;

	private LinearLayout contentView;// 内容区域
	private LinearLayout noThingView;// 无数据显示区域
	private String mMethod = "GetOrderList";

	private List<ErpOrderCenterItemBean> mListData = new LinkedList<ErpOrderCenterItemBean>();
	/**
	 * Ids of ticked orders: select-all appends to it and unticking empties it, while the confirm
	 * and cancel buttons replace it with the adapter's own selection.
	 */
	private List<Integer> mO_id = new ArrayList<Integer>();
	private boolean isOpened = true;
	private JSONArray mJSONArray = new JSONArray();
	private ArrayList<String> conditionList = new ArrayList<String>();
	private ArrayList<OrderBean> beanList = new ArrayList<OrderBean>();
	private ExpandableListView mListView = null;
	private BGARefreshLayout mRefreshLayout;
	private TagFlowLayout mFlowlayout;
	private OrderListAdapter mAdapter = null;
	private DefinedTagAdapter mTagAdapter;
	private String defaultStr;
	private String mTitle = "订单列表";
	/**
	 * List kind from the TYPE extra: 0 to 5 pick the SearchType in initSearchCondition, 5 also
	 * hides the confirm button, and the value is passed to search as source.
	 */
	private int mType = 0;
	/**
	 * Page last requested: each first-page load resets it to 1, load-more steps it up, and a
	 * failed later page steps it back.
	 */
	private int pageIndex = 1;
	// 当前列表的查询条件（第一页）
	private String mCondition;
	private CheckBox checkAll;
	private RelativeLayout allorder_list_condition;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_erp_all_ordercenter);
		
		initData();
		initComponse();
		loadData(defaultStr);
		setOnClickListener();
		// A tap on any SKU row opens the detail of the order owning its group; only the group
		// index is used, and returning true consumes the click.
		mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						
						goOtherActivity(beanList.get(groupPosition).o_id, 1);
						return true;
					}
				});
		// Returning true consumes group taps, so groups stay expanded as loadData leaves them.
		mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					
					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						return true;
					}
				});
	}

	/**
	 * @params []
	 * @Return void
	 * @description 初始化Intent传值
	 */
	private void initData() {
		// ORDERDATA is a ready JSON condition; when it is empty, one is built for page 1 from
		// mType, so TYPE has to be read before that check.
		Intent intent = getIntent();
		if (intent != null) {
			mTitle = intent.getStringExtra("TITLE");
			mType = intent.getIntExtra("TYPE", 0);
			defaultStr = intent.getStringExtra("ORDERDATA");
			conditionList = intent.getStringArrayListExtra("condition");
		}
		if (StringUtil.isEmpty(defaultStr)) {
			defaultStr = initSearchCondition(1);
		}
		
	}


	/**
	 * @params []
	 * @Return void
	 * @description 初始化View控件 Adapter
	 */
	private void initComponse() {
		
		clearImg = (ImageView) findViewById(R.id.top_right_btn2);
		backBtn = findViewById(R.id.top_back_btn);
		titleTxt = (TextView) findViewById(R.id.top_title);
		mRefreshLayout = (BGARefreshLayout)findViewById(R.id.order_refresh);
        //设置代理
        mRefreshLayout.setDelegate(this);
        //设置是否显示加载更多
        mRefreshLayout.setIsShowLoadingMoreView(true);
        //设置为不可刷新
        mRefreshLayout.setPullDownRefreshEnable(false);
        // 为BGARefreshLayout 设置自定义的下拉刷新和上拉加载更多的样式
     	BGAStickinessRefreshViewHolder stickinessRefreshViewHolder = new BGAStickinessRefreshViewHolder(this, true);
     	stickinessRefreshViewHolder.setStickinessColor(R.color.top_bg);
     	stickinessRefreshViewHolder.setRotateImage(R.drawable.bga_refresh_stickiness);
     	mRefreshLayout.setRefreshViewHolder(stickinessRefreshViewHolder);
		mConditionMore = (ImageView) findViewById(R.id.allorder_list_more);
		contentView = (LinearLayout) findViewById(R.id.erp_all_ordercenter_content);
		noThingView = (LinearLayout) findViewById(R.id.erp_ordercenter_info_nothing);
		mListView = (ExpandableListView) findViewById(R.id.erp_all_ordercenter_lv);
		makeSure = (TextView) findViewById(R.id.erp_all_ordercenter_sure);
		// Type 5 lists question orders (see initSearchCondition) and offers no confirm button.
		if (mType == 5)
			makeSure.setVisibility(View.GONE);
		cancleOrder = (TextView) findViewById(R.id.erp_all_ordercenter_cancle);
		checkAll = (CheckBox) findViewById(R.id.erp_all_ordercenter_checkall);
		allorder_list_condition = (RelativeLayout)findViewById(R.id.allorder_list_condition);
			
		titleTxt.setText(mTitle);
		// The whole-order list hides select-all but keeps its space, since INVISIBLE views are
		// still laid out.
		if(mTitle.equals("全部订单"))
			checkAll.setVisibility(View.INVISIBLE);
		clearImg.setVisibility(View.VISIBLE);
		clearImg.setImageResource(R.drawable.search_96);
		
		
		mAdapter = new OrderListAdapter(this);
		mListView.setAdapter(mAdapter);
		// With no search tags from the launcher, the condition bar is hidden.
		if(conditionList==null||conditionList.size() ==0){
			allorder_list_condition.setVisibility(View.GONE);
		}
		ViewUtil.setLeftBtnImg(checkAll, 22);
		// The tag flow is a list header, so it scrolls with the orders; it is added even without
		// tags so onActivityResult can fill it later.
		mFlowlayout = (TagFlowLayout) getLayoutInflater().inflate(R.layout.item_order_headview, null);
		mListView.addHeaderView(mFlowlayout);
		if(conditionList != null && conditionList.size() > 0){
			mTagAdapter = new DefinedTagAdapter(this, mFlowlayout, conditionList);
			mFlowlayout.setAdapter(mTagAdapter);
		}
	}

	/**
	 * Resizes the left compound drawable to a size-by-size square at the origin and sets all four
	 * drawables again so the new bounds take effect; the button must have a left drawable.
	 */
	public void setLeftBtnImg(Button btn ,int size){
		//修改大小 位置
		Drawable[] drawable = btn.getCompoundDrawables();
		drawable[0].setBounds(0, 0, size, size);
		btn.setCompoundDrawables(drawable[0], drawable[1], drawable[2], drawable[3]);
	}
	
	/**
	 * @params []
	 * @Return void
	 * @description 按钮绑定事件
	 */
	public void setOnClickListener() {
		backBtn.setOnClickListener(this);
		clearImg.setOnClickListener(this);
		cancleOrder.setOnClickListener(this);
		makeSure.setOnClickListener(this);
		mConditionMore.setOnClickListener(this);
		
		// Ticking select-all marks every loaded order and appends its id to mO_id; unticking
		// clears every mark and the whole id list. The adapter is then redrawn from beanList.
		checkAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				for (int i = 0; i < beanList.size(); i++) {
					beanList.get(i).isCheck = isChecked;
					if(isChecked) mO_id.add(beanList.get(i).o_id);
				}
				if(!isChecked) mO_id.clear();
				mAdapter.changeData(beanList);
			}
		});
	}
	
	/**
	 * @params []
	 * @Return void
	 * @description:点击事件写在此处
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		if (v.getId() == R.id.top_back_btn) {
			finish();
			overridePendingTransition(R.anim.anim_from_left,
					R.anim.anim_to_right);
		} else if (v.getId() == R.id.top_right_btn2) {

			intent.setClass(this, AllOrderCenterSeachActivity.class);
			intent.putExtra("source", mType);
			intent.putExtra("TITLE", "搜索" + mTitle);
			intent.putExtra("fromOrderPage", true);
			// Request code 100 pairs with the search branch of onActivityResult, which reacts only
			// when the search screen also answers with result code 100.
			startActivityForResult(intent, 100);
			overridePendingTransition(R.anim.anim_from_right,
					R.anim.anim_to_left);
		} else if (v.getId() == R.id.erp_all_ordercenter_sure) {
			// 确认
			if (mAdapter == null)
				return;
			// The adapter's ticks, not mO_id as filled by select-all, decide which orders are
			// confirmed.
			mO_id = mAdapter.getSelectedItemPos();
			if(mO_id==null||mO_id.size()==0) {
				showToast("请先选择订单");
				return;
			}
			StringBuilder stringBuild = getStringBuild(mO_id);
			if (stringBuild != null && stringBuild.toString().length() > 0) {
				mo_id = stringBuild.toString();
				makeSureOrder();
			} else {
				showToast("请先选择订单");
			}
		} else if (v.getId() == R.id.erp_all_ordercenter_cancle) {
			// 取消
			if (mAdapter == null)
				return;
			mO_id = mAdapter.getSelectedItemPos();
			if(mO_id==null||mO_id.size()==0) {
				showToast("请先选择订单");
				return;
			}
			StringBuilder stringBuild = getStringBuild(mO_id);
			if (stringBuild != null && stringBuild.toString().length() > 0) {
				mo_id = stringBuild.toString();
				// mo_id is set before the reason view opens because cancleOrder sends it once a
				// reason is chosen.
				mSelectCancle = new AllOrderSelectCancleReasonView(this, "取消订单原因");
			} else {
				showToast("请先选择订单");
			}
		} else if (v.getId() == R.id.allorder_list_more){//展开
			// Without tags there is nothing to expand, so the flag is left as it is.
			if (mTagAdapter == null) return;
			isOpened = !isOpened;
		}
	}

	/**
	 * Joins ids with commas and no trailing comma: [7, 9, 15] gives "7,9,15"; an empty list gives
	 * an empty builder.
	 */
	private StringBuilder getStringBuild(List<Integer> mO_id) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < mO_id.size(); i++) {
			if (i == mO_id.size() - 1)
				builder.append(mO_id.get(i));
			else
				builder.append(mO_id.get(i)+ ",");
		}
		return builder;
	}

	/**
	 * Loads the first page of this condition, which later pages keep. Replaces beanList and the
	 * adapter's rows with the parsed page when parsing yields a list, an empty page emptying them
	 * (so no earlier ticked row stays selected). A null result keeps the old list on screen.
	 */
	private void loadData(String condition) {
		mCondition = condition;
		pageIndex = 1;
		List<Object> list = new LinkedList<Object>();
        list.add(condition);
		// The only argument is the JSON condition string; the Handler is created on the UI thread,
		// so its callback may touch views.
		WMSHttpUtil.postObject("/mobile/service/order/order.aspx", "GetOrderList", list, this, new Handler(){
			@Override
			public void handleMessage(Message msg) {
				try {
					AjaxInfo info = (AjaxInfo) msg.obj;
					if (info.IsSuccess) {
						// SrcReturnValue is parsed into the OrderBean rows, while info.Obj below
						// decides which of the content and no-data areas shows.
						ArrayList<OrderBean>  list = (ArrayList<OrderBean>) JSONObject.parseArray(info.SrcReturnValue, OrderBean.class);
                    	if (list!=null){
                    		beanList = list;
                    		mAdapter.changeData(beanList);
                    		for(int i = 0; i<beanList.size(); i++){
                    			// Every group is expanded so each order's SKU rows show without a
                    			// tap, since group taps are consumed.
                    			mListView.expandGroup(i);
                    		}
                    	}
						
						JSONArray jsonArray = (JSONArray) info.Obj;
						
						// Both branches stop the load-more spinner; an empty or null page also
						// shows the no-more toast.
						if (list != null && list.size() > 0) {
							mRefreshLayout.endLoadingMore();
						}else{
							mRefreshLayout.endLoadingMore();
							 ToastUtil.getInstance().showToast("没有更多数据");
						}
						
						// Both areas are hidden first, then one is shown: content when info.Obj is
						// a non-empty array, otherwise the no-data view.
						contentView.setVisibility(View.GONE);
						noThingView.setVisibility(View.INVISIBLE);
						
						if (jsonArray != null && jsonArray.size() > 0) {
							noThingView.setVisibility(View.GONE);
							contentView.setVisibility(View.VISIBLE);
								
						} else {
							
							contentView.setVisibility(View.INVISIBLE);
							noThingView.setVisibility(View.VISIBLE);
						}
					} else {
						contentView.setVisibility(View.INVISIBLE);
						noThingView.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
					DialogJst.showError(AllOrderActivity.this, e, 4);
				}
			}
		});
	}
	
	/**
	 * Appends a later page. pageIndex is already advanced by the caller and is stepped back on
	 * failure, so the next pull asks for the same page again.
	 */
	private void loadData(String condition, final boolean flag) {
		
		List<Object> list = new LinkedList<Object>();
        list.add(condition);
		WMSHttpUtil.postObject("/mobile/service/order/order.aspx", "GetOrderList", list, this, new Handler(){
			
			@Override
			public void handleMessage(Message msg) {
				try {
					AjaxInfo info = (AjaxInfo) msg.obj;
					if (info.IsSuccess) {
						ArrayList<OrderBean>  list = (ArrayList<OrderBean>) JSONObject.parseArray(info.SrcReturnValue, OrderBean.class);
                    	
                    	  // A null parse appends nothing, but the adapter is still redrawn and
                    	  // every group re-expanded, earlier pages included.
                    	  if (list != null) beanList.addAll(list);
                  			mAdapter.changeData(beanList);
                  			for(int i = 0; i<beanList.size(); i++){
                  				mListView.expandGroup(i);
                  			}
                  		
						if (list != null && list.size() > 0) {
							mRefreshLayout.endLoadingMore();
						}else{
							mRefreshLayout.endLoadingMore();
							 ToastUtil.getInstance().showToast("没有更多数据");
						}
						
					} else{
						pageIndex--;
						mRefreshLayout.endLoadingMore();
						 ToastUtil.getInstance().showToast("没有更多数据");
					}
				} catch (Exception e) {
					DialogJst.showError(AllOrderActivity.this, e, 4);
				}
			}

		});
	}

	/**
	 * Removes the first order whose o_id matches; breaking right after remove stops the for-each
	 * from stepping on through the changed list. An id not found leaves the list as it was.
	 */
	private void deletItem(int id) {
		for (OrderBean bean :beanList) {
			if (id == bean.o_id) {
				beanList.remove(bean);
				break;
			}
		}
	}

	/**
	 * @params []
	 * @Return void
	 * @description 默认是审核
	 */
	private void makeSureOrder() {
		// Sends mo_id plus a fixed second argument to ConfirmOrders.
		List<Object> list = new LinkedList<Object>();
        list.add(mo_id);
        list.add("app_rm:owner_co_id");
		WMSHttpUtil.postObject("/mobile/service/order/order.aspx", "ConfirmOrders", list, this, new Handler(){
			
			@Override
			public void handleMessage(Message msg) {
				try {
					AjaxInfo info = (AjaxInfo) msg.obj;
					if (info.IsSuccess) {
						JSONObject jo = (JSONObject) info.Obj;
						// On success each confirmed id is dropped from beanList locally instead of
						// reloading: "7,9" removes orders 7 and 9, then the adapter redraws.
						String[] split = mo_id.split(",");
						int id = 0;
						for (String str : split) {
							id = Integer.parseInt(str);
							deletItem(id);
						}
						mAdapter.changeData(beanList);
						DialogJst.showError(AllOrderActivity.this, "审核完成", 1);

					} else {
						DialogJst.showError(AllOrderActivity.this,
								info.ErrorMsg, 2);
					}
				} catch (Exception e) {
					DialogJst.showError(AllOrderActivity.this, e, 4);
				}
			}
		});	
	}

	/**
	 * Turns a raw order array into ErpOrderCenterItemBean rows appended to mListData, each
	 * carrying its SKU entries from the items array; o_id and qty go through StringUtil.str2int
	 * before the adapter is notified.
	 */
	private void handleLoadData(JSONArray data) {
		for (int i = 0; i < data.size(); i++) {
			JSONObject jsonObject = data.getJSONObject(i);

			JSONArray jsonArray = jsonObject.getJSONArray("items");
			List<AllOrderSkuInfo> list = new LinkedList<AllOrderSkuInfo>();
			for (int j = 0; j < jsonArray.size(); j++) {
				AllOrderSkuInfo info = new AllOrderSkuInfo();
				JSONObject jo = (JSONObject) jsonArray.get(j);
				info.u_i_id = jo.getString("u_i_id");
				info.name = jo.getString("name");
				info.pic = jo.getString("pic");
				info.sku_id = jo.getString("sku_id");
				info.amount = jo.getString("amount");
				info.qty = StringUtil.str2int(jo.getString("qty"));

				list.add(info);
			}

			ErpOrderCenterItemBean bean = new ErpOrderCenterItemBean();
			bean.items = list;
			bean.o_id = StringUtil.str2int(jsonObject.getString("o_id"));
			bean.so_id = jsonObject.getString("so_id");
			bean.status_text = jsonObject.getString("status_text");

			mListData.add(bean);
		}
        
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Builds the page condition JSON: mType 0 to 5 maps to a SearchType keyword, and any other
	 * value leaves it empty as 0 does. Page size is fixed at 10, other filters are empty or zero,
	 * and the date range has a fixed begin and an empty end.
	 */
	private String initSearchCondition(int pageIndex) {
		String SearchType = "";
		switch (mType) {
		case 0:
			SearchType = "";
			break;
		case 1:
			SearchType = "waitconfirm";
			break;
		case 2:
			SearchType = "message";
			break;
		case 3:
			SearchType = "merge";
			break;
		case 4:
			SearchType = "waitdeliver";
			break;
		case 5:
			SearchType = "question";
			break;
		default:
			break;
		}

		OrderCenterSearchConditionBean condition = new OrderCenterSearchConditionBean();
		condition.PageIndex = pageIndex;
		condition.PageSize = 10;
		condition.SendSearch = "";
		condition.SearchType = SearchType;
		condition.Receiver = "";
		condition.SoId = "";
		condition.OrderId = 0;
		
		condition.Date_begin = "2001-01-01";
		condition.Date_end = "";
		

		return JSONObject.toJSON(condition).toString();
	}

	/**
	 * 跳转接收方法
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A search result replaces tags and condition: with tags, the bar and header show a new
		// adapter; without them, both are hidden. The returned ORDERDATA becomes the new
		// first-page condition.
		if (requestCode == 100 && resultCode == 100) {
			// 高级搜索返回
			String stringExtra = data.getStringExtra("ORDERDATA");
			conditionList = data.getStringArrayListExtra("condition");
			if(conditionList!=null&&conditionList.size()>0){
				allorder_list_condition.setVisibility(View.VISIBLE);
				mFlowlayout.setVisibility(View.VISIBLE);
				mTagAdapter = new DefinedTagAdapter(this, mFlowlayout, conditionList);
				mFlowlayout.setAdapter(mTagAdapter);
			}else{
				allorder_list_condition.setVisibility(View.GONE);
				mFlowlayout.setVisibility(View.GONE);
			}
			// loadData stores this condition, so later pages and reloads follow the search.
			loadData(stringExtra);
		}
		// 从详细信息界面返回
		if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
			// The list is emptied before the first page of the list's own condition is requested again.
			beanList.clear();
			loadData(mCondition);
		}
	}

	public void goOtherActivity(int o_id, int type) {
		Intent intent = new Intent();
		if (type == 1) {
			// 详细信息
			intent.setClass(this, AllOrderInfoActivity.class);
			intent.putExtra("O_ID", o_id);
			// Request 101 lets a RESULT_OK from the detail screen reload this list.
			startActivityForResult(intent, 101);
			overridePendingTransition(R.anim.anim_from_right,
					R.anim.anim_to_left);
		}
	}

	// 合并JsonArray对象
	public JSONArray joinJSONArray(JSONArray mData, JSONArray jsonarry) {
		StringBuffer sb = new StringBuffer();
		try {
			int len = mData.size();
			for (int i = 0; i < len; i++) {
				JSONObject mDataJson = (JSONObject) mData.get(i);
				if (i == len - 1) {
					sb.append(mDataJson.toString());
				} else {
					sb.append(mDataJson.toString());
					sb.append(",");
				}
			}
			int josonLen = jsonarry.size();
			// The separator between the two halves is written only when the second array has
			// elements.
			if (josonLen > 0) {
				sb.append(",");
			}
			for (int i = 0; i < josonLen; i++) {
				JSONObject jsonarryJson = (JSONObject) jsonarry.get(i);
				if (i == josonLen - 1) {
					sb.append(jsonarryJson.toString());
				} else {
					sb.append(jsonarryJson.toString());
					sb.append(",");
				}
			}
			sb.insert(0, "[").append("]");
			JSONArray mJSONArray = JSONArray.parseArray(sb.toString());
			return mJSONArray;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}


	/**
	 * 多选圆按钮适配器
	 */
	private class DefinedTagAdapter extends TagAdapter{

		private List<String> mData;
		private Context mContext;
		private TagFlowLayout mFlowLayout;
		private TextView tv;
		
		public DefinedTagAdapter(Context context, TagFlowLayout flowLayout, List<String> datas) {
			super(datas);
			this.mData = datas;	
			this.mContext = context;
			this.mFlowLayout = flowLayout;
		}
		
		@Override
		public View getView(FlowLayout parent, final int position, Object o) {
			
			View view = LayoutInflater.from(mContext).inflate(R.layout.view_taglayout_selected_condition, mFlowLayout, false);
			tv = (TextView) view.findViewById(R.id.allorder_selected_condition);
			tv.setText(""+mData.get(position));
			return view;
		}
	}
	@Override
	public boolean onBGARefreshLayoutBeginLoadingMore(
			BGARefreshLayout refreshLayout) {
		// The pre-increment means the first load-more asks for page 2, because the first screen
		// was page 1 with 10 rows. Later pages keep the condition of the first page shown, a
		// search's own condition included, with only its page number changed.
		JSONObject condition = JSONObject.parseObject(mCondition);
		condition.put("PageIndex", ++pageIndex);
		loadData(condition.toJSONString(),true);
		return true;
	}

	@Override
	public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
		
	}
	
	private AllOrderSelectCancleReasonView mSelectCancle;
	/**
	 * Sends mo_id, the chosen reason and its text to CancelOrders. On success it empties the list,
	 * unticks select-all and requests page 1 of mCondition again, instead of removing rows locally
	 * as confirm does.
	 */
	public void cancleOrder(String cancleReason, String cancleStr) {
		
		List<Object> list = new LinkedList<Object>();
        list.add(mo_id);
        list.add(cancleReason);
        list.add(cancleStr);
		WMSHttpUtil.postObject("/mobile/service/order/order.aspx", "CancelOrders", list, this, new Handler(){
			
			@Override
			public void handleMessage(Message msg) {
				try {
					AjaxInfo info = (AjaxInfo) msg.obj;
					if (info.IsSuccess) {
						JSONArray jsonArray = (JSONArray) info.Obj;
						beanList.clear();
						// If select-all was ticked, unticking it fires its listener on the now
						// empty list, which empties mO_id and redraws the adapter with no rows.
						checkAll.setChecked(false);
						pageIndex=1;
						loadData(mCondition);
						DialogJst.showError(AllOrderActivity.this, info.Message, 2);
					} else {
						DialogJst.showError(AllOrderActivity.this, info.ErrorMsg,
								2);
					}
				} catch (Exception e) {
					DialogJst.showError(AllOrderActivity.this, e, 4);
				}
			}
		});	
	}
}
