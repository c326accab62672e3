/*
 * Form state for a purchase suggestion search. It uses pages of 100 from index 1, a minimum
 * quantity of "1", and nolabels preset. Other Strings start as "" and both lists start empty
 * rather than null.
 */
package com.tortarel.JustErp.app.mobile.page.supply.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class PurchaseSuggestSearchModel implements Serializable {

    public int PageIndex = 1;
    public int PageSize = 100;
    public String minQty = "1";
    /**
     * An empty maxQty alongside minQty "1" leaves only the lower bound set in a fresh model.
     */
    public String maxQty = "";
    public String begin_date = "";
    public String end_date = "";
    public String i_id = "";
    public String skuid = "";
    public String supplierNames = "";
    public String supplier = "";
    public String shopNames = "";
    public String labels = "";
    //特殊单
    public String nolabels = "特殊单";
    public String question_type = "";
    public String no_question_type = "";
    public String wms_co_id = "";
    public String wmsName = "";
    public String skuName = "";
    /**
     * Both id lists start empty and are ArrayLists of String, which keeps the model serializable.
     */
    public ArrayList<String> supplier_ids = new ArrayList<>();
    public ArrayList<String> shop_ids = new ArrayList<>();
    /**
     * A primitive boolean, so it defaults to false.
     */
    public boolean isIgnorePurchasingQty;

}
