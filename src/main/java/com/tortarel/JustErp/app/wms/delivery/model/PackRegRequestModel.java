/*
 * Request body for package registration, serialized whole to JSON by DeliveryManager. Fields
 * defaulting to empty strings, 0 or false are always sent, while fields left null, such as lid or
 * waveId, are dropped under fastjson's default settings.
 */
package com.tortarel.JustErp.app.wms.delivery.model;

import java.io.Serializable;

public class PackRegRequestModel implements Serializable {
    public String lid;

    public String lastLid;
    /**
     * 包装员编码
     */
    public String packer = "";
    /**
     * 包装员姓名
     */
    public String packerName = "";
    /**
     * 包装的SKUID
     */
    public String packageSkuId = "";
    /**
     * 扫描的SKU
     */
    public String skuSn;
    /**
     * 扫描的SkuId
     */
    public String skuId = "";
    /**
     * 扫描的数量
     */
    public int skuNum = 0;
    /**
     * 合包
     */
    public boolean isCombine = false;
    /**
     * Boxed Long, so an unset order id stays null and is omitted rather than sent as 0.
     */
    public Long oid;
    public int ActionType = 1;

    public String poId;

    public boolean isCrossBorder;

    public String area = "";

    public String multiPackage;

    public boolean unlimitedExpress = false;

    public String waveId;
}
