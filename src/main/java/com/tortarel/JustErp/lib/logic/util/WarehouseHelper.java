/*
 * Holds the warehouse list and the active warehouse. It can pick the warehouse with the smallest
 * id and turn the list into a fastjson array for display.
 */
package com.tortarel.JustErp.lib.logic.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.model.WarehouseInfo;

import java.util.ArrayList;
import java.util.List;

public class WarehouseHelper {
    /**
     * This list is public and filled by callers; both methods return null while it is empty.
     */
    public List<WarehouseInfo> WhList = new ArrayList<WarehouseInfo>();
    /**
     * Starts as a blank WarehouseInfo rather than null.
     */
    public WarehouseInfo activeWh = new WarehouseInfo();

    /**
     * 获取id最小的仓库
     *
     * @return 如果没有有效仓库返回null，
     */
    public WarehouseInfo GetFirstWh() {
        if (WhList.size() == 0) {
            return null;
        }

        WarehouseInfo wh = null;
        for (WarehouseInfo val : WhList) {
            // The strict comparison keeps the first of several equal ids: for ids 5, 2, 2 the
            // first 2 is returned.
            if (wh == null || wh.Wh_id > val.Wh_id) {
                wh = val;
            }
        }
        return wh;
    }

    /**
     * 生成用于显示的仓库清单JSON
     *
     * @return 没有仓库时返回null
     */
    public String GetToViewListStr() {

        if (WhList.size() == 0)
            return null;

        // Each warehouse becomes an object with the keys text (from Name), index, wh_id and
        // wh_type, in list order.
        JSONArray result = new JSONArray();

        for (WarehouseInfo whInfo : WhList) {
            JSONObject temp = new JSONObject();
            temp.put("text", whInfo.Name);
            temp.put("index", whInfo.Index);
            temp.put("wh_id", whInfo.Wh_id);
            temp.put("wh_type", whInfo.Wh_type);
            result.add(temp);
        }

        return JSON.toJSONString(result);
    }
}
