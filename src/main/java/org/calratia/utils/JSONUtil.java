/*
 * Converts a JSON array of objects into a list of HashMaps. Each nested array value is replaced
 * with a list built the same way, while other values, including nested objects, are kept as
 * org.json types.
 */
package org.calratia.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 数组转为可修改的 List<Map>，嵌套的数组也转为 List
 */
public class JSONUtil {

	public List<Map<String, Object>> arrToList(JSONArray arr) throws JSONException {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < arr.length(); i++) {
			// Each element must be an object; any other element makes getJSONObject throw
			// JSONException.
			JSONObject obj = arr.getJSONObject(i);
			Map<String, Object> map = new HashMap<String, Object>();
			Iterator<String> keys = obj.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				Object value = obj.get(key);
				if (value instanceof JSONArray) {
					value = arrToList((JSONArray) value);
				}
				map.put(key, value);
			}
			list.add(map);
		}
		return list;
	}
}
