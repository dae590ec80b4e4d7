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
		// The identifier is a hash of the key, so the key itself cannot be rebuilt from it;
		// the identifier bytes are kept as they are.
		SubjectKeyIdentifier subjectKeyIdentifier = SubjectKeyIdentifier.getInstance(in.readObject());
		X509ExtensionSubjectKeyIdentifier extension = new X509ExtensionSubjectKeyIdentifier();
		extension.keyIdentifier = subjectKeyIdentifier.getKeyIdentifier();
		return extension;
	}

	/**
	 * A null key with no parsed identifier means there is no value, and getValue then returns null.
	 */
	private PublicKey publicKey;

	/**
	 * The identifier read by create, used by getValue when there is no key.
	 */
	private byte[] keyIdentifier;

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
			if (keyIdentifier != null) {
				return new SubjectKeyIdentifier(keyIdentifier).getEncoded(ASN1Encoding.DER);
			}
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
