/*
 * Bundles four log lists for one submission: start records held as loginLogs, API request records,
 * crash records and tracking events. Every field starts null and is set only through its setter.
 * Each setter keeps the given list reference rather than copying it, so later changes to that list
 * show through the getter.
 */
package com.tortarel.JustErp.lib.logic.model;

import com.tortarel.JustErp.lib.logic.model.log.ApiRequestModel;
import com.tortarel.JustErp.lib.logic.model.log.CrashModel;
import com.tortarel.JustErp.lib.logic.model.log.StartModel;
import com.tortarel.JustErp.lib.logic.model.log.TrackingModel;

import java.util.List;

public class LogArg {

    /**
     * Holds StartModel records even though it is named loginLogs.
     */
    private List<StartModel> loginLogs;
    private List<ApiRequestModel> requestLogs;
    private List<CrashModel> crashLogs;
    private List<TrackingModel> trackingLogs;

    public List<StartModel> getLoginLogs() {
        return loginLogs;
    }

    public void setLoginLogs(List<StartModel> loginLogs) {
        this.loginLogs = loginLogs;
    }

    public List<ApiRequestModel> getRequestLogs() {
        return requestLogs;
    }

    public void setRequestLogs(List<ApiRequestModel> requestLogs) {
        this.requestLogs = requestLogs;
    }

    public List<CrashModel> getCrashLogs() {
        return crashLogs;
    }

    public void setCrashLogs(List<CrashModel> crashLogs) {
        this.crashLogs = crashLogs;
    }

    public List<TrackingModel> getTrackingLogs() {
        return trackingLogs;
    }

    public void setTrackingLogs(List<TrackingModel> trackingLogs) {
        this.trackingLogs = trackingLogs;
    }

}
