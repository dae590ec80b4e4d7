/*
 * Declares a card application that reports the current PinState of the PIN described by an
 * IPinInfo; the query may fail with CardApplicationException.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.common.PinState;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * Tells the state of the card's PINs.
 */
public interface IPinStateApplication extends ICardApplication {

	public PinState getPinState(IPinInfo pinInfo) throws CardApplicationException;
}
