/*
 * Defines three named levels, full, none and signatureOnly, which StateCachingStrategy.basic uses
 * to decide which stored validation states may be reused.
 */
package de.obvara.security.app.validation.common;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;
import de.obvara.tools.message.IMessageBundle;

public class EnumForceValidationLevel extends EnumItem {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public static final EnumMeta META = getMeta(EnumForceValidationLevel.class);

	public static final EnumForceValidationLevel FULL = new EnumForceValidationLevel(
			"full");

	public static final EnumForceValidationLevel NONE = new EnumForceValidationLevel(
			"none");

	public static final EnumForceValidationLevel SIGNATURE_ONLY = new EnumForceValidationLevel(
			"signatureOnly");

	static {
		// This runs after all three constants exist and makes NONE the default level.
		NONE.setDefault();
	}

	public EnumForceValidationLevel(String name) {
		super(name);
	}
}
