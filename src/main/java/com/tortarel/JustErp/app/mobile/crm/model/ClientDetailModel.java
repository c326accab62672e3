/*
 * Full customer record as returned in the detail response and edited before saving. clone makes a
 * shallow copy, so an edit screen can change a copy and keep the first object; because every field
 * is a String, int or boolean, the copy shares nothing that can change. isOwner is kept only on
 * the device and is left out when fastjson serializes the record.
 */
package com.tortarel.JustErp.app.mobile.crm.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class ClientDetailModel implements Cloneable, Serializable {
    @Override
    public ClientDetailModel clone() {
        ClientDetailModel clientDetailModel;
        try {
            // Object.clone copies every field value into a new instance.
            clientDetailModel = (ClientDetailModel) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            // The class implements Cloneable, so this branch is not reached; if it were, the same
            // instance would be returned.
            clientDetailModel = this;
        }
        return clientDetailModel;
    }

    public String buyer_id;
    public String created;
    public String remark;
    public String duties;
    public String status;
    public String state;
    public String cus_buyer_id;
    public String contacter;
    public String phone;
    public String cuslevel;
    public String address;
    public int owner_id;
    public String ownername;
    public String city;
    public String sex;
    public String product_category;
    public String district;
    public String saler_area_id;
    public String saler_area_name;
    public String name;
    public int issigned;
    public int isSigned;
    public String source;

    /**
     * fastjson skips this field when writing JSON, so it is not sent with a save request.
     */
    @JSONField(serialize = false)
    public boolean isOwner;
}
