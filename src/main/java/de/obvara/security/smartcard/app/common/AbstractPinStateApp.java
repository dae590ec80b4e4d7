/*
 * Fills in the card application settings that PIN state applications share: no authentication PIN,
 * IPinStateApplication as the application type, and the prompt key prefix.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationAdapter;

/**
 * Common base of the applications telling PIN states (implemented per card product).
 */
public abstract class AbstractPinStateApp extends CardApplicationAdapter implements IPinStateApplication {

	protected AbstractPinStateApp() {
		super();
	}

	@Override
	protected IPinInfo getAuthenticationPinInfo() {
		// Returning null reports that this application has no authentication PIN.
		return null;
	}

	@Override
	protected Class<? extends ICardApplication> getCardApplicationType() {
		return IPinStateApplication.class;
	}

	@Override
	protected String getMsgPromptCodePrefix() {
		return "PinStateApp"; //$NON-NLS-1$
	}
}
