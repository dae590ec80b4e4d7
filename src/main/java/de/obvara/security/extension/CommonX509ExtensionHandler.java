package de.obvara.security.extension;

import de.obvara.security.certificate.CertificateTools;

import java.io.IOException;
import java.security.cert.X509Extension;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.util.ASN1Dump;

/**
 * Base of the extension handlers: renders a value generically as the dump of its ASN.1
 * structure; subclasses decode the extensions they know.
 */
public abstract class CommonX509ExtensionHandler implements IX509ExtensionHandler {

	protected CommonX509ExtensionHandler() {
		super();
	}

	@Override
	public String getLabel() {
		// The OID doubles as the label unless a subclass overrides this.
		return getOID();
	}

	@Override
	public String getStringValue(X509Extension ext) throws IOException {
		ASN1Primitive value = CertificateTools.getExtensionValue(ext, getOID());
		// A null value yields null rather than an empty dump.
		if (value == null) {
			return null;
		}
		return ASN1Dump.dumpAsString(value, true);
	}

	@Override
	public String toString() {
		// With the default label, the OID appears twice.
		return getOID() + " " + getLabel(); //$NON-NLS-1$
	}
}
