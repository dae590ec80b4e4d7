package de.obvara.security.smartcard.cardterminal;

/**
 * Vendor and versions of a card terminal.
 */
public class CardTerminalState {

	/**
	 * All fields are final and set only in the constructor, so an instance is a snapshot of the
	 * state when it was read.
	 */
	private final String vendor;

	private final String hardwareVersion;

	private final String firmwareVersion;

	/**
	 * Values are stored as given; none is checked for null or format.
	 */
	public CardTerminalState(String vendor, String hardwareVersion, String firmwareVersion) {
		this.vendor = vendor;
		this.hardwareVersion = hardwareVersion;
		this.firmwareVersion = firmwareVersion;
	}

	/**
	 * The firmware version ("major.minor").
	 */
	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	/**
	 * The hardware version ("major.minor").
	 */
	public String getHardwareVersion() {
		return hardwareVersion;
	}

	public String getVendor() {
		return vendor;
	}
}
