/*
 * Runs a PACE test on the card connection: after the inherited steps, it obtains a native PACE
 * application, gives it the environment's password provider and the card's "PIN.CAN" PIN info,
 * performs it, then resets it.
 */
package de.obvara.security.smartcard.cardlet.tcos;

import de.obvara.security.environment.SecurityEnvironment;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.cardlet.CardConnectionCardlet;
import de.obvara.tr3110.pace.NativePaceApplication;

public class AppPaceCardlet extends CardConnectionCardlet<String> {

	public AppPaceCardlet() {
		super();
	}

	public AppPaceCardlet(ICardConnection cardConnection) {
		super(cardConnection);
	}

	@Override
	protected void basicPerform() throws Exception {
		super.basicPerform();
		// Reached only if the inherited steps return normally; an exception there skips the test.
		testPace();
	}

	protected void testPace() throws Exception {
		NativePaceApplication app = createCardApplication(NativePaceApplication.class);
		// No application means the test ends without error.
		if (app == null) {
			return;
		}
		try {
			app.setPasswordProvider(SecurityEnvironment.get().getPasswordProvider());
			app.setPinInfo(getCardProduct().getCardInfo().lookupPinInfo("PIN.CAN"));
			app.perform();
		} finally {
			// Runs even when a setter or perform throws.
			app.reset();
		}
	}

}
