package com.tortarel.JustErp.app.wms.erp.search.ui.activity;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.customview.ScanEditText;
import com.tortarel.JustErp.app.wms.erp.photosearch.helper.PhotoSearchHelper;
import com.tortarel.JustErp.app.wms.erp.search.adapter.ErpNullBinAdapter;
import com.tortarel.JustErp.app.wms.erp.search.adapter.ErpSearchAdapter;
import com.tortarel.JustErp.app.wms.model.ErpNullBinModel;
import com.tortarel.JustErp.app.wms.model.FastSendResult;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.wms.Sku;
import com.tortarel.JustErp.lib.logic.model.wms.SkuLocationModel;
import com.tortarel.JustErp.lib.logic.model.wms.SkuMsgModel;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.SpConstant;
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.style.view.FixedTextView;
import com.tortarel.common_http.listener.DataListener;
import com.tortarel.common_http.model.base.BaseResponse;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.nightwhistler.htmlspanner.HtmlSpanner;

/**
 * Search screen that queries orders by tracking number and looks up empty bins. Results go either
 * to the order list or to the empty-bin list, never both.
 */
public class ErpSearchActivity extends ErpBaseActivity implements View.OnClickListener, OnRefreshLoadMoreListener, ErpSearchAdapter.OnActionListener {

    private ListView mListView;
    private FixedTextView searchTitle;
    private FixedTextView search_stock_text;//商品库存
    private FixedTextView searchInfoText;//商品信息
    private ImageView skuImg;//商品图片
    private SmartRefreshLayout mRefreshLayout;
    protected ErpSearchAdapter mAdapter;
    /**
     * Start time of the pending order query. 0 means no cost is waiting to be reported.
     */
    private long cpExlidTs;
    /**
     * Start time of the pending empty-bin query. 0 means nothing is waiting to be reported.
     */
    private long cpEmpBinTs;
    private List<ErpNullBinModel> nullBinModels = new ArrayList<>();
    protected int mType = 1;
    private View mPickAreaLayout;
    private RecyclerView mRvNullBin;
    private ErpNullBinAdapter binAdapter;
    protected TextView mFastShippingOrderTv;  //判断当前扫码商品是否可极速配货
    protected View mFastShippingLayout;

    /**
     * Text of the last successful order query.
     */
    private String cacheStr;

    protected ScanEditText searchEdit;

    /**
     * Returns the pack split for the first entry whose SkuId matches, ignoring case, and whose
     * IsDefault is true. Example: qty 25 with SubPackQty 12 gives "    2U+1(12/U)", where U is
     * SubPackUnit. It returns "" when nothing matches, or on any exception, such as a missing
     * field or a SubPackQty of 0.
     */
    private String getSubPackStr(JSONObject sucJson, String skuId, int qty) {
        for (String key : sucJson.keySet()) {
            JSONObject json = sucJson.getJSONObject(key);
            try {
                if (json.getString("SkuId").equalsIgnoreCase(skuId) && json.getBoolean("IsDefault")) {
                    int packNum = qty / json.getInteger("SubPackQty");
                    int singleNum = qty % json.getInteger("SubPackQty");
                    return "    " + packNum + json.getString("SubPackUnit") + "+" + singleNum + "(" + json.getInteger("SubPackQty") + "/" + json.getString("SubPackUnit") + ")";
                }
            } catch (Exception e) {
                return "";
            }
        }
        return "";
    }

