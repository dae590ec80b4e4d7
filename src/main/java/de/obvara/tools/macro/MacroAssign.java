/*
 * Evaluates the value expression with the call and returns its value. When assignTo is a non-empty
 * name and the call has arguments, the value is also stored there under that name.
 */
package de.obvara.tools.macro;

import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;

/**
 * Runs an expression and stores its value in the call's arguments under a name (when one is
 * given); the value is the result.
 */
public class MacroAssign extends MacroFunctor {

	private String assignTo;

	private IFunctor<?> valueExpression;

	public MacroAssign() {
		this(null, null);
	}

	public MacroAssign(IFunctor<?> valueExpression, String assignTo) {
		super();
		this.valueExpression = valueExpression;
		this.assignTo = assignTo;
	}

	@Override
	protected Object basicPerform(IFunctorCall call) throws FunctorException {
		Object value = run(valueExpression, call);
		// A null call, or a call without arguments, just skips the store; the value is still
		// returned.
		IArgs args = call == null ? null : call.getArgs();
		if (assignTo != null && assignTo.length() > 0 && args != null) {
			args.put(assignTo, value);
		}
		return value;
	}

	@Override
	protected String createDefaultLabel() {
		// For an expression printing "x+1" and assignTo "y" the label is "y = x+1". Without a name
		// it is just "x+1", and without an expression the value part is "?".
		String value = valueExpression == null ? "?" : String.valueOf(valueExpression); //$NON-NLS-1$
		return assignTo == null || assignTo.length() == 0 ? value : assignTo + " = " + value; //$NON-NLS-1$
	}

	public String getAssignTo() {
		return assignTo;
	}

	public IFunctor<?> getValueExpression() {
		return valueExpression;
	}

	public void setAssignTo(String assignTo) {
		this.assignTo = assignTo;
	}

	public void setValueExpression(IFunctor<?> valueExpression) {
		this.valueExpression = valueExpression;
	}
}
