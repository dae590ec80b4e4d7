package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.security.smartcard.app.filesystem.CardFileId;
import de.obvara.security.smartcard.app.filesystem.CardFilePath;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.tools.string.PrettyPrinter;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DEROctetString;

/**
 * A PKCS#15 path: SEQUENCE { efidOrPath OCTET STRING, index INTEGER OPTIONAL, length [0]
 * INTEGER OPTIONAL }.
 */
public class Path extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<Path> {
	}

	public static final Factory FACTORY = new Factory();

	public Path() {
		super();
	}

	/**
	 * The file id or path bytes.
	 */
	public byte[] getEfidOrPath() {
		// A DEROctetString is preferred; any other OCTET STRING encoding is accepted as a
		// fallback. An absent path gives an empty array.
		ASN1ValueHolder holder = getValueHolder().getNextTyped(0, DEROctetString.class);
		if (holder == null) {
			holder = getValueHolder().getNextTyped(0, org.bouncycastle.asn1.ASN1OctetString.class);
		}
		return holder == null ? new byte[0] : holder.toDEROctetString().getOctets();
	}

	/**
	 * The start offset (or record number), -1 when absent.
	 */
	public int getIndex() {
		ASN1ValueHolder holder = getValueHolder().getNextTyped(1, ASN1Integer.class);
		return holder == null ? -1 : holder.toDERInteger().getValue().intValue();
	}

	/**
	 * The length, -1 when absent.
	 */
	public int getLength() {
		// The length is searched from position 1 as the content of tag [0].
		ASN1ValueHolder holder = getValueHolder().getNextTaggedGetChild(1, 0, false);
		if (holder == null) {
			return -1;
		}
		byte[] bytes = holder.toDEROctetString().getOctets();
		int result = 0;
		for (byte b : bytes) {
			// The bytes are read big-endian. For example, 01 00 gives 256. With more than four
			// bytes, only the last four survive the shifts.
			result = (result << 8) | (b & 0xff);
		}
		return result;
	}

	/**
	 * The selector of the file: a path from the MF when it starts with 3F00, a path relative to
	 * the current DF otherwise (a single file id for two bytes).
	 */
	public CardFileSelector toCardFileSelector() {
		byte[] bytes = getEfidOrPath();
		// Exactly two bytes become a single file id. Any other length, including zero, becomes a
		// path.
		if (bytes.length == 2) {
			return new CardFileId(bytes);
		}
		return new CardFilePath(bytes);
	}

	@Override
	public void toString(PrettyPrinter pp) {
		pp.appendMember("path", toCardFileSelector(), null); //$NON-NLS-1$
		pp.appendMember("index", getIndex(), null); //$NON-NLS-1$
		pp.appendMember("length", getLength(), null); //$NON-NLS-1$
	}
}
