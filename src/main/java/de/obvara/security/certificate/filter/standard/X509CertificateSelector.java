/*
 * Holds optional certificate criteria and tests them in accept, where a criterion left null or
 * false is skipped and the first one that fails rejects the certificate. Criteria come from the
 * setters, from createFrom for one given certificate, or from the "selector" attribute text, which
 * configure reads and serialize writes, both through X509CertificateSelectorSerializer. The
 * private key, key accessibility, trust and security application values are only stored and
 * returned here, for callers to check. toJavaSelector copies the criteria that a JDK
 * X509CertSelector can hold, for searches built on the JDK.
 */
package de.obvara.security.certificate.filter.standard;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.ITrustBase;
import de.obvara.security.certificate.TrustBaseTools;
import de.obvara.security.certificate.filter.CertificateUsageFilter;
import de.obvara.security.certificate.filter.CommonX509CertificateFilter;
import de.obvara.security.certificate.filter.IX509CertificateSelector;
import de.obvara.security.certificate.common.TrustBase;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.encoding.Base64;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.infoset.IElementSerializable;
import de.obvara.tools.string.StringTools;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.security.auth.x500.X500Principal;

/**
 * The standard certificate selector: every criterion that is set must match. Criteria that
 * only a provider knows (private key, trust) are checked where the certificate can tell
 * (trust through its {@link ITrustBase}), else left to the provider.
 */
