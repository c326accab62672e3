/*
 * Row with an index, the list of codes it contains and their summed count.
 */
package com.tortarel.JustErp.app.wms.model;

import java.util.ArrayList;
import java.util.List;

public class LookSeedTableModel {
    public String index;//索引
    public List<String> size=new ArrayList<>();//组成的色码
    public  int count=0;//对应商品数量总和
}
