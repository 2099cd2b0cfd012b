// Stands in for the host server's class com.wm.app.b2b.server.FlowSvcImpl: a flow service, whose
// values hold its flow under "flow".
package com.wm.app.b2b.server;

import com.wm.data.IDataUtil;
import com.wm.lang.flow.FlowRoot;
import com.wm.lang.ns.NSService;

public class FlowSvcImpl extends NSService {
	public FlowSvcImpl(FlowRoot flow) {
		super(flow.getNSName(), "flow/default");
		IDataUtil.put(getValues().getCursor(), "flow", flow);
	}
}
