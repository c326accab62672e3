/*
 * Holds one worker's name and that worker's named counts; the data list starts empty.
 */
package com.tortarel.JustErp.app.mobile.page.report.bean;

import java.util.ArrayList;
import java.util.List;

public class ReportWorkerReceptionBean {
    public String userName;
    public List<DataBean> data = new ArrayList<>();
}
