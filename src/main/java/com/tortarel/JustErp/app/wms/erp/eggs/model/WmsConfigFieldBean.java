package com.tortarel.JustErp.app.wms.erp.eggs.model;

import java.io.Serializable;

/**
 * 类描述： 动态配置字段  (后台数据处理字段)
 */
public class WmsConfigFieldBean implements Serializable {

    //接口 字段Key
    public String key;
    //解释
    public String description;
    //界面的行 设置
    public String detail;
    /**
     * Java type of the value this field holds, kept as a Class object.
     */
    public Class<?> type;
    //界面显示的下拉的值
    public String value;

    //注入key 就是用到哪个列表了
    public String inject;

    //值用来当做下拉值
    public String remoteKey;
    //最终保存的id
    public String searchKey;

}
