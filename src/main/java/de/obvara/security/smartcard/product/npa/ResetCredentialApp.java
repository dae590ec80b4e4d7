/*
 * Resets a PIN's retry counter, but only when the reader supports secure PIN entry; otherwise
 * SpeRequiredException is thrown. The reset runs inside a PACE channel built with the PIN's
 * resetting PIN, passing no PIN bytes. It then selects the PIN's directory and sends a
 * reset-retry-counter command for its reference.
 */
package de.obvara.security.smartcard.product.npa;

import de.obvara.security.smartcard.app.common.AbstractResetCredentialApp;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.SpeRequiredException;
import de.obvara.security.smartcard.model.cmd.ICmdResetRetryCounter;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tr3110.pace.IPaceApplication;

public class ResetCredentialApp extends AbstractResetCredentialApp {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public ResetCredentialApp() {
		super();
	}

	@Override
	protected void basicBeginTransaction() throws CardApplicationException {
		/*
		 * The reset is done within a PACE channel established with the
		 * resetting PIN. For PIN.QSIG the signature terminal rights are
		 * requested.
		 */
		String oid = null;
		byte[] chat = null;
		// Only PIN.QSIG asks for the signature terminal rights; other PINs pass null OID and CHAT,
		// so the channel has no CHAT when create returns none.
		if ("PIN.QSIG".equals(getPinInfo().getId())) {
			oid = "0.4.0.127.0.7.3.1.2.3";
			chat = IPaceApplication.DD_SIGNATURE_TERMINAL;
		} 
		
		IPinInfo pinInfo = getPinInfo().getResettingPinInfo();
		// If the resetting PIN reference and OID match the current channel, no new channel is
		// built.
		NPATools.establishPaceChannel(getCardConnection(), pinInfo, null, oid,
				chat);
		// The PACE channel must exist before the base transaction work runs.
		super.basicBeginTransaction();
	}

	@Override
	protected void basicResetCredentialSpe() throws CardApplicationException {
		// The reset command refers to the PIN by reference, which is resolved in its own
		// directory.
		getFileSystem().selectDf(getPinInfo().getDirectory(), false);
		ICmdResetRetryCounter cmd = getCommand(ICmdResetRetryCounter.class);
		sendRequest(cmd, cmd.create(getPinInfo().getReference()));
	}

	@Override
	public void resetCredential() throws CardApplicationException {
		// Without secure PIN entry nothing is sent to the card.
		if (isSpeSupported()) {
			basicBeginTransaction();
			basicResetCredentialSpe();
		} else {
			throw new SpeRequiredException();
		}
	}

}
