/*
 * One class shared by several batch and pack list shapes, grouped by the section markers below, so
 * any single instance usually fills only some fields. Quantities are BigDecimal starting at ZERO,
 * and the upper- and lower-case name fields are merged by getName.
 */
package com.tortarel.JustErp.app.wms.model;

import android.text.TextUtils;

import java.math.BigDecimal;

public class BatchIdListModel {


    //=========供应链批次================

         public String batch_id;//批次号

         public String produced_date;//供应商的生产日期

         public int supplier_id;//供应商编码

         public String supplier_name="";//供应商名称

         public String end_date;//供应商提供的有效日期

         public String status="";//该批次是否可用，可用为1，不可用为0

         public String supplier_code="";//供应商外部编码

         public String modified="";//修改时间



    // ===========================================

     public String pack_id="";//条码id

     public String bin="";//库位名称

     public String sku_id="";//商品编码

     public BigDecimal qty= BigDecimal.ZERO;//数量

     public String pack_type="";//类型

     public String pack_item_id="";//部件码

     public int co_id=0;//公司id

     public int wh_id=0;//仓库id

     public String combine_sku_id="";//组合装编码

     public String created="";

     public String expiration_date="";//过期日期


    //==================跟选批次商品==================

         public BigDecimal Qty= BigDecimal.ZERO;//该批次库存有效数量

         public String Name="";

         public String name="";

    //=================跟选商品==================

         public String SkuId;

         public String BatchId;

         public String PropertiesValue;

         public String producedDate;

         public String expirationDate;

         public String pic;

         public boolean isByPo=false;

     /**
      * Prefers name and falls back to Name when name is null or empty. For example, name "" and
      * Name "Box" returns "Box".
      */
     public String getName() {
         if(TextUtils.isEmpty(name))
             return Name;
         return name;
     }
}
