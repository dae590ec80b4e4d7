/*
 * Wraps a timestamp validator: the wrapped validator checks the timestamp against the digest and
 * the registered reviewers then adjust the timestamp state in order.
 */
package de.obvara.security.app.validation.common;

import de.obvara.security.app.validation.IReviewer;
import de.obvara.security.app.validation.ITimestampValidator;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.timestamp.ITimestamp;
import de.obvara.security.validation.IVSTimestamp;
import de.obvara.tools.digest.IDigest;

public class DecoratedTimestampValidator
		extends
		DecoratedValidator<ITimestamp, IVSTimestamp, ITimestampValidator, IReviewer<ITimestamp, IVSTimestamp>>
		implements ITimestampValidator {

	public DecoratedTimestampValidator(ITimestampValidator basicValidator) {
		super(basicValidator);
	}

	@Override
	public IVSTimestamp validate(ITimestamp timestamp, IDigest digest,
			IValidationParameters parameters) {
		// With no reviewers registered, this state is returned unchanged.
		IVSTimestamp signatureState = getBasicValidator().validate(timestamp,
				digest, parameters);
		return review(timestamp, signatureState, parameters);
	}

}
