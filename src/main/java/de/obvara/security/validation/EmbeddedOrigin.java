package de.obvara.security.validation;

/**
 * The origin of validation data: embedded.
 */
public class EmbeddedOrigin extends Origin {

	public EmbeddedOrigin() {
		super();
	}

	@Override
	public String getLabel() {
		return "embedded"; //$NON-NLS-1$
	}

	@Override
	public boolean isExternal() {
		// Data taken from the validated document itself is not external.
		return false;
	}

	@Override
	public String toString() {
		return getLabel();
	}

}
