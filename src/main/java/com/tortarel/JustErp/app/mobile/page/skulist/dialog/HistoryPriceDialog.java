/*
 * Shows a bottom dialog listing a SKU's historical cost prices, one row per date range. The caller
 * fills the first rows with setData, which also stores the SKU id and resets the warehouse to
 * "本仓". When isHistoryPriceOpen is true, tapping the warehouse row opens a chooser activity for a
 * result. The host activity must forward its onActivityResult here; this stores the chosen
 * WmsCoBean, relabels the row and reloads prices from the web API for that warehouse. mSkuId and
 * mCoBean are the state shared between these steps.
 */
package com.tortarel.JustErp.app.mobile.page.skulist.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.other.model.SkuHistoryPriceBean;
import com.tortarel.JustErp.app.mobile.page.skulist.model.HistoryPriceReqBean;
import com.tortarel.JustErp.app.mobile.page.skulist.model.WmsCoBean;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.style.BaseRecyclerAdapter;
import com.tortarel.JustErp.lib.style.RecyclerViewHolder;
import com.tortarel.JustErp.lib.utils.CommonUtil;
import com.tortarel.JustErp.app.mobile.view.datepicker.ScreenUtil;
import com.tortarel.common_http.listener.DataListener;
import com.tortarel.common_http.model.base.BaseResponse;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 商品历史成本价
 */
public class HistoryPriceDialog extends Dialog implements View.OnClickListener {
    private Activity mContext;
    private LinearLayout mLlWarehouse;
    private TextView mTvWarehouse;
    private ImageView mIvClose;
    private RecyclerView mRcvData;
    private BaseRecyclerAdapter<SkuHistoryPriceBean> mAdapter;
    private String mSkuId;

    /**
     * The selected warehouse. Null means the default "本仓", and then the request sends no warehouse
     * filter.
     */
    private WmsCoBean mCoBean;

    /**
     * The host activity must pass results carrying this code to onActivityResult below.
     */
    public static final int REQUEST_CODE_WMS_CO_ID = 1001;
    private boolean isHistoryPriceOpen;

    public HistoryPriceDialog(Activity context, boolean isHistoryPriceOpen) {
        super(context, R.style.bottom_dialog);
        setContentView(R.layout.dialog_sku_history_price);
        mContext = context;
        this.isHistoryPriceOpen = isHistoryPriceOpen;
        Window dialogWindow = this.getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT; //定义宽度
            // Divides before multiplying, so the height is two thirds of the screen rounded down
            // at the first step. For example, 2400 / 3 * 2 = 1600, while 1000 / 3 * 2 = 666.
            lp.height = ScreenUtil.getInstance(context).getScreenHeight() / 3 * 2; //定义高度
            dialogWindow.setAttributes(lp);
            dialogWindow.setGravity(Gravity.BOTTOM);
        }

