/*
 * Reads the key descriptor records of EF 5349 in a given directory and parses each one into a
 * KeydObject. getKeydObject finds the key for a private key by comparing the reference in each
 * record's key attributes with the reference in the key info. Selecting the directory happens
 * inside getKeydObjects, so callers only pass the DF.
 */
package de.obvara.security.smartcard.os.tcos;

import de.obvara.security.smartcard.app.filesystem.CardFilePath;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.iso.tlv.Iso7816SimpleInputStream;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPrivateKeyInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.tlv.common.TlvTemplate;

public class Tcos3Tools {

	static public final CardFilePath EF_KEYD = new CardFilePath("5349");

	static public KeydObject getKeydObject(ICardConnection connection, ICardProduct product,
			IPrivateKeyInfo info) throws CardApplicationException {
		// Key attributes come from each record's 0xA0 element.
		KeydObject[] keydObjects = getKeydObjects(connection, product, info.getDirectory());
		for (KeydObject keyd : keydObjects) {
			// the reference may not be unique, the first match is returned
			if (keyd.getKeyAttributes().getReference() == info.getReference()) {
				return keyd;
			}
		}
		// Null means no record in the directory carries the reference.
		return null;
	}

	static public KeydObject[] getKeydObjects(ICardConnection connection, ICardProduct product,
			CardFileSelector directory) throws CardApplicationException {
		IFileSystemApplication fs = product.createCardApplication(connection,
				IFileSystemApplication.class);
		fs.selectDf(directory, false);
		// The cached read is used, so repeated lookups in the same directory can reuse earlier
		// results.
		byte[][] records = fs.readRecordsCached(EF_KEYD, -1);
		KeydObject[] keydObjects = new KeydObject[records.length];
		int index = 0;
		// Builds one KeydObject per record in record order, so the array has exactly as many
		// entries as records were read.
		for (byte[] bs : records) {
			keydObjects[index++] = new KeydObject(new TlvTemplate(new Iso7816SimpleInputStream(
					bs, 0, bs.length)));
		}
		return keydObjects;
	}

	private Tcos3Tools() {
		super();
	}

}
