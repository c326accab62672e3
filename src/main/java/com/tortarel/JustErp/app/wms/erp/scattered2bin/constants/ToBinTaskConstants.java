/*
 * Shared constants for to-bin tasks: a new-or-old configuration switch and three integer task type
 * codes.
 */
package com.tortarel.JustErp.app.wms.erp.scattered2bin.constants;

public interface ToBinTaskConstants {

    //当前配置是新的还是旧的（true表示新，flase表示旧的）
    boolean IS_NEW_TO_BIN=true;

    //补货单
    int TYPE_BUHUO90 = 90;

    //进仓单
    int TYPE_JINCANG = 89;

    //散货
    int TYPE_SANHUO = 88;

}
