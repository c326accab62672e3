/*
 * Keeps one process-wide LogCondition behind a lazily created singleton. newCondition stores a
 * fresh condition only after release has set it to null, and otherwise hands back the existing
 * one.
 */
package com.tortarel.JustErp.app.wms.erp.wmslog;

import com.tortarel.JustErp.app.wms.erp.wmslog.model.LogCondition;

public class ConditionHelper {
    private static ConditionHelper instance;
    private LogCondition condition = new LogCondition();

    public static ConditionHelper get() {
        if (instance == null)
            synchronized (ConditionHelper.class) {
                if (instance == null) {
                    instance = new ConditionHelper();
                }
            }
        return instance;
    }

    private ConditionHelper() {
    }

    public LogCondition newCondition() {
        if (condition == null) {
            condition = new LogCondition();
        }
        return condition;
    }

    /**
     * Never stores anything, so after release each call gets a new unshared LogCondition whose
     * edits are lost.
     */
    public LogCondition getCondition() {
        return condition == null
                ? new LogCondition()
                : condition;
    }

    public void release() {
        condition = null;
    }
}
