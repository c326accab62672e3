/*
 * Serializable bean for an event description: its type, a target name in next_vc, a data payload,
 * display text and view type, a refresh value, and nested events either as one event or as a list.
 * Getters and setters read and write the fields directly.
 */
package com.tortarel.JustErp.app.mobileNew.model;

import java.io.Serializable;
import java.util.List;

public class EventBean implements Serializable{

    private String type;
    private String next_vc;
    private EventDataBean data;
    /**
     * Lets one event carry a single nested event of the same kind.
     */
    private EventBean event;
    private String viewType;
    private String text;
    /**
     * Holds a list of further events, so event trees can nest to any depth.
     */
    private List<EventBean> data_list;
    private List<ShowBean> should_show;


    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public EventDataBean getData() {
        return data;
    }

    public void setData(EventDataBean data) {
        this.data = data;
    }

    /**
     * Reads the same next_vc field as getNext_vc; the setters pair up the same way.
     */
    public String getDestinationVC() {
        return next_vc;
    }

    public void setDestinationVC(String destinationVC) {
        this.next_vc = destinationVC;
    }

    public String getNext_vc() {
        return next_vc;
    }

    public void setNext_vc(String next_vc) {
        this.next_vc = next_vc;
    }

    public EventBean getEvent() {
        return event;
    }

    public void setEvent(EventBean event) {
        this.event = event;
    }

    public String getViewType() {
        return viewType;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<EventBean> getData_list() {
        return data_list;
    }

    public void setData_list(List<EventBean> data_list) {
        this.data_list = data_list;
    }

    private String refresh;

    public String getRefresh() {
        return refresh;
    }

    public void setRefresh(String refresh) {
        this.refresh = refresh;
    }
}
