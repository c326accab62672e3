package com.tortarel.JustErp.app.mobile.page.order.model;

/**
 * oId is an int here, while HourupOrderItem.o_id is a long.
 */
public class GetErpressResult {
    //此处的 lId 为拉单后的物流单号 url 为商家后台原单的url
        public String lId;
        public String lIdType;
        public int oId;
        public String url;
}
