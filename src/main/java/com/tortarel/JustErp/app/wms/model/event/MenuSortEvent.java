/*
 * Event object that carries a reordered navigation list.
 */
package com.tortarel.JustErp.app.wms.model.event;

import com.tortarel.JustErp.lib.logic.model.NavInfo;

import java.util.List;

public class MenuSortEvent {
    public List<NavInfo> list;

    /**
     * Stores the given list reference as it is.
     */
    public MenuSortEvent(List<NavInfo> list) {
        this.list = list;
    }
}
