// Stands in for the host server's class com.wm.app.b2b.server.ns.Namespace: the services the
// server knows, by full name.
package com.wm.app.b2b.server.ns;

import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Namespace {
	private static final Namespace CURRENT = new Namespace();

	private final Map<String, NSNode> nodes = new ConcurrentHashMap<String, NSNode>();

	public static Namespace current() {
		return CURRENT;
	}

	public NSNode getNode(NSName name) {
		return nodes.get(name.getFullName());
	}

	/** Puts a node in the namespace under its name, replacing one of the same name. */
	public void putNode(NSNode node) {
		nodes.put(node.getNSName().getFullName(), node);
	}
}
