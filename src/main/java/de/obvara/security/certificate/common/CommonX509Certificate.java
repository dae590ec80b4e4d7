/*
 * Base for certificate implementations that adds shared behavior on top of the subclass's
 * accessors. That behavior covers a per-instance attribute map, a cached array of extension
 * objects built from the critical and non-critical OID sets, equality and hashing over the encoded
 * form, and signature algorithm naming through the installed security providers. Loading the class
 * creates the canonical and IPC converters once, and the canonical one registers itself with the
 * converter registry.
 */
package de.obvara.security.certificate.common;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.extension.DefaultX509Extension;
import de.obvara.security.extension.IX509Extension;
import de.obvara.tools.attribute.AttributeMap;

import java.io.Serializable;
import java.security.Provider;
import java.security.Security;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.bouncycastle.util.Arrays;

public abstract class CommonX509Certificate implements IX509Certificate,
		Serializable {

	final private AttributeMap attributes = new AttributeMap();

	private ICertificateProvider certificateProvider;

	private IX509Extension[] x509Extensions;

	static {
		new CanonicalFromIX509CertificateConverter();
		new IPCObjectFromIX509CertificateConverter();
	}

	protected CommonX509Certificate() {
		super();
	}

	protected IX509Extension[] basicGetX509Extensions() {
		// Built on first use and kept for the object's lifetime, so later changes to the OID sets
		// are not picked up.
		if (x509Extensions == null) {
			x509Extensions = createX509Extensions();
		}
		return x509Extensions;
	}

	protected IX509Extension[] createX509Extensions() {
		List<IX509Extension> extensions = new ArrayList<IX509Extension>();
		// Critical extensions come first in the array, then non-critical ones, each group in its
		// set's iteration order.
		createX509Extensions(extensions, getCriticalExtensionOIDs(), true);
		createX509Extensions(extensions, getNonCriticalExtensionOIDs(),
				false);
		return extensions.toArray(new IX509Extension[extensions.size()]);
	}

	protected void createX509Extensions(List<IX509Extension> toAdd,
			Set oids, boolean isCritical) {
		if (oids == null) {
			return;
		}
		for (Iterator it = oids.iterator(); it.hasNext();) {
			String oid = (String) it.next();
			byte[] value = getExtensionValue(oid);
			toAdd.add(new DefaultX509Extension(oid, value, isCritical));
		}
	}

	@Override
	public boolean equals(Object that) {
		if (that == this) {
			return true;
		}
		// Any IX509Certificate can compare equal, not only subclasses of this one. Serial numbers
		// are checked first as a cheap filter before the full encodings are compared.
		if (that instanceof IX509Certificate == false) {
			return false;
		}
		IX509Certificate cert = (IX509Certificate) that;
		if (getSerialNumber().equals(cert.getSerialNumber()) == false) {
			return false;
		}
		try {
			return Arrays.areEqual(getEncoded(), cert.getEncoded()) == true;
		} catch (CertificateEncodingException e) {
			return false;
		}
	}

	@Override
	public final Object getAttribute(Object attributeName) {
		return attributes.get(attributeName);
	}

	@Override
	public ICertificateProvider getCertificateProvider() {
		return certificateProvider;
	}

	public Set getExtensionOIDs() {
		// A union of both OID sets in which a null set counts as empty and an OID present in both
		// appears once.
		Set all = new HashSet();
		if (getCriticalExtensionOIDs() != null) {
			all.addAll(getCriticalExtensionOIDs());
		}
		if (getNonCriticalExtensionOIDs() != null) {
			all.addAll(getNonCriticalExtensionOIDs());
		}
		return all;
	}

	/**
	 * Looks up the signature algorithm name, BC first, then all installed
	 * providers.
	 */
	@Override
	public String getSigAlgName() {
		Provider provider = Security.getProvider("BC");
		String sigName = provider
				.getProperty("Alg.Alias.Signature." + getSigAlgOID());
		if (sigName != null) {
			return sigName;
		}
		Provider[] providers = Security.getProviders();
		for (int i = 0; i != providers.length; i++) {
			provider = providers[i];
			sigName = provider.getProperty("Alg.Alias.Signature."
					+ getSigAlgOID());
			if (sigName != null) {
				return sigName;
			}
		}
		if ("1.2.840.113549.1.1.10".equals(getSigAlgOID())) {
			// RSAPSS is provided with sigAlgOID (PKIX/PKCS #1) on certificates
			return "RSASSA-PSS";
		}
		// When no provider knows the OID and it is not the PSS case, the dotted OID string itself
		// is returned.
		return getSigAlgOID();
	}

	@Override
	public IX509Extension getX509Extension(String oid) {
		IX509Extension[] extensions = basicGetX509Extensions();
		for (IX509Extension extension : extensions) {
			// A linear search that returns the first extension with a matching OID, or null.
			if (extension.getOid().equals(oid)) {
				return extension;
			}
		}
		return null;
	}

	@Override
	public IX509Extension[] getX509Extensions() {
		return basicGetX509Extensions();
	}

	@Override
	public int hashCode() {
		// Sums each encoded byte times its index, starting at index 1, with signed bytes. Example:
		// the encoding {0x30, 0x02, 0xFF} gives 2*1 + (-1)*2 = 0. Two instances of this class that
		// are equal share encodings and so hash alike, and the hash is 0 if encoding fails.
		int hashCode = 0;
		try {
			byte[] encoded = getEncoded();
			for (int ix = 1; ix < encoded.length; ix++) {
				hashCode += encoded[ix] * ix;
			}
		} catch (CertificateException e) {
			// no hashcode
		}
		return hashCode;
	}

	@Override
	public final Object removeAttribute(Object attributeName) {
		return attributes.remove(attributeName);
	}

	@Override
	public final Object setAttribute(Object attributeName, Object attribute) {
		return attributes.put(attributeName, attribute);
	}

	public void setCertificateProvider(ICertificateProvider certificateProvider) {
		this.certificateProvider = certificateProvider;
	}

}