public class X509CertificateSelector extends CommonX509CertificateFilter implements IX509CertificateSelector,
		IElementSerializable, IElementConfigurable {

	/**
	 * A selector for exactly this certificate (issuer and serial number, subject for public key
	 * certificates, holder for attribute certificates).
	 */
	public static X509CertificateSelector createFrom(IX509Certificate certificate) {
		X509CertificateSelector selector = new X509CertificateSelector();
		// An attribute certificate is pinned by issuer and serial number, with attribute
		// certificates allowed. Any other certificate also needs its exact subject, because strict
		// mode turns off the RDN subset test in matchSubject.
		if (certificate instanceof IX509AttributeCertificate) {
			selector.setAcceptAttributeCertificates(true);
		} else {
			selector.setSubject(certificate.getSubjectX500Principal());
			selector.setSubjectMatchStrict(true);
		}
		selector.setIssuer(certificate.getIssuerX500Principal());
		selector.setSerialNumber(certificate.getSerialNumber());
		return selector;
	}

	/**
	 * While false, accept rejects every attribute certificate before it looks at any other
	 * criterion.
	 */
	private boolean acceptAttributeCertificates = false;

	private String alias;

	/**
	 * accept compares the DER encoding of this certificate with the target's, byte for byte.
	 */
	private X509Certificate certificate;

	private CertificateUsageFilter certificateUsageFilter;

	private Boolean hasPrivateKey;

	private X500Principal issuer;

	/**
	 * Required bits in X.509 KeyUsage order: a true at index i demands the same bit in the target.
	 */
	private boolean[] keyUsage;

	private Boolean privateKeyAccessible;

	private String securityApplication;

	private BigInteger serialNumber;

	private X500Principal subject;

	/**
	 * Holds the DER OCTET STRING that wraps the identifier, not the bare identifier bytes.
	 */
	private byte[] subjectKeyIdentifier;

	/**
	 * While false, matchSubject also accepts a target whose subject contains all of this subject's
	 * RDNs.
	 */
	private boolean subjectMatchStrict = false;

	private Boolean trusted;

	private String trustedApplication;

	/**
	 * Demands the nonRepudiation bit, which is index 1 of the key usage array.
	 */
	private boolean x509NonRepudiation = false;

	public X509CertificateSelector() {
		super();
	}

	public X509CertificateSelector(IFactory factory) {
		super(factory);
	}

	@Override
	public boolean accept(IX509Certificate target) {
		if (target == null) {
			return false;
		}
		if (target instanceof IX509AttributeCertificate && !isAcceptAttributeCertificates()) {
			return false;
		}
		// Only public key certificates carry an alias. An alias criterion therefore rejects
		// attribute certificates, differing aliases, and targets whose alias is null.
		if (alias != null) {
			if (!(target instanceof IX509PublicKeyCertificate)
					|| !alias.equals(((IX509PublicKeyCertificate) target).getAlias())) {
				return false;
			}
		}
		if (subject != null && !matchSubject(target.getSubjectX500Principal())) {
			return false;
		}
		if (issuer != null && !issuer.equals(target.getIssuerX500Principal())) {
			return false;
		}
		if (serialNumber != null && !serialNumber.equals(target.getSerialNumber())) {
			return false;
		}
		if (subjectKeyIdentifier != null) {
			try {
				// the criterion is the DER encoded OCTET STRING, as in the JDK's X509CertSelector
				byte[] ski = CertificateTools.getSubjectKeyIdentifier(target);
				// Example: a 20-byte identifier is compared as 22 bytes, tag 0x04 and length 0x14
				// followed by the identifier. A target without the extension yields null and is
				// rejected.
				if (ski == null || !Arrays.equals(encodeOctets(ski), subjectKeyIdentifier)) {
					return false;
				}
			} catch (IOException e) {
				// An unreadable extension counts as a mismatch, not as an error.
				return false;
			}
		}
		if (certificate != null) {
			try {
				if (!Arrays.equals(certificate.getEncoded(), target.getEncoded())) {
					return false;
				}
			} catch (CertificateEncodingException e) {
				return false;
			}
		}
		if (certificateUsageFilter != null && !certificateUsageFilter.accept(target)) {
			return false;
		}
		// Both key usage criteria read getKeyUsage, which only IX509PublicKeyCertificate offers,
		// so other targets fail.
		if (keyUsage != null || x509NonRepudiation) {
			if (!(target instanceof IX509PublicKeyCertificate)) {
				return false;
			}
			boolean[] targetUsage = ((IX509PublicKeyCertificate) target).getKeyUsage();
			// A target with no key usage array, or with fewer than two entries, cannot show
			// nonRepudiation and fails.
			if (x509NonRepudiation && (targetUsage == null || targetUsage.length < 2 || !targetUsage[1])) {
				return false;
			}
			// A target without a key usage array passes the bit test; otherwise each demanded bit
			// must be set. Example: keyUsage {true,false,false,false,false,true} against a target
			// array of length 3 fails at index 5, which the target lacks.
			if (keyUsage != null && targetUsage != null) {
				for (int i = 0; i < keyUsage.length; i++) {
					if (keyUsage[i] && (i >= targetUsage.length || !targetUsage[i])) {
						return false;
					}
				}
			}
		}
		if (trustedApplication != null) {
			ITrustBase trustBase = TrustBaseTools.getTrustBase(target);
			// Only a trust base of class TrustBase lists its trusted applications. For any other
			// trust base, or a null one, this criterion does not reject.
			if (trustBase instanceof TrustBase) {
				if (!Arrays.asList(((TrustBase) trustBase).getTrustedApplications()).contains(trustedApplication)) {
					return false;
				}
			}
		}
		// Reached only when every criterion that is set has matched.
		return true;
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		String value = element.attributeValue("selector", null); //$NON-NLS-1$
		// Without a non-empty selector attribute, the current criteria stay as they are.
		if (StringTools.isEmpty(value)) {
			return;
		}
		try {
			X509CertificateSelector parsed = (X509CertificateSelector) new X509CertificateSelectorSerializer()
					.deserialize(value);
			// The parsed selector is a separate object, so its criteria are copied onto this
			// instance, which keeps its own factory.
			setAlias(parsed.getAlias());
			setSubject(parsed.getSubject());
			setIssuer(parsed.getIssuer());
			setSerialNumber(parsed.getSerialNumber());
			setCertificateUsageFilter(parsed.getCertificateUsageFilter());
			setCertificate(parsed.getCertificate());
		} catch (IOException e) {
			// A parse error in the text surfaces as a configuration error.
			throw new ConfigurationException(e);
		}
	}

	@Override
	public String getAlias() {
		return alias;
	}

	public X509Certificate getCertificate() {
		return certificate;
	}

	public CertificateUsageFilter getCertificateUsageFilter() {
		return certificateUsageFilter;
	}

	@Override
	public X500Principal getIssuer() {
		return issuer;
	}

	/**
	 * The selector as text (see {@link #toString()}), the label the filter lists show.
	 */
	public String getLabel() {
		return toString();
	}

	public boolean[] getKeyUsage() {
		return keyUsage;
	}

	@Override
	public String getSecurityApplication() {
		return securityApplication;
	}

	@Override
	public BigInteger getSerialNumber() {
		return serialNumber;
	}

	@Override
	public X500Principal getSubject() {
		return subject;
	}

	@Override
	public byte[] getSubjectKeyIdentifier() {
		return subjectKeyIdentifier;
	}

	@Override
	public String getTrustedApplication() {
		return trustedApplication;
	}

	@Override
	public Boolean hasPrivateKey() {
		return hasPrivateKey;
	}

	@Override
	public boolean isAcceptAttributeCertificates() {
		return acceptAttributeCertificates;
	}

	@Override
	public Boolean isPrivateKeyAccessible() {
		return privateKeyAccessible;
	}

	@Override
	public boolean isSubjectMatchStrict() {
		return subjectMatchStrict;
	}

	@Override
	public Boolean isTrusted() {
		return trusted;
	}

	@Override
	public boolean isX509NonRepudiation() {
		// accept tests only the own flag against key usage. Non-repudiation demanded by the usage
		// filter is left to that filter's own accept.
		return x509NonRepudiation
				|| (certificateUsageFilter != null && certificateUsageFilter.isX509NonRepudiation());
	}

	/**
	 * Strict: equal names. Otherwise every RDN of the selector's subject must occur in the
	 * certificate's subject (compared case-insensitive, as LDAP names are).
	 */
	protected boolean matchSubject(X500Principal other) {
		// A target without a subject never matches.
		if (other == null) {
			return false;
		}
		// Equal principals match in either mode, so strict mode only skips the RDN subset test
		// below.
		if (subject.equals(other)) {
			return true;
		}
		if (isSubjectMatchStrict()) {
			return false;
		}
		try {
			// Both names are parsed from their RFC 2253 text. Example: selector subject
			// CN=Alice,O=Org matches CN=Alice,OU=Dev,O=Org, because both of its RDNs are in that
			// set, but it does not match CN=Bob,O=Org.
			Set<Rdn> have = new HashSet<Rdn>(new LdapName(other.getName(X500Principal.RFC2253)).getRdns());
			for (Rdn rdn : new LdapName(subject.getName(X500Principal.RFC2253)).getRdns()) {
				if (!have.contains(rdn)) {
					return false;
				}
			}
			return true;
		} catch (InvalidNameException e) {
			// A name that LdapName cannot parse counts as a mismatch.
			return false;
		}
	}

	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		// The element records either the factory id or, when there is no factory, the class name,
		// next to the criteria text.
		if (getFactory() != null) {
			element.setAttributeValue("factory", getFactory().getId()); //$NON-NLS-1$
		} else {
			element.setAttributeValue("class", getClass().getName()); //$NON-NLS-1$
		}
		try {
			element.setAttributeValue("selector", new X509CertificateSelectorSerializer().serialize(this)); //$NON-NLS-1$
		} catch (IOException e) {
			throw new ElementSerializationException(e);
		}
	}

	public void setAcceptAttributeCertificates(boolean acceptAttributeCertificates) {
		this.acceptAttributeCertificates = acceptAttributeCertificates;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	/**
	 * @param base64
	 *            the Base64 of the DER encoded certificate
	 */
	public void setCertificate(String base64) throws CertificateException {
		// Null or empty text clears the criterion instead of failing.
		if (StringTools.isEmpty(base64)) {
			this.certificate = null;
			return;
		}
		// Trimming keeps surrounding whitespace or line ends from configuration text out of the
		// Base64 decoder.
		byte[] encoded = Base64.decode(base64.trim());
		this.certificate = (X509Certificate) CertificateFactory.getInstance("X.509") //$NON-NLS-1$
				.generateCertificate(new ByteArrayInputStream(encoded));
	}

	public void setCertificate(X509Certificate certificate) {
		this.certificate = certificate;
	}

	public void setCertificateUsageFilter(CertificateUsageFilter certificateUsageFilter) {
		this.certificateUsageFilter = certificateUsageFilter;
	}

	public void setHasPrivateKey(Boolean hasPrivateKey) {
		this.hasPrivateKey = hasPrivateKey;
	}

	/**
	 * @param name
	 *            a distinguished name as RFC 2253 text
	 */
	public void setIssuer(String name) throws IOException {
		// Empty text clears the issuer; malformed text throws IOException from parsePrincipal.
		this.issuer = parsePrincipal(name);
	}

	/**
	 * @param issuerDER
	 *            a distinguished name in its DER encoding
	 */
	public void setIssuer(byte[] issuerDER) throws IOException {
		try {
			// Null clears the issuer. Malformed DER raises IllegalArgumentException in
			// X500Principal, which is rethrown as IOException, as with the text form.
			this.issuer = issuerDER == null ? null : new X500Principal(issuerDER);
		} catch (IllegalArgumentException e) {
			throw new IOException("issuer: " + e.getMessage(), e);
		}
	}

	public void setIssuer(X500Principal issuer) {
		this.issuer = issuer;
	}

	public void setKeyUsage(boolean[] keyUsage) {
		this.keyUsage = keyUsage;
	}

	public void setPrivateKeyAccessible(Boolean privateKeyAccessible) {
		this.privateKeyAccessible = privateKeyAccessible;
	}

	public void setSecurityApplication(String securityApplication) {
		this.securityApplication = securityApplication;
	}

	public void setSerialNumber(BigInteger serialNumber) {
		this.serialNumber = serialNumber;
	}

	public void setSubject(String name) throws IOException {
		// Same rules as setIssuer(String): empty text clears, malformed text throws IOException.
		this.subject = parsePrincipal(name);
	}

	public void setSubject(X500Principal subject) {
		this.subject = subject;
	}

	/**
	 * @param subjectKeyIdentifier
	 *            the key identifier DER encoded as OCTET STRING
	 */
	public void setSubjectKeyIdentifier(byte[] subjectKeyIdentifier) {
		this.subjectKeyIdentifier = subjectKeyIdentifier;
	}

	public void setSubjectMatchStrict(boolean subjectMatchStrict) {
		this.subjectMatchStrict = subjectMatchStrict;
	}

	public void setTrusted(Boolean trusted) {
		this.trusted = trusted;
	}

	public void setTrustedApplication(String trustedApplication) {
		this.trustedApplication = trustedApplication;
	}

	public void setX509NonRepudiation(boolean x509NonRepudiation) {
		this.x509NonRepudiation = x509NonRepudiation;
	}

	protected static X500Principal parsePrincipal(String name) throws IOException {
		// Null or empty text yields null, which the setters use to clear their criterion.
		if (StringTools.isEmpty(name)) {
			return null;
		}
		try {
			// Whitespace before and after the name is dropped before X500Principal parses it.
			return new X500Principal(name.trim());
		} catch (IllegalArgumentException e) {
			throw new IOException("invalid name '" + name + "'", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	@Override
	public X509CertSelector toJavaSelector() {
		// Alias, usage filter, trusted application, attribute certificate and non-repudiation
		// criteria are not copied to the JDK selector.
		X509CertSelector result = new X509CertSelector();
		result.setIssuer(issuer);
		result.setSerialNumber(serialNumber);
		// X509CertSelector matches the subject exactly. A non-strict subject, which matchSubject
		// treats as an RDN subset, is left unset so the JDK selector does not reject certificates
		// that accept would take.
		if (subjectMatchStrict) {
			result.setSubject(subject);
		}
		result.setSubjectKeyIdentifier(subjectKeyIdentifier);
		result.setCertificate(certificate);
		result.setKeyUsage(keyUsage);
		return result;
	}

	protected static byte[] encodeOctets(byte[] octets) {
		try {
			// Wraps the bytes as a DER OCTET STRING, the form subjectKeyIdentifier holds. On an
			// encoding error it returns null, which accept treats as a mismatch.
			return new org.bouncycastle.asn1.DEROctetString(octets).getEncoded();
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public String toString() {
		try {
			// Returns the serializer's text form; if serializing fails, the superclass text is
			// used, so toString does not throw.
			return new X509CertificateSelectorSerializer().serialize(this);
		} catch (IOException e) {
			return super.toString();
		}
	}
}
