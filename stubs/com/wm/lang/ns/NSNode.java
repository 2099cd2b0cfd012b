// Stands in for the host server's class com.wm.lang.ns.NSNode: a named node with its values.
package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataFactory;

public class NSNode {
	private final NSName name;
	private final IData values = IDataFactory.create();

	public NSNode(NSName name) {
		this.name = name;
	}

	public NSName getNSName() {
		return name;
	}

	public IData getValues() {
		return values;
	}
}
