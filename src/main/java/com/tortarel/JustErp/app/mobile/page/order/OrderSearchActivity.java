/*
 * Order search screen. It builds a SearchOrderModel from the launching intent and shows the
 * filters that model already holds: key type and text, date type and range, shops, distributors,
 * suppliers, order statuses, exception types, and include and exclude labels. The user edits these
 * through popups and pickers. Each popup callback writes its selection into the model, then the
 * matching init method redraws that row from the model. On commit the model either starts
 * OrderListActivity or is posted on the EventBus, and the screen finishes. Shop, exception-type
 * and label lists are fetched on first tap; distributor and supplier lists are fetched during
 * onCreate.
 */
package com.tortarel.JustErp.app.mobile.page.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.tortarel.JustErp.app.mobile.MobileBaseActivity;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.order.model.SearchOrderModel;
import com.tortarel.JustErp.app.mobile.page.order.model.SupplierModelBean;
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.AllOrderInfoSearchShopInfo;
import com.tortarel.JustErp.app.mobile.page.report.bean.TagBean;
import com.tortarel.JustErp.app.mobile.page.supply.bean.DistributorsBean;
import com.tortarel.JustErp.common.ui.FlowLayout.TagFlowLayout;
import com.tortarel.JustErp.common.ui.commonpop.CommonMenuPop;
import com.tortarel.JustErp.common.ui.commonpop.CommonPopItemBean;
import com.tortarel.JustErp.common.util.DateUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.TimeSelector;
import com.tortarel.JustErp.lib.logic.adapter.CommonTagFlowAdapter;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.CommonTagFlowBean;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.style.view.MPopWindow;
import com.tortarel.JustErp.lib.utils.CommonUtil;
import com.dalreren.LabelTagPopupView;
import com.dalreren.ListPopupView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Handles its own clicks in onClick by comparing view ids. The searchOrderModel field is the
 * single place where every filter selection is kept until commit.
 */
public class OrderSearchActivity extends MobileBaseActivity implements View.OnClickListener {

    private ImageView scanImg;
    private EditText searchEdit;
    private TextView selectedShopsText, startDateText, endDateText, keyTypeText, dateTitleText;
    private TimeSelector timeSelector;
    private MPopWindow dateTypeSelectWindow;
    /**
     * Copied from searchOrderModel.type in initData. Values 0 to 7 choose the title, 5 swaps the
     * order-status section for the exception section, and 0 shows both sections. The value is
     * written back to the model on commit.
     */
    private int type = 0;//跳转类型
    /**
     * Read from the "isFromSearchPage" extra. When true, doCommit posts the model on the EventBus
     * instead of starting OrderListActivity.
     */
    private boolean isFromOrderListPage = false;
    /**
     * Holds the search text after doCommit has turned full-width commas into ASCII commas.
     */
    private String sendSearch = "";// 搜索关键字
    public String searchType = "";
    public String keyType = "";
    public String startDate = "";
    public String endDate = "";
    /**
     * Seed date for the time selector. It starts as the time the activity was created, and
     * showTimeSelector overwrites it with the start or end text when that text is not empty. The
     * last value is kept between openings.
     */
    public String cacheDate = DateUtil.getNowTime("yyyy-MM-dd HH:mm:ss");
    public SearchOrderModel searchOrderModel;
    private CommonMenuPop mMenuPop;
    /**
     * Tells the TimeSelector handler which text view gets the picked time. onClick must set it
     * before showTimeSelector runs.
     */
    private boolean isStartDateClick = true;
    /**
     * Set in initViewData to the position of a restored KeyTypeName in keyTypeNameArray. It stays
     * 0 when there is no match.
     */
    private int keyTypeIndex = 0;//KeyTypeNameArray的索引
    /**
     * Only searched by initViewData to find keyTypeIndex. The labels in the key-type popup come
     * from showCommonPop instead.
     */
    private String[] keyTypeNameArray = {"内部订单", "线上订单", "支付订单", "买家账号", "收货人"};
    /**
     * Runs parallel to searchTypeArray: label i pairs with status code i, and both arrays hold 11
     * entries. getTagBeanList indexes the two arrays together, so any addition must be made to
     * both at the same position.
     */
    public static String[] statuTagArray = {"待付款", "已付款待审核", "财务审核-已审核待财审", "已审核待配快递", "发货中（打单拣货）", "已发货", "异常",
            "等供销商|外仓发货", "已取消", "被合并", "被拆分"};
    /**
     * Status codes stored in the model's Status list. getStatusList collects the codes of checked
     * tags in this array's order.
     */
    public static String[] searchTypeArray = {"waitpay", "waitconfirm", "waitfconfirm", "waitdeliver", "delivering", "sent",
            "question", "WaitOuterSent", "cancelled", "merged", "split"};
    /**
     * Built once in initData with one bean per status. The isChecked flags on these beans are the
     * source from which getStatusList rebuilds Status.
     */
    private List<CommonTagFlowBean> mOrderStatusList = new ArrayList<>(); // 订单状态列表
    /**
     * Empty until getExceptionStatus succeeds. Each bean uses the exception type name as both
     * label and tag.
     */
    private List<CommonTagFlowBean> mExceptionStatusList = new ArrayList<>();//异常状态列表
    /**
     * Filled by getDistributorDate during onCreate. Each bean's tag is a co_id2 value and is
     * matched against DrpCoId.
     */
    private List<CommonTagFlowBean> mDistributorsList = new ArrayList<>();//分销商列表
    /**
     * Filled by getSupplierData during onCreate. Each bean's tag is the supplier value and is
     * matched against DrpCoIdTo.
     */
    private List<CommonTagFlowBean> mSupplierList = new ArrayList<>();//供销商列表
    /**
     * Filled by getShopList on the first shop tap. Tags are shop ids in string form, so they are
     * compared with String.valueOf of the ints in ShopId.
     */
    private List<CommonTagFlowBean> mShopList = new ArrayList<>(); // 店铺列表
    /**
     * Filled together with mExcludeList by one getOrderLabels response, so tapping either label
     * row loads both lists.
     */
    private List<CommonTagFlowBean> mIncludeList = new ArrayList<>(); // 包含标记列表
    private List<CommonTagFlowBean> mExcludeList = new ArrayList<>(); // 排除标记列表

