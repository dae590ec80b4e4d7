package de.obvara.security.smartcard.product.debug;

import de.obvara.security.smartcard.app.filesystem.CardFileName;
import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.CiCardProduct;
import de.obvara.security.smartcard.model.ICardProductFactory;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.hex.HexTools;

/**
 * A card product for the SPE debug cards (v3).
 * 
 * 
 */
public class DebugCardProduct extends CiCardProduct {

	// AID of the SPE debug card has to be known to recognize the card
	private static CardFileName AID = new CardFileName(
			HexTools.hexStringToBytes("6EC81BC8E75E"));

	@Override
	public boolean accept(ICardProductFactory productFilter,
			ICardConnection connection) throws CardApplicationException {
		// The basic card information has to match
		if (!super.accept(productFilter, connection)) {
			return false;
		}
		// only SPE debug cards can have the AID above
		try {
			IFileSystemApplication fsApp = createCardApplication(connection,
					IFileSystemApplication.class);
			fsApp.selectDf(AID, false);
		} catch (CardApplicationException ae) {
			// error selecting AID, this is no debug card
			return false;
		}
		return true;
	}

}
