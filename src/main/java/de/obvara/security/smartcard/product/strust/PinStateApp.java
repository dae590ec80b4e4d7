/*
 * Reports a PIN's state on S-Trust cards using the Starcos32Tools helpers: the transport check
 * comes first, then the retry counter picks locked (zero) or active.
 */
package de.obvara.security.smartcard.product.strust;

import de.obvara.security.smartcard.app.common.AbstractPinStateApp;
import de.obvara.security.smartcard.common.PinState;
import de.obvara.security.smartcard.common.PinStateActive;
import de.obvara.security.smartcard.common.PinStateLocked;
import de.obvara.security.smartcard.common.PinStateTransport;
import de.obvara.security.smartcard.common.PinStateUnknown;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.os.starcos.v32.Starcos32Tools;

public class PinStateApp extends AbstractPinStateApp {

	@Override
	public PinState getPinState(IPinInfo pinInfo) throws CardApplicationException {
		// Checked before the counter, so a transport PIN is never reported as locked or active.
		if (Starcos32Tools.isTransportPinActive(getCardProduct(), getCardConnection(), pinInfo)) {
			return new PinStateTransport(pinInfo);
		}
		try {
			int retries = Starcos32Tools.getKFPC(getCardProduct(), getCardConnection(), pinInfo);
			if (retries == 0) {
				return new PinStateLocked(pinInfo);
			} else {
				return new PinStateActive(pinInfo, retries, false);
			}
		} catch (Exception e) {
			return new PinStateUnknown(pinInfo, false);
		}
	}

}
