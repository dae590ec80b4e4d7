package de.obvara.security.smartcard.product.dgn.v050sc35;

import de.obvara.security.smartcard.app.common.AbstractPinStateApp;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.common.PinState;
import de.obvara.security.smartcard.common.PinStateActive;
import de.obvara.security.smartcard.common.PinStateLocked;
import de.obvara.security.smartcard.common.PinStateTransport;
import de.obvara.security.smartcard.common.PinStateUnknown;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.os.starcos.v35.Starcos35Tools;

public class PinStateApp extends AbstractPinStateApp {

	public PinStateApp() {
		super();
	}

	/**
	 * This is the "safe" implementation with the following problems:
	 * <ul>
	 * <li>VerifyCommand on DocumentCards and Medisign-Cards counts down the card error counter instead of the
	 * application error counter when the verify command is executed with an empty password</li>
	 * <li>When a PIN that is not yet set is verified, ResponseAPDU 6300 is returned by the card. The same response is
	 * returned, if the PIN is set but wrong - so there is no way of determining whether the PIN is set or not.
	 * According to the Card Supervisor, there is no way of determining the default PIN, either
	 * <p>
	 * To change the default PIN, the pin change command (0x24)
	 * 
	 * @param pinInfo
	 * @return
	 * @throws CardApplicationException
	 */
	@Override
	public PinState getPinState(IPinInfo pinInfo) throws CardApplicationException {
		if (pinInfo.isResetPinInfo()) {
			return new PinStateActive(pinInfo, -1);
		}

		int lifeCycleState = Starcos35Tools.getLifeCycleState(getCardProduct(), getCardConnection(), pinInfo);
		// Life cycle states 0x03 and 0x23 are reported as transport without sending VERIFY.
		if (lifeCycleState == 0x03 || lifeCycleState == 0x23) {
			// TODO not Transport, generic default. And Application
			return new PinStateTransport(pinInfo);
		}

		// The DF must be selected before VERIFY; the status word depends on the current directory.
		getFileSystem().selectDf(pinInfo.getDirectory(), false);
		ResponseAPDU responseAPDU = cmdVerify(pinInfo);

		int sw1 = responseAPDU.getSw1();
		int sw2 = responseAPDU.getSw2();
		// 6984 means the PIN is still in transport state.
		if (sw1 == 0x69) {
			if (sw2 == 0x84) {
				return new PinStateTransport(pinInfo);
			}
		} else if (sw1 == 0x63 && (sw2 & 0xF0) == 0xC0) {
			// verification failed, collect count
			int counter = sw2 & 0x0F;
			return (counter == 0) ? new PinStateLocked(pinInfo) : new PinStateActive(pinInfo, counter);
		}
		// Any other status word, including a plain 6300, gives an unknown state because a set PIN
		// and an unset PIN cannot be told apart.
		return new PinStateUnknown(pinInfo);
	}

}
