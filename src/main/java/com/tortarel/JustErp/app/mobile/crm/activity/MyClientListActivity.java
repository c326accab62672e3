/*
 * Shows a paged, pull-to-refresh client list whose request always starts with pub set to false, on
 * top of BaseRecyclerListActivity. The shared requestModel carries paging and filters.
 * initRequestModel resets it to page 1 and clears the filter chips. loadListData replaces the
 * adapter's rows and loadMoreListData appends to them; both post the JSON form of the model and
 * raise page_index after each success. The search button sends the model to SearchActivity, and
 * the model it returns is reloaded from page 1 and shown as condition text. The add button first
 * asks the server for the client quota.
 */
package com.tortarel.JustErp.app.mobile.crm.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.crm.adapter.ClientListAdapter;
import com.tortarel.JustErp.app.mobile.crm.manager.ClientDataApiManager;
import com.tortarel.JustErp.app.mobile.crm.model.BasePostParameter;
import com.tortarel.JustErp.app.mobile.crm.model.CheckCusQtyModel;
import com.tortarel.JustErp.app.mobile.crm.model.ClientListModel;
import com.tortarel.JustErp.app.mobile.crm.model.ClientListResultModel;
import com.tortarel.JustErp.app.mobile.crm.model.ClientModel;
import com.tortarel.JustErp.app.mobile.crm.model.requestModel.BaseListRequestModel;
import com.tortarel.JustErp.app.mobile.crm.model.requestModel.ClientListRequestModel;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.model.crm.CrmPowerModel;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.utils.Animator;
import com.gartanix.SelectConditionListView;

import java.util.ArrayList;
import java.util.List;

public class MyClientListActivity extends BaseRecyclerListActivity<ClientListModel> implements View.OnClickListener {
    /**
     * Paging and filter state shared by getParamList, both loaders and onActivityResult; a search
     * result replaces the whole object.
     */
    private ClientListRequestModel requestModel;
    private ClientListAdapter mAdapter;

    private TextView tv_capacity;
    private TextView tv_count;
    private ImageView addImg;

    //新的筛选view
    protected SelectConditionListView selectConditionListView;
    private ImageView expandImg;
    /**
     * Cached permissions, read once in initData to decide whether the add button is shown.
     */
    CrmPowerModel crmPowerModel;
    @Override
    void initView()
    {
        initTitleLayout("我的客户");
        ImageView searchImg = (ImageView) findViewById(R.id.top_right_btn1);
        searchImg.setVisibility(View.VISIBLE);
        searchImg.setImageResource(R.drawable.search_96);
        searchImg.setOnClickListener(this);
        addImg = (ImageView) findViewById(R.id.top_right_btn2);
        addImg.setVisibility(View.VISIBLE);
        addImg.setImageResource(R.drawable.menu_plus);
        addImg.setOnClickListener(this);

        tv_capacity = (TextView) findViewById(R.id.tv_capacity);
        tv_count = (TextView) findViewById(R.id.tv_count);
        expandImg = (ImageView) findViewById(R.id.reportform_sall_addsearch);
        // The expand arrow may be absent from the layout, so the listener is attached only when
        // the view is found; the lookup result is still passed to setExpandView as it is.
        if (expandImg != null) {
            expandImg.setOnClickListener(this);
        }
        selectConditionListView = (SelectConditionListView) findViewById(R.id.select_condition_list_view);
        // Starts single-line, matching the initial isExpand value of true.
        selectConditionListView.setSingleLine(true);
        selectConditionListView.setExpandView(expandImg);
    }

    @Override
    void initEvent()
    {

    }

