/*
 * Shows a paged list of the SKUs in one bin that the server returns under the label "已拍照", 50 rows
 * per request, inside a pull-to-refresh list. newInstance stores the bin in the arguments, and
 * onCreateView builds the views, reads the bin and loads page 1. A refresh gesture, a tap on the
 * empty view and onStatusChange all reset mPageNo to 1, while load-more adds one to it. getParam
 * then sends mPageNo, and ReqCallbackAction either replaces or extends mData before handing it to
 * the adapter. A tap on a row or on its photo action opens the image manager for that SKU.
 */
package com.tortarel.JustErp.app.wms.erp.photosearch.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.photosearch.JumpUtils;
import com.tortarel.JustErp.app.wms.erp.photosearch.model.SkuItemBean;
import com.tortarel.JustErp.app.wms.erp.photosearch.ui.adapter.PhotoSkuListAdapter;
import com.tortarel.JustErp.app.wms.erp.photosearch.ui.adapter.itemdecoration.DividerItemDecoration;
import com.tortarel.JustErp.app.wms.model.SkuListRequestBean;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 已拍照
 */
public class PhotoHaveFragment extends IRefreshFragment implements OnRefreshListener, OnLoadMoreListener {
    private View mRootView;
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private View mErrorView;
    private PhotoSkuListAdapter mAdapter;
    /**
     * Bin read from the arguments; while it is empty, loadData shows an error and sends no
     * request.
     */
    private String mBin;
    private static final String LABEL = "已拍照";
    /**
     * Sent as the page size and used as the full-page threshold that keeps load-more on; it equals
     * the base class value, so pagesHeld counts pages the same way.
     */
    private static final int PAGE_SIZE = 50; //分页
    /**
     * One-based page number, set before each loadData. getParam reads it when the request is
     * built, and onSuccess reads it to choose between replacing and appending rows.
     */
    private int mPageNo = 1; //请求的页码
    /**
     * Rows currently shown, kept across pages and passed to the adapter after each successful
     * load.
     */
    private List<SkuItemBean> mData = new ArrayList<>();

    /**
     * The bin is stored under the key "bin", the same key initData reads back.
     */
    public static IRefreshFragment newInstance(String bin) {
        Bundle bundle = new Bundle();
        bundle.putString("bin", bin);
        PhotoHaveFragment f = new PhotoHaveFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onStatusChange() {
       onRefresh(mRefreshLayout);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView has to run before initData, because initData attaches the adapter and layout
        // manager to the RecyclerView that initView looks up.
        mRootView = inflater.inflate(R.layout.fragment_photo_sku_layout, container, false);
        initView();
        initData();
        return mRootView;
    }

    private void initView() {
        if (getActivity() == null) {
            return;
        }
        mErrorView = mRootView.findViewById(R.id.layout_empty);
        mRefreshLayout = mRootView.findViewById(R.id.refresh_layout);
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()));
        mRecyclerView = mRootView.findViewById(R.id.recycler_view);
        mRecyclerView.addItemDecoration(new DividerItemDecoration());

