/*
 * Holds a supplier's id and name as public, serializable String fields.
 */
package com.tortarel.JustErp.app.wms.model;

import java.io.Serializable;

public class SupBean implements Serializable {
    public String id;
    public String name;
}
