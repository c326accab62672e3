/*
 * Holds the key strings used to put and read Intent extras, so the sending and receiving screens
 * use the same names.
 */
package com.tortarel.JustErp.lib.logic.constant;

/**
 * Intent的extra data
 */

public interface IntentParams {

    String EXTRA_DATA = "extra_data";
    String EXTRA_LIST = "extra_list";
    String EXTRA_SHOW_CLEAR = "extra_show_clear";

    String EXTRA_SKU_ID="extra_sku_id";
}
