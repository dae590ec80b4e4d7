/*
 * Check that runs its child checks through the interpreter and gathers their statements under one
 * composite statement whose subject is this check. The statements keep the order in which the
 * children were added.
 */
package de.obvara.tools.assessment;

import de.obvara.scripting.api.IExecutable;
import de.obvara.scripting.api.IInterpreter;
import de.obvara.scripting.api.ScriptError;
import de.obvara.scripting.api.ScriptingTools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class CompositeCheck extends AbstractCheck implements
		IExecutable {

	private List children;

	public CompositeCheck() {
		super();
		children = new ArrayList();
	}

	public CompositeCheck(AbstractCheck parent) {
		super(parent);
		children = new ArrayList();
	}

	public void addCheck(AbstractCheck check) {
		children.add(check);
	}

	@Override
	public Object accept(IInterpreter interpreter) throws ScriptError {
		CompositeStatement result = generateComposite(ScriptingTools
				.declareArgument(interpreter.getStackFrame(), "subject", 0,
						null).getValue());
		for (Iterator it = children.iterator(); it.hasNext();) {
			// Children are added as AbstractCheck but must also implement IExecutable, or this
			// cast fails.
			IExecutable executable = (IExecutable) it.next();
			IStatement statement = (IStatement) interpreter.evaluate(executable);
			// A child that yields null adds nothing, so the composite may end up empty.
			if (statement != null) {
				result.addStatement(statement);
			}
		}
		return result;
	}

	/**
	 * Returns the live list, so changes made through it affect later runs.
	 */
	public List getChildren() {
		return children;
	}

	public void removeCheck(AbstractCheck check) {
		children.remove(check);
	}

}
