/*
 * Lets the user type a client name, query the server for matching client records and act on the
 * results. A search key on the keyboard or the query button sends the name through
 * ClientDataApiManager.queryConflictList. The callback either shows the empty-state text or hands
 * the list to ConflictListAdapter. Picking up a row calls the pick-up API and then repeats the
 * query with the text still in the field, so the list reflects the change. Tapping a row opens a
 * client detail screen chosen by the row's owner fields.
 */
package com.tortarel.JustErp.app.mobile.crm.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.app.mobile.MobileBaseActivity;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.crm.adapter.ConflictListAdapter;
import com.tortarel.JustErp.app.mobile.crm.manager.ClientDataApiManager;
import com.tortarel.JustErp.app.mobile.crm.model.ClientDetailModel;
import com.tortarel.JustErp.lib.logic.model.crm.CrmPowerModel;
import com.tortarel.JustErp.lib.logic.model.crm.CrmPowerModelItem;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;

import java.util.List;

/**
 * 冲突查询
 */
public class ConflictQueryActivity extends MobileBaseActivity {

    private EditText editClientName;
    private Button btnToQuery;
    private RecyclerView recyclerView;
    private ConflictListAdapter adapter;
    private TextView tvEmpty;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conflict_query_layout);
        // initView must run first, because initEvent attaches listeners to the adapter and views
        // that initView creates.
        initView();
        initEvent();
    }

    private void initView() {
        initTitleLayout("冲突查询");
        editClientName = findViewById(R.id.edit_clientName);
        recyclerView = findViewById(R.id.recyclerView);
        btnToQuery = findViewById(R.id.btn_toQuery);
        tvEmpty = findViewById(R.id.tv_empty);
        // The empty-state text starts hidden until a query comes back with no rows.
        tvEmpty.setVisibility(View.GONE);
        initRecyclerView();

        // Public-pool permission comes from a cached power model. If the cache or its item is
        // absent, the adapter keeps its own default.
        CrmPowerModel crmPowerModel = CrmPowerModel.getCacheCrmPowerModel();
        if (crmPowerModel != null) {
            CrmPowerModelItem crmPowerModelItem = crmPowerModel.getPubCustomerGetPower();
            if (crmPowerModelItem != null) {
                adapter.setPubPowerEnable(crmPowerModelItem.Enabled);
            }
        }
    }

    private void initRecyclerView() {
        adapter = new ConflictListAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    private void initEvent() {
        editClientName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    queryConflictData(editClientName.getText().toString());
                }
                // Returning true consumes every editor action, not only search, so other keyboard
                // actions do nothing here.
                return true;
            }
        });
        btnToQuery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queryConflictData(editClientName.getText().toString());
            }
        });
        adapter.setOnPickUpClickListener(new ConflictListAdapter.OnPickUpClickListener() {
            @Override
            public void onClick(ClientDetailModel item) {
                pickUpClient(item);
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ConflictListAdapter conflictListAdapter = (ConflictListAdapter) adapter;
                ClientDetailModel model = conflictListAdapter.getItem(position);
                // An owner_id of 0 marks an unassigned client, which opens the owner view. An
                // assigned client opens the user's own detail only when isOwner is set, and a tap
                // on any other row does nothing.
                if (model.owner_id == 0) {
                    //未分配
                    ClientDetailManagerActivity.openOwnerLook(ConflictQueryActivity.this, model.buyer_id);
                } else {
                    if (model.isOwner) {
                        ClientDetailManagerActivity.openMineDetail(ConflictQueryActivity.this, model.buyer_id);
                    }
                }
            }
        });
    }

    /**
     * 查询冲突列表
     */
    private void queryConflictData(String clientName) {
        ClientDataApiManager.queryConflictList(this, clientName, new RequestCallBack<List<ClientDetailModel>>() {
            @Override
            public void onSuccess(List<ClientDetailModel> clientDetailModelList, String msg) {
                // On an empty result the adapter's previous rows stay in place, but the list is
                // hidden behind the empty-state text.
                if (clientDetailModelList.size() == 0) {
                    tvEmpty.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    tvEmpty.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    adapter.setDataList(clientDetailModelList);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // A failed query only shows the message, and the current list stays as it was.
                showToast(msg);
            }
        });
    }

    /**
     * 捡取客户
     */
    private void pickUpClient(ClientDetailModel item) {
        ClientDataApiManager.pickUpClient(this, item.buyer_id, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(Object modelList, String msg) {
                showToast("捡取成功！");
                // The refresh uses the field's current text, so if the user edited it after the
                // last search, the new text is queried.
                queryConflictData(editClientName.getText().toString());
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                showToast(msg);
            }
        });
    }
}
