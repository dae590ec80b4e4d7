package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.common.ICCSN;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationAdapter;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;

/**
 * A state app is an app *only* used to inspect card states.
 * <p/>
 */
public abstract class AbstractCardStateApp extends CardApplicationAdapter implements ICardStateApplication {

	/**
	 * Own bundle, so prompt codes resolve against this package's messages.
	 */
	static final private IMessageBundle Msg = PACKAGE.Messages;

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * de.obvara.security.smartcard.app.common.ICardStateApplication#getAuthenticationPinInfo
	 * ()
	 */
	@Override
	public IPinInfo getAuthenticationPinInfo() {
		// State apps only inspect the card and need no PIN.
		return null;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * de.obvara.security.smartcard.model.app.CardApplicationAdapter#getCardApplicationType()
	 */
	@Override
	protected Class<? extends ICardApplication> getCardApplicationType() {
		return ICardStateApplication.class;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * de.obvara.security.smartcard.app.common.ICardStateApplication#getFirmwareVersion()
	 */
	@Override
	public String getFirmwareVersion() {
		// Fixed value for products that cannot report a firmware version.
		return "1.0";
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * de.obvara.security.smartcard.app.common.ICardStateApplication#getHardwareVersion()
	 */
	@Override
	public String getHardwareVersion() {
		return "1.0";
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * de.obvara.security.smartcard.app.common.ICardStateApplication#getICCSN()
	 */
	@Override
	public ICCSN getICCSN() throws CardApplicationException {
		// Default when the card provides no serial number object; callers must handle null.
		return null;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * de.obvara.security.smartcard.app.common.ICardStateApplication#getIssuer()
	 */
	@Override
	public String getIssuer() throws CardApplicationException {
		return getCardProduct().getIssuer();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * de.obvara.security.smartcard.app.common.ICardStateApplication#getLabel()
	 */
	@Override
	public String getLabel() throws CardApplicationException {
		// Label and name are the same unless a subclass overrides one of them.
		return getName();
	}

	/**
	 * @return The message bundle.
	 *
	 * @see de.obvara.security.smartcard.model.app.CardApplicationAdapter#getMessageBundle()
	 */
	@Override
	protected IMessageBundle getMessageBundle() {
		return Msg;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * de.obvara.security.smartcard.model.app.CardApplicationAdapter#getMsgPromptCodePrefix()
	 */
	@Override
	protected String getMsgPromptCodePrefix() {
		return "CardStateApp";
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see de.obvara.security.smartcard.app.common.ICardStateApplication#getName()
	 */
	@Override
	public String getName() throws CardApplicationException {
		return getCardProduct().getName();
	}

	/**
	 * Check if the provided serialNumber argument matches this application.
	 *
	 * @param serialNumber
	 * @return <code>true</code> if the provided serialNumber matches this
	 *         application.
	 */
	@Override
	public boolean matchSerialNumber(String serialNumber) throws CardApplicationException {
		// Null or empty input never matches, even when the card's serial number is empty too.
		if (StringTools.isEmpty(serialNumber)) {
			return false;
		}
		// Exact, case-sensitive comparison against the card's serial number.
		return getSerialNumber().equals(serialNumber);
	}

}
