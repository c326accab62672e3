/*
 * Collects the fixed strings the rest of the program uses to name server endpoints. There are two
 * kinds: relative page paths that start with "/" and name an .aspx page, some followed by a "#"
 * fragment, and bare names such as "LoadWaves" that carry no slash or extension. WapiConfig has
 * only public static final String fields set from literals, with no methods and no mutable state,
 * so any field can be read at any time with no setup or call order. Each field is a compile-time
 * constant, so javac copies its value into every class that reads it, and a changed value reaches
 * those classes only once they are recompiled. Several fields share one value and some values
 * differ from their field's name, so a caller gets exactly the literal shown whatever the name
 * suggests.
 */
package com.tortarel.JustErp.lib.logic.config;

/**
 * wapi方法配置
 */

public class WapiConfig {

    /**
     * Each path here is relative: it has a leading "/" but no scheme or host, so a caller must
     * join it to a base address. If that base already ends in "/", plain concatenation yields a
     * doubled slash; for example, such a base plus "/app/user/login.aspx" gives
     * "//app/user/login.aspx" after the host.
     */
    public static final String APP_WMS_PACK_ALLOCATE = "/app/wms/pack/Allocate.aspx";
    public static final String APP_USER_LOGIN = "/app/user/login.aspx";
    /**
     * Field names upper-case the path segments while the values keep mixed case:
     * APP_WMS_TOPACK_HAVESHIPPINGPACK holds "/app/wms/ToPack/HaveShippingPack.aspx". The exact
     * path therefore cannot be rebuilt from the field name, so copy the value when the path is
     * needed elsewhere.
     */
    public static final String APP_WMS_TOPACK_HAVESHIPPINGPACK ="/app/wms/ToPack/HaveShippingPack.aspx";
    public static final String APP_WMS_TOPACK_TOSHIPPINGPACK ="/app/wms/ToPack/ToShippingPack.aspx";
    public static final String APP_WMS_TOPACK_TOBIN="/app/wms/ToPack/ToBin.aspx";
    public static final String APP_WMS_TOPACK_SHIPPINGPACK="/app/wms/ToPack/ShippingPack.aspx";
    /**
     * UnShippingPack and ShippingPack differ only by the "Un" at the start of the page name.
     * Nothing in this class checks which field a caller picks, so using one for the other silently
     * addresses a different page.
     */
    public static final String APP_WMS_TOPACK_UNSHIPPINGPACK="/app/wms/ToPack/UnShippingPack.aspx";
    public static final String APP_WMS_INCOUNT_QCCOUNTEDITION = "/app/wms/InCount/QcCountEdition.aspx";
    /**
     * Together with APP_USER_LOGIN, this is one of two paths in this opening group that sit
     * outside the "/app/wms/" tree.
     */
    public static final String APP_WIKI_UPDATEINFO = "/app/wiki/UpdateInfo.aspx";

    /**
     * Paths from here through MOBILE_SERVICE_SHOP_SHOP sit under "/mobile/service/" rather than
     * "/app/". The segment after that prefix varies, for example "wms" in
     * "/mobile/service/wms/wave.aspx".
     */
    public static final String MOBILE_SERVICE_WMS_WAVE = "/mobile/service/wms/wave.aspx";
    /**
     * The value ends in "push.aspx" although the field name stops at FMS, so the name alone does
     * not show the page; use the value as written.
     */
    public static final String MOBILE_SERVICE_FMS = "/mobile/service/fms/push.aspx";

    public static final String MOBILE_SERVICE_BASE_CONFIG = "/mobile/service/base/config.aspx";
    public static final String MOBILE_SERVICE_BASE_COMMON = "/mobile/service/base/common.aspx";
    public static final String MOBILE_SERVICE_BASE_USER = "/mobile/service/base/user.aspx";
    public static final String MOBILE_SERVICE_REPORT_REPORT = "/mobile/service/report/report.aspx";

    public static final String MOBILE_SERVICE_DRP_SUPPLIER = "/mobile/service/drp/supplier.aspx";

    /**
     * MOBILE_SERVICE_DRP_SUPPLIER, this field and APP_MOBILE_SERVICE_O2O_SUPPLIER further down all
     * end in "supplier.aspx" but sit in different folders (drp, scm, o2o). They are distinct
     * strings, and equals() between any two of them is false.
     */
    public static final String MOBILE_SERVICE_SCM_SUPPLIER = "/mobile/service/scm/supplier.aspx";

    public static final String MOBILE_SERVICE_SCM_PURCHASE = "/mobile/service/scm/purchase.aspx";

    public static final String MOBILE_SERVICE_ORDER_ORDER = "/mobile/service/order/order.aspx";

    public static final String MOBILE_SERVICE_SKU_SKU = "/mobile/service/sku/sku.aspx";
    public static final String MOBILE_SERVICE_SKU_ITEMSKUQTY = "/mobile/service/sku/itemskuqty.aspx";

    public static final String MOBILE_SERVICE_SHOP_SHOP = "/mobile/service/shop/shop.aspx";

    /**
     * The first of the M_ fields: a bare name with no slash and no ".aspx", so on its own it
     * cannot be joined to a base address as a path. For most M_ fields, as here, the value is the
     * text after "M_", but not for all of them.
     */
    public static final String M_GetWaveItem = "GetWaveItem";


    /**
     * This field and WMS_PRINT_CHANGEEXPRESS, like the other WMS_ fields, drop the APP_ prefix
     * although their values still begin with "/app/". A search for fields named APP_ will
     * therefore miss them.
     */
    public static final String WMS_PACK_BOXCOUNT = "/app/wms/Pack/BoxCount.aspx";
    public static final String WMS_PRINT_CHANGEEXPRESS = "/app/wms/print/changeExpress.aspx";
    /**
     * URL_PRINT holds this same literal. Equal string literals are one interned object, so the two
     * fields compare equal under both equals() and ==.
     */
    public static final String APP_WMS_PRINT_EXPRESSPRINT = "/app/wms/print/ExpressPrint.aspx";


    /** 获取所有波次 */
    public static final String M_LoadWaves = "LoadWaves";

    /**
     * LoadWavesForPage and LoadWavesForPageNew are separate names kept side by side. Moving a
     * caller from one field to the other changes only the string it receives.
     */
    public static final String M_LoadWavesForPage = "LoadWavesForPage";
    public static final String M_LoadWavesForPageNew = "LoadWavesForPageNew";



    // INCOUNT(入库)

    public static final String M_LoadPackByNumSkuOrPackId = "LoadPackByNumSkuOrPackId";
    public static final String APP_WMS_INCOUNT_TOPACK = "/app/wms/InCount/ToPack.aspx";

    /**
     * This path has an extra "/V2/" segment before the page name, so it never equals a print path
     * written without that segment.
     */
    public static final String APP_WMS_PRINT_BatchPrintQRcode = "/app/wms/print/V2/BatchPrintQRcode.aspx";
    /**
     * This path uses the lower-case folder "wave", while some later paths use "Wave". String
     * comparison is case-sensitive, so the two spellings never compare equal.
     */
    public static final String APP_WMS_WAVE_CREATEADDPICK = "/app/wms/wave/CreateAddPick.aspx";


    /** 开包 */
    public static final String M_OpenPack = "OpenPack";
    /**
     * The V2 suffix is part of the value. M_OpenPackPickSeedToNext, declared later, holds the name
     * without it, so the two fields give distinct strings.
     */
    public static final String M_OpenPackPickSeedToNextV2 = "OpenPackPickSeedToNextV2";

    public static final String M_OrderVerify = "OrderVerify";

