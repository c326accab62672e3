/*
 * Assigns an int request code to each server call, from login and host lookup to shelving,
 * transfers, stocktakes, serial numbers and inventory lists. Interface fields are implicitly
 * public static final, so these codes are compile-time constants. Every value here is distinct, so
 * each code stands for one request.
 */
package com.tortarel.JustErp.lib.logic.constant;

/**
 * 请求码，不够可以添加
 */
public interface ReqCode {

    //登录
    int LOGIN_NAMEPASS = 10001;
    /**
     * Codes count upward from LOGIN_NAMEPASS at 10001. A new code needs a value not already used
     * in this interface, because a repeated value would make two requests indistinguishable.
     */
    int LOGIN_GETCODE = 10002;
    int LOGIN_WITHCODE = 10003;
    /**
     * GET_HOST takes 10004, and the stock and warehouse codes that follow continue from 10005.
     */
    int GET_HOST = 10004;




    //获取指定货号指定商品在指定仓位上的可用库存数量
    int ONSHELVE_LoadAndCalcSkuBinInfos = 10005;

    //按仓库获取库位库存信息
    int ONSHELVE_LoadAndCalcSkuBinInfosByWhId=10006;

    //调拨出库
    int ALLOCATE_CONFIRMBINALLOCATEOUT=10007;

    //调拨入库
    int ALLOCATE_CONFIRMQUTERALLOCATEIN=10008;

    //其他出入库
    int OTHEROUT_BATCHOTHEROUT=10009;

    //库存盘点
    int STOCKTAKE_STOCKTAKEBYSKU=10010;

    //按批次盘点
    int STOCKTAKE_STOCKTAKEBYBATCHSKU=10011;

    //调拨入库扫描包裹码
    int ALLOCATE_IN_CONFIRMALLOCATESCANPACK=10012;

    //调拨出库 收包入包
    int ALLOCATE_OUT_CONFIRMALLOCATIONOUT=10013;

    //获取上架可用库存
    int ONSHELVE_FINDSKUBININFOSBYDEFAULTPACK=10014;

    //上架
    int ONSHELVE_SKUSHELVE=10015;
    //1条数据的sku库存
    int SKUBINQUERY_GETDEFAULTPACKQTY=10016;

    //盘点时提交商品序列码
    int JSTP2DSKUSN_INRECEIVE=10017;

    //删除商品序列码或者商品放入包裹码
    int STOCK_DELETE=10018;

    //按载具解绑出入库
    int UNBINDINOUTBYCARRYID=10019;

    //更改存储量
    int UpdateStorageCapacity=10020;

    //获取存储量
    int GetStorageCapacities=10021;

    //查询所有库位下的sku 并获取可用库存
    int WMSAPI_SKUBINQUERY_LOADANDCALCONESKUBININFOS=10022;


    //加载包装单商品序列码列表
    int PDAP2DSKUSN_LOADP2DSKUSNWITHORDER=10023;

    //查看所有库位下的sku 和可用库存
    int SKUBINQUERY_GETDEFAULTPACKQTY_EX=10024;

    //加载包装单扫描SN返回对象
    int LOAD_PACKSN=10025;

    //根据SN号和打开扫描返回对象
    int OPEN_PACKSN=10026;

    //根据Sku移动端基础数据
    int ITEMAPI_MOBILE_GETSKU=10027;

    //传入订单ioid返回历史成本价
    int ITEMAPI_ITEMSKU_GETHISTORYCOSTPRICEV2=10031;

    //创建打印批次商品序列码
    int PDAP2DSKUSN_CREATEPRINTBATCHSKUSN=10032;
    //加载打印排序方式
    int PDAP2DSKUSN_LOADPRINTSORTENUM=10034;
    //获取仓储方公司编号
    int ITEMAPI_PARTNERRELATION_GETWMSCOIDS=10035;
    //加载印品神器的SKU多SN号列表，返回的数据直接调印品神器SDK就可以了
    int PDAP2DSKUSN_LOADPRINTSKUSN=100302;
    //加载印品神器的批次信息列表，返回的数据直接调印品神器SDK就可以了
    int PDAP2DSKUSN_LOADPRINTBATCHLIST=10033;

    //获取库存列表
    int WMSAPI_INVENTORY_GETLIST=10030;

}
