package com.rentatix.application.tool;

import com.rentatix.claptz.application.model.IApplicationWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * The tools active in an application window, the current one on top. Pushing a tool suspends
 * the one below, popping it resumes that one again.
 */
public class ToolStack {

	private static final String ATTR_TOOLSTACK = ToolStack.class.getName();

	/**
	 * The stack of the window.
	 */
	public static ToolStack get(IApplicationWindow window) {
		// Locking the window keeps two callers from each creating and storing a stack for the same
		// window.
		synchronized (window) {
			ToolStack stack = (ToolStack) window.getAttribute(ATTR_TOOLSTACK);
			if (stack == null) {
				stack = new ToolStack();
				window.setAttribute(ATTR_TOOLSTACK, stack);
			}
			return stack;
		}
	}

	private final List<CommonTool> tools = new ArrayList<CommonTool>();

	protected ToolStack() {
		super();
	}

	/**
	 * The current tool, or null.
	 */
	public synchronized CommonTool getCurrent() {
		return tools.isEmpty() ? null : tools.get(tools.size() - 1);
	}

	public synchronized List<CommonTool> getTools() {
		// A copy, so callers can iterate while tools are pushed or popped.
		return new ArrayList<CommonTool>(tools);
	}

	/**
	 * Whether a tool of the same class as <code>tool</code> is the current one.
	 */
	public synchronized boolean isActive(ITool tool) {
		CommonTool current = getCurrent();
		// Compares classes, not instances: any tool of the current one's class counts as active.
		return current != null && tool != null && current.getClass() == tool.getClass();
	}

	/**
	 * Removes the tool; when it was the current one, the one below becomes current again.
	 */
	protected void pop(CommonTool tool) {
		CommonTool below = null;
		synchronized (this) {
			int index = tools.indexOf(tool);
			if (index < 0) {
				return;
			}
			boolean wasCurrent = index == tools.size() - 1;
			tools.remove(index);
			if (wasCurrent) {
				below = getCurrent();
			}
		}
		// Sessions are resumed after the lock is released, so their callbacks do not run while
		// holding the stack.
		if (below != null) {
			below.resumeSessions();
		}
	}

	/**
	 * Makes the tool the current one; the former current one is suspended.
	 */
	protected void push(CommonTool tool) {
		CommonTool previous;
		synchronized (this) {
			previous = getCurrent();
			// Removing first moves an already stacked tool to the top instead of listing it twice.
			tools.remove(tool);
			tools.add(tool);
		}
		// Pushing the tool that is already current suspends nothing.
		if (previous != null && previous != tool) {
			previous.suspendSessions();
		}
	}
}
