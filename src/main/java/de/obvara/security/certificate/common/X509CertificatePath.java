/*
 * Holds certificates ordered from the trust anchor at position 1 to the leaf at the last position,
 * with 1-based lookup. The list passed in is kept without copying, while getPath hands out copies.
 * Issuer lookup walks from the anchor end and remembers the last public key certificate seen
 * before the requested one.
 */
package de.obvara.security.certificate.common;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509CertificatePath;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.tools.string.StringTools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An ordered list of certificates from the trust anchor to the leaf.
 * <p>
 * 
 */
public class X509CertificatePath implements IX509CertificatePath {

	private final List path;

	public X509CertificatePath(List path) {
		super();
		if (path == null) {
			// A null list becomes an empty path, so size is 0 and the root and leaf lookups return
			// null.
			path = new ArrayList();
		}
		this.path = path;
	}

	public IX509Certificate getCertificate(int i) {
		// Positions are 1-based: getCertificate(1) is the root and getCertificate(size()) is the
		// leaf; 0 or size()+1 throws from List.get.
		return (IX509Certificate) path.get(i - 1);
	}

	public IX509PublicKeyCertificate getIssuerCertificate(
			IX509Certificate certificate) {
		if (certificate == null) {
			return null;
		}
		// For the path [A, B as an attribute certificate, C], the issuer of C is A, because B is
		// skipped. The result is null when the certificate is first in the path or absent from it.
		IX509PublicKeyCertificate previous = null;
		for (Iterator it = path.iterator(); it.hasNext();) {
			IX509Certificate candidate = (IX509Certificate) it.next();
			if (certificate.equals(candidate)) {
				return previous;
			}
			if (candidate instanceof IX509PublicKeyCertificate) {
				previous = (IX509PublicKeyCertificate) candidate;
			}
		}
		return null;
	}

	public IX509Certificate getLeafCertificate() {
		if (size() == 0) {
			return null;
		}
		return getCertificate(size());
	}

	public List getPath() {
		return new ArrayList(path);
	}

	public IX509Certificate getRootCertificate() {
		if (size() == 0) {
			return null;
		}
		return getCertificate(1);
	}

	public int hashCode() {
		// The hash is the list hash, so it depends on element order and on each certificate's
		// hashCode.
		return getPath().hashCode();
	}

	public int size() {
		return path.size();
	}

	public String toString() {
		StringBuilder buffer = new StringBuilder();
		buffer.append("[").append(StringTools.LS);
		for (Iterator it = path.iterator(); it.hasNext();) {
			IX509Certificate candidate = (IX509Certificate) it.next();
			// Each line holds the subject name in RFC 1779 form, a slash, and the decimal serial
			// number.
			String p = candidate.getSubjectX500Principal().getName("RFC1779");
			String sn = candidate.getSerialNumber().toString();
			buffer.append(p);
			buffer.append(" / ");
			buffer.append(sn);
			buffer.append(StringTools.LS);
		}
		buffer.append("]").append(StringTools.LS);
		return buffer.toString();
	}
}
