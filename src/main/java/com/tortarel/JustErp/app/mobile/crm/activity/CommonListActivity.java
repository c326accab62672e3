/*
 * Shared pick-list screen whose contents depend on the int extra "index": product categories,
 * implementation regions, sales staff or pre-sales staff. Each list is fetched with
 * JustRequestUtil.post and turned into CommonCheckModel id/value pairs in models. The search box
 * filters a copy of models by substring on every text change, so the full list stays available for
 * later searches. Confirm returns the adapter's chosen items as the "checkModels" extra with
 * RESULT_OK and finishes; cancel calls the adapter's clear. Only the category list turns off
 * single choice.
 */
package com.tortarel.JustErp.app.mobile.crm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.tortarel.JustErp.app.mobile.MobileBaseActivity;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.crm.model.AreaModel;
import com.tortarel.JustErp.app.mobile.crm.model.CategoryModel;
import com.tortarel.JustErp.app.mobile.crm.model.CommonCheckModel;
import com.tortarel.JustErp.app.mobile.crm.model.SellerListModel;
import com.tortarel.JustErp.app.mobile.crm.model.requestModel.SellerRequestModel;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;

import java.util.ArrayList;
import java.util.List;

public class CommonListActivity extends MobileBaseActivity implements View.OnClickListener {
    /**
     * Values for the "index" extra; the starting activity passes one of these to pick which list
     * is loaded.
     */
    public static final int LIST_CATEGORY = 99;
    public static final int LIST_IMPLEMENT_AREA = 100;
    public static final int LIST_SELLER = 101;
    public static final int LIST_SELLER_PRE = 102;

    private ListView mListView;
    private EditText searchEdit;
    private Button cancelBtn;
    private Button commitBtn;

