/*
 * Bundles the fields of one print request. All five are strings, and the comments on Type and
 * MoudleName list the values each one takes.
 */
package com.tortarel.JustErp.app.wms.model;

import java.io.Serializable;

public class PrintExpressRequestModel implements Serializable {
    public String Type; // 单据类型 出：Out 入：In  盘点：TakeStock
    public String MoudleName; // 需调用打印的单据类型：出仓：Audit。入仓：Normal。盘点：TakeStock
    public String ScanText;
    public String lc_id; // 多个用,分隔
    public String PrinterSet;
}