    /**
     * The four tag rows only display selections. Only the order-status row ever becomes checkable,
     * and only while it is expanded.
     */
    private TagFlowLayout mTflOrderStatus, mTflExceptionStatus, mTflIncludeLabel, mTflExcludeLabel;
    private RelativeLayout mRlSelectDistributor, mRlSelectSupplier, mRlSelectExceptionStatus,
            mRlSelectIncludeLabel, mRlSelectExcludeLabel, mRlSelectOrderStatus;
    private TextView mTvShopNum, mTvDistributorNum, mTvSupplierNum, mTvOrderStatusNum, mTvExceptionStatusNum,
            mTvIncludeLabelNum, mTvExcludeLabelNum, mTvDistributorHint, mTvSupplierHint, mTvOrderStatusHint,
            mTvExceptionStatusHint, mTvIncludeLabelHint, mTvExcludeLabelHint;
    private ListPopupView mDistributorsPopView, mSupplierPopView, mShopPopView;
    private LabelTagPopupView mExceptionStatusPopupView, mIncludePopupView, mExcludePopupView;
    private CommonTagFlowAdapter mOrderStatusAdapter, mExceptionStatusAdapter, mIncludeAdapter, mExcludeAdapter;
    /**
     * True while the status row shows every status as checkable (openOrderStatus). False while it
     * shows only the checked ones, read-only (initOrderStatus).
     */
    private boolean isOrderStatusExpend = false;//默认关闭
    private ImageView mIvOrderStatus;
    private String mTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_search);
        // Order matters. initData picks the title and builds mOrderStatusList, which initCompose
        // draws. initCompose binds the views that initListener and the network callbacks touch.
        initData();
        initCompose();
        initListener();
        // Both requests run at once. Their callbacks fill the distributor and supplier lists and
        // show or hide those rows.
        getDistributorDate();
        getSupplierData();
    }

    private void initData() {
        Intent intent = getIntent();
        // The key matches the one written by the static open methods.
        isFromOrderListPage = intent.getBooleanExtra("isFromSearchPage", false);
        searchOrderModel = (SearchOrderModel) intent.getSerializableExtra("SearchOrderModel");
        // open() without a model sends no extra. A fresh model is then created, and its defaults
        // decide the type and the empty filters.
        if (searchOrderModel == null) {
            searchOrderModel = new SearchOrderModel();
        }
        this.type = searchOrderModel.type;
        // A type outside 0 to 7 matches no case and leaves mTitle null.
        switch (type) {
            case 0:
                mTitle = "搜索全部订单";
                break;
            case 1:
                mTitle = "搜索待审核订单";
                break;
            case 2:
                mTitle = "搜索未处理留言订单";
                break;
            case 3:
                mTitle = "搜索合并或重复订单";
                break;
            case 4:
                mTitle = "搜索已审待配快递订单";
                break;
            case 5:
                mTitle = "搜索异常订单";
                // The exception-order search hides the general status row and shows only the
                // exception-type row.
                findViewById(R.id.ll_order_status).setVisibility(View.GONE);
                findViewById(R.id.ll_exception_status).setVisibility(View.VISIBLE);
                break;
            case 6:
                mTitle = "搜索财务审核订单";
                break;
            case 7:
                mTitle = "搜索未处理备注订单";
                break;
        }
        // Status codes already in the model come back as checked tags. A model returned from the
        // list page therefore reopens with the same statuses ticked.
        mOrderStatusList.addAll(getTagBeanList(statuTagArray, searchTypeArray, searchOrderModel.Status));
        // Type 0 shows both rows. Types other than 0 and 5 keep whatever visibility the layout
        // defines.
        if (type == 0) {
            findViewById(R.id.ll_order_status).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_exception_status).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds the views, then builds adapters and the time selector before initViewData.
     * initViewData draws through those adapters.
     */
    private void initCompose() {
        initTitleLayout(mTitle);
        keyTypeText = (TextView) findViewById(R.id.tv_keytype);
        scanImg = (ImageView) findViewById(R.id.ordersearch_scan);
        searchEdit = (EditText) findViewById(R.id.ed_search);
        selectedShopsText = (TextView) findViewById(R.id.tv_shop_selected);
        dateTitleText = (TextView) findViewById(R.id.tv_titie_date);
        startDateText = (TextView) findViewById(R.id.tv_date_start);
        endDateText = (TextView) findViewById(R.id.tv_date_end);

        mRlSelectDistributor = (RelativeLayout) findViewById(R.id.rl_select_distributor);
        mRlSelectSupplier = (RelativeLayout) findViewById(R.id.rl_select_supplier);
        mRlSelectOrderStatus = (RelativeLayout) findViewById(R.id.rl_select_order_status);
        mRlSelectExceptionStatus = (RelativeLayout) findViewById(R.id.rl_select_exception_status);
        mRlSelectIncludeLabel = (RelativeLayout) findViewById(R.id.rl_select_include_label);
        mRlSelectExcludeLabel = (RelativeLayout) findViewById(R.id.rl_select_exclude_label);

        mTvShopNum = (TextView) findViewById(R.id.tv_shop_choose_num);
        mTvDistributorNum = (TextView) findViewById(R.id.tv_distributor_choose_num);
        mTvSupplierNum = (TextView) findViewById(R.id.tv_supplier_choose_num);
        mTvOrderStatusNum = (TextView) findViewById(R.id.tv_order_status_num);
        mTvExceptionStatusNum = (TextView) findViewById(R.id.tv_exception_status_num);
        mTvIncludeLabelNum = (TextView) findViewById(R.id.tv_include_label_num);
        mTvExcludeLabelNum = (TextView) findViewById(R.id.tv_exclude_label_num);

        mTvDistributorHint = (TextView) findViewById(R.id.tv_distributor_hint);
        mTvSupplierHint = (TextView) findViewById(R.id.tv_supplier_hint);
        mTvOrderStatusHint = (TextView) findViewById(R.id.tv_order_status_hint);
        mTvExceptionStatusHint = (TextView) findViewById(R.id.tv_exception_status_hint);
        mTvIncludeLabelHint = (TextView) findViewById(R.id.tv_include_label_hint);
        mTvExcludeLabelHint = (TextView) findViewById(R.id.tv_exclude_label_hint);

        mTflOrderStatus = (TagFlowLayout) findViewById(R.id.tfl_order_status);
        mTflExceptionStatus = (TagFlowLayout) findViewById(R.id.tfl_exception_status);
        mTflIncludeLabel = (TagFlowLayout) findViewById(R.id.tfl_include_label);
        mTflExcludeLabel = (TagFlowLayout) findViewById(R.id.tfl_exclude_label);

        mIvOrderStatus = (ImageView) findViewById(R.id.iv_order_status);

        setTagAdapter();
        initTimeSelector();
        initViewData();
    }

    private void setTagAdapter() {
        // All four adapters start non-checkable. openOrderStatus later makes only the status
        // adapter checkable.
        mOrderStatusAdapter = new CommonTagFlowAdapter(this, mTflOrderStatus);
        mTflOrderStatus.setAdapter(mOrderStatusAdapter);
        mOrderStatusAdapter.setCanCheck(false);
        // Runs on each status tag click while the row is expanded. It keeps Status and the count
        // text in step with the tag flags.
        mOrderStatusAdapter.setOnTagClickListener(new CommonTagFlowAdapter.OnCommonTagClickListener() {
            @Override
            public void onTagClick(int position, CommonTagFlowBean tagBean) {
                // When the exception status is not checked, its subtypes are cleared, so
                // QuestionType stays empty without that status. setQuestionStatus enforces the
                // reverse direction.
                if ("异常".equals(tagBean.mName) && !tagBean.isChecked) {
                    //当"异常"的按钮未选中时不能选择异常子类型
                    setExceptionStatusUnChecked();
                }
                // Status is rebuilt from every tag flag on each click, so its order follows
                // searchTypeArray rather than the order of clicks.
                searchOrderModel.Status = getStatusList();
                setHasChooseNum(mTvOrderStatusNum, searchOrderModel.Status.size());
                mTvOrderStatusNum.setTextColor(getResources().getColor(searchOrderModel.Status.size() > 0 ? R.color.blue_text : R.color.black_light));
            }
        });
        mExceptionStatusAdapter = new CommonTagFlowAdapter(this, mTflExceptionStatus);
        mTflExceptionStatus.setAdapter(mExceptionStatusAdapter);
        mExceptionStatusAdapter.setCanCheck(false);

        mIncludeAdapter = new CommonTagFlowAdapter(this, mTflIncludeLabel);
        mTflIncludeLabel.setAdapter(mIncludeAdapter);
        mIncludeAdapter.setCanCheck(false);

        mExcludeAdapter = new CommonTagFlowAdapter(this, mTflExcludeLabel);
        mTflExcludeLabel.setAdapter(mExcludeAdapter);
        mExcludeAdapter.setCanCheck(false);
    }

    /**
     * Copies the restored model into the widgets: key type and text, dates, date-type title, then
     * every tag row. It finishes with the status row expanded.
     */
    private void initViewData() {
        // The loop only sets keyTypeIndex. The label shown is the model's KeyTypeName whether or
        // not it matched.
        if (!StringUtil.isEmpty(searchOrderModel.KeyTypeName)) {
            for (int i = 0; i < keyTypeNameArray.length; i++) {
                if (searchOrderModel.KeyTypeName.equals(keyTypeNameArray[i])) {
                    keyTypeIndex = i;
                    break;
                }
            }
            keyTypeText.setText(searchOrderModel.KeyTypeName);
        }
        // Uses whatever label is now shown, or the layout's default when the model had no key
        // type.
        setSearchEditInputType(keyTypeText.getText().toString());
        if (!StringUtil.isEmpty(searchOrderModel.SendSearch)) {
            searchEdit.setText(searchOrderModel.SendSearch);
        }
        if (!StringUtil.isEmpty(searchOrderModel.Date_begin)) {
            // doCommit stores "2000-01-01" when the start date is empty, so that value is shown as
            // blank rather than as a real date.
            if (!searchOrderModel.Date_begin.equals("2000-01-01")) {
                startDateText.setText(searchOrderModel.Date_begin);
            }
        }
        if (!StringUtil.isEmpty(searchOrderModel.Date_end)) {
            endDateText.setText(searchOrderModel.Date_end);
        }
        if (StringUtil.isNotEmpty(searchOrderModel.DateTypeName)) {
            dateTitleText.setText(searchOrderModel.DateTypeName);
        }

        // Each init method reads only the model. Distributor and supplier rows are drawn later,
        // once their lists arrive.
        initOrderStatus();
        initExceptionStatus();
        initIncludeLabel();
        initExcludeLabel();
        initShopLabel();

        // initOrderStatus has just collapsed the row, so this call leaves the screen opening with
        // all statuses visible and checkable.
        openOrderStatus();
    }

    private void initListener() {
        findViewById(R.id.layout_keytype_select).setOnClickListener(this);
        scanImg.setOnClickListener(this);
        findViewById(R.id.rl_select_shop).setOnClickListener(this);
        findViewById(R.id.rl_date_select).setOnClickListener(this);
        // Commits on Enter, acting on the key-up event only. Returning false lets the event
        // continue to the EditText's own handling.
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    doCommit();
                    return false;
                }
                return false;
            }
        });
        startDateText.setOnClickListener(this);
        endDateText.setOnClickListener(this);
        findViewById(R.id.ordersearch_reset).setOnClickListener(this);
        findViewById(R.id.ordersearch_sure).setOnClickListener(this);
        mRlSelectDistributor.setOnClickListener(this);
        mRlSelectSupplier.setOnClickListener(this);
        mRlSelectOrderStatus.setOnClickListener(this);// 订单状态
        mRlSelectExceptionStatus.setOnClickListener(this);//异常状态
        mRlSelectIncludeLabel.setOnClickListener(this);
        mRlSelectExcludeLabel.setOnClickListener(this);
    }

    /**
     * Collapsed form of the status row: arrow turned to -90 degrees, tags not checkable. It shows
     * only the checked beans, or the hint when Status is empty.
     */
    private void initOrderStatus() {
        isOrderStatusExpend = false;
        mIvOrderStatus.setRotation(-90);
        mOrderStatusAdapter.setCanCheck(false);
        if (CommonUtil.isEmptyList(searchOrderModel.Status)) {
            mTvOrderStatusHint.setVisibility(View.VISIBLE);
            mTflOrderStatus.setVisibility(View.GONE);
            setHasChooseNum(mTvOrderStatusNum, 0);
        } else {
            mTvOrderStatusHint.setVisibility(View.GONE);
            mTflOrderStatus.setVisibility(View.VISIBLE);
            List<CommonTagFlowBean> orderStatusList = new ArrayList<>();
            // The list is rebuilt from the flags on mOrderStatusList. The count shown here is
            // therefore the number of checked beans.
            for (CommonTagFlowBean orderStatusBean : mOrderStatusList) {
                if (orderStatusBean.isChecked) {
                    orderStatusList.add(orderStatusBean);
                }
            }
            mOrderStatusAdapter.setDate(orderStatusList);
            mOrderStatusAdapter.notifyDataChanged();
            setHasChooseNum(mTvOrderStatusNum, orderStatusList.size());
        }
    }

    /**
     * 展开订单状态
     */
    private void openOrderStatus() {
        // Expanded form: arrow at 0 degrees and the full status list shown. The adapter is made
        // checkable so clicks reach the listener set in setTagAdapter.
        isOrderStatusExpend = true;
        mIvOrderStatus.setRotation(0);
        mTvOrderStatusHint.setVisibility(View.GONE);
        mTflOrderStatus.setVisibility(View.VISIBLE);
        mOrderStatusAdapter.setCanCheck(true);
        mOrderStatusAdapter.setDate(mOrderStatusList);
        mOrderStatusAdapter.notifyDataChanged();
    }

    /**
     * The row is driven by ShopNames alone. For "A|B|C" the count shown is 3, and an empty value
     * shows 0 with blank text.
     */
    private void initShopLabel() {
        if (!StringUtil.isEmpty(searchOrderModel.ShopNames)) {
            selectedShopsText.setText(searchOrderModel.ShopNames);
            // The pipe is escaped because split takes a regular expression, in which a bare "|"
            // means alternation.
            String[] shops = searchOrderModel.ShopNames.split("\\|");
            setHasChooseNum(mTvShopNum, shops.length);
        } else {
            selectedShopsText.setText("");
            setHasChooseNum(mTvShopNum, 0);
        }
    }

    /**
     * Needs both the model's ids and the fetched list, so it does nothing useful until
     * getDistributorDate has filled mDistributorsList.
     */
    private void initDistributorLabel() {
        if (!CommonUtil.isEmptyList(searchOrderModel.DrpCoId) && !CommonUtil.isEmptyList(mDistributorsList)) {
            StringBuilder builder = new StringBuilder();
            // Names are gathered in DrpCoId order by matching each id against bean tags. For ids 7
            // and 9 named A and B, the hint reads "A|B".
            for (String coId2 : searchOrderModel.DrpCoId) {
                for (CommonTagFlowBean bean : mDistributorsList) {
                    if (coId2.equals(bean.tag)) {
                        builder.append(bean.mName).append("|");
                    }
                }
            }
            String hint = builder.toString();
            // The count is the number of stored ids, even when some id found no matching bean.
            setHasChooseNum(mTvDistributorNum, searchOrderModel.DrpCoId.size());
            if (hint.endsWith("|")) {
                mTvDistributorHint.setText(hint.substring(0, hint.length() - 1));
            } else {
                mTvDistributorHint.setText(hint);
            }
        } else {
            setHasChooseNum(mTvDistributorNum, 0);
            mTvDistributorHint.setText("");
        }
    }

    /**
     * Same as initDistributorLabel, but for DrpCoIdTo and mSupplierList. It waits on
     * getSupplierData.
     */
    private void initSupplierLabel() {
        if (!CommonUtil.isEmptyList(searchOrderModel.DrpCoIdTo) && !CommonUtil.isEmptyList(mSupplierList)) {
            StringBuilder builder = new StringBuilder();
            for (String coId2 : searchOrderModel.DrpCoIdTo) {
                for (CommonTagFlowBean bean : mSupplierList) {
                    if (coId2.equals(bean.tag)) {
                        builder.append(bean.mName).append("|");
                    }
                }
            }
            String hint = builder.toString();
            setHasChooseNum(mTvSupplierNum, searchOrderModel.DrpCoIdTo.size());
            if (hint.endsWith("|")) {
                mTvSupplierHint.setText(hint.substring(0, hint.length() - 1));
            } else {
                mTvSupplierHint.setText(hint);
            }
        } else {
            setHasChooseNum(mTvSupplierNum, 0);
            mTvSupplierHint.setText("");
        }
    }

    /**
     * Draws the exception row from QuestionType, using new checked beans made from the stored
     * names rather than the fetched mExceptionStatusList.
     */
    private void initExceptionStatus() {
        if (CommonUtil.isEmptyList(searchOrderModel.QuestionType)) {
            mTvExceptionStatusHint.setVisibility(View.VISIBLE);
            mTflExceptionStatus.setVisibility(View.GONE);
            setHasChooseNum(mTvExceptionStatusNum, 0);
        } else {
            mTvExceptionStatusHint.setVisibility(View.GONE);
            mTflExceptionStatus.setVisibility(View.VISIBLE);
            List<CommonTagFlowBean> exceptionBeanList = new ArrayList<>();
            for (String name : searchOrderModel.QuestionType) {
                exceptionBeanList.add(new CommonTagFlowBean(name, true));
            }
            mExceptionStatusAdapter.setDate(exceptionBeanList);
            mExceptionStatusAdapter.notifyDataChanged();
            setHasChooseNum(mTvExceptionStatusNum, exceptionBeanList.size());
        }
    }

    /**
     * labels may start with "&", a marker that showIncludePop reads as search type 2. It is
     * stripped before splitting, so "&A,B" gives the tags A and B and a count of 2.
     */
    private void initIncludeLabel() {
        if (StringUtil.isEmpty(searchOrderModel.labels)) {
            mTvIncludeLabelHint.setVisibility(View.VISIBLE);
            mTflIncludeLabel.setVisibility(View.GONE);
            setHasChooseNum(mTvIncludeLabelNum, 0);
        } else {
            mTvIncludeLabelHint.setVisibility(View.GONE);
            mTflIncludeLabel.setVisibility(View.VISIBLE);
            String labels = searchOrderModel.labels.startsWith("&") ? searchOrderModel.labels.substring(1) : searchOrderModel.labels;
            String[] tags = labels.split(",");
            setHasChooseNum(mTvIncludeLabelNum, tags.length);
            List<CommonTagFlowBean> includeBeanList = new ArrayList<>();
            for (String mingCheng : tags) {
                includeBeanList.add(new CommonTagFlowBean(mingCheng, true));
            }
            mIncludeAdapter.setDate(includeBeanList);
            mIncludeAdapter.notifyDataChanged();
        }
    }

    private void initExcludeLabel() {
        if (StringUtil.isEmpty(searchOrderModel.nolabels)) {
            mTvExcludeLabelHint.setVisibility(View.VISIBLE);
            mTflExcludeLabel.setVisibility(View.GONE);
            setHasChooseNum(mTvExcludeLabelNum, 0);
        } else {
            mTvExcludeLabelHint.setVisibility(View.GONE);
            mTflExcludeLabel.setVisibility(View.VISIBLE);
            // nolabels carries no prefix and is a plain comma-separated list of label names.
            String[] tags = searchOrderModel.nolabels.split(",");
            setHasChooseNum(mTvExcludeLabelNum, tags.length);
            List<CommonTagFlowBean> excludeBeanList = new ArrayList<>();
            for (String mingCheng : tags) {
                excludeBeanList.add(new CommonTagFlowBean(mingCheng, true));
            }
            mExcludeAdapter.setDate(excludeBeanList);
            mExcludeAdapter.notifyDataChanged();
        }
    }

    /**
     * Shared by the cancel icon and the commit button of the date-type window. Only commit applies
     * a choice, but both dismiss the window.
     */
    View.OnClickListener dateSelectWindowClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.btn_commit) {
                // Reads the group's current check from the popup's root view, not the static
                // checkedId.
                doDateTypeSelect(((RadioGroup) view.getRootView().findViewById(R.id.group)).getCheckedRadioButtonId());
            }
            dateTypeSelectWindow.dismiss();
        }
    };

    /**
     * Static, so the last radio choice outlives this activity instance and is shared by every
     * instance. It changes only in onCheckedChanged; commit reads the radio group's current
     * check instead.
     */
    private static int checkedId;

    /**
     * Routes every registered click. The shop, exception-type and label rows fetch their list on
     * the first tap and open the popup from the fetch callback.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.layout_keytype_select) {//切换搜索类型
            showCommonPop();
        } else if (id == R.id.ordersearch_scan) {
            RouterUtil.gotoZxing(this, 0);
        } else if (id == R.id.rl_select_shop) {
            // An empty fetch leaves mShopList empty, so the next tap requests the list again.
            if (CommonUtil.isEmptyList(mShopList)) {
                getShopList();
            } else {
                showShopPop();
            }
        } else if (id == R.id.rl_date_select) {
            showDateTypeSelecteWindow();
        } else if (id == R.id.tv_date_start) {
            // The flag must be set before showTimeSelector, which reads it for the title and seed
            // date. The TimeSelector handler later reads it to pick the target text.
            isStartDateClick = true;
            showTimeSelector(0);
        } else if (id == R.id.tv_date_end) {
            isStartDateClick = false;
            showTimeSelector(1);
        } else if (id == R.id.ordersearch_reset) {//重置
            // Reset runs only after the user confirms the dialog.
            DialogJst.sendConfrimMessage(mBaseActivity, "是否重置？", new DialogJst.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    doReset();
                }
            });
        } else if (id == R.id.ordersearch_sure) {//提交
            doCommit();
        } else if (id == R.id.rl_select_order_status) {//订单状态
            // Toggles between the collapsed, checked-only view and the expanded, checkable view.
            if (isOrderStatusExpend) {
                initOrderStatus();
            } else {
                openOrderStatus();
            }
        } else if (id == R.id.rl_select_distributor) {//分销商
            // Taps do nothing until the onCreate fetch has supplied at least one distributor. The
            // same holds for suppliers below.
            if (!CommonUtil.isEmptyList(mDistributorsList)) {
                showDistributorPop();
            }
        } else if (id == R.id.rl_select_supplier) {
            if (!CommonUtil.isEmptyList(mSupplierList)) {//供销商
                showSupplierPop();
            }
        } else if (id == R.id.rl_select_exception_status) {//异常状态
            if (CommonUtil.isEmptyList(mExceptionStatusList)) {
                getExceptionStatus();
            } else {
                showExceptionStatusPop();
            }
        } else if (id == R.id.rl_select_include_label) {//包含标签
            if (CommonUtil.isEmptyList(mIncludeList)) {
                // The argument chooses which popup opens after loading: 0 for include, 1 for
                // exclude. Both lists are filled either way.
                getOrderLabels(0);
            } else {
                showIncludePop();
            }
        } else if (id == R.id.rl_select_exclude_label) {//排除标签
            if (CommonUtil.isEmptyList(mExcludeList)) {
                getOrderLabels(1);
            } else {
                showExcludePop();
            }
        }
    }

    /**
     * Clears the filters held in the model and the flags on every cached bean. A row is redrawn
     * only when its model value was non-empty.
     */
    private void doReset() {
        if (mMenuPop != null) {
            // Id 1 is the first menu entry built in showCommonPop. This keeps the menu's selection
            // in step with the label set just below.
            mMenuPop.reset(1);
        }
        keyTypeText.setText("内部单号");
        searchEdit.setText("");
        selectedShopsText.setText("");
        startDateText.setText("");
        endDateText.setText("");

        searchOrderModel.ShopNames = "";
        searchOrderModel.DrpCoIdName = "";
        searchOrderModel.DrpCoIdToName = "";
        // Bean flags are cleared even when Status is already empty, so the expanded row below
        // shows nothing ticked.
        for (CommonTagFlowBean orderStatusBean : mOrderStatusList) {
            orderStatusBean.isChecked = false;
        }
        if (!CommonUtil.isEmptyList(searchOrderModel.Status)) {
            searchOrderModel.Status.clear();
            initOrderStatus();
        }
        // The row always ends expanded. The collapse call above only runs when Status had entries.
        openOrderStatus();

        for (CommonTagFlowBean exceptionBean : mExceptionStatusList) {
            exceptionBean.isChecked = false;
        }
        if (!CommonUtil.isEmptyList(searchOrderModel.QuestionType)) {
            searchOrderModel.QuestionType.clear();
            initExceptionStatus();
        }

        for (CommonTagFlowBean includeBean : mIncludeList) {
            includeBean.isChecked = false;
        }
        if (!StringUtil.isEmpty(searchOrderModel.labels)) {
            searchOrderModel.labels = "";
            initIncludeLabel();
        }

        for (CommonTagFlowBean excludeBean : mExcludeList) {
            excludeBean.isChecked = false;
        }
        if (!StringUtil.isEmpty(searchOrderModel.nolabels)) {
            searchOrderModel.nolabels = "";
            initExcludeLabel();
        }

        for (CommonTagFlowBean distributorBean : mDistributorsList) {
            distributorBean.isChecked = false;
        }
        if (!CommonUtil.isEmptyList(searchOrderModel.DrpCoId)) {
            searchOrderModel.DrpCoId.clear();
            initDistributorLabel();
        }

        for (CommonTagFlowBean shopBean : mShopList) {
            shopBean.isChecked = false;
        }
        if (!CommonUtil.isEmptyList(searchOrderModel.ShopId)) {
            searchOrderModel.ShopId.clear();
            initShopLabel();
        }

        for (CommonTagFlowBean supplierBean : mSupplierList) {
            supplierBean.isChecked = false;
        }
        if (!CommonUtil.isEmptyList(searchOrderModel.DrpCoIdTo)) {
            searchOrderModel.DrpCoIdTo.clear();
            initSupplierLabel();
        }

        // Dropping the popups makes the next tap build them again from the cleared lists, so no
        // old selection state carries over.
        mExceptionStatusPopupView = null;//异常状态
        mIncludePopupView = null;
        mExcludePopupView = null;
        mDistributorsPopView = null;
        mSupplierPopView = null;
        mShopPopView = null;
    }

    /**
     * 提交搜索信息
     */
    private void doCommit() {
        keyType = keyTypeText.getText().toString();
        sendSearch = searchEdit.getText().toString();
        // Full-width commas become ASCII commas, so multi-value searches typed with either comma
        // form arrive alike.
        sendSearch = sendSearch.replaceAll("，", ",");
        startDate = startDateText.getText().toString();
        // An empty start date is sent as "2000-01-01". initViewData hides that value when the
        // screen is reopened with the same model.
        if (startDate.isEmpty()) {
            startDate = "2000-01-01";
        }
        endDate = endDateText.getText().toString();
        selectedShopsText.getText().toString();

        Intent intent = new Intent();
        searchOrderModel.type = type;
        searchOrderModel.SendSearch = sendSearch;
        searchOrderModel.Date_begin = startDate;
        searchOrderModel.Date_end = endDate;
        searchOrderModel.KeyTypeName = keyType;
        // The label-to-field pairs match the entries built in showCommonPop. A label outside these
        // cases sends an empty key type.
        String keytype = "";
        if (keyType.equals("内部单号")) {
            keytype = "o_id";
        } else if (keyType.equals("线上单号")) {
            keytype = "so_id";
        } else if (keyType.equals("支付单号")) {
            keytype = "pay_id";
        } else if (keyType.equals("买家账号")) {
            keytype = "buyer_id";
        } else if (keyType.equals("收货人")) {
            keytype = "receiver";
        } else if (keyType.equals("手机")) {
            keytype = "mobile";
        } else if (keyType.equals("固定电话")) {
            keytype = "phone";
        } else if (keyType.equals("快递单号")) {
            keytype = "l_id";
        } else if (keyType.equals("商品编码")) {
            keytype = "SkuIds";
        } else if (keyType.equals("款式编码")) {
            keytype = "Iids";
        } else if (keyType.equals("商品名称")) {
            keytype = "ItemName";
        } else if (keyType.equals("颜色规格")) {
            keytype = "ItemPv";
        } else if (keyType.equals("备注")) {
            keytype = "remark";
        } else if (keyType.equals("国际运单号")) {
            keytype = "cb_l_id";
        }
        searchOrderModel.KeyType = keytype;
        // A new search always restarts paging at page 1.
        searchOrderModel.PageIndex = 1;
        // Opened from elsewhere, it starts the list screen. Opened from the list page, it posts
        // the model for the existing list to handle.
        if (!isFromOrderListPage) {
            intent.setClass(OrderSearchActivity.this, OrderListActivity.class);
            intent.putExtra("isFromSeachPage", true);
            intent.putExtra("SearchOrderModel", searchOrderModel);
            OrderSearchActivity.this.startActivity(intent);
        } else {
            EventBus.getDefault().post(searchOrderModel);
        }
        // The screen closes on both routes, so any later search reopens it with the model passed
        // in.
        finish();
    }

    /**
     * 将全部状态组装成List<CommonTagFlowBean>
     */
    private List<CommonTagFlowBean> getTagBeanList(String[] str, String[] strId, ArrayList<String> choiceStatus) {
        // str and strId are read by the same index, so strId must be at least as long as str. A
        // bean is checked only when choiceStatus contains its code. For exception types, both
        // arrays hold the same names.
        List<CommonTagFlowBean> list = new ArrayList<>();
        for (int i = 0; i < str.length; i++) {
            CommonTagFlowBean bean = new CommonTagFlowBean();
            bean.mName = str[i];
            bean.tag = strId[i];
            if (choiceStatus != null && choiceStatus.size() > 0) {
                bean.isChecked = choiceStatus.contains(strId[i]);//是否选中
            } else {
                bean.isChecked = false;
            }
            list.add(bean);
        }
        return list;
    }

    /**
     * 获取店铺
     */
    private void getShopList() {
        // The request takes a single argument, true. Success turns each shop into a bean, checked
        // when its id is in ShopId, then opens the popup. An empty result and a failure both show
        // the same toast.
        final List<Object> list = new LinkedList<>();
        list.add(true);
        JustRequestUtil.post(this, "/mobile/service/shop/shop.aspx", "GetShopList", list, new RequestCallBack<List<AllOrderInfoSearchShopInfo>>() {
            @Override
            public void onSuccess(List<AllOrderInfoSearchShopInfo> data, String msg) {
                if (CommonUtil.isEmptyList(data)) {
                    showToast("暂无店铺");
                    return;
                }
                for (AllOrderInfoSearchShopInfo shopBean : data) {
                    CommonTagFlowBean bean = new CommonTagFlowBean(shopBean.shop_name, String.valueOf(shopBean.shop_id), false);
                    if (!CommonUtil.isEmptyList(searchOrderModel.ShopId)) {
                        for (int id : searchOrderModel.ShopId) {
                            if (bean.tag.equals(String.valueOf(id))) {
                                bean.isChecked = true;
                                break;
                            }
                        }
                    }
                    mShopList.add(bean);
                }
                showShopPop();
            }

            @Override
            public void onFailure(int code, String msg) {
                showToast("暂无店铺");
            }
        });
    }

    /**
     * The popup is built once over mShopList, so its checked state lives on those beans between
     * openings. Each confirmation replaces ShopId and ShopNames, for example tags "3" and "8"
     * named A and B become [3, 8] and "A|B".
     */
    private void showShopPop() {
        if (mShopPopView == null) {
            mShopPopView = new ListPopupView(this, mShopList, "选择店铺", false);
            mShopPopView.setOnItemSelectedListener(new ListPopupView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(ArrayList<CommonTagFlowBean> selectedList) {
                    if (searchOrderModel.ShopId == null) {
                        searchOrderModel.ShopId = new ArrayList<>();
                    } else {
                        searchOrderModel.ShopId.clear();
                    }
                    searchOrderModel.ShopNames = "";
                    for (CommonTagFlowBean bean : selectedList) {
                        searchOrderModel.ShopId.add(StringUtil.toInt(bean.tag));
                        searchOrderModel.ShopNames = searchOrderModel.ShopNames + bean.mName + "|";
                    }
                    if (searchOrderModel.ShopNames.endsWith("|")) {
                        searchOrderModel.ShopNames = searchOrderModel.ShopNames.substring(0, searchOrderModel.ShopNames.length() - 1);
                    }
                    initShopLabel();
                }
            });
        }
        mShopPopView.show();
    }

    /**
     * 按日期筛选类型
     */
    private void showDateTypeSelecteWindow() {
        if (dateTypeSelectWindow == null) {
            View view = getLayoutInflater().inflate(R.layout.popu_select_datetype_ordersearch, null);
            dateTypeSelectWindow = new MPopWindow(view, this);
            RadioGroup group = (RadioGroup) view.findViewById(R.id.group);
            for (int i = 0; i < group.getChildCount(); i++) {
                RadioButton btn = (RadioButton) group.getChildAt(i);
                ViewUtil.setRightBtnImg(btn, 0, 0, 26, 17);
                String btnText = btn.getText().toString();
                if (searchOrderModel.DateTypeName.contains(btnText)) {
                    btn.setChecked(true);
                }

            }

            group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup arg0, int id) {
                    checkedId = id;

                }
            });

            view.findViewById(R.id.iv_cancel).setOnClickListener(dateSelectWindowClick);
            view.findViewById(R.id.btn_commit).setOnClickListener(dateSelectWindowClick);
        }
        dateTypeSelectWindow.showPop(keyTypeText, Gravity.CENTER, 0, 0, 0);
    }

    /**
     * Maps the checked radio id to a DateType code and a title. An id matching no button, such as
     * -1 when nothing is checked, leaves DateType as it was and clears the title.
     */
    private void doDateTypeSelect(int id) {
        String title = "";
        if (id == R.id.btn_type_order) {
            searchOrderModel.DateType = "order_date";
            title = "按订单时间筛选";
        } else if (id == R.id.btn_type_fahuo) {
            searchOrderModel.DateType = "send_date";
            title = "按发货时间筛选";
        } else if (id == R.id.btn_type_pay) {
            searchOrderModel.DateType = "pay_date";
            title = "按付款时间筛选";
        } else if (id == R.id.btn_type_fahuo_plan) {
            searchOrderModel.DateType = "plan_delivery_date";
            title = "按计划发货时间筛选";
        }

        dateTitleText.setText(title);
        searchOrderModel.DateTypeName = title;
    }

    /**
     * 展开供选择的搜索类型弹出框
     */
    private void showCommonPop() {
        String str = keyTypeText.getText().toString();
        if (mMenuPop != null && mMenuPop.isShowing()) {
            mMenuPop.dismiss();
        } else {
            if (mMenuPop == null) {
                List<CommonPopItemBean> list = new ArrayList<>();
                list.add(new CommonPopItemBean(1, "o_id", "内部单号"));
                list.add(new CommonPopItemBean(2, "so_id", "线上单号"));
                list.add(new CommonPopItemBean(3, "pay_id", "支付单号"));
                list.add(new CommonPopItemBean(4, "buyer_id", "买家账号"));
                list.add(new CommonPopItemBean(5, "receiver", "收货人"));
                list.add(new CommonPopItemBean(6, "mobile", "手机"));
                list.add(new CommonPopItemBean(7, "phone", "固定电话"));
                list.add(new CommonPopItemBean(8, "l_id", "快递单号"));
                list.add(new CommonPopItemBean(9, "SkuIds", "商品编码"));
                list.add(new CommonPopItemBean(10, "Iids", "款式编码"));
                list.add(new CommonPopItemBean(11, "ItemName", "商品名称"));
                list.add(new CommonPopItemBean(12, "ItemPv", "颜色规格"));
                list.add(new CommonPopItemBean(13, "remark", "备注"));
                CommonPopItemBean cb_l_id = new CommonPopItemBean(14, "cb_l_id", "国际运单号");
                // The international waybill entry, id 14, is added only when the WMS config has
                // IsCb set.
                if (WmsConfig.getInstance().getConfig().IsCb) {
                    list.add(cb_l_id);
                }

                int id = 1;
                for (int i = 0; i < list.size(); i++) {
                    if (TextUtils.equals(str, list.get(i).getTitle())) {
                        id = list.get(i).getId();
                    }
                }
                mMenuPop = new CommonMenuPop(OrderSearchActivity.this, 1L, id);
                mMenuPop.setData(list);
                mMenuPop.setOnPopItemClickedListener(new CommonMenuPop.onPopItemClickListener() {
                    @Override
                    public void onPopItemClick(int position, int type, CommonPopItemBean item) {
                        keyTypeText.setText(item.getTitle());
                        // The scan icon appears only for number- and code-like keys. The larger
                        // right padding leaves room for it beside the text.
                        if ("内部单号".equals(item.getTitle()) ||
                                "线上单号".equals(item.getTitle()) ||
                                "支付单号".equals(item.getTitle()) ||
                                "快递单号".equals(item.getTitle()) ||
                                "国际运单号".equals(item.getTitle()) ||
                                "商品编码".equals(item.getTitle()) ||
                                "款式编码".equals(item.getTitle())) {
                            scanImg.setVisibility(View.VISIBLE);
                            searchEdit.setPadding((int) getResources().getDisplayMetrics().density * 20, 0, (int) getResources().getDisplayMetrics().density * 40, 0);
                        } else {
                            scanImg.setVisibility(View.GONE);
                            searchEdit.setPadding((int) getResources().getDisplayMetrics().density * 20, 0, (int) getResources().getDisplayMetrics().density * 10, 0);
                        }
                        setSearchEditInputType(item.getTitle());
                        // Switching to internal order number clears the text, since the field
                        // becomes number-only and old text may not fit.
                        if ("内部单号".equals(item.getTitle())) {
                            searchEdit.setText("");
                        }
                    }
                });
            }
            mMenuPop.showAsDropDown(findViewById(R.id.layout_keytype_select));
        }
    }

    /**
     * 设置搜索框的输入法
     *
     * @param keyTypeName 搜索名称
     */
    private void setSearchEditInputType(String keyTypeName) {
        if (keyTypeName.equals("内部单号")) { // 内部单号只能输入数字
            searchEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            searchEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        }
    }

    /**
     * Request code 0 matches the scan started in onClick, and the scanned value arrives in the
     * "text" extra. When the key is internal order number, a non-numeric scan is rejected with a
     * toast and the field is left unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) return;
        if (requestCode == 0) {
            String text = data.getStringExtra("text");
            if (StringUtil.equals(keyTypeText.getText().toString(), "内部单号")) {
                if (!StringUtil.isNumber(text)) {
                    showToast("内部订单号必须为数字");
                    return;
                }
            }
            searchEdit.setText(text);
        }
    }

    /**
     * 显示时间选择器
     */
    private void showTimeSelector(int selectPosition) {
        int title;
        //selectPosition 0开始时间 1结束时间
        timeSelector.setIsLoop(false);
        if (isStartDateClick) {
            title = R.string.select_start_time;
            if (!startDateText.getText().toString().equals("")) {
                cacheDate = startDateText.getText().toString();
            }

        } else {
            title = R.string.select_end_time;
            if (!endDateText.getText().toString().equals("")) {
                cacheDate = endDateText.getText().toString();
            }
        }

        // The title string takes the date-type word as a format argument. When DateType is none of
        // these four, the title is not set on this call.
        if ("order_date".equals(searchOrderModel.DateType)) {
            timeSelector.setTitle(getResources().getString(title, "订单"));
        } else if ("send_date".equals(searchOrderModel.DateType)) {
            timeSelector.setTitle(getResources().getString(title, "发货"));
        } else if ("pay_date".equals(searchOrderModel.DateType)) {
            timeSelector.setTitle(getResources().getString(title, "付款"));
        } else if ("plan_delivery_date".equals(searchOrderModel.DateType)) {
            timeSelector.setTitle(getResources().getString(title, "计划发货"));
        }

        // selectPosi is 1 when picking an end date while only the start is set, seeding the picker
        // from the start date. It is -1 when picking a start date while only the end is set.
        // Otherwise it is 0.
        int selectPosi = 0;
        if (selectPosition == 1) {
            //选择结束时间
            if (!StringUtil.isEmpty(startDateText.getText().toString())) {
                if (StringUtil.isEmpty(endDateText.getText().toString())) {
                    cacheDate = startDateText.getText().toString();
                    selectPosi = 1;
                }
            }
        } else {
            //如果开始时间为空而结束时间不为空，则以结束时间为准
            if (StringUtil.isEmpty(startDateText.getText().toString())) {
                if (!StringUtil.isEmpty(endDateText.getText().toString())) {
                    cacheDate = endDateText.getText().toString();
                    selectPosi = -1;
                }
            }
        }

        timeSelector.show(cacheDate, selectPosi);
    }

    /**
     * Built once. The result handler writes to the start or end text according to isStartDateClick
     * at the moment of the pick.
     */
    private void initTimeSelector() {
        if (timeSelector == null) {
            timeSelector = new TimeSelector(OrderSearchActivity.this, new TimeSelector.ResultHandler() {
                @Override
                public void handle(String time) {
                    if (isStartDateClick) {
                        startDateText.setText(time);
                    } else {
                        endDateText.setText(time);
                    }

                }
            }, "", 0);
        }
    }


    /**
     * Returns the codes of checked status beans in searchTypeArray order. An empty list means no
     * status filter.
     */
    public ArrayList<String> getStatusList() {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < mOrderStatusList.size(); i++) {
            CommonTagFlowBean bean = mOrderStatusList.get(i);
            if (bean.isChecked) {
                list.add(bean.tag);
            }
        }
        return list;
    }

    /**
     * Same pattern for exception types, but it returns names, since each bean's name is also its
     * tag.
     */
    private ArrayList<String> getQuestionTypeList() {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < mExceptionStatusList.size(); i++) {
            CommonTagFlowBean bean = mExceptionStatusList.get(i);
            if (bean.isChecked) {
                list.add(bean.mName);
            }
        }
        return list;
    }

    public static void open(Context context, boolean isFromSearchPage) {
        open(context, isFromSearchPage, null);
    }

    /**
     * The model extra is added only when non-null. Otherwise initData starts from a fresh model.
     */
    public static void open(Context context, boolean isFromSearchPage, SearchOrderModel searchOrderModel) {
        Intent intent = new Intent();
        intent.setClass(context, OrderSearchActivity.class);
        intent.putExtra("isFromSearchPage", isFromSearchPage);
        if (searchOrderModel != null) {
            intent.putExtra("SearchOrderModel", searchOrderModel);
        }
        context.startActivity(intent);
    }


    /**
     * 当"异常"的按钮未选中时不能选择异常子类型
     */
    private void setExceptionStatusUnChecked() {
        //异常默认不选
        for (CommonTagFlowBean exceptionBean : mExceptionStatusList) {
            exceptionBean.isChecked = false;
        }
        // The model is cleared and the popup dropped only when subtypes were stored, so the popup
        // is rebuilt from the cleared beans.
        if (!CommonUtil.isEmptyList(searchOrderModel.QuestionType)) {
            searchOrderModel.QuestionType.clear();
            initExceptionStatus();
            mExceptionStatusPopupView = null;
        }
    }

    /**
     * 当选择异常子类型时，异常按钮默认选中
     */
    private void setQuestionStatus() {
        // Called when exception subtypes are chosen. It ticks the exception status, rebuilds
        // Status, and calls initOrderStatus, which also collapses the status row.
        for (int i = 0; i < mOrderStatusList.size(); i++) {
            CommonTagFlowBean bean = mOrderStatusList.get(i);
            if (bean.mName.equals("异常")) {
                if (!bean.isChecked) {
                    bean.isChecked = true;
                    searchOrderModel.Status = getStatusList();
                    initOrderStatus();
                }
            }
        }
    }

    /**
     * 获取用户的分销商
     */
    private void getDistributorDate() {
        // Success turns each distributor into a bean, checked when its co_id2 is in DrpCoId. The
        // row is shown only if at least one arrived, then its label is drawn now that names exist.
        // A failure shows an error dialog and leaves the row as laid out.
        List<Object> list = new ArrayList<>();
        list.add("2");// 获取分销商
        JustRequestUtil.post(this, "/mobile/service/drp/supplier.aspx", "GetShops", list, new RequestCallBack<List<DistributorsBean>>() {

            @Override
            public void onSuccess(List<DistributorsBean> obj, String flag) {
                if (!CommonUtil.isEmptyList(obj)) {
                    for (DistributorsBean bean : obj) {
                        CommonTagFlowBean item = new CommonTagFlowBean(bean.name, bean.co_id2, false);
                        if (!CommonUtil.isEmptyList(searchOrderModel.DrpCoId)) {
                            for (String coId2 : searchOrderModel.DrpCoId) {
                                if (item.tag.equals(coId2)) {
                                    item.isChecked = true;
                                    break;
                                }
                            }
                        }
                        mDistributorsList.add(item);
                    }
                }
                // Runs even when the response was empty, so an empty or null result hides the
                // distributor row.
                LinearLayout container = (LinearLayout) findViewById(R.id.ll_select_distributor_container);
                if (mDistributorsList.size() > 0) {
                    container.setVisibility(View.VISIBLE);
                    initDistributorLabel();
                } else {
                    container.setVisibility(View.GONE);
                }

            }

            @Override
            public void onFailure(int errorType, String msg) {
                DialogJst.showError(OrderSearchActivity.this, msg, 1);
            }
        });


    }

    /**
     * Same single-instance pattern as showShopPop. Each confirmation replaces DrpCoId with the
     * selected tags and DrpCoIdName with their names joined by "|".
     */
    private void showDistributorPop() {
        if (mDistributorsPopView == null) {
            mDistributorsPopView = new ListPopupView(this, mDistributorsList, "选择分销商", false);
            mDistributorsPopView.setOnItemSelectedListener(new ListPopupView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(ArrayList<CommonTagFlowBean> selectedList) {
                    if (searchOrderModel.DrpCoId == null) {
                        searchOrderModel.DrpCoId = new ArrayList<>();
                    } else {
                        searchOrderModel.DrpCoId.clear();
                    }
                    searchOrderModel.DrpCoIdName = "";
                    for (CommonTagFlowBean bean : selectedList) {
                        searchOrderModel.DrpCoId.add(bean.tag);
                        searchOrderModel.DrpCoIdName = searchOrderModel.DrpCoIdName + bean.mName + "|";
                    }
                    if (searchOrderModel.DrpCoIdName.endsWith("|")) {
                        searchOrderModel.DrpCoIdName = searchOrderModel.DrpCoIdName.substring(0, searchOrderModel.DrpCoIdName.length() - 1);
                    }
                    initDistributorLabel();
                }
            });
        }
        mDistributorsPopView.show();
    }

    private void getSupplierData() {
        // Sends no arguments. Suppliers arrive in data.data as text and value pairs, each marked
        // checked when its value is in DrpCoIdTo. The supplier row is then shown or hidden just as
        // for distributors.
        JustRequestUtil.post(mBaseActivity, "/app/storefront/drpbill/sale_new.aspx", "GetSupplyer", new RequestCallBack<SupplierModelBean>() {
            @Override
            public void onSuccess(SupplierModelBean data, String flag) {
                if (data != null && !CommonUtil.isEmptyList(data.data)) {
                    for (SupplierModelBean.SupplierModel supplierModel : data.data) {
                        CommonTagFlowBean item = new CommonTagFlowBean(supplierModel.text, supplierModel.value, false);
                        if (!CommonUtil.isEmptyList(searchOrderModel.DrpCoIdTo)) {
                            for (String coId2 : searchOrderModel.DrpCoIdTo) {
                                if (item.tag.equals(coId2)) {
                                    item.isChecked = true;
                                    break;
                                }
                            }
                        }
                        mSupplierList.add(item);
                    }
                }
                LinearLayout container = (LinearLayout) findViewById(R.id.ll_select_supplier_container);
                if (mSupplierList.size() > 0) {
                    container.setVisibility(View.VISIBLE);
                    initSupplierLabel();
                } else {
                    container.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError(OrderSearchActivity.this, msg, 1);
            }
        });
    }

    /**
     * Mirrors showDistributorPop for suppliers, filling DrpCoIdTo and DrpCoIdToName.
     */
    private void showSupplierPop() {
        if (mSupplierPopView == null) {
            mSupplierPopView = new ListPopupView(this, mSupplierList, "选择供销商", false);
            mSupplierPopView.setOnItemSelectedListener(new ListPopupView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(ArrayList<CommonTagFlowBean> selectedList) {
                    if (searchOrderModel.DrpCoIdTo == null) {
                        searchOrderModel.DrpCoIdTo = new ArrayList<>();
                    } else {
                        searchOrderModel.DrpCoIdTo.clear();
                    }
                    searchOrderModel.DrpCoIdToName = "";
                    for (CommonTagFlowBean bean : selectedList) {
                        searchOrderModel.DrpCoIdTo.add(bean.tag);
                        searchOrderModel.DrpCoIdToName = searchOrderModel.DrpCoIdToName + bean.mName + "|";
                    }
                    if (searchOrderModel.DrpCoIdToName.endsWith("|")) {
                        searchOrderModel.DrpCoIdToName = searchOrderModel.DrpCoIdToName.substring(0, searchOrderModel.DrpCoIdToName.length() - 1);
                    }
                    initSupplierLabel();
                }
            });
        }
        mSupplierPopView.show();
    }

    /**
     * 获取异常单类型
     */
    private void getExceptionStatus() {
        // An empty result leaves mExceptionStatusList empty, so the next tap fetches again.
        // Anything thrown while building the beans or showing the popup is caught and printed, and
        // no popup appears.
        JustRequestUtil.post(this, "/mobile/service/order/order.aspx", "LoadUserQuestionType", new RequestCallBack<ArrayList<String>>() {
            @Override
            public void onSuccess(ArrayList<String> list, String flag) {
                if (CommonUtil.isEmptyList(list)) return;
                try {
                    String[] names = new String[list.size()];
                    list.toArray(names);
                    // Names serve as both labels and tags, so entries already in QuestionType come
                    // back checked.
                    mExceptionStatusList.addAll(getTagBeanList(names, names, searchOrderModel.QuestionType));
                    showExceptionStatusPop();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorType, String msg) {
                DialogJst.showError(OrderSearchActivity.this, msg, 1);
            }
        });
    }

    /**
     * Any non-empty selection first forces the exception order status on. QuestionType is then
     * replaced by the names of the checked beans, and becomes an empty list when nothing is
     * selected.
     */
    private void showExceptionStatusPop() {
        if (mExceptionStatusPopupView == null) {
            mExceptionStatusPopupView = new LabelTagPopupView(this, mExceptionStatusList, "选择异常订单类型");
            mExceptionStatusPopupView.setOnItemSelectedListener(new LabelTagPopupView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(ArrayList<CommonTagFlowBean> selectedList, String labelsStr) {
                    ArrayList<String> labelList = new ArrayList<>();
                    if (!CommonUtil.isEmptyList(selectedList)) {
                        setQuestionStatus();
                        for (CommonTagFlowBean orderStatusBean : selectedList) {
                            if (orderStatusBean.isChecked) {
                                labelList.add(orderStatusBean.mName);
                            }
                        }
                    }
                    searchOrderModel.QuestionType = labelList;
                    initExceptionStatus();
                }
            });
        }
        mExceptionStatusPopupView.show();
    }

    private void getOrderLabels(final int type) {
        // The callback is untyped. The payload is cast to a String and parsed as a JSON array of
        // TagBean.
        JustRequestUtil.post(this, "/mobile/service/base/common.aspx", "GetOrderLabels", new LinkedList(), new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String flag) {
                String result = (String) data;
                ArrayList<TagBean> tagBeanList = (ArrayList<TagBean>) JSON.parseArray(result, TagBean.class);
                if (!CommonUtil.isEmptyList(tagBeanList)) {
                    // The "&" marker is stripped so stored names can match. Names compare without
                    // regard to case.
                    String labelStr = searchOrderModel.labels.startsWith("&") ? searchOrderModel.labels.substring(1) : searchOrderModel.labels;
                    String[] labels = labelStr.split(",");
                    String[] nolabels = searchOrderModel.nolabels.split(",");
                    for (TagBean tagBean : tagBeanList) {
                        // The include and exclude lists get separate bean objects, so ticking a
                        // label in one popup does not tick it in the other.
                        CommonTagFlowBean bean = new CommonTagFlowBean(tagBean.name, false);
                        bean.imageUrl = tagBean.icon;
                        for (String label : labels) {
                            if (label.equalsIgnoreCase(tagBean.name)) {
                                bean.isChecked = true;
                            }
                        }
                        mIncludeList.add(bean);

                        CommonTagFlowBean ibean = new CommonTagFlowBean(tagBean.name, false);
                        ibean.imageUrl = tagBean.icon;
                        for (String label : nolabels) {
                            if (label.equalsIgnoreCase(tagBean.name)) {
                                ibean.isChecked = true;
                            }
                        }
                        mExcludeList.add(ibean);
                    }
                    if (type == 0) {
                        showIncludePop();
                    } else {
                        showExcludePop();
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError(OrderSearchActivity.this, msg, 1);
            }
        });


    }

    /**
     * The stored string is the popup's labelsStr followed by the checked names joined by commas.
     * If labelsStr is "&" and A and B are checked, labels becomes "&A,B". If nothing is checked,
     * labels holds just labelsStr.
     */
    private void showIncludePop() {
        if (mIncludePopupView == null) {
            mIncludePopupView = new LabelTagPopupView(this, mIncludeList, "选择包含标记|多标签");
            mIncludePopupView.setOnItemSelectedListener(new LabelTagPopupView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(ArrayList<CommonTagFlowBean> selectedList, String labelsStr) {
                    searchOrderModel.labels = "";
                    if (!CommonUtil.isEmptyList(selectedList)) {
                        searchOrderModel.labels = searchOrderModel.labels + labelsStr;
                        for (CommonTagFlowBean orderStatusBean : selectedList) {
                            if (orderStatusBean.isChecked) {
                                searchOrderModel.labels = searchOrderModel.labels + orderStatusBean.mName + ",";
                            }
                        }
                        if (searchOrderModel.labels.endsWith(",")) {
                            searchOrderModel.labels = searchOrderModel.labels.substring(0, searchOrderModel.labels.length() - 1);
                        }
                    }
                    initIncludeLabel();
                }
            });
        }
        // Search type 2 is chosen when the stored labels carry the "&" marker, otherwise 1. It is
        // set on each showing so it follows the last stored value.
        mIncludePopupView.setShowSearchType(StringUtil.isNotEmpty(searchOrderModel.labels) && searchOrderModel.labels.startsWith("&") ? 2 : 1);
        mIncludePopupView.show();
    }

    /**
     * Like showIncludePop, but labelsStr is ignored, so nolabels is always a plain comma list of
     * the checked names.
     */
    private void showExcludePop() {
        if (mExcludePopupView == null) {
            mExcludePopupView = new LabelTagPopupView(this, mExcludeList, "选择排除标记|多标签");
            mExcludePopupView.setOnItemSelectedListener(new LabelTagPopupView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(ArrayList<CommonTagFlowBean> selectedList, String labelsStr) {
                    searchOrderModel.nolabels = "";
                    if (!CommonUtil.isEmptyList(selectedList)) {
                        for (CommonTagFlowBean orderStatusBean : selectedList) {
                            if (orderStatusBean.isChecked) {
                                searchOrderModel.nolabels = searchOrderModel.nolabels + orderStatusBean.mName + ",";
                            }
                        }
                        if (searchOrderModel.nolabels.endsWith(",")) {
                            searchOrderModel.nolabels = searchOrderModel.nolabels.substring(0, searchOrderModel.nolabels.length() - 1);
                        }
                    }
                    initExcludeLabel();
                }
            });
        }
        mExcludePopupView.show();
    }

    /**
     * Writes the count through the has_choosed_num format string. The count shows in blue when
     * above zero and in light black for zero.
     */
    private void setHasChooseNum(TextView tv, int num) {
        tv.setText(getString(R.string.has_choosed_num, num));
        tv.setTextColor(getResources().getColor(num > 0 ? R.color.blue_text : R.color.black_light));
    }

}
