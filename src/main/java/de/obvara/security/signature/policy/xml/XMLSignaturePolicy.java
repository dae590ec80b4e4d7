/*
 * Represents an automation policy with the "xml" encoding that carries an opaque implementation
 * object handed to the constructor and returned by getImpl. Its other accessors report no content:
 * an empty encoding and OID, no validation policy, issuer, date or field of application, no
 * extension by OID, and an empty extension array.
 */
package de.obvara.security.signature.policy.xml;

import de.obvara.security.signature.policy.IAutomationPolicy;
import de.obvara.security.signature.policy.IExtension;
import de.obvara.security.signature.policy.ISignatureValidationPolicy;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

public class XMLSignaturePolicy implements IAutomationPolicy {

	public static XMLSignaturePolicy create(ILocator locator)
			throws IOException {
		InputStream inputStream = null;
		try {
			return new XMLSignaturePolicy(null);
		} finally {
			StreamTools.close(inputStream);
		}
	}

	/**
	 * Opaque object supplied at construction; the class never inspects it and only hands it back
	 * through getImpl.
	 */
	private Object impl;

	public XMLSignaturePolicy(Object impl) {
		this.impl = impl;
	}

	@Override
	public String getEncoding() {
		return "xml";
	}

	@Override
	public byte[] getEncoded() throws IOException {
		return new byte[0];
	}

	@Override
	public String getOID() {
		return "";
	}

	public Object getImpl() {
		return impl;
	}

	@Override
	public ISignatureValidationPolicy getSignatureValidationPolicy() {
		return null;
	}

	@Override
	public String getFieldOfApplication() {
		return null;
	}

	@Override
	public X500Principal getIssuerX500Principal() {
		return null;
	}

	@Override
	public Date getDateOfIssue() {
		return null;
	}

	@Override
	public IExtension getExtension(String oid) {
		return null;
	}

	@Override
	public IExtension[] getExtensions() {
		// Returns a fresh empty array rather than null, so callers can iterate over it without a
		// null check.
		return new IExtension[0];
	}

}
