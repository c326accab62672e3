/*
 * Event payload carrying only a tag string, which is null when built with no arguments.
 */
package com.tortarel.JustErp.app.mobile.page.nahuo.model.event;

public class PicAddEvent {
    public String tag;

    public PicAddEvent() {
    }

    public PicAddEvent(String tag) {
        this.tag = tag;
    }
}
