/*
 * Stock list display options read back from JSON. Every isShow flag defaults to true and
 * isWaitDeliver to false. customWarehouseStatus maps WhId plus 1000 to a visibility flag, and the
 * WMS search panel treats a missing entry as visible.
 */
package com.tortarel.JustErp.app.mobile.page.stock.model;

import java.io.Serializable;
import java.util.HashMap;

public class StockListSettingModel implements Serializable {
    public boolean isShowAble = true;
    public boolean isShowLock = true;
    public boolean isShowInQty = true;
    public boolean isShowDefectiveQty = true;
    public boolean isShowAmount = true;
    public boolean isShowQty = true;
    public boolean isShowPurchaseQty = true;
    public boolean isShowReturnQty = true;
    public boolean isShowMinQty = true;
    public boolean isShowReturnInWay = true;
    public boolean isWaitDeliver = false;
    public HashMap<Integer, Boolean> customWarehouseStatus = new HashMap<>();
}
