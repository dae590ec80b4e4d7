package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.common.PinState;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;

/**
 * An iteration instance wrapping a {@link IPinInfo} and additional information
 * gathered from the card image.
 * 
 */
public class PinView {

	private final IPinInfo pinInfo;

	private final PinState pinState;

	private IMessageBundle messageBundle;

	private final PinState resettingPinState;

	/**
	 * Create a new pin view.
	 * 
	 * @param pinInfo
	 * @param pinState
	 *            The additional pin state gathered from the card
	 * @param resettingPinState
	 *            The additional PIN state of the pin that can reset the current
	 *            pin
	 */
	public PinView(IPinInfo pinInfo, PinState pinState,
			PinState resettingPinState) {
		super();
		this.pinInfo = pinInfo;
		this.pinState = pinState;
		this.resettingPinState = resettingPinState;
	}

	/**
	 * 
	 * @return The {@link IMessageBundle} associated with this view.
	 */
	public IMessageBundle getMessageBundle() {
		return messageBundle;
	}

	public IPinInfo getPinInfo() {
		return pinInfo;
	}

	public PinState getPinState() {
		return pinState;
	}

	public IPinInfo getResettingPinInfo() {
		return pinInfo.getResettingPinInfo();
	}

	public PinState getResettingPinState() {
		return resettingPinState;
	}

	/**
	 * Return true if this pin can be used to change pin.
	 * 
	 * @return true if the pin can be used to change the pin.
	 */
	public boolean isChangeable() {
		if (pinInfo.isFixed()) {
			return false;
		}
		return (pinState != null) && pinState.isChangeable();
	}

	/**
	 * Return true if this pin can be used in context.
	 * 
	 * @param context
	 * @return true if for this context can be used with the pin.
	 */
	public boolean isChangeable(String context) {
		if (StringTools.isEmpty(context)) {
			return isChangeable();
		}
		String check = pinInfo.lookupProperty("changeable." + context); //$NON-NLS-1$
		if (StringTools.isEmpty(check)) {
			// Same result as isChangeable().
			return !pinInfo.isFixed() && (pinState != null)
					&& pinState.isChangeable();
		}
		return Boolean.parseBoolean(check);
	}

	/**
	 * Return true if the pin can be used for initialization of pin information.
	 * 
	 * @return true if the pin can be used for initialization.
	 */
	public boolean isInitializable() {
		if (pinInfo.isFixed()) {
			return false;
		}
		return (pinState != null) && pinState.isInitializable();
	}

	/**
	 * Return true if this pin can be used in context for the pin to be
	 * initialized
	 * 
	 * @param context
	 * @return true if for this context can be used with the pin as the start
	 *         pin.
	 */
	public boolean isInitializable(String context) {
		if (StringTools.isEmpty(context)) {
			return isInitializable();
		}
		String check = pinInfo.lookupProperty("initializable." + context); //$NON-NLS-1$
		if (StringTools.isEmpty(check)) {
			return !pinInfo.isFixed() && (pinState != null)
					&& pinState.isInitializable();
		}
		return Boolean.parseBoolean(check);
	}

	/**
	 * A PIN is resettable only if its own state allows a reset and the resetting PIN's state can
	 * be verified.
	 */
	public boolean isResettable() {
		return (pinState != null) && pinState.isResettable()
				&& (resettingPinState != null)
				&& resettingPinState.isVerifiable();
	}

	/**
	 * The "resettable.<context>" property, when present, replaces both state checks.
	 */
	public boolean isResettable(String context) {
		if (StringTools.isEmpty(context)) {
			return isResettable();
		}
		String check = pinInfo.lookupProperty("resettable." + context); //$NON-NLS-1$
		if (StringTools.isEmpty(check)) {
			return (pinState != null) && pinState.isResettable()
					&& (resettingPinState != null)
					&& resettingPinState.isVerifiable();
		}
		return Boolean.parseBoolean(check);

	}

	/**
	 * 
	 * @return true if this PIN can be verified successfully
	 */
	public boolean isVerifiable() {
		return (pinState != null) && pinState.isVerifiable();
	}

	/**
	 * 
	 * @return true if this PIN can be verified successfully in <code>context</code>
	 */
	public boolean isVerifiable(String context) {
		if (StringTools.isEmpty(context)) {
			return isVerifiable();
		}
		String check = pinInfo.lookupProperty("verifiable." + context); //$NON-NLS-1$
		if (StringTools.isEmpty(check)) {
			return (pinState != null) && pinState.isVerifiable();
		}
		return Boolean.parseBoolean(check);

	}

	/**
	 * @param messageBundle
	 *            the messageBundle to set
	 */
	public void setMessageBundle(IMessageBundle messageBundle) {
		this.messageBundle = messageBundle;
	}

}
