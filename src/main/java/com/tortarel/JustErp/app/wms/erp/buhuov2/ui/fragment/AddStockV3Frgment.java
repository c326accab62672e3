/*
 * Shows a paged, selectable list of SKUs that need replenishment for one wave type, lets the user
 * pick a strategy and a sort order, edit each row's planned quantity, and turn the selected rows
 * into a new wave. onCreateView registers with EventBus, reads the type argument, then runs
 * initView before initData, because initData writes into views that initView looks up. The sort
 * and strategy choice lives in mFilterBean, which is saved as JSON in shared preferences under a
 * key per type and restored on creation. Loads go through AddStockPresenter and come back through
 * onAddStockDataLoaded, which splits batch-bearing SKUs into separate rows, accumulates pages in
 * mSourceData and hands them to the adapter. Selection and expand state live on each bean, and the
 * bottom totals are recomputed from the adapter's data after each change.
 */
package com.tortarel.JustErp.app.wms.erp.buhuov2.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseFragment;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.buhuo.model.OffSuccessEvent;
import com.tortarel.JustErp.app.wms.erp.buhuov2.model.AddStockRefreshEvent;
import com.tortarel.JustErp.app.wms.erp.buhuov2.model.AddStockSkuBean;
import com.tortarel.JustErp.app.wms.erp.buhuov2.model.Node;
import com.tortarel.JustErp.app.wms.erp.buhuov2.model.SortConfig;
import com.tortarel.JustErp.app.wms.erp.buhuov2.model.StrategyItemBean;
import com.tortarel.JustErp.app.wms.erp.buhuov2.model.request.CreateWaveReqData;
import com.tortarel.JustErp.app.wms.erp.buhuov2.presenter.AddStockPresenter;
import com.tortarel.JustErp.app.wms.erp.buhuov2.ui.activity.AddStockDetailV2Activity;
import com.tortarel.JustErp.app.wms.erp.buhuov2.ui.activity.AddStockOffActivity;
import com.tortarel.JustErp.app.wms.erp.buhuov2.ui.dialog.AddStockSortV3Pop;
import com.tortarel.JustErp.app.wms.erp.buhuov2.ui.dialog.ChooseStrategyDialog;
import com.tortarel.JustErp.app.wms.erp.buhuov2.ui.dialog.PlanQtyModifyDialog;
import com.tortarel.JustErp.app.wms.erp.buhuov2.ui.view.AddMarkView;
import com.tortarel.JustErp.common.ui.refreshview.SmartRefreshLayout;
import com.tortarel.JustErp.common.util.DateUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.BaseRecyclerAdapter;
import com.tortarel.JustErp.lib.style.RecyclerViewHolder;
import com.tortarel.JustErp.lib.utils.AppUtil;
import com.tortarel.JustErp.lib.utils.DisplayUtil;
import com.tortarel.JustErp.lib.utils.ImageLoaderManager;
import com.tortarel.common_http.listener.DataListListener;
import com.tortarel.common_http.model.base.BaseListResponse;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the presenter's view and as the refresh layout's listener; every click registered in
 * initView goes to the single onClick, which tells the views apart by reference.
 */
