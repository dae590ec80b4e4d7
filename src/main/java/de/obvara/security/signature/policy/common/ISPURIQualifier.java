package de.obvara.security.signature.policy.common;

import de.obvara.security.signature.policy.IQualifier;

/**
 * The qualifier giving the URI of the signature policy document.
 */
public interface ISPURIQualifier extends IQualifier {

	/**
	 * SPURIQualifier returns the same value here as from getStringValue.
	 */
	public String getURI();

}
