package de.obvara.security.app.validation;

import de.obvara.security.validation.IExtendedValidationData;

import java.io.IOException;

/**
 * Collects the validation data (certificates, CRLs, OCSP responses) for a
 * signature.
 */
public interface IValidationDataCollector {

	/**
	 * Collects the validation data.
	 */
	public IExtendedValidationData collect() throws IOException;

	/**
	 * The limit set through setMaxSize. How it is measured and enforced is up to the collector.
	 */
	public long getMaxSize();

	/**
	 * @return How deep revocation information is collected; all levels unless a
	 *         collector supports the setting.
	 */
	default RevocationInfoDepth getRevocationInfoDepth() {
		// This pairs with the no-op default setter. Without an override, setting has no effect and
		// this keeps returning ALL.
		return RevocationInfoDepth.ALL;
	}

	/**
	 * @return Which kind of revocation information is collected; any unless a
	 *         collector supports the setting.
	 */
	default RevocationInfoType getRevocationInfoType() {
		// This pairs with the no-op default setter. Without an override, this keeps returning ANY.
		return RevocationInfoType.ANY;
	}

	/**
	 * Whether errors during collection make collect fail.
	 */
	public boolean isFailOnError();

	public void setFailOnError(boolean failOnError);

	public void setMaxSize(long maxSize);

	/**
	 * Ignored unless a collector supports the setting.
	 */
	default void setRevocationInfoDepth(RevocationInfoDepth revocationInfoDepth) {
	}

	/**
	 * Ignored unless a collector supports the setting.
	 */
	default void setRevocationInfoType(RevocationInfoType revocationInfoType) {
	}

}
