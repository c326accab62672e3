/*
 * Names a list of SkuDetailRespBean.Item code and value entries as its own response type.
 */
package com.tortarel.JustErp.app.mobile.page.skulist.model.resp;

import java.util.ArrayList;

public class SkuAutoRespBean extends ArrayList<SkuDetailRespBean.Item> {
}
