/*
 * Customer row in the list, with owner, level, creation time and days left.
 */
package com.tortarel.JustErp.app.mobile.crm.model;

import java.io.Serializable;

public class ClientModel implements Serializable {
    public String buyer_id;
    public String cus_buyer_id;   //客户名称
    public String contacter; //联系人
    public String cuslevel;
    public String created;   //创建时间
    public String owner_id;
    public String ownername;  //负责人
    public int leftDays;   //剩余天数
    @Override
    public String toString() {
        // Only the first five fields are printed; owner_id, ownername and leftDays are left out.
        return "ClientModel{" +
                "buyer_id='" + buyer_id + '\'' +
                ", cus_buyer_id='" + cus_buyer_id + '\'' +
                ", contacter='" + contacter + '\'' +
                ", cuslevel='" + cuslevel + '\'' +
                ", created='" + created + '\'' +
                '}';
    }
}
