/*
 * Exposes the certificates of a parsed CMS SignedData as a Java KeyStore back end. engineLoad
 * parses the stream, keeps its certificate set, and maps each certificate's
 * issuer-and-serial-number string to that identifier. Lookups resolve an alias to the identifier,
 * fetch the matching ASN.1 certificate from the set, and convert its DER bytes through a lazily
 * created X.509 CertificateFactory. Only certificate entries are reported and no keys are
 * returned. Other methods expect load to have run, since the alias map and set start out null.
 */
package de.obvara.security.method.pkcs7.keystore;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.CertificateSet;
import de.obvara.asn1.cms.IssuerAndSerialNumber;
import de.obvara.asn1.model.ASN1BasedTools;
import de.obvara.asn1.x509.CertificateSerialNumber;
import de.obvara.asn1.x509.Name;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * A {@link KeyStoreSpi} implementation providing the certificates found in a
 * PKCS7 data structure.
 * 
 */
public class PKCS7KeyStoreSpi extends KeyStoreSpi {

	/**
	 * Created on first use by getCF under the lock and reused afterwards; it stays null if
	 * creating it fails.
	 */
	private CertificateFactory cf;

	/**
	 * Set by engineLoad from the SignedData and null until then.
	 */
	private CertificateSet certificateSet;

	/**
	 * Maps an alias string to the IssuerAndSerialNumber it was made from, and is replaced as a
	 * whole on each successful load.
	 */
	private Map aliases;

	/**
	 * Guards loading and the lazy creation of cf; lookups read the fields without it.
	 */
	private Object lock = new Object();

	public PKCS7KeyStoreSpi() {
		super();
	}

	private Map aliases() {
		return aliases;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public Enumeration engineAliases() {
		return Collections.enumeration(aliases().keySet());
	}

	@Override
	public boolean engineContainsAlias(String alias) {
		return aliases().containsKey(alias);
	}

	@Override
	public void engineDeleteEntry(String alias) {
	}

	@Override
	public Certificate engineGetCertificate(String alias) {
		// The alias resolves to an issuer and serial number, which then selects the certificate in
		// the set; an unknown alias yields null.
		IssuerAndSerialNumber issuerAndSerialNumber = (IssuerAndSerialNumber) aliases()
				.get(alias);
		if (issuerAndSerialNumber != null) {
			de.obvara.asn1.x509.Certificate certificate = certificateSet
					.getCertificate(issuerAndSerialNumber);
			// Round-trips through DER so that callers get a platform X.509 certificate. Encoding
			// or parsing errors fall through to the null return.
			try {
				InputStream is = new ByteArrayInputStream(
						certificate.getDEREncoded());
				return getCF().generateCertificate(is);
			} catch (IOException ioe) {
			} catch (CertificateException ce) {
			}
		}
		return null;
	}

	@Override
	public String engineGetCertificateAlias(Certificate certificate) {
		// Derives the alias from the certificate's own issuer and serial number rather than
		// searching the map, so a string is returned even for a certificate not in this store. A
		// certificate that is not X509 fails this cast.
		X509Certificate x509Certificate = (X509Certificate) certificate;
		byte[] issuer = x509Certificate.getIssuerX500Principal()
				.getEncoded();
		Name name = null;
		// If the issuer bytes cannot be parsed, the identifier below is built with a null issuer.
		try {
			name = ASN1BasedTools.create(Name.FACTORY, issuer);
		} catch (IOException ioe) {
			// name stays null
		}
		CertificateSerialNumber certificateSerialNumber = CertificateSerialNumber.FACTORY
				.createNew();
		certificateSerialNumber.setValue(x509Certificate.getSerialNumber());
		IssuerAndSerialNumber issuerAndSerialNumber = IssuerAndSerialNumber
				.create(name, certificateSerialNumber);
		return issuerAndSerialNumber.toString();
	}

	@Override
	public Certificate[] engineGetCertificateChain(String alias) {
		IssuerAndSerialNumber issuerAndSerialNumber = (IssuerAndSerialNumber) aliases()
				.get(alias);
		if (issuerAndSerialNumber != null) {
			// The chain is just the single certificate, and no issuers are looked up.
			return new Certificate[] { engineGetCertificate(alias) };
		}
		return null;
	}

	@Override
	public Date engineGetCreationDate(String alias) {
		return null;
	}

	@Override
	public Key engineGetKey(String alias, char[] password) {
		return null;
	}

	@Override
	public boolean engineIsCertificateEntry(String alias) {
		// Every alias in the map is a certificate entry.
		return engineContainsAlias(alias);
	}

	@Override
	public boolean engineIsKeyEntry(String alias) {
		return false;
	}

	@Override
	public void engineLoad(InputStream stream, char[] password)
			throws IOException {
		synchronized (lock) {
			// The whole stream is parsed as one CMS, and the password is not used.
			CMS cms = ASN1BasedTools.create(CMS.FACTORY, stream);
			if (cms.isSignedData()) {
				certificateSet = cms.getSignedData().getCertificates();
			}
			// Failing here leaves the previous alias map untouched, because the map is only
			// replaced afterwards.
			if (certificateSet == null) {
				throw new IOException(
						"CMS must be of type 'SignedData' and contain certificates");
			}
			// Duplicate issuer-and-serial strings collapse into one alias with the later entry
			// winning. For example, three certificates where two share a string give two aliases
			// while engineSize reports 3.
			aliases = new HashMap();
			for (int i = 0; i < certificateSet.size(); i++) {
				IssuerAndSerialNumber issuerAndSerialNumber = certificateSet
						.get(i).getIssuerAndSerialNumber();
				aliases.put(issuerAndSerialNumber.toString(),
						issuerAndSerialNumber);
			}
		}
	}

	@Override
	public void engineSetCertificateEntry(String alias, Certificate certificate) {
	}

	@Override
	public void engineSetKeyEntry(String alias, byte[] key,
			Certificate[] chain) {
	}

	@Override
	public void engineSetKeyEntry(String alias, Key key, char[] password,
			Certificate[] chain) {
	}

	@Override
	public int engineSize() {
		// Counts the certificates in the set, not the aliases, and requires a prior load.
		return certificateSet.size();
	}

	@Override
	public void engineStore(OutputStream stream, char[] password) {
	}

	/**
	 * Creates the X.509 factory once, under the same lock that engineLoad uses.
	 */
	private CertificateFactory getCF() {
		synchronized (lock) {
			if (cf == null) {
				try {
					cf = CertificateFactory.getInstance("X.509");
				} catch (CertificateException ce) {
				}
			}
			return cf;
		}
	}

}
