/*
 * Static wrappers that send CRM customer requests through JustRequestUtil.post, each pairing a
 * service path and method name with its parameters and handing the caller's RequestCallBack
 * straight through. Some methods take a prebuilt params list from the caller, while others build
 * the parameters themselves from a single argument or fixed values. The result type each request
 * yields is chosen by the generic type of the callback passed in. ClientDetailInfoController
 * chains three of these loaders to fill its option lists.
 */
package com.tortarel.JustErp.app.mobile.crm.manager;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.tortarel.JustErp.app.mobile.crm.model.BasePostParameter;
import com.tortarel.JustErp.app.mobile.crm.model.CheckCusQtyModel;
import com.tortarel.JustErp.app.mobile.crm.model.CheckResultModel;
import com.tortarel.JustErp.app.mobile.crm.model.ClientDetailModel;
import com.tortarel.JustErp.app.mobile.crm.model.ClientDetailResultModel;
import com.tortarel.JustErp.app.mobile.crm.model.CustomerSourceModel;
import com.tortarel.JustErp.app.mobile.crm.model.IvRecListDataModel;
import com.tortarel.JustErp.app.mobile.crm.model.ProductCategoryModel;
import com.tortarel.JustErp.app.mobile.crm.model.RegionModel;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ClientDataApiManager {

    /**
     * 客户列表接口
     *
     * @param activity       当前界面
     * @param postParameter 接口参数
     */
    public static void loadListData(Activity activity, BasePostParameter postParameter, RequestCallBack callBack) {
        // The path, method and parameters all come from the parameter object, so one method serves
        // any list request whose subclass supplies them.
        JustRequestUtil.post(activity, postParameter.afterUrl, postParameter.method, postParameter.getParamsList(),
                callBack);
    }

    /**
     * 面访记录列表
     */
    public static void loadInterviewRecordListData(Activity activity, List params,
                                                   RequestCallBack<IvRecListDataModel> callBack) {
        // The callback is typed to the wrapper model; InterViewRecController unwraps its data list
        // before passing it on.
        JustRequestUtil.post(activity, "/mobile/service/crm/visit.aspx", "GetVisitList", params, callBack);
    }

    /**
     * 客户详情
     */
    public static void loadClientDetailData(Activity activity, List params, RequestCallBack<ClientDetailResultModel> callBack) {
        JustRequestUtil.post(activity, "/mobile/service/crm/customer.aspx", "GetCusDetail", params, callBack);
    }

    /**
     * 手机号查重
     */
    public static void checkPhone(Activity activity, List params, RequestCallBack<CheckResultModel> callBack) {
        // Unlike the load and save calls, the three duplicate checks use the post overload that
        // takes an extra false argument before the callback.
        JustRequestUtil.post(activity, "/mobile/service/crm/customer.aspx", "CheckPhone", params, false, callBack);
    }

    /**
     * 客户名称查重
     */
    public static void checkClientName(Activity activity, List params, RequestCallBack<CheckResultModel> callBack) {
        // The duplicate check for the customer name calls the server method CheckCusBuyId, which
        // matches the cus_buyer_id field that holds the customer name.
        JustRequestUtil.post(activity, "/mobile/service/crm/customer.aspx", "CheckCusBuyId", params, false, callBack);
    }

    /**
     * 联系人名称查重
     */
    public static void checkLinkMan(Activity activity, List params, RequestCallBack<CheckResultModel> callBack) {
        JustRequestUtil.post(activity, "/mobile/service/crm/customer.aspx", "CheckContacter", params, false, callBack);
    }

    /**
     * 保存客户详情
     */
    public static void saveClientDetail(Activity activity, List params, RequestCallBack callBack) {
        JustRequestUtil.post(activity, "/mobile/service/crm/customer.aspx", "SaveCustomer", params, callBack);
    }

    /**
     * 客户流失
     */
    public static void loseClient(Activity activity, List params, RequestCallBack callBack) {
        JustRequestUtil.post(activity, "/mobile/service/crm/customer.aspx", "LoseCus", params, callBack);
    }

    /**
     * 认领客户
     */
    public static void pickUpClient(Activity activity, String clientId, RequestCallBack callBack) {
        // Here the HashMap itself is passed as the parameters, not a list, so a different post
        // overload is used than in queryConflictList.
        HashMap paramsMap = new HashMap();
        paramsMap.put("buyer_id", clientId);
        JustRequestUtil.post(activity, "/mobile/service/crm/customer.aspx", "PickUpCus", paramsMap, callBack);
    }

    /**
     * 查询客户冲突列表
     */
    public static void queryConflictList(Activity activity, String clientName, RequestCallBack<List<ClientDetailModel>> callBack) {
        // The name is sent under the key cus_buyer_id, because that field holds the customer name
        // in the client models.
        HashMap paramsMap = new HashMap();
        paramsMap.put("cus_buyer_id", clientName);
        List params = new ArrayList();
        // The map is turned into a JSON string, which becomes the only element of the list, so the
        // server receives one JSON text argument rather than a map.
        params.add(JSON.toJSON(paramsMap).toString());
        JustRequestUtil.post(activity, "/mobile/service/crm/customer.aspx", "ClashSearch", params, callBack);
    }

    /**
     * 检查客户数是否已达到最大数量
     */
    public static void checkCusQty(Activity activity, RequestCallBack<CheckCusQtyModel> callBack) {
        // No parameters are sent; this overload takes only the path, method and callback.
        JustRequestUtil.post(activity, "/mobile/service/crm/customer.aspx", "CheckCusQty", callBack);
    }

    /**
     * 获取产品可购类别数据
     */
    public static void getProductCategory(Activity activity, RequestCallBack<List<ProductCategoryModel>> callBack) {

        // Positional arguments: an empty string first, then the boolean true, in that order.
        List params = new ArrayList();
        params.add("");
        params.add(true);
        JustRequestUtil.post(activity, "/mobile/service/crm/customer.aspx", "GetProductCategory", params, callBack);


    }

    /**
     * 获取区部数据
     */
    public static void getRegionList(Activity activity, RequestCallBack<List<RegionModel>> callBack) {

        // Two fixed positional arguments, "sale" then "region", sent to the workgroup service
        // rather than the customer service.
        List params = new ArrayList();
        params.add("sale");
        params.add("region");
        JustRequestUtil.post(activity, "/mobile/service/crm/workgroup.aspx", "GetRegionList", params, callBack);
    }

    /**
     * 获取客户来源的数据
     */
    public static void getCustomerSourceCodeMap(Activity activity, String buyerId, RequestCallBack<List<CustomerSourceModel>> callBack) {

        // The buyer id is the single positional argument; the caller may pass whatever id it
        // holds, and it is not checked here.
        List params = new ArrayList();
        params.add(buyerId);
        JustRequestUtil.post(activity, "/mobile/service/crm/customer.aspx", "GetCustomerSourceCodeMap", params, callBack);
    }

}
