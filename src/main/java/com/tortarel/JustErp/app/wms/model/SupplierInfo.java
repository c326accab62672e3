/*
 * Plain holder of supplier record fields, all public, with no methods or checks.
 */
package com.tortarel.JustErp.app.wms.model;

public class SupplierInfo {


    /**
     * Most fields are typed Object and carry no declared type, so a reader must check and cast a
     * value before use; co_id, supplier_id, supplier_co_id and the two flags read 0 or false when
     * never set.
     */
    public Object agent_supplier_id;
    public String created;
    public Object creator;
    public Object datas;
    public Object group;
    public String modified;
    public Object modifier;
    public String name;
    public boolean deleted;
    public boolean enabled;
    public Object pic;
    public Object supplier_code;
    public Object remark;
    public Object remark2;
    public Object remark3;
    public Object contacts;
    public Object mobile;
    public Object phone;
    public Object fax;
    public Object address;
    public Object bankacount;
    public Object acountnumber;
    public Object mnemonic;
    public Object begin_date;
    public Object term;
    public int co_id;
    public Object agent_co_id;
    public int supplier_id;
    public int supplier_co_id;
    public String depositbank;
    public Object sub_supplier_ids;
    public Object manage_id_1688;
    public Object manage_name_1688;
    public Object wangwang;
}
