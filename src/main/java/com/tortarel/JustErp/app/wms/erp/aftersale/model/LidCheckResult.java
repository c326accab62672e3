/*
 * Named ArrayList type holding LidCheckEntity results. It adds no members of its own.
 */
package com.tortarel.JustErp.app.wms.erp.aftersale.model;

import java.util.ArrayList;

public class LidCheckResult extends ArrayList<LidCheckEntity> {
}
