package de.obvara.asn1.model;

import java.io.IOException;

/**
 * Decodes an ASN.1 model object into an application object.
 * 
 * @param <D>
 *            the decoded (application) type
 * @param <E>
 *            the ASN.1 model type
 */
public interface IASN1Decoder<D, E> {

	/**
	 * Decode obj.
	 * 
	 * @param obj
	 * @return the decoded object
	 * @throws IOException
	 */
	public D decode(E obj) throws IOException;
}
