/*
 * Plain field holder for a bind request: user, coid, manufacturer name, phone, role type and
 * supplier id.
 */
package com.tortarel.JustErp.app.mobile.page.supplier.model;

public class BindRequestBean {
    public String userId;

    public String coid;

    public String name;//	厂商名称

    public String phone;//	手机号

    public String type;//	角色标识

    public String supplier_id;//	供应商id
}
