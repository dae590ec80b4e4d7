/*
 * Works out the state of a PIN in three steps. If the PIN's directory cannot be selected, the PIN
 * is not available. If the key descriptor record in EF 0013 holds tag 0x8A whose first byte is
 * 0x23, it is a transport PIN. Otherwise the status word of a verify command decides the state.
 */
package de.obvara.security.smartcard.product.bnotk.v10;

import de.obvara.security.smartcard.app.common.AbstractPinStateApp;
import de.obvara.security.smartcard.app.filesystem.CardFilePath;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.common.PinState;
import de.obvara.security.smartcard.common.PinStateActive;
import de.obvara.security.smartcard.common.PinStateInactive;
import de.obvara.security.smartcard.common.PinStateLocked;
import de.obvara.security.smartcard.common.PinStateNotAvailable;
import de.obvara.security.smartcard.common.PinStateTransport;
import de.obvara.security.smartcard.common.PinStateUnknown;
import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.tlv.common.TlvElement;

public class PinStateApp extends AbstractPinStateApp {

	public static final CardFilePath EF_KEYD = new CardFilePath("0013");

	@Override
	public PinState getPinState(IPinInfo pinInfo) throws CardApplicationException {
		try {
			// Any failure here, not only a CardApplicationException, ends the check with the
			// not-available state.
			getFileSystem().selectDf(pinInfo.getDirectory(), false);
		} catch (Exception ce) {
			return new PinStateNotAvailable(pinInfo);
		}
		// A missing or non-numeric keyd_index property, a failed read or a parse error is ignored,
		// and the check falls through to the verify command.
		try {
			// check if we can find the information about transport PIN
			int keydIndex = Integer.parseInt(pinInfo.lookupProperty("keyd_index"));
			byte[] record = getFileSystem().readRecord(EF_KEYD, keydIndex);
			if (record != null) {
				TlvElement element = Iso7816BerElement.parseTemplate(record, 0, record.length)
						.getElementTagged(0x8a);
				if (element != null) {
					byte[] value = element.getValue();
					if (value != null && value.length > 0 && value[0] == 0x23) {
						return new PinStateTransport(pinInfo);
					}
				}
			}
		} catch (Exception ce) {
			// ignore
		}
		ResponseAPDU response = cmdVerify(pinInfo);
		int sw1 = response.getSw1();
		int sw2 = response.getSw2();

		// Status word 6983 is read as locked and 6984 as inactive.
		if (sw1 == 0x69 && sw2 == 0x83) {
			return new PinStateLocked(pinInfo);
		} else if (sw1 == 0x69 && sw2 == 0x84) {
			return new PinStateInactive(pinInfo);
		} else if (sw1 == 0x63 && (sw2 & 0xf0) == 0xc0) {
			int retryCountLeft = sw2 & 0xf;
			if (retryCountLeft == 0) {
				// no retries left
				return new PinStateLocked(pinInfo);
			} else {
				return new PinStateActive(pinInfo, retryCountLeft);
			}
		}
		// other responses not expected
		return new PinStateUnknown(pinInfo);
	}

}
