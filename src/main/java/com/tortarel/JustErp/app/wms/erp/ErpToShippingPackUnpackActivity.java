/*
 * Lists shipping-pack lines in a RecyclerView in one of two modes, chosen by the intent extras.
 * With items and no ioid, it only shows the lines already in the current box, and pull-down and
 * paging are off. Otherwise it records the packed quantity per sku from items, then fetches
 * unpacked lines for the ioid from the server, one page at a time. Each fetched line's remaining
 * quantity is its unpacked quantity minus what is already packed for that sku. The refresh
 * layout's callbacks drive getData, and pageIndex both picks the next page and marks the end with
 * -1.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.alibaba.fastjson.JSON;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.adapter.ErpToShippingPackUnpackAdapter;
import com.tortarel.JustErp.app.wms.customview.RecycleViewDivider;
import com.tortarel.JustErp.app.wms.model.Shippingack.IoSubmitItem;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ErpToShippingPackUnpackActivity extends ErpBaseActivity implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {
    private EditText wave_sku_search_edit;//搜索
    private RelativeLayout searchLayout;
    private TextView title;

    private RecyclerView unpack_items_ry;
    private RecyclerView.LayoutManager mLayoutManager;
    private ErpToShippingPackUnpackAdapter mAdapter;
    private BGARefreshLayout mini_refresh;
    private String _ioid;
    private final String _URL = "/app/wms/ToPack/UnShippingPack.aspx";
    private final String _METHAD = "getShippingUnPack";
    private List<IoSubmitItem> mData = new ArrayList<>();
    /**
     * Maps each sku_id to its packed quantity, taken from the items extra. A repeated sku keeps
     * only its last qty.
     */
    private Map<String, Integer> packedObj = new HashMap<>();

    /**
     * The next page to request, starting at 1. A value of -1 means no more pages, and load-more
     * then stops at once.
     */
    private int pageIndex = 1;
    private int pageSize = 20;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_to_shipping_pack_unpack);
        initView();
        initValue();
    }

    private void initView() {
        title = (TextView) findViewById(R.id.top_title);
        wave_sku_search_edit = (EditText) findViewById(R.id.wave_sku_search_edit);
        searchLayout = (RelativeLayout) findViewById(R.id.titleLayout);
        unpack_items_ry = (RecyclerView) findViewById(R.id.unpack_items_ry);
        mini_refresh = (BGARefreshLayout) findViewById(R.id.mini_refresh);

        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mAdapter = new ErpToShippingPackUnpackAdapter(mData, this);
        unpack_items_ry.addItemDecoration(new RecycleViewDivider(getBaseContext(), LinearLayoutManager.VERTICAL, 2, R.color.gray));

        addEditChangTextListener(wave_sku_search_edit);

        unpack_items_ry.setLayoutManager(mLayoutManager);
        unpack_items_ry.setAdapter(mAdapter);

        mini_refresh.setDelegate(this);
        BGANormalRefreshViewHolder vh = new BGANormalRefreshViewHolder(this, true);
        mini_refresh.setRefreshViewHolder(vh);
        mini_refresh.setIsShowLoadingMoreView(true);

        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unpack_items_ry.smoothScrollToPosition(0);
            }
        });
    }

    private void initValue() {
        Bundle exPara = getIntent().getExtras();
        // Both modes read the items extra; only whether ioid is present decides which mode runs.
        if (exPara.containsKey("items") && !exPara.containsKey("ioid")) {
            mData = JSON.parseArray(exPara.getString("items"), IoSubmitItem.class);
            mAdapter.setType(0);
            mAdapter.updateData(mData);
            setTitle("本箱已装信息");
            mini_refresh.setPullDownRefreshEnable(false);
            // Set to -1 so load-more never fetches, since the whole list came from the intent.
            pageIndex = -1;
        } else {
            setTitle("未装箱明细");
            List<IoSubmitItem> packed = JSON.parseArray(exPara.getString("items"), IoSubmitItem.class);
            for (IoSubmitItem item : packed) {
                packedObj.put(item.sku_id,item.qty);
            }
            mAdapter.setType(1);
            if (exPara.containsKey("ioid")) {
                _ioid = exPara.getString("ioid");
                // Page 1 is loaded through the refresh started here; without an ioid the list
                // stays empty.
                mini_refresh.beginRefreshing();
            }
        }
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
        // At -1, the load-more indicator is closed at once and no request is sent.
        if (pageIndex < 0) {
            mini_refresh.endLoadingMore();
            return false;
        } else {
            getData(1);
            return true;
        }
    }

    /**
     * type 0 is a refresh that replaces the list, and type 1 appends the next page. The server
     * receives the ioid, the page index and the page size, in that order.
     */
    private void getData(final int type) {
        List<Object> paras = new ArrayList<Object>();
        paras.add(_ioid);
        paras.add(pageIndex);
        paras.add(pageSize);
        postString(_URL, _METHAD, paras, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (type == 0) {
                    // The list is cleared when the response arrives, not when the refresh starts,
                    // so the old rows stay on screen while loading.
                    mData.clear();
                    mini_refresh.endRefreshing();
                } else {
                    mini_refresh.endLoadingMore();
                }
                AjaxInfo resp = (AjaxInfo) msg.obj;
                if (resp.IsSuccess && resp.SrcReturnValue != null && !StringUtil.isEmpty(resp.SrcReturnValue)) {
                    List<IoSubmitItem> items = JSON.parseArray(resp.SrcReturnValue, IoSubmitItem.class);
                    // A full page of 20 rows means there may be more, so the index moves on. A
                    // shorter page, say 7 rows, sets -1 and ends paging.
                    if (pageSize == items.size()) {
                        pageIndex++;
                    } else {
                        pageIndex = -1;
                    }
                    mData.addAll(items);
                    // The items were already added to mData as the same objects, so setting reqty
                    // here still shows in the adapter. Example: un_qty 10 with 3 already packed
                    // for that sku gives reqty 7, while a sku that is not packed, or packed 0,
                    // keeps 10.
                    for (IoSubmitItem item : items) {
                        item.reqty = item.un_qty;
                        if(packedObj.containsKey(item.sku_id) && packedObj.get(item.sku_id) > 0){
                            item.reqty = item.reqty - packedObj.get(item.sku_id);
                        }
                    }
                    mAdapter.updateData(mData);
                }
            }
        });
    }
}
