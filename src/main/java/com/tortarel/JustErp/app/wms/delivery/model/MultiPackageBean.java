/*
 * Holds one package id with its quantity as a Serializable value.
 */
package com.tortarel.JustErp.app.wms.delivery.model;

import java.io.Serializable;

public class MultiPackageBean implements Serializable {
    public String PackageId;
    public int Qty;
}
