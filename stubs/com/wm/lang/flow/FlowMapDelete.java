// Stands in for the host server's class com.wm.lang.flow.FlowMapDelete: drops a field.
package com.wm.lang.flow;

public class FlowMapDelete extends FlowElement {
	private final String field;

	public FlowMapDelete(String field) {
		super("MAPDELETE", null, null);
		this.field = field;
	}

	public String getField() {
		return field;
	}

	public MapWmPathInfo getParsedPath() {
		return new MapWmPathInfo(field);
	}
}
