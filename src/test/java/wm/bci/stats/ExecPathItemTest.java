/*
 * Builds small trees of ExecPathItem over Instruction elements and checks their shape, their
 * dynamic stack and their searches. Nodes are made with inst, which fixes the flow type and sets
 * the service name and path. Searches use probe, a free-standing item that carries only the name
 * and path to match. The second test writes a tree to IData and reads it into an empty item, then
 * compares the two node by node.
 */
package wm.bci.stats;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSService;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class ExecPathItemTest {

	private static Instruction inst(String nsName, String path) {
		Instruction instruction = new Instruction();
		instruction.flowType = "INVOKE";
		instruction.NSName = nsName;
		instruction.currentPath = path;
		return instruction;
	}

	/**
	 * A lone item, not attached to any tree, used only as the key for the find methods.
	 */
	private static ExecPathItem<Instruction> probe(String nsName, String path) {
		return new ExecPathItem<>(inst(nsName, path));
	}

	private static List<String> paths(List<ExecPathItem<Instruction>> items) {
		return items.stream().map(i -> i.element.currentPath)
				.collect(Collectors.toList());
	}

	@Test
	void buildsWalksAndSearchesTheTree() {
		ExecPathItem<Instruction> root = new ExecPathItem<>(inst("a:svc", "r"));
		// addChild with an instruction returns the new child. With a second item, as on the next
		// line, the child goes under that item, so b sits under a although it is added through
		// root.
		ExecPathItem<Instruction> a = root.addChild(inst("a:svc", "0"));
		ExecPathItem<Instruction> b = root.addChild(inst("a:svc", "0/0"), a);
		ExecPathItem<Instruction> p = a.pushChild(inst("a:svc", "0/1"), root, true);
		ExecPathItem<Instruction> q = a.pushChild(inst("a:svc", "0/2"), a, true);
		ExecPathItem<Instruction> c = new ExecPathItem<>(inst("x:svc", "1"));
		// Given a ready-made item, addChild returns the item it was called on, not the child.
		assertSame(root, root.addChild(c));
		ExecPathItem<Instruction> d = c.addChild(inst("a:svc", "0/0"));

		// Nodes come out depth first, each parent before its children: r, then a's subtree 0, 0/0,
		// 0/1, 0/2, then c and its child.
		assertEquals(List.of("r", "0", "0/0", "0/1", "0/2", "1", "0/0"), paths(root.getInstructionStack()));
		// size counts the node itself: root has 7, and a has itself plus b, p and q.
		assertEquals(7, root.size());
		assertEquals(4, a.size());
		assertEquals(2, q.getLevel());
		// The root's path is -1, and p is child 1 of a, which is child 0 of root, giving -1/0/1.
		assertEquals("-1/0/1", p.getPath(null));
		assertEquals("-1", root.getPath(null));
		assertSame(a, b.super_instruction);

		// p was pushed with root as the second argument, so root's stack holds it. a has nothing
		// to peek even though q was pushed with a.
		assertSame(p, root.peekChild());
		assertNull(a.peekChild());
		assertSame(p, root.findTreeNodeInDynamicStack(probe("a:svc", "0/1")));
		// Only stacked items are found here: q is in the tree but not on root's stack.
		assertNull(root.findTreeNodeInDynamicStack(probe("a:svc", "0/2")));
		root.popChild();
		assertNull(root.peekChild());

		// b and d share name and path. findTreeNode gives the first in walk order and
		// findLastTreeNode the last.
		assertSame(b, root.findTreeNode(probe("a:svc", "0/0")));
		assertSame(d, root.findLastTreeNode(probe("a:svc", "0/0")));
		assertEquals(List.of(b, d), root.findTreeNodes(probe("a:svc", "0/0")));
		// Searches cover only the subtree below the node called on, so c is not found from a.
		assertNull(a.findTreeNode(probe("x:svc", "1")));

		HandlerUtil util = new HandlerUtil();
		NSService x = new NSService(NSName.create("x:svc"), "flow/default");
		NSService aSvc = new NSService(NSName.create("a:svc"), "flow/default");
		assertSame(c, root.findTreeNodeBySpecifics(util.nsSvcComparable(x)));
		// Every node but c has service a:svc, so six match.
		assertEquals(6, root.findTreeNodesBySpecifics(util.nsSvcComparable(aSvc)).size());
		assertSame(d, root.findLastTreeNodeBySpecifics(util.nsSvcComparable(aSvc)));
		// The stack is empty after the pop above, so this yields null until a new item is pushed.
		assertNull(root.findTreeNodeBySpecificsInDynamicStack(util.nsSvcComparable(aSvc)));
		root.pushChild(inst("a:svc", "2"), root, true);
		assertEquals("2", root.findTreeNodeBySpecificsInDynamicStack(util.nsSvcComparable(aSvc)).element.currentPath);
		assertNull(root.findTreeNodeBySpecifics(util.nsSvcComparable(new NSService(NSName.create("n:svc"), "flow/default"))));
	}

	@Test
	void iDataRebuildsAnEqualTree() {
		ExecPathItem<Instruction> root = new ExecPathItem<>(inst("a:svc", "r"));
		ExecPathItem<Instruction> a = root.addChild(inst("a:svc", "0"));
		a.addChild(inst("a:svc", "0/0")).element.visitCount = 3;
		a.addChild(inst("a:svc", "0/1")).element.setDisplayText("label");
		root.addChild(inst("x:svc", "1"));

		ExecPathItem<Instruction> rebuilt = new ExecPathItem<>();
		// Generic type arguments are erased at run time, so the element class is passed in
		// explicitly before the tree is read back.
		rebuilt.setTypeArgumentClass(Instruction.class);
		rebuilt.setIData(root.getIData());

		// Each node becomes its level plus its element's text, so the rebuilt tree must match in
		// shape, order and element content, not in object identity.
		List<String> expected = root.getInstructionStack().stream().map(i -> i.getLevel() + " " + i.element)
				.collect(Collectors.toList());
		assertEquals(expected, rebuilt.getInstructionStack().stream().map(i -> i.getLevel() + " " + i.element)
				.collect(Collectors.toList()));
		assertEquals("-1/0/1", rebuilt.findTreeNode(probe("a:svc", "0/1")).getPath(null));
		// The rebuilt item still works as a stack owner, not only as a searchable tree.
		ExecPathItem<Instruction> pushed = rebuilt.pushChild(inst("a:svc", "2"), rebuilt, true);
		assertSame(pushed, rebuilt.peekChild());
	}
}
