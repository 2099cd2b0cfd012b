// Stands in for the host server's class com.wm.data.IDataCursor: a handle on one IData that can
// step through its entries in order.
package com.wm.data;

import java.util.Iterator;
import java.util.Map;

public class IDataCursor {
	final IData data;
	private Iterator<Map.Entry<String, Object>> entries;
	private Map.Entry<String, Object> entry;

	IDataCursor(IData data) {
		this.data = data;
	}

	/** Moves to the next entry, the first one on the first call; false past the last. */
	public boolean next() {
		if (entries == null) {
			entries = data.map.entrySet().iterator();
		}
		entry = entries.hasNext() ? entries.next() : null;
		return entry != null;
	}

	public String getKey() {
		return entry.getKey();
	}

	public Object getValue() {
		return entry.getValue();
	}

	public void destroy() {
	}
}
