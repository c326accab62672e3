/*
 * Holds, as String constants, the relative request paths the app sends its web API calls to. They
 * cover login and account handling, waybills and logistics, the item catalog, warehouse work
 * (moving stock, stocktaking, shelving, picking, seeding, receiving, payment), order search, cloud
 * printing, after-sale scanning and work logs. Each value is only a path with no scheme or host,
 * so callers must join it to a base address before making a request. Nothing here runs or holds
 * state. Every constant is read by name, and several names share one value.
 */
package com.tortarel.JustErp.lib.logic.constant;

/**
 * As an interface made only of fields, every member is implicitly public static final. Because
 * each value is a compile-time String constant, Java copies the literal into each class that reads
 * it, so changing a path here has no effect on a caller until that caller is recompiled too. A
 * class that implements this interface can use the names without the WebApiPath prefix.
 */
public interface WebApiPath {
    /*应用是否是老应用*/
    String APP_SINGLE = "/usercenterapi/Passport/IsAppSingle";
    /*新用户注册*/
    String APP_REGIST = "/webapi/UserApi/WebLogin/Register";
    /*获取最新接口地址*/
    String GET_HOST = "/fis/pda/checkGray";
    /*验证码*/
    String IMG_CODE = "/ValidCode.aspx?channel=login";
    /*手机验证码*/
    String LOGIN_GETCODE = "/webapi/UserApi/WebLogin/SendVerification";
    /*手机验证码登录*/
    String LOGIN_WITHCODE = "/webapi/UserApi/WebLogin/Verification";
    /*账号密码登录*/
    String LOGIN_NAMEPASS = "/webapi/UserApi/WebLogin/Passport";
    /*注册用户获取验证码*/
    String REG_GETCODE = "/webapi/UserApi/WebLogin/RegisterVerification";
    /*代理商登录（已经是登录状态 校验用户的）*/
    String PROXY_LOGIN = "/usercenter/AuthApi/WebLogin/AppProxyLogin";
    /*更新UJson*/
    String REFRESH_UJSON = "/usercenter/AuthApi/WebLogin/RefreshUJson";
    /*短信验证码登录成功后续操作*/
    String WMSAPI_PURCHASEIN_CHECKPRIIVACY = "/webapi/WmsApi/purchasein/CheckPriivacy";
    /*登录页 注销账号*/
    String usercenterapi_Passport_ApplyLogout = "/usercenterapi/Passport/ApplyLogout";
    /*登录页 查询注销账号状态*/
    String usercenterapi_Passport_GetLogoutStatus = "/usercenterapi/Passport/GetLogoutStatus";
    /*登录页 撤销注销申请*/
    String usercenterapi_Passport_CancelLogout = "/usercenterapi/Passport/CancelLogout";
    /*根据订单号查询面单*/
    String WaybillApi_WaybillData_GetWaybillCodeByOrder = "/webapi/WaybillApi/WaybillData/GetWaybillCodeByOrder";
    /*波次单取消绑定面单*/
    String UNBINDINOUTBYCARRYID = "webapi/WmsApi/Wave/UnBindInoutByCarryId";
    /*检查是否存在该面单的出库单*/
    String PATH_WMSAPI_OTHEROUT_CHECKINOUTSKUID = "webapi/WmsApi/OtherOut/CheckInoutSkuId";
    /*查询快递公司最新协议信息*/
    String webapi_WaybillApi_LogisticsCompany_CheckLogistics = "/webapi/WaybillApi/LogisticsCompany/CheckLogistics";
    /*商品多级分类预导入*/
    String ItemApi_Category_GetCategoriesByName = "/webapi/ItemApi/Category/GetCategoriesByName";
    /*商品多级分类导入*/
    String ItemApi_Category_GetCategoriesByParentCid = "/webapi/ItemApi/Category/GetCategoriesByParentCid";
    /*appKey授权取消*/
    String AuthApi_ActionSetting_BatchEnable = "/webapi/AuthApi/ActionSetting/BatchEnable";


