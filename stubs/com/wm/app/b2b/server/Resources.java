// Stands in for the host server's class com.wm.app.b2b.server.Resources. The server root is the
// system property "server.root", the working directory when it is not set.
package com.wm.app.b2b.server;

import java.io.File;

public class Resources {
	public static final String ROOT_PROPERTY = "server.root";

	private boolean create;

	public void setCreate(boolean create) {
		this.create = create;
	}

	public File getRootDir() {
		return new File(System.getProperty(ROOT_PROPERTY, System.getProperty("user.dir")));
	}

	/** The named folder under parent, made first when create is on. */
	public File getDir(File parent, String name) {
		File dir = new File(parent, name);
		if (create) {
			dir.mkdirs();
		}
		return dir;
	}
}