    /**
     * The value "Save" is a single generic word and is a prefix of M_SaveJSON, M_SaveQty and the
     * other Save-prefixed values. A startsWith("Save") test would match all of them; only equals()
     * keeps them apart.
     */
    public static final String M_Save = "Save";
    public static final String M_MoveToBin = "MoveToBin";
    public static final String M_LoadPackInfo = "LoadPackInfo";
    public static final String M_LoadPackInfoJson = "LoadPackInfoJson";
    public static final String M_FindOrder = "FindOrder";
    /**
     * The trailing digit is part of the value, so "FindOrder1" and M_FindOrder's "FindOrder" are
     * two different strings.
     */
    public static final String M_FindOrder1 = "FindOrder1";
    public static final String M_Package = "Package";


    /** 根据单号获取订单信息 */
    public static final String M_ScanOrderCode = "ScanOrderCode";

    /** 获取订单商品列表 */
    public static final String M_LoadOrderByOrderCode = "LoadOrderByOrderCode";

    /** 获取物流公司 */
    public static final String M_GetLogisticsCompany2 = "GetLogisticsCompany2";

    /** 更改物流公司 */
    public static final String M_ChangeExpress = "ChangeExpress";

    // 获取物品
    public static final String M_GetSku = "GetSku";
    public static final String M_DelImg = "DelImg";

    // 获取spu
    public static final String M_SearchArticle = "SearchArticle";
    public static final String M_AddOrderImgs = "AddOrderImgs";
    /**
     * The field name reads BUILAREA but the value is "BuildArea"; callers receive the value, so
     * code comparing against "BuildArea" matches this field.
     */
    public static final String M_BUILAREA = "BuildArea";

    public static final String APP_CROSSBORDER_GROUPPACKAGE_PDA = "/app/crossborder/GroupPackage/pda.aspx";
    /**
     * Despite the APP_ prefix, this value sits under "/mobile/service/", not "/app/", as does
     * APP_WMS_AFTERSALE_API. The prefix of a field name does not tell which tree its path belongs
     * to.
     */
    public static final String APP_AFTERSALE_PDA = "/mobile/service/aftersale/pda.aspx";
    public static final String WMS_AFTERSALE_BIGSCAN = "/app/wms/aftersale/bigscan.aspx";
    /**
     * Everything from "#" on is a URL fragment, and when the value is used as a URL, HTTP clients
     * do not send the fragment to the server. A query appended afterwards also lands inside the
     * fragment: "?id=1" gives "scan.aspx#isAllowReturnValue=true?id=1", where "?id=1" is fragment
     * text rather than a query.
     */
    public static final String APP_WMS_AFTERSALE_SCAN = "/app/wms/aftersale/scan.aspx#isAllowReturnValue=true";
    public static final String APP_WMS_AFTERSALE_API = "/mobile/service/aftersale/api.aspx";

    public static final String WMS_AFTERSALE_EXPRESSSCAN = "/app/wms/aftersale/expressScan.aspx";

    /** 客服管理 */
    public static final String MOBILE_CRM_PRESALELIST = "/mobile/service/crm/presale.aspx";

    /**
     * This is a different page from APP_WMS_AFTERSALE_SCAN: "scaning.aspx", with no "#" fragment.
     * The two strings share only the "/app/wms/aftersale/" prefix.
     */
    public static final String APP_WMS_AFTERSALE_SCANING = "/app/wms/aftersale/scaning.aspx";
    /** 代理商添加 */
    public static final String MOBILE_SERVICE_CRM_AGENT = "/mobile/service/crm/agent.aspx";
    public static final String MOBILE_SERVICE_CRM_CUSTOMER = "/mobile/service/crm/customer.aspx";

    /**
     * The value begins "/app/" although the name starts with WMS_. Its page "workservice" shares
     * the "otherOut" folder with APP_WMS_OTHEROUT_SETOUTTYPEANDUSER, declared later.
     */
    public static final String WMS_OTHEROUT_WORKSERVICE = "/app/wms/otherOut/workservice.aspx";
    /**
     * The value is spelled "GetSupplyer". It is a different string from M_GetSuppliers and
     * M_GetSuppliersJson declared later, so neither can stand in for it.
     */
    public static final String M_GetSupplyer = "GetSupplyer";

    public static final String APP_STOREFRONT_USER_USER = "/app/storefront/user/user.aspx";
    // 订单确认出库
    public static final String M_OutOrderConfirmsV2 = "OutOrderConfirmsV2";
    public static final String APP_STOREFRONT_BILL_PAY = "/app/storefront/bill/Pay.aspx";
    public static final String APP_DRP_DRPCOMMON = "/app/drp/drp_common.aspx";



    /**
     * APP_STOREFRONT_BILL_PAY and this field use the "/app/storefront/bill/" folder. The
     * STOREFRONT_SUPPLIER fields at the end use "/drpbill/" with the same two page names, so the
     * pairs look alike but never compare equal.
     */
    public static final String APP_STOREFRONT_BILL_SALENEW = "/app/storefront/bill/sale_new.aspx";


    public static final String M_TakeStockNoPackJSON = "TakeStockNoPackJSON";

    /** 仓库调拨 */
    public static final String APP_WMS_ALLOCATE = "/app/wms/allocate/allocate.aspx";

    // wapi 方法的cmd
    public static final String M_LoadPoByLid = "LoadPoByLid";
    public static final String M_LoadUserQuestionType = "LoadUserQuestionType";
    public static final String M_LoadPurchase = "LoadPurchase";
    public static final String M_CheckPackJson = "CheckPackJson";
    public static final String M_PdaSend_V2 = "PdaSend_V2";
    /**
     * A page path placed among bare names. It starts with "/" while its neighbours do not, so the
     * field prefix (APP_ versus M_), not its position in the class, marks which kind each field
     * holds.
     */
    public static final String APP_WMS_PACK_MOVEPACK = "/app/wms/Pack/MovePack.aspx";
    public static final String M_LoadConfig = "LoadConfig";


    /**
     * This value carries the "#isAllowReturnValue=true" fragment.
     * APP_WMS_OUTCHECK_CHECKOUTWAVE_ASPX, declared later, holds the same path without it. They are
     * different strings, and only the one without "#" can have a query appended directly.
     */
    public static final String APP_WMS_OUTCHECK_CHECKOUTWAVE = "/app/wms/outcheck/CheckoutWave.aspx#isAllowReturnValue=true";

    public static final String APP_WMS_OUTCHECK_PACKAGEENTRIES = "/app/wms/outcheck/packageEntries.aspx";

    public static final String APP_WMS_OUTCHECK_WaveCheckout_Checkout = "/app/wms/outcheck/WaveCheckout_Checkout.aspx";
    public static final String APP_WMS_SEND_SEND = "/app/wms/send/send.aspx#isAllowReturnValue=true";
    /** 其他出库 */
    public static final String APP_WMS_OTHEROUT_OTHEROUT = "/app/wms/otherOut/OtherOut.aspx";
    /**
     * OtherInCount and OtherOutCount share the "/app/wms/OtherInOut/" folder, not the "otherOut"
     * folder used by APP_WMS_OTHEROUT_OTHEROUT just above.
     */
    public static final String APP_WMS_OTHERINOUT_OTHERINCOUNT = "/app/wms/OtherInOut/OtherInCount.aspx";
    public static final String APP_WMS_OTHERINOUT_OTHEROUTCOUNT = "/app/wms/OtherInOut/OtherOutCount.aspx";

