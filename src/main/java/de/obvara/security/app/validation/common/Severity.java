/*
 * Declares the three severities, each with a label from the message bundle and an integer value
 * that rises from ERROR at 0 to INFO at 2.
 */
package de.obvara.security.app.validation.common;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;
import de.obvara.tools.message.IMessageBundle;

/**
 * An enumeration of validation severities.
 * 
 */
public class Severity extends EnumItem {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public static final EnumMeta META = getMeta(Severity.class);

	public static final Severity ERROR = new Severity("error", 0);

	public static final Severity WARNING = new Severity("warning", 1);

	public static final Severity INFO = new Severity("info", 2);

	static {
		ERROR.setDefault();
	}

	private int value;

	public Severity(String name, int value) {
		// The label is looked up under a key built from the name, for example
		// Severity.Label_warning for WARNING.
		super(name, Msg
				.getMessage("Severity.Label_" + name, new Object[0]));
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
