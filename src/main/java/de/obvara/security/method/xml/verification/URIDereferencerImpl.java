/*
 * Resolves signature reference URIs through locators registered beforehand with
 * addExternalReference. For a known URI, it reads the whole stream into memory and returns it as
 * octet-stream data.
 */
package de.obvara.security.method.xml.verification;

import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.xml.crypto.Data;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.URIReference;
import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.XMLCryptoContext;

public class URIDereferencerImpl implements URIDereferencer {

	/**
	 * Keyed by the exact URI string as it appears in the reference.
	 */
	private HashMap<String,ILocator> refTable = new HashMap<String,ILocator>();
	

	public void addExternalReference(String uri, ILocator locator) {
		// Registering the same URI again replaces the earlier locator.
		this.refTable.put(uri, locator);
	}

	@Override
	public Data dereference(URIReference uriRef, XMLCryptoContext context) throws URIReferenceException {
		// The lookup is an exact string match, so relative URIs are not resolved against any base.
		ILocator locator = getExternalReference(uriRef.getURI());
		InputStream is = null;
		if (locator != null) {
			try {
				is = locator.getInputStream();
				return new OctetStreamData(new ByteArrayInputStream(StreamTools.toByteArray(is)));
			} catch (IOException e) {
				throw new URIReferenceException(e.getLocalizedMessage(), e);
			} finally {
				// The content is buffered before the stream is closed, so the returned
				// OctetStreamData stays readable after return.
				StreamTools.close(is);
			}
		}
		// Returns null for any URI with no registered locator.
		return null;
	}

	public ILocator getExternalReference(String key) {
		return this.refTable.get(key);
	}
	
	public boolean isEmpty() {
		return this.refTable.isEmpty();
	}

}