    /** 采购质检核对 */
    public static final String APP_WMS_INCOUNT_QCCOUNT = "/app/wms/incount/QcCount.aspx";
    public static final String APP_WMS_INCOUNT_INCOUNT = "/app/wms/InCount/InCount.aspx";
    /** 采购入库核对 */
    public static final String APP_WMS_INCOUNT_INCOUNTTRIAL_API = "/app/wms/InCount/InCountTrial.aspx";
    /** 销售出库核对 */
    public static final String APP_WMS_OUTCOUNT_OUTCOUNT = "/app/wms/OutCount/OutCount.aspx";

    /**
     * The value contains "BigWave" twice, as "/Wave/BigWave/BigWave.aspx". Dropping either segment
     * would name a different path.
     */
    public static final String APP_WMS_WAVE_BIGWAVE_BIGWAVE = "/app/wms/Wave/BigWave/BigWave.aspx";
    public static final String APP_WMS_P2D_P2DPDA = "/app/wms/P2D/P2DPda.aspx";

    public static final String M_UpdateStockOutQty = "UpdateStockOutQty";

    /**
     * This is the only field whose name begins APP_MOBILE_. Its value begins "/mobile/service/",
     * like the MOBILE_SERVICE_ fields.
     */
    public static final String APP_MOBILE_SERVICE_O2O_SUPPLIER = "/mobile/service/o2o/supplier.aspx";

    /** 退货退货质检 方法 */
    public static final String PURCHASE_BACK_UNQUALIFIED_QCRETURN_METHOD = "QcReturn";
    /**
     * This group uses a longer naming scheme, PURCHASE_BACK_..._METHOD, for values that are bare
     * names like the M_ fields. A _JSON suffix on the field goes with a "Json" suffix on the
     * value, as in QcReturn and QcReturnJson.
     */
    public static final String PURCHASE_BACK_UNQUALIFIED_QCRETURN_METHOD_JSON = "QcReturnJson";
    /**
     * The field says LOADPURCHASE but the value is "LoadQcPurchase", which differs from the
     * "LoadPurchase" held by M_LoadPurchase.
     */
    public static final String PURCHASE_BACK_UNQUALIFIED_LOADPURCHASE_METHOD = "LoadQcPurchase";
    /** 装箱验证单号 */
    public static final String PURCHASE_BACK_PACK_CHECKPACK_METHOD = "CheckPack";
    /** 装箱 生产入库 */
    public static final String PURCHASE_BACK_PACK_NEWANDPACK_METHOD = "NewAndPackPurchaseOut";
    public static final String PURCHASE_BACK_PACK_NEWANDPACK_METHOD_JSON = "NewAndPackPurchaseOutJson";
    /** 采购退货 */
    public static final String PURCHASE_BACK_PACK_CHECKSUPPLIER_METHOD = "CheckSupplier";

    public static final String M_LoadWarehouse = "LoadWarehouse";

    public static final String M_GetBatchPackedNoSbinInfo = "GetBatchPackedNoSbinInfo";

    public static final String M_MOBILEMODIFYFREEZEQTY = "MobileModifyFreezeQty";
    /**
     * 减少拣货波次锁定库存 占用 库存使用
     */
    public static final String APP_WMS_PACK_MODIFYFREEZEQTYS = "/app/wms/Wave/PickWave.aspx";
    public static final String M_GetUnLockQty = "GetUnLockQty";

    public static final String M_GetEditLables = "GetEditLables";
    public static final String M_CheckPackByType = "CheckPackByType";

    /*** 移动拣货-确认拣货 */
    public static final String M_ConfirmByPicking = "ConfirmByPicking";
    public static final String M_LoadPick = "LoadPick";

    /**
     * "PdaSend" here and "PdaSend_V2" in M_PdaSend_V2 are distinct values; the underscore belongs
     * to the V2 string.
     */
    public static final String M_PdaSend = "PdaSend";
    public static final String M_Look = "Look";
    public static final String M_ModifyStatus = "ModifyStatus";

    /**
     * Like "Save", the bare word "Search" is a prefix of other values, such as "SearchArticle" and
     * "SearchCategory". Only an exact equals() keeps them apart.
     */
    public static final String M_Search = "Search";
    public static final String M_UpdateBatch = "UpdateBatch";


    public static final String M_ClearStockPlan = "ClearStockPlan";
    public static final String M_GetNextPlan = "GetNextPlan";
    public static final String M_SaveAllQty = "SaveAllQty";
    public static final String M_PickWaveOfflineFinishInfo = "PickWaveOfflineFinishInfo";
    public static final String M_LoadSimulationData = "LoadSimulationData";
    /**
     * "SaveQty", M_SaveQtyJson's "SaveQtyJson" and M_SaveAllQty's "SaveAllQty" are three separate
     * strings; each field yields only its own.
     */
    public static final String M_SaveQty = "SaveQty";



    public static final String M_Exist = "Exist";

    /** 批次 */
    public static final String M_GetBatchIdInfoList = "GetBatchIdInfoList";

    /** 获取包装明细 */
    public static final String M_GetPackageMaterialInfoByIoid = "GetPackageMaterialInfoByIoid";
    public static final String M_CheckSkuSN = "CheckSkuSN";

    public static final String M_GetInStoreFastReport = "GetInStoreFastReport";
    /** 播种 */
    public static final String M_SeedQty = "SeedQty";

    /**
     * "Json" sits inside this name rather than at its end, unlike the ...Json pairs elsewhere. It
     * and M_GetGridItems are different strings.
     */
    public static final String M_GetGridItemsByJson = "GetGridItemsByJson";
    public static final String M_GetLabelQty = "GetLabelQty";
    public static final String M_LoadAGVTasks = "LoadAGVTasks";
    public static final String M_LoadMovePickItem = "LoadMovePickItem";
    /** 手机登陆 */
    public static final String M_Login = "Login";

    /**
     * "SaveJSON" ends in upper-case JSON, whereas other values end in "Json". Comparison is
     * case-sensitive, so "SaveJson" would not match this field.
     */
    public static final String M_GetInventory = "GetInventory";

    public static final String M_SaveJSON = "SaveJSON";

    public static final String M_PickByAddWaveList = "PickByAddWaveList";
    public static final String M_BatchPrintBoxMark = "BatchPrintBoxMark";

    /**
     * This field and APP_WMS_QUICK_SALE_WAVE on the next line hold the same literal, so they are
     * equal under equals() and ==. A switch using both as case labels would not compile, because
     * duplicate case constants are rejected.
     */
    public static final String APP_WMS_P2D_CREATECHECKOUT = "/app/wms/P2D/CreateCheckout.aspx";
    public static final String APP_WMS_QUICK_SALE_WAVE = "/app/wms/P2D/CreateCheckout.aspx";

    /**
     * The field name says CreateCheckoutWave but the value is "CreateBatch". Callers get
     * "CreateBatch", and no other field here holds that string.
     */
    public static final String M_CreateCheckoutWave = "CreateBatch";
    public static final String M_CreateIntelligentWave = "CreateIntelligentWave";
    public static final String M_CreateReplenishWave = "CreateReplenishWave";
    public static final String M_NumSkuToBin = "NumSkuToBin";

    public static final String M_GetPrintString = "GetPrintString";

    public static final String M_SaveQcCount = "SaveQcCount";

    public static final String M_AddNotInItems = "AddNotInItems";
    /**
     * "AddSearch", NormalAddSearch and UrgentAddSearch, declared later, are three distinct values
     * sharing the "AddSearch" ending. An endsWith("AddSearch") test would match all three.
     */
    public static final String M_AddSearch = "AddSearch";

