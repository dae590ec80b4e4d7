/*
 * Derives a PIN's state through Starcos32Tools: a transport PIN check comes first, then the value
 * from getKFPC decides between locked and active.
 */
package de.obvara.security.smartcard.product.signtrust.g2;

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

	public PinStateApp() {
		super();
	}

	@Override
	public PinState getPinState(IPinInfo pinInfo) throws CardApplicationException {
		// Never set, so every state built here reports the PIN as not verified.
		boolean verified = false;
		if (Starcos32Tools.isTransportPinActive(getCardProduct(),
				getCardConnection(), pinInfo)) {
			return new PinStateTransport(pinInfo);
		}
		// Only the getKFPC call is guarded. An exception from the transport check propagates,
		// while any failure here yields an unknown state. A value of 3 gives an active state
		// carrying 3, and 0 gives locked.
		try {
			int value = Starcos32Tools.getKFPC(getCardProduct(),
					getCardConnection(), pinInfo);
			if (value == 0) {
				return new PinStateLocked(pinInfo, verified);
			}
			return new PinStateActive(pinInfo, value, verified);
		} catch (Exception e) {
			return new PinStateUnknown(pinInfo);
		}
	}

}
