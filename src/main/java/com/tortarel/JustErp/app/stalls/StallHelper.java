/*
 * Sends storefront and warehouse requests on behalf of one ErpBaseActivity: looking up a SKU by
 * code, loading its stall details and bins, resolving a bin name to an id, saving an off-shelf
 * quantity, creating a transfer order, and opening a list picker. Each request posts a method name
 * and a positional parameter list to a server page through JustRequestUtil. It reports back
 * through OnSuccessListener with an untyped Object whose real type depends on the method:
 * SkuInfoModel, an ArrayList of BinModel, a bin id String, or the raw response. Failures reported
 * by the request show an error dialog on the activity and do not call the listener.
 */
package com.tortarel.JustErp.app.stalls;

import android.content.Intent;
import android.os.Handler;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.stalls.pandian.SaveOtherInRequestModel;
import com.tortarel.JustErp.app.stalls.refactor.model.BinModel;
import com.tortarel.JustErp.app.stalls.refactor.model.SkuInfoModel;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;

import java.util.ArrayList;
import java.util.List;

public class StallHelper{
    private CommonRequest request;
    /**
     * Context for every request, loading dialog, error dialog and toast this helper raises.
     */
    ErpBaseActivity activity;

    public StallHelper(ErpBaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Looks up the code typed into tvSkuName and shows a loading dialog until the reply arrives.
     * On success it copies five SkuInfo fields into a new SkuInfoModel for the listener. Otherwise
     * it shows the server message, then clears and refocuses the field so the next entry starts
     * empty.
     */
    public void getSkuInfo(final EditText tvSkuName, final OnSuccessListener onSuccessListener) {
        if (request == null) {
            request = new CommonRequest();
        }
        DialogJst.startLoading(activity);
        CommonRequest.getSkuInfo(activity, tvSkuName.getText().toString(),
                new CommonRequest.OnSkuLoadListener() {
                    @Override
                    public void onSkuLoaded(AjaxInfo info) {
                        // Dismissed before branching so that both outcomes close the loading
                        // dialog.
                        DialogJst.stopLoading();
                        if (info.IsSuccess) {
                            SkuInfo skuInfo = (SkuInfo) info.Obj;
                            SkuInfoModel model = new SkuInfoModel();
                            model.sku_id = skuInfo.SkuId;
                            model.i_id = skuInfo.IId;
                            model.properties_value = skuInfo.PropertiesValue;
                            model.pic = skuInfo.pic;
                            model.name = skuInfo.name;
                            onSuccessListener.onSuccess(model);
                        } else {
                            DialogJst.showError(activity, info.ErrorMsg, 3);
                            activity.setFocusAndSetText(tvSkuName, "");
                        }
                    }
                });
    }

    /**
     * Posts LoadSkuInfo with the parameters in the order skuid, drpId, 0, and puts isscan=1 and
     * the warehouse id in the query; for wsmId 123 the page becomes
     * sale_new.aspx?isscan=1&owner_co_id=123.
     */
    public void loadSkuInfo(String skuid, String drpId, String wsmId, OnSuccessListener onSuccessListener) {
        List<Object> params = new ArrayList<>();
        params.add(skuid);
        params.add(drpId);
        params.add(0);
        String url = "?isscan=1&owner_co_id=" + wsmId;
        JustRequestUtil.post(activity, "/app/storefront/bill/sale_new.aspx" + url, "LoadSkuInfo", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String data, String errorMsg) {
                // Stays null unless the reply parses to an object with a sku key, so the check
                // below covers an empty reply, an unparsable reply and a missing key alike.
                SkuInfoModel model = null;
                if (!StringUtil.isEmpty(data)) {
                    JSONObject jsonObject = JSONObject.parseObject(data);
                    if (jsonObject != null && jsonObject.containsKey("sku")) {
                        String sku = jsonObject.getString("sku");
                        model = JSONObject.parseObject(sku, SkuInfoModel.class);
                        // playEnd runs only on the path that hands a model to the listener.
                        activity.playEnd();
                        onSuccessListener.onSuccess(model);
                    }
                }
                if (model == null) {
                    DialogJst.showError(activity, "未查到相关商品", 3);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                DialogJst.showError(activity, errorMsg, 3);
            }
        });
    }

