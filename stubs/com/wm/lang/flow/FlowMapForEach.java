// Stands in for the host server's class com.wm.lang.flow.FlowMapForEach: a For Each mapping over an
// input array into an output array.
package com.wm.lang.flow;

public class FlowMapForEach extends FlowElement {
	private final String inarray;
	private final String outarray;

	public FlowMapForEach(String inarray, String outarray, FlowElement... nodes) {
		super("MAPFOREACH", null, null, nodes);
		this.inarray = inarray;
		this.outarray = outarray;
	}

	public String getInarray() {
		return inarray;
	}

	public MapWmPathInfo getInarrayPathInfo() {
		return new MapWmPathInfo(inarray);
	}

	public MapWmPathInfo getOutarrayPathInfo() {
		return new MapWmPathInfo(outarray);
	}
}
