/*
 * Maps order status codes to display labels, filling the static map the first time getStatus finds
 * it empty.
 */
package com.tortarel.JustErp.app.mobile.base;

import java.util.HashMap;
import java.util.Map;

public class ContansConfig {
    // 状态
    private static Map<String, String> statusMap = new HashMap<String, String>();

    private static void initStatus() {
        statusMap.put("Creating", "草拟");
        statusMap.put("WaitConfirm", "待审核");
        statusMap.put("Confirmed", "已确认");
        statusMap.put("Finished", "完成");
        statusMap.put("Archive", "归档");
        statusMap.put("Cancelled", "作废");
        statusMap.put("WaitDeliver", "待发货");
        statusMap.put("WaitReceive", "待收货");
    }

    public static String getStatus(String keyStatus) {
        if (statusMap.size() < 1)
            initStatus();
        // Codes not in the map, including null, return a fixed unknown label.
        return statusMap.containsKey(keyStatus) ? statusMap.get(keyStatus) : "未知";
    }
}
