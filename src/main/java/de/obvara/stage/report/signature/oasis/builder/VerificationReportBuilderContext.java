package de.obvara.stage.report.signature.oasis.builder;

import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;

/**
 * Holds the options shared by all builders of one report. The boolean options all default to
 * false, so verifier identity, certificate values, revocation values and binary expansion are off
 * unless set.
 */
public class VerificationReportBuilderContext {

	static private final ILogger Log = PACKAGE.Log;

	private boolean includeVerifier;

	private boolean includeCertificateValues;

	private boolean includeRevocationValues;

	private boolean expandBinaryValues;

	private VerificationReportDetailLevel reportDetailLevel;

	public VerificationReportBuilderContext() {
		// The default comes from the enumeration meta, which the detail level class sets to ALL in
		// its static initializer.
		this.reportDetailLevel = VerificationReportDetailLevel.META.getDefault();
	}

	/**
	 * @return the reportDetailLevel
	 */
	public VerificationReportDetailLevel getReportDetailLevel() {
		return reportDetailLevel;
	}

	/**
	 * An I/O failure is only logged as a warning. It is not rethrown, so the build carries on.
	 */
	public void handleIOException(IOException exception) {
		Log.log(Level.WARN, exception.getLocalizedMessage(), new Object[] { exception });
	}

	/**
	 * @return the expandBinaryValues
	 */
	public boolean isExpandBinaryValues() {
		return expandBinaryValues;
	}

	/**
	 * @return the includeCertificateValues
	 */
	public boolean isIncludeCertificateValues() {
		return includeCertificateValues;
	}

	/**
	 * @return the includeRevocationValues
	 */
	public boolean isIncludeRevocationValues() {
		return includeRevocationValues;
	}

	/**
	 * @return the includeVerifier
	 */
	public boolean isIncludeVerifier() {
		return includeVerifier;
	}

	/**
	 * @param expandBinaryValues
	 *            the expandBinaryValues to set
	 */
	public void setExpandBinaryValues(boolean expandBinaryValues) {
		this.expandBinaryValues = expandBinaryValues;
	}

	/**
	 * @param includeCertificateValues
	 *            the includeCertificateValues to set
	 */
	public void setIncludeCertificateValues(boolean includeCertificateValues) {
		this.includeCertificateValues = includeCertificateValues;
	}

	/**
	 * @param includeRevocationValues
	 *            the includeRevocationValues to set
	 */
	public void setIncludeRevocationValues(boolean includeRevocationValues) {
		this.includeRevocationValues = includeRevocationValues;
	}

	/**
	 * @param includeVerifier
	 *            the includeVerifier to set
	 */
	public void setIncludeVerifier(boolean includeVerifier) {
		this.includeVerifier = includeVerifier;
	}

	/**
	 * @param reportDetailLevel
	 *            the reportDetailLevel to set
	 */
	public void setReportDetailLevel(
			VerificationReportDetailLevel reportDetailLevel) {
		this.reportDetailLevel = reportDetailLevel;
	}

}
