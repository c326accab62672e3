/*
 * Backs order screens. It holds the screen weakly, sends order-service requests for permissions,
 * the action list, distributor status, distribution conversion, and supplier listing and
 * assignment, and reports each outcome by posting an EventBusMsgModel with a code constant.
 * requestOperationInfo stores o_id, which changeDistributor and setSupplier later send, and
 * triggers the distributor check whose reply sets isDrp. dealMenu reads isDrp and the orderType
 * set by dealOrderType, so it adds entries only after both are in place. Every request method
 * returns without sending once the screen is collected.
 */
package com.tortarel.JustErp.app.mobile.page.ordercenter.presenters;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.AllOrderInfoChildBean;
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.OperationInfoBean;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.model.EventBusMsgModel;
import com.tortarel.JustErp.lib.utils.weak.WeakHandlerCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 网络权限
 */
public class PermissionPresent<T extends ComponentCallbacks2> {


    /**
     * Event codes carried by EventBusMsgModel. SUCCESS_DISTRIBUTOR is posted both for conversion
     * and for supplier assignment, and ERROR_MSG carries the error text.
     */
    public static final int SUCCESS_MSG = 200;
    public static final int SUCCESS_OPERA = 210;
    public static final int SUCCESS_DISTRIBUTOR = 220;
    public static final int SUCCESS_SUPPLIER = 230;
    public static final int ERROR_MSG = 400;
    /**
     * Order type labels, indexed by position. dealMenu compares against entries 0 and 1, so the
     * resource array needs at least two entries.
     */
    private final String ORDER_TYPE[];
    /**
     * Weak, so a pending request does not keep a finished screen alive; each request method
     * re-reads it and gives up on null.
     */
    protected final WeakReference<T> mActivity;

    private String orderType = "";
    /**
     * Set by requestOperationInfo and sent by the later order requests; empty until then.
     */
    protected String o_id = "";
    /**
     * 是否是分销商
     */
    private boolean isDrp = false;
    /**
     * Written asynchronously by the checkCashierPermission callback; reads before the reply
     * arrives see false.
     */
    private boolean hasCashierPermission = false;

    public PermissionPresent(T context) {
        this.mActivity = new WeakReference<>(context);
        // Only an Activity supplies resources; any other context gets a three-element array of
        // nulls.
        if (context instanceof Activity) {
            Resources resources = ((Activity) context).getResources();
            ORDER_TYPE = resources.getStringArray(R.array.orderType);
        } else {
            ORDER_TYPE = new String[3];
        }
    }

    public void requestPermission(List<Object> param) {
        T activity = mActivity.get();
        if (activity == null) {
            return;
        }
        // The caller builds the parameter list, and DataCallback judges the reply.
        CommonRequest.getCommonRequest("/mobile/service/order/order.aspx",
                "HasAuthoritied", param, (BaseActivity) activity, new Handler(new DataCallback(activity)));
    }

    /**
     * 外部调用，请求更多菜单
     *
     * @param o_id 订单 id
     */
    public void requestOperationInfo(String o_id) {
        this.o_id = o_id;
        T activity = mActivity.get();
        if (activity == null) {
            return;
        }
        List<Object> param = new ArrayList<>(1);
        param.add(o_id);
        CommonRequest.getCommonRequest("/mobile/service/order/order.aspx",
                "LoadOrderActions", param, (BaseActivity) activity, new Handler(new OperationInfoCallback(activity)));
        // Fires alongside the action request, so isDrp may be set before or after the action-list
        // event arrives.
        requestDrp();
    }

    public void parseDistributor(JSONObject json, AllOrderInfoChildBean order) {
        order.type = json.getString("type");
        // Prefers the readable name field and falls back to the raw id when the name is empty,
        // e.g. drp_co_id_to_name "" with drp_co_id_to "12" yields "12".
        String key = StringUtil.isEmpty(json.getString("drp_co_id_to_name")) ? "drp_co_id_to" : "drp_co_id_to_name";
        order.drp_co_id_to = json.getString(key);
        key = StringUtil.isEmpty(json.getString("drp_co_id_from_name")) ? "drp_co_id_from" : "drp_co_id_from_name";
        order.drp_co_id_from = json.getString(key);
    }

    public final void dealOrderType(String type) {
        // Server type text spells + as Plus, so it is normalised before matching, and the first
        // ORDER_TYPE entry contained in the text wins. For example, "ABPlus" becomes "AB+" and
        // matches whichever of "AB" or "AB+" comes first in the array. When nothing matches,
        // orderType keeps its previous value.
        type = type.replace("Plus", "+");
        for (String t : ORDER_TYPE) {
            if (type.contains(t)) {
                orderType = t;
                break;
            }
        }
    }

    public final String getOrderType() {
        return orderType;
    }

