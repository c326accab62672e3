/*
 * Backs a report search screen that reads a title, a hideFilterDate flag and a serialized request
 * bean from the launching intent, then writes the user's shop and date choices back into that same
 * bean. One click listener routes taps. The quick-date popup goes through switchDate, which fills
 * FromDate, ToDate and ReportIndex. The start and end fields share one TimeSelector whose picks
 * are checked by judgeDate. The shop icon fetches the shop list once, caches it and opens a
 * selection window. keyTypeIndex links the checked popup radio button to the bean's ReportIndex,
 * and onCreate runs initCommon before the subclass's initCompose.
 */
package com.tortarel.JustErp.app.mobile.page.report;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.mobile.MobileBaseActivity;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.order.ShopsSelectWindow;
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.AllOrderInfoSearchShopInfo;
import com.tortarel.JustErp.common.util.DateUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.TimeSelector;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.MPopWindow;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * T is the concrete request bean type; initCommon casts it to RequestBaseBean, so any other type
 * fails at startup with a ClassCastException.
 */
public abstract class SearchBaseActivity<T> extends MobileBaseActivity{

	protected TextView shopsNameText, filterDateText, startDateText, endDateText;
	private Button resetBtn, commintBtn;

	private ShopsSelectWindow shopsSelectWindow;

	/**
	 * requestBean and mBaseRequestBean refer to the same object, so every change made through
	 * mBaseRequestBean here is seen through requestBean in subclasses.
	 */
	protected T requestBean;

	protected RequestBaseBean mBaseRequestBean;

	private ArrayList<AllOrderInfoSearchShopInfo> shopBeanList;

	private MPopWindow keyTypeSelectWindow;
	/**
	 * Position of the checked radio button in date_group, 0 to 6 as set by switchDate, or -1 when
	 * the dates were entered by hand or reset.
	 */
	private int keyTypeIndex = -1;
	private TimeSelector timeSelector;

	private String mTitle;

	/**
	 * Read by the shared TimeSelector callback when a time is picked, so it must be set before
	 * showTimeSelector opens the dialog.
	 */
	private boolean isStartDateClick = false;
	
	private boolean hideFilterDate = false;// 是否隐藏日期筛选
	private View popuView = null;
	/**
	 * Stays null until the quick-date popup is first built, which is why the uncheck code tests it
	 * first.
	 */
	RadioGroup group;
	
