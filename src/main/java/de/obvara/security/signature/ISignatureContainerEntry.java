package de.obvara.security.signature;

import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;
import java.util.Date;

/**
 * An object that may be signed. An instance of this class represents the
 * signing operation itself. It is linked with a {@link ISignatureContainer}
 * that holds individual signature purely for transport purpose.
 * 
 */
public interface ISignatureContainerEntry extends IAttributeSupport {

	/**
	 * @return The time when this object was created / signed.
	 *         <p>
	 *         This may vary from most likely {@link ISignatureEntry#getSigningTime()} in
	 *         cases there informations like secure signatures or timestamps
	 *         about signing time are not available or do not match the
	 *         potential creation time for any reason.
	 * 
	 */
	public Date getCreationTime();

	/**
	 * @return The possibly CMS implementation object (nullary object pattern)
	 */
	public Object getImpl();

	/**
	 * @return The byte content this signature is working on.
	 * @throws IOException
	 */
	public ILocator getSignedDocument() throws IOException;
}
