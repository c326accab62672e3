/*
 * Pick data for one document: its id, status, split flag and pick items.
 */
package com.tortarel.JustErp.app.mobile.page.order.model;

import java.util.ArrayList;

public class HourupPickIOItem {

    public String ioId;
    //true: 正常入库，false: 需要进行分仓
    public boolean needPick;
    public String inoutStatus;
    public ArrayList<HourupPickItem> inoutPickInfo;
}
