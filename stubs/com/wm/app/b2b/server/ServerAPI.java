// Stands in for the host server's class com.wm.app.b2b.server.ServerAPI.
package com.wm.app.b2b.server;

import java.io.File;

public class ServerAPI {
	/** &lt;server root&gt;/packages/&lt;pkg&gt;/config, made when missing. */
	public static File getPackageConfigDir(String pkg) {
		Resources resources = Server.getResources();
		resources.setCreate(true);
		return resources.getDir(resources.getRootDir(), "packages" + File.separator + pkg + File.separator + "config");
	}
}
