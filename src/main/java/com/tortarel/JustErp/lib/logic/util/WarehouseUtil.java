/*
 * Holds a list of warehouses and offers two views of it: the warehouse with the smallest Wh_id,
 * and a JSON array string for a selection list.
 */
package com.tortarel.JustErp.lib.logic.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.model.WarehouseInfo;

import java.util.ArrayList;
import java.util.List;

public class WarehouseUtil {
	public List<WarehouseInfo> WhList = new ArrayList<WarehouseInfo>();

	/**
	 * Picks the smallest Wh_id; the strict > keeps the earliest of equal ids. An empty list gives
	 * null.
	 */
	public WarehouseInfo GetFirstWh() {
		if (WhList.size() == 0)
			return null;
		WarehouseInfo whInfoT = null;
		for (WarehouseInfo whInfo : this.WhList) {
			if (whInfoT == null) {
				whInfoT = whInfo;
			} else if (whInfoT.Wh_id > whInfo.Wh_id) {
				whInfoT = whInfo;
			}
		}
		return whInfoT;
	}

	/**
	 * Each warehouse becomes {"text": Name, "index": Index, "wh_id": Wh_id}. An empty list gives
	 * null rather than "[]".
	 */
	public String GetToViewListStr() {
		if (this.WhList.size() == 0)
			return null;
		JSONArray jsonArray = new JSONArray();
		for (WarehouseInfo whInfo : this.WhList) {
			JSONObject jBin = new JSONObject();
			jBin.put("text", whInfo.Name);
			jBin.put("index", whInfo.Index);
			jBin.put("wh_id", whInfo.Wh_id);
			jsonArray.add(jBin);
		}
		return jsonArray.toJSONString();
	}

}
