/*
 * Adds SigG algorithm-lifetime checks on top of the inherited QES review of a signature entry.
 * validate runs the superclass review first and fixes one reference date: the entry's own date, or
 * the present day if it has none. It then checks each digest algorithm, the RSA encoding scheme
 * and the signer certificate's key size against expiration dates from SigGDates. All findings go
 * into the shared VSQualification, and a failing check also clears its up-to-date flag. In the
 * digest and key-size checks, a reference date past the expiration fails the entry, while a
 * reference date within it but a present day past it only adds a warning.
 */
package de.obvara.security.app.validation.commonpki.qes.sigg;

import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.app.validation.commonpki.qes.CommonPKIProfile;
import de.obvara.security.app.validation.commonpki.qes.QESSignatureEntryReviewer;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.standard.validation.VSQualification;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.security.standard.validation.commonpki.SigGDates;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSDigest;
import de.obvara.security.validation.IVSMathematicalSignature;
import de.obvara.security.validation.IVSSignature;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.tools.date.DateEnvironment;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.text.DateFormat;
import java.util.Date;

/**
 * Reviewer checking the SigG validity rules for QES signatures.
 * 
 */
public class QESSigGSignatureEntryReviewer extends QESSignatureEntryReviewer {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Expiration dates are rendered with the default locale's date style before being placed into
	 * message texts.
	 */
	private static final DateFormat DATEFORMAT = DateFormat.getDateInstance();
	private static final ILogger Log = PACKAGE.Log;

	public QESSigGSignatureEntryReviewer() {
		super();
	}

	public QESSigGSignatureEntryReviewer(int severity) {
		super(severity);
	}

	/**
	 * Acts only when actual equals expected exactly and case-sensitively, so a null or differently
	 * spelled name passes without a message. Date.after is strict, so a reference date equal to
	 * the expiration date still passes.
	 */
	protected void checkDigestAlgorithmQuality(Date date, String actual,
			String expected, Date expirationDate, VSQualification qualification) {
		if (expected.equals(actual)) {
			// Example: a reference date one day after the SHA1 expiration fails the entry, while a
			// reference date one day before it, checked today when today is past that expiration,
			// only gets the warning below.
			if (date.after(expirationDate)) {
				String expDate = DATEFORMAT.format(expirationDate);
				qualification.invalidate(Msg.getString(
						"QESSigGSignatureEntryReviewer.signature.SigDigestAlgorithmExpired", //$NON-NLS-1$
						new Object[] { actual, expDate }));
				qualification.setDigestAlgorithmUpToDate(false);
			} else {
				// if it is after the expiration date w.r.t. a recent date add a
				// warning
				if (DateEnvironment.get().now().after(expirationDate)) {
					String expDate = DATEFORMAT.format(expirationDate);
					qualification.addMessage(ValidationMessage
							.createWarning(Msg
									.getString(
											"QESSigGSignatureEntryReviewer.signature.SigDigestAlgorithmExpired", //$NON-NLS-1$
											new Object[] { actual, expDate })
									+ " " //$NON-NLS-1$
									+ Msg
											.getString("QESSigGSignatureEntryReviewer.signature.ReducedAuthenticity"))); //$NON-NLS-1$
				}
			}

		}

	}

	/**
	 * With a null signature state nothing is checked. Each digest name is compared against both
	 * SHA1 and RIPEMD160, so at most one of the two calls can match, and any other algorithm name
	 * produces no message.
	 */
	protected void checkDigestAlgorithmQuality(IVSSignatureEntry validatable,
			VSQualification qualification, Date date) {
		if (Log.isLoggable(Level.TRACE)) {
			Log.trace("Checking digest algorithm quality...");  //$NON-NLS-1$
		}
		IVSSignature signatureState = validatable.getSignatureState();
		if (signatureState != null) {
			IVSDigest[] digestStates = signatureState.getDigestStates();
			for (IVSDigest digestState : digestStates) {
				String digestAlgorithmName = digestState.getAlgorithmName();
				checkDigestAlgorithmQuality(date, digestAlgorithmName, "SHA1",
						SigGDates.EXPIRATIONDATE_SIG_DIGEST_SHA1, qualification);
				checkDigestAlgorithmQuality(date, digestAlgorithmName,
						"RIPEMD160", SigGDates.EXPIRATIONDATE_SIG_DIGEST_RIPEMD160,
						qualification);
			}
		}
	}

