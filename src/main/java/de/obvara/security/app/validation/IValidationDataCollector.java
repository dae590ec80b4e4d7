package de.obvara.security.app.validation;

/**
 * Collects the validation data (certificates, CRLs, OCSP responses) for a
 * signature.
 */
public interface IValidationDataCollector {

	public long getMaxSize();

	public boolean isFailOnError();

	public void setFailOnError(boolean failOnError);

	public void setMaxSize(long maxSize);

}
