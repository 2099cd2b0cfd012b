// Stands in for the host server's class com.wm.lang.flow.FlowRetry (a REPEAT step).
package com.wm.lang.flow;

public class FlowRetry extends FlowElement {
	public FlowRetry(String name, String comment, FlowElement... nodes) {
		super("RETRY", name, comment, nodes);
	}
}
