/*
 * Shows a restock list for one fragment type. It asks AddStockPresenter for items using the
 * pick-area, pack-area and ignore-stock settings held in a SortBean, and keeps the raw result. It
 * then filters and sorts that result locally through the presenter before handing it to a
 * RecyclerView adapter. Users tick rows to build a running SKU count and quantity total, and the
 * ticked rows become wave-creation requests sent through the same presenter. The SortBean is
 * restored from shared preferences per type when the view is created and saved back when it is
 * destroyed, and an OffSuccessEvent on the EventBus triggers a reload.
 */
package com.tortarel.JustErp.app.wms.erp.buhuo.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.talnoto.view.NormalItemDecoration;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.buhuo.model.AddStockBean;
import com.tortarel.JustErp.app.wms.erp.buhuo.model.CreateWaveReqBean;
import com.tortarel.JustErp.app.wms.erp.buhuo.model.OffSuccessEvent;
import com.tortarel.JustErp.app.wms.erp.buhuo.model.SortBean;
import com.tortarel.JustErp.app.wms.erp.buhuo.presenter.AddStockPresenter;
import com.tortarel.JustErp.app.wms.erp.buhuo.ui.activity.AddStockDetailActivity;
import com.tortarel.JustErp.app.wms.erp.buhuo.ui.dialog.AddStockFilterDialog;
import com.tortarel.JustErp.app.wms.erp.buhuo.ui.dialog.AddStockSortPop;
import com.tortarel.JustErp.app.wms.erp.buhuo.ui.view.MarkView;
import com.tortarel.JustErp.common.ui.refreshview.SmartRefreshLayout;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.BaseRecyclerAdapter;
import com.tortarel.JustErp.lib.style.RecyclerViewHolder;
import com.tortarel.JustErp.lib.utils.AppUtil;
import com.tortarel.JustErp.lib.utils.ImageLoaderManager;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NormalAddFragment extends Fragment implements AddStockPresenter.IAddStockView, OnRefreshLoadMoreListener, View.OnClickListener {
    private RecyclerView mRecyclerView;
    private BaseRecyclerAdapter<AddStockBean> mAdapter;
    private SmartRefreshLayout mRefreshLayout;
    /**
     * Current filter and sort settings; the server query uses only the area and ignore-stock
     * fields, and the rest drive local filtering.
     */
    private SortBean mFilterBean = new SortBean();
    /**
     * Unfiltered result of the last successful load, kept so filter or sort changes can be
     * reapplied without another request.
     */
    private List<AddStockBean> mSourceData = new ArrayList<>();
    private List<AddStockBean> mData = new ArrayList<>();
    private AddStockPresenter mPresenter = null;
    private AddStockSortPop mSortPop;
    private View mSortBtn;
    private View mFilterBtn;
    private AddStockFilterDialog mFilterDialog;
    private TextView mTvSort;
    private ImageView mIvSort;
    private View mRootView;
    /**
     * Fragment type taken from the "type" argument; it selects the preferences key and whether the
     * lack column is shown (type 2).
     */
    private int mType = 1;
    private View mEmptyView;
    private View mSelecteAllBtn;
    private TextView mCreateWaveBtn;
    private TextView mSkuCountTV;
    private TextView mTotalCountTV;

    public static NormalAddFragment newInstance(int type) {
        Bundle bundle = new Bundle();
        NormalAddFragment fragment = new NormalAddFragment();
        fragment.setArguments(bundle);
        // The bundle is already attached, so writing into it after setArguments still reaches
        // getArguments.
        bundle.putInt("type", type);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_normal_add_layout, container, false);
        // Paired with the unregister in onDestroyView, so each created view registers once.
        EventBus.getDefault().register(this);
        if (getArguments() != null) {
            mType = getArguments().getInt("type", 1);
        }
        // initView must run first, because initData and the load it starts use the views it looks
        // up.
        initView();
        initData();
        return mRootView;
    }

    private void initView() {
        mSortBtn = mRootView.findViewById(R.id.layout_sort);
        mSortBtn.setOnClickListener(NormalAddFragment.this);
        mTvSort = mRootView.findViewById(R.id.tv_sort);
        mIvSort = mRootView.findViewById(R.id.iv_sort);
        mFilterBtn = mRootView.findViewById(R.id.layout_filter);
        mRecyclerView = mRootView.findViewById(R.id.recycler_view);
        mFilterBtn.setOnClickListener(NormalAddFragment.this);
        mEmptyView = mRootView.findViewById(R.id.view_empty);
        mEmptyView.setOnClickListener(NormalAddFragment.this);
        mSelecteAllBtn = mRootView.findViewById(R.id.selectall_btn);
        mSelecteAllBtn.setOnClickListener(NormalAddFragment.this);
        mCreateWaveBtn = mRootView.findViewById(R.id.create_wave_btn);
        mCreateWaveBtn.setOnClickListener(NormalAddFragment.this);
        mSkuCountTV = mRootView.findViewById(R.id.sku_count_tv);
        mTotalCountTV = mRootView.findViewById(R.id.total_count_tv);
        mRefreshLayout = mRootView.findViewById(R.id.swipeLayout);
        // Only pull-to-refresh is used; load-more stays disabled and onLoadMore does nothing.
        mRefreshLayout.setOnRefreshLoadMoreListener(this);
        mRefreshLayout.setEnableRefresh(true);
        mRefreshLayout.setEnableLoadMore(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new NormalItemDecoration(getResources().getColor(R.color.gray_back)));
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    /**
     * Answers with the application context, so it fails if the fragment is not attached to an
     * activity.
     */
    @Override
    public Context getContext() {
        return getHostActivity().getApplicationContext();
    }

    private void initData() {
        // The key is suffixed with the type, e.g. type 2 reads "add_stock_filter_record2", so each
        // type keeps its own settings; a parse failure leaves the default SortBean, and a null
        // result is replaced by loadData.
        try {
            //恢复上次的筛选记录
            mFilterBean = JSONObject.parseObject(
                    JustSP.get().getString("add_stock_filter_record" + mType),
                    SortBean.class);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        // The presenter must exist before loadData, which calls it immediately.
        mPresenter = new AddStockPresenter(this);
        loadData();
        mAdapter = new BaseRecyclerAdapter<AddStockBean>(getActivity(),
                R.layout.adapter_addstock_layout) {
            @Override
            public void bindData(RecyclerViewHolder holder, final int position, final AddStockBean item) {
                ImageView view = (ImageView) holder.getView(R.id.sku_image);
                ImageLoaderManager.loadImage(NormalAddFragment.this.getContext(),item.pic,view);
                holder.setText(R.id.sku_name_tv,item.name);
                holder.setText(R.id.iid_tv,item.i_id);
                holder.setText(R.id.id_tv,item.sku_id);
                holder.setText(R.id.color_tv,item.properties_value);
                holder.setText(R.id.pick_bin_tv,item.bin);
                holder.setText(R.id.stock_bin_tv,item.pack_bin);
                holder.setText(R.id.plan_tv,String.valueOf(item.calc_qty));//计划数
                holder.setText(R.id.bin_stock_tv,String.valueOf(item.bin_qty));//拣货区库存
                holder.setText(R.id.excute_tv,String.valueOf(item.wave_qty));//执行数
                holder.setText(R.id.pack_stock_tv,String.valueOf(item.pack_sum_qty));//包装区库存
                holder.setSelected(R.id.select_btn,item.selected);

                MarkView tagTV = (MarkView) holder.getView(R.id.tag_tv);
                tagTV.setType(item.urgent);

                // The lack row appears only for type 2; the lack text is still set either way.
                holder.setVisibility(R.id.lack_item, NormalAddFragment.this.mType == 2 ? View.VISIBLE : View.GONE);
                holder.setText(R.id.lack_tv, String.valueOf(item.bin_lack_qty));//缺货数

                // 选中
                holder.setOnClickListener(R.id.name_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles the model flag, redraws just this row, then recounts the totals.
                        item.selected = !item.selected;
                        notifyItemChanged(position);
                        updateBottomView();
                    }
                });

                //查看详情
                holder.setOnClickListener(R.id.mask_iv, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(NormalAddFragment.this.getContext(), AddStockDetailActivity.class);
                        intent.putExtra("detail", item);
                        NormalAddFragment.this.startActivity(intent);
                    }
                });
            }
        };
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Recounts from the adapter's current (filtered) rows: SKU count is the number of selected
     * rows and the total sums their calc_qty. For example, three rows with two selected at 5 and 7
     * give SKU 2 and total 12, and select-all is off because one row is unselected.
     */
    private void updateBottomView() {
        boolean selectall = true;
        int totalCount = 0;
        int totalSKU = 0;
        for (AddStockBean bean : mAdapter.getmData()) {
            if (bean.selected) {
                totalSKU++;
                totalCount += bean.calc_qty;
            }
            // Once any row is unselected this stays false for the rest of the loop.
            if (selectall && bean.selected) {
                selectall = true;
            } else {
                selectall = false;
            }
        }

        mSelecteAllBtn.setSelected(selectall);
        mSkuCountTV.setText(String.valueOf(totalSKU));
        mTotalCountTV.setText(String.valueOf(totalCount));
    }

    @Override
    public void onAddStockDataLoaded(boolean isSuccess, String msg, List<AddStockBean> list) {
        // Ends the pull-to-refresh animation whether or not the load succeeded.
        mRefreshLayout.finishRefresh();
        if (isSuccess) {
            // A null list is treated as an empty result, which filterData turns into the empty
            // view.
            if (list != null) {
                mSourceData.clear();
                mSourceData.addAll(list);
            } else {
                mSourceData.clear();
            }
            filterData();
            updateBottomView();
        } else {
            DialogJst.showError(getActivity(), msg, 3);
            // On success, filterData stops the spinner that loadData started; here it must be
            // stopped directly.
            DialogJst.stopLoading();
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        loadData();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {

    }

    /**
     * Shows the spinner that onAddStockDataLoaded or filterData later stops.
     */
    private void loadData() {
        DialogJst.startLoading(getActivity());
        if (mFilterBean == null) {
            mFilterBean = new SortBean();
        }
        mPresenter.loadAddStockList(mFilterBean.limitPickArea, mFilterBean.limitPackArea, mFilterBean.ignoreStock);
    }

    /**
     * Applies mFilterBean to mSourceData through the presenter and shows the empty view when
     * nothing remains.
     */
    private void filterData() {
        DialogJst.startLoading(getActivity());
        if (mFilterBean == null) {
            DialogJst.stopLoading();
            return;
        }
        if (mSourceData == null || mSourceData.isEmpty()) {
            mEmptyView.setVisibility(View.VISIBLE);
            mAdapter.clearAndAddList(mSourceData == null ? new ArrayList<AddStockBean>() : mData);
            DialogJst.stopLoading();
            return;
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
        // Runs only on a non-empty source list, so the empty view shows only if the filter removes
        // every row.
        List<AddStockBean> data = mPresenter.filterData(mFilterBean, mSourceData);
        if (data.isEmpty()) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
        mAdapter.clearAndAddList(data);
        updateBottomView();
        DialogJst.stopLoading();
    }

    /**
     * Reloads after an OffSuccessEvent arrives; it is delivered on the main thread, so views can
     * be touched directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handeMenuEvent(OffSuccessEvent event) {
        loadData();
    }

    @Override
    public void onClick(View v) {
        if (v == mSortBtn) {
            if (mSortPop == null) {
                mSortPop = new AddStockSortPop(getActivity());
            }
            // The listener is set on every click, so the popup always writes into this fragment's
            // current state.
            mSortPop.setOnSortChangedListener(new AddStockSortPop.OnSortChangedListener() {
                @Override
                public void onSortChanged(SortBean sortBean) {
                    // Sort changes only reorder local data, so no reload is needed.
                    mFilterBean = sortBean;
                    updateSortView();
                    filterData();
                }
            });
            // A second tap on the sort button closes an open popup instead of reopening it.
            if (mSortPop.isShowing()) {
                mSortPop.dismiss();
            } else {
                mSortPop.showAsDropDown(mSortBtn, mType, mFilterBean);
            }
        } else if (v == mFilterBtn) {
            if (getActivity() == null) {
                return;
            }
            if (mFilterDialog == null) {
                mFilterDialog = new AddStockFilterDialog(getActivity());
            }
            mFilterDialog.setOnFilterChangedListener(new AddStockFilterDialog.OnFilterChangedListener() {
                @Override
                public void onFilterChanged(SortBean sortBean) {
                    // 区域变化时重新加载列表，否则只在本地筛选
                    if (!TextUtils.equals(sortBean.toAreaString(), mFilterBean.toAreaString())) {
                        mFilterBean = sortBean;
                        loadData();
                    } else {
                        mFilterBean = sortBean;
                        filterData();
                    }
                }
            });
            if (mFilterDialog.isShowing()) {
                mFilterDialog.dismiss();
            } else {
                mFilterDialog.show(mFilterBean, mPresenter.getAreaList());
            }
        } else if (v == mEmptyView) {
            loadData();
        } else if (v == mSelecteAllBtn) {
            selectAll();
        } else if (v == mCreateWaveBtn) {
            // Ignores rapid repeat taps so one press cannot send several wave requests.
            if (!AppUtil.isFastClick(mCreateWaveBtn)) {
                createWave();
            }
        }
    }

    private void selectAll() {
        // Flips the button first, then copies its new state into every shown row; rows hidden by
        // the filter are not changed.
        mSelecteAllBtn.setSelected(!mSelecteAllBtn.isSelected());
        for (AddStockBean bean : mAdapter.getmData()) {
            bean.selected = mSelecteAllBtn.isSelected();
        }
        mAdapter.notifyDataSetChanged();
        updateBottomView();
    }

    /**
     * Builds one request per selected row from its sku_id and planned quantity (calc_qty).
     */
    private void createWave() {
        List<CreateWaveReqBean> reqs = new ArrayList<>();
        for (AddStockBean bean : mAdapter.getmData()) {
            if (bean.selected) {
                reqs.add(new CreateWaveReqBean(bean.sku_id, bean.calc_qty));
            }
        }
        mPresenter.createWave(reqs);
    }

    @Override
    public void onWaveCreated(boolean isSuccess, String msg, List<String> waves) {
        if (isSuccess) {
            // The wave list is appended through its toString, and the list is then reloaded so the
            // shown rows are up to date.
            ToastUtil.getInstance().showToast("已创建批次："+waves);
            loadData();
        } else {
            DialogJst.showError(getActivity(), msg, 3);
        }
    }

    private void updateSortView() {
        // Default sort uses a gray down arrow and returns early, so sortMode is ignored for it.
        if (TextUtils.equals(mFilterBean.sortType, "default")) {
            mTvSort.setText("默认排序");
            mTvSort.setSelected(false);
            mIvSort.setImageResource(R.drawable.arrow_todown_gray);
            return;
        } else if (TextUtils.equals(mFilterBean.sortType, "bin")) {
            mTvSort.setText("仓位");
            mTvSort.setSelected(true);
        } else if (TextUtils.equals(mFilterBean.sortType, "order")) {
            mTvSort.setText("订单数");
            mTvSort.setSelected(true);
        } else if (TextUtils.equals(mFilterBean.sortType, "lack")) {
            mTvSort.setText("缺货数");
            mTvSort.setSelected(true);
        } else if (TextUtils.equals(mFilterBean.sortType, "plan")) {
            mTvSort.setText("计划数");
            mTvSort.setSelected(true);
        }

        // sortMode 1 shows a down arrow; any other value shows an up arrow. An unrecognized
        // sortType keeps the old label but still updates the arrow.
        if (mFilterBean.sortMode == 1) {
            mIvSort.setImageResource(R.drawable.arrow_todown_blue);
        } else {
            mIvSort.setImageResource(R.drawable.arrow_toup_blue);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // Saves the settings under the same per-type key initData reads, so they are restored the
        // next time the view is created.
        String json = JSONObject.toJSONString(mFilterBean);
        JustSP.get().putString("add_stock_filter_record" + mType, json);
    }
}
