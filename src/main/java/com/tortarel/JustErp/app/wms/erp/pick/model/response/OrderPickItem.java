/*
 * One order line item in a pick, mirroring server JSON with snake_case names. Many numeric-looking
 * values, such as weight, prices, amounts and tax rate, are kept as strings. Identifiers and
 * counts are ints or longs.
 */
package com.tortarel.JustErp.app.wms.erp.pick.model.response;

import java.util.ArrayList;
import java.util.List;

public class OrderPickItem {
    public int co_id;
    public String pack_id;
    public String modified;
    public String outer_oi_id;
    public String invoiced_qty_del;
    public boolean skip;
    /**
     * oi_id and io_id are ints, while ioi_id is a long.
     */
    public int oi_id;
    public String i_id;
    public String weight;
    public String per_carton;
    public String il_id;
    public String name;
    public String cost_price;
    public String sku_id;
    /**
     * Three counts sit side by side here: qty, picked_qty and checked_qty.
     */
    public int picked_qty;
    public String combine_sku_qty;
    public String expiration_date;
    public String oi_id_qty;
    public int sale_amount;
    public String tax_rate;
    public String remark;
    public String currency_price;
    public int qty;
    public String pic;
    public String sku_labels;
    public String il_type;
    public String raw_outer_as_id;
    public String supplier_id;
    public String settlement_amount;
    public long ioi_id;
    public String combine_sku_id;
    public String entry_amount;
    public String unit;
    public String bu_id;
    /**
     * Starts as an empty list so it can be iterated without a null check.
     */
    public List<Integer> ts = new ArrayList<>();
    public int wave_co_id;
    public String processing_charges;
    public String batch_id;

    public boolean is_gift;
    public int qty_type;
    public String raw_so_id;

    /**
     * Sale price and base price are ints, while pay, cost and settlement amounts are strings.
     */
    public int sale_price;
    public int sale_base_price;
    public String pay_amount;
    public String skus_del;
    public String r_qty;
    public int io_id;
    public String cost_amount;
    public String created;
    public String produced_date;
    public String settlement_price;
    public int checked_qty;
    public String properties_value;
    public int volume;
}
