/*
 * Shows a box's SKU lines in one of two modes chosen by the launching intent's extras, and returns
 * the lines the user swiped away. If "items" is given without "ioid", it lists those items as they
 * are with paging and pull-down refresh off. Otherwise the items become a SKU-to-quantity map of
 * what is already packed, and pages from GetShippingUnPackData are loaded through the refresh
 * layout's delegate callbacks into getData. getData lowers each row's reqty by the packed
 * quantity. Deleted rows build up in mDeleteData and go back to the caller as the "data" extra
 * when the screen closes.
 */
package com.tortarel.JustErp.app.wms.erp.topack.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.adapter.ErpToShippingPackUnpackAdapter;
import com.tortarel.JustErp.app.wms.customview.RecycleViewDivider;
import com.tortarel.JustErp.app.wms.model.Shippingack.IoSubmitItem;
import com.tortarel.JustErp.app.wms.view.SlideRecyclerView;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.utils.CommonUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 装箱单
 */
public class ErpToShippingPackUnpackActivity extends ErpBaseActivity implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {

    private TextView title;
    private EditText wave_sku_search_edit;//搜索编辑框
    private RelativeLayout searchLayout;//搜索布局
    private BGARefreshLayout mini_refresh;
    private SlideRecyclerView unpack_items_ry;
    private ErpToShippingPackUnpackAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * The same list the adapter shows; the delete callback removes rows from it by adapter
     * position, so it must stay the list passed to updateData.
     */
    private List<IoSubmitItem> mData = new ArrayList<>();
    /**
     * Rows removed by swipe-delete, handed back to the caller in onBackPressed.
     */
    private List<IoSubmitItem> mDeleteData = new ArrayList<>();