        initView();
    }

    private void initView() {
        mLlWarehouse = findViewById(R.id.ll_warehouse);
        mTvWarehouse = findViewById(R.id.tv_warehouse);
        mIvClose = findViewById(R.id.iv_close);
        mRcvData = findViewById(R.id.rcv_date_content);

        // When false, the row gets no click listener, so the warehouse cannot be changed.
        if (isHistoryPriceOpen) {
            mLlWarehouse.setOnClickListener(this);

            View ivWMSCO = findViewById(R.id.iv_warehouse_arrow);
            ivWMSCO.setVisibility(View.VISIBLE);
        }

        mIvClose.setOnClickListener(this);

        mAdapter = new BaseRecyclerAdapter<SkuHistoryPriceBean>(mContext, R.layout.item_sku_history_price) {
            @Override
            public void bindData(RecyclerViewHolder holder, int position, SkuHistoryPriceBean item) {
                holder.setText(R.id.tv_date, item.begin_date + "~" + item.end_date);
                // An empty cost_price is shown as is, and anything else is formatted by
                // DecimalUtil. The symbol comes from the default locale's currency.
                String numberStr = StringUtil.isEmpty(item.cost_price) ? item.cost_price : DecimalUtil.getShowBigDecimal(item.cost_price);
                holder.setText(R.id.tv_price, NumberFormat.getCurrencyInstance().getCurrency().getSymbol() + numberStr);
            }
        };
        mRcvData.setLayoutManager(new LinearLayoutManager(mContext));
        mRcvData.setAdapter(mAdapter);
    }

    /**
     * Must be called before a warehouse is chosen, since loadHistoryPrice sends mSkuId. It also
     * clears any earlier warehouse choice.
     */
    public void setData(List<SkuHistoryPriceBean> historyPriceBeans, String skuId) {
        mSkuId = skuId;
        mTvWarehouse.setText("本仓");
        mCoBean = null;
        mAdapter.clearAndAddList(historyPriceBeans);
    }

    @Override
    public void onClick(View v) {
        if (v == mIvClose) {
            dismiss();
        } else if (v == mLlWarehouse) {
            // Opens the chooser with the selected warehouse id, or with the company id from JustSP
            // when none has been chosen yet.
            RouterUtil.startActivityForResult(mContext, "/mobile/CoListChoose?wms_co_id=" + (mCoBean == null ? JustSP.get().getUcoid() : mCoBean.wms_co_id), REQUEST_CODE_WMS_CO_ID);
        }
    }

    /**
     * Requests prices for the single stored SKU id. wmsCoIds stays unset when no warehouse is
     * selected.
     */
    private void loadHistoryPrice() {
        HistoryPriceReqBean reqBean = new HistoryPriceReqBean();
        List<String> items = new ArrayList<>();
        items.add(mSkuId);
        reqBean.skuIds = items;
        List<Integer> wmsCoIds = new ArrayList<>();
        if (mCoBean != null) {
            wmsCoIds.add(mCoBean.wms_co_id);
            reqBean.wmsCoIds = wmsCoIds;
        }

        // 10031 is the request tag handed back to the listener callbacks.
        JustRequestUtil.postWebapi(mContext,
                10031,
                "/webapi/ItemApi/ItemSku/GetHistoryCostPriceV2",
                reqBean,
                new DataListener<JSONObject>() {
                    @Override
                    public void onSuccess(int tag, BaseResponse<JSONObject> resultBeBaseResponse) {
                        // A response that is not successful or has no data leaves the current rows
                        // unchanged without any message.
                        if (resultBeBaseResponse.isSuccess() && resultBeBaseResponse.hasData()) {
                            JSONObject data = StringUtil.getJSONObject(resultBeBaseResponse.data, "skuHistoryCostPriceMaps", null);
                            if (data != null) {
                                // 只取第一个 sku 的数据
                                Iterator<String> iterator = data.keySet().iterator();
                                if (iterator.hasNext()) {
                                    List<SkuHistoryPriceBean> skuHistoryPriceBeans = JSON.parseArray(data.getString(iterator.next()), SkuHistoryPriceBean.class);

                                    // An empty result clears the previous rows and shows an error.
                                    if (CommonUtil.isEmptyList(skuHistoryPriceBeans)) {
                                        mAdapter.clearAndAddList(new ArrayList<SkuHistoryPriceBean>());
                                        DialogJst.showError(mContext, "暂无历史成本价数据", 1);
                                        return;
                                    }

                                    mAdapter.clearAndAddList(skuHistoryPriceBeans);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int tag, BaseResponse<JSONObject> resultBody) {
                        // On failure the server message is shown and the current rows stay as they
                        // were.
                        DialogJst.showError(mContext, resultBody.msg, 1);
                    }
                });
    }

    /**
     * Acts only on this dialog's request code with RESULT_OK and a non-null intent. The "coInfo"
     * extra is cast to WmsCoBean and used straight away.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_WMS_CO_ID && resultCode == Activity.RESULT_OK && data != null) {
            mCoBean = (WmsCoBean) data.getSerializableExtra("coInfo");
            mTvWarehouse.setText(mCoBean.wms_co_name);
            loadHistoryPrice();
        }
    }
}