    /* WMS常用接口 */
    /*商品历史成本价*/
    String PATH_ITEMAPI_ITEMSKU_GETHISTORYCOSTPRICEV2 = "/webapi/ItemApi/ItemSku/GetHistoryCostPriceV2";
    /*商品档案 根据条码获取商品信息*/
    String PATH_ITEMAPI_MOBILE_GETSKU = "/webapi/ItemApi/Mobile/GetSku";
    /*根据code集合获取缓存数据*/
    String PATH_ITEMAPI_COMPANYINFO_GETCONFIG = "/webapi/ItemApi/CompanyInfo/GetConfig";
    /*移库单出库 确定移库出库*/
    String PATH_ALLOCATE_CONFIRMBINALLOCATEOUT = "/webapi/WmsApi/Allocate/ConfirmBinAllocateOut";
    /*移库单出库 确定出库*/
    String PATH_ALLOCATE_OUT_CONFIRMALLOCATIONOUT = "/webapi/WmsApi/Allocate/ConfirmAllocationOut";
    /*移库单入库 确定入库*/
    String PATH_ALLOCATE_CONFIRMQUTERALLOCATEIN = "/webapi/WmsApi/Allocate/ConfirmQuterAllocateIn";
    /*移库 按箱创建移库单*/
    String PATH_WMSAPI_ALLOCATE_CREATEALLOCATEBYPACK = "/webapi/WmsApi/Allocate/CreateAllocateByPack";
    /*移库入库 扫描面单*/
    String PATH_ALLOCATE_IN_CONFIRMALLOCATESCANPACK = "/webapi/WmsApi/Allocate/ConfirmAllocateScanPack";
    /*盘点 按商品盘点*/
    String PATH_STOCKTAKE_STOCKTAKEBYSKU = "/webapi/WmsApi/StockTake/StockTakeBySku";
    /*盘点 按批次商品盘点*/
    String PATH_STOCKTAKE_STOCKTAKEBYBATCHSKU = "/webapi/WmsApi/StockTake/StockTakeByBatchSku";

    /*其他出库单 批量其他出库*/
    String PATH_OTHEROUT_BATCHOTHEROUT = "/webapi/WmsApi/OtherOut/BatchOtherOut";
    /*获取默认装箱数量*/
    String PATH_SKUBINQUERY_GETDEFAULTPACKQTY = "/webapi/WmsApi/SkuBinQuery/GetDefaultPackQty";
    /*库存同步 获取制定仓库库位列表*/
    String PATH_WMSAPI_PDAP2DSKUSN_LOADAREABINLIST = "/webapi/WmsApi/PDAP2DSkuSn/LoadAreaBinList";
    /*获取装箱总数量*/
    String PATH_SKUBINQUERY_GETTOTALPACKQTY = "/webapi/WmsApi/SkuBinQuery/GetTotalPackQty";
    /*按默认装箱查询商品库位信息*/
    String PATH_SKUBINQUERY_FINDSKUBININFOSBYDEFAULTPACK = "/webapi/WmsApi/SkuBinQuery/FindSkuBinInfosByDefaultPack";

