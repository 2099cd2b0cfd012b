// Stands in for the host server's class com.wm.lang.flow.FlowMapSet: sets a value on a field.
package com.wm.lang.flow;

public class FlowMapSet extends FlowElement {
	private final String field;

	public FlowMapSet(String field) {
		super("MAPSET", null, null);
		this.field = field;
	}

	public String getField() {
		return field;
	}

	public MapWmPathInfo getParsedPath() {
		return new MapWmPathInfo(field);
	}
}
