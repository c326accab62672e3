/*
 * One IPC device entry in a device list, with ports, MAC, brand, storage type, status, option
 * strings and a checked flag that starts false.
 */
package com.tortarel.JustErp.lib.logic.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备列表数据
 */
public class IpcDeviceListBean {

    public int dId;
    public int wanPort;
    public String mac;
    public int port;
    public String brand;
    public String type;
    public String storageType;
    public String name;
    public int sId;
    public int tunnelPort;
    public String tunnelName;
    public String status;
    public List<String> optionList = new ArrayList<>();
    public boolean isChecked = false;

}
