package de.obvara.pdf.content;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSStream;

import java.io.ByteArrayOutputStream;

/**
 * The content of a page, form or appearance: the decoded bytes of its content stream(s) as one
 * sequence of operators.
 */
public class CSContent {

	/**
	 * The content of a stream or an array of streams (the streams of a page are joined with a
	 * white space between them); an empty content for anything else.
	 */
	public static CSContent createFromCos(COSObject object) {
		if (object == null) {
			// Never null: a missing object gives empty content.
			return new CSContent(new byte[0]);
		}
		COSStream stream = object.asStream();
		if (stream != null) {
			return new CSContent(stream.getDecodedBytes());
		}
		COSArray array = object.asArray();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (array != null) {
			// Array elements that are no stream are skipped.
			for (COSObject element : array) {
				COSStream part = element.asStream();
				if (part != null) {
					byte[] bytes = part.getDecodedBytes();
					out.write(bytes, 0, bytes.length);
					// A newline after every stream, the last one too, keeps the last token of one
					// stream from running into the first of the next. "q" and "Q" join as
					// "q\nQ\n".
					out.write('\n');
				}
			}
		}
		return new CSContent(out.toByteArray());
	}

	private final byte[] bytes;

	public CSContent(byte[] bytes) {
		// The array is kept, not copied, and getBytes returns it; changing it changes this
		// content.
		this.bytes = bytes == null ? new byte[0] : bytes;
	}

	/**
	 * A new (direct) stream holding the content, compressed.
	 */
	public COSStream createStream() {
		COSStream stream = COSStream.create();
		stream.setDecodedBytes(bytes);
		return stream;
	}

	/**
	 * The decoded content bytes.
	 */
	public byte[] getBytes() {
		return bytes;
	}

	public boolean isEmpty() {
		return bytes.length == 0;
	}

	@Override
	public String toString() {
		return "CSContent[" + bytes.length + " bytes]"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
