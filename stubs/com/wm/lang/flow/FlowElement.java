// Stands in for the host server's class com.wm.lang.flow.FlowElement: one step of a flow, with its
// children in order. getAsData is the step's own IData, where a MAP step keeps its "mode".
package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataFactory;

public class FlowElement {
	private final String flowType;
	private final String name;
	private final String comment;
	private final FlowElement[] nodes;
	private final IData asData = IDataFactory.create();
	private FlowElement parent;

	public FlowElement(String flowType, String name, String comment, FlowElement... nodes) {
		this.flowType = flowType;
		this.name = name;
		this.comment = comment;
		this.nodes = nodes;
		for (FlowElement node : nodes) {
			node.parent = this;
		}
	}

	public FlowElement getParent() {
		return parent;
	}

	public FlowElement[] getNodes() {
		return nodes;
	}

	public String getName() {
		return name;
	}

	public String getComment() {
		return comment;
	}

	public String getFlowType() {
		return flowType;
	}

	public IData getAsData() {
		return asData;
	}
}
