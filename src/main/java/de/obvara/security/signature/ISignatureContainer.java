package de.obvara.security.signature;

import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.locator.ILocatorSupport;
import de.obvara.tools.mime.IMimeTypeSupport;

import java.util.List;

/**
 * The base of sets of {@link ISignatureEntry} instances. A
 * {@link ISignatureContainer} is either a root structure of a signature, like a
 * SignerInfos or SignedData or some kind of list that contains several
 * signatures, like the result of PDF document signing.
 * 
 */
public interface ISignatureContainer extends IMimeTypeSupport,
		IAttributeSupport, ILocatorSupport {

	/**
	 * Entries in this container; AbstractSignatureContainer.getSize counts this list, so it must
	 * not be null.
	 */
	public List<? extends ISignatureContainerEntry> getEntries();

	/*
	 * The possibly CMS implementation object (nullary object pattern)
	 */
	public Object getImpl();

	/**
	 * Number of entries in getEntries.
	 */
	public int getSize();

	/**
	 * Detached means that there is somehow sensible data attached to this
	 * signature container. In "detached" cases both must be serialized.
	 * 
	 * @return
	 * 
	 */
	public boolean isDetached();

}
