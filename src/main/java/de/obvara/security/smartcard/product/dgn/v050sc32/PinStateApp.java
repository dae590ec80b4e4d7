package de.obvara.security.smartcard.product.dgn.v050sc32;

import de.obvara.security.smartcard.app.common.AbstractPinStateApp;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.common.PinState;
import de.obvara.security.smartcard.common.PinStateActive;
import de.obvara.security.smartcard.common.PinStateActiveOrTransport;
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
		if (pinInfo.isResetPinInfo()) {
			// A reset PIN reports active with -1, meaning no retry count is known.
			return new PinStateActive(pinInfo, -1);
		}
		
		// may be a global PIN -> return PinStateActiveOrTransport instead of PinStateActive
		boolean isGlobalPIN = "PIN.Global".equals(pinInfo.getId());
		
		// in case the card was just established, qsign might not have been examined. a
		// simple check to find out whether all dirs have just an init state
		// In case of Starcos 3.2 SSEC the SE is needed for the correct PatchedPinTemplates, too.
		getFileSystem().selectDf(pinInfo.getDirectory(), false);

		// The DF must be selected before VERIFY; the status word depends on the current directory
		// and SE.
		ResponseAPDU responseAPDU = cmdVerify(pinInfo);
		int sw1 = responseAPDU.getSw1();
		int sw2 = responseAPDU.getSw2();
		// 6984 means the PIN is still in transport state.
		if (sw1 == 0x69) {
			if (sw2 == 0x84) {
				return new PinStateTransport(pinInfo);
			}
		} else if (sw1 == 0x63) {
			// 63Cx carries the remaining tries in the low nibble, e.g. 63C2 gives 2; 63C0 means
			// locked.
			if ((sw2 & 0xF0) == 0xC0) {
				// verification failed, collect count
				int counter = sw2 & 0x0F;
				return (counter == 0) ? new PinStateLocked(pinInfo)
						: (isGlobalPIN ? new PinStateActiveOrTransport(pinInfo, counter) : new PinStateActive(pinInfo, counter));
			}
		}
		// if cards have one pin with initial pin, certain commands are rejected with
		// sw=6300, which turns out to indicate an invalid (=initial) PIN. This might be the case for specific
		// functional key pin (request). Check for it in case the code above fails
		if (Starcos32Tools.isTransportPinActive(getCardProduct(), getCardConnection(), pinInfo)) {
			return new PinStateTransport(pinInfo);
		}
		try {
			// Fallback when VERIFY gave no counter: the KFPC is read directly, and 0 means locked.
			int kfpc = Starcos32Tools.getKFPC(getCardProduct(), getCardConnection(), pinInfo);
			if (kfpc == 0) {
				return new PinStateLocked(pinInfo);
			}
			return isGlobalPIN ? new PinStateActiveOrTransport(pinInfo, kfpc) : new PinStateActive(pinInfo, kfpc);
		} catch (Exception e) {
		}
		// Reached only when both fallbacks fail or throw.
		return new PinStateUnknown(pinInfo);
	}
}
