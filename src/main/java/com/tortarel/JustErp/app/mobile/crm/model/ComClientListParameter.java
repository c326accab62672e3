/*
 * Parameters for the company customer pool request, adding the searched customer name to the base
 * fields.
 */
package com.tortarel.JustErp.app.mobile.crm.model;

import java.util.List;

/**
 * 公司 客户池 接口 模型
 */

public class ComClientListParameter extends BasePostParameter {
    public String clientName;    //查询的客户名称

    @Override
    public List getParamsList() {
        return null;
    }
}
