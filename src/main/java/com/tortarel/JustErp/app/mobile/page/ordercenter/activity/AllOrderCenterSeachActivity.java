/*
 * Drives the order search filter screen: it reads the caller's extras and the last saved filter,
 * and shows shop, date range, keyword type and tag groups of order statuses and exception types.
 * Which tag groups appear depends on the source code in the extras. Each tag is a CheckBox that
 * writes its state back into an OrderSearchItemBean list, and those lists are the shared state
 * read when the request is built, when the cache is saved and when a reset happens. On search,
 * confirm or Enter, initSearchCondition serialises an OrderCenterSearchConditionBean to JSON and
 * setDataCache saves the filter. The screen then either opens AllOrderActivity or hands the JSON
 * back with result code 100, and finishes. Shop choice fetches the shop list from the server, and
 * handlePopupWindowDeal turns chosen positions into mShopId and shopname.
 */
package com.tortarel.JustErp.app.mobile.page.ordercenter.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.mobile.MobileBaseActivity;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.AllOrderInfoSearchShopInfo;
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.OrderCenterSearchConditionBean;
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.OrderSearchItemBean;
import com.tortarel.JustErp.app.mobile.page.ordercenter.view.OrderInfoSelectPopupWindowView;
import com.tortarel.JustErp.common.ui.FlowLayout.FlowLayout;
import com.tortarel.JustErp.common.ui.FlowLayout.TagAdapter;
import com.tortarel.JustErp.common.ui.FlowLayout.TagFlowLayout;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.TimeSelector;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.style.view.MPopWindow;
import com.tortarel.JustErp.lib.utils.DisplayUtil;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Acts as the click listener for every button through onClick, which branches on view id, and as
 * the RadioGroup listener for the keyword-type popup.
 */
public class AllOrderCenterSeachActivity extends MobileBaseActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener {

    //top bar
    private View backBtn;// 返回
    private ImageView clearImg, mOrdersearch_select_shop;
    private TextView titleTxt, mOrdersearch_search;
    private ListView mListView;
    private String currentTime;
    private JSONObject jsonObj = new JSONObject();
    private String mTitle = "搜索订单";
    private String mBaseUrl = "/mobile/service/order/order.aspx";
    // 根据上一级x页面进入的数据类型标志，0：首页搜索 1：待确认订单 2：留言问题单 3：待合并订单 4：待发货 5：异常订单
    private int mSource = 0;
    // 搜索内容&选中的店铺
    private TextView mOrdersearch_select_shopname, mOrdersearch_start_time, mOrdersearch_end_time;
    private ImageView mOrdersearch_log;// 日志
    private EditText mOrdersearch_text;
    /**
     * Chosen shop names joined with " | " by handlePopupWindowDeal, or restored from the cache;
     * initSearchCondition splits it back on '|' to build the condition list.
     */
    private String shopname = "";
    // 选中后的店铺id
    private List<Integer> mShopId = new ArrayList<>();
    // 常量编号（选择订单状态和订单状态）
    private final int ORDERCENTER_HOME = 0;
    private final int ORDERCENTER_ALL = 1;
    private final int ORDERCENTER_EXCEPTION = 2;
    private final int ORDERCENTER_STATUS = 3;
    /**
     * Filled by the two DatePickerDialog listeners and then formatted by display; mMonth is
     * already one-based when stored.
     */
    private int mYear, mMonth, mDay;
    // 重置标点【 1：订单状态，2：异常类型，3：仓库异常类型，4：代仓异常类型】
    private Button mOrdersearch_reset, mOrdersearch_sure;
    /**
     * Group 1 holds order statuses and groups 2 to 4 hold the three exception kinds; each group is
     * bound to its own adapter and bean list.
     */
    private TagFlowLayout mTagFlowLayout1, mTagFlowLayout2, mTagFlowLayout3, mTagFlowLayout4;
    // 状态
    private String[] orderStatusNames = {"待付款", "已发货", "已付款待审核", "已审核待配快递", "等供销商|外仓发货",
            "已取消", "被合并", "被拆分"};
    // 状态集合
    List<OrderSearchItemBean> menuList1, menuList2;
    private DefinedTagAdapter mDefinedTagAdapter1;
    // 订单异常类型
    private String[] exceptionTypeNames1 = {"全部异常单", "全部非异常单", "缺货", "预售", "特殊单"};
    // 仓库异常类型
    private String[] exceptionTypeNames2 = {"修改订单", "测试订单", "重复订单", "数量巨大", "暂停发货", "运费不足",
            "线上锁定", "线上换品", "线上改地址", "转到待审核"};
    // 代仓异常类型
    private String[] exceptionTypeNames3 = {"留言与下单不符", "等待订单合并", "商品编码缺失", "用户已申请退款",
            "其它ERP已发货", "黑名单", "其它"};
    // 缓存订单内部状态和仓库异常类型
    private List<OrderSearchItemBean> statusList1 = new ArrayList<>();
    /**
     * These lists start empty so that getCacheData can append restored beans. The set*ViewAdapter
     * methods refill them from the name arrays only while they are still empty, so check states
     * from the cache are kept.
     */
    private List<OrderSearchItemBean> exceptionList1 = new ArrayList<>();
    private List<OrderSearchItemBean> exceptionList2 = new ArrayList<>();
    private List<OrderSearchItemBean> exceptionList3 = new ArrayList<>();
    private DefinedTagAdapter mDefinedTagAdapter2, mDefinedTagAdapter3, mDefinedTagAdapter4;
    // DatePickerDialog和TimePickerDialog交互监听
    private TimeSelector mTimeSelector1, mTimeSelector2;
    // 缓存文件
    private JSONObject cacheData = new JSONObject();
    /**
     * Key under which setDataCache stores the filter and from which getCacheData reads it back.
     */
    private String key = "OrderSearch", msg = "请选择时间";
    // 缓存订单搜索条件
    private String startTime, endTime, defaultendTime;
    /**
     * Hidden by onCheckedChanged when the keyword type is "账号" or "收货人", and shown for the other
     * types.
     */
    private ImageView mScanButton;
    // 选中条件
    ArrayList<String> condition = new ArrayList<String>();
    // 输入框类型
    private String keyType = "内部单号";
    /**
     * Shows the current keyType, which is sent as KeyType in every request this screen builds.
     */
    private TextView keyTypeText;
    // 判断是否从订单页跳转过来
    private boolean fromOrderPage = false;
    /**
     * Both containers start hidden in initComponse; setStatusViewAdapter and
     * setExceptionViewAdapter are the only places that show them.
     */
    private LinearLayout mByException, mByOrderStatus;

