// Stands in for the host server's class com.wm.util.coder.IDataCoder. The text coders hand a
// plain form on to their format library: IData as an ordered map, an array as a list.
package com.wm.util.coder;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class IDataCoder {
	public abstract void encode(OutputStream out, IData data) throws IOException;

	public abstract IData decode(InputStream in) throws IOException;

	public IData decodeFromBytes(byte[] bytes) throws IOException {
		return decode(new ByteArrayInputStream(bytes));
	}

	protected static Object toPlain(Object value) {
		if (value instanceof IData) {
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			IDataCursor cursor = ((IData) value).getCursor();
			while (cursor.next()) {
				map.put(cursor.getKey(), toPlain(cursor.getValue()));
			}
			return map;
		}
		if (value instanceof Object[]) {
			List<Object> list = new ArrayList<Object>();
			for (Object item : (Object[]) value) {
				list.add(toPlain(item));
			}
			return list;
		}
		return value;
	}

	/** The reverse of toPlain: a list whose items are all maps comes back as an IData array. */
	protected static Object fromPlain(Object value) {
		if (value instanceof Map) {
			IData data = IDataFactory.create();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				IDataUtil.put(data.getCursor(), (String) entry.getKey(), fromPlain(entry.getValue()));
			}
			return data;
		}
		if (value instanceof List) {
			Object[] items = ((List<?>) value).stream().map(IDataCoder::fromPlain).toArray();
			boolean allIData = Arrays.stream(items).allMatch(item -> item instanceof IData);
			return allIData ? Arrays.copyOf(items, items.length, IData[].class) : items;
		}
		return value;
	}

	protected static IData toIData(Object plain) throws IOException {
		Object value = fromPlain(plain);
		if (!(value instanceof IData)) {
			throw new IOException("Not an IData document");
		}
		return (IData) value;
	}
}
