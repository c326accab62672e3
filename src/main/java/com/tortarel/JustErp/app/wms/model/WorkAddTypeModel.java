/*
 * Serializable pair of a display name and an integer type code.
 */
package com.tortarel.JustErp.app.wms.model;

import java.io.Serializable;

public class WorkAddTypeModel implements Serializable {
    public String name;
    public int type;//1:验货流转,2:产品出库,3:入库上架,4:打印标签
}
