package de.obvara.security.smartcard.explorer;

import de.obvara.security.smartcard.app.filesystem.CardFileInfo;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.CardProductTools;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * The content of a card file read for the explorer: its file info and its content (one entry
 * for a transparent file, the records otherwise) or the failure.
 */
public class CardFileContent {

	private CardFileInfo info;

	/**
	 * Starts empty, and stays empty when a failure comes before any content is read.
	 */
	private byte[][] records = new byte[0][];

	private Exception exception;

	public CardFileContent(ICardConnection connection, CardFileSelector selector) {
		// Every failure, an unrecognized card included, is kept in exception rather than thrown.
		try {
			ICardProduct product = CardProductTools.getCardProduct(connection);
			if (product == null) {
				throw new CardApplicationException("card not recognized"); //$NON-NLS-1$
			}
			IFileSystemApplication fs = product.createCardApplication(connection, IFileSystemApplication.class);
			info = fs.selectEf(selector, true);
			// With no file info the file is taken as transparent and read whole as the only entry.
			if (info == null || info.isTransparent()) {
				records = new byte[][] { fs.readBinary(selector) };
			} else {
				records = fs.readRecords(selector, -1);
			}
		} catch (Exception e) {
			exception = e;
		}
	}

	/**
	 * The failure reading the file, or <code>null</code>.
	 */
	public Exception getException() {
		return exception;
	}

	public CardFileInfo getInfo() {
		return info;
	}

	public byte[][] getRecords() {
		return records;
	}
}