    /**
     * Posts FindSkuBin with skuid and wms_co_id and parses the data array into BinModel items; an
     * empty reply or one without a data key ends silently, with no listener call and no message.
     */
    public void findSkuBin(String skuid, String wms_co_id, OnSuccessListener onSuccessListener) {
        List<Object> params = new ArrayList<>();
        params.add(skuid);
        params.add(wms_co_id);
        JustRequestUtil.post(activity, "/app/storefront/bill/sale_new.aspx", "FindSkuBin", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String data, String errorMsg) {
                if (!StringUtil.isEmpty(data)) {
                    JSONObject jsonObject = JSONObject.parseObject(data);
                    if (jsonObject != null && jsonObject.containsKey("data")) {
                        String sku = jsonObject.getString("data");
                        ArrayList<BinModel> binlist = (ArrayList<BinModel>) JSONObject.parseArray(sku, BinModel.class);
                        onSuccessListener.onSuccess(binlist);
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                DialogJst.showError(activity, errorMsg, 2);
            }
        });
    }

    /**
     * Resolves a bin name through CheckBin and passes the bin_id value on as a String; if the key
     * is absent, the listener is not called.
     */
    public void getBindId(String binName, OnSuccessListener onSuccessListener) {
        List<Object> params = new ArrayList<>();
        params.add(binName);
        JustRequestUtil.post(activity, "/app/wms/ToPack/ToPack.aspx", "CheckBin", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String data, String errorMsg) {
                JSONObject jsonObject = JSONObject.parseObject(data);
                if (jsonObject != null) {
                    if (jsonObject.containsKey("bin_id")) {
                        String bin_id = jsonObject.getString("bin_id");
                        onSuccessListener.onSuccess(bin_id);
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                DialogJst.showError(activity, errorMsg, 2);
            }
        });
    }


    /**
     * Posts SaveQty with five positional parameters, the second and fourth being empty strings,
     * and hands the raw reply to the listener unchanged.
     */
    public void offShelves(String mBinId, String mSkuId, int qty, OnSuccessListener onSuccessListener) {
        List<Object> params = new ArrayList<>();
        params.add(mBinId);
        params.add("");
        params.add(mSkuId);
        params.add("");
        params.add(qty);
        JustRequestUtil.post(activity, "/app/wms/ToPack/ToPack.aspx", "SaveQty", params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(Object data, String errorMsg) {
                onSuccessListener.onSuccess(data);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                DialogJst.showError(activity, errorMsg, 2, new Handler());
            }
        });
    }

    /**
     * Builds a Confirmed transfer from the fromWms warehouse to the toWms warehouse, with one line
     * per SKU carrying its checked_qty as text and isdelete false. The header and the lines are
     * sent as two JSON strings, header first. Two SKUs with checked quantities 3 and 5 give line
     * quantities "3" and "5"; an empty list sends an empty lines array.
     */
    public void createDiaonoOrder(ArrayList<SkuInfoModel> skuInfoModels, String remark, String fromWmsId, String fromWmsName, String toWmsName, String toWmsId, OnSuccessListener onSuccessListener) {
        List<Object> params = new ArrayList<>();
        SaveOtherInRequestModel model = new SaveOtherInRequestModel();
        model.param1 = new SaveOtherInRequestModel.Param1();
        model.param1.wh_id = fromWmsId;
        model.param1.warehouse = fromWmsName;

        model.param1.link_warehouse = toWmsName;
        model.param1.link_wh_id = toWmsId;
        model.param1.remark = remark;
        model.param1.status = "Confirmed";
        model.param2s = new ArrayList<>();
        for (SkuInfoModel skuModel : skuInfoModels) {
            SaveOtherInRequestModel.Param2 param2 = new SaveOtherInRequestModel.Param2();
            param2.sku_id = skuModel.sku_id;
            param2.qty = skuModel.checked_qty + "";
            param2.isdelete = false;
            model.param2s.add(param2);
        }
        params.add(JSONObject.toJSONString(model.param1));
        params.add(JSONObject.toJSONString(model.param2s));
        JustRequestUtil.post(activity, "/app/storefront/wms/Inout.aspx", "SaveAllocate", params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(Object data, String errorMsg) {
                // The toast is shown before the listener runs.
                activity.showToast("操作成功");
                onSuccessListener.onSuccess(data);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                DialogJst.showError(activity, errorMsg, 2);
            }
        });
    }


    /**
     * Opens JstSearchListNewActivity with the title and the JSON list in its extras, passing
     * requestCode so the activity can match the reply.
     */
    public void chooseListValue(String title, String jsonStr, int requestCode) {
        Intent intent = new Intent(activity, JstSearchListNewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("jsonStr", jsonStr);
        activity.startActivityForResultAni(intent,requestCode);
    }

    public void loadSkuInfo(String s, String value, OnSuccessListener onSuccessListener) {
    }

    /**
     * Single callback shared by all requests; the receiver must cast the argument to the type the
     * calling method delivers.
     */
    public interface OnSuccessListener {
        void onSuccess(Object object);
    }
}
