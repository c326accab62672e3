/*
 * Pairs a running item count with a layout options object. clone deep-copies the options, while
 * fromLayoutOptions shares the given options and starts the count at zero.
 */
package com.tortarel.JustErp.lib.style.flowlayoutmanager;

/**
 * 当前行的条目数及布局选项
 */
public class LayoutContext {

    public int currentLineItemCount;
    public FlowLayoutOptions layoutOptions;

    public static LayoutContext clone(LayoutContext layoutContext) {
        LayoutContext context = new LayoutContext();
        context.currentLineItemCount = layoutContext.currentLineItemCount;
        context.layoutOptions = FlowLayoutOptions.clone(layoutContext.layoutOptions);
        return context;
    }

    /**
     * The options are stored by reference, so later changes to the caller's object show through
     * this context.
     */
    public static LayoutContext fromLayoutOptions(FlowLayoutOptions layoutOptions) {
        LayoutContext context = new LayoutContext();
        context.layoutOptions = layoutOptions;
        return context;
    }
}
