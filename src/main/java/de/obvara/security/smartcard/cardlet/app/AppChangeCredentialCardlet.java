/*
 * Tests PIN changes on the card. For each non-fixed, changeable PIN it asks the user for the
 * current PIN, changes it to a random numeric PIN of the codec's minimum length, then to one of
 * maximum length if the range allows, and finally changes it back to the original. workingPin
 * tracks the PIN currently on the card, so the restore starts from the right value after success
 * and after any failure. If the restore itself fails, an acknowledgement message holding the PIN
 * left on the card is shown and the card error is rethrown.
 */
package de.obvara.security.smartcard.cardlet.app;

import de.obvara.security.smartcard.app.common.IChangeCredentialApplication;
import de.obvara.security.smartcard.app.common.IPinStateApplication;
import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.ICardConnection;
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
import java.security.SecureRandom;

public class AppChangeCredentialCardlet extends AppCommonCardlet {

	public AppChangeCredentialCardlet() {
		super();
	}

	public AppChangeCredentialCardlet(ICardConnection connection) {
		super(connection);
	}

	@Override
	protected void basicPerform() throws Exception {
		super.basicPerform();
		testCredentialChange();
		log("credential change application tests finished successfully.");
	}

	/**
	 * Appends length random decimal digits drawn from SecureRandom, so length 4 might give "0725",
	 * and length 0 yields an empty secret.
	 */
	protected Secret generateSecret(int length) {
		SecureRandom random = new SecureRandom();
		StringBuilder b = new StringBuilder();
		for (int i = 1; i <= length; i++) {
			b.append(random.nextInt(10));
		}
		return Secret.hide(b.toString().toCharArray());
	}

	protected void testCredentialChange() throws Exception {
		IChangeCredentialApplication pinManagement = (IChangeCredentialApplication) createCardApplication(IChangeCredentialApplication.class);
		IPinStateApplication application = (IPinStateApplication) createCardApplication(IPinStateApplication.class);
		// Skips PINs that are fixed or that the PIN state application reports as not changeable.
		// The cast below requires the provider from getPasswordProvider to implement IPrompter.
		for (IPinInfo info : pinManagement.getSupportedPinInfos()) {
			if (info.isFixed()) {
				continue;
			}
			if (!application.getPinState(info).isChangeable()) {
				continue;
			}
			((IPrompter) getPasswordProvider(info)).setMessage(CardApplicationTools.getAuthenticationPrompt(getCard(), info, null, false));
			// A null password counts as a cancel and ends the whole test with
			// CardAuthenticationCanceledException rather than skipping this PIN.
			Secret password = getPasswordProvider(info).getPassword();
			if (password == null) {
				throw new CardAuthenticationCanceledException();
			}
			testCredentialChange(pinManagement, info, password);
		}
	}

	private void testCredentialChange(
			IChangeCredentialApplication pinManagement, IPinInfo info,
			Secret oldPin) throws CardException, CardApplicationException {
		log("test change pin " + info);
		// workingPin advances only after changeCredential returns, so on failure it still names
		// the PIN the card holds.
		Secret workingPin = oldPin;
		try {
			Secret newPin = generateSecret(info.getPinCodec().getMinCharacters());
			pinManagement.setOldPin(workingPin);
			pinManagement.setNewPin(newPin);
			pinManagement.setPinInfo(info);
			pinManagement.changeCredential();
			workingPin = newPin;
			// reset clears the application before the next change sets the old PIN, the new PIN
			// and the PIN info again.
			pinManagement.reset();
			// The second change runs only when the bounds differ. With min 4 and max 8 the card
			// gets a 4-digit and then an 8-digit PIN; with min = max = 6 there is a single change.
			if (info.getPinCodec().getMinCharacters() < info.getPinCodec()
					.getMaxCharacters()) {
				newPin = generateSecret(info.getPinCodec().getMaxCharacters());
				pinManagement.setOldPin(workingPin);
				pinManagement.setNewPin(newPin);
				pinManagement.setPinInfo(info);
				pinManagement.changeCredential();
				workingPin = newPin;
				pinManagement.reset();
			}
		} catch (Throwable e) {
			try {
				if (!LangTools.equals(oldPin, workingPin)) {
					pinManagement.setOldPin(workingPin);
					pinManagement.setNewPin(oldPin);
					pinManagement.setPinInfo(info);
					pinManagement.changeCredential();
				}
			} catch (CardApplicationException ex) {
				IMessage title = MessageTools
						.createMessage("", "Schwerwiegender Fehler");
				try {
					IMessage message = MessageTools
							.createMessage(
									"",
									getLabel()
											+ "\n\nDie PIN der Karte '' konnte nicht auf den Ursprungswert zurückgesetzt werden. "
											+ "Die aktuelle PIN lautet:\n'"
											+ workingPin.getString() + "'\n");

					// A GeneralSecurityException from building or showing the message is swallowed
					// so that the card error still propagates.
					RequestConfirmation.requestAcknowledge(null, title,
							message, 10);

				} catch (GeneralSecurityException ex2) {
					//
				}
				throw ex;
			}
			throw e;
		}
		// On the normal path this restores the original PIN, and is skipped when both PINs are
		// equal.
		try {
			if (!LangTools.equals(oldPin, workingPin)) {
				pinManagement.setOldPin(workingPin);
				pinManagement.setNewPin(oldPin);
				pinManagement.setPinInfo(info);
				pinManagement.changeCredential();
			}
		} catch (CardApplicationException ex) {
			IMessage title = MessageTools
					.createMessage("", "Schwerwiegender Fehler");
			try {
				IMessage message = MessageTools
						.createMessage(
								"",
								getLabel()
										+ "\n\nDie PIN der Karte '' konnte nicht auf den Ursprungswert zurückgesetzt werden. Die aktuelle PIN lautet:\n'"
										+ workingPin.getString() + "'\n");
				RequestConfirmation.requestAcknowledge(null, title, message,
						10);
			} catch (GeneralSecurityException ex2) {
				//
			}
			throw ex;
		}
	}

}
