package de.obvara.security.extension.common;

import java.io.IOException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;

/**
 * An extension that provides an identifier for the certificates public key.
 * <p>
 * The key is assumed to be an RSA key.
 */
public class X509ExtensionSubjectKeyIdentifier extends CommonX509Extension {
	static public final String OID = "2.5.29.14"; //$NON-NLS-1$

	static public X509ExtensionSubjectKeyIdentifier create(byte[] data)
			throws IOException {
		ASN1InputStream in = new ASN1InputStream(data);
		// The RSA key is rebuilt from the DER encoding of the identifier; an identifier that is
		// not a valid X.509 key encoding makes this fail with an IOException.
		SubjectKeyIdentifier subjectKeyIdentifier = SubjectKeyIdentifier.getInstance(in.readObject());
			// we assume that the key algorithm is RSA
			PublicKey key;
			try {
				key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(subjectKeyIdentifier.getEncoded(ASN1Encoding.DER)));
				return new X509ExtensionSubjectKeyIdentifier(key);
			} catch (InvalidKeySpecException e) {
				throw new IOException(e);
			} catch (NoSuchAlgorithmException e) {
				throw new IOException(e);
			}
	}

	/**
	 * A null key means there is no value, and getValue then returns null.
	 */
	private PublicKey publicKey;

	/**
	 * Create a new {@link X509ExtensionSubjectKeyIdentifier} extension
	 */
	public X509ExtensionSubjectKeyIdentifier() {
		super();
	}

	public X509ExtensionSubjectKeyIdentifier(PublicKey publicKey) {
		super();
		this.publicKey = publicKey;
	}

	public String getOid() {
		return OID;
	}

	public PublicKey getPublicKey() {
		return publicKey;
	}

	public byte[] getValue() throws IOException {
		if (getPublicKey() == null) {
			return null;
		}
		try {
			// The identifier is derived from the key's encoding on every call and is not stored.
			return new JcaX509ExtensionUtils().createSubjectKeyIdentifier(getPublicKey()).getEncoded(ASN1Encoding.DER);
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}

	}

	public void setPublicKey(PublicKey publicKey) {
		this.publicKey = publicKey;
	}
}
