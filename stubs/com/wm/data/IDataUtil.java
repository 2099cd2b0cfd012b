// Stands in for the host server's class com.wm.data.IDataUtil: put replaces a key in place, get
// answers null for a missing key or a value of another type.
package com.wm.data;

public class IDataUtil {
	public static void put(IDataCursor cursor, String key, Object value) {
		cursor.data.map.put(key, value);
	}

	public static Object get(IDataCursor cursor, String key) {
		return cursor.data.map.get(key);
	}

	public static String getString(IDataCursor cursor, String key) {
		Object value = get(cursor, key);
		return value instanceof String ? (String) value : null;
	}

	public static IData getIData(IDataCursor cursor, String key) {
		Object value = get(cursor, key);
		return value instanceof IData ? (IData) value : null;
	}

	public static IData[] getIDataArray(IDataCursor cursor, String key) {
		Object value = get(cursor, key);
		return value instanceof IData[] ? (IData[]) value : null;
	}
}
