// Stands in for the host server's class com.wm.lang.flow.MapWmPathInfo: a parsed pipeline path such
// as "/doc/field"; toString gives the path back.
package com.wm.lang.flow;

public class MapWmPathInfo {
	private final String path;
	private final String[] names;

	public MapWmPathInfo(String path) {
		this.path = path;
		this.names = path == null ? new String[0] : path.replaceFirst("^/", "").split("/");
	}

	public int getPathDepth() {
		return path == null || path.isEmpty() ? 0 : names.length;
	}

	/** The last name on the path. */
	public String getDataName() {
		return names[names.length - 1];
	}

	@Override
	public String toString() {
		return path;
	}
}
