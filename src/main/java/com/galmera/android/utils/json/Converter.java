/*
 * Copies values between plain Java objects, maps and JSON text by reflection, pairing each field
 * with a setter or getter whose name is built from the field name. The public entry points hand
 * off to recursive private readers and writers. readObjectPropertyFromJson and
 * readObjectPropertyFromMap walk a target's fields and call readObjectFromJson or
 * readObjectFromMap for each one, and those recurse into nested objects and arrays.
 * writeObjectPropertyToMap walks the other way, turning nested objects into maps and arrays into
 * lists, and copyObject chains the writer with the map reader. Reflection and JSON failures are
 * printed and that field is skipped, so the remaining fields are still processed.
 */
package com.galmera.android.utils.json;

import com.galmera.android.utils.log.Log;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json数据转换器
 *
 */
public class Converter {
	
	/**
	 * Log tag for the null-value warning issued by writeObjectPropertyToMap.
	 */
	private final static String TAG = Converter.class.getName();
	
	/**
	 * 根据Map对象，设置对应Object实例的对应属性的值。
	 * <p>约定：Map的Key值和对应实体类的属性名字一致，否则无法进行属性值赋值。</p> 
	 * <p>目前支持复杂对象、复杂对象数组（包含：8种基本类型、字符串）、8种基本类型以及他们的包装类，字符串。</p>
	 * <p>注意：暂时不支持HashMap，Set，List结构。</p>
	 * <p>如果属性在Map对象中没有找到，则不做任何处理。</p>
	 * @param map 目标Map对象
	 * @param object 目标Object对象。
	 */
	public static void mapToObject(Map<String, Object> map, Object object) {
		// todo 是否要考虑异常处理
		readObjectPropertyFromMap(map, object);
	}
	
