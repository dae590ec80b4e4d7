package de.obvara.security.smartcard.product.dgn.v050sc35;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.CiCardProduct;
import de.obvara.security.smartcard.model.ICardProductFactory;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.os.starcos.v35.Starcos35Tools;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.message.IMessageBundle;

import java.util.Arrays;

/**
 * Card product for Starcos 3.5 cards, accepted only for the listed single, batch, mass and test
 * image IDs.
 */
public class CardProduct extends CiCardProduct {

	// supported image IDs
	private static final byte[] ID_SC35_SINGLE = HexTools
			.hexStringToBytes("0200000b"); //$NON-NLS-1$
	
	private static final byte[] ID_SC35_BATCH = HexTools
			.hexStringToBytes("0200000c"); //$NON-NLS-1$

	private static final byte[] ID_SC35_MASS = HexTools
			.hexStringToBytes("0200000e"); //$NON-NLS-1$

	// test cards
	private static final byte[] ID_SC35_SINGLE_TEST = HexTools
			.hexStringToBytes("00c09b0b"); //$NON-NLS-1$
	
	private static final byte[] ID_SC35_BATCH_TEST = HexTools
			.hexStringToBytes("00c09b0c"); //$NON-NLS-1$

	
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Serial number prefixes used by CardStateApp to select the card type label.
	 */
	public static final String PREFIX_ARZT = "8027600108"; //$NON-NLS-1$
	
	public static final String PREFIX_PT = "8027600109"; //$NON-NLS-1$
	
	public static final String PREFIX_ZA = "8027600110"; //$NON-NLS-1$

	public static final String PREFIX_SERVICE = "927600353"; //$NON-NLS-1$

	/**
	 * Check, if this product can be accepted. First checks the image ID attribute.
	 * 
	 * @param cardProductFactory
	 * @param cardConnection
	 * @return true if the given image ID is supported.
	 */
	@Override
	public boolean accept(ICardProductFactory cardProductFactory, ICardConnection cardConnection) throws CardApplicationException {
		// Rejected before the super check, so other products can still claim the card.
		if (!checkImageId(cardConnection, ID_SC35_SINGLE, ID_SC35_BATCH, ID_SC35_MASS, ID_SC35_SINGLE_TEST, ID_SC35_BATCH_TEST)) {
			return false;
		}
		return super.accept(cardProductFactory, cardConnection);
	}

	/**
	 * This function checks if the image ID of the card (first four bytes of the image ID) is identical to one of the
	 * given bytes arrays
	 * 
	 * @param cardConnection
	 * @param ids
	 *            Possible image-IDs of the card. If one of them is identical to the image-ID of the card, true is
	 *            returned
	 * @return see purpose of the method
	 */
	protected boolean checkImageId(ICardConnection cardConnection, byte[]... ids) {
		// one Exception here does not mean that there
		// is no matching certificate on the card. However, there may be
		// another matching application on the card.
		try {
			byte[] imageId = Starcos35Tools.getImageID(this, cardConnection);
			byte[] cardImageId = new byte[4];
			// Only the first 4 bytes of the image ID are compared; an ID shorter than 4 bytes
			// throws and leads to rejection.
			System.arraycopy(imageId, 0, cardImageId, 0, cardImageId.length);
			for (byte[] id : ids) {
				if (Arrays.equals(cardImageId, id)) {
					return true;
				}
			}
			return false;
		} catch (Exception e) {
			// Any failure rejects this product only; another product may still accept the card.
			return false;
		}
	}

	/**
	 * Return the number of remaining qes signings before the CA requires is to enter the qes secret.
	 * 
	 * @param cardConnection
	 * @return The number of remaining unprotected signings.
	 * @throws CardApplicationException
	 *             Some error occurred during retrieving the information.
	 */
	@Override
	protected int createQSigRestriction(ICardConnection cardConnection) throws CardApplicationException {
		// The counter of the QES PIN, with the value 0xa4 passed to the lookup, gives the number
		// of signings.
		return Starcos35Tools.getSecurityStatusEvaluationCounter(this,
				cardConnection, getCardInfo().lookupPinInfo("PIN.CH.QES"), //$NON-NLS-1$
				0xa4);
	}
}
