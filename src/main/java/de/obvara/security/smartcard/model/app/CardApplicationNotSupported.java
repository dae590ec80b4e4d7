package de.obvara.security.smartcard.model.app;

/**
 * The card does not support a card application type.
 */
public class CardApplicationNotSupported extends CardApplicationException {

	private static final long serialVersionUID = 1L;

	private final Class<?> applicationType;

	public CardApplicationNotSupported(Class<?> applicationType) {
		// A null type still builds a message ("card application null not supported"), and
		// getApplicationType then returns null.
		super("card application " + (applicationType == null ? null : applicationType.getName()) //$NON-NLS-1$
				+ " not supported"); //$NON-NLS-1$
		this.applicationType = applicationType;
	}

	public Class<?> getApplicationType() {
		return applicationType;
	}
}
