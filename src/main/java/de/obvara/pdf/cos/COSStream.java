package de.obvara.pdf.cos;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * A PDF stream: a dictionary ({@link #getDict()}) and its bytes. Decoding and encoding go
 * through PDFBox's filters.
 */
public class COSStream extends COSObject {

	public static final COSName DK_DecodeParms = COSName.constant("DecodeParms"); //$NON-NLS-1$

	public static final COSName DK_DL = COSName.constant("DL"); //$NON-NLS-1$

	public static final COSName DK_F = COSName.constant("F"); //$NON-NLS-1$

	public static final COSName DK_FDecodeParms = COSName.constant("FDecodeParms"); //$NON-NLS-1$

	public static final COSName DK_FFilter = COSName.constant("FFilter"); //$NON-NLS-1$

	public static final COSName DK_Filter = COSName.constant("Filter"); //$NON-NLS-1$

	public static final COSName DK_Length = COSName.constant("Length"); //$NON-NLS-1$

	/**
	 * A new empty stream.
	 */
	public static COSStream create() {
		// Made through wrap() so the new stream is registered, and later wraps of the same PDFBox
		// object give this wrapper.
		return (COSStream) wrap(new org.apache.pdfbox.cos.COSStream());
	}

	/**
	 * A new stream with a copy of the given dictionary's entries.
	 */
	public static COSStream create(COSDictionary dict) {
		COSStream result = create();
		if (dict != null) {
			result.getDict().addAll(dict);
		}
		return result;
	}

	private COSDictionary dict;

	protected COSStream(org.apache.pdfbox.cos.COSStream base) {
		super(base);
	}

	@Override
	public Object accept(ICOSObjectVisitor visitor) throws COSVisitorException {
		return visitor.visitFromStream(this);
	}

	@Override
	public COSStream asStream() {
		return this;
	}

	@Override
	public COSObject copyDeep(Map copied) {
		// The copy is looked up and recorded before the entries are copied, so a reference cycle
		// back to this stream yields the copy under way instead of recursing forever.
		Object done = copied.get(cosGetBase());
		if (done instanceof COSObject) {
			return (COSObject) done;
		}
		COSStream result = create();
		copied.put(cosGetBase(), result);
		for (COSName key : getDict().keySet()) {
			result.getDict().put(key, getDict().get(key).copyDeep(copied));
		}
		// The bytes are copied as stored. Together with the copied Filter entries they decode the
		// same, without decoding and encoding again.
		result.setEncodedBytes(getEncodedBytes());
		return result;
	}

	@Override
	public COSObject copyShallow() {
		COSStream result = create();
		for (COSName key : getDict().keySet()) {
			// Entries are shared with the original, not copied; only the bytes are copied.
			result.getDict().put(key, getDict().get(key));
		}
		result.setEncodedBytes(getEncodedBytes());
		return result;
	}

	/**
	 * The PDFBox stream wrapped.
	 */
	public org.apache.pdfbox.cos.COSStream cosGetStream() {
		return (org.apache.pdfbox.cos.COSStream) cosGetBase();
	}

	/**
	 * The bytes with all filters removed (empty when they cannot be decoded).
	 */
	public byte[] getDecodedBytes() {
		try (InputStream is = cosGetStream().createInputStream()) {
			return is.readAllBytes();
		} catch (IOException e) {
			// Data that cannot be decoded gives an empty array, so an empty result does not tell
			// an empty stream from one that failed to decode.
			return new byte[0];
		}
	}

	/**
	 * The stream dictionary.
	 */
	public synchronized COSDictionary getDict() {
		if (dict == null) {
			// The dictionary wraps the same PDFBox object as the stream, since a PDFBox stream is
			// a dictionary. Its entries are the stream's, and it shares the stream's listeners and
			// attributes. Its events are passed on with the stream as the changed object. It is
			// not entered in wrap()'s table, so wrapping the PDFBox object still gives the stream.
			dict = new COSDictionary(cosGetStream()) {
				@Override
				protected void triggerChanged(Object slot, Object oldValue, Object newValue) {
					COSStream.this.triggerChanged(slot, oldValue, newValue);
				}
			};
			dict.setDoc(getDoc());
		}
		return dict;
	}

	/**
	 * The bytes as stored, filters applied.
	 */
	public byte[] getEncodedBytes() {
		try (InputStream is = cosGetStream().createRawInputStream()) {
			return is.readAllBytes();
		} catch (IOException e) {
			return new byte[0];
		}
	}

	/**
	 * The filters in use (a name, an array of names or the null object).
	 */
	public COSObject getFilters() {
		return getDict().get(DK_Filter);
	}

	/**
	 * Sets the bytes, encoding them with the filters the dictionary names.
	 */
	public void setDecodedBytes(byte[] bytes) {
		// The bytes are encoded with the filters named now; changing Filter later does not
		// re-encode the stored bytes.
		try (OutputStream os = cosGetStream().createOutputStream(cosGetStream().getFilters())) {
			os.write(bytes);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		markChanged();
		// A null slot tells listeners that the content changed, not an entry.
		triggerChanged(null, null, null);
	}

	/**
	 * Sets the bytes as stored (already encoded with the filters the dictionary names).
	 */
	public void setEncodedBytes(byte[] bytes) {
		// The bytes must already match the Filter entry; nothing checks them.
		try (OutputStream os = cosGetStream().createRawOutputStream()) {
			os.write(bytes);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		markChanged();
		triggerChanged(null, null, null);
	}

	@Override
	protected void setDoc(COSDocument doc) {
		super.setDoc(doc);
		// Once made, the dictionary follows the stream's document.
		if (dict != null) {
			dict.setDoc(doc);
		}
	}

	private void markChanged() {
		COSDocument doc = getDoc();
		if (doc != null) {
			doc.objectChanged(this);
		}
	}

	@Override
	public String stringValue() {
		// The bytes are decoded with the platform default charset.
		return new String(getDecodedBytes());
	}
}