	/**
	 * Unlike the RSA check there is no minimum size here; every non-negative size goes straight to
	 * the SigGDates lookup.
	 */
	protected void checkECDSAKeySize(Date date, int keyBitSize,
			VSQualification qualification) {

		// A negative size means the size could not be read from the certificate, so the entry
		// fails with an error and the signature-algorithm flag is cleared.
		if (keyBitSize < 0) {
			qualification.invalidate(ValidationMessage.createError(Msg
					.getString("QESSigGSignatureEntryReviewer.ErrorReadingKeysize"))); //$NON-NLS-1$
			qualification.setSignatureAlgorithmUpToDate(false);
		} else {
			Date expirationDate = SigGDates
					.getExpirationDateForECDSAKeySize(keyBitSize);
			if (date.after(expirationDate)) {
				qualification
						.invalidate(Msg.getString(
								"QESSigGSignatureEntryReviewer.signature.ECDSAKeySizeExpired", //$NON-NLS-1$
								new Object[] {
										String.valueOf(keyBitSize),
										DATEFORMAT
												.format(expirationDate) }));
				qualification.setSignatureAlgorithmUpToDate(false);
			} else {
				if (DateEnvironment.get().now().after(expirationDate)) {
					qualification.addMessage(ValidationMessage.createWarning(Msg
							.getString(
									"QESSigGSignatureEntryReviewer.signature.ECDSAKeySizeExpired", //$NON-NLS-1$
									new Object[] {
											String.valueOf(keyBitSize),
											DATEFORMAT
													.format(expirationDate) })
							+ " " //$NON-NLS-1$
							+ Msg
									.getString("QESSigGSignatureEntryReviewer.signature.ReducedAuthenticity"))); //$NON-NLS-1$
				}
			}
		}
	}

	/**
	 * Sizes fall into three tiers: a negative size is a read error, a size below 1024 bits fails
	 * at once, and larger sizes are judged by their expiration date. Example: 512 fails as too
	 * short, while 2048 is compared against the date SigGDates returns for 2048 bits.
	 */
	protected void checkRSAKeySize(Date date, int keyBitSize,
			VSQualification qualification) {
		if (keyBitSize < 0) {
			qualification.invalidate(ValidationMessage.createError(Msg
					.getString("QESSigGSignatureEntryReviewer.ErrorReadingKeysize"))); //$NON-NLS-1$
			qualification.setSignatureAlgorithmUpToDate(false);
		} else if (keyBitSize < 1024) {
			qualification.invalidate(Msg.getString(
					"QESSigGSignatureEntryReviewer.signature.RSAKeySizeTooShort", //$NON-NLS-1$
					new Object[] { String.valueOf(keyBitSize) }));
			qualification.setSignatureAlgorithmUpToDate(false);

		} else {
			Date expirationDate = SigGDates
					.getExpirationDateForRSAKeySize(keyBitSize);
			if (date.after(expirationDate)) {
				qualification
						.invalidate(Msg.getString(
								"QESSigGSignatureEntryReviewer.signature.RSAKeySizeExpired", //$NON-NLS-1$
								new Object[] {
										String.valueOf(keyBitSize),
										DATEFORMAT
												.format(expirationDate) }));
				qualification.setSignatureAlgorithmUpToDate(false);
			} else {
				// if it is after the expiration date w.r.t. a recent date add a
				// warning
				if (DateEnvironment.get().now().after(expirationDate)) {
					qualification.addMessage(ValidationMessage.createWarning(Msg
							.getString(
									"QESSigGSignatureEntryReviewer.signature.RSAKeySizeExpired", //$NON-NLS-1$
									new Object[] {
											String.valueOf(keyBitSize),
											DATEFORMAT.format(expirationDate) })
							+ " " //$NON-NLS-1$
							+ Msg
									.getString("QESSigGSignatureEntryReviewer.signature.ReducedAuthenticity"))); //$NON-NLS-1$
				}
			}
		}
	}

