/*
 * Derives a PIN's state from the card in three stages. It selects the PIN's directory, looks for a
 * transport marker in the PIN's key description record, and finally sends a verify command and
 * maps its status word. The first two stages either return a state or fall through to the next;
 * the last always returns one.
 */
package de.obvara.security.smartcard.product.signtrust.g3;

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

	public PinStateApp() {
		super();
	}

	@Override
	public PinState getPinState(IPinInfo pinInfo)
			throws CardApplicationException {
		try {
			// Selection comes first, so the record read and the verify command below are issued
			// after the PIN's directory is selected. A failure here means the PIN is reported as
			// not available.
			getFileSystem().selectDf(pinInfo.getDirectory(), false);
		} catch (Exception e) {
			// failed to select DF
			return new PinStateNotAvailable(pinInfo);
		}

		// check for transport pin

		try {
			int index = Integer.parseInt(pinInfo.lookupProperty("keyd_index"));
			{
				byte[] keyd = getFileSystem().readRecord(EF_KEYD, index);
				if (keyd != null) {
					TlvElement tlv8a = Iso7816BerElement.parseTemplate(keyd,
							0, keyd.length).getElementTagged(0x8a);
					if (tlv8a != null) {
						byte[] value8a = tlv8a.getValue();
						// Only a first value byte of 0x23 in the 0x8a element marks transport
						// state. A missing index, record or element, or any exception, falls
						// through to the verify check.
						if (value8a != null && value8a.length > 0
								&& value8a[0] == 0x23) {
							return new PinStateTransport(pinInfo);
						}
					}
				}
			}
		} catch (Exception e) {
			// ignore -> fall back to verify check
		}

		ResponseAPDU response = cmdVerify(pinInfo);
		int sw1 = response.getSw1();
		int sw2 = response.getSw2();
		// Status words follow ISO 7816-4: 6983 is reported as locked and 6984 as inactive.
		if (sw1 == 0x69 && sw2 == 0x83) {
			return new PinStateLocked(pinInfo);
		} else if (sw1 == 0x69 && sw2 == 0x84) {
			return new PinStateInactive(pinInfo);
		} else if (sw1 == 0x63 && (sw2 & 0xF0) == 0xC0) {
			// the low nibble of sw2 holds the number of remaining retries
			int retryCount = sw2 & 0x0F;
			if (retryCount == 0) {
				return new PinStateLocked(pinInfo);
			}
			return new PinStateActive(pinInfo, retryCount);
		}
		// Any other status word, including 9000, is reported as unknown.
		return new PinStateUnknown(pinInfo);
	}

}
