package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.common.ICCSN;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * Tells about the card: name, label, issuer, versions and serial number.
 */
public interface ICardStateApplication extends ICardApplication {

	public String getFirmwareVersion();

	public String getHardwareVersion();

	/**
	 * The ICCSN, or <code>null</code> when the card has none.
	 */
	public ICCSN getICCSN() throws CardApplicationException;

	public String getIssuer() throws CardApplicationException;

	public String getLabel() throws CardApplicationException;

	public String getName() throws CardApplicationException;

	/**
	 * The card serial number as text.
	 */
	public String getSerialNumber() throws CardApplicationException;

	/**
	 * True when serialNumber names this card; implementations decide how the comparison is made.
	 */
	public boolean matchSerialNumber(String serialNumber) throws CardApplicationException;
}
