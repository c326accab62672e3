package com.tortarel.JustErp.app.wms.erp.checkout.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.checkout.CheckoutHelper;
import com.tortarel.JustErp.app.wms.erp.checkout.adapter.Checkout2SkuAdapter;
import com.tortarel.JustErp.app.wms.erp.checkout.model.Checkout2InfoBean;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuListActivity;
import com.tortarel.JustErp.app.wms.model.SearchSkuByAll;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.DataWrapperItem;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.model.erp.CheckoutOrderItemModel;
import com.tortarel.JustErp.lib.logic.model.erp.CheckoutOrderModel;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.SkuUtil;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.logic.util.skuloader.Scan;

import java.util.ArrayList;
import java.util.List;

public class ErpCheckout2Activity extends ErpBaseActivity implements View.OnClickListener {

    private LinearLayout mLayoutPartner;
    private TextView mTvPartnerName;
    private RecyclerView mRvCheckInfo;
    private ScrollView mSvMain;

    private EditText skuEdit;
    private boolean isChooseSkuCode = false;
    private boolean isOpenProductStyle = false;

    private Checkout2SkuAdapter mCheckInfoAdapter;

    private void setPartnerName() {
        // The partner row is shown only when merged delivery is on and the logged-in owner company
        // equals AllCoId. With no order loaded, the row is shown with empty text.
        if (WmsConfig.getInstance().getConfig().IsTPWMergeDelivery && TextUtils.equals(AppConfig.getMapVal("owner_co_id"), WmsConfig.getInstance().getConfig().AllCoId)) {
            mLayoutPartner.setVisibility(View.VISIBLE);
            mTvPartnerName.setText(mCheckOutOrder != null ? getPartnerName(mCheckOutOrder.co_id) : "");
        } else {
            mLayoutPartner.setVisibility(View.GONE);
            mTvPartnerName.setText("");
        }
    }

    private CheckoutOrderModel mCheckOutOrder = null;
    private int mNumber = 0;
    private SkuInfo mSkuInfo;

    @Override
    protected void onDestroy() {
        // The print broadcast is unregistered before super.onDestroy(). CheckoutHelper's shared
        // state is released after it, so nothing from this page carries over to the next checkout.
        unRegisterPrintBroadcast();

        super.onDestroy();

        // 清除
        CheckoutHelper.getInstance().release();
    }

    /**
     * 更新商品视图
     */
    private void updateProductUi() {
        // In product style the item list replaces the scroll view. Otherwise the list is hidden
        // and keeps its last data.
        if (isOpenProductStyle) {
            mSvMain.setVisibility(View.GONE);
            mRvCheckInfo.setVisibility(View.VISIBLE);

            // The adapter and its listener are created only once. Every later call only refreshes
            // the data below.
            if (mCheckInfoAdapter == null) {
                mCheckInfoAdapter = new Checkout2SkuAdapter(this);
                mCheckInfoAdapter.setShowSkuCode(JustSP.get().getBoolean("checkout2_product_show_supplier"));
                mRvCheckInfo.setAdapter(mCheckInfoAdapter);

                mCheckInfoAdapter.setOnActionListener(new Checkout2SkuAdapter.OnActionListener() {
                    @Override
                    public void onCheckOut(int position, CheckoutOrderItemModel model) {
                        // 出完
                        model.checked_qty = model.qty;
                        // Marks the item as fully checked out: checked equals ordered and nothing
                        // is left.
                        model.left_qty = 0;

                        //开启商品模式,点击依次 置顶 刷新
                        sortSkuItems(model);
                        mCheckInfoAdapter.refreshData(transformCheckData());

                        preCheckout(true);

                    }

                    @Override
                    public void onLongClick(int position, CheckoutOrderItemModel model) {
                        // Long press fills the scan box only when the config allows
                        // click-to-checkout and the scan box has focus. Otherwise it is ignored.
                        if (!WmsConfig.getInstance().getConfig().IsPdaClickGoodCheckout) {
                            return;
                        }
                        if (!skuEdit.isFocused())
                            return;

                        if (!StringUtil.isEmpty(model.sku_id)) {
                            // 扫码框输入商品条码
                            skuEdit.setText(model.sku_id);
                            // Puts the cursor after the filled code.
                            skuEdit.setSelection(model.sku_id.length());
                        }

                    }
                });

            }
            mCheckInfoAdapter.refreshData(transformCheckData());


        } else {
            mSvMain.setVisibility(View.VISIBLE);
            mRvCheckInfo.setVisibility(View.GONE);
        }
    }

