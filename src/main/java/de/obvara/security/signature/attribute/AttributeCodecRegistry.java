package de.obvara.security.signature.attribute;

import java.util.HashMap;
import java.util.Map;

/**
 * Simple registry to hold a bunch of codecs used to decode signature entry attributes.
 * 
 */
public class AttributeCodecRegistry {

	private final Map<String, IAttributeDecoder> decoder = new HashMap<String, IAttributeDecoder>();

	/**
	 * Returns null when no decoder is registered for the OID.
	 */
	public IAttributeDecoder lookupDecoder(String oid) {
		IAttributeDecoder res = decoder.get(oid);
		if (res != null) {
			return res;
		}
		return null;
	}

	/**
	 * Keyed by the decoder's own OID, so a second decoder with the same OID replaces the first.
	 * The map is not synchronized.
	 */
	public void registerDecoder(IAttributeDecoder decoder) {
		this.decoder.put(decoder.getOID(), decoder);
	}
}
