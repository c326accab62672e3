package com.tortarel.JustErp.lib.utils.model;

/**
 * An EventBus message: a type telling what happened and the data that goes with it.
 */
public class EventBusMsgModel {
    private int type;
    private Object msg;

    public EventBusMsgModel(int type, Object msg) {
        this.type = type;
        this.msg = msg;
    }

    /** A message of type 0. */
    public EventBusMsgModel(Object msg) {
        this.msg = msg;
    }

    public int getType() {
        return type;
    }

    public Object getMsg() {
        return msg;
    }
}
