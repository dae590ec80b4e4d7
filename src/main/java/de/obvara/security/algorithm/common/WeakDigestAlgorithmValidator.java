/*
 * Adds a validation warning when a digest algorithm is used after its expiration date. The
 * validated object is cast to DigestAlgorithm, SigGDates supplies the expiration date for its
 * name, and DateEnvironment supplies the current time for the comparison.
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

public class WeakDigestAlgorithmValidator extends CommonValidator {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * A short date style in the default locale, used only to show the expiration date in the
	 * warning text.
	 */
	private static final DateFormat DATE_FORMAT = DateFormat
			.getDateInstance(DateFormat.SHORT);

	@Override
	protected void basicValidate(ValidationResult validationResult, Object what) {
		// The cast throws ClassCastException for any object that is not a DigestAlgorithm; null
		// passes the cast and is skipped below.
		checkDigestAlgorithm(validationResult, (DigestAlgorithm) what);
	}

	protected void checkDigestAlgorithm(ValidationResult validationResult,
			DigestAlgorithm digestAlgorithm) {
		if (digestAlgorithm == null) {
			return;
		}
		String algorithmName = digestAlgorithm.getName();
		if (algorithmName == null) {
			return;
		}
		Date now = DateEnvironment.get().now();
		Date expirationDate = SigGDates
				.getExpirationDateForDigestAlgorithm(algorithmName);
		// A warning is raised only strictly after the expiration instant; a non-null date from
		// SigGDates is required, since Date.after throws NullPointerException on null.
		if (now.after(expirationDate)) {
			IMessage message = Msg.getMessage(
					"WeakDigestAlgorithmValidator.WarningWeakDigestAlgorithm",
					new Object[] { algorithmName,
							DATE_FORMAT.format(expirationDate) });
			validationResult.addWarning(NoticeTools
					.getValidationCode("weakDigestAlgorithm"), message
					.getString());
		}
	}
}
