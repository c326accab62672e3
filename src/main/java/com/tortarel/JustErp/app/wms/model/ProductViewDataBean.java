/*
 * Holds settings for a product view as one shared instance that is reused on every call. build
 * creates the single instance the first time, then resets every field through init and stores the
 * given SkuInfo. Callers then chain the setter-style methods, each of which returns the same
 * object. The getters read from skuInfo and return a default when it is null. Because the instance
 * is shared, a later build call resets the settings seen through any reference kept from an
 * earlier call.
 */
package com.tortarel.JustErp.app.wms.model;

import com.tortarel.JustErp.lib.logic.model.SkuInfo;

import java.io.Serializable;

public class ProductViewDataBean implements Serializable {
    /**
     * The one instance behind every build call; the constructor is private, so build is the only
     * way to obtain an object.
     */
    private static ProductViewDataBean bean;

    public boolean isSupportBatchIdUnable; // 仓库打开后批号是否可以编辑
    public boolean isSupportDateUnable; // 仓库打开后日期是否可以编辑
    public boolean isSupportEditConfig; // 仓库打开后备注相关编辑是否可以编辑
    public SkuInfo skuInfo;
    public boolean isNeedRequestDefaultBatch; // 是否需要请求默认的批号日期
    public String fromPackId; // 请求的格子的库位
    public String warehouseType;
    public boolean isSearchBatchId; // 根据批号查询跳转到当前页面
    public boolean isSupportSupplier = true; // 是否支持多货主的相关操作
    public String supplierSearchCoId; // 多货主修改后根据商品查批号的额外参数
    public boolean isForceCanEdit; // 强制,生产日期,保质期可编辑

    private ProductViewDataBean() {
    }

    /**
     * init has to run before skuInfo is assigned, because init sets skuInfo to null. For example,
     * build(a) then build(b) gives the same object with b as its SKU and every flag back at its
     * default.
     */
    public static ProductViewDataBean build(SkuInfo skuInfo) {
        if (bean == null) {
            bean = new ProductViewDataBean();
        }
        bean.init();
        bean.skuInfo = skuInfo;
        return bean;
    }

    /**
     * Sets every field back to its default. The flags and strings become false or null, except
     * isSupportSupplier, which goes back to true to match its field initializer.
     */
    private void init() {
        bean.isSupportBatchIdUnable = false;
        bean.isSupportDateUnable = false;
        bean.isSupportEditConfig = false;
        bean.skuInfo = null;
        bean.isNeedRequestDefaultBatch = false;
        bean.fromPackId = null;
        bean.warehouseType = null;
        bean.isSearchBatchId = false;
        bean.isSupportSupplier = true;
        bean.supplierSearchCoId = null;
        bean.isForceCanEdit = false;
    }

    /**
     * These methods write through the static field bean while the last three write through this.
     * Both name the same object, because the only instance comes from build.
     */
    public ProductViewDataBean supportBatchIdUnable(boolean isSupportBatchIdUnable) {
        bean.isSupportBatchIdUnable = isSupportBatchIdUnable;
        return this;
    }

    public ProductViewDataBean supportDateUnable(boolean isSupportDateUnable) {
        bean.isSupportDateUnable = isSupportDateUnable;
        return this;
    }

    public ProductViewDataBean supportEditConfig(boolean isSupportEditConfig) {
        bean.isSupportEditConfig = isSupportEditConfig;
        return this;
    }

    public ProductViewDataBean forceCanEdit(boolean isForceCanEdit) {
        bean.isForceCanEdit = isForceCanEdit;
        return this;
    }

    /**
     * Sets the request flag together with the pack id and warehouse type it goes with, replacing
     * all three at once.
     */
    public ProductViewDataBean needRequestDefaultBatch(boolean isNeedRequestDefaultBatch, String fromPackId, String warehouseType) {
        bean.isNeedRequestDefaultBatch = isNeedRequestDefaultBatch;
        bean.fromPackId = fromPackId;
        bean.warehouseType = warehouseType;
        return this;
    }

    public ProductViewDataBean searchBatchId(boolean isSearchBatchId) {
        this.isSearchBatchId = isSearchBatchId;
        return this;
    }

    public ProductViewDataBean supportSupplier(boolean isSupportSupplier) {
        this.isSupportSupplier = isSupportSupplier;
        return this;
    }

    public ProductViewDataBean supplierSearchCoId(String coId) {
        this.supplierSearchCoId = coId;
        return this;
    }

    /**
     * Returns 0 when no SKU is set; otherwise it returns the SKU's ShelfLife value unchanged.
     */
    public int getShelfLife() {
        return skuInfo == null ? 0 : skuInfo.ShelfLife;
    }

    public String getSkuId() {
        return skuInfo == null ? "" : skuInfo.SkuId;
    }

    public boolean isEnableProductionBatch() {
        return skuInfo != null && skuInfo.IsEnableProductionBatch;
    }

    /**
     * Returns an empty string, never null, both when there is no SKU and when the SKU has no
     * format. The same applies to getExpirationDateFormat.
     */
    public String getProductionBatchFormat() {
        if (skuInfo != null && skuInfo.ProductionBatchFormat != null) {
            return skuInfo.ProductionBatchFormat;
        } else {
            return "";
        }
    }

    public String getExpirationDateFormat() {
        if (skuInfo != null && skuInfo.ExpirationDateFormat != null) {
            return skuInfo.ExpirationDateFormat;
        } else {
            return "";
        }
    }
}
