/*
 * Builds certificate and CRL objects from encoded input, and on construction registers itself with
 * X509CertificateFactory. createCertificate first tries the provider certificate parser while
 * recording the bytes it consumes; on any failure it replays those bytes ahead of the unread rest
 * into the attribute certificate parser. CRLs are parsed from one buffered, marked stream in up to
 * three attempts: raw ASN.1, then PEM, then the provider CRL parser, whose re-encoding is parsed
 * again with Bouncy Castle. The provider CertificateFactory is created on first use, cached in a
 * field, and shared by certificate and CRL parsing.
 */
package de.obvara.security.certificate.common;

import de.obvara.asn1.model.ASN1BasedTools;
import de.obvara.asn1.x509.attr.AttributeCertificate;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509CertificateFactory;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.security.certificate.attribute.X509V1AttributeCertificate;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.crl.common.X509CRL;
import de.obvara.security.crl.common.X509JDKCRL;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.stream.ConcatInputStream;
import de.obvara.tools.stream.LogInputStream;
import de.obvara.tools.stream.StreamTools;
import de.obvara.tools.yalf.api.Level;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.NoSuchProviderException;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x509.CertificateList;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemReader;

/**
 * The default implementation of an X509ICertificateFactory.
 */
public class DefaultX509CertificateFactory implements IX509CertificateFactory {

	/**
	 * Filled on first use by getFactory and reused afterwards; access is not synchronized.
	 */
	private CertificateFactory factory;

	public DefaultX509CertificateFactory() {
		super();
		X509CertificateFactory.set(this);
	}

	public IX509AttributeCertificate createAttributeCertificate(InputStream is)
			throws CertificateException {
		AttributeCertificate cert = null;
		try {
			// An IOException from decoding is wrapped, so callers only ever see a
			// CertificateException from this method.
			cert = (AttributeCertificate) ASN1BasedTools.create(
					AttributeCertificate.FACTORY, is);
		} catch (IOException e) {
			throw new CertificateException(e);
		}
		return new X509V1AttributeCertificate(cert);
	}

	protected CertificateList createBcCertificateList(InputStream is)
			throws CRLException {
		// we need an input stream that supports reset() e.g. a (lightweigt)
		// ByteArrayInputStream
		InputStream stream = new BufferedInputStream(is);
		// The unbounded read limit lets each reset below return to the first byte however much an
		// earlier attempt consumed, at the cost of buffering the whole input.
		stream.mark(Integer.MAX_VALUE);
		// try to read as ASN.1 BER encoded
		try {
			// A null result means the stream ended before any object and is reported as an empty
			// CRL; that CRLException is not caught below, so the PEM attempt is skipped.
			ASN1Primitive lo = new ASN1InputStream(stream).readObject();
			if (lo == null) {
				throw new CRLException("empty CRL");
			}
			// getInstance throws IllegalArgumentException for a structure that is not a
			// CertificateList; that, like a read IOException, passes control on to the PEM
			// attempt.
			return CertificateList.getInstance(lo);
		} catch (IOException | IllegalArgumentException exc) {
			// not ASN.1 BER encoded...
		}
		// try to read as PEM
		try {
			// A failed reset is ignored, and the next attempt then reads from wherever the stream
			// currently stands.
			stream.reset();
		} catch (IOException e1) {
			// ignore
		}
		// try PEM
		PemReader reader = new PemReader(new InputStreamReader(stream));
		try {
			// readPemObject returns null when no PEM block is found, which leads to the last
			// attempt. An IOException here ends parsing at once, unlike in the ASN.1 attempt.
			PemObject pem = reader.readPemObject();
			if (pem != null) {
				return CertificateList.getInstance(pem.getContent());
			}
		} catch (IOException e) {
			// no PEM -> different exception
			throw new CRLException(e);
		} catch (IllegalArgumentException exc) {
			// not PEM encoded
		}
		// try to read as something different
		// try strip PEM text headers
		try {
			stream.reset();
		} catch (IOException e1) {
			// ignore
		}
		// The provider CRL parser reads the raw input, and its DER re-encoding is then parsed
		// again as a Bouncy Castle CertificateList.
		byte[] encoded = getCRLBytes(stream);
		try {
			return CertificateList.getInstance(encoded);
		} catch (IllegalArgumentException exc) {
			throw new CRLException(exc);
		}
	}

