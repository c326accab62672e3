/*
 * Holds two permission lists, one for Customer and one for PubCustomer, and looks up a permission
 * by its PowerCode. Each lookup scans one list in order and returns the first item whose code
 * matches, or null. The static save and load methods each create a new CrmConfig and delegate to
 * it, so this class keeps no cache state of its own.
 */
package com.tortarel.JustErp.lib.logic.model.crm;

import com.tortarel.JustErp.lib.logic.config.CrmConfig;

import java.util.List;

public class CrmPowerModel {
    public List<CrmPowerModelItem> Customer; //:[{PowerCode=CustomerAdd, PowerId=0, PowerName=新增客户, ParentPowerId=0, Enabled=0, PowerType=1, PowerLevel=1}, {PowerCode=CustomerLose, PowerId=0, PowerName=客户变公客, ParentPowerId=0, Enabled=0, PowerType=1, PowerLevel=1}],
    public List<CrmPowerModelItem> PubCustomer; //:[{PowerCode=PubCustomerGet, PowerId=0, PowerName=认领客户, ParentPowerId=0, Enabled=0, PowerType=1, PowerLevel=1}]
    /**
     * 获取新增客户权限
     * @return
     */
    public CrmPowerModelItem getCustomerAddPower() {
        // Returns null when the Customer list is null, is empty or has no CustomerAdd entry, so
        // callers must check the result.
        return getCustomerPower("CustomerAdd");
    }

    /**
     * 是否可以变公客
     * @return
     */
    public CrmPowerModelItem getCustomerLosePower() {
        return getCustomerPower("CustomerLose");
    }

    /**
     * 获取对应权限信息
     * @param powerCode
     * @return
     */
    public CrmPowerModelItem getCustomerPower(String powerCode)
    {
        // A null or empty list skips the loop and falls through to the null return. Because the
        // scan stops at the first match, a duplicate code later in the list is never returned.
        if (this.Customer != null && this.Customer.size() != 0) {
            for (CrmPowerModelItem item : this.Customer) {
                if (item.PowerCode.equals(powerCode)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * 认领客户权限Get,  PubCustomerGet
     * @return
     */
    public CrmPowerModelItem getPubCustomerGetPower() {
        return getPubCustomerPower("PubCustomerGet");
    }

    /**
     * 获取对应权限信息
     * @param powerCode
     * @return
     */
    public CrmPowerModelItem getPubCustomerPower(String powerCode)
    {
        // Works like getCustomerPower but scans the PubCustomer list instead. For example,
        // getPubCustomerGetPower only finds PubCustomerGet here, never in Customer.
        if (this.PubCustomer != null && this.PubCustomer.size() != 0) {
            for (CrmPowerModelItem item : this.PubCustomer) {
                if (item.PowerCode.equals(powerCode)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * 保存model
     * @param model
     */
    public static void save(CrmPowerModel model) {
        // A new CrmConfig is built on every call. Where the model is stored is up to CrmConfig.
        CrmConfig config = new CrmConfig();
        config.saveCrmPowerModel(model);
    }

    public static CrmPowerModel getCacheCrmPowerModel()
    {
        // Returns whatever CrmConfig holds, which was last written by save.
        CrmConfig config = new CrmConfig();
        return config.getCrmPowerModel();
    }
}
