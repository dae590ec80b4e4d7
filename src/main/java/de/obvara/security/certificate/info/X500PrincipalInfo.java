/*
 * Presents the attributes of an X.500 principal as display strings. Every getter except
 * getCommonName returns an empty string in place of null; getCommonName returns whatever
 * CertificateTools gives. Most getters read through one X500SimpleName, parsed in the constructor
 * from the principal's string form. getName formats the principal itself in RFC 1779 form.
 */
package de.obvara.security.certificate.info;

import de.obvara.security.certificate.CertificateTools;

import javax.security.auth.x500.X500Principal;

public class X500PrincipalInfo {

	private X500Principal principal;

	private X500SimpleName simpleName;

	/**
	 * The principal must not be null, because the X500SimpleName constructor calls its toString.
	 */
	public X500PrincipalInfo(X500Principal principal) {
		super();
		this.principal = principal;
		this.simpleName = new X500SimpleName(principal);
	}

	public String getCommonName() {
		return CertificateTools.getCommonName(principal);
	}

	public String getCountry() {
		String country = simpleName.getCountryName();
		if (country == null) {
			country = ""; //$NON-NLS-1$
		}
		return country;
	}

	public String getEMail() {
		String email = simpleName.getEMailAddress();
		if (email == null) {
			email = ""; //$NON-NLS-1$
		}
		return email;
	}

	/**
	 * Given name and surname have no keyword constant, so they are looked up by OID.
	 * X500SimpleName retries such a lookup by keyword through KEYS_ALL.
	 */
	public String getGivenName() {
		String givenName = simpleName.getByOID(X500KnownNames.OID_GIVENNAME);
		if (givenName == null) {
			givenName = ""; //$NON-NLS-1$
		}
		return givenName;
	}

	public String getLocality() {
		String locality = simpleName.getLocalityName();
		if (locality == null) {
			locality = ""; //$NON-NLS-1$
		}
		return locality;
	}

	public String getName() {
		String name = principal.getName(X500Principal.RFC1779);
		if (name == null) {
			name = principal.getName();
		}
		if (name == null) {
			name = ""; //$NON-NLS-1$
		}
		return name;
	}

	public String getOrganization() {
		String org = simpleName.getOrganizationName();
		if (org == null) {
			org = ""; //$NON-NLS-1$
		}
		return org;
	}

	public String getOrganizationalUnit() {
		String org = simpleName.getOrganizationalUnitName();
		if (org == null) {
			org = ""; //$NON-NLS-1$
		}
		return org;
	}

	public String getState() {
		String state = simpleName.getStateOrProvinceName();
		if (state == null) {
			state = ""; //$NON-NLS-1$
		}
		return state;
	}

	public String getSurname() {
		String surname = simpleName.getByOID(X500KnownNames.OID_SURNAME);
		if (surname == null) {
			surname = ""; //$NON-NLS-1$
		}
		return surname;
	}

}
