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
		// Without this the default would still be the first item, ALWAYS.
		ALWAYS.setDefault();
	}

	protected EnumScaleWhen(String id) {
		super(id);
	}

	/** Content is only scaled down (when larger than its box), never up. */
	public boolean isScaleDown() {
		// Only TOOBIG counts. ALWAYS also scales down but gives false here, so callers must test
		// it separately.
		return this == TOOBIG;
	}

	public boolean isScaleNever() {
		return this == NEVER;
	}

	/** Content is only scaled up (when smaller than its box), never down. */
	public boolean isScaleUp() {
		// Only TOOSMALL counts; ALWAYS also scales up but gives false here.
		return this == TOOSMALL;
	}

	public boolean isUser() {
		return this == USER;
	}
}
