package de.obvara.security.certificate;

import de.obvara.security.certificate.attribute.ISISMTTMonetaryLimit;
import de.obvara.security.certificate.attribute.ISISMTTRestriction;
import de.obvara.security.certificate.common.DefaultX509CertificateFactory;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.extension.common.ValidityModel;
import de.obvara.tools.encoding.Base64;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.cert.X509Extension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.util.encoders.Hex;

/**
 * Static helpers for certificates: decoding extensions, labels for display, comparison by
 * encoding, conversion from and to the JDK classes.
 */
public class CertificateTools {

	/**
	 * Attribute type looked up by getCommonName; getLabel passes the organization type directly.
	 */
	private static final String OID_COMMON_NAME = "2.5.4.3"; //$NON-NLS-1$

	private static final String OID_VALIDITY_MODEL = "1.3.6.1.4.1.8301.3.5"; //$NON-NLS-1$

	/**
	 * A selector for the certificate that issued the CRL, by the authority key identifier of the
	 * CRL; null if the CRL has none.
	 */
	public static IX509CertificateFilter createAuthorityKeySelector(IX509CRL crl) throws IOException {
		// A CRL without the extension gives null; extension bytes that are not valid ASN.1 throw
		// IOException.
		return createAuthorityKeySelector(getExtensionValue(crl, Extension.authorityKeyIdentifier.getId()));
	}

	/**
	 * A selector for the issuer certificate by the authority key identifier of the certificate;
	 * null if it has none.
	 */
	public static IX509CertificateFilter createAuthorityKeySelector(IX509Certificate certificate) throws IOException {
		return createAuthorityKeySelector(getExtensionValue(certificate, Extension.authorityKeyIdentifier.getId()));
	}

	/**
	 * Matches only by key identifier. An identifier given only by issuer name and serial yields no
	 * selector.
	 */
	protected static IX509CertificateFilter createAuthorityKeySelector(ASN1Primitive value) {
		if (value == null) {
			return null;
		}
		AuthorityKeyIdentifier aki = AuthorityKeyIdentifier.getInstance(value);
		if (aki.getKeyIdentifier() == null) {
			return null;
		}
		X509CertificateSelector selector = new X509CertificateSelector();
		try {
			// The selector gets the identifier as an encoded OCTET STRING, not the bare key bytes:
			// key bytes 01 02 become 04 02 01 02.
			selector.setSubjectKeyIdentifier(new DEROctetString(aki.getKeyIdentifier()).getEncoded());
		} catch (IOException e) {
			// An encoding failure is treated like a missing identifier.
			return null;
		}
		return selector;
	}

	/**
	 * A certificate from an {@link IX509Certificate}, a JDK certificate, its encoding, or its
	 * Base64 or PEM text.
	 */
	public static IX509Certificate createCertificate(Object source) throws CertificateException {
		// Null in gives null out; an unsupported type throws instead.
		if (source == null) {
			return null;
		}
		if (source instanceof IX509Certificate) {
			return (IX509Certificate) source;
		}
		if (source instanceof X509Certificate) {
			return wrapJDKCert((X509Certificate) source);
		}
		byte[] data;
		if (source instanceof byte[]) {
			data = (byte[]) source;
		} else if (source instanceof String) {
			String text = ((String) source).trim();
			// Text that starts with dashes is taken as PEM and handed to the factory as ASCII
			// bytes, armor included; any other text is decoded as bare Base64.
			if (text.startsWith("-----")) { //$NON-NLS-1$
				data = text.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
			} else {
				data = Base64.decode(text);
			}
		} else {
			throw new CertificateException("cannot create certificate from " + source.getClass().getName()); //$NON-NLS-1$
		}
		// The factory is fetched on every call, so the one active at call time is used.
		return getFactory().createCertificate(new ByteArrayInputStream(data));
	}

