/*
 * Describes one pick-area wave entry for display, as public fields with no logic.
 */
package com.tortarel.JustErp.app.wms.model;

import java.io.Serializable;

public class SplitPickAreaEntity  implements Serializable {
   /**
    * 区域波次Id
    */
   public int WaveId;

   /**
    * 波次编号
    */
   public int WaveAreaNum;

   /**
    * Defaults to 0 when unset.
    */
   public int PriorityLevel;
   
   /**
    * 最后修改时间
    */
   public String ModifiedDate;

   /**
    * 显示信息，波次号/串号...
    */
   public String TipMessage;
}
