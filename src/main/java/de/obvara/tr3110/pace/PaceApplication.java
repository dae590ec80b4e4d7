/*
 * Wraps a second IPaceApplication and forwards the PACE calls to it, chosen once when initialize
 * runs. initialize first runs the base initialization and then createRealApp. createRealApp asks
 * the connected card terminal's product for an implementation and falls back to a
 * NativePaceApplication on the same card product and connection. Every forwarding method needs
 * initialize to have run first, because until then realApplication is null.
 * getAuthenticationPinInfo is not forwarded.
 */
package de.obvara.tr3110.pace;

import de.obvara.security.smartcard.cardterminal.CardTerminalTools;
import de.obvara.security.smartcard.cardterminal.ICardTerminalProduct;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationAdapter;
import de.obvara.security.smartcard.model.app.CardApplicationException;

import javax.annotation.PostConstruct;

public class PaceApplication extends CardApplicationAdapter implements
		IPaceApplication {

	private IPaceApplication realApplication;

	/**
	 * Depending on the type of card terminal used, a native or emulated
	 * application needs to be created.
	 */
	protected IPaceApplication createRealApp() throws CardApplicationException {
		IPaceApplication result = null;
		ICardTerminalProduct cardTerminalProduct = CardTerminalTools
				.getCardTerminalProduct(getCardConnection());
		try {
			result = cardTerminalProduct.createCardApplication(
					getCardConnection(), IPaceApplication.class);
		} catch (Exception e) {
			// ignored
		}
		// The fallback is taken in three cases: creation threw (the exception is swallowed and
		// result stays null), it returned null, or it reports no PACE support. An exception from
		// supportsPace itself is not caught and propagates.
		if (result == null || !result.supportsPace()) {
			NativePaceApplication natxive = new NativePaceApplication();
			natxive.setCardProduct(getCardProduct());
			natxive.setCardConnection(getCardConnection());
			natxive.initialize();
			result = natxive;
		}
		return result;
	}

	@Override
	public void destroyPaceChannel() throws CardApplicationException {
		realApplication.destroyPaceChannel();
	}

	@Override
	public PaceOutputEstablishChannel establishPaceChannel(
			PaceInputEstablishChannel input) throws CardApplicationException {
		return realApplication.establishPaceChannel(input);
	}

	@Override
	public IPinInfo getAuthenticationPinInfo() {
		// Answers null directly instead of asking the wrapped application.
		return null;
	}

	@Override
	protected String getMsgPromptCodePrefix() {
		return "PaceApp";
	}

	@Override
	protected Class<? extends ICardApplication> getCardApplicationType() {
		return IPaceApplication.class;
	}

	@PostConstruct
	@Override
	public void initialize() throws CardApplicationException {
		super.initialize();
		// Until this assignment every forwarding method below throws NullPointerException.
		realApplication = createRealApp();
	}

	@Override
	public boolean isNative() {
		return realApplication.isNative();
	}

	@Override
	public boolean supportsDestroy() throws CardApplicationException {
		return realApplication.supportsDestroy();
	}

	@Override
	public boolean supportsEid() throws CardApplicationException {
		return realApplication.supportsEid();
	}

	@Override
	public boolean supportsESign() throws CardApplicationException {
		return realApplication.supportsESign();
	}

	@Override
	public boolean supportsPace() throws CardApplicationException {
		return realApplication.supportsPace();
	}

}
