/*
 * Tests how Reporter.getStatData labels each node of an execution tree in displayText, and how it
 * totals childCount and visitedChildCount. The trees are built by hand. Real flow elements wrapped
 * by InstWrap are used where labels depend on a registered flow, and bare Instructions from item
 * are used where only type, name and path matter.
 */
package wm.bci.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.wm.app.b2b.server.FlowSvcImpl;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataUtil;
import com.wm.lang.flow.FlowElement;
import com.wm.lang.flow.FlowInvoke;
import com.wm.lang.flow.FlowLoop;
import com.wm.lang.flow.FlowMapCopy;
import com.wm.lang.flow.FlowMapDelete;
import com.wm.lang.flow.FlowMapForEach;
import com.wm.lang.flow.FlowMapInvoke;
import com.wm.lang.flow.FlowMapSet;
import com.wm.lang.flow.FlowRetry;
import com.wm.lang.flow.FlowRoot;
import com.wm.lang.flow.FlowSequence;
import com.wm.lang.ns.NSName;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import wm.bci.stats.ExecPathItem;
import wm.bci.stats.InstWrap;
import wm.bci.stats.Instruction;

class ReporterTest {
	private final InstWrap wrap = new InstWrap();

	/**
	 * Sets only flowType, NSName and currentPath; everything else stays null or 0.
	 */
	private static Instruction item(String flowType, String nsName, String path) {
		Instruction instruction = new Instruction();
		instruction.flowType = flowType;
		instruction.NSName = nsName;
		instruction.currentPath = path;
		return instruction;
	}

	/**
	 * The mode key in the element's data decides the copy label: INPUT gives "Copy Input" and
	 * INVOKEOUTPUT gives "Copy Output".
	 */
	private static FlowElement map(String mode, String name, String comment, FlowElement... steps) {
		FlowElement map = new FlowElement("MAP", name, comment, steps);
		IDataUtil.put(map.getAsData().getCursor(), "mode", mode);
		return map;
	}

	@Test
	void labelsEveryKindOfStep() {
		FlowInvoke inLoop = new FlowInvoke(NSName.create("i:each"), null, null);
		FlowElement[] steps = { map("INPUT", "m1", "note", new FlowMapCopy("/doc/a", "/b"), new FlowMapSet("/s"),
				new FlowMapDelete("/d"), new FlowMapInvoke(NSName.create("t:svc")), new FlowMapForEach("/in", "/out")),
				new FlowInvoke(NSName.create("i:svc"), "s1", null), new FlowLoop("/items", null, null, inLoop),
				new FlowRetry(null, null), new FlowSequence("TRY", null, null), new FlowSequence("CATCH", null, null),
				new FlowSequence("FINALLY", null, "last"), map("INVOKEOUTPUT", null, null, new FlowMapCopy("x", "y")) };
		FlowRoot flow = new FlowRoot(NSName.create("rep:flow"), steps);
		// The flow is registered in the namespace, like a deployed flow service, before the report
		// is built.
		Namespace.current().putNode(new FlowSvcImpl(flow));

		ExecPathItem<Instruction> root = new ExecPathItem<>(wrap._prepFlowState(flow));
		for (FlowElement step : steps) {
			ExecPathItem<Instruction> added = root.addChild(step instanceof FlowSequence
					? wrap._prepFlowSequence((FlowSequence) step) : wrap._prepFlowState(step));
			// The children of each step, meaning the map actions and the loop's INVOKE, are
			// wrapped with _prepFlowElementService.
			for (FlowElement child : step.getNodes()) {
				added.addChild(wrap._prepFlowElementService(child));
			}
		}
		// The path suffixes ".$3" and ".$2" appear as [#3] on the LOOP label and [#2] on the
		// REPEAT label.
		root.sub_instructions.get(2).element.setCurrentPath("2.$3");
		root.sub_instructions.get(3).element.setCurrentPath("3.$2");
		Instruction service = item("service", null, null);
		service.serviceName = "x:called";
		root.addChild(service);
		Instruction pkg = item("PACKAGES", null, null);
		pkg.packageName = "Pkg";
		pkg.packageVersion = "1.0";
		root.addChild(pkg);
		root.addChild(item("PACKAGES", null, null)).element.packageName = "Bare";
		// gone:svc is not registered, so its label falls back to the NSName. The last node names
		// the registered flow but a path with no step, and it gets no label (null).
		root.addChild(item("INVOKE", "gone:svc", "0"));
		root.addChild(item("INVOKE", "rep:flow", "9/1"));

		Reporter.instance().getStatData(root);

		// getInstructionStack lists nodes depth first, parents before children, which fixes the
		// order of the expected labels.
		List<String> labels = root.getInstructionStack().stream().map(i -> i.element.displayText)
				.collect(Collectors.toList());
		// A map is labelled "name: MAP (comment)" with any missing part left out. Copies show only
		// the last path segment, so '/doc/a' becomes 'a'.
		assertEquals(Arrays.asList("rep:flow", "m1: MAP (note)", "Copy Input (From 'a'-> To 'b')",
				"Set Value (On 's')", "Field Drop  ('d')", "Transformers (t:svc)", "For Each (/in)",
				"s1: INVOKE (i:svc)", "LOOP over /items [#3]", "INVOKE (i:each)", "REPEAT [#2]", "TRY", "CATCH",
				"FINALLY (last)", "MAP", "Copy Output (From 'x'-> To 'y')", "x:called", "Pkg (1.0)", "Bare",
				"gone:svc", null), labels);
	}

