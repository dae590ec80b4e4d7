package de.obvara.security.smartcard.product.strust;

import de.obvara.security.smartcard.app.common.AbstractCardStateApp;
import de.obvara.security.smartcard.app.filesystem.CardFileNotFoundException;
import de.obvara.security.smartcard.app.filesystem.CardFilePath;
import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.tlv.common.TlvElement;

import java.io.IOException;

import javax.annotation.PostConstruct;

/**
 * Card state for S-Trust cards.
 * 
 */
public class CardStateApp extends AbstractCardStateApp {
	/**
	 * Absolute path from the master file 3F00 to EF 2F02, whose content is parsed as a single BER
	 * TLV to give the serial number.
	 */
	private static final CardFilePath EF_GDO = new CardFilePath(":3F00:2F02");

	private int qSigRestriction;

	@Override
	public String getLabel() throws CardApplicationException {
		// Only the value 1 gives the plain card label; -1 or any other value gives the mass
		// signature label.
		if (qSigRestriction == 1) {
			return "S-TRUST Karte";
		} else {
			// default to MassenQSig
			return "S-TRUST Massensignaturkarte";
		}
	}

	public int getqSigRestriction() {
		return qSigRestriction;
	}

	@Override
	public String getSerialNumber() throws CardApplicationException {
		try {
			byte[] raw = getFileSystem().readBinaryCached(EF_GDO);
			// Two bytes or fewer cannot hold a tag, a length and any value, so the default serial
			// "00" is returned without parsing.
			if (raw.length <= 2) {
				return "00";
			}
			TlvElement tlv = Iso7816BerElement.parseElement(raw, 0, raw.length);
			if (tlv == null) {
				// we have no valid TLV
				return "00";
			}
			// The TLV value is returned as a hex string, so a 10 byte value yields 20 characters,
			// the long form that matchSerialNumber checks for.
			return HexTools.bytesToHexString(tlv.getValue());
		} catch (CardFileNotFoundException e) {
			// missing file yields the default serial number
			return "00";
		} catch (IOException e) {
			throw CardApplicationException.create(e);
		}
	}

	/**
	 * Initialize the {@link de.obvara.security.smartcard.app.common.CardStateApp} slot
	 * after complete card app creation.
	 * <p>
	 * Some card states rely on other card apps and cannot be used during construction of
	 * card app.
	 * 
	 * @throws CardApplicationException
	 * 
	 */
	@Override
	@PostConstruct
	public void initialize() throws CardApplicationException {
		// The superclass is initialized first; the restriction lookup uses the card product and
		// the connection, which are only ready once creation is complete.
		super.initialize();
		// additional initializations
		qSigRestriction = getCardProduct().getQSigRestriction(getCardConnection());
	}

	@Override
	public boolean matchSerialNumber(String serialNumber) throws CardApplicationException {
		// A null or empty serial number never matches, not even the default "00".
		if (StringTools.isEmpty(serialNumber)) {
			return false;
		}
		String myNumber = getSerialNumber();
		if (myNumber.equals(serialNumber)) {
			return true;
		}
		// For a 20 character serial, the characters at indexes 8 to 17 (10 characters) are
		// compared as the short form.
		if (myNumber.length() == 20) {
			// the long serial number may contain the short one
			return myNumber.substring(8, 18).equals(serialNumber);
		}
		return false;
	}

	public void setqSigRestriction(int qSigRestriction) {
		this.qSigRestriction = qSigRestriction;
	}
}
