/*
 * Checks how the card reader performs a secure-PIN-entry change of reference data, using the debug
 * card. Each case builds the command, chooses prompt captions according to whether the reader
 * supports indirect modify, and sends the request through the reader. It then compares the command
 * bytes the debug card recorded with an expected hex string. The ASCII, BCD and Format2 codec
 * groups run in that order, and any mismatch or error is recorded as an error message instead of
 * being thrown.
 */
package de.obvara.security.smartcard.cardlet.debugcard;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.cardterminal.IPinEntryApplication;
import de.obvara.security.smartcard.common.PinCodecAscii;
import de.obvara.security.smartcard.common.PinCodecBcd;
import de.obvara.security.smartcard.common.PinCodecFormat2;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.PinInfo;
import de.obvara.security.smartcard.model.app.CardAuthenticationTimeout;
import de.obvara.security.smartcard.model.cmd.ICmdChangeReferenceData;
import de.obvara.security.smartcard.product.debug.DebugCardTools;
import de.obvara.tools.message.IMessage;

public class SPEModifyCardlet extends SPECardlet {

	public SPEModifyCardlet() {
		super();
	}

	public SPEModifyCardlet(ICardConnection cardConnection) {
		super(cardConnection);
	}

	protected Object basicGetCardletContext() {
		StringBuilder result = new StringBuilder();
		result.append("Test: ");
		result.append("SPE modify");
		result.append("\n");
		result.append(getContextLabel());
		return result.toString();
	}

	/**
	 * The groups run one after another, and a failing case inside one group does not stop the
	 * later groups.
	 */
	protected void basicPerform() throws Exception {
		super.basicPerform();
		testModifyASCII();
		testModifyBCD();
		testModifyFormat2();
	}

	/**
	 * Runs one change case. When enterCurrentPin is true, the command carries two codec templates,
	 * one for the current PIN and one for the new PIN; otherwise it carries only the new-PIN
	 * template. A null oldPin means the reader is not asked for the current PIN.
	 */
	protected void sendChangeReferenceData(IPinInfo pinInfo,
			boolean enterCurrentPin, String oldPin, String newPin,
			String compare) {
		try {
			StringBuilder context = new StringBuilder();
			context.append("pinInfo: ");
			context.append(pinInfo.getPinCodec().toString());
			context.append("\n");
			context.append("enterCurrentPin: ");
			context.append(enterCurrentPin);
			context.append("\n");
			context.append("oldPin: ");
			context.append(oldPin);
			context.append("\n");
			context.append("newPin: ");
			context.append(newPin);
			context.append("\n");
			context.append("expectedResult: ");
			context.append(compare);
			// The case description is stored before anything is sent, so the cardlet context shows
			// the case even if a later step fails.
			setContextLabel(context.toString());
			RequestAPDU request;
			IMessage[] caption;
			ICmdChangeReferenceData commandChangeReferenceData = (ICmdChangeReferenceData) createCommand(ICmdChangeReferenceData.class);
			IPinEntryApplication application = getPinEntryApplication();
			IMessage messageOldPin = PACKAGE.Messages.getMessage("SPEModifyCardlet.msgOldPin",
					getLabel(), oldPin);
			IMessage messageNewPin = PACKAGE.Messages.getMessage("SPECardlet.msgNewPin", getLabel(),
					newPin);
			IMessage messageNewPinConfirmation = PACKAGE.Messages.getMessage(
					"SPECardlet.msgNewPinConfirmation", getLabel(), newPin);
			if (enterCurrentPin) {
				request = commandChangeReferenceData.create(pinInfo
						.getReference(), pinInfo.getPinCodec().getTemplate(),
						pinInfo.getPinCodec().getTemplate());
				if (oldPin == null) {
					// With indirect support the reader gets one caption per entry. Without it, the
					// prompts are merged into a single combined message.
					if (application.supportsPinModifyIndirect(pinInfo.getPinCodec())) {
						caption = new IMessage[] { messageNewPin,
								messageNewPinConfirmation };
					} else {
						caption = new IMessage[] { PACKAGE.Messages
								.getMessage("SPECardlet.biMessage",
										messageNewPin, messageNewPinConfirmation) };
					}
				} else {
					if (application.supportsPinModifyIndirect(pinInfo.getPinCodec())) {
						caption = new IMessage[] { messageOldPin, messageNewPin,
								messageNewPinConfirmation };
					} else {
						caption = new IMessage[] { PACKAGE.Messages
								.getMessage("SPECardlet.triMessage", messageOldPin,
										messageNewPin, messageNewPinConfirmation) };
					}
				}
			} else {
				request = commandChangeReferenceData.create(pinInfo
						.getReference(), pinInfo.getPinCodec().getTemplate());
				if (application.supportsPinModifyIndirect(pinInfo.getPinCodec())) {
					caption = new IMessage[] { messageNewPin,
							messageNewPinConfirmation };
				} else {
					caption = new IMessage[] { PACKAGE.Messages
							.getMessage("SPECardlet.biMessage", messageNewPin,
									messageNewPinConfirmation) };
				}
			}
			// The third argument is true only when the current PIN is entered and oldPin is
			// non-null. For example, the 6-byte block case with a null oldPin sends a two-template
			// command but asks only for the new PIN.
			ResponseAPDU response = application.sendModifyRequest(request, pinInfo
					.getPinCodec(), enterCurrentPin && (oldPin != null), caption);
			getCardProduct().checkResponse(request, response);
			// check the sent bytes
			String s = DebugCardTools.getSentApdu(getCardConnection());
			// The debug card reports the command it actually received. Any difference from the
			// expected string is logged together with the received text.
			if (!compare.equals(s)) {
				reportError(new RuntimeException("received: " + s));
			}
		} catch (CardAuthenticationTimeout e) {
			// retry after a timeout
			sendChangeReferenceData(pinInfo, enterCurrentPin, oldPin, newPin,
					compare);
		} catch (Exception e) {
			// Every other failure is recorded and swallowed, so the next case still runs.
			reportError(e);
		}
	}

