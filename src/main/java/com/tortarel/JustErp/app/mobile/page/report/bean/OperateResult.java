/*
 * A list of OperateEntity items, given its own ArrayList subtype.
 */
package com.tortarel.JustErp.app.mobile.page.report.bean;

import java.util.ArrayList;

public class OperateResult  extends ArrayList<OperateEntity> {
}
