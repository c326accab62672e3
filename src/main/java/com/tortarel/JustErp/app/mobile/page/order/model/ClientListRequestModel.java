package com.tortarel.JustErp.app.mobile.page.order.model;

import java.io.Serializable;

/**
 * Paging starts at 1. The empty-string defaults leave a filter unset. order_by takes "desc" or
 * "asc".
 */
public class ClientListRequestModel implements Serializable {

    public int pageIndex=1;
    public int pageSize=20;
    public String shop_site="";//站点
    public String name="";//昵称
    public String mobile="";//手机号
    public String phone="";//电话
    public String shop_buyer_id="";//昵称
    public String order_by="";//排序  desc降序   asc 升序

    public ClientListRequestModel(){

    }
}
