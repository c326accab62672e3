/*
 * Bundles a supplier with the items to submit for it.
 */
package com.tortarel.JustErp.app.wms.model;

import java.util.ArrayList;
import java.util.List;

public class SubmitInfo {
    public String supplierId;
    public String supplierName;
    /**
     * Starts as an empty list, never null.
     */
    public List<SubmitItem> items = new ArrayList<>();
}
