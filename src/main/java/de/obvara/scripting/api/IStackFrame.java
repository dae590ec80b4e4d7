package de.obvara.scripting.api;

import de.obvara.tools.functor.IArgs;

/**
 * A frame of an interpreter's stack: the executable run, its receiver ("this") and arguments.
 */
public interface IStackFrame {

	public IArgs getArgs();

	public IExecutable getExecutable();

	/**
	 * The frame this one was entered from.
	 */
	public IStackFrame getParent();

	public Object getReceiver();

}
