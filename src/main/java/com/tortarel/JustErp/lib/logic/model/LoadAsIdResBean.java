package com.tortarel.JustErp.lib.logic.model;

import java.util.ArrayList;
import java.util.List;

public class LoadAsIdResBean {


    /**
     * dId : 1608785401
     * sId : 125
     * port : 0
     * name : 1号机
     * address : 仓库位置1
     * type : NVR
     * brand : HIKVISION
     * deviceCount : 2
     * account : admin
     */

    public String dId;
    /**
     * dId is text here but an int in IpcDeviceListBean.
     */
    public int sId;
    public int port;
    public int wanPort;
    public int tunnelPort;
    public String type;
    public String status;
    public String password;
    public String brand;
    public String name;
    public String address;
    public int deviceCount;

    public String account;
    public List<String> optionList = new ArrayList<>();

}
