/*
 * Exposes an X.509 certificate as a validation target, reading name fields from its subject or
 * issuer X500 principal and validity dates from the certificate itself. Each name getter wraps the
 * principal in a new X500PrincipalInfo on every call, so nothing is cached. A missing principal
 * gives null for most name fields, but an empty string for getIssuerCommonName and getSubjectName.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.info.X500PrincipalInfo;
import de.obvara.security.validation.IVTCertificate;

import java.util.Date;

public class VTCertificate implements IVTCertificate {

	/**
	 * Must not be null: every getter dereferences it without a check.
	 */
	private IX509Certificate certificate;

	public VTCertificate(IX509Certificate certificate) {
		super();
		this.certificate = certificate;
	}

	public IX509Certificate getCertificate() {
		return certificate;
	}

	@Override
	public String getCountry() {
		X500PrincipalInfo info = getSubjectPrincipalInfo();
		if (info == null) {
			return null;
		}
		return info.getCountry();
	}

	@Override
	public String getEMail() {
		X500PrincipalInfo info = getSubjectPrincipalInfo();
		if (info == null) {
			return null;
		}
		return info.getEMail();
	}

	@Override
	public String getGivenName() {
		X500PrincipalInfo info = getSubjectPrincipalInfo();
		if (info == null) {
			return null;
		}
		return info.getGivenName();
	}

	/**
	 * @see IValidationTarget#getImpl()
	 */
	@Override
	public Object getImpl() {
		// Callers of the generic target interface get the raw certificate back and must cast it
		// themselves.
		return getCertificate();
	}

	@Override
	public String getIssuerCommonName() {
		X500PrincipalInfo info = getIssuerPrincipalInfo();
		if (info == null) {
			// Returns an empty string, not null, unlike getIssuerName for the same missing issuer,
			// so callers must handle both forms.
			return "";
		}
		return info.getCommonName();
	}

	@Override
	public String getIssuerName() {
		X500PrincipalInfo info = getIssuerPrincipalInfo();
		if (info == null) {
			return null;
		}
		return info.getName();
	}

	public X500PrincipalInfo getIssuerPrincipalInfo() {
		// The principal is read once for the null check and again for the wrapper, so a null
		// principal never reaches the X500PrincipalInfo constructor.
		if (getCertificate().getIssuerX500Principal() == null) {
			return null;
		}
		return new X500PrincipalInfo(getCertificate().getIssuerX500Principal());
	}

	@Override
	public String getLocality() {
		X500PrincipalInfo info = getSubjectPrincipalInfo();
		if (info == null) {
			return null;
		}
		return info.getLocality();
	}

	@Override
	public String getOrganization() {
		X500PrincipalInfo info = getSubjectPrincipalInfo();
		if (info == null) {
			return null;
		}
		return info.getOrganization();
	}

	@Override
	public String getOrganizationalUnit() {
		X500PrincipalInfo info = getSubjectPrincipalInfo();
		if (info == null) {
			return null;
		}
		return info.getOrganizationalUnit();
	}

	@Override
	public String getState() {
		X500PrincipalInfo info = getSubjectPrincipalInfo();
		if (info == null) {
			return null;
		}
		return info.getState();
	}

	@Override
	public String getSubjectCommonName() {
		X500PrincipalInfo info = getSubjectPrincipalInfo();
		if (info == null) {
			return null;
		}
		return info.getCommonName();
	}

	@Override
	public String getSubjectName() {
		X500PrincipalInfo info = getSubjectPrincipalInfo();
		if (info == null) {
			// Returns an empty string, not null as the other subject getters do, when the
			// certificate has no subject principal.
			return "";
		}
		return info.getName();
	}

	public X500PrincipalInfo getSubjectPrincipalInfo() {
		if (getCertificate().getSubjectX500Principal() == null) {
			return null;
		}
		return new X500PrincipalInfo(getCertificate().getSubjectX500Principal());
	}

	@Override
	public String getSurname() {
		X500PrincipalInfo info = getSubjectPrincipalInfo();
		if (info == null) {
			return null;
		}
		return info.getSurname();
	}

	@Override
	public Date getValidFrom() {
		return certificate.getNotBefore();
	}

	@Override
	public Date getValidTo() {
		return certificate.getNotAfter();
	}

}
