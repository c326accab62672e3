/*
 * Package-local subclass that only passes both constructors to the library event model.
 */
package com.tortarel.JustErp.app.wms.model;

public class EventBusMsgModel extends com.tortarel.JustErp.lib.utils.model.EventBusMsgModel {
    public EventBusMsgModel(int msgWhat, Object data) {
        super(msgWhat, data);
    }

    public EventBusMsgModel(Object data) {
        super(data);
    }
}
