/*
 * Enumerates the two horizontal alignments a flow layout options object can hold.
 */
package com.tortarel.JustErp.lib.style.flowlayoutmanager;

public enum Alignment {
    LEFT, RIGHT
}
