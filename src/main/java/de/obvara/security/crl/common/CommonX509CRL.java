package de.obvara.security.crl.common;

import de.obvara.security.crl.ICRLProvider;
import de.obvara.security.crl.IX509CRL;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.attribute.IAttributeSupport;

import java.security.cert.CRLException;
import java.security.cert.X509CRLEntry;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

/**
 * Caches encoding length and a checksum so equals can reject unequal CRLs without comparing full
 * encodings; -1 means not yet computed.
 */
public abstract class CommonX509CRL implements IX509CRL, IAttributeSupport {

	private final AttributeMap attributes = new AttributeMap();

	private int hashCode = -1;

	private int length = -1;

	private ICRLProvider crlProvider;

	protected CommonX509CRL() {
		super();
	}

	protected abstract byte[] basicGetEncoded() throws CRLException;

	/**
	 * Calculate a fast to compute basic hashCode Function using the content of
	 * the byte[] with a simple pseudo check sum algorithm.
	 * 
	 * @param encoding
	 *            The CRL data encoded
	 * @return The hash value
	 */
	protected int calcHashCode(byte[] encoding) {
		int hashCode = 0;
		// Index 0 is skipped and each byte is weighted by its position; e.g. bytes {5, 2, 3} give
		// 2*1 + 3*2 = 8.
		for (int j = 1; j < encoding.length; j++) {
			hashCode += encoding[j] * j;
		}
		return hashCode;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof IX509CRL)) {
			return false;
		}
		IX509CRL x509crl = (IX509CRL) obj;
		try {
			// The cheap length and checksum checks apply only once both sides have computed their
			// encoding; equality itself is always decided by the full byte comparison.
			if (obj instanceof CommonX509CRL) {
				int otherLength = ((CommonX509CRL) x509crl).length;
				if (length != -1 && otherLength != -1) {
					if (length != otherLength) {
						// definitely not the same
						return false;
					}
				}
				int otherHashCode = ((CommonX509CRL) x509crl).hashCode;
				if (hashCode != -1 && otherHashCode != -1) {
					if (hashCode != otherHashCode) {
						// definitely not the same
						return false;
					}
				}
			}
			byte[] encoded1 = getEncoded();
			byte[] encoded2 = ((IX509CRL) obj).getEncoded();
			return Arrays.equals(encoded1, encoded2);
		} catch (CRLException ex) {
			// A CRL whose encoding cannot be produced is never equal to another.
			return false;
		}
	}

	@Override
	public Object getAttribute(Object key) {
		return attributes.get(key);
	}

	@Override
	public Set<X500Principal> getCertificateIssuers() throws CRLException {
		Set<X500Principal> certificateIssuers = new HashSet<>();
		certificateIssuers.add(getIssuerX500Principal());
		Set<? extends X509CRLEntry> revokedCertificates = getRevokedCertificates();
		if (revokedCertificates == null) {
			return certificateIssuers;
		}
		for (Iterator<? extends X509CRLEntry> it = revokedCertificates
				.iterator(); it.hasNext();) {
			// An interrupted thread gets an empty set instead of a partial one.
			if (Thread.currentThread().isInterrupted()) {
				// if we are cancelled then it's best to return here. we
				// can later check if the thread is still interrupted
				// to know if this is a complete set
				return Collections.emptySet();
			}
			X509CRLEntry entry = it.next();
			X500Principal certificateIssuer = entry.getCertificateIssuer();
			if (certificateIssuer != null) {
				certificateIssuers.add(certificateIssuer);
			}
		}
		return certificateIssuers;
	}

	@Override
	public ICRLProvider getCRLProvider() {
		return crlProvider;
	}

	@Override
	public byte[] getEncoded() throws CRLException {
		// Every call refreshes the cached length and checksum used by equals and hashCode.
		byte[] encoded = basicGetEncoded();
		length = encoded.length;
		hashCode = calcHashCode(encoded);
		return encoded;
	}

	@Override
	public int hashCode() {
		// If encoding fails the value stays -1, so all such CRLs share that hash code.
		if (hashCode == -1) {
			// the hash code is computed lazily from the encoding
			try {
				getEncoded();
			} catch (CRLException e) {
				// we don't care about this exception. it will be thrown
				// when e.g. equals is called
			}
		}
		return hashCode;
	}

	@Override
	public Object removeAttribute(Object key) {
		return attributes.remove(key);
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		return attributes.put(key, value);
	}

	public void setCRLProvider(ICRLProvider crlProvider) {
		this.crlProvider = crlProvider;
	}

}
