package de.obvara.security.smartcard.product.debug;

import de.obvara.security.smartcard.app.common.AbstractCardStateApp;

/**
 * A card state application for debug cards. It is just a stub implementation
 * reporting the basic card characteristics. The used debug cards have no real
 * (distinct) state so we can just report stable values.
 * 
 * 
 */
public class CardStateApp extends AbstractCardStateApp {

	@Override
	public String getLabel() {
		// expose that we are running on a debug card
		return "SPE Debug Card"; //$NON-NLS-1$
	}

	@Override
	public String getSerialNumber() {
		// expose a stable filler serial number
		return "00000000000001"; //$NON-NLS-1$
	}

}