        mRefreshLayout.setEnableRefresh(true);
        // Load-more starts off and is switched on only after a response holds a full page.
        mRefreshLayout.setEnableLoadMore(false);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadMoreListener(this);
        mErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the empty view requests page 1 again.
                PhotoHaveFragment.this.onRefresh(mRefreshLayout);
            }
        });
    }


    private void initData() {
        if (getArguments() != null && getArguments().containsKey("bin")) {
            mBin = getArguments().getString("bin");
        }
        mAdapter = new PhotoSkuListAdapter(getActivity());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnTakePhotoListener(new PhotoSkuListAdapter.OnTakePhotoListener() {
            @Override
            public void go2TakePhoto(int position, SkuItemBean itemBean) {
                JumpUtils.jump2SkuImageManager(getActivity(), itemBean);
            }

            @Override
            public void onItemClick(int position, SkuItemBean itemBean) {
                JumpUtils.jump2SkuImageManager(getActivity(), itemBean);
            }
        });
        // The first request is sent as soon as the view is created.
        loadData();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // The reset has to come before loadData, so that getParam sends page 1 and onSuccess
        // clears the old rows.
        mPageNo = 1;
        loadData();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // The number is raised before the request; both failure paths set it back from the rows
        // held.
        mPageNo += 1;
        loadData();
    }

    private void loadData() {
        if (TextUtils.isEmpty(mBin)) {
            DialogJst.showError(getActivity(), "请返回输入仓位号");
            return;
        }
        DialogJst.startLoading(getActivity());
        // The service takes one positional argument, the request bean serialized as a JSON string.
        List<Object> params = new LinkedList<>();
        String param = getParam();
        params.add(param);

        // The answer arrives later in ReqCallbackAction, which reads mPageNo as it stands at that
        // moment.
        JustRequestUtil.postNoCheck(getActivity(), "/mobile/service/sku/sku.aspx", "GetSkuList", params, new ReqCallbackAction());
    }

    /**
     * Inner class, so it reads and writes the fragment's mData, mPageNo and views directly.
     */
    public class ReqCallbackAction extends RequestCallBack {

        @Override
        public void onSuccess(Object result, String msg) {
            DialogJst.stopLoading();
            // Both animations are finished because the callback cannot tell whether a refresh or a
            // load-more started the request.
            mRefreshLayout.finishRefresh();
            mRefreshLayout.finishLoadMore();

            try {
                // The result text must parse as a JSON array; anything else throws and lands in
                // the catch below.
                String resultStr = JSON.parseArray(result.toString()).toString();
                List<SkuItemBean> skuItemBeans = JSON.parseArray(resultStr, SkuItemBean.class);
                if (skuItemBeans != null) {
                    for (SkuItemBean skuItemBean : skuItemBeans) {
                        // Each row is marked with this tab's label.
                        skuItemBean.photoStatus = LABEL;
                    }
                }
                // Page 1 replaces the list and later pages extend it. For example, 50 rows on page
                // 1 and then 12 on page 2 leave 62 rows.
                if (mPageNo == 1) {
                    mData.clear();
                    mData.addAll(skuItemBeans);
                } else if (mPageNo > 1) {
                    mData.addAll(skuItemBeans);
                }

                // 50 rows keep load-more on and 12 turn it off. If the last page has exactly 50
                // rows, one more request is made, and it returns an empty page that turns
                // load-more off.
                if (skuItemBeans != null && !skuItemBeans.isEmpty() && skuItemBeans.size() >= PAGE_SIZE) {
                    // 继续保持加载更多
                    mRefreshLayout.setEnableLoadMore(true);
                } else {
                    // 关闭加载更多
                    mRefreshLayout.setEnableLoadMore(false);
                }
                // The adapter always receives the whole accumulated list, not just the new page.
                mAdapter.refreshData(mData);
                showErrorView();
                DialogJst.stopLoading();
            } catch (Throwable t) {
                t.printStackTrace();
                // Goes back to the number of pages held in the list, so the same page is
                // requested again.
                mPageNo = pagesHeld(mData);
                // The parse error is shown to the user as a dialog.
                DialogJst.showError(getActivity(), "返回信息解析失败", 2);
            }

        }

        @Override
        public void onFailure(int requestCodeserve, String method) {
            DialogJst.stopLoading();
            mRefreshLayout.finishRefresh();
            mRefreshLayout.finishLoadMore();
            DialogJst.showError(getActivity(), method, 2);
            // Steps back to the pages held in the list so the next load more asks for the next
            // page again. For example, if page 3 fails, mPageNo returns to 2 and the next pull
            // requests 3. A failed refresh returns to the number of pages still shown, at least 1.
            mPageNo = pagesHeld(mData);
        }
    }

    /**
     * Builds the request from mBin and mPageNo at the time of the call and serializes the bean
     * with fastjson.
     */
    public String getParam() {
        SkuListRequestBean skuListRequestBean = new SkuListRequestBean();
        skuListRequestBean.bin = mBin;
        skuListRequestBean.lable = LABEL;
        skuListRequestBean.PageIndex = mPageNo;
        skuListRequestBean.PageSize = PAGE_SIZE;
        skuListRequestBean.show_bin = true;
        return JSONObject.toJSON(skuListRequestBean).toString();
    }

    private void showErrorView() {
        if (mData == null || mData.isEmpty()) {
            // The toast appears only while the fragment is visible, so a tab loading out of view
            // stays silent; the empty view is still switched either way.
            if (isVisible()) {
                ToastUtil.getInstance().showToast("未查到相关数据");
            }
            mErrorView.setVisibility(View.VISIBLE);
        } else {
            mErrorView.setVisibility(View.GONE);
        }
    }
}
