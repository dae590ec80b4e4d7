/*
 * Turns the status word from an EGKTools PIN query into a PinState. A reset PIN gives an unknown
 * state without any card access; otherwise 9000 gives unknown, 62xx gives transport, 63Cx gives
 * active with x retries or locked when x is zero, and anything else, like any error in the query,
 * gives not available.
 */
package de.obvara.security.smartcard.product.gematik.hpc.g1;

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
import de.obvara.security.smartcard.model.app.CardStatusCodeException;
import de.obvara.security.smartcard.os.gematik.g1.EGKTools;

public class PinStateApp extends AbstractPinStateApp {

    public PinStateApp() {
    }

    @Override
    public PinState getPinState(IPinInfo pinInfo)
            throws CardApplicationException {
        // The false flag distinguishes this unknown state from the one returned for a successful
        // 9000 query.
        if (pinInfo.isResetPinInfo()) {
            // cant reset gematik g1...
            return new PinStateUnknown(pinInfo, false);
        }
        try {
            // read hcp pin state
            ResponseAPDU rsp = EGKTools.getPinState(getFileSystem(),
                    getCardTransmitter(), pinInfo);
            int sw1 = rsp.getSw1();
            int sw2 = rsp.getSw2();
            // A successful status word holds no retry information, so the PIN state stays unknown.
            if ((sw1 == 0x90) && (sw2 == 0x00)) {
                return new PinStateUnknown(pinInfo);
            }
            // Any second byte is accepted once the first is 62.
            if (sw1 == 0x62) {
                return new PinStateTransport(pinInfo);
            }
            // The mask keeps only 63C0 to 63CF; e.g. 63C2 leaves retryCount 2 and an active PIN,
            // and 63C0 a locked one.
            if ((sw1 == 0x63) && ((sw2 & 0xf0) == 0xc0)) {
                int retryCount = sw2 & 0x0F;
                if (retryCount == 0) {
                    return new PinStateLocked(pinInfo);
                }
                return new PinStateActive(pinInfo, retryCount);
            }
            // Thrown only to be caught below, so unexpected status words end as
            // PinStateNotAvailable like every other failure.
            throw new CardStatusCodeException(sw1, sw2);
        } catch (Exception e) {
            return new PinStateNotAvailable(pinInfo);
        }
    }

}
