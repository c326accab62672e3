/*
 * Reads the saved printer settings for one print category, named by its Chinese label. Each
 * category maps to a key suffix, and each setting key is a fixed prefix plus that suffix. Every
 * property reads JustSP again on each access, so it always shows the value last stored.
 */
package com.tortarel.JustErp.lib.logic.model.print

import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP

/**
 * stype is mutable, and every getter builds its key from the current value, so changing stype
 * points all the properties at another category's stored settings.
 */
class QrSettingBean(var stype: String) {
    val pageSize: String
        get() = JustSP.get().getString(getKeyPageSize(stype))
    val templateId: String
        get() = JustSP.get().getString(getKeyTemplateId(stype))
    val templateName: String
        get() = JustSP.get().getString(getKeyTemplateName(stype))
    val brandId: String
        get() = JustSP.get().getString(getKeyBrandId(stype))
    val brandName: String
        get() = JustSP.get().getString(getKeyBrandName(stype))
    val modelId: String
        get() = JustSP.get().getString(getKeyModelId(stype))
    val modelName: String
        get() = JustSP.get().getString(getKeyModelName(stype))

    companion object {
        const val SKU = "商品条码"
        const val PACK_LIST = "装箱清单"
        const val PACK = "箱唛"
        const val SKU_AFTERSALE = "售后-吊牌条码"
        const val PURCHASE_SKU = "采购单条码"
        const val SKU_P2D = "快销采购"

        const val PICKUP_SN = "拿货标签"

        const val PICKUP_SKU = "拿货JIT标签"
        const val SKU_SN_SPEED = "快销采购唯一码"
        const val ORDER_BILL = "订单小票"

        @JvmStatic
        fun getKeyByStype(stype: String): String {
            var key = ""
            when (stype) {
                SKU -> key = ""
                PACK_LIST -> key = "_boxlist"
                PACK -> key = "_boxmark"
                SKU_AFTERSALE -> key = "_sku_aftersale"
                PURCHASE_SKU -> key = "_purchase_sku"
                SKU_P2D -> key = "_sku_p2d"
                PICKUP_SN -> key = "_pickup_sn"
                PICKUP_SKU -> key = "_pickup_sku"
            }
            return key
        }

        @JvmStatic
        fun getSType(stype: String): String {
            return if (StringUtil.equals(stype, PICKUP_SN)) {
                SKU_P2D
            } else stype
        }

        @JvmStatic
        fun getKeyPageSize(stype: String): String {
            // With SKU the key is just "key_print_page_size"; with PURCHASE_SKU it is
            // "key_print_page_size_purchase_sku".
            return "key_print_page_size" + getKeyByStype(stype)
        }

        @JvmStatic
        fun getKeyTemplateId(stype: String): String {
            return "key_print_template_id" + getKeyByStype(stype)
        }

        @JvmStatic
        fun getKeyTemplateName(stype: String): String {
            return "key_print_template_name" + getKeyByStype(stype)
        }

        @JvmStatic
        fun getKeyBrandId(stype: String): String {
            return "key_print_brand_id" + getKeyByStype(stype)
        }

        @JvmStatic
        fun getKeyBrandName(stype: String): String {
            return "key_print_brand_name" + getKeyByStype(stype)
        }

        @JvmStatic
        fun getKeyModelId(stype: String): String {
            return "key_print_model_id" + getKeyByStype(stype)
        }

        @JvmStatic
        fun getKeyModelName(stype: String): String {
            return "key_print_model_name" + getKeyByStype(stype)
        }
    }
}
