/*
 * Status codes for an offline shelving upload, matching the localStatus values in
 * OnShelvesReqBean.
 */
package com.tortarel.JustErp.app.wms.erp.onshelves.constant;

public interface OfflineConstant {
    int OFFLINE_FAIL = -1;
    int OFFLINE_WAITING = 0;
    int OFFLINE_LOADING = 1;
    int OFFLINE_SUCCESS = 2;
    int OFFLINE_UNKNOWN = 3;
}