	@Test
	void countsStepsBottomUpLeavingOutGhostsAndPackages() {
		// The tree is PACKAGES > ROOT > {INVOKE 0 > INVOKE 0/0, Ghost 1, INVOKE 2}, and every node
		// is visited except the INVOKE at 0/0.
		ExecPathItem<Instruction> packages = new ExecPathItem<>(item("PACKAGES", null, null));
		ExecPathItem<Instruction> root = packages.addChild(item("ROOT", "c:flow", ""));
		ExecPathItem<Instruction> a = root.addChild(item("INVOKE", null, "0"));
		a.addChild(item("INVOKE", null, "0/0"));
		ExecPathItem<Instruction> ghost = root.addChild(item("Ghost", null, "1"));
		ExecPathItem<Instruction> b = root.addChild(item("INVOKE", null, "2"));
		for (ExecPathItem<Instruction> visited : Arrays.asList(packages, root, a, ghost, b)) {
			visited.element.visitCount = 1;
		}

		IData report = Reporter.instance().getStatData(packages);

		// Each counted node includes itself. a gives 2/1 (itself visited, its child not), b gives
		// 1/1, and root gives 1/1 + 2/1 + 1/1 = 4/3. Ghost gives 0/0 and adds nothing, and
		// PACKAGES only passes on the 4/3 below it.
		assertEquals("4/3", counts(root));
		assertEquals("2/1", counts(a));
		assertEquals("0/0", counts(ghost));
		assertEquals("4/3", counts(packages));
		// The report holds the top node under the key instruction, with the counts stored as text.
		IData top = IDataUtil.getIData(report.getCursor(), "instruction");
		assertEquals("4", IDataUtil.getString(top.getCursor(), "childCount"));
		assertEquals("3", IDataUtil.getString(top.getCursor(), "visitedChildCount"));
	}

	@Test
	void countsEachPackageOnALevel() {
		// A Ghost top holds two packages, each with one visited service. The top only sums them:
		// 1/1 + 1/1 = 2/2.
		ExecPathItem<Instruction> root = new ExecPathItem<>(item("Ghost", null, null));
		ExecPathItem<Instruction> pkgA = root.addChild(item("PACKAGES", null, null));
		ExecPathItem<Instruction> pkgB = root.addChild(item("PACKAGES", null, null));
		pkgA.element.packageName = "PkgA";
		pkgB.element.packageName = "PkgB";
		pkgA.addChild(item("service", null, null)).element.serviceName = "a.x:one";
		pkgB.addChild(item("service", null, null)).element.serviceName = "b.x:two";
		pkgA.sub_instructions.get(0).element.visitCount = 1;
		pkgB.sub_instructions.get(0).element.visitCount = 1;

		Reporter.instance().getStatData(root);

		assertEquals("1/1", counts(pkgA));
		assertEquals("1/1", counts(pkgB));
		assertEquals("2/2", counts(root));
	}

	private static String counts(ExecPathItem<Instruction> item) {
		return item.element.childCount + "/" + item.element.visitedChildCount;
	}
}
