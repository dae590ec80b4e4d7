/*
 * Base for attribute certificates: it adds a fixed type name, matching against a public-key
 * certificate, and a multi-line text dump. The subject reference decides how matching works. It
 * names the holder either directly by subject principal or by issuer plus serial number. toString
 * uses the same choice to decide which subject lines to print.
 */
package de.obvara.security.certificate.attribute;

import de.obvara.security.certificate.IX509Attribute;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.IX509CertificateReference;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.common.CommonX509Certificate;
import de.obvara.tools.string.StringTools;

import java.math.BigInteger;
import java.util.Iterator;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.util.encoders.Hex;

abstract public class CommonX509AttributeCertificate extends
		CommonX509Certificate implements
		IX509AttributeCertificate {

	protected CommonX509AttributeCertificate() {
		super();
	}

	@Override
	public String getType() {
		return "AttributeCertificate";
	}

	/**
	 * When the subject has a principal, only the principals are compared. Otherwise both the
	 * issuer and the serial number must be present and equal to the certificate's. A missing
	 * subject, issuer or serial number gives false.
	 */
	@Override
	public boolean match(IX509PublicKeyCertificate certificate) {
		IX509CertificateReference subject = getSubject();
		if (subject == null) {
			return false;
		}
		X500Principal subjectX500Principal = subject.getSubjectX500Principal();
		if (subjectX500Principal != null) {
			return subjectX500Principal.equals(certificate
					.getSubjectX500Principal());
		}

		X500Principal issuerX500Principal = getSubject()
				.getIssuerX500Principal();
		BigInteger serialNumber = getSubject().getSerialNumber();

		if ((issuerX500Principal == null) || (serialNumber == null)) {
			return false;
		}

		return issuerX500Principal.equals(certificate.getIssuerX500Principal())
				&& serialNumber.equals(certificate.getSerialNumber());

	}
	
	@Override
	public String toString() {
		StringBuffer res = new StringBuffer();
		String newLine = StringTools.LS; 

		res.append("  [0]         Version: " + this.getVersion() + newLine);
		res.append("         SerialNumber: "
				+ this.getSerialNumber() + newLine);
		res
				.append("             IssuerDN: "
						+ this.getIssuerX500Principal()  + newLine);
		res.append("           Start Date: " + this.getNotBefore()
				 + newLine);
		res.append("           Final Date: " + this.getNotAfter()
				+ newLine);

		if (getSubject().getSubjectX500Principal() == null) {
			res.append("            Subject's IssuerDN: "
					+ getSubject().getIssuerX500Principal() + newLine);
			res.append("            Subject's SerialNumber: "
					+ getSubject().getSerialNumber() + newLine);
		} else {
			res.append("            SubjectDN: "
					+ getSubject().getSubjectX500Principal() + newLine);
		}

		res.append("  Signature Algorithm: " + this.getSigAlgName()
				+ newLine);

		// The signature is printed as hex, 20 bytes per line. For a 45-byte signature the first
		// line holds bytes 0 to 19. At i=20 the test 20 < 25 holds, so bytes 20 to 39 follow. At
		// i=40 the test fails, so only the last 5 bytes are printed.
		byte[] sig = this.getSignature();

		res.append("            Signature: " + new String(Hex.encode(sig, 0, 20)) + newLine);

		for (int i = 20; i < sig.length; i += 20) {
			// Lines before the last always take a full 20 bytes; the last line takes what remains.
			// For a 40-byte signature, i=20 fails 20 < 20 and prints sig.length - i = 20 bytes.
			if (i < sig.length - 20) {
				res.append("                       "
						+ new String(Hex.encode(sig, i, 20)) + newLine);
			} else {
				res.append("                       "
						+ new String(Hex.encode(sig, i, sig.length - i))
						+ newLine);
			}
		}
		
		// Both extension lists are printed only when they are present and non-empty, one OID per
		// line.
		Set critExt = this.getCriticalExtensionOIDs();

		if ((critExt != null) && !critExt.isEmpty()) {
			res.append("       Critical extensions: \n");

			Iterator oidIt = critExt.iterator();

			while (oidIt.hasNext()) {
				res
						.append("                        " + oidIt.next() + newLine);
			}

			res.append(newLine);
		}

		Set nonCritExt = this.getNonCriticalExtensionOIDs();

		if ((nonCritExt != null) && !nonCritExt.isEmpty()) {
			res.append("       Non-critical extensions: \n");

			Iterator oidIt = nonCritExt.iterator();

			while (oidIt.hasNext()) {
				res
						.append( "                        " + oidIt.next() + newLine);
			}

			res.append(newLine);
		}
		
		// Only the attribute types are listed, not their values.
		IX509Attribute[] attributes = this.getX509Attributes();
		if ((attributes != null) && (attributes.length > 0)) {
			res.append( "       Attributes: \n");
 
			for (int i = 0; i < attributes.length; i++) {
				IX509Attribute attribute = attributes[i];
				res.append("                        "
						+ attribute.getType() + newLine);
			}
			res.append(newLine);
		}

		return res.toString();
	}

}
