// Stands in for the host server's class com.wm.data.IData: an ordered map of keys to values.
package com.wm.data;

import java.io.Serializable;
import java.util.LinkedHashMap;

public class IData implements Serializable {
	private static final long serialVersionUID = 1L;

	final LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();

	IData() {
	}

	public IDataCursor getCursor() {
		return new IDataCursor(this);
	}
}
