/*
 * Holds one reason for turning a customer public. toString returns Reason, so code that renders
 * the object as text shows only that reason.
 */
package com.tortarel.JustErp.lib.logic.model.crm;

import java.io.Serializable;

public class LoseClientTypeModel implements Serializable {
    public boolean Enabled;
    public int ReasonId;
    public int ReasonType;
    public String Reason;

    @Override
    public String toString() {
        return Reason;
    }
}
