/*
 * Adds public-key-certificate behavior to the common base. This includes a lazily built map of
 * parsed extension attributes, a usage derived from the key usage bits plus an optional
 * qualified-certificate purpose, and the key size. It also converts to a JDK X509Certificate by
 * re-parsing the encoding and writes a multi-line text dump. The attribute map is filled on first
 * access from every extension OID and keyed by each attribute's type.
 */
package de.obvara.security.certificate.common;

import de.obvara.security.algorithm.common.PpkTools;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.CertificateUsage;
import de.obvara.security.certificate.IX509Attribute;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.attribute.UnknownAttribute;
import de.obvara.security.certificate.attribute.X509AttributeFactory;
import de.obvara.security.standard.validation.QCTools;
import de.obvara.tools.stream.StreamTools;
import de.obvara.tools.string.StringTools;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.util.encoders.Hex;

public abstract class CommonX509PublicKeyCertificate extends CommonX509Certificate
		implements IX509PublicKeyCertificate {

	private String alias;

	private Map<String, IX509Attribute> x509Attributes;

	protected CommonX509PublicKeyCertificate() {
		super();
	}

	/**
	 * Skips any extension whose value cannot be read or for which the factory returns null or an
	 * UnknownAttribute. If two attributes share a type, only the last one stays.
	 */
	protected Map<String, IX509Attribute> createAttributeMap() {
		X509AttributeFactory factory = X509AttributeFactory.get();
		Map<String, IX509Attribute> map = new HashMap<String, IX509Attribute>();
		for (String oid : (Set<String>) getExtensionOIDs()) {
			ASN1Primitive value = null;
			try {
				value = CertificateTools.getExtensionValue(this, oid);
			} catch (IOException e) {
				continue;
			}
			IX509Attribute att = factory.create(oid, value);
			if (att == null) {
				// cannot create an attribute for this oid (well known but unknown
				// structure)
			} else if (att instanceof UnknownAttribute) {
				// cannot inflate the attribute value for this oid
			} else {
				map.put(att.getType(), att);
			}
		}
		return map;
	}

	@Override
	public String getAlias() {
		return alias;
	}

	@Override
	public CertificateUsage getCertificateUsage() {
		boolean[] keyUsageBits = getKeyUsage();
		if (keyUsageBits == null || keyUsageBits.length < 9) {
			// we cannot interpret the standard bit positions any longer
			return CertificateUsage.UNKNOWN;
		}
		String[] purposes = null;
		try {
			// The qualified purpose is added only when qualification is claimed. A parse error
			// leaves purposes null, so the usage then rests on the key bits alone.
			if (QCTools.isQualificationPostulated(this)) {
				purposes = new String[] { "qualifiedCertificate" };
			}
		} catch (IOException e) {
			// no qualified purpose
		}
		return new CertificateUsage(keyUsageBits, purposes);
	}

	@Override
	public int getKeyBitSize() {
		PublicKey publicKey = getPublicKey();
		return PpkTools.getKeyBitSize(publicKey);
	}

	@Override
	public String getType() {
		return "PublicKeyCertificate" ; //$NON-NLS-1$
	}

	@Override
	public IX509Attribute getX509Attribute(String oid) {
		return getX509AttributeMap().get(oid);
	}

	protected Map<String, IX509Attribute> getX509AttributeMap() {
		// Built once and cached, and the map itself is returned, so changes made through it affect
		// every later lookup.
		if (x509Attributes == null) {
			x509Attributes = createAttributeMap();
		}
		return x509Attributes;
	}

	@Override
	public IX509Attribute[] getX509Attributes() {
		Collection<IX509Attribute> values = getX509AttributeMap().values();
		// Returns a new array whose order follows the HashMap and is not defined.
		return values.toArray(new IX509Attribute[values.size()]);
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	@Override
	public X509Certificate toJavaCertificate() throws CertificateException {
		// Re-parses the encoding with the JDK's X.509 factory, so the result is a separate object.
		// Parse failures surface as CertificateException, and the stream is closed either way.
		CertificateFactory certificateFactory = CertificateFactory.getInstance("X509"); //$NON-NLS-1$
		ByteArrayInputStream bis = null;
		try {
			bis = new ByteArrayInputStream(getEncoded());
			return (X509Certificate) certificateFactory.generateCertificate(bis);
		} finally {
			StreamTools.close(bis);
		}
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		String ls = StringTools.LS;

		buf.append("  [0]         Version: ").append(getVersion()).append(ls); //$NON-NLS-1$
		buf.append("         SerialNumber: ").append(getSerialNumber()).append(ls); //$NON-NLS-1$
		buf.append("             IssuerDN: ").append(getIssuerX500Principal()).append(ls); //$NON-NLS-1$
		buf.append("           Start Date: ").append(getNotBefore()).append(ls); //$NON-NLS-1$
		buf.append("           Final Date: ").append(getNotAfter()).append(ls); //$NON-NLS-1$
		buf.append("            SubjectDN: ").append(getSubjectX500Principal()).append(ls); //$NON-NLS-1$
		buf.append("           Public Key: ").append(getPublicKey()).append(ls); //$NON-NLS-1$
		buf.append("  Signature Algorithm: ").append(getSigAlgName()).append(ls); //$NON-NLS-1$

		byte[] sig = getSignature();

		// Prints the signature in hex at 20 bytes per line. Example: a 45-byte signature prints
		// bytes 0-19 here, then 20-39 and 40-44 on continuation lines.
		buf.append("            Signature: ") //$NON-NLS-1$
				.append(new String(Hex.encode(sig, 0, 20))).append(ls);

		for (int i = 20; i < sig.length; i += 20) {
			if (i < sig.length - 20) {
				buf.append("                       ").append(new String(Hex.encode(sig, i, 20))).append(ls); //$NON-NLS-1$
			} else {
				buf.append("                       ").append(new String(Hex.encode(sig, i, sig.length - i))).append(ls); //$NON-NLS-1$
			}
		}
		// Critical OIDs are listed before non-critical ones. A section is omitted when its set is
		// null or empty and is otherwise followed by a blank line.
		Set critOids = getCriticalExtensionOIDs();
		if (critOids != null && !critOids.isEmpty()) {
			buf.append("       Critical extensions: \n"); //$NON-NLS-1$
			Iterator it = critOids.iterator();
			while (it.hasNext()) {
				buf.append("                        ").append((String) it.next()) //$NON-NLS-1$
						.append(ls);
			}
			buf.append(ls);
		}
		Set nonCritOids = getNonCriticalExtensionOIDs();
		if (nonCritOids != null && !nonCritOids.isEmpty()) {
			buf.append("       Non-critical extensions: \n"); //$NON-NLS-1$
			Iterator it = nonCritOids.iterator();
			while (it.hasNext()) {
				buf.append("                        ").append((String) it.next()) //$NON-NLS-1$
						.append(ls);
			}
			buf.append(ls);
		}
		return buf.toString();
	}

}
