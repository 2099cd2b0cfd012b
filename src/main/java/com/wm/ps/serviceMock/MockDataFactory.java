/*
 * Serializable callback that builds an IData result from a service, its pipeline and invocation
 * status.
 */
package com.wm.ps.serviceMock;

import com.wm.app.b2b.server.BaseService;
import com.wm.app.b2b.server.invoke.ServiceStatus;
import com.wm.data.IData;

import java.io.Serializable;

public interface MockDataFactory extends Serializable {
	IData createData(BaseService svc, IData pipeline, ServiceStatus svcStatus)  throws Exception;
}
