/*
 * Declares an empty utility class with no fields or methods.
 */
package com.tortarel.JustErp.app.wms.erp.pick.util;

public class PickCommonUtil {
}
