/*
 * Extension support with no extensions: lookups return null and the list is a new empty array.
 */
package de.obvara.security.signature.policy;

public class EmptyExtensions implements IExtensionSupport {

	public EmptyExtensions() {
		super();
	}

	@Override
	public IExtension getExtension(String oid) {
		return null;
	}

	@Override
	public IExtension[] getExtensions() {
		return new IExtension[] {};
	}
}
