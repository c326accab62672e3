/*
 * A list of PayRecordItem under its own class name, adding no members to ArrayList.
 */
package com.tortarel.JustErp.app.mobile.page.nahuo.model;

import java.util.ArrayList;

public class PayRecordListResp extends ArrayList<PayRecordItem> {

}
