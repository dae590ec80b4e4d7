/*
 * Leaf check run by the scripting interpreter. Unless a subclass overrides accept, running it
 * yields an under-construction statement for the subject argument read from the interpreter's
 * stack frame.
 */
package de.obvara.tools.assessment;

import de.obvara.scripting.api.IExecutable;
import de.obvara.scripting.api.IInterpreter;
import de.obvara.scripting.api.ScriptError;
import de.obvara.scripting.api.ScriptingTools;

public abstract class Check extends AbstractCheck implements IExecutable {

	public Check(AbstractCheck parent) {
		super(parent);
	}

	public Check() {
		super();
	}

	@Override
	public Object accept(IInterpreter interpreter) throws ScriptError {
		return notYetImplemented(ScriptingTools.declareArgument(interpreter
				.getStackFrame(), "subject", 0, null).getValue(), null);
	}

}
