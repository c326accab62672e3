/*
 * Order-center home page. It shows a three-column grid of order categories with counts fetched
 * from the server, and sends a tapped category to the matching page. loadData runs on every
 * onResume and on pull-down refresh. Each successful reply rebuilds mData with the fixed "全部订单"
 * entry first, then the server entries in their received order, and replaces the grid adapter.
 * onItemClick reads the tapped entry's name from that same mData to pick a target page and type
 * code. The search icon opens the order search page only when checkCo finds the company names
 * consistent.
 */
package com.tortarel.JustErp.app.mobile.page.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGAStickinessRefreshViewHolder;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.mobile.MobileBaseActivity;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.ordercenter.activity.HandworkPlaceOrderActivity;
import com.tortarel.JustErp.app.mobile.page.ordercenter.adapter.OrderCenterMenuAdapter;
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.OrderCenterBean;
import com.tortarel.JustErp.app.mobile.view.DefinedGridView;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.utils.AppUtil;
import com.tortarel.JustErp.lib.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 订单中心主页
 *
 */
public class OrderActivity extends MobileBaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate,AdapterView.OnItemClickListener{
	
	private BGARefreshLayout mRefreshLayout;
	private DefinedGridView mGridView;
	/**
	 * Grid data. After each successful load, index 0 holds the fixed all-orders entry and the
	 * server entries follow.
	 */
	private List<OrderCenterBean> mData = new ArrayList<OrderCenterBean>();
	/**
	 * Parallel arrays for the fixed first grid entry; only index 0 is read.
	 */
	private String[] menuNames = {"全部订单"};
	private String[] iconUrls = {"ordercenter/order_all.png"};
	private boolean hasCaishen = false;
	private boolean hasShougong = false;
	private ImageView searchImg;
	/**
	 * Company names read from AppConfig once in initCompose. checkCo compares them with each other
	 * and with the stored "uconame".
	 */
	private String co_name;
	private String c_co_name;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_forms);
		initCompose();
	}

	private void initCompose(){
		initTitleLayout("订单中心");
		co_name = AppConfig.getMapVal("co_name");
		c_co_name = AppConfig.getMapVal("c_co_name");

		mRefreshLayout = (BGARefreshLayout) findViewById(R.id.order_refresh);
        mRefreshLayout.setDelegate(this);
        mRefreshLayout.setIsShowLoadingMoreView(false);
        mRefreshLayout.setPullDownRefreshEnable(true);
        BGAStickinessRefreshViewHolder refreshViewHolder = new BGAStickinessRefreshViewHolder(this, true);
        refreshViewHolder.setStickinessColor(R.color.top_bg);
        refreshViewHolder.setRotateImage(R.drawable.bga_refresh_stickiness);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
        
		mGridView = (DefinedGridView) findViewById(R.id.report_forms_gridview);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // The column width is a quarter of the screen while three columns are set; for example, a
        // 1080 px wide screen gives 270 px columns.
        int item_gv_width = screenWidth/4;
        mGridView.setColumnWidth(item_gv_width);
        mGridView.setNumColumns(3);
        mGridView.setOnItemClickListener(this);    
        searchImg=(ImageView) findViewById(R.id.top_right_btn2);
        searchImg.setMinimumWidth(DisplayUtil.dip2px(this, 16.0f));
        searchImg.setMinimumHeight(DisplayUtil.dip2px(this, 16.0f));
        searchImg.setVisibility(View.VISIBLE);
        searchImg.setImageResource(R.drawable.order_search);
        searchImg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// checkCo already shows a toast when it blocks, so this just returns.
						if(checkCo()){
							return ;
						}
						Intent intent=new Intent(OrderActivity.this,OrderSearchActivity.class);
						intent.putExtra("type", 0);
						intent.putExtra("isFromOrderListPage", false);
						startActivity(intent);

						overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
					}
				});

	}		
	
	private void loadData(){
		DialogJst.startLoading(this);
		JSONObject json = new JSONObject();
		// The app version and platform go as one JSON string, the single argument of LoadCountNew.
		json.put("version", AppUtil.getVersionName(OrderActivity.this));
		json.put("type", "android");
		List<Object> argList = new ArrayList<Object>();
		argList.add(json.toJSONString());
		JustRequestUtil.post(this, "/mobile/service/order/order.aspx#isAllowReturnValue=true", "LoadCountNew", argList, new RequestCallBack<Object>() {
			@Override
			public void onSuccess(Object object, String showMsg) {
				DialogJst.stopLoading();
				try {
					// Stops the pull-down spinner whether this load came from a refresh or from
					// onResume.
					mRefreshLayout.endRefreshing();
					mData.clear();
					OrderCenterBean mCenterBean = new OrderCenterBean();
					mCenterBean.mName = menuNames[0];
					mCenterBean.mUrl = iconUrls[0];
					mData.add(mCenterBean);
					
					// The reply should be a JSON array of objects with key, value and name. A
					// parse or cast error falls into the catch and is shown as an error dialog.
					JSONArray jsonReports = JSONArray.parseArray(object.toString());
					if(jsonReports != null){
						int size = jsonReports.size();
						// Walks backwards and inserts each entry at index 1, which keeps the
						// server order after the fixed entry. For replies a, b, c the list grows
						// [all, c], then [all, b, c], then [all, a, b, c].
						for (int i = size -1 ; i>= 0 ;i--) {
							JSONObject jsonReport = (JSONObject) jsonReports.get(i);
							
							String key = jsonReport.getString("key");
							int value = jsonReport.getIntValue("value");
							String name = jsonReport.getString("name");
							// Entries without a name are dropped, since a tapped item is matched
							// by its name.
							if(StringUtil.isEmpty(name)){
								continue;
							}

							OrderCenterBean mReportFormsBean = new OrderCenterBean(key);
							mReportFormsBean.mValue = value;
							mReportFormsBean.mName = name;
							mData.add(1, mReportFormsBean);
						}
					}
					// A new adapter replaces the old one on every load instead of updating it in
					// place.
					OrderCenterMenuAdapter adapter = new OrderCenterMenuAdapter(OrderActivity.this,mData);
					mGridView.setAdapter(adapter);
				} catch (Exception e) {
					e.printStackTrace();
					DialogJst.showError(OrderActivity.this, e, 4);
				}
			}
			
			@Override
			public void onFailure(int code, String showMsg) {
				DialogJst.stopLoading();
				mRefreshLayout.endRefreshing();
				DialogJst.showError(OrderActivity.this, showMsg, 3);
			}
		});
	}
	
    @Override
    protected void onResume() {
        super.onResume();
        // Reloads every time the page comes to the front, including the first show after onCreate,
        // so counts are current after returning from a list page.
        loadData();
    }
    
	
	@Override
	public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
		loadData();
	}

	@Override
	public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
		// Returning false declines load-more; the refresh layout also has its load-more view
		// hidden.
		return false;
	}

	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	// The page is chosen by display name, so a server entry whose name matches none of the
    	// labels below does nothing.
    	String orderTypeName = mData.get(position).mName;
        // Order picking goes through the router instead of an intent, with no type extra and no
        // transition animation.
        if("订单拣货".equals(orderTypeName)){//订单拣货页面
        	RouterUtil.startActivity(this,"/mobile/order/o2o/list");
			UMengEvent.appOrderOnClick(orderTypeName);
			return;
        }else{
			Intent down2pageintent = new Intent(this,OrderListActivity.class);
			// The default of 3 is overwritten in every branch that reaches startActivity.
			int dataType = 3;
			if("全部订单".equals(orderTypeName)){//跳入订单列表页
				down2pageintent.setClass(this, OrderListActivity.class);
				dataType = 0;			
			}else if("待审核单".equals(orderTypeName)){
				down2pageintent.setClass(this, OrderListActivity.class);
				dataType = 1;			
			}else if("未处理留言单".equals(orderTypeName)){
				down2pageintent.setClass(this, OrderListActivity.class);
				dataType = 2;			
			}else if("合并或重复单".equals(orderTypeName)){
				down2pageintent.setClass(this, OrderListActivity.class);
				dataType = 3;			
			}else if("合并订单".equals(orderTypeName)){
				down2pageintent.setClass(this, OrderListActivity.class);
				dataType = 3;			
			}else if("已审待配快递".equals(orderTypeName)){
				down2pageintent.setClass(this, OrderListActivity.class);
				dataType = 4;			
			}else if("异常订单".equals(orderTypeName)){
				down2pageintent.setClass(this, OrderListActivity.class);
				dataType = 5;			
			}else if("财务审核单".equals(orderTypeName)){
				down2pageintent.setClass(this, OrderListActivity.class);
				dataType = 6;			
			}else if("未处理备注单".equals(orderTypeName)){
				down2pageintent.setClass(this, OrderListActivity.class);
				dataType = 7;			
			}else if("批发开单".equals(orderTypeName)){
				// The wholesale, pickup and distribution labels open the list with type 0, the
				// same as all orders.
				down2pageintent.setClass(this, OrderListActivity.class);
				dataType = 0;			
			}else if("拿货开单".equals(orderTypeName)){
				down2pageintent.setClass(this, OrderListActivity.class);
				dataType = 0;			
			}else if("分销报货".equals(orderTypeName)){
				down2pageintent.setClass(this, OrderListActivity.class);
				dataType = 0;			
			}else if("手工下单".equals(orderTypeName)){
				// Manual ordering is the only label that opens a page other than
				// OrderListActivity.
				down2pageintent.setClass(this, HandworkPlaceOrderActivity.class);
				dataType = 0;			
			}else{
				// Unknown names leave without navigating or logging a click event.
				return;
			}		
			down2pageintent.putExtra("type", dataType);
			startActivity(down2pageintent);
			overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
			UMengEvent.appOrderOnClick(orderTypeName);
        }

    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 注销事件接受者
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Returns true after a toast when the action must be blocked: either the stored "uconame"
	 * differs from c_co_name, or co_name differs from c_co_name. The toast depends on the WMS
	 * IsTPWMergeDelivery flag. When the flag is off, it asks the user to select the main
	 * warehouse; when it is on, it says to use the desktop client.
	 */
	private boolean checkCo(){
		String uCoName = mSp.getString("uconame","");
		String msge = "手机端暂不支持，请至电脑端操作";
		if(!c_co_name.equals(uCoName)){
			ToastUtil.getInstance().showToast(!WmsConfig.getInstance().getConfig().IsTPWMergeDelivery?"请选择主仓":msge);
			return true;
		}
		if(!co_name.equals(c_co_name)){
			ToastUtil.getInstance().showToast(!WmsConfig.getInstance().getConfig().IsTPWMergeDelivery?"请选择主仓":msge);
			return true;
		}
		return false;
	}
}
