/*
 * Builds the validation messages shared across validation code. Each factory creates a new message
 * per call from a text looked up in the package message bundle by a fixed key. The factories
 * differ in severity (error, warning or info) and in whether an algorithm name, an OID or an
 * exception text is passed to the bundle as format arguments.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.validation.IValidationMessage;
import de.obvara.tools.message.IMessageBundle;

public class CommonValidationMessages {

	/**
	 * Bundle held once for the class; every factory reads its text through it.
	 */
	private static final IMessageBundle Msg = PACKAGE.Messages;

	//@formatter:off
    public static IValidationMessage ERROR_ALGORITHM_UNKNOWN(
            Exception e, String algorithm) {
        // The algorithm name is the only argument passed to the bundle text.
        return ValidationMessage.createError(Msg.getString(
                "CommonValidationMessages.ErrorAlgorithmUnknown", algorithm));
    }
    //@formatter:on

	public static IValidationMessage ERROR_CERTIFICATE(Exception e) {
		return ValidationMessage.createError(Msg.getString("CommonValidationMessages.ErrorCertificate")); //$NON-NLS-1$
	}
	
	public static IValidationMessage ERROR_CERTIFICATE_NOT_AVAILABLE() {
		return ValidationMessage.createError(Msg.getString("CommonValidationMessages.ErrorCertificateNotAvailable")); //$NON-NLS-1$
	}

	public static IValidationMessage ERROR_CERTIFICATE_PATH_DOES_NOT_CHAIN() {
		return ValidationMessage.createError(Msg.getString("CommonValidationMessages.ErrorCertificatePathDoesNotChain")); //$NON-NLS-1$
	}

	public static IValidationMessage ERROR_CERTIFICATE_PATH_UNTRUSTED_ROOT() {
		return ValidationMessage.createError(Msg.getString("CommonValidationMessages.ErrorCertificatePathUntrustedRoot")); //$NON-NLS-1$
	}

	public static IValidationMessage ERROR_DATA_BAD(String document) {
		return ValidationMessage.createError(Msg.getString("CommonValidationMessages.ErrorDataBad")); //$NON-NLS-1$
	}

	//@formatter:off
    public static IValidationMessage ERROR_DATA_MISSING(
            String document) {
        return ValidationMessage.createError(Msg.getString(
                "CommonValidationMessages.ErrorDataMissing")); //$NON-NLS-1$
    }
    //@formatter:on

	public static IValidationMessage ERROR_DATA_SCOPE_BIGGER() {
		return ValidationMessage.createError(Msg.getString("CommonValidationMessages.ErrorDataScopeBigger")); //$NON-NLS-1$
	}

	public static IValidationMessage ERROR_DATA_SCOPE_ERROR_INTERNAL(Exception ex) {
		return ValidationMessage.createError(Msg.getString("CommonValidationMessages.ErrorDataScopeErrorInternal")); //$NON-NLS-1$
	}

	public static IValidationMessage ERROR_DATA_SCOPE_SMALLER() {
		// Built at warning severity, unlike the error-level scope messages around it.
		return ValidationMessage.createWarning(Msg.getString("CommonValidationMessages.ErrorDataScopeSmaller")); //$NON-NLS-1$
	}

	public static IValidationMessage ERROR_DIGEST_VERIFIED_FALSE() {
		return ValidationMessage.createError(Msg.getString("CommonValidationMessages.ErrorDigestVerifiedFalse")); //$NON-NLS-1$
	}

	public static IValidationMessage ERROR_EXTENSION_NOT_CRITICAL(String oid) {
		// The OID fills the bundle text's single argument.
		return ValidationMessage.createError(Msg.getString("CommonValidationMessages.ErrorExtensionNotCritical", oid)); //$NON-NLS-1$	
	}

	public static IValidationMessage ERROR_ILLEGAL_BLOCK_SIZE(Exception e) {
		return ValidationMessage.createError(Msg.getString("CommonValidationMessages.ErrorIllegalBlockSize")); //$NON-NLS-1$
	}

	public static IValidationMessage ERROR_IO(Exception e) {
		return ValidationMessage.createError(Msg.getString("CommonValidationMessages.ErrorIO")); //$NON-NLS-1$
	}

	//@formatter:off
    public static IValidationMessage ERROR_IO_EXTENSION(
            Exception e, String oid) {
        // Passes the OID and the exception's localized message as two arguments; a null exception
        // throws NullPointerException here.
        return ValidationMessage.createError(Msg.getString(
                "CommonValidationMessages.ErrorIOExtension", oid, //$NON-NLS-1$
                e.getLocalizedMessage()));
    }
    //@formatter:on

	public static IValidationMessage ERROR_KEY(Exception e) {
		return ValidationMessage.createError(Msg.getString("CommonValidationMessages.ErrorKey")); //$NON-NLS-1$
	}

	public static IValidationMessage ERROR_MISSING_EXTENSION(String oid) {
		// The OID is the single format argument; WARNING_MISSING_EXTENSION builds the same text at
		// warning level.
		return ValidationMessage.createError(Msg.getString("CommonValidationMessages.ErrorMissingExtension", oid)); //$NON-NLS-1$	
	}

	public static IValidationMessage ERROR_PADDING_BAD(Exception e) {
		return ValidationMessage.createError(Msg.getString("CommonValidationMessages.ErrorPaddingBad")); //$NON-NLS-1$
	}

	public static IValidationMessage ERROR_PADDING_UNKNOWN(Exception e, String padding) {
		return ValidationMessage.createError(Msg.getString("CommonValidationMessages.ErrorPaddingUnknown")); //$NON-NLS-1$
	}

	public static IValidationMessage ERROR_SIGNATURE(Exception e) {
		return ValidationMessage.createError(Msg.getString("CommonValidationMessages.ErrorSignature")); //$NON-NLS-1$
	}

	public static IValidationMessage ERROR_SIGNATURE_VERIFIED_FALSE() {
		return ValidationMessage.createError(Msg.getString("CommonValidationMessages.ErrorSignatureVerifiedFalse")); //$NON-NLS-1$
	}

	//@formatter:off
    public static IValidationMessage ERROR_UNPROCESSED_CRITICAL_EXTENSION(
            String oid) {
        // The OID of the critical extension is the only argument passed to the bundle text.
        return ValidationMessage.createError(Msg.getString(
                "CommonValidationMessages.ErrorUnprocessedCriticalExtension",
                oid));
    }
    //@formatter:on

	public static IValidationMessage ERROR_VERIFIED_FALSE() {
		return ValidationMessage.createError(Msg.getString("CommonValidationMessages.ErrorVerifiedFalse")); //$NON-NLS-1$
	}

	/**
	 * Maps a null exception to the empty string; otherwise returns getLocalizedMessage, which may
	 * itself be null.
	 */
	protected static String getErrorMessage(Exception e) {
		if (e == null) {
			return "";
		}
		return e.getLocalizedMessage();
	}

	public static IValidationMessage INFO_CERTIFICATE_PATH_TRUSTED() {
		// Info-level message, the positive outcome for the certificate path checks that the error
		// factories above report.
		return ValidationMessage.createInfo(Msg.getString("CommonValidationMessages.InfoCertificatePathTrusted")); //$NON-NLS-1$
	}

	public static IValidationMessage INFO_CERTIFICATE_SELF_SIGNED_TRUSTED() {
		return ValidationMessage.createInfo(Msg.getString("CommonValidationMessages.InfoCertificateSelfSignedTrusted")); //$NON-NLS-1$
	}

	public static IValidationMessage INFO_DATA_SCOPE_EXACT() {
		return ValidationMessage.createInfo(Msg.getString("CommonValidationMessages.InfoDataScopeExact")); //$NON-NLS-1$
	}

	public static IValidationMessage INFO_DATA_UNCHANGED() {
		return ValidationMessage.createInfo(Msg.getString("CommonValidationMessages.InfoDataUnchanged")); //$NON-NLS-1$
	}

	public static IValidationMessage INFO_DIGEST_VERIFIED_TRUE() {
		return ValidationMessage.createInfo(Msg.getString("CommonValidationMessages.InfoDigestVerifiedTrue")); //$NON-NLS-1$
	}

	public static IValidationMessage INFO_SIGNATURE_VERIFIED_TRUE() {
		return ValidationMessage.createInfo(Msg.getString("CommonValidationMessages.InfoSignatureVerifiedTrue")); //$NON-NLS-1$
	}

	public static IValidationMessage INFO_VERIFIED_TRUE() {
		return ValidationMessage.createInfo(Msg.getString("CommonValidationMessages.InfoVerifiedTrue")); //$NON-NLS-1$
	}

	public static IValidationMessage WARNING_DATA_INCREMENTALLY_CHANGED() {
		// Warning severity, set apart from the info-level INFO_DATA_UNCHANGED.
		return ValidationMessage.createWarning(Msg.getString("CommonValidationMessages.WarningDataIncrementallyChanged")); //$NON-NLS-1$
	}

	public static IValidationMessage WARNING_MISSING_EXTENSION(String oid) {
		// Uses the same bundle key as ERROR_MISSING_EXTENSION, so both show the same text and only
		// the warning severity tells them apart.
		return ValidationMessage.createWarning(Msg.getString("CommonValidationMessages.ErrorMissingExtension", oid)); //$NON-NLS-1$	
	}

}
