package de.obvara.security.smartcard.os.gematik.g1;

import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.ICardTransmitter;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * Helpers for gematik generation 1 cards (eGK, HBA).
 */
public class EGKTools {

	/**
	 * The PIN state as the card reports it for a VERIFY without data in the PIN's directory
	 * (9000 verified, 63Cx tries left, 62xx transport state); the status is not checked.
	 */
	public static ResponseAPDU getPinState(IFileSystemApplication fileSystem, ICardTransmitter transmitter,
			IPinInfo pinInfo) throws CardApplicationException {
		// VERIFY without data refers to a PIN in the current directory, so the PIN's DF is
		// selected first.
		fileSystem.selectDf(pinInfo.getDirectory(), false);
		try {
			// Transport errors are rethrown as CardApplicationException; status words are passed
			// back unchecked.
			return transmitter.transmit(new RequestAPDU(0x00, 0x20, 0x00, pinInfo.getReference(), null, false));
		} catch (CardException e) {
			throw CardApplicationException.create(e);
		}
	}

	private EGKTools() {
	}
}
