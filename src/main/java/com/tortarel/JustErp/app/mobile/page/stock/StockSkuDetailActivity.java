/*
 * Shows the stock figures of one SKU, taken from a row passed in or fetched by code. onCreate
 * reads isWmsCoid first, then either binds the passed model directly or calls loadBySkuId.
 * loadBySkuId picks the endpoint by isWmsCoid, sends an exact-match sku filter and binds the best
 * matching row. bindData fills each text view through setText, which turns null into an empty
 * string, and shows the amount block only when the model's localIsShowAmount is set.
 */
package com.tortarel.JustErp.app.mobile.page.stock;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.mobile.MobileBaseActivity;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.ImageLoaderManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 单个商品（SKU）的库存明细，只读。
 * 从库存列表进入时 extra "model" 带着该行的 StockResultModel（"isWmsCoid" 表示仓储方库存）；
 * 只带 "skuId" 进入时按商品编码精确查询 /mobile/service/report/report.aspx GetInventoryList。
 */
public class StockSkuDetailActivity extends MobileBaseActivity {

    /**
     * Chooses between the WMS and the regular inventory endpoint; onCreate sets it before
     * loadBySkuId runs.
     */
    private boolean isWmsCoid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_sku_detail);
        initTitleLayout("商品库存");
        isWmsCoid = getIntent().getBooleanExtra("isWmsCoid", false);
        StockResultModel model = (StockResultModel) getIntent().getSerializableExtra("model");
        // A passed model takes priority; skuId is used only when no model is given.
        if (model != null) {
            bindData(model);
        } else {
            loadBySkuId(getIntent().getStringExtra("skuId"));
        }
    }

    private void loadBySkuId(final String skuId) {
        // An empty code shows a toast and sends no request.
        if (StringUtil.isEmpty(skuId)) {
            showToast("商品编码为空");
            return;
        }
        StockRequestModel requestModel = new StockRequestModel();
        // Filters by sku code with exact matching turned on.
        requestModel.filter.Type = "sku";
        requestModel.filter.IId = skuId;
        requestModel.filter.AccurateSearch = true;
        List<Object> params = new ArrayList<>();
        // The whole request model is sent as a single JSON string parameter.
        params.add(JSONObject.toJSONString(requestModel));
        JustRequestUtil.post(this, "/mobile/service/report/report.aspx",
                isWmsCoid ? "GetWMSInventoryList" : "GetInventoryList", params, new RequestCallBack<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject result, String msg) {
                        // A null result and an empty row list both end in the same toast.
                        List<StockResultModel> list = result == null ? null
                                : JSONObject.parseArray(result.getString("data"), StockResultModel.class);
                        if (list == null || list.isEmpty()) {
                            showToast("未找到该商品的库存");
                            return;
                        }
                        // 优先取编码完全一致的一行
                        StockResultModel found = list.get(0);
                        // Compared case-insensitively: for skuId "ab-1" and rows "AB-10", "AB-1",
                        // the second row is bound. With no exact match, the first row is kept.
                        for (StockResultModel item : list) {
                            if (skuId.equalsIgnoreCase(item.sku_id)) {
                                found = item;
                                break;
                            }
                        }
                        bindData(found);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        DialogJst.showError(StockSkuDetailActivity.this, msg, 3);
                    }
                });
    }

    private void bindData(StockResultModel model) {
        ImageLoaderManager.loadImage(this, model.pic, (ImageView) findViewById(R.id.iv_goods));
        setText(R.id.tv_name, model.name);
        setText(R.id.tv_sku, model.sku_id);
        setText(R.id.tv_i_id, model.i_id);
        setText(R.id.tv_spec, model.properties_value);
        setText(R.id.tv_qty, model.getQty());
        setText(R.id.tv_order_able, model.order_able);
        setText(R.id.tv_order_lock, model.getOrder_lock());
        setText(R.id.tv_pick_lock, model.getPick_lock());
        setText(R.id.tv_purchase_qty, model.getPurchase_qty());
        setText(R.id.tv_virtual_qty, model.getVirtual_qty());
        setText(R.id.tv_in_qty, model.getIn_qty());
        setText(R.id.tv_defective_qty, model.getDefective_qty());
        setText(R.id.tv_return_qty, model.getReturn_qty());
        setText(R.id.tv_min_qty, model.getMin_qty());
        setText(R.id.tv_max_qty, model.max_qty);
        // 金额只在列表判定可看金额时显示
        View amountLayout = findViewById(R.id.layout_amount);
        if (model.localIsShowAmount) {
            amountLayout.setVisibility(View.VISIBLE);
            setText(R.id.tv_amount, model.amount);
            setText(R.id.tv_cost_price, model.cost_price);
        } else {
            amountLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Null becomes an empty string, so a missing field clears any earlier text.
     */
    private void setText(int id, String text) {
        ((TextView) findViewById(id)).setText(text == null ? "" : text);
    }
}
