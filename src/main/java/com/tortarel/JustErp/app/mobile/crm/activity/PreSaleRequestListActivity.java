/*
 * Shows a paged, pull-to-refresh list of pre-sale requests and lets the user filter it or open one
 * request. Every query goes through PreSaleManager.loadListData with the same endpoint and method.
 * Its parameters come from getParamList, which serializes the shared mPreSaleRequestModel, so
 * paging and search criteria live only in that model. loadListData replaces the list and
 * loadMoreListData appends the next page. Results from the search and detail screens come back
 * through onActivityResult, which either reloads with new criteria or updates the tapped row in
 * place.
 */
package com.tortarel.JustErp.app.mobile.crm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.app.mobile.MobileBaseActivity;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.crm.adapter.PreSaleListAdapter;
import com.tortarel.JustErp.app.mobile.crm.manager.PreSaleManager;
import com.tortarel.JustErp.app.mobile.crm.model.BasePostParameter;
import com.tortarel.JustErp.app.mobile.crm.model.PreSaleModel;
import com.tortarel.JustErp.app.mobile.crm.model.requestModel.PreSaleRequestModel;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 售前申请列表
 */
public class PreSaleRequestListActivity extends MobileBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    public SwipeRefreshLayout refreshLayout;
    private PreSaleListAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private ImageView searchImg;
    /**
     * These codes tell onActivityResult whether a returning result came from the search screen or
     * the detail screen.
     */
    public static int REQUEST_CODE_SEARCH = 100;
    public static int REQUEST_CODE_DETAIL = 101;
    /**
     * Holds the current query state, the filters and pageIndex; refresh and search results replace
     * it whole, and paging changes it in place.
     */
    private PreSaleRequestModel mPreSaleRequestModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_sale_request_list);
        // init must run before initRecyclerViewEvent, because the listeners attach to the adapter
        // and refresh layout that init creates; initRequestModel must run before loadListData,
        // because getParamList serializes mPreSaleRequestModel.
        init();
        initRequestModel();
        initRecyclerViewEvent();
        loadListData();
    }

    private void init() {
        initTitleLayout("售前申请列表");
        searchImg = (ImageView) findViewById(R.id.top_right_btn2);
        searchImg.setVisibility(View.VISIBLE);
        searchImg.setImageResource(R.drawable.search_96);
        searchImg.setOnClickListener(this);

        mAdapter = new PreSaleListAdapter(this);

        mRecyclerView = findViewById(R.id.recyclerView);
        refreshLayout = findViewById(R.id.swipeLayout);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(mAdapter);
    }

    public void initRecyclerViewEvent() {


        //下拉刷新
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears any pending load-more state before the fresh query; the new request model
                // drops any criteria returned by the search screen and any page advance.
                mAdapter.loadMoreComplete();
                initRequestModel();
                loadListData();
            }
        });

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Bundle bundle = new Bundle();
                // The position and row are remembered so onActivityResult can update this exact
                // row when the detail screen returns; selectedPosition stays -1 until a row is
                // tapped.
                selectedPosition = position;
                selectedItemModel = mAdapter.getData().get(position);
                // Appending "" turns the id into a String, whatever its type, so it can go in as a
                // string extra.
                bundle.putString("id", selectedItemModel.getPs_id() + "");
                Intent intent = new Intent(PreSaleRequestListActivity.this, PreSaleRequestDetailActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUEST_CODE_DETAIL);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        });

        /**上拉加载更多*/
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMoreListData();
            }

        }, mRecyclerView);

    }


    public void loadListData() {
        // The anonymous parameter object defers to getParamList, so the request carries whatever
        // mPreSaleRequestModel holds when PreSaleManager asks for the parameters.
        BasePostParameter basePostParameter = new BasePostParameter() {
            @Override
            public List getParamsList() {
                return getParamList();
            }
        };
        basePostParameter.afterUrl = "/mobile/service/crm/presale.aspx";
        basePostParameter.method = "QueryPreSales";

        PreSaleManager.loadListData(this, basePostParameter, new RequestCallBack<PreSaleModel>() {
            @Override
            public void onSuccess(PreSaleModel preSaleModels, String s) {
                refreshLayout.setRefreshing(false);
                // Old rows are cleared only on success, so a failed reload leaves the previous
                // list on screen.
                mAdapter.getData().clear();
                // A batch smaller than 20 is taken as the last page. For example, 12 rows ends
                // load-more, while exactly 20 leaves it open for another page.
                if (preSaleModels.getData().size() < 20) {
                    mAdapter.loadMoreEnd();
                } else {
                    mAdapter.loadMoreComplete();
                }
                // An empty result sets the empty list and shows the empty-view layout; otherwise
                // the rows are appended to the list that was just cleared.
                if (preSaleModels.getData().size() == 0) {
                    mAdapter.setDataList(preSaleModels.getData());
                    mAdapter.setEmptyView(R.layout.view_empty);
                } else {
                    mAdapter.addData(preSaleModels.getData());
                }
            }

            @Override
            public void onFailure(int errorNum, String errorMsg) {
                refreshLayout.setRefreshing(false);
                showToast(errorMsg);
            }
        });

    }

    public void loadMoreListData() {
        // The page index advances before the request is built, so getParamList sends the next
        // page; for example, from 1 it asks for page 2.
        mPreSaleRequestModel.pageIndex++;
        BasePostParameter basePostParameter = new BasePostParameter() {
            @Override
            public List getParamsList() {
                return getParamList();
            }
        };
        basePostParameter.afterUrl = "/mobile/service/crm/presale.aspx";
        basePostParameter.method = "QueryPreSales";
        PreSaleManager.loadListData(this, basePostParameter, new RequestCallBack<PreSaleModel>() {
            @Override
            public void onSuccess(PreSaleModel preSaleModels, String s) {
                if (preSaleModels.getData().size() < 20) {
                    mAdapter.loadMoreEnd();
                    // On a short page the index steps back. For example, 2 becomes 3 for the
                    // request, and a 7-row reply returns it to 2, while those 7 rows are still
                    // appended below.
                    mPreSaleRequestModel.pageIndex--;
                } else {
                    mAdapter.loadMoreComplete();
                }
                mAdapter.addData(preSaleModels.getData());
            }

            @Override
            public void onFailure(int errorNum, String errorMsg) {
                // the page was not loaded, so the next attempt requests it again
                mPreSaleRequestModel.pageIndex--;
                mAdapter.loadMoreComplete();
                showToast(errorMsg);
            }
        });
    }

    /**
     * 初始化一个请求类
     */
    void initRequestModel() {
        mPreSaleRequestModel = new PreSaleRequestModel();
    }

    /**
     * 转换成json格式
     */
    List getParamList() {
        // fastjson turns the whole request model into one JSON string, which becomes the only
        // element of the parameter list.
        String jsonObject = JSONObject.toJSON(mPreSaleRequestModel).toString();
        List list = new ArrayList();
        list.add(jsonObject);
        return list;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this, PreSaleSearchActivity.class);
        // Passes the current criteria to the search screen; onActivityResult reads the result back
        // under the same "requestModel" key.
        intent.putExtra("requestModel", mPreSaleRequestModel);
        startActivityForResult(intent, REQUEST_CODE_SEARCH);
        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, PreSaleRequestDetailActivity.class);
        startActivityForResult(intent, 10);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Screens that return any other result code leave the list unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_SEARCH) {
                // The returned model replaces the current one, and pageIndex is reset to 1 so the
                // reload starts again from the first page.
                mPreSaleRequestModel = (PreSaleRequestModel) data.getSerializableExtra("requestModel");
                mPreSaleRequestModel.pageIndex = 1;
                mAdapter.loadMoreComplete();
                loadListData();

            } else if (requestCode == REQUEST_CODE_DETAIL) {
                // Skips results that arrive with no tapped row or no data Intent; the row object
                // is changed in place, so the adapter only needs to redraw that one position.
                if (selectedPosition >= 0 && data != null) {
                    selectedItemModel.setStatus(data.getStringExtra("statu"));
                    selectedItemModel.setSalername(data.getStringExtra("saler_name"));
                    selectedItemModel.setRequest_time(data.getStringExtra("preDate"));
                    selectedItemModel.setImplement_area_Name(data.getStringExtra("implement_area_name"));
                    selectedItemModel.setComfirm_time(data.getStringExtra("comfirm_time"));
                    mAdapter.notifyItemChanged(selectedPosition);
                }
            }
        }
    }

    /**
     * Set by the row click handler; together with selectedPosition, it marks the row that a detail
     * screen result applies to.
     */
    private PreSaleModel.DataBean selectedItemModel;
    private int selectedPosition = -1;
}
