/*
 * Lists stock-count orders filtered by a status tab, with pull-to-refresh and load-more paging,
 * and starts new counts. Each tab view keeps its status string in its tag. A tap resets to page 1
 * and getList fetches that status. requestSeq marks each request so only the newest reply is
 * applied. A new count loads the warehouses, keeps the first, opens the goods picker, posts the
 * picked goods without an order id and reselects the first tab. Returning from the detail screen
 * with RESULT_OK refreshes the list.
 */
package com.tortarel.JustErp.app.stalls.pandian;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.app.stalls.ErpBaseActivity;
import com.tortarel.JustErp.app.stalls.R;
import com.tortarel.JustErp.app.stalls.refactor.model.SkuModel;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

public class PandianListActivity extends ErpBaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    private RecyclerView recyclerView;
    private PandianListAdapter mAdapter;
    /**
     * One-based page number: raised before a load-more request, reset to 1 on refresh or a tab
     * change, and lowered again if a load-more fails.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    /**
     * Incremented for each getList call; replies carrying an older value are ignored.
     */
    private int requestSeq;
    private SwipeRefreshLayout refreshLayout;

    private ArrayList<View> btnsArray;

    /**
     * Status sent to the server; it starts as WaitConfirm while the first tab starts selected.
     */
    private String curStatus = "WaitConfirm";
    /**
     * Set by getWarehousesOrPosShop and read by createPandianOrder when the goods come back.
     */
    private WareHouseModel pandianWHModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pandian_list);

        init();

        getList(curStatus);
    }

    @Override
    protected void onResume() {
        super.onResume();
        inputBtn.setVisibility(View.GONE);
    }

    private void init() {
        initTitleLayout("库存盘点");

        findViewById(R.id.btn_add).setOnClickListener(this);

        btnsArray = new ArrayList<>();
        btnsArray.add(findViewById(R.id.btn_0));
        btnsArray.add(findViewById(R.id.btn_1));
        btnsArray.add(findViewById(R.id.btn_2));

        btnsArray.get(0).setSelected(true);

        for (View view : btnsArray){
            view.setOnClickListener(this);
        }
        //下拉刷新
        refreshLayout = findViewById(R.id.swipeLayout);
        refreshLayout.setColorSchemeResources(R.color.blue_text);
        refreshLayout.setOnRefreshListener(this);
        //盘点单列表
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new PandianListAdapter(this);
        mAdapter.bindToRecyclerView(recyclerView);
        mAdapter.openLoadAnimation();
        mAdapter.setOnLoadMoreListener(this, recyclerView);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                List<StockOrderModel> list = mAdapter.getData();
                Intent intent = new Intent(PandianListActivity.this, PandianDetailActivity.class);
                intent.putExtra("id", list.get(position).io_id);
                // Tells the detail screen whether to show its confirm and void bar.
                intent.putExtra("waitConfirm", btnsArray.get(0).isSelected());
                startActivityForResult(intent, 99);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_add) {
            getWarehousesOrPosShop();

        } else {
            for (View view : btnsArray){
                view.setSelected(v == view);
            }

            // The status comes from the tapped tab's tag.
            curStatus = (String) v.getTag();
            pageIndex = 1;
            getList(curStatus);

        }
    }

    private void getList(String pageStatu) {
        List<Object> list = new ArrayList<>();

        JSONObject object = new JSONObject();
        object.put("page_index", pageIndex);
        object.put("page_size", pageSize);
        object.put("status", pageStatu);
        // The date range is fixed: a constant start date and an empty end date.
        object.put("begin_date", "2000-01-01");//日期   时间格式 yyyy-MM-dd
        object.put("end_date", "");

        list.add(object.toJSONString());
        // Example: page 2 is sent as seq 3, then a tab tap sends seq 4; when the page 2 reply
        // arrives, 3 != 4, so it is dropped.
        final int seq = ++requestSeq;

        JustRequestUtil.post(this, "/app/storefront/wms/Inout.aspx", "SearchInventoryCount", list, new RequestCallBack<ArrayList<StockOrderModel>>() {
            @Override
            public void onSuccess(ArrayList<StockOrderModel> t, String msg) {
                if (seq != requestSeq) {
                    return;
                }
                if (pageIndex == 1) {
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                }
                if (t != null) {
                    if (pageIndex == 1) {
                        // Page 1 replaces the data; later pages append to it.
                        mAdapter.setNewData(t);
                        if (t.size() > 0) {
                            recyclerView.scrollToPosition(0);
                        }
                    } else {
                        mAdapter.addData(t);
                        // Only a full page can have more after it: with pageSize 20, a reply of 7
                        // items ends load-more.
                        if (t.size() == pageSize)
                            mAdapter.loadMoreComplete();
                        else
                            mAdapter.loadMoreEnd();
                    }
                } else if (pageIndex > 1) {
                    mAdapter.loadMoreEnd();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (seq != requestSeq) {
                    return;
                }
                if (pageIndex == 1) {
                    if (refreshLayout.isRefreshing())
                        refreshLayout.setRefreshing(false);
                } else if (pageIndex > 1) {
                    // Undoes the increment from onLoadMoreRequested so the retry asks for the same
                    // page.
                    pageIndex--;
                    mAdapter.loadMoreFail();
                }
                showToast(msg);
            }
        });
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        getList(curStatus);
    }

    @Override
    public void onLoadMoreRequested() {
        pageIndex++;
        getList(curStatus);
    }

    /**
     * 新增盘点
     */
    private void getWarehousesOrPosShop() {
        JustRequestUtil.post(this, "/app/storefront/wms/Inout.aspx", "LoadWarehousesOrPosShop", new RequestCallBack<ArrayList<WareHouseModel>>() {
            @Override
            public void onSuccess(ArrayList<WareHouseModel> t, String msg) {
                if (t != null && t.size() > 0) {
                    // Only the first warehouse returned is used for the new count.
                    pandianWHModel = t.get(0);
                    Intent intent = new Intent(PandianListActivity.this, StockGoodsListActivity.class);
                    // Type 5 opens the goods picker for a new count; the result comes back under
                    // request code 100.
                    intent.putExtra("type", 5);
                    startActivityForResult(intent, 100);
                } else {
                    showToast("没有店铺数据");
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                showToast(msg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                ArrayList<SkuModel> models = (ArrayList<SkuModel>) data.getSerializableExtra("models");

                createPandianOrder(models);
            } else if (requestCode == 99) {
                onRefresh();
            }
        }

    }

    private void createPandianOrder(ArrayList<SkuModel> models) {
        List<Object> list = new ArrayList<>();

        SaveOtherInRequestModel model = new SaveOtherInRequestModel();
        model.param1 = new SaveOtherInRequestModel.Param1();

        // No io_id is set here, unlike saves from the detail screen.
        model.param1.wh_id = pandianWHModel.wh_id;
        model.param1.warehouse = pandianWHModel.warehouse;
        model.param2s = new ArrayList<>();
        for (SkuModel skuModel : models) {
            SaveOtherInRequestModel.Param2 param2 = new SaveOtherInRequestModel.Param2();
            param2.sku_id = skuModel.sku_id;
            // r_qty takes the picked checked_qty unchanged.
            param2.r_qty = skuModel.checked_qty;
            param2.qty = skuModel.qty;
            param2.cost_price = skuModel.cost_price;
            param2.sale_price = skuModel.sale_price;
            param2.isdelete = skuModel.delete;
            param2.ioi_id = skuModel.ioi_id;

            model.param2s.add(param2);
        }

        list.add(JSONObject.toJSONString(model.param1));
        list.add(JSONObject.toJSONString(model.param2s));

        JustRequestUtil.post(this, "/app/storefront/wms/Inout.aspx", "SaveInventoryCount", list, new RequestCallBack() {
            @Override
            public void onSuccess(Object o, String msg) {
                showToast("操作成功");
                btnsArray.get(0).setSelected(true);
                // Passing the first tab through onClick selects it, sets its status, resets to
                // page 1 and reloads.
                onClick(btnsArray.get(0));
            }

            @Override
            public void onFailure(int code, String msg) {
                showToast(msg);
            }
        });
    }
}
