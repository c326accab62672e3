/*
 * Serializable id and name pair whose fields start as empty strings rather than null.
 */
package com.tortarel.JustErp.app.mobile.page.skulist.model;

import java.io.Serializable;

public class SkuCategoryResponse implements Serializable {
    public String id = "";

    public String name = "";
}
