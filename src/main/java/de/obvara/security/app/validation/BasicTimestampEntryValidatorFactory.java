/*
 * Supplies validators for timestamp entries through a lazily created shared factory instance.
 */
package de.obvara.security.app.validation;

import de.obvara.security.signature.ITimestampEntry;
import de.obvara.tools.functor.IArgs;

public class BasicTimestampEntryValidatorFactory implements
		ITimestampEntryValidatorFactory {

	static private BasicTimestampEntryValidatorFactory Instance;

	static public BasicTimestampEntryValidatorFactory get() {
		if (Instance == null) {
			Instance = new BasicTimestampEntryValidatorFactory();
		}
		return Instance;
	}

	/**
	 * Entry and args are ignored. Each call returns a new BasicTimestampEntryValidator, which
	 * holds no fields.
	 */
	@Override
	public ITimestampEntryValidator createValidator(ITimestampEntry entry,
			IArgs args) {
		return new BasicTimestampEntryValidator();
	}
}
