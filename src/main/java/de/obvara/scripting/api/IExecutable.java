package de.obvara.scripting.api;

/**
 * Something an interpreter can execute (a compiled script, a batch, a check): it is accepted by
 * the interpreter, whose current stack frame holds the receiver and arguments.
 */
public interface IExecutable {

	/**
	 * The receiver and arguments come from the interpreter's current frame, not from parameters.
	 */
	public Object accept(IInterpreter interpreter) throws ScriptError;

}
