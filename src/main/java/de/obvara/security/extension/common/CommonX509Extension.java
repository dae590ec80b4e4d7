package de.obvara.security.extension.common;

import de.obvara.security.extension.IX509Extension;

/**
 * Base of the typed extensions: holds the criticality; subclasses give OID and value.
 */
public abstract class CommonX509Extension implements IX509Extension {

	/**
	 * Non-critical unless a subclass or a caller sets it.
	 */
	private boolean critical = false;

	protected CommonX509Extension() {
		super();
	}

	@Override
	public boolean isCritical() {
		return critical;
	}

	public void setCritical(boolean critical) {
		this.critical = critical;
	}

	@Override
	public String toString() {
		return getOid() + (critical ? " (critical)" : ""); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
