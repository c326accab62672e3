/*
 * Shows a paged, expandable list of orders fetched from the server, either for one order category
 * or for a search, and lets the user select orders to confirm or cancel them in bulk. Intent
 * extras fill a SearchOrderModel in initData. initArgJson serializes that model into argJson, and
 * PostGetOrderList posts argJson and either replaces beanList (page 1) or appends to it (later
 * pages). The model, argJson, beanList and the adapter are shared state, so every path that
 * refetches must rebuild argJson before posting. Those paths are pull to refresh, load more, the
 * ORDER_DATA_CHANGE broadcast, an EventBus SearchOrderModel and a detail result. Selection lives
 * in each OrderBean's isCheck flag: getSelectedItemIds reads it for the confirm and cancel calls,
 * and setHasChooseNum counts it for the footer.
 */
package com.tortarel.JustErp.app.mobile.page.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.mobile.MobileBaseActivity;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.order.model.SearchOrderModel;
import com.tortarel.JustErp.app.mobile.page.ordercenter.activity.AllOrderInfoActivity;
import com.tortarel.JustErp.app.mobile.page.ordercenter.adapter.OrderListAdapter;
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.OrderBean;
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.PayAmountModifyEvent;
import com.tortarel.JustErp.app.mobile.view.datepicker.ScreenUtil;
import com.tortarel.JustErp.common.ui.FlowLayout.TagFlowLayout;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.pulltoRefleshView.PullToRefreshLayout;
import com.tortarel.JustErp.lib.utils.Animator;
import com.tortarel.JustErp.lib.utils.CommonUtil;
import com.tortarel.JustErp.lib.utils.DisplayUtil;
import com.gartanix.SelectConditionListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own listener for view clicks, pull-to-refresh and load-more, the cancel-reason
 * popup, and check changes reported by the adapter.
 */
