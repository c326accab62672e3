/*
 * Plain data holder for a box SN record: the box number, its SKU, quantity, status, the list of
 * item SNs and who created it.
 */
package com.tortarel.JustErp.app.wms.erp.openbox;

import java.util.ArrayList;
import java.util.List;

/**
 * 箱sn
 */
public class PackSnBean {
    /**
     * auto_id and autoid are separate fields, one numeric and one text.
     */
    public int auto_id;
    /***箱编号*/
    public String pack_sku_sn;
    public String autoid;
    /***SKU编码*/
    public String sku_id;
    /***货主编号*/
    public int co_id;
    /***数量*/
    public int qty;
    /***SKUSN列表*/
    public List<String> sku_sn = new ArrayList<>();
    /***箱SN状态*/
    public int status;

    public int creator;

    public String created;

    /***箱是否包含SkuSn*/
    public boolean isContainSkuSns;

    public int wms_co_id;
}
