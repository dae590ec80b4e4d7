/*
 * Reads DER-encoded PKCS#15 files from a card. `parseObjects` splits raw file bytes into top-level
 * ASN.1 objects and stops at trailing padding. `getTokenInfo` reads EF.TokenInfo through the file
 * system's cached read and turns its first object into a `CardInfo`.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.model.app.CardApplicationException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Primitive;

/**
 * Helpers reading PKCS#15 files.
 */
public class PKCS15Tools {

	/**
	 * The DER objects in <code>data</code>, up to the end or to padding (00 or FF).
	 */
	public static List<ASN1Primitive> parseObjects(byte[] data) throws IOException {
		List<ASN1Primitive> result = new ArrayList<>();
		int end = data.length;
		try (ASN1InputStream in = new ASN1InputStream(data)) {
			int pos = 0;
			// The check looks at the first byte of the next object, so parsing stops at padding
			// even when the stream could read further; e.g. 30 03 02 01 05 FF FF yields one object
			// and stops with pos at 5.
			while (pos < end && data[pos] != 0x00 && data[pos] != (byte) 0xFF) {
				ASN1Primitive primitive = in.readObject();
				// A null result means the stream reached its end before `pos` did.
				if (primitive == null) {
					break;
				}
				result.add(primitive);
				// Advances by the re-encoded length of the object so that `pos` points at the next
				// object's first byte for the padding check.
				pos += primitive.getEncoded().length;
			}
		}
		return result;
	}

	/**
	 * The token info read from <code>ef</code> (EF.TokenInfo).
	 */
	public static CardInfo getTokenInfo(IFileSystemApplication fileSystem, CardFileSelector ef)
			throws CardApplicationException {
		byte[] data = fileSystem.readBinaryCached(ef);
		try {
			List<ASN1Primitive> objects = parseObjects(data);
			// A file holding only padding parses to an empty list and is reported as an error
			// rather than producing an empty token info.
			if (objects.isEmpty()) {
				throw new CardApplicationException("token info empty"); //$NON-NLS-1$
			}
			return CardInfo.FACTORY.create(objects.get(0));
		} catch (IOException | IllegalArgumentException e) {
			throw CardApplicationException.create("token info not readable", e); //$NON-NLS-1$
		}
	}

	private PKCS15Tools() {
	}
}
