/*
 * Pairs a picture's remote url with its local path. Either one may be null.
 */
package com.tortarel.JustErp.app.mobile.page.nahuo.model;

public class PickupBillPic {

    public String url;
    public String localPath;
}
