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
import com.tortarel.JustErp.app.wms.erp.checkout.CheckoutHelper;
import com.tortarel.JustErp.app.wms.erp.checkout.model.CheckOutByPackBean;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.erp.CheckoutOrderItemModel;
import com.tortarel.JustErp.lib.logic.model.erp.CheckoutOrderModel;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.small.RouterUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Checkout screen. It loads an order from a scanned serial number or order code, matches each scan
 * to an order item, and can hand the order to the item list or hang it.
 */
public class ErpCheckout2Activity extends ErpBaseActivity implements android.view.View.OnClickListener {

    private EditText skuEdit;
    private EditText lidEdit;
    private View lidLayout;
    private TextView statusText;

    private EditText et_package_sku;

    private TextView numberText;
    private CheckoutOrderModel mCheckOutOrder = null;

    private String mSkuSn = null;
    private String mSkuOrderCode = null;

    private int mNumber = 0;
    private int mTempNumber = 0;

    private LinearLayout mLayoutPartner;
    private TextView mTvPartnerName;
    private List<String> mPackList=new ArrayList<>();

    /**
     * Builds the pack checkout request. PackIds refers to mPackList itself, not a copy. r_qty is
     * always 0. Items that carry srcInfoModels are left out.
     */
    protected CheckOutByPackBean checkOutByPackBean(){
        CheckOutByPackBean checkOutByPackBean=new CheckOutByPackBean();
        checkOutByPackBean.IOId=mCheckOutOrder.io_id;
        checkOutByPackBean.PackIds=mPackList;
        checkOutByPackBean.PackageMaterials="";
        checkOutByPackBean.XConfirm=false;
        checkOutByPackBean.LcIds="";
        List<CheckOutByPackBean.ItemBean> list=new ArrayList<>();
        if(mCheckOutOrder != null && !mCheckOutOrder.Items.isEmpty()) {
            for (CheckoutOrderItemModel item : mCheckOutOrder.Items) {
                if (item.srcInfoModels != null && item.srcInfoModels.size() > 0) {
                    continue;
                }
                CheckOutByPackBean.ItemBean itemBean = new CheckOutByPackBean.ItemBean();
                itemBean.sku_id = item.sku_id;
                itemBean.i_id = "";
                itemBean.qty = item.qty;
                itemBean.checked_qty = item.checked_qty;
                itemBean.r_qty = 0;
                // An item with no serials sends "" rather than null.
                itemBean.sku_sn = (item.sku_sn != null && item.sku_sn.size() > 0) ? StringUtil.listToString(item.sku_sn, ",") : "";
                itemBean.price = item.price;
                // Any non-empty item_type is sent as "包材", and an empty one as "".
                itemBean.item_type = StringUtil.isEmpty(item.item_type) ? "" : "包材";
                list.add(itemBean);
            }
        }
        checkOutByPackBean.Items=list;
        return checkOutByPackBean;
    }

