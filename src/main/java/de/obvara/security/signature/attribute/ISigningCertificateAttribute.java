package de.obvara.security.signature.attribute;

/**
 * The references to the signing certificate (ESS signing certificate v1/v2).
 */
public interface ISigningCertificateAttribute extends IAttribute {

	/**
	 * The array may hold several references, each an ISigningCertificate.
	 */
	public ISigningCertificate[] getSigningCertificates();

}
