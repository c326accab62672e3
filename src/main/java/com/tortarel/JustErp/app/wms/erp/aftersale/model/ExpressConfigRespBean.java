/*
 * Serializable holder for a single boolean flag named calcAmount.
 */
package com.tortarel.JustErp.app.wms.erp.aftersale.model;

import java.io.Serializable;

public class ExpressConfigRespBean implements Serializable {
    public boolean calcAmount;
}
