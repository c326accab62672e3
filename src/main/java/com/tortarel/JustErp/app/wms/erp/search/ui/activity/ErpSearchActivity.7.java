package com.tortarel.JustErp.app.wms.erp.search.ui.activity;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.customview.ScanEditText;
import com.tortarel.JustErp.app.wms.erp.photosearch.model.SkuItemBean;
import com.tortarel.JustErp.app.wms.erp.search.adapter.ErpSearchAdapter;
import com.tortarel.JustErp.app.wms.erp.search.model.PickAreaBean;
import com.tortarel.JustErp.app.wms.erp.search.ui.dialog.PickAreaDialog;
import com.tortarel.JustErp.app.wms.model.SkuListRequestBean;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.wms.SkuLocationModel;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.BaseRecyclerAdapter;
import com.tortarel.JustErp.lib.style.RecyclerViewHolder;
import com.tortarel.JustErp.lib.style.view.FixedTextView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import java.util.ArrayList;
import java.util.List;

public class ErpSearchActivity extends ErpBaseActivity implements View.OnClickListener, OnRefreshLoadMoreListener, ErpSearchAdapter.OnActionListener {

    protected ErpSearchAdapter mAdapter;
    /**
     * Page counter for the item-number search; it must be 1 for a new search so older rows get
     * cleared.
     */
    private int mIIdPageNo = 1;
    ArrayList<SkuLocationModel> mIIdData = new ArrayList<>();
    private boolean isFindSku = false;
    private boolean isSearchingIId = false;
    protected int mType = 1;
    private RecyclerView mPickAreaRV;
    private TextView mPickAreaTV;
    private View mPickAreaColumnView;
    private View mPickAreaLayout;
    private ListView mListView;
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRvNullBin;
    protected ScanEditText searchEdit;
    private FixedTextView searchInfoText;
    private FixedTextView searchTitle;
    private FixedTextView search_stock_text;
    private ImageView skuImg;
    /**
     * Start times of pending requests for the UMeng cost events; 0 means no report is due, so each
     * request is reported at most once.
     */
    private long cpIIdTs, cpSkuTs, cpPickAreaTs;

