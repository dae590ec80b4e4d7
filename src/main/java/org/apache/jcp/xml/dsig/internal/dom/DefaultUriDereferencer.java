package org.apache.jcp.xml.dsig.internal.dom;

import javax.xml.crypto.Data;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.URIReference;
import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.XMLCryptoContext;

/**
 * Dereferences URIs as the Santuario DOM implementation does by default: same-document
 * references, and external ones through Santuario's resource resolvers (relative to the
 * context's base URI). Public, so signing code can hold and pass it on.
 */
public class DefaultUriDereferencer implements URIDereferencer {

	@Override
	public Data dereference(URIReference uriReference, XMLCryptoContext context) throws URIReferenceException {
		// All work is done by the shared DOMURIDereferencer instance; this class holds no state.
		return DOMURIDereferencer.INSTANCE.dereference(uriReference, context);
	}
}
