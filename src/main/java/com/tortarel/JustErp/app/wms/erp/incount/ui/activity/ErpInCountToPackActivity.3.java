package com.tortarel.JustErp.app.wms.erp.incount.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.customview.ProductViewV2;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpBatchIdListActivity;
import com.tortarel.JustErp.app.wms.model.ProductViewDataBean;
import com.tortarel.JustErp.app.wms.presenters.instore.CheckSupplierPresent;
import com.tortarel.JustErp.app.wms.presenters.instore.MinLifecyclePresent;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;
import com.tortarel.JustErp.lib.utils.speechiat.IatUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ErpInCountToPackActivity extends ErpBaseActivity implements View.OnClickListener {
    private EditText backup_edit;
    private TextView confirmBtn;
    private EditText etMinLifecycle;
    private EditText et_input_sn;
    private RelativeLayout layout_input_sn;
    private RelativeLayout layout_sn_check;
    private ProductViewV2 mProductView;
    private TextView mTvExpress;
    private MinLifecyclePresent minLifecyclePresent;

    private JSONArray mScanItems = new JSONArray();
    private JSONArray mPackItems = new JSONArray();

    private int mSupplierId = 0;
    private JSONArray mTempBatchInfoList = new JSONArray();
    private List<String> allowOverInSkuList = null;//允许超入的商品编码

    private BigDecimal skuQty = BigDecimal.ZERO;//SKU数量

    private boolean isAllowMix = false; //是否允许混装
    private boolean isInProduct = false; // 是否录入生产信息
    private boolean isEndDate = false;
    private boolean isNeedSn = false; // 是否启用序列号
    private boolean isChecked = false; //序列号查重
    private boolean isSwitchOldTaskToBin = false; //是否切换为旧版数量入库流程

    private boolean recordPrice = true;

    BigDecimal total = BigDecimal.ZERO;

    private IatUtil mIatUtil;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_incount_to_pack);
        EventBus.getDefault().register(this);
        minLifecyclePresent = new MinLifecyclePresent();
        checkSupplierPresent = new CheckSupplierPresent();
        setUpIat();
        // Must run before initValue and initPage, which set text on views such as confirmBtn and
        // mTvExpress.
        initComponse();
        initValue();
        initPage();
        bindPrintSearvice();
        getLockWhIdList();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void setUpIat() {

        mIatUtil = new IatUtil(this, new IatUtil.OnIatResult() {
            @Override
            public void onResult(String result) {
                // The speech result may arrive when backup_edit is not set. In that case the text
                // is dropped, but the event is still logged.
                if (backup_edit != null) {
                    backup_edit.setText(result);
                }
                UMengEvent.xunfeiOcr("入库装箱");
            }

            @Override
            public void onError(String tip) {

            }
        });
    }


    private void initValue() {
        if (mSp.getBoolean("ENDDATE_PRODUCTDATE", false)) {
            isEndDate = true;
        }

        // Prices are recorded only when both the local and the remote switch are on.
        recordPrice = JustSP.get().getBoolean("key_incount_price_local") && JustSP.get().getBoolean("key_incount_price_remote");

        setTitle("入库装箱");

        confirmBtn.setText("入库并打印箱唛");
        getSetting();
        allowOverInSkuList = new ArrayList<>();
        mTvExpress.setText(JustSP.get().getString("incount_express"));
        isSwitchOldTaskToBin = JustSP.get().getBoolean("switch_old_task_to_bin", false);
        //初始化仓库列表
        loadWhList();
    }

    private void initProductView() {
        mProductView.setListener(new ProductViewV2.OnProductViewListener() {

            @Override
            public void onBatchDateLoaded() {
                boolean goNext = true;
                if (isAllowMix) {
                    // With mixing allowed, the mix check runs only when produced batches are on
                    // and multiple batches per bin are not allowed. Without mixing, it always
                    // runs.
                    if (!_WMSSetting.EnableProducedBatch || (_WMSSetting.EnableProducedBatch && isAllowMultipleBatchByBin())) {
                        goNext = true;
                    } else {
                        goNext = checkSkuBatchMix(mSkuInfo);
                    }
                } else {
                    goNext = checkSkuBatchMix(mSkuInfo);
                }
                if (!goNext) {
                    return;
                }
                // Uses the same ENDDATE_PRODUCTDATE flag as isEndDate. A missing lifecycle field
                // is passed as an empty string.
                minLifecyclePresent.calculateMinLifecycle(mSp.getBoolean("ENDDATE_PRODUCTDATE", false), etMinLifecycle == null ? "" : etMinLifecycle.getText().toString().trim(), mProductView.getProducedDate());

                // With serial numbers on, quantity entry waits for the serial input. Otherwise it
                // goes straight to quantity with skuQty.
                if (isNeedSn) {
                    layout_input_sn.setVisibility(View.VISIBLE);
                    layout_sn_check.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                    setFocus(et_input_sn);
                } else {
                    goQty(skuQty);
                }
            }

            @Override
            public void onGoToBatchList() {
                Intent intent = new Intent();
                // The supplier id is sent only under warehouse rule 2, as a string. Example:
                // mSupplierId 0 is sent as "0".
                if (WmsConfig.getInstance().getConfig().ProducedBatchWarehouseRules == 2) {
                    intent.putExtra("supplierId", String.valueOf(mSupplierId));
                }
                intent.putExtra("skuInfo", mSkuInfo);
                intent.putExtra("skuId", mSkuInfo.SkuId);
                // Nothing is written when the temp batch list is empty.
                if (!mTempBatchInfoList.isEmpty()) {
                    JustSP.get().saveTempData(mTempBatchInfoList.toJSONString());
                }
                intent.setClass(ErpInCountToPackActivity.this, ErpBatchIdListActivity.class);
                startActivityForResult(intent, ProductViewV2.CODE_REQUEST_BATCH_LIST);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }

            @Override
            public ProductViewDataBean getDataBean() {
                return ProductViewDataBean.build(mSkuInfo).supportBatchIdUnable(true).supportDateUnable(true).supportEditConfig(true).searchBatchId(true).supportSupplier(false).forceCanEdit(true);
            }

            @Override
            public void onBatchListLoaded(Intent data) {

            }
        });
    }

    private CheckSupplierPresent checkSupplierPresent;


    /**
     * Rejects a SKU that would mix with other goods in the box. The scanned list is checked first,
     * then the packed list. SKU ids are compared ignoring case. Returns true only when both checks
     * pass.
     */
    private boolean checkSkuBatchMix(SkuInfo skuInfo) {

        //是否已扫的商品混装
        JSONObject inItem = findItem(mScanItems, skuInfo.SkuId, false);
        // Once anything has been scanned, the SKU must already be among the scanned items. With an
        // empty scan list this check always passes.
        if (mScanItems.size() >= 1 && (inItem == null || !inItem.getString("sku_id").equalsIgnoreCase(skuInfo.SkuId))) {
            showToast("不允许混装");
            // On rejection, the product view is re-initialised only for SKUs with production
            // batches while production info is being entered.
            if (mSkuInfo.IsEnableProductionBatch && isInProduct) {
                mProductView.init(true);
            }
            return false;
        }
        //是否与已装箱的商品混装
        JSONObject packItem = findItem(mPackItems, skuInfo.SkuId, false);
        // An empty packed list accepts any SKU. Otherwise the SKU must already be packed.
        if (mPackItems.size() <= 0 || (packItem != null && packItem.getString("sku_id").equalsIgnoreCase(skuInfo.SkuId))) {
            return true;
        } else {
            showToast("不允许混装");
            if (mSkuInfo.IsEnableProductionBatch && isInProduct) {
                mProductView.init(true);
            }
            return false;
        }
    }

}