	/**
	 * true if both certificates have the same encoding (or both are null).
	 */
	public static boolean equals(IX509Certificate cert1, IX509Certificate cert2) {
		// The same reference, including both null, is equal without encoding anything.
		if (cert1 == cert2) {
			return true;
		}
		if (cert1 == null || cert2 == null) {
			return false;
		}
		try {
			// Compares the full DER encodings, so two wrapper objects for one certificate are
			// equal. hashCode hashes the same bytes, which keeps the two consistent.
			return Arrays.equals(cert1.getEncoded(), cert2.getEncoded());
		} catch (CertificateEncodingException e) {
			// A certificate that cannot be encoded equals nothing but itself.
			return false;
		}
	}

	/**
	 * The first common name of the principal, or null.
	 */
	public static String getCommonName(X500Principal principal) {
		return getRDNValue(principal, OID_COMMON_NAME);
	}

	/**
	 * The decoded value of the extension (the content of its OCTET STRING), or null if absent.
	 */
	public static ASN1Primitive getExtensionValue(X509Extension extensions, String oid) throws IOException {
		// Serves certificates and CRLs alike through the JDK X509Extension interface.
		if (extensions == null) {
			return null;
		}
		byte[] value = extensions.getExtensionValue(oid);
		if (value == null) {
			return null;
		}
		// The JDK form is the DER of the OCTET STRING around the value, so its content is parsed
		// again. Anything else is returned as parsed. Bytes that are not valid ASN.1 throw
		// IOException.
		ASN1Primitive outer = ASN1Primitive.fromByteArray(value);
		if (outer instanceof ASN1OctetString) {
			return ASN1Primitive.fromByteArray(((ASN1OctetString) outer).getOctets());
		}
		return outer;
	}

	/**
	 * The active certificate factory; without one (no environment installed it), the default
	 * factory is created, which installs itself.
	 */
	protected static synchronized IX509CertificateFactory getFactory() {
		// The default factory may install itself on creation, so set is only called while the slot
		// is still empty.
		IX509CertificateFactory factory = X509CertificateFactory.get();
		if (factory == null) {
			factory = new DefaultX509CertificateFactory();
			if (X509CertificateFactory.get() == null) {
				X509CertificateFactory.set(factory);
			}
		}
		return factory;
	}

	/**
	 * Returns an empty string rather than null, so the result can be shown directly.
	 */
	public static String getIssuerLabel(IX509Certificate certificate) {
		if (certificate == null) {
			return ""; //$NON-NLS-1$
		}
		return getLabel(certificate.getIssuerX500Principal());
	}

	/**
	 * A short name for display: the common name, else the organization, else the whole name.
	 */
	public static String getLabel(X500Principal principal) {
		if (principal == null) {
			return ""; //$NON-NLS-1$
		}
		String result = getCommonName(principal);
		if (result == null) {
			result = getRDNValue(principal, "2.5.4.10"); //$NON-NLS-1$
		}
		if (result == null) {
			result = principal.getName(X500Principal.RFC2253);
		}
		return result;
	}

	/**
	 * The monetary limit of the certificate (ISIS-MTT) as text, or null.
	 */
	public static String getMonetaryLimit(IX509Certificate certificate) {
		// Null for a null certificate or one without the attribute.
		IX509Attribute attribute = certificate == null ? null : certificate.getX509Attribute(ISISMTTMonetaryLimit.OID);
		return attribute == null ? null : attribute.getStringValue();
	}

	/**
	 * The restriction text of the certificate (ISIS-MTT), or null.
	 */
	public static String getRestrictionLabel(IX509Certificate certificate) {
		IX509Attribute attribute = certificate == null ? null : certificate.getX509Attribute(ISISMTTRestriction.OID);
		return attribute == null ? null : attribute.getStringValue();
	}

	/**
	 * The DER of the principal is parsed again on each call. Strings come back as their text;
	 * other value types use the IETFUtils text form.
	 */
	protected static String getRDNValue(X500Principal principal, String oid) {
		if (principal == null) {
			return null;
		}
		// The oid must be in dotted form, or the identifier constructor throws
		// IllegalArgumentException.
		RDN[] rdns = X500Name.getInstance(principal.getEncoded()).getRDNs(new ASN1ObjectIdentifier(oid));
		if (rdns == null || rdns.length == 0) {
			return null;
		}
		// the most specific one (names are encoded most general first)
		RDN rdn = rdns[rdns.length - 1];
		ASN1Encodable value = rdn.getFirst().getValue();
		return value instanceof ASN1String ? ((ASN1String) value).getString() : IETFUtils.valueToString(value);
	}

