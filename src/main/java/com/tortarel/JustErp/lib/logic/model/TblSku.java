/*
 * Maps one row of the local tbl_sku table through xUtils annotations. @Table names the table, @Id
 * marks the key column, and each @Column binds a private field to a column name. The database
 * layer fills and persists these fields; the getters and setters give other code access to them.
 */
package com.tortarel.JustErp.lib.logic.model;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "tbl_sku")
public class TblSku {

    /**
     * Key column id; as an int it reads 0 until set or loaded from a row.
     */
    @Id(column = "id")
    private int id;
    @Column(column = "sku_id")
    private String SkuId;
    @Column(column = "sku_code")
    private String SkuCode;
    @Column(column = "i_id")
    private String IId;
    @Column(column = "num_sku_Id")
    private String numSkuId;
    @Column(column = "properties_value")
    private String PropertiesValue;
    /**
     * Enabled is stored as an int, while EnableString keeps a text form in its own column; the two
     * setters are independent and nothing keeps them in step.
     */
    @Column(column = "Enabled")
    private int Enabled;
    @Column(column = "EnableString")
    private String EnableString;
    @Column(column = "pic")
    private String pic;
    /**
     * Text payload stored with the row; this class only stores and returns it and never parses it.
     */
    @Column(column = "json_str")
    private String jsonStr;
    @Column(column = "un_sku_id")
    private String unSkuId;

    public String getJsonStr() {
        return jsonStr;
    }

    public void setJsonStr(String jsonStr) {
        this.jsonStr = jsonStr;
    }

    public String getUnSkuId() {
        return unSkuId;
    }

    public void setUnSkuId(String unSkuId) {
        this.unSkuId = unSkuId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getNumSkuId() {
        return numSkuId;
    }

    public void setNumSkuId(String numSkuId) {
        this.numSkuId = numSkuId;
    }

    public String getSkuId() {
        return SkuId;
    }

    /**
     * The parameter differs from the field SkuId only in case, so the bare assignment reaches the
     * field.
     */
    public void setSkuId(String skuId) {
        SkuId = skuId;
    }

    public String getSkuCode() {
        return SkuCode;
    }

    public void setSkuCode(String skuCode) {
        SkuCode = skuCode;
    }

    public String getIId() {
        return IId;
    }

    public void setIId(String iId) {
        IId = iId;
    }

    public String getPropertiesValue() {
        return PropertiesValue;
    }

    public void setPropertiesValue(String propertiesValue) {
        PropertiesValue = propertiesValue;
    }

    public int getEnabled() {
        return Enabled;
    }

    public void setEnabled(int enabled) {
        Enabled = enabled;
    }

    public String getEnableString() {
        return EnableString;
    }

    public void setEnableString(String enabled) {
        EnableString = enabled;
    }
}
