/*
 * Checks the Instruction that InstWrap makes for each kind of flow step and for a non-flow
 * service, and checks HandlerUtil's helpers, over one small flow built in the fields. The flow
 * f:svc holds a MAP step at index 0 with a copy, set, delete, transformer and For Each. At index 1
 * is a CATCH sequence holding an invoke, and at index 2 a MAP step with two conditions. describe
 * joins seven Instruction fields with "|", where a null field shows as the text null, so each
 * assertion checks all of them at once.
 */
package wm.bci.stats;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wm.lang.flow.FlowElement;
import com.wm.lang.flow.FlowInvoke;
import com.wm.lang.flow.FlowMapCopy;
import com.wm.lang.flow.FlowMapDelete;
import com.wm.lang.flow.FlowMapForEach;
import com.wm.lang.flow.FlowMapInvoke;
import com.wm.lang.flow.FlowMapSet;
import com.wm.lang.flow.FlowRoot;
import com.wm.lang.flow.FlowSequence;
import com.wm.lang.flow.MapIf;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSService;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class InstWrapTest {
	private final FlowMapCopy copy = new FlowMapCopy("/doc/a", "/b");
	private final FlowMapSet set = new FlowMapSet("/s");
	private final FlowMapDelete drop = new FlowMapDelete("/d");
	private final FlowMapInvoke transformer = new FlowMapInvoke(NSName.create("t:svc"));
	private final FlowMapForEach forEach = new FlowMapForEach("/in", "/out");
	/**
	 * Index 0 of the root. Its children are indexed 0 to 4 in the order given.
	 */
	private final FlowElement map = new FlowElement("MAP", null, null, copy, set, drop, transformer, forEach);
	private final FlowInvoke invoke = new FlowInvoke(NSName.create("i:svc"), null, null);
	private final FlowSequence sequence = new FlowSequence("CATCH", null, null, invoke);
	private final MapIf if0 = new MapIf();
	private final MapIf if1 = new MapIf();
	private final FlowElement conditions = new FlowElement("MAP", null, null, if0, if1);
	private final FlowRoot root = new FlowRoot(NSName.create("f:svc"), map, sequence, conditions);
	private final InstWrap wrap = new InstWrap();
	private final HandlerUtil util = new HandlerUtil();

	private static String describe(Instruction i) {
		return String.join("|", Arrays.asList(i.flowType, i.currentPath, i.NSName, i.serviceName, i.fromPathString,
				i.toPathString, i.mapPathString));
	}

	@Test
	void eachFlowStepGivesItsInstruction() {
		// Every step's instruction carries the enclosing flow's name f:svc in NSName, while a
		// called service such as t:svc or i:svc goes in serviceName.
		assertEquals("ROOT||f:svc|null|null|null|null", describe(wrap._prepFlowState(root)));
		// 0;0 is child 0 of root step 0. The ";" marks a step inside a MAP step, as the stub
		// FlowPathInfo builds paths, whereas 1/0 further down uses "/".
		assertEquals("MAPCOPY|0;0|f:svc|null|/doc/a|/b|null",
				describe(wrap._prepFlowMapCopy(copy, copy.getParsedFrom(), copy.getParsedTo())));
		// Set and delete put their single field in mapPathString and leave from and to null.
		assertEquals("MAPSET|0;1|f:svc|null|null|null|/s", describe(wrap._prepFlowMapSet(set, set.getParsedPath())));
		assertEquals("MAPDELETE|0;2|f:svc|null|null|null|/d",
				describe(wrap._prepFlowMapDelete(drop, drop.getParsedPath())));
		assertEquals("MAPINVOKE|0;3|f:svc|t:svc|null|null|null", describe(wrap._prepFlowMapInvoke(transformer)));
		// Although both path arguments are null, from and to are expected as /in and /out, the
		// step's own arrays.
		assertEquals("MAPFOREACH|0;4|f:svc|null|/in|/out|null", describe(wrap._prepFlowMapForEach(forEach, null, null)));
		// The flow type is expected as the sequence's form type CATCH, not SEQUENCE.
		assertEquals("CATCH|1|f:svc|null|null|null|null", describe(wrap._prepFlowSequence(sequence)));
		assertEquals("INVOKE|1/0|f:svc|i:svc|null|null|null", describe(wrap._prepFlowInvoke(invoke)));
		// For an invoke step, the general service entry point gives the same fields as
		// _prepFlowInvoke.
		assertEquals(describe(wrap._prepFlowInvoke(invoke)), describe(wrap._prepFlowElementService(invoke)));

		NSService java = new NSService(NSName.create("j:svc"), "java/unknown");
		// Outside a flow, the service type becomes the flow type, and the path stays null unless
		// one is passed, as on the next line.
		assertEquals("java/unknown|null|j:svc|null|null|null|null", describe(wrap._prepNonFlowService(java)));
		assertEquals("java/unknown|1/0|j:svc|null|null|null|null", describe(wrap._prepNonFlowService(java, "1/0")));
	}

	@Test
	void handlerUtilHelpers() {
		// The $3. segment is cut out. The iteration helper keeps what follows the "$", including
		// the rest of the path, and gives empty text where there is no "$".
		assertEquals("a.b", util.normalizeLoopingSyntax("a.$3.b"));
		assertEquals("3.b", util.getIterationFromLoopingSyntax("a.$3.b"));
		assertEquals("", util.getIterationFromLoopingSyntax("a.b"));

		// A -1 index is replaced by set's position in map, which is 1. A valid path passes
		// unchanged, and a null path becomes -1.
		assertEquals("0;1", util.cleanCurrentPath("0;-1", map, set));
		assertEquals("0;0", util.cleanCurrentPath("0;0", map, set));
		assertEquals("-1", util.cleanCurrentPath(null, map, set));

		// if1 is at position 1 of conditions' children. A MapIf belonging to another flow is not
		// found, and a null array gives -1.
		assertEquals(1, util.indexOf(conditions.getNodes(), if1));
		MapIf elsewhere = new MapIf();
		// Built only to give elsewhere a parent outside this flow.
		new FlowRoot(NSName.create("g:svc"), new FlowElement("MAP", null, null, elsewhere));
		assertEquals(-1, util.indexOf(conditions.getNodes(), elsewhere));
		assertEquals(-1, util.indexOf(null, if1));

		// Service types such as java/unknown, and the ROOT type, count as service elements. An
		// INVOKE step does not.
		assertTrue(util.isServiceTypeElement("java/unknown"));
		assertTrue(util.isServiceTypeElement("ROOT"));
		assertFalse(util.isServiceTypeElement("INVOKE"));

		Instruction instruction = wrap._prepFlowInvoke(invoke);
		assertEquals("1/0", util.getFieldvalue(Instruction.class, instruction, "currentPath"));
		// A missing field is returned as the NoSuchFieldException object rather than thrown.
		assertInstanceOf(NoSuchFieldException.class, util.getFieldvalue(Instruction.class, instruction, "noSuchField"));
	}
}