	public IX509Certificate createCertificate(InputStream is)
			throws CertificateException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Every byte the public key parser consumes is also written to bos, so it can be replayed
		// if that parser fails.
		LogInputStream logstream = new LogInputStream(is, bos);
		try {
			return createPublicKeyCertificate(logstream);
		} catch (Exception e) {
			// The consumed bytes come first and the unread rest of the original stream follows, so
			// the attribute parser sees the input from its start. Its exception is the one thrown,
			// and the first failure is dropped.
			ConcatInputStream cis = new ConcatInputStream();
			cis.addInput(new ByteArrayInputStream(bos.toByteArray()));
			cis.addInput(is);
			return createAttributeCertificate(cis);
		}
	}

	public IX509CRL createCRL(InputStream is) throws CRLException {
		// we need an input stream that supports reset() e.g. a (lightweight)
		// ByteArrayInputStream
		InputStream stream = new BufferedInputStream(is);
		// This outer mark lets the trace branch below reset and dump the whole input after a
		// failure; createBcCertificateList buffers and marks again on its own.
		stream.mark(Integer.MAX_VALUE);
		try {
			CertificateList cl = createBcCertificateList(stream);
			return new X509CRL(cl);
		} catch (CRLException exc) {
			// error parsing with our impl; did the caller want to use the java
			// impl?
			if (PACKAGE.Log.isLoggable(Level.TRACE)) {
				try {
					stream.reset();
				} catch (IOException e) {
					// ignore
				}
				try (ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
					StreamTools.copyStream(stream, false, bos, false);
					byte[] crl = bos.toByteArray();
					if (crl.length > 0) {
						PACKAGE.Log.trace("error reading crl {}",
								HexTools.bytesToHexDump(crl, 0,
										crl.length, 8, 2, true, true));
					}
				} catch (IOException e) {
				}
			}
			throw exc;
		}
	}

	public IX509CRL createCRL(java.security.cert.X509CRL jcrl) {
		if (jcrl == null) {
			return null;
		}
		try {
			// Re-encoding sends the JDK CRL through the Bouncy Castle path; if that fails, the JDK
			// object is wrapped unchanged instead.
			byte[] encoded = jcrl.getEncoded();
			return createCRL(new ByteArrayInputStream(encoded));
		} catch (CRLException e) {
			/*
			 * fall back to wrapping the JDK implementation
			 */
			return new X509JDKCRL(jcrl);
		}
	}

	public IX509PublicKeyCertificate createPublicKeyCertificate(InputStream is)
			throws CertificateException {
		CertificateFactory cf = getFactory();
		X509Certificate jdkCert = null;
		try {
			// Any exception that is not a CertificateException, such as a ClassCastException for
			// another certificate type, is wrapped in one.
			jdkCert = (X509Certificate) cf.generateCertificate(is);
			if (jdkCert == null) {
				throw new CertificateException("Error parsing certificate");
			}
			return new X509V3PublicKeyCertificate(jdkCert);
		} catch (CertificateException e) {
			throw e;
		} catch (Exception e) {
			throw new CertificateException(e);
		}
	}

	public IX509PublicKeyCertificate createPublicKeyCertificate(
			X509Certificate jdkCert) {
		if (jdkCert == null) {
			return null;
		}
		return new X509V3PublicKeyCertificate(jdkCert);
	}

	protected byte[] getCRLBytes(InputStream is) throws CRLException {
		// A failure to obtain the factory is rethrown as CRLException, the only checked type this
		// method declares.
		CertificateFactory cf;
		try {
			cf = getFactory();
		} catch (CertificateException e) {
			throw new CRLException(e);
		}
		try {
			java.security.cert.X509CRL jcrl = (java.security.cert.X509CRL) cf
					.generateCRL(is);
			if (jcrl == null) {
				throw new CRLException("unparseable CRL");
			}
			return jcrl.getEncoded();
		} catch (CRLException exc) {
			throw exc;
		} catch (Exception e) {
			throw new CRLException(e);
		}
	}

	protected CertificateFactory getFactory() throws CertificateException {
		if (factory == null) {
			try {
				// Prefers the provider registered as "BC" and falls back to the default X.509
				// factory only when that provider is not installed; other getInstance failures
				// propagate.
				factory = CertificateFactory.getInstance("X509", "BC");
			} catch (NoSuchProviderException e) {
				factory = CertificateFactory.getInstance("X509");
			}
		}
		return factory;

	}
}
