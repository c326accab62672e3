/*
 * Holds a purchaser's warehouse as an id, a display name and a local selection flag.
 */
package com.tortarel.JustErp.app.mobile.crm.model;

import java.io.Serializable;

/**
 * 类描述：仓库信息
 */

public class WarehouseInfoOfPurchaser implements Serializable {
    public String wmsCoId;
    public boolean isLocalSelect;//0-编辑1-不可编辑

    public String wmsCoName;

}