    /**
     * The order of calls matters. initData must run first because initComponse reads mTitle,
     * mSource, shopname, startTime and endTime. setOnClickListener needs the views that
     * initComponse looks up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_all_ordercenter_search_two);
        initData();
        initComponse();
        setOnClickListener();
        // Only the confirm button branch reads this flag; the search button and the Enter key
        // ignore it.
        fromOrderPage = getIntent().getBooleanExtra("fromOrderPage", false);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // With no extras at all, the default title, source 0 and base url stay, and the cached
        // filter is not loaded, so every field starts empty.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle == null) {
            return;
        }
        //标题「搜索订单」
        mTitle = bundle.getString("TITLE");
        // 根据上一级页面进入的数据类型标志，0：首页搜索 1：待确认订单 2：留言问题单 3：待合并订单 4：待发货
        //5,我的异常单6,全局的异常单
        mSource = bundle.getInt("source");
        // 接口名。比如获取所有留言问题单是的接口名：/mobile/service/order/order.aspx
        mBaseUrl = bundle.getString("baseurl");

        // Today's date in yyyy-MM-dd form. The cache is loaded right after this, so the restored
        // values are ready before the views are built.
        Date currentDate = new Date(System.currentTimeMillis());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        defaultendTime = format.format(currentDate);

        //获取缓存数据
        getCacheData();
    }

    /**
     * 组建控件
     */
    private void initComponse() {
        clearImg = (ImageView) findViewById(R.id.top_right_btn2);
        backBtn = findViewById(R.id.top_back_btn);
        titleTxt = (TextView) findViewById(R.id.top_title);
        mListView = (ListView) findViewById(R.id.erp_all_ordercenter_lv);
        // Bundle.getString returns null when "TITLE" is missing, so a caller that passes extras
        // without a title gets an empty title bar.
        titleTxt.setText(mTitle);

        clearImg.setImageResource(R.drawable.wholesale_more);
        //控件
        resultStyleSelectBtn = findViewById(R.id.layout_select_style_result);

        keyTypeText = (TextView) findViewById(R.id.tv_keytype);
        mByOrderStatus = (LinearLayout) findViewById(R.id.ordersearch_by_orderstatus);//订单状态
        mByException = (LinearLayout) findViewById(R.id.ordersearch_by_exceptiontype);//异常类型
        mOrdersearch_text = (EditText) findViewById(R.id.ordersearch_text);
        mOrdersearch_search = (TextView) findViewById(R.id.ordersearch_search);
        mOrdersearch_select_shop = (ImageView) findViewById(R.id.ordersearch_select_shop);
        mOrdersearch_select_shopname = (TextView) findViewById(R.id.ordersearch_select_shopname);
        mOrdersearch_start_time = (TextView) findViewById(R.id.ordersearch_start_time);// 开始时间
        mOrdersearch_end_time = (TextView) findViewById(R.id.ordersearch_end_time);// 结束时间
        mOrdersearch_log = (ImageView) findViewById(R.id.ordersearch_log);//日志
        // 状态类型
        mTagFlowLayout1 = (TagFlowLayout) findViewById(R.id.id_flowlayout1);//内部状态
        //异常类型
        mTagFlowLayout2 = (TagFlowLayout) findViewById(R.id.id_flowlayout2);//订单异常类型
        mTagFlowLayout3 = (TagFlowLayout) findViewById(R.id.id_flowlayout3);//仓库异常类型
        mTagFlowLayout4 = (TagFlowLayout) findViewById(R.id.id_flowlayout4);//代仓异常类型
        mScanButton = (ImageView) findViewById(R.id.ordersearch_scan);

        // 显示上次选择的店铺
        if (!StringUtil.isEmpty(shopname)) {
            // Shows the shop names restored from the cache, or a placeholder when none were saved.
            mOrdersearch_select_shopname.setText("" + shopname);
        } else {
            mOrdersearch_select_shopname.setText("暂未选择店铺");
        }

        // 显示上次请求接口的开始时间
        if (!StringUtil.isEmpty(startTime) && !"2001-01-01".equals(startTime)) {
            mOrdersearch_start_time.setText(startTime);
        } else {
            mOrdersearch_start_time.setHint("订单开始时间");
        }

        // 显示上次请求接口的结束时间
        if (!StringUtil.isEmpty(endTime)) {
            mOrdersearch_end_time.setText(endTime);
        }

        // Both tag groups are hidden before the switch below shows the ones that apply.
        mByException.setVisibility(View.GONE);
        mByOrderStatus.setVisibility(View.GONE);

        //刷选条件
        switch (mSource) {
            // Sources 0 and 10 show both groups, source 5 shows only the exception groups, and
            // every other source shows neither. For those other sources, any checks restored from
            // the cache are still sent, because getSelectedOrderStatus and getSelectedQuestionType
            // read the bean lists whether or not the group is visible.
            case 0:
                mOrdersearch_log.setVisibility(View.GONE);
                setStatusViewAdapter();
                setExceptionViewAdapter();
                break;
            case 10:
                mOrdersearch_log.setVisibility(View.GONE);
                setStatusViewAdapter();
                setExceptionViewAdapter();
                break;
            case 5://5,我的异常单, 6,全局的异常单
                mOrdersearch_log.setVisibility(View.GONE);
                setExceptionViewAdapter();
                break;
        }

        // These buttons are looked up here, before setOnClickListener runs, because that method
        // attaches listeners to them.
        mOrdersearch_reset = (Button) findViewById(R.id.ordersearch_reset);
        mOrdersearch_sure = (Button) findViewById(R.id.ordersearch_sure);

        addViewToList();

        // The Enter key does the same as the search button. It reacts only on ACTION_UP, so one
        // press fires once, and it returns false so the EditText still handles the key.
        mOrdersearch_text.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    String str = initSearchCondition();

                    // 缓存：筛选条件
                    setDataCache();

                    Intent intent = new Intent();
                    intent.putExtra("ORDERDATA", str);
                    if (condition != null) {
                        intent.putStringArrayListExtra("condition", condition);
                    }

                    // Source 0 opens a fresh result list. Any other source returns the JSON and
                    // the condition labels to the caller with result code 100.
                    if (mSource == 0 ) {
                        intent.putExtra("TITLE", "搜索全部");
                        intent.setClass(AllOrderCenterSeachActivity.this, AllOrderActivity.class);
                        startActivity(intent);
                    } else {
                        setResult(100, intent);
                    }
                    AllOrderCenterSeachActivity.this.finish();
                    overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
                }
                return false;
            }
        });
    }


    //异常
    private void setExceptionViewAdapter() {
        //异常
        mByException.setVisibility(View.VISIBLE);
        // A new set of adapters is built on each call, but they wrap the same bean lists. Checkbox
        // changes therefore edit the beans that getSelectedQuestionType, setDataCache and reSetAll
        // use.
        if (exceptionList1 == null || exceptionList1.size() == 0) {
            exceptionList1 = array2list(exceptionTypeNames1);
        }
        if (exceptionList2 == null || exceptionList2.size() == 0) {
            exceptionList2 = array2list(exceptionTypeNames2);
        }
        if (exceptionList3 == null || exceptionList3.size() == 0) {
            exceptionList3 = array2list(exceptionTypeNames3);
        }
        mDefinedTagAdapter2 = new DefinedTagAdapter(AllOrderCenterSeachActivity.this, mTagFlowLayout2, exceptionList1);//订单异常
        mDefinedTagAdapter3 = new DefinedTagAdapter(AllOrderCenterSeachActivity.this, mTagFlowLayout3, exceptionList2);//仓库异常
        mDefinedTagAdapter4 = new DefinedTagAdapter(AllOrderCenterSeachActivity.this, mTagFlowLayout4, exceptionList3);//代仓储异常

        mTagFlowLayout2.setAdapter(mDefinedTagAdapter2);
        mTagFlowLayout3.setAdapter(mDefinedTagAdapter3);
        mTagFlowLayout4.setAdapter(mDefinedTagAdapter4);

    }

    //订单状态
    private void setStatusViewAdapter() {
        mByOrderStatus.setVisibility(View.VISIBLE);
        // The status list order must match the code table in getSelectedOrderStatus, because codes
        // are picked by index. Both array2list and the cache keep that order.
        if (statusList1 == null || statusList1.size() == 0) {
            statusList1 = array2list(orderStatusNames);
        }
        mDefinedTagAdapter1 = new DefinedTagAdapter(AllOrderCenterSeachActivity.this, mTagFlowLayout1, statusList1);
        mTagFlowLayout1.setAdapter(mDefinedTagAdapter1);

    }

    //自定义adapter
    public class DefinedTagAdapter extends TagAdapter {
        private List<OrderSearchItemBean> mData;
        private Context mContext;
        private TagFlowLayout mFlowLayout;

        /**
         * The data list is held by reference and also passed to TagAdapter. reSetAll can therefore
         * clear the beans directly and then call notifyDataChanged to redraw the tags.
         */
        public DefinedTagAdapter(Context mContext, TagFlowLayout mFlowLayout, List<OrderSearchItemBean> datas) {
            super(datas);
            this.mData = datas;
            this.mContext = mContext;
            this.mFlowLayout = mFlowLayout;
        }

        @Override
        public View getView(FlowLayout parent, final int position, Object o) {
            // The view is inflated against the flow layout without attaching it, so it gets that
            // parent's layout params and the adapter's caller decides where it goes.
            CheckBox cb = (CheckBox) LayoutInflater.from(mContext)
                    .inflate(R.layout.view_taglayout_tv, mFlowLayout, false);
            cb.setText("" + mData.get(position).mName);
            // The check state is set before the listener is attached, so restoring a tag's state
            // does not write back into the bean.
            cb.setChecked(mData.get(position).mIsChecked);
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Keeps the bean in step with the box. This is the only path by which a user's
                    // tap reaches the search condition.
                    mData.get(position).mIsChecked = isChecked;
                }
            });
            return cb;
        }
    }

    /**
     * 数组转集合的方法
     *
     * @param strArray
     * @return
     */
    private List<OrderSearchItemBean> array2list(String[] strArray) {
        // Keeps the array order and makes every bean unchecked. For example, the eight status
        // names become eight unchecked beans at indices 0 to 7.
        List<OrderSearchItemBean> mList = new ArrayList<>();
        for (int i = 0; i < strArray.length; i++) {
            OrderSearchItemBean orderSearchItemBean = new OrderSearchItemBean();
            orderSearchItemBean.mName = strArray[i];
            orderSearchItemBean.mIsChecked = false;
            mList.add(orderSearchItemBean);
        }
        return mList;
    }

    /**
     * 给按钮添加监听器
     */
    public void setOnClickListener() {
        // Every listener points to this activity, and onClick tells the sources apart by view id.
        backBtn.setOnClickListener(this);
        clearImg.setOnClickListener(this);
        mOrdersearch_search.setOnClickListener(this);
        mOrdersearch_select_shop.setOnClickListener(this);
        mOrdersearch_start_time.setOnClickListener(this);
        mOrdersearch_end_time.setOnClickListener(this);
        mOrdersearch_reset.setOnClickListener(this);
        mOrdersearch_sure.setOnClickListener(this);
        mScanButton.setOnClickListener(this);
        resultStyleSelectBtn.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        // The branches compare view ids, so each button needs a distinct id for its branch to be
        // reached.
        int i = v.getId();
        if (i == R.id.top_back_btn) {
            finish();
            overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);

        } else if (i == R.id.layout_select_style_result) {
            showResultStyleSelectWindow();

        } else if (i == R.id.ordersearch_scan) { //扫描按钮
            // Request code 0 is the one onActivityResult handles, which copies the scanned "text"
            // extra into the search box.
            RouterUtil.gotoZxing(this, 0);

        } else if (i == R.id.ordersearch_search) { //搜索

            // Builds the request and its condition labels, then saves the filter before leaving,
            // so the next visit reopens with the same choices.
            String str = initSearchCondition();

            // 缓存：筛选条件
            setDataCache();

            Intent intent = new Intent();
            intent.putExtra("ORDERDATA", str);
            if (condition != null) {
                intent.putStringArrayListExtra("condition", condition);
            }
            if (mSource == 0 ) {
                intent.putExtra("TITLE", "搜索全部");
                intent.setClass(AllOrderCenterSeachActivity.this, AllOrderActivity.class);
                startActivity(intent);
            } else {
                setResult(100, intent);
            }

            AllOrderCenterSeachActivity.this.finish();
            overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);

        } else if (i == R.id.ordersearch_select_shop) { //选择店铺
            getShopList();

        } else if (i == R.id.ordersearch_start_time) { //开始时间
            // A new selector is built on each tap. An empty result leaves both the label and
            // startTime unchanged, so cancelling keeps the earlier date.
            mTimeSelector1 = new TimeSelector(AllOrderCenterSeachActivity.this, new TimeSelector.ResultHandler() {
                @Override
                public void handle(String time) {
                    if (!StringUtil.isEmpty(time)) {
                        mOrdersearch_start_time.setText(time);
                        startTime = time;
                    }
                }
            }, "请选择订单开始时间");
            // 允许循环
            mTimeSelector1.setIsLoop(true);
            mTimeSelector1.show();

        } else if (i == R.id.ordersearch_end_time) { //结束时间
            if (mOrdersearch_start_time.getText() != null) {
                StringUtil.isEmpty(mOrdersearch_start_time.getText().toString());
            }
            // Works the same way for the end date and writes endTime, which initSearchCondition
            // reads back from the label.
            mTimeSelector2 = new TimeSelector(AllOrderCenterSeachActivity.this, new TimeSelector.ResultHandler() {
                @Override
                public void handle(String time) {
                    if (!StringUtil.isEmpty(time)) {
                        mOrdersearch_end_time.setText(time);
                        endTime = time;
                    }
                }
            }, "请选择订单结束时间");
            mTimeSelector2.setIsLoop(false);
            mTimeSelector2.show();

        } else if (i == R.id.ordersearch_reset) { //重置

            // reSetAll runs when DialogJst sends a message to this handler; the message content is
            // not checked.
            DialogJst.sendConfrimMessage(mBaseActivity, "是否重置？", new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    reSetAll();
                }
            });

        } else if (i == R.id.ordersearch_sure) { //确定

            // Works like the search button, except for the fromOrderPage check below.
            String str = initSearchCondition();

            // 缓存：筛选条件
            setDataCache();

            Intent intent = new Intent();
            intent.putExtra("ORDERDATA", str);
            if (condition != null) {
                intent.putStringArrayListExtra("condition", condition);
            }
            if (mSource == 0 ) {
                intent.putExtra("TITLE", "搜索全部");
                // When the screen was opened from the order page, source 0 also returns its result
                // instead of stacking a second AllOrderActivity.
                if (!fromOrderPage) {
                    intent.setClass(AllOrderCenterSeachActivity.this, AllOrderActivity.class);
                    startActivity(intent);
                } else {
                    setResult(100, intent);
                }
            } else {
                setResult(100, intent);
            }

            AllOrderCenterSeachActivity.this.finish();
            overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);

        } else if (i == 2)  //精确搜索
        {
            // Uses the one-argument overload. This path does not save the cache or pass the
            // condition labels, and it sends no shop, status or exception filters.
            String str = initSearchCondition(mOrdersearch_text.getText() != null ? mOrdersearch_text.getText().toString() : "");

            Intent intent = new Intent();
            intent.putExtra("ORDERDATA", str);

            if (mSource == 0) {
                intent.putExtra("TITLE", "搜索全部");
                intent.setClass(AllOrderCenterSeachActivity.this, AllOrderActivity.class);
                startActivity(intent);
            } else {
                setResult(100, intent);
            }

            AllOrderCenterSeachActivity.this.finish();
            overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);

        }
    }


    /**
     * 获取当前账号的店铺列表
     */
    private void getShopList() {
        // The server method receives a single argument, true.
        List<Object> params = new LinkedList<Object>();
        params.add(true);

        // The handler receives an AjaxInfo in msg.obj. Any failure while reading it, such as a
        // failed cast, is reported through DialogJst.showError instead of being thrown.
        WMSHttpUtil.postObject("/mobile/service/shop/shop.aspx", "GetShopList", params, this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    AjaxInfo info = (AjaxInfo) msg.obj;
                    if (info.IsSuccess) {
                        JSONArray s = (JSONArray) info.Obj;

                        // A successful reply with no array shows nothing. Otherwise mData is
                        // replaced before the popup is built, so later positions refer to this
                        // list.
                        if (s != null) {
                            mData = handleLoadData(s);
                            new OrderInfoSelectPopupWindowView(AllOrderCenterSeachActivity.this, "选择店铺", mData);
                        }

                    } else {
                        // Shown for any reply that is not a success, not only for an empty shop
                        // list.
                        showToast("暂无店铺");
                    }

                } catch (Exception e) {
                    DialogJst.showError(AllOrderCenterSeachActivity.this, e, 4);
                }
            }
        });
    }

    /**
     * Shop list from the most recent fetch. handlePopupWindowDeal looks up chosen positions in it,
     * so it must be filled before a choice arrives.
     */
    private List<AllOrderInfoSearchShopInfo> mData;

    /**
     * Copies each JSON object field by field. fastjson's getIntValue gives 0 for a missing key and
     * getString gives null, so a partial entry still produces a bean.
     */
    private List<AllOrderInfoSearchShopInfo> handleLoadData(JSONArray s) {
        List<AllOrderInfoSearchShopInfo> data = new LinkedList<AllOrderInfoSearchShopInfo>();
        AllOrderInfoSearchShopInfo value;

        for (int i = 0; i < s.size(); i++) {
            JSONObject t = s.getJSONObject(i);
            value = new AllOrderInfoSearchShopInfo();
            value.co_id = t.getIntValue("co_id");
            value.created = t.getString("created");
            value.modified = t.getString("modified");
            value.shop_id = t.getIntValue("shop_id");
            value.shop_name = t.getString("shop_name");
            value.shop_site = t.getString("shop_site");
            value.shop_type = t.getString("shop_type");
            value.shop_url = t.getString("shop_url");
            data.add(value);
        }
        return data;
    }

    /**
     * 获取筛选条件生成json对象
     *
     * @return
     */
    private String initSearchCondition() {
        // 选择的店铺
        if (!StringUtil.isEmpty(shopname)) {
            // condition collects display labels in this order: shop names, status codes, question
            // types, search text, start date, end date. It is a field that nothing here clears, so
            // a second call in the same activity adds to the earlier labels. Empty pieces from the
            // split are skipped.
            String[] shopArray = StringUtil.split(shopname, '|');
            for (int i = 0; i < shopArray.length; i++) {
                if (!StringUtil.isEmpty(shopArray[i])) {
                    condition.add(shopArray[i]);
                }
            }
        }
        // 输入搜索框中得内容
        String sendsearch = "";
        if (mOrdersearch_text.getText() != null) {
            sendsearch = mOrdersearch_text.getText().toString();
        }else{
            sendsearch = "";
        }
        // The same selections feed both the request bean and the condition labels.
        List<String> selectedOrderStatus = getSelectedOrderStatus();
        List<String> selectedQuestionType = getSelectedQuestionType();

        for (int i = 0; i < selectedOrderStatus.size(); i++) {
            if (!StringUtil.isEmpty(selectedOrderStatus.get(i))) {
                condition.add(selectedOrderStatus.get(i));
            }
        }
        for (int i = 0; i < selectedQuestionType.size(); i++) {
            if (!StringUtil.isEmpty(selectedQuestionType.get(i))) {
                condition.add(selectedQuestionType.get(i));
            }
        }

        OrderCenterSearchConditionBean beanCondition = new OrderCenterSearchConditionBean();
        // The search text is read again here, so its label comes after the status and exception
        // labels.
        if (mOrdersearch_text.getText() != null) {
            sendsearch = mOrdersearch_text.getText().toString();
            if (!StringUtil.isEmpty(sendsearch)) {
                condition.add(sendsearch);
            }
        }
        // With no start date, the sentinel "2001-01-01" goes into Date_begin. It is cleared back
        // to an empty string after serialising, so the cache and the screen never show it.
        if (mOrdersearch_start_time.getText() != null
                && !StringUtil.isEmpty(mOrdersearch_start_time.getText().toString())) {
            startTime = mOrdersearch_start_time.getText().toString();
            if (!StringUtil.isEmpty(startTime)) {
                condition.add(startTime);
            }
        } else {
            startTime = "2001-01-01";
        }
        // An empty end label leaves endTime as it was: the cached value, the last pick, or ""
        // after a reset.
        if (mOrdersearch_end_time.getText() != null) {
            if (!StringUtil.isEmpty(mOrdersearch_end_time.getText().toString())) {
                endTime = mOrdersearch_end_time.getText().toString();
                if (!StringUtil.isEmpty(endTime)) {
                    condition.add(endTime);
                }
            }
        }

        String type = "";
        // Maps the source to the server's search type. Sources 0, 10, 6 and any unlisted code send
        // an empty type.
        switch (mSource) {
            case 0:
                type = "";
                break;
            case 1:
                type = "waitconfirm";
                break;
            case 2:
                type = "message";
                break;
            case 3:
                type = "merge";
                break;
            case 4:
                type = "waitdeliver";
                break;
            case 5:
                type = "question";
                break;
            default:
                break;
        }
        // The filtered search always asks for the first page of 10 rows.
        beanCondition.PageIndex = 1;
        beanCondition.PageSize = 10;
        beanCondition.SendSearch = sendsearch;
        beanCondition.SearchType = type;
        beanCondition.Receiver = "";
        beanCondition.SoId = "";
        beanCondition.OrderId = 0;
        beanCondition.Date_begin = startTime;
        beanCondition.Date_end = endTime;
        beanCondition.Status = selectedOrderStatus;
        beanCondition.QuestionType = selectedQuestionType;
        // Passes the live mShopId list, which is empty when no shop is chosen.
        beanCondition.ShopId = mShopId;
        beanCondition.KeyType = keyType;

        // Serialised before the sentinel is cleared, so the request still carries "2001-01-01" for
        // a missing start date.
        String str = JSONObject.toJSON(beanCondition).toString();
        if ("2001-01-01".equals(startTime)) {
            startTime = "";
        }

        return str;
    }

    /**
     * 获取筛选条件生成json对象（精确搜索）
     *
     * @return
     */
    private String initSearchCondition(String sendsearch) {
        // The exact search sends only the keyword, the dates, keyType, a null ShopId and 100 rows;
        // Status and QuestionType keep whatever the bean starts with. startTime is sent as it
        // stands, which can be an empty string here instead of the sentinel.
        OrderCenterSearchConditionBean beanCondition = new OrderCenterSearchConditionBean();
        beanCondition.PageIndex = 1;
        beanCondition.PageSize = 100;
        beanCondition.SendSearch = sendsearch;
        beanCondition.SearchType = "";
        beanCondition.Receiver = "";
        beanCondition.SoId = "";
        beanCondition.OrderId = 0;
        beanCondition.Date_begin = startTime;
        beanCondition.Date_end = endTime;
        beanCondition.ShopId = null;
        beanCondition.KeyType = keyType;


        String str = JSONObject.toJSON(beanCondition).toString();

        return str;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returns early when there is no result data, so the search box keeps its text.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case 0:
                // Request code 0 comes from the scan button. The scanned text replaces whatever
                // was typed.
                String result = data.getStringExtra("text");
                mOrdersearch_text.setText(result);
                break;
        }
    }

    /**
     * 获取已经选中的订单状态
     *
     * @return
     */
    private List<String> getSelectedOrderStatus() {
        // Codes are matched by position and follow the order of orderStatusNames. For example,
        // index 2 "已付款待审核" maps to "waitconfirm". An index past the end of this table makes the
        // whole method return null.
        String[] orderStatusStr = new String[]{"waitpay", "sent", "waitconfirm", "waitdeliver", "WaitOuterSent", "cancelled",
                "merged", "split"};

        // A new list on each call. Status codes go in index order, not in the order the user
        // tapped them.
        List<String> status = new ArrayList<String>();
        status.clear();
        try {
            for (int i = 0; i < statusList1.size(); i++) {
                if (statusList1.get(i).mIsChecked) {
                    status.add(orderStatusStr[i]);
                }
            }
        } catch (Exception e) {
            return null;
        }
        return status;
    }

    /**
     * 获取已经选中的异常类型
     *
     * @return
     */
    private List<String> getSelectedQuestionType() {
        // "全部异常单" is sent as "ALL" and "全部非异常单" as "NONE"; the other labels are sent as written.
        // For example, checking 缺货 and 全部异常单 gives ["ALL", "缺货"].
        List<String> questionType = new ArrayList<String>();
        questionType.clear();
        for (int i = 0; i < exceptionList1.size(); i++) {
            if (exceptionList1.get(i).mIsChecked) {
                if ("全部异常单".equals(exceptionList1.get(i).mName)) {
                    questionType.add("ALL");
                } else if ("全部非异常单".equals(exceptionList1.get(i).mName)) {
                    questionType.add("NONE");
                } else {
                    questionType.add(exceptionList1.get(i).mName);
                }
            }
        }
        for (int i = 0; i < exceptionList2.size(); i++) {
            if (exceptionList2.get(i).mIsChecked) {
                // Two warehouse labels add an extra server label in front of their own. For
                // example, checking 线上换品 and 黑名单 gives ["对应线上换了商品", "线上换品", "黑名单"].
                if ("线上换品".equals(exceptionList2.get(i).mName)) {// 仓库异常过滤条件特殊处理
                    questionType.add("对应线上换了商品");
                }
                if ("线上改地址".equals(exceptionList2.get(i).mName)) {
                    questionType.add("线上修改了地址");
                }
                questionType.add(exceptionList2.get(i).mName);
            }
        }
        for (int i = 0; i < exceptionList3.size(); i++) {
            if (exceptionList3.get(i).mIsChecked) {
                // Labels in the third exception group are sent unchanged.
                questionType.add(exceptionList3.get(i).mName);
            }
        }
        return questionType;
    }

    /**
     * 重置所有筛选条件
     */
    private void reSetAll() {
        // Any exception during the reset is caught and the method stops quietly, so a failure
        // part-way leaves a partial reset.
        try {
            mOrdersearch_text.setText("");
            mOrdersearch_text.setHint("输入订单号/支付单号/账号/收货人");
            mOrdersearch_select_shopname.setText("暂未选择店铺");
            mOrdersearch_start_time.setText("");
            mOrdersearch_end_time.setText("");
            mOrdersearch_start_time.setHint("订单开始时间");
            mOrdersearch_end_time.setHint("订单结束时间");
            // Clears the shop ids in place, so the list reference used in earlier beans and in the
            // cache stays the same object.
            mShopId.clear();
            shopname = "";
            startTime = "";
            endTime = "";
            // Unchecks every bean, including those in groups that are hidden for this source.
            if (statusList1 != null && statusList1.size() > 0) {
                for (int i = 0; i < statusList1.size(); i++) {
                    statusList1.get(i).mIsChecked = false;
                }
            }
            if (exceptionList1 != null && exceptionList1.size() > 0) {
                for (int i = 0; i < exceptionList1.size(); i++) {
                    exceptionList1.get(i).mIsChecked = false;
                }
            }
            if (exceptionList2 != null && exceptionList2.size() > 0) {
                for (int i = 0; i < exceptionList2.size(); i++) {
                    exceptionList2.get(i).mIsChecked = false;
                }
            }
            if (exceptionList3 != null && exceptionList3.size() > 0) {
                for (int i = 0; i < exceptionList3.size(); i++) {
                    exceptionList3.get(i).mIsChecked = false;
                }
            }
            // An adapter is null when its group was never shown for this source, and the checks
            // skip it.
            if (mDefinedTagAdapter1 != null) {
               mDefinedTagAdapter1.notifyDataChanged();
            }
            if (mDefinedTagAdapter2 != null) {
               mDefinedTagAdapter2.notifyDataChanged();
            }
            if (mDefinedTagAdapter3 != null) {
               mDefinedTagAdapter3.notifyDataChanged();
            }
            if (mDefinedTagAdapter4 != null) {
               mDefinedTagAdapter4.notifyDataChanged();
            }

            // Saves the cleared filter at once, so the next visit opens blank even if the user
            // leaves without searching.
            setDataCache();
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Formats today as yyyy-MM-dd and also stores it in currentTime.
     */
    private String getCurrentTime() {
        Date currentDate = new Date(System.currentTimeMillis());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        currentTime = format.format(currentDate);
        return currentTime;
    }

    /**
     * Dialog 1 fills the start label and dialog 2 the end label. DatePickerDialog months are
     * zero-based, so 5 is June; any other id returns no dialog.
     */
    @Override
    public Dialog onCreateDialog(int id) {
        switch (id) {
            case 1:
                return new DatePickerDialog(this, mdateListener1, 2017, 5, 0);
            case 2:
                return new DatePickerDialog(this, mdateListener2, 2017, 5, 5);
        }

        return null;
    }

    /**
     * Adds 1 because DatePicker reports months from 0.
     */
    private DatePickerDialog.OnDateSetListener mdateListener1 = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear + 1;
            mDay = dayOfMonth;
            display(mOrdersearch_start_time);
        }
    };

    private DatePickerDialog.OnDateSetListener mdateListener2 = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear + 1;
            mDay = dayOfMonth;
            display(mOrdersearch_end_time);
        }
    };

    /**
     * The fields are joined without zero padding. For example, month index 5 and day 3 give
     * "-6-3", where the yyyy-MM-dd format used elsewhere gives "-06-03".
     */
    public void display(TextView tx) {
        tx.setText(new StringBuffer().append(mYear).append("-").append(mMonth).append("-").append(mDay));
    }

    public void handlePopupWindowDeal(List<Integer> choosenumber) {
        // choosenumber holds positions in mData from the last shop fetch. For shops A, B, C,
        // positions [0, 2] give "A | C" and make mShopId those two shop_id values, replacing the
        // ids chosen before. An empty choice or any error shows "暂未选择店铺" in the lighter colour.
        StringBuilder strb = new StringBuilder();
        int i = 0;
        mShopId.clear();
        try {
            while (i < choosenumber.size()) {
                if (i == choosenumber.size() - 1) {
                    strb.append((mData.get(choosenumber.get(i))).shop_name);
                } else {
                    strb.append((mData.get(choosenumber.get(i))).shop_name);
                    strb.append(" | ");
                }
                mShopId.add(mData.get(choosenumber.get(i)).shop_id);
                i++;
            }
            shopname = strb.toString();
            mOrdersearch_select_shopname.setText(shopname);
            mOrdersearch_select_shopname.setTextColor(getResources().getColor(R.color.reportform_text_color_555));
            if (choosenumber.size() == 0) {
                mOrdersearch_select_shopname.setText("暂未选择店铺");
                mOrdersearch_select_shopname.setTextColor(getResources().getColor(R.color.reportform_text_color_999));
            }
        } catch (Exception e) {
            mOrdersearch_select_shopname.setText("暂未选择店铺");
            mOrdersearch_select_shopname.setTextColor(getResources().getColor(R.color.reportform_text_color_999));
        }

    }

    /**
     * 加入缓存
     */
    private void setDataCache() {
        // Stores the live lists and values under fixed keys. getCacheData reads back shopid,
        // shopname, starttime, endtime and each bean's mName and mIsChecked.
        if (cacheData == null) {
            cacheData = new JSONObject();
        }
        cacheData.put("shopid", mShopId);
        cacheData.put("shopname", shopname);
        cacheData.put("starttime", startTime);
        cacheData.put("endtime", endTime);
        cacheData.put("statusList1", statusList1);
        cacheData.put("exceptionList1", exceptionList1);
        cacheData.put("exceptionList2", exceptionList2);
        cacheData.put("exceptionList3", exceptionList3);

        // addConfData writes under the same key that getCacheData reads through
        // AppConfig.getMapValObject.
        addConfData(key, cacheData);
    }

    /**
     * 取缓存
     */
    private void getCacheData() {
        // Any exception ends the restore quietly. Fields reached before the error keep their
        // restored values and the rest keep their defaults; for example, a cache without "shopid"
        // stops at the first loop and restores nothing.
        try {
            Object cacheObj = AppConfig.getMapValObject(key);
            if (cacheObj != null && !StringUtil.isEmpty(cacheObj.toString())) {
                // Round-trips the stored object through a JSON string, so a map or a string in the
                // config both give a JSONObject.
                cacheData = JSON.parseObject(JSON.toJSONString(cacheObj));
                JSONArray jsonArray = cacheData.getJSONArray("shopid");
                for (int i = 0; i < jsonArray.size(); i++) {
                    // Ids are parsed from their string form, so numbers stored as numbers or as
                    // strings both work.
                    int shopid = StringUtil.str2int(jsonArray.get(i).toString());
                    mShopId.add(shopid);
                }

                // The beans are appended to lists that start empty. This works because the method
                // runs once, from initData, before any adapter fills the lists.
                JSONArray jsonArray1 = cacheData.getJSONArray("statusList1");
                for (int i = 0; i < jsonArray1.size(); i++) {
                    OrderSearchItemBean orderSearchItemBean = new OrderSearchItemBean();
                    orderSearchItemBean.mName = ((JSONObject) jsonArray1.get(i)).getString("mName");
                    orderSearchItemBean.mIsChecked = ((JSONObject) jsonArray1.get(i)).getBoolean("mIsChecked");
                    statusList1.add(orderSearchItemBean);
                }
                JSONArray jsonArray2 = cacheData.getJSONArray("exceptionList1");
                for (int i = 0; i < jsonArray2.size(); i++) {
                    OrderSearchItemBean orderSearchItemBean = new OrderSearchItemBean();
                    orderSearchItemBean.mName = ((JSONObject) jsonArray2.get(i)).getString("mName");
                    orderSearchItemBean.mIsChecked = ((JSONObject) jsonArray2.get(i)).getBoolean("mIsChecked");
                    exceptionList1.add(orderSearchItemBean);
                }
                JSONArray jsonArray3 = cacheData.getJSONArray("exceptionList2");
                for (int i = 0; i < jsonArray3.size(); i++) {
                    OrderSearchItemBean orderSearchItemBean = new OrderSearchItemBean();
                    orderSearchItemBean.mName = ((JSONObject) jsonArray3.get(i)).getString("mName");
                    orderSearchItemBean.mIsChecked = ((JSONObject) jsonArray3.get(i)).getBoolean("mIsChecked");
                    exceptionList2.add(orderSearchItemBean);
                }
                JSONArray jsonArray4 = cacheData.getJSONArray("exceptionList3");
                for (int i = 0; i < jsonArray4.size(); i++) {
                    OrderSearchItemBean orderSearchItemBean = new OrderSearchItemBean();
                    orderSearchItemBean.mName = ((JSONObject) jsonArray4.get(i)).getString("mName");
                    orderSearchItemBean.mIsChecked = ((JSONObject) jsonArray4.get(i)).getBoolean("mIsChecked");
                    exceptionList3.add(orderSearchItemBean);
                }

                // These three are read last, so an error in any list loop leaves them at their
                // defaults.
                shopname = cacheData.getString("shopname");
                startTime = cacheData.getString("starttime");
                endTime = cacheData.getString("endtime");
            }
        } catch (Exception e) {

        }
    }

    /**
     * 订单查询方式
     */
    private View resultStyleSelectBtn;
    private MPopWindow resultStyleSelectWindow;
    private View popuView = null;

    /**
     * The popup is built only on first use. yOff is measured then, from the bottom of the layout
     * view plus the status bar height, and reused on later opens.
     */
    private void showResultStyleSelectWindow() {
        if (resultStyleSelectWindow == null) {
            popuView = getLayoutInflater().inflate(R.layout.popu_order_style_search, null);
            resultStyleSelectWindow = new MPopWindow(popuView , this,true);
            yOff = findViewById(R.id.layout).getBottom() + DisplayUtil.getStatusBarHeight(this);
            group = (RadioGroup) popuView.findViewById(R.id.group);
            group.setOnCheckedChangeListener(this);
            RadioButton rb = ((RadioButton) group.getChildAt(0));
            // The first radio button is checked when the popup is first built.
            rb.setChecked(true);
        }
        resultStyleSelectWindow.showPop(titleTxt , Gravity.TOP | Gravity.LEFT, 0, yOff, 0);

    }

    RadioGroup group;

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Looks up the checked button inside the popup view. Its visible label becomes keyType,
        // which both request builders send as KeyType.
        RadioButton button = (RadioButton) popuView.findViewById(checkedId);
        keyType = button.getText().toString();
        keyTypeText.setText(keyType);
        resultStyleSelectWindow.dismiss();
        // Account and receiver searches hide the scan button; every other keyword type shows it.
        if (keyType.equals("账号") || keyType.equals("收货人")) {
            mScanButton.setVisibility(View.GONE);
        } else {
            mScanButton.setVisibility(View.VISIBLE);
        }
    }
    int yOff = 0;

    private void addViewToList() {

    }
}
