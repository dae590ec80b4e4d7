/*
 * Validation target view of a certificate: the subject name split into separate strings, the
 * issuer name and issuer common name, and the validity window from getValidFrom to getValidTo.
 */
package de.obvara.security.validation;

import java.util.Date;

public interface IVTCertificate extends IValidationTarget {

	public String getCountry();

	public String getEMail();

	public String getGivenName();

	public String getIssuerCommonName();

	public String getIssuerName();

	public String getLocality();

	public String getOrganization();

	public String getOrganizationalUnit();

	public String getState();

	public String getSubjectCommonName();

	public String getSubjectName();

	public String getSurname();

	public Date getValidFrom();

	public Date getValidTo();

}
