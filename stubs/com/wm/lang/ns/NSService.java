// Stands in for the host server's class com.wm.lang.ns.NSService: a service and its type, text
// such as "java/unknown".
package com.wm.lang.ns;

public class NSService extends NSNode {
	private final String serviceType;

	public NSService(NSName name, String serviceType) {
		super(name);
		this.serviceType = serviceType;
	}

	public String getServiceType() {
		return serviceType;
	}
}
