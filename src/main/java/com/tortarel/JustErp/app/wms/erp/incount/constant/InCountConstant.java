/*
 * Holds the key strings for the in-count and to-pack settings, with one nested interface per flow
 * and one for the keys both flows share. Most InCount values end in "_1" while their ToPack
 * counterparts do not, so the two flows keep the same option under separate entries. Common keys
 * have a single value that appears in both flows' lists. The four top-level arrays gather these
 * keys into a string-named list and a boolean-named list for each flow.
 */
package com.tortarel.JustErp.app.wms.erp.incount.constant;

public interface InCountConstant {
    /**
     * As interface fields these arrays are implicitly public static final: the reference is fixed,
     * but a caller can still overwrite any element, and that change is seen by every user. This
     * to-pack list holds ToPack keys plus the two shared Common keys.
     */
    String[] TO_PACK_SETTING_STRING = new String[]{
        ToPack.IS_BY_PO,
        ToPack.IS_BY_MUCH,
        ToPack.IS_ADJUST,
        ToPack.INPUT_QC,
        ToPack.IS_OLD_PACK,
        ToPack.IS_PRODUCT,
        ToPack.IS_SUPPLIER,
        ToPack.IS_PRINTPACK_LIST,
        ToPack.IS_DELIVERY_NO,
        ToPack.IS_BACKUP,
        ToPack.IS_MO,
        ToPack.IS_BIO,
        ToPack.IS_INPUT_SN,
        ToPack.IS_CHECK_SN,
        ToPack.IS_INPUT_LOCK,
        ToPack.IS_CHECK_SUPPLIER,
        ToPack.IS_MIN_LIFECYCLE,
        Common.IS_WAREHOUSE_ENTRY_ZHUJIAN,
        ToPack.INCOUNT_USE_BLUETOOTH_PRINT,
        ToPack.IS_ALLOW_MIX,
        ToPack.IS_INPUT_WAREHOUSE,
        Common.WAREHOUSE_ENTRY_ZHUJIAN_COUNT,
        ToPack.IS_LID,
        ToPack.IS_OUTER_PO_ID,
    };
    /**
     * Boolean-named to-pack group; apart from the shared INCOUNT_PURCHASE_ORDERMARK, it holds
     * ToPack keys, so none of those values coincides with an in-count entry.
     */
    String[] TO_PACK_SETTING_BOOLEAN = new String[]{
        Common.INCOUNT_PURCHASE_ORDERMARK,
        ToPack.INCUONT_BOX_AUTO_PRINT,
        ToPack.KEY_INCOUNT_PRICE_LOCAL,
        ToPack.KEY_INCOUNT_DYNAMIC_BIN,
    };
    /**
     * Follows the order of the to-pack list but uses InCount keys. It has IS_ON_SHELVES where that
     * list has IS_PRINTPACK_LIST, and it has no bluetooth-print or allow-mix entry.
     */
    String[] IN_COUNT_SETTING_STRING = new String[]{
        InCount.IS_BY_PO,
        InCount.IS_BY_MUCH,
        InCount.IS_ADJUST,
        InCount.INPUT_QC,
        InCount.IS_OLD_PACK,
        InCount.IS_PRODUCT,
        InCount.IS_SUPPLIER,
        InCount.IS_ON_SHELVES,
        InCount.IS_DELIVERY_NO,
        InCount.IS_BACKUP,
        InCount.IS_MO,
        InCount.IS_BIO,
        InCount.IS_INPUT_SN,
        InCount.IS_CHECK_SN,
        InCount.IS_INPUT_LOCK,
        InCount.IS_CHECK_SUPPLIER,
        InCount.IS_MIN_LIFECYCLE,
        Common.IS_WAREHOUSE_ENTRY_ZHUJIAN,
        InCount.IS_INPUT_WAREHOUSE,
        Common.WAREHOUSE_ENTRY_ZHUJIAN_COUNT,
        InCount.IS_LID,
        InCount.IS_OUTER_PO_ID,
    };
    /**
     * INCOUNT_PURCHASE_ORDERMARK here is the same Common key as in the to-pack boolean group, so
     * both groups name one entry. KEY_INCOUNT_INPUT_BIND_BIN appears only in this group.
     */
    String[] IN_COUNT_SETTING_BOOLEAN = new String[]{
        InCount.INCOUNT_MATCH_LACK_ORDER,
        InCount.IN_COUNT_CAN_EDIT_QTY,
        InCount.DIRECT_ALLOW_IN_COUNT,
        Common.INCOUNT_PURCHASE_ORDERMARK,

        InCount.KEY_INCOUNT_PRICE_LOCAL,
        InCount.KEY_INCOUNT_INPUT_BIND_BIN,
        InCount.KEY_INCOUNT_DYNAMIC_BIN,
    };

    /**
     * Single-valued keys placed in both flows' arrays, so the two flows name the same entries for
     * them.
     */
    interface Common {
        //采购单备注
        String INCOUNT_PURCHASE_ORDERMARK = "incount_purchase_ordermark";
        String IS_WAREHOUSE_ENTRY_ZHUJIAN = "isWarehouseEntryZhuJian";
        String WAREHOUSE_ENTRY_ZHUJIAN_COUNT = "warehouseEntryZhuJianCount";

    }

