/*
 * Builds the presentation view of a qualifier from the two values subclasses supply. The
 * description and tip both show getStringValue, the label defaults to getOID, and there is no
 * icon.
 */
package de.obvara.security.signature.policy.common;

import de.obvara.security.signature.policy.IQualifier;
import de.obvara.tools.presentation.IPresentationSupport;

/**
 * The common base for {@link IQualifier}s.
 */
public abstract class CommonQualifier implements IQualifier, IPresentationSupport {

	protected CommonQualifier() {
		super();
	}

	@Override
	public String getDescription() {
		return getStringValue();
	}

	@Override
	public String getIconName() {
		return null;
	}

	@Override
	public String getLabel() {
		return getOID();
	}

	@Override
	public String getTip() {
		return getStringValue();
	}

	@Override
	public String toString() {
		// Uses getLabel, so a subclass that overrides the label also changes this text.
		return getLabel() + ": " + getStringValue(); //$NON-NLS-1$
	}

}
