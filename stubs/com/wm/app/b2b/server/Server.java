// Stands in for the host server's class com.wm.app.b2b.server.Server.
package com.wm.app.b2b.server;

public class Server {
	public static Resources getResources() {
		return new Resources();
	}

	/** Plain stand-in for the server's error log: one line on System.err. */
	public static void logError(Throwable t) {
		System.err.println("[server error] " + t);
	}
}
