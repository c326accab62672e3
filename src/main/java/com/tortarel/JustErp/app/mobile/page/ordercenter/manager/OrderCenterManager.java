/*
 * Places orders and looks up SKUs against the order and SKU web services. placeOrder chains two
 * calls: addOrder posts the order header, and when its handler gets what 0 with the parsed result,
 * addSku posts the items under the returned o_id. The caller's handler finally gets what 0 on
 * success or -1 on failure. placeOrderNew instead sends header and items in one AddOrderNew
 * request and reports through a RequestCallBack. Both first strip null or empty fields from the
 * caller's JSONObject, changing it in place.
 */
package com.tortarel.JustErp.app.mobile.page.ordercenter.manager;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.AddOrderResultModel;
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.AllOrderSkuInfo;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class OrderCenterManager {
    /**
     * The caller's handler gets what -1 with the AjaxInfo when the server rejects the order, and
     * an empty -1 when the reply could not be read. After a successful order it gets whatever
     * addSku sends.
     */
    public static void placeOrder(final BaseActivity activity, JSONObject jsonObject, final List<AllOrderSkuInfo> skuList,
                                  final Handler handler) {
        removeNullValue(jsonObject);
        addOrder(activity, jsonObject, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    AddOrderResultModel resultModel = (AddOrderResultModel) msg.obj;
                    // Items are inserted only after the order exists, because InsertSku needs the
                    // server-assigned o_id.
                    addSku(activity, resultModel.o_id, skuList, handler);
                } else if (msg.what == -1) {
                    Message sendMsg = Message.obtain();
                    sendMsg.what = -1;
                    sendMsg.obj = msg.obj;
                    handler.sendMessage(sendMsg);
                } else {
                    handler.sendEmptyMessage(-1);
                }
            }
        });

    }

    public static void placeOrderNew(BaseActivity activity, JSONObject jsonObject, List<AllOrderSkuInfo> skuList, RequestCallBack<AddOrderResultModel> callBack) {
        removeNullValue(jsonObject);
        // When the isOtherDoor flag is true, the logistics fields are set to the fixed other-door
        // values and the flag key itself is dropped before sending.
        if (StringUtil.getBooleanValue(jsonObject, "isOtherDoor")) { //其他上门
            jsonObject.put("lc_id", "OTHER.DOOR");
            jsonObject.put("logistics_company", "现场取货");
            jsonObject.remove("isOtherDoor");
        }
        // Receiver country is always forced to CN, overriding any value the caller supplied.
        jsonObject.put("receiver_country", "CN");
        jsonObject.put("receiver_countrytxt", "中国");
        JSONObject param = new JSONObject();
        param.put("order_json", jsonObject);
        // For a null or empty list, item_json is left out entirely rather than sent as an empty
        // array.
        if (skuList != null && skuList.size() > 0) {
            JSONArray skus = new JSONArray();
            skus.addAll(skuList);
            param.put("item_json", skus);
        }
        param.put("payment_type", "waitPay");
        List<Object> parList = new ArrayList<>();
        // The whole request is serialized into a single JSON string argument.
        parList.add(param.toJSONString());
        JustRequestUtil.post(activity, "/mobile/service/order/order.aspx", "AddOrderNew", parList, callBack);
    }

    public static void addOrder(final BaseActivity activity, JSONObject jsonObject, final Handler handler) {
        List<Object> parameterList = new LinkedList<>();
        parameterList.add(jsonObject.toJSONString());
        // The reply arrives as an AjaxInfo in msg.obj. Success maps to what 0 carrying the parsed
        // AddOrderResultModel, and server failure maps to what -1 carrying the AjaxInfo.
        WMSHttpUtil.postObject("/mobile/service/order/order.aspx#isAllowReturnValue=true", "AddOrder", parameterList, activity, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                    if (ajaxInfo.IsSuccess) {
                        AddOrderResultModel resultModel = JSON.parseObject(ajaxInfo.Obj.toString(), AddOrderResultModel.class);
                        Message sendMsg = Message.obtain();
                        sendMsg.what = 0;
                        sendMsg.obj = resultModel;
                        handler.sendMessage(sendMsg);
                    } else {
                        Message sendMsg = Message.obtain();
                        sendMsg.what = -1;
                        sendMsg.obj = ajaxInfo;
                        handler.sendMessage(sendMsg);
                    }
                } catch (Exception e) {
                    // A cast or parse failure, such as a null Obj, ends as an empty what -1, so
                    // the caller never sees the exception.
                    handler.sendEmptyMessage(-1);
                }
            }
        });
    }

    /**
     * Sends the order id together with the items; with a null or empty list only o_id is posted,
     * with no items key.
     */
    public static void addSku(final BaseActivity activity, final String o_id, List<AllOrderSkuInfo> skuList, final Handler handler) {
        JSONObject itemJson = new JSONObject();
        itemJson.put("o_id", o_id);
        if (skuList != null && skuList.size() > 0) {
            JSONArray skus = new JSONArray();
            for (AllOrderSkuInfo orderItem : skuList) {
                skus.add(orderItem);
            }
            itemJson.put("items", skus);
        }
        List<Object> parameterList = new LinkedList<>();
        parameterList.add(itemJson.toJSONString());
        WMSHttpUtil.postObject("/mobile/service/order/order.aspx#isAllowReturnValue=true", "InsertSku", parameterList, activity, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                // arg1 carries o_id as an int so the caller can tell which order this was,
                // whatever the outcome; o_id must therefore be a decimal integer string. obj
                // always holds the AjaxInfo.
                Message sendMsg = new Message();
                sendMsg.obj = ajaxInfo;
                sendMsg.arg1 = Integer.parseInt(o_id);
                if (ajaxInfo.IsSuccess) {
                    sendMsg.what = 0;
                } else {
                    sendMsg.what = -1;
                }
                handler.sendMessage(sendMsg);
            }
        });
    }

    /**
     * Iterator.remove lets entries be dropped while walking the key set without a
     * ConcurrentModificationException. A key is removed when its value is null or its text form is
     * empty per StringUtil.isEmpty, e.g. {"a":"","b":1} becomes {"b":1}.
     */
    public static void removeNullValue(JSONObject jsonObject) {
        Iterator<String> keys = jsonObject.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            if (jsonObject.get(key) == null || StringUtil.isEmpty(jsonObject.get(key).toString())) {
                keys.remove();
            }
        }
    }

    /**
     * The reply goes straight to the caller's handler without any parsing here.
     */
    public static void getProductBySkuId(BaseActivity activity, String skuid, Handler handler) {
        List<Object> list = new LinkedList<Object>();
        list.add(skuid);
        list.add(false);
        WMSHttpUtil.postObject("/mobile/service/sku/sku.aspx", "GetSku", list, activity, handler);
    }
}
