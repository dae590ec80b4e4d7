package de.obvara.scripting.api;

import de.obvara.tools.functor.IArgs;

/**
 * Executes executables on a stack of frames.
 */
public interface IInterpreter {

	/**
	 * Execute in a new frame with the receiver and args of the current one.
	 */
	public Object evaluate(IExecutable executable) throws ScriptError;

	public ILanguage getLanguage();

	public String getName();

	/**
	 * The current frame (null when idle).
	 */
	public IStackFrame getStackFrame();

	/**
	 * Execute in a new frame with the receiver and args.
	 */
	public Object process(Object receiver, IExecutable executable, IArgs args) throws ScriptError;

}
