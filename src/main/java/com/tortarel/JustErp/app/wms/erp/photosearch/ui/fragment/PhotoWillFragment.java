/*
 * Lists the SKUs in one bin that still carry the 未拍照 label. They are fetched 50 per page from the
 * GetSkuList service and shown through UnTakePhotoSkuListAdapter inside a pull-to-refresh layout.
 * onCreateView builds the views, then initData reads the bin from the arguments, wires up the
 * adapter and starts the first load. Refresh, load more, a tap on the empty view and
 * onStatusChange all set mPageNo and then call loadData, and ReqCallbackAction reads that same
 * mPageNo to decide whether to replace mData or append to it. Marking an item as not to be
 * photographed removes it from the list at once and then posts a label change to the server.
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
import com.tortarel.JustErp.app.wms.erp.photosearch.ui.activity.PhotoTaskTabActivity;
import com.tortarel.JustErp.app.wms.erp.photosearch.ui.adapter.UnTakePhotoSkuListAdapter;
import com.tortarel.JustErp.app.wms.erp.photosearch.ui.adapter.itemdecoration.DividerItemDecoration;
import com.tortarel.JustErp.app.wms.model.SkuListRequestBean;
import com.tortarel.JustErp.app.wms.model.TakePhotoStatusReqBean;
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

public class PhotoWillFragment extends IRefreshFragment implements OnRefreshListener, OnLoadMoreListener {

    /**
     * Serves as the filter sent with each list request and as the photoStatus stamped on every
     * returned item. It is also one of the two labels removed when an item is marked not to be
     * photographed.
     */
    private static final String LABEL = "未拍照";

    private RecyclerView mRecyclerView;
    private SmartRefreshLayout mRefreshLayout;
    private UnTakePhotoSkuListAdapter mAdapter;
    private View mErrorView;
    private View mRootView;

    /**
     * One-based page number. getParam reads it when the request is built, and ReqCallbackAction
     * reads it again when the reply arrives, so if it changes between those two moments the reply
     * is merged as a different page.
     */
    private int mPageNo = 1;
    /**
     * Items shown so far, in page order. The adapter listener removes items from it, and the
     * request callback either clears it or appends to it.
     */
    private List<SkuItemBean> mData = new ArrayList<>();
    /**
     * Bin number taken from the "bin" argument. While it is empty, loadData sends no request.
     */
    private String mBin;


    /**
     * Stores the bin under "bin", which is the key initData reads back before the first load.
     */
    public static IRefreshFragment newInstance(String bin) {
        Bundle args = new Bundle();
        args.putString("bin", bin);
        PhotoWillFragment fragment = new PhotoWillFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Reloads from page 1, so on success any further pages already loaded are dropped.
     */
    @Override
    public void onStatusChange() {
        onRefresh(mRefreshLayout);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.fragment_photo_sku_layout, container, false);

        initView();

        initData();

        return mRootView;
    }

    /**
     * Finds the views and sets up the refresh layout, and does nothing when the fragment has no
     * activity, because the header and footer need one as their context. Load more starts disabled
     * and is switched on only after a full page comes back.
     */
    private void initView() {
        if (getActivity() == null) return;
        mErrorView = mRootView.findViewById(R.id.layout_empty);
        mRefreshLayout = mRootView.findViewById(R.id.refresh_layout);
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()));
        mRecyclerView = mRootView.findViewById(R.id.recycler_view);
        mRecyclerView.addItemDecoration(new DividerItemDecoration());

        mRefreshLayout.setEnableRefresh(true);
        mRefreshLayout.setEnableLoadMore(false);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadMoreListener(this);
        // Tapping the empty view retries the load from page 1.
        mErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh(mRefreshLayout);
            }
        });
    }


    private void initData() {

        // The bin must be set here, before the loadData call at the end of this method checks it.
        if (getArguments() != null && getArguments().containsKey("bin")) {
            mBin = getArguments().getString("bin");
        }

        mAdapter = new UnTakePhotoSkuListAdapter(getActivity());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnUnTakePhotoListener(new UnTakePhotoSkuListAdapter.OnUnTakePhotoListener() {
            @Override
            public void onUnTakePhoto(int position, SkuItemBean bean) { //不拍照
                // The item leaves the list before the server is told. If changeStatus then fails,
                // only a toast appears and the item stays hidden until the next reload.
                mData.remove(bean);
                mAdapter.notifyItemRemoved(position);
                showErrorView();
                changeStatus(bean.sku_id);
            }

            @Override
            public void go2TakePhoto(int position, SkuItemBean bean) { //跳转到拍照界面
                ArrayList<SkuItemBean> skuList = getSkuList(mData, position);
                // Passes the current page number along with the SKU list built from mData and the
                // tapped position.
                JumpUtils.jump2TakePhotoWithSku(getActivity(), mPageNo, skuList, 22);
            }
        });

        loadData();
    }


    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Page 1 makes the reply replace mData instead of being appended to it.
        mPageNo = 1;
        loadData();
    }


    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // The page is raised before the request is built, so getParam asks for the next page and
        // the reply is appended after the items already shown.
        mPageNo += 1;
        loadData();
    }


    /**
     * Sends the label change for one SKU to SaveItemLable. On success, the host activity is asked
     * to refresh its other tab when it is a PhotoTaskTabActivity. On failure, a toast is shown,
     * but only while this fragment is visible.
     */
    private void changeStatus(String skuId) {
        List<Object> list = new LinkedList<>();
        list.add(getStatusParam(skuId));
        JustRequestUtil.post(getActivity(), "/mobile/service/sku/sku.aspx", "SaveItemLable", list, new RequestCallBack() {
            @Override
            public void onSuccess(final Object obj, final String info) {
                if (getActivity() instanceof PhotoTaskTabActivity) {
                    ((PhotoTaskTabActivity) getActivity()).refreshNeverFragment();
                }
            }

            @Override
            public void onFailure(final int code, final String info) {
                if (isVisible()) {
                    ToastUtil.getInstance().showToast(info);
                }
            }
        });
    }

    /**
     * Builds the JSON body: it adds the "不拍照" label and removes both LABEL and "已拍照", so the SKU
     * leaves this list whichever of those two labels it had.
     */
    private String getStatusParam(String skuId) {

        TakePhotoStatusReqBean bean = new TakePhotoStatusReqBean();
        bean.SkuId = skuId;
        List<String> addLabels = new ArrayList<>();
        addLabels.add("不拍照");
        bean.AddLabels = addLabels;
        List<String> removeLabels = new ArrayList<>();
        removeLabels.add(LABEL);
        removeLabels.add("已拍照");
        bean.RemoveLabels = removeLabels;
        return JSONObject.toJSON(bean).toString();

    }


    private void loadData() {
        // Without a bin, an error dialog is shown, and neither the loading dialog nor the request
        // is started.
        if (TextUtils.isEmpty(mBin)) {
            DialogJst.showError(getActivity(), "请返回输入仓位号");
            return;
        }
        DialogJst.startLoading(getActivity());
        List<Object> list = new LinkedList<>();
        list.add(getParam());
        JustRequestUtil.postNoCheck(getActivity(), "/mobile/service/sku/sku.aspx", "GetSkuList", list, new ReqCallbackAction());
    }

    /**
     * The page size of 50 here must match the 50 that ReqCallbackAction checks, because it enables
     * load more only when a page comes back full.
     */
    public String getParam() {
        SkuListRequestBean model = new SkuListRequestBean();
        model.bin = mBin;
        model.lable = LABEL;
        model.PageIndex = mPageNo;
        model.PageSize = 50;
        model.show_bin = true;
        String parameter = JSONObject.toJSON(model).toString();
        return parameter;
    }

    /**
     * Handles GetSkuList replies. Both outcomes first stop the loading dialog and end the refresh
     * and load-more animations, so the layout is not left spinning after any reply.
     */
    public class ReqCallbackAction extends RequestCallBack {

        @Override
        public void onSuccess(final Object obj, final String info) {
            DialogJst.stopLoading();
            mRefreshLayout.finishRefresh();
            mRefreshLayout.finishLoadMore();
            try {
                // The reply is turned into a JSON array string and then parsed again into
                // SkuItemBean objects. A reply that is not an array throws, and control goes to
                // the catch block.
                String s = JSON.parseArray(obj.toString()).toString();
                List<SkuItemBean> list = JSON.parseArray(s, SkuItemBean.class);
                if (list != null) {
                    for (SkuItemBean bean : list) {
                        bean.photoStatus = LABEL; //未拍照
                    }
                }
                // Page 1 replaces the whole list. Later pages are appended after the items already
                // shown.
                if (mPageNo == 1) {
                    mData.clear();
                    mData.addAll(list);

                } else if (mPageNo > 1) {
                    mData.addAll(list);
                }
                // Example: 50 items on this page enable load more, while 37 disable it, so a short
                // page marks the end. If the last page holds exactly 50, the next load more
                // returns an empty page, which then disables it.
                if (list != null && !list.isEmpty() && list.size() >= 50) {
                    mRefreshLayout.setEnableLoadMore(true);
                } else {
                    mRefreshLayout.setEnableLoadMore(false);
                }
                mAdapter.refreshData(mData);
                showErrorView();
                DialogJst.stopLoading();
            } catch (Throwable e) {
                e.printStackTrace();
                // Goes back to the number of pages held in the list, so the same page is
                // requested again.
                mPageNo = pagesHeld(mData);
                DialogJst.showError(getActivity(), "返回信息解析失败", 2);
            }
        }

        @Override
        public void onFailure(final int code, final String info) {
            DialogJst.stopLoading();
            mRefreshLayout.finishRefresh();
            mRefreshLayout.finishLoadMore();
            DialogJst.showError(getActivity(), info, 2);
            // Goes back to the number of pages held in the list, at least 1, so a failed load more
            // asks for the same page again and a failed refresh keeps the pages still shown.
            mPageNo = pagesHeld(mData);
        }
    }

    /**
     * Shows the empty view when mData has no items, with a toast only while the fragment is
     * visible, and hides the view otherwise. It runs after each successful load and after each
     * removal.
     */
    private void showErrorView() {
        if (mData == null || mData.isEmpty()) {
            if (isVisible()) {
                ToastUtil.getInstance().showToast("未查到相关数据");
            }
            mErrorView.setVisibility(View.VISIBLE);
        } else {
            mErrorView.setVisibility(View.GONE);
        }
    }
}
