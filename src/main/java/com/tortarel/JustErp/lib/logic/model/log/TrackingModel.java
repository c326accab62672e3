/*
 * Adds an event name, two free-form text arguments and a track time to the BaseModel identity
 * fields. Every value is a string set through plain setters.
 */
package com.tortarel.JustErp.lib.logic.model.log;

import java.io.Serializable;

/**
 * One user-action record, e.g. event "click" with arg1 = page and arg2 = the item clicked.
 */
public class TrackingModel extends BaseModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String event;
    private String event_arg1;
    private String event_arg2;
    /**
     * Time of the action, stored as text; no format is imposed or checked here.
     */
    private String track_time;

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getEvent_arg1() {
        return event_arg1;
    }

    public void setEvent_arg1(String event_arg1) {
        this.event_arg1 = event_arg1;
    }

    public String getEvent_arg2() {
        return event_arg2;
    }

    public void setEvent_arg2(String event_arg2) {
        this.event_arg2 = event_arg2;
    }

    public String getTrack_time() {
        return track_time;
    }

    public void setTrack_time(String track_time) {
        this.track_time = track_time;
    }
}
