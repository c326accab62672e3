/*
 * Names a list of SkuCategoryBean entries as its own response type and adds no members.
 */
package com.tortarel.JustErp.app.mobile.page.skulist.model.resp;

import com.tortarel.JustErp.app.mobile.page.skulist.model.SkuCategoryBean;

import java.util.ArrayList;

public class SkuCategoryRespBean extends ArrayList<SkuCategoryBean> {
}
