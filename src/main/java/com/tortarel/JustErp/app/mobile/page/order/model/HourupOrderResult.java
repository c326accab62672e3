/*
 * One page of HourupOrderItem rows with its paging position and whether a further page exists.
 */
package com.tortarel.JustErp.app.mobile.page.order.model;

import java.util.List;

public class HourupOrderResult {
    //当前页数
    public int pageIndex;
    //每页条数
    public int pageSize;
    //是否有下页
    public boolean hasNext;
    //数据
    public List<HourupOrderItem> datas;


}
