/*
 * Holds two string constants, "Pending" and "Question", which are implicitly public static final.
 */
package com.tortarel.JustErp.app.mobile.page.nahuo;

public interface PickupTab {

    String TAG_TODO = "Pending";
    String TAB_ERROR = "Question";
}