    /**
     * Next page to request, starting at 1; -1 means no more pages, and
     * onBGARefreshLayoutBeginLoadingMore checks for it.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    private String _ioid;
    private boolean isForceCombine;
    /**
     * Packed quantity per SKU; the case-insensitive order makes lookups by sku_id ignore letter
     * case, so "ab1" and "AB1" are one key.
     */
    private Map<String, BigDecimal> packedObj = new TreeMap<String, BigDecimal>(
            String.CASE_INSENSITIVE_ORDER);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_to_shipping_pack_unpack);
        initView();
        initValue();
    }

    private void initValue() {
        Bundle bd = getIntent().getExtras();
        // Having "items" without "ioid" selects read-only mode: the passed items are shown
        // directly and nothing is fetched.
        if (bd.containsKey("items") && !bd.containsKey("ioid")) {
            mData = JSON.parseArray(bd.getString("items"), IoSubmitItem.class);
            mAdapter.setType(0);
            mAdapter.updateData(mData);
            setTitle("本箱已装信息");
            mini_refresh.setPullDownRefreshEnable(false);
            pageIndex = -1;//不走分页
        } else {
            setTitle("未装箱明细");
            List<IoSubmitItem> items = JSON.parseArray(bd.getString("items"), IoSubmitItem.class);
            // For a repeated sku_id, the later item's qty replaces the earlier one rather than
            // being added to it.
            for (IoSubmitItem item : items) {
                packedObj.put(item.sku_id, item.qty);
            }
            isForceCombine = bd.getBoolean("isForceCombine");
            mAdapter.setType(1);
            if (bd.containsKey("ioid")) {
                _ioid = bd.getString("ioid");
                // Starting the refresh calls onBGARefreshLayoutBeginRefreshing, which resets the
                // page and runs getData(0); without an "ioid" nothing is loaded.
                mini_refresh.beginRefreshing();
            }
        }
    }

    private void initView() {

        title = findViewById(R.id.top_title);
        wave_sku_search_edit = findViewById(R.id.wave_sku_search_edit);
        searchLayout = findViewById(R.id.titleLayout);
        mini_refresh = findViewById(R.id.mini_refresh);
        unpack_items_ry = findViewById(R.id.unpack_items_ry);
        unpack_items_ry.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        unpack_items_ry.addItemDecoration(new RecycleViewDivider(getBaseContext(), LinearLayoutManager.VERTICAL, 2, R.color.gray));

        mAdapter = new ErpToShippingPackUnpackAdapter(mData, this);
        unpack_items_ry.setAdapter(mAdapter);
        addEditChangTextListener(wave_sku_search_edit);
        //下拉刷新
        mini_refresh.setDelegate(this);
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true);
        mini_refresh.setRefreshViewHolder(refreshViewHolder);
        mini_refresh.setIsShowLoadingMoreView(true);
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unpack_items_ry.smoothScrollToPosition(0);
            }
        });
        mAdapter.setOnRecyclerViewListener(new ErpToShippingPackUnpackAdapter.OnRecyclerViewListener() {
            @Override
            public void onItemClick(int position, View view) {

            }

            @Override
            public void onItemDeleteClick(int position, View view) {
                // The row is copied to mDeleteData before it is removed, so the caller can take
                // those quantities back.
                mDeleteData.add(mData.get(position));
                mData.remove(position);
                mAdapter.notifyDataSetChanged();
                unpack_items_ry.closeMenu();
            }

            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void startLoading() {

    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        pageIndex = 1;
        getData(0);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {

        if (pageIndex < 0) {

            mini_refresh.endLoadingMore();
            return false;
        }
        getData(1);
        return true;
    }

    /**
     * type 0 is a pull-down refresh that clears the list before adding the first page; type 1
     * appends the next page. Each call stops its own refresh or loading indicator on both success
     * and failure.
     */
    private void getData(final int type) {

        List params = new ArrayList();
        JSONObject jsonPrams = new JSONObject();
        jsonPrams.put("ioId", _ioid);
        jsonPrams.put("pageIndex", pageIndex);
        jsonPrams.put("pageSize", pageSize);
        jsonPrams.put("isChangeCombine", isForceCombine);
        params.add(jsonPrams.toJSONString());
        JustRequestUtil.post(this, "/app/wms/ToPack/UnShippingPack.aspx", "GetShippingUnPackData", params, new RequestCallBack<List<IoSubmitItem>>() {
            @Override
            public void onSuccess(List<IoSubmitItem> result, String msg) {
                if (type == 0) {
                    mData.clear();
                    mAdapter.updateData(mData);
                    mini_refresh.endRefreshing();
                } else {
                    mini_refresh.endLoadingMore();
                }
                if (!CommonUtil.isEmptyList(result)) {
                    // A full page (20 rows) means more may follow; a short page, for example 13
                    // rows, sets -1 so load-more stops.
                    if (pageSize == result.size()) {
                        pageIndex++;
                    } else {
                        pageIndex = -1;//表示没有分页
                    }
                    mData.addAll(result);
                    for (IoSubmitItem item : result) {
                        //已装箱处理
                        item.reqty = item.un_qty;
                        // reqty begins as un_qty and is reduced only when a positive packed
                        // quantity is known, e.g. un_qty 10 with 3 packed gives reqty 7.
                        if (packedObj.containsKey(item.sku_id) && DecimalUtil.greaterThanZero(packedObj.get(item.sku_id))) {
                            item.reqty = DecimalUtil.subtract(item.reqty, packedObj.get(item.sku_id));
                        }
                    }
                    mAdapter.updateData(mData);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                if (type == 0) {
                    mini_refresh.endRefreshing();
                } else {
                    mini_refresh.endLoadingMore();
                }
                Toast.makeText(ErpToShippingPackUnpackActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        Bundle b = new Bundle();
        // mDeleteData is always an ArrayList, which is Serializable, so the cast holds; the result
        // is RESULT_OK even when nothing was deleted.
        b.putSerializable("data", (Serializable) mDeleteData);
        intent.putExtras(b);

        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
    }
}
