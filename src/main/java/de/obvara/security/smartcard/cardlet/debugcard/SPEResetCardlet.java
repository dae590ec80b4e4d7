/*
 * Checks how the card reader performs a secure-PIN-entry reset of the retry counter on the debug
 * card. The resetting PIN info decides the path: either only the resetting code is entered, as a
 * verify-style request, or the resetting code and a new PIN are entered, as a modify-style
 * request. The bytes the debug card received are then compared with an expected hex string.
 * Failures are recorded as messages rather than thrown.
 */
package de.obvara.security.smartcard.cardlet.debugcard;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.cardterminal.IPinEntryApplication;
import de.obvara.security.smartcard.common.PinCodecAscii;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.PinInfo;
import de.obvara.security.smartcard.model.app.CardAuthenticationTimeout;
import de.obvara.security.smartcard.model.cmd.ICmdResetRetryCounter;
import de.obvara.security.smartcard.product.debug.DebugCardTools;
import de.obvara.tools.message.IMessage;

public class SPEResetCardlet extends SPECardlet {

	public SPEResetCardlet() {
		super();
	}

	public SPEResetCardlet(ICardConnection cardConnection) {
		super(cardConnection);
	}

	protected Object basicGetCardletContext() {
		StringBuilder result = new StringBuilder();
		result.append("Test: ");
		result.append("SPE reset");
		result.append("\n");
		result.append(getContextLabel());
		return result.toString();
	}

	protected void basicPerform() throws Exception {
		super.basicPerform();
		// Only the ASCII reset case is run.
		testResetASCII();
	}

	/**
	 * Runs one reset case. The puk and pinNew strings appear only in the case context and the
	 * prompt texts. The PIN digits themselves are entered on the reader.
	 */
	protected void sendResetRetryCounter(IPinInfo pinInfo, String puk,
			String pinNew, String compare) {
		try {
			StringBuilder context = new StringBuilder();
			context.append("pinInfo: ");
			context.append(pinInfo.getPinCodec().toString());
			context.append("\n");
			context.append("puk: ");
			context.append(puk);
			context.append("\n");
			context.append("newPin: ");
			context.append(pinNew);
			context.append("\n");
			context.append("expectedResult: ");
			context.append(compare);
			setContextLabel(context.toString());
			// The resetting PIN info read here decides which command form and which reader call
			// are used below.
			IPinInfo resetPinInfo = pinInfo.getResettingPinInfo();
			RequestAPDU request;
			ResponseAPDU response;
			ICmdResetRetryCounter commandRetryCounter = (ICmdResetRetryCounter) createCommand(ICmdResetRetryCounter.class);
			IPinEntryApplication application = getPinEntryApplication();
			IMessage messagePuk = PACKAGE.Messages.getMessage("SPEResetCardlet.msgPuk",
					getLabel(), puk);
			IMessage messageNewPin = PACKAGE.Messages.getMessage("SPECardlet.msgNewPin",
					getLabel(), pinNew);
			IMessage messageNewPinConfirmation = PACKAGE.Messages.getMessage(
					"SPECardlet.msgNewPinConfirmation", getLabel(), pinNew);
			// In reset-only mode the command carries one template, and the reader shows only the
			// resetting-code prompt.
			if (resetPinInfo.isResetRetryCounterOnly()) {
				request = commandRetryCounter.createWithResettingCode(pinInfo
						.getReference(), pinInfo.getPinCodec().getTemplate());
				response = application.sendVerifyRequest(request, pinInfo
						.getPinCodec(), messagePuk);
			} else {
				// Otherwise the command carries two templates. The true flag below asks the reader
				// for the resetting code before the new PIN and its confirmation.
				request = commandRetryCounter.create(pinInfo.getReference(),
						pinInfo.getPinCodec().getTemplate(), pinInfo
								.getPinCodec().getTemplate());
				IMessage[] caption;
				// With indirect support each of the three prompts is passed on its own; otherwise
				// they are merged into one message.
				if (application.supportsPinModifyIndirect(pinInfo.getPinCodec())) {
					caption = new IMessage[] { messagePuk, messageNewPin,
							messageNewPinConfirmation };
				} else {
					caption = new IMessage[] { PACKAGE.Messages
							.getMessage("SPECardlet.triMessage", messagePuk,
									messageNewPin, messageNewPinConfirmation) };
				}
				response = application.sendModifyRequest(request, pinInfo
						.getPinCodec(), true, caption);
			}
			getCardProduct().checkResponse(request, response);
			// check the sent bytes
			String s = DebugCardTools.getSentApdu(getCardConnection());
			// Compares the command the debug card received with the expected hex string, and logs
			// any mismatch.
			if (!compare.equals(s)) {
				reportError(new RuntimeException("received: " + s));
			}
		} catch (CardAuthenticationTimeout e) {
			// retry after a timeout
			sendResetRetryCounter(pinInfo, puk, pinNew, compare);
		} catch (Exception e) {
			// Other failures are recorded and not rethrown.
			reportError(e);
		}
	}

	public void testResetASCII() throws Exception {
		IPinInfo pinInfo = new PinInfo("", 131,
				new PinCodecAscii(-1, 6, 64), null);
		// The reset PIN info is created before the send. The send reads the resetting info from
		// pinInfo and picks its branch by isResetRetryCounterOnly().
		PinInfo.createResetPinInfo(pinInfo, "",
				131, new PinCodecAscii(-1, 6, 64), null, false);
		sendResetRetryCounter(pinInfo, "123456", "12345678",
				"002C00830E313233343536313233343536373800");
	}

}
