/*
 * Turns a URI string into a stored entity. The string is parsed as a URI, DBResolver checks that
 * the scheme is supported, and the entity is looked up by the scheme-specific part.
 */
package com.rentatix.security.certstore.storage.db;

import de.obvara.jpa.common.IdObject;
import de.obvara.security.virtualkeystore.db.DBBasicResolver;
import de.obvara.security.virtualkeystore.db.DBResolver;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.IConverter;

import java.net.URI;
import java.net.URISyntaxException;

public class StringToIdObjectConverter implements IConverter<String, IdObject> {

	public StringToIdObjectConverter() {
		super();
	}

	@Override
	public IdObject convert(String source) throws ConversionException {
		URI uri;
		try {
			uri = new URI(source);
		} catch (URISyntaxException e) {
			// A malformed string raises ConversionException, with the syntax error kept as its
			// cause.
			throw new ConversionException("Invalid URI: " + source, e);
		}
		
		if (DBResolver.supports(uri)) {
			// Only the scheme-specific part is used for the lookup; the scheme is dropped once it
			// has been accepted.
			return DBBasicResolver.lookupEntity(uri.getSchemeSpecificPart());
		} else {
			// An unsupported scheme throws instead of returning null.
			throw new ConversionException("Unsupported scheme: " + uri.getScheme());
		}
	}

	public Class<String> getSourceType() {
		return String.class;
	}

	public Class<IdObject> getTargetType() {
		return IdObject.class;
	}
}
