package de.obvara.security.app.validation.commonpki.qes;

/**
 * The extension profiles (by OID) a certificate is checked against.
 */
public interface IExtensionProfileSet {

	/**
	 * The requirement levels of a profile (RFC 2119 keywords).
	 */
	public enum Requirement {
		/**
		 * Ordered from strongest obligation to strongest prohibition; reordering the constants
		 * changes ordinal() and compareTo results.
		 */
		MUST, SHOULD, MAY, SHOULD_NOT, MUST_NOT
	}

	public IExtensionProfile[] getExtensionProfiles();

	public IExtensionProfile lookupExtensionProfile(String oid);

	public void registerExtensionProfile(IExtensionProfile profile);

	public void unregisterExtensionProfile(IExtensionProfile profile);

}
