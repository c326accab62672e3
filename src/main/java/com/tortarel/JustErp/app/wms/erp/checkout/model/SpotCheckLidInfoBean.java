/*
 * Serializable spot-check response wrapping one checkout order, whose subclass of
 * CheckoutOrderModel adds a gItems list of order item models.
 */
package com.tortarel.JustErp.app.wms.erp.checkout.model;

import com.tortarel.JustErp.lib.logic.model.erp.CheckoutOrderItemModel;
import com.tortarel.JustErp.lib.logic.model.erp.CheckoutOrderModel;

import java.io.Serializable;
import java.util.List;

public class SpotCheckLidInfoBean implements Serializable {

    public SpotCheckoutOrderModel io;

    public static class SpotCheckoutOrderModel extends CheckoutOrderModel {
        public List<CheckoutOrderItemModel> gItems;

    }
}
