/*
 * Event payload pairing a tag with one picture url; it has no empty constructor, so both values
 * must be supplied.
 */
package com.tortarel.JustErp.app.mobile.page.nahuo.model.event;

public class PicRemoveEvent {

    public String tag;
    public String url;

    public PicRemoveEvent(String tag, String url) {
        this.tag = tag;
        this.url = url;
    }
}
