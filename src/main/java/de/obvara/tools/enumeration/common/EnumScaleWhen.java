package de.obvara.tools.enumeration.common;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;

/**
 * When content is scaled to fit its box: always, never, only if too big, only if too small, or
 * as the user sets it.
 */
public class EnumScaleWhen extends EnumItem {

	public static final EnumMeta<EnumScaleWhen> META = getMeta(EnumScaleWhen.class);

	public static final EnumScaleWhen ALWAYS = new EnumScaleWhen("always");

	public static final EnumScaleWhen NEVER = new EnumScaleWhen("never");

	public static final EnumScaleWhen TOOBIG = new EnumScaleWhen("toobig");

	public static final EnumScaleWhen TOOSMALL = new EnumScaleWhen("toosmall");

	public static final EnumScaleWhen USER = new EnumScaleWhen("user");

	static {
		ALWAYS.setDefault();
	}

	protected EnumScaleWhen(String id) {
		super(id);
	}

	/** Content larger than its box is scaled down. */
	public boolean isScaleDown() {
		return this == ALWAYS || this == TOOBIG;
	}

	public boolean isScaleNever() {
		return this == NEVER;
	}

	/** Content smaller than its box is scaled up. */
	public boolean isScaleUp() {
		return this == ALWAYS || this == TOOSMALL;
	}

	public boolean isUser() {
		return this == USER;
	}
}
