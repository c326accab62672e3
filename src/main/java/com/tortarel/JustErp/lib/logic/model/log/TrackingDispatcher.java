/*
 * Builds click-tracking records tagged with one fixed page name and passes each one to
 * AsyncLogUtil.tracking.
 */
package com.tortarel.JustErp.lib.logic.model.log;

import com.tortarel.JustErp.lib.logic.util.AsyncLogUtil;
import com.tortarel.JustErp.lib.logic.util.JustTrackingKey;

public class TrackingDispatcher {

    private String pageName;


    public TrackingDispatcher(String pageName) {
        this.pageName = pageName;
    }


    /**
     * Each call builds a new TrackingModel: event_arg1 is the page name given at construction and
     * event_arg2 is the click name.
     */
    public void addClickEvent(String clickName) {
        TrackingModel trackingModel = new TrackingModel();
        trackingModel.setEvent(JustTrackingKey.event_click);
        trackingModel.setEvent_arg1(pageName);
        trackingModel.setEvent_arg2(clickName);

        AsyncLogUtil.tracking(trackingModel);
    }

}
