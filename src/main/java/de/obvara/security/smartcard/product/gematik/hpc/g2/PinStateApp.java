/*
 * Determines a PIN's state on the card by selecting the PIN's directory and mapping the status
 * word of a Gematik GET PIN STATUS command to a PinState subtype. Reset PIN infos skip the card
 * and always come back active with -1 retries.
 */
package de.obvara.security.smartcard.product.gematik.hpc.g2;

import de.obvara.security.smartcard.app.common.AbstractPinStateApp;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.common.PinState;
import de.obvara.security.smartcard.common.PinStateActive;
import de.obvara.security.smartcard.common.PinStateLocked;
import de.obvara.security.smartcard.common.PinStateNotAvailable;
import de.obvara.security.smartcard.common.PinStateTransport;
import de.obvara.security.smartcard.common.PinStateUnknown;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.os.gematik.g2.GematikGetPinStatus;

/**
 * PinStateApplication for the Gematik G2 HPC.
 * 
 */
public class PinStateApp extends AbstractPinStateApp {

	@Override
	public PinState getPinState(IPinInfo pinInfo) throws CardApplicationException {
		if (pinInfo.isResetPinInfo()) {
			/*
			 * verification for a reset code is always allowed
			 */
			return new PinStateActive(pinInfo, -1);
		}
		// A failed DF selection is treated as an absent PIN, not an error, so the caller still
		// gets a state object.
		try {
			getFileSystem().selectDf(pinInfo.getDirectory(), false);
		} catch (Exception x) {
			// if selection failed then protected DF not available as well
			return new PinStateNotAvailable(pinInfo);
		}
		ResponseAPDU rsp = transmit(getCommand(GematikGetPinStatus.class).create(pinInfo.getReference()));
		int sw1 = rsp.getSw1();
		int sw2 = rsp.getSw2();
		if ((sw1 == 0x62) && ((sw2 == 0xc1) || (sw2 == 0xc7))) {
			return new PinStateTransport(pinInfo);
		}
		if ((sw1 == 0x62) && (sw2 == 0xd0)) {
			return new PinStateNotAvailable(pinInfo);
		}
		if ((sw1 == 0x6a) && (sw2 == 0x88)) {
			return new PinStateNotAvailable(pinInfo);
		}
		// For example, SW 63C3 gives retryCount 3 and an active state, while 63C0 gives 0 and a
		// locked state. Any status word not matched above or here ends as unknown.
		if ((sw1 == 0x63) && ((sw2 & 0xf0) == 0xc0)) {
			// low nibble holds the remaining retries
			int retryCount = sw2 & 0xf;
			if (retryCount == 0) {
				return new PinStateLocked(pinInfo);
			}
			return new PinStateActive(pinInfo, retryCount);
		}
		return new PinStateUnknown(pinInfo);
	}
}