public class OrderListActivity extends MobileBaseActivity implements View.OnClickListener,
        PullToRefreshLayout.OnRefreshListener,
        CancelReasonWindow.OnCancelReasonSelectedListener,
        OrderListAdapter.OnCheckStatuChangedListener {

    /**
     * Built lazily on the first cancel tap in showCancelReasonWindow and reused after that, so its
     * mode (0 or 1) is fixed by the type at that moment.
     */
    private CancelReasonWindow cancelReasonWindow;
    private static final int REQUESTCODE_SEARCH = 100;
    /**
     * Passed to startActivityForResult in goDetail; onActivityResult refreshes the list only when
     * this code comes back with RESULT_OK.
     */
    private static final int REQUESTCODE_DETAIL = 101;

    private String mTitle;
    private View headerView;

    /**
     * The whole query sent to GetOrderList. It is replaced outright when the page opens from
     * search or when an EventBus SearchOrderModel arrives, and restArgs resets it to the defaults
     * for the current type.
     */
    private SearchOrderModel mSearchOrderModel = new SearchOrderModel();
    /**
     * When true, restArgs only resets PageIndex, so the filters chosen on the search page survive
     * refreshes and broadcasts.
     */
    private boolean isFromSeachPage = false;
    /**
     * Keyword taken from the "scanKeyType" extra. When it is non-empty it becomes a search_text
     * keyword, and pageExt reports isFromScan.
     */
    private String mScanText;
    private PullToRefreshLayout mRefresh_view;
    private ExpandableListView mListView;
    private ImageView searchImg;//筛选
    private OrderListAdapter mAdapter = null;
    private LinearLayout mLlCheck;
    private ImageView mIvAllCheck;
    private TextView mTvAllCheck;
    private TextView mTvChooseNum;
    /**
     * Remembered so that rows arriving on later pages are checked too; see the loop after each
     * load in PostGetOrderList.
     */
    private boolean isAllSelected = false; // 是否全选
    private Button cancelBtn;
    private Button confirmBtn;
    private ArrayList<String> headerStrTagArray = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order of these calls matters. initData must run before initCompose, which reads
        // mTitle and the type. initArgJson needs the views found in initCompose. PostGetOrderList
        // sends the argJson just built.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        initData();
        initCompose();
        initArgJson();
        PostGetOrderList();
        registerBroadcast();
        // Subscribes the two onMessageEvent handlers; onDestroy unregisters this object.
        EventBus.getDefault().register(this);
    }

    @Override
    protected Map<String, Object> pageExt() {
        Map<String, Object> map = super.pageExt();
        // Adds a flag saying whether the page was opened with a scanned keyword.
        map.put("isFromScan", StringUtil.isNotEmpty(mScanText));
        return map;
    }

    private void initData() {
        //从搜索界面进入时isFromSeachPage为true。
        isFromSeachPage = getIntent().getBooleanExtra("isFromSeachPage", false);
        //扫描带入的关键字。
        mScanText = getIntent().getStringExtra("scanKeyType");

        // For a category list, initOrderListData resets the model through restArgs, which clears
        // SendSearch and KeyType. Only after that are the scanned keyword and search_text key type
        // set, so this order keeps them.
        if (!isFromSeachPage) {
            initOrderListData();
            if (StringUtil.isNotEmpty(mScanText)) {
                mSearchOrderModel.KeyType = "search_text";
                // Uri.decode turns percent-escapes back into characters, for example "%20" into a
                // space.
                mSearchOrderModel.SendSearch = Uri.decode(mScanText);
            }
        } else {
            mTitle = "搜索全部订单";
            // The whole model arrives as a Serializable extra. The type, SearchType and the other
            // filters are not reset here.
            mSearchOrderModel = (SearchOrderModel) getIntent().getSerializableExtra("SearchOrderModel");
        }
    }

    private void initOrderListData() {
        // The "type" extra defaults to 0, the all-orders list. A value outside 0..7 matches no
        // case, so mTitle stays null and restArgs leaves SearchType unchanged.
        mSearchOrderModel.type = getIntent().getIntExtra("type", 0);
        switch (mSearchOrderModel.type) {
            case 0:
                mTitle = "全部订单";
                break;
            case 1:
                mTitle = "待审核订单";
                break;
            case 2:
                mTitle = "未处理留言订单";
                break;
            case 3:
                mTitle = "合并或重复订单";
                break;
            case 4:
                mTitle = "已审待配快递订单";
                break;
            case 5:
                mTitle = "异常订单";
                break;
            case 6:
                mTitle = "财务审核单";
                break;
            case 7:
                mTitle = "未处理备注订单";
                break;
        }
        restArgs();
    }

    /**
     * PageIndex always goes back to 1. The other fields are reset only for category lists, to the
     * defaults of the current type. Example: type 6 gives SearchType "WaitFConfirm" and Status
     * ["waitfconfirm"], while type 0 gives an empty SearchType and an empty Status list.
     */
    private void restArgs() {
        mSearchOrderModel.PageIndex = 1;
        if (!isFromSeachPage) {
            mSearchOrderModel.SendSearch = "";
            switch (mSearchOrderModel.type) {
                case 0:
                    mSearchOrderModel.SearchType = "";
                    break;
                case 1:
                    mSearchOrderModel.SearchType = "waitconfirm";
                    break;
                case 2:
                    mSearchOrderModel.SearchType = "message";
                    break;
                case 3:
                    mSearchOrderModel.SearchType = "merge";
                    break;
                case 4:
                    mSearchOrderModel.SearchType = "waitdeliver";
                    break;
                case 5:
                    mSearchOrderModel.SearchType = "question";
                    break;
                case 6:
                    mSearchOrderModel.SearchType = "WaitFConfirm";
                    break;
                case 7:
                    mSearchOrderModel.SearchType = "remark";
                    break;
            }
            mSearchOrderModel.KeyType = "";
            mSearchOrderModel.KeyTypeName = "";
            mSearchOrderModel.Status = new ArrayList<>();
            if (mSearchOrderModel.type == 6) {
                mSearchOrderModel.Status.add("waitfconfirm");
            }
            mSearchOrderModel.ShopId = new ArrayList<>();
            mSearchOrderModel.QuestionType = new ArrayList<>();
            mSearchOrderModel.ShopNames = "";
            // Default start date. getHeaderStrTagArray hides a start-date tag with exactly this
            // value, but it still adds DateTypeName because the field is not empty.
            mSearchOrderModel.Date_begin = "2000-01-01";
            mSearchOrderModel.Date_end = "";
            mSearchOrderModel.DrpCoId = new ArrayList<>();
            mSearchOrderModel.DrpCoIdTo = new ArrayList<>();
            mSearchOrderModel.labels = "";
            mSearchOrderModel.nolabels = "";
        }
    }

    /**
     * Runs on the main thread. It takes the posted model as is, including its PageIndex, then
     * rebuilds argJson and refetches.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SearchOrderModel searchOrderModel) {
        mSearchOrderModel = searchOrderModel;
        initArgJson();
        PostGetOrderList();
    }

    /**
     * Runs on the main thread. It compares each group's o_id, as a string, with event.oid and
     * overwrites pay_amount on every match. The list is redrawn once at the end; it returns early
     * when there is no adapter or no groups.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PayAmountModifyEvent event) {
        if (mAdapter == null) return;
        if (mAdapter.getGroupCount() <= 0) return;
        for (int i = 0; i < mAdapter.getGroupCount(); i++) {
            if (StringUtil.equals("" + mAdapter.getGroup(i).o_id, event.oid)) {
                mAdapter.getGroup(i).pay_amount = event.pay_mount + "";
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Arrow that toggles the filter tags between one line and all lines. It is rotated in
     * onArrowClick.
     */
    private ImageView expandImg;

    private void initCompose() {

        initTitleLayout(mTitle);
        selectConditionListView = findViewById(R.id.select_condition_list_view);
        // Starts collapsed, matching isExpand = true and the arrow at 0 degrees.
        selectConditionListView.setSingleLine(true);
        expandImg = findViewById(R.id.allorder_list_more);
        expandImg.setOnClickListener(this);
        selectConditionListView.setExpandView(expandImg);

        //下拉刷新
        mRefresh_view =  findViewById(R.id.refresh_view);
        mRefresh_view.setOnRefreshListener(this);

        mListView = findViewById(R.id.listview);
        mLlCheck = findViewById(R.id.ll_check);
        mIvAllCheck = findViewById(R.id.iv_all_check);
        mTvAllCheck = findViewById(R.id.tv_all_check);
        mTvChooseNum = findViewById(R.id.tv_choose_num);

        //分组里的Item被点击的点击事件,进详情界面
        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                    long id) {
                // Opens the detail of the order that owns the child row, using the same position
                // in beanList as the adapter.
                goDetail(beanList.get(groupPosition));
                return false;
            }
        });
        //分组标题被点击的点击事件,进详情界面
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                goDetail(beanList.get(groupPosition));
                // Returning true consumes the group tap, so tapping a header does not collapse or
                // expand it. Groups are expanded in code after each load.
                return true;
            }
        });

        mListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                final int orderId = beanList.get(groupPosition).o_id;

            }
        });

        //添加列表头
        int sdkVersion = Build.VERSION.SDK_INT;
        // The header is added only for search results or on API levels below 19.
        if (isFromSeachPage || sdkVersion < 19) {
            initHeaderView();
        }

        mIvAllCheck.setOnClickListener(this);
        mTvAllCheck.setOnClickListener(this);
        searchImg = findViewById(R.id.top_right_btn2);
        searchImg.setMinimumWidth(DisplayUtil.dip2px(this, 16));
        searchImg.setMinimumHeight(DisplayUtil.dip2px(this, 16));
        searchImg.setVisibility(View.VISIBLE);
        searchImg.setImageResource(R.drawable.order_search);
        searchImg.setOnClickListener(this);

        cancelBtn = findViewById(R.id.btn_cancel);
        cancelBtn.setOnClickListener(this);
        confirmBtn = findViewById(R.id.btn_commit);
        // The confirm button is hidden for types 2, 4 and 7. For every other type it gets this
        // activity as its click listener.
        if (!(mSearchOrderModel.type == 2 || mSearchOrderModel.type == 4) && !(mSearchOrderModel.type == 7)) {
            confirmBtn.setOnClickListener(this);
        } else {
            confirmBtn.setVisibility(View.GONE);
        }

        //异常单页面修改“审核”为“转正常单”
        if (mSearchOrderModel.type == 5) {
            confirmBtn.setText("转正常单");
        }

        //财务审核订单修改“审核”为“财务审核”，修改取消
        if (mSearchOrderModel.type == 6) {
            cancelBtn.setText("打回转异常");
            confirmBtn.setText("财务审核");
        }

        //布局完成后显示已选择的单数
        mIvAllCheck.post(new Runnable() {
            @Override
            public void run() {
                setHasChooseNum();
            }
        });
    }

    private void initHeaderView() {
    }

    private SelectConditionListView selectConditionListView; //关键字及其他筛选条件

    private String argJson;

    /**
     * Empty dealer id lists are set to null instead of being sent as empty arrays. The model is
     * converted to a JSONObject and reparsed so that keys can be removed. The display names
     * DrpCoIdName and DrpCoIdToName are stripped because they only feed the tag list here. The
     * condition tags are then rebuilt to match the query.
     */
    private void initArgJson() {
        if (CommonUtil.isEmptyList(mSearchOrderModel.DrpCoId)) {
            mSearchOrderModel.DrpCoId = null;
        }
        if (CommonUtil.isEmptyList(mSearchOrderModel.DrpCoIdTo)) {
            mSearchOrderModel.DrpCoIdTo = null;
        }
        JSONObject jsonObject = JSONObject.parseObject(JSONObject.toJSON(mSearchOrderModel).toString());
        jsonObject.remove("DrpCoIdName");
        jsonObject.remove("DrpCoIdToName");
        argJson = jsonObject.toJSONString();

        if (expandImg != null) {
            selectConditionListView.setExpandView(expandImg);
        }
        selectConditionListView.setConditionTextList(getHeaderStrTagArray());
    }

    private TagFlowLayout headerFlaowLayout;



    /**
     * True means the tags are shown on one line and the arrow is at 0 degrees. Each arrow tap
     * rotates the arrow, flips this flag and applies it as the single-line setting.
     */
    private boolean isExpand = true;

    /**
     * 点击箭头的回调函数
     */
    private void onArrowClick() {
        /**
         * 箭头向上，向下旋转
         */
        if (isExpand) {
            Animator.rotate(expandImg, 0, 180);
        } else {
            Animator.rotate(expandImg, 180, 0);
        }


        isExpand = !isExpand;


        selectConditionListView.setSingleLine(isExpand);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.allorder_list_more) {
            onArrowClick();
        } else if (v.getId() == R.id.top_right_btn2) {
            // Opens the search page with the current model, using the same slide-in animation as
            // the detail page.
            OrderSearchActivity.open(OrderListActivity.this, true, mSearchOrderModel);
            overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
        } else if (v.getId() == R.id.iv_all_check || v.getId() == R.id.tv_all_check) {
            // The icon is toggled first, even when no list has loaded yet. In that case only the
            // icon changes.
            mIvAllCheck.setSelected(!mIvAllCheck.isSelected());
            if (beanList == null || mAdapter == null) {
                return;
            }
            isAllSelected = mIvAllCheck.isSelected();
            // Applies the state to every loaded row. Rows from later pages pick it up through
            // isAllSelected after they load.
            for (OrderBean orderBean : beanList) {
                orderBean.isCheck = isAllSelected;
            }
            setHasChooseNum(); // 显示多少单
            mAdapter.changeData(beanList);
        } else if (v.getId() == R.id.btn_cancel) {
            // Cancelling needs at least one checked order. An empty id string means none are
            // checked.
            if (!getSelectedItemIds().equals("")) {
                showCancelReasonWindow();
            } else {
                showToast("请先选择订单");
            }
        } else if (v.getId() == R.id.btn_commit) {

            // The analytics event for the finance review list is sent before the selection check,
            // so it is logged even when nothing is selected.
            if (mSearchOrderModel.type == 6 ) {
                UMengEvent.postAppCommonEvent("order_list_biz", "订单", "财务审核");
            }

            if (beanList == null) {
                return;
            }
            String ids = getSelectedItemIds();
            if (!ids.equals("")) {
                postComfirmOrders(ids);
            } else {
                showToast("请先选择订单");
            }
        }
    }

    /**
     * Builds the chip texts in a fixed order: key type and keyword, date type, dates, shops,
     * dealer names, statuses, question types, then labels. Example: ShopNames "A|B" adds the two
     * tags "A" and "B".
     */
    public ArrayList<String> getHeaderStrTagArray() {
        ArrayList<String> strTags = new ArrayList<>();

        if (!StringUtil.isEmpty(mSearchOrderModel.SendSearch)) {
            if (!StringUtil.isEmpty(mSearchOrderModel.KeyTypeName)) {
                strTags.add(mSearchOrderModel.KeyTypeName);
            }
            strTags.add("关键字：" + mSearchOrderModel.SendSearch);
        }

        // The date type name is added whenever either date is set. After restArgs that is always
        // true, because Date_begin holds the default.
        if (!StringUtil.isEmpty(mSearchOrderModel.Date_begin) || !StringUtil.isEmpty(mSearchOrderModel.Date_end)) {
            strTags.add(mSearchOrderModel.DateTypeName);
        }

        if (!StringUtil.isEmpty(mSearchOrderModel.Date_begin) && !mSearchOrderModel.Date_begin.equals("2000-01-01")) {
            strTags.add("开始日期：" + mSearchOrderModel.Date_begin);
        }
        if (!StringUtil.isEmpty(mSearchOrderModel.Date_end)) {
            strTags.add("结束日期：" + mSearchOrderModel.Date_end);
        }
        if (!StringUtil.isEmpty(mSearchOrderModel.ShopNames)) {
            // Placeholder text for "no shop chosen" is not turned into a tag.
            if (!mSearchOrderModel.ShopNames.equals("暂未选择店铺")) {
                String[] stringlist = StringUtil.split(mSearchOrderModel.ShopNames, '|');
                for (String value : stringlist) {
                    strTags.add(value);
                }
            }
        }
        if (StringUtil.isNotEmpty(mSearchOrderModel.DrpCoIdName)) {
            strTags.addAll(Arrays.asList(StringUtil.split(mSearchOrderModel.DrpCoIdName, '|')));
        }
        if (StringUtil.isNotEmpty(mSearchOrderModel.DrpCoIdToName)) {
            strTags.addAll(Arrays.asList(StringUtil.split(mSearchOrderModel.DrpCoIdToName, '|')));
        }
        if (mSearchOrderModel.Status != null && mSearchOrderModel.Status.size() > 0) {
            for (String search : mSearchOrderModel.Status) {
                // Maps each status code to its tag through two parallel arrays by index. A code
                // not found in searchTypeArray adds no tag.
                for (int i = 0; i < OrderSearchActivity.searchTypeArray.length; i++) {
                    if (search.equals(OrderSearchActivity.searchTypeArray[i])) {
                        strTags.add(OrderSearchActivity.statuTagArray[i]);
                    }
                }
            }
        }
        if (mSearchOrderModel.QuestionType != null && mSearchOrderModel.QuestionType.size() > 0) {
            for (String question : mSearchOrderModel.QuestionType) {
                // The codes ALL and NONE are shown as readable text; any other question type is
                // shown as it stands.
                if ("ALL".equals(question)) {
                    question = "全部异常单";
                }
                if ("NONE".equals(question)) {
                    question = "全部非异常单";
                }
                strTags.add(question);
            }
        }

        if (StringUtil.isNotEmpty(mSearchOrderModel.labels)) {
            String label = mSearchOrderModel.labels;
            // A leading "&" is dropped before display, so "&X" is shown as "包含标签：X".
            if (label.startsWith("&")) {
                label = label.substring(1);
            }
            strTags.add("包含标签：" + label);
        }

        if (StringUtil.isNotEmpty(mSearchOrderModel.nolabels)) {
            strTags.add("排除标签：" + mSearchOrderModel.nolabels);
        }

        return strTags;
    }

    // 订单列表显示信息
    private ArrayList<OrderBean> beanList = new ArrayList<>();

    /**
     * Sends argJson as the only parameter. The Handler is created on the calling main thread, so
     * the callback can touch views directly.
     */
    private void PostGetOrderList() {
        List<Object> lstParams = new LinkedList<Object>();
        lstParams.add(argJson);

        WMSHttpUtil.postObject("/mobile/service/order/order.aspx", "GetOrderList", lstParams, OrderListActivity.this,
                new Handler() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void handleMessage(Message msg) {
                        try {
                            AjaxInfo info = (AjaxInfo) msg.obj;
                            if (info.IsSuccess) {
                                ArrayList<OrderBean> ListOrderModel = (ArrayList<OrderBean>) JSONObject.parseArray(info.SrcReturnValue,
                                        OrderBean.class);
                                // A first page replaces the list. A new adapter is built only when
                                // rows came back. For an empty result the empty view is set and
                                // mAdapter keeps its earlier value, which may still be null.
                                if (mSearchOrderModel.PageIndex == 1) {
                                    beanList = ListOrderModel;
                                    //刷新
                                    mRefresh_view.refreshFinish(0);

                                    if (beanList.isEmpty()) {
                                        mListView.setEmptyView(findViewById(R.id.layout_empty));
                                    } else {
                                        mAdapter = new OrderListAdapter(OrderListActivity.this);
                                        mAdapter.setFromScan(
                                                "search_text".equals(mSearchOrderModel.KeyType));
                                        mListView.setAdapter(mAdapter);
                                        mAdapter.setOnCheckStatuChangedListener(OrderListActivity.this);
                                    }
                                } else {
                                    // A later page appends. When it returns no rows, PageIndex
                                    // steps back so the next pull-up asks for the same page.
                                    // Example: page 3 is empty, PageIndex returns to 2, and the
                                    // next load-more requests 3 again.
                                    beanList.addAll(ListOrderModel);
                                    //加载更多
                                    mRefresh_view.loadmoreFinish(0);
                                    if (ListOrderModel.isEmpty()) {
                                        showToast("没有更多数据了");
                                        mSearchOrderModel.PageIndex--;
                                    }
                                }
                                // Every group is expanded because group taps are consumed and
                                // never expand. The select-all state is applied to newly loaded
                                // rows here.
                                if (beanList != null && beanList.size() > 0) {
                                    for (int i = 0; i < beanList.size(); i++) {
                                        mListView.expandGroup(i);
                                        // 全部选中
                                        if (isAllSelected) {
                                            beanList.get(i).isCheck = true;
                                        }
                                    }
                                    mAdapter.changeData(beanList);
                                } else {
                                    // With no rows, an existing adapter gets a fresh empty list so
                                    // old orders disappear.
                                    if (mAdapter != null) {
                                        beanList = new ArrayList<OrderBean>();
                                        mAdapter.changeData(beanList);
                                    }
                                    showToast("未找到相关数据");
                                }
                                // 获取订单数据后，根据列表项是否选中刷新底部布局的显示
                                setHasChooseNum();
                            } else {
                                // On a server error the empty view is set, the message is shown
                                // and the pull indicator is closed.
                                mListView.setEmptyView(findViewById(R.id.layout_empty));
                                DialogJst.showError(OrderListActivity.this, info.ErrorMsg, 4);
                                finishPullAfterError();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast(e.toString());
                            finishPullAfterError();
                        }
                    }
                });
    }

    private void finishPullAfterError() {
        // A failed extra page steps PageIndex back, so the next pull-up asks for it again.
        if (mSearchOrderModel.PageIndex > 1) {
            mSearchOrderModel.PageIndex--;
            mRefresh_view.loadmoreFinish(0);
        } else {
            // A failed first page only needs the refresh indicator closed.
            mRefresh_view.refreshFinish(0);
        }
    }

    /**
     * On an ORDER_DATA_CHANGE broadcast the list goes back to page 1 with the defaults for its
     * type and refetches. Registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver pdaChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            restArgs();
            initArgJson();
            PostGetOrderList();
        }
    };


    private void registerBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ORDER_DATA_CHANGE");
        registerReceiver(pdaChangeReceiver, filter);
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // On a category list, restArgs also drops any filters applied by an EventBus model since
        // then and returns to the type defaults. Search lists keep their filters.
        restArgs();
        initArgJson();
        PostGetOrderList();

    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // PageIndex is raised before the request. It is lowered again when the page comes back
        // empty or the request fails.
        mSearchOrderModel.PageIndex++;
        initArgJson();
        PostGetOrderList();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A detail screen that returns RESULT_OK means the order may have changed, so the first
        // page is reloaded.
        if (requestCode == REQUESTCODE_DETAIL && resultCode == RESULT_OK) {
            //跳转到详情后刷新状态
            onRefresh(mRefresh_view);
        }
    }

    //获得选中项id
    public String getSelectedItemIds() {
        // Joins the o_id of every checked row with commas. Example: checked ids 12 and 34 give
        // "12,34". When nothing is checked the result is "", which callers treat as no selection.
        String ids = "";
        for (int i = 0; i < beanList.size(); i++) {
            OrderBean send = beanList.get(i);
            if (send.isCheck) {
                ids += send.o_id + ",";
            }
        }
        // Removes the comma left after the last id.
        if (ids.endsWith(",")) {
            ids = ids.substring(0, ids.length() - 1);
        }
        return ids;
    }

    //审核
    @SuppressWarnings("unchecked")
    private void postComfirmOrders(String ids) {

        // The endpoint depends on the type. Type 6 calls FConfirms, type 5 calls
        // BackQuestionOrder, and every other type calls ConfirmOrders. ConfirmOrders also gets a
        // second fixed parameter and a fragment appended to the path. On success the list reloads
        // from page 1, then a result dialog is shown.
        List<Object> lstParams = new LinkedList<Object>();
        lstParams.add(ids);

        String path = "/mobile/service/order/order.aspx";
        String method = "ConfirmOrders";

        if (mSearchOrderModel.type == 6) {
            //财务审核单
            method = "FConfirms";
        } else if (mSearchOrderModel.type == 5) {
            //异常单页面
            method = "BackQuestionOrder";
        } else {
            lstParams.add("app_rm:owner_co_id");
            path += "#isAllowReturnValue=true";

        }


        WMSHttpUtil.postObject(path, method, lstParams, OrderListActivity.this,
                new Handler() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void handleMessage(Message msg) {
                        AjaxInfo info = null;
                        try {
                            info = (AjaxInfo) msg.obj;
                            if (info.IsSuccess) {
                                onRefresh(mRefresh_view);
                                // The list with type 5 shows a different success text from the
                                // other lists.
                                if (mSearchOrderModel.type == 5) {
                                    DialogJst.showError(OrderListActivity.this, "操作成功",
                                            1);
                                } else {
                                    DialogJst.showError(OrderListActivity.this, "审核完成",
                                            1);
                                }
                            } else {
                                DialogJst.showError(OrderListActivity.this, info.ErrorMsg,
                                        2);
                            }
                        } catch (Exception e) {
                            // An exception in the callback is passed straight to the error dialog.
                            DialogJst.showError(OrderListActivity.this, e,
                                    4);
                        }
                    }
                });
    }

    private void showCancelReasonWindow() {
        if (cancelReasonWindow == null) {
            View popView = getLayoutInflater().inflate(
                    R.layout.view_popupwindow_orderinfo_selectreason, null);
            // The popup is built with mode 1 for the finance review list and mode 0 otherwise.
            // Because the window is cached, this choice is made once.
            if(mSearchOrderModel.type != 6){
                cancelReasonWindow = new CancelReasonWindow(popView, this, 0);
            }else{
                cancelReasonWindow = new CancelReasonWindow(popView, this, 1);
            }

            // The popup is 90% of the screen width, centred on the bottom selection bar.
            cancelReasonWindow.getPopupWindow().setWidth(
                    (int) (ScreenUtil.getInstance(this).getScreenWidth() * 0.9));
            cancelReasonWindow.setOnCancelReasonSelectedListener(this);
        }
        cancelReasonWindow.showPop(mLlCheck, Gravity.CENTER, 0, 0, 0);
    }

    @Override
    public void onCancelReasonSelected(String cancelCodes, String cancelRemark) {
        // The ids are read again when the reason is picked, so they match the selection at that
        // moment.
        PostcancleOrder(getSelectedItemIds(), cancelCodes, cancelRemark);
    }

    //取消
    @SuppressWarnings("unchecked")
    public void PostcancleOrder(String ids, String cancelCodes,
                                String cancelRemark) {
        // Sends ids, reason codes and remark. Type 6 calls FUnConfirms on the plain path; every
        // other type calls CancelOrders with the fragment. On success the list reloads, and the
        // server's message is shown if it sent one.
        List<Object> lstParams = new LinkedList<>();
        lstParams.add(ids);
        lstParams.add(cancelCodes);
        lstParams.add(cancelRemark);


        String path;
        String method;
        if (mSearchOrderModel.type != 6) {
            path = "/mobile/service/order/order.aspx" + "#isAllowReturnValue=true";
            method = "CancelOrders";
        } else {
            path = "/mobile/service/order/order.aspx";
            method = "FUnConfirms";
        }

        WMSHttpUtil.postObject(path, method, lstParams,
                OrderListActivity.this, new Handler() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void handleMessage(Message msg) {
                        AjaxInfo info = null;
                        try {
                            info = (AjaxInfo) msg.obj;
                            if (info.IsSuccess) {
                                onRefresh(mRefresh_view);
                                if (info != null && info.Message != null) {
                                    showToast(info.Message);
                                } else {
                                    showToast("操作成功");
                                }

                            } else {
                                DialogJst.showError(OrderListActivity.this, info.ErrorMsg,
                                        2);
                            }
                        } catch (Exception e) {
                            DialogJst.showError(OrderListActivity.this, e,
                                    4);
                        }
                    }
                });
    }

    @Override
    public void onCheckStatuChanged() {
        // Sets the select-all icon only when every row is checked. With an empty list the loop
        // never runs, so the icon shows as selected.
        boolean allChecked = true;
        for (OrderBean orderBean : beanList) {
            if (!orderBean.isCheck) {
                allChecked = false;
                break;
            }
        }
        mIvAllCheck.setSelected(allChecked);
        isAllSelected = allChecked;
        setHasChooseNum();
    }

    /*
     * 设置已选择多少单
     */
    public void setHasChooseNum() {
        // Counts the checked rows. breakText then finds how many characters of the count text fit
        // in the measured width of mTvChooseNum. When fewer fit than the text has, the select-all
        // label is hidden to make room.
        int num = 0;
        for (OrderBean bean : beanList) {
            if (bean.isCheck) {
                num++;
            }
        }
        String numStr = getString(R.string.has_choosed_num_dan, num); // 已选择
        // 0单
        int allNum = mTvChooseNum.getPaint().breakText(numStr, true, mTvChooseNum.getMeasuredWidth(), null); // 统计一行能展示多少个字
        mTvAllCheck.setVisibility((numStr.length() > allNum) ? View.GONE : View.VISIBLE); // 一行放不下时隐藏“全选”文字
        mTvChooseNum.setText(numStr);
    }

    @Override
    protected void onDestroy() {
        // Releases the broadcast receiver and the EventBus subscription taken in onCreate.
        super.onDestroy();
        if (pdaChangeReceiver != null) {
            unregisterReceiver(pdaChangeReceiver);
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * 进详情界面
     */
    private void goDetail(OrderBean orderBean) {
        Intent intent = new Intent(OrderListActivity.this, AllOrderInfoActivity.class);
        // The detail screen gets the order id under "O_ID". It is started for a result so that a
        // RESULT_OK return refreshes this list.
        intent.putExtra("O_ID", orderBean.o_id);
        startActivityForResult(intent, REQUESTCODE_DETAIL);
        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }
}
