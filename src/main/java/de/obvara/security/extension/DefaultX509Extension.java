package de.obvara.security.extension;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;

/**
 * An extension as read from a certificate: OID, criticality and the value the JDK returns for
 * it (the encoded OCTET STRING around the extension value).
 */
public class DefaultX509Extension implements IX509Extension {

	private final boolean critical;

	private final String oid;

	private final byte[] encodedValue;

	/**
	 * @param encodedValue
	 *            the value as {@link java.security.cert.X509Extension#getExtensionValue(String)}
	 *            returns it
	 */
	public DefaultX509Extension(String oid, byte[] encodedValue, boolean critical) {
		super();
		this.oid = oid;
		this.encodedValue = encodedValue;
		this.critical = critical;
	}

	/**
	 * The value as the JDK returns it, wrapped in an OCTET STRING.
	 */
	public byte[] getEncodedValue() {
		return encodedValue;
	}

	@Override
	public String getOid() {
		return oid;
	}

	@Override
	public byte[] getValue() throws IOException {
		// A missing value gives null rather than an exception.
		if (encodedValue == null) {
			return null;
		}
		// Malformed bytes raise an IOException from the parser.
		ASN1Primitive outer = ASN1Primitive.fromByteArray(encodedValue);
		// The OCTET STRING around the value is removed. Any other structure is returned as it was
		// stored.
		if (outer instanceof ASN1OctetString) {
			return ((ASN1OctetString) outer).getOctets();
		}
		return encodedValue;
	}

	@Override
	public boolean isCritical() {
		return critical;
	}

	@Override
	public String toString() {
		return oid + (critical ? " (critical)" : ""); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