    /*盘点 新增盘点*/
    String PATH_STOCKTAKE_STOCKTAKESKUSBIN = "/webapi/WmsApi/StockTake/StockTakeSkusBin";
    /*上架 根据库位找商品*/
    String PATH_ONSHELVE_LoadAndCalcSkuBinInfos = "/webapi/WmsApi/SkuBinQuery/LoadAndCalcSkuBinInfos";
    /*上架 根据商品找库位*/
    String PATH_ONSHELVE_LoadAndCalcSkuBinInfosByWhId = "/webapi/WmsApi/SkuBinQuery/LoadAndCalcSkuBinInfosByWhId";
    /*上架 确定上架*/
    String PATH_ONSHELVE_SKUSHELVE = "/webapi/WmsApi/Shelve/SkuShelve";
    /*上架 获取上架商品信息*/
    String PATH_WMSAPI_SKUBINQUERY_GETSHELVESKUINFO = "/webapi/WmsApi/SkuBinQuery/GetShelveSkuInfo";
    /**
     * This is the main picking action on the WmsApi Pick controller. Other constants in this file
     * send the skip, free-pick, first-pick, seeded-quantity adjust, forced finish and finish-sum
     * calls to the same Pick controller, so the whole picking flow shares one path prefix.
     */
    String PATH_PICK_PICK = "/webapi/WmsApi/Pick/Pick";       //拣货
    /**
     * This opens a pack, meaning a box, on the PackSn controller when packing an order. The
     * constant name and the action segment match, so it is easy to find where a pack is opened.
     */
    String PATH_OPEN_PACKSN = "/webapi/WmsApi/PackSn/OpenPackSn";        //订单装箱 开箱
    /**
     * The name says LOAD_PACKSN, but the path ends in PackSn/InReceive, which the trailing comment
     * describes as receiving by box code. It is a different path from PATH_PDAP2DSKUSN_INRECEIVE
     * further down, which also ends in InReceive but sits under the PDAP2DSkuSn controller. The
     * two differ only in the controller segment, so take care to pick the right one.
     */
    String PATH_LOAD_PACKSN = "/webapi/WmsApi/PackSn/InReceive";         //箱码收货
    /**
     * The action segment here is the lowercase "delete", while almost every other path in the file
     * uses PascalCase actions. The string is used exactly as written, so keep its case as it is
     * when editing.
     */
    String PATH_STOCK_DELETE = "/webapi/WmsApi/Stock/delete";    //独占库位删除商品
    /*播种  获取播种波次的信息*/
    String PATH_WMSAPI_SEED_WAVE_LOAD = "/webapi/WmsApi/SeedWave/LoadWave";
    /*播种 提交播种数据*/
    String PATH_WMSAPI_SEED_WAVE_SUBMIT = "/webapi/WmsApi/SeedWave/SeedQtys";
    /*播种 传参 histortyId   播种辅助单商品 后台播种*/
    String PATH_WMSAPI_SEED_WAVE_BACKENDSEEDSKU = "/webapi/WmsApi/SeedWave/BackendSeedSku";
    /*查询指定波次的已播种商品*/
    String PATH_WMSAPI_SEED_WAVE_GETALREADYSEEDDATA = "/webapi/WmsApi/SeedWave/GetAlreadySeedData";
    /*查询指定波次的未播种商品*/
    String PATH_WMSAPI_SEED_WAVE_GETNOTSEEDDATA = "/webapi/WmsApi/SeedWave/GetNotSeedData";
    /*完成播种*/
    String PATH_WMSAPI_SEED_WAVE_CHECK_FINISH = "/webapi/WmsApi/SeedWave/FinishSeed";
    /**
     * This constant has no description of its own, and it sits between two seeding constants. It
     * does not belong to the SeedWave group: it points to the Getlist action of the WmsApi
     * Inventory controller, with a lowercase "l" in Getlist.
     */
    String PATH_WMSAPI_INVENTORY_GETLIST = "/webapi/WmsApi/Inventory/Getlist";
    /*播种 后台完成播种*/
    String PATH_WMSAPI_SEED_WAVE_BACKEND_FINISHSEED = "/webapi/WmsApi/SeedWave/BackendFinishSeed";
    /*播种 加载商品播种数量*/
    String PATH_WMSAPI_SEED_WAVE_BACKENDLOADSKUSEEDQTY = "/webapi/WmsApi/SeedWave/BackendLoadSkuSeedQty";

    //收货新加 获取原因列表
    String WmsApi_PDAP2DSkuSn_GetQuestionTypes = "/webapi/WmsApi/PDAP2DSkuSn/GetQuestionTypes";

    //收货新加 今日入库记录
    String WmsApi_PDAP2DSkuSn_LoadSkuSnForInReceive = "/webapi/WmsApi/PDAP2DSkuSn/LoadSkuSnForInReceive";

    //修改付款明细成本价
    String WmsApi_PDAP2DSkuSn_ChangePayDetailCostPrice = "/webapi/WmsApi/PDAP2DSkuSn/ChangePayDetailCostPrice";

    //收货新加 已绑管仓
    String WmsApi_PDAP2DSkuSn_LoadBindManager = "/webapi/WmsApi/PDAP2DSkuSn/LoadBindManager";

    //收货新加 绑定管仓
    String WmsApi_PDAP2DSkuSn_AddBindManagerCount = "/webapi/WmsApi/PDAP2DSkuSn/AddBindManagerCount";


    //卖货新加 今日出库记录
    String WmsApi_PDAP2DSkuSn_SearchSkuSnForPick = "/webapi/WmsApi/PDAP2DSkuSn/SearchSkuSnForPick";

    //卖货新加 付款记录
    String WmsApi_PDAP2DSkuSn_LoadPayHistory = "/webapi/WmsApi/PDAP2DSkuSn/LoadPayHistory";

    //卖货新加查询总金额
    String WmsApi_PDAP2DSkuSn_LoadPayResult = "/webapi/WmsApi/PDAP2DSkuSn/LoadPayResult";
    //卖货新加 出库
    String WmsApi_PDAP2DSkuSn_ReversePick = "/webapi/WmsApi/PDAP2DSkuSn/ReversePick";


