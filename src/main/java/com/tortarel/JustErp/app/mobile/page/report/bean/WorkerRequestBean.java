package com.tortarel.JustErp.app.mobile.page.report.bean;

import com.tortarel.JustErp.app.mobile.page.report.RequestBaseBean;

import java.util.ArrayList;

/**
 * The id lists and their string forms are separate fields. Keep them in step when changing either.
 */
public class WorkerRequestBean extends RequestBaseBean {//实体对象
    public ArrayList<Integer> userIdList;//作业人数组
    public ArrayList<Integer> typeList;//作业类型id
    public String userIds;//作业人数据  显示
    public String userIdsStr;//作业人数据等同上面id
    public String typeIds;//作业类型id, 上面的id转字符串
    public String typeIdsStr;//作业类型id 上面的id对应的字符串

}
