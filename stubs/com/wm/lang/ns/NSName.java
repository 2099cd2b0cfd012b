// Stands in for the host server's class com.wm.lang.ns.NSName: a full name such as "pkg.folder:svc".
package com.wm.lang.ns;

public class NSName {
	private final String fullName;

	private NSName(String fullName) {
		this.fullName = fullName;
	}

	public static NSName create(String fullName) {
		return new NSName(fullName);
	}

	public String getFullName() {
		return fullName;
	}
}