    //拣货 跳过
    String PATH_PICK_SKIP = "/webapi/WmsApi/Pick/Skip";


    //首页新加 拣货汇总
    String WmsApi_PDAP2DSkuSn_LoadPickSummary = "/webapi/WmsApi/PDAP2DSkuSn/LoadPickSummary";


    //付款新加  待付款明细
    String WmsApi_PDAP2DSkuSn_LoadPayDetail = "/webapi/WmsApi/PDAP2DSkuSn/LoadPayDetail";


    //收货新加  打印
    String WmsApi_PDAP2DSkuSn_CreatePrintBatchSkuSn = "/webapi/WmsApi/PDAP2DSkuSn/CreatePrintBatchSkuSn";


    //首页新加  顶层菜单
    String WmsApi_PDAP2DSkuSn_LoadBindManagerCategory = "/webapi/WmsApi/PDAP2DSkuSn/LoadBindManagerCategory";

    //首页新加  底层菜单
    String WmsApi_PDAP2DSkuSn_LoadBindManagerSku = "/webapi/WmsApi/PDAP2DSkuSn/LoadBindManagerSku";

    //付款新加  待付款列表
    String WmsApi_PDAP2DSkuSn_LoadPendingList = "/webapi/WmsApi/PDAP2DSkuSn/LoadPendingList";
    //付款新加  付款
    String WmsApi_PDAP2DSkuSn_ToPay = "/webapi/WmsApi/PDAP2DSkuSn/ToPay";

    //收货新加  已绑定管仓
    String PATH_PDAP2DSKUSN_LOADP2DSKUSNWITHORDER = "/webapi/WmsApi/PDAP2DSkuSn/LoadP2DSkusnWithOrder";

    //打印记录
    String PATH_PDAP2DSKUSN_LOADPRINTSKUSN = "/webapi/WmsApi/PDAP2DSkuSn/LoadPrintSkuSn";

    //收货打印分类
    String PATH_PDAP2DSKUSN_LOADPRINTSORTENUM = "/webapi/WmsApi/PDAP2DSkuSn/LoadPrintSortEnum";

    //收货打印分批
    String PATH_PDAP2DSKUSN_LOADPRINTBATCHLIST = "/webapi/WmsApi/PDAP2DSkuSn/LoadPrintBatchList";

    //记录页到达数量查询
    String PATH_PDAP2DSKUSN_LOADARRIVECOUNT = "/webapi/WmsApi/PDAP2DSkuSn/LoadArriveCount";

    //记录页到达数量加一
    String PATH_PDAP2DSKUSN_ADDARRIVECOUNT = "/webapi/WmsApi/PDAP2DSkuSn/AddArriveCount";

    //首页待处理信息
    String WmsApi_PDAP2DSkuSn_LoadPendingDetail = "/webapi/WmsApi/PDAP2DSkuSn/LoadPendingDetail";

    //打印接口
    String WmsApi_PDAP2DSkuSn_PrintCloud = "/webapi/WmsApi/PDAP2DSkuSn/PrintCloud";

    //获取绩效
    String WmsApi_PDAP2DSkuSn_LoadPickPerformanceConfig = "/webapi/WmsApi/PDAP2DSkuSn/LoadPickPerformanceConfig";

    //设置绩效
    String WmsApi_PDAP2DSkuSn_SetPickPerformanceConfig = "/webapi/WmsApi/PDAP2DSkuSn/SetPickPerformanceConfig";

    //标记付款成功
    String WmsApi_PDAP2DSkuSn_MarkPaySuccess = "/webapi/WmsApi/PDAP2DSkuSn/MarkPaySuccess";

    //添加入库问题
    String WmsApi_PDAP2DSkuSn_QuestionSkuSn = "/webapi/WmsApi/PDAP2DSkuSn/QuestionSkuSn";

    //删除入库问题
    String WmsApi_PDAP2DSkuSn_UnQuestionSkuSn = "/webapi/WmsApi/PDAP2DSkuSn/UnQuestionSkuSn";


