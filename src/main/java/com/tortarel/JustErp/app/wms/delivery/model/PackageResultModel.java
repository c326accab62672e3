/*
 * Reply to the DeliveryManager registration calls, carrying success and auth flags, a message, two
 * record lists and extra strings.
 */
package com.tortarel.JustErp.app.wms.delivery.model;

import java.util.List;

public class PackageResultModel {
    public boolean Auth;
    public boolean IsBatch;
    public String Message;
    public List<PackageDataResultModel> Data;
    public List<PackageDataResultModel> PackInouts;
    public List<String> OtherData;
    public boolean RePackage;
    public boolean Success;

}
