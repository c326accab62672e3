package com.tortarel.JustErp.app.mobile.crm.model;

import java.io.Serializable;
import java.util.List;

/**
 * 列表结果基类
 */

public  abstract class BaseListResultModel<T> implements Serializable {
    /**
     * 用于子类持有的列表
     */
    public abstract List<T> getDataList();

}