    private CommonListAdapter mAdapter;
    /**
     * Full, unfiltered list from the last successful load; searches filter copies of it and never
     * change it.
     */
    private ArrayList<CommonCheckModel> models = new ArrayList<>();
    /**
     * Read from the "index" extra with a default of 0, which matches no case, so a start without
     * it sets no title and loads no list.
     */
    private int index;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_list);
        init();
    }

    private void init() {
        index = getIntent().getIntExtra("index", 0);
        mAdapter = new CommonListAdapter(this);
        // mAdapter is created before any request starts, because each success callback calls
        // notifyData on it.
        switch (index) {
            case LIST_CATEGORY:
                initTitleLayout("主营类目");
                // Category is the only list with multiple choice; the others keep the adapter's
                // default.
                mAdapter.setSingleChoose(false);
                getCategoryList();
                break;
            case LIST_IMPLEMENT_AREA:
                initTitleLayout("实施片区");
                getRegionList();
                break;
            case LIST_SELLER:
                initTitleLayout("销售选择");
                getSellerList();
                break;
            case LIST_SELLER_PRE:
                initTitleLayout("售前选择");
                getPreSellerList();
                break;
            default:
                break;
        }
        mListView = (ListView) findViewById(R.id.listview);
        mListView.setAdapter(mAdapter);

        searchEdit = (EditText) findViewById(R.id.ed_search);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every edit, so the filter is reapplied on each keystroke. Empty text
                // matches every item whose value is not null.
                doSearch(editable.toString());
            }
        });
        cancelBtn = (Button) findViewById(R.id.btn_cancel);
        commitBtn = (Button) findViewById(R.id.btn_commit);
        cancelBtn.setOnClickListener(this);
        commitBtn.setOnClickListener(this);
    }

    private void doSearch(String str) {
        // If nothing has loaded yet, or the load failed, there is nothing to filter and the
        // adapter is left as it is.
        if (models == null || models.isEmpty()) {
            return;
        }
        ArrayList<CommonCheckModel> list = new ArrayList<>();
        list.addAll(models);

        // Walks the original list while removing from the copy, so the removals never disturb the
        // loop index.
        for (int i = 0; i < models.size(); i++) {
            CommonCheckModel model = models.get(i);
            // contains is a case-sensitive substring test: "North" matches "North Zone" but
            // "north" does not. Null entries and null values are always dropped.
            if (model == null || model.value == null || !model.value.contains(str)) {
                list.remove(model);
            }
        }
        mAdapter.notifyData(list);
    }

    private void getRegionList() {
        List<Object> params = new ArrayList<>();
        // Two positional parameters: the string "Implement" and an empty string.
        params.add("Implement");
        params.add("");
        JustRequestUtil.post(this, "/mobile/service/crm/workgroup.aspx", "GetRegionList", params, new RequestCallBack<ArrayList<AreaModel>>() {
            @Override
            public void onSuccess(ArrayList<AreaModel> list, String message) {
                // A null list leaves the previous contents in place. Otherwise models is rebuilt
                // from scratch, and each entry keeps its region's own id.
                if (list != null) {
                    models.clear();
                    for (int i = 0; i < list.size(); i++) {
                        CommonCheckModel model = new CommonCheckModel();
                        AreaModel areaModel = list.get(i);
                        model.value = areaModel.value;
                        model.id = areaModel.id;
                        models.add(model);
                    }
                    mAdapter.notifyData(models);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                DialogJst.showError(CommonListActivity.this, errorMsg, 2);
            }
        });
    }

    private void getCategoryList() {
        List<Object> params = new ArrayList<>();
        params.add("");
        params.add("false");
        JustRequestUtil.post(this, "/mobile/service/crm/customer.aspx", "GetProductCategory", params, new RequestCallBack<ArrayList<CategoryModel>>() {

            @Override
            public void onSuccess(ArrayList<CategoryModel> list, String message) {
                if (list != null) {
                    models.clear();
                    for (int i = 0; i < list.size(); i++) {
                        CommonCheckModel model = new CommonCheckModel();
                        CategoryModel categoryModel = list.get(i);
                        model.value = categoryModel.CategoryName;
                        // Categories carry no id in this mapping, so the row position is used
                        // instead: the third category gets id 2. These ids only identify a row
                        // within this response's order.
                        model.id = i;
                        models.add(model);
                    }
                    mAdapter.notifyData(models);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                DialogJst.showError(CommonListActivity.this, errorMsg, 2);
            }
        });
    }

    /**
     * 销售选择
     */
    private void getSellerList() {
        // Sellers and pre-sales staff share this request shape and endpoint; the two methods
        // differ only in the departmeng value, which is 2 here and 1 in getPreSellerList.
        SellerRequestModel model = new SellerRequestModel();
        model.departmeng = 2;
        model.pageIndex = 1;
        // Requests up to 10000 users in a single page, since this screen has no paging.
        model.pageSize = 10000;
        model.filter = "";

        List<Object> params = new ArrayList<>();
        // The model is sent as a single JSON string parameter.
        params.add(JSON.toJSON(model).toString());
        JustRequestUtil.post(this, "/mobile/service/crm/workgroup.aspx", "GetUserIdByDeparement", params, new RequestCallBack<SellerListModel>() {

            @Override
            public void onSuccess(SellerListModel model, String message) {
                // A non-null response must carry a data list. Each user's name becomes the value
                // and user_id becomes the id.
                if (model != null) {
                    models.clear();
                    for (int i = 0; i < model.getData().size(); i++) {
                        CommonCheckModel checkModel = new CommonCheckModel();
                        checkModel.value = model.getData().get(i).getUser_name();
                        checkModel.id = model.getData().get(i).getUser_id();
                        models.add(checkModel);
                    }
                    mAdapter.notifyData(models);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                DialogJst.showError(CommonListActivity.this, errorMsg, 2);
            }
        });
    }

    /**
     * 售前人员
     */
    private void getPreSellerList() {
        SellerRequestModel model = new SellerRequestModel();
        model.departmeng = 1;
        model.pageIndex = 1;
        model.pageSize = 10000;
        model.filter = "";

        List<Object> params = new ArrayList<>();
        params.add(JSON.toJSON(model).toString());
        JustRequestUtil.post(this, "/mobile/service/crm/workgroup.aspx", "GetUserIdByDeparement", params, new RequestCallBack<SellerListModel>() {

            @Override
            public void onSuccess(SellerListModel model, String message) {
                if (model != null) {
                    models.clear();
                    for (int i = 0; i < model.getData().size(); i++) {
                        CommonCheckModel checkModel = new CommonCheckModel();
                        checkModel.value = model.getData().get(i).getUser_name();
                        checkModel.id = model.getData().get(i).getUser_id();
                        models.add(checkModel);
                    }
                    mAdapter.notifyData(models);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                DialogJst.showError(CommonListActivity.this, errorMsg, 2);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only the cancel and commit buttons register this listener, so any view other than cancel
        // is handled as commit.
        if (view == cancelBtn) {
            // Cancel does not close the screen; it only calls clear on the adapter.
            mAdapter.clear();
        } else {
            ArrayList<CommonCheckModel> list = mAdapter.getChoosedData();
            // Committing with nothing chosen shows a toast and keeps the screen open.
            if (list.isEmpty()) {
                showToast("请先选择");
            } else {
                Intent intent = new Intent();
                // The chosen list is returned as the "checkModels" extra, for the starting
                // activity to read from the result Intent.
                intent.putExtra("checkModels", list);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }
}
