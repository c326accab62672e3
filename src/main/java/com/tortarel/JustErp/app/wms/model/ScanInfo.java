package com.tortarel.JustErp.app.wms.model;

import java.util.ArrayList;
import java.util.List;

public class ScanInfo {
    /*
     *  {
     *        "bin": "是1：库位，否：箱号",
     *        "is_sku_sn": "首次扫商品",
     *        "SumQty": "商品总数量",
     *        "remark": "备注",
     *        "out_type": "出库方式",
     *        "out_user": "出库人",
     *        "items": [
     *            {
     *            "sku_id":"",
     *            "i_id":"",
     *            "name":"",
     *            "properties_values":"",
     *            "batchId":"属性值",
     *            "OutQty":"出库数量",
     *            "BinQty":"库位剩余数量"
     *            }
     *        ]
     *    }
     *  */

    public String bin = "";
    /**
     * -1 marks is_sku_sn as not yet set; SumQty starts at 0 and items starts as an empty list, not
     * null.
     */
    public int is_sku_sn = -1;
    public int SumQty = 0;
    public String remark = "";
    public String out_type = "";
    public String out_user = "";
    public List<BinSkuItem> items = new ArrayList<>();

}