	/**
	 * Like the digest check, an entry without a signature state is skipped. An RSA signature
	 * with no encoding scheme name raises the state by 2 and adds an
	 * error rather than invalidating. PKCS1Type1 and PKCS1Type2 share one expiration date. Nothing
	 * warns when only the present day is past that date.
	 */
	protected void checkSignatureAlgorithmQuality(
			IVSSignatureEntry validatable, VSQualification qualification,
			Date date) {

		if (Log.isLoggable(Level.TRACE)) {
			Log.trace("Checking signature algorithm quality..."); //$NON-NLS-1$
		}
		IVSSignature signatureState = validatable.getSignatureState();
		IVSMathematicalSignature mathSignatureState = signatureState == null ? null
				: signatureState.getSignatureState();
		// only rsa is supported here in SigG
		if (mathSignatureState != null) {
			if ("RSA".equals(mathSignatureState.getEncryptionAlgorithmName())) { //$NON-NLS-1$
				String encodingSchemeName = mathSignatureState
						.getEncodingSchemeName();
				if (StringTools.isEmpty(encodingSchemeName)) {
					qualification.increaseState(2);
					qualification
							.addMessage(ValidationMessage.createError(Msg
									.getString("QESSigGSignatureEntryReviewer.signature.SigEncodingSchemaUnknown"))); //$NON-NLS-1$
				} else {
					// Any other non-empty scheme name gets no date check and passes without a
					// message.
					if ("PKCS1Type1".equals(encodingSchemeName) //$NON-NLS-1$
							|| "PKCS1Type2".equals(encodingSchemeName)) { //$NON-NLS-1$
						Date expirationDate = SigGDates.EXPIRATIONDATE_SIG_RSA_PKCS1_v1_5;
						if (date.after(expirationDate)) {
							String expDate = DATEFORMAT.format(expirationDate);
							qualification.invalidate(Msg
									.getString(
											"QESSigGSignatureEntryReviewer.signature.SigEncodingSchemaExpired", //$NON-NLS-1$
											new Object[] { encodingSchemeName, expDate }));
							qualification.setDigestAlgorithmUpToDate(false);
						}
					}
				}
			}
		}
	}

	/**
	 * Reports QES_SigG as the profile this reviewer enforces.
	 */
	@Override
	protected CommonPKIProfile getValidityPolicy() {
		return CommonPKIProfile.QES_SigG;
	}

	@Override
	protected void validate(IVSSignatureEntry validatable,
			VSQualification qualification, IValidationParameters parameters) {
		// The inherited QES review runs before the SigG checks, so its findings come first in the
		// qualification.
		super.validate(validatable, qualification, parameters);
		Date date = validatable.getReferenceDate();
		// Falling back to the present day gives every later check the same date. It also means the
		// warning-only branches can practically never trigger, since reference date and present
		// day then almost coincide.
		if (date == null) {
			date = DateEnvironment.get().now();
		}
		// Both checks and the key-size checks below receive the same date instance.
		checkDigestAlgorithmQuality(validatable, qualification, date);
		checkSignatureAlgorithmQuality(validatable, qualification, date);
		// we crosscheck with the keysize of the signers certificate
		IVSCertificate certificateState = validatable.getCertificateState();
		if (certificateState != null) {
			IX509PublicKeyCertificate certificate = null;
			// The validation target's implementation must be an IX509PublicKeyCertificate,
			// otherwise the cast throws a ClassCastException; without a target the key-size check
			// is skipped.
			if (certificateState.getValidationTarget() != null) {
				certificate = (IX509PublicKeyCertificate) certificateState
						.getValidationTarget().getImpl();
			}
			if (certificate != null) {
				int keyBitSize = certificate.getKeyBitSize();
				String algoName = certificate.getPublicKey().getAlgorithm();

				// Only RSA keys and EC keys, named either ECDSA or EC, have key-size rules here;
				// any other key algorithm passes without a key-size message.
				if ("RSA".equals(algoName)) {
					checkRSAKeySize(date, keyBitSize, qualification);
				} else if ("ECDSA".equals(algoName) || "EC".equals(algoName)) { //$NON-NLS-1$ //$NON-NLS-2$
					checkECDSAKeySize(date, keyBitSize, qualification);
				}
			}
		}
	}

}
