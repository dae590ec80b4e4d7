package de.obvara.security.method.xml.marshalling;

import de.obvara.tools.digest.IDigest;
import de.obvara.tools.dom.DOMTools;

import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLCryptoContext;

import org.w3c.dom.Element;

/**
 * Writes and reads the XMLDSig structures the XAdES properties are built from
 * (DigestMethod/DigestValue pairs, object identifiers).
 */
public class XMLDSigMarshaller {

	public static final String NS_XMLDSIG = "http://www.w3.org/2000/09/xmldsig#"; //$NON-NLS-1$

	private static final XMLDSigMarshaller ACTIVE = new XMLDSigMarshaller();

	/**
	 * Keys are algorithm names in upper case without hyphens, the form getDigestMethodURI
	 * normalises names to.
	 */
	private static final Map<String, String> DIGEST_URIS = new HashMap<String, String>();

	static {
		DIGEST_URIS.put("SHA1", "http://www.w3.org/2000/09/xmldsig#sha1"); //$NON-NLS-1$ //$NON-NLS-2$
		DIGEST_URIS.put("SHA224", "http://www.w3.org/2001/04/xmldsig-more#sha224"); //$NON-NLS-1$ //$NON-NLS-2$
		DIGEST_URIS.put("SHA256", "http://www.w3.org/2001/04/xmlenc#sha256"); //$NON-NLS-1$ //$NON-NLS-2$
		DIGEST_URIS.put("SHA384", "http://www.w3.org/2001/04/xmldsig-more#sha384"); //$NON-NLS-1$ //$NON-NLS-2$
		DIGEST_URIS.put("SHA512", "http://www.w3.org/2001/04/xmlenc#sha512"); //$NON-NLS-1$ //$NON-NLS-2$
		DIGEST_URIS.put("RIPEMD160", "http://www.w3.org/2001/04/xmlenc#ripemd160"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static XMLDSigMarshaller get() {
		return ACTIVE;
	}

	protected XMLDSigMarshaller() {
		super();
	}

	/**
	 * The OID of a XAdES ObjectIdentifier element: its Identifier, with an
	 * "urn:oid:" prefix (qualifier OIDAsURN) removed.
	 */
	public String decodeObjectIdentifier(Element node) {
		if (node == null) {
			return null;
		}
		Element identifier = DOMTools.getElement(node, "Identifier"); //$NON-NLS-1$
		// Without an Identifier child, the element's own text is taken as the identifier.
		String text = (identifier == null ? node : identifier).getTextContent();
		if (text == null) {
			return null;
		}
		text = text.trim();
		// The prefix check ignores case, and 8 is the length of "urn:oid:". For example, "
		// URN:OID:1.2.3 " gives "1.2.3".
		if (text.toLowerCase(Locale.ROOT).startsWith("urn:oid:")) { //$NON-NLS-1$
			text = text.substring(8);
		}
		return text;
	}

	/**
	 * The XMLDSig algorithm URI of a digest algorithm name ("SHA256" ...).
	 */
	public String getDigestMethodURI(String algorithmName) throws MarshalException {
		// "sha-256", "SHA-256" and "SHA256" all map to the same URI. A null name is rejected as
		// unsupported.
		String key = algorithmName == null ? "" : algorithmName.replace("-", "") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				.toUpperCase(Locale.ROOT);
		String uri = DIGEST_URIS.get(key);
		if (uri == null) {
			throw new MarshalException("unsupported digest algorithm " + algorithmName); //$NON-NLS-1$
		}
		return uri;
	}

	/**
	 * Append ds:DigestMethod and ds:DigestValue for <code>digest</code> to
	 * <code>parent</code>.
	 */
	public void marshalDigestAlgAndValue(XMLCryptoContext context, Element parent, IDigest digest)
			throws MarshalException {
		// DigestMethod must be appended before DigestValue, the order XMLDSig prescribes.
		Element method = DOMTools.createChild(context, parent, NS_XMLDSIG, "DigestMethod"); //$NON-NLS-1$
		method.setAttributeNS(null, "Algorithm", getDigestMethodURI(digest.getAlgorithmName())); //$NON-NLS-1$
		Element value = DOMTools.createChild(context, parent, NS_XMLDSIG, "DigestValue"); //$NON-NLS-1$
		// The digest bytes are written as standard Base64 without line breaks.
		value.setTextContent(Base64.getEncoder().encodeToString(digest.getBytes()));
	}

}
