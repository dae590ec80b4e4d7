/*
 * Exposes the certificate details of an X509 principal as plain getters for JavaScript filter
 * conditions, which reach it under the name "principal". Key usage and application checks pass
 * fixed names to the principal, and failures are turned into empty or false results rather than
 * exceptions.
 */
package de.obvara.security.device.common;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.IX509Principal;
import de.obvara.tools.encoding.Base64;

import java.security.cert.CertificateEncodingException;

/**
 * A wrapper to both read and work with X509Principals
 * in a controlled way.
 */
public class X509PrincipalWrapper extends PrincipalWrapper {

	protected X509PrincipalWrapper(final IPrincipal principal) {
		super(principal);
	}

	/**
	 * An encoding failure yields an empty string, so a script comparing this value sees no
	 * certificate instead of an error.
	 */
	public String getCertificateBase64() {
		try {
			return new String(Base64.encode(
					getPrincipal().getEncodedCertificate()));
		} catch (CertificateEncodingException e) {
			return "";
		}
	}

	/**
	 * Issuer and subject are the string forms of the Java certificate's X500 principals.
	 */
	public String getIssuer() {
		return getPrincipal().getJavaCertificate().getIssuerX500Principal()
				.toString();
	}

	@Override
	protected IX509Principal getPrincipal() {
		// The cast holds for instances made by PrincipalWrapper.create, which builds this class
		// only for IX509Principal.
		return (IX509Principal) super.getPrincipal();
	}

	public String getSerialNumber() {
		return getPrincipal().getSerialNumber();
	}

	public String getSubject() {
		return getPrincipal().getJavaCertificate().getSubjectX500Principal()
				.toString();
	}

	public boolean isKeyOwner() {
		return getPrincipal().isKeyOwner();
	}

	public boolean isKeyUsageCrlSign() {
		// Each key usage getter asks the principal about one usage, given by name.
		return getPrincipal().isKeyUsage("cRLSign");
	}

	public boolean isKeyUsageDataEncipherment() {
		return getPrincipal().isKeyUsage("dataEncipherment");
	}

	public boolean isKeyUsageDecipherOnly() {
		return getPrincipal().isKeyUsage("decipherOnly");
	}

	public boolean isKeyUsageDigitalSignature() {
		return getPrincipal().isKeyUsage("digitalSignature");
	}

	public boolean isKeyUsageEncipherOnly() {
		return getPrincipal().isKeyUsage("encipherOnly");
	}

	public boolean isKeyUsageKeyAgreement() {
		return getPrincipal().isKeyUsage("keyAgreement");
	}

	public boolean isKeyUsageKeyCertSign() {
		return getPrincipal().isKeyUsage("keyCertSign");
	}

	public boolean isKeyUsageKeyEncipherment() {
		return getPrincipal().isKeyUsage("keyEncipherment");
	}

	public boolean isKeyUsageNonRepudiation() {
		return getPrincipal().isKeyUsage("nonRepudiation");
	}

	public boolean isQualified() {
		return getPrincipal().isQualified();
	}

	public boolean isSupportsAuthentication() {
		try {
			// A SecurityApplicationException counts as no support, so this check never throws it
			// to the script.
			return getPrincipal().supportsApplication("Authentication");
		} catch (SecurityApplicationException e) {
			return false;
		}
	}

	public boolean isSupportsEncryption() {
		try {
			return getPrincipal().supportsApplication("Encryption");
		} catch (SecurityApplicationException e) {
			return false;
		}
	}

	public boolean isSupportsSignature() {
		try {
			return getPrincipal().supportsApplication("Signature");
		} catch (SecurityApplicationException e) {
			return false;
		}
	}

	@Override
	public String toString() {
		// Only the serial number is printed, for example "serial=" followed by the value of
		// getSerialNumber.
		StringBuilder sb = new StringBuilder();
		sb.append("serial=");
		sb.append(getSerialNumber());
		return sb.toString();
	}
}