    /**
     * The constant name ends in ChangePrice, but the path's action is ChangeCostPrice. It is also
     * a separate endpoint from WmsApi_PDAP2DSkuSn_ChangePayDetailCostPrice above, which changes
     * cost prices on payment details. Search by the constant name, not by the action text.
     */
    String WmsApi_PDAP2DSkuSn_ChangePrice = "/webapi/WmsApi/PDAP2DSkuSn/ChangeCostPrice";
    /**
     * This is the payment-amount change action on the same PDAP2DSkuSn controller as the
     * cost-price change above. It has no description comment, so its name and path are the only
     * record of its purpose.
     */
    String WmsApi_PDAP2DSkuSn_ChangePayAmount = "/webapi/WmsApi/PDAP2DSkuSn/ChangePayAmount";


    /**
     * The StallInReceive action on PDAP2DSkuSn is a separate path from the plain InReceive on the
     * same controller, held by PATH_PDAP2DSKUSN_INRECEIVE. Choose between them by constant name.
     */
    String WmsApi_PDAP2DSkuSn_StallInReceive = "/webapi/WmsApi/PDAP2DSkuSn/StallInReceive";


    /**
     * This is the mobile bin and item-information query on SkuBinQuery. That controller also
     * serves the shelving lookups, the pack-quantity queries, GetShelveSkuInfo and
     * LoadAndCalcOneSkuBinInfos declared elsewhere in this file.
     */
    String WMSAPI_SKUBINQUERY_LOADMOBILEBINSKUINFO = "/webapi/WmsApi/SkuBinQuery/LoadMobileBinSkuInfo";

    /**
     * This sends pack information to the SPCooperation controller under WmsApi. It is the only
     * constant in the file that points to that controller.
     */
    String WmsApi_SPCooperation_SavePackInfo = "/webapi/WmsApi/SPCooperation/SavePackInfo";
    /**
     * This is receiving on the PDAP2DSkuSn controller, which most of the receiving, sales and
     * payment paths added in this file also use. It is not the PackSn/InReceive path held by
     * PATH_LOAD_PACKSN.
     */
    String PATH_PDAP2DSKUSN_INRECEIVE = "/webapi/WmsApi/PDAP2DSkuSn/InReceive";

    /**
     * This lists all add-wave strategies from the Wave controller. The file holds the related Wave
     * paths under separate names: CreateAddWavesByFilter, LoadAddWaveCreateConditionNames,
     * GetAddSkus, GetBinGroups, the storage-capacity get and update calls, and
     * UnBindInoutByCarryId.
     */
    String Wave_LoadAllAddWaveStrategy = "/webapi/WmsApi/Wave/LoadAllAddWaveStrategy";
    /**
     * This creates add waves from a filter, on the same Wave controller as the strategy listing
     * just above.
     */
    String Wave_CreateAddWavesByFilter = "/webapi/WmsApi/Wave/CreateAddWavesByFilter";

    // 历史打印接口
    String WmsApi_PDAP2DSkuSn_LoadP2dSkuSnPrintBatch = "/webapi/WmsApi/PDAP2DSkuSn/LoadP2dSkuSnPrintBatch";

    //查询商品档案配置
    String ITEMAPI_MOBILE_GETITEMSKU = "/webapi/ItemApi/Mobile/GetItemSku";


    //获取货主卡
    String WmsApi_Purchase_GetPurchaseItemsOfPurchaser = "/webapi/WmsApi/Purchase/GetPurchaseItemsOfPurchaser";
    //检查仓库是否有权限
    String WmsApi_Purchase_GetWarehouseInfoOfPurchaser = "/webapi/WmsApi/Purchase/GetWarehouseInfoOfPurchaser";

    //判断供应商是否有账户已开通
    String WmsApi_Purchase_GetSupplierPurchases = "/webapi/WmsApi/Purchase/GetSupplierPurchases";
    //新建或编辑商品
    String ItemApi_Mobile_CreateOrEditMobileItemSkuInfo = "/webapi/ItemApi/Mobile/CreateOrEditMobileItemSkuInfo";
    //快递页接口
    //订单打印
    String OrderApi_OrderPrint_CloudPrint = "/webapi/OrderApi/OrderPrint/CloudPrint";
    //商品页接口
    String ItemApi_Mobile_GetSkuDefault = "/webapi/ItemApi/Mobile/GetSkuDefault";
    //保存云打印配置
    String OrderApi_OrderPrint_SaveCloudPrintConfig = "/webapi/OrderApi/OrderPrint/SaveCloudPrintConfig";
    //绑定打印机
    String OrderApi_OrderPrint_BindCloudPrinter = "/webapi/OrderApi/OrderPrint/BindCloudPrinter";
    //获取绑定的打印机
    String OrderApi_OrderPrint_GetCloudPrinterList = "/webapi/OrderApi/OrderPrint/GetCloudPrinterList";
    //保存打印设置
    String OrderApi_OrderPrint_SaveCloudPrintSetting = "/webapi/OrderApi/OrderPrint/SaveCloudPrintSetting";
    //解绑打印机
    String OrderApi_OrderPrint_UnBindCloudPrinter = "/webapi/OrderApi/OrderPrint/UnBindCloudPrinter";
    //获取打印设置
    String OrderApi_OrderPrint_GetCloudPrintSetting = "/webapi/OrderApi/OrderPrint/GetCloudPrintSetting";
    //获取打印模板列表
    String OrderApi_OrderPrint_GetTemplateList = "/webapi/OrderApi/OrderPrint/GetTemplateList";

