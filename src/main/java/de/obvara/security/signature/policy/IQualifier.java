package de.obvara.security.signature.policy;

/**
 * A qualifier of a policy or commitment type identifier (e.g. a policy URI or
 * user notice).
 */
public interface IQualifier {

	/**
	 * CommonQualifier uses the OID as the label unless a subclass overrides it.
	 */
	public String getLabel();

	public String getOID();

	public String getStringValue();

}
