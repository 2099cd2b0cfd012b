// Stands in for the host server's class com.wm.app.b2b.server.ServiceException.
package com.wm.app.b2b.server;

public class ServiceException extends Exception {
	private static final long serialVersionUID = 1L;

	public ServiceException(String message) {
		super(message);
	}
}
