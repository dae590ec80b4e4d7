/*
 * Declares a card application that is told, through setPinInfo, which PIN it works with.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.IPinInfo;

/**
 * Verifies a PIN (authenticate).
 */
public interface IVerifyCredentialApplication extends ICardApplication {

	public void setPinInfo(IPinInfo pinInfo);
}
