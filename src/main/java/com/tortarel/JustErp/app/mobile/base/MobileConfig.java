/*
 * Constants for the mobile web API. They hold slash-prefixed page paths that name a service
 * endpoint, and method names sent to those endpoints. A call pairs one path with one method name,
 * as printItems does with URL_BASE_COMMON and METHOD_GETPRINTIP.
 */
package com.tortarel.JustErp.app.mobile.base;

public class MobileConfig {
    /**
     * The M_ constants follow the same path-plus-method split as the METHOD_ constants.
     */
    public final static String APP_MOBILE_SERVICE_BASE_ROLE = "/mobile/service/base/role.aspx";

    public final static String M_CheckOrderActionRole = "CheckOrderActionRole";

    public final static String APP_MOBILE_SERVICE_FMS_FMS = "/mobile/service/fms/fms.aspx";

    public final static String M_GetBankAccountList = "GetBankAccountList";

    public final static String ORDER_METHOD1 = "/mobile/service/order/order.aspx";

    /**
     * Same page as ORDER_METHOD1 with "#isAllowReturnValue=true" appended, so choosing between the
     * two passes different strings for the same path.
     */
    public final static String ORDER_METHOD = "/mobile/service/order/order.aspx#isAllowReturnValue=true";

    public final static String REPORT_FORM = "/mobile/service/report/report.aspx";

    /**
     * 获取打印地址
     */
    public final static String METHOD_GETPRINTIP = "GetPrintIp";

    public final static String METHOD_PURCHASER_ORDER_LIST = "GetSupplierOrders";

    /**
     * 采购单查询列表
     */
    public final static String METHOD_PURCHASE_LIST = "GetPurchaseList";
    public final static String URL_PURCHASE_LIST = "/mobile/service/scm/purchase.aspx";

    /**
     * 采购单详情
     */
    public final static String METHOD_PURCHASE_DETAIL = "GetPurchaseDetail";

    public final static String METHOD_GETBRANDS = "GetBrands";
    public final static String URL_SCM_BRAND = "/mobile/service/scm/brand.aspx";

    public final static String METHOD_GETCATEGORIES = "GetCategories";
    public final static String URL_SCM_CATEGORY = "/mobile/service/scm/category.aspx";

    public final static String METHOD_GETVIRTUALCATEGORIES = "GetVirtualCategories";
    public final static String URL_SCM_VIRTUAL_CATEGORY = "/mobile/service/scm/virtualcategory.aspx";

    public final static String METHOD_LOADITEM_VIRTUAL_CATEGORYS = "LoadItemVirtualCategorys";
    public final static String METHOD_GETPAYS = "GetPays";

    public final static String METHOD_GETSALELIST = "GetSalesList";
    /**
     * Despite its name this points to the scm sales page, not to the report path held in
     * REPORT_FORM.
     */
    public final static String URL_REPORT_FORM = "/mobile/service/scm/sales.aspx";
    /**
     * 同意供应商
     */
    public final static String METHOD_SUPPLIERCONFIRM = "SupplierConfirm";
    public static final String METHOD_SAVENEWPURCHASE = "SaveNewPurchase";
    public final static String METHOD_CREATE_SALEPURCHASE = "CreateSalePurchase";
    public final static String METHOD_HASAUTHORITIED = "HasAuthoritied";
    public final static String METHOD_GET_PRINT_CONFIG = "GetPrintConfig";
    public final static String METHOD_SAVE_PRINT_CONFIG = "SavePrintConfig";
    /**
     * 设置供应商
     */
    public final static String METHOD_SETSUPPLIER = "SetSupplier";
    public final static String METHOD_GETPRINTSTRING = "GetPrintString";
    public final static String METHOD_UNSEND = "UnSend";

    public final static String METHOD_GETSALESPURCHASESUGGESTLIST = "GetSalesPurchaseSuggestList";

    public final static String METHOD_LOADPARTNERS = "LoadPartners";

    public final static String METHOD_CONVERTTODRP = "ConvertToDrp";

    public final static String METHOD_HASVALIDDRP = "HasValidDrp";

    public final static String METHOD_GETORDERQUESTIONTYPES = "GetOrderQuestionTypes";

    public final static String METHOD_LOADORDERACTIONS = "LoadOrderActions";

    public final static String METHOD_GETPURCHASE_ADV = "GetPurchaseAdv";
    /**
     * Supplier pages sit under the o2o path rather than scm.
     */
    public final static String URL_SPPLIER_LIST = "/mobile/service/o2o/supplier.aspx";

    public final static String METHOD_GETPURCHASEINITEMSUPPLIER = "GetPurchaseInItemSupplier";

    public final static String METHOD_GETPURCHASEINSUPPLIER = "GetPurchaseInSupplier";

    /**
     * Shared base endpoint; printItems posts METHOD_GETPRINTIP here to get the printer host and
     * port.
     */
    public final static String URL_BASE_COMMON = "/mobile/service/base/common.aspx";

    /**
     * 获取默认地址
     */
    public final static String METHOD_GETCOMPANY_DEFAULT_ADDRESS = "GetCompanyDefaultAddress";

}
