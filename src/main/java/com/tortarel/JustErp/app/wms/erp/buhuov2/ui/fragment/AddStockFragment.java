/*
 * Shows a paged list of SKUs that need replenishment, lets the user select some of them, and turns
 * the selection into a replenishment wave. Loading goes through AddStockPresenter: loadData packs
 * the bin groups, sort type, optional typed bin and page number into one call, and the presenter
 * answers through onAddStockDataLoaded, which merges pages into mSourceData and rebinds the
 * adapter. Selection, plan quantity and expand state live on the AddStockSkuBean items themselves,
 * so updateBottomView, selectAll and createWave all read the adapter's current list. The
 * SortConfig filter is restored from preferences per tab type when the view is created and saved
 * back when it is destroyed, and two EventBus events force a reload of page one.
 */
package com.tortarel.JustErp.app.wms.erp.buhuov2.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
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
import com.tortarel.JustErp.app.wms.erp.buhuov2.ui.activity.BinSelectActivity;
import com.tortarel.JustErp.app.wms.erp.buhuov2.ui.dialog.AddStockSortV2Pop;
import com.tortarel.JustErp.app.wms.erp.buhuov2.ui.dialog.ChooseAddCoditionDialog;
import com.tortarel.JustErp.app.wms.erp.buhuov2.ui.dialog.PlanQtyModifyDialog;
import com.tortarel.JustErp.app.wms.erp.buhuov2.ui.view.AddMarkView;
import com.tortarel.JustErp.common.ui.refreshview.SmartRefreshLayout;
import com.tortarel.JustErp.common.util.DateUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.BaseReqBean;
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
 * One fragment instance acts as the presenter's view callback, as the pull-to-refresh and
 * load-more listener, and as the click handler for the header and footer buttons, so onClick tells
 * its sources apart by comparing the clicked view against the stored fields.
 */
@Deprecated
public class AddStockFragment extends Fragment implements AddStockPresenter.IAddStockView, OnRefreshLoadMoreListener, View.OnClickListener {

    /**
     * Tab type values passed to newInstance; type 0 is the only one for which initView shows the
     * layout_handle section.
     */
    public static int TAB_URGENT = 0;
    public static int TAB_NORMAL = 2;

    private EditText mEtPackBin;

    private View mPickBtn;
    private TextView mPickGroupTv;
    private View mPackBtn;
    private TextView mPackGroupTv;
    private View mSortBtn;
    private TextView mSortTV;
    private RecyclerView mRecyclerView;
    private View mEmptyView;
    private SmartRefreshLayout mRefreshLayout;
    private View mRootView;
    /**
     * All pages loaded since the last page-one load, in arrival order; the adapter is always
     * refilled from this list, so a load-more appends rather than replaces.
     */
    private List<AddStockSkuBean> mSourceData = new ArrayList<>();
    private List<AddStockSkuBean> mData = new ArrayList<>();
    private BaseRecyclerAdapter<AddStockSkuBean> mAdapter;
    private AddStockSortV2Pop mSortPop;
    private AddStockPresenter mPresenter = null;

    /**
     * Tab type read from the arguments, defaulting to 1 when absent; it also suffixes the
     * preference keys for the saved filter and bin groups and is sent as the wave type in
     * createWave.
     */
    private int mType = 1;

    /**
     * Page of the last request, starting at 1; onRefresh resets it, onLoadMore increments it, and
     * onAddStockDataLoaded steps it back on a failed or short page, never below 1.
     */
    private int mPageNum = 1;

    /**
     * Current bin-group and sort settings; it is replaced by the sort popup and patched by
     * onActivityResult, and persisted as JSON in onDestroyView.
     */
    private SortConfig mFilterBean = null;

    private TextView mSelecteAllBtn;

    private TextView mCreateWaveBtn;

    private TextView mSkuCountTV;
    private TextView mTotalCountTV;

    /**
     * Bin typed into the search field and confirmed with enter; when non-empty, loadData filters
     * the list to this single bin and the row click opens the off-shelf screen for this bin
     * instead of the item's own.
     */
    private String mCurPackBin = "";

    private View mClearBtn;

