/*
 * Adds a SignatureTimeStamp element under the qualifying-properties container. It climbs from that
 * container to the enclosing ds:Signature and canonicalizes that signature's first
 * ds:SignatureValue with exclusive canonicalization without comments. It then digests the bytes
 * and asks the timestamp creator for a token over that digest. The token's encoding is written
 * Base64 into EncapsulatedTimeStamp, beside a CanonicalizationMethod naming the same algorithm.
 * The SignatureValue must already be in the DOM when marshal runs, or a MarshalException is
 * thrown, so this provider only works after the signature value exists.
 */
package de.obvara.security.method.xades.properties;

import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.timestamp.ITimestampCreator;
import de.obvara.security.app.timestamp.PlainTimestampRequest;
import de.obvara.security.method.xml.signing.XMLSignatureContainerBuilder;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.dom.DOMTools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.function.Supplier;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;

import org.apache.xml.security.Init;
import org.apache.xml.security.c14n.Canonicalizer;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Writes the XAdES SignatureTimeStamp: a timestamp over the (exclusive
 * canonical) ds:SignatureValue, from the timestamp creator. Without a creator no
 * timestamp is added.
 */
public class SignatureTimeStampPropertyProvider extends CommonQualifyingPropertyProvider {

	public static final String NS_XMLDSIG = "http://www.w3.org/2000/09/xmldsig#"; //$NON-NLS-1$

	private final ITimestampCreator timestampCreator;

	public SignatureTimeStampPropertyProvider(ITimestampCreator timestampCreator) {
		// The other providers here pass true as the first flag; this one passes false, with the
		// second flag true like theirs.
		super(false, true);
		this.timestampCreator = timestampCreator;
	}

	protected Element findSignatureValue(Node node) {
		// Starts at the node itself and climbs through its parents. The first ds:Signature found
		// decides the result: its first SignatureValue descendant in document order, or null if it
		// has none. Null also comes back when no Signature lies on the path.
		for (Node current = node; current != null; current = current.getParentNode()) {
			if (current instanceof Element && NS_XMLDSIG.equals(current.getNamespaceURI())
					&& "Signature".equals(current.getLocalName())) { //$NON-NLS-1$
				NodeList values = ((Element) current).getElementsByTagNameNS(NS_XMLDSIG,
						"SignatureValue"); //$NON-NLS-1$
				return values.getLength() == 0 ? null : (Element) values.item(0);
			}
		}
		return null;
	}

	public ITimestampCreator getTimestampCreator() {
		return timestampCreator;
	}

	@Override
	public void marshal(XMLSignatureFactory factory, DOMSignContext context, Supplier<Node> parent)
			throws MarshalException {
		// With no creator the method returns quietly and nothing is written; this is not treated
		// as an error.
		if (timestampCreator == null) {
			return;
		}
		Node container = parent.get();
		Element signatureValue = findSignatureValue(container);
		if (signatureValue == null) {
			throw new MarshalException("SignatureValue missing"); //$NON-NLS-1$
		}
		try {
			// Canonicalizer.getInstance needs the Santuario library's algorithms registered, so
			// the library is initialized once before first use.
			if (!Init.isInitialized()) {
				Init.init();
			}
			ByteArrayOutputStream c14n = new ByteArrayOutputStream();
			Canonicalizer.getInstance(Canonicalizer.ALGO_ID_C14N_EXCL_OMIT_COMMENTS)
					.canonicalizeSubtree(signatureValue, c14n);
			// SHA-256 is the default. It is replaced only when the context holds a DigestAlgorithm
			// under OBJ_HASH_ALGORITHM; a value of any other type is ignored.
			String hashName = DigestAlgorithm.JCA_SHA256;
			Object hashAlgorithm = context.get(XMLSignatureContainerBuilder.OBJ_HASH_ALGORITHM);
			if (hashAlgorithm instanceof DigestAlgorithm) {
				hashName = ((DigestAlgorithm) hashAlgorithm).getName();
			}
			IDigest digest = DigestTools.createDigester(hashName).digest(c14n.toByteArray());
			byte[] token = timestampCreator.createTimestamp(new PlainTimestampRequest(digest))
					.getEncoded();
			Element timestamp = DOMTools.createChild(context, container, XMLNS_132,
					"SignatureTimeStamp"); //$NON-NLS-1$
			Element method = DOMTools.createChild(context, timestamp, NS_XMLDSIG,
					"CanonicalizationMethod"); //$NON-NLS-1$
			// Names the same canonicalization constant used above, so that a verifier can rebuild
			// the exact bytes that were digested.
			method.setAttributeNS(null, "Algorithm", Canonicalizer.ALGO_ID_C14N_EXCL_OMIT_COMMENTS); //$NON-NLS-1$
			Element encapsulated = DOMTools.createChild(context, timestamp, XMLNS_132,
					"EncapsulatedTimeStamp"); //$NON-NLS-1$
			encapsulated.setTextContent(Base64.getEncoder().encodeToString(token));
		} catch (SecurityApplicationException | IOException | java.security.GeneralSecurityException
				| org.apache.xml.security.exceptions.XMLSecurityException e) {
			// Library, I/O and timestamp-creator failures all surface as a MarshalException with
			// the cause kept.
			throw new MarshalException(e);
		}
	}

}
