package de.obvara.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;

/**
 * Static helpers creating {@link ASN1Based} objects from encodings.
 */
public class ASN1BasedTools {

	/**
	 * Read the object made by factory from its encoding.
	 * 
	 * @throws IOException
	 *             if data is no valid encoding of the type
	 */
	static public <T extends ASN1Based> T create(ASN1Based.Factory<T> factory, byte[] data)
			throws IOException {
		return create(factory, ASN1Tools.create(data));
	}

	/**
	 * Read the object made by factory from value.
	 * 
	 * @throws IOException
	 *             if value does not fit the type
	 */
	static public <T extends ASN1Based> T create(ASN1Based.Factory<T> factory, ASN1Encodable value)
			throws IOException {
		try {
			T result = factory.create(value);
			if (result == null) {
				// null can only come from a null value; it becomes an IOException so that callers
				// handle a single failure type.
				throw new IOException("no value");
			}
			return result;
		} catch (RuntimeException e) {
			throw new IOException("invalid " + factory.getType().getSimpleName() + ": "
					+ e.getMessage(), e);
		}
	}

	/**
	 * Read the object made by factory from the stream (not closed).
	 * 
	 * @throws IOException
	 */
	static public <T extends ASN1Based> T create(ASN1Based.Factory<T> factory, InputStream is)
			throws IOException {
		return create(factory, ASN1Tools.create(is));
	}

	/**
	 * Create an object for each value of the iterator.
	 */
	@SuppressWarnings("unchecked")
	static public <T extends ASN1Based> T[] createAll(ASN1Based.Factory<T> factory,
			Iterator<? extends ASN1Encodable> it) {
		List<T> result = new ArrayList<T>();
		if (it != null) {
			while (it.hasNext()) {
				T item = factory.create(it.next());
				if (item != null) {
					result.add(item);
				}
			}
		}
		// The array has the factory's class as its element type; null items were dropped, so it
		// can be shorter than the iterator.
		return result.toArray((T[]) Array.newInstance(factory.getType(), result.size()));
	}

	private ASN1BasedTools() {
		super();
	}
}