	/**
	 * The serial number as hex text.
	 */
	public static String getSerialNumber(IX509Certificate certificate) {
		if (certificate == null || certificate.getSerialNumber() == null) {
			return null;
		}
		// Upper-case hex without leading zeros or separators: serial 255 gives "FF". A negative
		// serial keeps its minus sign.
		return certificate.getSerialNumber().toString(16).toUpperCase();
	}

	/**
	 * The key identifier of the subject key identifier extension, or null.
	 */
	public static byte[] getSubjectKeyIdentifier(IX509Certificate certificate) throws IOException {
		ASN1Primitive value = getExtensionValue(certificate, Extension.subjectKeyIdentifier.getId());
		if (value == null) {
			return null;
		}
		// Null when the extension is absent; malformed content throws from getInstance.
		return SubjectKeyIdentifier.getInstance(value).getKeyIdentifier();
	}

	/**
	 * An attribute certificate is labelled by its holder: by the holder's name if it has one.
	 * Otherwise the label of the base certificate's issuer, a space and the decimal serial are
	 * used. The certificate's own subject is the last fallback.
	 */
	public static String getSubjectLabel(IX509Certificate certificate) {
		if (certificate == null) {
			return ""; //$NON-NLS-1$
		}
		if (certificate instanceof IX509AttributeCertificate) {
			IX509CertificateReference holder = ((IX509AttributeCertificate) certificate).getSubject();
			if (holder != null && holder.getSubjectX500Principal() != null) {
				return getLabel(holder.getSubjectX500Principal());
			}
			if (holder != null && holder.getIssuerX500Principal() != null) {
				return getLabel(holder.getIssuerX500Principal()) + " " + holder.getSerialNumber(); //$NON-NLS-1$
			}
		}
		return getLabel(certificate.getSubjectX500Principal());
	}

	/**
	 * An identifier of the certificate for storing data about it (secrets, settings): the hex
	 * SHA-1 digest of its encoding.
	 */
	public static String getUniqueIdentifier(IX509Certificate certificate) {
		if (certificate == null) {
			return null;
		}
		try {
			// The SHA-1 digest gives 40 lower-case hex characters. Changing the algorithm or the
			// case changes every identifier, and data stored under the old ones is no longer
			// found.
			return Hex.toHexString(MessageDigest.getInstance("SHA-1").digest(certificate.getEncoded())); //$NON-NLS-1$
		} catch (NoSuchAlgorithmException | CertificateEncodingException e) {
			// This fallback has a different form: the issuer name, a slash and the decimal serial.
			return certificate.getIssuerX500Principal().getName() + "/" + certificate.getSerialNumber(); //$NON-NLS-1$
		}
	}

	/**
	 * The label of the certificate usage.
	 */
	public static String getUsageLabel(IX509Certificate certificate) {
		// Attribute certificates, and certificates without a usage, report UNKNOWN.
		if (certificate instanceof IX509PublicKeyCertificate) {
			CertificateUsage usage = ((IX509PublicKeyCertificate) certificate).getCertificateUsage();
			if (usage != null) {
				return usage.getLabel();
			}
		}
		return CertificateUsage.UNKNOWN.getLabel();
	}

	/**
	 * The validity model the certificate asks for (Common PKI extension), or null.
	 */
	public static ValidityModel getValidityModel(IX509Certificate certificate) throws IOException {
		ASN1Primitive value = getExtensionValue(certificate, OID_VALIDITY_MODEL);
		if (value == null) {
			return null;
		}
		return ValidityModel.getInstance(value);
	}

