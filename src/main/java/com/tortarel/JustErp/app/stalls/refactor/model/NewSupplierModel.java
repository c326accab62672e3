/*
 * Wraps a list of SupplierModel entries under a single data field.
 */
package com.tortarel.JustErp.app.stalls.refactor.model;

import java.util.List;

public class NewSupplierModel {

    public List<SupplierModel> data;
}
