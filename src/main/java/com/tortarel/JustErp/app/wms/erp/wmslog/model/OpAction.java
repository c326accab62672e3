/*
 * Pairs an operation code with its display name, and LogCondition deduplicates selections by code.
 */
package com.tortarel.JustErp.app.wms.erp.wmslog.model;

public class OpAction {
    public String code;
    public String name;

    public OpAction() {
    }

    public OpAction(String code, String name) {
        this.code = code;
        this.name = name;
    }
}