    private boolean isScanSn=false;
    /**
     * Returns false if skuSn is already listed on an item, so the serial counts as scanned.
     * Returns true when no order is loaded. Items with srcInfoModels or no sku_sn list are
     * ignored.
     */
    protected boolean verifySkuSn(String skuSn) {
        if (mCheckOutOrder != null && !mCheckOutOrder.Items.isEmpty()) {
            for (CheckoutOrderItemModel item : mCheckOutOrder.Items) {
                if ((item.srcInfoModels != null && item.srcInfoModels.size() > 0) || item.sku_sn == null)
                    continue;
                if (item.sku_sn.contains(skuSn)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Loads the order that owns a scanned serial number, then replays the serial as a normal SKU
     * scan.
     */
    protected void loadOrderBySkusn(final String sku) {
        List<Object> parameters = new ArrayList<Object>();
        parameters.add(sku);

        try {
            post("/app/wms/outcheck/CheckoutWave.aspx#isAllowReturnValue=true", "LoadOrderBySkusn", parameters, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        AjaxInfo info = (AjaxInfo) msg.obj;
                        if (info.IsSuccess) {
                            if (info.Obj == null) {
                                setErrorInfo("805接口返回参数错误,请重新扫描或检查网络");
                                return;
                            }

                            // parseCheckoutOrder must run first, because the following lines read
                            // mCheckOutOrder.
                            parseCheckoutOrder((JSONObject) info.Obj);
                            lidEdit.setText(mCheckOutOrder.l_id);
                            renderOrder();
                            setPartnerName();
                            if(!StringUtil.isEmpty(et_package_sku.getText().toString())){
                                getSkuInfo(et_package_sku.getText().toString());
                            }
                            // Raised before the SKU field is filled and processed, and never reset
                            // here.
                            isScanSn=true;
                            skuEdit.setText(sku);
                            skuIdKeyPress();
                        } else {
                            DialogJst.showError(mBaseActivity, info.ErrorMsg, 3);
                            setFocusAndSetText(skuEdit, "");
                        }
                    } catch (Exception err) {
                        setErrorInfo(err.getMessage());
                    }
                }
            });
        } catch (Exception err) {
            setErrorInfo(err.getMessage());
            setFocusAndSetText(skuEdit, "");
        }
    }

    /**
     * Same flow as loadOrderBySkusn for an order code. It does not look up the package SKU or
     * touch isScanSn.
     */
    protected void loadOrderByOrderCode(final String code) {
        List<Object> parameters = new ArrayList<Object>();
        parameters.add(code);

        try {
            post("/app/wms/outcheck/CheckoutWave.aspx#isAllowReturnValue=true", "LoadOrderByOrderCode", parameters, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        AjaxInfo info = (AjaxInfo) msg.obj;
                        if (info.IsSuccess) {
                            if (info.Obj == null) {
                                setErrorInfo("844接口返回参数错误,请重新扫描或检测网络");
                                return;
                            }

                            parseCheckoutOrder((JSONObject) info.Obj);
                            lidEdit.setText(mCheckOutOrder.l_id);
                            renderOrder();
                            setPartnerName();
                            skuEdit.setText(code);
                            skuIdKeyPress();
                        } else {
                            DialogJst.showError(mBaseActivity, info.ErrorMsg, 3);
                            setFocusAndSetText(skuEdit, "");
                        }
                    } catch (Exception err) {
                        setErrorInfo(err.getMessage());
                    }
                }
            });
        } catch (Exception err) {
            setErrorInfo(err.getMessage());
            setFocusAndSetText(skuEdit, "");
        }
    }

    public interface InnerCallback {
        void callback(CheckoutOrderItemModel item);
    }

    /**
     * Resolves a scan to an order item and reports it through the callback. Every path reaches the
     * callback with null or an item, then returns. In order-code mode the scan is swapped for the
     * value stored under that code. A serial-number scan keeps the raw text in mSkuSn and
     * continues with the derived SKU id.
     */
    protected void findItem(boolean justSkuId, String skuid, final InnerCallback callback) {
        mSkuSn = null;
        mSkuOrderCode = null;
        if (_OrderCode) {
            if (scanedOrderCode(skuid)) {
                setErrorInfo("该订单码已扫描");
                if (callback != null) {
                    callback.callback(null);
                    return;
                }
            }

            mSkuOrderCode = skuid;
            skuid = calcOrderCode(skuid);
            if (StringUtil.isEmpty(skuid)) {
                setErrorInfo("错误的该订单码");
                if (callback != null) {
                    callback.callback(null);
                    return;
                }
            }
        } else if (isSKUSN(skuid, null)) {
            mSkuSn = skuid;
            skuid = calcScanSkuId(skuid);
        }

        if (mCheckOutOrder != null) {
            // Recording the code as a key is what makes scanedOrderCode reject it next time. The
            // value it mapped to is replaced by null.
            if (!StringUtil.isEmpty(mSkuOrderCode))
                mCheckOutOrder.OrderCodes.put(mSkuOrderCode, null);

            if (mCheckOutOrder.Items == null) {
                if (callback != null) {
                    callback.callback(null);
                    return;
                }
            }

            // 扫描的是序列号时先按序列号匹配
            if (!StringUtil.isEmpty(mSkuSn)) {
                // Items with nothing left to check are skipped unless _IsPos. A match with a null
                // callback falls through to the next pass.
                for (CheckoutOrderItemModel item : mCheckOutOrder.Items) {
                    if (item.left_qty <= 0 && !_IsPos) {
                        continue;
                    }
                    // A match is accepted in four cases. The first: force-scan is off and the item
                    // is serial-tracked. The second: GetSeriesNumberSku is off, or the item is not
                    // serial-tracked. In both, the scan may equal sku_id, sku_code or an
                    // other_skuids entry, or fit the serial pattern. The third: with force-scan
                    // on, a serial-tracked item matches only by the serial pattern. The fourth:
                    // with force-scan on, GetSeriesNumberSku on and the local CHECKOUT_SN flag
                    // set, the code match is also allowed.
                    if (((!_WMSSetting.IsForceScanSkuSnByCheckOut && item.IsSeriesNumber && isSkuJudgeWithSkucode(mSkuSn, item))
                            || ((!_WMSSetting.GetSeriesNumberSku || !item.IsSeriesNumber) && isSkuJudgeWithSkucode(mSkuSn, item))
                            || (_WMSSetting.IsForceScanSkuSnByCheckOut && item.IsSeriesNumber && isSkuSn(mSkuSn, item.num_sku_id))
                            || (_WMSSetting.IsForceScanSkuSnByCheckOut && _WMSSetting.GetSeriesNumberSku && JustSP.get().getBoolean("CHECKOUT_SN", false) && isSkuJudgeWithSkucode(mSkuSn, item)))
                            && callback != null) {
                        callback.callback(item);
                        return;
                    }
                }
            }

            CheckoutOrderItemModel r = null;
            boolean isScaned = false;
            for (CheckoutOrderItemModel item : mCheckOutOrder.Items) {
                // Items with srcInfoModels are matched on exact sku_id or sku_code. They are
                // returned before the remaining-quantity skip, so they are found even when
                // left_qty is 0.
                if ((!item.IsSeriesNumber || !_WMSSetting.IsForceScanSkuSnByCheckOut)
                        && !StringUtil.isEmpty(skuid) && (skuid.equalsIgnoreCase(item.sku_id) || skuid.equalsIgnoreCase(item.sku_code))
                        && item.srcInfoModels != null && item.srcInfoModels.size() > 0) {
                    if (callback != null) {
                        callback.callback(item);
                        return;
                    }
                }

                if ((item.left_qty <= 0 && !_IsPos)) {
                    continue;
                }

                // Same four cases as the serial pass, but isSkuJudgeNormal ignores sku_code. Only
                // the last case still accepts a sku_code match.
                if ((_WMSSetting.IsForceScanSkuSnByCheckOut == false && item.IsSeriesNumber && isSkuJudgeNormal(skuid, item))
                        || ((!_WMSSetting.GetSeriesNumberSku || item.IsSeriesNumber == false) && isSkuJudgeNormal(skuid, item))
                        || (_WMSSetting.IsForceScanSkuSnByCheckOut && item.IsSeriesNumber && isSkuSn(skuid, item.num_sku_id))
                        || (_WMSSetting.IsForceScanSkuSnByCheckOut && _WMSSetting.GetSeriesNumberSku && JustSP.get().getBoolean("CHECKOUT_SN", false) && isSkuJudgeWithSkucode(skuid, item))
                ) {
                    if (callback != null) {
                        callback.callback(item);
                        return;
                    }

                    // Reached only with a null callback.
                    continue;
                }

                // 按商品编码匹配时取第一个
                if ((!justSkuId
                        && !(item.left_qty <= 0 && !_IsPos)
                        && skuid.equalsIgnoreCase(item.sku_code))) {
                    r = item;
                    isScaned = true;
                    break;
                }
            }

            // The sku_code fallback applies only when justSkuId is false. It takes the first item
            // with quantity left.
            if (isScaned && callback != null) {
                callback.callback(r);
                return;
            }
        }

        if (callback != null)
            callback.callback(null);
    }

    /**
     * other_skuids is checked against the upper-cased scan. Entries in it must therefore be upper
     * case to match, while sku_id and sku_code ignore case.
     */
    private boolean isSkuJudgeWithSkucode(String skuid,CheckoutOrderItemModel item){
        boolean flag=skuid.equalsIgnoreCase(item.sku_id) || skuid.equalsIgnoreCase(item.sku_code)
                || (item.other_skuids != null && item.other_skuids.contains(skuid.toUpperCase()))
                || isSkuSn(skuid, item.num_sku_id);
       return flag;
    }

    /**
     * Same as isSkuJudgeWithSkucode, except that sku_code is not compared.
     */
    private boolean isSkuJudgeNormal(String skuid,CheckoutOrderItemModel item){
        boolean flag=skuid.equalsIgnoreCase(item.sku_id)
                || (item.other_skuids != null && item.other_skuids.contains(skuid.toUpperCase()))
                || isSkuSn(skuid, item.num_sku_id);
        return flag;
    }

    /**
     * Serial pattern: the scan contains numSkuid, ignoring case. Its length is numSkuid plus
     * NumSkuSNLength, and the tail after numSkuid's length must be an integer. Example: numSkuid
     * "AB12" and length 4 give 8 characters, so "AB120007" qualifies when "0007" passes
     * StringUtil.isInteger.
     */
    private boolean isSkuSn(String skuid, String numSkuid) {
        if (!StringUtil.isEmpty(numSkuid)
                && StringUtil.containsIgnoreCase(skuid, numSkuid)
                && skuid.length() == numSkuid.length() +
                _WMSSetting.NumSkuSNLength.intValue()
                && StringUtil.isInteger(skuid.substring(numSkuid.length()))) {
            return true;
        }
        return false;
    }

    /**
     * Applies the same scan preprocessing as findItem but returns the item directly, or null.
     */
    protected CheckoutOrderItemModel findItemSn(String skuid) {
        mSkuSn = null;
        mSkuOrderCode = null;

        if (_OrderCode) {
            if (scanedOrderCode(skuid)) {
                setErrorInfo("该订单码已扫描");
                return null;
            }

            mSkuOrderCode = skuid;
            skuid = calcOrderCode(skuid);
            if (StringUtil.isEmpty(skuid)) {
                setErrorInfo("错误的该订单码");
                return null;
            }
        } else if (isSKUSN(skuid, null)) {
            mSkuSn = skuid;
            skuid = calcScanSkuId(skuid);
        }

        if (mCheckOutOrder != null) {
            if (!StringUtil.isEmpty(mSkuOrderCode))
                mCheckOutOrder.OrderCodes.put(mSkuOrderCode, null);

            if (mCheckOutOrder.Items == null)
                return null;

            // 有来源信息且编码一致的商品直接返回，否则按编码、其他编码或序列号前缀匹配
            for (CheckoutOrderItemModel item : mCheckOutOrder.Items) {
                if ((item.IsSeriesNumber && _WMSSetting.IsForceScanSkuSnByCheckOut == false)
                        || (!item.sku_id.equalsIgnoreCase(skuid) && !item.sku_code.equalsIgnoreCase(skuid))
                        || item.srcInfoModels == null || item.srcInfoModels.size() <= 0) {
                    if ((item.left_qty <= 0 && !_IsPos)
                            || (!skuid.equalsIgnoreCase(item.sku_id) && !skuid.equalsIgnoreCase(item.sku_code)
                            && (item.other_skuids == null || !item.other_skuids.contains(skuid.toUpperCase()))
                            && (StringUtil.isEmpty(item.num_sku_id) || !skuid.contains(item.num_sku_id)))) {
                        continue;
                    }
                    return item;
                }
                return item;
            }

            // The raw serial is compared with sku_id and sku_code. The aliases and num_sku_id use
            // the derived id.
            if (!StringUtil.isEmpty(mSkuSn)) {
                for (CheckoutOrderItemModel item : mCheckOutOrder.Items) {
                    if ((item.left_qty <= 0 && !_IsPos)
                            || (!mSkuSn.equalsIgnoreCase(item.sku_id) && !mSkuSn.equalsIgnoreCase(item.sku_code) &&
                            (item.other_skuids == null || !item.other_skuids.contains(skuid.toUpperCase()))
                            && (StringUtil.isEmpty(item.num_sku_id) || !skuid.contains(item.num_sku_id)))) {
                        continue;
                    }
                    return item;
                }
            }
        }

        return null;
    }

    /**
     * Returns false for an empty scan, when serials are not activated, when the formatted scan is
     * no longer than _NumSkuSNLength, or when its last _NumSkuSNLength characters are not an
     * integer. With length 4, "ABC0012" splits into "ABC" and "0012". If sn is given, the prefix
     * must equal sn, ignoring case, so sn "abc" passes.
     */
    public boolean isSKUSN(String skuid, String sn) {
        if (StringUtil.isEmpty(skuid))
            return false;

        // Trimming happens before the activation check. The lengths are measured only after
        // Utility.formatSkuSn.
        skuid = skuid.trim();
        if (_SkuSnActivated == false)
            return false;

        skuid = Utility.formatSkuSn(skuid);
        if (skuid.length() <= _NumSkuSNLength)
            return false;

        if (StringUtil.isInteger(skuid.substring(skuid.length() - _NumSkuSNLength)) == false)
            return false;

        if (!StringUtil.isEmpty(sn)) {
            sn = sn.trim();
            if (skuid.length() != sn.length() + _NumSkuSNLength)
                return false;

            return skuid.substring(0, skuid.length() - _NumSkuSNLength).equalsIgnoreCase(sn);
        }

        return true;
    }

    /**
     * No order means no code counts as scanned.
     */
    protected boolean scanedOrderCode(final String code) {
        if (mCheckOutOrder == null)
            return false;

        return mCheckOutOrder.OrderCodes.containsKey(code);
    }

    /**
     * Returns null when no order is loaded or the code is unknown. A known key gives its string,
     * or "" when the value is absent. Callers treat both null and "" as empty.
     */
    protected String calcOrderCode(final String code) {
        if (mCheckOutOrder != null) {
            final JSONObject data = mCheckOutOrder.OrderCodes;

            if (data.containsKey(code))
                return StringUtil.getString(data, code, "");
        }

        return null;
    }

    /**
     * No-order checking is signalled only by this exact marker text in the waybill field, after
     * formatInput.
     */
    protected boolean noOrderCheck() {
        String l_id = lidEdit.getText().toString();
        l_id=StringUtil.formatInput(l_id);
        return  l_id.equals("-无订单直接验货-");
    }

    /**
     * 打开订单商品列表
     */
    protected void showItems() {
        // Rows with srcInfoModels are skipped, so "id" is the position in the filtered list, not
        // the index in Items.
        if (mCheckOutOrder == null) {
            showToast("请输入快递单号确定订单");
            setFocus(lidEdit);
            return;
        }

        final JSONArray data = new JSONArray();
        int i = 0;
        for (CheckoutOrderItemModel model : mCheckOutOrder.Items) {
            if (model.srcInfoModels != null && model.srcInfoModels.size() > 0) {
                continue;
            }
            final JSONObject item = new JSONObject();
            String batch = "";
            if (!StringUtil.isEmpty(model.batchIdAndProducedDates)) {
                if (model.limitBatchProduced) {
                    batch = String.format("<br/><font color='red'>%s</font>", model.batchIdAndProducedDates);
                } else {
                    batch = String.format("<br/>%s", model.batchIdAndProducedDates);
                }
            }
            item.put("text",
                    (model.is_gift ? "[赠]" : "")
                            + (!StringUtil.isEmpty(model.combine_sku_id) ? ("[组]" + model.combine_sku_id + " ") : "")
                            + model.sku_id
                            + "  (" + model.checked_qty + "/" + model.qty + ")  "
                            + "<br/>" + model.name + ":" + model.properties_value
                            + batch
            );
            item.put("id", i);
            item.put("value", model.sku_id);
            // Fully checked rows are highlighted.
            if(model.checked_qty==model.qty){
                item.put("bgColor", "#c6fcbe");
            }
            data.add(item);
            i++;
        }
        if(mCheckOutOrder==null){
            showToast("订单信息为空，请重新扫描获取");
        }else {
            CheckoutHelper.getInstance().setCheckOutOrder(mCheckOutOrder);
            // The order goes through CheckoutHelper. The result arrives with request code 101.
            RouterUtil.startActivityForResult(this, "/wms/checkout/checkoutSkuList", 101);
        }
    }

    /**
     * The server is told first, and the layout changes only when it succeeds. Opening clears the
     * partner and status. Closing focuses the package-SKU field when INPUT_PACKAGE_SKUID is
     * "true", otherwise the SKU field.
     */
    protected void setScanLid(final boolean opened) {
        List<Object> parameters = new ArrayList<Object>();
        parameters.add(opened);

        try {
            postString("/app/wms/outcheck/CheckoutWave.aspx#isAllowReturnValue=true", "SetScanLid", parameters,
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            try {
                                AjaxInfo ret = (AjaxInfo) msg.obj;
                                if (ret.IsSuccess) {
                                    if (opened) {
                                        lidLayout.setVisibility(View.VISIBLE);
                                        setFocusAndSetText(lidEdit, "", 100L);

                                        mLayoutPartner.setVisibility(View.GONE);
                                        mTvPartnerName.setText("");
                                        statusText.setText("");
                                    } else {
                                        lidLayout.setVisibility(View.GONE);
                                        setFocusAndSetText(mSp.getString("INPUT_PACKAGE_SKUID").equals("true")?et_package_sku:skuEdit, "", 100L);
                                    }
                                }
                            } catch (Exception err) {
                                setErrorInfo(err.getMessage());
                            }
                        }
                    });
        } catch (Exception err) {
            setErrorInfo(err.getMessage());
        }
    }

    /***
     * 挂起当前的验货单
     */
    protected void hangCheckout() {
        // Hangs the order with its io_id and checked data after confirmation.
        if (mCheckOutOrder == null) {
            setErrorInfo("并未开始需要验货的订单");
            return;
        }
        DialogJst.sendConfrimMessage(mBaseActivity, "请确认挂起正在验货的订单", new android.os.Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Checked again because the order may have been cleared while the dialog was open.
                if (mCheckOutOrder == null) {
                    return;
                }
                List<Object> parameters = new ArrayList<Object>();
                parameters.add(mCheckOutOrder.io_id);
                parameters.add(buildCheckedData().toJSONString());
                try {
                    postString("/app/wms/outcheck/CheckoutWave.aspx#isAllowReturnValue=true", "HangCheckout",
                            parameters, new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    try {
                                        AjaxInfo ret = (AjaxInfo) msg.obj;
                                        if (ret.IsSuccess) {
                                            // The running count is kept before initCheckout resets
                                            // the order.
                                            mTempNumber = mNumber;
                                            numberText.setText(""
                                                    + mNumber);
                                            initCheckout();
                                        }
                                    } catch (Exception err) {
                                        setErrorInfo(err.getMessage());
                                    }
                                }
                            });
                } catch (Exception err) {
                    setErrorInfo(err.getMessage());
                }
            }
        });
    }
}
