package de.obvara.security.smartcard.model;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;

/**
 * Base class for {@link CiCardInfo} builders. Subclasses may extend
 * {@link #process(CiCardInfo)} to fill in the card model.
 */
public class CiCardInfoBuilder {

	static final String LABEL_SUFFIX = ".label";

	protected void configPinInfoLabel(CiCardInfo cardInfo, PinInfo pinInfo,
			String pinNumber) {
		// Precedence: a bundle message "<pinId>.label", then pinNumber, then the pin id itself.
		String label = null;
		IMessageBundle messageBundle = cardInfo.getMessageBundle();
		if (messageBundle != null) {
			IMessage pinLabel = messageBundle.getMessage(
					pinInfo.getId() + LABEL_SUFFIX, new Object[0]);
			// A null pattern means the bundle has no entry for the key, so it falls back instead
			// of using a placeholder string.
			if (pinLabel.getPattern() != null) {
				label = pinLabel.getString();
			}
		}
		if (label == null) {
			label = pinNumber;
		}
		if (label == null) {
			label = pinInfo.getId();
		}
		pinInfo.setLabel(label);
	}

	public void process(CiCardInfo model) throws ConfigurationException {
		// nothing to do here without further configuration
	}

}
