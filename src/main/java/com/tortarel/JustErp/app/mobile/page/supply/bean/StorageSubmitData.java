/*
 * Implements Serializable, so it can travel whole as an Intent extra; its public fields are set
 * directly with no checks.
 */
package com.tortarel.JustErp.app.mobile.page.supply.bean;

import java.io.Serializable;
import java.util.Map;

/**
 * 采购入库确认（SupplierConfirm）提交的数据：入库单号、确认/取消确认、每个商品编码对应的成本价
 */
public class StorageSubmitData implements Serializable {
    public int ioId;
    public boolean confirm;
    public Map<String, String> items;
}
