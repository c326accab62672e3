/*
 * Serializable search filter by date range, o_id, shop, status and payment. shop_id holds one shop
 * as a long, while ShopIdList holds several as Integers.
 */
package com.tortarel.JustErp.app.mobile.page.mysupplier.Model;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchModel implements Serializable{
    public String begin_date;
    public String end_date;
    public String o_id;
    public long shop_id;
    public String status;
    public String payment;
    public ArrayList<Integer> ShopIdList;
    }
