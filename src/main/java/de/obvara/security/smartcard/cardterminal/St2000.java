package de.obvara.security.smartcard.cardterminal;

import de.obvara.security.smartcard.card.ICardConnection;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers for the Cherry ST-2000 terminal.
 */
public class St2000 {

	/**
	 * The firmware version as one number (e.g. "5.08" gives 508, "12.97" gives 1297), read from
	 * the terminal's firmware id; 0 when unknown.
	 */
	public static int getFirmwareVersion(ICardConnection connection) {
		byte[] firmwareId = CardTerminalTools.getProperties(connection).get(CardTerminalTools.PROPERTY_FIRMWARE_ID);
		if (firmwareId == null) {
			return 0;
		}
		// find() takes the first "digits.digits" anywhere in the id, so leading text is skipped;
		// ISO-8859-1 turns every byte into one char.
		Matcher m = Pattern.compile("(\\d+)\\.(\\d{1,2})").matcher(new String(firmwareId, StandardCharsets.ISO_8859_1)); //$NON-NLS-1$
		if (!m.find()) {
			return 0;
		}
		// A one-digit minor is read as tenths: "5.8" gives 508, not 505.
		String minor = m.group(2).length() == 1 ? m.group(2) + "0" : m.group(2); //$NON-NLS-1$
		return Integer.parseInt(m.group(1)) * 100 + Integer.parseInt(minor);
	}

	private St2000() {
	}
}