    //获取仓储方公司id
    String PATH_ITEMAPI_PARTNERRELATION_GETWMSCOIDS = "/webapi/ItemApi/PartnerRelation/GetWmsCoIds";


    //请求上传OSS临时id
    String GetOssSignature = "/webapi/ItemApi/CompanyInfo/GetOssSignature";
    //请求上传OSS job info
    String GetTempOssSignature = "/gyl/api/goods/inneropen/oss/getTmpDirSignature";
    //是否开启使用
    String ItemApi_CompanyInfo_IsOpenUse = "/webapi/itemApi/CompanyInfo/IsOpenUse";
    //自由拣货
    String WMSAPI_PICK_FREEPICKSKU = "/webapi/WmsApi/Pick/FreePickSku";
    //查询单个商品库位信息
    String PATH_WMSAPI_SKUBINQUERY_LOADANDCALCONESKUBININFOS = "/webapi/WmsApi/SkuBinQuery/LoadAndCalcOneSkuBinInfos";
    //获取剩余空间
    String GetStorageCapacities = "/webapi/WmsApi/Wave/GetStorageCapacities";
    //更新剩余空间
    String UpdateStorageCapacity = "/webapi/WmsApi/Wave/UpdateStorageCapacity";

    /**
     * This loads the condition names used when add waves are created, again on the Wave
     * controller.
     */
    String Wave_LoadAddWaveCreateConditionNames = "/webapi/WmsApi/Wave/LoadAddWaveCreateConditionNames";
    /**
     * This fetches the item SKU field definitions from ItemApi Mobile. The same controller serves
     * GetItemSku, GetSku, GetSkuDefault and CreateOrEditMobileItemSkuInfo, so all mobile
     * item-catalog calls share that prefix.
     */
    String ItemApi_Mobile_GetItemSkuFields = "/webapi/ItemApi/Mobile/GetItemSkuFields";

    /**
     * This gets the add SKUs on the Wave controller. It has no description comment, so the action
     * name is the only hint to its use.
     */
    String WmsApi_Wave_GetAddSkus = "/webapi/WmsApi/Wave/GetAddSkus";
    /**
     * This gets bin groups from the Wave controller. Like the constant above, it carries no
     * description beyond its path.
     */
    String WmsApi_Wave_GetBinGroups = "/webapi/WmsApi/Wave/GetBinGroups";
    /**
     * This holds exactly the same string as PATH_ONSHELVE_LoadAndCalcSkuBinInfos. The two names
     * reach the same endpoint, and changing one value does not change the other.
     */
    String ONSHELVE_LoadAndCalcSkuBinInfos = "/webapi/WmsApi/SkuBinQuery/LoadAndCalcSkuBinInfos";
    /**
     * This holds exactly the same string as PATH_ONSHELVE_LoadAndCalcSkuBinInfosByWhId. Both names
     * lead to one endpoint, and each must be edited separately if the path moves.
     */
    String ONSHELVE_LoadAndCalcSkuBinInfosByWhId = "/webapi/WmsApi/SkuBinQuery/LoadAndCalcSkuBinInfosByWhId";
    /*获取订单行为*/
    String PATH_ORDERAPI_ORDERACTIONROLES_GETORDERACTIONS = "/webapi/OrderApi/OrderActionRoles/GetOrderActions";

    /*搜索订单待办*/
    String OrderApi_OrderSearch_SearchOrders = "/webapi/OrderApi/OrderSearch/SearchOrders";
    /*订单手机号解密*/
    String OrderApi_OrderSearch_phoneDecode = "/webapi/OrderApi/OrderSearch/phoneDecode";
    /*订单强制确认*/
    String PATH_ORDERAPI_ORDERCONFIRM_FORCEFCONFIRMS = "/webapi/OrderApi/OrderConfirm/ForceFConfirms";