    private void searchPickArea() {
        String area = searchEdit.getText().toString().trim();
        List<Object> pars = new ArrayList<>();
        JSONObject jo = new JSONObject();
        jo.put("spitPickCode", "__DIS_AREA__");
        // An empty box sends "0" as the area number.
        jo.put("number", StringUtil.isEmpty(area) ? "0" : area);
        pars.add(jo.toJSONString());
        cpPickAreaTs = System.currentTimeMillis();
        JustRequestUtil.post(this, "/app/wms/wave/pickwave.aspx", "GetPickAreaList", pars, new RequestCallBack() {
            @Override
            public void onSuccess(Object obj, String msg) {
                List<PickAreaBean> list = JSONArray.parseArray(obj.toString(), PickAreaBean.class);
                // Only a non-empty list swaps the result views for the pick-area panel; an empty
                // or null list leaves the views as they were and shows the server message.
                if (list != null && !list.isEmpty()){
                    mRvNullBin.setVisibility(View.GONE);
                    mListView.setVisibility(View.GONE);
                    mRefreshLayout.setVisibility(View.GONE);
                    mPickAreaLayout.setVisibility(View.VISIBLE);
                    showPickArea(area, list);
                }
                else {
                    DialogJst.showError(mBaseActivity, msg, 3);
                }
                // Reported in both callbacks, then reset so a late callback cannot report again.
                if (cpPickAreaTs > 0) {
                    UMengEvent.searchPickAreaCost(System.currentTimeMillis() - cpPickAreaTs);
                    cpPickAreaTs = 0;
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError(mBaseActivity, msg, 3);
                if (cpPickAreaTs > 0) {
                    UMengEvent.searchPickAreaCost(System.currentTimeMillis() - cpPickAreaTs);
                    cpPickAreaTs = 0;
                }
            }
        });
    }
    
    /**
     * Builds the pick-area table; the first row's number decides the layout for every row.
     */
    private void showPickArea(final String area, List<PickAreaBean> arrayList){
        if (arrayList != null && !arrayList.isEmpty()){
            // "-999" marks a result without area numbers
            final String number = arrayList.get(0).number;
            // With real numbers the column header is shown; with "-999" a single line names the
            // searched area instead.
            if (!TextUtils.equals(number, "-999")){
                mPickAreaTV.setVisibility(View.GONE);
                mPickAreaColumnView.setVisibility(View.VISIBLE);
            }else {
                mPickAreaTV.setVisibility(View.VISIBLE);
                mPickAreaColumnView.setVisibility(View.GONE);
                mPickAreaTV.setText("集货信息：" + area + "号集货区");
            }
            // A new adapter is built on each call, so each row's click handler refers to the
            // current result.
            BaseRecyclerAdapter<PickAreaBean> adapter = new BaseRecyclerAdapter<PickAreaBean>(this, R.layout.adapter_search_pickarea_layout) {
                @Override
                public void bindData(RecyclerViewHolder holder, int position, final PickAreaBean item_bean) {
                    if (TextUtils.equals(number, "-999")){
                        holder.setVisibility(R.id.area_num_tv, View.GONE);
                    }else {
                        holder.setVisibility(R.id.area_num_tv, View.VISIBLE);
                    }
                    holder.setText(R.id.area_num_tv, Html.fromHtml("<u>" + item_bean.number + "</u>"));
                    holder.setText(R.id.wave_id_tv, item_bean.wave_id);
                    holder.setText(R.id.status_tv, item_bean.statusText);
                    holder.setOnClickListener(R.id.area_num_tv, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadPickAreaDetail(item_bean.number);
                        }
                    });
                }
            };
            mPickAreaRV.setAdapter(adapter);
            adapter.clearAndAddList(arrayList);
        }
    }

    /**
     * Asks for one area's detail using the same request as the search, with the tapped number, and
     * shows it in a dialog.
     */
    private void loadPickAreaDetail(final String area){
        List<Object> pars = new ArrayList<>();
        JSONObject jo = new JSONObject();
        jo.put("spitPickCode", "__DIS_AREA__");
        jo.put("number", area);
        pars.add(jo.toJSONString());
        JustRequestUtil.post(this, "/app/wms/wave/pickwave.aspx", "GetPickAreaList", pars, new RequestCallBack() {
            @Override
            public void onSuccess(Object obj, String msg) {
                List<PickAreaBean> list = JSONArray.parseArray(obj.toString(), PickAreaBean.class);
                if (list != null && !list.isEmpty()){
                    PickAreaDialog dialog = new PickAreaDialog(ErpSearchActivity.this);
                    // The dialog is shown before it is filled with rows.
                    dialog.show();
                    dialog.showPickArea(area, list);
                }
                else {
                    DialogJst.showError(ErpSearchActivity.this, msg, 3);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError(ErpSearchActivity.this, msg, 3);
            }
        });
    }

    /**
     * Starts one page of the item-number search; a call made while an earlier one is still waiting
     * returns at once without a request.
     */
    private void searchIId() {
        if (isSearchingIId){
            return;
        }
        cpIIdTs = System.currentTimeMillis();
        final String iid = searchEdit.getText().toString().trim();
        List<Object> pars = new ArrayList<>();
        SkuListRequestBean para = new SkuListRequestBean();
        para.i_id = iid;
        para.PageIndex = mIIdPageNo;
        para.PageSize = 20;
        para.show_bin = true;
        String data = JSONObject.toJSONString(para);
        pars.add(data);
        isSearchingIId = true;
        // Puts the shared adapter in mode 9 before the request, so the rows use that mode's
        // layout.
        mAdapter.mType = 9;
        JustRequestUtil.post(this, "/mobile/service/sku/sku.aspx", "GetSkuList", pars, new RequestCallBack<List<SkuItemBean>>() {
            @Override
            public void onSuccess(List<SkuItemBean> list, String msg) {
                mRefreshLayout.finishRefresh();
                mRefreshLayout.finishLoadMore();
                // Cleared before the try block, so an exception while building rows still lets the
                // next search run.
                isSearchingIId = false;
                try {
                    mRvNullBin.setVisibility(View.GONE);
                    mPickAreaLayout.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    mRefreshLayout.setVisibility(View.VISIBLE);
                    searchInfoText.setText("");
                    searchTitle.setText("");
                    search_stock_text.setText("");
                    skuImg.setVisibility(View.GONE);
                    searchTitle.setText("查询款号【" + iid + "】信息");
                    // Page 1 drops the rows already gathered; later pages append to them.
                    if (mIIdPageNo == 1) {
                        mIIdData.clear();
                        mAdapter.changeData(null, 0, mIIdData);
                    }
                    // A page shorter than 20 is the last one: load-more is turned off and the page
                    // counter steps back one, e.g. page 3 returning 7 rows leaves the counter at
                    // 2.
                    if (list.size() < 20) {
                        mIIdPageNo--;
                        mRefreshLayout.setEnableLoadMore(false);
                    } else
                        mRefreshLayout.setEnableLoadMore(true);
                    for (SkuItemBean model : list) {
                        SkuLocationModel mobile = new SkuLocationModel();
                        mobile.created = "商品名称:" + model.name + "\r\n"
                                + "商品编码:" + model.sku_id + "\r\n"
                                + "商品款号:" + model.i_id + "\r\n"
                                + "颜色规格:" + model.properties_value + "\r\n"
                                + "商品数量:" + DecimalUtil.getShowBigDecimal(model.sku_qty);
                        // Frozen stock is shown only when it is present, not zero, and pack-freeze
                        // is enabled in the WMS config.
                        if (!StringUtil.isEmpty(model.freeze_qty)
                                && !DecimalUtil.equalToZero(model.freeze_qty)
                                && WmsConfig.getInstance().getConfig().IsOpenWmsPackFreeze){
                            mobile.created += "　　　　冻结库存：" + DecimalUtil.getShowBigDecimal(model.freeze_qty);
                        }
                        mobile.skuId = model.sku_id;
                        mobile.pic = model.pic;
                        mIIdData.add(mobile);
                    }
                    // The divider is hidden when the list is empty.
                    if (mIIdData.size() > 0)
                        mListView.setDividerHeight(1);
                    else
                        mListView.setDividerHeight(0);

                    // nothing found by item number: fall back to a SKU search
                    if (mIIdData.size() == 0 && !isFindSku) {
                        mIIdPageNo = 1;
                        searchSkuScan(iid);
                        cpIIdTs = 0;
                    } else {
                        // Any non-empty result, or a result after the fallback, ends the chain
                        // here and reports whichever timings are still pending.
                        isFindSku = false;
                        mAdapter.changeData(null, 0, mIIdData);
                        if (cpIIdTs > 0) {
                            UMengEvent.searchIIdCost(System.currentTimeMillis() - cpIIdTs);
                            cpIIdTs = 0;
                        }
                        if (cpSkuTs > 0) {
                            UMengEvent.searchSkuCost(System.currentTimeMillis() - cpSkuTs);
                            cpSkuTs = 0;
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    DialogJst.showError(mBaseActivity, e.getMessage(), 3);
                }
            }

            @Override
            public void onFailure(int errCode, String msg) {
                isSearchingIId = false;
                mRefreshLayout.finishRefresh();
                mRefreshLayout.finishLoadMore();
                DialogJst.showError(mBaseActivity, msg, 3);
                if (cpIIdTs > 0) {
                    UMengEvent.searchIIdCost(System.currentTimeMillis() - cpIIdTs);
                    cpIIdTs = 0;
                }
                if (cpSkuTs > 0) {
                    UMengEvent.searchSkuCost(System.currentTimeMillis() - cpSkuTs);
                    cpSkuTs = 0;
                }
            }
        });
    }
}
