package de.obvara.security.extension.common;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.DERBitString;

/**
 * An extension that describes the type of certificate (client/server) to aid
 * the endpoint to decide which key or certificate to present to the world.
 * <p>
 * It is defined as follows
 * 
 * <pre>
 * - client: certificate is used for an SSL client
 * - server: certificate is used for an SSL server
 * - ca:     certificate is used as a SSL ca cert
 * </pre>
 * 
 */
public class X509ExtensionNetscapeCertificateType extends CommonX509Extension {
	static public final String OID = "2.16.840.1.113730.1.1"; //$NON-NLS-1$

	static public X509ExtensionNetscapeCertificateType create(byte[] data)
			throws IOException {
		ASN1InputStream in = new ASN1InputStream(data);
		// Takes the bit string as a NetscapeCertificateType, so the int value uses the same bit
		// positions as that class's constants.
		DERBitString type = NetscapeCertificateType.getInstance(in.readObject());
		return new X509ExtensionNetscapeCertificateType(type.intValue());
	}

	/**
	 * Bit mask of NetscapeCertificateType flags, defaulting to none.
	 */
	private int type = 0;

	/**
	 * Create a new {@link X509ExtensionNetscapeCertificateType} extension
	 */
	public X509ExtensionNetscapeCertificateType() {
		super();
	}

	public X509ExtensionNetscapeCertificateType(int type) {
		super();
		setType(type);
	}

	public void addType(int type) {
		// OR-combines with the existing flags; no flag is ever removed here.
		setType(getType() | type);
	}

	public String getOid() {
		return OID;
	}

	public int getType() {
		return type;
	}

	public byte[] getValue() throws IOException {
		return new NetscapeCertificateType(getType()).getEncoded(ASN1Encoding.DER);
	}

	/**
	 * True if any bit of the given mask is set.
	 */
	public boolean isType(int type) {
		return (getType() & type) != 0;
	}

	public void setType(int type) {
		this.type = type;
	}
}
