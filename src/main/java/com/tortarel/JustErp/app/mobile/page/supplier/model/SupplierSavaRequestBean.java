package com.tortarel.JustErp.app.mobile.page.supplier.model;

/**
 * All fields are Strings, including enabled, which MerchantModel holds as a boolean.
 */
public class SupplierSavaRequestBean {
    public String supplier_id;//	供应商id

    public String supplier_code;//供应商编号

    public String mnemonic;//	拼音简码

    public String enabled;
    public String name;//	供应商名称

    public String contacts;//	联系人

    public String phone;//	电话

    public String mobile;//	手机

    public String address;//	地址

    public String remark;//	备注

    public String remark2;//	备注2

    public String remark3;
}