    /*重新计算配货客户运费*/
    String PATH_GYLAPI_LOGISTICSCOMPANY_RECALCDRPFREIGHT = "/webapi/GylApi/LogisticsCompany/RecalcDrpFreight";
    /*加载出库单拣货信息*/
    String WmsApi_O2OSendOut_LoadInoutPickInfo = "/webapi/WmsApi/O2OSendOut/LoadInoutPickInfo";
    /*按波次检查出库单异常信息*/
    String WmsApi_CheckOut_CheckInoutErrInfoByWaveId = "/webapi/WmsApi/CheckOut/CheckInoutErrInfoByWaveId";
    /**
     * This loads the first pick on the Pick controller. The description comment just below it
     * belongs to PATH_PICK_ADJUST, not to this constant.
     */
    String PATH_WMSAPI_PICK_LOADFIRSTPICK = "/webapi/WmsApi/Pick/LoadFirstPick";
    /*手动调整拣货数量*/

    String PATH_PICK_ADJUST = "/webapi/WmsApi/Pick/AdjustPickSeededQty";
    /*强制完成拣货*/
    String WmsApi_Pick_PickSeedForcedFinish = "/webapi/WmsApi/Pick/PickSeedForcedFinish";
    /*PickFinishSum*/

    String PATH_PICK_FINISH_SUM = "/webapi/WmsApi/Pick/PickFinishSum";
    /*查询订单状态数量*/
    String OrderApi_OrderSearch_SearchOrderStatusCount = "/webapi/OrderApi/OrderSearch/SearchOrderStatusCount";
    /**
     * This is the V2 status-count path. The unversioned SearchOrderStatusCount above is still
     * declared, so each caller decides which version it calls by choosing the constant.
     */
    String OrderApi_OrderSearch_SearchOrderStatusCountV2 = "/webapi/OrderApi/OrderSearch/SearchOrderStatusCountV2";
    /*手动精准播种*/
    String WmsApi_SeedWave_WaveSeedQtys = "/webapi/WmsApi/SeedWave/WaveSeedQtys";
    /*完成手动精准播种*/
    String WmsApi_SeedWave_WaveFinishSeed = "/webapi/WmsApi/SeedWave/WaveFinishSeed";
    /*强制确认订单*/
    String OrderApi_OrderConfirm_WmsForceConfirm = "/webapi/OrderApi/OrderConfirm/WmsForceConfirm";
    /*加载波次出库单信息*/
    String WmsApi_WaveQuery_LoadWaveInoutsInfo = "/webapi/WmsApi/WaveQuery/LoadWaveInoutsInfo";
    /*加载波次商品*/
    String WmsApi_WaveQuery_LoadStampWaveItems = "/webapi/WmsApi/WaveQuery/LoadStampWaveItems";
    /*加载O2O出库单库存信息*/
    String WmsApi_O2OSendOut_LoadO2OInoutStockInfo = "/webapi/WmsApi/O2OSendOut/LoadO2OInoutStockInfo";
    /*拣货出库*/
    String WmsApi_O2OSendOut_PickCheckOut = "/webapi/WmsApi/O2OSendOut/PickCheckOut";
    /*上架单：加载上架商品*/
    String WmsApi_ShelveQuery_LoadShelveItemsByIOId = "/webapi/WmsApi/ShelveQuery/LoadShelveItemsByIOId";
    /*上架单：按类型加载仓位列表*/
    String WmsApi_ShelveQuery_LoadLwhListByType = "/webapi/WmsApi/ShelveQuery/LoadLwhListByType";
    /**
     * The constant name starts with WmsApi, but the path sits under
     * /webapi/aftersaleapi/ipcSetting. It belongs to the same after-sale ipc group as the
     * device-list and video paths around it.
     */
    String WmsApi_ipcSetting_LoadAsId = "/webapi/aftersaleapi/ipcSetting/LoadAsId";
    /*加载设备列表*/
    String WmsApi_ipcDevice_LoadAsPage = "/webapi/aftersaleapi/ipcDevice/LoadAsPage";
    /**添加出库单附件*/
    String WmsApi_InoutAttachment_Add = "/webapi/WmsApi/InoutAttachment/Add";

