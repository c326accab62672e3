/*
 * Declares an empty public class with no fields or methods.
 */
package com.tortarel.JustErp.app.wms.prsenter;

public class MainMenuHelper {
}
