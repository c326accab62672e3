/*
 * Turns the warning flag and type into two checks. Both are false when is_waring is false, and
 * waring_type must match exactly, so a null type gives false.
 */
package com.tortarel.JustErp.app.mobile.page.supply.bean.response;

import java.io.Serializable;

/**
 * 检测采购
 */
public class CheckPurchaseRespBean implements Serializable {
    public boolean is_waring;
    public String waring_type;

    /**
     * 操作警告
     */
    public boolean isWaring() {
        return is_waring && "Waring".equals(waring_type);
    }

    /**
     * 操作禁用
     */
    public boolean isDisable() {
        return is_waring && "Disabled".equals(waring_type);
    }
}
