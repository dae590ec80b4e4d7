package de.obvara.security.method.xml.signing;

import de.obvara.tools.encoding.Base64;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.GeneralSecurityException;
import java.util.Collections;

import javax.xml.crypto.dom.DOMStructure;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.XMLObject;
import javax.xml.crypto.dsig.dom.DOMSignContext;

import org.w3c.dom.Text;

/**
 * A {@link BinaryDocumentTarget} is the counterpart to the
 * {@link XMLDocumentTarget}. The content of the used locator is used as the
 * target.
 * <p>
 * The {@link BinaryDocumentTarget} allows two modi operandi: Embed: The binary
 * content is encoded in base64 and embedded into the xmldsig Document using an
 * embedded reference, see
 * {@link BinaryDocumentTarget#createEmbeddedReference(XMLSignatureContainerBuilder)}.
 * Otherwise: A reference to the binary content is created. The filename is
 * extracted from the locator path and an external reference is created.
 * 
 */
public class BinaryDocumentTarget extends AbstractSignatureTarget {

	private ILocator locator;

	private boolean embed;

	private String mimeType;

	private String uriString;

	public BinaryDocumentTarget(ILocator locator) {
		this.locator = locator;
		embed = false;
	}

	/**
	 * Reads the whole locator content into memory, base64-encodes it and wraps it in a new Object
	 * element with a fresh id. The reference points at that id, so the object must be added before
	 * signing.
	 */
	protected Reference createEmbeddedReference(XMLSignatureContainerBuilder factory)
			throws GeneralSecurityException {
		byte[] data = null;
		String contentBase64;
		try {
			// Any IOException from reading is rethrown as GeneralSecurityException so callers
			// handle one exception type.
			data = StreamTools.getBytes(getLocator().getInputStream());
			byte[] encodedBytes = Base64.encode(data);
			// Base64 output is ASCII, so the platform default charset does not change the text.
			contentBase64 = new String(encodedBytes);
		} catch (IOException e) {
			throw new GeneralSecurityException(e.getLocalizedMessage(), e);
		}
		Text text = factory.getDocument().createTextNode(contentBase64);
		DOMStructure content = new DOMStructure(text);
		String targetId = factory.getNextUniqueId();
		XMLObject xmlObject = factory.getSignatureFactory().newXMLObject(Collections.singletonList(content), targetId,
				mimeType, Base64Transformation.ALGORITHM);
		factory.addXMLObject(xmlObject);
		// Kept so getUriString reports the fragment used; it stays null until an embedded
		// reference has been created.
		uriString = "#" + targetId;
		Reference reference = factory.getSignatureFactory().newReference(uriString, getDigestMethod(factory), null,
				"http://www.w3.org/2000/09/xmldsig#Object", null);
		return reference;
	}

	/**
	 * The reference URI is only the last path segment of the locator's raw path, e.g.
	 * "/data/in/report.pdf" gives "report.pdf". Verifiers must therefore resolve it against the
	 * same directory.
	 */
	protected Reference createExternalReference(XMLSignatureContainerBuilder factory) throws GeneralSecurityException {
		String fileName;
		try {
			fileName = getLocator().toURL().toURI().getRawPath();
			int lastIndexOf = fileName.lastIndexOf('/');
			// A path with no slash is used as it stands.
			if (lastIndexOf > -1) {
				fileName = fileName.substring(lastIndexOf + 1);
			}
		} catch (URISyntaxException e) {
			throw new GeneralSecurityException(e);
		}
		return factory.getSignatureFactory().newReference(fileName, getDigestMethod(factory));
	}

	/**
	 * Each call to the embedded branch adds another Object and consumes another id, so call it
	 * once per signature.
	 */
	public Reference createReference(XMLSignatureContainerBuilder factory, DOMSignContext domSignContext)
			throws GeneralSecurityException {
		if (isEmbed()) {
			return createEmbeddedReference(factory);
		}
		return createExternalReference(factory);
	}

	public ILocator getLocator() {
		return locator;
	}

	public String getMimeType() {
		return mimeType;
	}

	public String getUriString() {
		return uriString;
	}

	public boolean isEmbed() {
		return embed;
	}

	public void setEmbed(boolean embed) {
		this.embed = embed;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

}
