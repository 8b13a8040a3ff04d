/*
 * Maps org.json objects onto plain Java objects and pulls single values out without throwing.
 * parseJson builds an instance through its public no-argument constructor. It fills each declared
 * field by calling its public setter, and recurses for lists of nested objects. parseArrayJson
 * runs parseJson over every element of a named array. The small getters swallow JSONException and
 * return a default. convertStandardJSONString patches raw text before it is parsed.
 */
package cn.brisarex.common;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {

	/**
	 * 数组转list
	 * @param array
	 * @param clazz  T.class
	 * @param <T>
     * @return
     */
	public static <T>List<T> parseArrayJson(JSONObject json, String array, Class<T> clazz){
		// Stays empty when the key is missing or is not an array, because the JSONException is
		// caught below.
		List<T> list = new ArrayList<>();
		try {
			JSONArray jsonArray = json.getJSONArray(array);
			int length = jsonArray.length();
			for(int i = 0; i < length; i ++){
				// Each element must be an object; one that is not ends the loop, and the list
				// keeps the items parsed so far.
				list.add(JSONUtil.parseJson(jsonArray.getJSONObject(i), clazz));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return list;
    }
	
	/**
	 * json 转 实体类
	 * @param json
	 * @param clazz
	 * @return
	 */
	public static <T> T parseJson(JSONObject json, Class<T> clazz){
		// Only fields declared on clazz itself are read, not inherited ones.
		Field[] all = clazz.getDeclaredFields();
		Object dest = null;
		try {
			// Needs a public no-argument constructor; if creating the instance fails, dest stays
			// null and null is returned.
			dest = clazz.newInstance();
			for (Field f : all) {
				
				String fName = f.getName();
				// For a field named userName this gives setUserName.
				String setMethodName = "set" + fName.substring(0, 1).toUpperCase() + fName.substring(1);
				Class fDeclaringClass = f.getType();
				try{
					// Needs a public setter whose parameter type exactly matches the field;
					// otherwise NoSuchMethodException skips the field.
					Method setMethod = clazz.getMethod(setMethodName, fDeclaringClass);
					// Types are matched by Class.toString, so primitive int shows as "int" and
					// boxed types as "class java.lang.Integer"; fields matching no branch are left
					// as constructed.
					if(fDeclaringClass.toString().equals("class java.lang.String")){
						String v = json.getString(fName);
						// A value equal to the text null, in any letter case, is passed to the
						// setter as null.
						if("null".equalsIgnoreCase(v))
							v = null;
						setMethod.invoke(dest, v);
					}
					else if(fDeclaringClass.toString().equals("class java.lang.Integer")){
						setMethod.invoke(dest, json.getInt(fName));
					}
					else if(fDeclaringClass.toString().equals("int")){
						setMethod.invoke(dest, json.getInt(fName));
					}
					else if(fDeclaringClass.toString().equals("double")){
						setMethod.invoke(dest, json.getDouble(fName));
					}else if(fDeclaringClass.toString().equals("class java.lang.Double")){
						setMethod.invoke(dest, json.getDouble(fName));
					}else if(fDeclaringClass.toString().equals("class java.lang.Boolean")){
						setMethod.invoke(dest, json.getBoolean(fName));
					}
					else if(fDeclaringClass.toString().equals("class java.lang.Long")){
						setMethod.invoke(dest, json.getLong(fName));
					}
					else if(fDeclaringClass.toString().equals("interface java.util.List")){
						JSONArray jsonArray = json.getJSONArray(fName);
						List list = new ArrayList();
						// The list element type comes from the field's generic declaration, e.g.
						// Integer for List<Integer>.
						ParameterizedType pt = (ParameterizedType) f.getGenericType();
						Type type = pt.getActualTypeArguments()[0];
						int length = jsonArray.length();
						for(int i = 0; i < length; i ++){

							if("class java.lang.String".equals(type.toString())) {
								list.add(jsonArray.getString(i));
							}else if("class java.lang.Integer".equals(type.toString())){
								list.add(jsonArray.getInt(i));
							}else if("class java.lang.Double".equals(type.toString())){
								list.add(jsonArray.getDouble(i));
							}else if("class java.lang.Boolean".equals(type.toString())){
								list.add(jsonArray.getBoolean(i));
							}
							else if("class java.lang.Long".equals(type.toString())){
								list.add(jsonArray.getLong(i));
							}
							else{
								try {
									JSONObject itemJson = jsonArray.getJSONObject(i);
									// For an element type shown as "class com.x.Item", the class
									// name com.x.Item is loaded and each array entry is parsed
									// recursively; an unloadable class only drops that entry.
									Object obj = parseJson(itemJson, Class.forName(type.toString().replace("class ", "")));
									list.add(obj);
								} catch (ClassNotFoundException e) {
									e.printStackTrace();
								}

							}
						}
						setMethod.invoke(dest, list);
					}

				} catch (JSONException e){
					continue;
				} catch (NoSuchMethodException e) {
					continue;
				}
			}


		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		// Reflection failures from the outer catch return the object filled up to that point.
		return (T) dest;
	}
	
	/**
	 * parseJson转int，防空指针
	 * @param json
	 * @param name
	 * @return
	 */
	public static int getInt(JSONObject json, String name){
		// Returns 0 when the key is missing or not numeric.
		int code = 0;
		try {
			code = json.getInt(name);
		} catch (JSONException e) {

		}
		return code;
	}

	/**
	 * 解析Json
	 * @param json
	 * @param name
	 * @return
	 */
	public static JSONArray getJSONArray(JSONObject json, String name){
		// Returns null instead of throwing when the key is missing or not an array.
		JSONArray array = null;
		try {
			array = json.getJSONArray(name);
		} catch (JSONException e) {

		}
		return array;
	}

	/**
	 * 转换标准Json
	 * @param data_json
	 * @return
	 */
	public static String convertStandardJSONString(String data_json) {
        if(data_json == null){
			// Returns null when the input is null.
			return null;
		}
        // Drops a leading U+FEFF byte-order mark so the parser sees the opening brace first.
        if(data_json.startsWith("\ufeff")){
			data_json = data_json.substring(1);
		}
		// Removes one space before every quote, so {"a": "b"} becomes {"a":"b"}.
		data_json = data_json.replace(" \"", "\"");
		// Fills an empty value followed by another key, so "a":,"b" becomes "a":"","b".
		data_json = data_json.replace(":,\"", ":\"\",\"");
		// Fills an empty last value, so "a":} becomes "a":""}.
		data_json=data_json.replace(":}",":\"\"}");
		return data_json;
	}

	public static String getString(JSONObject json, String key){
		// Null signals a missing key.
		String value = null;
		try {
			value = json.getString(key);
		} catch (JSONException e) {

		}
		return value;
	}

	public static long getLong(JSONObject json, String key, long dft){
		long ret;
		try {
			ret = json.getLong(key);
		} catch (JSONException e) {
			// The caller's default is used when the key is missing or not a number.
			ret = dft;
		}
		return ret;
	}
}