    /**
     * The list always starts with one header entry of type 1, followed by one type-2 entry per
     * non-null item. With no order loaded, only the header is returned, showing 0 of 0.
     */
    private ArrayList<DataWrapperItem> transformCheckData() {
        ArrayList<DataWrapperItem> ret = new ArrayList<>();

        Checkout2InfoBean infoBean = new Checkout2InfoBean();
        if (mCheckOutOrder == null) {
            infoBean.productCheckedText = getString(R.string.product_checked_number, 0, 0);
            infoBean.orderCheckedText = getString(R.string.order_checked_number, mNumber);
            ret.add(new DataWrapperItem(1, infoBean));

        } else {
            if (WmsConfig.getInstance().getConfig().IsTPWMergeDelivery && TextUtils.equals(AppConfig.getMapVal("owner_co_id"), WmsConfig.getInstance().getConfig().AllCoId)) {
                infoBean.partnerText = getString(R.string.partner_name, getPartnerName(mCheckOutOrder.co_id));
            }

            int qty = 0;
            int checkedQty = 0;
            if (mCheckOutOrder.Items != null) {
                // Items with source details, gifts and items with any item_type are left out of
                // the totals. For example, items of 3 (1 checked) and 2 (2 checked) plus a gift of
                // 1 give checked 3 of 5.
                for (CheckoutOrderItemModel itemModel : mCheckOutOrder.Items) {
                    // 带来源明细、赠品及特殊类型的明细不计入统计
                    if ((itemModel.srcInfoModels != null && itemModel.srcInfoModels.size() > 0)) {
                        continue;
                    }
                    if (itemModel.is_gift) {
                        continue;
                    }
                    if (!StringUtil.isEmpty(itemModel.item_type)) {
                        continue;
                    }

                    qty += itemModel.qty;
                    checkedQty += itemModel.checked_qty;
                }
            }

            infoBean.productCheckedText = getString(R.string.product_checked_number, checkedQty, qty);
            infoBean.orderCheckedText = getString(R.string.order_checked_number, mNumber);
            infoBean.oIdText = getString(R.string.inner_order_id, String.valueOf(mCheckOutOrder.o_id));
            infoBean.binIdText = getSeedBin(mCheckOutOrder.bin_id);
            infoBean.lcText = mCheckOutOrder.lc_name + "：" + mCheckOutOrder.l_id;
            infoBean.giftText = getGiftInfo();
            if (!StringUtil.isEmpty(mCheckOutOrder.Picker)) {
                infoBean.pickUserText = getString(R.string.picked_user, mCheckOutOrder.Picker);
            }
            if (!StringUtil.isEmpty(mCheckOutOrder.Remark)) {
                infoBean.remarkText = getString(R.string.remark, mCheckOutOrder.Remark);
            }

            ret.add(new DataWrapperItem(1, infoBean));

            if (mCheckOutOrder.Items != null) {
                // Iterates a copy of Items, so changes to the order's list during the loop do not
                // affect this pass.
                for (CheckoutOrderItemModel itemModel : new ArrayList<>(mCheckOutOrder.Items)) {
                    if (itemModel == null)
                        continue;
                    ret.add(new DataWrapperItem(2, itemModel));
                }
            }

        }

        return ret;
    }

