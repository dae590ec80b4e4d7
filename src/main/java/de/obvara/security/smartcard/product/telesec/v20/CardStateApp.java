/*
 * Reports the label and serial number of the card and matches a given serial against it.
 * initialize must run first: it asks the card product for the qSigRestriction value, and getLabel
 * gives the plain label only when that value is 1. The serial is read from the file at 3F00:2F02,
 * turned into hex with one trailing '0' digit removed, and matchSerialNumber allows that one-zero
 * difference in either direction.
 */
package de.obvara.security.smartcard.product.telesec.v20;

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
 * The {@link CardStateApp} for "TeleSec NetKey V2.0" Cards.
 */
public class CardStateApp extends AbstractCardStateApp {

	private static final CardFilePath EF_GDO = new CardFilePath("3F00:2F02");

	private int qSigRestriction;

	@Override
	public String getLabel() {
		// Any other value, including the default 0 before initialize has run, gives the "M" label.
		if (qSigRestriction == 1) {
			return "TeleSec NetKey 3.0";
		} else {
			return "TeleSec NetKey 3.0 M";
		}
	}

	public int getqSigRestriction() {
		return qSigRestriction;
	}

	@Override
	public String getSerialNumber() throws CardApplicationException {
		try {
			byte[] result = getFileSystem().readBinaryCached(EF_GDO);
			// File content of two bytes or fewer is treated as having no serial, like a missing
			// file.
			if (result.length <= 2) {
				return "00";
			}
			TlvElement tlv = Iso7816BerElement.parseElement(result, 0,
					result.length);
			if (tlv == null) {
				return "00";
			}
			String serial = HexTools.bytesToHexString(tlv.getValue());
			// Example: value bytes 12 34 50 give "123450", which becomes "12345". Only one zero is
			// removed.
			if (serial.charAt(serial.length() - 1) == '0') {
				serial = serial.substring(0, serial.length() - 1);
			}
			return serial;
		} catch (CardFileNotFoundException e) {
			return "00";
		} catch (IOException e) {
			throw CardApplicationException.create(e);
		}
	}

	@PostConstruct
	@Override
	public void initialize() throws CardApplicationException {
		super.initialize();
		qSigRestriction = getCardProduct().getQSigRestriction(
				getCardConnection());
	}

	@Override
	public boolean matchSerialNumber(String serialNumber)
			throws CardApplicationException {
		if (StringTools.isEmpty(serialNumber)) {
			return false;
		}
		String cardSerialNumber = getSerialNumber();
		if (cardSerialNumber.equals(serialNumber)) {
			return true;
		}
		// Example: a card serial of "123450" matches "12345", and a given "123450" matches a card
		// serial of "12345".
		if (cardSerialNumber.equals(serialNumber + "0")) {
			return true;
		}
		if (serialNumber.equals(cardSerialNumber + "0")) {
			return true;
		}
		return false;
	}

	public void setqSigRestriction(int qSigRestriction) {
		this.qSigRestriction = qSigRestriction;
	}
}
