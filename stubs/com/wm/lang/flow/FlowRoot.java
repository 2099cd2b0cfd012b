// Stands in for the host server's class com.wm.lang.flow.FlowRoot: the top of a flow service's
// steps, which knows the service's name.
package com.wm.lang.flow;

import com.wm.lang.ns.NSName;

public class FlowRoot extends FlowElement {
	private final NSName nsName;

	public FlowRoot(NSName nsName, FlowElement... nodes) {
		super("ROOT", null, null, nodes);
		this.nsName = nsName;
	}

	public NSName getNSName() {
		return nsName;
	}
}
