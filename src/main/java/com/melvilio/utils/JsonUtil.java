/*
 * Converts JSON text into ArrayList and HashMap structures built from org.json, or into a typed
 * object through Gson. The constants are the type codes that the HTTP tasks switch on to choose
 * the conversion. parseJSON2List delegates each array element to parseJSON2Map, which recurses
 * into nested objects and arrays. The two parse methods log JSON errors and return whatever they
 * built up to that point, while Gson errors are thrown to the caller.
 */
package com.melvilio.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil
{
	/**
	 * STRING keeps the reply as text, JSON_TO_LIST selects parseJSON2List and JSON_TO_MAP selects
	 * parseJSON2Map.
	 */
	public final static int STRING = 3;
	public final static int JSON_TO_LIST = 1;
	public final static int JSON_TO_MAP = 0;

	/**
	 * 将json格式转换成list对象
	 * 
	 * @param result
	 *            json字符串
	 */
	public static ArrayList<HashMap<String, Object>> parseJSON2List(String result)
	{
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		try
		{
			// Null or malformed text throws here and yields an empty list.
			JSONArray array = new JSONArray(result);

			for (int i = 0; i < array.length(); i++)
			{
				// getJSONObject throws for any element that is not an object, which ends the loop.
				// For example, [{"a":1},5] returns a list holding only {a=1}.
				list.add(parseJSON2Map(array.getJSONObject(i).toString()));
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 将json格式转换成map对象
	 * 
	 * @param jsonStr json字符串
	 */
	@SuppressWarnings("unchecked")
	public static HashMap<String, Object> parseJSON2Map(String jsonStr)
	{
		HashMap<String, Object> map = new HashMap<String, Object>();
		// 最外层解析
		try
		{
			// Each nested object is turned back into text and parsed again by this method. For
			// example, {"a":{"b":[1,{"c":2}]}} becomes {a={b=[1,{c=2}]}}.
			JSONObject json = new JSONObject(jsonStr);
			Iterator<String> keys = json.keys();
			while (keys.hasNext())
			{
				String key = keys.next().toString();
				Object value = json.get(key);
				if (value instanceof JSONArray)
				{
					ArrayList<Object> list = new ArrayList<Object>();
					JSONArray array = (JSONArray) value;
					// Objects in the array become maps; plain values are kept as they are.
					for (int i = 0; i < array.length(); i++)
					{
						Object item = array.get(i);
						list.add(item instanceof JSONObject ? parseJSON2Map(item.toString()) : item);
					}
					map.put(key, list);
				}
				else if (value instanceof JSONObject)
				{
					map.put(key, parseJSON2Map(value.toString()));
				}
				else
				{
					// Strings, numbers, booleans and JSONObject.NULL are stored as org.json
					// returned them.
					map.put(key, value);
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return map;
	}

	/**
	 * 将gson格式的数据转换成javabean对象
	 * <p>
	 * java对象的属性字段需要跟gson格式的key一致
	 * 
	 * @param result gson格式的数据
	 * @param type 目标java对象的类型
	 */
	public static Object parseGSON2Entity(String result, Type type)
	{
		Gson gson = new Gson();
		// A new Gson is made on every call, and JSON syntax errors are not caught here, unlike the
		// two methods above.
		return gson.fromJson(result, type);
	}
}
