// Stands in for the host server's class com.wm.lang.flow.FlowMapCopy: a link from one pipeline
// field to another.
package com.wm.lang.flow;

public class FlowMapCopy extends FlowElement {
	private final String mapFrom;
	private final String mapTo;

	public FlowMapCopy(String mapFrom, String mapTo) {
		super("MAPCOPY", null, null);
		this.mapFrom = mapFrom;
		this.mapTo = mapTo;
	}

	public String getMapFrom() {
		return mapFrom;
	}

	public String getMapTo() {
		return mapTo;
	}

	public MapWmPathInfo getParsedFrom() {
		return new MapWmPathInfo(mapFrom);
	}

	public MapWmPathInfo getParsedTo() {
		return new MapWmPathInfo(mapTo);
	}
}
