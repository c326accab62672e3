package com.tortarel.JustErp.app.mobile.crm.model;

import java.io.Serializable;

/**
 * 产品
 */
public class ProductCategoryModel implements Serializable {

    /**
     * 类别名称
     */

    public String CategoryName;

    /**
     * 是否启用
     */
    public boolean Enabled;

    /**
     * 类别id
     */
    public String CategoryId;


    /**
     * 选中状态
     */
    public boolean selected;
}
