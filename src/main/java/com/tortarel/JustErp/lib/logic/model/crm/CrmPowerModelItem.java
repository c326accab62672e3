package com.tortarel.JustErp.lib.logic.model.crm;

import java.io.Serializable;

public class CrmPowerModelItem implements Serializable {
    public String PowerCode;
    public int PowerId;
    public String PowerName;
    public int ParentPowerId; //:[{PowerCode=CustomerAdd, PowerId=0, PowerName=新增客户, ParentPowerId=0, Enabled=0, PowerType=1, PowerLevel=1}, {PowerCode=CustomerLose, PowerId=0, PowerName=客户变公客, ParentPowerId=0,
    /**
     * A match from getCustomerPower is returned even when this is false, so callers must still
     * check it.
     */
    public boolean Enabled;
    public int PowerType;
    public int PowerLevel;
}
