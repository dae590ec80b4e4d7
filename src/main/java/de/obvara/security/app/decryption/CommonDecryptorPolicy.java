/*
 * Policy for decryptors whose validate returns a fresh ValidationResult for the given decryptor
 * with no checks run, so no notices are ever attached.
 */
package de.obvara.security.app.decryption;

import de.obvara.security.app.CommonSecurityApplicationPolicy;
import de.obvara.tools.validation.IValidationResult;
import de.obvara.tools.validation.ValidationResult;

public class CommonDecryptorPolicy extends
		CommonSecurityApplicationPolicy<IDecryptor> {

	public CommonDecryptorPolicy() {
		super();
	}

	@Override
	public IValidationResult validate(IDecryptor decryptor) {
		ValidationResult result = new ValidationResult(decryptor);
		return result;
	}

}
