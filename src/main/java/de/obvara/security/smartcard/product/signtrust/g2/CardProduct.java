/*
 * Computes the QSig restriction value for this card product from record 1 of EF.PWDD in the DF.QES
 * directory. It locates the value by a fixed three-byte marker and takes the byte that follows it,
 * returning -1 when it is absent.
 */
package de.obvara.security.smartcard.product.signtrust.g2;

import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.CiCardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.collection.ByteArrayTools;

public class CardProduct extends CiCardProduct {

	private static final byte[] SIGNATURE_RESTRICTION_COUNT_MARKER = new byte[] {
			(byte) 0x9f, 0x22, 0x01 };

	public static final int KEYD_QSIG_RECORD_NUMBER = 1;

	public CardProduct() {
		super();
	}

	@Override
	protected int createQSigRestriction(ICardConnection cardConnection)
			throws CardApplicationException {
		IFileSystemApplication fileSystemApplication = createCardApplication(
				cardConnection, IFileSystemApplication.class);
		int restriction = -1;
		// The DF is selected before the record read so that the EF.PWDD selector is resolved after
		// it; the read uses the cached variant.
		fileSystemApplication.selectDf(getCardInfo().lookupFileSelector(
				"DF.QES"), false);
		byte[] keyd = fileSystemApplication.readRecordCached(getCardInfo()
				.lookupFileSelector("DF.QES/EF.PWDD"),
				KEYD_QSIG_RECORD_NUMBER);
		int pos = ByteArrayTools.indexOf(keyd, 0, keyd.length,
				SIGNATURE_RESTRICTION_COUNT_MARKER, 0,
				SIGNATURE_RESTRICTION_COUNT_MARKER.length, 0);
		// The bound check keeps pos + 3 inside the array: with the marker at index 4, keyd[7] is
		// read. If the marker is absent or ends the record, -1 is returned.
		if (pos != -1 && pos + 3 < keyd.length) {
			restriction = keyd[pos + 3];
			if (restriction == (byte) 0xff) {
				// undefined
				restriction = -1;
			}
		}
		return restriction;
	}

}
