// Stands in for the host server's class com.wm.lang.flow.MapIf: a condition inside a MAP step.
package com.wm.lang.flow;

public class MapIf extends FlowElement {
	public MapIf(FlowElement... nodes) {
		super("MAPIF", null, null, nodes);
	}
}