    /**
     * Values ending in _1 stay apart from the ToPack keys of the same name. The direct,
     * lack-order, edit-qty, bind-bin, scan-print and custom-label keys carry no suffix.
     */
    interface InCount {
        String IS_BY_PO = "isByPo_1";
        String DIRECT_ALLOW_IN_COUNT = "direct_allow_in_count";
        String IS_BY_MUCH = "isByMuch_1";
        String INCOUNT_MATCH_LACK_ORDER = "incount_match_lack_order";
        String IN_COUNT_CAN_EDIT_QTY = "in_count_can_edit_qty";
        String IS_ADJUST = "isAdjust_1";
        String INPUT_QC = "inputQC_1";
        String IS_OLD_PACK = "isOldPack_1";
        String IS_PRODUCT = "isProduct_1";
        String IS_SUPPLIER = "isSupplier_1";
        String IS_ON_SHELVES = "isOnShelves_1";
        String IS_DELIVERY_NO = "isDeliveryNo_1";
        String IS_BACKUP = "isBackup_1";
        String IS_MO = "isMo_1";
        String IS_BIO = "isBio_1";
        String IS_INPUT_SN = "isInputSn_1";
        String IS_CHECK_SN = "isCheckSn_1";
        String IS_INPUT_LOCK = "isInputLock_1";
        String IS_CHECK_SUPPLIER = "isCheckSupplier_1";
        String IS_MIN_LIFECYCLE = "isMinLifecycle_1";
        String KEY_INCOUNT_PRICE_LOCAL = "key_incount_price_local_1";
        //入库单绑定库位
        String KEY_INCOUNT_INPUT_BIND_BIN = "key_incount_input_bind_bin";
        //入库单开启动态库位
        String KEY_INCOUNT_DYNAMIC_BIN = "key_incount_dynamic_bin_1";
        String IS_INPUT_WAREHOUSE = "isInputWarehouse_1";
        String IS_LID = "in_count_is_lid_1";
        String IS_OUTER_PO_ID = "in_count_is_outer_po_id_1";
        /**
         * Same string as ToPack.KEY_INCOUNT_SCAN_PRINT, so both constants name one entry; neither
         * appears in any of the arrays.
         */
        String KEY_INCOUNT_SCAN_PRINT = "key_incount_scan_print";

        /**
         * The two custom-label keys belong to no array and have no ToPack counterpart.
         */
        String KEY_INCOUNT_CUSTOM_LABEL = "key_incount_custom_label";
        String KEY_INCOUNT_CUSTOM_LABEL_TYPE = "key_incount_custom_label_type";
    }

    /**
     * Plain-named versions of the options InCount suffixes with _1, plus pack-only keys such as
     * IS_PRINTPACK_LIST, INCOUNT_USE_BLUETOOTH_PRINT and IS_ALLOW_MIX.
     */
    interface ToPack {
        String IS_BY_PO = "isByPo";
        String IS_BY_MUCH = "isByMuch";
        String IS_ADJUST = "isAdjust";
        String INPUT_QC = "inputQC";
        String IS_PRODUCT = "isProduct";
        String IS_SUPPLIER = "isSupplier";
        String IS_DELIVERY_NO = "isDeliveryNo";
        String IS_MO = "isMo";
        String IS_BIO = "isBio";
        String IS_OLD_PACK = "isOldPack";
        String IS_PRINTPACK_LIST = "isPrintPackList";
        String IS_BACKUP = "isBackup";
        String IS_INPUT_LOCK = "isInputLock";
        String IS_MIN_LIFECYCLE = "isMinLifecycle";
        String IS_CHECK_SUPPLIER = "isCheckSupplier";

        /**
         * Pairs with InCount.KEY_INCOUNT_PRICE_LOCAL, whose value adds _1, so each flow keeps its
         * own value for it.
         */
        String KEY_INCOUNT_PRICE_LOCAL = "key_incount_price_local";
        //动态库位
        String KEY_INCOUNT_DYNAMIC_BIN = "key_incount_dynamic_bin";
        String INCUONT_BOX_AUTO_PRINT = "incuont_box_auto_print";
        /**
         * Upper-case value, unlike the other keys; any lookup must match it exactly.
         */
        String INCOUNT_USE_BLUETOOTH_PRINT = "INCOUNT_USE_BLUETOOTH_PRINT";
        String IS_ALLOW_MIX = "isAllowMix";
        String KEY_INCOUNT_SCAN_PRINT = "key_incount_scan_print";
        String IS_INPUT_WAREHOUSE = "isInputWarehouse";
        String IS_LID = "in_count_is_lid";
        String IS_OUTER_PO_ID = "in_count_is_outer_po_id";
        String IS_INPUT_SN = "isInputSn";
        String IS_CHECK_SN = "isCheckSn";
    }

}
