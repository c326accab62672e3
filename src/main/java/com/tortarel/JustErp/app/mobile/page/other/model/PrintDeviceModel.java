/*
 * Serializable device record whose name and id both default to empty strings.
 */
package com.tortarel.JustErp.app.mobile.page.other.model;

import java.io.Serializable;

public class PrintDeviceModel implements Serializable {
    public String DeviceName = "";
    public String DeviceId = "";
}
