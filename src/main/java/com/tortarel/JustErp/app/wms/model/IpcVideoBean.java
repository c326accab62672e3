/*
 * Serializable bundle of video info (a time stamp and id list) plus business item entries; both
 * lists start empty.
 */
package com.tortarel.JustErp.app.wms.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class IpcVideoBean implements Serializable {


    public IpcVideoAddInfoBean ipcVideoAddInfo;
    public List<ItemsBean> bizInfoList = new ArrayList<>();
                             

    /**
     * Neither nested class implements Serializable itself.
     */
    public static class IpcVideoAddInfoBean  {
        public long spentTimeStamp;
        public List<String> dIds = new ArrayList<>();
    }

    public static class ItemsBean  {
        public long bizId;
        public long oId;
        public String operation;
        public String type;
        public long coId = 0;
        public long ownerCoId = 0;
        public long wmsCoId = 0;
    }
}
