/*
 * Lets the user edit a report query (a supplier filter and a date range) that arrives in the
 * intent extra "requestBean" and goes back to the caller with RESULT_OK when confirmed. Every edit
 * writes straight into the shared requestBean. A date preset picked in the popup radio group sets
 * ReportValue and ReportIndex, and switchDate turns that into FromDate and ToDate. Picking a start
 * or end time by hand drops the preset, setting index -1 and value "日期". The supplier button loads
 * suppliers from the server and opens a popup pre-marked from Shops, and the user's choice comes
 * back through handlePopupWindowDeal.
 */
package com.tortarel.JustErp.app.mobile.page.report.activity;

import android.content.Intent;
import android.graphics.Color;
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
import com.tortarel.JustErp.app.mobile.page.report.RequestBaseBean;
import com.tortarel.JustErp.app.mobile.page.report.adapter.ReportFormSelectItemKXPopupView;
import com.tortarel.JustErp.app.mobile.page.report.bean.ReportFromsSupplyBean;
import com.tortarel.JustErp.common.util.DateUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.TimeSelector;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.MPopWindow;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 *
 * (库销报表搜索页 除筛选供应商 和  时间其他无效)
 *
 *
 */
public class ReportFormKXSeachActivity  extends  MobileBaseActivity   implements View.OnClickListener {
	private View backBtn;
	private ImageView                clearImg;
	/**
	 * The query being edited: read from the launch extras in initData, changed in place by every
	 * control, and put whole into the result intent on confirm.
	 */
	private RequestBaseBean requestBean;
	private TextView titleTxt;
	/**
	 * Default title, replaced by the "TITLE" extra whenever extras are present.
	 */
	private String                   mTitle        = "搜索订单";
	/**
	 * Only reSetAll touches this list here, and it only clears it.
	 */
	private ArrayList<String> condition = new ArrayList<String>();


	private   ImageView    mOrdersearch_select_btn1;//选择供应商按钮
	private   TextView     mOrdersearch_select_shopname;//选择的供应商名称

	/**时间选择view*/
	private TextView       mOrdersearch_start_time;
	private TextView       mOrdersearch_end_time;

	private   Button       mOrdersearch_reset;
	private   Button	   mOrdersearch_sure;

	private   ImageView mReportform_log;

	/**
	 * A single picker serves both the start and end fields; isStartClick decides which field and
	 * bean date receive the picked value.
	 */
	private TimeSelector timeSelector;
	private  String msg="请选择时间";

	/**
	 * Built lazily on the first tap of the date label and then reused, so the radio group keeps
	 * its checked state between openings.
	 */
	private MPopWindow keyTypeSelectWindow;// PopupWindow

	private TextView filterDateText;
	/**
	 * Replaced by the list from each successful supplier load.
	 */
	private List<ReportFromsSupplyBean> mShopData;//供应商的集合
	private View popuView=null;

	/**
	 * Stays null until the date popup is first built, so every use of it first checks for null.
	 */
	RadioGroup group;