    private void searchSkuByAll(final String skuId) {
        List<Object> params = new ArrayList<>();

        JSONObject postData = new JSONObject();

        // skuid carries the value derived from the scan. scanSkuId keeps the raw scanned text.
        postData.put("skuid", calcScanSkuId(skuId));
        postData.put("scanSkuId", skuId);

        params.add(postData.toJSONString());

        JustRequestUtil.post(ErpCheckout2Activity.this,
                "/app/wms/Combine.aspx", "GetSkuInfoForAllCompanyMode", params,
                new RequestCallBack<ArrayList<SearchSkuByAll>>() {
                    @Override
                    public void onSuccess(ArrayList<SearchSkuByAll> searchSkuByAllList, String responseString) {
                        try {
                            // More than one match opens the SKU list for the user to choose. The
                            // result comes back with request code 120, and the scan box is
                            // cleared.
                            if (!searchSkuByAllList.isEmpty() && searchSkuByAllList.size() > 1) {
                                //多个结果时打开商品列表选择

                                Intent intent2 = new Intent();
                                Bundle data2 = new Bundle();
                                data2.putParcelableArrayList("SearchSkuByAll", searchSkuByAllList);
                                data2.putString("CoId", mCheckOutOrder.co_id);
                                intent2.putExtras(data2);
                                intent2.setClass(ErpCheckout2Activity.this,
                                        ErpSkuListActivity.class);
                                startActivityForResult(intent2, 120);

                                setFocusAndSetText(skuEdit, "");

                            } else if (!searchSkuByAllList.isEmpty()) {

                                String newSkuId = searchSkuByAllList.get(0).skuId;
                                if (!StringUtil.isEmpty(newSkuId)) {
                                    // The flag is set before the text is written, so it is already
                                    // true when the field changes.
                                    isChooseSkuCode = true;
                                    skuEdit.setText(newSkuId);
                                    Utility.formatSkuId(skuEdit);
                                    // The lookup uses the first match's company id, and reads the
                                    // code back from the field after formatting.
                                    searchSkuScanByAll(searchSkuByAllList.get(0).coid,searchSkuByAllList.get(0).coidName);
                                }

                            } else {
                                // No match clears the box immediately and shows the not-found
                                // error.
                                setFocusAndSetTextNoDelay(skuEdit, "");
                                DialogJst.showError(mBaseActivity, "商品不存在或商品编码不正确！", 3);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        setFocusAndSetTextNoDelay(skuEdit, "");
                        DialogJst.showError(mBaseActivity, strMsg, 3);
                    }
                }
        );
    }

    private void searchSkuScanByAll(final String coid,final String coidName) {
        CommonRequest.getSkuInfoJson(ErpCheckout2Activity.this, Scan.Checkout, skuEdit.getText().toString()
                        .trim(), coid, "",true,
                new CommonRequest.OnSkuLoadListener() {
                    @Override
                    public void onSkuLoaded(AjaxInfo ajaxinfo) {
                        // A null response and a failed response both clear the box, but they show
                        // different messages.
                        if (ajaxinfo == null) {
                            skuEdit.setText("");
                            DialogJst.showError(mBaseActivity, "数据异常，请稍候重试", 3);
                        } else if (!ajaxinfo.IsSuccess) {
                            skuEdit.setText("");
                            DialogJst.showError(mBaseActivity, ajaxinfo.ErrorMsg, 3);
                        } else {
                            try {

                                mSkuInfo = ((SkuInfo) ajaxinfo.Obj);
                                if (mSkuInfo == null) {
                                    setFocusAndSetText(skuEdit, "");
                                    DialogJst.showError(mBaseActivity, "数据异常，请稍候重试", 3);
                                } else if(SkuUtil.isInvalidByCheckoutMustScanSn(mSkuInfo)){
                                    DialogJst.showError(mBaseActivity, "开启验货出库强制扫描唯一码，请扫描唯一码/序列号", 3);
                                    setFocusAndSetText(skuEdit, "");
                                    return;
                                }else{
                                    // Bins for the scanned unique code are loaded first only under
                                    // forced SN scanning with control status 3. All other scans go
                                    // straight to analysis.
                                    if (WmsConfig.getInstance().getConfig().IsForceScanSkuSnByCheckOut && WmsConfig.getInstance().getConfig().GetSkuSnControlStatus == 3
                                            && mSkuInfo.isSkuSn()) {
                                        //扫描的是唯一码时,先加载唯一码对应的储位
                                       loadSkuSnBins(mSkuInfo.srcScanTxt);
                                    } else {
                                        analysisSkuInfo();
                                    }
                                }
                            } catch (Exception ex) {
                                DialogJst.showError(mBaseActivity, ex, 4);
                            }
                        }

                    }

                });
    }



    @Override
    public String getEachTag() {
        return "CHECKOUT_PICK_EACH";
    }

    @Override
    protected String pageName() {
        return "一单多货验货";
    }

    public interface InnerCallback {
        void callback(CheckoutOrderItemModel modelList);
    }

}
