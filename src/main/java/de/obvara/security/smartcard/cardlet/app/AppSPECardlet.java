/*
 * Tests PIN verification through secure PIN entry. For each eligible PIN it asks for the current
 * PIN, changes it to a predictable digit sequence, and has the user enter that sequence through
 * pinVerify with a prompt that shows it. It repeats this with a maximum-length sequence when the
 * codec allows, and then restores the original PIN. As in the change-credential test, workingPin
 * tracks the card's current PIN so a restore can follow any failure. If a change or restore fails,
 * the shared password cache is cleared, and a failed restore also shows the PIN now on the card
 * before rethrowing.
 */
package de.obvara.security.smartcard.cardlet.app;

import de.obvara.security.smartcard.app.common.IChangeCredentialApplication;
import de.obvara.security.smartcard.app.common.IPinStateApplication;
import de.obvara.security.smartcard.app.common.IVerifyCredentialApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.common.IPinCodec;
import de.obvara.security.smartcard.common.PinState;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardApplicationTools;
import de.obvara.security.smartcard.model.app.CardAuthenticationCanceledException;
import de.obvara.tools.activity.IPrompter;
import de.obvara.tools.activity.RequestConfirmation;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.lang.LangTools;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.MessageTools;

import java.security.GeneralSecurityException;

public class AppSPECardlet extends AppCommonCardlet {

	public AppSPECardlet() {
		super();
	}

	public AppSPECardlet(ICardConnection connection) {
		super(connection);
	}

	@Override
	protected void basicPerform() throws Exception {
		super.basicPerform();
		testSPE();
		log("Secure PIN Entry tests finished successfully.");
	}

	/**
	 * Builds the sequence digit i % 10 for i from 1 to length: length 4 gives "1234" and length 12
	 * gives "123456789012". Lengths above 16 are capped at 15 when isReinerSCT() is true and at 16
	 * otherwise.
	 */
	protected Secret generateSecret(int length) {
		if (length > 16) {
			if (isReinerSCT()) {
				length = 15;
			} else {
				length = 16;
			}
		}
		StringBuilder b = new StringBuilder();
		for (int i = 1; i <= length; i++) {
			b.append(i % 10);
		}
		return Secret.hide(b.toString().toCharArray());
	}

	protected void testSPE() throws Exception {
		IVerifyCredentialApplication pinVerify = (IVerifyCredentialApplication) createCardApplication(IVerifyCredentialApplication.class);
		IPinStateApplication pinState = (IPinStateApplication) createCardApplication(IPinStateApplication.class);
		// A PIN is tested only when the PIN entry application supports verify for its codec, the
		// PIN is neither a reset PIN nor fixed, and its state is both verifiable and changeable.
		for (IPinInfo info : pinState.getSupportedPinInfos()) {
			PinState state = pinState.getPinState(info);
			if (!getPinEntryApplication().supportsPinVerify(info.getPinCodec())) {
				continue;
			}
			if (info.isResetPinInfo() || info.isFixed()) {
				continue;
			}
			if (!state.isVerifiable()) {
				continue;
			}
			if (!state.isChangeable()) {
				continue;
			}
			testSPE(pinVerify, info);
		}
	}

	protected void testSPE(IVerifyCredentialApplication pinVerify,
			IPinInfo info) throws Exception {
		((IPrompter) getPasswordProvider(info)).setMessage(CardApplicationTools.getAuthenticationPrompt(getCard(), info, null, false));
		Secret password = getPasswordProvider(info).getPassword();
		if (password == null) {
			throw new CardAuthenticationCanceledException();
		}
		Secret workingPin = password;
		IPinCodec codec = info.getPinCodec();

		IChangeCredentialApplication pinManagement = (IChangeCredentialApplication) createCardApplication(IChangeCredentialApplication.class);

		// If the user's PIN already equals the generated sequence, the first change is skipped and
		// workingPin stays at the entered password.
		Secret newPin = generateSecret(codec.getMinCharacters());
		try {
			if (!LangTools.equals(password, newPin)) {
				pinManagement.setOldPin(password);
				pinManagement.setNewPin(newPin);
				pinManagement.setPinInfo(info);
				pinManagement.changeCredential();
				workingPin = newPin;
				pinManagement.reset();
			}
		} catch (CardApplicationException ex) {
			// A failed first change clears every cached password for the card and rethrows without
			// a restore, since workingPin was never advanced.
			clearPasswordProvider();
			throw ex;
		}

		try {
			// The prompt shows the test PIN so the user can type it on the reader. The verify
			// succeeds only if the card now holds that sequence.
			pinVerify.setAuthenticationPrompt("enter test pin: " + workingPin.getString());
			pinVerify.setPinInfo(info);
			pinVerify.authenticate();
			pinVerify.reset();
			// The second round runs only when the minimum and maximum differ. For example, min 4
			// and max 8 verifies "1234" and then "12345678".
			if (codec.getMinCharacters() < codec.getMaxCharacters()) {
				newPin = generateSecret(codec.getMaxCharacters());
				pinManagement.setOldPin(workingPin);
				pinManagement.setNewPin(newPin);
				pinManagement.setPinInfo(info);
				pinManagement.changeCredential();
				workingPin = newPin;
				pinManagement.reset();
				pinVerify.setAuthenticationPrompt("enter test pin: " + workingPin.getString());
				pinVerify.setPinInfo(info);
				pinVerify.authenticate();
				pinVerify.reset();
			}
		} catch (Throwable e) {
			try {
				if (!LangTools.equals(password, workingPin)) {
					pinManagement.setOldPin(workingPin);
					pinManagement.setNewPin(password);
					pinManagement.setPinInfo(info);
					pinManagement.changeCredential();
				}
			} catch (CardApplicationException ex) {
				clearPasswordProvider();
				IMessage title = MessageTools
						.createMessage("", "Schwerwiegender Fehler");
				try {
					IMessage message = MessageTools.createMessage("", getLabel() +
							"\n\nDie PIN der Karte '' konnte nicht auf den Ursprungswert zurückgesetzt werden. Die aktuelle PIN lautet:\n'" + workingPin.getString() + "'\n");
					RequestConfirmation.requestAcknowledge(null, title,
							message, 10);
				} catch (GeneralSecurityException ex2) {
					//
				}
				throw ex;
			}
			throw e;
		}
		// On the normal path this restores the original PIN and is skipped when the card already
		// holds it.
		try {
			if (!LangTools.equals(password, workingPin)) {
				pinManagement.setOldPin(workingPin);
				pinManagement.setNewPin(password);
				pinManagement.setPinInfo(info);
				pinManagement.changeCredential();
			}
		} catch (CardApplicationException ex) {
			clearPasswordProvider();
			IMessage title = MessageTools
					.createMessage("", "Schwerwiegender Fehler");
			try {
				IMessage message = MessageTools.createMessage("", getLabel() +
						"\n\nDie PIN der Karte '' konnte nicht auf den Ursprungswert zurückgesetzt werden. Die aktuelle PIN lautet:\n'" + workingPin.getString() + "'\n");
				RequestConfirmation.requestAcknowledge(null, title, message,
						10);
			} catch (GeneralSecurityException ex2) {
				//
			}
			throw ex;
		}
	}
}