    /**
     * 新增分销相关菜单
     *
     * @param orderStatus 订单状态
     * @param menu        菜单
     */
    public final void dealMenu(String orderStatus, List<String> menu) {
        // Does nothing for non-distributors, so it depends on the HasValidDrp reply having
        // arrived.
        if (!isDrp) {
            return;
        }
        // The three statuses are awaiting payment, paid awaiting audit, and abnormal.
        boolean isOrder = "待付款".equals(orderStatus) || "已付款待审核".equals(orderStatus)
                || "异常".equals(orderStatus);
        if (isOrder && !ORDER_TYPE[0].equals(orderType) && !ORDER_TYPE[1].equals(orderType)) {
            //待付款、已付款待审核或异常状态，且不属于前两种订单类型
            menu.add("转分销+");
        }
        // For type entry 1, status abnormal adds both the cancel-distribution and assign-supplier
        // entries, while shipped adds neither.
        if (ORDER_TYPE[1].equals(orderType)) {
            if (!"已发货".equals(orderStatus)) {
                menu.add("取消分销+");
            }
            if ("异常".equals(orderStatus) || "已付款待审核".equals(orderStatus)) {
                menu.add("指定供销商");
            }
        }
    }

    /**
     * 转分销
     *
     * @param isToDrp 是否转为分销
     */
    public final void changeDistributor(boolean isToDrp) {
        T activity = mActivity.get();
        if (activity == null) {
            return;
        }
        List<Object> list = new ArrayList<>(2);
        list.add(o_id);
        list.add(isToDrp);
        // The list sends o_id, the conversion flag and a fixed string, in that order;
        // ChangeDirstributorCallback handles the reply.
        list.add("app_rm:owner_co_id");
        CommonRequest.getCommonRequest("/mobile/service/order/order.aspx",
                "ConvertToDrp", list, (BaseActivity) activity, new Handler(new ChangeDirstributorCallback(activity)));
    }