    /**
     * Refocuses the search field 800 ms later instead of immediately.
     */
    private void setFouct() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setFocus(searchEdit);
            }
        }, 800);
    }

    /**
     * Blank or whitespace-only input shows a toast and refocuses the field, and sends no request.
     * The request itself sends the untrimmed text.
     */
    private void searchNullBin() {
        if (StringUtil.isEmpty(searchEdit.getText().toString().trim())) {
            searchInfoText.setText("");
            showToast("查询信息不能为空！");
            setFouct();
            return;
        }

        cpEmpBinTs = System.currentTimeMillis();
        List<Object> list = new ArrayList<>();
        final String articleNo = searchEdit.getText().toString();
        list.add(articleNo);
        JustRequestUtil.post(this, "/app/wms/Combine.aspx", "FindEmptyBinInfo", list, new RequestCallBack<Object>() {

            @Override
            public void onSuccess(Object msg, String invalid) {
                mRvNullBin.setVisibility(View.VISIBLE);
                mPickAreaLayout.setVisibility(View.GONE);
                mListView.setVisibility(View.GONE);
                mRefreshLayout.setVisibility(View.GONE);


                // The old sections are dropped before the new ones are added, so repeated searches
                // never stack up.
                nullBinModels.clear();
                searchInfoText.setText("");// 商品信息
                search_stock_text.setText("");// 商品库存
                searchTitle.setText("");//查询单号信息
                searchEdit.setText("");
                skuImg.setVisibility(View.GONE);

                JSONObject jsonObject = (JSONObject) msg;
                if (!jsonObject.isEmpty()) {
                    // Recommended bins are added first and plain empty bins second. The adapter
                    // shows the sections in this order.
                    JSONArray beBin = (JSONArray) jsonObject.get("RecordBinName");
                    ErpNullBinModel nullModel = new ErpNullBinModel();
                    nullModel.setTitle("有推荐商品的空仓位");
                    nullModel.setBins(beBin);
                    nullBinModels.add(nullModel);

                    JSONArray emptyBin = (JSONArray) jsonObject.get("EmptyBinName");
                    ErpNullBinModel emptyModel = new ErpNullBinModel();
                    emptyModel.setTitle("空仓位");
                    emptyModel.setBins(emptyBin);
                    nullBinModels.add(emptyModel);
                    binAdapter.notifyDataSetChanged();
                }

                if (cpEmpBinTs > 0) {
                    UMengEvent.searchEmptyBinCost(System.currentTimeMillis() - cpEmpBinTs); //埋点
                    cpEmpBinTs = 0;
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                DialogJst.showError(mBaseActivity, msg, 3);
                if (cpEmpBinTs > 0) {
                    UMengEvent.searchEmptyBinCost(System.currentTimeMillis() - cpEmpBinTs); //埋点
                    cpEmpBinTs = 0;
                }
            }
        });

    }

    /**
     * Same blank-input guard as the empty-bin search, but it also clears the title.
     */
    private void searchExlId() {
        // 查询快递单号进行查询
        if (StringUtil.isEmpty(searchEdit.getText().toString().trim())) {
            searchInfoText.setText("");
            searchTitle.setText("");
            showToast("查询信息不能为空！");
            setFouct();
            return;
        }
        cpExlidTs = System.currentTimeMillis();
        List<Object> list = new ArrayList<>();
        // formatSkuId may rewrite the field, so the text is read only after it runs. All spaces
        // are then stripped.
        Utility.formatSkuId(searchEdit);
        JSONObject jo = new JSONObject();
        jo.put("scanText", searchEdit.getText().toString().replaceAll(" ", ""));
        jo.put("condition", "exl_id");
        list.add(jo.toJSONString());
        JustRequestUtil.post(this, "/app/wms/Combine.aspx", "FindOrder", list, new RequestCallBack<SkuMsgModel>() {

            @Override
            public void onSuccess(SkuMsgModel msg, String invalid) {
                mRvNullBin.setVisibility(View.GONE);
                mPickAreaLayout.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                mRefreshLayout.setVisibility(View.VISIBLE);
                searchInfoText.setText("");// 商品信息
                search_stock_text.setText("");// 商品库存
                searchTitle.setText("");//查询单号信息
                skuImg.setVisibility(View.GONE);

                SkuMsgModel skuMsgModel = msg;
                boolean isException = false;
                HtmlSpanner htmlSpanner = new HtmlSpanner();
                // Reads the input before it is cleared further down. This title line and cacheStr
                // both rely on that order.
                String message = "查询单号【" + searchEdit.getText().toString() + "】信息";
                if (skuMsgModel.idList != null) {
                    message += "<br/><br/>内部订单号：" + StringUtil.getString(skuMsgModel.idList, "oid", "-");
                    message += "<br/>物流公司：" + StringUtil.getString(skuMsgModel.idList, "exLServiceType", "-");
                    message += "<br/>物流渠道：" + StringUtil.getString(skuMsgModel.idList, "exLServiceName", "-");
                    message += "<br/>国际运单号：" + StringUtil.getString(skuMsgModel.idList, "exLid", "-");
                    message += "<br/>快递单号：" + StringUtil.getString(skuMsgModel.idList, "lid", "-");
                    message += "<br/>出库单号：" + StringUtil.getString(skuMsgModel.idList, "ioid", "-");
                    String idListStatus = StringUtil.getString(skuMsgModel.idList, "status", "-");
                    // Voided or cancelled orders are shown in red and spoken. Pending orders are
                    // spoken too. Both set isException, which suppresses the normal end sound
                    // below.
                    if (idListStatus.equalsIgnoreCase("作废") || idListStatus.equalsIgnoreCase("取消")) {
                        idListStatus = String.format("<font color='red'>%s</font>", idListStatus);
                        speak("有异常");
                        isException = true;
                    } else if (idListStatus.equalsIgnoreCase("已出库")) {
                        idListStatus = String.format("<font color='#0c9af8'>%s</font>", idListStatus);
                    } else if (idListStatus.equalsIgnoreCase("待出库")) {
                        idListStatus = String.format("<font>%s</font>", idListStatus);
                        speak("戴出库");
                        isException = true;
                    }
                    message += "<br/>单据状态：" + idListStatus;
                }

                if (skuMsgModel.qtyInfo != null) {
                    // A missing total quantity is shown as 0.
                    message += "<br/><br/>商品总数量：" + (skuMsgModel.qtyInfo.qty == null ? "0" : skuMsgModel.qtyInfo.qty);
                }
                if (skuMsgModel.noSeed != null) {
                    message += "<br/><br/>未播种商品";
                    Iterator iterator = skuMsgModel.noSeed.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry next = (Map.Entry) iterator.next();
                        message += "<br/>" + next.getKey() + "：" + next.getValue();
                    }
                }

                searchTitle.setText(htmlSpanner.fromHtml(message));

                ArrayList<SkuLocationModel> locationModelArrayList = new ArrayList<>();
                if (skuMsgModel.skuList != null) {
                    for (Sku sku : skuMsgModel.skuList) {
                        String created = "";
                        String skuName = StringUtil.isEmpty(sku.name) ? "" : sku.name;
                        created += "商品名称：" + skuName + "<br>" + "商品编号：" + sku.skuId +
                                (sku.i_id == null ? "" : "<br>商品款号：" + sku.i_id) +
                                "<br>颜色规格：" + sku.propertiesValue +
                                "<br>订单数量：" + sku.qty +
                                "<br>仓位：" + sku.bin;
                        final SkuLocationModel skuLocationModel = new SkuLocationModel();
                        skuLocationModel.name = sku.bin;
                        skuLocationModel.skuId = sku.skuId;
                        skuLocationModel.qty = sku.qty;
                        skuLocationModel.bin = sku.bin;
                        skuLocationModel.pic = sku.pic;
                        boolean wms = WmsConfig.getInstance().getConfig().ProducedBatchSkuPack;
                        // The subPackQty > 0 check keeps the division below from dividing by zero.
                        if (wms && !StringUtil.isEmpty(sku.subPackUnit) && sku.subPackQty > 0) {
                            // Records where the pack suffix starts in the row text, so index is
                            // the length of the plain part.
                            skuLocationModel.index = created.length();
                            // intValue() drops any fraction, so packNum counts whole packs only.
                            // Example: qty 25, subPackQty 12 gives packNum 2, singleNum 25 - 24 =
                            // 1, and the suffix "    2U+1(12/U)".
                            int packNum = DecimalUtil.divide(sku.qty, sku.subPackQty + "").intValue();
                            BigDecimal singleBig = DecimalUtil.subtract(new BigDecimal(sku.qty), DecimalUtil.multiply(sku.subPackQty + "", packNum + ""));
                            String singleNum = singleBig.stripTrailingZeros().toPlainString();
                            created += "    " + packNum + sku.subPackUnit + "+" + singleNum + "(" + sku.subPackQty + "/" + sku.subPackUnit + ")";
                        }
                        skuLocationModel.created = created;
                        locationModelArrayList.add(skuLocationModel);

                    }

                }
                // The no-data sound wins over everything else. Otherwise the end sound plays only
                // when no status warning was spoken.
                if (skuMsgModel == null || (skuMsgModel.sku == null && skuMsgModel.skuList == null)) {
                    showToast("未查到相关数据");
                    playAir();
                } else if (!isException) {
                    playEnd();
                }
                // A divider shows only when there are rows, so an empty list draws no lines.
                if (locationModelArrayList.size() > 0) {
                    mListView.setDividerHeight(1);
                } else {
                    mListView.setDividerHeight(0);
                }
                // The single-SKU pack settings are copied onto every row, overriding whatever the
                // per-row values were.
                if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && skuMsgModel.sku != null && !StringUtil.isEmpty(skuMsgModel.sku.subPackUnit) && skuMsgModel.sku.SubPackQty > 0) {
                    for (SkuLocationModel skuLocationModel : locationModelArrayList) {
                        skuLocationModel.subPackQty = skuMsgModel.sku.SubPackQty;
                        skuLocationModel.subPackUnit = skuMsgModel.sku.subPackUnit;
                    }
                }
                // The list is switched to mode 2 with pictures for order results.
                mAdapter.showPic = true;
                mAdapter.mType = 2;
                mAdapter.changeData(skuMsgModel.sku, 0, locationModelArrayList);

                // Keeps the last queried text after the input box is cleared for the next scan.
                cacheStr = searchEdit.getText().toString();
                searchEdit.setText("");
                mAdapter.selectedModel = null;
                // The timer is reset to 0 so each request reports its cost once, on success or on
                // failure.
                if (cpExlidTs > 0) {
                    UMengEvent.searchExLidCost(System.currentTimeMillis() - cpExlidTs); //埋点
                    cpExlidTs = 0;
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                DialogJst.showError(mBaseActivity, msg, 3);
                setFocusAndSetText(searchEdit, "");
                if (cpExlidTs > 0) {
                    UMengEvent.searchExLidCost(System.currentTimeMillis() - cpExlidTs); //埋点
                    cpExlidTs = 0;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The photo-search helper is released before the activity's own teardown.
        PhotoSearchHelper.getInstance(this).release();
        super.onDestroy();
    }


    /**
     * Does nothing when fast shipping is turned off locally, and in that case the current
     * fast-shipping row is left as it is.
     */
    private void loadFastShipping(String skuid) {
        if (!JustSP.get().getBoolean(SpConstant.Fast_Shipping_local)) {  //不开启不检测
            return;
        }
        JSONObject param = new JSONObject();
        param.put("sku_id", skuid);
        param.put("type", 0);
        param.put("platform", 0);
        JustRequestUtil.postWebapi(this, "/webapi/WmsApi/CheckOut/GetFastDeliveryOrderCountV2", param, new DataListener<FastSendResult>() {
            @Override
            public void onSuccess(int taskId, BaseResponse<FastSendResult> bodyMsg) {
                // A failed response or one without data hides the row and clears its text, the
                // same as onFailure.
                if (!bodyMsg.isSuccess() || !bodyMsg.hasData()) {
                    mFastShippingLayout.setVisibility(View.GONE);
                    mFastShippingOrderTv.setText("");
                    return;
                }

                // The row shows only when the order count is above zero and order info is present.
                // The express name is appended, and spoken, when there is one.
                if (StringUtil.toInt(bodyMsg.data.orderCount) > 0 && bodyMsg.data.orderInfo != null && !bodyMsg.data.orderInfo.isEmpty()) {
                    String expressCompanyName = bodyMsg.data.getFirstExpressName();
                    mFastShippingOrderTv.setText("可极速发货，订单数:" + bodyMsg.data.orderCount + (StringUtil.isEmpty(expressCompanyName) ? "" : "  [" + expressCompanyName + "]"));
                    mFastShippingLayout.setVisibility(View.VISIBLE);

                    speak("极速发," + StringUtil.getDefaultString(expressCompanyName, ""));
                } else {
                    mFastShippingLayout.setVisibility(View.GONE);
                    mFastShippingOrderTv.setText("");
                }
            }

            @Override
            public void onFailure(int taskId, BaseResponse<FastSendResult> bodyMsg) {
                mFastShippingLayout.setVisibility(View.GONE);
                mFastShippingOrderTv.setText("");
            }
        });
    }

}
