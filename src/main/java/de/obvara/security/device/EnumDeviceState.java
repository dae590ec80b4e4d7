package de.obvara.security.device;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;

/**
 * Device states; UNAVAILABLE is registered as the default in the static block.
 */
public class EnumDeviceState extends EnumItem {

	/**
	 * The device is available for use.
	 */
	public static final EnumDeviceState AVAILABLE = new EnumDeviceState(
			"available");

	/**
	 * The device is in use (a smart card in a terminal)
	 */
	public static final EnumDeviceState INUSE = new EnumDeviceState("inuse");

	/**
	 * The device is not available for use (a pin locked smartcard).
	 */
	public static final EnumDeviceState UNAVAILABLE = new EnumDeviceState(
			"unavailable");

	/**
	 * The device is invalid (undeterminable reason)
	 */
	public static final EnumDeviceState INVALID = new EnumDeviceState("invalid");

	public static final EnumMeta<EnumDeviceState> META = getMeta(
			EnumDeviceState.class);

	static {
		// Must run after all constants exist, hence in a static block after their declarations.
		UNAVAILABLE.setDefault();
	}

	protected EnumDeviceState(String name) {
		super(name);
	}

	/**
	 * Identity comparison is sufficient because each state is a single shared constant.
	 */
	public boolean isAvailable() {
		return this == EnumDeviceState.AVAILABLE;
	}

	public boolean isInUse() {
		return this == EnumDeviceState.INUSE;
	}

	public boolean isInvalid() {
		return this == EnumDeviceState.INVALID;
	}

	public boolean isUnavailable() {
		return this == EnumDeviceState.UNAVAILABLE;
	}
}
