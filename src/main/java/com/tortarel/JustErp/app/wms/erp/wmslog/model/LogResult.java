/*
 * Gives ArrayList<LogItem> its own concrete type, adding no members.
 */
package com.tortarel.JustErp.app.wms.erp.wmslog.model;

import java.util.ArrayList;

public class LogResult extends ArrayList<LogItem> {
}
