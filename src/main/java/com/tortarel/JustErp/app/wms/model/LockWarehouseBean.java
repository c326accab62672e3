/*
 * Serializable pair of an int id and a name for one warehouse.
 */
package com.tortarel.JustErp.app.wms.model;

import java.io.Serializable;

/*
 *  @说明  锁仓实体
 *
 */
public class LockWarehouseBean implements Serializable {

    public int lwhId;
    public String name;
}
