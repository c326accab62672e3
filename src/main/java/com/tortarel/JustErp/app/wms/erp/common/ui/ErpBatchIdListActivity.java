/*
 * Shows the production batches for one SKU, lets the user narrow them by typing part of a batch
 * id, and returns the tapped batch's fields to the caller as a RESULT_OK intent. onCreate builds
 * the views and the search watcher, then reads a one-off JSON list from JustSP and the intent
 * extras. From those it picks one of three server requests: gathering mode (isGJ), pack mode (a
 * non-empty wareHouseType or fromPackId), or the default list. Each request's success handler
 * fills two shared lists: mbatchIdList holds every loaded row, and mConfirmedList holds the rows
 * the search currently shows, which item clicks index into. Refresh and load-more repeat the same
 * three-way mode choice.
 */
package com.tortarel.JustErp.app.wms.erp.common.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.common.adapter.BatchIdListAdapter;
import com.tortarel.JustErp.app.wms.model.BatchIdInfoModel;
import com.tortarel.JustErp.app.wms.model.BatchIdListModel;
import com.tortarel.JustErp.common.util.DateUtil;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.pulltoRefleshView.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * @类描述：生产批次列表
 * @功能描述:生产批次列表
 */
public class ErpBatchIdListActivity extends ErpBaseActivity implements PullToRefreshLayout.OnRefreshListener, View.OnClickListener {
    private PullToRefreshLayout mRefresh_view;
    private ListView mSku_list_listview;
    private String mTitle = "生产批次号列表";
    /**
     * Page counter held in a one-element array. Each success handler reads page[0], and onRefresh
     * sets it back to 1.
     */
    private int[] page = {1};
    /**
     * Every row from the last load. The search watcher always filters from this list, so typed
     * text never shrinks the source.
     */
    private ArrayList<BatchIdListModel> mbatchIdList = new ArrayList<>();
    /**
     * Rows currently offered for selection. Loads fill it in the same order as mbatchIdList, and
     * the search watcher rebuilds it, so list positions map onto it.
     */
    private ArrayList<BatchIdListModel> mConfirmedList = new ArrayList<>();
    private TextView titleTxt;
    private View backBtn;
    private TextView tv_empty;
    private EditText mEtSearch;
    private BatchIdListAdapter mSkuListAdapter;
    /**
     * Rows parsed from the JustSP temp data. Only getBatchIdInfoList puts them in front of the
     * server rows, with no status or date filtering.
     */
    private List<BatchIdListModel> mTempBatchInfoList = new ArrayList<>();
    /**
     * Replaced by the batchModel extra when present. It goes into the pack-mode request only when
     * its batchId is non-empty.
     */
    private BatchIdInfoModel mBatchModel = new BatchIdInfoModel();
    /**
     * Stays null when neither extra form gives a SkuInfo. End-date calculation is then skipped for
     * every row.
     */
    private SkuInfo mSkuInfo;
    /**
     * When true, load-more only shows a toast and sends no request.
     */
    private boolean isLoadAll = false;
    //集货
    private boolean isGJ = false;
    /**
     * Sent to the server in default mode. In the other two modes it filters rows on the client by
     * supplier_id.
     */
    private String mSupplierId = "";
    private String mSkuId = "";
    /**
     * Defaults to "1". It is overridden by the binType extra and sent as the second positional
     * parameter in gathering mode.
     */
    private String mType = "1";
    private String mToBinType = "";
    /**
     * "-1" means no partner filter. Any other value is sent as PartnerBId in default mode.
     */
    private String mCoId = "-1";//商家ID
    private String mFromPackId = "";
    /*---------------------初始化------------------------*/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batch_id_list);

        // initComponse must run first: initValue starts requests whose callbacks use the refresh
        // layout, list view and adapter created there.
        initComponse();
        initValue();
        setOnClickListener();
    }

    /**
     * @return void
     * @Title: initComponse
     * @Description: 初始化界面实例
     */
    private void initComponse() {
        // The same skuInfo key is read here as a Serializable. initValue runs later and assigns
        // the result of its JSON-string parse of that key when that result is not null.
        Object skuExtra = getIntent().getSerializableExtra("skuInfo");
        // The instanceof test turns an absent extra, or one of another type (such as the JSON
        // string form), into null instead of throwing ClassCastException.
        mSkuInfo = skuExtra instanceof SkuInfo ? (SkuInfo) skuExtra : null;
        backBtn = findViewById(R.id.top_back_btn);
        titleTxt = (TextView) findViewById(R.id.top_title);
        tv_empty = (TextView) findViewById(R.id.tv_empty);
        mEtSearch = (EditText) findViewById(R.id.et_search);

        titleTxt.setText(mTitle);

        //列表区域
        mRefresh_view = (PullToRefreshLayout) findViewById(R.id.erp_supplier_refresh_view);
        mSku_list_listview = (ListView) findViewById(R.id.supplier_list_listview);

        // The adapter starts bound to mbatchIdList. Later, changeListData switches what it shows
        // between mbatchIdList and mConfirmedList.
        mSkuListAdapter = new BatchIdListAdapter(this, mbatchIdList);
        mSku_list_listview.setAdapter(mSkuListAdapter);
        //监听批次号搜索输入框
        mEtSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Rebuilt on every keystroke. Empty text copies all rows; otherwise a row is kept
                // only when its batch_id contains the text, case-sensitively. For example, "23"
                // keeps "A123" and "2301" but drops "A32".
                mConfirmedList.clear();
                for (int i = 0; i < mbatchIdList.size(); i++) {
                    BatchIdListModel skuModel = mbatchIdList.get(i);
                    //为空或者其中一个包含即可
                    if (StringUtil.isEmpty(mEtSearch.getText().toString())) {
                        mConfirmedList.add(skuModel);
                    } else if (!StringUtil.isEmpty(mEtSearch.getText().toString())) {
                        //批次号
                        if (!StringUtil.isEmpty(skuModel.batch_id)
                                && skuModel.batch_id.contains(mEtSearch.getText().toString())) {
                            mConfirmedList.add(skuModel);
                        }
                    }
                }
                // Both branches pass mConfirmedList, so an empty match clears the list and the
                // empty view also appears.
                if (mConfirmedList.size() > 0) {
                    //有数据则初始化适配器
                    mSkuListAdapter.changeListData(mConfirmedList);
                } else {//无数据
                    mSkuListAdapter.changeListData(mConfirmedList);
                    mSku_list_listview.setEmptyView(findViewById(R.id.tv_empty));
                }
            }
        });
    }

    /**
     * @return void
     * @Title: initValue
     * @Description: 初始化数据
     */
    private void initValue() {
        String data = JustSP.get().getTempData();
        // cleanTempData is called right after reading, so the stored rows are taken up once here.
        JustSP.get().cleanTempData();

        mSkuId = StringUtil.getDefaultString(getIntent().getStringExtra("skuId"), "");
        mSupplierId = StringUtil.getDefaultString(getIntent().getStringExtra("supplierId"), "");

        if (StringUtil.isNotEmpty(data)) {
            try {
                // The data must be a JSON array of BatchIdListModel objects. If parsing fails
                // partway, the rows added so far stay in mTempBatchInfoList and the error is only
                // printed.
                JSONArray jsonArray = JSONArray.parseArray(data);
                for (int i = 0; i < jsonArray.size(); i++) {
                    BatchIdListModel batchModel = jsonArray.getObject(i, BatchIdListModel.class);
                    mTempBatchInfoList.add(batchModel);
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

        // Each optional extra is guarded by containsKey, so the field defaults stay when the
        // caller leaves a key out.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("isGJ")) {
            isGJ = getIntent().getExtras().getBoolean("isGJ", false);
        }

        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("coId")) {
            mCoId = getIntent().getExtras().getString("coId", "-1");
        }

        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("skuId")) {
            mSkuId = getIntent().getExtras().getString("skuId", "");
        }

        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("skuInfo")) {
            String skuModel = getIntent().getExtras().getString("skuInfo", "");

        try{
            // The parsed value replaces mSkuInfo only when non-null, and exceptions are printed. A
            // failed parse therefore leaves the Serializable value read in initComponse in place.
            SkuInfo parsedSku = JSONObject.toJavaObject(JSONObject.parseObject(skuModel), SkuInfo.class);
            if (parsedSku != null) {
                mSkuInfo = parsedSku;
            }
        }catch (Exception e){
          e.printStackTrace();
        }

        }

        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("batchModel")) {
            mBatchModel = (BatchIdInfoModel) getIntent().getSerializableExtra("batchModel");
        }


        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("binType")) {
            mType = getIntent().getExtras().getString("binType", "1");
        }

        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("wareHouseType")) {
            mToBinType = getIntent().getExtras().getString("wareHouseType","");
        }
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("fromPackId")) {
            mFromPackId = getIntent().getExtras().getString("fromPackId","");
        }

        // Gathering mode wins over pack mode, and pack mode applies when either wareHouseType or
        // fromPackId is non-empty. onRefresh and onLoadMore repeat this order, so all three must
        // change together.
        if (isGJ) {//集货拉数据
            getBatchIdInfoListDst(true, mType);
        } else if(StringUtil.isNotEmpty(mToBinType) || StringUtil.isNotEmpty(mFromPackId)) {
            getDefaultPackItemsBatchInfo(true,mToBinType);
        }else {
            getBatchIdInfoList(true);
        }
    }

    /**
     * @return void
     * @Title: setOnClickListener
     * @Description: 设置监听事件
     */
    private void setOnClickListener() {
        backBtn.setOnClickListener(this);
        mRefresh_view.setOnRefreshListener(this);

        mSku_list_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The bound check uses mConfirmedList because loads and searches keep it aligned
                // with the rows shown. A tap outside it only shows a toast.
                if (mConfirmedList.size() > position) {
                    // Only default mode rejects a row whose status is not Confirmed. Server rows
                    // there are already limited to Confirmed, so this check acts on rows taken
                    // from the temp data.
                    if(!isGJ && !mConfirmedList.get(position).status.equalsIgnoreCase("Confirmed")
                            && StringUtil.isEmpty(mToBinType)
                            && StringUtil.isEmpty(mFromPackId)){
                        showToast("请选用启用的批次");
                        return;
                    }
                    Intent intent = new Intent();
                    intent.putExtra("batch_id", mConfirmedList.get(position).batch_id);
                    intent.putExtra("produced_date", mConfirmedList.get(position).produced_date);
                    intent.putExtra("supplier_name", mConfirmedList.get(position).supplier_name);
                    intent.putExtra("supplier_id", mConfirmedList.get(position).supplier_id);
                    intent.putExtra("end_date", mConfirmedList.get(position).end_date);
                    intent.putExtra("expiration_date", mConfirmedList.get(position).expiration_date);
                    // qty is turned into a display string by DecimalUtil before being returned.
                    intent.putExtra("qty", DecimalUtil.getShowBigDecimal(mConfirmedList.get(position).qty));
                    // A missing pack_id is sent as an empty string rather than null.
                    intent.putExtra("pack_id",StringUtil.isEmpty(mConfirmedList.get(position).pack_id) ? "" : mConfirmedList.get(position).pack_id);
                    setResult(RESULT_OK, intent);
                    ErpBatchIdListActivity.this.finish();
                } else {
                    showToast("请选用启用的批次");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.top_back_btn) {
            // Back still returns RESULT_OK, with empty strings under four keys. end_date,
            // expiration_date, qty and pack_id are not set at all.
            Intent intent = new Intent();
            intent.putExtra("batch_id", "");
            intent.putExtra("produced_date", "");
            intent.putExtra("supplier_name", "");
            intent.putExtra("supplier_id", "");
            setResult(RESULT_OK, intent);
            ErpBatchIdListActivity.this.finish();
        }
    }

    /*---------------------逻辑控制-----------------------*/
    /**
     * @return void
     * @Title: getBatchIdInfoList
     * @Description: 获取生产批次号列表
     */
    private void getBatchIdInfoList(final boolean isFirst) {
        List<Object> params = new ArrayList<Object>();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("supplierId",mSupplierId);
        jsonObject.put("skuId",mSkuId);
        jsonObject.put("isByProducedDate",true);

        //过滤PartnerBId
        if (!TextUtils.equals(mCoId, "-1")) {
            jsonObject.put("PartnerBId",mCoId);
        }
        // The server receives the whole filter as one JSON string parameter.
        params.add(jsonObject.toJSONString());
        JustRequestUtil.post(this, "/app/wms/ToPack/ToBin.aspx", "GetBatchInfoListJson", params, new RequestCallBack<List<BatchIdListModel>>() {
            @Override
            public void onSuccess(List<BatchIdListModel> resultList, String success) {
                try {
                    // A page-1 response clears both lists and ends the pull-down refresh. Any
                    // other page ends the load-more instead. An empty result shows a toast in both
                    // cases.
                    if (page[0] == 1) {
                        mbatchIdList.clear();
                        mConfirmedList.clear();
                        mRefresh_view.refreshFinish(0);
                        if (resultList.isEmpty()) {
                            showToast("未查到相关数据");
                            mSku_list_listview.setEmptyView(findViewById(R.id.tv_empty));
                        }
                    } else {
                        mRefresh_view.loadmoreFinish(0);
                        if (resultList.isEmpty()) {
                            showToast("没有更多数据了");
                        }
                    }

                    if(isFirst){
                        mbatchIdList.clear();
                    }

                    List<BatchIdListModel> modelList = new ArrayList<>();
                    for (int i = 0; i < resultList.size(); i++) {
                        BatchIdListModel model = resultList.get(i);
                        // Rows with an empty status, or a status other than Confirmed (ignoring
                        // case), are skipped before any date handling.
                        if (StringUtil.isEmpty(model.status) || !model.status.equalsIgnoreCase("Confirmed")) {
                            continue;
                        }

                        //生产日期
                        model.produced_date = StringUtil.getBatchDate(model.produced_date);

                        // The end date is computed only when the ENDDATE_PRODUCTDATE preference is
                        // on and mSkuInfo is known. The shelf life is passed as a negative number.
                        if (mSp.getBoolean("ENDDATE_PRODUCTDATE", false) && mSkuInfo != null) {
                            model.end_date = formatProductionBatch(model.produced_date, -mSkuInfo.ShelfLife, mSkuInfo.IsEnableProductionBatch, mSkuInfo.ProductionBatchFormat);
                        }

                        //最后修改时间
                        model.modified = StringUtil.getBatchDate(model.modified);

                        //有效期
                        if (!TextUtils.isEmpty(model.expiration_date)) {
                            // An expiration date containing a space is normalized and also
                            // overwrites end_date, so it replaces any value computed from the
                            // shelf life. Without a space, both fields are left as they are.
                            if (model.expiration_date.contains(" ")) {
                                model.expiration_date = StringUtil.getBatchDate(model.expiration_date);
                                model.end_date = model.expiration_date;
                            }
                        }

                        // A row whose normalized produced date is empty is dropped, even though
                        // its end date was already computed.
                        if (!StringUtil.isNotEmpty(model.produced_date)) {
                            continue;
                        }

                        modelList.add(model);
                    }

                    //临时生产批次号加在前面
                    if (!mTempBatchInfoList.isEmpty()) {
                        mbatchIdList.addAll(mTempBatchInfoList);
                        mConfirmedList.addAll(mTempBatchInfoList);
                    }
                    mbatchIdList.addAll(modelList);
                    mConfirmedList.addAll(modelList);

                    // With rows, the adapter shows the full list. Otherwise the adapter is set
                    // again and the empty view is attached.
                    if (mbatchIdList.size() > 0) {
                        mSkuListAdapter.changeListData(mbatchIdList);
                    } else {
                        mSku_list_listview.setAdapter(mSkuListAdapter);
                        mSku_list_listview.setEmptyView(findViewById(R.id.tv_empty));
                    }

                } catch (Exception e) {
                    // Any exception while processing the response is shown in an error dialog
                    // instead of crashing the callback.
                    DialogJst.showError(mBaseActivity, e, 3);
                }
            }
            @Override
            public void onFailure(int errorEvent, String message) {
                DialogJst.showError(mBaseActivity, message, 3);
            }
        });
    }

    /**
     * @return void
     * @Title: getBatchIdInfoListDst
     * @Description: 集货获取生产批次号列表接口
     */
    private void getBatchIdInfoListDst(final boolean isFirst,String Type) {
        // Gathering mode sends positional parameters, the SKU id then the type, instead of a JSON
        // body.
        List<Object> params = new ArrayList<Object>();
        params.add(mSkuId);
        params.add(Type);

        JustRequestUtil.post(this, "/app/wms/Pack/ItemCount.aspx?isByProducedDate=true&&isAllowReturnValue=true" , "GetSkuBin", params, new RequestCallBack<List<BatchIdListModel>>() {
            @Override
            public void onSuccess(List<BatchIdListModel> resultList, String success) {
                try {
                    if (page[0] == 1) {
                        mbatchIdList.clear();
                        mConfirmedList.clear();
                        mRefresh_view.refreshFinish(0);
                        if (resultList.isEmpty()) {
                            showToast("未查到相关数据");
                            mSku_list_listview.setEmptyView(findViewById(R.id.tv_empty));
                        }
                    } else {
                        mRefresh_view.loadmoreFinish(0);
                        if (resultList.isEmpty()) {
                            showToast("没有更多数据了");
                        }
                    }

                    if(isFirst){
                        mbatchIdList.clear();
                    }

                    List<BatchIdListModel> modelList = new ArrayList<>();
                    for (int i = 0; i < resultList.size(); i++) {
                        BatchIdListModel model = resultList.get(i);

                        //生产日期
                        model.produced_date = StringUtil.getBatchDate(model.created);

                        if (mSp.getBoolean("ENDDATE_PRODUCTDATE", false) && mSkuInfo != null) {
                            model.end_date = formatProductionBatch(model.produced_date, -mSkuInfo.ShelfLife, mSkuInfo.IsEnableProductionBatch, mSkuInfo.ProductionBatchFormat);
                        }

                        //有效期
                        if (!TextUtils.isEmpty(model.expiration_date)) {
                            if (model.expiration_date.contains(" ")) {
                                model.expiration_date = StringUtil.getBatchDate(model.expiration_date);
                                model.end_date = model.expiration_date;
                            }
                        }

                        // Rows are dropped when the produced date is empty, or when a supplier
                        // filter is set and does not match. supplier_id is compared as text
                        // ignoring case, so mSupplierId "12" matches supplier_id 12. Unlike
                        // default mode, there is no status filter and no temp rows.
                        if (!StringUtil.isNotEmpty(model.produced_date)
                                || (StringUtil.isNotEmpty(mSupplierId) && !StringUtil.equalsIgnoreCase(mSupplierId,String.valueOf(model.supplier_id)))) {
                            continue;
                        }

                        modelList.add(model);
                    }

                    mbatchIdList.addAll(modelList);
                    mConfirmedList.addAll(modelList);

                    if (mbatchIdList.size() > 0) {
                        mSkuListAdapter.changeListData(mbatchIdList);
                    } else {
                        mSku_list_listview.setAdapter(mSkuListAdapter);
                        mSku_list_listview.setEmptyView(findViewById(R.id.tv_empty));
                    }

                } catch (Exception e) {
                    DialogJst.showError(mBaseActivity, e, 3);
                }
            }

            @Override
            public void onFailure(int errorEvent, String message) {
                DialogJst.showError(mBaseActivity, message, 3);
            }
        });
    }
    /**
     * @return void
     * @Title: getDefaultPackItemsBatchInfo
     * @Description: 获取散件转拆的生产批次号列表接口
     */
    private void getDefaultPackItemsBatchInfo(final boolean isFirst, String wareHouseType) {
        List<Object> params = new ArrayList<Object>();
        JSONObject json = new JSONObject();
        json.put("warehouseType", wareHouseType);
        json.put("skuId",mSkuId);
        json.put("fromPackId",mFromPackId );

        // batchInfo holds mBatchModel as a JSON string only when its batchId is non-empty;
        // otherwise it is an empty string.
        String batchModel = StringUtil.isNotEmpty(mBatchModel.batchId)?JSON.toJSONString(mBatchModel):"";
        json.put("batchInfo",batchModel);
        params.add(json.toJSONString());
        JustRequestUtil.post(this, "/app/wms/ToPack/ToBin.aspx", "GetPackItemsBatchInfo", params, new RequestCallBack<List<BatchIdListModel>>() {
            @Override
            public void onSuccess(List<BatchIdListModel> resultList, String success) {
                try {
                    if (page[0] == 1) {
                        mbatchIdList.clear();
                        mConfirmedList.clear();
                        mRefresh_view.refreshFinish(0);
                        if (resultList.isEmpty()) {
                            showToast("未查到相关数据");
                            mSku_list_listview.setEmptyView(findViewById(R.id.tv_empty));
                        }
                    } else {
                        mRefresh_view.loadmoreFinish(0);
                        if (resultList.isEmpty()) {
                            showToast("没有更多数据了");
                        }
                    }

                    if(isFirst){
                        mbatchIdList.clear();
                    }

                    List<BatchIdListModel> modelList = new ArrayList<>();
                    for (int i = 0; i < resultList.size(); i++) {
                        BatchIdListModel model = resultList.get(i);

                        //生产日期
                        model.produced_date = StringUtil.getBatchDate(model.created);

                        if (mSp.getBoolean("ENDDATE_PRODUCTDATE", false) && mSkuInfo != null) {
                            model.end_date = formatProductionBatch(model.produced_date, -mSkuInfo.ShelfLife, mSkuInfo.IsEnableProductionBatch, mSkuInfo.ProductionBatchFormat);
                        }

                        //有效期
                        if (!TextUtils.isEmpty(model.expiration_date)) {
                            if (model.expiration_date.contains(" ")) {
                                model.expiration_date = StringUtil.getBatchDate(model.expiration_date);
                                model.end_date = model.expiration_date;
                            }
                        }

                        if (!StringUtil.isNotEmpty(model.produced_date)
                                || (StringUtil.isNotEmpty(mSupplierId) && !StringUtil.equalsIgnoreCase(mSupplierId,String.valueOf(model.supplier_id)))) {
                            continue;
                        }

                        modelList.add(model);
                    }

                    mbatchIdList.addAll(modelList);
                    mConfirmedList.addAll(modelList);

                    if (mbatchIdList.size() > 0) {
                        mSkuListAdapter.changeListData(mbatchIdList);
                    } else {
                        mSku_list_listview.setAdapter(mSkuListAdapter);
                        mSku_list_listview.setEmptyView(findViewById(R.id.tv_empty));
                    }

                } catch (Exception e) {
                    DialogJst.showError(mBaseActivity, e, 3);
                }
            }

            @Override
            public void onFailure(int errorEvent, String message) {
                DialogJst.showError(mBaseActivity, message, 3);
            }
        });
    }
    /*---------------------下拉刷新-----------------------*/
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Refresh resets the page and reloads the current mode with isFirst true.
        page[0] = 1;//page从1开始
        if (isGJ) {//集货拉数据
            getBatchIdInfoListDst(true, mType);
        } else if(StringUtil.isNotEmpty(mToBinType) || StringUtil.isNotEmpty(mFromPackId)){//拆解
            getDefaultPackItemsBatchInfo(true,mToBinType);
        }else {
            getBatchIdInfoList(true);
        }
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // The load-more indicator is closed before the request is sent. The request then runs with
        // isFirst false, so isFirst does not clear mbatchIdList.
        mRefresh_view.loadmoreFinish(0);
        if (isLoadAll) {
            showToast("没有更多数据了");
        } else {
            if (isGJ) {//集货拉数据
                getBatchIdInfoListDst(false, mType);
            } else if(StringUtil.isNotEmpty(mToBinType) || StringUtil.isNotEmpty(mFromPackId)) {//拆解
                getDefaultPackItemsBatchInfo(false,mToBinType);
            }else {
                getBatchIdInfoList(false);
            }
        }
    }

    private ArrayList<BatchIdListModel> sortData(ArrayList<BatchIdListModel> mList) {
        // The comparator returns 1 when lhs parses to an earlier produced date than rhs, which
        // puts later dates first.
        Collections.sort(mList, new Comparator<BatchIdListModel>() {
            @Override
            public int compare(BatchIdListModel lhs, BatchIdListModel rhs) {
                // A null row, a null date, or a date DateUtil cannot parse skips the comparison
                // and falls through to -1.
                if (lhs != null && rhs != null && lhs.produced_date != null && rhs.produced_date != null) {

                    // 一定要比较日期和时间。
                    Date s1 = DateUtil.stringToDate(lhs.produced_date);
                    Date s2 = DateUtil.stringToDate(rhs.produced_date);

                    if (s1 != null && s2 != null) {
                        if (s1.before(s2))
                            return 1;
                    }

                }

                // Every pair not decided above returns -1, including pairs with equal dates.
                return -1;
            }
        });
        return mList;
    }

}