public class AddStockV3Frgment extends ErpBaseFragment implements AddStockPresenter.IAddStockView,
        OnRefreshLoadMoreListener, View.OnClickListener {


    /**
     * Type values meant for newInstance; TAB_URGENT is 0, the only type for which initView shows
     * the bottom select-all and create-wave bar.
     */
    public static int TAB_NORMAL = 2;
    public static int TAB_URGENT = 0;

    private TextView mStrategyTv;
    private View mSortBtn;
    private TextView mSortTV;
    private RecyclerView mRecyclerView;
    private View mEmptyView;
    private TextView mSelecteAllBtn;
    private TextView mCreateWaveBtn;
    private TextView mSkuCountTV;
    private TextView mTotalCountTV;
    private View mRootView;
    private SmartRefreshLayout mRefreshLayout;
    /**
     * Holds every page loaded since the last successful page-1 load; the adapter is refilled from
     * this list after each successful response.
     */
    private List<AddStockSkuBean> mSourceData = new ArrayList<>();
    private BaseRecyclerAdapter<AddStockSkuBean> mAdapter;
    private AddStockPresenter mPresenter = null;
    /**
     * Defaults to 1 when no argument is present; it picks the preference key, is passed to the
     * presenter, and is sent as addWaveType when a wave is created.
     */
    private int mType = 1;
    /**
     * Raised before a load-more request and stepped back when that page fails or comes back short,
     * with a floor of 1.
     */
    private int mPageNum = 1;
    /**
     * Created on the first tap of the sort button and reused afterwards.
     */
    private AddStockSortV3Pop mSortPop;
    /**
     * Carries the sort type and the chosen strategy item; initData guarantees it is non-null
     * before any load.
     */
    private SortConfig mFilterBean;

    public AddStockV3Frgment() {

    }

    /**
     * Passes the wave type under the "type" key, which onCreateView reads back with a default of
     * 1.
     */
    public static  AddStockV3Frgment newInstance(int type) {
        Bundle bundle = new Bundle();
        AddStockV3Frgment fragment = new AddStockV3Frgment();
        fragment.setArguments(bundle);
        bundle.putInt("type", type);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_add_stock_v3_layout, container, false);
        // Paired with the unregister in onDestroyView, so each created view registers once.
        EventBus.getDefault().register(this);
        if (getArguments() != null) {
            mType = getArguments().getInt("type", 1);
        }
        // Order matters: initData calls updateSortView and setAdapter on views that initView finds
        // first.
        initView();
        initData();
        return mRootView;
    }

    private void initView() {
        mStrategyTv = mRootView.findViewById(R.id.strategy_tv);
        mStrategyTv.setOnClickListener(this);

        mSortBtn = mRootView.findViewById(R.id.layout_sort);
        mSortBtn.setOnClickListener(this);

        mSortTV = mRootView.findViewById(R.id.tv_sort);
        mRecyclerView = mRootView.findViewById(R.id.recycler_view);

        mEmptyView = mRootView.findViewById(R.id.view_empty);
        mEmptyView.setOnClickListener(this);

        mSelecteAllBtn = mRootView.findViewById(R.id.selectall_btn);
        mSelecteAllBtn.setOnClickListener(this);

        mCreateWaveBtn = mRootView.findViewById(R.id.create_wave_btn);
        mCreateWaveBtn.setOnClickListener(this);

        mSkuCountTV = mRootView.findViewById(R.id.sku_count_tv);
        mTotalCountTV = mRootView.findViewById(R.id.total_count_tv);
        // The bottom action bar is only shown for type 0; other types get a read-only list.
        mRootView.findViewById(R.id.layout_handle).setVisibility(mType == 0 ? View.VISIBLE : View.GONE);

        mRefreshLayout = mRootView.findViewById(R.id.swipeLayout);
        mRefreshLayout.setOnRefreshLoadMoreListener(this);
        mRefreshLayout.setEnableRefresh(true);
        // Load more starts enabled; onAddStockDataLoaded turns it off once a page comes back with
        // fewer than 20 rows.
        mRefreshLayout.setEnableLoadMore(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    private void initData() {
        try {
            // A malformed stored value throws and is caught here, leaving mFilterBean null so the
            // default below is used.
            String filterBeanStr = JustSP.get().getString("add_stock_v3_filter_record" + mType);
            mFilterBean = JSONObject.parseObject(filterBeanStr, SortConfig.class);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // With nothing usable stored, sorting starts by UrgencyPripority and no strategy is set.
        if (mFilterBean == null) {
            mFilterBean = new SortConfig();
            mFilterBean.sortType = "UrgencyPripority";
        }
        updateSortView();

        mPresenter = new AddStockPresenter(this, mType);
        // Each row shows SKU info, styled stock and shortage lines, a selection toggle, an
        // editable plan quantity and a collapsible grid of extra quantities.
        mAdapter = new BaseRecyclerAdapter<AddStockSkuBean>(getActivity(), R.layout.adapter_addstockv2_layout) {
            @Override
            public void bindData(RecyclerViewHolder holder, final int position, final AddStockSkuBean item) {

                ImageView mIconImage = (ImageView) holder.getView(R.id.sku_image);
                ImageLoaderManager.loadImage(AddStockV3Frgment.this.getContext(), item.pic, mIconImage);
                holder.setText(R.id.sku_name_tv, item.name);
                holder.setText(R.id.id_tv, item.skuId);
                // The batch line is hidden when the SKU has no batch info so rows without batches
                // leave no blank line.
                holder.setVisibility(R.id.batch_info_tv, StringUtil.isEmpty(item.getProdeceBatchInfo()) ? View.GONE : View.VISIBLE);
                holder.setText(R.id.batch_info_tv, item.getProdeceBatchInfo());
                holder.setText(R.id.color_tv, item.propertiesValue);
                holder.setText(R.id.pick_bin_tv, item.bin);
                holder.setText(R.id.stock_bin_tv, item.packBin);
                holder.setText(R.id.stock_qty_tv, String.valueOf(item.packBinQty));
                holder.setText(R.id.plan_tv, String.valueOf(item.planQty));

                // Builds "iId/propertiesValue" with only the slash bold and recolored; for iId
                // "A1" and properties "Red" the text reads "A1/Red".
                SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
                stringBuilder.append("" + item.iId);
                SpannableString splitView = new SpannableString("/");
                splitView.setSpan(new StyleSpan(Typeface.BOLD),0,
                        1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                splitView.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black_text_2)), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                stringBuilder.append(splitView);
                stringBuilder.append("" + item.propertiesValue);
                holder.setText(R.id.iid_tv, stringBuilder);

                // Picking-stock line: bold label, then binQty bold at 1.077x size, then the
                // availability duration from DateUtil in grey at 0.9x inside parentheses.
                SpannableStringBuilder sb = new SpannableStringBuilder();
                SpannableString leftTag = new SpannableString("拣货库存");
                leftTag.setSpan(new StyleSpan(Typeface.BOLD),0, leftTag.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                sb.append(leftTag);
                SpannableString leftVal = new SpannableString("" + item.binQty);
                leftVal.setSpan(new StyleSpan(Typeface.BOLD),0, leftVal.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                leftVal.setSpan(new RelativeSizeSpan(1.077f), 0, leftVal.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                sb.append(leftVal);
                sb.append("(");
                SpannableString availableVal = new SpannableString("可用" + DateUtil.getAddStockTime(item.availableDuration));
                availableVal.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_text_1)), 0, availableVal.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                availableVal.setSpan(new RelativeSizeSpan(0.9f), 0, availableVal.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                sb.append(availableVal);
                sb.append(")");
                holder.setText(R.id.bin_stock_tv, sb);

                // Shortage line: the stockout quantity bold and enlarged, followed in grey
                // parentheses by the number of orders it covers (orderCoverQty).
                SpannableStringBuilder sb2 = new SpannableStringBuilder("缺货数");
                SpannableString leftTag2 = new SpannableString(String.valueOf(item.stockoutQty));
                leftTag2.setSpan(new StyleSpan(Typeface.BOLD),0, leftTag2.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                leftTag2.setSpan(new RelativeSizeSpan(1.077f), 0, leftTag2.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                sb2.append(leftTag2);
                sb2.append("(");
                SpannableString rightTag2 = new SpannableString("缺货" + item.orderCoverQty + "单");
                rightTag2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_text_1)), 0, rightTag2.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                sb2.append(rightTag2);
                sb2.append(")");
                holder.setText(R.id.lack_label, sb2);

                // Selection is read from the bean on every bind, so recycled holders always
                // reflect the current state.
                holder.setSelected(R.id.select_btn, item.selected);
                ((AddMarkView)holder.getView(R.id.tag_tv)).setType(item.status);

                // Flips the bean's flag and rebinds only this row, then recomputes the bottom
                // counts over all rows.
                holder.setOnClickListener(R.id.name_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        item.selected =  !item.selected;
                        notifyItemChanged(position);
                        updateBottomView();
                    }
                });
                holder.setOnClickListener(R.id.mask_iv, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A SKU with exactly one pack bin opens the off-shelf screen directly with
                        // that bin; any other count opens the detail screen with the whole item.
                        if (item.getPackBinList().size() == 1) {
                            Intent intent = new Intent(AddStockV3Frgment.this.getContext(), AddStockOffActivity.class);
                            intent.putExtra("detail", item);
                            intent.putExtra("bin", item.packBin);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(AddStockV3Frgment.this.getContext(), AddStockDetailV2Activity.class);
                            intent.putExtra("detail", item);
                            startActivity(intent);
                        }
                    }
                });

                holder.setOnClickListener(R.id.plan_tv, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog starts from the current planQty; on confirm the text is
                        // converted with StringUtil.toInt and the whole list plus the bottom total
                        // are refreshed.
                        PlanQtyModifyDialog addStockCapacityEditDialog = new PlanQtyModifyDialog(getActivity(), item.planQty);
                        addStockCapacityEditDialog.setOnCapacityComfirmListener(new PlanQtyModifyDialog.OnComfirmListener() {
                            @Override
                            public void onConfirm(String value) {
                                item.planQty = StringUtil.toInt(value);
                                refreshUI();
                            }
                        });
                        addStockCapacityEditDialog.show();
                    }
                });


                // Six cells always, plus one each when the wave pre-reduce or pack-freeze config
                // flag is on, so the grid holds 6, 7 or 8 cells.
                final List<Node> mData = new ArrayList<>();
                mData.add(new Node("待执行数", String.valueOf(item.waitQty)));
                mData.add(new Node("预补数量", String.valueOf(item.preAddQty)));
                mData.add(new Node("可用库容", String.valueOf(item.availableCapacity)));
                mData.add(new Node("库容上/下限", item.storageMaxCapacity + "/" + item.storageMinCapacity));
                mData.add(new Node("溢出仓位", item.overflowBin));
                mData.add(new Node("溢出库存", String.valueOf(item.overflowBinQty)));
                if (WmsConfig.getInstance().getConfig().IsWavePreReduceStock) {
                    mData.add(new Node("预占缺货", String.valueOf(item.stockWaveQty)));
                }
                if (WmsConfig.getInstance().getConfig().IsOpenWmsPackFreeze) {
                    mData.add(new Node("冻结库存", String.valueOf(item.freezeQty)));
                }

                // A fresh inner adapter and grid layout manager are set up on every bind of the
                // row.
                final BaseRecyclerAdapter qtyAdapter = new BaseRecyclerAdapter<Node>(getActivity(), R.layout.adapter_addstock_item_qty_layout) {
                    @Override
                    public void bindData(RecyclerViewHolder holder, int position, Node item) {
                        holder.setText(R.id.desc_tv, item.desc);
                        holder.setText(R.id.value_tv, item.value);
                    }
                };
                final RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.qty_recycler_view);
                recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
                recyclerView.setAdapter(qtyAdapter);
                qtyAdapter.clearAndAddList(mData);
                // Height is fixed at 30dp per grid row of two cells, rounding up: 7 cells give
                // (7+1)/2 = 4 rows, 120dp; 6 cells give 3 rows, 90dp.
                int totalPage = (mData.size() + 1) / 2;
                recyclerView.getLayoutParams().height = totalPage * DisplayUtil.dip2px(getActivity(), 30);
                // Expanded state is kept on the bean so it survives view recycling.
                recyclerView.setVisibility(item.expand ? View.VISIBLE : View.GONE);
                holder.setImageResource(R.id.trigger_btn, item.expand ? R.drawable.ic_arrow_up : R.drawable.ic_arrow_down);
                holder.setOnClickListener(R.id.trigger_btn, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The grid is toggled at once, then item.expand is flipped and refreshUI
                        // rebinds every row, which sets visibility again from the bean.
                        if (recyclerView.getVisibility() == View.VISIBLE) {
                            recyclerView.setVisibility(View.GONE);
                        } else {
                            recyclerView.setVisibility(View.VISIBLE);
                        }
                        item.expand = !item.expand;
                        refreshUI();
                    }
                });
            }
        };

        mRecyclerView.setAdapter(mAdapter);

        // Colors the label green only when both name and id are present; updateSortView has
        // already set the text from the name alone.
        if (StringUtil.isNotEmpty(getStrategyName()) && StringUtil.isNotEmpty(getStrategyId())) {
            mStrategyTv.setText(getStrategyName());
            mStrategyTv.setTextColor(getResources().getColor(R.color.green_text));
        }

        mPageNum = 1;
        loadData();
    }

    /**
     * If mFilterBean or its strategyItem is null the lookup throws inside the try and an empty
     * string comes back; an item whose id is null returns null.
     */
    private String getStrategyId() {
        try {
            return mFilterBean.strategyItem.strategyID;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    private String getStrategyName() {
        try {
            return mFilterBean.strategyItem.strategyName;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    private void loadData() {
        // The page number is sent as it stands, so callers set mPageNum before calling.
        mPresenter.loadSkuByStrategyID(getStrategyId(), mFilterBean == null ? "" : mFilterBean.sortType, mPageNum);
    }

    private void updateSortView() {
        // Any sortType other than FgdPripority or UrgencyPripority, including null, gets the third
        // label.
        if (TextUtils.equals(mFilterBean.sortType, "FgdPripority")) {
            mSortTV.setText("按商品覆盖度排序");
        } else if (TextUtils.equals(mFilterBean.sortType, "UrgencyPripority")) {
            mSortTV.setText("按商品紧急度排序");
        } else {
            mSortTV.setText("按存货区拣货优先级排序");
        }
        // Without a strategy name the label falls back to the placeholder prompt in black.
        if (StringUtil.isNotEmpty(getStrategyName())) {
            mStrategyTv.setText(getStrategyName());
            mStrategyTv.setTextColor(getResources().getColor(R.color.green_text));
        } else {
            mStrategyTv.setText("--选择补货策略--");
            mStrategyTv.setTextColor(getResources().getColor(R.color.black_text_1));
        }
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    /**
     * Returns the host activity, so this is null whenever the fragment is detached.
     */
    @Override
    public Context getContext() {
        return getHostActivity();
    }

    /**
     * Rebinds every row, unlike the selection toggle, which rebinds a single row.
     */
    private void refreshUI() {
        mAdapter.notifyDataSetChanged();
        updateBottomView();
    }

    /**
     * Counts selected rows and sums their planQty; with three selected rows planned at 5, 0 and 12
     * the labels show 3 and 17.
     */
    private void updateBottomView() {
        int count = 0;
        int totalPlanQty = 0;
        for (AddStockSkuBean bean: mAdapter.getmData()) {
            if (bean.selected) {
                count++;
                totalPlanQty += bean.planQty;
            }
        }
        // Select-all appears selected only when at least one row exists and every row is selected,
        // so an empty list never shows it selected.
        mSelecteAllBtn.setSelected(mAdapter.getmData() != null && count > 0 && count == mAdapter.getmData().size());
        mSkuCountTV.setText(String.valueOf(count));
        mTotalCountTV.setText(String.valueOf(totalPlanQty));
    }

    @Override
    public void onAddStockDataLoaded(boolean success, String msg, List<AddStockSkuBean> addStockSku) {
        // Batch rows are expanded before paging, so the 20-row check below counts expanded rows:
        // 15 SKUs with two batches each give 30 rows and keep load more on.
        addStockSku = addStockSku == null ? null : convertBatchList(addStockSku);
        // Both indicators are stopped whichever gesture started the request; load more is
        // re-enabled here and switched off again below only for a short page.
        mRefreshLayout.finishRefresh();
        mRefreshLayout.finishLoadMore();
        mRefreshLayout.setEnableLoadMore(true);
        if (success) {
            // 刷新
            if (mPageNum == 1) {
                // Page 1 replaces the accumulated list; later pages append to it.
                mSourceData.clear();
            }
            if (addStockSku != null) {
                mSourceData.addAll(addStockSku);
            }
            // A null, empty or short page is taken as the last one: page 3 returning 8 rows keeps
            // those rows, sets mPageNum back to 2 and disables load more.
            if (addStockSku == null || addStockSku.isEmpty() || addStockSku.size() < 20) {
                --mPageNum;
                if (mPageNum < 1) {
                    mPageNum = 1;
                }
                mRefreshLayout.setEnableLoadMore(false);
            }
            // The adapter is always given the full accumulated list rather than just the new page.
            mAdapter.clearAndAddList(mSourceData);
            updateBottomView();
        } else {
            // Undoes the increment from onLoadMore so a retry asks for the same page; a failed
            // page 1 stays at 1.
            --mPageNum;
            if (mPageNum < 1) {
                mPageNum = 1;
            }
            DialogJst.showError(getActivity(), msg, 3);
        }
    }

    // 按批号类型的数据 转化成列表
    private List<AddStockSkuBean> convertBatchList(List<AddStockSkuBean> addStockSku) {
        // A SKU with batches becomes one row per batch through cloneSku, and others pass through
        // unchanged; one SKU with 3 batches plus one plain SKU gives 4 rows in the original order.
        List<AddStockSkuBean> result = new ArrayList<>();
        for (AddStockSkuBean addSkuItem: addStockSku) {
            if (addSkuItem.produceBatchs != null && !addSkuItem.produceBatchs.isEmpty()) {
                for (AddStockSkuBean.ProduceBatchItem batchItem: addSkuItem.produceBatchs) {
                    result.add(addSkuItem.cloneSku(batchItem));
                }
            } else {
                result.add(addSkuItem);
            }
        }
        return result;
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Incremented before the request; onAddStockDataLoaded rolls it back if the page fails or
        // is short.
        mPageNum ++;
        loadData();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Restarting at page 1 makes a successful response clear the accumulated rows.
        mPageNum = 1;
        loadData();
    }

    @Override
    public void onClick(View v) {
        if (v == mStrategyTv) {
            loadStrategyGroup();
        } else if (v == mSortBtn) {
            // The listener is set again on every tap, replacing the previous one.
            if (mSortPop == null) {
                mSortPop = new AddStockSortV3Pop(getActivity());
            }
            mSortPop.setOnSortChangedListener(new AddStockSortV3Pop.OnSortChangedListener() {
                @Override
                public void onSortChanged(SortConfig sort) {
                    // The popup's SortConfig replaces mFilterBean whole; it is saved, the labels
                    // updated and the list reloaded from page 1.
                    mFilterBean = sort;
                    saveConfig();
                    updateSortView();
                    mPageNum = 1;
                    loadData();
                }
            });
            // The same button opens and closes the popup.
            if (mSortPop.isShowing()) {
                mSortPop.dismiss();
            } else {
                mSortPop.showTop(mSortBtn, mFilterBean);
            }
        } else if (v == mEmptyView) {
            // Tapping the empty view reloads from page 1.
            onRefresh(mRefreshLayout);
        } else if (v == mSelecteAllBtn) {
            selectAll();
        } else if (v == mCreateWaveBtn) {
            // At least one selected row is needed before a wave request is built.
            boolean isNotSelect = true;
            for (AddStockSkuBean bean: mAdapter.getmData()) {
                if (bean.selected) {
                    isNotSelect = false;
                    break;
                }
            }
            if (isNotSelect) {
                DialogJst.showError(getActivity(), "请选择需要补货的商品", 1);
            } else {
                // Placed after the selection check, so repeated fast taps are ignored only once a
                // request would actually be sent.
                if (AppUtil.isFastClick(mCreateWaveBtn)) {
                    return;
                }
                // With no strategy item, createWave receives null and sends no searchBar.
                if (mFilterBean.strategyItem == null) {
                    createWave(null);
                } else {
                    createWave(mFilterBean.strategyItem.strategyID);
                }
            }
        }
    }

    private void loadStrategyGroup() {
        // The strategy list is fetched from the web API each time the strategy label is tapped.
        JustRequestUtil.postWebapiList(getActivity(), "/webapi/WmsApi/Wave/LoadAllAddWaveStrategy", new DataListListener<StrategyItemBean>() {
            @Override
            public void onSuccess(int eventId, BaseListResponse<StrategyItemBean> response) {
                if (response.isSuccess()) {
                    if (response.hasData() && !response.data.isEmpty()) {
                        for (StrategyItemBean itemBean: response.data) {
                            // Marks the currently saved strategy, matched by id, as selected in
                            // the list handed to the dialog.
                            if (StringUtil.equals(itemBean.strategyID, getStrategyId())) {
                                itemBean.selected = true;
                            }
                        }
                        ChooseStrategyDialog dialog = new ChooseStrategyDialog(getActivity(), response.data);
                        dialog.setOnItemAcitonListener(new ChooseStrategyDialog.OnItemAcitonListener() {
                            @Override
                            public void onConfirm(final StrategyItemBean item) {
                                // Reloads only when the choice changed; a null item is always
                                // accepted and clears the strategy. Any change is saved and the
                                // list restarts at page 1.
                                if (item == null || !StringUtil.equals(item.strategyID, getStrategyId())) {
                                    mFilterBean.strategyItem = item;
                                    saveConfig();
                                    updateSortView();
                                    mPageNum = 1;
                                    loadData();
                                }
                            }
                        });
                        dialog.show();
                    } else {
                        // With no strategies available, a message tells the user to maintain them
                        // on the PC side.
                        DialogJst.sendConfrimMessage(getActivity(), "请选择补货策略", "目前没有可用的补货策略。\n如果需要通过策略进行补货操作，请前往PC端进行维护。");
                    }
                } else {
                    DialogJst.showError(getActivity(), response.msg, 3);
                }

            }

            @Override
            public void onFailure(int eventId, BaseListResponse<StrategyItemBean> response) {
                DialogJst.showError(getActivity(), response.msg, 3);
            }
        });
    }

    private void selectAll() {
        // The button state is flipped first and then copied to every row, so tapping when all rows
        // are selected clears them all.
        mSelecteAllBtn.setSelected(!mSelecteAllBtn.isSelected());
        for (AddStockSkuBean bean: mAdapter.getmData()) {
            bean.selected = mSelecteAllBtn.isSelected();
        }
        refreshUI();
    }

    private void createWave(String id) {
        CreateWaveReqData reqData = new CreateWaveReqData();
        // The wave type is the fragment's own type.
        reqData.addWaveType = mType;
        // Without an id the searchBar is dropped; with one, only its strategyID field is set.
        if (StringUtil.isEmpty(id)) {
            reqData.searchBar = null;
        } else {
            reqData.searchBar.strategyID = id;
        }

        // One entry per selected row; rows split by convertBatchList carry their own batch and
        // date ranges, so one skuId can appear several times. The planned quantity is sent as a
        // string.
        List<CreateWaveReqData.AddWaveSkusBean> list = new ArrayList<>();
        for (AddStockSkuBean item: mAdapter.getmData()) {
            if (item.selected) { // 根据批号，生产日期，到期时间确定
                CreateWaveReqData.AddWaveSkusBean req = new CreateWaveReqData.AddWaveSkusBean();
                req.skuId = item.skuId;
                req.addQty = String.valueOf(item.planQty);
                req.batchId = item.batchId;
                req.producedDate = item.producedDate;
                req.producedDateMin = item.producedDateMin;
                req.producedDateMax = item.producedDateMax;
                req.lifecycleMin = item.lifecycleMin;
                req.lifecycleMax = item.lifecycleMax;
                list.add(req);
            }
        }
        reqData.addWaveSkus = list;
        mPresenter.createWave(reqData);
    }

    @Override
    public void onWaveCreated(boolean success, String msg) {
        // On success the list reloads from page 1, replacing the current rows.
        if (success) {
            ToastUtil.getInstance().showToast("创建批次成功");
            onRefresh(mRefreshLayout);
        } else {
            DialogJst.showError(getActivity(), msg, 3);
        }
    }

    /**
     * Both events only trigger a reload from page 1; MAIN thread mode is needed because the reload
     * touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handeMenuEvent(AddStockRefreshEvent event) {
        onRefresh(mRefreshLayout);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handeMenuEvent(OffSuccessEvent event) {
        onRefresh(mRefreshLayout);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters to match the register in onCreateView; the filter is saved again here
        // besides the saves made after each change.
        EventBus.getDefault().unregister(this);
        saveConfig();
    }

    /**
     * The key is suffixed with mType, so each wave type keeps its own sort and strategy choice.
     */
    private void saveConfig() {
        String filterBeanStr = JSONObject.toJSONString(mFilterBean);
        JustSP.get().putString("add_stock_v3_filter_record" + mType, filterBeanStr);
    }

}