    /**拆包检查*/
    String afterSaleApi_express_unpacking_check = "/webapi/afterSaleApi/express/unpacking/check";
    /**批量添加视频*/
    String WmsApi_ipcVideo_BatchAddWithBizInfo = "/webapi/aftersaleapi/ipcVideo/BatchAddWithBizInfo";
    /**确认收货*/
    String jht_api_purchaseorder_confirmreceivepurchase = "/webapi/jht/api/purchaseorder/confirmreceivepurchase";
    /**扫描退货 初始化配置*/
    String webapi_AfterSaleApi_Scanning_Init_Config = "/webapi/afterSaleApi/scanning/init/config";
    /**按快递单号查询*/
    String webapi_afterSaleApi_scanning_search_lid = "/webapi/afterSaleApi/scanning/search/lid";
    /**通过扫描商品添加*/
    String webapi_AfterSaleApi_Scanning_Query_Goods = "/webapi/afterSaleApi/scanning/query/goods";
    /**保存商品*/
    String webapi_AfterSaleApi_Scanning_Save_Goods = "/webapi/afterSaleApi/scanning/save/goods";
    /**搜索*/
    String webapi_AfterSaleApi_Scanning_Search = "/webapi/afterSaleApi/scanning/search";
    /**加工出库*/
    String webapi_WmsApi_Manufacture_CreateManufactureOut = "/webapi/WmsApi/Manufacture/CreateManufactureOut";

    /*快速发货配置*/
    String WmsApi_CheckOut_GetFastDeliveryConfig = "/webapi/WmsApi/CheckOut/GetFastDeliveryConfig";
    /*快速发货订单数量*/
    String WmsApi_CheckOut_GetFastDeliveryOrderCount = "/webapi/WmsApi/CheckOut/GetFastDeliveryOrderCount";
    /**
     * This is the V2 form of the fast-delivery order count. The unversioned
     * GetFastDeliveryOrderCount on the line above is kept, so both paths stay reachable through
     * different names.
     */
    String WmsApi_CheckOut_GetFastDeliveryOrderCountV2 = "/webapi/WmsApi/CheckOut/GetFastDeliveryOrderCountV2";
    /*组合波次出库*/
    String WmsApi_Checkout_CheckOutGroupWave = "/webapi/WmsApi/CheckOut/CheckOutGroupWave";
    /*获取组合波次信息*/
    String WmsApi_Checkout_GetGroupWaveInfo = "/webapi/WmsApi/CheckOut/GetGroupWaveInfo";
    /*校验并创建箱*/
    String WmsApi_Pack_CheckAndCreatePack = "/webapi/WmsApi/Pack/CheckAndCreatePack";
    /*获取已完成播种的播种位*/
    String WmsApi_Pick_LoadFinishSeedBinId = "/webapi/WmsApi/Pick/LoadFinishSeedBinId";
    /*获取波次播种位*/
    String WmsApi_Pick_LoadWaveSeedBinId = "/webapi/WmsApi/Pick/LoadWaveSeedBinId";
    /*采购建议*/
    String WmsApi_PurchaseSuggest_LoadPlanPurchaseSuggest = "/webapi/WmsApi/PurchaseSuggest/LoadPlanPurchaseSuggest";
    /*采购建议配置*/
    String WmsApi_PurchaseSuggest_LoadPurchaseConfig = "/webapi/WmsApi/PurchaseSuggest/LoadPurchaseConfig";
    /*工作日志*/
    String WmsApi_WorkLog_GetWorkLog = "/webapi/WmsApi/WorkLog/GetWorkLog";
    /**
     * This gets the work log total. The first of the four WorkLog constants is GetWorkLog, and all
     * four share the WorkLog controller prefix.
     */
    String WmsApi_WorkLog_GetWorkLogTotal = "/webapi/WmsApi/WorkLog/GetWorkLogTotal";
    /**
     * This lists work log types on the same WorkLog controller.
     */
    String WmsApi_WorkLog_GetWorkLogTypes = "/webapi/WmsApi/WorkLog/GetWorkLogTypes";
    /**
     * This queries inout package data through the WorkLog controller rather than through a package
     * or checkout controller.
     */
    String WmsApi_WorkLog_QueryInoutPackage = "/webapi/WmsApi/WorkLog/QueryInoutPackage";
    /*检查菜单是否有权限*/
    String webapi_MenuApi_Menu_CheckMenusHasRole = "/webapi/MenuApi/Menu/CheckMenusHasRole";

}
