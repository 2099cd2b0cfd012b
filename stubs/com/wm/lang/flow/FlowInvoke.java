// Stands in for the host server's class com.wm.lang.flow.FlowInvoke: a step that calls a service.
package com.wm.lang.flow;

import com.wm.lang.ns.NSName;

public class FlowInvoke extends FlowElement {
	private final NSName service;

	public FlowInvoke(NSName service, String name, String comment, FlowElement... nodes) {
		this("INVOKE", service, name, comment, nodes);
	}

	FlowInvoke(String flowType, NSName service, String name, String comment, FlowElement... nodes) {
		super(flowType, name, comment, nodes);
		this.service = service;
	}

	public NSName getService() {
		return service;
	}
}
