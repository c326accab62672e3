/*
 * Static, stateless wrappers around the server calls used by the stall screens. Most methods post
 * a method name and an optional parameter list to a page URL through JustRequestUtil and relay the
 * result to the caller's callback. For product lists, they unwrap ProductDataListModel and pass on
 * only its datas list. loadSkuInfo instead goes through WMSHttpUtil with an Android Handler, reads
 * the JSON reply by hand, and turns server-side errors into onFailure calls.
 */
package com.tortarel.JustErp.app.stalls.refactor.manager;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.stalls.refactor.model.NewSupplierModel;
import com.tortarel.JustErp.app.stalls.refactor.model.ProductDataListModel;
import com.tortarel.JustErp.app.stalls.refactor.model.ProductInfoModel;
import com.tortarel.JustErp.app.stalls.refactor.model.SkuInfoModel;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.BillSkuInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;

import java.util.ArrayList;
import java.util.List;

public class StallDataManager {

    //region 商品列表相关
    //获取供应商列表
    public static void getSupplierList(BaseActivity baseActivity, final RequestCallBack<NewSupplierModel> callBack) {
        // Fixed page and method name with no parameters; the supplier model is passed through
        // unchanged.
        JustRequestUtil.post(baseActivity, "/app/storefront/drpbill/sale_new.aspx", "GetSupplyer", new RequestCallBack<NewSupplierModel>() {
            @Override
            public void onSuccess(NewSupplierModel dataModel, String msg) {
                callBack.onSuccess(dataModel, msg);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callBack.onFailure(errorCode, errorMsg);
            }
        });
    }

    //获取SKU数据
    public static void loadSkuInfo(final BaseActivity baseActivity, String skuCode, String supId, final RequestCallBack<BillSkuInfo> callBack) {
        // Parameters are sent in this order: SKU code, supplier id, then the integer 0.
        List<Object> list = new ArrayList<>();
        list.add(skuCode);
        list.add(supId);
        list.add(0);

        // The supplier id also goes in the query string as wms_co_id. A Handler built with no
        // arguments binds to the calling thread's Looper, so this must be called from a thread
        // that has one.
        WMSHttpUtil.postObject("/app/storefront/drpbill/sale_new.aspx" + "?wms_co_id=" + supId, "LoadSkuInfo", list, baseActivity, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                    // A failed transport result ends in onFailure without a dialog.
                    if (ajaxInfo.IsSuccess) {
                        JSONObject json = (JSONObject) ajaxInfo.Obj;
                        if (json != null) {
                            // When success is "0", an error dialog is shown and onFailure
                            // runs. A null response object runs neither callback method.
                            if (json.getString("success").equals("0")) {
                                DialogJst.showError(baseActivity, json.getString("error"), 3);
                                callBack.onFailure(0, json.getString("error"));
                            } else {
                                // The reply's "sku" object replaces json; if it is absent,
                                // onFailure reports that there is no SKU data.
                                json = json.getJSONObject("sku");
                                if (json != null) {
                                    BillSkuInfo skuInfo = new BillSkuInfo();
                                    // The SKU model is filled from the "sku" object and handed
                                    // over with an empty message.
                                    skuInfo.FillWithData(json);
                                    callBack.onSuccess(skuInfo, "");
                                } else {
                                    callBack.onFailure(0, "没有sku数据");
                                }
                            }
                        }
                    } else {
                        callBack.onFailure(0, "请求失败");
                    }
                } catch (Exception ex) {
                    // Any exception while reading the response, such as a failed cast or a missing
                    // "success" key, ends in a dialog and onFailure.
                    DialogJst.showError(baseActivity, ex, 4);
                    callBack.onFailure(0, "请求失败");
                }
            }
        });
    }
    //endregion

    //region 选择商品&选择SKU相关
    //加载默认商品列表
    public static void loadDefaultProductListForWholesale(BaseActivity mBaseActivity, String url, final RequestCallBack<List<ProductInfoModel>> callBack) {
        // The default wholesale list is requested with a single parameter, 0, under the method
        // name LoadShowData.
        List<Object> paramList = new ArrayList<>();
        paramList.add(0);

        JustRequestUtil.post(mBaseActivity, url, "LoadShowData", paramList, new RequestCallBack<ProductDataListModel>() {
            @Override
            public void onSuccess(ProductDataListModel dataModel, String msg) {
                // Only the datas list reaches the caller; any other fields of the response model
                // are dropped.
                callBack.onSuccess(dataModel.datas, msg);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callBack.onFailure(errorCode, errorMsg);
            }
        });
    }

    //加载商品列表
    public static void loadProductList(BaseActivity mBaseActivity, String url, List<Object> paramList, final RequestCallBack<List<ProductInfoModel>> callBack) {
        // The same call serves both first pages and further pages; the caller's parameter list
        // alone decides which page is asked for.
        JustRequestUtil.post(mBaseActivity, url, "SearchItemPage", paramList, new RequestCallBack<ProductDataListModel>() {
            @Override
            public void onSuccess(ProductDataListModel dataModel, String msg) {
                callBack.onSuccess(dataModel.datas, msg);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callBack.onFailure(errorCode, errorMsg);
            }
        });
    }

    //加载SKU列表
    public static void loadSkuListByProductId(BaseActivity mBaseActivity, String loadSkuMethod, String url, List<Object> paramList, final RequestCallBack<List<SkuInfoModel>> callBack) {
        // The method name is a parameter, so the caller chooses which server method returns the
        // SKUs; the response list is forwarded as is.
        JustRequestUtil.post(mBaseActivity, url, loadSkuMethod, paramList, new RequestCallBack<List<SkuInfoModel>>() {
            @Override
            public void onSuccess(List<SkuInfoModel> dataList, String msg) {
                callBack.onSuccess(dataList, msg);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callBack.onFailure(errorCode, errorMsg);
            }
        });
    }
    //endregion
}
