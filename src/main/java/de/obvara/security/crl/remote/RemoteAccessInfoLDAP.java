package de.obvara.security.crl.remote;

import de.obvara.security.crl.IRemoteAccessInfo;
import de.obvara.tools.infoset.IElement;

/**
 * Access info for a CRL held in an LDAP directory; it is stored in the same element layout as the
 * HTTP variant.
 */
public class RemoteAccessInfoLDAP implements IRemoteAccessInfo {

	public static final String TYPE = "LDAP";

	/**
	 * Parse the access info from an infoset element.
	 *
	 * @param elem
	 *            The information set element to parse
	 *
	 * @return The {@link RemoteAccessInfoLDAP} as provided by elem
	 */
	public static RemoteAccessInfoLDAP parse(IElement elem) {
		RemoteAccessInfoLDAP info = new RemoteAccessInfoLDAP();
		// The element must contain a "url" child; if it is absent, the call on elemURL fails.
		IElement elemURL = elem.element(ELEM_URL);
		// A missing value attribute leaves the url null instead of failing.
		String value = elemURL.attributeValue(ATTR_URL_VALUE, null);
		info.setUrl(value);
		return info;
	}

	private static final String ELEM_URL = "url";

	private static final String ATTR_URL_VALUE = "value";

	/** The LDAP url */
	private String url;

	/**
	 * Create a new {@link RemoteAccessInfoLDAP} without a location.
	 */
	public RemoteAccessInfoLDAP() {
		super();
	}

	/**
	 * Create new {@link RemoteAccessInfoLDAP} for location.
	 *
	 * @param url
	 */
	public RemoteAccessInfoLDAP(String url) {
		this.url = url;
	}

	@Override
	public String getType() {
		return TYPE;
	}

	/**
	 * @return Returns the location.
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * Writes the same child element and attribute that parse reads, so one round trip keeps the
	 * url.
	 */
	public void serialize(IElement elem) {
		IElement elemURL = elem.newElement(ELEM_URL);
		elemURL.setAttributeValue(ATTR_URL_VALUE, getUrl());
	}

	/**
	 * @param url
	 *            The url to set.
	 */
	public void setUrl(String url) {
		this.url = url;
	}
}
