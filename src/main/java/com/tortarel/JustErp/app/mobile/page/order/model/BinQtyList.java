/*
 * Named list type for bin entries; it adds no members to ArrayList.
 */
package com.tortarel.JustErp.app.mobile.page.order.model;

import java.util.ArrayList;

public class BinQtyList extends ArrayList<HourupPickItem.BinQtysEntity> {
}
