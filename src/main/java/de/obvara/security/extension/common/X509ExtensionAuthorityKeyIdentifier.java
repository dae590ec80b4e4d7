/*
 * Builds the authority key identifier extension value, either from the issuer's public key or from
 * a given key identifier. create parses an encoded value, keeping only the key identifier, and
 * getValue produces the DER bytes. The public key takes precedence over the key identifier.
 */
package de.obvara.security.extension.common;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;

/**
 * The authority key identifier extension, derived from the issuer's public key or given as
 * key identifier.
 */
public class X509ExtensionAuthorityKeyIdentifier extends CommonX509Extension {

	static public final String OID = "2.5.29.35"; //$NON-NLS-1$

	static public X509ExtensionAuthorityKeyIdentifier create(byte[] data) throws IOException {
		// Issuer names and the serial number are dropped here, and a parsed instance has no public
		// key.
		AuthorityKeyIdentifier aki = AuthorityKeyIdentifier.getInstance(ASN1Primitive.fromByteArray(data));
		X509ExtensionAuthorityKeyIdentifier result = new X509ExtensionAuthorityKeyIdentifier();
		result.setKeyIdentifier(aki.getKeyIdentifier());
		return result;
	}

	private byte[] keyIdentifier;

	private PublicKey publicKey;

	public X509ExtensionAuthorityKeyIdentifier() {
		super();
	}

	public X509ExtensionAuthorityKeyIdentifier(PublicKey issuerKey) {
		super();
		// Once a key is set, getValue derives the identifier from it and ignores any stored
		// keyIdentifier.
		this.publicKey = issuerKey;
	}

	public byte[] getKeyIdentifier() {
		return keyIdentifier;
	}

	@Override
	public String getOid() {
		return OID;
	}

	public PublicKey getPublicKey() {
		return publicKey;
	}

	@Override
	public byte[] getValue() throws IOException {
		if (publicKey != null) {
			try {
				// JcaX509ExtensionUtils derives the identifier by hashing the key. A missing
				// digest algorithm raises NoSuchAlgorithmException, which is wrapped as
				// IOException.
				return new JcaX509ExtensionUtils().createAuthorityKeyIdentifier(publicKey).getEncoded(ASN1Encoding.DER);
			} catch (NoSuchAlgorithmException e) {
				throw new IOException(e);
			}
		}
		if (keyIdentifier != null) {
			// Only the key identifier field is encoded; there is no issuer name or serial number.
			return new AuthorityKeyIdentifier(keyIdentifier).getEncoded(ASN1Encoding.DER);
		}
		// With neither a key nor an identifier set, there is no value, and null is returned rather
		// than an empty encoding.
		return null;
	}

	public void setKeyIdentifier(byte[] keyIdentifier) {
		this.keyIdentifier = keyIdentifier;
	}

	public void setPublicKey(PublicKey publicKey) {
		this.publicKey = publicKey;
	}
}
