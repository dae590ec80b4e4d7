package de.obvara.security.smartcard.model.app;

/**
 * A card application does not support an operation.
 */
public class OperationNotSupported extends CardApplicationException {

	private static final long serialVersionUID = 1L;

	private final String operation;

	public OperationNotSupported(String operation) {
		// The message names the operation; a null name prints as "null".
		super("operation " + operation + " not supported"); //$NON-NLS-1$ //$NON-NLS-2$
		this.operation = operation;
	}

	public String getOperation() {
		return operation;
	}
}
