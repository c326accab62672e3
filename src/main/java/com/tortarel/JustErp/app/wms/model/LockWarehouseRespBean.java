/*
 * Adds no members; it only names an ArrayList of LockWarehouseBean as its own type.
 */
package com.tortarel.JustErp.app.wms.model;

import java.util.ArrayList;

public class LockWarehouseRespBean extends ArrayList<LockWarehouseBean> {
}
