/*
 * Declares an empty class with no fields or methods.
 */
package com.tortarel.JustErp.lib.logic.storage.internet;

public class HttpUtil {

}