    @Override
    public void initRecyclerViewEvent()
    {
        //添加下拉刷新监听器
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh()
            {
                // A pull-to-refresh builds a fresh model and clears the chips before reloading, so
                // it drops any search conditions.
                initRequestModel();
                loadListData();
            }
        });
        //添加item点击事件
        getAdapter().setOnItemClickListener(getOnItemClickListener());
        //加载更多监听
        getAdapter().setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested()
            {
                loadMoreListData();
            }
        });
    }


    @Override
    void initData()
    {
        crmPowerModel = CrmPowerModel.getCacheCrmPowerModel();
        if (crmPowerModel != null && crmPowerModel.getCustomerAddPower() != null) {
            // Shown only when the cached add power is Enabled; INVISIBLE hides the button but
            // keeps its space in the title bar.
            addImg.setVisibility(crmPowerModel.getCustomerAddPower().Enabled ? View.VISIBLE : View.INVISIBLE);
        } else {
            addImg.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    int getContentViewId()
    {
        return R.layout.activity_customer_list;
    }

    @Override
    BaseQuickAdapter getAdapter()
    {
        // Created on the first call and reused afterwards, so the click and load-more listeners
        // stay on the adapter that holds the data.
        if (mAdapter == null) {
            mAdapter = new ClientListAdapter(this);
        }
        return mAdapter;
    }


    BaseQuickAdapter.OnItemClickListener onItemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position)
        {
            // Maps the tapped row to its ClientModel and opens the detail screen with that
            // client's buyer_id, owner name and owner_id.
            ClientModel model = ((ClientListAdapter) adapter).getItem(position);
            ClientDetailManagerActivity.openMineDetailOwner(MyClientListActivity.this,model.buyer_id,model.ownername,model.owner_id);

        }
    };

    @Override
    BaseQuickAdapter.OnItemClickListener getOnItemClickListener()
    {
        return onItemClickListener;
    }

    @Override
    void initRequestUrlAndMethod()
    {
        REQUEST_URL = "/mobile/service/crm/customer.aspx";
        REQUEST_METHOD = "GetCustomerNew";
    }

    @Override
    void initRequestModel()
    {
        requestModel = new ClientListRequestModel();
        requestModel.page_index = 1;
        requestModel.pub = false;
        selectConditionListView.clear();
        findViewById(R.id.layout_show).setVisibility(View.GONE);
    }


    @Override
    BaseListRequestModel getRequestModel()
    {
        return requestModel;
    }

    @Override
    List getParamList()
    {
        // The whole request model is serialized by fastjson into one JSON string, and that
        // single-element list is the parameter list both loaders post.
        String data = JSONObject.toJSON(requestModel).toString();
        List list = new ArrayList();
        list.add(data);
        return list;
    }

    @Override
    public void loadListData()
    {
        BasePostParameter basePostParameter = new BasePostParameter() {
            @Override
            public List getParamsList()
            {
                return getParamList();
            }
        };
        basePostParameter.afterUrl = REQUEST_URL;
        basePostParameter.method = REQUEST_METHOD;
        // The callback increments page_index on this captured object, which is whatever
        // requestModel was when the request was sent.
        final BaseListRequestModel baseListRequestModel = getRequestModel();
        ClientDataApiManager.loadListData(this, basePostParameter, new RequestCallBack<ClientListResultModel>() {
            @Override
            public void onSuccess(ClientListResultModel clientModel, String s)
            {
                refreshLayout.setRefreshing(false);
                initCountView(clientModel);
                List<ClientModel> dataList = clientModel.data;
                // A page shorter than page_size is taken as the last one. With page_size 20, a
                // reply of 12 rows calls loadMoreEnd and stops further paging, while exactly 20
                // rows calls loadMoreComplete and allows another request.
                if (dataList.size() < baseListRequestModel.page_size) {
                    getAdapter().loadMoreEnd();
                } else {
                    getAdapter().loadMoreComplete();
                }
                // An empty reply still replaces the old rows, so stale data is cleared before the
                // empty view is shown.
                if (dataList.size() == 0) {
                    getAdapter().setDataList(dataList);
                    getAdapter().setEmptyView(R.layout.view_empty);
                } else
                    getAdapter().setDataList(dataList);
                // After a first page succeeds, page_index goes from 1 to 2, so the next load-more
                // asks for page 2.
                baseListRequestModel.page_index++;
            }

            @Override
            public void onFailure(int i, String s)
            {
                // On failure the spinner stops and the current rows and page_index are left
                // unchanged.
                MyClientListActivity.this.showToast(s);

                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void initCountView(ClientListResultModel clientModel)
    {
        // Shows the quota as used/maximum, for example 35/50, followed by the server's total
        // record count.
        tv_capacity.setText("客户数/库容：" + clientModel.capacity.hasQty + "/" + clientModel.capacity.maxQty);
        tv_count.setText("共" + clientModel.dp.DataCount + "条记录");
    }

    @Override
    public void loadMoreListData()
    {
        BasePostParameter basePostParameter = new BasePostParameter() {
            @Override
            public List getParamsList()
            {
                return getParamList();
            }
        };
        basePostParameter.afterUrl = REQUEST_URL;
        basePostParameter.method = REQUEST_METHOD;
        final BaseListRequestModel baseListRequestModel = getRequestModel();
        ClientDataApiManager.loadListData(this, basePostParameter, new RequestCallBack<ClientListResultModel>() {
            @Override
            public void onSuccess(ClientListResultModel clientModel, String s)
            {
                // Appends this page below the existing rows instead of replacing them.
                MyClientListActivity.this.getAdapter().addData(clientModel.data);
                List<ClientModel> dataList = clientModel.data;
                if (dataList.size() < baseListRequestModel.page_size) {
                    getAdapter().loadMoreEnd();
                } else {
                    getAdapter().loadMoreComplete();
                }
                baseListRequestModel.page_index++;
            }

            @Override
            public void onFailure(int i, String s)
            {
                MyClientListActivity.this.showToast(s);
                // page_index is not advanced on failure, so a retry requests the same page again.
                getAdapter().loadMoreFail();
            }
        });
    }

    @Override
    Class getClsz()
    {
        return ClientListModel.class;
    }

    @Override
    public void onClick(View view)
    {
        if (view.getId() == R.id.top_right_btn1) {
            Intent intent = new Intent(this, SearchActivity.class);
            // The current model travels as a serializable extra. Request code 10 is the one
            // onActivityResult checks before reading the edited model back.
            intent.putExtra("requestModel", requestModel);
            startActivityForResult(intent, 10);
            overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
        } else if (view.getId() == R.id.reportform_sall_addsearch) {
            onArrowClick();
        } else if (view.getId() == R.id.top_right_btn2) {
            toAddNewClient();
        }
    }

    private void toAddNewClient()
    {
        ClientDataApiManager.checkCusQty(this, new RequestCallBack<CheckCusQtyModel>() {
            @Override
            public void onSuccess(CheckCusQtyModel checkCusQtyModel, String s)
            {
                // Adding is allowed only while maxQty is strictly greater than hasQty. For
                // example, with 50 allowed and 50 held the user gets the limit toast instead of
                // the add screen.
                if (checkCusQtyModel.maxQty > checkCusQtyModel.hasQty) {
                    ClientDetailManagerActivity.openAddDetail(MyClientListActivity.this);
                } else {
                    MyClientListActivity.this.showToast("已达到最大客户数:" + checkCusQtyModel.maxQty);
                }
            }

            @Override
            public void onFailure(int i, String s)
            {
                MyClientListActivity.this.showToast(s);
            }
        });

    }


    /**
     * True while the condition list is single-line. Each arrow tap rotates the arrow, flips this
     * flag and applies it. From the start, a tap turns the arrow 0 to 180 degrees and sets
     * single-line to false, which expands the list.
     */
    private boolean isExpand = true;

    private void onArrowClick()
    {
        if (isExpand) {
            Animator.rotate(expandImg, 0, 180);
        } else {
            Animator.rotate(expandImg, 180, 0);
        }
        isExpand = !isExpand;
        selectConditionListView.setSingleLine(isExpand);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A search result replaces the model, restarts at page 1, reloads, and shows the chosen
        // conditions in the now visible condition bar.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            requestModel = (ClientListRequestModel) data.getSerializableExtra("requestModel");
            requestModel.page_index = 1;
            loadListData();
            selectConditionListView.setConditionTextList(getSeachCondition());
            findViewById(R.id.layout_show).setVisibility(View.VISIBLE);
        } else if (requestCode == 14 && resultCode == RESULT_OK) {
            requestModel.page_index = 1;
            initRequestModel();
            loadListData();
        }
    }

    /**
     * Builds one label per non-empty filter in a fixed order. The sign status is added whenever it
     * is non-null, even when it is an empty string.
     */
    private List getSeachCondition()
    {
        List data = new ArrayList();
        if (!StringUtil.isEmpty(requestModel.created_begin)) {
            data.add("开始时间：" + requestModel.created_begin);
        }
        if (!StringUtil.isEmpty(requestModel.created_end)) {
            data.add("结束时间：" + requestModel.created_end);
        }
        if (!StringUtil.isEmpty(requestModel.cus_buyer_id)) {
            data.add("客户：" + requestModel.cus_buyer_id);
        }
        if (!StringUtil.isEmpty(requestModel.name)) {
            data.add("别名：" + requestModel.name);
        }
        if (!StringUtil.isEmpty(requestModel.contacter)) {
            data.add("联系人：" + requestModel.contacter);
        }
        if (!StringUtil.isEmpty(requestModel.ownername)) {
            data.add("占有人：" + requestModel.ownername);
        }
        if (requestModel.issigned != null) {
            data.add("签约状态：" + getSignStatuStr(requestModel.issigned));
        }
        if (!StringUtil.isEmpty(requestModel.cuslevel)) {
            data.add("等级：" + requestModel.cuslevel);
        }
        return data;
    }

    /**
     * Maps sign codes "0" to "3" to their labels, and an empty string to the all-statuses label.
     * Any other code yields an empty string, so its chip shows only the prefix.
     */
    private String getSignStatuStr(String issigned)
    {
        switch (issigned) {
            case "":
                return "全部状态";
            case "0":
                return "未签约";
            case "1":
                return "已签约";
            case "2":
                return "提交合同";
            case "3":
                return "作废";
            default:
                return "";
        }
    }
}
