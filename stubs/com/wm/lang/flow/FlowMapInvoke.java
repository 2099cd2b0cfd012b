// Stands in for the host server's class com.wm.lang.flow.FlowMapInvoke: a transformer, a service
// called inside a MAP step.
package com.wm.lang.flow;

import com.wm.lang.ns.NSName;

public class FlowMapInvoke extends FlowInvoke {
	public FlowMapInvoke(NSName service, FlowElement... nodes) {
		super("MAPINVOKE", service, null, null, nodes);
	}
}
