package de.obvara.security.certificate;

import de.obvara.security.standard.validation.QCType;

import java.util.List;

/**
 * A trust service providing qualified certificate information.
 */
public interface ITrustService {
	/**
	 * @return the list of supported qualified signature types
	 */
	public List<QCType> getQcTypes();

	/**
	 * @return {@code true}, if this trust service guarantees for QC compliant
	 *         certificates
	 */
	public boolean isQcCompliant();

	/**
	 * @return {@code true}, if this trust service guarantees for QC that are
	 *         stored on a QSCD
	 */
	public boolean isStoredOnQSCD();

}
