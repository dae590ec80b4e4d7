package de.obvara.security.app.validation;

import de.obvara.security.timestamp.ITimestamp;
import de.obvara.security.validation.IVSTimestamp;
import de.obvara.tools.digest.IDigest;

/**
 * The ITimestampValidator validates a timestamp according to the given
 * validation parameters.
 * 
 */
public interface ITimestampValidator {

	/**
	 * Checks the timestamp against the digest of the data it covers, under the given parameters.
	 */
	public IVSTimestamp validate(ITimestamp timestamp, IDigest digest,
			IValidationParameters validationParameters);

}
