/*
 * Canonicalizes or copies signature input to an output stream like its superclass, then closes the
 * octet stream it was built on, if there is one.
 */
package de.obvara.security.method.xml.apache;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;

import org.apache.xml.security.c14n.CanonicalizationException;
import org.apache.xml.security.signature.XMLSignatureInput;
import org.w3c.dom.Node;

/**
 * A subclass of {@link XMLSignatureInput} that closes the underlying octet
 * stream after {@link #updateOutputStream(OutputStream, boolean)}.
 */
public class PatchedXmlSignatureInput extends XMLSignatureInput {

	public PatchedXmlSignatureInput(byte[] octetStream) {
		super(octetStream);
	}

	public PatchedXmlSignatureInput(InputStream octetStream) {
		super(octetStream);
	}

	public PatchedXmlSignatureInput(Node subNode) {
		super(subNode);
	}

	public PatchedXmlSignatureInput(Set<Node> attr) {
		super(attr);
	}

	@Override
	public void updateOutputStream(OutputStream diOs,
			boolean c14n11IgnoreComments) throws CanonicalizationException,
			IOException {
		// The close sits in finally, so the stream is released even when canonicalization fails.
		// Afterwards the input can't be read from that stream again.
		try {
			super.updateOutputStream(diOs, c14n11IgnoreComments);
		} finally {
			if (getOctetStreamReal() != null) {
				getOctetStreamReal().close();
			}
		}
	}
}
