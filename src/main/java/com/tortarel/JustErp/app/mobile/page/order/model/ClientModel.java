/*
 * Serializable client record with buyer, shop site, contact and address fields.
 */
package com.tortarel.JustErp.app.mobile.page.order.model;

import com.tortarel.JustErp.common.util.StringUtil;

import java.io.Serializable;

public class ClientModel implements Serializable {

    public String shop_buyer_id;
    public String co_id;
    public String buyer_id;
    public String shop_site;
    public String name;
    public String mobile;
    public String phone;
    public String state;
    public String city;
    public String district;
    public String address;

    /**
     * True only when name, address and mobile are all empty by StringUtil.isEmpty; ids, phone and
     * region fields are not checked.
     */
    public boolean isEmpty(){

        return StringUtil.isEmpty(name) && StringUtil.isEmpty(address) && StringUtil.isEmpty(mobile);
    }
}