	/**
	 * Set in onClick just before the picker opens and read when the picker returns its result.
	 */
	private boolean isStartClick=true;//开始时间默认被点击
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		setContentView( R.layout.activity_erp_kx_reportform_search );
		// initData must run first, because initComponse reads requestBean and calls switchDate
		// with its ReportValue.
		initData();
		initComponse();
		setOnClickListener();
		initTimeSelector();
	}

	//初始化选择器
	private void initTimeSelector() {
		timeSelector = new TimeSelector(ReportFormKXSeachActivity.this, new TimeSelector.ResultHandler() {
			@Override
			public void handle(String time) {
				// The flag was set by whichever time field was tapped, so the result goes only to
				// that field and its bean date.
				if (isStartClick){
					mOrdersearch_start_time.setText(time);
					requestBean.FromDate=time;
				}else{
					mOrdersearch_end_time.setText(time);
					requestBean.ToDate=time;
				}
			}
		}, msg);
		timeSelector.setIsLoop(false);
	}

	private void initData() {
		Bundle intent = getIntent().getExtras();
		// Without extras, the title keeps its default and requestBean is not assigned.
		if( null == intent ) {
			return;
		}
		mTitle        = intent.getString( "TITLE" );
		requestBean = (RequestBaseBean) intent.getSerializable("requestBean");
	}

	private void initComponse() {
		clearImg = (ImageView) findViewById(R.id.top_right_btn2);
		backBtn = findViewById(R.id.top_back_btn);
		titleTxt = (TextView) findViewById(R.id.top_title);
		titleTxt.setText("搜索" + mTitle);
		clearImg.setImageResource(R.drawable.wholesale_more);
		//时间选择
		filterDateText = (TextView) findViewById(R.id.tv_date);

		//供应商筛选
		mOrdersearch_select_btn1=(ImageView)findViewById(R.id.reportform_search_select_btn1);

		//选择的供应商名称
		mOrdersearch_select_shopname=(TextView)findViewById(R.id.reportform_search_select_shopname);

		mOrdersearch_start_time=(TextView)findViewById(R.id.reportform_search_start_time);
		mOrdersearch_end_time=(TextView)findViewById(R.id.reportform_search_end_time);


		mReportform_log = (ImageView)findViewById(R.id.reportform_log);


		//重置、确定
		mOrdersearch_reset=(Button)findViewById(R.id.reportform_search_reset);
		mOrdersearch_sure =(Button)findViewById(R.id.reportform_search_sure);

		// 已选供应商
		if(!StringUtil.isEmpty(requestBean.shopNames)){
			mOrdersearch_select_shopname.setText(requestBean.shopNames+"");
			mOrdersearch_select_shopname.setTextColor(Color.parseColor("#555555"));
		}else{
			mOrdersearch_select_shopname.setText("暂未选择供应商");
			mOrdersearch_select_shopname.setTextColor(Color.parseColor("#999999"));
		}
		filterDateText.setText(requestBean.ReportValue);
		// Recomputes the dates for a restored preset from the current day. For "日期" or any other
		// label, the default branch shows the stored dates and sets the index to -1.
		switchDate(requestBean.ReportValue);
		//初始化选择的是哪个时间

	}
	public void setOnClickListener() {
		backBtn.setOnClickListener(this);
		clearImg.setOnClickListener( this );
		filterDateText.setOnClickListener( this );
		mOrdersearch_select_btn1.setOnClickListener(this);

		mOrdersearch_start_time.setOnClickListener(this);
		mOrdersearch_end_time.setOnClickListener(this);

		mOrdersearch_reset.setOnClickListener(this);
		mOrdersearch_sure.setOnClickListener(this);
	}

	@Override
	public void onClick( View v ) {
		int viewId = v.getId();
		// Back finishes without setResult, so the caller gets no updated bean.
		if (viewId == R.id.top_back_btn) {
			finish();
			overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
		} else if (viewId == R.id.reportform_search_select_btn1) {
			getShopList();
		} else if (viewId == R.id.tv_date) {
			//时间
			showKeyTypeSelectWindow();
		} else if (viewId == R.id.reportform_search_start_time) {
			//开始时间
			if (requestBean.ReportIndex >= 0) {
				// The preset radio must be unchecked before ReportIndex is set to -1, because the
				// old index is what locates the child to uncheck.
				if (group != null) {
					((RadioButton) group.getChildAt(requestBean.ReportIndex)).setChecked(false);
				}
			}
			requestBean.ReportIndex = -1;
			requestBean.ReportValue="日期";
			filterDateText.setText("日期");
			isStartClick=true;
			// Opens the picker at the current FromDate.
			timeSelector.show(requestBean.FromDate);
		} else if (viewId == R.id.reportform_search_end_time) {
			//结束时间
			if (requestBean.ReportIndex >= 0) {
				if (group != null) {
					((RadioButton) (group.getChildAt(requestBean.ReportIndex))).setChecked(false);
				}
			}
			requestBean.ReportIndex = -1;
			requestBean.ReportValue="日期";
			filterDateText.setText("日期");
			isStartClick=false;
			timeSelector.show(requestBean.ToDate);
		} else if (viewId == R.id.reportform_search_reset) {
			//重置
			DialogJst.sendConfrimMessage(mBaseActivity, "是否重置？", new Handler(){
				@Override
				public void handleMessage(Message msg) {
					reSetAll();
				}
			});
		} else if (viewId == R.id.reportform_search_sure) {
			//确定
			String selectShopName = mOrdersearch_select_shopname.getText().toString();
			// shopNames keeps the names from the picked list, and is emptied when none is picked.
			requestBean.shopNames = (requestBean.Shops == null || requestBean.Shops.isEmpty()) ? "" : requestBean.shopNames;

			// The whole bean is returned, carrying dates, preset, Shops and shopNames together.
			Intent btnSure = new Intent();
			btnSure.putExtra("requestBean", requestBean);
			setResult(RESULT_OK, btnSure);
			finish();
			overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
		}
	}




	/*****************************************************供应商筛选**********************************************************/
	//加载
	private void getShopList() {
		// Posts an empty parameter list to the supplier service's GetAllEnableSuppliers method.
		String url = "/mobile/service/scm/supplier.aspx";
		String mehtod ="GetAllEnableSuppliers";

		LinkedList list = new LinkedList();
		WMSHttpUtil.postObject( url, mehtod, list, this, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
					// Any unexpected shape, such as Obj not being a JSONArray, throws inside the
					// try and is shown by the catch.
					if (ajaxInfo.IsSuccess) {
						JSONArray categoryJas = (JSONArray) ajaxInfo.Obj;
						if (categoryJas != null) {
							//列表展示的内容，（供应商集合）
							mShopData = handleLoadData(categoryJas);
							// The popup gets the freshly built list, whose isSelected flags mirror
							// the current Shops.
							new ReportFormSelectItemKXPopupView(ReportFormKXSeachActivity.this ,"选择供应商", mShopData);
						}
					} else {
						DialogJst.showError(ReportFormKXSeachActivity.this, ajaxInfo.ErrorMsg, 2);
					}
				} catch (Exception e) {
					DialogJst.showError(ReportFormKXSeachActivity.this, e, 4);
				}
			}
		});
	}

	private void showKeyTypeSelectWindow() {
		if (keyTypeSelectWindow == null) {
			// Inflated only on the first call, together with the window and the listener.
			popuView = getLayoutInflater().inflate(R.layout.popu_date_shop_sale,null);
			keyTypeSelectWindow = new MPopWindow(popuView, this, true);
			group = (RadioGroup) popuView.findViewById(R.id.date_group);
			group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// The button's text becomes ReportValue and is also the key switchDate
					// switches on, so the radio labels must match its case labels exactly.
					RadioButton rb = (RadioButton) popuView.findViewById(checkedId);
					filterDateText.setText(rb.getText().toString());
					requestBean.ReportValue=rb.getText().toString();
					keyTypeSelectWindow.dismiss();
					switchDate(rb.getText().toString());
				}
			});
			// The listener is attached before this line, so checking the restored button here also
			// runs it once on first build, rewriting the label and dates for that preset.
			if (requestBean.ReportIndex>=0){
				((RadioButton) (group.getChildAt(requestBean.ReportIndex))).setChecked(true);
			}
		}
		keyTypeSelectWindow.showPop(filterDateText, Gravity.CENTER, 0, 0, 0);
	}

	/**
	 * Maps a preset label to FromDate, ToDate and ReportIndex. The indexes 0 to 6 are passed to
	 * group.getChildAt elsewhere, so they must follow the order of the radio buttons in the popup
	 * layout.
	 */
	private void switchDate(String date) {
		switch (date){
			case "今天":
				// The first three presets show the label word in both fields rather than a date,
				// while the bean holds the same formatted day as both FromDate and ToDate.
				mOrdersearch_start_time.setText("今天");
				mOrdersearch_end_time.setText("今天");
				requestBean.FromDate = DateUtil.getNextDay("yyyy-MM-dd",0);
				requestBean.ToDate = requestBean.FromDate;
				requestBean.ReportIndex=0;
				break;
			case "昨天":
				mOrdersearch_start_time.setText("昨天");
				mOrdersearch_end_time.setText("昨天");
				requestBean.FromDate = DateUtil.getNextDay("yyyy-MM-dd",-1);
				requestBean.ToDate = requestBean.FromDate;
				requestBean.ReportIndex=1;
				break;
			case "前天":
				mOrdersearch_start_time.setText("前天");
				mOrdersearch_end_time.setText("前天");
				requestBean.FromDate = DateUtil.getNextDay("yyyy-MM-dd",-2);
				requestBean.ToDate = requestBean.FromDate;
				requestBean.ReportIndex=2;
				break;
			case "本周":
				requestBean.FromDate = DateUtil.getNowWeekDay();
				requestBean.ToDate = DateUtil.getNextDay("yyyy-MM-dd",0);
				mOrdersearch_start_time.setText(requestBean.FromDate);
				mOrdersearch_end_time.setText(requestBean.ToDate);
				requestBean.ReportIndex=3;
				break;
			case "本月":
				// The month preset starts at "yyyy-MM" plus "-01", the first day of the current
				// month, and ends at today (offset 0).
				requestBean.FromDate = DateUtil.getNowYearAndMonth() + "-01";
				requestBean.ToDate = DateUtil.getNextDay("yyyy-MM-dd",0);
				mOrdersearch_start_time.setText(requestBean.FromDate);
				mOrdersearch_end_time.setText(requestBean.ToDate);
				requestBean.ReportIndex=4;
				break;
			case "最近7天":
				// This preset spans day offsets -7 to 0, while reSetAll uses -6 to 0.
				requestBean.FromDate = DateUtil.getNextDay("yyyy-MM-dd",-7);
				requestBean.ToDate = DateUtil.getNextDay("yyyy-MM-dd",0);
				mOrdersearch_start_time.setText(requestBean.FromDate);
				mOrdersearch_end_time.setText(requestBean.ToDate);
				requestBean.ReportIndex=5;
				break;
			case "最近30天":
				requestBean.FromDate = DateUtil.getNextDay("yyyy-MM-dd",-30);
				requestBean.ToDate = DateUtil.getNextDay("yyyy-MM-dd",0);
				mOrdersearch_start_time.setText(requestBean.FromDate);
				mOrdersearch_end_time.setText(requestBean.ToDate);
				requestBean.ReportIndex=6;
				break;
			// Handles "日期" and any unknown label: the stored dates stay, and the index becomes -1
			// so no radio is treated as chosen.
			default:
				mOrdersearch_start_time.setText(requestBean.FromDate);
				mOrdersearch_end_time.setText(requestBean.ToDate);
				requestBean.ReportIndex=-1;
				break;
		}
	}


	/**
	 * Converts each JSON row to a bean, using fastjson's getIntValue (0 when "supplier_id" is
	 * missing) and getString for the name. A row is pre-marked when its id is already in Shops.
	 */
	private List<ReportFromsSupplyBean > handleLoadData(JSONArray categoryJas) {
		List<ReportFromsSupplyBean > newData = new LinkedList();
		for (int i = 0; i < categoryJas.size(); i++) {
			JSONObject categoryJa = categoryJas.getJSONObject(i);

			ReportFromsSupplyBean model = new ReportFromsSupplyBean();
			model.id = categoryJa.getIntValue("supplier_id");
			model.name = categoryJa.getString("name");
			//看下是否是选中的状态
			if(requestBean.Shops!=null&&requestBean.Shops.contains(model.id)){
				model.isSelected=true;
			}
			newData.add(model);
		}
		return newData;
	}


	/**
	 *  对话框选择后的返回结果
	 * @param content 选中的供应商
	 */
	public void handlePopupWindowDeal(List<ReportFromsSupplyBean> content) {
		// Rebuilds Shops and shopNames from the picked list. For picks named A, B, C the label
		// becomes "A | B | C", with no separator after the last name, and an empty pick yields an
		// empty string.
		TextView tvStore = mOrdersearch_select_shopname;
		try {
			// Shops is cleared before the loop, so the picked list replaces the old selection
			// instead of adding to it. If Shops is null this throws, and the catch shows the
			// placeholder.
			requestBean.Shops.clear();
			//选择list拼接的字符串（供应商集合的字符串拼接）
			StringBuilder result = new StringBuilder();
			for (int i = 0; i < content.size(); i++) {
				if(i == content.size() -1){
					result.append(content.get(i).name);
				}else{
					result.append(content.get(i).name).append(" | ");
				}
				//将选择的ID也放入集合中
				requestBean.Shops.add(content.get(i).id);
			}
			requestBean.shopNames=result.toString();
			tvStore.setText(requestBean.shopNames);
		} catch (Exception ex) {
			// Only the label is reset here; the text colour and any ids already added stay as they
			// were.
			tvStore.setText("暂未选择供应商");
		}
	}


	/*重置按钮的方法*/
	private void reSetAll() {
		try {
			condition.clear();
			// As with the manual time pick, the radio is unchecked using the old index before the
			// index is set to -1.
			if (requestBean.ReportIndex>=0){
				if (group!=null) {
					((RadioButton) group.getChildAt(requestBean.ReportIndex)).setChecked(false);
				}
			}
			requestBean.ReportIndex=-1;
			requestBean.ReportValue="日期";
			filterDateText.setText("日期");

			// The default range after a reset is day offsets -6 through 0.
			requestBean.FromDate = DateUtil.getNextDay("yyyy-MM-dd",-6);
			requestBean.ToDate = DateUtil.getNextDay("yyyy-MM-dd",0);

			mOrdersearch_start_time.setText(requestBean.FromDate);
			mOrdersearch_end_time.setText(requestBean.ToDate);
			// The hints appear only when the text is empty, which the dates set just above
			// prevent.
			mOrdersearch_start_time.setHint("订单开始时间");
			mOrdersearch_end_time.setHint("订单结束时间");

			requestBean.shopNames="";
			mOrdersearch_select_shopname.setText("暂未选择供应商");
			mOrdersearch_select_shopname.setTextColor(Color.parseColor("#999999"));
			// Shops is cleared last, so if it is null the exception is swallowed after every other
			// field has already been reset.
			requestBean.Shops.clear();
		} catch (Exception ex) {

		}
	}




	//将日期向前  减去一个月
	public static String dateMinusMonth(String strDate) {
		//将字符串转换成date类型
		try {
			// Parses a "yyyy-MM-dd" string, moves it back one month with Calendar.add, and formats
			// it back. Calendar clamps the day, so the 31st following a 30-day month becomes the
			// 30th. Input that fails to parse is returned unchanged.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String date1 = strDate;
			Date date = null;
			date = sdf.parse(date1);
			Calendar rightNow = Calendar.getInstance();
			rightNow.setTime(date);
			//减一个月
			rightNow.add(Calendar.MONTH, -1);
			//获得前一个月的日期
			String startDay = sdf.format(rightNow.getTime());
			return startDay;
		} catch (ParseException e) {
			// 解析失败时返回原字符串
		}
		return strDate;
	}

	//将日期向前  减去20天
	public static String dateMinussDay(String strDate) {
		//将字符串转换成date类型
		try {
			// Same parse and format as dateMinusMonth, but steps back 20 days. Calendar.add
			// carries the change across month and year boundaries. Input that fails to parse is
			// returned unchanged.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String date1 = strDate;
			Date date = null;
			date = sdf.parse(date1);
			Calendar rightNow = Calendar.getInstance();
			rightNow.setTime(date);
			//减20天
			rightNow.add(Calendar.DAY_OF_YEAR, -20);
			//获得20天前的日期
			String startDay = sdf.format(rightNow.getTime());
			return startDay;
		} catch (ParseException e) {
			// 解析失败时返回原字符串
		}
		return strDate;
	}


	
}
