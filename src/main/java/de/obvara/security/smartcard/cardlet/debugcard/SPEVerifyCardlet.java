/*
 * Checks how the card reader performs a secure-PIN-entry verify on the debug card. Each case sends
 * a verify command built from the PIN codec's template, with a single prompt, and compares the
 * command bytes the debug card recorded with an expected hex string. Failures are collected as
 * messages rather than thrown.
 */
package de.obvara.security.smartcard.cardlet.debugcard;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.common.PinCodecAscii;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.PinInfo;
import de.obvara.security.smartcard.model.app.CardAuthenticationTimeout;
import de.obvara.security.smartcard.model.cmd.ICmdVerify;
import de.obvara.security.smartcard.product.debug.DebugCardTools;
import de.obvara.tools.message.IMessage;

public class SPEVerifyCardlet extends SPECardlet {

	public SPEVerifyCardlet() {
		super();
	}

	public SPEVerifyCardlet(ICardConnection cardConnection) {
		super(cardConnection);
	}

	protected Object basicGetCardletContext() {
		StringBuilder result = new StringBuilder();
		result.append("Test: ");
		result.append("SPE verify");
		result.append("\n");
		result.append(getContextLabel());
		return result.toString();
	}

	protected void basicPerform() throws Exception {
		super.basicPerform();
		// Only the ASCII verify cases are run.
		testVerifyASCII();
	}

	/**
	 * Runs one verify case. The pin argument appears only in the context and prompt text; the
	 * reader gathers the actual digits.
	 */
	protected void sendVerify(IPinInfo pinInfo, String pin, String compare) {
		try {
			StringBuilder context = new StringBuilder();
			context.append("pinInfo: ");
			context.append(pinInfo.getPinCodec().toString());
			context.append("\n");
			context.append("pin: ");
			context.append(pin);
			context.append("\n");
			context.append("expectedResult: ");
			context.append(compare);
			// The case description is stored first, so the context still names this case if a
			// later step throws.
			setContextLabel(context.toString());
			ICmdVerify commandVerify = (ICmdVerify) createCommand(ICmdVerify.class);
			IMessage message = PACKAGE.Messages.getMessage("SPEVerifyCardlet.msgPin",
					getLabel(), pin);
			RequestAPDU request = commandVerify.create(pinInfo.getReference(),
					pinInfo.getPinCodec().getTemplate());
			// Verify needs a single prompt, so there is no branch on indirect support here.
			ResponseAPDU response = getPinEntryApplication().sendVerifyRequest(
					request, pinInfo.getPinCodec(), message);
			getCardProduct().checkResponse(request, response);
			// check the sent bytes
			String s = DebugCardTools.getSentApdu(getCardConnection());
			// A mismatch between the received and expected bytes is recorded with the received
			// text, and the next case still runs.
			if (!compare.equals(s)) {
				reportError(new RuntimeException("received: " + s));
			}
		} catch (CardAuthenticationTimeout e) {
			// retry after a timeout
			sendVerify(pinInfo, pin, compare);
		} catch (Exception e) {
			// Other failures are recorded and swallowed.
			reportError(e);
		}
	}

	public void testVerifyASCII() throws Exception {
		// One ASCII codec allowing 5 to 12 characters, tested at both limits with a 5-digit PIN
		// and a 12-digit PIN.
		PinCodecAscii template = new PinCodecAscii(-1, 5, 12);
		IPinInfo pinInfo = new PinInfo("", 135, template, null);
		sendVerify(pinInfo, "12345", "0020008705313233343500");
		sendVerify(pinInfo, "123456789012", "002000870C31323334353637383930313200");
	}
}
