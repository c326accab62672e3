/*
 * Shows the address book of the distributor passed in the "drp_id" extra and returns the tapped
 * address as the result. From the list the user can set a default address, delete an address after
 * confirming, or filter locally by receiver name and mobile. The full server list is kept in
 * allAddressModels, and the adapter shows either that list itself or a filtered copy built by
 * MTextWatcher. Loading, setting the default and deleting all post to sale_new.aspx with drp_id.
 * Each load reapplies the current filter.
 */
package com.tortarel.JustErp.app.stalls;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.app.stalls.adapter.AddressListAdapter;
import com.tortarel.JustErp.app.stalls.model.AddressModel;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.PinYinCodeUtil;

import java.util.ArrayList;
import java.util.List;

public class AddressListActivity extends ErpBaseActivity {
    private String drp_id;
    private RecyclerView mRecyclerView;
    private AddressListAdapter mAdapter;
    CheckBox mCheckBox;
    private EditText nameEdit, mobileEdit;
    /**
     * Full list from the last load. The adapter's data is either this same list object or a
     * filtered copy of it.
     */
    ArrayList<AddressModel> allAddressModels;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_list);

        drp_id = getIntent().getStringExtra("drp_id");
        init();
        loadAddressPc();
    }

    private void init() {
        initTitleLayout("分销商地址簿");

        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new AddressListAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, final View view, final int position) {
                // A checkbox child marks its address as default; its tag holds the address id. It
                // is kept in mCheckBox so a failed request can undo the toggle.
                if (view instanceof CheckBox) {
                    mCheckBox = (CheckBox) view;
                    setDefaultAddress((String) mCheckBox.getTag());
                } else {
                    DialogJst.sendConfrimMessage(AddressListActivity.this, "确认删除该地址？", new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            // Any other child click deletes, but only after confirmation. The view
                            // tag gives the address id, and position gives the row to remove.
                            deleteAddress((String) view.getTag(), position);
                        }
                    });
                }
            }
        });
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes the adapter's current data, which may be filtered, so the model
                // returned is the row the user saw.
                AddressModel model = mAdapter.getData().get(position);
                Intent intent = new Intent();
                intent.putExtra("addressModel", model);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        nameEdit = findViewById(R.id.ed_name);
        mobileEdit = findViewById(R.id.ed_mobile);

        nameEdit.addTextChangedListener(new MTextWatcher());
        mobileEdit.addTextChangedListener(new MTextWatcher());
    }

    /**
     * Each of the two fields gets its own instance. Both read both fields, so a change in either
     * one reapplies the combined filter.
     */
    class MTextWatcher implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Nothing to filter before a load or when the list is empty. loadAddressPc also calls
            // this directly with a null Editable.
            if (allAddressModels == null || allAddressModels.size() <= 0) {
                return;
            }

            String name = nameEdit.getText().toString();
            String mobile = mobileEdit.getText().toString();
            ArrayList<AddressModel> tempModels = new ArrayList<>();
            for (AddressModel model : allAddressModels) {
                // Skips a model when the name filter is set and matches neither receiver_name nor
                // the lowercased head-character string of receiver_name. It also skips one when
                // the mobile filter is set and receiver_mobile does not contain it. A null
                // receiver_name or receiver_mobile never matches a non-empty filter.
                if (!StringUtil.isEmpty(name) &&
                        ((model.receiver_name == null || model.receiver_name.indexOf(name) < 0) &&
                                (model.receiver_name == null || PinYinCodeUtil.getPinYinHeadChar(model.receiver_name)
                                        .toLowerCase().indexOf(name.toLowerCase()) < 0))
                        ||
                        !StringUtil.isEmpty(mobile) &&
                                (model.receiver_mobile == null || model.receiver_mobile.indexOf(mobile) < 0)) {
                    continue;
                }
                tempModels.add(model);
            }
            // With both filters empty, the adapter gets the full list object itself; deleteAddress
            // relies on this identity.
            if (StringUtil.isEmpty(name) && StringUtil.isEmpty(mobile)) {
                mAdapter.setNewData(allAddressModels);
            } else {
                mAdapter.setNewData(tempModels);
            }
        }
    }

    private void loadAddressPc() {
        List<Object> paramList = new ArrayList<>();
        paramList.add(drp_id);
        JSONObject jsonObject = new JSONObject();
        // Server-side criteria are sent empty so the whole address book comes back; filtering
        // happens locally.
        jsonObject.put("name", "");
        jsonObject.put("mobile", "");
        jsonObject.put("address", "");
        paramList.add(jsonObject.toJSONString());
        JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx",
                "LoadAddressPc", paramList, new RequestCallBack<ArrayList<AddressModel>>() {
                    @Override
                    public void onSuccess(ArrayList<AddressModel> addressModels, String description) {
                        allAddressModels = addressModels;
                        mAdapter.setNewData(addressModels);
                        // Reapplies whatever is already typed, so a reload after setting a default
                        // keeps the filtered view.
                        new MTextWatcher().afterTextChanged(null);
                    }

                    @Override
                    public void onFailure(int result, String msg) {
                        DialogJst.showError(AddressListActivity.this, msg);
                    }
                });
    }

    private void setDefaultAddress(String address_id) {
        List<Object> paramList = new ArrayList<>();
        paramList.add(address_id);
        paramList.add(drp_id);
        JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx", "SetDefaultAddress", paramList, new RequestCallBack() {
            @Override
            public void onSuccess(Object ret, String description) {
                // Reloads so every row's default state matches the server.
                loadAddressPc();
                showToast("设置成功");
            }

            @Override
            public void onFailure(int result, String msg) {
                // Flips the checkbox back, undoing the toggle that started the failed request.
                mCheckBox.setChecked(!mCheckBox.isChecked());
                DialogJst.showError(AddressListActivity.this, msg);
            }
        });
    }

    private void deleteAddress(String address_id, final int position) {
        List<Object> paramList = new ArrayList<>();
        paramList.add(address_id);
        paramList.add(drp_id);
        JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx", "DeleteAddress", paramList, new RequestCallBack() {
            @Override
            public void onSuccess(Object ret, String description) {
                showToast("删除成功");
                // The row is read before removal. It is also removed from allAddressModels only
                // when the adapter shows a filtered copy. When the adapter holds allAddressModels
                // itself, mAdapter.remove alone takes it out once.
                Object removed = mAdapter.getData().get(position);
                if (allAddressModels != null && mAdapter.getData() != allAddressModels) {
                    allAddressModels.remove(removed);
                }
                mAdapter.remove(position);
            }

            @Override
            public void onFailure(int result, String msg) {
                DialogJst.showError(AddressListActivity.this, msg);
            }
        });
    }
}
