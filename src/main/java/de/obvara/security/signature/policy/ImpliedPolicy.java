/*
 * A single shared instance stands for the implied policy; the private constructor keeps INSTANCE
 * the only one.
 */
package de.obvara.security.signature.policy;

/**
 * The implied policy.
 */
public final class ImpliedPolicy implements IImpliedPolicy {

	public static final ImpliedPolicy INSTANCE = new ImpliedPolicy();

	private ImpliedPolicy() {
		super();
	}

	@Override
	public String toString() {
		return "implied policy"; //$NON-NLS-1$
	}

}
