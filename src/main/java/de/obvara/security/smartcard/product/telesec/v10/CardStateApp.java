/*
 * Supplies the card label and serial number. Initialization stores the card product's restriction
 * value, and the label depends on whether that value equals 1. The serial is the hex value of the
 * first BER-TLV element in the serial file, with one trailing '0' removed. Matching a serial
 * tolerates one extra trailing '0' on either side.
 */
package de.obvara.security.smartcard.product.telesec.v10;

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

public class CardStateApp extends AbstractCardStateApp {

	/**
	 * This file holds the TLV element whose value is the serial number.
	 */
	private static final CardFilePath EF_GDO = new CardFilePath("3F00:2F02");

	/**
	 * The value stays 0 until initialize runs, and 0 selects the second label.
	 */
	private int qSigRestriction;

	@Override
	public String getLabel() {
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
			byte[] buffer = getFileSystem().readBinaryCached(EF_GDO);
			// A buffer of two bytes or fewer is treated as having no serial, and "00" is returned
			// without parsing.
			if (buffer.length <= 2) {
				return "00";
			}
			TlvElement element = Iso7816BerElement.parseElement(buffer, 0,
					buffer.length);
			if (element == null) {
				return "00";
			} else {
				String serial = HexTools.bytesToHexString(element.getValue());
				// strip a trailing zero from the serial number
				if (serial.charAt(serial.length() - 1) == '0') {
					serial = serial.substring(0, serial.length() - 1);
				}
				return serial;
			}
		} catch (CardFileNotFoundException cfnfe) {
			return "00";
		} catch (IOException e) {
			throw CardApplicationException.create(e);
		}
	}

	@Override
  @PostConstruct
	public void initialize() throws CardApplicationException {
		super.initialize();
		qSigRestriction = getCardProduct().getQSigRestriction(getCardConnection());
	}

	/*
	 * The serial number requested may differ from the one returned by
	 * getSerialNumber by a trailing '0'.
	 */
	@Override
	public boolean matchSerialNumber(String serialNumber)
			throws CardApplicationException {
		// A null or empty request never matches.
		if (StringTools.isEmpty(serialNumber)) {
			return false;
		}
		String card = getSerialNumber();
		if (card.equals(serialNumber)) {
			return true;
		}
		// For example, card "12340" matches a request for "1234", and card "12345" matches a
		// request for "123450".
		if (card.equals(serialNumber + "0")) {
			return true;
		}
		if (serialNumber.equals(card + "0")) {
			return true;
		}
		return false;
	}

	public void setqSigRestriction(int qSigRestriction) {
    this.qSigRestriction = qSigRestriction;
	}
}