	/**
	 * Consistent with equals because it hashes the same encoding. Null and unencodable
	 * certificates hash to 0.
	 */
	public static int hashCode(IX509Certificate certificate) {
		if (certificate == null) {
			return 0;
		}
		try {
			return Arrays.hashCode(certificate.getEncoded());
		} catch (CertificateEncodingException e) {
			return 0;
		}
	}

	/**
	 * Null extensions or a null critical set count as not critical.
	 */
	public static boolean isCriticalExtension(X509Extension extensions, String oid) {
		Set<String> critical = extensions == null ? null : extensions.getCriticalExtensionOIDs();
		return critical != null && critical.contains(oid);
	}

	/**
	 * true for a CA certificate (basic constraints with cA set).
	 */
	public static boolean isEndCA(IX509Certificate certificate) throws IOException {
		// No basic constraints means false, and so does a basic constraints extension without the
		// cA flag.
		ASN1Primitive value = getExtensionValue(certificate, Extension.basicConstraints.getId());
		return value != null && BasicConstraints.getInstance(value).isCA();
	}

	/**
	 * True if the extended key usage lists any one of the purposes. A certificate without the
	 * extension gives false.
	 */
	protected static boolean hasKeyPurpose(IX509Certificate certificate, KeyPurposeId... purposes) throws IOException {
		ASN1Primitive value = getExtensionValue(certificate, Extension.extendedKeyUsage.getId());
		if (value == null) {
			return false;
		}
		ExtendedKeyUsage eku = ExtendedKeyUsage.getInstance(value);
		for (KeyPurposeId purpose : purposes) {
			if (eku.hasKeyPurposeId(purpose)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * true if the extended key usage names client authentication (or any purpose).
	 */
	public static boolean isKeyPurposeAuthentication(IX509Certificate certificate) throws IOException {
		return hasKeyPurpose(certificate, KeyPurposeId.id_kp_clientAuth, KeyPurposeId.anyExtendedKeyUsage);
	}

	/**
	 * true if the extended key usage names mail protection or encrypting file system (or any
	 * purpose).
	 */
	public static boolean isKeyPurposeEncryption(IX509Certificate certificate) throws IOException {
		return hasKeyPurpose(certificate, KeyPurposeId.id_kp_emailProtection,
				KeyPurposeId.getInstance(new ASN1ObjectIdentifier("1.3.6.1.4.1.311.10.3.4")), //$NON-NLS-1$
				KeyPurposeId.anyExtendedKeyUsage);
	}

	/**
	 * true if subject and issuer are equal and the certificate's signature verifies with its own
	 * key.
	 */
	public static boolean isSelfSigned(IX509Certificate certificate) {
		// Only public key certificates can verify with their own key, so anything else is false.
		if (!(certificate instanceof IX509PublicKeyCertificate)) {
			return false;
		}
		// The signature is only verified when the names match.
		if (!certificate.getSubjectX500Principal().equals(certificate.getIssuerX500Principal())) {
			return false;
		}
		try {
			X509Certificate jdk = ((IX509PublicKeyCertificate) certificate).toJavaCertificate();
			jdk.verify(jdk.getPublicKey());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * The first directory name of general name(s), or an X.500 name, as principal; null if there
	 * is none.
	 */
	public static X500Principal parsePrincipal(ASN1Encodable name) throws IOException {
		// Accepts a single tagged GeneralName, a GeneralNames sequence or an X.500 Name sequence.
		if (name == null) {
			return null;
		}
		ASN1Primitive primitive = name.toASN1Primitive();
		if (primitive instanceof ASN1TaggedObject) {
			GeneralName gn = GeneralName.getInstance(primitive);
			if (gn.getTagNo() != GeneralName.directoryName) {
				return null;
			}
			return new X500Principal(X500Name.getInstance(gn.getName()).getEncoded(ASN1Encoding.DER));
		}
		if (primitive instanceof ASN1Sequence) {
			ASN1Sequence seq = (ASN1Sequence) primitive;
			// A sequence whose first element is tagged is read as GeneralNames; otherwise it is
			// read as a Name, whose RDN sets are untagged.
			if (seq.size() > 0 && seq.getObjectAt(0) instanceof ASN1TaggedObject) {
				for (GeneralName gn : GeneralNames.getInstance(seq).getNames()) {
					if (gn.getTagNo() == GeneralName.directoryName) {
						return new X500Principal(X500Name.getInstance(gn.getName()).getEncoded(ASN1Encoding.DER));
					}
				}
				return null;
			}
			return new X500Principal(X500Name.getInstance(seq).getEncoded(ASN1Encoding.DER));
		}
		// Any other ASN.1 type, such as a string, throws.
		throw new IOException("no name: " + primitive); //$NON-NLS-1$
	}

	/**
	 * The bits of a unique identifier, or null.
	 */
	public static boolean[] parseUniqueId(ASN1BitString id) {
		if (id == null) {
			return null;
		}
		byte[] bytes = id.getBytes();
		// Pad bits are the unused low bits of the last byte: 2 bytes with 3 pad bits give 13 bits.
		int length = bytes.length * 8 - id.getPadBits();
		boolean[] result = new boolean[length];
		for (int i = 0; i < length; i++) {
			// Bit 0 is the most significant bit of the first byte.
			result[i] = (bytes[i / 8] & (0x80 >>> (i % 8))) != 0;
		}
		return result;
	}

	/**
	 * The certificates of the collection the filter accepts (all for a null filter).
	 */
	public static Iterator<IX509Certificate> selectCertificates(IX509CertificateFilter filter,
			Collection<? extends IX509Certificate> candidates) {
		List<IX509Certificate> result = new ArrayList<IX509Certificate>();
		if (candidates != null) {
			for (IX509Certificate candidate : candidates) {
				// Null entries are dropped. The result is a snapshot, so later changes to the
				// collection do not affect it.
				if (candidate != null && (filter == null || filter.accept(candidate))) {
					result.add(candidate);
				}
			}
		}
		return result.iterator();
	}

	/**
	 * The certificates ordered as a path: each certificate is followed by its issuer (by name),
	 * starting with the one no other certificate was issued by.
	 */
	public static <T extends IX509Certificate> List<T> sortCertificates(Collection<T> certificates) {
		// Works on a copy, so the caller's collection is left unchanged.
		List<T> rest = new ArrayList<T>(certificates == null ? Collections.<T> emptyList() : certificates);
		List<T> result = new ArrayList<T>();
		// Each round starts a chain at a certificate that issued none of the rest and follows
		// issuer names up to the root. Several chains are appended one after another. Every round
		// compares all remaining pairs, so the cost grows with the square of the count.
		while (!rest.isEmpty()) {
			// find a certificate that issued none of the remaining
			T start = null;
			for (T candidate : rest) {
				boolean issuesOther = false;
				for (T other : rest) {
					// This compares references, so a second object with the same name as the
					// candidate still counts as issued by it.
					if (other != candidate && candidate.getSubjectX500Principal().equals(other.getIssuerX500Principal())) {
						issuesOther = true;
						break;
					}
				}
				if (!issuesOther) {
					start = candidate;
					break;
				}
			}
			if (start == null) {
				// When every remaining certificate issued another, as in a name cycle, the first
				// one starts the chain, so every round removes at least one certificate.
				start = rest.get(0);
			}
			T current = start;
			while (current != null) {
				// Removing each certificate as it is added means none is visited twice and the
				// walk always ends.
				rest.remove(current);
				result.add(current);
				T next = null;
				// A self-signed certificate ends the chain. If several certificates carry the
				// issuer name, the first in collection order is taken.
				if (!current.getSubjectX500Principal().equals(current.getIssuerX500Principal())) {
					for (T candidate : rest) {
						if (candidate.getSubjectX500Principal().equals(current.getIssuerX500Principal())) {
							next = candidate;
							break;
						}
					}
				}
				current = next;
			}
		}
		return result;
	}

	/**
	 * The array is only wrapped as a list, but sortCertificates copies it before changing
	 * anything.
	 */
	public static <T extends IX509Certificate> List<T> sortCertificates(T[] certificates) {
		return sortCertificates(certificates == null ? null : Arrays.asList(certificates));
	}

	/**
	 * A null entry throws NullPointerException, and one failed conversion aborts the whole array.
	 */
	public static X509Certificate[] toJDKCerts(IX509PublicKeyCertificate[] certificates) throws CertificateException {
		if (certificates == null) {
			return null;
		}
		X509Certificate[] result = new X509Certificate[certificates.length];
		for (int i = 0; i < certificates.length; i++) {
			result[i] = certificates[i].toJavaCertificate();
		}
		return result;
	}

	public static X509Certificate[] toJDKCerts(List<? extends IX509PublicKeyCertificate> certificates)
			throws CertificateException {
		return certificates == null ? null
				: toJDKCerts(certificates.toArray(new IX509PublicKeyCertificate[certificates.size()]));
	}

	/**
	 * A general name as text: a directory name in RFC 2253 form, other names by their value.
	 */
	public static String toString(ASN1Encodable generalName) {
		if (generalName == null) {
			return null;
		}
		// The value must be a GeneralName; getInstance rejects other structures.
		GeneralName gn = GeneralName.getInstance(generalName.toASN1Primitive());
		switch (gn.getTagNo()) {
		case GeneralName.directoryName:
			try {
				// Directory names go through X500Principal to get RFC 2253 text. If re-encoding
				// fails, the BouncyCastle text form is used.
				return new X500Principal(X500Name.getInstance(gn.getName()).getEncoded(ASN1Encoding.DER)).getName();
			} catch (IOException e) {
				return X500Name.getInstance(gn.getName()).toString();
			}
		case GeneralName.iPAddress:
			return Hex.toHexString(ASN1OctetString.getInstance(gn.getName()).getOctets());
		default:
			// Other types use the toString of their ASN.1 value, for example the text of an
			// rfc822Name or dNSName.
			return String.valueOf(gn.getName());
		}
	}

	/**
	 * The identifiers (ASN.1 object identifiers or anything else) as strings.
	 */
	public static Set<String> toStringIdentifiers(Collection<?> identifiers) {
		// Keeps insertion order and drops duplicates: an OID object and its dotted string end up
		// as one entry.
		Set<String> result = new LinkedHashSet<String>();
		if (identifiers != null) {
			for (Object id : identifiers) {
				result.add(id instanceof ASN1ObjectIdentifier ? ((ASN1ObjectIdentifier) id).getId() : String.valueOf(id));
			}
		}
		return result;
	}

	/**
	 * A null array gives an empty array here, unlike wrapJDKCerts, which gives null. Each holder
	 * is parsed again from its encoding by the active factory.
	 */
	public static IX509PublicKeyCertificate[] wrapCertificateHolders(X509CertificateHolder[] holders)
			throws CertificateException, IOException {
		if (holders == null) {
			return new IX509PublicKeyCertificate[0];
		}
		IX509PublicKeyCertificate[] result = new IX509PublicKeyCertificate[holders.length];
		for (int i = 0; i < holders.length; i++) {
			InputStream in = new ByteArrayInputStream(holders[i].getEncoded());
			result[i] = getFactory().createPublicKeyCertificate(in);
		}
		return result;
	}

	public static IX509PublicKeyCertificate wrapJDKCert(X509Certificate certificate) {
		if (certificate == null) {
			return null;
		}
		// Uses the factory that is active at call time.
		return getFactory().createPublicKeyCertificate(certificate);
	}

	public static IX509PublicKeyCertificate[] wrapJDKCerts(X509Certificate[] certificates) {
		if (certificates == null) {
			return null;
		}
		IX509PublicKeyCertificate[] result = new IX509PublicKeyCertificate[certificates.length];
		for (int i = 0; i < certificates.length; i++) {
			// Null entries stay null in the result.
			result[i] = wrapJDKCert(certificates[i]);
		}
		return result;
	}

	/**
	 * Static helpers only; the class is never instantiated.
	 */
	private CertificateTools() {
	}
}
