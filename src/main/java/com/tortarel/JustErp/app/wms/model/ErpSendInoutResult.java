/*
 * Serializable result of a send operation: a code, a sent count, an error message, per-order
 * errors, and wave structure data.
 */
package com.tortarel.JustErp.app.wms.model;

import java.io.Serializable;
import java.util.List;

public class ErpSendInoutResult implements Serializable {

    public int code;
    public int sendCount;
    public String errorMessage;

    /**
     * 0 is the default when the result carries no wave id.
     */
    public int wave_id=0;//波次id

    public List<ErrorInoutListBean> errorInoutList;
    public List<OrderStruct> wave_info;

    public static class ErrorInoutListBean implements Serializable {
        public int shop_id;
        public String shop_name;
        public String o_id;
        public int io_id;
        public String status;
        public String error_message;
        public String l_id;
        public String logistics_company;
        public String print_no;
        public String bin_id;

    }


    /**
     * One order structure with its order count and the wave SKUs it contains.
     */
    public static class OrderStruct implements Serializable{
      public int OrderQty;
      public String OrderStructure;
      public List<WaveSkusEntity> WaveSkus;

    }

  public static class WaveSkusEntity  implements Serializable{
    public int Qty;
    public String Pic;
    public String Skuid;
    public String PropertiesValue;
    public String Name;

  }


}
