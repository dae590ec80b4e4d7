package de.obvara.asn1.model;

import java.io.IOException;

/**
 * Encodes an application object into an ASN.1 model object.
 * 
 * @param <D>
 *            the application type
 * @param <E>
 *            the ASN.1 model type
 */
public interface IASN1Encoder<D, E> {

	/**
	 * Encode obj.
	 * 
	 * @param obj
	 * @return the ASN.1 representation
	 * @throws IOException
	 */
	public E encode(D obj) throws IOException;
}
