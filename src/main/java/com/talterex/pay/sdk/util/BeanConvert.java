/*
 * Copies values between objects and flat string maps or JSON, matching them by field name. Only
 * the non-static String fields of the object's class and its superclasses take part. beanToMap
 * reads those fields into a map and skips nulls; beanToJson and mapToJson turn such a map into a
 * JSONObject. jsonToJavaBean and mapToJavaBean go the other way, writing each value whose key
 * matches a field and leaving the other fields as they were.
 */
package com.talterex.pay.sdk.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求、回复对象和 Map、JSON 之间的转换：按字段名一一对应，只看 String 字段，空值不放进去。
 */
public class BeanConvert {

	/** 对象里不为空的字符串字段，字段名为键 */
	public static Map<String, String> beanToMap(Object bean) {
		HashMap<String, String> map = new HashMap<String, String>();
		for (Field field : fields(bean)) {
			try {
				Object value = field.get(bean);
				if (value != null) {
					map.put(field.getName(), value.toString());
				}
			} catch (IllegalAccessException e) {
				// The checked reflection error is rethrown unchecked, so callers need no throws
				// clause.
				throw new IllegalStateException(e);
			}
		}
		return map;
	}

	public static JSONObject beanToJson(Object bean) {
		return mapToJson(beanToMap(bean));
	}

	public static JSONObject mapToJson(Map<String, String> map) {
		JSONObject json = new JSONObject();
		try {
			for (Map.Entry<String, String> e : map.entrySet()) {
				json.put(e.getKey(), e.getValue());
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return json;
	}

	/** 把 map 里和字段同名的值写进对象，返回这个对象 */
	public static Object mapToJavaBean(Object bean, Map map) {
		for (Field field : fields(bean)) {
			// A key missing from the map, or mapped to null, leaves the field's current value in
			// place.
			Object value = map.get(field.getName());
			if (value != null) {
				set(bean, field, value.toString());
			}
		}
		return bean;
	}

	public static Object jsonToJavaBean(Object bean, JSONObject json) {
		Map<String, String> map = new HashMap<String, String>();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// optString turns every JSON value into text, numbers included; for example, 12
			// becomes "12" before it is written into a String field.
			map.put(key, json.optString(key));
		}
		return mapToJavaBean(bean, map);
	}

	private static java.util.List<Field> fields(Object bean) {
		java.util.List<Field> list = new java.util.ArrayList<Field>();
		// Walks up from the runtime class and stops before Object, so inherited fields count too.
		// If a subclass and a superclass both declare a field of the same name, the superclass one
		// comes later in the list. In beanToMap its value then overwrites the subclass value.
		for (Class<?> c = bean.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (field.getType() == String.class && !Modifier.isStatic(field.getModifiers())) {
					// Opens private fields to reflection so that both get and set work on them.
					field.setAccessible(true);
					list.add(field);
				}
			}
		}
		return list;
	}

	private static void set(Object bean, Field field, String value) {
		try {
			field.set(bean, value);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
