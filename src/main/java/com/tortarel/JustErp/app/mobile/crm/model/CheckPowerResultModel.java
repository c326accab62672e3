/*
 * Data holder for one permission check result: the permission name and whether the user has it,
 * each with a getter and a setter.
 */
package com.tortarel.JustErp.app.mobile.crm.model;

/**
 * CheckPreSalesPower 返回的每一项：权限名及是否拥有
 */
public class CheckPowerResultModel {
    private String power;
    private boolean checkResult;

    public String getPower() {
        return power;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public boolean isCheckResult() {
        return checkResult;
    }

    public void setCheckResult(boolean checkResult) {
        this.checkResult = checkResult;
    }
}
