/*
 * Holds per-layout settings: alignment defaults to LEFT, and itemsPerLine defaults to 0, which
 * ITEM_PER_LINE_NO_LIMIT marks as no cap. clone copies both fields into a new object.
 */
package com.tortarel.JustErp.lib.style.flowlayoutmanager;

public class FlowLayoutOptions {
    public static final int ITEM_PER_LINE_NO_LIMIT = 0;

    public Alignment alignment = Alignment.LEFT;

    public int itemsPerLine = ITEM_PER_LINE_NO_LIMIT;

    public static FlowLayoutOptions clone(FlowLayoutOptions layoutOptions) {
        FlowLayoutOptions o = new FlowLayoutOptions();
        o.alignment = layoutOptions.alignment;
        o.itemsPerLine = layoutOptions.itemsPerLine;
        return o;
    }
}
