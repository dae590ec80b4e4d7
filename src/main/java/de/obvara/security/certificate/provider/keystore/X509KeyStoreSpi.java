/*
 * Implements a KeyStoreSpi holding one certificate under one alias and no keys. engineLoad parses
 * a single certificate with a lazily created X.509 CertificateFactory, engineSetCertificateEntry
 * replaces the entry directly, and engineStore writes the certificate's encoded bytes back out.
 * The key methods return null or false, or do nothing.
 */
package de.obvara.security.certificate.provider.keystore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * A KeyStore accessing a single certificate.
 * 
 */
public class X509KeyStoreSpi extends KeyStoreSpi {

	private CertificateFactory cf;

	private Certificate certificate;

	private String alias;

	public X509KeyStoreSpi() {
		super();
	}

	@Override
	public Enumeration<String> engineAliases() {
		return new Enumeration<String>() {

			// Captured when the enumeration is created, so it yields the alias at most once.
			boolean hasNext = alias != null;

			@Override
			public boolean hasMoreElements() {
				return hasNext;
			}

			@Override
			public String nextElement() {
				if (hasNext) {
					hasNext = false;
					return alias;
				}
				throw new NoSuchElementException();
			}
		};
	}

	@Override
	public boolean engineContainsAlias(String alias) {
		return this.alias != null && this.alias.equals(alias);
	}

	@Override
	public void engineDeleteEntry(String alias) {
		return;
	}

	@Override
	public Certificate engineGetCertificate(String alias) {
		// A null alias matches the single entry; any other alias that does not match gives null.
		if (alias != null && !alias.equals(this.alias)) {
			return null;
		}
		return certificate;
	}

	@Override
	public String engineGetCertificateAlias(Certificate cert) {
		if (cert.equals(certificate)) {
			return alias;
		}
		return null;
	}

	@Override
	public Certificate[] engineGetCertificateChain(String alias) {
		// The chain is just the single certificate, or null when there is none for the alias.
		Certificate cert = engineGetCertificate(alias);
		if (cert != null) {
			return new Certificate[] { cert };
		} else {
			return null;
		}
	}

	@Override
	public Date engineGetCreationDate(String alias) {
		/*
		 * not supported
		 */
		return null;
	}

	/**
	 * The factory is created on first use and reused for later loads.
	 */
	private CertificateFactory getCF() {
		if (cf == null) {
			try {
				cf = CertificateFactory.getInstance("X.509");
			} catch (CertificateException e) {
			}
		}
		return cf;
	}

	@Override
	public Key engineGetKey(String alias, char[] password) {
		return null;
	}

	@Override
	public boolean engineIsCertificateEntry(String alias) {
		return engineContainsAlias(alias);
	}

	@Override
	public boolean engineIsKeyEntry(String alias) {
		return false;
	}

	@Override
	public void engineLoad(InputStream stream, char[] password)
			throws IOException {
		if (stream == null) {
			return;
		}
		try {
			// Reads one certificate from the stream; a parse failure is rethrown as an IOException
			// with the original cause.
			certificate = getCF().generateCertificate(stream);
		} catch (CertificateException e) {
			throw new IOException(e);
		}
		// The alias comes from the X.509 subject; otherwise it is the current time in
		// milliseconds.
		if (certificate instanceof X509Certificate) {
			alias = ((X509Certificate) certificate).getSubjectX500Principal()
					.toString();
		} else {
			alias = String.valueOf(System.currentTimeMillis());
		}
	}

	@Override
	public void engineSetCertificateEntry(String alias, Certificate cert) {
		// Any Certificate type is accepted, and it replaces the previous entry and alias.
		this.alias = alias;
		this.certificate = cert;
	}

	@Override
	public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
		// not supported
	}

	@Override
	public void engineSetKeyEntry(String alias, Key key, char[] password,
			Certificate[] chain) {
		// not supported
	}

	@Override
	public int engineSize() {
		return 1;
	}

	@Override
	public void engineStore(OutputStream stream, char[] password)
			throws IOException {
		try {
			// Writes the raw encoded bytes, which for X.509 is the DER form with no PEM armour.
			// The stream is neither flushed nor closed.
			stream.write(certificate.getEncoded());
		} catch (CertificateEncodingException e) {
			throw new IOException(e);
		}
	}

}