    /**
     * 检查财务审核权限
     */
    public void checkCashierPermission() {
        T activity = mActivity.get();
        if (activity == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        JSONArray array = new JSONArray();
        array.add("财务审核");
        jsonObject.put("roles", array);
        jsonObject.put("throw_exception", false);
        List<Object> param = new ArrayList<>();
        param.add(jsonObject.toJSONString());
        // Sends the finance audit role name in a roles array. The flag becomes true only when the
        // returned list contains that name, and any failure resets it to false.
        JustRequestUtil.post((BaseActivity) activity, "/mobile/service/base/role.aspx", "CheckOrderActionRole", param, new RequestCallBack<ArrayList<String>>() {
            @Override
            public void onSuccess(ArrayList<String> strings, String desc) {
                if (strings.contains("财务审核")) {
                    hasCashierPermission = true;
                } else {
                    hasCashierPermission = false;
                }
            }

            @Override
            public void onFailure(int i, String s) {
                hasCashierPermission = false;
            }
        });
    }

    public boolean hasCashierPermission() {
        return hasCashierPermission;
    }

    /**
     * 请求供销商列表
     */
    public final void requestSupplier() {
        T activity = mActivity.get();
        if (activity == null) {
            return;
        }
        // Posts with no parameters through WMSHttpUtil, so the reply comes as an AjaxInfo in
        // msg.obj rather than a Bundle; see SupplierCallback.
        WMSHttpUtil.postObject("/app/storefront/drpbill/sale_new.aspx", "GetSupplyer", null,
                (BaseActivity) activity, new Handler(new SupplierCallback(activity)));
    }

    /**
     * 指定供销商
     *
     * @param data 选择结果，value 中带供销商
     */
    public final void setSupplier(Intent data) {
        if (data == null) {
            return;
        }
        // The extra is a JSON object whose own value field holds the supplier id; the order id
        // follows it in the parameter list.
        String json = data.getStringExtra("value");
        JSONObject jsonObject = JSONObject.parseObject(json);
        String drpCoId = jsonObject.getString("value");

        T activity = mActivity.get();
        if (activity == null) {
            return;
        }
        List<Object> list = new ArrayList<>(2);
        list.add(drpCoId);
        list.add(o_id);
        // Shares the conversion callback, so success is reported as SUCCESS_DISTRIBUTOR too.
        CommonRequest.getCommonRequest("/mobile/service/order/order.aspx", "SetSupplier", list,
                (BaseActivity) activity, new Handler(new ChangeDirstributorCallback(activity)));
    }

    /**
     * 请求是否是分销商
     */
    private void requestDrp() {
        T activity = mActivity.get();
        if (activity == null) {
            return;
        }
        // Its reply only updates isDrp; no success event is posted.
        CommonRequest.getCommonRequest("/mobile/service/order/order.aspx", "HasValidDrp", null,
                (BaseActivity) activity, new Handler(new DrpCallback(activity, this)));
    }

    /**
     * Handles the HasAuthoritied reply. Success needs the transport flag plus both IsSuccessed and
     * HasAuthoritied true in the returned object; otherwise ERROR_MSG carries its Desc or the
     * transport error.
     */
    private final class DataCallback extends WeakHandlerCallback<T> {
        DataCallback(T context) {
            super(context);
        }

        @Override
        public boolean handleMessage(Message msg) {
            // Returning true marks the message as consumed even when there is nothing to read.
            if (msg == null || msg.getData() == null) {
                return true;
            }
            Bundle data = msg.getData();
            EventBusMsgModel msgModel;
            if (data.getBoolean("IsSuccess")) {
                // A missing returnValue parses as an empty object whose flags read false, so it
                // counts as a denial.
                String json = data.getString("returnValue", "{}");
                JSONObject jsonObject = JSONObject.parseObject(json);
                if (jsonObject.getBooleanValue("IsSuccessed") && jsonObject.getBooleanValue("HasAuthoritied")) {
                    msgModel = new EventBusMsgModel(SUCCESS_MSG, "");
                } else {
                    msgModel = new EventBusMsgModel(ERROR_MSG, jsonObject.getString("Desc"));
                }
            } else {
                msgModel = new EventBusMsgModel(ERROR_MSG, data.getString("errorMsg"));
            }
            EventBus.getDefault().post(msgModel);
            return true;
        }
    }

    private final class OperationInfoCallback extends WeakHandlerCallback<T> {
        public OperationInfoCallback(T context) {
            super(context);
        }

        @Override
        public boolean handleMessage(Message msg) {
            if (msg == null || msg.getData() == null) {
                return true;
            }
            Bundle data = msg.getData();
            EventBusMsgModel msgModel;
            if (data.getBoolean("IsSuccess")) {
                String returnValue = data.getString("returnValue", "[]");
                // The action list parses into OperationInfoBean items; a missing returnValue gives
                // an empty list.
                List<OperationInfoBean> operations = JSONArray.parseArray(returnValue, OperationInfoBean.class);
                msgModel = new EventBusMsgModel(SUCCESS_OPERA, operations);
            } else {
                msgModel = new EventBusMsgModel(ERROR_MSG, data.getString("errorMsg"));
            }
            EventBus.getDefault().post(msgModel);
            return true;
        }
    }

    private final class ChangeDirstributorCallback extends WeakHandlerCallback<T> {
        public ChangeDirstributorCallback(T context) {
            super(context);
        }

        @Override
        public boolean handleMessage(Message msg) {
            if (msg == null || msg.getData() == null) {
                return true;
            }
            Bundle data = msg.getData();
            EventBusMsgModel msgModel;
            if (data.getBoolean("IsSuccess")) {
                msgModel = new EventBusMsgModel(SUCCESS_DISTRIBUTOR, "");
            } else {
                msgModel = new EventBusMsgModel(ERROR_MSG, data.getString("errorMsg"));
            }
            EventBus.getDefault().post(msgModel);
            return true;
        }
    }

    /**
     * Carries an explicit presenter reference so the reply can write the private isDrp field.
     */
    private final class DrpCallback extends WeakHandlerCallback<T> {
        private final PermissionPresent<T> mPresent;

        public DrpCallback(T context, PermissionPresent<T> present) {
            super(context);
            this.mPresent = present;
        }

        @Override
        public boolean handleMessage(Message msg) {
            if (msg == null || msg.getData() == null) {
                return true;
            }
            Bundle data = msg.getData();
            if (data.getBoolean("IsSuccess")) {
                String returnValue = data.getString("returnValue", "{}");
                JSONObject jsonObject = JSONObject.parseObject(returnValue);
                // getBooleanValue yields false when the key is absent, so the user is then treated
                // as a non-distributor.
                mPresent.isDrp = jsonObject.getBooleanValue("HasValidDrp");
            } else {
                EventBusMsgModel msgModel = new EventBusMsgModel(ERROR_MSG, data.getString("errorMsg"));
                EventBus.getDefault().post(msgModel);
            }
            return true;
        }
    }

    /**
     * Reads an AjaxInfo from msg.obj, unlike the Bundle-based callbacks above.
     */
    private final class SupplierCallback extends WeakHandlerCallback<T> {
        public SupplierCallback(T context) {
            super(context);
        }

        @Override
        public boolean handleMessage(Message msg) {
            try {
                AjaxInfo info = (AjaxInfo) msg.obj;
                EventBusMsgModel msgModel;
                if (info.IsSuccess) {
                    JSONObject json = (JSONObject) info.Obj;
                    // On success, posts the data array as a JSON string, or "[]" when Obj is null.
                    msgModel = new EventBusMsgModel(SUCCESS_SUPPLIER, json != null ? json.getJSONArray("data").toJSONString() : "[]");
                } else {
                    msgModel = new EventBusMsgModel(ERROR_MSG, TextUtils.isEmpty(info.ErrorMsg) ? "" : info.ErrorMsg);
                }
                EventBus.getDefault().post(msgModel);
            } catch (Exception e) {
                // Any cast or lookup failure shows an error dialog instead of posting an event,
                // and only while the held context is still there.
                T activity = mContext.get();
                if (activity != null) {
                    DialogJst.showError((BaseActivity) activity, e, 4);
                }
            }
            return true;
        }
    }
}
