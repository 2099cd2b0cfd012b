/*
 * Pre-order iterator for ExecPathItem: it yields the start node, then walks each direct child in
 * list order, handing that child's whole subtree to a nested iterator of its own.
 */
package wm.bci.stats;

import com.wm.util.coder.IDataCodable;

import java.util.Iterator;

/**
 * Iterates the node and all its sub-elements depth-first, from left to right.
 * {@link #next()} returns the element prepared by the last {@link #hasNext()} call.
 * */
class ExecPathIterator<T extends IDataCodable> implements Iterator<ExecPathItem<T>> {

	enum Stages {
		PARENT, CURRENTCHILD, SUBCHILD
	};

	private ExecPathItem<T> node;
	private Iterator<ExecPathItem<T>> childrenCurNodeIter;
	private Iterator<ExecPathItem<T>> childrenSubNodeIter;
	private Stages doNext;
	private ExecPathItem<T> next;

	public ExecPathIterator(ExecPathItem<T> node) {
		this.node = node;
		doNext = Stages.PARENT;
		// The child list's iterator is captured here, so sub_instructions must be non-null and
		// must not change structurally during iteration.
		childrenCurNodeIter = node.sub_instructions.iterator();
	}

	@Override
	public boolean hasNext() {
		// Each call advances the position, so hasNext must be called exactly once before each
		// next; a second call skips an element.
		if (doNext == Stages.PARENT) {
			next = node;
			doNext = Stages.CURRENTCHILD;
			return true;
		}
		if (doNext == Stages.CURRENTCHILD) {
			if (childrenCurNodeIter.hasNext()) {
				ExecPathItem<T> childDirect = childrenCurNodeIter.next();
				childrenSubNodeIter = childDirect.iterator();
				doNext = Stages.SUBCHILD;
				return hasNext();
			} else {
				// A null stage makes every later call fall through to false.
				doNext = null;
				return false;
			}
		}
		if (doNext == Stages.SUBCHILD) {
			if (childrenSubNodeIter.hasNext()) {
				next = childrenSubNodeIter.next();
				return true;
			} else {
				next = null;
				doNext = Stages.CURRENTCHILD;
				return hasNext();
			}
		}
		return false;
	}

	@Override
	public ExecPathItem<T> next() {
		return next;
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}
}