    /**
     * The type is read back in onCreateView with getInt("type", 1), so a fragment created without
     * this factory behaves as type 1.
     */
    public static AddStockFragment newInstance(int type) {
        Bundle args = new Bundle();
        AddStockFragment fragment = new AddStockFragment();
        fragment.setArguments(args);
        args.putInt("type", type);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_add_stock_layout, container, false);
        // Registration happens on every view creation and is paired with unregister in
        // onDestroyView, which keeps the two @Subscribe handlers from firing for a destroyed view.
        EventBus.getDefault().register(this);
        if (getArguments() != null) {
            // The type must be known before initView and initData, because both the handle section
            // visibility and the preference keys depend on it.
            mType = getArguments().getInt("type", 1);
        }
        initView();
        initData();
        return mRootView;
    }

    private void initView() {
        mPackBtn = mRootView.findViewById(R.id.pack_btn);
        mPackBtn.setOnClickListener(this);
        mPickBtn = mRootView.findViewById(R.id.pick_btn);
        mPickBtn.setOnClickListener(this);
        mPackGroupTv = mRootView.findViewById(R.id.pack_tv);
        mPickGroupTv = mRootView.findViewById(R.id.pick_tv);
        mEtPackBin = mRootView.findViewById(R.id.bin_edit);
        mClearBtn = mRootView.findViewById(R.id.bin_clear_btn);
        mClearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After each load the field text is cleared and the previous search bin is moved
                // into the hint, so the button must act when either text or hint is present.
                // Clearing the text and firing the enter action makes the editor listener store an
                // empty bin and reload without the bin filter.
                String mBinHint = mEtPackBin.getHint().toString();
                String mBinText = mEtPackBin.getText().toString();
                if (StringUtil.isNotEmpty(mBinHint) || StringUtil.isNotEmpty(mBinText)) {
                    mEtPackBin.setText("");
                    mEtPackBin.onEditorAction(KeyEvent.KEYCODE_ENTER);
                }
            }
        });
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
        mRootView.findViewById(R.id.layout_handle).setVisibility(mType == 0 ? View.VISIBLE : View.GONE);
        mRefreshLayout = mRootView.findViewById(R.id.swipeLayout);
        mRefreshLayout.setOnRefreshLoadMoreListener(this);
        mRefreshLayout.setEnableRefresh(true);
        mRefreshLayout.setEnableLoadMore(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Focus starts in the bin field so a scanner or keyboard entry goes straight into the
        // search.
        mEtPackBin.requestFocus();
        mEtPackBin.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter stores the trimmed text as the bin filter and restarts from page one;
                // returning false leaves the editor's default action handling in place.
                if (isKeyEnter(actionId, event)) {
                    mCurPackBin = mEtPackBin.getText().toString().trim();
                    onRefresh(mRefreshLayout);
                }
                return false;
            }
        });
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public Context getContext() {
        return getHostActivity();
    }

    private void initData() {
        try {
            // The filter is stored per tab type, so the key for type 2 ends in "2"; a missing or
            // malformed record is caught here and leaves mFilterBean null.
            String mRecoder = JustSP.get().getString("add_stock_v2_filter_record" + mType);
            mFilterBean = JSONObject.parseObject(mRecoder, SortConfig.class);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Fallback for a first run or an unreadable record: default SortConfig with urgency-first
        // sorting.
        if (mFilterBean == null) {
            mFilterBean = new SortConfig();
            mFilterBean.sortType = "UrgencyPripority";
        }
        mFilterBean.updateBinGroup(mType);
        updateSortView();

        // The presenter must exist before the first onRefresh, because loadData calls it directly.
        mPresenter = new AddStockPresenter(this, mType);
        onRefresh(mRefreshLayout);

        mAdapter = new BaseRecyclerAdapter<AddStockSkuBean>(getActivity(), R.layout.adapter_addstockv2_layout) {

            @Override
            public void bindData(RecyclerViewHolder holder, int position, final AddStockSkuBean item) {
                // Binds one SKU row; every click handler below mutates the bound item, so state
                // such as selected, planQty and expand survives view recycling.
                ImageView mImageView = (ImageView) holder.getView(R.id.sku_image);
                ImageLoaderManager.loadImage(AddStockFragment.this.getContext(), item.pic, mImageView);
                holder.setText(R.id.sku_name_tv, item.name);
                holder.setText(R.id.id_tv, item.skuId);
                holder.setText(R.id.color_tv, item.propertiesValue);
                holder.setText(R.id.pick_bin_tv, item.bin);
                holder.setText(R.id.stock_bin_tv, item.packBin);
                holder.setText(R.id.stock_qty_tv, String.valueOf(item.packBinQty));
                holder.setText(R.id.plan_tv, String.valueOf(item.planQty));
                // Builds the item code and property text joined by a bold "/" in a darker color,
                // for example iId ABC and property Red give "ABC/Red" with only the slash styled.
                SpannableStringBuilder mIId = new SpannableStringBuilder();
                mIId.append("" + item.iId);
                SpannableString mSSString = new SpannableString("/");
                mSSString.setSpan(new StyleSpan(Typeface.BOLD), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);//加粗
                mSSString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black_text_2)), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                mIId.append(mSSString);
                mIId.append("" + item.propertiesValue);
                holder.setText(R.id.iid_tv, mIId);

                //拣货库存、可用
                SpannableStringBuilder mSSBuilder = new SpannableStringBuilder();
                SpannableString mKey = new SpannableString("拣货库存");
                mKey.setSpan(new StyleSpan(Typeface.BOLD), 0, mKey.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                mSSBuilder.append(mKey);
                SpannableString mValue = new SpannableString("" + item.binQty);
                mValue.setSpan(new StyleSpan(Typeface.BOLD), 0, mValue.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                mValue.setSpan(new RelativeSizeSpan(1.077f), 0, mValue.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                mSSBuilder.append(mValue).append("(");
                // The text in parentheses comes from DateUtil.getAddStockTime applied to
                // orderCoverQty and is drawn gray at 90% size, while the pick stock number is bold
                // at 107.7% size.
                SpannableString mBtjValue = new SpannableString("可用" + DateUtil.getAddStockTime(item.orderCoverQty));
                mBtjValue.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_text_1)), 0, mBtjValue.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                mBtjValue.setSpan(new RelativeSizeSpan(0.90f), 0, mBtjValue.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                mSSBuilder.append(mBtjValue).append(")");
                holder.setText(R.id.bin_stock_tv, mSSBuilder);

                //缺货数量、缺货订单量
                SpannableStringBuilder mQHBuilder = new SpannableStringBuilder("缺货数");
                SpannableString mQhValue = new SpannableString(String.valueOf(item.stockoutQty));
                mQhValue.setSpan(new StyleSpan(Typeface.BOLD), 0, mQhValue.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                mQhValue.setSpan(new RelativeSizeSpan(1.077f), 0, mQhValue.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                mQHBuilder.append(mQhValue).append("(");
                SpannableString mQhFgValue = new SpannableString("缺货" + item.orderCoverQty + "单");
                mQhFgValue.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_text_1)), 0, mQhFgValue.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                mQHBuilder.append(mQhFgValue).append(")");
                holder.setText(R.id.lack_label, mQHBuilder);

                holder.setSelected(R.id.select_btn, item.selected);
                AddMarkView tagTV = (AddMarkView) holder.getView(R.id.tag_tv);
                tagTV.setType(item.status);
                holder.setOnClickListener(R.id.name_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the name area flips this item's selection and recomputes the
                        // footer SKU count and plan total.
                        item.selected = !item.selected;
                        notifyItemChanged(position);
                        updateBottomView();
                    }
                });
                holder.setOnClickListener(R.id.mask_iv, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Routing: with a bin search active, the off-shelf screen opens for the
                        // searched bin; without one, an item with exactly one pack bin goes to the
                        // off-shelf screen with item.packBin, and any other count opens the detail
                        // screen to choose a bin.
                        if (StringUtil.isEmpty(mCurPackBin)) {
                            if (item.getPackBinList().size() == 1) {
                                Intent mIt = new Intent(AddStockFragment.this.getContext(), AddStockOffActivity.class);
                                mIt.putExtra("detail", item);
                                mIt.putExtra("bin", item.packBin);
                                startActivity(mIt);
                            } else {
                                Intent mIt = new Intent(AddStockFragment.this.getContext(), AddStockDetailV2Activity.class);
                                mIt.putExtra("detail", item);
                                startActivity(mIt);
                            }
                        } else {
                            Intent mIt = new Intent(AddStockFragment.this.getContext(), AddStockOffActivity.class);
                            mIt.putExtra("detail", item);
                            mIt.putExtra("bin", mCurPackBin);
                            startActivity(mIt);
                        }
                    }
                });
                holder.setOnClickListener(R.id.plan_tv, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PlanQtyModifyDialog capacityDialog = new PlanQtyModifyDialog(getActivity(), item.planQty);
                        capacityDialog.setOnCapacityComfirmListener(new PlanQtyModifyDialog.OnComfirmListener() {
                            @Override
                            public void onConfirm(String capacity) {
                                // The dialog returns text, converted with StringUtil.toInt;
                                // refreshUI is needed because planQty feeds both the footer total
                                // and the addQty sent by createWave.
                                item.planQty = StringUtil.toInt(capacity);
                                refreshUI();
                            }
                        });
                        capacityDialog.show();
                    }
                });
                // Six quantity cells are always present, and up to two more depend on the
                // warehouse config flags, so a row shows 6, 7 or 8 cells.
                List<Node> mData = new ArrayList<>();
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
                BaseRecyclerAdapter<Node> adapter = new BaseRecyclerAdapter<Node>(getActivity(), R.layout.adapter_addstock_item_qty_layout) {
                    @Override
                    public void bindData(RecyclerViewHolder holder, int position, Node item) {
                        holder.setText(R.id.desc_tv, item.desc);
                        holder.setText(R.id.value_tv, item.value);
                    }
                };
                RecyclerView mQtyRecyclerView = (RecyclerView) holder.getView(R.id.qty_recycler_view);
                mQtyRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
                mQtyRecyclerView.setAdapter(adapter);
                adapter.clearAndAddList(mData);

                // Rows in the two-column grid, rounded up: 7 cells give (7 + 1) / 2 = 4 rows, so
                // the grid height is 4 × 30 dp = 120 dp; 6 cells give 3 rows and 90 dp.
                int mCount = (mData.size() + 1) / 2;
                int mItemHeight = DisplayUtil.dip2px(getActivity(), 30);

                ViewGroup.LayoutParams layoutParams = mQtyRecyclerView.getLayoutParams();
                layoutParams.height = mCount * mItemHeight;
                // Visibility follows item.expand on every bind, so a recycled row shows the state
                // of the item it now holds rather than the previous one.
                mQtyRecyclerView.setVisibility(item.expand ? View.VISIBLE : View.GONE);
                holder.setImageResource(R.id.trigger_btn, item.expand ? R.drawable.ic_arrow_up  : R.drawable.ic_arrow_down);
                holder.setOnClickListener(R.id.trigger_btn, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The view is toggled at once and item.expand is flipped so that the
                        // rebind triggered by refreshUI keeps the same state and swaps the arrow
                        // icon.
                        if (mQtyRecyclerView.getVisibility() == View.VISIBLE) {
                            mQtyRecyclerView.setVisibility(View.GONE);
                        } else {
                            mQtyRecyclerView.setVisibility(View.VISIBLE);
                        }
                        item.expand = !item.expand;
                        refreshUI();
                    }

                });
            }
        };
        mRecyclerView.setAdapter(mAdapter);
    }

    private void refreshUI() {
        // Rebinds every row, then recomputes the footer from the current selections.
        mAdapter.notifyDataSetChanged();
        updateBottomView();
    }

    /**
     * Counts selected items and sums their plan quantities; with three items all selected and
     * plans 5, 10 and 0, the footer shows 3 and 15, and the select-all button turns on.
     */
    private void updateBottomView() {
        int mSkuCount = 0;
        int mPlanTotal = 0;
        for (AddStockSkuBean mAddStockSkuBean : mAdapter.getmData()) {
            if (mAddStockSkuBean.selected) {
                mSkuCount++;
                mPlanTotal += mAddStockSkuBean.planQty;
            }
        }
        // Select-all shows as on only when at least one item exists and every item is selected, so
        // an empty list leaves it off.
        mSelecteAllBtn.setSelected(mAdapter.getmData() != null && mSkuCount > 0 && mSkuCount == mAdapter.getmData().size());
        mSkuCountTV.setText(String.valueOf(mSkuCount));
        mTotalCountTV.setText(String.valueOf(mPlanTotal));
    }

    @Override
    public void onAddStockDataLoaded(boolean success, String msg, List<AddStockSkuBean> data) {
        // 输入框自动获取焦点
        mEtPackBin.requestFocus();
        // The search field is emptied after every load, and the bin that produced this result is
        // kept as the hint so the clear button can still drop the filter.
        mEtPackBin.setText("");
        mEtPackBin.setHint(mCurPackBin);
        mEtPackBin.selectAll();
        mEtPackBin.setSelection(mEtPackBin.getText().toString().length());
        // Local copy because the single-hit branch clears mCurPackBin but still needs the searched
        // bin for the Intent.
        String mCurPackTempBin = mCurPackBin;
        if (StringUtil.isNotEmpty(mCurPackTempBin) && (data == null || data.isEmpty())) {
            //单条显示不在范围内的适合显示错误提示
            DialogJst.showError(getActivity(), "找不到商品", 1);
        }
        // Both refresh indicators are stopped before the single-hit early return, otherwise the
        // spinner would keep running after the jump.
        mRefreshLayout.finishRefresh();
        mRefreshLayout.finishLoadMore();
        // A bin search whose first page has exactly one hit opens the off-shelf screen directly and
        // returns. The list is left as it was, and mCurPackBin is cleared so the next refresh is
        // unfiltered.
        if (mPageNum == 1 && StringUtil.isNotEmpty(mCurPackTempBin) && data != null && data.size() == 1) {
            //搜索到是单条自动跳转
            mEtPackBin.requestFocus();
            mEtPackBin.setText("");
            mCurPackBin = "";
            Intent mIt = new Intent(getActivity(), AddStockOffActivity.class);
            mIt.putExtra("bin", mCurPackTempBin);
            mIt.putExtra("detail", data.get(0));
            startActivity(mIt);
            return;
        }
        // Load-more is re-enabled on each response and switched off again below when the page is
        // short.
        mRefreshLayout.setEnableLoadMore(true);
        if (success) {
            if (mPageNum == 1) {
                // Page one replaces the accumulated list; later pages append to it.
                mSourceData.clear();
            }
            if (data != null) {
                mSourceData.addAll(data);
            }
            // Fewer than 20 rows is taken as the last page: the counter steps back so a later
            // load-more asks for the same page again, and load-more stays off until the next
            // response. For example, page 3 returning 12 rows leaves mPageNum at 2.
            if (data == null || data.isEmpty() || data.size() < 20) {
                mPageNum --;
                if (mPageNum < 1) {
                    mPageNum = 1;
                }
                mRefreshLayout.setEnableLoadMore(false);
            }
            mAdapter.clearAndAddList(mSourceData);
            updateBottomView();
        } else {
            // A failed request undoes the increment from onLoadMore, and a failed page one stays
            // at 1 because of the clamp.
            mPageNum --;
            if (mPageNum < 1) {
                mPageNum = 1;
            }
            DialogJst.showError(getActivity(), msg, 3);
        }
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        mPageNum++;
        loadData();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        mPageNum = 1;
        loadData();
    }

    private void loadData() {
        // The bin filter is sent as a one-element list, or as null when no bin is searched.
        List binList = new ArrayList();
        if (StringUtil.isNotEmpty(mCurPackBin)) {
            binList.add(mCurPackBin);
        }
        // Each filter value falls back to an empty string when no SortConfig is set.
        String mPickBinGroupStr = mFilterBean == null ? "" : mFilterBean.pickBinGroup;
        String mPackBinGroupStr = mFilterBean == null ? "" : mFilterBean.packBinGroup;
        String mSortTypeStr = mFilterBean == null ? "" : mFilterBean.sortType;
        mPresenter.loadAddSkuList(mPickBinGroupStr, mPackBinGroupStr, mSortTypeStr, binList.isEmpty() ? null : binList, mPageNum);
    }

    private void updateSortView() {
        // Group labels are read from preferences under the tab-specific keys, the same keys
        // onActivityResult compares against.
        mPickGroupTv.setText(JustSP.get().getString(mType + "_buhuo2_pick_bin_group"));
        mPackGroupTv.setText(JustSP.get().getString(mType + "_buhuo2_pack_bin_group"));

        // Only "FgdPripority" selects the order coverage label; any other sort type, including the
        // default, shows the urgency label.
        if (TextUtils.equals(mFilterBean.sortType, "FgdPripority")) {
            mSortTV.setText("订单覆盖度优先");
        } else {
            mSortTV.setText("紧急度优先");
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mPackBtn) {
            Intent mIt = new Intent(getActivity(), BinSelectActivity.class);
            mIt.putExtra("from", "Pack");
            mIt.putExtra("type", mType);
            // Request codes 105 and 106 identify pack and pick group selection in
            // onActivityResult.
            startActivityForResult(mIt, 105);
        } else if (v == mPickBtn) {
            Intent mIt = new Intent(getActivity(), BinSelectActivity.class);
            mIt.putExtra("from", "Bin");
            mIt.putExtra("type", mType);
            startActivityForResult(mIt, 106);
        } else if (v == mSortBtn) {
            // The popup is created once and reused, but the listener is reattached on each click;
            // the same button both opens and closes it.
            if (mSortPop == null) {
                mSortPop = new AddStockSortV2Pop(getActivity());
            }
            mSortPop.setOnSortChangedListener(new AddStockSortV2Pop.OnSortChangedListener() {
                @Override
                public void onSortChanged(SortConfig sortBean) {
                    // A new sort choice replaces the whole filter, updates the labels and reloads
                    // from page one without touching the bin search.
                    mFilterBean = sortBean;
                    updateSortView();
                    mPageNum = 1;
                    loadData();
                }
            });
            if (mSortPop.isShowing()) {
                mSortPop.dismiss();
            } else {
                mSortPop.showTop(mSortBtn, mFilterBean);
            }
        } else if (v == mEmptyView) {
            // Tapping the empty placeholder retries the load from page one.
            onRefresh(mRefreshLayout);
        } else if (v == mSelecteAllBtn) {
            selectAll();
        } else if (v == mCreateWaveBtn) {
            //创建批次
            boolean mCanNext = true;
            // The wave needs at least one selected item; with none, an error is shown and no
            // request is made.
            for (AddStockSkuBean mAddStockSkuBean : mAdapter.getmData()) {
                if (mAddStockSkuBean.selected) {
                    mCanNext = false;
                    break;
                }
            }
            if (mCanNext) {
                DialogJst.showError(getActivity(), "请选择需要补货的商品", 1);
                return;
            }
            //判断是否点击太快
            if (!AppUtil.isFastClick(mCreateWaveBtn)) {
                loadStrategyGroup();
            }
        }
    }

    private void loadStrategyGroup() {
        BaseReqBean reqBean = new BaseReqBean();
        // Asks for the available wave strategies before creating the wave; with at least one
        // returned, the user picks one in a dialog.
        JustRequestUtil.postWebapiList(getActivity(), "/webapi/WmsApi/Wave/LoadAllAddWaveStrategy", reqBean, new DataListListener<StrategyItemBean>() {
            @Override
            public void onSuccess(int statusCode, BaseListResponse<StrategyItemBean> t) {
                if (t.isSuccess() && t.hasData()) {
                    ChooseAddCoditionDialog mChooseAddCoditionDialog = new ChooseAddCoditionDialog(getActivity(), t.data);
                    mChooseAddCoditionDialog.setOnItemAcitonListener(new ChooseAddCoditionDialog.OnItemAcitonListener() {
                        @Override
                        public void onConfirm(StrategyItemBean bean) {
                            // A null bean from the dialog also creates the wave without a
                            // strategy.
                            createWave(bean == null ? null : bean.strategyID);
                        }
                    });
                    mChooseAddCoditionDialog.show();
                } else {
                    // An unsuccessful response, an empty list or a network failure all fall back
                    // to a wave without a strategy.
                    createWave(null);
                }
            }


            @Override
            public void onFailure(int statusCode, BaseListResponse<StrategyItemBean> t) {
                createWave(null);
            }
        });
    }

    private void selectAll() {
        // The button's new state is copied to every loaded item, so a tap with some items selected
        // selects all, and a second tap clears all.
        mSelecteAllBtn.setSelected(!mSelecteAllBtn.isSelected());
        for (AddStockSkuBean mAddStockSkuBean : mAdapter.getmData()) {
            mAddStockSkuBean.selected = mSelecteAllBtn.isSelected();
        }
        refreshUI();
    }

    /**
     * Only selected items from the currently loaded pages are sent, each as its skuId with planQty
     * as a string, including any quantity edited in the plan dialog.
     */
    private void createWave(String strategyID) {
        CreateWaveReqData mReqData = new CreateWaveReqData();
        mReqData.addWaveType = mType;
        mReqData.searchBar.strategyID = strategyID;
        List<CreateWaveReqData.AddWaveSkusBean> mList = new ArrayList<>();
        for (AddStockSkuBean mAddStockSkuBean : mAdapter.getmData()) {
            if (mAddStockSkuBean.selected) {
                CreateWaveReqData.AddWaveSkusBean mBean = new CreateWaveReqData.AddWaveSkusBean();
                mBean.skuId = mAddStockSkuBean.skuId;
                mBean.addQty = String.valueOf(mAddStockSkuBean.planQty);
                mList.add(mBean);
            }
        }
        mReqData.addWaveSkus = mList;
        mPresenter.createWave(mReqData);
    }

    @Override
    public void onWaveCreated(boolean success, String msg) {
        if (success) {
            ToastUtil.getInstance().showToast("创建批次成功");
            // A successful wave reloads page one.
            onRefresh(mRefreshLayout);
        } else {
            DialogJst.showError(getActivity(), msg, 3);
        }
    }

    /**
     * Both events run on the main thread and reload page one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handeMenuEvent(AddStockRefreshEvent mEvent) {
        onRefresh(mRefreshLayout);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handeMenuEvent(OffSuccessEvent mEvent) {
        onRefresh(mRefreshLayout);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // Saves the filter under the same per-type key that initData reads, so the chosen groups
        // and sort survive the next view creation.
        String data = JSONObject.toJSONString(mFilterBean);
        JustSP.get().putString("add_stock_v2_filter_record" + mType, data);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result Intent and resultCode are not read; the chosen group is taken from
        // preferences and reloads happen only when it differs from the current filter, so a
        // cancelled selection with an unchanged value does nothing.
        if (requestCode == 105) {
            String mDefaultGroup = mFilterBean.packBinGroup;
            String mSelectGroup = JustSP.get().getString(mType + "_buhuo2_pack_bin_group");
            if (!TextUtils.equals(mDefaultGroup, mSelectGroup)) {
                mFilterBean.packBinGroup = mSelectGroup;
                updateSortView();
                mPageNum = 1;
                loadData();
            }
        } else if (requestCode == 106) {
            String mDefaultGroup = mFilterBean.pickBinGroup;
            String mSelectGroup = JustSP.get().getString(mType + "_buhuo2_pick_bin_group");
            if (!TextUtils.equals(mDefaultGroup, mSelectGroup)) {
                mFilterBean.pickBinGroup = mSelectGroup;
                updateSortView();
                mPageNum = 1;
                loadData();
            }
        }
    }
    /**
     * Accepts IME action codes and key codes through one check; a null event covers IME actions
     * and the programmatic enter from the clear button, while a hardware key only counts on
     * ACTION_DOWN, so its key-up does not trigger a second reload.
     */
    public boolean isKeyEnter(int keyCode, KeyEvent keyEvent) {
        boolean value = (keyCode == EditorInfo.IME_ACTION_UNSPECIFIED
                || keyCode == KeyEvent.KEYCODE_ENTER
                || keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                || keyCode == EditorInfo.IME_ACTION_NEXT
                || keyCode == EditorInfo.IME_ACTION_DONE);
        return value && (keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_DOWN);
    }
}