	/**
	 * 解析json字符串，根据Json字符串，设置对应Object对象的属性的值。
	 * <p>约定：json字符串格式中属性名字和对应实体类的属性名字一致，否则无法进行属性值赋值。</p> 
	 * <p>目前支持复杂对象、复杂对象数组（包含：8种基本类型、字符串）、8种基本类型以及他们的包装类，字符串。</p>
	 * <p>注意：暂时不支持HashMap，Set，List结构。</p>
	 * <p>如果属性在json对象中没有找到，则不做任何处理。</p>
	 * @param json json数据对象。
	 * @param propertyName 处理json数据对象的属性名字。
	 * @param object 用于接收Json数据的Object对象。
	 */
	public static void jsonToObject(String json, String propertyName, Object object) {
		// If json does not parse or has no propertyName key, the JSONException is printed and
		// object keeps all its current values.
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONObject subJsonObject = (JSONObject)jsonObject.get(propertyName);
			readObjectPropertyFromJson(subJsonObject, object);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 解析json字符串，根据Json字符串，设置对应Object对象的属性的值。
	 * <p>约定：json字符串格式中属性名字和对应实体类的属性名字一致，否则无法进行属性值赋值。</p> 
	 * <p>目前支持复杂对象、复杂对象数组（包含：8种基本类型、字符串）、8种基本类型以及他们的包装类，字符串。</p>
	 * <p>注意：暂时不支持HashMap，Set，List结构。</p>
	 * @param json json数据对象。
	 * @param object 用于接收Json数据的Object对象。
	 */
	public static void jsonToObject(String json, Object object) {
		// The whole top-level JSON object supplies the field values; a parse failure is printed
		// and object is left unchanged.
		try {
			JSONObject jsonObject = new JSONObject(json);
			readObjectPropertyFromJson(jsonObject, object);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据Object对象，设置Map对象。
	 * <p>约定：Map的Key值和对应已存在的实体类的属性名字一致，否则无法进行属性值赋值。</p> 
	 * <p>注意：暂时不支持HashMap，Set，List结构。</p>
	 * <p>如果属性在Object对象中为Null，则忽略该属性。</p>
	 * @param object 目标Object对象
	 * @param map 目标Map对象
	 */
	public static void objectToMap(Object object, Map<String, Object> map) {
		// Passing true drops top-level fields whose getter returns null, so those keys are absent
		// from the map rather than mapped to null; nested objects are written with false.
		writeObjectPropertyToMap(object, map, true);
	}
	
	/**
	 * 拷贝一个Object的值，到另一个Object
	 * @param source
	 * @param destnation
	 */
	public static void copyObject(Object source, Object destnation) {
		// Because of the round trip through a map, only public fields with a getter declared on
		// the source's class and a same-named public field with a setter declared on the
		// destination's class are carried over. Nested objects and arrays arrive in the
		// destination as new instances built from the map.
		HashMap<String, Object> map = new HashMap<String, Object>();
		objectToMap(source, map);
		mapToObject(map, destnation);
	}
	
	/**
	 * 根据json对象，设置对象的属性值
	 * @param jsonObject
	 * @param object
	 * @return
	 */
	private static boolean readObjectPropertyFromJson(JSONObject jsonObject, Object object) {
		// getDeclaredFields includes private fields but not inherited ones. A field is filled only
		// when its class declares a setter taking exactly the field's type; for example, a field
		// count of type int needs setCount(int).
		Class objectClass =  object.getClass();
		Field[] fields = objectClass.getDeclaredFields();
		if (fields == null) {
			return false;
		}
		for (Field field : fields) {
			try {
				// getDeclaredMethod throws NoSuchMethodException for a field without such a
				// setter; the exception is printed and the loop moves on to the next field.
				Method setMethod = objectClass.getDeclaredMethod(getSetterName(field.getName()), field.getType());
				if (setMethod != null) {
					Object value = readObjectFromJson(jsonObject, field.getType(), field.getName());
					// A null value, from an absent key or a failed conversion, skips the setter,
					// so the field keeps whatever it held before.
					if (value != null) {
						// Method.invoke unboxes and widens the JSON value. A value that cannot
						// convert to the parameter type, such as a Double for an int setter,
						// throws IllegalArgumentException, which is printed.
						setMethod.invoke(object, value);
					}
				}
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
		return true;
	}
	

	/**
	 * 从json的子节点（property）数据或者json数组中获取对应的值。
	 * @param jsonObject json对象。
	 * @param objectType 对象类型,被支持的的对象种类包括：String，基本类型、包装类型，对象类型。
	 * @param propertyName json子节点属性名字。
	 * @return 返回根据对象类型转化实际类型对象的值或者转化后的json数组。
	 */
	private static Object readObjectFromJson(JSONObject jsonObject, Class<?> objectType, String propertyName) {
		try {
			// 非多层对象情况，传递空propertyName,避免propertyName==null引起的判断。 
			if (propertyName == null) {
				// Here jsonObject is itself the data for a new objectType instance; the array
				// reader uses this path for each element. newInstance needs an accessible
				// no-argument constructor.
				Object newObject = objectType.newInstance();
				readObjectPropertyFromJson(jsonObject, newObject);
				return newObject;
			}
			
			if (isAtomObject(objectType)) {
				// For atomic types the raw org.json value is returned as is, or null when the key
				// is absent; conversion to the field type is left to Method.invoke.
				return jsonObject.opt(propertyName);
			} else if (isArrayObject(objectType)) {
				Object jsonArrayItem = jsonObject.opt(propertyName);
				if (jsonArrayItem == null) {
					return null;
				} else {
					org.json.JSONArray jsonArray = (JSONArray) jsonArrayItem;
					// The Java array is sized from the JSON array. The type of element 0 then
					// decides, for every element, whether elements are built as nested objects or
					// copied raw.
					Object javaArrayObject = java.lang.reflect.Array.newInstance(objectType.getComponentType(), jsonArray.length());
					if (JSONObject.class.isInstance(jsonArray.get(0))) {
						readArrayPropertyFromJsonArray(jsonArray, javaArrayObject, objectType.getComponentType());
					} else {
						readArrayFromJsonArray(jsonArray, javaArrayObject, objectType.getComponentType());
					}
					return javaArrayObject;
				}
			} else {
				Object newObject = objectType.newInstance();
				// get throws JSONException when the key is absent, so a missing nested object
				// yields null through the catch below.
				JSONObject jsonObjectValue = (JSONObject) jsonObject.get(propertyName);
				readObjectPropertyFromJson(jsonObjectValue, newObject);
				return newObject;
			}
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Mirrors readObjectFromJson but reads the shapes that writeObjectPropertyToMap produces:
	 * nested objects as Map values and arrays as an ArrayList.
	 */
	private static Object readObjectFromMap(Map<String, Object> map, Class<?> objectType, String propertyName) {
		try {
			// 非多层对象情况，传递空propertyName,避免propertyName==null引起的判断。 
			if (propertyName == null) {
				Object newObject = objectType.newInstance();
				readObjectPropertyFromMap(map, newObject);
				return newObject;
			}
			
			if (isAtomObject(objectType)) {
				// Atomic values come back exactly as stored in the map, or null when the key is
				// absent.
				return map.get(propertyName);
			} else if (isArrayObject(objectType)) {
				Object mapArrayItem = map.get(propertyName);
				if (mapArrayItem == null) {
					return null;
				} else {
					@SuppressWarnings("unchecked")
					ArrayList<Map<String, Object>> mapArray = (ArrayList<Map<String, Object>>) mapArrayItem;
					// An empty list takes the raw-copy branch and yields a zero-length array.
					// Otherwise, element 0 being a Map means every element is read as a nested
					// object.
					Object javaArrayObject = java.lang.reflect.Array.newInstance(objectType.getComponentType(), mapArray.size());
					if (!mapArray.isEmpty() && Map.class.isInstance(mapArray.get(0))) {
						readArrayPropertyFromArrayList(mapArray, javaArrayObject, objectType.getComponentType());
					} else {
						readArrayFromArrayList(mapArray, javaArrayObject, objectType.getComponentType());
					}
					return javaArrayObject;
				}
			} else {
				Object newObject = objectType.newInstance();
				@SuppressWarnings("unchecked")
				Map<String, Object> mapObjectValue = (Map<String, Object>) map.get(propertyName);
				// Unlike the JSON reader, a missing nested map returns null directly, so the
				// target field keeps its current value.
				if (mapObjectValue == null) {
					return null;
				}
				readObjectPropertyFromMap(mapObjectValue, newObject);
				return newObject;
			}
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 根据map，设置对象的属性值
	 * @param map
	 * @param object
	 * @return
	 */
	private static boolean readObjectPropertyFromMap(Map<String, Object> map, Object object) {
		// getFields lists public fields, inherited ones included, but getDeclaredMethod finds only
		// setters declared on the object's own class. An inherited field whose setter is declared
		// in a superclass is therefore not filled.
		Class<?> objectClass =  object.getClass();
		Field[] fields = objectClass.getFields();
		if (fields == null) {
			return false;
		}
		for (Field field : fields) {
			Method setMethod = null;
			try {
				setMethod = objectClass.getDeclaredMethod(getSetterName(field.getName()), field.getType());
			} catch (NoSuchMethodException e) {
				// 没有setter的属性直接跳过
			}
			
			if (setMethod!= null) {
				try {
					Object value = readObjectFromMap(map, field.getType(), field.getName());
					// A null result, as for an absent key, leaves the field untouched.
					if (value != null) {
						setMethod.invoke(object, value);
					}
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}
	
	/**
	 * 根据条件，把Object对象的属性，写入到Map对象中。
	 * @param object
	 * @param map
	 * @param skipNullValue
	 */
	private static void writeObjectPropertyToMap(Object object, Map<String, Object> map, boolean skipNullValue) {
		// Only public fields with a getter declared on the object's own class are written. boolean
		// fields also need a get-prefixed getter, because getGetterName always uses get.
		Class<?> objectClass =  object.getClass();
		Field[] fields = objectClass.getFields();
		if (fields == null) {
			return;
		}
		for (Field field : fields) {
			Method getMethod = null;
			try {
				getMethod = objectClass.getDeclaredMethod(getGetterName(field.getName()));
			} catch (NoSuchMethodException e) {
				// 没有getter的属性直接跳过
			}
			
			if (getMethod!= null) {
				try {
					Class<?> objectType =  field.getType();
					Object value = getMethod.invoke(object);
					// Nested calls pass false, so a null there is still written. A String becomes
					// an empty string, another atomic type becomes null with a warning, an array
					// becomes an empty list and an object becomes an empty map; for example, a
					// nested bean whose String name is null gives {"name": ""}.
					if ((value == null) && skipNullValue) {
						continue;
					}
					if (isAtomObject(objectType)) {
						if (value != null) {
							map.put(field.getName(), value);
						} else if (objectType == String.class) {
							// String类型的特别处理,避免null值。
							map.put(field.getName(), "");
						} else {
							Log.warn(TAG, "null value is not support for property " + field.getName());
							map.put(field.getName(), null);
						}
					} else if (isArrayObject(objectType)) {
						// Arrays become a list of their atomic elements as they are, or else of
						// per-element maps, and a null array gives an empty list.
						ArrayList<Object> mapArray = new ArrayList<Object>();
						if (value != null) {
							for (int i = 0; i < java.lang.reflect.Array.getLength(value); i++) {
								if (isAtomObject(objectType.getComponentType())) {
									mapArray.add(java.lang.reflect.Array.get(value, i));
									continue;
								}
								HashMap<String, Object> objectMap = new HashMap<String, Object>();
								// Each element is written with skipNullValue false, so its null
								// fields still appear as keys in the element's map.
								writeObjectPropertyToMap(java.lang.reflect.Array.get(value, i), objectMap, false);
								mapArray.add(objectMap);
							}
						}
						map.put(field.getName(), mapArray);
					} else {
						HashMap<String, Object> objectMap = new HashMap<String, Object>();
						if (value != null) {
							writeObjectPropertyToMap(value, objectMap, false);
						}
						map.put(field.getName(), objectMap);
					}
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 从Map列表中提取处理成为java数组对象
	 * @param mapArray
	 * @param javaArrayObject
	 * @param objectType
	 */
	private static void readArrayPropertyFromArrayList(ArrayList<Map<String,Object>> mapArray, Object javaArrayObject, Class<?> objectType) {
		// Each map becomes a new objectType instance through readObjectFromMap with a null
		// property name; an element that cannot be built is stored as null.
		for (int i = 0; i < mapArray.size(); i++) {
			java.lang.reflect.Array.set(javaArrayObject, i, readObjectFromMap(mapArray.get(i), objectType, null));
		}
		
	}
	
	
	/**
	 * 从列表中提取处理成为java数组对象
	 * @param mapArray
	 * @param javaArrayObject
	 * @param objectType
	 */
	private static void readArrayFromArrayList(ArrayList<?> mapArray, Object javaArrayObject, Class<?> objectType) {
		// Elements are stored as they are, and Array.set unboxes them for primitive component
		// types; for example, Integer 3 goes into an int[] slot as 3.
		for (int i = 0; i < mapArray.size(); i++) {
			java.lang.reflect.Array.set(javaArrayObject, i, mapArray.get(i));
		}
		
	}
	
	
	/**
	 * 从json数组中提取处理成为java数组对象
	 * @param jsonArray
	 * @param javaArrayObject
	 * @param objectType
	 */
	private static void readArrayPropertyFromJsonArray(JSONArray jsonArray, Object javaArrayObject, Class<?> objectType) {
		// Each element is cast to JSONObject and built into a new objectType instance; an element
		// that cannot be built is stored as null.
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				java.lang.reflect.Array.set(javaArrayObject, i, readObjectFromJson((JSONObject) jsonArray.get(i), objectType, null));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	
	/**
	 * 从json数组中提取处理成为java数组对象
	 * @param jsonArray
	 * @param javaArrayObject
	 * @param objectType
	 */
	private static void readArrayFromJsonArray(JSONArray jsonArray, Object javaArrayObject, Class<?> objectType) {
		// Raw JSON values are stored directly, so each one must convert to the component type,
		// such as Integer into int[]. A JSONException on one index is printed and that slot keeps
		// its default value.
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				java.lang.reflect.Array.set(javaArrayObject, i, jsonArray.get(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}

	
	/**
	 * Primitives and any class in String's package count as atomic, which covers the boxed
	 * wrappers and String itself; a class with no Package is treated as non-atomic. Callers test
	 * this before isArrayObject, and anything that is neither is handled as a nested bean.
	 */
	private static boolean isAtomObject(Class<?> objectType) {
		if (objectType.isPrimitive()) {
			return true;
		} else {
			Package objectPackage = objectType.getPackage();
			if (objectPackage == null) {
				return false;
			} else {
				return objectPackage.equals(String.class.getPackage());
			}
		}
	}
	
	private static boolean isArrayObject(Class<?> objectType) {
		return objectType.isArray();
	}
	
	/**
	 * Builds the getter name by upper-casing the first character, so field userName gives
	 * getUserName.
	 */
	private static String getGetterName(String name) {
		return "get" + name.substring(0, 1).toUpperCase() + name.substring(1);
	}
	
	/**
	 * Uses the same rule with set, so userName gives setUserName; the setter is looked up with the
	 * field's exact type as its parameter.
	 */
	private static String getSetterName(String name) {
		return "set" + name.substring(0, 1).toUpperCase() + name.substring(1);
	}
}
