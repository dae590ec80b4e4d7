/*
 * Lets credential query expressions read a fixed set of credential properties, each getter
 * delegating to the wrapped credential. The credential itself is reachable only through the
 * protected getCredential, so the public getters are all a query sees.
 */
package de.obvara.security.device.common;

import de.obvara.security.device.ICredential;

/**
 * The view of an {@link ICredential} that credential queries (script
 * expressions) see as "credential".
 */
public class CredentialWrapper {

	public static CredentialWrapper create(final ICredential credential) {
		return new CredentialWrapper(credential);
	}

	private final ICredential credential;

	/**
	 * No null check is made, so a wrapper around null throws on its first getter call.
	 */
	protected CredentialWrapper(final ICredential credential) {
		super();
		this.credential = credential;
	}

	protected ICredential getCredential() {
		return credential;
	}

	public String getLabel() {
		return credential.getLabel();
	}

	public String getName() {
		return credential.getName();
	}

	public int getRetries() {
		return credential.getRetries();
	}

	public boolean isActive() {
		return credential.isActive();
	}

	public boolean isChangeable() {
		return credential.isChangeable();
	}

	public boolean isInitializable() {
		return credential.isInitializable();
	}

	public boolean isResettable() {
		return credential.isResettable();
	}

	public boolean isVerifiable() {
		return credential.isVerifiable();
	}

}
