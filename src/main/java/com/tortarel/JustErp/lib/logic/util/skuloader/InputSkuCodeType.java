package com.tortarel.JustErp.lib.logic.util.skuloader;

/**
 * 条码类型
 */
public enum InputSkuCodeType {

    Unknown(0),
    /// <summary>
    /// 商品条码，SKU或扫码唯一码
    /// </summary>
    SKU_SN(1),
    /// <summary>
    /// 序列号
    /// </summary>
    SKU_SERIAL(2),
    /// <summary>
    /// 整包条码
    /// </summary>
    PACK_SN(3),
    /// <summary>
    /// 69码
    /// </summary>
    SKU69_ID(4),
    /// <summary>
    /// 其它，如顺丰码
    /// </summary>
    OTHER_SKUCODE(5),
    /// <summary>
    /// KX
    /// </summary>
    KX_SKUID(6),
    /// <summary>
    /// SKUID 从单号中绑定
    /// </summary>
    SKU_ID(7),
    /// <summary>
    /// 商品条码前缀两位
    /// </summary>
    SN_PREFIX(8),
    /// <summary>
    /// 供应商 SkuId
    /// </summary>
    SUPPLIER_SKUID(9),
    /// <summary>
    /// 条码，外包装
    /// </summary>
    SUBPACKID(10),
    /// <summary>
    /// 组合装
    /// </summary>
    COMBINE_SKUID(11);

    /**
     * Numeric code of each type. value equals ordinal() only while the declaration order 0 to 11
     * is kept, so read value rather than ordinal.
     */
    public int value;

    InputSkuCodeType(int value) {
        this.value = value;
    }
}
