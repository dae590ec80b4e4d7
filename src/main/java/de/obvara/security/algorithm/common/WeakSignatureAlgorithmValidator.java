/*
 * Adds a validation warning when an RSA or EC signature key is too short for the current date. The
 * validated object is cast to SignatureAlgorithm, its name picks the RSA or the ECDSA table in
 * SigGDates, and its key bit size picks the expiration date there. Null input and other algorithm
 * names produce no warning.
 */
package de.obvara.security.algorithm.common;

import de.obvara.security.standard.validation.commonpki.SigGDates;
import de.obvara.tools.date.DateEnvironment;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.notice.NoticeTools;
import de.obvara.tools.validation.CommonValidator;
import de.obvara.tools.validation.ValidationResult;

import java.text.DateFormat;
import java.util.Date;

public class WeakSignatureAlgorithmValidator extends CommonValidator {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private static final DateFormat DATE_FORMAT = DateFormat
			.getDateInstance(DateFormat.SHORT);

	@Override
	protected void basicValidate(ValidationResult validationResult, Object what) {
		// Any input that is not a SignatureAlgorithm throws ClassCastException; null passes the
		// cast and is ignored.
		checkEncryptionAlgorithm(validationResult, (SignatureAlgorithm) what);
	}

	protected void checkEncryptionAlgorithm(ValidationResult validationResult,
			SignatureAlgorithm signatureAlgorithm) {
		if (signatureAlgorithm == null
				|| signatureAlgorithm.getName() == null) {
			return;
		}
		Date expirationDate = null;
		// Names are compared exactly, so only "RSA", "ECDSA" and "EC" are checked, and any other
		// name, such as "DSA", returns before the clock is read.
		if ("RSA".equals(signatureAlgorithm.getName())) {
			expirationDate = SigGDates
					.getExpirationDateForRSAKeySize(signatureAlgorithm
							.getKeyBitSize());
		} else if ("ECDSA".equals(signatureAlgorithm
				.getName())
				|| "EC".equals(signatureAlgorithm.getName())) {
			expirationDate = SigGDates
					.getExpirationDateForECDSAKeySize(signatureAlgorithm
							.getKeyBitSize());
		} else {
			return;
		}
		Date now = DateEnvironment.get().now();
		// The comparison is strict, so no warning is raised at the expiration instant itself; the
		// message gets the name, the key size and the formatted date, in that order.
		if (now.after(expirationDate)) {
			IMessage message = Msg
					.getMessage(
							"WeakSignatureAlgorithmValidator.WarningWeakSignatureAlgorithm",
							new Object[] { signatureAlgorithm.getName(),
									signatureAlgorithm.getKeyBitSize(),
									DATE_FORMAT.format(expirationDate) });
			validationResult
					.addWarning(NoticeTools
							.getValidationCode("weakSignatureAlgorithm"),
							message.getString());
		}
	}
}
