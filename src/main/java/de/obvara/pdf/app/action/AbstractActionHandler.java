package de.obvara.pdf.app.action;

/**
 * Common base of the action handlers.
 */
public abstract class AbstractActionHandler implements IActionHandler {

	@Override
	public String toString() {
		// Prints the simple class name followed by the action type in brackets.
		return getClass().getSimpleName() + "[" + getActionType() + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
