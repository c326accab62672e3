package com.tortarel.JustErp.lib.style.address.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JsonUtil {
	/**
	 * json转Map<String,List<T>>
	 */
	public static <T> Map<String, List<T>> parseKeyMapList(String json, Class<T> tClass) {
		try {
			// Any parse failure is printed and yields null, not an empty map. tClass fills in T,
			// so the list elements are parsed as tClass.
			return JSON.parseObject(json, new TypeReference<Map<String, List<T>>>(tClass) {
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static <T> Object parseJson2Obj(String json, Class<T> tClass) {
		if (json == null) {
			return null;
		}
		// Null input gives null. Leading and trailing whitespace is trimmed before parsing, and
		// callers must cast the result.
		return JSONObject.parseObject(json.trim(), tClass);

	}

	/**
	 * json转List
	 */
	public static <T> ArrayList<T> parseJson2List(String json, Class<T> tClass) {
		// Null or "" gives null rather than an empty list.
		if (json == null || "".equals(json)) {
			return null;
		}
		return (ArrayList<T>) JSONObject.parseArray(json, tClass);
	}

}
