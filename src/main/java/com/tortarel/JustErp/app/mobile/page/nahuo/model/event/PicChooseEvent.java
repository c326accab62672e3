/*
 * Event payload with a tag and a list of chosen picture strings.
 */
package com.tortarel.JustErp.app.mobile.page.nahuo.model.event;

import java.util.ArrayList;
import java.util.List;

public class PicChooseEvent {
    public String tag;
    public List<String> pics;

    public PicChooseEvent() {
    }

    /**
     * pics stays null for null or empty input; otherwise it becomes a new ArrayList copy, so later
     * changes to the caller's list do not show up here.
     */
    public PicChooseEvent(String tag, List<String> pics) {
        this.tag = tag;
        if (pics != null && !pics.isEmpty()) {
            if (this.pics == null) {
                this.pics = new ArrayList<>();
            }
            this.pics.addAll(pics);
        }
    }
}
