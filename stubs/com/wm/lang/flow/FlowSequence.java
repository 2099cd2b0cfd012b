// Stands in for the host server's class com.wm.lang.flow.FlowSequence; the form type is SEQUENCE,
// TRY, CATCH or FINALLY.
package com.wm.lang.flow;

public class FlowSequence extends FlowElement {
	private final String formType;

	public FlowSequence(String formType, String name, String comment, FlowElement... nodes) {
		super("SEQUENCE", name, comment, nodes);
		this.formType = formType;
	}

	public String getFormType() {
		return formType;
	}
}