    /** 拣货大屏 */
    public static final String M_BigScanLoadByPlateAsId = "BigScanLoadByPlateAsId";
    /**
     * BigScanLoadByPlateAsId and BigScanLoadByPlatePackId differ only in their last word. A
     * one-word slip swaps which string a caller uses without any compile error.
     */
    public static final String M_BigScanLoadByPlatePackId = "BigScanLoadByPlatePackId";
    public static final String M_BigScanLoadSkuInfo = "BigScanLoadSkuInfo";
    public static final String M_BigScanLoadSkuBins = "BigScanLoadSkuBins";
    public static final String M_BigScanSaveScanInfo = "BigScanSaveScanInfo";

    /** 移动拣货 */
    public static final String M_LoadPackOrSkuInfo = "LoadPackOrSkuInfo";
    public static final String M_LoadOrderPickItem = "LoadOrderPickItem";
    public static final String M_PickGoods = "PickGoods";
    public static final String M_GetPackInfo = "GetPackInfo";

    /** 采购入账 */
    public static final String M_LoadPurchaseInDetails = "LoadPurchaseInDetails";

    /**
     * 标签绑定
     */
    public static final String M_LoadItemLabels = "LoadItemLabels";

    /**
     * M_SaveItemLabel, declared later, holds this same "SaveItemLable" spelling, so the two fields
     * are equal strings even though their names are spelled differently.
     */
    public static final String M_SaveItemLable = "SaveItemLable";

    /** 只是绑定一个条码 */
    public static final String M_BindSkuCode = "BindSkuCode";

    /** 确认采购单取消 */
    public static final String M_CANCEDDATA = "CancedData";

    /**
     * 新版库调
     */
    public static final String M_GETALLOCATEINPARTNERS = "GetAllocateInPartners";
    public static final String M_GetBinBySkus = "GetBinBySkus";
    public static final String M_GetWaveByCarryCode = "GetWaveByCarryCode";
    public static final String M_GetSkuBoundBin = "GetSkuBoundBin";
    public static final String M_GetEanbledWarehouses = "GetEanbledWarehouses";
    /**
     * This is the same path as APP_WMS_OUTCHECK_CHECKOUTWAVE minus its "#isAllowReturnValue=true"
     * fragment. Use this one when nothing should follow ".aspx" as a fragment.
     */
    public static final String APP_WMS_OUTCHECK_CHECKOUTWAVE_ASPX = "/app/wms/outcheck/CheckoutWave.aspx";
    /**
     * M_Checkout and M_Checkout1, declared later, differ only by the digit; both values are plain
     * names with no path.
     */
    public static final String M_Checkout = "Checkout";


    /**
     * Equal to APP_WMS_PRINT_EXPRESSPRINT. Changing only one of the two literals would make the
     * fields differ, and code relying on their equality would then split.
     */
    public static final String URL_PRINT = "/app/wms/print/ExpressPrint.aspx";
    public static final String M_GetGridItems = "GetGridItems";

    public static final String M_CheckIOId = "CheckIOId";

