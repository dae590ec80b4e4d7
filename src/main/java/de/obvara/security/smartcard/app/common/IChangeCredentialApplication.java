/*
 * changeCredential takes no arguments, so the PIN info, the old and new PIN and the flag for
 * giving all PINs the same value reach it through the setters.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.crypto.Secret;

/**
 * Changes a PIN.
 */
public interface IChangeCredentialApplication extends ICardApplication {

	public void changeCredential() throws CardApplicationException;

	public boolean isSameValueForAllPins();

	public void setNewPin(Secret newPin);

	public void setOldPin(Secret oldPin);

	public void setPinInfo(IPinInfo pinInfo);

	public void setSameValueForAllPins(boolean sameValueForAllPins);
}
