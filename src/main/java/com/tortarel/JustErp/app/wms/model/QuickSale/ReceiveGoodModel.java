/*
 * Plain serializable holder for one supplier's row when receiving goods: identifying text plus
 * purchased and current quantity and amount, all kept as strings.
 */
package com.tortarel.JustErp.app.wms.model.QuickSale;

import java.io.Serializable;

public class ReceiveGoodModel implements Serializable {
    public String supplier_name;
    public String supplier_code;
    public String supplier_mnemonic;
    public String supplier_group;
    public String supplier_id;
    public String purchased_qty;
    public String purchased_amount;
    public String qty;
    public String amount;
}
