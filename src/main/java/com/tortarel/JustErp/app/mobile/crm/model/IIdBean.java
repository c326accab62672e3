/*
 * Goods item with its id and a BigDecimal quantity.
 */
package com.tortarel.JustErp.app.mobile.crm.model;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 商品项 数据
 */
public  class IIdBean implements Serializable {
    public String iid;
    public BigDecimal qty;
}
