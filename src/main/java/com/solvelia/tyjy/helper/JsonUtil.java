package com.solvelia.tyjy.helper;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns JSON text into plain Java values: objects become HashMap<String, Object>, arrays
 * ArrayList<Object>, nested; other values stay as fastjson reads them (String, Integer, Long,
 * BigDecimal, Boolean or null).
 */
public class JsonUtil {

	public Object initJson(String json) {
		return toPlain(JSON.parse(json));
	}

	@SuppressWarnings("unchecked")
	private Object toPlain(Object value) {
		if (value instanceof Map) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
				map.put(entry.getKey(), toPlain(entry.getValue()));
			}
			return map;
		}
		if (value instanceof List) {
			ArrayList<Object> list = new ArrayList<Object>();
			for (Object item : (List<Object>) value) {
				list.add(toPlain(item));
			}
			return list;
		}
		return value;
	}
}
