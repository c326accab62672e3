package com.tortarel.JustErp.app.wms.erp.checkout.ui;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.model.erp.CheckoutOrderItemModel;
import com.tortarel.JustErp.lib.logic.model.erp.CheckoutOrderModel;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.WaveSound;
import com.tortarel.JustErp.lib.logic.util.skuloader.Scan;
import com.tortarel.JustErp.lib.utils.weak.WeakHandlerCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ErpCheckout2Activity extends ErpBaseActivity implements View.OnClickListener {
    private EditText et_package_sku;
    private EditText lidEdit;
    private EditText qtyEdit;
    private EditText skuEdit;
    private EditText mEtSn;
    private TextView numberText;
    private TextView statusText;
    private View qtyLayout;
    private TextView leftQtyText;
    private TextView mTvPartnerName;
    private LinearLayout mLayoutPartner;
    private SkuInfo mSkuInfo;

    private CheckoutOrderModel mCheckOutOrder = null;

    private int mNumber = 0;
    private int mTempNumber = 0;
    private String mSupplierCode = "";
    private CheckoutOrderItemModel mItem = new CheckoutOrderItemModel();

    private List<String> mSnList = new ArrayList<>();

    private boolean isMustCheckGift = true;
    private boolean isSplite = false;
    private boolean hasGift = false;
    private boolean isInputPackSn = false;

    protected void loadHang() {
        // Hang data can only be merged into an order that has already been loaded.
        if (mCheckOutOrder == null) {
            setErrorInfo("未扫描快递单或者不存在开始验货的订单,不能加载挂起");
            return;
        }
        List<Object> args = new ArrayList<>();
        args.add(mCheckOutOrder.io_id);
        try {
            post("/app/wms/outcheck/CheckoutWave.aspx#isAllowReturnValue=true", "LoadHang", args, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        @SuppressWarnings("static-access")
                        AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                        if (ajaxInfo.IsSuccess) {
                            // 查看挂起订单详情
                            final JSONArray jaArr = (JSONArray) ajaxInfo.Obj;
                            parseHangItems(jaArr);
                            // The counter takes mTempNumber only after the items are rebuilt, and
                            // the order is rendered after that.
                            mNumber = mTempNumber;
                            numberText.setText(mNumber + "");
                            renderOrder();
                        } else {
                            DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
                        }
                    } catch (Exception ex) {
                        setErrorInfo(ex.getMessage());
                    }
                }
            });
        } catch (Exception ex) {
            setErrorInfo(ex.getMessage());
        }
    }

    /**
     * Lines that have srcInfoModels are left untouched. Every other line is reset to unchecked
     * before the hang rows are applied, so reloading never adds to an earlier count. When io_id is
     * not positive, the whole item list is rebuilt from the hang rows instead, with each row
     * marked fully checked (left_qty 0).
     */
    protected void parseHangItems(JSONArray jaArr) {
        List<CheckoutOrderItemModel> modelItems = mCheckOutOrder.Items;
        if (mCheckOutOrder.io_id > 0) {
            for (CheckoutOrderItemModel item : modelItems) {
                if(item.srcInfoModels != null && item.srcInfoModels.size() > 0)
                    continue;

                item.checked_qty = 0;
                item.left_qty = item.qty;
                JSONObject jo = findHangItem(item, jaArr);
                // The serial list is cleared even when no hang row matches, so only serials from
                // the hang data remain.
                item.sku_sn = null;
                if (jo != null) {
                    int qty = jo.getIntValue("qty");
                    if (qty > item.left_qty) {
                        qty = item.left_qty;
                    }
                    jo.put("qty", jo.getInteger("qty") - qty);
                    item.checked_qty = qty;
                    item.left_qty = item.qty - item.checked_qty;

                    String sns = jo.getString("sku_sns");
                    if (!StringUtil.isEmpty(sns)) {
                        item.sku_sn = new ArrayList<>();
                        item.sku_sn.addAll(Arrays.asList(sns.split(",")));
                    }
                }
            }
        } else {
            List<CheckoutOrderItemModel> modelItems2 = new ArrayList<>();
            for (int i = 0; i < jaArr.size(); i++) {
                JSONObject jibo = jaArr.getJSONObject(i);
                CheckoutOrderItemModel item = new CheckoutOrderItemModel();
                item.is_gift = jibo.getBooleanValue("is_gift");
                item.sku_id = jibo.getString("sku_id");
                item.qty = jibo.getIntValue("qty");
                item.checked_qty = jibo.getIntValue("qty");
                item.name = StringUtil.getString(jibo, "name", "");
                item.properties_value = StringUtil.getString(jibo, "properties_value", "");
                item.left_qty = item.qty - item.checked_qty;
                modelItems2.add(item);
            }
            mCheckOutOrder.Items = modelItems2;
        }
    }

    protected JSONObject findHangItem(CheckoutOrderItemModel orderItem, JSONArray jaArr) {
        for (int i = 0; i < jaArr.size(); i++) {
            JSONObject jibo = jaArr.getJSONObject(i);
            // Rows whose qty has already been used up by parseHangItems are skipped, so the next
            // matching row with quantity left is returned. The SKU comparison ignores case.
            if (jibo.getInteger("qty") > 0) {
                String skuId = StringUtil.getString(jibo, "sku_id", "");
                if (skuId.equalsIgnoreCase(orderItem.sku_id)) {
                    return jibo;
                }
            }
        }
        return null;
    }

    protected void giveUpCheckout() {
        if (mCheckOutOrder == null) {
            setErrorInfo("并未开始需要验货的订单");
            return;
        }
        DialogJst.sendConfrimMessage(mBaseActivity, "请确认放弃已验并重新验货", new Handler() {
            @Override
            public void handleMessage(Message msg) {
                List<Object> args = new ArrayList<>();
                // The order may have been cleared while the dialog was open, so it is read again
                // here. In that case 0 is sent.
                long io_id = mCheckOutOrder == null ? 0 : mCheckOutOrder.io_id;
                args.add(io_id);
                try {
                    postString("/app/wms/outcheck/CheckoutWave.aspx#isAllowReturnValue=true", "GiveUpCheckout", args, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            try {
                                AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                                // Only a successful reply resets the counter and starts over. On
                                // failure, the current progress stays as it is.
                                if (ajaxInfo.IsSuccess) {
                                    mNumber = 0;
                                    initCheckout();
                                }
                            } catch (Exception ex) {
                                setErrorInfo(ex.getMessage());
                            }
                        }
                    });
                } catch (Exception ex) {
                    setErrorInfo(ex.getMessage());
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This flag is read again on every resume, so a setting changed on another screen applies
        // on return. The initial true is always replaced here.
        isMustCheckGift = JustSP.get().isTrueFromString(ErpCheckout2Activity.class.getSimpleName() + "checkGiftSlide");

        updateBottomBar();
    }

    private void checkOutSn(String sku_sn) {
        if (mSnList == null) {
            mSnList = new ArrayList<>();
        }
        // Empty codes are not added, but a unit is still checked out.
        if (StringUtil.isNotEmpty(sku_sn)) {
            mSnList.add(sku_sn);
        }

        // With pack-code input and quantity checking on, the quantity is entered by hand instead
        // of checking out one unit.
        if(isInputPackSn && _WMSSetting.CheckQty){
            setFocusAndSetTextNoDelay(qtyEdit, "");
        } else {
            checkout(mItem, 1);
        }
    }

    //通过箱唯一码获取商品信息
    private void getSkuInfoByPackSn(final String barCode){
        // When the owner company equals the all-company id, the lookup carries the owner id and
        // name. Otherwise the barcode is sent in both code positions.
        if (AppConfig.getMapVal("owner_co_id").equalsIgnoreCase(WmsConfig.getInstance().getConfig().AllCoId)) {
            CommonRequest.getSkuInfoJson(this, Scan.Checkout, barCode, AppConfig.getMapVal("owner_co_id"), AppConfig.getMapVal("owner_co_name"), true, new CommonRequest.OnSkuLoadListener() {
                @Override
                public void onSkuLoaded(AjaxInfo ajaxInfo) {
                    doSkuLoadByPackSn(ajaxInfo, barCode);
                }
            });
        } else {
            CommonRequest.getSkuInfo(this, Scan.Checkout, barCode, barCode, true, new CommonRequest.OnSkuLoadListener() {
                @Override
                public void onSkuLoaded(AjaxInfo ajaxInfo) {
                    doSkuLoadByPackSn(ajaxInfo, barCode);
                }
            });
        }
    }

    private void doSkuLoadByPackSn(AjaxInfo ajaxInfo, String barCode){
        if (ajaxInfo.IsSuccess) {
            try {
                mSkuInfo = (SkuInfo) ajaxInfo.Obj;
                if(mSkuInfo == null){
                    DialogJst.showError(mBaseActivity, "服务器请求数据异常，请退出重试", 3);
                    setFocusAndSetTextNoDelay(mEtSn, "");
                } else if(mSkuInfo.isFromPackSn()){//通过箱唯一码
                    checkOutSn(barCode);
                } else {
                    DialogJst.showError(mBaseActivity, "请扫描正确的箱唯一码", 3);
                    setFocusAndSetTextNoDelay(mEtSn, "");
                }
            } catch (Exception ex) {
                DialogJst.showError(mBaseActivity, ex, 4);
            }
        } else {
            // A failed lookup still passes the scanned code on as a serial. Only a successful
            // lookup that is not a pack code is rejected.
            checkOutSn(barCode);
        }
    }

    private void getSkuInfo(String barCode) {
        if (AppConfig.getMapVal("owner_co_id").equalsIgnoreCase(WmsConfig.getInstance().getConfig().AllCoId)) {
            CommonRequest.getSkuInfoJson(this, Scan.Checkout, barCode, AppConfig.getMapVal("owner_co_id"), AppConfig.getMapVal("owner_co_name"), true, new CommonRequest.OnSkuLoadListener() {
                @Override
                public void onSkuLoaded(AjaxInfo ajaxInfo) {
                    doSkuLoad(ajaxInfo);
                }
            });
        } else {
            CommonRequest.getSkuInfo(this, Scan.Checkout, barCode, barCode, true, new CommonRequest.OnSkuLoadListener() {
                @Override
                public void onSkuLoaded(AjaxInfo ajaxInfo) {
                    doSkuLoad(ajaxInfo);
                }
            });
        }
    }

    private void doSkuLoad(AjaxInfo ajaxInfo) {
        if (ajaxInfo.IsSuccess) {
            try {
                mSkuInfo = (SkuInfo) ajaxInfo.Obj;
                if(mSkuInfo == null){
                    DialogJst.showError(mBaseActivity, "服务器请求数据异常，请退出重试", 3);
                    setFocus(skuEdit, true);
                    return;
                }

                String skuId = mSkuInfo.SkuId;
                et_package_sku.setText(skuId);
                if (mCheckOutOrder != null && mCheckOutOrder.Items != null) {
                    // Each successful packaging scan appends another line marked as packaging. Its
                    // quantity equals the order quantity and it is already fully checked, so it
                    // adds nothing to the remaining count.
                    CheckoutOrderItemModel itemModel = new CheckoutOrderItemModel();
                    itemModel.qty = mCheckOutOrder.qty;
                    itemModel.checked_qty = mCheckOutOrder.qty;
                    itemModel.left_qty = 0;
                    itemModel.is_gift = false;
                    itemModel.item_type = "包材";
                    itemModel.sku_id = et_package_sku.getText().toString();
                    mCheckOutOrder.Items.add(itemModel);
                }

                setFocus(et_package_sku, false);

                // Label items are walked through only when the config requires them and the order
                // is not yet checked out. Otherwise focus returns to the SKU field.
                if (WmsConfig.getInstance().getConfig().IsNeedCheckItemLabels && mCheckOutOrder != null && !mCheckOutOrder.is_checkout && mCheckOutOrder.labelItems != null && !mCheckOutOrder.labelItems.isEmpty()) {
                    for (int i = 0; i < mCheckOutOrder.labelItems.size(); i++) {
                        renderItem(mCheckOutOrder.labelItems.get(i), mCheckOutOrder.labelItems.get(i).qty, true);
                    }

                    // The remaining count shown comes from the last label item after all of them
                    // are rendered.
                    leftQtyText.setText(String.valueOf(mCheckOutOrder.labelItems.get(mCheckOutOrder.labelItems.size() - 1).left_qty));
                    updateProductUi();
                    preCheckout(true);
                } else {
                    setFocus(skuEdit, true);
                }
            } catch (Exception ex) {
                DialogJst.showError(mBaseActivity, ex, 4);
            }
        } else {
            DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
            setFocusAndSetText(et_package_sku, "");
        }
    }

    private void getSn(final String barcode) {
        List<Object> args = new ArrayList<>();
        args.add(barcode);
        try {
            post("/app/wms/outcheck/CheckoutWave.aspx#isAllowReturnValue=true", "CheckAndGetSkuSn", args, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        @SuppressWarnings("static-access")
                        AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                        if (ajaxInfo.IsSuccess) {
                            String skuid = ajaxInfo.SrcReturnValue;
                            if (!StringUtil.isEmpty(skuid)) {
                                CheckoutOrderItemModel find_item = null;//先看这个sn能否找到商品
                                // There is no break, so when several lines match, the last one
                                // wins. A line qualifies only while it still has quantity left,
                                // unless _IsPos is set.
                                for (CheckoutOrderItemModel item : mCheckOutOrder.Items) {
                                    if ((item.left_qty > 0 || _IsPos) && skuid.equalsIgnoreCase(item.sku_id)) {
                                        find_item = item;
                                    }
                                }

                                if (find_item != null) {
                                    // A pending supplier code is attached to the first item
                                    // matched after it was scanned and then cleared, so it is used
                                    // once.
                                    if (mSupplierCode.length() > 0) {
                                        if (null == find_item.perCodes) {
                                            find_item.perCodes = new ArrayList<>();
                                        }
                                        find_item.perCodes.add(mSupplierCode);
                                        mSupplierCode = "";
                                        isSplite = false;
                                    }
                                    // Duplicate checking and serial storage apply only when the
                                    // scanned code is a serial and not a pack code. They also run
                                    // when no SKU info has been loaded yet.
                                    if (_WMSSetting.SkuSnActivated && (mSkuInfo == null || mSkuInfo.isSkuSn())) {//扫描的标识不是箱唯一码才走去重逻辑
                                        if (!verifySkuSn(barcode)) {
                                            setErrorInfo("该唯一码已扫描");
                                            setFocusAndSetText(skuEdit, "");
                                            return;
                                        }

                                        // The scan is stored as a serial only if it is not the
                                        // item's own SKU id, SKU code or one of its alternate ids.
                                        // Alternate ids are compared in upper case.
                                        if (!(barcode.equalsIgnoreCase(find_item.sku_id) || barcode.equalsIgnoreCase(find_item.sku_code)) && (null == find_item.other_skuids || !find_item.other_skuids.contains(barcode.toUpperCase()))) {
                                            // 存储商品的sn
                                            if (find_item.sku_sn == null) {
                                                find_item.sku_sn = new ArrayList<>();
                                            }
                                            find_item.sku_sn.add(barcode);
                                        }
                                    }
                                    // With quantity checking and serials both on, a line with
                                    // exactly 1 left is checked out at once. Otherwise the count
                                    // comes from per-each mode, a prefilled remaining quantity, or
                                    // manual entry.
                                    if (_WMSSetting.CheckQty && WmsConfig.getInstance().getConfig().SkuSnActivated) {
                                        if (find_item.left_qty == 1) {
                                            checkout(find_item, 1);
                                        } else {
                                            if (leftQtyText != null) {
                                                leftQtyText.setText(String.valueOf(find_item.left_qty));
                                            }
                                            if(isByEach){
                                                checkout(find_item, 1);
                                            } else if(JustSP.get().getBoolean("key_check_fill_num", false)){
                                                setFocusAndSetTextNoDelay(qtyEdit, String.valueOf(find_item.left_qty));
                                                // The prefilled remaining quantity is selected so
                                                // that typing replaces it.
                                                qtyEdit.setSelection(0, qtyEdit.getText().toString().length());
                                            } else {
                                                qtyLayout.setVisibility(View.VISIBLE);
                                                setFocusAndSetText(qtyEdit, "");
                                            }
                                        }
                                    } else {
                                        checkout(find_item, 1);
                                    }
                                } else {
                                    // When no line matches, a repeated serial is reported first.
                                    // Only after that does pack checkout get a chance to handle
                                    // the code.
                                    if (_WMSSetting.SkuSnActivated && !verifySkuSn(barcode)) {
                                        setErrorInfo("该唯一码(序列号)已扫描");
                                        setFocusAndSetText(skuEdit, "");
                                    } else if(WmsConfig.getInstance().getConfig().WmsCheckoutByPack){
                                        checkOutByPackSingle();
                                    } else {
                                        setErrorInfo("订单不需要该商品[" + barcode + "]或者已经完成验货");
                                        setFocusAndSetText(skuEdit, "");
                                    }
                                }
                            } else {
                                setErrorInfo("扫描的唯一码错误");
                                setFocusAndSetText(skuEdit, "");
                            }
                        } else {
                            DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
                            setFocusAndSetText(skuEdit, "");
                        }
                    } catch (Exception ex) {
                        setErrorInfo(ex.getMessage());
                        setFocusAndSetText(skuEdit, "");
                    }
                }
            });
        } catch (Exception ex) {
            setErrorInfo(ex.getMessage());
            setFocusAndSetText(skuEdit, "");
        }
    }

    /**
     * The exact key is tried first, then the upper-case key. If neither exists, the input is
     * returned unchanged. For example, "ab1" maps through "AB1" when only the upper-case key is
     * present.
     */
    public String findSeedSkuId(String skId) {
        JSONObject skusn = mCheckOutOrder.Skusns;
        if (null != skusn) {
            if (skusn.containsKey(skId)) {
                return StringUtil.getString(skusn, skId, "");
            } else {
                String skId2 = skId.toUpperCase();
                if (skusn.containsKey(skId2)) {
                    skId = StringUtil.getString(skusn, skId2, "");
                }
            }
        }
        return skId;
    }

    //是否播放有赠品
    private void playGift(long delay) {
        // Nothing is scheduled when the order has no gift.
        if (hasGift) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    WaveSound.getInstance().playHasGift(mBaseContext);
                }
            }, delay);
        }
    }

    //只扫描快递单时的完成处理
    private void onlyScanExpress() {
        setEndInfo("操作成功，请确认是否有赠品并手工添加");
        setFocusAndSetText(lidEdit, "");
        mLayoutPartner.setVisibility(View.GONE);
        mTvPartnerName.setText("");

        statusText.setText("");

        WaveSound.getInstance().playCheckoutFinish(this);
        // The 1000 ms delay lets the gift sound follow the finish sound instead of overlapping it.
        playGift(1000);
    }

    //提交包材
    private void checkPackaged(long io_id, String packageSn) {
        final List<Object> args = new ArrayList<>();
        args.add(io_id);
        args.add(packageSn);
        try {
            // The handler holds the activity weakly, so a reply arriving after the activity is
            // gone is consumed and ignored.
            post("/app/wms/outcheck/CheckoutWave.aspx#isAllowReturnValue=true", "Package", args, new Handler(new WeakHandlerCallback<ErpCheckout2Activity>(this) {
                @Override
                public boolean handleMessage(Message msg) {
                    final ErpCheckout2Activity activity = mContext.get();
                    if (activity == null) {
                        return true;
                    }

                    try {
                        @SuppressWarnings("static-access")
                        AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                        if (ajaxInfo.IsSuccess) {
                            activity.setFocus(et_package_sku, false);
                            activity.et_package_sku.setText("");
                            // The package field is cleared before the finish handling, so the next
                            // scan starts empty.
                            activity.onlyScanExpress();
                        } else {
                            DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
                            activity.setFocusAndSetText(et_package_sku, "");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        activity.setErrorInfo(ex.getMessage());
                        activity.setFocusAndSetText(et_package_sku, "");
                    }

                    return true;
                }
            }
            ));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
