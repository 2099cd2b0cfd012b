// Stands in for the host server's class com.wm.lang.flow.FlowPathInfo. A path is the child indices
// from the root, joined by "/", and by ";" before a step that stands inside a MAP step: "0/2;1".
package com.wm.lang.flow;

import java.util.Arrays;

public class FlowPathInfo {
	private static final FlowPathInfo CURRENT = new FlowPathInfo();

	public static FlowPathInfo current() {
		return CURRENT;
	}

	/** The root's path is empty. */
	public String createPath(FlowElement element) {
		FlowElement parent = element.getParent();
		if (parent == null) {
			return "";
		}
		String index = String.valueOf(Arrays.asList(parent.getNodes()).indexOf(element));
		if (parent.getParent() == null) {
			return index;
		}
		return createPath(parent) + (insideMap(parent) ? ";" : "/") + index;
	}

	private boolean insideMap(FlowElement element) {
		return element != null && ("MAP".equals(element.getFlowType()) || insideMap(element.getParent()));
	}

	/** The steps along the path below root, or null where the path does not resolve. */
	public Object[] getPathNodes(FlowElement root, String path) {
		try {
			String[] indices = path.split("[/;]");
			Object[] steps = new Object[indices.length];
			FlowElement step = root;
			for (int i = 0; i < indices.length; i++) {
				step = step.getNodes()[Integer.parseInt(indices[i])];
				steps[i] = step;
			}
			return steps;
		} catch (RuntimeException e) {
			return null;
		}
	}
}
