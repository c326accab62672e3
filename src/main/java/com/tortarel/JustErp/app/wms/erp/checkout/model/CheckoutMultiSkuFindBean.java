/*
 * Carries the result of matching a searched barcode against an order. It holds the matched Sku
 * plus, depending on the constructor, the code, sub-pack, serial, pack serial and combine flag, or
 * just a pack flag. isGenericSkuId then tests whether a code names that Sku.
 */
package com.tortarel.JustErp.app.wms.erp.checkout.model;

import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;

import java.io.Serializable;

/**
 * 功能：搜索条码类
 */
public class CheckoutMultiSkuFindBean implements Serializable {

    public String supplerCode;

    public boolean isCombine;
    public boolean isPack;
    public boolean isInputSn;//是否是sn码 否则是suppliercode

    public CheckoutMultiRespBean.SubPack subPack;
    public String sn;
    public String packSn;
    public SkuInfo.PackInfoBean snPackInfo;


    public CheckoutMultiRespBean.Sku sku;//都是根据sku_id 来搜索

    public CheckoutMultiSkuFindBean(String supplerCode, CheckoutMultiRespBean.SubPack subPack, String sn, String packSn, SkuInfo.PackInfoBean snPackInfo, boolean isCombine, CheckoutMultiRespBean.Sku combineSku) {
        this.supplerCode = supplerCode;
        this.subPack = subPack;
        this.sn = sn;
        this.packSn = packSn;
        this.snPackInfo = snPackInfo;
        this.isCombine = isCombine;
        this.sku = combineSku;
    }

    public CheckoutMultiSkuFindBean(CheckoutMultiRespBean.Sku sku) {
        this.sku = sku;
    }

    /**
     * Only sets isPack; every other field stays null or false.
     */
    public CheckoutMultiSkuFindBean(boolean dash) {
        this.isPack = dash;
    }

    /**
     * Matches case-insensitively against sku_id, then sku_code, then each other_skuids entry.
     * Returns false when no Sku is held, e.g. after the boolean constructor.
     */
    public boolean isGenericSkuId(String code) {
        if (sku == null) return false;
        if (StringUtil.equalsIgnoreCase(code, sku.sku_id)) {
            return true;
        }
        if (StringUtil.equalsIgnoreCase(code, sku.sku_code)) {
            return true;
        }
        if (sku.other_skuids != null && !sku.other_skuids.isEmpty()) {
            for (String s : sku.other_skuids) {
                if (StringUtil.equalsIgnoreCase(code, s)) return true;
            }
        }

        return false;
    }
}
