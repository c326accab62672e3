/*
 * Collects search conditions for one of four report kinds, picked from the TITLE extra, and
 * returns them to the caller as a JSON request string plus a list of readable condition labels.
 * initData runs first and sets mTitle, mSourceType, the default dates and mKey. initComponse then
 * shows the sections for that kind, restores the last saved conditions through getCacheData, and
 * builds the status tags and the date picker. Shop, type and worker lists are fetched from the
 * server when their buttons are tapped, and handlePopupWindowDeal stores a chosen list into shared
 * name and id fields. On confirm, setSearchCondition builds the request, setDataCache saves the
 * state under mKey, and a result code is set per kind before the screen finishes; reset clears the
 * fields and the saved entry.
 */
package com.tortarel.JustErp.app.mobile.page.report.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.mobile.MobileBaseActivity;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.OrderSearchItemBean;
import com.tortarel.JustErp.app.mobile.page.report.bean.ReportFormSearchConditionBean;
import com.tortarel.JustErp.app.mobile.page.report.bean.ReportSearchInfoSelectItemBean;
import com.tortarel.JustErp.app.mobile.page.report.view.ReportFormSelectItemPopupView;
import com.tortarel.JustErp.common.ui.FlowLayout.FlowLayout;
import com.tortarel.JustErp.common.ui.FlowLayout.TagAdapter;
import com.tortarel.JustErp.common.ui.FlowLayout.TagFlowLayout;
import com.tortarel.JustErp.common.util.DateUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.TimeSelector;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * 报表搜索条件界面，进入时显示上次缓存的查询条件
 */