	/**
	 * Runs after initCommon, so subclasses can already use the views and mBaseRequestBean.
	 */
	public abstract void initCompose();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_search);
		initCommon();
		initCompose();
	}

	private void initCommon() {
		mTitle = getIntent().getStringExtra("title");
		mTitle = (StringUtil.isEmpty(mTitle) ? "" : mTitle);
		hideFilterDate = getIntent().getBooleanExtra("hideFilterDate", false);
		initTitleLayout("搜索" + mTitle);
		
		// The prompt must be chosen here because the TimeSelector is built only once and takes msg
		// at creation; titles matching neither branch keep the default prompt.
		if (mTitle.contains("日") || mTitle.contains("商品")) {
			msg = "时间间隔不能超过一个月";
		} else if (mTitle.contains("月")) {
			msg = "时间间隔不能超过两年";
		}

		// The launching intent must carry a requestBean extra, because the lines below dereference
		// it without a check.
		requestBean = (T) getIntent().getSerializableExtra(
				"requestBean");
		mBaseRequestBean = (RequestBaseBean) requestBean;

		ImageView shopsSelectImage = (ImageView) findViewById(R.id.iv_shop_select);
		shopsSelectImage.setOnClickListener(listener);

		shopsNameText = (TextView) findViewById(R.id.tv_name_shops);
		if (!StringUtil.isEmpty(mBaseRequestBean.shopNames)) {
		
			shopsNameText.setText(mBaseRequestBean.shopNames);
		}

		filterDateText = (TextView) findViewById(R.id.tv_date);
		if (hideFilterDate) {
			filterDateText.setVisibility(View.GONE);
		}
		startDateText = (TextView) findViewById(R.id.tv_date_start);
		endDateText = (TextView) findViewById(R.id.tv_date_end);
		filterDateText.setOnClickListener(listener);
		startDateText.setOnClickListener(listener);
		endDateText.setOnClickListener(listener);
		
		// ReportValue must be non-null, since switchDate switches on it; a known label recomputes
		// the dates from today, and any other text keeps the bean's dates.
		filterDateText.setText(mBaseRequestBean.ReportValue);
		switchDate(mBaseRequestBean.ReportValue);

		resetBtn = (Button) findViewById(R.id.btn_reset);
		commintBtn = (Button) findViewById(R.id.btn_commit);
		resetBtn.setOnClickListener(listener);
		commintBtn.setOnClickListener(listener);
	}
	
	private String msg = "请选择时间";
	private void showTimeSelector() {
		// Picking a date by hand drops the quick choice: the radio button, keyTypeIndex,
		// ReportIndex and the label all go back to the plain date state.
		if(keyTypeIndex>=0&&null!=group)((RadioButton)group.getChildAt(keyTypeIndex)).setChecked(false);
		keyTypeIndex = -1;
		mBaseRequestBean.ReportIndex = -1;
		mBaseRequestBean.ReportValue="日期";
		filterDateText.setText("日期");
		// The callback reads isStartDateClick when it fires, so one instance serves both fields;
		// the prompt and the month-only mode are fixed when it is first built.
		if (timeSelector == null) {
			timeSelector = new TimeSelector(this,
					new TimeSelector.ResultHandler() {
						public void handle(String time) {
							if (SearchBaseActivity.this.isStartDateClick) {
								startDateText.setText(time);
								mBaseRequestBean.FromDate = time;
							} else {
								endDateText.setText(time);
								mBaseRequestBean.ToDate = time;
							}
							judgeDate();
						}
					}, msg);
			if (mTitle.contains("月"))
				timeSelector.setMode(TimeSelector.MODE.YM);
		}
		// Opens at the bean's current value for the field being edited.
		if (isStartDateClick)
			timeSelector.show(mBaseRequestBean.FromDate);
		else
			timeSelector.show(mBaseRequestBean.ToDate);
	}

	/**
	 * Only shows a warning; the out-of-range date stays in the bean and on screen.
	 */
	private void judgeDate() {
		if (mTitle.contains("日") || mTitle.equals("人员工作量")
				|| mTitle.contains("商品")) { // 日、人员工作量、商品：间隔不超过1个月
			if (!isSelectedTimesDelLessThan30Days())
				showToast("时间间隔不能超过1个月");
		} else if (mTitle.contains("月")) {
			if (!isSelectedTimesDelLessThan24Month())
				showToast("时间间隔不能超过两年");
		}
	}

	private boolean isSelectedTimesDelLessThan30Days() {
		long millisecond_subed = DateUtil.subDateLong("yyyy-MM-dd",
				mBaseRequestBean.FromDate, mBaseRequestBean.ToDate);
		// 86,400,000 ms per day fits in an int and the division truncates; for example, a 31-day
		// gap gives 2,678,400,000 ms, which is day 31 and passes, while 32 days fails.
		int day = (int) (millisecond_subed / (24 * 3600 * 1000));
		return Math.abs(day) <= 31;
	}

	private boolean isSelectedTimesDelLessThan24Month() {
		int month = DateUtil.monthDiff(mBaseRequestBean.FromDate,
				mBaseRequestBean.ToDate);
		// A difference of 24 passes and 25 fails; no abs is applied here, unlike the day check.
		return month <= 24;
	}

	/**
	 * The single true argument is the only request parameter, and the reply is handled on the
	 * Handler passed here.
	 */
	private void getShopList() {
		List<Object> param = new LinkedList<Object>();
		param.add(true);
		WMSHttpUtil.postObject("/mobile/service/shop/shop.aspx", "GetShopList",
				param, this, new Handler() {
					public void handleMessage(Message msg) {
						try {
							AjaxInfo info = (AjaxInfo) msg.obj;
							if (info.IsSuccess) {
								JSONArray jsonArray = (JSONArray) info.Obj;
								// A non-null result stays cached even when it is empty, so later
								// taps open the window directly instead of requesting again; a
								// null result leads to a new request on the next tap.
								shopBeanList = (ArrayList<AllOrderInfoSearchShopInfo>) JSONObject
										.parseArray(info.SrcReturnValue,
												AllOrderInfoSearchShopInfo.class);
								if (shopBeanList != null
										&& shopBeanList.size() > 0) {
									showShopsSelectWindow();
								} else {
									SearchBaseActivity.this.showToast("暂无店铺");
								}

							} else {
								SearchBaseActivity.this.showToast("暂无店铺");
							}
						} catch (Exception e) {
							// Any failure while reading the reply, such as a bad cast of msg.obj,
							// is reported through DialogJst.showError instead of crashing.
							DialogJst.showError(SearchBaseActivity.this, e, 4);
						}
					}
				});
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			if (viewId == R.id.tv_date) { // 快速选择日期
				showKeyTypeSelectWindow();

			} else if (viewId == R.id.tv_date_start) { // 开始日期
				isStartDateClick = true;
				showTimeSelector();
			} else if (viewId == R.id.tv_date_end) { // 终止日期
				isStartDateClick = false;
				showTimeSelector();
			} else if (viewId == R.id.iv_shop_select) { // 店铺筛选
				if (shopBeanList == null) {
					getShopList();
				} else {
					showShopsSelectWindow();
				}
			} else if (viewId == R.id.btn_reset) { // 重置
				// The handler calls doReset for whatever message it receives, without checking its
				// contents.
				DialogJst.sendConfrimMessage(mBaseActivity, "是否重置？", new Handler(){
				public void handleMessage(Message msg) {
					doReset();
				}
				});
				
			} else if (viewId == R.id.btn_commit) { // 提交
				doCommit();
			}
		}
	};

	// 快速过滤日期
	private void showKeyTypeSelectWindow() {
		// The popup and its listener are built once and reused; later calls only show it again.
		if (null == keyTypeSelectWindow) {
			popuView = getLayoutInflater().inflate(
					R.layout.popu_date_shop_sale, null);
			keyTypeSelectWindow = new MPopWindow(popuView,
					this, true);
			group = (RadioGroup) popuView
					.findViewById(R.id.date_group);
			group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					RadioButton rb = (RadioButton) popuView.findViewById(checkedId);
					filterDateText.setText(rb.getText().toString());
					mBaseRequestBean.ReportValue = rb.getText().toString();
					keyTypeSelectWindow.dismiss();
					switchDate(rb.getText().toString());
				}
			});
			// Restores the check that switchDate derived from the starting ReportValue; since the
			// listener is already attached, this also runs it once before the popup is shown.
			if (keyTypeIndex >= 0)
				((RadioButton) group.getChildAt(keyTypeIndex)).setChecked(true);
		}
		
		keyTypeSelectWindow.showPop(filterDateText, Gravity.CENTER, 0, 0, 0);
	}

	/**
	 * Maps a quick label to a yyyy-MM-dd range ending today, using day offsets from
	 * DateUtil.getNextDay, and records which radio position it came from.
	 */
	private void switchDate(String date) {
		switch (date) {
		// The single-day labels show the label text in both fields, while the bean gets the real
		// date.
		case "今天":
			startDateText.setText("今天");
			endDateText.setText("今天");
			mBaseRequestBean.FromDate = DateUtil.getNextDay(
					"yyyy-MM-dd", 0);
			mBaseRequestBean.ToDate = mBaseRequestBean.FromDate;

			keyTypeIndex = 0;
			break;
		case "昨天":
			startDateText.setText("昨天");
			endDateText.setText("昨天");
			mBaseRequestBean.FromDate = DateUtil.getNextDay(
					"yyyy-MM-dd", -1);
			mBaseRequestBean.ToDate = mBaseRequestBean.FromDate;

			keyTypeIndex = 1;
			break;
		case "前天":
			startDateText.setText("前天");
			endDateText.setText("前天");
			mBaseRequestBean.FromDate = DateUtil.getNextDay(
					"yyyy-MM-dd", -2);
			mBaseRequestBean.ToDate = mBaseRequestBean.FromDate;

			keyTypeIndex = 2;
			break;
		case "本周":
			mBaseRequestBean.FromDate = DateUtil.getNowWeekDay();
			mBaseRequestBean.ToDate = DateUtil.getNextDay(
					"yyyy-MM-dd", 0);
			startDateText.setText(mBaseRequestBean.FromDate);
			endDateText.setText(mBaseRequestBean.ToDate);

			keyTypeIndex = 3;
			break;
		case "本月":
			// The first day of the month is built by appending -01 to the year-month string.
			mBaseRequestBean.FromDate = DateUtil.getNowYearAndMonth()
					+ "-01";

			mBaseRequestBean.ToDate = DateUtil.getNextDay(
					"yyyy-MM-dd", 0);
			startDateText.setText(mBaseRequestBean.FromDate);
			endDateText.setText(mBaseRequestBean.ToDate);

			keyTypeIndex = 4;
			break;
		case "最近7天":
			// An offset of -7 to 0 spans eight calendar days including today, unlike doReset,
			// which uses -6.
			mBaseRequestBean.FromDate = DateUtil.getNextDay(
					"yyyy-MM-dd", -7);

			mBaseRequestBean.ToDate = DateUtil.getNextDay(
					"yyyy-MM-dd", 0);
			startDateText.setText(mBaseRequestBean.FromDate);
			endDateText.setText(mBaseRequestBean.ToDate);

			keyTypeIndex = 5;
			break;
		case "最近30天":
			mBaseRequestBean.FromDate = DateUtil.getNextDay(
					"yyyy-MM-dd", -30);
			mBaseRequestBean.ToDate = DateUtil.getNextDay(
					"yyyy-MM-dd", 0);
			startDateText.setText(mBaseRequestBean.FromDate);
			endDateText.setText(mBaseRequestBean.ToDate);

			keyTypeIndex = 6;
			break;

		// The placeholder label and any unknown text end up here, so the bean's existing dates are
		// only displayed.
		default:
			startDateText.setText(mBaseRequestBean.FromDate);
			endDateText.setText(mBaseRequestBean.ToDate);
			keyTypeIndex = -1;
			break;
		}
		// Stored in the bean so the quick choice survives when the bean is passed on.
		mBaseRequestBean.ReportIndex =  keyTypeIndex;
	}

	// 显示店铺过滤
	private void showShopsSelectWindow() {
		// Inflated on every call but used only when the window is first created.
		View popView = getLayoutInflater().inflate(
				R.layout.view_popupwindow_ordersearch_selectshop, null);

		if (null == shopsSelectWindow) {
			shopsSelectWindow = new ShopsSelectWindow(popView,
					this);
			// The selected flags are marked only here, on first creation, from the ids already in
			// Shops.
			shopsSelectWindow.setShopBeanList(getShopBeanList());
			shopsSelectWindow
					.setOnShopSelectCommitListener(new ShopsSelectWindow.OnShopSelectCommitListener() {
						@Override
						public void onShopSelecteCommit(String selectedShop,List<Integer> ShopIdList) {
							shopsNameText.setText(selectedShop);
							// An empty selection updates the label and clears Shops and shopNames.
							if(ShopIdList!=null&&ShopIdList.size()>0){
								if(mBaseRequestBean.Shops==null)
									mBaseRequestBean.Shops = new ArrayList<Integer>();
								// The existing list is cleared and refilled rather than replaced,
								// so anything holding this Shops list sees the new ids.
								mBaseRequestBean.Shops.clear();
								mBaseRequestBean.Shops.addAll(ShopIdList);
								mBaseRequestBean.shopNames = selectedShop;
							}else{
								if(mBaseRequestBean.Shops!=null)mBaseRequestBean.Shops.clear();
								mBaseRequestBean.shopNames = "";
							}
						}

					});
		}
		shopsSelectWindow.showPop(shopsNameText, Gravity.CENTER, 0, 0, 0);
	}

	private ArrayList<AllOrderInfoSearchShopInfo> getShopBeanList() {
		if(mBaseRequestBean.Shops!=null&&mBaseRequestBean.Shops.size()>0&&shopBeanList!=null&&shopBeanList.size()>0){
			for (int i = 0; i < shopBeanList.size(); i++) {
				AllOrderInfoSearchShopInfo bean = shopBeanList.get(i);
				// Only sets flags for matching ids; flags that are already set are never cleared
				// here.
				if(mBaseRequestBean.Shops.contains(bean.shop_id))bean.isSelected=true;
			}
		}
		return shopBeanList;
	}
	
	 /**
	  * Clears the quick choice and the shop filter, and sets the range to the seven days ending
	  * today (offsets -6 to 0).
	  */
	 protected void doReset() {
			 if(keyTypeIndex>=0&&null!=group)((RadioButton)group.getChildAt(keyTypeIndex)).setChecked(false);
			 shopsNameText.setText("");
			 mBaseRequestBean.shopNames = "";
			 keyTypeIndex = -1;
			 mBaseRequestBean.ReportIndex = -1;
			 mBaseRequestBean.ReportValue="日期";
			 filterDateText.setText("日期");
			 
			 mBaseRequestBean.FromDate = DateUtil.getNextDay("yyyy-MM-dd", -6);
			 mBaseRequestBean.ToDate = DateUtil.getNextDay("yyyy-MM-dd", 0);
			 startDateText.setText(mBaseRequestBean.FromDate);
			 endDateText.setText(mBaseRequestBean.ToDate);
			 
			 if(null!=mBaseRequestBean.Shops)mBaseRequestBean.Shops.clear();
		}
	 
	 protected void doCommit() {
		// 空实现，由子类按需重写
	 }
}
