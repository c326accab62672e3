/*
 * Serializable list of supplier options, each holding display text, a value and a check_qty flag.
 */
package com.tortarel.JustErp.app.mobile.page.order.model;

import java.io.Serializable;
import java.util.List;

public class SupplierModelBean implements Serializable
{

    public List<SupplierModel> data;

    public static class SupplierModel implements Serializable
    {
        public String text;
        public String value;
        public boolean check_qty;

    }
}
