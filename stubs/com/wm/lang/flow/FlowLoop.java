// Stands in for the host server's class com.wm.lang.flow.FlowLoop.
package com.wm.lang.flow;

public class FlowLoop extends FlowElement {
	private final String inArray;

	public FlowLoop(String inArray, String name, String comment, FlowElement... nodes) {
		super("LOOP", name, comment, nodes);
		this.inArray = inArray;
	}

	public String getInArray() {
		return inArray;
	}
}
