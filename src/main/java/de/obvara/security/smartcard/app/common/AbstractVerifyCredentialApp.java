/*
 * Verify-credential card application that registers under the IVerifyCredentialApplication type,
 * uses its own message bundle and prompt prefix, and removes fixed PINs from the PIN list it is
 * given.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.message.IMessageBundle;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link IVerifyCredentialApplication}.
 * 
 */
public abstract class AbstractVerifyCredentialApp extends AbstractCredentialApp
		implements IVerifyCredentialApplication {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	@Override
	protected IPinInfo[] filterPinInfos(IPinInfo[] pinInfos)
			throws CardApplicationException {
		List<IPinInfo> result = new ArrayList<IPinInfo>();
		IPinStateApplication pinStateApplication = (IPinStateApplication) getCardProduct()
				.createCardApplication(getCardConnection(),
						IPinStateApplication.class);
		// Only PINs whose isFixed is false are kept, in input order; an empty input, or one
		// holding only fixed PINs, yields an empty array.
		for (IPinInfo pinInfo : pinInfos) {
			if (!pinInfo.isFixed()) {
				result.add(pinInfo);
			}
		}
		return result.toArray(new IPinInfo[result.size()]);
	}

	@Override
	protected Class<? extends ICardApplication> getCardApplicationType() {
		return IVerifyCredentialApplication.class;
	}

	@Override
	protected IMessageBundle getMessageBundle() {
		return Msg;
	}

	@Override
	protected String getMsgPromptCodePrefix() {
		// Prefix for this application's prompt message codes.
		return "VerifyCredentialApp";
	}
}
