/*
 * Shows one SKU's picture, text and storage places. onCreate builds the layout and a two-column
 * row adapter, then passes the "skuId" extra to loadSku, which posts NewLookJson to
 * /app/wms/Combine.aspx. The reply fills the image, a three-line text block and one list that
 * holds bins first, then boxes. Nothing is kept between opens, so each launch asks the server
 * again.
 */
package com.tortarel.JustErp.app.wms.erp.search.ui.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.model.wms.SkuLocationModel;
import com.tortarel.JustErp.lib.logic.model.wms.SkuMsgModel;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.skuloader.SkuImageLoader;
import com.tortarel.JustErp.lib.style.BaseRecyclerAdapter;
import com.tortarel.JustErp.lib.style.RecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * One SKU's details (route /wms/searchSkuDetail, extra "skuId"): the goods and the bins and boxes that hold
 * them, as the search screen's SKU search (NewLookJson) gives them.
 */
public class ErpSearchSkuDetailActivity extends ErpBaseActivity {

    private ImageView mSkuImg;
    private TextView mSkuInfoText;
    private BaseRecyclerAdapter<SkuLocationModel> mBinAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_search_sku_detail);
        setPageTitle("商品详情");
        mSkuImg = findViewById(R.id.sku_detail_img);
        mSkuInfoText = findViewById(R.id.sku_detail_info_text);
        RecyclerView binList = findViewById(R.id.sku_detail_bin_rv);
        binList.setLayoutManager(new LinearLayoutManager(this));
        // Each row shows one location's bin and qty, each passed through StringUtil.nullToEmpty;
        // bins and boxes share this row layout because both come in as SkuLocationModel.
        mBinAdapter = new BaseRecyclerAdapter<SkuLocationModel>(this, R.layout.item_erp_search_sku_detail_bin) {
            @Override
            public void bindData(RecyclerViewHolder holder, int position, SkuLocationModel item) {
                holder.setText(R.id.tv_bin, StringUtil.nullToEmpty(item.bin));
                holder.setText(R.id.tv_qty, StringUtil.nullToEmpty(item.qty));
            }
        };
        binList.setAdapter(mBinAdapter);
        // A launch without the extra gives null here, and that null goes into the request
        // unchanged.
        loadSku(getIntent().getStringExtra("skuId"));
    }

    private void loadSku(String skuId) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("skuId", skuId);
        // Both flags are always sent as true alongside the id.
        jsonObject.put("isPDASearch", true);
        jsonObject.put("is_sku_id", true);
        List<Object> parames = new ArrayList<>();
        // The JSON is serialised to text and sent as the only element of the parameter list.
        parames.add(jsonObject.toJSONString());
        JustRequestUtil.post(this, "/app/wms/Combine.aspx", "NewLookJson", parames, new RequestCallBack<SkuMsgModel>() {
            @Override
            public void onSuccess(SkuMsgModel skuMsgModel, String msg) {
                // A null reply or one without a sku shows an error naming the requested id and
                // returns, so the image, text and list keep what they had, which is empty on the
                // first load.
                if (skuMsgModel == null || skuMsgModel.sku == null) {
                    DialogJst.showError(mBaseActivity, "未找到商品【" + skuId + "】", 3);
                    return;
                }
                SkuImageLoader.gotoShowImgActUrl(mBaseActivity, SkuImageLoader.getImageUrl(skuMsgModel.sku.pic), mSkuImg, false);
                // Three lines: SkuId, then name, then i_id and PropertiesValue joined by " / ".
                mSkuInfoText.setText(skuMsgModel.sku.SkuId + "\n" + StringUtil.nullToEmpty(skuMsgModel.sku.name) + "\n"
                        + StringUtil.nullToEmpty(skuMsgModel.sku.iId) + " / " + StringUtil.nullToEmpty(skuMsgModel.sku.PropertiesValue));
                List<SkuLocationModel> places = new ArrayList<>();
                // Bins are added before boxes, and either list is skipped when null; with both
                // null the adapter is cleared to an empty list.
                if (skuMsgModel.binList != null) places.addAll(skuMsgModel.binList);
                if (skuMsgModel.packList != null) places.addAll(skuMsgModel.packList);
                mBinAdapter.clearAndAddList(places);
            }

            @Override
            public void onFailure(int code, String msg) {
                // Transport or server failures only show the message; the screen stays open with
                // whatever it already held.
                DialogJst.showError(mBaseActivity, msg, 3);
            }
        });
    }
}