    /**
     * From here to the end of the class, fields are ordered by name in plain character-code order,
     * where upper-case letters sort before lower-case. So GetMsg comes before the M_ fields,
     * M_CHECKMERGEPACK before M_CalcToBinPDA, and the m_ fields last. A new field placed by that
     * rule lands next to any field with a similar name.
     */
    public static final String APP_SCM_MANUFACTUREOUT_MANUFACTUREOUT = "/app/scm/manufactureOut/manufactureOut.aspx";
    public static final String APP_SCM_PURCHASEWAVE_CANCELSKUSN = "/app/scm/PurchaseWave/CancelSkuSn.aspx";
    public static final String APP_WMS_COMBINE = "/app/wms/Combine.aspx";
    public static final String APP_WMS_OTHEROUT_SETOUTTYPEANDUSER = "/app/wms/otherOut/SetOutTypeAndUser.aspx";
    public static final String APP_WMS_OUTCHECK_CHECKOUTGROUP = "/app/wms/outcheck/CheckoutGroup.aspx";
    /**
     * This is the page held by APP_WMS_PACK_ITEM_COUNT_URL on the next line, plus the
     * "#isAllowReturnValue=true" fragment. The _URL field is the one without the fragment.
     */
    public static final String APP_WMS_PACK_ITEM_COUNT = "/app/wms/Pack/ItemCount.aspx#isAllowReturnValue=true";
    public static final String APP_WMS_PACK_ITEM_COUNT_URL = "/app/wms/Pack/ItemCount.aspx";
    public static final String APP_WMS_PACK_OPENPACK = "/app/wms/Pack/OpenPack.aspx";
    public static final String APP_WMS_PACK_PACKCOUNT = "/app/wms/Pack/PackCount.aspx";
    public static final String APP_WMS_STOCKTASK_STOCKTASKLIST = "/app/wms/stockTask/stockTaskList.aspx#isAllowReturnValue=true";
    public static final String APP_WMS_TOBIN_SCATTEREDTOBIN = "/app/wms/ToBin/ScatteredToBin.aspx";
    public static final String APP_WMS_TOPACK_TOPACK = "/app/wms/ToPack/ToPack.aspx";
    public static final String APP_WMS_WAVE_INTELLIGENCEWAVE = "/app/wms/Wave/IntelligenceWave.aspx";
    /**
     * These wave paths use the lower-case folder "wave", while APP_WMS_WAVE_INTELLIGENCEWAVE and
     * APP_WMS_WAVE_WaveList use "Wave". The value of each field, not its name, gives the exact
     * case.
     */
    public static final String APP_WMS_WAVE_PICKRETURN = "/app/wms/wave/pickReturn.aspx";
    public static final String APP_WMS_WAVE_PICKWAVE = "/app/wms/wave/pickwave.aspx";
    public static final String APP_WMS_WAVE_SEEDWAVE = "/app/wms/wave/seedwave.aspx";
    public static final String APP_WMS_WAVE_WaveItem = "/app/wms/wave/waveItem.aspx";
    public static final String APP_WMS_WAVE_WaveList = "/app/wms/Wave/waveList.aspx";
    public static final String APP_WMS_WEIGH_WEIGH = "/app/wms/weigh/weigh.aspx";
    /**
     * GetMsg holds a bare name like the M_ fields but has no M_ prefix, so it sorts ahead of them
     * and a search for "M_" will not find it.
     */
    public static final String GetMsg = "GetMsg";
    public static final String M_AddOrderNew = "AddOrderNew";
    public static final String M_AddPurchaseRecord = "AddPurchaseRecord";
    public static final String M_AddTask = "AddTask";
    public static final String M_AdjustPickSeededQty = "AdjustPickSeededQty";
    public static final String M_ApplyAgent = "ApplyAgent";
    @Deprecated
    public static final String M_AutoLoadSkuInfo = "AutoLoadSkuInfo";
    public static final String M_AutoLoadSkuInfoJson = "AutoLoadSkuInfoJson";
    public static final String M_BatchFastToBin = "BatchFastToBin";
    public static final String M_BatchOtherOutByBin = "BatchOtherOutByBin";
    public static final String M_BatchPurchaseInSkuSn = "BatchPurchaseInSkuSn";
    public static final String M_BatchSeed = "BatchSeed";
    public static final String M_BatchToPack = "BatchToPack";
    public static final String M_BinInouts = "BinInouts";
    public static final String M_BlindPickScanCarryid = "BlindPickScanCarryid";
    public static final String M_BlindPickScanSkuid = "BlindPickScanSkuid";
    public static final String M_Break = "Break";
    /**
     * An upper-case field name over the mixed-case value "CheckMergePack". Under character-code
     * order it sorts before every M_C... name that continues in lower case.
     */
    public static final String M_CHECKMERGEPACK = "CheckMergePack";
    public static final String M_CalcToBinPDA = "CalcToBinPDA";
    public static final String M_ChangeCarryCode = "ChangeCarryCode";
    public static final String M_ChangeCarryId = "ChangeCarryId";
    public static final String M_ChangePickRoutes = "ChangePickRoutes";
    public static final String M_ChangePwd = "ChangePwd";
    public static final String M_ChangeSkuBin = "ChangeSkuBin";
    public static final String M_CheckAndGetSkuId = "CheckAndGetSkuId";
    public static final String M_CheckAndGetSkuSn = "CheckAndGetSkuSn";
    public static final String M_CheckBatchId = "CheckBatchId";
    public static final String M_CheckBin = "CheckBin";
    public static final String M_CheckBinBatch = "CheckBinBatch";
    public static final String M_CheckBinNew = "CheckBinNew";
    public static final String M_CheckBinSku = "CheckBinSku";
    public static final String M_CheckBinSkuJson = "CheckBinSkuJson";
    public static final String M_CheckCarryCode = "CheckCarryCode";
    public static final String M_CheckCarryCodePage = "CheckCarryCodePage";
    public static final String M_CheckCrmPagePowers = "CheckCrmPagePowers";
    public static final String M_CheckFinishSeedRight = "CheckFinishSeedRight";
    public static final String M_CheckFinishWave = "CheckFinishWave";
    public static final String M_CheckFirstPack = "CheckFirstPack";
    public static final String M_CheckIOIdPage = "CheckIOIdPage";
    public static final String M_CheckInout = "CheckInout";
    public static final String M_CheckOnlyQty = "CheckOnlyQty";
    public static final String M_CheckOtherPack = "CheckOtherPack";
    /**
     * Holds "CheckPack", the same value as PURCHASE_BACK_PACK_CHECKPACK_METHOD. Either field
     * yields an equal string, and using both as case labels in one switch would not compile.
     */
    public static final String M_CheckPack = "CheckPack";
    public static final String M_CheckPickSeedOutStatus = "CheckPickSeedOutStatus";
    public static final String M_CheckPoId = "CheckPoId";
    public static final String M_CheckPurchaseIn = "CheckPurchaseIn";
    public static final String M_CheckPurchasePriceWaring = "CheckPurchasePriceWaring";
    public static final String M_CheckPurchaseSku = "CheckPurchaseSku";
    public static final String M_CheckQC = "CheckQC";
    public static final String M_CheckQRCode = "CheckQRCode";
    public static final String M_CheckSkuIdPDA = "CheckSkuIdPDA";
    /**
     * Equal to PURCHASE_BACK_PACK_CHECKSUPPLIER_METHOD, with the same switch-label limit as
     * M_CheckPack. M_CheckSupplierCode on the next line is a different value.
     */
    public static final String M_CheckSupplier = "CheckSupplier";
    public static final String M_CheckSupplierCode = "CheckSupplierCode";
    public static final String M_CheckWaveId = "CheckWaveId";
    public static final String M_CheckWaveIdPage = "CheckWaveIdPage";
    public static final String M_CheckWavePackageRight = "CheckWavePackageRight";
    public static final String M_Checkout1 = "Checkout1";
    public static final String M_CheckoutByPack = "CheckoutByPack";
    public static final String M_CheckoutSeed = "CheckoutSeed";
    public static final String M_CheckoutSeedJson = "CheckoutSeedJson";
    public static final String M_CloseScatteredToBinTask = "CloseScatteredToBinTask";
    public static final String M_CollectPrintOptions = "CollectPrintOptions";
    public static final String M_ConfirmAllocateByPickWave = "ConfirmAllocateByPickWave";
    public static final String M_ConfirmAllocateOutV2 = "ConfirmAllocateOutV2";
    public static final String M_ConfirmAllocateScanPack = "ConfirmAllocateScanPack";
    public static final String M_CreateAddWave = "CreateAddWave";
    public static final String M_CreatePurchaseOut = "CreatePurchaseOut";
    public static final String M_CreatePurchaseOutFromBin = "CreatePurchaseOutFromBin";
    public static final String M_CreatePurchaseOutFromBinJSON = "CreatePurchaseOutFromBinJSON";
    public static final String M_CreatePurchaseOutFromBinWithSupplierJSON = "CreatePurchaseOutFromBinWithSupplierJSON";
    public static final String M_CreatePurchaseOutJson = "CreatePurchaseOutJson";
    public static final String M_CreatePurchaseOutTotalBin = "CreatePurchaseOutTotalBin";
    public static final String M_DeleteTask = "DeleteTask";
    public static final String M_DistrictList = "DistrictList";
    public static final String M_ExpressScanAdd = "ExpressScanAdd";
    public static final String M_ExpressScanGetExpress = "ExpressScanGetExpress";
    public static final String M_ExpressScanSaveData = "ExpressScanSaveData";
    public static final String M_FastToBin = "FastToBin";
    public static final String M_FindEmptyBinInfo = "FindEmptyBinInfo";
    public static final String M_FindGroupOrders = "FindGroupOrders";
    public static final String M_FindGroupOrdersJson = "FindGroupOrdersJson";
    public static final String M_FindInoutGroupPvSize = "FindInoutGroupPvSize";
    public static final String M_FinishBlindPick = "FinishBlindPick";
    public static final String M_FinishGroup = "FinishGroup";
    public static final String M_FinishPickWave = "FinishPickWave";
    public static final String M_FinishWave = "FinishWave";
    public static final String M_FinishWaves = "FinishWaves";
    public static final String M_ForceBindCarryId = "ForceBindCarryId";
    public static final String M_ForcedFinish = "ForcedFinish";
    public static final String M_FreePickSku = "FreePickSku";
    public static final String M_FreePickSkuV2 = "FreePickSkuV2";
    /**
     * The M_GET... names are fully upper-case, so they sort ahead of the M_Get... names even where
     * the rest of the word would come later; for example, M_GETSHOPLIST comes before
     * M_GetAGVWaveInfo.
     */
    public static final String M_GETBUYER = "GetBuyer";
    public static final String M_GETPDAQCINOUTLIST = "GetPdaQCInoutList";
    public static final String M_GETSHIPPINGUNPACKDATA = "GetShippingUnPackData";
    public static final String M_GETSHOPLIST = "GetShopList";
    public static final String M_GETSKUSBYLID = "GetSkusByLid";
    public static final String M_GETTOBINSKUINFO = "GetToBinSkuInfo";
    public static final String M_GetAGVWaveInfo = "GetAGVWaveInfo";
    public static final String M_GetActionsRoles = "GetActionsRoles";
    public static final String M_GetAfterSaleItemBatchs = "GetAfterSaleItemBatchs";
    public static final String M_GetAfterSaleQuestionDesc = "GetAfterSaleQuestionDesc";
    public static final String M_GetAfterSaleQuestionDescJSON = "GetAfterSaleQuestionDescJSON";
    public static final String M_GetAppConfig = "GetAppConfig";
    public static final String M_GetAuthorizedWareHouseInfo = "GetAuthorizedWareHouseInfo";
    /**
     * The value is "GetBatchInfoListJson", without the "Id" in the field name. It is not
     * M_GetBatchIdInfoList plus "Json": "GetBatchIdInfoList" + "Json" gives
     * "GetBatchIdInfoListJson", a different string.
     */
    public static final String M_GetBatchIdInfoListJson = "GetBatchInfoListJson";
    public static final String M_GetBinGroups = "GetBinGroups";
    public static final String M_GetBindSkuListByBin = "GetBindSkuListByBin";
    public static final String M_GetDefaultPacks = "GetDefaultPacks";
    public static final String M_GetDefaultSetting = "GetDefaultSetting";
    public static final String M_GetEmptyStockJson = "GetEmptyStockJson";
    public static final String M_GetExpressPrintCmd5WithRemarkByAndroid = "GetExpressPrintCmd5WithRemarkByAndroid";
    public static final String M_GetExpressPrintCmdByType = "GetExpressPrintCmdByType";
    public static final String M_GetGroupWave = "GetGroupWave";
    public static final String M_GetGroupWaveBySkusn = "GetGroupWaveBySkusn";
    public static final String M_GetGroupWaveJson = "GetGroupWaveJson";
    public static final String M_GetInoutItem = "GetInoutItem";
    public static final String M_GetInoutItemSku = "GetInoutItemSku";
    public static final String M_GetInoutItemSkuByPage = "GetInoutItemSkuByPage";
    public static final String M_GetInoutQtyBySkuid = "GetInoutQtyBySkuid";
    public static final String M_GetNumSkuBinInfo = "GetNumSkuBinInfo";
    public static final String M_GetOrderActions = "GetOrderActions";
    public static final String M_GetOrderQuestionTypeList = "GetOrderQuestionTypeList";
    public static final String M_GetOutSingleOrderCount = "GetOutSingleOrderCount";
    public static final String M_GetOutSingleOrderCounts = "GetOutSingleOrderCounts";
    public static final String M_GetPackBoxPrintCmdBySendPack = "GetPackBoxPrintCmdBySendPack";
    public static final String M_GetPackBoxPrintCmdBySendPackWithType = "GetPackBoxPrintCmdBySendPackWithType";
    public static final String M_GetPackItemInfoPrintBySendPack = "GetPackItemInfoPrintBySendPack";
    public static final String M_GetPackItemsBatchInfo = "GetPackItemsBatchInfo";
    public static final String M_GetPackMarkCmdByPrinterType = "GetPackMarkCmdByPrinterType";
    public static final String M_GetPackPrintCmdList = "GetPackPrintCmdList";
    public static final String M_GetPdaPrintCmd = "GetPdaPrintCmd";
    public static final String M_GetPickAreaList = "GetPickAreaList";
    public static final String M_GetPickSkuInfo = "GetPickSkuInfo";
    public static final String M_GetPlanByBin = "GetPlanByBin";
    public static final String M_GetPlanDetailByBin = "GetPlanDetailByBin";
    public static final String M_GetPosShopInventory = "GetPosShopInventory";
    public static final String M_GetPosShops = "GetPosShops";
    public static final String M_GetPrintIp = "GetPrintIp";
    public static final String M_GetPrintPackItemsCommand = "GetPrintPackItemsCommand";
    public static final String M_GetPrinterDeviceFactoryList = "GetPrinterDeviceFactoryList";
    public static final String M_GetPrinterDeviceListByFactory = "GetPrinterDeviceListByFactory";
    public static final String M_GetPrinterSet = "GetPrinterSet";
    public static final String M_GetPurchaseInAutoMatchCustomLabel = "GetPurchaseInAutoMatchCustomLabel";
    public static final String M_GetPurchaseList = "GetPurchaseList";
    public static final String M_GetPurchaseSumList = "GetPurchaseSumList";
    public static final String M_GetScmModeSkuList = "GetScmModeSkuList";
    public static final String M_GetShops = "GetShops";
    public static final String M_GetSkipPickPackInfo = "GetSkipPickPackInfo";
    public static final String M_GetSkuBin = "GetSkuBin";
    public static final String M_GetSkuBinInfo = "GetSkuBinInfo";
    public static final String M_GetSkuBinInfoJson = "GetSkuBinInfoJson";
    /**
     * "GetSkuBinInfo", "GetSkuBinInfoJson" and "GetSkuBinInfoJsonV2" are three distinct values;
     * the V2 string extends the Json one, not the plain one.
     */
    public static final String M_GetSkuBinInfoJsonV2 = "GetSkuBinInfoJsonV2";
    public static final String M_GetSkuByBin = "GetSkuByBin";
    public static final String M_GetSkuDefectiveBin = "GetSkuDefectiveBin";
    public static final String M_GetSkuInfoByDeliveryQRCode = "GetSkuInfoByDeliveryQRCode";
    public static final String M_GetSkuInfoForAllCompanyMode = "GetSkuInfoForAllCompanyMode";
    public static final String M_GetSkuInfoWithQty = "GetSkuInfoWithQty";
    public static final String M_GetSkuList = "GetSkuList";
    public static final String M_GetSkuPackInfo = "GetSkuPackInfo";
    public static final String M_GetSkusByIId = "GetSkusByIId";
    public static final String M_GetSplitPickArea = "GetSplitPickArea";
    public static final String M_GetSupplierCompanys = "GetSupplierCompanys";
    public static final String M_GetSuppliers = "GetSuppliers";
    public static final String M_GetSuppliersJson = "GetSuppliersJson";
    public static final String M_GetSysAfterSaleQuestion = "GetSysAfterSaleQuestion";
    public static final String M_GetTemplateList = "GetTemplateList";
    /**
     * The value has a capital K, "GetToKen". Comparison is case-sensitive, so "GetToken" would not
     * match this field.
     */
    public static final String M_GetToKen = "GetToKen";
    public static final String M_GetToPackPrinter = "GetToPackPrinter";
    public static final String M_GetUnPackAllPlans = "GetUnPackAllPlans";
    public static final String M_GetWMSPartners = "GetWMSPartners";
    public static final String M_GetWarehouse = "GetWarehouse";
    public static final String M_GetWaveItemJson = "GetWaveItemJson";
    public static final String M_GetWeightTypeArea = "GetWeightTypeArea";
    public static final String M_GiveUpCheckout = "GiveUpCheckout";
    public static final String M_GroupCheckout = "GroupCheckout";
    public static final String M_HandlerSingle = "HandlerSingle";
    public static final String M_HangCheckout = "HangCheckout";
    public static final String M_INRECEIVE = "InReceive";
    public static final String M_InCount = "InCount";
    public static final String M_LOADNODETYPES = "LoadNodeTypes";
    public static final String M_LoadAllocatePacks = "LoadAllocatePacks";
    public static final String M_LoadAndCalcSkuBinInfos = "LoadAndCalcSkuBinInfos";
    public static final String M_LoadAndCalcSkuBinInfosByWhId = "LoadAndCalcSkuBinInfosByWhId";
    public static final String M_LoadAnyWave = "LoadAnyWave";
    public static final String M_LoadBinInfo = "LoadBinInfo";
    public static final String M_LoadBinInfoList = "LoadBinInfoList";
    public static final String M_LoadCombineSkusAndBin = "LoadCombineSkusAndBin";
    public static final String M_LoadCountNew = "LoadCountNew";
    public static final String M_LoadCreatorNames = "LoadCreatorNames";
    public static final String M_LoadFullSeedWave = "LoadFullSeedWave";
    public static final String M_LoadHang = "LoadHang";
    public static final String M_LoadItemBrands = "LoadItemBrands";
    public static final String M_LoadItemCategorys = "LoadItemCategorys";
    public static final String M_LoadItemSkuInventory = "LoadItemSkuInventory";
    public static final String M_LoadItemsWithTPW = "LoadItemsWithTPW";
    public static final String M_LoadLcWeightRule = "LoadLcWeightRule";
    public static final String M_LoadLockWarehouseData = "LoadLockWarehouseData";
    public static final String M_LoadLogisticsCompanies = "LoadLogisticsCompanies";
    public static final String M_LoadLogisticsCompaniesV2 = "LoadLogisticsCompaniesV2";
    public static final String M_LoadNoOrderSkuInfo = "LoadNoOrderSkuInfo";
    public static final String M_LoadNoWaitConfirm = "LoadNoWaitConfirm";
    public static final String M_LoadOrderByLid = "LoadOrderByLid";
    public static final String M_LoadOrderByLidNew = "LoadOrderByLidNew";
    public static final String M_LoadOrderBySkusn = "LoadOrderBySkusn";
    public static final String M_LoadOrderPick = "LoadOrderPick";
    public static final String M_LoadOtherInList = "LoadOtherInList";
    public static final String M_LoadOtherOutList = "LoadOtherOutList";
    public static final String M_LoadOwnerInfo = "LoadOwnerInfo";
    public static final String M_LoadPickByCarryCode = "LoadPickByCarryCode";
    public static final String M_LoadPickInfoList = "LoadPickInfoList";
    public static final String M_LoadPickInvert = "LoadPickInvert";
    public static final String M_LoadPickLog = "LoadPickLog";
    public static final String M_LoadPickSeed = "LoadPickSeed";
    public static final String M_LoadPickSeededQtyJson = "LoadPickSeededQtyJson";
    public static final String M_LoadPurchaseByPoType = "LoadPurchaseByPoType";
    public static final String M_LoadSeedInoutBySkusn = "LoadSeedInoutBySkusn";
    public static final String M_LoadSeedInoutBySkusnJson = "LoadSeedInoutBySkusnJson";
    public static final String M_LoadSeedWaveByCarryCode = "LoadSeedWaveByCarryCode";
    public static final String M_LoadSeedWaveBySkuSn = "LoadSeedWaveBySkuSn";
    public static final String M_LoadSeededQty = "LoadSeededQty";
    public static final String M_LoadSeededQtyJson = "LoadSeededQtyJson";
    public static final String M_LoadShops = "LoadShops";
    public static final String M_LoadSkuBins = "LoadSkuBins";
    public static final String M_LoadSkuInfo = "LoadSkuInfo";
    public static final String M_LoadSkuInfoByWhID = "LoadSkuInfoByWhID";
    public static final String M_LoadSkuInfoInDefaultPack = "LoadSkuInfoInDefaultPack";
    public static final String M_LoadSkuSnBins = "LoadSkuSnBins";
    public static final String M_LoadSplitPick = "LoadSplitPick";
    public static final String M_LoadSpotCheckLidInfo = "LoadSpotCheckLidInfo";
    public static final String M_LoadSpotCheckWaveInfo = "LoadSpotCheckWaveInfo";
    public static final String M_LoadStockTakeLabels = "LoadStockTakeLabels";
    public static final String M_LoadWaitPickWaves = "LoadWaitPickWaves";
    public static final String M_LoadWave = "LoadWave";
    public static final String M_LoadWaveBins = "LoadWaveBins";
    public static final String M_LoadWaveByCarryCode = "LoadWaveByCarryCode";
    public static final String M_LoadWaveInfo = "LoadWaveInfo";
    public static final String M_LoadWaveItemList = "LoadWaveItemList";
    /**
     * The field name says LoadWaveItems but the value is "LoadWaitPickWaveItems".
     * M_LoadWaveItemList, just above, is a separate value.
     */
    public static final String M_LoadWaveItems = "LoadWaitPickWaveItems";
    public static final String M_LoadWaveNoPickBinInfo = "LoadWaveNoPickBinInfo";
    public static final String M_LoadWavePageInfo = "LoadWavePageInfo";
    public static final String M_LoadWaveSkus = "LoadWaveSkus";
    public static final String M_LoadWavesByCode = "LoadWavesByCode";
    public static final String M_LoadWavesInfo = "LoadWavesInfo";
    public static final String M_LoadWeightRule = "LoadWeightRule";
    public static final String M_LoatStockTasks = "LoatStockTasks";
    public static final String M_MANUFACTURECHANGECODEBYBIN = "ManufactureChangeCodeByBin";
    public static final String M_MANUFACTUREOUT = "ManufactureOut";
    public static final String M_MixPackPickAndToNext = "MixPackPickAndToNext";
    public static final String M_ModifyDoorOrBig = "ModifyDoorOrBig";
    public static final String M_ModifyDoorOrBigJson = "ModifyDoorOrBigJson";
    public static final String M_MorePickData = "MorePickData";
    public static final String M_MoveAllSkuInBinNew = "MoveAllSkuInBinNew";
    public static final String M_MovePickAndReturnNext = "MovePickAndReturnNext";
    public static final String M_MoveSkuAction = "MoveSkuAction";
    public static final String M_MoveSkuBatch = "MoveSkuBatch";
    public static final String M_MoveSkuWithBatch = "MoveSkuWithBatch";
    public static final String M_MoveSkuWithNew = "MoveSkuWithNew";
    public static final String M_MoveToBinPlus = "MoveToBinPlus";
    public static final String M_NewLook = "NewLook";
    public static final String M_NewLookJson = "NewLookJson";
    public static final String M_NewOtherInJSON = "NewOtherInJSON";
    public static final String M_NewOtherOutByBin = "NewOtherOutByBin";
    public static final String M_NewOtherOutJSON = "NewOtherOutJSON";
    public static final String M_NewOutByPackJSON = "NewOutByPackJSON";
    public static final String M_NewPack = "NewPack";
    public static final String M_NewPacksAndGetEmptyPackCmd = "NewPacksAndGetEmptyPackCmd";
    public static final String M_NewShippingPack = "NewShippingPack";
    public static final String M_NewSkip = "NewSkip";
    public static final String M_NewWave = "NewWave";
    public static final String M_NormalAddSearch = "NormalAddSearch";
    public static final String M_OneKeyPickWave = "OneKeyPickWave";
    /**
     * This value, "OpenPackPickSeedToNext" and "OpenPackPickToNext" on the next two lines differ
     * only in their middle words, so each field yields a distinct string.
     */
    public static final String M_OpenPackPickAndToNext = "OpenPackPickAndToNext";
    public static final String M_OpenPackPickSeedToNext = "OpenPackPickSeedToNext";
    public static final String M_OpenPackPickToNext = "OpenPackPickToNext";
    public static final String M_OtherOutCheckOut = "OtherOutCheckOut";
    public static final String M_OutOrderConfirms = "OutOrderConfirms";
    public static final String M_P2dSeed = "P2dSeed";
    public static final String M_PackageEntiresByLid = "PackageEntiresByLid";
    public static final String M_PackageEntiresByOId = "PackageEntiresByOId";
    public static final String M_PackageEntiresByPoId = "PackageEntiresByPoId";
    public static final String M_PackageEntiresByWaveId = "PackageEntiresByWaveId";
    public static final String M_PdaSavePackInfo = "PdaSavePackInfo";
    public static final String M_PickAndReturnNext = "PickAndReturnNext";
    public static final String M_PickAndToNextFromPack = "PickAndToNextFromPack";
    public static final String M_PickChangeSku = "PickChangeSku";
    public static final String M_PickForIgnoreWaveStatus = "PickForIgnoreWaveStatus";
    public static final String M_PickNextFromPack = "PickNextFromPack";
    public static final String M_PickReturn = "PickReturn";
    public static final String M_PickReturnBinOrPack = "PickReturnBinOrPack";
    public static final String M_PickReturnJson = "PickReturnJson";
    public static final String M_PickRoutes = "PickRoutes";
    public static final String M_PickSeedCheckToNext = "PickSeedCheckToNext";
    public static final String M_PickToNext = "PickToNext";
    public static final String M_PurchaseAutoInAndToBinPlus = "PurchaseAutoInAndToBinPlus";
    public static final String M_PurchaseInCount = "PurchaseInCount";
    public static final String M_PurchaseInCountByNoPackActived = "PurchaseInCountByNoPackActived";
    public static final String M_QUERYSUPPLIERCONFIG = "QuerySupplierConfig";
    public static final String M_ReceiveSkuSN = "ReceiveSkuSN";
    public static final String M_ReceiveStockOutSkus = "ReceiveStockOutSkus";
    public static final String M_RecordStartTime = "RecordStartTime";
    public static final String M_RegisterSkusn = "RegisterSkusn";
    public static final String M_RemoveBinBinding = "RemoveBinBinding";
    public static final String M_ResetBlindPick = "ResetBlindPick";
    public static final String M_ResetSeed = "ResetSeed";
    public static final String M_ResetSeedJson = "ResetSeedJson";
    public static final String M_SAVESKUSTORE = "SaveSkuStore";
    public static final String M_SaveAfterSaleScanInfoByJson = "SaveAfterSaleScanInfoByJson";
    /**
     * Sorted here by its own name, but its value matches M_SaveItemLable. Replacing one field with
     * the other changes nothing at run time.
     */
    public static final String M_SaveItemLabel = "SaveItemLable";
    public static final String M_SaveQtyJson = "SaveQtyJson";
    public static final String M_SaveRqty = "SaveRqty";
    public static final String M_SaveingAftersaleScanInfo = "SaveingAftersaleScanInfo";
    public static final String M_ScaningAftersaleSku = "ScaningAftersaleSku";
    public static final String M_ScaningLoadSkuInfo = "ScaningLoadSkuInfo";
    public static final String M_ScatteredToBinTaskList = "ScatteredToBinTaskList";
    public static final String M_ScatteredToBinTaskListJSON = "ScatteredToBinTaskListJSON";
    public static final String M_ScoreURL = "ScoreURL";
    public static final String M_SearchBinBindItemSku = "SearchBinBindItemSku";
    public static final String M_SearchCategory = "SearchCategory";
    /**
     * The field is SearchV2 but the value is "ScaningSearchV2", so code comparing against
     * "SearchV2" will not match it.
     */
    public static final String M_SearchV2 = "ScaningSearchV2";
    public static final String M_Send3 = "Send3";
    /**
     * "Send3_V2" keeps an underscore before V2, as "PdaSend_V2" does; "Send3V2" would be a
     * different string.
     */
    public static final String M_Send3_V2 = "Send3_V2";
    public static final String M_SetAsImg = "SetAsImg";
    public static final String M_SetCarryCode = "SetCarryCode";
    public static final String M_SetCarryId = "SetCarryId";
    public static final String M_SetCheckLid = "SetCheckLid";
    public static final String M_SetCheckPrinter = "SetCheckPrinter";
    public static final String M_SetCheckPrinterV2 = "SetCheckPrinterV2";
    public static final String M_SetLcs = "SetLcs";
    public static final String M_SetPickSrc = "SetPickSrc";
    public static final String M_SetPrinter = "SetPrinter";
    public static final String M_SetPrinterV2 = "SetPrinterV2";
    public static final String M_SetScanLid = "SetScanLid";
    public static final String M_SetShippingPackPrinter = "SetShippingPackPrinter";
    public static final String M_SetSkuBinByBatch = "SetSkuBinByBatch";
    public static final String M_SetSkuBinCapacity = "SetSkuBinCapacity";
    public static final String M_SetSkuBinding = "SetSkuBinding";
    public static final String M_SetSkuBins = "SetSkuBins";
    public static final String M_SetToPackPrinter = "SetToPackPrinter";
    public static final String M_SetWavePrinter = "SetWavePrinter";
    public static final String M_SetWavePrinterV2 = "SetWavePrinterV2";
    public static final String M_ShelveSkuByOuterWhReturn = "ShelveSkuByOuterWhReturn";
    public static final String M_ShippingPack = "ShippingPack";
    public static final String M_SingleSkuTakeStock = "SingleSkuTakeStock";
    public static final String M_SkipJson = "SkipJson";
    public static final String M_SkipPickBin = "SkipPickBin";
    public static final String M_SkipPickPack = "SkipPickPack";
    public static final String M_SkipPickRoute = "SkipPickRoute";
    public static final String M_SkipPickSeedJson = "SkipPickSeedJson";
    public static final String M_SkuShelve = "SkuShelve";
    public static final String M_SpotCheck = "SpotCheck";
    public static final String M_StockTakeByPro = "StockTakeByPro";
    public static final String M_StockTakeSaveJSON = "StockTakeSaveJSON";
    public static final String M_TakePosShopStock = "TakePosShopStock";
    public static final String M_TakeStockNoPackMultSkus = "TakeStockNoPackMultSkus";
    public static final String M_ToBin = "ToBin";
    public static final String M_ToBinJSON = "ToBinJSON";
    public static final String M_ToPackJson = "ToPackJson";
    public static final String M_ToPackJsonMultiSku = "ToPackJsonMultiSku";
    public static final String M_UnPickGoodsList = "UnPickGoodsList";
    public static final String M_UrgentAddSearch = "UrgentAddSearch";
    public static final String M_WaveCheckout = "WaveCheckout";
    public static final String M_WaveFinish = "WaveFinish";
    public static final String M_WeighByTypePda = "WeighByTypePda";
    public static final String M_WeighItemByPda = "WeighItemByPda";
    public static final String M_WeighSkuByPda = "WeighSkuByPda";
    /**
     * This value spells "Weight", while M_WeighByTypePda above spells "Weigh". So
     * "WeightByTypePdaV2" is not the earlier value plus "V2".
     */
    public static final String M_WeightByTypePdaV2 = "WeightByTypePdaV2";
    /**
     * The value starts with a lower-case "g". Because comparison is case-sensitive, "GetPrintCode"
     * would not match it, while "getPrintCodeReturn" on the next line extends it.
     */
    public static final String M_getPrintCode = "getPrintCode";
    public static final String M_getPrintCodeReturn = "getPrintCodeReturn";
    public static final String M_getShippingPacked = "getShippingPacked";
    /**
     * This field points at sale_new.aspx and its _NEW sibling at Pay.aspx, both under
     * "/app/storefront/drpbill/". The _NEW suffix does not match any part of the page name, so
     * choose between the two by value.
     */
    public static final String STOREFRONT_SUPPLIER_BILL_DISTRI_URL = "/app/storefront/drpbill/sale_new.aspx";
    public static final String STOREFRONT_SUPPLIER_BILL_DISTRI_URL_NEW = "/app/storefront/drpbill/Pay.aspx";
    /**
     * The last group uses a lower-case m_ prefix, so it sorts after every upper-case name. The
     * values themselves still begin with a capital letter.
     */
    public static final String m_GetOrderInfo = "GetOrderInfo";
    public static final String m_GetOrderInfoAndWeight = "GetOrderInfoAndWeight";
    public static final String m_GetOrderSortingInfo = "GetOrderSortingInfo";
    public static final String m_GetShopSites = "GetShopSites";
    public static final String m_SavePackList = "SavePackList";
}
