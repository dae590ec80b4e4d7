package de.obvara.security.validation;

/**
 * The state of a single revocation request.
 */
public interface IVSRevocationRequest extends IValidationState {

	public String getResult();

	public String getUrl();

	/**
	 * @return <code>true</code> if the answer states the certificate is not revoked.
	 */
	public boolean hasPositiveStatement();

}
