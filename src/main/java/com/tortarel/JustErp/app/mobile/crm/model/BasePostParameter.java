/*
 * Base for request parameters: subclasses provide the path, method and positional parameter list,
 * with paging that starts at page 1 and 10 items per page.
 */
package com.tortarel.JustErp.app.mobile.crm.model;

import java.util.List;

/**
 * 列表请求参数基类
 */

public abstract class BasePostParameter {
    public String afterUrl = ""; //地址
    public String method = ""; //方法名
    public int pageIndex = 1;   //页面索引
    public int pageCount = 10;  //页面数量

    public abstract List getParamsList();
}
