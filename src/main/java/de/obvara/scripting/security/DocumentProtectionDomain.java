package de.obvara.scripting.security;

/**
 * The domain of scripts embedded in documents: not trusted.
 */
public class DocumentProtectionDomain implements IProtectionDomain {

	public DocumentProtectionDomain() {
		super();
	}

	@Override
	public String getName() {
		return "document"; //$NON-NLS-1$
	}

	@Override
	public boolean isTrusted() {
		// This is false for every instance. No state is kept, so all document scripts share the
		// same answer.
		return false;
	}

	@Override
	public String toString() {
		return "DocumentProtectionDomain"; //$NON-NLS-1$
	}
}
