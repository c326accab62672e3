/*
 * Shows a paged list of visit records for one client, filtered by visit kind. onCreate turns the
 * fragment arguments into a VisitSearchParameter. onViewCreated builds the list, wires
 * pull-to-refresh and load-more, then fetches the first page. The shared parameter object also
 * carries the page index: loadData resets it to 1. Each successful page that fills page_size
 * advances it so the next loadMoreData asks for the following page, while a shorter page ends
 * paging.
 */
package com.tortarel.JustErp.app.mobile.crm.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.crm.adapter.IvRecListAdapter;
import com.tortarel.JustErp.app.mobile.crm.manager.InterViewRecController;
import com.tortarel.JustErp.app.mobile.crm.model.IvRecModel;
import com.tortarel.JustErp.app.mobile.crm.model.VisitSearchParameter;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

public class InterviewRecordListFragment extends Fragment {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeLayout;
    private IvRecListAdapter adapter;
    private String type;
    private String clientId;
    private String clientType;
    /**
     * One mutable search parameter reused by every request; its page_index is the paging cursor
     * shared by loadData and loadMoreData.
     */
    private VisitSearchParameter parameter;
    private InterViewRecController controller;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initIntentData();
    }

    /**
     * Requires arguments whose "type" and "clientType" entries are non-null, since both are
     * dereferenced directly.
     */
    private void initIntentData() {
        Bundle bundle = getArguments();
        type = bundle.getString("type");
        clientId = bundle.getString("clientId");
        clientType = bundle.getString("clientType");

        controller = InterViewRecController.getInstance();
        parameter = new VisitSearchParameter();
        // Compared case-insensitively: "Private" in any casing gives receive_type "self", and
        // every other value gives "together".
        if (clientType.equalsIgnoreCase("Private")) {
            parameter.receive_type = "self";
        } else {
            parameter.receive_type = "together";
        }

        // "全部" maps to an empty type, "上门" to "1", and any other label, unrecognised ones
        // included, to "2".
        if (type.equals("全部")) {
            parameter.type = "";
        } else if (type.equals("上门")) {
            parameter.type = "1";
        } else {
            parameter.type = "2";
        }
        parameter.buyer_id = clientId;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.view_recycler_view_layout, container, false);
        return contentView;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: initView creates the adapter and swipe layout that initEvent attaches
        // listeners to and that loadData's callbacks update.
        initView(view);
        initEvent();
        loadData();
    }


    private void initView(View contentView) {
        recyclerView = contentView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        swipeLayout = contentView.findViewById(R.id.swipeLayout);
        adapter =new IvRecListAdapter(getActivity());
        recyclerView.setAdapter(adapter);
    }

    private void initEvent() {
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
            }
        });

        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMoreData();
            }
        });
    }

    /**
     * Public so a caller can force a reload. Resetting page_index to 1 before serialising means a
     * refresh always restarts from the first page.
     */
    public void loadData() {
        List<String> agrs = new ArrayList<>();
        parameter.page_index = 1;
        // The whole parameter travels as a single JSON string argument.
        agrs.add(JSON.toJSON(parameter).toString());
        controller.loadListData(getActivity(), agrs, new RequestCallBack<List<IvRecModel>>() {
            @Override
            public void onSuccess(List<IvRecModel> dataList, String msg) {
                // Replaces rather than appends, then stops the refresh spinner.
                adapter.setDataList(dataList);
                swipeLayout.setRefreshing(false);
                // A short page means no more data. For example, with a page_size of 20, receiving
                // 20 rows moves page_index from 1 to 2 and keeps load-more enabled, while
                // receiving 15 ends it.
                if (dataList.size() < parameter.page_size) {
                    adapter.loadMoreEnd();
                } else {
                    parameter.page_index++;
                    adapter.loadMoreComplete();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // page_index stays at 1 and the previously shown list is kept.
                ToastUtil.getInstance().showToast(msg);
                swipeLayout.setRefreshing(false);
            }
        });
    }


    private void loadMoreData() {
        List<String> agrs = new ArrayList<>();
        // Unlike loadData, the current page_index is sent as is, so this depends on earlier
        // successes having advanced it.
        agrs.add(JSON.toJSON(parameter).toString());
        controller.loadMoreListData(getActivity(), agrs, new RequestCallBack<List<IvRecModel>>() {
            @Override
            public void onSuccess(List<IvRecModel> dataList, String msg) {
                // Appends to the rows already shown.
                adapter.addData(dataList);
                if (dataList.size() < parameter.page_size) {
                    adapter.loadMoreEnd();
                } else {
                    // Advances the cursor only after a full page, so the next load-more asks for
                    // the next page.
                    parameter.page_index++;
                    adapter.loadMoreComplete();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtil.getInstance().showToast(msg);
                swipeLayout.setRefreshing(false);
                // page_index is not advanced on failure, so a retried load-more asks for the same
                // page again.
                adapter.loadMoreFail();
            }
        });
    }
}
