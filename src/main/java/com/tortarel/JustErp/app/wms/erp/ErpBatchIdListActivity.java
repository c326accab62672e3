/*
 * Lists the production batch numbers returned by the GetBatchIdInfoList request and lets the user
 * filter them by text and pick one to hand back to the calling screen. On create it reads the item
 * from the "skuInfo" extra, builds the adapter over mbatchIdList, then posts the request. The
 * success callback keeps only Confirmed batches, trims their dates and fills mbatchIdList before
 * pushing it to the adapter. The search watcher builds filtered copies from mbatchIdList without
 * changing it. A row tap or the back button closes the screen with RESULT_OK and the chosen, or
 * empty, batch fields.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.adapter.BatchIdListAdapter;
import com.tortarel.JustErp.app.wms.model.BatchIdListModel;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.pulltoRefleshView.PullToRefreshLayout;
import com.tortarel.JustErp.lib.utils.ActivityManagerTool;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ErpBatchIdListActivity extends ErpBaseActivity implements
        PullToRefreshLayout.OnRefreshListener, View.OnClickListener {

    private String mTitle = "生产批次号列表";
    private PullToRefreshLayout mRefresh_view;
    private ListView mSku_list_listview;
    private View backBtn;
    private TextView titleTxt;
    private EditText mEtSearch;
    private TextView tv_empty;
    private BatchIdListAdapter mSkuListAdapter;
    /**
     * page[0] equal to 1 makes the next response clear the list before adding rows; onRefresh sets
     * it back to 1.
     */
    private int[] page = new int[]{1};
    /**
     * Holds the Confirmed batches from the last response; search results are copies built from it,
     * so filtering never shrinks it.
     */
    private ArrayList<BatchIdListModel> mbatchIdList = new ArrayList<>();
    /**
     * While true, onLoadMore only shows a toast and sends no request.
     */
    private boolean isLoadAll = false;
    /**
     * Item passed in by the caller; when null, end dates are not computed in the response handler.
     */
    private SkuInfo mSkuInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batch_id_list);
        ActivityManagerTool.getActivityManager().add(this);
        // Views and adapter must exist before the request starts, since the callback writes to
        // mRefresh_view, mSku_list_listview and mSkuListAdapter.
        initComponse();
        // isUpdate true, so the first response replaces any rows already held.
        getBatchIdInfoList(true);
        setOnClickListener();
    }

    private void initComponse() {
        // Read before the adapter is built, because the adapter receives it.
        mSkuInfo = (SkuInfo) getIntent().getSerializableExtra("skuInfo");
        backBtn = this.findViewById(R.id.top_back_btn);
        titleTxt = ((TextView) this.findViewById(R.id.top_title));
        tv_empty = (TextView) this.findViewById(R.id.tv_empty);
        mEtSearch = (EditText) this.findViewById(R.id.et_search);
        titleTxt.setText(mTitle);
        mRefresh_view = (PullToRefreshLayout) this
                .findViewById(R.id.erp_supplier_refresh_view);
        mSku_list_listview = (ListView) this
                .findViewById(R.id.supplier_list_listview);
        mSkuListAdapter = new BatchIdListAdapter(this, mbatchIdList,mSkuInfo);
        mSku_list_listview.setAdapter(mSkuListAdapter);
        mEtSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // Rebuilt on every keystroke: an empty query keeps every row, otherwise a row
                // stays when batch_id contains the query as a case-sensitive substring, e.g. "07"
                // keeps "B0701" and drops "B0810".
                ArrayList<BatchIdListModel> searchData = new ArrayList<BatchIdListModel>();
                for (int i = 0; i < mbatchIdList.size(); i++) {
                    BatchIdListModel batchIdListModel = mbatchIdList.get(i);
                    if (StringUtil.isEmpty(mEtSearch.getText().toString())) {
                        searchData.add(batchIdListModel);
                    } else if (!StringUtil.isEmpty(mEtSearch.getText().toString()) && batchIdListModel.batch_id.contains(mEtSearch.getText().toString())) {
                        searchData.add(batchIdListModel);
                    }
                }
                // Both branches pass the filtered list; with no match the empty view is also
                // attached so tv_empty shows instead of a blank list.
                if (searchData.size() > 0) {
                    mSkuListAdapter.changeListData(searchData);
                } else {
                    mSkuListAdapter.changeListData(searchData);
                    mSku_list_listview.setEmptyView(findViewById(R.id.tv_empty));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void setOnClickListener() {
        backBtn.setOnClickListener(this);
        mRefresh_view.setOnRefreshListener(this);
        mSku_list_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the adapter's current data, so the position matches the
                // filtered rows on screen.
                BatchIdListModel batchIdListModel = (BatchIdListModel) mSkuListAdapter.getItem(position);
                //当此批次号已经启用时在可选
                if (batchIdListModel.status.equalsIgnoreCase("Confirmed")) {
                    // produced_date and modified were already cut to their dash-separated date
                    // part in the response handler.
                    Intent intent = new Intent();
                    intent.putExtra("batch_id", batchIdListModel.batch_id);
                    intent.putExtra("produced_date", batchIdListModel.produced_date);
                    intent.putExtra("supplier_name", batchIdListModel.supplier_name);
                    intent.putExtra("supplier_id", batchIdListModel.supplier_id);
                    intent.putExtra("end_date", batchIdListModel.end_date);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    showToast("请选用启用的批次");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

        // Only the back button is handled; clicks from other views do nothing.
        switch (v.getId()) {

            case R.id.top_back_btn:
                // Back still reports RESULT_OK, but with empty strings, so the caller receives a
                // cleared selection; end_date is not sent on this path.
                Intent intent = new Intent();
                intent.putExtra("batch_id", "");
                intent.putExtra("produced_date", "");
                intent.putExtra("supplier_name", "");
                intent.putExtra("supplier_id", "");
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    /**
     * isUpdate true clears the held rows before appending the response; false appends to them. The
     * request sends an empty argument list.
     */
    private void getBatchIdInfoList(boolean isUpdate) {
        List<Object> list = new ArrayList<Object>();
        JustRequestUtil.post(
                ErpBatchIdListActivity.this,
                "/app/wms/ToPack/ToBin.aspx?isByProducedDate=true",
                "GetBatchIdInfoList",
                list,
                new RequestCallBack<List<BatchIdListModel>>() {

                    @Override
                    public void onSuccess(List<BatchIdListModel> data,
                                          String message) {

                        try {
                            Log.e("getBatchIdInfoList:", data.toString());
                            // On page 1 the list is cleared and the refresh animation ended;
                            // otherwise the load-more animation is ended. An empty response shows
                            // a toast on either path.
                            if (page[0] == 1) {
                                mbatchIdList.clear();
                                mRefresh_view.refreshFinish(0);
                                if (data.isEmpty()) {
                                    showToast("未查到相关数据");
                                    mSku_list_listview.setEmptyView(findViewById(R.id.tv_empty));
                                }
                            } else {
                                mRefresh_view.loadmoreFinish(0);
                                if (data.isEmpty()) {
                                    showToast("没有更多数据了");
                                }

                            }

                            // Clears again for refresh calls, whatever page[0] holds.
                            if (isUpdate) {
                                mbatchIdList.clear();
                            }

                            List<BatchIdListModel> sList = new ArrayList<BatchIdListModel>();
                            for (int i = 0; i < data.size(); i++) {
                                BatchIdListModel batchIdListModel = data.get(i);
                                // Rows with an empty or non-Confirmed status are dropped, so only
                                // selectable batches are shown.
                                if (!StringUtil.isEmpty(batchIdListModel.status) && batchIdListModel.status.equalsIgnoreCase("Confirmed")) {

                                    // Keeps the text before the first space, e.g. "Y/M/D h:m:s"
                                    // becomes "Y/M/D"; a value with no space makes substring
                                    // throw, which the catch below turns into an error dialog.
                                    batchIdListModel.produced_date = batchIdListModel.produced_date.substring(0, batchIdListModel.produced_date.indexOf(" "));
                                    // The end date is computed only when the ENDDATE_PRODUCTDATE
                                    // setting is on and an item was passed, from the slash-form
                                    // date and the negated shelf life, before slashes are
                                    // replaced.
                                    if (mSp.getJustSettingBoolean("ENDDATE_PRODUCTDATE",false) && mSkuInfo != null){
                                        batchIdListModel.end_date = formatProductionBatch(batchIdListModel.produced_date,-mSkuInfo.ShelfLife,mSkuInfo.IsEnableProductionBatch,mSkuInfo.ProductionBatchFormat);
                                    }
                                    // Slashes become dashes, so the list and the result extras
                                    // carry dashed dates.
                                    batchIdListModel.produced_date = batchIdListModel.produced_date.replaceAll("/", "-");
                                    // modified gets the same trimming and dash conversion as
                                    // produced_date.
                                    batchIdListModel.modified = batchIdListModel.modified.substring(0, batchIdListModel.modified.indexOf(" "));
                                    batchIdListModel.modified = batchIdListModel.modified.replaceAll("/", "-");
                                    sList.add(batchIdListModel);
                                }
                            }
                            // After a clear, mbatchIdList holds just this response's Confirmed
                            // rows.
                            mbatchIdList.addAll(sList);
                            if (mbatchIdList.size() > 0) {
                                mSkuListAdapter.changeListData(mbatchIdList);
                            } else {
                                // With no rows the adapter is set again and tv_empty attached, so
                                // the empty view shows.
                                mSku_list_listview.setAdapter(mSkuListAdapter);
                                mSku_list_listview.setEmptyView(findViewById(R.id.tv_empty));
                            }

                        } catch (Exception e) {
                            // Any exception while processing the response is shown in an error
                            // dialog; rows in sList that were not yet added are lost.
                            DialogJst.showError(mBaseActivity, e, 3);
                        }

                    }

                    @Override
                    public void onFailure(int code, String message) {

                        // Request failures show the server or network message in an error dialog.
                        DialogJst.showError(mBaseActivity, message, 3);
                    }
                });
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Back to page 1 so the response replaces the list rather than appending.
        page[0] = 1;
        getBatchIdInfoList(true);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // The load-more animation is ended at once, before any request is sent.
        mRefresh_view.loadmoreFinish(0);
        if (isLoadAll) {
            showToast("没有更多数据了");
        } else {
            getBatchIdInfoList(false);
        }
    }

    /**
     * Sorts the given list in place and returns it: compare returns 1 when first's date is before
     * second's, moving earlier dates down, so newer batches come first; null or unparsable dates
     * return -1.
     */
    private ArrayList<BatchIdListModel> sortData(
            ArrayList<BatchIdListModel> list) {
        Collections.sort(list, new Comparator<BatchIdListModel>() {
            @Override
            public int compare(BatchIdListModel first, BatchIdListModel second) {

                if (first != null && second != null
                        && first.produced_date != null
                        && second.produced_date != null) {
                    Date start = DateUtil.stringToDate(first.produced_date);
                    Date end = DateUtil.stringToDate(second.produced_date);
                    if (start != null && end != null) {
                        if (start.before(end))
                            return 1;
                    }
                }
                return -1;
            }
        });

        return list;
    }

}
