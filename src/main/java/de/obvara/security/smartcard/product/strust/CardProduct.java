/*
 * Decides whether an S-Trust card's qualified signature is restricted by looking for a fixed
 * four-byte pattern in the first record of two files under DF.SIG. A hit in either record returns
 * 1 (restricted); otherwise the result is -1.
 */
package de.obvara.security.smartcard.product.strust;

import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.CiCardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.collection.ByteArrayTools;

/**
 * {@link ICardProduct} implementation for S-Trust.
 * 
 */
public class CardProduct extends CiCardProduct {

	/**
	 * Matched as one contiguous byte sequence anywhere in a record.
	 */
	private static final byte[] KEY_RESTRICTED_KEY_PATTERN = new byte[] { (byte) 0x9f, 0x22, 0x01, 0x01 };

	@Override
	protected int createQSigRestriction(ICardConnection connection) throws CardApplicationException {
		IFileSystemApplication application = createCardApplication(connection, IFileSystemApplication.class);
		// DF.SIG must be selected first so the record reads below address files inside it.
		application.selectDf(getCardInfo().lookupFileSelector("DF.SIG"), false);
		byte[] keyD = application.readRecordCached(getCardInfo().lookupFileSelector("EF.KEYD"), 1);
		if (ByteArrayTools.indexOf(keyD, 0, keyD.length, KEY_RESTRICTED_KEY_PATTERN, 0,
				KEY_RESTRICTED_KEY_PATTERN.length, 0) != -1) {
			// restricted key pattern found
			return 1;
		}
		// Read only when the key record lacks the pattern.
		byte[] pwdD = application.readRecordCached(getCardInfo().lookupFileSelector("EF.PWDD"), 1);
		if (ByteArrayTools.indexOf(pwdD, 0, pwdD.length, KEY_RESTRICTED_KEY_PATTERN, 0,
				KEY_RESTRICTED_KEY_PATTERN.length, 0) != -1) {
			// restricted key pattern found
			return 1;
		}
		return -1;
	}

}
