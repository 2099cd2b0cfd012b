/*
 * Generic tree of execution-path nodes, each holding an IDataCodable element, a parent link and an
 * ordered child list. Children are added through addChild or pushChild, which set the parent link
 * and append to the list. Iteration through ExecPathIterator visits a node and then each child's
 * subtree depth-first, and getInstructionStack and most find methods build on that order. The root
 * alone also uses a separate stack of pushed nodes, filled by pushChild and read by popChild,
 * peekChild and the InDynamicStack searches. getIData and setIData turn a subtree into nested
 * IData and back, and setIData needs setTypeArgumentClass first so it can create elements.
 */
package wm.bci.stats;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.util.coder.IDataCodable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

public class ExecPathItem<T extends IDataCodable>
		implements Iterable<ExecPathItem<T>>, IDataCodable {

	/**
	 * Payload of this node; equals, hashCode and every find method compare through it, and
	 * getIData expects it non-null.
	 */
	public T element;
	/**
	 * Parent link, null only for the root; isRoot, getLevel, getPath and getRoot all walk it
	 * upward.
	 */
	public ExecPathItem<T> super_instruction;
	/**
	 * Ordered children; a child's position here is the index getPath reports. It is null after the
	 * no-arg constructor until setIData or setSub_instructions fills it.
	 */
	public List<ExecPathItem<T>> sub_instructions;

	/**
	 * Stack of nodes pushed through pushChild; only the root's stack is used. Both constructors
	 * create it.
	 */
	private transient Stack<ExecPathItem<T>> dynamicStack;

	/**
	 * Joins path segments in getPath; invalid_index is the segment the root contributes.
	 */
	protected static final String separator = "/";
	protected static final String invalid_index = "-1";

	@Override
	public String toString() {
		return "ExecPathItem [\n" + element.toString() + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Like equals, it rests on the element alone.
		result = prime * result + ((element == null) ? 0 : element.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		// Equality rests on the element alone, as hashCode does.
		ExecPathItem<T> other = (ExecPathItem<T>) obj;
		if (element == null) {
			if (other.element != null)
				return false;
		} else if (!element.equals(other.element))
			return false;
		return true;
	}

	/**
	 * Leaves element and children null, for setIData to fill; the stack starts empty.
	 */
	public ExecPathItem() {
		dynamicStack = new Stack<ExecPathItem<T>>();
	}

	public ExecPathItem(T element) {
		this.element = element;
		sub_instructions = new LinkedList<ExecPathItem<T>>();
		dynamicStack = new Stack<ExecPathItem<T>>();
	}

	public void setElement(T element) {
		this.element = element;
	}

	public void setSuper_instruction(ExecPathItem<T> super_instruction) {
		this.super_instruction = super_instruction;
	}

	public void setSub_instructions(List<ExecPathItem<T>> sub_instructions) {
		this.sub_instructions = sub_instructions;
	}

	/**
	 * Counts this node plus all descendants by flattening the subtree, so each call walks the
	 * whole subtree.
	 */
	public int size() {
		return getInstructionStack().size();
	}

	public boolean isRoot() {
		return (super_instruction == null);
	}

	public boolean isLeaf() {
		return sub_instructions.isEmpty();
	}

	public ExecPathItem<T> getRoot() {
		if (isRoot())
			return this;
		else
			return super_instruction.getRoot();
	}

	/**
	 * Most recently appended child; an empty list makes get(-1) throw IndexOutOfBoundsException.
	 */
	public ExecPathItem<T> latestSubInstruction() {
		return sub_instructions.get(sub_instructions.size() - 1);
	}

	public int getLevel() {
		// The root is level 0 and each step up adds 1.
		return isRoot() ? 0 : super_instruction.getLevel() + 1;
	}

	/**
	 * Builds the path from the root down, one index per level. Example: the third child of the
	 * root's first child gives "2", its parent prepends "0", and the root prepends "-1", so the
	 * result is "-1/0/2".
	 */
	public String getPath(String childpath) {
		if (isRoot()) {
			return childpath != null ? invalid_index + separator + childpath : invalid_index;
		}

		// indexOf uses equals, which rests on the element, so an earlier sibling with an equal
		// element gives that sibling's index.
		String valueOf = String.valueOf(super_instruction.sub_instructions.indexOf(this));
		return super_instruction.getPath(childpath != null ? valueOf + separator + childpath : valueOf);
	}

	@Override
	public IData getIData() {
		IData data = IDataFactory.create();
		IDataCursor cursor = data.getCursor();
		// The element's IData sits under the instruction key; children, when present, go inside
		// that same element IData under SubInstruction rather than beside it, which is the layout
		// setIData reads back.
		IDataUtil.put(cursor, InstWrap.ename(IDataToken.instruction), element.getIData());
		if(isLeaf()) {
			cursor.destroy();
			return data;
		}

		IData instruction = (IData) IDataUtil.get(cursor, InstWrap.ename(IDataToken.instruction));
		IData[] sub_ins = new IData[sub_instructions.size()];
		for (int i = 0; i < sub_ins.length; i++) {
			sub_ins[i] = sub_instructions.get(i).getIData();
		}
		IDataUtil.put(instruction.getCursor(), InstWrap.ename(IDataToken.SubInstruction), sub_ins);
		cursor.destroy();
		return data;
	}
	
	/**
	 * Needed because T is erased at run time; setIData creates elements from it, so it must be set
	 * before setIData, and setIData passes it on to each child.
	 */
	private Class<T> typeArgumentClass;
	
	public void setTypeArgumentClass(Class<T> typeArgumentClass) {
		this.typeArgumentClass = typeArgumentClass;
	}
	
	@SuppressWarnings("unchecked")
	private T getTypeInstance() {
		try {
			// Class.newInstance needs an accessible no-arg constructor; any failure, including an
			// unset class, prints the trace and yields null, which setIData then dereferences.
			return (T) typeArgumentClass.newInstance();
		} catch (InstantiationException | IllegalAccessException | NullPointerException e) {
			e.printStackTrace();
		}
		return null;
	}


	@Override
	public void setIData(IData idata) {
		IDataCursor idc = idata.getCursor();
		IData iData_instruction = IDataUtil.getIData(idc, InstWrap.ename(IDataToken.instruction));
		T paramTypeInstance = getTypeInstance();
		paramTypeInstance.setIData(iData_instruction);
		setElement(paramTypeInstance);
		// Replaces any previous children, so calling setIData again rebuilds the subtree rather
		// than appending to it.
		setSub_instructions(new LinkedList<ExecPathItem<T>>());
		IDataCursor idc_sub = iData_instruction.getCursor();
		IData[] subInstruction = IDataUtil.getIDataArray(idc_sub, InstWrap.ename(IDataToken.SubInstruction));
		// A missing or empty SubInstruction array leaves this node a leaf.
		if (subInstruction == null || subInstruction.length == 0) {
			idc_sub.destroy();
			idc.destroy();
			return;
		}
		for (int i = 0; i < subInstruction.length; i++) {
			IData iData_sub_instruction = IDataUtil.getIData(subInstruction[i].getCursor(), InstWrap.ename(IDataToken.instruction));
			T paramTypeInstance_sub = getTypeInstance();
			paramTypeInstance_sub.setIData(iData_sub_instruction);
			// addChild sets the parent link and list position; the recursive setIData below then
			// sets the child's element again from the same data and builds the child's own
			// children.
			ExecPathItem<T> execPathItem = addChild(paramTypeInstance_sub, this);
			execPathItem.setTypeArgumentClass(this.typeArgumentClass);
			execPathItem.setIData(subInstruction[i]);
		}
		idc_sub.destroy();
		idc.destroy();
	}
	
	/**
	 * Returns this parent, not the child, so calls can be chained on the same parent; the T
	 * overloads return the new child instead.
	 */
	public ExecPathItem<T> addChild(ExecPathItem<T> sub_instruction) {
		sub_instruction.super_instruction = this;
		sub_instructions.add(sub_instruction);
		registerSubForSearch(sub_instruction);
		return this;
	}

	/** Child can be added to any node.
	 * 
	 * @param sub_instruction
	 * @param parent
	 * @return Child been added. 
	 */
	public ExecPathItem<T> addChild(T sub_instruction, ExecPathItem<T> parent) {
		// This node plays no part: the new node is linked under parent.
		ExecPathItem<T> sub_instructionItem = new ExecPathItem<T>(sub_instruction);
		sub_instructionItem.super_instruction = parent;
		parent.sub_instructions.add(sub_instructionItem);
		parent.registerSubForSearch(sub_instructionItem);
		return sub_instructionItem;
	}

	public ExecPathItem<T> addChild(T sub_instruction) {
		ExecPathItem<T> sub_instructionItem = new ExecPathItem<T>(sub_instruction);
		sub_instructionItem.super_instruction = this;
		sub_instructions.add(sub_instructionItem);
		registerSubForSearch(sub_instructionItem);
		return sub_instructionItem;
	}

	public ExecPathItem<T> removeAllChild( ) {
		// Detached children keep their super_instruction links, and the root's stack still holds
		// any of them that were pushed.
		sub_instructions = new ArrayList< ExecPathItem<T>>();
		return this;
	}

	/**
	 * Appends under this node like addChild, and also pushes the new node onto stackHolderNode's
	 * stack, but only when that node is a root and push is true; otherwise the push is skipped
	 * silently.
	 */
	public ExecPathItem<T> pushChild(T sub_instruction, ExecPathItem<T> stackHolderNode, boolean push) {
		ExecPathItem<T> sub_instructionItem = new ExecPathItem<T>(sub_instruction);
		sub_instructionItem.super_instruction = this;
		sub_instructions.add(sub_instructionItem);
		registerSubForSearch(sub_instructionItem);
		if (stackHolderNode != null && stackHolderNode.isRoot() && push) {
			stackHolderNode.dynamicStack.push(sub_instructionItem);
		}
		return sub_instructionItem;
	}

	public void popChild() {
		// A non-root node or an empty stack makes this a no-op instead of throwing
		// EmptyStackException.
		if (!isRoot() || dynamicStack.isEmpty()) {
			return;
		}
		dynamicStack.pop();
	}

	public ExecPathItem<T> peekChild() {
		// Returns null rather than throwing in the same cases that make popChild a no-op.
		if (!isRoot() || dynamicStack.isEmpty()) {
			return null;
		}
		return dynamicStack.peek();
	}

	@Deprecated
	public int searchChild(T instruction) {
		if (!isRoot() || dynamicStack.isEmpty()) {
			return 0;
		}
		// Stack.search gives the 1-based distance from the top to the first node with an equal
		// element, or -1 if there is none; 0 here means a non-root node or an empty stack.
		return dynamicStack.search(new ExecPathItem<T>(instruction));
	}

	private void registerSubForSearch(ExecPathItem<T> sub_instructionItem) {
		if (super_instruction != null) {
			super_instruction.registerSubForSearch(sub_instructionItem);
		}
	}

	public ExecPathItem<T> findTreeNodeInDynamicStack(ExecPathItem<T> stackElement) {
		// A non-root node searches nothing and returns null; the root scans from the top, so the
		// most recently pushed matching node wins.
		int size = isRoot() ? dynamicStack.size() : 0;
		for (int i = size - 1; i >= 0; i--) {
			ExecPathItem<T> node = dynamicStack.get(i);
			T sElement = node.element;
			if (sElement.equals(stackElement.element)) {
				return node;
			}
		}
		return null;
	}

	public ExecPathItem<T> findTreeNode(ExecPathItem<T> stackElement) {
		// First match in depth-first order, starting with this node itself; each visited node must
		// have a non-null element.
		for (ExecPathItem<T> node : this) {
			T sElement = node.element;
			if (sElement.equals(stackElement.element)) {
				return node;
			}
		}
		return null;
	}

	/**
	 * Scans the same depth-first list from its end, so the last match in that order is returned.
	 */
	public ExecPathItem<T> findLastTreeNode(ExecPathItem<T> stackElement) {
		List<ExecPathItem<T>> instructionStack = getInstructionStack();
		int size = instructionStack.size();
		for (int i = size - 1; i >= 0; i--) {
			ExecPathItem<T> node = instructionStack.get(i);
			T sElement = node.element;
			if (sElement.equals(stackElement.element)) {
				return node;
			}
		}
		return null;
	}

	/**
	 * All matches in depth-first order; the list is empty when none match.
	 */
	public List<ExecPathItem<T>> findTreeNodes(ExecPathItem<T> stackElement) {
		List<ExecPathItem<T>> data = new ArrayList<>();
		List<ExecPathItem<T>> instructionStack = getInstructionStack();
		for (ExecPathItem<T> node : instructionStack) {
			T sElement = node.element;
			if (sElement.equals(stackElement.element)) {
				data.add(node);
			}
		}
		return data;
	}

	/***************
	 * Search Specific Elements
	 *****************/

	public ExecPathItem<T> findTreeNodeBySpecificsInDynamicStack(Comparable<T> comparable_instruction) {
		int size = isRoot() ? dynamicStack.size() : 0;
		for (int i = size - 1; i >= 0; i--) {
			ExecPathItem<T> node = dynamicStack.get(i);
			T sElement = node.element;
			// A node matches only when compareTo returns 0; any other value, positive or negative,
			// means no match.
			if (comparable_instruction.compareTo(sElement) == 0) {
				return node;
			}
		}
		return null;
	}

	public ExecPathItem<T> findTreeNodeBySpecifics(Comparable<T> comparable_instruction) {
		List<ExecPathItem<T>> instructionStack = getInstructionStack();
		for (ExecPathItem<T> node : instructionStack) {
			T sElement = node.element;
			if (comparable_instruction.compareTo(sElement) == 0) {
				return node;
			}
		}
		return null;
	}
	
	@Deprecated
	public ExecPathItem<T> findLastTreeNodeBySpecifics(Comparable<T> comparable_instruction) {
		int size = getInstructionStack().size();
		for (int i = size - 1; i >= 0; i--) {
			ExecPathItem<T> node = getInstructionStack().get(i);
			T sElement = node.element;
			if (comparable_instruction.compareTo(sElement) == 0) {
				return node;
			}
		}
		return null;
	}

	public List<ExecPathItem<T>> findTreeNodesBySpecifics(Comparable<T> comparable_instruction) {
		List<ExecPathItem<T>> data = new ArrayList<ExecPathItem<T>>();
		List<ExecPathItem<T>> instructionStack = getInstructionStack();
		for (ExecPathItem<T> node : instructionStack) {
			T sElement = node.element;
			if (comparable_instruction.compareTo(sElement) == 0) {
				data.add(node);
			}
		}
		return data;
	}

	@Override
	public Iterator<ExecPathItem<T>> iterator() {
		return new ExecPathIterator<T>(this);
	}

	/**
	 * Depth-first list of this node and every descendant; each call builds a new list, so later
	 * tree changes do not show in an earlier result.
	 */
	public List<ExecPathItem<T>> getInstructionStack() {
		List<ExecPathItem<T>> instStack = new ArrayList<>();
		for (ExecPathItem<T> execPathItem : this) {
			instStack.add(execPathItem);
		}
		return instStack;
	}

	/**
	 * Only shows the dynamic stack to the root; other nodes get null.
	 */
	public Stack<ExecPathItem<T>> getDynamicStack() {
		if (isRoot()) {
			return dynamicStack;
		}
		else return null;
	}

}
