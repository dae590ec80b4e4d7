/*
 * Supplies the validating key for XML signature verification by scanning the KeyInfo children in
 * document order. The first X509Data that holds a certificate yields that certificate's public
 * key, and a KeyValue met earlier yields its key instead. Purpose, method and context are never
 * consulted.
 */
package de.obvara.security.method.xml.verification;

import java.security.Key;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Iterator;

import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyValue;
import javax.xml.crypto.dsig.keyinfo.X509Data;

/**
 * Selects the key to verify an XML signature with: the public key of the first
 * certificate in the signature's X509Data, else its KeyValue.
 */
public class X509DataKeySelector extends KeySelector {

	public X509DataKeySelector() {
		super();
	}

	@Override
	public KeySelectorResult select(KeyInfo keyInfo, Purpose purpose, AlgorithmMethod method,
			XMLCryptoContext context) throws KeySelectorException {
		if (keyInfo == null) {
			throw new KeySelectorException("no KeyInfo"); //$NON-NLS-1$
		}
		// An X509Data without any certificate, for example one carrying only names or serials, is
		// passed over and the search goes on with the next KeyInfo child.
		for (Iterator<?> it = keyInfo.getContent().iterator(); it.hasNext();) {
			XMLStructure structure = (XMLStructure) it.next();
			if (structure instanceof X509Data) {
				for (Object content : ((X509Data) structure).getContent()) {
					if (content instanceof X509Certificate) {
						final PublicKey key = ((X509Certificate) content).getPublicKey();
						// The key is captured at selection time; the result always returns that
						// same key.
						return new KeySelectorResult() {
							@Override
							public Key getKey() {
								return key;
							}
						};
					}
				}
			} else if (structure instanceof KeyValue) {
				try {
					final PublicKey key = ((KeyValue) structure).getPublicKey();
					return new KeySelectorResult() {
						@Override
						public Key getKey() {
							return key;
						}
					};
				} catch (java.security.KeyException e) {
					// A KeyValue whose key cannot be built ends the search with this exception
					// instead of moving on to later entries.
					throw new KeySelectorException(e);
				}
			}
		}
		// Reached when KeyInfo is empty or holds neither a usable certificate nor a KeyValue.
		throw new KeySelectorException("no key found"); //$NON-NLS-1$
	}

}