	public void testModifyASCII() throws Exception {
		// The same PIN info serves the first six cases. Only the codec changes further down.
		IPinInfo pinInfo = new PinInfo("", 131,
				new PinCodecAscii(-1, 4, 16), null);
		sendChangeReferenceData(pinInfo, true, "1234", "1234",
				"0024008308313233343132333400");
		sendChangeReferenceData(pinInfo, true, "12345678", "12345678",
				"00240083103132333435363738313233343536373800");
		// The longest case uses a 15-digit PIN when isReinerSCT() is true, and a 16-digit one
		// otherwise. The expected bytes change to match.
		if (isReinerSCT()) {
			sendChangeReferenceData(pinInfo, true, "123456789012345",
					"123456789012345",
					"002400831E31323334353637383930313233343531323334353637383930313233343500");
		} else {
			sendChangeReferenceData(pinInfo, true, "1234567890123456",
					"1234567890123456",
					"0024008320313233343536373839303132333435363132333435363738393031323334353600");
		}
		sendChangeReferenceData(pinInfo, false, null, "1234",
				"00240183043132333400");
		// With enterCurrentPin false, the old PIN here only affects the context text, because the
		// command has a single template and the reader is not asked for it.
		sendChangeReferenceData(pinInfo, false, "12345678", "12345678",
				"0024018308313233343536373800");
		if (isReinerSCT()) {
			sendChangeReferenceData(pinInfo, false, null, "123456789012345",
					"002401830F31323334353637383930313233343500");
		} else {
			sendChangeReferenceData(pinInfo, false, null, "1234567890123456",
					"00240183103132333435363738393031323334353600");
		}
		PinCodecAscii pinCodec;
		// A fixed-length codec of block size 6 with insertion offset 6 for the new PIN.
		pinCodec = new PinCodecAscii(-1, 6, 6);
		pinCodec.setBlockSize(6);
		pinCodec.setInsertionOffsetNew(6);
		pinInfo = new PinInfo("", 131, pinCodec, null);
		sendChangeReferenceData(pinInfo, true, null, "123456",
				"002400830C00000000000031323334353600");
		// A block size of 8 for PINs of 4 to 8 characters, used to check padding against a
		// full-length PIN.
		pinCodec = new PinCodecAscii(-1, 4, 8);
		pinCodec.setBlockSize(8);
		pinInfo = new PinInfo("", 131, pinCodec, null);
		sendChangeReferenceData(pinInfo, true, "1234", "1234",
				"00240083103132333400000000313233340000000000");
		sendChangeReferenceData(pinInfo, true, "12345678", "12345678",
				"00240083103132333435363738313233343536373800");
	}

	public void testModifyBCD() throws Exception {
		IPinInfo pinInfo = new PinInfo("", 131, new PinCodecBcd(
				-1, 16, 16), null);
		// One BCD case with a 16-digit PIN entered as both current and new.
		sendChangeReferenceData(pinInfo, true, "1234567890123456",
				"1234567890123456",
				"00240083101234567890123456123456789012345600");
	}

	public void testModifyFormat2() throws Exception {
		IPinInfo pinInfo = new PinInfo("", 131,
				new PinCodecFormat2(-1, 5, 12), null);
		// Format2 cases at both ends of the codec's range: a 5-digit PIN and a 12-digit PIN.
		sendChangeReferenceData(pinInfo, true, "12345", "12345",
				"00240083102512345FFFFFFFFF2512345FFFFFFFFF00");
		sendChangeReferenceData(pinInfo, true, "123456789012",
				"123456789012",
				"00240083102C123456789012FF2C123456789012FF00");
	}
}