public class ReportFormSeachActivity extends MobileBaseActivity implements
        View.OnClickListener{

    /**
     * Replaced by the TITLE extra whenever extras exist. Its text then decides mSourceType,
     * whether dates are day or month based, and the wording of every date-range message.
     */
    private String mTitle = "搜索订单";
    private ImageView clearImg;
    private View backBtn;
    private TextView titleTxt;
    private Button mOrdersearch_reset;
    private Button mOrdersearch_sure;
    private TextView mOrdersearch_select_shopname;
    private ImageView mOrdersearch_select_btn1;
    private ImageView mOrdersearch_select_btn2;
    private ImageView mOrdersearch_select_btn3;
    private TextView mReportform_search_select_typename;
    private TextView mReportform_search_select_workername;
    private TextView mOrdersearch_start_time;
    private TextView mOrdersearch_end_time;
    private LinearLayout mSelect_shop;
    private LinearLayout mSelect_type;
    private LinearLayout mSelect_worker;
    private LinearLayout mByOrderStatus;
    /**
     * Tag strip of order-status checkboxes. It is inside mByOrderStatus, which is only made
     * visible for source type 0.
     */
    private TagFlowLayout mTagFlowLayout1;

    private DefinedTagAdapter mDefinedTagAdapter1;
    private EditText mSearch_edittext;
    private ImageView mReportform_log;

    /**
     * The last lists loaded from the server for each picker. Each one is rebuilt from a fresh
     * request on every button tap.
     */
    private List<ReportSearchInfoSelectItemBean> mShopData;
    private List<ReportSearchInfoSelectItemBean> mTypeData;
    private List<ReportSearchInfoSelectItemBean> mWorkerData;

    private LinearLayout mSearch_input;
    private LinearLayout mSelect_timetype;
    private RadioGroup mRadioGroup;
    /**
     * Chosen shop names joined with " | ". It comes from handlePopupWindowDeal or the cache, and
     * setSearchCondition splits it into condition labels.
     */
    private String shopName = "";
    private String typeName = "";
    private String workerName = "";
    private int mSourceType = 0;// 区分搜索条件类型：0日销售，月销售 1日发货，月发货统计 2商品销售 3人员工作量

    /**
     * Shop ids in selection order. They are sent as Shops for source types 0, 1 and 2, and are
     * cached and restored with the other state.
     */
    private List<Integer> mShopId = new ArrayList<Integer>();
    private List<Integer> mTypeId = new ArrayList<Integer>();
    private List<Integer> mWorkerId = new ArrayList<Integer>();

    /**
     * Status tag models shared by reference with DefinedTagAdapter, so taps write straight into
     * these items. The list is filled from the cache in getCacheData, or with defaults in
     * setStatusViewAdapter when it is still empty.
     */
    private List<OrderSearchItemBean> statusList = new ArrayList<OrderSearchItemBean>();
    /**
     * Working copy of the saved conditions. setDataCache(false) sets it to null, and the next
     * write recreates it.
     */
    private JSONObject cacheData = new JSONObject();
    private String mIid;
    /**
     * Key of the saved entry, built as mSourceType followed by "reportform", for example
     * "3reportform". Each report kind therefore keeps its own saved conditions.
     */
    private String mKey;
    /**
     * Readable labels of the chosen conditions, returned to the caller as the "condition" extra.
     * setSearchCondition rebuilds it on each confirm.
     */
    private ArrayList<String> condition = new ArrayList<String>();
    /**
     * Title shown on the date picker. onClick replaces it according to the report title before the
     * picker opens.
     */
    private String msg = "请选择时间";
    /**
     * Comma-joined ids such as "3,7", built by handlePopupWindowDeal and passed back to the caller
     * as extras for the workload report.
     */
    private String typeIds = "";
    private String userIds = "";
    /**
     * Comes from the loadIndex extra, which is 0 when the key is absent. A value of -1 pre-checks
     * the shipped status when the default status list is built.
     */
    private int loadIndex = 0;
    /**
     * Currently chosen dates as text: yyyy-MM-dd for day reports, or yyyy-MM once the picker has
     * trimmed a value for a month report.
     */
    private String startTime;
    private String endTime;
    /**
     * Fallback start date. It is used when the picker opens with no start chosen, and as FromDate
     * when the start label is empty.
     */
    private String defaultStartTime ;


    //判断点击的是开始时间还是结束时间；
    boolean isDayTimeClick;

    /**
     * The order matters: initData must run before initComponse, because visibility, titles and the
     * cache key all depend on mTitle, mSourceType and mKey.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_all_reportform_search);
        initData();
        initComponse();
        setOnClickListener();
    }

    /**
     * Fallback end date that the picker opens on when endTime is empty.
     */
    private String defaultEndTime;


    /**
     * 获取传递的数据
     */
    private void initData() {

        // With no extras this returns at once. mTitle, mSourceType 0, the default dates and mKey
        // all keep their field initial values.
        Bundle extras = getIntent().getExtras();
        if (extras == null)
            return;

        mTitle = extras.getString("TITLE");

        loadIndex = extras.getInt("loadIndex");
        /*******获取默认的开始时间和结束时间******/

        Calendar calendar = Calendar.getInstance();
        Calendar m = Calendar.getInstance();
        Date today = calendar.getTime();
        m.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 1);
        Date monthAgo = m.getTime();
        SimpleDateFormat simpdate = new SimpleDateFormat("yyyy-MM-dd");
        // 获取默认开始时间和结束时间
            defaultEndTime = simpdate.format(today); // 当前时间
            defaultStartTime = simpdate.format(monthAgo);  //要查询的开始时间
        // Dates passed in by the caller. Each is null when its extra is absent, and initComponse
        // shows them unless they are empty.
        startTime = getIntent().getStringExtra("startTime");// 开始时间
        endTime = getIntent().getStringExtra("endTime");// 结束时间
        // Month titles get month-based defaults from DateUtil.getNextMonth with offsets 0 and -2.
        // All other titles use DateUtil.getNextDay with offsets 0 and -29.
        if (mTitle.contains("月")){
            defaultEndTime= DateUtil.getNextMonth("yyyy-MM-dd", 0);
            defaultStartTime = DateUtil.getNextMonth("yyyy-MM-dd", -2);
        }else {
            defaultEndTime= DateUtil.getNextDay("yyyy-MM-dd", 0);
            defaultStartTime = DateUtil.getNextDay("yyyy-MM-dd", -29);
        }
        // Sales titles match by substring and are checked first. Delivery and workload titles need
        // an exact match. A title that matches none keeps source type 0.
        if (mTitle.contains("日销售") || mTitle.contains("月销售")) { // 日销售，月销售
            mSourceType = 0;
        } else if ("日发货统计".equals(mTitle) || "月发货统计".equals(mTitle)) { // 日发货，月发货
            mSourceType = 1;
        } else if (mTitle.contains("商品销售")) { // 商品销售
            mSourceType = 2;
        } else if ("人员工作量".equals(mTitle)) { // 人员工作量
            // Only the workload report reads the previously chosen type and user id strings from
            // the extras. They are handed back unchanged on confirm unless a new pick replaces
            // them.
            mSourceType = 3;
            typeIds = extras.getString("typeIds");
            userIds = extras.getString("userIds");
        }
        mKey = mSourceType + "reportform";
    }

    // -------------页面控件初始化------------

    private void initComponse() {
        clearImg = (ImageView) findViewById(R.id.top_right_btn2);
        backBtn = findViewById(R.id.top_back_btn);
        titleTxt = (TextView) findViewById(R.id.top_title);
        // The screen title is the report title with a search prefix.
        titleTxt.setText("搜索" + mTitle);
        clearImg.setImageResource(R.drawable.wholesale_more);

        mByOrderStatus = (LinearLayout) findViewById(R.id.reportform_search_by_orderstatus);
        mSelect_shop = (LinearLayout) findViewById(R.id.reportform_search_select_shop);
        mSelect_type = (LinearLayout) findViewById(R.id.reportform_search_select_type);
        mSelect_worker = (LinearLayout) findViewById(R.id.reportform_search_select_worker);
        mSearch_input = (LinearLayout) findViewById(R.id.reportform_search_input);
        mSearch_edittext = (EditText) findViewById(R.id.reportform_search_edittext);
        mSelect_timetype = (LinearLayout) findViewById(R.id.reportform_search_select_time_type);
        mRadioGroup = (RadioGroup) findViewById(R.id.reportform_search_radiogroup);
        // Defaults to the second radio, which setSearchCondition maps to timeTypeId 1.
        // getCacheData may check a different one afterwards.
        mRadioGroup.check(R.id.view_checkbox2);
        mOrdersearch_select_btn1 = (ImageView) findViewById(R.id.reportform_search_select_btn1);
        mOrdersearch_select_btn2 = (ImageView) findViewById(R.id.reportform_search_select_btn2);
        mOrdersearch_select_btn3 = (ImageView) findViewById(R.id.reportform_search_select_btn3);
        mOrdersearch_select_shopname = (TextView) findViewById(R.id.reportform_search_select_shopname);
        mReportform_search_select_typename = (TextView) findViewById(R.id.reportform_search_select_typename);
        mReportform_search_select_workername = (TextView) findViewById(R.id.reportform_search_select_workername);
        mOrdersearch_start_time = (TextView) findViewById(R.id.reportform_search_start_time);
        mOrdersearch_end_time = (TextView) findViewById(R.id.reportform_search_end_time);
        mReportform_log = (ImageView) findViewById(R.id.reportform_log);
        // 默认都不显示

        mByOrderStatus.setVisibility(View.GONE);
        mSelect_shop.setVisibility(View.GONE);
        mSelect_type.setVisibility(View.GONE);
        mSelect_worker.setVisibility(View.GONE);
        mSelect_timetype.setVisibility(View.GONE);
        mSearch_input.setVisibility(View.GONE);
        switch (mSourceType) {
            case 0: // 日销售，月销售
                mReportform_log.setVisibility(View.GONE);
                mSelect_timetype.setVisibility(View.VISIBLE);
                mSelect_shop.setVisibility(View.VISIBLE);
                mByOrderStatus.setVisibility(View.VISIBLE);
                break;
            case 1: // 日发货，月发货
                mSelect_shop.setVisibility(View.VISIBLE);
                break;
            case 2: // 商品销售
                mSearch_input.setVisibility(View.VISIBLE);
                mSelect_shop.setVisibility(View.VISIBLE);
                break;
            case 3: // 人员工作量
                mSelect_type.setVisibility(View.VISIBLE);
                mSelect_worker.setVisibility(View.VISIBLE);
                break;
        }

        mOrdersearch_reset = (Button) findViewById(R.id.reportform_search_reset);
        mOrdersearch_sure = (Button) findViewById(R.id.reportform_search_sure);
        mTagFlowLayout1 = (TagFlowLayout) findViewById(R.id.id_flowlayout1);

        // This runs before getCacheData, so shopName is still empty and the placeholder with the
        // lighter colour is shown. getCacheData later replaces the text if a cached name exists.
        if (!StringUtil.isEmpty(shopName)) {
            mOrdersearch_select_shopname.setText("" + shopName);
            mOrdersearch_select_shopname.setTextColor(getResources().getColor(
                    R.color.reportform_text_color_555));
        } else {
            mOrdersearch_select_shopname.setText("暂未选择店铺");
            mOrdersearch_select_shopname.setTextColor(getResources().getColor(
                    R.color.reportform_text_color_999));
        }
        // A start date equal to the literal "1970-01-01" is treated like a missing one, so only
        // the hint is shown.
        if (!StringUtil.isEmpty(startTime) && !"1970-01-01".equals(startTime)) {
            mOrdersearch_start_time.setText("" + startTime);
        } else {
            mOrdersearch_start_time.setHint("订单开始时间");
        }
        if (!StringUtil.isEmpty(endTime)) {
            mOrdersearch_end_time.setText("" + endTime);
        }

        // The cache must be applied before setStatusViewAdapter. Cached status items then fill
        // statusList, and the adapter is built from them instead of the defaults.
        getCacheData();
        setStatusViewAdapter();
        initTimeSelector();
    }
    TimeSelector timeSelector;
    /**
     * Creates the picker only once. The same instance is reused for both start and end dates, and
     * isDayTimeClick says which one is being edited.
     */
    private void initTimeSelector(){
        if (timeSelector == null) {
            timeSelector = new TimeSelector(this, new TimeSelector.ResultHandler() {
                @Override
                public void handle(String time) {
                    // 月报只保留年月
                    if (mTitle.contains("月")){
                        // Month reports drop the day part. In a yyyy-MM-dd value the last '-' is
                        // at index 7, so substring(0, 7) keeps yyyy-MM.
                        int pos = time.lastIndexOf('-');
                        time = time.substring(0,pos);
                    }
                    // isDayTimeClick was set by onClick just before the picker opened. It decides
                    // whether the label and field for the start or the end date are updated.
                    if (isDayTimeClick){
                        mOrdersearch_start_time.setText(time);
                        startTime = time;
                    }else {
                        mOrdersearch_end_time.setText(time);
                        endTime = time;
                    }
                    // Only warns with a toast when the range is too wide. The chosen value stays
                    // in place and is still used on confirm.
                    judgeDate();
                }
            }, "");
            if (mTitle.contains("月")){
                timeSelector.setMode(TimeSelector.MODE.YM);
            }
        }
    }

    /**
     * Date kind chosen by the radio group: 0 for order date, 1 for ship date, 2 for pay date. It
     * is cached and later mapped back to a radio in getCacheData.
     */
    private int timeTypeId;

    private void setStatusViewAdapter() {
        // 订单状态数据源

        String[] status = new String[]{"已付款待审核", "已审核待配快递",
                "发货中（打单拣货）", "已发货", "等供销商发货", "异常", "已取消",};
        // The seven default labels are used only when the cache supplied no status items.
        if (statusList == null || statusList.size() == 0) {
            statusList = array2list(status);
        }
        mDefinedTagAdapter1 = new DefinedTagAdapter(this, mTagFlowLayout1,
                statusList);
        mTagFlowLayout1.setAdapter(mDefinedTagAdapter1);
    }

    private List<OrderSearchItemBean> array2list(String[] str_array) {

        List<OrderSearchItemBean> list = new ArrayList<OrderSearchItemBean>();
        for (int i = 0; i < str_array.length; i++) {
            OrderSearchItemBean oitem = new OrderSearchItemBean();
            oitem.mName = str_array[i];
            oitem.mIsChecked = false;
            // Every default status starts unchecked, except the shipped one when loadIndex is -1.
            if (oitem.mName.equals("已发货") && loadIndex == -1) {
                oitem.mIsChecked = true;
            }
            list.add(oitem);
        }
        return list;
    }

    /**
     * Must run after initComponse, because every view used here is looked up there.
     */
    public void setOnClickListener() {
        backBtn.setOnClickListener(this);
        clearImg.setOnClickListener(this);
        mOrdersearch_select_btn1.setOnClickListener(this);
        mOrdersearch_select_btn2.setOnClickListener(this);
        mOrdersearch_select_btn3.setOnClickListener(this);
        mOrdersearch_start_time.setOnClickListener(this);
        mOrdersearch_end_time.setOnClickListener(this);
        mOrdersearch_reset.setOnClickListener(this);
        mOrdersearch_sure.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Back closes the screen without setting a result and plays a slide-out animation.
        if (id == R.id.top_back_btn) { // 返回界面
            this.finish();
            this.overridePendingTransition(R.anim.anim_from_left,
                    R.anim.anim_to_right);
        } else if (id == R.id.reportform_search_select_btn1) { // 选择店铺
            getShopList();
        } else if (id == R.id.reportform_search_select_btn2) { // 选择类型
            getTypeList();
        } else if (id == R.id.reportform_search_select_btn3) { // 选择操作人
            getWorkerList();
        } else if (id == R.id.reportform_search_start_time) { // 开始时间
            // Picks the picker title for the current report. Titles matching neither group keep
            // the previous msg, which starts as a plain prompt to choose a time.
            if (mTitle.contains("日销售") || "日发货统计".equals(mTitle) || "人员工作量".equals(mTitle)){
                msg = "时间间隔不能超过一个月";
            }else if (mTitle.contains("月销售") | "月发货统计".equals(mTitle)){
                msg = "时间间隔不能超过两年";
            }

            isDayTimeClick = true;
            showTimeSelector();
        } else if (id == R.id.reportform_search_end_time) { // end 结束时间
            if (mTitle.contains("日销售") || "日发货统计".equals(mTitle) || "人员工作量".equals(mTitle)){
                msg = "时间间隔不能超过一个月";
            }else if (mTitle.contains("月销售") | "月发货统计".equals(mTitle)){
                msg = "时间间隔不能超过两年";
            }

            isDayTimeClick = false;
            showTimeSelector();
        } else if (id == R.id.reportform_search_reset) {
            // Reset asks for confirmation first. reSetAll runs when DialogJst delivers a message
            // to this handler.
            DialogJst.sendConfrimMessage(mBaseActivity, // 重置
                    "是否重置？", new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            reSetAll();
                        }
                    });

        } else if (id == R.id.reportform_search_sure) { // 确定
            // Every branch first calls setSearchCondition, which rebuilds condition and updates
            // startTime and endTime. It then calls setDataCache, which saves those updated values,
            // so the two calls cannot swap order.
            Intent intent = new Intent();
            switch (mSourceType) {
                case 0:// 日销售，月销售
                    String json = setSearchCondition(0);
                    setDataCache(true, "", "");
                    intent.putExtra("ORDERDATA", json);
                    if (condition != null) {
                        intent.putStringArrayListExtra("condition", condition);
                    }
                    // The result codes 105, 106, 107 and 108 belong to source types 0 to 3 in that
                    // order. The caller can use the code to tell which kind of conditions came
                    // back.
                    this.setResult(105, intent);
                    break;
                case 1:// 日发货，月发货
                    String json1 = setSearchCondition(1);
                    setDataCache(true, "", "");
                    intent.putExtra("ORDERDATA", json1);
                    if (condition != null) {
                        intent.putStringArrayListExtra("condition", condition);
                    }
                    this.setResult(106, intent);
                    break;
                case 2:// 商品销售
                    String json2 = setSearchCondition(2);
                    setDataCache(true, "", "");
                    intent.putExtra("ORDERDATA", json2);
                    if (condition != null)
                        intent.putStringArrayListExtra("condition", condition);
                    this.setResult(107, intent);
                    break;
                case 3:// 人员工作量
                    String json3 = setSearchCondition(3);
                    setDataCache(true, "", "");
                    intent.putExtra("ORDERDATA", json3);
                    // The workload report also returns the comma-joined id strings and the raw
                    // label text of both dates. Empty dates are left out of the extras.
                    intent.putExtra("typeIds", typeIds);
                    intent.putExtra("userIds", userIds);
                    String startDate = mOrdersearch_start_time.getText()
                            .toString();
                    if (!StringUtil.isEmpty(startDate)) {
                        intent.putExtra("startDate", startDate);
                    }
                    String endDate = mOrdersearch_end_time.getText().toString();
                    if (!StringUtil.isEmpty(endDate)) {
                        intent.putExtra("endDate", endDate);
                    }
                    // Worker and then type names are appended after the date labels that
                    // setSearchCondition already placed in condition.
                    String[] workerNames = StringUtil.split(workerName, '|');
                    if (!StringUtil.isEmpty(workerName) && workerNames != null) {
                        for (String workerName : workerNames) {
                            condition.add(workerName);
                        }
                    }
                    String[] typeNames = StringUtil.split(typeName, '|');
                    if (!StringUtil.isEmpty(typeName) && typeNames != null) {
                        for (String typeName : typeNames) {
                            condition.add(typeName);
                        }
                    }
                    if (condition != null) {
                        intent.putStringArrayListExtra("condition", condition);
                    }
                    this.setResult(108, intent);
                    break;
            }
            // Finishes in every case, with the same slide animation as the back button.
            finish();
            overridePendingTransition(R.anim.anim_from_left,
                    R.anim.anim_to_right);

        }
    }

    private void showTimeSelector(){
        // Looping is turned off and the title is set from msg on every open, since one picker
        // instance serves both date fields.
        timeSelector.setIsLoop(false);
        timeSelector.setTitle(msg);
        // The picker opens on the current value of the field being edited, or on its default when
        // that field is still empty.
        if (isDayTimeClick) {
            if (!StringUtil.isEmpty(startTime)) {
                timeSelector.show(startTime);
            }else timeSelector.show(defaultStartTime);
        } else {
            if (!StringUtil.isEmpty(endTime)) {
                timeSelector.show(endTime);
            }else timeSelector.show(defaultEndTime);
        }
    }

    //判断时间间隔是否满足条件
    private void judgeDate(){
        // Day reports allow at most 31 days between the dates, and month reports at most 24
        // months. Which limit applies depends on the title, as in onClick.
        if (mTitle.contains("日销售") || "日发货统计".equals(mTitle) || "人员工作量".equals(mTitle)) {
            if (!isSelectedTimesDelLessThan30Days()) {
                showToast("时间间隔不能超过1个月");
            }
        } else if (mTitle.contains("月销售") | "月发货统计".equals(mTitle)) {
            if (!isSelectedTimesDelLessThan24Month()) {
                showToast("时间间隔不能超过两年");
            }
        }
    }
    /**
     * 返回日期差是否不超过31天
     *
     * @return true：31天内，false：超过31天
     */
    private boolean isSelectedTimesDelLessThan30Days() {
        // When either date is missing the range is accepted, so nothing is checked until both
        // dates are set.
        if (StringUtil.isEmpty(startTime) || StringUtil.isEmpty(endTime)) {
            return true;
        }
        // The difference is treated as milliseconds and divided by 86,400,000. For example, 45
        // days gives 3,888,000,000 ms, which becomes 45 and fails the 31-day limit.
        double temp = DateUtil.subDateLong("yyyy-MM-dd", startTime, endTime);
        long day = (long) (temp / (1000 * 60 * 60 * 24));

        // Taking the absolute value makes the check the same whichever date comes first.
        day = Math.abs((int) day);
        if (day <= 31) {
            return true;
        }
        return false;
    }

    /**
     * 返回日期差是否不超过24个月
     *
     * @return true：24月内，false：超过24月
     */
    private boolean isSelectedTimesDelLessThan24Month() {
            if (StringUtil.isEmpty(startTime) || StringUtil.isEmpty(endTime)) {
                return true;
            }
            // The month count comes from DateUtil.monthDiff, and anything up to 24 is accepted.
            int month = DateUtil.monthDiff(startTime, endTime);
            if (month <= 24) {
                return true;
            }
            return false;
        }

    // tag标签自定义adapter 订单状态
    public class DefinedTagAdapter extends TagAdapter {

        private Context mContext;
        private TagFlowLayout mFlowLayout;
        private List<OrderSearchItemBean> mData;

        public DefinedTagAdapter(Context context, TagFlowLayout layout,
                                 List<OrderSearchItemBean> data) {
            super(data);
            mData = data;
            mContext = context;
            mFlowLayout = layout;
        }


        @Override
        public View getView(FlowLayout parent, final int position, Object o) {
            // The view is inflated with attachToRoot false, because the tag layout adds the
            // returned view itself.
            CheckBox tv = (CheckBox) LayoutInflater.from(mContext).inflate(
                    R.layout.view_taglayout_tv, mFlowLayout, false);
            tv.setText(mData.get(position).mName + "");
            tv.setChecked(mData.get(position).mIsChecked);
            tv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    // Updates the model at the captured position. getSelectedOrderStatus and
                    // setSearchCondition later read this flag.
                    mData.get(position).mIsChecked = isChecked;
                }
            });
            return tv;
        }
    }

    /**
     * 店铺查询列表
     */
    private void getShopList() {
        // Posts a single boolean true parameter to the shop service. The Handler receives an
        // AjaxInfo in msg.obj.
        List<Object> params = new LinkedList<Object>();
        params.add(true);
        WMSHttpUtil.postObject("/mobile/service/shop/shop.aspx",
                "GetShopList", params, ReportFormSeachActivity.this,
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        try {
                            AjaxInfo info = (AjaxInfo) msg.obj;
                            // On success, an array result is mapped as shops and a selection popup
                            // is built with it; the popup instance is not kept here. A failed
                            // result shows ErrorMsg. Any exception, such as Obj not being an
                            // array, is passed to showError instead.
                            if (info.IsSuccess) {
                                JSONArray jsonArr = (JSONArray) info.Obj;
                                if (jsonArr != null) {
                                    mShopData = handleLoadData(jsonArr, 0);
                                    new ReportFormSelectItemPopupView(
                                            ReportFormSeachActivity.this,
                                            "选择店铺", mShopData);
                                }
                            } else {
                                DialogJst.showError(ReportFormSeachActivity.this,
                                        info.ErrorMsg, 2);
                            }
                        } catch (Exception e) {
                            DialogJst.showError(ReportFormSeachActivity.this, e,
                                    4);
                        }
                    }
                });
    }

    /**
     * 类型查询列表
     */
    private void getTypeList() {
        // Asks the report service for action types with no parameters. The reply is handled the
        // same way as the shop list, but parsed as type 1.
        List<Object> params = new LinkedList<Object>();
        WMSHttpUtil.postObject("/mobile/service/report/report.aspx",
                "GetActionType", params, ReportFormSeachActivity.this,
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        try {
                            AjaxInfo info = (AjaxInfo) msg.obj;
                            if (info.IsSuccess) {
                                JSONArray jsonArr = (JSONArray) info.Obj;
                                if (jsonArr != null) {
                                    mTypeData = handleLoadData(jsonArr, 1);
                                    new ReportFormSelectItemPopupView(
                                            ReportFormSeachActivity.this,
                                            "选择类型", mTypeData);
                                }
                            } else {
                                DialogJst.showError(ReportFormSeachActivity.this,
                                        info.ErrorMsg, 2);
                            }
                        } catch (Exception e) {
                            DialogJst.showError(ReportFormSeachActivity.this, e,
                                    4);
                        }
                    }
                });
    }

    /**
     * 员工查询列表
     */
    private void getWorkerList() {
        List<Object> params = new LinkedList<Object>();
        // Asks for the company's user list with a single true parameter. The reply is parsed as
        // type 2 for the worker popup.
        params.add(true);
        WMSHttpUtil.postObject("/mobile/service/base/common.aspx",
                "GetUserListByCompany", params, ReportFormSeachActivity.this,
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        try {
                            AjaxInfo info = (AjaxInfo) msg.obj;
                            if (info.IsSuccess) {
                                JSONArray jsonArr = (JSONArray) info.Obj;
                                if (jsonArr != null) {
                                    mWorkerData = handleLoadData(jsonArr, 2);
                                    new ReportFormSelectItemPopupView(
                                            ReportFormSeachActivity.this,
                                            "选择员工", mWorkerData);
                                }
                            } else {
                                DialogJst.showError(ReportFormSeachActivity.this,
                                        info.ErrorMsg, 2);
                            }
                        } catch (Exception e) {
                            DialogJst.showError(ReportFormSeachActivity.this, e,
                                    4);
                        }
                    }
                });
    }

    /**
     * 处理查询到的属性列表
     *
     * @param type 0是店铺，1是类型，2是员工
     * @return 解析后的列表，type不匹配时返回null
     */
    private List<ReportSearchInfoSelectItemBean> handleLoadData(
            JSONArray jsonData, int type) {
        // Maps all three kinds into the same bean, using shop_id and shop_name as the generic id
        // and label. Types use the Key and Value fields, and workers use u_id and name. fastjson's
        // getIntValue gives 0 for a missing key.
        List<ReportSearchInfoSelectItemBean> list = new LinkedList<ReportSearchInfoSelectItemBean>();
        switch (type) {
            case 0: // 店铺
                for (int i = 0; i < jsonData.size(); i++) {
                    JSONObject js = jsonData.getJSONObject(i);
                    ReportSearchInfoSelectItemBean shop = new ReportSearchInfoSelectItemBean();
                    shop.co_id = js.getIntValue("co_id");
                    shop.created = js.getString("created");
                    shop.modified = js.getString("modified");
                    shop.shop_id = js.getIntValue("shop_id");
                    shop.shop_name = js.getString("shop_name");
                    shop.shop_site = js.getString("shop_site");
                    shop.shop_type = js.getString("shop_type");
                    shop.shop_url = js.getString("shop_url");
                    list.add(shop);
                }
                return list;
            case 1: // 类型
                for (int i = 0; i < jsonData.size(); i++) {
                    JSONObject js = jsonData.getJSONObject(i);
                    ReportSearchInfoSelectItemBean shop = new ReportSearchInfoSelectItemBean();
                    shop.shop_id = js.getIntValue("Key");
                    shop.shop_name = js.getString("Value");
                    list.add(shop);
                }
                return list;
            case 2: // 员工
                for (int i = 0; i < jsonData.size(); i++) {
                    JSONObject js = jsonData.getJSONObject(i);
                    ReportSearchInfoSelectItemBean shop = new ReportSearchInfoSelectItemBean();
                    shop.shop_id = js.getIntValue("u_id");
                    shop.shop_name = js.getString("name");
                    list.add(shop);
                }
                return list;
        }
        // Only reached when type is not 0, 1 or 2.
        return null;
    }

    /**
     * 查询的入参
     *
     * @return 查询条件的json字符串
     */

    private String setSearchCondition(int scratch) {

        JSONObject jo = null;
        // Cleared first so repeated confirms don't pile up labels.
        condition.clear();
        // The start date falls back to the default and is then replaced by non-empty label text.
        // endTime has no reset, so an empty end label leaves the earlier value in place.
        startTime = defaultStartTime;
        ReportFormSearchConditionBean param = new ReportFormSearchConditionBean();
        // 订单开始时间
        if (mOrdersearch_start_time.getText() != null
                && !StringUtil.isEmpty(mOrdersearch_start_time.getText().toString())) {
            startTime = mOrdersearch_start_time.getText().toString();
            condition.add(startTime);
        }
        // 订单结束时间
        if (mOrdersearch_end_time.getText() != null
                && !StringUtil.isEmpty(mOrdersearch_end_time.getText().toString())) {
            endTime = mOrdersearch_end_time.getText().toString();
            condition.add(endTime);
        }
        // 店铺处理
        if (!StringUtil.isEmpty(shopName)) {
            // Names are split on '|' without trimming. A stored "A | B" therefore adds the labels
            // "A " and " B".
            if (shopName.length() > 1) {
                String[] strlist = shopName.split("\\|");
                for (int i = 0; i < strlist.length; i++) {
                    condition.add(strlist[i]);
                }
            }
        }
        // The first page is always requested, with a page size of 10.
        param.PageIndex = 1;
        param.PageSize = 10;
        param.FromDate = startTime;
        param.ToDate = endTime;

        switch (scratch) {
            case 0: // 日销售，月销售
                // The date kind label goes in at index 0, ahead of the dates. For example, ship
                // date with both dates, one shop and one status gives [ship label, start, end,
                // shop, status]. With no radio checked, timeTypeId is 0 and no label is added.
                int checkId = mRadioGroup.getCheckedRadioButtonId();
                if (checkId == R.id.view_checkbox1) { // 获取选中的时间选择
                    timeTypeId = 0; // 订单时间
                    condition.add(0, "订单日期");
                } else if (checkId == R.id.view_checkbox2) {
                    condition.add(0, "发货日期");
                    timeTypeId = 1;
                } else if (checkId == R.id.view_checkbox3) {
                    condition.add(0, "支付日期");
                    timeTypeId = 2;
                } else {
                    timeTypeId = 0;
                }

                param.Shops = mShopId; // 选中的店铺
                if (timeTypeId >= 0) {
                    param.Datetype = timeTypeId; // 时间类型
                }
                // Status codes are sent in the request, and the readable names of the checked
                // statuses are appended to condition.
                param.Status = getSelectedOrderStatus(); // 选中的状态
                for (int i = 0; i < statusList.size(); i++) { // 选中的全部状态
                    OrderSearchItemBean oItem = statusList.get(i);
                    if (oItem.mIsChecked) {
                        condition.add(oItem.mName);
                    }
                }

                break;
            case 2: // 商品销售
                // The product code is taken from the input as typed, which may be an empty string.
                if (mSearch_edittext.getText() != null) {
                    mIid = mSearch_edittext.getText().toString();
                    param.iid = mIid; // 输入的商品编号
                }
                param.Shops = mShopId; // 选中的店铺
                break;
            case 1: // 日发货，月发货
                param.Shops = mShopId; // 选中的店铺
                break;
            case 3: // 人员工作量
                param.userIds = mWorkerId; // 操作人 员工id
                param.typeIds = mTypeId; // 选中的类型 ID
                break;
        }
        // The bean is serialized by fastjson. For workload, userIds is removed from the JSON, so
        // the worker ids reach the caller only through the userIds intent extra.
        jo = (JSONObject) JSONObject.toJSON(param);
        if (scratch == 3) {
            jo.remove("userIds");
        }
        String json = jo.toString();
        // The JSON is built before this step, so it keeps the date. The setDataCache call that
        // follows the return saves the emptied startTime instead.
        if ("2017-01-01".equals(startTime)) {
            startTime = "";
        }
        return json;
    }

    /**
     * 查询入参，不限店铺
     *
     * @return 查询条件的json字符串
     */

    private String setSearchCondition(String json) {
        // Builds its request from startTime and endTime only, and never reads the json parameter.
        // It uses page size 100 and sets Shops to null.
        ReportFormSearchConditionBean param = new ReportFormSearchConditionBean();
        param.PageIndex = 1;
        param.PageSize = 100;
        param.FromDate = startTime;
        param.ToDate = endTime;
        param.Shops = null;
        return JSONObject.toJSON(param).toString();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No request codes are handled here; the call is passed straight to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 选中的订单状态集合
     */
    private List<String> getSelectedOrderStatus() {
        // These codes line up with statusList by position: index 0 of the list maps to the first
        // code, and so on, one code for each of the seven statuses, so the two arrays must stay in
        // the same order.
        String[] str = new String[]{"waitconfirm", "waitdeliver",
                "delivering", "sent", "WaitOuterSent", "question", "cancelled"};
        // Returns the codes of the checked statuses in list order. If statusList ever held more
        // than seven items, str[i] would throw and null would be returned instead.
        List<String> slist = new ArrayList<String>();
        slist.clear();
        try {
            for (int i = 0; i < statusList.size(); i++) {
                if (statusList.get(i).mIsChecked) {
                    slist.add(str[i]);
                }
            }
            return slist;
        } catch (Exception e) {
            return null;
        }

    }

    // 重置视图等操作
    private void reSetAll() {

        try {
            // Clears the labels and the end date. startTime keeps its old value, but
            // setSearchCondition recomputes it from the empty label on the next confirm.
            condition.clear();
            mOrdersearch_start_time.setText("");
            mOrdersearch_end_time.setText("");
            endTime = null;
            mOrdersearch_start_time.setHint("订单开始时间");
            mOrdersearch_end_time.setHint("订单结束时间");
            shopName = "";
            // The shop selection is cleared for every kind, even the workload report, which does
            // not show it.
            mShopId.clear();
            switch (mSourceType) {
                case 0: // 日销售，月销售
                    mOrdersearch_select_shopname.setText("暂未选择店铺");
                    mOrdersearch_select_shopname.setTextColor(getResources().getColor(R.color.reportform_text_color_999));

                    if (statusList != null && statusList.size() > 0) {
                        for (int i = 0; i < statusList.size(); i++) {
                            statusList.get(i).mIsChecked = false;
                        }
                    }
                    if (mDefinedTagAdapter1 != null) {
                        // Redraws the tags so the checkboxes match the now unchecked items.
                        mDefinedTagAdapter1.notifyDataChanged();
                    }
                    break;
                case 1: // 日发货，月发货
                    mOrdersearch_select_shopname.setText("暂未选择店铺");
                    mOrdersearch_select_shopname.setTextColor(getResources().getColor(R.color.reportform_text_color_999));
                    break;
                case 2: // 商品销售
                    mOrdersearch_select_shopname.setText("暂未选择店铺");
                    mOrdersearch_select_shopname.setTextColor(getResources().getColor(R.color.reportform_text_color_999));
                    mSearch_edittext.setText("");
                    mSearch_edittext.setHint("请输入商品编号");
                    break;
                case 3: // 人员工作量
                    mReportform_search_select_typename.setText("暂未选择类型");
                    mReportform_search_select_workername.setText("暂未选择操作员");
                    mReportform_search_select_typename.setTextColor(getResources().getColor(R.color.reportform_text_color_999));
                    mReportform_search_select_workername.setTextColor(getResources().getColor(R.color.reportform_text_color_999));
                    // Clears the workload names, the id strings and the id lists together, so the
                    // caller gets no stale typeIds or userIds.
                    typeName = "";
                    workerName = "";
                    typeIds = "";
                    userIds = "";
                    mTypeId.clear();
                    mWorkerId.clear();
                    break;
            }

            // Deletes the saved entry for this kind, so the screen opens empty next time. Any
            // exception during reset is swallowed silently.
            setDataCache(false, "", "");

        } catch (Exception e) {

        }

    }


    /**
     * 处理店铺，类型，操作人选择
     *
     * @param list 选中的项
     * @param type 0是店铺，1是类型，2是员工
     */
    public void handlePopupWindowDeal(List<ReportSearchInfoSelectItemBean> list, int type) {
        // The shop label is the starting target, so the catch block has a label to write to even
        // if the switch never picks one.
        TextView sele_txt = mOrdersearch_select_shopname;
        try {
            switch (type) {
                case 0: // 店铺
                    sele_txt = mOrdersearch_select_shopname;
                    mShopId.clear();
                    StringBuilder str = new StringBuilder();
                    // Names are joined with " | " and ids kept in order. An empty list leaves an
                    // empty name and a blank label.
                    for (int i = 0; i < list.size(); i++) {
                        if (i == list.size() - 1) {
                            str.append(list.get(i).shop_name);

                        } else {
                            str.append(list.get(i).shop_name);
                            str.append(" | ");
                        }
                        mShopId.add(list.get(i).shop_id);
                    }
                    shopName = str.toString();
                    sele_txt.setText(shopName);
                    break;
                case 1: // 类型
                    sele_txt = mReportform_search_select_typename;
                    // For types and workers, a comma string is built too. For example,
                    // [(3,"A"),(7,"B")] gives typeName "A | B", typeIds "3,7" and mTypeId [3, 7].
                    typeIds = "";
                    mTypeId.clear();
                    StringBuilder str1 = new StringBuilder();
                    for (int i = 0; i < list.size(); i++) {
                        if (i == list.size() - 1) {
                            str1.append(list.get(i).shop_name);
                            typeIds = typeIds + list.get(i).shop_id;
                        } else {
                            str1.append(list.get(i).shop_name);
                            str1.append(" | ");
                            typeIds = typeIds + list.get(i).shop_id + ",";
                        }
                        mTypeId.add(list.get(i).shop_id);
                    }
                    typeName = str1.toString();
                    sele_txt.setText(typeName);
                    break;
                case 2: // 员工
                    sele_txt = mReportform_search_select_workername;
                    mWorkerId.clear();
                    StringBuilder str2 = new StringBuilder();
                    userIds = "";
                    for (int i = 0; i < list.size(); i++) {
                        if (i == list.size() - 1) {
                            str2.append(list.get(i).shop_name);
                            userIds = userIds + list.get(i).shop_id;
                        } else {
                            str2.append(list.get(i).shop_name);
                            str2.append(" | ");
                            userIds = userIds + list.get(i).shop_id + ",";
                        }
                        mWorkerId.add(list.get(i).shop_id);
                    }
                    workerName = str2.toString();
                    sele_txt.setText(workerName);
                    break;
                default:
                    // Any type other than 0 to 2 only shows a mismatch toast and leaves all fields
                    // unchanged.
                    ToastUtil.getInstance().showToast("参数不匹配");
            }
        } catch (Exception e) {
            // The label being written when the exception happened, possibly the type or worker
            // label, gets the shop placeholder text.
            sele_txt.setText("暂未选择店铺");
        }
    }

    // 缓存标识，若为false则清缓存
    private void setDataCache(boolean write, String fileName, Object data) {
        // The fileName and data parameters are not read. A write recreates cacheData if an earlier
        // clear set it to null.
        if (cacheData == null) {
            cacheData = new JSONObject();
        }
        // Clearing stores null under mKey. getCacheData then finds nothing and keeps the defaults.
        if (!write) {
            cacheData = null;
            addConfData(mKey, null);
            return;
        }
        // 通用数据
        cacheData.put("starttime", startTime);
        cacheData.put("endtime", endTime);
        switch (mSourceType) {
            case 0: // 日销售，月销售
                cacheData.put("shopname", shopName);
                cacheData.put("shopid", mShopId);
                cacheData.put("timeTypeId", timeTypeId);
                // Status items are saved with their mName and mIsChecked fields, and getCacheData
                // reads them back by those names.
                cacheData.put("statusList", statusList);
                break;
            case 1: // 日发货，月发货
                cacheData.put("shopname", shopName);
                cacheData.put("shopid", mShopId);
                break;
            case 2: // 商品销售
                cacheData.put("mIid", mIid);
                cacheData.put("shopname", shopName);
                cacheData.put("shopid", mShopId);
                break;
            case 3: // 人员工作量
                cacheData.put("mWorkerId", mWorkerId);
                cacheData.put("workerName", workerName);
                cacheData.put("mTypeId", mTypeId);
                cacheData.put("typeName", typeName);
                break;
        }
        // Saves under the per-kind key. getCacheData reads it back through
        // AppConfig.getMapValObject with the same mKey.
        addConfData(mKey, cacheData);
    }

    // 获取缓存
    private void getCacheData() {
        try {
            // A null or empty-text entry means nothing was saved, so the defaults stay.
            Object obj = AppConfig.getMapValObject(mKey);
            if (obj == null || StringUtil.isEmpty(obj.toString()))
                return;

            // Any failure from here on, such as a wrong type or a missing array key, is swallowed.
            // Fields already restored by then stay as they are.
            cacheData = (JSONObject) obj;

            startTime = cacheData.getString("starttime");
            endTime = cacheData.getString("endtime");

            // Read for every kind but used only by types 0 to 2. The workload cache has no shopid
            // key.
            JSONArray shopidJson = cacheData.getJSONArray("shopid");
            if (!StringUtil.isEmpty(startTime))
                mOrdersearch_start_time.setText(startTime);

            if (!StringUtil.isEmpty(endTime))
                mOrdersearch_end_time.setText(endTime);

            switch (mSourceType) {
                case 0: // 日销售，月销售
                    shopName = cacheData.getString("shopname");
                    timeTypeId = cacheData.getIntValue("timeTypeId");
                    // Appends to statusList, which is still empty at this point. That is why
                    // setStatusViewAdapter then skips its defaults.
                    JSONArray statusJson = cacheData.getJSONArray("statusList");
                    for (int i = 0; i < statusJson.size(); i++) {
                        OrderSearchItemBean sitem = new OrderSearchItemBean();
                        sitem.mName = ((JSONObject) statusJson.get(i))
                                .getString("mName");
                        sitem.mIsChecked = ((JSONObject) statusJson
                                .get(i)).getBoolean("mIsChecked");
                        statusList.add(sitem);
                    }
                    for (int i = 0; i < shopidJson.size(); i++) {
                        // Cached ids are cast to Integer, which assumes fastjson parsed them as
                        // plain ints.
                        int id = (Integer) shopidJson.get(i);
                        mShopId.add(id);
                    }
                    if (!StringUtil.isEmpty(shopName))
                        mOrdersearch_select_shopname.setText(shopName);
                    // Restores the radio from timeTypeId. Unknown values fall back to the
                    // order-date radio.
                    switch (timeTypeId) {
                        case 0:
                            mRadioGroup.check(R.id.view_checkbox1);
                            break;
                        case 1:
                            mRadioGroup.check(R.id.view_checkbox2);
                            break;
                        case 2:
                            mRadioGroup.check(R.id.view_checkbox3);
                            break;
                        default:
                            mRadioGroup.check(R.id.view_checkbox1);
                    }
                    break;
                case 1: // 日发货，月发货
                    shopName = cacheData.getString("shopname");
                    for (int i = 0; i < shopidJson.size(); i++) {
                        int id = (Integer) shopidJson.get(i);
                        mShopId.add(id);
                    }
                    if (!StringUtil.isEmpty(shopName))
                        mOrdersearch_select_shopname.setText(shopName);
                    break;
                case 2: // 商品销售
                    mIid = cacheData.getString("mIid");
                    shopName = cacheData.getString("shopname");
                    for (int i = 0; i < shopidJson.size(); i++) {
                        int id = (Integer) shopidJson.get(i);
                        mShopId.add(id);
                    }
                    if (!StringUtil.isEmpty(shopName))
                        mOrdersearch_select_shopname.setText(shopName);
                    if (!StringUtil.isEmpty(mIid))
                        mSearch_edittext.setText(mIid);
                    break;
                case 3: // 人员工作量
                    workerName = cacheData.getString("workerName");
                    typeName = cacheData.getString("typeName");
                    // Restores the worker and type id lists and their names. The comma-joined id
                    // strings keep the values passed in through the extras, not cached ones.
                    JSONArray workerJson = cacheData.getJSONArray("mWorkerId");
                    for (int i = 0; i < workerJson.size(); i++) {
                        int id = (Integer) workerJson.get(i);
                        mWorkerId.add(id);
                    }
                    JSONArray typeJson = cacheData.getJSONArray("mTypeId");
                    for (int i = 0; i < typeJson.size(); i++) {
                        int id = (Integer) typeJson.get(i);
                        mTypeId.add(id);
                    }
                    if (!StringUtil.isEmpty(workerName))
                        mReportform_search_select_workername.setText(workerName);
                    if (!StringUtil.isEmpty(typeName))
                        mReportform_search_select_typename.setText(typeName);
                    break;
            }

        } catch (Exception e) {

        }

    }

    /**
     * Parses a yyyy-MM-dd date, goes back one calendar month and formats it again. Calendar clamps
     * the day, so the 31st of a month after a 30-day month becomes the 30th. An unparsable input
     * is returned unchanged.
     */
    public static String dateMinusMonth(String date) {

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date today = sdf.parse(date);
            Calendar cl = Calendar.getInstance();
            cl.setTime(today);
            cl.add(Calendar.MONTH, -1);
            date = sdf.format(cl.getTime());
        } catch (ParseException e) {
        }
        return date;
    }

    /**
     * Goes back 20 days through Calendar.add on DAY_OF_YEAR, which carries into the year, so
     * early-January dates end up in December of the previous year. An unparsable input is returned
     * unchanged.
     */
    public static String dateMinusDay(String date) {

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date today = sdf.parse(date);
            Calendar cl = Calendar.getInstance();
            cl.setTime(today);
            cl.add(Calendar.DAY_OF_YEAR, -20);
            date = sdf.format(cl.getTime());
        } catch (ParseException e) {
        }
        return date;
    }


}
